/*
 * Shows the stored wallet balance and lets the user top it up by voucher PIN or by PayPal, and
 * opens the plan and transaction-history screens. onCreate binds the views and routes their clicks
 * to onClick, which toggles panels and starts the background tasks. WalletRequestTask posts JSON
 * either to redeem a voucher or to fetch the balance, and UrlRequestTask fetches a PayPal client
 * id before PaypalActivity is launched with request code 2, whose reply returns through
 * onActivityResult into showAlert. A success alert starts a balance request that writes the new
 * balance to preferences, which onCreate and onResume read back. The progress dialog, its handler
 * and its timeout runnable are fields shared by showProgressDialog and dismissProgressDialog.
 */
package com.quariria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppSettings;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PreferenceProvider;

import org.json.JSONObject;

public class MyWalletActivity extends AppCompatActivity implements  View.OnClickListener {
    private ImageView walletBackButton;
    private TextView balanceTextView, addMoneyTextView;
    private RelativeLayout addMoneyLayout, payPalLayout;
    private LinearLayout voucherRechargeLayout, payPalProceedLayout, planLayout, transactionsLayout,plansLayout,rechargeLayout;
    private Button voucherRechargeButton, dollar5Button, dollar10Button, dollar20Button, payPalConfirmButton;
    private EditText voucherCodeEdit, payPalAmountEdit;
    /**
     * Debounce timestamp shared by the plan, transactions, voucher and PayPal branches. A click
     * less than 1000 ms after the recorded time is ignored: recorded at 5000, a click at 5600
     * gives 600 and does nothing.
     */
    private long lastClickTime = 0;
    private String logTag = "MyWalletActivity";
    private int retryCount = 0;
    /**
     * Replaced by a new Handler on each showProgressDialog call; dismissProgressDialog removes
     * progressRunnable from whichever handler is current.
     */
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable;
    private ProgressDialog progressDialog;
    private PreferenceProvider prefs;
    /**
     * Wait of 30000 ms (30 s) before an open progress dialog is closed with a network toast.
     */
    int timeoutMs = 30000;
    /**
     * Set when the PayPal confirm passes its checks, then read after the client id arrives to fill
     * the "paypalAmount" extra, so it carries the amount as it was at confirm time.
     */
    private String payPalAmount = "";
    AlertDialog.Builder alertBuilder;
    /**
     * Holds the most recent alert so its OK button can cancel it.
     */
    AlertDialog alertDialog;
    /**
     * Runs a GET on a background thread and hands the body to onPaypalResponse; apiKey picks how
     * the reply is treated.
     */
    class UrlRequestTask extends AsyncTask<Void, Void, Void> {

        String result = "", apiKey;
        private String url;

