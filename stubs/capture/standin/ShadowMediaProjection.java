/*
 * Stand-in for the screen-capture device: a virtual display of the projection draws a frame into
 * the Surface it is given every 33 ms (a colour that changes each frame, with the frame number)
 * until it is released.
 */
package standin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private static final long FRAME_INTERVAL_MS = 33;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        DisplayManager displayManager = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        // The display wraps the default display and the given surface, and width, height, dpi,
        // flags, callback and handler go unused; the platform instead creates a display of the
        // requested size and reports to the callback.
        VirtualDisplay display = ReflectionHelpers.callConstructor(VirtualDisplay.class,
                ClassParameter.from(DisplayManagerGlobal.class, DisplayManagerGlobal.getInstance()),
                ClassParameter.from(Display.class, displayManager.getDisplay(Display.DEFAULT_DISPLAY)),
                ClassParameter.from(IVirtualDisplayCallback.class, null),
                ClassParameter.from(Surface.class, surface));
        ShadowVirtualDisplay shadow = Shadow.extract(display);
        Handler frames = new Handler(Looper.getMainLooper());
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        frames.post(new Runnable() {
            private int frame;

            @Override
            public void run() {
                if (shadow.released || !surface.isValid()) {
                    return;
                }
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.HSVToColor(new float[]{(frame * 10) % 360, 1f, 0.8f}));
                canvas.drawText(name + " " + frame++, 20, 80, paint);
                surface.unlockCanvasAndPost(canvas);
                frames.postDelayed(this, FRAME_INTERVAL_MS);
            }
        });
        return display;
    }
}
