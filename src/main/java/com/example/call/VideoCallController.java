/*
 * Runs one WebRTC video call from setup to teardown. startCall sets up call state, broadcast
 * receivers, speaker routing, renderers and timers, then a worker thread builds the peer
 * connection. On that thread an outgoing call creates an offer, and an incoming call applies the
 * remote offer and answers it. Local SDP and ICE candidates come back through the
 * PeerConnectionEvents callbacks and go out through MessageService. Signaling results arrive as
 * local broadcasts handled by CallEventReceiver. State is shared through static fields and
 * AppConfig globals such as callPeerNumber and pendingRemoteCandidates. endCall stops audio, the
 * connection, receivers and timers, then finishes the call log and broadcasts the outcome.
 */
package com.example.call;

import static org.webrtc.app.AppRTCAudioManager.AudioDevice.BLUETOOTH;
import static org.webrtc.app.AppRTCAudioManager.AudioDevice.EARPIECE;
import static org.webrtc.app.AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
import static org.webrtc.app.AppRTCAudioManager.AudioDevice.WIRED_HEADSET;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.config.AppConfig;
import com.example.config.CallEvents;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.proto.CallTypes.CallType;
import com.example.db.AppDatabaseHelper;
import com.example.model.IceCandidateRecord;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.PeerConnectionClient;
import org.webrtc.app.PercentLayoutHelper;

public class VideoCallController implements PeerConnectionClient.PeerConnectionEvents {
    /**
     * Static, so shared by every controller. It holds the user's own audio choice, which
     * applyAudioState re-applies when a call leaves hold.
     */
    public static boolean audioEnabled = true;
    public static boolean videoEnabled = true;
    /**
     * Set from the hold flag of a hold/unhold request in CallEventReceiver.
     */
    public static boolean onHold = false;

    public static List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    static boolean speakerOn = false;

    /**
     * Static, yet startCall assigns it through this.remoteNumber. The caller number of the most
     * recently started call is therefore seen by all instances. It is the destination for
     * signaling on incoming calls.
     */
    public static String remoteNumber = "";
    public static int preferredIndex = 0;
    public static String defaultMediaType = "audio";
    /**
     * Set by onIceDisconnected and cleared by onIceConnected. onPeerConnectionError checks it so
     * that it does not schedule the no-media timer and broadcast a second time after a disconnect
     * has already done so.
     */
    boolean iceDisconnected = false;
    /**
     * Cleared when a reconnect is requested, so ContactSyncManager.reconnectOnStart runs once per
     * outage. A successful loginResponse sets it true again.
     */
    boolean signalingReady = true;
    /**
     * Used only on the answering side. Once true, local candidates are sent as they arrive, and
     * addPendingRemoteCandidates has already run for this call.
     */
    boolean candidatesSent = false;

    int connectionAttempts = 0;
    int reconnectAttempts = 0;

    /**
     * Time the call log row was written. endCall passes it to updateCallLogColumn to find that row
     * again, so any reset of this value must go with writing a new row.
     */
    long callStartTime = 0;
    /**
     * Start of the answered period. endCall measures the logged duration from here when
     * remoteAnswered is true.
     */
    long answerTime = 0;

    final Handler idleHandler=new Handler();
    /**
     * Each Handler binds to the Looper of the thread that constructs this object. The timers
     * therefore run on that thread, and construction must happen on a thread that has a Looper.
     */
    final Handler noAnswerHandler=new Handler();
    final Handler noMediaHandler=new Handler();
    final Handler candidateHandler=new Handler();
    Runnable noAnswerTimer;
    Runnable noMediaTimer;
    Runnable candidateTimer;

    /**
     * Shared sender for call start, answer, end, hold acknowledgements and candidate batches.
     */
    MessageService signaling = new MessageService();

    Random random = new Random();

    List<IceCandidate> localCandidates = new ArrayList<>();
    List<IceCandidate> remoteCandidates=new ArrayList<>();
    List<String> candidateHistory= new ArrayList<>();

    PeerConnectionClient peerClient;
    PeerConnectionClient.PeerConnectionParameters connectionParams;

    AppRTCAudioManager audioManager = null;

    boolean useDisplaySize=false;

    String callId="";

    CSSurfaceViewRenderer localRenderer = null;
    CSSurfaceViewRenderer remoteRenderer = null;

    boolean initialAudioState=true;

    String localSdp = "";
    /**
     * Raw trimmed candidate SDP lines waiting to be sent. They are drained first-in first-out
     * together with pendingIceMessages.
     */
    LinkedList<String> pendingLocalCandidates = new LinkedList<>();
    /**
     * JSON-wrapped form of each queued candidate, appended in the same order as
     * pendingLocalCandidates.
     */
    LinkedList<String> pendingIceMessages= new LinkedList<>();
    RendererCommon.ScalingType balancedScaling=RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    RendererCommon.ScalingType fillScaling=RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    RendererCommon.ScalingType fitScaling=RendererCommon.ScalingType.SCALE_ASPECT_FIT;


    boolean autoPlay=true;
    /**
     * Tick period of noAnswerTimer. With its limit of 50 ticks, 1000 ms gives about 50 seconds
     * before a call counts as unanswered.
     */
    int noAnswerIntervalMs=1000;
    boolean autoAnswer=true;
    /**
     * Decides whether endCall logs the elapsed time since answerTime or a duration of "0".
     * startCall sets it for incoming calls, and handleRemoteAnswer sets it for outgoing calls.
     */
    boolean remoteAnswered=false;
    public boolean isOutgoing=false;

    /**
     * registerReceivers replaces this instance, so endCall unregisters the receiver that was
     * actually registered.
     */
    CallEventReceiver callReceiver=new CallEventReceiver();

    public class CallEventReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the intent action. Any exception, including a null action or a missing
         * extra, lands in the empty outer catch and ends handling of that one broadcast only.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                AppConfig.log.info("Yes Something receieved in RecentReceiver");

