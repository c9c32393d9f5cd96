/*
 * Turns decoded server packets into local effects. onPacket walks a raw buffer frame by frame
 * through ResponseParser, sends frame type 0 to handleResponse and type 3 to handleStreamResponse,
 * and each of those branches on the message type code. A branch usually reads the payload, writes
 * rows through AppDatabaseHelper, answers the server with a PacketBuilder message over a new
 * TlsConnection, and announces the outcome with an in-process LocalBroadcastManager broadcast or
 * an app-wide Context broadcast. Static fields carry state between packets: pendingGroupActions is
 * filled by group notices and drained by the next group details reply, and lastTransactionId links
 * a profile save to the profile reply. The stream and channel id fields are only read here, so
 * whatever last set them decides the rows that get stored.
 */
package com.example.messaging;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.example.MediaSender;
import com.example.config.AppConfig;
import com.example.config.CallEvents;
import com.example.config.MediaUtils;
import com.example.config.ServerEvents;
import com.example.config.StatusCodes;
import com.example.config.UrlConfig;
import com.example.model.IceCandidateRecord;
import com.example.model.PendingGroupAction;
import com.example.db.AppDatabaseHelper;
import com.example.net.MediaTransfer;
import com.example.net.TlsConnection;
import com.example.proto.CallType;
import com.example.proto.CallTypes;
import com.example.proto.CommonProto;
import com.example.proto.ImageProto;
import com.example.proto.Message;
import com.example.proto.PacketBuilder;
import com.example.proto.ResponsePacket;
import com.example.proto.ResponseParser;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance owns its parser, request builder and image downloader, while the static fields are
 * shared by every instance and by every thread that calls in. Nothing here synchronises access to
 * them, so the order in which packets are handled decides what the statics hold when a later
 * branch reads them.
 */
public class ResponseHandler {
    static boolean sending = false;
    static byte[] buffer = new byte[8192];
    static int pendingCount = 0;
    /**
     * Queue of group notices waiting for fresh group details. The user-added, user-deleted (when
     * another member is removed), user-exited, admin-added and admin-deleted branches append to
     * it, and only a successful E_PULL_MY_GROUP_DETAILS reply sends the queued notices to the
     * group receiver and removes them. It is a plain LinkedList, so appends and the drain are not
     * coordinated across threads.
     */
    static LinkedList<PendingGroupAction> pendingGroupActions = new LinkedList<>();
    /**
     * Values the stream start reply branch copies into the locally stored row for the user's own
     * stream. If streamDescription is empty when that reply arrives, the branch assigns a fixed
     * default description to this static field, so the default stays in place for later starts
     * until something else sets the field again.
     */
    public static String streamDescription = "", streamViewerPic1 = "", streamViewerPic2 = "", streamViewerPic3 = "", streamViewerCount = "", streamStartTime = "";
    /**
     * Name, status and picture id written to the user's own profile row when a set-profile reply
     * succeeds. When a profile row already exists, that branch first overwrites
     * pendingProfilePicId with the stored picture id, so a save changes only the name and the
     * status of an existing profile.
     */
    public static String pendingProfileName = "", pendingProfileStatus = "", pendingProfilePicId = "";
    /**
     * Transaction id of the own-profile request sent after a successful profile save. The
     * get-profile branch compares each reply's transaction id with it. On a match it writes the
     * returned values into the user's own profile row and resets the field to 0, so only the first
     * matching reply after each save updates that row.
     */
    public static long lastTransactionId = 0;
    /**
     * Key that every row of a subscriber page reply is stored under. The reply's own channel id is
     * not used for those rows, so this field must name the channel whose page was requested before
     * that reply is handled.
     */
    public static  String  subscribersChannelId="";
    /**
     * First key of every comment row saved from a ratings comments reply. A request for another
     * channel that is made before the earlier reply arrives changes the key those earlier rows are
     * stored under.
     */
    public static String ratingsChannelId = "";
    /**
     * Shared downloader used by the branches that learn a new picture id. Depending on the branch
     * it is called through downloadFile, enqueueDownload or downloadSafely with the id taken from
     * the reply.
     */
    MediaTransfer imageDownloader = new MediaTransfer();
    /**
     * Parser whose next() takes no arguments, so the parser itself keeps its place in the buffer
     * between the parse call and each following next call inside onPacket.
     */
    ResponseParser responseParser = new ResponseParser();
    /**
     * Builder for every outgoing request and acknowledgment. Each branch pairs one of its methods
     * with a newly created TlsConnection and calls sendRequest on that connection.
     */
    PacketBuilder requestBuilder = new PacketBuilder();
    /**
     * Set to the number of group ids in the most recent successful group list reply. It is
     * overwritten on every such reply and not reset anywhere else in this class.
     */
    int counter = 0;

