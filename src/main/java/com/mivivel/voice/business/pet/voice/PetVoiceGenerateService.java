/*
 * Turns a recorded audio file into a generated voice file on local storage through a chain of
 * asynchronous steps. The role's style is looked up and the recording is transcribed by speech
 * recognition. The text and style are then posted to the sound-change endpoint to get a sound id,
 * and the sound-list endpoint is polled at a fixed interval until the item reports done. Finally
 * the returned URL is downloaded on one background thread. Each step starts the next only from its
 * own callback, and every outcome this class reports reaches the ResultListener through a
 * main-thread Handler. Parsing and branching decisions sit in static pure helpers, so the
 * orchestration methods only wire requests, timeouts and retries together.
 */
package com.mivivel.voice.business.pet.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.pet.PetRoleRepository;
import com.mivivel.voice.business.videochange.utils.VideoASRUtils;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 音色生成流程：
 *   录音文件 → ASR（语音识别）→ 得到文字
 *   → submit（soundChange 接口）→ 拿 soundId
 *   → 轮询（soundList 接口）→ 拿 soundUrl
 *   → 下载到本地
 *
 * 本类只做编排 + Android 拉起；"决策"抽到静态纯方法（解析 soundUrl / 提交入参 / 轮询结果判定 /
 * 缓存文件可用性 / 下载目标文件名）。复用既有 VideoASRUtils（ASR）+ OkHttpHelp + NetWork URL。
 *
 * 入参：录音文件绝对路径 + voiceRole（角色，决定 styles）。出参：经 listener 回调的本地音频路径。
 */
public final class PetVoiceGenerateService {
    private PetVoiceGenerateService() {}

    private static final String TAG = "PetVoiceGenerateService";

    /**
     * onGenerated receives the absolute path of a non-empty downloaded file; both callbacks are
     * invoked from posts to the main-looper Handler, never inline.
     */
    public interface ResultListener {
        void onGenerated(String focusPath);
        void onGenerateFailed();
    }

    /**
     * Public pass-throughs to the private steps below; the anonymous callbacks inside this class
     * go through these wrappers, so each step can also be invoked from outside the class.
     */
    public static void startDownload(Context appContext, String soundUrl, ResultListener listener) {
        downloadToLocal(appContext, soundUrl, listener);
    }

    public static void submitChange(Context appContext, String context, String styles,
                                    ResultListener listener) {
        submitSoundChange(appContext, context, styles, listener);
    }

    public static Handler getMainHandler() {
        return MainHandlerHolder.getMain();
    }

    public static void reportFailure(ResultListener listener) {
        notifyFailed(listener);
    }

    /**
     * Despite the name, this runs one poll attempt immediately; the spacing between attempts comes
     * from the postDelayed calls that wrap it.
     */
    public static void schedulePoll(Context appContext, int soundId, int attempt,
                                    ResultListener listener) {
        pollForResult(appContext, soundId, attempt, listener);
    }

    /**
     * 主入口：从录音文件生成音频，经 listener 回调结果（异步 / 可能失败）。
     *
     * @param voiceRole 角色键，用于查 styles
     */
    public static void generate(Context appContext, String inputAudioPath,
                                String voiceRole, ResultListener listener) {
        // The role must map to a bean with a non-blank style; otherwise failure is posted and no
        // recognition or network request starts.
        CelebrityAndCloneBean styleBean = PetRoleRepository.findStyleBean(voiceRole);
        if (!isStyleSubmittable(styleBean)) {
            notifyFailed(listener);
            return;
        }
        // Only the application context is handed to the callbacks and the download task, not
        // whatever context the caller passed in.
        recognizeAudio(appContext.getApplicationContext(), inputAudioPath, styleBean.getStyle(), listener);
    }

    // ==================== 纯方法 ====================

    static final int STATUS_DEFAULT = 0;
    /**
     * Status codes read from the first list item in decidePollResult: DONE completes, DEFAULT and
     * WAITING keep polling, and any other value fails.
     */
    static final int STATUS_DONE = 1;
    static final int STATUS_WAITING = 2;
    /**
     * If neither poll callback arrives within 8 s, the whole generation fails; a plain network
     * error instead retries.
     */
    static final long POLL_CALLBACK_TIMEOUT_MS = 8000L;
    /**
     * Delay before the first poll and between polls: the first attempt waits one interval, and
     * each waiting verdict waits one more, so a job that never finishes fails at attempt 61 after
     * 61 × 2 s = 122 s of delays plus request time.
     */
    static final long POLL_INTERVAL_MS = 2000L;
    /**
     * The submit request gets 30 s to call back before the generation is reported as failed.
     */
    static final long SUBMIT_CALLBACK_TIMEOUT_MS = 30000L;
    /** 轮询的最大轮次。 */
    static final int MAX_POLL_ATTEMPTS = 60;
    /**
     * Prefix and extension for downloaded files, giving names like gen_12345.wav.
     */
    private static final String GENERATED_PREFIX = "gen_";
    private static final String GENERATED_EXT = ".wav";
    private static final int DOWNLOAD_BUFFER_SIZE = 8192;

