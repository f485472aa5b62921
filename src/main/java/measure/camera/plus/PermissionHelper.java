/*
 * Wraps the camera-permission calls for an activity: checking, requesting with code 0 and asking
 * whether to show a rationale. When the permission is refused, it falls back to the app's settings
 * page through Analytics2.
 */
package measure.camera.plus;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The camera permission of the AR screen.
 */
public class PermissionHelper {

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // The answer arrives in the activity's onRequestPermissionsResult.
    public static void requestCameraPermission(Activity activity) {
        // Request code 0 is the code the activity's result handler receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
    }

    /**
     * Android returns false both before the first request and after the user picks "don't ask
     * again".
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static void launchPermissionSettings(Activity activity) {
        Analytics2.openPermissionSettings(activity);
    }
}
