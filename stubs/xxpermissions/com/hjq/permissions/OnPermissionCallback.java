/*
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which the registry does not
 * serve: the answer to a request. onGranted gets the granted permissions and whether all were;
 * onDenied the denied ones and whether any of them may no longer be asked for.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
