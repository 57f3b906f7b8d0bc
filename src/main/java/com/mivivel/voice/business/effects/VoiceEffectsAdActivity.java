/*
 * Ad activity for voice effects that ignores the back key while shown.
 */
package com.mivivel.voice.business.effects;

import com.mivivel.voice.business.ad.AdPollActivity;

public class VoiceEffectsAdActivity extends AdPollActivity {
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
