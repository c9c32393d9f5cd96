package com.example.receivers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.services.CACommonService;

/**
 * Copies names from the phone's contacts onto matching stored contacts, call log entries, chats
 * and groups.
 */
public class ContactsSyncManager {

	public ContactsSyncManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns true straight away; the work runs on a new thread and any failure is swallowed.
	 */
	public static boolean syncPhoneContacts() {
		new Thread(new Runnable() {
			public void run() {

				try {
					Cursor cur = CACommonService.appContext
							.getContentResolver().query(
									Phone.CONTENT_URI,
									new String[]{Phone.NUMBER,
											Phone.DISPLAY_NAME}, null, null,
									null);
					if (cur != null) {

						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {

								String number = cur.getString(cur
										.getColumnIndex(Phone.NUMBER));
								String name = cur.getString(cur
										.getColumnIndex(Phone.DISPLAY_NAME));
								// Rows without a number are skipped because they cannot be matched
								// by rawnumber.
								if (number == null) {
									continue;
								} else if (number.equals("")) {
									continue;
								}

								Cursor contactcursor = AppDatabaseHelper
										.getContactsByField("rawnumber", number);

								// Only the first matching stored contact is updated with the
								// phone's display name.
								if (contactcursor.getCount() > 0) {

									contactcursor.moveToNext();

									String contactnumber = contactcursor
											.getString(contactcursor
													.getColumnIndexOrThrow("contact_number"));
									String contactid = contactcursor
											.getString(contactcursor
													.getColumnIndexOrThrow("contact_id"));

									AppDatabaseHelper.updateContactName(
											contactnumber, name);
									AppDatabaseHelper.updateCallLogByNumber(
											contactnumber,
											"calllog_name", name);
									AppDatabaseHelper.updateChatStringField(
											"destination_number",
											contactnumber,
											"destination_name", name);

									AppDatabaseHelper
											.updateCorgTimestamp(contactid,
													"contactorgroup_name",
													name);

								}

								contactcursor.close();
								contactcursor = null;
							}

						}
					}
					// Runs even when the query returned null; that throws, is caught, and skips
					// the broadcasts below.
					cur.close();
					cur = null;
					// Four separate broadcasts so each screen showing contacts, call logs, chats
					// or groups reloads.
					Intent myIntent = new Intent(
							SignalNames.contactsUpdated);
					LocalBroadcastManager.getInstance(
							CACommonService.appContext).sendBroadcast(myIntent);

					myIntent = new Intent(
							SignalNames.callLogUpdated);
					LocalBroadcastManager.getInstance(
							CACommonService.appContext).sendBroadcast(myIntent);

					myIntent = new Intent(
							SignalNames.chatUpdated);
					LocalBroadcastManager.getInstance(
							CACommonService.appContext).sendBroadcast(myIntent);

					myIntent = new Intent(
							SignalNames.contactsAndGroupsUpdated);
					LocalBroadcastManager.getInstance(
							CACommonService.appContext).sendBroadcast(myIntent);
				} catch (Exception e) {

				}

				return;
			}

		}).start();
		return true;
	}

	/**
	 * The Handler binds to the looper of the thread that builds this object, so construct it on a
	 * thread that has one.
	 */
	public ContentObserver contactsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			try {
				super.onChange(selfChange);
				onContactsChanged();
			} catch (Exception e) {
				ContactSyncManager.logException(e);
			}
		}
	};
	Context context;

	public void onContactsChanged() {
		try {
			String issignedup = AppDatabaseHelper.getSettingString("setings_isalreadysignedup");
			AppConfig.log.info("Contacts List updated");
			// Syncs only for a signed-up user with autoRegister off; otherwise marks contacts as
			// unread.
			if (!AppConfig.autoRegister && issignedup.equals("1")) {

				Cursor c = CACommonService.appContext.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null,
						null, null);
				int numberofContacts = c.getCount();
				c.close();
				c = null;
				// Compares the live contact count with a stored value to detect a change.
				if (numberofContacts != com.example.config.AppConfig.nativeContactCount) {
					if (AppDatabaseHelper.getSettingInt("native_contacts_auto_read") == 1) {

						new Thread(new Runnable() {
							public void run() {
								Looper.prepare();

								AppConfig.contactSyncManager.syncContacts();

								Intent myIntent = new Intent(
										SignalNames.contactsUpdated);
								LocalBroadcastManager
										.getInstance(CACommonService.appContext)
										.sendBroadcast(myIntent);

							}
						}).start();

					}

				}
				// Runs after every change for a signed-up user, even when the count is unchanged.
				syncPhoneContacts();

			} else {
				AppDatabaseHelper.updateSettingField("setings_contactsread", "0");
			}
		} catch (Exception e) {
			ContactSyncManager.logException(e);
		}

	}

}
