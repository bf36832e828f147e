/*
 * Subclasses Application without adding any fields or methods.
 */
package screen_recorder.capture_screen.video.recording;

import android.app.Application;

public class YourApplication extends Application {
}
