/*
 * Keeps the floating window's chosen voice effects and background sounds in two SharedPreferences
 * files, each holding one string set of Gson-serialized items, and builds the lists the settings
 * screen shows. The static add and remove methods rewrite a stored set and give every entry a
 * serial that records its position; getFloatWindowList reads a set back and sorts it by that
 * serial. An instance holds template lists built in its initializer. initEffectsItems and
 * initBackgroundEffectsItems clone a template once, then mark as selected every clone whose title
 * appears in the stored set, so an init call must come before the matching getter, which otherwise
 * returns null.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.BackgroundItem;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectSectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Static members work only on stored preferences and need no instance; instance members hold the
 * template and working lists, whose titles are resolved from the application's string resources
 * when the presenter is built.
 */
public class FloatViewPresenter {

    /**
     * Preference file names, each paired with the key of the single string set inside it; effects
     * and backgrounds use separate files, so the two selections and their serial numbering are
     * independent.
     */
    private static final String FLOAT_EFFECTS_SET = "floatEffects";
    private static final String FLOAT_EFFECTS_SET_KEY = "fes";
    private static final String FLOAT_BACKGROUND_SET = "floatBackground";
    private static final String FLOAT_BACKGROUND_SET_KEY = "fbs";
    /**
     * Working lists handed to the screen; null until the matching init method clones them, after
     * which the same list objects are kept and only their selection flags change.
     */
    private ArrayList<BaseVoiceEffectItem> backgroundEffectItems = null;
    private ArrayList<BaseVoiceEffectItem> effectItems = null;
    {
        // Effect template mixing VoiceEffectItem entries, which take two trailing ints, with
        // ProfessionVoiceEffectItem entries, which take one. initEffectsItems works on clones, so
        // these objects are never flagged or changed.
        defEffectVoiceItems = new ArrayList<BaseVoiceEffectItem>(){
            {
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_giant),
                        R.drawable.giant,
                        "def_voice.mp3",
                        false, true, 50, 10));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk),
                        R.drawable.chipmunk,
                        "def_voice.mp3",
                        false, true, 70, 100));

                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo),
                        R.drawable.echo,
                        "\u666e\u901a\u5973.mp3",
                        false, false, 0));
                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards),
                        R.drawable.backwards,
                        "\u666e\u901a\u5973.mp3",
                        false, false,0));
                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male),
                        R.drawable.ic_synthesize_02,
                        "\u666e\u901a\u7537.mp3",
                        false, true, 1));

                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright),
                        R.drawable.ic_synthesize_03,
                        "\u7279\u522b\u7537.mp3",
                        false, true, 2));

                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional),
                        R.drawable.ic_synthesize_04,
                        "\u60c5\u611f\u7537.mp3",
                        true, true, 3));

                // This title and several others also appear in the male and female templates
                // below; stored picks are matched by title alone, so entries with equal titles are
                // treated as the same effect.
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men),
                        R.drawable.voice_effects_icon_2,
                        "def_voice.mp3",
                        true, true, 45, 30));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man),
                        R.drawable.voice_effects_icon_4,
                        "def_voice.mp3",
                        false, true, 35, 25));
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child),
                        R.drawable.voice_effects_icon_5,
                        "def_voice.mp3",
                        false, true, 45, 70));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man),
                        R.drawable.voice_effects_icon_6,
                        "def_voice.mp3",
                        false, true, 45, 10));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man),
                        R.drawable.voice_effects_icon_3,
                        "def_voice.mp3",
                        false, true, 40, 20));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle),
                        R.drawable.voice_effects_icon_7,
                        "def_voice.mp3",
                        false, true, 60, 20));

                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female),
                        R.drawable.ic_synthesize_01,
                        "\u666e\u901a\u5973.mp3",
                        false, false, 0));

                add(new ProfessionVoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice),
                        R.drawable.baby_voice,
                        "\u513f\u7ae5.mp3",
                        true, false, 4));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_loli),
                        R.drawable.voice_effects_icon_8,
                        "def_voice.mp3",
                        false, false, 40, 90));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister),
                        R.drawable.voice_effects_icon_9,
                        "def_voice.mp3",
                        false, false, 55, 85));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women),
                        R.drawable.voice_effects_icon_11,
                        "def_voice.mp3",
                        true, false, 45, 75));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_scum),
                        R.drawable.voice_effects_icon_12,
                        "def_voice.mp3",
                        true, false, 40, 65));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation),
                        R.drawable.voice_effects_icon_13,
                        "def_voice.mp3",
                        false, false, 35, 55));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt),
                        R.drawable.voice_effects_icon_10,
                        "def_voice.mp3",
                        false, false, 60, 60));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot),
                        R.drawable.voice_effects_icon_14,
                        "def_voice.mp3",
                        false, true, 30, 80));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny),
                        R.drawable.voice_effects_icon_15,
                        "def_voice.mp3",
                        false, true, 80, 99));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal),
                        R.drawable.voice_background_effects_icon_17,
                        "def_voice.mp3",
                        false, true, 12, 75));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner),
                        R.drawable.voice_effects_icon_16,
                        "def_voice.mp3",
                        false, true, 34, 45));
            }
        };

        // Male template: opens with the original-title entry and repeats several effect-template
        // entries with the same arguments; every entry here passes true as its fifth constructor
        // argument.
        defMaleVoiceItems = new ArrayList<BaseVoiceEffectItem>(){
            {
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original),
                        R.drawable.voice_effects_icon_1,
                        "def_voice.mp3",
                        false, true, 50, 50));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men),
                        R.drawable.voice_effects_icon_2,
                        "def_voice.mp3",
                        true, true, 45, 30));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man),
                        R.drawable.voice_effects_icon_4,
                        "def_voice.mp3",
                        false, true, 35, 25));
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_child),
                        R.drawable.voice_effects_icon_5,
                        "def_voice.mp3",
                        false, true, 45, 70));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man),
                        R.drawable.voice_effects_icon_6,
                        "def_voice.mp3",
                        false, true, 45, 10));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man),
                        R.drawable.voice_effects_icon_3,
                        "def_voice.mp3",
                        false, true, 40, 20));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle),
                        R.drawable.voice_effects_icon_7,
                        "def_voice.mp3",
                        false, true, 60, 20));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot),
                        R.drawable.voice_effects_icon_14,
                        "def_voice.mp3",
                        false, true, 30, 80));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny),
                        R.drawable.voice_effects_icon_15,
                        "def_voice.mp3",
                        false, true, 80, 99));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal),
                        R.drawable.voice_background_effects_icon_17,
                        "def_voice.mp3",
                        false, true, 12, 75));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner),
                        R.drawable.voice_effects_icon_16,
                        "def_voice.mp3",
                        false, true, 34, 45));
            }
        };

        // Same layout as the male template, starting with the original-title entry, but every
        // entry passes false as its fifth constructor argument, including robot, funny, ethereal
        // and foreigner, which pass true in the other two templates.
        defFemaleVoiceItems = new ArrayList<BaseVoiceEffectItem>(){
            {
                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_original),
                        R.drawable.voice_effects_icon_1,
                        "def_voice.mp3",
                        false, false, 50, 50));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_loli),
                        R.drawable.voice_effects_icon_8,
                        "def_voice.mp3",
                        false, false, 40, 90));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister),
                        R.drawable.voice_effects_icon_9,
                        "def_voice.mp3",
                        false, false, 55, 85));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women),
                        R.drawable.voice_effects_icon_11,
                        "def_voice.mp3",
                        true, false, 45, 75));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_scum),
                        R.drawable.voice_effects_icon_12,
                        "def_voice.mp3",
                        true, false, 40, 65));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation),
                        R.drawable.voice_effects_icon_13,
                        "def_voice.mp3",
                        false, false, 35, 55));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt),
                        R.drawable.voice_effects_icon_10,
                        "def_voice.mp3",
                        false, false, 60, 60));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_robot),
                        R.drawable.voice_effects_icon_14,
                        "def_voice.mp3",
                        false, false, 30, 80));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_funny),
                        R.drawable.voice_effects_icon_15,
                        "def_voice.mp3",
                        false, false, 80, 99));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal),
                        R.drawable.voice_background_effects_icon_17,
                        "def_voice.mp3",
                        false, false, 12, 75));

                add(new VoiceEffectItem(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner),
                        R.drawable.voice_effects_icon_16,
                        "def_voice.mp3",
                        false, false, 34, 45));
            }
        };
        // Background template of BackgroundItem entries, each built from a title, an icon and an
        // audio file name; most files are .mp3 and two are .wav. initBackgroundEffectsItems clones
        // this list into backgroundEffectItems.
        backgroundItems = new ArrayList<BaseVoiceEffectItem>(){
            {
                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_rain),
                        R.drawable.voice_background_effects_icon_2,
                        "\u4e0b\u96e8.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_thunder),
                        R.drawable.voice_background_effects_icon_3,
                        "\u6253\u96f7.mp3"));
                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_gale),
                        R.drawable.voice_background_effects_icon_4,
                        "\u5927\u98ce.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_seaside),
                        R.drawable.voice_background_effects_icon_5,
                        "\u6d77\u6d6a.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_running_water),
                        R.drawable.voice_background_effects_icon_6,
                        "\u6d41\u6c34.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_train),
                        R.drawable.voice_background_effects_icon_7,
                        "\u706b\u8f66.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_construction_site),
                        R.drawable.voice_background_effects_icon_8,
                        "\u5de5\u5730.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_subway),
                        R.drawable.voice_background_effects_icon_9,
                        "\u5730\u94c1\u62a5\u7ad9.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_market),
                        R.drawable.voice_background_effects_icon_10,
                        "\u96c6\u5e02\u53eb\u5356.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_ambulance),
                        R.drawable.voice_background_effects_icon_11,
                        "\u6551\u62a4\u8f66.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_sports_car),
                        R.drawable.voice_background_effects_icon_12,
                        "\u8dd1\u8f66\u542f\u52a8.wav"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_vehicles_passing_by),
                        R.drawable.voice_background_effects_icon_13,
                        "\u6c7d\u8f66\u9a76\u8fc7.wav"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_fire_truck),
                        R.drawable.voice_background_effects_icon_14,
                        "\u6d88\u9632\u8f66.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_terror),
                        R.drawable.voice_background_effects_icon_15,
                        "\u6050\u6016.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_scream),
                        R.drawable.voice_background_effects_icon_16,
                        "\u60e8\u53eb.mp3"));

                // This entry reuses an effect title string, so a background pick and an effect
                // pick can share a title; they are never compared because each kind is stored in
                // its own preference file.
                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal),
                        R.drawable.voice_background_effects_icon_17,
                        "\u7a7a\u7075.mp3"));

                add(new BackgroundItem(MainApplication.getInstance().getString(R.string.voice_background_title_burning_fire),
                        R.drawable.voice_background_effects_icon_18,
                        "\u71c3\u706b.mp3"));

            }
        };
    }
    /**
     * The effect and background templates are read only to be cloned, which lets the working lists
     * carry selection flags without altering these originals.
     */
    private ArrayList<BaseVoiceEffectItem> defEffectVoiceItems;
    private ArrayList<BaseVoiceEffectItem> defMaleVoiceItems;
    private ArrayList<BaseVoiceEffectItem> defFemaleVoiceItems;
    private ArrayList<BaseVoiceEffectItem> backgroundItems;

    private Context context;


    public FloatViewPresenter(final Context context) {
        this.context = context;
    }



    /**
     * Background picks are always stored with the professional flag set to false.
     */
    public static void addBackgroundFloatWindowSet(VoiceEffectItem buttonConfig) {
        addItemToFloatWindowSet(buttonConfig, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY, false);
    }

    /**
     * Records isProfessionVoice on the item before storing it, so the flag survives in the JSON
     * that later lists are rebuilt from.
     */
    public static void addEffectFloatWindowSet(BaseVoiceEffectItem buttonConfig,boolean isProfessionVoice) {
        addItemToFloatWindowSet(buttonConfig, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY, isProfessionVoice);
    }

    /**
     * Appends one item to a stored set. Example: the set already holds two entries, so the item
     * gets serial 3 and sorts last when read back. Both flags are set on the caller's own object
     * before it is serialized. Equal JSON strings collapse into one entry in the set, but the
     * growing serial usually makes each new string differ from the earlier ones.
     */
    private static void addItemToFloatWindowSet (BaseVoiceEffectItem buttonConfig, String setName, String setKey, boolean isProfessionVoice) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(setName,
                Context.MODE_PRIVATE);
        // A missing key yields null, which becomes a fresh empty set, so the first item ever
        // stored gets serial 1.
        Set<String> floatWindowStrSet = sharedPreferences.getStringSet(setKey,null);
        if (null == floatWindowStrSet) {
            floatWindowStrSet = new HashSet<>();
        }
        buttonConfig.setProfessional(isProfessionVoice);
        buttonConfig.setSerial(floatWindowStrSet.size()+1);
        // Each stored entry is the full JSON of the item, including the serial and professional
        // flag just set on it.
        floatWindowStrSet.add(GsonUtils.toJson(buttonConfig));
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Putting null removes the key and apply queues that removal; the updated set is then put
        // and applied on the same editor, so the stored value ends as the new set. Both apply
        // calls write to disk asynchronously and report no failure.
        sharedPreferencesEditor.putStringSet(setKey, null);
        sharedPreferencesEditor.apply();
        sharedPreferencesEditor.putStringSet(setKey, floatWindowStrSet);
        sharedPreferencesEditor.apply();
    }


    /**
     * @Description:深度克隆对象的集合
     * @param list 需要克隆的数据
     */
    private ArrayList<BaseVoiceEffectItem> deepCloneVoiceItem(ArrayList<BaseVoiceEffectItem> list) {
        // Clones each template item into a new list in the same order. An item whose clone throws
        // CloneNotSupportedException is only logged and left out, so the result can be shorter
        // than the input. How deep each copy goes depends on clone() in the item classes.
        ArrayList<BaseVoiceEffectItem> result = new ArrayList<BaseVoiceEffectItem>();

        for (BaseVoiceEffectItem item: list) {
            try {
                result.add(item.clone());

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Stored background picks sorted by serial, or null when the background key has never been
     * written.
     */
    public static ArrayList<BaseVoiceEffectItem> getFloatWindowBackgroundList () {
       return getFloatWindowList(FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Stored effect picks sorted by serial, or null when the effect key has never been written.
     */
    public static ArrayList<BaseVoiceEffectItem> getFloatWindowEffectList () {
        return getFloatWindowList(FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    /**
     * Rebuilds the stored entries and orders them by serial. Returns null if the key was never
     * written but an empty list when it was written as an empty set, and updateSelectedStatus
     * treats those two cases differently. Each entry is deserialized as BaseVoiceEffectItem, so
     * only fields that class declares are filled, whatever subclass it was saved from.
     */
    private static ArrayList<BaseVoiceEffectItem> getFloatWindowList (String setName,String setKey) {
        ArrayList<BaseVoiceEffectItem> buttonConfigs = new ArrayList<>();
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(setName,
                Context.MODE_PRIVATE);
        Set<String> floatWindowStrSet = sharedPreferences.getStringSet(setKey,null);
        if (null == floatWindowStrSet) {
            return null;
        }
        for (String floatWindowStr:floatWindowStrSet) {
            buttonConfigs.add(GsonUtils.fromJson(floatWindowStr,BaseVoiceEffectItem.class));
        }

        //排序set中数据
        Collections.sort(buttonConfigs, new Comparator<BaseVoiceEffectItem>(){
            // Orders ascending by serial. Collections.sort is stable, so entries with equal
            // serials keep the set's iteration order, which a HashSet does not fix. Example:
            // serials read as 3, 1, 2 come out as 1, 2, 3.
            @Override
            public int compare(BaseVoiceEffectItem o1, BaseVoiceEffectItem o2) {
                if (o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return buttonConfigs;
    }


    /**
     * Background counterpart of removeEffectFloatWindowSet, working on the background preference
     * file.
     */
    public static void removeBackgroundFloatWindowSet(VoiceEffectItem buttonConfig) {
        removeItemFromFloatWindowSet(buttonConfig, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Removes stored effect picks whose title equals the given item's title.
     */
    public static void removeEffectFloatWindowSet(BaseVoiceEffectItem buttonConfig) {
        removeItemFromFloatWindowSet(buttonConfig, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    /**
     * Removes every stored entry whose title equals the given item's title, then renumbers the
     * rest. Example: stored serials 1, 2, 3 with the second title removed leave two entries
     * renumbered 1 and 2 in their old order, so serials stay consecutive. A title that matches
     * nothing still rewrites the set with fresh serials. Nothing happens if the key has never been
     * written.
     */
    private static void removeItemFromFloatWindowSet (BaseVoiceEffectItem buttonConfig, String setName, String setKey) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(setName,
                Context.MODE_PRIVATE);
        Set<String> floatWindowStrSet = new HashSet<String>();
        ArrayList<BaseVoiceEffectItem> buttonConfigs = new ArrayList<>();
        // The list comes back sorted by serial, which is what lets the renumbering below keep the
        // old order.
        buttonConfigs = FloatViewPresenter.getFloatWindowList(setName, setKey);
        if (buttonConfigs == null) {
            return;
        }
        for (BaseVoiceEffectItem item:buttonConfigs) {
            // Stored entries need a non-null title, since equals is called on the stored entry's
            // title; every stored entry sharing the title is dropped, not just the first.
            if (!item.getTitle().equals(buttonConfig.getTitle())) {
                // The serial counts the entries kept so far, giving 1, 2, 3 in sorted order;
                // because it changes for each entry, the JSON strings also stay distinct in the
                // HashSet.
                item.setSerial(floatWindowStrSet.size()+1);
                floatWindowStrSet.add(GsonUtils.toJson(item));
            }
        }
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Same remove-then-put sequence as in addItemToFloatWindowSet. If every entry was removed,
        // an empty set is stored, which getFloatWindowList later reads as an empty list rather
        // than null.
        sharedPreferencesEditor.putStringSet(setKey, null);
        sharedPreferencesEditor.apply();
        sharedPreferencesEditor.putStringSet(setKey, floatWindowStrSet);
        sharedPreferencesEditor.apply();

    }

    /**
     * 从变声器配置中更新GrideView列表
     * @param section 变声器配置中分栏列表
     * @param items grideView的条目
     */
    private void updateGridViewItems(ArrayList<VoiceEffectSectionItem> section, ArrayList<VoiceEffectItem> items){

        // Appends each section's list to items in section order without clearing items first, so
        // calling it twice on the same list adds every entry again; an empty section list leaves
        // items unchanged.
        if(section.size()>0){
            for (int i = 0; i < section.size(); i++) {
                items.addAll(section.get(i).getSectionList());
            }
        }
    }

    /**
     * 从相应的配置中更新选中的状态
     * @param configName   配置名称
     * @param configKey    配置key
     * @param buttonConfig 需要更新的音效配置
     */
    private void updateSelectedStatus(String configName, String configKey, ArrayList<BaseVoiceEffectItem> buttonConfig) {
        // Matches stored picks to list items by title. Once the key has been written, every flag
        // is cleared first and then set again for the stored picks. When the key was never
        // written, the list is left as it is.
        ArrayList<BaseVoiceEffectItem> floatWindowConfigList = getFloatWindowList(configName,configKey);

        // Example: after the last pick is removed, the stored set is empty but present, so this
        // loop clears every flag and the loop below sets none.
        if (null != floatWindowConfigList) {
            for (BaseVoiceEffectItem config : buttonConfig) {
                config.setFloatSelected(false);
            }
        }

        // Compares every stored entry with every list item, so one stored title flags all list
        // items that share it, and a stored title with no match in the list is ignored.
        if (null != floatWindowConfigList && floatWindowConfigList.size() > 0) {
            for (BaseVoiceEffectItem item : floatWindowConfigList) {
                for (BaseVoiceEffectItem config : buttonConfig) {
                    if (config.getTitle().equals(item.getTitle())) {
                        config.setFloatSelected(true);
                    }
                }
            }
        }
    }


    /**
     * Returns the presenter's own working list, not a copy, so a caller holding it sees the flag
     * updates made by later init calls; null until initBackgroundEffectsItems has run.
     */
    public ArrayList<BaseVoiceEffectItem> getBackgroundEffectItems() {
        return backgroundEffectItems;
    }


    /**
     * Returns the presenter's own working effect list, not a copy; null until initEffectsItems has
     * run.
     */
    public ArrayList<BaseVoiceEffectItem> getEffectItems() {
        return effectItems;
    }


    /**
     * Clones the background template only on the first call; later calls keep the same list and
     * just refresh its flags from storage, so calling it again after an add or remove brings the
     * list in line with the stored set.
     */
    public void initBackgroundEffectsItems () {
        if (backgroundEffectItems == null) {
            backgroundEffectItems = deepCloneVoiceItem(backgroundItems);
        }
        //更新配置对象的中选中状态
        updateSelectedStatus(FLOAT_BACKGROUND_SET,FLOAT_BACKGROUND_SET_KEY,backgroundEffectItems);
    }

    /**
     * Same pattern for effects; the working list keeps the effect template's order, not the stored
     * serial order, which only decides the stored picks' own sequence.
     */
    public void initEffectsItems () {
        // The null check makes the clone happen once per presenter, so selection flags set earlier
        // are replaced only through updateSelectedStatus below.
        if (effectItems == null) {
            effectItems = deepCloneVoiceItem(defEffectVoiceItems);
        }
        //更新配置对象的中选中状态
        updateSelectedStatus(FLOAT_EFFECTS_SET,FLOAT_EFFECTS_SET_KEY,effectItems);
    }
}
