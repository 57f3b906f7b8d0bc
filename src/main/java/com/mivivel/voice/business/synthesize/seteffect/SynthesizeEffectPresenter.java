/*
 * Manages the list of synthesis voices: five built-in entries made in the constructor, plus custom
 * entries saved as Gson JSON strings in one string set in a private SharedPreferences file.
 * getSynthesizeList merges both and sorts them by serial. addSynthesizeCustomerItem stores a new
 * entry and then pushes the merged list to the adapter through updateData. The name helpers test
 * candidate titles against that merged list. processAudio picks a source file, returns early when
 * no work is needed, and otherwise hands the job to AudioProcesser, whose listener receives the
 * result path.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectsAdapter;
import com.mivivel.voice.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 合成音色设置的逻辑：默认音色、自定义音色的保存与变声处理。
 */
public class SynthesizeEffectPresenter {

    /**
     * Built-in entries only; getEffectItems returns this same list object, so caller changes show
     * up here.
     */
    private ArrayList<BaseVoiceEffectItem> effectItems;

    /**
     * One shared instance, handed out by getAdvanceItem on every call.
     */
    private ProfessionVoiceEffectItem advanceItem;
    /**
     * SYNTHESIZE_SET names the preferences file; SYNTHESIZE_SET_KEY holds the set of JSON-encoded
     * custom items.
     */
    private static final String SYNTHESIZE_SET = "synthesize";
    private static final String SYNTHESIZE_SET_KEY = "synthesizeKey";

    /**
     * Null until the first getBaseName call, then fixed for this presenter's lifetime.
     */
    private String baseName = null;

