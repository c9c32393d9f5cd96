package com.quariria.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions the app asks for at start: contacts, calls (microphone, camera, phone
 * state), chat attachments (storage, location).
 */
public class PermissionUtils {

    public static String[] permissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /** The code onRequestPermissionsResult sees for the request made by requestPermissions. */
    public static int requestCode = 100;

    /** True only when every permission in the list is granted. */
    public static boolean hasPermissions(Context context, String[] permissionList) {
        for (String permission : permissionList) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasReadStoragePermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasContactsPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasLocationPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasAudioPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.CAMERA);
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
