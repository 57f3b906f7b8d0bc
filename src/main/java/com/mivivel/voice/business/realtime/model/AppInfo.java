/*
 * Plain data holder for one app, with public fields and no behaviour. Each field keeps Java's
 * default until a caller sets it.
 */
package com.mivivel.voice.business.realtime.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public CharSequence name;
    public String path;
    public String packageName;
    public CharSequence version;
    public boolean fastOpen;
    public boolean splitApk;
    public int cloneCount;
    public boolean disableMultiVersion;
}
