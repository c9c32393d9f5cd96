/*
 * Sends client requests to the server. Each public method asks a PacketBuilder for a request,
 * passes it to TlsConnection.sendRequest and returns that boolean, or false if anything on the way
 * throws. Some methods first turn int codes into protocol enums: message types 0 to 8, call types
 * 1 and 2, send directions 0 to 2. Others read or write local state before sending: chat rows for
 * receipts, settings for login and password, stream-viewer rows for going offline, and static
 * pending fields on ResponseHandler for the profile. Some methods log exceptions through
 * ContactSyncManager.logException and others drop them, so a false result does not always leave a
 * log entry.
 */
package com.example.messaging;

import android.database.Cursor;

import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.example.holders.ResultHolder;
import com.example.holders.StateHolder;
import com.example.net.TlsConnection;
import com.example.proto.CallTypes;
import com.example.proto.ImageProto;
import com.example.proto.Message;
import com.example.proto.Messages;
import com.example.proto.PacketBuilder;

import java.util.List;
import java.util.UUID;

public class MessageService {

    /**
     * Every request in this class goes out through this connection's sendRequest.
     */
    TlsConnection serverClient;
    /**
     * Builds the request objects that serverClient sends. Each method uses one builder call.
     */
    PacketBuilder requestFactory;
    StateHolder groupClient;
    ResultHolder sendQueue;

    /**
     * Each MessageService creates a new TlsConnection object. Callers that build their own
     * instance, as MediaSender does, get a separate one.
     */
    public MessageService() {

        this.serverClient = new TlsConnection();
        this.requestFactory = new PacketBuilder();
        this.groupClient = new StateHolder();
        this.sendQueue = new ResultHolder();
    }

