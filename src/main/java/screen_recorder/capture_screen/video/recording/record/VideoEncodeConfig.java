package screen_recorder.capture_screen.video.recording.record;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * The video track's size and bit rate, taken from the settings that SettingActivity stores.
 */
public class VideoEncodeConfig {
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;

    final int width;
    final int height;
    final int bitRate;

    VideoEncodeConfig(int width, int height, int bitRate) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
    }

    /**
     * quality "Smooth", "SD", "HD" or "BLU" gives a 16:9 frame whose short side is 360, 480, 720
     * or 1080 (any other code is HD), turned the way the screen is.
     */
    public static VideoEncodeConfig fromSettings(String quality, String rate, int screenWidth, int screenHeight) {
        int shortSide;
        switch (quality) {
            case "Smooth":
                shortSide = 360;
                break;
            case "SD":
                shortSide = 480;
                break;
            case "BLU":
                shortSide = 1080;
                break;
            default:
                shortSide = 720;
        }
        // Encoders take even sizes only: 480 gives 854, not 853.
        int longSide = (shortSide * 16 / 9 + 1) & ~1;
        int bitRate = bitRateOf(rate);
        return screenWidth < screenHeight ? new VideoEncodeConfig(shortSide, longSide, bitRate)
                : new VideoEncodeConfig(longSide, shortSide, bitRate);
    }

    /** The stored rate "NMbps" gives N Mbit/s. */
    public static int bitRateOf(String rate) {
        return Integer.parseInt(rate.replace("Mbps", "")) * 1000000;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        return format;
    }
}
