/*
 * Builds and keeps a list of voice items for the audio files in the favourites folder, each
 * holding its file name, last-modified time and a formatted duration read through MediaPlayer. The
 * constructor fills the list at once, so creating the presenter throws IOException if any file
 * cannot be prepared. Refreshes reuse the same list and item objects and leave the list sorted
 * newest first. deleteFile removes both the file on disk and the entry at the same index, so
 * positions passed to it must come from the sorted list.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import util.ResourceUtils;
import com.mivivel.voice.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MineVoicePresenter {

    private final String TAG = "MineVoicePresenter";
    private Context context;
    private int pageIndex = 0;
    private ArrayList<MineVoiceItem> mineVoiceItems = null;

    public MineVoicePresenter(Context context) throws IOException{
        this.context = context;
        mineVoiceItems = new ArrayList<>();
        updateMineVoiceFileList();
    }

    /**
     * The argument is read as milliseconds by setTimeInMillis, which matches
     * MediaPlayer.getDuration. For example, 83000 gives "01:23". Only minutes and seconds are
     * printed, so 3661000 (one hour, one minute, one second) gives "01:01".
     */
    private String getData(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", java.util.Locale.UK);
        // A duration is formatted, so the local time zone offset must not be applied
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * pos indexes the current sorted list. An out-of-range value throws in get before anything is
     * deleted. The in-memory entry is removed only after the delete call returns.
     */
    public void deleteFile(int pos){
        MineVoiceItem item = mineVoiceItems.get(pos);
        File file = new File(AudioFileManager.getFavoriteFilePath() + '/' + item.getFileName());
        FileUtils.deleteRecursively(file);
        mineVoiceItems.remove(pos);
    }

    /**
     * Builds the same folder-plus-name path that deleteFile uses.
     */
    public String getFilePath(MineVoiceItem item) {
        return AudioFileManager.getFavoriteFilePath() + '/' + item.getFileName();
    }

    public ArrayList<MineVoiceItem> getMineVoiceItems() {
        return mineVoiceItems;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void updateMineVoiceFileList() throws IOException{
        String folder = AudioFileManager.getFavoriteFilePath();
        File[] files = new File(folder).listFiles();
        // One player is reused for every file. reset returns it to the idle state so that
        // setDataSource accepts the next source.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(file.getAbsolutePath()));
            mediaPlayer.prepare();
            String duration = String.format(Locale.UK, ResourceUtils.getString(R.string.mine_voice_duration), getData(mediaPlayer.getDuration()));

            // Existing item objects are refilled by index in directory-listing order, so after the
            // sort an object can describe a different file than it did before.
            if (i < mineVoiceItems.size()) {
                MineVoiceItem item = mineVoiceItems.get(i);
                item.setTimeStamp(file.lastModified());
                item.setFileName(file.getName());
                item.setDuration(duration);
            } else {
                MineVoiceItem item = new MineVoiceItem(file.getName(), duration, file.lastModified());
                mineVoiceItems.add(item);
            }
        }
        } finally {
            // The player is released even when prepare throws. In that case the list is left
            // partly refilled, untrimmed and unsorted.
            mediaPlayer.release();
        }
        // Drops leftover entries when fewer files exist than before. For example, 5 items and 3
        // files removes the last 2.
        while (mineVoiceItems.size() > files.length) {
            mineVoiceItems.remove(mineVoiceItems.size() - 1);
        }
        // Orders by lastModified descending. Collections.sort is stable, so equal timestamps keep
        // their listing order.
        Collections.sort(mineVoiceItems, new Comparator<MineVoiceItem>() {
            @Override
            public int compare(MineVoiceItem item1, MineVoiceItem item2) {

                if (item1.getTimeStamp() > item2.getTimeStamp()) {
                    return -1;
                } else if (item1.getTimeStamp() == item2.getTimeStamp()) {
                    return 0;
                }
                return 1;
            }
        });
    }
}
