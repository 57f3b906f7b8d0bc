/*
 * Holds the fixed table of real-time voice effects and a parallel list of their display names. The
 * static block fills both once, so index i of voiceEffectsNameList names index i of
 * voiceEffectsList.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class RealTimeVoiceDataConstant {
    public static final String MMKVmmapID = "InterProcessKV";

    public static final List<VoiceDataBean> voiceEffectsList = new ArrayList<>();
    public static final List<String> voiceEffectsNameList;
    public static final String VOICE_ID_KEY = "voice_id";

    static {
        // Names are read from string resources once, during class initialization, and are not
        // re-read afterward. In these entries each id matches its list index, 0 through 3.
        voiceEffectsList.add(new VoiceDataBean(0, StringUtils.getString(R.string.real_time_original), 1.0, 1.0, 1.0));
        voiceEffectsList.add(new VoiceDataBean(1, StringUtils.getString(R.string.real_time_tom_cat), 8.0, -0.7f, 0.5));
        voiceEffectsList.add(new VoiceDataBean(2, StringUtils.getString(R.string.real_time_uncle), -4.0, -1.0, 1.0));
        voiceEffectsList.add(new VoiceDataBean(3, StringUtils.getString(R.string.real_time_loli), 4.0, 1.5, 2.5));

        voiceEffectsNameList = new ArrayList<>();
        for (VoiceDataBean voiceDataBean : voiceEffectsList) {
            voiceEffectsNameList.add(voiceDataBean.getVoiceName());
        }
    }
}
