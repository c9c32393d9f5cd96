/*
 * Exposes one SQLite database of 36 tables through a ContentProvider, routing each content Uri to
 * one table by an integer code. onCreate sets the authority to the package name. initUris then
 * rebuilds the public Uri fields and the shared UriMatcher from it. Only then is the static
 * database opened through DatabaseHelper, which either creates every table at schema version 21 or
 * runs a fall-through upgrade chain. insert, query, update and delete each match the Uri to a
 * code, map it to the same-named table, run the operation on the static database and notify
 * observers through the ContentResolver. The code-to-table mapping is repeated in initUris and in
 * all four switches, so a new table needs an entry in all five places plus the schema.
 */
package com.example.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.example.config.AppConfig;
import com.example.messaging.ContactSyncManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

/**
 * Keeps all of its state in static fields: the authority, the Uris, the matcher and the open
 * database. Every instance, and any other class that reads these fields, therefore shares them,
 * and the last onCreate to run decides their values.
 */
public class IAmLiveDataProvider extends ContentProvider
{
	/**
	 * Replaced by the package name in onCreate. The Uri fields and the matcher are built from
	 * whatever value this holds when initUris runs, so assigning it later without calling initUris
	 * leaves them unchanged.
	 */
	public static String authority = "";

	/**
	 * These initializers run when the class loads, before onCreate has set authority, and initUris
	 * overwrites every one of them with the same path on the current authority. insert uses these
	 * fields as the base of the Uri it returns: a contacts row with id 42 comes back as this Uri
	 * with /42 appended.
	 */
	public static Uri contactsUri = Uri.parse("content://" + authority + "/iamlive_contacts");

	public static Uri groupsUri = Uri.parse("content://" + authority + "/iamlive_groups");

	public static Uri corgUri = Uri.parse("content://" + authority + "/iamlive_corg");

	public static Uri groupContactsUri = Uri.parse("content://" + authority + "/iamlive_groupcontacts");

	public static Uri callLogUri = Uri.parse("content://" + authority + "/iamlive_calllog");

	public static Uri settingsUri = Uri.parse("content://" + authority + "/iamlive_settings");

	public static Uri uiSettingsUri = Uri.parse("content://" + authority + "/iamlive_uisettings");

	public static Uri myProfileUri = Uri.parse("content://" + authority + "/iamlive_myprofile");

	public static Uri imagesUri = Uri.parse("content://" + authority + "/iamlive_images");

	public static Uri allProfileUri = Uri.parse("content://" + authority + "/iamlive_allprofile");

	public static Uri brandDetailsUri = Uri.parse("content://" + authority + "/iamlive_branddetails");

	public static Uri serversUri = Uri.parse("content://" + authority + "/iamlive_servers");

	public static Uri cameraUri = Uri.parse("content://" + authority + "/iamlive_camera");

	public static Uri mediaSettingsUri = Uri.parse("content://" + authority + "/iamlive_mediasettings");

	public static Uri packagesUri = Uri.parse("content://" + authority + "/iamlive_packages");

	public static Uri myPackagesUri = Uri.parse("content://" + authority + "/iamlive_mypackages");

	/**
	 * Registered as code 13 in the matcher. Inserted messages are announced on this Uri with the
	 * new row id appended, not on the bare path.
	 */
	public static Uri conversationUri = Uri.parse("content://" + authority + "/iamlive_conversation");

	public static Uri urlUri = Uri.parse("content://" + authority + "/iamlive_url");

	public static Uri pmnthxUri = Uri.parse("content://" + authority + "/iamlive_pmnthx");

	public static Uri promotionalUri = Uri.parse("content://" + authority + "/iamlive_promotional");

	public static Uri serverChannelsUri = Uri.parse("content://" + authority + "/iamlive_serverchannels");

	public static Uri userChannelsUri = Uri.parse("content://" + authority + "/iamlive_userchannels");

	public static Uri subscribersUri = Uri.parse("content://" + authority + "/iamlive_subscribers");

	public static Uri channelAdminsUri = Uri.parse("content://" + authority + "/iamlive_channeladmins");

	public static Uri grpSubscribersUri = Uri.parse("content://" + authority + "/iamlive_grpsubscribers");

	public static Uri commentsUri = Uri.parse("content://" + authority + "/iamlive_comments");

	public static Uri streamInfoUri = Uri.parse("content://" + authority + "/iamlive_streaminfo");

	public static Uri streamViewersUri = Uri.parse("content://" + authority + "/iamlive_streamviewers");

	public static Uri viewStreamViewersUri = Uri.parse("content://" + authority + "/iamlive_viewstreamviewers");

	public static Uri appNotificationsUri = Uri.parse("content://" + authority + "/iamlive_appnotifications");

	public static Uri sdpUri = Uri.parse("content://" + authority + "/iamlive_sdp");

	public static Uri groupChatInfoUri = Uri.parse("content://" + authority + "/iamlive_groupchatinfo");

	public static Uri turnUri = Uri.parse("content://" + authority + "/iamlive_turn");

	/**
	 * The path keeps the underscore of its table name, and initUris registers the same spelling,
	 * so the two must change together.
	 */
	public static Uri pendingActionUri = Uri.parse("content://" + authority + "/iamlive_pending_action");

	public static Uri appDetailsUri = Uri.parse("content://" + authority + "/iamlive_appdetails");

	public static Uri eventsUri = Uri.parse("content://" + authority + "/iamlive_events");

	/**
	 * Created only in initUris, so it stays null until onCreate has run, and match in every
	 * provider method depends on it. Its patterns have no wildcard, so only the bare table path
	 * matches, never a path with a row id appended.
	 */
	private static UriMatcher uriMatcher;

