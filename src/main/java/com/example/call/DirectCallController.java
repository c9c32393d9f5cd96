/*
 * Runs one direct audio call over WebRTC, from setup through teardown. startCall records the call
 * state, registers the broadcast receiver and builds a PeerConnectionClient on a background
 * thread. The caller creates an offer; the callee applies the received offer and creates an
 * answer. The local SDP and ICE candidates come back through the PeerConnectionEvents callbacks
 * and go out through MessageService. Remote answers, remote candidates, hold requests and login
 * results arrive as local broadcasts that CallEventReceiver handles. Handler timers end the call
 * on no answer or lasting media loss, and endCall releases audio, the connection, the receiver and
 * the timers, then finalises the call log.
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
import com.example.model.IceCandidateRecord;
import com.example.proto.CallTypes;
import com.example.services.CACommonService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.AppRTCClient;
import org.webrtc.app.PeerConnectionClient;

/**
 * Several fields are static, so they are shared by every controller instance. The callbacks and
 * timers read callId, isOutgoing and peerClient, so startCall must run first to set them.
 */
public class DirectCallController   implements PeerConnectionClient.PeerConnectionEvents {
	PeerConnectionClient peerClient;
	/**
	 * Holds the user's mute choice. setAudioHold writes it only for non-hold changes and reads it
	 * back when a call is unheld.
	 */
	public static boolean audioEnabled=true;
	/**
	 * Written from the hold/unhold broadcast for this call; the audio change itself goes through
	 * setAudioHold.
	 */
	public static boolean onHold=false;
	public static List<PeerConnection.IceServer> iceServers= new ArrayList<>();
	/**
	 * Holds the number passed to startCall. The callee side sends its answer, candidates and
	 * no-media end to this number, while the caller side uses AppConfig.callPeerNumber.
	 */
	public static String peerNumber="";

	/**
	 * Set by onIceDisconnected and cleared by onIceConnected. onPeerConnectionError checks it so
	 * it does not schedule a second no-media timer after the disconnect callback already did.
	 */
	boolean iceDisconnected=false;
	Runnable iceCheckTask;
	/**
	 * Makes only the first candidate gathered while logged out call reconnectOnStart. A successful
	 * login sets it back to true.
	 */
	boolean initialCandidatePending=true;
	/**
	 * The relay-candidate callback and iceCheckTask both check and set this flag, so only the
	 * first of them feeds the pending remote candidates into the connection.
	 */
	boolean candidatesSent=false;
	final Handler iceHandler = new Handler();
	Runnable noAnswerTask;
	Runnable noMediaTask;

    PeerConnectionClient.PeerConnectionParameters connectionParams;
	public static int lastCallIndex=0;
	public static String mediaType="audio";
    int retryCount = 0;
    int attemptCount = 0;
    /**
     * Set at start and reset just before each call-log row is saved. endCall uses it as the key
     * for updateCallLogColumn, so it must match the timestamp the row was saved with.
     */
    long callStartTime  = 0;
    /**
     * An answered call's duration is measured from here. The caller sets it when the remote answer
     * arrives; the callee keeps the start time.
     */
    long answerTime  = 0;
    final Handler auxHandler = new Handler();
    final Handler noAnswerHandler = new Handler();
	final Handler noMediaHandler = new Handler();
	MessageService signaling = new MessageService();

	Random random = new Random();
    List<IceCandidate>  iceCandidates  = new ArrayList<IceCandidate>();
    List<IceCandidate>  pendingIceCandidates  = new ArrayList<IceCandidate>();
	List<String>  pendingMessages  = new ArrayList<String>();
	AppRTCAudioManager audioManager = null;
	String callId="";

	boolean active = true;

	String localSdp = "";

