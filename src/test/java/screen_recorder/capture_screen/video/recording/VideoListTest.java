/*
 * Parameterized Robolectric tests run each case twice: once through MainActivity's My videos tab
 * and once through MainActivity2. Both runs check the same list behaviour: ordering and sizes,
 * zero-byte files, refresh, selection and deletion, rename, share and play intents, and the clip
 * dialog. setUp makes AsyncTasks run inline and writes two files with fixed sizes and modification
 * times into MyApplication.mStorageDir. open builds the chosen screen and drains the main looper
 * so the loaded list has been delivered. Helpers lay out the RecyclerView by hand before reading
 * rows, because rows exist only after a layout pass.
 */
package screen_recorder.capture_screen.video.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The recordings list, run through the My videos tab of MainActivity and through MainActivity2.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Modification times for the two fixtures. NEW is the later one, so new.mp4 is expected as row
     * 0.
     */
    private static final long OLD = 1577880000000L;
    private static final long NEW = 1609502400000L;

    /**
     * name = "{0}" labels each run with its screen string.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"VideoFragment"}, {"MainActivity2"}});
    }

    private final boolean tab;
    private Activity activity;

    public VideoListTest(String screen) {
        // Any string other than "VideoFragment" selects MainActivity2.
        tab = screen.equals("VideoFragment");
    }

    /**
     * Writes a file of the given number of zero-valued bytes in the storage folder and stamps its
     * modification time, which the list sorts on.
     */
    private static File video(String name, int bytes, long lastModified) throws IOException {
        File file = new File(MyApplication.mStorageDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(lastModified);
        return file;
    }

    @Before
    public void setUp() throws IOException {
        // AsyncTask work runs on the calling thread, so a load finishes inside the click or
        // refresh that starts it. refreshDuringALoadListsEachVideoOnce replaces this executor for
        // its own case.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the roots of an earlier test's folders in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // 100 KB and 50 KB. 50 * 1024 = 51200 bytes is 0.0488 MB, shown rounded as "0.05MB" in the
        // first row.
        video("old.mp4", 100 * 1024, OLD);
        video("new.mp4", 50 * 1024, NEW);
    }

    private void open() {
        if (tab) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.layout_click_myvideo).performClick();
        } else {
            activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
            ViewGroup banner = activity.findViewById(R.id.banner_container);
            // MainActivity2 has an ad view as the first child of its banner container.
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.videos_rv);
        // measure(0, 0) passes UNSPECIFIED specs. layout then gives the list 320 by 2000 pixels,
        // enough for every fixture row to be bound, so getChildAt(position) finds it.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.getChildAt(position);
    }

    private int rows() {
        // row(0) forces a layout pass first. The count comes from the adapter, not from the
        // laid-out children.
        row(0);
        return ((RecyclerView) activity.findViewById(R.id.videos_rv)).getAdapter().getItemCount();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void refresh() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
    }

    private static boolean exists(String name) {
        return new File(MyApplication.mStorageDir, name).exists();
    }

    @Test
    public void listsNewestFirstDropsEmptyRecordingsAndRefreshes() throws IOException {
        // A zero-byte file with the newest time is neither listed nor left on disk. The count
        // stays 2 and new.mp4 is still row 0.
        video("empty.mp4", 0, NEW);
        open();
        assertEquals(2, rows());
        View first = row(0);
        assertEquals("new", text(first, R.id.text_video_filename));
        assertEquals("0.05MB", text(first, R.id.text_video_space));
        assertEquals("00:00", text(first, R.id.text_video_duration));
        // Date and time are formatted in the default time zone on both sides, so the expected
        // strings match whatever zone the run uses.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(NEW)), text(first, R.id.text_video_date));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(NEW)), text(first, R.id.text_video_time));
        assertEquals("old", text(row(1), R.id.text_video_filename));
        assertFalse(exists("empty.mp4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_choose_video).getVisibility());

        // One second newer than new.mp4, so after refresh it becomes row 0 of 3.
        video("newest.mp4", 20 * 1024, NEW + 1000);
        refresh();
        assertEquals(3, rows());
        assertEquals("newest", text(row(0), R.id.text_video_filename));
    }

    @Test
    public void noVideosHidesSelect() {
        new File(MyApplication.mStorageDir, "old.mp4").delete();
        new File(MyApplication.mStorageDir, "new.mp4").delete();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_choose_video).getVisibility());
    }

    @Test
    public void refreshDuringALoadListsEachVideoOnce() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued instead of run, so the refresh starts while the first load is still
        // pending. Running every queued load must still give 2 rows, not 4.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        open();
        refresh();
        loads.forEach(Runnable::run);
        idle();
        assertEquals(2, rows());
    }

    @Test
    public void reloadAfterTheLastVideoIsGoneHidesTheList() {
        // The list is loaded first. The files are then deleted so only the reload sees an empty
        // folder.
        open();
        new File(MyApplication.mStorageDir, "old.mp4").delete();
        new File(MyApplication.mStorageDir, "new.mp4").delete();
        refresh();
        // With no files left, the list view itself is hidden as well as the select button.
        assertEquals(View.GONE, activity.findViewById(R.id.videos_rv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_choose_video).getVisibility());
    }

    @Test
    public void tappingTheCheckboxSelectsTheVideo() {
        open();
        click(R.id.btn_choose_video);
        // Selects through the row's checkbox view. selectedCardsAreDeletedAfterConfirming covers a
        // tap on the row itself.
        row(0).findViewById(R.id.img_click_video_choose).performClick();
        click(R.id.text_click_delete);
        confirmDelete();
        assertFalse(exists("new.mp4"));
        assertTrue(exists("old.mp4"));
    }

    @Test
    public void selectedCardsAreDeletedAfterConfirming() {
        open();
        click(R.id.btn_choose_video);
        // Select mode shows a checkbox on each row, and a tap on the row toggles its selection.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_click_video_choose).getVisibility());
        row(0).performClick();
        click(R.id.text_click_delete);
        confirmDelete();
        assertFalse(exists("new.mp4"));
        assertTrue(exists("old.mp4"));
        // Deletion reloads the list, leaving the one unselected video.
        assertEquals(1, rows());
    }

    @Test
    public void selectAllThenDeleteAllDeletesEveryVideo() {
        open();
        click(R.id.btn_choose_video);
        click(R.id.text_click_chooseall);
        click(R.id.text_click_deleteall);
        confirmDelete();
        assertFalse(exists("new.mp4") || exists("old.mp4"));
    }

    @Test
    public void cancelOfSelectAllClearsTheSelection() {
        open();
        click(R.id.btn_choose_video);
        click(R.id.text_click_chooseall);
        // Cancelling select-all clears every selection. Delete then finds nothing and opens no
        // dialog, so getLatestDialog is still null.
        click(R.id.text_click_cancel_chooseall);
        click(R.id.text_click_delete);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(exists("new.mp4") && exists("old.mp4"));
    }

    @Test
    public void renameKeepsMp4AndReloads() {
        open();
        row(0).findViewById(R.id.img_video_click_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming without editing keeps the name, so new.mp4 is not renamed.
        dialog.findViewById(R.id.text_click_rename_sure).performClick();
        idle();
        assertTrue(exists("new.mp4"));

        row(0).findViewById(R.id.img_video_click_rename).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_rename)).setText("holiday");
        dialog.findViewById(R.id.text_click_rename_sure).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(exists("holiday.mp4"));
        assertFalse(exists("new.mp4"));
        assertEquals("holiday", text(row(0), R.id.text_video_filename));
    }

    @Test
    public void shareSendsAndThumbnailPlaysTheContentUri() {
        open();
        row(0).findViewById(R.id.img_video_click_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI from the app's FileProvider, whose authority is the
        // package name plus ".provider".
        assertEquals("content", shared.getScheme());
        assertEquals(activity.getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/new.mp4"));

        row(0).findViewById(R.id.img_video_thumbnail).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A tap on the thumbnail opens the same content URI with an explicit video/mp4 type.
        assertEquals(shared, play.getData());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void clipDialogClosesOnCancel() {
        open();
        row(0).findViewById(R.id.img_video_click_cut).performClick();
        Dialog clip = ShadowDialog.getLatestDialog();
        assertTrue(clip.isShowing());
        clip.findViewById(R.id.img_click_clip_cancel).performClick();
        assertFalse(clip.isShowing());
    }
}
