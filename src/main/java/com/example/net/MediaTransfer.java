/*
 * Moves profile and group images between the device and an S3 bucket through the AWS
 * TransferUtility, and stores received images either as files on external storage or as PNG bytes
 * in the app database. initS3 must run first, because every transfer reads the static client,
 * utility and bucket that it sets. Uploads shrink, re-encode and EXIF-rotate a picture, send it,
 * then announce the image id to the server with a packet chosen by the update mode. Downloads run
 * one at a time through a static queue and busy flag: processQueue starts one, and
 * saveProfilePicture or a transfer callback clears the flag and pulls the next id.
 */
package com.example.net;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.proto.PacketBuilder;
import com.example.services.CACommonService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;

public class MediaTransfer {

    /**
     * Set by initS3 and shared by every instance, as all fields here are static; until then it is
     * null, so a transfer started earlier fails with an exception inside its worker thread.
     */
    static TransferUtility transferUtility = null;
    static AmazonS3 s3Client = null;
    static String bucketName ="";
    /**
     * Image ids waiting to be downloaded, in arrival order; enqueueDownload appends and
     * processQueue takes from the head.
     */
    static LinkedList<String> pendingQueue = new LinkedList<>();
    /**
     * True while a queued download is in progress; processQueue sets it, and the save, large-file,
     * error and exception paths clear it before asking for the next id.
     */
    static  boolean busy = false;



