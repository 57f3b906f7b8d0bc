/*
 * Drives one text-to-speech job from submission to a final result. It reports progress by saving
 * an MVGeneratBean through SolneViaSpUtils and posting a TextSpeechEvent with the same status
 * code. postSoundModelSoundChange saves the waiting state and submits the text, and the id the
 * server returns is polled through requestWaitTextSpeech. That method reschedules itself on the
 * main thread every ten seconds until the server reports success or failure, or until five polls
 * are used up. On success the audio is first probed for its duration, and only then is the
 * completed state saved.
 */
package com.mivivel.voice.business.Tools.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.Tools.event.TextSpeechEvent;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TextPlusWaitRequestUtils {
    /**
     * Created lazily once; the second null check inside the lock covers a thread that passed the
     * first check while another was constructing the instance.
     */
    private static TextPlusWaitRequestUtils instance;
    /**
     * Main-looper handler, so delayed polls are re-issued on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With five polls ten seconds apart, a job that never settles is polled at 0, 10, 20, 30 and
     * 40 seconds, and the call at about 50 seconds reports failure.
     */
    private static final long RETRY_DELAY = 10000; // 10秒
    private static final int MAX_RETRY_COUNT = 5; // 最大重试次数

    // 用于追踪当前请求的ID和重试次数
    private String currentRequestId = null;
    /**
     * These mirror the latest poll's id and count, and resetRetryCount clears them. The limit
     * check itself reads the count from retryCounts.
     */
    private int currentRetryCount = 0;
    /**
     * Poll counts keyed by the job id as a string. An entry is removed when its job succeeds,
     * fails or runs out of polls.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();

    public static TextPlusWaitRequestUtils getInstance() {
        if (instance == null) {
            synchronized (TextPlusWaitRequestUtils.class) {
                if (instance == null) {
                    instance = new TextPlusWaitRequestUtils();
                }
            }
        }
        return instance;
    }

    /** 获取音频时长 */
    private void getAudioDuration(MVSoundListBean mvSoundListBean, CelebrityAndCloneBean curCelebrityAndClone) {
        // Prepares the URL asynchronously only to read its duration. Whichever comes first of
        // prepared, error or the six-second timeout leads to handleCompletedStatus, so the result
        // is saved even when the duration stays unknown.
        String audioUrl = mvSoundListBean.getSoundUrl();
        MediaPlayer mediaPlayer = new MediaPlayer();
        Handler handler = new Handler(Looper.getMainLooper());

        // Runs if neither listener has cancelled it within six seconds. It releases the player and
        // reports completion without setting a duration.
        Runnable timeoutRunnable = () -> {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handleCompletedStatus(mvSoundListBean, curCelebrityAndClone);
        };

        try {
            mediaPlayer.setDataSource(audioUrl);
            AtomicBoolean isHandled = new AtomicBoolean(false);  // 添加标志位防止重复调用

            mediaPlayer.setOnPreparedListener(mp -> {
                handler.removeCallbacks(timeoutRunnable); // 取消超时任务

                if (!isHandled.getAndSet(true)) {  // 确保只执行一次
                    // MediaPlayer reports the duration in milliseconds, and it is stored on the
                    // bean before the bean is saved.
                    int duration = mediaPlayer.getDuration();
                    mvSoundListBean.setGetDuration(duration);
                    handleCompletedStatus(mvSoundListBean, curCelebrityAndClone);
                }
                mediaPlayer.release();
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(timeoutRunnable);
                if (!isHandled.getAndSet(true)) {  // 确保只执行一次
                    // 发生错误也继续执行后续操作
                    handleCompletedStatus(mvSoundListBean, curCelebrityAndClone);
                }
                mediaPlayer.release();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });

            mediaPlayer.prepareAsync(); // 使用异步准备

            // 设置总的超时时间为6秒
            handler.postDelayed(timeoutRunnable, 6000);

        } catch (Exception e) {
            // Setup threw, so no listener will fire; the job is finished directly here, and any
            // pending timeout is dropped so completion is not reported twice.
            handler.removeCallbacks(timeoutRunnable);
            mediaPlayer.release();
            e.printStackTrace();
            // 发生异常时也继续执行后续操作
            handleCompletedStatus(mvSoundListBean, curCelebrityAndClone);
        }
    }



    // region 合成语音接口

    // region 调用合成语音接口

    public void postSoundModelSoundChange(String soundContext,
                                          CelebrityAndCloneBean curCelebrityAndClone) {

        // The body carries the text and the chosen voice's style. The waiting state is saved and
        // broadcast before the request goes out, so subscribers can show progress right away.
        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", soundContext);
        params.put("soundStyles", curCelebrityAndClone.getStyle());
        handleWaitStatus();

        String url = NetWork.SOUNDMODEL_SOUND_CHANGE;
        OkHttpHelp.postOkUserHttpForJson(url,
                JSON.toJSONString(params),
                new BaseCallback(
                        new BaseCallback.BaseInterface() {
                            @Override
                            public void onSuccess(BaseItem backInfo) {
                                if (backInfo == null || TextUtils.isEmpty(backInfo.getData())) {
                                    handleFailedStatus();
                                    return;
                                }

                                JSONObject data = JSON.parseObject(backInfo.getData());
                                // Only the returned id is used, and it becomes the key for polling
                                // and for the retry counter.
                                int id = data.getIntValue("id");
                                data.getString("sound");
                                requestWaitTextSpeech(curCelebrityAndClone, id);
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                handleFailedStatus();
                            }
                        }
                ));

    }

    // endregion

    // region 获取合成语音状态

    public void requestWaitTextSpeech(CelebrityAndCloneBean item, int id) {
        if (item == null) {
            handleFailedStatus();
            return;
        }
        // Counts persist across the delayed re-calls for one id. For example, the third call for
        // id 42 reads 2 under key "42", passes the limit check and stores 3.
        String requestId = getRequestId(id);

        // 每个请求ID单独记录重试次数
        currentRequestId = requestId;
        Integer savedCount = retryCounts.get(requestId);
        currentRetryCount = savedCount == null ? 0 : savedCount;

        // 如果超过最大重试次数，直接返回失败
        if (currentRetryCount >= MAX_RETRY_COUNT) {
            handleMaxRetryExceeded(item, id);
            return;
        }
        currentRetryCount++;
        retryCounts.put(requestId, currentRetryCount);

        String url = NetWork.SOUNDMODEL_SOUND_LIST;
        Map<String, Object> params = new HashMap<>();
        // nextId 0 together with the job id asks the list endpoint for that job, and only the
        // first entry of the returned list is read.
        params.put("nextId", 0);
        params.put("id", id);
        OkHttpHelp.postOkUserHttpForJson(url,
                JSON.toJSONString(params),
                new BaseCallback(
                        new BaseCallback.BaseInterface() {
                            @Override
                            public void onSuccess(BaseItem backInfo) {
                                try {
                                    if (backInfo == null || TextUtils.isEmpty(backInfo.getData())) {
                                        retryRequest(item, id);
                                        return;
                                    }

                                    JSONObject resObj = JSON.parseObject(backInfo.getData());
                                    List<MVSoundListBean> cList = JSON.parseArray(resObj.getString("list"), MVSoundListBean.class);
                                    // An empty or missing list makes this throw, and the catch
                                    // below turns that into a retry like any other unreadable
                                    // response.
                                    MVSoundListBean mvSoundListBean = cList.get(0);
                                    int status = mvSoundListBean.getStatus();

                                    // Statuses 0 and 2 keep polling, while 1 and 3 end the job and
                                    // drop its counter. Any other value neither retries nor
                                    // reports, so the saved waiting state stays as it is.
                                    switch (status) {
                                        case 0:
                                            retryRequest(item, id);
                                            break;
                                        case 1:  // 转化成功
                                            retryCounts.remove(getRequestId(id));
                                            resetRetryCount();
                                            // Success is saved and broadcast only after the
                                            // duration probe has finished.
                                            getAudioDuration(mvSoundListBean, item);
                                            break;
                                        case 2:  // 转化中
                                            retryRequest(item, id);
                                            break;
                                        case 3:  // 转化失败
                                            retryCounts.remove(getRequestId(id));
                                            resetRetryCount();
                                            handleFailedStatus();
                                            break;
                                    }
                                } catch (Exception e) {
                                    retryRequest(item, id);
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                // Network errors use up the same five-poll budget as pending
                                // statuses.
                                retryRequest(item, id);
                            }
                        }
                ));

    }

    //endregion

    // region 辅助方法

    /** 获取请求ID */
    private String getRequestId(int id) {
        return String.valueOf(id);
    }

    /** 重试请求 */
    private void retryRequest(CelebrityAndCloneBean item, int id) {
        // The retry re-enters requestWaitTextSpeech, which increments the count before sending, so
        // the limit check there is what ends the loop.
        handler.postDelayed(() -> requestWaitTextSpeech(item, id), RETRY_DELAY);
    }

    /** 重置重试计数 */
    private void resetRetryCount() {
        currentRequestId = null;
        currentRetryCount = 0;
    }

    /** 处理完成状态 */
    private void handleCompletedStatus(MVSoundListBean mvSoundListBean,
                                       CelebrityAndCloneBean item) {
        // Saves the finished sound together with the voice that produced it, then posts state 1 so
        // subscribers read the saved info.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        mvGeneratBean.setCurCelebrityAndClone(item);
        mvGeneratBean.setMvSoundListBean(mvSoundListBean);
        SolneViaSpUtils.setTextSpeechPlusInfo(mvGeneratBean);
        EventBus.getDefault().post(new TextSpeechEvent(1));
    }

    /** 处理失败状态 */
    private void handleFailedStatus() {
        // Saves a placeholder with status 3 and no voice, then posts state 3, so subscribers see
        // the same code in the event and in the saved bean.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(3);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        SolneViaSpUtils.setTextSpeechPlusInfo(mvGeneratBean);
        EventBus.getDefault().post(new TextSpeechEvent(3));
    }

    private void handleWaitStatus() {
        // Built like the failure path but with status 2, so the saved info reads as in progress
        // while polling runs.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(2);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        SolneViaSpUtils.setTextSpeechPlusInfo(mvGeneratBean);
        EventBus.getDefault().post(new TextSpeechEvent(2));
    }

    /** 处理超过最大重试次数的情况 */
    private void handleMaxRetryExceeded(CelebrityAndCloneBean item, int id) {
        // Dropping the counter lets a later request with the same id start again from zero.
        retryCounts.remove(getRequestId(id));
        resetRetryCount();
        handleFailedStatus();
    }

    // endregion

}
