/*
 * Binds a list of recorded videos to rows of a RecyclerView and handles each row's actions. Every
 * bind copies one Video's name, thumbnail, size, duration and last-modified date and time into the
 * row, then attaches listeners that open, share, rename or select that video. Renaming works on
 * the file in MyApplication.mStorageDir and then notifies a registered RefreshListener so the
 * owner can reload the list. Multi-select state is shared between the card's click handler and
 * setMultiSelect, while each video's selected flag lives on the Video object. Deletion first asks
 * in an AlertDialog, then removes the files and the matching list entries with notify calls.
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
import screen_recorder.capture_screen.video.recording.fragment.VideoFragment;
import screen_recorder.capture_screen.video.recording.model.Video;
import screen_recorder.capture_screen.video.recording.util.ToastUtil;

public class VideoRecycleViewAdapter extends RecyclerView.Adapter<VideoRecycleViewAdapter.ItemViewHolder> {


    private ArrayList<Video> videos;
    private Context context;
    private VideoFragment videosListFragment;

    /**
     * Counts the videos selected in the current multi-select session; setMultiSelect(true) resets
     * it to zero, and the card click handler raises or lowers it.
     */
    private int count = 0;
    private boolean isMultiSelect = false;
    /**
     * The latest rename and clip dialogs are kept in fields so that the anonymous button listeners
     * can dismiss them.
     */
    private Dialog renameDialog;
    private Dialog clipDialog;
    private RefreshListener refreshListener;

    public VideoRecycleViewAdapter(Context context, ArrayList<Video> videos,
                                   VideoFragment videosListFragment) {
        this.videos = videos;
        this.context = context;
        this.videosListFragment = videosListFragment;
    }

    /**
     * Holds the last non-empty name typed in the rename dialog, without the ".mp4" suffix that is
     * added when renaming.
     */
    private String newName;


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_videoitem, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        // The Video is captured here for the select and open listeners, while the rename and share
        // listeners ask for getAdapterPosition() at click time so they use the row's current
        // index.
        final Video video = videos.get(position);

        Log.d("VideoRecycleViewAdapter", video.getLastModified().toString());
        itemViewHolder.text_video_filename.setText(video.getFileName());
        itemViewHolder.img_video_click_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowRename(itemViewHolder.getAdapterPosition());
            }
        });

        // Rows are recycled, so a missing thumbnail clears the image with resource 0 instead of
        // leaving the bitmap from whatever video the row showed before.
        if (videos.get(position).getThumbnail() != null) {
            itemViewHolder.img_video_thumbnail.setImageBitmap(video.getThumbnail());
        } else {
            itemViewHolder.img_video_thumbnail.setImageResource(0);
            Log.d("VideoRecycleViewAdapter", "thumbnail error");
        }

        itemViewHolder.text_video_space.setText(video.getFileSize());
        itemViewHolder.text_video_duration.setText(video.getVedioDuration());
        // A new SimpleDateFormat is built on each bind, and it formats the same timestamp twice,
        // once as a date and once as a time, in the default time zone.
        itemViewHolder.text_video_date.setText(new SimpleDateFormat("yyyy.MM.dd").format(video.getLastModified()));
        itemViewHolder.text_video_time.setText(new SimpleDateFormat("HH:mm:ss").format(video.getLastModified()));

        //多选模式下，视频右上角显示选择框
        if (isMultiSelect) {
            itemViewHolder.img_click_video_choose.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.img_click_video_choose.setVisibility(View.INVISIBLE);
        }
        // The checkbox image follows the video's selected flag in both modes, so it is already
        // correct when multi-select turns on.
        if (video.isSelected()) {
            itemViewHolder.img_click_video_choose.setImageResource(R.mipmap.btn_chk_pressed);
        } else {
            itemViewHolder.img_click_video_choose.setImageResource(R.mipmap.icon_chk_nor);
        }


        //小图标剪切、分享点击事件
        itemViewHolder.img_video_click_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowClip();
            }
        });

        itemViewHolder.img_video_click_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(itemViewHolder.getAdapterPosition());
            }
        });

        itemViewHolder.card_videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside multi-select a card tap does nothing here. Inside it, the tap flips the
                // selection and adjusts count; for example, with count at 1, tapping the one
                // selected video drops count to 0 and ends multi-select.
                if (isMultiSelect) {
                    if (video.isSelected()) {
                        count--;
                    } else {
                        count++;
                    }
                    video.setSelected(!video.isSelected());
                    // Rebinding every row redraws all checkboxes from the updated selected flags.
                    notifyDataSetChanged();
                    if (count == 0) {
                        setMultiSelect(false);
                    }
                }
            }
        });
        itemViewHolder.card_videoItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        itemViewHolder.img_click_video_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox selects like the card does, so the flag and the count follow it.
                itemViewHolder.card_videoItem.performClick();
            }
        });


        itemViewHolder.img_video_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File vfile = video.getFile();
                Log.d("Videos List", "video position clicked: " + itemViewHolder.getAdapterPosition());
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for the app, or getUriForFile throws. The read-permission
                // flag lets the viewing app open the content URI.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", vfile);
                Log.d("VideoRecycleViewAdapter", uri.toString());
                Intent intent = new Intent();
                intent
                        .setAction(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(uri, context.getContentResolver().getType(uri));
                context.startActivity(intent);
            }
        });


    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Builds a title-less dialog from dialog_rename for the video at the given adapter position.
     * Back presses and outside taps do not close it, so it ends only through its cancel or confirm
     * text.
     */
    private void dialogShowRename(final int position) {
        renameDialog = new Dialog(context);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        renameDialog.setContentView(v);
        
        WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
        Window window = renameDialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window's current attributes are copied so that only the width and height change to
        // WRAP_CONTENT. The copy is applied after show().
        attr.copyFrom(window.getAttributes());
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        renameDialog.show();

        window.setAttributes(attr);
        renameDialog.setCancelable(false);
        final EditText edit_rename = v.findViewById(R.id.edit_rename);
        final TextView text_click_rename_cancel = v.findViewById(R.id.text_click_rename_cancel);
        text_click_rename_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        final TextView text_click_ok = v.findViewById(R.id.text_click_rename_sure);
        text_click_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input skips the rename, but the dialog still closes, the toast still shows
                // and the listener still fires. The ".mp4" suffix is added to both names, so
                // getFileName() is expected to return the name without its extension.
                if (!edit_rename.getText().toString().equals("")) {
                    newName = String.valueOf(edit_rename.getText());
                    renameFile(MyApplication.mStorageDir, videos.get(position).getFileName() + ".mp4", newName + ".mp4");
                }
                renameDialog.dismiss();
                ToastUtil.showShort(context.getString(R.string.refresh_point));
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Stores the callback run after the rename dialog's confirm button; with none set, the confirm
     * button only renames, dismisses and toasts.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }



    /**
     * Shows the clip dialog with the same no-title, transparent, wrap-content window setup as the
     * rename dialog; the cancel image dismisses it.
     */
    private void dialogShowClip() {
        clipDialog = new Dialog(context);
        clipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_clip, null);
        clipDialog.setContentView(v);

        WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
        Window window = clipDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        attr.copyFrom(window.getAttributes());
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        clipDialog.show();

        window.setAttributes(attr);
        clipDialog.setCancelable(false);
        final ImageView img_click_clip_cancel = v.findViewById(R.id.img_click_clip_cancel);
        img_click_clip_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipDialog.dismiss();
            }
        });
        final TextView text_click_clip_download = v.findViewById(R.id.text_click_clip_download);
        text_click_clip_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Turning multi-select on restarts count at zero, while turning it off leaves count and the
     * videos' selected flags unchanged and does not rebind the rows.
     */
    public void setMultiSelect(boolean multiSelect) {
        if (multiSelect == true) {
            isMultiSelect = true;
            count = 0;
        } else {
            isMultiSelect = false;
        }
    }

    /**
     * Finds each row's views once when the row is inflated, so onBindViewHolder only sets their
     * content and listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_video_thumbnail, img_click_video_choose, img_video_click_rename, img_video_click_share, img_video_click_cut;
        private TextView text_video_filename, text_video_date, text_video_time, text_video_space, text_video_quality, text_video_duration;
        private CardView card_videoItem;


        ItemViewHolder(View itemView) {
            super(itemView);
            img_video_thumbnail = itemView.findViewById(R.id.img_video_thumbnail);
            // CENTER_CROP fills the thumbnail view while keeping the image's aspect ratio,
            // cropping whatever overflows.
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

    /**
     * Shares one file through a chooser using the same FileProvider authority as the open action.
     * setFlags replaces any flags, leaving only the read grant for the receiving app.
     */
    private void shareVideo(final int position) {
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider",
                        videos.get(position).getFile()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_file)));
    }

    /**
     * Converts each position into a content URI, keeping the order of positions, and sends them
     * together with ACTION_SEND_MULTIPLE as a list under EXTRA_STREAM.
     */
    private void shareVideos(ArrayList<Integer> positions) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int p : positions) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videos.get(p).getFile()));
        }
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_file)));
    }

    /**
     * The list entry is removed only when the file was actually deleted, so a failed delete leaves
     * the row showing.
     */
    private void deleteVideo(final int position) {
        Log.d("Videos List", "delete position clicked: " + position);
        if (videos.get(position).getFile().delete()) {
            ToastUtil.showShort(context.getString(R.string.delete_suc));
            videos.remove(position);
            notifyItemRemoved(position);
            // After the removal, the following rows move up by one index. Rebinding them refreshes
            // the positions their listeners use.
            notifyItemRangeChanged(position, videos.size());
        }
    }

    /**
     * Each file that deletes successfully is removed from the list. The index is looked up before
     * removing, because afterwards the video is no longer in the list; removal matches by Video
     * equality.
     */
    private void deleteVideos(ArrayList<Video> selectedVideos) {
        for (Video v : selectedVideos) {
            if (v.getFile().delete()) {
                notifyItemRemoved(videos.indexOf(v));
                videos.remove(v);
            }
        }
        // The toast shows only when no selected video is still listed, that is, no deletion failed.
        if (Collections.disjoint(videos, selectedVideos)) {
            ToastUtil.showShort(context.getString(R.string.delete_suc));
        }
        // A full rebind follows because several rows may have gone and the indexes used for the
        // earlier notifications shift with each removal.
        notifyDataSetChanged();
    }

    /**
     * 弹窗提示是否进行删除操作
     */
    private void confirmDelete(final int position) {
        // A positive answer deletes the single video at this position; the negative button needs
        // no handler because an AlertDialog button dismisses the dialog on its own.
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
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }

    /**
     * The public entry point for deleting a selection: the caller passes the chosen Video objects,
     * and a positive answer hands them to deleteVideos.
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
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }


    /**
     * 修改文件名
     */

    private void renameFile(String path, String oldname, String newname) {
        if (!oldname.equals(newname)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            // The path and name are joined by plain string concatenation, so path has to end with
            // a separator; for example, "dir/" with "a.mp4" gives "dir/a.mp4".
            File oldfile = new File(path + oldname);
            File newfile = new File(path + newname);
            if (!oldfile.exists()) {
                Log.e("VideoAdapter", "renameFile: 文件不存在");
                return;//重命名文件不存在
            }
            if (newfile.exists()) //若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                System.out.println(newname + "已经存在！");
            else {
                oldfile.renameTo(newfile);
            }
        } else {
            System.out.println("新文件名和旧文件名相同...");
        }
        // Runs on every path, including an unchanged name, a missing source file or an existing
        // target, so the rows are redrawn whatever the outcome.
        notifyDataSetChanged();
    }

    /**
     * Lets the owner of the list reload its data after a rename, since this adapter changes the
     * file on disk but not its Video objects.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
