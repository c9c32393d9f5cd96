/*
 * Sets up process-wide state when the app starts, then tracks whether any of its activities are
 * visible. onCreate loads the jingle_peerconnection_so native library, registers the connectivity
 * receiver and a LoadContacts receiver, and installs lifecycle callbacks that share one
 * ContactsSyncManager. A started-activity counter and the broughtFromBackground flag make a
 * contact sync run each time the app returns from having no started activities. Resume and pause
 * set the foreground flags in AppConfig and the database, cancel or schedule the session alarm,
 * and reconnect when registered. A pause only switches to background mode when
 * AppConfig.foregroundCount and the count of chats with status 0 are both zero or less.
 */
package com.ca.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.net.TlsConnection;
import com.example.receivers.ContactsSyncManager;
import com.example.receivers.NWMonitor;
import com.example.services.CACommonService;

public class App extends MultiDexApplication {
    /**
     * Created in the constructor and used only by the lifecycle callbacks: its alarm is cancelled
     * on every resume and scheduled on a pause that finds nothing pending.
     */
    private TlsConnection sessionManager;
    private IntentFilter connectivityFilter;
    /**
     * Kept in a field so onCreate can unregister this same instance before registering it for
     * CONNECTIVITY_ACTION.
     */
    private NWMonitor networkMonitor;
    /**
     * Counts activities between onStart and onStop. Going from activity A to B takes it 1, 2, 1,
     * because B starts before A stops, so it only reaches 0 when no activity is started.
     */
    private static int activityCount = 0;
    /**
     * Starts true so the first activity start runs a contact sync; that start clears it, and it is
     * set again when the counter falls to 0 or below.
     */
    private static boolean broughtFromBackground = true;
    /**
     * Holds the result of the last READ_CONTACTS check made in onActivityStarted.
     */
    private static boolean contactsPermissionGranted = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public App() {
        // The constructor runs before attachBaseContext, so these objects are built without any
        // Context.
        sessionManager = new TlsConnection();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkMonitor = new NWMonitor();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The LoadContacts receiver and the lifecycle callbacks capture this one instance, so its
        // contactsObserver is the same object each time it is unregistered and registered again.
        final ContactsSyncManager contactsSyncManager =
                                            new ContactsSyncManager(getApplicationContext());

        try {

            CACommonService.appContext = getApplicationContext();

            AppConfig.log.info("APP: APP onCreate called");
            // Initialize Webrtc peerconnection library
            System.loadLibrary("jingle_peerconnection_so");
            AppConfig.log.info("APP: loadLibrary done");

            // start the NWMonitor
            try {
                // Unregistering a receiver that is not registered throws; the empty catch ignores
                // that, so this instance ends up registered once.
                unregisterReceiver(networkMonitor);
            } catch (Exception e) {

            }
            registerReceiver(networkMonitor, connectivityFilter);
            AppConfig.log.info("APP: NWMonitor registration done");
            // HomeScreenActivity broadcasts LoadContacts once the contacts permission is answered
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        contactsSyncManager.onContactsChanged();
                }
            }, new IntentFilter("LoadContacts"));
        } catch (Exception ie) {
            // An exception thrown anywhere in this block is printed, and onCreate still goes on to
            // install the lifecycle callbacks.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
        }

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Increment counter
                activityCount++;
                AppConfig.log.info("APP: ACTIVITY COUNT onActivityStarted:"
                        + activityCount);
                if (activityCount >= 1) {
                    // App is in foreground
                    AppConfig.log.info("APP: APP IS IN FOREGROUND");
                    // Only the first start after the counter reached 0 gets past here. With the
                    // counter going from 0 to 1 and the flag true, a sync runs; a second activity
                    // starting, taking it from 1 to 2, does not sync.
                    if (broughtFromBackground) {
                        AppConfig.log.info("APP: APP BROUGHT FOREGROUND FROM BACKGROUND");

                        // Kick start sync logic here
                        broughtFromBackground = false;
                        // The flag is cleared before the permission check, so a denied permission
                        // or an exception still skips syncing until the app goes to background
                        // again.
                        try {
                            // Check for Contacts Permission
                            int contactpermission = android.support.v4.content.ContextCompat.checkSelfPermission
                                    (getApplicationContext(), Manifest.permission.READ_CONTACTS);
                            if (contactpermission == PackageManager.PERMISSION_GRANTED) {
                                contactsPermissionGranted = true;
                                // The observer is unregistered before it is registered, so
                                // repeated returns to foreground leave one registration on
                                // Contacts.CONTENT_URI; the true argument includes descendant
                                // URIs.
                                ContentResolver cr = getApplicationContext().getContentResolver();
                                // Register Contacts Listener
                                cr.unregisterContentObserver(contactsSyncManager.contactsObserver);
                                cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                                        true, contactsSyncManager.contactsObserver);
                                AppConfig.log.info("APP: ContactsListener initiated");
                                AppConfig.log.info("APP: contact sync initiated");
                                // Kick start sync procedure
                                contactsSyncManager.onContactsChanged();
                            } else {
                                AppConfig.log.info("APP: ContactsListener permission denied");
                                contactsPermissionGranted = false;
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

                try {
                    AppConfig.isActivityResumed = true;
                    AppConfig.log.info("APP: APP IS IN FOREGROUND CALLS COUNT:"
                            + AppConfig.foregroundCount);

                    CACommonService.appContext = getApplicationContext();

                    // Cancels any alarm a previous pause scheduled. When switching activities, one
                    // activity's pause is followed by the next one's resume, so an alarm scheduled
                    // in between is cancelled here.
                    sessionManager.cancelAlarm();

                    AppConfig.isAppInForeground = true;
                    // Stores "1" to match isAppInForeground; the pause handler writes "0" when it
                    // switches to background.
                    AppDatabaseHelper.updateSettingField
                            ("setings_appforgroundstatus", "1");

                    // Reconnects on every resume when either flag is set, not just on a return
                    // from background.
                    if (AppConfig.autoRegister || AppConfig.isRegistered) {

                        ContactSyncManager.reconnectOnStart();
                    }

                } catch (Exception e) {
                    ContactSyncManager.logException(e);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

                try {
                    AppConfig.isActivityResumed = false;
                    // Counts chats whose status column is 0 and closes the cursor at once; the
                    // count feeds the background check below.
                    Cursor c = AppDatabaseHelper.getChatsByIntField
                            ("status", 0);
                    AppConfig.pendingChatCount = c.getCount();
                    c.close();
                    AppConfig.log.info("APP: APP IS IN BACKGROUND CALLS COUNT:"
                            + AppConfig.foregroundCount);
                    AppConfig.log.info("APP: APP IS IN BACKGROUND CHATS COUNT:"
                            + AppConfig.pendingChatCount);

                    CACommonService.appContext = getApplicationContext();
                    // Both counts must be 0 or less for background mode. With foregroundCount 0
                    // and pendingChatCount 2, the app stays marked as foreground and no alarm is
                    // scheduled.
                    if (AppConfig.foregroundCount <= 0
                            && AppConfig.pendingChatCount <= 0) {
                        // No active calls or chats left
                        sessionManager.scheduleAlarm();
                        AppConfig.isAppInForeground = false;
                        AppDatabaseHelper.updateSettingField
                                ("setings_appforgroundstatus", "0");
                        AppConfig.log.info("APP: APP IS IN BACKGROUND DB STATUS:"
                                + AppConfig.isAppInForeground);

                    } else {

                        AppConfig.log.info("APP: "
                                + "APP IS IN BACKGROUND BUT NOT DISCONNECTING");
                    }

                } catch (Exception e) {
                    ContactSyncManager.logException(e);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrement counter
                activityCount--;
                AppConfig.log.info("APP: ACTIVITY COUNT onActivityStopped:"
                        + activityCount);
                // At 0 or below, the next start is treated as a return from background; for
                // example, a single activity stopping takes the counter from 1 to 0.
                if (activityCount <= 0) {
                    AppConfig.log.info("APP: APP IS IN BACKGROUND");
                    broughtFromBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });


    }
}
