package com.mivivel.voice.business.dub;

import android.content.Context;
import android.content.Intent;

/**
 * The dubbing tool opened from other screens (joke creation): the dub home screen.
 */
public class ToolsDubActivity extends HomeDubActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ToolsDubActivity.class));
    }
}