        UrlRequestTask(String url, String apiKey) {
            this.url = url;
            this.apiKey = apiKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = ApiClient.get(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For the transaction key the dialog is left open; for any other key it is closed
            // before the response is handled.
            if (!apiKey.equals(getString(R.string.more_activity_transaction_api_value)))
                dismissProgressDialog();

            onPaypalResponse(apiKey, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, so the dialog and its 30 s timeout
            // cover the whole call.
            showProgressDialog();
        }
    }

    /**
     * Processes paypal api response.
     *
     * @param apiKey apiKey
     * @param result result
     */
    private void onPaypalResponse(String apiKey, String result) {
        // Only the PayPal key is acted on; any other key leaves the reply unused.
        if (apiKey.equals(getString(R.string.more_activity_paypal_api_value))) {
            Log.i(logTag, "response :" + result);
            try {
                // the client id is the fourth quote-delimited token of the response
                String[] splitResult = result.split("\"");
                AppSettings.paypalClientId = splitResult[3];

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                AppSettings.paypalClientId = getString(R.string.more_activity_testid);
            }
            // Also covers a fourth token that is empty, as in a value written as "".
            if (AppSettings.paypalClientId == null || AppSettings.paypalClientId.equals(""))
                AppSettings.paypalClientId = getString(R.string.more_activity_testid);

            Log.i(logTag, "Config client id:" + AppSettings.paypalClientId);
            // Request code 2 is the value onActivityResult checks for the PayPal reply.
            Intent intent = new Intent(this, PaypalActivity.class);
            intent.putExtra("paypalAmount", payPalAmount);
            startActivityForResult(intent, 2);
        }
    }


    /**
     * Posts a JSON body on a background thread. apiKey decides whether the reply is read as a
     * voucher result, with a progress dialog, or as a balance result, with none.
     */
    class WalletRequestTask extends AsyncTask<Void, Void, Void> {

        String body, response = "", apiKey = "";
        private String url;

        WalletRequestTask(String url, String body , String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = ApiClient.post(url, body);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (apiKey.equalsIgnoreCase(getString(R.string.voucher_http_api_key_message))){
                dismissProgressDialog();
                try {
                    // Cleared before parsing, so the code field is empty whatever the outcome.
                    voucherCodeEdit.setText("");

                    Log.i(logTag,"voucher response " + response);
                    JSONObject jObj = new JSONObject(response);
                    String balance = "";
                    String msg = "";
                    // If "Status" is missing, balance stays "" and the "Message" text is shown. If
                    // "Message" is also missing, the rethrow reaches the outer catch, which shows
                    // the not-recharged text.
                    try {
                        balance = jObj.getString("Status");
                        msg = jObj.getString("Message");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        msg = jObj.getString("Message");
                    }

                    Log.i(logTag, "message:" + msg);

                    // Only the exact text "success" counts; "Success" would show msg. Showing the
                    // success string makes showAlert start a balance refresh.
                    if (balance != null && balance.equals("success")) {
                        showAlert(getString(R.string.voucher_recharge_successfully));
                    } else {
                        showAlert(msg);
                    }
                } catch (Exception e) {
                    showAlert(getString(R.string.voucher_not_recharged));
                    ThrowableExtension.printStackTrace(e);
                }

            }else {

                // Balance branch: a missing "Balance" or "Status" key throws and is only logged,
                // so the screen keeps its old value.
                try {
                    Log.i(logTag,"balance response " + response);
                    JSONObject jObj = new JSONObject(response);
                    String balance = jObj.getString("Balance");
                    // A reply whose Status is "failure" shows 0 whatever Balance holds.
                    if (jObj.getString("Status").equals("failure"))
                        balance = "0";
                    Log.i(logTag, "Balance " + balance);
                    final String balanceValue = balance;
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String balance = balanceValue;
                            if (balance.equals(""))
                                balance = "0";
                            Log.i(logTag, "QuariRia balance is $" + balance);
                            balanceTextView.setText(balance + " $");
                            //update balance in preference
                            PreferenceProvider prefs = new PreferenceProvider(MyWalletActivity.this.getApplicationContext());
                            // Written under the same key that onCreate and onResume read, so later
                            // visits show this value.
                            prefs.putString(getString(R.string.bal_trans_pref_avail_message), balance);
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only voucher requests open the dialog; the balance refresh runs silently, and its
            // onPostExecute never dismisses one.
            if (apiKey.equalsIgnoreCase(getString(R.string.voucher_http_api_key_message))) {
                showProgressDialog();
            }
        }
    }

    /**
     * Returns true once the alert is shown, or false if any step throws; a null message, for
     * example, fails at equalsIgnoreCase and no dialog appears.
     */
    public boolean showAlert(String message) {
        boolean alertCreated ;
        try {
            LayoutInflater inflater = getLayoutInflater();
            alertBuilder = new AlertDialog.Builder(this);
            View dialogView = inflater.inflate(
                    R.layout.alertinfo, null);
            alertBuilder.setView(dialogView);
            Button btn = (Button) dialogView.findViewById(R.id.button6);
            TextView msgTxt = (TextView) dialogView.findViewById(R.id.editText2);
            msgTxt.setText(message);
            // Any message equal to the success text triggers a refresh, including text returned
            // from PaypalActivity.
            if (message.equalsIgnoreCase(getString(R.string.voucher_recharge_successfully))) {
                // The "+" is stripped, so "+123" is sent as "123"; number and password are
                // inserted into the JSON without escaping.
                String number = ContactStore.getPhoneNumber().replace("+","");
                String password = prefs.getString("passwordFromResponse");
                String balanceRequest = "{\"Subscriber\":\"" + number + "\",\"Password\":\"" + password + "\"}";
                WalletRequestTask walletRequestTask = new WalletRequestTask(AppConfig.walletBalanceUrl, balanceRequest, getString(R.string.home_activity_response_balance_key));
                walletRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.cancel();
                    }
                }
            });

            // Not cancelable, so the OK button is the way to close it.
            alertBuilder.setCancelable(false);
            alertDialog = alertBuilder.show();
            alertCreated = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            alertCreated = false;
        }
        return alertCreated;
    }

