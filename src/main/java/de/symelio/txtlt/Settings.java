package de.symelio.txtlt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.File;

/**
 * Global settings of the application.
 */
public class Settings {

    // == Storage ==

    public static final File getDataFolder() {
        // Step 1: Open folder 'Documents'
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        // Step 2: Return custom folder
        final File folder = new File(documents, "RoboProSmart");

        // Create path
        if (!folder.exists()) {
            // A failed mkdirs surfaces as an unchecked exception to every caller.
            if (!folder.mkdirs()) {
                throw new RuntimeException("error while creating data folder");
            }
        }

        return folder;
    }

    // === File rights ===

    public static final int RIGHTS_WRITE_DATA = 2;
    public static final int RIGHTS_READ_DATA = 1;

    /**
     * Both read and write ask for WRITE_EXTERNAL_STORAGE. Returns false while the request is
     * pending, so the caller stops and the user must retry after granting.
     */
    public static final boolean ensureFileRights(Activity act, int requestCode) {
        // No runtime permissions before API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Otherwise check

        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

            return false;
        }

        return true;
    }
}
