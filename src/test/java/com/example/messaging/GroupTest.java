package com.example.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ca.location.ContactInfo;
import com.ca.messaging.MessageManager;
import com.ca.signal.ReceiverNames;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.S3StandIn;
import testsupport.Backend;
import testsupport.Peer;
import testsupport.Transfers;

/** Groups made and used through the SDK reach their members through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void groupCreatedThroughTheSdkReachesItsMembers() throws Exception {
        try (Peer bob = new Peer("+15550003002", "bobpass")) {
            Backend.signIn("+15550003001", "alicepass");
            // the create-group screen's call: name, member numbers, no picture
            new ContactSyncManager().updateProfileImage("Hikers", bob.number, "", "creategroup", "", 0);

            Message.AddUserToGroupRequest added = bob.expect(47).getAddUserRequest();
            assertEquals("Hikers", added.getGroupName());
            assertTrue(added.getMembersList().contains(bob.number));
            String groupId = added.getGroupId();
            // the creator's side: the group row and its members from the details it pulls
            Backend.await("group members stored", 10000, () -> members(groupId).size() == 2);
            assertEquals("Hikers", groupField(groupId, "group_name"));
            assertTrue(members(groupId).contains(bob.number));
        }
    }

    @Test
    public void groupWithAPictureOverTenMegabytesIsCreatedWithIt() throws Exception {
        S3StandIn s3 = new S3StandIn(0);
        try (Peer bob = new Peer("+15550003042", "bobpass")) {
            AppConfig.s3Endpoint = s3.getEndpoint();
            Backend.server().setS3("standin-access-key", "standin-secret-key", "standin-bucket");
            Backend.signIn("+15550003041", "alicepass");
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[11000000]);
            }
            new ContactSyncManager().updateProfileImage("Climbers", bob.number, photo.getPath(), "creategroup", "", 0);

            Backend.await("picture uploaded", 20000, () -> {
                Transfers.run();
                Cursor c = AppDatabaseHelper.getGroupsByField("group_name", "Climbers");
                boolean made = c.getCount() > 0;
                c.close();
                return made;
            });
            String picture = bob.expect(47).getAddUserRequest().getGroupPic();
            assertTrue(picture.startsWith("groupimage"));
            assertTrue(s3.getObject("standin-bucket", picture) != null);
        } finally {
            s3.stop();
        }
    }

    @Test
    public void groupMessageIsRelayedAndMarkedOnlyWhenEveryMemberAnswered() throws Exception {
        try (Peer bob = new Peer("+15550003012", "bobpass");
             Peer carol = new Peer("+15550003013", "carolpass")) {
            Backend.signIn("+15550003011", "alicepass");
            new ContactSyncManager().updateProfileImage("Book club", bob.number + "," + carol.number, "", "creategroup", "", 0);
            String groupId = bob.expect(47).getAddUserRequest().getGroupId();
            Backend.await("group members stored", 10000, () -> members(groupId).size() == 3);

            assertTrue(new MessageManager().sendText(groupId, "chapter 3 tonight", true));
            Message.GroupChatRequest chat = bob.expect(55).getGroupChatRequest();
            assertEquals("chapter 3 tonight", chat.getMessageText());
            assertEquals(groupId, chat.getDestination());
            assertEquals(chat.getChatId(), carol.expect(55).getGroupChatRequest().getChatId());
            String chatId = chat.getChatId();
            Backend.await("sent status", 10000, () -> chatStatus(chatId) == 1);

            // each member's phone answers as the SDK does on a group chat: delivered, then read;
            // the sender's row moves on only when every other member has answered
            delivered(bob, groupId, chat);
            Backend.await("bob's delivery counted", 10000, () -> answered(chatId, bob.number));
            assertEquals(1, chatStatus(chatId));
            delivered(carol, groupId, chat);
            Backend.await("delivered status", 10000, () -> chatStatus(chatId) == 4);

            read(bob, groupId, chat);
            read(carol, groupId, chat);
            Backend.await("read status", 10000, () -> chatStatus(chatId) == 5);
        }
    }

    @Test
    public void groupMessageFromAMemberIsStoredAndAnsweredWithReceipts() throws Exception {
        try (Peer bob = new Peer("+15550003042", "bobpass")) {
            String alice = "+15550003041";
            Backend.signIn(alice, "alicepass");
            bob.send(31, Message.Envelope.newBuilder().setCreateGroup(Message.CreateGroup.newBuilder()
                    .setHeader(bob.header()).setUserId("Choir").setGroupName(alice).setMembers("")));
            String groupId = bob.expect(32).getCreateGroupResponse().getGroupId();
            Backend.await("group pushed to the app", 10000, () -> members(groupId).size() == 2);

            // bob's phone sends to the group as the SDK does: chat id in user_id
            bob.send(55, Message.Envelope.newBuilder().setGroupChat(Message.GroupChat.newBuilder()
                    .setHeader(bob.header()).setGroupId(groupId).setUserId("choir-msg-1")
                    .setTimestamp(System.currentTimeMillis()).setMessageType(Message.MessageType.E_TEXTPLAIN)
                    .setMessage("rehearsal at 7").setMessageLength(14).setFlag(1)));
            Message.GroupDeliveredRequest delivered = bob.expect(57).getGroupDeliveredRequest();
            assertEquals("choir-msg-1", delivered.getChatId());
            assertEquals(alice, delivered.getSource().getNumber());
            assertEquals(groupId, chatField("choir-msg-1", "destination_groupid"));

            // the chat screen marks the message read
            assertTrue(new MessageManager().markMessageRead("choir-msg-1"));
            Message.ChatReadRequest read = bob.expect(59).getChatReadRequest();
            assertEquals("choir-msg-1", read.getChatId());
            assertEquals(alice, read.getSource().getNumber());
            // marked read (5), then 6 once the server confirms the read receipt
            Backend.await("read receipt confirmed", 10000, () -> chatStatus("choir-msg-1") == 6);
        }
    }

    @Test
    public void membersAddedAndRemovedByTheAppReachTheOthers() throws Exception {
        try (Peer bob = new Peer("+15550003022", "bobpass");
             Peer carol = new Peer("+15550003023", "carolpass")) {
            Backend.signIn("+15550003021", "alicepass");
            ContactSyncManager sdk = new ContactSyncManager();
            sdk.updateProfileImage("Runners", bob.number, "", "creategroup", "", 0);
            String groupId = bob.expect(47).getAddUserRequest().getGroupId();
            Backend.await("group members stored", 10000, () -> members(groupId).size() == 2);

            // the edit-group screen's call with the new member list
            sdk.updateProfileImage("Runners", bob.number + "," + carol.number, "", "editgroup", groupId, 0);
            assertEquals(groupId, carol.expect(47).getAddUserRequest().getGroupId());
            assertTrue(bob.expect(47).getAddUserRequest().getMembersList().contains(carol.number));
            Backend.await("carol stored as member", 10000, () -> members(groupId).contains(carol.number));

            sdk.updateProfileImage("Runners", bob.number, "", "editgroup", groupId, 0);
            assertTrue(carol.expect(49).getDeleteUserRequest().getMembersList().contains(carol.number));
            assertTrue(bob.expect(49).getDeleteUserRequest().getMembersList().contains(carol.number));
            Backend.await("carol removed", 10000, () -> !members(groupId).contains(carol.number));
        }
    }

    @Test
    public void membersAddedAndRemovedByAnotherAdminReachTheAppsGroupTablesAndReceiver() throws Exception {
        try (Peer bob = new Peer("+15550003032", "bobpass");
             Peer carol = new Peer("+15550003033", "carolpass")) {
            Backend.signIn("+15550003031", "alicepass");
            String alice = "+15550003031";
            // the host app names its receiver for group notices, as its home screen does for its others
            new com.ca.messaging.ContactSyncManager().registerReceivers(
                    new ContactInfo("", "", "", GroupNotices.class.getName(), "", ""));
            // bob creates a group with the app's user in it, as his phone's SDK would
            bob.send(31, Message.Envelope.newBuilder().setCreateGroup(Message.CreateGroup.newBuilder()
                    .setHeader(bob.header()).setUserId("Climbers").setGroupName(alice).setMembers("")));
            String groupId = bob.expect(32).getCreateGroupResponse().getGroupId();
            Backend.await("group pushed to the app", 10000, () -> members(groupId).size() == 2);
            assertEquals("Climbers", groupField(groupId, "group_name"));
            Backend.await("added notice", 10000, () -> notices(groupId).contains("47 [" + alice + "]"));

            bob.send(35, update(bob, groupId, "Climbers", alice + "," + carol.number));
            Backend.await("carol added on the app", 10000, () -> members(groupId).contains(carol.number));
            Backend.await("carol's notice", 10000, () -> notices(groupId).contains("47 [" + carol.number + "]"));

            bob.send(35, update(bob, groupId, "Climbers", alice));
            Backend.await("carol removed on the app", 10000, () -> !members(groupId).contains(carol.number));
            Backend.await("carol's removal notice", 10000, () -> notices(groupId).contains("49 [" + carol.number + "]"));
            assertEquals("1", groupField(groupId, "group_is_active"));

            // the app's user is removed: the group turns inactive there and the user is told at once
            bob.send(35, update(bob, groupId, "Climbers", carol.number));
            Backend.await("group inactive on the app", 10000, () -> groupField(groupId, "group_is_active").equals("0"));
            Backend.await("own removal notice", 10000, () -> notices(groupId).contains("600 [" + alice + "]"));
        }
    }

    /** The host app's receiver class for group notices; only its name is registered. */
    public static class GroupNotices extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /** The group notices sent to the registered receiver, as "reqcode [numbers]". */
    private static List<String> notices(String groupId) {
        List<String> result = new ArrayList<>();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        synchronized (sent) {
            for (Intent intent : sent) {
                if (ReceiverNames.groupNotificationReceiver.equals(intent.getAction())
                        && groupId.equals(intent.getStringExtra("grpid"))) {
                    result.add(intent.getIntExtra("reqcode", -1) + " " + intent.getStringArrayListExtra("numberslist"));
                }
            }
        }
        return result;
    }

    private static void delivered(Peer member, String groupId, Message.GroupChatRequest chat) throws Exception {
        member.send(57, Message.Envelope.newBuilder().setGroupChatDelivery(Message.GroupChatDelivery.newBuilder()
                .setHeader(member.header()).setUserId(groupId).setCallId(chat.getChatId())
                .setTimestamp(System.currentTimeMillis()).setStatus(1).setGroupId(chat.getSource().getNumber())));
    }

    private static void read(Peer member, String groupId, Message.GroupChatRequest chat) throws Exception {
        member.send(59, Message.Envelope.newBuilder().setGroupChatRead(Message.GroupChatRead.newBuilder()
                .setHeader(member.header()).setUserId(groupId).setCallId(chat.getChatId())
                .setTimestamp(System.currentTimeMillis()).setGroupId(chat.getSource().getNumber())));
    }

    private static boolean answered(String chatId, String member) {
        Cursor c = AppDatabaseHelper.getGroupChatInfoByPair("group_chat_chatid", chatId, "group_chat_destination_number", member);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    private static Message.Envelope.Builder update(Peer admin, String groupId, String name, String members) {
        return Message.Envelope.newBuilder().setUpdateGroupInfo(Message.UpdateGroupInfo.newBuilder()
                .setHeader(admin.header()).setUserId(groupId).setGroupId(name).setName(members).setInfo(""));
    }

    static List<String> members(String groupId) {
        List<String> result = new ArrayList<>();
        Cursor c = AppDatabaseHelper.getGroupContactsByField("cgroup_id", groupId);
        while (c.moveToNext()) {
            result.add(c.getString(c.getColumnIndexOrThrow("groupcontact")));
        }
        c.close();
        return result;
    }

    static String groupField(String groupId, String column) {
        Cursor c = AppDatabaseHelper.getGroupsByField("group_id", groupId);
        String value = c.moveToNext() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        c.close();
        return value;
    }

    static String chatField(String chatId, String column) {
        Cursor c = AppDatabaseHelper.getChatsByField("chat_id", chatId);
        String value = c.moveToNext() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        c.close();
        return value;
    }

    static int chatStatus(String chatId) {
        Cursor c = AppDatabaseHelper.getChatsByField("chat_id", chatId);
        int status = c.moveToNext() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
        c.close();
        return status;
    }
}
