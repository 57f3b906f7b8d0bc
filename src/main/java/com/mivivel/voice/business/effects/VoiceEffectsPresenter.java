/*
 * Keeps the catalog of voice presets (male, female and background) and runs audio processing for a
 * chosen preset. The male and female defaults are cloned into working lists, and the list getters
 * rebuild those lists as defaults followed by the user's saved custom items, read back from
 * SharedPreferences as JSON strings and sorted by serial. The first processAudio resolves an input
 * file (an asset sample or a recording), turns mp3 into wav through a PCM step and then re-enters
 * itself, and sends the result to AudioProcesser unless tempo and pitch are both 50. The second
 * processAudio either returns a cached result or runs speech recognition and then synthesis.
 * Outcomes of permission requests and saves go back to the caller as Message.what codes.
 */
package com.mivivel.voice.business.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.audio.TransPCMHandler;
import com.mivivel.voice.business.speech.SpeechTask;
import com.mivivel.voice.business.synthesize.SynthesizeTask;
import com.mivivel.voice.common.task.TaskCallback;
import task.TaskExecutor;
import com.mivivel.voice.utils.AudioPCMConvertUtils;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

public class VoiceEffectsPresenter {

    /**
     * Male and female custom items live in separate SharedPreferences files, each under a single
     * string-set key; saveCustomerItem writes to these and getCustomerList reads from them.
     */
    private static final String SAVE_ADJUSTMENT_FEMALE_SET = "saveFemaleAdjustment";
    private static final String SAVE_ADJUSTMENT_FEMALE_SET_KEY = "safs";
    private static final String SAVE_ADJUSTMENT_MALE_SET = "saveMaleAdjustment";
    private static final String SAVE_ADJUSTMENT_MALE_SET_KEY = "sams";
    /**
     * Flipped to true by the first granted permission; while it is true, requestPermission sends
     * nothing on later grants for this presenter.
     */
    private boolean isShowTip = false;
    /**
     * Set only by the two-argument constructor and handed to PermissionUtil together with
     * mRxPermissions; with the one-argument constructor both stay null.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    /**
     * One shared, mutable item for the user's own adjustment: setAdvancedItem overwrites it in
     * place, and its title is the stem for getDefaultEffectName. It starts at 50 and 50, the pair
     * processAudio treats as leaving the sound unchanged.
     */
    private VoiceEffectItem advancedItem = new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1,
            "def_voice.mp3", false, true, 50, 50);
    /**
     * Template list that is never handed out directly; the working list is a clone, so edits
     * processAudio makes to an item (such as renaming its file) never reach these defaults.
     * Positions matter, because effect paths and items are looked up by index and saved custom
     * items are appended after these entries.
     */
    private ArrayList<BaseVoiceEffectItem> defMaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3", false, true, 50, 50));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "def_voice.mp3", false, true, 50, 10));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "def_voice.mp3", false, true, 70, 100));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "def_voice.mp3", false, true, 0));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "def_voice.mp3", false, true, 0));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male), R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright), R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional), R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3", true, true, 45, 30));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3", false, true, 45, 70));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3", false, true, 45, 10));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3", false, true, 40, 20));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3", false, true, 60, 20));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, true, 30, 80));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, true, 80, 99));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, true, 12, 75));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, true, 34, 45));
    }};

    /**
     * Working male list returned to callers; getMaleVoiceItems replaces it whenever saved custom
     * items exist.
     */
    private ArrayList<BaseVoiceEffectItem> maleVoiceItems;

    /**
     * Female counterpart of the male templates, with the same cloning rule and the same index
     * meaning.
     */
    private ArrayList<BaseVoiceEffectItem> defFemaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "普通女.mp3", false, false, 50, 50));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "普通女.mp3", false, true, 50, 10));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "普通女.mp3", false, true, 70, 100));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "普通女.mp3", false, false, 0));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "普通女.mp3", false, false, 0));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female), R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
        add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice), R.drawable.baby_voice, "儿童.mp3", true, false, 4));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "普通女.mp3", false, false, 40, 90));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "普通女.mp3", false, false, 55, 85));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "普通女.mp3", true, false, 45, 75));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "普通女.mp3", true, false, 40, 65));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13, "普通女.mp3", false, false, 35, 55));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "普通女.mp3", false, false, 60, 60));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "普通女.mp3", false, false, 30, 80));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "普通女.mp3", false, false, 80, 99));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "普通女.mp3", false, false, 12, 75));
        add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "普通女.mp3", false, false, 34, 45));
    }};

    /**
     * Working female list; getFemaleVoiceItems replaces it whenever saved female custom items
     * exist.
     */
    private ArrayList<BaseVoiceEffectItem> femaleVoiceItems;

    // 背景
    private ArrayList<BaseVoiceEffectItem> backgroundItems = new ArrayList<BaseVoiceEffectItem>() {{
        // Background entries are not cloned, so every caller shares these instances;
        // getBackgroundFilePath(0) returns this first entry's file name as it stands.
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, ""));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_rain), R.drawable.voice_background_effects_icon_2, "下雨.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_thunder), R.drawable.voice_background_effects_icon_3, "打雷.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_gale), R.drawable.voice_background_effects_icon_4, "大风.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_seaside), R.drawable.voice_background_effects_icon_5, "海浪.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_running_water), R.drawable.voice_background_effects_icon_6, "流水.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_train), R.drawable.voice_background_effects_icon_7, "火车.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_construction_site), R.drawable.voice_background_effects_icon_8, "工地.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_subway), R.drawable.voice_background_effects_icon_9, "地铁报站.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_market), R.drawable.voice_background_effects_icon_10, "集市叫卖.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_ambulance), R.drawable.voice_background_effects_icon_11, "救护车.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_sports_car), R.drawable.voice_background_effects_icon_12, "跑车启动.wav"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_vehicles_passing_by), R.drawable.voice_background_effects_icon_13, "汽车驶过.wav"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_fire_truck), R.drawable.voice_background_effects_icon_14, "消防车.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_terror), R.drawable.voice_background_effects_icon_15, "恐怖.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_scream), R.drawable.voice_background_effects_icon_16, "惨叫.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "空灵.mp3"));
        add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_burning_fire), R.drawable.voice_background_effects_icon_18, "燃火.mp3"));
    }};

    /**
     * Prepares only the working copies of the default lists; mRxPermissions and mErrorHandler are
     * not set here.
     */
    public VoiceEffectsPresenter(Context context) {
        // 克隆一份默认列表
        maleVoiceItems = new ArrayList<>();
        // The clone keeps later changes to working items out of defMaleVoiceItems, which
        // getMaleVoiceItems clones again when it merges custom items.
        maleVoiceItems = deepCloneVoiceItem(defMaleVoiceItems);

        femaleVoiceItems = new ArrayList<>();
        femaleVoiceItems = deepCloneVoiceItem(defFemaleVoiceItems);
    }

    /**
     * Builds the error handler and keeps the RxPermissions instance, both of which
     * requestPermission passes on, and then prepares the working lists the same way as the other
     * constructor.
     */
    public VoiceEffectsPresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        mRxPermissions = rxPermissions;

        // 克隆一份默认列表
        maleVoiceItems = new ArrayList<>();
        maleVoiceItems = deepCloneVoiceItem(defMaleVoiceItems);

        femaleVoiceItems = new ArrayList<>();
        femaleVoiceItems = deepCloneVoiceItem(defFemaleVoiceItems);
    }


    /**
     * Static accessor pair for isShowTip; requestPermission's anonymous callback reads and writes
     * the flag through them.
     */
    public static boolean getShowTip(VoiceEffectsPresenter presenter) {
        return presenter.isShowTip;
    }

    public static void setShowTip(VoiceEffectsPresenter presenter, boolean is) {
        presenter.isShowTip = is;
    }

    /**
     * 逐项克隆列表
     *
     * @param list
     * @return
     */
    private ArrayList<BaseVoiceEffectItem> deepCloneVoiceItem(ArrayList<BaseVoiceEffectItem> list) {
        // Relies on each item's own clone(). An item whose clone throws is skipped after its stack
        // trace is printed, so the result can be shorter than the input and later positions would
        // shift.
        ArrayList<BaseVoiceEffectItem> newList = new ArrayList<>();
        for (BaseVoiceEffectItem item : list) {
            try {
                newList.add(item.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return newList;
    }

    /**
     * 从sharedPreference里查询
     */
    private ArrayList<VoiceEffectItem> getCustomerList(String fileName, String preName) {
        // Returns null when nothing was ever stored under preName, but an empty list when an empty
        // set is stored; both callers treat the two cases alike.
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> sets = sp.getStringSet(preName, null);
        ArrayList<VoiceEffectItem> list = new ArrayList<>();
        if (sets == null) {
            return null;
        }

        for (String item : sets) {
            // Each stored string is one VoiceEffectItem serialized by saveCustomerItem and parsed
            // back with Gson.
            list.add(GsonUtils.fromJson(item, VoiceEffectItem.class));
        }
        // 按序列号从小到大排序
        Collections.sort(list, new Comparator<VoiceEffectItem>() {
            @Override
            public int compare(VoiceEffectItem o1, VoiceEffectItem o2) {
                // A string set has no order, so items are sorted by the serial saveCustomerItem
                // assigned, for example serials 3, 1, 2 become 1, 2, 3. Collections.sort is
                // stable, so equal serials keep the order in which the set was iterated.
                if (o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return list;
    }

    /**
     * 将mp3转换格式
     *
     * @param inputMusicPath
     * @param outMusicPath
     */
    private void handleMp3ConvertWav(String inputMusicPath, String outMusicPath, BaseCallBack callBack) {
        // The temporary PCM name carries System.nanoTime so that conversions running close
        // together get separate files.
        String pcmFilePath = AudioFileManager.getProcessedPcmFilePath("mp3topcm" + System.nanoTime(), "");
        TransPCMHandler transPCMHandler = new TransPCMHandler(inputMusicPath, pcmFilePath);
        transPCMHandler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onProgress(int progress, int duration) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // 将解码得到的pcm文件转为wav
                AudioPCMConvertUtils.converPcmToWav(pcmFilePath, outMusicPath, true);
                // The intermediate PCM is removed only after the WAV has been written from it.
                FileUtils.delete(pcmFilePath);
                // Runs last, so the WAV already exists when the caller re-enters. On failure only
                // a toast is shown and callBack is not invoked, so the caller's chain stops at
                // that point.
                callBack.onCallBack();
            }

            @Override
            public void onFail() {
                ToastUtil.show(R.string.ai_generate_fail);
            }
        });
        transPCMHandler.start();
    }

    /**
     * 直接处理音频
     */
    public void processAudio(int voiceTempo, int voicePitch, String recode, BaseVoiceEffectItem item,
                             AudioProcesser.OnProcessCompletedListener completedListener) {
        // The method resolves an input path and then either returns it or processes it. When no
        // recording is given, or when the recording is missing, the item's asset is copied to the
        // cache. An mp3 is first converted to wav, the item is renamed to the wav's name, and the
        // method re-enters, so the item keeps that wav name for later calls. Completion is
        // reported only through completedListener, possibly on the re-entered pass.
        String inputFilePath;
        Log.e("TAG", "processAudio: " + recode);
        //非录音操作
        if (recode == null || recode.isEmpty()) {
            inputFilePath = com.mivivel.voice.utils.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            Log.e("TAG", "processAudio: " + inputFilePath + "/" + item.getTitle());
            // .mp3文件需要转换格式
            if (FileUtils.getFileExtension(inputFilePath).equals("mp3")) {
                String outMusicPath = FileUtils.getDirName(inputFilePath) + FileUtils.getFileNameNoExtension(inputFilePath) + ".wav";
                // The early return below stops this pass; the remaining work happens in the
                // re-entered call after the conversion has succeeded.
                handleMp3ConvertWav(inputFilePath, outMusicPath, () -> {
                    item.setDefaultEffectsFile(FileUtils.getFileName(outMusicPath));
                    // 回调本函数，此时inputFilePath的后缀名为.wav，可以做正常的音频处理
                    processAudio(voiceTempo, voicePitch, recode, item, completedListener);
                });
                return;
            }
        } else {
            // 录音操作
            if (!FileUtils.getFileExtension(recode).equals("wav")) {
                // A recording name without a wav extension is turned into a full recording path; a
                // value ending in wav is used as the path itself.
                inputFilePath = AudioFileManager.getRecodeFilePathWithExtension(recode);
            } else {
                inputFilePath = recode;
            }
            Log.e("TAG", "processAudio1: " + inputFilePath);
            // If the recording file is missing, the preset sample is used in its place, converted
            // to wav first if it is an mp3.
            if (!FileUtils.isFileExists(inputFilePath)) {
                inputFilePath = com.mivivel.voice.utils.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
                if (FileUtils.getFileExtension(inputFilePath).equals("mp3")) {
                    String outMusicPath = FileUtils.getDirName(inputFilePath) + FileUtils.getFileNameNoExtension(inputFilePath) + ".wav";
                    handleMp3ConvertWav(inputFilePath, outMusicPath, () -> {
                        item.setDefaultEffectsFile(FileUtils.getFileName(outMusicPath));
                        // Re-enters with the same recode, so the file check fails again and the
                        // lookup now uses the wav name stored on the item.
                        processAudio(voiceTempo, voicePitch, recode, item, completedListener);
                    });
                    return;
                }
            }
            Log.e("TAG", "processAudio2:/ " + inputFilePath);
        }

        // A tempo of 50 with a pitch of 50 means no change, so no new file is made. For example,
        // the Original entries use 50 and 50 and play their source as is.
        if (voiceTempo == 50 && voicePitch == 50) {
            // 直接返回原音频的文件路径
            completedListener.onComleted(inputFilePath);
        } else {
            // 生成输出路径并处理
            String outFilePath = AudioFileManager.getProcessedFilePath(recode == null ? "tmp" + (voiceTempo + "_" + voicePitch) : recode + (voiceTempo + "_" + voicePitch), item.getTitle());
            Log.e("outFilePath", "processAudio: " + outFilePath);
            AudioProcesser audioProcesser = new AudioProcesser(recode, item.getTitle());
            audioProcesser.setCompletedListener(completedListener);
            // processVoice takes pitch before tempo, the reverse of this method's parameter order.
            audioProcesser.processVoice(voicePitch, voiceTempo, inputFilePath, outFilePath);
        }
    }

    /**
     * Returns the shared instance, so changes made by setAdvancedItem show through to any holder.
     */
    public VoiceEffectItem getAdvancedItem() {
        return advancedItem;
    }

    /**
     * A stored recording name takes precedence over the default effect file. The index refers to
     * the current working list, which changes only when getMaleVoiceItems merges custom items.
     */
    public String getMaleEffectPath(int index) {
        if (maleVoiceItems.get(index).getRecodeName() == null) {
            return maleVoiceItems.get(index).getDefaultEffectsFile();
        }
        return maleVoiceItems.get(index).getRecodeName();
    }

    /**
     * Same rule as getMaleEffectPath, applied to the current female working list.
     */
    public String getFemaleEffectPath(int index) {
        if (femaleVoiceItems.get(index).getRecodeName() == null) {
            return femaleVoiceItems.get(index).getDefaultEffectsFile();
        }
        return femaleVoiceItems.get(index).getRecodeName();
    }


    public ArrayList<BaseVoiceEffectItem> getMaleVoiceItems() {
        // Reads storage on every call. With no saved items it returns the current working list
        // unchanged, which is either the first clone or the last merged list.
        ArrayList<VoiceEffectItem> list = getCustomerList(SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
        if (list == null || list.size() <= 0) {
            return maleVoiceItems;
        }
        // Rebuilt from a fresh clone of the defaults plus the sorted custom items, so any edits to
        // the previous working items, such as wav renames, are dropped. The field itself is
        // returned, so a caller's changes affect later index lookups.
        ArrayList newList = deepCloneVoiceItem(defMaleVoiceItems);
        newList.addAll(list);
        maleVoiceItems = newList;

        return maleVoiceItems;
    }

    public ArrayList<BaseVoiceEffectItem> getFemaleVoiceItems() {
        // Mirrors getMaleVoiceItems, using the female preference file and defFemaleVoiceItems.
        ArrayList<VoiceEffectItem> list = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
        if (list == null || list.size() <= 0) {
            return femaleVoiceItems;
        }
        ArrayList newList = deepCloneVoiceItem(defFemaleVoiceItems);
        newList.addAll(list);
        femaleVoiceItems = newList;

        return femaleVoiceItems;
    }

    public ArrayList<BaseVoiceEffectItem> getBackgroundItems() {
        // Returns the shared list itself, not a clone.
        return backgroundItems;
    }

    /**
     * 查询所有变声效果是否已经有自定义变声的名称
     *
     * @return
     */
    public boolean detectDistinctName(String itemName, ArrayList list) {
        // Returns true as soon as any element's title equals itemName exactly (case-sensitive).
        // Elements must be BaseVoiceEffectItem, and a null title throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            if (((BaseVoiceEffectItem) list.get(i)).getTitle().equals(itemName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对最终的名字进行不重复检测
     */
    public boolean detectFinalNameDistinct(String itemName, boolean isMale) {
        // True means the name is free. Only the chosen gender's working list is checked, and it
        // includes saved custom items only after its getter has merged them.
        if (isMale) {
            return !detectDistinctName(itemName, maleVoiceItems);
        } else {
            return !detectDistinctName(itemName, femaleVoiceItems);
        }
    }

    /**
     * Overwrites the shared advancedItem in place rather than creating a new item; recodeName is
     * stored as the item's default effects file.
     */
    public void setAdvancedItem(String title, int drawableId, int voiceTempo, int voicePitch, String recodeName, boolean isMale) {
        advancedItem.setTitle(title);
        advancedItem.setEffectsIconId(drawableId);
        advancedItem.setEffectsPitch(voicePitch);
        advancedItem.setEffectsTempo(voiceTempo);
        advancedItem.setDefaultEffectsFile(recodeName);
        advancedItem.setMale(isMale);
    }

    public String getDefaultEffectName() {
        ArrayList<VoiceEffectItem> malevoiceList, femalevoiceList;
        // Male and female saved items are pooled into one fresh list; when only the female set
        // exists, that list is used alone.
        malevoiceList = getCustomerList(SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
        if (malevoiceList != null) {
            femalevoiceList = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
            if (femalevoiceList != null) {
                malevoiceList.addAll(femalevoiceList);
            }
        } else {
            malevoiceList = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
        }

        if (malevoiceList == null) {
            // With nothing saved in either file, the first suffix 1 is returned without any check.
            return advancedItem.getTitle() + "1";
        }
        // Returns the lowest free numbered name; for example, with stem "X" and saved titles "X1"
        // and "X3", the result is "X2". The saved list is finite, so the loop ends. Built-in
        // preset titles are not compared.
        for (int i = 1; ; i++) {
            if (detectDistinctName(advancedItem.getTitle() + i, malevoiceList)) {
                continue;
            } else {
                return advancedItem.getTitle() + i;
            }
        }
    }

    /**
     * Requests RECORD_AUDIO. A grant sends what 0 only the first time for this presenter, while
     * each denial, including "never ask again", shows a toast and sends what 1. The same Message
     * object is reused for every reply.
     */
    public void requestPermission(Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                if (getShowTip(VoiceEffectsPresenter.this) == false) {
                    setShowTip(VoiceEffectsPresenter.this, true);
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO");
    }

    /**
     * 根据不同效果文件地址且取出默认的音效的地址
     *
     * @param effectsType 音效类型标志
     */
    public String getBackgroundFilePath(int effectsType) {
        // Index into backgroundItems; an index out of range throws IndexOutOfBoundsException.
        return backgroundItems.get(effectsType).getDefaultEffectsFile();
    }

    /**
     * 保存VoiceEffectItem对象到指定sp文件下
     *
     * @param item
     * @param spName
     */
    public void saveCustomerItem(VoiceEffectItem item, String spName, String preName) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A null result means nothing has been stored yet, so a new set is started.
        Set<String> sets = sp.getStringSet(preName, null);
        if (sets == null) {
            sets = new HashSet<>();
        }
        // The serial is one more than the number of items already stored, so two stored items give
        // serial 3. getCustomerList sorts by this value.
        item.setSerial(sets.size() + 1);
        sets.add(GsonUtils.toJson(item));
        SharedPreferences.Editor editor = sp.edit();
        // 先写入null，再写入更新后的sets
        editor.putStringSet(preName, null);
        // putStringSet with null removes the key, and this removal is applied before the updated
        // set is put under the same key.
        editor.apply();
        editor.putStringSet(preName, sets);
        editor.apply();
    }

    /**
     * 根据性别判断保存到不同地方
     *
     * @param item
     * @param msg
     */
    public void saveGenderDistinctCustomerItem(VoiceEffectItem item, Message msg) {
        // Routes by gender: male items go to the male file with what 2, female items to the female
        // file with what 3. The working lists are not refreshed here; the next call to the
        // matching getter picks up the new item.
        if (item.isMale()) {
            saveCustomerItem(item, SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
            msg.what = 2;
        } else {
            saveCustomerItem(item, SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
            msg.what = 3;
        }
        msg.handleMessageToTarget();
    }


    public BackgroundItem getBackgroundItemIn(int position) {
        // The cast holds because every entry in backgroundItems is a BackgroundItem.
        return (BackgroundItem) backgroundItems.get(position);
    }

    public BaseVoiceEffectItem getMaleVoiceItemIn(int position) {
        // Positions follow the current working list, so they move after getMaleVoiceItems has
        // merged custom items.
        return maleVoiceItems.get(position);
    }

    public BaseVoiceEffectItem getFemaleVoiceItemIn(int position) {
        // Positions follow the current female working list and move after getFemaleVoiceItems has
        // merged custom items.
        return femaleVoiceItems.get(position);
    }

    public void processAudio(int voiceAccompanymentTempo, int voiceAccompanimentPitch, String recodeName, ProfessionVoiceEffectItem item,
                             TaskCallback<String> aiCallBack) {
        Log.e("TAG", "Profession: " + recodeName);
        String voiceFilePath;
        if (recodeName != null && !recodeName.isEmpty()) {
            // The cache key is the recording name followed by the professional id, for example
            // "rec" with id 3 looks up "rec3". When that file exists it is returned at once,
            // without recognition or synthesis.
            voiceFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName + Integer.toString(item.getProfessionalId()));
            Log.e("TAG", "Profession: " + voiceFilePath);
            if (FileUtils.isFileExists(voiceFilePath)) {
                Log.e("TAG", "Profession:EXIST " + voiceFilePath);
                aiCallBack.onSuccess(voiceFilePath);
                return;
            }
            SpeechTask.OnSpeechListener onSpeechListener = new SpeechTask.OnSpeechListener() {
                @Override
                public void onSpeechSuccess(String speechResult) {
                    Log.e("TAG", "onSpeechSuccess " + speechResult);
                    // An empty recognition result is reported as a failure, and no synthesis task
                    // is started.
                    if (speechResult.equals("")) {
                        Log.e("TAG", "speech result is empty");
                        aiCallBack.onFailed(new Exception(MainApplication.getInstance().getString(R.string.ai_generate_fail)));
                        return;
                    }
                    // The task is named from the recording name and the item title and carries the
                    // id as a string. It runs on the shared thread pool and reports through
                    // aiCallBack, so success or failure arrives after this method has returned.
                    SynthesizeTask task = new SynthesizeTask(recodeName + "_" + item.getTitle(), Integer.toString(item.getProfessionalId()), speechResult, false);
                    task.setCallback(aiCallBack);
                    TaskExecutor.getThreadPool().execute(task);
                }

                @Override
                public void onSpeechFailed(Exception e) {
                    aiCallBack.onFailed(e);
                }
            };
            //将录音文件生成语音文件
            voiceFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName);
            SpeechTask speechTask = new SpeechTask(voiceFilePath, onSpeechListener);
            speechTask.startSpeech();//结果在onSpeechSuccess中
        } else {
            //非录音操作
            voiceFilePath = com.mivivel.voice.utils.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
            aiCallBack.onSuccess(voiceFilePath);
        }
    }
}