    /**
     * createBitmap moves the rotated bounds back into view, so a 1000x750 bitmap turned by 90
     * degrees comes back as 750x1000; filtering smooths the resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // prepare S3 client
    public static void initS3(){
        // The region is set before applyS3Endpoint runs, so whatever that call configures is
        // applied last, and the TransferUtility is bound to the application context.
        BasicAWSCredentials credentials = new BasicAWSCredentials(AppConfig.s3AccessKey, AppConfig.s3SecretKey);
        bucketName = AppConfig.s3Bucket;
        s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        MediaUtils.applyS3Endpoint(s3Client);
        transferUtility = new TransferUtility(s3Client, CACommonService.appContext);

    }


    /**
     * Runs on a new thread so the caller never waits on the network; any failure, including an
     * unset client, is only printed and nothing reports back to the caller.
     */
    public static void deleteRemote(final String key) {
        Thread fb = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s3Client.deleteObject(bucketName,key);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });
        fb.start();
    }

    /**
     * Stores one received image file under imageId, then deletes that file and releases the
     * download queue. A setting value of 1 keeps a copy on external storage and records its path;
     * any other value decodes the file and stores PNG bytes in the database. Both paths broadcast
     * imagesDbUpdated with the id. Download and upload completion both call it, and either way it
     * clears busy and calls processQueue, even when an exception stops it part way.
     */
    private  void saveProfilePicture(final String imageId,final String filePath){
        Thread fb = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppConfig.log.info("filepath here:"+filePath);
                    // A null or missing path here stores nothing and sends no broadcast; the queue
                    // is still released below.
                    if(AppDatabaseHelper.getSettingInt("setings_profile_save_in_sdcard")==1){
                        AppConfig.log.info("using sdcard to save profile pics");
                        if(filePath!=null) {
                            if (new File(filePath).exists()) {
                                ContactSyncManager.createMediaDirectories(AppConfig.profilePhotosDir);
                                String profileImagaPath = Environment.getExternalStorageDirectory() + File.separator + AppConfig.profilePhotosDir + File.separator + imageId;
                                MediaUtils.copyFile(new File(filePath),new File(profileImagaPath));
                                // The row gets empty byte data, the flag true and the copied path
                                // in place of pixel data.
                                AppDatabaseHelper.saveImage(imageId, new byte[0], true, profileImagaPath);

                                Intent intent = new Intent(SignalNames.imagesDbUpdated);
                                intent.putExtra("imageid", imageId);
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            }
                        }
                    }else {
                        AppConfig.log.info("using db to save profile pics");

                         // If the file cannot be decoded, bm is null and the next log line throws,
                         // so the catch below releases the queue without saving or broadcasting.
                         Bitmap bm= BitmapFactory.decodeFile(filePath) ;
                        AppConfig.log.info("filepath here1:"+bm.getByteCount());

                        byte[] mediaBytes =  MediaUtils.bitmapToPngBytes(bm);
                        if(mediaBytes != null) {
                            AppConfig.log.info("also here:");
                            Cursor images=AppDatabaseHelper.getImagesByField("imageid",imageId);
                            AppConfig.log.info("also here1:");
                            // No row for this id means insert; otherwise only the imagedata column
                            // of the existing row is replaced.
                            if(images.getCount()<=0){
                                AppConfig.log.info("db inserting:"+imageId);
                                byte[] imagesb=MediaUtils.bitmapToPngBytes(bm);
                                if(imagesb==null){
                                    AppConfig.log.info("data null");
                                }else{
                                    AppConfig.log.info("data size:"+ imagesb.length);
                                }
                                AppDatabaseHelper.saveImage(imageId, mediaBytes, false, "");
                            }else{
                                AppConfig.log.info("db updating:"+imageId);
                                byte[] imagesb=MediaUtils.bitmapToPngBytes(bm);
                                if(imagesb==null){
                                    AppConfig.log.info("data null");
                                }else{
                                    AppConfig.log.info("data size:"+ imagesb.length);
                                }
                                AppDatabaseHelper.saveImageBytes(imageId,"imagedata",MediaUtils.bitmapToPngBytes(bm));
                            }
                            images.close();

                            Intent intent = new Intent(SignalNames.imagesDbUpdated);
                            intent.putExtra("imageid", imageId);
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                            AppConfig.log.info("db successfully updated");

                        } else{
                            AppConfig.log.info("Not updating the db");
                        }


                    }


                    // Runs after either storage branch, so the source file is gone once its
                    // content is copied or stored; on the sdcard path the copy in the profile
                    // directory stays.
                    File myFile = new File(filePath);
                    if (myFile.exists()) {
                        myFile.delete();
                    }

                    // Clearing busy before processQueue lets the next queued id start; the catch
                    // repeats both steps so one failed save does not stall the queue.
                    busy = false;
                    processQueue();
                } catch (Exception ex) {
                    ContactSyncManager.logException(ex);
                    busy = false;
                    processQueue();
                }
            }
        });

        fb.start();
    }

    /**
     * Starts at most one download: busy is set before the download begins, so a call arriving
     * meanwhile only logs. downloadFile hands its work to a thread and returns, so the head is
     * removed straight after it.
     */
    private void processQueue(){
        if(!pendingQueue.isEmpty() && !busy){
            busy = true;
            downloadSafely(pendingQueue.getFirst());
            pendingQueue.removeFirst();
        }

        else {
            AppConfig.log.info("yes in queee");
        }
    }



    /**
     * Decodes with inSampleSize set to factor, so factor 2 turns a 4000x3000 image into 2000x1500.
     * Any exception is swallowed and null is returned, which is also the result when decoding
     * fails.
     */
    public  Bitmap decodeSampled(String path,  int factor){

        Bitmap toReturn = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image header into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;
            options.inSampleSize = factor;
            toReturn = BitmapFactory.decodeFile(path, options);
            AppConfig.log.info("bitmap.getByteCount():" + toReturn.getByteCount());
            if (toReturn != null) {
                toReturn = Bitmap.createScaledBitmap(toReturn, toReturn.getWidth(), toReturn.getHeight(), false);
            }
            AppConfig.log.info("bitmap.getByteCount1():" + toReturn.getByteCount());
        }catch (Exception ex){

        }

        return toReturn;

    }


    /**
     * Prepares and uploads a picture on a worker thread with imageId as the S3 key, then sends the
     * server packet chosen by updateMode; sender, groupMembers, groupId and channelType only feed
     * that packet. An empty filePath does nothing, and a failure before the transfer starts is
     * logged with no packet sent.
     */
    public void uploadImage( final String imageId, final String filePath, final String sender, final String groupMembers, final String updateMode, final String groupId, final int channelType){
        Thread fb = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!filePath.equals("")) {
                        Bitmap rotated = null;

                        // The name is the files-directory path plus the current time in
                        // milliseconds, so uploads started in different milliseconds write to
                        // different files.
                        File file = new File(CACommonService.appContext.getFilesDir().getPath() + new Date().getTime());
                        Bitmap toSave = null;

                        // Bigger source files get stronger subsampling: a 750,000-byte file fails
                        // the 200 KB and 500 KB tests and passes the 1 MB one, so it is decoded
                        // with factor 4; files up to 200,000 bytes decode at full size.
                        if (new File(filePath).length() <= 200000L) { // 200 KB
                                toSave = BitmapFactory.decodeFile(filePath);
                        }
                        else if (new File(filePath).length() <= 500000L) { // 500 KB
                            toSave = decodeSampled(filePath,2);
                        }
                        else if (new File(filePath).length() <= 1000000L) { // 1 MB
                            toSave = decodeSampled(filePath,4);
                        }
                        else if (new File(filePath).length() <= 3000000L) { // 3 MB
                            toSave = decodeSampled(filePath,6);
                        }
                        else if (new File(filePath).length() <= 6000000L) { // 6 MB
                            toSave =  decodeSampled(filePath,8);
                        }
                        else { // over 6 MB
                            toSave =  decodeSampled(filePath,10);
                        }

                        // A null bitmap is only logged; the compress call below then throws and
                        // the outer catch ends the upload.
                        if(toSave==null)
                            AppConfig.log.info("bitmap is null");
                        OutputStream fOut = null;
                        fOut = new BufferedOutputStream(new FileOutputStream(file));
                        // Bitmap.compress writes pixels only, so the source's EXIF orientation is
                        // lost here, which is why the rotation below is read from the original
                        // filePath.
                        toSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.close();


                        try {
                            // A nonzero rotation replaces the temporary file with a rotated copy;
                            // if this block fails, the unrotated file written above is uploaded.
                            int orientation=readExifRotation(filePath);
                            AppConfig.log.info("orientation:"+orientation);
                            if(orientation!=0){
                                rotated = rotateBitmap(toSave, orientation);
                                String finalfilePath=file.getAbsolutePath();
                                new File(finalfilePath).delete();
                                fOut = new BufferedOutputStream(new FileOutputStream(finalfilePath));
                                rotated.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.close();
                            }
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);

                        }

                        AppConfig.log.info("original file:"+filePath);



                        if (file.exists()) {
                            AppConfig.log.info("file successfully created:" + file.getAbsolutePath());
                        } else {
                            AppConfig.log.info("file creation failed");
                        }


                        AppConfig.log.info("file legth:" + file.length());
                        // Only files of at most 500,000 bytes are sent; a larger one is deleted
                        // and no packet goes out. The listener is called back as the transfer
                        // changes state.
                        if (file.length() <= 500000L) {
                            final TransferObserver observer = transferUtility.upload(bucketName, imageId, file);
                            observer.setTransferListener(new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {

                                    if (state == TransferState.COMPLETED) {
                                        AppConfig.log.info("Status upload completed with id:" + imageId);

                                        // Stores the uploaded file locally under the same id;
                                        // saveProfilePicture then deletes the temporary file and
                                        // also clears busy and runs processQueue.
                                        saveProfilePicture(imageId,file.getAbsolutePath());

                                        // contact, creategroup and createchannel always send a
                                        // packet, editgroup and editchannel only with a non-empty
                                        // groupId, and any other mode sends nothing.
                                        if (updateMode.equals("contact")) {
                                            new TlsConnection().sendRequest(new PacketBuilder().setProfile(sender, groupMembers, imageId));
                                        }
                                        else if (updateMode.equals("editgroup")) {
                                            if(!groupId.equals(""))
                                                new TlsConnection().sendRequest(new PacketBuilder().updateGroupInfo(groupId, sender, groupMembers, imageId));
                                        }
                                        else if (updateMode.equals("creategroup")) {
                                            new TlsConnection().sendRequest(new PacketBuilder().createGroup(sender, groupMembers, imageId));
                                        }
                                        else if (updateMode.equals("createchannel")) {
                                            new TlsConnection().sendRequest(new PacketBuilder().createUserChannel(sender, groupMembers, imageId,ContactSyncManager.toChannelType(channelType),""));
                                        }
                                        else if (updateMode.equals("editchannel")) {
                                            if(!groupId.equals(""))
                                                new TlsConnection().sendRequest(new PacketBuilder().updateChannelInfo(groupId, groupMembers, imageId,ContactSyncManager.toChannelType(channelType),""));
                                        }

                                        observer.cleanTransferListener();

                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    // A failed upload still sends the same packet for its mode
                                    // with the same imageId, but skips the local save and leaves
                                    // busy untouched.
                                    AppConfig.log.info("Status upload completed with error id:" + imageId);

                                    if (updateMode.equals("contact")) {
                                        new TlsConnection().sendRequest(new PacketBuilder().setProfile(sender, groupMembers, imageId));
                                    }
                                    else if (updateMode.equals("editgroup")) {
                                        if(!groupId.equals(""))
                                            new TlsConnection().sendRequest(new PacketBuilder().updateGroupInfo(groupId, sender, groupMembers, imageId));
                                    }
                                    else if (updateMode.equals("creategroup")) {
                                        new TlsConnection().sendRequest(new PacketBuilder().createGroup(sender, groupMembers, imageId));
                                    }
                                    else if (updateMode.equals("createchannel")) {
                                        new TlsConnection().sendRequest(new PacketBuilder().createUserChannel(sender, groupMembers, imageId,ContactSyncManager.toChannelType(channelType),""));
                                    }
                                    else if (updateMode.equals("editchannel")) {
                                        if(!groupId.equals(""))
                                            new TlsConnection().sendRequest(new PacketBuilder().updateChannelInfo(groupId, groupMembers, imageId,ContactSyncManager.toChannelType(channelType),""));
                                    }

                                    observer.cleanTransferListener();
                                }
                            });
                        }else{
                            file.delete();
                        }


                    }

                } catch (Exception ex) {
                    ContactSyncManager.logException(ex);
                }
            }
        });

        fb.start();
    }

    /**
     * Empty ids are ignored; others are appended, and a download starts only if none is running.
     */
    public void  enqueueDownload(final String imageId){
        if(!imageId.equals("")){
            pendingQueue.add(imageId);
            processQueue();
        }
    }

    /**
     * Any exception thrown while starting a download is discarded, so processQueue can still
     * remove the queue head.
     */
    public void downloadSafely(String imageId){
        try{
            downloadFile(imageId);
        }catch (Exception ex){

        }
    }

    /**
     * Downloads the object named key into the images directory on external storage on a worker
     * thread, then hands the file to saveProfilePicture. An empty key starts no transfer and just
     * calls processQueue.
     */
    public void downloadFile(final String key) {
        if (key.equals("")) {
            processQueue();


        } else {


            Thread fb = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {


                        ContactSyncManager.createMediaDirectories(AppConfig.imagesDir);

                        // The key is also the local file name, so downloads of the same id target
                        // the same path.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.imagesDir + File.separator + key);
                        final TransferObserver observer = transferUtility.download(
                                bucketName,
                                key,
                                file
                        );

                        observer.setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {

                                if (state == TransferState.COMPLETED) {
                                    AppConfig.log.info("download Status completed with id:" + key);
                                    AppConfig.log.info("file.getAbsolutePath():" + file.getAbsolutePath());

                                    // Files up to 500,000 bytes go through saveProfilePicture,
                                    // which stores and deletes them and releases the queue; a
                                    // larger file stays on disk unsaved and the queue is released
                                    // here.
                                    if(file.length()<=500000L)
                                        saveProfilePicture(key,file.getAbsolutePath());
                                    else {
                                        busy = false;
                                        processQueue();
                                    }



                                    observer.cleanTransferListener();

                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                // On failure any partial file is removed, a placeholder row with
                                // empty bytes is written and marked imagependingdownload = 1, and
                                // imagesdbnotupdated is broadcast with no id; busy is cleared
                                // before processQueue so the next id can start.
                                AppConfig.log.info("Status download completed with erorr:" + key);
                                busy = false;
                                if(file.exists())
                                    file.delete();

                                AppDatabaseHelper.saveImage(key, new byte[0], true, "");
                                AppDatabaseHelper.updateImageField(key, "imagependingdownload", "1");
                                processQueue();
                                Intent intent = new Intent("imagesdbnotupdated");
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

                                observer.cleanTransferListener();
                            }
                        });
                    } catch (Exception ex) {
                        ContactSyncManager.logException(ex);
                        // Setup failures, such as an unset transfer utility, release the queue the
                        // same way.
                        busy = false;
                        processQueue();
                    }
                }
            });

            fb.start();
        }
    }


    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
     * ROTATE_270 gives 270. A missing tag, a normal or mirrored orientation, or an unreadable file
     * gives 0.
     */
    public  int readExifRotation(String filepath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }
        catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return rotate;
    }





}
