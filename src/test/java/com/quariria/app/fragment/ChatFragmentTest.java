package com.quariria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Backend;

/** The Chat tab lists each one-to-one conversation with its latest message, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void listsConversationsWithTheirLatestMessage() {
        Backend.startProvider();
        // messages as the SDK saves them: received (status 2, sender 0) and sent (status 0, sender 1)
        AppDatabaseHelper.saveChatMessage("m1", "hello", 1000000L, 2, 0, 0, "+15550100005", "", 1, "", "", "", "", 0L, false);
        AppDatabaseHelper.saveChatMessage("m2", "report", 2000000L, 2, 0, 0, "+15550100006", "", 7, "", "",
                "application/pdf", "report.pdf", 1200L, false);
        AppDatabaseHelper.saveChatMessage("m3", "see you", 3000000L, 0, 1, 0, "+15550100005", "", 1, "", "", "", "", 0L, false);
        AppDatabaseHelper.saveGroup("g1", "Team", "", "+15550100007", "");
        AppDatabaseHelper.saveChatMessage("m4", "group hello", 4000000L, 2, 0, 1, "+15550100007", "g1", 1, "", "", "", "", 0L, false);

        ChatFragment.isChatOpen = false;
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Backend.idleMain();

        ListView list = (ListView) host.findViewById(R.id.fragment_chat_list);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "+15550100005", "see you");
        assertRow(list, 1, "+15550100006", "report.pdf");

        shadowOf(list).performItemClick(0);
        assertTrue(ChatFragment.isChatOpen);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+15550100005", chat.getStringExtra(host.getString(R.string.call_logs_intent_sender_key)));
        assertFalse(chat.getBooleanExtra(host.getString(R.string.call_logs_intent_is_group_key), true));
        // the list stops listening for the SDK's broadcasts with its view
        controller.destroy();
    }

    private static void assertRow(ListView list, int position, String title, String subtitle) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.fragment_row_title)).getText().toString());
        assertEquals(subtitle, ((TextView) row.findViewById(R.id.fragment_row_subtitle)).getText().toString());
    }
}
