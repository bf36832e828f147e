/*
 * Drives screen recording and screenshots from the tab's buttons and from the floating panel,
 * which reaches the same methods through mFloatListener. To start, record() checks the
 * RECORD_AUDIO grant, then asks for screen capture on the hosting activity. That activity passes
 * the projection back into startCapturing, which builds the encoder configs from stored settings
 * and starts a ScreenRecorder. A screenshot takes the same capture request under its own code and
 * ends in shot(). The static running and pauseState flags hold the recording state that
 * updateButtons shows, and stopProjection is the one place projections are stopped.
 */
package screen_recorder.capture_screen.video.recording.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import screen_recorder.capture_screen.video.recording.MyApplication;
import screen_recorder.capture_screen.video.recording.R;
import screen_recorder.capture_screen.video.recording.SettingActivity;
import screen_recorder.capture_screen.video.recording.manager.MyWindowManager;
import screen_recorder.capture_screen.video.recording.record.AudioEncodeConfig;
import screen_recorder.capture_screen.video.recording.record.ScreenRecorder;
import screen_recorder.capture_screen.video.recording.record.VideoEncodeConfig;
import screen_recorder.capture_screen.video.recording.util.EventHelper;
import screen_recorder.capture_screen.video.recording.util.SharedPrefUtil;
import screen_recorder.capture_screen.video.recording.util.ToastUtil;
import screen_recorder.capture_screen.video.recording.view.FloatWindowBigView;

/**
 * The Record tab: record (start, pause, resume), stop, screenshot and settings. MainActivity
 * takes the permission and screen-capture results for it and hands back the projection.
 */
public class RecordFragment extends Fragment {
    /**
     * Also names the screenshot's virtual display.
     */
    private static final String TAG = "RecordFragment";
    /**
     * REQUEST_AUDIO goes with the microphone permission request. REQUEST_RECORD and REQUEST_SHOT
     * go with the same capture intent, so the result tells a recording from a screenshot.
     */
    public static final int REQUEST_AUDIO = 2;
    public static final int REQUEST_RECORD = 1;
    public static final int REQUEST_SHOT = 3;

    /** Recording and not paused. */
    public static boolean running;
    /** Paused: a recording is open but takes no frames. */
    public static boolean pauseState;

