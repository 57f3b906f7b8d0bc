/*
 * Stand-in for OkGo's transfer progress (com.lzy.okgo.model.Progress), under the name the app
 * uses: bytes done of the total, for the file being written.
 */
package model;

public class Progress {

    public String filePath;
    public long currentSize;
    public long totalSize;
    public float fraction;
}
