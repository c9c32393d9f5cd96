// Stand-in for the support library's ActivityCompat. support-v4 r7 has this class without
// requestPermissions, which the app calls; this file takes the place of r7's class (target/classes
// precede the jar), so it carries only that member.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks the user for the permissions; the answer arrives in onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