    /**
     * shows a progress dialog box
     */
    public void showProgressDialog() {

        // Each call overwrites the dialog, handler and runnable fields with new ones.
        try {
            retryCount = 0;
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.bal_trans_wait_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

            progressHandler = new Handler();
            // The runnable reposts itself before dismissing. Because the handler was created on
            // the UI thread, the dismissal runs at once and removes that repost, so the timeout
            // fires once.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    progressHandler.postDelayed(this, timeoutMs);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.network_message), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            };
            // First firing comes 30000 ms after the dialog is shown unless dismissProgressDialog
            // runs first.
            progressHandler.postDelayed(progressRunnable, timeoutMs);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * The null checks let this run before any dialog exists; errors from dismiss are only logged.
     */
    public void dismissProgressDialog() {
        try {
            Log.i(logTag, "dismissProgressBar");
            if (progressDialog != null)
                progressDialog.dismiss();
            // Removing the runnable stops the timeout toast once a response has arrived.
            if (progressHandler != null)
                progressHandler.removeCallbacks(progressRunnable);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Handles the reply from PaypalActivity, launched with request code 2. Non-empty
     * "paypalReturnData" text is shown in an alert; a missing extra yields null, and the resulting
     * exception is caught and logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 2) {
                // Make sure the request was successful
                if (resultCode == android.app.Activity.RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("paypalReturnData");
                        if (!result.equals(""))
                            showAlert(result);
                    }
                }
            }

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // Called after the handling, even when it threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // While the recharge view is open (add-money label hidden), back returns to the plans
            // view; otherwise the screen closes.
            case R.id.wallet_back_button:
                if (addMoneyTextView.getVisibility() == View.GONE) {
                    plansLayout.setVisibility(View.VISIBLE);
                    rechargeLayout.setVisibility(View.GONE);
                    addMoneyTextView.setVisibility(View.VISIBLE);
                }else
                    finish();
                break;

            // Toggles the voucher panel; opening it clears the code field.
            case R.id.add_money_layout:
                if (voucherRechargeLayout.getVisibility() == View.VISIBLE) {
                    voucherRechargeLayout.setVisibility(View.GONE);
                } else {
                    voucherRechargeLayout.setVisibility(View.VISIBLE);
                    voucherCodeEdit.setText("");
                }
                break;

            // Toggles the PayPal panel; opening it clears the amount and all preset selections.
            case R.id.pay_pal_layout:
                if (payPalProceedLayout.getVisibility() == View.VISIBLE) {
                    payPalProceedLayout.setVisibility(View.GONE);
                } else {
                    payPalProceedLayout.setVisibility(View.VISIBLE);
                    dollar5Button.setSelected(false);
                    dollar10Button.setSelected(false);
                    dollar20Button.setSelected(false);
                    payPalAmountEdit.setText("");
                }
                break;
            // Each preset writes its amount and selects only its own button. The watcher in
            // onCreate clears the selection only when the field becomes empty, so editing "5" to
            // "50" keeps the 5 button selected.
            case R.id.dollor5_button:
                payPalAmountEdit.setText("5");
                dollar5Button.setSelected(true);
                dollar10Button.setSelected(false);
                dollar20Button.setSelected(false);
                break;
            case R.id.dollor10_button:
                payPalAmountEdit.setText("10");
                dollar5Button.setSelected(false);
                dollar10Button.setSelected(true);
                dollar20Button.setSelected(false);
                break;
            case R.id.dollor20_button:
                payPalAmountEdit.setText("20");
                dollar5Button.setSelected(false);
                dollar10Button.setSelected(false);
                dollar20Button.setSelected(true);
                break;

            // Plan and transactions screens share the 1000 ms debounce so a double tap opens one
            // copy.
            case R.id.plan_layout:
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    startActivity(new Intent(MyWalletActivity.this, PlanActivity.class));
                }
                break;
            case R.id.transactions_layout:
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    startActivity(new Intent(MyWalletActivity.this, TransactionHistoryActivity.class));
                }
                break;

