/*
 * Checks and requests Android runtime permissions for location, camera, SMS, calls and phone state
 * on behalf of an Activity. Each has method asks ContextCompat whether the permissions are
 * granted. Each request method passes a permission list to ActivityCompat.requestPermissions with
 * its own request code, so the user's answer arrives later in the Activity's
 * onRequestPermissionsResult rather than as a return value. Location depends on the Android
 * version: background location and foreground-service location only exist from certain API levels.
 * From Android 11, background location is asked for in a second request, made after fine and
 * coarse are held.
 */
package it.htg.logistica.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    /**
     * Request codes come back in the Activity's onRequestPermissionsResult, where they tell which
     * request a set of grant results belongs to, so each request type here has its own value.
     */
    public static final int REQUEST_ALL_PERMISSIONS = 200;
    public static final int REQUEST_CODE_LOCATION = 100;
    public static final int REQUEST_CODE_CAMERA = 101;
    public static final int REQUEST_CODE_SMS = 102;
    public static final int REQUEST_CODE_CALL = 103;
    public static final int REQUEST_CODE_PHONE = 104;

    /**
     * True only when both fine and coarse are granted; holding only coarse, as after the user
     * picks approximate location, gives false.
     */
    public static boolean hasLocationPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Android 10 (Q) there is no separate background permission because foreground location
     * covers it, so the check passes without asking the system.
     */
    public static boolean hasBackgroundLocationPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * FOREGROUND_SERVICE_LOCATION exists from Android 14 (UPSIDE_DOWN_CAKE), so on older versions
     * this returns true.
     */
    public static boolean hasForegroundServiceLocationPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.FOREGROUND_SERVICE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The list depends on the API level. API 28 asks for fine and coarse. API 29 asks for fine,
     * coarse and background together. API 31 without fine and coarse asks for just those two, and
     * a second call once they are granted asks for background alone. API 34 adds
     * FOREGROUND_SERVICE_LOCATION to whichever list results.
     */
    public static void requestLocationPermissions(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        // From Android 11 (R) the system ignores a request that joins background location to
        // foreground location, so there background is asked for alone, by a call made once fine
        // and coarse are held.
        boolean backgroundOnly = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasLocationPermissions(activity);
        if (!backgroundOnly) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Background is added on Android 10 itself, where it may go with foreground, and on 11 and
        // later only in the background-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || backgroundOnly)) {
            permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        }
        ActivityCompat.requestPermissions(
                activity,
                permissionsToRequest.toArray(new String[0]),
                REQUEST_CODE_LOCATION
        );
    }

    // Codici di richiesta personalizzati
    protected static final int REQUEST_GPS_PERMISSION = 0;
    protected static final int REQUEST_BACKGROUND_GPS_PERMISSION = 0;


    /**
     * When something is missing, this starts a request and returns false at once, and the caller
     * must check again after the answer. On Android 10 and later it takes two passes: the first
     * call asks for fine and coarse. Only a call made after they are granted asks for background,
     * and true comes once all three are held. Below Android 10 fine and coarse are enough.
     */
    public static boolean checkGPSPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Controllo permessi di localizzazione in foreground
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_GPS_PERMISSION
                );
                return false;
            } else {
                // Controllo permesso di background in Android 10+
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            REQUEST_BACKGROUND_GPS_PERMISSION
                    );
                    return false;
                }
            }
        } else {
            // Permessi di localizzazione per Android 9 e inferiori
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_GPS_PERMISSION
                );
                return false;
            }
        }
        return true;
    }


    /**
     * Each single-permission pair checks or requests one permission, and the request uses the
     * pair's own code from the constants above.
     */
    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA);
    }

    public static boolean hasSmsPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestSmsPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.SEND_SMS},
                REQUEST_CODE_SMS);
    }

    public static boolean hasCallPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CALL_PHONE},
                REQUEST_CODE_CALL);
    }

    public static boolean hasPhonePermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestPhonePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_CODE_PHONE);
    }


    /**
     * Returns a new array on each call, holding the same permission the matching request method
     * asks for, so a caller can change the array without affecting later calls.
     */
    public static String[] getPhonePermissionsArray() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static String[] getCameraPermissionsArray() {
        return new String[]{Manifest.permission.CAMERA};
    }



}
