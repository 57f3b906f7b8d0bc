/*
 * Callback that receives a chosen app's package name and icon.
 */
package com.mivivel.voice.dialog;

import android.graphics.drawable.Drawable;

public interface SettingListener {
    void onSettingIcon(String packageName, Drawable lcon);

}
