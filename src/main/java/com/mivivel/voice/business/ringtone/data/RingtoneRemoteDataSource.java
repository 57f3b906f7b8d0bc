/*
 * Sends the ringtone requests through NetWork.requestWithToken and passes the response data to
 * RingtoneApiParser, then reports through the callback interfaces declared here. createTask and
 * queryTaskStatus report failure through their own failure methods. The two resource fetches share
 * requestResourceList and get null on any failure. Nothing is stored between calls; each result
 * arrives only through the callback given to that call.
 */
package com.mivivel.voice.business.ringtone.data;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声生成接口的网络数据源：拼请求、用 {@link RingtoneApiParser} 解析响应后交给回调。
 * <ul>
 *     <li>提交走 {@link NetWork#SOUNDMODEL_MUSICGPT_SOUND_GENERATOR}</li>
 *     <li>查询走 {@link NetWork#SOUNDMODEL_SOUND_LIST} ——
 *     按 id 在响应列表里取第一条匹配项</li>
 *     <li>配置走 {@link NetWork#CONFIG_RESOURCE_CONFIG_TYPE}，
 *     type=2 拿铃声库、type=3 拿提示词样例池</li>
 * </ul>
 */
public final class RingtoneRemoteDataSource {

    /**
     * Sent as the soundModel field of every create request.
     */
    private static final int SOUND_MODEL_MUSICGPT = 7;
    /**
     * Sent in the type array of the resource config request; the response rows become RingtoneBean
     * items.
     */
    private static final int RESOURCE_TYPE_RINGTONE = 2;
    /**
     * Also a resource type; the response rows supply the prompt sample strings.
     */
    private static final int RESOURCE_TYPE_PROMPT = 3;

    private RingtoneRemoteDataSource() {
    }

    /** 提交生成单的结果；成功时回传已解析出的任务 id。 */
    public interface CreateTaskCallback {
        void onTaskCreated(String taskId);

        void onCreateFailed(Exception e);
    }

    /** 单条任务状态查询结果。 */
    public interface TaskStatusCallback {
        void onStatus(RingtoneTaskBean task);

        void onQueryFailed(Exception e);
    }

    /** 通用数据回调。 */
    public interface DataCallback<T> {
        void onResult(T result);
    }

    /**
     * The request body is {"soundModel":7,"prompt":prompt}. A successful network reply still
     * counts as a failure unless the parser finds a positive id, so onTaskCreated never gets null.
     */
    public static void createTask(String prompt, CreateTaskCallback callback) {
        JSONObject body = new JSONObject();
        body.put("soundModel", SOUND_MODEL_MUSICGPT);
        body.put("prompt", prompt);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_MUSICGPT_SOUND_GENERATOR, body.toJSONString(),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        String taskId = RingtoneApiParser.parseCreatedTaskId(baseItem == null ? null : baseItem.getData());
                        if (taskId != null) {
                            callback.onTaskCreated(taskId);
                            return;
                        }
                        callback.onCreateFailed(new Exception("ringtone submit rejected"));
                    }

                    @Override
                    public void onFailed(Exception e) {
                        callback.onCreateFailed(e);
                    }
                });
    }

    /**
     * The callback gets null when the request failed or the data could not be parsed, and an empty
     * list when no row has status 1.
     */
    public static void fetchPromptSamples(DataCallback<List<String>> callback) {
        requestResourceList(RESOURCE_TYPE_PROMPT, new DataCallback<String>() {
            @Override
            public void onResult(String data) {
                callback.onResult(RingtoneApiParser.parsePromptSamples(data));
            }
        });
    }

    public static void fetchRingtoneList(DataCallback<List<RingtoneBean>> callback) {
        requestResourceList(RESOURCE_TYPE_RINGTONE, new DataCallback<String>() {
            @Override
            public void onResult(String data) {
                callback.onResult(RingtoneApiParser.parseRingtoneList(data));
            }
        });
    }

    /**
     * The id is parsed before any request is sent. An id such as "abc" fails at once through
     * onQueryFailed, with no network call.
     */
    public static void queryTaskStatus(String taskId, TaskStatusCallback callback) {
        // id 以 String 传入，发请求时还原为 long
        long id;
        try {
            id = Long.parseLong(taskId);
        } catch (NumberFormatException e) {
            callback.onQueryFailed(e);
            return;
        }
        JSONObject body = new JSONObject();
        body.put("id", id);
        // nextId 0 is sent together with the id in every status request.
        body.put("nextId", 0);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, body.toJSONString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                RingtoneTaskBean task = RingtoneApiParser.parseTaskStatus(baseItem == null ? null : baseItem.getData(), taskId);
                if (task != null) {
                    callback.onStatus(task);
                    return;
                }
                // A reply that does not contain the requested row is reported the same way as a
                // network error.
                callback.onQueryFailed(new Exception("task row not found: " + taskId));
            }

            @Override
            public void onFailed(Exception e) {
                callback.onQueryFailed(e);
            }
        });
    }

    /**
     * Wraps the single type in a one-element array. On network failure it shows a toast and passes
     * null, which the parser turns back into a null result.
     */
    private static void requestResourceList(int resourceType, DataCallback<String> callback) {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(resourceType);
        JSONObject body = new JSONObject();
        body.put("type", typeList);
        NetWork.requestWithToken(NetWork.CONFIG_RESOURCE_CONFIG_TYPE, body.toJSONString(),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        callback.onResult(baseItem == null ? null : baseItem.getData());
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ToastUtil.show(R.string.Failure);
                        callback.onResult(null);
                    }
                });
    }
}
