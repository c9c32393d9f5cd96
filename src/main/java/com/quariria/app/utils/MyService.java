package com.quariria.app.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.services.CACommonService;

/**
 * Keeps the app running in the background once the home screen has opened, so calls and chats
 * keep arriving: it starts the SDK's common service and asks to be restarted when killed.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), CACommonService.class));
        return START_STICKY;
    }
}
