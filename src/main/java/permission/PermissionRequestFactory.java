/*
 * Implements fi.a_2 by returning a new ii.e_2 for the stored controller on each call to a(). The
 * static initializer picks one of two ei implementations by Android API level and creates a single
 * gi.a_2 that all instances share.
 */
package permission;

import android.os.Build;

public class PermissionRequestFactory implements fi.a_2 {

    public static PermissionRequestFactory.RequestRegistry sdkAdapter;
    public static final PermissionRequestFactory.SdkAdapter permissionRegistry;

    public ki.c_2 controller;

    public PermissionRequestFactory(ki.c_2 controller) {
        this.controller = controller;
    }

    @Override
    public ji.a_2 a() {
        return new ii.e_2(this.controller);
    }



    static {
        // API level 26 and above gets ei.b_2 and anything older gets ei.a_2; the choice is made
        // once, when the class loads.
        if (Build.VERSION.SDK_INT >= 26) {
            sdkAdapter = new ei.b_2();
        } else {
            sdkAdapter = new ei.a_2();
        }
        permissionRegistry = new gi.a_2();
    }


    public interface RequestRegistry {
    }

    public interface SdkAdapter {
    }
}
