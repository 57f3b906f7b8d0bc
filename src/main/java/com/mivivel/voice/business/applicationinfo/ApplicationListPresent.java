/*
 * Stores the applications the user has added, each as a JSON string inside one string set in
 * private SharedPreferences. Adding clears the icon, gives the item the next serial number, and
 * rewrites the whole set. Reading parses every entry and sorts by serial, newest first. The
 * membership check scans that list by package name. Because icons are not stored,
 * getAppIconByPackageName reloads one from the installed package.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ApplicationListPresent {

    private static final String APPLICATION_ADDED_SET = "applicationinfo";
    private static final String APPLICATION_ADDED_SET_KEY = "aas";

    public static void addItemToApplicationSet(ApplicationListItem item) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(APPLICATION_ADDED_SET, Context.MODE_PRIVATE);
        // The stored set is copied into a new HashSet before it is changed.
        Set<String> applicationSet = sp.getStringSet(APPLICATION_ADDED_SET_KEY, null);
        if (applicationSet == null) {
            applicationSet = new HashSet<>();
        } else {
            applicationSet = new HashSet<>(applicationSet);
        }
        // The drawable is cleared so that it is not serialized; this also changes the caller's
        // item.
        item.setIcon(null);
        // The serial is one more than the stored count, for example 3 when two apps are saved;
        // reads sort on it.
        item.serial = applicationSet.size() + 1;
        String json = GsonUtils.toJson(item);
        System.out.println(json);
        applicationSet.add(json);
        SharedPreferences.Editor editor = sp.edit();
        // The key is removed and applied before the set is written. The set is a copy
        // of the one from getStringSet, so the stored instance is not changed.
        editor.putStringSet(APPLICATION_ADDED_SET_KEY, null);
        editor.apply();
        editor.putStringSet(APPLICATION_ADDED_SET_KEY, applicationSet);
        editor.apply();
    }

    public static ArrayList<ApplicationListItem> getApplicationList() {
        ArrayList<ApplicationListItem> arrayList = new ArrayList<>();
        Set<String> applicationSet = MainApplication.getInstance().getSharedPreferences(APPLICATION_ADDED_SET, Context.MODE_PRIVATE)
                .getStringSet(APPLICATION_ADDED_SET_KEY, null);

        // Null means nothing has ever been stored, which callers treat differently from an empty
        // list.
        if (applicationSet == null) {
            return null;
        }

        for (String item : applicationSet) {
            ApplicationListItem listItem = GsonUtils.fromJson(item, ApplicationListItem.class);
            arrayList.add(listItem);
        }

        // 按添加序号倒序排列
        Collections.sort(arrayList, new Comparator<ApplicationListItem>() {
            @Override
            public int compare(ApplicationListItem o1, ApplicationListItem o2) {
                // A higher serial comes first: serials 3, 1, 2 sort to 3, 2, 1.
                if (o1.serial > o2.serial) {
                    return -1;
                }
                if (o1.serial == o2.serial) {
                    return 0;
                }
                return 1;

            }
        });
        return arrayList;
    }

    /**
     * Reads and parses the whole stored set on every call, then compares package names one by one.
     */
    public static boolean isAddedList(String packageName) {
        ArrayList<ApplicationListItem> addedList = getApplicationList();
        if (addedList == null) {
            return false;
        }
        for (int i = 0; i < addedList.size(); i++) {
            if (packageName.equals(addedList.get(i).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws NameNotFoundException when the package is no longer installed.
     */
    public static Drawable getAppIconByPackageName(Context context, String pkgName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
        return pkgInfo.applicationInfo.loadIcon(pm);
    }

}
