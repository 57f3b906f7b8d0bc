/*
 * Runs voice-effect processing for calls and holds the effect items it works on: three preset
 * lists and one mutable "advanced" item. The pitch/tempo overload of processAudio picks a source
 * file. That source is a WAV path, a named recording or the item's default asset. An MP3 asset is
 * first converted to WAV through handleMp3ConvertWav, and then the method calls itself again. It
 * then either returns the file unchanged or hands it to AudioProcesser. The professional overload
 * returns a cached result, or runs SpeechTask recognition and queues a SynthesizeTask that reports
 * to the caller's TaskCallback. Results are delivered through listeners, not return values.
 */
package com.mivivel.voice.business.internetcall.model;

import android.content.Context;
import android.util.Log;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.audio.TransPCMHandler;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.speech.SpeechTask;
import com.mivivel.voice.business.synthesize.SynthesizeTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.AudioPCMConvertUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class VoiceChangerCallPresenter {
    private Context context;
    /**
     * Double-brace initialization builds an anonymous ArrayList subclass whenever a presenter is
     * constructed, and each entry reads its title through MainApplication.getInstance(), so the
     * application instance must exist before any presenter is created. The list is public and
     * mutable. Its item objects are also changed by processAudio, which rewrites an item's default
     * file after an MP3 conversion, so later readers see the new name.
     */
    public ArrayList<BaseVoiceEffectItem> defEffectVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "def_voice.mp3", false, true, 50, 10));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "def_voice.mp3", false, true, 70, 100));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "def_voice.mp3", false, true, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "def_voice.mp3", false, true, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male), R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright), R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional), R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3", true, true, 45, 30));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3", false, true, 45, 70));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3", false, true, 45, 10));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3", false, true, 40, 20));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3", false, true, 60, 20));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female), R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice), R.drawable.baby_voice, "儿童.mp3", true, false, 4));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "def_voice.mp3", false, false, 40, 90));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "def_voice.mp3", false, false, 55, 85));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "def_voice.mp3", true, false, 45, 75));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "def_voice.mp3", true, false, 40, 65));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13, "def_voice.mp3", false, false, 35, 55));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "def_voice.mp3", false, false, 60, 60));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, true, 30, 80));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, true, 80, 99));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, true, 12, 75));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, true, 34, 45));
    }};

    /**
     * Only this list and the female one start with an original entry carrying 50, 50, the same
     * pair processAudio treats as no processing. Each list creates its own item instances, so
     * changing an item here does not affect the equal-looking item in another list.
     */
    public ArrayList<BaseVoiceEffectItem> defMaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3", false, true, 50, 50));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "def_voice.mp3", false, true, 50, 10));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "def_voice.mp3", false, true, 70, 100));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "def_voice.mp3", false, true, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "def_voice.mp3", false, true, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male), R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright), R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional), R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3", true, true, 45, 30));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3", false, true, 45, 70));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3", false, true, 45, 10));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3", false, true, 40, 20));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3", false, true, 60, 20));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, true, 30, 80));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, true, 80, 99));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, true, 12, 75));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, true, 34, 45));
    }};

    /**
     * Every entry except the baby-voice one uses the same female asset as its default file. The
     * original entry here passes false where the male list's original passes true.
     */
    public ArrayList<BaseVoiceEffectItem> defFemaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "普通女.mp3", false, false, 50, 50));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "普通女.mp3", false, true, 50, 10));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "普通女.mp3", false, true, 70, 100));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "普通女.mp3", false, false, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "普通女.mp3", false, false, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female), R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
        this.add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice), R.drawable.baby_voice, "儿童.mp3", true, false, 4));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "普通女.mp3", false, false, 40, 90));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "普通女.mp3", false, false, 55, 85));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "普通女.mp3", true, false, 45, 75));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "普通女.mp3", true, false, 40, 65));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13, "普通女.mp3", false, false, 35, 55));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "普通女.mp3", false, false, 60, 60));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "普通女.mp3", false, false, 30, 80));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "普通女.mp3", false, false, 80, 99));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "普通女.mp3", false, false, 12, 75));
        this.add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "普通女.mp3", false, false, 34, 45));
    }};

    /**
     * Only the context is set here. All list fields and advancedItem are filled by their field
     * initializers, which run before this body.
     */
    public VoiceChangerCallPresenter(Context context) {
        this.context = context;
    }

    /**
     * Despite the parameter names, outFilePath is the MP3 that is read and inPath is the WAV that
     * is written. The MP3 is decoded by TransPCMHandler into a temporary PCM file, and only then
     * turned into the WAV.
     */
    private void handleMp3ConvertWav(String outFilePath, final String inPath, final BaseCallBack callBack) {
        final String outname = "mp3topcm" + System.nanoTime();
        // Every call writes to its own intermediate name, which is removed once the WAV is
        // written.
        String outPath = AudioFileManager.getProcessedPcmFilePath(outname, "");
        // The handler reads the MP3 at outFilePath and writes raw PCM to the temporary outPath.
        // Nothing happens until start() below.
        TransPCMHandler pcmHandler = new TransPCMHandler(outFilePath,
                outPath);
        // Only the success and failure callbacks do any work; start and progress reports are
        // ignored.
        pcmHandler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int total, int progress) {
            }

            @Override
            public void onSuccess() {

                // The order matters. The PCM is wrapped into the WAV at inPath before the PCM file
                // is deleted, and callBack runs last because the processAudio continuation expects
                // the WAV to exist.
                AudioPCMConvertUtils.converPcmToWav(outPath, inPath, true);
                new File(outPath).delete();
                callBack.onCallBack();
            }

            // On failure only a toast is shown. callBack is not invoked, so the caller's
            // continuation and its completion listener never run for this request.
            @Override
            public void onFail() {
                ToastUtils.showToastRes(R.string.ai_generate_fail);
            }
        });
        // Returns straight away; the WAV and the callback come later through the listener above.
        pcmHandler.start();
    }

    /**
     * 音效处理 (中)
     *
     * @param key 录音名称或文件路径，为空时使用默认音效文件
     */
    public void processAudio(final int tempo, final int pitch, final String key, BaseVoiceEffectItem effectVoiceItem, final AudioProcesser.OnProcessCompletedListener onComeCompletedListener) {
        // filePath ends as one of three things: the key itself if it names a WAV, the resolved
        // recording path, or a cache copy of the item's default asset. isDefaultFile marks the
        // asset cases, and only those are checked for MP3 conversion.
        String filePath;
        boolean isDefaultFile = false;
        Log.e("TAG", "processAudio: " + key);
        if (key != null && !key.isEmpty()) {
            // When FileUtils.getFileExtension gives "wav", the key itself is used as the path. Otherwise it is a
            // recording name resolved through AudioFileManager.
            if (com.blankj.utilcode.util.FileUtils.getFileExtension(key).equals("wav")) {
                filePath = key;
            } else {
                filePath = AudioFileManager.getRecodeFilePathWithExtension(key);
            }
            Log.e("TAG", "processAudio1: " + filePath);
            // If FileUtils.isFileExists fails for the resolved path, the item's default asset is used instead. This
            // fallback goes through the same MP3 conversion as the no-key branch.
            if (!com.blankj.utilcode.util.FileUtils.isFileExists(filePath)) {
                filePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(),
                        effectVoiceItem.getDefaultEffectsFile()).getAbsolutePath();
                isDefaultFile = true;
            }
            Log.e("TAG", "processAudio2:/ " + filePath);
        } else {
            // Both a null and an empty key land here. For example, an item whose default file is
            // "def_voice.mp3" gets that asset copied to the cache, and its path goes on to the MP3
            // check below.
            filePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(),
                    effectVoiceItem.getDefaultEffectsFile()).getAbsolutePath();
            isDefaultFile = true;
            Log.e("TAG", "processAudio: " + filePath + "/" + effectVoiceItem.getTitle());
        }
        // A recording that is itself an MP3 skips conversion, because isDefaultFile is false for
        // it. Example: a cache copy ending in "/def_voice.mp3" gives an inPath ending in
        // "/def_voice.wav" in the same directory. This works because getDirName's result, which
        // keeps the trailing separator, is joined directly to the bare name.
        if (isDefaultFile && com.blankj.utilcode.util.FileUtils.getFileExtension(filePath).equals("mp3")) {
            final String outPath = filePath;
            final String inPath = com.blankj.utilcode.util.FileUtils.getDirName(filePath) + com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(outPath) + ".wav";
            // The re-entry ends only because the item's default file is replaced first. If the
            // new name still made FileUtils.getFileExtension return "mp3", every pass would start another
            // conversion.
            this.handleMp3ConvertWav(outPath, inPath, () -> {
                // Only the file name, such as "def_voice.wav", is stored, not the directory.
                // Because the item may come from a shared preset list, later calls for the same
                // item see the WAV name instead of the MP3.
                effectVoiceItem.setDefaultEffectsFile(com.blankj.utilcode.util.FileUtils.getFileName(inPath));
                // The repeated call resolves the source again with the original key, tempo, pitch
                // and listener.
                this.processAudio(tempo, pitch, key, effectVoiceItem, onComeCompletedListener);
            });
            // Stops this pass so the listener is not called twice; the re-entered call delivers
            // the only result.
            return;
        }
        // 即进行变声处理后保存文件，返回给onComeCompletedListener的是保存结果路径
        // 如果不需要录音参数，直接返回filePath即可
        if (tempo == 50 && pitch == 50) {
            onComeCompletedListener.onComleted(filePath);
        } else {
            // The output name joins key, tempo and pitch. Example: key "rec1", tempo 45, pitch 30
            // gives "rec145_30". A null key gives "tmp45_30", and an empty key gives "45_30". The
            // item title is passed as the second argument.
            String outFilePath = AudioFileManager.getProcessedFilePath(
                    (key == null ? "tmp" : key) + String.valueOf(tempo) + "_" + pitch
                    , effectVoiceItem.getTitle());
            Log.e("outFilePath", "processAudio: " + outFilePath);
            // The completion listener is attached before processVoice starts, so the finished path
            // reaches the caller's listener. Note that processVoice takes pitch before tempo, the
            // reverse of this method's parameter order.
            AudioProcesser audioProcesser = new AudioProcesser(key, effectVoiceItem.getTitle());
            audioProcesser.setCompletedListener(onComeCompletedListener);
            audioProcesser.processVoice(pitch, tempo, filePath, outFilePath);
        }
    }

    /**
     * 音效处理 (AI)
     *
     * @param key 录音名称，为空时使用默认音效文件
     */
    public void processAudio(final int tempo, final int pitch, final String key, ProfessionVoiceEffectItem professionalItem, final TaskCallback<String> aiCallBack) {
        Log.e("TAG", "Profession: " + key);
        if (key != null && !key.isEmpty()) {
            // The cache path is named from the key followed by the professional id. Example: key
            // "rec1" and id 3 give "rec13", resolved with the recording extension. A hit returns
            // at once without recognition or synthesis.
            final String targetFilePath = AudioFileManager.getRecodeFilePathWithExtension(key + Integer.toString(professionalItem.getProfessionalId()));
            Log.e("TAG", "Profession: " + targetFilePath);
            // If FileUtils.isFileExists accepts the cached path, it is returned without running recognition or
            // synthesis again.
            if (com.blankj.utilcode.util.FileUtils.isFileExists(targetFilePath)) {
                Log.e("TAG", "Profession:EXIST " + targetFilePath);
                aiCallBack.onSuccess(targetFilePath);
                return;
            }
            // Recognition reads the original recording for the key. Its existence is not checked
            // here, so a missing file surfaces through the speech listener.
            String filePath = AudioFileManager.getRecodeFilePathWithExtension(key);

            SpeechTask.OnSpeechListener onSpeechListener = new SpeechTask.OnSpeechListener() {
                @Override
                public void onSpeechSuccess(String txt) {
                    Log.e("TAG", "onSpeechSuccess " + txt);
                    // An empty recognition result ends the request with onFailed, so no synthesis
                    // task is queued for empty text.
                    if (txt.equals("")) {
                        aiCallBack.onFailed(new Exception("No content, please try recording again."));
                        return;
                    }
                    // The task is named key, underscore and item title, and is given the
                    // professional id as a string plus the recognized text. The output path is
                    // decided inside SynthesizeTask.
                    TaskStatus synthesizeTask = new SynthesizeTask(key + "_" + professionalItem.getTitle(),
                            Integer.toString(professionalItem.getProfessionalId()),
                            txt,
                            false);
                    //设置回调
                    synthesizeTask.setCallback(aiCallBack);
                    // The task runs on TaskExecutor's pool, so aiCallBack hears from the task
                    // itself rather than from this method.
                    TaskExecutor.getThreadPool().execute(synthesizeTask);
                }

                @Override
                public void onSpeechFailed(Exception e) {
                    // Recognition errors are passed to aiCallBack unchanged.
                    aiCallBack.onFailed(e);
                }
            };
            // The listener above holds the rest of the flow: on success it starts synthesis, on
            // failure it reports to aiCallBack.
            SpeechTask speechTask = new SpeechTask(filePath, onSpeechListener);
            speechTask.startSpeech();
        } else {
            // Without a key, the item's default asset is copied to the cache and its path is
            // reported at once. Unlike the pitch/tempo overload, no MP3-to-WAV step happens here.
            aiCallBack.onSuccess(FileUtils.copyAssetToCache(
                    MainApplication.getInstance().getBaseContext(),
                    professionalItem.getDefaultEffectsFile())
                    .getAbsolutePath());
        }
    }

    /**
     * A single item is created once per presenter. Its starting values match the original preset,
     * including 50, 50. Later changes come only through setAdvancedItem.
     */
    private VoiceEffectItem advancedItem = new VoiceEffectItem(
            MainApplication.getInstance().getString(R.string.voice_effect_title_original),
            R.drawable.voice_effects_icon_1, "def_voice.mp3", false, true, 50, 50);

    public VoiceEffectItem getAdvancedItem() {
        // Returns the same instance every time, so a caller holding it sees later changes made by
        // setAdvancedItem.
        return this.advancedItem;
    }

    /**
     * Changes the existing advancedItem in place rather than replacing it. Parameters arrive as
     * tempo then pitch, while the setters are called pitch first. The file argument becomes the
     * default effects file, which processAudio uses whenever a key gives no usable source.
     */
    public void setAdvancedItem(String title, int icon, int tempo,
                                int pitch, String file, boolean isMale) {
        this.advancedItem.setTitle(title);
        this.advancedItem.setEffectsIconId(icon);
        this.advancedItem.setEffectsPitch(pitch);
        this.advancedItem.setEffectsTempo(tempo);
        this.advancedItem.setDefaultEffectsFile(file);
        this.advancedItem.setMale(isMale);
    }
}
