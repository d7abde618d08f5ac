/*
 * Orders apps by total size, smallest first; for example, sizes 5 and 9 compare as -1, so 5 sorts
 * ahead.
 */
package com.talterel.clean.booster.comparator;

import com.talterel.clean.booster.model.AppInfo;

import java.util.Comparator;

public class SizeComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo first, AppInfo another) {
        if (first.totalSize < another.totalSize) {
            return -1;
        }
        else if (first.totalSize == another.totalSize){
            return 0;
        }
        else{
            return 1;
        }
    }
}
