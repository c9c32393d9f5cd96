/*
 * Holds signal name strings as static String fields with no methods, grouped by the prefix of each
 * value: CSCLIENT_, CSCONTACTS_, CSCALL_, CSCHAT_, CSGROUPS_, CSCONTACTSANDGROUPS_, CSSTREAM_ and
 * CSCHANNELS_. The public fields are not final, so they are not compile-time constants. Other
 * classes read the current value at run time, and any assignment made elsewhere changes it for
 * every later reader. None of these fields can be used as a switch case label.
 */
package com.ca.signal;

/**
 * Each constant's value is its CS-prefixed signal name, so a signal is matched by string equality on that name;
 * renaming a field without changing its value keeps existing matches working, and changing a value
 * breaks every sender or receiver still using the old string.
 */
public class SignalNames {
    /**
     * In this block, each value is the field name in upper case with underscores, behind the
     * CSCLIENT_ prefix; for example, signupResponse gives CSCLIENT_SIGNUP_RESPONSE.
     */
    public static String signupResponse = "CSCLIENT_SIGNUP_RESPONSE";
    public static String activationResponse = "CSCLIENT_ACTIVATION_RESPONSE";
    public static String loginResponse = "CSCLIENT_LOGIN_RESPONSE";
    /**
     * Split over two lines only for width; the value is a single literal with no extra whitespace.
     */
    public static String pstnRegistrationResponse =
                                                "CSCLIENT_PSTN_REGISTRATION_RESPONSE";
    public static String updatePasswordResponse =
                                                          "CSCLIENT_UPDATEPASSWORD_RESPONSE";
    public static String setProfileResponse = "CSCLIENT_SETPROFILE_RESPONSE";
    /**
     * The add and delete contact replies use the CSCLIENT_ prefix, while contactsUpdated and
     * isAppContactResponse use CSCONTACTS_. The prefix is part of the string, so it has to be kept
     * exactly as written.
     */
    public static String addContactResponse = "CSCLIENT_ADDCONTACT_RESPONSE";
    public static String deleteContactResponse = "CSCLIENT_DELETECONTACT_RESPONSE";
    public static String getProfileResponse = "CSCLIENT_GETPROFILE_RESPONSE";
    public static String contactsUpdated = "CSCONTACTS_CONTACTSUPDATED";
    public static String isAppContactResponse = "CSCONTACTS_ISAPPCONTACT_RESPONSE";
    /**
     * This value and the two after the blank lines use CSCLIENT_ but do not end in _RESPONSE,
     * unlike the replies above them.
     */
    public static String inactiveOpcode = "CSCLIENT_INACTIVE_OPCODE";


    public static String wrongOpcode = "CSCLIENT_WRONG_OPCODE";
    public static String limitExceeded = "CSCLIENT_LIMIT_EXCEEDED";

    /**
     * The value is spelled INITILIZATION, and that exact spelling has to be used rather than the
     * one in the field name.
     */
    public static String initializationResponse =
                                                              "CSCLIENT_INITILIZATION_RESPONSE";
    public static String networkError = "CSCLIENT_NETWORKERROR";
    /**
     * Call values share the CSCALL_ prefix. CSCALL_CALLTERMINATED is the one public field named
     * exactly after its value rather than in camel case.
     */
    public static String callEnded = "CSCALL_CALLENDED";
    public static String callNoAnswer = "CSCALL_NOANSWER";
    public static String callAnswered = "CSCALL_CALLANSWERED";
    public static String callNoMedia = "CSCALL_NOMEDIA";
    public static String CSCALL_CALLTERMINATED = "CSCALL_CALLTERMINATED";
    public static String callLogUpdated = "CSCALL_CALLLOGUPDATED";
    public static String chatUpdated = "CSCHAT_CHATUPDATED";
    public static String chatDeleted = "CSCHAT_CHATDELETED";
    /**
     * Presence replies use the CSCHAT_ prefix, so by value they belong to the chat group.
     */
    public static String getPresenceResponse = "CSCHAT_GETPRESENCE_RESPONSE";

    /**
     * File transfer has a done, failed and progress value for each direction, download and upload,
     * all under CSCHAT_.
     */
    public static String downloadFileDone = "CSCHAT_DOWNLOADFILEDONE";
    public static String downloadFileFailed = "CSCHAT_DOWNLOADFILEFAILED";
    public static String downloadProgress = "CSCHAT_DOWNLOADPROGRESS";
    public static String uploadFileDone = "CSCHAT_UPLOADFILEDONE";
    public static String uploadFileFailed = "CSCHAT_UPLOADFILEFAILED";
    public static String uploadProgress = "CSCHAT_UPLOADPROGRESS";

    /**
     * Group values share CSGROUPS_, except contactsAndGroupsUpdated, whose value uses
     * CSCONTACTSANDGROUPS_ and the short form CANDGUPDATED.
     */
    public static String groupInfoUpdated = "CSGROUPS_GROUPINFO_UPDATED";

