/*
 * Runs one WebRTC call whose video source is a screen capturer. startCall sets up audio routing,
 * renderers and timers, then starts a background thread that builds the peer connection from
 * stored media settings and either creates an offer or applies the received offer and answers it.
 * Signaling results arrive as local broadcasts that CallReceiver dispatches. The
 * PeerConnectionEvents callbacks send the local SDP and ICE candidates through signalingClient and
 * arm or cancel the no-media timer. Local candidates wait in two parallel queues until the login
 * status allows sending, while remote candidates are taken from AppConfig.pendingRemoteCandidates
 * by callId. endCall tears everything down and writes the call-log duration; several fields are
 * static, so every instance shares them.
 */
package com.example.call;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.model.IceCandidateRecord;
import com.example.services.CACommonService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.PeerConnectionClient;

/**
 * Receives the callbacks of the PeerConnectionClient it builds in startCall, so SDP, ICE and error
 * events come back to this object.
 */
public class CallSession2 implements PeerConnectionClient.PeerConnectionEvents{



    /**
     * Set from outside before startCall; createScreenCapturer builds a capturer only when this
     * equals Activity.RESULT_OK, and then uses mediaProjectionIntent.
     */
    public static int mediaProjectionResultCode;
    public static Intent mediaProjectionIntent;
    /**
     * Static, so the user's last mute and video choices carry over to later sessions; the
     * hold-restore branches of setAudioEnabled and setVideoEnabled read them.
     */
    public static boolean lastAudioEnabled = true;
    public static boolean lastVideoEnabled = true;
    public static List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
    /**
     * Set true when startCall selects the speaker, changed by setSpeakerphone, and reset to false
     * by endCall.
     */
    static boolean speakerphoneOn=false;
    /**
     * Static, like remoteNumber, so each instance sees the values written by the most recent
     * startCall; they choose between sending to callPeerNumber and to remoteNumber throughout.
     */
    public static boolean isOutgoing = false;
    public static String remoteNumber = "";

    public static int defaultIndex = 0;

    public static String defaultMediaType = "audio";
    /**
     * Set by onIceDisconnected and cleared by onIceConnected. onPeerConnectionError arms the
     * no-media timer only while this is false, so an outage that is already being timed is not
     * posted a second time.
     */
    boolean iceDisconnected = false;


    PeerConnectionClient.PeerConnectionParameters peerConnectionParams;
    EglBase eglBase;
    PeerConnectionClient peerConnectionClient;


