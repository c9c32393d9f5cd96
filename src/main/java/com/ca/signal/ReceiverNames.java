package com.ca.signal;

/**
 * Receiver names are plain CS-prefixed strings; as in SignalNames they are mutable
 * statics rather than constants.
 */
public class ReceiverNames{
    
    public static String callReceiver = "CSCallReceiver";
    public static String chatReceiver = "CSChatReceiver";
    public static String STREAM_NOTIFICATION = "CSStreamReceiver";
    public static String CHANNEL_ADMIN_MESSAGE = "CSAddedAsAdminToChannel";
    public static String callMissed = "CSCallMissed";
    public static String groupNotificationReceiver = "CSGroupNotificationReceiver";
    public static String userJoined = "CSUserJoined";
    // used for promotional messages
    public static String promotionalMessage = "CSPromotionalMessage";
}
