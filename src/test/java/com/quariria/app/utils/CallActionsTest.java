package com.quariria.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.proto.CallTypes;
import com.example.proto.Message;
import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import testsupport.Backend;
import testsupport.Peer;
import testsupport.PeerCalls;

/** App-to-app calls placed from the chat screen's call buttons. */
@RunWith(RobolectricTestRunner.class)
public class CallActionsTest {

    static boolean seen(List<Intent> events, String action, String callId) {
        synchronized (events) {
            for (Intent i : events) {
                if (i.getAction().equals(action) && callId.equals(i.getStringExtra("callid"))) return true;
            }
        }
        return false;
    }

    /** The other user takes the call, it connects, the other user hangs up; returns the call id. */
    static String takeConnectAndEnd(Peer peer, String caller, boolean video, List<Intent> events) throws Exception {
        Message.DirectCallStartRequest start = PeerCalls.takeCall(peer, caller, video);
        String callId = start.getCallId();
        assertEquals(caller, start.getSource().getNumber());
        assertEquals(video ? CallTypes.CallType.E_VIDEOCALL : CallTypes.CallType.E_VOICECALL, start.getCallType());
        Backend.await("ringing, answered, connected", 10000, () -> seen(events, SignalNames.ringing, callId)
                && seen(events, SignalNames.callAnswered, callId) && seen(events, SignalNames.mediaConnected, callId));
        PeerCalls.end(peer, caller, callId, video, 200, "UserTerminated");
        Backend.await("call ended", 10000, () -> seen(events, SignalNames.callEnded, callId)
                && !AppConfig.activeCalls.containsKey(callId) && !AppConfig.chatThreads.containsKey(callId));
        return callId;
    }

    static String callLogDirection(String callId) {
        Cursor log = AppDatabaseHelper.getCallLogsByField("calllog_callid", callId);
        try {
            return log.moveToFirst() ? log.getString(log.getColumnIndexOrThrow("calllog_dir")) : null;
        } finally {
            log.close();
        }
    }

    static List<Intent> signInForCalls(String number) throws Exception {
        Backend.signIn(number, "pass-" + number);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // the screens ignore a tap within a second of the last one, counted from boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return Backend.record(SignalNames.ringing, SignalNames.callAnswered, SignalNames.mediaConnected, SignalNames.callEnded);
    }

    private static ActivityController<ChatActivity> chatWith(String number) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra(context.getString(R.string.call_logs_intent_sender_key), number)
                .putExtra(context.getString(R.string.call_logs_intent_is_group_key), false);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    @Test
    public void audioCallFromTheChatScreen() throws Exception {
        String alice = "+15550933001", bob = "+15550933002";
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signInForCalls(alice);
            ActivityController<ChatActivity> chat = chatWith(bob);
            chat.get().findViewById(R.id.iv_chat_conversation_call).performClick();
            String callId = takeConnectAndEnd(peer, alice, false, events);
            assertEquals("OUTGOING AUDIO CALL", callLogDirection(callId));
            chat.destroy();
        }
    }

    @Test
    public void videoCallFromTheChatScreen() throws Exception {
        String alice = "+15550933011", bob = "+15550933012";
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signInForCalls(alice);
            ActivityController<ChatActivity> chat = chatWith(bob);
            chat.get().findViewById(R.id.iv_chat_conversation_video_call).performClick();
            String callId = takeConnectAndEnd(peer, alice, true, events);
            assertEquals("OUTGOING VIDEO CALL", callLogDirection(callId));
            chat.destroy();
        }
    }
}
