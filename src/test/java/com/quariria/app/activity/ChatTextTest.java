package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.example.proto.Message;
import com.quariria.app.R;
import com.quariria.app.fragment.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Chats;
import testsupport.Peer;

/** Text between two users through the chat screen: sending, receiving, receipts and typing. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    static final String ME = "+15550441001", BOB = "+15550441002";

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.chat_data);
        return list.getAdapter().getView(position, null, list);
    }

    private static int status(String chatId) {
        Cursor c = ContactStore.getChatsByField("chat_id", chatId);
        int status = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
        c.close();
        return status;
    }

    /** The drawable resource of the sent row's delivery tick. */
    private static int tick(ChatActivity chat) {
        return shadowOf(row(chat, 0).findViewById(R.id.delivered_icon).getBackground()).getCreatedFromResId();
    }

    private static void awaitTick(ChatActivity chat, String chatId, int status, int drawable) {
        Backend.await("status " + status, 10000, () -> status(chatId) == status && tick(chat) == drawable);
    }

    @Test
    public void sentTextReachesBobAndTheTicksComeBack() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);

            send(chat, "  hello bob ");

            Message.ChatRequest frame = bob.expect(9).getChatRequest();
            assertEquals("hello bob", frame.getMessageText());
            assertEquals("", ((EditText) chat.findViewById(R.id.chat_message)).getText().toString());
            String chatId = frame.getChatId();
            // The server took it: sent.
            awaitTick(chat, chatId, 1, R.drawable.chat_notif_sent);
            assertEquals("hello bob", ((TextView) row(chat, 0).findViewById(R.id.chat_send_text)).getText().toString());

            bob.send(11, Message.Envelope.newBuilder().setChatDeliveryRqt(Message.ChatDelivery.newBuilder()
                    .setHeader(bob.header()).setUserId(ME).setCallId(chatId).setTimestamp(System.currentTimeMillis())));
            awaitTick(chat, chatId, 4, R.drawable.chat_notif_delivered);

            bob.send(13, Message.Envelope.newBuilder().setChatReadRqt(Message.ChatRead.newBuilder()
                    .setHeader(bob.header()).setUserId(ME).setCallId(chatId).setTimestamp(System.currentTimeMillis())));
            awaitTick(chat, chatId, 5, R.drawable.chat_notif_sent_read);
        }
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);

            send(chat, "   ");
            send(chat, "second");

            // Frames keep their order, so the blank one would have come first.
            assertEquals("second", bob.expect(9).getChatRequest().getMessageText());
            Cursor rows = ContactStore.getChatsByField("destination_number", BOB);
            assertEquals(1, rows.getCount());
            rows.close();
        }
    }

    @Test
    public void receivedTextShowsOnTheChatScreenAndTheChatList() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ChatFragment chats = new ChatFragment();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commit();
            home.getSupportFragmentManager().executePendingTransactions();

            bob.send(9, Message.Envelope.newBuilder().setChat(Message.Chat.newBuilder().setHeader(bob.header())
                    .setCallId(ME).setUserId("chat-in-1").setMessage("hi there")
                    .setMessageType(Message.MessageType.E_TEXTPLAIN).setTimestamp(System.currentTimeMillis())));

            ListView list = chat.findViewById(R.id.chat_data);
            Backend.await("received row", 10000, () -> list.getAdapter().getCount() == 1);
            assertEquals("hi there", ((TextView) row(chat, 0).findViewById(R.id.chat_receive_text)).getText().toString());
            // Delivered on arrival, read once shown.
            assertEquals("chat-in-1", bob.expect(11).getChatDelivery().getChatId());
            assertEquals("chat-in-1", bob.expect(13).getChatRead().getChatId());

            ListView chatList = chats.getView().findViewById(R.id.fragment_chat_list);
            assertEquals(1, chatList.getAdapter().getCount());
            View entry = chatList.getAdapter().getView(0, null, chatList);
            assertEquals(BOB, ((TextView) entry.findViewById(R.id.fragment_row_title)).getText().toString());
            assertEquals("hi there", ((TextView) entry.findViewById(R.id.fragment_row_subtitle)).getText().toString());
        }
    }

    @Test
    public void textWhileTheChatIsClosedNotifiesUntilTheChatOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass"); Peer carol = new Peer("+15550441003", "carolpass")) {
            Chats.signIn(ME);
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            bob.send(9, Message.Envelope.newBuilder().setChat(Message.Chat.newBuilder().setHeader(bob.header())
                    .setCallId(ME).setUserId("chat-in-2").setMessage("are you there?")
                    .setMessageType(Message.MessageType.E_TEXTPLAIN).setTimestamp(System.currentTimeMillis())));
            carol.send(9, Message.Envelope.newBuilder().setChat(Message.Chat.newBuilder().setHeader(carol.header())
                    .setCallId(ME).setUserId("chat-in-3").setMessage("on my way")
                    .setMessageType(Message.MessageType.E_TEXTPLAIN).setTimestamp(System.currentTimeMillis())));
            // One notification per conversation, numbered by the digits of the number, even where
            // two numbers begin alike.
            int bobId = "15550441002".hashCode(), carolId = "15550441003".hashCode();
            Backend.await("notifications", 10000, () -> shadowOf(notifications).getNotification(bobId) != null
                    && shadowOf(notifications).getNotification(carolId) != null);
            assertEquals("are you there?", shadowOf(shadowOf(notifications).getNotification(bobId)).getContentText().toString().trim());
            assertEquals("on my way", shadowOf(shadowOf(notifications).getNotification(carolId)).getContentText().toString().trim());

            Chats.screen(BOB);
            assertEquals(null, shadowOf(notifications).getNotification(bobId));
            assertEquals("on my way", shadowOf(shadowOf(notifications).getNotification(carolId)).getContentText().toString().trim());
        }
    }

    @Test
    public void typingShowsOnBothSides() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);

            ((EditText) chat.findViewById(R.id.chat_message)).setText("h");
            Message.TypingRequest typing = bob.expect(307).getTypingRequest();
            assertEquals(ME, typing.getSource().getNumber());
            assertTrue(typing.getTyping());

            bob.send(307, Message.Envelope.newBuilder().setIsTyping(Message.IsTyping.newBuilder()
                    .setHeader(bob.header()).setUserId(ME).setTyping(true)));
            TextView lastSeen = chat.findViewById(R.id.tv_last_seen);
            Backend.await("Typing..", 10000, () -> "Typing..".contentEquals(lastSeen.getText()));
        }
    }

    @Test
    public void unknownNumberOffersAddContactAndItsProfile() throws Exception {
        ChatActivity chat = Chats.open(ME, "+15550441999");
        chat.findViewById(R.id.ll_name_header).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        assertEquals("+15550441999", ((TextView) screen.findViewById(R.id.tv_user_profile_number)).getText().toString());

        View add = chat.findViewById(R.id.iv_chat_conversation_add);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        Intent insert = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+15550441999", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
