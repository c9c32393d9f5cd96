package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void promotionalPushIsListedAndTurnsReadWhenTapped() {
        Map<String, String> data = new HashMap<>();
        data.put("text", "253");
        data.put("promotionaltype", "offer");
        data.put("promotionalmessage", "Half price calls this weekend");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("operator", "promo-1", data));
        Backend.await("stored promotion", 10000, () -> storedPromotions() == 1);

        ListView list = openPromotions();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Half price calls this weekend", message(list, 0).getText().toString());
        assertEquals(Color.parseColor("#B3000000"), message(list, 0).getCurrentTextColor());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals(Color.parseColor("#b2b2b2"), message(list, 0).getCurrentTextColor());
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
