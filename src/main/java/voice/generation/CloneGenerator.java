/*
 * Uploads a recorded voice sample with a cover image to create a cloned voice model, then
 * generates a sample clip with that model and tracks the job. startClone stores its inputs in
 * fields and runs uploadSound, which sends the files plus encrypted JSON metadata. The returned
 * model goes to requestSoundChange, and the sound id it returns is polled by pollSoundStatus every
 * 10 seconds, up to five requests per id. A finished clip is timed by measureDuration and saved
 * through VoiceStateCache.saveCloneInfo together with the stored soundContext, followed by a
 * CloneEvent; the failure paths store status 3 instead. All state sits in fields of the one shared
 * instance, so a new startClone overwrites the inputs of the previous one.
 */
package voice.generation;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import account.AccountStore;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.PostSoundModelDataBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.DesCryptoUtils;

import com.mivivel.voice.business.solnevia.event.CloneEvent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import params.MultipartBuilder;
import org.greenrobot.eventbus.EventBus;

public class CloneGenerator {
    public static CloneGenerator instance;

    /**
     * Text passed to startClone. reportProcessing, saveResultLocally and reportFailure copy it
     * into each stored bean, and uploadSound sends it as the model's one-element text list.
     */
    public String soundContext = "";
    public String audioPath = "";
    public String coverPath = "";
    public String description = "";
    public String title = "";
    /**
     * Read from AccountStore when a clone starts; uploadSound parses it as an int for the
     * metadata.
     */
    public String userId;
    /**
     * Model built from the upload reply; uploadSound sets it before requestSoundChange uses its
     * style.
     */
    public CelebrityAndCloneBean soundModel;
    public String debugLabel = "测试上传克隆";

