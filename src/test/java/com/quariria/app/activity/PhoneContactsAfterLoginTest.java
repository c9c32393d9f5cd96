package com.quariria.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.quariria.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OperatorApiStandIn;
import testsupport.Backend;
import testsupport.Peer;

/**
 * An existing user logs in and grants the contacts permission only when the home screen asks:
 * the phone book is read then, without waiting for the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsAfterLoginTest {

    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        operator = PhoneContactsSyncTest.startServersWithPhoneBook();
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    @Test
    public void loggedInUserGrantingContactsOnTheHomeScreenSeesThePhoneBook() throws Exception {
        operator.addUser("12025550171", "opPass9");
        try (Peer dave = new Peer(PhoneContactsSyncTest.APP_USER, "davepass")) {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            SignupActivityTest.pickCountry(login, R.id.tv_login_country, "United States (+1)");
            ((EditText) login.findViewById(R.id.et_login_number)).setText("2025550171");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("opPass9");
            login.findViewById(R.id.btn_login).performClick();
            Backend.await("the operator's answer", 15000, login::isFinishing);

            PhoneContactsSyncTest.assertContactsTabLists(shadowOf(login).getNextStartedActivity(), true);
        }
    }
}
