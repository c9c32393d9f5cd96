package com.example.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Backend;
import testsupport.Peer;

/** A lost connection reaches NWMonitor: the app marks itself logged out and tells the screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    @Test
    public void droppedConnectionIsReported() throws Exception {
        Backend.signIn("+15550772001", "droppass");
        List<Intent> errors = Backend.record(SignalNames.networkError);
        // The same user logging in elsewhere makes the server close the app's connection.
        try (Peer elsewhere = new Peer("+15550772001",
                // the password as the signed-up app sends it
                MediaUtils.getHash("+15550772001" + "droppass"))) {
            Backend.await("network error broadcast", 10000, () -> {
                synchronized (errors) {
                    return !errors.isEmpty();
                }
            });
        }
        assertTrue(AppConfig.autoRegister);
        assertEquals("0", AppDatabaseHelper.getSettingString("setings_loginstatus"));
    }
}
