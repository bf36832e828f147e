/*
 * Robolectric tests of the Video model: each case writes a file of zero bytes into the app's
 * storage directory and wraps it in a Video with a chosen modification time. The cases then check
 * the formatted size, the name shown, the duration read from media metadata, which Robolectric's
 * metadata shadow supplies, and the sort order.
 */
package screen_recorder.capture_screen.video.recording.model;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import screen_recorder.capture_screen.video.recording.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The file holds the given number of bytes so the size has a real length to read; the third
     * constructor argument is null in every case.
     */
    private static Video video(String name, int bytes, long lastModified) throws IOException {
        File file = new File(MyApplication.mStorageDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return new Video(name, file, null, new Date(lastModified));
    }

    @Test
    public void sizeIsInMegabytesWithTwoDecimals() throws IOException {
        // Sizes use 1048576 bytes per MB, rounded to two places: 1310720 gives exactly 1.25, 5000
        // gives 0.0048 and shows 0.00, and 6000 gives 0.0057 and rounds up to 0.01.
        assertEquals("1.25MB", video("a.mp4", 1310720, 0).getFileSize());
        assertEquals("0.00MB", video("b.mp4", 5000, 0).getFileSize());
        assertEquals("0.01MB", video("c.mp4", 6000, 0).getFileSize());
    }

    @Test
    public void nameDropsTheMp4Extension() throws IOException {
        assertEquals("clip", video("clip.mp4", 1, 0).getFileName());
    }

    @Test
    public void durationIsReadAsMinutesAndSecondsOrZero() throws IOException {
        // With no duration metadata the result is 00:00; 75400 ms is 75 whole seconds, shown as
        // 01:15 with the 0.4 s dropped.
        assertEquals("00:00", video("unreadable.mp4", 1, 0).getVedioDuration());
        Video video = video("long.mp4", 1, 0);
        ShadowMediaMetadataRetriever.addMetadata(video.getFile().getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75400");
        assertEquals("01:15", video.getVedioDuration());
    }

    @Test
    public void reverseOrderPutsTheNewestFirst() throws IOException {
        Video middle = video("m.mp4", 1, 2000);
        Video oldest = video("o.mp4", 1, 1000);
        Video newest = video("n.mp4", 1, 3000);
        List<Video> videos = new ArrayList<>(Arrays.asList(middle, oldest, newest));
        // Reversing Video's natural order must put the newest last-modified date first, so that
        // order ascends by date.
        Collections.sort(videos, Collections.reverseOrder());
        assertEquals(Arrays.asList(newest, middle, oldest), videos);
    }
}
