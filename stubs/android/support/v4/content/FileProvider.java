// Stand-in for the support library's FileProvider (absent from support-v4 r7): only
// getUriForFile, which names a file as a content:// Uri under the given authority.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** Returns content://authority/path-of-the-file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
