package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.quariria.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** The code check of the sign-up refuses what the operator did not send. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        operator = new OperatorApiStandIn(0);
        operator.pointAppAt();
        Backend.startProvider();
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    @Test
    public void missingOrWrongCodeKeepsTheUserOnTheScreen() {
        // the extras SignupActivity sends after the OTP request
        Intent intent = new Intent().putExtra("phoneNumber", "2025550147").putExtra("region", "+1")
                .putExtra("regionID", "US").putExtra("isExistingUser", false);
        Activity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        assertEquals("Enter the code sent to +12025550147",
                ((TextView) password.findViewById(R.id.tv_password_number)).getText().toString());
        EditText code = (EditText) password.findViewById(R.id.et_password_code);

        password.findViewById(R.id.btn_password_verify).performClick();
        assertEquals(password.getString(R.string.u3_password_enter_code), String.valueOf(code.getError()));

        code.setText("12345x");
        password.findViewById(R.id.btn_password_verify).performClick();
        Backend.await("the operator's answer", 15000, () -> ShadowToast.showedToast("Invalid OTP"));
        assertFalse(password.isFinishing());
        assertEquals("", ContactStore.getPhoneNumber());
    }
}
