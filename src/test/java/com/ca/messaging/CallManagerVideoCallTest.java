package com.ca.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.call.VideoCallController;
import com.example.config.AppConfig;
import com.example.proto.CallTypes;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** An app-to-app video call placed through CallManager, with the other user as a Peer. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerVideoCallTest {

    private static final String ALICE = "+15550931001";
    private static final String BOB = "+15550931002";

    @Test
    public void videoCallRingsIsAnsweredConnectsMutesHoldsAndEnds() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            List<Intent> events = Calls.signIn(ALICE, SignalNames.ringing, SignalNames.callAnswered, SignalNames.mediaConnected,
                    SignalNames.holdUnholdResponse);
            Context context = RuntimeEnvironment.getApplication();
            VideoCallController.audioEnabled = true;
            VideoCallController.onHold = false;
            // the screens' renderers sit in percent layouts; the call places the local preview through them
            CSSurfaceViewRenderer remoteView = new CSSurfaceViewRenderer(context);
            CSSurfaceViewRenderer localView = new CSSurfaceViewRenderer(context);
            CSPercentFrameLayout remoteLayout = new CSPercentFrameLayout(context);
            CSPercentFrameLayout localLayout = new CSPercentFrameLayout(context);
            remoteLayout.addView(remoteView);
            localLayout.addView(localView);
            CallManager calls = new CallManager();

            // start
            String callId = calls.startVideoCall(BOB, remoteView, localView, remoteLayout, localLayout);
            Message.DirectCallStartRequest start = bob.expect(195).getDirectCallStartRequest();
            assertEquals(callId, start.getCallId());
            assertEquals(CallTypes.CallType.E_VIDEOCALL, start.getCallType());
            assertTrue(start.getSdp().contains("m=audio") && start.getSdp().contains("m=video"));
            // the local preview is placed in the lower right corner
            assertEquals(0.30f, ((CSPercentFrameLayout.LayoutParams) localView.getLayoutParams())
                    .getPercentLayoutInfo().widthPercent, 0.001f);

            // ICE: the caller's candidates reach the other user
            Message.IceCandidatesInCallRequest ice = bob.expect(203).getIceCandidatesRequest();
            assertEquals(callId, ice.getCallId());
            assertTrue(ice.getCandidates(0).contains("candidate:"));

            // ringing, answer, connected
            PeerCalls.ringing(bob, ALICE, callId, true);
            Backend.await("ringing", 10000, () -> Calls.seen(events, SignalNames.ringing, callId));
            PeerCalls.answer(bob, ALICE, callId, true);
            Backend.await("answered and connected", 10000,
                    () -> Calls.seen(events, SignalNames.callAnswered, callId) && Calls.seen(events, SignalNames.mediaConnected, callId));
            PeerCalls.candidates(bob, ALICE, callId);

            // mute
            assertTrue(calls.setAudioMuted(callId, true));
            assertFalse(VideoCallController.audioEnabled);
            assertTrue(calls.setAudioMuted(callId, false));

            // hold
            assertTrue(calls.setCallHold(BOB, callId, true));
            Message.HoldRequest hold = bob.expect(337).getHoldRequest();
            assertEquals(callId, hold.getCallId());
            assertTrue(hold.getHold());
            PeerCalls.holdAck(bob, ALICE, callId, true, true);
            Backend.await("hold confirmed", 10000, () -> Calls.seen(events, SignalNames.holdUnholdResponse, callId));

            // end
            calls.endVideoCall(BOB, callId, 200, "UserTerminated");
            Message.DirectCallEndRequest end = bob.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertEquals(CallTypes.CallType.E_VIDEOCALL, end.getCallType());
            assertFalse(AppConfig.videoCalls.containsKey(callId));
            assertEquals("OUTGOING VIDEO CALL", Calls.log(callId, "calllog_dir"));
        }
    }
}
