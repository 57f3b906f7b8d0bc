/*
 * Keeps catalogs of voice presets (male, female and background sounds) and turns a chosen preset
 * plus an optional recording into a playable audio file. The male and female working lists start
 * as clones of built-in templates. User-saved presets, stored as JSON strings in
 * SharedPreferences, are appended to them on refresh. processAudio finds an input file (the
 * recording, or an asset copied to cache and transcoded from mp3 to wav), then either returns it
 * unchanged or hands it to AudioProcesser. synthesizeProfessionVoice serves flagged presets from a
 * cached file, or by fetching a speech token and queueing a synthesis task. A per-instance
 * permission flag gates the record-permission message.
 */
package com.mivivel.voice.business.effects;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.ActionCallback;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.audio.TransPCMHandler;
import com.mivivel.voice.business.synthesize.SpeechSynthesisTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.PcmWavConverter;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.ToastUtils;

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
import speech2.SpeechTask;
import task.TaskExecutor;

/**
 * Field initializers call MainApplication.getInstance().getString, so the application object must
 * exist before any instance is constructed, or construction throws.
 */
public class VoiceEffectManager {
    /**
     * Working male list used by every male index lookup. It holds clones of maleEffects, plus
     * saved presets once refreshMaleEffects finds some.
     */
    public ArrayList<VoiceEffect> maleEffectList;
    /**
     * Working female list, built the same way from femaleEffects and refreshed by
     * refreshFemaleEffects.
     */
    public ArrayList<VoiceEffect> femaleEffectList;

