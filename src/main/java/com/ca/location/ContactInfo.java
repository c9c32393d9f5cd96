package com.ca.location;

/**
 * Class names of the app's broadcast receivers for the SDK's events, one per event; "" leaves an
 * event without a receiver. Saved by com.ca.messaging.ContactSyncManager.registerReceivers.
 */
public class ContactInfo {
    public final String userJoinedReceiver;
    public final String callReceiver;
    public final String chatReceiver;
    public final String groupNotificationReceiver;
    public final String callMissedReceiver;
    public final String promotionalMessageReceiver;

    public ContactInfo(String userJoinedReceiver, String callReceiver, String chatReceiver,
                       String groupNotificationReceiver, String callMissedReceiver,
                       String promotionalMessageReceiver) {
        this.userJoinedReceiver = userJoinedReceiver;
        this.callReceiver = callReceiver;
        this.chatReceiver = chatReceiver;
        this.groupNotificationReceiver = groupNotificationReceiver;
        this.callMissedReceiver = callMissedReceiver;
        this.promotionalMessageReceiver = promotionalMessageReceiver;
    }
}
