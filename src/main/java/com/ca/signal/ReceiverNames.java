package com.ca.signal;

/**
 * Receiver names are plain strings equal to the field name; as in SignalNames they are mutable
 * statics rather than constants.
 */
public class ReceiverNames{
    
    public static String CSCallReceiver = "CSCallReceiver";
    public static String CSChatReceiver = "CSChatReceiver";
    public static String CSStreamReceiver = "CSStreamReceiver";
    public static String CSAddedAsAdminToChannel = "CSAddedAsAdminToChannel";
    public static String CSCallMissed = "CSCallMissed";
    public static String CSGroupNotificationReceiver = "CSGroupNotificationReceiver";
    public static String CSUserJoined = "CSUserJoined";
    // used for promotional messages
    public static String CSPromotionalMessage = "CSPromotionalMessage";
}
