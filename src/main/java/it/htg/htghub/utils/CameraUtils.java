/*
 * Launches an external camera app that writes a photo into a file the caller supplies, and renames
 * captured files into the image folder. Both launch methods run the same steps in order: check the
 * permission, check that some app handles the capture intent, build a FileProvider URI for the
 * file, then start the activity. Each outcome is reported through the callback. moveFiles works on
 * its own, on parallel lists of source paths and target names.
 */
package it.htg.htghub.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.htg.logistica.Constants;
import it.htg.logistica.R;
import it.htg.logistica.manager.PermissionsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class CameraUtils {

    private static final String TAG = CameraUtils.class.getSimpleName();
    /**
     * Only the FragmentActivity overload uses this; the Fragment overload takes its request code
     * from the caller.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10; // Richiesta interna

    // Callback per comunicare il path della foto
    public interface CameraCallback {
        /**
         * Called right after the camera activity starts, not when the picture is saved, so whether
         * a photo exists must still be read from the activity result.
         */
        void onPhotoPathReady(String photoPath);
        void onError(String message);
    }

    /**
     * Avvia la fotocamera da FragmentActivity
     */
    public static void startCaptureImage(FragmentActivity activity, File file, CameraCallback callback) {
        // When the permission is missing it only asks for it and returns without calling the
        // callback, so the caller must start the capture again after the user grants it.
        if (!PermissionsManager.hasCameraPermissions(activity)) {
            PermissionsManager.requestCameraPermissions(activity);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE, and
        // this is reported through onError instead of starting the intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError("Nessuna app fotocamera disponibile");
            return;
        }

        try {
            if (file == null) {
                callback.onError("File foto non creato");
                return;
            }
            String photoPath = file.getAbsolutePath();
            // The authority comes from a string resource and must match a provider the app
            // declares; getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths, and the catch turns that into onError.
            Uri imageUri = FileProvider.getUriForFile(activity,
                    activity.getString(R.string.str_package_provider),
                    file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
            callback.onPhotoPathReady(photoPath);
        } catch (Exception e) {
            DLog.e(TAG, "startCaptureImage error: " + e.getMessage());
            callback.onError(e.getMessage());
        }
    }

    /**
     * Avvia la fotocamera da Fragment
     */
    public static void startCaptureImage(Fragment fragment, File file, int requestCode, CameraCallback callback) {
        // A detached fragment has no activity to start from, so it returns without any callback.
        if (fragment.getActivity() == null || !fragment.isAdded()) return;

        if (!PermissionsManager.hasCameraPermissions(fragment.getActivity())) {
            PermissionsManager.requestCameraPermissions(fragment.getActivity());
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            callback.onError("Nessuna app fotocamera disponibile");
            return;
        }

        try {
            if (file == null) {
                callback.onError("File foto non creato");
                return;
            }
            String photoPath = file.getAbsolutePath();
            Uri imageUri = FileProvider.getUriForFile(fragment.requireContext(),
                    fragment.getString(R.string.str_package_provider),
                    file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Starting from the fragment sends the result to the fragment's onActivityResult with
            // the caller's requestCode.
            fragment.startActivityForResult(intent, requestCode);
            callback.onPhotoPathReady(photoPath);
        } catch (Exception e) {
            DLog.e(TAG, "startCaptureImage fragment error: " + e.getMessage());
            callback.onError(e.getMessage());
        }
    }

    /**
     * Sposta i file appena scattati in destinazione con rinomina
     */
    public static void moveFiles(Context context, ArrayList<String> photoUriList, ArrayList<String> photoNamesList, String tag) {
        // The lists pair by index: the file at path i of photoUriList is moved to the name at i of
        // photoNamesList, and a size mismatch stops the method before any file is touched.
        if (photoUriList == null || photoNamesList == null) return;

        int itemsCount = photoUriList.size();
        if (itemsCount != photoNamesList.size()) {
            DLog.e(tag, "moveFiles: photoUriList e photoNamesList hanno dimensioni diverse");
            return;
        }

        for (int i = 0; i < itemsCount; i++) {
            String src = photoUriList.get(i);
            String dstName = photoNamesList.get(i);
            File sourceFile = new File(src);
            // The check is case-sensitive, so "A.JPG" becomes "A.JPG.jpg".
            if (!dstName.endsWith(Constants.IMAGE_EXTENSION)) {
                dstName += Constants.IMAGE_EXTENSION;
            }
            File destFile = new File(Utils.getFilesFolder(context, Constants.IMAGE_FOLDER), dstName);
            // renameTo returns false instead of throwing; a failed item is only logged and the
            // loop moves on, so some files can be moved and others left in place.
            boolean rename = sourceFile.renameTo(destFile);
            DLog.v(tag, "moveFiles: " + sourceFile.getName() + " → " + destFile.getName() + " : " + rename);
            if (!rename) DLog.e(tag, "moveFiles: spostamento fallito per " + sourceFile.getAbsolutePath());
        }
    }
}
