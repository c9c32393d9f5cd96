package com.example.config;

/**
 * Local broadcast actions for stream and channel events. Where SignalNames holds the matching
 * CSSTREAM_/CSCHANNELS_ name, the value is that name; the others carry their own name.
 */
public class ServerEvents {
    public static final String streamError = "CSSTREAM_STREAMERROR";
    public static final String noMediaInStream = "CSSTREAM_NOMEDIAINSTREAM";
    public static final String streamTerminated = "CSSTREAM_STREAMTERMINATED";
    public static final String exitedFromStream = "CSSTREAM_EXITEDFROMSTREAM";
    public static final String streamStartResponse = "CSSTREAM_STREAMSTART_RESPONSE";
    public static final String streamJoinSuccess = "CSSTREAM_STREAMJOINSUCCESS";
    public static final String STREAM_VIEWERS_COUNT_CHANGED = "CSSTREAM_STREAMVIEWERSCOUNTNOTIFICATION";
    public static final String STREAM_CHAT_MESSAGE = "CSSTREAM_RECEIVEDCHATINSTREAM";
    public static final String STREAM_VIEWERS_RESULT = "CSSTREAM_STREAMVIEWINGUSERS_RESPONSE";
    public static final String STREAM_UPLOAD_RESULT = "STREAM_UPLOAD_RESULT";

    public static final String CHANNEL_CREATION_RESULT = "CSCHANNELS_CREATEUSERCHANNEL_RESPONSE";
    public static final String CHANNEL_UPDATE_RESULT = "CSCHANNELS_UPDATECHANNELINFO_RESPONSE";
    public static final String CHANNEL_INFO_RESULT = "CSCHANNELS_GETCHANNELINFO_RESPONSE";
    public static final String CHANNEL_INFO_UPDATED = "CHANNEL_INFO_UPDATED";
    public static final String CHANNEL_DELETED = "CSCHANNELS_CHANNELDELETEDTOUSER";
    public static final String CHANNEL_LIST_RESULT = "CHANNEL_LIST_RESULT";
    public static final String CHANNEL_SUBSCRIBE_RESULT = "CSCHANNELS_SUBSCRIBETOCHANNEL_RESPONSE";
    public static final String CHANNEL_SUBSCRIBER_COUNT_RESULT = "CSCHANNELS_GETMYCHANNELNUMBEROFSUBSCRIBERS_RESPONSE";
    public static final String CHANNEL_SUBSCRIBER_PAGE_RESULT = "CSCHANNELS_GETMYCHANNELSUBSCRIBERS_RESPONSE";
    public static final String CHANNEL_RATING_RESULT = "CHANNEL_RATING_RESULT";
    public static final String CHANNEL_RATING_COMMENTS_RESULT = "CSCHANNELS_GETRATINGCOMMENTSOFCHANNEL_RESPONSE";
    public static final String CHANNEL_FLAG_RESULT = "CHANNEL_FLAG_RESULT";
    public static final String CHANNEL_STATUS_RESULT = "CHANNEL_STATUS_RESULT";
    public static final String CHANNEL_SETTINGS_RESULT = "CHANNEL_SETTINGS_RESULT";
    public static final String CHANNEL_ADD_ADMIN_RESULT = "CSCHANNELS_ADDADMINSTOCHANNEL_RESPONSE";
    public static final String CHANNEL_DELETE_ADMIN_RESULT = "CSCHANNELS_DELADMINSTOCHANNEL_RESPONSE";
    public static final String CHANNEL_INVITE_ADMINS_RESULT = "CHANNEL_INVITE_ADMINS_RESULT";
    public static final String CHANNEL_DELETE_ADMIN_INVITATION_RESULT = "CHANNEL_DELETE_ADMIN_INVITATION_RESULT";
    public static final String ADMINS_ADDED_TO_CHANNEL = "CSCHANNELS_ADMINSADDEDTOCHANNEL";
    public static final String ADMINS_DELETED_FROM_CHANNEL = "CSCHANNELS_ADMINSDELETEDTOCHANNEL";
    public static final String ADMIN_EXITED_FROM_CHANNEL = "CSCHANNELS_ADMINEXITEDFROMCHANNEL";
    public static final String GET_BADGE_RESULT = "GET_BADGE_RESULT";

    public static final String GLOBAL_SETTINGS_RESULT = "GLOBAL_SETTINGS_RESULT";
    public static final String GLOBAL_SETTINGS_CANVAS_RESULT = "GLOBAL_SETTINGS_CANVAS_RESULT";
    public static final String GLOBAL_SETTINGS_DETAILS_RESULT = "GLOBAL_SETTINGS_DETAILS_RESULT";
    public static final String GLOBAL_SETTINGS_FONT_RESULT = "GLOBAL_SETTINGS_FONT_RESULT";
    public static final String GLOBAL_SETTINGS_OPACITY_RESULT = "GLOBAL_SETTINGS_OPACITY_RESULT";
    public static final String GLOBAL_SETTINGS_UPDATE_RESULT = "GLOBAL_SETTINGS_UPDATE_RESULT";
}
