/*
 * Orders apps by name through String.compareTo, which is case-sensitive, so "Zoo" sorts before
 * "apple".
 */
package com.talterel.clean.booster.comparator;

import com.talterel.clean.booster.model.AppInfo;

import java.util.Comparator;

public class NameComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo first, AppInfo another) {
        return first.appName.compareTo(another.appName);
    }
}