    /**
     * Three-state outcome of decidePollResult: completed carries the URL, while waiting and failed
     * carry none; done and wait are never both true, so isFail covers exactly the remaining case.
     */
    public static final class PollVerdict {
        private final boolean done;
        private final boolean wait;
        private final String soundUrl;

        private PollVerdict(boolean done, boolean wait, String soundUrl) {
            this.done = done;
            this.wait = wait;
            this.soundUrl = soundUrl;
        }

        public static PollVerdict completed(String url) {
            return new PollVerdict(true, false, url);
        }

        public static PollVerdict waiting() {
            return new PollVerdict(false, true, null);
        }

        public static PollVerdict failed() {
            return new PollVerdict(false, false, null);
        }

        public boolean isDone() {
            return done;
        }

        public boolean isWait() {
            return wait;
        }

        public boolean isFail() {
            return !done && !wait;
        }

        public String soundUrl() {
            return soundUrl;
        }
    }

    /** 提交入参：soundContext = 文字，soundStyles = 角色 style。纯函数。 */
    public static Map<String, Object> buildSoundChangeParams(String context, String styles) {
        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", context);
        params.put("soundStyles", styles);
        return params;
    }

    /** 轮询入参：按 id 查，nextId 固定为 0。 */
    public static Map<String, Object> buildPollParams(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("nextId", 0);
        return params;
    }

    /**
     * 判定轮询 data（{"list":[...]}）结果：list 为空 → 继续等待；首条 status==1 → 完成取 soundUrl
     * （无 url 则失败）；status 为 0 或 2 → 继续轮询；否则失败。纯函数。
     */
    public static PollVerdict decidePollResult(String dataJson) {
        // Null or blank data counts as failure, unlike an empty list, which means keep waiting.
        if (isEmpty(dataJson)) {
            return PollVerdict.failed();
        }
        try {
            JSONObject root = JSON.parseObject(dataJson);
            // A null root from parsing is treated as failure.
            if (root == null) {
                return PollVerdict.failed();
            }
            // The list is read as a string and re-parsed into beans; a null or empty result means
            // the sound is not listed yet, so polling continues.
            List<MVSoundListBean> list = JSON.parseArray(root.getString("list"), MVSoundListBean.class);
            if (list == null || list.isEmpty()) {
                return PollVerdict.waiting();
            }
            // Only the first entry is judged; any further entries are ignored.
            MVSoundListBean first = list.get(0);
            if (first == null) {
                return PollVerdict.failed();
            }
            // For example, status 1 with a non-blank URL completes, status 1 with a blank URL
            // fails, status 0 or 2 waits, and a value such as 3 fails.
            int status = first.getStatus();
            if (status == STATUS_DONE) {
                String url = first.getSoundUrl();
                return isEmpty(url) ? PollVerdict.failed() : PollVerdict.completed(url);
            }
            if (status == STATUS_DEFAULT || status == STATUS_WAITING) {
                return PollVerdict.waiting();
            }
            return PollVerdict.failed();
        } catch (JSONException | NumberFormatException e) {
            return PollVerdict.failed();
        }
    }

