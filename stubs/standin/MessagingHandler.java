// Stands in for the request handling of the app's messaging server on the main channel (kind-0
// frames, Message.Envelope): accounts and login, contacts, presence and profiles, one-to-one and
// group chat with their receipts, groups, direct audio/video call signalling, the PSTN gateway
// answers and the held notifications of users who are offline. Each request gets the answer type
// that com.example.messaging.ResponseHandler reads for it; work that concerns another user is
// relayed to that user's connection, or held until that user logs in.
package standin;

import com.example.proto.CallTypes;
import com.example.proto.ImageProto;
import com.example.proto.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

class MessagingHandler {

    static final ImageProto.ReturnCode OK = ImageProto.ReturnCode.E_200_OK;
    static final ImageProto.ReturnCode NOT_ALLOWED = ImageProto.ReturnCode.E_409_NOTALLOWED;
    private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{3,}");

    static final class Account {
        final String number;
        String password = "";
        boolean activated;
        String name = "", status = "", picture = "";
        /** Numbers this user added (E_ADD_NUM_RQT) or asked about (is-app-contact, presence). */
        final Set<String> contacts = new LinkedHashSet<>();
        long lastSeen;

        Account(String number) {
            this.number = number;
        }
    }

    static final class Group {
        final String id;
        String name = "", description = "", picture = "", creator = "";
        final LinkedHashSet<String> admins = new LinkedHashSet<>();
        final LinkedHashSet<String> members = new LinkedHashSet<>();

        Group(String id) {
            this.id = id;
        }
    }

    static final class Call {
        final String id, caller, callee;
        final CallTypes.CallType type;
        final boolean pstn;
        final long start;
        long answered;
        boolean active = true;

        Call(String id, String caller, String callee, CallTypes.CallType type, boolean pstn) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
            this.pstn = pstn;
            this.start = System.currentTimeMillis();
        }

