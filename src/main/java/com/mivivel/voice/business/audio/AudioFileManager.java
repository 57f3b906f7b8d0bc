/*
 * Builds absolute paths for the app's audio files and creates their directories on demand. There
 * are three roots: directories beside the app's files directory (acceptorder, selfmade, favorite,
 * dubmyvoice, speech), subdirectories under the cache path from FilesHelper, and one fixed
 * external Download path. Each directory getter except the fixed one calls FilesHelper.createDir
 * before returning, so the file-path helpers built on top of them hand back locations whose parent
 * already exists. The save methods copy an existing file into favorite, selfmade or acceptorder
 * through FileUtils.copyFileTo, and the clear methods pass a directory to
 * FilesHelper.deleteFireContainer. One static field holds the current audio path that is shared by
 * all callers.
 */
package com.mivivel.voice.business.audio;

import android.text.format.DateFormat;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.helper.FilesHelper;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * <br> ClassName:   AudioFileManager
 * <br> Description: 所有文件的目录管理
 */
public class AudioFileManager {

    /**
     * Stays null until setCurrentAudioFilePath is called, and afterwards holds whatever value was
     * last passed in.
     */
    private static String currentAudioFilePath = null;

    /**
     * 缓存路径
     */
    private static final String DEF_PATH = FilesHelper.getCacheFilePath();

    /**
     * 缓存专业发布主播的语音
     */
    private static final String DEF_PROFESSIONAL_PATH = "/storage/emulated/0/Android/data/com.mivivel.voice/files/Download/";


    /**
     * Each extension keeps its leading dot, so the helpers append it directly to a base name.
     */
    private static final String PCM_AUDIO_EXTENSION = ".pcm";
    private static final String DEF_AUDIO_EXTENSION = ".wav";
    private static final String MP3_AUDIO_EXTENSION = ".mp3";

    /**
     * @return 配音根目录
     */
    public static String getAcceptOrderFilePath() {
        // getParent() gives the app's data directory, so acceptorder is a sibling of files rather
        // than inside it. The result has no trailing slash, which is why
        // getAcceptOrderFilePath(String) inserts "/" itself.
        String dir = BaseApplication.getInstance().getFilesDir()
                .getParent() + "/acceptorder";
        FilesHelper.createDir(dir);
        return dir;
    }

    /**
     * @param process
     * @param effectItem
     * @return 真实效果音文件地址
     */

    public static String getProcessFile(final String process,
                                        final VoiceEffectItem effectItem) {

        // effectItem must be non-null, and its title becomes the name part of the output file.
        return getProcessFile(process, effectItem.getTitle());

    }

    /**
     * @param filePath 音频文件路径
     * @param name     配音文件名称
     * @return 根据具体效果, 生成对应音频文件
     */
    public static String getProcessFile(final String filePath,
                                        String name) {
        // The input is kept as a prefix, so for example "/x/rec" with "echo" gives
        // "/x/rec_output_echo.wav" in the same directory as the input.
        return filePath
                + "_output_" + name + DEF_AUDIO_EXTENSION;
    }

    /**
     * @return 配音根目录
     */
    public static String getSelfMadeFilePath() {
        String dir = BaseApplication.getInstance().getFilesDir()
                .getParent() + "/selfmade";
        FilesHelper.createDir(dir);
        return dir;
    }

    /**
     * @param path 源文件
     *             保存音频文件
     */
    public static void saveAudioToFavorite(final String path) {

        // A null path or a missing file shows the failure toast.
        if (path == null || !new File(path).exists()) {
            // In this case no copy is attempted.
            ToastUtil.show(R.string.voice_effects_save_fail);
            return;
        }
        // The success toast follows the copy without looking at any result from
        // FileUtils.copyFileTo.
        saveAudioToFavorite(new File(path));
        ToastUtil.show(R.string.voice_effects_save_success);
    }

