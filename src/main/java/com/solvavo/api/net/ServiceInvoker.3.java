package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import decoding.XorKeyA;
import decoding.XorKeyB;
import decoding.XorKeyC;
import decoding.XorKeyD;
import decoding.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {
    // State of the guard checks scattered through the methods; the checks only ever reassign these fields.
    public static int guardModulus = 2;
    public static int guardOffset;
    public static int guardSeed;
    public static int guardExpected;
    private static String userAgent;
    private static ThreadSafeClientConnManager connectionManager;
    static boolean connectionPoolEnabled;
    private static boolean expect100ContinueEnabled;
    HttpRequestBase currentRequest;
    HttpResponse response;
    private String cookieDomain;
    HttpParams httpParams = null;
    String baseUrl;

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

    private static String cookieToString(Cookie cookie) {
        StringBuilder result = new StringBuilder();
        result.append(cookie.getName());
        result.append(StringDecoder.decode("",
                (char) (XorKeyC.keyC() ^ 0x87572DC7),
                (char) (XorKeyB.keyB() ^ 0x93ABFB2B),
                (char) (XorKeyD.keyD() ^ 0x194089B2)
        ));
        result.append(cookie.getValue());
        if (cookie.getDomain() != null) {
            result.append(StringDecoder.decode("",
                    (char) (XorKeyB.keyB() ^ 0x93ABFBD4),
                    (char) (XorKeyD.keyD() ^ 0x194089C7),
                    (char) (XorKeyA.keyA() ^ 0x3D32BC73)
            ));
            result.append(cookie.getDomain());
        }
        if (cookie.getPath() != null) {
            result.append(StringDecoder.decodeAlt("",
                    (char) (XorKeyA.keyA() ^ 0x3D32BC97),
                    (char) (XorKeyC.keyC() ^ 0x87572D3E)
            ));
            result.append(cookie.getPath());
        }
        if (cookie.getExpiryDate() != null) {
            result.append(StringDecoder.decode("",
                    (char) (XorKeyA.keyA() ^ 0x3D32BCB9),
                    (char) (XorKeyC.keyC() ^ 0x87572D8D),
                    (char) (XorKeyB.keyB() ^ 0x93ABFB1D)
            ));
            result.append(cookie.getExpiryDate());
        }
        if (cookie.isSecure()) {
            result.append(StringDecoder.decode("",
                    (char) (XorKeyC.keyC() ^ 0x87572D0D),
                    (char) (XorKeyD.keyD() ^ 0x194089E5),
                    (char) (XorKeyB.keyB() ^ 0x93ABFB1C)
            ));
        }
        return result.toString();
    }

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
                    if (headerName != null && headerValue != null) {
                        Object existing = headerMap.get(headerName);
                        if (existing != null && existing != LuaNil.nil) {
                            String value = (String) existing;
                            int seed = guardSeed;
                            if ((guardOffset + seed) * seed % guardModulus != guardExpected) {
                                guardSeed = 73;
                                guardExpected = guardResetValue();
                            }
                            value = value.concat((new StringBuilder()).append(StringDecoder.decode("", (char) (XorKeyB.keyB() ^ 0x93ABFB62), (char) (XorKeyB.keyB() ^ 0x93ABFB20), (char) (XorKeyC.keyC() ^ 0x87572D3D))).append(headerValue).toString());
                            headerMap.put(headerName, value);
                        } else {
                            headerMap.put(headerName, headerValue);
                        }
                    }
                }

                return headerMap.size() > 0 ? headerMap : null;
            }
        }
    }

    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        int seed = guardSeed;
        if (seed * (guardOffset + seed) % guardModulus != 0) {
            guardSeed = 1;
            guardExpected = 62;
        }
        HttpProtocolParams.setContentCharset(params, StringDecoder.decode("",
                (char) (XorKeyC.keyC() ^ 0x87572D57),
                (char) (XorKeyD.keyD() ^ 0x19408972),
                (char) (XorKeyB.keyB() ^ 0x93ABFB1A)
        ));
        HttpProtocolParams.setUseExpectContinue(params, expect100ContinueEnabled);
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpClientParams.setRedirecting(params, false);
        return params;
    }

    private InputStream getResponseStream() {
        if (this.response == null) {
            return null;
        } else {
            HttpEntity entity = this.response.getEntity();
            if (entity != null) {
                Header encodingHeader = this.response.getFirstHeader(StringDecoder.decode("",
                        (char) (XorKeyD.keyD() ^ 0x19408948),
                        (char) (XorKeyD.keyD() ^ 0x1940895F),
                        (char) (XorKeyB.keyB() ^ 0x93ABFB18)
                ));
                String apacheEncoding = encodingHeader == null ? null : encodingHeader.getValue();

                try {
                    InputStream in;
                    if (apacheEncoding != null &&
                            apacheEncoding.equalsIgnoreCase(StringDecoder.decodeAlt("",
                                    (char) (XorKeyD.keyD() ^ 0x1940892E),
                                    (char) (XorKeyB.keyB() ^ 0x93ABFB16)
                            ))) {
                        in = entity.getContent();
                        in = new GZIPInputStream(in);
                    } else {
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
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyA.keyA() ^ 0x3D32BC7C), (char) (XorKeyC.keyC() ^ 0x87572DB6), (char) (XorKeyB.keyB() ^ 0x93ABFB1F)), (new StringBuilder()).append("").append(e.getMessage()).toString());
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyA.keyA() ^ 0x3D32BC60), (char) (XorKeyB.keyB() ^ 0x93ABFB19)), (new StringBuilder()).append("").append(e.getMessage()).toString());
                }
            }

            return null;
        }
    }

    private String buildCookieHeader() {
        if (this.response != null && KonyCookieSyncManager.getCookieStore(this.baseUrl).getCookies() != null && this.cookieDomain != null) {
            StringBuffer buf = new StringBuffer();
            List<Cookie> cookieList = KonyCookieSyncManager.getCookieStore(this.baseUrl).getCookies();
            if (!cookieList.isEmpty()) {
                int size = cookieList.size();

                for (int i = 0; i < size; ++i) {
                    Cookie c = (Cookie) cookieList.get(i);
                    String domain = c.getDomain();
                    if (domain != null && domain.equalsIgnoreCase(this.cookieDomain)) {
                        buf.append(c.getName() + StringDecoder.decode("",
                                (char) (XorKeyC.keyC() ^ 0x87572D15), (char) (XorKeyD.keyD() ^ 0x194089F9), (char) (XorKeyC.keyC() ^ 0x87572D3C)) + c.getValue());
                        if (i != size - 1) {
                            buf.append(StringDecoder.decodeAlt("",
                                    (char) (XorKeyC.keyC() ^ 0x87572D97), (char) (XorKeyC.keyC() ^ 0x87572D3C)));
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

    private DefaultHttpClient createHttpClient(SchemeRegistry registry) {
        this.httpParams = this.createHttpParams();
        if (connectionPoolEnabled && connectionManager == null) {
            int maxConnInPool = KonyAppConfig.getTotalConnectionsInPool();
            int maxConnRoute = KonyAppConfig.getConnectionsInPoolPerRoute();
            this.httpParams.setParameter(StringDecoder.decodeAlt("",
                    (char) (XorKeyD.keyD() ^ 0x1940896E),
                    (char) (XorKeyB.keyB() ^ 0x93ABFB1F)
            ), maxConnInPool);
            this.httpParams.setParameter(StringDecoder.decodeAlt("",
                    (char) (XorKeyA.keyA() ^ 0x3D32BCE5),
                    (char) (XorKeyA.keyA() ^ 0x3D32BC75)
            ), new ConnPerRouteBean(maxConnRoute));
            connectionManager = new ThreadSafeClientConnManager(this.httpParams, registry);
        }

        return connectionManager != null ? new DefaultHttpClient(connectionManager, this.httpParams) : new DefaultHttpClient(new ThreadSafeClientConnManager(this.httpParams, registry), this.httpParams);
    }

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
}
