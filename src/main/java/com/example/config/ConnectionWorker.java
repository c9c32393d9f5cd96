package com.example.config;

import android.os.Looper;

import com.example.net.TlsConnection;

/**
 * AppConfig.eventTracker. Each start() connects the socket on a worker thread;
 * TlsConnection.connect() then logs in when the user is signed up. start() may be called any number
 * of times: it starts a new worker unless one is still connecting.
 */
public class ConnectionWorker {

    private Thread worker;

    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            AppConfig.log.info("connect already running");
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new TlsConnection().connect();
            }
        });
        worker.start();
    }
}
