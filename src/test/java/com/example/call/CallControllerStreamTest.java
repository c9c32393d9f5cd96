package com.example.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.config.ServerEvents;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.proto.ImageProto;
import com.example.proto.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Channels;
import testsupport.Peer;

/** A live stream published through the SDK is joined, counted and ended through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallControllerStreamTest {

    /** A description as another phone's WebRTC writes it: one audio and one video section with a candidate each. */
    static final String PEER_SDP = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE audio video\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=setup:active\r\na=mid:audio\r\n"
            + "a=candidate:2001 1 udp 2122260223 127.0.0.1 41000 typ host generation 0\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=setup:active\r\na=mid:video\r\n"
            + "a=candidate:2002 1 udp 2122260223 127.0.0.1 41002 typ host generation 0\r\na=rtpmap:96 VP8/90000\r\n";

    @Test
    public void liveStreamIsJoinedCountedAndEndedForBoth() throws Exception {
        String alice = "+15550004001";
        try (Peer bob = new Peer("+15550004002", "bobpass")) {
            Backend.signIn(alice, "alicepass");
            Channels.setProfile(alice);
            List<Intent> events = Backend.record(ServerEvents.streamStartResponse, ServerEvents.STREAM_VIEWERS_COUNT_CHANGED,
                    SignalNames.mediaConnected, ServerEvents.streamTerminated);
            Context context = RuntimeEnvironment.getApplication();

            // the go-live screen's call: publish to bob, titled "Morning run"
            assertTrue(new ContactSyncManager().startCall(true, "", "stream", "", "golive-1",
                    new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                    new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                    new ArrayList<>(Arrays.asList(bob.number)), new ArrayList<String>(), new ArrayList<String>(),
                    "Morning run", false, null));

            ImageProto.StreamInfo3 started = bob.expectStream(7).getSStreamInfo3();
            assertEquals(alice, started.getSSenderNumber());
            assertTrue(started.getSIsOnline());
            String streamId = started.getSStreamID();
            Backend.await("stream start response", 10000, () -> Calls.seen(events, ServerEvents.streamStartResponse, null));
            assertEquals("success", Calls.find(events, ServerEvents.streamStartResponse, null).getStringExtra("RESULT"));
            assertEquals(streamId, Calls.find(events, ServerEvents.streamStartResponse, null).getStringExtra("streamid"));

            // bob's phone joins: it asks to view, takes the publisher's offer and answers it
            bob.sendStream(11, Messages.Settings2.newBuilder().setUserStreamStartViewing(
                    Messages.UserStreamStartViewing.newBuilder().setHeader(bob.header()).setStreamId(streamId)));
            assertEquals(streamId, bob.expectStream(12).getSResponse3().getSStreamID());
            ImageProto.Dimensions offer = bob.expectStream(13).getSDimensions();
            assertTrue(offer.getSSdp().contains("m=video"));
            bob.sendStream(14, Messages.Settings2.newBuilder().setChannel2(Messages.Channel2.newBuilder()
                    .setStreamId(bob.number).setUserId(streamId).setCallId(PEER_SDP)));

            Backend.await("viewer count on the publisher", 10000, () -> Calls.seen(events, ServerEvents.STREAM_VIEWERS_COUNT_CHANGED, null));
            Intent count = Calls.find(events, ServerEvents.STREAM_VIEWERS_COUNT_CHANGED, null);
            assertEquals(streamId, count.getStringExtra("streamid"));
            assertEquals(1, count.getIntExtra("viewercount", -1));
            assertEquals(bob.number, count.getStringExtra("userid"));
            Backend.await("publisher connected", 10000, () -> Calls.seen(events, SignalNames.mediaConnected, null));
            assertEquals(streamId, Calls.find(events, SignalNames.mediaConnected, null).getStringExtra("callid"));
            // the publisher's candidates reach the viewer
            assertTrue(candidatesRelayedTo(bob) > 0);

            // the publisher ends the stream through the SDK
            assertTrue(new ContactSyncManager().endCall("stream", "", streamId, 0, ""));
            Backend.await("stream terminated", 10000, () -> Calls.seen(events, ServerEvents.streamTerminated, null));
            assertEquals(streamId, Calls.find(events, ServerEvents.streamTerminated, null).getStringExtra("streamid"));
            assertEquals("offline", streamStatus(streamId));
            // the viewer is told its stream has no content any more
            ImageProto.ReturnResult ended = bob.expectStream(79).getSReturnResult();
            assertEquals(streamId, ended.getSStreamID());
            assertFalse(ended.getSStatus().equals("E_200_OK"));
        }
    }

    @Test
    public void answerWithoutCandidateLinesStillConnectsThePublisher() throws Exception {
        String alice = "+15550004041";
        try (Peer bob = new Peer("+15550004042", "bobpass")) {
            Backend.signIn(alice, "alicepass");
            Channels.setProfile(alice);
            List<Intent> events = Backend.record(SignalNames.mediaConnected);
            Context context = RuntimeEnvironment.getApplication();
            assertTrue(new ContactSyncManager().startCall(true, "", "stream", "", "golive-2",
                    new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                    new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                    new ArrayList<>(Arrays.asList(bob.number)), new ArrayList<String>(), new ArrayList<String>(),
                    "Noon run", false, null));
            String streamId = bob.expectStream(7).getSStreamInfo3().getSStreamID();
            bob.sendStream(11, Messages.Settings2.newBuilder().setUserStreamStartViewing(
                    Messages.UserStreamStartViewing.newBuilder().setHeader(bob.header()).setStreamId(streamId)));
            bob.expectStream(13);
            // the viewer sends its candidates on their own, so its answer holds no a=candidate line
            bob.sendStream(14, Messages.Settings2.newBuilder().setChannel2(Messages.Channel2.newBuilder()
                    .setStreamId(bob.number).setUserId(streamId).setCallId(PEER_SDP.replaceAll("a=candidate:[^\r]*\r\n", ""))));
            Backend.await("publisher connected", 10000, () -> Calls.seen(events, SignalNames.mediaConnected, null));
            assertTrue(new ContactSyncManager().endCall("stream", "", streamId, 0, ""));
        }
    }

    @Test
    public void appJoinsAnotherUsersStreamAndLeavesIt() throws Exception {
        String alice = "+15550004011";
        try (Peer bob = new Peer("+15550004012", "bobpass")) {
            Backend.signIn(alice, "alicepass");
            List<Intent> events = Backend.record(ServerEvents.streamJoinSuccess, SignalNames.mediaConnected,
                    ServerEvents.exitedFromStream);
            // bob's phone goes live to alice with its offer, and tells the server it stored the stream
            bob.sendStream(1, Messages.Settings2.newBuilder().setStreamInfo4(Messages.StreamInfo4.newBuilder()
                    .setHeader(bob.header()).setUserId("Evening ride").setStreamType(Messages.StreamType.E_LIVEVIDEO)
                    .addAliases(alice).setLive(true).setTitle(PEER_SDP).setDescription("location")));
            String streamId = bob.expectStream(2).getSCallResult().getSStreamID();
            bob.sendStream(15, Messages.Settings2.newBuilder().setStreamStartedRequest(
                    Messages.StreamStartedRequest.newBuilder().setHeader(bob.header()).setStreamId(streamId)));
            // the push reaches the app, which keeps the stream for its list
            Backend.await("stream stored on the app", 10000, () -> "online".equals(streamStatus(streamId)));

            // the stream screen's call for a viewer: the session id is the stream id
            Context context = RuntimeEnvironment.getApplication();
            assertTrue(new ContactSyncManager().startCall(false, bob.number, "stream", "", streamId,
                    new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                    new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                    new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), "", false, null));
            assertEquals(1, bob.expectStream(97).getSInsets().getSCurrentViewersCount());
            ImageProto.StreamAnswerSdp answer = bob.expectStream(9).getSStreamAnswerSdp();
            assertEquals(streamId, answer.getSStreamID());
            assertTrue(answer.getSSdp().contains("m=audio"));
            Backend.await("joined", 10000, () -> Calls.seen(events, ServerEvents.streamJoinSuccess, null)
                    && Calls.seen(events, SignalNames.mediaConnected, null));
            // the viewer's candidates reach the publisher
            assertTrue(candidatesRelayedTo(bob) > 0);

            assertTrue(new ContactSyncManager().endCall("stream", "", streamId, 0, ""));
            Backend.await("left the stream", 10000, () -> Calls.seen(events, ServerEvents.exitedFromStream, null));
            assertEquals(0, bob.expectStream(97).getSInsets().getSCurrentViewersCount());
        }
    }

    @Test
    public void streamOnTheUsersChannelMarksItLiveUntilItEnds() throws Exception {
        String alice = "+15550004031";
        Backend.signIn(alice, "alicepass");
        Channels.setProfile(alice);
        List<Intent> events = Backend.record(ServerEvents.CHANNEL_CREATION_RESULT, ServerEvents.streamStartResponse,
                ServerEvents.streamTerminated);
        ContactSyncManager sdk = new ContactSyncManager();
        sdk.updateProfileImage("Trail cam", "Live from the ridge", "", "createchannel", "", 5);
        Backend.await("channel created", 10000, () -> Calls.seen(events, ServerEvents.CHANNEL_CREATION_RESULT, null));
        String channelId = Calls.find(events, ServerEvents.CHANNEL_CREATION_RESULT, null).getStringExtra("channelid");
        Backend.await("channel stored", 10000, () -> "0".equals(Channels.field(channelId, "LiveChannel")));

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(sdk.startCall(true, "", "stream", "", "golive-channel-1",
                new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<>(Arrays.asList(channelId)),
                "Ridge at dawn", false, null));
        Backend.await("stream started", 10000, () -> Calls.seen(events, ServerEvents.streamStartResponse, null));
        String streamId = Calls.find(events, ServerEvents.streamStartResponse, null).getStringExtra("streamid");
        assertEquals("1", Channels.field(channelId, "LiveChannel"));
        assertEquals(streamId, Channels.field(channelId, "channelstreamid"));

        assertTrue(sdk.endCall("stream", "", streamId, 0, ""));
        Backend.await("stream terminated", 10000, () -> Calls.seen(events, ServerEvents.streamTerminated, null));
        Backend.await("channel no longer live", 10000, () -> "0".equals(Channels.field(channelId, "LiveChannel")));
    }

    @Test
    public void joiningAStreamThatIsNotLiveReportsAStreamError() throws Exception {
        Backend.signIn("+15550004021", "alicepass");
        List<Intent> errors = Backend.record(ServerEvents.streamError);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new ContactSyncManager().startCall(false, "+15550004022", "stream", "", "ended-stream-1",
                new CSSurfaceViewRenderer(context), new CSSurfaceViewRenderer(context),
                new CSPercentFrameLayout(context), new CSPercentFrameLayout(context), "",
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), "", false, null));
        Backend.await("stream error", 10000, () -> !errors.isEmpty());
        assertEquals("ended-stream-1", errors.get(0).getStringExtra("streamid"));
    }

    /** The candidates of the first relayed batch that has any (a batch may go out empty, see sendPendingCandidates). */
    static int candidatesRelayedTo(Peer peer) throws Exception {
        int count = 0;
        while (count == 0) {
            count = peer.expectStream(91).getSAnimation2().getSIceCandidatesCount();
        }
        return count;
    }

    static String streamStatus(String streamId) {
        Cursor c = AppDatabaseHelper.getStreamViewers();
        String status = null;
        while (c.moveToNext()) {
            if (streamId.equals(c.getString(c.getColumnIndexOrThrow("streamviewers_Streamid")))) {
                status = c.getString(c.getColumnIndexOrThrow("streamviewers_streamstatus"));
            }
        }
        c.close();
        return status;
    }
}
