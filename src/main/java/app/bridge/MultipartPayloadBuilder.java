/*
 * Builds a browser-compatible multipart HTTP entity from name/value pairs: a pair whose name
 * starts with "filename=" becomes a JPEG file part read from a URI path, and any other pair
 * becomes a string part.
 */
package app.bridge;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * A builder for creating multipart entity for http post call.
 *
 */
public class MultipartPayloadBuilder {
    /**
     * Replaced wholesale by setPairs, and buildEntity casts each element to BasicNameValuePair.
     */
    List<NameValuePair> pairs = new ArrayList();

    public void setPairs(List<NameValuePair> pairs) {
        this.pairs = pairs;
    }

    public HttpEntity buildEntity() {
        try {
            MultipartEntity  mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            for (int i = 0; i < pairs.size(); i++) {
                BasicNameValuePair keypair = (BasicNameValuePair) pairs.get(i);
                String key = keypair.getName();
                // A name such as "filename=photo" gives a part named "photo", and the value is a
                // URI whose path points at the file; a file that does not exist is skipped without
                // error.
                if (key.startsWith("filename=")) {
                    File tempImg = new File(Uri.parse(keypair.getValue()).getPath());
                    if (tempImg.exists()) {
                        FileBody fbody;
                        fbody = new FileBody(tempImg, "image/jpg");
                        mpEntity.addPart(key.substring(key.indexOf("=") + 1),  fbody);
                    }
                } else {
                    mpEntity.addPart(key, new StringBody(keypair.getValue()));
                }
            }
            return mpEntity;
        } catch (Exception e) {
            // Any exception, including a failed cast, is logged and the method returns null rather
            // than a partial entity.
            KonyApplication.getInstance().log(2, "MultiPartHttpPost", e.getMessage());
        }
        return null;
    }

}
