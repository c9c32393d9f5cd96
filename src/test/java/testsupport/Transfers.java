package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Runs the S3 TransferService that the app's TransferUtility starts. On a device the system runs a
 * started service; Robolectric only records the start, so a test hands each recorded start to one
 * service instance of the application, in order, while it waits for a transfer.
 */
public final class Transfers {

    private static Application owner;
    private static TransferService service;
    private static int delivered;

    private Transfers() {
    }

    /** Delivers the TransferService starts recorded since the last call. */
    public static synchronized void run() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            service = null;
            delivered = 0;
        }
        List<Intent> started = shadowOf(app).getAllStartedServices();
        for (; delivered < started.size(); delivered++) {
            Intent intent = started.get(delivered);
            if (intent.getComponent() == null
                    || !TransferService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.setupService(TransferService.class);
            }
            service.onStartCommand(intent, 0, delivered + 1);
        }
    }
}
