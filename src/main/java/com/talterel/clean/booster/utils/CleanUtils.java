/*
 * Frees app caches through a reflective PackageManager call and deletes files recursively.
 * clearAllCache() scans the public methods of the runtime PackageManager class and invokes the
 * first freeStorageAndNotify it meets. Every long parameter gets Long.MAX_VALUE and every other
 * parameter gets null. deleteFileByList() and deleteFileByPath() both end in deleteFile(), which
 * empties a directory depth-first before removing it.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CleanUtils {

    /**
     * Asks the system to free as much cache of all apps as it can, through the hidden
     * PackageManager.freeStorageAndNotify ((long, observer) or (volumeUuid, long, observer)).
     * Where the call is missing or refused nothing happens.
     */
    public static void clearAllCache(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // The order of getMethods() is unspecified, so when both overloads exist either one
            // may be the one invoked. The method returns after the first call.
            for (Method method : packageManager.getClass().getMethods()) {
                if (!method.getName().equals("freeStorageAndNotify")) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // The size asked for; a null volume means internal storage and a null
                    // observer means no callback.
                    args[i] = types[i] == long.class ? Long.MAX_VALUE : null;
                }
                method.invoke(packageManager, args);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void deleteFileByPath(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFileByList(List<String> paths) {
        for (String path : paths) {
            deleteFileByPath(path);
        }
    }

    private static void deleteFile(File file) {
        // Children are deleted first because File.delete() fails on a non-empty directory.
        // listFiles() returns null when the directory cannot be read. delete() results are
        // ignored, so a partial delete goes unreported.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
