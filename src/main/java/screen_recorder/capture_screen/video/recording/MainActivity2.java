/*
 * Lists the app's saved .mp4 recordings and lets the user select and delete them. loadVideo scans
 * MyApplication.mStorageDir, and GetVideosAsync builds a Video with a thumbnail for each file on a
 * worker thread. Back on the main thread it sorts them in reverse of Video's natural order and
 * hands a copy to a new VideoRecycleViewAdapter1. The list videosList, the adapter and the
 * ischoosing flag are shared by every click handler. The select button toggles multi-select mode,
 * select-all and cancel mark or clear every entry, and either delete button passes the selected
 * entries to the adapter's confirmDelete and then leaves the mode.
 */
package screen_recorder.capture_screen.video.recording;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import screen_recorder.capture_screen.video.recording.adapter.VideoRecycleViewAdapter1;
import screen_recorder.capture_screen.video.recording.fragment.VideoFragment;
import screen_recorder.capture_screen.video.recording.model.Video;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.FileUtil;

public class MainActivity2 extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private VideoRecycleViewAdapter1 adapter;
    private RecyclerView videoRV;
    private Button btn_choose_video;
    private boolean ischoosing = false;
    /**
     * Each finished load replaces this list on the main thread, and loadVideo does nothing while
     * it is non-empty.
     */
    private ArrayList<Video> videosList=new ArrayList<>();
    private LinearLayout pop_layout_delete;
    private LinearLayout pop_layout_chooseall;
    private TextView  text_click_chooseall, text_click_delete, text_click_cancel_chooseall, text_click_deleteall;
    private AdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        // The banner is added to banner_container and loaded. The second load call below attaches
        // a listener whose callbacks are all empty, so load results change nothing on screen.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
