/*
 * Reports whether the device has any camera, asking the package manager first and counting cameras
 * second.
 */
package com.midadex.videoslide.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtil {

    /** True when the device has a camera, front or back. */
    public static boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        }
        // Fallback for when the feature flag is absent; any error from the camera service counts
        // as no camera.
        try {
            return Camera.getNumberOfCameras() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
