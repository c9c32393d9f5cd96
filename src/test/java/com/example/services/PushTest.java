package com.example.services;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.example.db.AppDatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import testsupport.Backend;

/** A push delivered by Firebase reaches MyFirebaseMessagingService and lands in the database. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        Backend.startProvider();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void promotionalPushIsStored() {
        Map<String, String> data = new HashMap<>();
        data.put("text", "253");
        data.put("promotionaltype", "offer");
        data.put("promotionalmessage", "Half price today");
        service.onMessageReceived(new RemoteMessage("operator", "promo-1", data));

        Backend.await("promotional row", 5000, () -> count(AppDatabaseHelper.getPromotionalByField("promotionalmessageid", "promo-1")) == 1);
        try (Cursor c = AppDatabaseHelper.getPromotionalByField("promotionalmessageid", "promo-1")) {
            c.moveToFirst();
            assertEquals("Half price today", c.getString(c.getColumnIndexOrThrow("promotionalmessagemessage")));
            assertEquals("offer", c.getString(c.getColumnIndexOrThrow("promotionalmessagetype")));
        }
    }

    @Test
    public void chatPushIsStoredAsAnIncomingMessage() {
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
        service.onMessageReceived(new RemoteMessage("operator", "m-9", data));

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
