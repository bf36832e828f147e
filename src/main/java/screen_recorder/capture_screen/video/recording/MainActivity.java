/*
 * Hosts the two main screens and drives the capture flow. The home tab swaps recordFragment into
 * main_layout and the other tab swaps videoFragment; both are created once in onCreate and reused
 * on every switch. A capture runs in a set order: the fragment asks for audio permission,
 * onRequestPermissionsResult then asks it to request a media projection, and onActivityResult
 * binds RecorderService. Once connected, the service builds the MediaProjection, which is handed
 * to recordFragment for a recording or a single screenshot. The field conn holds the current
 * binding and is shared by onActivityResult and onDestroy.
 */
package screen_recorder.capture_screen.video.recording;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import screen_recorder.capture_screen.video.recording.fragment.RecordFragment;
import screen_recorder.capture_screen.video.recording.fragment.VideoFragment;
import screen_recorder.capture_screen.video.recording.service.RecorderService;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.ToastUtil;

public class MainActivity extends AppCompatActivity {
    public RecordFragment recordFragment;
    private VideoFragment videoFragment;
    private final String TAG = MainActivity.class.getSimpleName();

    private ImageView img_scordhome, img_myvideo;
    private LinearLayout layout_click_scordhome, layout_click_myvideo;
    private ServiceConnection conn;
    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        recordFragment = new RecordFragment();
        // The record tab is shown first. commit is asynchronous, so the fragment is attached after
        // onCreate returns rather than at this line.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, recordFragment).commit();
        videoFragment = new VideoFragment();

        img_scordhome = findViewById(R.id.img_scordhome);
        img_myvideo = findViewById(R.id.img_myvideo);

        layout_click_scordhome = findViewById(R.id.layout_click_scordhome);
        layout_click_scordhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab click logs an analytics event, flips the two tab icons between pressed
                // and normal, and replaces the container's fragment even when that fragment is
                // already shown.
                EventHelper.getInstance().onEvent("RECORD");
                img_scordhome.setImageResource(R.mipmap.tab_btn_screen_recording_press);
                img_myvideo.setImageResource(R.mipmap.tab_btn_mine_nor);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, recordFragment).commit();

            }
        });
        layout_click_myvideo = findViewById(R.id.layout_click_myvideo);
        layout_click_myvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("MINE");
                img_scordhome.setImageResource(R.mipmap.tab_screen_recording_nor);
                img_myvideo.setImageResource(R.mipmap.icon_mine_pressed);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, videoFragment).commit();
            }
        });

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is released before the service binding is dropped below.
        if (recordFragment != null) {
            recordFragment.release();
        }
        // conn is assigned only in onActivityResult, so this unbinds only when a capture request
        // actually bound the service. Earlier connections were unbound when they were replaced.
        if(conn!=null){
            unbindService(conn);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The audio permission request comes before asking for a media projection.
        if (requestCode == RecordFragment.REQUEST_AUDIO) {
            // If request is cancelled, the result arrays are empty.
            int grantResult = 0;
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so any single denial makes the
            // OR non-zero. For example, {0, -1} gives -1. An empty array is a cancelled request.
            for (int result : grantResults) {
                grantResult = grantResult | result;
            }
            // Both checks are needed because the OR of an empty array is still 0. Only a
            // non-empty, all-granted result moves on to the projection request; anything else
            // shows the settings toast.
            if (grantResults.length > 0 && grantResult == 0) {
                recordFragment.requestMediaProjection();
            } else {
                ToastUtil.showLong(getText(R.string.go_setting_toast));
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without a result intent there is nothing to build a projection from, so nothing is bound
        // and conn is left unchanged.
        if (data == null) {
            return;
        }
        // previous keeps the old binding so it can be released after the new one exists. For any
        // request code other than REQUEST_RECORD or REQUEST_SHOT, conn is not replaced and
        // previous equals conn, so the check at the end unbinds nothing.
        final ServiceConnection previous = conn;
        if (requestCode == RecordFragment.REQUEST_RECORD) {
            conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("DemoLog", "ActivityA onServiceConnected");
                    RecorderService.MyBinder myBinder = (RecorderService.MyBinder) service;
                    RecorderService recorderService = myBinder.getService();

                    MediaProjection mediaProjection = recorderService.getMediaProjection(recordFragment.mMediaProjectionManager, resultCode, data);
                    // If the service returns no projection, the fragment is left untouched and
                    // nothing starts, but the binding stays in conn until it is replaced or the
                    // activity is destroyed.
                    if (mediaProjection == null) {
                        Log.e("@@", "media projection is null");
                        return;
                    }
                    recordFragment.mMediaProjection = mediaProjection;
                    // A Handler made with no arguments here uses the main looper, so the
                    // projection callbacks are delivered on the main thread.
                    recordFragment.mMediaProjection.registerCallback(recordFragment.mProjectionCallback, new Handler());
                    recordFragment.startCapturing(mediaProjection);


                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("DemoLog", "ActivityA onServiceDisconnected");
                }
            };
            // BIND_AUTO_CREATE starts RecorderService if it is not already running. Each request
            // replaces conn, and the one it replaces is unbound below.
            bindService(new Intent(MainActivity.this, RecorderService.class), conn, BIND_AUTO_CREATE);

        } else if (requestCode == RecordFragment.REQUEST_SHOT) {
            // A screenshot takes the same path as a recording but calls shot for a single image.
            conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("DemoLog", "ActivityA onServiceConnected");
                    RecorderService.MyBinder myBinder = (RecorderService.MyBinder) service;
                    RecorderService recorderService = myBinder.getService();
                    MediaProjection mediaProjection = recorderService.getMediaProjection(recordFragment.mMediaProjectionManager, resultCode, data);
                    if (mediaProjection == null) {
                        Log.e("@@", "media projection is null");
                        return;
                    }
                    recordFragment.mMediaProjection = mediaProjection;
                    recordFragment.mMediaProjection.registerCallback(recordFragment.mProjectionCallback, new Handler());
                    // Everything before this call matches the recording branch, so a change to how
                    // the projection is obtained or registered has to be made in both.
                    recordFragment.shot(mediaProjection);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("DemoLog", "ActivityA onServiceDisconnected");
                }
            };
            bindService(new Intent(MainActivity.this, RecorderService.class), conn, BIND_AUTO_CREATE);
        }
        // The new binding is made first, so the service keeps running.
        if (previous != null && previous != conn) {
            unbindService(previous);
        }
    }
}
