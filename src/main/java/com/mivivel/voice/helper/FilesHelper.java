package com.mivivel.voice.helper;

import com.mivivel.voice.MainApplication;

import java.io.File;

/**
 * The app's cache folder and the folders made under it.
 */
public class FilesHelper {

    /** The app's cache folder, ending with "/". */
    public static String getCacheFilePath() {
        return MainApplication.getContext().getCacheDir().getAbsolutePath() + "/";
    }

    /** Makes the folder (and its parents) when it does not exist yet. */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes the files inside the folder, and the folders inside it; the folder itself stays. */
    public static void deleteFireContainer(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFireContainer(file);
            }
            file.delete();
        }
    }
}
