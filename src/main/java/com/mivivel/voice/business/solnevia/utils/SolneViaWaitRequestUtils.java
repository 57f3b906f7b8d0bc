/*
 * Submits text and a clone style to start a voice-change generation, then polls the sound list for
 * that generation's id every ten seconds until it completes, fails, or has been polled five times.
 * Each state is published as an MVGeneratBean handed to SolneViaSpUtils plus an EventBus event:
 * CloneEvent(2) when work starts, SolneViaEvent(3) on failure and SolneViaEvent(1) on completion.
 * On completion a MediaPlayer opens the audio URL to read its duration, with a six-second
 * fallback, before completion is published. Retries are posted to the main looper through a
 * Handler.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.event.CloneEvent;
import com.mivivel.voice.business.solnevia.event.SolneViaEvent;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that starts a voice-change generation and polls its status. Retry state is a single
 * counter tied to one request id; counts of other ids being polled are kept aside per id.
 */
public class SolneViaWaitRequestUtils {
    /**
     * Created on the first getInstance call and reused afterwards; all polling state lives in this
     * one object.
     */
    private static SolneViaWaitRequestUtils instance;

    /**
     * Polls 1 to 5 raise the count from 0 to 5. The sixth call, 10 s after the fifth poll, sees 5
     * and fails, so if every status stays pending, failure arrives about 50 s after the first
     * poll.
     */
    private static final int MAX_RETRY_COUNT = 5; // 最大重试次数
    private static final long RETRY_DELAY = 10000; // 重试间隔：10秒

