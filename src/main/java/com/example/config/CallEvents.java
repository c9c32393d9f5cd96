package com.example.config;

/**
 * Local broadcast actions for call signalling. The values follow ResponseHandler's literal actions:
 * the request or response name, then "success" or "failure" (CallSession listens for some of them
 * by their literal value).
 */
public class CallEvents {
    public static final String callStartSuccess = "callStartRessuccess";
    public static final String callStartFailure = "callStartResfailure";
    public static final String callEndSuccess = "callEndRessuccess";
    public static final String callEndFailure = "callEndResfailure";
    public static final String callAnswerRequestSuccess = "callAnswerReqsuccess";
    public static final String callAnswerRequestFailure = "callAnswerReqfailure";
    public static final String callSessionInProgressSdpRequestSuccess = "callSessionInProgressSdpReqsuccess";
    public static final String callSessionInProgressSdpRequestFailure = "callSessionInProgressSdpReqfailure";
    public static final String sipUserEventRequest = "sipUserEventReq";
    public static final String registerSipUserSuccess = "registerSipUserRessuccess";
    public static final String registerSipUserFailure = "registerSipUserResfailure";
    public static final String sendIceCandidatesInCallRequestSuccess = "sendIceCandidatesInCallReqsuccess";
    public static final String sendIceCandidatesInCallSuccess = "sendIceCandidatesInCallRessuccess";
    public static final String sendIceCandidatesInCallFailure = "sendIceCandidatesInCallResfailure";
    public static final String pstnCallEnded = "callEndedReq";
    public static final String callInfoSyncRequest = "callInfoSyncReq";
    public static final String userPendingNotificationsRequest = "userPendingNotificationsReq";
    public static final String userPendingNotificationsSuccess = "userPendingNotificationsRessuccess";
    public static final String userPendingNotificationsFailure = "userPendingNotificationsResfailure";
    public static final String directAVCallHoldUnHoldRequest = "directAVCallHoldUnHoldReq";
    public static final String networkIsUp = "networkIsUp";
}
