/*
 * Launches another installed app by package name and checks whether a package is installed. A
 * dedicated path opens Telegram's launch activity through an empty text share. Launches use the
 * application's context, so each intent carries the new-task flag, and any failure ends in the
 * is_uninstall toast.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;

import java.util.List;

public class PackageUtil {

    public static void getapp(){
        List<PackageInfo> apps = MainApplication.getInstance().getPackageManager().getInstalledPackages(0);

        for(int i=0;i<apps.size();i++){
            ApplicationInfo info = apps.get(i).applicationInfo;
            // A clear FLAG_SYSTEM bit selects apps that are not part of the system image.
            if((info.flags & ApplicationInfo.FLAG_SYSTEM)<=0){
                info.packageName.equals(AppDataHolder.getAppData().AppPackageName);
            }
        }
    }


    public static  void  gotoPackgae(String packageName){

        try {
            Context context = MainApplication.getInstance().getBaseContext();
            PackageUtil.hasInstalled(context,packageName);

            if(packageName.equals("org.telegram.messenger")){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.setType("text/plain");
                sendIntent.setClassName("org.telegram.messenger","org.telegram.ui.LaunchActivity");
                // NEW_TASK is required when starting from the application; CLEAR_TOP clears
                // activities above an already running LaunchActivity.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainApplication.getInstance().startActivity(sendIntent);
                return;
            }

            // This is null when the package is not installed or has no launcher activity, and that
            // case is reported like an uninstall.
            Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (resolveIntent == null) {
                ToastUtil.show(R.string.is_uninstall);
                return;
            }

            resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resolveIntent);

        } catch (Exception e) {
            // A null packageName fails at equals and also ends up here.
            ToastUtil.show(R.string.is_uninstall);
            Log.e("-------test------","=="+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 判断是否安装目标应用
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public static boolean hasInstalled(Context mContext, String packageName) {
        PackageInfo packageInfo;
        try {
            // Flags 0 asks only for basic info; NameNotFoundException is how the platform signals
            // that the package is absent.
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


}
