/*
 * Picks a ScannerInterface implementation for the running device from Build.MANUFACTURER and
 * Build.MODEL, both lower-cased before matching. create(Context) walks an ordered chain of vendor
 * checks, most of which also require a vendor SDK class to load, and instantiates the match by
 * class name, ending with ZXing or a camera scanner. create(Activity) runs a similar chain without
 * class checks. When nothing matches there, createCameraScanner chooses between ML Kit and ZXing
 * depending on Google Play services. In both chains the first matching branch wins, so the order
 * of checks decides which implementation a device gets.
 */
package it.htg.logistica.scanner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;

import it.htg.logistica.utils.CameraScannerImpl;
import it.htg.logistica.utils.CustomScannerImpl;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.DatalogicScannerImpl;
import it.htg.logistica.utils.HoneywellScannerImpl;
import it.htg.logistica.utils.MLKitScannerImpl;
import it.htg.logistica.utils.RangerProScannerImpl;
import it.htg.logistica.utils.UrovoScannerImpl;
import it.htg.logistica.utils.Utils;
import it.htg.logistica.utils.ZXingScannerImpl;
import it.htg.logistica.utils.ZebraScannerImpl;

public class ScannerFactory {
    private static final String TAG = "ScannerFactory";

    public static ScannerInterface create(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model        = Build.MODEL.toLowerCase();
        // Logs the lower-cased identifiers that the checks below match against.
        Utils.logError(context, " - " + TAG + ": create() Manufacturer: [" + manufacturer + "] Model: [" + model + "]");
        // --- Device con scanner hardware proprietario (SDK disponibile) ---
        
        if (isHoneywell(manufacturer) && isClassAvailable("com.honeywell.aidc.AidcManager")) {
            // Reached only when the manufacturer matches and AidcManager can be loaded; otherwise
            // the chain moves on to the next vendor.
            return createInstance("it.htg.logistica.utils.HoneywellScannerImpl");
        }

        if (isUrovo(manufacturer) && isClassAvailable("android.device.ScanManager")) {
            return createInstance("it.htg.logistica.utils.UrovoScannerImpl");
        }

        if (isZebra(manufacturer) && isClassAvailable("com.symbol.emdk.EMDKManager")) {
            return createInstance("it.htg.logistica.utils.ZebraScannerImpl");
        }

        // Matches a manufacturer containing "datalogic" or "ranger" and requires the BarCodeReader
        // decoder class, the same class the CustomScannerImpl branch below checks.
        if (isDatalogic(manufacturer) && isClassAvailable("com.zebra.adc.decoder.BarCodeReader")) {
            return createInstance("it.htg.logistica.utils.DatalogicScannerImpl");
        }

        // ----------------Fallback (Ranger/V700) ---
        
        if (isV700(model) || (isCustom(manufacturer) && isRangerPro(model) && isClassAvailable("com.zebra.zebrascanner.ZebraScanner"))) {
            // A model containing "v700" takes this branch with no class check. Otherwise the
            // branch needs a "custom" manufacturer, a Ranger Pro model and the ZebraScanner class.
            // For example, model "V700" from any manufacturer gives RangerProScannerImpl.
            return createInstance("it.htg.logistica.utils.RangerProScannerImpl");
        }

        // -------------- Ranger_Pro (V710) ----------------
        
        if ((isV710(model) || isRangerPro(model)) && isClassAvailable("com.zebra.adc.decoder.BarCodeReader")) {
            // Reached by V710 or Ranger Pro models whose BarCodeReader class loads; without that
            // class they fall through to ZXing below.
            return createInstance("it.htg.logistica.utils.CustomScannerImpl");
        }

        // ---- Ranger_Pro (V710) o V700 fallback: ZXing ----
        
        if (isRangerPro(model) || isV710(model) || isV700(model) || isCustom(manufacturer)) {
            // Custom-branded devices, and listed models whose SDK checks failed, get ZXing
            // constructed directly.
            return new ZXingScannerImpl();
        }

        // --- Fallback finale: camera ---
        return new CameraScannerImpl();
    }

