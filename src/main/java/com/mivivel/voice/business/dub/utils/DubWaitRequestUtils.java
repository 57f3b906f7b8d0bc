/*
 * Turns a list of script segments into one merged MP3 through a chain of asynchronous steps driven
 * by network callbacks and a main-looper Handler. batchGenerateAndMergeAudio resets shared state
 * and calls processNextItem, which handles one segment at a time: postGenerateRequest obtains a
 * task id, pollTaskStatus waits for it to finish, and downloadAudio saves the file. Each final
 * outcome, success or failure, increments currentIndex and calls processNextItem again, so
 * segments run strictly in sequence. After the last segment, mergeAudioFiles joins the downloaded
 * files with ffmpeg. Progress is stored through DubSpUtils and posted as DubStateEvent: 2 while
 * running, 1 with the output path on success, 3 on failure.
 */
package com.mivivel.voice.business.dub.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.mivivel.voice.business.dub.event.DubStateEvent;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.FfmpegMergerUtils;

import org.greenrobot.eventbus.EventBus;

import http.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.HttpRequestFactory;

import app.callback.FileCallback;

public class DubWaitRequestUtils {
    private static DubWaitRequestUtils instance;
    /**
     * Only segments with non-empty content, in input order; currentIndex points into this list.
     */
    private List<DubTempDetailBean> generateList; // 待处理
    /**
     * Local files in download order, which is also the order they are merged in.
     */
    private List<String> successAudioPaths; // 下载成功的音频路径
    /**
     * Advanced once per segment by whichever branch ends it; reaching generateList.size() triggers
     * the merge.
     */
    private int currentIndex = 0;
    private int totalFailCount = 0; // 总失败数
    /**
     * Bound to the main looper, so delayed retries and polls run on the main thread.
     */
    private Handler handler;
    private String finalOutputPath; // 最终完整音频路径


    private String MP3_AUDIO_EXTENSION   = ".mp3";

    private String merged_audio_ = "merged_audio_";
    /**
     * Name prefix of per-segment downloads; deleteAllDubAudioTempFiles removes files by this
     * prefix.
     */
    private String dub_audio_ = "dub_audio_";


    // 配置
    private static final int MAX_POLL_COUNT = 20; // 最大轮询次数
    private static final long POLL_DELAY = 3000; // 轮询间隔
    /**
     * A retry count of 3 allows up to four attempts per segment, 10 seconds apart.
     */
    private static final int MAX_RETRY_COUNT = 3; // 生成重试次数
    private static final long RETRY_DELAY = 10000; // 生成重试间隔10秒
    private static final String TAG = "测试DubGenerate";


    private DubWaitRequestUtils() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static DubWaitRequestUtils getInstance() {
        if (instance == null) {
            synchronized (DubWaitRequestUtils.class) {
                if (instance == null) {
                    instance = new DubWaitRequestUtils();
                }
            }
        }
        return instance;
    }

