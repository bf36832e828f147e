/*
 * Video encoder whose output MediaFormat comes entirely from the VideoEncodeConfig it was built
 * with, through toFormat.
 */
package screen_recorder.capture_screen.video.recording.record;

import android.media.MediaFormat;

class VideoEncoder extends BaseEncoder {
    private final VideoEncodeConfig mConfig;

    VideoEncoder(VideoEncodeConfig config) {
        super(null);
        this.mConfig = config;
    }

    @Override
    public MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
