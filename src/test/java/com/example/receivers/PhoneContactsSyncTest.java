package com.example.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;

import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Peer;
import testsupport.PhoneBook;

/** The phone book is sent to the server, whose answer marks which contacts use the app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest {

    @Test
    public void phoneBookIsSentAndAppUsersAreMarked() throws Exception {
        try (Peer dave = new Peer("+15550774002", "davepass")) {
            Backend.signIn("+15550774001", "erinpass");
            PhoneBook.install(new String[]{"11", "Dave", "+1 555-077-4002"}, new String[]{"12", "Nobody", "+1 555-077-4999"});
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            // the contacts setting as the sign-up screens leave it (country code 1)
            new com.ca.messaging.ContactSyncManager().setAutoRead(true, 1);

            // The next login (the app coming back to the foreground) reads the phone book.
            ContactSyncManager.reconnectOnStart();

            Backend.await("Dave marked as an app user", 20000, () -> isAppContact("+15550774002") == 1);
            assertEquals(0, isAppContact("+15550774999"));
        }
    }

    private static int isAppContact(String number) {
        try (Cursor c = AppDatabaseHelper.getContactsByField("contact_number", number)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("isAppContact")) : -1;
        }
    }
}
