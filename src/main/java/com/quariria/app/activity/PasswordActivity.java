package com.quariria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.AppDatabaseHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppSettings;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PreferenceProvider;

import org.json.JSONObject;

/**
 * The one-time-password check of the sign-up (request 998 of SignupActivity; extras phoneNumber,
 * region, regionID, isExistingUser). The code goes to the operator API: an existing user's
 * credentials are fetched (otpValidationUrl), a new user is created (newUserCreationUrl). On
 * success the user is recorded as signed up and the result is RESULT_OK.
 */
public class PasswordActivity extends Activity {

    private static final String logTag = "PasswordActivity";
    private String mobileNumber, regionId;
    private boolean isExistingUser;
    private EditText codeInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        String region = getIntent().getStringExtra("region");
        regionId = getIntent().getStringExtra("regionID");
        isExistingUser = getIntent().getBooleanExtra("isExistingUser", false);
        // the same number SignupActivity sent the code to: international format, digits and "+"
        mobileNumber = AppUtils.formatNumber(phoneNumber, region);
        if (mobileNumber == null)
            mobileNumber = region + phoneNumber;
        mobileNumber = mobileNumber.replaceAll("[^0-9+]", "");

        ((TextView) findViewById(R.id.tv_password_number)).setText(getString(R.string.u3_password_sent_to, mobileNumber));
        codeInput = (EditText) findViewById(R.id.et_password_code);
        findViewById(R.id.btn_password_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (code.isEmpty())
                    codeInput.setError(getString(R.string.u3_password_enter_code));
                else if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
                else {
                    String url = isExistingUser ? AppConfig.otpValidationUrl : AppConfig.newUserCreationUrl;
                    url = url.replace("mobileNumber", mobileNumber).replace("otpValue", code).replace("+", "");
                    new CodeTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Records a signed-up user: the password and subscriber id the wallet, plan and settings
     * screens send to the operator API, and the SDK settings row (phone number, random id as the
     * SDK password, signed-up flag, region) from which HomeScreenActivity's start-up logs in. A
     * missing row is created with the server HomeScreenActivity starts the SDK with, so the SDK
     * keeps it. Reading the phone's contacts is on for both the sign-up and the log-in.
     */
    static void saveSignup(Context context, String number, String region, String randomId, String password, String subscribeId) {
        PreferenceProvider prefs = new PreferenceProvider(context);
        prefs.putString("passwordFromResponse", password);
        prefs.putString("subscribeID", subscribeId);
        Cursor settings = AppDatabaseHelper.getSettings();
        boolean hasSettings = settings != null && settings.getCount() > 0;
        if (settings != null)
            settings.close();
        if (hasSettings) {
            AppDatabaseHelper.updateSettingField("setings_phoneNumber", number);
            AppDatabaseHelper.updateSettingField("setings_randomid", randomId);
            AppDatabaseHelper.updateSettingField("setings_isalreadysignedup", "1");
            AppDatabaseHelper.updateSettingField("setings_region", region == null ? "" : region);
        } else {
            AppDatabaseHelper.saveSettings(1, number, region == null ? "" : region, 0, "", randomId, "", "", "", "", "", "", "", "", 1, "", "",
                    AppSettings.serverIp, String.valueOf(AppSettings.serverPort), "0", "0");
        }
        // the phone book is read, as the sign-up turns on before this row may exist
        AppDatabaseHelper.updateSettingInt("native_contacts_auto_read", 1);
    }

    class CodeTask extends AsyncTask<Void, Void, Void> {
        private String url;
        String response = "";

        CodeTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PasswordActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.bal_trans_wait_message));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = ApiClient.sendRequest(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            String message = getString(R.string.signup_failure_message);
            try {
                Log.i(logTag, "code response " + response);
                JSONObject json = new JSONObject(response);
                message = json.optString("message", message);
                if (json.optString("status").equals("success")) {
                    // the SDK password is the random id SignupActivity made for this sign-up
                    saveSignup(getApplicationContext(), mobileNumber, regionId, AppSettings.signupRandomId,
                            json.getString("password"), json.optString("subscriberId", mobileNumber.replace("+", "")));
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
