/*
 * Keeps the voice effects offered for synthesis: five built-in presets held in memory, plus
 * user-saved effects stored as JSON strings in the "synthesize" SharedPreferences under
 * "synthesizeKey". saveSynthesized appends a serialized effect and refreshes an EffectsAdapter.
 * loadEffects merges presets and saved entries in save order. The naming helpers check candidate
 * names against that merged list.
 */
package synthesize;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.EffectsAdapter;
import com.mivivel.voice.business.effects.FlaggedVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class SynthesizedEffectStore {
    public FlaggedVoiceEffect defaultEffect = new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female),
            R.drawable.ic_synthesize_01, "def_voice.wav", false, false, 0, 50, 50, false);

    public ArrayList<VoiceEffect> effects = new ArrayList<VoiceEffect>() {{
        add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_female),
                R.drawable.ic_synthesize_01, "普通女.mp3", false, false, 0));
        add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_common_male),
                R.drawable.ic_synthesize_02, "普通男.mp3", false, true, 1));
        add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_bright),
                R.drawable.ic_synthesize_03, "特别男.mp3", false, true, 2));
        add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_emotional),
                R.drawable.ic_synthesize_04, "情感男.mp3", true, true, 3));
        add(new FlaggedVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_child),
                R.drawable.baby_voice, "儿童.mp3", true, false, 4));
    }};

    public String baseName = null;

    public void saveSynthesized(FlaggedVoiceEffect effect, EffectsAdapter adapter) {

        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("synthesize", Context.MODE_PRIVATE);
        Set<String> synthesizedJsonSet = preferences.getStringSet("synthesizeKey", null);

        if (synthesizedJsonSet == null) {
            synthesizedJsonSet = new HashSet<>();
        }
        // The save counter lives in the effect's volume field: with two entries saved, the new one
        // gets 3. loadEffects sorts on this value because the HashSet keeps no order.
        int volume = synthesizedJsonSet.size() + 1;

        effect.setVolume(volume); //记录保存的生成操作的顺序
        synthesizedJsonSet.add(GsonUtils.toJson(effect));
        SharedPreferences.Editor editor = preferences.edit();
        // A null put removes the key, so the first apply clears it and the second writes the
        // updated set.
        editor.putStringSet("synthesizeKey", null);
        editor.apply();
        editor.putStringSet("synthesizeKey", synthesizedJsonSet);
        editor.apply();

        this.refreshAdapter(adapter);
    }

    public void bindAdapter(EffectsAdapter adapter) {

    }

    /**
     * Exact, case-sensitive match on getName across the given list.
     */
    public boolean containsName(String name, ArrayList<VoiceEffect> effects) {
        for (VoiceEffect effect : effects) {
            String effectName = effect.getName();
            if (effectName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNameAvailable(String name) {
        return !containsName(name, loadEffects());
    }

    /**
     * Returns the same shared instance every time, with its order reset to 50 on each call, so
     * callers' other changes to it persist.
     */
    public FlaggedVoiceEffect getDefaultEffect() {
        defaultEffect.setOrder(50);
        return defaultEffect;
    }

    public String getBaseName() {
        // Generated once per store: the first nine characters of a random UUID, which are its
        // first eight hex digits plus the following hyphen.
        if (baseName == null) {
            baseName = UUID.randomUUID().toString().substring(0, 9);
        }
        LogUtils.e("===== base name " + baseName);
        return baseName;
    }

    public void refreshAdapter(EffectsAdapter adapter) {
        adapter.setEffects(loadEffects());
        adapter.notifyDataSetChanged();
    }

    public ArrayList<VoiceEffect> loadEffects() {
        ArrayList<VoiceEffect> effectList = new ArrayList<>();
        // Presets go in first; Collections.sort is stable, so entries with equal volume keep this
        // order.
        effectList.addAll(effects);

        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("synthesize", Context.MODE_PRIVATE);
        Set<String> scs = preferences.getStringSet("synthesizeKey", null);
        if (scs == null) {
            return effectList;
        }
        Iterator<String> iterator = scs.iterator();
        while (iterator.hasNext()) {
            FlaggedVoiceEffect effect = GsonUtils.fromJson(
                    iterator.next(), FlaggedVoiceEffect.class);
            effectList.add(effect);
        }

        Collections.sort(effectList, new Comparator<VoiceEffect>() {
            @Override
            public int compare(final VoiceEffect o1, final VoiceEffect o2) {
                return o1.getVolume() < o2.getVolume() ? -1 : (o1.getVolume() == o2.getVolume() ? 0 : 1);
            }
        });
        return effectList;
    }

    public String generateUniqueName(String baseName) {
        // Names of 10 or more characters are returned untouched, while a nine-character value such
        // as getBaseName's goes on to get a suffix.
        if (baseName.length() >= 10) {
            return baseName;
        }
        int suffix = 1;
        ArrayList<VoiceEffect> effects = loadEffects();

        // Five entries means only the presets and nothing saved, so suffix 1 is returned without a
        // name check.
        if (effects.size() == 5) {
            return baseName + "" + suffix;
        }

        // Takes the lowest free suffix starting at 1: with base1 and base2 already present, the
        // result is base3.
        while (containsName(baseName + suffix, effects)) {
            suffix++;
        }
        return baseName + suffix;
    }
}