    // Dispatches a decoded server packet on its message type code.
    public boolean handleResponse(final ResponsePacket response)
    {
        // Becomes true whenever no exception escapes the dispatch, so a null response, an
        // unhandled message type and a reply carrying a failure return code all still return true.
        // Exceptions thrown by any branch are dropped by the empty catch at the end and only show
        // up as a false result.
        boolean returnValue = false;
        try {
            if (response != null) {
                AppConfig.log.info("Got response:" + response.getMessageType());
                Message.ResponseMessageType type = response.getMessageType();
                // Signup success is decided by the text of the return code, not by comparing enum
                // values: any code whose text contains 200, 202 or 204 passes. Other branches
                // compare against E_200_OK and E_202_OK only, so a 204 is accepted here but would
                // be a failure in the login branch.
                if (type.getNumber() == Message.ResponseMessageType.E_SIGNUP_RSP_VALUE) {
                    AppConfig.log.info("Return Code:" + response.getMessage().getSignupResponse().getReturnCode());
                    String responsecode = response.getMessage().getSignupResponse().getReturnCode().toString();
                    AppConfig.log.info("responsecode Code:" + responsecode);
                    if (responsecode.contains("200") || responsecode.contains("202") || responsecode.contains("204")) {
                        String password = response.getMessage().getSignupResponse().getPassword();
                        AppConfig.log.info("Password returned from lib, present:" + (password != null && !password.isEmpty()));
                        // Listeners receive RESULT success with RESULTCODE 1. The failure path
                        // below sends the same action with RESULT failure and puts the return code
                        // object itself into RESULTCODE, so receivers must not assume an int in
                        // the failure case.
                        Intent intent = new Intent(SignalNames.signupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("RESULTCODE", 1);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppDatabaseHelper.updateSettingField("setings_randomid", AppConfig.userName);
                        AppDatabaseHelper.updateSettingField("setings_username", AppConfig.currentUserId);
                        AppDatabaseHelper.updateSettingField("setings_password", AppConfig.userName);
                        // isCallActive gates a follow-up activate request that uses the stored
                        // phone number and the stored brand pin as access code. The access code is
                        // reloaded from settings just before the request is built. The flag is
                        // cleared on the next line whether or not the request was sent.
                        if (AppConfig.isCallActive) {
                            TlsConnection obj = new TlsConnection();
                            AppConfig.accessCode = AppDatabaseHelper.getSettingString("setings_brandpin");
                            obj.sendRequest(requestBuilder.activate(AppDatabaseHelper.getSettingString("setings_phoneNumber"), "1234", AppConfig.accessCode));
                        }
                        AppConfig.isCallActive = false;
                    } else {
                        Intent intent = new Intent(SignalNames.signupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("RESULTCODE", response.getMessage().getSignupResponse().getReturnCode());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_LOGIN_RSP_VALUE) {
                    // Login success (return code text containing 200 or 202) runs the whole
                    // reconnect sequence below in a fixed order. Any exception inside it is passed
                    // to ContactSyncManager.logException and stops the remaining steps, but the
                    // outer method still returns true. A login failure does nothing in this
                    // branch, not even a broadcast.
                    try {
                        AppConfig.log.info("Return Code::" + response.getMessage().getLoginResponse().getReturnCode());
                        String responsecode = response.getMessage().getLoginResponse().getReturnCode().toString();
                        // This one connection object carries every request made during the login
                        // sequence, from SIP registration through the chat, delivery and read
                        // resends.
                        TlsConnection obj = new TlsConnection();
                        if (responsecode.contains("200") || responsecode.contains("202")) {
                            // initDoneSent is cleared at the very start because the media upload
                            // and thumbnail upload steps further down skip their work while it is
                            // true. Moving this assignment below those loops would stop the
                            // resends for this login.
                            AppConfig.initDoneSent = false;
                            AppConfig.socketConnected = true;
                            AppConfig.s3AccessKey = response.getMessage().getLoginResponse().getDeviceId();
                            AppConfig.s3SecretKey = response.getMessage().getLoginResponse().getDeviceModel();
                            AppConfig.s3Bucket = response.getMessage().getLoginResponse().getDeviceOs();
                            // Both settings flags are written as the string 1. The following lines
                            // then reload access code, user id and user name from stored settings,
                            // so the SIP registration request below uses stored values and not
                            // whatever AppConfig held before this reply.
                            AppDatabaseHelper.updateSettingField("setings_isalreadysignedup", "1");
                            AppDatabaseHelper.updateSettingField("setings_loginstatus", "1");
                            AppConfig.autoRegister = false;
                            AppConfig.accessCode = AppDatabaseHelper.getSettingString("setings_brandpin");
                            AppConfig.currentUserId = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                            AppConfig.userName = AppDatabaseHelper.getSettingString("setings_randomid");
                            AppDatabaseHelper.updateSettingField("setings_username", AppConfig.currentUserId);
                            AppDatabaseHelper.updateSettingField("setings_password", AppConfig.userName);
                            AppConfig.log.info("Default region:" + AppDatabaseHelper.getSettingString("setings_region"));
                            // StatusCodes.lastSyncTime is post-incremented, so this request
                            // carries the current value as its transaction id and the shared
                            // counter moves on by one. If the counter is 41, the request is sent
                            // with 41 and the next request that draws from the counter gets 42.
                            obj.sendRequest(requestBuilder.registerSipUser(AppConfig.currentUserId, AppConfig.userName, "", 5060, AppConfig.accessCode, StatusCodes.lastSyncTime++));

                            // Called on the handler's own thread, before the clock sync and
                            // contact sync threads are started.
                            ContactSyncManager.createAppFolders();

                            // The clock sync runs on a new thread and only while ntpTimestamp is
                            // still 0, so a login after a timestamp has been set does not start
                            // another sync. The login sequence carries on without waiting for it,
                            // so timeSync.now() used later may still be unsynchronised.
                            if (AppConfig.ntpTimestamp == 0) {
                                AppConfig.log.info("calculating time delta after login");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConfig.timeSync.sync();
                                    }
                                }).start();
                            }

                            // MediaTransfer.initS3 runs only after the S3 fields above have been
                            // filled from this login reply, and before any upload or download step
                            // of the sequence.
                            MediaTransfer.initS3();
                            AppConfig.retryCount = 0;
                            // The login broadcast goes out before the pending queues below are
                            // flushed, so receivers may start their own work while the resends of
                            // this sequence are still being sent.
                            Intent intent = new Intent(SignalNames.loginResponse);
                            intent.putExtra("RESULTCODE", 1);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            AppConfig.initCycleStarted = false;

                            AppConfig.isSpeakerOn = false;
                            // Cleared after the login broadcast so that both flags are already
                            // false when the reconnect broadcast below is sent.
                            AppConfig.isInitializing = false;

                            // isReconnecting records that a reconnect was waiting on this login. The
                            // initialization broadcast is sent only in that case, and the flag is
                            // cleared afterwards.
                            if (AppConfig.isReconnecting) {
                                Intent intent3 = new Intent(SignalNames.initializationResponse);
                                intent3.putExtra("RESULT", "success");
                                intent3.putExtra("RESULTCODE", 1);
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent3);
                            }

                            AppConfig.isReconnecting = false;

                            MediaUtils.initialize();
                            // Contacts are read in the background only when the
                            // native_contacts_auto_read setting is 1 and the setings_contactsread
                            // setting is not the string 1. The thread is started and not joined,
                            // so the rest of the sequence runs at the same time.
                            if (AppDatabaseHelper.getSettingInt("native_contacts_auto_read") == 1) {
                                if (!AppDatabaseHelper.getSettingString("setings_contactsread").equals("1")) {
                                    Thread loginThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppConfig.log.info("Calling sync place4");
                                            AppConfig.contactSyncManager.syncContacts();
                                        }
                                    });
                                    loginThread.start();
                                }
                            }

                            // Requests this brand pin's URL list. The E_GET_BRAND_PIN_URLS reply
                            // branch stores the URLs and refills the UrlConfig fields from them.
                            String brandpin = AppDatabaseHelper.getSettingString("setings_brandpin");
                            obj.sendRequest(requestBuilder.getBrandPinUrls(brandpin));

                            // Contacts whose isacinquired value is 0 have not been announced to
                            // the server yet. Each row is set to 1 before its add and app-contact
                            // requests go out, so an exception partway through the loop leaves the
                            // earlier rows already marked and they are not sent again at the next
                            // login.
                            Cursor isacinquiredcursor = AppDatabaseHelper.getContactsByIntField("isacinquired", 0);
                            AppConfig.log.info("isacinquiredcursor count:" + isacinquiredcursor.getCount());
                            while (isacinquiredcursor.moveToNext()) {
                                String contact = isacinquiredcursor.getString(isacinquiredcursor.getColumnIndexOrThrow("contact_number"));
                                int iscontacttype = isacinquiredcursor.getInt(isacinquiredcursor.getColumnIndexOrThrow("contacttype"));
                                AppConfig.log.info("isacinquiredcursor contact:" + contact);
                                AppDatabaseHelper.updateContactIntField(contact, "isacinquired", 1);

                                // A one-element list is used because addNumbers and isAppContact both
                                // take a list.
                                ArrayList<String> contactsList = new ArrayList<>();
                                contactsList.add(contact);
                                for (String str : contactsList) {
                                    obj.sendRequest(requestBuilder.addNumbers(contactsList, iscontacttype));
                                    obj.sendRequest(requestBuilder.isAppContact(contactsList));
                                }
                                contactsList.clear();
                            }
                            isacinquiredcursor.close();

                            // Deletions queued while offline (pendingactionaction = 1). Each row
                            // is removed locally before deleteNumber is sent, so every row is sent
                            // once.
                            Cursor contactdeletependingcursor = AppDatabaseHelper.getPendingActionsByIntField("pendingactionaction", 1);
                            // Rows are looked up by pendingactionaction 1 and deleted locally by
                            // key and action before the deleteNumber request is built.
                            AppConfig.log.info("pendingactioncursor count:" + contactdeletependingcursor.getCount());
                            while (contactdeletependingcursor.moveToNext()) {
                                String contact = contactdeletependingcursor.getString(contactdeletependingcursor.getColumnIndexOrThrow("pendingactionkey"));
                                AppConfig.log.info("contactdeletependingcursor contact:" + contact);
                                AppDatabaseHelper.deletePendingActions("pendingactionkey", contact, "pendingactionaction", 1);
                                obj.sendRequest(requestBuilder.deleteNumber(contact));
                            }
                            contactdeletependingcursor.close();


                            // Asks the server for STUN/TURN details. The reply is handled by the
                            // E_GET_STUN_TURN or E_GET_STUN_TURN_LIST branch, which store them
                            // through saveTurnDetails.
                            obj.sendRequest(requestBuilder.getStunTurn());


                            // Outgoing chats still at status 0 are resent here. Each row's
                            // retry_count is compared with AppConfig.maxChatHistory: when it is
                            // already greater, the row is set to status 7 and not resent;
                            // otherwise the count is raised by one and the message is sent again.
                            // With a limit of 3, a row at 3 is resent and stored as 4, and the
                            // next login sets it to 7.
                            Cursor chatsentcur = AppDatabaseHelper.getChatsByIntField("status", 0);
                            AppConfig.log.info("chatsentcur.getCount():" + chatsentcur.getCount());
                            if (chatsentcur.getCount() > 0) {
                                while (chatsentcur.moveToNext()) {
                                    String chatid = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("chat_id"));
                                    int retrycount = chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("retry_count"));
                                    if (retrycount > AppConfig.maxChatHistory) {
                                        AppDatabaseHelper.updateChatIntAndNotify(chatid, "status", 7);
                                    } else {
                                        retrycount++;
                                        AppDatabaseHelper.updateChatIntField(chatid, "retry_count", retrycount);
                                        int isgroup = chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("isGroupMessage"));
                                        int typeValue = chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("message_type"));

                                        // message_type values 0 to 8 map to the listed proto
                                        // types. Any other stored value keeps the E_TEXTPLAIN
                                        // default, so such a row is resent through the text path
                                        // below.
                                        Message.MessageType messageType = Message.MessageType.E_TEXTPLAIN;
                                        if (typeValue == 0)
                                            messageType = Message.MessageType.E_UNKNOWN_CHAT_TYPE;
                                        else if (typeValue == 1)
                                            messageType = Message.MessageType.E_TEXTPLAIN;
                                        else if (typeValue == 2)
                                            messageType = Message.MessageType.E_TEXTHTML;
                                        else if (typeValue == 3)
                                            messageType = Message.MessageType.E_LOCATION;
                                        else if (typeValue == 4)
                                            messageType = Message.MessageType.E_IMAGE;
                                        else if (typeValue == 5)
                                            messageType = Message.MessageType.E_VIDEO;
                                        else if (typeValue == 6)
                                            messageType = Message.MessageType.E_CONTACT;
                                        else if (typeValue == 7)
                                            messageType = Message.MessageType.E_DOCUMENT;
                                        else if (typeValue == 8)
                                            messageType = Message.MessageType.E_AUDIO;

                                        // All columns are read for every row, even though text,
                                        // location and media messages each use only some of them.
                                        String messagetext = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("message"));
                                        long messagetime = chatsentcur.getLong(chatsentcur.getColumnIndexOrThrow("time"));
                                        String toSendFilePath = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("upload_file_path"));
                                        String thumbnailkey = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("thumbainalkey"));
                                        String chatfiletype = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("content_type"));
                                        String chatfilename = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("chatfilename"));

                                        // Text and contact messages go out again through chat or
                                        // groupChat with empty strings for the three media fields.
                                        // isGroupMessage 0 selects the destination_number column,
                                        // and any other value selects destination_groupid.
                                        if (messageType == Message.MessageType.E_TEXTPLAIN || messageType == Message.MessageType.E_CONTACT) {

                                            if (isgroup == 0) {
                                                String destinationnumber = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_number"));
                                                obj.sendRequest(requestBuilder.chat(chatid, destinationnumber, messagetext, messagetime, messageType, "", "", "", chatfilename));

                                            } else {
                                                String destinationgroup = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_groupid"));
                                                obj.sendRequest(requestBuilder.groupChat(chatid, destinationgroup, messagetext, messagetime, messageType, "", "", "", chatfilename));
                                            }
                                        }
                                        else if (messageType == Message.MessageType.E_LOCATION) {
                                            // Location messages are resent through MediaSender.
                                            // getLocation is called twice per row, once for the
                                            // latitude and once for the longitude, and the last
                                            // argument passes the stored thumbnail key. The
                                            // Contact or Group string tells sendLocation which
                                            // kind of destination it gets.
                                            MediaSender ms = new MediaSender();
                                            ContactSyncManager csm2 = new ContactSyncManager();
                                            if (isgroup == 0) {
                                                ms.sendLocation(chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_number")), messagetext, csm2.getLocation(chatid).getLatitude(), csm2.getLocation(chatid).getLongitude(), "Contact", chatid, thumbnailkey);
                                            } else {
                                                ms.sendLocation(chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_groupid")), messagetext, csm2.getLocation(chatid).getLatitude(), csm2.getLocation(chatid).getLongitude(), "Group", chatid, thumbnailkey);
                                            }
                                        }
                                        else if (messageType == Message.MessageType.E_IMAGE || messageType == Message.MessageType.E_VIDEO || messageType == Message.MessageType.E_DOCUMENT || messageType == Message.MessageType.E_AUDIO) {

                                            // Media is re-uploaded only when
                                            // chatfileautosendorrecv is 1. Any other value means
                                            // the user paused or cancelled the transfer, and the
                                            // row is left as it is. Uploads are also skipped while
                                            // initDoneSent is true, which login set to false
                                            // above.
                                            if (chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("chatfileautosendorrecv")) == 1) {
                                                // uploadFile receives the message text, file path,
                                                // chat id, destination, stored type value, Contact
                                                // or Group, thumbnail key, content type, file name
                                                // and transfer id taken from the row.
                                                ContactSyncManager csm2 = new ContactSyncManager();
                                                if (isgroup == 0) {
                                                    String destinationnumber = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_number"));
                                                    int transferId = chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("chatfiletransferid"));
                                                    if (!AppConfig.initDoneSent)
                                                        csm2.uploadFile(messagetext, toSendFilePath, chatid, destinationnumber, typeValue, "Contact", thumbnailkey, chatfiletype, chatfilename, transferId);
                                                } else {
                                                    String destinationgroup = chatsentcur.getString(chatsentcur.getColumnIndexOrThrow("destination_groupid"));
                                                    int transferId = chatsentcur.getInt(chatsentcur.getColumnIndexOrThrow("chatfiletransferid"));
                                                    if (!AppConfig.initDoneSent)
                                                        csm2.uploadFile(messagetext, toSendFilePath, chatid, destinationgroup, typeValue, "Group", thumbnailkey, chatfiletype, chatfilename, transferId);
                                                }
                                            } else {
                                                AppConfig.log.info("File ctrls test: upload not attempted since paused or canceled");
                                            }
                                        }
                                    }
                                }
                            }
                            chatsentcur.close();
                            // Incoming chats at status 2 get their delivery receipt resent under
                            // the same retry rule as above. Exhausting the limit sets status 8
                            // instead of resending. Group rows also pass the stored
                            // groupchatsender so the receipt names the original sender.
                            Cursor chatdeliverycur = AppDatabaseHelper.getChatsByIntField("status", 2);
                            AppConfig.log.info("chatdeliverycur.getCount():" + chatdeliverycur.getCount());
                            if (chatdeliverycur.getCount() > 0) {
                                while (chatdeliverycur.moveToNext()) {
                                    String chatid = chatdeliverycur.getString(chatdeliverycur.getColumnIndexOrThrow("chat_id"));
                                    int retrycount = chatdeliverycur.getInt(chatdeliverycur.getColumnIndexOrThrow("retry_count"));
                                    if (retrycount > AppConfig.maxChatHistory) {
                                        AppDatabaseHelper.updateChatIntAndNotify(chatid, "status", 8);
                                    } else {
                                        retrycount++;
                                        AppDatabaseHelper.updateChatIntField(chatid, "retry_count", retrycount);
                                        int isgroup = chatdeliverycur.getInt(chatdeliverycur.getColumnIndexOrThrow("isGroupMessage"));

                                        if (isgroup == 0) {
                                            String destinationnumber = chatdeliverycur.getString(chatdeliverycur.getColumnIndexOrThrow("destination_number"));
                                            long messagetime = chatdeliverycur.getLong(chatdeliverycur.getColumnIndexOrThrow("time"));
                                            obj.sendRequest(requestBuilder.chatDelivery(destinationnumber, chatid, messagetime));
                                        } else {
                                            String destinationgroup = chatdeliverycur.getString(chatdeliverycur.getColumnIndexOrThrow("destination_groupid"));
                                            long messagetime = chatdeliverycur.getLong(chatdeliverycur.getColumnIndexOrThrow("time"));
                                            String groupsender = chatdeliverycur.getString(chatdeliverycur.getColumnIndexOrThrow("groupchatsender"));
                                            obj.sendRequest(requestBuilder.groupChatDelivery(destinationgroup, chatid, messagetime, groupsender));
                                        }
                                    }
                                }
                            }
                            chatdeliverycur.close();
                            // Read receipts for incoming messages that getIncomingUnreadMessages
                            // returns are resent the same way. Exhausting the limit sets status 9
                            // instead of sending.
                            Cursor chatreadcur = AppDatabaseHelper.getIncomingUnreadMessages();
                            AppConfig.log.info("chatreadcur.getCount():" + chatreadcur.getCount());
                            if (chatreadcur.getCount() > 0) {
                                while (chatreadcur.moveToNext()) {
                                    String chatid = chatreadcur.getString(chatreadcur.getColumnIndexOrThrow("chat_id"));
                                    int retrycount = chatreadcur.getInt(chatreadcur.getColumnIndexOrThrow("retry_count"));
                                    if (retrycount > AppConfig.maxChatHistory) {
                                        AppDatabaseHelper.updateChatIntAndNotify(chatid, "status", 9);
                                    } else {
                                        retrycount++;
                                        AppDatabaseHelper.updateChatIntField(chatid, "retry_count", retrycount);
                                        int isgroup = chatreadcur.getInt(chatreadcur.getColumnIndexOrThrow("isGroupMessage"));

                                        if (isgroup == 0) {
                                            String destinationnumber = chatreadcur.getString(chatreadcur.getColumnIndexOrThrow("destination_number"));
                                            long messagetime = chatreadcur.getLong(chatreadcur.getColumnIndexOrThrow("time"));
                                            obj.sendRequest(requestBuilder.chatRead(destinationnumber, chatid, messagetime));
                                        } else {
                                            String destinationgroup = chatreadcur.getString(chatreadcur.getColumnIndexOrThrow("destination_groupid"));
                                            long messagetime = chatreadcur.getLong(chatreadcur.getColumnIndexOrThrow("time"));
                                            String groupsender = chatreadcur.getString(chatreadcur.getColumnIndexOrThrow("groupchatsender"));
                                            obj.sendRequest(requestBuilder.groupChatRead(destinationgroup, chatid, messagetime, groupsender));
                                        }
                                    }
                                }
                            }
                            chatreadcur.close();
                            // Pending image and video rows get their thumbnail uploaded again with
                            // the S3 values from this login. Unlike the loops above, rows past the
                            // limit are only skipped and are not moved to another status. The
                            // retry count is still raised when initDoneSent prevents the upload.
                            Cursor imagependingcur = AppDatabaseHelper.getPendingMediaMessages(0, Message.MessageType.E_IMAGE.ordinal(), Message.MessageType.E_VIDEO.ordinal());
                            AppConfig.log.info("Resending thumbainal count:" + imagependingcur.getCount());
                            if (imagependingcur.getCount() > 0) {
                                while (imagependingcur.moveToNext()) {
                                    String chatid = imagependingcur.getString(imagependingcur.getColumnIndexOrThrow("chat_id"));
                                    int retrycount = imagependingcur.getInt(imagependingcur.getColumnIndexOrThrow("retry_count"));
                                    if (retrycount <= AppConfig.maxChatHistory) {
                                        retrycount++;
                                        AppDatabaseHelper.updateChatIntField(chatid, "retry_count", retrycount);
                                        String toSendFilePath = imagependingcur.getString(imagependingcur.getColumnIndexOrThrow("upload_file_path"));
                                        String thumbnailkey = imagependingcur.getString(imagependingcur.getColumnIndexOrThrow("thumbainalkey"));
                                        int typeValue = imagependingcur.getInt(imagependingcur.getColumnIndexOrThrow("message_type"));

                                        AppConfig.log.info("Resending thumbainal");
                                        ContactSyncManager csm2 = new ContactSyncManager();
                                        if (!AppConfig.initDoneSent)
                                            csm2.uploadThumbnailAsync(AppConfig.s3AccessKey, AppConfig.s3SecretKey, AppConfig.s3Bucket, thumbnailkey, toSendFilePath, chatid, typeValue);

                                    }
                                }
                            }
                            imagependingcur.close();

                            // Every image row flagged imagependingdownload 1 is downloaded again
                            // on each login, with no retry count and no limit.
                            Cursor imageretrycursor = AppDatabaseHelper.getImagesByField("imagependingdownload", "1");
                            AppConfig.log.info("Retry download image count:" + imageretrycursor.getCount());
                            while (imageretrycursor.moveToNext()) {
                                String imageid = imageretrycursor.getString(imageretrycursor.getColumnIndexOrThrow("imageid"));
                                AppConfig.log.info("Retry download image:" + imageid);
                                imageDownloader.downloadFile(imageid);

                            }
                            imageretrycursor.close();
                        }
                    } catch (Exception e) {
                        ContactSyncManager.logException(e);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_ACTIVATE_RSP_VALUE) {

                    // Activation success stores the signed-up flag and broadcasts success. The
                    // failure broadcast carries only RESULT failure and no code.
                    AppConfig.log.info("Return Code:" + response.getMessage().getActivationResponse().getReturnCode());
                    Message.ActivationResponse code = response.getMessage().getActivationResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateSettingField("setings_isalreadysignedup", "1");
                        Intent intent = new Intent(SignalNames.activationResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.activationResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_SEND_DTMF_TONE_IN_CALL_RSP_VALUE) {

                    // Both outcomes echo destination number, call id and digit back to listeners.
                    // Only the failure broadcast adds callType pstn.
                    AppConfig.log.info("Return Code:" + response.getMessage().getPstnResponse().getReturnCode());
                    Message.PstnCallResponse code = response.getMessage().getPstnResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.sendDtmfToneResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("destnumber", code.getDestNumber());
                        intent.putExtra("callid", code.getCallId());
                        intent.putExtra("digit", code.getDigit());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.sendDtmfToneResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("callType", "pstn");
                        intent.putExtra("destnumber", code.getDestNumber());
                        intent.putExtra("callid", code.getCallId());
                        intent.putExtra("digit", code.getDigit());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_START_RSP_VALUE) {

                    // On a failed call start, a generic failure broadcast goes first, then a
                    // second broadcast whose action is picked from the return code text:
                    // containing 701 picks inactiveOpcode, 702 picks wrongOpcode, 703 picks
                    // limitExceeded, and anything else uses callStartFailure again.
                    Message.CallStartResponse code = response.getMessage().getCallStartResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    String responsecode = response.getMessage().getCallStartResponse().getReturnCode().toString();

                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(CallEvents.callStartSuccess);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.callStartFailure);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        String intentstring = CallEvents.callStartFailure;
                        if (responsecode.contains("701"))
                            intentstring = SignalNames.inactiveOpcode;
                        else if (responsecode.contains("702"))
                            intentstring = SignalNames.wrongOpcode;
                        else if (responsecode.contains("703"))
                            intentstring = SignalNames.limitExceeded;

                        Intent intent1 = new Intent(intentstring);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_START_RQT_VALUE) {
                    // The request is only logged; no reply is sent and nothing is broadcast.
                    Message.CallStartRequest code = response.getMessage().getCallStartRequest();
                    AppConfig.log.info("callStartReq..");
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_END_RSP_VALUE) {
                    // Success sends callEndSuccess with an empty errormessage extra, and failure
                    // sends callEndFailure with no extras.
                    Message.CallEndResponse code = response.getMessage().getCallEndResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(CallEvents.callEndSuccess);
                        intent.putExtra("errormessage", "");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.callEndFailure);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_ANSWER_RQT_VALUE) {
                    // Both outcomes pass destination number, call id and SDP. A failure also sends
                    // callEnded with the return code as endStatus and its text as endReason. The
                    // acknowledgment is sent after either outcome.
                    Message.DirectCallResponse code = response.getMessage().getDirectCallResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(CallEvents.callAnswerRequestSuccess);
                        intent.putExtra("DstMobNu", code.getDstNumber());
                        intent.putExtra("CallId", code.getCallId());
                        intent.putExtra("Sdp", code.getSdp());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.callAnswerRequestFailure);
                        intent.putExtra("DstMobNu", code.getDstNumber());
                        intent.putExtra("CallId", code.getCallId());
                        intent.putExtra("Sdp", code.getSdp());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        Intent intent4 = new Intent(SignalNames.callEnded);
                        intent4.putExtra("dstmumber", code.getDstNumber());
                        intent4.putExtra("srcnumber", code.getSource().getNumber());
                        intent4.putExtra("callid", code.getCallId());
                        intent4.putExtra("endStatus", code.getReturnCode());
                        intent4.putExtra("endReason", code.getReturnCode().toString());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent4);
                    }
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.callAnswerRsp());
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_SESSION_IN_PROGRESS_SDP_RQT_VALUE) {
                    // Same pattern as the answer request: destination, call id and SDP are
                    // broadcast under a success or failure action, and the acknowledgment always
                    // follows.
                    Message.CallSessionResponse code = response.getMessage().getCallSessionResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(CallEvents.callSessionInProgressSdpRequestSuccess);
                        intent.putExtra("DstMobNu", code.getDstNumber());
                        intent.putExtra("CallId", code.getCallId());
                        intent.putExtra("Sdp", code.getSdp());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.callSessionInProgressSdpRequestFailure);
                        intent.putExtra("DstMobNu", code.getDstNumber());
                        intent.putExtra("CallId", code.getCallId());
                        intent.putExtra("Sdp", code.getSdp());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.callSessionInProgressSdpRsp());
                } else if (type.getNumber() == Message.ResponseMessageType.E_SIP_USER_EVENT_RQT_VALUE) {

                    // Registration events (getRegistered true) update setings_sipsignstatus: code
                    // 200 stores Registered and sends RESULTCODE 1, any other non-zero code stores
                    // Not Registered and sends that code. Code 0 changes nothing. Both
                    // registration broadcasts carry RESULT success.
                    Message.SipRegisterResponse code = response.getMessage().getSipRegisterResponse();
                    String usermessage = code.getMessageText();
                    int responsecode = code.getCode();
                    boolean ismyregister = code.getRegistered();
                    AppConfig.log.info("usermessage:" + usermessage + " code:" + responsecode + "ismyregister:" + ismyregister);
                    if (ismyregister && responsecode == 200) {
                        AppDatabaseHelper.updateSettingField("setings_sipsignstatus", "Registered");
                        Intent intent = new Intent(SignalNames.pstnRegistrationResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("RESULTCODE", 1);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else if (ismyregister && responsecode != 200 && responsecode != 0) {
                        AppDatabaseHelper.updateSettingField("setings_sipsignstatus", "Not Registered");
                        Intent intent = new Intent(SignalNames.pstnRegistrationResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("RESULTCODE", responsecode);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                    // Call progress events (getRegistered false): code 180 also sends a ringing
                    // broadcast with callType pstn and the call id, and replaces the message text
                    // with Ringing. Every text except registering and registered is then forwarded
                    // as sEventName.
                    if (ismyregister == false) {

                        if (responsecode == 180) {
                            usermessage = "Ringing";
                            Intent intent6 = new Intent(SignalNames.ringing);
                            intent6.putExtra("callType","pstn");
                            String callid = code.getCallId();
                            intent6.putExtra("callid", callid);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent6);
                        }

                        if (!usermessage.equals("registering") && !usermessage.equals("registered")) {
                            Intent intent = new Intent(CallEvents.sipUserEventRequest);
                            intent.putExtra("sEventName", usermessage);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }

                    }
                    // The acknowledgment is sent for every SIP user event, whichever branch above
                    // ran.
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.sipUserEventRsp());
                } else if (type.getNumber() == Message.ResponseMessageType.E_REGISTER_SIP_USER_RSP_VALUE) {
                    // The payload is read as a balance response. Success stores the balance URL
                    // and passes it along with the transaction id; failure follows the same
                    // two-broadcast rule as call start, with 701, 702 and 703 mapped to their own
                    // signals.
                    AppConfig.log.info("Return Code:" + response.getMessage().getBalanceResponse().getReturnCode());
                    Message.BalanceResponse code = response.getMessage().getBalanceResponse();
                    String codestr = response.getMessage().getBalanceResponse().getReturnCode().toString();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateSettingField("setings_balanceurl", code.getBalanceUrl());
                        Intent intent = new Intent(CallEvents.registerSipUserSuccess);
                        intent.putExtra("trnxid", code.getTransactionId());
                        intent.putExtra("balanceurl", code.getBalanceUrl());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.registerSipUserFailure);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        String intentstring = CallEvents.registerSipUserFailure;
                        if (codestr.contains("701"))
                            intentstring = SignalNames.inactiveOpcode;
                        else if (codestr.contains("702"))
                            intentstring = SignalNames.wrongOpcode;
                        else if (codestr.contains("703"))
                            intentstring = SignalNames.limitExceeded;

                        Intent intent1 = new Intent(intentstring);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_CALL_RQT_VALUE) {
                    // The candidate lists are copied into ArrayLists because
                    // putStringArrayListExtra requires that type. No reply is sent for this
                    // request.
                    Message.IceCandidatesResponse code = response.getMessage().getIceCandidates();
                    ArrayList<String> iCanditatesList = new ArrayList<String>(code.getCandidatesList());
                    ArrayList<String> iJsonCanditatesList = new ArrayList<String>(code.getJsonCandidatesList());

                    Intent intent = new Intent(CallEvents.sendIceCandidatesInCallRequestSuccess);
                    intent.putExtra("sDstNumber", code.getDstNumber());
                    intent.putStringArrayListExtra("IceCandidates", iCanditatesList);
                    intent.putStringArrayListExtra("JsonIceCandidates", iJsonCanditatesList);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_CALL_RSP_VALUE) {
                    // Success passes the destination number; failure sends a broadcast with no
                    // extras.
                    Message.SdpDstResponse code = response.getMessage().getSdpDstResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppConfig.log.info("getSDstNumber:" + code.getDstNumber());
                        Intent intent = new Intent(CallEvents.sendIceCandidatesInCallSuccess);
                        intent.putExtra("DstNumber", code.getDstNumber());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.sendIceCandidatesInCallFailure);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_DIRECT_AV_CALL_RQT_VALUE) {
                    // Code 203 is ICE candidates from the peer. Each candidate is buffered in
                    // AppConfig.pendingRemoteCandidates with its call id, so a call that is not yet set up
                    // can consume them later.
                    Message.IceCandidatesInCallRequest code = response.getMessage().getIceCandidatesRequest();

                    ArrayList<String> canditatesList = new ArrayList<String>(code.getCandidatesList());
                    TlsConnection obj = new TlsConnection();
                    // The acknowledgment is sent before any candidate is buffered, with
                    // destination, call id and the source's last field as its arguments.
                    obj.sendRequest(requestBuilder.sendIceCandidatesInDirectAvCallRsp(code.getDstNumber(), code.getCallId(), code.getSource().getLastField()));

                    for (String candi : code.getCandidatesList()) {
                        AppConfig.log.info("Ice candidate soon after receiving:" + candi);
                        IceCandidateRecord ticket = new IceCandidateRecord();
                        ticket.setCallId(code.getCallId());
                        ticket.setCandidate(candi);
                        AppConfig.pendingRemoteCandidates.add(ticket);
                    }
                    // The size check runs once per packet, after all its candidates are added, and
                    // removes only the entry at index 0. With 198 buffered entries and 5 new ones
                    // the list reaches 203 and drops to 202.
                    if (AppConfig.pendingRemoteCandidates.size() > 200)
                        AppConfig.pendingRemoteCandidates.remove(0);
                    // The broadcast also carries the raw candidate strings under IceCandidates,
                    // using a literal action string rather than a CallEvents constant.
                    Intent intent = new Intent("sendIceCandidatesInDirectAVCallReqsuccess");
                    intent.putExtra("sDstNumber", code.getDstNumber());
                    intent.putStringArrayListExtra("IceCandidates", canditatesList);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_ENDED_RQT_VALUE) {
                    // The acknowledgment goes out first. Then pstnCallEnded carries return code,
                    // message and call id, and a general callEnded carries destination, source,
                    // call id, the return code as endStatus and the message text as endReason.
                    Message.CallEndedRequest code = response.getMessage().getCallEndedRequest();
                    AppConfig.log.info("callEndedReq:" + code.getReturnCode() + ":" + code.getMessage());
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.callEndedRsp());

                    Intent intent = new Intent(CallEvents.pstnCallEnded);
                    intent.putExtra("returncode", code.getReturnCode());
                    intent.putExtra("message", code.getMessage());
                    intent.putExtra("callid", code.getCallId());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    Intent intent4 = new Intent(SignalNames.callEnded);
                    intent4.putExtra("dstmumber", code.getDstNumber());
                    intent4.putExtra("srcnumber", code.getSource().getNumber());
                    intent4.putExtra("callid", code.getCallId());
                    intent4.putExtra("endStatus", code.getReturnCode());
                    intent4.putExtra("endReason", code.getMessage());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent4);
                } else if (type.getNumber() == Message.ResponseMessageType.E_CALL_INFO_SYNC_RQT_VALUE) {
                    // Acknowledges with the call id, then writes one call log row. A row that
                    // already has this call id gets its direction and duration replaced; otherwise
                    // a new row is saved with the name from getContactNameOrUnknown, the
                    // destination number and the start time as date.
                    Message.CallInfoSyncRequest code = response.getMessage().getCallInfoSyncRequest();
                    AppConfig.log.info("callInfoSyncReq");
                    AppConfig.log.info("callInfoSyncReq calllid:" + code.getCallId());
                    AppConfig.log.info("callInfoSyncReq ssrcMobNu:" + code.getSrcNumber());
                    AppConfig.log.info("callInfoSyncReq sDstMobNu:" + code.getDstNumber());
                    AppConfig.log.info("callInfoSyncReq eCallType:" + code.getCallType());
                    AppConfig.log.info("callInfoSyncReq eStatus:" + code.getStatus());
                    AppConfig.log.info("callInfoSyncReq ullStartTime:" + code.getStartTime());
                    AppConfig.log.info("callInfoSyncReq ullEndTime:" + code.getEndTime());
                    AppConfig.log.info("callInfoSyncReq ullAnswerTime:" + code.getAnswerTime());
                    AppConfig.log.info("callInfoSyncReq requestDirection:" + code.getDirection());
                    TlsConnection tlsobj = new TlsConnection();
                    tlsobj.sendRequest(requestBuilder.callInfoSyncRsp(code.getCallId()));

                    String callId = code.getCallId();
                    String name = code.getDstNumber();
                    name = AppDatabaseHelper.getContactNameOrUnknown(name);
                    long date = code.getStartTime();
                    long starttime = code.getStartTime();
                    long answeredtime = code.getAnswerTime();
                    long endtime = code.getEndTime();
                    // Duration stays the string 0 unless the status is answered and start < answer
                    // < end with all three positive. It is then the whole number of seconds from
                    // answer to end: answer 1000000 ms and end 1065500 ms give 65500 / 1000 = 65,
                    // the fraction dropped.
                    String duration = "0";
                    String numberstr = code.getDstNumber();
                    String direction = "";

                    if (code.getStatus() == Message.CallStatus.E_ANSWERED_CALL) {
                        try {
                            if (endtime > answeredtime && answeredtime > starttime && answeredtime > 0 && starttime > 0 && endtime > 0)
                                duration = String.valueOf((endtime - answeredtime) / 1000);
                        } catch (Exception e) {
                            duration = "0";
                        }
                    }

                    // Missed status takes precedence over direction, and a direction that is
                    // neither outgoing nor incoming counts as INCOMING. A call type suffix is
                    // appended, with AUDIO CALL as the fallback, so an incoming video call gives
                    // INCOMING VIDEO CALL.
                    if (code.getStatus() == Message.CallStatus.E_MISSED_CALL)
                        direction = "MISSED";
                    else if (code.getDirection() == Message.CallDirection.E_OUTGOING)
                        direction = "OUTGOING";
                    else if (code.getDirection() == Message.CallDirection.E_INCOMING)
                        direction = "INCOMING";
                    else
                        direction = "INCOMING";

                    if (code.getCallType() == CallTypes.CallType.E_VOICECALL)
                        direction = direction + " " + "AUDIO CALL";
                    else if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL)
                        direction = direction + " " + "VIDEO CALL";
                    else if (code.getCallType() == CallTypes.CallType.E_PSTNCALL)
                        direction = direction + " " + "PSTN CALL";
                    else
                        direction = direction + " " + "AUDIO CALL";

                    // Any label containing PSTN CALL is replaced by OUTGOING PSTN CALL, so the
                    // PSTN label overrides a MISSED or INCOMING prefix set above.
                    if (direction.contains("PSTN CALL"))
                        direction = "OUTGOING PSTN CALL";

                    Cursor cur = AppDatabaseHelper.getCallLogsByField("calllog_callid", callId);
                    if (cur.getCount() > 0) {
                        AppDatabaseHelper.updateCallLogByCallId(callId, "calllog_dir", direction);
                        AppDatabaseHelper.updateCallLogByCallId(callId, "calllog_duration", duration);
                    } else {
                        AppDatabaseHelper.saveCallLog(name, numberstr, direction, date, duration, "", callId);
                    }
                    cur.close();

                    // The returncode extra carries the call status enum, not a return code.
                    Intent intent = new Intent(CallEvents.callInfoSyncRequest);
                    intent.putExtra("starttime", code.getStartTime());
                    intent.putExtra("endtime", code.getEndTime());
                    intent.putExtra("answertime", code.getAnswerTime());
                    intent.putExtra("returncode", code.getStatus());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_SET_PROFILE_RSP_VALUE) {
                    // On success a new transaction id is drawn from StatusCodes.lastSyncTime into
                    // lastTransactionId before the own-profile request is sent, so the
                    // E_GET_PROFILE reply to this request can be recognised and written to the own
                    // profile row.
                    Message.ProfileSetResponse code = response.getMessage().getProfileSetResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        TlsConnection obj = new TlsConnection();
                        lastTransactionId=StatusCodes.lastSyncTime++;
                        obj.sendRequest(requestBuilder.getProfile(AppConfig.currentUserId,lastTransactionId));
                        // With no profile row yet, a new one is saved from the pending fields with
                        // an empty user id. Otherwise the stored picture id and user id are kept,
                        // and only name and status come from the pending fields.
                        Cursor profilecur=AppDatabaseHelper.getMyProfile();
                        if(profilecur.getCount()<=0)
                            AppDatabaseHelper.saveMyProfile(pendingProfileName,pendingProfileStatus,pendingProfilePicId, "");
                        else {
                            profilecur.moveToNext();
                            pendingProfilePicId=profilecur.getString(profilecur.getColumnIndexOrThrow("sProfilePicId"));
                            String userid=profilecur.getString(profilecur.getColumnIndexOrThrow("sUserId"));
                            AppDatabaseHelper.updateMyProfile(pendingProfileName,pendingProfileStatus,pendingProfilePicId, userid);
                        }
                        profilecur.close();

                        Intent intent = new Intent(SignalNames.setProfileResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.setProfileResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_ADD_NUM_RSP_VALUE) {
                    // Only RESULT success or failure is broadcast; no row is written.
                    Message.ContactAddResponse code = response.getMessage().getContactAddResponse();

                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.addContactResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.addContactResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_IS_APP_CONTACT_RSP_VALUE) {
                    // Success marks the returned numbers as app contacts, broadcasts, then for
                    // each number makes sure an org row exists, records a transaction id and
                    // requests the profile. A failure only broadcasts.
                    Message.AppContactsResponse code = response.getMessage().getAppContactsResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());

                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.markAppContacts(code.getContactNumbersList());

                        Intent intent = new Intent(SignalNames.isAppContactResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        for (String new_user_number : code.getContactNumbersList()) {
                            AppConfig.log.info("appcontact:" + new_user_number);
                            Cursor myContactCursor = AppDatabaseHelper.getCorgByDescription(new_user_number);
                            // A missing org row is created from the contact's stored name and
                            // contact_id, or with empty strings when the number is not among the
                            // stored contacts.
                            if (myContactCursor.getCount() <= 0) {
                                String name = "";
                                String thumbnailid = "";
                                Cursor contactcur = AppDatabaseHelper.getContactsByField("contact_number", new_user_number);
                                if (contactcur.getCount() > 0) {
                                    contactcur.moveToNext();
                                    name = contactcur.getString(contactcur.getColumnIndexOrThrow("contact_name"));
                                    thumbnailid = contactcur.getString(contactcur.getColumnIndexOrThrow("contact_id"));
                                }
                                contactcur.close();

                                AppDatabaseHelper.saveCorg(thumbnailid, name, new_user_number, "", "Contact");
                            }
                            myContactCursor.close();

                            // Each number gets its own transaction id from
                            // StatusCodes.lastSyncTime, stored in allstrxnid of its all-profile
                            // row. The E_GET_PROFILE reply finds the row again by that id. With
                            // two numbers and the counter at 10, the first gets 10, the second 11,
                            // and the counter ends at 12.
                            long trnxid=StatusCodes.lastSyncTime;
                            StatusCodes.lastSyncTime+=1;
                            Cursor alluserprofilecur = AppDatabaseHelper.getAllProfileByField("allsmobilenumber", new_user_number);
                            if(alluserprofilecur.getCount()>0)
                                AppDatabaseHelper.updateAllProfileField(new_user_number,"allstrxnid",String.valueOf(trnxid));
                            else
                                AppDatabaseHelper.saveAllProfile(String.valueOf(trnxid),new_user_number,"","","","");
                            alluserprofilecur.close();

                            TlsConnection obj = new TlsConnection();
                            obj.sendRequest(requestBuilder.getProfile(new_user_number,trnxid));
                        }
                    } else {
                        Intent intent = new Intent(SignalNames.isAppContactResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DELETE_NUM_RSP_VALUE) {
                    // Only RESULT success or failure is broadcast; no local contact or pending row
                    // is changed here.
                    Message.ContactDeleteResponse code = response.getMessage().getContactDeleteResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.deleteContactResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    } else {
                        Intent intent = new Intent(SignalNames.deleteContactResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_PENDING_NOTIFICATIONS_RQT_VALUE) {
                    // The per-kind counts are only logged. The branch acknowledges, broadcasts,
                    // and then asks for all pending requests with E_ALL_REQUESTS; their contents
                    // arrive later as separate packets handled by the other branches.
                    Message.PendingNotificationsRequest code = response.getMessage().getPendingNotificationsRequest();
                    AppConfig.log.info("userPendingNotificationsReq..");
                    AppConfig.log.info("getSUserJoinedReqCount:" + code.getJoinedCount());
                    AppConfig.log.info("getSUserAddedToGroupReqCount:" + code.getAddedToGroupCount());
                    AppConfig.log.info("getSUserDeletedToGroupReqCount:" + code.getDeletedFromGroupCount());
                    AppConfig.log.info("getSChatReqCount:" + code.getChatCount());
                    AppConfig.log.info("getSChatDeliveryReqCount:" + code.getChatDeliveryCount());
                    AppConfig.log.info("getSChatReadReqCount:" + code.getChatReadCount());
                    AppConfig.log.info("getSGroupChatReqCount:" + code.getGroupChatCount());
                    AppConfig.log.info("getSGroupChatDeliveryReqCount:" + code.getGroupChatDeliveryCount());
                    AppConfig.log.info("getSGroupChatReadReqCount:" + code.getGroupChatReadCount());
                    AppConfig.log.info("getSAdminAddedToGroupReqCount:" + code.getAdminAddedCount());
                    AppConfig.log.info("getSAdminDeletedToGroupReqCount:" + code.getAdminDeletedCount());
                    AppConfig.log.info("getSGroupDeletedToGroupReqCount:" + code.getGroupDeletedCount());
                    AppConfig.log.info("getSUserExitedToGroupReqCount:" + code.getUserExitedCount());
                    AppConfig.log.info("getSUpdatedInfoToGroupReqCount:" + code.getUpdatedInfoCount());
                    AppConfig.log.info("getSUserProfileChangedReqCount:" + code.getProfileChangedCount());
                    AppConfig.log.info("getSUserStartedStreamReqCount:" + code.getStreamStartedCount());
                    AppConfig.log.info("getSUserStreamStopReqCount:" + code.getStreamStopCount());
                    AppConfig.log.info("getSUserSharedStreamReqCount:" + code.getSharedStreamCount());
                    AppConfig.log.info("getSStreamAnswerSdpToUserReqCount:" + code.getStreamAnswerCount());
                    AppConfig.log.info("getSJoinStreamOfferSdpToUserReqCount:" + code.getJoinStreamOfferCount());
                    AppConfig.log.info("getSStreamStartViewingStatusReqCount:" + code.getStreamViewingCount());
                    AppConfig.log.info("getSUpdateChannelInfoReqToUsersCount:" + code.getChannelInfoCount());
                    AppConfig.log.info("getSFriendSharedChannelInfoReqCount:" + code.getFriendSharedCount());
                    AppConfig.log.info("getSAdminsAddedToChannelReqCount:" + code.getAdminsAddedChannelCount());
                    AppConfig.log.info("getSAdminsDeletedToChannelReqCount:" + code.getAdminsDeletedChannelCount());
                    AppConfig.log.info("getSAdminExitedFromChannelReqCount:" + code.getAdminExitedChannelCount());
                    AppConfig.log.info("getSStreamStopViewingStatusReqCount:" + code.getStreamStopViewingCount());
                    AppConfig.log.info("getSChannelDeletedToUserReqCount:" + code.getChannelDeletedCount());
                    TlsConnection tlsobj = new TlsConnection();
                    tlsobj.sendRequest(requestBuilder.userPendingNotifications());

                    Intent mIntent = new Intent(CallEvents.userPendingNotificationsRequest);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(mIntent);
                    tlsobj.sendRequest(requestBuilder.getMyPendingNotifications(Message.PendingRequestType.E_ALL_REQUESTS));
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_PENDING_NOTIFICATIONS_RSP_VALUE) {
                    Message.PendingNotificationsResponse code = response.getMessage().getPendingNotificationsResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {

                        Intent intent = new Intent(CallEvents.userPendingNotificationsSuccess);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(CallEvents.userPendingNotificationsFailure);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_START_RQT_VALUE) {
                    // Acknowledges and stores the SDP record before anything else, then decides
                    // whether to ring from the server's call-active flag, the phone state and the
                    // age of the call. getCallActive is read once into ismycallactive, which the
                    // checks below may clear.
                    Message.DirectCallStartRequest code = response.getMessage().getDirectCallStartRequest();
                    AppConfig.log.info("directAudioVideoCallStartReq..");
                    boolean ismycallactive = code.getCallActive();
                    AppConfig.log.info("Received call active?" + ismycallactive);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAudioVideoCallStartRsp(code.getCallId()));

                    AppDatabaseHelper.saveSdpRecord(code.getCallId(), code.getSdp(), code.getStartTime(), code.getSource().getNumber());

                    try {
                        // With READ_PHONE_STATE granted, a phone state other than idle ends an
                        // active call with 487 and NoAnswer and clears ismycallactive. Without the
                        // permission the same end request is sent for an active call, so such a
                        // call is always logged as missed below. Exceptions in this block are
                        // printed and ignored.
                        if (ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager manager = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                            int ringingCallState = manager.getCallState();
                            if (ringingCallState != TelephonyManager.CALL_STATE_IDLE) {
                                if (ismycallactive) {
                                    obj.sendRequest(requestBuilder.directAudioVideoCallEnd(code.getSource().getNumber(), code.getCallType(), code.getCallId(), AppConfig.timeSync.now(), 487, "NoAnswer"));
                                }
                                ismycallactive = false;
                            }
                        } else {
                            if (ismycallactive) {
                                obj.sendRequest(requestBuilder.directAudioVideoCallEnd(code.getSource().getNumber(), code.getCallType(), code.getCallId(), AppConfig.timeSync.now(), 487, "NoAnswer"));
                            }
                            ismycallactive = false;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // An app notification row keyed by the call id marks this call start as
                    // handled, so a repeated start packet for the same call neither rings nor adds
                    // a second missed entry.
                    Cursor cur = AppDatabaseHelper.getAppNotificationsByField("uniqueid1", code.getCallId());
                    if (cur.getCount() <= 0) {
                        AppDatabaseHelper.saveAppNotification("avcalls", code.getCallId(), "", "", 0);
                        AppConfig.log.info("call active:" + code.getCallActive());
                        AppConfig.log.info("present time - call start time:" + ((AppConfig.timeSync.now() - code.getStartTime()) / 1000));
                        // Age is whole seconds of timeSync.now() minus the start time: 50999 ms
                        // gives 50 and still rings, 51000 ms gives 51 and goes to the missed path.
                        if (ismycallactive && (((AppConfig.timeSync.now() - code.getStartTime()) / 1000) <= 50)) {
                            // The receiver class name is loaded from the database and the intent
                            // sent app-wide through Context.sendBroadcast. If Class.forName cannot
                            // load it, the outer catch ends the branch and the remaining steps are
                            // skipped.
                            Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.callReceiver))).setAction(ReceiverNames.callReceiver);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL)
                                intent.putExtra("callType", "video");
                            else
                                intent.putExtra("callType", "audio");
                            if (code.getCallActive())
                                intent.putExtra("callactive", 1);
                            else
                                intent.putExtra("callactive", 0);
                            intent.putExtra("callid", code.getCallId());
                            intent.putExtra("sDstMobNu", code.getDstNumber());
                            intent.putExtra("srcnumber", code.getSource().getNumber());
                            intent.putExtra("callstarttime", code.getStartTime());
                            CACommonService.appContext.sendBroadcast(intent);
                            AppConfig.log.info("Call informed");
                        } else {
                            // Missed path: the caller's contact name, or Unknown, and a MISSED
                            // AUDIO CALL or MISSED VIDEO CALL label are logged with duration 0 and
                            // the server start time, then callLogUpdated is broadcast.
                            AppConfig.log.info("No call is not active");
                            String name = "";
                            Cursor mycur = AppDatabaseHelper.getContactByNumber(code.getSource().getNumber());
                            if (mycur.getCount() > 0) {
                                mycur.moveToNext();
                                name = mycur.getString(mycur.getColumnIndexOrThrow("contact_name"));
                            }
                            mycur.close();
                            if (name.equals(""))
                                name = "Unknown";
                            String direction = "MISSED";
                            long myCallStartTime = code.getStartTime();
                            if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL) {
                                direction = direction + " " + "VIDEO CALL";
                                AppDatabaseHelper.saveCallLog(name, code.getSource().getNumber(), direction, myCallStartTime, "0", "", code.getCallId());
                            } else {
                                direction = direction + " " + "AUDIO CALL";
                                AppDatabaseHelper.saveCallLog(name, code.getSource().getNumber(), direction, myCallStartTime, "0", "", code.getCallId());
                            }
                            Intent intent = new Intent(SignalNames.callLogUpdated);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
                    cur.close();
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_START_RSP_VALUE) {
                    // Success passes the destination number on a literal action string; failure
                    // sends a broadcast with no extras.
                    Message.DirectCallStartResponse code = response.getMessage().getDirectCallStartResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppConfig.log.info("sending broadcast ok.." + code.getDstNumber());
                        Intent intent = new Intent("directAudioVideoCallStartRessuccess");
                        intent.putExtra("dstnumber", code.getDstNumber());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("directAudioVideoCallStartResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_ANSWER_RQT_VALUE) {
                    // Acknowledges with the call id, then broadcasts SDP, destination and video or
                    // audio as callType. Any call type other than E_VIDEOCALL is reported as
                    // audio.
                    Message.DirectCallAnswerRequest code = response.getMessage().getDirectCallAnswerRequest();
                    AppConfig.log.info("directAudioVideoCallAnswerReq..");
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAudioVideoCallAnswerRsp(code.getCallId()));
                    Intent intent = new Intent("directAudioVideoCallAnswerReq");
                    if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL)
                        intent.putExtra("callType", "video");
                    else
                        intent.putExtra("callType", "audio");
                    intent.putExtra("sdp", code.getSdp());
                    intent.putExtra("dstnumber", code.getDstNumber());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_ANSWER_RSP_VALUE) {
                    // Success passes the destination number; failure sends no extras.
                    Message.DirectCallAnswerResponse code = response.getMessage().getDirectCallAnswerResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("directAudioVideoCallAnswerRessuccess");
                        intent.putExtra("dstnumber", code.getDstNumber());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("directAudioVideoCallAnswerResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_END_RQT_VALUE) {
                    // Deduplicated with an app notification row keyed by the call id plus 1, so
                    // call id abc uses abc1 and does not collide with the abc row the start
                    // request stores for the same call.
                    Message.DirectCallEndRequest code = response.getMessage().getDirectCallEndRequest();
                    AppConfig.log.info("directAudioVideoCallEndReq..");
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAudioVideoCallEndRsp(code.getCallId()));
                    // A repeated end packet for the same call finds this row, skips both
                    // broadcasts and the call log step, and only the acknowledgment above is sent
                    // again.
                    Cursor cur = AppDatabaseHelper.getAppNotificationsByField("uniqueid1", code.getCallId() + "1");
                    if (cur.getCount() <= 0) {
                        AppDatabaseHelper.saveAppNotification("avcalls", code.getCallId() + "1", "", "", 0);
                        Intent intent = new Intent("directAudioVideoCallEndReq");
                        intent.putExtra("dstmumber", code.getDstNumber());
                        intent.putExtra("srcnumber", code.getSource().getNumber());
                        intent.putExtra("callid", code.getCallId());
                        intent.putExtra("endStatus", code.getEndStatus());
                        intent.putExtra("endReason ", code.getEndReason());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        Intent intent4 = new Intent(SignalNames.callEnded);
                        intent4.putExtra("dstmumber", code.getDstNumber());
                        intent4.putExtra("srcnumber", code.getSource().getNumber());
                        intent4.putExtra("callid", code.getCallId());
                        intent4.putExtra("endStatus", code.getEndStatus());
                        intent4.putExtra("endReason", code.getEndReason());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent4);

                        // populate a missed call entry if none is logged for this call yet
                        Cursor mycur1 = AppDatabaseHelper.getCallLogsByField("calllog_callid", code.getCallId());
                        // A call log row is added only when none exists for the call id, so a call
                        // already logged by the start request or answered locally keeps its entry.
                        if (mycur1.getCount() <= 0) {
                            long myCallStartTime = code.getStartTime();
                            String name = "";
                            Cursor mycur = AppDatabaseHelper.getContactByNumber(code.getSource().getNumber());
                            if (mycur.getCount() > 0) {
                                mycur.moveToNext();
                                name = mycur.getString(mycur.getColumnIndexOrThrow("contact_name"));
                            }
                            mycur.close();
                            if (name.equals(""))
                                name = "Unknown";
                            if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL) {
                                String direction = "";
                                // An end status equal to E_309_ANSWERED_ELSE_WHERE labels the
                                // entry answered elsewhere; any other status labels it missed. The
                                // start time comes from the end request itself.
                                if (code.getEndStatus() == ImageProto.ReturnCode.E_309_ANSWERED_ELSE_WHERE.getNumber())
                                    direction = "ANSWERED ELSEWHERE VIDEO CALL";
                                else
                                    direction = "MISSED VIDEO CALL";
                                AppDatabaseHelper.saveCallLog(name, code.getSource().getNumber(), direction, myCallStartTime, "0", "", code.getCallId());
                            } else {
                                String direction = "";
                                if (code.getEndStatus() == ImageProto.ReturnCode.E_309_ANSWERED_ELSE_WHERE.getNumber())
                                    direction = "ANSWERED ELSEWHERE AUDIO CALL";
                                else
                                    direction = "MISSED AUDIO CALL";
                                AppDatabaseHelper.saveCallLog(name, code.getSource().getNumber(), direction, myCallStartTime, "0", "", code.getCallId());
                            }
                            Intent intent1 = new Intent(SignalNames.callLogUpdated);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                        }
                        mycur1.close();
                    }
                    cur.close();
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_END_RSP_VALUE) {
                    // Success passes destination and call id; failure sends a broadcast with no
                    // extras.
                    Message.DirectCallEndResponse code = response.getMessage().getDirectCallEndResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("directAudioVideoCallEndRessuccess");
                        intent.putExtra("dstnumber", code.getDstNumber());
                        intent.putExtra("callid", code.getCallId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("directAudioVideoCallEndResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_180_RINGING_RQT_VALUE) {
                    // Acknowledges with the call id, then broadcasts ringing with video or audio
                    // as callType, the call id and the call-waiting flag.
                    Message.RingingRequest code = response.getMessage().getRingingRequest();
                    AppConfig.log.info("directAudioVideoCall180RingingReq..");
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAudioVideoCall180RingingRsp(code.getCallId()));

                    Intent intent = new Intent(SignalNames.ringing);
                    if (code.getCallType() == CallTypes.CallType.E_VIDEOCALL)
                        intent.putExtra("callType", "video");
                    else
                        intent.putExtra("callType", "audio");

                    intent.putExtra("callid", code.getCallId());
                    intent.putExtra("iscallwaiting", code.getCallWaiting());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_180_RINGING_RSP_VALUE) {
                    // Both outcomes carry the call id, so listeners can match the reply to the
                    // call.
                    Message.AudioVideoRingingResponse code = response.getMessage().getAudioVideoRingingResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK
                            || code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.audioVideoCallRingingResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("callid", code.getCallId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.audioVideoCallRingingResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("callid", code.getCallId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_PROFILE_RSP_VALUE) {
                    // Copies name, status message, picture id and user id into every all-profile
                    // row whose allstrxnid equals the reply's transaction id, which is the id
                    // recorded when the request was sent.
                    Message.ProfileResponse code = response.getMessage().getProfileResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {

                        Intent intent1 = new Intent(SignalNames.getProfileResponse);
                        AppConfig.log.info("userStreamStopRes.getUllTransId():" + code.getTransactionId());

                        AppDatabaseHelper.updateAllProfileByStrxnId(String.valueOf(code.getTransactionId()),"allsPresenceStatusMsg",code.getUserInfo().getPresenceStatusMsg());
                        AppDatabaseHelper.updateAllProfileByStrxnId(String.valueOf(code.getTransactionId()),"allsUserName",code.getUserInfo().getUserName());
                        AppDatabaseHelper.updateAllProfileByStrxnId(String.valueOf(code.getTransactionId()),"allsProfilePicId",code.getUserInfo().getProfilePicId());
                        AppDatabaseHelper.updateAllProfileByStrxnId(String.valueOf(code.getTransactionId()),"allsUserId",code.getUserInfo().getUserId());

                        AppConfig.log.info("also hereeee123");
                        // Unlike the set-profile branch, this write takes picture id and user id
                        // from the server reply, so it overwrites what that branch kept from the
                        // stored row.
                        if(lastTransactionId==code.getTransactionId()) {
                            lastTransactionId=0;
                            Cursor profilecur = AppDatabaseHelper.getMyProfile();
                            if (profilecur.getCount() <= 0)
                                AppDatabaseHelper.saveMyProfile(code.getUserInfo().getUserName(), code.getUserInfo().getPresenceStatusMsg(), code.getUserInfo().getProfilePicId(), code.getUserInfo().getUserId());
                            else {
                                profilecur.moveToNext();
                                AppDatabaseHelper.updateMyProfile(code.getUserInfo().getUserName(), code.getUserInfo().getPresenceStatusMsg(), code.getUserInfo().getProfilePicId(), code.getUserInfo().getUserId());
                            }
                            profilecur.close();
                        }

                        AppConfig.log.info("also hereeee userid:" + code.getUserInfo().getUserId());
                        // This lookup only feeds the log lines below; no value from it is stored
                        // or broadcast.
                        Cursor cur=AppDatabaseHelper.getAllProfileByField("allstrxnid", String.valueOf(code.getTransactionId()));
                        AppConfig.log.info("also hereeeee1");
                        if (cur.getCount() > 0) {
                            cur.moveToNext();
                            String mobilenumber = cur.getString(cur.getColumnIndexOrThrow("allsmobilenumber"));
                            AppConfig.log.info("mobilenumber:" + mobilenumber);
                            AppConfig.log.info("getSProfilePicId:" + code.getUserInfo().getProfilePicId());
                        }

                        // Only non-empty picture ids are queued for download.
                        if (!code.getUserInfo().getProfilePicId().equals("")) {
                            AppConfig.log.info("also here");
                            imageDownloader.enqueueDownload(code.getUserInfo().getProfilePicId());
                            AppConfig.log.info("also here1");
                        }
                        cur.close();

                        intent1.putExtra("RESULT", "success");
                        // On every success the block and unblock intents are sent along with the
                        // main result, each carrying only the user id.
                        Intent intent2 = new Intent("getProfileRessuccessforblock");
                        Intent intent3 = new Intent("getProfileRessuccessforunblock");
                        intent1.putExtra("sUserName", code.getUserInfo().getUserName());
                        intent1.putExtra("sDescriptionMsg", code.getUserInfo().getPresenceStatusMsg());
                        intent1.putExtra("sProfilePicId", code.getUserInfo().getProfilePicId());
                        intent1.putExtra("userid", code.getUserInfo().getUserId());
                        intent1.putExtra("trnxid", code.getTransactionId());
                        intent2.putExtra("userid", code.getUserInfo().getUserId());
                        intent3.putExtra("userid", code.getUserInfo().getUserId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent2);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent3);
                    } else {
                        Intent intent = new Intent(SignalNames.getProfileResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_PROFILE_CHANGED_RQT_VALUE) {
                    // Acknowledges, then updates or creates the all-profile row for the number.
                    // The old picture id is read before the fields are overwritten so the image
                    // rows can be kept in step below.
                    Message.ProfileChangedRequest code = response.getMessage().getProfileChangedRequest();
                    AppConfig.log.info("UserProfileChangedReq..");
                    AppConfig.log.info("getSProfileUserMobNu:" + code.getNumber());
                    AppConfig.log.info("getSUserName:" + code.getUserInfo().getUserName());
                    AppConfig.log.info("getSPresenceStatusMsg:" + code.getUserInfo().getPresenceStatusMsg());
                    AppConfig.log.info("getSProfilePicId:" + code.getUserInfo().getProfilePicId());
                    AppConfig.log.info("getSUserId:" + code.getUserInfo().getUserId());

                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.userProfileChangedRsp(code.getNumber()));

                    String number = code.getNumber();
                    String newimageid = code.getUserInfo().getProfilePicId();
                    String oldimageid = "";
                    Cursor usercur = AppDatabaseHelper.getAllProfileByField("allsmobilenumber",number);
                    if (usercur.getCount() > 0) {
                        usercur.moveToNext();
                        oldimageid = usercur.getString(usercur.getColumnIndexOrThrow("allsProfilePicId"));
                        AppDatabaseHelper.updateAllProfileField(number,"allsPresenceStatusMsg",code.getUserInfo().getPresenceStatusMsg());
                        AppDatabaseHelper.updateAllProfileField(number,"allsUserName",code.getUserInfo().getUserName());
                        AppDatabaseHelper.updateAllProfileField(number,"allsProfilePicId",code.getUserInfo().getProfilePicId());
                        AppDatabaseHelper.updateAllProfileField(number,"allsUserId",code.getUserInfo().getUserId());
                    } else {
                        // A new row takes the current StatusCodes.lastSyncTime as its transaction
                        // id, and the counter is raised by one afterwards so no later request
                        // reuses that id.
                        AppDatabaseHelper.saveAllProfile(String.valueOf(StatusCodes.lastSyncTime),number, code.getUserInfo().getUserName(), code.getUserInfo().getPresenceStatusMsg(), code.getUserInfo().getProfilePicId(), code.getUserInfo().getUserId());
                        StatusCodes.lastSyncTime+=1;
                    }
                    usercur.close();

                    // Image rows follow the picture id. An empty new id deletes the row of the old
                    // id; a changed id with a non-empty old id renames the old row to the new id;
                    // a non-empty new id is then downloaded. Old p1 and new p2 rename p1 to p2 and
                    // download p2; old empty and new p2 only download.
                    if (newimageid.equals("")) {
                        AppConfig.log.info("Removing profile image info");
                        AppDatabaseHelper.deleteImageByField("imageid", oldimageid);
                    } else if (!newimageid.equals(oldimageid) && !oldimageid.equals("")) {
                        AppConfig.log.info("updating profile image info");
                        AppDatabaseHelper.updateImageField(oldimageid, "imageid", newimageid);
                    }

                    if (!newimageid.equals(""))
                        imageDownloader.downloadFile(newimageid);


                    Intent intent = new Intent(SignalNames.userProfileChanged);
                    intent.putExtra("number", code.getNumber());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_JOINED_RQT_VALUE) {
                    // Acknowledges, asks whether the number is an app contact, whose reply runs
                    // the isAppContact branch, and notifies the app-wide userJoined receiver
                    // unless an app notification row already exists for the number. No such row is
                    // written here.
                    Message.UserJoinedRequest code = response.getMessage().getUserJoinedRequest();
                    AppConfig.log.info("userJoinedReq..");
                    AppConfig.log.info("number joined:" + code.getNumber());
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.userJoinedRsp(code.getNumber()));

                    // A one-element list is used because isAppContact takes a list.
                    ArrayList<String> contactsList = new ArrayList<>();
                    contactsList.add(code.getNumber());
                    obj.sendRequest(requestBuilder.isAppContact(contactsList));
                    contactsList.clear();


                    Cursor cur = AppDatabaseHelper.getAppNotificationsByField("uniqueid1", code.getNumber());
                    if (cur.getCount() <= 0) {
                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.userJoined))).setAction(ReceiverNames.userJoined);
                        intent.putExtra("number", code.getNumber());
                        String name = "";
                        Cursor mycur = AppDatabaseHelper.getContactByNumber(code.getNumber());
                        if (mycur.getCount() > 0) {
                            mycur.moveToNext();
                            name = mycur.getString(mycur.getColumnIndexOrThrow("contact_name"));
                        }
                        mycur.close();
                        intent.putExtra("name", name);
                        CACommonService.appContext.sendBroadcast(intent);
                    }
                    cur.close();
                } else if (type.getNumber() == Message.ResponseMessageType.E_SELF_CHAT_RQT_VALUE) {
                    // A message sent from another device of this user is stored with its
                    // destination as the peer and then acknowledged back to the source. It passes
                    // the flags 1, 1, 0 and true where the incoming chat branch passes 2, 0, 0 and
                    // false.
                    Message.ChatRequest code = response.getMessage().getSelfChat();
                    AppConfig.log.info("self Chat just after receiving data:" + code.getMessageText());
                    AppDatabaseHelper.saveChatMessage(code.getChatId(), code.getMessageText(), code.getTime(), 1, 1, 0, code.getDestination(), "", code.getMessageType().ordinal(),"", code.getSomething1(), code.getSomething2(),  code.getSomething3(), code.getSomething4(),true);

                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.selfChatRsp(code.getSource().getNumber(), code.getChatId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_SELF_CHAT_DELIVERY_RQT_VALUE) {
                    Message.ChatDeliveryResponse code = response.getMessage().getSelfDelivery();
                    // The self delivery stores delivered_time, sets status 3 and is then
                    // acknowledged to the source.
                    AppDatabaseHelper.updateChatLongField(code.getChatId(), "delivered_time", code.getDeliveredTime());
                    // updateChatStatusAndNotify only moves a chat's status forward, so receipts
                    // that arrive late or out of order cannot lower it. The self delivery uses 3
                    // and the self read uses 6.
                    AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 3);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.selfChatDeliveryRsp(code.getSource().getNumber(), code.getChatId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_SELF_CHAT_READ_RQT_VALUE) {
                    Message.ChatReadResponse code = response.getMessage().getSelfRead();
                    // The read time is taken from the payload's getDeliveredTime field and stored
                    // as read_time before status 6 is set and the read is acknowledged.
                    AppDatabaseHelper.updateChatLongField(code.getChatId(), "read_time", code.getDeliveredTime());
                    AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 6);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.selfChatReadRsp(code.getSource().getNumber(), code.getChatId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_CHAT_RQT_VALUE) {
                    // An incoming chat is saved and acknowledged, then sent a delivery receipt
                    // stamped with timeSync.now() unless the stored row's status is already 5 or
                    // more. A repeated packet for a chat already at 5 or 6 therefore gets no
                    // second receipt.
                    Message.ChatRequest code = response.getMessage().getChatRequest();
                    AppConfig.log.info("Chat just after receiving data:" + code.getMessageText());
                    AppDatabaseHelper.saveChatMessage(code.getChatId(), code.getMessageText(), code.getTime(), 2, 0, 0, code.getSource().getNumber(), "", code.getMessageType().ordinal(),"", code.getSomething1(), code.getSomething2(),  code.getSomething3(), code.getSomething4(),false);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.chatRsp(code.getSource().getNumber(),code.getChatId()));
                    Cursor cur = AppDatabaseHelper.getChatsByField("chat_id", code.getChatId());

                    if (cur.getCount() > 0)
                    {
                        cur.moveToNext();
                        if (cur.getInt(cur.getColumnIndexOrThrow("status")) < 5) {
                            long time = AppConfig.timeSync.now();
                            obj.sendRequest(requestBuilder.chatDelivery(code.getSource().getNumber(), code.getChatId(),time));
                        } else
                            AppConfig.log.info("TEST IGNORING");
                    }
                    cur.close();
                } else if (type.getNumber() == Message.ResponseMessageType.E_CHAT_RSP_VALUE) {
                    // Success moves the chat to status 1. When no activity is resumed,
                    // ContactSyncManager.updateForegroundStatus also runs. A failure return code
                    // leaves the chat unchanged.
                    AppConfig.log.info("Return Code:" + response.getMessage().getChatResponse().getReturnCode());
                    Message.ChatResponse code = response.getMessage().getChatResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppConfig.log.info("onChatResp.getUChatID():" + code.getChatId());
                        AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 1);
                        if (!AppConfig.isActivityResumed)
                            ContactSyncManager.updateForegroundStatus();
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_GROUP_CHAT_RQT_VALUE) {
                    // Saved as a group message from the sender into the destination group. For
                    // message ordinals 4 and 5 whose stored thumbainalstatus is 0, the thumbnail
                    // download is started with the S3 values received at login and the key from
                    // getSomething1.
                    Message.GroupChatRequest code = response.getMessage().getGroupChatRequest();
                    AppConfig.log.info("group Chat just after receiving data:" + code.getSomething1());

                    AppDatabaseHelper.saveChatMessage(code.getChatId(), code.getMessageText(), code.getTime(), 2, 0, 1, code.getSource().getNumber(), code.getDestination(), code.getMessageType().ordinal(),"", code.getSomething1(), code.getSomething2(),  code.getSomething3(), code.getSomething4(),false);
                    Cursor chatcur = AppDatabaseHelper.getChatsByField("chat_id", code.getChatId());
                    if(chatcur.getCount()>0)
                    {
                        chatcur.moveToNext();
                        if(chatcur.getInt(chatcur.getColumnIndexOrThrow("thumbainalstatus"))==0&&(code.getMessageType().ordinal()==4||code.getMessageType().ordinal()==5))
                        {
                            ContactSyncManager csm3 = new ContactSyncManager();
                            csm3.downloadFileAsync(AppConfig.s3AccessKey, AppConfig.s3SecretKey, AppConfig.s3Bucket, code.getSomething1(),code.getChatId());

                        }
                    }
                    chatcur.close();

                    // Then the acknowledgment and, as for single chats, a group delivery receipt
                    // unless the stored status is already 5 or more.
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.groupChatRsp(code.getDestination(),code.getSource().getNumber(),code.getChatId()));
                    Cursor cur = AppDatabaseHelper.getChatsByField("chat_id", code.getChatId());
                    if (cur.getCount() > 0)
                    {
                        cur.moveToNext();
                        if (cur.getInt(cur.getColumnIndexOrThrow("status")) < 5) {
                            long time = AppConfig.timeSync.now();
                            obj.sendRequest(requestBuilder.groupChatDelivery(code.getDestination(),code.getChatId(),time,code.getSource().getNumber()));
                        } else
                            AppConfig.log.info("TEST IGNORING");
                    }
                    cur.close();
                }
                else if(type.getNumber()==Message.ResponseMessageType.E_GROUP_CHAT_RSP_VALUE)
                {
                    AppConfig.log.info("Return Code:" + response.getMessage().getGroupChatResponse().getReturnCode());
                    // Success sets status 1 exactly as the single chat reply does, including the
                    // foreground status update when no activity is resumed.
                    Message.GroupChatResponse code = response.getMessage().getGroupChatResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 1);
                        if (!AppConfig.isActivityResumed)
                            ContactSyncManager.updateForegroundStatus();
                    }
                }
                else if(type.getNumber()==Message.ResponseMessageType.E_CHAT_READ_RSP_VALUE)
                {
                    AppConfig.log.info("Return Code:" + response.getMessage().getChatStatusResponse().getReturnCode());
                    // Read replies for single and group chats both set status 6 on success;
                    // failures change nothing.
                    Message.ChatStatusResponse code = response.getMessage().getChatStatusResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 6);
                    }
                }
                else if(type.getNumber()==Message.ResponseMessageType.E_GROUP_CHAT_READ_RSP_VALUE)
                {
                    AppConfig.log.info("Return Code:" + response.getMessage().getGroupStatusResponse().getReturnCode());
                    Message.GroupStatusResponse code = response.getMessage().getGroupStatusResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 6);
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_CHAT_DELIVERY_RQT_VALUE) {
                    // A delivery receipt from the peer stores delivered_time, sets status 4 and is
                    // acknowledged. The read receipt below does the same with read_time and status
                    // 5.
                    Message.ChatDeliveryResponse code = response.getMessage().getChatDelivery();
                    AppDatabaseHelper.updateChatLongField(code.getChatId(), "delivered_time", code.getDeliveredTime());
                    AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 4);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.chatDeliveryRsp(code.getSource().getNumber(), code.getChatId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_CHAT_READ_RQT_VALUE) {
                    Message.ChatReadResponse code = response.getMessage().getChatRead();
                    AppDatabaseHelper.updateChatLongField(code.getChatId(), "read_time", code.getDeliveredTime());
                    AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 5);
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.chatReadRsp(code.getSource().getNumber(), code.getChatId()));
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_GROUP_CHAT_DELIVERY_RQT_VALUE) {
                        try
                        {
                            // Each member's receipt is recorded per chat id and member number, and
                            // the chat is marked delivered only once enough members have sent one.
                            // Any exception is logged and also skips the acknowledgment at the
                            // end.
                            Message.GroupDeliveredRequest code = response.getMessage().getGroupDeliveredRequest();
                            Cursor cur=AppDatabaseHelper.getChatsByField("chat_id", code.getChatId());
                            if(cur.getCount()>0) {
                                cur.moveToNext();
                                if (cur.getInt(cur.getColumnIndexOrThrow("isGroupMessage")) == 1) {
                                    String number = code.getSource().getNumber();
                                    long time = code.getDeliveredTime();
                                    String chatid = code.getChatId();
                                    String groupid=cur.getString(cur.getColumnIndexOrThrow("destination_groupid"));
                                    Cursor groupchatinfocur = AppDatabaseHelper.getGroupChatInfoByPair("group_chat_chatid", chatid, "group_chat_destination_number", number);
                                    if(groupchatinfocur.getCount()<=0) {
                                        AppDatabaseHelper.saveGroupChatInfo(chatid, number, time, 0L);
                                    }
                                    else
                                        AppDatabaseHelper.updateGroupChatLong("group_chat_chatid", chatid, "group_chat_destination_number", number, "group_chat_delivered_time", time);
                                    groupchatinfocur.close();
                                    // Receipts are counted as group_chat_info rows of this chat
                                    // whose delivered time is not 0, and compared with the member
                                    // count minus one. With 5 members the chat reaches status 4 at
                                    // the fourth recorded receipt; with no member rows the
                                    // threshold is -1 and the first receipt marks it.
                                    int groupmembercount=0;
                                    Cursor groupmembercur=AppDatabaseHelper.getGroupContactsByField("cgroup_id",groupid);
                                    groupmembercount=groupmembercur.getCount();
                                    groupmembercur.close();
                                    int deliverycount=0;
                                    Cursor deliverycur=AppDatabaseHelper.getGroupChatInfoExcept("group_chat_chatid",chatid,"group_chat_delivered_time",0L);
                                    deliverycount=deliverycur.getCount();
                                    deliverycur.close();
                                    if(deliverycount>=groupmembercount-1)
                                    {
                                        AppDatabaseHelper.updateChatLongField(code.getChatId(), "delivered_time", code.getDeliveredTime());
                                        AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 4);
                                    }
                                } else {
                                    // A chat not flagged as a group message is marked delivered at
                                    // once.
                                    AppDatabaseHelper.updateChatLongField(code.getChatId(), "delivered_time", code.getDeliveredTime());
                                    AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 4);
                                }
                            }
                            cur.close();
                            // The acknowledgment is sent even when the chat id is not found
                            // locally, as long as nothing above threw.
                            TlsConnection obj = new TlsConnection();
                            obj.sendRequest(requestBuilder.groupChatDeliveryRsp(code.getDestination(),code.getSource().getNumber(), code.getChatId()));
                        }
                        catch(Exception e)
                        {
                            ContactSyncManager.logException(e);
                        }
                } else if (type.getNumber() == Message.ResponseMessageType.E_GROUP_CHAT_READ_RQT_VALUE) {
                    // Same counting as delivery, on group_chat_read_time, ending at status 5. This
                    // branch has no local try block, so an exception ends the whole handler and
                    // the acknowledgment is not sent.
                    Message.ChatReadRequest code = response.getMessage().getChatReadRequest();

                    Cursor cur=AppDatabaseHelper.getChatsByField("chat_id", code.getChatId());
                    if(cur.getCount()>0) {
                        cur.moveToNext();
                        if (cur.getInt(cur.getColumnIndexOrThrow("isGroupMessage")) == 1) {
                            String number = code.getSource().getNumber();
                            long time = code.getReadTime();
                            String chatid = code.getChatId();
                            String groupid=cur.getString(cur.getColumnIndexOrThrow("destination_groupid"));

                            Cursor groupchatinfocur = AppDatabaseHelper.getGroupChatInfoByPair("group_chat_chatid", chatid, "group_chat_destination_number", number);
                            if(groupchatinfocur.getCount()<=0) {
                                AppDatabaseHelper.saveGroupChatInfo(chatid, number, 0L, time);
                            }
                            else
                                AppDatabaseHelper.updateGroupChatLong("group_chat_chatid", chatid, "group_chat_destination_number", number, "group_chat_read_time", time);
                            groupchatinfocur.close();
                            int groupmembercount=0;
                            Cursor groupmembercur=AppDatabaseHelper.getGroupContactsByField("cgroup_id",groupid);
                            groupmembercount=groupmembercur.getCount();
                            groupmembercur.close();

                            int readcount=0;
                            Cursor readcur=AppDatabaseHelper.getGroupChatInfoExcept("group_chat_chatid",chatid,"group_chat_read_time",0L);
                            readcount=readcur.getCount();
                            readcur.close();

                            if(readcount>=groupmembercount-1)
                            {
                                AppDatabaseHelper.updateChatLongField(code.getChatId(), "read_time", code.getReadTime());
                                AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 5);
                            }
                        } else {
                            AppDatabaseHelper.updateChatLongField(code.getChatId(), "read_time", code.getReadTime());
                            AppDatabaseHelper.updateChatStatusAndNotify(code.getChatId(), 5);
                        }
                    }
                    cur.close();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.groupChatReadRsp(code.getSource().getNumber(),code.getDestination(), code.getChatId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_CHAT_DELIVERY_RSP_VALUE) {
                    // Success sets status 3 through updateChatStatusNoNotify; the group variant
                    // below does the same.
                    Message.ChatStatusResponseSimple code = response.getMessage().getChatStatusResponseSimple();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateChatStatusNoNotify(code.getChatId(), 3);
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_GROUP_CHAT_DELIVERY_RSP_VALUE) {
                    Message.GroupStatusResponseSimple code = response.getMessage().getGroupStatusResponseSimple();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateChatStatusNoNotify(code.getChatId(), 3);
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_USER_PRESENCE_CHANGED_RQT_VALUE) {
                    // Acknowledges, then broadcasts the single presence record with number, status
                    // text and last-seen time.
                    Message.PresenceRequest code = response.getMessage().getPresenceRequest();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.userPresenceChangedRsp());
                    Message.PresenceRecord presence = code.getPresence();

                    String presencenumber = presence.getNumber();
                    String presencestatus = presence.getStatus();
                    long lastseentime = presence.getLastSeen();

                    AppConfig.log.info("presencenumber:" + presencenumber);
                    Intent intent1 = new Intent(SignalNames.getPresenceResponse);
                    intent1.putExtra("RESULT", "success");
                    intent1.putExtra("presencenumber", presencenumber);
                    intent1.putExtra("presencestatus", presencestatus);
                    intent1.putExtra("lastseentime", lastseentime);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_GET_PRESENCE_RSP_VALUE) {
                    // One broadcast per presence record. An empty list on success sends nothing,
                    // while a failure sends one broadcast with RESULT failure.
                    AppConfig.log.info("Return Code:" + response.getMessage().getPresenceListResponse().getReturnCode());
                    Message.PresenceListResponse code = response.getMessage().getPresenceListResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Iterator<Message.PresenceRecord> presences = (code.getPresencesList()).iterator();
                        while (presences.hasNext()) {
                            Message.PresenceRecord presence = presences.next();

                            String presencenumber = presence.getNumber();
                            String presencestatus = presence.getStatus();
                            long lastseentime = presence.getLastSeen();

                            Intent intent1 = new Intent(SignalNames.getPresenceResponse);
                            intent1.putExtra("RESULT", "success");
                            intent1.putExtra("presencenumber", presencenumber);
                            intent1.putExtra("presencestatus", presencestatus);
                            intent1.putExtra("lastseentime", lastseentime);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                        }
                    } else {
                        Intent intent1 = new Intent(SignalNames.getPresenceResponse);
                        intent1.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_UPDATE_BRAND_PIN_URLS_RSP_VALUE) {
                    // Only a success or failure action is broadcast.
                    Message.BrandPinUrlsUpdateResponse code = response.getMessage().getBrandPinUrlsUpdateResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("updateBrandPinUrlsRessuccess");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("updateBrandPinUrlsResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_BRAND_PIN_URLS_COUNT_RSP_VALUE) {
                    // Success passes the brand pin and its URL count.
                    Message.BrandPinUrlCountResponse code = response.getMessage().getBrandPinUrlCountResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("getBrandPinUrlsCountRessuccess");
                        intent.putExtra("brandpin", code.getBrandPin());
                        intent.putExtra("urlcount", code.getUrlCount());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("getBrandPinUrlsCountResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_BRAND_PIN_URLS_RSP_VALUE) {
                    // Success stores each URL from the reply, deletes stored URLs of this brand
                    // pin whose name is not in the reply, then refills the UrlConfig fields. With
                    // stored names a, b and c and a reply of a and c, row b is removed. Failure
                    // deletes every URL of the brand pin.
                    Message.BrandPinUrlsListResponse code = response.getMessage().getBrandPinUrlsListResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("getBrandPinUrlsRessuccess");
                        intent.putExtra("brandpin", code.getBrandPin());
                        Iterator<Message.BrandPinUrl> urltlsit = (code.getUrlsList()).iterator();
                        while (urltlsit.hasNext()) {
                            Message.BrandPinUrl url = urltlsit.next();
                            AppDatabaseHelper.saveUrl(code.getBrandPin(), url.getName(), url.getUrl());
                        }

                        Cursor urlcur = AppDatabaseHelper.getUrlsByField("urlbrandpin", code.getBrandPin());
                        if (urlcur.getCount() > 0) {
                            while (urlcur.moveToNext()) {
                                String storedUrlName = urlcur.getString(urlcur.getColumnIndexOrThrow("urlname"));
                                // The flag starts true and turns false only on a name match, which
                                // also ends the scan, so a single matching name keeps the stored
                                // row.
                                boolean missingFromResponse = true;
                                Iterator<Message.BrandPinUrl> urltlsit1 = (code.getUrlsList()).iterator();
                                while (urltlsit1.hasNext()) {
                                    Message.BrandPinUrl url = urltlsit1.next();
                                    if (storedUrlName.equals(url.getName())) {
                                        missingFromResponse = false;
                                        break;
                                    } else
                                        missingFromResponse = true;
                                }
                                if (missingFromResponse) {
                                    AppDatabaseHelper.deleteUrlByField(code.getBrandPin(), "urlname", storedUrlName);
                                }

                            }
                        }
                        urlcur.close();

                        // Each UrlConfig field is read back from storage after the merge, so it
                        // reflects the stored rows for this brand pin rather than the raw reply
                        // list.
                        UrlConfig.balanceTransferUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_balancetransfer");
                        UrlConfig.voucherRechargeUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_voucherrecharge");
                        UrlConfig.paypalVerifyUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_paypalverifypayment");
                        UrlConfig.paypalClientIdUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_paypalgetclientid");
                        UrlConfig.packagesUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_getpackages");
                        UrlConfig.myPackagesUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_getmypackages");
                        UrlConfig.subscribePackageUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_subscribepackage");
                        UrlConfig.balanceUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_balance");
                        UrlConfig.callRatesUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_callrates");
                        UrlConfig.transactionHistoryUrl = AppDatabaseHelper.getUrlValue(code.getBrandPin(), "url_transactionhistory");

                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        AppDatabaseHelper.deleteUrlsByBrandPin(code.getBrandPin());
                        Intent intent = new Intent("getBrandPinUrlsResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_DEL_BRAND_PIN_URLS_RSP_VALUE) {
                    Message.BrandPinDeleteResponse code = response.getMessage().getBrandPinDeleteResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("delBrandPinUrlsRessuccess");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("delBrandPinUrlsResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_HOLD_UNHOLD_RSP_VALUE) {
                    // Both outcomes echo destination, call id and the hold flag, so listeners can
                    // tell which call and which direction of the change the reply belongs to.
                    Message.HoldResponse code = response.getMessage().getHoldResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK
                            || code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.holdUnholdResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("destnumber", code.getDstNumber());
                        intent.putExtra("callid", code.getCallId());
                        intent.putExtra("hold", code.getHold());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.holdUnholdResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("destnumber", code.getDstNumber());
                        intent.putExtra("callid", code.getCallId());
                        intent.putExtra("hold", code.getHold());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_DEACTIVATE_USER_DEVICE_RSP_VALUE) {
                    // Only a success or failure action is broadcast.
                    Message.DeactivateResponse code = response.getMessage().getDeactivateResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("deActivateUserDeviceRessuccess");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("deActivateUserDeviceResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_PROMOTIONAL_NOTIFICATION_RSP_VALUE) {
                    // Only a success or failure action is broadcast.
                    Message.PromotionalResponse code = response.getMessage().getPromotionalResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent("promotionalNotificationRessuccess");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("promotionalNotificationResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_MY_PENDING_NOTIFICATIONS_RSP_VALUE) {
                    // Success sends each promotional row whose usernotified value is 0 to the
                    // app-wide receiver and then sets it to 1, so a row is delivered once. Errors
                    // there are printed and the success broadcast still goes out.
                    Message.MyPendingNotificationsResponse code = response.getMessage().getMyPendingNotificationsResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {

                        try {
                            Cursor cursor = AppDatabaseHelper.getPromotionalByField("promotionalmessageusernotified", "0");
                            while (cursor.moveToNext()) {
                                Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.promotionalMessage))).setAction(ReceiverNames.promotionalMessage);
                                intent.putExtra("promotionalmessageid", cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessageid")));
                                intent.putExtra("promotionalmessageapi", cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessageapi")));
                                intent.putExtra("promotionalmessagetype", cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessagetype")));
                                intent.putExtra("promotionalmessagemessage", cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessagemessage")));
                                intent.putExtra("promotionalmessageusernotified", cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessageusernotified")));
                                CACommonService.appContext.sendBroadcast(intent);
                                AppDatabaseHelper.updatePromotionalField(cursor.getString(cursor.getColumnIndexOrThrow("_id")), "promotionalmessageusernotified", "1");
                            }
                            cursor.close();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        Intent intent = new Intent("getMyPendingNotificationsRessuccess");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("getMyPendingNotificationsResfailure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                } else if (type.getNumber() == Message.ResponseMessageType.E_CREATE_GROUP_RSP_VALUE) {
                    // A placeholder group row with empty name and description and this user as
                    // creator is added if none exists; the details pull requested after the
                    // broadcast fills it.
                    AppConfig.log.info("Return Code:" + response.getMessage().getCreateGroupResponse().getReturnCode());
                    Message.CreateGroupResponse code = response.getMessage().getCreateGroupResponse();
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Cursor cur = AppDatabaseHelper.getGroupsByField("group_id", code.getGroupId());
                        if (cur.getCount() <= 0) {
                            AppDatabaseHelper.saveGroup(code.getGroupId(), "", "", AppConfig.currentUserId, "");
                        }
                        cur.close();
                        Intent intent = new Intent(SignalNames.createGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.createGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_ADD_MEMBERS_TO_GROUP_RSP_VALUE) {
                    // Success for adding members, updating info and deleting members each
                    // broadcasts and then pulls the group's details again; failures broadcast with
                    // the group id and pull nothing.
                    Message.AddMembersResponse code = response.getMessage().getAddMembersResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.addMembersToGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppConfig.log.info("TEST GROUP addUsersToGroupRes:" + code.getGroupId());
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.addMembersToGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_UPDATE_GROUP_INFO_RSP_VALUE) {
                    Message.UpdateGroupResponse code = response.getMessage().getUpdateGroupResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.updateGroupInfoResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppConfig.log.info("TEST GROUP updateGroupInfoRes:" + code.getGroupId());
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.updateGroupInfoResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DELETE_MEMBERS_FROM_GROUP_RSP_VALUE) {
                    Message.DelUserResponse code = response.getMessage().getDelUserResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.deleteUserFromGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppConfig.log.info("TEST GROUP delUserResp:" + code.getGroupId());
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.deleteUserFromGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_DELETE_GROUP_RSP_VALUE) {
                    // Success marks the group inactive. Exit does the same, block also sets
                    // group_is_blocked to 1, and none of the three pulls details.
                    Message.DeleteGroupResponse code = response.getMessage().getDeleteGroupResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                        Intent intent = new Intent(SignalNames.deleteGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.deleteGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_EXIT_GROUP_RSP_VALUE) {
                    Message.ExitGroupResponse code = response.getMessage().getExitGroupResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                        Intent intent = new Intent(SignalNames.exitGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.exitGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_BLOCK_GROUP_RSP_VALUE) {
                    Message.BlockGroupResponse code = response.getMessage().getBlockGroupResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_blocked", 1);
                        Intent intent = new Intent(SignalNames.blockGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.blockGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_UNBLOCK_GROUP_RSP_VALUE) {
                    // Success clears group_is_blocked and pulls details; group_is_active is set in
                    // the details branch from whether this user is in the member list.
                    Message.UnblockGroupResponse code = response.getMessage().getUnblockGroupResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_blocked", 0);
                        Intent intent = new Intent(SignalNames.unblockGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.unblockGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_ADDED_TO_GROUP_RQT_VALUE) {
                    // Both branches queue the same notice with request code 47. The missing-group
                    // case first saves the group with the name, description and picture from the
                    // request and someoneelse as creator. The notice waits in pendingGroupActions
                    // until the details reply pulled below.
                    Message.AddUserToGroupRequest code = response.getMessage().getAddUserRequest();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.userAddedToGroupRsp(code.getGroupId()));


                    Cursor cur = AppDatabaseHelper.getGroupsByField("group_id", code.getGroupId());
                    PendingGroupAction pan = new PendingGroupAction();
                    if (cur.getCount() <= 0) {
                        AppDatabaseHelper.saveGroup(code.getGroupId(), code.getGroupName(), code.getGroupDesc(), "someoneelse", code.getGroupPic());
                        pan.setDisplayString("New User Added To Group");
                        pan.setGroupId(code.getGroupId());
                        pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                        pan.setRequestCode(47);
                        pendingGroupActions.add(pan);
                    } else {
                        pan.setDisplayString("New User Added To Group");
                        pan.setGroupId(code.getGroupId());
                        pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                        pan.setRequestCode(47);
                        pendingGroupActions.add(pan);
                    }
                    cur.close();
                    obj.sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_DELETED_TO_GROUP_RQT_VALUE) {
                    Message.DeleteUserFromGroupRequest code = response.getMessage().getDeleteUserRequest();

                    PendingGroupAction pan = new PendingGroupAction();
                    TlsConnection obj = new TlsConnection();
                    // When currentUserId is among the removed members, the group is made inactive
                    // and a notice with code 600 goes straight to the receiver with the stored
                    // group name. Otherwise a code 49 notice is queued and details are pulled. The
                    // acknowledgment is sent last in both cases.
                    if (code.getMembersList().contains(AppConfig.currentUserId)) {
                        String name = "";
                        Cursor cur = AppDatabaseHelper.getGroupsByField("group_id", code.getGroupId());
                        if (cur.getCount() > 0) {
                            cur.moveToNext();
                            name = cur.getString(cur.getColumnIndexOrThrow("group_name"));
                        }
                        cur.close();

                        AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                        Intent intent = new Intent(SignalNames.deletedFromGroup);
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        Intent intent1 = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.groupNotificationReceiver))).setAction(ReceiverNames.groupNotificationReceiver);
                        intent1.putExtra("grpid", code.getGroupId());
                        intent1.putStringArrayListExtra("numberslist", new ArrayList<String>(code.getMembersList()));
                        intent1.putExtra("displaystring", "You are Deleted From Group");
                        intent1.putExtra("grpname", name);
                        intent1.putExtra("reqcode", 600);
                        CACommonService.appContext.sendBroadcast(intent1);
                    } else {
                        pan.setDisplayString("User Deleted From Group");
                        pan.setGroupId(code.getGroupId());
                        pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                        pan.setRequestCode(49);
                        pendingGroupActions.add(pan);
                        obj.sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    }
                    obj.sendRequest(requestBuilder.userDeletedToGroupRsp(code.getGroupId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_GROUP_DELETED_TO_GROUP_RQT_VALUE) {
                    // Acknowledges first, then reads the stored name, marks the group inactive and
                    // sends a code 75 notice with an empty number list directly, without queuing.
                    Message.GroupDeletedRequest code = response.getMessage().getGroupDeletedRequest();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.groupDeletedToGroupRsp(code.getGroupId()));
                    String name = "";
                    Cursor cur = AppDatabaseHelper.getGroupsByField("group_id", code.getGroupId());
                    if (cur.getCount() > 0) {
                        cur.moveToNext();
                        name = cur.getString(cur.getColumnIndexOrThrow("group_name"));

                    }
                    cur.close();
                    AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                    Intent intent = new Intent(SignalNames.groupDeletedToGroup);
                    intent.putExtra("groupid", code.getGroupId());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    Intent intent1 = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.groupNotificationReceiver))).setAction(ReceiverNames.groupNotificationReceiver);
                    intent1.putExtra("grpid", code.getGroupId());
                    intent1.putStringArrayListExtra("numberslist", new ArrayList<String>());
                    intent1.putExtra("displaystring", "Group Deleted");
                    intent1.putExtra("grpname", name);
                    intent1.putExtra("reqcode", 75);
                    CACommonService.appContext.sendBroadcast(intent1);
                } else if (type.getNumber() == Message.ResponseMessageType.E_USER_EXITED_TO_GROUP_RQT_VALUE) {
                    // Acknowledges, queues a code 77 notice with the members from the request and
                    // pulls details so the queue is sent.
                    Message.UserExitedRequest code = response.getMessage().getUserExitedRequest();
                    AppConfig.log.info("userExitedToGroupReq:" + code.getSource().getNumber());
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.userExitedToGroupRsp(code.getGroupId()));
                    PendingGroupAction pan = new PendingGroupAction();
                    pan.setGroupId(code.getGroupId());
                    pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                    pan.setDisplayString("User Exited From Group");
                    pan.setRequestCode(77);
                    pendingGroupActions.add(pan);
                    obj.sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_UPDATED_INFO_TO_GROUP_RQT_VALUE) {
                    // The old picture id is read before the three group fields are overwritten, so
                    // the image row rule below compares old and new. The acknowledgment goes last,
                    // on a new connection.
                    Message.GroupInfoRequest code = response.getMessage().getGroupInfoRequest();

                    String oldimageid="";
                    Cursor cur=AppDatabaseHelper.getGroupsByField("group_id",code.getGroupId());
                    if(cur.getCount()>0) {
                        cur.moveToNext();
                        oldimageid = cur.getString(cur.getColumnIndexOrThrow("group_profile_pic"));

                    }
                    cur.close();


                    AppDatabaseHelper.updateGroupField(code.getGroupId(), "group_name", code.getGroupName());
                    AppDatabaseHelper.updateGroupField(code.getGroupId(),"group_dec",code.getGroupDesc());
                    AppDatabaseHelper.updateGroupField(code.getGroupId(),"group_profile_pic",code.getGroupPic());

                    String newimageid=code.getGroupPic();
                    AppConfig.log.info("New group imageid:"+newimageid);
                    AppConfig.log.info("Old group imageid:"+oldimageid);
                    if(newimageid.equals(""))
                    {
                        AppConfig.log.info("Removing profile image info");
                        AppDatabaseHelper.deleteImageByField("imageid",oldimageid);
                    }
                    else if(!newimageid.equals(oldimageid)&&!oldimageid.equals(""))
                    {
                        AppConfig.log.info("updating profile image info");
                        AppDatabaseHelper.updateImageField(oldimageid,"imageid",newimageid);
                    }

                    if(!newimageid.equals(""))
                        imageDownloader.downloadFile(newimageid);

                    Intent intent=new Intent(SignalNames.groupInfoUpdated);
                    intent.putExtra("imageid",code.getGroupPic());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    new TlsConnection().sendRequest(requestBuilder.updatedInfoToGroupRsp(code.getGroupId()));
                } else if (type.getNumber() == Message.ResponseMessageType.E_ADD_ADMINS_TO_GROUP_RSP_VALUE) {
                    // Success broadcasts and pulls details again; failure broadcasts with the
                    // group id.
                    Message.AddAdminsResponse code = response.getMessage().getAddAdminsResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.addAdminsToGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppConfig.log.info("TEST GROUP userStreamStopRes:" + code.getGroupId());
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.addAdminsToGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_ADMIN_ADDED_TO_GROUP_RQT_VALUE) {
                    // Acknowledges, queues a code 69 notice, pulls details and then broadcasts a
                    // literal action with no extras.
                    Message.AdminAddedRequest code = response.getMessage().getAdminAddedRequest();
                    AppConfig.log.info("adminAddedToGroupReq..");
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.adminAddedToGroupRsp(code.getGroupId()));
                    PendingGroupAction pan = new PendingGroupAction();
                    pan.setGroupId(code.getGroupId());
                    pan.setDisplayString("New Admins Added To Group");
                    pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                    pan.setRequestCode(69);
                    pendingGroupActions.add(pan);
                    obj.sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));

                    Intent intent = new Intent("adminAddedToGroupReq");
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_DEL_ADMINS_TO_GROUP_RSP_VALUE) {
                    // Same pattern as adding admins: success broadcasts and pulls details again.
                    Message.DelAdminsResponse code = response.getMessage().getDelAdminsResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());

                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Intent intent = new Intent(SignalNames.delAdminsToGroupResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        AppConfig.log.info("TEST GROUP delAdminsToGroupRes:" + code.getGroupId());
                        new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    } else {
                        Intent intent = new Intent(SignalNames.delAdminsToGroupResponse);
                        intent.putExtra("RESULT", "failure");
                        intent.putExtra("groupid", code.getGroupId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_ADMIN_DELETED_TO_GROUP_RQT_VALUE) {
                    // Acknowledges, queues a code 73 notice, pulls details and broadcasts a
                    // literal action with no extras.
                    Message.AdminDeletedRequest code = response.getMessage().getAdminDeletedRequest();
                    AppConfig.log.info("adminDeletedToGroupReq..");
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.adminDeletedToGroupRsp(code.getGroupId()));
                    PendingGroupAction pan = new PendingGroupAction();
                    pan.setGroupId(code.getGroupId());
                    pan.setNumbers(new ArrayList<String>(code.getMembersList()));
                    pan.setDisplayString("Admins Deleted To Group");
                    pan.setRequestCode(73);
                    pendingGroupActions.add(pan);
                    obj.sendRequest(requestBuilder.pullMyGroupDetails(code.getGroupId()));
                    Intent intent = new Intent("adminDeletedToGroupReq");
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_PULL_MY_GROUP_DETAILS_RSP_VALUE) {
                    // Rebuilds the local group from the reply: name, description, picture and
                    // creator are updated, the group's contact rows are deleted and added again,
                    // and the active flag is recomputed.
                    Message.GroupDetailsResponse code = response.getMessage().getGroupDetailsResponse();


                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        String imageid=code.getGroupPic();
                        AppConfig.log.info("pullDetailsResp getSDescription:" + code.getGroupDesc());
                        AppDatabaseHelper.updateGroupField(code.getGroupId(), "group_name", code.getGroupName());
                        AppDatabaseHelper.updateGroupField(code.getGroupId(), "group_dec", code.getGroupDesc());
                        AppDatabaseHelper.updateGroupField(code.getGroupId(), "group_profile_pic", code.getGroupPic());
                        AppDatabaseHelper.updateGroupField(code.getGroupId(), "GroupAdmin", code.getGroupAdmin());
                        AppConfig.log.info("group creator:" + code.getGroupAdmin());
                        // Admins are inserted first as Admin, then each member is added as member
                        // only if no row exists for the pair, so a number in both lists keeps its
                        // Admin row.
                        AppDatabaseHelper.deleteGroupContacts(code.getGroupId());
                        Iterator<String> adminIterator = (code.getAdminsList()).iterator();
                        while (adminIterator.hasNext()) {
                            String admin = adminIterator.next();
                            AppDatabaseHelper.saveGroupContact(code.getGroupId(), admin, "Admin");
                        }
                        Iterator<String> memberIterator = (code.getMembersList()).iterator();
                        while (memberIterator.hasNext()) {
                            String member = memberIterator.next();
                            Cursor cur1 = AppDatabaseHelper.getGroupContactByPair(code.getGroupId(), member);
                            if (cur1.getCount() <= 0)
                                AppDatabaseHelper.saveGroupContact(code.getGroupId(), member, "member");
                            cur1.close();
                        }

                        // Whether the group is active follows whether currentUserId is in the
                        // member list; being absent also sends deletedFromGroup.
                        if (!code.getMembersList().contains(AppConfig.currentUserId)) {
                            AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 0);
                            Intent intent = new Intent(SignalNames.deletedFromGroup);
                            intent.putExtra("groupid", code.getGroupId());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        } else {
                            AppDatabaseHelper.updateGroupIntField(code.getGroupId(), "group_is_active", 1);
                        }

                        Intent broadcastIntent = new Intent(SignalNames.pullGroupDetailsResponse);
                        broadcastIntent.putExtra("RESULT", "success");
                        broadcastIntent.putExtra("sName", code.getGroupName());
                        broadcastIntent.putExtra("sDescription", code.getGroupDesc());
                        broadcastIntent.putExtra("sProfilePic", code.getGroupPic());
                        broadcastIntent.putExtra("groupid", code.getGroupId());

                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(broadcastIntent);


                        // Every queued notice is sent to the group receiver and removed, whichever
                        // group it was queued for, so one details reply flushes notices of other
                        // groups too. Display text, numbers and request code come from the queued
                        // object.
                        Iterator<PendingGroupAction> iterator = pendingGroupActions.iterator();
                        while (iterator.hasNext()) {
                            PendingGroupAction pan = iterator.next();
                            pan.getGroupId();
                            Intent intent1 = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.groupNotificationReceiver))).setAction(ReceiverNames.groupNotificationReceiver);
                            intent1.putExtra("grpid", pan.getGroupId());
                            intent1.putStringArrayListExtra("numberslist", pan.getNumbers());
                            intent1.putExtra("displaystring", pan.getDisplayString());
                            intent1.putExtra("reqcode", pan.getRequestCode());
                            CACommonService.appContext.sendBroadcast(intent1);
                            iterator.remove();
                        }

                        // The group picture is fetched through downloadSafely, whatever the
                        // picture id holds.
                        imageDownloader.downloadSafely(imageid);
                    } else {
                        Intent broadcastIntent = new Intent(SignalNames.pullGroupDetailsResponse);
                        broadcastIntent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(broadcastIntent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_PULL_MY_GROUP_LIST_RSP_VALUE) {
                    // Each id gets a placeholder row if none exists and its own details request;
                    // counter holds the number of ids. The broadcast also lists all ids.
                    Message.MyGroupListResponse code = response.getMessage().getMyGroupListResponse();

                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        Iterator<String> groupIdIterator = (code.getGroupIdsList()).iterator();
                        counter = code.getGroupIdsList().size();
                        while (groupIdIterator.hasNext()) {
                            String groupId = groupIdIterator.next();
                            AppConfig.log.info("groupid:" + groupId);
                            Cursor cur = AppDatabaseHelper.getGroupsByField("group_id", groupId);
                            if (cur.getCount() <= 0) {
                                AppDatabaseHelper.saveGroup(groupId, "", "", "someoneelse", "");
                            }
                            cur.close();

                            new TlsConnection().sendRequest(requestBuilder.pullMyGroupDetails(groupId));
                        }

                        Intent intent = new Intent(SignalNames.pullMyGroupListResponse);
                        intent.putExtra("RESULT", "success");
                        intent.putStringArrayListExtra("groupidslist", new ArrayList<String>(code.getGroupIdsList()));
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(SignalNames.pullMyGroupListResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_IS_TYPING_RQT_VALUE) {
                    // Acknowledges, then broadcasts the source number, the group id and the typing
                    // flag.
                    AppConfig.log.info("isTypingReq is receieved");
                    Message.TypingRequest code = response.getMessage().getTypingRequest();

                    TlsConnection tlsobj = new TlsConnection();
                    tlsobj.sendRequest(requestBuilder.isTypingRsp());

                    Intent intent = new Intent(SignalNames.isTyping);
                    intent.putExtra("destinationnumber", code.getSource().getNumber());
                    intent.putExtra("destinationgroupid", code.getGroupId());
                    intent.putExtra("istyping", code.getTyping());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_STUN_TURN_RSP_VALUE) {
                    // Success stores one TURN entry with an empty STUN URL and a fixed type value
                    // of 2; failures are only logged.
                    Message.TurnResponse code = response.getMessage().getTurnResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        AppConfig.log.info("getSTurnServerUrl:" + code.getTurnUrl());
                        AppConfig.log.info("getSTurnServerUserName:" + code.getTurnUsername());
                        AppConfig.log.info("getSTurnServerPassword present:" + (code.getTurnPassword() != null && !code.getTurnPassword().isEmpty()));
                        AppDatabaseHelper.saveTurnDetails("", code.getTurnUrl(), code.getTurnUsername(), code.getTurnPassword(), 2);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_GET_STUN_TURN_LIST_RSP_VALUE) {
                    // Stores each server from the reply, then deletes stored rows that no server
                    // in the reply matches on all five fields, and finally logs what remains. Any
                    // exception is printed and ignored.
                    try {
                        Message.TurnListResponse code = response.getMessage().getTurnListResponse();
                        AppConfig.log.info("Return code:" + code.getReturnCode());
                        if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                                code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                            List<Message.TurnServer> serverlist = new ArrayList<Message.TurnServer>(code.getServersList());
                            AppConfig.log.info("getSTurnServerUrl length:" + serverlist.size());
                            for (int i = 0; i < serverlist.size(); i++) {
                                Message.TurnServer server = serverlist.get(i);
                                AppConfig.log.info("getSStunURL:" + server.getStunUrl());
                                AppConfig.log.info("getSStunPort:" + server.getStunPort());
                                AppConfig.log.info("getSTurnURL:" + server.getTurnUrl());
                                AppConfig.log.info("getSTurnPort:" + server.getTurnPort());
                                AppConfig.log.info("getETxType:" + server.getTransportType());
                                AppConfig.log.info("getSTurnUserName:" + server.getTurnUsername());
                                AppConfig.log.info("getSTurnPassword present:" + (server.getTurnPassword() != null && !server.getTurnPassword().isEmpty()));
                                // The STUN URL is stun:host:port. UDP gives turn:host:port and TCP
                                // gives turns:host:port?transport=tcp, so host h with port 3478
                                // over TCP becomes turns:h:3478?transport=tcp.
                                String stunUrl = "stun:" + server.getStunUrl() + ":" + server.getStunPort();

                                String turnUrl = "";
                                String turnUsername = server.getTurnUsername();
                                String turnPassword = server.getTurnPassword();
                                // txType is the transport enum's ordinal, the same value later
                                // compared with the stored turn_tx_type.
                                int txType = server.getTransportType().ordinal();
                                if (server.getTransportType() == Message.TransportType.E_TRANSPORT_UDP) {
                                    turnUrl = "turn:" + server.getTurnUrl() + ":" + server.getTurnPort();
                                } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_TCP) {
                                    turnUrl = "turns:" + server.getTurnUrl() + ":" + server.getTurnPort() + "?transport=tcp";
                                } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_TLS) {
                                } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_WS) {
                                } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_WSS) {
                                }
                                AppDatabaseHelper.saveTurnDetails(stunUrl, turnUrl, turnUsername, turnPassword, txType);
                            }

                            AppConfig.log.info("Checking turn details to delete");
                            Cursor cur = AppDatabaseHelper.getTurnList();
                            while (cur.moveToNext()) {
                                int id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                                String db_stunurl = cur.getString(cur.getColumnIndexOrThrow("turn_stun_url"));
                                String db_turnurl = cur.getString(cur.getColumnIndexOrThrow("turn_url"));
                                String db_turnusername = cur.getString(cur.getColumnIndexOrThrow("turn_username"));
                                String db_turnpassword = cur.getString(cur.getColumnIndexOrThrow("turn_password"));
                                int db_txtype = cur.getInt(cur.getColumnIndexOrThrow("turn_tx_type"));

                                // A stored row survives only when some server from the reply
                                // builds exactly the same STUN URL, TURN URL, user name, password
                                // and type; the scan stops at the first match.
                                boolean stillOffered = false;
                                for (int i = 0; i < serverlist.size(); i++) {
                                    Message.TurnServer server = serverlist.get(i);
                                    String stunUrl = "stun:" + server.getStunUrl() + ":" + server.getStunPort();
                                    String usedturnuname = server.getTurnUsername();
                                    String userdturnpassword = server.getTurnPassword();
                                    int usedtxtype = server.getTransportType().ordinal();
                                    String turnUrl = "";
                                    if (server.getTransportType() == Message.TransportType.E_TRANSPORT_UDP) {
                                        turnUrl = "turn:" + server.getTurnUrl() + ":" + server.getTurnPort();
                                    } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_TCP) {
                                        turnUrl = "turns:" + server.getTurnUrl() + ":" + server.getTurnPort() + "?transport=tcp";
                                    } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_TLS) {
                                    } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_WS) {
                                    } else if (server.getTransportType() == Message.TransportType.E_TRANSPORT_WSS) {
                                    }

                                    if (stunUrl.equals(db_stunurl) && turnUrl.equals(db_turnurl) && usedturnuname.equals(db_turnusername) && userdturnpassword.equals(db_turnpassword) && usedtxtype == db_txtype) {
                                        stillOffered = true;
                                        break;
                                    } else {
                                        stillOffered = false;
                                    }
                                }
                                if (!stillOffered) {
                                    AppConfig.log.info("deleting previous turn details");
                                    AppDatabaseHelper.deleteTurnById(id);
                                }
                            }
                            cur.close();

                            // Logging pass only; passwords are reported as present or absent and
                            // never logged.
                            AppConfig.log.info("Final turn details");
                            Cursor cur1 = AppDatabaseHelper.getTurnList();
                            while (cur1.moveToNext()) {
                                cur1.getInt(cur1.getColumnIndexOrThrow("_id"));
                                String db_stunurl = cur1.getString(cur1.getColumnIndexOrThrow("turn_stun_url"));
                                String db_turnurl = cur1.getString(cur1.getColumnIndexOrThrow("turn_url"));
                                String db_turnusername = cur1.getString(cur1.getColumnIndexOrThrow("turn_username"));
                                String db_turnpassword = cur1.getString(cur1.getColumnIndexOrThrow("turn_password"));
                                int db_txtype = cur1.getInt(cur1.getColumnIndexOrThrow("turn_tx_type"));
                                AppConfig.log.info("db_stunurl:" + db_stunurl);
                                AppConfig.log.info("db_turnurl:" + db_turnurl);
                                AppConfig.log.info("db_turnusername:" + db_turnusername);
                                AppConfig.log.info("db_turnpassword present:" + (db_turnpassword != null && !db_turnpassword.isEmpty()));
                                AppConfig.log.info("db_txtype:" + db_txtype);


                            }
                            cur1.close();

                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (type.getNumber() == Message.ResponseMessageType.E_UPDATE_PASSWORD_RSP_VALUE) {

                    Message.UpdatePasswordResponse code = response.getMessage().getUpdatePasswordResponse();
                    AppConfig.log.info("Return code:" + code.getReturnCode());
                    if (code.getReturnCode() == ImageProto.ReturnCode.E_200_OK ||
                            code.getReturnCode() == ImageProto.ReturnCode.E_202_OK) {
                        // On a password update, an empty new password (AppConfig.deviceToken, set by
                        // MessageService.updatePassword) leaves the stored credential
                        // untouched. The device is then activated again with the stored values in
                        // either case.
                        if(!AppConfig.deviceToken.equals("")) {
                            AppDatabaseHelper.updateSettingField("setings_randomid", AppConfig.deviceToken);
                            AppConfig.userName = AppConfig.deviceToken;
                            AppDatabaseHelper.updateSettingInt("setings_needupdatedpassword", 2);
                        }
                        Intent intent = new Intent(SignalNames.updatePasswordResponse);
                        intent.putExtra("RESULT", "success");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        // The login request is built from stored settings, so a successful reply
                        // runs the E_LOGIN_RSP branch and its whole reconnect sequence.
                        TlsConnection obj = new TlsConnection();
                        AppConfig.accessCode = AppDatabaseHelper.getSettingString("setings_brandpin");
                        obj.sendRequest(requestBuilder.login(AppDatabaseHelper.getSettingString("setings_randomid"), AppDatabaseHelper.getSettingString("setings_phoneNumber"), AppDatabaseHelper.getSettingString("setings_fcmid"), AppDatabaseHelper.getSettingString("setings_brandpin")));
                    } else {
                        Intent intent = new Intent(SignalNames.updatePasswordResponse);
                        intent.putExtra("RESULT", "failure");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_RQT_VALUE) {
                    // Acknowledges with the call id, then broadcasts the call id and the hold
                    // flag.
                    Message.HoldRequest code = response.getMessage().getHoldRequest();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAvCallHoldUnhold(code.getCallId()));
                    Intent intent = new Intent(CallEvents.directAVCallHoldUnHoldRequest);
                    intent.putExtra("callid", code.getCallId());
                    intent.putExtra("hold", code.getHold());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                }
                else if (type.getNumber() == Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_ACK_RQT_VALUE) {
                    // The ack is acknowledged in turn and reported through the same
                    // holdUnholdResponse signal as a successful hold reply, always with RESULT
                    // success.
                    Message.HoldResponseAck code = response.getMessage().getHoldResponseAck();
                    TlsConnection obj = new TlsConnection();
                    obj.sendRequest(requestBuilder.directAvCallHoldUnholdAck(code.getCallId()));
                    Intent intent = new Intent(SignalNames.holdUnholdResponse);
                    intent.putExtra("RESULT", "success");
                    intent.putExtra("destnumber", code.getDstNumber());
                    intent.putExtra("callid", code.getCallId());
                    intent.putExtra("hold", code.getHold());
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                }
                else {
                    // Unhandled types are only logged; the method still returns true.
                    AppConfig.log.info("Nothing");
                }

            }
            returnValue = true;
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Parses a raw packet and dispatches each complete frame in it on its type. Type 0 goes to handleResponse and type 3 to
     * handleStreamResponse. Other types are parsed but ignored. Returns true when parsing and dispatch
     * do not throw.
     */
    public boolean onPacket(byte[] packet, int len) {
        boolean returnValue = false;
        try {
            // parse starts on the buffer and each next() returns the following frame until it
            // returns null. Both handlers catch their own exceptions, so an exception here comes
            // from the parser, ends the loop and makes onPacket return false.
            for (ResponsePacket response = responseParser.parse(packet, len); response != null; response = responseParser.next()) {
            if (response.getType()==0)
                handleResponse(response);
            else if(response.getType()==3)
                handleStreamResponse(response.getStreamPacket());
            }
            returnValue = true;
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Branches on the stream message type of a type 3 frame. Like handleResponse it returns true
     * unless an exception escapes, and every exception is dropped silently.
     */
    public boolean handleStreamResponse(CallType response) {
        boolean returnValue = false;

        try {

	            if (response != null)
                {
                    AppConfig.log.info("Got response:" + response.getMessageType());
                    ImageProto.StreamMessageType responsemessagetype = response.getMessageType();
	                if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CREATE_USER_CHANNEL_RSP_VALUE)
                    {
                        // Success passes the new channel id and then requests the channel info;
                        // the E_GET_CHANNEL_INFO reply stores the channel.
                        ImageProto.Event4 channelcreation = response.getMessage().getSEvent4();
                        AppConfig.log.info("Return code:" + channelcreation.getReturnCode());
                        if(channelcreation.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelcreation.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_CREATION_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", channelcreation.getSChannelID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                            TlsConnection connection = new TlsConnection();
                            connection.sendRequest(requestBuilder.getChannelInfo(channelcreation.getSChannelID()));

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_CREATION_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }

                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_RSP_VALUE)
                    {
                        // The global settings, badge, channel admin and admin invitation replies
                        // that follow only turn the return code into a RESULT broadcast; nothing
                        // is stored.
                        ImageProto.PageEntry globalsetting = response.getMessage().getSPageEntry();
                        AppConfig.log.info("Return code:" + globalsetting.getReturnCode());
                        if(globalsetting.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsetting.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GET_BADGE_RSP_VALUE)
                    {
                        ImageProto.Badge badgedata = response.getMessage().getSBadge();
                        AppConfig.log.info("Return code:" + badgedata.getReturnCode());
                        if(badgedata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || badgedata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GET_BADGE_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GET_BADGE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                          }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_ADD_ADMIN_RSP_VALUE)
                    {
                        ImageProto.ChannelEvent addadmintochannelres = response.getMessage().getSChannelEvent();
                        AppConfig.log.info("Return code:" + addadmintochannelres.getReturnCode());
                        if(addadmintochannelres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || addadmintochannelres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_ADD_ADMIN_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_ADD_ADMIN_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_DELETE_ADMIN_RSP_VALUE)
                    {
                        ImageProto.Divider deleteadminres = response.getMessage().getSDivider();
                        AppConfig.log.info("Return code:" + deleteadminres.getReturnCode());
                        if(deleteadminres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || deleteadminres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_DELETE_ADMIN_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_DELETE_ADMIN_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_INVITE_ADMINS_RSP_VALUE)
                    {
                        ImageProto.Caption inviteadminres = response.getMessage().getSCaption();
                        AppConfig.log.info("Return code:" + inviteadminres.getReturnCode());
                        if(inviteadminres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || inviteadminres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_INVITE_ADMINS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_INVITE_ADMINS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_DELETE_ADMIN_INVITATION_RSP_VALUE)
                    {
                        ImageProto.Foreground revokeinviteadminres = response.getMessage().getSForeground();
                        AppConfig.log.info("Return code:" + revokeinviteadminres.getReturnCode());
                        if(revokeinviteadminres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || revokeinviteadminres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_DELETE_ADMIN_INVITATION_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_DELETE_ADMIN_INVITATION_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_RATING_RSP_VALUE)
                    {
                        // Only the rating and comment counts are broadcast; the overall rating and
                        // the star counts are only logged.
                        ImageProto.Response getratingsres = response.getMessage().getSResponse();
                        AppConfig.log.info("Return code:" + getratingsres.getReturnCode());
                        if(getratingsres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || getratingsres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSOverallRating:"+getratingsres.getSOverallRating());
                            AppConfig.log.info("getSOverallRating:"+getratingsres.getSOneStarCount());
                            AppConfig.log.info("getSOverallRating:"+getratingsres.getSTwoStarCount());
                            AppConfig.log.info("getSOverallRating:"+getratingsres.getSThreeStarCount());
                            AppConfig.log.info("getSOverallRating:"+getratingsres.getSFourStarCount());
                            AppConfig.log.info("getSOverallRating:" + getratingsres.getSFiveStarCount());
                            AppConfig.log.info("numberofratings:" + getratingsres.getSNumberOfRatings());
                            AppConfig.log.info("numberofcomments:"+getratingsres.getSNumberOfComments());
                            Intent intent = new Intent(ServerEvents.CHANNEL_RATING_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("numberofratings",getratingsres.getSNumberOfRatings());
                            intent.putExtra("numberofcomments",getratingsres.getSNumberOfComments());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_RATING_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_RATING_COMMENTS_RSP_VALUE)
                    {
                        // Each rating is saved with user name, comment, time, user id, picture id
                        // and the rating enum's ordinal as a string, and the user's picture is
                        // queued for download.
                        ImageProto.Reply2 addratingres = response.getMessage().getSReply2();
                        AppConfig.log.info("Return code:" + addratingres.getReturnCode());
                        if(addratingres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || addratingres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            AppConfig.log.info("getSChannelID:"+addratingres.getSChannelID());
                            AppConfig.log.info("getSTotalNumberOfPages:"+addratingres.getSTotalNumberOfPages());
                            int ratinglistsize = addratingres.getSRatingsList().size();
                            AppConfig.log.info("getSPageSize:" + ratinglistsize);
                            for(int i = 0; i<ratinglistsize; i++)
                            {
                                String ruser_name = addratingres.getSRatings(i).getSUserProfile().getSUserName();
                                String ruser_comment = addratingres.getSRatings(i).getSComment();
                                long ruser_timeinmills = addratingres.getSRatings(i).getSCommentTime();
                                String ruser_number = addratingres.getSRatings(i).getSUserProfile().getSUserId();
                                String ruser_picid = addratingres.getSRatings(i).getSUserProfile().getSProfilePicId();
                                // The stored rating is the ordinal written as text, so an enum
                                // constant at ordinal 4 is stored as the string 4.
                                String rating = String.valueOf(addratingres.getSRatings(i).getSRating().ordinal());
                                // The static ratingsChannelId is passed as the first key for every
                                // comment row. It is read as it stands at the moment the reply
                                // arrives.
                                AppDatabaseHelper.saveComment(ratingsChannelId, ruser_name, ruser_comment, ruser_timeinmills, ruser_number, ruser_picid, rating);
                                imageDownloader.enqueueDownload(ruser_picid);
                                AppConfig.log.info("cChannelID:"+ratingsChannelId);
                                AppConfig.log.info("cUserName:"+ruser_name);
                                AppConfig.log.info("cRatingComment:"+ruser_comment);
                                AppConfig.log.info("cCommentTime:"+ruser_timeinmills);
                                AppConfig.log.info("cUserid:"+ruser_number);
                                AppConfig.log.info("cuserpicid:"+ruser_picid);
                                AppConfig.log.info("ccommentrating:"+rating);

                            }
                            Intent intent = new Intent(ServerEvents.CHANNEL_RATING_COMMENTS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_RATING_COMMENTS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_SUBSCRIBER_COUNT_RSP_VALUE)
                    {
                        // Success passes the subscriber total as subscriberscount.
                        ImageProto.Status getsubscriberres = response.getMessage().getSStatus();
                        AppConfig.log.info("Return code:" + getsubscriberres.getReturnCode());
                        if(getsubscriberres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || getsubscriberres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSTotalNumberOfSubscribers:"+getsubscriberres.getSTotalNumberOfSubscribers());
                            Intent intent = new Intent(ServerEvents.CHANNEL_SUBSCRIBER_COUNT_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("subscriberscount",getsubscriberres.getSTotalNumberOfSubscribers());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_SUBSCRIBER_COUNT_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_SUBSCRIBER_PAGE_RSP_VALUE)
                    {
                        ImageProto.PageResponse subscriberpage = response.getMessage().getSPageResponse();
                        AppConfig.log.info("Return code:" + subscriberpage.getReturnCode());
                        if(subscriberpage.getReturnCode() == CommonProto.ReturnCode.E_200_OK || subscriberpage.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            List<CommonProto.Channel> suscribers = subscriberpage.getSSubscribersList();
                            AppConfig.log.info("Subscriber count:" + suscribers.size());
                            for(int i = 0; i<suscribers.size(); i++) {
                                // Every subscriber row is filed under the static subscribersChannelId, not
                                // an id taken from the reply. It must already hold the channel the
                                // page was requested for.
                                AppDatabaseHelper.saveSubscriber(subscribersChannelId, "", suscribers.get(i).getSUserId(), suscribers.get(i).getSUserName(), suscribers.get(i).getSPresenceStatusMsg(), suscribers.get(i).getSProfilePicId());
                                // Each subscriber's picture id is queued for download right after
                                // the row is saved.
                                imageDownloader.enqueueDownload(suscribers.get(i).getSProfilePicId());
                                AppConfig.log.info("Subscriber getSUserName:" + suscribers.get(i).getSUserName());
                                AppConfig.log.info("Subscriber getSUserId:" + suscribers.get(i).getSUserId());
                                AppConfig.log.info("Subscriber getSProfilePicId:" + suscribers.get(i).getSProfilePicId());
                                AppConfig.log.info("Subscriber getSPresenceStatusMsg:" + suscribers.get(i).getSPresenceStatusMsg());

                            }
                            Intent intent = new Intent(ServerEvents.CHANNEL_SUBSCRIBER_PAGE_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_SUBSCRIBER_PAGE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_FONT_RSP_VALUE)
                    {
                        ImageProto.Sample globalsettingfontres = response.getMessage().getSSample();
                        AppConfig.log.info("Return code:" + globalsettingfontres.getReturnCode());
                        if(globalsettingfontres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsettingfontres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_FONT_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_FONT_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_OPACITY_RSP_VALUE)
                    {
                        ImageProto.Opacity globalsettingopacityres = response.getMessage().getSOpacity();
                        AppConfig.log.info("Return code:" + globalsettingopacityres.getReturnCode());
                        if(globalsettingopacityres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsettingopacityres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_OPACITY_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_OPACITY_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_LIST_RSP_VALUE)
                    {
                        // Each listed channel is inserted or updated in the server channel table,
                        // the user's role is set, admin rows are inserted or updated and the
                        // picture row is kept in step.
                        ImageProto.Blur channelListResponse = response.getMessage().getSBlur();
                        AppConfig.log.info("Return code:" + channelListResponse.getReturnCode());
                        if(channelListResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelListResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            List<ImageProto.ChannelInfo4> channels = channelListResponse.getSChannelsList();
                            for(ImageProto.ChannelInfo4 channel : channels) {
                                boolean IsLiveChannel = false;
                                IsLiveChannel = channel.getSIsLiveChannel();
                                int LiveChannel = 0;
                                String oldChannelPicId = "";
                                if(IsLiveChannel == true)
                                {
                                    LiveChannel = 1;
                                }
                                else
                                {
                                    LiveChannel  = 0;
                                }
                                // The picture id is read from the existing row before it is
                                // overwritten. That lets oldChannelPicId hold the old id for the image
                                // comparison further down.
                                Cursor channelcursor = AppDatabaseHelper.getServerChannelById(channel.getSChannelID());
                                if(channelcursor.getCount() > 0)
                                {
                                    channelcursor.moveToNext();
                                    oldChannelPicId = channelcursor.getString(channelcursor.getColumnIndexOrThrow("sChannelPicURL"));

                                    // Existing rows take the reply values but sLocation is set to
                                    // empty and sTime comes from the synced clock; new rows keep
                                    // the reply's location and use
                                    // ContactSyncManager.getCurrentTime.
                                    ContentValues cv = new ContentValues();
                                    cv.put("sChannelName", channel.getSChannelName());
                                    cv.put("sChannelDescription", channel.getSChannelDescription());
                                    cv.put("sChannelPicURL", channel.getSChannelPic());
                                    cv.put("sLiveChannel", LiveChannel);
                                    cv.put("ssubscribercount", channel.getSSubscribersCount());
                                    cv.put("sLocation", "");
                                    cv.put("sChannelCategory", channel.getSChannelCategory().getNumber());
                                    cv.put("sChannelType", channel.getSChannelType().getNumber());
                                    cv.put("sAverageRating", channel.getSOverAllRating());
                                    cv.put("sNumberoflikes", channel.getSNumberOfLikes());
                                    cv.put("sTime", AppConfig.timeSync.getTime());
                                    AppDatabaseHelper.updateServerChannelValues(channel.getSChannelID(),cv);
                                }
                                else
                                {
                                    AppDatabaseHelper.saveServerChannel("public",channel.getSChannelID(),channel.getSChannelName(), channel.getSChannelDescription(), channel.getSChannelPic(), LiveChannel, channel.getSSubscribersCount(), channel.getSLocation(), channel.getSChannelCategory().getNumber(), channel.getSChannelType().getNumber(), channel.getSOverAllRating(), channel.getSNumberOfLikes(), ContactSyncManager.getCurrentTime());
                                }
                                channelcursor.close();

                                // Mark the local user as the channel's admin or as one of its sub-admins
                                String admin = channel.getSOwnerProfile().getSUserId();
                                String me = AppDatabaseHelper.getMyProfileString("sUserId");
                                // No role is written when the user is neither owner nor a listed
                                // admin, so a role stored earlier stays as it was.
                                if(!admin.equals(me))
                                {
                                    List < CommonProto.Channel > channeladmins = channel.getSChannelAdminProfilesList();

                                    boolean found = false;
                                    for(CommonProto.Channel channeladmin : channeladmins) {
                                        if(me.equals(channeladmin.getSUserId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if(found) {
                                        AppDatabaseHelper.updateServerChannelField(channel.getSChannelID(), "susertype", "SubAdmin");
                                    }

                                }
                                else
                                {
                                    AppDatabaseHelper.updateServerChannelField(channel.getSChannelID(),"susertype","Admin");
                                }

                                // Admin rows are matched by channel id and user id;
                                // updateChannelAdmin is not passed the admin's user id.
                                List<CommonProto.Channel> channeladmins = channel.getSChannelAdminProfilesList();

                                for(CommonProto.Channel channeladmin : channeladmins) {

                                    Cursor cursor = AppDatabaseHelper.getChannelAdmins(channel.getSChannelID(),channeladmin.getSUserId());
                                    if(cursor.getCount() > 0) {
                                        AppDatabaseHelper.updateChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                    }
                                    else {
                                        AppDatabaseHelper.saveChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                    }
                                    cursor.close();

                                }
                                // Picture rule as for profiles: an empty new id deletes the image
                                // row of the old id; a changed id with a non-empty old id renames
                                // that row; a non-empty id is then queued for download.
                                String newprofileid = channel.getSChannelPic();
                                String currentprofileid = oldChannelPicId;
                                if(newprofileid.equals("")) {
                                    AppConfig.log.info("Removing profile image info");
                                    AppDatabaseHelper.deleteImageByField("imageid", currentprofileid);
                                }else if(!newprofileid.equals(currentprofileid)) {
                                    if (!currentprofileid.equals("")) {
                                        AppConfig.log.info("updating profile image info");
                                        AppDatabaseHelper.updateImageField(currentprofileid, "imageid", newprofileid);
                                    }
                                }

                                if(!newprofileid.equals(""))
                                    imageDownloader.enqueueDownload(channel.getSChannelPic());

                                AppConfig.log.info("getSChannelID:"+channel.getSChannelID());
                                AppConfig.log.info("getSChannelName:"+channel.getSChannelName());
                                AppConfig.log.info("getSChannelDescription:"+channel.getSChannelDescription());
                                AppConfig.log.info("getSChannelType:"+channel.getSChannelType());
                                AppConfig.log.info("getSChannelpic:"+channel.getSChannelPic());
                                AppConfig.log.info("getSIsLiveChannel:"+channel.getSIsLiveChannel());
                                AppConfig.log.info("getSSubscribersCount:"+channel.getSSubscribersCount());
                                AppConfig.log.info("getSLocation:"+channel.getSLocation());
                                AppConfig.log.info("getSOverAllRating:" + channel.getSOverAllRating());
                                AppConfig.log.info("getSNumberOfLikes:"+channel.getSNumberOfLikes());
                                AppConfig.log.info("getSStreamID:"+channel.getSStream().getSStreamID());
                                AppConfig.log.info("getSUserId:"+channel.getSOwnerProfile().getSUserId());
                                AppConfig.log.info("getSUserName:"+channel.getSOwnerProfile().getSUserName());
                                AppConfig.log.info("getSPresenceStatusMsg:"+channel.getSOwnerProfile().getSPresenceStatusMsg());
                                AppConfig.log.info("getSProfilePicId:"+channel.getSOwnerProfile().getSProfilePicId());
                                List <CommonProto.Channel> channelAdminProfilesList = channel.getSChannelAdminProfilesList();
                                for(int i = 0; i<channelAdminProfilesList.size(); i++)
                                {
                                    AppConfig.log.info("getSChannelAdminProfilesList getSUserId:"+channelAdminProfilesList.get(i).getSUserId());
                                    AppConfig.log.info("getSChannelAdminProfilesList getSUserName:"+channelAdminProfilesList.get(i).getSUserName());
                                    AppConfig.log.info("getSChannelAdminProfilesList getSPresenceStatusMsg:"+channelAdminProfilesList.get(i).getSPresenceStatusMsg());
                                    AppConfig.log.info("getSChannelAdminProfilesList getSProfilePicId:"+channelAdminProfilesList.get(i).getSProfilePicId());
                                }
                            }

                            Intent intent = new Intent(ServerEvents.CHANNEL_LIST_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_LIST_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_STATUS_RSP_VALUE)
                    {
                        // Status, settings, update and global update replies only broadcast RESULT
                        // success or failure.
                        ImageProto.ChannelStatusReply channelstatusres = response.getMessage().getSChannelStatusReply();
                        AppConfig.log.info("Return code:" + channelstatusres.getReturnCode());
                        if(channelstatusres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelstatusres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_STATUS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_STATUS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_SETTINGS_RSP_VALUE)
                    {
                        ImageProto.ChannelSettingsReply channelsettingsres = response.getMessage().getSChannelSettingsReply();
                        AppConfig.log.info("Return code:" + channelsettingsres.getReturnCode());
                        if(channelsettingsres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelsettingsres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_SETTINGS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_SETTINGS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_UPDATE_CHANNEL_INFO_RSP_VALUE)
                    {
                        ImageProto.ChannelUpdateReply channelupdateres = response.getMessage().getSChannelUpdateReply();
                        AppConfig.log.info("Return code:" + channelupdateres.getReturnCode());
                        if(channelupdateres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelupdateres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_UPDATE_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_UPDATE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_UPDATE_RSP_VALUE)
                    {
                        ImageProto.CacheStatus globalsettings = response.getMessage().getSCacheStatus();
                        AppConfig.log.info("Return code:" + globalsettings.getReturnCode());
                        if(globalsettings.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsettings.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_UPDATE_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_UPDATE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STREAM_STOP_VIEWING_RSP_VALUE)
                    {

                        // Only a success or failure action is broadcast.
                        ImageProto.TimedResult2 stopViewingResponse = response.getMessage().getSTimedResult2();
                        AppConfig.log.info("Return code:" + stopViewingResponse.getReturnCode());
                        if(stopViewingResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || stopViewingResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("userStreamStopViewingsuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("userStreamStopViewingfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STREAM_STARTED_RSP_VALUE)
                    {
                        ImageProto.Envelope2 viewerslistres = response.getMessage().getSEnvelope2();
                        AppConfig.log.info("Return code:" + viewerslistres.getReturnCode());
                        if(viewerslistres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || viewerslistres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            // Passes stream id and viewer count, pic0 to pic2 for up to three
                            // viewers, and saves a viewer row for every viewer. With 5 viewers
                            // pic0, pic1 and pic2 are set; with 1 viewer only pic0.
                            Intent intent = new Intent(ServerEvents.STREAM_VIEWERS_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("streamid", viewerslistres.getSStreamID());
                            int viewerscount = viewerslistres.getSViewersCount();
                            intent.putExtra("viewersscount", viewerscount);
                            // Only the first three viewer pictures are passed on
                            for (int i = 0; i<viewerscount; i++) {
                                intent.putExtra("pic"+i, viewerslistres.getSViewers(i).getSProfilePicId());
                                if(i == 2)
                                    break;
                            }
                            for (int j = 0; j<viewerscount; j++) {
                                String rcontactnumber = viewerslistres.getSViewers(j).getSUserId();
                                String rcontactname = viewerslistres.getSViewers(j).getSUserName();
                                String rcontactaboutme = viewerslistres.getSViewers(j).getSPresenceStatusMsg();
                                String rcontactdpid = viewerslistres.getSViewers(j).getSProfilePicId();
                                String rstreamid = viewerslistres.getSStreamID();
                                AppDatabaseHelper.saveViewStreamViewer(rstreamid,rcontactnumber, rcontactname,rcontactaboutme, rcontactdpid);
                            }
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.STREAM_VIEWERS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_ADD_USERS_TO_STREAM_RSP_VALUE)
                    {
                        // Add-users, share and upload replies log the stream id on success and
                        // broadcast the outcome; nothing is stored.
                        ImageProto.Node addUsersResponse = response.getMessage().getSNode();
                        AppConfig.log.info("Return code:" + addUsersResponse.getReturnCode());
                        if(addUsersResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || addUsersResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+addUsersResponse.getSStreamID());
                            Intent intent = new Intent("addUsersToStreamRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("addUsersToStreamResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SHARE_STREAM_RSP_VALUE)
                    {
                        ImageProto.Margin shareStreamResponse = response.getMessage().getSMargin();
                        AppConfig.log.info("Return code:" + shareStreamResponse.getReturnCode());
                        if(shareStreamResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || shareStreamResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+shareStreamResponse.getSStreamID());
                            Intent intent = new Intent("shareStreamRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("shareStreamResgfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_STREAM_UPLOAD_RSP_VALUE)
                    {
                        ImageProto.Size uploadResponse = response.getMessage().getSSize();
                        AppConfig.log.info("Return code:" + uploadResponse.getReturnCode());
                        if(uploadResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            AppConfig.log.info("getStreamID:"+uploadResponse.getSStreamID());
                            Intent intent = new Intent(ServerEvents.STREAM_UPLOAD_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.STREAM_UPLOAD_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }

                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SEND_CHAT_IN_STREAM_RQT_VALUE)
                    {
                        // Acknowledges with the stream id, then broadcasts the sender's profile
                        // and the message converted with toString.
                        ImageProto.CacheRecord responsedata = response.getMessage().getSCacheRecord();
                        AppConfig.log.info("sendChatInStreamReq here"+responsedata.getSStreamID());
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.sendChatInStream(responsedata.getSStreamID()));
                        AppConfig.log.info("sendChatInStreamReq here1:"+responsedata.getSMessage());
                        Intent intent = new Intent(ServerEvents.STREAM_CHAT_MESSAGE);

                        intent.putExtra("streamid", responsedata.getSStreamID());
                        intent.putExtra("userid", responsedata.getSUserProfile().getSUserId());
                        intent.putExtra("username", responsedata.getSUserProfile().getSUserName());
                        intent.putExtra("description", responsedata.getSUserProfile().getSPresenceStatusMsg());
                        intent.putExtra("message", responsedata.getSMessage().toString());
                        intent.putExtra("picid", responsedata.getSUserProfile().getSProfilePicId());

                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GET_STREAM_INFO_RSP_VALUE)
                    {
                        // A stream info row is saved only when none exists for the id; an empty
                        // creator name or description is stored as Not Available. The broadcast
                        // goes out either way.
                        ImageProto.Anchor startstreamres = response.getMessage().getSAnchor();
                        AppConfig.log.info("Return code:" + startstreamres.getReturnCode());
                        if(startstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || startstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("getStreamInfoRessuccess");
                            intent.putExtra("streamid",startstreamres.getSStream().getSStreamID());
                            intent.putExtra("description",startstreamres.getSStream().getSDescription());
                            intent.putExtra("creatorusername",startstreamres.getSCreatorProfile().getSUserName());
                            intent.putExtra("streamviewerscount",startstreamres.getSStream().getSViewersCount());
                            intent.putExtra("profilepic",startstreamres.getSCreatorProfile().getSProfilePicId());
                            Cursor cur = AppDatabaseHelper.getStreamInfoByField("streminfo_Streamid", startstreamres.getSStream().getSStreamID());
                            if (cur.getCount() <= 0) {

                                String streamcreator = startstreamres.getSCreatorProfile().getSUserName();
                                String streamdescription = startstreamres.getSStream().getSDescription();
                                if (streamcreator.equals("")) {
                                    streamcreator = "Not Available";
                                }
                                if (streamdescription.equals("")) {
                                    streamdescription = "Not Available";
                                }

                                String streamid = startstreamres.getSStream().getSStreamID(), streamname = "", creator = streamcreator, description = streamdescription, pictureid = "";
                                AppDatabaseHelper.saveStreamInfo(streamid, streamname, creator, description, pictureid);

                                AppConfig.log.info("getSStreamID" + startstreamres.getSStream().getSStreamID());
                                AppConfig.log.info("streamcreator:" + streamcreator);
                                AppConfig.log.info("streamdescription:" + streamdescription);

                            }
                            cur.close();


                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("getStreamInfoResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GET_STREAM_VIEWERS_COUNT_RSP_VALUE)
                    {
                        // Success passes the viewer count.
                        ImageProto.ReturnCodeRecord viewersCountResponse = response.getMessage().getSReturnCodeRecord();
                        AppConfig.log.info("Return code:" + viewersCountResponse.getReturnCode());
                        if(viewersCountResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || viewersCountResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSViewersCount:"+viewersCountResponse.getSViewersCount());
                            Intent intent = new Intent("getStreamViewersCountRessuccess");
                            intent.putExtra("viewercount",viewersCountResponse.getSViewersCount());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("getStreamViewersCountResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_LIST_BY_TYPE_RSP_VALUE)
                    {
                        // Channels are only logged; listeners get a bare success or failure
                        // action.
                        ImageProto.Padding channelListByTypeResponse = response.getMessage().getSPadding();
                        AppConfig.log.info("Return code:" + channelListByTypeResponse.getReturnCode());
                        if(channelListByTypeResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelListByTypeResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSTotalNumberOfPages:"+channelListByTypeResponse.getSTotalNumberOfPages());
                            int chcnt = channelListByTypeResponse.getSChannelsCount();
                            for(int i=0; i<chcnt; i++) {
                                AppConfig.log.info("getSChannelID:"+channelListByTypeResponse.getSChannels(i).getSChannelID());
                                AppConfig.log.info("getSChannelType:"+channelListByTypeResponse.getSChannels(i).getSChannelType());
                                AppConfig.log.info("getSisNonLiveChannel:"+channelListByTypeResponse.getSChannels(i).getSIsLiveChannel());
                            }

                            Intent intent = new Intent("getChannelListByTypeRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("getChannelListByTypeResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STREAM_START_RSP_VALUE)
                    {
                        // Success builds the own stream row from the static stream fields and the
                        // own picture id, marks it online with currentUserId as creator and origin
                        // Contact, then sends the stream-started request. Failure marks the stream
                        // offline with a stop time.
                        ImageProto.CallResult startstreamres = response.getMessage().getSCallResult();
                        AppConfig.log.info("Return code:" + startstreamres.getReturnCode());
                        if(startstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || startstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            if(streamDescription.equals(""))
                            {
                                streamDescription = "AirYou stream";
                            }
                            String myProfilePicId = AppDatabaseHelper.getMyProfileString("sProfilePicId");
                            // This row is built from the static stream* fields, so they must
                            // describe the stream whose start reply this is.
                            AppDatabaseHelper.saveStreamViewers(startstreamres.getSStreamID(),myProfilePicId, ResponseHandler.streamViewerCount, streamViewerPic1, streamViewerPic2,ResponseHandler.streamViewerPic3, streamDescription, "online",AppConfig.currentUserId,streamStartTime, "", "Contact");
                            TlsConnection tls = new TlsConnection();
                            tls.sendRequest(requestBuilder.buildStreamStartedRequest(startstreamres.getSStreamID()));
                            AppConfig.log.info("getStreamID when stream created:"+startstreamres.getSStreamID());
                            Intent intent = new Intent("userStreamStartsuccess");
                            intent.putExtra("StreamID", startstreamres.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            AppDatabaseHelper.updateStreamViewerField(startstreamres.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewerField(startstreamres.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                            Intent intent=new Intent("userStreamStartfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STREAM_STOP_RSP_VALUE)
                    {
                        // Success sets LiveChannel 0 on the channel linked to the stream id.
                        // Failure marks the viewer row offline with a stop time and broadcasts
                        // nothing.
                        ImageProto.StreamStopResponse stopstreamres = response.getMessage().getSStreamStopResponse();
                        AppConfig.log.info("Return code:" + stopstreamres.getReturnCode());
                        if(stopstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || stopstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+stopstreamres.getSStreamID());
                            AppDatabaseHelper.updateChannelByStreamId(stopstreamres.getSStreamID(), "LiveChannel", String.valueOf(0));
                            Intent intent = new Intent("userStreamStopsuccess");
                            intent.putExtra("StreamID", stopstreamres.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            AppConfig.log.info("getStreamID to stop:"+stopstreamres.getSStreamID());
                            AppDatabaseHelper.updateStreamViewerField(stopstreamres.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewerField(stopstreamres.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_STREAM_ANSWER_SDP_TO_USER_RQT_VALUE)
                    {
                        // Success passes stream id and SDP; failure passes only the stream id.
                        ImageProto.StreamAnswerSdp answersdpreq = response.getMessage().getSStreamAnswerSdp();
                        if(answersdpreq.getReturnCode() == CommonProto.ReturnCode.E_200_OK || answersdpreq.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent("streamAnswerSdpToUserReqsuccess");
                            AppConfig.log.info("Stream id in test:"+answersdpreq.getSStreamID());
                            intent.putExtra("StreamID", answersdpreq.getSStreamID());
                            intent.putExtra("sdp", answersdpreq.getSSdp());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent = new Intent("streamAnswerSdpToUserReqfailure");
                            intent.putExtra("StreamID", answersdpreq.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STARTED_STREAM_RQT_VALUE)
                    {
                        // Builds a stream row for a stream another user started. Picture ids from
                        // viewing, sent and viewed users are merged in that order; the total is
                        // the viewer count and the first three fill v_1 to v_3. Two viewing, one
                        // sent and four viewed give a count of 7, with v_1 and v_2 from viewing
                        // and v_3 from sent.
                        ImageProto.StreamInfo3 getStreamInfoResponse = response.getMessage().getSStreamInfo3();
                        List <String> ViewedNos = new ArrayList<String>();
                        List <String> ViewingNos = new ArrayList<String>();
                        List <String> SentUsersNos = new ArrayList<String>();
                        List <String> ViewingSentViewedLists = new ArrayList<String>();
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSViewingUsersList())
                        {
                            ViewingNos.add(ViewingUser.getSProfilePicId());
                        }
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSSentUsersList())
                        {
                            SentUsersNos.add(ViewingUser.getSProfilePicId());
                        }
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSViewedUsersList())
                        {
                            ViewedNos.add(ViewingUser.getSProfilePicId());
                        }
                        AppConfig.log.info("ViewingUsers size:"+ getStreamInfoResponse.getSViewingUsersList().size());
                        AppConfig.log.info("SentUsers size:"+ getStreamInfoResponse.getSSentUsersList().size());
                        AppConfig.log.info("ViewedUsers size:"+ getStreamInfoResponse.getSViewedUsersList().size());
                        String viewercount = "";
                        if(!ViewingNos.isEmpty()) {
                            for(String no : ViewingNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }
                        if(!SentUsersNos.isEmpty()) {
                            for(String no : SentUsersNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }

                        if(!ViewedNos.isEmpty()) {
                            for(String no : ViewedNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }
                        viewercount = String.valueOf(ViewingSentViewedLists.size());
                        AppConfig.log.info("viewercount in receiver:"+viewercount);
                        String v_1="", v_2="", v_3="";

                        // The first three picture ids are stored with the stream
                        int listSize = ViewingSentViewedLists.size();

                        if(listSize >= 3) {
                            v_1 = ViewingSentViewedLists.get(0);
                            v_2 = ViewingSentViewedLists.get(1);
                            v_3 = ViewingSentViewedLists.get(2);
                        }
                        else if(listSize == 2) {
                            v_1 = ViewingSentViewedLists.get(0);
                            v_2 = ViewingSentViewedLists.get(1);
                        }
                        else if(listSize == 1) {
                            v_1 = ViewingSentViewedLists.get(0);
                        }
                        if(!ViewingSentViewedLists.isEmpty()) {
                            for(String no : ViewingSentViewedLists){
                                AppConfig.log.info("YESSSS Number1:"+no);
                            }
                        }
                        ViewingSentViewedLists.clear();
                        String streamname;
                        // An empty description becomes a fixed default name. An online stream maps
                        // to status online and LiveChannel 1, anything else to offline and 0.
                        streamname = getStreamInfoResponse.getSDescription();
                        if(streamname.equals("")) {
                            streamname = "AirYou stream";
                        }
                        String streamstatus = "";
                        boolean streamstatusofser;
                        streamstatusofser = getStreamInfoResponse.getSIsOnline();
                        if(streamstatusofser) {
                            streamstatus = "online";
                        } else {
                            streamstatus = "offline";
                        }
                        int LiveChannel=0;
                        String channelstreamid = "";
                        if(streamstatus.equals("online")) {
                            LiveChannel = 1;
                        }else {
                            LiveChannel = 0;
                        }

                        String orginType ="";

                        // Origin: a non-empty group id wins, then a non-empty channel id, and
                        // otherwise the stream is treated as CALAudio from the sender number.
                        if(!getStreamInfoResponse.getSGroupID().equals("")){
                            orginType = "Group";
                        }
                        else if(!getStreamInfoResponse.getSChannelID().equals("")){
                            orginType = "Channel";
                        }
                        else{
                            orginType = "CALAudio";
                        }
                        String profilepic = "";
                        String creator = "";
                        TlsConnection tls = new TlsConnection();
                        if(orginType.equals("CALAudio")) {
                            // For CALAudio the picture comes from the sender's stored profile;
                            // when none is known the sender's profile is requested. The creator is
                            // the contact name, or the number when no name is stored.
                            String senderno = getStreamInfoResponse.getSSenderNumber();
                            profilepic = AppDatabaseHelper.getPicIdByNumber(senderno);
                            if(profilepic.equals(""))
                            {
                                tls.sendRequest(requestBuilder.getProfile(senderno, StatusCodes.lastSyncTime++));
                            }

                            Cursor cursor = AppDatabaseHelper.getContactsByField("contact_number", senderno);
                            String name = "";
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                            }
                            cursor.close();
                            creator = name;
                            if(name.equals(""))
                            {
                                creator = senderno;
                            }

                        }
                        else if(orginType.equals("Group")) {
                            // The group name and picture come from the local group row; the
                            // creator falls back to the group id.
                            String groupid = getStreamInfoResponse.getSGroupID();

                            Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", groupid);
                            String groupname = "";
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                groupname = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
                                profilepic = cursor.getString(cursor.getColumnIndexOrThrow("group_profile_pic"));
                            }
                            cursor.close();
                            creator = groupname;
                            if(groupname.equals(""))
                            {
                                creator = groupid;
                            }
                        }
                        else if(orginType.equals("Channel")) {
                            // The channel name and picture come from the user channel row, and the
                            // channel also gets LiveChannel and its stream id updated.
                            String channelid = getStreamInfoResponse.getSChannelID();

                            Cursor cursor = AppDatabaseHelper.getUserChannelById(channelid);
                            String name = "";
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
                                profilepic = cursor.getString(cursor.getColumnIndexOrThrow("ChannelPicURL"));
                            }
                            cursor.close();
                            creator = name;
                            channelstreamid = getStreamInfoResponse.getSStreamID();
                            AppDatabaseHelper.updateChannelFieldValue(channelid, "LiveChannel", String.valueOf(LiveChannel));
                            AppDatabaseHelper.updateChannelFieldValue(channelid, "channelstreamid", channelstreamid);
                            if(name.equals(""))
                            {
                                creator = channelid;
                            }
                        }
                        // Non-empty picture ids are queued for download before the row is saved.
                        if(!profilepic.equals(""))
                            imageDownloader.enqueueDownload(profilepic);
                        if(!v_1.equals(""))
                            imageDownloader.enqueueDownload(v_1);
                        if(!v_2.equals(""))
                            imageDownloader.enqueueDownload(v_2);
                        if(!v_3.equals(""))
                            imageDownloader.enqueueDownload(v_3);

                        AppConfig.log.info("stream status:"+streamstatus);
                        AppConfig.log.info("stream status1:"+getStreamInfoResponse.getSIsOnline());
                        AppDatabaseHelper.saveStreamViewers(getStreamInfoResponse.getSStreamID(),
                                profilepic,
                                viewercount,
                                v_1, v_2, v_3, streamname, streamstatus, creator, String.valueOf(getStreamInfoResponse.getSStartTime()), "", orginType);
                        // Stream info is requested after the row is saved; that reply adds a
                        // stream info row if none exists.
                        tls.sendRequest(requestBuilder.getStreamInfo(getStreamInfoResponse.getSStreamID()));
                        AppConfig.log.info("getStreamID befor getstreaminfo:"+getStreamInfoResponse.getSStreamID());
                        // The notice goes app-wide with started as its kind and the live flag as 1
                        // or 0.
                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.STREAM_NOTIFICATION))).setAction(ReceiverNames.STREAM_NOTIFICATION);
                        intent.putExtra("streamid", getStreamInfoResponse.getSStreamID());
                        intent.putExtra("description", streamname);
                        intent.putExtra("orgintype", orginType);
                        intent.putExtra("creator", creator);
                        intent.putExtra("streamstartedorshared", "started");
                        intent.putExtra("liveornot",LiveChannel);
                        CACommonService.appContext.sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_SHARED_STREAM_RQT_VALUE)
                    {
                        // Same merge as for started streams, with these differences: the picture
                        // starts as the creator's picture from the reply, a detail request for
                        // location is sent, a CALAudio creator stays the contact name or empty
                        // with no number fallback, and the notice says shared.
                        ImageProto.StreamInfo2 getStreamInfoResponse = response.getMessage().getSStreamInfo2();
                        List <String> ViewedNos = new ArrayList<String>();
                        List <String> ViewingNos = new ArrayList<String>();
                        List <String> SentUsersNos = new ArrayList<String>();
                        List <String> ViewingSentViewedLists = new ArrayList<String>();
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSViewingUsersList())
                        {
                            ViewingNos.add(ViewingUser.getSProfilePicId());
                        }
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSSentUsersList())
                        {
                            SentUsersNos.add(ViewingUser.getSProfilePicId());
                        }
                        for(CommonProto.Channel ViewingUser : getStreamInfoResponse.getSViewedUsersList())
                        {
                            ViewedNos.add(ViewingUser.getSProfilePicId());
                        }
                        AppConfig.log.info("ViewingUsers size in shared:"+ getStreamInfoResponse.getSViewingUsersList().size());
                        AppConfig.log.info("SentUsers size in shared:"+ getStreamInfoResponse.getSSentUsersList().size());
                        AppConfig.log.info("ViewedUsers size in shared:"+ getStreamInfoResponse.getSViewedUsersList().size());
                        String viewercount = "";
                        if(!ViewingNos.isEmpty()) {
                            for(String no : ViewingNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }
                        if(!SentUsersNos.isEmpty()) {
                            for(String no : SentUsersNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }

                        if(!ViewedNos.isEmpty()) {
                            for(String no : ViewedNos){
                                ViewingSentViewedLists.add(no);
                            }
                        }
                        viewercount = String.valueOf(ViewingSentViewedLists.size());
                        String v_1="", v_2="", v_3="";

                        // The first three picture ids are stored with the stream
                        int listSize = ViewingSentViewedLists.size();

                        if(listSize >= 3) {
                            v_1 = ViewingSentViewedLists.get(0);
                            v_2 = ViewingSentViewedLists.get(1);
                            v_3 = ViewingSentViewedLists.get(2);
                        }
                        else if(listSize == 2) {
                            v_1 = ViewingSentViewedLists.get(0);
                            v_2 = ViewingSentViewedLists.get(1);
                        }
                        else if(listSize == 1) {
                            v_1 = ViewingSentViewedLists.get(0);
                        }

                        if(!ViewingSentViewedLists.isEmpty()) {
                            for(String no : ViewingSentViewedLists){
                                AppConfig.log.info("YESSSS Number1:"+no);
                            }
                        }
                        ViewingSentViewedLists.clear();
                        String streamname;
                        streamname = getStreamInfoResponse.getSDescription();
                        if(streamname.equals("")) {
                            streamname = "AirYou stream";
                        }
                        boolean streamstatusofser;
                        String streamstatus = "";
                        streamstatusofser = getStreamInfoResponse.getSIsOnline();
                        if(streamstatusofser) {
                            streamstatus = "online";
                        } else {
                            streamstatus = "offline";
                        }
                        int LiveChannel=0;
                        String channelstreamid = "";

                        if(streamstatus.equals("online")) {
                            LiveChannel = 1;
                        }else {
                            LiveChannel = 0;
                        }

                        String orginType ="";

                        if(!getStreamInfoResponse.getSGroupID().equals("")){
                            orginType = "Group";
                        }
                        else if(!getStreamInfoResponse.getSChannelID().equals("")){
                            orginType = "Channel";
                        }
                        else{
                            orginType = "CALAudio";
                        }
                        String profilepic = "";
                        profilepic = getStreamInfoResponse.getSCreatorProfile().getSProfilePicId();
                        String creator = "";
                        if(!profilepic.equals(""))
                            imageDownloader.enqueueDownload(profilepic);
                        if(!v_1.equals(""))
                            imageDownloader.enqueueDownload(v_1);
                        if(!v_2.equals(""))
                            imageDownloader.enqueueDownload(v_2);
                        if(!v_3.equals(""))
                            imageDownloader.enqueueDownload(v_3);
                        ContactSyncManager sync = new ContactSyncManager();
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildStreamDetailRequest(getStreamInfoResponse.getSStreamID(),"location"));

                        if(orginType.equals("CALAudio")) {
                            String name = "";
                            String senderno = getStreamInfoResponse.getSSenderNumber();
                            if(!senderno.equals("")) {
                                Cursor cursor = AppDatabaseHelper.getContactsByField("contact_number", senderno);

                                if (cursor.getCount() > 0) {
                                    cursor.moveToNext();
                                    name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                                }
                                cursor.close();
                            }
                            creator = name;

                        }
                        else if(orginType.equals("Group")) {
                            String name = "";
                            String groupid = getStreamInfoResponse.getSGroupID();

                            Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", groupid);

                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
                            }
                            cursor.close();
                            creator = name;

                            if(name.equals(""))
                            {
                                creator = groupid;
                            }

                        }
                        else if(orginType.equals("Channel")) {
                            String name = "";
                            String channelid = getStreamInfoResponse.getSChannelID();

                            Cursor cursor = AppDatabaseHelper.getUserChannelById(channelid);
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
                                // For a Channel origin the picture is replaced by the stored
                                // channel picture after the downloads above were queued, so the
                                // saved row uses the channel picture.
                                profilepic = cursor.getString(cursor.getColumnIndexOrThrow("ChannelPicURL"));
                            }
                            cursor.close();
                            creator = name;
                            channelstreamid = getStreamInfoResponse.getSStreamID();
                            AppDatabaseHelper.updateChannelFieldValue(channelid, "LiveChannel", String.valueOf(LiveChannel));
                            AppDatabaseHelper.updateChannelFieldValue(channelid, "channelstreamid", channelstreamid);
                            if(creator.equals("")) {
                                creator = channelid;
                            }

                        }
                        AppDatabaseHelper.saveStreamViewers(getStreamInfoResponse.getSStreamID(),profilepic,
                                viewercount,
                                v_1, v_2, v_3,
                                streamname, streamstatus, creator, String.valueOf(getStreamInfoResponse.getSStartTime()), "", orginType);

                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.STREAM_NOTIFICATION))).setAction(ReceiverNames.STREAM_NOTIFICATION);
                        intent.putExtra("streamid", getStreamInfoResponse.getSStreamID());
                        intent.putExtra("description", streamname);
                        intent.putExtra("orgintype", orginType);
                        intent.putExtra("creator", creator);
                        intent.putExtra("streamstartedorshared", "shared");
                        intent.putExtra("liveornot",LiveChannel);
                        CACommonService.appContext.sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SEND_STREAM_VIEWERS_COUNT_NOTIFICATION_RQT_VALUE)
                    {
                        // Acknowledges; the broadcast carries the current viewer count and the
                        // user's profile, while the total count is only logged.
                        ImageProto.Insets viewersCountNotification = response.getMessage().getSInsets();
                        AppConfig.log.info("sendStreamViewersCountNotificationReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.sendStreamViewersCountNotificationRsp(viewersCountNotification.getSStreamID()));
                        AppConfig.log.info("getSTotalViewersCount:"+viewersCountNotification.getSTotalViewersCount());

                        Intent intent = new Intent(ServerEvents.STREAM_VIEWERS_COUNT_CHANGED);
                        intent.putExtra("streamid", viewersCountNotification.getSStreamID());
                        intent.putExtra("viewercount", viewersCountNotification.getSCurrentViewersCount());
                        intent.putExtra("userid", viewersCountNotification.getSUserProfile().getSUserId());
                        intent.putExtra("username", viewersCountNotification.getSUserProfile().getSUserName());
                        intent.putExtra("description", viewersCountNotification.getSUserProfile().getSPresenceStatusMsg());
                        intent.putExtra("picid", viewersCountNotification.getSUserProfile().getSProfilePicId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_USER_STREAM_START_VIEWING_RSP_VALUE)
                    {
                        // Failure marks the viewer row offline with a stop time before
                        // broadcasting.
                        ImageProto.Response3 joinRoomRes = response.getMessage().getSResponse3();
                        AppConfig.log.info("Return code:" + joinRoomRes.getReturnCode());
                        if(joinRoomRes.getReturnCode() == CommonProto.ReturnCode.E_200_OK || joinRoomRes.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("userStreamStartViewingRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            AppDatabaseHelper.updateStreamViewerField(joinRoomRes.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewerField(joinRoomRes.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                            Intent intent=new Intent("userStreamStartViewingResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_JOIN_STREAM_OFFER_SDP_TO_USER_RQT_VALUE)
                    {

                        // Success passes stream id, SDP and currentUserId as number; failure
                        // passes only the stream id.
                        ImageProto.Dimensions answerSdpResponse = response.getMessage().getSDimensions();
                        if(answerSdpResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || answerSdpResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent("joinRoomAnswerSdpReqssuccess");
                            intent.putExtra("streamid", answerSdpResponse.getSStreamID());
                            intent.putExtra("sdp", answerSdpResponse.getSSdp());
                            intent.putExtra("number", AppConfig.currentUserId);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else{
                            Intent intent = new Intent("joinRoomAnswerSdpReqfailure");
                            intent.putExtra("streamid", answerSdpResponse.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_STREAM_START_VIEWING_STATUS_RQT_VALUE)
                    {

                        // Only acknowledged with the stream id; nothing is broadcast.
                        ImageProto.ReturnResult viewingStatus = response.getMessage().getSReturnResult();
                        AppConfig.log.info("Status:" + viewingStatus.getSStatus());

                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.streamStartViewingStatusRsp(viewingStatus.getSStreamID()));

                        if(viewingStatus.getSStatus().equals("E_200_OK")) {
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SEND_ICE_CANDIDATES_IN_STREAM_RQT_VALUE)
                    {

                        // Acknowledges with the stream id before the candidates are broadcast.
                        // Unlike the direct call branch, stream candidates are not buffered.
                        AppConfig.log.info("sendIceCandidatesInStreamReqsuccess is receieved");
                        ImageProto.Animation2 iceCandidatesSetMsg = response.getMessage().getSAnimation2();

                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.sendIceCandidatesInStream(iceCandidatesSetMsg.getSStreamID()));

                        ArrayList<String> IceCandidates = new ArrayList<String>(iceCandidatesSetMsg.getSIceCandidatesList());
                        Intent intent = new Intent("sendIceCandidatesInStreamReqsuccess");
                        intent.putExtra("StreamID", iceCandidatesSetMsg.getSStreamID());
                        intent.putStringArrayListExtra("IceCandidates",IceCandidates);
                        AppConfig.log.info("sendIceCandidatesInStreamReqsuccess is receieved1");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SEND_ICE_CANDIDATES_IN_STREAM_RSP_VALUE)
                    {

                        // Only success produces a broadcast; a failure is only logged.
                        ImageProto.Constraint sendIceCandidatesInCallResponse = response.getMessage().getSConstraint();
                        AppConfig.log.info("Return code:" + sendIceCandidatesInCallResponse.getReturnCode());
                        if(sendIceCandidatesInCallResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || sendIceCandidatesInCallResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+sendIceCandidatesInCallResponse.getSStreamID());
                            Intent intent = new Intent("sendIceCandidatesInStreamRessuccess");
                            intent.putExtra("StreamID", sendIceCandidatesInCallResponse.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_NAME_AVAILABILITY_RSP_VALUE)
                    {

                        // Name availability and flag replies only broadcast the outcome.
                        ImageProto.ChannelFilter nameAvailabilityResponse = response.getMessage().getSChannelFilter();
                        AppConfig.log.info("Return code:" + nameAvailabilityResponse.getReturnCode());
                        if(nameAvailabilityResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || nameAvailabilityResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("broadcastChannelNameAvailabilityRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("broadcastChannelNameAvailabilityResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_FLAG_CHANNEL_RSP_VALUE)
                    {
                        ImageProto.Flag flagResponse = response.getMessage().getSFlag();
                        AppConfig.log.info("Return code:" + flagResponse.getReturnCode());
                        if(flagResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || flagResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_FLAG_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_FLAG_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_SUBSCRIBE_CHANNEL_RSP_VALUE)
                    {

                        // Success also requests the channel info, whose reply stores the channel
                        // in the user channel table.
                        ImageProto.CellMessage subscribeResponse = response.getMessage().getSCellMessage();
                        AppConfig.log.info("Return code:" + subscribeResponse.getReturnCode());
                        if(subscribeResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || subscribeResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent(ServerEvents.CHANNEL_SUBSCRIBE_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", subscribeResponse.getSChannelID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            TlsConnection tls = new TlsConnection();
                            tls.sendRequest(requestBuilder.getChannelInfo(subscribeResponse.getSChannelID()));

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_SUBSCRIBE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GET_CHANNEL_INFO_RSP_VALUE)
                    {

                        // Inserts or updates the user channel table, not the server channel table
                        // the list branch uses, and also stores the stream id. Role, admins and
                        // picture follow the same rules as the list branch, and the broadcast
                        // carries channel id, stream id and viewer count.
                        ImageProto.Event channelInfoResponse = response.getMessage().getSEvent();
                        AppConfig.log.info("Return code:" + channelInfoResponse.getReturnCode());
                        if(channelInfoResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelInfoResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            int LiveChannel = 0;
                            boolean IsLiveChannel = false;
                            IsLiveChannel = channelInfoResponse.getSChannelInfo().getSIsLiveChannel();
                            if(IsLiveChannel == true)
                            {
                                LiveChannel = 1;
                            }
                            else
                            {
                                LiveChannel  = 0;
                            }
                            Cursor channelcursor = AppDatabaseHelper.getUserChannelById(channelInfoResponse.getSChannelInfo().getSChannelID());
                            AppConfig.log.info("channel count in getchannel:"+channelcursor.getCount());
                            String oldChannelPicId = "";
                            if(channelcursor.getCount() > 0)
                            {
                                channelcursor.moveToNext();
                                oldChannelPicId = channelcursor.getString(channelcursor.getColumnIndexOrThrow("ChannelPicURL"));
                                ContentValues cv = new ContentValues();
                                cv.put("ChannelName", channelInfoResponse.getSChannelInfo().getSChannelName());
                                cv.put("ChannelDescription", channelInfoResponse.getSChannelInfo().getSChannelDescription());
                                cv.put("ChannelPicURL", channelInfoResponse.getSChannelInfo().getSChannelPic());
                                cv.put("LiveChannel", LiveChannel);
                                cv.put("subscribercount", channelInfoResponse.getSChannelInfo().getSSubscribersCount());
                                cv.put("Location", "");
                                cv.put("ChannelCategory", channelInfoResponse.getSChannelInfo().getSChannelCategory().getNumber());
                                cv.put("ChannelType", channelInfoResponse.getSChannelInfo().getSChannelType().getNumber());
                                cv.put("AverageRating", channelInfoResponse.getSChannelInfo().getSOverAllRating());
                                cv.put("Numberoflikes", channelInfoResponse.getSChannelInfo().getSNumberOfLikes());
                                cv.put("Time", AppConfig.timeSync.getTime());
                                cv.put("channelstreamid", channelInfoResponse.getSChannelInfo().getSStream().getSStreamID());
                                AppDatabaseHelper.updateUserChannelValues(channelInfoResponse.getSChannelInfo().getSChannelID(),cv);
                            }
                            else
                            {
                                AppConfig.log.info("inserting as PUBLIC:");
                                AppDatabaseHelper.saveUserChannel("public",channelInfoResponse.getSChannelInfo().getSChannelID(),channelInfoResponse.getSChannelInfo().getSChannelName(), channelInfoResponse.getSChannelInfo().getSChannelDescription(), channelInfoResponse.getSChannelInfo().getSChannelPic(), LiveChannel, channelInfoResponse.getSChannelInfo().getSSubscribersCount(), channelInfoResponse.getSChannelInfo().getSLocation(), channelInfoResponse.getSChannelInfo().getSChannelCategory().getNumber(), channelInfoResponse.getSChannelInfo().getSChannelType().getNumber(), channelInfoResponse.getSChannelInfo().getSOverAllRating(), channelInfoResponse.getSChannelInfo().getSNumberOfLikes(), ContactSyncManager.getCurrentTime(), "");
                            }
                            channelcursor.close();

                            // Mark the local user as the channel's admin or as one of its sub-admins
                            String admin = channelInfoResponse.getSChannelInfo().getSOwnerProfile().getSUserId();
                            String me = AppDatabaseHelper.getMyProfileString("sUserId");
                            if(!admin.equals(me))
                            {
                                List < CommonProto.Channel > channeladmins = channelInfoResponse.getSChannelInfo().getSChannelAdminProfilesList();

                                boolean found = false;
                                for(CommonProto.Channel channeladmin : channeladmins) {
                                    if(me.equals(channeladmin.getSUserId())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if(found) {
                                    AppDatabaseHelper.updateChannelFieldValue(channelInfoResponse.getSChannelInfo().getSChannelID(), "usertype", "SubAdmin");
                                }

                            }
                            else
                            {
                                AppDatabaseHelper.updateChannelFieldValue(channelInfoResponse.getSChannelInfo().getSChannelID(),"usertype","Admin");
                            }

                            List< CommonProto.Channel > channeladmins = channelInfoResponse.getSChannelInfo().getSChannelAdminProfilesList();

                            for(CommonProto.Channel channeladmin : channeladmins) {

                                Cursor cursor = AppDatabaseHelper.getChannelAdmins(channelInfoResponse.getSChannelInfo().getSChannelID(),channeladmin.getSUserId());
                                if(cursor.getCount() > 0) {
                                    AppDatabaseHelper.updateChannelAdmin(channelInfoResponse.getSChannelInfo().getSChannelID(), channelInfoResponse.getSChannelInfo().getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                else {
                                    AppDatabaseHelper.saveChannelAdmin(channelInfoResponse.getSChannelInfo().getSChannelID(), channelInfoResponse.getSChannelInfo().getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                cursor.close();

                            }
                            String newprofileid = channelInfoResponse.getSChannelInfo().getSChannelPic();
                            String currentprofileid = oldChannelPicId;
                            if(newprofileid.equals("")) {
                                AppConfig.log.info("Removing profile image info");
                                AppDatabaseHelper.deleteImageByField("imageid", currentprofileid);
                            }else if(!newprofileid.equals(currentprofileid)) {
                                if (!currentprofileid.equals("")) {
                                    AppConfig.log.info("updating profile image info");
                                    AppDatabaseHelper.updateImageField(currentprofileid, "imageid", newprofileid);
                                }
                            }
                            if(!newprofileid.equals("")) {
                                // downloadFile is used here, while the channel list branch uses
                                // enqueueDownload.
                                imageDownloader.downloadFile(channelInfoResponse.getSChannelInfo().getSChannelPic());

                            }
                            ImageProto.ChannelInfo4 channel = channelInfoResponse.getSChannelInfo();
                            AppConfig.log.info("getSChannelID:"+channel.getSChannelID());
                            AppConfig.log.info("getSChannelName:"+channel.getSChannelName());
                            AppConfig.log.info("getSChannelDescription:"+channel.getSChannelDescription());
                            AppConfig.log.info("getSChannelType:"+channel.getSChannelType());
                            AppConfig.log.info("getSChannelpic:"+channel.getSChannelPic());
                            AppConfig.log.info("getSIsLiveChannel:"+channel.getSIsLiveChannel());
                            AppConfig.log.info("getSSubscribersCount:"+channel.getSSubscribersCount());
                            AppConfig.log.info("getSLocation:"+channel.getSLocation());
                            AppConfig.log.info("getSOverAllRating:"+channel.getSOverAllRating());
                            AppConfig.log.info("getSNumberOfLikes:"+channel.getSNumberOfLikes());
                            AppConfig.log.info("getSStreamID:"+channel.getSStream().getSStreamID());
                            AppConfig.log.info("getSViewersCount:"+channelInfoResponse.getSChannelInfo().getSStream().getSViewersCount());
                            AppConfig.log.info("getSUserId:"+channel.getSOwnerProfile().getSUserId());
                            AppConfig.log.info("getSUserName:"+channel.getSOwnerProfile().getSUserName());
                            AppConfig.log.info("getSPresenceStatusMsg:"+channel.getSOwnerProfile().getSPresenceStatusMsg());
                            AppConfig.log.info("getSProfilePicId:"+channel.getSOwnerProfile().getSProfilePicId());
                            List <CommonProto.Channel> channelAdminProfilesList = channel.getSChannelAdminProfilesList();
                            for(int i = 0; i<channelAdminProfilesList.size(); i++)
                            {
                                AppConfig.log.info("getSChannelAdminProfilesList getSUserId:"+channelAdminProfilesList.get(i).getSUserId());
                                AppConfig.log.info("getSChannelAdminProfilesList getSUserName:"+channelAdminProfilesList.get(i).getSUserName());
                                AppConfig.log.info("getSChannelAdminProfilesList getSPresenceStatusMsg:"+channelAdminProfilesList.get(i).getSPresenceStatusMsg());
                                AppConfig.log.info("getSChannelAdminProfilesList getSProfilePicId:"+channelAdminProfilesList.get(i).getSProfilePicId());
                            }

                            long viewerscount = channelInfoResponse.getSChannelInfo().getSStream().getSViewersCount();
                            Intent intent = new Intent(ServerEvents.CHANNEL_INFO_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", channelInfoResponse.getSChannelInfo().getSChannelID());
                            intent.putExtra("channelstreamid",channelInfoResponse.getSChannelInfo().getSStream().getSStreamID());
                            intent.putExtra("viewercount",viewerscount );
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_INFO_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_FRIEND_SHARED_CHANNEL_INFO_RQT_VALUE)
                    {
                        // Acknowledges with true, then inserts or updates the user channel. The
                        // old picture id is not read here, so no image row is renamed or deleted.
                        // When the user is not the owner, the channel picture download is started
                        // once for each listed admin.
                        ImageProto.ChannelInfoNotification channelinfonotification = response.getMessage().getSChannelInfoNotification();
                        ContactSyncManager sync = new ContactSyncManager();
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.friendSharedChannelInfoRsp(true, channelinfonotification.getSChannelInfo().getSChannelID()));
                        ImageProto.ChannelInfo4 channel = channelinfonotification.getSChannelInfo();
                        int LiveChannel = 0;
                        if(channel.getSIsLiveChannel())
                        {
                            LiveChannel = 1;
                        }
                        else
                        {
                            LiveChannel = 0;
                        }
                        Cursor channelcursor = AppDatabaseHelper.getUserChannelById(channel.getSChannelID());
                        if(channelcursor.getCount() > 0)
                        {
                            ContentValues cv = new ContentValues();
                            cv.put("ChannelName", channel.getSChannelName());
                            cv.put("ChannelDescription", channel.getSChannelDescription());
                            cv.put("ChannelPicURL", channel.getSChannelPic());
                            cv.put("LiveChannel", LiveChannel);
                            cv.put("subscribercount", channel.getSSubscribersCount());
                            cv.put("Location", "");
                            cv.put("ChannelCategory", channel.getSChannelCategory().getNumber());
                            cv.put("ChannelType", channel.getSChannelType().getNumber());
                            cv.put("AverageRating", channel.getSOverAllRating());
                            cv.put("Numberoflikes", channel.getSNumberOfLikes());
                            cv.put("Time", AppConfig.timeSync.getTime());
                            cv.put("channelstreamid", channel.getSStream().getSStreamID());
                            AppDatabaseHelper.updateUserChannelValues(channel.getSChannelID(),cv);
                        }
                        else
                        {
                            AppDatabaseHelper.saveUserChannel("public",channel.getSChannelID(),channel.getSChannelName(), channel.getSChannelDescription(), channel.getSChannelPic(), LiveChannel, channel.getSSubscribersCount(), channel.getSLocation(), channel.getSChannelCategory().getNumber(), channel.getSChannelType().getNumber(), channel.getSOverAllRating(), channel.getSNumberOfLikes(), ContactSyncManager.getCurrentTime(), "");
                        }
                        channelcursor.close();

                        String admin = channel.getSOwnerProfile().getSUserId();
                        String me = AppDatabaseHelper.getMyProfileString("sUserId");
                        if(!admin.equals(me))
                        {
                            for(CommonProto.Channel channeladmin : channel.getSChannelAdminProfilesList()) {
                                if(me.equals(channeladmin.getSUserId())) {
                                    AppDatabaseHelper.updateChannelFieldValue(channel.getSChannelID(), "usertype", "SubAdmin");
                                    break;
                                }
                            }
                            for(CommonProto.Channel channeladmin : channel.getSChannelAdminProfilesList()) {
                                Cursor cursor = AppDatabaseHelper.getChannelAdmins(channel.getSChannelID(),channeladmin.getSUserId());
                                if(cursor.getCount() > 0) {
                                    AppDatabaseHelper.updateChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                else {
                                    AppDatabaseHelper.saveChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                imageDownloader.downloadFile(channel.getSChannelPic());
                                cursor.close();
                            }
                        }
                        else
                        {
                            AppDatabaseHelper.updateChannelFieldValue(channel.getSChannelID(),"usertype","Admin");
                        }
                        Intent intent = new Intent(ServerEvents.CHANNEL_INFO_UPDATED);
                        intent.putExtra("channelid", channel.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_DETAILS_RSP_VALUE)
                    {
                        ImageProto.Font globalsettinggetfont = response.getMessage().getSFont();

                        AppConfig.log.info("Return code:" + globalsettinggetfont.getReturnCode());

                        if(globalsettinggetfont.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsettinggetfont.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_DETAILS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_DETAILS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_ADD_ADMINS_TO_CHANNEL_RQT_VALUE)
                    {
                        // Acknowledges with channel id and owner user name; the invitation goes to
                        // the app-wide admin receiver, with the owner's user name passed as
                        // channelownernumber.
                        ImageProto.Layer addAdminsRequest = response.getMessage().getSLayer();

                        AppConfig.log.info("addAdminsToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.addAdminsToChannelRsp(addAdminsRequest.getSChannelID(),addAdminsRequest.getSOwnerProfile().getSUserName()));
                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.CHANNEL_ADMIN_MESSAGE))).setAction(ReceiverNames.CHANNEL_ADMIN_MESSAGE);
                        intent.putExtra("channelid", addAdminsRequest.getSChannelID());
                        intent.putExtra("adminmessage", addAdminsRequest.getSMessage());
                        intent.putExtra("channelownernumber", addAdminsRequest.getSOwnerProfile().getSUserName());
                        CACommonService.appContext.sendBroadcast(intent);

                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_GLOBAL_SETTINGS_CANVAS_RSP_VALUE)
                    {
                        ImageProto.Canvas globalsettingcanvasres = response.getMessage().getSCanvas();

                        AppConfig.log.info("Return code:" + globalsettingcanvasres.getReturnCode());

                        if(globalsettingcanvasres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || globalsettingcanvasres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.GLOBAL_SETTINGS_CANVAS_RESULT);
                            intent.putExtra("RESULT", "success");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.GLOBAL_SETTINGS_CANVAS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_ADMINS_ADDED_TO_CHANNEL_RQT_VALUE)
                    {
                        // Acknowledges, broadcasts, then requests the channel info so the admin
                        // rows and role are refreshed.
                        ImageProto.Font2 adminconfirmalert = response.getMessage().getSFont2();

                        AppConfig.log.info("adminsAddedToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.adminsAddedToChannelRsp(adminconfirmalert.getSChannelID()));

                        Intent intent = new Intent(ServerEvents.ADMINS_ADDED_TO_CHANNEL);
                        intent.putExtra("channelid", adminconfirmalert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        tls.sendRequest(requestBuilder.getChannelInfo(adminconfirmalert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_ADMINS_DELETED_TO_CHANNEL_RQT_VALUE)
                    {
                        // Deletes all admin rows of the channel and sets usertype to public before
                        // the channel info is requested again.
                        ImageProto.Request3 admindeleteallert = response.getMessage().getSRequest3();

                        AppConfig.log.info("adminsDeletedToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.adminsDeletedToChannelRsp(admindeleteallert.getSChannelID()));
                        AppDatabaseHelper.deleteChannelAdmins(admindeleteallert.getSChannelID());
                        AppDatabaseHelper.updateChannelFieldValue(admindeleteallert.getSChannelID(),"usertype" ,"public");
                        Intent intent = new Intent(ServerEvents.ADMINS_DELETED_FROM_CHANNEL);
                        intent.putExtra("channelid", admindeleteallert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        tls.sendRequest(requestBuilder.getChannelInfo(admindeleteallert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_ADMIN_EXITED_FROM_CHANNEL_RQT_VALUE)
                    {
                        // Deletes all admin rows of the channel, broadcasts the exiting number and
                        // requests the channel info again.
                        ImageProto.Attribute adminExitalert = response.getMessage().getSAttribute();

                        AppConfig.log.info("adminExitedFromChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.adminExitedFromChannelRsp(adminExitalert.getSChannelID()));
                        AppDatabaseHelper.deleteChannelAdmins(adminExitalert.getSChannelID());
                        Intent intent = new Intent(ServerEvents.ADMIN_EXITED_FROM_CHANNEL);
                        intent.putExtra("channelid", adminExitalert.getSChannelID());
                        intent.putExtra("exitnumber", adminExitalert.getSUserNumber());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        tls.sendRequest(requestBuilder.getChannelInfo(adminExitalert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == ImageProto.StreamMessageType.E_CHANNEL_DELETED_TO_USER_RQT_VALUE)
                    {
                        // Acknowledges first, then removes the local channel and everything stored
                        // under it. The broadcast goes out even when no row exists or the deletion
                        // throws.
                        ImageProto.ChannelResponse channeldeletealert = response.getMessage().getSChannelResponse();

                        AppConfig.log.info("channelDeletedToUserReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.channelDeletedToUserRsp(channeldeletealert.getSChannelID()));
                        String usertype = "";
                        String mychannelname = "";
                        Cursor cursor = AppDatabaseHelper.getUserChannelById(channeldeletealert.getSChannelID());
                        if(cursor.getCount() > 0)
                        {
                            cursor.moveToNext();
                            usertype = cursor.getString(cursor.getColumnIndexOrThrow("usertype"));
                            mychannelname = cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
                        }
                        cursor.close();
                        ContactSyncManager sync = new ContactSyncManager();
                        try {
                            Cursor cursor2 = AppDatabaseHelper.getUserChannelById(channeldeletealert.getSChannelID());

                            if (cursor2.getCount() > 0) {
                                cursor2.moveToNext();
                                String channelid = cursor2.getString(cursor2.getColumnIndexOrThrow("ChannelID"));
                                String imageid = cursor2.getString(cursor2.getColumnIndexOrThrow("ChannelPicURL"));
                                AppConfig.log.info("Removing all related to channel id:" + channelid);
                                // Keep the image when a profile still refers to it
                                Cursor imgcrsr = AppDatabaseHelper.getAllProfileByField("allsProfilePicId", imageid);
                                if(imgcrsr.getCount() <= 0) {
                                    AppDatabaseHelper.deleteImageByField("imageid", imageid);
                                }
                                imgcrsr.close();
                                // After the picture check, admins, subscribers, comments and both
                                // channel rows are deleted by the stored channel id.
                                AppDatabaseHelper.deleteChannelAdmins(channelid);
                                AppDatabaseHelper.deleteSubscribers(channelid);
                                AppDatabaseHelper.deleteComments(channelid);
                                AppDatabaseHelper.deleteServerChannel(channelid);
                                AppDatabaseHelper.deleteUserChannel(channelid);

                            }
                            cursor2.close();
                        }catch (Exception ex){

                        }
                        Intent intent = new Intent(ServerEvents.CHANNEL_DELETED);
                        intent.putExtra("channelid", channeldeletealert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    }
                    else {
                        // Unhandled stream types are only logged; the method still returns true.
                        AppConfig.log.info("Nothing");
                    }

                }
            returnValue = true;
        } catch (Exception e) {
        }


        return returnValue;
    }
}
