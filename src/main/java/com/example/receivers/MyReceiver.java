package com.example.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ca.messaging.ConnectionHelper;
import com.example.config.AppConfig;
import com.example.net.TlsConnection;

/**
 * Runs off the main thread; while AppConfig.isAppInForeground is set (app in the foreground, or a
 * call or unsent chat pending) the socket is kept open and the alarm is pushed back instead.
 */
public class MyReceiver extends BroadcastReceiver {
	ConnectionHelper connectionHelper = new ConnectionHelper();
	@Override
	public void onReceive(final Context arg0, final Intent arg1) {
		new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread its own looper so code that needs a Handler does not
				// throw.
				Looper.prepare();

				try {
					if (AppConfig.isAppInForeground == false) {
						AppConfig.log.info("disconnecting");
						TlsConnection tcpConnection = new TlsConnection();
						tcpConnection.closeSocket();
					} else {
						AppConfig.log.info("not disconnecting..Reschuduling alarm...");
						TlsConnection tcpConnection = new TlsConnection();
						// Cancelling first keeps a single pending alarm rather than stacking a
						// second one.
						tcpConnection.cancelAlarm();
						tcpConnection.scheduleAlarm();
					}

				} catch (Exception e) {
				}

			}
		}).start();

	}

}
