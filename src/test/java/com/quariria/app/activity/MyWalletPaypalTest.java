package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quariria.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** The wallet's PayPal top-up: the amount goes to the PayPal screen, whose answer the wallet shows. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletPaypalTest {

    private static final String NUMBER = "+15550210003";
    private final Application app = RuntimeEnvironment.getApplication();
    private OperatorApiStandIn api;
    private MyWalletActivity wallet;

    @Before
    public void signedUpAndRegistered() throws Exception {
        api = new OperatorApiStandIn(0);
        api.pointAppAt();
        api.addUser(NUMBER, "api-pw");
        api.setBalance(NUMBER, "5");
        Backend.startProvider();
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
        HomeScreenActivity.registrationStatus = app.getString(R.string.registered);
        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.add_money_tv).performClick();
        wallet.findViewById(R.id.pay_pal_layout).performClick();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private void tapProceed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wallet.findViewById(R.id.pay_pal_confrim_button).performClick();
    }

    @Test
    public void presetAmountGoesToPaypalAndItsUnpaidAnswerIsShown() {
        wallet.findViewById(R.id.dollor10_button).performClick();
        assertEquals("10", ((EditText) wallet.findViewById(R.id.pay_pal_amount_edt)).getText().toString());
        tapProceed();

        ShadowActivity shadowWallet = shadowOf(wallet);
        Backend.await("PayPal screen", 10000, () -> shadowWallet.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowWallet.getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(PaypalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("10", started.intent.getStringExtra("paypalAmount"));

        PaypalActivity paypal = Robolectric.buildActivity(PaypalActivity.class, started.intent).setup().get();
        paypal.findViewById(R.id.btn_paypal_pay).performClick();
        shadowWallet.receiveResult(started.intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.u3_paypal_not_paid, "10"),
                ((TextView) alert.findViewById(R.id.editText2)).getText().toString());
        assertEquals("5.00", api.getBalance(NUMBER));
    }

    @Test
    public void emptyOrZeroAmountIsRefused() {
        tapProceed();
        EditText amount = (EditText) wallet.findViewById(R.id.pay_pal_amount_edt);
        assertEquals(app.getString(R.string.paypal_enter_amount), amount.getError().toString());

        amount.setText("0");
        tapProceed();
        Backend.idleMain();
        assertEquals(app.getString(R.string.paypal_valid_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).peekNextStartedActivityForResult());
    }
}