    public SynthesizeEffectPresenter() {
        advanceItem = new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female),
                R.drawable.ic_synthesize_01, "def_voice.wav", false, false, 0, 50, 50, false);
        effectItems = new ArrayList<BaseVoiceEffectItem>() {{
            add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female),
                    R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
            add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male),
                    R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
            add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright),
                    R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
            add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional),
                    R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));
            add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child),
                    R.drawable.baby_voice, "儿童.mp3", true, false, 4));
        }};
    }

    /**
     * 添加自定义音色。
     */
    public void addSynthesizeCustomerItem(ProfessionVoiceEffectItem item, VoiceEffectsAdapter adapter) {
        //自定义音色要保存下来
        Context context = MainApplication.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(SYNTHESIZE_SET, Context.MODE_PRIVATE);
        // Null when no custom item has been saved yet.
        Set<String> stringSet = preferences.getStringSet(SYNTHESIZE_SET_KEY, null);

        if (stringSet == null) {
            stringSet = new HashSet<>();
        }

        // The serial is one more than the saved count; with two saved items, the new one gets
        // serial 3.
        item.setSerial(stringSet.size() + 1);
        // The store is a Set, so a JSON string equal to one already saved adds nothing.
        stringSet.add(GsonUtils.toJson(item));
        //先清空
        SharedPreferences.Editor editor = preferences.edit();
        // The key is cleared before the new set is written with a second apply.
        editor.putStringSet(SYNTHESIZE_SET_KEY, null);
        editor.apply();
        editor.putStringSet(SYNTHESIZE_SET_KEY, stringSet);
        editor.apply();
        //更新数据
        updateData(adapter);
    }

    /**
     * 是否是重复名称
     *
     * @param inputContent 输入的名称
     * @param list         是否在list中找到重复名称
     */
    public boolean detectDistinctName(String inputContent, ArrayList<BaseVoiceEffectItem> list) {
        for (BaseVoiceEffectItem item : list) {
            // Returns true as soon as a title matches, so true means the name is already taken.
            if (item.getTitle().equals(inputContent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 名称是否通过检测（输入名称不重复就算通过）
     */
    public boolean detectFinalNameDistinct(String inputContent) {
        // True only when no built-in or saved title equals the input.
        return !detectDistinctName(inputContent, getSynthesizeList());
    }

    /**
     * 自定义默认音色项目，音量重置为50
     */
    public ProfessionVoiceEffectItem getAdvanceItem() {
        // The volume is reset to 50 on the shared instance each time it is fetched.
        advanceItem.setEffectsVolume(50);
        return advanceItem;
    }

    /**
     * 自定义音色的基础名称，首次调用时随机生成
     */
    public String getBaseName() {
        if (baseName == null) {
            // A UUID string has the form 8-4-4-4-12, so the first 9 characters are 8 hex digits
            // and a hyphen. Being shorter than 10, provideDefaultName appends a number to it.
            baseName = UUID.randomUUID().toString().substring(0, 9);
        }
        LogUtils.e("===== base name " + baseName);
        return baseName;
    }

    /**
     * 得到默认可选择的音色列表
     */
    public ArrayList<BaseVoiceEffectItem> getEffectItems() {
        return this.effectItems;
    }

    /**
     * 获取当前位置的Item
     */
    public BaseVoiceEffectItem getItemInPosition(int position) {
        return effectItems.get(position);
    }

    /**
     * 得到默认音色与自定义音色列表，有自定义音色时根据serial从小到大排序
     */
    public ArrayList<BaseVoiceEffectItem> getSynthesizeList() {
        ArrayList<BaseVoiceEffectItem> newList = new ArrayList<>();
        // Copying into a new list keeps saved items out of effectItems.
        newList.addAll(getEffectItems());

        Context context = MainApplication.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(SYNTHESIZE_SET, Context.MODE_PRIVATE);
        Set<String> stringSet = preferences.getStringSet(SYNTHESIZE_SET_KEY, null);
        if (stringSet == null) {
            // With nothing saved, the built-ins come back in construction order and are not
            // sorted.
            return newList;
        }
        for (String s : stringSet) {
            newList.add(GsonUtils.fromJson(s, ProfessionVoiceEffectItem.class));
        }

        //排序
        Collections.sort(newList, new Comparator<BaseVoiceEffectItem>() {
            @Override
            public int compare(BaseVoiceEffectItem baseVoiceEffectItem, BaseVoiceEffectItem t1) {
                if (baseVoiceEffectItem.getSerial() < t1.getSerial()) {
                    return -1;
                } else if (baseVoiceEffectItem.getSerial() == t1.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return newList;
    }

    /**
     * 处理变声效果
     */
    public void processAudio(int pitchValue, int rateValue, String recodeFileName, BaseVoiceEffectItem item,
                             AudioProcesser.OnProcessCompletedListener onProcessCompletedListener) {
        String sourcePath;
        // A null or empty recording name falls back to a cache copy of the item's asset file.
        if (recodeFileName == null || recodeFileName.isEmpty()) {
            sourcePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
        } else {
            sourcePath = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
        }

        // With pitch and rate both at 50, the unprocessed source path goes straight to the
        // listener and no output file is made.
        if (pitchValue == 50 && rateValue == 50) {
            onProcessCompletedListener.onComleted(sourcePath);
            return;
        }
        // The name combines the recording name, or "tmp" plus the default file when it is null, with pitch and rate. For
        // example, "rec1" with pitch 60 and rate 40 gives "rec160_40", stored under the item
        // title.
        String savePath = AudioFileManager.getProcessedFilePath((recodeFileName == null ? "tmp" + item.getDefaultEffectsFile() : recodeFileName) + pitchValue + "_" + rateValue, item.getTitle());
        // When FileUtils.isFileExists accepts savePath, the listener gets that path directly and AudioProcesser is
        // not run.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(savePath)) {
            onProcessCompletedListener.onComleted(savePath);
            return;
        }

        AudioProcesser audioProcesser = new AudioProcesser(recodeFileName, item.getTitle());
        audioProcesser.setCompletedListener(onProcessCompletedListener);
        // processVoice takes rate before pitch, the reverse of this method's parameter order.
        audioProcesser.processVoice(rateValue, pitchValue, sourcePath, savePath);
    }

    public void setEffectPathNull(VoiceEffectsAdapter adapter) {

    }

    /**
     * 根据传入的名称得到默认的名称。
     * prefix长度不小于10时原样返回，否则追加编号，使其不与已有的名称重复
     */
    public String provideDefaultName(String prefix) {
        // A prefix of 10 or more characters comes back unchanged, with no duplicate check.
        if (prefix.length() >= 10) {
            return prefix;
        }
        ArrayList<BaseVoiceEffectItem> list = getSynthesizeList();
        //只有默认的5个音色时直接使用编号1
        if (list.size() == 5) {
            return prefix + "1";
        }
        int index = 1;
        String resultName = prefix + 1;
        // If "abc1" and "abc2" already exist, the loop yields "abc3".
        while (detectDistinctName(resultName, list)) {
            resultName = prefix + (++index);
        }
        return resultName;
    }

    /**
     * 更新总数据
     */
    public void updateData(final VoiceEffectsAdapter adapter) {
        // The list is rebuilt from preferences on each call, so newly saved items appear.
        adapter.resetDataItems(getSynthesizeList());
        adapter.notifyDataSetChanged();
    }

}
