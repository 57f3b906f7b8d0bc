package com.mivivel.voice.helper;

import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.utils.FileUtils;

import java.io.File;

/**
 * Folders of the app's cache: the cache root (with a trailing slash, so names append to it),
 * creating a folder, and emptying one.
 */
public class FilesHelper {

    public static String getCacheFilePath() {
        return BaseApplication.getInstance().getCacheDir().getAbsolutePath() + "/";
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes the folder with everything in it; the getters create it again on their next call. */
    public static void deleteFireContainer(File dir) {
        FileUtils.deleteRecursively(dir);
    }
}
