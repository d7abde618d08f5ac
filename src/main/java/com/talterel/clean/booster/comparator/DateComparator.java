/*
 * Orders apps by install time, newest first.
 */
package com.talterel.clean.booster.comparator;

import com.talterel.clean.booster.model.AppInfo;

import java.util.Comparator;

public class DateComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo first, AppInfo another) {
        // Returns 1 when first is older, so times 100 and 200 give 1 and sorting puts 200 first.
        if (first.installTimeLong < another.installTimeLong) {
            return 1;
        }
        else if (first.installTimeLong == another.installTimeLong){
            return 0;
        }
        else{
            return -1;
        }
    }
}
