package com.ca.messaging;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.example.db.AppDatabaseHelper;

/**
 * Read access to the SDK database for the screens. Each method is the AppDatabaseHelper query
 * for the same arguments.
 */
public class ContactStore {

    /** Groups whose column equals value. */
    public static Cursor getGroupsByField(String column, String value) {
        return AppDatabaseHelper.getGroupsByField(column, value);
    }

    /** The contact with this number. */
    public static Cursor getContactByNumber(String number) {
        return AppDatabaseHelper.getContactByNumber(number);
    }

    /** Messages of this conversation with status 2 or 3 (not yet read). */
    public static Cursor getUnreadChats(String number) {
        return AppDatabaseHelper.getChatsByGroupingIdentifier(number);
    }

    /** Profiles whose column equals value. */
    public static Cursor getProfilesByField(String column, String value) {
        return AppDatabaseHelper.getAllProfileByField(column, value);
    }

    /** Chat messages whose column equals value, oldest first. */
    public static Cursor getChatsByField(String column, String value) {
        return AppDatabaseHelper.getChatsByField(column, value);
    }

    /** Call log rows whose column equals value, newest first. */
    public static Cursor getCallLogsByField(String column, String value) {
        return AppDatabaseHelper.getCallLogsByField(column, value);
    }

    public static Bitmap getBitmap(String id) {
        return AppDatabaseHelper.getImageBitmap(id);
    }

    public static String getPhoneNumber() {
        return AppDatabaseHelper.getSettingString("setings_phoneNumber");
    }

    public static String getRandomId() {
        return AppDatabaseHelper.getSettingString("setings_randomid");
    }

    public static boolean isLoggedIn() {
        return "1".equals(AppDatabaseHelper.getSettingString("setings_loginstatus"));
    }

    /** The destination active when no chat screen is open: the user's own number. */
    public static String getActiveDestination() {
        return getPhoneNumber();
    }
}
