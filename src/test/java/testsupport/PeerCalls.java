package testsupport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.proto.CallTypes;
import com.example.proto.Message;

import org.json.JSONObject;

import java.util.List;

/**
 * The other user's side of a direct audio/video call, in the frames a second app would send:
 * start (195), ringing (295), answer (197), ICE candidates (203), hold (337/339) and end (199).
 * The SDP is a small offer or answer with one audio (and one video) section and one candidate each.
 */
public final class PeerCalls {

    private PeerCalls() {
    }

    public static String sdp(boolean offer, boolean video) {
        StringBuilder s = new StringBuilder("v=0\r\no=- 4611731400430051336 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        s.append("a=group:BUNDLE audio").append(video ? " video" : "").append("\r\n");
        section(s, "audio", "111 opus/48000/2", offer, 40000);
        if (video) section(s, "video", "96 VP8/90000", offer, 40002);
        return s.toString();
    }

    private static void section(StringBuilder s, String kind, String rtpmap, boolean offer, int port) {
        s.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(rtpmap, 0, rtpmap.indexOf(' ')).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:peer\r\na=ice-pwd:peerpasswordpeerpassword\r\n")
                .append("a=setup:").append(offer ? "actpass" : "active").append("\r\n")
                .append("a=mid:").append(kind).append("\r\n")
                .append("a=").append(candidate(port)).append("\r\n")
                .append("a=sendrecv\r\na=rtcp-mux\r\na=rtpmap:").append(rtpmap).append("\r\n");
    }

    public static String candidate(int port) {
        return "candidate:7001 1 udp 41885439 127.0.0.1 " + port + " typ relay raddr 127.0.0.1 rport " + port + " generation 0";
    }

    private static CallTypes.CallType type(boolean video) {
        return video ? CallTypes.CallType.E_VIDEOCALL : CallTypes.CallType.E_VOICECALL;
    }

    /** Calls the user: the offer travels in caller_id, as the app's own start request carries it. */
    public static void call(Peer peer, String to, String callId, boolean video) throws Exception {
        peer.send(195, Message.Envelope.newBuilder().setDirectAudioVideoCallStart(Message.DirectAudioVideoCallStart.newBuilder()
                .setHeader(peer.header()).setUserId(to).setCallType(type(video)).setCallId(callId)
                .setCallerId(sdp(true, video)).setVideo(true).setTimestamp(System.currentTimeMillis())));
    }

    public static void ringing(Peer peer, String to, String callId, boolean video) throws Exception {
        peer.send(295, Message.Envelope.newBuilder().setDirectAudioVideoCall180Ringing(Message.DirectAudioVideoCall180Ringing.newBuilder()
                .setHeader(peer.header()).setUserId(to).setCallType(type(video)).setCallId(callId).setRinging(true)));
    }

    public static void answer(Peer peer, String to, String callId, boolean video) throws Exception {
        peer.send(197, Message.Envelope.newBuilder().setDirectAudioVideoCallAnswer(Message.DirectAudioVideoCallAnswer.newBuilder()
                .setHeader(peer.header()).setUserId(to).setCallType(type(video)).setCallId(callId)
                .setSdp(sdp(false, video)).setTimestamp(System.currentTimeMillis())));
    }

    /** One relay candidate, raw and in the {"ice": {...}} form the app reads. */
    public static void candidates(Peer peer, String to, String callId) throws Exception {
        String raw = candidate(40000);
        JSONObject ice = new JSONObject().put("candidate", raw).put("sdpMid", "audio").put("sdpMLineIndex", "0");
        String json = new JSONObject().put("ice", ice).toString();
        peer.send(203, Message.Envelope.newBuilder().setSendIceCandidatesInDirectAvCall(Message.SendIceCandidatesInDirectAvCall.newBuilder()
                .setHeader(peer.header()).setCallId(callId).setUserId(to).addCandidates(raw).addOtherCandidates(json)));
    }

    public static void end(Peer peer, String to, String callId, boolean video, int status, String reason) throws Exception {
        peer.send(199, Message.Envelope.newBuilder().setDirectAudioVideoCallEnd(Message.DirectAudioVideoCallEnd.newBuilder()
                .setHeader(peer.header()).setUserId(to).setCallType(type(video)).setCallId(callId)
                .setTimestamp(System.currentTimeMillis()).setReason(status).setDetail(reason)));
    }

    /**
     * Takes a call the app places: its start (195) arrives, the phone rings (295) and the call is
     * answered (197). Returns the start request.
     */
    public static Message.DirectCallStartRequest takeCall(Peer peer, String caller, boolean video) throws Exception {
        Message.DirectCallStartRequest start = peer.expect(195).getDirectCallStartRequest();
        ringing(peer, caller, start.getCallId(), video);
        answer(peer, caller, start.getCallId(), video);
        return start;
    }

    /**
     * Takes the call the app places, waits until the app has seen it ring, answered and connected,
     * then hangs up and waits until the app has ended it. Returns the call id.
     */
    public static String takeConnectAndEnd(Peer peer, String caller, boolean video) throws Exception {
        List<Intent> events = Backend.record(SignalNames.ringing, SignalNames.callAnswered, SignalNames.mediaConnected,
                SignalNames.callEnded);
        Message.DirectCallStartRequest start = takeCall(peer, caller, video);
        String callId = start.getCallId();
        assertEquals(caller, start.getSource().getNumber());
        assertEquals(type(video), start.getCallType());
        Backend.await("ringing, answered, connected", 10000, () -> Calls.seen(events, SignalNames.ringing, callId)
                && Calls.seen(events, SignalNames.callAnswered, callId) && Calls.seen(events, SignalNames.mediaConnected, callId));
        end(peer, caller, callId, video, 200, "UserTerminated");
        Backend.await("call ended", 10000, () -> Calls.seen(events, SignalNames.callEnded, callId)
                && !AppConfig.audioCalls.containsKey(callId) && !AppConfig.videoCalls.containsKey(callId));
        return callId;
    }

    /** Confirms a hold or unhold the user asked for. */
    public static void holdAck(Peer peer, String to, String callId, boolean video, boolean hold) throws Exception {
        peer.send(339, Message.Envelope.newBuilder().setDirectAvCallHoldUnholdAckReq(Message.DirectAvCallHoldUnholdAckReq.newBuilder()
                .setHeader(peer.header()).setUserId(to).setCallType(type(video)).setCallId(callId).setHold(hold)));
    }
}
