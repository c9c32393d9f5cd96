package com.quariria.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.messaging.ContactStore;
import com.ca.signal.ReceiverNames;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PreferenceProvider;

/**
 * Receives the SDK's broadcast of a new chat message (extras "chatid", "message",
 * "isgroupmessage", "destinationnumber", "groupid", "destinationname") and passes it on, with the
 * same action and extras, to the screens listening through LocalBroadcastManager. For a received
 * message of a conversation not open on screen, it also notifies: one notification per conversation,
 * whose id is the hash of the number's digits and whose text collects the messages under the
 * preference of those digits until the chat screen opens and clears both.
 */
public class ChatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent(ReceiverNames.chatReceiver);
        localIntent.putExtras(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        try {
            String destination = intent.getStringExtra("destinationnumber");
            String message = intent.getStringExtra("message");
            PreferenceProvider preferences = new PreferenceProvider(context);
            if (destination == null || destination.equals(preferences.getString("activeDestination"))) {
                return;
            }
            // The broadcast also comes for the user's own messages (isSender 1), which need no notice.
            Cursor row = ContactStore.getChatsByField("chat_id", intent.getStringExtra("chatid"));
            boolean received = row.moveToFirst() && row.getInt(row.getColumnIndexOrThrow("isSender")) == 0;
            row.close();
            if (!received) {
                return;
            }
            String key = destination.replaceAll("[^0-9]", "");
            String text = preferences.getString(key);
            text = text.isEmpty() ? message : text + "\n" + message;
            preferences.putString(key, text);

            String name = intent.getStringExtra("destinationname");
            String title = name == null || name.isEmpty() ? destination : name;
            AppUtils.sendNotification(title, text, destination, "Notification", key.hashCode(), context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
