/*
 * Checks the device info screen against facts planted in Robolectric shadows. These are camera
 * sensor sizes set through both the old Camera and camera2 APIs, a device id, StatFs totals for
 * internal and external storage, and a sticky battery broadcast. The screen fills some fields at
 * once and others from a worker thread, so the first test polls until the cores field has text.
 * The second test shows that a refused phone-state read leaves only the IMEI field empty.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.widget.TextView;

import com.talterel.clean.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers one camera twice: its facing through the legacy Camera info, and its pixel-array
     * size through camera2 characteristics under the same id as a string.
     */
    private void addCamera(int id, int facing, int width, int height) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics))
                .set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(width, height));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(id), characteristics);
    }

    private String text(DevicesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInfoFromTheDrawerShowsTheDeviceFacts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // 4000×3000 is 12.0 MP for the back camera, and 3264×2448 is about 7.99 million pixels,
        // shown as 8.0 MP for the front. The expected text lists the front value first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 4000, 3000);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 3264, 2448);
        // At StatFs's 4096-byte blocks, 7812500 blocks are 32,000,000,000 bytes and 1953125 are
        // 8,000,000,000. The expected 32.00 GB and 8.00 GB show the sizes are divided by powers of
        // 1000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 7812500, 100, 100);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1953125, 100, 100);
        // The broadcast is sticky, so registering a receiver returns it. Temperature is in tenths
        // of a degree, so 315 appears with its fraction dropped as 31℃.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("temperature", 315));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_device_Info).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, intent).setup().get();
        // The slower facts come from a worker thread.
        for (int i = 0; i < 100 && text(devices, R.id.cores).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Build.BRAND, text(devices, R.id.brand));
        assertEquals(Build.MODEL, text(devices, R.id.model));
        assertEquals(Build.VERSION.RELEASE, text(devices, R.id.android));
        // 320x470 is Robolectric's default screen size.
        assertEquals("320x470", text(devices, R.id.resolution));
        assertEquals("356938035643809", text(devices, R.id.imei));
        assertEquals("8.0MP/12.0MP", text(devices, R.id.camera));
        assertEquals("Internal storage: 32.00 GB\nSD card: 8.00 GB", text(devices, R.id.internal_storage));
        // RAM and clock speed have no planted value, so only that they are filled is checked.
        assertFalse(text(devices, R.id.ram).isEmpty());
        assertFalse(text(devices, R.id.clock_speed).isEmpty());
        assertEquals("76%", text(devices, R.id.battery_level));
        assertEquals("31℃", text(devices, R.id.temperature));
    }

    @Test
    public void withoutThePhoneStatePermissionTheImeiStaysEmpty() {
        // No permission is granted and the shadow refuses the phone-state read. The IMEI stays
        // empty while other fields such as the brand still fill.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        assertEquals(Build.BRAND, text(devices, R.id.brand));
        assertEquals("", text(devices, R.id.imei));
    }
}