    private int currentRetryCount = 0;
    private String currentRequestId = null;
    /**
     * Holds the counts of ids that were switched away from mid-poll; an entry is removed when its
     * id becomes current again.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();

    private String TAG = "测试生成接口";

    /**
     * Main-looper handler used for the delayed retries.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public static SolneViaWaitRequestUtils getInstance() {
        if (null == instance) {
            synchronized (SolneViaWaitRequestUtils.class) {
                if (null == instance) {
                    instance = new SolneViaWaitRequestUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 克隆音色请求
     */
    public void postSoundModelSoundChange(String text, CelebrityAndCloneBean curCloneItem) {
        Map<String, Object> map = new HashMap<>();
        map.put("soundContext", text);
        map.put("soundStyles", curCloneItem.getStyle());

        // The generating state is published before the request is sent, so listeners see it even
        // when the request then fails and the failure state follows.
        handleWaitStatus();

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE,
                JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                            JSONObject jsonObject = JSON.parseObject(baseItem.getData());
                            // The returned id is what polling sends to the server and what the
                            // retry count is keyed on.
                            int curId = jsonObject.getIntValue("id");
                            jsonObject.getString("sound");

                            requestWaitSolneVia(curCloneItem, curId);
                        } else {
                            // 失败
                            handleFailedStatus();
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        handleFailedStatus();
                    }
                }));
    }

    /**
     * 等待魔法音色请求
     * @param curCloneItem 克隆详情
     * @param curId 魔法音id
     */
    public void requestWaitSolneVia(CelebrityAndCloneBean curCloneItem, int curId) {
        // A null clone item fails at once, without touching the retry counters.
        if (curCloneItem == null) {
            handleFailedStatus();
            return;
        }

        // When a different id is polled, the current count is saved and that id's saved count
        // (or zero) is restored.
        String requestId = getRequestId(curId);

        // 如果请求ID变化，切换计数
        if (!requestId.equals(currentRequestId)) {
            if (currentRequestId != null) {
                retryCounts.put(currentRequestId, currentRetryCount);
            }
            currentRequestId = requestId;
            // Example: while id 7 is at count 3, a call for id 9 saves 7→3 and starts 9 at 0;
            // switching back to 7 restores 3. Using remove means the map only holds ids that are
            // not current.
            Integer savedCount = retryCounts.remove(requestId);
            currentRetryCount = savedCount == null ? 0 : savedCount;
        }

        // 检查是否超过最大重试次数
        if (currentRetryCount >= MAX_RETRY_COUNT) {
            // Reaching the limit clears the counters and publishes failure without sending another
            // request.
            handleMaxRetryExceeded(curCloneItem, curId);
            return;
        }

        // The count is incremented before the request, so it equals the number of polls already
        // sent for this id.
        currentRetryCount++;

        Map<String, Object> infoMap = new HashMap<>();
        // The request asks for the list entry of this generation id, and only the first element of
        // the returned list is read.
        infoMap.put("nextId", 0);
        infoMap.put("id", curId);

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST,
                JSON.toJSONString(infoMap), new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        try {
                            if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                                JSONObject jsonObject = JSON.parseObject(baseItem.getData());
                                String list = jsonObject.getString("list");
                                List<MVSoundListBean> mvSoundListBeans = JSON.parseArray(list, MVSoundListBean.class);
                                // An empty list makes get(0) throw, and the catch below turns that
                                // into a retry.
                                MVSoundListBean mvSoundListBean = mvSoundListBeans.get(0);

                                // A status outside 0 to 3 matches no branch, so polling stops
                                // without any event or counter reset.
                                int status = mvSoundListBean.getStatus();
                                // 状态 0、2：重试 1：已完成 3：失败
                                if (status == 0) {
                                    // 重试
                                    retryRequest(curCloneItem, curId);
                                } else if (status == 1) {
                                    // 完成
                                    resetRetryCount();
                                    // The counters are reset before the duration lookup, which
                                    // publishes completion itself once it finishes or gives up.
                                    getAudioDuration(mvSoundListBean, curCloneItem);
                                } else if (status == 2) {
                                    // 生成中，重试
                                    retryRequest(curCloneItem, curId);
                                } else if (status == 3) {
                                    // 失败
                                    resetRetryCount();
                                    handleFailedStatus();
                                }
                            } else {
                                // 非预期成功响应，重试
                                retryRequest(curCloneItem, curId);
                            }
                        } catch (Exception e) {
                            // 解析异常，重试
                            retryRequest(curCloneItem, curId);
                        }

                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        // 请求错误，重试
                        retryRequest(curCloneItem, curId);
                    }
                }));
    }

    /**
     * Every retry path goes through the next requestWaitSolneVia call, so each one counts toward
     * MAX_RETRY_COUNT.
     */
    private void retryRequest(CelebrityAndCloneBean curCloneItem, int curId) {
        // Runs on the main looper after RETRY_DELAY; nothing here cancels a retry that is already
        // pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestWaitSolneVia(curCloneItem, curId);
            }
        }, RETRY_DELAY);
    }

    /**
     * Shares the failure path with status 3, after clearing the counters so a later generation
     * starts from zero.
     */
    private void handleMaxRetryExceeded(CelebrityAndCloneBean curCloneItem, int curId) {
        // 超过最大重试次数，按失败处理
        resetRetryCount();
        handleFailedStatus();
    }

    /**
     * Clears only the current id and count; counts saved for other ids in retryCounts are kept.
     */
    private void resetRetryCount() {
        currentRequestId = null;
        currentRetryCount = 0;
    }

    /**
     * The decimal string of the id is the key for both currentRequestId and retryCounts.
     */
    private String getRequestId(int curId) {
        return curId + "";
    }

    /**
     * 通知生成中
     */
    private void handleWaitStatus() {
        // Status 2 is the same generating value that the poll treats as retry; this path sends a
        // CloneEvent, while failure and completion send SolneViaEvent.
        MVGeneratBean bean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(2); // 生成中
        bean.setMvSoundListBean(soundListBean);
        SolneViaSpUtils.setMVGeneratBeanInfo(bean);

        EventBus.getDefault().post(new CloneEvent(2));
    }

    /**
     * 通知生成失败
     */
    private void handleFailedStatus() {
        // The stored bean carries only status 3, with no clone item attached.
        MVGeneratBean bean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(3); // 状态失败
        bean.setMvSoundListBean(soundListBean);
        SolneViaSpUtils.setMVGeneratBeanInfo(bean);

        EventBus.getDefault().post(new SolneViaEvent(3)); // 失败
    }

    /**
     * 通知生成魔法音生成完成
     */
    private void handleCompletedStatus(MVSoundListBean mvSoundListBean,
                                       CelebrityAndCloneBean curCloneItem) {

        // Completion stores the clone item together with the sound entry, whose duration was set
        // only if the player prepared.
        MVGeneratBean bean = new MVGeneratBean();
        bean.setCurCelebrityAndClone(curCloneItem);
        bean.setMvSoundListBean(mvSoundListBean);
        SolneViaSpUtils.setMVGeneratBeanInfo(bean);

        EventBus.getDefault().post(new SolneViaEvent(1));
    }

    /**
     * 获取已完成的音频的时长
     *
     * @param mvSoundListBean 合成参数
     */
    private void getAudioDuration(MVSoundListBean mvSoundListBean,
                                  CelebrityAndCloneBean curCloneItem) {
        // 获取音频文件的URL
        String audioUrl = mvSoundListBean.getSoundUrl();

        // 创建MediaPlayer对象
        MediaPlayer mediaPlayer = new MediaPlayer();

        // 添加超时处理
        final Handler handler = new Handler(Looper.getMainLooper());
        // Fallback fired 6 s after prepareAsync: it releases the player and publishes completion
        // without a duration.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // 超时处理
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 获取音频时长失败
                handleCompletedStatus(mvSoundListBean, curCloneItem);
            }
        };

        // If setDataSource or the setup fails, the catch below still publishes completion, so an
        // unreadable URL never blocks the result.
        try {
            // 设置音频数据源
            mediaPlayer.setDataSource(audioUrl);

            // 使用原子布尔值确保回调只执行一次
            final AtomicBoolean isHandled = new AtomicBoolean(false);

            // 准备MediaPlayer并注册监听器
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 取消超时
                    handler.removeCallbacks(timeoutRunnable);

                    // 确保只处理一次
                    if (!isHandled.getAndSet(true)) {
                        // 获取音频时长（毫秒）
                        int duration = mediaPlayer.getDuration();

                        // 获取音频时长成功
                        mvSoundListBean.setGetDuration(duration);
                        // The duration is read from the prepared player in milliseconds and stored
                        // on the sound entry before completion is published.
                        handleCompletedStatus(mvSoundListBean, curCloneItem);
                    }

                    // 最后释放资源
                    mediaPlayer.release();
                }
            });

            // 添加错误监听器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 取消超时
                    handler.removeCallbacks(timeoutRunnable);

                    // 确保只处理一次
                    if (!isHandled.getAndSet(true)) {
                        // 获取音频时长失败
                        handleCompletedStatus(mvSoundListBean, curCloneItem);
                    }

                    // 释放资源
                    mediaPlayer.release();

                    // Returning true tells MediaPlayer the error was handled, so its completion
                    // listener is not called.
                    return true; // true表示已经处理了错误
                }
            });

            // 异步准备
            mediaPlayer.prepareAsync();

            // 设置6秒超时
            handler.postDelayed(timeoutRunnable, 6000);

        } catch (Exception e) {
            // 取消超时
            handler.removeCallbacks(timeoutRunnable);

            e.printStackTrace();
            mediaPlayer.release();

            // 获取音频时长失败
            handleCompletedStatus(mvSoundListBean, curCloneItem);
        }
    }
}
