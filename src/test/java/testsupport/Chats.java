package testsupport;

import android.content.Intent;

import com.ca.location.ContactInfo;
import com.quariria.app.activity.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat screen as the home screen leaves it: the user signed in, the app's chat receiver registered. */
public final class Chats {

    private Chats() {
    }

    public static void signIn(String me) throws Exception {
        Backend.signIn(me, "mepass");
        new com.ca.messaging.ContactSyncManager().registerReceivers(new ContactInfo("", "",
                "com.quariria.app.receivers.ChatReceiver", "", "", ""));
    }

    /** The chat screen with that number. */
    public static ChatActivity screen(String with) {
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("Sender", with)).setup().get();
    }

    /** Signs in and opens the chat with that number. */
    public static ChatActivity open(String me, String with) throws Exception {
        signIn(me);
        return screen(with);
    }
}
