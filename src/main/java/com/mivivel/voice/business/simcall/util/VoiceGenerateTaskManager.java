/*
 * Runs one text-to-speech job at a time over a call template. Each segment's text is posted with
 * the chosen style, and the returned job id is polled every two seconds until the server reports
 * success or failure. Each finished audio URL is appended to the task before the next segment
 * starts. Once every segment has a URL, the clips are downloaded in order on one single-thread
 * executor and merged with per-segment pauses into one m4a on another. Listeners follow progress,
 * completion and failure through the shared currentTask, which resetTask clears and onTaskFailed
 * marks failed, both cancelling requests tagged TAG_TTS.
 */
package com.mivivel.voice.business.simcall.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.simcall.bean.CallTemplateBean;
import com.mivivel.voice.business.simcall.bean.CallTemplateSegmentBean;
import com.mivivel.voice.business.simcall.bean.VoiceGenerateTask;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import http.HttpRequestFactory;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description：分段语音生成任务管理器（单任务、支持拼接临时音频）
 * 支持：分段生成语音 → 下载临时音频 → 拼接 → 回调给上层
 */
public class VoiceGenerateTaskManager {

    // 定义一个专属 TAG
    private static final String TAG_TTS = "tts_task";
    /**
     * 任务状态变更监听器
     */
    public interface TaskStatusListener {
        /**
         * Receives the shared task object, or null after resetTask; calls are not always on the
         * main thread, since merge results and download failures are reported from the executor
         * threads.
         */
        void onStatusChanged(VoiceGenerateTask task);
    }

    // ===================== 内部强转静态类 =====================
    public static class SoundChangeResult {
        private String taskId;

        private SoundChangeResult() {
        }

        public String getTaskId() {
            return taskId;
        }
    }

    /**
     * Holds a status and an audio URL behind read-only getters; the private constructor keeps
     * other classes from constructing it directly.
     */
    public static class SoundListResult {
        private int status;
        private String audioUrl;

        private SoundListResult() {
        }

        public int getStatus() {
            return status;
        }
        public String getAudioUrl() {
            return audioUrl;
        }
    }


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile VoiceGenerateTaskManager instance;

    /**
     * 当前唯一任务对象
     */
    private VoiceGenerateTask currentTask;

    /**
     * 任务状态监听器
     */
    private final List<TaskStatusListener> listenerList = new ArrayList<>();

    /**
     * 分段轮询时间：2秒
     */
    private static final long POLL_INTERVAL = 2000;

    /**
     * 线程池：下载临时音频 & 合成
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Two separate single-thread executors: downloads run one after another in URL order, merges
     * run one at a time, and neither runs on the main thread.
     */
    private final ExecutorService mergeExecutor = Executors.newSingleThreadExecutor();

