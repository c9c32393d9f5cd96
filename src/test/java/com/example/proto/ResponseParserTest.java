package com.example.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.messaging.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;

/** The parser's rules for reads that do not start cleanly with a frame it knows. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Before
    public void setUp() {
        Backend.startProvider();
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
    public void bytesBeforeAFrameAreSkipped() {
        byte[] garbage = {0x7f, 0x01, '\r', '\n', 0x00, (byte) 0xff, 0x13};
        byte[] read = join(garbage, IncomingFrameTest.chatFrame("resync-1", "after garbage"));

        new ResponseHandler().onPacket(read, read.length);

        assertEquals("after garbage", IncomingFrameTest.savedText("resync-1"));
    }

    @Test
    public void frameOfAnUnknownTypeIsSkippedAndTheNextHandled() {
        byte[] unknown = IncomingFrameTest.chatFrame("unknown-1", "never stored");
        unknown[3] = 1; // message type 1: no ResponseMessageType has it
        ResponseParser parser = new ResponseParser();
        assertNull(parser.parse(unknown, unknown.length).getMessageType());

        byte[] read = join(unknown, IncomingFrameTest.chatFrame("known-1", "stored"));
        new ResponseHandler().onPacket(read, read.length);

        assertNull(IncomingFrameTest.savedText("unknown-1"));
        assertEquals("stored", IncomingFrameTest.savedText("known-1"));
    }
}