                if (intent.getAction().equals(SignalNames.networkError))
                {
                    handleNetworkError(SignalNames.networkError);

                }
                else if (intent.getAction().equals("directAudioVideoCallStartRessuccess"))
                {
                    handleNetworkError("directAudioVideoCallStartRessuccess");

                    String contactname = "";
                    // Looks up the name of the number in AppConfig.callPeerNumber. A missing or empty
                    // name is logged as "Unknown".
                    Cursor contactinfo = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);
                    // A cursor starts before its first row, so moveToNext is needed before
                    // getString can read the name.
                    if (contactinfo.getCount() > 0) {
                        contactinfo.moveToNext();
                        contactname = contactinfo.getString(contactinfo.getColumnIndexOrThrow("contact_name"));
                    }
                    contactinfo.close();
                    if (contactname.equals("")) {
                        contactname = "Unknown";
                    }

                    // The start response resets callStartTime to the moment the log row is
                    // written. endCall later updates this same row by that key.
                    callStartTime = AppConfig.timeSync.getCurrentTime();
                    // The duration "0" is a placeholder. endCall overwrites the calllog_duration
                    // column when the call finishes.
                    AppDatabaseHelper.saveCallLog(contactname, AppConfig.callPeerNumber, "OUTGOING VIDEO CALL", callStartTime, "0", "", String.valueOf(callId));

