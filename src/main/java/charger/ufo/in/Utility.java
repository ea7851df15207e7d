/*
 * Five public checks share one private helper, and each passes its permission with its own request
 * code. The code comes back in the Activity's permission result, so the distinct values 121 to 125
 * tell the answers apart.
 */
package charger.ufo.in;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks: each returns true when the permission is granted; when it is not, it asks the user for it
 * (if the context is an Activity) and returns false. Callers check again the next time the user acts.
 */
public class Utility {

    public static final int REQUEST_READ_EXTERNAL = 121;
    public static final int REQUEST_CAMERA = 122;
    public static final int REQUEST_WRITE_EXTERNAL = 123;
    public static final int REQUEST_FINE_LOCATION = 124;
    public static final int REQUEST_CALL = 125;

    public static boolean checkPermissionReadExternal(Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                REQUEST_READ_EXTERNAL);
    }

    public static boolean checkPermissionCamera(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public static boolean checkPermissionWriteExternal(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_WRITE_EXTERNAL);
    }

    public static boolean checkPermissionFineLocation(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION,
                REQUEST_FINE_LOCATION);
    }

    public static boolean checkPermissionCall(Context context) {
        return checkPermission(context, Manifest.permission.CALL_PHONE, REQUEST_CALL);
    }

    private static boolean checkPermission(Context context, String permission,
                                           int requestCode) {
        // A null context gives false without asking.
        if (context == null) {
            return false;
        }
        // Below Android 6.0 (API 23) permissions are granted at install time, so there is nothing
        // to ask at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can show the system prompt. For any other context the method returns
        // false and the user is never asked.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{permission}, requestCode);
        }
        // The method also returns false right after asking, because the user's answer arrives
        // later and asynchronously.
        return false;
    }
}
