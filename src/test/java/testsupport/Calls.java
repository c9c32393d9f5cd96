package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.model.IceCandidateRecord;
import com.quariria.app.activity.PSTNCallActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The app's side of a call in a test: signed in with the call permissions, its call broadcasts and call log. */
public final class Calls {

    private Calls() {
    }

    /**
     * Signs in with the permissions calls ask for, moves the clock past the screens' one-second
     * tap guard (counted from boot) and records the given call broadcasts.
     */
    public static List<Intent> signIn(String number, String... actions) throws Exception {
        Backend.signIn(number, "pass-" + number);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return Backend.record(actions);
    }

    /** The call screen CallActions opened, built from the intent it started. */
    public static ActivityController<PSTNCallActivity> screen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PSTNCallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PSTNCallActivity.class, started).setup();
    }

    /** The first recorded broadcast of the action for the call (any call when callId is null). */
    public static Intent find(List<Intent> events, String action, String callId) {
        synchronized (events) {
            for (Intent i : events) {
                if (i.getAction().equals(action) && (callId == null || callId.equals(i.getStringExtra("callid")))) return i;
            }
        }
        return null;
    }

    public static boolean seen(List<Intent> events, String action, String callId) {
        return find(events, action, callId) != null;
    }

    /** Whether candidates of the call still wait for it to be answered. */
    public static boolean pendingFor(String callId) {
        synchronized (AppConfig.pendingRemoteCandidates) {
            for (IceCandidateRecord r : AppConfig.pendingRemoteCandidates) {
                if (callId.equals(r.getCallId())) return true;
            }
        }
        return false;
    }

    /** A column of the call's call-log row; null while it has none. */
    public static String log(String callId, String column) {
        try (Cursor c = AppDatabaseHelper.getCallLogsByField("calllog_callid", callId)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }
}
