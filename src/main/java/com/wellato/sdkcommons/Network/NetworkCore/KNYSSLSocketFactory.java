package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for HTTPS connections, chosen by the application property NetworkTrustConfig:
 * "All" accepts every server certificate; any other value uses the platform trust store (public
 * key pins are checked separately by KNYPublicKeyPinningManager).
 */
final class KNYSSLSocketFactory {
    private static SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    private KNYSSLSocketFactory() {
    }

    static synchronized void configure(Properties properties) {
        String trustConfig = properties.getProperty("NetworkTrustConfig");
        socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        if (trustConfig != null && KNYNetworkTrustConfigEnum.get(trustConfig.trim()) == KNYNetworkTrustConfigEnum.ALL) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] {new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                KNYLoggerUtility.getSharedInstance().logError("Could not set up the trust-all socket factory: " + e.getMessage());
            }
        }
    }

    static synchronized SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }
}
