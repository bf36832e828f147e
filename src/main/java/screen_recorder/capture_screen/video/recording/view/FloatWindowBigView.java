/*
 * Builds the expanded floating control panel whose buttons start or pause recording, stop it, take
 * a screenshot, open the main screen and toggle audio. Its first icons and label come from the
 * static recording flags in RecordFragment and the stored "voice" preference. Start, stop and
 * screenshot delegate the real work to the static floatListener and do nothing when it is null.
 * Most buttons then swap this panel for the small floating window through MyWindowManager. The
 * static size fields and isRecordAudio are shared beyond the panel and rewritten by each
 * construction.
 */
package screen_recorder.capture_screen.video.recording.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import screen_recorder.capture_screen.video.recording.MainActivity;
import screen_recorder.capture_screen.video.recording.MyApplication;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.fragment.RecordFragment;
import screen_recorder.capture_screen.video.recording.manager.MyWindowManager;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.SharedPrefUtil;

public class FloatWindowBigView extends LinearLayout {
    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;
    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;
    /**
     * 是否录制声音
     */
    public static boolean isRecordAudio;

    public LinearLayout layout_click_float_stoprecord;

    public LinearLayout layout_click_float_startrecord;

    public TextView text_float_start;
    private LinearLayout layout_click_float_screenshot;
    private LinearLayout layout_click_float_home;
    private LinearLayout layout_click_float_voice;
    public ImageView img_float_startrecord;
    public ImageView img_float_stoprecord;
    public ImageView img_float_voice;

    public FloatWindowBigView(final Context context){
        super(context);
        // The saved audio choice defaults to true when nothing is stored, so sound is recorded
        // until the user turns it off.
        isRecordAudio = SharedPrefUtil.getBoolean("voice",true);
        LayoutInflater.from(context).inflate(R.layout.floating_big,this);
        img_float_startrecord = findViewById(R.id.img_float_startrecord);
        img_float_stoprecord = findViewById(R.id.img_float_stoprecord);
        img_float_voice = findViewById(R.id.img_float_voice);
        layout_click_float_startrecord = findViewById(R.id.layout_click_float_startrecord);
        text_float_start = findViewById(R.id.text_float_start);
        View view = findViewById(R.id.big_window_layout);
        // These are the values declared on the root view's layout params, read before any measure
        // pass, not measured pixel sizes.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        // Running shows the pause icon; stop is enabled while running or paused and disabled
        // otherwise.
        img_float_startrecord.setImageResource(RecordFragment.running ? R.mipmap.btn_inform_pause : R.mipmap.btn_float_recording);
        img_float_stoprecord.setImageResource(RecordFragment.running || RecordFragment.pauseState ?R.mipmap.btn_inform_stop_nor:R.mipmap.btn_float_stop_disabled);
        img_float_voice.setImageResource(isRecordAudio ? R.mipmap.btn_inform_voice_open : R.mipmap.btn);
        // The label reads pausing while running, resume while paused, and record when idle.
        text_float_start.setText(RecordFragment.running ? context.getString(R.string.pausing):(RecordFragment.pauseState ?context.getString(R.string.resume_reocrding):context.getString(R.string.record)));
        layout_click_float_startrecord.setOnClickListener(v -> {
            if (floatListener != null) {
                // A true result is treated as recording now running, so the pause icon and an
                // enabled stop button are shown; false restores the idle look.
                if (floatListener.record()) {
                    EventHelper.getInstance().onEvent("START_F");
                    img_float_startrecord.setImageResource(R.mipmap.btn_inform_pause);
                    img_float_stoprecord.setImageResource(R.mipmap.btn_inform_stop_nor);
                    text_float_start.setText(context.getString(R.string.pausing));
                }else{
                    img_float_startrecord.setImageResource(R.mipmap.btn_float_recording);
                    img_float_stoprecord.setImageResource(R.mipmap.btn_float_stop_disabled);
                    text_float_start.setText(R.string.record);
                }
                // After either result the panel collapses to the small window; with no listener
                // the click changes nothing.
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.createSmallWindow(context);
            }
        });
        layout_click_float_stoprecord = findViewById(R.id.layout_click_float_stoprecord);
        layout_click_float_stoprecord.setOnClickListener(v -> {
            // The event is logged even without a listener, but the stop call, icon reset and
            // collapse happen only when one is set.
            EventHelper.getInstance().onEvent("COMPLETED_F");
            if (floatListener != null) {
                floatListener.stop();
                img_float_stoprecord.setImageResource(R.mipmap.btn_float_stop_disabled);
                img_float_startrecord.setImageResource(R.mipmap.btn_float_recording);
                text_float_start.setText(R.string.record);
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.createSmallWindow(context);
            }
        });

        layout_click_float_screenshot = findViewById(R.id.layout_click_float_screenshot);
        layout_click_float_screenshot.setOnClickListener(v -> {
            EventHelper.getInstance().onEvent("SHOT");
            MyWindowManager.removeBigWindow(context);
            MyWindowManager.createSmallWindow(context);
            // The shot is requested 333 ms after the panel is swapped for the small window, and
            // the listener is read when the delayed task runs, so one cleared in between skips the
            // shot.
            MyApplication.postDelay(() -> {
                if (floatListener != null) {
                    floatListener.shot();
                }
            }, 333);
        });

        layout_click_float_home = findViewById(R.id.layout_click_float_home);
        layout_click_float_home.setOnClickListener(v -> {
            EventHelper.getInstance().onEvent("HOME_F");
            // Starting an Activity from a non-Activity context requires the new-task flag.
            getContext().startActivity(new Intent(getContext(),MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            MyWindowManager.removeBigWindow(context);
            MyWindowManager.createSmallWindow(context);
        });

        layout_click_float_voice = findViewById(R.id.layout_click_float_voice);
        layout_click_float_voice.setOnClickListener(v -> {
            EventHelper.getInstance().onEvent("VOICE_F");
            // Icon, saved preference and static flag change together so a later panel starts from
            // the same value; this button does not collapse the window.
            if (isRecordAudio) {
                img_float_voice.setImageResource(R.mipmap.btn);
                SharedPrefUtil.putBoolean("voice",false);
                isRecordAudio = false;
            } else {
                img_float_voice.setImageResource(R.mipmap.btn_inform_voice_open);
                SharedPrefUtil.putBoolean("voice",true);
                isRecordAudio = true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_OUTSIDE acts, collapsing to the small window; the platform delivers it only
        // to windows set to watch outside touches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                MyWindowManager.removeBigWindow(getContext());
                MyWindowManager.createSmallWindow(getContext());
                break;
        }
        // All actions, including the ones acted on, still go through the default LinearLayout
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Being static, one listener serves every panel instance, so it keeps working after the panel
     * is removed and rebuilt.
     */
    public static OnFloatListener floatListener;

    /**
     * record() returns whether recording is now running, which picks the icons; stop() and shot()
     * return nothing.
     */
    public interface OnFloatListener{
        boolean record();

        void stop();

        void shot();
    }
}
