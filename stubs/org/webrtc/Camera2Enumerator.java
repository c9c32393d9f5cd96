// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraManager;

/** Lists the cameras the camera2 service reports and makes a capturer for one of them. */
public class Camera2Enumerator {
    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    public String[] getDeviceNames() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return manager.getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer() {
        };
    }
}
