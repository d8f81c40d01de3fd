package com.app.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Gate of the theme and background screens: they read and save images in the shared storage.
 */
public class ThemeHelper {

    /**
     * Matched in onRequestPermissionsResult; must differ from Constants.REQUEST_APP_SETTINGS
     * (1001).
     */
    public static final int REQUEST_STORAGE = 1020;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the storage permissions are granted, so the screens may open.
     */
    public boolean hasStoragePermission(Activity activity) {
        for (String permission : STORAGE_PERMISSIONS) {
            // Both must be granted; one refusal keeps the screens closed.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the user for the storage permissions that are missing.
     */
    public void requestStoragePermission(Activity activity) {
        try {
            // The user is asked only for those not granted; granted ones come back as granted.
            activity.requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
