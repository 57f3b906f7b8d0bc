/*
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which the registry does not
 * serve: checks permissions with Android (the overlay permission through Settings.canDrawOverlays,
 * permissions the platform does not define count as granted), asks for the missing ones through a
 * headless fragment (the overlay one through its settings screen) and reports the grant state.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * request() calls onGranted at once when every listed permission already checks as granted;
 * otherwise it unwraps the context to a FragmentActivity and hands the list to a RequestFragment,
 * which it finds by its tag or adds with commitNow. The fragment opens the overlay settings screen
 * first when that permission is asked for and missing, then requests the remaining runtime
 * permissions, and finish() reports the outcome through report(). Without an activity, report()
 * runs at once and flags any denial as never-ask-again. Before Android M every permission counts
 * as granted.
 */
public final class XXPermissions {

    private static final String TAG = "com.hjq.permissions.XXPermissions";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> requested = new ArrayList<>(permissions);
        if (isGrantedPermissions(context, requested.toArray(new String[0]))) {
            callback.onGranted(requested, true);
            return;
        }
        FragmentActivity activity = findActivity(context);
        if (activity == null) {
            report(context, requested, callback, null);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.start(requested, callback);
    }

    public static boolean isGrantedPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGrantedPermissions(Context context, List<String> permissions) {
        return isGrantedPermissions(context, permissions.toArray(new String[0]));
    }

    /** Opens the settings screen where the user can grant the given permissions by hand. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (permissions != null && permissions.size() == 1
                && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Not defined on this platform (a vendor permission): nothing to ask for.
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static void report(Context context, List<String> requested, OnPermissionCallback callback, @Nullable Fragment asker) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : requested) {
            if (isGranted(context, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (asker == null || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                        || !asker.shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /** Headless fragment: first the overlay settings screen if needed, then the runtime request. */
    public static class RequestFragment extends Fragment {

        private static final int OVERLAY_CODE = 0x5100;
        private static final int RUNTIME_CODE = 0x5101;

        private List<String> requested = Collections.emptyList();
        private OnPermissionCallback callback;

        public RequestFragment() {
        }

        @SuppressWarnings("deprecation")
        void start(List<String> permissions, OnPermissionCallback callback) {
            this.requested = permissions;
            this.callback = callback;
            if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    && !isGranted(requireContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())), OVERLAY_CODE);
            } else {
                requestRuntime();
            }
        }

        @SuppressWarnings("deprecation")
        private void requestRuntime() {
            List<String> missing = new ArrayList<>();
            for (String permission : requested) {
                if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) && !isGranted(requireContext(), permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                finish();
            } else {
                requestPermissions(missing.toArray(new String[0]), RUNTIME_CODE);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == OVERLAY_CODE && callback != null) {
                requestRuntime();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == RUNTIME_CODE && callback != null) {
                finish();
            }
        }

        private void finish() {
            OnPermissionCallback cb = callback;
            callback = null;
            report(requireContext(), requested, cb, this);
        }
    }
}
