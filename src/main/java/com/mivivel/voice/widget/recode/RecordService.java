/*
 * Foreground service that records audio with an AudioRecorder, driven by a "command" extra on
 * start intents. Each onStartCommand first posts the foreground notification. A "start" command
 * with a fileName then creates a fresh recorder writing to the AudioFileManager path, and "stop"
 * stops and releases it. Destroying the service also stops recording. onBind returns null, so the
 * service cannot be bound.
 */
package com.mivivel.voice.widget.recode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;

import androidx.core.app.NotificationCompat;



public class RecordService extends Service {
    public AudioRecorder recorder;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("RecordService", "onDestroy: ");
        stopRecording();
        super.onDestroy();
    }

    public final String createForegroundChannel(String channelId, String channelName) {
        // IMPORTANCE_NONE keeps the channel silent; the id is returned so the builder uses the
        // same channel.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 26 no channel exists, so the empty id is passed to the builder.
        String CHANNEL_ID = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CHANNEL_ID = createForegroundChannel("kim.hsl", "ForegroundService");
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(-2)
                .setCategory("service")
                .setContentTitle("running")
                .build();
        // The microphone foreground type is passed on API 29 and up. Below that, startForeground
        // is called without a type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The id 1 is reused on every call, so repeated start commands update one notification
            // instead of adding more.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }
        // The intent can be null when the system restarts the service after killing it, so that
        // case runs no command.
        String command = intent != null ? intent.getStringExtra("command") : null;
        if (command != null) {
            if (command.equals("start")) {
                String fileName = intent.getStringExtra("fileName");
                // A start without fileName only keeps the service in the foreground.
                if (fileName != null) {
                    startRecording(fileName);
                }
            } else if (command.equals("stop")) {
                stopRecording();
            }
        }
        // Service's default return value asks the system to restart the service if it is killed.
        return super.onStartCommand(intent, flags, startId);
    }


    public void prepareRecorder(String fileName) {
        // A recorder left from an earlier start is released before being replaced.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new AudioRecorder();
        recorder.setOutputFile(AudioFileManager.getRecodeFilePath(fileName));
    }

    public void startRecording(String fileName) {
        prepareRecorder(fileName);
        Log.e("RecordService", "startRecord: " + fileName);
        recorder.start();
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            Log.e("RecordService", "stop");
            recorder.release();
        }
    }
}
