/*
 * Shows floating controls over other apps through the system WindowManager: a small button that,
 * when tapped, gives way to a FloatWindowBigView panel. The two views are held in static fields
 * that stay null while not shown. Each create call returns early while its view is up, and each
 * remove call does nothing when it is absent. Both windows share overlayParams, which picks the
 * overlay type for the platform version and keeps them from taking focus.
 */
package screen_recorder.capture_screen.video.recording.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.view.FloatWindowBigView;

/**
 * Shows the floating controls above other apps: a small button, or the big panel in its place.
 * Each window is shown at most once at a time.
 */
public class MyWindowManager {
    /**
     * Static, so every caller in the process shares the one small window and the one big window.
     */
    private static View smallWindow;
    private static FloatWindowBigView bigWindow;

    public static void createSmallWindow(final Context context) {
        if (smallWindow != null) {
            return;
        }
        Button button = new Button(context);
        button.setText(R.string.record);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is removed before the panel is added, so only one control floats at a
                // time.
                removeSmallWindow(context);
                createBigWindow(context);
            }
        });
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0);
        // Pinned to the left edge, centred vertically.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        getWindowManager(context).addView(button, params);
        smallWindow = button;
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void createBigWindow(Context context) {
        if (bigWindow != null) {
            return;
        }
        bigWindow = new FloatWindowBigView(context);
        // A tap outside the panel reaches it as ACTION_OUTSIDE, which collapses it.
        WindowManager.LayoutParams params = overlayParams(FloatWindowBigView.viewWidth,
                FloatWindowBigView.viewHeight, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        params.gravity = Gravity.CENTER;
        getWindowManager(context).addView(bigWindow, params);
    }

    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    private static WindowManager.LayoutParams overlayParams(int width, int height, int flags) {
        // Android O and later take TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the window on to the windows below.
        return new WindowManager.LayoutParams(width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | flags, PixelFormat.TRANSLUCENT);
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
