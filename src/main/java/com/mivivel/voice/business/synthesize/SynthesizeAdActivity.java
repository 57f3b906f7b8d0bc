/*
 * A named subclass of AdPollActivity that adds no members of its own.
 */
package com.mivivel.voice.business.synthesize;

import com.mivivel.voice.business.ad.AdPollActivity;

public class SynthesizeAdActivity extends AdPollActivity {
}
