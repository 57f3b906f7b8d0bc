/*
 * Returns Glide's request manager for the context, cast to AppRequestManager.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static AppRequestManager with(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
