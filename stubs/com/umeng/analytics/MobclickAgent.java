// Stand-in for the Umeng analytics SDK (Maven Central's com.umeng.umsdk:common fails the JVM's bytecode verifier under
// Robolectric): it records nothing and never throws.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL}

    /**
     * The mode is dropped, so no page tracking is set up.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
