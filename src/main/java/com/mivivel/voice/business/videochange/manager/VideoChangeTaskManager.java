/*
 * Runs one voice-change job at a time over a video. The pipeline is: speech recognition on the
 * extracted audio, a backend request that returns a job id, polling on the main-thread Handler
 * until the backend reports a sound URL, a download on a single worker thread, and an FFmpeg merge
 * of that audio into the original video. The singleton holds the shared state: currentTask,
 * pollCount, the pending Handler messages and the in-flight download Call. cancelRequests clears
 * the last three together, so both failure and reset stop everything queued. Each stage sets the
 * task status before it starts, and every listener receives the same task object after each
 * change.
 */
package com.mivivel.voice.business.videochange.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.videochange.bean.VideoChangeTask;
import com.mivivel.voice.business.videochange.utils.VideoASRUtils;
import com.mivivel.voice.business.videochange.utils.VideoFFmpegUtils;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import http.HttpRequestFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 视频变声任务管理器（单例）
 *
 * <p>功能流水线：
 * <ol>
 *   <li>{@link VideoASRUtils} 语音识别 → 识别文本</li>
 *   <li>调用后端变声接口 → 获取 taskId</li>
 *   <li>每 2 秒轮询一次任务状态（最多 60 次 / 120 秒超时）→ 获取变声音频地址</li>
 *   <li>下载变声音频至本地缓存</li>
 *   <li>{@link VideoFFmpegUtils} 合并音频与视频 → 获得最终文件</li>
 * </ol>
 *
 * <p>任务状态（{@link VideoChangeTask#getStatus()}）：
 * <pre>
 *   1 = 语音识别中
 *   2 = 变声中
 *   3 = 音视频合成中
 *   4 = 合成完成（成功）
 *   5 = 任务失败
 * </pre>
 *
 * <p>注意：
 * <ul>
 *   <li>最终结果视频保存至应用 files 目录下的 {@code video_change/}。</li>
 *   <li>下载的变声音频保存至应用 cache 目录下的 {@code temp_audio/}，合并成功后删除。</li>
 *   <li>任务进行中如需取消，调用 {@link #resetTask()}。</li>
 * </ul>
 *
 * <p>用法示例（Activity/Fragment）：
 * <pre>
 *   VideoChangeTaskManager manager = VideoChangeTaskManager.getInstance();
 *   manager.addListener(listener);
 *   // 提交任务（传入 CelebrityAndCloneBean）：
 *   manager.submitVideoChangeTask(audioPath, videoPath, voiceBean);
 *   // 退出页面时：
 *   manager.removeListener(listener);
 * </pre>
 */
public class VideoChangeTaskManager {

    // ===== 全局常量 =====
    private static final String TAG = "VideoChangeTaskManager";
    /**
     * Both backend requests and the download Request carry this tag, so a single cancelTag call in
     * cancelRequests targets all of them.
     */
    private static final String TAG_VC = "video_change_task";

    /** 最终变声视频存储目录（files/video_change） */
    private static final String RESULT_VIDEO_DIR = "video_change";

    /**
     * 网络下载的变声音频临时存储目录（cache/temp_audio）
     * 合并成功后删除，不长期占用存储空间
     */
    private static final String TEMP_AUDIO_DIR = "temp_audio";

    /** 状态轮询间隔（毫秒） */
    private static final long POLL_INTERVAL = 2000L;

    /** 最大轮询次数（2s × 60 = 120s 超时） */
    private static final int MAX_POLL_COUNT = 60;

    // ===== 轮询接口返回的 status =====
    private static final int STATUS_CODE_DEFAULT = 0; // 未完成，继续轮询
    /**
     * These codes come from the poll response and are separate from the task status values 1 to 5.
     * handlePollResult treats any value other than 0, 1 or 2 as failure.
     */
    private static final int STATUS_CODE_DONE    = 1; // 已完成，可取 soundUrl
    private static final int STATUS_CODE_WAITING = 2; // 处理中，继续轮询

    // ===== 内部回调接口 =====

    public interface DownloadCallback {
        /**
         * Receives the localPath given to downloadFile. downloadFile posts both callbacks through
         * the main-thread Handler.
         */
        void onSuccess(String localPath);
        /**
         * The reason is "HTTP " plus the status code for an unsuccessful response, or the
         * exception message, which may be null.
         */
        void onFail(String reason);
    }

    public interface TaskStatusListener {
        /**
         * Receives the live currentTask instance, not a copy, and receives null after resetTask.
         */
        void onStatusChanged(VideoChangeTask task);
    }

    // ===== 单例 =====
    /** volatile 保证多线程下双重检查锁正确性 */
    private static volatile VideoChangeTaskManager instance;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static VideoChangeTaskManager getInstance() {
        if (instance == null) {
            synchronized (VideoChangeTaskManager.class) {
                if (instance == null) {
                    instance = new VideoChangeTaskManager();
                }
            }
        }
        return instance;
    }

    // ===== 实例字段 =====

    /** 主线程 Handler，用于切换线程及延时轮询 */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 当前唯一任务（仅允许同时持有一个任务）。
     * volatile 保证 getCurrentTask() / hasRunningTask() 等跨线程读取时的可见性。
     */
    private volatile VideoChangeTask currentTask;

    /** UI 层状态监听器列表，通知时遍历其快照 */
    private final List<TaskStatusListener> listenerList = new ArrayList<>();

    /** 单线程执行器，downloadFile 在其中执行 */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    /**
     * 音频下载 Call，用于任务取消时中断正在进行的网络下载。
     * volatile 保证多线程读写可见性（downloadFile 线程写入、取消线程读取）。
     */
    private volatile Call currentDownloadCall;

    /** 轮询计数器，每次开始轮询时重置，限制最大轮询时间 */
    private int pollCount;

    /** 私有构造，不允许外部 new */
    private VideoChangeTaskManager() {
        // 实例字段已在声明处完成初始化，此处无需额外操作
    }

    // =========================================================
    //  公共 API
    // =========================================================

    /** 添加 UI 层状态监听器（去重） */
    public void addListener(TaskStatusListener listener) {
        // contains compares with equals, so registering the same listener twice keeps a single
        // entry. A null listener is ignored.
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /** 获取当前任务（可能为 null） */
    public VideoChangeTask getCurrentTask() {
        return currentTask;
    }

    /** 是否存在正在运行的任务（识别中、变声中或合成中） */
    public boolean hasRunningTask() {
        // Statuses 4 and 5 count as not running, so a finished or failed task still held in
        // currentTask does not block a new submission.
        if (currentTask == null) return false;
        int status = currentTask.getStatus();
        return status == 1
                || status == 2
                || status == 3;
    }

    /** 移除状态监听器 */
    public void removeListener(TaskStatusListener listener) {
        // Removing a listener that was never added, or null, leaves the list unchanged.
        listenerList.remove(listener);
    }

    // =========================================================
    //  任务生命周期管理
    // =========================================================

    /**
     * 重置任务。
     *
     * <p>执行以下清理动作：
     * <ul>
     *   <li>取消所有待执行的 Handler 消息（轮询回调等）</li>
     *   <li>取消已发出的变声网络请求（通过 tag 取消）</li>
     *   <li>中断正在进行的音频下载（通过 Call 对象取消）</li>
     *   <li>清空 currentTask，使后续 submitVideoChangeTask 可以放行</li>
     *   <li>重置轮询计数器</li>
     * </ul>
     */
    public void resetTask() {
        // Pending polls are removed first. Callbacks that still arrive then find currentTask null
        // or replaced, and the checks in doPoll, handlePollResult and the captured-task
        // comparisons make them return.
        cancelRequests();        // 取消 Handler 回调 + 中断网络 + 中断下载
        currentTask = null;      // 清空任务，解开 submitVideoChangeTask 的防重检查
        pollCount = 0;           // 轮询计数器归零
        // Listeners receive null here, which is the only notification that carries no task.
        notifyStatusChanged();   // 通知 UI（此时任务为 null）
    }

    /**
     * 统一取消：清空 Handler 回调 + 按 tag 取消网络请求 + 中断下载。
     *
     * <p>下载通过 {@link Call#cancel()} 中断。
     */
    private void cancelRequests() {
        // A null token removes every pending Runnable on this Handler. This includes scheduled
        // polls and any download result posted by postToMainThread that has not yet run.
        handler.removeCallbacksAndMessages(null);
        HttpRequestFactory.getInstance().cancelTag(TAG_VC);
        // The volatile field is copied to a local so the null check and cancel act on the same
        // Call even if the worker thread clears the field in between.
        Call call = currentDownloadCall;
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        currentDownloadCall = null;
    }

    // =========================================================
    //  公共提交入口
    // =========================================================

    /**
     * 提交视频变声任务。
     *
     * @param audioPath 已提取的音频文件本地路径
     * @param videoPath 原始视频本地路径
     * @param voice     变声风格对象
     */
    public void submitVideoChangeTask(String audioPath, String videoPath, CelebrityAndCloneBean voice) {
        // Only statuses 1 to 3 block submission. A completed or failed task is simply replaced by
        // the new one.
        if (hasRunningTask()) {
            Log.w(TAG, "submitVideoChangeTask: 已有运行中任务，本次提交被拦截");
            return;
        }
        // A null voice is rejected before any state changes, so the previous task and the
        // listeners are left untouched.
        if (voice == null) {
            Log.w(TAG, "submitVideoChangeTask: voice 为空，放弃提交");
            return;
        }

        // 创建任务实例，初始状态为"语音识别中（1）"
        currentTask = new VideoChangeTask();
        currentTask.setAudioPath(audioPath);
        currentTask.setVideoPath(videoPath);
        currentTask.setVoiceStyle(voice.getStyle());
        currentTask.setVoiceName(voice.getTitle());
        currentTask.setVoiceAvatar(voice.getImgUrl());
        // step1_ASRToText sets status 1 again, so listeners are notified twice with status 1.
        currentTask.setStatus(1); // 立即切换为 ASR 进行中
        // Creation time is stored in epoch milliseconds.
        currentTask.setCreatedAt(System.currentTimeMillis());
        notifyStatusChanged();

        // 进入流水线第一步：语音识别
        step1_ASRToText();
    }

    // =========================================================
    //  内部流程（按顺序）
    // =========================================================

    /**
     * 步骤 1：语音识别 → 识别出的文本。
     * audioPath 为调用方已提取的音频文件，直接交给 ASR 处理。
     */
    private void step1_ASRToText() {
        updateStatus(1);
        // The task is captured so callbacks can compare identity. Both resetTask and a later
        // submission make currentTask a different reference.
        final VideoChangeTask task = currentTask;
        VideoASRUtils.recognize(currentTask.getAudioPath(), new VideoASRUtils.ASRCallback() {
            @Override
            public void onResult(String text) {
                // onError performs the same check, so a result for a replaced task is ignored.
                if (currentTask != task) return; // 任务已被重置，丢弃结果
                // The recognized text is stored unchanged, even if empty, and becomes soundContext
                // in step 2.
                currentTask.setRecognizedText(text);
                step2_SubmitSoundChange();
            }

            @Override
            public void onError(String errorMsg) {
                if (currentTask != task) return; // 任务已被重置，丢弃结果
                onTaskFailed("语音识别失败：" + errorMsg);
            }
        });
    }

    /**
     * 步骤 2：提交变声任务 → 获取 taskId。
     */
    private void step2_SubmitSoundChange() {
        updateStatus(2);

        Map<String, Object> body = new HashMap<>();
        body.put("soundContext", currentTask.getRecognizedText()); // ASR 识别文本
        body.put("soundStyles",  currentTask.getVoiceStyle());     // 变声风格

        // The request is sent with TAG_VC so cancelRequests can cancel it while it is in flight.
        OkHttpHelp.postOkUserHttpForJsonWithTag(
                NetWork.SOUNDMODEL_SOUND_CHANGE,
                JSON.toJSONString(body),
                TAG_VC,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem response) {
                        // data is expected to be a JSON object string. A null response or empty
                        // data fails the task at once, without a retry.
                        if (response == null
                                || android.text.TextUtils.isEmpty(response.getData())) {
                            onTaskFailed("变声任务提交失败：响应为空");
                            return;
                        }
                        try {
                            JSONObject json = JSON.parseObject(response.getData());
                            // getIntValue yields 0 when "id" is absent. For example, data {"id":0}
                            // or {} fails as an invalid taskId, while {"id":57} starts polling job
                            // 57.
                            int taskId = json.getIntValue("id");
                            if (taskId > 0) {
                                currentTask.setTaskId(taskId);
                                step3_PollTaskStatus(taskId);
                            } else {
                                onTaskFailed("变声任务提交失败：无效 taskId");
                            }
                        } catch (Exception e) {
                            onTaskFailed("变声任务响应解析异常：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Only the message goes into the fail reason. The numeric code is not
                        // kept.
                        onTaskFailed("提交变声任务失败：" + message);
                    }
                })
        );
    }

    /**
     * 步骤 3：开始轮询（每 2 秒一次，最多 60 次 / 120 秒超时）。
     */
    private void step3_PollTaskStatus(int taskId) {
        // Resetting here gives every submitted task its own budget of 60 polls.
        pollCount = 0;
        // 首次查询同样延时一个轮询间隔
        handler.postDelayed(() -> doPoll(taskId), POLL_INTERVAL);
    }

    /**
     * 发起一次轮询请求，由 {@link #handlePollResult} 或请求失败时安排下一次（handler.postDelayed）。
     * 请求体：{ "id": taskId, "nextId": 0 }
     */
    private void doPoll(int taskId) {
        if (!hasRunningTask() || currentTask == null) return; // 任务已重置/失败，停止轮询

        // Because of the pre-increment, polls 1 to 60 are sent and the 61st call fails the task.
        // Each call is preceded by a 2000 ms delay, so the timeout comes at least 122 seconds
        // after step 3 begins, plus the time spent on requests.
        if (++pollCount > MAX_POLL_COUNT) {
            // 超时停止，onTaskFailed 会同时取消 handler 中排队的下一次轮询
            onTaskFailed("变声任务超时（120s 未完成）");
            return;
        }

        final int currentTaskId = taskId;

        // 构造轮询请求体：{ "id": taskId, "nextId": 0 }
        Map<String, Object> body = new HashMap<>();
        body.put("id", taskId);
        // nextId is always sent as 0, so only the first page of the list is requested.
        body.put("nextId", 0);

        OkHttpHelp.postOkUserHttpForJsonWithTag(
                NetWork.SOUNDMODEL_SOUND_LIST,
                JSON.toJSONString(body),
                TAG_VC,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem response) {
                        handlePollResult(response, currentTaskId);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // 任务期间网络抖动时继续安排下一次轮询
                        if (hasRunningTask()) {
                            // Retries after network errors go back through doPoll, so they also
                            // use up pollCount and the timeout still applies.
                            handler.postDelayed(() -> doPoll(currentTaskId), POLL_INTERVAL);
                        }
                    }
                })
        );
    }

    /**
     * 轮询结果处理：完成则进入步骤 4，未完成则安排下一次轮询，其他状态视为失败。
     */
    private void handlePollResult(BaseItem response, int currentTaskId) {
        // A late response that arrives after a reset or failure is dropped here, before any new
        // poll is scheduled.
        if (!hasRunningTask() || currentTask == null) return; // 可能已重置或失败，丢弃结果

        // Empty data fails the task immediately, whereas an empty list is retried.
        if (response == null || android.text.TextUtils.isEmpty(response.getData())) {
            onTaskFailed("变声任务轮询响应为空");
            return;
        }

        try {
            // data 中的 list 字段是 JSON 数组，转成 List<JSONObject>
            List<JSONObject> array = JSON.parseArray(
                    JSON.parseObject(response.getData()).getString("list"), JSONObject.class);
            // parseArray returns null when the "list" key is missing. Both null and an empty list
            // are retried, and these retries count toward the 60-poll limit.
            if (array == null || array.isEmpty()) {
                // 列表为空：数据可能还没生成，稍后重新轮询
                handler.postDelayed(() -> doPoll(currentTaskId), POLL_INTERVAL);
                return;
            }

            // list.get(0) 即当前任务详情
            JSONObject retItem = array.get(0);

            // A missing "status" reads as 0, which is STATUS_CODE_DEFAULT and leads to another
            // poll.
            int status = retItem.getIntValue("status");
            switch (status) {
                case STATUS_CODE_DONE: // 已完成，提取音频地址
                    // soundUrl may be null or empty. step4_MergeAudioVideo checks for that and
                    // fails the task.
                    String soundUrl = retItem.getString("soundUrl");
                    currentTask.setResultAudioUrl(soundUrl);
                    // 进入步骤 4：下载变声音频 + FFmpeg 音视频合并
                    step4_MergeAudioVideo(soundUrl);
                    break;
                case STATUS_CODE_WAITING: // 等待变声或变声中，继续轮询
                case STATUS_CODE_DEFAULT:
                    handler.postDelayed(() -> doPoll(currentTaskId), POLL_INTERVAL);
                    break;
                default:  // 其他状态视为失败，停止轮询
                    // For example, status 3 in the first list item fails the task with "status=3"
                    // and cancels pending work.
                    onTaskFailed("变声任务失败：status=" + status);
                    break;
            }
        } catch (Exception e) {
            // This catches malformed JSON in data or in list, and any exception thrown while
            // starting step 4.
            onTaskFailed("轮询响应解析异常：" + e.getMessage());
        }
    }

    /**
     * 步骤 4：更新任务状态为"正在合并"，下载变声音频后用 FFmpeg 合并音视频。
     * 下载在 {@link #taskExecutor} 的工作线程执行。
     */
    private void step4_MergeAudioVideo(String soundUrl) {
        // Status 3 is set before the URL check, so an empty URL makes listeners see 3 and then 5.
        updateStatus(3);
        final VideoChangeTask task = currentTask;

        // The check runs after updateStatus, so the merge status is reported even for a URL that
        // then fails.
        if (android.text.TextUtils.isEmpty(soundUrl)) {
            onTaskFailed("变声音频地址为空");
            return;
        }

        // 下载变声音频至 cache/temp_audio 目录，本地文件名带时间戳，合并成功后删除
        String targetAudioPath = new File(
                getTempAudioDir(),
                "voice_result_" + System.currentTimeMillis() + ".wav"
        ).getAbsolutePath();

        // 步骤 4a：下载变声音频（downloadFile 内部已保证回调在主线程）
        downloadFile(soundUrl, targetAudioPath, new DownloadCallback() {
            // Download results are delivered via handler.post. cancelRequests removes results that
            // are not yet delivered, and this check drops results posted after a reset.
            @Override
            public void onSuccess(String localAudioPath) {
                // 防护：任务期间可能被 resetTask 重置或被新任务替换，此时丢弃结果
                if (currentTask != task) return;

                // 结果视频保存至 files/video_change
                String resultVideoPath = new File(
                        getResultVideoDir(),
                        "result_" + System.currentTimeMillis() + ".mp4"
                ).getAbsolutePath();

                // 步骤 4b：FFmpeg 合并音视频
                VideoFFmpegUtils.mergeVideoAudio(
                        currentTask.getVideoPath(),
                        localAudioPath,
                        resultVideoPath,
                        new VideoFFmpegUtils.FFmpegCallback() {
                            @Override
                            public void onSuccess(String finalVideoPath) {
                                // Status becomes 4 before the temporary audio is deleted. The
                                // merged video in files/video_change is kept.
                                onTaskSuccess(finalVideoPath);
                                // 合并完成后清理变声音频临时文件
                                deleteQuietly(localAudioPath);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                onTaskFailed("音视频合并失败：" + errorMsg);
                            }
                        }
                );
            }

            @Override
            public void onFail(String reason) {
                // Same identity guard as onSuccess. Without it, a stale failure could mark a newer
                // task as failed.
                if (currentTask != task) return; // 任务已被重置，丢弃结果
                onTaskFailed("变声音频下载失败：" + reason);
            }
        });
    }

    // =========================================================
    //  内部工具
    // =========================================================

    /**
     * 更新任务状态并立即通知 UI；任务为 null 时不做处理。
     *
     * @param status 新状态
     */
    private void updateStatus(int status) {
        // After resetTask clears the task, status updates from late callbacks become no-ops.
        if (currentTask == null) return;
        currentTask.setStatus(status);
        notifyStatusChanged();
    }

    /** 遍历监听列表，通知 UI 层当前任务状态变化 */
    private void notifyStatusChanged() {
        // 拷贝一份快照再遍历，防止遍历中途 removeListener 导致 ConcurrentModificationException
        for (TaskStatusListener listener : new ArrayList<>(listenerList)) {
            // Every listener gets the same mutable object, so changes one listener makes to it are
            // visible to the others.
            listener.onStatusChanged(currentTask);
        }
    }

    /** 统一 post 到主线程执行 Runnable */
    private void postToMainThread(Runnable action) {
        // Runnables queued here are removed by removeCallbacksAndMessages(null) in cancelRequests.
        handler.post(action);
    }

    /** 任务成功：更新状态并通知 UI */
    private void onTaskSuccess(String resultVideoPath) {
        if (currentTask == null) return;
        currentTask.setResultVideoPath(resultVideoPath);
        // Status 4 is not counted by hasRunningTask, so a new submission is accepted right away.
        currentTask.setStatus(4);
        notifyStatusChanged();
    }

    /**
     * 任务失败：取消所有定时/网络/下载请求，更新状态并通知 UI。
     *
     * <p>调用 {@link #cancelRequests()} 会移除 {@link #doPoll} 已排队的
     * {@code handler.postDelayed} 回调，使轮询立即终止。
     */
    private void onTaskFailed(String reason) {
        // Once resetTask has set the task to null, failures reported by late callbacks are
        // ignored.
        if (currentTask == null) return;
        currentTask.setFailReason(reason);
        // The status is set before cancelRequests, so any callback that still arrives sees a
        // non-running task and stops.
        currentTask.setStatus(5);
        cancelRequests();        // 取消挂起轮询 + 取消已发出的网络请求 + 中断下载
        notifyStatusChanged();   // 通知 UI 展示失败状态
    }

    // ──────────────────────────────────────────────
    // 统一安静关闭/删除工具
    // ──────────────────────────────────────────────

    /**
     * 安静关闭任意 Closeable（含 {@link InputStream} 和 {@link java.io.FileOutputStream}），
     * close 异常不抛出，由 warning 日志记录。
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Closing an InputStream from the response body also releases its underlying
            // connection.
            closeable.close();
        } catch (Exception e) {
            // Close failures are only logged, so cleanup in the finally block continues with the
            // next stream.
            Log.w(TAG, "关闭流异常（已忽略）", e);
        }
    }

    /**
     * 安静删除指定文件，删除异常不抛出。空路径自动跳过。
     * 用于任务成功后清理变声音频临时文件。
     */
    private void deleteQuietly(String path) {
        // A null or empty path returns early because TextUtils.isEmpty treats both as empty.
        if (TextUtils.isEmpty(path)) return;
        try {
            // The boolean result of delete is ignored, so a file that is missing or cannot be
            // deleted is skipped silently.
            new File(path).delete();
        } catch (Exception e) {
            Log.w(TAG, "删除临时文件异常（已忽略）", e);
        }
    }

    /**
     * 安全创建目录（如果目录不存在），失败时仅记录日志。
     */
    private void ensureDir(File dir) {
        if (dir == null) return;
        // The exists check comes first, so an existing directory never reaches mkdirs. A false
        // return from mkdirs is only logged.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "ensureDir: 创建目录失败 " + dir.getAbsolutePath());
        }
    }

    /**
     * 合成完成的变声视频目标目录：files/video_change
     * 不存在则创建；永不返回 null（创建失败仍返回 File 对象）。
     */
    private File getResultVideoDir() {
        // getFilesDir is app-private storage, and unlike the cache directory it is kept when the
        // cache is cleared.
        File dir = new File(MainApplication.getInstance().getFilesDir(), RESULT_VIDEO_DIR);
        ensureDir(dir);
        return dir;
    }

    /**
     * 变声音频临时目录：cache/temp_audio
     */
    private File getTempAudioDir() {
        // Files in the cache directory may be removed by the system while the app is not using
        // them.
        File dir = new File(MainApplication.getInstance().getCacheDir(), TEMP_AUDIO_DIR);
        ensureDir(dir);
        return dir;
    }

    // =========================================================
    //  异步 I/O 入口（工作线程启动 + 主线程回调）
    // =========================================================

    /**
     * 下载变声后的音频文件（异步，完成后通过 {@code callback} 在<b>主线程</b>通知结果）。
     *
     * <p>内部通过 {@link #taskExecutor} 在工作线程完成耗时 IO；
     * 出错或成功由 {@link #postToMainThread} 保证以主线程回调。
     *
     * @param url       远端变声音频 URL
     * @param localPath 本地存储路径
     * @param callback  下载回调（主线程）
     */
    private void downloadFile(String url, String localPath, final DownloadCallback callback) {
        // With a single-thread executor, downloads run one at a time in submission order.
        taskExecutor.execute(() -> {
            File file = new File(localPath);
            // The parent directory is ensured again on the worker thread in case it was removed
            // after getTempAudioDir created it.
            ensureDir(file.getParentFile());

            InputStream   inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // 保存 Call 对象到 currentDownloadCall，用于取消时中断下载
                Request req = new Request.Builder()
                        .url(url)
                        .tag(TAG_VC)
                        .build();
                // The Call is published before execute, so cancelling it from the main thread
                // makes the blocking execute or read throw. That failure then goes to onFail.
                Call call = currentDownloadCall =
                        OkHttpHelp.getHttpClient().newCall(req);

                // execute blocks the worker thread until the response headers arrive.
                Response response = call.execute();
                if (!response.isSuccessful() || response.body() == null) {
                    // The code is copied to a local because the lambda below needs an effectively
                    // final value.
                    int code = response.code();
                    // Closing the unused body releases its connection before returning.
                    closeQuietly(response.body());
                    postToMainThread(() -> callback.onFail("HTTP " + code));
                    return;
                }

                inputStream = response.body().byteStream();
                // FileOutputStream truncates any existing file at this path.
                fileOutputStream = new FileOutputStream(file);

                // For a 5000-byte body, the writes could be 2048, 2048 and 904 bytes, although
                // read may return fewer bytes per call.
                byte[] buffer = new byte[2048];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();

                // Success is posted only after the whole body has been written and flushed.
                postToMainThread(() -> callback.onSuccess(localPath));
            } catch (Exception e) {
                Log.e(TAG, "下载变声音频异常", e);
                // e.getMessage() may be null, which is then concatenated into the fail reason.
                postToMainThread(() -> callback.onFail(e.getMessage()));
            } finally {
                // finally 里统一关闭流并清空 Call 对象
                closeQuietly(inputStream);
                closeQuietly(fileOutputStream);
                // Clearing the Call here means a later cancelRequests finds null and has nothing
                // to cancel.
                currentDownloadCall = null;
            }
        });
    }

}
