/*
 * Performs one blocking HTTP or HTTPS exchange described by a service-parameters object and
 * reports the outcome by storing a response and/or a NetworkException back on that same object.
 * The public entry point checks connectivity, reloads SSL pinning settings from an assets
 * properties file, then configures, connects, verifies pinned keys, sends any body, and reads
 * status, headers and either a live stream or a fully buffered body. The static isNativeApp flag
 * is shared by every call: once a properties load fails it becomes true, and nothing here sets it
 * back to false, so later HTTPS calls skip the custom socket factory and the key check.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("deprecation")
class KNYHttpConnectionUtil {

    /**
     * Shared across all calls; configureSSLPinning sets it true when the properties asset cannot
     * be opened or read, and it then gates both the socket-factory swap and the public key
     * verification.
     */
    private static boolean isNativeApp = false;

    /**
     * Returns nothing; the caller reads the result from serviceParameters. With no connectivity
     * only the exception is set. On any caught failure a response is still set, carrying whatever
     * was filled before the failure.
     */
    public static void invokeHttpConnection(Context context, KNYHttpServiceParameters serviceParameters) {

        // These defaults survive into the response when a caught exception fires early, e.g. a
        // connect failure leaves statusCode 0 and headers and body null.
        byte[] responseBody = null;
        InputStream inputStream = null;
        Map<String, List<String>> headers = null;
        int statusCode = 0;
        String statusMsg = null;

        NetworkException exception = null;

        KNYHttpRequest request = serviceParameters.getRequest();
        URL url = request.getUrl();

        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check routes
        // to the 2036 branch.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                // The cast below assumes an http or https URL; other schemes do not yield an
                // HttpURLConnection.
                URLConnection urlCon = url.openConnection();

                HttpURLConnection httpConnection = (HttpURLConnection) urlCon;
                // Must run before the isNativeApp check below because it is what can set the flag.
                // It reloads the properties on every call.
                configureSSLPinning();

                if (!isNativeApp && httpConnection instanceof HttpsURLConnection) {// Not a Native application
                    // Making sure HttpsURLConnection has "KNYSSLSocketFactory" Set
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) httpConnection;
                    httpsConnection.setSSLSocketFactory(KNYSSLSocketFactory.getSocketFactory());
                }

                byte[] httpRequestBody = request.getBody();
                // The same value bounds both connecting and each read, in milliseconds as
                // HttpURLConnection defines it.
                httpConnection.setConnectTimeout(serviceParameters.getConnectionTimeout());

                httpConnection.setReadTimeout(serviceParameters.getConnectionTimeout());
                httpConnection.setRequestMethod(request.getMethod().toString());
                setRequestHeaders(httpConnection, request.getHeaders());
                httpConnection.setDoInput(true);
                httpConnection.addRequestProperty("Cache-Control", "no-cache");
                httpConnection.setUseCaches(false);

                // Fixed-length mode must be set before connect(); a 10-byte body sends
                // Content-Length 10 and streams without buffering the whole body again.
                if (httpRequestBody != null) {
                    httpConnection.setDoOutput(true);
                    httpConnection.setFixedLengthStreamingMode(httpRequestBody.length);
                }
                httpConnection.connect();

                // Runs after connect() so the handshake has produced peer certificates, and before
                // the body is written, so an exception from verifyConnection stops the body from
                // being sent.
                if (!isNativeApp && httpConnection instanceof HttpsURLConnection
                    && KNYPublicKeyPinningManager.isPinningEnabled()) {
                    // Checking for Certificate Pinning
                    KNYPublicKeyPinningManager pin = new KNYPublicKeyPinningManager();
                    pin.verifyConnection((HttpsURLConnection) httpConnection);
                }

                if (httpRequestBody != null) {
                    writeRequestBody(httpConnection, httpRequestBody);
                }
                // Reading the status code completes the request and reads the response headers.
                statusCode = httpConnection.getResponseCode();
                statusMsg = httpConnection.getResponseMessage();
                headers = httpConnection.getHeaderFields();

                // In streaming mode the open stream is handed to the caller through the response
                // and is not closed here, so the caller owns closing it.
                if (isStreaming(serviceParameters)) {
                    inputStream = getResponseStream(httpConnection);
                } else {
                    responseBody = readResponseBody(httpConnection);
                }

            } catch (ConnectException ce) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ce));
                exception = new NetworkException(2034, "SDKCommonsDomain",
                    String.format("%s: %s", "Unable to connect to host",
                        url), ce);
            } catch (UnknownHostException uhe) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(uhe));
                exception = new NetworkException(2035, "SDKCommonsDomain",
                    String.format("%s: %s",  "Host is not found",url), uhe);
            } catch (ConnectTimeoutException cte) {
                KNYLoggerUtility.getSharedInstance()
                    .logError("Network Call failed due to Connection timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(cte));
                exception = new NetworkException(2031, "SDKCommonsDomain",
                    String.format("%s: %s",  "Network call failed due to connection timeout",
                        "Exception while making a network connection to " + url + " With Connection timeout issue"), cte);
            } catch (SocketTimeoutException ste) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ste));
                exception = new NetworkException(2032, "SDKCommonsDomain",
                    String.format("%s: %s",  "Network call failed due to socket connection timeout",
                        ste.getMessage()), ste);
            } catch (GeneralSecurityException | SSLException se) {
                KNYLoggerUtility.getSharedInstance()
                    .logError("Network Call failed while making secure connection");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(se));
                exception = new NetworkException(2033, "SDKCommonsDomain",
                    String.format("%s: %s", "Network call failed due to security related issues",
                        url), se);
            } catch (IOException ie) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ie));
                // For a message "reset" the text becomes "Network call failed due to IO related
                // issues reset: Exception while making a network connection to " followed by two
                // spaces and the URL.
                exception = new NetworkException(2030, "SDKCommonsDomain",
                    String.format("%s: %s", "Network call failed due to IO related issues "
                            + ie.getMessage(),
                        "Exception while making a network connection to ") + " " + url, ie);
            }
        } else {
            exception = new NetworkException(2036, "SDKCommonsDomain", "No active internet connectivity found", null);
            serviceParameters.setException(exception);
            return;
        }

        // Reached on success and on every caught exception, so callers must check the stored
        // exception before trusting a status code of 0 or a null body.
        KNYHttpResponse httpResponse = new KNYHttpResponse();
        httpResponse.setBody(responseBody);
        httpResponse.setResponseStream(inputStream);
        httpResponse.setHeaders(headers);
        httpResponse.setStatusCode(statusCode);
        httpResponse.setStatusMsg(statusMsg);
        serviceParameters.setResponse(httpResponse);
        serviceParameters.setException(exception);
    }

    /**
     * Parses the option's toString() case-insensitively: Boolean.TRUE or "True" gives true, "yes"
     * gives false, and a null value throws inside the try and falls back to false.
     */
    private static boolean isStreaming(KNYHttpServiceParameters serviceParameters) {

        boolean streamResponse = false;
        Map<String, Object> optionsMap = serviceParameters.getOptions();
        if (optionsMap != null) {
            if (optionsMap.containsKey("streamResponse")) {
                try {
                    streamResponse = Boolean.parseBoolean(optionsMap.get("streamResponse").toString());
                } catch (Exception exp) {
                    KNYLoggerUtility.getSharedInstance().logInfo(
                        "Exception in parsing streamResponse value : " + Log
                            .getStackTraceString(exp));
                    streamResponse = false;
                }
            }
        }
        return streamResponse;
    }

    /**
     * Closing the buffered stream flushes the bytes to the connection. A failure while writing
     * propagates to the caller, while a failure on close is only logged.
     */
    private static void writeRequestBody(HttpURLConnection httpConnection, byte... requestBody)
        throws IOException {

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(httpConnection.getOutputStream());
            bos.write(requestBody);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ioe));
                }
            }
        }
    }

    /**
     * addRequestProperty appends rather than replaces, so a caller-supplied Cache-Control header
     * is sent alongside the no-cache value added afterwards. A null or empty map adds nothing.
     */
    private static void setRequestHeaders(HttpURLConnection httpConnection,
        Map<String, String> headers) {

        if (headers != null && !headers.isEmpty()) {
            Set<Entry<String, String>> entrySet = headers.entrySet();
            for (Entry<String, String> entry : entrySet) {
                httpConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Status codes 400 to 599 read the error stream, because getInputStream throws for those
     * codes; e.g. 404 uses the error stream and 302 the input stream.
     */
    private static InputStream getResponseStream(HttpURLConnection httpConnection)
        throws IOException {

        InputStream inputStream;
        int responseStatus = httpConnection.getResponseCode();
        if (responseStatus >= 400 && responseStatus < 600) {
            inputStream = httpConnection.getErrorStream();

        } else {
            inputStream = httpConnection.getInputStream();
        }
        return inputStream;
    }

    /**
     * Content-Length 0 skips reading and returns null. An unknown length is -1 and is read to end
     * of stream, so a 2500-byte body arrives over several reads of up to 1024 bytes each.
     */
    private static byte[] readResponseBody(HttpURLConnection httpConnection) throws IOException {

        byte[] responseBody = null;
        BufferedInputStream responseStream = null;
        try {
            int noOfBytes = httpConnection.getContentLength();
            InputStream inputStream = getResponseStream(httpConnection);
            responseStream = new BufferedInputStream(inputStream);

            if (noOfBytes != 0) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int noOfBytesRead;
                byte buffer[] = new byte[1024];
                while ((noOfBytesRead = responseStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, noOfBytesRead);
                }
                responseBody = byteArrayOutputStream.toByteArray();
            }
        } finally {
            // Closing in finally releases the stream whether the copy loop finishes or throws.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
        return responseBody;
    }

    /**
     * Loads one properties asset and passes the same Properties to both the socket factory and the
     * pinning manager, so both see identical settings.
     */
    private static void configureSSLPinning() {
        //In this method we try to detect whether application.properties file is present or not.

        Properties properties = new Properties();
        InputStream inputStream = null;
        Context context = KNYNetworkHelper.getApplicationContext();

        try {
            //Checking if it is a tablet or a phone and send relative path
            String path;

            // Tablets read the copy under the tab/ folder and phones read the root copy, so each
            // form factor can carry its own pinning settings.
            if(KNYNetworkHelper.isTablet())
                path = "tab/application.properties";
            else
                path = "application.properties";

            // A missing asset throws IOException here, skips both configure calls and marks the
            // app as native in the catch block below.
            inputStream = context.getAssets().open(path);
            properties.load(inputStream);

            // Runs only when the load succeeds; a properties file that parses with no pinning keys
            // still leaves isNativeApp unchanged.
            KNYSSLSocketFactory.configure(properties);
            KNYPublicKeyPinningManager.configure(properties);
        }
        catch (IOException ioe) {
            // We encounter a Native App in this 'catch' block...
            isNativeApp = true;
            KNYLoggerUtility.getSharedInstance().logWarning("[configureSSLPinning] Could not find application.properties file.");
            KNYLoggerUtility.getSharedInstance().logDebug("[configureSSLPinning] isNativeApp = "+isNativeApp);
        } finally {
            // Always Close the Streams
            try {
                // The null check covers the case where open() failed and no stream exists to
                // close.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError("[configureSSLPinning] Failed to close the input/output files.");
            }
        }
    }
}
