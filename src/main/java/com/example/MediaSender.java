/*
 * Saves outgoing file and location messages as rows in the local chat table and passes them on to
 * be uploaded or sent. sendFile works on the calling thread: it derives the MIME type and several
 * random names, saves the row, then starts the thumbnail upload (images and videos only) and the
 * file upload through a ContactSyncManager. sendLocation saves the row and sends it on a new
 * thread through MessageService, as a direct message for "Contact" and a broadcast for "Group".
 * Both methods skip the network step when AppConfig.autoRegister is true. Neither throws:
 * exceptions are passed to ContactSyncManager.logException.
 */
package com.example;

import android.net.Uri;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.MessageService;
import com.example.proto.Message;

import java.io.File;
import java.util.UUID;

public class MediaSender {
    /**
     * Used for two things: the MIME lookup and the thumbnail and file uploads.
     */
    private ContactSyncManager fileHelper;
    private MessageService messageService;


    /**
     * Each MediaSender builds its own ContactSyncManager and MessageService, so a MessageService
     * is never shared between senders.
     */
    public MediaSender() {
        fileHelper = new ContactSyncManager();
        messageService = new MessageService();
    }

    /**
     * messageType is compared with Message.MessageType ordinals, so callers must use that enum's
     * numbering. Any chatType other than "Contact" or "Group" saves and uploads nothing.
     */
    public void sendFile(String conversationId, String filePath, int messageType, String chatType) {
        try {
            // The Uri exists only so the helper can look up the MIME type for this path.
            Uri fileUri = Uri.fromFile(new File(filePath));
            String contentType = this.fileHelper.getMimeType(fileUri);

            // The extension keeps its dot. For "/sdcard/a/pic.jpg" it is ".jpg", so fileName
            // becomes "file<uuid>.jpg". A path with no dot after its last "/" gives a name without
            // an extension.
            int extensionIndex = filePath.lastIndexOf(".");
            String extension = extensionIndex > filePath.lastIndexOf("/") ? filePath.substring(extensionIndex) : "";
            String fileName = "file" + UUID.randomUUID().toString();
            if (!extension.equals("")) {
                // With an extension, the name is rebuilt from a new random UUID plus the
                // extension, so it ends in the original suffix.
                fileName = "file" + UUID.randomUUID().toString() + extension;
            }

           // thumbnailName is stored in the row and also passed to the thumbnail upload, so both
           // refer to the same key.
           String thumbnailName = "thumbainal"+ UUID.randomUUID().toString();
           // uuid is the message id. The chat row is saved under it, and both uploads receive it.
           String uuid = UUID.randomUUID().toString();
           AppConfig.log.info("contenttype:"+contentType);
           // Holds the bare original name. For "/sdcard/a/pic.jpg" the substring is "/pic.jpg" and
           // removing "/" leaves "pic.jpg". A path with no "/" makes substring(-1) throw, and the
           // catch below logs it before any row is saved.
           String fileName1 = filePath.substring(filePath.lastIndexOf("/")).replace("/", "");

           AppConfig.log.info("filename:" + fileName1);

            // The two branches differ only in the sixth argument of saveChatMessage (0 or 1) and
            // the eighth ("" or conversationId). The upload calls are the same in both.
            if (chatType.equals("Contact")) {
                // The row is written before any upload starts, so it exists even when autoRegister
                // skips the uploads or an upload fails.
                AppDatabaseHelper.saveChatMessage(uuid, fileName, AppConfig.timeSync.now(), 0, 1, 0, conversationId, "", messageType, filePath, thumbnailName, contentType,fileName1,new File(filePath).length(),false);
                if(messageType== Message.MessageType.E_IMAGE.ordinal()||messageType== Message.MessageType.E_VIDEO.ordinal()) {
                    if (!AppConfig.autoRegister) {
                        fileHelper.uploadThumbnailAsync(AppConfig.s3AccessKey, AppConfig.s3SecretKey, AppConfig.s3Bucket, thumbnailName, filePath, uuid,messageType);
                    }
                }
                if(!AppConfig.autoRegister) {
                    fileHelper.uploadFile(fileName, filePath, uuid, conversationId, messageType, chatType, thumbnailName, contentType,fileName1, 0);
                }
            } else if (chatType.equals("Group")) {
                AppDatabaseHelper.saveChatMessage(uuid, fileName, AppConfig.timeSync.now(), 0, 1, 1, conversationId, conversationId, messageType, filePath, thumbnailName, contentType,fileName1,new File(filePath).length(),false);
                if(messageType== Message.MessageType.E_IMAGE.ordinal()||messageType== Message.MessageType.E_VIDEO.ordinal()) {
                    if (!AppConfig.autoRegister) {
                        fileHelper.uploadThumbnailAsync(AppConfig.s3AccessKey, AppConfig.s3SecretKey, AppConfig.s3Bucket, thumbnailName, filePath, uuid,messageType);
                    }
                }
                if(!AppConfig.autoRegister) {
                    fileHelper.uploadFile(fileName, filePath, uuid, conversationId, messageType, chatType, thumbnailName, contentType,fileName1, 0);
                }
            }
        } catch (Exception e) {
            ContactSyncManager.logException(e);
        }
    }

    /**
     * Returns as soon as the thread starts. Saving and sending happen in the background, and the
     * caller gets no result.
     */
    public void sendLocation(String conversationId, String name, Double latitude, Double longitude, String chatType, String referenceId, String mediaFileName ) {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chatType.equals("Contact")) {
                            // referenceId is the message id and 3 is the message type, which
                            // MessageService maps to E_LOCATION. mediaFileName goes into the same
                            // slot that sendFile uses for the thumbnail name.
                            AppDatabaseHelper.saveChatMessage(referenceId, name, AppConfig.timeSync.now(), 0, 1, 0, conversationId, "", 3, "", mediaFileName, "", "",0L,false);

                            if (!AppConfig.autoRegister) {
                                messageService.sendMessage(referenceId, conversationId, name, 3, "", mediaFileName, "", "");
                            }
                        } else if (chatType.equals("Group")) {
                            AppDatabaseHelper.saveChatMessage(referenceId, name, AppConfig.timeSync.now(), 0, 1, 1, conversationId, conversationId, 3, "", mediaFileName, "", "",0L,false);
                            if (!AppConfig.autoRegister) {
                                messageService.sendBroadcastMessage(referenceId, conversationId, name, 3, "", mediaFileName, "", "");
                            }
                        }
                    } catch (Exception ex) {
                        ContactSyncManager.logException(ex);
                    }
                }
            }).start();

        } catch (Exception e) {
            // Covers only creating and starting the thread. Errors inside run() go to the inner
            // catch.
            ContactSyncManager.logException(e);
        }

    }
}