    public void resetState()
    {
        // Clears the batch fields only and deletes no files; getFinalOutputPath returns null
        // afterwards.
        generateList = null;
        successAudioPaths = null;
        currentIndex = 0;
        totalFailCount = 0;
        finalOutputPath  = null;
    }
    private void deleteAllDubAudioTempFiles()
    {
        // Only regular files named with dub_audio_ in the download cache are removed, so merged
        // output elsewhere is kept.
        String folderPath = AudioFileManager.getDubDownloadCache();
        File dir = new File(folderPath);
        if (dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0)
            {
                for (File file : files)
                {
                    if (file.isFile())
                    {
                        String name = file.getName();
                        if (name.startsWith(dub_audio_))
                        {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    public void batchGenerateAndMergeAudio(List<DubTempDetailBean> all) {

        // Clears leftover segment files from an earlier batch before new downloads are added.
        deleteAllDubAudioTempFiles();


        generateList = new ArrayList<>();
        successAudioPaths = new ArrayList<>();
        currentIndex = 0;
        totalFailCount = 0;
        if (all != null)
        {
            for (int i = 0; i < all.size(); i++)
            {
                DubTempDetailBean dubTempDetailBean = all.get(i);
                String content = dubTempDetailBean.getContent();
                // TextUtils.isEmpty checks only null or zero length, so whitespace-only content is
                // still sent.
                if (!TextUtils.isEmpty(content))
                {
                    generateList.add(dubTempDetailBean);
                }
            }
        }



        if (generateList.isEmpty())
        {
            // With nothing to generate, failure state 3 is published and no request is made.
            handleResultStatus(3);
            return;
        }

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Output name is the process directory, then merged_audio_, the current milliseconds and
        // .mp3, fixed once per batch.
        finalOutputPath = AudioFileManager.getDubProcessDir() + merged_audio_ + timestamp + MP3_AUDIO_EXTENSION;
        // The running state is stored and broadcast before the first request goes out.
        handleResultStatus(2);
        processNextItem();
    }

    /**
     * Used for states 2 and 3; it always stores an empty path, so success is written separately in
     * the merge callback where the path is known.
     */
    public void handleResultStatus(int statusValue)
    {
        DubResultBean dubResultBean = new DubResultBean();

        dubResultBean.setState(statusValue);

        dubResultBean.setFinalOutputPath("");

        DubSpUtils.setDubResultInfo(dubResultBean);

        DubStateEvent dubSateEvent = new DubStateEvent(statusValue);
        EventBus.getDefault().post(dubSateEvent);
    }


    // 处理下一个项目
    private void processNextItem() {
        if (currentIndex >= generateList.size()) {
            // 所有项目处理完成，开始合并
            mergeAudioFiles();
        } else {
            DubTempDetailBean dubTempDetailBean = generateList.get(currentIndex);
            // Each segment starts at retry count 0.
            postGenerateRequest(dubTempDetailBean, 0);
        }
    }

    // 提交生成请求
    private void postGenerateRequest(DubTempDetailBean dubTempDetailBean, int retryCount) {
        Map<String, Object> paramsMap = new HashMap<>();
        String content = dubTempDetailBean.getContent();
        // Body is a JSON object with soundContext and soundStyles taken from the segment.
        paramsMap.put("soundContext", content);
        String style = dubTempDetailBean.getStyle();
        paramsMap.put("soundStyles", style);

        String jsonStr = JSON.toJSONString(paramsMap);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, jsonStr, new BaseCallback(new BaseCallback.BaseInterface() {

            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    try {
                        // getIntValue gives 0 when id is absent, so a missing id takes the failure
                        // branch below, just like a negative one.
                        int soundId = JSON.parseObject(baseItem.getData()).getIntValue("id");

                        if (soundId > 0) {
                            // 开始轮询任务状态
                            pollTaskStatus(soundId, dubTempDetailBean, 0);
                        } else {
                            handleRequestFail(dubTempDetailBean, retryCount);
                        }
                    } catch (Exception ex) {

                        handleRequestFail(dubTempDetailBean, retryCount);
                    }
                } else {
                    handleRequestFail(dubTempDetailBean, retryCount);
                }
            }

            @Override
            public void onError(int code, String error) {

                // Retry counts 0, 1 and 2 schedule another attempt after 10 seconds; at 3 the
                // segment is counted as failed and the running state is republished.
                if (retryCount < MAX_RETRY_COUNT) {
                    handler.postDelayed(() -> postGenerateRequest(dubTempDetailBean, retryCount + 1), RETRY_DELAY);
                } else {
                    totalFailCount++;
                    currentIndex++;
                    handleResultStatus(2);
                    processNextItem(); // 处理下一个
                }

            }

            // Handles replies that arrived but held no usable id, with the same retry limit as
            // onError.
            private void handleRequestFail(DubTempDetailBean item, int retry) {
                if (retry < MAX_RETRY_COUNT) {
                    handler.postDelayed(() -> postGenerateRequest(item, retry + 1), RETRY_DELAY);
                } else {
                    totalFailCount++;
                    currentIndex++;
                    processNextItem(); // 处理下一个
                }
            }
        }));
    }

    // 轮询任务状态
    private void pollTaskStatus(int taskId, DubTempDetailBean dubTempDetailBean, int pollCount) {
        // Poll counts run 0 to 19; at 20 the segment is counted as failed and the chain moves on.
        if (pollCount >= MAX_POLL_COUNT) {
            // 超过最大轮询次数，判定失败
            totalFailCount++;
            currentIndex++;
            processNextItem(); // 处理下一个
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        // Queries the list endpoint for this task id; only the first returned entry is examined.
        paramsMap.put("nextId", 0);
        paramsMap.put("id", taskId);

        String jsonStr = JSON.toJSONString(paramsMap);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, jsonStr, new BaseCallback(new BaseCallback.BaseInterface() {

            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {

                        String listJson = JSON.parseObject(baseItem.getData()).getString("list");
                        List<MVSoundListBean> soundList = JSON.parseArray(listJson, MVSoundListBean.class);

                        if (soundList != null && !soundList.isEmpty()) {

                            MVSoundListBean currentTask = soundList.get(0);

                            int status = currentTask.getStatus();
                            // 获取当前任务的状态
                            String tempLocation = currentTask.getSoundUrl();
                            // Status 0 and 2 keep polling, 1 means done, 3 means failed, and any
                            // other value also keeps polling.
                            switch (status) {
                                case 0:
                                case 2:
                                    // 继续轮询
                                    handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
                                    break;
                                case 1: // 转换成功
                                    if (!TextUtils.isEmpty(tempLocation))
                                    {
                                        // 下载音频
                                        downloadAudio(tempLocation, dubTempDetailBean.getId());
                                    }
                                    else
                                    {
                                        // 判定失败
                                        totalFailCount++;
                                        currentIndex++;
                                        processNextItem(); // 处理下一个
                                    }
                                    break;
                                case 3: // 转换失败
                                    // 判定失败
                                    totalFailCount++;
                                    currentIndex++;
                                    processNextItem(); // 处理下一个
                                    break;
                                default:
                                    // 未知状态，继续轮询
                                    handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
                                    break;
                            }
                        } else {
                            // 列表为空，继续轮询
                            handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
                        }
                    } else {
                        // 返回数据为空，继续轮询
                        handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
                    }
                } catch (Exception e) {
                    // Parse errors are treated as not ready and use up one poll.
                    e.printStackTrace();
                    // 解析异常，继续轮询
                    handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
                }
            }

            @Override
            public void onError(int code, String error) {

                // Network errors also use up a poll, so a run of errors ends at the poll limit
                // instead of looping forever.
                handler.postDelayed(() -> pollTaskStatus(taskId, dubTempDetailBean, pollCount + 1), POLL_DELAY);
            }
        }));
    }

