// Stand-in for the AppRTC classes shipped with WebRTC's Android library (org.webrtc.app),
// written from this app's callers; no maker's source recalled.
package org.webrtc.app;

public class PercentLayoutHelper {
    /** Size and position of a child as fractions of its parent; a negative value means unset. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
    }
}
