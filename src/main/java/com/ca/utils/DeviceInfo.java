package com.ca.utils;

import android.os.Build;

/**
 * Describes the device for the login request.
 */
public class DeviceInfo {

    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
