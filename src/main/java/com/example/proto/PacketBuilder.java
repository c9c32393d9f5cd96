package com.example.proto;

import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import com.ca.utils.DeviceInfo;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.config.StatusCodes;
import com.example.db.AppDatabaseHelper;
import com.example.db.IAmLiveDataProvider;
import com.example.messaging.ContactSyncManager;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declares no instance fields apart from the nested list wrapper, so an instance keeps nothing
 * between calls and any number of instances behave alike. Everything that changes from call to
 * call lives in StatusCodes, AppConfig and the app database, and every builder reads or advances
 * that shared state directly.
 */
public class PacketBuilder {

    //getStreamInfo Rqst
    public ByteArrayOutputStream getStreamInfo(String streamId){
        //Header Builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // The header names the local user as sender, while the stream being asked about is
        // identified only by the value field of the FieldOption set below.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        // Post-increment: the header takes the counter's current value and the counter moves on,
        // so with StatusCodes.lastSyncTime at 41 this packet carries 41 and the next builder
        // called, of any kind, carries 42.
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //FieldOption Builder
        Messages.FieldOption.Builder fieldOptionBuilder = Messages.FieldOption.newBuilder();
        fieldOptionBuilder.setHeader(headerBuilder.build());
        // The stream id travels in a generic value field rather than a dedicated stream id field,
        // so the receiver relies on the E_GET_STREAM_INFO_RQT type code to read it as a stream id.
        fieldOptionBuilder.setValue(streamId);
        //Settings2 Builder
        Messages.Settings2.Builder settings2Builder = Messages.Settings2.newBuilder();
        settings2Builder.setVersion(1);
        settings2Builder.setFieldOption(fieldOptionBuilder.build());

        // The Settings2 overload of buildPacket is chosen here by the argument types, which writes
        // 3 into the first header field instead of the 0 used for Envelope messages.
        return buildPacket(settings2Builder.build(), Messages.StreamMessageType.E_GET_STREAM_INFO_RQT);
    }


    /**
     * Acknowledges a stream answer for the given call id with E_200_OK. Like the other responses
     * in this class, it builds no ImageProto.Header: the sequence, user id, call id and return
     * code sit directly on the StreamAnswerSdpRsp, which goes out inside a Settings2 frame with a
     * stream type code.
     */
    public ByteArrayOutputStream streamAnswerSdp(String callID){
        Messages.StreamAnswerSdpRsp.Builder streamAnswerSdpRspBuilder = Messages.StreamAnswerSdpRsp.newBuilder();
        streamAnswerSdpRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        streamAnswerSdpRspBuilder.setUserId(AppConfig.currentUserId);
        streamAnswerSdpRspBuilder.setCallId(callID);
        streamAnswerSdpRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Messages.Settings2.Builder settings2Builder = Messages.Settings2.newBuilder();
        settings2Builder.setVersion(1);
        settings2Builder.setStreamAnswerSdpRsp(streamAnswerSdpRspBuilder.build());

        return buildPacket(settings2Builder.build(), Messages.StreamMessageType.E_STREAM_ANSWER_SDP_TO_USER_RSP);
    }


    /**
     * Response form of the stream ICE exchange: it only confirms the call id with E_200_OK and
     * carries no candidates. The overload further down that takes a candidate list and a
     * SendDirection builds the matching request under E_SEND_ICE_CANDIDATES_IN_STREAM_RQT, so the
     * two are told apart by their parameter lists and their type codes.
     */
    public ByteArrayOutputStream sendIceCandidatesInStream(String callId){
        Messages.IceCandidatesInStreamRsp.Builder iceCandidatesInStreamRspBuilder = Messages.IceCandidatesInStreamRsp.newBuilder();
        iceCandidatesInStreamRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        iceCandidatesInStreamRspBuilder.setUserId(AppConfig.currentUserId);
        iceCandidatesInStreamRspBuilder.setCallId(callId);
        iceCandidatesInStreamRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Messages.Settings2.Builder settings2Builder = Messages.Settings2.newBuilder();
        settings2Builder.setVersion(1);
        settings2Builder.setIceCandidatesInStreamRsp(iceCandidatesInStreamRspBuilder.build());

        return buildPacket(settings2Builder.build(), Messages.StreamMessageType.E_SEND_ICE_CANDIDATES_IN_STREAM_RSP);
    }


    /**
     * Confirms a chat received inside a stream, keyed by call id. The confirmation rides in the
     * Record field of Settings2 and carries no chat text, only the sequence, the return code, the
     * local user id and the call id.
     */
    public ByteArrayOutputStream sendChatInStream(String callId)   {
        Messages.Record.Builder record = Messages.Record.newBuilder();

        record.setSequence(StatusCodes.lastSyncTime++);
        record.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        record.setUserId(AppConfig.currentUserId);
        record.setCallId(callId);


        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setRecord(record.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_SEND_CHAT_IN_STREAM_RSP);
    }


