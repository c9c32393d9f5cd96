package com.quariria.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quariria.app.R;
import com.quariria.app.activity.HomeScreenActivity;

import java.io.InputStream;

/**
 * Static helpers shared by the screens: connectivity, number formatting, the device's contact
 * data, date patterns, fonts and notifications.
 */
public class AppUtils {

    private static final String notificationChannelId = "quariria_messages";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The number in international format for the country of the calling code, e.g. "9876543210"
     * with "+91" gives "+91 98765 43210". Returns null when the text cannot be read as a number.
     */
    public static String formatNumber(String number, String countryCode) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode.replace("+", "")));
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * The type the device's contacts give this number, as the text of its
     * ContactsContract.CommonDataKinds.Phone type ("1" home, "2" mobile, ...); "" when the number
     * is not in the contacts.
     */
    public static String getNumberType(String number, Context context) {
        String type = "";
        try {
            Cursor cursor = context.getContentResolver().query(phoneLookupUri(number),
                    new String[]{ContactsContract.PhoneLookup.TYPE}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    type = String.valueOf(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return type;
    }

    /** The photo of the device contact with this number, or null. */
    public static Bitmap getContactBitmap(Context context, String number) {
        Bitmap bitmap = null;
        try {
            Cursor cursor = context.getContentResolver().query(phoneLookupUri(number),
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                    if (in != null) {
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bitmap;
    }

    /** Same as getContactBitmap. */
    public static Bitmap getContactPhoto(Context context, String number) {
        return getContactBitmap(context, number);
    }

    private static Uri phoneLookupUri(String number) {
        return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }

    /** SimpleDateFormat pattern of a time of day, following the device's 12/24-hour setting. */
    public static String getTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    /** SimpleDateFormat pattern of a date with its time of day. */
    public static String getDateTimeFormat(Context context) {
        return "dd/MM/yyyy " + getTimeFormat(context);
    }

    /** SimpleDateFormat pattern used in the names of captured files. */
    public static String getFileTimestampFormat(Context context) {
        return "yyyyMMdd_HHmmss";
    }

    // The app ships no font files; the screens' fonts are the system's. Glyph strings such as
    // the arrows are plain Unicode characters the default font draws.

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getMediumTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getPrimaryTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getSecondaryTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getMediumTypeface(context);
    }

    public static Typeface getPopupTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getIconTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getFontAwesomeTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * Posts a notification that opens the home screen when tapped. A non-empty notificationType
     * is put on that intent as an extra holding the message (the home screen routes "Notification"
     * to the chat of the extra "Sender", "PromotionalNotification" to the promotions; the missed-call
     * type is put as true, which opens the History tab); a non-empty
     * sender becomes the extra "Sender". A later notification with the same id replaces it.
     */
    public static void sendNotification(String title, String message, String sender, String notificationType,
                                        int notificationId, Context context) {
        try {
            Intent intent = new Intent(context, HomeScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (notificationType.equals(context.getString(R.string.home_activity_intent_is_missed_call_notif))) {
                intent.putExtra(notificationType, true);
            } else if (!notificationType.isEmpty()) {
                intent.putExtra(notificationType, message);
            }
            if (!sender.isEmpty()) {
                intent.putExtra("Sender", sender);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(notificationChannelId,
                        context.getString(R.string.u1_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, notificationChannelId);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(R.drawable.ic_dialog_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            manager.notify(notificationId, builder.build());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
