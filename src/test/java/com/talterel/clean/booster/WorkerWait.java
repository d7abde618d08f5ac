/*
 * until polls the condition on the test thread. While the condition is false, it advances the main
 * looper by 50 ms of simulated time and sleeps 5 ms of real time. After 30 seconds of real time it
 * fails with an AssertionError.
 */
package com.talterel.clean.booster;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the paused main looper in small steps while the app's worker threads run for real. */
public final class WorkerWait {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
