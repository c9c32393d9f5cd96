// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** Lists the cameras of the old android.hardware.Camera API and makes a capturer for one of them. */
public class Camera1Enumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @SuppressWarnings("deprecation")
    public String[] getDeviceNames() {
        int count = android.hardware.Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = "Camera " + i;
        }
        return names;
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer() {
        };
    }
}
