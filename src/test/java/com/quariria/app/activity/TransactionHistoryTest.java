package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import testsupport.Backend;
import testsupport.OperatorApi;

/** The wallet's transactions screen lists the operator API's transactions of the user. */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {

    private static final String NUMBER = "+15550210007";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final OperatorApi api = OperatorApi.start();

    @Before
    public void signedUp() {
        api.addUser(NUMBER, "api-pw");
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
    }

    /** Opens the transactions screen the way the wallet does and waits for its list. */
    private ListView openFromWallet() {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wallet.findViewById(R.id.transactions_layout).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertEquals(TransactionHistoryActivity.class.getName(), started.getComponent().getClassName());
        TransactionHistoryActivity screen = Robolectric.buildActivity(TransactionHistoryActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_transactions);
        Backend.await("transactions", 10000, () -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void transactionsListShowsTheUsersRows() {
        api.addVoucher("QR200001", "10");
        String body = "{\"Subscriber\":\"" + NUMBER.substring(1) + "\",\"Password\":\"api-pw\",\"Pin\":";
        ApiClient.post(AppConfig.addFundByPinUrl, body + "\"QR200001\"}");
        ApiClient.post(AppConfig.addFundByPinUrl, body + "\"QR200002\"}");

        ListView list = openFromWallet();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.tv_no_transactions).getVisibility());

        View redeemed = list.getAdapter().getView(0, null, list);
        assertEquals("Voucher recharge", text(redeemed, R.id.transaction_type_tv));
        assertEquals("10.00 $", text(redeemed, R.id.transaction_amount_tv));
        assertEquals("success", text(redeemed, R.id.transaction_status_tv));
        assertEquals(R.drawable.my_profile_mywallet_history_ic_success, shadowOf(
                ((ImageView) redeemed.findViewById(R.id.trasaction_status_img)).getDrawable()).getCreatedFromResId());

        View refused = list.getAdapter().getView(1, null, list);
        assertEquals("failure", text(refused, R.id.transaction_status_tv));
        assertEquals(R.drawable.my_profile_mywallet_history_ic_failed, shadowOf(
                ((ImageView) refused.findViewById(R.id.trasaction_status_img)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.list_item_sub_text_color),
                ((TextView) refused.findViewById(R.id.transaction_status_tv)).getCurrentTextColor());
    }

    @Test
    public void tappedRowShowsItsDetails() {
        api.addVoucher("QR200001", "10");
        ApiClient.post(AppConfig.addFundByPinUrl,
                "{\"Subscriber\":\"" + NUMBER.substring(1) + "\",\"Password\":\"api-pw\",\"Pin\":\"QR200001\"}");
        ListView list = openFromWallet();

        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transaction Details", shadowOf(details).getTitle().toString());
        String message = shadowOf(details).getMessage().toString();
        assertEquals("Description : Voucher recharge\nTransaction ID : TX1\nCredit : 10.00\n"
                + "Reason : Voucher QR200001\nStatus : success\n", message.substring(0, message.indexOf("Date : ")));
    }

    @Test
    public void noTransactionsShowsTheEmptyText() {
        ListView list = openFromWallet();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.tv_no_transactions).getVisibility());
    }
}
