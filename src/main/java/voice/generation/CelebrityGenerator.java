/*
 * Turns text into a generated voice clip in a chosen style and tracks that job until it ends.
 * requestSoundChange first stores a processing state. It then posts the text and the bean's style
 * to the sound-change endpoint and hands the returned id to pollSoundStatus. pollSoundStatus
 * queries the sound list every 10 seconds on the main looper, with at most five requests per id. A
 * finished item goes through measureDuration, which reads the clip's length with a MediaPlayer
 * before saveResultLocally stores it in VoiceStateCache and posts an event, while failures store
 * status 3 instead. The poll fields live on the one shared instance, so every job run through it
 * uses them.
 */
package voice.generation;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import com.mivivel.voice.business.solnevia.event.SolneViaEvent;
import com.mivivel.voice.business.solnevia.event.CloneEvent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;

public class CelebrityGenerator {
    public static CelebrityGenerator instance;

    /**
     * Number of requests already sent for the id in lastSoundId; pollSoundStatus gives up once
     * this reaches 5.
     */
    public int pollCount = 0;
    /**
     * Id, as text, whose count is held in pollCount; null after resetState, so the next poll loads
     * its count again.
     */
    public String lastSoundId = null;
    /**
     * Counts parked for ids that were interrupted by polling another id, so switching back resumes
     * the count rather than restarting it. An entry is removed when it is restored, and resetState
     * leaves this map untouched.
     */
    public final Map<String, Integer> pollCounts = new HashMap<>();
    /**
     * Main-looper handler on which retryLater schedules every follow-up poll.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public String label = "测试生成接口";

    /**
     * Double-checked lazy creation that locks on the class only while instance is still null.
     */
    public static CelebrityGenerator getInstance() {
        if (instance == null) {
            synchronized (CelebrityGenerator.class) {
                if (instance == null) {
                    instance = new CelebrityGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * Prepares the clip at the sound URL asynchronously to read its length in milliseconds, then
     * saves the result. Whichever of prepared, error or the 6-second timeout comes first decides
     * whether a duration is set, and every path releases the player.
     */
    public final void measureDuration(MVSoundListBean soundListBean, CelebrityAndCloneBean celebrityAndCloneBean) {
        String soundUrl = soundListBean.getSoundUrl();
        MediaPlayer mediaPlayer = new MediaPlayer();
        Handler handler = new Handler(Looper.getMainLooper());
        // Saves the result without a duration if the player does not prepare in time
        Runnable timeoutRunnable = () -> {
            if (mediaPlayer != null) {
                try { mediaPlayer.release(); } catch (Exception e) { e.printStackTrace(); }
            }
            saveResultLocally(soundListBean, celebrityAndCloneBean);
        };
        try {
            mediaPlayer.setDataSource(soundUrl);
            // Guards saveResultLocally so that the prepared and error listeners together save at
            // most once.
            AtomicBoolean done = new AtomicBoolean(false);
            mediaPlayer.setOnPreparedListener(mp -> {
                handler.removeCallbacks(timeoutRunnable);
                if (!done.getAndSet(true)) {
                    int durationMs = mediaPlayer.getDuration();
                    soundListBean.setGetDuration(durationMs);
                    saveResultLocally(soundListBean, celebrityAndCloneBean);
                }
                mediaPlayer.release();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(timeoutRunnable);
                if (!done.getAndSet(true)) {
                    saveResultLocally(soundListBean, celebrityAndCloneBean);
                }
                mediaPlayer.release();
                return true;
            });
            mediaPlayer.prepareAsync();
            // Posted after prepareAsync, so a setup exception never schedules it; the prepared and
            // error listeners cancel it.
            handler.postDelayed(timeoutRunnable, 6000);
        } catch (Exception e) {
            handler.removeCallbacks(timeoutRunnable);
            e.printStackTrace();
            mediaPlayer.release();
            saveResultLocally(soundListBean, celebrityAndCloneBean);
        }
    }

    public final String idToString(int soundId) {
        return soundId + "";
    }

    /**
     * Wraps the finished sound and its style bean into one MVGeneratBean, overwrites the stored
     * state with it, then posts event code 1 so listeners can re-read the cache.
     */
    public final void saveResultLocally(MVSoundListBean soundListBean, CelebrityAndCloneBean celebrityAndCloneBean) {
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        mvGeneratBean.setCurCelebrityAndClone(celebrityAndCloneBean);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        VoiceStateCache.saveSolneViaInfo(mvGeneratBean);
        EventBus.getDefault().post(new SolneViaEvent(1));
    }

    /**
     * Replaces any earlier state with a bean holding only status 3, then posts event code 3; no
     * sound or style is kept.
     */
    public final void reportFailure() {
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean listBean = new MVSoundListBean();
        listBean.setStatus(3);
        mvGeneratBean.setMvSoundListBean(listBean);
        VoiceStateCache.saveSolneViaInfo(mvGeneratBean);
        EventBus.getDefault().post(new SolneViaEvent(3));
    }

    /**
     * Clears the poll fields before reporting, so a later job starts counting from zero.
     */
    public final void giveUpAndFail(CelebrityAndCloneBean celebrityAndCloneBean, int soundId) {
        resetState();
        reportFailure();
    }

    /**
     * Stores a placeholder with status 2 so a reader of the cache sees the job as running before
     * any network reply arrives, then posts event code 2.
     */
    public final void reportProcessing() {
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean listBean = new MVSoundListBean();
        listBean.setStatus(2);
        mvGeneratBean.setMvSoundListBean(listBean);
        VoiceStateCache.saveSolneViaInfo(mvGeneratBean);
        EventBus.getDefault().post(new CloneEvent(2));
    }

    /**
     * Starts a job, with soundContext and the bean's style as the JSON body. An empty reply or a
     * network error ends in reportFailure, and no polling starts.
     */
    public void requestSoundChange(String soundContext, CelebrityAndCloneBean celebrityAndCloneBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", soundContext);
        params.put("soundStyles", celebrityAndCloneBean.getStyle());
        reportProcessing();
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, JSON.toJSONString(params),
                new BaseCallback(
                        new BaseCallback.BaseInterface() {
                            @Override
                            public void onSuccess(BaseItem data) {
                                if (data == null || TextUtils.isEmpty(data.getData())) {
                                    reportFailure();
                                    return;
                                }
                                JSONObject dataNode = JSON.parseObject(data.getData());
                                // Id of the queued sound; getIntValue yields 0 when the field is
                                // absent, and that 0 is then polled.
                                int soundId = dataNode.getIntValue("id");
                                dataNode.getString("sound");
                                pollSoundStatus(celebrityAndCloneBean, soundId);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                reportFailure();
                            }
                        }
                ));
    }

    /**
     * One polling step. It swaps per-id counts when the id differs from the last one and stops
     * after five requests for an id; otherwise it posts a list query filtered to that id. Example
     * for a job that stays at status 2: calls one to five raise pollCount from 0 to 5, and each
     * schedules a retry 10 seconds later. The sixth call finds 5 and fails the job, about 50
     * seconds after the first request plus network time.
     */
    public void pollSoundStatus(CelebrityAndCloneBean celebrityAndCloneBean, int soundId) {
        if (celebrityAndCloneBean == null) {
            reportFailure();
            return;
        }

        String currentId = idToString(soundId);
        // When the id changes, the old id's count is parked first, then the new id's saved count
        // is resumed, or 0 is used if none was saved.
        if (!currentId.equals(lastSoundId)) {
            if (lastSoundId != null) {
                pollCounts.put(lastSoundId, pollCount);
            }
            lastSoundId = currentId;
            Integer savedCount = pollCounts.remove(currentId);
            pollCount = savedCount == null ? 0 : savedCount;
        }

        if (pollCount >= 5) {
            giveUpAndFail(celebrityAndCloneBean, soundId);
            return;
        }
        pollCount++;

        Map<String, Object> params = new HashMap<>();
        params.put("nextId", 0);
        params.put("id", soundId);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(params),
                new BaseCallback(
                        new BaseCallback.BaseInterface() {
                            @Override
                            public void onSuccess(BaseItem data) {
                                try {
                                    if (data == null || TextUtils.isEmpty(data.getData())) {
                                        retryLater(celebrityAndCloneBean, soundId);
                                        return;
                                    }

                                    JSONObject listData = JSON.parseObject(data.getData());
                                    String listStr = listData.getString("list");
                                    List<MVSoundListBean> listBeans = JSON.parseArray(listStr, MVSoundListBean.class);
                                    // An absent or empty list throws here, and the catch below
                                    // turns that into another retry.
                                    MVSoundListBean item = listBeans.get(0);
                                    int status = item.getStatus();
                                    // Status 0 and 2 keep polling, 1 means done and 3 means
                                    // failed; both end states reset the poll fields before acting.
                                    switch (status) {
                                        case 0:
                                        case 2:
                                            // 继续轮询
                                            retryLater(celebrityAndCloneBean, soundId);
                                            break;
                                        case 1:
                                            // 停止轮询，保存结果并get时长
                                            resetState();
                                            measureDuration(item, celebrityAndCloneBean);
                                            break;
                                        case 3:
                                            // 停止轮询
                                            resetState();
                                            reportFailure();
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    // 异常也继续轮询
                                    retryLater(celebrityAndCloneBean, soundId);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // 请求失败也继续轮询
                                retryLater(celebrityAndCloneBean, soundId);
                            }
                        })
        );
    }

    /**
     * Forgets the current id and its count; counts parked in pollCounts stay.
     */
    public final void resetState() {
        lastSoundId = null;
        pollCount = 0;
    }

    /**
     * Schedules the next pollSoundStatus for the same id and bean 10 seconds later on the main
     * looper; the count check happens only when that call runs.
     */
    public final void retryLater(CelebrityAndCloneBean celebrityAndCloneBean, int soundId) {
        mainHandler.postDelayed(() -> pollSoundStatus(celebrityAndCloneBean, soundId), 10000);
    }
}
