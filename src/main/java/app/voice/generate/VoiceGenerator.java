/*
 * Drives one voice generation from request to result, reporting each stage by caching an
 * MVGeneratBean in VoiceStateCache and posting a TextSpeechEvent on the default EventBus.
 * requestSoundChange sends the text and style, then querySoundList polls the returned id every 10
 * seconds until its status is 1 or 3 or the retry cap is hit. On status 1, prepareSound measures
 * the audio duration before submitGenerating stores the result. The singleton shares retryCount
 * and lastCelebrityId across all calls, so polling a different id restarts the count at zero.
 */
package app.voice.generate;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import voice.generation.VoiceStateCache;
import com.mivivel.voice.business.Tools.event.TextSpeechEvent;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;

public class VoiceGenerator {
    public static VoiceGenerator INSTANCE;
    /**
     * Number of polls already sent for the id held in lastCelebrityId; querySoundList caps it at
     * 5.
     */
    public int retryCount = 0;
    /**
     * Holds the decimal string of the id being polled, as built by idToKey. It is null after
     * reset, so the next poll starts a fresh count.
     */
    public String lastCelebrityId = null;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public static VoiceGenerator getInstance(){
        if(INSTANCE == null){
            synchronized (VoiceGenerator.class){
                if(INSTANCE == null){
                    INSTANCE = new VoiceGenerator();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the clip duration before handing the bean on. Whichever comes first among prepared,
     * error and the 6-second timeout ends the attempt. The prepared and error paths share the
     * prepared flag, so between them submitGenerating runs only once.
     */
    public final void prepareSound(final MVSoundListBean soundBean, final CelebrityAndCloneBean celebrity) {
        String soundUrl = soundBean.getSoundUrl();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                submitGenerating(soundBean, celebrity);
            }
        };

        try {
            mediaPlayer.setDataSource(soundUrl);
            final AtomicBoolean prepared = new AtomicBoolean(false);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Cancels the pending timeout so it no longer fires after preparation
                    // finished.
                    handler.removeCallbacks(runnable);
                    if (!prepared.getAndSet(true)) {
                        int duration = mediaPlayer.getDuration();
                        soundBean.setGetDuration(duration);
                        submitGenerating(soundBean, celebrity);
                    }
                    mediaPlayer.release();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.removeCallbacks(runnable);
                    if (!prepared.getAndSet(true)) {
                        submitGenerating(soundBean, celebrity);
                    }
                    mediaPlayer.release();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });

            mediaPlayer.prepareAsync();
            // Posted after prepareAsync; 6000 ms is the longest wait before the timeout runnable
            // releases the player and submits without a duration.
            handler.postDelayed(runnable, 6000);

        } catch (Exception e) {
            // setDataSource or the listener setup threw: cancel the timeout, free the player and
            // still submit the bean, with no duration set.
            handler.removeCallbacks(runnable);
            e.printStackTrace();
            mediaPlayer.release();
            submitGenerating(soundBean, celebrity);
        }
    }

    /**
     * Turns an id into its decimal string, for example 42 becomes "42", for comparison with
     * lastCelebrityId.
     */
    public final String idToKey(int id){
        return id+"";
    }

    /**
     * Wraps the sound bean and celebrity in an MVGeneratBean, caches it, then posts event code 1.
     */
    public final void submitGenerating(MVSoundListBean bean,
                                  CelebrityAndCloneBean celebrity) {
        MVGeneratBean changeSpeechBean = new MVGeneratBean();
        changeSpeechBean.setCurCelebrityAndClone(celebrity);
        changeSpeechBean.setMvSoundListBean(bean);
        VoiceStateCache.saveTextSpeechInfo(changeSpeechBean);
        EventBus.getDefault().post(new TextSpeechEvent(1));
    }

    /**
     * Caches an otherwise empty sound bean with status 3 and posts event code 3. Every failure
     * path in this class reports through here, whatever the cause.
     */
    public final void notifyFailure() {
        MVGeneratBean changeSpeechBean = new MVGeneratBean();
        MVSoundListBean bean = new MVSoundListBean();
        bean.setStatus(3);
        changeSpeechBean.setMvSoundListBean(bean);
        VoiceStateCache.saveTextSpeechInfo(changeSpeechBean);
        EventBus.getDefault().post(new TextSpeechEvent(3));
    }