    /**
     * Returns null when screen-capture permission was not granted (mediaProjectionResultCode is not
     * RESULT_OK) or when constructing the capturer throws. The peer connection is then created
     * without a video source.
     */
    @TargetApi(21)
    private VideoCapturer createScreenCapturer() {

        VideoCapturer videoCapturer = null;
        try {

            if (mediaProjectionResultCode == Activity.RESULT_OK) {
                videoCapturer = new ScreenCapturerAndroid(mediaProjectionIntent, new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        AppConfig.log.info("User revoked permission to capture the screen.");

                    }

                });
            } else {
                AppConfig.log.info("User didn't give permission to capture the screen.");
            }

        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }

        return videoCapturer;
    }




    /**
     * getRealMetrics needs API 17 and returns the full display size in pixels. Only startCall
     * calls this, on Lollipop and later and only when useScreenSize is true.
     */
    @TargetApi(17)
    private DisplayMetrics getScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) CACommonService.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        return metrics;
    }


    /**
     * Makes sure reconnectOnStart is requested once per logged-out period; a successful login
     * response sets it back to true.
     */
    boolean candidatesNeedSend = true;
    /**
     * Becomes true once, either on the first relay candidate in onIceCandidate or when
     * candidateTimerTask fires. After that, the side where isOutgoing is false stops holding back
     * its local candidates.
     */
    boolean candidatesSent = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be created
     * on a thread that has one. The same holds for the other handlers declared later.
     */
    final android.os.Handler candidateHandler = new android.os.Handler();

    Runnable candidateTimerTask;

    int pendingCounter = 0;

    int unusedCounter = 0;


    /**
     * Creates a fresh CallReceiver that replaces the field's instance and registers it with
     * LocalBroadcastManager for eight actions. endCall unregisters this same object. Failures are
     * swallowed, so a registration error leaves the call running without its signaling receivers.
     */
    public void registerCallReceivers(){

        try{
            callReceiver = new CallReceiver();
            IntentFilter netFilter = new IntentFilter(SignalNames.networkError);
            IntentFilter callFilterE = new IntentFilter("directAudioVideoCallStartRessuccess");
            IntentFilter callFilterB = new IntentFilter("directAudioVideoCallAnswerReq");
            IntentFilter callFilterC = new IntentFilter("sendIceCandidatesInDirectAVCallReqsuccess");
            IntentFilter callFilterD = new IntentFilter("directAudioVideoCallAnswerRessuccess");
            IntentFilter callFilterF = new IntentFilter("directAudioVideoCallEndReq");
            IntentFilter callFilterG = new IntentFilter("directAudioVideoCallStartResfailure");
            IntentFilter loginFilter = new IntentFilter(SignalNames.loginResponse);

            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, netFilter);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterE);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterB);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterC);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterF);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterG);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, callFilterD);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, loginFilter);
        }catch (Exception e){}

    }


    final android.os.Handler mainHandler = new android.os.Handler();

    /**
     * Only logs, and only when the argument equals SignalNames.networkError; the start-success
     * action that CallReceiver also passes here has no effect.
     */
    public void handleNetworkError(final String error){

        try{
            if(error.equals(SignalNames.networkError)){
                AppConfig.log.info("CSCLIENT_NETWORKERROR receieved");
            }
        }catch (Exception e){}

    }


    /**
     * callStartTime is the key that updateCallLogColumn uses to find this call's row, so it is
     * reset whenever a row is saved. callConnectedTime is the base for the stored duration of
     * answered calls.
     */
    long callStartTime = 0;
    long callConnectedTime = 0;




    /**
     * Decides whether endCall stores a real duration or "0". startCall presets it on the answering
     * branch, and onRemoteAnswer sets it on the offering branch.
     */
    boolean remoteAnswered = false;

    /**
     * Tears down in four stages, each in its own try block, so a failure in media release still
     * lets the peer connection close, the receivers unregister and the timers cancel. The last
     * stage writes the call log according to reason. param is read only in the unanswered
     * UserTerminated branch where isOutgoing is false.
     */
    public void endCall(String reason,List<String> param){

        try{
            ContactSyncManager.decrementForegroundCount();


            if(audioManager!=null){
                // Puts the platform audio mode back to normal before the WebRTC audio manager
                // stops.
                audioManager.setAudioMode(AudioManager.MODE_NORMAL);
                audioManager.stop();
            }


            speakerphoneOn = false;



            if(localRenderer!=null){
                localRenderer.release();
            }
            if(remoteRenderer!=null){
                remoteRenderer.release();
            }

            if(eglBase!=null){
                eglBase.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            AppConfig.log.info("Yes closing reason:"+reason);
            // Only the UserTerminated reason passes callId to close; every other reason uses the
            // no-argument overload.
            if(reason.equals("UserTerminated")) {
                peerConnectionClient.close(callId);
            }else{
                peerConnectionClient.close();
            }

        }catch(Exception e){
        }


        try{
            // Unregisters the receiver and cancels all three timers so that no late broadcast or
            // tick calls back into the ended session.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(callReceiver);
            noAnswerHandler.removeCallbacks(noAnswerTimeout);
            noMediaHandler.removeCallbacks(noMediaTimeout);
            candidateHandler.removeCallbacks(candidateTimerTask);
        }catch (Exception e){}


        // Drops this call's entry from the shared screen-share call registry.
        AppConfig.screenShareCalls.remove(callId);

        try{
            long finaldate = AppConfig.timeSync.currentTime();



            // This value is only logged; stored durations count from callConnectedTime instead.
            // Example: start 10,000 ms, connected 14,000 ms, end 74,000 ms gives 64 logged and 60
            // stored.
            String duration = String.valueOf((finaldate-callStartTime)/1000);

            AppConfig.log.info("difference in sec duration:"+duration);
            AppConfig.log.info("GlobalVariables.destinationnumbettocall:"+AppConfig.callPeerNumber);

            // A remote end request stores the connected duration if the call was answered, and "0"
            // if it was not.
            if(reason.equals(SignalNames.callEnded)){
                if(remoteAnswered) {
                    String duration1 = String.valueOf((finaldate - callConnectedTime) / 1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration",duration1);
                }else{
                    AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration","0");
                }
            }else if(reason.equals(SignalNames.callNoAnswer)){
                AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration","0");
                Intent intent = new Intent(SignalNames.callNoAnswer);
                intent.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            }else if(reason.equals("UserTerminated")){
                if(remoteAnswered){
                    String duration1 = String.valueOf((finaldate - callConnectedTime) / 1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration",duration1);
                }else{
                    // An unanswered session where isOutgoing is false gets a new call-log row
                    // instead of an update. param must hold the number at index 0 and the call id
                    // at index 1. rejectCall supplies both, but other callers pass an empty list,
                    // which throws here and is swallowed.
                    if(isOutgoing){
                        AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration","0");
                    }else{
                        // The new row is keyed by the current time rather than the session's start
                        // time.
                        callStartTime = AppConfig.timeSync.currentTime();

                        String title = "";
                        Cursor names = AppDatabaseHelper.getContactByNumber(param.get(0));

                        // Takes contact_name from the first matching contact. No match, or an
                        // empty name, leaves the title as "Unknown".
                        if (names.getCount() > 0) {
                            names.moveToNext();
                            title = names.getString(names.getColumnIndexOrThrow("contact_name"));
                        }
                        names.close();

                        if(title.equals("")){
                            title = "Unknown";

                        }

                        AppDatabaseHelper.saveCallLog(title,param.get(0),"INCOMING VIDEO CALL",callStartTime,"0","",param.get(1));

                        Intent intent = new Intent(SignalNames.callLogUpdated);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }

                }
            }else if(reason.equals(SignalNames.callNoMedia)){
                if(remoteAnswered) {
                    String duration1 = String.valueOf((finaldate - callConnectedTime) / 1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration",duration1);
                }else{
                    AppDatabaseHelper.updateCallLogColumn(callStartTime,"calllog_duration","0");
                }
                Intent intent = new Intent(SignalNames.callNoMedia);
                intent.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            }


        }catch (Exception e){}

    }


    /**
     * Needs both peerConnectionClient and audioManager to be non-null, or nothing changes. Turning
     * the speaker off picks Bluetooth, then a wired headset, then the earpiece, whichever is
     * present first. If none is present, the flag turns false but the current device is kept.
     */
    public void setSpeakerphone(boolean on){

        try{
            if (peerConnectionClient != null && audioManager!=null) {
                if (on) {
                    speakerphoneOn=true;
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                } else {
                    speakerphoneOn=false;
                    if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)){
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                    }else if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)){
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                    }else if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)){
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
            }

        }catch(Exception e){
            ContactSyncManager.logException(e);
        }

    }




    /**
     * UI work such as renderer setup and timer posting runs on the calling thread, which needs a
     * Looper because the handlers were created there. Database reads and peer connection creation
     * run on a new background thread started at the end. Renderers and layouts must be non-null;
     * the layouts are not used by the shown code.
     */
    public void startCall(final boolean outgoing,final String peerNumber,final String dialedNumber,final String sdp,final String callId,final CSSurfaceViewRenderer localRender,final CSSurfaceViewRenderer remoteRender,final CSPercentFrameLayout localRenderLayout, final CSPercentFrameLayout remoteRenderLayout){


        try{


            // The background thread replaces this client with a second instance. Until then,
            // methods that check peerConnectionClient for null see this unconfigured one.
            peerConnectionClient = new PeerConnectionClient();


            // Both times start equal. onRemoteAnswer later moves callConnectedTime on the offering
            // side, while the answering side keeps it and sends it in sendDirectCallAnswer.
            callStartTime = AppConfig.timeSync.currentTime();
            callConnectedTime = AppConfig.timeSync.currentTime();

            this.callId = callId;
            this.isOutgoing = outgoing;
            this.remoteNumber =  peerNumber;

            // Registering before any signaling goes out ensures the start response and the answer,
            // which follow the offer sent from onLocalDescription, reach CallReceiver.
            registerCallReceivers();




            // On the outgoing branch, callPeerNumber holds dialedNumber. On the other branch, it holds
            // the remote destination, and remoteAnswered is preset because that branch answers an
            // offer it has already received.
            if (outgoing){
                AppConfig.callPeerNumber = dialedNumber;
            }else {
                AppConfig.callPeerNumber = peerNumber;
                remoteAnswered = true;
            }


            audioManager = new AppRTCAudioManager(CACommonService.appContext);






            eglBase =  EglBase.create();


            if (audioManager != null) {

                // Calls start on the speakerphone; setSpeakerphone(false) switches to a headset or
                // the earpiece.
                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                speakerphoneOn=true;
             } else {
                AppConfig.log.info("YES audioManager is null");
             }





            // Both renderers share the one EglBase context, so eglBase must outlive them. endCall
            // releases the renderers before eglBase.
            localRender.init(eglBase.getEglBaseContext(), null);
            remoteRender.init(eglBase.getEglBaseContext(), null);

            // Places the local preview's surface above the remote surface so the preview draws on
            // top of the remote video.
            localRender.setZOrderMediaOverlay(true);

            localRenderer = localRender;
            remoteRenderer = remoteRender;



            // The remote view uses the scalingType field (aspect fill by default), while the local
            // view keeps the whole frame with aspect fit.
            remoteRender.setScalingType(scalingType);
            remoteRender.setMirror(false);

            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localRender.setMirror(false);


            localRender.requestLayout();
            remoteRender.requestLayout();




            // Reposts itself every noAnswerIntervalMs before it counts. With the 1000 ms default,
            // the 30th tick comes at about 30 s and sends an end with status 487. The endCall that
            // follows removes the repost just queued, so the timer stops there.
            noAnswerTimeout = new Runnable() {
                int ticks = 0;
                @Override
                public void run() {
                    noAnswerHandler.postDelayed(this,noAnswerIntervalMs);



                    ticks++;

                    if (ticks >= 30){

                        signalingClient.sendDirectCallEnd(AppConfig.callPeerNumber,2,callId, AppConfig.timeSync.currentTime(),487,"NoAnswer");


                        List<String> nullParam = new ArrayList<String>();
                        endCall(SignalNames.callNoAnswer,nullParam);
                    }

                }
            };

            // Posted on both branches; the answering branch removes it after createAnswer, and
            // onRemoteAnswer removes it on the offering branch.
            noAnswerHandler.postDelayed(noAnswerTimeout,noAnswerIntervalMs);



            // Not posted here. onIceDisconnected and onPeerConnectionError post it with a 30 s
            // delay, and onIceConnected cancels it. When it runs, it sends an end with status 415
            // and calls endCall.
            noMediaTimeout = new Runnable() {
                @Override
                public void run() {
                    noMediaHandler.removeCallbacks(noMediaTimeout);

                    // The peer address depends on direction. Outgoing sessions use
                    // AppConfig.callPeerNumber, which was set to dialedNumber. The other direction uses
                    // remoteNumber.
                    if(isOutgoing){
                        signalingClient.sendDirectCallEnd(AppConfig.callPeerNumber,2,callId, AppConfig.timeSync.currentTime(),415,"NoMedia");
                    }else{
                        signalingClient.sendDirectCallEnd(remoteNumber,2,callId, AppConfig.timeSync.currentTime(),415,"NoMedia");
                    }

                    List<String> nullParam = new ArrayList<String>();
                    endCall(SignalNames.callNoMedia,nullParam);

                }
            };







            // Keeps database reads and peer connection factory setup off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Create peer connection factory.



                    String preferedAudioCodec = "OPUS";
                    String preferedVideoCodec = "VP8";



                    // Defaults used when settings are missing or unreadable.
                    int convertedWidth = 320;
                    int convertedHeight = 240;


                    try {
                        preferedAudioCodec = AppDatabaseHelper.getMediaSettingString("mediasettings_prefaudiocodec");
                        preferedVideoCodec = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideocodec");

                        String videowidth = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideowidth");
                        String videoheight = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideolength");

                        // An empty setting becomes 0, and any zero dimension resets both to
                        // 320x240. Example: width "640" and height "" give 640x0, then 320x240. A
                        // non-numeric width throws, is caught, and leaves both defaults, because
                        // the height assignment is never reached.
                        if(!videowidth.equals("")){
                            convertedWidth = Integer.parseInt(videowidth);
                        }else{
                            convertedWidth = 0;
                        }

                        if(!videoheight.equals("")){
                            convertedHeight = Integer.parseInt(videoheight);
                        }else{
                            convertedHeight = 0;
                        }


                    }catch (Exception e){}


                    // An empty stored codec name falls back to OPUS for audio or VP8 for video.
                    if(preferedAudioCodec.equals("")) {
                        preferedAudioCodec = "OPUS";
                    }

                    if(preferedVideoCodec.equals("")) {
                        preferedVideoCodec = "VP8";
                    }


                    if(convertedWidth == 0 || convertedHeight == 0){
                        convertedWidth = 320;
                        convertedHeight = 240;
                    }


                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // When enabled, the real display size in pixels replaces the configured
                        // capture size, so the shared screen is captured at native resolution.
                        if(useScreenSize){
                            DisplayMetrics metrics = getScreenMetrics();
                            convertedWidth = metrics.widthPixels;
                            convertedHeight = metrics.heightPixels;
                        }

                    }


                    AppConfig.log.info("My preferedwidth:" + preferedAudioCodec);
                    AppConfig.log.info("My preferedheight:" + preferedVideoCodec);
                    AppConfig.log.info("My preferedwidth:" + convertedWidth);
                    AppConfig.log.info("My preferedheight:" + convertedHeight);


                    // The positional flags are interpreted by PeerConnectionClient. The values
                    // resolved above supply the width, height, video codec and audio codec
                    // arguments.
                    peerConnectionParams = new PeerConnectionClient.PeerConnectionParameters(true, false, false, convertedWidth, convertedHeight, 15, 1000, preferedVideoCodec, true, false, 1000, preferedAudioCodec, false, false, true, false, false, false, true,false);


                    peerConnectionClient = new PeerConnectionClient();
                    // Registers this object as the event listener, which is how onLocalDescription
                    // and the ICE callbacks reach this class.
                    peerConnectionClient.createPeerConnectionFactory(CACommonService.appContext, peerConnectionParams, CallSession2.this);





                    // May be null, in which case the connection is created without a video source.
                    VideoCapturer videoCapturer = createScreenCapturer();



                    peerConnectionClient.createPeerConnection(localRender, remoteRender, videoCapturer, null);



                    // This repeats the callPeerNumber assignment made in startCall on the UI thread.
                    // The offer is created on the outgoing branch, so onLocalDescription sends
                    // it through sendDirectCallStart.
                    if (outgoing){
                        AppConfig.callPeerNumber = dialedNumber;
                        peerConnectionClient.createOffer();
                    }else {
                        AppConfig.callPeerNumber = peerNumber;


                        final  String remoteSdp = sdp;


                        // Runs every 2000 ms and acts on the second tick, about 4 s after posting.
                        // If no relay candidate has triggered delivery by then, the remote
                        // candidates buffered in AppConfig.pendingRemoteCandidates are applied anyway.
                        candidateTimerTask = new Runnable() {
                            int ticks = 0;
                            @Override
                            public void run() {
                                candidateHandler.postDelayed(this,2000);
                                ticks++;

                                if (ticks >= 2){

                                    candidateHandler.removeCallbacks(candidateTimerTask);

                                    if(!candidatesSent){
                                        AppConfig.log.info("being sent setting candidates from timer");
                                        candidatesSent = true;
                                        addPendingRemoteCandidates();
                                        sendQueuedLocalCandidates();
                                    }

                                }

                            }
                        };
                        candidateHandler.postDelayed(candidateTimerTask,2000);



                        // The received SDP is applied as the remote OFFER before createAnswer. The
                        // resulting answer comes back through onLocalDescription and is sent with
                        // sendDirectCallAnswer.
                        SessionDescription sdp1 = new SessionDescription(SessionDescription.Type.OFFER,  remoteSdp);
                        peerConnectionClient.setRemoteDescription(sdp1);
                        peerConnectionClient.createAnswer();

                        // The answering side needs no no-answer timeout, since it has already
                        // accepted the call.
                        noAnswerHandler.removeCallbacks(noAnswerTimeout);

                    }
                }
            }).start();





        }catch (Exception e){

            ContactSyncManager.logException(e);
        }


    }


    boolean localAudioOn = true;
    /**
     * When isHoldChange is false, the user's choice is stored in lastAudioEnabled and applied. When
     * isHoldChange is true, enabling restores that stored choice instead of forcing audio on, so a user
     * mute survives a temporary system disable. Disabling always applies.
     */
    public void setAudioEnabled(boolean enabled,boolean isHoldChange){
        try
        {

            if (peerConnectionClient != null) {
                if(!isHoldChange){
                    lastAudioEnabled = enabled;
                    peerConnectionClient.setAudioEnabled(enabled);
                }else{
                    if(enabled){
                        peerConnectionClient.setAudioEnabled(lastAudioEnabled);
                    }else {
                        peerConnectionClient.setAudioEnabled(enabled);
                    }
                }
            }

        }catch (Exception e){

            ContactSyncManager.logException(e);
        }

    }




    /**
     * Outgoing sessions reply with the stored callId and callPeerNumber. Otherwise callPeerNumber is
     * overwritten with destinationnumber and destinationcallid is used. endCall then receives that
     * number and id as param[0] and param[1].
     */
    public boolean rejectCall(String destinationnumber,String destinationcallid,int statuscode,String statusmsg) {


        // Stays false only when something before the final assignment throws; endCall swallows its
        // own errors.
        boolean success = false;
        try{
            if (isOutgoing) {
                signalingClient.sendDirectCallEnd(AppConfig.callPeerNumber, 2, callId, AppConfig.timeSync.currentTime(), statuscode, statusmsg);
            }else{
                AppConfig.callPeerNumber = destinationnumber;
                signalingClient.sendDirectCallEnd(AppConfig.callPeerNumber, 2, destinationcallid, AppConfig.timeSync.currentTime(),statuscode, statusmsg);
            }






            List<String> retMessage = new ArrayList<String>();
            // On the outgoing branch this list still carries destinationcallid. endCall reads the
            // list only when isOutgoing is false, so that value is not used there.
            retMessage.add(AppConfig.callPeerNumber);
            retMessage.add(destinationcallid);
            endCall("UserTerminated",retMessage);





            success = true;
        }catch(Exception e){}


        return success;


    }




    CSSurfaceViewRenderer localRenderer = null;
    CSSurfaceViewRenderer remoteRenderer = null;

    /**
     * Scans the shared pending list for records whose callId matches this session and feeds each
     * one to the peer connection. Matches are collected first and removed after the loop, so the
     * index-based loop does not skip elements. A record whose JSON fails to parse is still
     * removed, so a malformed entry is dropped rather than retried. An empty list does nothing.
     */
    public void addPendingRemoteCandidates(){

        try{

            if(!AppConfig.pendingRemoteCandidates.isEmpty()){

                List<IceCandidateRecord> deletedPending = new ArrayList<IceCandidateRecord>();

                AppConfig.log.info("CoreApis.incallicecandidates.size()"+AppConfig.pendingRemoteCandidates.size());
                for(int i=0;i<AppConfig.pendingRemoteCandidates.size();i++){

                    IceCandidateRecord m = AppConfig.pendingRemoteCandidates.get(i);

                    AppConfig.log.info("CoreApis.incallicecandidates my callid:"+callId);
                    AppConfig.log.info("CoreApis.incallicecandidates my ice callid:"+m.getCallId());
                    AppConfig.log.info("CoreApis.incallicecandidates my ice candidate:"+m.getCandidate());

                    if(m.getCallId().equals(callId)){

                        AppConfig.log.info("adding candidate:"+m.getCandidate());


                        try {
                            AppConfig.log.info("candidate being receieved:"+m.getCandidate());

                            // Expected shape: an outer object whose "ice" field holds the inner
                            // JSON, whose "candidate" field is the SDP candidate line. getString
                            // returns the inner value as text either way.
                            JSONObject candidateInfo = new JSONObject(m.getCandidate());
                            String iceInfo = candidateInfo.getString("ice");

                            AppConfig.log.info("finalcandidate str1:"+iceInfo);

                            JSONObject candidateInfo1 = new JSONObject(iceInfo);

                            String finalCandidate = candidateInfo1.getString("candidate");

                            AppConfig.log.info("finalcandidate:"+finalCandidate);

                            // The candidate is added with an empty sdpMid and m-line index 0; the
                            // sdpMid and sdpMLineIndex values carried in the message are not read.
                            peerConnectionClient.addRemoteIceCandidate(new IceCandidate("", 0, finalCandidate));
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                        deletedPending.add(AppConfig.pendingRemoteCandidates.get(i));
                    }

                }

                AppConfig.log.info("removing candidate size:"+deletedPending.size());
                for(IceCandidateRecord s:deletedPending){

                    // remove(Object) removes the first element equal to s, so each collected
                    // record takes out one entry.
                    AppConfig.pendingRemoteCandidates.remove(s);
                }

                deletedPending.clear();


                AppConfig.log.info("CoreApis.incallicecandidates.size() here:"+AppConfig.pendingRemoteCandidates.size());
            }
        }catch (Exception e){}

    }



    /**
     * Applies the remote answer, stops the no-answer timer, marks the call answered and stamps
     * callConnectedTime, which endCall uses as the start of the stored duration. Listeners then
     * get callAnswered with the call id.
     */
    public void onRemoteAnswer(String sdpanswer){

        try{
            AppConfig.log.info("remote sdp created1\n");
            AppConfig.log.info(sdpanswer.toString());
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpanswer);
            peerConnectionClient.setRemoteDescription(sdp);


            noAnswerHandler.removeCallbacks(noAnswerTimeout);

            remoteAnswered = true;


            callConnectedTime = AppConfig.timeSync.currentTime();

            Intent intent = new Intent(SignalNames.callAnswered);
            intent.putExtra("callid", callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

        }catch (Exception e){}

    }


    /**
     * Same isHoldChange rule as setAudioEnabled, using lastVideoEnabled. A restore after a temporary
     * disable returns the user's earlier video choice.
     */
    public void setVideoEnabled(boolean enabled,boolean isHoldChange){

        try
        {
            if (peerConnectionClient != null) {
                if(!isHoldChange){
                    lastVideoEnabled = enabled;
                    peerConnectionClient.setVideoEnabled1(enabled);
                }else {
                    if(enabled){
                        peerConnectionClient.setVideoEnabled1(lastVideoEnabled);
                    }else{
                        peerConnectionClient.setVideoEnabled1(enabled);
                    }
                }
            }

        }catch (Exception e){

            ContactSyncManager.logException(e);
        }

    }



    /**
     * Dispatches the broadcasts registered in registerCallReceivers by action string. Each branch
     * runs inside one try block, so a missing extra or a database error drops that broadcast
     * silently.
     */
    public class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try{
                AppConfig.log.info("Yes Something receieved in RecentReceiver");


                if(intent.getAction().equals(SignalNames.networkError)) {
                    handleNetworkError(SignalNames.networkError);
                }else if(intent.getAction().equals("directAudioVideoCallStartRessuccess")) {
                    handleNetworkError("directAudioVideoCallStartRessuccess");

                    String title = "";
                    Cursor names = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);

                    if (names.getCount() > 0) {
                        names.moveToNext();
                        title = names.getString(names.getColumnIndexOrThrow("contact_name"));
                    }

                    names.close();

                    if(title.equals("")){
                        title = "Unknown";
                    }


                    // Resetting callStartTime to the saved row's timestamp lets later
                    // updateCallLogColumn calls in endCall find this row.
                    callStartTime = AppConfig.timeSync.currentTime();
                    AppDatabaseHelper.saveCallLog(title,AppConfig.callPeerNumber,"OUTGOING VIDEO CALL",callStartTime,"0","",String.valueOf(callId));
                }else if(intent.getAction().equals("directAudioVideoCallAnswerReq")) {

                    String mynumber = AppDatabaseHelper.getSettingString("setings_phoneNumber");

                    // Acts only on answers addressed to this device's own number, as stored in the
                    // setting "setings_phoneNumber".
                    if (intent.getStringExtra("dstnumber").equals(mynumber)) {
                        onRemoteAnswer(intent.getStringExtra("sdp"));
                    }
                }else if(intent.getAction().equals("directAudioVideoCallAnswerRessuccess")) {
                    String title = "";
                    Cursor names = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);

                    if (names.getCount() > 0) {
                        names.moveToNext();
                        title = names.getString(names.getColumnIndexOrThrow("contact_name"));
                    }
                    names.close();

                    if(title.equals("")){
                        title = "Unknown";
                    }

                    callStartTime = AppConfig.timeSync.currentTime();

                    AppDatabaseHelper.saveCallLog(title,AppConfig.callPeerNumber,"INCOMING VIDEO CALL",callStartTime,"0","",String.valueOf(callId));
                }else if(intent.getAction().equals("directAudioVideoCallEndReq")){
                    // Ignores end requests for other calls; a match ends this session with
                    // callEnded.
                    if(callId.equals(intent.getStringExtra("callid"))){
                        List<String> nullParam = new ArrayList<String>();
                        endCall(SignalNames.callEnded,nullParam);
                    }
                }else if(intent.getAction().equals("sendIceCandidatesInDirectAVCallReqsuccess")){
                    // New remote candidates have been stored, so they are applied immediately,
                    // whatever the state of candidatesSent.
                    addPendingRemoteCandidates();
                }else if(intent.getAction().equals(SignalNames.loginResponse)){
                    // After a successful login, candidatesNeedSend is re-armed and any local
                    // candidates queued while logged out are drained and sent in one message.
                    String success = intent.getStringExtra("RESULT");

                    if(success.equals("success")){

                        candidatesNeedSend = true;


                        List<String> localCandidates = new ArrayList<String>();

                        if(!localIceQueue.isEmpty()){
                            while(!localIceQueue.isEmpty()){
                                localCandidates.add(localIceQueue.getFirst());
                                localIceQueue.removeFirst();
                            }
                        }

                        List<String> localCandidateMessages = new ArrayList<String>();

                        if(!localIceMessageQueue.isEmpty()){
                            while(!localIceMessageQueue.isEmpty()){
                                localCandidateMessages.add(localIceMessageQueue.getFirst());
                                localIceMessageQueue.removeFirst();
                            }
                        }


                        if(!localCandidates.isEmpty()){

                            AppConfig.log.info("Yes candidates sent after switching");
                            if(isOutgoing){
                                signalingClient.sendDirectCallIceCandidates(AppConfig.callPeerNumber, localCandidates, 0, String.valueOf(callId),localCandidateMessages);
                            }else{
                                signalingClient.sendDirectCallIceCandidates(remoteNumber, localCandidates, 0, String.valueOf(callId),localCandidateMessages);
                            }

                            localCandidates.clear();
                            localCandidates.clear();
                        }

                    }

                }
            }catch (Exception e){}

        }
    }


    /**
     * Replaced by a fresh instance each time registerCallReceivers runs.
     */
    CallReceiver callReceiver = new CallReceiver();



    public CallSession2() {

    }


    com.example.messaging.MessageService signalingClient = new com.example.messaging.MessageService();

    Random random = new Random();


    List<IceCandidate> pendingIceCandidates = new ArrayList<IceCandidate>();
    List<IceCandidate> receivedIceCandidates = new ArrayList<IceCandidate>();


    List<String> pendingStrings = new ArrayList<String>();

    AppRTCAudioManager audioManager = null;


    /**
     * When true, startCall captures at the device's real screen size instead of the configured
     * dimensions.
     */
    boolean useScreenSize = false;



    /**
     * Empty until startCall stores the id; it is matched against incoming end requests and pending
     * remote candidates.
     */
    String callId = "";

    /**
     * The offering side sends its SDP as a call start to callPeerNumber. The answering side sends
     * it as an answer to remoteNumber with callConnectedTime.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {

        try{
            localSdp = sdp.description;
            AppConfig.log.info("local sdp created\n");





            if (isOutgoing){
                AppConfig.log.info("number to dial:"+AppConfig.callPeerNumber);
                AppConfig.log.info("mycallid:"+callId);

                signalingClient.sendDirectCallStart(AppConfig.callPeerNumber,2,callId, sdp.description,true,AppConfig.timeSync.currentTime());

            }else {

                signalingClient.sendDirectCallAnswer(remoteNumber, 2, callId, sdp.description, callConnectedTime);
            }



        }catch (Exception e){
            ContactSyncManager.logException(e);
        }

    }

    String localSdp = "";

    @Override
    public void onIceCandidate(final IceCandidate candidate) {

        try{

            AppConfig.log.info("onIceCandidate:"+candidate.toString());

            // Positions 0, 1 and 4 of this split are stored as sdpMid, sdpMLineIndex and
            // serverUrl. A missing position throws, and that field is stored as an empty string.
            String[] candidateInfo = candidate.toString().split(":");

            String finalCandidate = candidate.sdp.trim();

            AppConfig.log.info("candidate being sent:" + finalCandidate);

            // Sending goes through this fresh MessageService instance, not through
            // signalingClient.
            com.example.messaging.MessageService manager = new  com.example.messaging.MessageService();


            // The raw candidate line and its JSON message are appended in step, so the two queues
            // stay index-aligned. sendDirectCallIceCandidates receives both lists in the same order.
            localIceQueue.add(finalCandidate);


            JSONObject iceCandidateJSON = new JSONObject();
            iceCandidateJSON.put("candidate",finalCandidate);

            try{
                iceCandidateJSON.put("sdpMid",candidateInfo[0]);
            }catch(Exception e){
                iceCandidateJSON.put("sdpMid","");
            }


            try{
                iceCandidateJSON.put("sdpMLineIndex",candidateInfo[1]);
            }catch(Exception e){
                iceCandidateJSON.put("sdpMLineIndex","");
            }

            try{
                iceCandidateJSON.put("serverUrl",candidateInfo[4]);
            }catch(Exception e){
                iceCandidateJSON.put("serverUrl","");
            }





            // Wrapping the candidate in an "ice" object matches the shape that
            // addPendingRemoteCandidates unwraps on receipt: outer JSON, then "ice" as a string,
            // then "candidate".
            JSONObject iceCandidateJSON2 = new JSONObject();
            iceCandidateJSON2.put("ice",iceCandidateJSON);


            String textMesaage = iceCandidateJSON2.toString();

            AppConfig.log.info("MEssage:"+textMesaage);

            localIceMessageQueue.add(textMesaage);

            // On the side where isOutgoing is false, each candidate is queued but not sent until a
            // candidate containing "typ relay" arrives or candidateTimerTask fires. The early
            // return skips the bulk send, so host and srflx candidates accumulate and leave
            // together with the first relay candidate or the timer.
            if(!isOutgoing){
                if(!finalCandidate.contains("typ relay") && !candidatesSent){
                    AppConfig.log.info("being sent test waiting for relay candidate");
                    return;
                }


                if(!candidatesSent){
                    candidatesSent = true;
                    AppConfig.log.info("being sent setting candidates from callback");
                    addPendingRemoteCandidates();
                }


            }




            // Login status "1" drains both queues into one send. Otherwise the candidates stay
            // queued and a reconnect is requested once; the login-response branch of CallReceiver
            // flushes them later.
            if(AppDatabaseHelper.getSettingString("setings_loginstatus").equals("1")){

                List<String> localCandidates = new ArrayList<String>();

                if(!localIceQueue.isEmpty()){
                    while(!localIceQueue.isEmpty()){
                        localCandidates.add(localIceQueue.getFirst());
                        localIceQueue.removeFirst();
                    }
                }

                List<String> localCandidateMessages = new ArrayList<String>();

                if(!localIceMessageQueue.isEmpty()){
                    while(!localIceMessageQueue.isEmpty()){
                        localCandidateMessages.add(localIceMessageQueue.getFirst());
                        localIceMessageQueue.removeFirst();
                    }
                }



                if(isOutgoing){
                    manager.sendDirectCallIceCandidates(AppConfig.callPeerNumber, localCandidates, 0, String.valueOf(callId),localCandidateMessages);
                }else{
                    manager.sendDirectCallIceCandidates(remoteNumber, localCandidates, 0, String.valueOf(callId),localCandidateMessages);
                }

                localCandidates.clear();
                localCandidateMessages.clear();

            }else{
                if(candidatesNeedSend){
                    candidatesNeedSend = false;

                    ContactSyncManager.reconnectOnStart();
                }
            }

        }catch(Exception e){

            ContactSyncManager.logException(e);
        }

    }

    /**
     * Does the same flush as onIceCandidate for the candidate timer: it copies both queues, clears
     * them, then sends once. It returns early when logged out, after requesting a reconnect once,
     * or when nothing is queued.
     */
    private void sendQueuedLocalCandidates(){
        try{
            if(!AppDatabaseHelper.getSettingString("setings_loginstatus").equals("1")){
                if(candidatesNeedSend){
                    candidatesNeedSend = false;
                    ContactSyncManager.reconnectOnStart();
                }
                return;
            }
            if(localIceQueue.isEmpty()){
                return;
            }
            List<String> localCandidates = new ArrayList<String>(localIceQueue);
            List<String> localCandidateMessages = new ArrayList<String>(localIceMessageQueue);
            localIceQueue.clear();
            localIceMessageQueue.clear();
            signalingClient.sendDirectCallIceCandidates(isOutgoing ? AppConfig.callPeerNumber : remoteNumber, localCandidates, 0, String.valueOf(callId),localCandidateMessages);
        }catch(Exception e){
            ContactSyncManager.logException(e);
        }
    }

    boolean waitForAnswer = true;

    /**
     * Interval in ms between no-answer ticks; the timer acts on the 30th tick, so the timeout
     * scales with this value.
     */
    int noAnswerIntervalMs = 1000;
    Runnable noAnswerTimeout;
    final android.os.Handler noAnswerHandler = new android.os.Handler();


    Runnable noMediaTimeout;
    final android.os.Handler noMediaHandler = new android.os.Handler();



    /**
     * Cancels any pending no-media timeout, so a reconnect within 30 s keeps the call alive, then
     * broadcasts mediaConnected.
     */
    @Override
    public void onIceConnected() {
        AppConfig.log.info("onIceConnected");
        iceDisconnected = false;

        noMediaHandler.removeCallbacks(noMediaTimeout);


        Intent intent = new Intent(SignalNames.mediaConnected);
        intent.putExtra("callid", callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    /**
     * Starts the 30 s no-media countdown. Example: a disconnect at 0 s followed by onIceConnected
     * at 12 s cancels it; no reconnect by 30 s ends the call with callNoMedia.
     */
    @Override
    public void onIceDisconnected() {

        iceDisconnected = true;
        noMediaHandler.postDelayed(noMediaTimeout,30000);


        Intent intent = new Intent(SignalNames.mediaDisconnected);
        intent.putExtra("callid", callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }



    /**
     * Raw candidate lines and their JSON messages, kept in the same order. Every flush drains or
     * clears both queues together.
     */
    LinkedList<String> localIceQueue = new LinkedList<String>();
    LinkedList<String> localIceMessageQueue = new LinkedList<String>();




    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        AppConfig.log.info("Ice candidate removed");
    }


    @Override
    public void onPeerConnectionClosed() {
    }


    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    /**
     * Applied to the remote renderer in startCall.
     */
    RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    boolean mirrorEnabled = true;

    /**
     * Treats a peer connection error like an ICE disconnect: the no-media countdown starts and
     * mediaDisconnected is broadcast, unless a disconnect is already being timed.
     */
    @Override
    public void onPeerConnectionError(final String description) {

        AppConfig.log.info("onIceConnection failure");

        if(!iceDisconnected){
            noMediaHandler.postDelayed(noMediaTimeout,30000);


            Intent intent = new Intent(SignalNames.mediaDisconnected);
            intent.putExtra("callid", callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }



    }
}
