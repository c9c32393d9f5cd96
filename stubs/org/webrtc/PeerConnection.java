// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** Only the nested IceServer type is named by the app (as a list element type). */
public class PeerConnection {
    public static class IceServer {
    }
}
