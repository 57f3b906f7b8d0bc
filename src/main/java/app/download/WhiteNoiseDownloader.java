/*
 * Fetches the icon, background and music files of a MeditationMusicBean, in that order, into an
 * app-private folder while a LoadingDialog is shown. startDownload begins the chain. Each step
 * moves on to the next when its final file already exists; otherwise it downloads into a temp
 * folder, and its listener moves the file into place and starts the next step. Listener callbacks
 * arrive on the main thread through DownloadManager. The static downloading flag makes
 * startDownload ignore calls while any instance's chain is running, and it is cleared when the
 * chain finishes or any step fails.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.MeditationMusicBean;

import java.io.File;

public class WhiteNoiseDownloader {

    public final Context context;

    /**
     * Optional; told onFinished when the chain ends or onFailed with the error message.
     */
    public Callback        downloader;
    public LoadingDialog   loadingDialog;

    /**
     * Static, so shared by all instances; set by startDownload and cleared by showNetError or by
     * the finishing steps of the music step.
     */
    public static boolean  downloading = false;

    /**
     * Read by the listeners to find the next URL in the chain.
     */
    public MeditationMusicBean currentMusic;

    public interface Callback {
        void onFinished();
        void onFailed(String error);
    }

    public WhiteNoiseDownloader(Context context) {
        this.context = context;
        new Handler(Looper.getMainLooper());
    }

    public void startDownload(MeditationMusicBean music) {
        // A second start while a chain runs is dropped without calling the callback.
        if (downloading) {
            return;
        } else {
            currentMusic = music;
            downloading = true;
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            downloadIcon(music.getIcon());
        }
    }

    /**
     * Returns this so the call can follow the constructor in one expression.
     */
    public WhiteNoiseDownloader setCallback(Callback downloader) {
        this.downloader = downloader;
        return this;
    }

    public class IconListener implements DownloadListener2 {

        public final String dir;
        public final String name;
        public final File   file;

        public IconListener(String dir, String name, File file) {
            this.dir = dir;
            this.name = name;
            this.file = file;
        }

        @Override
        public void onProgress(long downloaded, long total, boolean completed) {}

        @Override
        public void onComplete(File f) {
            // Creates an empty final file, then renames the temp download onto it; deleteFile then
            // removes the temp file only if the rename left it behind.
            f.renameTo(getOrCreateFile(dir, name));
            deleteFile(file);
            // The icon step shows no progress and goes straight on to the background.
            downloadBackground(currentMusic.getBackground());
        }

        @Override
        public void onError(Exception e) {
            // A failure ends the chain: no later step starts, and showNetError closes the dialog
            // and clears the flag.
            if (downloader != null) {
                downloader.onFailed(e.getMessage());
            }
            showNetError(e.getMessage());
        }
    }

    public class BackgroundListener implements DownloadListener2 {

        public final String dir;
        public final String name;
        public final File   file;

        public BackgroundListener(String dir, String name, File file) {
            this.dir = dir;
            this.name = name;
            this.file = file;
        }

        @Override
        public void onProgress(long downloaded, long total, boolean completed) {
            // Integer percent, e.g. 51200 of 204800 bytes gives 25%; total is positive here
            // because DownloadManager only reports progress when the length is known.
            loadingDialog.setMessage(context.getString(R.string.white_noise_message_progress_background)
                    + downloaded * 100 / total + "%");
        }

        @Override
        public void onComplete(File f) {
            // Same move into the final folder as the icon step, then the music step starts.
            f.renameTo(getOrCreateFile(dir, name));
            deleteFile(file);
            downloadMusic(currentMusic.getMusic());
        }

        @Override
        public void onError(Exception e) {
            if (downloader != null) {
                downloader.onFailed(e.getMessage());
            }
            showNetError(e.getMessage());
        }
    }

    public class MusicListener implements DownloadListener2 {

        public final String dir;
        public final String name;
        public final File   file;

        public MusicListener(String dir, String name, File file) {
            this.dir = dir;
            this.name = name;
            this.file = file;
        }

        @Override
        public void onProgress(long downloaded, long total, boolean completed) {
            loadingDialog.setMessage(context.getString(R.string.white_noise_message_progress_music)
                    + downloaded * 100 / total + "%");
        }

        @Override
        public void onComplete(File f) {
            f.renameTo(getOrCreateFile(dir, name));
            deleteFile(file);
            // Last step: report success, close the dialog and allow a new start.
            if (downloader != null) {
                downloader.onFinished();
            }
            loadingDialog.dismiss();
            downloading = false;
        }

        @Override
        public void onError(Exception e) {
            if (downloader != null) {
                downloader.onFailed(e.getMessage());
            }
            showNetError(e.getMessage());
        }
    }

    /**
     * Shared failure path for all three steps.
     */
    public void showNetError(String error) {
        loadingDialog.dismiss();
        downloading = false;

        ToastUtil.show(context.getString(R.string.white_noise_message_net_error));
    }

    /**
     * Builds filesDir/DOWNLOAD/WHITENOISE/ with a trailing separator, creating it if missing;
     * finished files live here.
     */
    public static String getWhiteNoiseDir() {
        String dir =
                MainApplication.getInstance().getFilesDir().getAbsolutePath()
                        + File.separator
                        + "DOWNLOAD" + File.separator
                        + "WHITENOISE" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Temp counterpart, WHITENOISE_TEMP, where downloads are written before being moved.
     */
    public final String getTempDir() {
        String dir =
                MainApplication.getInstance().getFilesDir().getAbsolutePath()
                        + File.separator
                        + "DOWNLOAD" + File.separator
                        + "WHITENOISE_TEMP" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getFileName(String url) {
        try {
            // Takes the last path segment, ignoring the query, so a path /a/b/rain.mp3 yields
            // rain.mp3; returns null if any step throws, such as when the URL has no path.
            String name = Uri.parse(url).getPath();
            return name.substring(name.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns whether the directory exists after the attempt, and false on exception.
     */
    public static boolean ensureDirectory(String dir) {
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The returned File may not exist if creating it failed.
     */
    public static File getOrCreateFile(String dir, String name) {
        ensureDirectory(dir);

        File file = new File(dir, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public static void deleteFile(final File file) {
        try {
            if (file != null) {
                if (file.exists()) {
                    // Renames to the same path plus .tmp and deletes that name; null or missing
                    // files are ignored.
                    File trash = new File(file.getAbsolutePath() + ".tmp");
                    file.renameTo(trash);
                    trash.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void downloadIcon(String url) {
        String name = getFileName(url);
        String dirTemp = getTempDir();
        String dir = getWhiteNoiseDir();

        File file = new File(dir, name);
        // An icon already on disk is reused, and the chain goes straight to the background.
        if (file.exists()) {
            downloadBackground(currentMusic.getBackground());
        } else {
            File temp = new File(dirTemp, name);
            if (temp.exists()) {
                // Drops a temp file left by an earlier attempt before a fresh empty one is
                // created.
                deleteFile(temp);
            }

            temp = getOrCreateFile(dirTemp, name);
            // The listener gets the final folder and name for the move, and the temp file for
            // cleanup.
            DownloadManager.getInstance().download(url, temp, new IconListener(dir, name, temp));
        }
    }

    public void downloadBackground(String url) {
        String name = getFileName(url);
        String dirTemp = getTempDir();
        String dir = getWhiteNoiseDir();

        File file = new File(dir, name);
        // Same pattern as downloadIcon: reuse the file on disk or download into the temp folder.
        if (file.exists()) {
            downloadMusic(currentMusic.getMusic());
        } else {
            File temp = new File(dirTemp, name);
            if (temp.exists()) {
                deleteFile(temp);
            }

            temp = getOrCreateFile(dirTemp, name);
            DownloadManager.getInstance().download(url, temp, new BackgroundListener(dir, name, temp));
        }
    }

    public void downloadMusic(String url) {
        String name = getFileName(url);
        String dirTemp = getTempDir();
        String dir = getWhiteNoiseDir();

        File file = new File(dir, name);
        if (!file.exists()) {
            File temp = new File(dirTemp, name);
            if (temp.exists()) {
                deleteFile(temp);
            }

            temp = getOrCreateFile(dirTemp, name);
            DownloadManager.getInstance().download(url, temp, new MusicListener(dir, name, temp));
        } else {
            // Music already on disk: the chain ends here with the same finishing steps as
            // MusicListener.onComplete.
            if (downloader != null) {
                downloader.onFinished();
            }
            loadingDialog.dismiss();
            downloading = false;
        }
    }

    /**
     * Gives callers the local copy's absolute path when the file has been downloaded, and
     * otherwise the URL unchanged.
     */
    public static String getLocalPath(String url) {
        String name = getFileName(url);
        String dir = getWhiteNoiseDir();

        File file = new File(dir, name);
        return file.exists() ? file.getAbsolutePath() : url;
    }
}
