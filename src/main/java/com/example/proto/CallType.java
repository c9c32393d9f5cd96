package com.example.proto;

/**
 * A stream frame (kind 3) from the server: its type and its Settings2 payload, whose sXxx field
 * matches the type.
 */
public class CallType {
    private final int typeNumber;
    private final Messages.Settings2 message;

    CallType(int typeNumber, Messages.Settings2 message) {
        this.typeNumber = typeNumber;
        this.message = message;
    }

    // Null for a type number this build does not know.
    public ImageProto.StreamMessageType getMessageType() {
        return ImageProto.StreamMessageType.forNumber(typeNumber);
    }

    public Messages.Settings2 getMessage() {
        return message;
    }
}
