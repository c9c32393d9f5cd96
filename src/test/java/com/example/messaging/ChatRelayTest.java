package com.example.messaging;

import static org.junit.Assert.assertEquals;

import com.ca.messaging.MessageManager;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;
import testsupport.Peer;

/** A text sent through the SDK reaches the other user through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {

    @Test
    public void textReachesTheOtherUser() throws Exception {
        try (Peer bob = new Peer("+15550002002", "bobpass")) {
            Backend.signIn("+15550002001", "alicepass");
            new MessageManager().sendText("+15550002002", "hello bob", false);
            Message.ChatRequest chat = bob.expect(9).getChatRequest();
            assertEquals("hello bob", chat.getMessageText());
        }
    }
}
