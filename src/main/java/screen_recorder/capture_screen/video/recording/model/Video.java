package screen_recorder.capture_screen.video.recording.model;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * One recording in the list. Videos order by their last-modified date, oldest first.
 */
public class Video implements Comparable<Video> {
    private final String fileName;
    private final File file;
    private final Bitmap thumbnail;
    private final Date lastModified;
    private boolean selected;
    private String duration;

    public Video(String fileName, File file, Bitmap thumbnail, Date lastModified) {
        this.fileName = fileName;
        this.file = file;
        this.thumbnail = thumbnail;
        this.lastModified = lastModified;
    }

    /**
     * The name without ".mp4"; the rename dialog appends it again.
     */
    public String getFileName() {
        return fileName.endsWith(".mp4") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    public File getFile() {
        return file;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public Date getLastModified() {
        return lastModified;
    }

    /**
     * The size in MB with two decimals, such as "1.25MB".
     */
    public String getFileSize() {
        return String.format(Locale.US, "%.2fMB", file.length() / (1024f * 1024f));
    }

    /**
     * The length as mm:ss, or "00:00" when the file holds no readable duration. It is read from
     * the file once: the list asks for it on every bind.
     */
    public String getVedioDuration() {
        if (duration == null) {
            long seconds = readDurationMillis() / 1000;
            duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return duration;
    }

    private long readDurationMillis() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0 : Long.parseLong(millis);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Video other) {
        return lastModified.compareTo(other.lastModified);
    }
}
