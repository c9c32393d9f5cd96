package com.ca.messaging;

/**
 * Held by MyReceiver; nothing calls it.
 */
public class ConnectionHelper {
}
