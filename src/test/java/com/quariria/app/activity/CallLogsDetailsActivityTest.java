package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.Peer;
import testsupport.PeerCalls;

/** The call-log details of one number: calling it back, and the list of its calls. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsDetailsActivityTest {

    private static ActivityController<CallLogsDetailsActivity> details(String number, String isAppContact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogsDetailsActivity.class)
                .putExtra("RecentsName", "Bob").putExtra("RecentsNumber", number)
                .putExtra("RecentsDirection", "OUTGOING AUDIO CALL").putExtra("isAppContact", isAppContact);
        return Robolectric.buildActivity(CallLogsDetailsActivity.class, intent).setup();
    }

    @Test
    public void appCallChosenFromTheCallButton() throws Exception {
        String alice = "+15550934001", bob = "+15550934002";
        try (Peer peer = new Peer(bob, "bobpass")) {
            Calls.signIn(alice);
            ActivityController<CallLogsDetailsActivity> screen = details(bob, "1");
            screen.get().findViewById(R.id.iv_call_image_recents_details).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(choice);
            shadowOf(choice).clickOnItem(0); // "QuariRia Call"
            ActivityController<PSTNCallActivity> call = Calls.screen();
            String callId = PeerCalls.takeConnectAndEnd(peer, alice, false);
            // the other user hanging up closes the call screen
            assertTrue(call.get().isFinishing());
            assertEquals("OUTGOING AUDIO CALL", Calls.log(callId, "calllog_dir"));
            assertEquals(bob, Calls.log(callId, "calllog_number"));
            call.destroy();
            screen.destroy();
        }
    }

    @Test
    public void videoCallFromTheVideoButton() throws Exception {
        String alice = "+15550934011", bob = "+15550934012";
        try (Peer peer = new Peer(bob, "bobpass")) {
            Calls.signIn(alice);
            ActivityController<CallLogsDetailsActivity> screen = details(bob, "1");
            screen.get().findViewById(R.id.iv_videocall_image_recents_details).performClick();
            ActivityController<PSTNCallActivity> call = Calls.screen();
            String callId = PeerCalls.takeConnectAndEnd(peer, alice, true);
            // the other user hanging up closes the call screen
            assertTrue(call.get().isFinishing());
            assertEquals("OUTGOING VIDEO CALL", Calls.log(callId, "calllog_dir"));
            call.destroy();
            screen.destroy();
        }
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_recents_details_item_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheNumbersCallsWithDirectionAndDuration() throws Exception {
        Backend.startProvider();
        String number = "+15550934022";
        long now = System.currentTimeMillis();
        AppDatabaseHelper.saveCallLog("Bob", number, "OUTGOING AUDIO CALL", now - 300000, "125", "", "details-1");
        AppDatabaseHelper.saveCallLog("Bob", number, "INCOMING VIDEO CALL", now - 200000, "7", "", "details-2");
        AppDatabaseHelper.saveCallLog("Bob", number, "MISSED AUDIO CALL", now - 100000, "0", "", "details-3");
        AppDatabaseHelper.saveCallLog("Carol", "+15550934099", "OUTGOING AUDIO CALL", now, "60", "", "details-4");

        ActivityController<CallLogsDetailsActivity> screen = details(number, "1");
        ListView list = screen.get().findViewById(R.id.callDetailsList);
        assertEquals(3, list.getAdapter().getCount());
        // newest first
        View missed = row(list, 0), incoming = row(list, 1), outgoing = row(list, 2);
        assertEquals(R.drawable.ic_missed_call, icon(missed));
        assertEquals("00:00 sec", text(missed, R.id.tv_recents_details_item_duration));
        assertEquals(R.drawable.ic_incoming_call_video, icon(incoming));
        assertEquals("00:07 sec", text(incoming, R.id.tv_recents_details_item_duration));
        assertEquals(R.drawable.ic_outgoing_call, icon(outgoing));
        assertEquals("02:05 sec", text(outgoing, R.id.tv_recents_details_item_duration));
        assertEquals(number, text(outgoing, R.id.tv_recents_details_item_name));
        screen.destroy();
    }

    @Test
    public void aNumberPastItsLogLimitLosesItsOldestCall() throws Exception {
        Backend.startProvider();
        String number = "+15550934044";
        long first = System.currentTimeMillis() - 1000000;
        for (int i = 0; i <= AppConfig.maxCallLogHistoryThreshold; i++) {
            AppDatabaseHelper.saveCallLog("Erin", number, "OUTGOING AUDIO CALL", first + i * 1000, String.valueOf(i), "", "limit-" + i);
        }
        ActivityController<CallLogsDetailsActivity> screen = details(number, "1");
        ListView list = screen.get().findViewById(R.id.callDetailsList);
        assertEquals(AppConfig.maxCallLogHistoryThreshold, list.getAdapter().getCount());
        // the call just saved stays on top
        assertEquals("01:40 sec", text(row(list, 0), R.id.tv_recents_details_item_duration));
        screen.destroy();
    }

    @Test
    public void tappingAPstnEntryCallsThePhoneNetworkBack() throws Exception {
        Backend.startProvider();
        String number = "+15550934033";
        AppDatabaseHelper.saveCallLog("Dave", number, "OUTGOING PSTN CALL", System.currentTimeMillis(), "30", "", "details-5");
        ActivityController<CallLogsDetailsActivity> screen = details(number, "0");
        ListView list = screen.get().findViewById(R.id.callDetailsList);
        row(list, 0).findViewById(R.id.linearLayout1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PSTNCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(number, started.getStringExtra("number"));
        screen.destroy();
    }
}