    public static String updateGroupInfoResponse =
                                                   "CSGROUPS_UPDATEGROUPINFO_RESPONSE";
    public static String pullGroupDetailsResponse =
                                                   "CSGROUPS_PULLGROUPDETAILS_RESPONSE";
    public static String createGroupResponse =
                                                   "CSGROUPS_CREATEGROUP_RESPONSE";
    /**
     * The value has an underscore before TOGROUP that the camel-case name does not show, so it
     * cannot be rebuilt from the field name alone.
     */
    public static String addMembersToGroupResponse =
                                               "CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE";
    public static String deletedFromGroup = "CSGROUPS_DELETEDFROMGROUP";
    public static String deleteUserFromGroupResponse =
                                               "CSGROUPS_DELETEUSERFROMGROUP_RESPONSE";
    public static String addAdminsToGroupResponse =
                                               "CSGROUPS_ADDADMINSTOGROUP_RESPONSE";
    public static String delAdminsToGroupResponse =
                                               "CSGROUPS_DELADMINSTOGROUP_RESPONSE";
    public static String exitGroupResponse =
                                               "CSGROUPS_EXITGROUP_RESPONSE";
    public static String deleteGroupResponse =
                                               "CSGROUPS_DELETEGROUP_RESPONSE";
    /**
     * groupDeletedToGroup, like deletedFromGroup, has no _RESPONSE suffix, unlike the replies
     * around it.
     */
    public static String groupDeletedToGroup = "CSGROUPS_GROUPDELETEDTOGROUP";
    public static String blockGroupResponse =
                                               "CSGROUPS_BLOCKGROUP_RESPONSE";
    public static String unblockGroupResponse =
                                               "CSGROUPS_UNBLOCKGROUP_RESPONSE";
    public static String contactsAndGroupsUpdated =
                                               "CSCONTACTSANDGROUPS_CANDGUPDATED";
    public static String pullMyGroupListResponse =
                                               "CSGROUPS_PULLMYGROUPLIST_RESPONSE";


    /**
     * After the group block, the values return to CSCLIENT_ for the profile-changed and
     * images-database-updated names.
     */
    public static String userProfileChanged =
                                                     "CSCLIENT_USERPROFILECHANGED";
    public static String imagesDbUpdated = "CSCLIENT_IMAGESDBUPDATED";


    /**
     * The DTMF, hold, progress, ringing and media values use CSCALL_ like the earlier call group,
     * even though they are declared separately from it.
     */
    public static String sendDtmfToneResponse =
                                                        "CSCALL_SEND_DTMF_TONE_RESPONSE";

    public static String holdUnholdResponse = "CSCALL_HOLD_UNHOLD_RESPONSE";

    public static String sessionInProgress = "CSCALL_SESSION_IN_PROGRESS";
    public static String ringing = "CSCALL_RINGING";
    public static String audioVideoCallRingingResponse =
                                                  "CSCALL_AUDIOVIDEOCALLRINGING_RESPONSE";
    public static String mediaConnected = "CSCALL_MEDIACONNECTED";
    public static String mediaDisconnected =  "CSCALL_MEDIADISCONNECTED";
    /**
     * Sits among the call values but carries the CSCHAT_ prefix.
     */
    public static String isTyping = "CSCHAT_ISTYPING";

    /**
     * The CSSTREAM_ and CSCHANNELS_ fields are private, so only code inside SignalNames can read
     * them; each one is named exactly as its value.
     */
    private static String CSSTREAM_STREAMERROR = "CSSTREAM_STREAMERROR";
    private static String CSSTREAM_NOMEDIAINSTREAM = "CSSTREAM_NOMEDIAINSTREAM";
    private static String CSSTREAM_STREAMTERMINATED = "CSSTREAM_STREAMTERMINATED";
    private static String CSSTREAM_EXITEDFROMSTREAM = "CSSTREAM_EXITEDFROMSTREAM";
    private static String CSSTREAM_STREAMSTART_RESPONSE = "CSSTREAM_STREAMSTART_RESPONSE";
    private static String CSSTREAM_STREAMJOINSUCCESS = "CSSTREAM_STREAMJOINSUCCESS";
    private static String CSSTREAM_STREAMVIEWERSCOUNTNOTIFICATION =
                              "CSSTREAM_STREAMVIEWERSCOUNTNOTIFICATION";
    private static String CSSTREAM_RECEIVEDCHATINSTREAM =
                                             "CSSTREAM_RECEIVEDCHATINSTREAM";
    private static String CSSTREAM_SENDCHATINSTREAM_RESPONSE =
                                             "CSSTREAM_SENDCHATINSTREAM_RESPONSE";
    private static String CSSTREAM_STREAMVIEWINGUSERS_RESPONSE =
                                             "CSSTREAM_STREAMVIEWINGUSERS_RESPONSE";

