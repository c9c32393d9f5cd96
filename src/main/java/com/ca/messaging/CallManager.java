/*
 * Front end for one-to-one audio, video and phone-network (pstn) calls. Most public methods check
 * Android runtime permissions or look up the call's type through ContactSyncManager.getCallType.
 * Media control and call start or end then go to a ContactSyncManager instance (router), and
 * signalling such as ringing and hold requests go to a MessageService instance (engine). Outgoing
 * calls get a fresh random UUID as call id, and that id is returned even when a check fails and no
 * call starts. Incoming calls are answered by a background thread that polls the database for the
 * remote SDP and then starts the call on the main looper. Exceptions are caught inside each method
 * and end up as a false return, a log entry or nothing.
 */
package com.ca.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.ca.signal.SignalNames;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.proto.CallTypes;
import com.example.services.CACommonService;

import java.util.UUID;

public class CallManager {
    /**
     * Used only for signalling: ringing and hold requests.
     */
    private MessageService engine = new MessageService();
    /**
     * Used for call start and end, media and video options, speaker, camera and DTMF.
     */
    private ContactSyncManager router = new ContactSyncManager();

    /**
     * Returns false when the call id has no known call type or the router throws. The router
     * receives the inverse of addParty.
     */
    private boolean applyAudioHold(String callId, boolean addParty, boolean addPartyFlow) {
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            if (!calltype.equals("unknown")) {
                router.setMediaOptions(calltype, !addParty, callId, addPartyFlow);
                return true;
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }

    /**
     * Same contract as applyAudioHold, but it applies the video options instead of the media
     * options.
     */
    private boolean applyVideoHold(String callId, boolean addParty, boolean addPartyFlow) {
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            if (!calltype.equals("unknown")) {
                router.setVideoOptions(calltype, !addParty, callId, addPartyFlow);
                return true;
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }

    public String startAudioCall(String number) {
        // The id is created before any check, so a caller cannot tell from the return value
        // whether startCall actually ran.
        String callId = UUID.randomUUID().toString();;
        try {
            // 0 is PackageManager.PERMISSION_GRANTED. RECORD_AUDIO and READ_PHONE_STATE must both
            // be granted, the second so that the telephony call state below can be read.
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    "android.permission.RECORD_AUDIO") == 0) {
                if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.READ_PHONE_STATE") == 0) {
                    TelephonyManager telephony = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // 0 is TelephonyManager.CALL_STATE_IDLE, so no call is started while a
                    // cellular call is ringing or in progress.
                    if (telephony.getCallState() == 0) {
                        // true marks the calling side; waitForAudioAnswer passes false together
                        // with the received SDP. All view and extra arguments are null for audio.
                        router.startCall(true, number, "audio", "sdp", callId, null, null, null, null, null, null, null, null, null,false,null);
                    }
                }
            }
        } catch (Exception ex) {

        }
        return callId;
    }

    public String startVideoCall(final String number, final CSSurfaceViewRenderer remote_surface,
            final CSSurfaceViewRenderer local_surface, final CSPercentFrameLayout remote_render,
            final CSPercentFrameLayout local_render) {
        // As in startAudioCall, the id is returned whether or not the call starts.
        String callId = UUID.randomUUID().toString();;
        try {
            // Video also needs CAMERA, on top of the two permissions that audio calls check.
            if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.CAMERA") == 0) {
                if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.RECORD_AUDIO") == 0) {
                    if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.READ_PHONE_STATE") == 0) {
                        TelephonyManager telephony = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephony.getCallState() == 0) {
                            // Local views go before remote ones, and waitForVideoAnswer keeps the
                            // same order for the answering side.
                            router.startCall(true, number, "video", "sdp", callId, 
                                    local_surface,
                                    remote_surface,
                                    local_render,
                                    remote_render,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    false,
                                    null);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return callId;
    }

    public void waitForAudioAnswer(final String srcNumber, final String callId) {

        // Runs on a new thread because the polling below can sleep for about 50 seconds; only the
        // final startCall is moved back to the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Without RECORD_AUDIO the thread ends at once and no callEnded broadcast is
                    // sent, so listeners hear nothing.
                    if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.RECORD_AUDIO") == 0) {
                        String sdp = "";
                        // Up to 50 reads, one second apart. Example: if the SDP first appears on
                        // the fourth read (i = 3), the loop breaks after about 3 seconds; if it
                        // never appears, sdp is still empty after about 50 seconds.
                        for (int i = 0; i < 50; i++) {
                            AppConfig.log.info("get sdp attempt:" + i);
                            sdp = AppDatabaseHelper.getSdpForCall(callId);
                            if (sdp.equals("")) {
                                Thread.sleep(1000);
                            } else if (sdp.equals("CallEnded")) {
                                Intent intent = new Intent(SignalNames.callEnded);
                                intent.putExtra("dstmumber", AppConfig.currentUserId);
                                intent.putExtra("srcnumber", srcNumber);
                                intent.putExtra("callid", callId);
                                intent.putExtra("endStatus", 500);
                                intent.putExtra("endReason", "useralreadyendedthecall");
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                                AppConfig.log.info("Call not answered1");
                                return;
                            } else {
                                break;
                            }

                        }

                        // Reached after a timeout with sdp still empty, or with an empty
                        // srcNumber. Both cases end the call with reason unknownsdpornumber
                        // instead of answering.
                        if (srcNumber.equals("") || sdp.equals("")) {
                            Intent intent = new Intent(SignalNames.callEnded);
                            intent.putExtra("dstmumber", AppConfig.currentUserId);
                            intent.putExtra("srcnumber", srcNumber);
                            intent.putExtra("callid", callId);
                            intent.putExtra("endStatus", 500);
                            intent.putExtra("endReason", "unknownsdpornumber");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            return;
                        } else {

                            // Copied into a final local so the anonymous Runnable can capture it.
                            final String answerSdp = sdp;
                            // The answer is posted to the main looper rather than run on this
                            // worker thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    router.startCall(false, srcNumber, "audio", answerSdp, callId, null, null, null, null,null,null,null,null,null,false,null);

                                }
                            });

                        }

                    }
                } catch (Exception ex) {
                    // Catches interruption of the sleep as well as database and broadcast
                    // failures; the call is then neither answered nor ended here.
                    ContactSyncManager.logException(ex);
                }
            }

        }).start();
    }

    public void endAudioCall(String number, String callId, int status, String reason) {
        try {
            // Status and reason are passed through unchanged. An exception is swallowed, so the
            // caller gets no sign of failure.
            router.endCall("audio", number, callId, status, reason);
        } catch (Exception ex) {

        }

    }

    //video call
    public void waitForVideoAnswer(final String srcNumber, final String callId, final CSSurfaceViewRenderer remoteView, 
            final CSSurfaceViewRenderer localView, final CSPercentFrameLayout remoteRender, final CSPercentFrameLayout localRender) {

        // Same polling and end rules as waitForAudioAnswer, with CAMERA required as well and the
        // four views passed on.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Unlike startVideoCall, READ_PHONE_STATE and the telephony idle state are not
                    // checked on the answering side.
                    if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.CAMERA") == 0) {
                        if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.RECORD_AUDIO") == 0) {
                            String sdp = "";
                            for (int i = 0; i < 50; i++) {
                                AppConfig.log.info("get sdp attempt:" + i);
                                sdp = AppDatabaseHelper.getSdpForCall(callId);
                                if (sdp.equals("")) {
                                    Thread.sleep(1000);
                                } else if (sdp.equals("CallEnded")) {

                                    Intent intent = new Intent(SignalNames.callEnded);
                                    intent.putExtra("dstmumber", AppConfig.currentUserId);
                                    intent.putExtra("srcnumber", srcNumber);
                                    intent.putExtra("callid", callId);
                                    intent.putExtra("endStatus", 500);
                                    intent.putExtra("endReason", "useralreadyendedthecall");
                                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                                    AppConfig.log.info("Call not answered1");

                                    return;
                                } else {
                                    break;
                                }

                            }

                            // Same timeout and empty-number handling as the audio path, with
                            // reason unknownsdpornumber.
                            if (srcNumber.equals("") || sdp.equals("")) {

                                AppConfig.log.info("Call not answered");
                                Intent intent = new Intent(SignalNames.callEnded);
                                intent.putExtra("dstmumber", AppConfig.currentUserId);
                                intent.putExtra("srcnumber", srcNumber);
                                intent.putExtra("callid", callId);
                                intent.putExtra("endStatus", 500);
                                intent.putExtra("endReason", "unknownsdpornumber");
                                AppConfig.log.info("Call not answered1");
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                                return;
                            } else {
                                final String answerSdp = sdp;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Views are passed local-first, as in startVideoCall:
                                        // the controller takes the local preview first.
                                        router.startCall(false, srcNumber, "video", answerSdp, callId, 
                                                localView,
                                                remoteView,
                                                localRender,
                                                remoteRender, null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                false,
                                                null);

                                    }
                                });

                            }

                        }
                    }
                } catch (Exception ex) {
                    // Any failure leaves the call unanswered and sends no broadcast.
                    ContactSyncManager.logException(ex);
                }
            }

        }).start();
    }

    /**
     * Sends ringing with call type 1. sendVideoRinging uses type 2 with otherwise identical arguments.
     */
    public boolean sendAudioRinging(String number, String callId, boolean isRinging) {
        boolean result = false;
        try {

            // The engine's result is returned as is; an exception leaves false.
            result = engine.sendCallRinging(number, 1, callId, isRinging);

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);

        }
        return result;
    }
    
     /**
      * Returns true once the router call returns for a known call type, and false for "unknown" or
      * an exception.
      */
     public boolean setSpeakerphone(String callId, boolean speakerOn) {
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            if (!calltype.equals("unknown")) {
                router.setSpeakerphone(calltype, speakerOn, callId);
                return true;
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }

    public void endPstnCall(String number, String callId) {
        try {
            // Every "+" is removed, so "+123" becomes "123", the same form that startPstnCall
            // sends.
            if (number.contains("+")) {
                number = number.replace("+", "");
            }
            // PSTN calls always end with status 0 and an empty reason, whatever the caller wanted.
            router.endCall("pstn", number, callId, 0, "");
        } catch (Exception ex) {

        }

    }
    
    public void endVideoCall(String number, String callId, int status, String reason) {
        try {
            // Same as endAudioCall but with call kind "video"; exceptions are swallowed.
            router.endCall("video", number, callId, status, reason);
        } catch (Exception ex) {

        }

    }

    /**
     * This calls switchCamera on the router. Without CAMERA permission it
     * returns false.
     */
    public boolean switchCamera(String callId) {
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    "android.permission.CAMERA") == 0) {

                String calltype = ContactSyncManager.getCallType(callId);
                if (!calltype.equals("unknown")) {
                    router.switchCamera(calltype, callId);
                    return true;
                }

            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }
    
    public boolean sendVideoRinging(String number, String callId, boolean isRinging) {
        boolean result = false;
        try {

            // Call type 2 here against 1 in sendAudioRinging is the only difference between the
            // two methods.
            result = engine.sendCallRinging(number, 2, callId, isRinging);

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);

        }
        return result;
    }
    
    public boolean setAudioMuted(String callId, boolean muted) {
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            if (!calltype.equals("unknown")) {
                // muted true becomes false for the router, the same inversion that applyAudioHold
                // uses. addPartyFlow is false here, while hold passes true.
                router.setMediaOptions(calltype,!muted,callId, false);
                return true;
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }

    public String startPstnCall(String callType) {
        // The id is returned whether or not the call starts.
        String callId = UUID.randomUUID().toString();;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    "android.permission.RECORD_AUDIO") == 0) {
                if (ContextCompat.checkSelfPermission(CACommonService.appContext, "android.permission.READ_PHONE_STATE") == 0) {
                    TelephonyManager telephony = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephony.getCallState() == 0) {
                        // callType goes into the destination slot of startCall, where
                        // startAudioCall puts number, so each "+" is stripped from it first.
                        if (callType.contains("+")) {
                            callType = callType.replace("+", "");
                        }

                        // Reads the stored setting into the shared static AppConfig.accessCode on
                        // every call, so other readers of that field see the latest value. It goes
                        // to startCall as the tenth argument.
                        AppConfig.accessCode = AppDatabaseHelper.getSettingString("setings_brandpin");

                        // Call kind "pstn", with no views.
                        router.startCall(true, callType, "pstn", "sdp", callId, null, null, null, null,
                                AppConfig.accessCode, null, null, null, null, false, null);
                    }
                }
            }
        } catch (Exception ex) {

        }
        return callId;
    }

    /**
     * Returns true whenever sendPstnDtmf does not throw.
     */
    public boolean sendDtmf(String tone, String callId) {
        boolean result = false;
        try {
            // The tone string is passed through unchanged, and the call kind is always "pstn".
            router.sendPstnDtmf("pstn", tone, callId);
            result = true;

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return result;
    }
    
    /**
     * Refuses unknown, stream, screenshare and pstn calls, and refuses when the call is already
     * on hold. Otherwise it applies the hold locally before sending the hold request.
     */
    public boolean setCallHold(String number, String callId, boolean hold) {
        boolean result = false;
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            // Read before the type check, so it is looked up even for call types that are refused.
            boolean onHold = ContactSyncManager.isOnHold(callId);
            
            if (calltype.equals("unknown") || calltype.equals("stream") || calltype.equals("screenshare")
                    || calltype.equals("pstn")) {

                return result;
            }

            if (onHold) {
                return result;
            }

            // Video needs both the audio and the video hold. The request is sent only if
            // both succeed, and the first stays applied if the second fails.
            if (calltype.equals("video")) {

                // Example: hold true on a video call gives setMediaOptions(type, false, callId,
                // true), then setVideoOptions(type, false, callId, true), then a hold request with
                // E_VIDEOCALL and hold true.
                if (applyAudioHold(callId, hold, true)) {
                    if (applyVideoHold(callId, hold, true)) {
                        engine.sendHoldRequest(
                                number,
                                CallTypes.CallType.E_VIDEOCALL,
                                callId,
                                hold);
                        result = true;

                    }
                }

            } else {
                // Any other type that got past the filter applies only the media options and
                // signals E_VOICECALL.
                if (applyAudioHold(callId, hold, true)) {
                    engine.sendHoldRequest(
                            number,
                            CallTypes.CallType.E_VOICECALL,
                            callId,
                            hold);
                    result = true;
                }

            }

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }

        return result;
    }

    public boolean setVideoMuted(String callId, boolean muted) {
        try {
            String calltype = ContactSyncManager.getCallType(callId);
            if (!calltype.equals("unknown")) {
                // Mirrors setAudioMuted for video: muted true sends false to setVideoOptions, with
                // addPartyFlow false.
                router.setVideoOptions(calltype, !muted, callId, false);
                return true;
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return false;
    }

   

}
