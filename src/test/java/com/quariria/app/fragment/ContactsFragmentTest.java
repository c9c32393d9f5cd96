package com.quariria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.activity.CallLogsDetailsActivity;
import com.quariria.app.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.Backend;

/** The Contacts tab lists the synced phone contacts by name and marks the app's users. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private static ContentValues phoneContact(String id, String name, String number) {
        // the row the SDK's contact sync makes of a phone contact
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("contact_name", name);
        row.put("contact_number", number);
        row.put("isAppContact", 0);
        row.put("rawnumber", number);
        row.put("isdirectcontact", 0);
        row.put("contacttype", 0);
        row.put("isacinquired", 1);
        return row;
    }

    @Test
    public void listsContactsByNameAndOpensChatForAppUsers() {
        Backend.startProvider();
        List<ContentValues> contacts = new ArrayList<>();
        contacts.add(phoneContact("2", "Carol", "+15550100004"));
        contacts.add(phoneContact("1", "Bob", "+15550100003"));
        AppDatabaseHelper.saveContacts(contacts);
        // the server's answer: Carol uses the app
        AppDatabaseHelper.markAppContacts(Collections.singletonList("+15550100004"));

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Backend.idleMain();

        ListView list = (ListView) host.findViewById(R.id.fragment_contacts_list);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Bob", "+15550100003", "");
        assertRow(list, 1, "Carol", "+15550100004", host.getString(R.string.u2_app_user));

        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+15550100004", chat.getStringExtra(host.getString(R.string.call_logs_intent_sender_key)));

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(CallLogsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("+15550100003", details.getStringExtra("RecentsNumber"));
        // the list stops listening for the SDK's broadcasts with its view
        controller.destroy();
    }

    private static void assertRow(ListView list, int position, String title, String subtitle, String extra) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.fragment_row_title)).getText().toString());
        assertEquals(subtitle, ((TextView) row.findViewById(R.id.fragment_row_subtitle)).getText().toString());
        assertEquals(extra, ((TextView) row.findViewById(R.id.fragment_row_extra)).getText().toString());
    }
}
