/*
 * Holds one mutable static flag that code in the same process shares; it resets whenever the
 * process restarts.
 */
package com.talterel.clean.booster.utils;

public class Constants {

    /**
     * True while FlashLightActivity holds the camera, so the resident notification's flashlight
     * button talks to it instead of starting it again.
     */
    public static boolean isOpenFlight;
}
