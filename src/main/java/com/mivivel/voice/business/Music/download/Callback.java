/*
 * Receives a download's failure, its byte progress, or the finished file.
 */
package com.mivivel.voice.business.Music.download;

import java.io.File;

public interface Callback {
    void error(Exception e);

    void progress(long itemSize, long totalSize, boolean done);

    void success(File file);
}
