/*
 * Finds camera ids by facing through the old Camera API and reports a camera's sensor resolution
 * through camera2. The index from the old API is passed to camera2 as its id string. A -1 from the
 * finders flows through to "0MP".
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Size;

import java.util.Locale;

public class CameraUtils {

    /**
     * Id of the first front camera, or -1.
     */
    public static int HasFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Id of the first back camera, or -1.
     */
    public static int HasBackCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Returns the lowest index with the wanted facing, or -1 when none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sensor resolution of the camera in megapixels, e.g. "12.2MP"; "0MP" for -1 or when it
     * cannot be read. Reading the sensor size needs no camera permission.
     */
    public static String getCameraPixels(Context context, int cameraId) {
        long pixels = 0;
        // camera2 needs API 21; below that, or for -1, the answer is "0MP".
        if (cameraId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Any exception from the lookup, such as an unknown id, leaves pixels at 0.
                Size size = cameraManager.getCameraCharacteristics(String.valueOf(cameraId))
                        .get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                if (size != null) {
                    // The product is taken as a long: 4000 x 3000 = 12000000, which prints as
                    // "12.0MP".
                    pixels = (long) size.getWidth() * size.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pixels == 0) {
            return "0MP";
        }
        // Decimal megapixels, formatted with Locale.US so the decimal mark is a dot in every
        // locale.
        return String.format(Locale.US, "%.1fMP", pixels / 1000000f);
    }
}
