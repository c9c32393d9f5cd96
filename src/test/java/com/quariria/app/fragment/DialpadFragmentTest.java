package com.quariria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.config.CallEvents;
import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.activity.PSTNCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import testsupport.Backend;
import testsupport.Calls;

/** A call to the phone network dialled on the dial pad, placed and ended on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class DialpadFragmentTest {

    @Test
    public void callButtonPlacesAPstnCallThatEndsOnItsScreen() throws Exception {
        List<Intent> ends = Calls.signIn("+15550936001", CallEvents.callEndSuccess);

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DialpadFragment()).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        View pad = host.get().findViewById(R.id.dialpad_call).getRootView();
        // "+" by a long press on 0, then the digits
        pad.findViewById(R.id.dialpad_key_0).performLongClick();
        for (int id : new int[]{R.id.dialpad_key_1, R.id.dialpad_key_5, R.id.dialpad_key_5, R.id.dialpad_key_5,
                R.id.dialpad_key_9, R.id.dialpad_key_3, R.id.dialpad_key_3, R.id.dialpad_key_0, R.id.dialpad_key_0,
                R.id.dialpad_key_0, R.id.dialpad_key_2}) {
            pad.findViewById(id).performClick();
        }
        assertEquals("+15559330002", ((EditText) pad.findViewById(R.id.dialpad_number)).getText().toString());
        pad.findViewById(R.id.dialpad_call).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PSTNCallActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PSTNCallActivity> call = Robolectric.buildActivity(PSTNCallActivity.class, started).setup();
        TextView status = call.get().findViewById(R.id.pstn_call_status);
        Backend.await("gateway answers and media connects", 10000, () -> PSTNCallActivity.callState.equals("connected"));
        assertEquals(call.get().getString(R.string.u2_pstn_connected), status.getText().toString());

        call.get().findViewById(R.id.pstn_call_end).performClick();
        assertTrue(call.get().isFinishing());
        Backend.await("gateway confirms the end", 10000, () -> Calls.seen(ends, CallEvents.callEndSuccess, null));
        Cursor log = AppDatabaseHelper.getCallLogsByField("calllog_number", "+15559330002");
        assertTrue(log.moveToFirst());
        assertEquals("OUTGOING PSTN CALL", log.getString(log.getColumnIndexOrThrow("calllog_dir")));
        log.close();
        call.destroy();
        host.destroy();
    }
}
