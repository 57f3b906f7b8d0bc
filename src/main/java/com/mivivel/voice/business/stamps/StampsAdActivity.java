/*
 * Video ad screen for the stamps page; all of its behavior comes from AdPollActivity.
 */
package com.mivivel.voice.business.stamps;

import com.mivivel.voice.business.ad.AdPollActivity;

public class StampsAdActivity extends AdPollActivity {
}
