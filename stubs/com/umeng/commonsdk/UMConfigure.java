// Stand-in for the Umeng common SDK set-up (Maven Central's com.umeng.umsdk:common fails the JVM's bytecode verifier
// under Robolectric): it sends nothing and never throws.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Every argument, the app key included, is ignored.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
