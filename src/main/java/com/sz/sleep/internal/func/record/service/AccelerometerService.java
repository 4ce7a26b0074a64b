/*
 * Runs as a bound Android service that reads the accelerometer at most once per second. For each
 * accepted reading it counts readings in a small x/y band and posts a movement magnitude on the
 * CONST_SLEEP_DELTA event-bus channel, while showing a foreground notification. Clients get an
 * AccelerometerBinder from onBind. startListening registers the sensor, showForegroundNotification
 * enters the foreground state, and stopListening unregisters the sensor and cancels the
 * notification. The previous reading, sample time and shake count live in fields that persist
 * between sensor events.
 */
package com.sz.sleep.internal.func.record.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.permissions.XXPermissions;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sz.sleep.R;

import service.AccelerometerBinder;

/**
 * 加速度传感器服务
 */
public class AccelerometerService extends Service implements SensorEventListener {
    public SensorManager sensorManager;
    public final String description;
    public final String contentInfo;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;

    /**
     * Both text fields are fixed here and never reassigned.
     */
    public AccelerometerService() {
        description = "";
        contentInfo = "";
    }
    @Override
    public final IBinder onBind(Intent intent) {
        return new AccelerometerBinder(this);
    }

    public float[] lastValues = new float[3];
    /**
     * Only lastZ starts at 9.81; lastX and lastY start at 0. The first force is therefore measured
     * against a device lying flat, with gravity on z.
     */
    public float lastX, lastY, lastZ = 9.81F;
    public int shakeCount;
    public long lastSampleTimeMillis;

    /**
     * A non-null sensorManager marks listening as active, so repeated calls register only once.
     * stopListening resets it to null, which allows a later restart.
     */
    public final void startListening() {
        if (sensorManager != null) {
            return;
        }

        sensorManager = (SensorManager) Utils.getApp().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public final void showForegroundNotification() {
        String channelId = "sleep_record";
        String channelName = "睡眠记录服务";

        // 创建通知渠道
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on, so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW // 设置优先级
            );
            channel.setDescription(description);
            channel.setSound(null, null); // 禁用声音
            notificationManager.createNotificationChannel(channel);
        }

        // 构建通知
        notificationBuilder = new NotificationCompat.Builder(Utils.getApp(), channelId)
                .setSmallIcon(R.mipmap.icon)
                .setTicker(channelName)
                .setContentText(description)
                .setContentInfo(contentInfo)
                .setWhen(System.currentTimeMillis())
            ;

        Intent intent = new Intent(this, AccelerometerService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification sends an intent back to this same service, not to an activity.
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        // Replaces the content text set above with the app name followed by a fixed sentence.
        String contentText = AppUtils.getAppName() + "正在记录您的睡眠";
        notificationBuilder.setContentText(contentText);
        Notification notification = notificationBuilder.build();

        // Before Android R, startForeground takes no service type. From R on, the microphone type
        // is declared only when RECORD_AUDIO is granted, otherwise media playback. Every branch
        // uses notification id 18, the same id stopListening cancels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            startForeground(18, notification);
        } else {
            if (XXPermissions.isGranted(Utils.getApp(), Manifest.permission.RECORD_AUDIO)) {
                startForeground(18, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(18, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }
        }

        // 更新通知
        NotificationManager updatedNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Stored so that stopListening can cancel id 18. notify then reposts the same notification
        // already shown by startForeground.
        this.notificationManager = updatedNotificationManager;
        if (updatedNotificationManager != null) {
            updatedNotificationManager.notify(18, notification);
        }
    }

    public final void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        sensorManager = null;

        // Stays null if showForegroundNotification was never called, in which case nothing is
        // cancelled.
        if (notificationManager != null) {
            notificationManager.cancel(18);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        long now = System.currentTimeMillis();
        long diffTime = now - lastSampleTimeMillis;
        // Drops events that arrive within 1000 ms of the last accepted sample. The sample time is
        // updated only after an event passes this check.
        if (diffTime < 1000) { // 每秒采样一次
            return;
        }
        lastValues = event.values;

        // Counts a shake when |x| or |y| is above 1 and |x| or |y| is below 3. For example x=2,
        // y=0.5 counts; x=4, y=4 fails the second test; x=0.5, y=0.5 fails the first.
        if ((Math.abs(lastValues[0]) > 1 || Math.abs(lastValues[1]) > 1) &&
                (Math.abs(lastValues[0]) < 3 || Math.abs(lastValues[1]) < 3)) {
            shakeCount++;
        }
        lastSampleTimeMillis = now;

        float x = lastValues[0];
        float y = lastValues[1];
        float z = lastValues[2];
        // x,y,z分别存储坐标轴x,y,z上的加速度
        double force = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ))
                / diffTime * 10000;
        // Posts one Double per accepted sample to the CONST_SLEEP_DELTA channel.
        LiveEventBus.get("CONST_SLEEP_DELTA").post(force);

        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }
}
