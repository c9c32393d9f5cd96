package com.quariria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppUtils;

import org.json.JSONObject;

/**
 * Login of an existing user with number and password. The pair is checked against the operator
 * wallet (walletBalanceUrl answers Status "failure" for wrong credentials); on success the user is
 * recorded as signed up, as after the sign-up, and HomeScreenActivity opens.
 */
public class LoginActivity extends Activity {

    private static final String logTag = "LoginActivity";
    private String countryCode = "", countryId = "", mobileNumber = "", password = "";
    private TextView countryView;
    private EditText numberInput, passwordInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        countryView = (TextView) findViewById(R.id.tv_login_country);
        numberInput = (EditText) findViewById(R.id.et_login_number);
        passwordInput = (EditText) findViewById(R.id.et_login_password);

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), CountryActivity.class), 91);
            }
        });
        findViewById(R.id.tv_login_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString().trim();
                mobileNumber = AppUtils.formatNumber(numberInput.getText().toString(), countryCode);
                if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
                else if (countryId.isEmpty())
                    Toast.makeText(getApplicationContext(), getString(R.string.signup_select_country), Toast.LENGTH_SHORT).show();
                else if (numberInput.getText().toString().trim().length() <= 5 || mobileNumber == null)
                    numberInput.setError(getString(R.string.signup_valid_mobile_number));
                else if (password.isEmpty())
                    passwordInput.setError(getString(R.string.u3_login_enter_password));
                else {
                    mobileNumber = mobileNumber.replaceAll("[^0-9+]", "");
                    String body = "{\"Subscriber\":\"" + mobileNumber.replace("+", "") + "\",\"Password\":" + JSONObject.quote(password) + "}";
                    new LoginTask(body).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 91 && data != null) {
            countryCode = "+" + data.getStringExtra("countryNumber");
            countryId = data.getStringExtra("countryID");
            countryView.setText(data.getStringExtra("countryName") + "(" + countryCode + ")");
        }
    }

    class LoginTask extends AsyncTask<Void, Void, Void> {
        private String body;
        String response = "";

        LoginTask(String body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.bal_trans_wait_message));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = ApiClient.post(AppConfig.walletBalanceUrl, body);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            try {
                Log.i(logTag, "login response " + response);
                JSONObject json = new JSONObject(response);
                if (!json.getString("Status").equalsIgnoreCase("failure")) {
                    // the password is also the SDK password of this device
                    PasswordActivity.saveSignup(getApplicationContext(), mobileNumber, countryId, password, password, mobileNumber.replace("+", ""));
                    startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
                    finish();
                    return;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.u3_login_failure), Toast.LENGTH_LONG).show();
        }
    }
}
