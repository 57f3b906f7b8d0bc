/*
 * Downloads a URL to a given file path as a TaskStatus task. execute splits the path into
 * directory and file name for a FileCallback, starts a GET request, and reports through
 * handleCallback from TaskStatus: the path on success, or null on error after removing any file
 * left at that path.
 */
package com.mivivel.voice.business.ixrilio;

import com.blankj.utilcode.util.FileUtils;
import com.mivivel.voice.common.task.TaskStatus;

import java.io.File;

import app.callback.FileCallback;
import http.HttpRequest;
import http.HttpRequestFactory;
import http.HttpResponse;
import model.Progress;

public class IxriLioDownloadTask extends TaskStatus {

    private String downloadUrlStr;
    private String downloadFilePath;

    public IxriLioDownloadTask(String downloadUrlStr, String downloadFilePath) {
        this.downloadUrlStr = downloadUrlStr;
        this.downloadFilePath = downloadFilePath;
    }

    @Override
    public void execute() throws Exception {

        // 获取目录路径
        String destFileDir = FileUtils.getDirName(downloadFilePath);
        // 获取文件名
        String destFileName = FileUtils.getFileName(downloadFilePath);

        // The outcome reaches the task only through handleCallback in these callbacks, not through
        // anything execute returns.
        HttpRequestFactory.<File>get(downloadUrlStr)
                .execute(new FileCallback(destFileDir, destFileName) {
                    @Override
                    public void onStart(HttpRequest<File, ? extends HttpRequest> ft) {
                        System.out.println("正在下载中");
                    }

                    @Override
                    public void onSuccess(HttpResponse<File> response) {
                        System.out.println("下载完成");
                        handleCallback(downloadFilePath);
                    }

                    @Override
                    public void onError(HttpResponse<File> response) {
                        System.out.println("下载出错");
                        // Deleting whatever is at the path after an error leaves only completed
                        // downloads there, and the null passed on tells the caller that no file is
                        // available.
                        if (FileUtils.isFileExists(downloadFilePath)) {
                            FileUtils.delete(downloadFilePath);
                        }
                        handleCallback(null);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                    }
                });
    }
}
