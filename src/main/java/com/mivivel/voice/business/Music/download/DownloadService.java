/*
 * Downloads a URL into a given file on a shared thread pool and reports the outcome on the main
 * thread. A caller passes the URL, the target file and a Callback to execute. A DownloadTask
 * connects, copies the body into the file in 100 KiB chunks, and posts progress, success or error
 * as Runnables to the service's main-looper Handler. The Callback may be null, in which case the
 * posted Runnables do nothing. All callers share one service instance through getInstance.
 */
package com.mivivel.voice.business.Music.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService {
    private static DownloadService downloadService;
    private final ExecutorService executorService;
    private final Handler mHandler;
    private static final Object lockObj = new Object();

    private DownloadService() {
        this.mHandler = new Handler(Looper.getMainLooper());
        // Pool size scales with the device; for example, 4 cores give 8 threads, and tasks beyond
        // that wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the first check from each building a service.
     */
    public static DownloadService getInstance() {
        if (null == downloadService) {
            synchronized (lockObj) {
                if (null == downloadService) {
                    downloadService = new DownloadService();
                }
            }
        }
        return downloadService;
    }

    /**
     * Returns at once; the download and its callbacks happen later, and the callbacks run on the
     * main thread.
     */
    public void execute(String url, File file, Callback callback) {
        this.executorService.execute(new DownloadTask(url, file, callback));
    }

    /**
     * Holds one download's URL, target file and callback, and its nested Runnables read that
     * callback back when they run on the main thread.
     */
    public class DownloadTask implements Runnable {
        private final String url;
        private final File file;
        private final Callback callback;

        public DownloadTask(String url, File file, Callback callback) {
            this.url = url;
            this.file = file;
            this.callback = callback;
        }

        /**
         * Static accessor the nested Runnables use to read the enclosing task's callback.
         */
        public static Callback getCallback(DownloadTask task) {
            return task.callback;
        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            // A failed connection is posted as an error and ends the task
            try {
                httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
                // The connect timeout is in milliseconds, so 300000 allows five minutes; no read
                // timeout is set here.
                httpURLConnection.setConnectTimeout(300000);
                inputStream = httpURLConnection.getInputStream();
            } catch (Throwable th) {
                // Callback.error takes an Exception, so an Error or other non-Exception throwable
                // is wrapped before it is posted.
                postError(th instanceof Exception ? (Exception) th : new Exception(th));
                return;
            }
            // With a zero length the copy loop below does not run; with an unknown length (-1) it
            // reads until the stream ends.
            int contentLength = 0;
            try {
                try {
                    contentLength = httpURLConnection.getContentLength();
                    // Opening the stream creates or truncates the target file; if that fails, the
                    // input stream is closed and the task ends after posting the error.
                    fileOutputStream = new FileOutputStream(this.file);
                } catch (Exception e) {
                    postError(e);
                    e.printStackTrace();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    return;
                }
                try {
                    byte[] buffer = new byte[102400];
                    int i = 0;
                    while (contentLength < 0 || i < contentLength) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            // An unknown length ends at the end of the stream; a known length that
                            // ends early is posted as an error below.
                            if (contentLength < 0) {
                                break;
                            }
                            throw new IOException("--eof--");
                        }
                        fileOutputStream.write(buffer, 0, read);
                        i += read;
                        // Progress is posted only for a known positive length. For example, a
                        // 250000-byte body read as 102400, 102400 and 45200 bytes posts progress
                        // three times, and only the last post, with i equal to 250000, has done
                        // true.
                        if (contentLength > 0) {
                            postProgress((long) i, (long) contentLength, i == contentLength);
                        }
                    }
                    // Reached only when the loop ends without an exception, so a zero length posts
                    // success for an empty file.
                    postSuccess(this.file);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    fileOutputStream.close();
                } catch (Exception e) {
                    postError(e);
                    e.printStackTrace();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            } catch (Throwable th) {
                try {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw th;
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    throw th;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each post method wraps its values in a Runnable and queues it on the main-looper
         * Handler, so callbacks run on the main thread in the order they were posted.
         */
        public void postError(Exception exception) {
            DownloadService.getHandler(DownloadService.this).post(new ErrorRunnable(exception));
        }

        public void postProgress(long current, long total, boolean finished) {
            DownloadService.getHandler(DownloadService.this).post(new ProgressRunnable(current, total, finished));
        }

        public void postSuccess(File file) {
            DownloadService.getHandler(DownloadService.this).post(new SuccessRunnable(file));
        }

        public class ProgressRunnable implements Runnable {
            final long current;
            final long total;
            final boolean finished;

            public ProgressRunnable(long current, long total, boolean finished) {
                this.current = current;
                this.total = total;
                this.finished = finished;
            }

            @Override // java.lang.Runnable
            public void run() {
                // A null callback is allowed; the update is then dropped.
                if (DownloadTask.getCallback(DownloadTask.this) != null) {
                    DownloadTask.getCallback(DownloadTask.this).progress(this.current, this.total, this.finished);
                }
            }
        }

        public class SuccessRunnable implements Runnable {
            final File file;

            public SuccessRunnable(File file) {
                this.file = file;
            }

            @Override // java.lang.Runnable
            public void run() {
                if (DownloadTask.getCallback(DownloadTask.this) != null) {
                    DownloadTask.getCallback(DownloadTask.this).success(this.file);
                }
            }
        }

        public class ErrorRunnable implements Runnable {
            final Exception exception;

            public ErrorRunnable(Exception exception) {
                this.exception = exception;
            }

            @Override // java.lang.Runnable
            public void run() {
                if (DownloadTask.getCallback(DownloadTask.this) != null) {
                    DownloadTask.getCallback(DownloadTask.this).error(this.exception);
                }
            }
        }
    }

    /**
     * Static accessor that lets DownloadTask reach the enclosing service's Handler.
     */
    public static Handler getHandler(DownloadService service) {
        return service.mHandler;
    }
}
