/*
 * Fetches a music item's icon, background and music files one after another into app storage while
 * a loading dialog shows progress. setData starts the chain. Each step skips its download if a
 * finished copy is already in the WHITENOISE folder; otherwise it downloads into WHITENOISE_TEMP
 * through DownloadService, whose callback moves the file into WHITENOISE and starts the next step.
 * The music step ends the chain by notifying the listener, closing the dialog and clearing a
 * static flag that blocks overlapping chains across all instances. Any failure stops the chain the
 * same way through toastError.
 */
package com.mivivel.voice.business.Music.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.MeditationMusicBean;

import java.io.File;

public class ResourceDownload {
    /**
     * Static, so every instance shares it; while it is true, setData on any instance does nothing.
     */
    private static boolean isDownload = false;
    private final Context context;
    private DownloadListener downloadListener;
    private MessageDialog messageDialog;
    private MeditationMusicBean musicBean;

    /**
     * Returns whether anything exists at the path afterwards, which is also true when it is a
     * plain file; any exception gives false.
     */
    public static boolean ensureDirectory(String path) {
        try {
            File file = new File(path);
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
     * Returns the File for dirPath/fileName even when creating it failed; an existing file is
     * returned untouched, so its contents are kept.
     */
    public static File createFile(String dirPath, String fileName) {
        ensureDirectory(dirPath);
        File file = new File(dirPath, fileName);
        try {
            if (file.exists()) {
                return file;
            }
            file.createNewFile();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * Moves the file to the same path plus .tmp and deletes that copy, so when the rename succeeds
     * nothing is left at the original path; a null or missing file is ignored.
     */
    public static void rename(File file) {
        File tmpFile;
        try {
            if (file != null && file.exists()) {
                tmpFile = new File(file.getAbsolutePath() + ".tmp");
                file.renameTo(tmpFile);
                tmpFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the last segment of the URL's path, without query or fragment; for example, a path of
     * /a/song.mp3 with query x=1 gives song.mp3. A null path makes the lookup throw, and null is
     * returned.
     */
    public static String getFileName(String url) {
        try {
            String path = Uri.parse(url).getPath();
            return path.substring(path.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setIsDownload(boolean downloading) {
        isDownload = downloading;
    }

    /**
     * Folder for finished downloads under the app's files dir, ending in a separator and created
     * on first use; a file here counts as complete because downloads only move in after success.
     */
    public static String getParentName() {
        String absolutePath = MainApplication.getInstance().getFilesDir().getAbsolutePath();
        String path = absolutePath + File.separator + "DOWNLOAD" + File.separator + "WHITENOISE" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Folder that in-progress downloads are written to.
     */
    private String getTempName() {
        String absolutePath = MainApplication.getInstance().getFilesDir().getAbsolutePath();
        String path = absolutePath + File.separator + "DOWNLOAD" + File.separator + "WHITENOISE_TEMP" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Absolute path of the finished local copy for url, or an empty string when no such copy
     * exists.
     */
    public static String initDownloadUrl(String url) {
        File file = new File(getParentName(), getFileName(url));
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Same lookup, but falls back to the remote url itself, so the caller gets the local path when
     * one exists and the remote url otherwise.
     */
    public static String initUrl(String url) {
        File file = new File(getParentName(), getFileName(url));
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public ResourceDownload setListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    /**
     * Starts the chain only when no chain is running; otherwise the call is ignored and the bean
     * is not stored. The flag is set before the dialog shows and stays set until the chain
     * finishes or fails.
     */
    public void setData(MeditationMusicBean meditationMusicBean) {
        if (!isDownload) {
            this.musicBean = meditationMusicBean;
            isDownload = true;
            this.messageDialog = new MessageDialog(this.context);
            this.messageDialog.show();
            downloadIcon(meditationMusicBean.getIcon());
        }
    }

    /**
     * Skips straight to the background step when the icon is already in the finished folder.
     * Otherwise any leftover temp file is removed and a new empty one is created for the download
     * to write into.
     */
    private void downloadIcon(String url) {
        String fileName = getFileName(url);
        String tempName = getTempName();
        String parentName = getParentName();
        if (new File(parentName, fileName).exists()) {
            downloadBackground(this.musicBean.getBackground());
            return;
        }
        File file = new File(tempName, fileName);
        if (file.exists()) {
            rename(file);
        }
        DownloadService.getInstance().execute(url, createFile(tempName, fileName), new IconDownloadCallback(parentName, fileName, file));
    }

    /**
     * Same pattern as the icon step, one link further on: a finished background skips to
     * downloadMusic.
     */
    public void downloadBackground(String url) {
        String fileName = getFileName(url);
        String tempName = getTempName();
        String parentName = getParentName();
        if (new File(parentName, fileName).exists()) {
            downloadMusic(this.musicBean.getMusic());
            return;
        }
        File file = new File(tempName, fileName);
        if (file.exists()) {
            rename(file);
        }
        DownloadService.getInstance().execute(url, createFile(tempName, fileName), new BackgroundDownloadCallback(parentName, fileName, file));
    }

    public void downloadMusic(String url) {
        String fileName = getFileName(url);
        String tempName = getTempName();
        String parentName = getParentName();
        // Only this step ends the chain when its file is already present: the listener finishes,
        // the dialog is dismissed and the flag is cleared.
        if (!new File(parentName, fileName).exists()) {
            File file = new File(tempName, fileName);
            if (file.exists()) {
                rename(file);
            }
            DownloadService.getInstance().execute(url, createFile(tempName, fileName), new MusicDownloadCallback(parentName, fileName, file));
            return;
        }
        DownloadListener downloadListener = this.downloadListener;
        if (downloadListener != null) {
            downloadListener.finish();
        }
        this.messageDialog.dismiss();
        isDownload = false;
    }

    /**
     * Posts to the main thread, so it can be called from any thread.
     */
    public void showMessage(String message) {
        CustomHandler.post(new MessageRunnable(this, message));
    }

    /**
     * Ends the chain on failure by closing the dialog and clearing the flag so that a later
     * setData can run, then shows a fixed network-error string resource as a toast.
     */
    public void toastError(String message) {
        this.messageDialog.dismiss();
        isDownload = false;
        ToastHelper.showLongToast(this.context.getString(R.string.white_noise_message_net_error));
    }

    public ResourceDownload(Context context) {
        new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public class MessageRunnable implements Runnable {
        final String message;

        public MessageRunnable(ResourceDownload resourceDownload, String message) {
            this.message = message;
        }

        @Override // java.lang.Runnable
        public void run() {
            ToastHelper.showLongToast(this.message);
        }
    }

    /**
     * Handler for the icon step; it ignores progress, so the dialog shows no text during this
     * step.
     */
    public class IconDownloadCallback implements Callback {
        final String fileName;
        final File newFile;
        final String parentName;

        public IconDownloadCallback(String parentName, String fileName, File newFile) {
            this.parentName = parentName;
            this.fileName = fileName;
            this.newFile = newFile;
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void success(File file) {
            // createFile first makes an empty file at the finished path, renameTo then moves the
            // downloaded temp file onto it, and rename clears anything left at the temp path
            // before the next step starts.
            file.renameTo(ResourceDownload.createFile(this.parentName, this.fileName));
            ResourceDownload.rename(this.newFile);
            ResourceDownload resourceDownload = ResourceDownload.this;
            resourceDownload.downloadBackground(ResourceDownload.getMusicBean(resourceDownload).getBackground());
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void progress(long current, long total, boolean done) {
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void error(Exception e) {
            // The listener gets the exception message first, then toastError ends the chain.
            if (ResourceDownload.getDownloadListener(ResourceDownload.this) != null) {
                ResourceDownload.getDownloadListener(ResourceDownload.this).error(e.getMessage());
            }
            ResourceDownload.this.toastError(e.getMessage());
        }
    }

    public class BackgroundDownloadCallback implements Callback {
        final String fileName;
        final File newFile;
        final String parentName;

        public BackgroundDownloadCallback(String parentName, String fileName, File newFile) {
            this.parentName = parentName;
            this.fileName = fileName;
            this.newFile = newFile;
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void success(File file) {
            file.renameTo(ResourceDownload.createFile(this.parentName, this.fileName));
            ResourceDownload.rename(this.newFile);
            ResourceDownload resourceDownload = ResourceDownload.this;
            resourceDownload.downloadMusic(ResourceDownload.getMusicBean(resourceDownload).getMusic());
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void progress(long current, long total, boolean done) {
            // The percentage uses integer division; for example, 51200 of 204800 bytes gives
            // 5120000 / 204800 = 25. total is positive here because DownloadService posts progress
            // only for a known positive length.
            ResourceDownload.getMessageDialog(ResourceDownload.this).showText(ResourceDownload.getContext(ResourceDownload.this).getString(R.string.white_noise_message_progress_background) + String.valueOf((current * 100) / total) + "%");
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void error(Exception e) {
            if (ResourceDownload.getDownloadListener(ResourceDownload.this) != null) {
                ResourceDownload.getDownloadListener(ResourceDownload.this).error(e.getMessage());
            }
            ResourceDownload.this.toastError(e.getMessage());
        }
    }

    public class MusicDownloadCallback implements Callback {
        final String fileName;
        final File newFile;
        final String parentName;

        public MusicDownloadCallback(String parentName, String fileName, File newFile) {
            this.parentName = parentName;
            this.fileName = fileName;
            this.newFile = newFile;
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void success(File file) {
            // Last step: once the music file is moved into place, the listener is told and the
            // chain is released so that a new setData can run.
            file.renameTo(ResourceDownload.createFile(this.parentName, this.fileName));
            ResourceDownload.rename(this.newFile);
            if (ResourceDownload.getDownloadListener(ResourceDownload.this) != null) {
                ResourceDownload.getDownloadListener(ResourceDownload.this).finish();
            }
            ResourceDownload.getMessageDialog(ResourceDownload.this).dismiss();
            ResourceDownload.setIsDownload(false);
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void progress(long current, long total, boolean done) {
            ResourceDownload.getMessageDialog(ResourceDownload.this).showText(ResourceDownload.getContext(ResourceDownload.this).getString(R.string.white_noise_message_progress_music) + String.valueOf((current * 100) / total) + "%");
        }

        @Override // com.mivivel.voice.business.Music.download.Callback
        public void error(Exception e) {
            if (ResourceDownload.getDownloadListener(ResourceDownload.this) != null) {
                ResourceDownload.getDownloadListener(ResourceDownload.this).error(e.getMessage());
            }
            ResourceDownload.this.toastError(e.getMessage());
        }
    }

    /**
     * Receives the exception message on failure, or finish once all three files are in the
     * finished folder.
     */
    public interface DownloadListener {
        void error(String message);

        void finish();
    }

    /**
     * Static accessors the inner callback classes use to reach this instance's state.
     */
    public static Context getContext(ResourceDownload resourceDownload) {
        return resourceDownload.context;
    }

    public static MessageDialog getMessageDialog(ResourceDownload resourceDownload) {
        return resourceDownload.messageDialog;
    }

    public static DownloadListener getDownloadListener(ResourceDownload resourceDownload) {
        return resourceDownload.downloadListener;
    }

    public static MeditationMusicBean getMusicBean(ResourceDownload resourceDownload) {
        return resourceDownload.musicBean;
    }
}
