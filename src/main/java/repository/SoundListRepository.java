package repository;

import android.content.Context;
import android.text.TextUtils;

import b3.a_2;
import b3.e_2;

import com.blankj.utilcode.util.z_2;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.utils.AppSettings;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.TtsSynthesizer;

import account.AccountStore;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class SoundListRepository {

    zh.b_2 view;
    int nextId;
    String translatedText;
    int uploadId = -1;
    String tip;
    List<SoundListBean> soundList;

    RxErrorHandler errorHandler;

    public SoundListRepository(Context context, zh.b_2 view) {
        //设置异常监听
        errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException) {
                    }
                }).build();

        this.view = view;
    }

    public void loadTranslation(SoundLanBean soundLanBean, String text, OnCompleteListener listener) {
        z_2.f(new z_2.e_2<String>() {

            @Override
            public void e(Throwable t) {
                z_2.k(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }

            @Override
            public String b() throws Throwable {
                translatedText = TtsSynthesizer.getInstance().synthesizeToFile(soundLanBean.getLanguage(), text);
                return translatedText;
            }

            @Override
            public void f(String result) {
                z_2.k(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        });
    }

    public String getTextOrEmpty() {
        String text = "";
        if (!TextUtils.isEmpty(translatedText)) {
            text = translatedText;
        }
        return text;
    }

    public int getUploadId(){
        return uploadId;
    }

    public String getTip() {
        return tip;
    }

    public List<SoundListBean> getSoundList() {
        if (soundList.size() > 0) {
            return soundList;
        }
        return null;
    }

    public void uploadSound(String path, PostSoundDateBean postSoundDateBean, OnCompleteListener listener) {
        try {
            re.b_2 multipartBuilder = new re.b_2();
            multipartBuilder.b("file", new File(path));

            int unlockAdsCount = AppSettings.getFunctionUnlockAdsCount();
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0 && unlockAdsCount <= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                postSoundDateBean.setIsTryOnce(true);
            }

            // 免费试音
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0 && AppSettings.isFreeTrial()) {
                postSoundDateBean.setIsTryOnce(true);
            }

            Map<String, Object> result = new HashMap<>();
            result.put("data", a_2.r(postSoundDateBean));
            multipartBuilder.f("data", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(a_2.r(result), DesCryptoUtils.getKey())));
            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_SOUND_UPLOAD, multipartBuilder, new TaskCallback<BaseItem>() {
                @Override
                public void onFailed(Exception e) {
                    listener.onFinish();
                }

                @Override
                public void onSuccess(BaseItem item) {
                    if (item != null && !TextUtils.isEmpty(item.getData())) {
                        e_2 jsonNode = a_2.j(item.getData());
                        uploadId = jsonNode.u("id");
                        AppSettings.updateSoundVoiceId(AppSettings.defaultCode, uploadId);
                    }
                    listener.onFinish();
                }
            });
        } catch (Exception e) {
            listener.onFinish();
            e.printStackTrace();
        }
    }

    public void loadSoundList(int language, OnCompleteListener listener) {
        Map<String, Object> soundListMap = new HashMap<>();
        soundListMap.put("nextId", 0);
        soundListMap.put("id", language);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, a_2.r(soundListMap), new TaskCallback<BaseItem>() {
            @Override
            public void onFailed(Exception e) {

            }


            @Override
            public void onSuccess(BaseItem item) {
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    e_2 jsonNode = a_2.j(item.getData());
                    soundList = a_2.i(jsonNode.v("list"), SoundListBean.class);
                    nextId = jsonNode.u("nextId");
                    tip = jsonNode.v("tip");
                }

                if (soundList == null) {
                    soundList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }

}
