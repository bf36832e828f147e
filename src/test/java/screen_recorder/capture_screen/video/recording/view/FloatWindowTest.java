/*
 * Drives MainActivity under Robolectric with native graphics and checks its floating overlay
 * windows: a small window that a tap replaces with a panel whose buttons start, pause, resume and
 * stop recording, take a screenshot, go home and switch the voice setting. Each test calls start
 * first, which sets whether overlays may be drawn, binds the recorder service through
 * RecordFragmentTest's helper and sets up the activity. tearDown then destroys the activity and
 * requires every overlay window to be gone. Overlays are found by filtering the window manager's
 * views by the application-overlay type.
 */
package screen_recorder.capture_screen.video.recording.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import screen_recorder.capture_screen.video.recording.MainActivity;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.fragment.RecordFragment;
import screen_recorder.capture_screen.video.recording.fragment.RecordFragmentTest;
import screen_recorder.capture_screen.video.recording.util.SharedPrefUtil;

/**
 * The floating windows that MainActivity's Record tab shows when overlays are allowed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatWindowTest {
    /**
     * The application whose window manager, permissions and started intents the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private void start(boolean overlays) {
        // Set before setup so the activity already sees the chosen overlay permission when it is
        // created.
        ShadowSettings.setCanDrawOverlays(overlays);
        RecordFragmentTest.bindRecorderService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Every test calls start, so controller is set here; after destroy no overlay window may
        // remain.
        controller.pause().stop().destroy();
        assertTrue(windows().isEmpty());
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only application-overlay windows count, so the activity's own window is left out.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Taps the small window and returns the panel that replaces it. */
    private FloatWindowBigView openPanel() {
        // Exactly one overlay exists before and after the tap: the panel takes the small window's
        // place rather than being added beside it.
        assertEquals(1, windows().size());
        windows().get(0).performClick();
        assertEquals(1, windows().size());
        return (FloatWindowBigView) windows().get(0);
    }

    private static boolean shows(ImageView view, int mipmap) {
        // Drawables loaded from the same resource share a constant state, so comparing them tells
        // which mipmap the ImageView shows without comparing pixels.
        return view.getDrawable().getConstantState() == view.getResources().getDrawable(mipmap, null).getConstantState();
    }

    @Test
    public void panelRecordsAndStops() {
        start(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FloatWindowBigView panel = openPanel();
        // Before recording the start button shows the recording icon; its tap closes the panel
        // back to the small window, and recording runs once grantCapture answers the consent
        // request.
        assertTrue(shows(panel.img_float_startrecord, R.mipmap.btn_float_recording));
        panel.layout_click_float_startrecord.performClick();
        assertFalse(windows().get(0) instanceof FloatWindowBigView);
        RecordFragmentTest.grantCapture(controller.get(), 1);
        assertTrue(RecordFragment.running);

        // While recording, the panel shows the pause icon and label; tapping it sets pauseState
        // and the label then reads Resume, with the stop icon unchanged.
        panel = openPanel();
        assertTrue(shows(panel.img_float_startrecord, R.mipmap.btn_inform_pause));
        assertTrue(shows(panel.img_float_stoprecord, R.mipmap.btn_inform_stop_nor));
        assertEquals("Pause", panel.text_float_start.getText().toString());
        panel.layout_click_float_startrecord.performClick();
        assertTrue(RecordFragment.pauseState);
        panel = openPanel();
        assertEquals("Resume", panel.text_float_start.getText().toString());
        assertTrue(shows(panel.img_float_stoprecord, R.mipmap.btn_inform_stop_nor));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        panel.layout_click_float_stoprecord.performClick();
        assertFalse(RecordFragment.running);
        assertEquals(1, RecordFragmentTest.storedFiles(".mp4").length);
    }

    @Test
    public void screenshotHidesThePanelThenAsksForTheCapture() {
        start(true);
        // The tap closes the panel, and right after it no capture request has been started; the
        // request is answered only after 333 ms of looper time, and 100 ms more yield one stored
        // .png.
        openPanel().findViewById(R.id.layout_click_float_screenshot).performClick();
        assertFalse(windows().get(0) instanceof FloatWindowBigView);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        ShadowLooper.idleMainLooper(333, TimeUnit.MILLISECONDS);
        RecordFragmentTest.grantCapture(controller.get(), 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, RecordFragmentTest.storedFiles(".png").length);
    }

    @Test
    public void homeVoiceAndOutsideTap() {
        start(true);
        FloatWindowBigView panel = openPanel();
        panel.findViewById(R.id.layout_click_float_home).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        // The home button's intent targets MainActivity and carries FLAG_ACTIVITY_NEW_TASK.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        panel = openPanel();
        assertTrue(shows(panel.img_float_voice, R.mipmap.btn_inform_voice_open));
        panel.findViewById(R.id.layout_click_float_voice).performClick();
        // Each voice tap flips the stored voice preference; giving getBoolean the opposite default
        // makes the check fail if the key was never written.
        assertFalse(SharedPrefUtil.getBoolean("voice", true));
        assertTrue(shows(panel.img_float_voice, R.mipmap.btn));
        panel.findViewById(R.id.layout_click_float_voice).performClick();
        assertTrue(SharedPrefUtil.getBoolean("voice", false));

        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event, which a window receives for a touch outside it, closes the
        // panel back to the single small window.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(1, windows().size());
        assertFalse(windows().get(0) instanceof FloatWindowBigView);
    }

    @Test
    public void withoutOverlaysNoWindowAndTheTabStillRecords() {
        // Without the overlay permission no floating window appears, yet the Record tab's own
        // button still starts a recording once consent is granted.
        start(false);
        assertTrue(windows().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.get().findViewById(R.id.btn_record).performClick();
        RecordFragmentTest.grantCapture(controller.get(), 1);
        assertTrue(RecordFragment.running);
    }
}
