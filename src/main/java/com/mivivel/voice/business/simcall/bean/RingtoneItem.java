package com.mivivel.voice.business.simcall.bean;

import android.net.Uri;

/**
 * A system ringtone offered by the ringtone picker.
 */
public class RingtoneItem {

    private final String name;
    private final Uri uri;

    public RingtoneItem(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() { return name; }
    public Uri getUri() { return uri; }
}
