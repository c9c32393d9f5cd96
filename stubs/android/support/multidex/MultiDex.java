// Stand-in for the support library's MultiDex (Google's repository only). Loading secondary dex
// files has no meaning on the JVM, where every class is already on the classpath.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
