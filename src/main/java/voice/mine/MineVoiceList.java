/*
 * Keeps an in-memory list of the recordings in the favorites folder, newest first. The constructor
 * loads it at once, and each file is probed with one shared MediaPlayer for its length. That
 * length is formatted by formatDuration and then through a string resource. deleteVoice removes
 * both the file and the entry at the same index.
 */
package voice.mine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import util.ResourceUtils;

public class MineVoiceList {
    public final String tag = "MineVoicePresenter";
    public int page = 0;
    public ArrayList<VoiceEntry> voices = null;
    public Context context;
    public MineVoiceList(Context context) throws IOException {
        this.context = context;
        voices = new ArrayList<>();
        loadVoices();
    }
    public String getVoicePath(VoiceEntry entry){
        return AudioFileManager.getFavoriteFilePath()+"/"+entry.getName();
    }
    public void loadVoices() throws IOException {
        String rootPath = AudioFileManager.getFavoriteFilePath();
        File rootDir = new File(rootPath);
        File[] files =  rootDir.listFiles();
        // One player serves every file, and reset returns it to the idle state that setDataSource
        // requires. The finally block releases it even when a file cannot be prepared, in which
        // case the IOException propagates to the caller.
        MediaPlayer mp = new MediaPlayer();
        try {
        for (int i = 0;i < files.length;i++){
            File file = files[i];
            mp.reset();
            mp.setDataSource(context, Uri.parse(file.getAbsolutePath()));
            // prepare is synchronous, so each file is opened before its length is read.
            mp.prepare();
            String duration = String.format(Locale.UK,ResourceUtils.getString(R.string.mine_voice_duration),formatDuration(mp.getDuration()));
            // On a reload, existing entries are overwritten by index instead of being rebuilt.
            if(i < voices.size()){
                VoiceEntry entry = voices.get(i);
                entry.setTime(file.lastModified());
                entry.setName(file.getName());
                entry.setDuration(duration);
            } else {
                voices.add(new VoiceEntry(file.getName(), duration, file.lastModified()));
            }
        }
        } finally {
            mp.release();
        }
        Collections.sort(voices, new Comparator<VoiceEntry>() {
            @Override
            public int compare(VoiceEntry v1, VoiceEntry v2) {
                // A larger lastModified sorts first, so times 100, 300, 200 become 300, 200, 100.
                if(v1.getTime() > v2.getTime()){
                    return -1;
                } else if(v1.getTime() == v2.getTime()){
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }
    /**
     * Formats milliseconds as total minutes and seconds, so 75000 gives "01:15" and an hour gives
     * "60:00".
     */
    public final String formatDuration(long duration){
        return String.format(Locale.UK,"%02d:%02d",duration / 60000,duration / 1000 % 60);
    }
    /**
     * Position must be a valid index into voices. The file is deleted first, then the entry is
     * removed from the list.
     */
    public void deleteVoice(int position) {
        VoiceEntry entry = voices.get(position);
        String path = AudioFileManager.getFavoriteFilePath()+"/"+entry.getName();
        File file = new File(path);
        FileUtils.deleteRecursively(file);
        voices.remove(position);
    }
    public ArrayList<VoiceEntry> getVoices(){
        return voices;
    }
}
