package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.fragment.DialpadFragment;
import com.quariria.app.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.MessagingServer;
import standin.OperatorApiStandIn;
import testsupport.Backend;
import testsupport.Peer;

/** A signed-up user's start: the home screen with its tabs, logged in to the messaging server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        MessagingServer server = Backend.server();
        operator = new OperatorApiStandIn(0);
        operator.pointAppAt();
        AppSettings.serverIp = "127.0.0.1";
        AppSettings.serverPort = server.getPort();
        Backend.startProvider();
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    @Test
    public void signedUpUserStartsAtHomeLoggedInAndRegistered() throws Exception {
        operator.setCallBalance("12025550148", "4.50");
        // what the sign-up leaves behind
        PasswordActivity.saveSignup(RuntimeEnvironment.getApplication(), "+12025550148", "US", "rid-home-1",
                "opPass8", "12025550148");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), toHome.getComponent().getClassName());
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup();
        Activity home = controller.get();
        try {
            TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
            String[] titles = {"History", "Contacts", "Dial", "Chat", "My Profile"};
            assertEquals(titles.length, tabs.getChildCount());
            for (int i = 0; i < titles.length; i++) {
                TextView title = (TextView) ((ViewGroup) tabs.getChildAt(i)).findViewById(R.id.tabTitleText);
                assertEquals(titles[i], title.getText().toString());
            }

            Backend.await("the registered status", 20000,
                    () -> "Registered".equals(AppDatabaseHelper.getSettingString("setings_sipsignstatus"))
                            && "Registered".equals(DialpadFragment.statusTextView.getText().toString()));
            assertTrue(ContactStore.isLoggedIn());
            // the profile tab follows the status as the dial pad does
            assertEquals("Registered", ((TextView) home.findViewById(R.id.profile_status)).getText().toString());
            assertEquals("+12025550148", AppSettings.userName);
            // the dial pad's calling balance from the operator API
            Backend.await("the balance", 15000, () -> "$ 4.50".equals(DialpadFragment.balanceText.getText().toString()));

            // the same user logging in on another device drops this one: the profile tab follows the dial pad
            try (Peer elsewhere = new Peer("+12025550148", MediaUtils.getHash("+12025550148" + "rid-home-1"))) {
                Backend.await("the dropped status on both tabs", 15000,
                        () -> "Not registered".equals(DialpadFragment.statusTextView.getText().toString())
                                && "Not registered".equals(((TextView) home.findViewById(R.id.profile_status)).getText().toString()));
            }

            // a tab shows its page
            tabs.getChildAt(4).performClick();
            assertEquals(4, HomeScreenActivity.viewPager.getCurrentItem());

            // back twice within 2 s leaves the home screen and stops listening for the SDK
            home.onBackPressed();
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            if (!home.isFinishing()) {
                home.onBackPressed();
                home.onBackPressed();
            }
            controller.pause().stop().destroy();
        }
    }
}
