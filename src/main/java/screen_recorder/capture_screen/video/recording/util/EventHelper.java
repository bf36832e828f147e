package screen_recorder.capture_screen.video.recording.util;

import android.util.Log;

/**
 * Records the analytics events that every screen reports, in the log under one tag.
 */
public class EventHelper {
    private static final String TAG = "EventHelper";
    private static final EventHelper INSTANCE = new EventHelper();

    private EventHelper() {
    }

    public static EventHelper getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event) {
        Log.i(TAG, event);
    }
}
