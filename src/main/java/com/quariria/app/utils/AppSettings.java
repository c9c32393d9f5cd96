/*
 * Holds mutable runtime state as public static fields shared across the app: server address, call
 * and audio flags, login data, buffer sizes and counters. Any class can read or change them. No
 * field is volatile or guarded by a lock, so a write on one thread may not be seen at once by
 * another.
 */
package com.quariria.app.utils;

import java.util.ArrayList;

public class AppSettings {

    /**
     * This is a plain ArrayList, so adds and removes made from several threads at once need
     * outside synchronization.
     */
    public static ArrayList<Integer> sessionIds = new ArrayList<>();
    public static String serverIp = "203.0.113.10";
    public static int serverPort = 8050;

    public static String paypalClientId = "testid";

    public static boolean isCallActive = false;
    public static boolean isMuted = false;

    public static String lastErrorMessage = "";

    public static boolean isEchoCancelEnabled = true;
    public static boolean isNoiseSuppressionEnabled = true;

    public static String registrationStatus = "Not Registered";

    public static String defaultCallerId = "54054";

    public static int loginRetryCount = 0;

    public static boolean isRecording = false;

    public static String separator = " ";

    public static boolean isLoggedIn = false;

    /**
     * The setting is held as the text Yes rather than as a boolean, so any test on it is a string
     * comparison.
     */
    public static String voicemailEnabled = "Yes";

    public static String autoAnswerEnabled = "Yes";

    public static boolean isVideoEnabled = false;

    public static String userName = "";
    public static String userPassword = "";

    public static int signupRandomNumber = 0;

    public static String signupRandomId = "narik";

    public static int minBufferMs = 20;
    public static int maxBufferMs = 50;
    public static int jitterBufferMs = 50;

    public static boolean isDebugLogging = false;

    public static int defaultCodecType = 17;

    public static String authToken = "";
    public static String deviceId = "";

    public static boolean isFirstLaunch = true;
    public static boolean homeScreenActive = false;

    public static int pendingUploads = 0;

    public static String refreshToken = "";
    public static int missedCallCount = 0;

    public static boolean isSpeakerOn = false;
}
