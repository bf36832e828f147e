/*
 * Lists the .mp4 recordings in the app's storage folder and lets the user multi-select and delete
 * them. loadVideo scans the folder on the main thread. A GetVideosAsync task then builds Video
 * entries with thumbnails in the background, and back on the main thread it stores them in
 * videosList and installs a new adapter over a sorted copy. Swipe-to-refresh and the adapter's
 * refresh callback both clear videosList before calling loadVideo, because loadVideo does nothing
 * while the list holds entries. The select button toggles ischoosing and the adapter's
 * multi-select mode, while the bottom bars switch between a delete bar and a select-all bar; each
 * delete action passes the selected videos to the adapter and then resets that state.
 */
package screen_recorder.capture_screen.video.recording.fragment;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import screen_recorder.capture_screen.video.recording.MyApplication;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.adapter.VideoRecycleViewAdapter;
import screen_recorder.capture_screen.video.recording.model.Video;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.FileUtil;

public class VideoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView videoRV;
    /**
     * Null until the first load that finds at least one video finishes; each later load replaces
     * it with a new instance, which is why the select button checks for null.
     */
    private VideoRecycleViewAdapter adapter;
    /**
     * Each finished load replaces this list on the main thread, and "select all" and delete
     * iterate it. The adapter gets a copy of the list that holds the same Video objects, so
     * selection flags set here show in the list.
     */
    private ArrayList<Video> videosList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btn_choose_video;// 选择按钮
    private LinearLayout pop_layout_delete;// 删除布局
    private LinearLayout pop_layout_chooseall;// 全选布局
    private TextView text_click_chooseall;// 全选
    private TextView text_click_cancel_chooseall;// 取消全选
    private TextView text_click_delete;// 删除
    private TextView text_click_deleteall;// 全选删除
    /**
     * Read only by the select button, to decide whether a tap enters or leaves multi-select mode;
     * both delete actions set it back to false.
     */
    private boolean ischoosing = false;// 是否选择录屏视频

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        pop_layout_delete = view.findViewById(R.id.pop_layout_delete);
        pop_layout_chooseall = view.findViewById(R.id.pop_layout_chooseall);
        videoRV = view.findViewById(R.id.videos_rv);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Emptied so that the loadVideo call below really scans the folder, since loadVideo
        // returns early while the list has entries; the list is a field, so it can still hold
        // entries when the fragment's view is created again.
        videosList.clear();

        btn_choose_video = view.findViewById(R.id.btn_choose_video);
        text_click_chooseall = view.findViewById(R.id.text_click_chooseall);
        text_click_delete = view.findViewById(R.id.text_click_delete);
        text_click_cancel_chooseall = view.findViewById(R.id.text_click_cancel_chooseall);
        text_click_deleteall = view.findViewById(R.id.text_click_deleteall);
        loadVideo();
        Log.d("****vedioFragment", "onCreateView: ");
        return view;
    }

    /**
     * 在该方法中给固定的布局绑定事件
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are bound here and rely on the view fields that onCreateView has already
        // assigned.
        super.onActivityCreated(savedInstanceState);
        //选择录屏视频
        btn_choose_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first non-empty load there is no adapter, so a tap does nothing.
                if (adapter != null) {
                    if (ischoosing) {
                        EventHelper.getInstance().onEvent("SELECT");
                        ischoosing = false;
                        btn_choose_video.setText("SELECT");
                        pop_layout_delete.setVisibility(View.INVISIBLE);
                        pop_layout_chooseall.setVisibility(View.INVISIBLE);

                        //设置不可选择录屏视频
                        adapter.setMultiSelect(false);
                    } else {
                        //设置可以选择录屏视频
                        ischoosing = true;
                        // Entering the mode shows the delete bar through startAnim, so it becomes
                        // visible only after a 200 ms delay.
                        btn_choose_video.setText("cancel");
                        startAnim(pop_layout_delete);
                        adapter.setMultiSelect(true);
                    }
                    // Rebinds every row so the rows redraw for the new multi-select mode.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        //全选
        text_click_chooseall.setOnClickListener(new View.OnClickListener() {//全选
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("SELECT ALL");
                // Switches from the delete bar to the select-all bar and then flags every loaded
                // video, not only the rows on screen.
                pop_layout_delete.setVisibility(View.INVISIBLE);
                startAnim(pop_layout_chooseall);
                for (Video video : videosList) {
                    video.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //删除
        text_click_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("DELETE");
                // Collects the flagged entries from videosList; with three videos where the first
                // and third are flagged, two are passed to the adapter.
                ArrayList<Video> selectvideos = new ArrayList<>();
                for (Video video : videosList) {
                    if (video.isSelected()) {
                        selectvideos.add(video);//加入删除列表,判断是否被选中
                    }
                }

                // The adapter is asked to delete only when something is selected, but the reset
                // below runs either way, so tapping delete with nothing selected just leaves
                // selection mode.
                if (!selectvideos.isEmpty()) {
                    adapter.confirmDelete(selectvideos);
                }

                //恢复默认状态
                ischoosing = false;
                btn_choose_video.setText("SELECT");
                pop_layout_delete.setVisibility(View.INVISIBLE);
                pop_layout_chooseall.setVisibility(View.INVISIBLE);

                //设置不可选择
                adapter.setMultiSelect(false);

                adapter.notifyDataSetChanged();
            }
        });
        //取消全选
        text_click_cancel_chooseall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes select all: the select-all bar is hidden, the delete bar slides back in
                // and every flag is cleared, while multi-select mode stays on.
                pop_layout_chooseall.setVisibility(View.INVISIBLE);
                startAnim(pop_layout_delete);
                for (Video video : videosList) {
                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //全选删除
        text_click_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same collect, confirm and reset steps as the single delete action.
                EventHelper.getInstance().onEvent("DELETE");
                ArrayList<Video> videoArrayList = new ArrayList<>();
                for (Video video : videosList) {
                    if (video.isSelected()) {
                        videoArrayList.add(video);
                    }
                }

                if (!videoArrayList.isEmpty()) {
                    adapter.confirmDelete(videoArrayList);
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
     * Builds a fresh adapter each time a load finishes, over the sorted copy rather than
     * videosList itself, and passes this fragment to it.
     */
    private void setRecyclerView(ArrayList<Video> videosList) {
        videoRV.setHasFixedSize(true);
        videoRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoRecycleViewAdapter(getActivity(), videosList, this);
        // The adapter's refresh request clears videosList first; otherwise loadVideo would return
        // without scanning.
        adapter.setRefreshListener(new VideoRecycleViewAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                VideoFragment.this.videosList.clear();
                loadVideo();
            }
        });
        videoRV.setAdapter(adapter);
    }

    /**
     * Clearing first is required for the same early-return reason. When no .mp4 files are found,
     * loadVideo stops the spinner itself; otherwise the task's onPostExecute stops it.
     */
    @Override
    public void onRefresh() {
        videosList.clear();
        loadVideo();
        Log.d("vedioFragment", "Refreshing");
    }


    /**
     * Takes a single File[] of candidate files. onPreExecute starts the spinner, and
     * onPostExecute, on the main thread, publishes the result and stops it.
     */
    public class GetVideosAsync extends AsyncTask<File[], Integer, ArrayList<Video>> {

        File[] files;
        /**
         * Resolved when the task object is constructed in loadVideo, so getActivity() is called on
         * the main thread before the task runs.
         */
        ContentResolver cr = getActivity().getApplicationContext().getContentResolver();

        GetVideosAsync() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPostExecute(ArrayList<Video> videos) {
            // The field is replaced by this task's list rather than filled, so the listeners that
            // iterate videosList see the new Video objects.
            videosList = videos;
            // An empty result means every candidate file reported a size of "0.00MB" and was
            // deleted; the list is then hidden and no adapter is built.
            if (videos.isEmpty()) {
                videoRV.setVisibility(View.GONE);
            } else {
                // Sorts in reverse of Video's natural ordering; videosList points at this same
                // list, so it is sorted as well before the copy below is taken.
                Collections.sort(videos, Collections.reverseOrder());
                ArrayList<Video> videosWithSections = addSections(videos);
                setRecyclerView(videosWithSections);
                videoRV.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Returns a new list holding the same Video objects in the same order; no section entries
         * are inserted.
         */
        private ArrayList<Video> addSections(ArrayList<Video> videos) {
            ArrayList<Video> videoList = new ArrayList<>();
            videoList.addAll(videos);
            return videoList;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate();
        }

        @Override
        public ArrayList<Video> doInBackground(File[]... params) {
            // Videos are collected in a list of this task's own, so the main thread never sees a
            // list that a worker is still filling.
            files = params[0];
            ArrayList<Video> videos = new ArrayList<>();
            // Each file is checked again for being a non-directory .mp4, although loadVideo has
            // already filtered it with getVideos.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    if (VideoFragment.isVideoFile(file.getPath())) {
                        // Decoding the thumbnail happens here, on the worker thread.
                        Video video = new Video(file.getName(), file, getBitmap(file), new Date(file.lastModified()));
                        // A Video whose getFileSize() reads exactly "0.00MB" is left out of the
                        // list and its file is deleted from storage.
                        if (!video.getFileSize().equals("0.00MB")) {
                            videos.add(video);

                        } else {
                            //Delete Corrupt Video
                            FileUtil.deleteFile(file);
                        }

                        // Reports the index within files, so a file that is skipped leaves a gap
                        // in the published values.
                        publishProgress(i);
                    }
                }
            }
            return videos;
        }


        public Bitmap getBitmap(File file) {
            // ThumbnailUtils returns null when it cannot read a frame; the Video is built with
            // whatever comes back.
            return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        }


    }

    /**
     * Compares only the last four characters with ".mp4", ignoring case, so "clip.MP4" matches and
     * "clip.mp4.tmp" does not.
     */
    public static boolean isVideoFile(String path) {
        String videoPattern = ".mp4";
        if (path.substring(path.length() - videoPattern.length()).equalsIgnoreCase(videoPattern)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the regular .mp4 files from a directory listing in listing order; an empty listing
     * gives an empty array.
     */
    private File[] getVideos(File[] files) {
        ArrayList<File> videoFiles = new ArrayList<>();
        for (File file : files) {
            if (!file.isDirectory() && isVideoFile(file.getPath()))
                videoFiles.add(file);
        }
        return videoFiles.toArray(new File[videoFiles.size()]);

    }

    private void loadVideo() {
        // A non-empty videosList means a load has finished and no reload was requested, so nothing
        // happens; callers that want a reload clear the list first.
        if (videosList.isEmpty()) {
            File sdcard = new File(MyApplication.mStorageDir);
            ArrayList<File> fileList = new ArrayList<>();
            // If MyApplication.mStorageDir is missing or is not a directory, nothing is listed and
            // fileList stays empty.
            if (sdcard.isDirectory() && sdcard.exists()) {
                fileList.addAll(Arrays.asList(getVideos(sdcard.listFiles())));

            }

            // With no .mp4 files the list and the select button are hidden and the spinner stopped,
            // and the task is never started.
            if (fileList.isEmpty()) {
                videoRV.setVisibility(View.GONE);
                btn_choose_video.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // The select button is shown again here because an earlier empty scan hides it.
                btn_choose_video.setVisibility(View.VISIBLE);
                File[] files = fileList.toArray(new File[0]);
                // Results arrive later in onPostExecute; until then the adapter and videosList
                // keep their current values.
                new GetVideosAsync().execute(files);
            }
        }
    }

    /**
     * Slides the layout from one of its own heights below its place up to its place over 400 ms;
     * making it visible and starting the animation both wait 200 ms after the call.
     */
    private void startAnim(final LinearLayout linearLayout) {
        final TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);//平移动画
        translateAnimation.setDuration(400);
        linearLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayout.setVisibility(View.VISIBLE);//设置可见
                linearLayout.startAnimation(translateAnimation);//让布局开始位移动画
            }
        }, 200);
    }


}