	/**
	 * Holds the raw candidate lines that have not been sent yet. It is paired entry for entry with
	 * localCandidateJson, and both are drained together.
	 */
	LinkedList<String> localCandidateSdps = new LinkedList<>();
	LinkedList<String> localCandidateJson = new LinkedList<>();
    RendererCommon.ScalingType scalingType= RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    boolean scaleEnabled = true;
    /**
     * noAnswerTask runs once per tick. With 1000 ms ticks and its limit of 50, an unanswered call
     * ends after about 50 seconds.
     */
    int tickIntervalMs = 1000;
	boolean ready = true;
	boolean speakerOn = false;
	/**
	 * The callee sets this at start and the caller sets it on the remote answer. endCall uses it
	 * to choose between a real duration and "0".
	 */
	boolean answered=false;
    public boolean isOutgoing = false;

	/**
	 * Replaces callReceiver with a new instance and registers it for all nine actions, so the
	 * receiver endCall unregisters is the one registered here. Any failure is swallowed, which
	 * leaves the call without signaling events.
	 */
	public void registerReceivers() {
        try {
        	callReceiver = new CallEventReceiver();
			IntentFilter intf3 = new IntentFilter(SignalNames.networkError);
			IntentFilter intf4 = new IntentFilter("directAudioVideoCallStartRessuccess");
			IntentFilter intf5 = new IntentFilter("directAudioVideoCallAnswerReq");
			IntentFilter intf6 = new IntentFilter("sendIceCandidatesInDirectAVCallReqsuccess");
            IntentFilter intf7 = new IntentFilter("directAudioVideoCallAnswerRessuccess");
            IntentFilter intf8 = new IntentFilter("directAudioVideoCallEndReq");
            IntentFilter intf9 = new IntentFilter("directAudioVideoCallStartResfailure");
            IntentFilter intf15 = new IntentFilter(SignalNames.loginResponse);
			IntentFilter intf16 = new IntentFilter(CallEvents.directAVCallHoldUnHoldRequest);

			LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf3);
        	LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf4);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf5);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf6);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf8);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf9);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf7);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf15);
			LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callReceiver, intf16);

        } catch (Exception ex) {
        }
    }

	CallEventReceiver callReceiver = new CallEventReceiver();
	/**
	 * Dispatches on the intent action. Every branch runs inside one catch, so a missing extra (a
	 * null from getStringExtra) silently drops that event.
	 */
	public class CallEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AppConfig.log.info("Yes Something receieved in RecentReceiver");

				if (intent.getAction().equals(SignalNames.networkError)) {
					handleNetworkError(SignalNames.networkError);
				}
				else if (intent.getAction().equals("directAudioVideoCallStartRessuccess")) {
                    handleNetworkError("directAudioVideoCallStartRessuccess");
					String contactName="";
					// Reads the contact name from the first row only: the break stops the loop
					// after one pass. An empty cursor leaves the name empty, which becomes
					// "Unknown".
					Cursor cursor1 = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);
					while (cursor1.getCount() > 0) {
						cursor1.moveToNext();
						contactName = cursor1.getString(cursor1.getColumnIndexOrThrow("contact_name"));
						break;
					}
					cursor1.close();
					if (contactName.equals("")) contactName = "Unknown";

					// Resets the start time so the OUTGOING row below and endCall's later updates
					// share the same key.
					callStartTime = AppConfig.timeSync.currentTime();
					AppDatabaseHelper.saveCallLog(contactName, AppConfig.callPeerNumber, "OUTGOING AUDIO CALL", callStartTime, "0", "", String.valueOf(callId));
                }
				else if (intent.getAction().equals("directAudioVideoCallAnswerReq")) {
                    String num= AppDatabaseHelper.getSettingString("setings_phoneNumber");
                    String dstnumber=intent.getStringExtra("dstnumber");
					// Applies the answer only when its destination is this device's own number
					// from settings; an answer addressed elsewhere is ignored.
					if(dstnumber.equals(num)) {
						String sdp = intent.getStringExtra("sdp");
						handleRemoteAnswer(sdp);
					}
                }
                else if (intent.getAction().equals("directAudioVideoCallAnswerRessuccess")) {
                    String contactName="";
                    Cursor cursor1 = AppDatabaseHelper.getContactByNumber(AppConfig.callPeerNumber);
                    while (cursor1.getCount() > 0) {
                        cursor1.moveToNext();
                        contactName = cursor1.getString(cursor1.getColumnIndexOrThrow("contact_name"));
                        break;
                    }
                    cursor1.close();
                    if (contactName.equals("")) contactName = "Unknown";

                    callStartTime = AppConfig.timeSync.currentTime();
                    AppDatabaseHelper.saveCallLog(contactName, AppConfig.callPeerNumber, "INCOMING AUDIO CALL", callStartTime, "0", "", String.valueOf(callId));
                }

                else if (intent.getAction().equals("directAudioVideoCallEndReq")) {
                    // Honours the end request only for the current call id. The empty list is
                    // enough because the callEnded path in endCall never reads it.
                    String myid = intent.getStringExtra("callid");
                    if (callId.equals(myid)) {
                    	List<String> numbers  = new ArrayList<String>();
						endCall(SignalNames.callEnded,numbers);
					}
				}

				else if (intent.getAction().equals("sendIceCandidatesInDirectAVCallReqsuccess")) {
					// Feeds any pending remote candidates tagged with this call's id into the peer
					// connection.
					addRemoteCandidates();

				} else if (intent.getAction().equals(CallEvents.directAVCallHoldUnHoldRequest)) {
					String myid = intent.getStringExtra("callid");
					if (callId.equals(myid)) {
						boolean hold = intent.getBooleanExtra("hold", false);
						if (hold)
							onHold = true;
						else
							onHold = false;
						// With isHoldChange set to true, unholding restores the user's last mute state
						// from audioEnabled instead of forcing audio on.
						setAudioHold(!hold, true);
						// After the audio change, acknowledges the hold state to the peer and
						// announces success locally, carrying the call id and the hold flag.
						signaling.sendHoldAck(AppConfig.callPeerNumber, CallTypes.CallType.E_VOICECALL, callId, hold);
						Intent broadcast = new Intent(SignalNames.holdUnholdResponse);
						broadcast.putExtra("RESULT", "success");
						broadcast.putExtra("destnumber", AppConfig.callPeerNumber);
						broadcast.putExtra("callid", callId);
						broadcast.putExtra("hold", hold);
						LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(broadcast);

					}

				}

				else if (intent.getAction().equals(SignalNames.loginResponse)) {
					// On a successful login, flushes every candidate that onIceCandidate queued
					// while logged out, as one message. It also rearms initialCandidatePending so
					// a later logout can trigger a reconnect again.
					String result = intent.getStringExtra("RESULT");
					if (result.equals("success")) {
						initialCandidatePending=true;
						List<String> candidates  = new ArrayList<String>();
						List<String> candidateJson = new ArrayList<>();
						if (!localCandidateSdps.isEmpty()) {
							while (!localCandidateSdps.isEmpty()) {
								String sdp = localCandidateSdps.getFirst(); //get first object
								candidates.add(sdp);
								localCandidateSdps.removeFirst(); //delete the object

							}
						}
						if (!localCandidateJson.isEmpty()) {
							while (!localCandidateJson.isEmpty()) {
								String sdp = localCandidateJson.getFirst(); //get first object
								candidateJson.add(sdp);
								localCandidateJson.removeFirst(); //delete the object

							}
						}
					        if(!candidates.isEmpty()) {
                                AppConfig.log.info("Yes candidates sent after switching");

                                // The caller addresses AppConfig.callPeerNumber and the callee
                                // addresses peerNumber, the same choice onIceCandidate makes.
                                if (isOutgoing)
                                    signaling.sendDirectCallIceCandidates(AppConfig.callPeerNumber,candidates, 0, String.valueOf(callId),candidateJson);
                                else {
					            	String peer=peerNumber;
                                    signaling.sendDirectCallIceCandidates(peer,candidates, 0, String.valueOf(callId),candidateJson);
								}
                                candidates.clear();
								candidateJson.clear();
                            }
						}
					}
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Only logs; any other type does nothing.
	 */
	public void handleNetworkError(String type){
	    try {
            if (type.equals(SignalNames.networkError)) {
                AppConfig.log.info("CSCLIENT_NETWORKERROR receieved");
            }
        }catch (Exception ex) {
        }
    }




	/*events from peerconnection*/
	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		// Fires after createOffer or createAnswer in startCall. The caller sends the SDP as a call
		// start; the callee sends it as the answer, stamped with answerTime.
		try {
			localSdp = sdp.description;
			AppConfig.log.info("local sdp created\n");
			AppConfig.log.info(sdp.description);
			if (isOutgoing) {
				AppConfig.log.info("number to dial:" +AppConfig.callPeerNumber);
				AppConfig.log.info("mycallid:" + callId);
				signaling.sendDirectCallStart(AppConfig.callPeerNumber, 1, callId, sdp.description, true,AppConfig.timeSync.currentTime());
			} else {
				String peer=peerNumber;
				int lastcallidx= lastCallIndex;
				String type= mediaType;

				signaling.sendDirectCallAnswer(peer, 1, callId, sdp.description,answerTime);
			}
		}
		catch (Exception ex){
			ContactSyncManager.logException(ex);
		}
	}

	@Override
	public void onIceCandidate(final IceCandidate iceCandidate) {
		// Each candidate is queued in two forms: its trimmed SDP line, and an {"ice": {...}} JSON
		// string. Queueing happens before any decision to send, so nothing is lost while sending
		// is held back.
		try {
			AppConfig.log.info("on Ice candidate:" + iceCandidate.toString());
			String candidate = iceCandidate.toString();
			// The toString text is split on ":", and pieces 0, 1 and 4 fill sdpMid, sdpMLineIndex
			// and serverUrl. Any piece the split does not produce becomes an empty string through
			// the catch blocks below.
			String[] split = candidate.split(":");
			String candidateSdp = iceCandidate.sdp;
			candidateSdp= candidateSdp.trim();
			localCandidateSdps.add(candidateSdp);
			AppConfig.log.info("candidate being sent:" + candidateSdp);
			JSONObject json = new JSONObject();
			json.put("candidate", candidateSdp);
			try {
				json.put("sdpMid", split[0]);
			}catch(Exception e){
				json.put("sdpMid","");
			}
			try {
				json.put("sdpMLineIndex", split[1]);
			}catch(Exception e){
				json.put("sdpMLineIndex","");
			}
			String message = "";
			try {
				json.put("serverUrl", split[4]);
			}catch(Exception e){
				json.put("serverUrl","");
			}

			JSONObject ice = new JSONObject();
			ice.put("ice", json);
			message = ice.toString();
			AppConfig.log.info("MEssage:" + message);
			localCandidateJson.add(message); //this json string to be sent to server.
			// The callee returns early on every non-relay candidate, so those stay queued. They go
			// out together with the next relay candidate, or on a login success. The first relay
			// candidate also feeds in the remote candidates, unless iceCheckTask already did.
			if(!isOutgoing) { //receiver...
				if (!candidateSdp.contains("typ relay")) {
					AppConfig.log.info("being sent test waiting for relay candidate");
					return;
				} else{
					if(!candidatesSent) {
						candidatesSent = true;
						AppConfig.log.info("being sent setting candidates from callback");
						addRemoteCandidates();
					}
				}
			}
			// When logged in, the whole of both queues is sent as one message, not just the
			// current candidate. When logged out, the candidates stay queued and only the first
			// one triggers a reconnect.
			if (AppDatabaseHelper.getSettingString("setings_loginstatus").equals("1")) {
                List<String> localCandidates = new ArrayList<>();
                if (!localCandidateSdps.isEmpty()) {
                    while (!localCandidateSdps.isEmpty()) {
                        String sdp = localCandidateSdps.getFirst(); //get first object
                        localCandidates.add(sdp);
                        localCandidateSdps.removeFirst(); //delete the object

                    }
                }
                List<String> localCandidateJsonStrings = new ArrayList<>();
                if (!localCandidateJson.isEmpty()) {
                    while (!localCandidateJson.isEmpty()) {
                        String sdp = localCandidateJson.getFirst(); //get first object
                        localCandidateJsonStrings.add(sdp);
                        localCandidateJson.removeFirst(); //delete the object

                    }
                }
                    if (isOutgoing) {
                        signaling.sendDirectCallIceCandidates(AppConfig.callPeerNumber, localCandidates, 0, String.valueOf(callId), localCandidateJsonStrings);
                    } else {
                        String peer = peerNumber;
                        signaling.sendDirectCallIceCandidates(peer, localCandidates, 0, String.valueOf(callId), localCandidateJsonStrings);
                    }
				localCandidates.clear();
				localCandidateJsonStrings.clear();
			}else if(initialCandidatePending) {
				initialCandidatePending=false;
				ContactSyncManager.reconnectOnStart();
			}
		}catch (Exception e){
            ContactSyncManager.logException(e);
		}
	}
	@Override
	public void onIceCandidatesRemoved(IceCandidate[] candidates) {
		AppConfig.log.info("Ice candidate removed");
	}
	@Override
	public void onIceConnected() {
		AppConfig.log.info("onIceConnected");
		iceDisconnected=false;
		// Cancels a pending no-media timer, so a connection that recovers within 30 seconds keeps
		// the call alive.
		noMediaHandler.removeCallbacks(noMediaTask);
		Intent intent = new Intent(SignalNames.mediaConnected);
		intent.putExtra("callid", callId);
		LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}
	@Override
	public void onIceDisconnected() {
		AppConfig.log.info("onIceDisconnected");
		iceDisconnected=true;
		// If ICE comes back first, onIceConnected removes this timer; otherwise noMediaTask sends
		// a 415 end and tears the call down.
		noMediaHandler.postDelayed(noMediaTask, 30 * 1000); // broadcast noMediaEvent in 30 seconds, if the icedisconnect continues
		Intent intent = new Intent(SignalNames.mediaDisconnected);
		intent.putExtra("callid", callId);
		LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
	}

    @Override
	public void onPeerConnectionClosed() {
	}

	@Override
	public void onPeerConnectionError(final String s) {
		AppConfig.log.info("onIceConnection failure");
		// Treats a connection error like a disconnect, unless a disconnect already scheduled the
		// timer.
		if(!iceDisconnected) {
			noMediaHandler.postDelayed(noMediaTask, 30 * 1000); // broadcast noMediaEvent in 30 seconds, if the icedisconnect continues
			Intent intent = new Intent(SignalNames.mediaDisconnected);
			intent.putExtra("callid", callId);
			LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
		}
	}

	@Override
	public void onPeerConnectionStatsReady(StatsReport[] reports) {
	}

	/**
	 * The caller ends its own callId, while the callee ends mcallid and adopts number as the peer.
	 * The list holds [peer, call id] so endCall can log an unanswered incoming call. Returns false
	 * only if sending the end message throws before endCall runs.
	 */
	public boolean terminateCall(String number, String mcallid, int statusCode, String statusMessage){
		boolean ret=false;
		try{
			if(isOutgoing) {
				String mynumber=AppConfig.callPeerNumber;
				signaling.sendDirectCallEnd(mynumber, 1, callId, AppConfig.timeSync.currentTime(), statusCode, statusMessage);
			}else {
				AppConfig.callPeerNumber=number;
				signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 1, mcallid, AppConfig.timeSync.currentTime(), statusCode, statusMessage);
			}
			List<String> numbers  = new ArrayList<String>();
			numbers.add(AppConfig.callPeerNumber);
			numbers.add(mcallid);
			endCall("UserTerminated",numbers);
			ret=true;
		}catch(Exception ex){
		}
		return ret;
	}

	/**
	 * Teardown runs in separate try blocks, so a failure in one step does not skip the later ones.
	 * The steps are: audio back to normal, close the connection, unregister the receiver and
	 * cancel all three timers, then update the call log.
	 */
	public void endCall(final String event, List<String> numbers){
		// isOutgoing is cleared below, its value is still needed for the call log
		boolean wasOutgoing = isOutgoing;
		try {
			try {
				ContactSyncManager.decrementForegroundCount();
				if(audioManager!=null){
					audioManager.setAudioMode(AudioManager.MODE_NORMAL);
					audioManager.stop();
				}
				speakerOn = false;
				isOutgoing = false;
			} catch (Exception ex) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			}

			try {
				if (event.equals("UserTerminated") ){
					// A user hang-up closes with the call id; every other event uses the plain
					// close.
					peerClient.close(callId);
				}else {
					peerClient.close();
				}
			} catch (Exception ex) {
			}
		}catch(Exception ex){
		}

		try {
			LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(callReceiver);

			noAnswerHandler.removeCallbacks(noAnswerTask);
			noMediaHandler.removeCallbacks(noMediaTask);
			// The no-answer and ICE-check tasks re-post themselves before doing their work, so
			// these removals are what stop them.
			iceHandler.removeCallbacks(iceCheckTask);
		} catch (Exception ex) {
		}

		try {
			long t=AppConfig.timeSync.currentTime();
			long duration = t - callStartTime;
			// Integer division truncates to whole seconds. For example, answerTime 10000 and t
			// 75500 give 65500 / 1000 = 65.
			String durationInSec = String.valueOf(duration / 1000);
			AppConfig.log.info("difference in sec duration:"+ durationInSec);
			AppConfig.log.info("GlobalVariables.destinationnumbettocall:"+ AppConfig.callPeerNumber);
			if ( event.equals(SignalNames.callEnded)) {
				if(answered) {
                    duration = t - answerTime;
                    durationInSec = String.valueOf(duration / 1000);
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", durationInSec);
                }else {
                    AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                }
			} else if( event.equals(SignalNames.callNoAnswer)){
				AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
                Intent intent = new Intent(SignalNames.callNoAnswer);
                intent.putExtra("callid",callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

			}else if(event.equals("UserTerminated")) {
				if(answered) {
					duration = t - answerTime;
					durationInSec = String.valueOf(duration / 1000);
					AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", durationInSec);
			}
				else {
					// An unanswered outgoing call only gets a zero duration. An unanswered
					// incoming call gets a new INCOMING row built from numbers (peer at 0, call id
					// at 1), which is why terminateCall fills that list.
					if (wasOutgoing) {
						AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
					} else {
						callStartTime = AppConfig.timeSync.currentTime();
						String contactName = "";
						Cursor cursor1 = AppDatabaseHelper.getContactByNumber(numbers.get(0));
						while (cursor1.getCount() > 0) {
							cursor1.moveToNext();
							contactName = cursor1.getString(cursor1.getColumnIndexOrThrow("contact_name"));
							break;
						}
						cursor1.close();
						if (contactName.equals("")) contactName = "Unknown";
						AppDatabaseHelper.saveCallLog(contactName, numbers.get(0), "INCOMING AUDIO CALL", callStartTime, "0", "", numbers.get(1));
						Intent intent = new Intent(SignalNames.callLogUpdated);
						LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
					}
				}
			}else if (event.equals(SignalNames.callNoMedia)) {
				//broadcast nomedia
				if(answered) {
					duration = t - answerTime;
					durationInSec = String.valueOf(duration / 1000);
					AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", durationInSec);
				}else {
					AppDatabaseHelper.updateCallLogColumn(callStartTime, "calllog_duration", "0");
				}
				Intent intent = new Intent(SignalNames.callNoMedia);
				intent.putExtra("callid",callId);
				LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

			}
			Intent intent = new Intent(SignalNames.callLogUpdated);
			LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
			// Drops this call from the shared map of active audio calls once the log is final.
			AppConfig.audioCalls.remove(callId);
		} catch(Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
		}
	}



	/**
	 * Does nothing before startCall creates the client and audio manager. Turning the speaker off
	 * picks the first available device in the order bluetooth, wired headset, earpiece. If none is
	 * listed, the current device is left as it is.
	 */
	public void toggleSpeaker(boolean val){
		try {
			if(peerClient==null||audioManager==null) return;
			AppConfig.log.info("AppRTCAudioManager toggleSpeaker: toggle:" + val);
			if (val) {
				speakerOn = true;
				audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
			} else {
				speakerOn = false;
				if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
					audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
				} else if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)){
					audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
				}else if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)){
					audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
				}
			}
		}catch(Exception e){
			ContactSyncManager.logException(e);
		}

	}

	/**
	 * number is the remote party for a callee, and dialedNumber is the target for a caller.
	 * creatorSdp is the remote offer and is used only when iscaller is false.
	 */
	public void startCall(boolean iscaller, String number, String dialedNumber, String creatorSdp, String callid) {

		try {
			peerClient = new PeerConnectionClient();
			callStartTime = AppConfig.timeSync.currentTime();
			answerTime = AppConfig.timeSync.currentTime();
			callId = callid;
			isOutgoing = iscaller;
			peerNumber = number;

			// Receivers are registered before the connection exists, so answer and candidate
			// broadcasts arriving during setup are already handled.
			registerReceivers();

			if (iscaller) {
				AppConfig.callPeerNumber = dialedNumber;
			} else {
				AppConfig.callPeerNumber = number;
				answered=true;
			}

			audioManager = new AppRTCAudioManager(CACommonService.appContext);

			// Re-posts itself every tick and ends the call with a 487 "NoAnswer" on the 50th run.
			// The callee's thread removes it right after creating the answer, and
			// handleRemoteAnswer removes it for the caller.
			noAnswerTask = new Runnable() {
				int counter = 0;

				@Override
				public void run() {
					noAnswerHandler.postDelayed(this, tickIntervalMs);
					counter++;
					if (counter >= 50) {
						signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 1, callId, AppConfig.timeSync.currentTime(), 487, "NoAnswer");
						List<String> emptyIdsList = new ArrayList<String>();
						endCall(SignalNames.callNoAnswer,emptyIdsList);
					}
				}
			};
			noAnswerHandler.postDelayed(noAnswerTask, tickIntervalMs);

			// Ends the call with a 415 "NoMedia", sent to the peer number matching the call
			// direction.
			noMediaTask = new Runnable() {
				@Override
				public void run() {
					noMediaHandler.removeCallbacks(noMediaTask);
					if(isOutgoing) {
						signaling.sendDirectCallEnd(AppConfig.callPeerNumber, 1, callId, AppConfig.timeSync.currentTime(), 415, "NoMedia");
					}else{
						signaling.sendDirectCallEnd(peerNumber, 1, callId, AppConfig.timeSync.currentTime(), 415, "NoMedia");
					}
					List<String> emptyIdsList = new ArrayList<String>();
					endCall(SignalNames.callNoMedia,emptyIdsList);
				}
			};
			// Builds the connection off the calling thread. The Handlers were created on the
			// controller's own thread, so the tasks posted from here still run on that thread's
			// looper.
			new Thread(new Runnable() {
				public void run() {

					// Audio-only parameters; video is also switched off explicitly after the
					// connection is created.
					connectionParams = new PeerConnectionClient.PeerConnectionParameters(false, false, false,
							320, 240, 15, 1000, "H264", true,
							false, 16, "ISAC", false,
							false, true, false, false, false, true, false);

					peerClient.createPeerConnectionFactory(CACommonService.appContext, connectionParams, DirectCallController.this);
					VideoCapturer videoCapturerAndroid = null;
					peerClient.createPeerConnection((VideoSink) null, (VideoRenderer.Callbacks) null, videoCapturerAndroid, (AppRTCClient.SignalingParameters) null);
					peerClient.setVideoEnabled(false);

					if (iscaller) {
						AppConfig.callPeerNumber = dialedNumber;
						peerClient.createOffer();
					} else {
						AppConfig.callPeerNumber = number;


						String remoteOfferSdp = creatorSdp;
						// adds the received remote candidates after two ticks if the callback has not done it yet
						iceCheckTask = new Runnable() {
							int counter = 0;

							@Override
							public void run() {
								iceHandler.postDelayed(this, 2000);
								counter++;
								if (counter >= 2) {
									iceHandler.removeCallbacks(iceCheckTask);
									if (!candidatesSent) {
										AppConfig.log.info("being sent setting candidates from timer");
										candidatesSent = true;
										addRemoteCandidates();
									}

								}

							}
						};
						iceHandler.postDelayed(iceCheckTask, 2000);
						//now set remote description and create answer
						final SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.OFFER, remoteOfferSdp);
						// The remote offer must be set before createAnswer, because the answer is
						// generated against it.
						peerClient.setRemoteDescription(remoteSdp);
						peerClient.createAnswer();
						noAnswerHandler.removeCallbacks(noAnswerTask);
					}

				}
			}).start();
		} catch (Exception e) {
			ContactSyncManager.logException(e);
		}
	}


	/**
	 * When isHoldChange is false, the enabled value is stored as the user's mute choice. When isHoldChange is
	 * true, the call is a hold or unhold: holding disables audio, and unholding reapplies the
	 * stored choice.
	 */
	public void setAudioHold(boolean enabled, boolean isHoldChange) {
		// Has no effect until startCall has created peerClient.
		try {
			if (peerClient != null) {
				if (!isHoldChange) {
					audioEnabled = enabled;
					peerClient.setAudioEnabled(enabled);
				} else {
					if (enabled) {
						peerClient.setAudioEnabled(audioEnabled);
					} else {
						peerClient.setAudioEnabled(enabled);
					}
				}
			}
		} catch (Exception ex) {
			ContactSyncManager.logException(ex);
		}
	}

	/**
	 * Scans the shared pending list for records with this call's id. Each candidate line is
	 * unwrapped from its "ice" JSON and added with an empty sdpMid and index 0. Matching records
	 * are collected and removed only after the loop, so indexing does not skip entries. A record
	 * that fails to parse is still removed, and other calls' records stay.
	 */
	public void addRemoteCandidates() {
		try {
			if (!AppConfig.pendingRemoteCandidates.isEmpty()) {
				List<IceCandidateRecord> clearList = new ArrayList<>();
				AppConfig.log.info("CoreApis.incallicecandidates.size()" + AppConfig.pendingRemoteCandidates.size());
				for (int i = 0; i < AppConfig.pendingRemoteCandidates.size(); i++) {
					IceCandidateRecord record = AppConfig.pendingRemoteCandidates.get(i);
					AppConfig.log.info("CoreApis.incallicecandidates my callid:" + callId);
					AppConfig.log.info("CoreApis.incallicecandidates my ice callid:" + record.getCallId());
					AppConfig.log.info("CoreApis.incallicecandidates my ice candidate:" + record.getCandidate());
					if (record.getCallId().equals(callId)) {
						AppConfig.log.info("adding candidate:" + record.getCandidate());

						try {
							String candidate = record.getCandidate();
							AppConfig.log.info("candidate being receieved:" + candidate);
							JSONObject jObject = new JSONObject(candidate);
							String finalcandidate=null;
							String str1 = jObject.getString("ice");
							AppConfig.log.info("finalcandidate str1:"+str1);
							JSONObject jObject1 = new JSONObject(str1);
							finalcandidate = jObject1.getString("candidate");
							AppConfig.log.info("finalcandidate:"+finalcandidate);
							peerClient.addRemoteIceCandidate(new IceCandidate("", 0, finalcandidate));
						} catch (Exception ex) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
						}
						clearList.add(AppConfig.pendingRemoteCandidates.get(i));

					}
				}
				AppConfig.log.info("removing candidate size:" + clearList.size());
				for (IceCandidateRecord item : clearList) {
					AppConfig.pendingRemoteCandidates.remove(item);
				}
				clearList.clear();

				AppConfig.log.info("CoreApis.incallicecandidates.size() here:" + AppConfig.pendingRemoteCandidates.size());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Applies the caller's remote answer, stops the no-answer timer, and marks the call answered
	 * at the current time so the logged duration starts here. It then announces callAnswered for
	 * this call id.
	 */
	public void handleRemoteAnswer(String sdp) {
        try {
            AppConfig.log.info("remote sdp created1\n");
            AppConfig.log.info(sdp.toString());
			final SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
			peerClient.setRemoteDescription(remoteSdp);
			noAnswerHandler.removeCallbacks(noAnswerTask);
			answered=true;
			answerTime=AppConfig.timeSync.currentTime();
			Intent intent = new Intent(SignalNames.callAnswered);
			intent.putExtra("callid",callId);
			LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        } catch (Exception e) {

        }
    }
}
