package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ca.messaging.ContactStore;
import com.quariria.app.R;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** Login of an existing operator user with number and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        operator = new OperatorApiStandIn(0);
        operator.pointAppAt();
        operator.addUser("12025550147", "opPass7");
        Backend.startProvider();
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    private Activity logIn(String number, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupActivityTest.pickCountry(login, R.id.tv_login_country, "United States (+1)");
        ((EditText) login.findViewById(R.id.et_login_number)).setText(number);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void knownUserLogsInToTheHomeScreen() {
        Activity login = logIn("2025550147", "opPass7");
        Backend.await("the operator's answer", 15000, login::isFinishing);
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+12025550147", ContactStore.getPhoneNumber());
        assertEquals("opPass7", ContactStore.getRandomId());
        assertEquals("opPass7", new PreferenceProvider(login).getString("passwordFromResponse"));
    }

    @Test
    public void wrongPasswordOrUnknownNumberIsRefused() {
        assertRefused(logIn("2025550147", "guess"));
        // a number the operator never saw, whatever its password
        ShadowToast.reset();
        assertRefused(logIn("2025550166", "anything"));
    }

    private static void assertRefused(Activity login) {
        String failure = login.getString(R.string.u3_login_failure);
        Backend.await("the operator's answer", 15000, () -> ShadowToast.showedToast(failure));
        assertFalse(login.isFinishing());
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNotEquals(HomeScreenActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals("", ContactStore.getPhoneNumber());
    }
}
