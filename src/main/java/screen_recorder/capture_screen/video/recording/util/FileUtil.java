/*
 * Deletes a file and only logs an error, without throwing, when File.delete reports failure.
 */
package screen_recorder.capture_screen.video.recording.util;

import android.util.Log;

import java.io.File;

public class FileUtil {
    public static void deleteFile(File file) {
        if (!file.delete()) {
            Log.e("FileUtil", "deleteFile: " + file);
        }
    }
}