                    // Outgoing calls start on the speaker once the start request succeeds, and
                    // speakerOn mirrors the choice for setSpeakerphone.
                    if(audioManager!=null) {
                        audioManager.selectAudioDevice(SPEAKER_PHONE);
                        speakerOn=true;
                    }
                    else
                    {
                        AppConfig.log.info("YES audioManager is null");
                    }


                } else if (intent.getAction().equals("directAudioVideoCallAnswerReq"))
                {

                    String ownNumber = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                    // The answer is applied only when its destination equals this device's stored
                    // phone number. Answers meant for another number are ignored.
                    if (intent.getStringExtra("dstnumber").equals(ownNumber)) {
                        String sdp =intent.getStringExtra("sdp");
                        handleRemoteAnswer(sdp);
                    }
                } else if (intent.getAction().equals("directAudioVideoCallAnswerRessuccess")) {
                    String contactname = "";
                    Cursor contactinfo = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);
                    if (contactinfo.getCount() > 0) {
                        contactinfo.moveToNext();
                        contactname = contactinfo.getString(contactinfo.getColumnIndexOrThrow("contact_name"));

                    }
                    contactinfo.close();
                    if (contactname.equals("")) {
                        contactname = "Unknown";
                    }

                    callStartTime = AppConfig.timeSync.getCurrentTime();

                    // Writes the incoming call's log row and resets callStartTime to its key, as
                    // the outgoing branch does.
                    AppDatabaseHelper.saveCallLog(contactname, AppConfig.callPeerNumber, "INCOMING VIDEO CALL", callStartTime, "0", "", String.valueOf(callId));

                } else if (intent.getAction().equals("directAudioVideoCallEndReq")) {

                    // Only an end request for this controller's call id ends the call. The empty
                    // participants list is fine here because the callEnded branch of endCall does
                    // not read it.
                    if(callId.equals(intent.getStringExtra("callid"))) {
                        List<String> participants = new ArrayList<>();

                        endCall(SignalNames.callEnded,participants );
                    }


                } else if (intent.getAction().equals(CallEvents.directAVCallHoldUnHoldRequest)) {
                    if(callId.equals(intent.getStringExtra("callid"))) {

                        // you need to store user old preference  of audio/video toggle before mitting them and then restores there Old preference when unholding.
                        //so you need to see if video was off than after unhold off
                        boolean holdRequest = intent.getBooleanExtra("hold", false);
                        //if its setting onhold
                        if (holdRequest == true) {
                            onHold = true;
                            //if its resuming from hold
                        } else {
                            onHold = false;
                        }
                        // Hold passes false, which mutes audio and video without touching the
                        // stored audioEnabled and videoEnabled. Unhold passes true, which
                        // re-applies those stored choices, so a camera the user had turned off
                        // stays off after unhold.
                        applyAudioState(!holdRequest,true);
                        applyVideoState(!holdRequest,true);

                        // The peer gets an acknowledgement carrying the same hold flag, then a
                        // local broadcast reports success to listeners of holdUnholdResponse.
                        signaling.sendHoldAck(AppConfig.callPeerNumber, CallType.E_VIDEOCALL, callId, holdRequest);
                        Intent i = new Intent(SignalNames.holdUnholdResponse);
                        i.putExtra("RESULT", "success");
                        i.putExtra("destnumber", AppConfig.callPeerNumber);
                        i.putExtra("callid",callId);
                        i.putExtra("hold", holdRequest);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);

                    }
                }

                else if (intent.getAction().equals("sendIceCandidatesInDirectAVCallReqsuccess"))
                {
                    // Once the server confirms a candidate exchange, any remote candidates
                    // buffered for this call id are added to the peer connection.
                    addPendingRemoteCandidates();
                }

                else if (intent.getAction().equals(SignalNames.loginResponse))
                {
                    // After a successful login, candidates queued while signaling was down are
                    // drained in arrival order and sent in one batch. A batch goes out only if at
                    // least one raw candidate was queued.
                    if(intent.getStringExtra("RESULT").equals("success")) {
                        signalingReady = true;

                        List<String> candidateMessages = new ArrayList<>();

                        if (!pendingLocalCandidates.isEmpty()) {

                            while (!pendingLocalCandidates.isEmpty()) {
                                String candi = pendingLocalCandidates.getFirst();

                                candidateMessages.add(candi);

                                pendingLocalCandidates.removeFirst();
                            }
                        }
                        List<String> messages=new ArrayList<>();
                        if(!pendingIceMessages.isEmpty())
                        {
                            while (!pendingIceMessages.isEmpty()) {
                                String message = pendingIceMessages.getFirst();

                                messages.add(message);

                                pendingIceMessages.removeFirst();
                            }
                        }
                        if(!candidateMessages.isEmpty()) {
                            AppConfig.log.info("Yes candidates sent after switching");

                            // The outgoing side sends to the dialed number in
                            // AppConfig.callPeerNumber. The incoming side sends to the static
                            // remoteNumber.
                            if (isOutgoing) {
                                signaling.sendDirectCallIceCandidates(AppConfig.callPeerNumber, candidateMessages, 0, String.valueOf(callId), messages);
                            } else {
                                signaling.sendDirectCallIceCandidates(remoteNumber, candidateMessages, 0, String.valueOf(callId), messages);
                            }

                            candidateMessages.clear();
                            messages.clear();
                        }
                    }
                }
            }
            catch (Exception ex)
            {

            }

        }
    }

    /**
     * Picks a camera by list position: with two or more device names it takes the second, with one
     * it takes the first, and with none it returns null. Camera2 is used on Lollipop and later
     * except on one listed model, and Camera1 otherwise. Errors are logged and give null.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !android.os.Build.MODEL.equals("SM-G531F")) {

                String[] deviceNames = (new Camera2Enumerator(CACommonService.appContext)).getDeviceNames();

                if (deviceNames.length > 1)
                    videoCapturer = (new Camera2Enumerator(CACommonService.appContext)).createCapturer(deviceNames[1], (CameraVideoCapturer.CameraEventsHandler) null);
                else if (deviceNames.length == 1)
                    videoCapturer = (new Camera2Enumerator(CACommonService.appContext)).createCapturer(deviceNames[0], (CameraVideoCapturer.CameraEventsHandler) null);

            } else {

                String[] deviceNames = (new Camera1Enumerator(false)).getDeviceNames();

                if (deviceNames.length > 1)
                    videoCapturer = (new Camera1Enumerator(false)).createCapturer(deviceNames[1], (CameraVideoCapturer.CameraEventsHandler) null);
                else if (deviceNames.length == 1)
                    videoCapturer = (new Camera1Enumerator(false)).createCapturer(deviceNames[0], (CameraVideoCapturer.CameraEventsHandler) null);
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return videoCapturer;
    }

    /**
     * getRealMetrics needs API 17. It is read only when useDisplaySize is set, to size the capture
     * to the full display.
     */
    @TargetApi(17)
    private DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) CACommonService.appContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public void switchCamera() {
        try {
            // Does nothing before startCall has created peerClient.
            if (peerClient != null)
                peerClient.switchCamera();
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
    }

    public void handleNetworkError(String action)
    {
        try {
            if (action.equals(SignalNames.networkError))
            {
                AppConfig.log.info("CSCLIENT_NETWORKERROR receieved");
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Runs four separate try blocks so that a failure in one stage still lets the later ones run.
     * The stages are audio shutdown, connection close, receiver and timer removal, then logging
     * and broadcasts. Every path that ends a call comes here: end requests, rejectCall, the
     * no-answer timer and the no-media timer.
     */
    public void endCall(String reason,List<String> participants)
    {
        // isOutgoing is cleared below, its value is still needed for the call log
        boolean wasOutgoing = isOutgoing;
        try
        {
            // Balances a foreground count kept by ContactSyncManager. endCall should therefore run
            // once per call.
            ContactSyncManager.decrementForegroundCount();
            if (audioManager != null) {
                audioManager.setAudioMode(AudioManager.MODE_NORMAL);
                audioManager.stop();

            }
            speakerOn = false;
            isOutgoing=false;

        }
        catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }

        try {
            AppConfig.log.info("Yes closing reason:" + reason);
            // Only a user termination passes callId to close. Every other reason uses the plain
            // close.
            if (reason.equals("UserTerminated"))
                peerClient.close(callId);
            else peerClient.close();
        }
        catch (Exception ex) {

        }

        try
        {
            // Stopping the timers matters: noAnswerTimer and candidateTimer re-post themselves on
            // every tick and would otherwise keep firing after the call is gone.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(callReceiver);
            noAnswerHandler.removeCallbacks(noAnswerTimer);
            noMediaHandler.removeCallbacks(noMediaTimer);
            candidateHandler.removeCallbacks(candidateTimer);
        }
        catch (Exception ex) {

        }

        try
        {
            long now = AppConfig.timeSync.getCurrentTime();
            long difference= now- callStartTime;
            // Integer division drops the remainder. For example, callStartTime 10,000 and now
            // 75,500 give a difference of 65,500 and the text "65". This value is only logged.
            String durationInSeconds=String.valueOf(difference/1000);

            AppConfig.log.info("difference in sec duration:" + durationInSeconds);
            AppConfig.log.info("GlobalVariables.destinationnumbettocall:" + AppConfig.callPeerNumber);
            if (reason.equals(SignalNames.callEnded))
            {

                // An answered call logs the seconds since answerTime. For example, answerTime
                // 20,000 and now 80,900 give "60". An unanswered call logs "0".
                if (remoteAnswered) {
                    long answerDifference= now-answerTime;
                    String answerDurationInSeconds=String.valueOf(answerDifference/1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", answerDurationInSeconds);
                }
                else{
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");

                }
            }
            else if (reason.equals(SignalNames.callNoAnswer))
            {

                // A no-answer end always logs zero and tells listeners through a callNoAnswer
                // broadcast carrying the call id.
                AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");

                Intent intent = new Intent(SignalNames.callNoAnswer);
                intent.putExtra("callid",callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

            }
            else if (reason.equals("UserTerminated"))
            {

                // There are three cases. An answered call logs its talk time, an unanswered
                // outgoing call logs zero, and otherwise a fresh INCOMING VIDEO CALL row is
                // written. That last case needs participants to hold the peer number then the call
                // id, as rejectCall supplies them.
                if (remoteAnswered) {
                    long answerDifference= now-answerTime;
                    String answerDurationInSeconds=String.valueOf(answerDifference/1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", answerDurationInSeconds);

                }
                //if caller
                else if(wasOutgoing){

                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                }
                //if receiver
                else
                {

                    //save call log no answer
                    String contactname = "";
                    Cursor contactinfo = AppDatabaseHelper.getContactByNumber(participants.get(0));
                    if (contactinfo.getCount() > 0) {
                        contactinfo.moveToNext();
                        contactname = contactinfo.getString(contactinfo.getColumnIndexOrThrow("contact_name"));

                    }
                    contactinfo.close();
                    if (contactname.equals("")) {
                        contactname = "Unknown";
                    }
                    // A new log row gets a new key here, and it is the row that callLogUpdated
                    // announces.
                    callStartTime = AppConfig.timeSync.getCurrentTime();
                    String uniqueID = participants.get(1);
                    AppDatabaseHelper.saveCallLog(contactname, participants.get(0), "INCOMING VIDEO CALL", callStartTime, "0", "", uniqueID);


                    Intent i_2 = new Intent(SignalNames.callLogUpdated);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i_2);
                }
            }
            else if (reason.equals(SignalNames.callNoMedia))
            {
                // A media failure logs talk time if the call had been answered, then broadcasts
                // callNoMedia with the call id.
                if (remoteAnswered) {
                    long answerDifference= now-answerTime;
                    String answerDurationInSeconds=String.valueOf(answerDifference/1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", answerDurationInSeconds);
                } else {

                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                }
                Intent intent = new Intent(SignalNames.callNoMedia);
                intent.putExtra("callid",callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

            }

            // The renderers come from startCall. They must be set for the callLogUpdated broadcast
            // and the videoCalls removal below to run, since all of these share one try.
            localRenderer.release();
            remoteRenderer.release();

            Intent i_2 = new Intent(SignalNames.callLogUpdated);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i_2);

            //remove from chat threads
            AppConfig.videoCalls.remove(callId);
        }
        catch (Exception ex)
        {

        }
    }

    public void setSpeakerphone(boolean flag)
    {
        try {
            // Does nothing until startCall has created peerClient and audioManager.
            if(peerClient!=null) {

                if( audioManager!=null) {
                    if (flag == true) {
                        speakerOn = true;
                        audioManager.selectAudioDevice(SPEAKER_PHONE);
                    } else {
                        speakerOn = false;
                        // With the speaker off, output falls back in the order Bluetooth, wired
                        // headset, earpiece. If none of them is present the device is left as it
                        // was, though speakerOn is still cleared.
                        if (audioManager.getAudioDevices().contains(BLUETOOTH)) {
                            audioManager.selectAudioDevice(BLUETOOTH);
                        } else if (audioManager.getAudioDevices().contains(WIRED_HEADSET)) {
                            audioManager.selectAudioDevice(WIRED_HEADSET);
                        } else if (audioManager.getAudioDevices().contains(EARPIECE)) {
                            audioManager.selectAudioDevice(EARPIECE);
                        }


                    }
                }
            }
        }
        catch (Exception ex)
        {
            ContactSyncManager.logException(ex);
        }
    }


    /**
     * Sets up the call state and the receivers on the calling thread, then builds the media on a
     * worker thread. An incoming call counts as answered at once, and AppConfig.callPeerNumber becomes
     * the peer's number.
     */
    public void startCall(boolean isOutgoing,String phoneNumber,String dialedNumber,String sdp, String callId,CSSurfaceViewRenderer localRenderer,CSSurfaceViewRenderer remoteRenderer,CSPercentFrameLayout localRenderLayout,CSPercentFrameLayout remoteRenderLayout) {
        try {
            // A fresh client per call. The renderers below take their render context from it, so
            // it must exist first.
            peerClient = new PeerConnectionClient();

            // Both times start at now. For an incoming call, which counts as answered at once,
            // answerTime marks the start of talk time.
            callStartTime= AppConfig.timeSync.getCurrentTime();
            answerTime= AppConfig.timeSync.getCurrentTime();
            this.callId=callId;
            this.isOutgoing=isOutgoing;
            this.remoteNumber=phoneNumber;
            // Receivers are registered before the worker thread starts, so the start or answer
            // responses that follow the offer or answer cannot arrive unheard.
            registerReceivers();
            if(isOutgoing)
            {
                AppConfig.callPeerNumber=dialedNumber;
            }
            else
            {
                AppConfig.callPeerNumber=phoneNumber;
                this.remoteAnswered=true;
            }

            audioManager = new AppRTCAudioManager(CACommonService.appContext);

            if(audioManager!=null) {
                audioManager.selectAudioDevice(SPEAKER_PHONE);
                speakerOn = true;
            }
            else
            {
                AppConfig.log.info("YES audioManager is null");
            }

            remoteRenderer.setScalingType(balancedScaling, fillScaling);
            remoteRenderer.setMirror(false);

            // The local renderer must sit in a CSPercentFrameLayout with percent info. A null is
            // only logged, and the dereference that follows throws into the outer catch, skipping
            // the timers and the media thread.
            CSPercentFrameLayout.LayoutParams pa =  (CSPercentFrameLayout.LayoutParams)localRenderer.getLayoutParams();
            if(pa==null)
            {
                AppConfig.log.info("params null");
            }
            PercentLayoutHelper.PercentLayoutInfo info = pa.getPercentLayoutInfo();
            if(info==null)
            {
                AppConfig.log.info("info null");
            }
            // Sets the local preview box to 30% by 25% of the layout, placed 65% from the left and
            // 70% from the top. Its right edge lands at 0.65 + 0.30 = 0.95 and its bottom at 0.70
            // + 0.25 = 0.95, so it sits near the bottom-right corner.
            info.widthPercent = (float) 0.30;
            info.heightPercent = (float) 0.25;
            info.topMarginPercent = (float) 0.70;
            info.leftMarginPercent = (float) 0.65;


            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localRenderer.setMirror(false);


            // Both renderers share the peer client's render context and must be initialised before
            // frames are delivered to them.
            localRenderer.init(peerClient.getRenderContext(), null);
            remoteRenderer.init(peerClient.getRenderContext(), null);

            this.localRenderer=localRenderer;
            this.remoteRenderer=remoteRenderer;
            // The SurfaceView media overlay Z-order places the local preview surface above the
            // remote video surface.
            localRenderer.setZOrderMediaOverlay(true);

            localRenderer.requestLayout();




            remoteRenderer.requestLayout();

        // Each tick first re-posts itself and then counts, so ticks run every noAnswerIntervalMs
        // until removed. At tick 50 it sends the end itself and calls endCall, whose
        // removeCallbacks stops the tick already queued. handleRemoteAnswer cancels it for
        // outgoing calls, and the worker thread cancels it for incoming calls.
        noAnswerTimer = new Runnable() {
            int ticks=0;
            public void run() {
                noAnswerHandler.postDelayed(this,noAnswerIntervalMs);
                ticks++;

                //if 50 seconds passes without answer, alert and assume no answer
                if (ticks>=50)
                {
                    // The 2, 487 and "NoAnswer" arguments go to signaling.sendDirectCallEnd as they are.
                    // endCall then logs a zero duration and broadcasts callNoAnswer.
                    signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 2, VideoCallController.this.callId, AppConfig.timeSync.getCurrentTime(), 487, "NoAnswer");
                    List<String> participants = new ArrayList<>();
                    endCall(SignalNames.callNoAnswer,participants);
                }
            }
        };

        // The timer is armed for both directions. Incoming calls cancel it once their answer has
        // been created.
        noAnswerHandler.postDelayed(noAnswerTimer, noAnswerIntervalMs);

        // A one-shot timer posted for 30 seconds by onIceDisconnected or onPeerConnectionError and
        // cancelled by onIceConnected. When it fires it signals a media failure to the peer and
        // ends the call locally.
        noMediaTimer = new Runnable() {
            public void run() {

                    // Both callbacks may have posted this runnable. Removing any other pending
                    // copy keeps it from running, and calling endCall, a second time.
                    noMediaHandler.removeCallbacks(noMediaTimer);

                    // Outgoing calls signal the dialed number in AppConfig.callPeerNumber. Incoming
                    // calls signal the static remoteNumber set in startCall.
                    if (VideoCallController.this.isOutgoing) {
                        signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 2, VideoCallController.this.callId, AppConfig.timeSync.getCurrentTime(), 415, "NoMedia");
                    } else {
                        signaling.sendDirectCallEnd(remoteNumber, 2, VideoCallController.this.callId, AppConfig.timeSync.getCurrentTime(), 415, "NoMedia");
                    }

                List<String> participants = new ArrayList<>();
                endCall(SignalNames.callNoMedia,participants);
            }
        };


                // Copies of the parameters and renderers for the worker Runnable below to capture.
                final boolean finalisOutgoing=isOutgoing;
                final String finaldialedNumber=dialedNumber;
                final String finalpeerNumber=phoneNumber;
                final String finalsdp=sdp;

                final CSSurfaceViewRenderer finalcallInfoLocalRenderer=localRenderer;
                final CSSurfaceViewRenderer finalremoteRenderer=remoteRenderer;


            // Database reads and peer connection setup run off the calling thread. The Handlers
            // keep their own thread, so timers posted from here still run there.
            Thread thread0 = new Thread(new Runnable() {
                @Override
                public void run() {

                String audioCodec = "OPUS";
                String videoCodec = "VP8";
                int videoWidth = 320;
                int videoHeight = 240;
                // If any read or parse fails, the values obtained so far are kept and the
                // fallbacks below fill in the rest.
                try {

                    audioCodec = AppDatabaseHelper.getMediaSettingString("mediasettings_prefaudiocodec");

                    videoCodec = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideocodec");

                    String videoSizeWidth = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideowidth");
                    String videoSizeHeight = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideolength");
                    // An empty stored size becomes 0, which the check below replaces. For example,
                    // width "640" and height "" give 640 and 0, so both reset to 320 by 240.
                    if (!videoSizeWidth.equals("")) {
                        videoWidth = Integer.parseInt(videoSizeWidth);
                    } else {
                        videoWidth = 0;
                    }

                    if (!videoSizeHeight.equals("")) {
                        videoHeight = Integer.parseInt(videoSizeHeight);
                    } else {
                        videoHeight = 0;
                    }
                } catch (Exception ex) {
                }

                if (audioCodec.equals("")) {
                }
                if (videoCodec.equals("")) {
                    videoCodec = "VP8";
                }

                if ((videoWidth == 0) || (videoHeight == 0)) {
                    videoWidth = 320;
                    videoHeight = 240;
                }

                // useDisplaySize starts false. When it is set on Lollipop or later, the full
                // display size replaces the stored or default size.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && useDisplaySize) {

                    DisplayMetrics metrics = getRealDisplayMetrics();
                    videoWidth = metrics.widthPixels;
                    videoHeight = metrics.heightPixels;
                }

                AppConfig.log.info("My preferedwidth:" + "ISAC");
                AppConfig.log.info("My preferedheight:" + videoCodec);
                AppConfig.log.info("My preferedwidth:" + videoWidth);
                AppConfig.log.info("My preferedheight:" + videoHeight);

                    // The parameters are positional. Of the values worked out above, only the
                    // video width, height and codec are passed, and the audio codec argument is
                    // the literal "ISAC".
                    connectionParams = new PeerConnectionClient.PeerConnectionParameters(true, false, false,
                            videoWidth, videoHeight, 20, 1000,
                            videoCodec, true, false,
                            16, "ISAC", false,
                            false, true, false,
                            false, false, true,
                            false);

                      // Passing this object as the event listener routes onLocalDescription,
                      // onIceCandidate and the ICE state callbacks back here. The factory must
                      // exist before the capturer is created and the connection is built.
                      peerClient.createPeerConnectionFactory(CACommonService.appContext, connectionParams, VideoCallController.this);

                    VideoCapturer capturer = createVideoCapturer();


                    // The capturer may be null when no camera name was found.
                    peerClient.createPeerConnection(finalcallInfoLocalRenderer,
                            finalremoteRenderer, capturer,null);

                    if (finalisOutgoing) {
                        AppConfig.callPeerNumber = finaldialedNumber;

                        // The offer's SDP comes back through onLocalDescription, which sends the
                        // call start to callPeerNumber.
                        peerClient.createOffer();

                } else {
                        AppConfig.callPeerNumber = finalpeerNumber;

                        final String remotesdp=finalsdp;

                        // The answerer holds back its local candidates. They are released by a
                        // relay candidate in onIceCandidate or by this timer, whichever comes
                        // first. The candidatesSent flag keeps addPendingRemoteCandidates to a single
                        // run per call.
                        candidateTimer= new Runnable() {
                            int ticks=0;
                            public void run() {

                                // The timer re-posts itself every 2000 ms and acts on its second
                                // tick, about 4 seconds after the first post. There it removes the
                                // re-post it just queued and releases the held candidates, unless
                                // a relay candidate has already done so.
                                candidateHandler.postDelayed(this,2000);
                                ticks++;

                                //on second tick stop timer and send candidates

                                if(ticks>=2)
                                {

                                    candidateHandler.removeCallbacks(candidateTimer);

                                    if(!candidatesSent) {
                                        AppConfig.log.info("being sent setting candidates from timer");
                                        candidatesSent=true;
                                        addPendingRemoteCandidates();
                                        flushQueuedCandidates();
                                    }


                                }
                            }
                        };

                        candidateHandler.postDelayed(candidateTimer,2000);

                        // The remote SDP must be set as the offer before createAnswer. The
                        // answer's SDP then reaches onLocalDescription, which sends
                        // sendDirectCallAnswer.
                        SessionDescription sd = new SessionDescription(
                                SessionDescription.Type.OFFER, remotesdp);
                        peerClient.setRemoteDescription(sd);

                        peerClient.createAnswer();

                        // An incoming call is answered here, so its no-answer timer is no longer
                        // needed.
                        noAnswerHandler.removeCallbacks(noAnswerTimer);
                    }




                }
            });
            thread0.start();

        }
        catch (Exception ex)
        {
            ContactSyncManager.logException(ex);
        }
    }

    /**
     * With isHoldChange false, the value is the user's choice: it is stored in audioEnabled and
     * applied. With true, it is a hold change: false mutes and keeps the stored choice, and true
     * restores the stored choice.
     */
    public void applyAudioState(boolean userEnabled,boolean isHoldChange)
    {
        // Does nothing before startCall. For example, a user mute (false, false) stores false, a
        // hold (false, true) mutes, and an unhold (true, true) re-applies the stored false, so the
        // call stays muted.
        if(peerClient!=null) {
            try {
                //means setting explicitly
                if(!isHoldChange) {
                    audioEnabled = userEnabled;
                    peerClient.setAudioEnabled(userEnabled);
                }
                //means applying on hold changes.save old state
                else{
                    if(userEnabled)
                    {
                        peerClient.setAudioEnabled(audioEnabled);
                    }
                    else
                    {
                        peerClient.setAudioEnabled(userEnabled);
                    }
                }

            }
            catch (Exception ex)
            {
                ContactSyncManager.logException(ex);
            }
        }
    }

    public boolean rejectCall(String remoteNumber,String calldi,int statusCode,String statusDescription) {
        // The outgoing side ends its own callId toward the dialed number. The incoming side ends
        // the given calldi and first makes the given number the call peer. The participants list
        // (number, then call id) feeds the receiver branch of endCall. It returns false only if
        // sending the end throws, since endCall catches its own errors.
        try {
            if (isOutgoing) {
                signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 2, callId, AppConfig.timeSync.getCurrentTime(), statusCode, statusDescription);
            } else {
                AppConfig.callPeerNumber = remoteNumber;
                signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 2, calldi, AppConfig.timeSync.getCurrentTime(), statusCode, statusDescription);
            }

            List<String> participants = new ArrayList<>();
            participants.add(AppConfig.callPeerNumber);
            participants.add(calldi);
            endCall("UserTerminated",participants);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public void registerReceivers()
    {
        try
        {
            // A fresh receiver is registered for nine actions through separate filters.
            // Registration errors are swallowed, leaving the call without broadcast handling.
            callReceiver=new CallEventReceiver();


            IntentFilter filter = new IntentFilter(SignalNames.networkError);

            IntentFilter filter2 = new IntentFilter("directAudioVideoCallStartRessuccess");
            IntentFilter filter3 = new IntentFilter("directAudioVideoCallAnswerReq");
            IntentFilter filter5 = new IntentFilter("sendIceCandidatesInDirectAVCallReqsuccess");
            IntentFilter filter4 = new IntentFilter("directAudioVideoCallAnswerRessuccess");
            IntentFilter filter6 = new IntentFilter("directAudioVideoCallEndReq");
            IntentFilter filter7 = new IntentFilter("directAudioVideoCallStartResfailure");
            IntentFilter filter8 = new IntentFilter(SignalNames.loginResponse);

            IntentFilter filter9 = new IntentFilter(CallEvents.directAVCallHoldUnHoldRequest);

            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver , filter);

            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter2);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter3);

            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver,filter5);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter6);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter7);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter4);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter8);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, filter9);

        }
        catch (Exception ex)
        {

        }
    }

    public void handleRemoteAnswer(String sdp)
    {
        try
        {
            // Applies the callee's answer SDP, stops the no-answer timer and marks the call
            // answered. It resets answerTime, so the logged talk time counts from this moment,
            // then broadcasts callAnswered with the call id.
            AppConfig.log.info("remote sdp created1\n");
            AppConfig.log.info(sdp.toString());

            SessionDescription sd = new SessionDescription(
                    SessionDescription.Type.ANSWER, sdp);
            peerClient.setRemoteDescription(sd);

            //call removecallbacks for noanswertimer
            noAnswerHandler.removeCallbacks(noAnswerTimer);

            remoteAnswered=true;
            answerTime= AppConfig.timeSync.getCurrentTime();
            Intent intent = new Intent(SignalNames.callAnswered);
            intent.putExtra("callid",callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
        catch (Exception ex)
        {

        }
    }

    public void applyVideoState(boolean userEnabled,boolean isHoldChange)
    {
        // Mirrors applyAudioState, using videoEnabled as the stored choice and setVideoEnabled1 on
        // the client.
        if(peerClient!=null) {
            try {
                //means setting explicitly
                if(!isHoldChange) {
                    videoEnabled = userEnabled;
                    peerClient.setVideoEnabled1(userEnabled);
                }
                //means applying on hold changes.save old state
                else{
                    if(userEnabled)
                    {
                        peerClient.setVideoEnabled1(videoEnabled);
                    }
                    else
                    {
                        peerClient.setVideoEnabled1(userEnabled);
                    }
                }

            }
            catch (Exception ex)
            {
                ContactSyncManager.logException(ex);
            }
        }
    }


    public void addPendingRemoteCandidates()
    {
        try {
            // AppConfig.pendingRemoteCandidates buffers received candidates for any call. Only
            // records whose call id matches this call are applied and removed, and records of
            // other calls stay queued.
            if(!AppConfig.pendingRemoteCandidates.isEmpty())
            {
                List<IceCandidateRecord> toRemove=new ArrayList<>();
                AppConfig.log.info("CoreApis.incallicecandidates.size()" + AppConfig.pendingRemoteCandidates.size());

                for (int k = 0; k < AppConfig.pendingRemoteCandidates.size(); k++) {
                    IceCandidateRecord temp = AppConfig.pendingRemoteCandidates.get(k);

                    AppConfig.log.info("CoreApis.incallicecandidates my callid:" + callId);
                    AppConfig.log.info("CoreApis.incallicecandidates my ice callid:" + temp.getCallId());
                    AppConfig.log.info("CoreApis.incallicecandidates my ice candidate:" + temp.getCandidate());

                    //if in pending candidates there is any candidate for this call id than add it to the peer connection
                    if (temp.getCallId().equals(callId)) {
                        AppConfig.log.info("adding candidate:" + temp.getCandidate());
                        try {
                            AppConfig.log.info("candidate being receieved:" + temp.getCandidate());
                            // The record's candidate text has the shape onIceCandidate builds,
                            // {"ice":{"candidate":...}}. The "ice" value is read as text, parsed
                            // again, and its "candidate" field is taken.
                            JSONObject myObject = new JSONObject(temp.getCandidate());
                            String finalcandidatestr = myObject.getString("ice");
                            AppConfig.log.info("finalcandidate str1:" + finalcandidatestr);
                            JSONObject myObject2 = new JSONObject(finalcandidatestr);
                            String finalcandidatestr1 = myObject2.getString("candidate");
                            AppConfig.log.info("finalcandidate:" + finalcandidatestr1);


                            // Only the SDP line comes from the record. The sdpMid is always "" and
                            // the line index always 0.
                            IceCandidate remoteIceCandidate = new IceCandidate("", 0, finalcandidatestr1);
                            peerClient.addRemoteIceCandidate(remoteIceCandidate);

                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                        // A matching record is dropped even when parsing or adding failed, so it
                        // is not retried. Removal waits until after the loop so that deleting
                        // entries does not shift the indices being iterated.
                        toRemove.add(AppConfig.pendingRemoteCandidates.get(k));

                    }

                }

                AppConfig.log.info("removing candidate size:" + toRemove.size());


                for(IceCandidateRecord icecandidate:toRemove)
                {
                    AppConfig.pendingRemoteCandidates.remove(icecandidate);
                }
                toRemove.clear();

                AppConfig.log.info("CoreApis.incallicecandidates.size() here:" + AppConfig.pendingRemoteCandidates.size());
            }
        }
        catch (Exception ex)
        {

        }
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    // Send Ice candidate to the other participant.
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Every candidate is queued in both raw and JSON form before anything is decided, so
        // candidates held back now are still sent in order with a later batch.
        try {
            AppConfig.log.info("onIceCandidate:" + candidate.toString());

            // Each JSON field takes a position of this split. A missing position throws and is
            // caught, which leaves that field as "".
            String[] result = candidate.toString().split(":");

            String candidate1 = candidate.sdp.trim();
            AppConfig.log.info("candidate being sent:" + candidate1);
            MessageService messageService=new MessageService();
            pendingLocalCandidates.add(candidate1);



            JSONObject icenode = new JSONObject();

            icenode.put("candidate", candidate1);
            try {
                icenode.put("sdpMid", result[0]);
            } catch (Exception ex) {
                icenode.put("sdpMid", "");
            }

            try {
                icenode.put("sdpMLineIndex", result[1]);
            } catch (Exception ex) {
                icenode.put("sdpMLineIndex", "");
            }

            try {

                icenode.put("serverUrl", result[4]);
            } catch (Exception ex) {

                icenode.put("serverUrl", "");
            }
            JSONObject icesupernode = new JSONObject();
            icesupernode.put("ice", icenode);
            String formattedcandidatestr=icesupernode.toString();
            AppConfig.log.info("MEssage:" + formattedcandidatestr);
            pendingIceMessages.add(formattedcandidatestr);

            // On the answering side, until the first relay candidate or the fallback timer, a
            // non-relay candidate only stays queued and returns here. The first relay candidate
            // triggers addPendingRemoteCandidates once, then the whole queue is flushed below.
            if(!isOutgoing)
            {
                //check to see if this candidate is a relay candidate or not
                if(!candidate1.contains("typ relay") && !candidatesSent)
                {
                    AppConfig.log.info("being sent test waiting for relay candidate");
                    return;
                }
                //else send it

                else
                {

                    if(!candidatesSent)
                    {
                        candidatesSent=true;
                        AppConfig.log.info("being sent setting candidates from callback");
                        addPendingRemoteCandidates();

                    }


                }
            }


            // Both queues are drained and sent only when the stored login status is "1". Otherwise
            // they stay queued for the loginResponse handler, and a single reconnect is requested,
            // gated by signalingReady.
            String loginStatus = AppDatabaseHelper.getSettingString("setings_loginstatus");
            if (loginStatus.equals("1")) {

                List<String> candidateMessages = new ArrayList<>();

                if (!pendingLocalCandidates.isEmpty()) {

                    while (!pendingLocalCandidates.isEmpty()) {
                        String candi = pendingLocalCandidates.getFirst();

                        candidateMessages.add(candi);

                        pendingLocalCandidates.removeFirst();


                    }

                }
                //collect pending ice messages
                List<String> messages=new ArrayList<>();
                if(!pendingIceMessages.isEmpty()) {
                    while (!pendingIceMessages.isEmpty()) {
                        String iceMsg = pendingIceMessages.getFirst();
                        messages.add(iceMsg);

                        pendingIceMessages.removeFirst();
                    }
                }
                if (isOutgoing) {
                    messageService.sendDirectCallIceCandidates(AppConfig.callPeerNumber, candidateMessages, 0, String.valueOf(callId),messages);
                } else {
                    messageService.sendDirectCallIceCandidates(remoteNumber, candidateMessages, 0, String.valueOf(callId),messages);



                }

                candidateMessages.clear();
                messages.clear();



            } else {

                //reconnect when signaling ready is true only
                if (signalingReady) {

                    signalingReady = false;
                    ContactSyncManager.reconnectOnStart();
                }

            }


        }
        catch (Exception ex)
        {
            ContactSyncManager.logException(ex);
        }
    }

    /**
     * Sends the held candidates when the answering side's candidate timer fires, in the same way
     * as the tail of onIceCandidate. It copies each queue before clearing it, and it sends nothing
     * when no raw candidate is queued.
     */
    private void flushQueuedCandidates() {
        try {
            // When not logged in, the queues are kept for the loginResponse handler, and at most
            // one reconnect is requested until login succeeds again.
            if (!AppDatabaseHelper.getSettingString("setings_loginstatus").equals("1")) {
                if (signalingReady) {
                    signalingReady = false;
                    ContactSyncManager.reconnectOnStart();
                }
                return;
            }
            if (pendingLocalCandidates.isEmpty()) {
                return;
            }
            List<String> candidateMessages = new ArrayList<>(pendingLocalCandidates);
            pendingLocalCandidates.clear();
            List<String> messages = new ArrayList<>(pendingIceMessages);
            pendingIceMessages.clear();
            signaling.sendDirectCallIceCandidates(isOutgoing ? AppConfig.callPeerNumber : remoteNumber, candidateMessages, 0, String.valueOf(callId), messages);
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates)
    {

        AppConfig.log.info("Ice candidate removed");

    }

    /**
     * ICE recovery cancels any pending no-media timer, so a disconnect followed by a reconnect
     * within 30 seconds does not end the call.
     */
    @Override
    public void onIceConnected() {

        AppConfig.log.info("onIceConnected");
        iceDisconnected=false;

        noMediaHandler.removeCallbacks(noMediaTimer);
        Intent intent = new Intent(SignalNames.mediaConnected);
        intent.putExtra("callid",callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

    }

    /**
     * Gives the connection 30000 ms (30 seconds) to recover. If onIceConnected does not come
     * first, noMediaTimer ends the call with the NoMedia status.
     */
    @Override
    public void onIceDisconnected() {

        iceDisconnected=true;
        AppConfig.log.info("onIceDisconnected");
        noMediaHandler.postDelayed(noMediaTimer, 30000);


        Intent intent = new Intent(SignalNames.mediaDisconnected);
        intent.putExtra("callid",callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

    }

    //onsdpready giving local sdp to create offer or answer

    @Override
    public void onLocalDescription(final SessionDescription sdp) {


        // The outgoing side sends the offer as the call start to the dialed number. The incoming
        // side sends the answer to the static remoteNumber, stamped with answerTime.
        try
            {



                localSdp = sdp.description;
                AppConfig.log.info("local sdp created\n");
                if(isOutgoing) {

                    AppConfig.log.info("number to dial:" + AppConfig.callPeerNumber);
                    AppConfig.log.info("mycallid:" + callId);
                    signaling.sendDirectCallStart(AppConfig.callPeerNumber, 2, callId, sdp.description, true, AppConfig.timeSync.getCurrentTime());
                }
                else
                {
                    String remoteNumber=VideoCallController.remoteNumber;
                    int index=preferredIndex;
                    String mediaType=defaultMediaType;

                    signaling.sendDirectCallAnswer(remoteNumber, 2, callId,sdp.description,answerTime);
                }



            }

        catch (Exception ex)
        {
            ContactSyncManager.logException(ex);
        }
    }


    @Override
    public void onPeerConnectionClosed()
    {
        //No need to do here stuff related to connection closing as it will be handle from endCall
    }

    /**
     * Starts the 30-second no-media countdown and the mediaDisconnected broadcast only when
     * onIceDisconnected has not already done so for the current outage.
     */
    @Override
    public void onPeerConnectionError(final String description)
    {


        AppConfig.log.info("onIceConnection failure");

        if(!iceDisconnected) {
            noMediaHandler.postDelayed(noMediaTimer, 30000);
            Intent intent = new Intent(SignalNames.mediaDisconnected);
            intent.putExtra("callid", callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports)
    {
    }



}
