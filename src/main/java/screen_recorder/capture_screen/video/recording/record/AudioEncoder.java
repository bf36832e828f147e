/*
 * Supplies BaseEncoder with an audio codec name and a MediaFormat, both taken from the single
 * AudioEncodeConfig passed to the constructor.
 */
package screen_recorder.capture_screen.video.recording.record;

import android.media.MediaFormat;

public class AudioEncoder extends BaseEncoder {

    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        this.mConfig = config;
    }

    @Override
    public MediaFormat createMediaFormat() {//配置音频的MediaFormat
        return mConfig.toFormat();
    }
}