// facebook ad listener
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) { }

            @Override
            public void onAdLoaded(Ad ad) { }

            @Override
            public void onAdClicked(Ad ad) { }

            @Override
            public void onLoggingImpression(Ad ad) { }
        };

        //after initializing and adding the banner ad view to the container
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        pop_layout_delete = findViewById(R.id.pop_layout_delete);
        pop_layout_chooseall = findViewById(R.id.pop_layout_chooseall);

        videoRV = findViewById(R.id.videos_rv);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        videosList.clear();


        btn_choose_video = findViewById(R.id.btn_choose_video);

        text_click_chooseall = findViewById(R.id.text_click_chooseall);
        text_click_delete = findViewById(R.id.text_click_delete);
        text_click_cancel_chooseall = findViewById(R.id.text_click_cancel_chooseall);
        text_click_deleteall = findViewById(R.id.text_click_deleteall);

        // The first load runs here; adapter stays null until a task finishes with at least one
        // video.
        loadVideo();

        // toggle multi-select mode
        btn_choose_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any videos have loaded there is no adapter, so the button does nothing.
                if (adapter == null){
                    return;
                }

                // Leaving the mode hides both bars. Entering it slides in only the delete bar; the
                // select-all bar appears later from text_click_chooseall. Either way the adapter
                // is redrawn so items show or hide their selection state.
                if (ischoosing){
                    EventHelper.getInstance().onEvent("SELECT");
                    ischoosing = false;
                    btn_choose_video.setText("SELECT");
                    pop_layout_delete.setVisibility(View.INVISIBLE);
                    pop_layout_chooseall.setVisibility(View.INVISIBLE);
                    adapter.setMultiSelect(false);
                }
                else{
                    ischoosing = true;
                    btn_choose_video.setText("Cancel");
                    startAnim(pop_layout_delete);
                    adapter.setMultiSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        text_click_chooseall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("SELECT ALL");
                pop_layout_delete.setVisibility(View.INVISIBLE);
                startAnim(pop_layout_chooseall);
                // The Video objects in videosList are the same ones held by the adapter, because
                // addSections copies the list but not its items. Marking them here therefore
                // changes what the adapter shows after notifyDataSetChanged.
                for (Video video : videosList){
                    video.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Delete from the delete bar. Only selected videos go to confirmDelete, and with none
        // selected nothing is deleted. The mode is left in both cases.
        text_click_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("DELETE");
                ArrayList<Video> mList = new ArrayList<>();

                for (Video video :videosList){
                    if(video.isSelected()){
                        mList.add(video);
                    }
                }
                if(!mList.isEmpty()){
                    //delete
                    adapter.confirmDelete(mList);
                }


                ischoosing = false;
                btn_choose_video.setText("SELECT");
                pop_layout_delete.setVisibility(View.INVISIBLE);
                pop_layout_chooseall.setVisibility(View.INVISIBLE);
                adapter.setMultiSelect(false);
                adapter.notifyDataSetChanged();
            }
        });
        text_click_cancel_chooseall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_layout_chooseall.setVisibility(View.INVISIBLE);
                startAnim(pop_layout_delete);
                for (Video video : videosList){
                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Same steps as text_click_delete, reached from the select-all bar instead of the delete
        // bar.
        text_click_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("DELETE");
                ArrayList<Video> mList = new ArrayList<>();

                for (Video video :videosList){
                    if(video.isSelected()){
                        mList.add(video);
                    }
                }
                if(!mList.isEmpty()){
                    //delete
                    adapter.confirmDelete(mList);
                }

                ischoosing = false;
                btn_choose_video.setText("SELECT");
                pop_layout_delete.setVisibility(View.INVISIBLE);
                pop_layout_chooseall.setVisibility(View.INVISIBLE);
                adapter.setMultiSelect(false);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("****vedioFragment", "onResume: ");
    }

    /**
     * A fresh adapter and layout manager are made on each load, so any selection state held by the
     * previous adapter is dropped.
     */
    private void setRecyclerView(ArrayList<Video> videos) {
        videoRV.setHasFixedSize(true);
        videoRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoRecycleViewAdapter1(this, videos, this);
        adapter.setRefreshListener(new VideoRecycleViewAdapter1.RefreshListener() {
            @Override
            public void onRefresh() {
                // A rename changes the files, so the list is loaded again.
                videosList.clear();
                loadVideo();
            }
        });
        videoRV.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Clearing first is required, since loadVideo returns without scanning while videosList
        // has entries.
        videosList.clear();
        loadVideo();
        Log.d("vedioFragment", "Refreshing");
    }

    /**
     * doInBackground fills a list of its own on a worker thread, and onPostExecute makes it the
     * activity's videosList.
     */
    public class GetVideosAsync extends AsyncTask<File[], Integer, ArrayList<Video>> {
        ContentResolver resolver = MainActivity2.this.getApplicationContext().getContentResolver();
        File[] files;

        GetVideosAsync() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the worker starts, so the spinner shows
            // even when a load is started without a swipe.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPostExecute(ArrayList<Video> videos) {
            // videosList takes the same list object that is then sorted in place, so it ends up in
            // sorted order too. On an empty result only the list view is hidden; the select button
            // keeps the visibility loadVideo gave it.
            videosList = videos;
            if (videos.isEmpty()) {
                videoRV.setVisibility(View.GONE);
            } else {
                // reverseOrder inverts Video's compareTo: if compareTo puts A before B, B is
                // listed first.
                Collections.sort(videos, Collections.reverseOrder());
                setRecyclerView(addSections(videos));
                videoRV.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Returns a new list holding the same Video objects in the same order. The adapter and
         * videosList can then change membership separately while sharing items.
         */
        private ArrayList<Video> addSections(ArrayList<Video> videos) {
            return new ArrayList<>(videos);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate();

        }

        @Override
        public ArrayList<Video> doInBackground(File[]... params) {
            // Only the first array passed to execute is read; loadVideo passes exactly one.
            files = params[0];
            ArrayList<Video> videos = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Files are checked again with VideoFragment.isVideoFile, although loadVideo has
                // already filtered them with this class's own check.
                if (!file.isDirectory() && VideoFragment.isVideoFile(file.getPath())) {
                    // getBitmap decodes a frame for the thumbnail, and the modification time
                    // becomes the Video's date. This disk work is why the loop runs off the main
                    // thread.
                    Video video = new Video(file.getName(), file, getBitmap(file), new Date(file.lastModified()));
                    // empty recordings are removed from disk
                    if (!video.getFileSize().equals("0.00MB")) {
                        videos.add(video);
                    }  else {
                        FileUtil.deleteFile(file);
                    }
                    // Every video file is reported here, whether it was kept or deleted.
                    publishProgress(i);
                }
            }
            return videos;
        }

        public Bitmap getBitmap(File video) {
            // MICRO_KIND asks for the smallest thumbnail size. The platform returns null when no
            // frame can be decoded.
            return ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        }
    }
    public static boolean isVideoFile(String filePath) {
        // Compares the last four characters ignoring case, so "clip.MP4" matches and "clip.mov"
        // does not. The path needs at least four characters, or substring throws.
        return filePath.substring(filePath.length() - 4).equalsIgnoreCase(".mp4");
    }
    /**
     * Keeps plain files ending in .mp4 and returns an array sized to the matches. For example, a
     * folder with one subfolder, two .mp4 files and one .txt file gives an array of two.
     */
    private File[] getVideos(File[] files) {
        ArrayList<File> list = new ArrayList<>();
        for (File file : files) {
            if (!file.isDirectory() && isVideoFile(file.getPath())) {
                list.add(file);
            }
        }
        return list.toArray(new File[list.size()]);
    }
    private void loadVideo() {
        if (videosList.isEmpty()) {

            // mStorageDir is set in MyApplication.onCreate. Both checks must pass before listFiles
            // is called; otherwise files stays empty.
            File folder = new File(MyApplication.mStorageDir);
            ArrayList<File> files = new ArrayList<>();
            if (folder.isDirectory() && folder.exists()) {
                files.addAll(Arrays.asList(getVideos(folder.listFiles())));
            }
            // With no video files, the list and the select button are hidden and the spinner is
            // stopped, because no task will run to stop it.
            if (files.isEmpty()) {
                videoRV.setVisibility(View.GONE);
                btn_choose_video.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                btn_choose_video.setVisibility(View.VISIBLE);
                // The task receives one array built from files and reports back through
                // onPostExecute on the main thread.
                new GetVideosAsync().execute(files.toArray(new File[0]));
            }
        }
    }
    /**
     * Slides the layout from one of its own heights below its place up to its place over 400 ms,
     * starting after a 200 ms delay.
     */
    private void startAnim(final LinearLayout mLinearLayout){
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(400);
        mLinearLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The layout becomes visible only when this delayed runnable runs, so it keeps its
                // previous visibility for the first 200 ms.
                mLinearLayout.setVisibility(View.VISIBLE);
                mLinearLayout.startAnimation(translateAnimation);
            }
        },200);
    }
}
