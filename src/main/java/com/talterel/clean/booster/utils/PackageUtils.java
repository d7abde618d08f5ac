/*
 * Opens, removes and looks up installed packages by name through PackageManager and Intents.
 * Activities are started with FLAG_ACTIVITY_NEW_TASK, so callers may pass any Context, including
 * the application context or a service.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {

    /**
     * Opens the system's uninstall screen for the package.
     */
    public static void openUninstaller(Context context, String packageName) {
        // ACTION_DELETE with a package: URI shows the system confirmation, so nothing is removed
        // unless the user agrees.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the package's launcher screen. A package without one is not opened.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * True when PackageManager returns info for the name. On Android 11 and later, package
     * visibility rules can hide an installed app and make this false.
     */
    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package's label, or null when it is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // loadLabel falls back to the package name when the app has no label.
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
