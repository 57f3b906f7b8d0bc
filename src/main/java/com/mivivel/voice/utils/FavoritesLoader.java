/*
 * Lists the files in the favorites folder, sorts them newest first by modification time, and wraps
 * each in a SaveAudioFile with the flag false. The resulting list goes to the callback
 * synchronously on the calling thread, so the file work blocks that thread.
 */
package com.mivivel.voice.utils;

import android.net.Uri;

import com.mivivel.voice.business.audio.AudioFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mivivel.voice.business.floatwindow.SaveAudioFile;

public class FavoritesLoader {

    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public interface FavoritesCallback {
        void onFavoritesLoaded(List<SaveAudioFile> list);
    }

    public static void loadFavorites(FavoritesCallback callback) {
        List<File> fileList = com.blankj.utilcode.util.FileUtils.listFilesInDir(AudioFileManager.getFavoriteFilePath());
        List<SaveAudioFile> list = new ArrayList<>();
        // Comparing o2 before o1 sorts in descending order, so modification times 5, 9, 7 come out
        // as 9, 7, 5.
        fileList.sort(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {

                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        for (File file : fileList) {
            list.add(new SaveAudioFile(file,false));
        }

        callback.onFavoritesLoaded(list);
    }


}
