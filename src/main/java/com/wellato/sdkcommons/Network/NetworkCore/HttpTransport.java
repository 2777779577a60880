/*
 * Performs one synchronous HTTP call for an InvocationContext and stores the outcome back into it
 * instead of throwing. execute checks connectivity, reloads the TLS settings through
 * configureSSLPinning, and sets up an HttpURLConnection from the request and options. It then
 * writes any body and either hands back the live response stream or reads the whole body into
 * bytes. Each caught failure becomes a NetworkException with its own code, and a response object
 * is still attached with whatever fields were filled before the failure. The static isNativeApp
 * flag is set when the properties asset cannot be read; it is shared by all calls and turns off
 * the custom socket factory and public key verification.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

class HttpTransport {

    /**
     * Set to true by configureSSLPinning when the properties asset cannot be opened or loaded. No
     * code in this class sets it back to false, so one failed load turns off the custom TLS
     * handling for every later call in the process.
     */
    private static boolean isNativeApp;

    /**
     * Executes the network call using the URL connection object. The invocation object
     * could be processed either in successful request or in the case of error the error parameter
     * is set.
     *
     * @param context    android context
     * @param invocation the invocation object containing the request and response object
     */
    public static void execute(Context context, final InvocationContext invocation) {
        URL url;
        InputStream responseStream = null;
        // These keep their defaults (null body, null stream, status 0) when a failure happens
        // before they are read, and are copied into the response object unchanged.
        byte[] responseBuf = null;
        Map<String, List<String>> headers = null;
        int responseCode = 0;
        String statusMsg = null;
        HttpURLConnection connection;
        NetworkException networkException = null;
        KNYHttpRequest knyRequest = invocation.getRequest();
        url = knyRequest.getUrl();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. In that case, or when
        // the network is not connected, no connection is opened; only error 2036 is set and the
        // response stays unset.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) { 
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Runs on every call and reads NetworkUtils.getContext() rather than the context
                // parameter, so that shared context must already be set. It also updates
                // isNativeApp, which the next line checks.
                configureSSLPinning();
                if (!isNativeApp && connection instanceof HttpsURLConnection)
                    ((HttpsURLConnection) connection)
                            .setSSLSocketFactory(KNYSSLSocketFactory.getSocketFactory());
                // The same option value is both the connect timeout and the read timeout, in
                // milliseconds; for example, 30000 allows 30 seconds to connect and 30 seconds
                // between reads.
                connection.setConnectTimeout(invocation.getConnectionTimeout());
                connection.setReadTimeout(invocation.getConnectionTimeout());
                connection.setRequestMethod(knyRequest.getMethod().toString());
                addHeaders(connection, knyRequest.getHeaders());

                connection.setDoInput(true);
                connection.addRequestProperty("Cache-Control", "no-cache");
                connection.setUseCaches(false);

                byte[] body = knyRequest.getBody();

                // Fixed-length streaming must be set before connect(); it sends a Content-Length
                // of body.length and streams the body without buffering it all. A null body sends
                // no output, while an empty array still enables output with length 0.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                }
                connection.connect();
                // Public key verification runs after connect() has done the TLS handshake and
                // before writeBody, so the check happens before any body bytes are written.
                if (!isNativeApp && connection instanceof HttpsURLConnection
                        && KNYPublicKeyPinningManager.isPinningEnabled())
                    new KNYPublicKeyPinningManager().verifyConnection((HttpsURLConnection) connection); 

                if (body != null) {
                    writeBody(connection, body);
                }
                // getResponseCode sends the request if needed and reads the status line. An HTTP
                // error status such as 404 does not throw here and is reported only through
                // responseCode.
                responseCode = connection.getResponseCode();
                statusMsg = connection.getResponseMessage();
                headers = connection.getHeaderFields();
                // In stream mode the connection is left open and the stream passes to the caller,
                // who then reads and closes it. Otherwise the body is read fully and its stream is
                // closed here.
                if (isStreamResponse(invocation)) {
                    responseStream = getResponseStream(connection);
                } else {
                    responseBuf = readResponseBody(connection);
                }
            } catch (ConnectException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException =
                        new NetworkException(
                                2034,
                                "SDKCommonsDomain",
                                String.format("%s: %s", "Unable to connect to host", url),
                                e);
            } catch (UnknownHostException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException =
                        new NetworkException(
                                2035,
                                "SDKCommonsDomain",
                                String.format("%s: %s", "Host is not found", url),
                                e);

            } catch (ConnectTimeoutException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException =
                        new NetworkException(
                                2031,
                                "SDKCommonsDomain",
                                String.format(
                                        "%s: %s",
                                        "Network call failed due to connection timeout",
                                        "Exception while making a network connection to " + url
                                                + " With Connection timeout issue"),
                                e);
            } catch (SocketTimeoutException e) {
                KNYLoggerUtility.getSharedInstance()
                        .logError("Network Call failed due to socket timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException =
                        new NetworkException(
                                2032,
                                "SDKCommonsDomain",
                                String.format(
                                        "%s: %s",
                                        "Network call failed due to socket connection timeout",
                                        e.getMessage()),
                                e);
            } catch (GeneralSecurityException | SSLException gse) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(gse));
                networkException =
                        new NetworkException(
                                2033,
                                "SDKCommonsDomain",
                                String.format("%s: %s", "Network call failed due to security related issues", url),
                                gse);
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException =
                        new NetworkException(
                                2030,
                                "SDKCommonsDomain",
                                String.format(
                                        "%s: %s",
                                        "Network call failed due to IO related issues " + e.getMessage(),
                                        "Exception while making a network connection to ") + " " + url,
                                e);
            }
            // The response is attached even after a caught failure, so a caller sees a non-null
            // response with status 0 and a null body next to the exception. A null exception means
            // the transport succeeded, including when the server returned an HTTP error status.
            KNYHttpResponse knyHttpResponse = new KNYHttpResponse();
            knyHttpResponse.setBody(responseBuf);
            knyHttpResponse.setResponseStream(responseStream);
            knyHttpResponse.setHeaders(headers);
            knyHttpResponse.setStatusCode(responseCode);
            knyHttpResponse.setStatusMsg(statusMsg);
            invocation.setResponse(knyHttpResponse);
            invocation.setException(networkException);
        } else {
            networkException =
                    new NetworkException(
                            2036,
                            "SDKCommonsDomain",
                            "No active internet connectivity found",
                            null);
            invocation.setException(networkException);
        }
    }

    /**
     * Uses addRequestProperty, so a request header named Cache-Control ends up next to the
     * no-cache value added after this call instead of replacing it. A null or empty map adds
     * nothing.
     */
    private static void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Set<Entry<String, String>> headersSet = headers.entrySet();
            Iterator<Entry<String, String>> headerIter = headersSet.iterator();
            while (headerIter.hasNext()) {
                Entry<String, String> headerEntry = headerIter.next();
                connection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }

    /**
     * Closing the buffered stream flushes its remaining bytes to the connection. A close failure
     * is only logged, while a write failure still propagates to the catches in execute.
     */
    private static void writeBody(HttpURLConnection connection, byte... body) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(connection.getOutputStream());
            bos.write(body);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Returns the InputStream from the url connection, or its error stream for 4xx and 5xx
     * responses. This InputStream is used to send the chunks of binary data back to the invoker.
     */
    private static InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        // Statuses 400 through 599 read from the error stream. Everything else, such as 200, 302
        // or the -1 returned for an unparsable status line, reads from the input stream. For
        // example, 404 uses getErrorStream(), which avoids the IOException that getInputStream
        // throws for error statuses.
        if (responseCode < 400 || responseCode >= 600) {
            return connection.getInputStream();
        }
        return connection.getErrorStream();
    }

    /**
     * Only the options key streamResponse selects stream mode. Its value goes through toString and
     * parseBoolean, so Boolean.TRUE or "true" in any letter case enables it and any other text
     * gives false. A null value throws inside the try, is logged, and leaves the result false.
     */
    private static boolean isStreamResponse(InvocationContext invocation) {
        Map<String, Object> options = invocation.getOptions();
        boolean isStreamResponse = false;
        if (options != null && options.containsKey("streamResponse")) {
            try {
                isStreamResponse = Boolean.parseBoolean(options.get("streamResponse").toString());
            } catch (Exception e) {
                KNYLoggerUtility.getSharedInstance().logInfo("Exception in parsing streamResponse value : " + Log.getStackTraceString(e));
            }
        }
        return isStreamResponse;
    }

    private static byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        BufferedInputStream bis = null;
        byte[] responseBuf = null;
        try {
            // getContentLength is -1 when the length header is missing or not a valid int, as with
            // chunked responses.
            int totalBytes = connection.getContentLength();
            InputStream input = getResponseStream(connection);
            bis = new BufferedInputStream(input);
            // Positive and unknown lengths are read the same way, in 1024-byte chunks until the
            // end of the stream, so the declared length is never used as a limit. A length of
            // exactly 0 skips reading and returns null rather than an empty array.
            if (totalBytes > 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int dataLength = 0;
                while ((dataLength = bis.read(buf)) != -1) {
                    bos.write(buf, 0, dataLength);
                }
                responseBuf = bos.toByteArray();
            } else if (totalBytes < 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int dataLength = 0;
                while ((dataLength = bis.read(buf)) != -1) {
                    bos.write(buf, 0, dataLength);
                }
                responseBuf = bos.toByteArray();
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
        return responseBuf;
    }

    /**
     * Loads application.properties from the app assets, from the tab/ folder on large screens, and
     * passes the same Properties to both the socket factory and the pinning manager.
     */
    private static void configureSSLPinning() {
        Properties properties = new Properties();
        InputStream inputStream = null;
        Context context = NetworkUtils.getContext();
        try {
            String fileName = "application.properties";
            if(NetworkUtils.isLargeScreen()){
                 fileName = "tab/" + fileName;
            }
            inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            KNYSSLSocketFactory.configure(properties);
            KNYPublicKeyPinningManager.configure(properties);
        } catch (IOException e) {
            // A missing or unreadable file marks the app as native. execute then keeps the
            // connection's default socket factory and skips public key verification.
            isNativeApp = true;
            KNYLoggerUtility.getSharedInstance().logWarning("[configureSSLPinning] Could not find application.properties file.");
            KNYLoggerUtility.getSharedInstance().logDebug("[configureSSLPinning] isNativeApp = " + isNativeApp);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError("[configureSSLPinning] Failed to close the input/output files.");
                }
            }
        }
    }
}
