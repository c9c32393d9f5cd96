package com.quariria.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ca.messaging.CallManager;
import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.quariria.app.R;
import com.quariria.app.fragment.DialpadFragment;
import com.quariria.app.utils.DialTonePlayer;
import com.quariria.app.utils.PreferenceProvider;

/**
 * The screen of a call to the phone network. It places the call to the extra "number" through
 * CallManager.startPstnCall when it opens, follows the SDK's call broadcasts for that call id, and
 * offers mute, speaker, DTMF keys and hang-up. It closes when the call ends.
 * With the extra "type" AUDIO or VIDEO it is the screen of an outgoing app-to-app call instead:
 * placed through startAudioCall or startVideoCall (into its renderers), without DTMF keys.
 */
public class PSTNCallActivity extends Activity {

    /** State of the current call: idle, dialing, ringing, answered, connected, reconnecting or ended. */
    public static String callState = "idle";

    private static final String logTag = "PSTNCallActivity";
    private final CallManager callManager = new CallManager();
    private String number;
    private String callId;
    private String type;
    private boolean muted = false;
    private boolean speakerOn = false;
    private TextView statusView;
    private DialTonePlayer tonePlayer;
    private PreferenceProvider prefs;

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callId == null || !callId.equals(intent.getStringExtra("callid"))) {
                return;
            }
            String action = intent.getAction();
            Log.i(logTag, "call event " + action);
            // Early media can connect before the progress or the answer is reported; the screen
            // then stays connected.
            if (action.equals(SignalNames.sessionInProgress) || action.equals(SignalNames.ringing)) {
                if (!callState.equals("connected")) {
                    setState("ringing", R.string.u2_pstn_ringing);
                }
            } else if (action.equals(SignalNames.callAnswered)) {
                // HomeScreenActivity refreshes the balance after an answered call.
                prefs.putBoolean("CallAnswered", true);
                if (!callState.equals("connected")) {
                    setState("answered", R.string.u2_pstn_answered);
                }
            } else if (action.equals(SignalNames.mediaConnected)) {
                setState("connected", R.string.u2_pstn_connected);
            } else if (action.equals(SignalNames.mediaDisconnected)) {
                setState("reconnecting", R.string.u2_pstn_reconnecting);
            } else {
                // callEnded, callNoAnswer or callNoMedia
                setState("ended", R.string.u2_pstn_ended);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pstn_call);
        prefs = new PreferenceProvider(getApplicationContext());
        number = getIntent().getStringExtra("number");
        type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "PSTN";
        statusView = (TextView) findViewById(R.id.pstn_call_status);
        ((TextView) findViewById(R.id.pstn_call_number)).setText(number);
        tonePlayer = new DialTonePlayer(this, true);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.sessionInProgress));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.ringing));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.callAnswered));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.mediaConnected));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.mediaDisconnected));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.callEnded));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.callNoAnswer));
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(SignalNames.callNoMedia));

        // DTMF: each key sends its digit on the call and plays its tone.
        DialpadFragment.bindKeys(getWindow().getDecorView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tone = (Integer) v.getTag();
                tonePlayer.playKeyFeedback(tone);
                callManager.sendDtmf(DialpadFragment.keyChar(tone), callId);
            }
        }, null);

        final Button muteButton = (Button) findViewById(R.id.pstn_call_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                // setAudioMuted(id, true) turns the microphone off, false turns it back on.
                callManager.setAudioMuted(callId, muted);
                muteButton.setText(muted ? R.string.u2_pstn_unmute : R.string.u2_pstn_mute);
            }
        });
        final Button speakerButton = (Button) findViewById(R.id.pstn_call_speaker);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOn = !speakerOn;
                // setSpeakerphone passes its flag on to the call's speakerphone switch.
                callManager.setSpeakerphone(callId, speakerOn);
                speakerButton.setText(speakerOn ? R.string.u2_pstn_speaker_off : R.string.u2_pstn_speaker_on);
            }
        });
        findViewById(R.id.pstn_call_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK sends no callEnded for the user's own hang-up; endPstnCall hangs a PSTN call up.
                if (type.equals("AUDIO")) {
                    callManager.endAudioCall(number, callId, 200, "UserTerminated");
                } else if (type.equals("VIDEO")) {
                    callManager.endVideoCall(number, callId, 200, "UserTerminated");
                } else {
                    callManager.endPstnCall(number, callId);
                }
                setState("ended", R.string.u2_pstn_ended);
                finish();
            }
        });

        prefs.putBoolean("CallRunning", true);
        setState("dialing", R.string.u2_pstn_calling);
        findViewById(R.id.pstn_call_keys).setVisibility(type.equals("PSTN") ? View.VISIBLE : View.GONE);
        findViewById(R.id.pstn_call_video).setVisibility(type.equals("VIDEO") ? View.VISIBLE : View.INVISIBLE);
        if (type.equals("AUDIO")) {
            callId = callManager.startAudioCall(number);
        } else if (type.equals("VIDEO")) {
            callId = callManager.startVideoCall(number, (CSSurfaceViewRenderer) findViewById(R.id.pstn_call_remote_view),
                    (CSSurfaceViewRenderer) findViewById(R.id.pstn_call_local_view),
                    (CSPercentFrameLayout) findViewById(R.id.pstn_call_remote_layout),
                    (CSPercentFrameLayout) findViewById(R.id.pstn_call_local_layout));
        } else {
            callId = callManager.startPstnCall(number);
        }
        Log.i(logTag, type + " call " + callId + " to " + number);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tonePlayer.startDialtone();
    }

    @Override
    protected void onPause() {
        tonePlayer.stopDialtone();
        super.onPause();
    }

    /** The call screen stays until the call is hung up or ends. */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        prefs.putBoolean("CallRunning", false);
        callState = "idle";
        super.onDestroy();
    }

    private void setState(String state, int textId) {
        callState = state;
        statusView.setText(textId);
    }
}
