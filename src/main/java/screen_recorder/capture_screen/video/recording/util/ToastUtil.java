/*
 * Shows short or long toast messages through one lazily created Toast that both methods share,
 * resetting its duration and text before each show.
 */
package screen_recorder.capture_screen.video.recording.util;

import android.widget.Toast;

import screen_recorder.capture_screen.video.recording.MyApplication;

public class ToastUtil {
    private static Toast mShortToast;
    public static void showShort(CharSequence s) {
        // The first call from either method builds the Toast from the application context; every
        // later call only reuses that instance.
        if (mShortToast == null) {
            mShortToast = Toast.makeText(MyApplication.getContext(),s,Toast.LENGTH_SHORT);
        }
        mShortToast.setDuration(Toast.LENGTH_SHORT);
        mShortToast.setText(s);
        mShortToast.show();
    }

    public static void showLong(CharSequence s) {
        if (mShortToast == null) {
            mShortToast = Toast.makeText(MyApplication.getContext(), s, Toast.LENGTH_LONG);
        }
        mShortToast.setDuration(Toast.LENGTH_LONG);
        mShortToast.setText(s);
        mShortToast.show();
    }
}
