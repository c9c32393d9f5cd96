// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** Only the nested Callbacks type is named by the app. */
public class VideoRenderer {
    public interface Callbacks {
    }
}
