/*
 * Adds nothing to AdPollActivity, so it behaves exactly like it.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import com.mivivel.voice.business.ad.AdPollActivity;

public class IxriLioAnchorUnlockedAdActivity extends AdPollActivity {
}
