package com.quariria.app.utils;

import android.content.Context;
import android.content.Intent;

import com.quariria.app.activity.PSTNCallActivity;

/**
 * Opens the call screen for the calls the screens offer; it places them through the SDK's CallManager.
 */
public class CallActions {

    /**
     * type "AUDIO" is an app-to-app voice call, "PSTN" a call to the phone network; the call
     * screen places the call and holds it.
     */
    public static void startCall(Context context, String number, String type) {
        Intent intent = new Intent(context, PSTNCallActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The call screen places the video call and draws it into its renderers. */
    public static void startVideoCall(Context context, String number) {
        startCall(context, number, "VIDEO");
    }

    /**
     * Calls back a call-log entry the way it was made: a PSTN entry (direction such as
     * "OUTGOING PSTN CALL") goes to the phone network, any other to the app user.
     */
    public static void placeCall(Context context, String number, String callLogDirection) {
        startCall(context, number, callLogDirection.contains("PSTN") ? "PSTN" : "AUDIO");
    }

    public static void placeVideoCall(Context context, String number) {
        startVideoCall(context, number);
    }
}
