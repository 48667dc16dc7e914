package it.htg.logistica.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which files (by name) have already been uploaded, as a string set in
 * SharedPreferences.
 */
public class UploadTracker {

    private static final String PREF_UPLOAD_TRACKER = "PrefUploadTracker";
    private static final String KEY_UPLOADED = "uploaded";

    /**
     * Adds the names to the uploaded set. A new set is stored, because the one returned by
     * getStringSet must not be changed.
     */
    public static synchronized void markAllAsUploaded(Context context, Set<String> fileNames) {
        SharedPreferences prefs = getPrefs(context);
        Set<String> uploaded = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<>()));
        uploaded.addAll(fileNames);
        prefs.edit().putStringSet(KEY_UPLOADED, uploaded).apply();
    }

    public static synchronized boolean isUploaded(Context context, String fileName) {
        return getPrefs(context).getStringSet(KEY_UPLOADED, new HashSet<>()).contains(fileName);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_UPLOAD_TRACKER, Context.MODE_PRIVATE);
    }
}
