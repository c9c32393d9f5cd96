// Stand-in for the AppRTC classes shipped with WebRTC's Android library (org.webrtc.app),
// written from this app's callers; no maker's source recalled.
package org.webrtc.app;

/** Only the nested SignalingParameters type is named by the app (always as null). */
public interface AppRTCClient {
    class SignalingParameters {
    }
}