    /**
     * Returns sendRequest's result, or false when building or sending throws.
     */
    public boolean requestGroupList() {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.pullMyGroupList());
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }

        return flag;
    }

    public boolean deleteNumber(String number) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.deleteNumber(number));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }

        return flag;
    }

    /**
     * callType 1 gives E_VOICECALL and 2 gives E_VIDEOCALL. Any other value keeps the E_VOICECALL
     * default set first.
     */
    public boolean sendDirectCallEnd(String number, int callType, String callid, long starttime, int duration, String location) {
        boolean flag = false;
        try {
            CallTypes.CallType call = CallTypes.CallType.E_VOICECALL;
            if (callType == 1) {
                call = CallTypes.CallType.E_VOICECALL;
            } else if (callType == 2) {
                call = CallTypes.CallType.E_VIDEOCALL;
            }

            // pendingRemoteCandidates is cleared before the send, so it is empty even when sending the
            // call-end packet fails.
            AppConfig.pendingRemoteCandidates.clear();
            flag = serverClient.sendRequest(requestFactory.directAudioVideoCallEnd(number, call, callid, starttime, duration, location));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * Same callType mapping as sendDirectCallEnd: 1 voice, 2 video, otherwise voice.
     */
    public boolean sendDirectCallAnswer(String number, int callType, String callid, String sdp, long time) {
        boolean flag = false;
        try {
            CallTypes.CallType call = CallTypes.CallType.E_VOICECALL;
            if (callType == 1) {
                call = CallTypes.CallType.E_VOICECALL;
            } else if (callType == 2) {
                call = CallTypes.CallType.E_VIDEOCALL;
            }
            flag = serverClient.sendRequest(requestFactory.directAudioVideoCallAnswer(number, call, callid, sdp, time));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * The packet always carries E_VOICECALL; the callType argument is not read.
     */
    public boolean sendVoiceCall(String number, int callType, String callid, String sdp, String id) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.callStart(number, CallTypes.CallType.E_VOICECALL, callid, sdp, id));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * Same callType mapping as sendDirectCallEnd. muted and time are passed through unchanged.
     */
    public boolean sendDirectCallStart(String number, int callType, String callid, String sdp, boolean muted, long time) {
        boolean flag = false;
        try {
            CallTypes.CallType call = CallTypes.CallType.E_VOICECALL;
            if (callType == 1) {
                call = CallTypes.CallType.E_VOICECALL;
            } else if (callType == 2) {
                call = CallTypes.CallType.E_VIDEOCALL;
            }
            flag = serverClient.sendRequest(requestFactory.directAudioVideoCallStart(number, call, callid, sdp, muted, time));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }


    /**
     * Same callType mapping as sendDirectCallEnd. isRinging is passed through unchanged.
     */
    public boolean sendCallRinging(String number, int callType, String callid, boolean isRinging) {
        boolean flag = false;
        try {
            CallTypes.CallType call = CallTypes.CallType.E_VOICECALL;
            if (callType == 1) {
                call = CallTypes.CallType.E_VOICECALL;
            } else if (callType == 2) {
                call = CallTypes.CallType.E_VIDEOCALL;
            }
            flag = serverClient.sendRequest(requestFactory.directAudioVideoCall180Ringing(number, call, callid, isRinging));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * Takes the CallType enum directly, so no int mapping is needed.
     */
    public boolean sendHoldRequest(String number, CallTypes.CallType callType, String uuid, boolean flags) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.directAvCallHoldUnholdReq(number, callType, uuid, flags));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * The eleven arguments go to userStreamStart in the same order. An exception returns false and
     * is not logged.
     */
    public boolean startStream(String sid, Messages.StreamType typestream, List<String> listimages, List<String> listthumbnails, List<String> videothumbnails, boolean hasaudio, boolean hasvideo, boolean flagstatus, String title, String reportid, long time) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.userStreamStart(sid, typestream, listimages, listthumbnails, videothumbnails, hasaudio, hasvideo, flagstatus, title, reportid, time));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Looks up the row whose chat_id equals chatId and reads only the first match. A delivery
     * receipt goes first, and only for an incoming message (isSender 0) with status below 3. The
     * read receipt is sent either way, and the return value reflects only that read request.
     */
    public boolean sendChatReadReceipt(String recipient, String chatId) {
        boolean flag = false;
        try {
            Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", chatId);
            int nrows = cursor.getCount();
            // With no matching row, no delivery receipt is sent, but the read receipt below still
            // goes out.
            if (nrows > 0) {
                // Moves from the before-first position to the first row. Any further rows are
                // ignored.
                cursor.moveToNext();
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                int issender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                if (status < 3 && issender == 0) {
                    long time = AppConfig.timeSync.now();
                      // The delivery send's boolean is discarded, so a failed delivery receipt
                      // does not change the result.
                      serverClient.sendRequest(requestFactory.chatDelivery(recipient, chatId, time));
                     AppConfig.log.info("TEST IGNORING SENDING OWN");

                }

            }
            // The cursor is closed before the read request, which uses a new timestamp rather than
            // the one taken above.
            cursor.close();

            flag = serverClient.sendRequest(requestFactory.chatRead(recipient, chatId, AppConfig.timeSync.now()));
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * msgtype 0 to 8 each pick a MessageType; any other value keeps E_TEXTPLAIN. For example, 4
     * gives E_IMAGE and 9 gives E_TEXTPLAIN.
     */
    public boolean sendTypedText(String uuid, String mynumber, int msgtype) {
        boolean flag = false;
        try {
            Message.MessageType messageType = Message.MessageType.E_TEXTPLAIN;
            if (msgtype == 0) {
                messageType = Message.MessageType.E_UNKNOWN_CHAT_TYPE;
            } else if (msgtype == 1) {
                messageType = Message.MessageType.E_TEXTPLAIN;
            } else if (msgtype == 2) {
                messageType = Message.MessageType.E_TEXTHTML;
            } else if (msgtype == 3) {
                messageType = Message.MessageType.E_LOCATION;
            } else if (msgtype == 4) {
                messageType = Message.MessageType.E_IMAGE;
            } else if (msgtype == 5) {
                messageType = Message.MessageType.E_VIDEO;
            } else if (msgtype == 6) {
                messageType = Message.MessageType.E_CONTACT;
            } else if (msgtype == 7) {
                messageType = Message.MessageType.E_DOCUMENT;
            } else if (msgtype == 8) {
                messageType = Message.MessageType.E_AUDIO;
            }

            // A new random UUID becomes the message id. The uuid argument fills the second field,
            // and the last four fields are empty strings.
            flag = serverClient.sendRequest(requestFactory.chat(UUID.randomUUID().toString(), uuid, mynumber, AppConfig.timeSync.now(), messageType, "", "", "", ""));
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Exceptions are dropped silently and give false.
     */
    public boolean login(String name, String number, String brandpin) {
        boolean flag = false;
        try {
            // The three settings and the AppConfig user fields are written before sending, so they
            // keep the new values even when the login request fails or throws.
            AppDatabaseHelper.updateSettingField("setings_randomid", name);
            AppDatabaseHelper.updateSettingField("setings_phoneNumber", number);
            AppDatabaseHelper.updateSettingField("setings_brandpin", brandpin);
            AppConfig.currentUserId = number;
            AppConfig.userName = name;

            // The login carries whatever FCM id is stored in settings at this moment.
            String fcmid = AppDatabaseHelper.getSettingString("setings_fcmid");
            AppConfig.log.info("brandpin for login received");
            flag = serverClient.sendRequest(requestFactory.login(name, number, fcmid, brandpin));
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Same 0 to 8 mapping as sendTypedText, but the caller supplies the message id and the
     * remaining fields, and the time is taken when the packet is built.
     */
    public boolean sendMessage(String uuid, String binary, String resourceid, int msgtype, String recordid, String location, String filename, String status) {
        boolean flag = false;
        try {
            Message.MessageType messageType = Message.MessageType.E_TEXTPLAIN;
            if (msgtype == 0) {
                messageType = Message.MessageType.E_UNKNOWN_CHAT_TYPE;
            } else if (msgtype == 1) {
                messageType = Message.MessageType.E_TEXTPLAIN;
            } else if (msgtype == 2) {
                messageType = Message.MessageType.E_TEXTHTML;
            } else if (msgtype == 3) {
                messageType = Message.MessageType.E_LOCATION;
            } else if (msgtype == 4) {
                messageType = Message.MessageType.E_IMAGE;
            } else if (msgtype == 5) {
                messageType = Message.MessageType.E_VIDEO;
            } else if (msgtype == 6) {
                messageType = Message.MessageType.E_CONTACT;
            } else if (msgtype == 7) {
                messageType = Message.MessageType.E_DOCUMENT;
            } else if (msgtype == 8) {
                messageType = Message.MessageType.E_AUDIO;
            }

            flag = serverClient.sendRequest(requestFactory.chat(uuid, binary, resourceid, AppConfig.timeSync.now(), messageType, recordid, location, filename, status));
        } catch (Exception e) {
        }

        return flag;
    }

    public boolean createChannel(String uuid, String caption, String payloadType, Messages.ChannelType channelType, String streamTitle) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.createUserChannel(uuid, caption, payloadType, channelType, streamTitle));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * An exception returns false and is not logged.
     */
    public boolean updateGroupInfo(String name, String message, String groupid, String messageUuid) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.updateGroupInfo(name, message, groupid, messageUuid));
        } catch (Exception e) {
        }

        return flag;
    }


    public boolean sendTyping(String user, String resourceid, boolean isTyping) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.isTyping(user, resourceid, isTyping));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * statuscode 0 gives E_UNKNOWN_SEND_DIRECTION, 1 gives E_TO_SERVER and 2 gives E_FROM_SERVER.
     * Any other value keeps E_TO_SERVER.
     */
    public boolean sendCallIceCandidates(String resourceid, List<String> recordLists, int statuscode) {
        boolean flag = false;
        try {
            ImageProto.SendDirection challengetype = ImageProto.SendDirection.E_TO_SERVER;
            if (statuscode == 0) {
                challengetype = ImageProto.SendDirection.E_UNKNOWN_SEND_DIRECTION;
            } else if (statuscode == 1) {
                challengetype = ImageProto.SendDirection.E_TO_SERVER;
            } else if (statuscode == 2) {
                challengetype = ImageProto.SendDirection.E_FROM_SERVER;
            }

            flag = serverClient.sendRequest(requestFactory.sendIceCandidatesInCall(resourceid, recordLists, challengetype));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * Same code-to-direction mapping as sendCallIceCandidates. reportid and reporttypes are passed
     * through.
     */
    public boolean sendDirectCallIceCandidates(String resourceid, List<String> list, int code, String reportid, List<String> reporttypes) {
        boolean flag = false;
        try {
            ImageProto.SendDirection challengetype = ImageProto.SendDirection.E_TO_SERVER;
            if (code == 0) {
                challengetype = ImageProto.SendDirection.E_UNKNOWN_SEND_DIRECTION;
            } else if (code == 1) {
                challengetype = ImageProto.SendDirection.E_TO_SERVER;
            } else if (code == 2) {
                challengetype = ImageProto.SendDirection.E_FROM_SERVER;
            }
            flag = serverClient.sendRequest(requestFactory.sendIceCandidatesInDirectAvCall(resourceid, list, challengetype, reportid, reporttypes));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * The caller supplies the direction enum, unlike the int-coded call variants above.
     */
    public boolean sendStreamIceCandidates(String resourceid, List<String> payloadTypeLists, ImageProto.SendDirection challengetype) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.sendIceCandidatesInStream(resourceid, payloadTypeLists, challengetype));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean checkAppContacts(List<String> numbers) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.isAppContact(numbers));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * batchId is passed through unchanged, so the caller can number successive batches of numbers.
     */
    public boolean addNumbers(List<String> numbers, int batchId) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.addNumbers(numbers, batchId));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }

        return flag;
    }

    public boolean requestStreamViewersCount(String uuid) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.getStreamViewersCount(uuid));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }

        return flag;
    }

    /**
     * Same shape as sendHoldRequest, but it builds the acknowledgement packet for a hold or
     * unhold.
     */
    public boolean sendHoldAck(String number, CallTypes.CallType callType, String uuid, boolean flags) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.directAvCallHoldUnholdAckReq(number, callType, uuid, flags));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * Group counterpart of sendChatReadReceipt. The delivery receipt uses the row's group id,
     * chat id, stored time and sender, under the same status below 3 and isSender 0 condition.
     */
    public boolean sendGroupChatReadReceipt(String recipient, String chatId) {
        boolean flag = false;
        try {
            Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", chatId);
            int nrows = cursor.getCount();
            if (nrows > 0) {
                cursor.moveToNext();
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                int issender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                String num = cursor.getString(cursor.getColumnIndexOrThrow("destination_groupid"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                String sender = cursor.getString(cursor.getColumnIndexOrThrow("groupchatsender"));
                if (status < 3 && issender == 0) {
                    // The delivery packet uses the stored row's own time, not the current time.
                    // Its result is discarded.
                    serverClient.sendRequest(requestFactory.groupChatDelivery(num, name, time, sender));
                    AppConfig.log.info("TEST IGNORING SENDING OWN");

                }

            }
            cursor.close();
            String contact = "";
            // The same chat_id is queried again only to read groupchatsender. If no row matches,
            // contact stays "".
            Cursor cursor1 = AppDatabaseHelper.getChatsByField("chat_id", chatId);
            int rows = cursor1.getCount();
            if (rows > 0) {
                cursor1.moveToNext();
                contact = cursor1.getString(cursor1.getColumnIndexOrThrow("groupchatsender"));
            }
            cursor1.close();
            // The read receipt carries the current time and the sender found above. Only this send
            // decides the result.
            flag = serverClient.sendRequest(requestFactory.groupChatRead(recipient, chatId, AppConfig.timeSync.now(), contact));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Group counterpart of sendTypedText: same 0 to 8 mapping and random message id, but built
     * with groupChat.
     */
    public boolean sendTypedBroadcast(String offer, String senderName, int msgtype) {
        boolean flag = false;
        try {
            Message.MessageType messageType = Message.MessageType.E_TEXTPLAIN;
            if (msgtype == 0) {
                messageType = Message.MessageType.E_UNKNOWN_CHAT_TYPE;
            } else if (msgtype == 1) {
                messageType = Message.MessageType.E_TEXTPLAIN;
            } else if (msgtype == 2) {
                messageType = Message.MessageType.E_TEXTHTML;
            } else if (msgtype == 3) {
                messageType = Message.MessageType.E_LOCATION;
            } else if (msgtype == 4) {
                messageType = Message.MessageType.E_IMAGE;
            } else if (msgtype == 5) {
                messageType = Message.MessageType.E_VIDEO;
            } else if (msgtype == 6) {
                messageType = Message.MessageType.E_CONTACT;
            } else if (msgtype == 7) {
                messageType = Message.MessageType.E_DOCUMENT;
            } else if (msgtype == 8) {
                messageType = Message.MessageType.E_AUDIO;
            }
            flag = serverClient.sendRequest(requestFactory.groupChat(UUID.randomUUID().toString(), offer, senderName, AppConfig.timeSync.now(), messageType, "", "", "", ""));
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean sendDtmfTone(String destination, String callId, String tone) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.sendDtmfToneInCall(destination, callId, tone));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Same 0 to 8 mapping as sendMessage. Any other value keeps E_TEXTPLAIN.
     */
    public boolean sendBroadcastMessage(String resid, String binary, String binarysender, int msgtype,
                                        String recordid, String location, String filename, String status) {
        boolean flag = false;
        try {
            Message.MessageType messageType = Message.MessageType.E_TEXTPLAIN;
            if (msgtype == 0) {
                messageType = Message.MessageType.E_UNKNOWN_CHAT_TYPE;
            } else if (msgtype == 1) {
                messageType = Message.MessageType.E_TEXTPLAIN;
            } else if (msgtype == 2) {
                messageType = Message.MessageType.E_TEXTHTML;
            } else if (msgtype == 3) {
                messageType = Message.MessageType.E_LOCATION;
            } else if (msgtype == 4) {
                messageType = Message.MessageType.E_IMAGE;
            } else if (msgtype == 5) {
                messageType = Message.MessageType.E_VIDEO;
            } else if (msgtype == 6) {
                messageType = Message.MessageType.E_CONTACT;
            } else if (msgtype == 7) {
                messageType = Message.MessageType.E_DOCUMENT;
            } else if (msgtype == 8) {
                messageType = Message.MessageType.E_AUDIO;
            } else if (msgtype == 8) {
                messageType = Message.MessageType.E_AUDIO;
            }
            // The caller supplies the message id (resid), and the time is taken here.
            flag = serverClient.sendRequest(requestFactory.groupChat(resid, binary, binarysender, AppConfig.timeSync.now(),
                    messageType, recordid, location, filename, status));
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean updateChannelInfo(String uuid, String caption, String payloadType, Messages.ChannelType channelType, String streamTitle) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.updateChannelInfo(uuid, caption, payloadType, channelType, streamTitle));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    /**
     * An exception returns false and is not logged.
     */
    public boolean requestPresence(List<String> numbers) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.getPresence(numbers));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * The viewer row is marked "offline" and given a stop time before the request is sent. Those
     * local writes stay even when the send fails.
     */
    public boolean setOffline(String sid) {
        boolean flag = false;
        try {
            AppConfig.log.info("Setting offline");
            AppDatabaseHelper.updateStreamViewerField(sid, "streamviewers_streamstatus", "offline");
            AppConfig.log.info("Setting offline1");
            // The single timestamp is stored as a decimal string in the row and also sent in
            // userStreamStop, so both match.
            long time = AppConfig.timeSync.now();
            AppDatabaseHelper.updateStreamViewerField(sid, "streamviewers_stoptime", String.valueOf(time));
            flag = serverClient.sendRequest(requestFactory.userStreamStop(sid, time));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean stopViewingStream(String streaming, String resourceid) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.userStreamStopViewing(streaming, resourceid));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean setProfile(String name, String message, String groupid) {
        boolean flag = false;
        try {
            // The three values are stored in ResponseHandler's static fields before sending and
            // stay set even if the request fails. A later call overwrites them.
            ResponseHandler.pendingProfileName = name;
            ResponseHandler.pendingProfileStatus = message;
            ResponseHandler.pendingProfilePicId = groupid;
            flag = serverClient.sendRequest(requestFactory.setProfile(name, message, groupid));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean sendStreamAnswerSdpRsp(String uuid) {

        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.streamAnswerSdp(uuid));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Sends nothing and returns false unless the stored setings_randomid equals name and password
     * is non-empty. If that setting is null, equals throws and the catch returns false.
     */
    public boolean updatePassword(String name, String password) {
        boolean flag = false;
        try {
            String contact = AppDatabaseHelper.getSettingString("setings_randomid");
            if (contact.equals(name) && !password.equals("")) {
                String cookie = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                String concat = cookie + password;

                // The hash covers the stored phone number followed by the password. Number "123"
                // and password "abc" hash "123abc". Only this hex digest goes into the request.
                String hashuuid = MediaUtils.sha256Hex(concat);

                String token = password;
                // AppConfig.deviceToken is set to the password itself before the request is sent,
                // so it changes even when the send fails.
                AppConfig.deviceToken = token;


                flag = serverClient.sendRequest(requestFactory.updatePassword(hashuuid));

            }
        } catch (Exception e) {
        }
        return flag;

    }

    public boolean sendCallEnd(String destination, String callId, String reason) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.callEnd(destination, callId, reason));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean startViewingStream(String streamid) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.userStreamStartViewing(streamid));
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * An exception returns false and is not logged.
     */
    public boolean createGroup(String num, String room, String action) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.createGroup(num, room, action));
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean ackStreamIceCandidates(String resourceid) {
        boolean flag = false;
        try {
            // Uses the one-argument sendIceCandidatesInStream, which takes no candidate list and
            // no direction.
            flag = serverClient.sendRequest(requestFactory.sendIceCandidatesInStream(resourceid));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }

    public boolean sendJoinStreamOfferSdpRsp(String name, String code, String resid) {
        boolean flag = false;
        try {
            flag = serverClient.sendRequest(requestFactory.joinStreamOfferSdpRsp(name, code, resid));
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return flag;
    }
}
