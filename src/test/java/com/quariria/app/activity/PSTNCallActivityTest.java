package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.widget.Button;

import com.ca.signal.SignalNames;
import com.example.call.CallSession;
import com.example.config.CallEvents;
import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import testsupport.Backend;
import testsupport.Calls;

/** The call screen of a call to the phone network: DTMF keys, mute and speaker on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class PSTNCallActivityTest {

    private static ActivityController<PSTNCallActivity> connectedCall(String user, String number) throws Exception {
        Calls.signIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSTNCallActivity.class).putExtra("number", number);
        ActivityController<PSTNCallActivity> call = Robolectric.buildActivity(PSTNCallActivity.class, intent).setup();
        Backend.await("connected", 10000, () -> PSTNCallActivity.callState.equals("connected"));
        return call;
    }

    @Test
    public void twoCallsInARowKeepTheirOwnDurations() throws Exception {
        ActivityController<PSTNCallActivity> first = connectedCall("+15550937021", "+15559330005");
        first.get().findViewById(R.id.pstn_call_end).performClick();
        first.destroy();
        Backend.await("the first call logged", 10000, () -> "0".equals(duration("+15559330005")));
        Thread.sleep(2000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSTNCallActivity.class).putExtra("number", "+15559330006");
        ActivityController<PSTNCallActivity> second = Robolectric.buildActivity(PSTNCallActivity.class, intent).setup();
        Backend.await("connected", 10000, () -> PSTNCallActivity.callState.equals("connected"));
        // dialling the next call leaves the ended one's duration as it was
        assertEquals("0", duration("+15559330005"));
        // the second call, held a moment, is logged with a length once the gateway's call info arrives
        List<Intent> infos = Backend.record(CallEvents.callInfoSyncRequest);
        Thread.sleep(2100);
        second.get().findViewById(R.id.pstn_call_end).performClick();
        second.destroy();
        Backend.await("the call info", 10000, () -> Calls.seen(infos, CallEvents.callInfoSyncRequest, null));
        assertTrue(Integer.parseInt(duration("+15559330006")) > 0);
    }

    private static String duration(String number) {
        try (Cursor c = AppDatabaseHelper.getCallLogsByField("calllog_number", number)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("calllog_duration")) : null;
        }
    }

    private static Set<Thread> toneTimers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Dialtone-timer")) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void dtmfKeysSendTheirDigitsOnTheCall() throws Exception {
        Set<Thread> earlier = toneTimers();
        ActivityController<PSTNCallActivity> call = connectedCall("+15550937001", "+15559330003");
        List<Intent> tones = Backend.record(SignalNames.sendDtmfToneResponse);
        call.get().findViewById(R.id.dialpad_key_hash).performClick();
        Backend.await("tone sent", 10000, () -> Calls.seen(tones, SignalNames.sendDtmfToneResponse, null));
        assertEquals("success", tones.get(0).getStringExtra("RESULT"));
        assertEquals("#", tones.get(0).getStringExtra("digit"));
        call.get().findViewById(R.id.pstn_call_end).performClick();
        call.pause().stop().destroy();
        // the screen's key tones let go of their timer thread when the screen goes
        Set<Thread> left = toneTimers();
        left.removeAll(earlier);
        for (Thread timer : left) {
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void muteAndSpeakerButtonsSwitchTheCallsAudio() throws Exception {
        CallSession.audioEnabled = true;
        ActivityController<PSTNCallActivity> call = connectedCall("+15550937011", "+15559330004");
        Button mute = call.get().findViewById(R.id.pstn_call_mute);
        Button speaker = call.get().findViewById(R.id.pstn_call_speaker);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        mute.performClick();
        assertFalse(CallSession.audioEnabled);
        assertEquals(call.get().getString(R.string.u2_pstn_unmute), mute.getText().toString());
        mute.performClick();
        assertTrue(CallSession.audioEnabled);

        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        call.get().findViewById(R.id.pstn_call_end).performClick();
        call.destroy();
    }
}
