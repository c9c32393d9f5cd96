package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ca.location.Credentials;
import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.services.CACommonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import standin.MessagingServer;

/** Starts the stand-in messaging server on this machine and points the app's SDK at it. */
public final class Backend {

    private static MessagingServer server;

    private Backend() {
    }

    /**
     * What Android does before the application runs and Robolectric, the host, leaves to the
     * test: the manifest's provider is created (it sets the authority every table Uri uses).
     */
    public static void startProvider() {
        org.robolectric.Robolectric.setupContentProvider(
                com.example.db.IAmLiveDataProvider.class, "com.quariria.app");
        // A device always has an id; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** The server, started once per test JVM class loader, trusted by the app's TLS. */
    public static synchronized MessagingServer server() throws Exception {
        if (server == null) {
            server = new MessagingServer();
            server.start(0);
            File store = File.createTempFile("standin-trust", ".p12");
            server.writeTrustStore(store.getPath());
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            HttpsURLConnection.setDefaultHostnameVerifier(
                    com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
        }
        // The SDK's reachability check looks at this machine, never at the code's public hosts.
        AppConfig.pingHost = "127.0.0.1";
        AppConfig.lookupHost = "localhost";
        return server;
    }

    /** Runs what the app's threads have posted to the main looper. */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records every local broadcast of the given actions. */
    public static List<Intent> record(String... actions) {
        final List<Intent> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (seen) {
                    seen.add(intent);
                }
            }
        }, filter);
        return seen;
    }

    /**
     * Starts the SDK against the stand-in as a user who signed up with this number and password,
     * the way the sign-up screens leave it, and waits for the login answer.
     */
    public static void signIn(String number, String password) throws Exception {
        MessagingServer s = server();
        startProvider();
        List<Intent> logins = record(com.ca.signal.SignalNames.loginResponse);
        ContactSyncManager sdk = new ContactSyncManager();
        sdk.initialize("127.0.0.1", s.getPort(), "220518", new Credentials("", "", ""));
        AppDatabaseHelper.updateSettingField("setings_phoneNumber", number);
        AppDatabaseHelper.updateSettingField("setings_randomid", password);
        AppDatabaseHelper.updateSettingField("setings_isalreadysignedup", "1");
        ContactSyncManager.reconnectOnStart();
        await("login response", 20000, () -> {
            synchronized (logins) {
                return !logins.isEmpty();
            }
        });
    }
}
