/*
 * Gathers device signals: permission, battery and brightness state, root, emulator and Xposed
 * checks, cell-tower identity, and the newest modification time of certain app data folders on
 * storage volumes. Several helpers reach hidden platform APIs through reflection and turn failures
 * into neutral fallbacks such as -1, 1, an empty CellInfo or an empty list. Storage lookups flow
 * from getStorageVolumes through filterWritableVolumes into getLatestModifiedTime, and each public
 * entry point first checks the storage permission. The only shared mutable state is the single
 * local server socket held in a static field.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeviceUtils {
    /**
     * The no-argument constructor leaves mcc and mnc null and lac and cid at 0. This is what
     * getCellInfo returns whenever permission, SIM state or the lookup fails.
     */
    public static class CellInfo {
        public String mcc;
        public String mnc;
        public int lac;
        public int cid;

        public CellInfo(String mcc, String mnc, int lac, int cid) {
            this.mcc = mcc;
            this.mnc = mnc;
            this.lac = lac;
            this.cid = cid;
        }

        public CellInfo() {
        }
    }

    /**
     * state holds the platform's volume state string, which getStorageVolumes fills in. isMounted
     * compares it with MEDIA_MOUNTED, so a null state reads as not mounted.
     */
    public static class StorageVolume {
        public String path;
        public String state;
        public boolean removable;

        public StorageVolume(String path) {
            this.path = path;
        }

        public boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(state);
        }

        @Override
        public String toString() {
            return "StorageInfo [path=" + path + ", state=" + state + ", isRemoveable=" + removable + "]";
        }
    }

    /**
     * Holding the bound socket keeps its abstract-namespace name claimed for as long as this field
     * references it. volatile makes the assignment visible across threads.
     */
    public static volatile LocalServerSocket singleInstanceSocket;

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String paramString) {
        return context.checkSelfPermission(paramString) == 0;
    }

    public static boolean isCharging(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without actually
        // registering anything. A "plugged" value of 0 means running on battery, and a missing
        // extra (-1) counts as charging.
        return context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("plugged", -1) != 0;
    }

    /**
     * Returns the battery capacity as a percentage, and any exception, such as a null manager,
     * becomes -1.
     */
    public static int getBatteryLevel(Context paramContext) {
        try {
            BatteryManager manager = (BatteryManager) paramContext.getSystemService(Context.BATTERY_SERVICE);
            return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns -1 when the brightness setting does not exist.
     */
    public static int getScreenBrightness(Context paramContext) {
        try {
            return Settings.System.getInt(paramContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns true only when binding the named local socket throws, for example because the name
     * is already bound elsewhere. It returns false both when a socket is already held and after a
     * successful bind, which stores the socket.
     */
    public static boolean acquireSingleInstance(String paramString) {
        if (singleInstanceSocket != null) {
            return false;
        }
        try {
            singleInstanceSocket = new LocalServerSocket(paramString);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads ro.kernel.qemu through the hidden SystemProperties.get, where "1" means emulator. bool
     * starts as true, so a reflection failure reports an emulator.
     */
    public static boolean isEmulator() {
        boolean bool = true;
        try {
            bool = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{"ro.kernel.qemu"}).toString().equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Returns an empty CellInfo unless the location permission and SIM checks both pass. A null
     * cell location or any exception inside the try also gives an empty result.
     */
    public static CellInfo getCellInfo(Context context) {
        if (!hasLocationPermission(context) || !isSimReady(context)) {
            return new CellInfo();
        }
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation localCellLocation = localTelephonyManager.getCellLocation();
            CellInfo localCellInfo = null;
            if (localCellLocation != null) {
                String networkOperator = localTelephonyManager.getNetworkOperator();
                String mcc = "";
                // The network operator string is a 3-digit MCC followed by the MNC, so "310260"
                // gives mcc "310" and mnc "260". Shorter strings leave the missing fields empty.
                if (networkOperator.length() >= 3) {
                    mcc = networkOperator.substring(0, 3);
                }
                String mnc = "";
                if (networkOperator.length() > 3) {
                    mnc = networkOperator.substring(3);
                }
                int lac = -1;
                int cid = -1;
                // On CDMA, the base station id serves as cid and the network id as lac. Any other
                // phone type is cast to GsmCellLocation, and if that cast fails the exception is
                // caught below.
                if (localTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    cid = ((CdmaCellLocation) localCellLocation).getBaseStationId();
                    lac = ((CdmaCellLocation) localCellLocation).getNetworkId();
                } else {
                    cid = ((GsmCellLocation) localCellLocation).getCid();
                    lac = ((GsmCellLocation) localCellLocation).getLac();
                }
                localCellInfo = new CellInfo(mcc, mnc, lac, cid);
            }

            if (localCellInfo == null)
                return new CellInfo();
            return localCellInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CellInfo();
    }

    /**
     * Only ABSENT and UNKNOWN count as not ready. READY and every other state, such as PIN
     * required, return true.
     */
    public static boolean isSimReady(Context context) {
        int state = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT: //卡无
                //卡状态未知
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
            case TelephonyManager.SIM_STATE_READY: //卡就绪
                return true;
        }
        return true;
    }

    /**
     * Returns 0 only when ro.secure reads exactly "0". A missing property or a reflection failure
     * yields 1.
     */
    public static int getRoSecure() {
        String property = null;
        try {
            Object object = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.secure");
            if (object != null) {
                property = (String) object;
            }
        } catch (Exception e) {
        }
        return (property != null && "0".equals(property)) ? 0 : 1;
    }

    /**
     * Counts the device as rooted if ro.secure is 0 or any listed su path exists.
     */
    public static boolean isRooted() {
        return getRoSecure() == 0 || hasSuBinary();
    }

    public static boolean hasSuBinary() {
        String[] suBinarys = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        int length = suBinarys.length;
        for (int i = 0; i < length; i++) {
            File file = new File(suBinarys[i]);
            boolean exists = file.exists();
            if (exists) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws and immediately catches an exception only to capture the current call stack. It then
     * scans the frames for an XposedBridge class name. The while loop has an empty body: the
     * assignment inside the condition ends the loop at the first match, leaving found true.
     */
    public static boolean isXposedInstalled() {
        LinkedList linkedList = new LinkedList();
        boolean found = false;
        // 通过调用栈查找 XposedBridge
        try {
            throw new Exception("gg");
        } catch (Exception localException) {
            linkedList.clear();
            linkedList = new LinkedList(Arrays.asList(localException.getStackTrace()));
            Iterator localIterator = linkedList.iterator();
            while (localIterator.hasNext() && !(found = ((StackTraceElement) localIterator.next()).getClassName().contains("de.robv.android.xposed.XposedBridge"))) {
            }
            return found;
        }
    }

    /**
     * Returns the newest lastModified time in ms of the WeChat data folder across volumes, 0 if
     * the folder exists on no volume, or -1 without the storage permission.
     */
    public static long getWeChatCacheSize(Context context) {
        if (hasStoragePermission(context)) {
            return getLatestModifiedTime(context, "/Android/data/com.tencent.mm/MicroMsg");
        }
        return -1;
    }

    /**
     * Starts at 0 and keeps the largest lastModified value among volumes where the volume root
     * plus the suffix exists. For times 1000 and 3000 it returns 3000. The path is plain
     * concatenation, so paramString must begin with '/'.
     */
    public static long getLatestModifiedTime(Context context, String paramString) {
        long size = 0;
        List<StorageVolume> volumes = filterWritableVolumes(getStorageVolumes(context));
        for (StorageVolume storage : volumes) {
            String path = storage.path + paramString;
            File _f = new File(path);
            boolean isExist = _f.exists();
            if (isExist && size < _f.lastModified()) {
                size = _f.lastModified();
            }
        }
        return size;
    }

    /**
     * Calls the hidden StorageManager.getVolumeList, then getPath, isRemovable and getVolumeState
     * per volume, all through reflection. An exception stops the loop but keeps the volumes
     * already added.
     */
    public static List<StorageVolume> getStorageVolumes(Context paramContext) {
        ArrayList<StorageVolume> list = new ArrayList();
        StorageManager storageManager = (StorageManager) paramContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method method = StorageManager.class.getMethod("getVolumeList");
            Object[] objects = (Object[]) method.invoke(storageManager);
            if (objects != null) {
                int len = objects.length;
                for (int i = 0; i < len; i++) {
                    Object systemVolume = objects[i];
                    StorageVolume volume = new StorageVolume((String) systemVolume.getClass().getMethod("getPath").invoke(systemVolume));
                    String state = (String) StorageManager.class.getMethod("getVolumeState", new Class[]{String.class}).invoke(storageManager, volume.path);
                    volume.state = state;
                    volume.removable = (Boolean) systemVolume.getClass().getMethod("isRemovable").invoke(systemVolume);
                    list.add(volume);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.trimToSize();
        return list;
    }

    /**
     * Keeps, in input order, the volumes whose path is an existing writable directory and whose
     * state is mounted.
     */
    public static List<StorageVolume> filterWritableVolumes(List<StorageVolume> paramList) {
        ArrayList<StorageVolume> list = new ArrayList();
        for (Iterator<StorageVolume> iterator = paramList.iterator(); iterator.hasNext(); ) {
            StorageVolume volume = iterator.next();
            File file = new File(volume.path);
            boolean bool = (file.exists() && file.isDirectory() && file.canWrite()) ? true : false;
            if (bool && volume.isMounted()) {
                list.add(volume);
            }
        }
        return list;
    }

    /**
     * Same lookup as the WeChat one, applied to the QQ files folder, returning -1 without the
     * storage permission.
     */
    public static long getQqCacheSize(Context context) {
        if (hasStoragePermission(context)) {
            return getLatestModifiedTime(context, "/Android/data/com.tencent.mobileqq/files");
        }
        return -1;
    }

    /**
     * Same lookup applied to the Alipay cache folder, returning -1 without the storage permission.
     */
    public static long getAlipayCacheSize(Context context) {
        if (hasStoragePermission(context)) {
            return getLatestModifiedTime(context, "/Android/data/com.eg.android.AlipayGphone/cache");
        }
        return -1;
    }
}
