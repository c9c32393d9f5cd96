// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** A video source handed to PeerConnectionClient.createPeerConnection; no frames are produced. */
public interface VideoCapturer {
}
