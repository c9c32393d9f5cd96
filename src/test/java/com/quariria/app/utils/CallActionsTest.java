package com.quariria.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ca.views.CSPercentFrameLayout;
import com.example.call.DirectCallController;
import com.example.call.VideoCallController;
import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;
import com.quariria.app.activity.PSTNCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** App-to-app calls placed from the chat screen's call buttons, on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallActionsTest {

    private static ActivityController<ChatActivity> chatWith(String number) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra(context.getString(R.string.call_logs_intent_sender_key), number)
                .putExtra(context.getString(R.string.call_logs_intent_is_group_key), false);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /**
     * Signs in, taps the chat screen's call button: the call screen places the call, shows it ring
     * and connect as bob takes it, mutes, and its End ends the call at bob's side.
     */
    private static void callFromTheChatScreen(String alice, String bob, int button, boolean video) throws Exception {
        try (Peer peer = new Peer(bob, "bobpass")) {
            Calls.signIn(alice);
            ActivityController<ChatActivity> chat = chatWith(bob);
            chat.get().findViewById(button).performClick();
            ActivityController<PSTNCallActivity> call = Calls.screen();
            PSTNCallActivity screen = call.get();
            TextView status = screen.findViewById(R.id.pstn_call_status);
            assertEquals(bob, ((TextView) screen.findViewById(R.id.pstn_call_number)).getText().toString());
            String callId = peer.expect(195).getDirectCallStartRequest().getCallId();
            PeerCalls.ringing(peer, alice, callId, video);
            Backend.await("ringing", 10000, () -> PSTNCallActivity.callState.equals("ringing"));
            assertEquals(screen.getString(R.string.u2_pstn_ringing), status.getText().toString());
            PeerCalls.answer(peer, alice, callId, video);
            Backend.await("connected", 10000, () -> PSTNCallActivity.callState.equals("connected"));
            assertEquals(screen.getString(R.string.u2_pstn_connected), status.getText().toString());
            assertEquals(video ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.pstn_call_video).getVisibility());
            if (video) {
                // the call draws into the screen's renderers: its local preview is placed in the corner
                assertEquals(0.30f, ((CSPercentFrameLayout.LayoutParams) screen.findViewById(R.id.pstn_call_local_view)
                        .getLayoutParams()).getPercentLayoutInfo().widthPercent, 0.001f);
            }

            Button mute = screen.findViewById(R.id.pstn_call_mute);
            mute.performClick();
            assertFalse(video ? VideoCallController.audioEnabled : DirectCallController.audioEnabled);
            mute.performClick();
            assertTrue(video ? VideoCallController.audioEnabled : DirectCallController.audioEnabled);

            Thread.sleep(1000); // a call of one second
            screen.findViewById(R.id.pstn_call_end).performClick();
            assertEquals(callId, peer.expect(199).getDirectCallEndRequest().getCallId());
            assertTrue(screen.isFinishing());
            assertEquals(video ? "OUTGOING VIDEO CALL" : "OUTGOING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            assertTrue(Integer.parseInt(Calls.log(callId, "calllog_duration")) >= 1);
            call.destroy();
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
