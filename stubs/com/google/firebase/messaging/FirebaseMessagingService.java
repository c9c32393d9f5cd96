// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's repository only):
// a Service whose subclass receives each push message through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each delivered push message; deliver one by calling it with a RemoteMessage. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
