/*
 * Runs the SDK's start-up, native contact sync, S3 file and thumbnail transfers, and per-call
 * controls, mostly through static state in AppConfig and rows read and written by
 * AppDatabaseHelper. initialize saves settings, registers an ActionReceiver for three local
 * broadcasts, and then either starts auto-registration or logs in. The receiver passes results to
 * broadcastResult or forwardLoginFailure, which clear the start flags and unregister it.
 * syncContacts reads native phone numbers, stores new ones through saveContacts and prunes
 * vanished ones with removeDeletedContacts. Transfers run on worker threads and report progress,
 * completion and failure as local broadcasts and chat-row updates. Call methods look up a session
 * id in the five per-type call maps kept in AppConfig.
 */
package com.example.messaging;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.ca.location.Credentials;
import com.ca.location.LocationData;
import com.ca.messaging.ContactStore;
import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.call.CallController;
import com.example.call.CallSession;
import com.example.call.CallSession2;
import com.example.call.DirectCallController;
import com.example.call.VideoCallController;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.config.StatusCodes;
import com.example.db.AppDatabaseHelper;
import com.example.db.IAmLiveDataProvider;
import com.example.net.MediaTransfer;
import com.example.net.TlsConnection;
import com.example.proto.Messages;
import com.example.proto.SessionProto;
import com.example.receivers.ContactsSyncManager;
import com.example.receivers.NWMonitor;
import com.example.services.CACommonService;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class ContactSyncManager {

    public static Process childProcess = null;
    /**
     * Captured once when the class is loaded. isAppContact queries through it, and syncContacts
     * reassigns it from IAmLiveDataProvider.database before a sync so later queries use the
     * provider's current handle.
     */
    static SQLiteDatabase database = IAmLiveDataProvider.database;
    /**
     * Column names from the contacts provider, used by syncContacts both as the query projection
     * and to find each column in the returned rows.
     */
    final String numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
    final String contactIdColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    final String displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
    //Create Logger instance
    public static LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    /**
     * Static logback pieces: a context, a pattern encoder and a file appender. The methods in this
     * class log through AppConfig.log instead.
     */
    public static PatternLayoutEncoder patternEncoder = new PatternLayoutEncoder();
    public static FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
    /**
     * Logback logger registered under the name "ConnectSdk".
     */
    public static Logger logger = (Logger) LoggerFactory.getLogger("ConnectSdk");
    PhoneNumberUtil idGenerator = PhoneNumberUtil.getInstance();
    /**
     * Used by updateProfileImage whenever a new image file must be uploaded before a profile,
     * group or channel change is sent.
     */
    private MediaTransfer messageSender = new MediaTransfer();
    private TlsConnection chatController = new TlsConnection();
    /**
     * Server-side messaging calls made from this class (login, sendMessage, addNumbers,
     * deleteNumber, group and channel updates) all go through this instance.
     */
    MessageService chatService = new MessageService();
    /**
     * Replaced by a fresh instance in registerReceivers. broadcastResult and forwardLoginFailure
     * unregister whichever instance the field holds at that moment.
     */
    private ActionReceiver receiver = new ActionReceiver();
    /**
     * Static so it outlives the instance. initialize sets it from its argument, writes it to
     * setings_brandpin and passes it to login.
     */
    private static String brandPin = "";
    private SessionProto.Session.Builder sessionManager = SessionProto.Session.newBuilder();

    /**
     * Maps an integer code to a ChannelType. Codes 1 to 16 give the named categories, 17 gives
     * E_UNKNOWN_CHANNEL_TYPE, and 0 or any other value gives E_ALL_CHANNEL_TYPES. For example, 12
     * gives E_NEWS and 18 or -1 give E_ALL_CHANNEL_TYPES. updateProfileImage uses it for channel
     * create and edit.
     */
    public static Messages.ChannelType toChannelType(int chantype) {
        // Set before the switch so the catch path still returns the all-types value.
        Messages.ChannelType chtype = Messages.ChannelType.E_ALL_CHANNEL_TYPES;
        try {
            switch (chantype) {
                case 0:
                    chtype = Messages.ChannelType.E_ALL_CHANNEL_TYPES;
                    break;
                case 1:
                    chtype = Messages.ChannelType.E_COMEDY;
                    break;
                case 2:
                    chtype = Messages.ChannelType.E_COOKING;
                    break;
                case 3:
                    chtype = Messages.ChannelType.E_DEVOTIONAL;
                    break;
                case 4:
                    chtype = Messages.ChannelType.E_EDUCATION;
                    break;
                case 5:
                    chtype = Messages.ChannelType.E_ENTERTAINMENT;
                    break;
                case 6:
                    chtype = Messages.ChannelType.E_FASHION;
                    break;
                case 7:
                    chtype = Messages.ChannelType.E_GAMING;
                    break;
                case 8:
                    chtype = Messages.ChannelType.E_HEALTH;
                    break;

                case 9:
                    chtype = Messages.ChannelType.E_KIDS;
                    break;

                case 10:
                    chtype = Messages.ChannelType.E_MOVIES;
                    break;

                case 11:
                    chtype = Messages.ChannelType.E_MUSIC;
                    break;
                case 12:
                    chtype = Messages.ChannelType.E_NEWS;
                    break;
                case 13:
                    chtype = Messages.ChannelType.E_POLITICS;
                    break;
                case 14:
                    chtype = Messages.ChannelType.E_SCIENCE;
                    break;
                case 15:
                    chtype = Messages.ChannelType.E_TECHNOLOGY;
                    break;
                case 16:
                    chtype = Messages.ChannelType.E_SPORTS;
                    break;

                case 17:
                    chtype = Messages.ChannelType.E_UNKNOWN_CHANNEL_TYPE;
                    break;
                // Codes outside 0 to 17 land here and get the same result as 0.
                default:
                    chtype = Messages.ChannelType.E_ALL_CHANNEL_TYPES;
                    break;


            }
        } catch (Exception ex) {
            logException(ex);
        }
        return chtype;
    }

    /**
     * Ends a start cycle that failed at login. It clears the start flags, unregisters the receiver
     * and rebroadcasts the failure intent that ActionReceiver built.
     */
    private void forwardLoginFailure(Intent iLoginResponse) {
        try {
            AppConfig.log.info("Event:onpauseoninitdone2_loginfailure");
            // Clearing initCycleStarted lets the next initialize call register receivers and start login
            // again.
            AppConfig.initCycleStarted = false;
            // Speaker state is reset together with the start flags, as broadcastResult also does.
            AppConfig.isSpeakerOn = false;
            // isInitializing is the init-in-progress flag checked by initialize. Clearing it allows a new
            // initialize call.
            AppConfig.isInitializing = false;
            // Unregistering must come first. The receiver listens for loginResponse, and the
            // intent sent below carries that same action, so a still-registered receiver would get
            // its own failure back and call this method again and again.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(receiver);
            // The copy constructor keeps the action and the RESULT and RESULTCODE extras of the
            // intent that ActionReceiver prepared.
            Intent loginFailureMessage = new Intent(iLoginResponse);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(loginFailureMessage);

        } catch (Exception ex) {

        }
    }

    /**
     * Turns a throwable into its full printed stack trace and logs it at warn level through
     * AppConfig.log. Any failure while formatting is swallowed, so calling this from a catch block
     * never throws again.
     */
    public static void logException(Exception ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Writes the trace, including causes, into the string writer so that the whole text
            // becomes one log entry.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex, pw);
            String sStackTrace = sw.toString();
            AppConfig.log.warn(sStackTrace);

        } catch (Exception ex1) {
        }
    }

    public ContactSyncManager() {

    }

    /**
     * Resolves both paths to canonical form, which removes ".." segments and follows links, and
     * throws IOException unless the target lies strictly inside the base. Example: base
     * "/sdcard/App/Thumbnails" with key "../x" gives "/sdcard/App/x", which lacks the prefix and
     * is rejected. A target equal to the base itself is also rejected.
     */
    private static void checkInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator is appended so that a sibling such as "/sdcard/App/Thumbnails2/x" cannot
        // pass a plain prefix match against "/sdcard/App/Thumbnails".
        if (!target.startsWith(base + File.separator)) {
            throw new IOException("File path outside of " + baseDir);
        }
    }

    /**
     * Returns true for the current user's own id without touching the database. Any other number
     * is true only if iamlive_contacts has a row with exactly that contact_number. A null argument
     * throws at equals, and that case, like any query failure, returns false.
     */
    public static boolean isAppContact(String ctnumber) {
        boolean isContact = false;
        Cursor c;
        try {

            if (!ctnumber.equals(AppConfig.currentUserId)) {
                // The parameter is bound rather than concatenated. moveToFirst is true when at
                // least one row matched, and the row content is never read.
                String query = "Select 1 from iamlive_contacts where contact_number =?";
                c = database.rawQuery(query, new String[]{ctnumber});
                isContact = c.moveToFirst();
                c.close();
            } else {
                isContact = true;
            }
        } catch (Exception ex) {
            isContact = false;
        }
        return isContact;
    }


    /**
     * Checks the cached camera table for rows of the given width. With two cameras, exactly two
     * such rows must exist and both must have the given height. With one camera, exactly one row
     * must match. Example: 640x480 stored once for each camera gives true. If only one camera has
     * it, the count is 1 and the result is false. Any other camera count returns false.
     */
    private static boolean isPreviewSizeCached(int width, int height) {
        boolean isCached = false;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            if (numberOfCameras == 2) {
                Cursor cursor = AppDatabaseHelper.getCamerasByIntField("camerapreviewwidth", width);
                // A count other than two means that either one camera lacks this width or a camera
                // lists it with more than one height, for example 640x480 and 640x360. Either way
                // the size is treated as not shared.
                if (cursor.getCount() == 2) {
                    cursor.moveToNext();
                    int prevHeight = cursor.getInt(cursor.getColumnIndexOrThrow("camerapreviewheight"));
                    if (prevHeight == height) {
                        cursor.moveToNext();
                        prevHeight = cursor.getInt(cursor.getColumnIndexOrThrow("camerapreviewheight"));
                        if (prevHeight == height) {
                            isCached = true;
                            // The cursor is closed before the early return, because the close
                            // further down is skipped on this path.
                            cursor.close();
                            return isCached;
                        }
                    }

                }
                cursor.close();
            } else if (numberOfCameras == 1) {
                Cursor cursor = AppDatabaseHelper.getCamerasByIntField("camerapreviewwidth", width);
                if (cursor.getCount() == 1) {
                    cursor.moveToNext();
                    int prevHeight = cursor.getInt(cursor.getColumnIndexOrThrow("camerapreviewheight"));
                    if (prevHeight == height) {
                        isCached = true;
                        cursor.close();
                        return isCached;
                    }
                }
                cursor.close();
            } else {
                isCached = false;
                return isCached;
            }

        } catch (Exception ex) {
            isCached = false;
        }
        return isCached;
    }

    /**
     * First recomputes every AppConfig directory path from the app label. These paths are
     * relative, for example "Label/Images/Sent". It then makes sure that external storage root
     * plus dirName exists. Returns true if the folder exists or mkdirs succeeds, and false when
     * storage is not mounted or creation fails.
     */
    public static boolean createMediaDirectories(String dirName) {
        boolean res = false;
        // Only the exact MEDIA_MOUNTED state counts as writable, so a read-only mount returns
        // false without trying to create anything.
        Boolean canWrite = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // The path fields are rewritten on every call, so createAppFolders can read imagesDir and
        // the others right after its first call.
        AppConfig.baseDir = getAppLabel();
        AppConfig.imagesDir = AppConfig.baseDir + "/Images";
        AppConfig.sentImagesDir = AppConfig.baseDir + "/Images/Sent";
        AppConfig.receivedImagesDir = AppConfig.baseDir + "/Images/Received";
        AppConfig.videosDir = AppConfig.baseDir + "/Videos";
        AppConfig.sentVideosDir = AppConfig.baseDir + "/Videos/Sent";
        AppConfig.receivedVideosDir = AppConfig.baseDir + "/Videos/Received";
        AppConfig.audiosDir = AppConfig.baseDir + "/Audios";
        AppConfig.sentAudiosDir = AppConfig.baseDir + "/Audios/Sent";
        AppConfig.receivedAudiosDir = AppConfig.baseDir + "/Audios/Received";
        AppConfig.documentsDir = AppConfig.baseDir + "/Documents";
        AppConfig.sentDocumentsDir = AppConfig.baseDir + "/Documents/Sent";
        AppConfig.receivedDocumentsDir = AppConfig.baseDir + "/Documents/Received";
        AppConfig.profilePhotosDir = AppConfig.baseDir + "/Profile Photos";
        AppConfig.thumbnailsDir = AppConfig.baseDir + "/Thumbnails";
        if (canWrite) {
            File folder = new File(Environment
                    .getExternalStorageDirectory() + File.separator + dirName);
            if (folder.exists()) {
                res = true;
            } else {
                // mkdirs also creates missing parents, so a nested path such as
                // "Label/Images/Sent" succeeds even if "Label/Images" was not made yet.
                res = folder.mkdirs();
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Reads the synchronised clock held in AppConfig.timeSync. Returns 0 if that call throws, for
     * example when the clock object is not set.
     */
    public static long getCurrentTime() {
        long cTime = 0;
        try {
            cTime = AppConfig.timeSync.getTime();

        } catch (Exception ex) {

        }
        return cTime;
    }

    /**
     * Finds which call map holds the id. The maps are checked in the order audio, video, pstn,
     * screenshare, stream, and a later match overwrites an earlier one. An id present in both the
     * audio and stream maps therefore reports "stream", and an id in no map reports "unknown".
     */
    public static String getCallType(String callid) {
        String mediaType = "unknown";
        try {
            DirectCallController audioCall = AppConfig.audioCalls.get(callid);
            if (audioCall != null) {
                mediaType = "audio";
            }
            VideoCallController videoCall = AppConfig.videoCalls.get(callid);
            if (videoCall != null) {
                mediaType = "video";
            }
            CallSession pstnCall = AppConfig.pstnCalls.get(callid);
            if (pstnCall != null) {
                mediaType = "pstn";
            }
            CallSession2 ssCall = AppConfig.screenShareCalls.get(callid);
            if (ssCall != null) {
                mediaType = "screenshare";
            }

            CallController streamCall = AppConfig.streamCalls.get(callid);
            if (streamCall != null) {
                mediaType = "stream";
            }

        } catch (Exception ex) {
            logException(ex);
        }
        return mediaType;
    }

    /**
     * Starts a worker thread and returns true once the thread is started, not when settings are
     * saved. The thread caches camera sizes if none are stored, picks H264 if the device has both
     * an H264 encoder and decoder (else VP8), and picks a preview size. It then saves OPUS, the
     * video codec and the size as media settings. Errors inside the thread are silently dropped.
     */
    public static boolean prepareVideoSettings() {
        boolean isSet = false;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Default kept when no listed size is shared and findBestPreviewSize gives
                        // back fewer than two entries.
                        int width = 320;
                        int height = 240;
                        //check cameras and camera params
                        Cursor cursor = AppDatabaseHelper.getCameras();
                        // An empty cameras table means the sizes were never cached. Filling it
                        // opens each camera once, so later starts only read the table.
                        if (cursor.getCount() <= 0) {
                            //store all sizes
                            cacheCameraPreviewSizes();
                        }
                        cursor.close();
                        String videoCodec = "VP8";
                        if (hasH264Codec("H264")) {
                            videoCodec = "H264";
                        }

                        // The order of these checks is the preference order: 640x480 first, then
                        // 320x240, 352x288 and 388x284. The first size that every camera supports
                        // wins.
                        if (isPreviewSizeCached(640, 480)) {
                            width = 640;
                            height = 480;
                        } else if (isPreviewSizeCached(320, 240)) {
                            width = 320;
                            height = 240;
                        } else if (isPreviewSizeCached(352, 288)) {
                            width = 352;
                            height = 288;
                        } else if (isPreviewSizeCached(388, 284)) {
                            width = 388;
                            height = 284;
                        } else {
                            HashMap preview = findBestPreviewSize();
                            // findBestPreviewSize returns an empty map when nothing matches or it
                            // fails, so a size of at least two means both the width and height
                            // keys are present.
                            if (preview.size() >= 2) {
                                width = (int) preview.get("width");
                                height = (int) preview.get("height");
                            }
                        }

                        // Width and height are stored as strings, for example "640" and "480".
                        AppDatabaseHelper.saveMediaSettings("OPUS", videoCodec, String.valueOf(width), String.valueOf(height));
                    } catch (Exception ex) {

                    }
                }
            }).start();

            isSet = true;
        } catch (Exception ex) {

        }
        return isSet;
    }

    /**
     * True when the audio or video call with this id is on hold. An id not found in either map
     * gives false.
     */
    public static boolean isOnHold(String callid) {
        // Starts false. Either an audio call or a video call under this id can set it to true, and
        // nothing sets it back.
        boolean isActive = false;
        try {
            DirectCallController audioCall = AppConfig.audioCalls.get(callid);
            if (audioCall != null) {
                if (audioCall.onHold == true) {
                    isActive = true;
                }
            }
            VideoCallController videoCall = AppConfig.videoCalls.get(callid);
            if (videoCall != null) {
                if (videoCall.onHold == true) {
                    isActive = true;
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return isActive;
    }

    /**
     * Creates the app's folder tree under external storage: the base folder named after the app
     * label, then four media folders each with Sent and Received subfolders, then Profile Photos
     * and Thumbnails. If the base folder fails, nothing else is attempted. Subfolders are created
     * only when their parent succeeded. Exceptions are printed and not rethrown.
     */
    public static void createAppFolders() {
        try {
            boolean cdirs = true;
            // createMediaDirectories recomputes AppConfig.baseDir (the app label) before it creates
            // anything, so the base folder is named from the label here.
            cdirs = createMediaDirectories(getAppLabel());
            if (cdirs) {

                // Relies on imagesDir and the other paths having been set by the preceding call,
                // which also confirmed that storage is mounted.
                cdirs = createMediaDirectories(AppConfig.imagesDir);
                if (cdirs) {

                    createMediaDirectories(AppConfig.sentImagesDir);
                    createMediaDirectories(AppConfig.receivedImagesDir);
                }
                cdirs = createMediaDirectories(AppConfig.videosDir);
                if (cdirs) {

                    createMediaDirectories(AppConfig.sentVideosDir);
                    createMediaDirectories(AppConfig.receivedVideosDir);
                }

                cdirs = createMediaDirectories(AppConfig.audiosDir);
                if (cdirs) {

                    createMediaDirectories(AppConfig.sentAudiosDir);
                    createMediaDirectories(AppConfig.receivedAudiosDir);
                }

                cdirs = createMediaDirectories(AppConfig.documentsDir);
                if (cdirs) {

                    createMediaDirectories(AppConfig.sentDocumentsDir);
                    createMediaDirectories(AppConfig.receivedDocumentsDir);
                }
                // These two folders have no Sent or Received split, and they are attempted
                // whatever happened to the four media folders.
                createMediaDirectories(AppConfig.profilePhotosDir);
                createMediaDirectories(AppConfig.thumbnailsDir);
            }


        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Reads the label from the application info through the package manager.
     * CACommonService.appContext must be set first. This method has no try, so a failure
     * propagates to the caller.
     */
    public static String getAppLabel() {
        return CACommonService.appContext.getApplicationInfo()
                .loadLabel(CACommonService.appContext.getPackageManager()).toString();
    }

    /**
     * Runs a background reconnect for a user who already signed up. It reads the stored brand pin,
     * random id and phone number, and when all three are non-empty it either restarts the event
     * tracker (auto-register mode) or logs in with them. Failures are only logged.
     */
    public static void reconnectOnStart() {
        Thread reconnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, so code it calls can create a Handler on it
                // without throwing.
                Looper.prepare();
                try {
                    String alreadysignedup = AppDatabaseHelper.getSettingString("setings_isalreadysignedup");
                    // Only the exact stored value "1" marks a signed-up user. Any other value
                    // skips reconnecting.
                    if (alreadysignedup.equals("1")) {
                        String brandpin = AppDatabaseHelper.getSettingString("setings_brandpin");
                        String randomid = AppDatabaseHelper.getSettingString("setings_randomid");
                        String number = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                        AppConfig.log.info("reconnect brandpin:" + brandpin);
                        AppConfig.log.info("reconnect username:" + number);
                        AppConfig.log.info("reconnect password:****");
                        // All three stored values are needed for a login. If any one is empty, the
                        // method does nothing.
                        if (!brandpin.equals("") && !randomid.equals("") && !number.equals("")) {
                            MessageService chatService = new MessageService();
                            AppConfig.log.info("Sending login from reconnect");
                            // Same split as in initialize: auto-register mode restarts the event
                            // tracker instead of sending a login.
                            if (AppConfig.autoRegister) {
                                AppConfig.eventTracker.start();
                            } else {
                                chatService.login(randomid, number, brandpin);
                            }

                        }


                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
        reconnectThread.start();

    }

    /**
     * Scans every codec on the device for names containing "h264.encoder" and "h264.decoder" and
     * returns true as soon as both are seen. If the full scan misses either, it returns false.
     * Only the type "H264" can match. A codec whose name uses another spelling, such as "avc",
     * does not count. An exception while listing codecs also gives false.
     */
    private static boolean hasH264Codec(String type) {

        boolean found = true;
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            boolean mh264enc = false;
            boolean mh264dec = false;
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (type.equals("H264") && codecInfo.getName().contains("h264.encoder")) {
                    mh264enc = true;
                }
                if (type.equals("H264") && codecInfo.getName().contains("h264.decoder")) {
                    mh264dec = true;
                }
                // Checked on every pass, so the loop stops at the first codec that completes the
                // pair.
                if (mh264enc && mh264dec) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            found = false;
        }
        return found;
    }

    /**
     * Recounts chats whose status is 0 into AppConfig.pendingChatCount. When there is no
     * foreground count, no pending chat and no resumed activity, it schedules the alarm through a
     * new TlsConnection, marks the app as not in the foreground and stores "0" in
     * setings_appforgroundstatus.
     */
    public static void updateForegroundStatus() {
        try {
            Cursor chatCursor = AppDatabaseHelper.getChatsByIntField("status", 0);
            AppConfig.pendingChatCount = chatCursor.getCount();
            chatCursor.close();
            // All three conditions must hold. One pending chat, or one counted foreground use,
            // keeps the foreground state as it is.
            if ((AppConfig.foregroundCount <= 0) && (AppConfig.pendingChatCount <= 0) && (!AppConfig.isActivityResumed)) {
                TlsConnection chatService = new TlsConnection();
                chatService.scheduleAlarm();
                AppConfig.isAppInForeground = false;

                AppDatabaseHelper.updateSettingField("setings_appforgroundstatus", "0");
            }
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Ends a start cycle with a result code. It clears the start flags, unregisters the receiver
     * and maps the code to an outgoing broadcast. A successful loginResponse sends nothing more,
     * because the login broadcast that led here has already reached the other listeners.
     * networkError is sent again under its own action. Any other code becomes an
     * initializationResponse intent.
     */
    private void broadcastResult(String iLoginResponse) {
        try {
            AppConfig.log.info("Event:" + iLoginResponse);
            AppConfig.initCycleStarted = false;
            AppConfig.isSpeakerOn = false;
            AppConfig.isInitializing = false;
            // Unregistered before the networkError rebroadcast below. The receiver listens for
            // that action, and without this step it would catch the rebroadcast and call this
            // method in a loop.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(receiver);
            if (iLoginResponse.equals(SignalNames.loginResponse)) {
            } else if (iLoginResponse.equals(SignalNames.networkError)) {
                Intent loginFailureMessage = new Intent(SignalNames.networkError);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(loginFailureMessage);
            } else {
                // Codes map to extras as follows: initialization success gives "success" and 1, no
                // internet gives "failure" and 13, init in progress gives "failure" and 14. Any
                // other code is broadcast with no RESULT or RESULTCODE extras.
                Intent inputIntent = new Intent(SignalNames.initializationResponse);
                if (iLoginResponse.equals(SignalNames.initializationResponse)) {
                    inputIntent.putExtra("RESULT", "success");
                    inputIntent.putExtra("RESULTCODE", 1);
                } else if (iLoginResponse.equals(StatusCodes.noInternetError)) {
                    inputIntent.putExtra("RESULT", "failure");
                    inputIntent.putExtra("RESULTCODE", 13);
                } else if (iLoginResponse.equals(StatusCodes.initInProgressError)) {
                    inputIntent.putExtra("RESULT", "failure");
                    inputIntent.putExtra("RESULTCODE", 14);
                }
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Decrements the foreground count and clamps it at zero, so 0 goes to -1 and back to 0. It
     * then applies the same background test as updateForegroundStatus, but with the
     * pendingChatCount from the last recount rather than a fresh query.
     */
    public static void decrementForegroundCount() {
        try {
            AppConfig.foregroundCount = AppConfig.foregroundCount - 1;
            if (AppConfig.foregroundCount < 0) {
                AppConfig.foregroundCount = 0;
            }

            if ((AppConfig.foregroundCount <= 0) && (AppConfig.pendingChatCount <= 0) && (!AppConfig.isActivityResumed)) {
                TlsConnection chatService = new TlsConnection();
                chatService.scheduleAlarm();
                AppConfig.isAppInForeground = false;
                AppDatabaseHelper.updateSettingField("setings_appforgroundstatus", "0");
            }
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Opens each camera by index, stores every supported preview size as a row keyed by the index
     * as a string ("0", "1" and so on), and releases the camera. Returns true after all cameras
     * are done. An exception, for example a camera held by another app, returns false. Rows saved
     * before the failure stay stored.
     */
    private static boolean cacheCameraPreviewSizes() {
        boolean isCached = false;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                Camera camera = Camera.open(cameraId);
                Camera.Parameters camParams = camera.getParameters();
                List<Camera.Size> previewSizes = camParams.getSupportedPreviewSizes();

                for (Camera.Size previewSize : previewSizes) {
                    AppDatabaseHelper.saveCamera(String.valueOf(cameraId), previewSize.width, previewSize.height);
                }
                camera.release();
            }
            isCached = true;
        } catch (Exception ex) {
            isCached = false;
        }
        return isCached;
    }

    /**
     * Picks a preview size from the cached table. With two cameras, it walks camera "0"'s rows
     * from last to first and returns the first size that camera "1" also has. Example: camera "0"
     * rows 1280x720, 800x600, 176x144, and camera "1" has 800x600 and 176x144: 176x144 is checked
     * first and returned. Otherwise it takes the last row of the whole table. Returns an empty map
     * when nothing is found.
     */
    private static HashMap findBestPreviewSize() {
        HashMap cpsize = new HashMap();
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            if (numberOfCameras == 2) {
                Cursor frontCamCusr = AppDatabaseHelper.getCameraById("0");
                if (frontCamCusr.getCount() > 0) {
                    // moveToLast followed by a do-while on moveToPrevious visits every row once,
                    // ending at the first row.
                    frontCamCusr.moveToLast();
                    do {
                        int width = frontCamCusr.getInt(frontCamCusr.getColumnIndexOrThrow("camerapreviewwidth"));
                        int height = frontCamCusr.getInt(frontCamCusr.getColumnIndexOrThrow("camerapreviewheight"));
                        AppConfig.log.info("Checking width:" + width);
                        AppConfig.log.info("Checking height:" + height);
                        Cursor backCamCursr = AppDatabaseHelper.getCamerasByPreview("1", width, height);
                        if (backCamCursr.getCount() > 0) {
                            // Both cursors are closed before the early return, because the closes
                            // after the loop are not reached on this path.
                            frontCamCusr.close();
                            backCamCursr.close();
                            cpsize.put("width", width);
                            cpsize.put("height", height);
                            return cpsize;
                        }
                        backCamCursr.close();
                    } while (frontCamCusr.moveToPrevious());
                }
                frontCamCusr.close();
            } else {
                // With one camera, or any count other than two, the camera id is not looked at.
                // Only the last cached row is used.
                Cursor camcusr = AppDatabaseHelper.getCameras();
                if (camcusr.getCount() > 0) {
                    camcusr.moveToLast();
                    int width = camcusr.getInt(camcusr.getColumnIndexOrThrow("camerapreviewwidth"));
                    int height = camcusr.getInt(camcusr.getColumnIndexOrThrow("camerapreviewheight"));
                    camcusr.close();
                    cpsize.put("width", width);
                    cpsize.put("height", height);
                } else {
                    camcusr.close();
                }
            }

        } catch (Exception ex) {

        }
        return cpsize;
    }

    /**
     * Makes a fresh ActionReceiver and stores it in the field, so that broadcastResult and
     * forwardLoginFailure later unregister this exact instance. The one receiver is registered for
     * three actions: networkError, "initialinitilizationdone" and loginResponse.
     */
    private void registerReceivers() {
        try {
            receiver = new ActionReceiver();
            IntentFilter initfilter = new IntentFilter(SignalNames.networkError);
            IntentFilter onPauseonInitDone = new IntentFilter("initialinitilizationdone");
            IntentFilter loginfilter = new IntentFilter(SignalNames.loginResponse);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, initfilter);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, onPauseonInitDone);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, loginfilter);
        } catch (Exception ex) {
        }
    }

    public String getMimeType(Uri uri) {
        String mimeType = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = CACommonService.appContext.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
        } catch (Exception ex) {
            logException(ex);
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Synchronized so that two syncs on the same instance cannot interleave their reads and
     * writes. It runs only when READ_CONTACTS is granted and native_contacts_auto_read is 1. It
     * collects phone numbers not yet known, saves them and sends them to the server, removes
     * contacts whose numbers disappeared, and finally records the native contact count.
     */
    public synchronized void syncContacts() {
        try {

            int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.READ_CONTACTS);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {

                // The stored setting must be exactly 1. Any other value, including a missing
                // setting, only logs that the sync was skipped.
                final int readAllowed = AppDatabaseHelper.getSettingInt("native_contacts_auto_read");
                if (readAllowed == 1) {
                    AppConfig.log.info("sync start");
                    // setings_contactsread stays "0" while syncing. It is set back to "1" only at
                    // the end, and only outside auto-register mode.
                    AppDatabaseHelper.updateSettingField("setings_contactsread", "0");
                    database = IAmLiveDataProvider.database;
                    // The stored region is placed in AppConfig.countryCode before any number is
                    // converted.
                    AppConfig.countryCode = AppDatabaseHelper.getSettingString("setings_region");
                    AppConfig.log.info("defaultRegion in sync start" + AppConfig.countryCode);
                    ArrayList<ContentValues> cpValues = new ArrayList<ContentValues>();
                    // Holds each normalised number queued in this run. It is used both to skip
                    // duplicates and as the list sent to the server.
                    ArrayList<String> apiNumbers = new ArrayList<String>();

                    // Queries the phone-number table, so a contact with three numbers yields three
                    // rows, each handled on its own.
                    Cursor c = CACommonService.appContext.getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{numberColumn,
                                            contactIdColumn, displayNameColumn},
                                    null, null, null);

                    if (c != null) {
                        try {
                            if (c.getCount() > 0) {
                                ContentValues cvMap;
                                while (c.moveToNext()) {

                                    final String contact_id = c.getString(c
                                            .getColumnIndex(contactIdColumn));

                                    final String rawNumber = c.getString(c
                                            .getColumnIndex(numberColumn));

                                    String name = c.getString(c
                                            .getColumnIndex(displayNameColumn));
                                    String number = "";
                                    if (rawNumber != null) {
                                        if (!rawNumber.equals("")) {
                                            // Converts the raw number to international form. A
                                            // null result means the number is skipped.
                                            number = MediaUtils.toInternationalNumber(rawNumber);
                                            if (number != null) {
                                                // Keeps only digits and plus signs. For example, "+1
                                                // (555) 010-0000" becomes "+15550100000".
                                                number = number.replaceAll("[^0-9+]", "");
                                                // Skips numbers that already exist in
                                                // iamlive_contacts or were already queued in this
                                                // run. Repeated numbers across contacts are
                                                // therefore stored once, under the first contact
                                                // seen.
                                                if (!isAppContact(number) && (!(apiNumbers.contains(number)))) {
                                                    apiNumbers.add(number);

                                                    cvMap = new ContentValues();
                                                    cvMap.put("contact_id", contact_id);
                                                    cvMap.put("contact_name", name);
                                                    cvMap.put("contact_number", number);
                                                    // New rows start as non-app, non-direct contacts
                                                    // with contacttype 0, which is the only type that
                                                    // removeDeletedContacts deletes. isacinquired is set
                                                    // to 1.
                                                    cvMap.put("isAppContact", 0);
                                                    // The unconverted number is kept because
                                                    // removeDeletedContacts compares the native table
                                                    // against this raw text, not against contact_number.
                                                    cvMap.put("rawnumber", rawNumber);
                                                    cvMap.put("isdirectcontact", 0);
                                                    cvMap.put("contacttype", 0);
                                                    cvMap.put("isacinquired", 1);
                                                    cpValues.add(cvMap);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            c.close();
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    AppConfig.log.info("contacts.size():" + cpValues.size());
                    AppConfig.log.info("numbers.size():" + apiNumbers.size());
                    // Saving comes before pruning. saveContacts also pushes the queued numbers to
                    // the server in batches.
                    saveContacts(cpValues, apiNumbers);
                    removeDeletedContacts();
                    cpValues.clear();
                    apiNumbers.clear();

                    // In auto-register mode there is no contactsUpdated broadcast, no setting back
                    // to "1" and no call to syncPhoneContacts.
                    if (!AppConfig.autoRegister) {
                        AppDatabaseHelper.updateSettingField("setings_contactsread", "1");
                        Intent inputIntent = new Intent(SignalNames.contactsUpdated);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                        ContactsSyncManager.syncPhoneContacts();
                    }

                    // Counts rows in the contacts table rather than the phone table, so a contact
                    // with several numbers counts once.
                    Cursor ca = CACommonService.appContext.getContentResolver()
                            .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    // The number of rows in the native contacts table is stored in
                    // AppConfig.nativeContactCount.
                    AppConfig.nativeContactCount = ca.getCount();
                    ca.close();
                    AppConfig.log.info("sync done");
                } else {
                    AppConfig.log.info("native contacts syncing skipped as per settings");
                }

            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Starts the SDK. A second call while a start is in progress (isInitializing is true) broadcasts
     * initInProgressError and returns. No network broadcasts noInternetError and clears the flag.
     * A changed server name wipes the settings and turns on auto-register. Failures after isInitializing
     * is set leave it set until one of the broadcast paths clears it, and any exception is
     * swallowed.
     */
    public void initialize(String serverName, int serverPort, String bpin, Credentials ccredentials) {
        try {
            AppConfig.log.info("CALLING INTIT");
            // Stored before any check, so even a call rejected as in progress changes the pin used
            // by later logins.
            brandPin = bpin;
            MediaUtils.initialize();
            // A null credentials object is replaced with one built from empty strings, so the save
            // below always has an object to read from.
            if (ccredentials == null) {
                ccredentials = new Credentials("", "", "");
            }
            //set variables from credentials
            AppDatabaseHelper.saveAppDetails("", ccredentials.getAppId(), ccredentials.getAppKey(), ccredentials.getAppSecret());
            // A second call made while a start is running is answered through broadcastResult and
            // goes no further.
            if (AppConfig.isInitializing == true) {
                broadcastResult(StatusCodes.initInProgressError);
            } else {
                AppConfig.isInitializing = true;
                NWMonitor networkMonitor = new NWMonitor();
                // Reachability is tested before anything else is done for this start. No receivers
                // or settings are touched when the test fails.
                boolean pingable = networkMonitor.isPingable();
                if (!pingable) {
                    broadcastResult(StatusCodes.noInternetError);
                    AppConfig.isInitializing = false;
                } else {

                    // Receivers are registered only once per start cycle. initCycleStarted is set
                    // further down and cleared by broadcastResult and forwardLoginFailure.
                    if (!AppConfig.initCycleStarted) {
                        AppConfig.log.info("registering callbacks");
                        registerReceivers();

                    }

                    // An empty settings table gets a default row, so the setting reads that follow
                    // always find a row.
                    Cursor sCursor = AppDatabaseHelper.getSettings();
                    if (sCursor.getCount() <= 0) {
                        AppDatabaseHelper.saveSettings(0, "", "", 0, "", "", "", "", "", "", "", "", "", "", 1, "", "", "", "", "0", "");
                    } else {
                        String signedupStatus = AppDatabaseHelper.getSettingString("setings_isalreadysignedup");
                        if (signedupStatus.equals("1")) {
                            // For a signed-up user isSignedUp is set true, which later
                            // makes initialize log in straight away instead of reporting success.
                            AppConfig.isSignedUp = true;
                        } else {
                            AppConfig.isSignedUp = false;
                        }
                    }
                    sCursor.close();

                    // The port is written every time. The server name is compared with the stored
                    // one, and a change leads to the reset branch below.
                    String servername = AppDatabaseHelper.getSettingString("setings_server");
                    AppDatabaseHelper.updateSettingField("setings_serverport", String.valueOf(serverPort));
                    if (!servername.equals(serverName)) {

                        AppDatabaseHelper.updateSettingField("setings_server", serverName);
                        AppDatabaseHelper.updateSettingField("setings_serverport", String.valueOf(serverPort));
                        AppConfig.autoRegister = true;
                        AppConfig.isSignedUp = false;
                        // Read before clearSettings so this one value survives the wipe and is
                        // written back into the fresh row.
                        String sippin = AppDatabaseHelper.getSettingString("setings_sippin");
                        AppDatabaseHelper.clearSettings();

                        AppDatabaseHelper.saveSettings(0, "", "", 0, "", "", "", "", "",
                                "", "", sippin, "", "", 1, "", "", serverName, String.valueOf(serverPort), "0", "");

                    }
                    // Written after any wipe above, so the reset branch cannot lose it.
                    AppDatabaseHelper.updateSettingField("setings_brandpin", brandPin);
                    AppConfig.log.info("mybrandpin" + brandPin);
                    // Auto-register mode starts the event tracker and resets initDoneSent.
                    // Otherwise the stored random id and phone number are used to log in a
                    // signed-up user, and a user who has not signed up gets an immediate success
                    // broadcast. Neither branch runs while initCycleStarted is already true.
                    if (AppConfig.autoRegister && !AppConfig.initCycleStarted) {
                        AppConfig.initCycleStarted = true;
                        AppConfig.initDoneSent = false;
                        AppConfig.eventTracker.start();
                    } else if (!AppConfig.autoRegister && !AppConfig.initCycleStarted) {
                        AppConfig.initCycleStarted = true;

                        String password = AppDatabaseHelper.getSettingString("setings_randomid");
                        String username = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                        AppConfig.log.info("password before sending4:****");
                        if (AppConfig.isSignedUp) {
                            chatService.login(password, username, brandPin);
                        } else {
                            Intent inputIntent = new Intent(SignalNames.initializationResponse);
                            inputIntent.putExtra("RESULT", "success");
                            inputIntent.putExtra("RESULTCODE", 1);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                        }
                    }
                    // Media settings are prepared only when none are stored. prepareVideoSettings
                    // returns at once and does its work on a worker thread.
                    Cursor csCursor = AppDatabaseHelper.getMediaSettings();
                    if (csCursor.getCount() <= 0) {

                        prepareVideoSettings();

                    }
                    csCursor.close();
                    AppConfig.log.info("Init ok");
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stores a thumbnail under key and then marks the chat's thumbainalstatus as 1 and deletes the
     * source file. With setings_profile_save_in_sdcard equal to 1, the file is copied into the
     * Thumbnails folder and the image row holds its path. Otherwise the file is decoded, turned
     * into PNG bytes and inserted or updated in the images table. Failures are logged.
     */
    public void saveThumbnail(String key, String filepath, String chatId) {
        File localFile1 = null;
        try {
            AppConfig.log.info("filepath here:" + filepath);
            if (AppDatabaseHelper.getSettingInt("setings_profile_save_in_sdcard") == 1) {
                AppConfig.log.info("using sdcard to save thumbainail pics");
                if (filepath != null) {
                    localFile1 = new File(filepath);
                    // A missing source file skips the copy, yet the chat status is still set
                    // below.
                    if (localFile1.exists()) {
                        createMediaDirectories(AppConfig.thumbnailsDir);
                        // The key is joined straight onto the folder path. checkInsideDir then
                        // rejects keys that resolve outside it, for example "../a", and the
                        // resulting exception skips the copy and the status update.
                        String thumbnailPath = Environment.getExternalStorageDirectory() + File.separator + AppConfig.thumbnailsDir + File.separator + key;
                        checkInsideDir(Environment.getExternalStorageDirectory() + File.separator + AppConfig.thumbnailsDir, thumbnailPath);
                        AppConfig.log.info("thumbainal testing: filepath1:" + thumbnailPath);
                        MediaUtils.copyFile(new File(filepath), new File(thumbnailPath));
                        // An empty byte array with the flag true makes the image row point at the
                        // copied file instead of holding pixel data.
                        AppDatabaseHelper.saveImage(key, new byte[0], true, thumbnailPath);

                    }
                }
            } else {
                AppConfig.log.info("using db to save thumbainail pics");
                // decodeFile gives null for a file it cannot decode. The size log then throws, so
                // neither the chat status nor the file deletion happens.
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                AppConfig.log.info("filepath here1:" + bitmap.getByteCount());
                byte[] data = MediaUtils.bitmapToPngBytes(bitmap);
                if (data != null) {
                    AppConfig.log.info("also here:");
                    Cursor cImage = AppDatabaseHelper.getImagesByField("imageid", key);
                    AppConfig.log.info("also here1:");
                    // No row for this key means an insert. An existing row only has its imagedata
                    // column replaced.
                    if (cImage.getCount() <= 0) {
                        AppConfig.log.info("db inserting:" + key);
                        byte[] bitmapdata = MediaUtils.bitmapToPngBytes(bitmap);
                        if (bitmapdata == null) {
                            AppConfig.log.info("data null");
                        } else {
                            AppConfig.log.info("data size:" + bitmapdata.length);
                        }
                        AppDatabaseHelper.saveImage(key, data, false, "");

                    } else {
                        AppConfig.log.info("db updating:" + key);
                        byte[] bitmapdata = MediaUtils.bitmapToPngBytes(bitmap);
                        if (bitmapdata == null) {
                            AppConfig.log.info("data null");
                        } else {
                            AppConfig.log.info("data size:" + bitmapdata.length);
                        }
                        AppDatabaseHelper.saveImageBytes(key, "imagedata", MediaUtils.bitmapToPngBytes(bitmap));
                    }
                    cImage.close();
                    AppConfig.log.info("db successfully updated");
                } else {
                    AppConfig.log.info("Not updating the db");
                }
            }
            AppConfig.log.info("thumbainal: updating db");
            // Runs after either storage mode. With a null filepath, the status is set but the new
            // File(null) that follows throws, so nothing is deleted.
            AppDatabaseHelper.updateChatIntField(chatId, "thumbainalstatus", 1);
            localFile1 = new File(filepath);
            // The source is removed in both modes. In the sdcard mode the copy in Thumbnails
            // remains.
            if (localFile1.exists()) {
                File file = new File(filepath);
                file.delete();
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Downloads an S3 object on a worker thread. It records the target path on the chat, builds an
     * S3 client from the AppConfig keys in AP_SOUTHEAST_1, applies MediaUtils' endpoint, then
     * resumes or starts a TransferUtility download. The transfer id is stored on the chat, and the
     * listener reports progress, completion and failure as local broadcasts carrying filekey,
     * filepath and chatid.
     */
    public void downloadFile(String fileName, String fullfilePath, String chatId, int transferId) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null path is not stored, but new File(null) below then throws, and the
                    // catch sends a downloadFileFailed broadcast.
                    if (fullfilePath != null) {
                        AppDatabaseHelper.updateChatField(chatId, "download_file_path", fullfilePath);
                    }
                    String accessKey1 = AppConfig.s3AccessKey;
                    String secretaccessKey1 = AppConfig.s3SecretKey;
                    String bucketName = AppConfig.s3Bucket;

                    BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, secretaccessKey1);
                    AmazonS3 s3Client = new AmazonS3Client(credentials);
                    s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                    MediaUtils.applyS3Endpoint(s3Client);

                    // Initialize TransferUtility
                    TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                    File file = new File(fullfilePath);
                    TransferObserver downloadObserver = null;
                    // Resume an earlier transfer if there is one, else start a new download
                    if (transferId != 0) {
                        downloadObserver = transferUtility.resume(transferId);
                        AppConfig.log.info("File ctrls test: download with old attempted");
                    }
                    // This amounts to "no earlier id, or the resume found nothing". For example,
                    // an id that TransferUtility no longer knows leads to a fresh download.
                    if ((transferId != 0 && downloadObserver == null) || transferId == 0) {
                        downloadObserver = transferUtility.download(bucketName, fileName, file);
                        AppConfig.log.info("File ctrls test: download with old attempted but continued as new");
                    }
                    // Stored so that handleFileTransfer and cancelChatTransfers can later pause,
                    // cancel or resume this exact transfer.
                    AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", downloadObserver.getId());
                    final TransferObserver finalObserver = downloadObserver;
                    downloadObserver.setTransferListener(new TransferListener() {
                        @Override
                        public void onError(int id, Exception ex) {
                            AppConfig.log.info("Status completed with erorr:" + fileName);
                            // Detaching the listener stops further callbacks from this observer
                            // once a final outcome has been reported.
                            finalObserver.cleanTransferListener();
                            // Reset to 0 so that a later resume request starts a new download
                            // instead of resuming the failed one.
                            AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                            Intent inputIntent = new Intent(SignalNames.downloadFileFailed);
                            inputIntent.putExtra("filekey", fileName);
                            inputIntent.putExtra("filepath", fullfilePath);
                            inputIntent.putExtra("chatid", chatId);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                        }

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            // Only COMPLETED is acted on. Other states, such as paused or
                            // cancelled, are ignored here. The stored transfer id is left as it is
                            // on completion.
                            if (state == TransferState.COMPLETED) {
                                AppConfig.log.info("Status completed with id:" + fileName);
                                finalObserver.cleanTransferListener();
                                Intent inputIntent = new Intent(SignalNames.downloadFileDone);
                                inputIntent.putExtra("filekey", fileName);
                                inputIntent.putExtra("filepath", fullfilePath);
                                inputIntent.putExtra("chatid", chatId);
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);

                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            // Example: 512000 of 2048000 bytes gives 25. If both counts are 0, the
                            // float division gives NaN, which casts to 0.
                            int percentage = (int) (((float) bytesCurrent / (float) bytesTotal) * 100f);
                            try {
                                AppDatabaseHelper.updateChatIntField(chatId, "transfer_percentage", percentage);
                            } catch (Exception ex) {
                                logException(ex);
                            }
                            AppConfig.log.info("Download Progress:" + percentage);
                            Intent inputIntent = new Intent(SignalNames.downloadProgress);
                            inputIntent.putExtra("filekey", fileName);
                            inputIntent.putExtra("filepath", fullfilePath);
                            inputIntent.putExtra("chatid", chatId);
                            inputIntent.putExtra("transferpercentage", percentage);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                        }
                    });
                } catch (Exception ex) {
                    logException(ex);
                    AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                    Intent inputIntent = new Intent(SignalNames.downloadFileFailed);
                    inputIntent.putExtra("filekey", fileName);
                    inputIntent.putExtra("filepath", fullfilePath);
                    inputIntent.putExtra("chatid", chatId);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Uploads a local file to S3 on a worker thread, with the same client setup and
     * resume-or-start rule as downloadFile. On completion outside auto-register mode, it sends the
     * chat message to a "Contact" or "Group" destination. In auto-register mode it only clears the
     * transfer id. Progress, completion and failure are broadcast with chatid, filekey and
     * filepath.
     */
    public void uploadFile(String fileName, String fullfilePath, String chatId, String destination, int messageType, String destType, String thumbainalkey, String mimetype, String chatfilename, int transferId) {
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String accessKey1 = AppConfig.s3AccessKey;
                    String secretaccessKey1 = AppConfig.s3SecretKey;
                    String bucketName = AppConfig.s3Bucket;

                    File file = new File(fullfilePath);
                    AppConfig.log.info("File size:" + file.length());

                    // A missing file ends the thread silently: no client is built, nothing is
                    // broadcast and the chat row is left unchanged.
                    if (file.exists()) {
                        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, secretaccessKey1);
                        AmazonS3 s3Client = new AmazonS3Client(credentials);
                        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                        MediaUtils.applyS3Endpoint(s3Client);

                        // Initialize TransferUtility
                        TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                        TransferObserver uploadObserver = null;
                        // Resume an earlier transfer if there is one, else start a new upload
                        if (transferId != 0) {
                            uploadObserver = transferUtility.resume(transferId);
                            AppConfig.log.info("File ctrls test: upload with old attempted");
                        }
                        if ((transferId != 0 && uploadObserver == null) || transferId == 0) {
                            uploadObserver = transferUtility.upload(bucketName, fileName, file);
                            AppConfig.log.info("File ctrls test: upload with old attempted but continued as new");
                        }
                        if (uploadObserver != null) {
                            // Stored so that handleFileTransfer can pause, cancel or resume this
                            // upload by id.
                            AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", uploadObserver.getId());
                            final TransferObserver finalObserver = uploadObserver;
                            uploadObserver.setTransferListener(new TransferListener() {
                                @Override
                                public void onError(int id, Exception ex) {
                                    AppConfig.log.info("Status upload file completed with error id:" + fileName);
                                    finalObserver.cleanTransferListener();
                                    AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                                    Intent inputIntent = new Intent(SignalNames.uploadFileFailed);
                                    inputIntent.putExtra("chatid", chatId);
                                    inputIntent.putExtra("filekey", fileName);
                                    inputIntent.putExtra("filepath", fullfilePath);
                                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                                }

                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    if (state == TransferState.COMPLETED) {
                                        AppConfig.log.info("Status upload completed with id:" + fileName);
                                        finalObserver.cleanTransferListener();
                                        // The message goes out only after the upload completes, so
                                        // the receiver never gets a key for an object that is not
                                        // yet stored. A destType other than "Contact" or "Group"
                                        // sends nothing, yet uploadFileDone is still broadcast.
                                        if (!AppConfig.autoRegister) {
                                            if (destType.equals("Contact")) {
                                                chatService.sendMessage(chatId, destination, fileName, messageType, fullfilePath, thumbainalkey, mimetype, chatfilename);
                                            } else if (destType.equals("Group")) {
                                                chatService.sendBroadcastMessage(chatId, destination, fileName, messageType, fullfilePath, thumbainalkey, mimetype, chatfilename);
                                            }
                                        } else {
                                            AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                                        }
                                        Intent inputIntent = new Intent(SignalNames.uploadFileDone);
                                        inputIntent.putExtra("chatid", chatId);
                                        inputIntent.putExtra("filekey", fileName);
                                        inputIntent.putExtra("filepath", fullfilePath);
                                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);

                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    // Same percentage formula as the download listener. Here a
                                    // failed database update of the percentage is ignored without
                                    // logging.
                                    int percentage = (int) (((float) bytesCurrent / (float) bytesTotal) * 100f);
                                    try {
                                        AppDatabaseHelper.updateChatIntField(chatId, "transfer_percentage", percentage);
                                    } catch (Exception ex) {

                                    }
                                    AppConfig.log.info("Upload file Progress:" + percentage);
                                    Intent inputIntent = new Intent(SignalNames.uploadProgress);
                                    inputIntent.putExtra("chatid", chatId);
                                    inputIntent.putExtra("filekey", fileName);
                                    inputIntent.putExtra("filepath", fullfilePath);
                                    inputIntent.putExtra("transferpercentage", percentage);
                                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // Setup failures reset the transfer id and broadcast uploadFileFailed, just as
                    // the listener's onError does.
                    logException(ex);
                    AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                    Intent inputIntent = new Intent(SignalNames.uploadFileFailed);
                    inputIntent.putExtra("chatid", chatId);
                    inputIntent.putExtra("filekey", fileName);
                    inputIntent.putExtra("filepath", fullfilePath);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(inputIntent);
                }

            }
        });
        uploadThread.start();
    }

    /**
     * Chooses an image name for a profile, group or channel change, then either uploads the new
     * file through messageSender or sends the change straight through chatService. The name
     * defaults to a prefix plus the synced time, such as "groupimage12345". A stored picture id
     * replaces it, so the server object is overwritten. An empty imageFile always gives an empty
     * name. A null or unknown imageSource does nothing.
     */
    public void updateProfileImage(String currentUserId, String fcmToken, String imageFile, String imageSource, String chatId, int chanType) {
        try {
            // Null is treated as "no new image", the same as an empty string.
            if (imageFile == null) {
                imageFile = "";
            }
            if (imageSource.equals("contact")) {
                String fileNameOnly = "profileimage" + String.valueOf(AppConfig.timeSync.getTime());
                Cursor cContact = AppDatabaseHelper.getMyProfile();
                if (cContact.getCount() > 0) {
                    cContact.moveToNext();
                    String picId = cContact.getString(cContact.getColumnIndexOrThrow("sProfilePicId"));
                    if (picId.equals("")) {
                        if (imageFile.equals("")) {
                            fileNameOnly = "";
                        }
                    } else {
                        fileNameOnly = picId;
                    }
                }
                cContact.close();
                // Applied after the lookup, so an empty imageFile gives an empty name even when a
                // stored picture id exists. The change is then sent without an upload.
                if (imageFile.equals("")) {
                    fileNameOnly = "";
                }
                if (!imageFile.equals("")) {
                    messageSender.uploadImage(fileNameOnly, imageFile, currentUserId, fcmToken, "contact", "", 0);
                } else {
                    chatService.setProfile(currentUserId, fcmToken, fileNameOnly);
                }
            } else if (imageSource.equals("editgroup")) {
                AppConfig.log.info("coming here into update group");
                String fileNameOnly = "groupimage" + String.valueOf(AppConfig.timeSync.getTime());
                Cursor cContact = ContactStore.getGroupsByField("group_id", chatId);
                if (cContact.getCount() > 0) {
                    cContact.moveToNext();
                    String picId = cContact.getString(cContact.getColumnIndexOrThrow("group_profile_pic"));
                    if (picId.equals("")) {
                        if (imageFile.equals("")) {
                            fileNameOnly = "";
                        }
                    } else {
                        fileNameOnly = picId;
                    }
                }
                cContact.close();
                if (imageFile.equals("")) {
                    fileNameOnly = "";
                }
                if (!imageFile.equals("")) {
                    messageSender.uploadImage(fileNameOnly, imageFile, currentUserId, fcmToken, "editgroup", chatId, 0);
                } else {
                    chatService.updateGroupInfo(chatId, currentUserId, fcmToken, fileNameOnly);
                }
            } else if (imageSource.equals("creategroup")) {
                AppConfig.log.info("coming here into create group");
                // Group creation has no stored row to reuse, so only the timestamp name or the
                // empty name is possible.
                String fileNameOnly = "groupimage" + String.valueOf(AppConfig.timeSync.getTime());
                if (imageFile.equals("")) {
                    fileNameOnly = "";
                }
                if (!imageFile.equals("")) {
                    messageSender.uploadImage(fileNameOnly, imageFile, currentUserId, fcmToken, "creategroup", "", 0);
                } else {
                    chatService.createGroup(currentUserId, fcmToken, fileNameOnly);
                }
            } else if (imageSource.equals("createchannel")) {
                AppConfig.log.info("coming here into create channel");
                String fileNameOnly = "channelimage" + String.valueOf(AppConfig.timeSync.getTime());
                if (imageFile.equals("")) {
                    fileNameOnly = "";
                }
                if (!imageFile.equals("")) {
                    messageSender.uploadImage(fileNameOnly, imageFile, currentUserId, fcmToken, "createchannel", "", chanType);
                } else {
                    chatService.createChannel(currentUserId, fcmToken, fileNameOnly, toChannelType(chanType), "");
                }
            } else if (imageSource.equals("editchannel")) {
                AppConfig.log.info("coming here into update channel");
                String fileNameOnly = "channelimage" + String.valueOf(AppConfig.timeSync.getTime());
                Cursor cContact = AppDatabaseHelper.getUserChannelById(chatId);
                if (cContact.getCount() > 0) {
                    cContact.moveToNext();
                    String picId = cContact.getString(cContact.getColumnIndexOrThrow("ChannelPicURL"));
                    if (picId.equals("")) {
                        if (imageFile.equals("")) {
                            fileNameOnly = "";
                        }
                    } else {
                        fileNameOnly = picId;
                    }
                    // When the channel row exists, its stored type replaces the chanType argument
                    // for both the upload and the direct update.
                    chanType = cContact.getInt(cContact.getColumnIndexOrThrow("ChannelType"));
                }
                cContact.close();
                if (imageFile.equals("")) {
                    fileNameOnly = "";
                }
                if (!imageFile.equals("")) {
                    // Channel edits pass an empty user id to the uploader, unlike the other
                    // sources.
                    messageSender.uploadImage(fileNameOnly, imageFile, "", fcmToken, "editchannel", chatId, chanType);
                } else {
                    chatService.updateChannelInfo(chatId, fcmToken, fileNameOnly, toChannelType(chanType), "");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a thumbnail and uploads it synchronously. Type 4 decodes the file and center-crops it
     * to 96x96, and type 5 takes a MICRO_KIND video frame. The result is written as JPEG into the
     * app's files folder under fileName, uploaded with TransferManager, and handed to
     * saveThumbnail, which stores it and deletes the temporary file. Returns false on any
     * exception.
     */
    public boolean createAndUploadThumbnail(String accessKey1, String accessKey2, String bucketName, String fileName, String fullfilePath, String chatId, int messageType) {
        boolean status = true;
        Bitmap bitmap = null;
        try {
            File attFile = new File(CACommonService.appContext.getFilesDir()
                    .getPath() + "/" + fileName);
            if (messageType == 4) {
                bitmap = ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeFile(fullfilePath), 96, 96);
            } else if (messageType == 5) {
                bitmap = ThumbnailUtils.createVideoThumbnail(fullfilePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
            }
            // Any other message type, or a file that cannot be decoded, leaves bitmap null. The
            // chat is then marked with thumbainalstatus 1 through the notifying update, no upload
            // happens, and true is returned.
            if (bitmap == null) {
                AppConfig.log.info("ERROR ERROR ERROR in creating Thumbnail");
                AppDatabaseHelper.updateChatIntAndNotify(chatId, "thumbainalstatus", 1);
            } else {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(attFile));
                // JPEG at quality 100 is the least lossy JPEG setting. The size of the result is
                // logged just below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                AppConfig.log.info("Thumbnail size:" + attFile.length());

                BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, accessKey2);
                AmazonS3 s3Client = new AmazonS3Client(credentials);
                s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                MediaUtils.applyS3Endpoint(s3Client);

                TransferManager transferMgr = new TransferManager(s3Client);

                Upload upload = transferMgr.upload(bucketName, fileName, attFile);
                // Blocks the calling thread until the upload finishes or throws. A failure skips
                // saveThumbnail and goes to the catch.
                upload.waitForCompletion();
                saveThumbnail(fileName, attFile.getAbsolutePath(), chatId);
            }
        } catch (Exception ex) {
            logException(ex);
            try {
                File localFile1 = new File(fullfilePath);
                if (localFile1.exists()) {
                    File file = new File(fullfilePath);
                    file.delete();
                }
            } catch (Exception ex1) {
            }
            status = false;
        }
        return status;
    }

    /**
     * Ends or rejects the call of the given type under channelid: audio terminates, video and
     * screenshare reject, pstn hangs up, and stream ends. When no controller is registered under
     * that id, a new controller of that type is created and given the same arguments. Returns true
     * unless an exception occurs. An unknown type does nothing and returns true.
     */
    public boolean endCall(String calltype, String session, String channelid, int id, String channelName) {
        boolean isAccepted = true;
        try {

            if (calltype.equals("audio")) {
                //audio call just end it
                DirectCallController audioCall = AppConfig.audioCalls.get(channelid);
                if (audioCall != null) {
                    audioCall.terminateCall(session, channelid, id, channelName);
                } else {
                    DirectCallController directCall = new DirectCallController();
                    directCall.terminateCall(session, channelid, id, channelName);
                }
            } else if (calltype.equals("video")) {
                //video call reject it
                VideoCallController videoCall = AppConfig.videoCalls.get(channelid);
                if (videoCall != null) {
                    videoCall.rejectCall(session, channelid, id, channelName);
                } else {
                    VideoCallController vCall = new VideoCallController();
                    vCall.rejectCall(session, channelid, id, channelName);
                }
            } else if (calltype.equals("pstn")) {
                //pstn call just end it
                CallSession pstnCall = AppConfig.pstnCalls.get(channelid);
                if (pstnCall != null) {
                    pstnCall.hangUp(session, channelid);
                } else {
                    CallSession pCall = new CallSession();
                    pCall.hangUp(session, channelid);
                }
            } else if (calltype.equals("screenshare")) {
                //screenshare call reject it
                CallSession2 ssCall = AppConfig.screenShareCalls.get(channelid);
                if (ssCall != null) {
                    ssCall.rejectCall(session, channelid, id, channelName);
                } else {
                    CallSession2 chatCall = new CallSession2();
                    chatCall.rejectCall(session, channelid, id, channelName);
                }
            } else if (calltype.equals("stream")) {
                //stream call end it
                CallController groupCall = AppConfig.streamCalls.get(channelid);
                if (groupCall != null) {
                    groupCall.endCall(channelid);
                } else {
                    CallController chatCall = new CallController();
                    chatCall.endCall(channelid);
                }
            }

        } catch (Exception ex) {
            logException(ex);
            isAccepted = false;
        }
        return isAccepted;
    }

    /**
     * Passes speakerOn on to each controller's speaker toggle. A call that is
     * not found, or an unknown type, still returns true.
     */
    public boolean setSpeakerphone(String calltype, boolean speakerOn, String withid) {
        boolean isMuted = true;
        try {
            // Each controller type exposes its speaker switch under its own method name. The audio
            // controller names it toggleSpeaker.
            if (calltype.equals("audio")) {
                DirectCallController audioCall = AppConfig.audioCalls.get(withid);
                if (audioCall != null) {
                    audioCall.toggleSpeaker(speakerOn);
                }

            } else if (calltype.equals("video")) {
                VideoCallController vcall = AppConfig.videoCalls.get(withid);
                if (vcall != null) {
                    vcall.setSpeakerphone(speakerOn);
                }
            } else if (calltype.equals("pstn")) {
                CallSession pstnCall = AppConfig.pstnCalls.get(withid);
                if (pstnCall != null) {
                    pstnCall.setSpeakerphone(speakerOn);
                }
            } else if (calltype.equals("screenshare")) {
                CallSession2 scall = AppConfig.screenShareCalls.get(withid);
                if (scall != null) {
                    scall.setSpeakerphone(speakerOn);
                }
            } else if (calltype.equals("stream")) {
                CallController gcall = AppConfig.streamCalls.get(withid);
                if (gcall != null) {
                    gcall.setSpeakerphone(speakerOn);
                }
            }
        } catch (Exception ex) {
            logException(ex);
            isMuted = false;
        }
        return isMuted;
    }

    /**
     * Forwards an audio enable or disable, and whether it comes from a hold change, to the
     * matching controller's audio method. A missing call or an unknown type does nothing and
     * returns true. Only an exception, such as a null calltype, returns false.
     */
    public boolean setMediaOptions(String calltype, boolean enableaudio, String withid, boolean isHoldChange) {
        boolean isEnabled = true;
        try {
            if (calltype.equals("audio")) {
                DirectCallController audioCall = AppConfig.audioCalls.get(withid);
                if (audioCall != null) {
                    audioCall.setAudioHold(enableaudio, isHoldChange);
                }
            } else if (calltype.equals("video")) {
                VideoCallController vcall = AppConfig.videoCalls.get(withid);
                if (vcall != null) {
                    vcall.applyAudioState(enableaudio, isHoldChange);
                }
            } else if (calltype.equals("pstn")) {
                CallSession pstnCall = AppConfig.pstnCalls.get(withid);
                if (pstnCall != null) {
                    pstnCall.setAudioEnabled(enableaudio, isHoldChange);
                }
            } else if (calltype.equals("screenshare")) {
                CallSession2 scall = AppConfig.screenShareCalls.get(withid);
                if (scall != null) {
                    scall.setAudioEnabled(enableaudio, isHoldChange);
                }
            } else if (calltype.equals("stream")) {
                CallController scall = AppConfig.streamCalls.get(withid);
                if (scall != null) {
                    scall.setMicEnabled(enableaudio, isHoldChange);
                }
            }
        } catch (Exception ex) {
            logException(ex);
            isEnabled = false;
        }
        return isEnabled;
    }

    /**
     * action 0 pauses, 2 cancels and 1 resumes a chat's file transfer. direction must be
     * "upload" for a message the user sent, or "download" for one received. In auto-register mode
     * nothing is run: the wanted auto-send or receive flag is stored and false is returned.
     * Returns the pause or cancel result from TransferUtility, or false when the request is
     * invalid.
     */
    public boolean handleFileTransfer(String chatId, int action, String direction) {
        boolean status = true;
        try {
            // A null or empty chatId, or auto-register mode, never touches a transfer, and the
            // method returns false.
            if (chatId == null || chatId.equals("") || AppConfig.autoRegister) {
                status = false;
                if (AppConfig.autoRegister && (chatId != null && !chatId.equals(""))) {
                    // In auto-register mode only the wish is stored: pause or cancel stores 0,
                    // resume stores 1, and any other action stores nothing.
                    if (action == 0 || action == 2) {
                        AppDatabaseHelper.updateChatIntField(chatId, "chatfileautosendorrecv", 0);
                    } else if (action == 1) {

                        AppDatabaseHelper.updateChatIntField(chatId, "chatfileautosendorrecv", 1);
                    }
                }

            } else {
                Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", chatId);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int transferId = cursor.getInt(cursor.getColumnIndexOrThrow("chatfiletransferid"));
                    int isSender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                    // The direction must match the row's role. A sent message (isSender 1) accepts
                    // only "upload" and a received one accepts only "download". A mismatch returns
                    // false before any transfer is touched.
                    if (!((isSender == 1 && direction.equals("upload")) || (isSender == 0 && direction.equals("download")))) {
                        status = false;
                        cursor.close();
                        return status;
                    }
                    if (action == 0 || action == 2) {
                        String accessKey1 = AppConfig.s3AccessKey;
                        String secretaccessKey1 = AppConfig.s3SecretKey;
                        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, secretaccessKey1);
                        AmazonS3 s3Client = new AmazonS3Client(credentials);
                        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                        MediaUtils.applyS3Endpoint(s3Client);

                        // Initialize TransferUtility
                        TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                        TransferObserver observer = transferUtility.getTransferById(transferId);
                        // The listener is detached first, so the pause or cancel produces no
                        // further progress or failure broadcasts from the earlier listener.
                        observer.cleanTransferListener();
                        AppConfig.log.info("File ctrls test: pausing from sdk");
                        if (action == 0) {
                            status = transferUtility.pause(transferId);
                        } else {
                            status = transferUtility.cancel(transferId);
                            // Cancel clears the stored id so that a later resume starts fresh.
                            // Pause keeps the id, so resume can continue the same transfer.
                            AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                        }
                        // The auto send or receive flag follows the last action: 0 after pause or
                        // cancel, 1 after resume.
                        AppDatabaseHelper.updateChatIntField(chatId, "chatfileautosendorrecv", 0);
                    } else if (action == 1) {
                        if (direction.equals("upload")) {
                            AppConfig.log.info("File ctrls test: upload init");
                            // isGroupMessage 0 sends to destination_number as "Contact". Any other
                            // value sends to destination_groupid as "Group".
                            int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("isGroupMessage"));
                            int filetype = cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
                            String actualfilekey = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                            String fullfilepath = cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path"));
                            String thumbainalkey = cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                            String mimetype = cursor.getString(cursor.getColumnIndexOrThrow("content_type"));
                            String chatfilename = cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                            if (messageType == 0) {
                                String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination_number"));
                                if (!AppConfig.autoRegister) {
                                    AppConfig.log.info("File ctrls test: upload start");
                                    // uploadFile only starts a thread, so a true result here means
                                    // the resume was started, not that the upload finished.
                                    uploadFile(actualfilekey, fullfilepath, chatId, destination, filetype, "Contact", thumbainalkey, mimetype, chatfilename, transferId);
                                } else {
                                    status = false;
                                }
                            } else {
                                String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination_groupid"));
                                if (!AppConfig.autoRegister) {
                                    uploadFile(actualfilekey, fullfilepath, chatId, destination, filetype, "Group", thumbainalkey, mimetype, chatfilename, transferId);
                                } else {
                                    status = false;
                                }
                            }
                        } else {
                            // The row is read again to get the key and the stored download path
                            // for the resumed download.
                            Cursor cs = AppDatabaseHelper.getChatsByField("chat_id", chatId);
                            if (cs.getCount() > 0) {
                                cs.moveToNext();
                                String fileKey = cs.getString(cs.getColumnIndexOrThrow("message"));
                                String filePath = cs.getString(cs.getColumnIndexOrThrow("download_file_path"));

                                // Downloads are restarted through AppConfig.contactSyncManager, not
                                // through this instance.
                                AppConfig.contactSyncManager.downloadFile(fileKey, filePath, chatId, transferId);
                            } else {
                                status = false;
                            }
                            cs.close();
                        }
                        AppDatabaseHelper.updateChatIntField(chatId, "chatfileautosendorrecv", 1);
                    } else {
                        status = false;
                    }

                } else {
                    status = false;
                }
                cursor.close();
            }

        } catch (Exception ex) {
            AppConfig.log.info("Exception is from here1");
            status = false;
            logException(ex);
        }
        return status;
    }

    /**
     * Saves the contact rows, then sends the numbers to the server in batches of at most 100,
     * calling addNumbers and then checkAppContacts for each batch. For example, 250 numbers go out
     * as 100, 100 and 50. Both of the caller's lists are emptied afterwards. An exception stops
     * the remaining batches.
     */
    public void saveContacts(List<ContentValues> messages, ArrayList<String> apiNumbers) {
        try {

            AppDatabaseHelper.saveContacts(messages);

            ArrayList<String> receiptnums = new ArrayList<String>();
            for (String iamcontact : apiNumbers) {
                receiptnums.add(iamcontact);
                // Checked after every add, so a batch is sent the moment it reaches 100 and never
                // grows beyond that.
                if (receiptnums.size() == 100) {
                    chatService.addNumbers(receiptnums, 0);
                    chatService.checkAppContacts(receiptnums);
                    receiptnums.clear();
                }
            }

            // Sends the last partial batch. An empty apiNumbers list leads to no server call at
            // all.
            if (receiptnums.size() > 0) {
                chatService.addNumbers(receiptnums, 0);
                chatService.checkAppContacts(receiptnums);
                receiptnums.clear();
            }
            messages.clear();
            apiNumbers.clear();

        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Switches the camera for video and stream calls. Other types do
     * nothing, and the method returns true unless an exception is thrown.
     */
    public boolean switchCamera(String calltype, String withid) {
        boolean muted = true;
        try {
            // Audio and pstn calls have no camera, so these branches do nothing and still return
            // true.
            if (calltype.equals("audio")) {
            } else if (calltype.equals("video")) {
                VideoCallController vcall = AppConfig.videoCalls.get(withid);
                if (vcall != null) {
                    vcall.switchCamera();
                }
            } else if (calltype.equals("pstn")) {
            } else if (calltype.equals("stream")) {
                CallController gcall = AppConfig.streamCalls.get(withid);
                if (gcall != null) {
                    gcall.switchCamera();
                }
            }
        } catch (Exception ex) {
            logException(ex);
            muted = false;
        }

        return muted;
    }

    /**
     * Downloads an image synchronously into the external received-images folder as fileName plus
     * ".jpg", then passes it to saveThumbnail with fileName as the key. saveThumbnail stores it
     * and then deletes that file. Returns false on any exception, including a key that resolves
     * outside the folder.
     */
    public boolean downloadS3Image(String accessKey1, String accessKey2, String bucketName, String fileName, String chatId) {
        boolean status = true;
        File localFile1 = null;
        try {
            createMediaDirectories(AppConfig.receivedImagesDir);
            // For example, key "abc" becomes storage root + "/" + receivedImagesDir + "/abc.jpg".
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.receivedImagesDir + File.separator + fileName + ".jpg";
            checkInsideDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.receivedImagesDir, filepath);
            // An earlier file with the same name is removed first, and a failure to delete it is
            // ignored.
            try {
                localFile1 = new File(filepath);
                if (localFile1.exists()) {
                    File file = new File(filepath);
                    file.delete();

                }
            } catch (Exception ex) {
            }


            File file = new File(filepath);

            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, accessKey2);
            AmazonS3 s3Client = new AmazonS3Client(credentials);
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
            MediaUtils.applyS3Endpoint(s3Client);

            TransferManager transferMgr = new TransferManager(s3Client);

            Download download = transferMgr.download(bucketName, fileName, file);
            // Blocks until the download ends. A failure skips saveThumbnail and returns false.
            download.waitForCompletion();
            AppConfig.log.info("TEST yes updating db");
            saveThumbnail(fileName, filepath, chatId);

        } catch (Exception ex) {
            AppConfig.log.info("TEST EXCEPTION FROM HERE");
            logException(ex);
            status = false;
        }
        return status;
    }

    /**
     * Only video, screenshare and stream calls carry video. For audio, pstn or unknown types this
     * does nothing and returns true.
     */
    public boolean setVideoOptions(String calltype, boolean enablevideo, String withid, boolean isHoldChange) {
        boolean isEnabled = true;
        try {
            if (calltype.equals("video")) {
                VideoCallController vcall = AppConfig.videoCalls.get(withid);
                if (vcall != null) {
                    vcall.applyVideoState(enablevideo, isHoldChange);
                }
            } else if (calltype.equals("screenshare")) {
                CallSession2 scall = AppConfig.screenShareCalls.get(withid);
                if (scall != null) {
                    scall.setVideoEnabled(enablevideo, isHoldChange);
                }
            } else if (calltype.equals("stream")) {
                CallController gcall = AppConfig.streamCalls.get(withid);
                if (gcall != null) {
                    gcall.setVideoEnabled(enablevideo, isHoldChange);
                }
            }
        } catch (Exception ex) {
            logException(ex);
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * Downloads a key into the app's internal files folder on a worker thread, with no broadcasts
     * and no stored transfer id. On completion the file goes to saveThumbnail, which stores it and
     * deletes it. On error the partial file is removed. A key that resolves outside the files
     * folder is only logged.
     */
    public void downloadFileAsync(String accessKey1, String accessKey2, String bucketName, String fileName, String chatId) {
        Thread threadDA = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, accessKey2);
                    AmazonS3 s3Client = new AmazonS3Client(credentials);
                    s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                    MediaUtils.applyS3Endpoint(s3Client);

                    // Initialize TransferUtility
                    TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                    File attFile = new File(CACommonService.appContext.getFilesDir()
                            .getPath() + "/" + fileName);
                    checkInsideDir(CACommonService.appContext.getFilesDir().getPath(), attFile.getPath());
                    TransferObserver downloadObserver = transferUtility.download(bucketName, fileName, attFile);

                    final TransferObserver observer = downloadObserver;
                    downloadObserver.setTransferListener(new TransferListener() {
                        @Override
                        public void onError(int id, Exception ex) {
                            AppConfig.log.info("Status completed with erorr TEST:" + attFile.getAbsolutePath());
                            observer.cleanTransferListener();
                            if (attFile.exists()) {
                                attFile.delete();
                            }
                        }

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state == TransferState.COMPLETED) {
                                AppConfig.log.info("Status completed with id:" + fileName);
                                observer.cleanTransferListener();

                                saveThumbnail(fileName, attFile.getAbsolutePath(), chatId);
                            }
                        }

                        // Progress is not reported for this background download.
                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                        }
                    });
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
        threadDA.start();
    }

    /**
     * Non-blocking form of createAndUploadThumbnail. It builds the same 96x96 image or micro video
     * frame, writes a JPEG into the files folder, and uploads it with TransferUtility. The
     * listener then saves the thumbnail on completion or deletes the temporary file on error.
     * Nothing is broadcast.
     */
    public void uploadThumbnailAsync(String accessKey1, String accessKey2, String bucketName, String fileName, String fullfilePath, String chatId, int messageType) {
        Thread threadDA = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;

                    BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, accessKey2);
                    AmazonS3 s3Client = new AmazonS3Client(credentials);
                    s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                    MediaUtils.applyS3Endpoint(s3Client);

                    // Initialize TransferUtility
                    TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                    File attFile = new File(CACommonService.appContext.getFilesDir()
                            .getPath() + "/" + fileName);

                    if (messageType == 4) {
                        bitmap = ThumbnailUtils.extractThumbnail(
                                BitmapFactory.decodeFile(fullfilePath), 96, 96);
                    } else if (messageType == 5) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(fullfilePath,
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                    }

                    // A null bitmap, from another message type or an undecodable file, marks the
                    // chat's thumbainalstatus as 1 without uploading anything.
                    if (bitmap == null) {
                        AppConfig.log.info("ERROR ERROR ERROR in creating Thumbnail");
                        AppDatabaseHelper.updateChatIntAndNotify(chatId, "thumbainalstatus", 1);
                    } else {
                        final OutputStream out = new BufferedOutputStream(new FileOutputStream(attFile));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        AppConfig.log.info("Thumbnail size:" + attFile.length());
                        TransferObserver uploadObserver = transferUtility.upload(bucketName, fileName, attFile);
                        final TransferObserver observer = uploadObserver;
                        uploadObserver.setTransferListener(new TransferListener() {
                            @Override
                            public void onError(int id, Exception ex) {
                                AppConfig.log.info("Status upload completed with error id:" + fileName);
                                observer.cleanTransferListener();

                                if (attFile.exists()) {
                                    attFile.delete();
                                }
                            }

                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                if (state == TransferState.COMPLETED) {
                                    AppConfig.log.info("Status thumbainal upload completed with id:" + fileName);
                                    observer.cleanTransferListener();

                                    saveThumbnail(fileName, attFile.getAbsolutePath(), chatId);
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                            }
                        });
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
        threadDA.start();
    }

    /**
     * Collects every non-empty raw number from the native phone table, then walks the app's
     * contacts table. Rows whose rawnumber is no longer present and whose contacttype is 0 are
     * deleted locally and reported to the server with deleteNumber. Matching is on the exact text,
     * so a native number edited from "555 0100" to "5550100" counts as deleted. Returns false on
     * any exception.
     */
    public boolean removeDeletedContacts() {
        boolean status = true;
        try {
            ArrayList<String> contentNumbers = new ArrayList<String>();
            ContentResolver cr = CACommonService.appContext.getContentResolver();
            Cursor contactCursor = cr.query(IAmLiveDataProvider.contactsUri, null, null, null, null);
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String brawNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (brawNumber != null) {
                        if (!brawNumber.equals("")) {
                            contentNumbers.add(brawNumber);
                        }
                    }
                }
            }
            phones.close();

            while (contactCursor.moveToNext()) {
                String rawNumber = contactCursor.getString(contactCursor.getColumnIndex("rawnumber"));
                if (!(contentNumbers.contains(rawNumber))) {
                    int type = contactCursor.getInt(contactCursor.getColumnIndex("contacttype"));
                    // Only type 0 rows, the kind syncContacts inserts, are removed. Rows of any
                    // other contacttype are kept even if their number is gone.
                    if (type == 0) {
                        String number = contactCursor.getString(contactCursor.getColumnIndex("contact_number"));
                        AppDatabaseHelper.deleteContact(number);
                        chatService.deleteNumber(number);
                        //delete the contact and send receipt
                    }
                }
            }
            contactCursor.close();
            contentNumbers.clear();
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            status = false;
        }
        return status;
    }

    /**
     * Cancels the running transfers of every chat row where field equals value. Only types 4, 5, 7
     * and 8 are handled. A sent row counts as still running while its status is 0, and a received
     * row while transfer_percentage is below 100. The first failed cancel stops the loop and makes
     * the method return false. Returns true when nothing needed cancelling.
     */
    public boolean cancelChatTransfers(String field, String value) {
        boolean status = true;
        try {
            Cursor cursor = AppDatabaseHelper.getChatsByField(field, value);
            while (cursor.moveToNext()) {

                int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
                int delStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                int transferpercentage = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_percentage"));
                int isSender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                boolean canCancel = false;
                if (isSender == 1) {
                    if (delStatus == 0) {
                        canCancel = true;
                    } else {
                        canCancel = false;
                    }
                } else {
                    if (transferpercentage < 100) {
                        canCancel = true;
                    } else {
                        canCancel = false;
                    }
                }
                AppConfig.log.info("Cancelling transferpercentage before delete:" + transferpercentage);

                if (canCancel && (messageType == 4 || messageType == 5 || messageType == 7 || messageType == 8)) {
                    String chatId = cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                    int transferId = cursor.getInt(cursor.getColumnIndexOrThrow("chatfiletransferid"));
                    AppConfig.log.info("Cancelling upload/download before delete:" + chatId);

                    if (isSender == 1) {

                        // Sent rows go through handleFileTransfer with action 2. That method
                        // rejects auto-register mode itself, so the check here avoids a guaranteed
                        // false.
                        if (!AppConfig.autoRegister && transferId != 0) {
                            status = handleFileTransfer(chatId, 2, "upload");
                        }

                    } else {
                        // Received rows are cancelled here directly with the same steps
                        // handleFileTransfer uses for a cancel, including clearing the auto send
                        // or receive flag.
                        if (transferId != 0) {
                            String accessKey1 = AppConfig.s3AccessKey;
                            String secretaccessKey1 = AppConfig.s3SecretKey;
                            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey1, secretaccessKey1);
                            AmazonS3 s3Client = new AmazonS3Client(credentials);
                            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
                            MediaUtils.applyS3Endpoint(s3Client);

                            // Initialize TransferUtility
                            TransferUtility transferUtility = new TransferUtility(s3Client, CACommonService.appContext);
                            TransferObserver observer = transferUtility.getTransferById(transferId);
                            observer.cleanTransferListener();
                            status = transferUtility.cancel(transferId);
                            AppDatabaseHelper.updateChatIntField(chatId, "chatfiletransferid", 0);
                            AppDatabaseHelper.updateChatIntField(chatId, "chatfileautosendorrecv", 0);
                        }
                    }
                    AppConfig.log.info("Return value for cancellation of transfer before delete is:" + status + " for chatid:" + chatId);
                }

                // status carries over between rows. A true result from earlier rows keeps the loop
                // going, while one false stops it, and the cursor is then closed below.
                if (status) {
                    continue;
                } else {
                    break;
                }
            }
            cursor.close();

        } catch (Exception ex) {
            AppConfig.log.info("Exception is from here");
            logException(ex);
            status = false;

        }
        return status;
    }

    /**
     * Only pstn calls do anything: the session argument is passed as given to the call's
     * sendDtmfTone. The other types do nothing, and the method returns true unless an exception
     * occurs.
     */
    public boolean sendPstnDtmf(String calltype, String session, String channelid) {
        boolean isAccepted = true;
        try {

            if (calltype.equals("audio")) {
            } else if (calltype.equals("video")) {
            } else if (calltype.equals("pstn")) {
                CallSession pstnCall = AppConfig.pstnCalls.get(channelid);
                if (pstnCall != null) {
                    pstnCall.sendDtmfTone(session);
                }
            } else if (calltype.equals("stream")) {

            }

        } catch (Exception ex) {
            logException(ex);
            isAccepted = false;
        }
        return isAccepted;
    }

    /**
     * Reads a chat's message column as JSON with "lat", "lon" and an optional "address". Example:
     * {"lat":"12.5","lon":"77.25"} gives 12.5, 77.25 and "". The setters run only after both
     * coordinates parse, so any failure returns the untouched default of 0.0, 0.0 and "".
     */
    public LocationData getLocation(String chatId) {
        LocationData data = new LocationData(0.0, 0.0, "");
        try {
            //get location data from chat
            Cursor cChat = AppDatabaseHelper.getChatsByField("chat_id", chatId);
            if (cChat.getCount() > 0) {
                cChat.moveToNext();
                String filename = cChat.getString(cChat.getColumnIndexOrThrow("message"));
                JSONObject ladata = new JSONObject(filename);
                String address = "";
                // A missing address is not an error. The empty string is kept.
                try {
                    address = ladata.getString("address");
                } catch (Exception ex) {

                }
                String lat = ladata.getString("lat");
                String lon = ladata.getString("lon");
                Double setlat = Double.valueOf(lat);
                Double setlon = Double.valueOf(lon);

                data.setAddress(address);
                data.setLatitude(setlat);
                data.setLongitude(setlon);
            }
            cChat.close();
        } catch (Exception ex) {
            logException(ex);
        }

        return data;
    }

    /**
     * Ends every call in all five maps and clears them, then registers and starts one new call of
     * callType under sessionId, so only one call is active at a time. A pstn call that is not
     * outgoing is only registered, not started. "screenshareviastream" and unknown types register nothing.
     * Returns false only when setting up the new call throws.
     */
    public boolean startCall(boolean isOutgoing, String to, String callType, String sdp, String sessionId,
                             CSSurfaceViewRenderer localRenderer,
                             CSSurfaceViewRenderer remoteRenderer,
                             CSPercentFrameLayout localRendererFrame,
                             CSPercentFrameLayout remoteRendererFrame,
                             String accessCode, ArrayList<String> contactNumbers,
                             ArrayList<String> contactGroupIds,
                             ArrayList<String> channelIds,
                             String streamTitle,
                             boolean isBroadcast,
                             Intent broadcastIntent) {
        boolean isStarted = true;
        try {
            try {
                //stop all other calls before starting this call
                ArrayList<String> participants = new ArrayList<String>();
                // Keys are copied into arrays before any call is ended, so the loops never iterate
                // a live key set while calls are being ended.
                Object acKeys[] = AppConfig.audioCalls.keySet().toArray();
                Object cKeys[] = AppConfig.videoCalls.keySet().toArray();
                Object ccKeys[] = AppConfig.screenShareCalls.keySet().toArray();
                Object gcKeys[] = AppConfig.streamCalls.keySet().toArray();
                Object pcKeys[] = AppConfig.pstnCalls.keySet().toArray();
                for (int i = 0; i < acKeys.length; i++) {
                    AppConfig.log.info("Test audiocallskeys[" + i + "]:" + acKeys[i]);
                    DirectCallController audioCall = AppConfig.audioCalls.get(acKeys[i]);
                    if (audioCall != null) {
                        audioCall.endCall(SignalNames.callNoMedia, participants);
                    }
                }
                for (int i = 0; i < cKeys.length; i++) {
                    AppConfig.log.info("Test videocalls[" + i + "]:" + cKeys[i]);
                    VideoCallController videoCall = AppConfig.videoCalls.get(cKeys[i]);
                    if (videoCall != null) {
                        videoCall.endCall(SignalNames.callNoMedia, participants);
                    }
                }
                for (int i = 0; i < ccKeys.length; i++) {
                    AppConfig.log.info("Test screensharecallskeys[" + i + "]:" + ccKeys[i]);
                    CallSession2 ssCall = AppConfig.screenShareCalls.get(ccKeys[i]);
                    if (ssCall != null) {
                        ssCall.endCall(SignalNames.callNoMedia, participants);
                    }
                }

                for (int i = 0; i < gcKeys.length; i++) {
                    AppConfig.log.info("Test streamcallskeys[" + i + "]:" + gcKeys[i]);
                    CallController streamCall = AppConfig.streamCalls.get(gcKeys[i]);
                    if (streamCall != null) {
                        // Stream calls are stopped through stopCall rather than endCall.
                        streamCall.stopCall(SignalNames.callNoMedia, participants);
                    }
                }
                for (int i = 0; i < pcKeys.length; i++) {
                    AppConfig.log.info("Test audiocallskeys[" + i + "]:" + pcKeys[i]);
                    CallSession pstnCall = AppConfig.pstnCalls.get(pcKeys[i]);
                    if (pstnCall != null) {
                        pstnCall.endCall(SignalNames.callNoMedia, participants);
                    }
                }

                // All five maps are emptied after ending, whatever each controller did with its
                // own entry.
                AppConfig.audioCalls.clear();
                AppConfig.videoCalls.clear();
                AppConfig.screenShareCalls.clear();
                AppConfig.streamCalls.clear();
                AppConfig.pstnCalls.clear();
            } catch (Exception ex1) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
            }


            // Set to 1 rather than incremented, so a single decrementForegroundCount afterwards
            // brings it back to 0.
            AppConfig.foregroundCount = 1;
            if (callType.equals("audio")) {
                DirectCallController audioCall = new DirectCallController();
                AppConfig.audioCalls.put(sessionId, audioCall);
                AppConfig.log.info("Total concurrent call count:" + AppConfig.audioCalls.size());
                if (isOutgoing) {
                    // The parties swap with direction. Outgoing goes from the current user to "to"
                    // with the literal "sdp", and incoming goes from "to" to the current user with
                    // the received sdp.
                    audioCall.startCall(isOutgoing, AppConfig.currentUserId, to, "sdp", sessionId);
                } else {
                    audioCall.startCall(isOutgoing, to, AppConfig.currentUserId, sdp, sessionId);
                }
            } else if (callType.equals("video")) {
                VideoCallController videoCall = new VideoCallController();
                AppConfig.videoCalls.put(sessionId, videoCall);
                if (isOutgoing) {
                    videoCall.startCall(isOutgoing, AppConfig.currentUserId, to, "sdp", sessionId,
                            localRenderer, remoteRenderer, localRendererFrame, remoteRendererFrame);
                } else {
                    videoCall.startCall(isOutgoing, to, AppConfig.currentUserId, sdp, sessionId,
                            localRenderer, remoteRenderer, localRendererFrame, remoteRendererFrame);
                }
            } else if (callType.equals("pstn")) {
                CallSession pstnCall = new CallSession();
                AppConfig.pstnCalls.put(sessionId, pstnCall);
                if (isOutgoing) {
                    pstnCall.startCall(isOutgoing, AppConfig.currentUserId, to, "sdp", sessionId, accessCode);
                }
            } else if (callType.equals("screenshare")) {
                CallSession2 ssCall = new CallSession2();
                AppConfig.screenShareCalls.put(sessionId, ssCall);
                if (isOutgoing) {
                    ssCall.startCall(isOutgoing, AppConfig.currentUserId, to, "sdp", sessionId,
                            localRenderer, remoteRenderer, localRendererFrame, remoteRendererFrame);
                } else {
                    ssCall.startCall(isOutgoing, to, AppConfig.currentUserId, sdp, sessionId,
                            localRenderer, remoteRenderer, localRendererFrame, remoteRendererFrame);
                }
            } else if (callType.equals("stream")) {
                CallController streamCall = new CallController();
                AppConfig.streamCalls.put(sessionId, streamCall);
                if (isOutgoing) {
                    // Only a broadcast stream gets the broadcastIntent. A non-broadcast stream
                    // passes false and null.
                    if (isBroadcast) {
                        streamCall.startCall(isOutgoing, "", localRenderer, remoteRenderer,
                                localRendererFrame, remoteRendererFrame, contactNumbers,
                                contactGroupIds, channelIds, streamTitle, true, broadcastIntent);
                    } else {
                        streamCall.startCall(isOutgoing, "", localRenderer, remoteRenderer,
                                localRendererFrame, remoteRendererFrame, contactNumbers,
                                contactGroupIds, channelIds, streamTitle, false, null);
                    }
                } else {
                    // A viewer joining a stream passes its session id and empty lists, and never
                    // broadcasts.
                    streamCall.startCall(isOutgoing, sessionId, localRenderer, remoteRenderer,
                            localRendererFrame, remoteRendererFrame, new ArrayList<String>(),
                            new ArrayList<String>(), new ArrayList<String>(), "", false, null);
                }
            } else if (callType.equals("screenshareviastream")) {

            }
        } catch (Exception ex) {
            logException(ex);
            return false;
        }
        return isStarted;
    }

    /**
     * Turns the three registered actions into the outward start result. "initialinitilizationdone"
     * becomes an initialization success, networkError is passed on, and a successful loginResponse
     * just ends the cycle. A failed login is rebuilt as a loginResponse with RESULT "failure" and
     * the original RESULTCODE, which defaults to 0, and passed to forwardLoginFailure.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppConfig.log.info("receieved:" + intent.getAction().toString());
                if (intent.getAction().equals("initialinitilizationdone")) {
                    broadcastResult(SignalNames.initializationResponse);
                } else if (intent.getAction().equals(SignalNames.networkError)) {
                    broadcastResult(SignalNames.networkError);
                } else if (intent.getAction().equals(SignalNames.loginResponse)) {
                    // A loginResponse without a RESULT extra throws here. The catch swallows it,
                    // so the start flags stay as they were.
                    if (intent.getStringExtra("RESULT").equals("success")) {
                        broadcastResult(SignalNames.loginResponse);
                    } else {
                        Intent inputIntent = new Intent(SignalNames.loginResponse);
                        inputIntent.putExtra("RESULT", "failure");
                        inputIntent.putExtra("RESULTCODE", intent.getIntExtra("RESULTCODE", 0));
                        forwardLoginFailure(inputIntent);
                    }
                }
            } catch (Exception ex) {

            }

        }
    }

}
