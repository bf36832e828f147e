/*
 * Bound service that puts itself in the foreground with a notification and then asks the
 * MediaProjectionManager for a projection. A client binds, reaches the instance through
 * MyBinder.getService, and calls getMediaProjection with the result code and data from the user's
 * capture consent. Those values come from the consent, so the call can only follow it. On Android
 * O and later a low-importance notification channel is created first. On Q and later the
 * foreground type is declared as media projection.
 */
package screen_recorder.capture_screen.video.recording.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import screen_recorder.capture_screen.video.recording.R;

/**
 * Bound by MainActivity once the user has agreed to the screen capture. Android 10 and later hand
 * out a media projection only to a foreground service of type mediaProjection.
 */
public class RecorderService extends Service {
    /**
     * Both the channel and the notification use these fixed values. The channel id ties the
     * builder to the channel created in getMediaProjection.
     */
    private static final String CHANNEL_ID = "recorder";
    private static final int NOTIFICATION_ID = 1;
    private final MyBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * startForeground runs before manager.getMediaProjection, so the service is already in the
     * foreground when the projection is requested. resultCode and data go to the manager
     * unchanged.
     */
    public MediaProjection getMediaProjection(MediaProjectionManager manager, int resultCode, Intent data) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.recording_notice))
                .setSmallIcon(R.mipmap.btn_float_recording)
                .build();
        // The startForeground overload that takes a service type exists only from Q. That is why
        // the call is split by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        return manager.getMediaProjection(resultCode, data);
    }
}
