/*
 * An ad polling screen that takes all its behaviour from AdPollActivity unchanged.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import com.mivivel.voice.business.ad.AdPollActivity;

public class FloatSettingEffectAdActivity extends AdPollActivity {
}
