/*
 * Manages local voice audio files in an app-private folder and keeps them in step with
 * PetRecordManager. It names new recordings and picks the oldest record once the list is full. It
 * also deletes audio files alongside their records. Paths starting with http are never touched on
 * disk.
 */
package com.mivivel.voice.business.pet.voice;

import android.content.Context;

import com.mivivel.voice.business.pet.PetRecordManager;
import com.mivivel.voice.business.pet.bean.PetVoiceRecordBean;

import java.io.File;
import java.util.List;

/** 宠物语音音频文件存储工具。 */
public final class PetVoiceAudioStore {

    private static final String VOICE_DIR_NAME = "pet_voice";

    private PetVoiceAudioStore() {}

    /** 新录音的 PCM 文件路径。 */
    public static String newRecordingPath(Context context) {
        return new File(voiceDir(context), "rec_" + System.currentTimeMillis() + ".pcm").getAbsolutePath();
    }

    public static File voiceDir(Context context) {
        File dir = new File(context.getFilesDir(), VOICE_DIR_NAME);
        // Creates the folder when it is missing, before a path inside it is returned.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** 记录数达到 capacity 时返回最早(创建时间最小,同时间 id 最小)一条的音频路径,否则返回 null。 */
    public static String evictionCandidatePath(List<PetVoiceRecordBean> records,
                                               int capacity) {
        // The empty check also covers a capacity of zero or less, where an empty list would
        // otherwise pass the size test.
        if (records == null || records.size() < capacity || records.isEmpty()) return null;
        PetVoiceRecordBean oldest = null;
        for (PetVoiceRecordBean r : records) {
            // Ties on creation time go to the smaller id: records both created at 100ms with ids 7
            // and 3 yield id 3.
            if (oldest == null || r.getCreatedAtMs() < oldest.getCreatedAtMs()
                    || (r.getCreatedAtMs() == oldest.getCreatedAtMs() && r.getId() < oldest.getId())) {
                oldest = r;
            }
        }
        return oldest == null ? null : oldest.getAudioPath();
    }

    /** 追加记录,并删除被挤出的最早记录的音频文件。 */
    public static void addWithEvictionCleanup(String audioPath, String voiceRole) {
        // The candidate is chosen from the list as it stands before the add, with 50 as the
        // capacity. Its file is deleted only after the add returns.
        String evicted = evictionCandidatePath(PetRecordManager.list(), 50);
        PetRecordManager.add(audioPath, voiceRole);
        if (evicted != null) deleteAudioFile(evicted);
    }

    public static boolean deleteRecordWithFile(long id) {
        String path = null;
        for (PetVoiceRecordBean r : PetRecordManager.list()) {
            // If no record has this id, the path stays null and deleteAudioFile removes nothing.
            if (r.getId() == id) path = r.getAudioPath();
        }
        boolean deleted = PetRecordManager.delete(id);
        // The file is removed only when the record store reports the record as deleted.
        if (deleted) deleteAudioFile(path);
        return deleted;
    }

    /** 删除本地音频文件;远端 URL(http 开头)不处理。 */
    public static boolean deleteAudioFile(String audioPath) {
        if (audioPath == null || audioPath.isEmpty() || audioPath.startsWith("http")) return false;
        File f = new File(audioPath);
        boolean deleted = f.exists() && f.delete();
        if (audioPath.endsWith(".wav")) { // 若本身是 .wav,一并删除去掉扩展名的同名文件(存在则删)
            // Example: "rec_1.pcm.wav" loses four characters to become "rec_1.pcm", the pair that
            // wavTwinPath produces.
            File pcm = new File(audioPath.substring(0, audioPath.length() - 4));
            if (pcm.exists()) pcm.delete(); // 配对清理尽力而为,不影响上面 .wav 的成功判定
        }
        return deleted;
    }

    /** .pcm 对应的配对 .wav 路径。 */
    public static String wavTwinPath(String pcmPath) {
        return pcmPath + ".wav";
    }
}
