/*
 * Shows recorded videos as RecyclerView cards with name, thumbnail, size, duration, date and time,
 * and wires each card's buttons to rename, clip, share and play actions. Multi-select state lives
 * in isMultiSelect and count: in that mode a card tap flips the video's selected flag, updates
 * count, redraws every row, and leaves the mode once count falls to zero. Rename changes the file
 * under MyApplication.mStorageDir and then calls the RefreshListener, if one is set. Deleting one
 * or many videos removes a list entry only after its file is deleted. Files go to other apps as
 * FileProvider URIs with read permission granted.
 */
package screen_recorder.capture_screen.video.recording.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import screen_recorder.capture_screen.video.recording.MyApplication;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.model.Video;
import screen_recorder.capture_screen.video.recording.util.ToastUtil;

public class VideoRecycleViewAdapter1 extends RecyclerView.Adapter<VideoRecycleViewAdapter1.ItemViewHolder> {

    /**
     * Optional callback. It is checked for null before use, so an adapter with no listener still
     * renames without failing.
     */
    private RefreshListener refreshListener;

    /**
     * The constructor keeps the caller's list itself. Adapter positions index it, and deletions
     * remove entries from that same list.
     */
    private ArrayList<Video> videos;
    /**
     * Kept in a field so the cancel button's listener can dismiss it. Each opening replaces the
     * previous dialog.
     */
    private Dialog clipDialog;
    private Dialog renameDialog;
    private Context context;
    /**
     * Set only when the rename confirm button is pressed with non-empty text. It holds the name
     * without the ".mp4" extension.
     */
    private String newName;
    private Context videosListActivity;
    /**
     * Incremented or decremented on each card tap in multi-select mode. It is reset to zero only
     * when setMultiSelect(true) is called.
     */
    private int count = 0;//选中的数目
    private boolean isMultiSelect = false;//是否多选状态，初始不是多选


    /**
     * The context is used for dialogs, starting activities, FileProvider lookups and string
     * resources.
     */
    public VideoRecycleViewAdapter1(Context context, ArrayList<Video> videos, Context videosListActivity) {
        this.videos = videos;
        this.context = context;
        this.videosListActivity = videosListActivity;
    }

