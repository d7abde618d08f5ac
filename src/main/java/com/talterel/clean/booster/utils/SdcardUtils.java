/*
 * Finds storage roots: the primary external storage, and the root of any other volume found
 * through the app's files directories on each volume.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdcardUtils {

    /**
     * Root of the primary external storage, e.g. /storage/emulated/0.
     */
    public static String getSdcard1() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of a second (removable) storage, found from this app's files folder on it
     * (&lt;root&gt;/Android/data/&lt;package&gt;/files). "" when there is none.
     */
    public static String getSdcard2(Context context) {
        String sdcard1 = getSdcard1();
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary volume, so the scan starts at 1. An entry is null while its
        // volume is unavailable.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            // Everything before /Android/data is taken as the volume root. end > 0 rejects a path
            // that starts with that segment, and a root equal to the primary one is skipped, so
            // the first different root wins.
            int end = path.indexOf("/Android/data");
            if (end > 0) {
                String root = path.substring(0, end);
                if (!root.equals(sdcard1)) {
                    return root;
                }
            }
        }
        return "";
    }
}
