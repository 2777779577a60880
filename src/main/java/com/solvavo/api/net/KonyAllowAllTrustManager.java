package com.solvavo.api.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the "allow all" network trust mode: accepts every client and server
 * certificate chain. One shared instance.
 */
public class KonyAllowAllTrustManager implements X509TrustManager {

	private static KonyAllowAllTrustManager instance;

	private KonyAllowAllTrustManager() {
	}

	public static synchronized KonyAllowAllTrustManager getInstance() {
		if (instance == null) {
			instance = new KonyAllowAllTrustManager();
		}
		return instance;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
