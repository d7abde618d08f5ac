/*
 * Drives the device's camera flash as a torch through the legacy Camera API. The launch intent's
 * "state" extra (read in onStart), "com.refresh.lightstate" broadcasts and taps on the switch
 * image each choose on or off. Turning on opens the camera if it is not already open, picks a
 * flash mode and starts a preview on an offscreen texture; turning off stops the preview and
 * releases the camera. Each switch updates the images, records the new state through
 * ResidenNotifyUtil and starts ResidentNotifyService. Constants.isOpenFlight is set once onCreate
 * has tried to open the camera and is cleared in onDestroy.
 */
package com.talterel.clean.booster.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.permissions.PermissionsManager;
import com.talterel.clean.booster.permissions.PermissionsResultAction;
import com.talterel.clean.booster.service.ResidentNotifyService;
import com.talterel.clean.booster.utils.Constants;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.ResidenNotifyUtil;

import java.util.List;

public class FlashLightActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until opened and again after each release; turnOnYourFlashLight reopens it when null.
     */
    Camera camera = null;
    /**
     * Last requested state from the launch intent or a broadcast; the permission callback reads it
     * to decide whether to light up.
     */
    boolean state;
    ImageView iv_flashlight_open;
    private Camera.Parameters parameters;
    private SurfaceTexture surfaceTexture;
    RelativeLayout rl_flashlight_bg;

    /**
     * A broadcast with "state" false, or with no extra at all, turns the light off and also closes
     * the activity; true only turns it on.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            state = intent.getBooleanExtra("state", false);
            if (state) {
                turnOnYourFlashLight();
            } else {
                turnOffYourFlashLight();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while the
        // activity exists.
        IntentFilter filter = new IntentFilter("com.refresh.lightstate");
        registerReceiver(broadcastReceiver, filter);
        String[] Permissions = new String[]{Manifest.permission.CAMERA};
        // Stays true only if every listed permission is already granted; the first missing one
        // ends the loop.
        boolean flag = true;
        for (String permission : Permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        if (!flag) {
            // Without the permission the camera is opened only in onGranted, after the user
            // answers; onDenied leaves camera null.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, Permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    try {
                        camera = Camera.open();
                        parameters = camera.getParameters();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Constants.isOpenFlight = true;
                    // onStart could not light it without the camera, so an "on" launch does it now.
                    if (state) {
                        turnOnYourFlashLight();
                    }
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        } else {
            // An open failure is only logged, leaving camera null so the next turn-on tries
            // Camera.open again.
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.isOpenFlight = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the answer to PermissionsManager, which runs the pending onGranted/onDenied above.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void initView() {
        iv_flashlight_open = (ImageView) findViewById(R.id.iv_flashlight_open);
        iv_flashlight_open.setOnClickListener(this);
        rl_flashlight_bg = (RelativeLayout) findViewById(R.id.rl_flashlight_bg);
    }

    /**
     * Steps run in order: open if needed, set the flash mode, apply the parameters, attach the
     * texture, start the preview. Any exception skips the rest.
     */
    private void turnOnYourFlashLight() {
        try {
            if (camera == null) {
                camera = Camera.open();
                parameters = camera.getParameters();
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Torch is preferred, then plain on; if the list has neither, the mode is left as it
            // was. A null or empty list still gets torch set blindly.
            if (flashModes != null && flashModes.size() > 0) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }

            camera.setParameters(parameters);
            // Camera requires a preview texture before startPreview, and the flash mode only takes
            // effect while the preview runs, so an unattached SurfaceTexture serves as the target.
            // One texture serves every turn-on; it is released in onDestroy.
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            // On success the images show the lit state, the stored state becomes true and the
            // service is started so it can read it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_open);
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this, true);
                    startService(new Intent(FlashLightActivity.this, ResidentNotifyService.class));
                }
            });
        } catch (Exception e) {
            // Covers failures such as Camera.open throwing; the images are set to the off look and
            // the stored state is left unchanged.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_close);
                }
            });
        }
    }

    /**
     * The camera is fully released rather than kept open, so the next turn-on goes through the
     * reopen path.
     */
    private void turnOffYourFlashLight() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_close);
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this, false);
                    startService(new Intent(FlashLightActivity.this, ResidentNotifyService.class));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the images keep the lit look, since the camera may still be running.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_open);
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reads the launch intent on every start, not the last broadcast, so a restart reapplies
        // it: launched with false, tapped on, then backgrounded and resumed, the light goes off
        // again.
        state = getIntent().getBooleanExtra("state", false);
        if (state) {
            turnOnYourFlashLight();
        } else {
            turnOffYourFlashLight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Releases the camera if the last switch left it open, so the light never outlives the
        // activity.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // Always records off and starts the service, whatever state the light was in.
        ResidenNotifyUtil.swichFlashLight(this, false);
        startService(new Intent(this, ResidentNotifyService.class));
        Constants.isOpenFlight = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flashlight_open:
                // Debug log of the stored state before toggling.
                DLog.e("************", ResidenNotifyUtil.getFlashLightState(this) + "****************");

                // Toggles from the state stored by ResidenNotifyUtil, not the state field: stored
                // true turns off, stored false turns on.
                if (ResidenNotifyUtil.getFlashLightState(this)) {
                    turnOffYourFlashLight();
                } else {
                    turnOnYourFlashLight();
                }
                break;
        }
    }
}
