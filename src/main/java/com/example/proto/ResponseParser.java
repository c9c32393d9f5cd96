package com.example.proto;

import com.example.config.AppConfig;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Cuts server frames out of the socket reads. A frame is the 10-byte header PacketBuilder writes
 * ([short kind][short type][int payload length]["\r\n"], big-endian) followed by the payload. A
 * read can end inside a frame or hold several frames, so the bytes not used yet are kept for the
 * next call. Use one parser per connection.
 */
public class ResponseParser {
    private static final int HEADER_LENGTH = 10;
    // Payloads are far smaller; a longer length means the stream lost its place.
    private static final int MAX_PAYLOAD_LENGTH = 1024 * 1024;

    private byte[] pending = new byte[16384];
    private int pendingCount = 0;

    /**
     * Adds the first len bytes of packet to what is buffered and returns the first complete frame,
     * or null while none is complete. Further complete frames are returned by next().
     */
    public ResponsePacket parse(byte[] packet, int len) {
        if (pendingCount + len > pending.length) {
            pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingCount + len));
        }
        System.arraycopy(packet, 0, pending, pendingCount, len);
        pendingCount += len;
        return next();
    }

    // True when a complete frame is buffered.
    public boolean hasNext() {
        skipToHeader();
        return pendingCount >= HEADER_LENGTH
                && pendingCount - HEADER_LENGTH >= ByteBuffer.wrap(pending, 4, 4).getInt();
    }

    /**
     * Removes the next complete frame from the buffer and returns it, or null when none is
     * complete. A frame whose payload does not parse is logged and skipped.
     */
    public ResponsePacket next() {
        while (hasNext()) {
            ByteBuffer header = ByteBuffer.wrap(pending, 0, HEADER_LENGTH);
            int kind = header.getShort();
            int type = header.getShort() & 0xFFFF;
            int length = header.getInt();
            byte[] payload = Arrays.copyOfRange(pending, HEADER_LENGTH, HEADER_LENGTH + length);
            consume(HEADER_LENGTH + length);
            try {
                if (kind == 0) {
                    return new ResponsePacket(kind, type, Message.Envelope.parseFrom(payload), null);
                } else if (kind == 3) {
                    return new ResponsePacket(kind, type, null, new CallType(type, Messages.Settings2.parseFrom(payload)));
                }
                return new ResponsePacket(kind, type, null, null);
            } catch (InvalidProtocolBufferException e) {
                AppConfig.log.info("dropping frame kind " + kind + " type " + type + ": " + e.getMessage());
            }
        }
        return null;
    }

    // Drops bytes until the buffer starts with a plausible header (CRLF in place, sane length).
    private void skipToHeader() {
        int skipped = 0;
        while (pendingCount - skipped >= HEADER_LENGTH) {
            int length = ByteBuffer.wrap(pending, skipped + 4, 4).getInt();
            if (pending[skipped + 8] == '\r' && pending[skipped + 9] == '\n'
                    && length >= 0 && length <= MAX_PAYLOAD_LENGTH) {
                break;
            }
            skipped++;
        }
        if (skipped > 0) {
            AppConfig.log.info("skipped " + skipped + " bytes that start no frame");
            consume(skipped);
        }
    }

    private void consume(int count) {
        System.arraycopy(pending, count, pending, 0, pendingCount - count);
        pendingCount -= count;
    }
}