	/**
	 * Rebuilds all 36 Uri fields and registers 36 exact paths, with codes 1 to 36, under the
	 * current authority. Calling it again replaces the matcher entirely, so registrations made
	 * under an earlier authority stop matching.
	 */
	public static void initUris()
	{
		contactsUri = Uri.parse("content://" + authority + "/iamlive_contacts");
		groupsUri = Uri.parse("content://" + authority + "/iamlive_groups");
		corgUri = Uri.parse("content://" + authority + "/iamlive_corg");
		groupContactsUri = Uri.parse("content://" + authority + "/iamlive_groupcontacts");
		callLogUri = Uri.parse("content://" + authority + "/iamlive_calllog");
		settingsUri = Uri.parse("content://" + authority + "/iamlive_settings");
		uiSettingsUri = Uri.parse("content://" + authority + "/iamlive_uisettings");
		myProfileUri = Uri.parse("content://" + authority + "/iamlive_myprofile");
		imagesUri = Uri.parse("content://" + authority + "/iamlive_images");
		allProfileUri = Uri.parse("content://" + authority + "/iamlive_allprofile");
		brandDetailsUri = Uri.parse("content://" + authority + "/iamlive_branddetails");
		serversUri = Uri.parse("content://" + authority + "/iamlive_servers");
		cameraUri = Uri.parse("content://" + authority + "/iamlive_camera");
		mediaSettingsUri = Uri.parse("content://" + authority + "/iamlive_mediasettings");
		packagesUri = Uri.parse("content://" + authority + "/iamlive_packages");
		myPackagesUri = Uri.parse("content://" + authority + "/iamlive_mypackages");
		conversationUri = Uri.parse("content://" + authority + "/iamlive_conversation");
		urlUri = Uri.parse("content://" + authority + "/iamlive_url");
		pmnthxUri = Uri.parse("content://" + authority + "/iamlive_pmnthx");
		promotionalUri = Uri.parse("content://" + authority + "/iamlive_promotional");
		serverChannelsUri = Uri.parse("content://" + authority + "/iamlive_serverchannels");
		userChannelsUri = Uri.parse("content://" + authority + "/iamlive_userchannels");
		subscribersUri = Uri.parse("content://" + authority + "/iamlive_subscribers");
		channelAdminsUri = Uri.parse("content://" + authority + "/iamlive_channeladmins");
		grpSubscribersUri = Uri.parse("content://" + authority + "/iamlive_grpsubscribers");
		commentsUri = Uri.parse("content://" + authority + "/iamlive_comments");
		streamInfoUri = Uri.parse("content://" + authority + "/iamlive_streaminfo");
		streamViewersUri = Uri.parse("content://" + authority + "/iamlive_streamviewers");
		viewStreamViewersUri = Uri.parse("content://" + authority + "/iamlive_viewstreamviewers");
		appNotificationsUri = Uri.parse("content://" + authority + "/iamlive_appnotifications");
		sdpUri = Uri.parse("content://" + authority + "/iamlive_sdp");
		groupChatInfoUri = Uri.parse("content://" + authority + "/iamlive_groupchatinfo");
		turnUri = Uri.parse("content://" + authority + "/iamlive_turn");
		pendingActionUri = Uri.parse("content://" + authority + "/iamlive_pending_action");
		appDetailsUri = Uri.parse("content://" + authority + "/iamlive_appdetails");
		eventsUri = Uri.parse("content://" + authority + "/iamlive_events");
		// Create Uri Matcher and Add supported URI's
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Codes are not in path order: contacts is 1, but groups is 17, group contacts 18 and the
		// combined table 19. Each code must map to the same table in delete, insert, query and
		// update, so renumbering one here means editing all four switches.
		uriMatcher.addURI(authority, "iamlive_contacts", 1);
		uriMatcher.addURI(authority, "iamlive_groups", 17);
		uriMatcher.addURI(authority, "iamlive_corg", 19);
		uriMatcher.addURI(authority, "iamlive_groupcontacts", 18);

		// No two paths share a code, and codes 1 to 36 are each used exactly once, so a new path
		// needs a code outside that range.
		uriMatcher.addURI(authority, "iamlive_calllog", 6);
		uriMatcher.addURI(authority, "iamlive_settings", 2);
		uriMatcher.addURI(authority, "iamlive_uisettings", 29);
		uriMatcher.addURI(authority, "iamlive_myprofile", 3);
		uriMatcher.addURI(authority, "iamlive_images", 4);
		uriMatcher.addURI(authority, "iamlive_allprofile", 5);
		uriMatcher.addURI(authority, "iamlive_branddetails", 7);
		uriMatcher.addURI(authority, "iamlive_servers", 8);
		uriMatcher.addURI(authority, "iamlive_camera", 9);
		uriMatcher.addURI(authority, "iamlive_mediasettings", 10);
		uriMatcher.addURI(authority, "iamlive_packages", 11);
		uriMatcher.addURI(authority, "iamlive_mypackages", 12);
		uriMatcher.addURI(authority, "iamlive_conversation", 13);
		uriMatcher.addURI(authority, "iamlive_url", 14);
		uriMatcher.addURI(authority, "iamlive_pmnthx", 15);
		uriMatcher.addURI(authority, "iamlive_promotional", 16);
		uriMatcher.addURI(authority, "iamlive_serverchannels", 20);
		uriMatcher.addURI(authority, "iamlive_userchannels", 21);
		uriMatcher.addURI(authority, "iamlive_subscribers", 22);
		uriMatcher.addURI(authority, "iamlive_channeladmins", 25);
		uriMatcher.addURI(authority, "iamlive_grpsubscribers", 23);
		uriMatcher.addURI(authority, "iamlive_comments", 24);
		uriMatcher.addURI(authority, "iamlive_streaminfo", 26);
		uriMatcher.addURI(authority, "iamlive_streamviewers", 27);
		uriMatcher.addURI(authority, "iamlive_viewstreamviewers", 28);
		// Codes 30 to 36 belong to the tables that onUpgrade creates in its later steps. Like
		// every other path, each uses its table name as the path.
		uriMatcher.addURI(authority, "iamlive_appnotifications", 30);
		uriMatcher.addURI(authority, "iamlive_sdp", 31);
		uriMatcher.addURI(authority, "iamlive_groupchatinfo", 32);
		uriMatcher.addURI(authority, "iamlive_turn", 33);
		uriMatcher.addURI(authority, "iamlive_pending_action", 34);
		uriMatcher.addURI(authority, "iamlive_appdetails", 35);
		uriMatcher.addURI(authority, "iamlive_events", 36);

	}

	/**
	 * Opened in onCreate, and every provider method works through this one connection. Because it
	 * is public and static, other classes can write through it directly, skipping the Uri matching
	 * and the change notifications that the provider methods send.
	 */
	public static SQLiteDatabase database;

	// To help with DB Creation & Upgrading

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Passes no CursorFactory, so default cursors are used. The helper opens the file only
		 * when getWritableDatabase is called on it.
		 */
		DatabaseHelper(Context context)
		{
			// Schema version 21. SQLiteOpenHelper compares this with the version stored in the
			// file. A missing file runs onCreate, and a lower stored version runs onUpgrade with
			// that number as oldVersion. A higher stored version goes to onDowngrade, which this
			// class does not override and whose default implementation throws.
			super(context, "ca.firstcall.db", null, 21);
		}

