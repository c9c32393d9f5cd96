package com.ca.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;

import com.ca.signal.SignalNames;
import com.example.call.CallSession;
import com.example.config.CallEvents;
import com.example.db.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.Backend;

/** A call to the phone network through CallManager and CallSession; the stand-in server answers as the gateway. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerPstnCallTest {

    private static final String ALICE = "+15550932001";
    private static final String PHONE = "+15559330001";

    private static Intent find(List<Intent> events, String action, String callId) {
        synchronized (events) {
            for (Intent i : events) {
                if (i.getAction().equals(action) && (callId == null || callId.equals(i.getStringExtra("callid")))) return i;
            }
        }
        return null;
    }

    @Test
    public void pstnCallIsAnsweredByTheGatewaySendsDtmfAndEnds() throws Exception {
        Backend.signIn(ALICE, "alicepass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        CallSession.audioEnabled = true;
        List<Intent> events = Backend.record(SignalNames.sessionInProgress, SignalNames.callAnswered,
                SignalNames.mediaConnected, SignalNames.sendDtmfToneResponse, CallEvents.callEndSuccess);
        CallManager calls = new CallManager();

        String callId = calls.startPstnCall(PHONE);
        Backend.await("gateway rings and answers", 10000, () -> find(events, SignalNames.sessionInProgress, callId) != null
                && find(events, SignalNames.callAnswered, callId) != null && find(events, SignalNames.mediaConnected, callId) != null);
        Cursor log = AppDatabaseHelper.getCallLogsByField("calllog_callid", callId);
        assertTrue(log.moveToFirst());
        assertEquals(PHONE, log.getString(log.getColumnIndexOrThrow("calllog_number")));
        assertEquals("OUTGOING PSTN CALL", log.getString(log.getColumnIndexOrThrow("calllog_dir")));
        log.close();

        // mute
        assertTrue(calls.reverseSession(callId, true));
        assertFalse(CallSession.audioEnabled);
        assertTrue(calls.reverseSession(callId, false));

        // a DTMF digit on the call
        assertTrue(calls.sendPstnMessage("5", callId));
        Backend.await("dtmf answer", 10000, () -> find(events, SignalNames.sendDtmfToneResponse, callId) != null);
        Intent dtmf = find(events, SignalNames.sendDtmfToneResponse, callId);
        assertEquals("success", dtmf.getStringExtra("RESULT"));
        assertEquals("5", dtmf.getStringExtra("digit"));

        // hang up: the gateway confirms the end
        calls.dialPstn(PHONE, callId);
        Backend.await("call end", 10000, () -> find(events, CallEvents.callEndSuccess, null) != null);
    }
}
