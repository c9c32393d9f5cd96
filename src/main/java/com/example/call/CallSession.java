/*
 * Runs one audio call over WebRTC, with call setup and ICE candidates carried by a messaging
 * service and its replies arriving as local broadcasts. startCall resets the per-call state,
 * registers the broadcast receiver, starts a no-answer poll, and builds the peer connection on a
 * background thread; on the calling side that thread creates an offer. The first local SDP is sent
 * as a voice call, and local ICE candidates are queued, then sent once the login setting reads
 * logged in or when a later login succeeds. Remote SDP from the broadcasts is applied as a
 * provisional or final answer, and the candidates embedded in it are parsed out and added. ICE
 * callbacks broadcast the media state and start or cancel a 30-second no-media timer. endCall
 * shuts down audio, the connection, the receiver and the timers, then writes the call-log duration
 * for the end reason; several fields are static and shared with other code.
 */
package com.example.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.CallEvents;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.AppRTCClient;
import org.webrtc.app.PeerConnectionClient;

/**
 * Acts as the events target given to the PeerConnectionClient factory in startCall, so the ICE and
 * SDP callbacks below run against this instance's fields.
 */
public class CallSession implements PeerConnectionClient.PeerConnectionEvents {

    /**
     * Set by onIceDisconnected and cleared by onIceConnected; onPeerConnectionError restarts the
     * no-media timer only while it is true.
     */
    boolean iceDisconnected;
    /**
     * Lets ContactSyncManager.reconnectOnStart run once while logged out; a login success sets it
     * back to true so the next logged-out stretch can trigger it again.
     */
    boolean awaitingFirstCandidate;
    /**
     * Replaced twice per call: once at the top of startCall and again on the setup thread, which
     * is the instance whose callbacks reach this class.
     */
    PeerConnectionClient peerConnection;
    PeerConnectionClient.PeerConnectionParameters connectionParams;
    final Handler timeoutHandler;
    /**
     * Reset by startCall so that onLocalDescription acts only on the first local description of
     * each call.
     */
    boolean localDescSet;
    String remoteSdp;
    String remoteNumber;
    String remoteCallId;
    Runnable ringTimeoutTask;

    int retryCount;
    int errorCount;

    /**
     * Used as the key passed to saveCallLog and updateCallLogColumn, so both calls must see the
     * same value for the duration to land on the row written at call start.
     */
    long callStartTime;
    /**
     * Durations of connected calls are measured from here: the start time for the answering side,
     * and the answer time once applyAnswer runs.
     */
    long connectedTime;
    final Handler idleHandler;
    /**
     * Carries the self-rescheduling noAnswerTask; endCall and applyAnswer remove it.
     */
    final Handler noAnswerHandler;
    /**
     * Carries noMediaTask, which is posted when ICE drops and removed on reconnect or at call end.
     */
    final Handler noMediaHandler;

    Runnable noAnswerTask;
    Runnable noMediaTask;

    MessageService signaling;
    Random random;
    List<IceCandidate> remoteCandidates;
    List<IceCandidate> unusedCandidates;
    List<String> unusedMessages;
    AppRTCAudioManager audioManager;
    String callId;
    boolean micEnabled;
    String localSdp;
    /**
     * Raw candidate SDP strings waiting to be sent; drained by onIceCandidate when the login
     * setting is "1", or by the login-success broadcast.
     */
    LinkedList<String> localIceQueue;
    /**
     * JSON-wrapped copies of the same candidates, drained in step with localIceQueue.
     */
    LinkedList<String> iceMessageQueue;


    /**
     * Replaced by each registerReceivers call; endCall unregisters whichever instance the field
     * holds at that point.
     */
    CallReceiver callReceiver;

    /**
     * Static, and startCall writes it through this, so it holds the direction of the most recent
     * call for every instance and for other classes.
     */
    public static boolean isOutgoing = false;
    public static String peerNumber = "";
    public static int pendingCallType = 0;
    public static String mediaType = "audio";
    public static String sessionToken = "";
    /**
     * Poll tick of noAnswerTask; 1000 ms times 50 ticks puts the no-answer end about 50 seconds
     * after startCall.
     */
    int noAnswerIntervalMs;

