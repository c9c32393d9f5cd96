/*
 * Stand-in for WebRTC's native library (libjingle_peerconnection_so.so); no maker's source
 * recalled. com.ca.app.App calls System.loadLibrary("jingle_peerconnection_so") at start; the
 * Java stand-in in stubs/org/webrtc needs no native code, so this library is empty and only
 * lets that load succeed under Robolectric. Built with:
 *   gcc -shared -fPIC -o target/native/libjingle_peerconnection_so.so stubs/native/jingle_peerconnection_so.c
 */
