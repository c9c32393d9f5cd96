package com.quariria.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ca.location.ContactInfo;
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
import testsupport.Peer;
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

    /** Signs in, registers the app's receivers as the home screen does and opens the chat with bob. */
    private ChatActivity openChat() throws Exception {
        Backend.signIn(ME, "mepass");
        new com.ca.messaging.ContactSyncManager().saveUserInfo(new ContactInfo("", "",
                "com.quariria.app.receivers.ChatReceiver", "", "", ""));
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("Sender", BOB)).setup().get();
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

    private static Intent tapped(ChatActivity chat, View row, int id) {
        shadowOf(chat).clearNextStartedActivities();
        row.findViewById(id).performClick();
        return shadowOf(chat).getNextStartedActivity();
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
            ChatActivity chat = openChat();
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

            Intent view = tapped(chat, lastRow(chat), R.id.rl_share_image_layout);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content://com.quariria.app.provider" + image.getAbsolutePath(), view.getData().toString());
        }
    }

    @Test
    public void documentGoesThroughS3AndOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
            List<Intent> done = Backend.record(SignalNames.uploadFileDone);
            byte[] pdf = "%PDF-1.4 minutes of the meeting".getBytes("UTF-8");
            File document = externalFile("Download/minutes.pdf", pdf);

            pick(chat, R.id.documents_attachment_menu, new Intent().setData(Uri.fromFile(document)));

            Message.ChatRequest frame = uploaded(done, bob);
            assertEquals(Message.MessageType.E_DOCUMENT, frame.getMessageType());
            assertEquals("minutes.pdf", frame.getSomething3());
            assertArrayEquals(pdf, s3.getObject(BUCKET, frame.getMessageText()));

            Intent view = tapped(chat, lastRow(chat), R.id.ll_sender_file_image);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().endsWith("/minutes.pdf"));
        }
    }

    @Test
    public void videoFromTheGalleryGoesThroughS3AndOpens() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
            List<Intent> done = Backend.record(SignalNames.uploadFileDone);
            byte[] clip = "ftypmp42 a short clip".getBytes("UTF-8");
            File video = externalFile("DCIM/clip.mp4", clip);

            pick(chat, R.id.gallery_attachment_menu, new Intent().setData(Uri.fromFile(video)));

            Message.ChatRequest frame = uploaded(done, bob);
            assertEquals(Message.MessageType.E_VIDEO, frame.getMessageType());
            assertArrayEquals(clip, s3.getObject(BUCKET, frame.getMessageText()));

            Intent view = tapped(chat, lastRow(chat), R.id.rl_share_image_layout);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content://com.quariria.app.provider" + video.getAbsolutePath(), view.getData().toString());
        }
    }

    @Test
    public void audioFileGoesThroughS3() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
            List<Intent> done = Backend.record(SignalNames.uploadFileDone);
            byte[] song = "ID3 a song".getBytes("UTF-8");
            File audio = externalFile("Music/song.mp3", song);

            pick(chat, R.id.audio_attachment_menu, new Intent().setData(Uri.fromFile(audio)));

            Message.ChatRequest frame = uploaded(done, bob);
            assertEquals(Message.MessageType.E_AUDIO, frame.getMessageType());
            assertEquals("song.mp3", frame.getSomething3());
            assertArrayEquals(song, s3.getObject(BUCKET, frame.getMessageText()));
        }
    }

    @Test
    public void voiceNoteIsRecordedConfirmedAndSent() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ChatActivity chat = openChat();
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

    /** The phone's contacts, as the contacts app serves them to a picker. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor numbers = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                numbers.addRow(new Object[]{"(415) 555-0100"});
                return numbers;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"7", "Carol", "1"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactCardArrivesAsNameAndNumbers() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

            pick(chat, R.id.contact_attachment_menu,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

            Message.ChatRequest frame = bob.expect(9).getChatRequest();
            assertEquals("Carol\n+4155550100", frame.getMessageText());
        }
    }

    @Test
    public void locationFromTheMapArrivesAndOpensInMaps() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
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
            Intent view = tapped(chat, lastRow(chat), R.id.ll_sender_location_name);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("http://maps.google.com/maps?q=loc:12.9716,77.5946"));
        }
    }

    @Test
    public void receivedFileDownloadsFromS3() throws Exception {
        try (Peer bob = new Peer(BOB, "bobpass")) {
            ChatActivity chat = openChat();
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
