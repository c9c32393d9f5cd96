package com.example.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ca.messaging.MessageManager;
import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.example.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.Backend;
import testsupport.Peer;

/** When the network comes back, NWMonitor has the app log in again and the text written offline goes out. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    @Test
    public void networkUpLogsInAgainAndSendsWhatWasPending() throws Exception {
        try (Peer bob = new Peer("+15550773002", "bobpass")) {
            Backend.signIn("+15550773001", "carolpass");
            try (Peer elsewhere = new Peer("+15550773001",
                // the password as the signed-up app sends it
                MediaUtils.getHash("+15550773001" + "carolpass"))) {
                Backend.await("connection dropped", 10000, () -> AppConfig.autoRegister
                        && "0".equals(AppDatabaseHelper.getSettingString("setings_loginstatus")));
            }
            new MessageManager().sendText("+15550773002", "written offline", false);
            List<Intent> logins = Backend.record(SignalNames.loginResponse);

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            Backend.await("login after network up", 20000, () -> {
                synchronized (logins) {
                    return !logins.isEmpty();
                }
            });
            assertEquals("1", AppDatabaseHelper.getSettingString("setings_loginstatus"));
            Message.ChatRequest chat = bob.expect(9).getChatRequest();
            // the app stores (and so resends) short texts padded with spaces
            assertEquals("written offline", chat.getMessageText().trim());
        }
    }
}
