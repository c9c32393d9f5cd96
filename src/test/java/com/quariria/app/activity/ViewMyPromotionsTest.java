package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.AppDatabaseHelper;
import com.example.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quariria.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import testsupport.Backend;

/** Promotional pushes land in the promotions screen; a tapped one turns read. */
@RunWith(RobolectricTestRunner.class)
public class ViewMyPromotionsTest {

    @Before
    public void database() {
        Backend.startProvider();
    }

    private static int storedPromotions() {
        Cursor c = AppDatabaseHelper.getPromotionalMessages();
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static ListView openPromotions() {
        ViewMyPromotionsActivity screen = Robolectric.buildActivity(ViewMyPromotionsActivity.class).setup().get();
        return (ListView) screen.findViewById(R.id.lv_promotions);
    }

    private static TextView message(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment_title);
    }

    private static void push(String id, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("text", "253");
        data.put("promotionaltype", "offer");
        data.put("promotionalmessage", message);
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("operator", id, data));
    }

    @Test
    public void promotionalPushIsListedAndTurnsReadWhenTapped() {
        push("promo-1", "Half price calls this weekend");
        Backend.await("stored promotion", 10000, () -> storedPromotions() == 1);

        ListView list = openPromotions();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Half price calls this weekend", message(list, 0).getText().toString());
        assertEquals(Color.parseColor("#B3000000"), message(list, 0).getCurrentTextColor());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals(Color.parseColor("#b2b2b2"), message(list, 0).getCurrentTextColor());
    }

    @Test
    public void promotionHeldAtTheServerAndPushedAlonePostsItsNotification() throws Exception {
        String number = "+15550936001";
        IncomingCallActivityTest.signIn(number);
        Backend.server().holdPromotion(number);
        push("promo-3", "Free minutes today");
        // the login after the push finds the held promotion and fetches the pending notifications
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await("the promotion's notification", 20000, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification offer = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Free minutes today", offer.extras.getString(Notification.EXTRA_TEXT));

        // its tap opens the promotions through the home screen
        Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(offer.contentIntent).getSavedIntent()).setup();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(ViewMyPromotionsActivity.class.getName()));
        ListView list = (ListView) Robolectric.buildActivity(ViewMyPromotionsActivity.class, started).setup().get().findViewById(R.id.lv_promotions);
        assertEquals("Free minutes today", message(list, 0).getText().toString());
    }

    @Test
    public void newestPromotionComesFirstAndNoneShowsTheEmptyText() {
        ListView empty = openPromotions();
        assertEquals(View.VISIBLE, empty.getRootView().findViewById(R.id.tv_no_promotions).getVisibility());

        AppDatabaseHelper.savePromotional("promo-1", "253", "offer", "First offer", "0");
        AppDatabaseHelper.savePromotional("promo-2", "253", "offer", "Second offer", "0");
        ListView list = openPromotions();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Second offer", message(list, 0).getText().toString());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.tv_no_promotions).getVisibility());
    }
}
