package com.example.proto;

/**
 * One frame received from the server, as ResponseParser cut it out of the socket reads.
 * getType() is the frame kind from the first header field: 0 for an Envelope frame, 3 for a
 * stream frame. Only the view that matches the kind is set; the other getter returns null.
 */
public class ResponsePacket {
    private final int type;
    private final int typeNumber;
    private final Message.Envelope message;
    private final CallType streamPacket;

    ResponsePacket(int type, int typeNumber, Message.Envelope message, CallType streamPacket) {
        this.type = type;
        this.typeNumber = typeNumber;
        this.message = message;
        this.streamPacket = streamPacket;
    }

    // The frame kind: 0 = Envelope, 3 = stream (Settings2).
    public int getType() {
        return type;
    }

    // The message type of an Envelope frame; null for a number this build does not know.
    public Message.ResponseMessageType getMessageType() {
        return type == 0 ? Message.ResponseMessageType.forNumber(typeNumber) : null;
    }

    // The payload of an Envelope frame (kind 0), null for other kinds.
    public Message.Envelope getMessage() {
        return message;
    }

    // The payload of a stream frame (kind 3), null for other kinds.
    public CallType getStreamPacket() {
        return streamPacket;
    }
}
