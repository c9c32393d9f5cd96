package com.example.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.example.db.AppDatabaseHelper;
import com.example.messaging.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.Backend;

/**
 * Frames read from the socket reach ResponseHandler's branch for their type through onPacket,
 * however the reads cut them: here an incoming chat (type 9) framed by PacketBuilder, whose
 * branch saves the chat. Bytes before a frame and frames of a type the parser does not know
 * are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingFrameTest {

    @Before
    public void setUp() {
        Backend.startProvider();
    }

    /** An incoming chat as the server sends it to this user, framed by PacketBuilder. */
    private static byte[] chatFrame(String chatId, String text) {
        Message.Envelope envelope = Message.Envelope.newBuilder().setVersion(1)
                .setChatRequest(Message.ChatRequest.newBuilder().setChatId(chatId).setMessageText(text)
                        .setDestination("+15550776001").setTime(1700000000000L)
                        .setMessageType(Message.MessageType.E_TEXTPLAIN)
                        .setSource(Message.Source.newBuilder().setNumber("+15550776002")))
                .build();
        return new PacketBuilder().buildPacket(envelope, Message.ResponseMessageType.E_CHAT_RQT).toByteArray();
    }

    private static String savedText(String chatId) {
        try (Cursor c = AppDatabaseHelper.getChatsByField("chat_id", chatId)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("message")).trim() : null;
        }
    }

    private static byte[] join(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    @Test
    public void frameSplitOverTwoReadsIsHandledOnceComplete() {
        ResponseHandler handler = new ResponseHandler();
        byte[] frame = chatFrame("split-1", "cut in two");
        int cut = 14; // inside the payload, after the 10-byte header

        handler.onPacket(Arrays.copyOfRange(frame, 0, cut), cut);
        assertEquals(null, savedText("split-1"));
        handler.onPacket(Arrays.copyOfRange(frame, cut, frame.length), frame.length - cut);

        assertEquals("cut in two", savedText("split-1"));
    }

    @Test
    public void twoFramesInOneReadAreBothHandled() {
        ResponseHandler handler = new ResponseHandler();
        byte[] first = chatFrame("pair-1", "first");
        byte[] second = chatFrame("pair-2", "second");
        byte[] read = new byte[16384];
        System.arraycopy(first, 0, read, 0, first.length);
        System.arraycopy(second, 0, read, first.length, second.length);

        handler.onPacket(read, first.length + second.length);

        assertEquals("first", savedText("pair-1"));
        assertEquals("second", savedText("pair-2"));
    }

    @Test
    public void bytesBeforeAFrameAreSkipped() {
        byte[] garbage = {0x7f, 0x01, '\r', '\n', 0x00, (byte) 0xff, 0x13};
        byte[] read = join(garbage, chatFrame("resync-1", "after garbage"));

        new ResponseHandler().onPacket(read, read.length);

        assertEquals("after garbage", savedText("resync-1"));
    }

    @Test
    public void frameOfAnUnknownTypeIsSkippedAndTheNextHandled() {
        byte[] unknown = chatFrame("unknown-1", "never stored");
        unknown[3] = 1; // message type 1: no ResponseMessageType has it
        byte[] read = join(unknown, chatFrame("known-1", "stored"));
        new ResponseHandler().onPacket(read, read.length);

        assertNull(savedText("unknown-1"));
        assertEquals("stored", savedText("known-1"));
    }
}