    /**
     * Clears the retry state before reporting failure, so the next request starts counting from
     * zero.
     */
    public final void resetAndFail(CelebrityAndCloneBean celebrity, int id) {
        reset();
        notifyFailure();
    }

    /**
     * Same shape as notifyFailure but with status and event code 2; requestSoundChange calls it
     * before sending its request.
     */
    public final void notifyRetry() {
        MVGeneratBean changeSpeechBean = new MVGeneratBean();
        MVSoundListBean bean = new MVSoundListBean();
        bean.setStatus(2);
        changeSpeechBean.setMvSoundListBean(bean);
        VoiceStateCache.saveTextSpeechInfo(changeSpeechBean);
        EventBus.getDefault().post(new TextSpeechEvent(2));
    }

    /**
     * 调用 soundChange
     * @param text 文本
     * @param celebrity 名人信息
     */
    public void requestSoundChange(String text, final CelebrityAndCloneBean celebrity) {
        // The request body is JSON with soundContext and soundStyles. A null celebrity throws at
        // getStyle before anything is posted.
        Map<String, Object> map = new HashMap<>();
        map.put("soundContext", text);
        map.put("soundStyles", celebrity.getStyle());
        notifyRetry();
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int status, String info) {
                notifyFailure();
            }

            @Override
            public void onSuccess(BaseItem item) {
                if(item == null || TextUtils.isEmpty(item.getData())) {
                    notifyFailure();
                } else {
                    JSONObject dataNode = JSON.parseObject(item.getData());
                    // getIntValue yields 0 when id is absent, so polling would then start for id
                    // 0.
                    int id = dataNode.getIntValue("id");
                    dataNode.get("sound");
                    querySoundList(celebrity, id);
                }
            }
        }));
    }

    public void querySoundList(final CelebrityAndCloneBean celebrity, final int id) {
        if (celebrity == null) {
            notifyFailure();
            return;
        }
        String curId = idToKey(id);
        // A new id restarts the count, while repeated calls for the same id keep adding to it.
        if (!curId.equals(lastCelebrityId)) {
            lastCelebrityId = curId;
            retryCount = 0;
        }
        // Allows five polls per id. Calls one to five raise retryCount from 0 to 5; the sixth call
        // finds 5 and fails, roughly 50 seconds after the first poll given the 10-second gaps.
        if (retryCount >= 5) {
            // Fail: exceed max retry times
            resetAndFail(celebrity, id);
            return;
        }
        retryCount++;

        Map<String, Object> map = new HashMap<>();
        map.put("nextId", 0);
        map.put("id", id);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int status, String info) {
                scheduleRetry(celebrity, id);
            }

            @Override
            public void onSuccess(BaseItem item) {
                try {
                    if (item == null || TextUtils.isEmpty(item.getData())) {
                        scheduleRetry(celebrity, id);
                    } else {
                        JSONObject dataNode = JSON.parseObject(item.getData());
                        List<MVSoundListBean> list = JSON.parseArray(dataNode.getString("list"), MVSoundListBean.class);
                        // An empty list makes get(0) throw, and the catch below turns that into a
                        // retry, as it does any parse failure.
                        MVSoundListBean bean = list.get(0);
                        int status = bean.getStatus();
                        
                        // Statuses 0 and 2 keep polling, 1 finishes and 3 fails. Any other value
                        // ends polling with no event and no state reset.
                        switch (status) {
                            case 0:
                                scheduleRetry(celebrity, id);
                                break;
                            case 1:
                                // Success
                                reset();
                                // The listed bean, which carries the sound URL, goes on to
                                // duration measurement; the retry state was cleared just before.
                                prepareSound(bean, celebrity);
                                break;
                            case 2:
                                scheduleRetry(celebrity, id);
                                break;
                            case 3:
                                // Fail
                                reset();
                                notifyFailure();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    scheduleRetry(celebrity, id);
                }
            }
        }));
    }

    public final void reset() {
        lastCelebrityId = null;
        retryCount = 0;
    }

    /**
     * Polls again after 10 seconds on the main thread. Nothing in this class removes these posts
     * once scheduled.
     */
    public final void scheduleRetry(final CelebrityAndCloneBean celebrity, final int id) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                querySoundList(celebrity, id);
            }
        }, 10000);
    }
}