		/**
		 * Runs only when the database file is new, and builds every table directly in its version
		 * 21 form, so none of the upgrade steps run on a fresh install. A column added in a future
		 * version therefore has to appear both in these statements and in a new onUpgrade case.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// contact_id and rawnumber are not null and have no default, so an insert that omits
			// either fails. SQLiteDatabase.insert then returns -1, and the provider's insert hands
			// back the request Uri instead of a row Uri. The four INTEGER flags read 0 when
			// omitted.
			String createContactsTable = "create table if not exists iamlive_contacts"
					+ "(_id integer primary key autoincrement, "
					+ "contact_id text not null,"
					+ "contact_name text,"
					+ "contact_number text,"
					+ "isAppContact INTEGER DEFAULT 0,"
					+ "rawnumber text not null,"
					+ "isdirectcontact INTEGER DEFAULT 0,"
					+ "contacttype INTEGER DEFAULT 0,"
					+ "isacinquired INTEGER DEFAULT 0"
					+ ");";
			// Five text columns are not null without a default, so a group insert must supply all
			// of them. group_is_active defaults to 1 and group_is_blocked to 0, the same defaults
			// that onUpgrade cases 10 and 16 give to existing rows.
			String queryGroups = "create table if not exists iamlive_groups"
					+ "(_id integer primary key autoincrement, "
					+ "group_id text not null,"
					+ "group_name text not null,"
					+ "group_dec text not null,"
					+ "GroupAdmin text not null,"
					+ "group_profile_pic text not null,"
					+ "group_is_active INTEGER DEFAULT 1,"
					+ "group_is_blocked INTEGER DEFAULT 0"
					+ ");";
			String queryCOrg = "create table if not exists iamlive_corg"
					+ "(_id integer primary key autoincrement, "
					+ "congroupid text not null,"
					+ "contactorgroup_name text not null,"
					+ "contactorgroup_desc text not null,"
					+ "contactorgroup_picid text not null,"
					+ "iscontactorgroup text not null,"
					+ "lasteditedtime INTEGER DEFAULT 0"
					+ ");";
			String queryGroupContacts = "create table if not exists iamlive_groupcontacts"
					+ "(_id integer primary key autoincrement, "
					+ "cgroup_id text not null,"
					+ "groupcontact text not null,"
					+ "grouprole text not null"
					+ ");";

			// calllog_time is an INTEGER, while calllog_duration and calllog_cost are text.
			// Sorting by time in query therefore compares numbers, but sorting by duration
			// compares strings, so '10' sorts before '9'.
			String queryCallLog = "create table if not exists iamlive_calllog"
					+ "(_id integer primary key autoincrement, "
					+ "calllog_name text not null,"
					+ "calllog_number text not null,"
					+ "calllog_dir text not null,"
					+ "calllog_time INTEGER DEFAULT 0,"
					+ "calllog_duration text not null,"
					+ "calllog_cost text not null,"
					+ "calllog_callid text not null,"
					+ "calllog_missedcall_notified INTEGER DEFAULT 0,"
					+ "calllog_grouping_identifier_date text not null"
					+ ");";

			// Apart from six INTEGER flags, all nineteen columns are text, not null and without a
			// default, so a settings insert must name every one of them. Every column name uses
			// the setings_ prefix exactly as written here, except the last flag, which has no
			// prefix.
			String createSettingsTable = "create table if not exists iamlive_settings"
					+ "(_id integer primary key autoincrement, "
					+ "setings_isalreadysignedup INTEGER DEFAULT 0,"
					+ "setings_phoneNumber text not null,"
					+ "setings_region text not null,"
					+ "setings_contactsread INTEGER DEFAULT 0,"
					+ "setings_fcmid text not null,"
					+ "setings_randomid text not null,"
					+ "setings_otp text not null,"
					+ "setings_sipserverip text not null,"
					+ "setings_sipserverport text not null,"
					+ "setings_username text not null,"
					+ "setings_password text not null,"
					+ "setings_sippin text not null,"
					+ "setings_balance text not null,"
					+ "setings_sipsignstatus text not null,"
					+ "setings_appforgroundstatus text not null,"
					+ "setings_balanceurl text not null,"
					+ "setings_brandpin text not null,"
					+ "setings_server text not null,"
					+ "setings_serverport text not null,"
					+ "setings_signintype text not null,"
					+ "setings_loginstatus text not null,"
					+ "setings_needupdatedpassword INTEGER DEFAULT 0,"
					+ "setings_profile_save_in_sdcard INTEGER DEFAULT 0,"
					+ "setings_create_folder_structure INTEGER DEFAULT 0,"
					+ "native_contacts_auto_read INTEGER DEFAULT 0"
					+ ");";
			// Every column is an INTEGER flag defaulting to 0, so an insert needs to name only the
			// flags it sets; the rest read 0.
			String createUISettingsTable = "create table if not exists iamlive_uisettings"
					+ "(_id integer primary key autoincrement, "
					+ "uisetings_muteallnotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutecallnotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutechatnotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutepromotionalnotifications INTEGER DEFAULT 0,"
					+ "uisetings_muteprofilenotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutegroupnotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutechannelnotifications INTEGER DEFAULT 0,"
					+ "uisetings_mutestreamnotifications INTEGER DEFAULT 0,"
					+ "uisetings_muteothernotifications INTEGER DEFAULT 0"
					+ ");";
			String createMyProfileTable = "create table if not exists iamlive_myprofile"
					+ "(_id integer primary key autoincrement, "
					+ "sUserName text not null,"
					+ "sPresenceStatusMsg text not null,"
					+ "sProfilePicId text not null,"
					+ "sUserId text not null"
					+ ");";
			// imageid, imagedata and imagependingdownload have no declared type, so SQLite gives
			// them no type affinity and keeps each value as inserted, whether text, integer or
			// blob. imagefilepath is the only column that must be supplied.
			String createImagesTable = "create table if not exists iamlive_images"
					+ "(_id integer primary key autoincrement, "
					+ "imageid,"
					+ "imagedata,"
					+ "imagependingdownload,"
					+ "imagefilepath text not null,"
					+ "imagesavedinsdcard INTEGER DEFAULT 0"
					+ ");";
			String createAllProfileTable = "create table if not exists iamlive_allprofile"
					+ "(_id integer primary key autoincrement, "
					+ "allstrxnid text not null,"
					+ "allsmobilenumber text not null,"
					+ "allsUserName text not null,"
					+ "allsPresenceStatusMsg text not null,"
					+ "allsProfilePicId text not null,"
					+ "allsUserId text not null"
					+ ");";
			String createBrandDetailsTable = "create table if not exists iamlive_branddetails"
					+ "(_id integer primary key autoincrement, "
					+ "sAdminUserName text not null,"
					+ "sAdminPassword text not null,"
					+ "sBrandPin text not null,"
					+ "sBrandUserName text not null,"
					+ "sBrandPassword text not null,"
					+ "sBrandName text not null,"
					+ "sSipServerAddress text not null,"
					+ "sSipServerPort INTEGER DEFAULT 0,"
					+ "sCurrentCallsLimit INTEGER DEFAULT 0,"
					+ "sBrandPinActive INTEGER DEFAULT 0,"
					+ "sAndroidActive INTEGER DEFAULT 0,"
					+ "sIosActive INTEGER DEFAULT 0,"
					+ "brandbalanceurl text not null"
					+ ");";
			String createServersTable = "create table if not exists iamlive_servers"
					+ "(_id integer primary key autoincrement, "
					+ "servers_addresstype text not null,"
					+ "servers_address text not null"
					+ ");";

			// Preview width and height are INTEGER with default 0, so a camera row inserted with
			// only cameraid reads 0 for both.
			String createCameraTable = "create table if not exists iamlive_camera"
					+ "(_id integer primary key autoincrement, "
					+ "cameraid text not null,"
					+ "camerapreviewwidth INTEGER DEFAULT 0,"
					+ "camerapreviewheight INTEGER DEFAULT 0"
					+ ");";

			// The same definition that onUpgrade case 7 recreates after dropping the old table.
			// The two must stay identical so that fresh and upgraded databases have the same
			// columns.
			String createMediaSettingsTable = "create table if not exists iamlive_mediasettings"
					+ "(_id integer primary key autoincrement, "
					+ "mediasettings_prefaudiocodec text not null,"
					+ "mediasettings_prefvideocodec text not null,"
					+ "mediasettings_prefvideowidth text not null,"
					+ "mediasettings_prefvideolength text not null"
					+ ");";
			// The packages and my packages tables share this seven-column layout under different
			// prefixes. creationdate is the only INTEGER column, and the five text columns must be
			// supplied on insert.
			String createPackagesTable = "create table if not exists iamlive_packages"
					+ "(_id integer primary key autoincrement, "
					+ "packages_id text not null,"
					+ "packages_packagename text not null,"
					+ "packages_cost text not null,"
					+ "packages_validity text not null,"
					+ "packages_maxminutes text not null,"
					+ "packages_creationdate INTEGER DEFAULT 0"
					+ ");";
			String createMyPackagesTable = "create table if not exists iamlive_mypackages"
					+ "(_id integer primary key autoincrement, "
					+ "mypackages_id text not null,"
					+ "mypackages_packagename text not null,"
					+ "mypackages_cost text not null,"
					+ "mypackages_validity text not null,"
					+ "mypackages_maxminutes text not null,"
					+ "mypackages_creationdate INTEGER DEFAULT 0"
					+ ");";
			// Every text column is not null without a default, so a message insert must fill all
			// of them, even those a given message does not use. chatfileautosendorrecv is the only
			// flag that defaults to 1; every other INTEGER here defaults to 0.
			String createConversationTable = "create table if not exists iamlive_conversation"
					+ "(_id integer primary key autoincrement, "
					+ "chat_id text not null,"
					+ "message text not null,"
					+ "time INTEGER DEFAULT 0,"
					+ "status INTEGER DEFAULT 0,"
					+ "isSender INTEGER DEFAULT 0,"
					+ "isGroupMessage INTEGER DEFAULT 0,"
					+ "destination_number text not null,"
					+ "destination_groupid text not null,"
					+ "message_type INTEGER DEFAULT 0,"
					+ "destination_name text not null,"
					+ "delivered_time INTEGER DEFAULT 0,"
					+ "read_time INTEGER DEFAULT 0,"
					+ "upload_file_path text not null,"
					+ "thumbainalkey text not null,"
					+ "content_type text not null,"
					+ "thumbainalstatus INTEGER DEFAULT 0,"
					+ "chatgroupingidentifier text not null,"
					+ "groupchatsender text not null,"
					+ "chatfilename text not null,"
					+ "chatfiletransferid INTEGER DEFAULT 0,"
					+ "chatfileautosendorrecv INTEGER DEFAULT 1,"
					+ "download_file_path text not null,"
					+ "transfer_percentage INTEGER DEFAULT 0,"
					+ "file_size INTEGER DEFAULT 0,"
					+ "retry_count INTEGER DEFAULT 0,"
					+ "ismultidevicemessage INTEGER DEFAULT 0"
					+ ");";
			String createUrlTable = "create table if not exists iamlive_url"
					+ "(_id integer primary key autoincrement, "
					+ "urlbrandpin text not null,"
					+ "urlname text not null,"
					+ "urlurl text not null"
					+ ");";

			String createPMNTHXTable = "create table if not exists iamlive_pmnthx"
					+ "(_id integer primary key autoincrement, "
					+ "pmnthx_trnxid text not null,"
					+ "pmnthx_type text not null,"
					+ "pmnthx_time text not null,"
					+ "pmnthx_mode text not null,"
					+ "pmnthx_user text not null,"
					+ "pmnthx_amount text not null,"
					+ "pmnthx_remarks text not null"
					+ ");";
			// Only promotionalmessageread has a default; the five text columns before it must be
			// supplied on insert.
			String createPromotionalMsgTbl = "create table if not exists iamlive_promotional"
					+ "(_id integer primary key autoincrement, "
					+ "promotionalmessageid text not null,"
					+ "promotionalmessageapi text not null,"
					+ "promotionalmessagetype text not null,"
					+ "promotionalmessagemessage text not null,"
					+ "promotionalmessageusernotified text not null,"
					+ "promotionalmessageread INTEGER DEFAULT 0"
					+ ");";

			// sChannelCategory and sChannelType default to 4, and sAverageRating is a FLOAT. The
			// user channel table below repeats this layout without the s prefix and adds a
			// channelstreamid column.
			String queryServerChannels = "create table if not exists iamlive_serverchannels"
					+ "(_id integer primary key autoincrement, "
					+ "susertype text not null,"
					+ "sChannelID text not null,"
					+ "sChannelName text not null,"
					+ "sChannelDescription text not null,"
					+ "sChannelPicURL text not null,"
					+ "sLiveChannel INTEGER DEFAULT 0,"
					+ "ssubscribercount INTEGER DEFAULT 0,"
					+ "sLocation text not null,"
					+ "sChannelCategory INTEGER DEFAULT 4,"
					+ "sChannelType INTEGER DEFAULT 4,"
					+ "sAverageRating FLOAT DEFAULT 0,"
					+ "sNumberoflikes INTEGER DEFAULT 0,"
					+ "sTime INTEGER DEFAULT 0"
					+ ");";
			String queryUserChannels = "create table if not exists iamlive_userchannels"
					+ "(_id integer primary key autoincrement, "
					+ "usertype text not null,"
					+ "ChannelID text not null,"
					+ "ChannelName text not null,"
					+ "ChannelDescription text not null,"
					+ "ChannelPicURL text not null,"
					+ "LiveChannel INTEGER DEFAULT 0,"
					+ "subscribercount INTEGER DEFAULT 0,"
					+ "Location text not null,"
					+ "ChannelCategory INTEGER DEFAULT 4,"
					+ "ChannelType INTEGER DEFAULT 4,"
					+ "AverageRating FLOAT DEFAULT 0,"
					+ "Numberoflikes INTEGER DEFAULT 0,"
					+ "Time INTEGER DEFAULT 0,"
					+ "channelstreamid text not null"
					+ ");";

			// The subscriber, admin and group subscriber tables share one six-column shape under
			// different prefixes. The group table stores a mobile number where the other two store
			// a user id.
			String querySubscribers = "create table if not exists iamlive_subscribers"
					+ "(_id integer primary key autoincrement, "
					+ "subscriberChannelID text not null,"
					+ "subscriberChannelName text not null,"
					+ "subscriberuserid text not null,"
					+ "subscriberUserName text not null,"
					+ "subscriberPresenceStatusMsg text not null,"
					+ "subscriberProfilePicId text not null"
					+ ");";

			String queryAdmins = "create table if not exists iamlive_channeladmins"
					+ "(_id integer primary key autoincrement, "
					+ "adminsChannelID text not null,"
					+ "adminsChannelName text not null,"
					+ "adminsuserid text not null,"
					+ "adminsUserName text not null,"
					+ "adminsPresenceStatusMsg text not null,"
					+ "adminsProfilePicId text not null"
					+ ");";
			String queryGroupSubscribers = "create table if not exists iamlive_grpsubscribers"
					+ "(_id integer primary key autoincrement, "
					+ "grpsubscriberChannelID text not null,"
					+ "grpsubscriberChannelName text not null,"
					+ "grpsubscribermobilenumber text not null,"
					+ "grpsubscriberUserName text not null,"
					+ "grpsubscriberPresenceStatusMsg text not null,"
					+ "grpsubscriberProfilePicId text not null"
					+ ");";
			String queryComments = "create table if not exists iamlive_comments"
					+ "(_id integer primary key autoincrement, "
					+ "cChannelID text not null,"
					+ "cUserName text not null,"
					+ "cRatingComment text not null,"
					+ "cCommentTime INTEGER DEFAULT 0,"
					+ "cUserid text not null,"
					+ "cuserpicid text not null,"
					+ "ccommentrating text not null"
					+ ");";

			// The streminfo_ prefix, spelled this way, is part of every column name, so
			// projections and ContentValues keys must use it as written.
			String queryStreamInfo = "create table if not exists iamlive_streaminfo"
					+ "(_id integer primary key autoincrement, "
					+ "streminfo_Streamid text not null,"
					+ "streminfo_streamtype text not null,"
					+ "streminfo_streamcreator text not null,"
					+ "streminfo_streamdescription text not null,"
					+ "streminfo_streamstatus text not null"
					+ ");";
			String queryStreamViewers = "create table if not exists iamlive_streamviewers"
					+ "(_id integer primary key autoincrement, "
					+ "streamviewers_Streamid text not null,"
					+ "streamviewers_ownerpic text not null,"
					+ "streamviewers_viewercount text not null,"
					+ "streamviewers_pic1 text not null,"
					+ "streamviewers_pic2 text not null,"
					+ "streamviewers_pic3 text not null,"
					+ "streamviewers_streamdescription text not null,"
					+ "streamviewers_streamstatus text not null,"
					+ "streamviewers_own_num text not null,"
					+ "streamviewers_starttime text not null,"
					+ "streamviewers_stoptime text not null,"
					+ "streamorgintype text not null"
					+ ");";
			String queryViewStreamViewers = "create table if not exists iamlive_viewstreamviewers"
					+ "(_id integer primary key autoincrement, "
					+ "streamviewers_streamid text not null,"
					+ "streamviewersuserid text not null,"
					+ "streamviewersUserName text not null,"
					+ "streamviewersPresenceStatusMsg text not null,"
					+ "streamviewersProfilePicId text not null"
					+ ");";

			// The same definition that onUpgrade cases 4 and 19 create. Its first column is
			// spelled feauture, and ContentValues keys must use that spelling.
			String queryAppNotifications = "create table if not exists iamlive_appnotifications"
					+ "(_id integer primary key autoincrement, "
					+ "feauture text not null,"
					+ "uniqueid1 text not null,"
					+ "uniqueid2 text not null,"
					+ "uniqueid3 text not null,"
					+ "appnotified INTEGER DEFAULT 0"
					+ ");";

			// The same definition that onUpgrade cases 5 and 19 create; sdp_timestamp is the only
			// column with a default.
			String querySDP = "create table if not exists iamlive_sdp"
					+ "(_id integer primary key autoincrement, "
					+ "sdp_callid text not null,"
					+ "sdp_sdp text not null,"
					+ "sdp_timestamp INTEGER DEFAULT 0,"
					+ "sdp_calle text not null"
					+ ");";
			// Matches the table that onUpgrade case 6 creates; both time columns default to 0.
			String createGroupChatInfo = "create table if not exists iamlive_groupchatinfo"
					+ "(_id integer primary key autoincrement, "
					+ "group_chat_chatid text not null,"
					+ "group_chat_destination_number text not null,"
					+ "group_chat_delivered_time INTEGER DEFAULT 0,"
					+ "group_chat_read_time INTEGER DEFAULT 0"
					+ ");";
			// The same columns that onUpgrade case 8 creates, including turn_tx_type.
			String queryTURN = "create table if not exists iamlive_turn"
					+ "(_id integer primary key autoincrement, "
					+ "turn_stun_url text not null,"
					+ "turn_url text not null,"
					+ "turn_username text not null,"
					+ "turn_password text not null,"
					+ "turn_tx_type INTEGER DEFAULT 0"
					+ ");";
			// Matches onUpgrade case 15. pendingactionkey is required and the action flag defaults
			// to 0.
			String createPendindgActionTable = "create table if not exists iamlive_pending_action"
					+ "(_id integer primary key autoincrement, "
					+ "pendingactionkey text not null,"
					+ "pendingactionaction INTEGER DEFAULT 0"
					+ ");";
			String queryAppDetails = "create table if not exists iamlive_appdetails"
					+ "(_id integer primary key autoincrement, "
					+ "appdetailsappname text not null,"
					+ "appdetailscustomerid text not null,"
					+ "appdetailsappid text not null,"
					+ "appdetailsappsecrete text not null"
					+ ");";
			// Matches onUpgrade case 18; both text columns are required on insert.
			String query_events = "create table if not exists iamlive_events"
					+ "(_id integer primary key autoincrement, "
					+ "events_event text not null,"
					+ "events_class text not null"
					+ ");";

			// Every statement uses create table if not exists and none declares a foreign key. The
			// order of these calls therefore does not matter, and a table that already exists is
			// left as it is.
			db.execSQL(createContactsTable);
			db.execSQL(queryGroups);
			db.execSQL(queryCOrg);
			db.execSQL(queryGroupContacts);
			db.execSQL(queryCallLog);
			db.execSQL(createSettingsTable);
			db.execSQL(createUISettingsTable);
			db.execSQL(createMyProfileTable);
			db.execSQL(createImagesTable);
			db.execSQL(createAllProfileTable);
			db.execSQL(createBrandDetailsTable);
			db.execSQL(createServersTable);
			db.execSQL(createCameraTable);
			db.execSQL(createMediaSettingsTable);
			db.execSQL(createPackagesTable);
			db.execSQL(createMyPackagesTable);
			db.execSQL(createConversationTable);
			db.execSQL(createUrlTable);
			db.execSQL(createPMNTHXTable);
			db.execSQL(createPromotionalMsgTbl);

			db.execSQL(queryServerChannels);
			db.execSQL(queryUserChannels);
			db.execSQL(querySubscribers);
			db.execSQL(queryAdmins);
			db.execSQL(queryGroupSubscribers);
			db.execSQL(queryComments);
			db.execSQL(queryStreamInfo);
			db.execSQL(queryStreamViewers);
			db.execSQL(queryViewStreamViewers);

			db.execSQL(queryAppNotifications);
			db.execSQL(querySDP);
			db.execSQL(createGroupChatInfo);
			db.execSQL(queryTURN);
			db.execSQL(createPendindgActionTable);
			db.execSQL(queryAppDetails);
			db.execSQL(query_events);

		}

		/**
		 * Upgrades in version steps. The switch enters at the case for oldVersion and, because no
		 * case ends in break, runs every later case down to 20. For example, oldVersion 17 runs
		 * cases 17, 18, 19 and 20, while oldVersion 20 runs only case 20. newVersion is not read.
		 * SQLiteOpenHelper runs this inside a transaction and records the new version only on
		 * success, so an exception from any unwrapped statement rolls back every step, and the
		 * next open retries from the same oldVersion.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			AppConfig.log.info("YESSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS i am updating");
            /*   IMPORTANT:
            *       Dont use breaks.
            *       Dont break switch.
            *       return from this method if too much code is to follow
            */
			String query;
			switch (oldVersion)
			{
				// A version 1 database lacks four conversation columns. These ALTERs add them
				// without not null or defaults, so existing messages hold null in each.
				case 1:
				{
					AppConfig.log.info("YESSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS i am updating  version 1");
					query = "ALTER TABLE iamlive_conversation ADD COLUMN upload_file_path text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN thumbainalkey text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN content_type text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN thumbainalstatus INTEGER";
					db.execSQL(query);
				}
				// Unlike the other cases this one has no braces, but it behaves the same: without
				// a break, control continues into case 3.
				case 2:
					query = "ALTER TABLE iamlive_conversation ADD COLUMN chatgroupingidentifier text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN groupchatsender text";
					db.execSQL(query);
				// Empty, so entering the switch at version 3 goes straight on to case 4.
				case 3:
				{
				}
				// Uses if not exists, so this step does not fail when the table is already
				// present.
				case 4:
				{
					query = "create table if not exists iamlive_appnotifications" +
							                "(_id integer primary key autoincrement, "
							                + "feauture text not null,"
							                + "uniqueid1 text not null,"
							                + "uniqueid2 text not null,"
							                + "uniqueid3 text not null,"
							                + "appnotified INTEGER DEFAULT 0"
							                + ");";
					db.execSQL(query);
				}
				case 5:
				{
					query = "create table if not exists iamlive_sdp"
							        + "(_id integer primary key autoincrement, "
							        + "sdp_callid text not null,"
							        + "sdp_sdp text not null,"
							        + "sdp_timestamp INTEGER DEFAULT 0,"
							        + "sdp_calle text not null"
							        + ");";
					db.execSQL(query);
				}
				case 6:
				{
					query = "create table if not exists iamlive_groupchatinfo"
							        + "(_id integer primary key autoincrement, "
							        + "group_chat_chatid text not null,"
							        + "group_chat_destination_number text not null,"
							        + "group_chat_delivered_time INTEGER DEFAULT 0,"
							        + "group_chat_read_time INTEGER DEFAULT 0"
							        + ");";
					db.execSQL(query);
				}
				case 7:
				{
					// Drops the media settings table and its rows before recreating it with the
					// current four columns. After any upgrade from version 7 or lower, that table
					// is empty until code writes to it again.
					query = "DROP TABLE IF EXISTS iamlive_mediasettings";
					db.execSQL(query);

					String createMediaSettingsTable = "create table if not exists iamlive_mediasettings"
							                                  + "(_id integer primary key autoincrement, "
							                                  + "mediasettings_prefaudiocodec text not null,"
							                                  + "mediasettings_prefvideocodec text not null,"
							                                  + "mediasettings_prefvideowidth text not null,"
							                                  + "mediasettings_prefvideolength text not null"
							                                  + ");";
					db.execSQL(createMediaSettingsTable);
				}
				case 8:
				{
					String queryTURN = "create table if not exists iamlive_turn"
							                   + "(_id integer primary key autoincrement, "
							                   + "turn_stun_url text not null,"
							                   + "turn_url text not null,"
							                   + "turn_username text not null,"
							                   + "turn_password text not null,"
							                   + "turn_tx_type INTEGER DEFAULT 0"
							                   + ");";
					db.execSQL(queryTURN);
				}
				case 9:
				{
					// Two unwrapped ALTERs on two different tables, so either one failing aborts
					// the whole upgrade transaction.
					query = "ALTER TABLE iamlive_calllog ADD COLUMN calllog_grouping_identifier_date text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN chatfilename text";
					db.execSQL(query);
				}
				case 10:
				{
					// DEFAULT 1 also fills existing rows, so groups stored before this step read
					// as active.
					query = "ALTER TABLE iamlive_groups ADD COLUMN group_is_active INTEGER DEFAULT 1";
					db.execSQL(query);
				}
				case 11:
				{
					// Existing messages get 1 in chatfileautosendorrecv, the same default that
					// onCreate declares.
					query = "ALTER TABLE iamlive_conversation ADD COLUMN chatfiletransferid INTEGER DEFAULT 0";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN chatfileautosendorrecv INTEGER DEFAULT 1";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN download_file_path text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN transfer_percentage INTEGER DEFAULT 0";
					db.execSQL(query);
				}
				case 12:
				{
					query = "ALTER TABLE iamlive_conversation ADD COLUMN file_size INTEGER DEFAULT 0";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_conversation ADD COLUMN retry_count INTEGER DEFAULT 0";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_settings ADD COLUMN setings_needupdatedpassword INTEGER DEFAULT 0";
					db.execSQL(query);
				}
				// Adds columns to the settings, images and contacts tables, then tries to rename a
				// folder on external storage. Only the rename is wrapped in a try, so a failing
				// ALTER here still aborts the upgrade.
				case 13:
				{
					query = "ALTER TABLE iamlive_settings ADD COLUMN setings_profile_save_in_sdcard INTEGER DEFAULT 1";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_images ADD COLUMN imagefilepath text";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_images ADD COLUMN imagesavedinsdcard INTEGER DEFAULT 0";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_settings ADD COLUMN setings_create_folder_structure INTEGER DEFAULT 1";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_settings ADD COLUMN native_contacts_auto_read INTEGER DEFAULT 1";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_contacts ADD COLUMN isdirectcontact INTEGER DEFAULT 0";
					db.execSQL(query);
					query = "ALTER TABLE iamlive_contacts ADD COLUMN contacttype INTEGER DEFAULT 0";
					db.execSQL(query);
					try
					{
						// Both paths sit directly under the external storage root. Nothing in this
						// step creates either folder.
						File oldDir = new File(Environment.getExternalStorageDirectory(), "ConnectArena");
						File newDir = new File(Environment.getExternalStorageDirectory(), "IamLive");
						// These four log lines only record which folders exist; they do not change
						// whether the rename is attempted.
						if (oldDir.exists())
						{
							AppConfig.log.info("old folder exists");
						}
						else
						{
							AppConfig.log.info("old folder no exists");
						}
						if (newDir.exists())
						{
							AppConfig.log.info("new folder exists");
						}
						else
						{
							AppConfig.log.info("new folder no exists");
						}
						// File.renameTo reports failure through its result rather than an
						// exception, for example when the old folder is missing. The result is
						// only logged, and the upgrade goes on either way.
						boolean result = oldDir.renameTo(newDir);
						AppConfig.log.info("renaming folder:" + result);
					}
					catch (Exception ex)
					{
						// Any exception from storage access is printed and swallowed, so a storage
						// problem does not roll back the schema steps above it.
						ThrowableExtension.printStackTrace(ex);
					}
				}
				case 14:
				{
					// The DEFAULT gives every contact stored before this step the value 1 in this
					// column.
					query = "ALTER TABLE iamlive_contacts ADD COLUMN isacinquired INTEGER DEFAULT 1";
					db.execSQL(query);
				}
				case 15:
				{
					// Unlike its neighbours, this step is wrapped in its own try, so a failure
					// creating the table is printed and the chain moves on to case 16.
					try
					{
						query = "create table if not exists iamlive_pending_action"
								        + "(_id integer primary key autoincrement, "
								        + "pendingactionkey text not null,"
								        + "pendingactionaction INTEGER DEFAULT 0"
								        + ");";
						db.execSQL(query);
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
				}
				case 16:
				{
					query = "ALTER TABLE iamlive_groups ADD COLUMN group_is_blocked INTEGER DEFAULT 0";
					db.execSQL(query);
				}
				case 17:
				{
					// Adds one conversation column and creates the app details table in the same
					// step; only the ALTER can fail on a repeated run, because the create uses if
					// not exists.
					query = "ALTER TABLE iamlive_conversation ADD COLUMN ismultidevicemessage INTEGER DEFAULT 0";
					db.execSQL(query);
					String queryAppDetails = "create table if not exists iamlive_appdetails"
							                         + "(_id integer primary key autoincrement, "
							                         + "appdetailsappname text not null,"
							                         + "appdetailscustomerid text not null,"
							                         + "appdetailsappid text not null,"
							                         + "appdetailsappsecrete text not null"
							                         + ");";
					db.execSQL(queryAppDetails);
				}
				case 18:
				{
					String query_events = "create table if not exists iamlive_events"
							                      + "(_id integer primary key autoincrement, "
							                      + "events_event text not null,"
							                      + "events_class text not null"
							                      + ");";
					db.execSQL(query_events);
				}
				// Each statement in this step has its own try, so a failing statement is printed
				// and skipped while the rest still run. Several repeat work from earlier cases.
				// Starting from oldVersion 1, for instance, case 1 already added upload_file_path,
				// so the ALTER below throws a duplicate-column error that is caught here. The
				// create statements are harmless anyway because of if not exists.
				case 19:
				{
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN delivered_time INTEGER DEFAULT 0");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN read_time INTEGER DEFAULT 0");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN upload_file_path text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						String querySDP = "create table if not exists iamlive_sdp"
								                  + "(_id integer primary key autoincrement, "
								                  + "sdp_callid text not null,"
								                  + "sdp_sdp text not null,"
								                  + "sdp_timestamp INTEGER DEFAULT 0,"
								                  + "sdp_calle text not null"
								                  + ");";
						db.execSQL(querySDP);
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						String queryAppNotifications = "create table if not exists iamlive_appnotifications"
								                               + "(_id integer primary key autoincrement, "
								                               + "feauture text not null,"
								                               + "uniqueid1 text not null,"
								                               + "uniqueid2 text not null,"
								                               + "uniqueid3 text not null,"
								                               + "appnotified INTEGER DEFAULT 0"
								                               + ");";
						db.execSQL(queryAppNotifications);
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						// On an upgraded database, this DEFAULT 1 covers both the existing rows
						// and any later insert that omits the column.
						db.execSQL("ALTER TABLE iamlive_promotional ADD COLUMN promotionalmessageread INTEGER DEFAULT 1");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN upload_file_path text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN thumbainalkey text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN content_type text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN thumbainalstatus INTEGER");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN chatgroupingidentifier text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_conversation ADD COLUMN groupchatsender text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						// The default is the text '0', not a number, so existing image rows read
						// that string in the new column.
						db.execSQL("ALTER TABLE iamlive_images ADD COLUMN imagependingdownload text DEFAULT '0'");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						// Added without not null, so existing call log rows hold null in
						// calllog_callid.
						db.execSQL("ALTER TABLE iamlive_calllog ADD COLUMN calllog_callid text");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
					try
					{
						db.execSQL("ALTER TABLE iamlive_calllog ADD COLUMN calllog_missedcall_notified INTEGER DEFAULT 0");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
				}
				// Like case 19, this statement has its own try, so when case 8 already created the
				// column the repeated ALTER is logged and skipped.
				case 20:
				{
					try
					{
						// The last step, so a version 22 step would go after this block as case
						// 21, with the version in the DatabaseHelper constructor raised to match.
						db.execSQL("ALTER TABLE iamlive_turn ADD COLUMN turn_tx_type INTEGER DEFAULT 0");
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
				}
			}

		}
	}

