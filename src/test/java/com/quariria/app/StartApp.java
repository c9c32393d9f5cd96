package com.quariria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quariria.app.activity.SplashActivity;
import com.quariria.app.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.MessagingServer;
import standin.OperatorApiStandIn;
import standin.S3StandIn;
import testsupport.Backend;

/**
 * Starts the app (README "Start"): the stand-in servers on this machine, the app pointed at them,
 * and under Robolectric the launcher followed to the first screen, whose texts are printed and
 * whose picture is saved as start-screen.png in the build directory. Not part of the test run:
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MessagingServer messaging = Backend.server();
        S3StandIn s3 = new S3StandIn(0);
        OperatorApiStandIn operator = new OperatorApiStandIn(0);
        messaging.setS3("standin-key", "standin-secret", "standin-bucket");
        AppSettings.serverIp = "127.0.0.1";
        AppSettings.serverPort = messaging.getPort();
        operator.pointAppAt();
        com.example.config.AppConfig.s3Endpoint = s3.getEndpoint();
        System.out.println("Stand-ins: messaging 127.0.0.1:" + messaging.getPort() + ", S3 " + s3.getEndpoint()
                + ", operator API " + operator.getBaseUrl());
        Backend.startProvider();

        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity first = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Backend.idleMain();

        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " opened "
                + first.getClass().getSimpleName() + ". It shows:");
        View root = first.getWindow().getDecorView();
        printTexts(root);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // <build>/test-classes/com/quariria/app/StartApp.class: the picture goes to <build>
        File buildDir = new File(ClassLoader.getSystemResource("com/quariria/app/StartApp.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(buildDir, "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
        operator.stop();
        s3.stop();
    }

    /** The visible texts of the view tree, in layout order; an empty field shows its hint. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
