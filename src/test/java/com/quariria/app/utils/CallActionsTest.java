package com.quariria.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** App-to-app calls placed from the chat screen's call buttons. */
@RunWith(RobolectricTestRunner.class)
public class CallActionsTest {

    private static ActivityController<ChatActivity> chatWith(String number) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra(context.getString(R.string.call_logs_intent_sender_key), number)
                .putExtra(context.getString(R.string.call_logs_intent_is_group_key), false);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Signs in, taps the chat screen's call button; bob takes the call and hangs up; the call is logged. */
    private static void callFromTheChatScreen(String alice, String bob, int button, boolean video) throws Exception {
        try (Peer peer = new Peer(bob, "bobpass")) {
            Calls.signIn(alice);
            ActivityController<ChatActivity> chat = chatWith(bob);
            chat.get().findViewById(button).performClick();
            String callId = PeerCalls.takeConnectAndEnd(peer, alice, video);
            assertEquals(video ? "OUTGOING VIDEO CALL" : "OUTGOING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            chat.destroy();
        }
    }

    @Test
    public void audioCallFromTheChatScreen() throws Exception {
        callFromTheChatScreen("+15550933001", "+15550933002", R.id.iv_chat_conversation_call, false);
    }

    @Test
    public void videoCallFromTheChatScreen() throws Exception {
        callFromTheChatScreen("+15550933011", "+15550933012", R.id.iv_chat_conversation_video_call, true);
    }
}
