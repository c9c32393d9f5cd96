package com.example.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.messaging.ContactSyncManager;
import com.example.proto.CallTypes;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;

/** A screen-share call placed through the SDK is answered and ended through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallSession2ScreenShareTest {

    @Test
    public void screenShareCallStartsIsAnsweredAndEnds() throws Exception {
        String alice = "+15550006001";
        String callId = "screenshare-call-1";
        try (Peer bob = new Peer("+15550006002", "bobpass")) {
            Backend.signIn(alice, "alicepass");
            List<Intent> events = Backend.record(SignalNames.callAnswered, SignalNames.mediaConnected);
            Context context = RuntimeEnvironment.getApplication();

            // the share-screen action's call (true: this side places the call)
            assertTrue(new ContactSyncManager().startCall(true, bob.number, "screenshare", "", callId,
                    new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                    new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                    new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), "", false, null));

            Message.DirectCallStartRequest offer = bob.expect(195).getDirectCallStartRequest();
            assertEquals(callId, offer.getCallId());
            assertEquals(alice, offer.getSource().getNumber());
            assertEquals(CallTypes.CallType.E_VIDEOCALL, offer.getCallType());
            assertTrue(offer.getSdp().contains("m=video"));
            Backend.await("outgoing call logged", 10000, () -> "OUTGOING VIDEO CALL".equals(Calls.log(callId, "calllog_dir")));

            // bob's phone answers the offer
            bob.send(197, Message.Envelope.newBuilder().setDirectAudioVideoCallAnswer(Message.DirectAudioVideoCallAnswer
                    .newBuilder().setHeader(bob.header()).setUserId(alice).setCallType(CallTypes.CallType.E_VIDEOCALL)
                    .setCallId(callId).setSdp(CallControllerStreamTest.PEER_SDP).setTimestamp(System.currentTimeMillis())));
            Backend.await("answered and connected", 10000, () -> events.size() == 2);
            for (Intent event : events) {
                assertEquals(callId, event.getStringExtra("callid"));
            }
            // the caller's candidates reach bob
            assertTrue(bob.expect(203).getIceCandidatesRequest().getCandidatesCount() > 0);

            // alice ends the share through the SDK
            assertTrue(new ContactSyncManager().endCall("screenshare", bob.number, callId, 200, "UserTerminated"));
            Message.DirectCallEndRequest end = bob.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertEquals(alice, end.getSource().getNumber());
            Thread.sleep(1100);
            String logged = Calls.log(callId, "calllog_duration");

            // the next share's start leaves the ended one's logged length as it was
            assertTrue(new ContactSyncManager().startCall(true, bob.number, "screenshare", "", "screenshare-call-2",
                    new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                    new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                    new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), "", false, null));
            assertEquals("screenshare-call-2", bob.expect(195).getDirectCallStartRequest().getCallId());
            assertEquals(logged, Calls.log(callId, "calllog_duration"));
        }
    }
}