    /**
     * Looks up every row view once per inflated layout, so rebinding a recycled row only sets
     * values and listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_video_thumbnail,img_video_click_rename,img_video_click_cut,img_video_click_share,img_click_video_choose;
        private TextView text_video_quality,text_video_space,text_video_filename,text_video_date,text_video_time,text_video_duration;
        private CardView card_videoItem;



        ItemViewHolder(View itemView) {
            super(itemView);
            img_video_thumbnail = itemView.findViewById(R.id.img_video_thumbnail);
            img_video_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            text_video_quality = itemView.findViewById(R.id.text_video_quality);
            text_video_duration = itemView.findViewById(R.id.text_video_duration);
            text_video_space = itemView.findViewById(R.id.text_video_space);
            text_video_filename = itemView.findViewById(R.id.text_video_filename);
            text_video_date = itemView.findViewById(R.id.text_video_date);
            text_video_time = itemView.findViewById(R.id.text_video_time);
            img_video_click_rename = itemView.findViewById(R.id.img_video_click_rename);
            img_video_click_cut = itemView.findViewById(R.id.img_video_click_cut);
            img_video_click_share = itemView.findViewById(R.id.img_video_click_share);
            img_click_video_choose = itemView.findViewById(R.id.img_click_video_choose);
            card_videoItem = itemView.findViewById(R.id.card_videoItem);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params resolve.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_videoitem, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position){

        // Listeners below close over this Video object. Rebinding a recycled row installs new
        // listeners for its new video.
        final Video video = videos.get(position);
        // getLastModified() must not be null, because it is logged here and formatted twice below.
        Log.d("VideoRecycleViewAdapter", video.getLastModified().toString());
        itemViewHolder.text_video_filename.setText(video.getFileName());

        itemViewHolder.img_video_click_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time instead of the bound one, so the rename
                // targets the row's current index if items moved.
                dialogShowRename(itemViewHolder.getAdapterPosition());
            }

        });

        //set video thumbnail; if not found, set thumbnail with no content
        if (videos.get(position).getThumbnail() != null) {
            itemViewHolder.img_video_thumbnail.setImageBitmap(video.getThumbnail());
        } else {
            // Clearing the image stops a recycled row from keeping the previous video's bitmap.
            itemViewHolder.img_video_thumbnail.setImageResource(0);
            Log.d("VideoRecycleViewAdapter", "thumbnail error");
        }
        itemViewHolder.text_video_space.setText(video.getFileSize());
        itemViewHolder.text_video_duration.setText(video.getVedioDuration());


        // The date and time come from the same timestamp, split into a dotted date and a 24-hour
        // time with seconds.
        itemViewHolder.text_video_date.setText(new SimpleDateFormat("yyyy.MM.dd").format(video.getLastModified()));
        itemViewHolder.text_video_time.setText(new SimpleDateFormat("HH:mm:ss").format(video.getLastModified()));

        //if Multiselect state,then visible select button
        if(isMultiSelect){
            // Visibility is set on every bind because rows are recycled. INVISIBLE rather than
            // GONE keeps the row layout the same size.
            itemViewHolder.img_click_video_choose.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.img_click_video_choose.setVisibility(View.INVISIBLE);
        }

        // The checkbox icon follows the video's own flag, so selection survives recycling and full
        // redraws.
        if(video.isSelected()){
            itemViewHolder.img_click_video_choose.setImageResource(R.mipmap.btn_chk_pressed);
        } else{
            itemViewHolder.img_click_video_choose.setImageResource(R.mipmap.icon_chk_nor);
        }

        itemViewHolder.img_video_click_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clip dialog does not receive the row's video or position.
                dialogShowClip();
            }

        });

        itemViewHolder.img_video_click_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(itemViewHolder.getAdapterPosition());
            }

        });
        //Video Item click
        itemViewHolder.card_videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside multi-select mode, a card tap does nothing. count is adjusted from the
                // old flag before the flip. For example, with two selected, tapping each one takes
                // count 2 to 1 to 0, and the second tap ends multi-select.
                if(isMultiSelect){
                    if(video.isSelected()){
                        count--;
                    } else {
                        count++;
                    }
                    video.setSelected(!video.isSelected());
                    // Redraws every row so the checkbox icons match the new flags.
                    notifyDataSetChanged();

                    if(count == 0){
                        setMultiSelect(false);
                    }
                }
            }
        });

        itemViewHolder.card_videoItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        itemViewHolder.img_click_video_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the checkbox selects like a tap on the card, so the flag and count
                // change with the icon.
                itemViewHolder.card_videoItem.performClick();
            }
        });

        itemViewHolder.img_video_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File file = video.getFile();
                Log.d("Videos List", "video position clicked: " + itemViewHolder.getAdapterPosition());
                // The authority is the package name plus ".provider". getUriForFile throws unless
                // a FileProvider is registered under that authority and covers this file.
                Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Log.d("VideoRecycleViewAdapter", videoUri.toString());
                Intent intent = new Intent();
                // The MIME type comes from the content resolver for the provider URI, and the read
                // grant lets the chosen player open it.
                intent.setAction(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(videoUri, context.getContentResolver().getType(videoUri));
                context.startActivity(intent);


            }
        });

    }



    @Override
    public int getItemCount() {
        return videos.size();
    }

    //Rename pop-up window
    private void dialogShowRename(final int position) {  // rename dialog

        renameDialog = new Dialog(context);
        // A window feature must be requested before setContentView, or Android throws.
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        renameDialog.setContentView(view);

        //Set the other properties of Dialog: width and height
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = renameDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景色
        // Copying the window's attributes first keeps the width and height set below from being
        // overwritten.
        params.copyFrom(window.getAttributes());//这行一定要写在前面
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        renameDialog.show();
        // The size is applied after show() so it acts on the displayed window.
        window.setAttributes(params);
        //Not closable by touch outside or back key
        renameDialog.setCancelable(false);
        //Button action to close page
        final  EditText editText = view.findViewById(R.id.edit_rename);

        TextView cancelTextView = view.findViewById(R.id.text_click_rename_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        TextView sureTextView = view.findViewById(R.id.text_click_rename_sure);

        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input skips the rename, but the dialog still closes, the toast still shows
                // and the refresh still runs. ".mp4" is appended to both names, so getFileName()
                // is expected without extension: entering "clip1" renames "<old>.mp4" to
                // "clip1.mp4".
                if(!editText.getText().toString().equals("")){
                    newName = String.valueOf(editText.getText());

                    // renameFile joins the directory and name with plain concatenation, so
                    // mStorageDir must end with a path separator.
                    renameFile(MyApplication.mStorageDir, videos.get(position).getFileName()+".mp4",
                            newName + ".mp4");

                }

                renameDialog.dismiss();
                // The toast and the refresh run whether or not renameFile changed anything on
                // disk.
                ToastUtil.showShort(context.getString(R.string.refresh_point));
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });

    }

    /**
     * Replaces any earlier listener. Passing null turns the post-rename refresh off.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    /**
     * 显示剪辑对话框 Clip
     */