    // 下载音频文件
    private void downloadAudio(String audioUrl, int id) {
        // Must match the directory and name given to FileCallback below; for id 7 it is the cache
        // path plus /dub_audio_7.mp3.
        String filePath = AudioFileManager.getDubDownloadCache() + "/"+dub_audio_+id+MP3_AUDIO_EXTENSION;


        HttpRequestFactory.<File>get(audioUrl)
                .execute(new FileCallback(AudioFileManager.getDubDownloadCache(), dub_audio_ + id+MP3_AUDIO_EXTENSION) {
                    @Override
                    public void onError(HttpResponse<File> response) {
                        totalFailCount++;
                        currentIndex++;
                        processNextItem(); // 处理下一个
                    }

                    @Override
                    public void onSuccess(HttpResponse<File> response) {
                        // Only successful downloads are recorded; failed ones are simply left out
                        // of the merge.
                        successAudioPaths.add(filePath);
                        currentIndex++;
                        processNextItem(); // 处理下一个
                    }
                });
    }

    // 合并音频文件
    private void mergeAudioFiles() {
        // 检查是否有成功下载的音频
        if (successAudioPaths == null || successAudioPaths.isEmpty()) {
            // No downloaded segment means nothing to merge, so failure state 3 is published.
            handleResultStatus(3);
            return;
        }

        // 检查是否全部失败
        if (totalFailCount == generateList.size()) {
            handleResultStatus(3);
            return;
        }

        // Merges in successAudioPaths order; with three segments where the second fails, files one
        // and three are joined and the result still reports success.
        FfmpegMergerUtils.mergeAudio(successAudioPaths, finalOutputPath, new FfmpegMergerUtils.MergeCallback() {
            @Override
            public void onProgress(int progress) {}
            @Override
            public void onSuccess(String outputPath) {

                DubResultBean dubResultBean = new DubResultBean();
                // The success state and path are stored before temp files are deleted and before
                // the event is posted.
                dubResultBean.setState(1);
                dubResultBean.setFinalOutputPath(finalOutputPath);
                DubSpUtils.setDubResultInfo(dubResultBean);
                // Deletes the downloaded segments once merged; the merged file at finalOutputPath
                // is kept.
                clearTempAudioFiles();

                DubStateEvent dubSateEvent = new DubStateEvent(1, finalOutputPath);
                EventBus.getDefault().post(dubSateEvent);
            }
            @Override
            public void onError(String errorMessage) {
                // Segment files stay on disk after a merge error until the next batch clears them.
                handleResultStatus(3);
            }
        });
    }


    // 清理临时音频文件
    private void clearTempAudioFiles() {
        // Deletes only files recorded in this batch, unlike the prefix-based cleanup at batch
        // start.
        for (String path : successAudioPaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Null before the first batch and after resetState.
     */
    public String getFinalOutputPath() {
        return finalOutputPath;
    }
}
