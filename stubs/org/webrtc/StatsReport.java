// Stand-in for WebRTC's Android library (org.webrtc), written from this app's callers;
// no maker's source recalled.
package org.webrtc;

/** Type only: the stand-in never reports statistics. */
public class StatsReport {
}