	/**
	 * Deletes from the table mapped to the Uri and notifies observers of that same Uri. whereArgs
	 * is passed through, so "?" placeholders in where are bound here. A null where
	 * deletes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count;
		// An unmatched Uri throws IllegalArgumentException before the database is touched, so no
		// notification is sent for it.
		switch (uriMatcher.match(uri))
		{
			case 1:
				count = database.delete("iamlive_contacts", where, whereArgs);
				break;
			case 17:
				count = database.delete("iamlive_groups", where, whereArgs);
				break;
			case 18:
				count = database.delete("iamlive_groupcontacts", where, whereArgs);
				break;
			case 19:
				count = database.delete("iamlive_corg", where, whereArgs);
				break;
			case 2:
				count = database.delete("iamlive_settings", where, whereArgs);
				break;
			case 29:
				count = database.delete("iamlive_uisettings", where, whereArgs);
				break;
			case 3:
				count = database.delete("iamlive_myprofile", where, whereArgs);
				break;
			case 4:
				count = database.delete("iamlive_images", where, whereArgs);
				break;
			case 5:
				count = database.delete("iamlive_allprofile", where, whereArgs);
				break;
			case 6:
				count = database.delete("iamlive_calllog", where, whereArgs);
				break;
			case 7:
				count = database.delete("iamlive_branddetails", where, whereArgs);
				break;
			case 8:
				count = database.delete("iamlive_servers", where, whereArgs);
				break;
			case 9:
				count = database.delete("iamlive_camera", where, whereArgs);
				break;
			case 10:
				count = database.delete("iamlive_mediasettings", where, whereArgs);
				break;
			case 11:
				count = database.delete("iamlive_packages", where, whereArgs);
				break;
			case 12:
				count = database.delete("iamlive_mypackages", where, whereArgs);
				break;
			case 13:
				count = database.delete("iamlive_conversation", where, whereArgs);
				break;
			case 14:
				count = database.delete("iamlive_url", where, whereArgs);
				break;
			case 15:
				count = database.delete("iamlive_pmnthx", where, whereArgs);
				break;
			case 16:
				count = database.delete("iamlive_promotional", where, whereArgs);
				break;
			case 20:
				count = database.delete("iamlive_serverchannels", where, whereArgs);
				break;
			case 21:
				count = database.delete("iamlive_userchannels", where, whereArgs);
				break;
			case 22:
				count = database.delete("iamlive_subscribers", where, whereArgs);
				break;
			case 23:
				count = database.delete("iamlive_grpsubscribers", where, whereArgs);
				break;
			case 24:
				count = database.delete("iamlive_comments", where, whereArgs);
				break;
			case 25:
				count = database.delete("iamlive_channeladmins", where, whereArgs);
				break;
			case 26:
				count = database.delete("iamlive_streaminfo", where, whereArgs);
				break;
			case 27:
				count = database.delete("iamlive_streamviewers", where, whereArgs);
				break;
			case 28:
				count = database.delete("iamlive_viewstreamviewers", where, whereArgs);
				break;
			case 30:
				count = database.delete("iamlive_appnotifications", where, whereArgs);
				break;
			case 31:
				count = database.delete("iamlive_sdp", where, whereArgs);
				break;
			case 32:
				count = database.delete("iamlive_groupchatinfo", where, whereArgs);
				break;
			case 33:
				count = database.delete("iamlive_turn", where, whereArgs);
				break;
			case 34:
				count = database.delete("iamlive_pending_action", where, whereArgs);
				break;
			case 35:
				count = database.delete("iamlive_appdetails", where, whereArgs);
				break;
			case 36:
				count = database.delete("iamlive_events", where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Runs even when count is 0, and notifies the request Uri, which is the table path, so
		// cursors from query on that path are told their data changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns null for every Uri, known or not, so the provider reports no MIME type for any
	 * table.
	 */
	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/**
	 * Inserts one row into the table mapped to the Uri and returns that row's Uri. A contacts
	 * insert that gets row id 42 returns contactsUri with /42 appended and notifies that row Uri.
	 * The returned Uri cannot be passed back to query, update or delete, because the matcher has
	 * no pattern for an appended id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long rowId;
		// Falls back to the request Uri when the insert does not yield a row id
		Uri _uri = uri;
		// An unknown Uri throws here, before any insert is attempted.
		switch (uriMatcher.match(uri))
		{
			case 1:
				// SQLiteDatabase.insert reports a failed insert, such as a missing not null
				// column, as -1 rather than by throwing. The id check below then keeps the request
				// Uri.
				rowId = database.insert("iamlive_contacts", "", values);
				// Ids from an autoincrement primary key start at 1, so a positive id means a row
				// was written.
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(contactsUri, rowId);
				}
				break;
			case 17:
				rowId = database.insert("iamlive_groups", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(groupsUri, rowId);
				}
				break;
			case 19:
				rowId = database.insert("iamlive_corg", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(corgUri, rowId);
				}
				break;
			case 18:
				rowId = database.insert("iamlive_groupcontacts", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(groupContactsUri, rowId);
				}
				break;

			case 31:
				rowId = database.insert("iamlive_sdp", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(sdpUri, rowId);
				}
				break;

			case 6:
				rowId = database.insert("iamlive_calllog", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(callLogUri, rowId);
				}
				break;
			case 2:
				rowId = database.insert("iamlive_settings", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(settingsUri, rowId);
				}
				break;
			case 29:
				rowId = database.insert("iamlive_uisettings", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(uiSettingsUri, rowId);
				}
				break;
			case 30:
				rowId = database.insert("iamlive_appnotifications", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(appNotificationsUri, rowId);
				}
				break;

			case 4:
				rowId = database.insert("iamlive_images", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(imagesUri, rowId);
				}
				break;
			case 3:
				rowId = database.insert("iamlive_myprofile", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(myProfileUri, rowId);
				}
				break;
			case 5:
				rowId = database.insert("iamlive_allprofile", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(allProfileUri, rowId);
				}
				break;
			case 7:
				rowId = database.insert("iamlive_branddetails", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(brandDetailsUri, rowId);
				}
				break;
			case 8:
				rowId = database.insert("iamlive_servers", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(serversUri, rowId);
				}
				break;
			case 9:
				rowId = database.insert("iamlive_camera", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(cameraUri, rowId);
				}
				break;
			case 10:
				rowId = database.insert("iamlive_mediasettings", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(mediaSettingsUri, rowId);
				}
				break;
			case 11:
				rowId = database.insert("iamlive_packages", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(packagesUri, rowId);
				}
				break;
			case 12:
				rowId = database.insert("iamlive_mypackages", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(myPackagesUri, rowId);
				}
				break;
			case 13:
				rowId = database.insert("iamlive_conversation", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(conversationUri, rowId);
				}
				break;
			case 14:
				rowId = database.insert("iamlive_url", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(urlUri, rowId);
				}
				break;
			case 32:
				rowId = database.insert("iamlive_groupchatinfo", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(groupChatInfoUri, rowId);
				}
				break;
			case 33:
				rowId = database.insert("iamlive_turn", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(turnUri, rowId);
				}
				break;
			case 15:
				rowId = database.insert("iamlive_pmnthx", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(pmnthxUri, rowId);
				}
				break;
			case 16:
				rowId = database.insert("iamlive_promotional", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(promotionalUri, rowId);
				}
				break;
			case 20:
				rowId = database.insert("iamlive_serverchannels", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(serverChannelsUri, rowId);
				}
				break;
			case 21:
				rowId = database.insert("iamlive_userchannels", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(userChannelsUri, rowId);
				}
				break;
			case 22:
				rowId = database.insert("iamlive_subscribers", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(subscribersUri, rowId);
				}
				break;
			case 23:
				rowId = database.insert("iamlive_grpsubscribers", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(grpSubscribersUri, rowId);
				}
				break;
			case 24:
				rowId = database.insert("iamlive_comments", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(commentsUri, rowId);
				}
				break;

			case 25:
				rowId = database.insert("iamlive_channeladmins", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(channelAdminsUri, rowId);
				}
				break;

			case 26:
				rowId = database.insert("iamlive_streaminfo", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(streamInfoUri, rowId);
				}
				break;
			case 27:
				rowId = database.insert("iamlive_streamviewers", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(streamViewersUri, rowId);
				}
				break;
			case 28:
				rowId = database.insert("iamlive_viewstreamviewers", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(viewStreamViewersUri, rowId);
				}
				break;
			case 34:
				rowId = database.insert("iamlive_pending_action", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(pendingActionUri, rowId);
				}
				break;
			case 35:
				rowId = database.insert("iamlive_appdetails", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(appDetailsUri, rowId);
				}
				break;

			case 36:
				rowId = database.insert("iamlive_events", "", values);
				if (rowId > 0)
				{
					_uri = ContentUris.withAppendedId(eventsUri, rowId);
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// _uri starts as the request Uri and is only ever replaced by a row Uri, so after any
		// matched case it is set. When the insert failed, observers of the table path are still
		// notified.
		if (_uri != null)
		{
			getContext().getContentResolver().notifyChange(_uri, null);
		}
		return _uri;
	}

	/**
	 * It sets authority from the package name, rebuilds the Uris and matcher with initUris, then
	 * opens the database. The first two steps must come in that order, because match compares
	 * against the authority registered at build time. As a result, Uris are recognised only when
	 * their authority equals the package name.
	 */
	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		authority = context.getPackageName();
		initUris();
		// The helper is local; only the database it opens is kept, in the static field.
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		/**
		 * Create a write able database which will trigger its
		 * creation if it doesn't already exist.
		 */
		database = dbHelper.getWritableDatabase();
		// getWritableDatabase throws on failure rather than returning null, so whenever it
		// returns, this yields true.
		return (database != null);
	}

	/**
	 * Resolves the Uri to one table, runs the selection through SQLiteQueryBuilder and returns a
	 * cursor that watches the request Uri. Unlike the other three methods, it catches every
	 * exception, including the IllegalArgumentException for an unknown Uri, so callers must expect
	 * a null cursor on any failure.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	                    String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		try
		{
			// A new builder is made for each call, so the table set here never carries over to
			// another query.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			switch (uriMatcher.match(uri))
			{
				case 1:
					qb.setTables("iamlive_contacts");
					break;
				case 17:
					qb.setTables("iamlive_groups");
					break;
				case 19:
					qb.setTables("iamlive_corg");
					break;
				case 18:
					qb.setTables("iamlive_groupcontacts");

					break;

				case 6:
					qb.setTables("iamlive_calllog");

					break;
				case 2:
					qb.setTables("iamlive_settings");

					break;

				case 29:
					qb.setTables("iamlive_uisettings");

					break;

				case 3:
					qb.setTables("iamlive_myprofile");

					break;

				case 4:
					qb.setTables("iamlive_images");

					break;
				case 5:
					qb.setTables("iamlive_allprofile");

					break;
				case 7:
					qb.setTables("iamlive_branddetails");

					break;
				case 8:
					qb.setTables("iamlive_servers");

					break;
				case 9:
					qb.setTables("iamlive_camera");

					break;
				case 10:
					qb.setTables("iamlive_mediasettings");

					break;
				case 11:
					qb.setTables("iamlive_packages");

					break;
				case 12:
					qb.setTables("iamlive_mypackages");

					break;
				case 13:
					qb.setTables("iamlive_conversation");

					break;
				case 14:
					qb.setTables("iamlive_url");

					break;
				case 15:
					qb.setTables("iamlive_pmnthx");

					break;
				case 16:
					qb.setTables("iamlive_promotional");

					break;
				case 20:
					qb.setTables("iamlive_serverchannels");
					break;
				case 21:
					qb.setTables("iamlive_userchannels");

					break;
				case 22:
					qb.setTables("iamlive_subscribers");

					break;
				case 23:
					qb.setTables("iamlive_grpsubscribers");

					break;
				case 24:
					qb.setTables("iamlive_comments");

					break;
				case 25:
					qb.setTables("iamlive_channeladmins");

					break;

				case 26:
					qb.setTables("iamlive_streaminfo");

					break;
				case 27:
					qb.setTables("iamlive_streamviewers");

					break;
				case 28:
					qb.setTables("iamlive_viewstreamviewers");

					break;
				case 30:
					qb.setTables("iamlive_appnotifications");

					break;
				case 31:
					qb.setTables("iamlive_sdp");

					break;
				case 32:
					qb.setTables("iamlive_groupchatinfo");

					break;
				case 33:
					qb.setTables("iamlive_turn");

					break;
				case 34:
					qb.setTables("iamlive_pending_action");

					break;
				case 35:
					qb.setTables("iamlive_appdetails");

					break;
				case 36:
					qb.setTables("iamlive_events");

					break;

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// groupBy and having are null and there is no limit. A null projection returns all
			// columns, and selectionArgs fill the ? placeholders in selection in order.
			c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);

			// Registers the cursor on the request Uri. notifyChange from delete or update on the
			// same table path, and from insert on a row Uri beneath it, then marks the cursor's
			// data as changed.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		catch (Exception e)
		{
			// The exception is passed to ContactSyncManager.logException and not rethrown. If the
			// failure came before qb.query returned, c is still null, and that null is what the
			// caller receives.
			ContactSyncManager.logException(e);
		}
		return c;
	}

	/**
	 * Like delete, this passes whereArgs through, so "?" placeholders in where are bound here.
	 * It returns the number of changed rows and notifies observers of the request Uri.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
	                  String[] whereArgs)
	{
		int count;

		// An unknown Uri throws here, before any write.
		switch (uriMatcher.match(uri))
		{
			case 1:
				// count is the number of rows SQLiteDatabase.update changed; a null where applies
				// values to every row of the table.
				count = database.update("iamlive_contacts", values, where, whereArgs);
				break;
			case 17:
				count = database.update("iamlive_groups", values, where, whereArgs);
				break;
			case 19:
				count = database.update("iamlive_corg", values, where, whereArgs);
				break;
			case 18:
				count = database.update("iamlive_groupcontacts", values, where, whereArgs);
				break;
			case 6:
				count = database.update("iamlive_calllog", values, where, whereArgs);
				break;
			case 2:
				count = database.update("iamlive_settings", values, where, whereArgs);
				break;

			case 29:
				count = database.update("iamlive_uisettings", values, where, whereArgs);
				break;

			case 3:
				count = database.update("iamlive_myprofile", values, where, whereArgs);
				break;
			case 4:
				count = database.update("iamlive_images", values, where, whereArgs);
				break;
			case 5:
				count = database.update("iamlive_allprofile", values, where, whereArgs);
				break;
			case 7:
				count = database.update("iamlive_branddetails", values, where, whereArgs);
				break;
			case 8:
				count = database.update("iamlive_servers", values, where, whereArgs);
				break;
			case 9:
				count = database.update("iamlive_camera", values, where, whereArgs);
				break;
			case 10:
				count = database.update("iamlive_mediasettings", values, where, whereArgs);
				break;
			case 11:
				count = database.update("iamlive_packages", values, where, whereArgs);
				break;
			case 12:
				count = database.update("iamlive_mypackages", values, where, whereArgs);
				break;
			case 13:
				count = database.update("iamlive_conversation", values, where, whereArgs);
				break;
			case 14:
				count = database.update("iamlive_url", values, where, whereArgs);
				break;
			case 15:
				count = database.update("iamlive_pmnthx", values, where, whereArgs);
				break;
			case 16:
				count = database.update("iamlive_promotional", values, where, whereArgs);
				break;
			case 20:
				count = database.update("iamlive_serverchannels", values, where, whereArgs);
				break;
			case 21:
				count = database.update("iamlive_userchannels", values, where, whereArgs);
				break;
			case 22:
				count = database.update("iamlive_subscribers", values, where, whereArgs);
				break;
			case 23:
				count = database.update("iamlive_grpsubscribers", values, where, whereArgs);
				break;
			case 24:
				count = database.update("iamlive_comments", values, where, whereArgs);
				break;
			case 25:
				count = database.update("iamlive_channeladmins", values, where, whereArgs);
				break;
			case 26:
				count = database.update("iamlive_streaminfo", values, where, whereArgs);
				break;
			case 27:
				count = database.update("iamlive_streamviewers", values, where, whereArgs);
				break;
			case 28:
				count = database.update("iamlive_viewstreamviewers", values, where, whereArgs);
				break;
			case 30:
				count = database.update("iamlive_appnotifications", values, where, whereArgs);
				break;
			case 31:
				count = database.update("iamlive_sdp", values, where, whereArgs);
				break;
			case 32:
				count = database.update("iamlive_groupchatinfo", values, where, whereArgs);
				break;
			case 33:
				count = database.update("iamlive_turn", values, where, whereArgs);
				break;
			case 34:
				count = database.update("iamlive_pending_action", values, where, whereArgs);
				break;
			case 35:
				count = database.update("iamlive_appdetails", values, where, whereArgs);
				break;
			case 36:
				count = database.update("iamlive_events", values, where, whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies the table path even when count is 0, the same way delete does.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
