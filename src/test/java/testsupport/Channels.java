package testsupport;

import android.database.Cursor;

import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;

/** The user's own profile and channels as the app's database keeps them. */
public final class Channels {

    private Channels() {
    }

    /** What the profile screen leaves: the user's own profile row, which the channel and stream answers read. */
    public static void setProfile(String number) {
        new ContactSyncManager().updateProfileImage("Alice", "on air", "", "contact", "", 0);
        Backend.await("own profile", 10000, () -> {
            Cursor c = AppDatabaseHelper.getMyProfile();
            boolean stored = c.moveToNext() && number.equals(c.getString(c.getColumnIndexOrThrow("sUserId")));
            c.close();
            return stored;
        });
    }

    public static String field(String channelId, String column) {
        Cursor c = AppDatabaseHelper.getUserChannelById(channelId);
        String value = c.moveToNext() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        c.close();
        return value;
    }
}
