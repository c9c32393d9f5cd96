package com.example.messaging;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.signal.ReceiverNames;
import com.example.config.AppConfig;
import com.example.config.ServerEvents;
import com.example.config.StatusCodes;
import com.example.db.AppDatabaseHelper;
import com.example.model.PendingGroupAction;
import com.example.net.MediaTransfer;
import com.example.net.TlsConnection;
import com.example.proto.CallType;
import com.example.proto.CommonProto;
import com.example.proto.ImageProto;
import com.example.proto.PacketBuilder;
import com.example.services.CACommonService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResponseHandler {
    /**
     * These statics are shared by every ResponseHandler instance. Values such as chatTime or
     * groupChatId must be set elsewhere before the matching reply arrives, because branches below
     * read them without checking.
     */
    static boolean sending = false;
    static byte[] buffer = new byte[8192];
    static LinkedList<PendingGroupAction> pendingGroupActions = new LinkedList();
    public static String chatPhoneNumber = "";
    public static String chatFileName = "";
    public static String chatMessageText = "";
    public static String chatThumbnailKey = "";
    public static String chatTime = "";
    public static String chatDeliveryStatus = "";
    public static String streamTag = "";
    public static String streamLocation = "";
    public static String profilePicId = "";
    public static long lastTransactionId = 0;
    public static String groupChatId = "";
    public static String signedUpNumber = "";

    /**
     * Each handler instance has its own downloader and builder. The static fields above are the
     * only state shared between instances.
     */
    MediaTransfer imageDownloader = new MediaTransfer();

    PacketBuilder requestBuilder = new PacketBuilder();

    int counter = 0;

    /**
     * Dispatches one server message by its type number, updating the local database, sending
     * follow-up requests and broadcasting results. It returns true when processing runs to the
     * end, including for a null response or an unknown type number. It returns false when any
     * exception escapes a branch. By then, any database writes, requests and broadcasts made
     * before the throw have already happened.
     */
    public boolean handleResponse2(CallType response) {
        boolean deleteThisResponse = false;

        try {

	            // A null response skips every branch but still returns true.
	            if (response != null)
                {
                    AppConfig.log.info("Got response:" + response.getMessageType());
                    ImageProto.StreamMessageType responsemessagetype = response.getMessageType();
	                if(responsemessagetype.getNumber() == 34)
                    {
                        ImageProto.Event4 channelcreation = response.getMessage().getSEvent4();
                        AppConfig.log.info("Return code:" + channelcreation.getReturnCode());
                        // Both 200 and 202 count as success here and in every branch below. Any
                        // other return code takes the failure broadcast.
                        if(channelcreation.getReturnCode() == CommonProto.ReturnCode.E_200_OK || channelcreation.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent(ServerEvents.CHANNEL_CREATION_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", channelcreation.getSChannelID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                            // After a successful creation, channel info is fetched at once. Its
                            // reply goes through the type-56 branch, which stores the channel row
                            // and the admin rows.
                            TlsConnection connection = new TlsConnection();
                            connection.sendRequest(requestBuilder.buildGetChannelInfoRequest(channelcreation.getSChannelID()));

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_CREATION_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }

                    }
                    else if(responsemessagetype.getNumber() == 44)
                    {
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
	                else if(responsemessagetype.getNumber() == 48)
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
	                else if(responsemessagetype.getNumber() == 58)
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
	                else if(responsemessagetype.getNumber() == 60)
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
	                else if(responsemessagetype.getNumber() == 62)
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
	                else if(responsemessagetype.getNumber() == 64)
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
	                else if(responsemessagetype.getNumber() == 66)
                    {
                        ImageProto.Response getratingsres = response.getMessage().getSResponse();
                        AppConfig.log.info("Return code:" + getratingsres.getReturnCode());
                        if(getratingsres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || getratingsres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            // The star counts are only logged. The broadcast carries just the
                            // rating and comment totals.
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
	                else if(responsemessagetype.getNumber() == 68)
                    {
                        ImageProto.Reply2 addratingres = response.getMessage().getSReply2();
                        AppConfig.log.info("Return code:" + addratingres.getReturnCode());
                        if(addratingres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || addratingres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            AppConfig.log.info("getSChannelID:"+addratingres.getSChannelID());
                            AppConfig.log.info("getSTotalNumberOfPages:"+addratingres.getSTotalNumberOfPages());
                            // The page of ratings is stored one row per rating. The same count
                            // drives the loop, so an empty list stores nothing but still
                            // broadcasts success.
                            int ratinglistsize = addratingres.getSRatingsList().size();
                            AppConfig.log.info("getSPageSize:" + ratinglistsize);
                            for(int i = 0; i<ratinglistsize; i++)
                            {
                                String ruser_name = addratingres.getSRatings(i).getSUserProfile().getSUserName();
                                String ruser_comment = addratingres.getSRatings(i).getSComment();
                                long ruser_timeinmills = addratingres.getSRatings(i).getSCommentTime();
                                String ruser_number = addratingres.getSRatings(i).getSUserProfile().getSUserId();
                                String ruser_picid = addratingres.getSRatings(i).getSUserProfile().getSProfilePicId();
                                // The rating is stored as its enum ordinal in text form. For
                                // example, the first constant becomes "0" and the third becomes
                                // "2".
                                String rating = String.valueOf(addratingres.getSRatings(i).getSRating().ordinal());
                                // The static signedUpNumber is passed as the first key for every
                                // comment row. It is read as it stands at the moment the reply
                                // arrives.
                                AppDatabaseHelper.insertChannelComment(signedUpNumber, ruser_name, ruser_comment, ruser_timeinmills, ruser_number, ruser_picid, rating);
                                imageDownloader.downloadImage(ruser_picid);
                                AppConfig.log.info("cChannelID:"+signedUpNumber);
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
	                else if(responsemessagetype.getNumber() == 70)
                    {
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
	                else if(responsemessagetype.getNumber() == 72)
                    {
                        ImageProto.PageResponse subscriberpage = response.getMessage().getSPageResponse();
                        AppConfig.log.info("Return code:" + subscriberpage.getReturnCode());
                        if(subscriberpage.getReturnCode() == CommonProto.ReturnCode.E_200_OK || subscriberpage.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            List<CommonProto.Channel> suscribers = subscriberpage.getSSubscribersList();
                            AppConfig.log.info("Subscriber count:" + suscribers.size());
                            for(int i = 0; i<suscribers.size(); i++) {
                                // Every subscriber row is filed under the static groupChatId, not
                                // an id taken from the reply. It must already hold the channel the
                                // page was requested for.
                                AppDatabaseHelper.insertChannelSubscriber(groupChatId, "", suscribers.get(i).getSUserId(), suscribers.get(i).getSUserName(), suscribers.get(i).getSPresenceStatusMsg(), suscribers.get(i).getSProfilePicId());
                                imageDownloader.downloadImage(suscribers.get(i).getSProfilePicId());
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
	                else if(responsemessagetype.getNumber() == 74)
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
	                else if(responsemessagetype.getNumber() == 76)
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
	                else if(responsemessagetype.getNumber() == 78)
                    {
                        ImageProto.Blur blurglobalsettingblur = response.getMessage().getSBlur();
                        AppConfig.log.info("Return code:" + blurglobalsettingblur.getReturnCode());
                        if(blurglobalsettingblur.getReturnCode() == CommonProto.ReturnCode.E_200_OK || blurglobalsettingblur.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            // Each listed channel is upserted into the search-channel table, whose
                            // columns carry an "s" prefix. This is a different table from the one
                            // written by queryChannel/updateChannel in the type-56 and type-37
                            // branches.
                            List<ImageProto.ChannelInfo4> channels = blurglobalsettingblur.getSChannelsList();
                            for(ImageProto.ChannelInfo4 channel : channels) {
                                boolean IsLiveChannel = false;
                                IsLiveChannel = channel.getSIsLiveChannel();
                                int LiveChannel = 0;
                                String ImageURL = "";
                                if(IsLiveChannel == true)
                                {
                                    LiveChannel = 1;
                                }
                                else
                                {
                                    LiveChannel  = 0;
                                }
                                // The picture id is read from the existing row before it is
                                // overwritten. That lets ImageURL hold the old id for the image
                                // comparison further down.
                                Cursor channelcursor = AppDatabaseHelper.querySearchChannel(channel.getSChannelID());
                                if(channelcursor.getCount() > 0)
                                {
                                    channelcursor.moveToNext();
                                    ImageURL = channelcursor.getString(channelcursor.getColumnIndexOrThrow("sChannelPicURL"));

                                    ContentValues cv = new ContentValues();
                                    cv.put("sChannelName", channel.getSChannelName());
                                    cv.put("sChannelDescription", channel.getSChannelDescription());
                                    cv.put("sChannelPicURL", channel.getSChannelPic());
                                    cv.put("sLiveChannel", LiveChannel);
                                    cv.put("ssubscribercount", channel.getSSubscribersCount());
                                    // On update the location is always blanked. Only a fresh
                                    // insert stores the server's location.
                                    cv.put("sLocation", "");
                                    cv.put("sChannelCategory", channel.getSChannelCategory().getNumber());
                                    cv.put("sChannelType", channel.getSChannelType().getNumber());
                                    cv.put("sAverageRating", channel.getSOverAllRating());
                                    cv.put("sNumberoflikes", channel.getSNumberOfLikes());
                                    cv.put("sTime", AppConfig.timeSync.getTime());
                                    AppDatabaseHelper.updateSearchChannel(channel.getSChannelID(),cv);
                                }
                                else
                                {
                                    // New rows are inserted with the type "public". The
                                    // owner/admin marking right after this may then change
                                    // susertype.
                                    AppDatabaseHelper.insertSearchChannel("public",channel.getSChannelID(),channel.getSChannelName(), channel.getSChannelDescription(), channel.getSChannelPic(), LiveChannel, channel.getSSubscribersCount(), channel.getSLocation(), channel.getSChannelCategory().getNumber(), channel.getSChannelType().getNumber(), channel.getSOverAllRating(), channel.getSNumberOfLikes(), ContactSyncManager.getCurrentTime());
                                }
                                channelcursor.close();

                                // Mark the local user as the channel's admin or as one of its sub-admins
                                String admin = channel.getSOwnerProfile().getSUserId();
                                String me = AppDatabaseHelper.getProfileValue("sUserId");
                                // The owner gets "Admin". An id in the admin list gets "SubAdmin".
                                // A user who is neither keeps whatever susertype the row already
                                // had.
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
                                        AppDatabaseHelper.updateSearchChannelColumn(channel.getSChannelID(), "susertype", "SubAdmin");
                                    }

                                }
                                else
                                {
                                    AppDatabaseHelper.updateSearchChannelColumn(channel.getSChannelID(),"susertype","Admin");
                                }

                                List<CommonProto.Channel> channeladmins = channel.getSChannelAdminProfilesList();

                                // Admin rows are upserted by channel id plus user id. Admins
                                // dropped from the server list are not removed here.
                                for(CommonProto.Channel channeladmin : channeladmins) {

                                    Cursor cursor = AppDatabaseHelper.queryChannelAdmin(channel.getSChannelID(),channeladmin.getSUserId());
                                    if(cursor.getCount() > 0) {
                                        AppDatabaseHelper.updateChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                    }
                                    else {
                                        AppDatabaseHelper.insertChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                    }
                                    cursor.close();

                                }
                                String newprofileid = channel.getSChannelPic();
                                String currentprofileid = ImageURL;
                                // An empty picture id from the server deletes the stored image for
                                // the old id. A changed id re-keys the old image row only when an
                                // old id existed. With no old id, nothing is re-keyed and only the
                                // download below runs.
                                if(newprofileid.equals("")) {
                                    AppConfig.log.info("Removing profile image info");
                                    AppDatabaseHelper.deleteImage("imageid", currentprofileid);
                                }else if(!newprofileid.equals(currentprofileid)) {
                                    if (!currentprofileid.equals("")) {
                                        AppConfig.log.info("updating profile image info");
                                        AppDatabaseHelper.updateImage(currentprofileid, "imageid", newprofileid);
                                    }
                                }

                                // The download runs whenever the server gives a picture, whether
                                // or not it changed.
                                if(!newprofileid.equals(""))
                                    imageDownloader.downloadImage(channel.getSChannelPic());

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
	                else if(responsemessagetype.getNumber() == 36)
                    {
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
	                else if(responsemessagetype.getNumber() == 40)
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
	                else if(responsemessagetype.getNumber() == 42)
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
	                else if(responsemessagetype.getNumber() == 52)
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
	                else if(responsemessagetype.getNumber() == 6)
                    {

                        ImageProto.TimedResult2 uploadredata = response.getMessage().getSTimedResult2();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("userStreamStopViewingsuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("userStreamStopViewingfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 16)
                    {
                        ImageProto.Envelope2 viewerslistres = response.getMessage().getSEnvelope2();
                        AppConfig.log.info("Return code:" + viewerslistres.getReturnCode());
                        if(viewerslistres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || viewerslistres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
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
                            // Every viewer is stored, not just the three whose pictures went into
                            // the intent.
                            for (int j = 0; j<viewerscount; j++) {
                                String rcontactnumber = viewerslistres.getSViewers(j).getSUserId();
                                String rcontactname = viewerslistres.getSViewers(j).getSUserName();
                                String rcontactaboutme = viewerslistres.getSViewers(j).getSPresenceStatusMsg();
                                String rcontactdpid = viewerslistres.getSViewers(j).getSProfilePicId();
                                String rstreamid = viewerslistres.getSStreamID();
                                AppDatabaseHelper.insertStreamViewer(rstreamid,rcontactnumber, rcontactname,rcontactaboutme, rcontactdpid);
                            }
                            // The broadcast is sent after all viewer rows are inserted, so
                            // receivers can read them from the database.
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.STREAM_VIEWERS_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 18)
                    {
                        ImageProto.Node uploadredata = response.getMessage().getSNode();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+uploadredata.getSStreamID());
                            Intent intent = new Intent("addUsersToStreamRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("addUsersToStreamResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 20)
                    {
                        ImageProto.Margin uploadredata = response.getMessage().getSMargin();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+uploadredata.getSStreamID());
                            Intent intent = new Intent("shareStreamRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("shareStreamResgfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 22)
                    {
                        ImageProto.Size uploadredata = response.getMessage().getSSize();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            AppConfig.log.info("getStreamID:"+uploadredata.getSStreamID());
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
	                else if(responsemessagetype.getNumber() == 21)
                    {
                        ImageProto.CacheRecord responsedata = response.getMessage().getSCacheRecord();
                        AppConfig.log.info("sendChatInStreamReq here"+responsedata.getSStreamID());
                        TlsConnection tls = new TlsConnection();
                        // The chat message is acknowledged to the server before it is broadcast
                        // locally.
                        tls.sendRequest(requestBuilder.buildStreamChatAck(responsedata.getSStreamID()));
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
	                else if(responsemessagetype.getNumber() == 96)
                    {
                        ImageProto.Anchor startstreamres = response.getMessage().getSAnchor();
                        AppConfig.log.info("Return code:" + startstreamres.getReturnCode());
                        if(startstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || startstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("getStreamInfoRessuccess");
                            intent.putExtra("streamid",startstreamres.getSStream().getSStreamID());
                            intent.putExtra("description",startstreamres.getSStream().getSDescription());
                            intent.putExtra("creatorusername",startstreamres.getSCreatorProfile().getSUserName());
                            intent.putExtra("streamviewerscount",startstreamres.getSStream().getSViewersCount());
                            intent.putExtra("profilepic",startstreamres.getSCreatorProfile().getSProfilePicId());
                            // Stream info is inserted only when no row exists for this stream id.
                            // An existing row is never updated from this reply.
                            Cursor cur = AppDatabaseHelper.queryStreamInfo("streminfo_Streamid", startstreamres.getSStream().getSStreamID());
                            if (cur.getCount() <= 0) {

                                String streamcreator = startstreamres.getSCreatorProfile().getSUserName();
                                String streamdescription = startstreamres.getSStream().getSDescription();
                                // The "Not Available" placeholders go only into the database. The
                                // intent above already carries the raw, possibly empty, values.
                                if (streamcreator.equals("")) {
                                    streamcreator = "Not Available";
                                }
                                if (streamdescription.equals("")) {
                                    streamdescription = "Not Available";
                                }

                                String streamid = startstreamres.getSStream().getSStreamID(), streamname = "", creator = streamcreator, description = streamdescription, pictureid = "";
                                AppDatabaseHelper.insertStreamInfo(streamid, streamname, creator, description, pictureid);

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
	                else if(responsemessagetype.getNumber() == 82)
                    {
                        ImageProto.ReturnCodeRecord uploadredata = response.getMessage().getSReturnCodeRecord();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSViewersCount:"+uploadredata.getSViewersCount());
                            Intent intent = new Intent("getStreamViewersCountRessuccess");
                            intent.putExtra("viewercount",uploadredata.getSViewersCount());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("getStreamViewersCountResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 86)
                    {
                        ImageProto.Padding uploadredata = response.getMessage().getSPadding();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getSTotalNumberOfPages:"+uploadredata.getSTotalNumberOfPages());
                            int chcnt = uploadredata.getSChannelsCount();
                            for(int i=0; i<chcnt; i++) {
                                AppConfig.log.info("getSChannelID:"+uploadredata.getSChannels(i).getSChannelID());
                                AppConfig.log.info("getSChannelType:"+uploadredata.getSChannels(i).getSChannelType());
                                AppConfig.log.info("getSisNonLiveChannel:"+uploadredata.getSChannels(i).getSIsLiveChannel());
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
	                else if(responsemessagetype.getNumber() == 2)
                    {
                        ImageProto.CallResult startstreamres = response.getMessage().getSCallResult();
                        AppConfig.log.info("Return code:" + startstreamres.getReturnCode());
                        if(startstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || startstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            // The "AirYou stream" fallback is written back into the static field.
                            // It stays set for later streams until something else overwrites it.
                            if(chatPhoneNumber.equals(""))
                            {
                                chatPhoneNumber = "AirYou stream";
                            }
                            String myProfilePicId = AppDatabaseHelper.getProfileValue("sProfilePicId");
                            // This row is built from the static chat* fields, so they must
                            // describe the stream whose start reply this is.
                            AppDatabaseHelper.insertStream(startstreamres.getSStreamID(),myProfilePicId, ResponseHandler.chatTime, chatFileName, chatMessageText,ResponseHandler.chatThumbnailKey, chatPhoneNumber, "online",AppConfig.currentUserId,chatDeliveryStatus, "", "Contact");
                            TlsConnection tls = new TlsConnection();
                            // The server is told the stream started only after the local row
                            // exists.
                            tls.sendRequest(requestBuilder.buildStreamStartedRequest(startstreamres.getSStreamID()));
                            AppConfig.log.info("getStreamID when stream created:"+startstreamres.getSStreamID());
                            Intent intent = new Intent("userStreamStartsuccess");
                            intent.putExtra("StreamID", startstreamres.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);


                        }
                        else
                        {
                            // A failed start marks the stream's viewer entry offline and records
                            // the stop time from the synced clock.
                            AppDatabaseHelper.updateStreamViewers(startstreamres.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewers(startstreamres.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                            Intent intent=new Intent("userStreamStartfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 4)
                    {
                        ImageProto.StreamStopResponse stopstreamres = response.getMessage().getSStreamStopResponse();
                        AppConfig.log.info("Return code:" + stopstreamres.getReturnCode());
                        if(stopstreamres.getReturnCode() == CommonProto.ReturnCode.E_200_OK || stopstreamres.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+stopstreamres.getSStreamID());
                            // A successful stop clears the live flag on any channel linked to this
                            // stream id.
                            AppDatabaseHelper.updateChannelColumnByStream(stopstreamres.getSStreamID(), "LiveChannel", String.valueOf(0));
                            Intent intent = new Intent("userStreamStopsuccess");
                            intent.putExtra("StreamID", stopstreamres.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            // A failed stop only updates the local viewer entry. No broadcast is
                            // sent.
                            AppConfig.log.info("getStreamID to stop:"+stopstreamres.getSStreamID());
                            AppDatabaseHelper.updateStreamViewers(stopstreamres.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewers(stopstreamres.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                        }
                    }
	                else if(responsemessagetype.getNumber() == 9)
                    {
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
                            // The failure broadcast still carries the stream id, so listeners can
                            // tell which stream failed.
                            Intent intent = new Intent("streamAnswerSdpToUserReqfailure");
                            intent.putExtra("StreamID", answersdpreq.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 7)
                    {
                        ImageProto.StreamInfo3 getStreamInfoResponse = response.getMessage().getSStreamInfo3();
                        List <String> ViewedNos = new ArrayList<String>();
                        List <String> ViewingNos = new ArrayList<String>();
                        List <String> SentUsersNos = new ArrayList<String>();
                        List <String> ViewingSentViewedLists = new ArrayList<String>();
                        // Picture ids are gathered from the viewing, sent and viewed lists. These
                        // are concatenated in that order below.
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
                        // The count is the total of all three lists, duplicates included. For
                        // example, 2 viewing, 1 sent and 4 viewed give "7".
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
                        // The combined list is cleared once v_1 to v_3 and the count have been
                        // taken from it.
                        ViewingSentViewedLists.clear();
                        String streamname;
                        streamname = getStreamInfoResponse.getSDescription();
                        // An empty description is stored and broadcast as "AirYou stream".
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

                        // A group id takes precedence over a channel id. When both are empty, the
                        // origin is "CALAudio".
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
                            String senderno = getStreamInfoResponse.getSSenderNumber();
                            profilepic = AppDatabaseHelper.getContactPicId(senderno);
                            if(profilepic.equals(""))
                            {
                                // When no picture is known for the sender, a profile request is
                                // sent. The post-increment passes the current lastSyncTime and
                                // then advances the shared counter by one.
                                tls.sendRequest(requestBuilder.buildProfileRequest(senderno, StatusCodes.lastSyncTime++));
                            }

                            Cursor cursor = AppDatabaseHelper.queryContacts("contact_number", senderno);
                            String name = "";
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                            }
                            cursor.close();
                            creator = name;
                            // When the sender is not in the contacts table, the number itself is
                            // used as the creator.
                            if(name.equals(""))
                            {
                                creator = senderno;
                            }

                        }
                        else if(orginType.equals("Group")) {
                            String groupid = getStreamInfoResponse.getSGroupID();

                            Cursor cursor = AppDatabaseHelper.queryGroups("group_id", groupid);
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
                            String channelid = getStreamInfoResponse.getSChannelID();

                            Cursor cursor = AppDatabaseHelper.queryChannel(channelid);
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
                            // For channel-origin streams, the channel row's live flag and stream
                            // id are updated from this message.
                            AppDatabaseHelper.updateChannelColumn(channelid, "LiveChannel", String.valueOf(LiveChannel));
                            AppDatabaseHelper.updateChannelColumn(channelid, "channelstreamid", channelstreamid);
                            if(name.equals(""))
                            {
                                creator = channelid;
                            }
                        }
                        // Empty ids are skipped, so at most four downloads are started: the
                        // profile picture and v_1 to v_3.
                        if(!profilepic.equals(""))
                            imageDownloader.downloadImage(profilepic);
                        if(!v_1.equals(""))
                            imageDownloader.downloadImage(v_1);
                        if(!v_2.equals(""))
                            imageDownloader.downloadImage(v_2);
                        if(!v_3.equals(""))
                            imageDownloader.downloadImage(v_3);

                        AppConfig.log.info("stream status:"+streamstatus);
                        AppConfig.log.info("stream status1:"+getStreamInfoResponse.getSIsOnline());
                        AppDatabaseHelper.insertStream(getStreamInfoResponse.getSStreamID(),
                                profilepic,
                                viewercount,
                                v_1, v_2, v_3, streamname, streamstatus, creator, String.valueOf(getStreamInfoResponse.getSStartTime()), "", orginType);
                        // Stream info is requested again after the row is stored.
                        tls.sendRequest(requestBuilder.buildGetStreamInfoRequest(AppConfig.currentUserId, getStreamInfoResponse.getSStreamID(),""));
                        AppConfig.log.info("getStreamID befor getstreaminfo:"+getStreamInfoResponse.getSStreamID());
                        // The receiver class is looked up by name. If the lookup fails, the
                        // exception reaches the outer catch, and the method returns false after
                        // the insert and request above have already happened.
                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getReceiverClassName(ReceiverNames.STREAM_NOTIFICATION))).setAction(ReceiverNames.STREAM_NOTIFICATION);
                        intent.putExtra("streamid", getStreamInfoResponse.getSStreamID());
                        intent.putExtra("description", streamname);
                        intent.putExtra("orgintype", orginType);
                        intent.putExtra("creator", creator);
                        intent.putExtra("streamstartedorshared", "started");
                        intent.putExtra("liveornot",LiveChannel);
                        // This is a global broadcast to an explicit class, unlike the local
                        // broadcasts used elsewhere.
                        CACommonService.appContext.sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == 23)
                    {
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
                        // Here the picture comes from the creator profile, and it is downloaded
                        // before the origin is examined. The Channel branch later replaces
                        // profilepic with the stored channel picture for the database row only.
                        profilepic = getStreamInfoResponse.getSCreatorProfile().getSProfilePicId();
                        String creator = "";
                        if(!profilepic.equals(""))
                            imageDownloader.downloadImage(profilepic);
                        if(!v_1.equals(""))
                            imageDownloader.downloadImage(v_1);
                        if(!v_2.equals(""))
                            imageDownloader.downloadImage(v_2);
                        if(!v_3.equals(""))
                            imageDownloader.downloadImage(v_3);
                        ContactSyncManager sync = new ContactSyncManager();
                        TlsConnection tls = new TlsConnection();
                        // The request for the stream's location detail is sent before the row is
                        // stored.
                        tls.sendRequest(requestBuilder.buildStreamDetailRequest(getStreamInfoResponse.getSStreamID(),"location"));

                        if(orginType.equals("CALAudio")) {
                            String name = "";
                            String senderno = getStreamInfoResponse.getSSenderNumber();
                            if(!senderno.equals("")) {
                                Cursor cursor = AppDatabaseHelper.queryContacts("contact_number", senderno);

                                if (cursor.getCount() > 0) {
                                    cursor.moveToNext();
                                    name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                                }
                                cursor.close();
                            }
                            // Unlike the type-7 branch, an unknown or empty sender leaves the
                            // creator as an empty string.
                            creator = name;

                        }
                        else if(orginType.equals("Group")) {
                            String name = "";
                            String groupid = getStreamInfoResponse.getSGroupID();

                            Cursor cursor = AppDatabaseHelper.queryGroups("group_id", groupid);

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

                            Cursor cursor = AppDatabaseHelper.queryChannel(channelid);
                            if(cursor.getCount() > 0)
                            {
                                cursor.moveToNext();
                                name = cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
                                profilepic = cursor.getString(cursor.getColumnIndexOrThrow("ChannelPicURL"));
                            }
                            cursor.close();
                            creator = name;
                            channelstreamid = getStreamInfoResponse.getSStreamID();
                            AppDatabaseHelper.updateChannelColumn(channelid, "LiveChannel", String.valueOf(LiveChannel));
                            AppDatabaseHelper.updateChannelColumn(channelid, "channelstreamid", channelstreamid);
                            if(creator.equals("")) {
                                creator = channelid;
                            }

                        }
                        AppDatabaseHelper.insertStream(getStreamInfoResponse.getSStreamID(),profilepic,
                                viewercount,
                                v_1, v_2, v_3,
                                streamname, streamstatus, creator, String.valueOf(getStreamInfoResponse.getSStartTime()), "", orginType);

                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getReceiverClassName(ReceiverNames.STREAM_NOTIFICATION))).setAction(ReceiverNames.STREAM_NOTIFICATION);
                        intent.putExtra("streamid", getStreamInfoResponse.getSStreamID());
                        intent.putExtra("description", streamname);
                        intent.putExtra("orgintype", orginType);
                        intent.putExtra("creator", creator);
                        // The only difference from the type-7 broadcast is "shared" here in place
                        // of "started".
                        intent.putExtra("streamstartedorshared", "shared");
                        intent.putExtra("liveornot",LiveChannel);
                        CACommonService.appContext.sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == 97)
                    {
                        ImageProto.Insets uploadredata = response.getMessage().getSInsets();
                        AppConfig.log.info("sendStreamViewersCountNotificationReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildViewersCountAck(uploadredata.getSStreamID()));
                        AppConfig.log.info("getSTotalViewersCount:"+uploadredata.getSTotalViewersCount());

                        Intent intent = new Intent(ServerEvents.STREAM_VIEWERS_COUNT_CHANGED);
                        intent.putExtra("streamid", uploadredata.getSStreamID());
                        // This carries the current viewer count. The total count is only logged.
                        intent.putExtra("viewercount", uploadredata.getSCurrentViewersCount());
                        intent.putExtra("userid", uploadredata.getSUserProfile().getSUserId());
                        intent.putExtra("username", uploadredata.getSUserProfile().getSUserName());
                        intent.putExtra("description", uploadredata.getSUserProfile().getSPresenceStatusMsg());
                        intent.putExtra("picid", uploadredata.getSUserProfile().getSProfilePicId());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == 12)
                    {
                        ImageProto.Response3 joinRoomRes = response.getMessage().getSResponse3();
                        AppConfig.log.info("Return code:" + joinRoomRes.getReturnCode());
                        if(joinRoomRes.getReturnCode() == CommonProto.ReturnCode.E_200_OK || joinRoomRes.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("userStreamStartViewingRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            // A failed join marks the viewer entry offline with the synced stop
                            // time.
                            AppDatabaseHelper.updateStreamViewers(joinRoomRes.getSStreamID(), "streamviewers_streamstatus", "offline");
                            AppDatabaseHelper.updateStreamViewers(joinRoomRes.getSStreamID(), "streamviewers_stoptime", String.valueOf(AppConfig.timeSync.getTime()));
                            Intent intent=new Intent("userStreamStartViewingResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == 13)
                    {

                        ImageProto.Dimensions response31 = response.getMessage().getSDimensions();
                        if(response31.getReturnCode() == CommonProto.ReturnCode.E_200_OK || response31.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            Intent intent = new Intent("joinRoomAnswerSdpReqssuccess");
                            intent.putExtra("streamid", response31.getSStreamID());
                            intent.putExtra("sdp", response31.getSSdp());
                            intent.putExtra("number", AppConfig.currentUserId);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                        else{
                            Intent intent = new Intent("joinRoomAnswerSdpReqfailure");
                            intent.putExtra("streamid", response31.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                        }
                    }
	                else if(responsemessagetype.getNumber() == 79)
                    {

                        ImageProto.ReturnResult response31 = response.getMessage().getSReturnResult();
                        AppConfig.log.info("Status:" + response31.getSStatus());

                        TlsConnection tls = new TlsConnection();
                        // The ack is sent regardless of the status value.
                        tls.sendRequest(requestBuilder.buildWebOfferAck(response31.getSStreamID()));

                        if(response31.getSStatus().equals("E_200_OK")) {
                        }
                    }
	                else if(responsemessagetype.getNumber() == 91)
                    {

                        AppConfig.log.info("sendIceCandidatesInStreamReqsuccess is receieved");
                        ImageProto.Animation2 iceCandidatesSetMsg = response.getMessage().getSAnimation2();

                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildIceCandidatesAck(iceCandidatesSetMsg.getSStreamID()));

                        // The list is copied into an ArrayList because putStringArrayListExtra
                        // requires that type.
                        ArrayList<String> IceCandidates = new ArrayList<String>(iceCandidatesSetMsg.getSIceCandidatesList());
                        Intent intent = new Intent("sendIceCandidatesInStreamReqsuccess");
                        intent.putExtra("StreamID", iceCandidatesSetMsg.getSStreamID());
                        intent.putStringArrayListExtra("IceCandidates",IceCandidates);
                        AppConfig.log.info("sendIceCandidatesInStreamReqsuccess is receieved1");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == 92)
                    {

                        ImageProto.Constraint sendIceCandidatesInCallResponse = response.getMessage().getSConstraint();
                        AppConfig.log.info("Return code:" + sendIceCandidatesInCallResponse.getReturnCode());
                        // Only success is broadcast. A failure code sends nothing.
                        if(sendIceCandidatesInCallResponse.getReturnCode() == CommonProto.ReturnCode.E_200_OK || sendIceCandidatesInCallResponse.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            AppConfig.log.info("getStreamID:"+sendIceCandidatesInCallResponse.getSStreamID());
                            Intent intent = new Intent("sendIceCandidatesInStreamRessuccess");
                            intent.putExtra("StreamID", sendIceCandidatesInCallResponse.getSStreamID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 28)
                    {

                        ImageProto.ChannelFilter uploadredata = response.getMessage().getSChannelFilter();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent("broadcastChannelNameAvailabilityRessuccess");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent=new Intent("broadcastChannelNameAvailabilityResfailure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 26)
                    {
                        ImageProto.Flag uploadredata = response.getMessage().getSFlag();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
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
	                else if(responsemessagetype.getNumber() == 30)
                    {

                        ImageProto.CellMessage uploadredata = response.getMessage().getSCellMessage();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {

                            Intent intent = new Intent(ServerEvents.CHANNEL_SUBSCRIBE_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", uploadredata.getSChannelID());
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            TlsConnection tls = new TlsConnection();
                            // After subscribing, channel info is fetched so that the type-56
                            // branch stores the channel locally.
                            tls.sendRequest(requestBuilder.buildGetChannelInfoRequest(uploadredata.getSChannelID()));

                        }
                        else
                        {
                            Intent intent=new Intent(ServerEvents.CHANNEL_SUBSCRIBE_RESULT);
                            intent.putExtra("RESULT", "failure");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                    }
	                else if(responsemessagetype.getNumber() == 56)
                    {

                        ImageProto.Event uploadredata = response.getMessage().getSEvent();
                        AppConfig.log.info("Return code:" + uploadredata.getReturnCode());
                        if(uploadredata.getReturnCode() == CommonProto.ReturnCode.E_200_OK || uploadredata.getReturnCode() == CommonProto.ReturnCode.E_202_OK) {
                            int LiveChannel = 0;
                            boolean IsLiveChannel = false;
                            IsLiveChannel = uploadredata.getSChannelInfo().getSIsLiveChannel();
                            if(IsLiveChannel == true)
                            {
                                LiveChannel = 1;
                            }
                            else
                            {
                                LiveChannel  = 0;
                            }
                            Cursor channelcursor = AppDatabaseHelper.queryChannel(uploadredata.getSChannelInfo().getSChannelID());
                            AppConfig.log.info("channel count in getchannel:"+channelcursor.getCount());
                            String ImageURL = "";
                            if(channelcursor.getCount() > 0)
                            {
                                channelcursor.moveToNext();
                                // The old picture id is captured before the update, for the image
                                // comparison below.
                                ImageURL = channelcursor.getString(channelcursor.getColumnIndexOrThrow("ChannelPicURL"));
                                ContentValues cv = new ContentValues();
                                cv.put("ChannelName", uploadredata.getSChannelInfo().getSChannelName());
                                cv.put("ChannelDescription", uploadredata.getSChannelInfo().getSChannelDescription());
                                cv.put("ChannelPicURL", uploadredata.getSChannelInfo().getSChannelPic());
                                cv.put("LiveChannel", LiveChannel);
                                cv.put("subscribercount", uploadredata.getSChannelInfo().getSSubscribersCount());
                                // As in the search table, the location is blanked on update and
                                // only kept on insert.
                                cv.put("Location", "");
                                cv.put("ChannelCategory", uploadredata.getSChannelInfo().getSChannelCategory().getNumber());
                                cv.put("ChannelType", uploadredata.getSChannelInfo().getSChannelType().getNumber());
                                cv.put("AverageRating", uploadredata.getSChannelInfo().getSOverAllRating());
                                cv.put("Numberoflikes", uploadredata.getSChannelInfo().getSNumberOfLikes());
                                cv.put("Time", AppConfig.timeSync.getTime());
                                // The stream id is written on the update path only.
                                cv.put("channelstreamid", uploadredata.getSChannelInfo().getSStream().getSStreamID());
                                AppDatabaseHelper.updateChannel(uploadredata.getSChannelInfo().getSChannelID(),cv);
                            }
                            else
                            {
                                AppConfig.log.info("inserting as PUBLIC:");
                                AppDatabaseHelper.insertChannel("public",uploadredata.getSChannelInfo().getSChannelID(),uploadredata.getSChannelInfo().getSChannelName(), uploadredata.getSChannelInfo().getSChannelDescription(), uploadredata.getSChannelInfo().getSChannelPic(), LiveChannel, uploadredata.getSChannelInfo().getSSubscribersCount(), uploadredata.getSChannelInfo().getSLocation(), uploadredata.getSChannelInfo().getSChannelCategory().getNumber(), uploadredata.getSChannelInfo().getSChannelType().getNumber(), uploadredata.getSChannelInfo().getSOverAllRating(), uploadredata.getSChannelInfo().getSNumberOfLikes(), ContactSyncManager.getCurrentTime(), "");
                            }
                            channelcursor.close();

                            // Mark the local user as the channel's admin or as one of its sub-admins
                            String admin = uploadredata.getSChannelInfo().getSOwnerProfile().getSUserId();
                            String me = AppDatabaseHelper.getProfileValue("sUserId");
                            if(!admin.equals(me))
                            {
                                List < CommonProto.Channel > channeladmins = uploadredata.getSChannelInfo().getSChannelAdminProfilesList();

                                boolean found = false;
                                for(CommonProto.Channel channeladmin : channeladmins) {
                                    if(me.equals(channeladmin.getSUserId())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if(found) {
                                    AppDatabaseHelper.updateChannelColumn(uploadredata.getSChannelInfo().getSChannelID(), "usertype", "SubAdmin");
                                }

                            }
                            else
                            {
                                AppDatabaseHelper.updateChannelColumn(uploadredata.getSChannelInfo().getSChannelID(),"usertype","Admin");
                            }

                            List< CommonProto.Channel > channeladmins = uploadredata.getSChannelInfo().getSChannelAdminProfilesList();

                            for(CommonProto.Channel channeladmin : channeladmins) {

                                Cursor cursor = AppDatabaseHelper.queryChannelAdmin(uploadredata.getSChannelInfo().getSChannelID(),channeladmin.getSUserId());
                                if(cursor.getCount() > 0) {
                                    AppDatabaseHelper.updateChannelAdmin(uploadredata.getSChannelInfo().getSChannelID(), uploadredata.getSChannelInfo().getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                else {
                                    AppDatabaseHelper.insertChannelAdmin(uploadredata.getSChannelInfo().getSChannelID(), uploadredata.getSChannelInfo().getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                cursor.close();

                            }
                            String newprofileid = uploadredata.getSChannelInfo().getSChannelPic();
                            String currentprofileid = ImageURL;
                            if(newprofileid.equals("")) {
                                AppConfig.log.info("Removing profile image info");
                                AppDatabaseHelper.deleteImage("imageid", currentprofileid);
                            }else if(!newprofileid.equals(currentprofileid)) {
                                if (!currentprofileid.equals("")) {
                                    AppConfig.log.info("updating profile image info");
                                    AppDatabaseHelper.updateImage(currentprofileid, "imageid", newprofileid);
                                }
                            }
                            if(!newprofileid.equals("")) {
                                // redownloadImage is used here, while the channel list branch uses
                                // downloadImage.
                                imageDownloader.redownloadImage(uploadredata.getSChannelInfo().getSChannelPic());

                            }
                            ImageProto.ChannelInfo4 channel = uploadredata.getSChannelInfo();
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
                            AppConfig.log.info("getSViewersCount:"+uploadredata.getSChannelInfo().getSStream().getSViewersCount());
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

                            // The viewer count is read as a long, so receivers must read the
                            // "viewercount" extra as a long.
                            long viewerscount = uploadredata.getSChannelInfo().getSStream().getSViewersCount();
                            Intent intent = new Intent(ServerEvents.CHANNEL_INFO_RESULT);
                            intent.putExtra("RESULT", "success");
                            intent.putExtra("channelid", uploadredata.getSChannelInfo().getSChannelID());
                            intent.putExtra("channelstreamid",uploadredata.getSChannelInfo().getSStream().getSStreamID());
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
	                else if(responsemessagetype.getNumber() == 37)
                    {
                        ImageProto.ChannelInfoNotification channelinfonotification = response.getMessage().getSChannelInfoNotification();
                        ContactSyncManager sync = new ContactSyncManager();
                        TlsConnection tls = new TlsConnection();
                        // The notification is acknowledged before any local changes are made.
                        tls.sendRequest(requestBuilder.buildChannelInfoAck(true, channelinfonotification.getSChannelInfo().getSChannelID()));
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
                        Cursor channelcursor = AppDatabaseHelper.queryChannel(channel.getSChannelID());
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
                            AppDatabaseHelper.updateChannel(channel.getSChannelID(),cv);
                        }
                        else
                        {
                            AppDatabaseHelper.insertChannel("public",channel.getSChannelID(),channel.getSChannelName(), channel.getSChannelDescription(), channel.getSChannelPic(), LiveChannel, channel.getSSubscribersCount(), channel.getSLocation(), channel.getSChannelCategory().getNumber(), channel.getSChannelType().getNumber(), channel.getSOverAllRating(), channel.getSNumberOfLikes(), ContactSyncManager.getCurrentTime(), "");
                        }
                        channelcursor.close();

                        String admin = channel.getSOwnerProfile().getSUserId();
                        String me = AppDatabaseHelper.getProfileValue("sUserId");
                        // In this branch, admin rows are refreshed only when the local user is not
                        // the owner.
                        if(!admin.equals(me))
                        {
                            for(CommonProto.Channel channeladmin : channel.getSChannelAdminProfilesList()) {
                                if(me.equals(channeladmin.getSUserId())) {
                                    AppDatabaseHelper.updateChannelColumn(channel.getSChannelID(), "usertype", "SubAdmin");
                                    break;
                                }
                            }
                            for(CommonProto.Channel channeladmin : channel.getSChannelAdminProfilesList()) {
                                Cursor cursor = AppDatabaseHelper.queryChannelAdmin(channel.getSChannelID(),channeladmin.getSUserId());
                                if(cursor.getCount() > 0) {
                                    AppDatabaseHelper.updateChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                else {
                                    AppDatabaseHelper.insertChannelAdmin(channel.getSChannelID(), channel.getSChannelName(), channeladmin.getSUserId(), channeladmin.getSUserName(), channeladmin.getSPresenceStatusMsg(), channeladmin.getSProfilePicId());
                                }
                                // The channel picture is re-fetched once per admin profile. No
                                // fetch happens when the admin list is empty or the user is the
                                // owner.
                                imageDownloader.redownloadImage(channel.getSChannelPic());
                                cursor.close();
                            }
                        }
                        else
                        {
                            AppDatabaseHelper.updateChannelColumn(channel.getSChannelID(),"usertype","Admin");
                        }
                        Intent intent = new Intent(ServerEvents.CHANNEL_INFO_UPDATED);
                        intent.putExtra("channelid", channel.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
	                else if(responsemessagetype.getNumber() == 88)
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
                    else if(responsemessagetype.getNumber() == 43)
                    {
                        ImageProto.Layer personalMessage = response.getMessage().getSLayer();

                        AppConfig.log.info("addAdminsToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        // The ack is keyed by channel id and the owner's user name.
                        tls.sendRequest(requestBuilder.buildAdminMessageAck(personalMessage.getSChannelID(),personalMessage.getSOwnerProfile().getSUserName()));
                        Intent intent = new Intent(CACommonService.appContext, Class.forName(AppDatabaseHelper.getReceiverClassName(ReceiverNames.CHANNEL_ADMIN_MESSAGE))).setAction(ReceiverNames.CHANNEL_ADMIN_MESSAGE);
                        intent.putExtra("channelid", personalMessage.getSChannelID());
                        intent.putExtra("adminmessage", personalMessage.getSMessage());
                        // The "channelownernumber" extra is filled from the owner's user name.
                        intent.putExtra("channelownernumber", personalMessage.getSOwnerProfile().getSUserName());
                        CACommonService.appContext.sendBroadcast(intent);

                    }
                    else if(responsemessagetype.getNumber() == 94)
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
                    else if(responsemessagetype.getNumber() == 45)
                    {
                        ImageProto.Font2 adminconfirmalert = response.getMessage().getSFont2();

                        AppConfig.log.info("adminsAddedToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildAdminsAddedAck(adminconfirmalert.getSChannelID()));

                        Intent intent = new Intent(ServerEvents.ADMINS_ADDED_TO_CHANNEL);
                        intent.putExtra("channelid", adminconfirmalert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        // After the ack and the broadcast, channel info is fetched again to
                        // refresh the admin list.
                        tls.sendRequest(requestBuilder.buildGetChannelInfoRequest(adminconfirmalert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == 49)
                    {
                        ImageProto.Request3 admindeleteallert = response.getMessage().getSRequest3();

                        AppConfig.log.info("adminsDeletedToChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildAdminsDeletedAck(admindeleteallert.getSChannelID()));
                        // All admin rows of the channel are removed. The user type is reset to
                        // "public" until the fresh channel info arrives.
                        AppDatabaseHelper.deleteChannelAdmins(admindeleteallert.getSChannelID());
                        AppDatabaseHelper.updateChannelColumn(admindeleteallert.getSChannelID(),"usertype" ,"public");
                        Intent intent = new Intent(ServerEvents.ADMINS_DELETED_FROM_CHANNEL);
                        intent.putExtra("channelid", admindeleteallert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        tls.sendRequest(requestBuilder.buildGetChannelInfoRequest(admindeleteallert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == 53)
                    {
                        ImageProto.Attribute adminExitalert = response.getMessage().getSAttribute();

                        AppConfig.log.info("adminExitedFromChannelReq..");
                        TlsConnection tls = new TlsConnection();
                        tls.sendRequest(requestBuilder.buildAdminExitedAck(adminExitalert.getSChannelID()));
                        // All admin rows are dropped, and the channel info request below rebuilds
                        // them.
                        AppDatabaseHelper.deleteChannelAdmins(adminExitalert.getSChannelID());
                        Intent intent = new Intent(ServerEvents.ADMIN_EXITED_FROM_CHANNEL);
                        intent.putExtra("channelid", adminExitalert.getSChannelID());
                        intent.putExtra("exitnumber", adminExitalert.getSUserNumber());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        tls.sendRequest(requestBuilder.buildGetChannelInfoRequest(adminExitalert.getSChannelID()));

                    }
                    else if(responsemessagetype.getNumber() == 89)
                    {
                        ImageProto.ChannelResponse channeldeletealert = response.getMessage().getSChannelResponse();

                        AppConfig.log.info("channelDeletedToUserReq..");
                        TlsConnection tls = new TlsConnection();
                        // The deletion is acknowledged before local cleanup, so the ack goes out
                        // even if the cleanup throws.
                        tls.sendRequest(requestBuilder.buildChannelDeletedAck(channeldeletealert.getSChannelID()));
                        String usertype = "";
                        String mychannelname = "";
                        Cursor cursor = AppDatabaseHelper.queryChannel(channeldeletealert.getSChannelID());
                        if(cursor.getCount() > 0)
                        {
                            cursor.moveToNext();
                            usertype = cursor.getString(cursor.getColumnIndexOrThrow("usertype"));
                            mychannelname = cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
                        }
                        cursor.close();
                        ContactSyncManager sync = new ContactSyncManager();
                        // Exceptions during cleanup are swallowed here, so CHANNEL_DELETED is
                        // broadcast even when the removal fails partway.
                        try {
                            Cursor cursor2 = AppDatabaseHelper.queryChannel(channeldeletealert.getSChannelID());

                            if (cursor2.getCount() > 0) {
                                cursor2.moveToNext();
                                String channelid = cursor2.getString(cursor2.getColumnIndexOrThrow("ChannelID"));
                                String imageid = cursor2.getString(cursor2.getColumnIndexOrThrow("ChannelPicURL"));
                                AppConfig.log.info("Removing all related to channel id:" + channelid);
                                // Keep the image when a profile still refers to it
                                Cursor imgcrsr = AppDatabaseHelper.queryProfilesByColumn("allsProfilePicId", imageid);
                                if(imgcrsr.getCount() <= 0) {
                                    AppDatabaseHelper.deleteImage("imageid", imageid);
                                }
                                imgcrsr.close();
                                // The admin, subscriber, comment and message rows are removed
                                // before the channel row itself.
                                AppDatabaseHelper.deleteChannelAdmins(channelid);
                                AppDatabaseHelper.deleteChannelSubscribers(channelid);
                                AppDatabaseHelper.deleteChannelComments(channelid);
                                AppDatabaseHelper.deleteChannelMessages(channelid);
                                AppDatabaseHelper.deleteChannel(channelid);

                            }
                            cursor2.close();
                        }catch (Exception ex){

                        }
                        Intent intent = new Intent(ServerEvents.CHANNEL_DELETED);
                        intent.putExtra("channelid", channeldeletealert.getSChannelID());
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                    }
                    else {
                        // Unknown type numbers are only logged. The method still returns true.
                        AppConfig.log.info("Nothing");
                    }

                }
            // This is reached for a null response and for unmatched type numbers too, so "true"
            // means "nothing threw", not "the message was recognised".
            deleteThisResponse = true;
        } catch (Exception e) {
        }


        return deleteThisResponse;
    }

}
