// Stands in for the stream and channel side of the app's messaging server (kind-3 frames,
// Messages.Settings2). A live stream is signalled between its owner and its viewers: the owner's
// offer SDP goes to a viewer who joins, the viewer's answer SDP and both sides' ICE candidates are
// relayed back, so one viewer can be connected peer to peer (no media server is rebuilt).
// Channels are created, updated and described from what this server keeps. Each request gets the
// answer type that ResponseHandler's handleStreamResponse reads for it.
package standin;

import com.example.proto.CommonProto;
import com.example.proto.ImageProto;
import com.example.proto.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MessagingStreams {

    static final CommonProto.ReturnCode OK = CommonProto.ReturnCode.E_200_OK;
    static final CommonProto.ReturnCode FAILED = CommonProto.ReturnCode.E_UNKNOWN_RETURN_CODE;

    static final class Stream {
        final String id, owner;
        String offerSdp = "", description = "";
        long startTime;
        boolean online = true;
        /** user -> {group id, channel id} the stream reached that user through */
        final Map<String, String[]> sentTo = new LinkedHashMap<>();
        boolean announced;
        final LinkedHashSet<String> viewers = new LinkedHashSet<>();
        final LinkedHashSet<String> viewed = new LinkedHashSet<>();

        Stream(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    static final class Channel {
        final String id, owner;
        String name = "", description = "", picture = "";
        int type = Messages.ChannelType.E_UNKNOWN_CHANNEL_TYPE_VALUE;
        final LinkedHashSet<String> admins = new LinkedHashSet<>();
        String streamId = "";

        Channel(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final MessagingServer server;
    final Map<String, Stream> streams = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();

    MessagingStreams(MessagingServer server) {
        this.server = server;
    }

    private MessagingHandler users() {
        return server.handler;
    }

    private static Messages.Settings2.Builder settings() {
        return Messages.Settings2.newBuilder();
    }

    private void reply(MessagingServer.Session session, int type, Messages.Settings2.Builder settings) {
        session.send(MessagingServer.streamFrame(type, settings));
    }

    private CommonProto.Channel profile(String number) {
        MessagingHandler.Account a = users().accounts.get(number);
        CommonProto.Channel.Builder p = CommonProto.Channel.newBuilder().setSUserId(number);
        if (a != null) p.setSUserName(a.name).setSPresenceStatusMsg(a.status).setSProfilePicId(a.picture);
        return p.build();
    }

    private List<CommonProto.Channel> profiles(Iterable<String> numbers) {
        List<CommonProto.Channel> result = new ArrayList<>();
        for (String n : numbers) result.add(profile(n));
        return result;
    }

    /** The stream one of the fields names (the app passes the id in different fields), else the user's own live stream. */
    private Stream findStream(String me, String... ids) {
        for (String id : ids) {
            Stream s = streams.get(id);
            if (s != null) return s;
        }
        Stream own = null;
        for (Stream s : streams.values()) {
            if (s.owner.equals(me) && s.online) own = s;
        }
        return own;
    }

    void handle(MessagingServer.Session session, int type, Messages.Settings2 m) {
        String me = session.user;
        if (me == null) {
            MessagingServer.log("stream type " + type + " before login, ignored");
            return;
        }
        switch (type) {
            case 1: // E_USER_STREAM_START_RQT
                start(session, me, m.getStreamInfo4());
                break;
            case 15: { // E_USER_STREAM_STARTED_RQT, sent once the owner stored the stream
                Stream s = findStream(me, m.getStreamStartedRequest().getStreamId());
                ImageProto.Envelope2.Builder answer = ImageProto.Envelope2.newBuilder().setReturnCode(s != null ? OK : FAILED)
                        .setSStreamID(s != null ? s.id : m.getStreamStartedRequest().getStreamId());
                if (s != null) answer.addAllSViewers(profiles(s.viewers));
                reply(session, 16 /* E_USER_STREAM_STARTED_RSP */, settings().setSEnvelope2(answer));
                if (s != null && s.owner.equals(me) && s.online && !s.announced) announce(s);
                break;
            }
            case 3: { // E_USER_STREAM_STOP_RQT
                // MessageService.setOffline passes the stream id as user_id
                Stream s = findStream(me, m.getRecord2().getUserId());
                boolean mine = s != null && s.owner.equals(me);
                boolean wasOnline = mine && s.online;
                if (mine) {
                    s.online = false;
                    for (Channel c : channels.values()) if (c.streamId.equals(s.id)) c.streamId = "";
                }
                reply(session, 4 /* E_USER_STREAM_STOP_RSP */, settings().setSStreamStopResponse(
                        ImageProto.StreamStopResponse.newBuilder().setReturnCode(mine ? OK : FAILED)
                                .setSStreamID(s != null ? s.id : m.getRecord2().getUserId())));
                // each viewer is told the status of the stream it views: no content any more
                // (handleStreamResponse acknowledges it; the viewer's media ends with the publisher's)
                if (wasOnline) {
                    for (String viewer : s.viewers) {
                        users().deliver(viewer, MessagingServer.streamFrame(79 /* E_STREAM_START_VIEWING_STATUS_RQT */,
                                settings().setSReturnResult(ImageProto.ReturnResult.newBuilder().setSStreamID(s.id)
                                        .setSStatus(ImageProto.ReturnCode.E_204_NO_CONTENT.name()))), null);
                    }
                }
                break;
            }
            case 11: { // E_USER_STREAM_START_VIEWING_RQT
                String id = m.getUserStreamStartViewing().getStreamId();
                Stream s = streams.get(id);
                boolean live = s != null && s.online && !s.owner.equals(me);
                reply(session, 12 /* E_USER_STREAM_START_VIEWING_RSP */, settings().setSResponse3(
                        ImageProto.Response3.newBuilder().setReturnCode(live ? OK : FAILED).setSStreamID(id)));
                if (!live) break;
                s.viewers.add(me);
                s.viewed.add(me);
                reply(session, 13 /* E_JOIN_STREAM_OFFER_SDP_TO_USER_RQT */, settings().setSDimensions(
                        ImageProto.Dimensions.newBuilder().setReturnCode(OK).setSStreamID(s.id).setSSdp(s.offerSdp)));
                viewersChanged(s, me);
                break;
            }
            case 14: { // E_JOIN_STREAM_OFFER_SDP_TO_USER_RSP
                // the viewer's answer SDP; MessageService.sendJoinStreamOfferSdpRsp puts the stream id in
                // user_id (or stream_id) and the SDP in call_id
                Messages.Channel2 c = m.getChannel2();
                Stream s = streams.containsKey(c.getUserId()) ? streams.get(c.getUserId()) : streams.get(c.getStreamId());
                if (s != null && s.online) {
                    users().deliver(s.owner, MessagingServer.streamFrame(9 /* E_STREAM_ANSWER_SDP_TO_USER_RQT */,
                            settings().setSStreamAnswerSdp(ImageProto.StreamAnswerSdp.newBuilder().setReturnCode(OK)
                                    .setSStreamID(s.id).setSSdp(c.getCallId()))), null);
                }
                break;
            }
            case 5: { // E_USER_STREAM_STOP_VIEWING_RQT
                Messages.Envelope4 v = m.getEnvelope4();
                Stream s = streams.containsKey(v.getUserId()) ? streams.get(v.getUserId()) : streams.get(v.getStreamId());
                boolean viewing = s != null && s.viewers.remove(me);
                reply(session, 6 /* E_USER_STREAM_STOP_VIEWING_RSP */, settings().setSTimedResult2(
                        ImageProto.TimedResult2.newBuilder().setReturnCode(viewing ? OK : FAILED)));
                if (viewing) viewersChanged(s, me);
                break;
            }
            case 81: { // E_GET_STREAM_VIEWERS_COUNT_RQT
                Stream s = streams.get(m.getColor2().getStreamId());
                reply(session, 82 /* E_GET_STREAM_VIEWERS_COUNT_RSP */, settings().setSReturnCodeRecord(
                        ImageProto.ReturnCodeRecord.newBuilder().setReturnCode(s != null ? OK : FAILED)
                                .setSViewersCount(s != null ? s.viewers.size() : 0)));
                break;
            }
            case 91: { // E_SEND_ICE_CANDIDATES_IN_STREAM_RQT
                Messages.SendIceCandidatesInStream ice = m.getSendIceCandidatesInStream();
                Stream s = findStream(me, ice.getCallId());
                boolean part = s != null && s.online && (s.owner.equals(me) || s.viewers.contains(me));
                reply(session, 92 /* E_SEND_ICE_CANDIDATES_IN_STREAM_RSP */, settings().setSConstraint(
                        ImageProto.Constraint.newBuilder().setReturnCode(part ? OK : FAILED).setSStreamID(s != null ? s.id : ice.getCallId())));
                if (!part) break;
                MessagingServer.Frame relay = MessagingServer.streamFrame(91 /* E_SEND_ICE_CANDIDATES_IN_STREAM_RQT */,
                        settings().setSAnimation2(ImageProto.Animation2.newBuilder().setSStreamID(s.id).addAllSIceCandidates(ice.getCandidatesList())));
                if (s.owner.equals(me)) {
                    for (String viewer : s.viewers) users().deliver(viewer, relay, null);
                } else {
                    users().deliver(s.owner, relay, null);
                }
                break;
            }
            case 95: { // E_GET_STREAM_INFO_RQT
                String id = m.getPayloadCase() == Messages.Settings2.PayloadCase.STREAM_DETAIL_REQUEST
                        ? m.getStreamDetailRequest().getStreamId() : m.getFieldOption().getValue();
                Stream s = streams.get(id);
                ImageProto.Anchor.Builder answer = ImageProto.Anchor.newBuilder().setReturnCode(s != null ? OK : FAILED);
                if (s != null) {
                    answer.setSStream(streamRef(s)).setSCreatorProfile(profile(s.owner));
                }
                reply(session, 96 /* E_GET_STREAM_INFO_RSP */, settings().setSAnchor(answer));
                break;
            }
            // channels
            case 33: { // E_CREATE_USER_CHANNEL_RQT
                // MediaTransfer and ContactSyncManager fill user_id with the name, channel_id
                // with the description and name with the picture id
                Messages.CreateUserChannel c = m.getCreateUserChannel();
                Channel ch = new Channel(UUID.randomUUID().toString(), me);
                ch.name = c.getUserId();
                ch.description = c.getChannelId();
                ch.picture = c.getName();
                ch.type = c.getChannelTypeValue();
                ch.admins.add(me);
                channels.put(ch.id, ch);
                reply(session, 34 /* E_CREATE_USER_CHANNEL_RSP */, settings().setSEvent4(
                        ImageProto.Event4.newBuilder().setReturnCode(OK).setSChannelID(ch.id)));
                break;
            }
            case 41: { // E_UPDATE_CHANNEL_INFO_RQT
                // the same fields shifted by one: user_id holds the channel id
                Messages.ChannelInfo3 c = m.getChannelInfo3();
                Channel ch = channels.containsKey(c.getUserId()) ? channels.get(c.getUserId()) : channels.get(c.getChannelId());
                boolean allowed = ch != null && ch.admins.contains(me);
                if (allowed) {
                    ch.description = ch.id.equals(c.getUserId()) ? c.getChannelId() : ch.description;
                    ch.picture = c.getName();
                    ch.type = c.getChannelTypeValue();
                }
                reply(session, 42 /* E_UPDATE_CHANNEL_INFO_RSP */, settings().setSChannelUpdateReply(
                        ImageProto.ChannelUpdateReply.newBuilder().setReturnCode(allowed ? OK : FAILED)));
                // the reply carries no channel, so the changed info is pushed to the channel's
                // owner and admins, the updater's own devices included (handleStreamResponse 37 stores it)
                if (allowed) {
                    LinkedHashSet<String> to = new LinkedHashSet<>(ch.admins);
                    to.add(ch.owner);
                    for (String user : to) {
                        users().deliver(user, MessagingServer.streamFrame(37 /* E_FRIEND_SHARED_CHANNEL_INFO_RQT */,
                                settings().setSChannelInfoNotification(ImageProto.ChannelInfoNotification.newBuilder()
                                        .setSChannelInfo(channelInfo(ch)))), null);
                    }
                }
                break;
            }
            case 55: { // E_GET_CHANNEL_INFO_RQT
                Channel ch = channels.get(m.getChannelRef().getChannelId());
                ImageProto.Event.Builder answer = ImageProto.Event.newBuilder().setReturnCode(ch != null ? OK : FAILED);
                if (ch != null) answer.setSChannelInfo(channelInfo(ch));
                reply(session, 56 /* E_GET_CHANNEL_INFO_RSP */, settings().setSEvent(answer));
                break;
            }
            default:
                // the app's acknowledgements of what the server sent need no answer
                break;
        }
    }

    /**
     * E_USER_STREAM_START_RQT. CallController sends the offer SDP as title; hosts, groups and
     * aliases name the groups, users and channels it goes to (each id is looked up as any of them).
     */
    private void start(MessagingServer.Session session, String me, Messages.StreamInfo4 info) {
        Stream s = new Stream(UUID.randomUUID().toString(), me);
        s.offerSdp = info.getTitle();
        s.description = info.getDescription();
        s.startTime = info.getDuration() > 0 ? info.getDuration() : System.currentTimeMillis();
        List<String> ids = new ArrayList<>(info.getHostsList());
        ids.addAll(info.getGroupsList());
        ids.addAll(info.getAliasesList());
        for (String id : ids) {
            MessagingHandler.Group g = users().groups.get(id);
            Channel ch = channels.get(id);
            if (g != null) {
                for (String member : g.members) s.sentTo.putIfAbsent(member, new String[]{g.id, ""});
            } else if (ch != null) {
                ch.streamId = s.id;
                for (String admin : ch.admins) s.sentTo.putIfAbsent(admin, new String[]{"", ch.id});
            } else if (users().accounts.containsKey(id)) {
                s.sentTo.putIfAbsent(id, new String[]{"", ""});
            }
        }
        s.sentTo.remove(me);
        streams.put(s.id, s);
        reply(session, 2 /* E_USER_STREAM_START_RSP */, settings().setSCallResult(
                ImageProto.CallResult.newBuilder().setReturnCode(OK).setSStreamID(s.id)));
    }

    /** Tells everyone the stream was sent to that it started (E_USER_STARTED_STREAM_RQT). */
    private void announce(Stream s) {
        s.announced = true;
        for (Map.Entry<String, String[]> t : s.sentTo.entrySet()) {
            users().deliver(t.getKey(), MessagingServer.streamFrame(7 /* E_USER_STARTED_STREAM_RQT */,
                    settings().setSStreamInfo3(ImageProto.StreamInfo3.newBuilder().addAllSSentUsers(profiles(s.sentTo.keySet()))
                            .setSDescription(s.description).setSGroupID(t.getValue()[0]).setSChannelID(t.getValue()[1])
                            .setSSenderNumber(s.owner).setSStreamID(s.id).setSIsOnline(true).setSStartTime(s.startTime))),
                    "stream_started");
        }
    }

    /** Tells the stream's owner how many watch it now and who joined or left. */
    private void viewersChanged(Stream s, String who) {
        users().deliver(s.owner, MessagingServer.streamFrame(97 /* E_SEND_STREAM_VIEWERS_COUNT_NOTIFICATION_RQT */,
                settings().setSInsets(ImageProto.Insets.newBuilder().setSStreamID(s.id).setSTotalViewersCount(s.viewed.size())
                        .setSCurrentViewersCount(s.viewers.size()).setSUserProfile(profile(who)))), null);
    }

    private ImageProto.StreamRef streamRef(Stream s) {
        return ImageProto.StreamRef.newBuilder().setSStreamID(s.id).setSDescription(s.description)
                .setSViewersCount(s.viewers.size()).build();
    }

    private ImageProto.ChannelInfo4 channelInfo(Channel ch) {
        Stream live = streams.get(ch.streamId);
        ImageProto.ChannelInfo4.Builder info = ImageProto.ChannelInfo4.newBuilder().setSChannelID(ch.id)
                .setSChannelName(ch.name).setSChannelDescription(ch.description).setSChannelPic(ch.picture)
                .setSIsLiveChannel(live != null && live.online)
                .setSChannelTypeValue(ch.type).setSChannelCategoryValue(ch.type)
                .setSOwnerProfile(profile(ch.owner)).addAllSChannelAdminProfiles(profiles(ch.admins));
        if (live != null && live.online) info.setSStream(streamRef(live));
        return info.build();
    }
}
