package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.Backend;
import testsupport.OperatorApi;

/**
 * The wallet against the operator API stand-in: the balance the home screen fetches after login,
 * the voucher recharge and the PayPal top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    private static final String NUMBER = "+15550210002";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final OperatorApi api = OperatorApi.start();
    private MyWalletActivity wallet;

    @Before
    public void signedUp() {
        api.addUser(NUMBER, "api-pw");
        api.setBalance(NUMBER, "5");
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
    }

    /** Opens the wallet as a registered user and picks a way to add money. */
    private void addMoneyBy(int option) {
        // what the home screen sets once the SDK has registered
        HomeScreenActivity.registrationStatus = app.getString(R.string.registered);
        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.add_money_tv).performClick();
        wallet.findViewById(option).performClick();
    }

    /** Taps a button a second after any earlier tap, past the buttons' one-second guard. */
    private void tap(int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wallet.findViewById(button).performClick();
    }

    private EditText codeField() {
        return (EditText) wallet.findViewById(R.id.voucher_code_edt);
    }

    private void tapRecharge(String code) {
        codeField().setText(code);
        tap(R.id.voucher_recharge_button);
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
    public void walletShowsTheBalanceTheApiReturnsAfterLogin() throws Exception {
        // a new process starts unregistered
        HomeScreenActivity.registrationStatus = "Not Registered";
        api.setBalance(NUMBER, "12.5");
        Backend.signIn(NUMBER, "sdk-pw");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        PreferenceProvider prefs = new PreferenceProvider(app);
        Backend.await("wallet balance", 10000,
                () -> "12.50".equals(prefs.getString(app.getString(R.string.bal_trans_pref_avail_message))));
        assertEquals(app.getString(R.string.registered), HomeScreenActivity.registrationStatus);

        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals("12.50 $", shownBalance());
    }

    @Test
    public void voucherMadeValidAddsToTheBalance() {
        addMoneyBy(R.id.add_money_layout);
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
        addMoneyBy(R.id.add_money_layout);
        api.addVoucher("QR100001", "10");
        tapRecharge("QR999999");
        assertEquals("Invalid voucher", awaitAlert());
        assertEquals("5.00", api.getBalance(NUMBER));
    }

    @Test
    public void emptyOrShortCodeShowsTheCodesErrorAndSendsNothing() {
        addMoneyBy(R.id.add_money_layout);
        tapRecharge("");
        assertEquals(app.getString(R.string.voucher_not_empty), codeField().getError().toString());
        tapRecharge("QR10000");
        assertEquals(app.getString(R.string.voucher_should_valid), codeField().getError().toString());
        Backend.idleMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unregisteredUserIsToldToWait() {
        addMoneyBy(R.id.add_money_layout);
        HomeScreenActivity.registrationStatus = app.getString(R.string.home_activity_not_registered_message);
        api.addVoucher("QR100001", "10");
        tapRecharge("QR100001");
        Backend.idleMain();
        assertEquals(app.getString(R.string.registered_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("5.00", api.getBalance(NUMBER));
    }

    @Test
    public void presetAmountGoesToPaypalAndItsUnpaidAnswerIsShown() {
        addMoneyBy(R.id.pay_pal_layout);
        wallet.findViewById(R.id.dollor10_button).performClick();
        assertEquals("10", ((EditText) wallet.findViewById(R.id.pay_pal_amount_edt)).getText().toString());
        tap(R.id.pay_pal_confrim_button);

        ShadowActivity shadowWallet = shadowOf(wallet);
        Backend.await("PayPal screen", 10000, () -> shadowWallet.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowWallet.getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(PaypalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("10", started.intent.getStringExtra("paypalAmount"));

        PaypalActivity paypal = Robolectric.buildActivity(PaypalActivity.class, started.intent).setup().get();
        paypal.findViewById(R.id.btn_paypal_pay).performClick();
        shadowWallet.receiveResult(started.intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());

        assertEquals(app.getString(R.string.u3_paypal_not_paid, "10"), awaitAlert());
        assertEquals("5.00", api.getBalance(NUMBER));
    }

    @Test
    public void emptyOrZeroAmountIsRefused() {
        addMoneyBy(R.id.pay_pal_layout);
        tap(R.id.pay_pal_confrim_button);
        EditText amount = (EditText) wallet.findViewById(R.id.pay_pal_amount_edt);
        assertEquals(app.getString(R.string.paypal_enter_amount), amount.getError().toString());

        amount.setText("0");
        tap(R.id.pay_pal_confrim_button);
        Backend.idleMain();
        assertEquals(app.getString(R.string.paypal_valid_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).peekNextStartedActivityForResult());

        // Text that is no number, such as a lone decimal point, is refused the same way.
        ShadowToast.reset();
        amount.setText(".");
        tap(R.id.pay_pal_confrim_button);
        Backend.idleMain();
        assertEquals(app.getString(R.string.paypal_valid_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).peekNextStartedActivityForResult());
    }
}
