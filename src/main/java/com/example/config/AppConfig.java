package com.example.config;

import com.example.call.CallController;
import com.example.call.CallSession;
import com.example.call.CallSession2;
import com.example.call.DirectCallController;
import com.example.call.VideoCallController;
import com.example.messaging.ContactSyncManager;
import com.example.model.IceCandidateRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared state. Everything is static, so every class and thread sees the same values.
 * Several names do not say what they hold; the comments give the meaning taken from their use.
 */
public class AppConfig {

    /**
     * The "ConnectSdk" logger. SLF4J is bound to logback-classic, which ContactSyncManager relies
     * on when it casts the same logger to ch.qos.logback.classic.Logger.
     */
    public static Logger log = LoggerFactory.getLogger("ConnectSdk");

    /** The SDK clock (several names for "now" and for "resync"). */
    public static TimeSync timeSync = new TimeSync();
    /** Connects the socket and logs in; started again on every reconnect. */
    public static ConnectionWorker eventTracker = new ConnectionWorker();

    /** Calls in progress by call id, one map per call type: audio. */
    public static Map<String, DirectCallController> audioCalls = new ConcurrentHashMap<>();
    /** Video calls. */
    public static Map<String, VideoCallController> videoCalls = new ConcurrentHashMap<>();
    /** PSTN calls. */
    public static Map<String, CallSession> pstnCalls = new ConcurrentHashMap<>();
    /** Screen-share calls. */
    public static Map<String, CallSession2> screenShareCalls = new ConcurrentHashMap<>();
    /** Live streams. */
    public static Map<String, CallController> streamCalls = new ConcurrentHashMap<>();

    /** Remote ICE candidates kept with their call id until that call applies them. */
    public static List<IceCandidateRecord> pendingRemoteCandidates = Collections.synchronizedList(new ArrayList<IceCandidateRecord>());
    public static List<IceCandidateRecord> inCallIceCandidates = Collections.synchronizedList(new ArrayList<IceCandidateRecord>());

    // Row limits: when a table holds more rows than this, one row is deleted.
    /** Stream viewer rows. */
    public static int maxPendingMsgThreshold = 50;
    /** Promotional message rows. */
    public static int pageSizeLimit = 100;
    /** App notification rows. */
    public static int maxAppNotifications = 100;
    /** SDP rows. */
    public static int maxRetries = 50;
    /** Call log rows in total. */
    public static int maxChatHistoryThreshold = 500;
    /** Call log rows for one number. */
    public static int maxCallLogHistoryThreshold = 100;
    /** Resends of one chat message before it is marked failed (status 7). */
    public static int maxChatHistory = 5;

    /** Own phone number. */
    public static String currentUserId = "";
    /** The stored random id, used as the password. */
    public static String userName = "";
    /** The brand pin. */
    public static String accessCode = "";
    /** Default region for phone numbers (setings_region). */
    public static String countryCode = "";
    /** The new password sent by MessageService.updatePassword, stored once the server accepts it. */
    public static String deviceToken = "";
    /** Id of the last stream started or joined. */
    public static String lastStreamId = "";
    /** The other party's number in the current call. */
    public static String callPeerNumber = "";
    /** S3 access key, secret key and bucket, from the login response. */
    public static String s3AccessKey;
    public static String s3SecretKey;
    public static String s3Bucket;
    /**
     * S3 endpoint for every S3 client of the app, e.g. "http://127.0.0.1:9000" for a stand-in
     * server (path-style access). null uses the AWS endpoint of the fixed region.
     */
    public static String s3Endpoint = null;
    /** Hosts NWMonitor.isPingable pings, then looks up, to tell that the network is reachable. */
    public static String pingHost = "8.8.8.8";
    public static String lookupHost = "google.com";

    // Media folders below external storage, set by ContactSyncManager.createMediaDirectories.
    public static String baseDir;
    public static String imagesDir;
    public static String sentImagesDir;
    public static String receivedImagesDir;
    public static String videosDir;
    public static String sentVideosDir;
    public static String receivedVideosDir;
    public static String audiosDir;
    public static String sentAudiosDir;
    public static String receivedAudiosDir;
    public static String documentsDir;
    public static String sentDocumentsDir;
    public static String receivedDocumentsDir;
    public static String profilePhotosDir;
    public static String thumbnailsDir;

    /** Calls counted as keeping the app in the foreground. */
    public static int foregroundCount = 0;
    /** Number of chats with status 0. */
    public static int pendingChatCount = 0;
    /** Number of rows in the phone's contact list at the last sync. */
    public static int nativeContactCount = 0;
    public static int retryCount = 0;
    /** Time of the last clock sync, 0 before the first. */
    public static long ntpTimestamp = 0;

    /**
     * Not connected and logged in: sends are skipped and reconnects go through eventTracker. Set
     * until the first login succeeds, and again on every network error.
     */
    public static boolean autoRegister = true;
    public static boolean isRegistered = false;
    /** Signed up, so connecting logs in. */
    public static boolean isSignedUp = false;
    /** The app is in the foreground. */
    public static boolean isAppInForeground = false;
    /** The foreground flag sent with the last login. */
    public static boolean isForegroundLogin = false;
    /** An activity is resumed. */
    public static boolean isActivityResumed = false;
    /** Initialization in progress. */
    public static boolean isInitializing = false;
    /** Initialization cycle started. */
    public static boolean initCycleStarted = false;
    /** "initialinitilizationdone" already sent. */
    public static boolean initDoneSent = false;
    /** The socket is up. */
    public static boolean socketConnected = false;
    /** A reconnect is in progress. */
    public static boolean isReconnecting = false;
    public static boolean isCallActive = false;
    public static boolean isSpeakerOn = false;
    /** Wifi is reachable. */
    public static boolean isWifiReachable = false;
    /** Mobile data is reachable. */
    public static boolean isMobileDataReachable = false;

    /** Runs the contact sync and restarts downloads. Created last, after every field above. */
    public static ContactSyncManager contactSyncManager = new ContactSyncManager();
}
