/*
 * Robolectric tests for SettingActivity. They cover the default labels and storage texts on first
 * open, and the quality and bit-rate popups that recolour the chosen option, move its tick and
 * store the choice. They also cover the voice switch storing each toggle, stored values returning
 * on reopen, and the About and back actions. open builds the activity through setup. popup fetches
 * the last PopupWindow the application shadow recorded, so it only sees a popup after the click
 * that shows it.
 */
package screen_recorder.capture_screen.video.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import screen_recorder.capture_screen.video.recording.util.SharedPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Text colours for the chosen option and for the others. They are compared with
     * getCurrentTextColor, so they must match the activity's values exactly, alpha included.
     */
    private static final int CHOSEN = Color.parseColor("#ff00d464");
    private static final int OTHER = Color.parseColor("#ffe8e8e8");

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensWithDefaultsFreeSpaceAndPath() {
        SettingActivity activity = open();
        assertEquals("HD 720P", text(activity.getWindow().getDecorView(), R.id.text_setting_quality));
        assertEquals("8Mbps", text(activity.getWindow().getDecorView(), R.id.text_setting_rate));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.text_storage).startsWith("Free space: "));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.text_storage).contains("can also record about "));
        assertEquals(MyApplication.mStorageDir, text(activity.getWindow().getDecorView(), R.id.path));
        assertTrue(((Switch) activity.findViewById(R.id.switch_setting_voice)).isChecked());
    }

    @Test
    public void qualityChoiceIsStoredShownAndCloseLogs() {
        SettingActivity activity = open();
        activity.findViewById(R.id.img_click_setting_quality).performClick();
        View content = popup().getContentView();
        // The stored key and the shown label differ: 360P is stored as "Smooth" but shown as
        // "Smooth 360P". 1080P is stored as "BLU".
        content.findViewById(R.id.text_click_360P).performClick();
        assertEquals(CHOSEN, ((TextView) content.findViewById(R.id.text_click_360P)).getCurrentTextColor());
        assertEquals(OTHER, ((TextView) content.findViewById(R.id.text_click_720P)).getCurrentTextColor());
        assertEquals(View.VISIBLE, content.findViewById(R.id.img_360P).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.img_1080P).getVisibility());
        assertEquals("Smooth", SharedPrefUtil.getString("quality", "HD"));
        assertEquals("Smooth 360P", text(activity.getWindow().getDecorView(), R.id.text_setting_quality));
        // A second pick in the same open popup must move the tick off the previous option and
        // overwrite the stored value.
        content.findViewById(R.id.text_click_1080P).performClick();
        assertEquals("BLU", SharedPrefUtil.getString("quality", "HD"));
        assertEquals(View.INVISIBLE, content.findViewById(R.id.img_360P).getVisibility());

        // Clearing the log first ensures the SELECT CLOSE entry comes from the close click and not
        // from earlier events.
        ShadowLog.clear();
        content.findViewById(R.id.img_click_close_quality).performClick();
        assertFalse(popup().isShowing());
        assertTrue(ShadowLog.getLogsForTag("EventHelper").stream().anyMatch(log -> log.msg.equals("SELECT CLOSE")));
    }

    @Test
    public void rateChoiceIsStoredAndShown() {
        SettingActivity activity = open();
        activity.findViewById(R.id.img_click_setting_coderate).performClick();
        View content = popup().getContentView();
        // The rate popup stores the shown text itself, for example "3Mbps", unlike the quality
        // popup.
        content.findViewById(R.id.text_click_3Mbps).performClick();
        assertEquals(CHOSEN, ((TextView) content.findViewById(R.id.text_click_3Mbps)).getCurrentTextColor());
        assertEquals(View.VISIBLE, content.findViewById(R.id.img_3Mbps).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.img_8Mbps).getVisibility());
        assertEquals("3Mbps", SharedPrefUtil.getString("rate", "8Mbps"));
        assertEquals("3Mbps", text(activity.getWindow().getDecorView(), R.id.text_setting_rate));
        content.findViewById(R.id.img_click_close_rate).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void voiceSwitchStoresEachChange() {
        Switch voice = open().findViewById(R.id.switch_setting_voice);
        // Each click toggles the switch and stores the new state. Reading with the opposite
        // default proves the value was written and not taken from the default.
        voice.performClick();
        assertFalse(SharedPrefUtil.getBoolean("voice", true));
        voice.performClick();
        assertTrue(SharedPrefUtil.getBoolean("voice", false));
    }

    @Test
    public void storedValuesComeBackWhenOpenedAgain() {
        // Values written before the activity is built are read during its setup. "SD" is shown as
        // "SD 480P", and rate and voice come back as stored.
        SharedPrefUtil.putString("quality", "SD");
        SharedPrefUtil.putString("rate", "12Mbps");
        SharedPrefUtil.putBoolean("voice", false);
        SettingActivity activity = open();
        assertEquals("SD 480P", text(activity.getWindow().getDecorView(), R.id.text_setting_quality));
        assertEquals("12Mbps", text(activity.getWindow().getDecorView(), R.id.text_setting_rate));
        assertFalse(((Switch) activity.findViewById(R.id.switch_setting_voice)).isChecked());
    }

    @Test
    public void aboutOpensTheVersionAndBackCloses() {
        SettingActivity activity = open();
        activity.findViewById(R.id.layout_click_setting_about).performClick();
        // getNextStartedActivity only returns the intent and launches nothing, so AboutActivity is
        // built by hand from that intent to check its version text.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version " + BuildConfig.VERSION_NAME,
                text(aboutActivity.getWindow().getDecorView(), R.id.text_about_version));

        // Back finishes the settings screen instead of starting another one.
        activity.findViewById(R.id.img_click_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
