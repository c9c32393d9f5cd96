package com.quariria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.activity.HomeScreenActivity;
import com.quariria.app.activity.MyWalletActivity;
import com.quariria.app.activity.PlanActivity;
import com.quariria.app.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;

/** The My Profile tab shows the user's number and status and leads to wallet, plans and settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void showsNumberAndStatusAndOpensWalletPlansSettings() {
        Backend.startProvider();
        AppDatabaseHelper.saveSettings(1, "+15550100008", "US", 0, "", "rid-8", "", "", "", "", "", "", "", "", 1, "", "",
                "127.0.0.1", "0", "1", "0");
        // the status the home screen keeps after the server's registration answer
        String before = HomeScreenActivity.registrationStatus;
        HomeScreenActivity.registrationStatus = "Registered";
        try {
            check();
        } finally {
            HomeScreenActivity.registrationStatus = before;
        }
    }

    private static void check() {

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        assertEquals("+15550100008", ((TextView) host.findViewById(R.id.profile_number)).getText().toString());
        assertEquals("Registered", ((TextView) host.findViewById(R.id.profile_status)).getText().toString());

        host.findViewById(R.id.profile_wallet).performClick();
        assertEquals(MyWalletActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.profile_plans).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.profile_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