    /**
     * Remembered so that when the answer arrives, the receiver keeps the speaker instead of
     * picking a headset or the earpiece.
     */
    boolean speakerOn;

    /**
     * Decides whether endCall logs a measured duration or "0"; applyAnswer sets it, and the
     * answering side sets it in startCall.
     */
    boolean callConnected;

    /**
     * Static record of the user's own mute choice, kept apart from hold changes so that ending a
     * hold can restore it.
     */
    public static boolean audioEnabled = true;

    /**
     * The no-argument Handler constructors bind each handler to the Looper of the constructing
     * thread, so this must be built on a thread that has one, and the timer tasks run on that
     * thread.
     */
    public CallSession() {
        iceDisconnected = false;
        awaitingFirstCandidate = true;
        timeoutHandler = new android.os.Handler();
        localDescSet = false;
        remoteSdp = "";
        remoteNumber = "";
        remoteCallId = "";
        retryCount = 0;
        errorCount = 0;
        callStartTime = 0;
        connectedTime = 0;
        idleHandler = new android.os.Handler();
        noAnswerHandler = new android.os.Handler();
        noMediaHandler = new android.os.Handler();

        signaling = new MessageService();
        random = new java.util.Random();
        remoteCandidates = new ArrayList<IceCandidate>();
        unusedCandidates = new ArrayList<IceCandidate>();
        unusedMessages = new ArrayList<String>();
        audioManager = null;
        // startCall overwrites this with the id passed to it before any signaling uses the field.
        callId = "5550100000";
        micEnabled = true;
        localSdp = "";
        localIceQueue = new LinkedList<String>();
        iceMessageQueue = new LinkedList<String>();
        noAnswerIntervalMs = 1000;

        speakerOn = false;
        callConnected = false;

        callReceiver = new CallReceiver();
    }

