// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** A rendering context shared between renderers and the peer connection; holds no GL state. */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
