package com.example.services;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.example.db.AppDatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import testsupport.Backend;

/**
 * A push delivered by Firebase reaches MyFirebaseMessagingService and lands in the database (a
 * promotional push: ViewMyPromotionsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void chatPushIsStoredAsAnIncomingMessage() {
        Backend.startProvider();
        Map<String, String> data = new HashMap<>();
        data.put("text", "9");
        data.put("smobnu", "+15550775002");
        data.put("uchatid", "push-chat-1");
        data.put("stchattype", "1");
        data.put("data", "hello from a push");
        data.put("usendtime", "1700000000000");
        data.put("sfilename", "");
        data.put("sthumbnailurl", "");
        data.put("scontenttype", "");
        data.put("ufilesize", "0");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("operator", "m-9", data));

        Backend.await("chat row", 5000, () -> count(AppDatabaseHelper.getChatsByField("chat_id", "push-chat-1")) == 1);
        try (Cursor c = AppDatabaseHelper.getChatsByField("chat_id", "push-chat-1")) {
            c.moveToFirst();
            assertEquals("hello from a push", c.getString(c.getColumnIndexOrThrow("message")).trim());
            assertEquals("+15550775002", c.getString(c.getColumnIndexOrThrow("destination_number")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("isSender")));
        }
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
