/*
 * Declares how app lists are obtained as RxJava Observables (installed, read from a storage file,
 * or virtual) and how a virtual app is removed by package and user id.
 */
package com.mivivel.voice.business.realtime.model;

import android.content.Context;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;

public interface AppDataSource {

    Observable<List<AppData>> getInstalledApps(Context context);

    Observable<List<AppData>> getStorageApps(Context context, File file);

    Observable<List<AppData>> getVirtualApps();

    boolean removeVirtualApp(String pkg, int userId);
}
