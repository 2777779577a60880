/*
 * Performs one HTTP request over HttpURLConnection and turns the reply into content plus a
 * response-info map. Callers fill in method, headers, params and config, then call connect(),
 * which does the following in order: builds the URL (adding encoded params for GET), checks
 * connectivity, installs a cookie handler, applies settings in prepareRequest, writes any POST
 * body, and stores the status and response stream. The static processResponse then reads that
 * stream, maps failures to numeric codes through getErrorCode, retries redirects with a fresh
 * instance, runs optional integrity checks and returns {content, info}. Static blocks read browser
 * properties and install one shared response cache per class load. Instances register as item
 * listeners so a dismiss disconnects them on the background worker thread.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.net.KonyCookieStoreURLConnection;
import com.solvavo.api.net.KonyCookieSyncManagerURLConnection;
import com.solvavo.api.net.KonyHttpRequest;
import com.solvavo.api.net.KonySSLSocketFactoryURLConnection;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Instance state moves one way: connect sets requestUrl, connection, responseCode and
 * responseStream. errorCode stays -1 unless a step fails, and processResponse treats any other
 * value as the signal to throw.
 */
public class HttpServiceConnection implements ItemListener {
    /**
     * The URL actually opened. For GET it includes the encoded query string, so it can differ from
     * url. It stays null until connect parses it, and a parse failure leaves it null.
     */
    private java.net.URL requestUrl;

    /**
     * Connection Instance which will be used to open the HttpURLConnection
     */
    private HttpURLConnection connection = null;

    /**
     * Request method type, by default it is POST
     */
    public int method = 0;

    /**
     * contentType of the response
     */
    private int contentType;

    /**
     * Built once at class load from the first element of the OS version info, and sent as
     * User-Agent on every request.
     */
    private static String userAgent = "URLConnection/android/" + new OSLib().getVersionInfo()[0].toString();;

    /**
     * if this is set, the service is requested with allowCaching true
     */
    private boolean forceCache = false;

    /**
     * Passed to setInstanceFollowRedirects. When false, 3xx statuses reach processResponse, which
     * does its own redirect handling.
     */
    private boolean followRedirects = false;

    /**
     * When true, processResponse also retries on 301 and 307, not just on 302.
     */
    private boolean redirectOnMoved = false;

    /**
     * Overwritten by the first static block below, before any instance exists.
     */
    static boolean maxConnectionsEnabled = true;

    /**
     * -1 means no failure has been recorded. connect and processResponse set codes such as 1005
     * (bad URL), 1011 (no network or read error), 1012, 1015, 1016 and 1000.
     */
    private int errorCode = -1;

    /**
     * Text paired with errorCode. getErrorCode also overwrites it when it maps an HTTP status.
     */
    private String errorMessage;

    /**
     * Shared by all instances. It stays null if installation fails, and connect then skips the
     * cached-validator lookup for GET.
     */
    private static HttpResponseCache httpCache = null;

    /** Response stream obtained after connecting **/
    private InputStream responseStream;

    private String statusText = null;

    /**
     * Captured from a serviceID param only while event listeners exist, then passed to
     * dispatchServiceCall.
     */
    String serviceId        = null;
    /**
     * The cached GET response found in connect when forceCache is on. getResponseStream serves its
     * body when the server answers 304.
     */
    CacheResponse  cacheResponse    = null;

    /**
     * The status cached by connect and read again by getResponseStream. processResponse uses this
     * copy for its redirect and integrity decisions, while getResponseCode asks the connection
     * each time.
     */
    private int responseCode = -1;

    /**
     * The URL as given to the constructor, without GET params. getUrl returns it, and relative
     * Location headers are resolved against it.
     */
    String url;

    /**
     * Ordered pairs. They are encoded into the query for GET, into a form body for POST, or into a
     * multipart entity once any key starts with filename=.
     */
    List<NameValuePair> params = new ArrayList<NameValuePair>();

    /** Headers to send with the request */
    Hashtable<String, String> headers = new Hashtable<String, String>();

    /**
     * Request options. The keys read are method, timeout and disableIntegrityCheck. setConfig can
     * replace the map with null, and each reader checks for that.
     */
    private Hashtable<Object, Object> config = new Hashtable<Object, Object>();

	/**
	 * Read once at class load. It decides the Connection header for every request.
	 */
	private static boolean keepAlive = BrowserProperties.isKeepAliveEnabled();

    /**
     * Indicates whether the expect header requires to be sent along with post
     */
    private static boolean expectContinue = true;
    /**
     * Set by addParam for filename= keys and never cleared. One file param therefore switches the
     * whole POST body to multipart.
     */
    private boolean        hasMultipart;

    static {
        {

        	// The http.maxConnections system property is process-wide, so it also affects
        	// HttpURLConnection connections opened outside this class.
        	maxConnectionsEnabled = BrowserProperties.isMaxConnectionsEnabled();
			if (maxConnectionsEnabled) {
            	System.setProperty("http.maxConnections", ""+BrowserProperties.getMaxConnections());
            }

        }
    }


    static {
		// Decides whether prepareRequest adds Expect: 100-continue to requests whose config method
		// is post or put.
		expectContinue = BrowserProperties.isExpectContinueEnabled();
    }

    /**
     * Base64 text decoded into localHost by the static block below. connect compares the decoded
     * value with the request host.
     */
    static String localHostEncoded = "MTI3LjAuMC4x";
    /**
     * Stays empty when decoding fails, and connect then compares hosts against the empty string.
     */
    static String localHost        = "";

    /**
     * Requests to this host skip the network connectivity check.
     */

    static {
        try {

            // Uses the library's own Base64 helper, not android.util.Base64. Any exception is only
            // logged.
            byte[] lHostBytes = com.solvavo.api.util.Base64.decode(localHostEncoded);
			localHost = new String(lHostBytes);
        }
        catch (Exception e) {
            KonyApplication.getLogger()
            .log(0, "ServiceInvokerURLConn",
                    "unable to decode local host ip");
        }
    }

    /**
     * Size in megabytes, replaced at class load by the configured value before the cache is
     * installed.
     */
    static long cacheSizeMb = 10;

