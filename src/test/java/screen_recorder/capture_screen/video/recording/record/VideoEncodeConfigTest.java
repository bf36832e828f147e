/*
 * Checks how VideoEncodeConfig.fromSettings turns a quality code, a bit-rate label and the
 * screen's width and height into an encoder frame size and bit rate.
 */
package screen_recorder.capture_screen.video.recording.record;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEncodeConfigTest {
    private static void assertConfig(int width, int height, int bitRate, VideoEncodeConfig config) {
        // The three values are joined into one string so a failing case shows width, height and
        // bit rate together.
        assertEquals(width + "x" + height + "@" + bitRate, config.width + "x" + config.height + "@" + config.bitRate);
    }

    @Test
    public void qualityCodesGiveFrameSizesTurnedAsTheScreen() {
        assertConfig(360, 640, 1000000, VideoEncodeConfig.fromSettings("Smooth", "1Mbps", 320, 470));
        assertConfig(480, 854, 8000000, VideoEncodeConfig.fromSettings("SD", "8Mbps", 320, 470));
        // A screen wider than tall (470 by 320) gives a landscape frame, 1280 by 720; the portrait
        // screens give portrait sizes, and an unknown code gives 720 by 1280.
        assertConfig(1280, 720, 12000000, VideoEncodeConfig.fromSettings("HD", "12Mbps", 470, 320));
        assertConfig(1080, 1920, 5000000, VideoEncodeConfig.fromSettings("BLU", "5Mbps", 320, 470));
        assertConfig(720, 1280, 2000000, VideoEncodeConfig.fromSettings("unknown", "2Mbps", 320, 470));
    }
}
