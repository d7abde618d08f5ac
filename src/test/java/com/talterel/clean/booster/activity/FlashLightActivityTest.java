/*
 * Tests the flashlight under Robolectric's camera shadow. The screen is entered either through the
 * resident notification's click activity or directly with a state extra. The static
 * Constants.isOpenFlight flag and the flashlight state stored through ResidenNotifyUtil are both
 * asserted, since the notification and the screen change them together. Each toggle releases the
 * old Camera and opens a new one, so the test rereads activity.camera after turning the torch back
 * on.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.service.ResidentNotifyService;
import com.talterel.clean.booster.utils.Constants;
import com.talterel.clean.booster.utils.ResidenNotifyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The flag is static and would otherwise carry a previous test's value into this one.
        Constants.isOpenFlight = false;
    }

    /** Taps the flashlight button of the resident notification. */
    private void tapNotificationFlashlight() {
        // The extras select notification 1001 and its flashlight button, under the key fuction as
        // spelled.
        Intent tap = new Intent(app, ResidentNotificationOnClick.class).putExtra("id", 1001).putExtra("fuction", "flashlight");
        // Only create() runs, so the click activity acts from onCreate.
        Robolectric.buildActivity(ResidentNotificationOnClick.class, tap).create();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationButtonTurnsTheTorchOnAndOffThroughTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, the tap starts the flashlight screen with state true.
        tapNotificationFlashlight();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("state", false));
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class, intent).setup().get();

        Camera camera = activity.camera;
        // The camera shadow lists auto/on/off, no torch, so the activity falls back to "on".
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        // The preview keeps running while the torch is lit.
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(ResidenNotifyUtil.getFlashLightState(app));
        assertTrue(Constants.isOpenFlight);
        // Turning the torch on also starts ResidentNotifyService.
        assertEquals(ResidentNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Toggling off releases the camera and clears the stored state.
        activity.findViewById(R.id.iv_flashlight_open).performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ResidenNotifyUtil.getFlashLightState(app));
        activity.findViewById(R.id.iv_flashlight_open).performClick();
        // Toggling back on opens a new Camera, so the field is read again.
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertTrue(ResidenNotifyUtil.getFlashLightState(app));

        // With the flashlight screen open, the notification button sends com.refresh.lightstate.
        camera = activity.camera;
        tapNotificationFlashlight();
        // The notification tap turns the torch off and closes the screen.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ResidenNotifyUtil.getFlashLightState(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstTimeCameraGrantReachesTheFlashlight() {
        // Launched directly with state true, and without the camera permission.
        Intent intent = new Intent(app, FlashLightActivity.class).putExtra("state", true);
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class, intent).setup().get();
        // Lacking the permission, the screen requests CAMERA and leaves the flag unset.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(Constants.isOpenFlight);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is invoked by hand with the request's own code, after granting the
        // permission to the shadow app.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isOpenFlight);
        // Launched "on", so the granted camera lights the torch.
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }
}
