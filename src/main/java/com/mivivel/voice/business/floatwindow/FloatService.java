/*
 * Runs a floating overlay that records the user's voice, applies a voice effect, and plays the
 * result or a stored voice, optionally after a countdown. show() attaches a draggable button to
 * the WindowManager and builds the audio player, handlers, toast view and operation panel;
 * dismiss() and close() undo this. Panel events arrive through setupOperationListener and flow
 * into playRecord, processEffect or recognizeEffect, and then playAudio; stored voices go through
 * loadAndPlayVoice instead. Playback either starts at once (preview mode) or after
 * countdownRunnable or playbackRunnable count down on the shared handler. Timing and playback
 * state live in public fields on the single shared instance from getInstance.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.floatwindow.RealTimeFloat.RealTimeFloatView;
import com.mivivel.voice.business.mine.MineFragment;
import com.mivivel.voice.business.mine.MineListItem;
import com.mivivel.voice.business.synthesize.SpeechSynthesisTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.recode.RecordService;

import java.io.File;

import voice.pack.DownloadTask;
import speech2.SpeechTask;
import task.TaskExecutor;
import util.ResourceUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Use single instance
 */
public class FloatService implements FloatView.FloatWindowListener, FloatOriginalOperationView.OperationListener {

    /**
     * Fetched lazily in show() from the application context.
     */
    public WindowManager windowManager;
    /**
     * Layout params of the floating button; the same object is handed to floatView and to addView.
     */
    public WindowManager.LayoutParams windowParams = null;
    /**
     * One reusable view for both toasts and the loading indicator; addOverlayView exempts it from
     * the one-dialog-at-a-time rule.
     */
    public View toastView;
    public FloatView floatView = null;
    public RealTimeFloatView realTimeView = null;
    public FloatAllOperationView operationView;
    public AudioPlayer audioPlayer;
    /**
     * SoundPool stream of the looping background sound; 0 means none is playing. Set only by the
     * load-complete listener.
     */
    public int streamId;
    public Context context;
    /**
     * Seconds counted by recordTimerRunnable, shown on the panel while recording.
     */
    public int recordTimer;

    /**
     * Sample id returned by the latest soundPool.load; the load-complete listener plays this id
     * rather than the one it is passed.
     */
    public int loadedSoundId;

    /**
     * Both are created in initPlayers. handler carries both countdowns, the record timer and the
     * tick runnable, so removeCallbacksAndMessages(null) on it drops all of them.
     */
    public Handler handler,animHandler;
    public Runnable tickRunnable, recordTimerRunnable;

    public static FloatService instance;

    /**
     * currentFilePath is the processed clip to play; recordFilePath is the recording target from
     * AudioFileManager, refreshed by each initPlayers call.
     */
    public String currentFilePath,recordFilePath;

    /**
     * previewEffect is a background sound mixed in through SoundPool; selectedEffect is the voice
     * change applied to the recording.
     */
    public VoiceEffect previewEffect;
    public VoiceEffect selectedEffect;
    /**
     * Countdown length in one-second ticks, read from SessionUtils before each countdown starts.
     */
    public int duration;

    /**
     * True while no floating button is attached; show() and dismiss() use it to refuse double add
     * or double remove.
     */
    public boolean notAdded = true;

    public SoundPool soundPool;
    /**
     * False while a dialog overlay is shown; set back to true when it is tapped outside, and by
     * close() and expand().
     */
    public boolean dialogAllowed = true;
    public boolean pendingPlay = false;
    /**
     * Set by back() so a running countdownRunnable stops on its next tick; cleared by that tick
     * and by playRecord.
     */
    public boolean cancelled = false;
    /**
     * Cleared by stopPlay so a download finishing later does not start playback; set again by each
     * loadAndPlayVoice.
     */
    public boolean playbackActive = true;
    public boolean realTimeMode = false;
    public int voiceIndex;
    /**
     * File that playbackRunnable plays when its countdown ends.
     */
    public String pendingPath = "";
    /**
     * Passed to refreshFavoriteItems when playback completes; only onFavoriteRemoved sets it to
     * true.
     */
    public boolean fromOperation = false;
    /**
     * True when an effect or background was just picked, so playAudio plays at once instead of
     * counting down.
     */
    public boolean previewMode = false;
    /**
     * Cleared when the player completes so a later loadSound does not start the background loop
     * again; playAudio sets it back.
     */
    public boolean soundLoadable = true;
    public int frameIndex = 0;