    /**
     * Passed to PermissionUtils.requestPermissions. It stays null when the one-argument
     * constructor is used.
     */
    public RxPermissions viewCallback;
    //------------------处理请求权限----------------
    public boolean permissionGranted = false;
    /**
     * Built only by the two-argument constructor. requestRecordPermission passes it on as is, so
     * with the other constructor it is null there.
     */
    public RxErrorHandler errorHandler;
    /* *************************
     * UI内容相关 */
    //原音
    public TunableVoiceEffect originalEffect = new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3",false,true,50,50);
    //男生效果列表
    public ArrayList<VoiceEffect> maleEffects = new ArrayList<VoiceEffect>() {
        {
            // Position matters: getMaleEffect and getMaleEffectName look entries up by index, and
            // refreshMaleEffects appends saved presets after these. Inserting or reordering here
            // shifts every later index.
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3",false,true, 50, 50));  //0 原音
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "def_voice.mp3",false,true, 50, 10));   //1 巨人
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "def_voice.mp3", false,true,70, 100)); //2 花栗鼠
            // FlaggedVoiceEffect entries are the kind synthesizeProfessionVoice takes. That method
            // uses their getCategory() value in the cached file name and as the synthesis task
            // argument.
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "def_voice.mp3", false,true,0));//3 回声
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "def_voice.mp3", false,true,0));//4 倒放
            // Unlike the tunable entries, these name their own sample asset.
            // synthesizeProfessionVoice returns a cached copy of it when no recording is given.
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male), R.drawable.ic_synthesize_02, "普通男.mp3", false,true,1));//5 普通男
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright), R.drawable.ic_synthesize_03, "特别男.mp3", false,true,2));//6 开朗
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional), R.drawable.ic_synthesize_04, "情感男.mp3", true,true,3));//7 深情
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3",true,true, 45, 30));   //8 青年
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false,true,35, 25));   //9 余男
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3",false,true, 45, 70));   //10 小孩
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3",false,true, 45, 10));    //11 老男
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3",false,true, 40, 20));   //12 文艺男
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3",false,true, 60, 20));     //13 叔叔
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3",false,true, 30, 80));  //14 机器
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3",false,true, 80, 99));     //15 搞笑
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3",false,true, 12, 75));  //16 空灵
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3",false,true, 34, 45));  //17 外国人
        }
    };
    //女生效果列表
    public ArrayList<VoiceEffect> femaleEffects = new ArrayList<VoiceEffect>() {
        {
            // Same index rule as the male list, and every entry uses a female sample asset.
            // Indexes here are independent of the male list's, so equal titles can sit at
            // different positions.
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "普通女.mp3",false,false,50,50));  //原音
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "普通女.mp3",false,true, 50, 10));   //1 巨人
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "普通女.mp3", false,true,70, 100)); //2 花栗鼠
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "普通女.mp3", false,false,0));//3 回声
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "普通女.mp3", false,false,0));//4 倒放
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female), R.drawable.ic_synthesize_01, "普通女.mp3", false,false,0));//5 普通女
            // The only female entry whose asset differs from the common one used elsewhere in this
            // list.
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice), R.drawable.baby_voice, "儿童.mp3", true,false,4));//6 宝宝声
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "普通女.mp3", false,false, 40, 90));      //7 萝莉
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "普通女.mp3",false,false, 55, 85));   //8 小妹
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "普通女.mp3", true,false, 45, 75));   //9 少女
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "普通女.mp3", true,false, 40, 65));      //10 渣女
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13,"普通女.mp3", false,false, 35, 55));  //11 诱惑
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "普通女.mp3", false,false, 60, 60));        //12 大妈
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "普通女.mp3",false,false, 30, 80));      //13 机器
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "普通女.mp3", false,false,80, 99));      //14 搞笑
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "普通女.mp3", false,false,12, 75));   //15 空灵
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "普通女.mp3",false,false, 34, 45));   //16 外国人
        }
    };

    //--------------------------------------------------
    /* *****************************************
     * 声音音色相关 */
    public VoiceEffectManager(Context context) {
        // Cloning keeps the working lists apart from the templates. Later setAudioPath calls on
        // working entries (see processAfterConvert) therefore do not leak into the copies that
        // refresh methods clone again.
        maleEffectList = new ArrayList<>();
        maleEffectList = cloneEffects(maleEffects);
        femaleEffectList = new ArrayList<>();
        femaleEffectList = cloneEffects(femaleEffects);
    }

    /**
     * Same list setup as the other constructor, plus the error handler and permissions helper that
     * requestRecordPermission needs.
     */
    public VoiceEffectManager(Context context, RxPermissions viewCallback) {
        //初始化错误管理
        errorHandler = RxErrorHandler
                .builder()
                .with(context)//Context必须有
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean localRetrofit = t instanceof UnknownHostException;
                    }
                })
                .build();
        this.viewCallback = viewCallback;
        maleEffectList = new ArrayList<>();
        maleEffectList = cloneEffects(maleEffects);
        femaleEffectList = new ArrayList<>();
        femaleEffectList = cloneEffects(femaleEffects);
    }


    /**
     * Runs after an mp3 asset has been converted to wav. It points the effect at the wav's bare
     * file name (no directory) and reruns processAudio with the caller's original, empty or null,
     * audio path. The next pass therefore looks up the converted name instead of the mp3 asset.
     * The effect object passed in is changed in place.
     */
    private void processAfterConvert(VoiceEffect voiceEffect, String wavOutputPath, int tempo, int pitch, final String effectAudioPath, final AudioProcesser.OnProcessCompletedListener l) {
        voiceEffect.setAudioPath(FileUtils.getFileName(wavOutputPath));
        VoiceEffectManager.this.processAudio(tempo, pitch, effectAudioPath, voiceEffect, l);
    }

    /**
     * Clones item by item with VoiceEffect.clone. An item whose clone throws
     * CloneNotSupportedException is logged and left out, so the result can be shorter than the
     * input and later indexes shift. An empty input yields an empty list.
     */
    public final ArrayList<VoiceEffect> cloneEffects(ArrayList<VoiceEffect> list) {
        ArrayList<VoiceEffect> clonesList = new ArrayList<>();
        for(VoiceEffect item : list) {
            try {
                VoiceEffect tmp = item.clone();
                clonesList.add(tmp);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clonesList;
    }

    /**
     * Takes a raw list and casts each element to VoiceEffect, so a list holding other types throws
     * ClassCastException. The match is an exact, case-sensitive equals against each name. A null
     * name never matches, and an empty list returns false.
     */
    public boolean containsName(String name, ArrayList list) {
        for(int i = 0; i< list.size(); i++) {
            if(((VoiceEffect) list.get(i)).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the working list for that gender. Saved presets count only after the matching
     * refresh method has appended them.
     */
    public boolean isNameAvailable(String name, boolean isMale) {
        return !containsName(name, isMale?maleEffectList:femaleEffectList);
    }

    /**
     * Returns the shared mutable instance that applyEffectParams rewrites, not the first entry of
     * maleEffects.
     */
    public TunableVoiceEffect getOriginalEffect() {
        return originalEffect;
    }


    /* 背景音相关 */
    //背景音效果列表
    public ArrayList<VoiceEffect> backgroundEffects = new ArrayList<VoiceEffect>() {
        {
            // The first entry has an empty audio path, so getBackgroundName(0) returns "". The
            // rest name bundled mp3 or wav files.
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, ""));                                  //原始
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_rain), R.drawable.voice_background_effects_icon_2, "下雨.mp3"));              //雨声
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_thunder), R.drawable.voice_background_effects_icon_3, "打雷.mp3"));            //打雷
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_gale), R.drawable.voice_background_effects_icon_4, "大风.mp3"));                //大风
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_seaside), R.drawable.voice_background_effects_icon_5, "海浪.mp3"));             //海浪
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_running_water), R.drawable.voice_background_effects_icon_6, "流水.mp3"));       //流水
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_train), R.drawable.voice_background_effects_icon_7, "火车.mp3"));              //火车
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_construction_site), R.drawable.voice_background_effects_icon_8, "工地.mp3"));   //工地
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_subway), R.drawable.voice_background_effects_icon_9, "地铁报站.mp3"));         //地铁
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_market), R.drawable.voice_background_effects_icon_10, "集市叫卖.mp3"));        //集市
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_ambulance), R.drawable.voice_background_effects_icon_11, "救护车.mp3"));        //救护车
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_sports_car), R.drawable.voice_background_effects_icon_12, "跑车启动.wav"));   //跑车
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_vehicles_passing_by), R.drawable.voice_background_effects_icon_13, "汽车驶过.wav"));    //汽车驶过
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_fire_truck), R.drawable.voice_background_effects_icon_14, "消防车.mp3"));     //消防车
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_terror), R.drawable.voice_background_effects_icon_15, "恐怖.mp3"));         //恐怖
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_scream), R.drawable.voice_background_effects_icon_16, "惨叫.mp3"));         //惨叫
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "空灵.mp3"));         //空灵
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_burning_fire), R.drawable.voice_background_effects_icon_18, "燃火.mp3"));     //燃火
        }
    };
    /**
     * Returns the entry's audio file name, not its display title. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getBackgroundName(int index) {
        return backgroundEffects.get(index).getAudioPath();
    }

    /**
     * Every built-in entry is a BasicVoiceEffect, so the cast succeeds for them. Anything else
     * added through the live list from getBackgroundEffects would throw ClassCastException here.
     */
    public BasicVoiceEffect getBackgroundEffect(int index) {
        return (BasicVoiceEffect)backgroundEffects.get(index);
    }

    /**
     * Returns the live list itself, so changes by the caller show up in later index lookups.
     */
    public ArrayList<VoiceEffect> getBackgroundEffects() {
        return backgroundEffects;
    }


    /**
     * Returns null when the key has never been stored, but an empty list when a stored set is
     * empty; callers test for both. Each JSON string becomes a new TunableVoiceEffect. The result
     * is sorted ascending by volume, which saveEffect sets to the count already stored plus one.
     * Presets saved with volumes 3, 1 and 2 therefore come back as 1, 2, 3, whatever order the set
     * iterates in.
     */
    public final ArrayList<TunableVoiceEffect> loadSavedEffects(final String dbname, final String key) {
        ArrayList<TunableVoiceEffect> savedEffects = new ArrayList<>();
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(dbname, Context.MODE_PRIVATE); //私有数据
        // The set returned by SharedPreferences is only read here; each call builds a fresh list
        // from it.
        Set<String> set = sharedPreferences.getStringSet(key, null);
        if(set != null) {
            for(String s : set) {
                savedEffects.add(GsonUtils.fromJson(s, TunableVoiceEffect.class));
            }
        } else {
            return null;
        }

        //按volume属性排序，值越小排在越前面
        Collections.sort(savedEffects, new Comparator<TunableVoiceEffect>() {
            @Override
            public int compare(final TunableVoiceEffect object1, final TunableVoiceEffect object2) {
                if(object1.getVolume()<object2.getVolume())
                    return -1;
                else if(object1.getVolume()==object2.getVolume())
                    return 0;
                else
                    return 1;
            }
        });
        return savedEffects;
    }

    /**
     * Picks the smallest positive number n for which the current original name plus n is unused
     * across both saved stores. If "X1" and "X2" exist it returns "X3". If only "X2" exists it
     * returns "X1". The prefix is whatever name applyEffectParams last set on originalEffect.
     */
    public String generateNewEffectName() {
        ArrayList<TunableVoiceEffect> sams = loadSavedEffects("saveMaleAdjustment", "sams");
        if(sams != null) {
            ArrayList<TunableVoiceEffect> safs = loadSavedEffects("saveFemaleAdjustment", "safs");
            if(safs != null) {
                // The lists from loadSavedEffects are freshly built, so appending the female
                // presets changes nothing stored.
                sams.addAll(safs);
            }
        } else {
            sams = loadSavedEffects("saveFemaleAdjustment", "safs");
        }

        // Both stores absent means no names to clash with, so suffix 1 is returned without
        // scanning.
        if(sams == null) {
            //取出来的是null，直接命名
            return originalEffect.getName() + 1;
        } else {
            //contains的命名规则为: 原版1
            int serail = 1;
            // String plus int concatenates, so name "X" with serail 2 is checked as "X2".
            while(containsName(originalEffect.getName() + serail, sams)) {
                serail++;
            }
            return originalEffect.getName() + serail;
        }
    }
    /* **********************************
     * 音效处理相关 */
    public String getFemaleEffectName(int index) {
        // Prefers the entry's extra value and falls back to its audio file name only when extra is
        // null. An empty extra is still returned.
        if(femaleEffectList.get(index).getExtra() == null) {
            return femaleEffectList.get(index).getAudioPath();
        } else {
            return femaleEffectList.get(index).getExtra();
        }
    }

    public VoiceEffect getFemaleEffect(int index) {
        return femaleEffectList.get(index);
    }

    /**
     * Rebuilds from fresh template clones with saved presets appended after them, so built-in
     * indexes keep their places. When nothing is saved (null or empty), the current list is
     * returned unchanged, including presets appended by an earlier refresh.
     */
    public ArrayList<VoiceEffect> refreshFemaleEffects() {
        ArrayList<TunableVoiceEffect> safs = loadSavedEffects("saveFemaleAdjustment", "safs");
        if(safs != null && safs.size()>0) {
            ArrayList<VoiceEffect> newList = this.cloneEffects(femaleEffects);
            newList.addAll(safs);
            femaleEffectList = newList;
            return newList;
        }
        return femaleEffectList;
    }

    /**
     * Same extra-then-audio-path rule as getFemaleEffectName, applied to the male working list.
     */
    public String getMaleEffectName(int index) {
        if(maleEffectList.get(index).getExtra() == null) {
            return maleEffectList.get(index).getAudioPath();
        } else {
            return maleEffectList.get(index).getExtra();
        }
    }

    public VoiceEffect getMaleEffect(int index) {
        return maleEffectList.get(index);
    }

    /**
     * Male counterpart of refreshFemaleEffects, reading the "sams" key of the male store.
     */
    public ArrayList<VoiceEffect> refreshMaleEffects() {
        ArrayList<TunableVoiceEffect> sams = loadSavedEffects("saveMaleAdjustment", "sams");
        if(sams != null && sams.size()>0) {
            ArrayList<VoiceEffect> newList = this.cloneEffects(maleEffects);
            newList.addAll(sams);
            maleEffectList = newList;
            return newList;
        }
        return maleEffectList;
    }

    // 调用接口mp3转码
    public final void transcodeMp3ToPcm(String effectAudioPath, final String wavOutputPath, ActionCallback callback) {
        // System.nanoTime makes the intermediate PCM name unique per call, so overlapping
        // conversions do not share a temp file. On success the PCM becomes a wav at the caller's
        // path and is then deleted. On failure only a toast is shown and the callback never runs,
        // so a waiting processAudio listener gets no result.
        String processedPcmFilePath = AudioFileManager.getProcessedPcmFilePath("mp3topcm" + System.nanoTime(), "");
        final String pcmOutputPath = processedPcmFilePath;
        TransPCMHandler transPCMHandler = new TransPCMHandler(effectAudioPath, processedPcmFilePath);
        transPCMHandler.setListener(new TransPCMHandler.OnProgressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // Order matters: the wav is written before the PCM is deleted, and the callback
                // runs last so its code finds the finished wav.
                PcmWavConverter.convertPcmToWav(pcmOutputPath, wavOutputPath, true);
                FileUtils.delete(pcmOutputPath);
                callback.onAction();
            }

            @Override
            public void onFail() {
                ToastUtils.showToastRes(R.string.ai_generate_fail);
            }

            @Override
            public void onProgress(int sampleAll, int sampleDone) {

            }
        });
        transPCMHandler.start();
    }

    /**
     * Resolves an input file, then applies tempo and pitch. With no recording path, the effect's
     * asset is copied to cache; an mp3 asset is transcoded first, and processing resumes in
     * processAfterConvert. With a recording path, non-wav names are mapped to the recordings
     * location. If that file is missing, the method recurses with null to fall back to the asset.
     * The listener gets the result path.
     */
    public void processAudio(int tempo, int pitch, String audioPath, VoiceEffect voiceEffect, AudioProcesser.OnProcessCompletedListener listener) {
        String effectAudioPath;
        String inFilePath;
        String outFilePath;
        Log.e("TAG", "processAudio: " + audioPath);
        if(audioPath == null || audioPath.isEmpty()) {
            inFilePath = com.mivivel.voice.utils.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), voiceEffect.getAudioPath()).getAbsolutePath();
            Log.e("TAG", "processAudio: "+inFilePath+"/"+voiceEffect.getName());
            if(FileUtils.getFileExtension(inFilePath).equals("mp3")) {
                // The wav is written beside the cached copy with the same base name and a .wav
                // extension.
                final String wavOutputPath = FileUtils.getDirName(inFilePath) + FileUtils.getFileNameNoExtension(inFilePath) + ".wav";
                transcodeMp3ToPcm(inFilePath, wavOutputPath, new ActionCallback() {
                    @Override
                    public void onAction() {
                        processAfterConvert(voiceEffect, wavOutputPath, tempo, pitch, audioPath, listener);
                    }
                });
                // The remaining steps run later from the transcode callback, so this pass must
                // stop here.
                return;
            }
        } else {
            // The extension test is case-sensitive, so "WAV" goes through the path mapping like
            // any other non-wav name.
            if(!FileUtils.getFileExtension(audioPath).equals("wav")) {
                effectAudioPath = AudioFileManager.getRecodeFilePathWithExtension(audioPath);
            } else {
                effectAudioPath = audioPath;
            }
            Log.e("TAG", "processAudio1: "+effectAudioPath);
            // An existing file falls through to the tempo/pitch step. A missing one drops the
            // recording and reprocesses from the effect's asset.
            if (FileUtils.isFileExists(effectAudioPath)) {
                //存在该文件，直接处理
            } else {
                //否则用资源文件
                processAudio(tempo, pitch, null, voiceEffect, listener);
                return;
            }
            inFilePath = effectAudioPath;
            Log.e("TAG", "processAudio2:/ "+inFilePath);
        }
        // Both values at 50 means no change: the listener gets the input path itself,
        // synchronously, and no output file is made.
        if (tempo == 50 && pitch == 50) {
            listener.onComleted(inFilePath);
        } else {
            // The output key uses "tmp" only for a null path; an empty path adds nothing. Null,
            // tempo 60 and pitch 40 give "tmp60_40", while "" gives "60_40". The effect name is
            // the second argument.
            outFilePath = AudioFileManager.getProcessedFilePath((audioPath == null ? "tmp" : audioPath) + tempo + "_" + pitch, voiceEffect.getName());
            Log.e("outFilePath", "processAudio: "+outFilePath);
            // The processor gets the raw audio path, which may be null, and reports completion
            // through the same listener.
            AudioProcesser audioProcesser = new AudioProcesser(audioPath, voiceEffect.getName());
            audioProcesser.setCompletedListener(listener);
            audioProcesser.processVoice(pitch, tempo, inFilePath, outFilePath);
        }
    }

    /**
     * 语音合成
     *
     * @param tempo         语速
     * @param pitch         音调
     * @param audioPath     音频地址
     * @param effect        变声音色
     * @param taskCallback  合成回调
     */
    public void synthesizeProfessionVoice(int tempo, int pitch, String audioPath, FlaggedVoiceEffect effect, TaskCallback<String> taskCallback) {
        // With no recording, the effect's asset is copied to cache and returned at once through
        // onSuccess, with no synthesis. With a recording, the cache key is the path plus the
        // category: "rec" with category 3 looks up the mapped path for "rec3". On a miss, a token
        // is fetched from the mapped recording and a SpeechSynthesisTask is queued.
        Log.e("TAG", "Profession: "+audioPath);
        if(audioPath == null || audioPath.isEmpty()) {
            /* 采用资源文件 */
            String resSynthesized = com.mivivel.voice.utils.FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), effect.getAudioPath()).getAbsolutePath();
            taskCallback.onSuccess(resSynthesized);
        } else {
            String synthesizedSpeech = AudioFileManager.getRecodeFilePathWithExtension(audioPath + Integer.toString(effect.getCategory()));
            Log.e("TAG", "Profession: "+synthesizedSpeech);
            if (FileUtils.isFileExists(synthesizedSpeech)) {
                //存在该文件，直接处理
                Log.e("TAG", "Profession:EXIST "+synthesizedSpeech);
                taskCallback.onSuccess(synthesizedSpeech);
            } else {
                //否则重新合成
                String filepath = AudioFileManager.getRecodeFilePathWithExtension(audioPath);
                SpeechTask.ResultCallback speechCallback = new SpeechTask.ResultCallback() {
                    @Override
                    public void onResult(String token) {
                        Log.e("TAG", "onSpeechSuccess " + token);
                        // An empty token is reported as a failure instead of starting synthesis.
                        if (!token.equals("")) {
                            // The callback is attached before the task is queued, so its result
                            // reaches taskCallback.
                            TaskStatus speechSynthesisTask = new SpeechSynthesisTask(audioPath+"_"+effect.getName(),Integer.toString(effect.getCategory()), token, false);
                            speechSynthesisTask.setCallback(taskCallback);//处理后回调
                            TaskExecutor.getInstance().addTask(speechSynthesisTask);
                        } else {
                            taskCallback.onFailed(new Exception("No content, please try recording again."));
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        taskCallback.onFailed(error);
                    }
                };
                SpeechTask speechTask = new SpeechTask(filepath, speechCallback);
                speechTask.fetchToken();
            }
        }
    }

    /**
     * 请求录音权限
     */
    public void requestRecordPermission(Message message) {
        // Denial and never-ask-again both show a toast and send what = 1. Full grant sends what =
        // 0, but only the first time per instance: once permissionGranted is true, later grants
        // send nothing. Each reached path sends the same Message object once.
        PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
            @Override
            public void onDeniedPermissions(List<String> deniedPermissions) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                message.what = 1;
                message.send();
            }

            @Override
            public void onAllGranted() {
                // The check and set together ensure only the first successful grant on this
                // instance triggers the record message.
                if (!VoiceEffectManager.isPermissionGranted(VoiceEffectManager.this)) {
                    VoiceEffectManager.setPermissionGranted(VoiceEffectManager.this, true);
                    //执行录音操作
                    message.what = 0;
                    message.send();
                }
            }

            @Override
            public void onNeverAskAgain(List<String> deniedPermissions) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                message.what = 1;
                message.send();
            }
        }, viewCallback, errorHandler, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 保存音效
     *  @param effect TunableVoiceEffect
     * @param dbname
     * @param key
     */
    public void saveEffect(TunableVoiceEffect effect, String dbname, String key) {
        // Volume is set to the stored count plus one before serializing, giving loadSavedEffects
        // its sort order. With two presets stored, the new one gets volume 3. Because the JSON
        // includes that volume, the new string differs from those stored before it.
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(dbname, Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet(key, null);
        if(set == null)
            set = new HashSet<>();
        effect.setVolume(set.size() + 1);
        set.add(GsonUtils.toJson(effect));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is cleared and applied before the updated set is stored. This makes the second
        // put count as a change even though the set object came from these preferences.
        editor.putStringSet(key, null);
        editor.apply();

        editor.putStringSet(key, set);
        editor.apply();
    }

    /**
     * 保存音效并通知
     * @param effect
     * @param message
     */
    public void saveEffectAndNotify(TunableVoiceEffect effect, Message message) {
        // The store is chosen by isAdRequired alone. True goes to "saveMaleAdjustment"/"sams" and
        // sends what = 2; false goes to "saveFemaleAdjustment"/"safs" and sends what = 3.
        if(effect.isAdRequired()) {
            saveEffect(effect, "saveMaleAdjustment", "sams");
            message.what = 2;
            message.send();
        } else {
            saveEffect(effect, "saveFemaleAdjustment", "safs");
            message.what = 3;
            message.send();
        }
    }

    /**
     * UI变声结果处理回调
     * @param name 名称
     * @param iconRes icon 图标
     * @param tempo 速度大小
     * @param pitch 音调
     * @param audioPath 音频地址
     * @param adRequired AD是否需要
     */
    public void applyEffectParams(String name, int iconRes, int tempo, int pitch, String audioPath, boolean adRequired) {
        // Overwrites the shared originalEffect in place with no checks. getOriginalEffect and the
        // prefix used by generateNewEffectName both see the new values at once.
        originalEffect.setName(name);
        originalEffect.setIconRes(iconRes);
        originalEffect.setPitch(pitch);
        originalEffect.setTempo(tempo);
        originalEffect.setAudioPath(audioPath);
        originalEffect.setAdRequired(adRequired);
    }

    /********************************
     * UI交互相关 */
    public static boolean isPermissionGranted(VoiceEffectManager voiceEffectManager) {
        // Static accessor over the instance field, so the flag belongs to each manager, not to the
        // process.
        return voiceEffectManager.permissionGranted;
    }

    /**
     * The shown code only sets this to true, from onAllGranted.
     */
    public static void setPermissionGranted(VoiceEffectManager voiceEffectManager, boolean permissionGranted) {
        voiceEffectManager.permissionGranted = permissionGranted;
    }
}