    /** 从提交返回的 data（JSON 对象）中取 "id"，纯函数；非法/空 → null。 */
    public static Integer extractGeneratedId(String dataStr) {
        if (isEmpty(dataStr)) {
            return null;
        }
        try {
            JSONObject root = JSON.parseObject(dataStr);
            if (root == null) {
                return null;
            }
            // For example, data {"id":42} yields 42; a missing id key yields null, which the
            // submit callback treats as failure.
            return root.getInteger("id");
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /** ASR 结果是否可用（非空），纯函数。 */
    public static boolean isAsrTextUsable(String text) {
        return !isEmpty(text);
    }

    /** 联动判断：角色必须映射到远端 style 才允许提交生成。 */
    public static boolean isStyleSubmittable(CelebrityAndCloneBean styleBean) {
        return styleBean != null && !isEmpty(styleBean.getStyle());
    }

    /** 下载产物可用：文件存在且非空（> 0 字节），纯函数。 */
    public static boolean isDownloadUsable(File localFile) {
        return localFile != null && localFile.exists() && localFile.length() > 0;
    }

    /** 生成文件落盘路径，纯函数。 */
    public static File downloadTarget(File baseDir, long nowMillis) {
        // For example, nowMillis 12345 gives baseDir/gen_12345.wav.
        return new File(baseDir, GENERATED_PREFIX + nowMillis + GENERATED_EXT);
    }

    // ==================== Android + 网络编排 ====================

    /** 单线程下载池，按提交顺序串行下载。 */
    private static final ExecutorService DOWNLOAD_EXECUTOR =
            Executors.newSingleThreadExecutor();

    /** 主线程 Handler（持有类懒加载）。 */
    public static final class MainHandlerHolder {
        /**
         * Created when MainHandlerHolder is first loaded and bound to the main looper, so a post
         * from any thread runs on the UI thread.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private MainHandlerHolder() {}

        public static Handler getMain() {
            return MAIN;
        }
    }

    private static Handler mainHandler() {
        return MainHandlerHolder.getMain();
    }

    private static void notifyFailed(ResultListener listener) {
        // Failure is posted rather than called inline, so the listener runs on the main thread
        // whichever thread reports it.
        mainHandler().post(listener::onGenerateFailed);
    }

    private static void recognizeAudio(Context appContext, String inputAudioPath,
                                       String style, ResultListener listener) {
        // ASR 把录音转写成文字 → 提交变声
        VideoASRUtils.recognize(inputAudioPath, new VideoASRUtils.ASRCallback() {
            @Override
            public void onResult(String text) {
                // A null or whitespace-only transcript fails the chain because there is no text to
                // submit.
                if (!isAsrTextUsable(text)) {
                    reportFailure(listener);
                    return;
                }
                // The transcript becomes soundContext and the role style becomes soundStyles in
                // the request body.
                submitChange(appContext, text, style, listener);
            }

            @Override
            public void onError(String message) {
                reportFailure(listener);
            }
        });
    }

    private static void submitSoundChange(Context appContext, String text, String style,
                                          ResultListener listener) {
        Map<String, Object> params = buildSoundChangeParams(text, style);
        String json = JSON.toJSONString(params);
        // The timeout, onError and onSuccess race on this flag; whichever flips it first acts, and
        // the others return without reporting.
        AtomicBoolean submitSettled = new AtomicBoolean(false);
        Runnable submitTimeout = () -> {
            if (submitSettled.compareAndSet(false, true)) {
                notifyFailed(listener);
            }
        };
        // The timeout is armed before the request is sent, so a request that never calls back
        // still fails after 30 s.
        mainHandler().postDelayed(submitTimeout, SUBMIT_CALLBACK_TIMEOUT_MS);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, json,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onError(int errorCode, String errorinfo) {
                        // Cancelling the pending timeout keeps it from firing later; the
                        // compareAndSet below still covers the case where it has already fired.
                        mainHandler().removeCallbacks(submitTimeout);
                        if (!submitSettled.compareAndSet(false, true)) {
                            return;
                        }
                        reportFailure(listener);
                    }

                    @Override
                    public void onSuccess(BaseItem data) {
                        mainHandler().removeCallbacks(submitTimeout);
                        if (!submitSettled.compareAndSet(false, true)) {
                            return;
                        }
                        // A null BaseItem is handled like missing data, which gives a null id and
                        // a failure.
                        String dataStr = data == null ? null : data.getData();
                        Integer soundId = extractGeneratedId(dataStr);
                        if (soundId == null) {
                            reportFailure(listener);
                            return;
                        }
                        // The first poll is attempt 1 and starts one poll interval after the
                        // submit succeeds.
                        mainHandler().postDelayed(
                                () -> schedulePoll(appContext, soundId, 1, listener),
                                POLL_INTERVAL_MS);
                    }
                }));
    }

    private static void pollForResult(Context appContext, int soundId, int attempt,
                                      ResultListener listener) {
        // Attempt 61 is the first to stop here, so at most 60 poll requests are sent for one sound
        // id.
        if (attempt > MAX_POLL_ATTEMPTS) {  // 轮询超上限 → 失败
            notifyFailed(listener);
            return;
        }
        Map<String, Object> params = buildPollParams(soundId);
        String json = JSON.toJSONString(params);
        // Each attempt gets a fresh flag and timeout, so a late callback from an earlier attempt
        // cannot settle a newer one.
        AtomicBoolean pollSettled = new AtomicBoolean(false);
        Runnable pollTimeout = () -> {
            if (pollSettled.compareAndSet(false, true)) {
                notifyFailed(listener);
            }
        };
        // Unlike onError, this timeout fails the whole generation instead of scheduling another
        // attempt.
        mainHandler().postDelayed(pollTimeout, POLL_CALLBACK_TIMEOUT_MS);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, json,
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onError(int errorCode, String errorinfo) {
                        mainHandler().removeCallbacks(pollTimeout);
                        if (!pollSettled.compareAndSet(false, true)) {
                            return;
                        }
                        // A network error counts as a used attempt and retries after the interval,
                        // so repeated errors also end at the attempt limit.
                        mainHandler().postDelayed(
                                () -> schedulePoll(appContext, soundId, attempt + 1, listener),
                                POLL_INTERVAL_MS);
                    }

                    @Override
                    public void onSuccess(BaseItem data) {
                        mainHandler().removeCallbacks(pollTimeout);
                        if (!pollSettled.compareAndSet(false, true)) {
                            return;
                        }
                        String dataStr = data == null ? null : data.getData();
                        PollVerdict verdict = decidePollResult(dataStr);
                        // A waiting verdict schedules the next attempt number after the interval.
                        if (verdict.isWait()) {
                            mainHandler().postDelayed(
                                    () -> schedulePoll(appContext, soundId, attempt + 1, listener),
                                    POLL_INTERVAL_MS);
                            return;
                        }
                        if (verdict.isDone()) {
                            // The download runs on the executor and posts its own result, so
                            // nothing else is reported here.
                            startDownload(appContext, verdict.soundUrl(), listener);
                            return;
                        }
                        // A failed verdict, such as an unknown status or a done item without a
                        // URL, ends the chain.
                        reportFailure(listener);
                    }
                }));
    }

    /**
     * 在单线程池中下载 soundUrl 到 PetVoiceAudioStore 目录，经主线程回调本地路径；
     * HTTP 失败、IO 异常或文件为空时回调失败。
     */
    private static void downloadToLocal(Context appContext, String url, ResultListener listener) {
        // Runs off the main thread because execute() below blocks; with a single worker, queued
        // downloads run one after another in submission order.
        DOWNLOAD_EXECUTOR.execute(() -> {
            File dir = PetVoiceAudioStore.voiceDir(appContext);
            File outFile = downloadTarget(dir, System.currentTimeMillis());
            Response response = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // Synchronous call on OkHttpHelp's shared OkHttp client; network and file-write
                // IOExceptions both land in the catch below.
                response = OkHttpHelp.getHttpClient().newCall(request).execute();
                // A non-2xx response or a missing body writes nothing, so outFile is never created
                // and the final check reports failure.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.w(TAG, "download http fail, code=" + response.code());
                } else {
                    in = response.body().byteStream();
                    out = new FileOutputStream(outFile);
                    byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
                    int n;
                    // read returns -1 at end of stream, which ends the copy.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                Log.w(TAG, "download generated sound failed", e);
            } finally {
                // Streams and the response body are closed in finally whether the copy finished or
                // threw.
                closeQuietly(in);
                closeQuietly(out);
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                // A partial or empty file is deleted; for a file that was never created, delete
                // simply returns false.
                if (!isDownloadUsable(outFile)) {
                    outFile.delete();
                }
            }
            // The check is repeated after cleanup, so the listener gets a path only when a
            // non-empty file remains.
            String finalPath = isDownloadUsable(outFile) ? outFile.getAbsolutePath() : null;
            postDownloadResult(listener, finalPath);
        });
    }

    private static void postDownloadResult(ResultListener listener, String finalPath) {
        // Delivery is posted to the main looper so listeners never run on the download thread.
        mainHandler().post(() -> {
            if (finalPath == null) {
                listener.onGenerateFailed();
            } else {
                listener.onGenerated(finalPath);
            }
        });
    }

    private static void closeQuietly(Closeable c) {
        // A failure to close is only logged and never turns a finished download into a failure.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "close stream failed", e);
            }
        }
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty too, so "  " is rejected like null.
        return s == null || s.trim().isEmpty();
    }
}
