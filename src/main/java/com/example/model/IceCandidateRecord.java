package com.example.model;

/**
 * A remote ICE candidate with the id of the call it belongs to. candidate is the JSON text
 * {"ice":"<candidate JSON>"}.
 */
public class IceCandidateRecord {
    private String callId;
    private String candidate;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCandidate() {
        return candidate;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }
}
