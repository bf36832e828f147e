/*
 * Shows the about screen and fills its version text with the build's version name.
 */
package screen_recorder.capture_screen.video.recording;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView text_about_version = findViewById(R.id.text_about_version);
        // getString formats the version string resource with BuildConfig.VERSION_NAME as its
        // argument.
        text_about_version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