            // Switches to the recharge view with both panels collapsed; the back button reverses
            // this.
            case R.id.add_money_tv:
                plansLayout.setVisibility(View.GONE);
                rechargeLayout.setVisibility(View.VISIBLE);
                voucherRechargeLayout.setVisibility(View.GONE);
                payPalProceedLayout.setVisibility(View.GONE);
                addMoneyTextView.setVisibility(View.GONE);
                voucherCodeEdit.setText("");

                break;

            case R.id.voucher_recharge_button:
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    // The timestamp is updated before validation, so even a rejected code starts a
                    // new 1 s window.
                    lastClickTime = SystemClock.elapsedRealtime();
                    String voucherCode = voucherCodeEdit.getText().toString().trim();
                    if(voucherCode.toString().equals("")){
                        voucherCodeEdit.setError(getString(R.string.voucher_not_empty));
                        return;
                   }
                     // trim has already removed surrounding newlines, so only newlines inside the
                     // code reach this check.
                     if(voucherCode.toString().contains("\n")){
                        voucherCodeEdit.setError(getString(R.string.voucher_should_valid));
                        return;
                    }
                    // Codes shorter than 8 characters are refused; "ABC 1234" has 8 and passes.
                    if(voucherCode.toString().length() < 8){
                        voucherCodeEdit.setError(getString(R.string.voucher_should_valid));
                        return;
                    }
                    if (!AppUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getString(R.string.network_unavail_message), Toast.LENGTH_LONG).show();

                    } else if (!HomeScreenActivity.registrationStatus.equalsIgnoreCase(this.getString(R.string.registered))) {
                        Toast.makeText(this, this.getString(R.string.registered_message), Toast.LENGTH_LONG).show();
                    } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(voucherCodeEdit.getWindowToken(), 0);
                    String subscriber = ContactStore.getPhoneNumber().replace("+","");
                    String password = prefs.getString("passwordFromResponse");
                    try {
                        // The PIN goes through JSONObject.quote, which escapes quotes and
                        // backslashes; subscriber and password are inserted as they are.
                        String request = "{\"Subscriber\":\"" + subscriber + "\",\"Password\":\"" + password + "\",\"Pin\":" + JSONObject.quote(voucherCode) + "}";
                        // The voucher key makes the task show the dialog and read the reply in its
                        // voucher branch.
                        WalletRequestTask walletRequestTask = new WalletRequestTask(AppConfig.addFundByPinUrl, request, getString(R.string.voucher_http_api_key_message));
                        walletRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }catch (Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }

                    }
                }
                break;
            case R.id.pay_pal_confrim_button:
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    // Unlike the voucher branch, the timestamp is only updated after the amount,
                    // network and registration checks pass, so a refused tap does not start the 1
                    // s window.
                    payPalAmount = payPalAmountEdit.getText().toString().trim();
                    // An empty amount stops here. Non-empty text is parsed as a float later, and
                    // text that is no number or values of 0 or below are refused with a toast.
                    if(payPalAmount.length() == 0){
                        payPalAmountEdit.setError(getString(R.string.paypal_enter_amount));
                        return;
                    }
                    if (!AppUtils.isNetworkAvailable(getApplicationContext())) {/* !Internet connection check */
                        Toast.makeText(getApplicationContext(), getString(R.string.network_unavail_message), Toast.LENGTH_LONG).show();
                    } else if (!HomeScreenActivity.registrationStatus.equalsIgnoreCase(this.getString(R.string.registered))) {
                        Toast.makeText(getApplicationContext(), this.getString(R.string.registered_message), Toast.LENGTH_LONG).show();
                    } else {
                        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Text that is no number counts as 0. Values of 0 or below are refused
                            // before any request is made.
                            float amountValue;
                            try {
                                amountValue = Float.parseFloat(payPalAmount);
                            } catch (NumberFormatException ex) {
                                amountValue = 0;
                            }
                            if (amountValue <= 0){
                                Toast.makeText(MyWalletActivity.this, getString(R.string.paypal_valid_amount), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The amount is not sent here; the client id is fetched first, and
                            // onPaypalResponse passes payPalAmount on to PaypalActivity.
                            UrlRequestTask requestTask = new UrlRequestTask(AppConfig.paypalClientIdUrl, getString(R.string.more_activity_paypal_api_value));
                            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Binds every view and its click listener, and shows the balance last stored in preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        prefs = new PreferenceProvider(this.getApplicationContext());
        String balance = prefs.getString(getString(R.string.bal_trans_pref_avail_message));
        addMoneyTextView = (TextView) findViewById(R.id.add_money_tv);
        plansLayout = (LinearLayout) findViewById(R.id.plans_layout);
        rechargeLayout = (LinearLayout) findViewById(R.id.recharge_layout);
        walletBackButton = (ImageView) findViewById(R.id.wallet_back_button);
        balanceTextView = (TextView) findViewById(R.id.balance_tv);
        addMoneyLayout = (RelativeLayout) findViewById(R.id.add_money_layout);
        voucherRechargeLayout = (LinearLayout) findViewById(R.id.voucher_recharge_layout);
        payPalLayout = (RelativeLayout) findViewById(R.id.pay_pal_layout);
        payPalProceedLayout = (LinearLayout) findViewById(R.id.pay_pal_proceed_layout);
        voucherCodeEdit = (EditText) findViewById(R.id.voucher_code_edt);
        payPalAmountEdit = (EditText) findViewById(R.id.pay_pal_amount_edt);
        voucherRechargeButton = (Button) findViewById(R.id.voucher_recharge_button);
        dollar5Button = (Button) findViewById(R.id.dollor5_button);
        dollar10Button = (Button) findViewById(R.id.dollor10_button);
        dollar20Button = (Button) findViewById(R.id.dollor20_button);
        payPalConfirmButton = (Button) findViewById(R.id.pay_pal_confrim_button);
        planLayout = (LinearLayout) findViewById(R.id.plan_layout);
        transactionsLayout = (LinearLayout) findViewById(R.id.transactions_layout);
        balanceTextView.setText(balance + " $");
        addMoneyTextView.setOnClickListener(this);
        walletBackButton.setOnClickListener(this);
        addMoneyLayout.setOnClickListener(this);
        payPalLayout.setOnClickListener(this);
        dollar5Button.setOnClickListener(this);
        dollar10Button.setOnClickListener(this);
        dollar20Button.setOnClickListener(this);
        voucherRechargeButton.setOnClickListener(this);
        payPalConfirmButton.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        transactionsLayout.setOnClickListener(this);
        // Clears all preset selections when the amount field becomes empty; other edits leave them
        // as they are.
        payPalAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0){
                    dollar5Button.setSelected(false);
                    dollar10Button.setSelected(false);
                    dollar20Button.setSelected(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rereads the stored balance so a value written by a balance refresh appears on return, for
     * example from PlanActivity.
     */
    @Override
    protected void onResume() {
        String balance = prefs.getString(getString(R.string.bal_trans_pref_avail_message));
        balanceTextView.setText(balance + " $");
        super.onResume();
    }
}
