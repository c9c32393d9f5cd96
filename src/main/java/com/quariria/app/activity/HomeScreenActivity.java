/*
 * Runs the app's main tabbed screen: five fragments sit in a ViewPager, and each page change
 * redraws the tab icons and refreshes the contacts and chat lists. ResponseReceiver is registered
 * in onResume and listens for local broadcasts about session start, login, network errors and
 * registration. Those broadcasts drive the shared registration state (the static
 * registrationStatus, the "RegistrationSuccess" and "CallRunning" preferences and the dial pad
 * status text). Failed session starts are retried with a growing delay through scheduleRetry.
 * BalanceTask fetches balances off the UI thread and passes them to processResponse, which stores
 * them in preferences and shows them in the dial pad. onCreate resets many preference flags, logs
 * in or marks the user registered, and forwards launches from chat, promotion and image-share
 * intents to other activities.
 */
package com.quariria.app.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.calls.CallDataBridge;
import com.ca.location.ContactInfo;
import com.ca.location.Credentials;
import com.ca.messaging.ContactStore;
import com.ca.messaging.ContactSyncManager;
import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.fragment.CallLogsFragment;
import com.quariria.app.fragment.ChatFragment;
import com.quariria.app.fragment.ContactsFragment;
import com.quariria.app.fragment.DialpadFragment;
import com.quariria.app.fragment.ProfileFragment;
import com.quariria.app.fragment.TabFragment;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppSettings;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.MyService;
import com.quariria.app.utils.PermissionUtils;
import com.quariria.app.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity {

    /**
     * Held statically; onNewIntent and onResume move it to page 0 when a missed-call notification
     * asks for it.
     */
    public static ViewPager viewPager;

    public static TextView statusText;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;

    /**
     * Set back to false on each network-error broadcast; nothing in this class sets it to true.
     */
    public static boolean networkErrorShown = false;
    /**
     * Status text for the dial pad. onRegistered sets it to the registered string; failures set it
     * to a not-registered or no-internet message. processResponse shows a balance only while it
     * equals the registered string.
     */
    public static String registrationStatus = "Not Registered";
    public static boolean balanceRequested = false;
    public static boolean registrationHandled = false;
    public static String packageName;
    public TabLayout tabLayout;
    /**
     * Static marker for the auto-start dialog: null means none is open. showAutoStartDialog builds
     * a dialog only when this is null, and both dialog buttons set it back to null after
     * dismissing.
     */
    public static Dialog alertDialog = null;
    private ContactsFragment contactsFragment;
    private ProfileFragment profileFragment;
    private CallLogsFragment callLogsFragment;
    private DialpadFragment dialpadFragment;
    private ChatFragment chatFragment;
    private TabFragment tabFragment;
    private String logTag;
    private PreferenceProvider prefs;
    private String imageSharePath = null;
    private String senderNumber = null;
    private String contactId = null;
    private String subscriberNumber = "";
    private String randomId = "";
    public static String pendingMessage = "";
    /**
     * Created when the activity is constructed, so the retry runnables that scheduleRetry posts
     * run on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the most recent retry task; each scheduleRetry call that is still under the limit
     * replaces it.
     */
    private Runnable retryRunnable;
    /**
     * Created and registered for call-state changes at most once per activity instance, in
     * onCreate.
     */
    private PhoneCallStateListener phoneStateListener;
    private boolean isFirstResume = true;

    /**
     * Cleared when onRegistered posts that notification, and set back to true by each
     * network-error broadcast, so the next successful registration after an error notifies again.
     */
    private boolean registeredNotificationPending = true;//Registered notification will be shown only on start and if PSTN status changed.

    /**
     * onResume unregisters this instance and swaps in a fresh one before registering, so only one
     * receiver instance is registered at a time.
     */
    ResponseReceiver responseReceiver = new ResponseReceiver();
    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window closes
     * the screen.
     */
    boolean backPressedOnce = false;

    /**
     * * This method is used to create a custom tab view and attach it to the tab layout in your activity.
     */
    private View createTabView(final Context context, String title, final Drawable icon, int position) {
        // Inflates tab_custom with no parent and fills in the icon and title; the caller then
        // attaches the result as a tab's custom view.
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_custom, null, false);
        TextView tv = (TextView) tabView.findViewById(R.id.tabTitleText);
        ImageView img = (ImageView) tabView.findViewById(R.id.tab_icon);
        img.setImageDrawable(icon);
        tv.setText(title);
        return tabView;
    }

    /**
     * The order of addFragment calls fixes the page indices: 0 call logs, 1 contacts, 2 dial, 3
     * IM, 4 profile. updateTabIcons and the refresh checks below depend on these numbers.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(callLogsFragment, "Call Logs");
        adapter.addFragment(contactsFragment, "Contacts");
        adapter.addFragment(dialpadFragment, "Dial");
        adapter.addFragment(chatFragment, "IM");
        adapter.addFragment(profileFragment, "Profile");

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("position:" + position);
                // Redraws all five tab views so that only the newly selected one gets the selected
                // position.
                updateTabIcons(position);
                try {
                    // Selecting any page other than contacts (index 1) clicks the contacts refresh
                    // button in code, if it exists. For example, moving to page 2 refreshes
                    // contacts, while moving to page 1 does not.
                    if (position != 1) {
                        if (ContactsFragment.refreshButton != null) {
                            ContactsFragment.refreshButton.performClick();
                        }
                    }
                } catch (Exception e) {
                    // The error is only printed, so a failed contacts refresh does not stop the
                    // chat refresh below.
                    ThrowableExtension.printStackTrace(e);
                }
                try {
                    // Chat (index 3) follows the same rule: leaving for or landing on any other
                    // page refreshes the chat list.
                    if (position != 3) {
                        if (ChatFragment.refreshButton != null) {
                            ChatFragment.refreshButton.performClick();
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }


    /**
     * The worker thread does nothing but hand a runnable back to the UI thread, so the cancel and
     * the notification both happen on the UI thread.
     */
    private void showNotification(final String message) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Removes every notification this app has posted before the new status
                            // notification goes up, so only the latest status stays visible.
                            notificationManager.cancelAll();
                            Log.i(logTag, "showNotification called and is call running " + prefs.getBoolean(getString(R.string.call_logs_incall_message)));

                            // The notification uses the shared notification title string and the
                            // given message text, such as the registered status string.
                            AppUtils.sendNotification(getString(R.string.notification_title), message, "", "", 0, getApplicationContext());

                        }
                    });

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        thread.start();
    }

    private void showAutoStartDialog(final String message,final Intent intent) {
        // Returns at once while another auto-start dialog is open, which keeps repeated calls from
        // stacking dialogs.
        if (alertDialog == null) {
            try {

                alertDialog = new Dialog(this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.alertdialog_close);
                // Back presses and outside touches cannot close the dialog, so it ends only
                // through its two buttons.
                alertDialog.setCancelable(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button btn_alert_ok = (Button) alertDialog.findViewById(R.id.btn_alert_ok);
                final Button btn_alert_cancel = (Button) alertDialog.findViewById(R.id.btn_alert_cancel);
                final TextView tv_alert_title = (TextView) alertDialog.findViewById(R.id.tv_alert_title);
                final TextView tv_alert_message = (TextView) alertDialog.findViewById(R.id.tv_alert_message);
                tv_alert_message.setText(message);
                Typeface font = AppUtils.getPrimaryTypeface(getApplicationContext());
                Typeface font1 = AppUtils.getSecondaryTypeface(getApplicationContext());
                tv_alert_title.setTypeface(font);
                tv_alert_message.setTypeface(font1);
                btn_alert_ok.setTypeface(font1);
                btn_alert_cancel.setTypeface(font1);

                btn_alert_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the settings screen chosen by checkAutoStartPermission. If
                            // starting it fails, the error is printed and the dialog still closes.
                            startActivity(intent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);

                        }

                        // Clearing the static reference lets a later call build a new dialog.
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
                btn_alert_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
                if(alertDialog!=null){
                    alertDialog.show();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }


        }
    }


    /*Stores the balance from a balance response*/
    private void processResponse(String result, String type) {
        // Handles two response types. For the dial pad balance, a body containing "failure" is
        // ignored, and any other body is parsed for "Balance". For the wallet balance, "Balance"
        // and "Status" are read, and a "failure" status stores "0". Input that is not JSON, or has
        // a missing key, is caught here and leaves the preferences unchanged.
        try {
            Log.i(logTag, "balance response " + result);
            /**
             * handling response for dialpad
             * */
            if (type.equals(getString(R.string.dialpad_balance))) {
                if (!result.contains("failure")) {
                    JSONObject jsonObject = new JSONObject(result);
                    String balance = jsonObject.getString("Balance");
                    Log.d(logTag, "processResponse: called and Balance: " + balance);
                    // A balance is shown only while the status says registered. For example,
                    // Balance "12.5" while registered stores "BalanceValue"="12.5" and shows "$
                    // 12.5". An empty balance, or any other status, stores "" and hides the
                    // balance container.
                    if (registrationStatus.equals(getString(R.string.registered)) && !balance.isEmpty()) {
                        prefs.putString("BalanceValue", balance);
                        if (DialpadFragment.balanceContainer != null) {
                            dialpadFragment.balanceContainer.setVisibility(View.VISIBLE);

                        }
                        dialpadFragment.balanceText.setText("$ " + balance);
                    } else {
                        prefs.putString("BalanceValue", "");
                        if (DialpadFragment.balanceContainer != null) {
                            dialpadFragment.balanceContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {

                JSONObject jsonObject = new JSONObject(result);
                String balance = jsonObject.getString("Balance");
                String status = jsonObject.getString("Status");
                // For example, {"Balance":"7","Status":"failure"} stores "0", and
                // {"Balance":"7","Status":"success"} stores "7".
                if (status.equals("failure")) {
                    balance = "0";
                }
                Log.i(logTag, "Balance " + balance);
                Log.i(logTag, "QuariRia balance is $" + balance);
                PreferenceProvider p = new PreferenceProvider(getApplicationContext());
                // Stored under its own key, separate from "BalanceValue", which only the dial pad
                // branch writes.
                p.putString(getString(R.string.bal_trans_pref_avail_message), balance);

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private class PhoneCallStateListener extends PhoneStateListener {
        public void onCallStateChanged(final int status, final String inPhonenumber) {
            try {
                PreferenceProvider preferenceProvider = new PreferenceProvider(getApplicationContext());
                Log.i(logTag, "Invoke onCallStateChanged in ServicePhoneStateReceiver init status=" + status);
                // Stores true while the phone is ringing or off-hook and false in any other state,
                // such as idle. Other code can read this preference to know whether a regular
                // phone call is active.
                if (status == TelephonyManager.CALL_STATE_OFFHOOK || status == TelephonyManager.CALL_STATE_RINGING) {
                    preferenceProvider.putBoolean(getString(R.string.call_logs_pref_gsm_key), true);

                } else {
                    preferenceProvider.putBoolean(getString(R.string.call_logs_pref_gsm_key), false);

                }

                // Any failure, including in the preference writes, is caught and logged so the
                // telephony callback never throws.
                super.onCallStateChanged(status, inPhonenumber);
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
                Log.i(logTag, "Invoke onCallStateChanged Exception " + t);
            }
        }
    }

    private void updateTabIcons(int position) {
        // Looks up the TabLayout again and re-runs setupWithViewPager, which rebuilds the tabs
        // from the adapter. All five custom views are then set anew; getTabAt(4) requires the
        // adapter to hold at least five pages.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        switch (position) {
            case 0:
                tabLayout.getTabAt(0).setCustomView(historyTab(position));
                tabLayout.getTabAt(1).setCustomView(contactsTab(-1));
                tabLayout.getTabAt(2).setCustomView(dialTab(-1));
                tabLayout.getTabAt(3).setCustomView(chatTab(-1));
                tabLayout.getTabAt(4).setCustomView(profileTab(-1));
                break;
            case 1:
                tabLayout.getTabAt(0).setCustomView(historyTab(-1));
                tabLayout.getTabAt(1).setCustomView(contactsTab(position));
                tabLayout.getTabAt(2).setCustomView(dialTab(-1));
                tabLayout.getTabAt(3).setCustomView(chatTab(-1));
                tabLayout.getTabAt(4).setCustomView(profileTab(-1));
                break;
            case 2:
                tabLayout.getTabAt(0).setCustomView(historyTab(-1));
                tabLayout.getTabAt(1).setCustomView(contactsTab(-1));
                tabLayout.getTabAt(2).setCustomView(dialTab(position));
                tabLayout.getTabAt(3).setCustomView(chatTab(-1));
                tabLayout.getTabAt(4).setCustomView(profileTab(-1));
                // Selecting the dial tab pushes the last stored "BalanceValue" into the dial pad,
                // even when that value is empty.
                dialpadFragment.setBalance(prefs.getString("BalanceValue"));

                break;
            case 3:
                tabLayout.getTabAt(0).setCustomView(historyTab(-1));
                tabLayout.getTabAt(1).setCustomView(contactsTab(-1));
                tabLayout.getTabAt(2).setCustomView(dialTab(-1));
                tabLayout.getTabAt(3).setCustomView(chatTab(position));
                tabLayout.getTabAt(4).setCustomView(profileTab(-1));
                break;
            case 4:
                tabLayout.getTabAt(0).setCustomView(historyTab(-1));
                tabLayout.getTabAt(1).setCustomView(contactsTab(-1));
                tabLayout.getTabAt(2).setCustomView(dialTab(-1));
                tabLayout.getTabAt(3).setCustomView(chatTab(-1));
                tabLayout.getTabAt(4).setCustomView(profileTab(position));
                break;
            // Any position outside 0 to 4 redraws all tabs with -1, so no tab is drawn as
            // selected.
            default:
                tabLayout.getTabAt(0).setCustomView(historyTab(-1));
                tabLayout.getTabAt(1).setCustomView(contactsTab(-1));
                tabLayout.getTabAt(2).setCustomView(dialTab(-1));
                tabLayout.getTabAt(3).setCustomView(chatTab(-1));
                tabLayout.getTabAt(4).setCustomView(profileTab(-1));
                break;
        }
    }

    private View contactsTab(int position) {
        // Each tab builder passes its label and icon, and the position it gets, to createTabView.
        // The labels here ("History", "My Profile") differ from the adapter page titles.
        return createTabView(HomeScreenActivity.this, "Contacts", getResources().getDrawable(R.drawable.ic_contact), position);
    }

    private View historyTab(int position) {
        return createTabView(HomeScreenActivity.this, "History", getResources().getDrawable(R.drawable.ic_history), position);
    }

    private View chatTab(int position) {
        return createTabView(HomeScreenActivity.this, "Chat", getResources().getDrawable(R.drawable.ic_chat), position);
    }

    private View dialTab(int position) {
        return createTabView(HomeScreenActivity.this, "Dial", getResources().getDrawable(R.drawable.ic_dial), position);
    }

    private View profileTab(int position) {
        return createTabView(HomeScreenActivity.this, "My Profile", getResources().getDrawable(R.drawable.ic_my_profile), position);
    }

    /**
     * A single ContactSyncManager is shared by the login in onCreate, the retry runnables,
     * receiver registration and the password update.
     */
    ContactSyncManager sessionApi = new ContactSyncManager();


    /**
     * Called from onCreate and onResume when already logged in, and by a successful registration
     * broadcast. Because onResume calls it each time, every resume while logged in repeats the
     * balance request when the network is up.
     */
    private void onRegistered() {
        try {

            PreferenceProvider preferenceProvider = new PreferenceProvider(getApplicationContext());
            preferenceProvider.putBoolean("RegistrationSuccess", true);
            isFirstResume = true;
            registrationStatus = getString(R.string.registered);
            boolean callRunning = new PreferenceProvider(getApplicationContext()).getBoolean("CallRunning");
            // For example, on the first registration with no call running, the notification is
            // posted and the pending flag is cleared. Later resumes skip it until a network error
            // sets the flag again.
            if (registeredNotificationPending && !callRunning) {
                registeredNotificationPending = false;
                Log.i(logTag, "notification called and status " + registrationStatus);
                showNotification(registrationStatus);//registered notification
            }


            // The static field is checked, but the text is set through the fragment instance; both
            // refer to the dial pad's status view.
            if (DialpadFragment.statusTextView != null) {
                dialpadFragment.statusTextView.setText(getString(R.string.registered));
            }

            if (AppUtils.isNetworkAvailable(this)) {
                getBalanceAndUpdate();
            }

            Log.i(logTag, "Profile Cursor Called Home");
            preferenceProvider.putBoolean(getString(R.string.subscribe_package_buy_package_pref_my_packages), true);

            // Sent with sendBroadcast rather than LocalBroadcastManager, so other components can
            // receive it, not just local receivers.
            sendBroadcast(new Intent("com.app.ericall.RegistrationStatus"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Swaps the stored "subscribeID" into the "mySubsribeId" placeholder of the balance URL, then
     * starts a GET on the thread pool. The reply reaches processResponse with the dialpad_balance
     * type.
     */
    private void getBalanceAndUpdate() {
        String balance_url = "";
        Log.d(logTag, "getBalanceAndUpdate: called");
        try {

            String subsriberId = prefs.getString("subscribeID");
            // String.replace substitutes every occurrence of the placeholder, not just the first.
            balance_url = AppConfig.balanceQueryUrl.replace("mySubsribeId", subsriberId);
            BalanceTask balanceTask = new BalanceTask(balance_url, "", getString(R.string.dialpad_balance));
            balanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Does nothing once "dontshowagain" is true. Otherwise it picks a device maker's auto-start or
     * battery settings screen from Build.MANUFACTURER, compared without regard to case. Some
     * makers match a branch that sets no component.
     */
    public void checkAutoStartPermission(){
        try {
            boolean isdialogshown=new PreferenceProvider(getApplicationContext()).getBoolean("dontshowagain");
            if(!isdialogshown) {
                String manufacturer = android.os.Build.MANUFACTURER;
                int apiLevel = Build.VERSION.SDK_INT;
                System.out.println("manufacturer:" + manufacturer);
                System.out.println("apilevel:" + apiLevel);
                Intent intent = new Intent();
                if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
                } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                } else if ("samsung".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                } else if ("asus".equalsIgnoreCase(manufacturer)) {
                } else if ("sony".equalsIgnoreCase(manufacturer)) {
                } else if ("htc".equalsIgnoreCase(manufacturer)) {
                } else if ("lenovo".equalsIgnoreCase(manufacturer)) {
                } else if (apiLevel >= 23) {
                }
                // The dialog is offered only when at least one activity can handle the intent.
                // Devices without a matching screen are checked again on the next launch.
                List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(list.size()>0) {
                    showAutoStartDialog("Enable autostart permission to receive notifications",intent);
                    // Set as soon as the dialog is shown, whichever button is pressed later, so
                    // the prompt appears at most once after a successful match.
                    new PreferenceProvider(getApplicationContext()).putBoolean("dontshowagain",true);

                }

            }

        }catch (Exception e)
        {ThrowableExtension.printStackTrace(e);}
    }

    @Override
    public void onBackPressed() {
        // For example, presses at 0 s and 1.5 s close the screen. Presses at 0 s and 2.5 s just
        // show the toast again, because the flag was reset at 2 s.
        if (!backPressedOnce) {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        } else {
            // Exiting clears notifications, marks the home screen inactive and stops broadcast
            // handling before finishing.
            notificationManager.cancelAll();
            AppSettings.homeScreenActive = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
            finish();
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_activity);
        logTag = getString(R.string.home_activity_tag);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        prefs = new PreferenceProvider(this);
        // With five pages, a limit of 5 keeps every page alive, so switching tabs does not destroy
        // the other fragments.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        //Check for runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the permission state is logged and the runtime permissions are
            // requested; the reply arrives in onRequestPermissionsResult.
            Log.i(logTag, "hasPermissions: " + PermissionUtils.hasPermissions(this, PermissionUtils.permissions));
            PermissionUtils.requestPermissions(this);
        }

        //Initializing the tab fragments.
        contactsFragment = new ContactsFragment();
        // The fragments must exist before setupViewPager adds them in the fixed page order.
        dialpadFragment = new DialpadFragment();
        callLogsFragment = new CallLogsFragment();
        chatFragment = new ChatFragment();
        profileFragment = new ProfileFragment();
        tabFragment = new TabFragment();

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Reads the current page and redraws the tabs so one of them is drawn as selected from the
        // start.
        int item = viewPager.getCurrentItem();
        viewPager.setCurrentItem(item);
        updateTabIcons(item);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        packageName = getApplicationContext().getPackageName();
        PreferenceProvider p;

        // Guarded so that only one call-state listener is registered per activity instance.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneCallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        subscriberNumber = ContactStore.getPhoneNumber();
        p = new PreferenceProvider(getApplicationContext());
        // Each creation resets the per-session flags: no ringing or in-call state, no pending dial
        // pad number or country, no edit, chat or background flags. It also stores the subscriber
        // number as the active destination.
        p.putBoolean(getString(R.string.play_video_call_pref_ringing_key), false);
        p.putBoolean(getString(R.string.play_video_call_pref_already_login), false);
        p.putBoolean(getString(R.string.call_logs_incall_message), false);
        p.putBoolean(getString(R.string.profile_pref_my_packages), true);
        p.putString("activeDestination", subscriberNumber);

        p.putBoolean("RegisterHome", true);
        p.putBoolean("isIncomingCall", false);
        p.putString("DialpadNumber", null);
        p.putBoolean("isEditClick", false);
        p.putString("DialpadNumberCountry",null);
        p.putBoolean("CallRunning",false);
        p.putBoolean("chatUpdated",false);
        p.putBoolean("clearBackground",false);
        p.putBoolean("ChatPageLaunch",false);

        //If the user is not logged in, login again, else register
        if (!ContactStore.isLoggedIn()) {
            // Starts the session with empty credentials. Its outcome is expected as an
            // initializationResponse broadcast, which ResponseReceiver handles once onResume has
            // registered it; a failure leads to scheduleRetry.
            Credentials credentials = new Credentials("","","");
            sessionApi.initializeAsync(AppSettings.serverIp, AppSettings.serverPort,credentials);
        } else {
            onRegistered();
        }

        // "OfflineUsers" records whether receiver registration succeeded, and registration is
        // skipped while it is true. onDestroy clears it, so the next onCreate registers again. The
        // receiver classes are passed by name as strings.
        if (!p.getBoolean("OfflineUsers")) {
            p.putBoolean("OfflineUsers", sessionApi.registerReceivers(new ContactInfo("", "com.quariria.app.reciever.CallReceiver", "com.quariria.app.receivers.ChatReceiver", "", "", "com.quariria.app.reciever.PromotionalMessageReceiver")));
        }

        new CallDataBridge();

        /*Open the chat when launched from a chat notification*/
        Intent extras = getIntent();
        // A chat notification launch needs a non-empty "Notification" extra and a non-null
        // "Sender"; it then opens ChatActivity for that sender on top of this screen.
        if (extras != null) {
            Log.i(logTag, "Notification Testing Home");
            String notification = extras.getStringExtra("Notification");
            String sender = extras.getStringExtra("Sender");
            if (notification != null && !notification.isEmpty() && sender != null) {
                Log.i(logTag, "Notification notification " + notification);
                Intent intent = new Intent(HomeScreenActivity.this, ChatActivity.class);
                intent.putExtra("Sender", sender);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeScreenActivity.this.startActivity(intent);
            }
        }

        /*Redirect to promotions page*/

        if (extras != null) {
            // A non-empty "PromotionalNotification" extra opens the promotions screen. This check
            // is separate from the chat one, so both could launch if both extras are present.
            String notification = extras.getStringExtra("PromotionalNotification");
            if (notification != null && !notification.isEmpty()) {
                Log.i(logTag, "Notification notification " + notification);
                Intent intent = new Intent(HomeScreenActivity.this, ViewMyPromotionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeScreenActivity.this.startActivity(intent);
            }
        }

        /*Share Image*/
        Intent intent = getIntent();
        String imageShareStr = intent.getStringExtra("ImageShare");
        // An image share is recognised when the "ImageShare" extra equals "ImageShare", ignoring
        // case. The sender and image path are forwarded to ChatActivity as a one-to-one chat,
        // since the group flag is false.
        if (intent != null && imageShareStr != null && imageShareStr.equalsIgnoreCase("ImageShare")) {
            contactId = getIntent().getStringExtra("ContactID");
            senderNumber = getIntent().getStringExtra(getString(R.string.call_logs_intent_sender_key));
            imageSharePath = getIntent().getStringExtra("ImageSharePath");

            Intent intent1 = new Intent(getApplicationContext(), ChatActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra(getString(R.string.call_logs_intent_sender_key), senderNumber);
            intent1.putExtra("ImageSharePath", imageSharePath);
            intent1.putExtra(getString(R.string.call_logs_intent_is_group_key), false);
            startActivity(intent1);//Redirecting to the Chat Activity

        }

        /**
         * this thread will download the balance from the API
         *
         */
        subscriberNumber = ContactStore.getPhoneNumber();
        // Removes every '+' character; for example, "+15551234567" becomes "15551234567".
        subscriberNumber = subscriberNumber.replace("+", ""); //Removing the +
        randomId = ContactStore.getRandomId();
        // The thread only builds the JSON body and starts a BalanceTask on the thread pool. The
        // POST itself runs in the task, and its wallet balance reaches the second branch of
        // processResponse.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The body has the form {"Subscriber":"<number without +>","Password":"<stored
                    // passwordFromResponse>"}, built by string concatenation.
                    String stringJson = "{\"Subscriber\":\"" + ContactStore.getPhoneNumber().replace("+", "") + "\",\"Password\":\"" + prefs.getString("passwordFromResponse") + "\"}";
                    BalanceTask balanceTask1 = new BalanceTask(AppConfig.walletBalanceUrl, stringJson, getString(R.string.dialpad_balance_api_message));
                    balanceTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        thread.start();

        // Starts the app's background service and then runs the one-time auto-start prompt check.
        startService(new Intent(this, MyService.class));
        checkAutoStartPermission();

    }


    protected void onDestroy() {
        // Clearing "RegisterHome" and "OfflineUsers" here makes the next onCreate register the
        // receivers with the session manager again.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        PreferenceProvider preferenceProvider = new PreferenceProvider(getApplicationContext());
        preferenceProvider.putBoolean("RegisterHome", false);
        preferenceProvider.putBoolean("OfflineUsers", false);
        notificationManager.cancelAll();
    }


    /**
     * Counts retries in AppSettings.loginRetryCount and stops scheduling once it passes 5000. The count
     * goes back to 0 on a successful login and on every onResume, so the back-off starts again
     * from 1 second after either one.
     */
    public void scheduleRetry() {
        try {

            try {
                // With the delays below, retries 1 to 10 wait 1 s and then nine times 3 s, 28 s in
                // all, before retry 11 waits 10 s and retry 12 waits 15 s. Each retry after that
                // waits 30 s until the count passes 5000.
                AppSettings.loginRetryCount++;
                if (AppSettings.loginRetryCount <= 5000) {
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Credentials credentials = new Credentials("","","");
                            // Each retry starts the session again with empty credentials. A failed
                            // start sends another initializationResponse failure, which calls
                            // scheduleRetry again, so the chain continues until a login success
                            // resets the count.
                            sessionApi.initializeAsync(AppSettings.serverIp, AppSettings.serverPort, credentials);
                            handler.removeCallbacks(retryRunnable);
                        }
                    };
                    /*Back off: 1s, then 3s up to the 10th retry, then 10s, 15s and 30s*/
                    if (AppSettings.loginRetryCount == 1) {
                        handler.postDelayed(retryRunnable, 1000);
                    } else if (AppSettings.loginRetryCount <= 10) {
                        handler.postDelayed(retryRunnable, 3000);
                    }
                    else if (AppSettings.loginRetryCount == 11) {
                        handler.postDelayed(retryRunnable, 10000);
                    }
                    else if (AppSettings.loginRetryCount == 12) {
                        handler.postDelayed(retryRunnable, 15000);
                    }
                    else if (AppSettings.loginRetryCount >= 13) {
                        handler.postDelayed(retryRunnable, 30000);
                    }
                    else {
                        handler.postDelayed(retryRunnable, 30000L);
                    }
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }



        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }



    /**
     * Routes the local broadcasts registered in onResume by action. A network error or failed
     * registration marks the user unregistered and updates the dial pad, but only the network
     * error schedules a retry. Login success resets the retry count. After any handled action,
     * including contact and chat updates, a pending "CallAnswered" flag triggers a balance
     * refresh.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Log.i(logTag, "Response=" + intent.getAction());
                // A broadcast with a null action throws here and is caught at the end, skipping
                // all handling, including the "CallAnswered" check.
                if (intent.getAction().equals(SignalNames.networkError)) {
                    PreferenceProvider p = new PreferenceProvider(getApplicationContext());
                    // Besides setting "balHit", this marks registration as failed and re-arms the
                    // registered notification for the next successful registration.
                    p.putBoolean("balHit", true);


                    p.putBoolean("RegistrationSuccess",false);
                    Log.i(logTag, "My NetworkError receieved:" + AppSettings.loginRetryCount);
                    networkErrorShown = false;
                    registeredNotificationPending = true;
                    boolean  callRunning = p.getBoolean("CallRunning");

                    Log.i(logTag, "Home Call Running outside" + callRunning);
                    // Notifications are kept while a call is running, so an active call
                    // notification is not removed by a network error.
                    if (!callRunning) {
                        Log.i(logTag, "Home Call Running inside" + callRunning);
                        notificationManager.cancelAll();
                    }

                    // The message depends on connectivity: with a network it shows the
                    // not-registered string, and without one it asks the user to check the
                    // internet connection.
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        registrationStatus = getString(R.string.home_activity_not_registered_message);
                    } else {
                        registrationStatus = "Please Check Your Internet Connection";
                    }
                    if (DialpadFragment.statusTextView != null) {
                        dialpadFragment.statusTextView.setText(registrationStatus);
                        Log.i(logTag, "Dialpad Called network");
                    }
                    sendBroadcast(new Intent("com.app.ericall.RegistrationStatus"));

                    if (DialpadFragment.balanceContainer != null) {
                        DialpadFragment.balanceContainer.setVisibility(View.INVISIBLE);
                        Log.i(logTag, "Dialpad Called network invisible");
                    }

                    scheduleRetry();//Schedule retries.
                }

                else if (intent.getAction().equals(SignalNames.initializationResponse)) {
                    String result = intent.getStringExtra("RESULT");
                    // A missing "RESULT" extra throws here and is caught, so no retry is scheduled
                    // for that broadcast.
                    if (result.equals("failure")) {

                        scheduleRetry();

                    }

                }
                else if (intent.getAction().equals(SignalNames.loginResponse)) {
                    String result = intent.getStringExtra("RESULT");
                    if (result.equals("success")) {

                        AppSettings.userName = ContactStore.getPhoneNumber();
                        AppSettings.signupRandomId = ContactStore.getRandomId();


                        // A successful login resets the retry counter, so a later failure starts
                        // the back-off again from 1 s.
                        AppSettings.loginRetryCount = 0;
                        PreferenceProvider p = new PreferenceProvider(getApplicationContext());
                        // updatePassword is sent only once, the first time isPassWordUpdated is found
                        // false.
                        if (!p.getBoolean("isPassWordUpdated")) {
                            p.putBoolean("isPassWordUpdated", true);
                            sessionApi.updatePassword(ContactStore.getRandomId(), ContactStore.getRandomId());
                        }

                    }
                } else if (intent.getAction().equals(SignalNames.pstnRegistrationResponse)) {
                    String result = intent.getStringExtra("RESULT");
                    if (result.equals("success")) {
                        // Success runs the shared registration path. Failure repeats the
                        // network-error status updates but does not schedule a retry.
                        onRegistered();
                    } else {


                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            registrationStatus = getString(R.string.home_activity_not_registered_message);
                        } else {
                            registrationStatus = "Please Check Your Internet Connection";
                        }
                        if (DialpadFragment.statusTextView != null) {
                            dialpadFragment.statusTextView.setText(registrationStatus);

                            Log.i(logTag, "Dialpad Called network");
                        }
                        sendBroadcast(new Intent("com.app.ericall.RegistrationStatus"));

                        if (DialpadFragment.balanceContainer != null) {
                            dialpadFragment.balanceContainer.setVisibility(View.INVISIBLE);
                            Log.i(logTag, "Dialpad Called network invisible");
                        }
                    }
                }
                // This runs after every handled action. The flag is cleared only when the network
                // is available, so without a network the balance refresh waits for a later
                // broadcast.
                if (prefs.getBoolean("CallAnswered")) {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        prefs.putBoolean("CallAnswered", false);
                        getBalanceAndUpdate();

                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(logTag, "onNewIntent Method ");

        // A missed-call notification delivered to the running activity clears the stored
        // missed-call flag and shows the call logs page (index 0).
        if (intent.getBooleanExtra(getString(R.string.home_activity_intent_is_missed_call_notif), false)) {
            PreferenceProvider preferenceProvider = new PreferenceProvider(getApplicationContext());
            preferenceProvider.putBoolean(getString(R.string.home_activity_intent_is_missed_call_notif), false);

            viewPager.setCurrentItem(0);
        }


    }

    public void onPause() {
        super.onPause();
        try {
            // Only logs, including the static call state from PSTNCallActivity; nothing else is
            // saved on pause.
            Log.i(logTag, "Yes on pause called");
            Log.i(logTag, "Yes on pause called" + PSTNCallActivity.callState);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(logTag, "requestCode is" + requestCode);
        // For the app's own request code, a global "LoadContacts" broadcast is sent whether the
        // permissions were granted or denied.
        if (requestCode == PermissionUtils.requestCode) {
            Intent i = new Intent("LoadContacts");
            sendBroadcast(i);
        }
    }

    public void onResume() {
        super.onResume();
        try {
            Log.i(logTag, "Mainactivity on resume is called");
            // Each resume resets the retry count, so the back-off starts again from 1 s.
            AppSettings.loginRetryCount = 0;
            registrationHandled = false;

        /*Remove previously registered ones*/
            LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
            responseReceiver = new ResponseReceiver();
            IntentFilter networkError = new IntentFilter(SignalNames.networkError);
            IntentFilter loginResponse = new IntentFilter(SignalNames.loginResponse);
            IntentFilter contactsUpdated = new IntentFilter(SignalNames.contactsUpdated);
            IntentFilter chatReceiver = new IntentFilter(ReceiverNames.chatReceiver);
            IntentFilter initResponse = new IntentFilter(SignalNames.initializationResponse);
            IntentFilter registrationResponse = new IntentFilter(SignalNames.pstnRegistrationResponse);

            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, networkError);
            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, loginResponse);
            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, contactsUpdated);
            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, chatReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, initResponse);
            LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, registrationResponse);
            PreferenceProvider p = new PreferenceProvider(getApplicationContext());


            Log.i(logTag, "notification status " + p.getBoolean(getString(R.string.home_activity_intent_is_missed_call_notif)));
            // The stored missed-call flag is consumed once: it is cleared and the call logs page
            // is shown.
            if (p.getBoolean(getString(R.string.home_activity_intent_is_missed_call_notif))) {
                p.putBoolean(getString(R.string.home_activity_intent_is_missed_call_notif), false);

                viewPager.setCurrentItem(0);
            }


            // If the user is still logged in, the registered state, status text and balance are
            // refreshed on every resume.
            if (ContactStore.isLoggedIn()) {
                onRegistered();
            }
            Log.i(logTag, "Mainactivity on resume is called home");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /*Handler for background data download for balance*/

    class BalanceTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; it starts empty, and a request that
         * returns nothing leaves processResponse with empty input.
         */
        String response = "";
        private String requestUrl;
        String requestType = "";
        String requestBody;

        /**
         * The request type chooses both the HTTP method in doInBackground and the branch in
         * processResponse.
         */
        BalanceTask(String url, String requestBody, String typeOfRequest) {
            this.requestUrl = url;
            this.requestBody = requestBody;
            this.requestType = typeOfRequest;
        }


        @Override
        protected Void doInBackground(Void... params) {
            Log.d(logTag, "doInBackground: called and type: " + requestType);

            /**
             * request for dialpad fragment
             * */
            if (requestType.equals(getString(R.string.dialpad_balance))) {
                response = ApiClient.get(requestUrl);
            } else {
                response = ApiClient.post(requestUrl, requestBody);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            processResponse(response, requestType);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /*Pager adapter holding the tab fragments and their titles*/
    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists stay index-aligned because addFragment appends to both together. Position
         * n maps to fragmentList[n] and titleList[n].
         */
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //Changes dynamically when fragment changes
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page count as changed, so notifyDataSetChanged
            // rebuilds all pages instead of keeping them.
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the already-built fragment instance instead of creating a new one, so each
            // page keeps the fragment from onCreate.
            return fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are what setupWithViewPager gives each tab before updateTabIcons
            // replaces the views with custom ones.
            return titleList.get(position);
        }
    }

}
