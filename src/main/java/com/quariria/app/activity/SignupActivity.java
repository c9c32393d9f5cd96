/*
 * Runs the signup screen: the user picks a country through CountryActivity, enters a mobile
 * number, confirms it in a dialog, and then an OTP request is sent in the background before moving
 * on to PasswordActivity. The country fields are set only by onActivityResult (request 91). The
 * signup click handler reads them and builds mobileNumber, which the confirm dialog and the
 * request URL then use, so a country must be chosen before signup can pass validation. VoucherTask
 * shows a progress dialog with a timeout, sends the request, and on a success status starts
 * PasswordActivity with request 998. A RESULT_OK from that request opens StatusActivity and closes
 * this screen.
 */
package com.quariria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.messaging.ContactSyncManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppSettings;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PermissionUtils;
import com.quariria.app.utils.PreferenceProvider;

import java.util.Random;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    /**
     * These start empty and are filled only from the CountryActivity result; countryCode keeps a
     * leading "+", and an empty countryId blocks signup.
     */
    private String countryCode = "", countryName = "", countryId = "";
    /**
     * mobileNumber holds the formatted number built in the signup click handler and read later by
     * the confirm dialog and the OTP URL.
     */
    private String lastInput = "", mobileNumber = "";
    private LinearLayout signupLayout, headerLayout;
    private RelativeLayout countryLayout;
    private TextView arrowView, mobileLabel, signupButton, countryNameView, loginLink;
    private ImageView countryFlag;
    private EditText mobileInput;
    private ProgressDialog progressDialog;
    /**
     * Created in the constructor so it exists before onCreate calls isContactsReadEnabled and the
     * signup handler calls setAutoRead.
     */
    private ContactSyncManager registrar;
    /**
     * Replaced on every showProgress call; hideProgress removes timeoutTask from whichever handler
     * is current.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable timeoutTask;
    /**
     * 20000 ms, so the timeout runnable fires 20 seconds after the progress dialog appears.
     */
    private int timeoutMillis = 20000;
    private String logTag;
    /**
     * Set whenever an error is shown on the mobile field, so that the next tap on the field clears
     * the error once.
     */
    private boolean hasError = false;

    public SignupActivity() {
        registrar = new ContactSyncManager();
    }

    /**
     * Returns true once the dialog is shown and false if building or showing it threw; its single
     * button only dismisses the dialog.
     */
    public boolean showAlert(String message) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(SignupActivity.this);
            alert.setMessage(message);
            alert.setNegativeButton(getString(R.string.splash_network_alert_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
            alert.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Returns false if the dialog could not be built or shown; the message appends mobileNumber,
     * so this must run after the signup handler has set it.
     */
    public boolean showConfirmDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(SignupActivity.this);
            alert.setTitle(getString(R.string.signup_popup_confirm_title));
            alert.setIcon(getResources().getDrawable(R.drawable.ic_dialog_icon));
            alert.setMessage(getString(R.string.signup_popup_message) + " " + mobileNumber);
            alert.setPositiveButton(getString(R.string.splash_network_alert_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Network is checked again at confirm time; when offline only a toast
                            // appears and no request is made.
                            if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                                Toast.makeText(getApplicationContext(), getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
                            else {
                                if (dialog != null)
                                    dialog.dismiss();
                                // userName is set before the request, so it holds this number even
                                // if the request later fails.
                                AppSettings.userName = mobileNumber;
                                // The random value goes into AppSettings.signupRandomNumber and, as a
                                // string, into AppSettings.signupRandomId; it ranges from 0 to
                                // 999999.
                                AppSettings.signupRandomNumber = new Random().nextInt(1000000);
                                AppSettings.signupRandomId = String.valueOf(AppSettings.signupRandomNumber);
                                // Substitutes the number for the literal text "mobileNumber" in
                                // the template and then strips every "+" from the whole URL, so
                                // "+15551234567" ends up as 15551234567.
                                String url = AppConfig.generateOtpUrl.replace("mobileNumber", mobileNumber).replace("+", "");
                                // Uses the thread pool executor so this request runs alongside
                                // other AsyncTasks instead of waiting on the default serial
                                // executor.
                                new VoucherTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }

                    });

            alert.setNegativeButton(getString(R.string.signup_popup_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Shows a non-cancelable spinner and arms a one-shot timeout, so a stalled request cannot
     * leave the screen blocked.
     */
    public void showProgress() {
        if (this == null) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.bal_trans_wait_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
            timeoutHandler = new Handler();
            // closes the progress dialog when the request takes too long
            timeoutTask = new Runnable() {
                public void run() {
                    // Reposts itself first; the handler was created on the UI thread, so
                    // hideProgress then runs right away and its removeCallbacks cancels that
                    // repost, leaving a single timeout toast.
                    timeoutHandler.postDelayed(this, timeoutMillis);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SignupActivity.this.hideProgress();
                            Toast.makeText(SignupActivity.this, getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            };
            timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called both from VoucherTask.onPostExecute and from the timeout runnable; whichever runs
     * first dismisses the dialog and cancels the pending timeout.
     */
    public void hideProgress() {
        try {
            Log.i(logTag, "dismissProgressBar");

            if (progressDialog != null)
                progressDialog.dismiss();
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(timeoutTask);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 91 is the CountryActivity pick; when no data intent comes back, the earlier
        // selection is kept unchanged.
        if (requestCode == 91) {
            if (data != null) {
                countryName = data.getStringExtra("countryName");
                countryCode = "+" + data.getStringExtra("countryNumber");
                countryId = data.getStringExtra("countryID");
                // For example, a name "X" with countryNumber "44" shows as "X(+44)"; an empty or
                // missing name falls back to "Country".
                if (countryName != null && !countryName.isEmpty())
                    countryNameView.setText(countryName + "(" + countryCode + ")");
                else
                    countryNameView.setText("Country");
                // The flag view stays GONE, and the image below is loaded into it while it is
                // still hidden.
                countryFlag.setVisibility(View.GONE);
                Log.i(logTag, "Country Code before" + countryCode + " and country id " + countryId);
                // the flag drawable is looked up by the digits of the country code
                String codeDigits = countryCode.replaceAll("[^0-9]", "");
                Log.i(logTag, "Country Code after" + codeDigits);
                // getIdentifier returns 0 when no drawable matches the built name, and
                // setImageResource(0) then leaves the view with no image.
                int imageId = getResources().getIdentifier(getString(R.string.dialpad_tringy_message) + codeDigits, getString(R.string.dialpad_drawable_message), this.getPackageName());
                countryFlag.setImageResource(imageId);
            }
        } else if (requestCode == 998) {
            // Any result other than RESULT_OK from PasswordActivity leaves the user on this screen
            // to try again.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, until the user taps the number
        // field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_signup);

        logTag = getString(R.string.signup_tag);
        // Runtime permissions exist only from API 23, so older devices skip both the check and the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(logTag, "hasPermissions: " + PermissionUtils.hasPermissions(this, PermissionUtils.permissions));
            PermissionUtils.requestPermissions(this);
        }

        arrowView = (TextView) findViewById(R.id.tv_signup_arrow_down);
        mobileLabel = (TextView) findViewById(R.id.tv_signup_mobile);
        loginLink = (TextView) findViewById(R.id.tv_signup_login);
        signupButton = (TextView) findViewById(R.id.tv_signup_button);
        countryNameView = (TextView) findViewById(R.id.tv_signup_select_country);
        countryNameView.setSelected(true);
        mobileInput = (EditText) findViewById(R.id.et_signup_mobile_number);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header_signup);
        countryFlag = (ImageView) findViewById(R.id.iv_signup_country);
        countryFlag.setVisibility(View.GONE);
        countryLayout = (RelativeLayout) findViewById(R.id.ll_select_country);
        signupLayout = (LinearLayout) findViewById(R.id.ll_signup);
        Typeface typefaceNormal = AppUtils.getRegularTypeface(getApplicationContext());
        Typeface typefaceBold = AppUtils.getBoldTypeface(getApplicationContext());
        countryNameView.setTypeface(typefaceNormal);
        mobileInput.setTypeface(typefaceNormal);
        Typeface typeface = AppUtils.getIconTypeface(getApplicationContext());
        arrowView.setTypeface(typeface);
        mobileLabel.setTypeface(typeface);
        loginLink.setTypeface(typefaceBold);
        signupButton.setTypeface(typefaceBold);

        arrowView.setText(getString(R.string.signup_arrow_down));
        mobileLabel.setText(getString(R.string.signup_mobile));

        // A tap on the header closes the keyboard, using the header's window token.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) SignupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(
                            headerLayout.getWindowToken(), 0);
                }
            }
        });
        try {
            registrar.isContactsReadEnabled();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Clears the error marker the first time the field is tapped after a validation failure.
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasError) {
                    hasError = false;
                    mobileInput.setError(null);
                }
            }
        });
        signupLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Checks run in order: network, empty input, length of at most 5 (for example
                // "12345" fails and "123456" passes), a selected country, then formatting.
                if (!AppUtils.isNetworkAvailable(getApplicationContext()))
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
                else if (mobileInput.getText().toString() == null || mobileInput.getText().toString().isEmpty()) {
                    hasError = true;
                    mobileInput.setError(getString(R.string.signup_enter_mobile_number));
                } else if (mobileInput.getText().toString().length() <= 5) {
                    hasError = true;
                    mobileInput.setError(getString(R.string.signup_valid_mobile_number));
                } else if (countryId == null || countryId.equals("")) {
                    hasError = true;
                    showAlert("Please select valid country");
                } else {
                    // AppUtils.formatNumber combines the input with countryCode; a null result is
                    // treated as an invalid number in the else branch below.
                    mobileNumber = AppUtils.formatNumber(mobileInput.getText().toString(), countryCode);
                    PreferenceProvider preference = new PreferenceProvider(getApplicationContext());
                    // Stored before the confirm dialog appears, so it is set even if the user
                    // cancels.
                    preference.putBoolean("isPlansAutoRenewed", true);
                    if (mobileNumber != null) {
                        try {
                            // Keeps only digits and "+", so "+44 (20) 555-1234" becomes
                            // "+44205551234".
                            mobileNumber = mobileNumber.replaceAll("[^0-9+]", "");

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The username preference is written before confirmation, so a cancelled
                        // dialog still leaves this number saved.
                        preference.putString(getString(R.string.signup_pref_username), mobileNumber);
                        // The dial code without "+", for example "+44" becomes 44, is handed to
                        // the registrar as an int.
                        String id = countryCode.replace("+", "");
                        if (id != null)
                            registrar.setAutoRead(true, Integer.parseInt(id));
                        showConfirmDialog();
                    } else {
                        hasError = true;
                        mobileInput.setError(getString(R.string.signup_valid_mobile_number));

                    }
                }

            }

        });

        // Switches to LoginActivity and finishes this screen, so Back does not return here.
        loginLink.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }

        });

        countryLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CountryActivity.class);
                // Request code 91 must match the branch in onActivityResult that reads the chosen
                // country.
                startActivityForResult(intent, 91);
            }

        });
    }

    /**
     * The progress dialog is shown on the UI thread before the request, the HTTP call runs in the
     * background, and the response is parsed back on the UI thread; response is written in
     * doInBackground and read in onPostExecute.
     */
    class VoucherTask extends AsyncTask<Void, Void, Void> {
        private String url;
        String response = "";

        VoucherTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            response = ApiClient.sendRequest(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress is hidden before parsing, so the timeout is cancelled whether the
            // response is valid or not.
            hideProgress();
            try {
                String status, message;
                Log.i(logTag, "voucher response " + response);
                // A response that is not a JSON object throws here, and the outer catch shows the
                // generic failure alert.
                JSONObject commonResult = new JSONObject(response);
                status = "";
                // If "status" is missing, the inner catch still reads "message" and status stays
                // "", which leads to an alert with that message; if "message" is missing as well,
                // the outer catch handles it.
                try {
                    status = commonResult.getString("status");
                    message = commonResult.getString("message");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    message = commonResult.getString("message");
                }
                Log.i(logTag, "message:" + message);
                if (status != null && status.equals("success")) {
                    // An existing account is detected only by this substring inside the success
                    // message.
                    boolean isExistingUser = message.contains("exists as ANI Number");
                    Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
                    // Passes the raw typed text rather than the formatted mobileNumber, with the
                    // region code and id passed separately.
                    intent.putExtra("phoneNumber", mobileInput.getText().toString());
                    intent.putExtra("region", countryCode);
                    intent.putExtra("regionID", countryId);
                    intent.putExtra("isExistingUser", isExistingUser);
                    // Request code 998 matches the onActivityResult branch that moves on to
                    // StatusActivity.
                    startActivityForResult(intent, 998);
                } else
                    showAlert(message);

            } catch (Exception e) {
                showAlert(getString(R.string.signup_failure_message));
                ThrowableExtension.printStackTrace(e);
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Clears any validation error left on the number field when the screen returns to the
            // foreground.
            mobileInput.setError(null);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }
}