    /**
     * Requests already sent for the id in lastSoundId; reaching 5 makes pollSoundStatus fail the
     * job.
     */
    public int pollCount = 0;
    public String lastSoundId = null;
    /**
     * Counts parked for ids that were interrupted by polling a different id; an entry is removed
     * when it is restored, and resetState does not clear this map.
     */
    public final Map<String, Integer> pollCounts = new HashMap<>();
    /**
     * Main-looper handler that retryLater uses to delay each follow-up poll.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked lazy creation of the shared instance.
     */
    public static CloneGenerator getInstance() {
        if (instance == null) {
            synchronized (CelebrityGenerator.class) {
                if (instance == null) {
                    instance = new CloneGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point. An empty audio path fails at once and leaves the stored fields as they were.
     * Otherwise all fields are filled first, soundContext included, because reportProcessing
     * copies soundContext into the processing record it writes.
     */
    public void startClone(String audioPath, String coverPath, String description, String title, String soundContext) {
        if (TextUtils.isEmpty(audioPath)) {
            reportFailure();
            return;
        }
        this.coverPath = coverPath;
        this.audioPath = audioPath;
        this.description = description;
        this.title = title;
        this.userId = AccountStore.getUserId();
        this.soundContext = soundContext;
        reportProcessing();
        uploadSound();
    }

    /**
     * Reads the clip length by preparing the sound URL asynchronously. Whichever of prepared,
     * error or the 6000 ms timeout fires first decides the save: prepared stores getDuration in
     * milliseconds, and the other two save without it.
     */
    public final void measureDuration(MVSoundListBean soundListBean, CelebrityAndCloneBean soundModel) {
        String soundUrl = soundListBean.getSoundUrl();
        MediaPlayer mediaPlayer = new MediaPlayer();
        Handler handler = new Handler(Looper.getMainLooper());
        // Saves the result without a duration if the player does not prepare in time
        Runnable timeoutRunnable = () -> {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            saveResultLocally(soundListBean, soundModel);
        };
        try {
            mediaPlayer.setDataSource(soundUrl);
            // Ensures the prepared and error listeners together call saveResultLocally at most
            // once.
            AtomicBoolean done = new AtomicBoolean(false);
            mediaPlayer.setOnPreparedListener(mp -> {
                handler.removeCallbacks(timeoutRunnable);
                if (!done.getAndSet(true)) {
                    int durationMs = mediaPlayer.getDuration();
                    soundListBean.setGetDuration(durationMs);
                    saveResultLocally(soundListBean, soundModel);
                }
                mediaPlayer.release();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(timeoutRunnable);
                if (!done.getAndSet(true)) {
                    saveResultLocally(soundListBean, soundModel);
                }
                mediaPlayer.release();
                return true;
            });
            mediaPlayer.prepareAsync();
            // Posted only after prepareAsync returns, so an exception during setup never schedules
            // it; the listeners remove it when they fire.
            handler.postDelayed(timeoutRunnable, 6000);
        } catch (Exception e) {
            handler.removeCallbacks(timeoutRunnable);
            e.printStackTrace();
            mediaPlayer.release();
            saveResultLocally(soundListBean, soundModel);
        }
    }

    public final String idToString(int soundId) {
        return soundId + "";
    }

    /**
     * Stores the clip, the model and soundContext as the clone state, replacing whatever was
     * there, such as the status-2 placeholder, and then posts event code 1.
     */
    public final void saveResultLocally(MVSoundListBean soundListBean, CelebrityAndCloneBean soundModel) {
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        cloneGeneratBean.setMvSoundListBean(soundListBean);
        cloneGeneratBean.setCreateCloneSoundModelBean(soundModel);
        cloneGeneratBean.setSoundContext(soundContext);
        VoiceStateCache.saveCloneInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(1));
    }

    /**
     * Replaces the clone state with a bean holding status 3 and the stored soundContext, with no
     * model or clip, then posts event code 3.
     */
    public final void reportFailure() {
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        MVSoundListBean listBean = new MVSoundListBean();
        listBean.setStatus(3);
        cloneGeneratBean.setMvSoundListBean(listBean);
        cloneGeneratBean.setSoundContext(soundContext);
        VoiceStateCache.saveCloneInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(3));
    }

    /**
     * Resets the poll fields before reporting, so the next job starts from a zero count.
     */
    public final void giveUpAndFail(CelebrityAndCloneBean soundModel, int soundId) {
        resetState();
        reportFailure();
    }

    /**
     * Writes a status-2 placeholder carrying soundContext so readers see a clone in progress, then
     * posts event code 2.
     */
    public final void reportProcessing() {
        CloneGeneratBean cloneGeneratBean = new CloneGeneratBean();
        MVSoundListBean listBean = new MVSoundListBean();
        listBean.setStatus(2);
        cloneGeneratBean.setSoundContext(soundContext);
        cloneGeneratBean.setMvSoundListBean(listBean);
        VoiceStateCache.saveCloneInfo(cloneGeneratBean);
        EventBus.getDefault().post(new CloneEvent(2));
    }

    /**
     * Sends one multipart request: the audio as file, the cover as cover_image, and the metadata
     * as data. The metadata holds the user id, the title and a one-element text list; it is
     * serialized to JSON, encrypted with DesCryptoUtils under its key and hex-encoded. A reply
     * that carries data is parsed into the model bean, while an empty reply, a parse error or a
     * failed request ends in reportFailure.
     */
    public void uploadSound() {
        File audioFile = new File(audioPath);
        File coverFile = new File(coverPath);

        PostSoundModelDataBean postBean = new PostSoundModelDataBean();
        postBean.setUserId(Integer.parseInt(userId));
        postBean.setTitle(title);
        postBean.setTexts(Arrays.asList(soundContext));

        try {
            String json = JSON.toJSONString(postBean);
            String encrypted = DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(json, DesCryptoUtils.getKey()));
            MultipartBuilder builder = new MultipartBuilder();
            builder.add("file", audioFile);
            builder.add("cover_image", coverFile);
            builder.add("data", encrypted);
            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_MODEL, builder,
                    new TaskCallback<BaseItem>() {
                        @Override
                        public void onSuccess(BaseItem data) {
                            try {
                                if (data == null || TextUtils.isEmpty(data.getData())) {
                                    reportFailure();
                                    return;
                                }
                                JSON.parseObject(data.getData());
                                // Kept in the field and passed on, so the later steps work with
                                // the model the server created.
                                soundModel = JSON.parseObject(data.getData(), CelebrityAndCloneBean.class);
                                requestSoundChange(soundModel);
                            } catch (Exception e) {
                                reportFailure();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            reportFailure();
                        }
                    });
        } catch (Exception e) {
            reportFailure();
            e.printStackTrace();
        }
    }

    /**
     * Asks for a clip in the new model's style. The text sent is a fixed sentence, not
     * soundContext, which only appears in the saved records.
     */
    public void requestSoundChange(CelebrityAndCloneBean soundModel) {
        Map<String, Object> params = new HashMap<>();
        params.put("soundContext", "Voice Genius has the best quality and speed of AI Voice");
        params.put("soundStyles", soundModel.getStyle());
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
                                // Id of the queued clip; getIntValue gives 0 when the field is
                                // absent, and that 0 is then polled.
                                int soundId = dataNode.getIntValue("id");
                                dataNode.getString("sound");
                                pollSoundStatus(soundModel, soundId);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                reportFailure();
                            }
                        }
                ));
    }

    /**
     * One polling step for the clip id. A null model fails the job at once. Otherwise the per-id
     * count is swapped in when the id changes, and the job is given up once five requests were
     * sent for it; if not, one list query for the id is posted. Example: while the server reports
     * status 0 or 2, calls one to five send requests and raise pollCount to 5, and the sixth call,
     * roughly 50 seconds plus network time after the first, fails the job.
     */
    public void pollSoundStatus(CelebrityAndCloneBean soundModel, int soundId) {
        if (soundModel == null) {
            reportFailure();
            return;
        }

        String currentId = idToString(soundId);
        // When the id differs from the last one, the previous id's count is parked in pollCounts
        // and the new id resumes its saved count, or starts at 0.
        if (!currentId.equals(lastSoundId)) {
            if (lastSoundId != null) {
                pollCounts.put(lastSoundId, pollCount);
            }
            lastSoundId = currentId;
            Integer savedCount = pollCounts.remove(currentId);
            pollCount = savedCount == null ? 0 : savedCount;
        }

        if (pollCount >= 5) {
            giveUpAndFail(soundModel, soundId);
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
                                        retryLater(soundModel, soundId);
                                        return;
                                    }

                                    JSONObject listData = JSON.parseObject(data.getData());
                                    String listStr = listData.getString("list");
                                    List<MVSoundListBean> listBeans = JSON.parseArray(listStr, MVSoundListBean.class);
                                    // A missing or empty list throws here, and the catch below
                                    // schedules another poll for it.
                                    MVSoundListBean item = listBeans.get(0);
                                    int status = item.getStatus();
                                    // Status 0 and 2 mean still running, 1 means finished and 3
                                    // means failed; the two end states reset the poll fields
                                    // before acting.
                                    switch (status) {
                                        case 0:
                                        case 2:
                                            // 继续轮询
                                            retryLater(soundModel, soundId);
                                            break;
                                        case 1:
                                            // 停止轮询，保存结果并get时长
                                            resetState();
                                            measureDuration(item, soundModel);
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
                                    retryLater(soundModel, soundId);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // 请求失败也继续轮询
                                retryLater(soundModel, soundId);
                            }
                        })
        );
    }

    /**
     * Clears only the current id and its count; parked counts remain in pollCounts.
     */
    public final void resetState() {
        lastSoundId = null;
        pollCount = 0;
    }

    /**
     * Queues the next pollSoundStatus for the same model and id 10 seconds later on the main
     * looper; the five-request limit is checked when it runs.
     */
    public final void retryLater(CelebrityAndCloneBean soundModel, int soundId) {
        mainHandler.postDelayed(() -> pollSoundStatus(soundModel, soundId), 10000);
    }
}
