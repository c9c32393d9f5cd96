package com.quariria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.activity.CallLogsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import testsupport.Backend;

/** The History tab lists the latest call with each number from the SDK's call log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsFragmentTest {

    @Test
    public void showsTheLatestCallOfEachNumberNewestFirst() {
        Backend.startProvider();
        // rows as the SDK's call handling saves them
        AppDatabaseHelper.saveCallLog("Alice", "+15550100001", "OUTGOING AUDIO CALL", 1000000L, "00:10", "", "call-1");
        AppDatabaseHelper.saveCallLog("Unknown", "+15550100002", "MISSED VIDEO CALL", 2000000L, "00:00", "", "call-2");
        AppDatabaseHelper.saveCallLog("Alice", "+15550100001", "INCOMING AUDIO CALL", 3000000L, "00:42", "", "call-3");

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallLogsFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Backend.idleMain();

        ListView list = (ListView) host.findViewById(R.id.fragment_call_logs_list);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Alice", "INCOMING AUDIO CALL");
        assertRow(list, 1, "+15550100002", "MISSED VIDEO CALL");
        assertEquals(R.drawable.ic_incoming_call, ((Map<?, ?>) list.getAdapter().getItem(0)).get("icon"));
        assertEquals(R.drawable.ic_missed_call_video, ((Map<?, ?>) list.getAdapter().getItem(1)).get("icon"));

        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(CallLogsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("+15550100002", details.getStringExtra("RecentsNumber"));
        assertEquals("MISSED VIDEO CALL", details.getStringExtra("RecentsDirection"));
        assertEquals("0", details.getStringExtra("isAppContact"));
        // the list stops listening for the SDK's broadcasts with its view
        controller.destroy();
    }

    private static void assertRow(ListView list, int position, String title, String subtitle) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.fragment_row_title)).getText().toString());
        assertEquals(subtitle, ((TextView) row.findViewById(R.id.fragment_row_subtitle)).getText().toString());
    }
}
