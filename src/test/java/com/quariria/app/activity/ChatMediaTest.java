package com.quariria.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.proto.Message;
import com.quariria.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import standin.S3StandIn;
import testsupport.Backend;
import testsupport.Chats;
import testsupport.Peer;
import testsupport.PhoneBook;
import testsupport.Transfers;

/** Media in a chat: what the chat screen sends goes through S3 to the other user and opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    static final String ME = "+15550442001", BOB = "+15550442002", BUCKET = "standin-bucket";
    private static S3StandIn s3;

    private Application app;

    @Before
    public void setUp() throws Exception {
        if (s3 == null) {
            s3 = new S3StandIn(0);
        }
        AppConfig.s3Endpoint = s3.getEndpoint();
        // The server's own defaults, so later logins of other tests see no change.
        Backend.server().setS3("standin-access-key", "standin-secret-key", BUCKET);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Clicks an attachment entry and answers the screen it starts with data. */
    private static void pick(ChatActivity chat, int menu, Intent data) {
        chat.findViewById(menu).performClick();
        ShadowActivity shadow = shadowOf(chat);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** Waits until the app's upload is done (the transfer service runs) and returns bob's frame. */
    private static Message.ChatRequest uploaded(List<Intent> done, Peer bob) throws Exception {
        Backend.await("upload done", 20000, () -> {
            Transfers.run();
            return !done.isEmpty();
        });
        return bob.expect(9).getChatRequest();
    }

    /** The row view of the last message on the chat screen. */
    private static View lastRow(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_data);
        int last = list.getAdapter().getCount() - 1;
        return list.getAdapter().getView(last, null, list);
    }

    /** Picks the file from an attachment entry and returns bob's frame once the upload is done. */
    private static Message.ChatRequest sent(Peer bob, ChatActivity chat, int menu, File file) throws Exception {
        List<Intent> done = Backend.record(SignalNames.uploadFileDone);
        pick(chat, menu, new Intent().setData(Uri.fromFile(file)));
        return uploaded(done, bob);
    }

    /** Taps a view of the last row; returns the data of the ACTION_VIEW it starts. */
    private static String opened(ChatActivity chat, int id) {
        shadowOf(chat).clearNextStartedActivities();
        lastRow(chat).findViewById(id).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData().toString();
    }

    private static File externalFile(String name, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void imageFromTheGalleryGoesThroughS3AndOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            List<Intent> done = Backend.record(SignalNames.uploadFileDone);
            File image = new File(Environment.getExternalStorageDirectory(), "holiday.jpg");
            image.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);

            pick(chat, R.id.gallery_attachment_menu, new Intent().setData(Uri.fromFile(image)));
            // The preview asks before sending.
            ShadowDialog.getLatestDialog().findViewById(R.id.chat_btn_alert_ok).performClick();

            Message.ChatRequest frame = uploaded(done, bob);
            assertEquals(Message.MessageType.E_IMAGE, frame.getMessageType());
            assertArrayEquals(Files.readAllBytes(image.toPath()), s3.getObject(BUCKET, frame.getMessageText()));

            assertEquals("content://com.quariria.app.provider" + image.getAbsolutePath(), opened(chat, R.id.rl_share_image_layout));
        }
    }

    @Test
    public void documentGoesThroughS3AndOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            byte[] pdf = "%PDF-1.4 minutes of the meeting".getBytes("UTF-8");

            Message.ChatRequest frame = sent(bob, chat, R.id.documents_attachment_menu, externalFile("Download/minutes.pdf", pdf));
            assertEquals(Message.MessageType.E_DOCUMENT, frame.getMessageType());
            assertEquals("minutes.pdf", frame.getSomething3());
            assertArrayEquals(pdf, s3.getObject(BUCKET, frame.getMessageText()));

            assertTrue(opened(chat, R.id.ll_sender_file_image).endsWith("/minutes.pdf"));
        }
    }

    @Test
    public void videoFromTheGalleryGoesThroughS3AndOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            byte[] clip = "ftypmp42 a short clip".getBytes("UTF-8");
            File video = externalFile("DCIM/clip.mp4", clip);

            Message.ChatRequest frame = sent(bob, chat, R.id.gallery_attachment_menu, video);
            assertEquals(Message.MessageType.E_VIDEO, frame.getMessageType());
            assertArrayEquals(clip, s3.getObject(BUCKET, frame.getMessageText()));

            assertEquals("content://com.quariria.app.provider" + video.getAbsolutePath(), opened(chat, R.id.rl_share_image_layout));
        }
    }

    @Test
    public void audioFileGoesThroughS3() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            byte[] song = "ID3 a song".getBytes("UTF-8");

            Message.ChatRequest frame = sent(bob, chat, R.id.audio_attachment_menu, externalFile("Music/song.mp3", song));
            assertEquals(Message.MessageType.E_AUDIO, frame.getMessageType());
            assertEquals("song.mp3", frame.getSomething3());
            assertArrayEquals(song, s3.getObject(BUCKET, frame.getMessageText()));
        }
    }

    @Test
    public void voiceNoteIsRecordedConfirmedAndSent() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ChatActivity chat = Chats.open(ME, BOB);
            List<Intent> done = Backend.record(SignalNames.uploadFileDone);
            View record = chat.findViewById(R.id.chat_send_record);

            record.performLongClick();
            assertTrue(chat.audioFilePath.endsWith(".aac"));
            // What the microphone recorded while the button was held.
            byte[] voice = "AAC voice note".getBytes("UTF-8");
            Files.write(new File(chat.audioFilePath).toPath(), voice);
            ShadowMediaMetadataRetriever.addMetadata(chat.audioFilePath,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "3200");
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // A clip over a second asks before sending.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();

            Message.ChatRequest frame = uploaded(done, bob);
            assertEquals(Message.MessageType.E_AUDIO, frame.getMessageType());
            assertArrayEquals(voice, s3.getObject(BUCKET, frame.getMessageText()));
        }
    }

    @Test
    public void contactCardArrivesAsNameAndNumbers() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            PhoneBook.install(new String[]{"7", "Carol", "(415) 555-0100"});

            pick(chat, R.id.contact_attachment_menu,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

            Message.ChatRequest frame = bob.expect(9).getChatRequest();
            assertEquals("Carol\n+4155550100", frame.getMessageText());
        }
    }

    @Test
    public void locationFromTheMapArrivesAndOpensInMaps() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            chat.findViewById(R.id.location_attachment_menu).performClick();
            ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(ChatMapActivity.class.getName(), started.intent.getComponent().getClassName());
            ChatMapActivity map = Robolectric.buildActivity(ChatMapActivity.class, started.intent).setup().get();
            ((TextView) map.findViewById(R.id.et_map_latitude)).setText("12.9716");
            ((TextView) map.findViewById(R.id.et_map_longitude)).setText("77.5946");
            map.findViewById(R.id.btn_map_send).performClick();
            shadowOf(chat).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

            Message.ChatRequest frame = bob.expect(9).getChatRequest();
            assertEquals(Message.MessageType.E_LOCATION, frame.getMessageType());
            org.json.JSONObject location = new org.json.JSONObject(frame.getMessageText());
            assertEquals(12.9716, location.getDouble("lat"), 1e-9);
            assertEquals(77.5946, location.getDouble("lon"), 1e-9);

            Backend.await("location row", 10000, () -> ((ListView) chat.findViewById(R.id.chat_data)).getAdapter().getCount() == 1);
            shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            assertTrue(opened(chat, R.id.ll_sender_location_name).startsWith("http://maps.google.com/maps?q=loc:12.9716,77.5946"));
        }
    }

    @Test
    public void receivedFileDownloadsFromS3() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = Chats.open(ME, BOB);
            byte[] data = "quarterly figures".getBytes("UTF-8");
            s3.putObject(BUCKET, "file-figures.xls", data);
            bob.send(9, Message.Envelope.newBuilder().setChat(Message.Chat.newBuilder().setHeader(bob.header())
                    .setCallId(ME).setUserId("chat-doc-1").setMessage("file-figures.xls")
                    .setMessageType(Message.MessageType.E_DOCUMENT).setTimestamp(System.currentTimeMillis())
                    .setFileName("thumbainal-none").setMimeType("application/vnd.ms-excel")
                    .setThumbnail("figures.xls").setFileLength(data.length)));
            ListView list = chat.findViewById(R.id.chat_data);
            Backend.await("received row", 10000, () -> list.getAdapter().getCount() == 1);

            lastRow(chat).findViewById(R.id.tv_receiver_file).performClick();

            File target = new File(Environment.getExternalStorageDirectory() + "/QuariRia/file-figures.xls");
            Backend.await("download", 20000, () -> {
                Transfers.run();
                return target.exists() && target.length() == data.length;
            });
            assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        }
    }
}
