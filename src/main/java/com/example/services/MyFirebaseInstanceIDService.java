package com.example.services;

import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.messaging.ContactSyncManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		AppConfig.log.info("FCM: onTokenRefresh is called");
		MediaUtils.initialize();
		ContactSyncManager.reconnectOnStart();
	}
}
