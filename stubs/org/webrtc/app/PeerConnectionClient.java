// Stand-in for the AppRTC classes shipped with WebRTC's Android library (org.webrtc.app),
// written from this app's callers; no maker's source recalled.
package org.webrtc.app;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One peer connection, negotiated through SDP text; no audio or video is carried.
 *
 * Every call is queued on the client's own single background thread, in order, and every event
 * is delivered on that thread. createOffer and createAnswer report the new local description
 * through onLocalDescription, then one host and one relay candidate per media section through
 * onIceCandidate (the same candidates are written as a=candidate lines into the SDP). Once both
 * a local and a remote description are set, onIceConnected is reported once. close() reports
 * onPeerConnectionClosed and ends the thread; calls after that are ignored.
 */
public class PeerConnectionClient {

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final String videoCodec;
        public final String audioCodec;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
                boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
                boolean enableLevelControl, boolean disableWebRtcAGCAndHPF) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoCodec = videoCodec;
            this.audioCodec = audioCodec;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /** One m= section of a description: its media kind and its mid. */
    private static final class Section {
        final String kind;
        String mid;

        Section(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PeerConnectionClient");
        thread.setDaemon(true);
        return thread;
    });
    private final EglBase rootEglBase = EglBase.create();
    private final Random random = new Random();

    private volatile PeerConnectionParameters parameters;
    private volatile PeerConnectionEvents events;

    // Touched only on the executor thread.
    private boolean created;
    private boolean closed;
    private boolean connected;
    private boolean sendingVideo;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();

    public EglBase.Context getRenderContext() {
        return rootEglBase.getEglBaseContext();
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
            PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnection(VideoSink localRender, VideoRenderer.Callbacks remoteRender,
            final VideoCapturer videoCapturer, AppRTCClient.SignalingParameters signalingParameters) {
        post(() -> {
            if (parameters == null) {
                reportError("Creating peer connection without initializing factory.");
                return;
            }
            created = true;
            sendingVideo = parameters.videoCallEnabled && videoCapturer != null;
        });
    }

    public void createOffer() {
        post(() -> {
            if (!created || closed) return;
            if (localDescription != null || remoteDescription != null) {
                reportError("createSDP error: an offer can only start a new negotiation");
                return;
            }
            List<Section> sections = new ArrayList<>();
            sections.add(new Section("audio", "audio"));
            if (parameters.videoCallEnabled) sections.add(new Section("video", "video"));
            setLocalDescription(SessionDescription.Type.OFFER, sections);
        });
    }

    public void createAnswer() {
        post(() -> {
            if (!created || closed) return;
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER
                    || localDescription != null) {
                reportError("createSDP error: there is no remote offer to answer");
                return;
            }
            setLocalDescription(SessionDescription.Type.ANSWER, parseSections(remoteDescription.description));
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        post(() -> {
            if (!created || closed) return;
            if (sdp.description == null || parseSections(sdp.description).isEmpty()) {
                reportError("setSDP error: the remote description has no audio or video section");
                return;
            }
            boolean localOffer = localDescription != null && localDescription.type == SessionDescription.Type.OFFER;
            if ((sdp.type == SessionDescription.Type.OFFER) == localOffer) {
                reportError("setSDP error: a remote " + sdp.type + " does not fit the local state");
                return;
            }
            remoteDescription = sdp;
            reportConnectedWhenNegotiated();
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        post(() -> {
            if (closed) return;
            remoteCandidates.add(candidate);
        });
    }

    // No audio or video is carried, so muting, video on/off and the camera choice change nothing.
    public void setAudioEnabled(boolean enable) {
    }

    public void setVideoEnabled(boolean enable) {
    }

    public void setVideoEnabled1(boolean enable) {
    }

    public void switchCamera() {
    }

    public void close() {
        post(this::closeInternal);
    }

    /** The call or stream id is not needed to close the connection. */
    public void close(String id) {
        post(this::closeInternal);
    }

    private void closeInternal() {
        if (closed) return;
        closed = true;
        remoteCandidates.clear();
        if (events != null) events.onPeerConnectionClosed();
        executor.shutdown();
    }

    private void post(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException alreadyClosed) {
            // calls after close() are ignored
        }
    }

    private void reportError(String description) {
        if (events != null) events.onPeerConnectionError(description);
    }

    private void reportConnectedWhenNegotiated() {
        if (!connected && localDescription != null && remoteDescription != null) {
            connected = true;
            events.onIceConnected();
        }
    }

    private void setLocalDescription(SessionDescription.Type type, List<Section> sections) {
        List<IceCandidate> candidates = new ArrayList<>();
        int port = 50000 + 2 * random.nextInt(5000);
        for (int i = 0; i < sections.size(); i++) {
            String mid = sections.get(i).mid;
            int hostPort = port + 2 * i;
            candidates.add(new IceCandidate(mid, i, "candidate:" + (1000 + random.nextInt(9000))
                    + " 1 udp 2122260223 127.0.0.1 " + hostPort + " typ host generation 0"));
            candidates.add(new IceCandidate(mid, i, "candidate:" + (1000 + random.nextInt(9000))
                    + " 1 udp 41885439 127.0.0.1 " + (hostPort + 1) + " typ relay raddr 127.0.0.1 rport "
                    + hostPort + " generation 0"));
        }
        localDescription = new SessionDescription(type, buildSdp(type, sections, candidates));
        events.onLocalDescription(localDescription);
        for (IceCandidate candidate : candidates) {
            events.onIceCandidate(candidate);
        }
        reportConnectedWhenNegotiated();
    }

    private String buildSdp(SessionDescription.Type type, List<Section> sections, List<IceCandidate> candidates) {
        StringBuilder mids = new StringBuilder();
        for (Section section : sections) mids.append(' ').append(section.mid);
        String ufrag = Integer.toHexString(0x10000 + random.nextInt(0xEFFFF));
        String pwd = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);

        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + (random.nextLong() & Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        line(sdp, "a=group:BUNDLE" + mids);
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            boolean audio = section.kind.equals("audio");
            String rtpmap = audio ? audioRtpmap(parameters.audioCodec) : videoRtpmap(parameters.videoCodec);
            line(sdp, "m=" + section.kind + " 9 UDP/TLS/RTP/SAVPF " + rtpmap.substring(0, rtpmap.indexOf(' ')));
            line(sdp, "c=IN IP4 0.0.0.0");
            line(sdp, "a=ice-ufrag:" + ufrag);
            line(sdp, "a=ice-pwd:" + pwd);
            line(sdp, "a=setup:" + (type == SessionDescription.Type.OFFER ? "actpass" : "active"));
            line(sdp, "a=mid:" + section.mid);
            for (IceCandidate candidate : candidates) {
                if (candidate.sdpMLineIndex == i) line(sdp, "a=" + candidate.sdp);
            }
            if (audio) {
                line(sdp, "a=sendrecv");
            } else {
                line(sdp, "a=" + (!parameters.videoCallEnabled ? "inactive" : sendingVideo ? "sendrecv" : "recvonly"));
            }
            line(sdp, "a=rtcp-mux");
            line(sdp, "a=rtpmap:" + rtpmap);
        }
        return sdp.toString();
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String audioRtpmap(String codec) {
        String name = codec == null || codec.isEmpty() ? "OPUS" : codec.toUpperCase(Locale.ROOT);
        if (name.equals("OPUS")) return "111 opus/48000/2";
        if (name.equals("ISAC")) return "103 ISAC/16000";
        return "0 " + name + "/8000";
    }

    private static String videoRtpmap(String codec) {
        String name = codec == null || codec.isEmpty() ? "VP8" : codec.toUpperCase(Locale.ROOT);
        if (name.equals("VP9")) return "98 VP9/90000";
        if (name.startsWith("H264")) return "100 H264/90000";
        return "96 " + name + "/90000";
    }

    /** The audio and video sections of an SDP text, in order; other sections are skipped. */
    private static List<Section> parseSections(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : sdp.split("\n")) {
            line = line.trim();
            if (line.startsWith("m=")) {
                String kind = line.substring(2).split(" ")[0];
                current = kind.equals("audio") || kind.equals("video") ? new Section(kind, kind) : null;
                if (current != null) sections.add(current);
            } else if (line.startsWith("a=mid:") && current != null) {
                current.mid = line.substring("a=mid:".length()).trim();
            }
        }
        return sections;
    }
}
