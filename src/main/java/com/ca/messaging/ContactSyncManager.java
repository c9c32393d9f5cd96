package com.ca.messaging;

import com.ca.location.ContactInfo;
import com.ca.location.Credentials;
import com.ca.signal.ReceiverNames;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.MessageService;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The SDK calls the screens make: start-up, receiver registration, password update and the
 * contact auto-read setting.
 */
public class ContactSyncManager {

    private com.example.messaging.ContactSyncManager sdk = new com.example.messaging.ContactSyncManager();

    /** The operator code every operator URL of the app carries (opcode=220518), the brand pin. */
    static final String BRAND_PIN = "220518";

    /**
     * Starts the SDK against host:port on a worker thread (it checks the network, which blocks),
     * with the operator's brand pin. The result arrives as the initializationResponse or
     * loginResponse broadcast.
     */
    public void initializeAsync(final String host, final int port, final Credentials credentials) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.initialize(host, port, BRAND_PIN, credentials);
            }
        }).start();
    }

    /** Registers the app's receiver class for each SDK event; "" entries are skipped. */
    public boolean registerReceivers(ContactInfo info) {
        try {
            AppDatabaseHelper.saveEvent(ReceiverNames.userJoined, info.userJoinedReceiver);
            AppDatabaseHelper.saveEvent(ReceiverNames.callReceiver, info.callReceiver);
            AppDatabaseHelper.saveEvent(ReceiverNames.chatReceiver, info.chatReceiver);
            AppDatabaseHelper.saveEvent(ReceiverNames.groupNotificationReceiver, info.groupNotificationReceiver);
            AppDatabaseHelper.saveEvent(ReceiverNames.callMissed, info.callMissedReceiver);
            AppDatabaseHelper.saveEvent(ReceiverNames.promotionalMessage, info.promotionalMessageReceiver);
            return true;
        } catch (Exception ex) {
            com.example.messaging.ContactSyncManager.logException(ex);
            return false;
        }
    }

    /** Sends newPassword as the new password when name is the stored random id. */
    public boolean updatePassword(String name, String newPassword) {
        return new MessageService().updatePassword(name, newPassword);
    }

    public boolean isContactsReadEnabled() {
        return AppDatabaseHelper.getSettingInt("native_contacts_auto_read") == 1;
    }

    /**
     * Turns reading the phone's contacts on or off, and sets the default region for their numbers
     * from the country calling code (91 gives "IN").
     */
    public void setAutoRead(boolean enabled, int countryCode) {
        AppDatabaseHelper.updateSettingInt("native_contacts_auto_read", enabled ? 1 : 0);
        AppDatabaseHelper.updateSettingField("setings_region", PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode));
    }
}
