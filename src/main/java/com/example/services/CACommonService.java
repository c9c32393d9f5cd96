package com.example.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.example.config.AppConfig;
import com.example.messaging.ContactSyncManager;
import com.example.receivers.ContactsSyncManager;

/**
 * Holds the application context in a static field that receivers and worker threads read.
 */
public class CACommonService extends Service {

	public static Context appContext;

	static ContactsSyncManager contactsSyncManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.log.info("service onCreate");
		// Set before the Firebase services start so their code can read appContext.
		appContext = getApplicationContext();
		appContext.startService(new Intent(appContext, MyFirebaseInstanceIDService.class));
		appContext.startService(new Intent(appContext, MyFirebaseMessagingService.class));
	}

	@Override
	public void onDestroy() {
		try {
			AppConfig.log.info("onDestroy from CACommonService is called");
			// Asks a receiver to restart this service when it is destroyed.
			this.sendBroadcast(new Intent("com.ca.iamliverestartservice"));
		} catch (Exception e) {

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {

			appContext = getApplicationContext();
			// Registered on the first start command only, so later starts add no observer.
			if (contactsSyncManager == null) {
				contactsSyncManager = new ContactsSyncManager(
						this.getApplicationContext());
				this.getApplicationContext()
						.getContentResolver()
						.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
								true, contactsSyncManager.contactsObserver);
			}
		} catch (Exception e) {
			try {
				ContactSyncManager.logException(e);
			} catch (Exception ee) {

			}

		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
