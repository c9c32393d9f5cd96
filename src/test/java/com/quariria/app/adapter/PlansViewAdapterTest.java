package com.quariria.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.activity.PlanActivity;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.Backend;
import testsupport.OperatorApi;

/** A plan row of the plans screen: terms, purchase, Pay as You Go top-up and auto renewal. */
@RunWith(RobolectricTestRunner.class)
public class PlansViewAdapterTest {

    private static final String NUMBER = "+15550210005";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceProvider prefs = new PreferenceProvider(app);
    @Rule
    public final OperatorApi api = OperatorApi.start();
    private ListView list;

    @Before
    public void openPlans() throws Exception {
        api.addUser(NUMBER, "api-pw");
        Backend.signIn(NUMBER, "sdk-pw");
        // the operator API password the sign-up screens store
        prefs.putString("passwordFromResponse", "api-pw");
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.lv_plans);
        Backend.await("plan list", 10000, () -> list.getAdapter() != null);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String toastAfter(String what) {
        Backend.await(what, 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private Dialog openedDialog(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(before, d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void planTermsOpen() {
        row(1).findViewById(R.id.btn_plan_amount).performClick();
        Dialog details = openedDialog(null);
        assertEquals("Monthly Pack", ((TextView) details.findViewById(R.id.plan_title)).getText().toString());
        assertEquals("30 Days", ((TextView) details.findViewById(R.id.plan_validity_tv)).getText().toString());
        assertEquals("10 $", ((TextView) details.findViewById(R.id.plan_talk_time_value_tv)).getText().toString());

        ((CheckBox) details.findViewById(R.id.terms_and_conditions)).setChecked(true);
        Backend.await("terms", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog terms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Terms & Conditions", terms.getTitle().toString());
        assertEquals("Monthly Pack: Calls to any number for a month. Valid for 30 days."
                + " The price is taken from your wallet balance.", terms.getMessage().toString());
    }

    @Test
    public void buyingAPlanWithoutBalanceIsRefused() {
        prefs.putString(app.getString(R.string.bal_trans_pref_avail_message), "0.00");
        row(1).findViewById(R.id.ll_subscribe_package_item).performClick();
        Dialog details = openedDialog(null);
        // the terms must be accepted first
        details.findViewById(R.id.iv_select_plan).performClick();
        assertEquals("Please accept Terms & Conditions to recharge plan", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isShowing());

        ((CheckBox) details.findViewById(R.id.terms_and_conditions)).setChecked(true);
        details.findViewById(R.id.iv_select_plan).performClick();
        Dialog confirm = openedDialog(details);
        assertEquals("0.00 $", ((TextView) confirm.findViewById(R.id.balance_tv)).getText().toString());
        assertEquals("10 $", ((TextView) confirm.findViewById(R.id.plan_amount_tv)).getText().toString());
        ShadowToast.reset();
        confirm.findViewById(R.id.iv_confirm_plan).performClick();
        assertEquals("Insufficient balance", toastAfter("purchase answer"));
        assertEquals("0.00", api.getBalance(NUMBER));
        assertEquals("0.00", prefs.getString(app.getString(R.string.bal_trans_pref_avail_message)));
    }

    @Test
    public void payAsYouGoTopUpMovesTheChosenAmountFromTheWallet() {
        api.setBalance(NUMBER, "25");
        row(0).findViewById(R.id.ll_subscribe_package_item).performClick();
        Dialog details = openedDialog(null);
        assertEquals(View.GONE, details.findViewById(R.id.terms_and_conditions).getVisibility());
        ViewGroup chips = (ViewGroup) details.findViewById(R.id.multiple_plans_layout);
        assertEquals(3, chips.getChildCount());
        // no amount chosen yet
        details.findViewById(R.id.iv_select_plan).performClick();
        assertEquals("Please select Amount to recharge plan", ShadowToast.getTextOfLatestToast());

        TextView ten = (TextView) chips.getChildAt(1);
        assertEquals("10$", ten.getText().toString());
        ten.performClick();
        assertTrue(ten.isSelected());
        details.findViewById(R.id.iv_select_plan).performClick();
        Dialog confirm = openedDialog(details);
        ShadowToast.reset();
        confirm.findViewById(R.id.iv_confirm_plan).performClick();
        assertEquals("Recharged 10.00 $", toastAfter("top-up answer"));
        assertEquals("10.00", api.getCallBalance(NUMBER));
        // a successful recharge refreshes the stored wallet balance
        Backend.await("stored balance", 10000,
                () -> "15.00".equals(prefs.getString(app.getString(R.string.bal_trans_pref_avail_message))));
    }

    @Test
    public void autoRenewSwitchesOnAndOff() {
        CheckBox autoRenew = (CheckBox) row(0).findViewById(R.id.enable_disable_auto_renew);
        assertFalse(autoRenew.isChecked());

        // the checkbox ignores taps within a second of the last one (device uptime starts past that)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        autoRenew.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.activate_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Auto renewal enabled", toastAfter("enable answer"));
        assertTrue(prefs.getBoolean("isPlansAutoRenewed"));
        assertTrue(autoRenew.isChecked());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowToast.reset();
        autoRenew.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.deactivate_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Auto renewal disabled", toastAfter("disable answer"));
        assertFalse(prefs.getBoolean("isPlansAutoRenewed"));
        assertFalse(autoRenew.isChecked());
    }
}
