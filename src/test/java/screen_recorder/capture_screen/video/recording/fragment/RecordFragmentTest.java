/*
 * Robolectric tests drive the Record tab end to end. Record, pause, resume and stop must produce
 * one non-empty mp4 that then appears in My videos. Other cases cover a denied audio permission,
 * refused capture consent, a screenshot saved as PNG, and the projection being stopped from
 * outside. Each test first registers RecorderService for binding and then builds MainActivity. As
 * the asserts show, request code 2 is the audio permission request, 1 is recording consent and 3
 * is screenshot consent. RecordFragment.running and pauseState are read through the class, not an
 * instance.
 */
package screen_recorder.capture_screen.video.recording.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import screen_recorder.capture_screen.video.recording.MainActivity;
import screen_recorder.capture_screen.video.recording.MyApplication;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.service.RecorderService;

/**
 * The Record tab from MainActivity as the launcher starts it. The test plays the system's part:
 * it binds RecorderService and answers the permission and screen-capture requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Lets bindService reach RecorderService, as the system would. */
    public static void bindRecorderService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service. The binder it returns from onBind is registered for
        // the service's component, so the activity's bindService connects to this instance.
        RecorderService service = Robolectric.setupService(RecorderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecorderService.class), service.onBind(null));
    }

    @Before
    public void setUp() {
        bindRecorderService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle after each test so it goes through pause, stop and destroy
        // like a closed screen.
        controller.pause().stop().destroy();
    }

    /** Answers the screen-capture consent that the app asked for with requestCode. */
    public static void grantCapture(Activity activity, int requestCode) {
        // Takes the next activity-for-result request and checks its request code. It then replies
        // RESULT_OK with an empty data intent, and idles so the work the result triggers runs.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File[] storedFiles(String suffix) {
        // listFiles returns null if the storage folder does not exist, and callers read length
        // from the result directly.
        return new File(MyApplication.mStorageDir).listFiles((dir, name) -> name.endsWith(suffix));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void recordPauseResumeStopListsTheVideo() {
        click(R.id.btn_record);
        // The first tap asks for the audio permission with code 2 before any capture consent is
        // requested.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered by hand after granting, because the test plays the
        // system's part.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        grantCapture(activity, 1);
        assertTrue(RecordFragment.running);
        Button record = activity.findViewById(R.id.btn_record);
        assertEquals("Pause", record.getText().toString());
        // Advances the main looper 200 ms so the recording runs for a while before the pause.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // While recording, the same button pauses. A second tap resumes, and stop stays enabled
        // throughout.
        click(R.id.btn_record);
        assertFalse(RecordFragment.running);
        assertTrue(RecordFragment.pauseState);
        assertEquals("Resume", record.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_stop).isEnabled());
        click(R.id.btn_record);
        assertTrue(RecordFragment.running);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        click(R.id.btn_stop);
        assertFalse(RecordFragment.running || RecordFragment.pauseState);
        assertFalse(activity.findViewById(R.id.btn_stop).isEnabled());
        File[] videos = storedFiles(".mp4");
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);

        // Runs the list load inline, so My videos is filled within the tab click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.layout_click_myvideo);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.videos_rv);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        TextView name = list.getChildAt(0).findViewById(R.id.text_video_filename);
        // The list shows the file name without its .mp4 extension.
        assertEquals(videos[0].getName(), name.getText() + ".mp4");
    }

    @Test
    public void deniedPermissionShowsTheToastAndRecordsNothing() {
        click(R.id.btn_record);
        // Without the permission granted beforehand, the permission request is recorded as an
        // activity started for result with code 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.go_setting_toast), ShadowToast.getTextOfLatestToast());
        // After a denial, no consent request follows.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(RecordFragment.running);
    }

    @Test
    public void refusedConsentRecordsNothing() {
        // With audio granted up front, the first tap goes straight to the consent request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.btn_record);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RecordFragment.running);
        // Cancelled consent leaves the fragment without a projection.
        assertNull(activity.recordFragment.mMediaProjection);
        assertEquals(0, storedFiles(".mp4").length);
    }

    @Test
    public void screenshotSavesAPng() {
        click(R.id.btn_screenshot);
        // A screenshot needs no audio permission and asks for consent with code 3.
        grantCapture(activity, 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        File[] shots = storedFiles(".png");
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void theSystemEndingTheProjectionStopsTheRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.btn_record);
        grantCapture(activity, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Stopping the projection from outside ends the recording, which still leaves one mp4
        // file.
        activity.recordFragment.mMediaProjection.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RecordFragment.running);
        assertEquals(1, storedFiles(".mp4").length);
    }
}
