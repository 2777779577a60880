/*
 * Releases media captured through the camera API, exposed as one script-callable method. execute
 * logs each call, matches the method name and, when the first argument is a LuaCamera, unwraps the
 * argument that follows it before handing off to handleRawBytes. For a RawBytes of content type
 * 1003 holding a Uri, handleRawBytes picks a deletion path by scheme: a cache-directory file plus
 * a companion file, a file at the Uri's own path, or a media-store row found by the Uri's numeric
 * id. Each branch that returns normally logs at level 3 and clears the RawBytes.
 */
package com.solvavo.js.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import java.io.File;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSCameraLib extends JSLibrary {

    public static final String TAG;
    public static final String RELEASE_RAW_BYTES;
    public static final String methods[];

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError e) {
        } catch (ClassNotFoundException e) {
        }
        TAG = StringDecoder.decodeTwoKeys(
                "", (char) (XorKeyProviderD.getKey() ^ 0xb718d46a), (char) (XorKeyProviderB.getKey() ^ 0xa0868833));
        RELEASE_RAW_BYTES = StringDecoder.decodeThreeKeys(
                "", (char) (XorKeyProviderA.getKey() ^ 0xaad33bcc), (char) (XorKeyProviderA.getKey() ^ 0xaad33bdf), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
        methods = new String[]{StringDecoder.decodeTwoKeys(
                "", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328e), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b))};
    }

    /**
     * Returns without doing anything when there is no argument or it is nil; otherwise the first
     * argument is cast to RawBytes, so any other type throws ClassCastException.
     */
    private void handleRawBytes(final Object[] args) {
        if (args == null || args.length == 0 || args[0] == LuaNil.nil) {
            return;
        }
        RawBytes raw = (RawBytes) args[0];

        // Only content type 1003 carries a Uri as its data; any other type is just logged, then
        // cleared at the end.
        if (raw.getContentType() == 1003) {
            Uri contentUri = (Uri) raw.getData();

            // The constant is on the left of equals, so a Uri with a null scheme falls through to
            // the next check instead of throwing.
            if ((StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d408), (char) (XorKeyProviderD.getKey() ^ 0xb718d499), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))).equals(contentUri.getScheme())) {

                // When the Uri text lacks the marker, the file is looked up by name in the app
                // cache directory; when it has the marker, the Uri's own path is used.
                boolean condition = !contentUri.toString()
                        .contains(StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d45f), (char) (XorKeyProviderD.getKey() ^ 0xb718d479), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)));
                if (condition) {

                    final File mediaDirRoot = KonyMain.getAppContext().getCacheDir();

                    File imgFile = new File(mediaDirRoot, contentUri.getLastPathSegment());
                    if (imgFile.exists()) {
                        // The companion file is only looked for after the main file was actually
                        // deleted; a missing or undeletable main file leaves the companion in
                        // place.
                        if (imgFile.delete()) {

                            // Also remove the companion cache file whose name has an extra part inserted
                            String name = contentUri.getLastPathSegment();
                            // If the marker is absent, indexOf gives -1 and substring(0, -1)
                            // throws StringIndexOutOfBoundsException. For example, with the marker
                            // found at index 3, the companion name is the first 3 characters, then
                            // the inserted part, then the rest of the name from index 3.
                            int index = name.indexOf(StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be6), (char) (XorKeyProviderA.getKey() ^ 0xaad33bc0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                            String filename = name.substring(0, index) + StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b38), (char) (XorKeyProviderB.getKey() ^ 0xa08688d8), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)) + name.substring(index, name.length());
                            File deleteRaw = new File(mediaDirRoot, filename);
                            if (deleteRaw.exists()) {
                                deleteRaw.delete();
                            }
                        }
                    }
                    KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4eb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33baf), (char) (XorKeyProviderC.getKey() ^ 0x3fb2321f), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
                } else {
                    // The Uri path is treated directly as a filesystem path here, with no
                    // cache-directory lookup.
                    File imgFile = new File(contentUri.getPath());
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868841), (char) (XorKeyProviderA.getKey() ^ 0xaad33b85), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23267), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
                }


            } else if ((StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd5), (char) (XorKeyProviderB.getKey() ^ 0xa0868874), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9))).equals(contentUri.getScheme())) {

                Uri delUri;
                // parseId reads the last path segment as a long, so a non-numeric segment throws
                // NumberFormatException before anything is deleted.
                long imgId = ContentUris.parseId(contentUri);
                ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
                // The marker check picks the collection: a match is handled as video, and anything
                // else as an image.
                if (contentUri.toString().contains(StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8d), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)))) {
                    String[] proj = {StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d401), (char) (XorKeyProviderA.getKey() ^ 0xaad33b75), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a))};
                    // query may return null or an empty cursor; both cases are handled below
                    // without reading a path.
                    Cursor cursor =
                            resolver.query(contentUri, proj, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        int column_index_data =
                                cursor.
                                getColumnIndex(StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d433), (char) (XorKeyProviderA.getKey() ^ 0xaad33b9e), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
                        String str_path = cursor.getString(column_index_data);
                        // The cursor is closed before the file is deleted, and the else branch
                        // closes an empty cursor, so no path leaks it.
                        cursor.close();
                        if (str_path != null) {
                            File del = new File(str_path);
                            if (del.exists()) {
                                del.delete();
                            }
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    // The id is reattached to the external video collection whatever the original
                    // authority was, so the row is deleted there after the file on disk.
                    delUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + imgId);
                } else {
                    delUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imgId);
                }
                // The count of deleted rows is ignored, so a missing row goes unnoticed.
                resolver.delete(delUri, null, null);

                KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ce), (char) (XorKeyProviderD.getKey() ^ 0xb718d480), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688c2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)));
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086884d), (char) (XorKeyProviderB.getKey() ^ 0xa08688f8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d488), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
        }
        // Clearing happens after every branch, including the unsupported-type branch, so the
        // caller's RawBytes is always emptied once handling returns.
        raw.clear();

    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // Logs at level 1, with the method name appended, before any matching is done.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)), StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688de), (char) (XorKeyProviderB.getKey() ^ 0xa08688e2), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)) + methodName);

        if (methodName.intern() == StringDecoder.decodeThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868843), (char) (XorKeyProviderB.getKey() ^ 0xa086884a), (char) (XorKeyProviderB.getKey() ^ 0xa086883e))) {

            // When called on a camera object, the raw bytes follow the camera argument
            if (args != null && args.length > 1 && args[0] instanceof LuaCamera) {
                // Rebuilds args as a one-element array so handleRawBytes always finds the raw
                // bytes at index 0.
                args = new Object[]{
                    args[1]
                };
            }

            handleRawBytes(args);
        }
        // Returns null for every call, whether or not the method name matched.
        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b69), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
    }
}
