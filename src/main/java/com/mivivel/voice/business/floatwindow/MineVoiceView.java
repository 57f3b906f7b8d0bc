/*
 * Lists the user's saved favourite voices and plays the one tapped, optionally after a countdown
 * of one-second ticks. initWithListener must be called once after construction: it binds the
 * views, creates the SoundPlayer, the Timer, the adapter and a Handler, then loads the list on a
 * background thread. The loader and the Timer thread report through the handler's numbered
 * messages, so the views change on the thread that called initHandler. While counting down and
 * playing, a FloatTipsView is shown and the host panel hidden through ShowAndHide; playback
 * completion or closing the tips shows the panel again.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.utils.FavoritesLoader;
import com.mivivel.voice.utils.SessionUtils;

import app.audio.SoundPlayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


public class MineVoiceView extends FrameLayout implements View.OnClickListener {

    public Context context;
    public List<SaveAudioFile> voiceList;
    public SoundPlayer audioPlayer;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public ImageView emptyIcon;
    public Handler handler;
    public FloatAudioAdapter audioAdapter;
    public FloatTipsView tipsView;
    public ShowAndHide listener;
    public View loadingView;
    public Thread loadThread;
    public Timer timer;

    /**
     * progressTask, playLimit and playedCount are written by playVoice and read each second by the
     * task on the Timer thread.
     */
    public PlayProgressTask progressTask = null;
    public int playLimit;
    public int playedCount = 0;

    public MineVoiceView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_float_pager_mine_voice, this);
    }

    @Override
    public void onClick(View v) {

    }

    public void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.stopAll();
            audioPlayer.release();
        }
        // A cancelled Timer discards its scheduled tasks and accepts no new ones, so no countdown
        // can run after this.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setShowAndHide(ShowAndHide callback) {
        listener = callback;
    }

    public void initWithListener(ShowAndHide callback) {
        recyclerView = findViewById(R.id.file_rv);
        emptyText = findViewById(R.id.empty_tv);
        emptyIcon = findViewById(R.id.empty_voice);
        loadingView = findViewById(R.id.loading_view);
        audioPlayer = new SoundPlayer();

        tipsView = new FloatTipsView(context);
        tipsView.setListener(new FloatTipsView.CloseListener() {
            @Override
            public void onClose() {
                // Closing the tips cancels the countdown task, drops queued tick and play messages
                // so none shows the tips again, and stops any playback.
                if (callback != null) callback.show();
                if (progressTask != null) progressTask.cancel();
                handler.removeMessages(2);
                handler.removeMessages(3);
                audioPlayer.stopAll();
            }
        });

        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                
            }

            @Override
            public void onCompleted(boolean isSuccess) {

                Log.e("TAG", "onCompleted: " + isSuccess);
                // Playback finished: the panel returns and the tips close.
                if (callback != null) callback.show();
                tipsView.hide();
            }
        });

        timer = new Timer();

        // The adapter must exist before initHandler, because that starts the load whose message 1
        // passes the list to audioAdapter.
        initAdapter();
        initHandler();

        // The listener is stored last, so showTipsAt only hides the panel after this call; the
        // tips and player callbacks use the callback parameter directly.
        setShowAndHide(callback);
    }

    private void onVoicesLoaded(List<SaveAudioFile> voices) {
        voiceList = voices;
        handler.sendEmptyMessage(1);
    }

    private void loadVoices() {
        // Runs on loadThread; whatever thread the loader calls back on, the list is applied on the
        // handler's thread through message 1.
        FavoritesLoader.loadFavorites(voices -> onVoicesLoaded(voices));
    }


    public final void initHandler() {
        // The loading view stays up and the list hidden until message 1 arrives.
        loadingView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        // Bound to the looper of the thread calling initHandler, so messages from the load thread
        // and the Timer run there.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // Message codes: 1 = list loaded, 2 = countdown tick, 3 = countdown finished, with
                // the SaveAudioFile in obj.
                switch (msg.what) {
                    case 1: {
                        loadingView.setVisibility(GONE);
                        // A null or empty result shows the empty state rather than an empty list.
                        if (voiceList == null || voiceList.size() == 0) {
                            emptyText.setVisibility(VISIBLE);
                            emptyIcon.setVisibility(VISIBLE);
                            recyclerView.setVisibility(GONE);
                        } else {
                            audioAdapter.setNewData(voiceList);
                            emptyText.setVisibility(GONE);
                            emptyIcon.setVisibility(GONE);
                            recyclerView.setVisibility(VISIBLE);
                        }
                    }
                    break;
                    case 2: {
                        // Shows the remaining count, which the timer passes in arg1.
                        showTipsAt(msg.arg1, false);
                    }
                    break;
                    case 3: {
                        showTipsAt(0, true);
                        audioPlayer.playMusic(((SaveAudioFile) msg.obj).getAudio().getAbsolutePath());
                    }
                    break;
                }
            }
        };

        loadThread = new Thread(() -> { loadVoices(); });
        loadThread.start();
    }


    public final void initAdapter() {
        audioAdapter = new FloatAudioAdapter(R.layout.float_audio_item);
        audioAdapter.setListener(voiceFile -> {
            playVoice(voiceFile);
        });

        recyclerView.setAdapter(audioAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    /**
     * Each tap restarts the countdown from zero with the current session setting, replacing any
     * countdown already running.
     */
    private void playVoice(SaveAudioFile voice) {
        playedCount = 0;
        playLimit = SessionUtils.getPlayDelayDuration();
        Log.e("TAG", "loadMineVoice: "+voice.getAudio().getAbsolutePath());
        // A setting of -1 is treated as a two-tick countdown; 0 or less plays at once.
        if (playLimit == -1) playLimit = 2;
        if (progressTask != null) progressTask.cancel();
        if (playLimit > 0) {
            progressTask = new PlayProgressTask(voice);
            // The first tick runs immediately and then every 1000 ms.
            timer.schedule(progressTask, 0, 1000);
        } else {
            showTipsAt(0, true);
            Log.e("TAG", "loadMineVoice: "+voice.getAudio().getAbsolutePath());
            audioPlayer.playMusic(voice.getAudio().getAbsolutePath());
        }
    }

    /**
     * Hides the host panel if a listener is set, then shows the tips with the given count;
     * showPrompt is true only when playback starts.
     */
    public void showTipsAt(int num, boolean showPrompt) {
        if (listener != null) {
            listener.hide();
        }
        tipsView.show();
        tipsView.updateCountdown(num, showPrompt);
    }

    public class PlayProgressTask extends TimerTask {

        public SaveAudioFile voice;

        public PlayProgressTask(SaveAudioFile voiceFile) {
            voice = voiceFile;
        }

        @Override
        public void run() {
            // Example with playLimit 3: ticks at 0, 1 and 2 s send 3, 2, 1; at 3 s message 3
            // carries the voice to be played and the task cancels itself.
            if (playedCount < playLimit) {
                handler.sendMessage(handler.obtainMessage(2, playLimit - playedCount, 0));
                playedCount++;
            } else {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = voice;
                handler.sendMessage(msg);
                this.cancel();
            }
        }
    }

}