        String peerOf(String user) {
            return user.equals(caller) ? callee : caller;
        }
    }

    /**
     * A notification waiting for a user who is offline; category names its pending count. A held
     * promotion has no frame.
     */
    static final class Held {
        final MessagingServer.Frame frame;
        final String category;
        final String callId;

        Held(MessagingServer.Frame frame, String category, String callId) {
            this.frame = frame;
            this.category = category;
            this.callId = callId;
        }
    }

    private final MessagingServer server;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, MessagingServer.Session> online = new HashMap<>();
    final Map<String, List<Held>> held = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Call> calls = new HashMap<>();
    /** chat id -> {sender, recipient or group id}, so receipts find the sender of a message. */
    private final Map<String, String[]> chats = new HashMap<>();

    MessagingHandler(MessagingServer server) {
        this.server = server;
    }

    // ---- delivery ----

    boolean isOnline(String user) {
        MessagingServer.Session session = online.get(user);
        return session != null && !session.closed;
    }

    /** Sends a frame to a user who is online; otherwise holds it when category is given. */
    void deliver(String user, MessagingServer.Frame frame, String category) {
        deliver(user, frame, category, null);
    }

    void deliver(String user, MessagingServer.Frame frame, String category, String callId) {
        if (user == null || !accounts.containsKey(user)) return;
        if (isOnline(user)) {
            online.get(user).send(frame);
        } else if (category != null) {
            held.computeIfAbsent(user, k -> new ArrayList<>()).add(new Held(frame, category, callId));
            MessagingServer.log("held type " + frame.type + " for " + user);
        }
    }

    void reply(MessagingServer.Session session, int type, Message.Envelope.Builder envelope) {
        session.send(MessagingServer.frame(type, envelope));
    }

    static Message.Envelope.Builder env() {
        return Message.Envelope.newBuilder();
    }

    static Message.Source source(String number) {
        return Message.Source.newBuilder().setNumber(number).build();
    }

    Message.UserInfo userInfo(String number) {
        Account a = accounts.get(number);
        Message.UserInfo.Builder info = Message.UserInfo.newBuilder().setUserId(number);
        if (a != null) info.setUserName(a.name).setPresenceStatusMsg(a.status).setProfilePicId(a.picture);
        return info.build();
    }

    /** Users who have this number among their contacts. */
    List<String> watchers(String number) {
        List<String> result = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (!a.number.equals(number) && a.contacts.contains(number)) result.add(a.number);
        }
        return result;
    }

    Message.PresenceRecord presence(String number) {
        Account a = accounts.get(number);
        return Message.PresenceRecord.newBuilder().setNumber(number)
                .setStatus(isOnline(number) ? "online" : "offline")
                .setLastSeen(a == null ? 0 : isOnline(number) ? System.currentTimeMillis() : a.lastSeen).build();
    }

    // ---- dispatch ----

    void handle(MessagingServer.Session session, int type, Message.Envelope e) {
        if (type == 7 /* E_LOGIN_RQT */) {
            login(session, e.getLogin());
            return;
        }
        if (type == 3 /* E_ACTIVATE_RQT */) {
            activate(session, e.getActivate());
            return;
        }
        String me = session.user;
        if (me == null) {
            MessagingServer.log("type " + type + " before login, ignored");
            return;
        }
        switch (type) {
            case 309: { // E_UPDATE_PASSWORD_RQT
                accounts.get(me).password = e.getUpdatePassword().getPassword();
                reply(session, 310, env().setUpdatePasswordResponse(Message.UpdatePasswordResponse.newBuilder().setReturnCode(OK)));
                break;
            }
            case 85: { // E_GET_MY_PENDING_NOTIFICATIONS_RQT
                reply(session, 86, env().setMyPendingNotificationsResponse(
                        Message.MyPendingNotificationsResponse.newBuilder().setReturnCode(OK)));
                flushHeld(session);
                break;
            }
            case 189: { // E_REGISTER_SIP_USER_RQT
                Message.RegisterSipUser r = e.getRegisterSipUser();
                reply(session, 190, env().setBalanceResponse(Message.BalanceResponse.newBuilder().setReturnCode(OK)
                        .setBalanceUrl(server.balanceUrl).setTransactionId(r.getHeader().getSequence())));
                reply(session, 191, env().setSipRegisterResponse(Message.SipRegisterResponse.newBuilder()
                        .setMessageText("registered").setCode(200).setRegistered(true)));
                break;
            }
            case 201: { // E_GET_STUN_TURN_RQT
                Message.TurnListResponse.Builder list = Message.TurnListResponse.newBuilder().setReturnCode(OK);
                for (MessagingServer.TurnEntry t : server.turnServers) {
                    list.addServers(Message.TurnServer.newBuilder().setStunUrl(t.stunHost).setStunPort(t.stunPort)
                            .setTurnUrl(t.turnHost).setTurnPort(t.turnPort).setTransportType(t.transport)
                            .setTurnUsername(t.user).setTurnPassword(t.password));
                }
                reply(session, 318, env().setTurnListResponse(list));
                break;
            }
            case 235: { // E_GET_BRAND_PIN_URLS_RQT
                String pin = e.getGetBrandPinUrls().getBrandPin();
                Map<String, String> urls = server.brandPinUrls.get(pin);
                if (urls == null) urls = server.brandPinUrls.get("*");
                Message.BrandPinUrlsListResponse.Builder answer = Message.BrandPinUrlsListResponse.newBuilder()
                        .setBrandPin(pin).setReturnCode(urls == null ? NOT_ALLOWED : OK);
                if (urls != null) {
                    for (Map.Entry<String, String> u : urls.entrySet()) {
                        answer.addUrls(Message.BrandPinUrl.newBuilder().setName(u.getKey()).setUrl(u.getValue()));
                    }
                }
                reply(session, 236, env().setBrandPinUrlsListResponse(answer));
                break;
            }
            // contacts, presence, profiles
            case 19: { // E_ADD_NUM_RQT
                accounts.get(me).contacts.addAll(e.getAddNum().getNumbersList());
                reply(session, 20, env().setContactAddResponse(Message.ContactAddResponse.newBuilder().setReturnCode(OK)));
                break;
            }
            case 25: { // E_DELETE_NUM_RQT
                accounts.get(me).contacts.remove(e.getDeleteNum().getNumber());
                reply(session, 26, env().setContactDeleteResponse(Message.ContactDeleteResponse.newBuilder().setReturnCode(OK)));
                break;
            }
            case 21: { // E_IS_APP_CONTACT_RQT
                Message.AppContactsResponse.Builder answer = Message.AppContactsResponse.newBuilder().setReturnCode(OK);
                for (String number : e.getIsAppContact().getNumbersList()) {
                    accounts.get(me).contacts.add(number);
                    Account a = accounts.get(number);
                    if (a != null && !number.equals(me) && !answer.getContactNumbersList().contains(number)) {
                        answer.addContactNumbers(number);
                    }
                }
                reply(session, 22, env().setAppContactsResponse(answer));
                break;
            }
            case 61: { // E_GET_PRESENCE_RQT
                Message.PresenceListResponse.Builder answer = Message.PresenceListResponse.newBuilder().setReturnCode(OK);
                for (String number : e.getGetPresence().getUserIdsList()) {
                    accounts.get(me).contacts.add(number);
                    if (accounts.containsKey(number)) answer.addPresences(presence(number));
                }
                reply(session, 62, env().setPresenceListResponse(answer));
                break;
            }
            case 63: { // E_SET_PROFILE_RQT
                ImageProto.Profile p = e.getSetProfile().getProfile();
                Account a = accounts.get(me);
                a.name = p.getName();
                a.status = p.getStatus();
                a.picture = p.getImageUrl();
                reply(session, 64, env().setProfileSetResponse(Message.ProfileSetResponse.newBuilder().setReturnCode(OK)));
                for (String w : watchers(me)) {
                    deliver(w, MessagingServer.frame(81, env().setProfileChangedRequest(Message.ProfileChangedRequest
                            .newBuilder().setNumber(me).setUserInfo(userInfo(me)))), "profile_changed");
                }
                break;
            }
            case 65: { // E_GET_PROFILE_RQT
                Message.GetProfile g = e.getGetProfile();
                boolean known = accounts.containsKey(g.getUserId());
                Message.ProfileResponse.Builder answer = Message.ProfileResponse.newBuilder()
                        .setReturnCode(known ? OK : NOT_ALLOWED).setTransactionId(g.getHeader().getSequence());
                if (known) answer.setUserInfo(userInfo(g.getUserId()));
                reply(session, 66, env().setProfileResponse(answer));
                break;
            }
            // one-to-one chat
            case 9: // E_CHAT_RQT
                chat(session, me, e.getChat());
                break;
            case 11: { // E_CHAT_DELIVERY_RQT
                Message.ChatDelivery d = e.getChatDeliveryRqt();
                String chatId = d.getCallId();
                String sender = senderOf(chatId, d.getUserId());
                deliver(sender, MessagingServer.frame(11, env().setChatDelivery(Message.ChatDeliveryResponse.newBuilder()
                        .setChatId(chatId).setDeliveredTime(d.getTimestamp()).setSource(source(me)))), "chat_delivery");
                reply(session, 12, env().setChatStatusResponseSimple(Message.ChatStatusResponseSimple.newBuilder()
                        .setReturnCode(accounts.containsKey(sender) ? OK : NOT_ALLOWED).setChatId(chatId)));
                break;
            }
            case 13: { // E_CHAT_READ_RQT
                Message.ChatRead r = e.getChatReadRqt();
                String chatId = r.getCallId();
                String sender = senderOf(chatId, r.getUserId());
                deliver(sender, MessagingServer.frame(13, env().setChatRead(Message.ChatReadResponse.newBuilder()
                        .setChatId(chatId).setDeliveredTime(r.getTimestamp()).setSource(source(me)))), "chat_read");
                reply(session, 14, env().setChatStatusResponse(Message.ChatStatusResponse.newBuilder()
                        .setReturnCode(accounts.containsKey(sender) ? OK : NOT_ALLOWED).setChatId(chatId)));
                break;
            }
            case 307: { // E_IS_TYPING_RQT
                Message.IsTyping t = e.getIsTyping();
                Group g = groups.get(t.getUserId());
                Message.TypingRequest.Builder typing = Message.TypingRequest.newBuilder().setSource(source(me)).setTyping(t.getTyping());
                if (g != null) {
                    typing.setGroupId(g.id);
                    for (String member : g.members) {
                        if (!member.equals(me)) deliver(member, MessagingServer.frame(307, env().setTypingRequest(typing)), null);
                    }
                } else {
                    deliver(t.getUserId(), MessagingServer.frame(307, env().setTypingRequest(typing)), null);
                }
                break;
            }
            // groups
            case 31: // E_CREATE_GROUP_RQT
                createGroup(session, me, e.getCreateGroup());
                break;
            case 35: // E_UPDATE_GROUP_INFO_RQT
                updateGroup(session, me, e.getUpdateGroupInfo());
                break;
            case 51: { // E_PULL_MY_GROUP_LIST_RQT
                Message.MyGroupListResponse.Builder answer = Message.MyGroupListResponse.newBuilder().setReturnCode(OK);
                for (Group g : groups.values()) {
                    if (g.members.contains(me)) answer.addGroupIds(g.id);
                }
                reply(session, 52, env().setMyGroupListResponse(answer));
                break;
            }
            case 53: { // E_PULL_MY_GROUP_DETAILS_RQT
                Group g = groups.get(e.getPullMyGroupDetails().getGroupId());
                Message.GroupDetailsResponse.Builder answer = Message.GroupDetailsResponse.newBuilder()
                        .setGroupId(e.getPullMyGroupDetails().getGroupId()).setReturnCode(g == null ? NOT_ALLOWED : OK);
                if (g != null) {
                    answer.setGroupName(g.name).setGroupDesc(g.description).setGroupPic(g.picture).setGroupAdmin(g.creator)
                            .addAllAdmins(g.admins).addAllMembers(g.members);
                }
                reply(session, 54, env().setGroupDetailsResponse(answer));
                break;
            }
            case 55: // E_GROUP_CHAT_RQT
                groupChat(session, me, e.getGroupChat());
                break;
            case 57: { // E_GROUP_CHAT_DELIVERY_RQT
                Message.GroupChatDelivery d = e.getGroupChatDelivery();
                groupReceipt(session, me, d.getCallId(), d.getUserId(), d.getGroupId(), d.getTimestamp(), false);
                break;
            }
            case 59: { // E_GROUP_CHAT_READ_RQT
                Message.GroupChatRead r = e.getGroupChatRead();
                groupReceipt(session, me, r.getCallId(), r.getUserId(), r.getGroupId(), r.getTimestamp(), true);
                break;
            }
            // direct audio/video calls
            case 195: // E_DIRECT_AUDIO_VIDEO_CALL_START_RQT
                callStart(session, me, e.getDirectAudioVideoCallStart());
                break;
            case 295: { // E_DIRECT_AUDIO_VIDEO_CALL_180_RINGING_RQT
                Message.DirectAudioVideoCall180Ringing r = e.getDirectAudioVideoCall180Ringing();
                Call call = findCall(me, r.getCallId(), r.getUserId());
                String callId = call != null ? call.id : r.getCallId();
                reply(session, 296, env().setAudioVideoRingingResponse(Message.AudioVideoRingingResponse.newBuilder()
                        .setReturnCode(call != null ? OK : NOT_ALLOWED).setCallId(callId)));
                if (call != null) {
                    boolean waiting = false;
                    for (Call other : calls.values()) {
                        if (other != call && other.active && !other.pstn && (other.caller.equals(me) || other.callee.equals(me))) waiting = true;
                    }
                    deliver(call.peerOf(me), MessagingServer.frame(295, env().setRingingRequest(Message.RingingRequest
                            .newBuilder().setCallId(call.id).setCallType(call.type).setCallWaiting(waiting))), null);
                }
                break;
            }
            case 197: { // E_DIRECT_AUDIO_VIDEO_CALL_ANSWER_RQT
                Message.DirectAudioVideoCallAnswer a = e.getDirectAudioVideoCallAnswer();
                Call call = findCall(me, a.getCallId(), a.getUserId());
                String peer = call != null ? call.peerOf(me) : a.getUserId();
                reply(session, 198, env().setDirectCallAnswerResponse(Message.DirectCallAnswerResponse.newBuilder()
                        .setReturnCode(call != null && call.active ? OK : NOT_ALLOWED).setDstNumber(peer)));
                if (call != null && call.active) {
                    call.answered = System.currentTimeMillis();
                    deliver(peer, MessagingServer.frame(197, env().setDirectCallAnswerRequest(Message.DirectCallAnswerRequest
                            .newBuilder().setCallId(call.id).setCallType(call.type).setSdp(a.getSdp()).setDstNumber(peer))), null);
                }
                break;
            }
            case 199: { // E_DIRECT_AUDIO_VIDEO_CALL_END_RQT
                Message.DirectAudioVideoCallEnd end = e.getDirectAudioVideoCallEnd();
                Call call = findCall(me, end.getCallId(), end.getUserId());
                String peer = call != null ? call.peerOf(me) : end.getUserId();
                reply(session, 200, env().setDirectCallEndResponse(Message.DirectCallEndResponse.newBuilder()
                        .setReturnCode(call != null ? OK : NOT_ALLOWED).setDstNumber(peer)
                        .setCallId(call != null ? call.id : end.getCallId())));
                if (call != null) {
                    boolean wasActive = call.active;
                    call.active = false;
                    if (wasActive) {
                        deliver(peer, MessagingServer.frame(199, env().setDirectCallEndRequest(Message.DirectCallEndRequest
                                .newBuilder().setCallId(call.id).setDstNumber(peer).setSource(source(me))
                                .setEndStatus(end.getReason()).setEndReason(end.getDetail()).setStartTime(call.start)
                                .setCallType(call.type))), "call", call.id);
                    }
                }
                break;
            }
            case 203: { // E_SEND_ICE_CANDIDATES_IN_DIRECT_AV_CALL_RQT
                Message.SendIceCandidatesInDirectAvCall ice = e.getSendIceCandidatesInDirectAvCall();
                Call call = findCall(me, ice.getCallId(), ice.getUserId());
                if (call != null && call.active) {
                    String peer = call.peerOf(me);
                    // the app sends each candidate raw and as {"ice": {...}} (other_candidates); the
                    // receiving app reads the JSON form
                    List<String> relayed = ice.getOtherCandidatesCount() > 0 ? ice.getOtherCandidatesList() : ice.getCandidatesList();
                    deliver(peer, MessagingServer.frame(203, env().setIceCandidatesRequest(Message.IceCandidatesInCallRequest
                            .newBuilder().addAllCandidates(relayed).setDstNumber(peer).setCallId(call.id)
                            .setSource(Message.Source.newBuilder().setNumber(me).setLastField(ice.getHeader().getSequence())))), null);
                }
                break;
            }
            case 337: { // E_DIRECT_AV_CALL_HOLD_UNHOLD_RQT
                Message.DirectAvCallHoldUnholdReq h = e.getDirectAvCallHoldUnholdReq();
                Call call = findCall(me, h.getCallId(), h.getUserId());
                if (call != null && call.active) {
                    deliver(call.peerOf(me), MessagingServer.frame(337, env().setHoldRequest(Message.HoldRequest.newBuilder()
                            .setCallId(call.id).setHold(h.getHold()))), null);
                }
                break;
            }
            case 339: { // E_DIRECT_AV_CALL_HOLD_UNHOLD_ACK_RQT
                Message.DirectAvCallHoldUnholdAckReq h = e.getDirectAvCallHoldUnholdAckReq();
                Call call = findCall(me, h.getCallId(), h.getUserId());
                if (call != null && call.active) {
                    deliver(call.peerOf(me), MessagingServer.frame(339, env().setHoldResponseAck(Message.HoldResponseAck
                            .newBuilder().setCallId(call.id).setDstNumber(me).setHold(h.getHold()))), null);
                }
                break;
            }
            // PSTN calls: answered as a gateway would, no telephone network behind it
            case 15: { // E_CALL_START_RQT
                Message.CallStart c = e.getCallStart();
                Call call = new Call(c.getCallId(), me, c.getUserId(), CallTypes.CallType.E_PSTNCALL, true);
                calls.put(c.getCallId(), call);
                reply(session, 16, env().setCallStartResponse(Message.CallStartResponse.newBuilder().setReturnCode(OK)));
                // the gateway rings the number (session progress with early media), then the
                // number answers; PacketBuilder.callStart carries the offer in caller_id
                String answer = gatewayAnswer(c.getCallerId());
                reply(session, 193, env().setCallSessionResponse(Message.CallSessionResponse.newBuilder().setReturnCode(OK)
                        .setDstNumber(call.callee).setCallId(call.id).setSdp(answer)));
                // the number answers after it rings, so never in the millisecond the call started
                call.answered = Math.max(System.currentTimeMillis(), call.start + 1);
                reply(session, 187, env().setDirectCallResponse(Message.DirectCallResponse.newBuilder().setReturnCode(OK)
                        .setDstNumber(call.callee).setCallId(call.id).setSdp(answer).setSource(source(call.callee))));
                break;
            }
            case 17: { // E_CALL_END_RQT
                Message.CallEnd c = e.getCallEnd();
                Call call = findCall(me, c.getCallId(), c.getUserId());
                reply(session, 18, env().setCallEndResponse(Message.CallEndResponse.newBuilder()
                        .setReturnCode(call != null && call.pstn ? OK : NOT_ALLOWED)));
                if (call != null && call.pstn && call.active) {
                    call.active = false;
                    reply(session, 313, env().setCallInfoSyncRequest(Message.CallInfoSyncRequest.newBuilder()
                            .setCallId(call.id).setSrcNumber(me).setDstNumber(call.callee).setCallType(call.type)
                            .setStatus(call.answered > 0 ? Message.CallStatus.E_ANSWERED_CALL : Message.CallStatus.E_UNKNOWN_CALL_STATUS)
                            .setStartTime(call.start).setAnswerTime(call.answered).setEndTime(System.currentTimeMillis())
                            .setDirection(Message.CallDirection.E_OUTGOING)));
                }
                break;
            }
            case 185: { // E_SEND_ICE_CANDIDATES_IN_CALL_RQT
                String id = e.getSendIceCandidatesInCall().getCallId();
                Call call = findCall(me, id, id);
                reply(session, 186, env().setSdpDstResponse(Message.SdpDstResponse.newBuilder()
                        .setReturnCode(OK).setDstNumber(call != null ? call.callee : id)));
                break;
            }
            case 229: { // E_SEND_DTMF_TONE_IN_CALL_RQT
                Message.SendDtmfToneInCall d = e.getSendDtmfToneInCall();
                Call call = findCall(me, d.getCallId(), d.getUserId());
                reply(session, 230, env().setPstnResponse(Message.PstnCallResponse.newBuilder()
                        .setReturnCode(call != null && call.active ? OK : NOT_ALLOWED)
                        .setDestNumber(d.getUserId()).setCallId(d.getCallId()).setDigit(d.getTone())));
                break;
            }
            default:
                // the app's acknowledgements of what the server sent (E_..._RSP) need no answer
                break;
        }
    }

    // ---- accounts ----

    private void activate(MessagingServer.Session session, Message.Activate a) {
        String number = !a.getHeader().getUserId().isEmpty() ? a.getHeader().getUserId() : a.getNumber();
        boolean fine = !number.isEmpty() && !a.getCode().isEmpty();
        if (fine) {
            Account account = accounts.get(number);
            if (account == null) {
                account = new Account(number);
                accounts.put(number, account);
                announceJoined(number);
            }
            account.activated = true;
        }
        reply(session, 4, env().setActivationResponse(Message.ActivationResponse.newBuilder().setReturnCode(fine ? OK : NOT_ALLOWED)));
    }

    private void login(MessagingServer.Session session, Message.Login login) {
        String number = login.getHeader().getUserId();
        Account account = accounts.get(number);
        boolean joined = false;
        if (!number.isEmpty() && account == null) {
            // the first login of a number signs it up with the password it brings
            account = new Account(number);
            account.password = login.getPassword();
            accounts.put(number, account);
            joined = true;
        } else if (account != null && account.password.isEmpty()) {
            account.password = login.getPassword();
        }
        if (account == null || login.getPassword().isEmpty() || !account.password.equals(login.getPassword())) {
            reply(session, 8, env().setLoginResponse(Message.LoginResponse.newBuilder().setReturnCode(NOT_ALLOWED)));
            return;
        }
        MessagingServer.Session previous = online.get(number);
        if (previous != null && previous != session) {
            previous.user = null;
            previous.close();
        }
        session.user = number;
        online.put(number, session);
        reply(session, 8, env().setLoginResponse(Message.LoginResponse.newBuilder().setReturnCode(OK)
                .setDeviceId(server.s3AccessKey).setDeviceModel(server.s3SecretKey).setDeviceOs(server.s3Bucket)));
        if (joined) announceJoined(number);
        announcePresence(number);
        List<Held> waiting = held.get(number);
        if (waiting != null && !waiting.isEmpty()) {
            reply(session, 83, env().setPendingNotificationsRequest(counts(waiting)));
        }
    }

    private void announceJoined(String number) {
        for (String w : watchers(number)) {
            deliver(w, MessagingServer.frame(5, env().setUserJoinedRequest(Message.UserJoinedRequest.newBuilder().setNumber(number))), "joined");
        }
    }

    private void announcePresence(String number) {
        for (String w : watchers(number)) {
            deliver(w, MessagingServer.frame(293, env().setPresenceRequest(Message.PresenceRequest.newBuilder()
                    .setPresence(presence(number)))), null);
        }
    }

    void disconnected(MessagingServer.Session session) {
        server.forget(session);
        String user = session.user;
        if (user != null && online.get(user) == session) {
            online.remove(user);
            accounts.get(user).lastSeen = System.currentTimeMillis();
            announcePresence(user);
        }
    }

    private Message.PendingNotificationsRequest.Builder counts(List<Held> waiting) {
        Map<String, Integer> n = new HashMap<>();
        for (Held h : waiting) n.merge(h.category, 1, Integer::sum);
        return Message.PendingNotificationsRequest.newBuilder()
                .setJoinedCount(n.getOrDefault("joined", 0))
                .setAddedToGroupCount(n.getOrDefault("added_to_group", 0))
                .setChatCount(n.getOrDefault("chat", 0))
                .setChatDeliveryCount(n.getOrDefault("chat_delivery", 0))
                .setChatReadCount(n.getOrDefault("chat_read", 0))
                .setGroupChatCount(n.getOrDefault("group_chat", 0))
                .setGroupChatDeliveryCount(n.getOrDefault("group_chat_delivery", 0))
                .setGroupChatReadCount(n.getOrDefault("group_chat_read", 0))
                .setUpdatedInfoCount(n.getOrDefault("updated_info", 0))
                .setProfileChangedCount(n.getOrDefault("profile_changed", 0))
                .setStreamStartedCount(n.getOrDefault("stream_started", 0));
    }

    /** Sends what was held for the session's user, in order. A held call start says whether the call is still on. */
    private void flushHeld(MessagingServer.Session session) {
        List<Held> waiting = held.remove(session.user);
        if (waiting == null) return;
        for (Held h : waiting) {
            MessagingServer.Frame frame = h.frame;
            if (frame == null) continue; // a promotion: its push carried it
            Call call = h.callId != null ? calls.get(h.callId) : null;
            if (frame.type == 195 && call != null && !call.active) {
                try {
                    Message.Envelope old = Message.Envelope.parseFrom(java.util.Arrays.copyOfRange(frame.bytes, 10, frame.bytes.length));
                    frame = MessagingServer.frame(195, old.toBuilder().setDirectCallStartRequest(
                            old.getDirectCallStartRequest().toBuilder().setCallActive(false)));
                } catch (Exception ignored) {
                }
            }
            session.send(frame);
        }
    }

    // ---- chat ----

    /** The app fills Chat.call_id with the recipient and Chat.user_id with the chat id; either order is taken. */
    private void chat(MessagingServer.Session session, String me, Message.Chat c) {
        String recipient = c.getCallId(), chatId = c.getUserId();
        if (!accounts.containsKey(recipient) && accounts.containsKey(chatId)) {
            recipient = c.getUserId();
            chatId = c.getCallId();
        }
        boolean known = accounts.containsKey(recipient);
        reply(session, 10, env().setChatResponse(Message.ChatResponse.newBuilder()
                .setReturnCode(known ? OK : NOT_ALLOWED).setChatId(chatId)));
        if (!known) return;
        chats.put(chatId, new String[]{me, recipient});
        deliver(recipient, MessagingServer.frame(9, env().setChatRequest(Message.ChatRequest.newBuilder()
                .setChatId(chatId).setMessageText(c.getMessage()).setDestination(recipient).setTime(c.getTimestamp())
                .setMessageType(c.getMessageType())
                // PacketBuilder.chat's callers put the thumbnail key in file_name and the upload
                // file name in thumbnail; something1..3 are thumbnail key, content type, file name
                .setSomething1(c.getFileName()).setSomething2(c.getMimeType()).setSomething3(c.getThumbnail())
                .setSomething4(c.getFileLength()).setSource(source(me)))), "chat");
    }

    private String senderOf(String chatId, String fallback) {
        String[] known = chats.get(chatId);
        return known != null ? known[0] : fallback;
    }

    private void groupChat(MessagingServer.Session session, String me, Message.GroupChat c) {
        Group g = groups.get(c.getGroupId());
        String chatId = c.getUserId();
        boolean allowed = g != null && g.members.contains(me);
        reply(session, 56, env().setGroupChatResponse(Message.GroupChatResponse.newBuilder()
                .setReturnCode(allowed ? OK : NOT_ALLOWED).setChatId(chatId)));
        if (!allowed) return;
        chats.put(chatId, new String[]{me, g.id});
        Message.GroupChatRequest.Builder message = Message.GroupChatRequest.newBuilder()
                .setChatId(chatId).setMessageText(c.getMessage()).setDestination(g.id).setTime(c.getTimestamp())
                .setMessageType(c.getMessageType()).setSomething1(c.getFileName()).setSomething2(c.getMimeType())
                .setSomething3(c.getThumbnail()).setSomething4(c.getFileLength()).setSource(source(me));
        for (String member : g.members) {
            if (!member.equals(me)) deliver(member, MessagingServer.frame(55, env().setGroupChatRequest(message)), "group_chat");
        }
    }

    /** The app puts the group id in user_id and the message's sender in group_id; either order is taken. */
    private void groupReceipt(MessagingServer.Session session, String me, String chatId, String a, String b, long time, boolean read) {
        String groupId = groups.containsKey(a) ? a : b;
        String sender = senderOf(chatId, groupId.equals(a) ? b : a);
        boolean known = accounts.containsKey(sender);
        if (read) {
            deliver(sender, MessagingServer.frame(59, env().setChatReadRequest(Message.ChatReadRequest.newBuilder()
                    .setChatId(chatId).setSource(source(me)).setReadTime(time).setDestination(groupId))), "group_chat_read");
            reply(session, 60, env().setGroupStatusResponse(Message.GroupStatusResponse.newBuilder()
                    .setReturnCode(known ? OK : NOT_ALLOWED).setChatId(chatId)));
        } else {
            deliver(sender, MessagingServer.frame(57, env().setGroupDeliveredRequest(Message.GroupDeliveredRequest.newBuilder()
                    .setChatId(chatId).setSource(source(me)).setDeliveredTime(time).setDestination(groupId))), "group_chat_delivery");
            reply(session, 58, env().setGroupStatusResponseSimple(Message.GroupStatusResponseSimple.newBuilder()
                    .setReturnCode(known ? OK : NOT_ALLOWED).setChatId(chatId)));
        }
    }

    // ---- groups ----

    /** Phone numbers in a text such as "+4912345,+4967890"; empty when the text is not such a list. */
    static List<String> numbers(String text) {
        List<String> result = new ArrayList<>();
        for (String token : text.split("[,; ]+")) {
            if (token.isEmpty()) continue;
            if (!NUMBER.matcher(token).matches()) return new ArrayList<>();
            result.add(token);
        }
        return result;
    }

    /**
     * PacketBuilder.createGroup's callers fill user_id with the group name, group_name with the
     * member numbers and members with the picture id; a member list found in members is taken too.
     */
    private void createGroup(MessagingServer.Session session, String me, Message.CreateGroup c) {
        Group g = new Group(UUID.randomUUID().toString());
        g.creator = me;
        g.admins.add(me);
        g.members.add(me);
        List<String> fromName = numbers(c.getGroupName());
        List<String> fromMembers = numbers(c.getMembers());
        g.name = c.getUserId();
        if (!fromName.isEmpty() || fromMembers.isEmpty()) {
            g.members.addAll(fromName);
            g.picture = c.getMembers();
            if (fromName.isEmpty()) g.description = c.getGroupName();
        } else {
            g.members.addAll(fromMembers);
            g.description = c.getGroupName();
        }
        g.members.retainAll(accounts.keySet());
        groups.put(g.id, g);
        reply(session, 32, env().setCreateGroupResponse(Message.CreateGroupResponse.newBuilder().setReturnCode(OK).setGroupId(g.id)));
        List<String> added = new ArrayList<>(g.members);
        added.remove(me);
        for (String member : added) {
            deliver(member, MessagingServer.frame(47, env().setAddUserRequest(Message.AddUserToGroupRequest.newBuilder()
                    .setGroupId(g.id).setGroupName(g.name).setGroupDesc(g.description).setGroupPic(g.picture)
                    .addAllMembers(added))), "added_to_group");
        }
    }

    /**
     * PacketBuilder.updateGroupInfo's callers fill user_id with the group id, group_id with the
     * name, name with the member numbers (or description) and info with the picture id.
     */
    private void updateGroup(MessagingServer.Session session, String me, Message.UpdateGroupInfo u) {
        boolean idFirst = groups.containsKey(u.getUserId());
        Group g = groups.get(idFirst ? u.getUserId() : u.getGroupId());
        boolean allowed = g != null && g.members.contains(me);
        reply(session, 36, env().setUpdateGroupResponse(Message.UpdateGroupResponse.newBuilder()
                .setReturnCode(allowed ? OK : NOT_ALLOWED).setGroupId(g != null ? g.id : u.getGroupId())));
        if (!allowed) return;
        g.name = idFirst ? u.getGroupId() : u.getUserId();
        g.picture = u.getInfo();
        List<String> wanted = numbers(u.getName());
        List<String> added = new ArrayList<>(), removed = new ArrayList<>();
        if (wanted.isEmpty()) {
            g.description = u.getName();
        } else {
            wanted.retainAll(accounts.keySet());
            for (String n : wanted) if (!g.members.contains(n)) added.add(n);
            for (String n : g.members) if (!wanted.contains(n) && !g.admins.contains(n)) removed.add(n);
            g.members.addAll(added);
            g.members.removeAll(removed);
        }
        for (String member : g.members) {
            if (member.equals(me)) continue;
            if (added.contains(member)) {
                deliver(member, MessagingServer.frame(47, env().setAddUserRequest(Message.AddUserToGroupRequest.newBuilder()
                        .setGroupId(g.id).setGroupName(g.name).setGroupDesc(g.description).setGroupPic(g.picture)
                        .addAllMembers(added))), "added_to_group");
            } else {
                deliver(member, MessagingServer.frame(79, env().setGroupInfoRequest(Message.GroupInfoRequest.newBuilder()
                        .setGroupId(g.id).setGroupName(g.name).setGroupDesc(g.description).setGroupPic(g.picture))), "updated_info");
                if (!added.isEmpty()) {
                    deliver(member, MessagingServer.frame(47, env().setAddUserRequest(Message.AddUserToGroupRequest.newBuilder()
                            .setGroupId(g.id).setGroupName(g.name).setGroupDesc(g.description).setGroupPic(g.picture)
                            .addAllMembers(added))), "added_to_group");
                }
            }
            if (!removed.isEmpty()) {
                deliver(member, MessagingServer.frame(49, env().setDeleteUserRequest(Message.DeleteUserFromGroupRequest
                        .newBuilder().setGroupId(g.id).addAllMembers(removed))), "deleted_from_group");
            }
        }
        for (String gone : removed) {
            deliver(gone, MessagingServer.frame(49, env().setDeleteUserRequest(Message.DeleteUserFromGroupRequest
                    .newBuilder().setGroupId(g.id).addAllMembers(removed))), "deleted_from_group");
        }
    }

    // ---- calls ----

    private void callStart(MessagingServer.Session session, String me, Message.DirectAudioVideoCallStart s) {
        String callee = s.getUserId();
        boolean known = accounts.containsKey(callee) && !callee.equals(me);
        reply(session, 196, env().setDirectCallStartResponse(Message.DirectCallStartResponse.newBuilder()
                .setReturnCode(known ? OK : NOT_ALLOWED).setDstNumber(callee)));
        if (!known) return;
        CallTypes.CallType type = s.getCallType() == CallTypes.CallType.E_UNKNOWN_CALL_TYPE ? CallTypes.CallType.E_VOICECALL : s.getCallType();
        Call call = new Call(s.getCallId(), me, callee, type, false);
        calls.put(call.id, call);
        // MessageService.sendDirectCallStart passes the offer SDP in caller_id
        deliver(callee, MessagingServer.frame(195, env().setDirectCallStartRequest(Message.DirectCallStartRequest.newBuilder()
                .setCallActive(true).setCallId(call.id).setSdp(s.getCallerId()).setStartTime(s.getTimestamp() > 0 ? s.getTimestamp() : call.start)
                .setSource(source(me)).setCallType(type).setDstNumber(callee))), "call", call.id);
    }

    /** The gateway's answer to an offer: each audio section of the offer, on the gateway's own address. */
    static String gatewayAnswer(String offer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=gateway 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String mid = null, media = null, rtpmap = null;
        int port = 30000;
        for (String line : (offer + "\nm=end").split("\n")) {
            line = line.trim();
            if (line.startsWith("m=")) {
                if (media != null && media.startsWith("audio")) {
                    sdp.append("m=").append(media).append("\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:gw\r\na=ice-pwd:gatewaygatewaygateway\r\n")
                            .append("a=setup:active\r\na=mid:").append(mid != null ? mid : "audio").append("\r\n")
                            .append("a=candidate:1 1 udp 2122260223 127.0.0.1 ").append(port).append(" typ host generation 0\r\n")
                            .append("a=sendrecv\r\na=rtcp-mux\r\n");
                    if (rtpmap != null) sdp.append(rtpmap).append("\r\n");
                    port += 2;
                }
                media = line.substring(2);
                mid = null;
                rtpmap = null;
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.startsWith("a=rtpmap:") && rtpmap == null) {
                rtpmap = line;
            }
        }
        return sdp.toString();
    }

    /** The call one of the two fields names (the app swaps call id and number in some requests) that this user is part of. */
    private Call findCall(String me, String a, String b) {
        for (String id : new String[]{a, b}) {
            Call call = calls.get(id);
            if (call != null && (call.caller.equals(me) || call.callee.equals(me))) return call;
        }
        return null;
    }
}
