/*
 * Reports a request's outcome: cancel flag, Uri, document id and request code.
 */
package app.bridge;

import android.net.Uri;

public interface UriResultCallback {
    void onResult(boolean canceled, Uri imageUri, String documentId, int requestCode);
}
