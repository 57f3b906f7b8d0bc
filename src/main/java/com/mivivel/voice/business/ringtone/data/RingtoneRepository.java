/*
 * Gives callers one place to reach the ringtone endpoints, passing each call and its callback
 * unchanged to RingtoneRemoteDataSource. Its callback interfaces extend the data source's ones and
 * add nothing. Callers can implement the repository types, and these still satisfy the data source
 * signatures.
 */
package com.mivivel.voice.business.ringtone.data;

import com.mivivel.voice.business.ringtone.bean.RingtoneBean;

import java.util.List;

/**
 * 铃声生成接口的 Repository 入口，直接委托给 {@link RingtoneRemoteDataSource}。
 */
public final class RingtoneRepository {

    private RingtoneRepository() {
    }

    /** 提交生成单的结果回调。 */
    public interface CreateTaskCallback extends RingtoneRemoteDataSource.CreateTaskCallback {
    }

    /** 单条任务状态查询回调。 */
    public interface TaskStatusCallback extends RingtoneRemoteDataSource.TaskStatusCallback {
    }

    /** 通用数据回调。 */
    public interface DataCallback<T> extends RingtoneRemoteDataSource.DataCallback<T> {
    }

    /**
     * The callback is passed on unchanged, so success means a positive task id, as
     * RingtoneRemoteDataSource.createTask decides.
     */
    public static void createTask(String prompt, CreateTaskCallback callback) {
        RingtoneRemoteDataSource.createTask(prompt, callback);
    }

    public static void queryTaskStatus(String taskId, TaskStatusCallback callback) {
        RingtoneRemoteDataSource.queryTaskStatus(taskId, callback);
    }

    public static void fetchPromptSamples(DataCallback<List<String>> callback) {
        RingtoneRemoteDataSource.fetchPromptSamples(callback);
    }

    public static void fetchRingtoneList(DataCallback<List<RingtoneBean>> callback) {
        RingtoneRemoteDataSource.fetchRingtoneList(callback);
    }
}