    /**
     * @param file
     * @return 保存到目录文件
     */
    public static String getAcceptOrderFilePath(final String file) {
        // For example, "a.wav" resolves to the data directory followed by "/acceptorder/a.wav",
        // and the directory is created first.
        return getAcceptOrderFilePath() + "/" + file;
    }

    /**
     * @return 收藏根目录
     */
    public static String getFavoriteFilePath() {
        String dir = BaseApplication.getInstance().getFilesDir()
                .getParent() + "/favorite";
        FilesHelper.createDir(dir);
        return dir;
    }

    /**
     * @param file 目录文件
     * @return 保存到目录文件
     */
    public static String getFavoriteFilePath(final String file) {
        return getFavoriteFilePath() + "/" + file;
    }

    /**
     * @param file 目录文件
     * @return 保存到目录文件
     */
    public static String getSelfMadeFilePath(final String file) {
        return getSelfMadeFilePath() + "/" + file;
    }

    /**
     * @param tip  以<code>tip</code>的内容显示收藏成功提示
     * @param path 源文件
     *             保存音频文件
     */
    public static void saveAudioToFavorite(final String path, final String tip) {
        // Only null is checked here. A path to a missing file reaches the File overload, which
        // returns quietly, and the caller's tip is still shown.
        if (path == null) {
            ToastUtil.show(R.string.voice_effects_save_fail);
            return;
        }
        saveAudioToFavorite(new File(path));
        ToastUtil.show(tip);
    }

    /**
     * @param src 源文件
     *            保存音频文件
     */
    public static void saveAudioToFavorite(final File src) {
        // This returns without any toast, because the toasts belong to the String overloads. The
        // name inside the favorite directory is chosen by FileUtils.copyFileTo.
        if (src == null || !src.exists()) {
            return;
        }
        FileUtils.copyFileTo(src, getFavoriteFilePath());
    }

    /**
     * 清空配音工作中间目录, 仅用于目录过大时使用,
     * 例如: 添加背景音乐时, 产生的中间文件
     */
    public static void clearDubProcessDir() {
        // getDubProcessDir creates the directory before this deletion, so the path handed over
        // always names an existing directory.
        FilesHelper.deleteFireContainer(new File(getDubProcessDir()));
    }

    /**
     * 清空Mp3格式文件,
     * 例如: 音频剪辑时. 产生的文件
     */
    public static void clearMp3File() {
        FilesHelper.deleteFireContainer(new File(getConvertMp3Dir()));
    }

    /**
     * 清空处理文件目录. 仅用于目录过大时使用,<br>
     * 例如: 添加特效, 添加背景音时, 会生成大量的缓存文件和最终合成文件
     */

    public static void clearProcessFile() {
        FilesHelper.deleteFireContainer(new File(getProcessDir()));
    }


    /**
     * 清空缓存的专业发布主播的语音文件
     */
    public static void clearProfessionalFile() {
        // Unlike the other clear methods, this uses the fixed path directly, so nothing is created
        // before the deletion.
        FilesHelper.deleteFireContainer(new File(DEF_PROFESSIONAL_PATH));
    }

    /**
     * 清空录音生成文件, 仅用于目录过大时使用,录音的话, 会在该目录生成大量的文件
     */
    public static void clearRecodeFile() {
        FilesHelper.deleteFireContainer(new File(getRecodeDir()));
    }

