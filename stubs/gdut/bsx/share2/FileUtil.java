// Stand-in for the Share2 library's FileUtil: turns a file into the Uri to share.
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    // Only called below Android 10, where a file:// Uri can still be shared.
    public static Uri getFileUri(Context context, String shareContentType, File file) {
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
