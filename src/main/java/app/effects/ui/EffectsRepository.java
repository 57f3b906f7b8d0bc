/*
 * Holds the catalogues of voice and background effects and persists the user's chosen ones in
 * SharedPreferences as sets of JSON strings. The static save, load and remove methods share one
 * scheme: each chosen effect is serialized to JSON, and its volume field is reused as its 1-based
 * position, so loading sorts by volume to recover the order. The instance methods copy a catalogue
 * into a cache once, then flag cached items as downloaded when a stored effect has the same name.
 * Call initEffects or initBackgrounds before the cached getters, which return null until then.
 */
package app.effects.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.BasicVoiceEffect;
import com.mivivel.voice.business.effects.FlaggedVoiceEffect;
import com.mivivel.voice.business.effects.TunableVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class EffectsRepository {
    public Context context;

    /**
     * Source for cachedEffects via initEffects. The instance initializer runs when the repository
     * is created, so MainApplication.getInstance() must already return a live application for the
     * string lookups. Titles come from string resources, and markSelected matches stored effects
     * by title, so a stored effect only matches while the resource yields the same text it had
     * when saved.
     */
    public ArrayList<VoiceEffect> defaultEffects = new ArrayList<VoiceEffect>() {
        {
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_giant), R.drawable.giant, "def_voice.mp3", false, true, 50, 10));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_chipmunk), R.drawable.chipmunk, "def_voice.mp3", false, true, 70, 100));
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo), R.drawable.echo, "普通女.mp3", false, false, 0));
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards), R.drawable.backwards, "普通女.mp3", false, false, 0));

            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male), R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright), R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional), R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));

            // The entries from here through the uncle effect, and robot through foreigner below,
            // repeat presetEffects with identical arguments, but each list holds its own separate
            // instances.
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3", true, true, 45, 30));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3", false, true, 45, 70));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3", false, true, 45, 10));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3", false, true, 40, 20));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3", false, true, 60, 20));

            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female), R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
            add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_baby_voice), R.drawable.baby_voice, "儿童.mp3", true, false, 4));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "def_voice.mp3", false, false, 40, 90));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "def_voice.mp3", false, false, 55, 85));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "def_voice.mp3", true, false, 45, 75));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "def_voice.mp3", true, false, 40, 65));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13, "def_voice.mp3", false, false, 35, 55));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "def_voice.mp3", false, false, 60, 60));

            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, true, 30, 80));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, true, 80, 99));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, true, 12, 75));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, true, 34, 45));
        }
    };

    /**
     * Starts with an original entry (50, 50) that defaultEffects lacks, followed by the young men
     * through uncle entries and the robot through foreigner entries of defaultEffects.
     */
    public ArrayList<VoiceEffect> presetEffects = new ArrayList<VoiceEffect>() {
        {
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3", false, true, 50, 50));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_men), R.drawable.voice_effects_icon_2, "def_voice.mp3", true, true, 45, 30));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_child), R.drawable.voice_effects_icon_5, "def_voice.mp3", false, true, 45, 70));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_old_man), R.drawable.voice_effects_icon_6, "def_voice.mp3", false, true, 45, 10));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_literary_man), R.drawable.voice_effects_icon_3, "def_voice.mp3", false, true, 40, 20));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_uncle), R.drawable.voice_effects_icon_7, "def_voice.mp3", false, true, 60, 20));

            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, true, 30, 80));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, true, 80, 99));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, true, 12, 75));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, true, 34, 45));
        }
    };

    /**
     * Same shape as presetEffects but with the female-titled entries; here every entry has its
     * fifth constructor argument false, including robot through foreigner, which are true in the
     * other two lists.
     */
    public ArrayList<VoiceEffect> femaleEffects = new ArrayList<VoiceEffect>() {
        {
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3", false, false, 50, 50));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "def_voice.mp3", false, false, 40, 90));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_little_sister), R.drawable.voice_effects_icon_9, "def_voice.mp3", false, false, 55, 85));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_young_women), R.drawable.voice_effects_icon_11, "def_voice.mp3", true, false, 45, 75));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_scum), R.drawable.voice_effects_icon_12, "def_voice.mp3", true, false, 40, 65));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_within_temptation), R.drawable.voice_effects_icon_13, "def_voice.mp3", false, false, 35, 55));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_aunt), R.drawable.voice_effects_icon_10, "def_voice.mp3", false, false, 60, 60));

            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_robot), R.drawable.voice_effects_icon_14, "def_voice.mp3", false, false, 30, 80));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_funny), R.drawable.voice_effects_icon_15, "def_voice.mp3", false, false, 80, 99));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "def_voice.mp3", false, false, 12, 75));
            add(new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_foreigner), R.drawable.voice_effects_icon_16, "def_voice.mp3", false, false, 34, 45));
        }
    };

    // Background sounds
    public ArrayList<VoiceEffect> backgroundEffects = new ArrayList<VoiceEffect>() {
        {
            // Each background is a BasicVoiceEffect with only a title, an icon and a sound file;
            // these feed cachedBackgroundEffects through initBackgrounds.
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_rain), R.drawable.voice_background_effects_icon_2, "下雨.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_thunder), R.drawable.voice_background_effects_icon_3, "打雷.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_gale), R.drawable.voice_background_effects_icon_4, "大风.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_seaside), R.drawable.voice_background_effects_icon_5, "海浪.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_running_water), R.drawable.voice_background_effects_icon_6, "流水.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_train), R.drawable.voice_background_effects_icon_7, "火车.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_construction_site), R.drawable.voice_background_effects_icon_8, "工地.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_subway), R.drawable.voice_background_effects_icon_9, "地铁报站.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_market), R.drawable.voice_background_effects_icon_10, "集市叫卖.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_ambulance), R.drawable.voice_background_effects_icon_11, "救护车.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_sports_car), R.drawable.voice_background_effects_icon_12, "跑车启动.wav"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_vehicles_passing_by), R.drawable.voice_background_effects_icon_13, "汽车驶过.wav"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_fire_truck), R.drawable.voice_background_effects_icon_14, "消防车.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_terror), R.drawable.voice_background_effects_icon_15, "恐怖.mp3"));
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_scream), R.drawable.voice_background_effects_icon_16, "惨叫.mp3"));

            // Reuses the title string and icon of the tunable ethereal effect, but plays its own
            // sound file.
            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_ethereal), R.drawable.voice_background_effects_icon_17, "空灵.mp3"));

            add(new BasicVoiceEffect(MainApplication.getInstance().getString(R.string.voice_background_title_burning_fire), R.drawable.voice_background_effects_icon_18, "燃火.mp3"));

        }
    };
    /**
     * Both caches stay null until the matching init method copies its catalogue; after that the
     * same list object is kept and later init calls only flag more of its items.
     */
    public ArrayList<VoiceEffect> cachedBackgroundEffects = null;
    public ArrayList<VoiceEffect> cachedEffects = null;


    public EffectsRepository(Context context) {
        this.context = context;
    }


    /**
     * Writes to the background preferences file, always with enabled set to false.
     */
    public static void saveFloatBackground(TunableVoiceEffect floatBackground) {
        saveEffect(floatBackground, "floatBackground", "fbs", false);
    }

    /**
     * isPlayerEffect is written into the effect's enabled flag before it is serialized.
     */
    public static void saveFloatEffect(VoiceEffect floatEffect, boolean isPlayerEffect) {
        saveEffect(floatEffect, "floatEffects", "fes", isPlayerEffect);
    }

    /**
     * Appends the effect to the JSON string set under key and gives it the next position: with two
     * effects stored, this one gets volume 3. The passed object is changed in place (enabled and
     * volume) before serialization. Because entries are whole JSON strings in a Set, an entry is
     * only merged with an existing one when its JSON is identical; saving the same effect again at
     * a new position adds a second entry.
     */
    public static void saveEffect(VoiceEffect effect, String fileName, String key, boolean isPlayerEffects) {
        SharedPreferences mSharedPreferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> fbs = mSharedPreferences.getStringSet(key, null);
        if (fbs == null) {
            fbs = new HashSet<String>();
        }
        effect.setEnabled(isPlayerEffects);
        effect.setVolume(fbs.size() + 1);
        fbs.add(GsonUtils.toJson(effect));
        // Clear first so the stored set is replaced rather than reused
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putStringSet(key, null);
        mEditor.apply();
        mEditor.putStringSet(key, fbs);
        mEditor.apply();
    }


    /**
     * Reads what saveFloatBackground wrote, ordered by position.
     */
    public static ArrayList<VoiceEffect> loadFloatBackgrounds() {
        return loadEffects("floatBackground", "fbs");
    }

    /**
     * Reads what saveFloatEffect wrote, ordered by position.
     */
    public static ArrayList<VoiceEffect> loadFloatEffects() {
        return loadEffects("floatEffects", "fes");
    }

    /**
     * Parses each stored string and sorts the effects ascending by volume, which holds the
     * position set by saveEffect or removeEffect. Returns null when the key was never written but
     * an empty list when the stored set is empty, so callers must handle both. Every string is
     * parsed as VoiceEffect itself, not as the subclass it was saved from.
     */
    public static ArrayList<VoiceEffect> loadEffects(String fileName, String key) {
        ArrayList<VoiceEffect> values = new ArrayList<>();
        SharedPreferences mSharedPreferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> fbs = mSharedPreferences.getStringSet(key, null);

        if (fbs == null) {
            return null;
        }
        for (String s : fbs) {
            values.add(GsonUtils.fromJson(s, VoiceEffect.class));
        }

        // String-set iteration order is not the save order, so this sort is what restores it;
        // Collections.sort is stable, so equal volumes keep their iteration order.
        Collections.sort(values, new Comparator<VoiceEffect>() {
            @Override
            public int compare(VoiceEffect lhs, VoiceEffect rhs) {
                if (lhs.getVolume() < rhs.getVolume()) {
                    return -1;
                } else if (lhs.getVolume() == rhs.getVolume()) {
                    return 0;
                }
                return 1;
            }
        });

        return values;
    }


    /**
     * Removes by name from the background file; see removeEffect.
     */
    public static void removeFloatBackground(TunableVoiceEffect floatBackground) {
        removeEffect(floatBackground, "floatBackground", "fbs");
    }

    /**
     * Removes by name from the effects file; see removeEffect.
     */
    public static void removeFloatEffect(VoiceEffect floatEffect) {
        removeEffect(floatEffect, "floatEffects", "fes");
    }

    /**
     * Rewrites the set without every stored effect whose name equals the given effect's name,
     * renumbering the rest in sorted order: positions 1, 2, 3 with the second removed become 1, 2.
     * Only the name of the passed effect is compared. Returns with no write when the key was never
     * written.
     */
    public static void removeEffect(VoiceEffect effect, String fileName, String key) {
        SharedPreferences mSharedPreferences = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Set<String> fbs = new HashSet<String>();
        new ArrayList<VoiceEffect>();
        ArrayList<VoiceEffect> storedEffects = loadEffects(fileName, key);
        if (storedEffects == null) {
            return;
        }
        for (VoiceEffect stored : storedEffects) {
            if (!stored.getName().equals(effect.getName())) {
                // Each kept effect is added right after being numbered, so the set size gives
                // consecutive positions starting at 1.
                stored.setVolume(fbs.size() + 1);
                fbs.add(GsonUtils.toJson(stored));
            }
        }
        // Same clear-then-write sequence as in saveEffect.
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putStringSet(key, null);
        mEditor.apply();
        mEditor.putStringSet(key, fbs);
        mEditor.apply();
    }


    /**
     * Builds a new list of clones of source; an effect whose clone throws is skipped, so the
     * result can be shorter than source.
     */
    public final ArrayList<VoiceEffect> copyList(ArrayList<VoiceEffect> source) {
        ArrayList<VoiceEffect> arrayList = new ArrayList<VoiceEffect>();
        for (VoiceEffect voiceEffect : source) {
            try {
                arrayList.add(voiceEffect.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Null before initBackgrounds runs; afterwards this is the live cached list, not a copy.
     */
    public ArrayList<VoiceEffect> getCachedBackgrounds() {
        return cachedBackgroundEffects;
    }

    /**
     * Null before initEffects runs; afterwards this is the live cached list, not a copy.
     */
    public ArrayList<VoiceEffect> getCachedEffects() {
        return cachedEffects;
    }

    /**
     * Copies the catalogue only on the first call, but re-reads preferences on every call so newly
     * saved backgrounds get flagged.
     */
    public void initBackgrounds() {
        if (cachedBackgroundEffects == null) {
            cachedBackgroundEffects = copyList(backgroundEffects);
        }
        markSelected("floatBackground", "fbs", cachedBackgroundEffects);
    }

    /**
     * Copies the catalogue only on the first call, but re-reads preferences on every call so newly
     * saved effects get flagged.
     */
    public void initEffects() {
        if (cachedEffects == null) {
            cachedEffects = copyList(defaultEffects);
        }
        markSelected("floatEffects", "fes", cachedEffects);
    }

    /**
     * Sets downloaded on every item whose name equals a stored effect's name, checking each stored
     * effect against each item. It never clears the flag, so an item flagged earlier stays flagged
     * after its effect is removed from storage. Returns with no change when nothing is stored.
     */
    public final void markSelected(String fileName, String key, ArrayList<VoiceEffect> items) {
        ArrayList<VoiceEffect> selectedItems = loadEffects(fileName, key);

        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }

        // Flag every item whose name matches a stored one
        for (VoiceEffect selectedItem : selectedItems) {
            for (VoiceEffect item : items) {
                if (item.getName().equals(selectedItem.getName())) {
                    item.setDownloaded(true);
                }
            }
        }
    }

}