    static {
		cacheSizeMb = BrowserProperties.getCacheSizeMb();
		// The cache lives in an http subfolder of the app cache directory, so class loading needs
		// an app context. The size goes from MB to bytes, e.g. 10 MB gives 10 * 1024 * 1024 =
		// 10485760.
		File httpCacheDir = new File(KonyMain.getAppContext().getCacheDir(),
                "http");
        // From API 14 on, HttpResponseCache.install is called directly. Older levels look the
        // class up by name and invoke install through reflection.
        if (Build.VERSION.SDK_INT >= 14) {
	        try {
	            httpCache = android.net.http.HttpResponseCache.install(httpCacheDir,
	                    cacheSizeMb * 1024 * 1024);
	            KonyApplication.getLogger()
                .log(4, "ServiceInvokerURLConn",
                        "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
	    } catch (Exception ioe) {
	            KonyApplication.getLogger()
                .log(4,
                        "ServiceInvokerURLConn", "HTTP response cache installation failed:"+ioe);
	    }

        } else {
			// If the class or method is absent the catch logs it, and httpCache stays null.
			try {
				// install the cache through reflection on older platforms
				Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");
				Method installMethod = httpResponseCacheClass.getMethod("install", File.class, Long.TYPE);
				Object httpCacheObject = installMethod.invoke(null, httpCacheDir, cacheSizeMb * 1024 * 1024);
				httpCache = (HttpResponseCache) httpCacheObject;
				KonyApplication.getLogger().log(4,
						"ServiceInvokerURLConn", "HTTP response cache installation successful with size(MB) = :"+cacheSizeMb);
			} catch (Exception ioe) {
				KonyApplication.getLogger().log(4,
						"ServiceInvokerURLConn", "HTTP response cache installation failed:"+ioe);
			}
		}

	}

    /**
     * Built from requestUrl in prepareRequest. It is the key for clearing cookies and for the
     * cache lookup in connect.
     */
    private URI uri = null;
    /**
     * True when a caller header named exactly Cookie was applied. It is reset at the start of
     * every prepareRequest.
     */
    public boolean cookiesPresent;

    /**
     * Stores the URL without checking it; connect does the validation. Registering with the
     * current activity lets onDismiss disconnect this request, and execute removes the
     * registration.
     */
    public HttpServiceConnection(String url) {
        this.url = url;

        KonyApplication.getLogger()
        .log(0, "ServiceInvokerURLConn", "URL is -- " + url);

        /**
         * we need to add ItemListener to HttpServiceConnection so that we can
         * cancel this on onDismiss
         */

        KonyMain context = KonyMain.getActContext();
        // With no current activity the instance is never registered, so a dismiss cannot reach it.
        if (context != null) context.addItemListener(this);
    }

    /**
     * forceCache keeps cached responses usable. It lets the request go ahead while offline and
     * adds cached validators to GET requests.
     */
    public HttpServiceConnection(String url, boolean forceCache) {
        this(url);
        this.forceCache = forceCache;
    }

    /**
     * Only ever switches to GET. A config whose method is post does not undo an earlier
     * setMethod(1), and a null config leaves method as it was.
     */
    public void setConfig(Hashtable<Object, Object> httpconfig) {
        config = httpconfig;
        // Check if config has method set to get then set the method to get.
        if (getMethod2().equals("get")) {
            setMethod(1);
        }
    }

    /**
     * Returns the config method lowercased with the English locale, e.g. "GET" gives "get". It
     * returns an empty string when config is null or the value is missing, nil or not a String.
     */
    public String getMethod2() {
        String mtd = "";
        if (config != null) {
            Object param = config.get("method");
            if (param != null && param != LuaNil.nil) {
                if (param instanceof String) {
                    mtd = ((String) param).toLowerCase(Locale.ENGLISH);
                }
            }
        }
        return mtd;
    }



    /**
     * A per-request copy made in prepareRequest. Null means no checksum header is sent and no
     * response check runs.
     */
    private HttpIntegrityUtil integrityChecker = null;

    /**
     * Applies cache policy, method, headers, cookies, TLS, timeouts, redirects and integrity
     * settings to an opened but not yet connected connection. It returns false with errorCode set
     * when the URI is invalid or the method is refused.
     */
    private boolean prepareRequest() {

		// Without forceCache the cache is bypassed twice: by the request header and by
		// setUseCaches(false).
		if (!forceCache) { // bypass the cache unless cached responses are forced
			connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setUseCaches(false);
        }
        cookiesPresent = false;

        String httpmethod = null;
        try {

            // URI parsing can be stricter than URL parsing. A URL that opened fine can still fail
            // here with 1005.
            this.uri = new URI(this.requestUrl.toString());

            int currentMethod = this.method;

            // Any other method value skips both calls, so the connection keeps its default method
            // and the log shows null.
            if (currentMethod == 1) {
                httpmethod = "GET";
				connection.setRequestMethod("GET");
			} else if (currentMethod == 0) {
				httpmethod = "POST";
				connection.setRequestMethod("POST");
			}

            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn",
                    "http request method is " + httpmethod);
        } catch (URISyntaxException e) {
            KonyApplication.getLogger().log(0,
                    "ServiceInvokerURLConn", "" + e.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return false;
        } catch (ProtocolException e) {
            KonyApplication.getLogger()
            .log(0, "ServiceInvokerURLConn",
                    "" + e.getMessage());
            errorCode = 1012;
            errorMessage = "Request Failed";
            return false;
        }
        // Caller headers go on before the fixed ones below. Expect, Connection, User-Agent and
        // Accept-Encoding set later replace any caller value with the same name, while
        // Cache-Control set earlier can be replaced by a caller header.
        if (headers.size() > 0) {
            Enumeration<String> keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                KonyApplication.getLogger()
                .log(
                        0,
                        "ServiceInvokerURLConn",
                        "Header Set is -- Name = " + key + " Value = "
                                + headers.get(key));
                connection.setRequestProperty(key, headers.get(key));
                // The name test is case-sensitive. When a Cookie header is present, the stored
                // cookies for this URI are cleared just after the loop.
                if (key.equals("Cookie")) {
                    cookiesPresent = true;
                }
            }

        }

        if (cookiesPresent) {
            KonyCookieSyncManagerURLConnection.clearCookies(uri.toString(), null);
        }

        // Reads the config method, not this.method. A request that is POST only through the
        // default method value gets no Expect header.
        String mtd = getMethod2();
        if(expectContinue) {
            if(mtd.equals("post") || mtd.equals("put")) {
                connection.setRequestProperty("Expect", "100-continue");
            }
        }

        // The prefix test is case-sensitive. For https the host name verifier and socket factory
        // are replaced before any connection is made.
        if (requestUrl.toString().startsWith("https://")) {
            KonySSLSocketFactoryURLConnection.setHostNameVerifier((HttpsURLConnection) connection);
            ((HttpsURLConnection) connection).setSSLSocketFactory(KonySSLSocketFactoryURLConnection.getSocketFactory());
        }

        // Timeouts are applied in layers. The default is 180 s; the global request and resource
        // timeouts (in seconds) override it when not -1; a config timeout then sets both. Example:
        // a timeout of 12.7 parses to 12 and gives 12000 ms for connect and read.
        int nTimeOutVal = 180000;
        connection.setConnectTimeout(nTimeOutVal);
        connection.setReadTimeout(nTimeOutVal);

		/**
		 * Read Request Timeout aka connectionTimeout
		 */
		int requestTimeout = BrowserProperties.getRequestTimeout();
		if (requestTimeout != -1) {
			connection.setConnectTimeout(requestTimeout * 1000);
		}

		/**
		 * Read read Timeout aka ResourceTimeout
		 */
		int resourceTimeout = BrowserProperties.getResourceTimeout();
		if (resourceTimeout != -1) {
			connection.setReadTimeout(resourceTimeout * 1000);
		}

        // Override the values with recently set values
        if (config != null) {
            Object param = config.get("timeout");
            if (param != null) {
                // A non-numeric timeout keeps the earlier values. A value of 0 gives 0 ms, which
                // HttpURLConnection treats as no timeout.
                try {
                    int requestedTimeout = (int) Double.parseDouble(param.toString());
                    nTimeOutVal = requestedTimeout * 1000;
                    connection.setConnectTimeout(nTimeOutVal);
                    connection.setReadTimeout(nTimeOutVal);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }

        KonyApplication.getLogger().log(0,
                "ServiceInvokerURLConn", "request / connect timeout : "
                                         + connection.getConnectTimeout()
                                         + " :: " + "URL :: "
                                         + connection.getURL().toString());

        KonyApplication.getLogger().log(0,
                "ServiceInvokerURLConn", "resource / read timeout : "
                                         + connection.getReadTimeout()
                                         + " :: " + "URL :: "
                                         + connection.getURL().toString());

        // With followRedirects false, 3xx responses come back unfollowed, and processResponse
        // decides whether to retry.
        connection.setInstanceFollowRedirects(followRedirects);

        if (keepAlive) {
            connection.setRequestProperty("Connection", "Keep-Alive");
        } else {
            connection.setRequestProperty("Connection", "close");
        }

        connection.setRequestProperty("User-Agent", userAgent);
        // gzip bodies are unwrapped later by getInputStream and getResponseStream through
        // GZIPInputStream.
        if (BrowserProperties.isGzipEnabled()) {
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        }
        // The copy is dropped when the host is not allowed, or when config gives
        // disableIntegrityCheck as a strict true. A null result from getStrictBooleanValue leaves
        // the checker in place.
        integrityChecker = HttpIntegrityUtil.copy();
        if (integrityChecker != null) {
            if (!integrityChecker.isHostAllowed(requestUrl.getHost())) {
                integrityChecker = null;
            }
        }
        if (integrityChecker != null && config != null) {
            Object disableIntegCheckObj = CommonUtil.getStrictBooleanValue(config.get("disableIntegrityCheck"));
            if (null != disableIntegCheckObj) {
                Boolean disableIntegCheck = (Boolean) disableIntegCheckObj;
                if (disableIntegCheck) integrityChecker = null;
            }
        }
        return true;
    }

    /**
     * Sets the HTTP method.
     * 
     * @param method the HTTP method: 1 for GET, 0 for POST
     */
    public void setMethod(int method) {
        // Must be called before connect, which reads method to build the URL, choose the body path
        // and set the request method.
        this.method = method;
    }

    /**
     * A later call with the same key replaces the value. Hashtable throws NullPointerException for
     * a null key or value.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Looks up the media DATA column for the URI through the content resolver. It returns null
     * when there is no app context or the query gives no cursor.
     */
    public String getPathFromUri(Uri uri) {
        String selectedImagePath = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = null;
        Context context = KonyMain.getAppContext();
        if (context != null) {
            cursor = context.getContentResolver().query(uri, projection, null,
                    null, null);
        }
        // Only the first row is read. The cursor is always closed, and an empty cursor or a
        // missing data column leaves the path null.
        if (cursor != null) {
            try {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                if (cursor.moveToFirst()) {
                    selectedImagePath = cursor.getString(column_index);
                }
            } catch (IllegalArgumentException e) {
                selectedImagePath = null;
            } finally {
                cursor.close();
            }
        }
        return selectedImagePath;
    }

    /**
     * Keys starting with filename= turn on multipart and store a resolved file path as the value.
     * Other values are stored as strings. A null key or value throws NullPointerException from
     * toString.
     */
    public void addParam(Object key, Object value) {

        KonyApplication.getLogger().log(
                0,
                "ServiceInvokerURLConn", "key is ---" + key + "value is ---"
                                         + value);

        String key1 = key.toString();
        if(key1.startsWith("filename=")) {
                hasMultipart = true;
                String filePath = null;
                Uri uri = Uri.parse(value.toString());
                String fileMgrPath = uri.getPath();
                String selectedImagePath = getPathFromUri(uri);
                /**
                 * Prefer the path from the content resolver, else use the
                 * path of the URI itself
                 **/
                if (selectedImagePath != null)
                    filePath = selectedImagePath;
                else if (fileMgrPath != null) filePath = fileMgrPath;

            // filePath is still null here when neither the resolver nor the URI gives a path.
            params.add(new BasicNameValuePair(key1, filePath));

        }
        else {
            // Remember the service id when event listeners are registered
            if (AppEventListener.hasListeners()
                && key1.equalsIgnoreCase("serviceID")) {

                this.serviceId = value.toString();
            }
            // accept StringBuffer values too
            String tempvalue;
            if (value instanceof String)
                tempvalue = (String) value;
            else if (value instanceof StringBuffer)
                tempvalue = new String((StringBuffer) value);
            else
                tempvalue = value.toString();
            params.add(new BasicNameValuePair(key1, tempvalue));
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only 200 and 304 count as success. Other 2xx codes such as 201 or 204 take the failure path
     * in processResponse.
     */
    public boolean isSuccess() {
        if (connection == null) return false;

        int statuscode = getResponseCode();
        return ((statuscode == 200) || (statuscode == 304));
    }

    /**
     * On failure with a recorded message, that message is returned. Otherwise the whole stream
     * from getInputStream is read into a String with the platform charset, which uses up that
     * stream.
     */
    public String getErrorMessage() {
        if (!isSuccess() && this.errorMessage != null) { return this.errorMessage; }

        String errMsg = null;
        byte[] bErr = HttpIntegrityUtil.readAllQuietly(getInputStream());
        if (bErr != null) errMsg = new String(bErr);
        return errMsg;
    }

    /**
     * A connected request with a stored stream and a known status reports the raw status, e.g. 404
     * gives 404.0. Every other case reports getErrorCode's value, e.g. 1011 when offline.
     */
    private Double getResponseCodeValue() {
        if (connection != null && responseStream != null) {
            int status = getResponseCode();
            return status != -1 ? new Double((double) status) : new Double(getErrorCode());
        }
        return new Double(getErrorCode());
    }

    /**
     * Asks the connection on every call. HttpURLConnection connects if needed and keeps the code,
     * and any exception is logged and gives -1.
     */
    public int getResponseCode() {
        int rescode = -1;
        if (connection != null) {
            try {
                rescode = connection.getResponseCode();
            } catch (Exception e) {
                KonyApplication.getLogger()
                .log(0,
                        "ServiceInvokerURLConn",
                        "Failed reading response code " + e.getMessage());
            }
        }
        return rescode;
    }

    /**
     * Maps HTTP statuses to app codes and sets errorMessage as a side effect: 300–399 gives 1001,
     * 408 gives 1014, 405 gives 1007, 500 gives 1000, other 400–499 give 1012, and above 500 gives
     * 1001. Statuses below 300 come back raw, e.g. 200 gives 200.
     */
    public int getErrorCode() {
        if (connection != null) {
            int rescode = getResponseCode();

            KonyApplication.getLogger()
            .log(0, "ServiceInvokerURLConn",
                    "HTTP ResponseCode = " + rescode);

            if (rescode != -1) {
                if (rescode >= 300 && rescode < 400) {

                    errorMessage = "Service unavailable. Please try later";
                    return 1001;
                }
                else if (rescode >= 400 && rescode <= 500) {

                    if (rescode == 408) {
                        errorMessage = "Request Timed out";
                        return 1014;
                    }
                    else if (rescode == 405) {
                        errorMessage = "Invalid method provided";
                        return 1007;
                    }
                    else if (rescode == 500) {
                        errorMessage = "Unknown Error while connecting";
                        return 1000;
                    }
                    else {
                        errorMessage = "Request Failed";
                        return 1012;
                    }

                }
                else if (rescode > 500) {

                    errorMessage = "Service unavailable. Please try later";
                    return 1001;
                }
                return rescode;
            }

            // Status -1 means the code could not be read, so the recorded errorCode is returned;
            // it can still be -1.
            return errorCode;
        }
        return errorCode;
    }

    /**
     * Uses the error stream for status 400 and up or an unreadable status, and the normal stream
     * otherwise. gzip bodies are wrapped. Any exception, or no connection, gives null.
     */
    public InputStream getInputStream() {
        if (connection != null) {
            InputStream stream;
            int statusCode = getResponseCode();
            try {
                if ((statusCode >= 400) || statusCode < 0) {
                    // getErrorStream can return null when there is no error body. A gzip wrap of
                    // that then throws, and the catch returns null.
                    stream = connection.getErrorStream();
                } else {
                    stream = connection.getInputStream();
                }
                String contentEncoding = connection
                .getHeaderField("Content-Encoding");
                if ((contentEncoding != null)
                    && contentEncoding.equalsIgnoreCase("gzip")) {
                    stream = new GZIPInputStream(stream);
                }
            } catch (Exception e) {
                KonyApplication.getLogger()
                .log(0,
                        "ServiceInvokerURLConn", ""+e.getMessage());
                stream = null;
            }
            return stream;
        }
        return null;
    }

    /**
     * Returns the response stream; on a 304 response the body is read from
     * the cache when available.
     * 
     * @return {@code InputStream}
     */
    public InputStream getResponseStream() {

        InputStream ipStream = null;
        // Refreshes responseCode from the connection as a side effect.
        this.responseCode = getResponseCode();
        /*
         * For response code 304 check the cache for the response and read it.
         */
        if (this.responseCode == 304  && this.cacheResponse != null) {
            try {
                InputStream uzipped = this.cacheResponse.getBody();
                ipStream = uzipped;
                // Only the first Content-Encoding value is checked, and only gzip is unwrapped.
                // Any other value returns the cached body as stored.
                List<String> encodingHeader = this.cacheResponse.getHeaders()
                        .get("Content-Encoding");
                String contentEncoding = null;
				if (encodingHeader != null) {
					contentEncoding = encodingHeader.get(0);
				}
                if ((contentEncoding != null)
                    && contentEncoding.equalsIgnoreCase("gzip")) {
                    uzipped = new GZIPInputStream(ipStream);
                }
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Read data from cache.");
                return uzipped;
            } catch (Exception e) {
                // After a cache read failure, control falls through to the network stream below.
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Failed to read data from cache.");
                KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", Log.getStackTraceString(e));
            }
        }

        // Prefers the stream stored by connect. A fresh getInputStream call is made only when none
        // was stored.
        if (responseStream != null) {
            ipStream = responseStream;
        } else {
            ipStream = getInputStream();
        }

        return ipStream;
    }

    /**
     * Only the value 1 is treated specially: processResponse then returns raw bytes.
     */
    public void setContentType(int ctype) {
        this.contentType = ctype;
    }

    /**
     * Ends the request rather than starting it. It disconnects and unregisters from the activity
     * so later dismiss callbacks no longer reach it.
     */
    public void execute() {
        this.disconnect();
        KonyMain context = KonyMain.getActContext();
        if (context != null) context.removeItemListener(this);
    }

    // Disconnects on the background thread; when called from another thread
    // the work is posted to that thread's handler.
    public void disconnect() {
        // Both branches do the same work. Called from another thread, isDisconnected can stay
        // false until the posted task runs.
        if (Thread.currentThread() == KonyMain.getBackgroundWorker().getThread()) {
            if (this.connection != null) {
                this.connection.disconnect();
                this.disconnected = true;
                // After this close, processResponse can no longer read the stored stream.
                CommonUtil.closeQuietly((Closeable) this.responseStream);
            }
        } else {
            KonyMain.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.disconnect();
                        disconnected = true;
                        CommonUtil.closeQuietly((Closeable) responseStream);
                    }
                }
            });
        }
    }

