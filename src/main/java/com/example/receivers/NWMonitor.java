package com.example.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.CallEvents;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.proto.Message.MessageType;
import com.example.services.CACommonService;

import java.net.InetAddress;

public class NWMonitor extends BroadcastReceiver {
	public boolean isPingable() {
		int returnVal = -1;
		try {
			Runtime runtime = Runtime.getRuntime();
			Process mIpAddrProcess = runtime
					.exec("/system/bin/ping -c 1 -W 2 " + AppConfig.pingHost);
			int mExitValue = mIpAddrProcess.waitFor();
			returnVal = mExitValue;
		} catch (Exception e) {
			try {
				ContactSyncManager.logException(e);
			} catch (Exception e1) {
				// Only reached when the logging itself throws; a failed exec that logs cleanly
				// falls through to the DNS check.
				return false;
			}
		}
		if (returnVal == 0) {
			return true;
		} else {
			// ping failed, fall back to a DNS lookup
			try {
				InetAddress ipAddr = InetAddress.getByName(AppConfig.lookupHost);
				// An InetAddress never equals a String, so this returns true whenever the lookup
				// succeeds.
				return !ipAddr.equals("");
			} catch (Exception e) {
				return false;
			}

		}
	}

	/**
	 * Starts a worker and returns at once; true means the thread started, not that anything was
	 * resent.
	 */
	boolean resendPendingOnNetworkUp(final String nwtype) {

		try {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {

						AppConfig.timeSync.sync();

						// Set when any of the five queries below finds rows; every cursor is
						// closed right after its count is read.
						boolean pendingmessages = false;
						Cursor chatsentcur = AppDatabaseHelper.getChatsByIntField(
								"status", 0);
						AppConfig.log.info("chatsentcur.getCount() on nw up:"
								+ chatsentcur.getCount());
						if (chatsentcur.getCount() > 0) {
							pendingmessages = true;
						}
						chatsentcur.close();

						Cursor chatdeliverycur = AppDatabaseHelper.getChatsByIntField(
								"status", 2);
						AppConfig.log
								.info("chatdeliverycur.getCount() on nw up:"
										+ chatdeliverycur.getCount());
						if (chatdeliverycur.getCount() > 0) {
							pendingmessages = true;
						}
						chatdeliverycur.close();

						Cursor chatreadcur = AppDatabaseHelper.getIncomingUnreadMessages();
						AppConfig.log.info("chatreadcur.getCount() on nw up:"
								+ chatreadcur.getCount());
						if (chatreadcur.getCount() > 0) {
							pendingmessages = true;
						}
						chatreadcur.close();

						Cursor thumbnailcur = AppDatabaseHelper
								.getPendingMediaMessages(0, MessageType.E_IMAGE
										.ordinal(),
										MessageType.E_VIDEO
												.ordinal());
						AppConfig.log.info("Resending thumbainal count on nw up:"
								+ thumbnailcur.getCount());
						if (thumbnailcur.getCount() > 0) {
							pendingmessages = true;
						}
						thumbnailcur.close();

						Cursor imageDownloadcur = AppDatabaseHelper
								.getImagesByField(
										"imagependingdownload",
										"1");
						AppConfig.log.info("Retry download image count on nw up:"
								+ imageDownloadcur.getCount());
						if (imageDownloadcur.getCount() > 0) {
							pendingmessages = true;
						}
						imageDownloadcur.close();

						if (pendingmessages
								|| AppConfig.isActivityResumed) {
							// isReconnecting acts as a one-shot latch so repeated network events start
							// only one reconnect; it is cleared on a network error broadcast.
							if (AppConfig.autoRegister) {
								if (!AppConfig.isReconnecting) {
									AppConfig.isReconnecting = true;
									ContactSyncManager
											.reconnectOnStart();
								}

							}
						}

						// Sent on every call, whether or not anything was pending.
						Intent intent1 = new Intent(
								CallEvents.networkIsUp);
						intent1.putExtra("nwtype", nwtype);
						LocalBroadcastManager.getInstance(
								CACommonService.appContext)
								.sendBroadcast(intent1);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}

				}
			}).start();
		} catch (Exception e) {
			return false;
		}

		return true;

	}

	boolean isWifiConnected() {

		try {
			ConnectivityManager connManager = (ConnectivityManager) CACommonService.appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A null NetworkInfo throws here and is caught, giving false.
			if (!mWifi.isConnected()) {

				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;

	}

	boolean isDataConnected() {

		try {
			ConnectivityManager connManager = (ConnectivityManager) CACommonService.appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (!mobileInfo.isConnected()) {

				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	public void onReceive(final Context arg0, final Intent arg1) {
		// Connectivity checks run on a worker because isPingable blocks on a child process for up
		// to about 2 seconds.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();

				try {

					AppConfig.log.info("got network event");
					if (arg1.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {

						// Wifi and data are checked separately, so both may trigger a resend in
						// the same event.
						if (isWifiConnected()) {

							if (isPingable()) {
								// isWifiReachable is true only while wifi answers the ping.
								AppConfig.isWifiReachable = true;
								AppConfig.log.info("Have Wifi Connection");
								resendPendingOnNetworkUp("wifi");
							} else {
								AppConfig.isWifiReachable = false;
								AppConfig.log
										.info("Don't have Wifi Connection");
							}
						} else {
							AppConfig.isWifiReachable = false;
							AppConfig.log.info("Don't have Wifi Connection");

						}

						if (isDataConnected()) {
							if (isPingable()) {
								AppConfig.isMobileDataReachable = true;
								AppConfig.log.info("Have Data Connection");
								resendPendingOnNetworkUp("data");
							} else {
								AppConfig.isMobileDataReachable = false;
								AppConfig.log.info("Don't have Data Connection");
							}
						} else {
							AppConfig.isMobileDataReachable = false;
							AppConfig.log.info("Don't have Data Connection");

						}
					}
					if (arg1.getAction().equals("com.ca.iamlivenetworkerror")) {

						AppConfig.log.info("N/W error");

						String error = arg1.getStringExtra("error");

						AppConfig.log.info("error:" + error);

						// A null extra throws here and the whole event is dropped silently by the
						// catch below.
						if (!error.equals("fixtheerror")) {

							AppConfig.isReconnecting = false;
							AppConfig.autoRegister = true;
							// Tells the UI about the error only when time has not yet synced and
							// the app is enabled.
							if (!AppConfig.initCycleStarted && AppConfig.socketConnected) {
								Intent myIntent = new Intent(
										SignalNames.networkError);
								myIntent.putExtra("RESULT", "success");
								LocalBroadcastManager
										.getInstance(CACommonService.appContext)
										.sendBroadcast(myIntent);
							}

							AppDatabaseHelper.updateSettingField("setings_loginstatus", "0");
							// Cleared after the broadcast so the check above sees the value from
							// before this error.
							AppConfig.initCycleStarted = false;
						}
					}
				} catch (Exception e) {
					return;
				}

			}
		}).start();

	}
}