    /**
     * @return 获取背景音乐文件夹
     */
    public static String getBackgroundDir() {
        // DEF_PATH is joined with no separator, so every cache subdirectory relies on DEF_PATH
        // ending in "/". The trailing "/" here lets callers append bare file names.
        String path = DEF_PATH + "background/";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * 合成后的背景音
     *
     * @param processedFile
     * @param group
     * @return processedFile_mbg_group
     */
    public static String getBackgroundMixFile(final String processedFile, final String group) {
        // No extension is added. For example, "rec_output_echo.wav" with "rain" gives
        // "rec_output_echo.wav_mbg_rain".
        return processedFile + "_mbg_" + group;
    }

    /**
     * @param processedFile
     * @param group
     * @return 合成后的背景音
     */
    public static String getBackgroundMixFilePath(final String processedFile, final String group) {
        // processedFile must be a bare name, because the process directory already ends with "/"
        // and a full path would be doubled.
        return getProcessDir() + getBackgroundMixFile(processedFile, group);
    }

    /**
     * 将背景音文件转pcm
     *
     * @param background
     * @return
     */
    public static String getBackgroundPcmCachePath(final String background) {
        // For example, "rain" gives DEF_PATH + "background/rain.pcm". The literal matches
        // PCM_AUDIO_EXTENSION.
        return getBackgroundDir() + background + ".pcm";
    }

    /**
     * @return pcm转成mp3 文件夹路径
     */
    public static String getConvertMp3Dir() {
        String dir = DEF_PATH + "mp3/";
        FilesHelper.createDir(dir);
        return dir;
    }

    public static String getCurrentAudioFilePath() {
        return currentAudioFilePath;
    }

    /**
     * @param currentAudioFilePath 待处理的音频文件地址
     */
    public static void setCurrentAudioFilePath(String currentAudioFilePath) {
        AudioFileManager.currentAudioFilePath = currentAudioFilePath;
    }

    /**
     * @return 获得缓存生成文件的扩展名
     */
    public static String getDefAudioExtension() {
        return DEF_AUDIO_EXTENSION;
    }

    /**
     * @return mp3 文件名后缀
     */
    public static String getDefAudioMP3(){
        return MP3_AUDIO_EXTENSION;
    }

    /**
     * @return 下载缓存
     */
    public static String getDownloadCache() {
        // This directory has no trailing slash, so the download file helpers below insert "/"
        // themselves.
        String path = DEF_PATH + "download";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @return 返回下载音频文件路径
     */
    public static String getDownloadFilePath(int id) {
        // For example, id 12 gives ".../download/12.mp3".
        return getDownloadCache() + "/" + String.valueOf(id) + ".mp3";
    }

    /**
     * @return 下载缓存
     */
    public static String getDubDownloadCache() {
        String path = DEF_PATH + "download_dub";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @return 返回下载音频文件路径
     */
    public static String getDubDownloadFilePath(int id) {
        // This resolves inside download, the directory returned by getDownloadCache, not inside
        // download_dub. The "dub" prefix keeps the name apart from getDownloadFilePath, so id 12
        // gives download/dub12.mp3 next to download/12.mp3.
        return getDownloadCache() + "/" + "dub"+String.valueOf(id) + ".mp3";
    }

    /**
     * @return 配音我的专属配音根目录 配音我的配音
     */
    public static String getDubMyVoiceFilePath() {
        String dir = BaseApplication.getInstance().getFilesDir()
                .getParent() + "/dubmyvoice";
        FilesHelper.createDir(dir);
        return dir;
    }

    /**
     * @return 配音处理文件目录
     */
    public static String getDubProcessDir() {
        String path = DEF_PATH + "dubprocess/";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @return 返回下载音频文件路径
     */
    public static String getFateDownloadFilePath(int id) {
        // The "fate" prefix separates this file from the other names in the same download
        // directory. For example, id 7 gives download/fate7.mp3.
        return getDownloadCache() + "/" + "fate"+String.valueOf(id) + ".mp3";
    }

    /**
     * @param file 目录文件
     * @return 保存到目录文件 配音我的配音
     */
    public static String getMyDubFavoriteFilePath(final String file) {
        return getDubMyVoiceFilePath() + "/" + file;
    }

    public static String getPcmAudioExtension() {
        return PCM_AUDIO_EXTENSION;
    }

    /**
     * @return 主播处理文件目录
     */
    public static String getProcessDir() {
        String path = DEF_PATH + "process/";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @param processedFile 待处理文件
     * @param group         效果组名称
     * @return
     */
    public static String getProcessedFilePath(final String processedFile, final String group) {
        // The result is the process directory + processedFile + "_output_" + group + ".wav", so
        // processedFile should be a bare name.
        return getProcessDir() + getProcessFile(processedFile, group);
    }

    /**
     * @param processedFile
     * @param group
     * @return
     */
    public static String getProcessedPcmFilePath(final String processedFile, final String group) {
        // This is the same name as getProcessedFilePath without the ".wav" suffix. For example,
        // "rec" and "echo" give process/rec_output_echo.
        return getProcessDir() + processedFile
                + "_output_" + group;

    }

    /**
     * @param num 对应音频文件的位置
     * @return 缓存专业发布主播的语音
     */
    public static String getProfessionalFilePath(final int num) {
        // The directory is a fixed external path and is not created here. For example, num 3 gives
        // "speech-3.pcm" inside it.
        return DEF_PROFESSIONAL_PATH + "speech-" + num + PCM_AUDIO_EXTENSION;
    }

    /**
     * @return 录音文件存放地址
     */
    public static String getRecodeDir() {
        String path = DEF_PATH + "recode/";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @return 录音文件名称
     */
    public static String getRecodeFile() {
        // The name is fourteen digits running from year to second, with no extension. Two calls
        // within the same second therefore return the same name.
        return DateFormat.format("yyyyMMddHHmmss",
                Calendar.getInstance(Locale.CHINA)).toString();
    }

    /**
     * @param re
     * @return 录音文件存放地址
     */
    public static String getRecodeFilePath(final String re) {
        // re is appended as given, with no extension added. The WithExtension variant adds ".wav".
        return getRecodeDir() + re;
    }

    /**
     * @param re
     * @return 带扩展名的录音文件存放地址
     */
    public static String getRecodeFilePathWithExtension(final String re) {
        return getRecodeDir() + re + DEF_AUDIO_EXTENSION;
    }

    /**
     * @return 返回音频文件路径
     */
    public static String getRingtoneDownloadFilePath(String path) {
        // For example, "x" gives download/ringtone_x.mp3.
        return getDownloadCache() + "/" + "ringtone_" + path + ".mp3";
    }

    /**
     * @return 添加背景音乐, 用户自选目录(格式为wav或者pcm 或者mp3)
     */
    public static String getSelfUploadAudioDir() {
        String path = DEF_PATH + "self_upload_audio/";
        FilesHelper.createDir(path);
        return path;
    }

    /**
     * @param id
     * @return 添加背景音乐, 用户自选目录全路径(格式为wav或者pcm 或者mp3)
     */
    public static String getSelfUploadAudioFilePath(String id) {
        // id is appended unchanged, so it has to carry its own wav, pcm or mp3 extension.
        return getSelfUploadAudioDir() + id;
    }

    /**
     * @return 配音根目录
     */
    public static String getSpeechFilePath() {
        String dir = BaseApplication.getInstance().getFilesDir()
                .getParent() + "/speech";
        FilesHelper.createDir(dir);
        return dir;
    }

    /**
     * @param name
     * @return 将mp3转成 wav
     */
    public static String getWavCachePath(final String name) {
        // This shares the background directory with the pcm cache files and adds a literal ".wav".
        return getBackgroundDir() + name + ".wav";
    }

    /**
     * @param effect 效果音频文件的位置
     *               保存到配音文件
     */
    public static String saveAudioToDub(final String effect,
                                        final boolean mode) {
        // A null path shows the failure toast and returns "". A missing file returns "" with no
        // toast. Callers therefore test for the empty string rather than null.
        if (effect == null) {
            ToastUtil.show(R.string.voice_effects_save_fail);
            return "";
        }

        File file = new File(effect);
        if (!file.exists()) {
            return "";
        }
        // When mode is true the copy goes to selfmade, and otherwise to acceptorder. The value
        // returned is whatever FileUtils.copyFileTo reports.
        return FileUtils.copyFileTo(file,
                mode ? AudioFileManager.getSelfMadeFilePath()
                        : AudioFileManager.getAcceptOrderFilePath());

    }
}
