/*
 * Sends one HTTP request per invoker through Apache HttpClient and turns the reply into a result
 * for the calling script layer. A caller builds an instance for a URL, adds form parameters,
 * headers and configuration, then calls invoke. invoke resolves the host, picks GET or POST,
 * attaches cached ETag validators and an integrity checksum, and keeps either the response or an
 * error code and message. processServiceInvoker then reads that state: on success it returns the
 * body with a map of response details, on a 302 it follows the location with a fresh invoker, and
 * otherwise it throws ServiceInvokerException. One connection manager is shared statically across
 * instances, and cookie stores are looked up by baseUrl.
 */
package com.solvavo.api.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.events.KonyPlatformEventListener;
import com.solvavo.vm.LuaNil;

import app.bridge.MultipartPayloadBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

/**
 * Each instance carries the state of a single call. The configuration setters and addNameValuePair
 * fill it, invoke uses it, and the getters and processServiceInvoker read the outcome. The
 * redirect branch of processServiceInvoker builds a new instance rather than reusing this one.
 */
public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {
    /**
     * Static counters for the guard checks in the static block, closeAll, initializeEtagCache,
     * getStatusCode, getURL and initializeHttpHost. With the starting values, for example 86 * (1
     * + 86) % 2 = 0, so those checks leave the counters as they are.
     */
    public static int divisor = 2;
    public static int addend;
    public static int checkSeedB;
    public static int checkResidue;
    private static final String defaultPath;
    /**
     * Set to a decoded literal first, then replaced in the static block by another decoded prefix
     * followed by the first element returned by OSLib.useragent. createHttpParams sends it as the
     * User-Agent of every client.
     */
    private static String userAgent;
    /**
     * Shared by every client built while pooling is on. The first createHttpClient call that sees
     * it null creates it, using that instance's params and scheme registry. closeAll empties its
     * idle connections.
     */
    private static ThreadSafeClientConnManager connectionManager;
    /**
     * Loaded from KonyAppConfig in the static block. When false, each client gets a private
     * connection manager, which close() shuts down.
     */
    static boolean connectionPoolEnabled;
    /**
     * Read from KonyAppConfig at class load. createHttpParams passes it to setUseExpectContinue
     * for each new client.
     */
    private static boolean expect100ContinueEnabled;
    /**
     * Base64 text decoded once in the static block into decodedConfig. invoke compares the result
     * with the request host to decide whether the network check applies.
     */
    static String encodedConfig;
    static String decodedConfig;
    /**
     * Set to true by invoke when a caller-supplied header is named Cookie, case-insensitively. It
     * is never reset, so it stays true on later invocations.
     */
    public boolean bCookieHeaderSet;
    /**
     * Holds the value of the form parameter picked out in addNameValuePair while the platform
     * event listener is active. invoke passes it to reportNetworkRequest.
     */
    private String contentType;
    /** The Current http request which is being executed. */
    HttpRequestBase currentRequest;
    /** The previous request's cache locator information (for etag caching). */
    ETagCache.CacheEntry cachedResponse;
    /**
     * Last HTTP status stored by invoke after execute returns. getStatusCode reads the response
     * directly instead, through a local variable of the same name.
     */
    private int statusCode;
    /**
     * Set by addNameValuePair once a parameter name carries the local-file prefix. invoke then
     * sends a multipart body instead of a URL-encoded form. It is never cleared.
     */
    private boolean isLocalUri;
    /**
     * Null until execute returns. Almost every getter treats null as "no connection was made" and
     * falls back to defaultStatusCode or null.
     */
    HttpResponse response;
    /**
     * Holds the human-readable error text despite its name. invoke and initializeHttpHost set it
     * on failures, getStatusCode sets it for non-success statuses, and getErrorMessage returns it
     * when the call did not succeed.
     */
    private String cookieHeaderPrefix;
    /**
     * Built in invoke from the final request URL, including any GET query. It supplies the host
     * for the network and integrity checks, and its path for resolving relative redirects.
     */
    private URL url;
    /** The http method. */
    private int redirectCount = 0;
    /**
     * Returned by getStatusCode when no response exists. It starts at 1000, and invoke or
     * initializeHttpHost change it to 1005, 1011, 1015, 1016 or 1000 depending on where the
     * request failed.
     */
    private int defaultStatusCode = 1000;
    /**
     * Insertion order is kept and repeated names are allowed. invoke encodes the list as the GET
     * query, the URL-encoded POST body, or the multipart pairs.
     */
    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    /**
     * A Hashtable, so each name holds one value, a later setHeaderInfo for the same name replaces
     * the earlier one, and null names or values are rejected with NullPointerException.
     */
    Hashtable<String, String> headers = new Hashtable<String, String>();
    /**
     * Replaced wholesale by setHTTPConfig, which reads the timeout and method keys from it.
     */
    private Hashtable<Object, Object> attributes = new Hashtable<Object, Object>();
    /**
     * Assigned by createHttpClient during construction. The client is built on this same object,
     * which is why setHTTPConfig and the redirect setters write into it after construction.
     */
    HttpParams httpParams = null;
    String requestData = null;
    /**
     * A fresh copy taken from KonyHTTPIntegrityUtil in each invoke. It is left null when the host
     * does not match its entries, which switches off both the checksum header and the response
     * checks in processServiceInvoker.
     */
    private KonyHTTPIntegrityUtil integrityUtil = null;
    /**
     * The URL given to the constructor or to setURL. GET queries are appended to a copy of it,
     * never to the field itself.
     */
    String baseUrl;
    /**
     * Built in each constructor over the scheme registry. Its cookie store is the one
     * KonyCookieSyncManager returns for the constructor's baseUrl.
     */
    private DefaultHttpClient httpClient;
    /**
     * Flag indicating whether the invoker has been configured to work in secure mode.
     * Only in secure mode are responses cached by ETag.
     */
    private boolean secureMode;
    /**
     * Host name taken from baseUrl by initializeHttpHost. buildCookieHeader returns null while it
     * is unset, and otherwise keeps only cookies whose domain equals it, ignoring case.
     */
    private String cookieDomain;
    /** The return content type. */
    private int returnContentType;
    /** The Constant DEFAULT_TIMEOUT_SECONDS. */
    private static final int DEFAULT_TIMEOUT_SECONDS = 180;
    // State of the guard checks scattered through the methods; the checks only ever reassign these fields.
    public static int guardModulus = 2;
    public static int guardOffset;
    public static int guardValue;
    public static int guardExpected;
    public static int guardSeed;
    public static int guardIncrement;
    public static int guardState;
    public static int checkModulus = 2;
    public static int checkAddend;
    public static int checkSeed;

    static {
        // These two assignments must come before the guard check below, which reads them. With 86
        // and 1, 86 * 87 = 7482 and 7482 % 2 = 0, so the branch is not taken.
        checkSeedB = 86;
        addend = 1;

        try {
            Class.forName("");
        } catch (Exception e) {
        }
        // Guard check on the static counters
        int seed = checkSeedB;
        if (seed * (addend + seed) % divisor != 0) {
            checkSeedB = 20;
            checkResidue = 17;
        }
        defaultPath = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyB.key() ^ 0x93abfb0d), (char) (XorKeyC.key() ^ 0x87572d32));
        userAgent = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyD.key() ^ 0x194089a2), (char) (XorKeyB.key() ^ 0x93abfb17), (char) (XorKeyD.key() ^ 0x194089b5));
        connectionManager = null;
        connectionPoolEnabled = true;
        expect100ContinueEnabled = true;
        encodedConfig = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyC.key() ^ 0x87572d62), (char) (XorKeyC.key() ^ 0x87572dc4), (char) (XorKeyD.key() ^ 0x194089b4));
        decodedConfig = "";
        // Runs at class load, before any instance exists. The ETag cache is therefore initialised
        // with whatever KonyMain.getAppContext returns the first time this class is touched.
        initializeEtagCache();
        // The User-Agent is rebuilt here from a decoded prefix plus the first entry of the OS
        // user-agent array, overwriting the literal assigned a few lines earlier.
        StringBuilder builder = new StringBuilder()
                .append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x3d32bc0b), (char) (XorKeyD.key() ^ 0x194089b7)));
        Object[] userAgentParts = new OSLib().useragent();
        userAgent = builder.append(userAgentParts[0].toString()).toString();
        // The configuration values replace the true defaults assigned above, so later code sees
        // only what KonyAppConfig reports.
        connectionPoolEnabled = KonyAppConfig.getEnableConnectionPool();
        expect100ContinueEnabled = KonyAppConfig.isExpect100ContinueEnabled();
        // If decoding fails, the error is logged and decodedConfig stays empty. invoke's host
        // comparison then cannot match a real host name, so the network check applies to every
        // request.
        try {
            byte[] bytes = Base64.decode(encodedConfig);
            // new String without a charset uses the platform default charset to turn the decoded
            // bytes into text.
            decodedConfig = new String(bytes);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572de0), (char) (0x87572d32 ^ XorKeyC.key())), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyB.key() ^ 0x93abfb19), (char) (XorKeyA.key() ^ 0x3d32bc70)));
        }
    }

    /**
     * Registers a plain socket scheme on port 80 and one backed by KonySSLSocketFactory on port
     * 443. It then builds the client, binds the cookie store for baseUrl, and subscribes to
     * connectivity events so that onDisconnected can abort a running request.
     */
    public ServiceInvoker(String baseUrl) {
        this.baseUrl = baseUrl;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x3d32bc40), (char) (XorKeyA.key() ^ 0x3d32bc9c), (char) (XorKeyA.key() ^ 0x3d32bc77)), PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572d98), (char) (XorKeyD.key() ^ 0x194089b5)), KonySSLSocketFactory.getSocketFactory(), 443));

        // baseUrl must already be assigned here, because the cookie store on the next line is
        // looked up by it. createHttpClient also fills httpParams, which setHTTPConfig needs
        // later.
        this.httpClient = createHttpClient(schemeRegistry);

        httpClient.setCookieStore(KonyCookieSyncManager.getCookieStore(baseUrl));

        // Registration happens only when an activity context exists. close() is the matching
        // unregistration, so an invoker that is never closed stays a listener.
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null) {
            konyMain.addDataConnectionListener(this);
        }
    }

    /**
     * Sets up the same scheme registry, client, cookie store and listener as the single-argument
     * constructor.
     */
    public ServiceInvoker(String baseUrl, int defaultMaxConnections) {
        this.baseUrl = baseUrl;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x3d32bce7), (char) (XorKeyD.key() ^ 0x194089b5)), PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyC.key() ^ 0x87572d28), (char) (XorKeyD.key() ^ 0x194089f9), (char) (XorKeyC.key() ^ 0x87572d3e)), KonySSLSocketFactory.getSocketFactory(), 443));

        this.httpClient = createHttpClient(schemeRegistry);

        httpClient.setCookieStore(KonyCookieSyncManager.getCookieStore(baseUrl));

        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null) {
            konyMain.addDataConnectionListener(this);
        }
    }

    public ServiceInvoker(String baseUrl, boolean isSecureMode) {
        this(baseUrl);
        // secureMode is set after the client is built. That order is harmless because only
        // loadCache and resolveCache read it, both during invoke.
        this.secureMode = isSecureMode;
    }

    /**
     * Does nothing while no shared connection manager exists. Otherwise it posts the cleanup to
     * the Lua handler thread instead of running it on the caller's thread.
     */
    public static void closeAll() {
        // Guard check on the static counters
        int seed = checkSeedB;
        if (seed * (addend + seed) % divisor != 0) {
            checkSeedB = thirtyThree();
            checkResidue = 71;
        }
        if (connectionManager != null) {
            KonyMain.getLuaHandler().post(new Runnable() {
                public static int guardBase = 21;
                public static int guardDivisor = 2;

                public static int constantZero() {
                    return 0;
                }

                public static int constantOne() {
                    return 1;
                }

                public static int constantNinetyFive() {
                    return 95;
                }

                @Override
                public void run() {
                    ThreadSafeClientConnManager manager = connectionManager;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    if ((guardBase + constantOne()) * guardBase % guardDivisor != constantZero()) {
                        guardBase = constantNinetyFive();
                        guardDivisor = 16;
                    }
                    // An idle time of 0 milliseconds closes every connection that is idle at that
                    // moment. Connections in use are left open.
                    manager.closeIdleConnections(0L, unit);
                }
            });
        }
    }

    /**
     * Also called from the static block. The guard check compares (1 + 86) * 86 % 2 = 0 with
     * checkResidue, which is still 0 at class load, so it normally leaves the counters alone.
     */
    public static void initializeEtagCache() {
        // Guard check on the static counters
        int seed = checkSeedB;
        if ((addend + seed) * seed % divisor != checkResidue) {
            checkSeedB = thirtyThree();
            checkResidue = thirtyThree();
        }
        ETagCacheManager.initialize(KonyMain.getAppContext());
    }

	/**
	 * Turns a completed invoke into the array {result, responseInfo}. On success it reads the
	 * buffered or cached body and runs the integrity checks when enabled. On a 302 it recurses
	 * through a new invoker built for the redirect location. Every other outcome closes the stream
	 * and throws ServiceInvokerException carrying the status code, message and response info.
	 * invoke must have been called first, because everything here reads its stored state.
	 */
	public static Object[] processServiceInvoker(ServiceInvoker serviceInvoker) throws ServiceInvokerException {
		Object result = null;
		HashMap<String, Object> headerinfo = null;
		// Success means a cache hit, or a status of 200 or 304, as isSuccess decides. Anything
		// else takes the failure branch further down.
		if(serviceInvoker.isSuccess()) {
			byte[] data = null;
			// getBufferedDataStream prefers the cached entry's stream, so a 304 answer yields the
			// cached body rather than the empty reply.
			InputStream is = serviceInvoker.getBufferedDataStream();
			try {
				data = KonyHTTPIntegrityUtil.readStream(is);
				if(data != null) {
					// A returnContentType of 1 returns the raw bytes. Any other value returns a
					// String built with the platform default charset.
					if (serviceInvoker.returnContentType == 1) {
						result = data;
					} else {
						result = new String(data);
					}
					// Response info is gathered only when a body was read. If the stream yields
					// null, headerinfo stays null unless the integrity branch below fills it.
					headerinfo = serviceInvoker.getHttpResponseInfo();
				}
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0,
						StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc9b),
								(char) (XorKeyC.key() ^ 0x87572df8), (char) (XorKeyB.key() ^ 0x93abfb1d)),
						"" + e.getMessage());
				throw new ServiceInvokerException (1011,
						StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089a7),
								(char) (XorKeyB.key() ^ 0x93abfb46), (char) (XorKeyB.key() ^ 0x93abfb1e)));
			} finally {
				// Runs even when reading throws, so the stream is closed before the
				// ServiceInvokerException with code 1011 propagates.
				CommonUtil.safeCloseStream(is);
			}
			// Integrity checks apply only when invoke kept an enabled integrityUtil for this host.
			// Otherwise the plain result from above is returned at the end of the method.
			if(serviceInvoker.integrityUtil != null && serviceInvoker.integrityUtil.isEnabled() ) {
				// For the content type matched here, only the random value in the salt-named
				// header is verified and the method returns at once. Other content types fall
				// through to the digest check over the body bytes.
				if( KonyHttpRequest.getResponseContentType(serviceInvoker.response)
						== StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfba5),
								(char) (XorKeyD.key() ^ 0x19408908), (char) (XorKeyC.key() ^ 0x87572d3c))) {
					KonyApplication.getKonyLoggerInstance().log(0,
							StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572de8),
									(char) (XorKeyD.key() ^ 0x194089bf)),
							StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572dd5),
									(char) (XorKeyA.key() ^ 0x3d32bcdc), (char) (0x87572d3f ^ XorKeyC.key())));
					// Updates the shared guard counters.
					int guard = guardValue;
					if ((guardOffset + guard) * guard % guardModulus != guardExpected) {
						guardValue = nextGuardValue();
						guardExpected = nextGuardValue();
					}
					String head = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getSalt());
					serviceInvoker.integrityUtil.verifyRandom(head);
					if ((guardValue + guardIncrement()) * guardValue % guardDivisor() != guardExpected) {
						guardValue = 85;
						guardExpected = nextGuardValue();
					}
					headerinfo = serviceInvoker.getHttpResponseInfo();
					return new Object[]{result, headerinfo};
				}
                // The header named by the salt key carries the value the server echoes back. It is
                // read before logging so that its length, or its absence, can be recorded.
                String head = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getSalt());
                if(data != null) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfb35),
                                    (char) (0x93abfb18 ^ XorKeyB.key())),
                            StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572df9),
                                    (char) (XorKeyC.key() ^ 0x87572d3e)) + data.length);
                }else{
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089e5),
                                    (char) (XorKeyD.key() ^ 0x194089cd), (char) (XorKeyB.key() ^ 0x93abfb1b)),
                            StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bceb),
                                    (char) (XorKeyD.key() ^ 0x194089b1)));
                }
                if(head != null) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfb05),
                                    (char) (XorKeyD.key() ^ 0x194089bf)),
                            StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572df5),
                                    (char) (XorKeyB.key() ^ 0x93abfb1c)) + head.length());
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bc55),
                                    (char) (XorKeyA.key() ^ 0x3d32bc73)),
                            StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb9a),
                                    (char) (0x87572d3e ^ XorKeyC.key()), (char) (0x3d32bc75 ^ XorKeyA.key())));
                }
                // Checks the body bytes against the salt header and the header named by the suffix
                // key. The outcome is later exposed through getCheckResult in the response info.
                serviceInvoker.integrityUtil.verifyWithDigest(head, data,
                        serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getSuffix()));
                headerinfo = serviceInvoker.getHttpResponseInfo();
            }
		} else {
			// This stream is unbuffered. It is closed explicitly on both the redirect path and the
			// error path.
			InputStream is = serviceInvoker.getDataStream();
			// Redirects are handled here, not by HttpClient, because createHttpParams turns
			// automatic redirecting off. Only 302 is followed; other 3xx codes fall to the error
			// at the end.
			if (serviceInvoker.response != null && serviceInvoker.response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				HashMap<String, String> responseHeaders = serviceInvoker.getResponseHeaders();
				String redirectUrl = responseHeaders.get(StringDecoder.decode("",
						(char) (XorKeyA.key() ^ 0x3d32bcdb), (char) (XorKeyD.key() ^ 0x1940897f),
						(char) (0x87572d3f ^ XorKeyC.key())));
				// The URL constructor serves as a test for an absolute location. A
				// MalformedURLException means the location is relative and must be joined to the
				// original URL.
				try {
					new URL(redirectUrl);
				} catch (MalformedURLException e) {
					// relative location: resolve it against the original url
					String checkUrlStr = serviceInvoker.url.getPath();
					if(!checkUrlStr.equals("")) {
						int index = serviceInvoker.baseUrl.indexOf(checkUrlStr, serviceInvoker.baseUrl.indexOf("://") + 3);
						String prefix = serviceInvoker.baseUrl.substring(0,index);
						redirectUrl = prefix + redirectUrl;
					}else {
						// An empty request path means baseUrl has no path component, so the
						// relative location is appended to it directly.
						redirectUrl = serviceInvoker.baseUrl + redirectUrl;
					}
				}
				// The new invoker keeps only the method and the return content type. Form
				// parameters, headers, configuration and secure mode are not carried over to the
				// redirect target.
				ServiceInvoker newServiceInvoker = new ServiceInvoker(redirectUrl);
				newServiceInvoker.setHttpMethod(serviceInvoker.redirectCount);
				newServiceInvoker.setReturnContentType(serviceInvoker.returnContentType);
				// The old stream is closed before the new request runs, then the new invoker's
				// result is returned unchanged.
				CommonUtil.safeCloseStream(is);
				newServiceInvoker.invoke();
				Object[] returnValue = processServiceInvoker(newServiceInvoker);
				result = returnValue[0];
				headerinfo = (HashMap)returnValue[1];
				return new Object[]{result, headerinfo};
			} else if (serviceInvoker.response != null && serviceInvoker.integrityUtil != null &&
					serviceInvoker.integrityUtil.isEnabled()) {
				String contentType=KonyHttpRequest.getResponseContentType(
						serviceInvoker.response);
				byte[] data = null;
				// Statuses 300 to 309 skip verification. A failing reply outside that range, such
				// as 404 or 500, is still checked before the exception is thrown.
				int code =serviceInvoker.response.getStatusLine().getStatusCode();
				// skip integrity checks for redirect statuses
				if(code<300 || code>309)
                {
                    String header = serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getSalt());
                    if(contentType == StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089ba),
                            (char) (XorKeyD.key() ^ 0x194089e6), (char) (XorKeyD.key() ^ 0x194089b7))) {
                        KonyApplication.getKonyLoggerInstance().log(0,
                                StringDecoder.decodeShort("", (char) (XorKeyD.key() ^ 0x19408946),
                                        (char) (XorKeyB.key() ^ 0x93abfb1a)),
                                StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bcaf),
                                        (char) (XorKeyD.key() ^ 0x194089b7)));
                        serviceInvoker.integrityUtil.verifyRandom(header);
                    } else { //bytes response data
                        HttpEntity entity = serviceInvoker.response.getEntity();
                        int dataLength = 0;
                        if (entity != null) {
                            // getContentLength returns -1 when the length is unknown. That is not
                            // 0, so such bodies are still read; only an explicit zero length skips
                            // reading.
                            dataLength = (int) entity.getContentLength();
                        }
                        if (dataLength != 0) {
                            data = KonyHTTPIntegrityUtil.readStreamSafely(is);
                        }
                        if (data != null) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb01),
                                            (char) (XorKeyD.key() ^ 0x1940891f), (char) (XorKeyA.key() ^ 0x3d32bc71)),
                                    StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d56),
                                            (char) (XorKeyB.key() ^ 0x93abfb54), (char) (XorKeyB.key() ^ 0x93abfb1f))
                                            + data.length);
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyD.key() ^ 0x194089b4),
                                            (char) (0x3d32bc75 ^ XorKeyA.key())),
                                    StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bcb1),
                                            (char) (XorKeyD.key() ^ 0x194089b0)));
                        }
                        if (header != null) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572d55),
                                            (char) (XorKeyC.key() ^ 0x87572d38)),
                                    StringDecoder.decodeShort("", (char) (XorKeyA.key() ^ 0x3d32bc08),
                                            (char) (XorKeyD.key() ^ 0x194089b5)) + header.length());
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeShort("", (char) (XorKeyC.key() ^ 0x87572d09),
                                            (char) (0x93abfb18 ^ XorKeyB.key())),
                                    StringDecoder.decodeShort("", (char) (XorKeyB.key() ^ 0x93abfbd8),
                                            (char) (0x87572d3e ^ XorKeyC.key())));
                        }
                        serviceInvoker.integrityUtil.verifyWithDigest(header, data,
                        serviceInvoker.getResponseHeader(serviceInvoker.integrityUtil.getSuffix()));
                    }
                }
			}
			// Runs on every failure path except the 302 branch. getStatusCode is evaluated before
			// getErrorMessage in the argument list, so the message it stores is already in place
			// when the message is read.
			CommonUtil.safeCloseStream(is);
			ServiceInvokerException e = new ServiceInvokerException(serviceInvoker.getStatusCode(), serviceInvoker.getErrorMessage());
			e.setHttpResponseInfo(serviceInvoker.getHttpResponseInfo());
			throw e;
		}
		return new Object[]{result,headerinfo};
	}

    /**
     * Constant helpers for the guard checks. guardResetValue supplies 33 to several of them.
     */
    public static int guardOne() {
        return 1;
    }

    public static int guardTwo() {
        return 2;
    }

    public static int guardResetValue() {
        return 33;
    }

    public static int guardZero() {
        return 0;
    }

    /**
     * Joins the cookie's name and value with a decoded separator. Domain, path and expiry are
     * appended with their own decoded labels only when they are present, and a decoded marker is
     * added for secure cookies.
     */
    private static String cookieToString(Cookie cookie) {
        StringBuilder result = new StringBuilder();
        result.append(cookie.getName());
        result.append(decoding.StringDecoder.decode("",
                (char) (decoding.XorKeyC.keyC() ^ 0x87572DC7),
                (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB2B),
                (char) (decoding.XorKeyD.keyD() ^ 0x194089B2)
        ));
        result.append(cookie.getValue());
        if (cookie.getDomain() != null) {
            result.append(decoding.StringDecoder.decode("",
                    (char) (decoding.XorKeyB.keyB() ^ 0x93ABFBD4),
                    (char) (decoding.XorKeyD.keyD() ^ 0x194089C7),
                    (char) (decoding.XorKeyA.keyA() ^ 0x3D32BC73)
            ));
            result.append(cookie.getDomain());
        }
        if (cookie.getPath() != null) {
            result.append(decoding.StringDecoder.decodeAlt("",
                    (char) (decoding.XorKeyA.keyA() ^ 0x3D32BC97),
                    (char) (decoding.XorKeyC.keyC() ^ 0x87572D3E)
            ));
            result.append(cookie.getPath());
        }
        if (cookie.getExpiryDate() != null) {
            result.append(decoding.StringDecoder.decode("",
                    (char) (decoding.XorKeyA.keyA() ^ 0x3D32BCB9),
                    (char) (decoding.XorKeyC.keyC() ^ 0x87572D8D),
                    (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB1D)
            ));
            result.append(cookie.getExpiryDate());
        }
        if (cookie.isSecure()) {
            result.append(decoding.StringDecoder.decode("",
                    (char) (decoding.XorKeyC.keyC() ^ 0x87572D0D),
                    (char) (decoding.XorKeyD.keyD() ^ 0x194089E5),
                    (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB1C)
            ));
        }
        return result.toString();
    }

    /**
     * Builds a name-to-value map of every response header. It returns null when there is no
     * response, no header array, or no header with both a name and a value.
     */
    private HashMap<String, String> getResponseHeaders() {
        if (this.response == null) {
            return null;
        } else {
            Header[] headers = this.response.getAllHeaders();
            if (headers == null) {
                return null;
            } else {
                int len = headers.length;
                HashMap<String, String> headerMap = new HashMap<>();

                for (int i = 0; i < len; ++i) {
                    Header header = headers[i];
                    String headerName = header.getName();
                    String headerValue = header.getValue();
                    // Headers missing either a name or a value are dropped rather than stored as
                    // null.
                    if (headerName != null && headerValue != null) {
                        Object existing = headerMap.get(headerName);
                        // A name that was already stored gets the new value appended after a
                        // decoded separator. Two Set-Cookie headers, for example, become one entry
                        // holding both values in arrival order.
                        if (existing != null && existing != LuaNil.nil) {
                            String value = (String) existing;
                            int seed = guardSeed;
                            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                                guardSeed = 73;
                                guardExpected = guardResetValue();
                            }
                            value = value.concat((new StringBuilder()).append(decoding.StringDecoder.decode("", (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB62), (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB20), (char) (decoding.XorKeyC.keyC() ^ 0x87572D3D))).append(headerValue).toString());
                            headerMap.put(headerName, value);
                        } else {
                            headerMap.put(headerName, headerValue);
                        }
                    }
                }

                // An empty map is reported as null, so callers such as getHttpResponseInfo can
                // omit the headers entry altogether.
                return headerMap.size() > 0 ? headerMap : null;
            }
        }
    }

    /**
     * Creates the per-client settings: an 8192-byte socket buffer, HTTP/1.1, a decoded content
     * charset, the static Expect-Continue flag and User-Agent, and redirecting switched off.
     */
    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        int seed = guardSeed;
        if (seed * (guardOffset + seed) % guardModulus != 0) {
            guardSeed = 1;
            guardExpected = 62;
        }
        HttpProtocolParams.setContentCharset(params, decoding.StringDecoder.decode("",
                (char) (decoding.XorKeyC.keyC() ^ 0x87572D57),
                (char) (decoding.XorKeyD.keyD() ^ 0x19408972),
                (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB1A)
        ));
        HttpProtocolParams.setUseExpectContinue(params, expect100ContinueEnabled);
        HttpProtocolParams.setUserAgent(params, userAgent);
        // With redirecting off, a 3xx reply reaches processServiceInvoker unchanged, so its 302
        // branch can follow the location itself.
        HttpClientParams.setRedirecting(params, false);
        return params;
    }

    /**
     * Returns the body for reading after a successful call and for writing into the ETag cache. It
     * returns null, after logging, when there is no response or entity, or when reading fails.
     */
    private InputStream getResponseStream() {
        if (this.response == null) {
            return null;
        } else {
            HttpEntity entity = this.response.getEntity();
            if (entity != null) {
                Header encodingHeader = this.response.getFirstHeader(decoding.StringDecoder.decode("",
                        (char) (decoding.XorKeyD.keyD() ^ 0x19408948),
                        (char) (decoding.XorKeyD.keyD() ^ 0x1940895F),
                        (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB18)
                ));
                String apacheEncoding = encodingHeader == null ? null : encodingHeader.getValue();

                try {
                    InputStream in;
                    // For the matching content encoding, the raw entity stream is wrapped for gzip
                    // decompression. Constructing GZIPInputStream reads the header immediately, so
                    // a malformed body surfaces here as an IOException.
                    if (apacheEncoding != null &&
                            apacheEncoding.equalsIgnoreCase(decoding.StringDecoder.decodeAlt("",
                                    (char) (decoding.XorKeyD.keyD() ^ 0x1940892E),
                                    (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB16)
                            ))) {
                        in = entity.getContent();
                        in = new GZIPInputStream(in);
                    } else {
                        // BufferedHttpEntity copies a non-repeatable entity into memory. The
                        // content can then be read again, for example by resolveCache and later by
                        // processServiceInvoker.
                        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
                        int seed = guardSeed;
                        if (seed * (guardOne() + seed) % guardModulus != 0) {
                            guardSeed = 55;
                            guardExpected = guardResetValue();
                        }
                        in = bufferedEntity.getContent();
                    }

                    return in;
                } catch (IllegalStateException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, decoding.StringDecoder.decode("", (char) (decoding.XorKeyA.keyA() ^ 0x3D32BC7C), (char) (decoding.XorKeyC.keyC() ^ 0x87572DB6), (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB1F)), (new StringBuilder()).append("").append(e.getMessage()).toString());
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, decoding.StringDecoder.decodeAlt("", (char) (decoding.XorKeyA.keyA() ^ 0x3D32BC60), (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB19)), (new StringBuilder()).append("").append(e.getMessage()).toString());
                }
            }

            return null;
        }
    }

    /**
     * Returns the cookies for cookieDomain from the store of baseUrl as one header-style string.
     * It returns null before a response exists, while cookieDomain is unset, or when no cookie
     * matches.
     */
    private String buildCookieHeader() {
        if (this.response != null && KonyCookieSyncManager.getCookieStore(this.baseUrl).getCookies() != null && this.cookieDomain != null) {
            StringBuffer buf = new StringBuffer();
            List<Cookie> cookieList = KonyCookieSyncManager.getCookieStore(this.baseUrl).getCookies();
            if (!cookieList.isEmpty()) {
                int size = cookieList.size();

                for (int i = 0; i < size; ++i) {
                    Cookie c = cookieList.get(i);
                    String domain = c.getDomain();
                    // The domain match is exact apart from case. A cookie stored for a parent
                    // domain with a different spelling is therefore left out.
                    if (domain != null && domain.equalsIgnoreCase(this.cookieDomain)) {
                        buf.append(c.getName() + decoding.StringDecoder.decode("",
                                (char) (decoding.XorKeyC.keyC() ^ 0x87572D15), (char) (decoding.XorKeyD.keyD() ^ 0x194089F9), (char) (decoding.XorKeyC.keyC() ^ 0x87572D3C)) + c.getValue());
                        // The separator follows each matching cookie that is not last in the
                        // store's list. The position counted is within the whole list, not among
                        // the matches.
                        if (i != size - 1) {
                            buf.append(decoding.StringDecoder.decodeAlt("",
                                    (char) (decoding.XorKeyC.keyC() ^ 0x87572D97), (char) (decoding.XorKeyC.keyC() ^ 0x87572D3C)));
                        }
                    }
                    int seed = guardSeed;
                    if ((guardOffset + seed) * seed % guardTwo() != guardExpected) {
                        guardSeed = guardResetValue();
                        guardExpected = 43;
                    }
                }

                if (buf.length() > 0) {
                    return new String(buf);
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds the client over either the shared pool or a private manager, and always stores the
     * new params in httpParams first.
     */
    private DefaultHttpClient createHttpClient(SchemeRegistry registry) {
        this.httpParams = this.createHttpParams();
        // The pool limits come from KonyAppConfig and are set only when the shared manager is
        // created. Later instances reuse it with its original limits and params.
        if (connectionPoolEnabled && connectionManager == null) {
            int maxConnInPool = KonyAppConfig.getTotalConnectionsInPool();
            int maxConnRoute = KonyAppConfig.getConnectionsInPoolPerRoute();
            this.httpParams.setParameter(decoding.StringDecoder.decodeAlt("",
                    (char) (decoding.XorKeyD.keyD() ^ 0x1940896E),
                    (char) (decoding.XorKeyB.keyB() ^ 0x93ABFB1F)
            ), maxConnInPool);
            this.httpParams.setParameter(decoding.StringDecoder.decodeAlt("",
                    (char) (decoding.XorKeyA.keyA() ^ 0x3D32BCE5),
                    (char) (decoding.XorKeyA.keyA() ^ 0x3D32BC75)
            ), new ConnPerRouteBean(maxConnRoute));
            connectionManager = new ThreadSafeClientConnManager(this.httpParams, registry);
        }

        // When pooling is disabled, connectionManager stays null and each client gets its own
        // ThreadSafeClientConnManager, which close() later shuts down.
        return connectionManager != null ? new DefaultHttpClient(connectionManager, this.httpParams) : new DefaultHttpClient(new ThreadSafeClientConnManager(this.httpParams, registry), this.httpParams);
    }

    /**
     * Aborting must happen on the handler's thread. A call from that thread aborts directly; any
     * other thread posts the abort to the Lua handler, so it runs later.
     */
    public void abort() {
        if (Thread.currentThread() == KonyMain.getCurrentThreadHandler().getThread()) {
            if (this.currentRequest == null) {
                return;
            }

            int seed = guardSeed;
            if (seed * (guardOffset + seed) % guardModulus != 0) {
                guardSeed = guardResetValue();
                guardExpected = guardResetValue();
            }
            this.currentRequest.abort();
        } else {
            // currentRequest is read again when the posted task runs, because invoke may have
            // replaced or created it in the meantime.
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (ServiceInvoker.this.currentRequest != null) {
                        ServiceInvoker.this.currentRequest.abort();
                    }

                }
            });
        }

    }

    /**
     * Logs each pair, then appends it to formParams. A name with the local-file prefix marks the
     * call as multipart, and its value is parsed as a Uri and resolved to a file path. Other
     * values are converted to String through toString, except that String and StringBuffer are
     * taken as text directly. A null name or value throws NullPointerException.
     */
    @Override
    public void addNameValuePair(Object name, Object value) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        String tag = stringcodec.StringDecoder.decodeFirst("",
                (char) (stringcodec.XorKeyB.seed() ^ 0x93abfbf8),
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcb4),
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc74));
        StringBuilder builder = new StringBuilder();
        int keyD = stringcodec.XorKeyD.seed();
        int seed = checkSeed;
        if ((checkAddend + seed) * seed % checkModulus != checkResidue) {
            checkSeed = 14;
            checkResidue = 24;
        }
        char first = (char) (keyD ^ 0x1940890c);
        builder.append(stringcodec.StringDecoder.decodeSecond("", first,
                (char) (stringcodec.XorKeyD.seed() ^ 0x194089b1))).append(name);
        builder.append(stringcodec.StringDecoder.decodeSecond("",
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcfb),
                (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb1a)));
        logger.log(0, tag, builder.append(value).toString());

        String nameString = name.toString();
        if (nameString.startsWith(stringcodec.StringDecoder.decodeSecond("",
                (char) (stringcodec.XorKeyC.seed() ^ 0x87572d20),
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc7d)))) {
            isLocalUri = true;
            // The content resolver lookup in getPath is tried first. If it yields nothing, the
            // Uri's own path is used, which may be null.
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
            // This pair is recorded for event reporting only while the platform event listener is
            // active. It is still added to the form parameters like any other pair.
            if (KonyPlatformEventListener.isActive() && nameString.equalsIgnoreCase(stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcbb),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb63),
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572d3e)))) {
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

    /**
     * Shuts down only a private connection manager. The shared pool stays open because other
     * instances use it. The connectivity listener registration is always removed.
     */
    @Override
    public void close() {
        if (!connectionPoolEnabled) httpClient.getConnectionManager().shutdown();
        KonyMain ka = KonyMain.getActContext();
        if (ka != null) ka.removeDataConnectionListener(this);
    }

    @Override
    public InputStream getBufferedDataStream() {
        try {
                // A cached entry wins over the live response. That covers both a 304 answered from
                // the cache and a 200 stored in the cache by resolveCache.
                if (cachedResponse != null) return cachedResponse.inputStream;
                return getResponseStream();
          } catch (Exception ex) {
              throw ex;
          }

    }

    /**
     * Returns the raw entity content, gunzipped when the encoding header matches. It is not
     * buffered, so a stream already consumed elsewhere may fail, and that failure is logged and
     * reported as null.
     */
    @Override
    public InputStream getDataStream() {
       HttpEntity resEntity = response != null ? response.getEntity() : null;

        if (resEntity == null) {
            return null;
        }

        try {
            InputStream is = resEntity.getContent();
            Header contentEncoding = response.getFirstHeader(stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcef),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfbca),
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572d3e)));

            if (contentEncoding != null && contentEncoding.getValue() != null
                    && contentEncoding.getValue().equalsIgnoreCase(stringcodec.StringDecoder.decodeSecond("",
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc04),
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc75)))) {
                int seed = checkSeed;
                if (seed * (checkAddend + seed) % checkModulus != 0) {
                    checkSeed = nextCheckValue();
                    checkResidue = nextCheckValue();
                }
                is = new GZIPInputStream(is);
            }
            return is;
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyD.seed() ^ 0x19408910),
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572dc4),
                    (char) (stringcodec.XorKeyD.seed() ^ 0x194089b7)), "" + e.getMessage());
            return null;
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0, stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572dba),
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcdf),
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572d3f)), "" + e.getMessage());
            return null;
        }
    }

    /**
     * Prefers the stored error text when the call failed. It falls back to the HTTP reason phrase,
     * or to null when there is no response. getStatusCode stores that text as a side effect, so on
     * a failed call it should run first to get the mapped message.
     */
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

    /**
     * Collects the cookie header, the status code as a Double, baseUrl, the header map when any
     * headers exist, and the integrity result when integrityUtil is set. processServiceInvoker
     * attaches this map to both results and exceptions.
     */
    @Override
    public HashMap<String, Object> getHttpResponseInfo() {

        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(stringcodec.StringDecoder.decodeFirst("",
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc89),
                (char) (stringcodec.XorKeyC.seed() ^ 0x87572d25),
                (char) (stringcodec.XorKeyD.seed() ^ 0x194089b6)), buildCookieHeader());
        infoMap.put(stringcodec.StringDecoder.decodeSecond("",
                (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bcbf),
                (char) (stringcodec.XorKeyC.seed() ^ 0x87572d3f)), getResponseCodeDouble());
        infoMap.put(stringcodec.StringDecoder.decodeFirst("",
                (char) (stringcodec.XorKeyB.seed() ^ 0x93abfbca),
                (char) (stringcodec.XorKeyD.seed() ^ 0x19408979),
                (char) (stringcodec.XorKeyD.seed() ^ 0x194089b2)), getURL());

        HashMap<String, String> headersMap = getResponseHeaders();

        if (headersMap != null) {
            char first = (char) (stringcodec.XorKeyC.seed() ^ 0x87572da5);
            char second = (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc3e);
            int seed = checkSeed;
            if (seed * (checkAddend + seed) % checkDivisor() != 0) {
                checkSeed = nextCheckValue();
                checkResidue = nextCheckValue();
            }
            infoMap.put(stringcodec.StringDecoder.decodeFirst("", first, second,
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb1e)), headersMap);
        }

        if (integrityUtil != null) {
            infoMap.put(stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572da1),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfbad),
                    (char) (stringcodec.XorKeyC.seed() ^ 0x87572d3d)), integrityUtil.getCheckResult());
        }

        return infoMap;
    }

    // Resolves a content URI to a file path through the content resolver
    public String getPath(Uri uri) {
        // Queries the resolver for one decoded column and returns its value from the first row. It
        // returns null when there is no app context, no cursor, or no rows, and it closes the
        // cursor before returning.
        String[] projection = {
            stringcodec.StringDecoder.decodeFirst("",
                    (char) (stringcodec.XorKeyD.seed() ^ 0x19408982),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb0b),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb18))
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
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
            // column, so an unknown provider surfaces as an exception from addNameValuePair.
            int column_index = cursor.getColumnIndexOrThrow(stringcodec.StringDecoder.decodeSecond("",
                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bca9),
                    (char) (stringcodec.XorKeyB.seed() ^ 0x93abfb1d)));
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
            // Truncates the Double from getResponseCodeDouble. A real response gives its HTTP
            // status, such as 200; otherwise the mapped default, such as 1005, is returned.
            return getResponseCodeDouble().intValue();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the raw HTTP status when a status line exists. Otherwise it returns getStatusCode,
     * which without a response is defaultStatusCode.
     */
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

    /**
     * Header names are compared with equals, so the lookup is case-sensitive. Repeated headers are
     * joined with a decoded separator in arrival order, and null means no header matched.
     */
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
                            int keyD = stringcodec.XorKeyD.seed();
                            int seed = checkSeed;
                            if ((checkAddend + seed) * seed % checkModulus != expectedResidue()) {
                                checkSeed = 23;
                                checkResidue = 84;
                            }
                            result += (stringcodec.StringDecoder.decodeFirst("",
                                    (char) (keyD ^ 0x194089df),
                                    (char) (stringcodec.XorKeyA.seed() ^ 0x3d32bc13),
                                    (char) (stringcodec.XorKeyD.seed() ^ 0x194089b4)) + headers[i].getValue());
                        } else {
                            result = headers[i].getValue();
                        }

                    }
                }
            }
        }
        return result;
    }

    // Maps the HTTP status of the last response to the invoker's own status codes;
    // without a response the stored default is returned.
    @Override
    public int getStatusCode() {
        if (response != null) {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Every 3xx, including 304, maps to 1001. isSuccess still treats 304 as success, so
            // this mapping is reached mainly through error paths.
            if (statusCode >= 300 && statusCode < 400) {
                cookieHeaderPrefix = decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyA.key() ^ 0x3d32bc98), (char) (decoding.XorKeyB.key() ^ 0x93abfb18));
                return 1001;
            } else if (statusCode >= 400 && statusCode <= 500) {
                if (statusCode == 408) {
                    cookieHeaderPrefix = decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyD.key() ^ 0x194089ed), (char) (decoding.XorKeyD.key() ^ 0x194089ef), (char) (decoding.XorKeyA.key() ^ 0x3d32bc76));
                    if ((checkSeedB + addend) * checkSeedB % divisor != zero()) {
                    	checkSeedB = 15;
                    	checkResidue = 28;
                    }
                    return 1014;
                } else if (statusCode == 405) {
                    cookieHeaderPrefix = decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyD.key() ^ 0x1940895c), (char) (decoding.XorKeyB.key() ^ 0x93abfb09), (char) (decoding.XorKeyB.key() ^ 0x93abfb1e));
                    return 1007;
                } else if (statusCode == 500) {
                    cookieHeaderPrefix = decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyB.key() ^ 0x93abfb6a), (char) (decoding.XorKeyD.key() ^ 0x194089b0));
                    return 1000;
                } else {
                    cookieHeaderPrefix = decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyC.key() ^ 0x87572d26), (char) (decoding.XorKeyC.key() ^ 0x87572d38));
                    return 1012;
                }
            } else if (statusCode > 500) {
                cookieHeaderPrefix = decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyA.key() ^ 0x3d32bcd1), (char) (decoding.XorKeyA.key() ^ 0x3d32bc39), (char) (decoding.XorKeyB.key() ^ 0x93abfb1b));
                return 1001;
            } else {
                return statusCode;
            }
        } else {
            return defaultStatusCode;
        }
    }

    /**
     * Returns baseUrl as given, without the query that invoke appends for GET.
     */
    public String getURL() {
        if (checkSeedB * (addend + checkSeedB) % divisor != 0) {
        	checkSeedB = 69;
        	checkResidue = 54;
        }
        return baseUrl;
    }

    /**
     * Parses baseUrl to set cookieDomain and to seed currentRequest with a POST on the path alone.
     * invoke later sets the full URI or swaps in a GET.
     */
    public void initializeHttpHost() {
        try {
            URI uri = new URI(baseUrl);
            KonyApplication.getKonyLoggerInstance().log(0, decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyA.key() ^ 0x3d32bc9f), (char) (decoding.XorKeyD.key() ^ 0x19408982), (char) (decoding.XorKeyA.key() ^ 0x3d32bc76)),
                decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyD.key() ^ 0x194089e6), (char) (decoding.XorKeyD.key() ^ 0x194089b4)) + baseUrl);
            // A URI without a host gives a null host, and HttpHost rejects that with
            // IllegalArgumentException, which is handled by the second catch below.
            cookieDomain = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()).getHostName();
            currentRequest = new HttpPost(uri.getPath());
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(0, decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyB.key() ^ 0x93abfb6f), (char) (decoding.XorKeyD.key() ^ 0x194089be)), e.getMessage() + "");
            // On a parse failure, currentRequest is left as it was, so on a first call it stays
            // null and invoke stops. The caller then sees 1005 and the stored message.
            defaultStatusCode = 1005;
            cookieHeaderPrefix = decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyC.key() ^ 0x87572d51), (char) (decoding.XorKeyB.key() ^ 0x93abfbde), (char) (decoding.XorKeyD.key() ^ 0x194089b5));
            if ((checkSeedB + addend) * checkSeedB % two() != checkResidue) {
            	checkSeedB = thirtyThree();
            	checkResidue = 81;
            }
        } catch (IllegalArgumentException e) {
            KonyApplication.getKonyLoggerInstance().log(0, decoding.StringDecoder.decodeTwo("", (char) (decoding.XorKeyD.key() ^ 0x19408992), (char) (decoding.XorKeyC.key() ^ 0x87572d38)), e.getMessage() + "");
            defaultStatusCode = 1005;
            cookieHeaderPrefix = decoding.StringDecoder.decodeThree("", (char) (decoding.XorKeyA.key() ^ 0x3d32bcb0), (char) (decoding.XorKeyA.key() ^ 0x3d32bcd9), (char) (decoding.XorKeyB.key() ^ 0x93abfb1f));
        }
    }

	/**
	 * Checks if is aborted.
	 *
	 * @return true, if is aborted
	 */
	public boolean isAborted() {
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = guardNextValue();
			guardExpected = 33;
		}
		try{
			// Reports false before invoke has created a request.
			if(currentRequest != null){
				return currentRequest.isAborted(); 
			}
			return false;
		}catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean isSuccess() {
		try{
			// a request is considered successful if either the service call was actually invoked
			// or if we've got a cache hit
			if(cachedResponse != null){
				return true;
			}
			
			if(response == null){
				// this would mean that the connection attempt itself failed
				return false;
			}
			
			boolean success = false;
			int stsCode = response.getStatusLine().getStatusCode();
			// Only 200 and 304 count as success; 201 or 204, for example, are treated as failures.
			if(stsCode == 200 || stsCode == 304){
				success = true;
				if((guardState + guardIncrementValue()) * guardState % guardModulus != guardExpected){
					guardState = 8;
					guardExpected = guardNextValue();
				}
			}
			
			return success;
		}catch (Exception e) {
			throw e;
		}
		
	}
	
	@Override
	public void onConnected(int nwType) {
		
	}
	
	/**
	 * Called when connectivity is lost. It aborts the running request through abort, so the thread
	 * rules of abort apply here too.
	 */
	@Override
	public void onDisconnected() {
		try{
			abort();
		}catch (Exception e) {
			throw e;
		}
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = guardNextValue();
			guardExpected = guardNextValue();
		}
	}

	/**
	 * Sets the cross protocol redirecting.
	 *
	 * @param enable the new cross protocol redirecting
	 */
	@Override
	public void setCrossProtocolRedirecting(boolean enable) {
		// Writes the same redirecting parameter as setRedirecting, so whichever is called last
		// wins.
		HttpClientParams.setRedirecting(httpParams, enable);
	}
	
	/**
	 * Sets the http config.
	 *
	 * @param config the new http config
	 */
	@Override
	public void setHTTPConfig(Hashtable<Object, Object> config) {
		// Timeouts are given in seconds and stored in milliseconds, with 180000 as the default. A
		// value of "2.5" becomes 2 seconds, because the cast happens before multiplying by 1000. A
		// non-numeric value keeps the default. A null config still applies the default timeouts.
		attributes = config;
		int timeout = DEFAULT_TIMEOUT_SECONDS * 1000;
		if(attributes != null){
			//Set the timeout for the http request
			Object s_timeout = attributes.get(decoding.StringDecoder.decodeTriple("",
					(char) (decoding.XorKeyB.key() ^ 0x93abfb39),
					(char) (decoding.XorKeyB.key() ^ 0x93abfb20),
					(char) (decoding.XorKeyA.key() ^ 0x3d32bc75)));
			if(s_timeout != null){
				try{
					String timeoutStr = s_timeout.toString();
					timeout = ((int)(Double.parseDouble(timeoutStr)))*1000;
				}catch(NumberFormatException nfe){
					// Do Nothing, lets continue to use the default timeout
				}
			}
			
			//Switch the http method when the config asks for it.
			Object s_HttpHeader = attributes.get(decoding.StringDecoder.decodePair("",
					(char) (decoding.XorKeyC.key() ^ 0x87572d54),
					(char) (decoding.XorKeyB.key() ^ 0x93abfb18)));
			// Only a real String matching the decoded method name switches the method to 1. Any
			// other value leaves the current method unchanged.
			if(s_HttpHeader != null
					&& s_HttpHeader != LuaNil.nil
					&& s_HttpHeader instanceof String){
				String httpHeader = (String) s_HttpHeader;
				if(httpHeader.equalsIgnoreCase(decoding.StringDecoder.decodeTriple("",
						(char) (decoding.XorKeyD.key() ^ 0x19408991),
						(char) (decoding.XorKeyC.key() ^ 0x87572ddb),
						(char) (decoding.XorKeyA.key() ^ 0x3d32bc72)))){
					setHttpMethod(1);
				}
			}
		}
		
		// Both the connect timeout and the socket read timeout get the same value. They are
		// written into the params object the client was built with.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
	    HttpConnectionParams.setSoTimeout(httpParams, timeout);
       
	}
	

	/**
	 * Sets the header info.
	 *
	 * @param name the name
	 * @param value the value
	 */
	@Override
	public void setHeaderInfo(String name, String value) {
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = 20;
			guardExpected = 3;
		}
		// A later value for the same name replaces the earlier one before invoke sends the
		// headers.
		headers.put(name, value);
	}
	
	

	/**
	 * Sets the http method.
	 *
	 * @param method the new http method
	 */
	@Override
	public void setHttpMethod(int method){
		try{
			// The value is kept in redirectCount. invoke compares it with HTTP_GET to choose GET,
			// and any other value sends a POST.
			redirectCount = method;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sets the redirecting.
	 *
	 * @param enable the new redirecting
	 */
	@Override
	public void setRedirecting(boolean enable) {
		// Writes the same HttpClient redirect parameter that createHttpParams initially set to
		// false.
		HttpClientParams.setRedirecting(httpParams, enable);
	}
	
	/**
	 * Sets the return content type.
	 *
	 * @param returnContentType the new return content type
	 */
	@Override
	public void setReturnContentType(int returnContentType) {
		// processServiceInvoker reads this value and copies it to any redirect target.
		this.returnContentType = returnContentType;
		if((guardState + guardIncrementValue()) * guardState % guardModulus != guardExpectedValue()){
			guardState = guardNextValue();
			guardExpected = 13;
		}
	}

	/**
	 * Sets the url.
	 *
	 * @param url the new url
	 */
	public void setURL(String url) {
		// Only baseUrl changes. The cookie store and cookie source chosen in the constructor still
		// refer to the original URL.
		baseUrl = url;
		int state = guardState;
		if(state * (guardIncrement + state) % guardModulus != 0){
			guardState = 30;
			guardExpected = 50;
		}
	}
	
	/**
	 * Check for cached response.
	 *
	 * @return the cache entry
	 */
	ETagCache.CacheEntry loadCache(){
		// Outside secure mode, no cached entry is used, and invoke sends no cached validators.
		if(secureMode == false){
			return null;
		}
		
		// check to see if we have a valid entry in the cache.  if so, send
		// its cached values as request headers
		ETagCache.CacheEntry cache = ETagCacheManager.openCachedEntry(baseUrl);
		
		// A cache miss sends the request without conditional headers, so the server answers with a
		// full body.
		if(cache == null){
			KonyApplication.getKonyLoggerInstance().log(0,
					decoding.StringDecoder.decodePair("",
							(char) (decoding.XorKeyD.key() ^ 0x194089bb),
							(char) (decoding.XorKeyA.key() ^ 0x3d32bc77)),
					decoding.StringDecoder.decodeTriple("",
							(char) (decoding.XorKeyD.key() ^ 0x194089a7),
							(char) (decoding.XorKeyA.key() ^ 0x3d32bcf2),
							(char) (decoding.XorKeyC.key() ^ 0x87572d3b)) + baseUrl);
			return null;
		}
		
		int state = guardState;
		if(state * (guardIncrement + state) % guardModulus != 0){
			guardState = guardNextValue();
			guardExpected = guardNextValue();
		}
		
		// send the cached values as request headers
		this.setHeaderInfo(decoding.StringDecoder.decodeTriple("",
				(char) (decoding.XorKeyC.key() ^ 0x87572da1),
				(char) (decoding.XorKeyA.key() ^ 0x3d32bc7b),
				(char) (decoding.XorKeyA.key() ^ 0x3d32bc76)), cache.lastModified);
		
		// The lastModified header is always added for a cached entry, while the etag header is
		// added only when the etag is non-empty.
		if(cache.etag != null && cache.etag.length() > 0){
			this.setHeaderInfo(decoding.StringDecoder.decodePair("",
					(char) (decoding.XorKeyD.key() ^ 0x1940897e),
					(char) (decoding.XorKeyC.key() ^ 0x87572d3c)), cache.etag);
		}
		
		KonyApplication.getKonyLoggerInstance().log(0,
				decoding.StringDecoder.decodePair("",
						(char) (decoding.XorKeyB.key() ^ 0x93abfb7c),
						(char) (decoding.XorKeyC.key() ^ 0x87572d3e)),
				decoding.StringDecoder.decodePair("",
						(char) (decoding.XorKeyC.key() ^ 0x87572d2b),
						(char) (decoding.XorKeyB.key() ^ 0x93abfb1f)) + baseUrl);
		
		return cache;
	}
	
	/**
	 * Resolves a cached response.
	 *
	 * @param cache the current cache entry.  This may represent a cached copy of the http response
	 * body if available
	 * 
	 * @return the cache entry
	 */
	ETagCache.CacheEntry resolveCache(HttpResponse response, ETagCache.CacheEntry cache){
		// Builds the cache entry for a fresh response. On a 304 it reuses the previous entry's
		// file and stream; otherwise it writes the buffered body into the cache. It returns null
		// outside secure mode, when no entry can be built, or when writing fails. The status is
		// read from this.response, which invoke has just set to the response passed in.
		if(secureMode == false){
			// nothing to do here
			return null;
		}
		
		ETagCache.CacheEntry newCache = null;
		
		// this could be a fresh request, in which case there isn't a cached file.
		newCache = ETagCacheManager.buildCacheEntry(baseUrl, response);
		
		if(newCache == null){
			// no cache entry could be resolved for this response
			KonyApplication.getKonyLoggerInstance().log(0,
					decoding.StringDecoder.decodePair("",
							(char) (decoding.XorKeyC.key() ^ 0x87572d33),
							(char) (decoding.XorKeyB.key() ^ 0x93abfb1d)),
					decoding.StringDecoder.decodeTriple("",
							(char) (decoding.XorKeyC.key() ^ 0x87572d14),
							(char) (decoding.XorKeyC.key() ^ 0x87572dfd),
							(char) (decoding.XorKeyC.key() ^ 0x87572d3e)));
			return null;
		}

		// a 304 means the server reported the cached copy as not modified
		if(this.response.getStatusLine().getStatusCode() == 304){
			if(cache != null){
				// set the cached values from the cache variable that we've used to read in the cached item
				newCache.fileName = cache.fileName;
				newCache.file = cache.file;
				newCache.inputStream = cache.inputStream;
				
			}
			int state = guardState;
			if(state * (guardIncrement + state) % guardModulus != 0){
				guardState = 58;
				guardExpected = guardNextValue();
			}
			KonyApplication.getKonyLoggerInstance().log(0,
					decoding.StringDecoder.decodePair("",
							(char) (decoding.XorKeyD.key() ^ 0x194089f1),
							(char) (decoding.XorKeyB.key() ^ 0x93abfb16)),
					decoding.StringDecoder.decodePair("",
							(char) (decoding.XorKeyA.key() ^ 0x3d32bc84),
							(char) (decoding.XorKeyC.key() ^ 0x87572d3b)));
			
			// store the changes in the ETag table
			ETagCacheManager.storeEntry(newCache);
			
		}else{
			KonyApplication.getKonyLoggerInstance().log(0,
					decoding.StringDecoder.decodePair("",
							(char) (decoding.XorKeyB.key() ^ 0x93abfbb8),
							(char) (decoding.XorKeyB.key() ^ 0x93abfb17)),
					decoding.StringDecoder.decodeTriple("",
							(char) (decoding.XorKeyA.key() ^ 0x3d32bcc5),
							(char) (decoding.XorKeyD.key() ^ 0x19408978),
							(char) (decoding.XorKeyA.key() ^ 0x3d32bc76)) + baseUrl);
			// prepare the entry for writing the response body
			ETagCacheManager.prepareWrite(newCache);
						
			try {
				// The body is read through the buffered stream, leaving the entity readable for
				// later getters.
				ETagCacheManager.writeStream(newCache, getResponseStream());
			}
			catch (IOException exc) {
				// if we can't write out the stream, then clear the cache file
				ETagCacheManager.clearCacheFile(newCache);
				// A null return makes invoke clear cachedResponse, so the body is then read from
				// the live response.
				return null;
			}
			
			ETagCacheManager.finishWrite(newCache);
		}
		
		return newCache;
	}

    /**
     * Sends the request: GET with the parameters as query, or POST with them as a form (multipart
     * when a parameter names a local file); the ETag validators of a cached copy and the integrity
     * checksum go with it as headers. The response, or the error code and message of a failure,
     * is kept for the getters.
     */
    @Override
    public void invoke() {
        // Must run first. It sets cookieDomain and a POST request; if it fails, currentRequest
        // stays null and the stored 1005 status is all the caller gets.
        initializeHttpHost();
        if (currentRequest == null) {
            return;
        }
        String fullUrl = baseUrl;
        // For GET, the form parameters become the query. A baseUrl already holding a question mark
        // gets "&" instead of "?". For example, a=1 and b set to "x y" append a=1&b=x+y.
        if (redirectCount == HTTP_GET && formParams.size() > 0) {
            fullUrl = baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(formParams, "UTF-8");
        }
        try {
            url = new URL(fullUrl);
        } catch (MalformedURLException e) {
            // A URL that cannot be built ends the call with status 1005 and no request sent.
            defaultStatusCode = 1005;
            return;
        }
        // Requests to the local host skip the connectivity check.
        if (!decodedConfig.equals(url.getHost()) && !KonyMain.isNetworkActive()) {
            // Without connectivity, the call ends with 1011 and the stored message, and neither
            // the cache nor the integrity state is touched.
            defaultStatusCode = 1011;
            cookieHeaderPrefix = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
            return;
        }
        // Loaded before the headers are sent, because loadCache adds its validators through
        // setHeaderInfo and the loop below copies them onto the request.
        cachedResponse = loadCache();
        integrityUtil = KonyHTTPIntegrityUtil.copyCurrent();
        // The integrity copy is discarded for hosts it has no entry for. That disables both the
        // checksum header and the checks in processServiceInvoker.
        if (integrityUtil != null && !integrityUtil.matchesEntries(url.getHost())) {
            integrityUtil = null;
        }
        String checksum = null;
        try {
            if (redirectCount == HTTP_GET) {
                // The POST created by initializeHttpHost is replaced here, and the GET carries the
                // full URL including the query.
                currentRequest = new HttpGet(fullUrl);
                if (integrityUtil != null) {
                    checksum = integrityUtil.hashWithRandom(KonyHTTPIntegrityUtil.getDefaultDigest());
                }
            } else {
                HttpPost post = (HttpPost) currentRequest;
                // The POST was created with only the path, so its URI is reset to the whole
                // baseUrl. No query string is added, because the parameters travel in the body.
                post.setURI(new URI(baseUrl));
                HttpEntity entity;
                if (isLocalUri) {
                    MultipartPayloadBuilder multipart = new MultipartPayloadBuilder();
                    multipart.setPairs(formParams);
                    entity = multipart.buildEntity();
                    if (integrityUtil != null) {
                        checksum = integrityUtil.hashNewRandomText();
                    }
                } else {
                    // The body is URL-encoded as UTF-8. The checksum covers these exact bytes, or
                    // the default digest when there are no parameters.
                    byte[] body = URLEncodedUtils.format(formParams, "UTF-8").getBytes("UTF-8");
                    ByteArrayEntity form = new ByteArrayEntity(body);
                    form.setContentType(URLEncodedUtils.CONTENT_TYPE);
                    entity = form;
                    if (integrityUtil != null) {
                        checksum = integrityUtil.hashWithRandom(body.length == 0
                                ? KonyHTTPIntegrityUtil.getDefaultDigest() : integrityUtil.digestBytes(body));
                    }
                }
                post.setEntity(entity);
            }
            // Caller headers and cache validators are added before the checksum header, which uses
            // setHeader so that it replaces any header of the same name.
            for (String name : headers.keySet()) {
                currentRequest.addHeader(name, headers.get(name));
                if (name.equalsIgnoreCase("Cookie")) {
                    bCookieHeaderSet = true;
                }
            }
            if (checksum != null) {
                // The header value is the random text and the checksum separated by a semicolon,
                // under the name returned by getSalt.
                currentRequest.setHeader(integrityUtil.getSalt(), integrityUtil.getRandomText() + ";" + checksum);
            }
            if (KonyPlatformEventListener.isActive()) {
                KonyPlatformEventListener.reportNetworkRequest(fullUrl, null, contentType);
            }
            // No automatic redirect follows, because of createHttpParams. The response is stored
            // as received for processServiceInvoker and the getters.
            response = httpClient.execute(currentRequest);
            statusCode = response.getStatusLine().getStatusCode();
            // The cached entry is kept only for a secure-mode 200 or 304. Any other status clears
            // it, so an entry loaded before the request cannot make isSuccess report a hit.
            if (secureMode && (statusCode == 200 || statusCode == 304)) {
                cachedResponse = resolveCache(response, cachedResponse);
            } else {
                cachedResponse = null;
            }
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvoker", "" + e.getMessage());
            // Each catch leaves response null, so getStatusCode reports the code stored here: 1015
            // for timeouts, 1016 for unknown hosts and 1000 for anything else.
            defaultStatusCode = 1015;
            cookieHeaderPrefix = "Cannot find host";
        } catch (UnknownHostException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvoker", "" + e.getMessage());
            defaultStatusCode = 1016;
            cookieHeaderPrefix = "Cannot connect to host";
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvoker", "" + e.getMessage());
            defaultStatusCode = 1000;
            cookieHeaderPrefix = "Unknown Error while connecting";
        }
    }

    // Constants of the guard checks above.
    public static int thirtyThree() {
        return 33;
    }

    public static int zero() {
        return 0;
    }

    public static int two() {
        return 2;
    }

    /**
     * Like thirtyThree, nextCheckValue and guardNextValue, returns 33, the value many guard
     * branches write into their counters.
     */
    public static int nextGuardValue() {
        return 33;
    }

    public static int guardIncrement() {
        return 1;
    }

    public static int guardDivisor() {
        return 2;
    }

    public static int nextCheckValue() {
        return 33;
    }

    public static int checkIncrement() {
        return 1;
    }

    public static int checkDivisor() {
        return 2;
    }

    /**
     * Returns the residue 0 that several checks expect. guardExpectedValue and zero return the
     * same value.
     */
    public static int expectedResidue() {
        return 0;
    }

    public static int guardNextValue() {
        return 33;
    }

    public static int guardIncrementValue() {
        return 1;
    }

    public static int guardExpectedValue() {
        return 0;
    }
}
