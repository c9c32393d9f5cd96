// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** A capturer bound to one camera device name. */
public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }
}
