/*
 * Stand-in for OkGo's file converter (com.lzy.okgo.convert.FileConvert): writes the response body
 * to destFileDir/destFileName and reports the download progress to the callback.
 */
package convert;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.callback.Callback;
import model.Progress;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileConvert implements Converter<File> {

    private final String destFileDir;
    private final String destFileName;
    private Callback<File> callback;

    public FileConvert(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void setCallback(Callback<File> callback) {
        this.callback = callback;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        final Progress progress = new Progress();
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
            }
            out.flush();
        }
        progress.fraction = 1f;
        if (callback != null) {
            // The callback gets a single downloadProgress call with fraction 1 after the whole
            // body is written, whereas OkGo's FileConvert reports progress repeatedly while
            // writing.
            new Handler(Looper.getMainLooper()).post(() -> callback.downloadProgress(progress));
        }
        return file;
    }
}
