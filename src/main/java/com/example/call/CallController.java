/*
 * Runs one live video stream over WebRTC, either as the publisher (outgoing) or as a viewer
 * (incoming). startCall registers a broadcast receiver, sets up renderers and audio, then builds
 * the peer connection on a worker thread: the publisher creates an offer, and a viewer asks the
 * server to join. Signaling replies arrive as local broadcasts in StreamReceiver, which feeds
 * remote SDP and ICE candidates into the peer connection. Local ICE candidates are queued in
 * pendingCandidates and sent only once a stream id is known and the user is logged in. ICE
 * disconnects and peer errors arm a 30-second teardown. stopCall releases media, logs the call and
 * broadcasts the end reason.
 */
package com.example.call;

import android.annotation.TargetApi;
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
import com.example.config.ServerEvents;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.messaging.ResponseHandler;
import com.example.model.IceCandidateRecord;
import com.example.proto.Messages;
import com.example.proto.ImageProto;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.PeerConnectionClient;

/**
 * Receives PeerConnectionClient callbacks. Those callbacks and the StreamReceiver broadcasts read
 * and change the same fields, such as streamId, pendingCandidates and the flags, so their order of
 * arrival decides what is sent.
 */
public class CallController implements PeerConnectionClient.PeerConnectionEvents {
    /**
     * Static, like the three flags below, so every controller instance shares one value. Set only
     * by the speaker-selection paths in startCall, setSpeakerphone and stopCall.
     */
    static boolean speakerOn = false;
    /**
     * Last mic and camera state chosen by the user. Hold changes read these values back so that
     * un-holding does not undo a user mute.
     */
    public static boolean audioEnabled = true, videoEnabled = true;
    /**
     * True on the publisher side. Many methods branch on it, including candidate sending, the
     * teardown signal and what onLocalDescription sends.
     */
    public static boolean isOutgoing = false;
    /**
     * Kept so that stopCall can release both renderers. Only the renderer for this side's role is
     * initialised in startCall.
     */
    CSSurfaceViewRenderer localRenderer = null, remoteRenderer = null;
    /**
     * disconnected is true between onIceDisconnected and onIceConnected. candidateSendAllowed
     * limits reconnect attempts to one until a successful login. candidateSent makes the cached
     * remote candidates apply only once on the viewer side.
     */
    boolean disconnected = false, candidateSendAllowed = true, candidateSent = false;
    int counterA = 0, counterB = 0;
    /**
     * Wall-clock times from AppConfig.timeSync, in milliseconds. startTimeMillis is the base for
     * the call duration saved in stopCall.
     */
    long startTimeMillis = 0, answerTimeMillis = 0;
    /**
     * disconnectTask is built in startCall and posted with a 30-second delay on disconnectHandler.
     * It is removed when ICE reconnects or the call stops.
     */
    Runnable disconnectTask, cleanupTask;
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so the controller
     * must be created on a thread that has one, such as the main thread.
     */
    final Handler handlerL = new Handler();
    final Handler delayHandler = new Handler(), handlerM = new Handler(), disconnectHandler = new Handler();
    EglBase eglBase;
    List<String> channelIds = new ArrayList<>();
    boolean flagS = false, flagT = true;
    /**
     * The latest local SDP produced by createOffer or createAnswer.
     */
    String localSdp = "";
    /**
     * FIFO queue of local candidate strings. It is drained by sendPendingCandidates and by the
     * loginResponse branch, and it grows until a stream id and a login allow sending.
     */
    LinkedList<String> pendingCandidates = new LinkedList<>();
    PeerConnectionClient peerClient;
    boolean flagY = true, viewing = false;
    String textD = "";
    String streamId = "";
    /**
     * Recipients chosen for a published stream, handed over by startCall and expanded in
     * onLocalDescription.
     */
    ArrayList<String> contactNumbers = new ArrayList<>(), contactGroupIds = new ArrayList<>(), channelIdList = new ArrayList<>();
    String streamTitle = "";
    /**
     * Shared signaling client for stream requests. Some methods create their own MessageService
     * instead.
     */
    MessageService signalingClient = new MessageService();
    PeerConnectionClient.PeerConnectionParameters peerParams;
    /**
     * Built in startCall. It is switched back to normal mode and stopped in stopCall.
     */
    AppRTCAudioManager audioManager = null;
    /**
     * Result data from the screen-capture permission request. It is passed from startCall to
     * createScreenCapturer.
     */
    Intent screenIntent = null;
    /**
     * Replaced by a fresh instance in registerReceivers, and stopCall unregisters whichever
     * instance is current.
     */
    StreamReceiver receiver = new StreamReceiver();