    /**
     * Registers a single receiver for ten actions on the app-wide LocalBroadcastManager;
     * registration failures are swallowed, which leaves the call without signaling replies.
     */
    public void registerReceivers() {
        try {
            // A new receiver is made on each call, so a receiver from an earlier registerReceivers
            // call stays registered unless it was unregistered first.
            callReceiver = new CallReceiver();
            IntentFilter intentFilter1 = new IntentFilter(SignalNames.networkError);
            IntentFilter intentFilter2 = new IntentFilter("callStartRessuccess");
            IntentFilter intentFilter3 = new IntentFilter("callAnswerReqsuccess");
            IntentFilter intentFilter4 = new IntentFilter("sendIceCandidatesInCallReqsuccess");
            IntentFilter intentFilter5 = new IntentFilter("callAnswerRessuccess");
            IntentFilter intentFilter6 = new IntentFilter("callSessionInProgressSdpReqsuccess");
            IntentFilter receiver1 = new IntentFilter(CallEvents.pstnCallEnded);
            IntentFilter receiver2 = new IntentFilter("callStartResfailure");
            IntentFilter receiver_login = new IntentFilter(SignalNames.loginResponse);
            IntentFilter receiver_call_error = new IntentFilter(CallEvents.callAnswerRequestFailure);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter1);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter2);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter3);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter4);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter6);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, receiver1);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, receiver2);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intentFilter5);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, receiver_login);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, receiver_call_error);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the digit to the current peer number under this call's id; failures are only logged.
     */
    public void sendDtmfTone(String digit) {
        try {
            signaling.sendDtmfTone(AppConfig.callPeerNumber, this.callId, digit);
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Applies a provisional answer, which sets the remote description but neither stops the
     * no-answer poll nor marks the call connected, so the call can still end as unanswered.
     */
    public void applyProvisionalAnswer(String number, String remoteSdp, String remoteId) {
        try {
            this.remoteSdp = remoteSdp;
            this.remoteNumber = number;
            this.remoteCallId = remoteId;
            AppConfig.log.info("remote sdp created\n");

            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.PRANSWER, remoteSdp);
            peerConnection.setRemoteDescription(sdp);
            // Candidates are added after setRemoteDescription, since WebRTC accepts remote
            // candidates only once a remote description is present.
            remoteCandidates = parseRemoteCandidates(remoteSdp);
            if (!remoteCandidates.isEmpty()) {
                for (IceCandidate ice : remoteCandidates) {
                    AppConfig.log.info("Ice candidate formed:" + ice.toString());
                    peerConnection.addRemoteIceCandidate(ice);
                }
                // Emptied so the candidates already added are not added again by a later answer.
                remoteCandidates.clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each teardown stage has its own try block, so a failure in audio or connection shutdown does
     * not stop the receiver, timer or call-log steps that follow.
     */
    public void endCall(String reason, java.util.List<String> args) {
        try {
            ContactSyncManager.decrementForegroundCount();
            if (audioManager != null) {
                audioManager.setAudioMode(AudioManager.MODE_NORMAL);
                audioManager.stop();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {

            AppConfig.log.info("Yes closing reason:" + reason);
            // A user hang-up passes the call id to close; every other reason uses the plain close.
            if (reason.equals("UserTerminated")) {
                peerConnection.close(callId);
            } else {
                peerConnection.close();
            }
        } catch (Exception e) {

        }
        // Removing the timer tasks stops the no-answer poll from rescheduling itself and stops a
        // pending no-media end from running a second teardown.
        try {
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(callReceiver);
            noAnswerHandler.removeCallbacks(noAnswerTask);
            noMediaHandler.removeCallbacks(noMediaTask);
            timeoutHandler.removeCallbacks(ringTimeoutTask);
        } catch (Exception e) {
        }
        try {
            // Integer division truncates; with a start at 10,000 ms and an end at 75,500 ms the
            // logged difference is 65 seconds.
            long callEndTime = AppConfig.timeSync.getTime();
            long differenceInSec = (callEndTime - callStartTime) / 1000l;
            String differenceInsecString = String.valueOf(differenceInSec);
            AppConfig.log.info("difference in sec duration:" + differenceInsecString);
            AppConfig.log.info("GlobalVariables.destinationnumbettocall:" + AppConfig.callPeerNumber);
            // Remote or failed end: a connected call logs the seconds since connectedTime,
            // otherwise "0".
            if (reason.equals(SignalNames.callEnded)) {
                if (callConnected) {
                    long differenceInSec1 = (callEndTime - connectedTime) / 1000l;
                    String differenceInsecString1 = String.valueOf(differenceInSec1);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", differenceInsecString1);
                } else {
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                }
            } else if (reason.equals(SignalNames.callNoAnswer)) {
                AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");

                Intent intent = new Intent(SignalNames.callNoAnswer);
                intent.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            } else if (reason.equals("UserTerminated")) {
                if(callConnected) {
                    long differenceInSec1 = (callEndTime - connectedTime) / 1000l;
                    String differenceInsecString1 = String.valueOf(differenceInSec1);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", differenceInsecString1);
                } else {
                    // An unconnected answering-side hang-up writes nothing here, leaving whatever
                    // duration the log row already holds.
                    if(isOutgoing) {
                        AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                    }
                }
            } else if (reason.equals(SignalNames.callNoMedia)) {
                if(callConnected) {
                    long differenceInSec1 = (callEndTime - connectedTime) / 1000l;
                    String differenceInsecString1 = String.valueOf(differenceInSec1);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", differenceInsecString1);
                } else {
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                }
                Intent intent = new Intent(SignalNames.callNoMedia);
                intent.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            }
            // Runs for every reason, including ones matching none of the branches above, once the
            // logging steps have not thrown.
            AppConfig.pstnCalls.remove(callId);
        } catch (Exception e) {

        }
        return;
    }

    /**
     * Does nothing until startCall has created both the connection and the audio manager;
     * otherwise it records the choice and routes audio to speaker or earpiece.
     */
    public void setSpeakerphone(boolean enable) {
        try {
            if (peerConnection == null) {
                return;
            }
            if (audioManager == null) {
                return;
            }
            if (enable) {
                speakerOn = true;
                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            } else {
                speakerOn = false;
                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Starts a call in either direction; the answering side only sets up the connection and then
     * waits for the remote SDP through the broadcasts.
     */
    public void startCall(final boolean outgoing, final String peerNumber,
                          final String dialedNumber, final String sessionDescription, final String callId, final String token) {
        try {
            peerConnection = new PeerConnectionClient();

            // Both times start equal; connectedTime moves forward only when applyAnswer runs.
            callStartTime = AppConfig.timeSync.getTime();
            connectedTime = AppConfig.timeSync.getTime();
            localDescSet = false;
            speakerOn = false;
            this.callId = callId;
            // These writes go to static fields, so a second CallSession starting a call overwrites
            // the values the first one reads.
            this.isOutgoing = outgoing;
            this.peerNumber = peerNumber;
            this.sessionToken = token;

            // Registered before the offer is created on the setup thread, so the signaling replies
            // for this call reach the receiver.
            registerReceivers();
            if (outgoing) {
                // The dialed number, not the peer number, becomes the target for the signaling
                // sends on the calling side.
                AppConfig.callPeerNumber = dialedNumber;
            } else {
                AppConfig.callPeerNumber = peerNumber;
                // The answering side counts as connected from the start, so endCall logs its
                // duration from connectedTime even before an answer.
                this.callConnected = true;
            }

            // Created fresh for each call; endCall returns it to normal mode and stops it.
            audioManager = new AppRTCAudioManager(CACommonService.appContext);

            // Ends the call as unanswered after 50 poll ticks
            noAnswerTask = new Runnable() {
                // Kept in the Runnable instance, so each call starts counting from zero.
                int attempts = 0;

                @Override
                public void run() {
                    // The next tick is posted before the count is checked, so the task keeps
                    // rescheduling itself until endCall removes it from noAnswerHandler.
                    noAnswerHandler.postDelayed(this, noAnswerIntervalMs);
                    attempts++;
                    // At the 50th tick, about 50 seconds in, the call-end signal is sent and the
                    // call ends as unanswered; later ticks stop only because endCall removes the
                    // task.
                    if (attempts >= 50) {
                        // The token is the one captured from startCall's parameter, not the static
                        // sessionToken.
                        signaling.sendCallEnd(AppConfig.callPeerNumber, CallSession.this.callId, token);

                        ArrayList<String> failParams = new ArrayList<String>();
                        endCall(SignalNames.callNoAnswer, failParams);
                    }
                }
            };
            // First tick; each run posts the next one.
            noAnswerHandler.postDelayed(noAnswerTask, noAnswerIntervalMs);

            // Posted only by the ICE-disconnect and peer-error callbacks, never at start.
            noMediaTask = new Runnable() {
                @Override
                public void run() {
                   // Both callbacks can post this task, so pending copies are removed first to
                   // keep teardown from running twice.
                   noMediaHandler.removeCallbacks(noMediaTask);

                    // Only the calling side signals the end to the server; the answering side just
                    // tears down locally.
                    if (isOutgoing) {
                        signaling.sendCallEnd(AppConfig.callPeerNumber, CallSession.this.callId, token);
                    }

                    ArrayList<String> failParams = new ArrayList<String>();
                    endCall(SignalNames.callNoMedia, failParams);
                }
            };

            // Connection setup runs on a new thread; the connection callbacks that follow read the
            // fields it writes.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // A fixed parameter set passed unchanged to the factory for every call.
                    connectionParams =
                            new PeerConnectionClient.PeerConnectionParameters(
                                    false, false, false,
                                    320, 240, 15, 1000,
                                    "H264", true, false, 16,
                                    "ISAC", false, false, true, false, false, false, true, false
                            );

                    // Until this line runs, calls such as setAudioEnabled act on the instance
                    // created at the top of startCall.
                    peerConnection = new PeerConnectionClient();
                    peerConnection.createPeerConnectionFactory(
                            CACommonService.appContext, connectionParams, CallSession.this);
                    // No sink, renderer, capturer or signaling parameters are passed, so no video
                    // path is built.
                    peerConnection.createPeerConnection((VideoSink) null, (VideoRenderer.Callbacks) null,
                            (VideoCapturer) null, (AppRTCClient.SignalingParameters) null);
                    peerConnection.setVideoEnabled(false);

                    // Only the outgoing side creates an offer here; the other side waits for a
                    // remote answer through the broadcasts.
                    if (outgoing) {
                        // Set again on this thread before the offer, whose local description
                        // onLocalDescription sends to this number.
                        AppConfig.callPeerNumber = dialedNumber;
                        peerConnection.createOffer();
                    }
                }
            }).start();
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * A hold change restores or silences audio without touching the saved mute choice; a normal
     * change updates that choice first.
     */
    public void setAudioEnabled(boolean enable, boolean isHoldChange) {
        try {
            if (peerConnection == null)
                return;
            if (isHoldChange) {
                if (enable) {
                    // Ending a hold turns audio back on with the last local choice held in
                    // audioEnabled, so a muted user stays muted.
                    peerConnection.setAudioEnabled(audioEnabled);
                } else {
                    // Putting a call on hold silences audio without changing audioEnabled.
                    peerConnection.setAudioEnabled(enable);
                }
            } else {
                // Saved before applying so a later hold release can restore it.
                audioEnabled = enable;
                peerConnection.setAudioEnabled(enable);
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Returns true once endCall has returned; endCall catches its own errors, so false comes only
     * from a failure while sending the end signal.
     */
    public boolean hangUp(String peerNumber, String endedCallId) {
        boolean hangUp = false;
        try {
            if(isOutgoing) {
                // Only the calling side sends the end signal, using the static sessionToken.
                signaling.sendCallEnd(AppConfig.callPeerNumber, callId, sessionToken);
            }

            List<String> failArgs = new ArrayList<String>();
            failArgs.add(AppConfig.callPeerNumber);
            failArgs.add(endedCallId);
            endCall("UserTerminated", failArgs);
            hangUp = true;
        } catch (Exception e) {

        }
        return hangUp;
    }

    /**
     * Only the network-error action is acted on, by logging it; the receiver also passes
     * "callStartRessuccess", which falls through without effect.
     */
    public void handleSignalError(String error) {
        try {
            if (error.equals(SignalNames.networkError)) {
                AppConfig.log.info("CSCLIENT_NETWORKERROR receieved");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the final answer from the remote side and starts timing the connected call.
     */
    public void applyAnswer(String number, String remoteSdp, String remoteId) {
        try {
            this.remoteSdp = remoteSdp;
            this.remoteNumber = number;
            this.remoteCallId = remoteId;

            AppConfig.log.info("remote sdp created callAnswered\n");
            // Stops the no-answer poll before the 50-tick limit can end an answered call.
            noAnswerHandler.removeCallbacks(noAnswerTask);
            callConnected = true;
            // Resets the timing base so endCall logs talk time from the answer, not from the dial.
            connectedTime = AppConfig.timeSync.getTime();
            Intent intent = new Intent(SignalNames.callAnswered);
            intent.putExtra("callid", callId);
            // Broadcast before the SDP is applied, so listeners learn of the answer even if
            // setRemoteDescription throws.
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.ANSWER, remoteSdp);
            peerConnection.setRemoteDescription(sdp);

            remoteCandidates = parseRemoteCandidates(remoteSdp);
            if (!remoteCandidates.isEmpty()) {
                for (IceCandidate ice : remoteCandidates) {
                    AppConfig.log.info("Ice candidate formed:" + ice.toString());
                    peerConnection.addRemoteIceCandidate(ice);
                }
                remoteCandidates.clear();
            }
        } catch (Exception e) {

        }
    }

    // Pairs each "a=mid:" line with the next "a=candidate:" line of the SDP
    List<IceCandidate> parseRemoteCandidates(String sdp) {
        // Splits the SDP into lines and, after each line holding "a=mid:", scans forward to the
        // next line holding "a=candidate:". For "a=mid:audio" followed by "a=rtcp-mux" and
        // "a=candidate:1 1 udp 100 h 9 typ host", it yields mid "audio" and candidate "candidate:1
        // 1 udp 100 h 9 typ host". Every candidate gets line index 0, and a mid line with no
        // candidate after it runs the index past the end, where the catch returns the candidates
        // found so far.
        List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
        try {
            String separator = "\n";
            // SDP lines ending in "\r\n" keep a trailing "\r" after this split, which the trim
            // calls below remove.
            String[] lines = sdp.split(separator);
            AppConfig.log.info("Total lines:" + lines.length);

            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains("a=mid:")) {
                    String mIdLine = lines[i];
                    while (!lines[i].contains("a=candidate:")) {
                        i++;
                    }
                    String candidateLine = lines[i];
                    // Takes the text after the first colon; a mid that itself contains a colon
                    // would be cut at it.
                    String[] finalMid = mIdLine.split(":");
                    // Takes the text after the first "=", so "a=candidate:..." becomes
                    // "candidate:..."; any later "=" in the line cuts it there.
                    String[] candidateLineParts = candidateLine.split("=");
                    String mid = finalMid[1];
                    String candidate = candidateLineParts[1].trim();
                    String candidateMid = mid.trim();
                    int sdpMlineIndex = 0;
                    IceCandidate remoteCandidate = new IceCandidate(candidateMid, sdpMlineIndex, candidate);
                    remoteCandidates.add(remoteCandidate);
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
        return remoteCandidates;
    }

    /**
     * Called by the connection for each local candidate. The candidate is queued raw and as JSON,
     * then the queue is sent at once if logged in or held for the login-success broadcast.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            String cadidateString = candidate.toString();
            // Parts 0, 1 and 4 of the split toString text are used as mid, line index and server
            // URL; an index past the end throws and that key is set to an empty string by the
            // inner catch.
            String[] candidateParts = cadidateString.split(":");
            String candidateSdp = candidate.sdp.trim();
            localIceQueue.add(candidateSdp);
            AppConfig.log.info("candidate being sent:" + candidateSdp);
            JSONObject candidateJson = new JSONObject();
            candidateJson.put("candidate", candidateSdp);
            try {
                candidateJson.put("sdpMid", candidateParts[0]);
            } catch (Exception e) {
                candidateJson.put("sdpMid", "");
            }

            try {
                candidateJson.put("sdpMLineIndex", candidateParts[1]);
            } catch (Exception e) {
                candidateJson.put("sdpMLineIndex", "");
            }

            try {
                candidateJson.put("serverUrl", candidateParts[4]);
            } catch (Exception e) {
                candidateJson.put("serverUrl", "");
            }
            JSONObject parent = new JSONObject();
            parent.put("ice", candidateJson);
            String message = parent.toString();
            AppConfig.log.info("MEssage:" + message);
            iceMessageQueue.add(message);

            // Candidates are sent only when this setting reads "1"; otherwise they stay queued.
            String loginStatusString = AppDatabaseHelper.getSettingString("setings_loginstatus");
            if (loginStatusString.equals("1")) {
                List<String> iceCandidates = new ArrayList<String>();
                // The whole queue is drained, so candidates held from a logged-out stretch go out
                // with the current one.
                if (!localIceQueue.isEmpty()) {
                    while (!localIceQueue.isEmpty()) {
                        iceCandidates.add(localIceQueue.getFirst());
                        localIceQueue.removeFirst();
                    }
                }

                List<String> messages = new ArrayList<String>();
                if (!iceMessageQueue.isEmpty()) {
                    while (!iceMessageQueue.isEmpty()) {
                        messages.add(iceMessageQueue.getFirst());
                        iceMessageQueue.removeFirst();
                    }
                }

                // Only the outgoing side sends candidates from here, and the queues are drained
                // either way, so answering-side candidates gathered while logged in are not sent by this
                // path.
                if(isOutgoing) {
                    signaling.sendCallIceCandidates(AppConfig.callPeerNumber, iceCandidates, 1);
                } else {
                    String number = peerNumber;
                }
                iceCandidates.clear();
                messages.clear();
            } else {
                // While logged out, the first candidate triggers one reconnect attempt; later
                // candidates just wait in the queues.
                if(awaitingFirstCandidate) {
                    awaitingFirstCandidate = false;
                    ContactSyncManager.reconnectOnStart();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        // Removed candidates are only logged; nothing already sent is withdrawn.
        AppConfig.log.info("Ice candidate removed");
    }

    /**
     * Media restored: cancels the pending no-media end and tells listeners through mediaConnected.
     */
    @Override
    public void onIceConnected() {
        AppConfig.log.info("onIceConnected");
        iceDisconnected = false;
        noMediaHandler.removeCallbacks(noMediaTask);

        Intent intent = new Intent(SignalNames.mediaConnected);
        intent.putExtra("callid", callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onIceDisconnected() {
        iceDisconnected = true;
        // If media does not come back within 30 seconds, noMediaTask ends the call as
        // no-media; onIceConnected cancels it.
        noMediaHandler.postDelayed(noMediaTask, 30000);

        // Broadcast right away, while the timer gives the connection 30 seconds to recover.
        Intent intent = new Intent(SignalNames.mediaDisconnected);
        intent.putExtra("callid", callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    /**
     * Only the first local description of a call is handled. The calling side sends it as a voice
     * call of type 1 with the static sessionToken; the answering branch just reads the static
     * fields into locals.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp) {
        try {
            if (!localDescSet) {
                localDescSet = true;
                localSdp = sdp.description;
                AppConfig.log.info("local sdp created\n");
                if (isOutgoing) {
                    AppConfig.log.info("number to dial:" + AppConfig.callPeerNumber);
                    AppConfig.log.info("mycallid:" + callId);
                    signaling.sendVoiceCall(AppConfig.callPeerNumber, 1, callId, sdp.description, CallSession.sessionToken);
                } else {
                    String number = peerNumber;
                    int callType = pendingCallType;
                    String securedcall = mediaType;
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }


    @Override
    public void onPeerConnectionClosed() {
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    /**
     * The no-media timer is restarted only if ICE had already dropped; noMediaTask removes
     * duplicate posts when it runs.
     */
    @Override
    public void onPeerConnectionError(String description) {
        AppConfig.log.info("onIceConnection failure");

        if (iceDisconnected) {
            noMediaHandler.postDelayed(noMediaTask, 30000);
            Intent intent = new Intent(SignalNames.mediaDisconnected);
            intent.putExtra("callid", callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
        return;
    }

    /**
     * Inner class, so it reads and changes the outer call's fields directly; any exception in a
     * branch is swallowed and the broadcast is dropped.
     */
    public class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppConfig.log.info("Yes Something receieved in RecentReceiver");
                if (intent.getAction().equals(SignalNames.networkError)) {
                    handleSignalError(SignalNames.networkError);
                } else if (intent.getAction().equals("callStartRessuccess")) {
                    // Server accepted the outgoing call: writes the outgoing call-log row under
                    // the contact's name, or "Unknown".
                    handleSignalError("callStartRessuccess");
                    String number = AppConfig.callPeerNumber;
                    // A number without "+" gets one in front, so "15550001" becomes "+15550001"; a
                    // "+" anywhere in the number leaves it as is.
                    if (!number.contains("+")) {
                        number = "+" + number;
                    }
                    Cursor contactCursor = AppDatabaseHelper.getContactByNumber(number);
                    String contactName = "";
                    // Only the first matching contact row supplies the name.
                    if (contactCursor.getCount() > 0) {
                        contactCursor.moveToNext();
                        contactName = contactCursor.getString(contactCursor.getColumnIndexOrThrow("contact_name"));
                    }
                    contactCursor.close();
                    if (contactName.equals("")) {
                        contactName = "Unknown";
                    }

                    // The row is keyed by this new time, and endCall updates the duration using
                    // the same callStartTime.
                    callStartTime = AppConfig.timeSync.getTime();
                    AppDatabaseHelper.saveCallLog(contactName, number, "OUTGOING PSTN CALL", callStartTime, "0", "", callId);
                } else if (intent.getAction().equals("callSessionInProgressSdpReqsuccess")) {
                    // Provisional SDP is applied only when its CallId matches this call, and
                    // listeners then get sessionInProgress tagged "pstn".
                    if (callId.equals(intent.getStringExtra("CallId"))) {
                        applyProvisionalAnswer(intent.getStringExtra("DstMobNu"), intent.getStringExtra("Sdp"),
                                intent.getStringExtra("CallId"));
                        Intent callintent = new Intent(SignalNames.sessionInProgress);
                        callintent.putExtra("callType", "pstn");
                        callintent.putExtra("callid", callId);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(callintent);
                    }
                } else if (intent.getAction().equals("callAnswerReqsuccess")) {
                    // After the answer is applied, audio goes to the speaker if chosen; otherwise
                    // the first available of Bluetooth, wired headset or earpiece is used.
                    applyAnswer(intent.getStringExtra("DstMobNu"), intent.getStringExtra("Sdp"),
                            String.valueOf(intent.getStringExtra("CallId")));
                    if (audioManager != null) {
                        if (speakerOn) {
                            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                            } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                            } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                            }
                        }
                    }
                } else if (intent.getAction().equals(CallEvents.callAnswerRequestFailure)) {
                    // An answer-request failure for this call ends it as callEnded, logging "0"
                    // unless the call counts as connected.
                    if (callId.equals(intent.getStringExtra("CallId"))) {
                        ArrayList<String> failParams = new ArrayList<String>();
                        endCall(SignalNames.callEnded, failParams);
                    }
                } else if (intent.getAction().equals("callAnswerRessuccess")) {
                    // Looks up the contact name for the current peer number; the result is not
                    // stored.
                    String number = AppConfig.callPeerNumber;
                    Cursor contactCursor = AppDatabaseHelper.getContactByNumber(number);
                    String contactName = "";
                    if (contactCursor.getCount() > 0) {
                        contactCursor.moveToNext();
                        contactName = contactCursor.getString(contactCursor.getColumnIndexOrThrow("contact_name"));
                    }
                    contactCursor.close();
                    if (contactName.equals("")) {
                    }
                } else if (intent.getAction().equals(CallEvents.pstnCallEnded)) {
                    // Ends the call on this action without comparing call ids.
                    ArrayList<String> failParams = new ArrayList<String>();
                    endCall(SignalNames.callEnded, failParams);
                } else if (intent.getAction().equals("sendIceCandidatesInCallReqsuccess")) {
                    AppConfig.log.info("number in req::" + intent.getStringExtra("sDstNumber"));
                    AppConfig.log.info("GlobalVariables.destinationnumbettocall::" + AppConfig.callPeerNumber);
                    // Candidates pushed by the server are added with an empty mid and line index
                    // 0; a missing extra makes the loop throw, and that is swallowed.
                    ArrayList<String> candidates = intent.getStringArrayListExtra("IceCandidates");
                    for (String candidate : candidates) {
                        AppConfig.log.info("candidate being receieved:" + candidate);
                        peerConnection.addRemoteIceCandidate(new IceCandidate("", 0, candidate));
                    }
                } else if (intent.getAction().equals(SignalNames.loginResponse)) {
                    String result = intent.getStringExtra("RESULT");
                    // A successful login flushes the candidates queued while logged out.
                    if (result.equals("success")) {
                        // Re-armed so the next logged-out candidate triggers reconnectOnStart
                        // again.
                        awaitingFirstCandidate = true;
                        List<String> iceCandidates = new ArrayList<String>();
                        if (!localIceQueue.isEmpty()) {
                            while (!localIceQueue.isEmpty()) {
                                iceCandidates.add(localIceQueue.getFirst());
                                localIceQueue.removeFirst();
                            }
                        }

                        List<String> messages = new ArrayList<String>();
                        if (!iceMessageQueue.isEmpty()) {
                            while (!iceMessageQueue.isEmpty()) {
                                messages.add(iceMessageQueue.getFirst());
                                iceMessageQueue.removeFirst();
                            }
                        }

                        // Nothing is sent when the queue was empty; the answering side sends to
                        // the static peerNumber instead of callPeerNumber.
                        if (!iceCandidates.isEmpty()) {
                            AppConfig.log.info("Yes candidates sent after switching");
                            if (isOutgoing) {
                                signaling.sendCallIceCandidates(AppConfig.callPeerNumber, iceCandidates, 1);
                            } else {
                                signaling.sendCallIceCandidates(peerNumber, iceCandidates, 1);
                            }
                            iceCandidates.clear();
                            messages.clear();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
