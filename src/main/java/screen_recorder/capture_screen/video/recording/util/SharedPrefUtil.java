/*
 * Static get and put wrappers over the private "settings" preferences file, opened from the
 * application context on every call. Writes use apply, so they are queued to disk in the
 * background instead of being committed before returning. Reads in the same process still see the
 * new value at once. A missing key returns the caller's default.
 */
package screen_recorder.capture_screen.video.recording.util;

import android.content.Context;
import android.content.SharedPreferences;

import screen_recorder.capture_screen.video.recording.MyApplication;

/**
 * The recording settings ("quality", "rate", "voice") in one SharedPreferences file.
 */
public class SharedPrefUtil {
    private static final String FILE_NAME = "settings";

    private static SharedPreferences getPreferences() {
        return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
