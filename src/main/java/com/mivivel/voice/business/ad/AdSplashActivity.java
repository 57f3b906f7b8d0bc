/*
 * Screen class that adds nothing to BaseActivity beyond its name.
 */
package com.mivivel.voice.business.ad;

import com.mivivel.voice.base.BaseActivity;

public class AdSplashActivity extends BaseActivity {
}
