package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.voice.business.main.AppDriver;

import org.robolectric.RuntimeEnvironment;

/** The app driver, for screens opened from their manifest entries. */
public class ScreenDriver extends AppDriver {

    public Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }
}