    /**
     * Sends the new password exactly as passed, inside a headed UpdatePassword request; unlike
     * login and registerSipUser, this builder reads no stored setting and applies no
     * MediaUtils.getHash step before setting the password field.
     */
    public ByteArrayOutputStream updatePassword(String newPass)   {

        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Message.UpdatePassword.Builder updatePassBuilder = Message.UpdatePassword.newBuilder();
        updatePassBuilder.setHeader(headerBuilder.build());
        updatePassBuilder.setPassword(newPass);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUpdatePassword(updatePassBuilder.build());

        // Framed as an Envelope packet, so the first 2-byte header field is 0 and the type slot
        // holds E_UPDATE_PASSWORD_RQT.
        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_UPDATE_PASSWORD_RQT);
    }

    /**
     * Answers a hold or unhold request in a direct call with E_200_OK for the call id. The request
     * itself is built by directAvCallHoldUnholdReq, and the acknowledgement pair by
     * directAvCallHoldUnholdAckReq and directAvCallHoldUnholdAck, so four builders cover one hold
     * change.
     */
    public ByteArrayOutputStream directAvCallHoldUnhold(String callId)   {
        Message.DirectAvCallHoldUnholdRsp.Builder directAvCallHoldUnholdRspBuilder = Message.DirectAvCallHoldUnholdRsp.newBuilder();

        directAvCallHoldUnholdRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        directAvCallHoldUnholdRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        directAvCallHoldUnholdRspBuilder.setUserId(AppConfig.currentUserId);
        directAvCallHoldUnholdRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAvCallHoldUnholdRsp(directAvCallHoldUnholdRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_RSP);
    }

    /**
     * Responds with E_200_OK to a hold/unhold acknowledgement for the call id; it differs from
     * directAvCallHoldUnhold only in the message class, the Envelope field it fills and the type
     * code written into the header.
     */
    public ByteArrayOutputStream directAvCallHoldUnholdAck(String callId)   {
        Message.DirectAvCallHoldUnholdAckRsp.Builder directAvCallHoldUnholdAckRspBuilder = Message.DirectAvCallHoldUnholdAckRsp.newBuilder();

        directAvCallHoldUnholdAckRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        directAvCallHoldUnholdAckRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        directAvCallHoldUnholdAckRspBuilder.setUserId(AppConfig.currentUserId);
        directAvCallHoldUnholdAckRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAvCallHoldUnholdAckRsp(directAvCallHoldUnholdAckRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_ACK_RSP);
    }

    /**
     * Responds to pending notifications with E_200_OK and the current user id; it carries no call
     * id or other payload, so the sequence number is the only value that differs between two such
     * packets built one after another.
     */
    public ByteArrayOutputStream userPendingNotifications()   {
        Message.UserPendingNotifications.Builder userPendingNotificationsBuilder = Message.UserPendingNotifications.newBuilder();

        userPendingNotificationsBuilder.setSequence(StatusCodes.lastSyncTime++);
        userPendingNotificationsBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        userPendingNotificationsBuilder.setUserId(AppConfig.currentUserId);


        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserPendingNotifications(userPendingNotificationsBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_PENDING_NOTIFICATIONS_RSP);
    }

    /**
     * Frames an Envelope: serializes it, writes a 10-byte header, then the payload. ByteBuffer is
     * big-endian by default, so a 300-byte payload writes 00 00 01 2C in the length field and the
     * whole packet is 310 bytes. If a write throws IOException, the exception is logged and the
     * stream is returned holding whatever was written before the failure, which may be nothing.
     */
    ByteArrayOutputStream buildPacket(Message.Envelope message, Message.ResponseMessageType responsemessagetype) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {

            // Serializing first gives the exact payload length needed for the header before any
            // byte of the packet is written.
            byte[] buffer = message.toByteArray();

            // Exactly ten bytes: 2 for the marker, 2 for the type, 4 for the length and 2 for the
            // line break. Any field added to this header needs a larger allocation, because a put
            // past capacity throws BufferOverflowException.
            ByteBuffer packetLenBuff = ByteBuffer.allocate(10);

            packetLenBuff.putShort((short) 0);          //2 bytes, always 0 for these messages
            // The cast keeps only the low 16 bits of the enum's protobuf number, so the type fits
            // this 2-byte slot unchanged only while the numbers stay within short range.
            packetLenBuff.putShort((short)responsemessagetype.getNumber());   //2 bytes packet type
            // Counts only the serialized payload, not the 10 header bytes, so the end of a frame
            // sits at 10 plus this value from its start.
            packetLenBuff.putInt(buffer.length);        //4 bytes for size of payload

            // getBytes() uses the platform default charset, which encodes these two ASCII
            // characters as the bytes 0x0D and 0x0A, filling the buffer to exactly 10 bytes.
            packetLenBuff.put("\r\n".getBytes());       //2 bytes \r\n

            // array() returns the whole backing array; all ten bytes have been filled by this
            // point, so no flip or slicing is needed before writing it out.
            packet.write(packetLenBuff.array());
            // The payload follows the header directly, so the stream holds header and message as
            // one contiguous packet ready for the caller to send.
            packet.write(buffer);

        } catch (IOException e) {
            ContactSyncManager.logException(e);
        }

        return packet;
    }

    /**
     * Requests the user's pending notifications, passing the caller's PendingRequestType as the
     * filter; the E_200_OK response type for pending notifications is built separately by
     * userPendingNotifications.
     */
    public ByteArrayOutputStream getMyPendingNotifications(Message.PendingRequestType request)   {

        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Message.GetMyPendingNotifications.Builder builder = Message.GetMyPendingNotifications.newBuilder();
        builder.setHeader(headerBuilder.build());
        builder.setFilter(request);


        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGetMyPendingNotifications(builder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GET_MY_PENDING_NOTIFICATIONS_RQT);
    }
    /**
     * Same framing as the Envelope overload, used by the builders whose payload is a
     * Messages.Settings2. Java picks the overload at compile time from the argument types, and the
     * two differ only in the first 2-byte field, so on the wire a frame starting 00 03 holds a
     * Settings2 and one starting 00 00 holds an Envelope.
     */
    ByteArrayOutputStream buildPacket(Messages.Settings2 message, Messages.StreamMessageType streammessagetype) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();

        try {

            // As in the other overload, the payload is serialized once and both its length and its
            // bytes come from this single array.
            byte[] buffer = message.toByteArray();

            ByteBuffer packetLenBuff = ByteBuffer.allocate(10);

            packetLenBuff.putShort((short) 3);        //2 bytes, 3 marks a stream message
            packetLenBuff.putShort((short) streammessagetype.getNumber());//2 bytes packet type
            packetLenBuff.putInt(buffer.length);    //4 bytes for size of payload

            packetLenBuff.put("\r\n".getBytes());   //2 bytes \r\n

            packet.write(packetLenBuff.array());
            packet.write(buffer);

        } catch (IOException e) {
            ContactSyncManager.logException(e);
        }

        return packet;
    }



    //delete number rqst
    public ByteArrayOutputStream deleteNumber(String number) {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Asks for the given number to be deleted; the number is sent exactly as passed, with no
        // normalisation, inside a DeleteNum behind the usual header that names the local user.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //DeleteNum Builder
        Message.DeleteNum.Builder deleteNumBuilder = Message.DeleteNum.newBuilder();
        deleteNumBuilder.setHeader(headerBuilder.build());
        deleteNumBuilder.setNumber(number);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDeleteNum(deleteNumBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DELETE_NUM_RQT);
    }
    //delete num rqst end

    //get profile Rqst
    public ByteArrayOutputStream getProfile(String number, long transactionId) {
        //Header Builder, the transaction id is sent as sequence
        ImageProto.Header.Builder headerBuilder   = ImageProto.Header.newBuilder();
        // Requests the profile of the given number, which is sent in the userId field of
        // GetProfile. Because the header sequence is the caller's transactionId, two profile
        // requests built with the same transactionId carry the same sequence.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        // The transaction id is sent in place of the counter, so this request does not advance
        // StatusCodes.lastSyncTime.
        headerBuilder.setSequence(transactionId);
        //end

        //GetProfile Builder
        Message.GetProfile.Builder getProfileBuilder = Message.GetProfile.newBuilder();
        getProfileBuilder.setHeader(headerBuilder.build());
        // The number argument fills the message's userId field, while the header's userId stays
        // AppConfig.currentUserId, so the packet names both the requester and the profile being
        // asked for.
        getProfileBuilder.setUserId(number);
        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setGetProfile(getProfileBuilder.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_GET_PROFILE_RQT);
    }
    //end profile rqst


    //direct av callend Rqst
    public ByteArrayOutputStream directAudioVideoCallEnd(String destination, CallTypes.CallType ctype,
                                                         String callid, long timestamp, int reason, String details) {
        //Header Builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Ends a direct audio/video call. The header names the local user, while the
        // DirectAudioVideoCallEnd names the destination user, call type, call id, caller-supplied
        // timestamp, an integer reason and a free-text detail. Values are not checked here; empty
        // strings go out as given, and a null string argument makes the protobuf setter throw
        // NullPointerException.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //DirectAvCallEnd Builder
        Message.DirectAudioVideoCallEnd.Builder directAvCallEndBuilder = Message.DirectAudioVideoCallEnd.newBuilder();
        directAvCallEndBuilder.setHeader(headerBuilder.build());
        directAvCallEndBuilder.setUserId(destination);
        directAvCallEndBuilder.setCallType(ctype);
        directAvCallEndBuilder.setCallId(callid);
        directAvCallEndBuilder.setTimestamp(timestamp);
        // The reason is the caller's integer as is; callEnd, by contrast, sends its reason as
        // text.
        directAvCallEndBuilder.setReason(reason);   //integer
        directAvCallEndBuilder.setDetail(details);
        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAudioVideoCallEnd(directAvCallEndBuilder.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_END_RQT);
    }
    //end direct av callend rqst

    //direct audio video call anwer start
    public ByteArrayOutputStream directAudioVideoCallAnswer(String destination, CallTypes.CallType ctype,
                                                            String callid, String sdp,
                                                            long timestamp
    ) {
        //Header Builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Answers a direct call with the local session description for the given call id and type;
        // the timestamp comes from the caller and is logged, together with the call id, before the
        // envelope is built.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //DirectAvCallAnwer Builder
        Message.DirectAudioVideoCallAnswer.Builder directAvCallAnswerBuilder = Message.DirectAudioVideoCallAnswer.newBuilder();
        directAvCallAnswerBuilder.setHeader(headerBuilder.build());
        directAvCallAnswerBuilder.setUserId(destination);
        directAvCallAnswerBuilder.setCallType(ctype);
        directAvCallAnswerBuilder.setCallId(callid);
        directAvCallAnswerBuilder.setSdp(sdp); // Session Description Protocol
        directAvCallAnswerBuilder.setTimestamp(timestamp);     //settign timestamp to the proto
        // Both log lines run on every answer built, so each answered call leaves its call id and
        // answer timestamp in the log.
        AppConfig.log.info("answertime CallId:"+ callid);
        AppConfig.log.info("answertime:"+ timestamp);

        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAudioVideoCallAnswer(directAvCallAnswerBuilder.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_ANSWER_RQT);
    }
    //direct audio video call answer end


    //start call rqst
    public ByteArrayOutputStream callStart( String destination,
                                            CallTypes.CallType ctype,
                                            String callid,
                                            String friendsid,
                                            String userid) {
        //Header Builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Starts a call. The destination goes in userId, friendsid is sent as callerId and userid
        // as calleeId, and the device type is fixed to E_ANDROID. The header's user id is
        // AppConfig.currentUserId whatever the caller and callee arguments hold.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //CallStart Builder
        Message.CallStart.Builder callStartMessage = Message.CallStart.newBuilder();
        callStartMessage.setHeader(headerBuilder.build());
        callStartMessage.setUserId(destination);
        callStartMessage.setCallType(ctype);
        callStartMessage.setCallId(callid);
        // Field placement follows the code, not the parameter names: the friendsid parameter fills
        // callerId and the next line puts userid in calleeId.
        callStartMessage.setCallerId(friendsid);
        callStartMessage.setCalleeId(userid);
        callStartMessage.setDeviceType(CallTypes.DeviceType.E_ANDROID);
        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setCallStart(callStartMessage.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_CALL_START_RQT);
    }
    //end start call rqst

    //Direct av call start Rqst
    public ByteArrayOutputStream directAudioVideoCallStart(String destination,//user
                                                           CallTypes.CallType ctype,//calltype
                                                           String callid,//callid
                                                           String callerId,
                                                           boolean isVideo, //video/audio
                                                           long timestamp  //timestamp
    ) {
        //Header builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Starts a direct audio or video call. Compared with callStart it carries a video flag and
        // a caller-supplied timestamp, but no callee id and no device type; isVideo true requests
        // video and false requests audio only, through the same request type.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //header builder end


        //DirectAudioVideoCallStart builder
        Message.DirectAudioVideoCallStart.Builder directAvCallStartMessage = Message.DirectAudioVideoCallStart.newBuilder();
        directAvCallStartMessage.setHeader(headerBuilder.build());
        directAvCallStartMessage.setUserId(destination);
        directAvCallStartMessage.setCallType(ctype);
        directAvCallStartMessage.setCallId(callid);
        directAvCallStartMessage.setCallerId(callerId);
        directAvCallStartMessage.setVideo(isVideo);
        directAvCallStartMessage.setTimestamp(timestamp);

        //DirectAudioVideoCallStart builder end

        //Envelope builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAudioVideoCallStart(directAvCallStartMessage.build());
        //Envelope builder end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_START_RQT);
    }
    //direct av call start Rqst

    //Direct av call 180 ringing Rqst
    public ByteArrayOutputStream directAudioVideoCall180Ringing(String destination,//user
                                                                CallTypes.CallType type,
                                                                String callid,
                                                                boolean isRinging) {
        //Header builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Reports ringing state for a direct call: isRinging is copied into the ringing flag, so
        // the same request type signals both ringing and not ringing for the given call id and
        // call type.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //header builder end

        //DirectAudioVideoCall180Ringing builder
        Message.DirectAudioVideoCall180Ringing.Builder directAudioVideoCall180RingingMessage = Message.DirectAudioVideoCall180Ringing.newBuilder();
        directAudioVideoCall180RingingMessage.setHeader(headerBuilder.build());
        directAudioVideoCall180RingingMessage.setUserId(destination);
        directAudioVideoCall180RingingMessage.setCallType(type);
        directAudioVideoCall180RingingMessage.setCallId(callid);
        directAudioVideoCall180RingingMessage.setRinging(isRinging);
        //DirectAudioVideoCall180Ringing builder end

        //Envelope builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAudioVideoCall180Ringing(directAudioVideoCall180RingingMessage.build());
        //Envelope builder end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_180_RINGING_RQT);
    }
    //Direct av call 180 ringing Rqst end

    //start stream start rqt
    public ByteArrayOutputStream userStreamStart(String userid,//Stream Ownerid
                                                 Messages.StreamType stype,//streamtype
                                                 List<String> hosts,//destination channels
                                                 List<String> groups,//groups
                                                 List<String> aliases,//userId
                                                 boolean seekable,
                                                 boolean live, //live or not
                                                 boolean encrypted,//encryption
                                                 String title,
                                                 String description,
                                                 long duration
    ) {
        //Header builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Announces a stream the user starts. Owner, type, target hosts, groups and aliases, the
        // seekable, live and encrypted flags, title, description and duration all go into one
        // StreamInfo4, sent inside Settings2. No value is validated here: an empty list just
        // leaves its repeated field empty, and the three flags are sent exactly as passed.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //Header Builder end

        //StreamInfo builder
        Messages.StreamInfo4.Builder userStreamStartRqtBuilder = Messages.StreamInfo4.newBuilder();

        userStreamStartRqtBuilder.setHeader(headerBuilder.build());                              //set header
        userStreamStartRqtBuilder.setUserId(userid);                                //set userId
        userStreamStartRqtBuilder.setStreamType(stype);                                  //set stream type
        // The hosts, groups and aliases lists are each appended with addAll.
        userStreamStartRqtBuilder.addAllHosts(hosts);
        userStreamStartRqtBuilder.addAllGroups(groups);
        userStreamStartRqtBuilder.addAllAliases(aliases);
        // The three flags are independent, so any combination is sent as given; for example live
        // true with seekable false reaches the server exactly in that form.
        userStreamStartRqtBuilder.setSeekable(seekable);
        userStreamStartRqtBuilder.setLive(live);
        userStreamStartRqtBuilder.setEncrypted(encrypted);
        userStreamStartRqtBuilder.setTitle(title);
        userStreamStartRqtBuilder.setDescription(description);
        // Duration is passed through as the caller's long value; this builder applies no unit
        // conversion.
        userStreamStartRqtBuilder.setDuration(duration);
        //StreamInfo builder end

        //Setting builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setStreamInfo4(userStreamStartRqtBuilder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STREAM_START_RQT);
    }
    //user stream start Rqst end

    public ByteArrayOutputStream chatRsp(String source, String chatId) {
        // Acknowledges a received one-to-one chat: the chat id is placed in the callId field of
        // ChatRsp, with E_200_OK and the local user id. selfChatRsp builds the same ChatRsp class
        // but puts it in the selfChatRsp field with a different type code.
        Message.ChatRsp.Builder chatRspBuilder = Message.ChatRsp.newBuilder();

        chatRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatRspBuilder.setUserId(AppConfig.currentUserId);
        chatRspBuilder.setCallId(chatId);
        chatRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setChatRsp(chatRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CHAT_RSP);
    }

    /**
     * Acknowledges ICE candidates received in a direct call. The sequence is echoed from the
     * caller rather than taken from StatusCodes.lastSyncTime, so building this response leaves the
     * shared counter where it was.
     */
    public ByteArrayOutputStream sendIceCandidatesInDirectAvCallRsp(String source, String callId, long sequence) {
        Message.SendIceCandidatesInDirectAvCallRsp.Builder iceCandidatesRspBuilder = Message.SendIceCandidatesInDirectAvCallRsp.newBuilder();

        iceCandidatesRspBuilder.setSequence(sequence);
        iceCandidatesRspBuilder.setUserId(AppConfig.currentUserId);
        iceCandidatesRspBuilder.setCallId(callId);
        iceCandidatesRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSendIceCandidatesInDirectAvCallRsp(iceCandidatesRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_DIRECT_AV_CALL_RSP);
    }

    /**
     * Reports that a group message was read. Field placement follows the code, not the names:
     * groupId is stored in userId, chatId in callId and senderNumber in groupId. groupChatDelivery
     * uses the same placement, so changing one without the other makes the two receipts disagree.
     */
    public ByteArrayOutputStream groupChatRead(String groupId, String chatId, long timestamp, String senderNumber) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //GroupChatRead builder
        Message.GroupChatRead.Builder groupChatReadBuilder = Message.GroupChatRead.newBuilder();
        groupChatReadBuilder.setHeader(headerBuilder.build());
        groupChatReadBuilder.setUserId(groupId);
        groupChatReadBuilder.setCallId(chatId);
        groupChatReadBuilder.setTimestamp(timestamp);
        groupChatReadBuilder.setGroupId(senderNumber);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupChatRead(groupChatReadBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_CHAT_READ_RQT);
    }

    /**
     * Activates a number with a verification code. The header carries the userId argument instead
     * of AppConfig.currentUserId, and the device type is fixed to E_ANDROID. When a stored
     * app-details row exists and at least one of its four values is non-empty, the details are
     * attached including the app secret; login attaches the same details with the secret blanked.
     */
    public ByteArrayOutputStream activate(String userId, String number, String code) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(userId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //Activate builder
        Message.Activate.Builder activateBuilder = Message.Activate.newBuilder();
        activateBuilder.setHeader(headerBuilder.build());
        activateBuilder.setNumber(number);
        activateBuilder.setCode(code);
        activateBuilder.setDeviceType(CallTypes.DeviceType.E_ANDROID);

        //app details are attached only when at least one of them is stored
        Cursor cursor = AppDatabaseHelper.getAppDetailsRows();
        // Only the first row is read: moveToNext moves the cursor from its start position, before
        // the first row, onto that row.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            AppConfig.log.info("app details available.setting app details");
            CallTypes.AppDetails.Builder appDetailsBuilder = CallTypes.AppDetails.newBuilder();
            // The builder is filled before the four local strings are read; those strings only
            // decide, in the check below, whether the already filled builder is attached.
            appDetailsBuilder.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappname")));
            appDetailsBuilder.setCustomerId(cursor.getString(cursor.getColumnIndexOrThrow("appdetailscustomerid")));
            appDetailsBuilder.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappid")));
            appDetailsBuilder.setAppSecret(cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappsecrete")));
            String appName = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappname"));
            String customerId = cursor.getString(cursor.getColumnIndexOrThrow("appdetailscustomerid"));
            String appId = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappid"));
            String appSecret = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappsecrete"));
            // Attaches when any one value is non-empty: a row where only the app id holds text
            // still attaches all four fields, three of them empty. When all four are empty nothing
            // is attached and Activate goes out without app details.
            if (!appName.equals("") || !appId.equals("") || !customerId.equals("") || !appSecret.equals("")) {
                // Passing the builder makes protobuf build it here, so the four values set above
                // are what is sent.
                activateBuilder.setAppDetails(appDetailsBuilder);
            }
        }
        // Reached with or without a row, so the cursor is closed before the envelope is built in
        // both cases.
        cursor.close();
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setActivate(activateBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_ACTIVATE_RQT);
    }

    /**
     * Registers a SIP user with the given credentials, server, register type and brand pin, with
     * the device type fixed to E_ANDROID. The header sequence is the caller's value, so the shared
     * counter is not advanced. When the stored setting setings_needupdatedpassword is 2, the
     * password sent is MediaUtils.getHash of username followed by password; for any other value it
     * goes out as passed.
     */
    public ByteArrayOutputStream registerSipUser(String username, String password, String server, int registerType,
                                                 String brandPin, long sequence) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(sequence);
        //end

        AppConfig.log.info("Username before sending:" + username);
        AppConfig.log.info("server before sending:" + server);
        AppConfig.log.info("brandpin before sending:" + brandPin);
        // Concatenation puts the username first: for username u1 and password pw the hashed input
        // is u1pw, the same name-first order login uses with its user id.
        if (AppDatabaseHelper.getSettingInt("setings_needupdatedpassword") == 2) {
            password = MediaUtils.getHash(username + password);
        }

        //RegisterSipUser builder
        Message.RegisterSipUser.Builder registerSipUserBuilder = Message.RegisterSipUser.newBuilder();
        registerSipUserBuilder.setHeader(headerBuilder.build());
        registerSipUserBuilder.setUsername(username);
        registerSipUserBuilder.setPassword(password);
        registerSipUserBuilder.setServer(server);
        registerSipUserBuilder.setRegisterType(registerType);
        registerSipUserBuilder.setBrandPin(brandPin);
        registerSipUserBuilder.setDeviceType(CallTypes.DeviceType.E_ANDROID);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setRegisterSipUser(registerSipUserBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_REGISTER_SIP_USER_RQT);
    }

    /**
     * Builds a one-to-one chat request and, in the same call, saves the message to the local
     * database. destinationNumber goes into callId and chatId into userId. Each call advances two
     * shared counters: StatusCodes.lastSyncTime for the header sequence and
     * StatusCodes.protocolVersion for the message's protocol version field.
     */
    public ByteArrayOutputStream chat(String chatId, String destinationNumber,
                                      String textMessage, long timeStamp,
                                      Message.MessageType messageType,
                                      String filePath, String fileName,
                                      String mimeType, String thumbnailPath) {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //Chat builder
        Message.Chat.Builder chatBuilder = Message.Chat.newBuilder();
        chatBuilder.setHeader(headerBuilder.build());
        // Field placement follows the code, not the names: the destination number fills callId and
        // the next line puts the chat id in userId.
        chatBuilder.setCallId(destinationNumber);
        chatBuilder.setUserId(chatId);
        // Post-increment again: the message carries the current protocolVersion and the shared
        // field moves on by one, so chat and groupChat draw their values from one common sequence.
        chatBuilder.setProtocolVersion(StatusCodes.protocolVersion++);
        chatBuilder.setTimestamp(timeStamp);
        chatBuilder.setMessageType(messageType);
        // String.length() counts UTF-16 code units, not encoded bytes: a text of three emoji
        // reports 6, while its UTF-8 encoding takes 12 bytes.
        chatBuilder.setMessageLength(textMessage.length());
        chatBuilder.setMessage(textMessage);
        chatBuilder.setFlag(1);
        chatBuilder.setFileName(fileName);
        chatBuilder.setMimeType(mimeType);
        chatBuilder.setThumbnail(thumbnailPath);
        //end

        if (!filePath.equals("")) {
            long length = new File(filePath).length();
            AppConfig.log.info("filelength:" + length);
            chatBuilder.setFileLength((int) length);
        }

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setChat(chatBuilder.build());
        //end

        AppDatabaseHelper.saveChatMessage(chatId, textMessage, timeStamp, 0, 1, 0, destinationNumber,
                "", messageType.ordinal(), filePath, "", "", thumbnailPath, 0L, false);

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CHAT_RQT);
    }

    /**
     * Creates a channel for userId with the given channel id, name, type and url.
     * updateChannelInfo sends the same five inputs in a ChannelInfo3 under
     * E_UPDATE_CHANNEL_INFO_RQT, while this one uses CreateUserChannel under
     * E_CREATE_USER_CHANNEL_RQT.
     */
    public ByteArrayOutputStream createUserChannel(String userId, String channelId,
                                                   String name, Messages.ChannelType channelType,
                                                   String url) {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //CreateUserChannel builder
        Messages.CreateUserChannel.Builder createUserChannelBuilder = Messages.CreateUserChannel.newBuilder();
        createUserChannelBuilder.setHeader(headerBuilder.build());
        createUserChannelBuilder.setUserId(userId);
        createUserChannelBuilder.setChannelId(channelId);
        createUserChannelBuilder.setName(name);
        createUserChannelBuilder.setChannelType(channelType);
        createUserChannelBuilder.setUrl(url);
        //end

        //Settings builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setCreateUserChannel(createUserChannelBuilder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_CREATE_USER_CHANNEL_RQT);
    }

    /**
     * Builds the login request in a fixed order: fetch and store the push token, possibly hash the
     * password according to a stored setting, gather OS, app, device and foreground details, then
     * attach stored app details without their secret. Besides returning the packet, it writes the
     * setings_fcmid setting and AppConfig.isForegroundLogin, so calling it changes app state even
     * if the packet is never sent.
     */
    public ByteArrayOutputStream login(String password, String userId, String fallbackPushToken, String clientInfo) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // The header uses the userId argument rather than AppConfig.currentUserId, and the same
        // userId is used below when the password is hashed in mode 2.
        headerBuilder.setUserId(userId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //the given token is used only when the push token can't be read
        String pushToken;
        // Two nested try blocks keep the failures apart: if reading the token throws,
        // fallbackPushToken is sent and nothing is stored; if only storing throws, the fetched
        // token is still sent.
        try {
            pushToken = FirebaseInstanceId.getInstance().getToken();
            try {
                // A null token becomes an empty string, so the stored setting and the protobuf
                // setter, which rejects null, both receive a string.
                if (pushToken == null) {
                    pushToken = "";
                }
                AppDatabaseHelper.updateSettingField("setings_fcmid", pushToken);
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            pushToken = fallbackPushToken;
        }
        AppConfig.log.info("PushDevToken:" + pushToken);

        // setings_needupdatedpassword selects the password form: 1 sends getHash(password), 2
        // sends getHash(userId + password), and any other value sends the password as passed. The
        // setting is read a second time in the else branch, so two reads happen whenever the first
        // one is not 1.
        if (AppDatabaseHelper.getSettingInt("setings_needupdatedpassword") == 1) {
            password = MediaUtils.getHash(password);
        } else if (AppDatabaseHelper.getSettingInt("setings_needupdatedpassword") == 2) {
            password = MediaUtils.getHash(userId + password);
        }

        //Login builder
        Message.Login.Builder loginBuilder = Message.Login.newBuilder();
        loginBuilder.setHeader(headerBuilder.build());
        loginBuilder.setPassword(password);
        loginBuilder.setDeviceType(CallTypes.DeviceType.E_ANDROID);
        // Build.VERSION.RELEASE is the device's user-visible OS version string, sent as is.
        loginBuilder.setOsVersion(Build.VERSION.RELEASE);
        loginBuilder.setPushToken(pushToken);
        loginBuilder.setClientInfo(clientInfo);
        // The authority comes from the static IAmLiveDataProvider.authority field, read at the
        // moment the login is built.
        loginBuilder.setAuthority(IAmLiveDataProvider.authority);
        try {
            // If the package lookup throws, the stack trace is printed and appVersion stays unset,
            // since the exception skips the setter; the rest of the login is still built and sent.
            AppConfig.log.info("App Version:" + CACommonService.appContext.getPackageManager()
                    .getPackageInfo(CACommonService.appContext.getPackageName(), 0).versionName);
            loginBuilder.setAppVersion(CACommonService.appContext.getPackageManager()
                    .getPackageInfo(CACommonService.appContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        loginBuilder.setDeviceInfo(DeviceInfo.getInfo());
        // ANDROID_ID is read through Settings.Secure by its literal key and logged before being
        // placed in the uniqueId field.
        String uniqueId = Settings.Secure.getString(CACommonService.appContext.getContentResolver(), "android_id");
        AppConfig.log.info("uniqueid:" + uniqueId);
        loginBuilder.setUniqueId(uniqueId);
        AppConfig.log.info("isappforeground while login:" + AppConfig.isAppInForeground);
        // The foreground flag sent is AppConfig.isAppInForeground (the app is in the foreground).
        // AppConfig.isForegroundLogin records what was sent.
        if (!AppConfig.isAppInForeground) {
            AppConfig.isForegroundLogin = false;
            loginBuilder.setForeground(false);
        } else {
            AppConfig.isForegroundLogin = true;
            loginBuilder.setForeground(true);
        }

        //app details are attached without the secret, only when at least one of them is stored
        Cursor cursor = AppDatabaseHelper.getAppDetailsRows();
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            AppConfig.log.info("app details available.setting app details");
            // The secret is read only for the attach check below: a row whose only non-empty value
            // is the secret still causes details to be attached, with all four sent fields empty.
            String appName = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappname"));
            String customerId = cursor.getString(cursor.getColumnIndexOrThrow("appdetailscustomerid"));
            String appId = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappid"));
            String appSecret = cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappsecrete"));
            CallTypes.AppDetails.Builder appDetailsBuilder = CallTypes.AppDetails.newBuilder();
            appDetailsBuilder.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappname")));
            appDetailsBuilder.setCustomerId(cursor.getString(cursor.getColumnIndexOrThrow("appdetailscustomerid")));
            appDetailsBuilder.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("appdetailsappid")));
            // The secret is always sent empty in a login, whatever the stored row holds; activate
            // is the builder that sends the stored secret.
            appDetailsBuilder.setAppSecret("");
            if (!appName.equals("") || !appId.equals("") || !customerId.equals("") || !appSecret.equals("")) {
                loginBuilder.setAppDetails(appDetailsBuilder);
            }
        }
        // Closed on both paths, with or without a row, before the envelope is built.
        cursor.close();
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setLogin(loginBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_LOGIN_RQT);
    }

    /**
     * Signals typing state to destination for a conversation id; the typing flag carries both
     * start and stop, so the same request type serves both and only the flag tells them apart.
     */
    public ByteArrayOutputStream isTyping(String destination, String callId, boolean typing) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //IsTyping builder
        Message.IsTyping.Builder isTypingBuilder = Message.IsTyping.newBuilder();
        isTypingBuilder.setHeader(headerBuilder.build());
        isTypingBuilder.setUserId(destination);
        isTypingBuilder.setCallId(callId);
        isTypingBuilder.setTyping(typing);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setIsTyping(isTypingBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_IS_TYPING_RQT);
    }

    /**
     * Sends local ICE candidates for a stream call: the candidates are appended in list order with
     * the given SendDirection as iceInfo, and the request is framed as a Settings2 stream packet.
     */
    public ByteArrayOutputStream sendIceCandidatesInStream(String callId, List<String> iceCandidates, ImageProto.SendDirection iceInfo) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //SendIceCandidatesInStream builder
        Messages.SendIceCandidatesInStream.Builder builder = Messages.SendIceCandidatesInStream.newBuilder();
        builder.setHeader(headerBuilder.build());
        builder.setCallId(callId);
        builder.addAllCandidates(iceCandidates);
        builder.setIceInfo(iceInfo);
        //end

        //Settings builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setSendIceCandidatesInStream(builder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_SEND_ICE_CANDIDATES_IN_STREAM_RQT);
    }

    /**
     * Sends ICE candidates in a direct call to userId, carrying two separate candidate lists in
     * their given order; an empty list leaves its repeated field empty, and the header still names
     * the local user as sender.
     */
    public ByteArrayOutputStream sendIceCandidatesInDirectAvCall(String callId, List<String> iceCandidates,
                                                                 ImageProto.SendDirection iceInfo, String userId,
                                                                 List<String> otherCandidates) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //SendIceCandidatesInDirectAvCall builder
        Message.SendIceCandidatesInDirectAvCall.Builder builder = Message.SendIceCandidatesInDirectAvCall.newBuilder();
        builder.setHeader(headerBuilder.build());
        builder.setCallId(callId);
        builder.addAllCandidates(iceCandidates);
        builder.setIceInfo(iceInfo);
        builder.setUserId(userId);
        builder.addAllOtherCandidates(otherCandidates);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSendIceCandidatesInDirectAvCall(builder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_DIRECT_AV_CALL_RQT);
    }

    /**
     * Asks which of the given numbers belong to app users. The count field is numbers.size() and
     * the numbers follow in list order, so three numbers give count 3 and three entries. The brand
     * pin is read from the stored setting setings_brandpin each time this is built.
     */
    public ByteArrayOutputStream isAppContact(List<String> numbers) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //IsAppContact builder
        Message.IsAppContact.Builder isAppContactBuilder = Message.IsAppContact.newBuilder();
        isAppContactBuilder.setHeader(headerBuilder.build());
        isAppContactBuilder.setCount(numbers.size());
        // ListIterable hands protobuf the list's own iterator without copying it, so the numbers
        // are read from the live list during this call.
        isAppContactBuilder.addAllNumbers(new ListIterable<>(numbers));
        isAppContactBuilder.setBrandPin(AppDatabaseHelper.getSettingString("setings_brandpin"));
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setIsAppContact(isAppContactBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_IS_APP_CONTACT_RQT);
    }

    /**
     * Adds numbers to the user's contacts. The count, the numbers and one ContactType per number
     * are sent, so the three stay aligned by index: the contact type at position 2 describes the
     * number at position 2.
     */
    public ByteArrayOutputStream addNumbers(List<String> numbers, int source) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //AddNum builder
        Message.AddNum.Builder addNumBuilder = Message.AddNum.newBuilder();
        addNumBuilder.setHeader(headerBuilder.build());
        addNumBuilder.setCount(numbers.size());
        addNumBuilder.addAllNumbers(new ListIterable<>(numbers));
        //one contact type per number: 0 means phone contacts, anything else custom contacts
        List<Message.ContactType> contactTypes = new ArrayList<>();
        // source 0 marks every number as E_PHONE_CONTACT and any other value marks every number as
        // E_CUSTOM_CONTACT; three numbers with source 2 give three E_CUSTOM_CONTACT entries. One
        // request never mixes the two types.
        if (source == 0) {
            for (String number : numbers) {
                contactTypes.add(Message.ContactType.E_PHONE_CONTACT);
            }
            addNumBuilder.addAllContactTypes(contactTypes);
        } else {
            for (String number : numbers) {
                contactTypes.add(Message.ContactType.E_CUSTOM_CONTACT);
            }
            addNumBuilder.addAllContactTypes(contactTypes);
        }
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setAddNum(addNumBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_ADD_NUM_RQT);
    }


    //friend shared channel info rsp
    public ByteArrayOutputStream friendSharedChannelInfoRsp(boolean accept, String streamId) {
        //friendSharedChannelInfoRsp builder
        Messages.Response2.Builder friendSharedChannelInfoRspRqtBuilder = Messages.Response2.newBuilder();
        // Answers a shared-channel invitation for the stream id: accept true returns E_200_OK and
        // false returns E_409_NOTALLOWED, both sent as a Response2 in Settings2 under the same
        // type code.
        friendSharedChannelInfoRspRqtBuilder.setSequence(StatusCodes.lastSyncTime++);
        friendSharedChannelInfoRspRqtBuilder.setUserId(AppConfig.currentUserId);
        friendSharedChannelInfoRspRqtBuilder.setStreamId(streamId);

        if (accept)
            friendSharedChannelInfoRspRqtBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        else
            friendSharedChannelInfoRspRqtBuilder.setReturnCode(ImageProto.ReturnCode.E_409_NOTALLOWED);
        //end


        //Setting builder
        Messages.Settings2.Builder settingsBuilder  = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setResponse2(friendSharedChannelInfoRspRqtBuilder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_FRIEND_SHARED_CHANNEL_INFO_RSP);
    }

    //call answer Rsp
    public ByteArrayOutputStream callAnswerRsp()  {

        //CallAnswerRsp builder
        Message.CallAnswerRsp.Builder callAnswerRspBuilder = Message.CallAnswerRsp.newBuilder();
        // Acknowledges a call answer with E_200_OK; it takes no arguments, so no call id is
        // included and only the sequence distinguishes two such responses.
        callAnswerRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callAnswerRspBuilder.setUserId(AppConfig.currentUserId);
        callAnswerRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopeBuilder = Message.Envelope.newBuilder();
        envelopeBuilder.setVersion(1);
        envelopeBuilder.setCallAnswerRsp(callAnswerRspBuilder.build());
        //end

        return buildPacket(envelopeBuilder.build(), Message.ResponseMessageType.E_CALL_ANSWER_RSP);
    }
    //callanswer rsp end


    //call info sync rsp
    public ByteArrayOutputStream callInfoSyncRsp(String callId)  {
        //CallInfoSyncRsp
        Message.CallInfoSyncRsp.Builder callInfoSyncRspBuilder = Message.CallInfoSyncRsp.newBuilder();
        // Acknowledges a call-info sync for the given call id with E_200_OK and the local user id,
        // in the Envelope's callInfoSyncRsp field.
        callInfoSyncRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callInfoSyncRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        callInfoSyncRspBuilder.setUserId(AppConfig.currentUserId);
        callInfoSyncRspBuilder.setCallId(callId);

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setCallInfoSyncRsp(callInfoSyncRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CALL_INFO_SYNC_RSP);
    }
    //call info sync rsp


    //start User Stream stop rqt
    public ByteArrayOutputStream userStreamStop(String userid,//userId
                                                long Timestamp//timestamp
    ) {
        //Header builder
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Stops a stream. The Record2 carries the userid argument and the caller's timestamp,
        // while the header keeps AppConfig.currentUserId; it is framed as E_USER_STREAM_STOP_RQT
        // inside Settings2.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //Builder
        Messages.Record2.Builder userStreamStopRqtBuilder  = Messages.Record2.newBuilder();

        userStreamStopRqtBuilder.setHeader(headerBuilder.build());      //set header
        userStreamStopRqtBuilder.setUserId(userid);                     //set userId
        userStreamStopRqtBuilder.setTimestamp(Timestamp);
        //end

        //Setting builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setRecord2(userStreamStopRqtBuilder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STREAM_STOP_RQT);
    }
    //end stream stop rqt

    public ByteArrayOutputStream directAvCallHoldUnholdReq(String destination,
                                                           CallTypes.CallType callType,
                                                           String callid, boolean holdOrUnhold
    ) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        // Asks to hold or unhold a direct call: the hold field takes holdOrUnhold as passed, so
        // true and false use the same request type. All four inputs are logged before the message
        // is built.
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        AppConfig.log.info("hold destination:"+destination);
        AppConfig.log.info("hold calltype:"+callType);
        AppConfig.log.info("hold callid:"+callid);
        AppConfig.log.info("hold holdorunhold:"+holdOrUnhold);
        //DirectAvCallHoldUnholdReq Builder
        Message.DirectAvCallHoldUnholdReq.Builder directAvCallHoldUnholdReq = Message.DirectAvCallHoldUnholdReq.newBuilder();
        directAvCallHoldUnholdReq.setHeader(headerBuilder.build());
        directAvCallHoldUnholdReq.setUserId(destination);
        directAvCallHoldUnholdReq.setCallType(callType);
        directAvCallHoldUnholdReq.setCallId(callid);
        directAvCallHoldUnholdReq.setHold(holdOrUnhold);
        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAvCallHoldUnholdReq(directAvCallHoldUnholdReq.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_RQT);
    }

    /**
     * Acknowledges a read receipt for chatId, which is placed in callId, with E_200_OK.
     * selfChatReadRsp builds the same ChatReadRsp class but places it in a different Envelope
     * field with its own type code.
     */
    public ByteArrayOutputStream chatReadRsp(String source, String chatId) {
        Message.ChatReadRsp.Builder chatReadRspBuilder = Message.ChatReadRsp.newBuilder();

        chatReadRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatReadRspBuilder.setUserId(AppConfig.currentUserId);
        chatReadRspBuilder.setCallId(chatId);
        chatReadRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setChatReadRsp(chatReadRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CHAT_READ_RSP);
    }

    /**
     * Reports delivery of chatId to peerNumber with the caller's time; the status field is fixed
     * at 1 for every delivery built here, so the arguments are the only values that vary.
     */
    public ByteArrayOutputStream chatDelivery(String peerNumber, String chatId, long currentTime)      {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //ChatDelivery builder
        Message.ChatDelivery.Builder chatdelivery = Message.ChatDelivery.newBuilder();
        chatdelivery.setHeader(headerBuilder.build());
        chatdelivery.setUserId(peerNumber);
        chatdelivery.setCallId(chatId);
        chatdelivery.setTimestamp(currentTime);
        chatdelivery.setStatus(1);
        //end

        //Envelope builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setChatDeliveryRqt(chatdelivery.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_CHAT_DELIVERY_RQT);
    }

    /**
     * Reports delivery of a group message with the same field placement as groupChatRead: groupId
     * in userId, chatId in callId and senderNumber in groupId, with status fixed at 1.
     */
    public ByteArrayOutputStream groupChatDelivery(String groupId, String chatId,
                                                   long currentTime,String senderNumber)      {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //groupchatdelivery builder
        Message.GroupChatDelivery.Builder groupchatdelivery = Message.GroupChatDelivery.newBuilder();
        groupchatdelivery.setHeader(headerBuilder.build());
        groupchatdelivery.setUserId(groupId);
        groupchatdelivery.setCallId(chatId);
        groupchatdelivery.setTimestamp(currentTime);
        groupchatdelivery.setStatus(1);
        groupchatdelivery.setGroupId(senderNumber);
        //end

        //Envelope builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setGroupChatDelivery(groupchatdelivery.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_GROUP_CHAT_DELIVERY_RQT);
    }

    /**
     * Sends a DTMF tone string for the call to destination; the tone is passed through as given,
     * so a multi-character string goes out as one message.
     */
    public ByteArrayOutputStream sendDtmfToneInCall(String destination,String callId, String tone)      {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //SendDtmfToneInCall builder
        Message.SendDtmfToneInCall.Builder senddtmftoneincall = Message.SendDtmfToneInCall.newBuilder();
        senddtmftoneincall.setHeader(headerBuilder.build());
        senddtmftoneincall.setUserId(destination);
        senddtmftoneincall.setCallId(callId);
        senddtmftoneincall.setTone(tone);
        //end

        //Envelope builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setSendDtmfToneInCall(senddtmftoneincall.build());

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_SEND_DTMF_TONE_IN_CALL_RQT);
    }

    /**
     * Group counterpart of chat: groupId fills groupId and chatId fills userId, both shared
     * counters advance, and the message is saved locally before framing. The length and file rules
     * match chat.
     */
    public ByteArrayOutputStream groupChat(String chatId,String groupId,
                                           String textMessage,long timeStamp,
                                           Message.MessageType messageType,
                                           String filePath, String fileName,
                                           String mimeType, String thumbnailPath)  {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //GroupChat builder
        Message.GroupChat.Builder groupChatBuilder = Message.GroupChat.newBuilder();
        groupChatBuilder.setHeader(headerBuilder.build());
        groupChatBuilder.setGroupId(groupId);
        groupChatBuilder.setUserId(chatId);
        groupChatBuilder.setProtocolVersion(StatusCodes.protocolVersion++);
        groupChatBuilder.setTimestamp(timeStamp);
        groupChatBuilder.setMessageType(messageType);
        groupChatBuilder.setMessageLength(textMessage.length());
        groupChatBuilder.setMessage(textMessage);
        groupChatBuilder.setFlag(1);
        groupChatBuilder.setFileName(fileName);
        groupChatBuilder.setMimeType(mimeType);
        groupChatBuilder.setThumbnail(thumbnailPath);
        //end

        if(!filePath.equals(""))
        { long length = new File(filePath).length();
            AppConfig.log.info("filelength:"+length);
            groupChatBuilder.setFileLength((int)length);}
        else
            AppConfig.log.info("filelength not a file transfer");

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupChat(groupChatBuilder.build());
        //end

        AppDatabaseHelper.saveChatMessage(chatId, textMessage, timeStamp, 0, 1, 1, AppConfig.currentUserId,
                groupId, messageType.ordinal(), filePath, "", "", thumbnailPath, 0L, false);

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_CHAT_RQT);

    }


    /**
     * Sends changed channel details for userId and channelId in a ChannelInfo3, using the same
     * five inputs as createUserChannel but under E_UPDATE_CHANNEL_INFO_RQT.
     */
    public ByteArrayOutputStream updateChannelInfo(String userId,String channelId,
                                                   String name, Messages.ChannelType channelType,
                                                   String url)  {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //UpdateChannelInfo builder
        Messages.ChannelInfo3.Builder channelInfoBuilder = Messages.ChannelInfo3.newBuilder();
        channelInfoBuilder.setHeader(headerBuilder.build());
        channelInfoBuilder.setUserId(userId);
        channelInfoBuilder.setChannelId(channelId);
        channelInfoBuilder.setName(name);
        channelInfoBuilder.setChannelType(channelType);
        channelInfoBuilder.setUrl(url);
        //end


        //Settings builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setChannelInfo3(channelInfoBuilder.build());
        //end

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_UPDATE_CHANNEL_INFO_RQT);
    }

    /**
     * Updates a group's name and picture: groupPicPath is sent in the info field and destination
     * in userId, while the header names the local user.
     */
    public ByteArrayOutputStream updateGroupInfo(String destination, String groupId, String groupName, String groupPicPath)   {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder =ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //Updategroup Builder
        Message.UpdateGroupInfo.Builder updateGroupInfoBuilder = Message.UpdateGroupInfo.newBuilder();
        updateGroupInfoBuilder.setHeader(headerBuilder.build());
        updateGroupInfoBuilder.setUserId(destination);
        updateGroupInfoBuilder.setGroupId(groupId);
        updateGroupInfoBuilder.setName(groupName);
        updateGroupInfoBuilder.setInfo(groupPicPath);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUpdateGroupInfo(updateGroupInfoBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_UPDATE_GROUP_INFO_RQT);
    }

    /**
     * Sends ICE candidates for a regular call inside an Envelope; it has the same fields as the
     * stream version, and lacks the user id and second candidate list of the direct-call version.
     */
    public ByteArrayOutputStream sendIceCandidatesInCall(String callId, List<String> iceCandidates, ImageProto.SendDirection iceInfo)  {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //SendIceCandidatesInCall builder
        Message.SendIceCandidatesInCall.Builder builder = Message.SendIceCandidatesInCall.newBuilder();
        builder.setHeader(headerBuilder.build());
        builder.setCallId(callId);
        builder.addAllCandidates(iceCandidates);
        builder.setIceInfo(iceInfo);
        //end


        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSendIceCandidatesInCall(builder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SEND_ICE_CANDIDATES_IN_CALL_RQT);
    }

    /**
     * Requests presence for the given user ids in list order; an empty list produces a request
     * that names no users.
     */
    public ByteArrayOutputStream getPresence(List<String> appMembers)  {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //GetPresence rqt
        Message.GetPresence.Builder getPresence = Message.GetPresence.newBuilder();
        getPresence.setHeader(headerBuilder.build());
        getPresence.addAllUserIds(appMembers);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGetPresence(getPresence.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GET_PRESENCE_RQT);
    }

    /**
     * Acknowledges a call-ended notice with E_200_OK; no call id is sent, so the sequence is the
     * only value that differs between two of these.
     */
    public ByteArrayOutputStream callEndedRsp() {
        Message.CallEndedRsp.Builder callEndedRspBuilder = Message.CallEndedRsp.newBuilder();
        callEndedRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callEndedRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        callEndedRspBuilder.setUserId(AppConfig.currentUserId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setCallEndedRsp(callEndedRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CALL_ENDED_RSP);
    }

    /**
     * Requests the URLs tied to a brand pin. Here the pin comes from the caller, whereas
     * isAppContact reads it from the stored settings.
     */
    public ByteArrayOutputStream getBrandPinUrls(String brandPin) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //GetBrandPinUrls builder
        Message.GetBrandPinUrls.Builder getBrandPinUrlsBuilder = Message.GetBrandPinUrls.newBuilder();
        getBrandPinUrlsBuilder.setHeader(headerBuilder.build());
        getBrandPinUrlsBuilder.setBrandPin(brandPin);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGetBrandPinUrls(getBrandPinUrlsBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GET_BRAND_PIN_URLS_RQT);
    }

    /**
     * Acknowledgement request for a hold/unhold change, with the same fields as
     * directAvCallHoldUnholdReq but in DirectAvCallHoldUnholdAckReq under its own type code.
     */
    public ByteArrayOutputStream directAvCallHoldUnholdAckReq(String destination,
                                                              CallTypes.CallType callType,
                                                              String callid, boolean holdOrUnhold) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //DirectAvCallHoldUnholdAckReq Builder
        Message.DirectAvCallHoldUnholdAckReq.Builder holdUnholdAckReq = Message.DirectAvCallHoldUnholdAckReq.newBuilder();
        holdUnholdAckReq.setHeader(headerBuilder.build());
        holdUnholdAckReq.setUserId(destination);
        holdUnholdAckReq.setCallType(callType);
        holdUnholdAckReq.setCallId(callid);
        holdUnholdAckReq.setHold(holdOrUnhold);
        //end

        //Envelope Builder
        Message.Envelope.Builder genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setDirectAvCallHoldUnholdAckReq(holdUnholdAckReq.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_DIRECT_AV_CALL_HOLD_UNHOLD_ACK_RQT);
    }

    /**
     * Acknowledges a delivery receipt for chatId with E_200_OK; selfChatDeliveryRsp builds the
     * same class in the Envelope's selfChatDeliveryRsp field instead.
     */
    public ByteArrayOutputStream chatDeliveryRsp(String source, String chatId) {
        Message.ChatDeliveryRsp.Builder chatDeliveryRspBuilder = Message.ChatDeliveryRsp.newBuilder();

        chatDeliveryRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatDeliveryRspBuilder.setUserId(AppConfig.currentUserId);
        chatDeliveryRspBuilder.setCallId(chatId);
        chatDeliveryRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setChatDeliveryRsp(chatDeliveryRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CHAT_DELIVERY_RSP);
    }

    /**
     * Reports that chatId from peerNumber was read at the caller's timestamp; unlike chatDelivery,
     * no status field is set, and the message goes in the chatReadRqt field.
     */
    public ByteArrayOutputStream chatRead(String peerNumber, String chatId, long timestamp) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //ChatRead builder
        Message.ChatRead.Builder chatReadBuilder = Message.ChatRead.newBuilder();
        chatReadBuilder.setHeader(headerBuilder.build());
        chatReadBuilder.setUserId(peerNumber);
        chatReadBuilder.setCallId(chatId);
        chatReadBuilder.setTimestamp(timestamp);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setChatReadRqt(chatReadBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CHAT_READ_RQT);
    }

    /**
     * Updates the user's own profile name, status and image url. The current user id is logged
     * first, and the Profile is handed over as a builder, which protobuf builds when it is set.
     */
    public ByteArrayOutputStream setProfile(String name, String status, String imageUrl) {
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        AppConfig.log.info("set profile test:" + AppConfig.currentUserId);
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        //SetProfile builder
        Message.SetProfile.Builder setProfileBuilder = Message.SetProfile.newBuilder();
        setProfileBuilder.setHeader(headerBuilder.build());
        ImageProto.Profile.Builder profileBuilder = ImageProto.Profile.newBuilder();
        profileBuilder.setName(name);
        profileBuilder.setStatus(status);
        profileBuilder.setImageUrl(imageUrl);
        setProfileBuilder.setProfile(profileBuilder);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSetProfile(setProfileBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SET_PROFILE_RQT);
    }

    /**
     * Acknowledges a session-in-progress message with E_200_OK; no call id is included.
     */
    public ByteArrayOutputStream callSessionInProgressSdpRsp() {
        Message.CallSessionInProgressSdpRsp.Builder sessionInProgressRspBuilder = Message.CallSessionInProgressSdpRsp.newBuilder();
        sessionInProgressRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        sessionInProgressRspBuilder.setUserId(AppConfig.currentUserId);
        sessionInProgressRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setCallSessionInProgressSdpRsp(sessionInProgressRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CALL_SESSION_IN_PROGRESS_SDP_RSP);
    }

    /**
     * Acknowledges a direct call start for the call id with E_200_OK; the answer, ringing and end
     * responses below build the same four fields in their own message classes.
     */
    public ByteArrayOutputStream directAudioVideoCallStartRsp(String callId) {
        Message.DirectAudioVideoCallStartRsp.Builder callStartRspBuilder = Message.DirectAudioVideoCallStartRsp.newBuilder();
        callStartRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callStartRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        callStartRspBuilder.setUserId(AppConfig.currentUserId);
        callStartRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAudioVideoCallStartRsp(callStartRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_START_RSP);
    }

    /**
     * Same ChatRsp content as chatRsp, but placed in the Envelope's selfChatRsp field and typed
     * E_SELF_CHAT_RSP, so the field choice and the type code are what separate the two.
     */
    public ByteArrayOutputStream selfChatRsp(String source, String chatId) {
        Message.ChatRsp.Builder chatRspBuilder = Message.ChatRsp.newBuilder();

        chatRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatRspBuilder.setUserId(AppConfig.currentUserId);
        chatRspBuilder.setCallId(chatId);
        chatRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSelfChatRsp(chatRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SELF_CHAT_RSP);
    }

    /**
     * Ends a regular call. The reason is free text here, unlike directAudioVideoCallEnd, which
     * takes an integer reason plus a detail string.
     */
    public ByteArrayOutputStream callEnd(String destination, String callId, String reason) {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //CallEnd builder
        Message.CallEnd.Builder callEndBuilder = Message.CallEnd.newBuilder();
        callEndBuilder.setHeader(headerBuilder.build());
        callEndBuilder.setUserId(destination);
        callEndBuilder.setCallId(callId);
        callEndBuilder.setReason(reason);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setCallEnd(callEndBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CALL_END_RQT);
    }

    /**
     * Acknowledges a SIP user event with E_200_OK and the current user id; no event detail is
     * echoed back.
     */
    public ByteArrayOutputStream sipUserEventRsp() {
        Message.SipUserEventRsp.Builder sipUserEventRspBuilder = Message.SipUserEventRsp.newBuilder();
        sipUserEventRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        sipUserEventRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        sipUserEventRspBuilder.setUserId(AppConfig.currentUserId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSipUserEventRsp(sipUserEventRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SIP_USER_EVENT_RSP);
    }

    /**
     * Acknowledges a direct call answer for the call id with E_200_OK.
     */
    public ByteArrayOutputStream directAudioVideoCallAnswerRsp(String callId) {
        Message.DirectAudioVideoCallAnswerRsp.Builder callAnswerRspBuilder = Message.DirectAudioVideoCallAnswerRsp.newBuilder();
        callAnswerRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callAnswerRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        callAnswerRspBuilder.setUserId(AppConfig.currentUserId);
        callAnswerRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAudioVideoCallAnswerRsp(callAnswerRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_ANSWER_RSP);
    }

    /**
     * Same ChatDeliveryRsp content as chatDeliveryRsp, placed in the Envelope's
     * selfChatDeliveryRsp field and typed E_SELF_CHAT_DELIVERY_RSP.
     */
    public ByteArrayOutputStream selfChatDeliveryRsp(String source, String chatId) {
        Message.ChatDeliveryRsp.Builder chatDeliveryRspBuilder = Message.ChatDeliveryRsp.newBuilder();

        chatDeliveryRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatDeliveryRspBuilder.setUserId(AppConfig.currentUserId);
        chatDeliveryRspBuilder.setCallId(chatId);
        chatDeliveryRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSelfChatDeliveryRsp(chatDeliveryRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SELF_CHAT_DELIVERY_RSP);
    }

    /**
     * Acknowledges a group read receipt: groupId is stored in callId and chatId in groupId, the
     * same placement groupChatRsp and groupChatDeliveryRsp use.
     */
    public ByteArrayOutputStream groupChatReadRsp(String source, String groupId, String chatId) {
        Message.GroupChatReadRsp.Builder groupChatReadRspBuilder = Message.GroupChatReadRsp.newBuilder();

        groupChatReadRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        groupChatReadRspBuilder.setUserId(AppConfig.currentUserId);
        groupChatReadRspBuilder.setCallId(groupId);
        groupChatReadRspBuilder.setGroupId(chatId);
        groupChatReadRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupChatReadRsp(groupChatReadRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_CHAT_READ_RSP);
    }

    /**
     * Acknowledges a presence change with E_200_OK; no target user is named in the response.
     */
    public ByteArrayOutputStream userPresenceChangedRsp() {
        Message.UserPresenceChangedRsp.Builder presenceChangedRspBuilder = Message.UserPresenceChangedRsp.newBuilder();
        presenceChangedRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        presenceChangedRspBuilder.setUserId(AppConfig.currentUserId);
        presenceChangedRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserPresenceChangedRsp(presenceChangedRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_PRESENCE_CHANGED_RSP);
    }

    /**
     * Acknowledges a direct call end for the call id with E_200_OK.
     */
    public ByteArrayOutputStream directAudioVideoCallEndRsp(String callId) {
        Message.DirectAudioVideoCallEndRsp.Builder callEndRspBuilder = Message.DirectAudioVideoCallEndRsp.newBuilder();
        callEndRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        callEndRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        callEndRspBuilder.setUserId(AppConfig.currentUserId);
        callEndRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAudioVideoCallEndRsp(callEndRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_END_RSP);
    }

    /**
     * Same ChatReadRsp content as chatReadRsp, placed in the Envelope's selfChatReadRsp field and
     * typed E_SELF_CHAT_READ_RSP.
     */
    public ByteArrayOutputStream selfChatReadRsp(String source, String chatId) {
        Message.ChatReadRsp.Builder chatReadRspBuilder = Message.ChatReadRsp.newBuilder();

        chatReadRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        chatReadRspBuilder.setUserId(AppConfig.currentUserId);
        chatReadRspBuilder.setCallId(chatId);
        chatReadRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setSelfChatReadRsp(chatReadRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_SELF_CHAT_READ_RSP);
    }

    /**
     * Acknowledges a received group message with E_200_OK, placing groupId in callId and chatId in
     * groupId.
     */
    public ByteArrayOutputStream groupChatRsp(String groupId, String source, String chatId) {
        Message.GroupChatRsp.Builder groupChatRspBuilder = Message.GroupChatRsp.newBuilder();

        groupChatRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        groupChatRspBuilder.setUserId(AppConfig.currentUserId);
        groupChatRspBuilder.setCallId(groupId);
        groupChatRspBuilder.setGroupId(chatId);
        groupChatRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupChatRsp(groupChatRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_CHAT_RSP);
    }

    /**
     * Requests the user's group list; the header is the only content, so consecutive requests
     * differ only in their sequence.
     */
    public ByteArrayOutputStream pullMyGroupList() {
        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //PullMyGroupList builder
        Message.PullMyGroupList.Builder pullMyGroupListBuilder = Message.PullMyGroupList.newBuilder();
        pullMyGroupListBuilder.setHeader(headerBuilder.build());
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setPullMyGroupList(pullMyGroupListBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_PULL_MY_GROUP_LIST_RQT);
    }

    /**
     * Acknowledges a ringing notice for the call id with E_200_OK.
     */
    public ByteArrayOutputStream directAudioVideoCall180RingingRsp(String callId) {
        Message.DirectAudioVideoCall180RingingRsp.Builder ringingRspBuilder = Message.DirectAudioVideoCall180RingingRsp.newBuilder();
        ringingRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        ringingRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        ringingRspBuilder.setUserId(AppConfig.currentUserId);
        ringingRspBuilder.setCallId(callId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setDirectAudioVideoCall180RingingRsp(ringingRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_DIRECT_AUDIO_VIDEO_CALL_180_RINGING_RSP);
    }

    /**
     * Acknowledges an add-admins notice for a channel: the channel id goes in channelId and
     * ownerName in callId, and the response is framed as a stream packet.
     */
    public ByteArrayOutputStream addAdminsToChannelRsp(String channelId, String ownerName) {
        Messages.AddAdminsToChannelRsp.Builder addAdminsRspBuilder = Messages.AddAdminsToChannelRsp.newBuilder();
        addAdminsRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        addAdminsRspBuilder.setUserId(AppConfig.currentUserId);
        addAdminsRspBuilder.setCallId(ownerName);
        addAdminsRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        addAdminsRspBuilder.setChannelId(channelId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setAddAdminsToChannelRsp(addAdminsRspBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_ADD_ADMINS_TO_CHANNEL_RSP);
    }

    /**
     * Acknowledges a group delivery receipt with E_200_OK, placing groupId in callId and chatId in
     * groupId.
     */
    public ByteArrayOutputStream groupChatDeliveryRsp(String groupId, String source, String chatId) {
        Message.GroupChatDeliveryRsp.Builder deliveryRspBuilder = Message.GroupChatDeliveryRsp.newBuilder();

        deliveryRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        deliveryRspBuilder.setCallId(groupId);
        deliveryRspBuilder.setUserId(AppConfig.currentUserId);
        deliveryRspBuilder.setGroupId(chatId);
        deliveryRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupChatDeliveryRsp(deliveryRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_CHAT_DELIVERY_RSP);
    }

    /**
     * Acknowledges a typing notice with only the sequence and E_200_OK; unlike the other responses
     * here, no user id is set.
     */
    public ByteArrayOutputStream isTypingRsp() {
        Message.IsTypingRsp.Builder isTypingRspBuilder = Message.IsTypingRsp.newBuilder();
        isTypingRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        isTypingRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setIsTypingRsp(isTypingRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_IS_TYPING_RSP);
    }

    /**
     * Acknowledges a profile change of targetUserId with E_200_OK, naming the local user as
     * responder.
     */
    public ByteArrayOutputStream userProfileChangedRsp(String targetUserId) {
        Message.UserProfileChangedRsp.Builder profileChangedRspBuilder = Message.UserProfileChangedRsp.newBuilder();
        profileChangedRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        profileChangedRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        profileChangedRspBuilder.setUserId(AppConfig.currentUserId);
        profileChangedRspBuilder.setTargetUserId(targetUserId);

        Message.Envelope.Builder envelopBuilder = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserProfileChangedRsp(profileChangedRspBuilder.build());

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_PROFILE_CHANGED_RSP);
    }


    /**
     * Tells the server the user stopped watching streamId of destination; the Envelope4 carries
     * the header, the destination user and the stream id inside Settings2.
     */
    public ByteArrayOutputStream userStreamStopViewing(String destination,String streamId) {

        //Header Builder start
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //Envelope4 builder
        Messages.Envelope4.Builder envelopeUserStreamStopViewing = Messages.Envelope4.newBuilder();
        envelopeUserStreamStopViewing.setHeader(headerBuilder.build());
        envelopeUserStreamStopViewing.setUserId(destination);
        envelopeUserStreamStopViewing.setStreamId(streamId);
        //end

        //Settings builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setEnvelope4(envelopeUserStreamStopViewing.build());
        //end

        ByteArrayOutputStream bytestrem = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STREAM_STOP_VIEWING_RQT);
        return bytestrem;
    }

    /**
     * Creates a group named groupName for destination; members are sent as one string, so how
     * several members are joined into it is left to the caller.
     */
    public ByteArrayOutputStream createGroup(String destination,String groupName,String groupMembers)  {
        AppConfig.log.info("Sending create group req");
        //Header Builder start
        ImageProto.Header.Builder headerBuilder  = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        //CreateGroup Builder
        Message.CreateGroup.Builder createGroupBuilder  = Message.CreateGroup.newBuilder();
        createGroupBuilder.setHeader(headerBuilder.build());
        createGroupBuilder.setUserId(destination);
        createGroupBuilder.setGroupName(groupName);
        createGroupBuilder.setMembers(groupMembers);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setCreateGroup(createGroupBuilder.build());
        //end

        return buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_CREATE_GROUP_RQT);
    }

    /**
     * Requests STUN/TURN server details; the header is the only content, so consecutive requests
     * differ only in their sequence.
     */
    public ByteArrayOutputStream getStunTurn()  {
        //Header Builder start

        ImageProto.Header.Builder headerBuilder  = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //GetStunTurn builder

        Message.GetStunTurn.Builder getStunTurnMessage  = Message.GetStunTurn.newBuilder();
        getStunTurnMessage.setHeader(headerBuilder.build());
        //end

        //Envelope Builder

        Message.Envelope.Builder  genericMessage = Message.Envelope.newBuilder();
        genericMessage.setVersion(1);
        genericMessage.setGetStunTurn(getStunTurnMessage.build());
        //end

        return buildPacket(genericMessage.build(), Message.ResponseMessageType.E_GET_STUN_TURN_RQT);
    }


    /**
     * Acknowledges that destination joined, naming them as targetUserId with E_200_OK.
     */
    public ByteArrayOutputStream userJoinedRsp(String destination) {
        //UserJoinedRsp Builder

        Message.UserJoinedRsp.Builder userjoinedrspBuilder  = Message.UserJoinedRsp.newBuilder();
        userjoinedrspBuilder.setSequence(StatusCodes.lastSyncTime++);
        userjoinedrspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        userjoinedrspBuilder.setUserId(AppConfig.currentUserId);
        userjoinedrspBuilder.setTargetUserId(destination);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserJoinedRsp(userjoinedrspBuilder.build());
        //end

        ByteArrayOutputStream bytestem = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_JOINED_RSP);
        return bytestem;
    }

    /**
     * Acknowledges a shared stream: streamId plus the sender as targetUserId, with the current
     * user id and E_200_OK, in Settings2.
     */
    public ByteArrayOutputStream userSharedStreamRsp(String streamId,String destination//senderid
    ) {
        //SharedStreamRsp Builder
        Messages.UserSharedStreamRsp.Builder userSharedStreamRspBuilder  = Messages.UserSharedStreamRsp.newBuilder();

        userSharedStreamRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        userSharedStreamRspBuilder.setUserId(AppConfig.currentUserId);
        userSharedStreamRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        userSharedStreamRspBuilder.setStreamId(streamId);
        userSharedStreamRspBuilder.setTargetUserId(destination);
        //end


        //Setting Builder
        Messages.Settings2.Builder settingsBuilder  = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setUserSharedStreamRsp(userSharedStreamRspBuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_SHARED_STREAM_RSP);
        return bytestream;
    }


    /**
     * Acknowledges a started stream for streamId, with destination as targetUserId and the call
     * id; no user id field is set on this response.
     */
    public ByteArrayOutputStream userStartedStreamRsp(String streamId, String destination, String callId) {

        //userstartedstreamrsp Builder

        Messages.UserStartedStreamRsp.Builder userStartedStreamRspBuilder  = Messages.UserStartedStreamRsp
                .newBuilder();

        userStartedStreamRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        userStartedStreamRspBuilder.setStreamId(streamId);
        userStartedStreamRspBuilder.setTargetUserId(destination);
        userStartedStreamRspBuilder.setCallId(callId);
        userStartedStreamRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Settings builder
        Messages.Settings2.Builder settingsBuilder  = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setUserStartedStreamRsp(userStartedStreamRspBuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STARTED_STREAM_RSP);
        return bytestream;
    }

    /**
     * Acknowledges being added to a group with E_200_OK for the group id.
     */
    public ByteArrayOutputStream userAddedToGroupRsp(String groupId) {

        //USerAddedtoGroupRsp builder
        Message.UserAddedToGroupRsp.Builder useraddedtogrouprspbuilder  = Message.UserAddedToGroupRsp.newBuilder();

        useraddedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        useraddedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        useraddedtogrouprspbuilder.setGroupId(groupId);
        useraddedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserAddedToGroupRsp(useraddedtogrouprspbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_ADDED_TO_GROUP_RSP);

        return bytestream;



    }

    /**
     * Acknowledges a join-stream offer. Unlike most responses here, userId holds the destination
     * passed in rather than AppConfig.currentUserId.
     */
    public ByteArrayOutputStream joinStreamOfferSdpRsp(String streamId,//channel id
                                                       String destination,//receiver id
                                                       String callId//call id
    ){
        //Channel2 Builder
        Messages.Channel2.Builder joinstreamofferrsp  = Messages.Channel2.newBuilder();

        joinstreamofferrsp.setSequence(StatusCodes.lastSyncTime++);
        joinstreamofferrsp.setStreamId(streamId);
        joinstreamofferrsp.setUserId(destination);
        joinstreamofferrsp.setCallId(callId);
        joinstreamofferrsp.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Settings Builder
        Messages.Settings2.Builder settingsBuilder  = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setChannel2(joinstreamofferrsp.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_JOIN_STREAM_OFFER_SDP_TO_USER_RSP);
        return bytestream;

    }

    /**
     * Acknowledges a member's removal from a group with E_200_OK for the group id.
     */
    public ByteArrayOutputStream userDeletedToGroupRsp(String groupId) {

        //UserdeletedtogrouRsp builder
        Message.UserDeletedToGroupRsp.Builder userdeletedtogrouprspbuilder  = Message.UserDeletedToGroupRsp.newBuilder();
        userdeletedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        userdeletedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        userdeletedtogrouprspbuilder.setGroupId(groupId);
        userdeletedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        //Envelope builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserDeletedToGroupRsp(userdeletedtogrouprspbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_DELETED_TO_GROUP_RSP);
        return bytestream;
    }

    /**
     * Acknowledges a group's deletion with E_200_OK for the group id.
     */
    public ByteArrayOutputStream groupDeletedToGroupRsp(String groupId) {

        //groupdeletedtogrouprsp builder
        Message.GroupDeletedToGroupRsp.Builder userdeletdtogroupbuilder  = Message.GroupDeletedToGroupRsp.newBuilder();

        userdeletdtogroupbuilder.setSequence(StatusCodes.lastSyncTime++);
        userdeletdtogroupbuilder.setUserId(AppConfig.currentUserId);
        userdeletdtogroupbuilder.setGroupId(groupId);
        userdeletdtogroupbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setGroupDeletedToGroupRsp(userdeletdtogroupbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_GROUP_DELETED_TO_GROUP_RSP);
        return bytestream;
    }

    /**
     * Acknowledges a member leaving a group with E_200_OK for the group id.
     */
    public ByteArrayOutputStream userExitedToGroupRsp(String groupId) {

        //userexitedgrouprsp builder
        Message.UserExitedToGroupRsp.Builder userexitedtogrouprspbuilder  = Message.UserExitedToGroupRsp.newBuilder();

        userexitedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        userexitedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        userexitedtogrouprspbuilder.setGroupId(groupId);
        userexitedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUserExitedToGroupRsp(userexitedtogrouprspbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_USER_EXITED_TO_GROUP_RSP);

        return bytestream;
    }


    /**
     * Requests the details of one group by id, in a PullMyGroupDetails behind the usual header.
     */
    public ByteArrayOutputStream pullMyGroupDetails(String groupId) {
        //Builder for header
        ImageProto.Header.Builder headerBuilder  = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //PullMyGroupDetail Builder
        Message.PullMyGroupDetails.Builder proto = Message.PullMyGroupDetails.newBuilder();
        proto.setHeader(headerBuilder.build());
        proto.setGroupId(groupId);
        //end

        //Envelope builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setPullMyGroupDetails(proto.build());
        //end


        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_PULL_MY_GROUP_DETAILS_RQT);
        return bytestream;
    }

    /**
     * Acknowledges an admin being added to a group with E_200_OK for the group id.
     */
    public ByteArrayOutputStream adminAddedToGroupRsp(String groupId){

        //AdminAddedToGroup builder
        Message.AdminAddedToGroupRsp.Builder useraddedtogrouprspbuilder  = Message.AdminAddedToGroupRsp.newBuilder();

        useraddedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        useraddedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        useraddedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        useraddedtogrouprspbuilder.setGroupId(groupId);
        //end


        //Envelope builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setAdminAddedToGroupRsp(useraddedtogrouprspbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_ADMIN_ADDED_TO_GROUP_RSP);

        return bytestream;

    }

    /**
     * Acknowledges an admin being removed from a group with E_200_OK for the group id.
     */
    public ByteArrayOutputStream adminDeletedToGroupRsp(String groupId){

        //AdminDeletedToGroupRsp Builder
        Message.AdminDeletedToGroupRsp.Builder useraddedtogrouprspbuilder  = Message.AdminDeletedToGroupRsp.newBuilder();

        useraddedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        useraddedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        useraddedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        useraddedtogrouprspbuilder.setGroupId(groupId);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setAdminDeletedToGroupRsp(useraddedtogrouprspbuilder.build());
        //end

        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_ADMIN_DELETED_TO_GROUP_RSP);

        return bytestream;


    }

    /**
     * Acknowledges a group info update with E_200_OK for the group id.
     */
    public ByteArrayOutputStream updatedInfoToGroupRsp(String groupId) {

        //UpdatedInfoToGroupRsp Builder
        Message.UpdatedInfoToGroupRsp.Builder useraddedtogrouprspbuilder  = Message.UpdatedInfoToGroupRsp.newBuilder();

        useraddedtogrouprspbuilder.setSequence(StatusCodes.lastSyncTime++);
        useraddedtogrouprspbuilder.setUserId(AppConfig.currentUserId);
        useraddedtogrouprspbuilder.setGroupId(groupId);
        useraddedtogrouprspbuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        //end

        //Envelope Builder
        Message.Envelope.Builder envelopBuilder  = Message.Envelope.newBuilder();
        envelopBuilder.setVersion(1);
        envelopBuilder.setUpdatedInfoToGroupRsp(useraddedtogrouprspbuilder.build());
        //end


        ByteArrayOutputStream bytestream = buildPacket(envelopBuilder.build(), Message.ResponseMessageType.E_UPDATED_INFO_TO_GROUP_RSP);

        return bytestream;

    }


    /**
     * Requests info for one channel through a ChannelRef holding the header and the channel id,
     * framed as a stream packet.
     */
    public ByteArrayOutputStream getChannelInfo(String channelId) {
        //Header builder
        ImageProto.Header.Builder headerBuilder  = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);
        //end

        //ChannelRef builder
        Messages.ChannelRef.Builder adminsAddedToChannelRspBuilder = Messages.ChannelRef.newBuilder();
        adminsAddedToChannelRspBuilder.setHeader(headerBuilder.build());
        adminsAddedToChannelRspBuilder.setChannelId(channelId);
        //end

        //Settings builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setChannelRef(adminsAddedToChannelRspBuilder.build());

        ByteArrayOutputStream stream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_GET_CHANNEL_INFO_RQT);

        return stream;
    }

    /**
     * Acknowledges an admins-added notice for the channel with E_200_OK; the response travels in
     * the Footer field of Settings2.
     */
    public ByteArrayOutputStream adminsAddedToChannelRsp(String channelId) {
        //Footer Builder
        Messages.Footer.Builder adminsAddedToChannelRspBuilder = Messages.Footer.newBuilder();
        adminsAddedToChannelRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        adminsAddedToChannelRspBuilder.setUserId(AppConfig.currentUserId);
        adminsAddedToChannelRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        adminsAddedToChannelRspBuilder.setChannelId(channelId);
        //end

        //Setting builder
        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setFooter(adminsAddedToChannelRspBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_ADMINS_ADDED_TO_CHANNEL_RSP);
    }

    /**
     * Acknowledges an admins-removed notice for the channel with E_200_OK, carried in the Detail
     * field of Settings2.
     */
    public ByteArrayOutputStream adminsDeletedToChannelRsp(String channelId) {
        Messages.Detail.Builder adminsDeletedToChannelRspBuilder = Messages.Detail.newBuilder();

        adminsDeletedToChannelRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        adminsDeletedToChannelRspBuilder.setUserId(AppConfig.currentUserId);
        adminsDeletedToChannelRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        adminsDeletedToChannelRspBuilder.setChannelId(channelId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setDetail(adminsDeletedToChannelRspBuilder.build());

        ByteArrayOutputStream stream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_ADMINS_DELETED_TO_CHANNEL_RSP);

        return stream;
    }
    /**
     * Acknowledges an admin leaving the channel with E_200_OK, carried in the ErrorDetail field of
     * Settings2 even though the return code is a success.
     */
    public ByteArrayOutputStream adminExitedFromChannelRsp(String channelId) {
        Messages.ErrorDetail.Builder adminsDeletedToChannelRspBuilder = Messages.ErrorDetail.newBuilder();

        adminsDeletedToChannelRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        adminsDeletedToChannelRspBuilder.setUserId(AppConfig.currentUserId);
        adminsDeletedToChannelRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        adminsDeletedToChannelRspBuilder.setChannelId(channelId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setErrorDetail(adminsDeletedToChannelRspBuilder.build());

        ByteArrayOutputStream stream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_ADMIN_EXITED_FROM_CHANNEL_RSP);

        return stream;
    }

    /**
     * Acknowledges a channel deletion with E_200_OK, carried in the Address2 field of Settings2.
     */
    public ByteArrayOutputStream channelDeletedToUserRsp(String channelId) {
        Messages.Address2.Builder adminsDeletedToChannelRspBuilder = Messages.Address2.newBuilder();

        adminsDeletedToChannelRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        adminsDeletedToChannelRspBuilder.setUserId(AppConfig.currentUserId);
        adminsDeletedToChannelRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);
        adminsDeletedToChannelRspBuilder.setChannelId(channelId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setAddress2(adminsDeletedToChannelRspBuilder.build());

        ByteArrayOutputStream stream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_CHANNEL_DELETED_TO_USER_RSP);

        return stream;
    }




    /**
     * Requests the viewer count of streamId; the request travels in the Color2 field of Settings2
     * with the usual header.
     */
    public ByteArrayOutputStream getStreamViewersCount(String streamId)     {
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Messages.Color2.Builder getStreamViewersCountBuilder = Messages.Color2.newBuilder();
        getStreamViewersCountBuilder.setHeader(headerBuilder.build());
        getStreamViewersCountBuilder.setStreamId(streamId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setColor2(getStreamViewersCountBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_GET_STREAM_VIEWERS_COUNT_RQT);
    }



    /**
     * Acknowledges a viewer-count notification for streamId with E_200_OK; no user id is set.
     */
    public ByteArrayOutputStream sendStreamViewersCountNotificationRsp(String streamId) {
        Messages.Corner.Builder sendStreamViewersCountNotificationRspBuilder = Messages.Corner.newBuilder();
        sendStreamViewersCountNotificationRspBuilder.setSequence(StatusCodes.lastSyncTime++);
        sendStreamViewersCountNotificationRspBuilder.setStreamId(streamId);
        sendStreamViewersCountNotificationRspBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setCorner(sendStreamViewersCountNotificationRspBuilder.build());

        ByteArrayOutputStream stream = buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_SEND_STREAM_VIEWERS_COUNT_NOTIFICATION_RSP);

        return stream;
    }


    /**
     * Tells the server the user started watching streamId, with the header as the only other
     * content.
     */
    public ByteArrayOutputStream userStreamStartViewing(String streamId) {
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Messages.UserStreamStartViewing.Builder userStreamStartViewingBuilder = Messages.UserStreamStartViewing.newBuilder();

        userStreamStartViewingBuilder.setHeader(headerBuilder.build());
        userStreamStartViewingBuilder.setStreamId(streamId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setUserStreamStartViewing(userStreamStartViewingBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STREAM_START_VIEWING_RQT);
    }

    /**
     * Acknowledges the start-viewing status of streamId with E_200_OK; the deviceType field
     * carries the same fixed client name string used in request headers.
     */
    public ByteArrayOutputStream streamStartViewingStatusRsp(String streamId) {
        Messages.EventBuilder2.Builder streamStartViewingStatusBuilder = Messages.EventBuilder2.newBuilder();
        streamStartViewingStatusBuilder.setSequence(StatusCodes.lastSyncTime++);
        streamStartViewingStatusBuilder.setUserId(AppConfig.currentUserId);
        streamStartViewingStatusBuilder.setStreamId(streamId);
        streamStartViewingStatusBuilder.setDeviceType("iamlive-Android");
        streamStartViewingStatusBuilder.setReturnCode(ImageProto.ReturnCode.E_200_OK);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setEventBuilder2(streamStartViewingStatusBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_STREAM_START_VIEWING_STATUS_RSP);
    }

    //stream started rqst, sent once the started stream is stored; the server answers with the stream's viewers (16)
    public ByteArrayOutputStream buildStreamStartedRequest(String streamId) {
        // Header plus stream id only, framed as E_USER_STREAM_STARTED_RQT inside Settings2.
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Messages.StreamStartedRequest.Builder streamStartedBuilder = Messages.StreamStartedRequest.newBuilder();
        streamStartedBuilder.setHeader(headerBuilder.build());
        streamStartedBuilder.setStreamId(streamId);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setStreamStartedRequest(streamStartedBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_USER_STREAM_STARTED_RQT);
    }

    //stream detail rqst, one detail (e.g. "location") of a stream; the server answers with the stream info (96)
    public ByteArrayOutputStream buildStreamDetailRequest(String streamId, String detail) {
        // The detail string goes out as given. This request shares E_GET_STREAM_INFO_RQT with
        // getStreamInfo, so the two differ only in which Settings2 field holds the payload.
        ImageProto.Header.Builder headerBuilder = ImageProto.Header.newBuilder();
        headerBuilder.setUserId(AppConfig.currentUserId);
        headerBuilder.setClientName("iamlive-Android");
        headerBuilder.setSequence(StatusCodes.lastSyncTime++);

        Messages.StreamDetailRequest.Builder streamDetailBuilder = Messages.StreamDetailRequest.newBuilder();
        streamDetailBuilder.setHeader(headerBuilder.build());
        streamDetailBuilder.setStreamId(streamId);
        streamDetailBuilder.setDetail(detail);

        Messages.Settings2.Builder settingsBuilder = Messages.Settings2.newBuilder();
        settingsBuilder.setVersion(1);
        settingsBuilder.setStreamDetailRequest(streamDetailBuilder.build());

        return buildPacket(settingsBuilder.build(), Messages.StreamMessageType.E_GET_STREAM_INFO_RQT);
    }


    //wraps a list so it can be passed where an Iterable is expected
    private class ListIterable<T> implements Iterable<T> {
        /**
         * Holds the caller's list itself, not a copy, so iteration reflects the list as it is when
         * iterated.
         */
        private List<T> _list;

        public ListIterable(List<T> list) {
            _list = list;
        }

        @Override
        public Iterator<T> iterator() {
            // Each call returns a fresh iterator over the live list, so the wrapper can be
            // iterated more than once.
            return _list.iterator();
        }
    }

}
