/*
 * Stand-in for the screen-capture device, which Robolectric does not have: a granted consent
 * gives a MediaProjection whose virtual displays draw frames (see ShadowMediaProjection). The
 * device's AVC encoder takes whole frames; Robolectric's codec otherwise takes 512 bytes a buffer.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    /** The largest frame the recorder sends: 1080p in NV12. */
    private static final int FRAME_BYTES = 1920 * 1088 * 3 / 2;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        return new MediaProjection(RuntimeEnvironment.getApplication(), newProjectionToken());
    }

    /** The system side of a projection: stop() tells the app through the callback it started with. */
    private static IMediaProjection newProjectionToken() {
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        Binder binder = new Binder();
        return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            callback[0] = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            if (callback[0] != null) {
                                callback[0].onStop();
                            }
                            return null;
                        case "asBinder":
                            return binder;
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
    }
}
