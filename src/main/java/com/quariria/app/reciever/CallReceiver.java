package com.quariria.app.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quariria.app.activity.IncomingCallActivity;

/**
 * Receives the SDK's broadcast of an incoming app-to-app call (extras "callType", "callactive",
 * "callid", "sDstMobNu", "srcnumber", "callstarttime") and shows the incoming-call screen with
 * the same extras.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CallReceiver", "incoming " + intent.getStringExtra("callType") + " call from "
                + intent.getStringExtra("srcnumber"));
        Intent callIntent = new Intent(context, IncomingCallActivity.class);
        callIntent.putExtras(intent);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }
}
