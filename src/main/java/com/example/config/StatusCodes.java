package com.example.config;

/**
 * Packet counters and internal result names.
 */
public class StatusCodes {
    /** Sequence number of the next request packet; every request takes one. */
    public static long lastSyncTime = 1;
    /** Counter sent with each 1:1 and group chat message. */
    public static int protocolVersion = 1;
    /** Results passed to ContactSyncManager.broadcastResult. */
    public static final String noInternetError = "noInternetError";
    public static final String initInProgressError = "initInProgressError";
}
