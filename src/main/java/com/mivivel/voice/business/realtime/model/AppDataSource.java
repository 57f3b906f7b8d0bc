package com.mivivel.voice.business.realtime.model;

import android.content.Context;

import java.io.File;
import java.util.List;

import zj.h_2;

/**
 * Removal needs both the package name and the user id.
 */
public interface AppDataSource {

    h_2<List<AppData>> getInstalledApps(Context context);

    h_2<List<AppData>> getStorageApps(Context context, File file);

    h_2<List<AppData>> getVirtualApps();

    boolean removeVirtualApp(String pkg, int userId);
}
