package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.OperatorApiStandIn;
import testsupport.Backend;
import testsupport.Peer;
import testsupport.PhoneBook;

/**
 * A new user signs up from the launcher with a phone book: the home screen's Contacts tab lists
 * its people once the server has marked which of them use the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest {

    static final String APP_USER = "+12025550180";
    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        operator = startServersWithPhoneBook();
    }

    /** The messaging and operator stand-ins, and a phone book of three of which Dave uses the app. */
    static OperatorApiStandIn startServersWithPhoneBook() throws Exception {
        AppSettings.serverPort = Backend.server().getPort();
        AppSettings.serverIp = "127.0.0.1";
        OperatorApiStandIn operator = new OperatorApiStandIn(0);
        operator.pointAppAt();
        Backend.startProvider();
        // Eve's number is local to the user's country
        PhoneBook.install(new String[]{"11", "Dave", "+1 202-555-0180"}, new String[]{"12", "Nobody", "+1 202-555-0199"},
                new String[]{"13", "Eve", "(202) 555-0177"});
        return operator;
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    @Test
    public void newUserSeesThePhoneBookWithTheAppUserMarked() throws Exception {
        try (Peer dave = new Peer(APP_USER, "davepass")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Activity signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            while (shadowOf(signup).getNextStartedActivityForResult() != null) {
                // the launcher's start of this screen, and its permission request
            }
            SignupActivityTest.pickCountry(signup, R.id.ll_select_country, "United States (+1)");
            ((EditText) signup.findViewById(R.id.et_signup_mobile_number)).setText("2025550170");
            signup.findViewById(R.id.ll_signup).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await("the password screen", 15000, () -> shadowOf(signup).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult toPassword = shadowOf(signup).getNextStartedActivityForResult();
            Activity password = Robolectric.buildActivity(PasswordActivity.class, toPassword.intent).setup().get();
            ((EditText) password.findViewById(R.id.et_password_code)).setText(operator.getOtp("12025550170"));
            password.findViewById(R.id.btn_password_verify).performClick();
            Backend.await("the code check", 15000, password::isFinishing);
            shadowOf(signup).receiveResult(toPassword.intent, shadowOf(password).getResultCode(), null);
            Activity status = Robolectric.buildActivity(StatusActivity.class, shadowOf(signup).getNextStartedActivity()).setup().get();
            status.findViewById(R.id.btn_status_continue).performClick();

            assertContactsTabLists(shadowOf(status).getNextStartedActivity(), false);
        }
    }

    /**
     * Opens the home screen, with the contacts allowed before or on it, and checks the Contacts tab: all three people by name, Dave marked; a tap on Dave opens his chat by name.
     */
    static void assertContactsTabLists(Intent toHome, boolean grantOnTheHomeScreen) {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup();
        HomeScreenActivity home = controller.get();
        if (grantOnTheHomeScreen) {
            // the user allows the contacts once logged in, when the home screen's request is answered
            Backend.await("the login", 20000, com.ca.messaging.ContactStore::isLoggedIn);
            try {
                Thread.sleep(1000); // the login's own read of the phone book has found no permission
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            home.onRequestPermissionsResult(com.quariria.app.utils.PermissionUtils.requestCode,
                    new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        }
        ListView list = (ListView) home.findViewById(R.id.fragment_contacts_list);
        String appUser = home.getString(R.string.u2_app_user);
        Backend.await("the phone book on the Contacts tab", 30000, () -> list.getAdapter() != null
                && list.getAdapter().getCount() == 3 && text(list, 0, R.id.fragment_row_extra).equals(appUser));
        assertEquals("Dave", text(list, 0, R.id.fragment_row_title));
        assertEquals("Eve", text(list, 1, R.id.fragment_row_title));
        assertEquals("+12025550177", text(list, 1, R.id.fragment_row_subtitle));
        assertEquals("", text(list, 2, R.id.fragment_row_extra));

        shadowOf(list).performItemClick(0);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Dave", ((TextView) chat.findViewById(R.id.tv_sender_name)).getText().toString());
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
