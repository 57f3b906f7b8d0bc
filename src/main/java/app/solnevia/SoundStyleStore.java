package app.solnevia;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import rxpermissions.RxPermissions;

/**
 * Caches the sound-style catalogue from the server and serves views of it. newSoundStyle fetches
 * the catalogue and parses categories, celebrity voices and optional clone voices. It then
 * rebuilds allCelebrities as clones followed by celebrities, behind a leading "clone" entry. The
 * getters read these cached fields, so they return empty lists until a fetch has filled them, and
 * results are only there after the listener's onFinish.
 */
public class SoundStyleStore {

    public List<CategoryBean> categories;
    public List<CelebrityAndCloneBean> allCelebrities;
    public List<CelebrityAndCloneBean> celebrities;
    public List<CelebrityAndCloneBean> clones;
    public RxPermissions view;
    public RxErrorHandler errorHandler;

    public SoundStyleStore(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean unknownHost = t instanceof UnknownHostException;
                    }
                })
                .build();
        this.view = view;
    }

    /**
     * Returns the cached list itself, so changes made by callers change the cache; a new empty
     * list is returned when nothing is cached.
     */
    public List<CelebrityAndCloneBean> getAllCelebrities() {
        if (allCelebrities != null && allCelebrities.size() > 0) {
            return allCelebrities;
        }
        return new ArrayList<CelebrityAndCloneBean>();
    }

    public List<CategoryBean> getCategories() {
        if (categories != null && categories.size() > 0) {
            // Each call marks the first category selected again; the flags of other categories are
            // left as they are.
            categories.get(0).setSelect(true);
            return categories;
        }
        return new ArrayList<CategoryBean>();
    }

    /**
     * categoryId is matched against getCategoryId(), not used as a list index.
     */
    public List<CelebrityAndCloneBean> getCelebritiesByCategory(int categoryId) {
        List<CelebrityAndCloneBean> allCelebrities = getAllCelebrities();
        List<CelebrityAndCloneBean> matches = new ArrayList<CelebrityAndCloneBean>();
        for (CelebrityAndCloneBean c : allCelebrities) {
            if (c.getCategoryId() == categoryId) {
                matches.add(c);
            }
        }
        // A further "clone" entry is put at the front; for example two entries with a matching id
        // give three results, and no matches give just that one entry.
        matches.add(0, new CelebrityAndCloneBean("clone"));
        return matches;
    }

    public void newSoundStyle(OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // A null reply or empty data leaves every cached list as it was before the call.
                if (data != null && !TextUtils.isEmpty(data.getData())) {
                    JSONObject jsonNode = JSON.parseObject(data.getData());

                    categories = new ArrayList<>();
                    categories = JSON.parseArray(jsonNode.getString("categoryList"), CategoryBean.class);

                    celebrities = new ArrayList<>();
                    celebrities = JSON.parseArray(jsonNode.getString("celebrityList"), CelebrityAndCloneBean.class);

                    clones = new ArrayList<>();

                    // cloneList is optional; without it clones stays an empty list and only
                    // celebrities follow the leading entry.
                    if (jsonNode.containsKey("cloneList")) {
                        clones = JSON.parseArray(jsonNode.getString("cloneList"), CelebrityAndCloneBean.class);
                    }

                    allCelebrities = new ArrayList<>();

                    // Clones go in before celebrities, so they come right after the leading entry.
                    if (clones != null && clones.size() > 0) {
                        allCelebrities.addAll(clones);
                    }

                    if (celebrities != null && celebrities.size() > 0) {
                        allCelebrities.addAll(celebrities);
                    }

                    // Because this entry is always added on a parsed reply, allCelebrities is
                    // never empty afterwards; for example two clones and three celebrities give
                    // six entries.
                    allCelebrities.add(0, new CelebrityAndCloneBean("clone"));
                }

                // Called whether or not the data could be used, and also on failure below, so the
                // listener learns only that the request ended; the getters show what was loaded.
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                listener.onFinish();
            }
        });
    }

}
