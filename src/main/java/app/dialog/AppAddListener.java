/*
 * Callback that ShareAppListDialog calls with the package name and icon of an app it has just
 * stored.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

public interface AppAddListener {

    void onAppAdded(String packageName, Drawable icon);
}
