package com.example.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;

/** A signed-up user's SDK connects over TLS to the stand-in server and logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signedUpUserLogsIn() throws Exception {
        // the S3 settings the login answer carries (other tests may have changed them)
        Backend.server().setS3("standin-access-key", "standin-secret-key", "standin-bucket");
        Backend.signIn("+15550001001", "secret1");
        assertEquals("1", AppDatabaseHelper.getSettingString("setings_loginstatus"));
        assertEquals("+15550001001", AppConfig.currentUserId);
        assertFalse(AppConfig.autoRegister);
        assertEquals("standin-bucket", AppConfig.s3Bucket);
    }
}
