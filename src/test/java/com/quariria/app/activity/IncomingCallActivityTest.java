package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ca.location.ContactInfo;
import com.ca.messaging.ContactSyncManager;
import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.example.config.AppConfig;
import com.example.proto.Message;
import com.quariria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.UUID;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** A call from the other user reaches CallReceiver and the incoming-call screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {

    /** Signs in with the app's receivers registered as HomeScreenActivity registers them. */
    static List<Intent> signIn(String number) throws Exception {
        List<Intent> events = Calls.signIn(number, SignalNames.mediaConnected, SignalNames.callEnded,
                "sendIceCandidatesInDirectAVCallReqsuccess");
        new ContactSyncManager().registerReceivers(new ContactInfo("", "com.quariria.app.reciever.CallReceiver",
                "com.quariria.app.receivers.ChatReceiver", "", "", "com.quariria.app.reciever.PromotionalMessageReceiver"));
        return events;
    }

    /** The screen CallReceiver opened for the call, built from the intent it started. */
    private static ActivityController<IncomingCallActivity> ringingScreen(String callId) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Backend.await("incoming-call screen", 10000, () -> {
            Intent next = app.peekNextStartedActivity();
            return next != null && IncomingCallActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent started = app.getNextStartedActivity();
        assertEquals(callId, started.getStringExtra("callid"));
        return Robolectric.buildActivity(IncomingCallActivity.class, started).setup();
    }

    private void answeredCallConnects(String alice, String bob, boolean video) throws Exception {
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signIn(alice);
            String callId = UUID.randomUUID().toString();
            PeerCalls.call(peer, alice, callId, video);
            PeerCalls.candidates(peer, alice, callId);
            ActivityController<IncomingCallActivity> screen = ringingScreen(callId);
            assertEquals(bob, ((android.widget.TextView) screen.get().findViewById(R.id.incoming_call_number)).getText().toString());
            // the caller hears it ring
            assertEquals(callId, peer.expect(295).getRingingRequest().getCallId());
            // the caller's candidates wait for the call to be answered
            Backend.await("caller's candidates", 10000, () -> Calls.seen(events, "sendIceCandidatesInDirectAVCallReqsuccess", null));
            assertTrue(Calls.pendingFor(callId));

            screen.get().findViewById(R.id.incoming_call_answer).performClick();
            Message.DirectCallAnswerRequest answer = peer.expect(197).getDirectCallAnswerRequest();
            assertEquals(callId, answer.getCallId());
            assertTrue(answer.getSdp().contains(video ? "m=video" : "m=audio"));
            Backend.await("connected", 10000, () -> Calls.seen(events, SignalNames.mediaConnected, callId));
            if (video) {
                // the local preview, not the remote picture, is placed in the corner
                assertEquals(0.30f, ((CSPercentFrameLayout.LayoutParams) screen.get().findViewById(R.id.incoming_call_local_view)
                        .getLayoutParams()).getPercentLayoutInfo().widthPercent, 0.001f);
            }
            // the caller's candidates were taken up by the answered call
            Backend.await("remote candidates applied", 10000, () -> !Calls.pendingFor(callId));
            Backend.await("call logged", 10000, () -> Calls.log(callId, "calllog_dir") != null);
            assertEquals(video ? "INCOMING VIDEO CALL" : "INCOMING AUDIO CALL", Calls.log(callId, "calllog_dir"));

            // hang up from the screen
            screen.get().findViewById(R.id.incoming_call_decline).performClick();
            Message.DirectCallEndRequest end = peer.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertTrue(screen.get().isFinishing());
            assertFalse(AppConfig.audioCalls.containsKey(callId) || AppConfig.videoCalls.containsKey(callId));
            screen.destroy();
        }
    }

    @Test
    public void incomingAudioCallAnsweredOnTheScreenConnects() throws Exception {
        answeredCallConnects("+15550935001", "+15550935002", false);
    }

    @Test
    public void incomingVideoCallAnsweredOnTheScreenConnects() throws Exception {
        answeredCallConnects("+15550935011", "+15550935012", true);
    }

    @Test
    public void declinedCallEndsAtTheCaller() throws Exception {
        String alice = "+15550935021", bob = "+15550935022";
        try (Peer peer = new Peer(bob, "bobpass")) {
            signIn(alice);
            String callId = UUID.randomUUID().toString();
            PeerCalls.call(peer, alice, callId, false);
            ActivityController<IncomingCallActivity> screen = ringingScreen(callId);
            screen.get().findViewById(R.id.incoming_call_decline).performClick();
            Message.DirectCallEndRequest end = peer.expect(199).getDirectCallEndRequest();
            assertEquals(callId, end.getCallId());
            assertEquals(603, end.getEndStatus());
            assertTrue(screen.get().isFinishing());
            assertEquals("INCOMING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            screen.destroy();
            // a declined call is not a missed call
            Backend.idleMain();
            assertTrue(missedCallNotifications().isEmpty());
        }
    }

    @Test
    public void callNotAnsweredShowsAsMissed() throws Exception {
        String alice = "+15550935031", bob = "+15550935032";
        try (Peer peer = new Peer(bob, "bobpass")) {
            List<Intent> events = signIn(alice);
            String callId = UUID.randomUUID().toString();
            PeerCalls.call(peer, alice, callId, true);
            ActivityController<IncomingCallActivity> screen = ringingScreen(callId);
            // the caller gives up before the call is answered
            PeerCalls.end(peer, alice, callId, true, 487, "NoAnswer");
            Backend.await("call ended", 10000, () -> Calls.seen(events, SignalNames.callEnded, callId));
            assertTrue(screen.get().isFinishing());
            assertEquals("MISSED VIDEO CALL", Calls.log(callId, "calllog_dir"));
            screen.destroy();

            // one missed-call notification with the caller's number; its tap opens History
            List<Notification> missed = missedCallNotifications();
            assertEquals(1, missed.size());
            assertEquals(bob, missed.get(0).extras.getString(Notification.EXTRA_TEXT));
            Intent tap = shadowOf(missed.get(0).contentIntent).getSavedIntent();
            ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
            HomeScreenActivity.viewPager.setCurrentItem(2);
            home.newIntent(tap);
            assertEquals(0, HomeScreenActivity.viewPager.getCurrentItem());
            android.widget.ListView history = home.get().findViewById(R.id.fragment_call_logs_list);
            assertEquals("MISSED VIDEO CALL", ((java.util.Map<?, ?>) history.getAdapter().getItem(0)).get("direction"));
            home.pause().stop().destroy();
        }
    }

    private static List<Notification> missedCallNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> missed = new java.util.ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("Missed call".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                missed.add(n);
            }
        }
        return missed;
    }
}
