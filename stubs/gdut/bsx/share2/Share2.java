// Stand-in for the Share2 library's Share2 and its Builder: opens the system share chooser for one
// stream.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Share2 {

    private static final String TAG = "Share2";

    private final Activity activity;
    private final String contentType;
    private final int requestCode;
    private final Uri uri;
    private final String title;

    Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.requestCode = builder.requestCode;
        this.uri = builder.uri;
        this.title = builder.title;
    }

    public void shareBySystem() {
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

    public static class Builder {

        private final Activity activity;
        private String contentType = "*/*";
        private int requestCode = -1;
        private Uri uri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
