package com.quariria.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.ca.messaging.ContactStore;
import com.example.proto.Message;
import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Backend;
import testsupport.Chats;
import testsupport.Peer;

/** The long-press menu of a chat message: copy and delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMenuTest {

    static final String ME = "+15550443001", BOB = "+15550443002";

    /** Opens the chat with bob and waits for the message bob sends to show. */
    private static ListView chatWithReceived(Peer bob, Message.MessageType type, String text) throws Exception {
        ChatActivity chat = Chats.open(ME, BOB);
        bob.send(9, Message.Envelope.newBuilder().setChat(Message.Chat.newBuilder().setHeader(bob.header())
                .setCallId(ME).setUserId("menu-1").setMessage(text).setMessageType(type)
                .setTimestamp(System.currentTimeMillis())));
        ListView list = chat.findViewById(R.id.chat_data);
        Backend.await("received row", 10000, () -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** Long-presses the received message of the first row and returns the menu it opens. */
    private static Dialog longPress(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.chat_receive_text).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ListView list = chatWithReceived(bob, Message.MessageType.E_TEXTPLAIN, "meet at noon");

            Dialog menu = longPress(list);
            View copy = menu.findViewById(R.id.ll_contact_invite);
            assertEquals(View.VISIBLE, copy.getVisibility());
            copy.performClick();

            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void deleteRemovesTheMessageFromScreenAndStore() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ListView list = chatWithReceived(bob, Message.MessageType.E_LOCATION,
                    "{\"lat\":12.9716,\"lon\":77.5946,\"address\":\"MG Road\"}");

            Dialog menu = longPress(list);
            // Only text can be copied.
            assertEquals(View.GONE, menu.findViewById(R.id.ll_contact_invite).getVisibility());
            menu.findViewById(R.id.ll_contact_details).performClick();

            assertEquals(0, list.getAdapter().getCount());
            Cursor rows = ContactStore.getChatsByField("chat_id", "menu-1");
            assertEquals(0, rows.getCount());
            rows.close();
        }
    }
}
