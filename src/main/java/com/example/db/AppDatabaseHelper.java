/*
 * Static data-access helper for a set of SQLite tables that each hold contacts, groups, chats,
 * call logs, settings, channels, streams, images and call setup data. Most calls go through a
 * ContentResolver against IAmLiveDataProvider URIs. A few bulk, schema or lookup paths use the
 * provider's shared SQLiteDatabase directly. Many save methods first query to choose between
 * insert and update. Several trim their table after an insert by deleting the last row of a sorted
 * cursor. Chat, group and call-log changes are announced by local broadcasts, or by explicit
 * broadcasts to a receiver class looked up in the events table, so saveEvent must have stored that
 * class before such broadcasts can be built. Settings, profile and app details act as single-row
 * tables: reads take the first row and updates carry no selection.
 */
package com.example.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;
import com.ca.location.LocationData;
import com.ca.messaging.MessageManager;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.messaging.ContactSyncManager;
import com.example.net.TlsConnection;
import com.example.services.CACommonService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class AppDatabaseHelper
{
	/**
	 * Resolved once, when the class is first initialised, from CACommonService.appContext. That
	 * context must already be set before any member of this class is touched, or class
	 * initialisation fails and every later call fails with it.
	 */
	private static ContentResolver resolver = CACommonService.appContext.getContentResolver();

	/**
	 * Drops every app table and recreates it empty, then closes the TLS socket. Returns true only
	 * if every statement and the socket close completed. Any exception is swallowed and yields
	 * false, and the tables dropped before the failure stay dropped.
	 */
	public static boolean resetDatabase()
	{
        boolean dbreset = false;
		try
		{
            // Works on the provider's open SQLiteDatabase because ContentResolver offers no way to
            // run DROP or CREATE statements.
            SQLiteDatabase localdb = IAmLiveDataProvider.database;

            // Tables are dropped before any create so each create below starts from an empty
            // table. With "if not exists" alone, the old rows and columns would survive.
            localdb.execSQL("DROP TABLE IF EXISTS iamlive_contacts");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_corg");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_groups");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_groupcontacts");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_calllog");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_settings");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_myprofile");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_images");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_allprofile");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_branddetails");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_servers");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_camera");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_mediasettings");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_packages");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_mypackages");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_conversation");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_url");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_pmnthx");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_promotional");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_serverchannels");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_userchannels");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_subscribers");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_channeladmins");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_grpsubscribers");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_comments");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_streaminfo");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_streamviewers");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_viewstreamviewers");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_uisettings");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_appnotifications");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_sdp");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_groupchatinfo");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_turn");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_pending_action");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_appdetails");
			localdb.execSQL("DROP TABLE IF EXISTS iamlive_events");

            // The column names recreated here must match the literal keys used throughout this
            // class, including spellings such as "setings_" and "thumbainal". A renamed column
            // would make getColumnIndexOrThrow throw in the readers.
            localdb.execSQL("create table if not exists iamlive_contacts(_id integer primary key autoincrement, contact_id text not null,contact_name text,contact_number text,isAppContact INTEGER DEFAULT 0,rawnumber text not null,isdirectcontact INTEGER DEFAULT 0,contacttype INTEGER DEFAULT 0,isacinquired INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_corg(_id integer primary key autoincrement, congroupid text not null,contactorgroup_name text not null,contactorgroup_desc text not null,contactorgroup_picid text not null,iscontactorgroup text not null,lasteditedtime INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_groups(_id integer primary key autoincrement, group_id text not null,group_name text not null,group_dec text not null,GroupAdmin text not null,group_profile_pic text not null,group_is_active INTEGER DEFAULT 1,group_is_blocked INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_groupcontacts(_id integer primary key autoincrement, cgroup_id text not null,groupcontact text not null,grouprole text not null);");
            localdb.execSQL("create table if not exists iamlive_calllog(_id integer primary key autoincrement, calllog_name text not null,calllog_number text not null,calllog_dir text not null,calllog_time INTEGER DEFAULT 0,calllog_duration text not null,calllog_cost text not null,calllog_callid text not null,calllog_missedcall_notified INTEGER DEFAULT 0,calllog_grouping_identifier_date text not null);");
            localdb.execSQL("create table if not exists iamlive_settings(_id integer primary key autoincrement, setings_isalreadysignedup INTEGER DEFAULT 0,setings_phoneNumber text not null,setings_region text not null,setings_contactsread INTEGER DEFAULT 0,setings_fcmid text not null,setings_randomid text not null,setings_otp text not null,setings_sipserverip text not null,setings_sipserverport text not null,setings_username text not null,setings_password text not null,setings_sippin text not null,setings_balance text not null,setings_sipsignstatus text not null,setings_appforgroundstatus text not null,setings_balanceurl text not null,setings_brandpin text not null,setings_server text not null,setings_serverport text not null,setings_signintype text not null,setings_loginstatus text not null,setings_needupdatedpassword INTEGER DEFAULT 0,setings_profile_save_in_sdcard INTEGER DEFAULT 0,setings_create_folder_structure INTEGER DEFAULT 0,native_contacts_auto_read INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_myprofile(_id integer primary key autoincrement, sUserName text not null,sPresenceStatusMsg text not null,sProfilePicId text not null,sUserId text not null);");
            localdb.execSQL("create table if not exists iamlive_images(_id integer primary key autoincrement, imageid,imagedata,imagependingdownload,imagefilepath text not null,imagesavedinsdcard INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_allprofile(_id integer primary key autoincrement, allstrxnid text not null,allsmobilenumber text not null,allsUserName text not null,allsPresenceStatusMsg text not null,allsProfilePicId text not null,allsUserId text not null);");
            localdb.execSQL("create table if not exists iamlive_branddetails(_id integer primary key autoincrement, sAdminUserName text not null,sAdminPassword text not null,sBrandPin text not null,sBrandUserName text not null,sBrandPassword text not null,sBrandName text not null,sSipServerAddress text not null,sSipServerPort INTEGER DEFAULT 0,sCurrentCallsLimit INTEGER DEFAULT 0,sBrandPinActive INTEGER DEFAULT 0,sAndroidActive INTEGER DEFAULT 0,sIosActive INTEGER DEFAULT 0,brandbalanceurl text not null);");
            localdb.execSQL("create table if not exists iamlive_servers(_id integer primary key autoincrement, servers_addresstype text not null,servers_address text not null);");
            localdb.execSQL("create table if not exists iamlive_camera(_id integer primary key autoincrement, cameraid text not null,camerapreviewwidth INTEGER DEFAULT 0,camerapreviewheight INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_mediasettings(_id integer primary key autoincrement, mediasettings_prefaudiocodec text not null,mediasettings_prefvideocodec text not null,mediasettings_prefvideowidth text not null,mediasettings_prefvideolength text not null);");
            localdb.execSQL("create table if not exists iamlive_packages(_id integer primary key autoincrement, packages_id text not null,packages_packagename text not null,packages_cost text not null,packages_validity text not null,packages_maxminutes text not null,packages_creationdate INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_mypackages(_id integer primary key autoincrement, mypackages_id text not null,mypackages_packagename text not null,mypackages_cost text not null,mypackages_validity text not null,mypackages_maxminutes text not null,mypackages_creationdate INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_conversation(_id integer primary key autoincrement, chat_id text not null,message text not null,time INTEGER DEFAULT 0,status INTEGER DEFAULT 0,isSender INTEGER DEFAULT 0,isGroupMessage INTEGER DEFAULT 0,destination_number text not null,destination_groupid text not null,message_type INTEGER DEFAULT 0,destination_name text not null,delivered_time INTEGER DEFAULT 0,read_time INTEGER DEFAULT 0,upload_file_path text not null,thumbainalkey text not null,content_type text not null,thumbainalstatus INTEGER DEFAULT 0,chatgroupingidentifier text not null,groupchatsender text not null,chatfilename text not null,chatfiletransferid INTEGER DEFAULT 0,chatfileautosendorrecv INTEGER DEFAULT 1,download_file_path text not null,transfer_percentage INTEGER DEFAULT 0,file_size INTEGER DEFAULT 0,retry_count INTEGER DEFAULT 0,ismultidevicemessage INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_url(_id integer primary key autoincrement, urlbrandpin text not null,urlname text not null,urlurl text not null);");
            localdb.execSQL("create table if not exists iamlive_pmnthx(_id integer primary key autoincrement, pmnthx_trnxid text not null,pmnthx_type text not null,pmnthx_time text not null,pmnthx_mode text not null,pmnthx_user text not null,pmnthx_amount text not null,pmnthx_remarks text not null);");
            localdb.execSQL("create table if not exists iamlive_promotional(_id integer primary key autoincrement, promotionalmessageid text not null,promotionalmessageapi text not null,promotionalmessagetype text not null,promotionalmessagemessage text not null,promotionalmessageusernotified text not null,promotionalmessageread INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_serverchannels(_id integer primary key autoincrement, susertype text not null,sChannelID text not null,sChannelName text not null,sChannelDescription text not null,sChannelPicURL text not null,sLiveChannel INTEGER DEFAULT 0,ssubscribercount INTEGER DEFAULT 0,sLocation text not null,sChannelCategory INTEGER DEFAULT 4,sChannelType INTEGER DEFAULT 4,sAverageRating FLOAT DEFAULT 0,sNumberoflikes INTEGER DEFAULT 0,sTime INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_userchannels(_id integer primary key autoincrement, usertype text not null,ChannelID text not null,ChannelName text not null,ChannelDescription text not null,ChannelPicURL text not null,LiveChannel INTEGER DEFAULT 0,subscribercount INTEGER DEFAULT 0,Location text not null,ChannelCategory INTEGER DEFAULT 4,ChannelType INTEGER DEFAULT 4,AverageRating FLOAT DEFAULT 0,Numberoflikes INTEGER DEFAULT 0,Time INTEGER DEFAULT 0,channelstreamid text not null);");
            localdb.execSQL("create table if not exists iamlive_subscribers(_id integer primary key autoincrement, subscriberChannelID text not null,subscriberChannelName text not null,subscriberuserid text not null,subscriberUserName text not null,subscriberPresenceStatusMsg text not null,subscriberProfilePicId text not null);");
            localdb.execSQL("create table if not exists iamlive_channeladmins(_id integer primary key autoincrement, adminsChannelID text not null,adminsChannelName text not null,adminsuserid text not null,adminsUserName text not null,adminsPresenceStatusMsg text not null,adminsProfilePicId text not null);");
            localdb.execSQL("create table if not exists iamlive_grpsubscribers(_id integer primary key autoincrement, grpsubscriberChannelID text not null,grpsubscriberChannelName text not null,grpsubscribermobilenumber text not null,grpsubscriberUserName text not null,grpsubscriberPresenceStatusMsg text not null,grpsubscriberProfilePicId text not null);");
            localdb.execSQL("create table if not exists iamlive_comments(_id integer primary key autoincrement, cChannelID text not null,cUserName text not null,cRatingComment text not null,cCommentTime INTEGER DEFAULT 0,cUserid text not null,cuserpicid text not null,ccommentrating text not null);");
            localdb.execSQL("create table if not exists iamlive_streaminfo(_id integer primary key autoincrement, streminfo_Streamid text not null,streminfo_streamtype text not null,streminfo_streamcreator text not null,streminfo_streamdescription text not null,streminfo_streamstatus text not null);");
            localdb.execSQL("create table if not exists iamlive_streamviewers(_id integer primary key autoincrement, streamviewers_Streamid text not null,streamviewers_ownerpic text not null,streamviewers_viewercount text not null,streamviewers_pic1 text not null,streamviewers_pic2 text not null,streamviewers_pic3 text not null,streamviewers_streamdescription text not null,streamviewers_streamstatus text not null,streamviewers_own_num text not null,streamviewers_starttime text not null,streamviewers_stoptime text not null,streamorgintype text not null);");
            localdb.execSQL("create table if not exists iamlive_viewstreamviewers(_id integer primary key autoincrement, streamviewers_streamid text not null,streamviewersuserid text not null,streamviewersUserName text not null,streamviewersPresenceStatusMsg text not null,streamviewersProfilePicId text not null);");
            localdb.execSQL("create table if not exists iamlive_uisettings(_id integer primary key autoincrement, uisetings_muteallnotifications INTEGER DEFAULT 0,uisetings_mutecallnotifications INTEGER DEFAULT 0,uisetings_mutechatnotifications INTEGER DEFAULT 0,uisetings_mutepromotionalnotifications INTEGER DEFAULT 0,uisetings_muteprofilenotifications INTEGER DEFAULT 0,uisetings_mutegroupnotifications INTEGER DEFAULT 0,uisetings_mutechannelnotifications INTEGER DEFAULT 0,uisetings_mutestreamnotifications INTEGER DEFAULT 0,uisetings_muteothernotifications INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_appnotifications(_id integer primary key autoincrement, feauture text not null,uniqueid1 text not null,uniqueid2 text not null,uniqueid3 text not null,appnotified INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_sdp(_id integer primary key autoincrement, sdp_callid text not null,sdp_sdp text not null,sdp_timestamp INTEGER DEFAULT 0,sdp_calle text not null);");
            localdb.execSQL("create table if not exists iamlive_groupchatinfo(_id integer primary key autoincrement, group_chat_chatid text not null,group_chat_destination_number text not null,group_chat_delivered_time INTEGER DEFAULT 0,group_chat_read_time INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_turn(_id integer primary key autoincrement, turn_stun_url text not null,turn_url text not null,turn_username text not null,turn_password text not null,turn_tx_type INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_pending_action(_id integer primary key autoincrement, pendingactionkey text not null,pendingactionaction INTEGER DEFAULT 0);");
            localdb.execSQL("create table if not exists iamlive_appdetails(_id integer primary key autoincrement, appdetailsappname text not null,appdetailscustomerid text not null,appdetailsappid text not null,appdetailsappsecrete text not null);");
            localdb.execSQL("create table if not exists iamlive_events(_id integer primary key autoincrement, events_event text not null,events_class text not null);");

            // Runs only after all tables exist again, and dbreset is set true only once
            // closeSocket returns without throwing.
            TlsConnection conn = new TlsConnection();
            conn.closeSocket();
            dbreset = true;
			
		}
		catch (Exception e) 
		{
		}
        // False means some step threw; the database may then be left partly reset.
        return dbreset;
	}
	
	/**
	 * Cancels pending transfers first and proceeds only if ContactSyncManager reports success;
	 * otherwise it returns false and deletes nothing. It then reads the first matching row, which
	 * is the oldest by time, deletes every row matching key = value, and broadcasts chatDeleted
	 * with that first row's ids and text.
	 */
	public static boolean deleteChatsByField(String messageKey,String value)
	{
        ContactSyncManager contactSyncManager = new ContactSyncManager();
        // The cancel result doubles as the return value. If it is true and no chat row matches,
        // result stays true and chatDeleted is still broadcast, with empty strings in every extra.
        boolean result = contactSyncManager.cancelChatTransfers(messageKey,value);
        if(result)
        {
            String destinationNumber = "",destinationGroupId="",messageStr = "",chatId = "";

            try
            {
                Cursor c = getChatsByField(messageKey,value);
                // getChatsByField orders by time ascending, so moveToNext lands on the oldest
                // matching message.
                if(c.getCount() > 0)
                {
                    c.moveToNext();
                    destinationNumber=c.getString(c.getColumnIndexOrThrow("destination_number"));
                    destinationGroupId=c.getString(c.getColumnIndexOrThrow("destination_groupid"));
                    messageStr = c.getString(c.getColumnIndexOrThrow("message"));
                    chatId = c.getString(c.getColumnIndexOrThrow("chat_id"));

                    // Uses the same key = value selection as the query, so all rows the cursor
                    // counted are removed, although only the first row's details are broadcast.
                    resolver.delete(IAmLiveDataProvider.conversationUri, messageKey + " = '"
                            + value + "'", null);
                    result = true;
                }
                c.close();
            }
            catch (Exception e) {
                ContactSyncManager.logException(e);
                result = false;
            }
            // Reached with result false only when a lookup or delete threw, so no chatDeleted is
            // sent for a failed delete.
            if (result) {
                Intent intent = new Intent(SignalNames.chatDeleted);
                intent.putExtra("chatid", chatId);
                intent.putExtra("message", messageStr);
                intent.putExtra("destinationnumber", destinationNumber);
                intent.putExtra("groupid", destinationGroupId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            }
        }
		return result;	
	}
	
	/**
	 * Stores one chat message. A group message whose group row is missing is dropped with no
	 * insert and no broadcast. A chat_id already present only has its message text rewritten,
	 * which also triggers a chatUpdated broadcast. A new id is inserted with all defaults, fanned
	 * out to per-member group rows, given thumbnail handling by type, and then broadcast to the
	 * receiver class registered for ReceiverNames.chatReceiver.
	 */
	public static void saveChatMessage(String chatid,String message,long time,int status,int issender,
			int isgroupmessage,String destinationnumber,String destinationgroupid,
			int messagetype,String uploadpath,String thumkey,
			String contenttype,String uploadfilename,long sizetoupload,boolean isMultiDeviceMessage)
	{
		// Group existence is checked up front because the insert below would otherwise create a
		// message pointing at an unknown group.
		boolean groupexists = false;
		if(isgroupmessage == 1)
		{
			Cursor groups = getGroupsByField("group_id",destinationgroupid);
			int count = groups.getCount();
			if(count > 0)
				groupexists = true;
			groups.close();
		}
		ContentValues values = new ContentValues();
		if(messagetype == 3 && issender == 0)// received location messages get a fresh thumbnail key
		{
			// Replaces the caller's key so the static-map thumbnail written later gets a unique
			// file name, thumkey + ".jpg".
			thumkey = "thumbainal"+UUID.randomUUID().toString();
		}
		// Non-group messages always pass; group messages pass only when the group row was found
		// above.
		if((isgroupmessage == 1 && groupexists) || isgroupmessage == 0)
		{
			Cursor c = getChatsByField("chat_id",chatid);
			int count = c.getCount();

			if(count > 0)
            {
                // Short text messages of type 2 or lower are padded with spaces to exactly 25
                // characters. The loop runs from the current length through 24 inclusive. For "hi"
                // (length 2) it appends 23 spaces, giving 25. A message of length 23 gets 2
                // spaces, also giving 25.
                if(message.length() < 24 && messagetype <= 2)
                {
                    int howlarge = message.length();
                    for(int i=howlarge;i<=24;i++)
                    {
                        message +=" ";
                    }
                }
                // For a duplicate id only the message column changes; time, status and
                // destinations keep their stored values.
                updateChatFieldAndNotify(chatid,"message",message);
                com.example.config.AppConfig.log.info("MULTIPLE MESSAGES WITH SAME ID MULTIPLE MESSAGES WITH SAME ID MULTIPLE MESSAGES WITH SAME ID");
            }
			else
            {
                // The same padding rule is applied on insert so stored text matches the
                // duplicate-update path.
                values.put("chat_id",chatid);

                if(message.length() < 24 && messagetype <= 2)
                {
                    int howlarge = message.length();
                    for(int i=howlarge;i<=24;i++)
                    {
                        message +=" ";
                    }
                }
                values.put("message",message);

                values.put("time",time);
                values.put("status",status);
                values.put("isSender",issender);
                values.put("isGroupMessage",isgroupmessage);
                values.put("destination_groupid",destinationgroupid);
                values.put("message_type",messagetype);
                values.put("upload_file_path",uploadpath);
                values.put("thumbainalkey",thumkey);
                values.put("content_type",contenttype);
                values.put("thumbainalstatus",0);
                values.put("chatfilename",uploadfilename);
                values.put("chatfiletransferid",0);
                values.put("chatfileautosendorrecv",1);
                values.put("download_file_path","");
                values.put("transfer_percentage",0);
                values.put("file_size",sizetoupload);
                values.put("retry_count",0);
                if(isMultiDeviceMessage)
                    values.put("ismultidevicemessage",1);
                else
                    values.put("ismultidevicemessage",0);

                // In group rows the destinationnumber argument is stored as groupchatsender, the
                // group id becomes the grouping identifier, and destination_number is left empty.
                if(isgroupmessage == 1)
                {
                    values.put("chatgroupingidentifier",destinationgroupid);
                    values.put("groupchatsender",destinationnumber);
                    values.put("destination_number","");

                    try
                    {
                        // Refreshes the shared AppConfig.currentUserId from settings as a side
                        // effect, so the member loop can skip the local user.
                        AppConfig.currentUserId = getSettingString("setings_phoneNumber");

                        Cursor groupcontacts = getGroupContactsByField("cgroup_id",destinationgroupid);
                        while (groupcontacts.moveToNext())
                        {
                            String destnumber = groupcontacts.getString(groupcontacts.getColumnIndexOrThrow("groupcontact"));

                            // One group-chat-info row is added per member except the local number,
                            // with delivered and read times 0, for later updates by
                            // updateGroupChatLong. A failure mid-loop is swallowed, leaving a
                            // partial fan-out while the message insert still goes ahead.
                            if(!destnumber.equals(AppConfig.currentUserId))
                            {
                                saveGroupChatInfo(chatid,destnumber,0l,0l);
                            }
                        }
                        groupcontacts.close();
                    }
                    catch (Exception e) {
                    }
                }
                else
                {
                    // One-to-one chats group by the peer number. getDistinctConversations groups
                    // on this column, giving one conversation per peer or per group.
                    values.put("chatgroupingidentifier",destinationnumber);
                    values.put("destination_number",destinationnumber);
                    values.put("groupchatsender","");
                }
                // The display name is the group name, or the contact name, or the raw number when
                // no contact matches. It stays empty if the group row is missing or a lookup
                // throws.
                String destinationname = "";
                try
                {
                    if(isgroupmessage == 1)
                    {
                        Cursor groups = getGroupsByField("group_id",destinationgroupid);
                        if(groups.getCount() > 0)
                        {
                            groups.moveToNext();
                            destinationname = groups.getString(groups.getColumnIndexOrThrow("group_name"));
                        }
                        groups.close();
                    }
                    else
                    {
                        Cursor contacts = getContactByNumber(destinationnumber);
                        if(contacts.getCount() > 0)
                        {
                            contacts.moveToNext();
                            destinationname = contacts.getString(contacts.getColumnIndexOrThrow("contact_name"));
                        }
                        else
                        {
                            destinationname = destinationnumber;
                        }
                        contacts.close();
                    }

                }
                catch (Exception e)
                {
                }
                values.put("destination_name",destinationname);
                com.example.config.AppConfig.log.info("thumbainal testing: insert chat completed");
                // The row is inserted before media handling and the broadcast so that thumbnail
                // saving and receivers can find it by chat_id.
                resolver.insert(IAmLiveDataProvider.conversationUri, values);
                try
                {
                    ContactSyncManager contactSyncManager = new ContactSyncManager();
                    // For types 4 and 5 the thumbnail is fetched from S3 with the keys in
                    // AppConfig. Received messages always fetch it; sent ones fetch it only when
                    // flagged as multi-device.
                    if(messagetype == 4 || messagetype == 5)
                    {
                        if(issender == 1)
                        {
                            if(isMultiDeviceMessage)
                                contactSyncManager.downloadS3Image(AppConfig.s3AccessKey,AppConfig.s3SecretKey,
                                        AppConfig.s3Bucket,thumkey,chatid);
                        }
                        else
                        {
                            com.example.config.AppConfig.log
                                    .info("thumbainalkey downloading for receiver"
                                            + com.example.config.AppConfig.s3AccessKey);

                            contactSyncManager.downloadS3Image(AppConfig.s3AccessKey,AppConfig.s3SecretKey,
                                    AppConfig.s3Bucket,thumkey,chatid);

                        }

                    }
                    else if(messagetype == 3)
                    {
                        // Location messages (type 3) load their coordinates by chat id, render a
                        // static map, and write it as a quality-100 JPEG under receivedImagesDir
                        // on external storage. The file path is then recorded via saveThumbnail. A
                        // null bitmap skips the file, and any exception here is swallowed.
                        MessageManager manager = new MessageManager();
                        LocationData data = manager.loadLocation(chatid);
                        Double lati = data.getLatitude();
                        Double longti = data.getLongitude();
                        Bitmap bitmap = MediaUtils.getStaticMapBitmap(lati.doubleValue(),longti.doubleValue());
                        if(bitmap != null)
                        {
                            // The file name comes from the thumbnail key, which is fresh for
                            // received locations and the caller's key for sent ones.
                            String fileName = thumkey+".jpg";
                            // create the media directory where the map thumbnail is stored
                            ContactSyncManager.createMediaDirectories(com.example.config.AppConfig.receivedImagesDir);
                            File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/" + com.example.config.AppConfig.receivedImagesDir
                                    + File.separator + fileName);
                            // The directory is created first, because FileOutputStream fails if
                            // the parent folder does not exist.
                            FileOutputStream mOutput = new FileOutputStream(mediaFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOutput);
                            mOutput.close();
                            com.example.config.AppConfig.log.info("Locatin recv thumbainal file size:"+ mediaFile.length());
                            contactSyncManager.saveThumbnail(thumkey,mediaFile.getAbsolutePath(),chatid);

                        }
                    }
                }
                catch (Exception e)
                {
                }
                com.example.config.AppConfig.log.info("TEST MESSAGE:"+message);
                com.example.config.AppConfig.log.info("TEST thumbainalkey:"+thumkey);
                try {
                    // The receiver class name comes from the events table. If none is stored,
                    // getEventClass returns "", Class.forName throws, and the exception is caught,
                    // so no chat broadcast is sent.
                    Intent intent = new Intent(CACommonService.appContext,
                            Class.forName(getEventClass(ReceiverNames.chatReceiver)))
                            .setAction(ReceiverNames.chatReceiver);
                    intent.putExtra("chatid", chatid);
                    intent.putExtra("message", message);
                    intent.putExtra("isgroupmessage", isgroupmessage);
                    // For group messages the destinationnumber extra carries the group id,
                    // matching the convention of the chatUpdated broadcasts below.
                    if (isgroupmessage == 1)
                        intent.putExtra("destinationnumber", destinationgroupid);
                    else
                        intent.putExtra("destinationnumber", destinationnumber);

                    intent.putExtra("groupid", destinationgroupid);
                    intent.putExtra("destinationname", destinationname);

                    CACommonService.appContext.sendBroadcast(intent);
                }
                catch (Exception e)
                {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
			c.close();
		}
	}
	
	/**
	 * Updates one column of the group row, then mirrors the id, name, description and picture into
	 * the paired corg row, which also stamps its time and broadcasts. Other keys change only the
	 * groups table and send no broadcast.
	 */
	public static void updateGroupField(String groupid,String groupkey,String groupvalue)
	{
		ContentValues values = new ContentValues();
		values.put(groupkey, groupvalue);
		resolver.update(IAmLiveDataProvider.groupsUri, values, "group_id = '"+groupid+"'", null);	
			
		// The corg lookup still uses the old groupid, so renaming the id moves the corg row to the
		// new id as well.
		if(groupkey.equals("group_id"))
		{
			updateCorgFields(groupid,"congroupid",groupvalue);
		}
		else if(groupkey.equals("group_name"))
		{
			updateCorgFields(groupid,"contactorgroup_name",groupvalue);				
		}
		else if(groupkey.equals("group_dec"))
		{
			updateCorgFields(groupid,"contactorgroup_desc",groupvalue);				
		}
		else if(groupkey.equals("group_profile_pic"))
		{
			updateCorgFields(groupid,"contactorgroup_picid",groupvalue);				
		}				
	}
	
	/**
	 * Sets one corg column plus lasteditedtime and then broadcasts contactsAndGroupsUpdated. The
	 * broadcast is sent even when no row matched groupid.
	 */
	public static void updateCorgFields(String groupid,String groupkey,String groupvalue)
	{
		ContentValues values = new ContentValues();
		values.put(groupkey, groupvalue);
		// Uses the app's synced clock, not the device clock, so edit times order consistently with
		// server time.
		long timenow = AppConfig.timeSync.getTime();
		values.put("lasteditedtime", timenow);
		resolver.update(IAmLiveDataProvider.corgUri, values, "congroupid = '"+groupid+"'", null);
		Intent intent = new Intent(SignalNames.contactsAndGroupsUpdated);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}
	
	/**
	 * Plain insert with no existence check, so calling it twice for the same channel id stores two
	 * rows.
	 */
	public static void saveServerChannel(String usertype,String schannelid,String schannelname,
			String schanneldesc,String schannelurl,int sliveornot,int subscribercount,String sloc,
			int schannelcategory,int schanneltype,float schannelrating,int schannellikes,long stime)
	{
		ContentValues values = new ContentValues();
		values.put("susertype", usertype);
		values.put("sChannelID", schannelid);
		values.put("sChannelName", schannelname);
		values.put("sChannelDescription", schanneldesc);
		values.put("sChannelPicURL", schannelurl);
		values.put("sLiveChannel", sliveornot);
		values.put("ssubscribercount", subscribercount);
		values.put("sLocation", sloc);
		values.put("sChannelCategory", schannelcategory);
		values.put("sChannelType", schanneltype);
		values.put("sAverageRating", schannelrating);
		values.put("sNumberoflikes", schannellikes);
		values.put("sTime", stime);
				
		resolver.insert(IAmLiveDataProvider.serverChannelsUri, values);
	}
	
	public static void saveChannelAdmin(String channelid,String channelname,String userid,String username,String presencestatusmsg,
			String profilepic_id)
	{
		ContentValues values = new ContentValues();
		values.put("adminsChannelID", channelid);
		values.put("adminsChannelName", channelname);
		values.put("adminsuserid", userid);
		values.put("adminsUserName", username);
		values.put("adminsPresenceStatusMsg", presencestatusmsg);
		values.put("adminsProfilePicId", profilepic_id);				
	
		resolver.insert(IAmLiveDataProvider.channelAdminsUri, values);
	}
	
	/**
	 * Upsert keyed on the event name; null or empty arguments are ignored. These rows tell
	 * saveChatMessage and saveCallLog which receiver class to target with their explicit
	 * broadcasts.
	 */
	public static void saveEvent(String event,String classname)
	{
		if(event!=null && classname!=null && !event.equals("") && !classname.equals(""))
		{
			Cursor cursor = getEventsByField("events_event", event);
			int count = cursor.getCount();
			// With no row for the event a new one is inserted; otherwise the stored class name is
			// replaced, keeping one mapping per event.
			if(count <= 0)
			{	
				ContentValues values = new ContentValues();
				values.put("events_event", event);
				values.put("events_class", classname);			
			
				resolver.insert(IAmLiveDataProvider.eventsUri, values);
			}
			else
			{
				updateEventClass(event, classname);
			}
			cursor.close();
		}		
	}
	
	/**
	 * Returns the class of the first row for the event, or "" when the event is null, empty or
	 * unknown.
	 */
	public static String getEventClass(String event)
	{
		String result = "";
		if(event!=null && !event.equals(""))
		{		
			Cursor cursor = getEventsByField("events_event", event);
			int count = cursor.getCount();
			if(count > 0)
			{			
				cursor.moveToNext();
				result = cursor.getString(cursor.getColumnIndexOrThrow("events_class"));				
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Value is wrapped in single quotes, so it is compared as text.
	 */
	public static Cursor getEventsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.eventsUri, null, key+" = '"+value+"'", null, null);
	}
	
	public static void updateEventClass(String event,String classname)
	{
		ContentValues values = new ContentValues();
		values.put("events_class", classname);
		resolver.update(IAmLiveDataProvider.eventsUri, values, "events_event = '"+event+"'", null);
	}
	
	/**
	 * Inserts a subscriber only when the channel and user pair is not already stored.
	 */
	public static void saveSubscriber(String channelid,String channelname,String mobilenumber,String username,String presencestatusmsg,
			String profilepic_id)
	{
		ContentValues values = new ContentValues();
		values.put("subscriberChannelID", channelid);
		values.put("subscriberChannelName", channelname);
		values.put("subscriberuserid", mobilenumber);
		values.put("subscriberUserName", username);
		values.put("subscriberPresenceStatusMsg", presencestatusmsg);
		values.put("subscriberProfilePicId", profilepic_id);				
	
		// isSubscriberInChannel returns false when its query throws, so a failed check leads to an
		// insert.
		if(!isSubscriberInChannel(channelid, mobilenumber))
			resolver.insert(IAmLiveDataProvider.subscribersUri, values);
	}
	
	public static void saveComment(String channelid,String username,String comment,long time,String userid,String userpicid,
			String rating)
	{
		ContentValues values = new ContentValues();
		values.put("cChannelID", channelid);
		values.put("cUserName", username);
		values.put("cRatingComment", comment);
		values.put("cCommentTime", time);
		values.put("cUserid", userid);
		values.put("cuserpicid", userpicid);
		values.put("ccommentrating", rating);				
	
		resolver.insert(IAmLiveDataProvider.commentsUri, values);
	}
	
	/**
	 * Keeps app details as a single row: inserts when the table is empty, otherwise updates every
	 * row.
	 */
	public static void saveAppDetails(String appname,String custid,String appid,String secrete)
	{
		// Nulls become "" because every appdetails column is declared NOT NULL, and a null would
		// make the insert fail.
		if(appname == null)
			appname = "";
		if(custid == null)
			custid = "";
		if(appid == null)
			appid = "";
		if(secrete == null)
			secrete = "";
		// Only the row count is used; the existing values are not read.
		Cursor cursor = getAppDetailsRows();
		int count = cursor.getCount();
		if(count <=0 )
		{
			ContentValues values = new ContentValues();
			values.put("appdetailsappname", appname);
			values.put("appdetailscustomerid", custid);
			values.put("appdetailsappid", appid);
			values.put("appdetailsappsecrete", secrete);				
					
			resolver.insert(IAmLiveDataProvider.appDetailsUri, values);
		}
		else
		{
			updateAppDetails(appname, custid, appid, secrete);	
		}
		cursor.close();
	}
	
	public static void saveStreamInfo(String id,String streamtype,String creator,String description,String status)
	{
		ContentValues values = new ContentValues();
		values.put("streminfo_Streamid", id);
		values.put("streminfo_streamtype", streamtype);
		values.put("streminfo_streamcreator", creator);
		values.put("streminfo_streamdescription", description);
		values.put("streminfo_streamstatus", status);				
	
		resolver.insert(IAmLiveDataProvider.streamInfoUri, values);
	}
	
	/**
	 * Inserts a stream summary row, then trims the table once it exceeds maxPendingMsgThreshold.
	 */
	public static void saveStreamViewers(String id,String ownerpic,String viewercount,String pic1,String pic2,String pic3,
			String streamdescription,String streamstatus,String ownnum,String starttime,String stoptime,String orgIntype)
	{
		ContentValues values = new ContentValues();
		values.put("streamviewers_Streamid", id);
		values.put("streamviewers_ownerpic", ownerpic);
		values.put("streamviewers_viewercount", viewercount);
		values.put("streamviewers_pic1", pic1);
		values.put("streamviewers_pic2", pic2);
		values.put("streamviewers_pic3", pic3);
		values.put("streamviewers_streamdescription", streamdescription);
		values.put("streamviewers_streamstatus", streamstatus);
		values.put("streamviewers_own_num", ownnum);
		values.put("streamviewers_starttime", starttime);
		values.put("streamviewers_stoptime", stoptime);
		values.put("streamorgintype", orgIntype);
	
		resolver.insert(IAmLiveDataProvider.streamViewersUri, values);
		
		// Sorted by status descending then _id descending, so the last row has the lowest status
		// and, among those, the oldest id. Every row sharing that row's stream id is deleted. With
		// a threshold of 10 and 11 rows, one stream id is removed, which may clear several rows.
		Cursor c = getStreamViewers();
		int count = c.getCount();
		if(count > com.example.config.AppConfig.maxPendingMsgThreshold)
		{
			c.moveToLast();
			String streamid = c.getString(c.getColumnIndexOrThrow("streamviewers_Streamid"));
			deleteStreamViewerByField("streamviewers_Streamid",streamid);
		}
		c.close();
	}

	public static void saveUserChannel(String usertype,String channelid,String channelname,
			String channeldesc,String channelurl,int liveornot,int subscribercount,String loc,
			int channelcategory,int channeltype,float channelrating,int numberlikes,long spsisec,String streamid)
	{
		ContentValues values = new ContentValues();
		values.put("usertype", usertype);
		values.put("ChannelID", channelid);
		values.put("ChannelName", channelname);
		values.put("ChannelDescription", channeldesc);
		values.put("ChannelPicURL", channelurl);
		values.put("LiveChannel", liveornot);
		values.put("subscribercount", subscribercount);
		values.put("Location", loc);
		values.put("ChannelCategory", channelcategory);
		values.put("ChannelType", channeltype);
		values.put("AverageRating", channelrating);
		values.put("Numberoflikes", numberlikes);
		values.put("Time", spsisec);
		values.put("channelstreamid", streamid);
		resolver.insert(IAmLiveDataProvider.userChannelsUri, values);
	}
	
	/**
	 * Inserts with read flag 0, then caps the table at pageSizeLimit rows.
	 */
	public static void savePromotional(String msgid,String api,String type,String msg,String usernotified)
	{
		ContentValues values = new ContentValues();
		values.put("promotionalmessageid", msgid);
		values.put("promotionalmessageapi", api);
		values.put("promotionalmessagetype", type);
		values.put("promotionalmessagemessage", msg);
		values.put("promotionalmessageusernotified", usernotified);
		values.put("promotionalmessageread", 0);
		resolver.insert(IAmLiveDataProvider.promotionalUri, values);
		
		// Ordered by _id descending, so moveToLast reaches the oldest message. Only one row is
		// removed per call, so a table already far over the cap shrinks by one per insert.
		Cursor c = getPromotionalMessages();
		int count = c.getCount();
		if(count > com.example.config.AppConfig.pageSizeLimit)
		{
			c.moveToLast();
			String id = c.getString(c.getColumnIndex("_id"));
			resolver.delete(IAmLiveDataProvider.promotionalUri, "_id = '"+id+"'", null);		
		}
		c.close();
	}
	
	/**
	 * Inserts a new profile row each call. getMyProfileString reads only the first row, so later
	 * inserts are not what it returns.
	 */
	public static void saveMyProfile(String name,String statusmsg,String profilepic,String userid)
	{
		ContentValues values = new ContentValues();
		values.put("sUserName", name);
		values.put("sPresenceStatusMsg", statusmsg);
		values.put("sProfilePicId", profilepic);
		values.put("sUserId", userid);
		resolver.insert(IAmLiveDataProvider.myProfileUri, values);

	}
	
	/**
	 * The null selection rewrites every profile row with the same values.
	 */
	public static void updateMyProfile(String name,String statusmsg,String profilepic,String userid)
	{
		ContentValues values = new ContentValues();
		values.put("sUserName", name);
		values.put("sPresenceStatusMsg", statusmsg);
		values.put("sProfilePicId", profilepic);
		values.put("sUserId", userid);		
		resolver.update(IAmLiveDataProvider.myProfileUri, values, null, null);
	}
	
	/**
	 * Inserts a TURN entry only when no row matches all five fields exactly, so changing any one
	 * field, such as the password, adds a new row.
	 */
	public static void saveTurnDetails(String stunurl,String url,String username,String password,int txtype)
	{
		boolean turnexists = turnExists("turn_stun_url", stunurl, "turn_url", url, "turn_username",
				username, "turn_password", password, "turn_tx_type", txtype);
		if(!turnexists)
		{
			com.example.config.AppConfig.log.info("inserting turn details");
			ContentValues values = new ContentValues();
			values.put("turn_stun_url", stunurl);
			values.put("turn_url", url);
			values.put("turn_username", username);
			values.put("turn_password", password);
			values.put("turn_tx_type", txtype);
			resolver.insert(IAmLiveDataProvider.turnUri, values);
		}
		else
		{
			com.example.config.AppConfig.log.info("same turn details exists..ignoring...");
		}
	}
	
	/**
	 * Upsert keyed on brand pin plus name; an existing pair has only its url replaced.
	 */
	public static void saveUrl(String brandpin,String name,String url)
	{
		Cursor c = getUrlByBrandAndName(brandpin,name);
		int count = c.getCount();
		if(count <= 0)
		{
			ContentValues values = new ContentValues();
			values.put("urlbrandpin", brandpin);
			values.put("urlname", name);
			values.put("urlurl", url);
			resolver.insert(IAmLiveDataProvider.urlUri, values);
		}
		else
		{
			updateUrl(brandpin,name,url);
		}
		c.close();
	}
	
	/**
	 * Matches on both brand pin and name, so entries with the same name under other brands stay
	 * unchanged.
	 */
	public static void updateUrl(String brandpin,String name,String url)
	{
		ContentValues values = new ContentValues();
		values.put("urlurl", url);
		resolver.update(IAmLiveDataProvider.urlUri, values, "urlbrandpin = '"+brandpin+"' and urlname = '"+name+"'", null);
	}
	
	/**
	 * Inserts a row per call; getMediaSettingString reads only the first row.
	 */
	public static void saveMediaSettings(String aud,String vid,String width,String len)
	{
		ContentValues values = new ContentValues();
		values.put("mediasettings_prefaudiocodec", aud);
		values.put("mediasettings_prefvideocodec", vid);
		values.put("mediasettings_prefvideowidth", width);
		values.put("mediasettings_prefvideolength", len);
		resolver.insert(IAmLiveDataProvider.mediaSettingsUri, values);
	}
	
	/**
	 * Trims before inserting, so the table settles at maxAppNotifications + 1 rows. With a cap of
	 * 50 and 51 rows, the oldest is deleted, leaving 50, and the insert brings it back to 51. At
	 * exactly 50 no delete happens and the insert makes 51.
	 */
	public static void saveAppNotification(String feature,String uniqueid1,String uniqueid2,String uniqueid3,int appnotified)
	{
		// Sorted by _id descending so moveToLast lands on the oldest notification.
		Cursor c = resolver.query(IAmLiveDataProvider.appNotificationsUri, null, null, null, "_id DESC");
		int count = c.getCount();
		if(count > com.example.config.AppConfig.maxAppNotifications)
		{
			c.moveToLast();
			String id = c.getString(c.getColumnIndex("_id"));
			resolver.delete(IAmLiveDataProvider.appNotificationsUri, "_id = '"+id+"'", null);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("feauture", feature);
		values.put("uniqueid1", uniqueid1);
		values.put("uniqueid2", uniqueid2);
		values.put("uniqueid3", uniqueid3);
		values.put("appnotified", appnotified);
		resolver.insert(IAmLiveDataProvider.appNotificationsUri, values);
	}
	
	/**
	 * The corg table is the combined contact-and-group list. Each insert stamps lasteditedtime and
	 * broadcasts contactsAndGroupsUpdated.
	 */
	public static void saveCorg(String groupid,String groupname,String groupdesc,String groupprofile,String isgroup)
	{
		ContentValues values = new ContentValues();
		values.put("congroupid", groupid);
		values.put("contactorgroup_name", groupname);
		values.put("contactorgroup_desc", groupdesc);
		values.put("contactorgroup_picid", groupprofile);
		values.put("iscontactorgroup", isgroup);
		long timenow = AppConfig.timeSync.getTime();
		values.put("lasteditedtime", timenow);
		
		resolver.insert(IAmLiveDataProvider.corgUri, values);
		Intent intent = new Intent(SignalNames.contactsAndGroupsUpdated);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);		
	}
	
	/**
	 * New groups start active and unblocked.
	 */
	public static void saveGroup(String groupid,String groupname,String groupdesc,String groupadmin,String grouppic)
	{
		ContentValues values = new ContentValues();
		values.put("group_id", groupid);
		values.put("group_name", groupname);
		values.put("group_dec", groupdesc);
		values.put("GroupAdmin", groupadmin);
		values.put("group_profile_pic", grouppic);
		values.put("group_is_active", 1);
		values.put("group_is_blocked", 0);
		
		resolver.insert(IAmLiveDataProvider.groupsUri, values);
		
		// The paired corg row uses the group id as congroupid and "Group" as its type, which
		// updateGroupField relies on when mirroring edits.
		saveCorg(groupid, groupname, groupdesc, grouppic, "Group");
	}	
	
	/**
	 * Upsert keyed on mobile number; on update the number column itself is left as it was.
	 */
	public static void saveAllProfile(String strxnid,String number,String username,String status,String profilepic,String userid)
	{
		ContentValues values = new ContentValues();
		Cursor cursor = getAllProfileByField("allsmobilenumber", number);
		int count = cursor.getCount();
		if(count <= 0)
		{
			com.example.config.AppConfig.log.info("inserting all profile");
			values.put("allstrxnid", strxnid);
			values.put("allsmobilenumber", number);
			values.put("allsUserName", username);
			values.put("allsPresenceStatusMsg", status);
			values.put("allsProfilePicId", profilepic);
			values.put("allsUserId", userid);
			
			resolver.insert(IAmLiveDataProvider.allProfileUri, values);
		}
		else
		{
			// Same fields as the insert branch minus the number, which serves as the selection
			// key.
			com.example.config.AppConfig.log.info("updating all profile");
			values.put("allstrxnid", strxnid);
			values.put("allsUserName", username);
			values.put("allsPresenceStatusMsg", status);
			values.put("allsProfilePicId", profilepic);
			values.put("allsUserId", userid);
			
			resolver.update(IAmLiveDataProvider.allProfileUri, values, "allsmobilenumber = '"+number+"'", null);				
		}
		cursor.close();		
	}
	
	/**
	 * Plain insert, so adding the same contact to the same group twice stores two membership rows.
	 */
	public static void saveGroupContact(String groupid,String groupcontact,String role)
	{
		ContentValues values = new ContentValues();
		values.put("cgroup_id", groupid);
		values.put("groupcontact", groupcontact);
		values.put("grouprole", role);
		
		resolver.insert(IAmLiveDataProvider.groupContactsUri, values);
	}
	
	/**
	 * Caps the SDP table at maxRetries rows, then stores the SDP only if none exists yet for this
	 * call, so the first SDP saved per call wins.
	 */
	public static void saveSdpRecord(String callid,String sdp,long ms,String calle)
	{
		// Ordered by timestamp descending, so the row removed by moveToLast is the one with the
		// oldest timestamp.
		Cursor c = getSdpRecords();
		int count = c.getCount();
		if(count > com.example.config.AppConfig.maxRetries)
		{
			c.moveToLast();
			String id = c.getString(c.getColumnIndex("_id"));
			resolver.delete(IAmLiveDataProvider.sdpUri, "_id = '"+id+"'", null);					
		}
		c.close();
		
		// Skipping the insert when the call id is present keeps at most one SDP per call.
		Cursor cursor = getSdpByField("sdp_callid",callid);
		count = cursor.getCount();
		if(count <= 0)
		{
			ContentValues values = new ContentValues();
			values.put("sdp_callid",callid);
			values.put("sdp_sdp", sdp);
			values.put("sdp_timestamp", ms);
			values.put("sdp_calle", calle);

			resolver.insert(IAmLiveDataProvider.sdpUri, values);			
		}
		cursor.close();
	}
	
	/**
	 * One-shot read: the stored SDP for the call is returned and deleted. The result becomes
	 * "CallEnded" when an app notification marks the call. Returns "" when nothing is stored, or
	 * when a query throws.
	 */
	public static String getSdpForCall(String callid)
	{
		String result = "";
		try
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.sdpUri, null, "sdp_callid = '"+callid+"'", null, null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToNext();
				result = cursor.getString(cursor.getColumnIndexOrThrow("sdp_sdp"));
				// Deleting after the read means a second call for the same id returns "" unless
				// the call-ended marker exists.
				deleteSdpByField("sdp_callid", callid);
			}
			else
			{
				result = "";
			}
			cursor.close();
			// an app notification keyed by callid + "1" marks the call as already ended
			Cursor notifications = getAppNotificationsByField("uniqueid1", callid+"1");
			if(notifications.getCount() > 0)
				result = "CallEnded";
			notifications.close();
		}
		catch (Exception e)
		{
			ContactSyncManager.logException(e);
		}
		return result;
	}
	
	/**
	 * One row per message and member, updated later with delivery and read times.
	 */
	public static void saveGroupChatInfo(String chatid,String destinationnumber,long deliveredtime,long readtime)
	{
		ContentValues values = new ContentValues();
		values.put("group_chat_chatid", chatid);
		values.put("group_chat_destination_number", destinationnumber);
		values.put("group_chat_delivered_time", deliveredtime);
		values.put("group_chat_read_time", readtime);
		
		resolver.insert(IAmLiveDataProvider.groupChatInfoUri, values);
	}
	
	/**
	 * Ignores a call id that is already logged. Otherwise it inserts the entry, trims the table
	 * under a global cap and a per-number cap, and for missed calls broadcasts to the receiver
	 * registered for ReceiverNames.callMissed.
	 */
	public static void saveCallLog(String name,String number,String directon,long time,String duration,String cost,String callid)
	{
		Cursor c = getCallLogsByField("calllog_callid", callid);
		int count = c.getCount();
		if(count <= 0)
		{
			// Stores the number as the name when the caller passes the literal "Unknown".
			if(name.equals("Unknown"))
				name = number;
			ContentValues values = new ContentValues();
			values.put("calllog_name", name);
			values.put("calllog_number", number);
			values.put("calllog_dir", directon);
			values.put("calllog_time", time);
			values.put("calllog_duration", duration);
			values.put("calllog_cost", cost);
			values.put("calllog_callid", callid);
			// Only the two missed-call direction strings start with notified = 0; every other
			// direction is stored as already notified.
			if(!directon.equals("MISSED AUDIO CALL") && !directon.equals("MISSED VIDEO CALL"))
			{
				values.put("calllog_missedcall_notified", 1);
			}
			else
			{
				values.put("calllog_missedcall_notified", 0);
			}

			// Day string used to group the log by date, formatted in the device's default time
			// zone. In UTC, time 0 becomes "01/01/1970".
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String datestr = simpleDateFormat.format(time);	
			values.put("calllog_grouping_identifier_date", datestr);
			resolver.insert(IAmLiveDataProvider.callLogUri, values);
			
			// Sorted by time descending, so moveToLast removes the single oldest entry once the
			// count exceeds maxChatHistoryThreshold.
			Cursor c1 = getCallLogs();
			int count1 = c1.getCount();
			if(count1 > com.example.config.AppConfig.maxChatHistoryThreshold)
			{
				c1.moveToLast();
				String id = c1.getString(c1.getColumnIndex("_id"));
				resolver.delete(IAmLiveDataProvider.callLogUri, "_id = '"+id+"'", null);					
			}
			c1.close();
			
			// A second cap per number: once one number exceeds maxCallLogHistoryThreshold entries,
			// its oldest entry is removed.
			Cursor c2 = getCallLogsByField("calllog_number", number);
			int count2 = c2.getCount();
			if(count2 > com.example.config.AppConfig.maxCallLogHistoryThreshold)
			{
				c2.moveToLast();
				String id = c2.getString(c2.getColumnIndex("_id"));
				resolver.delete(IAmLiveDataProvider.callLogUri, "_id = '"+id+"'", null);					
			}
			c2.close();
			// Missed calls also trigger the explicit broadcast. If no receiver class is stored,
			// Class.forName throws and the broadcast is skipped.
			if(directon.equals("MISSED VIDEO CALL") || directon.equals("MISSED AUDIO CALL"))
			{
				try {
					Intent intent = new Intent(CACommonService.appContext,
							Class.forName(getEventClass(ReceiverNames.callMissed)))
							.setAction(ReceiverNames.callMissed);
					intent.putExtra("callid", callid);
					String namenew="";
					// The name extra is the contact's name, or "" when the number is not a stored
					// contact.
					Cursor cursor = getContactsByField("contact_number", number);
					int total = cursor.getCount();
					if(total > 0)
					{
						cursor.moveToNext();
						namenew = cursor.getString(cursor.getColumnIndexOrThrow(
								"contact_name"));
						intent.putExtra("name", namenew);
					}
					else
					{							
						namenew="";
						intent.putExtra("name", namenew);
					}
					intent.putExtra("number", number);
					intent.putExtra("time", time);
					cursor.close();
					com.example.config.AppConfig.log.info("YES missed call UPDATED5");
					intent.putExtra("direction", directon);
					CACommonService.appContext.sendBroadcast(intent);
				}
				catch (Exception e)
				{
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace( e );										
				}
			}
		}
		c.close();
	}
	
	/**
	 * Only sets isAppContact to 1 for the listed numbers; contacts missing from the list keep
	 * their current flag.
	 */
	public static void markAppContacts(List<String> appcontacts)
	{

		for (String string : appcontacts) {

			ContentValues values = new ContentValues();
			values.put("isAppContact", 1);

			resolver.update(IAmLiveDataProvider.contactsUri, values, "contact_number = '"+string+"'", null);

		}

	}
	
	/**
	 * Inserts a new settings row from the arguments; the first argument goes into
	 * setings_isalreadysignedup. Then it resets UI settings to a single row with nothing muted.
	 */
	public static void saveSettings(int needoldpassword,String phonenumber,String region,int contactsread,
								  String fcmid,String randomid,String otp,String sipip,String sipport,
								  String username,String password,String sippin,String balance,
								  String sipsignstatus,int appforegroundstatus,String balanceurl,
								  String brandpin,String server,String serverport,String signintype,String loginstatus)
	{
		ContentValues values = new ContentValues();
		values.put("setings_isalreadysignedup", needoldpassword);
		values.put("setings_phoneNumber", phonenumber);
		values.put("setings_region", region);
		values.put("setings_contactsread", contactsread);
		values.put("setings_fcmid", fcmid);
		values.put("setings_randomid", randomid);
		values.put("setings_otp", otp);
		values.put("setings_sipserverip", sipip);
		values.put("setings_sipserverport", sipport);
		values.put("setings_username", username);
		values.put("setings_password", password);
		values.put("setings_sippin", sippin);
		values.put("setings_balance", balance);
		values.put("setings_sipsignstatus", sipsignstatus);
		values.put("setings_appforgroundstatus", appforegroundstatus);
		values.put("setings_balanceurl", balanceurl);
		values.put("setings_brandpin", brandpin);
		values.put("setings_server", server);
		values.put("setings_serverport", serverport);
		values.put("setings_signintype", signintype);
		values.put("setings_loginstatus", loginstatus);
		// Fixed values on every new settings row: needupdatedpassword 2, profile pictures saved to
		// the SD card, folder structure creation on, and native contact auto-read off.
		values.put("setings_needupdatedpassword", 2);
		values.put("setings_profile_save_in_sdcard", 1);
		values.put("setings_create_folder_structure", 1);
		values.put("native_contacts_auto_read", 0);
		
		resolver.insert(IAmLiveDataProvider.settingsUri, values);
		// Clearing first keeps exactly one UI settings row after the insert that follows.
		clearUiSettings();
		saveUiSettings(0,0,0,0,0,0,0,0,0);
	}
	
	public static void saveUiSettings(int muteall,int mutecall,int mutechat,int mutepromotional,int muteprofile,
									int mutegroup,int mutechannel,int mutestream,int muteother)
	{
		ContentValues values = new ContentValues();
		values.put("uisetings_muteallnotifications", muteall);
		values.put("uisetings_mutecallnotifications", mutecall);
		values.put("uisetings_mutechatnotifications", mutechat);
		values.put("uisetings_mutepromotionalnotifications", mutepromotional);
		values.put("uisetings_muteprofilenotifications", muteprofile);
		values.put("uisetings_mutegroupnotifications", mutegroup);
		values.put("uisetings_mutechannelnotifications", mutechannel);
		values.put("uisetings_mutestreamnotifications", mutestream);
		values.put("uisetings_muteothernotifications", muteother);
		
		resolver.insert(IAmLiveDataProvider.uiSettingsUri, values);
	}
	
	/**
	 * Failures are swallowed so saveSettings can go on to insert the default row.
	 */
	public static void clearUiSettings()
	{
		try
		{
			resolver.delete(IAmLiveDataProvider.uiSettingsUri, null, null);
		}
		catch (Exception e) {
		}
	}
	
	public static void clearCallLogs()
	{
		resolver.delete(IAmLiveDataProvider.callLogUri, null, null);	
	}
	
	public static void clearSettings()
	{
		resolver.delete(IAmLiveDataProvider.settingsUri, null, null);
	}

    /**
     * Bulk-inserts contacts in one transaction on the raw database. Grouping the inserts this way
     * avoids a commit per row.
     */
    public static void saveContacts(List<ContentValues> contactsToSave) {
        try{
            SQLiteDatabase sqLiteDatabase = IAmLiveDataProvider.database;
            sqLiteDatabase.beginTransaction();
            for (ContentValues values : contactsToSave) {
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure,
                // such as a missing rawnumber. Such rows are skipped while the rest still commit.
                sqLiteDatabase.insert("iamlive_contacts", null, values);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }
	
	public static void updateAppDetails(String appname,String custid,String appid,String secrete)
	{
		ContentValues values = new ContentValues();
		values.put("appdetailsappname", appname);
		values.put("appdetailscustomerid", custid);
		values.put("appdetailsappid", appid);
		values.put("appdetailsappsecrete", secrete);				
				
		resolver.update(IAmLiveDataProvider.appDetailsUri, values, null, null);
	}	
	
	/**
	 * Updates one column of a user channel and always stamps Time with the synced clock.
	 */
	public static void updateChannelFieldValue(String channelid,String key,String value)
	{
		ContentValues values = new ContentValues();
		if (key.equals("ChannelType")) 
		{
			// ChannelType and LiveChannel are INTEGER columns, so their text is parsed first. A
			// non-numeric value throws NumberFormatException to the caller before any update.
			values.put(key, Integer.parseInt(value));
		}
		else if (key.equals("LiveChannel"))
		{
			values.put(key, Integer.parseInt(value));
		}
		else
		{
			values.put(key, value);
		}
		
		long sts = AppConfig.timeSync.getTime();
		values.put("Time", sts);		
		
		resolver.update(IAmLiveDataProvider.userChannelsUri, values, "ChannelID = '"+channelid+"'", null);				
	}
	
	/**
	 * Stores the value as text in any column, then stamps sTime with the synced clock.
	 */
	public static void updateServerChannelField(String channelid,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		long sts = AppConfig.timeSync.getTime();
		values.put("sTime", sts);		
		
		resolver.update(IAmLiveDataProvider.serverChannelsUri, values, "sChannelID = '"+channelid+"'", null);				
	}	
	
	/**
	 * Matches the channel by its stream id rather than its channel id, and stamps Time.
	 */
	public static void updateChannelByStreamId(String streamid,String key,String value)
	{
		ContentValues values = new ContentValues();
		if (key.equals("ChannelType")) 
		{
			values.put(key, Integer.parseInt(value));
		}
		else
		{
			values.put(key, value);
		}
		if (key.equals("LiveChannel"))
		{
			values.put(key, Integer.parseInt(value));
		}
		else
		{
			values.put(key, value);
		}
		
		long sts = AppConfig.timeSync.getTime();
		values.put("Time", sts);		
		
		resolver.update(IAmLiveDataProvider.userChannelsUri, values,"channelstreamid = '"+streamid+"'", null);				
	}	
	
	/**
	 * The user id is not part of the selection, so every admin row of the channel gets these names
	 * and pictures.
	 */
	public static void updateChannelAdmin(String channelid,String channelname,String username,String presencestatusmsg,String profilepicid)
	{
		ContentValues values = new ContentValues();
		values.put("adminsChannelID", channelid);
		values.put("adminsChannelName", channelname);
		values.put("adminsUserName", username);
		values.put("adminsPresenceStatusMsg", presencestatusmsg);
		values.put("adminsProfilePicId", profilepicid);				
		
		resolver.update(IAmLiveDataProvider.channelAdminsUri, values,"adminsChannelID = '"+channelid+"'", null);				
	}	

    /**
     * Returns the stored contact name, or "Unknown" when the number has no contact or its name is
     * empty. Returns "" if the query throws.
     */
    public static String getContactNameOrUnknown(String number)
    {
        String name = "";
        try {

            Cursor cursor = getContactByNumber(number);
            int count = cursor.getCount();
            if(count > 0)
            {
                cursor.moveToNext();
                name = cursor.getString(cursor.getColumnIndexOrThrow(
                        "contact_name"));
            }
            cursor.close();
            if(name.equals(""))
                name = "Unknown";
        }
        catch (Exception e)
        {

        }

        return name;
    }
    /**
     * Updates every contact row with this exact number.
     */
    public static void updateContactName(String number,String name)
    {
        ContentValues values = new ContentValues();
        values.put("contact_name", name);
        resolver.update(IAmLiveDataProvider.contactsUri, values,"contact_number = '"+number+"'", null);
    }

	/**
	 * The value is stored as an integer in whichever column key names.
	 */
	public static void updateContactIntField(String number,String key,int value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.contactsUri, values,"contact_number = '"+number+"'", null);
	}

	public static void updateCallLogByNumber(String number,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.callLogUri, values,"calllog_number = '" + number + "'", null);		
	}	

	/**
	 * Parameterised rawQuery; moveToFirst is true when at least one row matches. Query errors are
	 * reported as false.
	 */
	public static boolean isStreamViewerPresent(String userid) 
	{
		boolean result = false;
		try 
		{
			SQLiteDatabase database = IAmLiveDataProvider.database;
			Cursor cursor = database.rawQuery("Select 1 from iamlive_viewstreamviewers where streamviewersuserid =?", new String[] {userid});
	
			// moveToFirst returns false for an empty cursor, so no row means false.
			result = cursor.moveToFirst();
			cursor.close();
		} 
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Duplicate check for saveViewStreamViewer, on the stream id and user id pair.
	 */
	private static boolean isViewerInStream(String streamid,String userid)
	{
		boolean result = false;
		try
		{
			Cursor cursor = IAmLiveDataProvider.database.rawQuery("Select 1 from iamlive_viewstreamviewers where streamviewers_streamid =? and streamviewersuserid =?", new String[] {streamid, userid});
			result = cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Inserts only when this user is not yet listed for the stream; a failed check counts as not
	 * listed.
	 */
	public static void saveViewStreamViewer(String streamid,String userid,
			String username,String presencestatusmsg,String profilepic_id)
	{
		ContentValues values = new ContentValues();
		values.put("streamviewers_streamid", streamid);
		values.put("streamviewersuserid", userid);
		values.put("streamviewersUserName", username);
		values.put("streamviewersPresenceStatusMsg", presencestatusmsg);
		values.put("streamviewersProfilePicId", profilepic_id);				
	
		if(!isViewerInStream(streamid, userid))
			resolver.insert(IAmLiveDataProvider.viewStreamViewersUri, values);
	}	

	/**
	 * Checks whether the user subscribes to any channel at all, unlike the per-channel check
	 * below.
	 */
	public static boolean isSubscriberPresent(String mobilenumber) 
	{
		boolean result = false;
		try 
		{
			SQLiteDatabase database = IAmLiveDataProvider.database;
			Cursor cursor = database.rawQuery("Select 1 from iamlive_subscribers where subscriberuserid =?", new String[] {mobilenumber});
	
			result = cursor.moveToFirst();
			cursor.close();
		} 
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	private static boolean isSubscriberInChannel(String channelid,String mobilenumber)
	{
		boolean result = false;
		try
		{
			Cursor cursor = IAmLiveDataProvider.database.rawQuery("Select 1 from iamlive_subscribers where subscriberChannelID =? and subscriberuserid =?", new String[] {channelid, mobilenumber});
			result = cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns app contacts only, sorted by name with the locale's collation.
	 */
	public static Cursor getAppContacts()
	{
		return resolver.query(IAmLiveDataProvider.contactsUri, null, "isAppContact = '1'", null, "contact_name COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Distinct query grouped by number, so one row per number, ordered by call time descending.
	 */
	public static Cursor getDistinctCallLogs()
	{
		Cursor cursor = null;
		SQLiteDatabase db = IAmLiveDataProvider.database;
		cursor = db.query(true, "iamlive_calllog", null, null, null, "calllog_number", null, "calllog_time COLLATE LOCALIZED DESC", null);
		
		return cursor;
	}
	
	/**
	 * One row per chatgroupingidentifier, that is per peer number or group id as set by
	 * saveChatMessage.
	 */
	public static Cursor getDistinctConversations()
	{
		Cursor cursor2 = null;
		SQLiteDatabase db = IAmLiveDataProvider.database;
		cursor2 = db.query(true, "iamlive_conversation", null, null, null, "chatgroupingidentifier", null, "time COLLATE LOCALIZED DESC", null);
		return cursor2;
	}
	
	public static Cursor getCallLogs()
	{
		return resolver.query(IAmLiveDataProvider.callLogUri, null, null, null,"calllog_time COLLATE LOCALIZED DESC" );
	}
	
	/**
	 * Selects rows by exact call time in milliseconds, then broadcasts callLogUpdated even if
	 * nothing matched.
	 */
	public static void updateCallLogColumn(long time,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.callLogUri, values, "calllog_time = "+time, null);
		Intent intent = new Intent(SignalNames.callLogUpdated);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}
	
	/**
	 * Like updateCallLogColumn but matched on call id; it always broadcasts callLogUpdated
	 * afterwards.
	 */
	public static void updateCallLogByCallId(String callid,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.callLogUri, values, "calllog_callid = '"+callid+"'", null);	
		Intent intent = new Intent(SignalNames.callLogUpdated);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}

	/**
	 * Writes the bytes into the named column and clears the pending-download flag. Rows without
	 * this image id are not created.
	 */
	public static void saveImageBytes(String id,String field,byte[] data)
	{
		ContentValues values = new ContentValues();
		values.put(field, data);
		values.put("imagependingdownload", "0");
		resolver.update(IAmLiveDataProvider.imagesUri, values, "imageid = '"+id+"'", null);
	}

    /**
     * The null selection sets the column on every settings row. Errors are logged, not thrown.
     */
    public static void updateSettingInt(String key,int value)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(key, value);
            resolver.update(IAmLiveDataProvider.settingsUri, values, null, null);
        }
        catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }
	
	/**
	 * Two flag columns are stored as integers: "1" becomes 1 and any other text, for example
	 * "true", becomes 0. All other keys are stored as given, on every settings row.
	 */
	public static void updateSettingField(String key,String value)
	{
		try 
		{
			ContentValues values = new ContentValues();
			
			// These two columns are declared INTEGER, so the text flag is converted instead of
			// being stored as a string.
			if (key.equals("setings_isalreadysignedup")) 
			{
				if (value.equals("1")) 
				{
					values.put(key,1);	
				} 
				else 
				{
					values.put(key,0);	
				}
			} 
			else if (key.equals("setings_contactsread")) 
			{
				if (value.equals("1")) 
				{
					values.put(key,1);	
				} 
				else 
				{
					values.put(key,0);	
				}
			}
			else
			{
				values.put(key, value);
			}
			
			if(resolver == null) 
			{
				
			}
			resolver.update(IAmLiveDataProvider.settingsUri, values, null, null);
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
		}
	}
	
	/**
	 * Reads the column from the first settings row. Returns "" when the table is empty or the
	 * column name is unknown, since getColumnIndexOrThrow throws and the catch resets the result.
	 */
	public static String getSettingString(String settings)
	{
		String result = "";
		try 
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.settingsUri, null, null, null, null);
			int count = cursor.getCount();
			if(count > 0)
			{
				if(cursor.moveToNext())
				{
					// Only the first row is read, which is why the settings writers update without
					// a selection.
					result = cursor.getString(cursor.getColumnIndexOrThrow(settings));
					cursor.close();
				}				
			}
			else
			{
				cursor.close();
			}
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
            result = "";
		}
		return result;
	}
	
	/**
	 * Integer counterpart of getSettingString: returns 0 for an empty table or an unknown column.
	 */
	public static int getSettingInt(String settings)
	{
		int result = 0;
		try 
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.settingsUri, null, null, null, null);
			int count = cursor.getCount();
			if(count > 0)
			{
				if(cursor.moveToNext())
				{
					result = cursor.getInt(cursor.getColumnIndexOrThrow(settings));
					cursor.close();
				}			
			}
			else
			{
				cursor.close();
			}
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
            result = 0;
		}
		return result;
	}

	/**
	 * Callers must make sure a profile row exists. On an empty table moveToNext is false and
	 * getString throws CursorIndexOutOfBoundsException to the caller.
	 */
	public static String getMyProfileString(String myprofile)
	{
		String result = "";
		Cursor cursor = resolver.query(IAmLiveDataProvider.myProfileUri, null, null, null, null);
		cursor.moveToNext();
		result = cursor.getString(cursor.getColumnIndexOrThrow(myprofile));
		cursor.close();
		
		return result;
	}
	
	/**
	 * Reads the first media settings row; returns "" when there is none or the column is unknown.
	 */
	public static String getMediaSettingString(String mysettings)
	{
		String result = "";
		try 
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.mediaSettingsUri, null, null, null, null);
			int count = cursor.getCount();
			if(count > 0)
			{
				if(cursor.moveToNext())
				{
					result = cursor.getString(cursor.getColumnIndexOrThrow(mysettings));
					cursor.close();
				}	
			}
			else
			{
				cursor.close();
			}
		} 
		catch (Exception e) {
			result = "";
		}
		return result;
	}	
	
	/**
	 * Returns the url for the brand and name, or "" when no row matches.
	 */
	public static String getUrlValue(String brandpin,String name)
	{
		String result = "";
		try 
		{
			Cursor c = getUrlByBrandAndName(brandpin, name);
			int count = c.getCount();
			if(count > 0)
			{
				c.moveToNext();
				result = c.getString(c.getColumnIndexOrThrow("urlurl"));
			}
			c.close();
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
            // On a failed query the result is null rather than "", so callers have to check for
            // both.
            result = null;
		}
		return result;
	}
	
	/**
	 * The parameter named number is compared with allstrxnid, not with the mobile number column.
	 */
	public static void updateAllProfileByStrxnId(String number,String column,String value)
	{
		ContentValues values = new ContentValues();
		values.put(column, value);
		resolver.update(IAmLiveDataProvider.allProfileUri, values, "allstrxnid = '"+number+"'", null);		
	}
	
	public static void deleteUrlsByBrandPin(String brandpin)
	{
		resolver.delete(IAmLiveDataProvider.urlUri, "urlbrandpin = '"+brandpin+"'", null);		
	}
	
	public static void deleteUrlByField(String brandpin,String key,String value)
	{
		resolver.delete(IAmLiveDataProvider.urlUri, "urlbrandpin = '"+brandpin+"' and "+key+" = '"+value+"'", null);		
	}
	
	public static void deleteGroupContacts(String groupid)
	{
		resolver.delete(IAmLiveDataProvider.groupContactsUri, "cgroup_id = '"+groupid+"'",null);
	}
	
	/**
	 * Deletes corg rows by description and then broadcasts contactsAndGroupsUpdated.
	 */
	public static void deleteCorgByDescription(String value)
	{
		resolver.delete(IAmLiveDataProvider.corgUri, "contactorgroup_desc = '"+value+"'",null);
		Intent intent = new Intent(SignalNames.contactsAndGroupsUpdated);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);		
	}
	
	public static void deleteSdpByField(String key,String value)
	{
		resolver.delete(IAmLiveDataProvider.sdpUri, key+" = '"+value+"'",null);		
	}
	
	public static void deleteImageByField(String key,String value)
	{
		resolver.delete(IAmLiveDataProvider.imagesUri, key+" = '"+value+"'",null);
	}
	
	/**
	 * Position counts in _id descending order, so 0 is the newest message. A position outside the
	 * cursor deletes nothing.
	 */
	public static void deletePromotionalAt(int position)
	{
		Cursor c = getPromotionalMessages();
		boolean result = c.moveToPosition(position);
		if(result)
		{
			String id = c.getString(c.getColumnIndex("_id"));
			resolver.delete(IAmLiveDataProvider.promotionalUri, "_id = '"+id+"'", null);			
		}
		c.close();
	}
	
	public static void clearPromotionalMessages()
	{
		resolver.delete(IAmLiveDataProvider.promotionalUri, null, null);
	}
	
	/**
	 * Removes a contact's cached image, its contact rows, and corg rows whose description equals
	 * the number.
	 */
	public static void deleteContact(String number)
	{

		// The picture id is read from the all-profile table before anything is deleted.
		String id = getPicIdByNumber(number);

		deleteImageByField("imageid",id);

		ContentValues values = new ContentValues();

		resolver.delete(IAmLiveDataProvider.contactsUri, "contact_number = '"+number+"'",null);

		// This also broadcasts contactsAndGroupsUpdated, so lists refresh after the contact is
		// gone.
		deleteCorgByDescription(number);
	}
	
	public static void deleteGroupContact(String group,String groupcontact)
	{
		resolver.delete(IAmLiveDataProvider.groupContactsUri, "cgroup_id = '"+group+"' and "+
				"groupcontact = '"+groupcontact+"'",null);
	}
	
	public static void deleteTurnById(int id)
	{
		resolver.delete(IAmLiveDataProvider.turnUri, "_id = '"+id+"'", null);
	}
	
	public static void saveCamera(String id,int w,int h)
	{
		ContentValues values = new ContentValues();
		values.put("cameraid", id);
		values.put("camerapreviewwidth", w);
		values.put("camerapreviewheight", h);

		resolver.insert(IAmLiveDataProvider.cameraUri, values);
	}
	
	public static void updateServerChannelValues(String channelid,ContentValues values)
	{
		resolver.update(IAmLiveDataProvider.serverChannelsUri, values,"sChannelID = '"+channelid+"'", null);		
	}
	
	public static void updateUserChannelValues(String channelid,ContentValues values)
	{
		resolver.update(IAmLiveDataProvider.userChannelsUri, values,"ChannelID = '"+channelid+"'", null);		
	}
	
	public static boolean turnExists(String turn_stun_url, String stunuri, String turn_url, String url, String turn_username, String user,
			String turn_password, String pass,String turn_tx_type,int type)
	{
		boolean result = false;
		// All five fields must match; the transport type is compared unquoted as an integer.
		Cursor cursor = resolver.query(IAmLiveDataProvider.turnUri, null, turn_stun_url+" = '"+stunuri+"' and "+ turn_url +" = '"+url+
				"' and "+ turn_username +" = '"+user+"' and "+ turn_password +" = '"+pass+
				"' and "+ turn_tx_type +" = "+type ,null,null);
		int count = cursor.getCount();
		if(count > 0)
		{
			result = true;
			cursor.close();
		}
		else
		{
			result = false;
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Sets an integer column on every row with this chat id, with no broadcast.
	 */
	public static void updateChatIntField(String chatid,String key,int value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
				+"'"+chatid+"'", null);
	}

	public static void updateChatField(String chatid,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
				+"'"+chatid+"'", null);
	}
		
	public static void updateChatLongField(String chatid,String key,long value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
				+"'"+chatid+"'", null);
	}
	
	/**
	 * The match column is chosen by the caller, so the chatid argument may hold any column's
	 * value.
	 */
	public static void updateChatStringField(String conditionkey,String chatid,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, conditionkey+" = "
				+"'"+chatid+"'", null);
	}
	
	/**
	 * Updates one column, then re-reads the first row for the chat and broadcasts chatUpdated with
	 * its current values. Nothing is sent when the chat id is unknown.
	 */
	public static void updateChatFieldAndNotify(String chatid,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
				+"'"+chatid+"'", null);
		// Re-reading after the update means the broadcast carries the stored message, including
		// any changed text.
		Cursor c = getChatsByField("chat_id", chatid);
		int count = c.getCount();
		if(count > 0)
		{
			c.moveToNext();
			String destinationnumber = c.getString(c.getColumnIndexOrThrow("destination_number"));
			String destinationgroupid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
			String messageStr = c.getString(c.getColumnIndexOrThrow("message"));
			int isgroupmessage = c.getInt(c.getColumnIndexOrThrow("isGroupMessage"));
			String gid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
			Intent intent = new Intent(SignalNames.chatUpdated);
			intent.putExtra("chatid", chatid);
			intent.putExtra("message", messageStr);
			// Group messages report the group id as destinationnumber, the same as
			// saveChatMessage's chat broadcast.
			if (isgroupmessage == 1) {
				intent.putExtra("destinationnumber",gid);
			}
			else
			{
				intent.putExtra("destinationnumber", destinationnumber);
			}
			intent.putExtra("groupid", destinationgroupid);
			LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
		}
		c.close();
	}
	
	/**
	 * Sets an integer column on the group row; unlike updateGroupField it does not touch corg or
	 * broadcast.
	 */
	public static void updateGroupIntField(String groupId,String key,int value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.groupsUri, values, "group_id = "
				+"'"+groupId+"'", null);
	}
	
	/**
	 * Every column name is supplied by the caller. A typical use sets the delivered or read time
	 * of one member for one group message.
	 */
	public static void updateGroupChatLong(String chatidkey,String chatidvalue,String destnokey,String destnovalue,
					String readtimekey,long readtimevalue)
	{
		ContentValues values = new ContentValues();
		values.put(readtimekey, readtimevalue);
		resolver.update(IAmLiveDataProvider.groupChatInfoUri, values, chatidkey+" = "
				+"'"+chatidvalue+"' and "+destnokey+" = "+"'"+destnovalue+"'", null);
	}
	
	/**
	 * Status only moves forward. With stored 3, an incoming 2 is ignored and an incoming 4 is
	 * written. Being static synchronized, the read-compare-write cannot interleave with
	 * updateChatStatusAndNotify.
	 */
	public static synchronized void updateChatStatusNoNotify(String chatid,int status)
    {
        ContentValues values = new ContentValues();
        try
        {
            Cursor c = getChatsByField("chat_id", chatid);
            int count = c.getCount();
            if(count > 0)
            {
                c.moveToNext();
                int cursorstatus = c.getInt(c.getColumnIndexOrThrow("status"));
                // A later but lower status is dropped rather than moving a message back to an
                // earlier state.
                if(status > cursorstatus)
                {
                    values.put("status", status);
                    resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
                            +"'"+chatid+"'", null);
                }
            }
            c.close();
        }
        catch (Exception e) {
        }
    }
	
	/**
	 * Same forward-only rule as updateChatStatusNoNotify, but a written change also broadcasts
	 * chatUpdated. Ignored or unknown ids send nothing, and exceptions are swallowed.
	 */
	public static synchronized void updateChatStatusAndNotify(String chatid,int status)
	{
		ContentValues values = new ContentValues();
		try
		{
			Cursor c = getChatsByField("chat_id", chatid);
			int count = c.getCount();
			if(count > 0)
			{
				c.moveToNext();
				int cursorstatus = c.getInt(c.getColumnIndexOrThrow("status"));
				String destinationnumber = c.getString(c.getColumnIndexOrThrow("destination_number"));
				String destinationgroupid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
				String messageStr = c.getString(c.getColumnIndexOrThrow("message"));
				int isgroupmessage = c.getInt(c.getColumnIndexOrThrow("isGroupMessage"));
				String gid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
				// The broadcast sits inside this check, so listeners hear only about real status
				// increases.
				if(status > cursorstatus)
				{
					values.put("status", status);
					resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
							+"'"+chatid+"'", null);
					Intent intent = new Intent(SignalNames.chatUpdated);
					intent.putExtra("chatid", chatid);
					intent.putExtra("message", messageStr);
					if (isgroupmessage == 1) {
						intent.putExtra("destinationnumber",gid);
					}
					else
					{
						intent.putExtra("destinationnumber", destinationnumber);
					}
					intent.putExtra("groupid", destinationgroupid);
					LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
				}
			}
			c.close();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Integer version of updateChatFieldAndNotify: it updates, re-reads the first row and
	 * broadcasts chatUpdated.
	 */
	public static void updateChatIntAndNotify(String chatid,String key,int value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.conversationUri, values, "chat_id = "
				+"'"+chatid+"'", null);
		Cursor c = getChatsByField("chat_id", chatid);
		int count = c.getCount();
		if(count > 0)
		{
			c.moveToNext();
			String destinationnumber = c.getString(c.getColumnIndexOrThrow("destination_number"));
			String destinationgroupid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
			String messageStr = c.getString(c.getColumnIndexOrThrow("message"));
			int isgroupmessage = c.getInt(c.getColumnIndexOrThrow("isGroupMessage"));
			String gid = c.getString(c.getColumnIndexOrThrow("destination_groupid"));
			Intent intent = new Intent(SignalNames.chatUpdated);
			intent.putExtra("chatid", chatid);
			intent.putExtra("message", messageStr);
			if (isgroupmessage == 1) {
				intent.putExtra("destinationnumber",gid);
			}
			else
			{
				intent.putExtra("destinationnumber", destinationnumber);
			}
			intent.putExtra("groupid", destinationgroupid);
			LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
		}
		c.close();
	}
	
	public static void updatePromotionalField(String id,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.promotionalUri, values, "_id = "
				+"'"+id+"'", null);
	}
	
	public static void updateImageField(String id,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.imagesUri, values, "imageid = '"+id+"'", null);
	}
	
	public static void updateAllProfileField(String number,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.allProfileUri, values, "allsmobilenumber = '"+number+"'", null);				
	}
	
	/**
	 * Same as updateCorgFields but without the contactsAndGroupsUpdated broadcast.
	 */
	public static void updateCorgTimestamp(String groupid,String field,String value)
	{
		ContentValues values = new ContentValues();
		values.put(field, value);
		long timenow = AppConfig.timeSync.getTime();
		
		values.put("lasteditedtime", timenow);
		resolver.update(IAmLiveDataProvider.corgUri, values, "congroupid = '"+groupid+"'", null);
	}
	
	public static void updateStreamViewerField(String id,String key,String value)
	{
		ContentValues values = new ContentValues();
		values.put(key, value);
		resolver.update(IAmLiveDataProvider.streamViewersUri, values, "streamviewers_Streamid = '"+id+"'", null);
	}
	
	/**
	 * Removes every stream row whose given column equals the value; saveStreamViewers uses it to
	 * trim a whole stream.
	 */
	public static void deleteStreamViewerByField(String field,String value)
	{
		resolver.delete(IAmLiveDataProvider.streamViewersUri, field+" = '"+ value +"'", null);
	}
	
	public static void deleteSubscribers(String channelid)
	{
		resolver.delete(IAmLiveDataProvider.subscribersUri, "subscriberChannelID = '"+ channelid +"'", null);
	}
	
	public static void deleteChannelAdmins(String channelid)
	{
		resolver.delete(IAmLiveDataProvider.channelAdminsUri, "adminsChannelID = '"+ channelid +"'", null);
	}
	
	public static void deleteComments(String channelid)
	{
		ContentValues values = new ContentValues();
		resolver.delete(IAmLiveDataProvider.commentsUri, "cChannelID = '"+ channelid +"'", null);
	}
	
	public static void deleteUserChannel(String channelid)
	{
		ContentValues values = new ContentValues();
		resolver.delete(IAmLiveDataProvider.userChannelsUri, "ChannelID = '"+ channelid +"'", null);
	}
	
	public static void deleteServerChannel(String channelid)
	{
		resolver.delete(IAmLiveDataProvider.serverChannelsUri, "sChannelID = '"+ channelid +"'", null);
	}
	
	/**
	 * The first key is compared as quoted text and the second as an unquoted integer.
	 */
	public static void deletePendingActions(String key,String value,String key1,int value1)
	{
		resolver.delete(IAmLiveDataProvider.pendingActionUri, key+" = '"+value+"' and "+key1+" = "+value1, null);
	}
	
	public static void deleteCallLogByField(String field,String value)
	{
		resolver.delete(IAmLiveDataProvider.callLogUri, field+" = '"+value+"'", null);	
	}
	
	/**
	 * Upsert keyed on imageid that always clears the pending-download flag. In file mode it stores
	 * the path, flag 1 and an empty blob. Otherwise it stores the bytes, flag 0 and an empty path.
	 */
	public static void saveImage(String id,byte[] data,boolean saveAsFile,String filepath)
	{
		Cursor cursor = getImagesByField("imageid", id);
		int count = cursor.getCount();
		if(count <= 0)
		{
			ContentValues values = new ContentValues();
			values.put("imageid", id);
			values.put("imagependingdownload", "0");
			// An empty byte array rather than null fills imagedata, and the stored path is "" in
			// memory mode, so exactly one of the two sources carries the image.
			if(saveAsFile)
			{
				values.put("imagefilepath", filepath);
				values.put("imagesavedinsdcard", 1);
				byte[] temp = new byte[0];
				values.put("imagedata", temp);
			}
			else
			{
				values.put("imagedata", data);
				values.put("imagesavedinsdcard", 0);
				values.put("imagefilepath", "");
			}

			resolver.insert(IAmLiveDataProvider.imagesUri, values);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("imagependingdownload", "0");
			if(saveAsFile)
			{
				values.put("imagefilepath", filepath);
				values.put("imagesavedinsdcard", 1);
				byte[] temp = new byte[0];
				values.put("imagedata", temp);
			}
			else
			{
				values.put("imagedata", data);
				values.put("imagesavedinsdcard", 0);
				values.put("imagefilepath", "");
			}
			resolver.update(IAmLiveDataProvider.imagesUri, values, "imageid = '"+id+"'", null);
		}	
		cursor.close();
	}
	
	/**
	 * Decodes the image from its file when the SD-card flag is 1, otherwise from the blob. Returns
	 * null when the id is unknown, the path is empty, decoding fails, or an exception is caught.
	 */
	public static Bitmap getImageBitmap(String id)
	{
		Bitmap result = null;
		try 
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.imagesUri, null, "imageid = '"+id+"'", null, null);
            int count = cursor.getCount();
			if(count > 0)
			{
				cursor.moveToNext();
				// The flag chooses the source. A file-mode row has an empty blob, so decoding its
				// blob would give nothing.
				if(cursor.getInt(cursor.getColumnIndexOrThrow("imagesavedinsdcard"))==1)
				{
					String filepath = cursor.getString(cursor.getColumnIndexOrThrow("imagefilepath")); 
					if(filepath==null || filepath.equals(""))
					{

					}
					else
					{
						result = BitmapFactory.decodeFile(filepath);
			          
						cursor.close();
					}
				}
				else
				{
					// BitmapFactory.decodeByteArray returns null for empty or undecodable bytes,
					// and that null becomes the result.
					byte[] imagebytes = cursor.getBlob(cursor.getColumnIndexOrThrow("imagedata"));
					cursor.close();
			        result=BitmapFactory.decodeByteArray(imagebytes,0,imagebytes.length);
				}
	        
			}
			else
			{
				cursor.close();
			}
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
            result = null;
		}
        return result;
	}
	
	/**
	 * Returns the stored path, or "" when no row matches; in-memory images also have "" as their
	 * path.
	 */
	public static String getImageFilePath(String id)
	{
		String result = "";
		try 
		{
			Cursor cursor = resolver.query(IAmLiveDataProvider.imagesUri, null, "imageid = '"+id+"'", null, null);
			int count = cursor.getCount();
			if(count > 0)
			{
				cursor.moveToNext();
				result = cursor.getString(cursor.getColumnIndexOrThrow("imagefilepath"));
			}
			else
			{
				result = "";
			}	
			cursor.close();
		} 
		catch (Exception e) {
            ContactSyncManager.logException(e);
		}
        return result;
	}
	
	/**
	 * Returns the profile picture id for the number from the all-profile table, or "" when no
	 * profile exists.
	 */
	public static String getPicIdByNumber(String number)
	{
		String result = "";
		Cursor cursor = resolver.query(IAmLiveDataProvider.allProfileUri, null, "allsmobilenumber = '"+number
				+"'", null, null);
		int count = cursor.getCount();
		if(count > 0)
		{
			cursor.moveToNext();
			result = cursor.getString(cursor.getColumnIndexOrThrow("allsProfilePicId"));
		}
		cursor.close();
        com.example.config.AppConfig.log.info("picid before return:"+ result);
        return result;
	}
	
	/**
	 * Returns null instead of a cursor when the query throws, so callers must check for null.
	 */
	public static Cursor getUrlsByField(String key,String value)
	{
		Cursor c = null;
		try{
			c = resolver.query(IAmLiveDataProvider.urlUri, null, key+" = '"+value+"'", null, null);
		} catch (Exception ex){
            ContactSyncManager.logException(ex);
		}
		return c;
	}
	
	/**
	 * Rows come in ascending time, so the first row is the oldest message with that value.
	 */
	public static Cursor getChatsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.conversationUri, null, key+" = '"+value+"'",null,"time COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Selects rows for one message whose second column differs from the number. For example, key1
	 * = group_chat_read_time and value1 = 0 gives the members who have read it.
	 */
	public static Cursor getGroupChatInfoExcept(String key,String value,String key1,long value1)
	{
		return resolver.query(IAmLiveDataProvider.groupChatInfoUri, null, key+" = '"+value+"' and "+key1+" != "+value1, null, null);
	}
	
	public static Cursor getChatsByIntField(String key,int value)
	{
		return resolver.query(IAmLiveDataProvider.conversationUri, null, key+" = "+value,null,"time COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Limits a conversation to messages with status 2 or 3.
	 */
	public static Cursor getChatsByGroupingIdentifier(String gid)
	{
		return resolver.query(IAmLiveDataProvider.conversationUri, null, "chatgroupingidentifier = '"+gid+"'"+" and (status = 2 or status = 3)", null, "time COLLATE LOCALIZED ASC");
	}
	
	public static Cursor getGroupContactsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.groupContactsUri, null, key+" = '"+value+"'",null,null);
	}
	
	public static Cursor getGroupChatInfoByPair(String key,String msgid,String key1,String number)
	{
		return resolver.query(IAmLiveDataProvider.groupChatInfoUri, null, key+" = '"+msgid+"' and "+key1+" = '"+number+"'",null,null);
	}
	
	/**
	 * Exact match on the stored number; a differently formatted number will not match.
	 */
	public static Cursor getContactByNumber(String number) 
	{
        String toSelect = "contact_number = '" + number + "'";
        return resolver.query(IAmLiveDataProvider.contactsUri, null, toSelect, null, null);
	}
	
	public static Cursor getGroupContactByPair(String groupid,String groupcontact)
	{
		return resolver.query(IAmLiveDataProvider.groupContactsUri, null, "cgroup_id = '"+groupid
				+"' and groupcontact = '"+groupcontact+"'",null,null);
	}
	
	public static Cursor getGroupsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.groupsUri, null, key+" = "
				+"'"+value+"'", null, null);
	}
	
	public static Cursor getUrlByBrandAndName(String brand,String name)
	{
		Cursor c = null;
		try{
			c = resolver.query(IAmLiveDataProvider.urlUri, null, "urlbrandpin = '"+brand+"'"+" and urlname = '"+name+"'", null, null);
		}catch (Exception e) {
            ContactSyncManager.logException(e);
		}
		return c;
	}
	
	/**
	 * The sizes are quoted, but SQLite applies the INTEGER affinity of the columns, so '640' still
	 * compares equal to 640.
	 */
	public static Cursor getCamerasByPreview(String cameraid,int width,int height)
	{
		return resolver.query(IAmLiveDataProvider.cameraUri, null, "cameraid = '"+cameraid+"' and camerapreviewwidth = '"+width+"' and "+
				"camerapreviewheight = '"+height+"'", null, null);
	}
	
	public static Cursor getCameraById(String cameraid)
	{
		return resolver.query(IAmLiveDataProvider.cameraUri, null, "cameraid = '"+cameraid+"'", null, null);
	}
	
	public static Cursor getCameras()
	{
		return resolver.query(IAmLiveDataProvider.cameraUri, null, null, null, null);
	}
	
	public static Cursor getCamerasByIntField(String field,int value)
	{
		return resolver.query(IAmLiveDataProvider.cameraUri, null, field+" = "
				+value, null, null);
	}
	
	/**
	 * Sorting is on the iscontactorgroup text, descending.
	 */
	public static Cursor getCorgByDescription(String value)
	{
		return resolver.query(IAmLiveDataProvider.corgUri, null, "contactorgroup_desc = '"+value+"'", null, "iscontactorgroup COLLATE LOCALIZED DESC");
	}
	
	public static Cursor getMediaSettings()
	{
		return resolver.query(IAmLiveDataProvider.mediaSettingsUri, null, null, null, null);
	}
	
	public static Cursor getImagesByField(String field,String value)
	{
		return resolver.query(IAmLiveDataProvider.imagesUri, null, field+" = '"+value+"'", null, null);
	}
	
	public static Cursor getAllProfileByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.allProfileUri, null, key+" = '"+value+"'", null, null);
	}
	
	public static Cursor getContactsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.contactsUri, null, key+" = '"+value+"'", null, null);
	}
	
	public static Cursor getPromotionalMessages()
	{
		return resolver.query(IAmLiveDataProvider.promotionalUri, null, null, null, "_id COLLATE LOCALIZED DESC");
	}
	
	public static Cursor getPromotionalByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.promotionalUri, null, key+" = '"+value+"'", null, "_id COLLATE LOCALIZED DESC");
	}
	
	/**
	 * Incoming messages (isSender 0) whose status is 5, oldest first.
	 */
	public static Cursor getIncomingUnreadMessages()
	{
		return resolver.query(IAmLiveDataProvider.conversationUri, null, "isSender = 0 and status = 5"
				, null, "time COLLATE LOCALIZED ASC");
	}
	
	public static Cursor getAppDetailsRows()
	{
		return resolver.query(IAmLiveDataProvider.appDetailsUri, null, null, null, null);
	}
	
	public static Cursor getMyProfile()
	{
		return resolver.query(IAmLiveDataProvider.myProfileUri, null, null, null, null);
	}
	
	public static Cursor getAppNotifications()
	{
		return resolver.query(IAmLiveDataProvider.appNotificationsUri, null, null, null, null);
	}
	
	public static Cursor getAppNotificationsByField(String key,String value)
	{
		return resolver.query(IAmLiveDataProvider.appNotificationsUri, null, key+" = '"+value+"'", null, null);
	}
	
	/**
	 * This ordering sets which row saveStreamViewers treats as last when trimming.
	 */
	public static Cursor getStreamViewers()
	{
		return resolver.query(IAmLiveDataProvider.streamViewersUri, null, null, null, "streamviewers_streamstatus DESC, _id DESC");
	}
	
	public static Cursor getSettings()
	{
		return resolver.query(IAmLiveDataProvider.settingsUri, null, null, null, null);
	}

    /**
     * Newest first, so moveToLast gives the oldest entry, as both call-log caps expect.
     */
    public static Cursor getCallLogsByField(String column,String value)
    {
        return resolver.query(IAmLiveDataProvider.callLogUri, null, column+" = '"+value+"'", null, "calllog_time COLLATE LOCALIZED DESC");
    }
	
	public static Cursor getSdpByField(String field,String value)
	{
		return resolver.query(IAmLiveDataProvider.sdpUri, null, field+" = '"+value+"'", null, null);
	}
	
	public static Cursor getStreamInfoByField(String field,String value)
	{
		return resolver.query(IAmLiveDataProvider.streamInfoUri, null, field+" = '"+value+"'", null, null);
	}
	
	public static Cursor getUserChannelById(String channelid)
	{
		return resolver.query(IAmLiveDataProvider.userChannelsUri, null, "ChannelID = '"+channelid+"'", null, null);
	}
	
	public static Cursor getServerChannelById(String serverchannelid)
	{
		return resolver.query(IAmLiveDataProvider.serverChannelsUri, null, "sChannelID = '"+serverchannelid+"'", null, null);
	}
	
	public static Cursor getChannelAdmins(String adminschannel_id,String userid)
	{
		return resolver.query(IAmLiveDataProvider.channelAdminsUri, null, "adminsChannelID = '"+adminschannel_id+"'"+" and "
				+"adminsuserid = '"+userid+"'", null, null);
	}
	
	/**
	 * Integer comparison, so the value is not quoted.
	 */
	public static Cursor getPendingActionsByIntField(String key,int value)
	{
		return resolver.query(IAmLiveDataProvider.pendingActionUri, null, key+" = "+value,null,null);
	}
	
	public static Cursor getContactsByIntField(String key,int value)
	{
		return resolver.query(IAmLiveDataProvider.contactsUri, null, key+" = "
				+value, null, null);
	}
	
	/**
	 * Newest first; saveSdpRecord deletes from the end of this order.
	 */
	public static Cursor getSdpRecords()
	{
		return resolver.query(IAmLiveDataProvider.sdpUri, null, null, null, "sdp_timestamp DESC");
	}
	
	public static Cursor getTurnList()
	{
		return resolver.query(IAmLiveDataProvider.turnUri, null, null, null, null);
	}
	
	public static Cursor getAllContacts()
	{
		return resolver.query(IAmLiveDataProvider.contactsUri, null, null, null, "contact_name COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Matches the text anywhere in the name or number, sorted by name.
	 */
	public static Cursor searchContacts(String value)
	{
		// Single quotes are doubled so the input stays inside the SQL literal, e.g. O'Neil becomes
		// O''Neil. The % and _ characters in the input still act as LIKE wildcards.
		value = value.replace("'", "''");
		return resolver.query(IAmLiveDataProvider.contactsUri, null, "contact_name LIKE '%"+ value +"%' or contact_number LIKE '%"+ value +"%'", null, "contact_name COLLATE LOCALIZED ASC");
	}
	
	public static Cursor searchAppContacts(String value)
	{
		value = value.replace("'", "''");
		return resolver.query(IAmLiveDataProvider.contactsUri, null, "isAppContact= 1 and (contact_name LIKE '%"+ value +"%' or contact_number LIKE '%"+ value +"%')", null, "contact_name COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Matches the quote-escaped text in the display name, the message body or the destination
	 * number.
	 */
	public static Cursor searchChats(String value)
	{
		value = value.replace("'", "''");
		return resolver.query(IAmLiveDataProvider.conversationUri, null, "destination_name LIKE '%"+ value +"%' or message LIKE '%"+ value +"%' or "+
								"destination_number LIKE '%"+ value +"%'", null, "destination_name COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Sent messages with the given thumbnail status and either of two message types, oldest first.
	 */
	public static Cursor getPendingMediaMessages(int thumbnailStatus,int messageType1,int messageType2)
    {
        return resolver.query(IAmLiveDataProvider.conversationUri, null, "isSender = 1 and thumbainalstatus = "+thumbnailStatus +" and (message_type = "+messageType1+" or message_type = "+messageType2+")", null, "time COLLATE LOCALIZED ASC");
    }
}
