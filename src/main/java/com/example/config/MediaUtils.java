package com.example.config;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.S3ClientOptions;
import com.example.messaging.ContactSyncManager;
import com.example.services.CACommonService;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Static helpers of the SDK: start-up, images, files, hashes and phone numbers.
 */
public class MediaUtils {

    /**
     * Called at every entry point of the SDK. The first call sends the "ConnectSdk" log to
     * ConnectSdk.log in the app's files folder, through the logback objects that
     * ContactSyncManager declares; later calls do nothing.
     */
    public static synchronized void initialize() {
        try {
            FileAppender<ILoggingEvent> appender = ContactSyncManager.fileAppender;
            if (appender.isStarted()) {
                return;
            }
            PatternLayoutEncoder encoder = ContactSyncManager.patternEncoder;
            encoder.setContext(ContactSyncManager.loggerContext);
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %msg%n");
            encoder.start();
            appender.setContext(ContactSyncManager.loggerContext);
            appender.setFile(new File(CACommonService.appContext.getFilesDir(), "ConnectSdk.log").getPath());
            appender.setEncoder(encoder);
            appender.start();
            ContactSyncManager.logger.addAppender(appender);
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
        }
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            copy(in, target);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Password hash: SHA-256 of the text, as lower-case hex. */
    public static String getHash(String text) {
        return sha256Hex(text);
    }

    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Thumbnail for a shared location. A static-map web service cannot be reached here, so this
     * draws a plain placeholder locally: a grey tile with a red pin in the middle.
     */
    public static Bitmap getStaticMapBitmap(double latitude, double longitude) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
        pin.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(150, 100, 12, pin);
        return bitmap;
    }

    /**
     * Copies the document behind uri into the Documents/Sent folder under its display name and
     * returns the new file's path, or "" when it cannot be copied.
     */
    public static String saveUriToFile(Uri uri) {
        try {
            ContentResolver resolver = CACommonService.appContext.getContentResolver();
            String name = uri.getLastPathSegment();
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        name = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            ContactSyncManager.createAppFolders();
            File target = new File(Environment.getExternalStorageDirectory() + File.separator
                    + AppConfig.sentDocumentsDir, new File(name).getName());
            InputStream in = resolver.openInputStream(uri);
            try {
                copy(in, target);
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (Exception ex) {
            ContactSyncManager.logException(ex);
            return "";
        }
    }

    /** The number in E.164 form, read in the default region AppConfig.countryCode; null if invalid. */
    public static String toInternationalNumber(String number) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.format(util.parse(number, AppConfig.countryCode), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception ex) {
            return null;
        }
    }

    /** Points an S3 client at AppConfig.s3Endpoint when set; call after setRegion. */
    public static void applyS3Endpoint(AmazonS3 s3Client) {
        if (AppConfig.s3Endpoint != null) {
            s3Client.setEndpoint(AppConfig.s3Endpoint);
            s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
    }
}
