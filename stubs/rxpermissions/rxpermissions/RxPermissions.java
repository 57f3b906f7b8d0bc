/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which the registry does not serve,
 * under the names its callers use: checks runtime permissions with Android and asks for the missing
 * ones through a headless fragment, emitting one PermissionResult per permission, then completing.
 */
package rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    static final String TAG = "rxpermissions.RxPermissions";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Context context() {
        return activity != null ? activity : fragment.requireContext();
    }

    private FragmentManager fragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
    }

    public boolean hasPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one result per permission: granted ones at once, the others after the system dialog. */
    public Observable<PermissionResult> request(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // This stub checks only whether each permission is granted. RxPermissions also
                // reports a permission that device policy has revoked as denied at once, without
                // asking, while this stub adds it to the missing ones and shows the system dialog
                // for it.
                if (hasPermission(permission)) {
                    emitter.onNext(new PermissionResult(permission, true, false));
                } else {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
                return;
            }
            requestFragment().ask(missing.toArray(new String[0]), emitter);
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager fm = fragmentManager();
        RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    /** Headless fragment that asks Android for permissions and hands the answers back. */
    public static class RequestFragment extends Fragment {

        private final Map<Integer, ObservableEmitter<PermissionResult>> pending = new HashMap<>();
        private int nextCode = 0x4200;

        public RequestFragment() {
        }

        @SuppressWarnings("deprecation")
        void ask(String[] permissions, ObservableEmitter<PermissionResult> emitter) {
            int code = nextCode++;
            pending.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ObservableEmitter<PermissionResult> emitter = pending.remove(requestCode);
            if (emitter == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // RxPermissions' Permission carries the rationale flag itself as
                // shouldShowRequestPermissionRationale. This stub keeps only its inverse for
                // denied answers, so a granted result always has neverAskAgain false.
                boolean neverAsk = !granted && !shouldShowRequestPermissionRationale(permissions[i]);
                emitter.onNext(new PermissionResult(permissions[i], granted, neverAsk));
            }
            emitter.onComplete();
        }
    }
}
