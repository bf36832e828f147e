package screen_recorder.capture_screen.video.recording.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Owns one MediaCodec encoder, created from the subclass's MediaFormat. The recorder feeds its
 * input buffers and drains its output buffers itself.
 */
abstract class BaseEncoder implements Encoder {
    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    /**
     * A null codec name takes the platform's encoder for the format's MIME type.
     */
    BaseEncoder(String codecName) {
        this.mCodecName = codecName;
    }

    public abstract MediaFormat createMediaFormat();

    @Override
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        mEncoder = mCodecName != null ? MediaCodec.createByCodecName(mCodecName)
                : MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    final MediaCodec getEncoder() {
        return mEncoder;
    }

    final void notifyError(Exception exception) {
        if (mCallback != null) {
            mCallback.onError(this, exception);
        }
    }

    @Override
    public void stop() {
        if (mEncoder != null) {
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