    /**
     * 临时音频列表
     */
    private final List<File> tempSegmentFiles = new ArrayList<>();
    /**
     * Main-looper handler that schedules every poll, so doPollSegment runs on the main thread;
     * resetTask drops all pending polls through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Client for segment downloads; its requests carry TAG_TTS so the cancel loops in resetTask
     * and onTaskFailed can find them in its dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private VoiceGenerateTaskManager() {
    }

    /**
     * Lazy singleton: the unlocked check skips synchronization once created, and the locked check
     * stops two threads from each creating an instance.
     */
    public static VoiceGenerateTaskManager getInstance() {
        if (instance == null) {
            synchronized (VoiceGenerateTaskManager.class) {
                if (instance == null) {
                    instance = new VoiceGenerateTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加状态监听器
     */
    public void addListener(TaskStatusListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once; it stays referenced
        // until removed.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * 移除状态监听器
     */
    public void removeListener(TaskStatusListener listener) {
        // Removing a listener that was never added does nothing.
        listenerList.remove(listener);
    }

    /**
     * 获取当前任务
     */
    public VoiceGenerateTask getCurrentTask() {
        return currentTask;
    }

    /**
     * 判断是否有正在生成的任务
     */
    public boolean hasRunningTask() {
        // A completed (2) or failed (3) task counts as not running, so submitTask accepts a new
        // job while the old task is still held.
        if (currentTask == null) return false;
        int status = currentTask.getStatus();
        // 0待生成  1生成中  2已完成  3失败
        return status == 0 || status == 1;
    }

    /**
     * 重置任务
     */
    public void resetTask() {
        // 按 TAG 取消请求
        HttpRequestFactory.getInstance().cancelTag(TAG_TTS);

        // Besides the shared request layer, this manager's own client is searched; a tagged call
        // may be either waiting or executing, so both dispatcher lists are scanned.
        OkHttpClient client = httpClient;
        // 取消等待
        for (Call call : client.dispatcher().queuedCalls()) {
            if (TAG_TTS.equals(call.request().tag())) call.cancel();
        }
        // 取消执行中
        for (Call call : client.dispatcher().runningCalls()) {
            if (TAG_TTS.equals(call.request().tag())) call.cancel();
        }

        // ====关键3：清空轮询 Handler
        handler.removeCallbacksAndMessages(null);
        // ====关键4：清空任务对象
        currentTask = null;
        // ====通知界面任务已销毁
        notifyStatusChanged();
    }

    /**
     * 提交新任务（一次只能提交一个）
     */
    public void submitTask(int voiceId, String style,
                           String voiceName, String avatarUrl,
                           CallTemplateBean template) {
        // One task at a time: while status is 0 or 1 the new request is silently dropped and the
        // current task keeps running.
        if (hasRunningTask()) {
            return;
        }
        // 初始化任务
        currentTask = new VoiceGenerateTask();
        currentTask.setVoiceId(voiceId);
        currentTask.setStyle(style);
        currentTask.setVoiceName(voiceName);
        currentTask.setAvatarUrl(avatarUrl);
        currentTask.setTemplate(template);
        // Status 1 is set before the first request so the guard in startGenerateNextSegment passes
        // and hasRunningTask blocks further submissions.
        currentTask.setStatus(1);

        // The template is dereferenced here, so it must be non-null. A null segment list gives a
        // total of 0: startGenerateNextSegment then sees 0 >= 0 and goes straight to
        // prepareFinalAudio. There the empty URL list fails the task with "Download audio failed".
        int total =  template.getSegmentList() == null ? 0 : template.getSegmentList().size();
        currentTask.setTotalSegment(total);
        currentTask.setCurrentSegment(0);

        notifyStatusChanged();
        // 开始第一段
        startGenerateNextSegment();
    }

    /**
     * 生成下一段语音
     */
    private void startGenerateNextSegment() {
        // Stops the chain when the task was reset (null) or has left status 1, for example after
        // onTaskFailed set 3.
        if (currentTask == null || currentTask.getStatus() != 1) {
            return;
        }
        int currentIndex = currentTask.getCurrentSegment();
        int totalSegment = currentTask.getTotalSegment();
        CallTemplateBean template = currentTask.getTemplate();
        List<CallTemplateSegmentBean> segmentList = template.getSegmentList();

        // currentSegment is advanced only by a successful poll, so reaching totalSegment means
        // every segment has its URL in audioUrlList.
        if (currentIndex >= totalSegment) {
            // 所有段生成完毕 → 准备合成
            prepareFinalAudio();
            return;
        }
        // 当前片段文本
        CallTemplateSegmentBean segment = segmentList.get(currentIndex);
        String soundContext = segment.getText();

        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", soundContext);
        params.put("soundStyles", currentTask.getStyle());
        // Tagged with TAG_TTS, the tag both cancel paths pass to HttpRequestFactory.cancelTag.
        OkHttpHelp.postOkUserHttpForJsonWithTag(NetWork.SOUNDMODEL_SOUND_CHANGE, JSON.toJSONString(params),
                TAG_TTS,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem bean) {
                        if (bean != null && !TextUtils.isEmpty(bean.getData())) {
                            try {
                                JSONObject jb = JSON.parseObject(bean.getData());
                               // getIntValue yields 0 when "id" is missing, so a missing id takes
                               // the same failure branch as a non-positive one.
                               int taskId=  jb.getIntValue("id");
                                if (taskId > 0) {
                                    // currentIndex is the value captured when this segment was
                                    // sent, so the poll and every error message refer to that
                                    // segment. Messages count from 1: index 0 reports "第1段".
                                    startPollSegmentStatus(taskId, currentIndex);
                                } else {
                                    onTaskFailed("第" + (currentIndex + 1) + "段提交失败：");
                                }
                            } catch (Exception e) {
                                onTaskFailed("第" + (currentIndex + 1) + "段提交异常：" + e.getMessage());
                            }
                        } else {
                            onTaskFailed("第" + (currentIndex + 1) + "段提交失败：");
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        // A submit network error fails the whole task at once, unlike a poll
                        // network error, which is retried.
                        onTaskFailed("第" + (currentIndex + 1) + "段网络错误：" + msg);
                    }
                }));
    }

    private void startPollSegmentStatus(int taskId, int segmentIndex) {
        // The first status check waits POLL_INTERVAL (2 s) after submission rather than running at
        // once.
        handler.postDelayed(() -> doPollSegment(taskId, segmentIndex), POLL_INTERVAL);
    }

    private void doPollSegment(int taskId, int segmentIndex) {
        // A poll firing after reset, completion or failure returns without a request, which ends
        // the polling loop for that job.
        if (!hasRunningTask() || currentTask == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Asks for the job by its id; only the first entry of the returned list is read as the
        // result.
        params.put("nextId", 0);
        params.put("id", taskId);

        OkHttpHelp.postOkUserHttpForJsonWithTag(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(params), TAG_TTS,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem bean) {
                        try {
                            if (bean != null&&!TextUtils.isEmpty(bean.getData())) {
                                JSONObject jb = JSON.parseObject(bean.getData());
                                String arr=jb.getString("list");
                                List<MVSoundListBean> voiceList = JSON.parseArray(arr, MVSoundListBean.class);
                                if(voiceList!=null&&!voiceList.isEmpty()){
                                    MVSoundListBean result =voiceList.get(0);
                                    // The server's codes differ from the task's: here 1 means
                                    // success, while on the task 1 means generating.
                                    int status = result.getStatus();
                                    // 0=待生成 1=成功 2=生成中 3=失败
                                    if (status == 1) {
                                        // 读到 audioUrl
                                        String audioUrl = result.getSoundUrl();
                                        // Segments are submitted only after the previous one
                                        // succeeds, so index i of audioUrlList is always segment
                                        // i.
                                        currentTask.getAudioUrlList().add(audioUrl);
                                        // Advancing before recursing makes
                                        // startGenerateNextSegment pick the next segment. For
                                        // example, after the third of three segments (index 2)
                                        // succeeds, the index becomes 3, equals the total, and
                                        // merging starts.
                                        currentTask.setCurrentSegment(segmentIndex + 1);
                                        notifyStatusChanged();
                                        // 继续下一段
                                        startGenerateNextSegment();
                                    } else if (status == 3) {
                                        onTaskFailed("第" + (segmentIndex + 1) + "段生成失败");
                                    } else {
                                        // 待生成 / 生成中 继续轮询
                                        handler.postDelayed(() -> doPollSegment(taskId, segmentIndex), POLL_INTERVAL);
                                    }
                                }else{
                                    // An empty list is treated as a failed query, not as a job
                                    // still pending.
                                    onTaskFailed("第" + (segmentIndex + 1) + "段状态查询失败：");
                                }
                            } else {
                                onTaskFailed("第" + (segmentIndex + 1) + "段状态查询失败：");
                            }
                        } catch (Exception e) {
                            onTaskFailed("第" + (segmentIndex + 1) + "段状态查询异常：" + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {

                        // A network error on a poll is not fatal: the same job is polled again
                        // after 2 s, for as long as the task stays running.
                        handler.postDelayed(() -> doPollSegment(taskId, segmentIndex), POLL_INTERVAL);
                    }
                }));
    }

    /**
     * 准备最终音频：下载所有临时文件  →  拼接合成
     */
    private void prepareFinalAudio() {
        if (currentTask == null) {
            onTaskFailed("Task is empty");
            return;
        }

        // The task is captured so the download and merge callbacks finish this task object even if
        // currentTask is later reset or replaced.
        VoiceGenerateTask task = currentTask;
        File finalDir = new File(MainApplication.getInstance().getCacheDir(), "tts_final");
        if (!finalDir.exists()) finalDir.mkdirs();

        // Made unique per run by the millisecond timestamp, e.g.
        // cache/tts_final/final_temp_<millis>.m4a; it is stored on the task before any download
        // starts.
        String finalTempPath = finalDir.getAbsolutePath() + "/final_temp_" + System.currentTimeMillis() + ".m4a";
        currentTask.setTempAudioPath(finalTempPath);

        // 先下载所有临时音频，再拼接
        downloadAllSegments(success -> {
            // Runs on the download executor thread, except for the synchronous empty-list case;
            // any single failed download fails the whole task.
            if (!success) {
                onTaskFailed("Download audio failed");
                return;
            }
            CallTemplateBean template = task.getTemplate();
            // 拼接 + 静音
            mergeExecutor.execute(() -> {
               List<Integer> pauseList = new ArrayList<>();
                List<CallTemplateSegmentBean> segments = template.getSegmentList();
                // One pause per gap between clips, taken from every segment but the last: three
                // segments give two pauses, from segments 0 and 1. This relies on tempSegmentFiles
                // holding one file per segment in the same order.
                for (int i = 0; i < segments.size() - 1; i++) {
                    pauseList.add(segments.get(i).getPauseSeconds());
                }

                // The temporary clips below are deleted whether or not the merge succeeded.
                boolean isSuccess = AudioMergerUtil.mergeToM4a(tempSegmentFiles, pauseList, finalTempPath);
                //  合成完成后 → 删除所有临时片段 ==========
                for (File file : tempSegmentFiles) {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
                // 清空列表（干净不残留）
                tempSegmentFiles.clear();
                if (isSuccess) {
                    // 完成
                    task.setStatus(2);
                    // Completion is reported from the merge thread, so listeners receive it off
                    // the main thread.
                    notifyStatusChanged();
                } else {
                    onTaskFailed("Merger audio failed");
                }

            });
        });
    }

    /**
     * 下载所有临时音频 到本地
     */
    private void downloadAllSegments(Consumer<Boolean> callback) {
        // A null or empty URL list reports failure synchronously on the caller's thread, before
        // any executor work.
        if (currentTask == null || currentTask.getAudioUrlList() == null
                || currentTask.getAudioUrlList().isEmpty()) {
            callback.accept(false);
            return;
        }
        List<String> urls = currentTask.getAudioUrlList();
        // Cleared on the calling thread so files from an earlier run are not merged with this one;
        // the download thread then refills it.
        tempSegmentFiles.clear();
        File dir = new File(MainApplication.getInstance().getCacheDir(), "tts_temp");
        if (!dir.exists()) dir.mkdirs();

        OkHttpClient client = httpClient;
        downloadExecutor.execute(() -> {
            boolean allOk = true;
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                // Segment index plus timestamp keeps clips of different runs from colliding in the
                // shared tts_temp folder.
                File file = new File(dir, "segment_" + i + "_" + System.currentTimeMillis() + ".mp3");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    Request request = new Request.Builder().url(url).tag(TAG_TTS).build();
                    // Blocking call on the download thread; a cancel from resetTask or
                    // onTaskFailed makes it fail, and the catch turns that into a failed download.
                    Response response = client.newCall(request).execute();

                    if (response.isSuccessful() && response.body() != null) {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        // Added only after the whole body is written, so the list holds complete
                        // files in URL order.
                        tempSegmentFiles.add(file);
                    } else {
                        // 下载失败，终止
                        response.close();
                        // The first unsuccessful response stops the loop, leaving the remaining
                        // segments undownloaded.
                        allOk = false;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    allOk = false;
                    break;
                } finally {
                    // The finally block closes the body stream and the file on every path,
                    // including break and exceptions; an error while closing is only logged.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reported once, after the loop, on the download thread.
            callback.accept(allOk);
        });
    }

    /**
     * 通知状态变化
     */
    private void notifyStatusChanged() {
        // Listeners run synchronously on the calling thread with the shared task (null after
        // reset). They must not add or remove listeners inside the callback, because the list is
        // being iterated.
        for (TaskStatusListener l : listenerList) {
            l.onStatusChanged(currentTask);
        }
    }

    /**
     * 任务失败
     */
    private void onTaskFailed(String errMsg) {
        // With no task (already reset) a failure is ignored. The failed task is kept with status 3
        // rather than cleared, so listeners can read errorMsg and a new task can still be
        // submitted.
        if (currentTask != null) {
            currentTask.setStatus(3);
            currentTask.setErrorMsg(errMsg);
            notifyStatusChanged();
            // Listeners are notified first; then every outstanding TAG_TTS request is cancelled,
            // both in the shared request layer and in this manager's download client.
            HttpRequestFactory.getInstance().cancelTag(TAG_TTS);
            OkHttpClient client = httpClient;
            // 取消等待队列
            for (Call call : client.dispatcher().queuedCalls()) {
                if (TAG_TTS.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            // 取消正在执行队列
            for (Call call : client.dispatcher().runningCalls()) {
                if (TAG_TTS.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
