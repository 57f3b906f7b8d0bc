package com.mivivel.voice.business.applicationinfo;

import android.graphics.drawable.Drawable;

/**
 * An installed app offered as a share target: package, label and icon. The icon is not stored
 * (ApplicationListPresent clears it before saving); serial orders the added apps.
 */
public class ApplicationListItem {
    public String packageName;
    public String name;
    public transient Drawable icon;
    public int serial;

    public ApplicationListItem(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