    private void  dialogShowClip() {  // clip dialog

        // Same window setup as the rename dialog: no title, transparent background, wrap-content
        // size applied after show().
        clipDialog = new Dialog(context);
        clipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clip,null);
        clipDialog.setContentView(view);

        //Set the other properties of Dialog: width and height
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = clipDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景色
        params.copyFrom(window.getAttributes());//这行一定要写在前面
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        clipDialog.show();
        window.setAttributes(params);
        //Not closable by touch outside or back key
        clipDialog.setCancelable(false);
        //Button action to close page
        ImageView cancelImageView = view.findViewById(R.id.img_click_clip_cancel);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipDialog.dismiss();
            }
        });
        TextView downloadTextView = view.findViewById(R.id.text_click_clip_download);
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }




    /**
     * Only entering the mode resets count. Neither branch changes the videos' selected flags or
     * redraws rows, so the caller must do both.
     */
    public void setMultiSelect(boolean state) {
        if(state){
            isMultiSelect = true;
            count = 0;//选中数目重置
        }else{
            isMultiSelect = false;
        }
    }

    /**
     * Sends one video through a chooser titled with share_file. The stream URI is built the same
     * way as for playback.
     */
    private void shareVideo(int position) {
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videos.get(position).getFile()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_file)));
    }

    /**
     * Builds one provider URI per given position and sends them all in a single
     * ACTION_SEND_MULTIPLE chooser.
     */
    private void shareVideos(ArrayList<Integer> positions) {
        ArrayList<Uri> fileURIs = new ArrayList<>();
        for (int position : positions) {
            fileURIs.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videos.get(position).getFile()));
        }
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileURIs);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_file)));
    }

    /**
     * The list entry is removed only if File.delete() returns true, so a failed delete leaves the
     * row and shows no toast.
     */
    private void deleteVideo(int position) {
        Log.d("Videos List", "delete position clicked: " + position);
        if (videos.get(position).getFile().delete()) {
            ToastUtil.showShort(context.getString(R.string.delete_suc));
            videos.remove(position);
            notifyItemRemoved(position);
            // Rebinds rows from the removed index on, so click handlers that read positions see
            // the shifted indexes. For example, removing index 2 of 5 leaves 4 items, and rows 2
            // and 3 rebind.
            notifyItemRangeChanged(position, videos.size());
        }
    }

    private void deleteVideos(ArrayList<Video> selectedVideos) {
        for (Video curSelectedVideo : selectedVideos) {
            if (curSelectedVideo.getFile().delete()) {
                // The index is looked up before removal, because indexOf returns -1 once the video
                // is gone from the list.
                notifyItemRemoved(videos.indexOf(curSelectedVideo));
                videos.remove(curSelectedVideo);
            }
        }
        // Success is told only when no selected video is still listed, that is, none failed.
        if (Collections.disjoint(videos, selectedVideos)) {
            ToastUtil.showShort(context.getString(R.string.delete_suc));
        }
        // A full redraw follows the per-item removals, which covers any failed deletes that stayed
        // in the list.
        notifyDataSetChanged();
    }

    /**
     * A non-cancelable confirmation: only "yes" deletes the video at the given position, and "no"
     * just closes.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_video))
                .setMessage(context.getString(R.string.whether_delete) + "?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(position);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();
    }

    /**
     * The same confirmation for a batch. "yes" hands the whole selection to deleteVideos.
     */
    public void confirmDelete(final ArrayList<Video> selectedVideos) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_video))
                .setMessage(context.getString(R.string.whether_delete) + "?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideos(selectedVideos);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();
    }

    /**
     * Both paths are built as path plus name. The rename is skipped when the names match, and also
     * when the target already exists. A missing source logs an error and returns before the
     * redraw.
     */
    private void renameFile(String path, String oldFileName, String newFileName) {
        if (!oldFileName.equals(newFileName)) {//新的文件名和以前文件名不同时，才有必要进行重命名
            File oldFile = new File(path + oldFileName);
            File newFile = new File(path + newFileName);
            if (!oldFile.exists()) {
                Log.e("VideoAdapter", "renameFile: File does not exist");
                return;//重命名文件不存在
            }
            if (newFile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                System.out.println(newFileName + "Already Exists！");
            else {
                oldFile.renameTo(newFile);
            }
        } else {
            System.out.println("The new file name is the same as the old file name...");
        }
        // Redraws from the same Video objects, which this method does not update with the new
        // name.
        notifyDataSetChanged();
    }

    /**
     * Called after the rename confirm button is handled, so the owner can reload the list.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
