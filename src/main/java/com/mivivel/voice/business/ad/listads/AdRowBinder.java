/*
 * Callback that binds a banner ad row into a list slot; the slot-count hook is optional and does
 * nothing unless overridden.
 */
package com.mivivel.voice.business.ad.listads;

import android.view.View;

import com.mivivel.voice.business.ad.banner.BannerListItemView;

public interface AdRowBinder {

    void onBindAdRow(View slotItem, BannerListItemView bannerRow, int slotIndex);

    default void onAdSlotCount(int totalAdRows) {
    }
}
