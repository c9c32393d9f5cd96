/*
 * Sends and manages chat content: text, typing state, presence requests, read receipts, locations
 * and media files, plus pausing, resuming and downloading file transfers. Each send except the
 * typing indicator first checks, for group targets (isMessageAll true), that the group id has a
 * row in the groups table, and returns false when it does not. Text, typing, presence and receipts
 * go through MessageService; files and locations go through MediaSender; transfers, downloads and
 * location reads go through ContactSyncManager. Chat rows are looked up by chat_id, and their
 * isSender column decides between upload and download handling. Exceptions are caught in each
 * method and become a false return or no action.
 */
package com.ca.messaging;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.location.LocationData;
import com.example.MediaSender;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.services.CACommonService;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MessageManager {
    
    private MessageService engine = new MessageService();
    private ContactSyncManager router = new ContactSyncManager();
    private MediaSender fileSender = new MediaSender();
    
    /**
     * Passes straight to the router, with no permission or database check.
     */
    public LocationData loadLocation(String chatId) {
        return router.getLocation(chatId);
    }
    
    public void downloadFile(String fileKey, String filePath) {
        try {
            // Without WRITE_EXTERNAL_STORAGE nothing is recorded or downloaded, and no failure
            // broadcast is sent.
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {
                // A null filePath skips folder creation and the path update, but the download
                // below still runs with a null path.
                if (filePath != null) {
                    ContactSyncManager.createAppFolders();
                    AppDatabaseHelper.updateChatField(fileKey, "download_file_path", filePath);
                }

                // fileKey is matched against chat_id, and the row's message column supplies the
                // source passed on as uri. With no matching row, nothing further happens.
                Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", fileKey);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String uri = cursor.getString(
                            cursor.getColumnIndexOrThrow("message"));

                    // When autoRegister is false the router downloads. Otherwise no download
                    // starts: the transfer id is reset to 0 and listeners get
                    // CSCHAT_DOWNLOADFILEFAILED with the source, path and chat id.
                    if (AppConfig.autoRegister == false) {
                        router.downloadFile(uri, filePath, fileKey, 0);
                    } else {
                        AppDatabaseHelper.updateChatIntField(fileKey, "chatfiletransferid", 0);
                        Intent intent = new Intent("CSCHAT_DOWNLOADFILEFAILED");
                        intent.putExtra("filekey", uri);
                        intent.putExtra("filepath", filePath);
                        intent.putExtra("chatid", fileKey);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                }

                // Closed whether or not a row matched.
                cursor.close();
            }

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
    }
    
    public void sendTypingIndicator(String number, boolean isMessageAll, boolean isTyping) {
        try {
            String uid = "";
            String groupid = "";
            // With isMessageAll the number is sent as the group id and uid stays empty; otherwise
            // it is the reverse.
            if (isMessageAll) {
                groupid = number;
            } else {
                uid = number;
            }
            // Exceptions are ignored, so callers get no result either way.
            engine.sendTyping(uid, groupid, isTyping);
        } catch (Exception ex) {

        }
    }
    
    public boolean sendDocument(String destnumber, Uri docuri, boolean isMessageAll) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {
                if (isMessageAll) {

                    Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destnumber);
                    if (cursor.getCount() <= 0) {
                        
                        cursor.close();
                        return result;
                    }
                    cursor.close();

                }
                // A null docuri throws here, and the catch turns that into a false return.
                AppConfig.log.info("docuri is:" + docuri.getPath());
                // The document is first copied from its Uri to a local file. Only a file that then
                // exists is sent, with type code 7.
                String filepath = MediaUtils.saveUriToFile(docuri);
                AppConfig.log.info("filepath is:" + filepath);
                File file = new File(filepath);
                if (file.exists()) {
                    if (isMessageAll) {

                        fileSender.sendFile(destnumber,
                                filepath, 7, "Group");

                    } else {
                        fileSender.sendFile(destnumber,
                                filepath, 7, "Contact");

                    }

                    // true means the file was handed to sendFile; no result from it is read.
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }
    
    public boolean sendLocation(String destnumber, LocationData loc, boolean isMessageAll) {
        boolean result = false;
        try {
            // A null location or destination returns false before any database lookup.
            if (loc == null || destnumber == null) {
                return false;
            }

            if (isMessageAll) {
                Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destnumber);
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return false;
                }
                cursor.close();

            }
            // A location built with a null latitude or longitude throws at doubleValue below,
            // which the catch turns into false.
            Double latitude = loc.getLatitude();
            Double longitude = loc.getLongitude();
            String address = loc.getAddress();
            // The payload has the keys lat, lon and address. The raw coordinates are also passed
            // to sendLocation alongside it.
            JSONObject locationRequest = new JSONObject();
            locationRequest.put("lat", Double.valueOf(latitude.doubleValue()));
            locationRequest.put("lon", Double.valueOf(longitude.doubleValue()));
            locationRequest.put("address", address);
            String location = locationRequest.toString();
            AppConfig.log.info("Final Location before sending:" + location);
            if (location.equals("")) {
                return false;
            }
            // A fresh thumbnail name and message id are made on every call, so sending the same
            // place twice gives two separate messages.
            String thumbnailName = "thumbainal" + UUID.randomUUID().toString();
            String messageId = UUID.randomUUID().toString();
            if (isMessageAll) {

                fileSender.sendLocation(destnumber,
                        location, latitude, longitude, "Group", messageId, thumbnailName);

            } else {
                fileSender.sendLocation(destnumber,
                        location, latitude, longitude, "Contact", messageId, thumbnailName);

            }

            return true;
        } catch (Exception ex) {

        }
        return result;
    }
    
    public boolean sendText(String destination, String message, boolean isMessageAll) {
        boolean result = false;
        try {
            // Longer text is cut to its first 16000 chars, so a 16005-char message loses its last
            // 5. A null message throws here and returns false.
            if (message.length() > 16000) {
                message = message.substring(0, 16000);
            }

            if (isMessageAll) {
                Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destination);
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return result;
                }
                cursor.close();
                // Group text goes out as a typed broadcast and one-to-one text as typed text, both
                // with type 1; the engine's result is returned.
                result = engine.sendTypedBroadcast(destination,
                        message, 1);

            } else {
                result = engine.sendTypedText(destination, message, 1);

            }

           
        } catch (Exception ex) {

        }

        return result;
    }
    
     public boolean requestPresence(List<String> numbers) {
        boolean result = false;

        try {

            // The whole list goes out in one request; an exception leaves false.
            result = engine.requestPresence(numbers);

        } catch (Exception ex) {

        }

        return result;
    }
     
     /**
      * isSender picks the direction: 1 pauses an upload, 0 a download. A missing row leaves -1, and
      * nothing is done.
      */
     public boolean pauseTransfer(String chatid) {
        boolean result = false;
        try {
            Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", chatid);
            int isMessageOut = -1;
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                isMessageOut = cursor.getInt(
                        cursor.getColumnIndexOrThrow("isSender"));
            }
            // Closed before the transfer call, so the cursor is not held while the router works.
            cursor.close();

            if (isMessageOut == 1) {
                // 0 as the second argument pauses; resumeTransfer passes 1.
                result = router.handleFileTransfer(chatid, 0, "upload");

            } else if (isMessageOut == 0) {
                result = router.handleFileTransfer(chatid, 0, "download");

            }

        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
        return result;
    }
     
     /**
      * Both parameters go straight to deleteChatsByField.
      */
     public boolean deleteMessages(String column, String value) {
        boolean result = false;
        try {
            result = AppDatabaseHelper.deleteChatsByField(column, value);
        } catch (Exception ex) {

        }
        return result;
    }

    public boolean sendImage(String destnumber, String filePath, boolean isMessageAll) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {
                if (isMessageAll) {

                    Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destnumber);
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return result;
                    }
                    cursor.close();

                }
                // 4 is the image type code, while videos use 5
                // and audio uses 8.
                File file = new File(filePath);
                // Unlike sendDocument, the path is used as given, with no copy. A missing file
                // returns false.
                if (file.exists()) {
                    if (isMessageAll) {

                        fileSender.sendFile(destnumber,
                                filePath, 4, "Group");

                    } else {
                        fileSender.sendFile(destnumber,
                                filePath, 4, "Contact");

                    }

                    // true once the file is handed to sendFile; no result from it is read.
                    return true;
                }
            }

        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Same as pauseTransfer but passes 1 instead of 0 to handleFileTransfer, and it also requires
     * storage permission.
     */
    public boolean resumeTransfer(String uid) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {

                Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", uid);
                int isMessageOut = -1;//0 for receive;1 for send
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    isMessageOut = cursor.getInt(
                            cursor.getColumnIndexOrThrow("isSender"));
                }
                cursor.close();
                if (isMessageOut == 1) {
                    result = router.handleFileTransfer(uid, 1, "upload");

                } else if (isMessageOut == 0) {
                    result = router.handleFileTransfer(uid, 1, "download");

                }
            }
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }

        return result;

    }

    public boolean sendVideo(String destnumber, String videopath, boolean isMessageAll) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {
                if (isMessageAll) {

                    Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destnumber);
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return result;
                    }
                    cursor.close();
                }
                // Video uses type code 5, and returns true as soon as sendFile is called.
                File file = new File(videopath);
                if (file.exists()) {
                    if (isMessageAll) {
                        fileSender.sendFile(destnumber,
                                videopath, 5, "Group");
                    } else {
                        fileSender.sendFile(destnumber,
                                videopath, 5, "Contact");
                    }
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }
    
    public boolean markMessageRead(String chatid) {
        boolean result = false;
        try {

            boolean canDelete = false;
            String recipient = "";
            boolean isMessageAll = false;
            // Only the first matching row is read.
            Cursor cursor = AppDatabaseHelper.getChatsByField("chat_id", chatid);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                int issender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                // Only received messages (isSender 0) are acknowledged. Sent messages and unknown
                // ids return false and keep their status.
                if (issender == 0) {//message received

                    int isgroupmessage = cursor.getInt(
                            cursor.getColumnIndexOrThrow("isGroupMessage"));

                    // Group messages reply to the stored group id, and one-to-one messages reply
                    // to the stored number.
                    if (isgroupmessage == 1) {
                        isMessageAll = true;
                        recipient = cursor.getString(
                                cursor.getColumnIndexOrThrow("destination_groupid"));

                    } else {
                        recipient = cursor.getString(cursor.getColumnIndexOrThrow("destination_number"));

                    }
                    canDelete = true;

                }
            }
            cursor.close();
            if (canDelete) {
                boolean sent;
                if (isMessageAll) {

                    Cursor cursor1 = AppDatabaseHelper.getGroupsByField("group_id", recipient);
                    // If the group is gone, the method returns false before any receipt is sent or
                    // status written.
                    if (cursor1.getCount() <= 0) {
                        cursor1.close();
                        return result;
                    }
                    cursor1.close();

                    sent = engine.sendGroupChatReadReceipt(
                            recipient,
                            chatid);

                } else {
                    sent = engine.sendChatReadReceipt(
                            recipient,
                            chatid);

                }
                // Status 5 is written whether or not the read receipt was actually sent.
                AppDatabaseHelper.updateChatStatusNoNotify(chatid, 5);
                // The returned value reflects only whether the receipt was sent, not the status
                // update.
                result = sent;

            }

        } catch (Exception ex) {

        }
        return result;
    }

    public boolean sendAudio(String destnumber, String filepath, boolean isMessageAll) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(CACommonService.appContext,
                    WRITE_EXTERNAL_STORAGE) == 0) {
                if (isMessageAll) {

                    Cursor cursor = AppDatabaseHelper.getGroupsByField("group_id", destnumber);
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return result;
                    }
                    cursor.close();

                }
                // Audio uses type code 8. The file must already exist at the given path, because
                // no copy is made.
                File file = new File(filepath);
                if (file.exists()) {
                    if (isMessageAll) {

                        fileSender.sendFile(destnumber,
                                filepath, 8, "Group");

                    } else {
                        fileSender.sendFile(destnumber,
                                filepath, 8, "Contact");

                    }

                    // true once the file is handed to sendFile; no result from it is read.
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }
}