    //creating camera video capturer
    private VideoCapturer createVideoCapturer() {
        // Stays null if enumeration or creation throws. The null is then handed to
        // createPeerConnection.
        VideoCapturer capturer = null;
        final String[] deviceNames;
        try {
            // Camera2 is used from Lollipop on, except on one device model that falls back to
            // Camera1. The first listed device name is always chosen.
            if (((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.LOLLIPOP) && (!Build.MODEL.equals("SM-G531F"))) {
                deviceNames = new Camera2Enumerator(CACommonService.appContext).getDeviceNames();
                capturer = new Camera2Enumerator(CACommonService.appContext).createCapturer(deviceNames[0], null);
            } else {
                deviceNames = new Camera1Enumerator(false).getDeviceNames();
                capturer = new Camera1Enumerator(false).createCapturer(deviceNames[0], null);
            }
        } catch (Exception e) {
            // An empty device list makes deviceNames[0] throw, which lands here and leaves the
            // capturer null.
            ContactSyncManager.logException(e);
        }
        return capturer;
    }

    //creating screen capturer using Intent data using Screen Capturer API
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VideoCapturer createScreenCapturer() {
        // Null is returned if building the capturer throws.
        ScreenCapturerAndroid screenCapture = null;
        try {
            screenCapture = new ScreenCapturerAndroid(
                    screenIntent,
                    new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            // Fires when the media projection ends. This tears the stream down
                            // with the no-media reason and an empty channel list.
                            AppConfig.log.info("User revoked permission to capture the screen.");
                            List<String> roomList = new ArrayList<>();
                            stopCall(ServerEvents.noMediaInStream, roomList);
                        }
                    });
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return screenCapture;
    }

    //getting the screen's dimentions
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private DisplayMetrics getDisplayMetrics() {
        // getRealMetrics reports the full physical display size, including system bars. startCall
        // uses it as the video resolution when sharing the screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) CACommonService.appContext.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        return displayMetrics;
    }