    /**
     * Set only by disconnect and read by isDisconnected.
     */
    private boolean disconnected = false;

    public void setFollowRedirects(boolean bIsRedirecting) {
        followRedirects = bIsRedirecting;
    }

    public void setRedirectOnMoved(boolean bIsRedirecting) {
        redirectOnMoved = bIsRedirecting;
    }

    /**
     * Builds form-urlencoded text with UTF-8. Pairs are joined by &; a null value gives name=
     * alone, and a null name adds only its separator. Example: (a,1),(b c,x&y) gives
     * a=1&b+c=x%26y.
     */
    private String encodeParams(List<NameValuePair> params)
    throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            String name = pair.getName(), value = pair.getValue();

            if (name != null) {
                result.append(URLEncoder.encode(name, "UTF-8"));
                result.append("=");
                if (value != null)
                    result.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return result.toString();
    }

    /**
     * Must follow setMethod, addParam, addHeader and setConfig, since it reads all of them.
     * Failures before connecting set errorCode or leave connection null, and processResponse turns
     * either into a ServiceException. Failures while connecting or sending are recorded as
     * errorCode, not thrown.
     */
    public void connect() {
        // This is to make sure there is url
        if (this.url == null) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        String fullUrl = url;
        this.requestUrl = null;

        // Create the URL from a string

        if (method == 1) {
            StringBuffer newurl = new StringBuffer(fullUrl);
            try {
                if (params.size() > 0) newurl.append('?').append(encodeParams(params));
            } catch (UnsupportedEncodingException e) {
                errorCode = 1012;
                errorMessage = "Request Failed";
                return;
            }

            fullUrl = newurl.toString();
            KonyApplication.getLogger().log(0,
                    "ServiceInvokerURLConn", "fullUrl = " + fullUrl);
        }
        try {
            this.requestUrl = new java.net.URL(fullUrl);
        }
        catch (MalformedURLException e2) {
            KonyApplication.getLogger()
            .log(0, "ServiceInvokerURLConn",
                    ""+e2.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }

        // A host equal to localHost skips the connectivity check. Other hosts fail with 1011 when
        // offline, unless forceCache lets the request try the cache.
        if (!localHost.equals(this.requestUrl.getHost())) {

            // If there are no network connections, then bail out.
            if (!KonyMain.isNetworkActive()) {
                if (!forceCache // allow caching requests to proceed
                ) {
                    errorCode = 1011;
                    errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
                    KonyApplication.getLogger()
                    .log(0, "ServiceInvokerURLConn",
                            "Device has no WIFI or mobile connectivity");
                    return;
                }
            }
        }

        // The cookie manager for this URL's store becomes the process-wide default handler, so it
        // also serves later HttpURLConnection requests. ACCEPT_ORIGINAL_SERVER accepts only
        // cookies from the server that sent them.
        CookieStore cookieStore = KonyCookieSyncManagerURLConnection.getCookieStore(requestUrl.toString());

        KonyCookieSyncManagerURLConnection coreCookieManager = new KonyCookieSyncManagerURLConnection(cookieStore,
                CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(coreCookieManager);

        try {

            // openConnection does not contact the server. For schemes whose connection is not an
            // HttpURLConnection the cast throws, the catch logs it, and connection stays null.
            connection = (HttpURLConnection) requestUrl.openConnection();

        } catch (Exception e) {
            KonyApplication.getLogger()
            .log(2,
                    "ServiceInvokerURLConn", Log.getStackTraceString(e));


            KonyApplication.getLogger().log(0,
                    "ServiceInvokerURLConn", "Serviceinvoker HttpURLConnection.openConnection failed");
            return;
        }

        if (connection == null) {
            return;
        }

        // Offline with forceCache, nothing is sent. connection is set but errorCode is still -1.
        if (forceCache && !KonyMain.isNetworkActive()) return;

        boolean paramsSetSuccess = prepareRequest();
        if (!paramsSetSuccess) { return; }

        if (connection == null) { return; }

        HttpEntity multipartEntity = null;
        byte[] postContent = null;

        // Case 1 is GET. Every other method value takes the default branch and sends a body.
        switch (this.method) {

        case 1:

            // set username and password for manual authentication

            String pattern = "(http|https)://(\\S+):(\\S+)@(\\S+)?";
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher match = compiledPattern.matcher(fullUrl);

            // the following condition checks if there is authentication
            // credentials
            if (match.matches()) {

                String userName = match.group(2);
                String pwd = match.group(3);

                String credentials = userName + ":" + pwd;
                String base64EncodedCredentials = Base64.encodeToString(credentials
                        .getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic "
                                              + base64EncodedCredentials);
            }

            // Report the request to registered event listeners
            if (AppEventListener.hasListeners()) {
                AppEventListener.dispatchServiceCall(fullUrl, null, serviceId);
            }

            // For GET the checksum covers the fixed EMPTY_BODY text. The header value is the
            // nonce, a semicolon, then the checksum.
            if (integrityChecker != null) {
                HttpIntegrityUtil.getEmptyBodyMarker();

                String Raw_payload = "EMPTY_BODY";
                String checksum = integrityChecker.newChecksumForBody(Raw_payload);
                connection.setRequestProperty(integrityChecker.getHeaderName(), integrityChecker
                                              .getNonce()
                                              + ";" + checksum);
            }

            // set header "If-None-Match" to the connection when available
            try {
                // Validators from the cached GET response are sent so the server can answer 304.
                // getResponseStream then serves the body from cacheResponse.
                if (forceCache && (httpCache != null)) {
                    HttpResponseCache cache = HttpResponseCache.getInstalled();
                    if (cache != null) {
                        this.cacheResponse = cache.get(this.uri, "GET",
                                new HashMap<String, List<String>>());
                        if (cacheResponse != null) {
                            Map<String, List<String>> headers = this.cacheResponse
                            .getHeaders();
                            List<String> eTagHeader = headers.get("ETag");
                            String eTag = null;
							if (eTagHeader != null) {
								eTag = eTagHeader.get(0);
							}
							if (eTag != null) {
                                // if etag exists set it
                                connection.addRequestProperty(
                                        "If-None-Match", eTag);
                            }
                            if (headers.containsKey("Last-Modified")) {
								List<String> lastModifiedList = headers.get("Last-Modified");
								if (lastModifiedList != null && !lastModifiedList.isEmpty()) {
									String lastModified = lastModifiedList.get(0);
									if (lastModified != null ) {
										connection.addRequestProperty(
												"If-Modified-Since", lastModified);
									}
								}
							}
                        }
                    }
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(0,
                        "ServiceInvokerURLConn", String.format("Cannot read from cache.", this.url));
            }
            break;
        default:
            // Build body of the HTTP POST request.
            connection.setDoOutput(true);
            if (hasMultipart == true) {

                // The builder takes every param, and the entity's Content-Type header is copied
                // onto the connection.
                MultipartPayloadBuilder mHttpPost = new MultipartPayloadBuilder();
                mHttpPost.setPairs(params);

                multipartEntity = mHttpPost.buildEntity();

                connection.addRequestProperty( 
                        multipartEntity.getContentType().getName(), 
                        multipartEntity.getContentType().getValue());

                if (integrityChecker != null) {
                    // For multipart the checksum comes from newRequestChecksum, not from a hash of
                    // the body bytes.
                    String multipartChecksum = integrityChecker.newRequestChecksum();
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn", "bMultiPart =  true");
                    connection.setRequestProperty(integrityChecker.getHeaderName(), integrityChecker.getNonce()
                                                  + ";" + multipartChecksum);
                }

            } else {
                String message = null;
                try {

                    // With no params, message stays null. postContent can then be null, and only
                    // the flush runs later.
                    if (params.size() > 0) {
                        message = encodeParams(params);
                    }
                } catch (UnsupportedEncodingException e) {

                    KonyApplication
                    .getLogger()
                    .log(0,
                            "ServiceInvokerURLConn", ""+e.getMessage());
                    KonyApplication.getLogger()
                    .log(2,
                            "ServiceInvokerURLConn",
                            Log.getStackTraceString(e));

                    errorCode = 1012;
                    errorMessage = "Request Failed";
                    return;
                }
                postContent = CommonUtil.toBytes(message);

                // The checksum covers a hash of the body bytes, or the EMPTY_BODY text when the
                // body is null or has length 0. Example: an empty param list and a 0-byte body
                // both use EMPTY_BODY.
                if (integrityChecker != null) {
                    int cLength = 0;

                    HttpIntegrityUtil.getEmptyBodyMarker();
                    String Raw_payload = "EMPTY_BODY";
                    if ((postContent != null)) {
                        cLength = postContent.length;
                    }
                    if (cLength != 0) {
                        Raw_payload = integrityChecker.hashBytes(postContent);
                    }

                    KonyApplication.getLogger()
                    .log(0,
                            "ServiceInvokerURLConn",
                            "Post contentLength = " + cLength);

                    String checksum = integrityChecker.newChecksumForBody(Raw_payload );
                    connection.setRequestProperty(integrityChecker.getHeaderName(), integrityChecker.getNonce()
                                                  + ";" + checksum);
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn", "req checksum = " + checksum);

                }
            }

            // Report the request to registered event listeners
            if (AppEventListener.hasListeners()) {
                AppEventListener.dispatchServiceCall(fullUrl, null, serviceId);
            }
            break;
        }
        OutputStream os = null;

        try {
            // GET connects with no body. POST connects, runs pinning, then writes the multipart
            // entity or the form bytes. Any exception from applyCertPinning lands in one of the
            // catches below.
            if (method == 1) {
                connection.connect();
                applyCertPinning();
            }
            else {

                connection.connect();
                applyCertPinning();
                os = connection.getOutputStream();

                if (hasMultipart == true) {
                    if (multipartEntity != null)
                        multipartEntity.writeTo(os);
                    else
                        KonyApplication.getLogger().log(0,
                                "ServiceInvokerURLConn",
                                "MultipartEntitiy is null !! ");
                }

                else if (postContent != null) {
                    os.write(postContent);
                }

                os.flush();
				CommonUtil.closeQuietly(os);
            }
			// Stores the status and takes the response stream once. processResponse and
			// getResponseStream reuse responseStream rather than opening another.
			this.responseCode = connection.getResponseCode();
			this.responseStream = getInputStream();
		} catch (SocketTimeoutException e) {

            // SocketTimeoutException and UnknownHostException are subclasses of IOException. Their
            // catches must stay before the IOException catch, or they would be recorded as 1000.
            KonyApplication.getLogger()
            .log(0,
                    "ServiceInvokerURLConn",
                    "SocketTimeoutException = " + e.getMessage());
            KonyApplication.getLogger()
            .log(2,
                    "ServiceInvokerURLConn",
					Log.getStackTraceString(e));

			errorCode = 1015;
			errorMessage = "Cannot find host";

		} catch (UnknownHostException e) {
			KonyApplication
			.getLogger()
			.log(0,
					"ServiceInvokerURLConn", ""+e.getMessage());
			errorCode = 1016;
			errorMessage = "Cannot connect to host";
		} catch (IOException e) {

			KonyApplication
			.getLogger()
			.log(0,
					"ServiceInvokerURLConn", ""+e.getMessage());
			KonyApplication.getLogger()
			.log(2,
					"ServiceInvokerURLConn",
					Log.getStackTraceString(e));

			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";

		} catch (Exception e) {

			KonyApplication.getLogger()
			.log(0,
					"ServiceInvokerURLConn", ""+e.getMessage());
			KonyApplication.getLogger()
			.log(2,
					"ServiceInvokerURLConn",
					Log.getStackTraceString(e));

			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";

		} finally {
			// os may already be closed at the end of the POST path. closeQuietly also covers the
			// case where writing threw.
			CommonUtil.closeQuietly(os);
		}

	}

    /**
     * Turns a connected instance into {content, responseInfo}. It throws ServiceException, with
     * responseInfo attached, when connect recorded an error, when reading fails, or when the
     * status is neither 200 nor 304 and no redirect is taken.
     */
    public static Object[] processResponse(HttpServiceConnection service)
    throws ServiceException {
        HashMap<String, Object> httpresponseinfo = null;
        byte[] responseBytes;
        Object content = null;
        // getErrorCode runs before getErrorMessage as arguments, so a mapped HTTP status also sets
        // the message that is passed on.
        if ((service.connection == null) || (service.errorCode != -1)) {
            ServiceException ex = new ServiceException(service.getErrorCode(),
                    service.getErrorMessage());
            HashMap<String, Object> responseInfo = service.getResponseInfo();
            ex.setResponseInfo(responseInfo);
            throw ex;
        }

        try {
            // Read failures become 1011 "Network error". The finally block closes the stream
            // whether or not reading succeeded.
            responseBytes = HttpIntegrityUtil.readAll(service.responseStream);
        } catch (Exception e) {
            KonyApplication.getLogger()
            .log(0,
                    "ServiceInvokerURLConn",
                    ""+e.getMessage());
            service.errorCode = 1011;
            service.errorMessage = "Network error";
            ServiceException ex = new ServiceException(service.errorCode,
                    service.errorMessage);
            HashMap<String, Object> responseInfo = service.getResponseInfo();
            ex.setResponseInfo(responseInfo);
            throw ex;
		} finally {
			CommonUtil.closeQuietly((Closeable) service.responseStream);
		}
        if (responseBytes != null) {

            // contentType 1 keeps the raw bytes. Any other value decodes them with the platform
            // default charset. content stays null when nothing was read.
            if (service.contentType == 1) {
                content = responseBytes;
            } else {
                content = new String(responseBytes);
            }
        }

        // On the failure path a redirect is tried first, then the integrity check runs on the
        // error body, and then a ServiceException is thrown.
        if (!service.isSuccess()) {

            if ( service.connection != null ){
                int responseCode = service.responseCode; 
                // 302 always retries. 301 and 307 retry only with redirectOnMoved. The new request
                // copies method, content type and both redirect flags.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || (service.redirectOnMoved && (responseCode == HttpURLConnection.HTTP_MOVED_PERM 
                    || responseCode == 307))) {

                    String locationUrlCaps = service.connection
                    .getHeaderField("Location");
                    String locationUrlSmall = service.connection
                    .getHeaderField("location");
                    // The value found under Location is used when present; otherwise the value
                    // under location is used.
                    String locationUrl = (locationUrlCaps != null) ? locationUrlCaps
                    : locationUrlSmall;

                    KonyApplication.getLogger()
                    .log(0,
                            "ServiceInvokerURLConn",
                            "Redirection Location = " + locationUrl);

                    /**
                     * Sometimes there can be relative URL in locationURL
                     */
                    try {
                        new URL(locationUrl);
                    } catch (MalformedURLException urlExcep) {
                        String path = service.requestUrl.getPath();
                        if (!path.equals("")) {
                            int index = service.url.indexOf(path, service.url.indexOf("://") + 3);
                            locationUrl = service.url.substring(0, index)
                            + locationUrl;
                        } else {
                            locationUrl = service.url + locationUrl;
                        }

                    }
                    String url = locationUrl;
                    HttpServiceConnection sInvoker = new HttpServiceConnection(
                            url);
                    sInvoker.setFollowRedirects(service.followRedirects);
                    sInvoker.setContentType(service.contentType);
                    sInvoker.setRedirectOnMoved(service.redirectOnMoved);
                    sInvoker.setMethod(service.method);
                    CommonUtil.closeQuietly((Closeable) service.responseStream);
                    sInvoker.connect();

                    // The redirected request's result becomes this call's result, and an exception
                    // from it propagates unchanged.
                    Object[] ret = processResponse(sInvoker);
                    content = ret[0];
                    httpresponseinfo = (HashMap<String, Object>) ret[1];
                    return new Object[] { content, httpresponseinfo };
                }
            }


            // The failure path still verifies integrity when the checker asks for it, except for
            // statuses 300 through 309.
            if (service.integrityChecker!=null && service.integrityChecker.isValidateResponse()) {
                String responseType = KonyHttpRequest
                .getResponseContentType(service.connection);
                String respChecksum;
                if ((service.responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                    || (service.responseCode > 309)) {
                    // rawdata responses pass only the checksum header to verifyPassthrough. Other
                    // responses pass the header, the body bytes and the passthrough header to
                    // verifyResponse.
                    if (responseType == "rawdata") {
                        KonyApplication.getLogger().log(0,
                                "ServiceInvokerURLConn",
                                "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
                        respChecksum = service.getHeader(service.integrityChecker.getHeaderName());

                        service.integrityChecker.verifyPassthrough(respChecksum);
                    } else {
                        respChecksum = service.getHeader(service.integrityChecker.getHeaderName());
                        if (responseBytes != null) {
                            KonyApplication
                            .getLogger()
                            .log(0,
                                    "ServiceInvokerURLConn",
                                    "response contentLength = "
                                    + responseBytes.length);
                        } else {
                            KonyApplication.getLogger().log(
                                    0,
                                    "ServiceInvokerURLConn",
                            "response is Empty ");
                        }
                        if (respChecksum != null) {
                            KonyApplication
                            .getLogger()
                            .log(0,
                                    "ServiceInvokerURLConn",
                                    "Checksum Byte array Length = "
                                    + respChecksum.length());
                        } else {
                            KonyApplication.getLogger().log(
                                    0,
                                    "ServiceInvokerURLConn",
                            "response Checksum is Empty ");
                        }
                        service.integrityChecker.verifyResponse(respChecksum,
                                responseBytes, service
                                .getHeader(service.integrityChecker
                                           .getPassthroughHeaderName()));
                    }
                }
            }
			// Closed again before throwing; it was already closed once reading finished.
			CommonUtil.closeQuietly((Closeable) service.responseStream);
            ServiceException ex = new ServiceException(service.getErrorCode(),
                    service.getErrorMessage());
            HashMap<String, Object> responseInfo = service
            .getResponseInfo();
            ex.setResponseInfo(responseInfo);
            throw ex;
        } else if (content != null) {

            // On success with content, the response info is built and the header loop below only
            // logs. With null content, httpresponseinfo stays null unless the integrity block
            // below fills it.
            httpresponseinfo = service.getResponseInfo();

            if (content != null) {

                // Logging only: nothing from this loop is added to the returned map.
                Map<String, List<String>> responseheaders = service.connection.getHeaderFields();
                if (responseheaders != null) {
                    int len = responseheaders.size();
                    for (int i = 0; i < len; i++) {
                        if ((service.connection.getHeaderField(i) != null)
                            && (service.connection
                                .getHeaderField(service.connection
                                                .getHeaderField(i)) != null)) {
                            KonyApplication
                            .getLogger()
                            .log(0,
                                    "ServiceInvokerURLConn",
                                    "Response Header - Name  = "
                                    + service.connection
                                    .getHeaderField(i)
                                    + " Value = "
                                    + service.connection
                                    .getHeaderField(service.connection
                                                    .getHeaderField(i)));
                        }
                    }
                }
            }
        }
        // Also runs on the success path. A successful response is verified, and httpresponseinfo
        // is rebuilt so it includes the verification result.
        if (service.integrityChecker != null && service.integrityChecker.isValidateResponse()) {
            String responseType = KonyHttpRequest
            .getResponseContentType(service.connection);
            String respChecksum;
            if (responseType == "rawdata") {
                KonyApplication.getLogger().log(0,
                        "ServiceInvokerURLConn",
                        "HTTP_RESPONSE_TYPE_RAWDATA case");
                respChecksum = service.getHeader(service.integrityChecker.getHeaderName());
                service.integrityChecker.verifyPassthrough(respChecksum);
            } else {
                respChecksum = service.getHeader(service.integrityChecker
                        .getHeaderName());
                if (responseBytes != null) {
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn",
                            "response contentLength = "
                            + responseBytes.length);
                } else {
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn",
                    "response is Empty ");
                }
                if (respChecksum != null) {
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn",
                            "Checksum Byte array Length = "
                            + respChecksum.length());
                } else {
                    KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn",
                    "response Checksum is Empty ");
                }
                service.integrityChecker.verifyResponse(respChecksum, responseBytes,
                        service.getHeader(service.integrityChecker
                                .getPassthroughHeaderName()));
            }
            httpresponseinfo = service.getResponseInfo();
        }
        return new Object[] { content, httpresponseinfo };
    }
    
    /**
     * Selection events are ignored. Only dismissal affects this request.
     */
    @Override
    public void onItemSelected(int position) {
        
    }
    
    /**
     * {@inheritDoc}
     * <br>Disconnects the connection when dismissed.
     */
    @Override
    public void onDismiss() {
        disconnect();
    }

    /**
     * Creates the response info map containing cookies, response code, URL,
     * headers and integrity status
     * 
     * @return the response info
     */
    public HashMap<String, Object> getResponseInfo() {

        // The cookies entry is always null. responsecode is a Double from getResponseCodeValue and
        // url is the original url. headers is added only with a connection, and integrityStatus
        // only with a checker.
        HashMap<String, Object> httpResponseInfo = new HashMap<String, Object>();
        loadCookies();
        httpResponseInfo.put("cookies", null);
        httpResponseInfo.put("responsecode", getResponseCodeValue());
		httpResponseInfo.put("url", getUrl());
		if (this.connection != null) {
			httpResponseInfo.put("headers", getResponseHeaders());
		}
        if (integrityChecker != null) {
            httpResponseInfo.put("integrityStatus", integrityChecker.getVerificationResult());
        }
        return httpResponseInfo;
    }

    /**
     * Returns null without a connection or header map. Otherwise each named header maps to the
     * value getHeaderField(name) gives, which is the last value when a header repeats. The status
     * line's null key is skipped.
     */
    public HashMap<Object, Object> getResponseHeaders() {
       HashMap<Object, Object> headers = null;
       if (this.connection!=null){
        Map<String, List<String>> headerHash = this.connection.getHeaderFields();

            if (headerHash!=null) {
                int len = headerHash.size();
                headers = new HashMap<Object, Object>();
                for (int i = 0; i < len; i++) {
                    String name = this.connection.getHeaderFieldKey(i);
                    String val = this.connection.getHeaderField(name);
                    if (name != null) {
                        headers.put(name, val);
                    }
                }
            }
        }
        return headers;
    }

    /**
     * Uses connection without a null check. Its callers here are in processResponse, after the
     * null-connection case has already thrown.
     */
    public String getHeader(String headerField) {

        String valuue = this.connection.getHeaderField(headerField);

        return valuue;

    }

    /**
     * Reads the cookie list from the store for url when a connection exists, keeps nothing from
     * it, and always returns null.
     */
    private String loadCookies() {

        String cookies = null;

        if (connection != null) {

            ((KonyCookieStoreURLConnection) KonyCookieSyncManagerURLConnection.getCookieStore(url)).getCookies();

        }
        return cookies;
    }

    /**
     * @return the disconnected
     */
    public boolean isDisconnected() {
        return disconnected;
    }



    /**
     * Acts only on HTTPS connections with pinning enabled, and only after connect. Any exception
     * from verifyConnection propagates into connect's catches, which record an error code.
     */
    public void applyCertPinning() throws Exception {
        /* Validating Server's CA certificate */
        if ((connection instanceof HttpsURLConnection) && (PublicKeyPinner.isPinningEnabled()))
        {
        	PublicKeyPinner pinningManager = new PublicKeyPinner();
        	pinningManager.verifyConnection((HttpsURLConnection) connection);

        }
    }
}
