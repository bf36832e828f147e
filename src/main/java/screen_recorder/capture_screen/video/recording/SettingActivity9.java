package screen_recorder.capture_screen.video.recording;

import android.widget.PopupWindow;

import screen_recorder.capture_screen.video.recording.util.EventHelper;

/**
 * A stateless singleton listener that only logs "SELECT CLOSE" when a popup is dismissed.
 */
public final class SettingActivity9 implements PopupWindow.OnDismissListener {
    public static final SettingActivity9 INSTANCE = new SettingActivity9();

    private SettingActivity9() {
    }

    @Override
    public final void onDismiss() {
        EventHelper.getInstance().onEvent("SELECT CLOSE");
    }
}
