/*
 * Downloads url to filePath and reports the outcome through the inherited handleCallback. On
 * success it passes the file path; on error it first removes any leftover file and then passes
 * null.
 */
package voice.pack;

import com.mivivel.voice.common.task.TaskStatus;

import java.io.File;

import app.callback.FileCallback;
import http.HttpRequestFactory;
import http.HttpResponse;
import model.Progress;
import http.HttpRequest;
import com.blankj.utilcode.util.FileUtils;

public class DownloadTask extends TaskStatus {
    public String url;
    public String filePath;

    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void execute() throws Exception {

        // FileCallback takes the target as a directory and a file name, so filePath is split into
        // those two parts here.
        String zipfilePath = FileUtils.getDirName(filePath);

        String zipfileName = FileUtils.getFileName(filePath);

        // The callbacks below decide the result, and progress events are ignored.
        HttpRequestFactory.<File>get(url).execute(new FileCallback(zipfilePath,zipfileName) {
            @Override
            public void onSuccess(HttpResponse<File> response) {
                System.out.println("下载完成");
                handleCallback(getPath());
            }

            @Override
            public void onStart(HttpRequest<File, ? extends HttpRequest> response) {
                System.out.println("正在下载中");
            }

            @Override
            public void onError(HttpResponse<File> response) {
                System.out.println("下载出错");
                // Any file left at filePath is handed to FileUtils.delete before null is reported.
                if (FileUtils.isFileExists(getPath()))
                    FileUtils.delete(getPath());
                handleCallback(null);
            }

            @Override
            public void downloadProgress(Progress progress) {
            }
        });
    }
    /**
     * Returns the same value as filePath; the anonymous callback reads it through this method.
     */
    private String getPath(){
        return filePath;
    }
}
