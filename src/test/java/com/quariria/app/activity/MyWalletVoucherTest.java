package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** The wallet's voucher recharge against the operator API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletVoucherTest {

    private static final String NUMBER = "+15550210002";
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
        // what the home screen sets once the SDK has registered
        HomeScreenActivity.registrationStatus = app.getString(R.string.registered);
        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.add_money_tv).performClick();
        wallet.findViewById(R.id.add_money_layout).performClick();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private EditText codeField() {
        return (EditText) wallet.findViewById(R.id.voucher_code_edt);
    }

    private void tapRecharge(String code) {
        // a second after any earlier tap, past the button's one-second guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        codeField().setText(code);
        wallet.findViewById(R.id.voucher_recharge_button).performClick();
    }

    private String awaitAlert() {
        Backend.await("wallet alert", 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.editText2) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText2)).getText().toString();
    }

    private String shownBalance() {
        return ((TextView) wallet.findViewById(R.id.balance_tv)).getText().toString();
    }

    @Test
    public void voucherMadeValidAddsToTheBalance() {
        api.addVoucher("QR100001", "10");
        assertEquals(View.VISIBLE, codeField().getVisibility());
        tapRecharge("QR100001");
        assertEquals(app.getString(R.string.voucher_recharge_successfully), awaitAlert());
        // the success alert refreshes the balance from the API
        Backend.await("refreshed balance", 10000, () -> "15.00 $".equals(shownBalance()));
        assertEquals("15.00", api.getBalance(NUMBER));
        assertEquals("", codeField().getText().toString());
    }

    @Test
    public void wrongVoucherIsRefusedWithTheServersMessage() {
        api.addVoucher("QR100001", "10");
        tapRecharge("QR999999");
        assertEquals("Invalid voucher", awaitAlert());
        assertEquals("5.00", api.getBalance(NUMBER));
    }

    @Test
    public void emptyOrShortCodeShowsTheCodesErrorAndSendsNothing() {
        tapRecharge("");
        assertEquals(app.getString(R.string.voucher_not_empty), codeField().getError().toString());
        tapRecharge("QR10000");
        assertEquals(app.getString(R.string.voucher_should_valid), codeField().getError().toString());
        Backend.idleMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unregisteredUserIsToldToWait() {
        HomeScreenActivity.registrationStatus = app.getString(R.string.home_activity_not_registered_message);
        api.addVoucher("QR100001", "10");
        tapRecharge("QR100001");
        Backend.idleMain();
        assertEquals(app.getString(R.string.registered_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("5.00", api.getBalance(NUMBER));
    }
}
