/*
 * Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide), which the registry does not serve:
 * a guide of pages, each page a layout laid over the screen, shown once per label.
 */
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }
}
