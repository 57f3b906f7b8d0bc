/*
 * Inherits all its behavior from AdPollActivity and adds nothing.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import com.mivivel.voice.business.ad.AdPollActivity;

public class SynthesizeEffectAdActivity extends AdPollActivity {
}
