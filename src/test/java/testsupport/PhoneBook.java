package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider, which Robolectric does not have: the people a test installs,
 * each {id, name, number}, served for the contacts and the phone-number tables alike.
 */
public class PhoneBook extends ContentProvider {

    private static String[][] people = {};

    /** Installs the phone book with these people, each {id, name, number}. */
    public static void install(String[]... entries) {
        people = entries;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] person : people) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(Phone.NUMBER)) {
                    row[i] = person[2];
                } else if (columns[i].equals(Phone.DISPLAY_NAME)) {
                    row[i] = person[1];
                } else if (columns[i].equals(ContactsContract.Contacts.HAS_PHONE_NUMBER)) {
                    row[i] = "1";
                } else if (columns[i].equals(ContactsContract.Contacts._ID) || columns[i].equals(Phone.CONTACT_ID)) {
                    row[i] = person[0];
                }
                // other columns, such as the photo, are empty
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
