package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.example.db.AppDatabaseHelper;
import com.quariria.app.R;
import com.quariria.app.utils.AppSettings;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** Sign-up by phone number against the operator API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    private OperatorApiStandIn operator;

    @Before
    public void setUp() throws Exception {
        operator = new OperatorApiStandIn(0);
        operator.pointAppAt();
        AppSettings.serverIp = "127.0.0.1";
        Backend.startProvider();
    }

    @After
    public void tearDown() {
        operator.stop();
    }

    /** Picks the country through CountryActivity, as a tap on the country row does. */
    static void pickCountry(Activity screen, int countryRow, String label) {
        screen.findViewById(countryRow).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CountryActivity.class.getName(), picker.intent.getComponent().getClassName());
        Activity countries = Robolectric.buildActivity(CountryActivity.class, picker.intent).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.lv_countries);
        shadowOf(list).clickFirstItemContainingText(label);
        assertTrue(countries.isFinishing());
        shadowOf(screen).receiveResult(picker.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
    }

    /** The sign-up screen, after its start-up request for the runtime permissions. */
    private static Activity openSignup() {
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(signup).getNextStartedActivityForResult().intent.getAction());
        return signup;
    }

    /** Country, number and the confirm dialog's OK: the OTP request is sent. */
    private Activity requestOtp(String number) {
        Activity signup = openSignup();
        pickCountry(signup, R.id.ll_select_country, "United States (+1)");
        assertEquals("United States(+1)", ((TextView) signup.findViewById(R.id.tv_signup_select_country)).getText().toString());
        ((EditText) signup.findViewById(R.id.et_signup_mobile_number)).setText(number);
        signup.findViewById(R.id.ll_signup).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A verification code will be sent to +12025550147", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return signup;
    }

    private static ShadowActivity.IntentForResult awaitPasswordScreen(final Activity signup) {
        Backend.await("the password screen", 15000, () -> shadowOf(signup).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(998, next.requestCode);
        return next;
    }

    /** Enters the code the operator sent and returns the finished password screen. */
    private Activity enterOtp(Intent intent) {
        Activity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) password.findViewById(R.id.et_password_code)).setText(operator.getOtp("12025550147"));
        password.findViewById(R.id.btn_password_verify).performClick();
        Backend.await("the code check", 15000, password::isFinishing);
        return password;
    }

    @Test
    public void signUpRunsFromCountryAndOtpToTheHomeScreen() {
        Activity signup = requestOtp("2025550147");
        ShadowActivity.IntentForResult toPassword = awaitPasswordScreen(signup);
        assertEquals(false, toPassword.intent.getBooleanExtra("isExistingUser", true));
        Activity password = enterOtp(toPassword.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        // the SDK settings the home screen logs in with
        assertEquals("+12025550147", ContactStore.getPhoneNumber());
        assertEquals(AppSettings.signupRandomId, ContactStore.getRandomId());
        assertEquals("1", AppDatabaseHelper.getSettingString("setings_isalreadysignedup"));

        shadowOf(signup).receiveResult(toPassword.intent, Activity.RESULT_OK, null);
        Intent toStatus = shadowOf(signup).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), toStatus.getComponent().getClassName());
        assertTrue(signup.isFinishing());

        Activity status = Robolectric.buildActivity(StatusActivity.class, toStatus).setup().get();
        assertEquals("Your number +12025550147 is signed up.",
                ((TextView) status.findViewById(R.id.tv_status_message)).getText().toString());
        status.findViewById(R.id.btn_status_continue).performClick();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knownNumberSignsInWithItsOperatorPassword() {
        operator.addUser("12025550147", "opPass7");
        Activity signup = requestOtp("2025550147");
        ShadowActivity.IntentForResult toPassword = awaitPasswordScreen(signup);
        assertEquals(true, toPassword.intent.getBooleanExtra("isExistingUser", false));
        Activity password = enterOtp(toPassword.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        PreferenceProvider prefs = new PreferenceProvider(password);
        assertEquals("opPass7", prefs.getString("passwordFromResponse"));
        assertEquals("12025550147", prefs.getString("subscribeID"));
    }

    @Test
    public void emptyShortNumberOrNoCountryShowTheCodesErrors() {
        Activity signup = openSignup();
        EditText input = (EditText) signup.findViewById(R.id.et_signup_mobile_number);

        signup.findViewById(R.id.ll_signup).performClick();
        assertEquals(signup.getString(R.string.signup_enter_mobile_number), String.valueOf(input.getError()));
        // a tap on the field clears the error
        input.performClick();
        assertNull(input.getError());

        input.setText("12345");
        signup.findViewById(R.id.ll_signup).performClick();
        assertEquals(signup.getString(R.string.signup_valid_mobile_number), String.valueOf(input.getError()));

        input.setText("2025550147");
        signup.findViewById(R.id.ll_signup).performClick();
        assertEquals("Please select valid country", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(signup).getNextStartedActivityForResult());
    }

    @Test
    public void otpRequestWithoutAnswerShowsTheFailure() throws Exception {
        // the operator API is down: nothing listens where the app sends the request
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        OperatorApiStandIn.pointAppAt("http://127.0.0.1:" + closed.getLocalPort());
        Activity signup = requestOtp("2025550147");
        String failure = signup.getString(R.string.signup_failure_message);
        Backend.await("the failure alert", 15000, () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest.isShowing() && shadowOf(latest).getMessage() != null
                    && failure.equals(shadowOf(latest).getMessage().toString());
        });
        assertNull(shadowOf(signup).getNextStartedActivityForResult());
    }
}
