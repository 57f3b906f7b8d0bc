/*
 * Shares text to WhatsApp or Telegram through an ACTION_SEND text/plain intent limited to that
 * app's package. It is started with NEW_TASK from the given context, and a failure shows a toast
 * that the app is not installed. isPackageInstalled scans the installed packages for an exact
 * name, logging packages that start with "org" and, when nothing matches, the number of packages
 * scanned.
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

public class ShareUtils {
    /**
     * Returns true at the first exact match. The count is logged only when no package matches.
     */
    public static Boolean isPackageInstalled(String name) {
        Log.e("TAG", "checkInstall: " + MainApplication.getInstance());

        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        List<PackageInfo> allPackages = packageManager.getInstalledPackages(0);
        int count = 0;
        for (PackageInfo packageInfo : allPackages) {
            count++;
            if (packageInfo.packageName.startsWith("org")) {
                Log.e("TAG", "shareToTelegram: " + packageInfo.packageName);
            }
            if (packageInfo.packageName.equals(name)) {
                return true;
            }
        }
        Log.e("TAG", "shareToTelegram: " + count);
        return false;
    }

    public static void shareToWhatsapp(Context context, String text) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            // NEW_TASK lets the share work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }

    public static void shareToTelegram(Context context, String text) {
        // The install check only feeds this log line. The share below is tried either way, and a
        // missing app is caught from startActivity.
        Log.e("TAG", "shareToTelegram: " + isPackageInstalled("org.telegram.messenger"));
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("org.telegram.messenger");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no matching activity, startActivity throws, and the catch logs the message and
            // shows the toast.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("TAG", "shareToTelegram: " + e.getMessage());
            ToastUtils.showMessage(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }
}
