package com.quariria.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ca.messaging.CallManager;
import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.quariria.app.R;
import com.quariria.app.utils.AppUtils;

/**
 * The screen of a ringing app-to-app call, opened by CallReceiver with the SDK's extras
 * ("callType" audio|video, "callid", "srcnumber"). Answer joins the call, which for video draws
 * into this screen's renderers; the other button declines, or after answering ends the call. The
 * screen closes when the SDK reports the call ended; ended before an answer or a decline, it is a
 * missed call and posts the missed-call notification.
 */
public class IncomingCallActivity extends Activity {

    private final CallManager callManager = new CallManager();
    private String callId;
    private String srcNumber;
    private boolean isVideo;
    private boolean answered = false;

    private final BroadcastReceiver callEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callId != null && callId.equals(intent.getStringExtra("callid"))) {
                // the caller gave up before an answer or a decline: a missed call, shown on History
                if (!answered && !isFinishing()) {
                    AppUtils.sendNotification(getString(R.string.u1_missed_call), srcNumber, "",
                            getString(R.string.home_activity_intent_is_missed_call_notif),
                            srcNumber.hashCode(), getApplicationContext());
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);

        callId = getIntent().getStringExtra("callid");
        srcNumber = getIntent().getStringExtra("srcnumber");
        isVideo = "video".equals(getIntent().getStringExtra("callType"));

        final CSSurfaceViewRenderer remoteView = (CSSurfaceViewRenderer) findViewById(R.id.incoming_call_remote_view);
        final CSSurfaceViewRenderer localView = (CSSurfaceViewRenderer) findViewById(R.id.incoming_call_local_view);
        final CSPercentFrameLayout remoteLayout = (CSPercentFrameLayout) findViewById(R.id.incoming_call_remote_layout);
        final CSPercentFrameLayout localLayout = (CSPercentFrameLayout) findViewById(R.id.incoming_call_local_layout);
        final Button answerButton = (Button) findViewById(R.id.incoming_call_answer);
        final Button declineButton = (Button) findViewById(R.id.incoming_call_decline);

        ((TextView) findViewById(R.id.incoming_call_title))
                .setText(isVideo ? R.string.u1_incoming_video_call : R.string.u1_incoming_audio_call);
        ((TextView) findViewById(R.id.incoming_call_number)).setText(srcNumber);
        if (!isVideo) {
            remoteLayout.setVisibility(View.GONE);
            localLayout.setVisibility(View.GONE);
        }

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                answerButton.setVisibility(View.GONE);
                declineButton.setText(R.string.u1_end_call);
                if (isVideo) {
                    callManager.waitForVideoAnswer(srcNumber, callId, remoteView, localView, remoteLayout, localLayout);
                } else {
                    callManager.waitForAudioAnswer(srcNumber, callId);
                }
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ringing call is declined; an answered one is hung up.
                int status = answered ? 200 : 603;
                String reason = answered ? "UserTerminated" : "Decline";
                if (isVideo) {
                    callManager.endVideoCall(srcNumber, callId, status, reason);
                } else {
                    callManager.endAudioCall(srcNumber, callId, status, reason);
                }
                finish();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(callEndedReceiver, new IntentFilter(SignalNames.callEnded));
        // The caller hears the call ring: "180 Ringing" through the SDK, kind 1 audio or 2 video.
        if (isVideo) {
            callManager.sendVideoRinging(srcNumber, callId, true);
        } else {
            callManager.sendAudioRinging(srcNumber, callId, true);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndedReceiver);
        super.onDestroy();
    }
}
