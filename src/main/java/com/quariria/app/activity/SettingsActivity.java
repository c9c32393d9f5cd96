/*
 * Lets the user pick a display language from a popup list and send the choice to a server. Tapping
 * the language row opens a popup whose three entries write their label into the language text
 * view. Tapping the language button builds a request URL from that label and two stored values,
 * then runs it on a background task. The task shows a progress dialog with a timeout before the
 * request and dismisses it afterwards. The JSON reply then decides whether the label is saved to
 * preferences, and on creation that saved label fills the text view, or English when the stored
 * value is empty.
 */
package com.quariria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.app.R;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PreferenceProvider;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Holds the popup last opened from the language row; it is replaced on every tap of that row.
     */
    PopupWindow languagePopup;
    private RelativeLayout layoutLanguage;
    private TextView languageText, arrowText;
    private Button languageButton;
    private ImageView backButton;
    ProgressDialog progressDialog;
    Handler timeoutHandler = new Handler();
    Runnable timeoutRunnable;
    /**
     * Delay before the timeout runnable fires: 60000 ms is one minute.
     */
    int timeoutMillis = 60000 ;

    /**
     * Stores selectedLanguage and supplies subscribeID and passwordFromResponse for the request
     * URL.
     */
    PreferenceProvider prefs;

    /**
     * Returns the view's on-screen rectangle, built from its screen position plus its current
     * width and height, or null for a null view. For example, a 300x80 view at screen point (20,
     * 400) gives left 20, top 400, right 320 and bottom 480.
     */
    public static Rect getViewBounds(View view) {
        Rect rect = null;
        int[] is = new int[2];
        try {
            if (view != null) {
                view.getLocationOnScreen(is);
                rect = new Rect();
                rect.left = is[0];
                rect.top = is[1];
                rect.right = rect.left + view.getWidth();
                rect.bottom = rect.top + view.getHeight();
            }
        } catch (NullPointerException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
        return rect;
    }

    /**
     * Builds, shows and returns a popup listing three languages, placed horizontally centred with
     * its top at the bottom edge of the given row. Choosing an entry dismisses the popup and sets
     * the label text; nothing is sent or saved until the language button is tapped.
     */
    private PopupWindow showLanguagePopup(final Context context,
                                          final RelativeLayout relativeLayout) {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(context);
        View layout = View.inflate(context, R.layout.profile_language_drop_down, null);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The popup width is the screen width less this margin; if the margin resolves to 180 px
        // on a 1080 px screen, the popup is 900 px wide.
        final int horizontalMargin = (int) this.getResources().getDimension(R.dimen._60dp);
        popupWindow.setContentView(layout);
        // some other visual settings
        popupWindow.setWidth(width - horizontalMargin);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Giving the popup a background drawable is what lets a focusable popup be dismissed by a
        // touch outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        LinearLayout ll_languageEnglish = (LinearLayout) layout.findViewById(R.id.ll_profile_language_english);
        LinearLayout ll_languageHindi = (LinearLayout) layout.findViewById(R.id.ll_profile_language_hindi);
        LinearLayout ll_languageMalayalam = (LinearLayout) layout.findViewById(R.id.ll_profile_language_malayalam);

        ll_languageEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                }
                popupWindow.dismiss();
                // The label set here is the exact text later placed in the URL and saved to
                // preferences.
                languageText.setText("English");
            }
        });
        ll_languageHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                }
                popupWindow.dismiss();
                languageText.setText("Hindi");
            }
        });
        ll_languageMalayalam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                }
                popupWindow.dismiss();
                languageText.setText("Malayalam");
            }
        });

        // show right below the language selector
        popupWindow.showAtLocation(layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getViewBounds(relativeLayout).bottom);

        return popupWindow;
    }

    /**
     * Parses the server reply as JSON. statusCode, message and status must all be present, or
     * getString throws and the reply is dropped after printing the stack trace. Only a status of
     * success, in any letter case, stores the label; the message is shown as a toast in both
     * branches.
     */
    private void handleLanguageResponse(String results) {
        try {
            JSONObject jObj = new JSONObject(results);
            String statusCode = jObj.getString("statusCode");
            String message = jObj.getString("message");
            String status = jObj.getString("status");

            if (status != null && status.equalsIgnoreCase("success")) {

                // The label is read when the reply arrives, not when the request was sent, so the
                // saved value is whatever the text view shows at that moment.
                prefs.putString("selectedLanguage", languageText.getText().toString().trim());
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Shows a non-cancelable spinner and starts a timer; if dismissProgressDialog has not run
     * within timeoutMillis, the runnable closes the dialog and shows a timeout toast.
     */
    public void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.bal_trans_wait_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

            // Initialize the Handler and Runnable
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Re-posts itself for another timeoutMillis before handling the timeout, so it
                    // repeats each period until its callbacks are removed.
                    timeoutHandler.postDelayed(this, timeoutMillis);
                    // Handle the timeout event here
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismiss the progress dialog and show a toast
                            dismissProgressDialog();
                            Toast.makeText(SettingsActivity.this, getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            // Start the timeout countdown
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }

    }

    /**
     * Dismisses the dialog if one was created and removes pending timeout runs; it is reached both
     * from onPostExecute and from the timeout runnable.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, so the layout must contain every id used
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = new PreferenceProvider(getApplicationContext());

        layoutLanguage = (RelativeLayout) findViewById(R.id.ll_select_profile_language);
        languageText = (TextView) findViewById(R.id.tv_profile_language);

        arrowText = (TextView) findViewById(R.id.tv_profile_arrow_down);
        languageButton = (Button) findViewById(R.id.iv_profile_language);
        backButton = (ImageView) findViewById(R.id.settings_back_button);

        // The arrow text is drawn with the typeface from AppUtils.
        Typeface tf = AppUtils.getTypeface(getApplicationContext());
        arrowText.setTypeface(tf);

        arrowText.setText(getString(R.string.signup_arrow_down));

        String selectLanguage = prefs.getString("selectedLanguage");
        // An empty stored value falls back to English; any other stored label is shown as is.
        if (selectLanguage.equals("") && selectLanguage.length() == 0) {
            languageText.setText("English");
        } else {
            languageText.setText(selectLanguage);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh popup from showLanguagePopup and keeps it in
                // languagePopup.
                languagePopup = showLanguagePopup(SettingsActivity.this, layoutLanguage);
                languagePopup.showAsDropDown(v);
            }
        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isConnected = AppUtils.isNetworkAvailable(SettingsActivity.this);
                if (!isConnected) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();

                } else {
                    // Replaces the placeholder substrings usrlng, subid and pwd in the configured
                    // URL template with the chosen label, the stored subscriber id and the stored
                    // password. For example, with English chosen, every usrlng becomes English.
                    // String.replace changes every occurrence of each placeholder.
                    String url = AppConfig.setLanguageUrl.replace("usrlng", languageText.getText().toString().trim()).replace("subid", prefs.getString("subscribeID")).replace("pwd", prefs.getString("passwordFromResponse"));
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queueing behind them on the default serial executor.
                    new LanguageUpdateTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Runs the language request off the main thread. onPreExecute shows the progress dialog,
     * doInBackground stores the raw reply in result, and onPostExecute closes the dialog and
     * passes the reply to handleLanguageResponse.
     */
    class LanguageUpdateTask extends AsyncTask<Void, Void, Void> {

        private String url;
        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        String result = "";

        LanguageUpdateTask(String u) {
            this.url = u;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            result = ApiClient.getResponse(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The dialog is closed before parsing, so the timeout runnable is removed even when
            // the reply fails to parse.
            dismissProgressDialog();
            handleLanguageResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

    }
}