    /**
     * Advances an animation frame every 500 ms while animHandler exists.
     */
    public Runnable recordingAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (animHandler != null) {
                frameIndex ++;
                // The frame number cycles from 1 to 7; for example frameIndex 7 gives 7 % 7 + 1 =
                // 1, so the name is recoding_1.
                String iconName=String.format("recoding_%d",frameIndex%7 + 1);

                animHandler.postDelayed(recordingAnimRunnable, 500);
            }
        }
    };

    public int playCount = 0;

    /**
     * Ticks elapsed in whichever countdown is running; both runnables share it, and the stop paths
     * reset it to 0 so the next countdown starts from the full duration.
     */
    public int progress = 0;

    /**
     * Counts down before playing the processed recording, updating the panel each second. With
     * duration 3, the tips show 3, 2 and 1 at 0, 1 and 2 seconds, and playback starts at 3
     * seconds; with duration 0, playback starts on the first run.
     */
    public Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            if (handler == null) {
                return;
            }

            if (progress >= duration) {
                // Removes every pending runnable and message on the shared handler, including the
                // record timer and the tick runnable.
                handler.removeCallbacksAndMessages(null);
                operationView.showTips(0, true);
                progress = 0;
                // The background sound is started before the voice so the two play together.
                if (previewEffect != null) {
                    String audioPath = previewEffect.getAudioPath();
                    playEffect(previewEffect);
                }
                audioPlayer.play(currentFilePath);
                pendingPlay = false;
                return;
            }

            // Checked only after the end test, so a cancel that arrives on the final tick has no
            // effect and the clip still plays.
            if (cancelled) {
                progress = 0;
                cancelled = false;
                operationView.showTips(0, true);
                return;
            }

            operationView.showTips(duration - progress, false);

            progress ++;
            handler.postDelayed(countdownRunnable, 1000);
        }
    };

    /**
     * Same countdown as countdownRunnable, but it plays pendingPath with no background sound and
     * ignores cancelled.
     */
    public Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            if (progress >= duration) {
                handler.removeCallbacksAndMessages(null);
                operationView.showTips(0, true);
                progress = 0;
                audioPlayer.play(pendingPath);
                return;
            }
            operationView.showTips(duration - progress, false);
            progress ++;
            handler.postDelayed(playbackRunnable, 1000);
        }
    };

    /**
     * Reacts to AudioPlayer playback events from the shared player.
     */
    public AudioPlayer.OnAudioPlayerListener playerListener = new AudioPlayer.OnAudioPlayerListener() {

        @Override
        public void onCompleted(boolean isLooping) {
            // Stops the background loop when the voice ends and blocks further loads until
            // playAudio re-enables them.
            soundLoadable = false;
            stopSound();

            if (operationView != null) {
                operationView.refreshFavoriteItems(fromOperation);
            }
            // Away from the record tab the sound is stopped a second time after 500 ms, which also
            // catches a stream started in between.
            if (operationView != null && !operationView.isRecordTabSelected()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stopSound();
                    }

                }, 500);
            }

            voiceIndex = 0;
        }

        @Override
        public void onStart() {

            // Created only once, because the field is never cleared; it only reposts itself every
            // second on the shared handler.
            if (tickRunnable == null) {
                tickRunnable = new Runnable() {

                    @Override
                    public void run() {
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.postDelayed(tickRunnable, 0);
            }
        }
    };

    /**
     * Attaches the floating button and builds the objects every other method relies on. Must run
     * before any playback or panel call, because audioPlayer, operationView and the handlers are
     * created here or through initPlayers.
     */
    public void show(Context context) {
        // A second show while attached is logged and ignored, so the button is never added twice.
        if (!notAdded) {
            Log.e("FloatWindowManager", "view is already added here");
            return;
        }
        this.context = context;
        notAdded = false;

        // ensure windowManager not null
        if (windowManager == null) {
            // The application context is used so the WindowManager does not hold on to the
            // caller's context.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;

        // 设置window参数
        windowParams = new WindowManager.LayoutParams();
        windowParams.packageName = context.getPackageName();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the button pass through to it.
        windowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // From Android O onward, overlays drawn over other apps must use TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With top-left gravity, subtracting offsets from the display size puts the button near
        // the lower-right corner.
        windowParams.x = width - ResourceUtils.dp2px(60);
        windowParams.y = height - ResourceUtils.dp2px(100);

        floatView = new FloatView(context);
        floatView.setParams(windowParams);
        floatView.setIsShowing(true);
        floatView.setFloatWindowListener(this);
        windowManager.addView(floatView, windowParams);

        toastView = ToastUtils.createToastView(ResourceUtils.getString(R.string.app_name));

        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(playerListener);

        initPlayers();

        // Created here but only put on screen by bindRealTimeListener when real-time mode is
        // switched on.
        realTimeView = new RealTimeFloatView(context);

        operationView = new FloatAllOperationView(context);
        setupOperationListener();
    }

    /**
     * Undoes show(): removes the button, cancels both countdowns, releases the player and
     * SoundPool, leaves real-time mode and removes the panel window. Calling it again before the
     * next show is logged and ignored.
     */
    public void dismiss() {
        if (notAdded) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        }
        notAdded = true;
        floatView.setIsShowing(false);
        if (windowManager != null && floatView != null) {
            removeView(floatView);
        }
        // Only the countdowns are removed; other runnables posted on the handler stay queued.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler.removeCallbacks(playbackRunnable);
            progress = 0;
        }
        audioPlayer.release();
        releaseSound();
        if (realTimeMode) {
            realTimeMode = false;
            updateRealTimeMode();
        }
        if (operationView != null) {
            operationView.removeFloatView();
        }
    }

    /**
     * Safe to call repeatedly: the handlers are created only once, while the listener and
     * recordFilePath are reset on every call.
     */
    public void initPlayers() {
        if (audioPlayer != null) {
            audioPlayer.setPlayerListener(playerListener);
        }
        if (handler == null) {
            handler = new Handler();
        }

        if (animHandler == null) {
            animHandler = new Handler();
        }
        recordFilePath = AudioFileManager.getRecodeFile();
    }

    /**
     * 开始计时器
     */
    public final void startRecordTimer() {
        // The counter restarts at 0, but a new runnable is posted only if none exists. Because it
        // is posted with no delay, the panel shows 1 at once, 2 after one second, and so on.
        recordTimer = 0;
        if (recordTimerRunnable == null) {
            recordTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    recordTimer++;
                    if (operationView != null) {
                        operationView.setTimer(recordTimer);
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(recordTimerRunnable, 0);
        }
    }

    /**
     * 停止计时器
     */
    public final void stopRecordTimer() {
        // Clearing the field lets the next startRecordTimer post a fresh runnable.
        handler.removeCallbacks(recordTimerRunnable);
        recordTimerRunnable = null;
    }

    /**
     * 实时变声模式改变
     */
    public final void updateRealTimeMode() {
        // Turning the mode on shows the real-time view and sets its listener; turning it off
        // removes the view from the window.
        if (realTimeMode) {
            bindRealTimeListener();
        } else {
            if (realTimeView != null) {
                realTimeView.removeFromWindow();
            }
        }
    }

    @Override
    public void onFloatClicked() {
        // Does nothing until show() has stored a context. The SoundPool is created lazily on the
        // first click and kept until releaseSound.
        if (context != null) {
            operationView.showWindow();
            operationView.reloadAll();
            if (soundPool == null) {
                // Up to 100 streams on the music stream type.
                soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                        // Plays the loaded background at half volume with loop count 20, so it
                        // repeats 20 more times after the first play; the returned stream id is
                        // kept for stopSound.
                        streamId = sp.play(loadedSoundId, 0.5f, 0.5f, 1, 20, 1);
                    }
                });
            }
            initPlayers();
        }
    }

    @Override
    public void changeEffect() {
        // Only records the choice; processing happens in playRecord.
        selectedEffect = operationView.getSelectedEffect();
    }

    @Override
    public void stopRecord() {
        // RecordService reads the command extra; the timer is stopped together with the recording.
        Intent i = new Intent(MainApplication.getContext(), RecordService.class);
        i.putExtra("command", "stop");
        MainApplication.getContext().startService(i);
        stopRecordTimer();
    }

    @Override
    public void close() {
        // Full shutdown: persists the switch as off, turns off the first switch row in both
        // settings lists that may be open, broadcasts the close action, dismisses the window,
        // stops recording and deletes the temporary files.
        SessionUtils.setFloatWindowStatus(false);

        if (MineFragment.adapter != null) {
            MineListItem switchItem = MineFragment.adapter.getItem(0);
            switchItem.setSwitchOn(false);
            MineFragment.adapter.notifyDataSetChanged();
        }

        LocalBroadcastManager.getInstance(MainApplication.getContext())
                .sendBroadcast(new Intent("com.mivivel.voice.closefloat"));

        if (FloatViewSettingActivity.adapter != null) {

            MineListItem switchItem0 = FloatViewSettingActivity.adapter.getItem(0);
            switchItem0.setSwitchOn(false);
            FloatViewSettingActivity.adapter.notifyDataSetChanged();
        }
        // Dismiss runs before the selections are cleared, but operationView stays referenced, so
        // clearing it afterwards still works.
        dismiss();
        dialogAllowed = true;

        Intent intent = new Intent(MainApplication.getContext(), RecordService.class);
        MainApplication.getContext().stopService(intent);
        operationView.clearEffectSelections();

        previewEffect = null;
        selectedEffect = null;

        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
    }

    @Override
    public void expand() {
        // Only the countdowns are removed here. progress is reset so a later countdown starts from
        // the full duration.
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playbackRunnable);
        progress = 0;
        // Also stops the recording service and deletes the temporary files, so a later playRecord
        // must wait for a new recording.
        audioPlayer.stop();
        dialogAllowed = true;
        floatView.show();
        Intent intent = new Intent(MainApplication.getContext(), RecordService.class);
        MainApplication.getContext().stopService(intent);
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        previewEffect = null;
        selectedEffect = null;
        operationView.clearEffectSelections();
    }

    @Override
    public void back() {
        // Returns to the record step: stops playback, flags any running countdown to cancel, and
        // deletes the recorded and processed files.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        cancelled = true;
        operationView.clearEffectSelections();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    @Override
    public void stopPlay() {
        audioPlayer.stop();
        // A download still running will not play when it finishes, nor a countdown still running.
        playbackActive = false;
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(playbackRunnable);
        progress = 0;
    }

    @Override
    public void showMineVoice() {
    }

    @Override
    public void showFavorite() {
    }

    @Override
    public void changeBackgroundEffect() {
        previewEffect = operationView.getSelectedBackground();
    }

    @Override
    public void playRecord() {
        // Picks the processing path. No effect plays the raw recording; an enabled effect goes
        // through speech recognition and synthesis; any other effect changes pitch and tempo.
        cancelled = false;
        if (selectedEffect != null) {
            if (selectedEffect.isEnabled()) {
                recognizeEffect(selectedEffect);
            } else {
                processEffect(selectedEffect.getTempo(), selectedEffect.getPitch(), selectedEffect);
            }

        } else {
            // 50 and 50 are the neutral values that processEffect treats as unchanged.
            processEffect(50, 50, null);
        }
    }

    @Override
    public void startRecord() {
        // initPlayers runs first so recordFilePath is set before it is passed to RecordService.
        initPlayers();
        // 开启录音服务，传入录音文件路径
        Intent i = new Intent(MainApplication.getContext(), RecordService.class);
        i.putExtra("command", "start");
        i.putExtra("fileName", recordFilePath);
        MainApplication.getContext().startService(i);
        startRecordTimer();
    }


    public final void addOverlayView(View view, int width, int height) {
        // 一次只显示一个对话框
        if (!dialogAllowed && view != toastView) return;

        // Dialogs get outside-touch watching so a tap outside closes them; the toast uses the same
        // window settings with no dim.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ResourceUtils.dp2px(width);
        lp.height = ResourceUtils.dp2px(height);
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.dimAmount = 0.5f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        lp.format = PixelFormat.TRANSLUCENT;
        lp.gravity = Gravity.CENTER;

        if (view != toastView) {
            // ACTION_OUTSIDE is only delivered because of FLAG_WATCH_OUTSIDE_TOUCH; closing this
            // way also lets the next dialog show.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        removeView(view);
                        dialogAllowed = true;
                    }
                    // Returning false lets the view handle the touch normally as well.
                    return false;
                }
            });
            // 只有对话框才需要设置不允许显示
            dialogAllowed = false;
        } else {
            // The toast must not dim the screen behind it.
            lp.dimAmount = 0.0f;
        }

        windowManager.addView(view, lp);
    }

    public final void removeView(View v) {
        if (windowManager == null) {
            return;
        }

        // Only views that are on screen and attached to a window are removed, so removing twice or
        // removing a view never added does nothing. Removal is immediate, not deferred.
        if (v != null && v.isShown() && v.getWindowToken() != null) {
            windowManager.removeViewImmediate(v);
        }
    }

    @Override
    public void realTimeButtonClick() {
        // Toggles the mode, then shows or hides the real-time view to match.
        realTimeMode = !realTimeMode;
        updateRealTimeMode();
    }

    public final void setupOperationListener() {
        // Maps each panel event to the service method that handles it, setting preview and source
        // flags first where playback depends on them.
        operationView.setListener(new FloatAllOperationView.OperationListener() {
            @Override
            public void onCloseFloat() {
                FloatService.this.close();
            }

            @Override
            public void onHideFloat() {
                FloatService.this.expand();
            }

            @Override
            public void onRecordAgain() {
                FloatService.this.back();
            }

            @Override
            public void onPause() {
                FloatService.this.stopRecord();
            }

            @Override
            public void onRefresh() {
                FloatService.this.stopPlay();
            }

            @Override
            public void onEffectChosen() {
                // Picking an effect previews it at once, without a countdown.
                previewMode = true;
                FloatService.this.changeEffect();
                FloatService.this.playRecord();
            }

            @Override
            public void onStartRecord() {
                FloatService.this.startRecord();
            }

            @Override
            public void onSend() {
                // Sending clears preview mode, so playAudio runs the countdown before playing.
                fromOperation = false;
                previewMode = false;
                FloatService.this.playRecord();
            }

            @Override
            public void onBackgroundChosen() {
                previewMode = true;
                FloatService.this.changeBackgroundEffect();
                FloatService.this.playRecord();
            }

            // Sending one of my voices plays it after the countdown.
            @Override
            public void onVoiceDeleted(String path) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                fromOperation = false;
                // progress is not reset here, so the countdown continues from whatever value
                // earlier ticks left.
                pendingPath = path;
                if (handler != null) {
                    duration = SessionUtils.getPlayDelayDuration();
                    handler.post(playbackRunnable);
                }
            }

            @Override
            public void onVoiceCheckChanged(String path, boolean selected) {
                // Unchecking the item while audio is playing acts as a stop.
                if (audioPlayer.isPlaying() && !selected) {
                    audioPlayer.stop();
                    return;
                }
                fromOperation = false;
                FloatService.this.playVoicePath(path);
            }

            // Sending a favourite plays it after the countdown.
            @Override
            public void onFavoriteRemoved(String id, int packageId) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }

                // Setting fromOperation to true makes onCompleted refresh the favourites with
                // true; isEffect true plays after the countdown.
                fromOperation = true;
                loadAndPlayVoice(id, packageId, true);

            }

            @Override
            public void onFavoriteCheckChanged(String id, int packageId, boolean selected) {
                if (audioPlayer.isPlaying() && !selected) {
                    audioPlayer.stop();
                    return;
                }
                fromOperation = false;
                FloatService.this.playVoiceById(id, packageId);
            }
        });
    }

    @Override
    public void playVoicePath(String filePath) {
        playLocal(filePath);
    }

    @Override
    public void playVoiceById(String mediaPath, int packageId) {
        loadAndPlayVoice(mediaPath, packageId, false);
    }

    public final void bindRealTimeListener() {
        // Shows the real-time view and wires its events; the listener is replaced each time the
        // mode is turned on.
        realTimeView.show();
        realTimeView.setOperationListener(new RealTimeFloatView.OperationListener() {
            @Override
            public void onVoiceSelected(String voiceId, int packageId) {
                // Picking a voice leaves real-time mode, which removes the view, and then plays
                // the voice at once.
                realTimeMode = false;
                updateRealTimeMode();
                FloatService.this.playVoiceById(voiceId, packageId);
            }

            @Override
            public void onClose() {
                realTimeMode = false;
            }
        });
    }

    public final void showToast(String msg) {
        // The text is changed and the view added only if it is not already shown; a removal is
        // scheduled after one second either way, so a shown toast keeps its old text.
        if (toastView != null && !toastView.isShown()) {
            ((TextView)toastView.findViewById(R.id.tv_toast_text)).setText(msg);
            addOverlayView(toastView, 200, 50);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(toastView);
            }
        }, 1000);
    }

    public final void showLoading(boolean isShow) {
        // Reuses the toast view; hiding it removes the view whatever it is showing.
        if (isShow) {
            if (toastView != null && !toastView.isShown()) {
                ((TextView)toastView.findViewById(R.id.tv_toast_text)).setText(R.string.dialog_loading_text);
                addOverlayView(toastView, 200, 50);
            }
        } else {
            removeView(toastView);
        }
    }

    public void loadAndPlayVoice(final String mediaPath, final int packageId, final boolean isEffect) {

        // Set before the null check so a new request re-enables playback after stopPlay.
        playbackActive = true;

        if (mediaPath == null) return;

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        voiceIndex = packageId;
        String filePath;

        // The default target is the download file for this package; a mediaPath that already
        // exists on disk is used instead.
        filePath = AudioFileManager.getDownloadFilePath(packageId);

        if (!TextUtils.isEmpty(mediaPath) && FileUtils.fileExists(mediaPath)) {
            filePath = mediaPath;
        }

        // 文件已存在则直接播放，否则先下载
        if (FileUtils.fileExists(filePath)) {
            String TAG="TAG";
            Log.i(TAG,"current voice package is exist");

            // Effects wait for the countdown; other voices play immediately.
            if (isEffect) {
                pendingPath = filePath;
                if (handler != null) {
                    duration = SessionUtils.getPlayDelayDuration();
                    handler.post(playbackRunnable);
                }
            } else {
                playLocal(filePath);
            }
        } else {
            // The loading toast stays up until the download either succeeds or fails.
            showLoading(true);
            String targetPath = filePath;
            DownloadTask downloadTask = new DownloadTask(mediaPath, targetPath);
            downloadTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    showLoading(false);

                    // Any current playback is stopped only when the player reports no valid media
                    // player id.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                    }

                    // A stopPlay during the download sets playbackActive to false, so the finished
                    // file is kept but not played.
                    if (!playbackActive) {
                        return;
                    }

                    if (isEffect) {
                        pendingPath = targetPath;
                        if (handler != null) {
                            duration = SessionUtils.getPlayDelayDuration();
                            handler.post(playbackRunnable);
                        }
                    } else {
                        playLocal(path);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    showLoading(false);
                    showToast(ResourceUtils.getString(R.string.toast_download_error));
                }
            });
            // The download runs on TaskExecutor; the callbacks do the UI work described above.
            TaskExecutor.getExecutor().execute(downloadTask);
        }
    }

    public void playLocal(String filePath) {
        audioPlayer.play(filePath);
    }


    /**
     * Stops the current background stream first. Playback starts later in the load-complete
     * listener set in onFloatClicked, so soundPool must already exist.
     */
    public void loadSound(String path) {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        // Skipped once the voice has completed, so a late load does not restart the background
        // loop.
        if (!soundLoadable) return;
        loadedSoundId = soundPool.load(path, 1);

    }

    public void releaseSound() {
        // Stops the stream, then frees the pool; the next onFloatClicked creates a new one.
        stopSound();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            streamId = 0;
        }
    }

    public void stopSound() {
        // streamId keeps its value after stopping; loadSound clears it before a new load.
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }

    public final void playEffect(VoiceEffect effect) {

        stopSound();
        // The original option means no background sound, so it clears previewEffect; any other
        // effect has its asset copied to the cache and loaded, which starts the loop once loading
        // ends.
        if (effect.getName().equals(ResourceUtils.getString(R.string.voice_effect_title_original))) {
            previewEffect = null;
        } else {
            File soundFile = FileUtils.copyAssetToCache(context, effect.getAudioPath());
            String path = soundFile.getAbsolutePath();
            loadSound(path);
        }
        // The raw recording is played here; callers then play currentFilePath on the same player.
        audioPlayer.play(recordFilePath);
    }

    public final void processEffect(int pitch, int tempo, final VoiceEffect effect) {
        // Neutral values play the recording as it is. Otherwise a cached result stored as the
        // effect's cover path is reused; if there is none, AudioProcesser renders the recording
        // once and the result is cached for the next call.
        if (pitch == 50 && tempo == 50) {
            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(recordFilePath);
            playAudio(currentFilePath);
        } else {
            if (effect != null && effect.getCoverPath() != null) {
                currentFilePath = effect.getCoverPath();
                playAudio(currentFilePath);
            } else {
                AudioProcesser processer = new AudioProcesser(recordFilePath, effect.getName());
                processer.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {

                    @Override
                    public void onComleted(String path) {
                        if (effect != null) {
                            // Caching the output means choosing this effect again skips
                            // processing.
                            effect.setCoverPath(path);
                            currentFilePath = path;
                            playAudio(currentFilePath);
                        }
                    }
                });
                processer.processVoice(tempo, pitch);
            }
        }
    }

    public final void playAudio(String filePath) {
        // Plays only while the record tab is selected; results that arrive after the user switches
        // tabs are dropped.
        if (operationView != null && !operationView.isRecordTabSelected()) {
            return;
        }

        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        // Lets the background sound load again after an earlier completion blocked it.
        soundLoadable = true;


        // Preview plays now, with the background; otherwise the countdown is restarted from zero
        // and plays the clip when it ends.
        if (previewMode) {
            if (previewEffect != null) {
                String audioPath = previewEffect.getAudioPath();
                playEffect(previewEffect);
            }
            audioPlayer.play(currentFilePath);
            pendingPlay = false;
        } else {
            // Right after the stop above this is normally true, so the countdown starts.
            if (!audioPlayer.isPlaying()) {
                pendingPlay = true;
                currentFilePath = filePath;
                if (handler != null) {
                    handler.removeCallbacks(countdownRunnable);
                    progress = 0;
                    duration = SessionUtils.getPlayDelayDuration();
                    handler.post(countdownRunnable);
                }
            }
        }
    }

    public final void recognizeEffect(final VoiceEffect effect) {
        // Needs the recording file on disk; without it, only a toast is shown.
        String path = AudioFileManager.getRecodeFilePathWithExtension(recordFilePath);
        if (new File(path).exists()) {
            SpeechTask.ResultCallback callback = new SpeechTask.ResultCallback() {
                @Override
                public void onResult(String text) {
                    // An empty result means no speech was recognised, so nothing is synthesised.
                    if (text.equals("")) {
                        showToast(ResourceUtils.getString(R.string.voice_not_have_content));
                        return;
                    }

                    // Synthesis uses the recording path, the effect's category as a string and the
                    // recognised text, and is queued on the TaskExecutor task queue.
                    TaskStatus speechSynthesisTask = new SpeechSynthesisTask(
                            recordFilePath,
                            Integer.toString(effect.getCategory()),
                            text,
                            false);

                    speechSynthesisTask.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String path) {
                            // The output name without its extension is stored on the effect and
                            // turned back into a playable path through AudioFileManager.
                            String resultName = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(new File(path));
                            effect.setExtra(resultName);
                            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(resultName);
                            playAudio(currentFilePath);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showToast(e.getMessage());
                        }
                    });


                    TaskExecutor.getTaskQueue().addTask(speechSynthesisTask);
                }

                @Override
                public void onError(Exception e) {
                    // Recognition failures can arrive on the request thread.
                    handler.post(() -> showToast(e.getMessage()));
                }
            };
            SpeechTask speechTask = new SpeechTask(path, callback);
            // fetchToken is the only call made on the task here, so results and errors reach this
            // service through the callback given above.
            speechTask.fetchToken();
        } else {
            showToast(ResourceUtils.getString(R.string.voice_effects_toast_file_none));
        }
    }

    public static FloatService getInstance() {
        // Lazy singleton with double-checked locking; the lock is taken only while no instance
        // exists.
        if (instance == null) {
            synchronized (FloatService.class) {
                if (instance == null) {
                    instance = new FloatService();
                }
            }
        }
        return instance;
    }
}
