package it.htg.logistica.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import it.htg.logistica.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, managers and requests.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String DATE_LOG_PATTERN = "yyyyMMdd";
    private static final String TIMESTAMP_PATTERN = "dd/MM/yyyy HH:mm:ss";

    private static final String DEVICE_ID_FALLBACK = "UNKNOWN";

    /**
     * Serialises the appends to the daily log file, which is written from several threads.
     */
    private static final Object logLock = new Object();

    /**
     * Appends "timestamp message" as one line to today's log file,
     * files/logs/LOGPLM_yyyyMMdd.LOG. FtpSessionBuffer finds it there by the .LOG extension and
     * by getTodayDateLog in its name. Write errors are ignored.
     */
    public static void logError(Context context, String message) {
        if (context == null) return;
        File folder = getFilesFolder(context, Constants.FILE_FOLDER_LOG);
        File file = new File(folder, Constants.FILE_PREFIXLOG + getTodayDateLog() + Constants.FILE_EXTENSION_LOG);
        synchronized (logLock) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(getCurrentTimestamp() + " " + message + "\n");
            } catch (IOException e) {
                DLog.e(TAG, "logError IOException " + e.getMessage());
            }
        }
    }

    /**
     * Current date and time as dd/MM/yyyy HH:mm:ss.
     */
    public static String getCurrentTimestamp() {
        return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.ITALY).format(new Date());
    }

    /**
     * Today as dd/MM/yyyy, for display.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.ITALY).format(new Date());
    }

    /**
     * Today as yyyyMMdd, the date part of the log file names.
     */
    public static String getTodayDateLog() {
        return new SimpleDateFormat(DATE_LOG_PATTERN, Locale.ITALY).format(new Date());
    }

    /**
     * Settings.Secure.ANDROID_ID, or "UNKNOWN" when it is missing. It goes raw into request URLs.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            DLog.e(TAG, "getDeviceId " + e.getMessage());
        }
        return (id == null || id.isEmpty()) ? DEVICE_ID_FALLBACK : id;
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String VersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, "VersionName NameNotFoundException " + e.getMessage());
            return "";
        }
    }

    /**
     * Shows a long toast. colorInt is an already resolved colour; it tints the toast's view when
     * the toast has one (text toasts on recent Android have none). Calls from a background thread
     * are moved to the main thread.
     */
    public static void showCustomToast(final Context context, final String message, final int colorInt) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showCustomToast(context, message, colorInt));
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(colorInt);
        }
        toast.show();
    }

    /**
     * The folder name under the app's files dir, created if missing.
     */
    public static File getFilesFolder(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Opens the system wireless settings.
     */
    public static void startNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DLog.e(TAG, "startNetworkSettings " + e.getMessage());
        }
    }

    /**
     * The trimmed value as an int, or defaultValue when it is null, blank or not an integer.
     */
    public static int safeParseInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
