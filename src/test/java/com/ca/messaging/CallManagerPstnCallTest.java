package com.ca.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ca.signal.SignalNames;
import com.example.call.CallSession;
import com.example.config.CallEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Backend;
import testsupport.Calls;

/** A call to the phone network through CallManager and CallSession; the stand-in server answers as the gateway. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerPstnCallTest {

    private static final String ALICE = "+15550932001";
    private static final String PHONE = "+15559330001";

    @Test
    public void pstnCallIsAnsweredByTheGatewaySendsDtmfAndEnds() throws Exception {
        List<Intent> events = Calls.signIn(ALICE, SignalNames.sessionInProgress, SignalNames.callAnswered,
                SignalNames.mediaConnected, SignalNames.sendDtmfToneResponse, CallEvents.callEndSuccess);
        CallSession.audioEnabled = true;
        CallManager calls = new CallManager();

        String callId = calls.startPstnCall(PHONE);
        Backend.await("gateway rings and answers", 10000, () -> Calls.seen(events, SignalNames.sessionInProgress, callId)
                && Calls.seen(events, SignalNames.callAnswered, callId) && Calls.seen(events, SignalNames.mediaConnected, callId));
        assertEquals(PHONE, Calls.log(callId, "calllog_number"));
        assertEquals("OUTGOING PSTN CALL", Calls.log(callId, "calllog_dir"));

        // mute
        assertTrue(calls.setAudioMuted(callId, true));
        assertFalse(CallSession.audioEnabled);
        assertTrue(calls.setAudioMuted(callId, false));

        // a DTMF digit on the call
        assertTrue(calls.sendDtmf("5", callId));
        Backend.await("dtmf answer", 10000, () -> Calls.seen(events, SignalNames.sendDtmfToneResponse, callId));
        Intent dtmf = Calls.find(events, SignalNames.sendDtmfToneResponse, callId);
        assertEquals("success", dtmf.getStringExtra("RESULT"));
        assertEquals("5", dtmf.getStringExtra("digit"));

        // hang up: the gateway confirms the end
        calls.endPstnCall(PHONE, callId);
        Backend.await("call end", 10000, () -> Calls.seen(events, CallEvents.callEndSuccess, null));
    }
}
