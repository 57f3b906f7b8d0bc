/*
 * Keeps the user's clone voices for a list screen and deletes one of them on request.
 * newSoundStyle fetches the same NEW_SOUND_STYLE payload that the celebrity list uses but keeps
 * only its cloneList. getCloneList exposes that list, with an empty list in place of null.
 * deleteClone posts the item with status 2 to the shared style update endpoint. It does not edit
 * the local list, so the deletion shows there only after newSoundStyle runs again.
 */
package app.solnevia;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.ToastUtils;

import rxpermissions.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 说明：克隆音色数据处理类
 */
public class CloneStylePresenter {
    public String testCloneLabel = "测试克隆";

    public RxPermissions view;
    public RxErrorHandler errorHandler;

    public CloneStylePresenter(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;

    }

    /**
     * Reset to an empty list at the start of each successful load, so a response without cloneList
     * clears the earlier entries.
     */
    public List<CelebrityAndCloneBean> cloneList; // 克隆音色数据


    private void setCloneList(List cloneList) {
        this.cloneList = cloneList;
    }

    /**
     * Returns the stored list itself when it has items; otherwise it returns a new empty list that
     * is not stored.
     */
    public List<CelebrityAndCloneBean> getCloneList() {
        if (this.cloneList != null && this.cloneList.size() > 0) {
            return this.cloneList;
        }
        return new ArrayList<>();
    }

    /**
     * 删除某个自定义音色
     *
     * @param item 音色
     */
    public void deleteClone(CelebrityAndCloneBean item, OnCompleteListener listener) {
        if (item == null) {
            return;
        }

        // id, title and imgUrl identify the item and send its current values back. Status 2 is the
        // value sent for deletion, while saveClone sends 1 to the same endpoint.
        Map map = new HashMap<>();
        map.put("id", item.getId());
        map.put("title", item.getTitle());
        map.put("imgUrl", item.getImgUrl());
        map.put("status", 2);

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem t) {
                // Only success calls the listener. On error, the server message is shown, or a
                // fixed text when that message is empty, and the listener is skipped.
                listener.onFinish();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? "Failed to delete" : msg);
            }
        }));
    }

    //获取音色列表
    public void newSoundStyle(OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                // Cleared before the data check, so a null item or empty data also leaves an empty
                // list. CelebrityListPresenter keeps the old data in that case.
                setCloneList(new ArrayList<>());
                if (t != null && !TextUtils.isEmpty(t.getData())) {
                    JSONObject jsonNode = JSON.parseObject(t.getData());
                    if (jsonNode.containsKey("cloneList")) {
                        setCloneList(JSON.parseArray(jsonNode.getString("cloneList"), CelebrityAndCloneBean.class));
                    }
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // Shows the exception message, or a fixed text for a null exception or an empty
                // message. It then still calls the listener, so the screen can stop waiting.
                ToastUtils.showMessage(e == null || TextUtils.isEmpty(e.getMessage()) ? "Failed to load" : e.getMessage());
                listener.onFinish();
            }
        });
    }

}
