/*
 * Opens a chat in, or shares plain text to, Telegram or WhatsApp through intents pinned to each
 * app's package. It shows the is_uninstall toast when the app is absent or the activity cannot
 * start. The chat methods first ask checkInstall, which scans the installed package list. The
 * share methods skip that check and rely on startActivity throwing when nothing matches the pinned
 * package.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import java.util.List;

public class OpenWhatsApp {

    public static void chatInTelegram(Context context,String uri){
        if(checkInstall("org.telegram.messenger")){
            try {

                Intent sendIntent = new Intent ("android.intent.action.VIEW",
                        Uri.parse("https://t.me/UsernameOrId"));
                // Pinning the package means a missing app makes startActivity throw, which the
                // catch turns into the toast.
                sendIntent.setPackage("org.telegram.messenger");
                // The new-task flag lets this start from a non-Activity context.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
            } catch (Exception e) {
                ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }

    public static void chatInWhatsApp(Context context, String uri){
        if(checkInstall("com.whatsapp")){
            try {
                Intent sendIntent = new Intent ("android.intent.action.VIEW",
                        Uri.parse("https://api.whatsapp.com/send?phone="+uri));
                sendIntent.setPackage("com.whatsapp");
                // Without the new-task flag, the context should be an Activity; otherwise the
                // failure lands in the catch below.
                context.startActivity(sendIntent);
            } catch (Exception e) {
                ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }

    public static Boolean checkInstall(String qm) {

        Log.e("TAG", "checkInstall: "+MainApplication.getInstance() );
        int size = 0;

        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        // Only packages visible to this app appear in the list, and each is compared by exact
        // name. The first match returns early, so the count is logged only on a miss.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo info : pinfo) {
            size++;
           if (info.packageName.startsWith("org")){
               Log.e("TAG", "shareToTelegram: "+ info.packageName );
           }
           if(info.packageName.equals(qm)) return true;
        }
        Log.e("TAG", "shareToTelegram: "+ size );
        return false;
    }

    public static void shareToTelegram(Context context,String text) {
        // The install check here is only logged; the share is attempted either way.
        Log.e("TAG", "shareToTelegram: "+checkInstall("org.telegram.messenger") );
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("org.telegram.messenger");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("TAG", "shareToTelegram: "+ e.getMessage());
            ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }

    public static void shareToWhatsApp(Context context,String text){
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            ToastUtil.show(MainApplication.getInstance().getString(R.string.is_uninstall));
        }
    }

}
