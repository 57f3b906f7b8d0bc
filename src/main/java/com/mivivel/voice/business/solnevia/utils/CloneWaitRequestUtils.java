/*
 * Runs a voice-clone job as a chain of asynchronous requests and publishes each state it reaches.
 * SpeechSynthesis stores the job inputs in fields, publishes a waiting state and calls
 * postSoundModel, which uploads the audio, the cover image and encrypted metadata. The returned
 * model goes to postSoundModelSoundChange, which asks for a sample sound, and that sample's id
 * drives requestWaitSolneVia. requestWaitSolneVia polls the sound list, retrying every 10 s for at
 * most five queries. When the sample is ready, getAudioDuration measures it before
 * handleCompletedStatus. Every outcome is saved through SolneViaSpUtils and broadcast as a
 * CloneEvent (2 waiting, 1 done, 3 failed). The fields belong to the object and hold only the
 * latest job, so a second job started on the same object overwrites the first one's inputs and
 * retry counter.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.PostSoundModelDataBean;
import com.mivivel.voice.business.solnevia.event.CloneEvent;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.AppConfig;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.Helper;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.utils.DesInfoUtil;
import com.mivivel.voice.utils.SpeechSynthesis;

import hf.b_2;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import qj.b0_2;
import qj.c0_2;
import qj.d0_2;
import qj.e_2;
import qj.f_2;
import qj.x_2;
import qj.y_2;

import org.greenrobot.eventbus.EventBus;

public class CloneWaitRequestUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CloneWaitRequestUtils instance;
    private String curUserID;
    /**
     * Sent as the model's only text entry and copied into every saved state, including the failed
     * one.
     */
    private String curFileToText = "";
    private String curPathFile = "";
    private String curImgUrl = "";
    private String curDescription = "";
    private String mTitle = "";


    private String TAG = "测试上传克隆";
    /**
     * Bound to the main looper, so every delayed retry poll runs on the main thread.
     */
    private Handler handler;
    /**
     * Set from the upload response. The polling methods take the model as a parameter instead of
     * reading this field.
     */
    private CelebrityAndCloneBean createCloneSoundModelBean;

    private static final int MAX_RETRY_COUNT = 5;
    /**
     * With 5 and 10 s, a job gets five status queries spaced at least 10 s apart after each
     * answer. The sixth call, made about 50 s after the first plus response times, fails the job.
     */
    private static final long RETRY_DELAY = 10000L; // 10s重试间隔，单位：毫秒
    private int currentRetryCount = 0;

    /**
     * Holds the decimal form of the sample id being polled. A different id resets
     * currentRetryCount.
     */
    private String currentRequestId = null;

    public CloneWaitRequestUtils() {
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * For example, 42 gives "42". This string is compared with currentRequestId to tell a new job
     * from a retry.
     */
    private String getRequestId(int curId) {
        // 获取请求的唯一ID
        return curId + "";
    }

    /**
     * Called when polling ends (status 1, status 3 or the retry limit), so the next job starts
     * counting from zero.
     */
    private void resetRetryCount() {
        // 重置重试计数
        currentRequestId = null;
        currentRetryCount = 0;
    }

    /**
     * The delayed call re-enters requestWaitSolneVia with the same model and id, so the counter
     * for that id keeps growing.
     */
    private void retryRequest(CelebrityAndCloneBean createCloneSoundModelBean, int curId) {
        // 重试请求
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestWaitSolneVia(createCloneSoundModelBean, curId);
            }
        }, RETRY_DELAY);
    }

    /**
     * Creates the object on the first call and returns that same object on later calls.
     */
    public static CloneWaitRequestUtils getInstance() {
        if (instance == null) {
            synchronized (SolneViaWaitRequestUtils.class) {
                if (instance == null) {
                    instance = new CloneWaitRequestUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Runs SpeechSynthesis.FileToText on curPathFile in the IO pool and stores the text in
     * curFileToText on the UI thread. On cancel or failure the field keeps its old value.
     */
    private void FilePathToText() {
        // 语音转文字
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

            @Override
            public void onSuccess(final String result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        curFileToText = result;
                    }
                });
            }

            @Override
            public String doInBackground() throws Throwable {
                return SpeechSynthesis.getInstance().FileToText(curPathFile);
            }

            @Override
            public void onCancel() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * An empty path fails at once, before any field is set, so the failed state carries the
     * previous job's text. The fields must be set before handleWaitStatus, which reads
     * curFileToText, and before postSoundModel, which reads all of them. AccountManager.getId must
     * return a decimal integer, because postSoundModel parses it before its try block.
     */
    public void SpeechSynthesis(String pathFile, String curImgUrl, String curDescription, String mTitle, String curFileToText) {
        if (TextUtils.isEmpty(pathFile)) {
            handleFailedStatus();
            return;
        }

        this.curImgUrl = curImgUrl;
        this.curPathFile = pathFile;
        this.curDescription = curDescription;
        this.mTitle = mTitle;
        curUserID = AccountManager.getId();
        this.curFileToText = curFileToText;
        handleWaitStatus();
        postSoundModel();
    }

    /**
     * Builds the upload request directly against SOUNDMODEL_MODEL. The customer map is encrypted
     * as "query", and the metadata is encrypted as "data" next to the audio and cover files. The
     * Authorization and vapi headers are added, and the reply is decrypted before the model is
     * read.
     */
    private void postSoundModel1() {
        qj.z_2.a_2 clientBuilder = new qj.z_2.a_2();
        try {
            // 请求参数
            Map<String, Object> customerMap = NetWork.getCustomerMap();
            String postData = JSON.toJSONString(customerMap);
            String query = DesInfoUtil.toHexString(DesInfoUtil.encrypt(postData, DesInfoUtil.getKey()));
            OkHttpHelp.getLastUrl("");
            TokenBean token = AppConfig.getToken();
            // A missing token or an empty type or access token fails the job before any request is
            // made.
            if (!Helper.isNotNull(token) || TextUtils.isEmpty(token.getTokenType()) || TextUtils.isEmpty(token.getAccessToken())) {
                handleFailedStatus();
                return;
            }
            String tokenType = token.getTokenType();
            String accessToken = token.getAccessToken();
            // For tokenType "T" and accessToken "X", the header value is "T X".
            String accessTokenAuth = tokenType + " " + accessToken;
            File file = new File(curPathFile);
            File coverPathFile = new File(curImgUrl);

            PostSoundModelDataBean postSoundModelDataBean = new PostSoundModelDataBean();
            postSoundModelDataBean.setUserId(Integer.parseInt(curUserID));
            postSoundModelDataBean.setTitle(mTitle);
            postSoundModelDataBean.setTexts(Arrays.asList(new String[]{curFileToText}));
            String postData2 = JSON.toJSONString(postSoundModelDataBean);
            String postData2Str = DesInfoUtil.toHexString(DesInfoUtil.encrypt(postData2, DesInfoUtil.getKey()));
            y_2 requestBody = new y_2.a_2()
                    .e(y_2.l)
                    .b("file", file.getName(), c0_2.c(x_2.f("audio/*"), file))
                    .b("cover_image", coverPathFile.getName(), c0_2.c(x_2.f("image/*"), coverPathFile))
                    .a("data", postData2Str)
                    .a("query", query)
                    .d();

            b0_2 requestUpLoad = new b0_2.a_2()
                    .l(NetWork.SOUNDMODEL_MODEL)
                    .e("Authorization", accessTokenAuth)
                    .e("vapi", "1")
                    .h(requestBody)
                    .b();
            clientBuilder.b().a(requestUpLoad).enqueue(new f_2() {


                @Override
                public void onFailure(e_2 call, IOException e) {
                    handleFailedStatus();
                }

                @Override
                public void onResponse(e_2 call, d0_2 response) throws IOException {
                    String jsonString;
                    // A missing body becomes "", which fastjson parses to null, and the null check
                    // below then fails the job.
                    if (response.a() != null) {
                        jsonString = response.a().string();
                    } else {
                        jsonString = "";
                    }
                    BaseItem baseItem;
                    try {
                        baseItem = JSON.parseObject(jsonString, BaseItem.class);
                    } catch (Exception e) {
                        handleFailedStatus();
                        return;
                    }
                    if (baseItem == null) {
                        handleFailedStatus();
                        return;
                    }
                    try {
                        // The reply has two envelopes: the outer data is decrypted with the same
                        // key and parsed again as a BaseItem, and that item's data is the model
                        // JSON.
                        String str = DesInfoUtil.decrypt(baseItem.getData(), DesInfoUtil.getKey());

                        BaseItem baseItem1 = JSON.parseObject(str, BaseItem.class);
                        if (baseItem1 == null || TextUtils.isEmpty(baseItem1.getData())) {
                            handleFailedStatus();
                            return;
                        }
                        createCloneSoundModelBean = JSON.parseObject(baseItem1.getData(), CelebrityAndCloneBean.class);
                        postSoundModelSoundChange(createCloneSoundModelBean);
                    } catch (Exception e) {
                        handleFailedStatus();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            handleFailedStatus();
            e.printStackTrace();
        }
    }

    /**
     * The metadata (numeric user id, title and a texts list) is turned into JSON, encrypted and
     * hex-encoded. It is sent as "data" with the audio file and cover image through
     * NetWork.requestFileWithToken.
     */
    public void postSoundModel() {
        File file = new File(curPathFile);
        File coverPathFile = new File(curImgUrl);

        PostSoundModelDataBean postSoundModelDataBean = new PostSoundModelDataBean();
        postSoundModelDataBean.setUserId(Integer.parseInt(curUserID));
        postSoundModelDataBean.setTitle(mTitle);
        // texts is always a one-element list, even when curFileToText is empty.
        postSoundModelDataBean.setTexts(Arrays.asList(new String[]{curFileToText}));
        try {
            String postData2 = JSON.toJSONString(postSoundModelDataBean);
            String postData2Str = DesInfoUtil.toHexString(DesInfoUtil.encrypt(postData2, DesInfoUtil.getKey()));

            b_2 mBuilder = new b_2();
            mBuilder.d("file", file, "audio/*");
            mBuilder.d("cover_image", coverPathFile, "image/*");
            mBuilder.g("data", postData2Str);


            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_MODEL, mBuilder, new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    try {
                        if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                            handleFailedStatus();
                            return;
                        }
                        // This untyped parse throws on data that is not a JSON object, which sends
                        // control to the catch and fails the job.
                        JSON.parseObject(baseItem.getData());
                        createCloneSoundModelBean = JSON.parseObject(baseItem.getData(), CelebrityAndCloneBean.class);
                        postSoundModelSoundChange(createCloneSoundModelBean);
                    } catch (Exception e) {
                        handleFailedStatus();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception exception) {
                    handleFailedStatus();
                }
            });
        } catch (Exception e) {
            handleFailedStatus();
            e.printStackTrace();
        }
    }

    /**
     * Asks for a sample of a fixed sentence in the new model's style. The reply's data must be a
     * JSON object whose "id" keys the polling.
     */
    public void postSoundModelSoundChange(CelebrityAndCloneBean createCloneSoundModelBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", "Voice Genius has the best quality and speed of AI Voice");
        params.put("soundStyles", createCloneSoundModelBean.getStyle());
        String postData = JSON.toJSONString(params);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, postData, new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    handleFailedStatus();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(baseItem.getData());
                // fastjson's getIntValue gives 0 for a missing "id", and polling then proceeds
                // with id 0.
                int id = jsonObject.getIntValue("id");
                jsonObject.getString("sound");
                requestWaitSolneVia(createCloneSoundModelBean, id);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleFailedStatus();
            }
        }));
    }


    public void requestWaitSolneVia(CelebrityAndCloneBean createCloneSoundModelBean, int curId) {
        // 等待后台处理
        if (createCloneSoundModelBean == null) {
            handleFailedStatus();
            return;
        }
        String requestId = getRequestId(curId);
        // 检查是否是新的请求
        if (!requestId.equals(currentRequestId)) {
            currentRequestId = requestId;
            currentRetryCount = 0;
        }

        // 检查是否超过最大重试次数
        if (currentRetryCount >= MAX_RETRY_COUNT) {
            handleMaxRetryExceeded(createCloneSoundModelBean, curId);
            return;
        }
        currentRetryCount++;

        Map<String, Object> params1 = new HashMap<>();
        // nextId 0 asks for the first page, and only element 0 of "list" is examined, so the
        // server must put this id's item first. An empty list makes get(0) throw, and the catch
        // retries.
        params1.put("nextId", 0);
        params1.put("id", curId);
        String postData = JSON.toJSONString(params1);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, postData, new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                        // Empty data is treated as "not ready yet" and uses up one of the five
                        // queries.
                        retryRequest(createCloneSoundModelBean, curId);
                        return;
                    }
                    String str = JSON.parseObject(baseItem.getData()).getString("list");
                    MVSoundListBean voiceItem = JSON.parseArray(str, MVSoundListBean.class).get(0);

                    int status = voiceItem.getStatus();
                    // Status 0 and status 2 both mean the sample is still being made and lead to
                    // another query after the delay.
                    if (status == 0) {
                        retryRequest(createCloneSoundModelBean, curId);//进入等待状态
                        return;
                    } else if (status == 1) {
                        // The counter is reset before measuring, so a job started during the
                        // measurement begins at zero.
                        resetRetryCount();
                        getAudioDuration(voiceItem, createCloneSoundModelBean);
                    } else if (status == 2) {
                        retryRequest(createCloneSoundModelBean, curId); //进入等待状态
                        return;
                    } else if (status == 3) {
                        // Status 3 ends polling as a failure without using the remaining retries.
                        resetRetryCount();
                        handleFailedStatus();
                        return;
                    }
                } catch (Exception e) {
                    // Parse errors, such as a missing "list" or bad JSON, are retried like a
                    // not-ready answer.
                    retryRequest(createCloneSoundModelBean, curId);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                retryRequest(createCloneSoundModelBean, curId);
            }
        }));
    }

    /**
     * Clears the counter before failing, so the same id could be polled again from zero.
     */
    private void handleMaxRetryExceeded(CelebrityAndCloneBean createCloneSoundModelBean, int curId) {
        resetRetryCount();
        handleFailedStatus();
    }

    /**
     * Saves a placeholder item with status 2 and the text only. No created model is stored yet.
     */
    private void handleWaitStatus() {
        // 等待状态
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        MVSoundListBean mvSoundListBean = new MVSoundListBean();
        mvSoundListBean.setStatus(2);
        cloneGeneratBean.setSoundContext(curFileToText);
        cloneGeneratBean.setMvSoundListBean(mvSoundListBean);
        SolneViaSpUtils.setCloneGeneratInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(2));
    }

    /**
     * Stores the real list item, with its duration if it was measured, together with the created
     * model.
     */
    private void handleCompletedStatus(MVSoundListBean voiceItem, CelebrityAndCloneBean createCloneSoundModelBean) {
        // 完成状态
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        cloneGeneratBean.setMvSoundListBean(voiceItem);
        cloneGeneratBean.setCreateCloneSoundModelBean(createCloneSoundModelBean);
        cloneGeneratBean.setSoundContext(curFileToText);
        SolneViaSpUtils.setCloneGeneratInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(1));
    }

    /**
     * Saves a status 3 placeholder with the text only and drops any model already received.
     */
    private void handleFailedStatus() {
        // 失败状态
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        MVSoundListBean mvSoundListBean = new MVSoundListBean();
        mvSoundListBean.setStatus(3);
        cloneGeneratBean.setMvSoundListBean(mvSoundListBean);
        cloneGeneratBean.setSoundContext(curFileToText);
        SolneViaSpUtils.setCloneGeneratInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(3));
    }


    /**
     * Prepares the sound URL without playing it. Whichever comes first of prepared, error or the 6
     * s timeout completes the job, and only the prepared path records a duration, so the job is
     * published as done on every path.
     */
    private void getAudioDuration(MVSoundListBean voiceItem, CelebrityAndCloneBean createCloneSoundModelBean) {
        String audioUrl = voiceItem.getSoundUrl();
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A separate local handler is used, so removeCallbacks here affects only this timeout and
        // never the retry polls.
        Handler handler = new Handler(Looper.getMainLooper());

        // 定义一个Runnable来处理超时逻辑
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // 如果到这里还没有返回，说明MediaPlayer可能无法前几秒无法播放音频，释放资源并返回默认值
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Completes without a duration, so the item keeps whatever duration the bean
                // already held.
                handleCompletedStatus(voiceItem, createCloneSoundModelBean);
            }
        };

        try {
            // 设置音频源
            mediaPlayer.setDataSource(audioUrl);

            // 创建一个原子布尔值，用于保证只有一个线程能够执行后续代码
            AtomicBoolean isHandled = new AtomicBoolean(false);

            // 设置准备完成监听器
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 移除超时Runnable，因为准备完成，不需要再处理超时
                    handler.removeCallbacks(timeoutRunnable);
                    // The timeout is removed first, and getAndSet lets only the first of prepared
                    // and error publish the result.
                    if (!isHandled.getAndSet(true)) { // 确保只有一个线程能够执行后续代码
                        int duration = mediaPlayer.getDuration();
                        voiceItem.setGetDuration(duration);
                        handleCompletedStatus(voiceItem, createCloneSoundModelBean);
                    }
                    // Released right after reading the duration, because the player is only used
                    // to measure length.
                    mediaPlayer.release();
                }
            });

            // 设置错误监听器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 移除超时Runnable，因为发生了错误，不需要再处理超时
                    handler.removeCallbacks(timeoutRunnable);
                    if (!isHandled.getAndSet(true)) { // 确保只有一个线程能够执行后续代码
                        handleCompletedStatus(voiceItem, createCloneSoundModelBean);
                    }
                    mediaPlayer.release();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener.
                    return true;
                }
            });

            // 开始准备音频播放（异步）
            mediaPlayer.prepareAsync();

            // 设置超时Handler，如果在指定时间内没有准备完成或发生错误
            handler.postDelayed(timeoutRunnable, 6000);

        } catch (Exception e) {
            // 出现异常，移除超时Runnable，并返回默认值
            handler.removeCallbacks(timeoutRunnable);
            // setDataSource or prepareAsync failed, so the job completes at once without a
            // duration instead of waiting for the timeout.
            mediaPlayer.release();
            e.printStackTrace();
            handleCompletedStatus(voiceItem, createCloneSoundModelBean);
        }
    }
}
