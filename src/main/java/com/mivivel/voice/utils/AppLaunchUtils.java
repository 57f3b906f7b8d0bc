/*
 * Opens another app by package name through an ACTION_SEND intent of type text/plain with an empty
 * text extra, started from the application object with FLAG_ACTIVITY_NEW_TASK. Telegram's package
 * gets an explicit activity and CLEAR_TOP. Any other package is resolved by the system from
 * setPackage. Any exception on the way, for example no activity matching the intent, is caught and
 * shown as a toast.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import java.util.List;

public class AppLaunchUtils {

    public static void launchApp(String pkgName) {
        try {
            // The returned flag is not read, so the launch below is tried either way. A missing
            // app shows up only as an exception from startActivity. A null pkgName throws on the
            // equals call below and ends in the catch.
            isAppInstalled(MainApplication.getInstance().getBaseContext(), pkgName);
            if (pkgName.equals("org.telegram.messenger")) {
                Intent startTgIntent = new Intent();
                startTgIntent.setAction(Intent.ACTION_SEND);
                startTgIntent.putExtra(Intent.EXTRA_TEXT, "");
                startTgIntent.setType("text/plain");
                // The component is named explicitly, so the system does not resolve among the
                // package's activities.
                startTgIntent.setClassName(pkgName, "org.telegram.ui.LaunchActivity");
                // NEW_TASK is required because the intent is started from the application, not
                // from an Activity.
                startTgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(startTgIntent);
            } else {
                Intent startOtherIntent = new Intent();
                startOtherIntent.setAction(Intent.ACTION_SEND);
                startOtherIntent.putExtra(Intent.EXTRA_TEXT, "");
                startOtherIntent.setType("text/plain");
                startOtherIntent.setPackage(pkgName);
                startOtherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(startOtherIntent);
            }
        } catch (Exception e) {
            ToastUtils.showToastRes(R.string.is_uninstall);
            Log.e("-------test------", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Walks the whole installed-package list and keeps looping after a match. A null list returns
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                if (pn.equals(packageName)) {
                    installed = true;
                }
            }
        }
        return installed;
    }
}
