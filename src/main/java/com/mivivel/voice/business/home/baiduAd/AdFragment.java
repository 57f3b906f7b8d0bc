/*
 * Empty fragment that adds nothing to what it inherits from BaseFragment.
 */
package com.mivivel.voice.business.home.baiduAd;

import com.mivivel.voice.base.BaseFragment;

public class AdFragment extends BaseFragment {
}
