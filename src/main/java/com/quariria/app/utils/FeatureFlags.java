/*
 * Holds two global flags, both false at start, that any code may set.
 */
package com.quariria.app.utils;

public class FeatureFlags {
    public static boolean isDebugMode = false;
    public static boolean isChatScreenOpen = false;
}
