// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** Type only: a place video frames would be drawn (none are carried by the stand-in). */
public interface VideoSink {
}
