package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.KonyAppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {
    public static int divisor = 2;
    public static int addend;
    public static int checkSeedB;
    public static int checkResidue;
    private static final String defaultPath;
    private static String userAgent;
    private static ThreadSafeClientConnManager connectionManager;
    static boolean connectionPoolEnabled;
    private static boolean expect100ContinueEnabled;
    static String encodedConfig;
    static String decodedConfig;
    public boolean bCookieHeaderSet;
    private String contentType;
    HttpRequestBase currentRequest;
    ETagCache.BufferedResponse cachedResponse;
    private int statusCode;
    private boolean isLocalUri;
    HttpResponse response;
    private String cookieHeaderPrefix;
    private URL url;
    private int redirectCount = 0;
    private int defaultStatusCode = 1000;
    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    Hashtable<String, String> headers = new Hashtable<String, String>();
    private Hashtable<Object, Object> attributes = new Hashtable<Object, Object>();
    HttpParams httpParams = null;
    String requestData = null;
    private KonyHTTPIntegrityUtil integrityUtil = null;
    String baseUrl;
    private DefaultHttpClient httpClient;
    private boolean secureMode;

    static {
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
        initializeEtagCache();
        StringBuilder builder = new StringBuilder()
                .append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x3d32bc0b), (char) (XorKeyD.key() ^ 0x194089b7)));
        Object[] userAgentParts = new OSLib().useragent();
        userAgent = builder.append(userAgentParts[0].toString()).toString();
        connectionPoolEnabled = KonyAppConfig.getEnableConnectionPool();
        expect100ContinueEnabled = KonyAppConfig.isExpect100ContinueEnabled();
        try {
            byte[] bytes = Base64.decode(encodedConfig);
            decodedConfig = new String(bytes);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572de0), (char) (0x87572d32 ^ XorKeyC.key())), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyB.key() ^ 0x93abfb19), (char) (XorKeyA.key() ^ 0x3d32bc70)));
        }
    }

    public ServiceInvoker(String baseUrl) {
        this.baseUrl = baseUrl;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x3d32bc40), (char) (XorKeyA.key() ^ 0x3d32bc9c), (char) (XorKeyA.key() ^ 0x3d32bc77)), PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572d98), (char) (XorKeyD.key() ^ 0x194089b5)), KonySSLSocketFactory.getSocketFactory(), 443));

        this.httpClient = createHttpClient(schemeRegistry);

        httpClient.setCookieStore(KonyCookieSyncManager.getCookieStore(baseUrl));

        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null) {
            konyMain.addDataConnectionListener(this);
        }
    }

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
        this.secureMode = isSecureMode;
    }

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
                    manager.closeIdleConnections(0L, unit);
                }
            });
        }
    }

    public static void initializeEtagCache() {
        // Guard check on the static counters
        int seed = checkSeedB;
        if ((addend + seed) * seed % divisor != checkResidue) {
            checkSeedB = thirtyThree();
            checkResidue = thirtyThree();
        }
        ETagCacheManager.initialize(KonyMain.getAppContext());
    }
}
