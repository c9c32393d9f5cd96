package com.example.config;

/**
 * The SDK clock, in milliseconds since 1970. The code asks for "now" as getTime, now, currentTime
 * and getCurrentTime, and for a resync as sync. The protocol carries no server time, so the
 * clock is the device clock and a resync only records when it happened in AppConfig.ntpTimestamp.
 */
public class TimeSync {

    public long getTime() {
        return System.currentTimeMillis();
    }

    public long now() {
        return getTime();
    }

    public long currentTime() {
        return getTime();
    }

    public long getCurrentTime() {
        return getTime();
    }

    public void sync() {
        AppConfig.ntpTimestamp = getTime();
    }
}
