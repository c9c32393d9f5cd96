package com.ca.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.example.config.AppConfig;
import com.example.receivers.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.Backend;

/** Leaving the app with no call or open chat schedules the idle disconnect; its alarm closes the socket. */
@RunWith(RobolectricTestRunner.class)
public class IdleDisconnectTest {

    @Test
    public void leavingTheAppClosesTheConnectionWhenTheAlarmFires() throws Exception {
        Backend.signIn("+15550771001", "idlepass");
        assertTrue(AppConfig.socketConnected);

        Robolectric.buildActivity(Activity.class).setup().pause();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarms);
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.peekNextScheduledAlarm();
        assertNotNull("no idle alarm scheduled", alarm);
        assertEquals(MyReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long inMinutes = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue("alarm in " + inMinutes + " min", inMinutes >= 4 && inMinutes <= 5);

        shadow.fireAlarm(alarm);
        Backend.await("socket closed by MyReceiver", 5000, () -> !AppConfig.socketConnected);
    }
}
