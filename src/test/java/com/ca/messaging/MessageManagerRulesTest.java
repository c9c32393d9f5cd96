package com.ca.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;

import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testsupport.Backend;
import testsupport.Peer;

/** The rules MessageManager's chat sends apply before anything goes out. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerRulesTest {

    static final String ME = "+15550444001", BOB = "+15550444002";

    @Test
    public void textIsCutTo16000Characters() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            Backend.signIn(ME, "mepass");
            char[] text = new char[20000];
            Arrays.fill(text, 'x');

            new MessageManager().sendText(BOB, new String(text), false);

            assertEquals(16000, bob.expect(9).getChatRequest().getMessageText().length());
        }
    }

    @Test
    public void mediaThatCannotBeSentIsRefusedAndNotStored() throws Exception {
        Backend.signIn(ME, "mepass");
        MessageManager messages = new MessageManager();

        // Without the storage permission no file is read.
        assertFalse(messages.sendAudio(BOB, RuntimeEnvironment.getApplication().getFilesDir() + "/x.aac", false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file that is not there.
        assertFalse(messages.sendImage(BOB, "/nowhere/picture.jpg", false));
        // No location.
        assertFalse(messages.sendLocation(BOB, null, false));
        // A group that does not exist.
        assertFalse(messages.sendText("no-such-group", "hello", true));

        Cursor rows = ContactStore.getChatsByField("destination_number", BOB);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
