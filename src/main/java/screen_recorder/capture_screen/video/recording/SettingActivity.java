/*
 * Shows the recorder's settings screen, reading and writing the keys "quality", "rate" and "voice"
 * through SharedPrefUtil and reporting taps through EventHelper. onCreate binds the main views and
 * fills them: the saved quality label, the rate, a free-space and remaining-recording-time
 * estimate, and the storage directory. It then wires the buttons. The quality and rate buttons
 * each build a popup along the bottom edge; every option tap highlights itself, hides the other
 * check marks, saves its value at once and refreshes the label on the main screen. Quality options
 * and both close icons share the activity's onClick, rate options have their own listeners, and
 * mPopWindow holds whichever popup was opened last.
 */
package screen_recorder.capture_screen.video.recording;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import screen_recorder.capture_screen.video.recording.record.VideoEncodeConfig;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.SharedPrefUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Switch switch_setting_voice;
    private ImageView img_click_setting_back;
    private ImageView img_click_setting_quality;
    private ImageView img_click_setting_coderate;
    /**
     * Holds the popup opened most recently; each show method replaces it, so the shared close case
     * in onClick dismisses whichever popup is current.
     */
    private PopupWindow mPopWindow;
    /**
     * These quality popup views are null until showQualityPopupWindow first runs and are rebound
     * to fresh views each time it opens; onClick reads them only after a tap on one of them, which
     * cannot come earlier.
     */
    private TextView text_click_360P;
    private TextView text_click_480P;
    private TextView text_click_720P;
    private TextView text_click_1080P;
    /**
     * Main-screen labels that each popup tap updates right after saving, so the screen shows the
     * stored value without being reopened.
     */
    private TextView text_setting_quality;
    private TextView text_setting_rate;
    private ImageView img_click_close_quality;
    private ImageView img_360P;
    private ImageView img_480P;
    private ImageView img_720P;
    private ImageView img_1080P;
    /**
     * Filled only in onCreate, so its estimate keeps the rate read at that moment even after
     * another rate is picked in the popup.
     */
    private TextView text_storage;
    /**
     * Rate popup views, assigned on each call to showRatePopupWindow; the option listeners read
     * these fields through the activity at click time, so all eight labels and eight check marks
     * must be bound before any listener runs.
     */
    private TextView text_click_12Mbps;
    private TextView text_click_8Mbps;
    private TextView text_click_6Mbps;
    private TextView text_click_5Mbps;
    private TextView text_click_4Mbps;
    private TextView text_click_3Mbps;
    private TextView text_click_2Mbps;
    private TextView text_click_1Mbps;
    private ImageView img_12Mbps;
    private ImageView img_8Mbps;
    private ImageView img_6Mbps;
    private ImageView img_4Mbps;
    private ImageView img_3Mbps;
    private ImageView img_5Mbps;
    private ImageView img_2Mbps;
    private ImageView img_1Mbps;
    private ImageView img_click_close_rate;
    /**
     * Shows MyApplication.mStorageDir, set once in onCreate.
     */
    private TextView path;

    /**
     * Binds views, fills the labels from saved preferences, and attaches every listener; the four
     * rows declared as locals are needed only here, to attach their listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_setting);
        RelativeLayout layout_click_setting_question;
        RelativeLayout layout_click_setting_invite;
        RelativeLayout layout_click_setting_praise;
        RelativeLayout layout_click_setting_about;

        switch_setting_voice = findViewById(R.id.switch_setting_voice);
        img_click_setting_back = findViewById(R.id.img_click_setting_back);
        img_click_setting_quality = findViewById(R.id.img_click_setting_quality);
        img_click_setting_coderate = findViewById(R.id.img_click_setting_coderate);
        layout_click_setting_question = findViewById(R.id.layout_click_setting_question);
        layout_click_setting_invite = findViewById(R.id.layout_click_setting_invite);
        layout_click_setting_praise = findViewById(R.id.layout_click_setting_praise);
        layout_click_setting_about = findViewById(R.id.layout_click_setting_about);
        text_setting_quality = findViewById(R.id.text_setting_quality);
        // A missing stored value falls back to the HD label, through both the "HD" default here
        // and the default branch of getShowQuaText.
        text_setting_quality.setText(getShowQuaText(SharedPrefUtil.getString("quality", "HD")));
        text_setting_rate = findViewById(R.id.text_setting_rate);
        // The rate is shown as its stored key itself, for example "12Mbps", or "8Mbps" when
        // nothing is saved.
        text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
        text_storage = findViewById(R.id.text_storage);
        // Free bytes on primary external storage, measured once each time the screen is created.
        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        // Formatter.formatFileSize turns a byte count into readable units; for example,
        // 1,500,000,000 bytes shows as about "1.5 GB". The recording time is the free bits over
        // the stored bit rate. The literal "，" between the two parts is a full-width comma.
        long recordSeconds = freeSpace * 8 / VideoEncodeConfig.bitRateOf(SharedPrefUtil.getString("rate", "8Mbps"));
        // Example: with 1,000,000,000 free bytes and a bitRateOf result of 8,000,000, the long
        // division gives 8,000,000,000 / 8,000,000 = 1000 seconds, which
        // DateUtils.formatElapsedTime renders as "16:40"; any fractional second is truncated.
        text_storage.setText(getString(R.string.memory_remaining) + Formatter.formatFileSize(this, freeSpace)
                + "，" + getString(R.string.can_also_record) + DateUtils.formatElapsedTime(recordSeconds));

        // Back only finishes the activity; every choice is saved when tapped, so there is nothing
        // to commit on exit.
        img_click_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // QU_SEL is logged on every opening, whether or not a quality is then chosen.
        img_click_setting_quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("QU_SEL");
                showQualityPopupWindow();
            }
        });

        img_click_setting_coderate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePopupWindow();
            }
        });

        layout_click_setting_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_click_setting_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_click_setting_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_click_setting_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs ABOUT and then starts AboutActivity on top of this screen.
                EventHelper.getInstance().onEvent("ABOUT");
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        // The saved state, on by default, is applied before the listener is attached, so this
        // initial setChecked neither logs an event nor writes the preference again.
        switch_setting_voice.setChecked(SharedPrefUtil.getBoolean("voice", true));
        switch_setting_voice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Each toggle logs one of two events and writes the new state at once.
                if(checked) {
                    EventHelper.getInstance().onEvent("OPEN_VOICE");
                    SharedPrefUtil.putBoolean("voice", true);
                }else {
                    EventHelper.getInstance().onEvent("CLOSE VOICE");
                    SharedPrefUtil.putBoolean("voice", false);
                }
            }
        });

        path = findViewById(R.id.path);
        path.setText(MyApplication.mStorageDir);
    }

    /**
     * Builds a new quality popup on each call, binds its option and close views into the fields,
     * routes their clicks to onClick, and shows it along the bottom edge.
     */
    private void showQualityPopupWindow() {
        //PopupWindow浮动下拉框布局
        View popupview = LayoutInflater.from(this).inflate(R.layout.popview_quality, null);
        // Full width, content height, and focusable (the last argument is true), so the popup
        // takes input focus while it is open.
        mPopWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopWindow.setContentView(popupview);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, which then runs the dismiss listener.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        // A separately inflated copy of the screen layout is the parent view passed to
        // showAtLocation, which places the popup at the bottom with zero offsets.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);

        // The fields are bound before the listeners are set, because onClick reads them on the
        // first tap.
        text_click_360P = popupview.findViewById(R.id.text_click_360P);
        text_click_480P = popupview.findViewById(R.id.text_click_480P);
        text_click_720P = popupview.findViewById(R.id.text_click_720P);
        text_click_1080P = popupview.findViewById(R.id.text_click_1080P);
        img_click_close_quality = popupview.findViewById(R.id.img_click_close_quality);
        img_360P = popupview.findViewById(R.id.img_360P);
        img_480P = popupview.findViewById(R.id.img_480P);
        img_720P = popupview.findViewById(R.id.img_720P);
        img_1080P = popupview.findViewById(R.id.img_1080P);

        // All four options and the close icon share this activity's onClick, which tells them
        // apart by view id.
        text_click_360P.setOnClickListener(this);
        text_click_480P.setOnClickListener(this);
        text_click_720P.setOnClickListener(this);
        text_click_1080P.setOnClickListener(this);
        img_click_close_quality.setOnClickListener(this);

        // The dismiss listener only logs "SELECT CLOSE". Closing the popup does not undo a choice,
        // because every choice is saved at the moment it is tapped.
        mPopWindow.setOnDismissListener(PopupDismissLogger.INSTANCE);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM,0,0);
    }

    /**
     * Built the same way as the quality popup, but each of the eight rate options gets its own
     * listener and only the close icon is routed to onClick.
     */
    private void showRatePopupWindow() {
        //PopupWindow浮动下拉框布局
        View popupview = LayoutInflater.from(this).inflate(R.layout.popview_rate, null);
        mPopWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopWindow.setContentView(popupview);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);

        // Fields are rebound to this popup's views before the listeners below are created.
        text_click_12Mbps = popupview.findViewById(R.id.text_click_12Mbps);
        text_click_8Mbps = popupview.findViewById(R.id.text_click_8Mbps);
        text_click_6Mbps = popupview.findViewById(R.id.text_click_6Mbps);
        text_click_5Mbps = popupview.findViewById(R.id.text_click_5Mbps);
        text_click_4Mbps = popupview.findViewById(R.id.text_click_4Mbps);
        text_click_3Mbps = popupview.findViewById(R.id.text_click_3Mbps);
        text_click_2Mbps = popupview.findViewById(R.id.text_click_2Mbps);
        text_click_1Mbps = popupview.findViewById(R.id.text_click_1Mbps);
        img_click_close_rate = popupview.findViewById(R.id.img_click_close_rate);
        img_12Mbps = popupview.findViewById(R.id.img_12Mbps);
        img_8Mbps = popupview.findViewById(R.id.img_8Mbps);
        img_6Mbps = popupview.findViewById(R.id.img_6Mbps);
        img_5Mbps = popupview.findViewById(R.id.img_5Mbps);
        img_4Mbps = popupview.findViewById(R.id.img_4Mbps);
        img_3Mbps = popupview.findViewById(R.id.img_3Mbps);
        img_2Mbps = popupview.findViewById(R.id.img_2Mbps);
        img_1Mbps = popupview.findViewById(R.id.img_1Mbps);

        // Each rate listener follows one pattern: log BIT<n>, highlight the tapped label and reset
        // the other seven, show only its own check mark, save the rate key, and copy the saved
        // value into text_setting_rate. Adding a rate means editing every listener, since each
        // lists all eight views.
        text_click_12Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT12");
                // #ff00d464 marks the chosen option and #ffe8e8e8 the rest; the same two values
                // appear in every option handler here and in onClick, so changing the highlight
                // means editing all of them.
                text_click_12Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                // Check marks use INVISIBLE rather than GONE, so hidden ones still take their
                // space and the rows keep their layout.
                img_12Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                // The key saved here, such as "12Mbps", is what onCreate later passes to
                // VideoEncodeConfig.bitRateOf for the storage estimate.
                SharedPrefUtil.putString("rate", "12Mbps");
                // Reading back the stored value keeps the label equal to what was saved rather
                // than to the tapped text.
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        // Same pattern as the 12Mbps listener with 8Mbps highlighted; 8Mbps is also the value
        // shown and used when no rate is saved.
        text_click_8Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT8");
                text_click_8Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_8Mbps.setVisibility(View.VISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "8Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_6Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT6");
                text_click_6Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_6Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "6Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_5Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT5");
                text_click_5Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_5Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "5Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_4Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT4");
                text_click_4Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_4Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "4Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_3Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT3");
                text_click_3Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_3Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "3Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_2Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT2");
                text_click_2Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_2Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                img_1Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "2Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        text_click_1Mbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("BIT1");
                text_click_1Mbps.setTextColor(Color.parseColor("#ff00d464"));
                text_click_8Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_6Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_5Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_4Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_3Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_2Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_12Mbps.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_1Mbps.setVisibility(View.VISIBLE);
                img_8Mbps.setVisibility(View.INVISIBLE);
                img_6Mbps.setVisibility(View.INVISIBLE);
                img_5Mbps.setVisibility(View.INVISIBLE);
                img_4Mbps.setVisibility(View.INVISIBLE);
                img_3Mbps.setVisibility(View.INVISIBLE);
                img_2Mbps.setVisibility(View.INVISIBLE);
                img_12Mbps.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("rate", "1Mbps");
                text_setting_rate.setText(SharedPrefUtil.getString("rate", "8Mbps"));
            }
        });

        // No dismiss listener is attached to this popup, so closing it, by icon or by an outside
        // tap, sends no "SELECT CLOSE" event.
        img_click_close_rate.setOnClickListener(this);

        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM,0,0);
    }

    /**
     * Handles the four quality options and both close icons by view id; any other id matches no
     * case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 360P saves the key "Smooth" and, unlike the other three options, sends no analytics
            // event.
            case R.id.text_click_360P:
                text_click_360P.setTextColor(Color.parseColor("#ff00d464"));
                text_click_480P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_720P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1080P.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_360P.setVisibility(View.VISIBLE);
                img_480P.setVisibility(View.INVISIBLE);
                img_720P.setVisibility(View.INVISIBLE);
                img_1080P.setVisibility(View.INVISIBLE);
                // Stored keys differ from the on-screen labels: 360P maps to Smooth, 480P to SD,
                // 720P to HD and 1080P to BLU; getShowQuaText turns the key back into a label.
                SharedPrefUtil.putString("quality", "Smooth");
                text_setting_quality.setText(getShowQuaText(SharedPrefUtil.getString("quality", "HD")));
                break;
            case R.id.text_click_480P:
                EventHelper.getInstance().onEvent("SD");
                text_click_480P.setTextColor(Color.parseColor("#ff00d464"));
                text_click_360P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_720P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1080P.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_480P.setVisibility(View.VISIBLE);
                img_360P.setVisibility(View.INVISIBLE);
                img_720P.setVisibility(View.INVISIBLE);
                img_1080P.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("quality", "SD");
                text_setting_quality.setText(getShowQuaText(SharedPrefUtil.getString("quality", "HD")));
                break;
            case R.id.text_click_720P:
                EventHelper.getInstance().onEvent("HD");
                text_click_720P.setTextColor(Color.parseColor("#ff00d464"));
                text_click_480P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_360P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_1080P.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_720P.setVisibility(View.VISIBLE);
                img_480P.setVisibility(View.INVISIBLE);
                img_360P.setVisibility(View.INVISIBLE);
                img_1080P.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("quality", "HD");
                text_setting_quality.setText(getShowQuaText(SharedPrefUtil.getString("quality", "HD")));
                break;
            case R.id.text_click_1080P:
                EventHelper.getInstance().onEvent("BLU");
                text_click_1080P.setTextColor(Color.parseColor("#ff00d464"));
                text_click_480P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_720P.setTextColor(Color.parseColor("#ffe8e8e8"));
                text_click_360P.setTextColor(Color.parseColor("#ffe8e8e8"));
                img_1080P.setVisibility(View.VISIBLE);
                img_480P.setVisibility(View.INVISIBLE);
                img_720P.setVisibility(View.INVISIBLE);
                img_360P.setVisibility(View.INVISIBLE);
                SharedPrefUtil.putString("quality", "BLU");
                text_setting_quality.setText(getShowQuaText(SharedPrefUtil.getString("quality", "HD")));
                break;
            // Both close icons dismiss mPopWindow, the popup opened last; dismissing the quality
            // popup also runs PopupDismissLogger.
            case R.id.img_click_close_quality:
            case R.id.img_click_close_rate:
                mPopWindow.dismiss();
                break;

        }
    }

    /**
     * Maps a stored quality key to its localized label. Matching is exact and case-sensitive, so
     * any other value, such as "hd", shows the HD label, and a null argument would throw
     * NullPointerException from the String switch.
     */
    private String getShowQuaText(String quality){
        switch (quality){
            case "BLU":
                return getString(R.string.blu_ray);
            case "HD":
                return getString(R.string.hd);
            case "SD":
                return getString(R.string.sd);
            case "Smooth":
                return getString(R.string.smooth);
            default:
                return getString(R.string.hd);
        }

    }

    /**
     * Holds no state, so one shared INSTANCE serves every quality popup; the private constructor
     * keeps it the only instance.
     */
    private static final class PopupDismissLogger implements PopupWindow.OnDismissListener {
        static final PopupDismissLogger INSTANCE = new PopupDismissLogger();

        private PopupDismissLogger() {
        }

        @Override
        public final void onDismiss() {
            EventHelper.getInstance().onEvent("SELECT CLOSE");
        }
    }
}
