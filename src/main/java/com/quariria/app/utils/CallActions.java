package com.quariria.app.utils;

import android.content.Context;
import android.content.Intent;

import com.ca.messaging.CallManager;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.quariria.app.activity.PSTNCallActivity;

/**
 * Places the calls the screens offer through the SDK's CallManager.
 */
public class CallActions {

    /**
     * type "AUDIO" is an app-to-app voice call, placed at once; "PSTN" a call to the phone
     * network, which its call screen places and holds.
     */
    public static void startCall(Context context, String number, String type) {
        if (type.equals("PSTN")) {
            Intent intent = new Intent(context, PSTNCallActivity.class);
            intent.putExtra("number", number);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            new CallManager().startAudioCall(number);
        }
    }

    /**
     * The call draws into renderers of its own: each sits in a percent layout, whose layout
     * params the call uses to place the local preview.
     */
    public static void startVideoCall(Context context, String number) {
        CSSurfaceViewRenderer remoteView = new CSSurfaceViewRenderer(context);
        CSSurfaceViewRenderer localView = new CSSurfaceViewRenderer(context);
        CSPercentFrameLayout remoteLayout = new CSPercentFrameLayout(context);
        CSPercentFrameLayout localLayout = new CSPercentFrameLayout(context);
        remoteLayout.addView(remoteView);
        localLayout.addView(localView);
        new CallManager().startVideoCall(number, remoteView, localView, remoteLayout, localLayout);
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
