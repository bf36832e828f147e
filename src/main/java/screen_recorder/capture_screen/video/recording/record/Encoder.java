/*
 * Contract for encoders with prepare, stop and release steps, plus a Callback through which an
 * encoder reports errors together with the exception.
 */
package screen_recorder.capture_screen.video.recording.record;

import java.io.IOException;

interface Encoder {
    void prepare() throws IOException;
    void release();
    void stop();
    void setCallback(Callback callback);

    interface Callback {//用于接收错误回调的钩子

        void onError(Encoder encoder, Exception exception);
    }
}
