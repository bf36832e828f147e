/*
 * Keeps a static reference to the application, set in onCreate, so getContext, post and postDelay
 * work only after that point. Both posting methods use one Handler built on the main thread.
 */
package screen_recorder.capture_screen.video.recording;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.Objects;

public class MyApplication extends Application {
    private static MyApplication APP;

    public static String mStorageDir;

    public static Context getContext() {
        return APP.getApplicationContext();
    }

    private Handler mHandler = new Handler();

    public static void post(Runnable runnable) {
        APP.mHandler.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        APP.mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APP = this;

        // mStorageDir stays null unless the external DCIM directory exists. When set, it points at
        // the app's external files root with a trailing slash.
        if (getExternalFilesDir(Environment.DIRECTORY_DCIM) != null){
            File file = getExternalFilesDir(null);
            Objects.requireNonNull(file);
            mStorageDir = file.getAbsolutePath() + "/";
        }



    }
}
