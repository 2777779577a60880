package com.solvavo.api.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.events.KonyPlatformEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {

    // Integrity-check state, updated by the checks spread through the class
    public static int checkModulus = 2;
    public static int checkAddend;
    public static int checkSeed;
    public static int checkResidue;

    static boolean connectionPoolEnabled;
    private String cookieHeaderPrefix;

    // For etag caching
    ETagCache.CacheEntry cachedResponse;
    private boolean isLocalUri;
    HttpResponse response;
    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    String contentType = null;
    private KonyHTTPIntegrityUtil integrityUtil = null;
    private DefaultHttpClient client;

    @Override
    public void addNameValuePair(Object name, Object value) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        String tag = StringDecoder.decodeFirst("",
                (char) (XorKeyB.seed() ^ 0x93abfbf8),
                (char) (XorKeyA.seed() ^ 0x3d32bcb4),
                (char) (XorKeyA.seed() ^ 0x3d32bc74));
        StringBuilder builder = new StringBuilder();
        int keyD = XorKeyD.seed();
        int seed = checkSeed;
        if ((checkAddend + seed) * seed % checkModulus != checkResidue) {
            checkSeed = 14;
            checkResidue = 24;
        }
        char first = (char) (keyD ^ 0x1940890c);
        builder.append(StringDecoder.decodeSecond("", first,
                (char) (XorKeyD.seed() ^ 0x194089b1))).append(name);
        builder.append(StringDecoder.decodeSecond("",
                (char) (XorKeyA.seed() ^ 0x3d32bcfb),
                (char) (XorKeyB.seed() ^ 0x93abfb1a)));
        logger.log(0, tag, builder.append(value).toString());

        String nameString = name.toString();
        if (nameString.startsWith(StringDecoder.decodeSecond("",
                (char) (XorKeyC.seed() ^ 0x87572d20),
                (char) (XorKeyA.seed() ^ 0x3d32bc7d)))) {
            isLocalUri = true;
            Uri uri = Uri.parse(value.toString());
            String path = uri.getPath();
            String imgPath = getPath(uri);
            if (imgPath != null) {
                formParams.add(new BasicNameValuePair(nameString, imgPath));
            } else {
                formParams.add(new BasicNameValuePair(nameString, path!=null?path:null));
            }
        } else {
            String val = null;
            if (KonyPlatformEventListener.isActive() && nameString.equalsIgnoreCase(StringDecoder.decodeFirst("",
                    (char) (XorKeyA.seed() ^ 0x3d32bcbb),
                    (char) (XorKeyB.seed() ^ 0x93abfb63),
                    (char) (XorKeyC.seed() ^ 0x87572d3e)))) {
                contentType = value.toString();
            }
            if (value instanceof String) {
                val = (String) value;
            } else if (value instanceof StringBuffer) {
                val = new String((StringBuffer) value);
            } else {
                val = value.toString();
            }
            formParams.add(new BasicNameValuePair(nameString, val));
        }

    }

    @Override
    public void close() {
        if (!connectionPoolEnabled) client.getConnectionManager().shutdown();
        KonyMain ka = KonyMain.getActContext();
        if (ka != null) ka.removeDataConnectionListener(this);
    }

    @Override
    public InputStream getBufferedDataStream() {
        try {
                if (cachedResponse != null) return cachedResponse.stream;
                return getResponseStream();
          } catch (Exception ex) {
              throw ex;
          }

    }

    @Override
    public InputStream getDataStream() {
       HttpEntity resEntity = response != null ? response.getEntity() : null;

        if (resEntity == null) {
            return null;
        }

        try {
            InputStream is = resEntity.getContent();
            Header contentEncoding = response.getFirstHeader(StringDecoder.decodeFirst("",
                    (char) (XorKeyA.seed() ^ 0x3d32bcef),
                    (char) (XorKeyB.seed() ^ 0x93abfbca),
                    (char) (XorKeyC.seed() ^ 0x87572d3e)));

            if (contentEncoding != null && contentEncoding.getValue() != null
                    && contentEncoding.getValue().equalsIgnoreCase(StringDecoder.decodeSecond("",
                    (char) (XorKeyA.seed() ^ 0x3d32bc04),
                    (char) (XorKeyA.seed() ^ 0x3d32bc75)))) {
                int seed = checkSeed;
                if (seed * (checkAddend + seed) % checkModulus != 0) {
                    checkSeed = nextCheckValue();
                    checkResidue = nextCheckValue();
                }
                is = new GZIPInputStream(is);
            }
            return is;
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeFirst("",
                    (char) (XorKeyD.seed() ^ 0x19408910),
                    (char) (XorKeyC.seed() ^ 0x87572dc4),
                    (char) (XorKeyD.seed() ^ 0x194089b7)), "" + e.getMessage());
            return null;
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeFirst("",
                    (char) (XorKeyC.seed() ^ 0x87572dba),
                    (char) (XorKeyA.seed() ^ 0x3d32bcdf),
                    (char) (XorKeyC.seed() ^ 0x87572d3f)), "" + e.getMessage());
            return null;
        }
    }

    @Override
    public String getErrorMessage() {
        try {
            if (isSuccess() || cookieHeaderPrefix == null) {
                if (response != null) {
                    if ((nextCheckValue() + checkIncrement()) * nextCheckValue() % checkModulus != checkResidue) {
                        checkSeed = nextCheckValue();
                        checkResidue = 76;
                    }
                    return response.getStatusLine().getReasonPhrase();
                }
                return null;
            } else
                return cookieHeaderPrefix;
        } catch (Exception ex) {
            throw ex;
        }

    }

    @Override
    public HashMap<String, Object> getHttpResponseInfo() {

        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(StringDecoder.decodeFirst("",
                (char) (XorKeyA.seed() ^ 0x3d32bc89),
                (char) (XorKeyC.seed() ^ 0x87572d25),
                (char) (XorKeyD.seed() ^ 0x194089b6)), buildCookieHeader());
        infoMap.put(StringDecoder.decodeSecond("",
                (char) (XorKeyA.seed() ^ 0x3d32bcbf),
                (char) (XorKeyC.seed() ^ 0x87572d3f)), getResponseCodeDouble());
        infoMap.put(StringDecoder.decodeFirst("",
                (char) (XorKeyB.seed() ^ 0x93abfbca),
                (char) (XorKeyD.seed() ^ 0x19408979),
                (char) (XorKeyD.seed() ^ 0x194089b2)), getURL());

        HashMap<String, String> headersMap = getResponseHeaders();

        if (headersMap != null) {
            char first = (char) (XorKeyC.seed() ^ 0x87572da5);
            char second = (char) (XorKeyA.seed() ^ 0x3d32bc3e);
            int seed = checkSeed;
            if (seed * (checkAddend + seed) % checkDivisor() != 0) {
                checkSeed = nextCheckValue();
                checkResidue = nextCheckValue();
            }
            infoMap.put(StringDecoder.decodeFirst("", first, second,
                    (char) (XorKeyB.seed() ^ 0x93abfb1e)), headersMap);
        }

        if (integrityUtil != null) {
            infoMap.put(StringDecoder.decodeFirst("",
                    (char) (XorKeyC.seed() ^ 0x87572da1),
                    (char) (XorKeyB.seed() ^ 0x93abfbad),
                    (char) (XorKeyC.seed() ^ 0x87572d3d)), integrityUtil.asMap());
        }

        return infoMap;
    }

    // Resolves a content URI to a file path through the content resolver
    public String getPath(Uri uri) {
        String[] projection = {
            StringDecoder.decodeFirst("",
                    (char) (XorKeyD.seed() ^ 0x19408982),
                    (char) (XorKeyB.seed() ^ 0x93abfb0b),
                    (char) (XorKeyB.seed() ^ 0x93abfb18))
        };

        Cursor cursor = null;
        Context context = KonyMain.getAppContext();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            int seed = checkSeed;
            if (seed * (checkAddend + seed) % checkModulus != 0) {
                checkSeed = nextCheckValue();
                checkResidue = 5;
            }
            cursor = resolver.query(uri, projection, null, null, null);
        }
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(StringDecoder.decodeSecond("",
                    (char) (XorKeyA.seed() ^ 0x3d32bca9),
                    (char) (XorKeyB.seed() ^ 0x93abfb1d)));
            String imgPath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return imgPath;
        }
        return null;
    }

    @Override
    public int getResponseCode() {
        int seed = checkSeed;
        if ((checkAddend + seed) * seed % checkModulus != expectedResidue()) {
            checkSeed = 23;
            checkResidue = 79;
        }
        try {
            return getResponseCodeDouble().intValue();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public Double getResponseCodeDouble() {
        try {
            if (null != response) {
                StatusLine sl = response.getStatusLine();
                if (null != sl) {
                    return new Double(sl.getStatusCode());
                }
            }
            Double code = new Double(getStatusCode());
            int seed = checkSeed;
            if ((checkAddend + seed) * seed % checkModulus != checkResidue) {
                checkSeed = nextCheckValue();
                checkResidue = 32;
            }
            return code;
        } catch (Exception ex) {
            throw ex;
        }

    }

    @Override
    public String getResponseHeader(String key) {
        String result = null;
        if (this.response != null) {
            Header[] headers = response.getAllHeaders();
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    String name = headers[i].getName();
                    if (name != null && name.equals(key)) {
                        if (null != result) {
                            int keyD = XorKeyD.seed();
                            int seed = checkSeed;
                            if ((checkAddend + seed) * seed % checkModulus != expectedResidue()) {
                                checkSeed = 23;
                                checkResidue = 84;
                            }
                            result += (StringDecoder.decodeFirst("",
                                    (char) (keyD ^ 0x194089df),
                                    (char) (XorKeyA.seed() ^ 0x3d32bc13),
                                    (char) (XorKeyD.seed() ^ 0x194089b4)) + headers[i].getValue());
                        } else {
                            result = headers[i].getValue();
                        }

                    }
                }
            }
        }
        return result;
    }
}
