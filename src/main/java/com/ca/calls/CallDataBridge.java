/*
 * Static pass-throughs from call-side code to the promotional-message store in AppDatabaseHelper.
 * Rows can be deleted by index, have one field updated by id, be cleared all at once, or be read
 * back as a Cursor.
 */
package com.ca.calls;

import android.database.Cursor;

import com.example.db.AppDatabaseHelper;

public class CallDataBridge {

    public static void deletePromotionAt(int index) {
        AppDatabaseHelper.deletePromotionalAt(index);
        AppDatabaseHelper.getPromotionalMessages();
    }

    public static void updatePromotionField(String id, String field, String value) {
        AppDatabaseHelper.updatePromotionalField(id, field, value);
    }

    public static void clearPromotions() {
        AppDatabaseHelper.clearPromotionalMessages();
    }

    /**
     * queryPromotions is the only instance method here, so it needs a CallDataBridge object while
     * the others are called on the class.
     */
    public Cursor queryPromotions() {
        return AppDatabaseHelper.getPromotionalMessages();
    }

}