    //getting Ice candidates from SessionDescription
    List<IceCandidate> parseIceCandidates(String sdp) {
        // Every candidate gets m-line index 0, whatever its section.
        int mlineIndex = 0;
        String sdpCandidate = null, mid = null;
        List<IceCandidate> iceCandidates = new ArrayList<>();
        try {
            // Scans each "a=mid:" line, then moves forward to the next "a=candidate:" line and
            // pairs the two into one IceCandidate. Each media section yields at most its first
            // candidate.
            String[] lines = sdp.split("\n");
            AppConfig.log.info("Total lines:" + lines.length);
            String line = null;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains("a=mid:")) {
                    line = lines[i];
                    // If no candidate line follows a mid line, the index runs past the array. The
                    // exception is caught below, and the candidates collected so far are still
                    // returned.
                    while (!lines[i].contains("a=candidate:")) {
                        i++;
                    }
                    String candidateLine = lines[i];
                    String[] lines1 = line.split(":");
                    String[] lines2 = candidateLine.split("=");
                    // Example: "a=mid:video" splits on ':' to give "video". "a=candidate:1 1 udp
                    // ..." splits on '=' to give "candidate:1 1 udp ...", which is the candidate
                    // string WebRTC expects.
                    mid = lines1[1];
                    sdpCandidate = lines2[1];
                    mid = mid.trim();
                    sdpCandidate = sdpCandidate.trim();
                    iceCandidates.add(new IceCandidate(mid, mlineIndex, sdpCandidate));
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        // Returns an empty list for SDP without mid/candidate pairs, so callers skip adding remote
        // candidates.
        return iceCandidates;
    }

    /**
     * Only the publisher owns a camera track, so the call is ignored on the viewer side or before
     * startCall.
     */
    public void switchCamera() {
        try {
            if (peerClient != null) {
                if (isOutgoing) {
                    peerClient.switchCamera();
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Publisher side: handles the server's forwarding of a viewer's answer. Called from
     * StreamReceiver only when the stream id matches.
     */
    public void onRemoteAnswer(final String streamid, final String sdpMessage) {
        try {
            streamId = streamid;
            AppConfig.lastStreamId = streamId;
            AppConfig.log.info("remote sdp created when call started\n");
            // Acknowledges receipt of the answer to the server before applying it.
            signalingClient.sendStreamAnswerSdpRsp(streamId);
            List<IceCandidate> iceCandidates = parseIceCandidates(sdpMessage);
            // The answer is set as the remote description first, as on the offer path below, and
            // the candidates parsed from it, if any, are added after.
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpMessage);
            peerClient.setRemoteDescription(sdp);
            if (!iceCandidates.isEmpty()) {
                for (IceCandidate ice : iceCandidates) {
                    AppConfig.log.info("Ice candidate formed1:" + ice.toString());
                    peerClient.addRemoteIceCandidate(ice);
                }
                iceCandidates.clear();
            }
            // Now that streamId is set, any local candidates queued while the id was unknown are
            // flushed.
            sendPendingCandidates();
        } catch (Exception ignore) {
            //drop
        }
    }

    /**
     * Viewer side: handles the offer delivered after startViewingStream. The number argument is
     * not used here.
     */
    public void onRemoteOffer(final String streamid, final String sdpMessage, String number) {
        try {
            streamId = streamid;
            // Requests the current viewer count for this stream as soon as the id is known.
            signalingClient.requestStreamViewersCount(streamId);
            AppConfig.lastStreamId = streamId;
            AppConfig.log.info("remote sdp created2\n");
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, sdpMessage);
            // The remote offer must be set before createAnswer(). The answer is returned
            // asynchronously through onLocalDescription, which in the incoming case sends it with
            // sendJoinStreamOfferSdpRsp.
            peerClient.setRemoteDescription(sdp);
            peerClient.createAnswer();
            // Candidates embedded in the offer SDP are added after the remote description is set.
            List<IceCandidate> iceCandidates = parseIceCandidates(sdpMessage);
            if (!iceCandidates.isEmpty()) {
                for (IceCandidate ice : iceCandidates) {
                    AppConfig.log.info("Ice candidate formed2:" + ice.toString());
                    peerClient.addRemoteIceCandidate(ice);
                }
                iceCandidates.clear();
            }
            // Sends local candidates gathered so far. More arrive later through onIceCandidate.
            sendPendingCandidates();
        } catch (Exception ignore) {
            //drop
        }
    }

    /**
     * Tears the call down in stages. Each stage has its own try block, so a failure in media
     * release still lets the receivers be unregistered, the timers cancelled and the call logged.
     */
    public void stopCall(String reason, List<String> channels) {
        try {
            try {
                // Undoes the foreground count taken for the call.
                ContactSyncManager.decrementForegroundCount();

                // Restores the normal audio mode before stopping the audio manager.
                if (audioManager != null) {
                    audioManager.setAudioMode(AudioManager.MODE_NORMAL);
                    audioManager.stop();
                }
                speakerOn = false;

                if (eglBase != null) {
                    eglBase.release();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            AppConfig.log.info("Yes closing reason:" + reason);
            // The "UserTerminated" reason closes the connection with the stream id. Any other
            // reason uses the plain close.
            if (reason.equals("UserTerminated")) {
                peerClient.close(streamId);
            } else {
                peerClient.close();
            }
        } catch (Exception ignore) {
            //drop
        }

        try {
            // Unregistering here stops later broadcasts from reaching this ended call.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(receiver);

            // Cancels the pending 30-second teardown so that disconnectTask cannot run stopCall a
            // second time.
            disconnectHandler.removeCallbacks(disconnectTask);
            delayHandler.removeCallbacks(cleanupTask);
        } catch (Exception ignore) {
            //drop
        }

        try {
            // Duration in whole seconds, truncated. Example: started at 1,000,000 ms and stopped
            // at 1,045,500 ms gives 45500 / 1000 = 45, saved as "45".
            String newStr = String.valueOf((AppConfig.timeSync.getTime() - startTimeMillis) / 1000L);
            AppConfig.log.info("difference in sec duration:" + newStr);
            // Publisher and viewer calls are logged with different labels under the same stream
            // id.
            if (isOutgoing) {
                AppDatabaseHelper.saveCallLog(streamTitle, "", "OUTGOING STREAM", startTimeMillis, newStr, "", streamId);
            } else {
                AppDatabaseHelper.saveCallLog(streamTitle, "", "INCOMING STREAM", startTimeMillis, newStr, "", streamId);
            }

            // Only these three reasons are broadcast to the UI, each carrying the stream id. Other
            // reasons end the call silently.
            if (reason.equals(ServerEvents.noMediaInStream)) {
                reason = ServerEvents.noMediaInStream;
                Intent intent = new Intent(reason);
                intent.putExtra("streamid", streamId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            } else if (reason.equals(ServerEvents.streamTerminated)) {
                reason = ServerEvents.streamTerminated;
                Intent intent = new Intent(reason);
                intent.putExtra("streamid", streamId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            } else if (reason.equals(ServerEvents.exitedFromStream)) {
                reason = ServerEvents.exitedFromStream;
                Intent intent = new Intent(reason);
                intent.putExtra("streamid", streamId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            }

            // Clearing streamId makes later broadcasts for the old stream fail their id checks,
            // and it stops sendPendingCandidates.
            viewing = false;
            streamId = "";
            // If startCall never ran, the renderers are null, and the exception is swallowed after
            // the state reset above.
            localRenderer.release();
            remoteRenderer.release();
        } catch (Exception ignore) {
            //drop
        }
    }

    /**
     * Only the viewer side can switch output. Turning the speaker off picks Bluetooth first, then
     * a wired headset, then the earpiece, depending on which device the audio manager lists.
     */
    public void setSpeakerphone(boolean on) {
        try {
            if (peerClient != null) {
                if (!isOutgoing) {
                    if (audioManager != null) {
                        if (on) {
                            speakerOn = true;
                            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            speakerOn = false;
                            // If none of the three devices is listed, the current device stays
                            // selected while speakerOn still becomes false.
                            if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                            } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                            } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Entry point for both roles. Setup on the calling thread covers receivers, EGL, renderers,
     * audio and the teardown task. The worker thread then builds the peer connection and starts
     * signaling. Any failure during setup broadcasts streamError.
     */
    public void startCall(boolean outgoing, String streamid, final CSSurfaceViewRenderer localRendererr,
                          final CSSurfaceViewRenderer remoteRendererr,
                          final CSPercentFrameLayout localRenderLayout,
                          final CSPercentFrameLayout remoteRenderLayout,
                          ArrayList<String> friendNumbers, ArrayList<String> mygroupIds, ArrayList<String> myChannelIds, String streamTitle, final boolean screenShare, Intent mediaProjectionPermissionResultData) {
        try {
            // A client exists at once, so switchCamera and the mute calls have an object to use.
            // The worker thread replaces it with the client it configures.
            peerClient = new PeerConnectionClient();
            startTimeMillis = AppConfig.timeSync.getTime();
            screenIntent = mediaProjectionPermissionResultData;

            // Static, so this role applies to every controller until the next startCall.
            isOutgoing = outgoing;
            contactNumbers = friendNumbers;
            contactGroupIds = mygroupIds;
            channelIdList = myChannelIds;
            // Receivers are registered before any signaling starts, so no server reply can arrive
            // unheard.
            registerReceivers();
            eglBase = EglBase.create();
            // The publisher draws its own camera into the local renderer. A viewer draws the
            // remote stream and already knows the stream id it is joining.
            if (outgoing) {
                localRendererr.init(eglBase.getEglBaseContext(), null);
                this.streamTitle = streamTitle;
            } else {
                remoteRendererr.init(eglBase.getEglBaseContext(), null);
                streamId = streamid;
                viewing = true;
                answerTimeMillis = AppConfig.timeSync.getTime();
            }
            localRenderer = localRendererr;
            remoteRenderer = remoteRendererr;


            // A viewer starts on the speakerphone. The publisher keeps the default device.
            audioManager = new AppRTCAudioManager(CACommonService.appContext);
            if (audioManager != null) {
                if (!outgoing) {
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    speakerOn = true;
                }
            } else {
                AppConfig.log.info("YES audioManager is null");
            }

            // Runs 30 seconds after a disconnect or peer error unless ICE reconnects first. It
            // signals the server according to the role, then ends the call with the no-media
            // reason.
            disconnectTask = new Runnable() {
                @Override
                public void run() {
                    // Removes any other queued copy, because both onIceDisconnected and
                    // onPeerConnectionError can post this task.
                    disconnectHandler.removeCallbacks(disconnectTask);
                    List<String> channels = new ArrayList<String>();

                    if (isOutgoing) {//do end stream process
                        AppConfig.log.info("streamidforchat while stoping:" + streamId);
                        signalingClient.setOffline(streamId);
                    } else {//do exit stream process
                        AppConfig.log.info("streamidforchat1:" + streamId);
                        signalingClient.stopViewingStream(streamId, SignalNames.callNoMedia);
                    }

                    // The channel list passed here is always empty.
                    stopCall(ServerEvents.noMediaInStream, channels);
                }
            };

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Defaults used when the stored settings are empty or unreadable.
                    String audioCode = "OPUS", videoCode = "VP8";
                    int prefWidth = 320, prefHeight = 240;
                    try {
                        audioCode = AppDatabaseHelper.getMediaSettingString("mediasettings_prefaudiocodec");
                        videoCode = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideocodec");
                        String prefW = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideowidth");
                        String prefH = AppDatabaseHelper.getMediaSettingString("mediasettings_prefvideolength");
                        // An empty stored size becomes 0 so that the check below resets it. A
                        // non-numeric value throws instead, and the catch leaves the defaults in
                        // place for the values not yet read.
                        if (prefW.equals("")) {
                            prefWidth = 0;
                        } else prefWidth = Integer.parseInt(prefW);
                        if (prefH.equals("")) {
                            prefHeight = 0;
                        } else prefHeight = Integer.parseInt(prefH);

                    } catch (Exception ignore) {
                    }
                    // An empty codec setting falls back to OPUS for audio and VP8 for video.
                    if (audioCode.equals("")) {
                        audioCode = "OPUS";
                    }
                    if (videoCode.equals("")) {
                        videoCode = "VP8";
                    }
                    // Both dimensions reset together. Example: a stored width of 640 with an empty
                    // height gives 640×0, which becomes 320×240.
                    if (prefWidth == 0 || prefHeight == 0) {
                        prefWidth = 320;
                        prefHeight = 240;
                    }
                    // Screen sharing ignores the stored size and uses the full display, for
                    // example 1080×2220.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && screenShare) {
                        DisplayMetrics displayMetrics = getDisplayMetrics();
                        prefWidth = displayMetrics.widthPixels;
                        prefHeight = displayMetrics.heightPixels;
                    }
                    AppConfig.log.info("My preferedwidth:" + audioCode);
                    AppConfig.log.info("My preferedheight:" + videoCode);
                    AppConfig.log.info("My preferedwidth:" + prefWidth);
                    AppConfig.log.info("My preferedheight:" + prefHeight);
                    peerParams = new PeerConnectionClient.PeerConnectionParameters(true, false, false, prefWidth, prefHeight, 15, 1000, videoCode, true, false, 1000, audioCode, false, false, true, false, false, false, true, false);
                    // The factory must be created with these parameters before
                    // createPeerConnection. This controller is registered as the event listener.
                    peerClient = new PeerConnectionClient();
                    peerClient.createPeerConnectionFactory(CACommonService.appContext, peerParams, CallController.this);
                    VideoCapturer videoCapturer = null;
                    // The capturer is chosen by the screenShare flag. A null capturer from either
                    // helper still goes to createPeerConnection.
                    if (screenShare) {
                        videoCapturer = createScreenCapturer();
                    } else {
                        videoCapturer = createVideoCapturer();
                    }
                    peerClient.createPeerConnection(localRendererr, remoteRendererr, videoCapturer, null);
                    // The publisher creates the offer, which comes back through
                    // onLocalDescription. A viewer asks the server to join the stream and waits for
                    // joinRoomAnswerSdpReqssuccess to deliver the offer.
                    if (outgoing) {
                        peerClient.createOffer();
                    } else {
                        signalingClient.startViewingStream(streamId);
                    }
                }
            });
            // The peer connection is built off the calling thread. Its callbacks, such as
            // onLocalDescription and onIceCandidate, can arrive after startCall returns.
            thread.start();
        } catch (Exception e) {
            // Lets the UI know that setup failed before any signaling started.
            Intent intentt = new Intent(ServerEvents.streamError);
            intentt.putExtra("streamid", streamId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Has no effect before startCall creates the peer client.
     */
    public void setMicEnabled(boolean enable, boolean isHoldChange) {
        try {
            if (peerClient != null) {
                // A user change records the state in audioEnabled. A hold-change unmute restores that
                // recorded state instead of forcing the mic on, so a user mute stays in
                // effect.
                if (!isHoldChange) {
                    audioEnabled = enable;
                    peerClient.setAudioEnabled(enable);
                } else {
                    // A hold-change mute always disables audio but leaves audioEnabled untouched.
                    // Example: the user mutes, hold starts, then hold ends, and the mic stays off
                    // because audioEnabled is still false.
                    if (enable) {
                        peerClient.setAudioEnabled(audioEnabled);
                    } else peerClient.setAudioEnabled(enable);
                }

            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Registers one receiver under eleven separate filters, one action each. Every signaling reply
     * of these kinds then reaches StreamReceiver.onReceive.
     */
    public void registerReceivers() {
        try {
            // A new instance on each call, so the receiver that stopCall unregisters is the one
            // registered here.
            receiver = new StreamReceiver();
            IntentFilter filter1 = new IntentFilter(SignalNames.networkError);
            IntentFilter filter2 = new IntentFilter("streamAnswerSdpToUserReqsuccess");
            IntentFilter filter3 = new IntentFilter("joinRoomAnswerSdpReqssuccess");
            IntentFilter filter4 = new IntentFilter("sendIceCandidatesInStreamReqsuccess");
            IntentFilter filter5 = new IntentFilter("streamStoppedReq");
            IntentFilter filter6 = new IntentFilter("userStreamStartViewingResfailure");
            IntentFilter filter7 = new IntentFilter("userStreamStartfailure");
            IntentFilter filter8 = new IntentFilter("streamAnswerSdpToUserReqfailure");
            IntentFilter filter9 = new IntentFilter("joinRoomAnswerSdpReqfailure");
            IntentFilter filter10 = new IntentFilter("userStreamStartsuccess");
            IntentFilter filter11 = new IntentFilter(SignalNames.loginResponse);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter1);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter2);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter3);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter4);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter5);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter6);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter7);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter8);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter9);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter10);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(receiver, filter11);
        } catch (Exception ignore) {
            //drop
        }
    }

    /**
     * Has no effect before startCall creates the peer client.
     */
    public void setVideoEnabled(boolean enable, boolean isHoldChange) {
        try {
            if (peerClient != null) {
                // Same rule as the mic: a hold-change re-enable applies the stored videoEnabled value
                // rather than forcing video on.
                if (!isHoldChange) {
                    videoEnabled = enable;
                    peerClient.setVideoEnabled1(enable);
                } else {
                    // A user video-off stays in effect after the hold is released.
                    if (enable) {
                        peerClient.setVideoEnabled1(videoEnabled);
                    } else peerClient.setVideoEnabled1(enable);
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Ends the call when message equals the active stream id. Returns true unless an exception is
     * thrown, even when the id does not match.
     */
    public boolean endCall(String message) {
        boolean handled = false;
        try {
            // No stream is active once stopCall has cleared streamId, so a second endCall does
            // nothing.
            if (!streamId.equals("")) {
                if (streamId.equals(message)) {
                    List<String> channels = new ArrayList<String>();
                    if (isOutgoing) {//do end stream process
                        AppConfig.log.info("streamidforchat while stoping:" + streamId);
                        signalingClient.setOffline(streamId);
                    } else {//do exit stream process
                        AppConfig.log.info("streamidforchat1:" + streamId);
                        signalingClient.stopViewingStream(streamId, "UserTerminated");
                    }
                    // The stream id goes into the channel list, and message is reused to carry the
                    // end reason passed to stopCall.
                    channels.add(streamId);
                    if (isOutgoing) {
                        message = ServerEvents.streamTerminated;
                    } else message = ServerEvents.exitedFromStream;
                    stopCall(message, channels);
                }
            }
            handled = true;
        } catch (Exception ignore) {
            //drop
        }
        return handled;
    }

    /**
     * Drains pendingCandidates in FIFO order and sends them in one message. Nothing happens while
     * AppConfig.autoRegister is set or streamId is empty, so candidates wait in the queue until
     * later.
     */
    public void sendPendingCandidates() {
        try {
            if (!AppConfig.autoRegister) {
                // Before userStreamStartsuccess, the publisher's streamId is still empty, so its
                // early candidates stay queued here.
                if (!streamId.equals("")) {
                    List<String> candidateList = new ArrayList<>();
                    if (!pendingCandidates.isEmpty()) {
                        while (!pendingCandidates.isEmpty()) {
                            candidateList.add(pendingCandidates.getFirst());
                            pendingCandidates.removeFirst();
                        }
                    }
                    // Sent even when the queue was already empty, giving an empty candidate list.
                    signalingClient.sendStreamIceCandidates(streamId, candidateList, ImageProto.SendDirection.E_TO_SERVER);
                    candidateList.clear();
                }
            }
        } catch (Exception e) {
            //drop
        }
    }

    /**
     * Applies remote candidates cached in AppConfig.pendingRemoteCandidates that belong to this
     * stream. Called once per viewer controller from onIceCandidate.
     */
    public void addCachedCandidates() {
        try {
            if (!AppConfig.pendingRemoteCandidates.isEmpty()) {
                // Matches are collected and removed after the loop, so the indexed loop never sees
                // the list shift under it.
                List<IceCandidateRecord> toRemoveList = new ArrayList<>();
                AppConfig.log.info("CoreApis.incallicecandidates.size()" + AppConfig.pendingRemoteCandidates.size());
                for (int i = 0; i < AppConfig.pendingRemoteCandidates.size(); i++) {
                    IceCandidateRecord message = AppConfig.pendingRemoteCandidates.get(i);
                    AppConfig.log.info("CoreApis.incallicecandidates my callid:" + streamId);
                    AppConfig.log.info("CoreApis.incallicecandidates my ice callid:" + message.getCallId());
                    AppConfig.log.info("CoreApis.incallicecandidates my ice candidate:" + message.getCandidate());
                    // Only cached records whose call id matches the current streamId are applied
                    // and removed. Records for other streams stay in AppConfig.pendingRemoteCandidates.
                    if (message.getCallId().equals(streamId)) {
                        AppConfig.log.info("adding candidate:" + message.getCandidate());
                        try {
                            AppConfig.log.info("candidate being receieved:" + message.getCandidate());
                            // Each cached candidate is JSON whose "ice" field holds another JSON
                            // string. The inner "candidate" field is the SDP candidate line.
                            JSONObject iceObject = new JSONObject(message.getCandidate());
                            String str3 = iceObject.getString("ice");
                            AppConfig.log.info("finalcandidate str1:" + str3);
                            JSONObject iceObject2 = new JSONObject(str3);
                            String mystring1 = iceObject2.getString("candidate");
                            AppConfig.log.info("finalcandidate:" + mystring1);
                            // Added with an empty mid and m-line index 0.
                            peerClient.addRemoteIceCandidate(new IceCandidate("", 0, mystring1));
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // A record is removed even if parsing it failed, so a bad record is not
                        // retried.
                        toRemoveList.add(AppConfig.pendingRemoteCandidates.get(i));
                    }
                }
                AppConfig.log.info("removing candidate size:" + toRemoveList.size());
                for (IceCandidateRecord rem : toRemoveList) {
                    AppConfig.pendingRemoteCandidates.remove(rem);
                }
                toRemoveList.clear();
                AppConfig.log.info("CoreApis.incallicecandidates.size() here:" + AppConfig.pendingRemoteCandidates.size());
            }
        } catch (Exception ignore) {
            //drop
        }
    }

    /**
     * Called for each local ICE candidate. The candidate is queued first. Whether it is sent now
     * depends on the role, on relay arrival for viewers, and on the stored login status.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        String[] parts = candidate.toString().split(":");
        // Only the trimmed SDP line is queued and sent, without its mid or index.
        String str = candidate.sdp.trim();
        AppConfig.log.info("candidate being sent:" + str);
        MessageService signalingClient = new MessageService();
        pendingCandidates.add(str);
        // Incoming side: every candidate is queued in pendingCandidates, but nothing is sent until
        // a candidate containing "typ relay" arrives. The first relay candidate also applies the
        // remote candidates cached in AppConfig.pendingRemoteCandidates, once per controller, guarded by
        // candidateSent. The relay candidate flushes all candidates queued before it.
        if (!isOutgoing) {
            if (!str.contains("typ relay")) {
                AppConfig.log.info("being sent test waiting for relay candidate");
                return;
            } else if (!candidateSent) {
                candidateSent = true;
                AppConfig.log.info("being sent setting candidates from callback");
                addCachedCandidates();
            }
        }

        // When logged in, the whole queue is flushed. Otherwise the first candidate triggers one
        // reconnect, and the rest wait in the queue until the loginResponse branch flushes it.
        if (AppDatabaseHelper.getSettingString("setings_loginstatus").equals("1")) {
            sendPendingCandidates();
        } else {
            if (candidateSendAllowed) {
                candidateSendAllowed = false;
                // candidateSendAllowed stays false until a successful loginResponse, which blocks
                // repeated reconnects during one outage.
                ContactSyncManager.reconnectOnStart();
            }
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        AppConfig.log.info("Ice candidate removed");
    }

    /**
     * Cancels the pending teardown and tells the UI that media is flowing again.
     */
    @Override
    public void onIceConnected() {
        AppConfig.log.info("onIceConnected");
        disconnected = false;
        disconnectHandler.removeCallbacks(disconnectTask);

        Intent intent = new Intent(SignalNames.mediaConnected);
        intent.putExtra("callid", streamId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onIceDisconnected() {
        // Starts the 30-second grace period. If onIceConnected does not follow in time,
        // disconnectTask ends the call.
        disconnected = true;
        disconnectHandler.postDelayed(disconnectTask, 30000L);
        Intent intent = new Intent(SignalNames.mediaDisconnected);
        intent.putExtra("callid", streamId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    /**
     * Receives the SDP from createOffer on the publisher side or createAnswer on the viewer side.
     * The publisher builds the stream summary and starts the stream, and the viewer returns its
     * answer.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        try {
            localSdp = sdp.description;
            AppConfig.log.info("local sdp created\n");
            //now send localsdp to server if outgoin call here itself
            if (isOutgoing) {
                // The publisher's recipients are its chosen contacts plus every member of each
                // chosen group, read from the local database. Duplicates are counted twice.
                MessageService cSignalingClient = new MessageService();
                ArrayList<String> numbers = contactNumbers;
                ArrayList<String> groups = contactGroupIds;
                channelIds = channelIdList;
                List<String> recipientNumbers = new ArrayList<>();
                ResponseHandler.streamDescription = streamTitle;
                if (!numbers.isEmpty()) {
                    for (String number : numbers) {
                        recipientNumbers.add(number);
                    }
                }
                AppConfig.log.info("groups count:" + groups.size());
                if (!groups.isEmpty()) {
                    for (String groupId : groups) {
                        Cursor cursor1 = AppDatabaseHelper.getGroupContactsByField("cgroup_id", groupId);
                        AppConfig.log.info("group contact count:" + cursor1.getCount());
                        // A group with no stored members adds nothing. Its cursor is still closed.
                        if (cursor1.getCount() > 0) {
                            while (cursor1.moveToNext()) {
                                recipientNumbers.add(cursor1.getString(cursor1.getColumnIndexOrThrow("groupcontact")));
                            }
                        }
                        cursor1.close();
                    }
                }
                // The viewer count published in ResponseHandler is the expanded recipient total,
                // as a string.
                ResponseHandler.streamViewerCount = String.valueOf(recipientNumbers.size());
                AppConfig.log.info("streamsharedcount:" + ResponseHandler.streamViewerCount);
                // Up to three contact pictures fill the streamViewerPic fields in order, and any
                // unused field is cleared. With 5 recipients, only the first three pictures are
                // used.
                switch (recipientNumbers.size()) {
                    case 0:
                        ResponseHandler.streamViewerPic1 = "";
                        ResponseHandler.streamViewerPic2 = "";
                        ResponseHandler.streamViewerPic3 = "";
                        break;
                    case 1:
                        ResponseHandler.streamViewerPic1 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(0));
                        ResponseHandler.streamViewerPic2 = "";
                        ResponseHandler.streamViewerPic3 = "";
                        break;
                    case 2:
                        ResponseHandler.streamViewerPic1 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(0));
                        ResponseHandler.streamViewerPic2 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(1));
                        ResponseHandler.streamViewerPic3 = "";
                        break;
                    default:
                        ResponseHandler.streamViewerPic1 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(0));
                        ResponseHandler.streamViewerPic2 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(1));
                        ResponseHandler.streamViewerPic3 = AppDatabaseHelper.getPicIdByNumber(recipientNumbers.get(2));
                        break;
                }
                if (!recipientNumbers.isEmpty()) {
                    for (String number : recipientNumbers) {
                        AppConfig.log.info("YESSSS Number:" + number);
                    }
                }
                recipientNumbers.clear();
                // A stream shared only with channels has no recipients. The channel count and up
                // to three channel pictures then fill these fields instead.
                if (ResponseHandler.streamViewerCount.equals("0")) {
                    if (!channelIds.isEmpty()) {
                        for (int b = 0; b < channelIds.size(); b++) {
                            // Pictures follow channel order: index 0, 1 and 2 fill pic1, pic2 and
                            // pic3. Example: 0 contacts and 2 channels set pic1 and pic2, pic3
                            // keeps the "" from case 0, and the count becomes "2".
                            Cursor cursor3 = AppDatabaseHelper.getUserChannelById(channelIds.get(b));
                            if (cursor3.getCount() > 0) {
                                cursor3.moveToNext();
                                if (b == 0) {
                                    ResponseHandler.streamViewerPic1 = cursor3.getString(cursor3.getColumnIndexOrThrow("ChannelPicURL"));
                                } else if (b == 1) {
                                    ResponseHandler.streamViewerPic2 = cursor3.getString(cursor3.getColumnIndexOrThrow("ChannelPicURL"));
                                } else if (b == 2) {
                                    ResponseHandler.streamViewerPic3 = cursor3.getString(cursor3.getColumnIndexOrThrow("ChannelPicURL"));
                                }
                            }
                            cursor3.close();
                        }
                    }
                    ResponseHandler.streamViewerCount = String.valueOf(channelIds.size());
                }
                // The start time and the offer SDP go to the server in one request, together with
                // the unexpanded group, contact and channel lists.
                ResponseHandler.streamStartTime = String.valueOf(startTimeMillis);
                cSignalingClient.startStream(streamTitle, Messages.StreamType.E_LIVEVIDEO, contactGroupIds, contactNumbers, channelIdList, true, true, true, sdp.description, "location", startTimeMillis);
            } else {
                // Viewer side: the answer goes back under the current user and stream id,
                // completing the exchange begun by joinRoomAnswerSdpReqssuccess.
                signalingClient.sendJoinStreamOfferSdpRsp(AppConfig.currentUserId, streamId, sdp.description);
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    /**
     * Arms the same 30-second teardown as an ICE disconnect. It is skipped when already
     * disconnected, because onIceDisconnected has already scheduled it.
     */
    @Override
    public void onPeerConnectionError(final String description) {
        AppConfig.log.info("onIceConnection failure");
        if (!disconnected) {
            disconnectHandler.postDelayed(disconnectTask, 30000L);
            Intent intent = new Intent(SignalNames.mediaDisconnected);
            intent.putExtra("callid", streamId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    }

    //receives signaling responses for the current stream
    public class StreamReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action. Replies that carry a stream id are acted on only when it
         * matches the current streamId. Exceptions are swallowed so that one bad broadcast cannot
         * break the receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppConfig.log.info("Yes Something receieved in RecentReceiver");

                if (intent.getAction().equals("sendChatInStreamReq")) {
                }
                if (intent.getAction().equals(SignalNames.networkError)) {

                } else if (intent.getAction().equals("streamAnswerSdpToUserReqsuccess")) {
                    // This reply names its stream with "StreamID", while the join reply below uses
                    // "streamid".
                    if (streamId.equals(intent.getStringExtra("StreamID"))) {
                        onRemoteAnswer(intent.getStringExtra("StreamID"), intent.getStringExtra("sdp"));
                    }
                } else if (intent.getAction().equals("joinRoomAnswerSdpReqssuccess")) {
                    // After the offer is applied, the UI is told that the join succeeded.
                    if (streamId.equals(intent.getStringExtra("streamid"))) {
                        onRemoteOffer(intent.getStringExtra("streamid"), intent.getStringExtra("sdp"), intent.getStringExtra("number"));
                        Intent intentt = new Intent(ServerEvents.streamJoinSuccess);
                        intentt.putExtra("streamid", streamId);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                    }
                } else if (intent.getAction().equals("userStreamStartViewingResfailure")) {
                    Intent intentt = new Intent(ServerEvents.streamError);
                    intentt.putExtra("streamid", streamId);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                } else if (intent.getAction().equals("sendIceCandidatesInStreamReqsuccess")) {
                    // Remote candidates are acknowledged and added without checking the stream id.
                    // Each gets an empty mid and m-line index 0.
                    signalingClient.ackStreamIceCandidates(intent.getStringExtra("StreamID"));
                    List<String> myList = intent.getStringArrayListExtra("IceCandidates");
                    // A missing "IceCandidates" extra throws here, and the exception is swallowed.
                    for (String ice : myList) {
                        AppConfig.log.info("Ice candidate formed1:" + ice);
                        peerClient.addRemoteIceCandidate(new IceCandidate("", 0, ice));
                    }
                } else if (intent.getAction().equals("streamStoppedReq")) {
                    String mystreamId = intent.getStringExtra("streamid");
                    if (mystreamId.equals(streamId)) {
                        List<String> channels = new ArrayList<String>();
                        channels.add(streamId);
                        // The server stopped this stream, so it is torn down with the
                        // streamTerminated reason.
                        stopCall(ServerEvents.streamTerminated, channels);
                    }
                } else if (intent.getAction().equals("userStreamStartfailure")) {
                    // Failure to start the publisher's stream is reported through the same
                    // response action as success, with RESULT "failure".
                    Intent intentt = new Intent(ServerEvents.streamStartResponse);
                    intentt.putExtra("RESULT", "failure");
                    intentt.putExtra("streamid", streamId);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                } else if (intent.getAction().equals("streamAnswerSdpToUserReqfailure")) {
                    if (streamId.equals(intent.getStringExtra("StreamID"))) {
                        Intent intentt = new Intent(ServerEvents.streamError);
                        intentt.putExtra("streamid", streamId);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                    }
                } else if (intent.getAction().equals("joinRoomAnswerSdpReqfailure")) {
                    if (streamId.equals(intent.getStringExtra("streamid"))) {
                        Intent intentt = new Intent(ServerEvents.streamError);
                        intentt.putExtra("streamid", streamId);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                    }
                } else if (intent.getAction().equals(SignalNames.loginResponse)) {
                    if (intent.getStringExtra("RESULT").equals("success")) {
                        // A successful login re-allows a reconnect attempt, then flushes
                        // candidates queued during the outage. Unlike sendPendingCandidates,
                        // nothing is sent when the queue is empty.
                        candidateSendAllowed = true;
                        List<String> candidateList = new ArrayList<>();
                        if (!pendingCandidates.isEmpty()) {
                            while (!pendingCandidates.isEmpty()) {
                                candidateList.add(pendingCandidates.getFirst());
                                pendingCandidates.removeFirst();
                            }
                        }
                        if (!candidateList.isEmpty()) {
                            AppConfig.log.info("Yes candidates sent after switching");
                            signalingClient.sendStreamIceCandidates(streamId, candidateList, ImageProto.SendDirection.E_TO_SERVER);
                            candidateList.clear();
                        }
                    }
                } else if (intent.getAction().equals("userStreamStartsuccess")) {
                    // The server assigns the published stream's id here. From this point
                    // sendPendingCandidates can send, and endCall can match.
                    streamId = intent.getStringExtra("StreamID");
                    // The router finds a stream's controller by the stream id (endCall
                    // ends it with endCall(id)); the publisher was registered under its session id.
                    AppConfig.streamCalls.put(streamId, CallController.this);
                    // Records the id as the most recent stream, as the offer and answer handlers
                    // do.
                    AppConfig.lastStreamId = streamId;
                    AppConfig.log.info("Yes correctly receieved callback:" + streamId);
                    //mark each channel of this stream as live
                    if (!channelIds.isEmpty()) {
                        // Each selected channel row is marked live and linked to this stream id in
                        // the local database.
                        for (String myId : channelIds) {
                            AppConfig.log.info("stream information Updating for channel id:" + myId);
                            AppDatabaseHelper.updateChannelFieldValue(myId, "LiveChannel", String.valueOf(1));
                            AppDatabaseHelper.updateChannelFieldValue(myId, "channelstreamid", streamId);
                        }
                    }
                    // Tells the UI that the stream started, carrying the server-assigned id.
                    Intent intentt = new Intent(ServerEvents.streamStartResponse);
                    intentt.putExtra("RESULT", "success");
                    intentt.putExtra("streamid", streamId);
                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intentt);
                } else if (intent.getAction().equals("getStreamViewersCountRessuccess")) {

                } else if (intent.getAction().equals("imagesdbupdated")) {

                } else if (intent.getAction().equals("imagesdbnotupdated")) {

                } else if (intent.getAction().equals("golivewithnotification1")) {

                }

            } catch (Exception ignore) {
                //drop
            }
        }
    }
}
