/*
 * Runs one AI voice generation from submission to a final state: it posts the text and voice
 * style, then polls the server by the returned id, waiting ten seconds between polls, and on
 * success looks up the audio duration before finishing. Each state change (waiting, completed,
 * failed) is written through FloatAivoiceSpUtils and then announced with a FloatAivoiceEvent on
 * the default EventBus. The singleton keeps the retry count for the id being polled, plus saved
 * counts for other ids. A main-looper Handler runs the delayed polls and the duration timeout.
 * Calls go postSoundModelSoundChange, then requestWaitSolneVia repeated through retryRequest, then
 * fetchAudioDurationThenComplete and handleCompletedStatus; submission and polling can instead end
 * in handleFailedStatus.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.AudioUtil;

import logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class FloatAivoiceRequestUtils {


    private static final String TAG = "FloatAivoiceRequestUtils";
    private static final Logger log = Logger.getLogger(FloatAivoiceRequestUtils.class);

    private static final long RETRY_DELAY = 10 * 1000L; // 10秒
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a partly constructed object.
     */
    private static volatile FloatAivoiceRequestUtils instance;
    private int currentRetryCount = 0; // 当前重试次数
    private String currentRequestId = null; // 当前请求的唯一ID
    /**
     * Counts set aside for ids that stopped being current; an entry is removed once its id becomes
     * current again.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * Bound to the main looper, so delayed polls and the duration timeout run on the main thread;
     * removeCallbacks on this handler cancels the timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    private FloatAivoiceRequestUtils() {
    }


    public static FloatAivoiceRequestUtils getInstance() {
        if (instance == null) {
            synchronized (FloatAivoiceRequestUtils.class) {
                if (instance == null) {
                    instance = new FloatAivoiceRequestUtils();
                }
            }
        }
        return instance;
    }




    /**
     * A null bean fails at once with no request sent; otherwise the waiting state is stored before
     * the call, so even a fast error moves from waiting to failed.
     */
    public void postSoundModelSoundChange(String soundContext, CelebrityAndCloneBean textToVoiceBean) {
        if (textToVoiceBean == null) {
            handleFailedStatus();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("soundContext", soundContext);
        map.put("soundStyles", textToVoiceBean.getStyle());

        //发起请求前先进入等待状态
        handleWaitStatus(textToVoiceBean);

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String errorMsg) {
                handleFailedStatus();
            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    handleFailedStatus();
                    return;
                }

                // The response data must carry an integer "id", which identifies the job for
                // polling; a missing body or id counts as a failed submission.
                Integer id = JSON.parseObject(baseItem.getData()).getInteger("id");
                if (id == null) {
                    handleFailedStatus();
                    return;
                }
                // The first poll runs immediately; only later polls are delayed.
                requestWaitSolneVia(textToVoiceBean, id);
            }
        }));
    }

    /**
     * Polls generation status once per call and either schedules another call, completes, or
     * fails; the retry budget is tracked per id in the shared fields.
     */
    private void requestWaitSolneVia(CelebrityAndCloneBean textToVoiceBean, int id) {
        if (textToVoiceBean == null) {
            handleFailedStatus();
            return;
        }

        // 生成当前请求的唯一ID
        String requestId = String.valueOf(id);

        // 如果是新请求，切换重试次数
        if (!requestId.equals(currentRequestId)) {
            // The retry count belongs to one id. A different id keeps the current count aside and
            // resumes its own saved count, or zero.
            if (currentRequestId != null) {
                retryCounts.put(currentRequestId, currentRetryCount);
            }
            currentRequestId = requestId;
            // Removing the entry keeps the map from holding the id that is now tracked in
            // currentRetryCount.
            Integer savedCount = retryCounts.remove(requestId);
            currentRetryCount = savedCount == null ? 0 : savedCount;
        }

        // 检查是否超过最大重试次数
        if (currentRetryCount >= MAX_RETRY_COUNT) {
            // Clearing before failing lets the next id start from zero; entries saved for other
            // ids in retryCounts stay.
            resetRetryCount();
            handleFailedStatus();
            return;
        }

        // 增加重试次数
        currentRetryCount++;
        Map<String, Object> map = new HashMap<>();
        // Asks for the list that starts at nextId 0 for this id; only the first element of the
        // returned "list" is inspected.
        map.put("nextId", 0);
        map.put("id", id);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {

            @Override
            public void onError(int code, String errorMsg) {
                retryRequest(textToVoiceBean, id);
            }


            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    // 解析数据
                    if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                        retryRequest(textToVoiceBean, id);
                        return;
                    }

                    String data = baseItem.getData();
                    List<MVSoundListBean> mvSoundListBeans = JSON.parseArray(JSON.parseObject(data).getString("list"), MVSoundListBean.class);

                    if (mvSoundListBeans == null || mvSoundListBeans.isEmpty()) {
                        retryRequest(textToVoiceBean, id);
                        return;
                    }

                    MVSoundListBean soundListBean = mvSoundListBeans.get(0);
                    int status = soundListBean.getStatus();

                    // 根据状态进行处理
                    switch (status) {
                        case 0:
                        case 2: // 生成中
                            retryRequest(textToVoiceBean, id);
                            break;
                        case 1: // 生成完成
                            // Reset before the duration lookup because polling is over for this id
                            // even though completion is still pending.
                            resetRetryCount();
                            fetchAudioDurationThenComplete(soundListBean, textToVoiceBean);
                            break;
                        case 3: // 生成失败
                            resetRetryCount();
                            handleFailedStatus();
                            break;
                        default:
                            retryRequest(textToVoiceBean, id);
                            break;
                    }

                } catch (Exception e) {
                    // A parse error in the response is treated like an unfinished job and retried
                    // rather than failed.
                    retryRequest(textToVoiceBean, id);
                }
            }

        }));
    }

    /**
     * 获取音频时长 然后视为生成完成
     */
    private void fetchAudioDurationThenComplete(MVSoundListBean soundListBean, CelebrityAndCloneBean textToVoiceBean) {
        String soundUrl = soundListBean.getSoundUrl();
        // With no URL there is nothing to measure, so completion goes ahead with whatever duration
        // the parsed bean already holds.
        if (TextUtils.isEmpty(soundUrl)) {
            handleCompletedStatus(soundListBean, textToVoiceBean);
            return;
        }

        // The timeout, the success callback and the error callback can each finish the job;
        // compareAndSet lets only the first one run, so handleCompletedStatus is called exactly
        // once.
        final AtomicBoolean handled = new AtomicBoolean(false);
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (handled.compareAndSet(false, true)) {
                    Log.w(TAG, "fetchAudioDuration timeout, skip duration");
                    soundListBean.setGetDuration(0);
                    handleCompletedStatus(soundListBean, textToVoiceBean);
                }
            }
        };

        // If the duration lookup has not answered within 15 seconds, the result is completed with
        // duration 0.
        handler.postDelayed(timeoutRunnable, 15 * 1000L);

        AudioUtil.getNetworkAudioDuration(BaseApplication.getInstance().getApplicationContext(),soundUrl, new AudioUtil.OnDurationCallback() {
            @Override
            public void onSuccess(long durationMs) {
                if (handled.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeoutRunnable);
                    // Stored as int milliseconds, so a 2.5 second clip is saved as 2500.
                    soundListBean.setGetDuration((int) durationMs);
                    handleCompletedStatus(soundListBean, textToVoiceBean);
                }
            }

            @Override
            public void onError(String message) {
                if (handled.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeoutRunnable);
                    Log.e(TAG, "fetchAudioDuration failed: " + message);
                    soundListBean.setGetDuration(0);
                    handleCompletedStatus(soundListBean, textToVoiceBean);
                }
            }
        });

    }

    // 处理生成完成状态
    private void handleCompletedStatus(MVSoundListBean soundListBean, CelebrityAndCloneBean textToVoiceBean) {
        // Saves the server's list entry together with the chosen voice, then posts event code 1,
        // which matches status 1.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        mvGeneratBean.setCurCelebrityAndClone(textToVoiceBean);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        FloatAivoiceSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new FloatAivoiceEvent(1));
    }

    // 处理等待状态（发起请求前执行）
    private void handleWaitStatus(CelebrityAndCloneBean textToVoiceBean) {
        // A fresh list entry with status 2 stands for the job until polling returns; event code 2
        // matches it.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean mvSoundListBean = new MVSoundListBean();
        mvSoundListBean.setStatus(2); // 生成中
        mvGeneratBean.setMvSoundListBean(mvSoundListBean);
        mvGeneratBean.setCurCelebrityAndClone(textToVoiceBean);
        FloatAivoiceSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new FloatAivoiceEvent(2));
        Log.e("FloatAivoiceContainer", "handleWaitStatus:等待状态 " );
    }

    // 处理失败状态
    private void handleFailedStatus() {
        // The failure bean carries status 3 and event code 3; the voice is copied from the stored
        // info because some failure paths, such as a null bean at submission, have no voice to
        // pass in.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean mvSoundListBean = new MVSoundListBean();
        mvSoundListBean.setStatus(3); // 生成失败
        mvGeneratBean.setMvSoundListBean(mvSoundListBean);

        MVGeneratBean oldInfo = FloatAivoiceSpUtils.getInfo();
        if (oldInfo != null && oldInfo.getCurCelebrityAndClone() != null) {
            mvGeneratBean.setCurCelebrityAndClone(oldInfo.getCurCelebrityAndClone());
        }
        FloatAivoiceSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new FloatAivoiceEvent(3));
    }

    // 重置重试计数
    private void resetRetryCount() {
        // Only the current id is cleared; counts saved for other ids in retryCounts are left as
        // they are.
        currentRequestId = null;
        currentRetryCount = 0;
    }

    // 延迟重试请求
    private void retryRequest(CelebrityAndCloneBean textToVoiceBean, int id) {
        // The retry re-enters requestWaitSolneVia, which is where the count is checked and
        // incremented.
        handler.postDelayed(() -> requestWaitSolneVia(textToVoiceBean, id), RETRY_DELAY);
    }

}