    // --- Helpers ---
    private static ScannerInterface createInstance(String className) {
        // Any exception from loading, constructing or casting the named class falls back to
        // CameraScannerImpl, so create(Context) always returns an instance.
        try {
            Class<?> cls = Class.forName(className);
            return (ScannerInterface) cls.newInstance();
        } catch (Exception e) {
            DLog.w(TAG, "Fallback to Camera: " + e.getMessage());
            return new CameraScannerImpl();
        }
    }

    /**
     * Only ClassNotFoundException counts as absent; Class.forName also initialises the class, and
     * other errors from that propagate.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the lower-cased manufacturer and matches substrings, so "Honeywell" and "Hand Held
     * Products" both match.
     */
    private static boolean isHoneywell(String m) {
        return m.contains("honeywell") || m.contains("hand held");
    }

    private static boolean isUrovo(String m) {
        return m.contains("urovo") || m.contains("idata");
    }

    private static boolean isZebra(String m) {
        return m.contains("zebra") || m.contains("motorola solutions");
    }

    private static boolean isCustom(String m) {
        return m.contains("custom");
    }

    private static boolean isV700(String m) {
        return m.contains("v700");
    }

    private static boolean isV710(String m) {
        return m.contains("v710");
    }

    private static boolean isRanger_Pro(String m) {
        return m.contains("Ranger_Pro");
    }

    private static boolean isDatalogic(String m) {
        return m.contains("datalogic") || m.contains("ranger") ;
    }


    /**
     * Builds implementations with new instead of by class name, and probes for no SDK classes. The
     * Zebra test here matches only "zebra", not "motorola solutions".
     */
    public static ScannerInterface create(Activity activity) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model        = Build.MODEL.toLowerCase();

        if (manufacturer.contains("honeywell")) {
            return new HoneywellScannerImpl();
        }
        if (manufacturer.contains("urovo") || manufacturer.contains("idata")) {
            return new UrovoScannerImpl();
        }
        if (manufacturer.contains("zebra")) {
            return new ZebraScannerImpl();
        }
        if (manufacturer.contains("datalogic")) {
            return new DatalogicScannerImpl();
        }
        if (isV700(model) || (isCustom(manufacturer) && isRangerPro(model))) {
            return new RangerProScannerImpl();
        }
        if (isV710(model) || isRangerPro(model)) {
            return new CustomScannerImpl();
        }
        // Devices that match none of the vendor or model rules get a camera-based scanner.
        return createCameraScanner(activity);
    }

    /**
     * Matches the lower-cased spellings "ranger_pro", "p-ranger" and "p_ranger" anywhere in the
     * model.
     */
    private static boolean isRangerPro(String m) {
        return m.contains("ranger_pro") || m.contains("p-ranger") || m.contains("p_ranger");
    }

    private static ScannerInterface createCameraScanner(Activity activity) {
        String model = android.os.Build.MODEL.toLowerCase();

        // Device problematici → ZXing
        if (model.contains("v700") || model.contains("Ranger_Pro") || isLowEndDevice()) {
            // Models containing "v700" get ZXing before Play services are checked.
            Utils.logError(activity, " - ScannerFactory: camera fallback → ZXingScannerImpl");
            return new ZXingScannerImpl();
        }
        // ML Kit is chosen only when Play services report SUCCESS; otherwise ZXing is used.
        if (isGmsAvailable(activity)) {
            Utils.logError(activity, " - ScannerFactory: camera fallback → MLKitScannerImpl");
            return new MLKitScannerImpl();
        }
        Utils.logError(activity, " - ScannerFactory: camera fallback → ZXingScannerImpl (no GMS)");
        return new ZXingScannerImpl();
    }

    /**
     * Any status other than ConnectionResult.SUCCESS, such as missing or outdated Play services,
     * counts as unavailable, and so does any exception.
     */
    private static boolean isGmsAvailable(Activity activity) {
        try {
            int result = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(activity);
            return result == com.google.android.gms.common.ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isLowEndDevice() {
        return false;
    }
}
