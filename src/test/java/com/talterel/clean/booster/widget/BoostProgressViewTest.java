/*
 * Drives a BoostProgressView on Robolectric's main looper and moves its clock by set amounts so
 * that delayed stop work runs. Each stop callback is counted in its own array slot, so a callback
 * that runs twice, or for the wrong stop, shows up.
 */
package com.talterel.clean.booster.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoostProgressViewTest {

    /** The home rocket spins the ring on each boost; a second spin runs until its own stop. */
    @Test
    public void secondSpinKeepsTurningUntilItsOwnStop() {
        BoostProgressView view = new BoostProgressView(RuntimeEnvironment.getApplication());
        final int[] stops = new int[2];
        view.startIndeterminacyProgress();
        view.stopIndeterminacyProgress(() -> stops[0]++);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, stops[0]);

        view.startIndeterminacyProgress();
        // With no stop pending after three more seconds, the first callback must not have run
        // again, and mHandler must still hold a message with what 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, stops[0]);
        assertTrue(view.mHandler.hasMessages(1));
        view.stopIndeterminacyProgress(() -> stops[1]++);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, stops[0]);
        assertEquals(1, stops[1]);
    }
}
