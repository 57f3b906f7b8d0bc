package com.mivivel.voice.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Underline span whose text is drawn bold and in a fixed dark grey, not the default link color.
 */
class UIUtils$1 extends UnderlineSpan {
    public UIUtils$1() {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass draws the standard underline first; the color and bold set below then
        // override it.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#FF3B3D40"));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(true);
    }
}