    /**
     * Set in onAttach; it builds every screen-capture intent this class sends.
     */
    public MediaProjectionManager mMediaProjectionManager;
    /**
     * stopProjection clears it when it is the projection being stopped, and release stops whatever
     * is still held here.
     */
    public MediaProjection mMediaProjection;
    /**
     * Ends the recording when a projection it is registered on stops. stopProjection unregisters
     * it before calling stop, so stopping a projection here does not re-enter stopRecording.
     */
    public MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            stopRecording();
        }
    };

    /**
     * Requests and permission prompts go through this activity, so their results arrive at the
     * activity, not at the fragment.
     */
    private Activity mActivity;
    /**
     * Non-null from startCapturing until stopRecording, including while paused.
     */
    private ScreenRecorder mRecorder;
    /**
     * The projection the recorder draws from, kept apart from mMediaProjection so stopRecording
     * stops exactly this one.
     */
    private MediaProjection mRecordingProjection;
    private Button btn_record;
    private Button btn_stop;

    /**
     * The panel's buttons take the same paths as the tab's buttons; record() returns whether
     * frames are being taken after the tap.
     */
    private final FloatWindowBigView.OnFloatListener mFloatListener = new FloatWindowBigView.OnFloatListener() {
        @Override
        public boolean record() {
            return RecordFragment.this.record();
        }

        @Override
        public void stop() {
            stopRecording();
        }

        @Override
        public void shot() {
            requestScreenShot();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        btn_record = view.findViewById(R.id.btn_record);
        btn_stop = view.findViewById(R.id.btn_stop);
        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("START");
                record();
            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("COMPLETED");
                stopRecording();
            }
        });
        view.findViewById(R.id.btn_screenshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("SHOT");
                requestScreenShot();
            }
        });
        view.findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.getInstance().onEvent("SETTING");
                startActivity(new Intent(mActivity, SettingActivity.class));
            }
        });
        // The labels come from the static flags, so a recreated view shows the recording state
        // that outlived the old one.
        updateButtons();

        // Static, so the latest created view wins; release clears it only while it is still this
        // fragment's listener.
        FloatWindowBigView.floatListener = mFloatListener;
        Context appContext = mActivity.getApplicationContext();
        // Below Android M overlays need no runtime grant; from M the small window is created only
        // once drawing over other apps has been allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(appContext)) {
            // createSmallWindow returns early when its button is already shown, so recreating the
            // view adds no second button.
            MyWindowManager.createSmallWindow(appContext);
        }
        return view;
    }

    /**
     * Starts when idle (through the permission and screen-capture requests), pauses when running,
     * resumes when paused; returns whether recording is running now.
     */
    private boolean record() {
        // From idle a call only starts the permission or capture request and returns false;
        // recording begins later in startCapturing, which updates the buttons again.
        if (running) {
            mRecorder.pause();
            running = false;
            pauseState = true;
        } else if (pauseState) {
            mRecorder.resume();
            running = true;
            pauseState = false;
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            requestMediaProjection();
        } else {
            // The activity receives the REQUEST_AUDIO result; nothing here retries the capture
            // request.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
        }
        updateButtons();
        return running;
    }

    public void requestMediaProjection() {
        // Started on the activity, so onActivityResult runs there with REQUEST_RECORD.
        mActivity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_RECORD);
    }

    private void requestScreenShot() {
        mActivity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_SHOT);
    }

    public void startCapturing(MediaProjection projection) {
        // The screen's current width and height decide whether the video config is portrait or
        // landscape.
        DisplayMetrics metrics = MyApplication.getContext().getResources().getDisplayMetrics();
        // With nothing stored, "HD" and "8Mbps" apply: 720 * 16 / 9 = 1280, so a landscape screen
        // gives 1280x720, and a portrait one 720x1280, at 8,000,000 bit/s.
        VideoEncodeConfig video = VideoEncodeConfig.fromSettings(SharedPrefUtil.getString("quality", "HD"),
                SharedPrefUtil.getString("rate", "8Mbps"), metrics.widthPixels, metrics.heightPixels);
        // Sound is on unless "voice" is false: mono AAC at 44,100 Hz and 128 kbit/s, with a null
        // codec name so the encoder is chosen by MIME type. A null config records no sound.
        AudioEncodeConfig audio = SharedPrefUtil.getBoolean("voice", true)
                ? new AudioEncodeConfig(null, MediaFormat.MIMETYPE_AUDIO_AAC, 128000, 44100, 1) : null;
        // Named by the current time in yyyyMMdd_HHmmss form, so the name changes each second.
        File file = new File(MyApplication.mStorageDir, fileName() + ".mp4");
        // Kept so stopRecording stops the projection this recording uses, whatever
        // mMediaProjection holds.
        mRecordingProjection = projection;
        mRecorder = new ScreenRecorder(video, audio, metrics.densityDpi, projection, file.getAbsolutePath());
        // ScreenRecorder.start sets up the muxer, encoders and virtual display on this thread
        // before returning.
        mRecorder.start();
        running = true;
        pauseState = false;
        updateButtons();
    }

    private void stopRecording() {
        // With no recording open, only the flags and buttons are reset, so the stop button, the
        // panel and the projection callback can all call this.
        if (mRecorder != null) {
            // quit blocks until the recorder thread has finished the file.
            mRecorder.quit();
            mRecorder = null;
            // Unregisters the callback before stopping the projection, so its onStop does not call
            // back into this method.
            stopProjection(mRecordingProjection);
            mRecordingProjection = null;
        }
        running = false;
        pauseState = false;
        updateButtons();
    }

    /**
     * Takes one frame of the projection into an ImageReader and saves it as a .png.
     */
    public void shot(final MediaProjection projection) {
        // Screenshots use the full screen size, not the recording config's size.
        DisplayMetrics metrics = MyApplication.getContext().getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Holds at most one image, which is all a single screenshot needs.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // A one-element array lets the listener release the display that is created only after the
        // listener is set.
        final VirtualDisplay[] display = new VirtualDisplay[1];
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireNextImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                // Rows may be padded past the screen width. With a 4352-byte row stride and 4
                // bytes per pixel, the bitmap is 1088 pixels wide for a 1080-pixel screen. The
                // line below crops it back.
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // The listener is removed before the reader closes, so only the first frame is
                // saved.
                imageReader.setOnImageAvailableListener(null, null);
                display[0].release();
                imageReader.close();
                // Stops only this screenshot's projection; a recording on its own projection goes
                // on.
                stopProjection(projection);
                // Crops the padded bitmap to the screen's width and height.
                savePng(Bitmap.createBitmap(bitmap, 0, 0, width, height));
            }
        }, new Handler(Looper.getMainLooper()));
        // Creating the display starts frames flowing into the reader's surface.
        display[0] = projection.createVirtualDisplay(TAG + "-shot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, reader.getSurface(), null, null);
    }

    private void savePng(Bitmap bitmap) {
        File file = new File(MyApplication.mStorageDir, fileName() + ".png");
        // The stream closes either way; on IOException the error is logged and no toast is shown.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtil.showShort(file.getName());
        } catch (IOException e) {
            Log.e(TAG, "savePng: " + file, e);
        }
    }

    /**
     * Stops a projection without its onStop stopping the recording: a screenshot's projection
     * ends while a recording may go on.
     */
    private void stopProjection(MediaProjection projection) {
        // The callback is unregistered first, so stop() does not trigger stopRecording through
        // onStop.
        projection.unregisterCallback(mProjectionCallback);
        projection.stop();
        // Cleared only when it is this same object, so a projection held there by other code
        // stays.
        if (mMediaProjection == projection) {
            mMediaProjection = null;
        }
    }

    private static String fileName() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private void updateButtons() {
        // Before onCreateView, and the floating panel can still change the flags then.
        if (btn_record == null) {
            return;
        }
        // Running shows the pause label, paused shows resume, and idle shows record.
        btn_record.setText(running ? R.string.pausing : pauseState ? R.string.resume_reocrding : R.string.record);
        // Stop is usable whenever a recording is open, whether running or paused.
        btn_stop.setEnabled(running || pauseState);
    }

    /**
     * Called when MainActivity is destroyed: ends any recording and removes the floating windows.
     */
    public void release() {
        // Finishes any open recording before the remaining projection is stopped.
        stopRecording();
        if (mMediaProjection != null) {
            stopProjection(mMediaProjection);
        }
        // A newer fragment's listener stays in place.
        if (FloatWindowBigView.floatListener == mFloatListener) {
            FloatWindowBigView.floatListener = null;
        }
        // mActivity is null if the fragment was never attached.
        if (mActivity != null) {
            MyWindowManager.removeBigWindow(mActivity.getApplicationContext());
            MyWindowManager.removeSmallWindow(mActivity.getApplicationContext());
        }
    }
}
