/*
 * Keeps an in-memory list of CelebrityAndCloneBean entries. newSoundStyle fetches them through
 * NetWork.requestWithToken and replaces the list, and the getters read whatever list is held at
 * the time. All queries go through getCelebrities, so until a load yields a non-empty list they
 * work on a fresh empty list and never see null. The listener given to newSoundStyle is notified
 * on both success and failure, which is the point where callers should query again.
 */
package celebrity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

/**
 * 名人音库管理
 */
public class CelebrityManager {
    public List<CelebrityAndCloneBean> celebrities;

    public RxPermissions callback;

    public  boolean loading = false;

    public RxErrorHandler errorHandler;

    public CelebrityManager(Context context, RxPermissions callback) {
        this.errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        // response errors are not handled here
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();
        this.callback = callback;
    }


    /**
     * The held list itself is returned, not a copy, so changes a caller makes show up in later
     * queries. When the list is null or empty, a new empty list is built on each call.
     */
    public List<CelebrityAndCloneBean> getCelebrities() {
        if (celebrities != null && celebrities.size() > 0) {
            return celebrities;
        }
        return new ArrayList<CelebrityAndCloneBean>();
    }

    /**
     * Keeps only the last six matches in list order. For example, with 8 matches subList(2, 8)
     * returns the entries at indexes 2 to 7; with 6 or fewer, all are returned.
     */
    public List<CelebrityAndCloneBean> getCelebritiesByLanguage(String languageCode) {
        List<CelebrityAndCloneBean> allCelebrities = getCelebrities();
        List<CelebrityAndCloneBean> matches = new ArrayList<>();
        for (CelebrityAndCloneBean bean : allCelebrities) {
            // TextUtils.equals treats two nulls as equal, so a null languageCode matches the beans
            // that have no code.
            if (TextUtils.equals(bean.getLanguageCode(), languageCode)) {
                matches.add(bean);
            }
        }
        int size = matches.size();
        if (size > 6) {
            // Copied into a new list so the result is not a view that depends on matches.
            return new ArrayList<>(matches.subList(size-6, size));
        }

        return matches;
    }

    /**
     * Codes come out in first-seen order with duplicates dropped, and the result is an empty array
     * when nothing is loaded.
     */
    public String[] getLanguageCodes() {
        List<CelebrityAndCloneBean> celebrities = getCelebrities();
        Set<String> languageSet = new LinkedHashSet<>();

        // 遍历每个明星，提取 languageCode 并添加到 Set 中
        for (CelebrityAndCloneBean celebrity : celebrities) {
            String languageCode = celebrity.getLanguageCode();
            // Blank codes are skipped, but the value added is not trimmed, so "en" and " en" count
            // as two different codes.
            if (languageCode != null && !languageCode.trim().isEmpty()) {
                languageSet.add(languageCode);
            }
        }

        // 将 Set 转换为 String 数组
        String[] languageArray = new ArrayList<>(languageSet).toArray(new String[0]);

        return languageArray;


    }

    /**
     * The list is replaced only when the response has non-empty data; otherwise the previous list
     * stays.
     */
    public void newSoundStyle(final OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {


            @Override
            public void onSuccess(BaseItem item) {
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    JSONObject node = JSON.parseObject(item.getData());

                    // 获取名人音库
                    CelebrityManager.this.celebrities = new ArrayList<CelebrityAndCloneBean>();
                    // The list is taken from the celebrityList key of the data object and replaces
                    // the held list wholesale.
                    CelebrityManager.this.celebrities = JSON.parseArray(node.getString("celebrityList"), CelebrityAndCloneBean.class);

                }
                // Runs for every success response, even one with empty data. The failure path
                // below also calls the listener.
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                listener.onFinish();
            }
        });

    }

}
