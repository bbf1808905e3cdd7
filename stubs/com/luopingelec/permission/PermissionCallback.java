/*
 * Replacement for the com.luopingelec.permission helper, which no registry serves: what a
 * permission request ends in.
 */
package com.luopingelec.permission;

public interface PermissionCallback {

    /** Every permission asked for is granted. */
    void onGranted();

    /** The first permission the user refused. */
    void onDenied(String permission);
}
