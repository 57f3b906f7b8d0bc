/*
 * Sends a sound-change request, then polls the sound list for the returned id every ten seconds
 * until it reaches a final status or runs out of retries. postSoundModelSoundChange is the entry
 * point. It records a wait snapshot first, then passes the returned id to requestWaitSolneVia.
 * Each outcome is stored through AiMessageSquareSpUtils.setInfo and announced as an
 * AiMessageSquareEvent: 2 for wait, 1 for completed, 3 for failed. Retry counts live in the
 * singleton, keyed by id, together with the id currently being polled, so every caller shares
 * them.
 */
package com.mivivel.voice.business.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AiMessageSquareRequestUtils {
    private String TAG = "AiMessageSquareRequestUtils";
    private static AiMessageSquareRequestUtils instance;
    // 重试配置
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Ten seconds, in milliseconds, between a failed or pending poll and the next one.
     */
    private static final long RETRY_DELAY = 10_000L;
    // 状态跟踪
    private int currentRetryCount = 0;
    private String currentRequestId = null;
    /**
     * Per-id attempt counts, so switching ids and back does not restart a budget; an entry is
     * removed when its id completes, fails or exhausts its budget.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Bound to the main looper, so every delayed retry runs requestWaitSolneVia on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two callers
     * that both passed the first check from each creating one.
     */
    public static AiMessageSquareRequestUtils getInstance() {
        if (instance == null) {
            synchronized (AiMessageSquareRequestUtils.class) {
                if (instance == null) {
                    instance = new AiMessageSquareRequestUtils();
                }
            }
        }
        return instance;
    }

    private AiMessageSquareRequestUtils() {
    }

    /**
     * Each call spends one attempt before sending. With a limit of 5, calls one to five send polls
     * with counts 1 to 5, and a sixth call sees 5 >= 5 and reports failure instead, so an id gets
     * at most five polls.
     */
    private void requestWaitSolneVia(CelebrityAndCloneBean celebrityAndCloneBean, int id) {
        if (celebrityAndCloneBean == null) {
            handleFailedStatus();
            return;
        }

        String idStr = String.valueOf(id);
        // A different id resumes its own budget. Repeated calls for the same id keep counting.
        if (!idStr.equals(currentRequestId)) {
            currentRequestId = idStr;
            Integer savedCount = retryCounts.get(idStr);
            currentRetryCount = savedCount == null ? 0 : savedCount;
        }

        // Clears both the map entry and the current id before reporting failure, so this id starts
        // fresh if it is ever polled again.
        if (currentRetryCount >= MAX_RETRY_COUNT) {
            retryCounts.remove(idStr);
            resetRetryCount();
            handleFailedStatus();
            return;
        }
        currentRetryCount++;
        retryCounts.put(idStr, currentRetryCount);
        // 请求数据
        Map<String, Object> map = new HashMap<>();
        map.put("nextId", 0);
        map.put("id", id);

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                retryRequest(celebrityAndCloneBean, id);
            }

            @Override
            public void onSuccess(BaseItem item) {
                try {
                    if (item == null || TextUtils.isEmpty(item.getData())) {
                        retryRequest(celebrityAndCloneBean, id);
                        return;
                    }

                    // Only the first list element is read; an empty or missing list throws here,
                    // and the catch below turns that into another retry.
                    MVSoundListBean solneViaLetterBean = JSON.parseArray(JSON.parseObject(item.getData()).getString("list"), MVSoundListBean.class).get(0);
                    int status = solneViaLetterBean.getStatus();

                    // 0 and 2 keep polling, 1 completes and 3 fails; any other status falls
                    // through silently, ending the polling with no event and leaving the id's
                    // count in the map.
                    switch (status) {
                        case 0:
                        case 2:
                            retryRequest(celebrityAndCloneBean, id);
                            break;
                        case 1:
                            // Counters are cleared before the completion is reported, so a later
                            // poll for the same id starts from zero.
                            retryCounts.remove(String.valueOf(id));
                            resetRetryCount();
                            handleCompletedStatus(solneViaLetterBean, celebrityAndCloneBean);
                            break;
                        case 3:
                            retryCounts.remove(String.valueOf(id));
                            resetRetryCount();
                            handleFailedStatus();
                            break;
                    }
                } catch (Exception e) {
                    retryRequest(celebrityAndCloneBean, id);
                }
            }
        }));
    }

    /**
     * Does not touch the counter. The next requestWaitSolneVia call counts the attempt.
     */
    private void retryRequest(CelebrityAndCloneBean bean, int id) {
        handler.postDelayed(() -> requestWaitSolneVia(bean, id), RETRY_DELAY);
    }

    /**
     * Also clears the id, so the next poll for any id reloads that id's own count.
     */
    private void resetRetryCount() {
        currentRetryCount = 0;
        currentRequestId = null;
    }

    // 状态处理方法
    private void handleCompletedStatus(MVSoundListBean bean, CelebrityAndCloneBean celebrityBean) {
        // The completed snapshot keeps both the polled sound entry and the chosen bean.
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        mvGeneratBean.setCurCelebrityAndClone(celebrityBean);
        mvGeneratBean.setMvSoundListBean(bean);
        AiMessageSquareSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new AiMessageSquareEvent(1));
    }

    /**
     * The failed snapshot holds only a status of 3 and no chosen bean; the null checks use it as
     * well, before any request is sent.
     */
    private void handleFailedStatus() {
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(3);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        AiMessageSquareSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new AiMessageSquareEvent(3));
    }

    /**
     * The wait snapshot pairs status 2 with the chosen bean, so a stored state is available before
     * the server answers.
     */
    private void handleWaitStatus(CelebrityAndCloneBean celebrityBean) {
        MVGeneratBean mvGeneratBean = new MVGeneratBean();
        MVSoundListBean soundListBean = new MVSoundListBean();
        soundListBean.setStatus(2);
        mvGeneratBean.setMvSoundListBean(soundListBean);
        mvGeneratBean.setCurCelebrityAndClone(celebrityBean);
        AiMessageSquareSpUtils.setInfo(mvGeneratBean);
        EventBus.getDefault().post(new AiMessageSquareEvent(2));
    }

    /**
     * A null bean fails immediately without any network call; otherwise the wait state is stored
     * and posted before the request goes out.
     */
    public void postSoundModelSoundChange(String ttsContextTrim, CelebrityAndCloneBean celebrityAndCloneBean) {
        if (celebrityAndCloneBean == null) {
            handleFailedStatus();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("soundContext", ttsContextTrim);
        map.put("soundStyles", celebrityAndCloneBean.getStyle());
        handleWaitStatus(celebrityAndCloneBean);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                handleFailedStatus();
            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    handleFailedStatus();
                    return;
                }
                // fastjson's getIntValue returns 0 when "id" is absent, and that 0 is then polled
                // like any other id.
                int id = JSON.parseObject(baseItem.getData()).getIntValue("id");
                // 继续请求
                requestWaitSolneVia(celebrityAndCloneBean, id);
            }
        }));
    }
}
