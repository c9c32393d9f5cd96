// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** One ICE candidate line ("candidate:...") and the media section it belongs to. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    /** "mid:index:sdp"; the controllers split this on ':' and read the mid and index from it. */
    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
