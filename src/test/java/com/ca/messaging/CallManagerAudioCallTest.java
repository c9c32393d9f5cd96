package com.ca.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.ca.signal.SignalNames;
import com.example.call.DirectCallController;
import com.example.config.AppConfig;
import com.example.proto.CallTypes;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** An app-to-app audio call placed through CallManager, with the other user as a Peer. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerAudioCallTest {

    private static final String ALICE = "+15550930001";
    private static final String BOB = "+15550930002";

    @Test
    public void audioCallRingsIsAnsweredConnectsMutesHoldsAndEnds() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            List<Intent> events = Calls.signIn(ALICE, SignalNames.ringing, SignalNames.callAnswered, SignalNames.mediaConnected,
                    SignalNames.holdUnholdResponse, "sendIceCandidatesInDirectAVCallReqsuccess");
            DirectCallController.audioEnabled = true;
            DirectCallController.onHold = false;
            CallManager calls = new CallManager();

            // start: the offer reaches the other user
            String callId = calls.startAudioCall(BOB);
            Message.DirectCallStartRequest start = bob.expect(195).getDirectCallStartRequest();
            assertEquals(callId, start.getCallId());
            assertEquals(ALICE, start.getSource().getNumber());
            assertEquals(CallTypes.CallType.E_VOICECALL, start.getCallType());
            assertTrue(start.getSdp().contains("m=audio"));

            // ICE: the caller's candidates reach the other user in the JSON form apps read
            Message.IceCandidatesInCallRequest ice = bob.expect(203).getIceCandidatesRequest();
            assertEquals(callId, ice.getCallId());
            assertTrue(ice.getCandidates(0).contains("\"ice\"") && ice.getCandidates(0).contains("candidate:"));

            // ringing
            PeerCalls.ringing(bob, ALICE, callId, false);
            Backend.await("ringing", 10000, () -> Calls.seen(events, SignalNames.ringing, callId));

            // answer, then connected
            PeerCalls.answer(bob, ALICE, callId, false);
            Backend.await("answered and connected", 10000,
                    () -> Calls.seen(events, SignalNames.callAnswered, callId) && Calls.seen(events, SignalNames.mediaConnected, callId));

            // ICE: the other user's candidates are taken up by this call
            PeerCalls.candidates(bob, ALICE, callId);
            Backend.await("remote candidates", 10000, () -> Calls.seen(events, "sendIceCandidatesInDirectAVCallReqsuccess", null));
            assertFalse(Calls.pendingFor(callId));

            // mute
            assertTrue(calls.setAudioMuted(callId, true));
            assertFalse(DirectCallController.audioEnabled);
            assertTrue(calls.setAudioMuted(callId, false));
            assertTrue(DirectCallController.audioEnabled);

            // hold: the other user is asked, confirms, and the app reports it
            assertTrue(calls.setCallHold(BOB, callId, true));
            Message.HoldRequest hold = bob.expect(337).getHoldRequest();
            assertEquals(callId, hold.getCallId());
            assertTrue(hold.getHold());
            PeerCalls.holdAck(bob, ALICE, callId, false, true);
            Backend.await("hold confirmed", 10000, () -> Calls.seen(events, SignalNames.holdUnholdResponse, callId));

            // end: the other user is told and the call log holds the outgoing call
            calls.endAudioCall(BOB, callId, 200, "UserTerminated");
            Message.DirectCallEndRequest end = bob.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertFalse(AppConfig.audioCalls.containsKey(callId));
            assertEquals("OUTGOING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            assertEquals(BOB, Calls.log(callId, "calllog_number"));
        }
    }

    private static List<Intent> signIn(String number) throws Exception {
        DirectCallController.onHold = false;
        return Calls.signIn(number, SignalNames.mediaConnected, SignalNames.callNoAnswer, SignalNames.holdUnholdResponse);
    }

    @Test
    public void unansweredCallEndsAsNoAnswerAfterFiftySeconds() throws Exception {
        String alice = "+15550930011", bob = "+15550930012";
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signIn(alice);
            String callId = new CallManager().startAudioCall(bob);
            assertEquals(callId, peer.expect(195).getDirectCallStartRequest().getCallId());
            Backend.await("call logged", 10000, () -> Calls.log(callId, "calllog_dir") != null);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
            Message.DirectCallEndRequest end = peer.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertEquals(487, end.getEndStatus());
            assertEquals("NoAnswer", end.getEndReason());
            Backend.await("no answer reported", 10000, () -> Calls.seen(events, SignalNames.callNoAnswer, callId));
            assertFalse(AppConfig.audioCalls.containsKey(callId));
            assertEquals("OUTGOING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            assertEquals("0", Calls.log(callId, "calllog_duration"));
        }
    }

    @Test
    public void holdFromTheOtherUserIsAcknowledgedAndBlocksOwnHold() throws Exception {
        String alice = "+15550930021", bob = "+15550930022";
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signIn(alice);
            CallManager calls = new CallManager();
            String callId = calls.startAudioCall(bob);
            PeerCalls.takeCall(peer, alice, false);
            Backend.await("connected", 10000, () -> Calls.seen(events, SignalNames.mediaConnected, callId));

            peer.send(337, Message.Envelope.newBuilder().setDirectAvCallHoldUnholdReq(Message.DirectAvCallHoldUnholdReq.newBuilder()
                    .setHeader(peer.header()).setUserId(alice).setCallType(CallTypes.CallType.E_VOICECALL)
                    .setCallId(callId).setHold(true)));
            Message.HoldResponseAck ack = peer.expect(339).getHoldResponseAck();
            assertEquals(callId, ack.getCallId());
            assertTrue(ack.getHold());
            Backend.await("hold reported", 10000, () -> Calls.seen(events, SignalNames.holdUnholdResponse, callId));
            assertTrue(DirectCallController.onHold);
            // while the other user holds the call, this side cannot hold or resume it
            assertFalse(calls.setCallHold(bob, callId, true));
            calls.endAudioCall(bob, callId, 200, "UserTerminated");
            peer.expect(199);
        }
    }

    @Test
    public void withoutMicrophonePermissionNoCallIsPlaced() throws Exception {
        Backend.signIn("+15550930031", "alicepass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String callId = new CallManager().startAudioCall("+15550930032");
        assertFalse(callId.isEmpty());
        assertFalse(AppConfig.audioCalls.containsKey(callId));
    }
}