    /**
     * In the channel block, the replies end in _RESPONSE.
     */
    private static String CSCHANNELS_USERCHANNELNAMEAVAILABILITY_RESPONSE =
                                 "CSCHANNELS_USERCHANNELNAMEAVAILABILITY_RESPONSE";
    private static String CSCHANNELS_CREATEUSERCHANNEL_RESPONSE =
                                "CSCHANNELS_CREATEUSERCHANNEL_RESPONSE";
    private static String CSCHANNELS_UPDATECHANNELINFO_RESPONSE =
                                 "CSCHANNELS_UPDATECHANNELINFO_RESPONSE";
    private static String CSCHANNELS_GETCHANNELINFO_RESPONSE =
                                "CSCHANNELS_GETCHANNELINFO_RESPONSE";
    private static String CSCHANNELS_ACCEPTADMINTOCHANNEL_RESPONSE =
                                "CSCHANNELS_ACCEPTADMINTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_SHARECHANNELINFOTOFRIENDS_RESPONSE =
                              "CSCHANNELS_SHARECHANNELINFOTOFRIENDS_RESPONSE";

    /**
     * This value and the four after it have no _RESPONSE suffix, unlike the channel replies before
     * and after them.
     */
    private static String CSCHANNELS_FRIENDSHAREDCHANNELINFO =
                                "CSCHANNELS_FRIENDSHAREDCHANNELINFO";
    private static String CSCHANNELS_ADMINSADDEDTOCHANNEL =
                                "CSCHANNELS_ADMINSADDEDTOCHANNEL";
    private static String CSCHANNELS_ADMINSDELETEDTOCHANNEL =
                                "CSCHANNELS_ADMINSDELETEDTOCHANNEL";
    private static String CSCHANNELS_ADMINEXITEDFROMCHANNEL =
                                "CSCHANNELS_ADMINEXITEDFROMCHANNEL";
    private static String CSCHANNELS_CHANNELDELETEDTOUSER =
                                "CSCHANNELS_CHANNELDELETEDTOUSER";
    private static String CSCHANNELS_ADDADMINSTOCHANNEL_RESPONSE =
                                "CSCHANNELS_ADDADMINSTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_DELADMINSTOCHANNEL_RESPONSE =
                                "CSCHANNELS_DELADMINSTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_BLOCKUSERTOCHANNEL_RESPONSE =
                                "CSCHANNELS_BLOCKUSERTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_UNBLOCKUSERTOCHANNEL_RESPONSE =
                                "CSCHANNELS_UNBLOCKUSERTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_LIKECHANNEL_RESPONSE =
                                "CSCHANNELS_LIKECHANNEL_RESPONSE";
    private static String CSCHANNELS_GIVERATINGTOCHANNEL_RESPONSE =
                                "CSCHANNELS_GIVERATINGTOCHANNEL_RESPONSE";
    private static String CSCHANNELS_GETRATINGDETAILSOFCHANNEL_RESPONSE =
                                "CSCHANNELS_GETRATINGDETAILSOFCHANNEL_RESPONSE";
    private static String CSCHANNELS_GETRATINGCOMMENTSOFCHANNEL_RESPONSE =
                             "CSCHANNELS_GETRATINGCOMMENTSOFCHANNEL_RESPONSE";
    private static String CSCHANNELS_GETMYCHANNELNUMBEROFSUBSCRIBERS_RESPONSE =
                                "CSCHANNELS_GETMYCHANNELNUMBEROFSUBSCRIBERS_RESPONSE";
    private static String CSCHANNELS_GETMYCHANNELSUBSCRIBERS_RESPONSE =
                                "CSCHANNELS_GETMYCHANNELSUBSCRIBERS_RESPONSE";
    private static String CSCHANNELS_REPORTCHANNELASSPAM_RESPONSE =
                                "CSCHANNELS_REPORTCHANNELASSPAM_RESPONSE";
    private static String CSCHANNELS_REPORTCHANNELASILLEGAL_RESPONSE =
                                "CSCHANNELS_REPORTCHANNELASILLEGAL_RESPONSE";
    private static String CSCHANNELS_DELETECHANNEL_RESPONSE =
                                "CSCHANNELS_DELETECHANNEL_RESPONSE";
    private static String CSCHANNELS_EXITADMINFROMCHANNEL_RESPONSE =
                                "CSCHANNELS_EXITADMINFROMCHANNEL_RESPONSE";
    private static String CSCHANNELS_SEARCHCHANNEL_RESPONSE =
                                "CSCHANNELS_SEARCHCHANNEL_RESPONSE";
    private static String CSCHANNELS_SUBSCRIBETOCHANNEL_RESPONSE =
                                "CSCHANNELS_SUBSCRIBETOCHANNEL_RESPONSE";
    /**
     * A field added here cannot be reached from other classes unless it is declared public like
     * the fields in the earlier groups.
     */
    private static String CSCHANNELS_UNSUBSCRIBETOCHANNEL_RESPONSE =
                                "CSCHANNELS_UNSUBSCRIBETOCHANNEL_RESPONSE";

}
