/*
 * Downloads a URL into a file on a shared thread pool and reports progress, completion or failure
 * on the Android main thread. download wraps each request in a DownloadTask and hands it to the
 * pool. The task streams the HTTP response into the target file and posts each event to one
 * main-looper Handler as a small Runnable, which calls the listener only when it is not null.
 * Events pass through one Handler in posting order, so a task's progress calls always reach the
 * listener before its onComplete or onError. One manager is shared through getInstance.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    /**
     * Guards the first creation of instance in getInstance.
     */
    public static final Object lock = new Object();
    public static DownloadManager instance = null;

    /**
     * Every listener event is posted through this Handler, so listeners run on the UI thread and
     * never on a pool thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor;

    /**
     * Checks instance once without the lock and again under it, so two threads racing on the first
     * call do not each construct a manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadManager() {
        int cores = Runtime.getRuntime().availableProcessors();

        // Pool size is twice the processor count, e.g. 8 threads on 4 cores; further downloads
        // wait in the pool's queue.
        executor = Executors.newFixedThreadPool(2 * cores);
    }

    public void download(String url, File target, DownloadListener2 listener) {
        // Returns at once; the transfer and all callbacks happen later.
        executor.execute(new DownloadTask(url, target, listener));
    }

    /**
     * One download request; runs on a pool thread and owns its input and output streams until run
     * ends.
     */
    public class DownloadTask implements Runnable {

        public final String url;
        public final File target;
        public final DownloadListener2 listener;

        public DownloadTask(String url, File target, DownloadListener2 listener) {
            this.url = url;
            this.target = target;
            this.listener = listener;
        }

        /**
         * The notify methods post rather than call, and each posted Runnable captures the values
         * passed at the time of the call.
         */
        public void notifyError(Exception e) {
            mainHandler.post(new ErrorRunnable(e));
        }

        public void notifyProgress(long downloaded, long total, boolean completed) {
            mainHandler.post(new ProgressRunnable(downloaded, total, completed));
        }

        public void notifyComplete(File f) {
            mainHandler.post(new CompleteRunnable(f));
        }

        @Override
        public void run() {
            URLConnection urlConnection = null;
            InputStream input;
            FileOutputStream output = null;
            int length = 0;

            // Failures while opening the connection are reported here and end the task.
            try {
                // The cast fails for non-HTTP URLs, and a malformed URL or failed connection also
                // throws; all of these land in the catch below.
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // 300000 ms is five minutes; only the connect phase is limited here.
                urlConnection.setConnectTimeout(300000); //timeout
                input = urlConnection.getInputStream();
            } catch (Throwable e) {
                input = null;
                // Throwables that are not Exceptions, such as Errors, are wrapped so the listener
                // always receives an Exception.
                notifyError(e instanceof Exception ? (Exception) e : new Exception(e));
                return;
            }

            try {
                try {
                    // getContentLength gives -1 when the server sends no length. In that case the
                    // read loop runs until the end of the stream.
                    length = urlConnection.getContentLength();
                    // Opening the target this way truncates any content it already had.
                    output = new FileOutputStream(target);
                } catch (Exception e) {
                    notifyError(e);
                    e.printStackTrace();
                    return;
                }

                try {
                    // 100 KB buffer, i.e. 102400 bytes per read at most.
                    byte[] buffer = new byte[1024 * 100];
                    int total = 0;
                    // Stops once the byte count reaches the announced length. A length of 0 reads
                    // nothing; -1 reads until the end of the stream.
                    while (length < 0 || total < length) {
                        // With a 250000-byte response and full reads, progress is reported at
                        // 102400, 204800 and 250000, the last with completed true.
                        int read = input.read(buffer);
                        if (read == -1) {
                            if (length >= 0) {
                                // A stream that ends before the announced length counts as a
                                // failure; the catch below reports it through onError.
                                throw new IOException("--eof--");
                            }
                            break;
                        }

                        output.write(buffer, 0, read);
                        total += read;
                        // Progress needs a positive total, so with an unknown length only
                        // onComplete is sent.
                        if (length > 0) {
                            notifyProgress(total, length, total == length);
                        }
                    }

                    // Posted before the streams close, so a failing close afterwards can
                    // additionally post onError.
                    notifyComplete(target);
                    if (input != null) {
                        input.close();
                    }
                    output.close();

                } catch (Exception e) {
                    notifyError(e);
                    e.printStackTrace();
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }

            } catch (IOException e) {
                // Reached when a close inside the inner error branch throws; nothing is reported
                // to the listener for it.
                e.printStackTrace();

            } finally {
                // Runs on every exit after the connection opened, including the early return when
                // the target file cannot be opened.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Posted by notifyError; does nothing when the task has no listener.
         */
        public class ErrorRunnable implements Runnable {

            public final Exception error;

            public ErrorRunnable(Exception error) {
                this.error = error;
            }

            @Override
            public void run() {
                if (DownloadTask.this.listener != null) {
                    DownloadTask.this.listener.onError(error);
                }
            }
        }

        public class ProgressRunnable implements Runnable {

            public final long downloaded;
            public final long total;
            /**
             * True when the byte count equals the announced length.
             */
            public final boolean done;

            public ProgressRunnable(long downloaded, long total, boolean done) {
                this.downloaded = downloaded;
                this.total = total;
                this.done = done;
            }

            @Override
            public void run() {
                if (DownloadTask.this.listener != null) {
                    DownloadTask.this.listener.onProgress(downloaded, total, done);
                }
            }
        }

        /**
         * Posted by notifyComplete with the target file.
         */
        public class CompleteRunnable implements Runnable {

            public final File file;

            public CompleteRunnable(File file) {
                this.file = file;
            }

            @Override
            public void run() {
                if (DownloadTask.this.listener != null) {
                    DownloadTask.this.listener.onComplete(file);
                }
            }
        }
    }
}
