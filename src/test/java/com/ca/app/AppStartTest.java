package com.ca.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;

import com.example.receivers.ContactsSyncManager;
import com.example.receivers.NWMonitor;
import com.example.services.CACommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import testsupport.Backend;

/** The manifest's application class starts: its onCreate runs and registers NWMonitor. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndRegistersTheNetworkMonitor() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), CACommonService.appContext);
        long monitors = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NWMonitor
                        && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION))
                .count();
        assertEquals(1, monitors);
    }

    @Test
    public void firstActivityStartWatchesThePhoneContacts() throws Exception {
        Backend.startProvider();
        // App's counters are statics that outlive the Robolectric application of earlier tests;
        // a new process starts with no activity started.
        setStatic("activityCount", 0);
        setStatic("broughtFromBackground", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Robolectric.buildActivity(Activity.class).setup();

        long observers = shadowOf(app.getContentResolver())
                .getContentObservers(ContactsContract.Contacts.CONTENT_URI).stream()
                .filter(o -> o.getClass().getEnclosingClass() == ContactsSyncManager.class)
                .count();
        assertEquals(1, observers);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = App.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
