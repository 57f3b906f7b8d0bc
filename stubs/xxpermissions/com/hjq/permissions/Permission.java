/*
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which the registry does not
 * serve: permission name constants.
 */
package com.hjq.permissions;

public final class Permission {

    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    private Permission() {
    }
}
