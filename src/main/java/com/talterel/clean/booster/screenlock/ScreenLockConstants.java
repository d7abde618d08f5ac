/*
 * Holds two broadcast action strings, named for enabling and disabling the keyguard.
 */
package com.talterel.clean.booster.screenlock;

public class ScreenLockConstants {

    public static final String ACTION_ENABLE_KEYGUARD = "com.talterel.clean.booster.EnableKeyguard";
    public static final String ACTION_DISABLE_KEYGUARD = "com.talterel.clean.booster.DisableKeyguard";
}
