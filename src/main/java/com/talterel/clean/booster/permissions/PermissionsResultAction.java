/*
 * Callback base passed to PermissionsManager. For one request, at most one of its two methods is
 * called.
 */
package com.talterel.clean.booster.permissions;

/**
 * What to do once requested permissions are answered: onGranted() when all are held, or
 * onDenied(permission) for the first one refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
