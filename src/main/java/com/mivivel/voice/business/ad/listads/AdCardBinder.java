/*
 * Callback that binds a native ad card into one list slot, given its item view and index.
 */
package com.mivivel.voice.business.ad.listads;

import android.view.View;

import com.mivivel.voice.business.ad.banner.NativeAdCardItemView;

public interface AdCardBinder {
    void onBindAdCard(View slotItem, NativeAdCardItemView card, int slotIndex);
}
