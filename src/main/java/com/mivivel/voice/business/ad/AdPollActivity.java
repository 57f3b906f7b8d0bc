/*
 * Declares an abstract Activity with no members of its own.
 */
package com.mivivel.voice.business.ad;

import android.app.Activity;

public abstract class AdPollActivity extends Activity {
}
