package com.example.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.example.config.ServerEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Backend;
import testsupport.Channels;

/** A channel made and changed through the SDK reaches the app's database through the stream frames. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void channelCreatedAndChangedReachesTheAppsDatabase() throws Exception {
        String alice = "+15550005001";
        Backend.signIn(alice, "alicepass");
        Channels.setProfile(alice);
        List<Intent> events = Backend.record(ServerEvents.CHANNEL_CREATION_RESULT, ServerEvents.CHANNEL_UPDATE_RESULT);
        ContactSyncManager sdk = new ContactSyncManager();

        // the create-channel screen's call: name, description, no picture, type 5 (entertainment)
        sdk.updateProfileImage("Trail news", "Daily trail reports", "", "createchannel", "", 5);
        Backend.await("channel created", 10000, () -> !events.isEmpty());
        assertEquals("success", events.get(0).getStringExtra("RESULT"));
        String channelId = events.get(0).getStringExtra("channelid");
        Backend.await("channel stored as mine", 10000, () -> "Admin".equals(Channels.field(channelId, "usertype")));
        assertEquals("Trail news", Channels.field(channelId, "ChannelName"));
        assertEquals("Daily trail reports", Channels.field(channelId, "ChannelDescription"));
        assertEquals("5", Channels.field(channelId, "ChannelType"));

        // the edit-channel screen's call: a new description, the stored type kept
        sdk.updateProfileImage("", "Weekly trail reports", "", "editchannel", channelId, 0);
        Backend.await("channel changed", 10000, () -> events.size() == 2
                && "Weekly trail reports".equals(Channels.field(channelId, "ChannelDescription")));
        assertEquals("success", events.get(1).getStringExtra("RESULT"));
        assertEquals("Trail news", Channels.field(channelId, "ChannelName"));
        assertEquals("5", Channels.field(channelId, "ChannelType"));
        assertEquals("Admin", Channels.field(channelId, "usertype"));
    }
}
