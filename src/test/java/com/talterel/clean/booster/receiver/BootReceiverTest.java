/*
 * Sends system broadcasts through sendBroadcast and checks which services start. Boot and power
 * connection start PhoneBoostService and ScreenLockService, in that order. With the junk reminder
 * and charge screen off, user-present starts neither and only raises USER_PRESENT_COUNT. send
 * idles the main looper so receivers have run before the queue is read.
 */
package com.talterel.clean.booster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talterel.clean.booster.screenlock.ScreenLockService;
import com.talterel.clean.booster.service.PhoneBoostService;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started service; null once the queue is empty.
     */
    private String nextService() {
        Intent started = shadowOf(context).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void systemEventsStartTheServicesPerTheSettingsAndCountUnlocks() {
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PhoneBoostService.class.getName(), nextService());
        assertEquals(ScreenLockService.class.getName(), nextService());

        // With boost remind off, power connection still starts PhoneBoostService, so that start
        // does not depend on this setting.
        GlobleUtils.setBoostRemind(context, false);
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(PhoneBoostService.class.getName(), nextService());
        assertEquals(ScreenLockService.class.getName(), nextService());

        GlobleUtils.setJunkFileRemind(context, false);
        GlobleUtils.setChargeScreenDisplay(context, false);
        // Two unlocks give a count of 2, so each one is counted separately.
        send(Intent.ACTION_USER_PRESENT);
        send(Intent.ACTION_USER_PRESENT);
        assertNull(nextService());
        assertEquals(2, ConfigUtils.getInt(context, "USER_PRESENT_COUNT"));
    }
}
