// Stand-in for the Share2 library's share object (published under the obfuscated name `b`, with
// its builder `b.b_2`): opens the system share chooser for one stream.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class b {

    private static final String TAG = "Share2";

    private final Activity activity;
    private final String contentType;
    private final int requestCode;
    private final Uri uri;
    private final String title;

    b(b_2 builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.requestCode = builder.requestCode;
        this.uri = builder.uri;
        this.title = builder.title;
    }

    public void c() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        try {
            activity.startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity to share " + contentType + ": " + e.getMessage());
        }
    }

    public static class b_2 {

        private final Activity activity;
        private String contentType = "*/*";
        private int requestCode = -1;
        private Uri uri;
        private String title;

        public b_2(Activity activity) {
            this.activity = activity;
        }

        public b_2 k(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public b_2 l(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public b_2 m(Uri uri) {
            this.uri = uri;
            return this;
        }

        public b_2 n(String title) {
            this.title = title;
            return this;
        }

        public b j() {
            return new b(this);
        }
    }
}
