/*
 * Gives the name to show for a simulated incoming call: the contact's display name, or the app's
 * placeholder text when that name is empty.
 */
package com.mivivel.voice.business.simcall.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.SimContactBean;

public class SimCallUtil {

    public static String getContactShowName(Context context, SimContactBean bean) {
        String name = bean.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            return context.getString(R.string.sim_call_incoming_name_empty);
        }
        return name;
    }
}
