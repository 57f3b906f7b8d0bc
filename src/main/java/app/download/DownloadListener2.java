/*
 * Callbacks for one download's progress, finished file or failure.
 */
package app.download;

import java.io.File;

public interface DownloadListener2 {
    void onProgress(long downloaded, long total, boolean completed);

    void onComplete(File file);

    void onError(Exception e);
}
