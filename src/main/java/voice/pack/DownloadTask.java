package voice.pack;

import com.blankj.utilcode.util.j_2;
import com.mivivel.voice.common.task.TaskStatus;

import java.io.File;

import app.callback.FileCallback;
import http.HttpRequestFactory;
import model.HttpResponse;
import model.Progress;
import request.HttpRequest;

/**
 * Downloads url to filePath. Exactly one handleCallback call per outcome: the path on success,
 * null on error.
 */
public class DownloadTask extends TaskStatus {
    public String url;
    public String filePath;

    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void execute() throws Exception {

        // The directory and file name given to FileCallback both come from filePath.
        String zipfilePath = j_2.r(filePath);

        String zipfileName = j_2.n(filePath);

        HttpRequestFactory.get(url).execute(new FileCallback(zipfileName,zipfilePath) {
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
                // Any file left at filePath is handed to j_2.j before null is reported.
                if (j_2.z(getPath()))
                    j_2.j(getPath());
                handleCallback(null);
            }

            @Override
            public void downloadProgress(Progress progress) {
            }
        });
    }
    private String getPath(){
        return filePath;
    }
}
