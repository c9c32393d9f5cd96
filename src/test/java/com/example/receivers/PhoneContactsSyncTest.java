package com.example.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Peer;

/** The phone book is sent to the server, whose answer marks which contacts use the app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest {

    /** The phone's contacts provider, which Robolectric does not have: two people. */
    public static class PhoneBook extends ContentProvider {
        private static final String[][] PEOPLE = {
                {"11", "Dave", "+1 555-077-4002"},
                {"12", "Nobody", "+1 555-077-4999"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] person : PEOPLE) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equals(Phone.NUMBER)) {
                        row[i] = person[2];
                    } else if (columns[i].equals(Phone.DISPLAY_NAME)) {
                        row[i] = person[1];
                    } else {
                        row[i] = person[0];
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneBookIsSentAndAppUsersAreMarked() throws Exception {
        try (Peer dave = new Peer("+15550774002", "davepass")) {
            Backend.signIn("+15550774001", "erinpass");
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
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
