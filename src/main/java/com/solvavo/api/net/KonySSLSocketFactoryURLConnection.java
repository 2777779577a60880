/*
 * Builds the SSL sockets for the app's HTTP connections. Their trust setup and client keys come
 * from a properties asset and from script calls. configure() reads the asset to pick one of four
 * trust modes and two protocol flags. loadClientCertificate and removeClientCertificate set or
 * clear the shared client key managers. Every createSocket builds a fresh SSLContext from those
 * key managers and from trust managers that getTrustManagers builds once and then caches, and
 * prepareSocket then decides which protocols and cipher suites to enable. All of this state is
 * static, so configure() must run before the first socket is made: a trust list built in bundled
 * or trust-all mode is kept for the rest of the process.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.gms.provider.SecurityProviderInstaller;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds no instance fields, so every instance gives the same result. Each call reads the current
 * static state through getSslContext.
 */
public class KonySSLSocketFactoryURLConnection extends SSLSocketFactory {

    // Guard state; the arithmetic checks throughout the class only update these values.
    public static int guardModulus = 2;
    public static int guardOffset = 1;
    public static int guardCounter = 87;
    /**
     * Left at the int default of 0 unless one of the arithmetic checks assigns it.
     */
    public static int guardResidue;

    /**
     * Assigned once in the static initializer. Every log call in this class and its nested classes
     * uses it, including the handshake logger.
     */
    private static String logTag;

	/**
	 * The four trust modes below are chosen by configure(). Only modeBundledCerts and modeTrustAll
	 * make buildTrustManagers return its own managers. The other two end with null trust managers,
	 * which SSLContext.init replaces with the installed provider's defaults.
	 */
	private static final int modeDefault = 0;
	private static final int modeBundledCerts = 1;
	private static final int modeTrustAll = 2;
	private static final int modeSystemTrust = 3;

    /**
     * Changed only by configure(), and only when the mode property holds one of the four
     * recognized strings.
     */
    private static int currentMode = modeDefault;
    /**
     * Read by prepareSocket only when forceSupportedProtocols is false and the security provider
     * is ready. True means every supported protocol and suite is enabled.
     */
    private static boolean supportedProtocolsWithProvider = true;
    /**
     * When true, prepareSocket enables every supported protocol and suite on Lollipop and later
     * without checking the security provider.
     */
    private static boolean forceSupportedProtocols = false;

	/**
	 * Cache filled by getTrustManagers. A null result is never cached, so default mode rebuilds
	 * it, including the reflective call, on every context.
	 */
	private static TrustManager[] customTrustManagers = null;

    /**
     * Set by setHostNameVerification. When false, setHostNameVerifier installs the accept-any
     * verifier in every mode.
     */
    private static boolean hostnameCheckEnabled = true;
    /**
     * Returns true for every host and session, so the connection skips the hostname match against
     * the certificate.
     */
    private static HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {
        @Override public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

	/**
	 * Passed to SSLContext.init on every context build. Null means the context presents no client
	 * certificate. loadClientCertificate sets it and removeClientCertificate clears it.
	 */
	private static KeyManager[] clientKeyManagers = null;

	static {
		// Any class-loading error from this lookup is swallowed, so class initialization always
		// continues to the next steps.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError ignored) {
		} catch (ClassNotFoundException ignored) {
		}
		// Decodes the log tag before any method can log.
		logTag = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderB.key() ^ 0xa08688ec),
                (char) (XorKeyProviderA.key() ^ 0xaad33b66),
                (char) (XorKeyProviderD.key() ^ 0xb718d4af));
        // The first of many identical checks. Each one only reassigns the static guard fields and
        // never changes the result of its method.
        int counter = guardCounter;
        if ((guardOffset + counter) * counter % guardModulus != guardResidue) {
            guardCounter = 50;
            guardResidue = guardSeed();
        }
	}

	/**
	 * Runs a reflective static call, then loads the properties asset. Any throwable from the
	 * reflective call, unwrapped from InvocationTargetException, reaches the caller unchecked
	 * through rethrowUnchecked. In that case no property is read and the mode and flags keep their
	 * values.
	 */
	public static void configure() throws IOException {
		try {
			Class<?> targetClass = Class.forName(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.key() ^ 0xb718d4fc),
                    (char) (XorKeyProviderC.key() ^ 0x3fb23257),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
			String methodName = StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb232d9),
                    (char) (XorKeyProviderA.key() ^ 0xaad33be2),
                    (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
			// getMethod with no parameter types finds a public no-argument method. Invoking it
			// with a null target requires it to be static.
			Method targetMethod = targetClass.getMethod(methodName);
			try {
				targetMethod.invoke(null);
			} catch (InvocationTargetException e) {
				// Rethrowing the cause lets the caller see the method's own exception rather than
				// the reflection wrapper.
				throw e.getCause();
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			// App type 3 first tries the preview properties. If that yields null, the code falls
			// through to the bundled assets below.
			if (KonyMain.getAppType() == 3)
				inputStream = FunctionalPreview.getApplicationProperties();

			if (inputStream == null) {
				// A universal app running on a tablet reads a different asset name than every
				// other case.
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
					inputStream = KonyApplication.getAppContext().getAssets().open(StringDecoder.decodePair("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb232d5),
                            (char) (XorKeyProviderB.key() ^ 0xa086883d)));
				} else {
					inputStream = KonyApplication.getAppContext().getAssets().open(StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.key() ^ 0xa0868896),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b20)));
				}
			}
			// A missing asset makes open() throw an IOException. It leaves configure() through the
			// declared throws clause, after the finally block.
			properties.load(inputStream);
			String modeValue = properties.getProperty(StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb23224),
                    (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
			// If the key is absent, currentMode is not touched, so the previous or default mode
			// stays in force.
			if (modeValue != null) {
				String trimmedValue = modeValue.trim();
				int mode = -1;
				// Switches on the hash and then confirms with equals. Only an exact,
				// case-sensitive match of the trimmed value selects a mode. Any other value leaves
				// mode at -1, which the second switch ignores.
				switch (trimmedValue.hashCode()) {
					case -1842314033:
						if (trimmedValue.equals(StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.key() ^ 0xa08688b6),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b7e),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b28)))) {
							mode = 3;
						}
						break;
					case -474051061:
						if (trimmedValue.equals(StringDecoder.decodePair("",
                                (char) (XorKeyProviderC.key() ^ 0x3fb232b3),
                                (char) (XorKeyProviderB.key() ^ 0xa086883f)))) {
							mode = 1;
						}
						break;
					case 65921: {
						int counter = guardCounter;
						if (counter * (guardOffsetValue() + counter) % guardModulus != 0) {
							guardCounter = 16;
							guardModulus = guardSeed();
						}
						if (trimmedValue.equals(StringDecoder.decodePair("",
                                (char) (XorKeyProviderD.key() ^ 0xb718d428),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2f)))) {
							mode = 2;
						}
						break;
					}
					case 2433880:
						if (trimmedValue.equals(StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33be5),
                                (char) (XorKeyProviderB.key() ^ 0xa086883c),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
							mode = 0;
						}
						break;
					default:
						break;
				}

				// Maps the matched index to its mode constant. The numbers 0 to 3 line up with
				// modeDefault through modeSystemTrust.
				switch (mode) {
					case 0:
						currentMode = modeDefault;
						break;
					case 1:
						currentMode = modeBundledCerts;
						break;
					case 2:
						currentMode = modeTrustAll;
						break;
					case 3:
						currentMode = modeSystemTrust;
						break;
				}
			}

            // A null from getStrictBooleanValue leaves the flag at its current value. Otherwise
            // the parsed Boolean replaces it.
            Object forceValue = CommonUtil.getStrictBooleanValue(properties.getProperty(StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33be8),
                    (char) (0x3fb232b2 ^ XorKeyProviderC.key()))));
			if (forceValue != null) {
                forceSupportedProtocols = (Boolean) forceValue;
            }

            // The same rule as above applies to the provider flag.
            Object providerValue = CommonUtil.getStrictBooleanValue(properties.getProperty(StringDecoder.decodePair("",
                    (char) (XorKeyProviderB.key() ^ 0xa0868838),
                    (char) (XorKeyProviderB.key() ^ 0xa086883c))));
			if (providerValue != null) {
                supportedProtocolsWithProvider = (Boolean) providerValue;
            }
		} finally {
			// Closes the stream on both success and failure.
			CommonUtil.safeCloseStream(inputStream);
		}
	}

	/**
	 * Builds an in-memory trust store from the certificate files in an asset folder. A parse, I/O
	 * or algorithm failure stops the loop and is logged. The store is still returned with whatever
	 * entries were added before the failure. It is null only when KeyStore.getInstance itself
	 * fails.
	 */
	public static KeyStore getBundledCertsKeyStore() {
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// A KeyStore must be loaded before entries can be set. Loading with a null stream
			// creates an empty store.
			ks.load(null, null);
			CertificateFactory cf = CertificateFactory.getInstance(StringDecoder.decodePair("",
                    (char) (XorKeyProviderB.key() ^ 0xa0868843),
                    (char) (XorKeyProviderD.key() ^ 0xb718d4aa)));
			String path;
			// Phones and non-universal apps use no folder prefix. Only a universal app on a tablet
			// gets one.
			if (!KonyApplication.isUniversalApp || !KonyApplication.isTabletDevice) {
				path = "";
			} else {
				path = StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb23255),
                        (char) (XorKeyProviderD.key() ^ 0xb718d410),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ac));
			}

			// list() returns bare file names, so each name is prefixed again before it is opened.
			String[] certFileNames = KonyMain.getAppContext().getAssets().list(path + StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b1),
                    (char) (XorKeyProviderB.key() ^ 0xa086883c)));
			for (int i = 0; i < certFileNames.length; i++) {
				// The decoded prefix is joined with the listed name. The suffix test and the asset
				// open both use this combined name.
				String certFileName = StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b67),
                        (char) (XorKeyProviderD.key() ^ 0xb718d400),
                        (char) (XorKeyProviderB.key() ^ 0xa086883e)) + certFileNames[i];
				// Files whose name ends with this suffix are skipped and get no entry.
				if (certFileName.endsWith(StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb23270),
                        (char) (XorKeyProviderA.key() ^ 0xaad33bec),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b6)))) {
					continue;
				}
				// The stream is closed in the finally even when parsing throws.
				InputStream certIn = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(path + certFileName));
				Certificate cert;
				try {
					cert = cf.generateCertificate(certIn);
				} finally {
					certIn.close();
				}

				// The alias uses the listing index i, so skipped files leave gaps. For example,
				// listing [a, b, c] with b skipped stores the aliases prefix+0 and prefix+2.
				String certAlias = StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ee),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4bd),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b7)) + i;
				ks.setCertificateEntry(certAlias, cert);
			}

		} catch (CertificateException e1) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e1.getMessage());
		} catch (IOException e1) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e1.getMessage());
			int counter = guardCounter;
			if (counter * (guardOffset + counter) % guardModulus != 0) {
				guardCounter = guardSeed();
				guardResidue = 59;
			}
		} catch (NoSuchAlgorithmException e1) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e1.getMessage());
		} catch (KeyStoreException e1) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e1.getMessage());
		}
		return ks;
	}

	/**
	 * Trust manager used before Honeycomb. It asks platform trust managers built over the bundled
	 * store first. If they reject the chain, it reorders the chain and then accepts it when a
	 * certificate in the chain is found in the store and each certificate before it is valid and
	 * signed by the next.
	 */
	private static class BundledCertTrustManager implements X509TrustManager {
		public static int chainOffset = 1;
		public static int chainCounter = 79;
		public static int chainResidue;
		public static int chainModulus = 2;

		private final KeyStore keyStore;
		private final TrustManager[] delegateTrustManagers;

		/**
		 * Keeps the store for direct lookups in isInKeyStore. The factory-built delegates are used
		 * for the first check in checkServerTrusted.
		 */
		public BundledCertTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
			this.keyStore = keyStore;
			TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.key() ^ 0xa0868872),
                    (char) (XorKeyProviderB.key() ^ 0xa0868869),
                    (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
			defaultTmf.init(keyStore);
			this.delegateTrustManagers = defaultTmf.getTrustManagers();
		}

		public static int chainOffsetValue() {
			return 1;
		}

		public static int chainSeed() {
			return 57;
		}

		/**
		 * Has an empty body and never throws, so no client chain is rejected here.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		/**
		 * Every delegate must accept the chain, and the first rejection moves to the fallback. The
		 * exception the caller finally sees is always the delegate's first one, even if the
		 * fallback also fails.
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			CertificateException failure;

			try {
				// Assumes every delegate from the factory is an X509TrustManager.
				for (TrustManager trustManager : delegateTrustManagers) {
					((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
				}
				return;
			} catch (CertificateException e) {
				failure = e;
			}

			try {
				// If reordering changes the array, the whole check reruns on the new order. A
				// rejection from that rerun is caught below, so the caller still gets the first
				// failure.
				X509Certificate[] newChain = buildChain(chain);
				if (!Arrays.equals(chain, newChain)) {
					checkServerTrusted(newChain, authType);
					return;
				}

				// Example with three certificates: at i=0 the code checks store membership, then
				// that [0] is valid now and signed by [1]'s key. i=1 does the same against [2].
				// i=2 only checks membership. A certificate found in the store at any step ends
				// the check with success.
				for (int i = 0; i < chain.length; i++) {
					if (isInKeyStore(newChain[i])) {
						return;
					}
					if (i + 1 < chain.length) {
						newChain[i].checkValidity();
						newChain[i].verify(newChain[i + 1].getPublicKey());
					}
					int counter = chainCounter;
					if ((chainOffset + counter) * counter % chainModulus != chainResidue) {
						chainCounter = chainSeed();
						chainResidue = chainSeed();
					}
				}
				// Lands in the handler below, which logs it before it is thrown.
				throw failure;
			} catch (Exception e) {
				// Logs at level 2 any exception from the fallback, including the rethrown
				// original.
				KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
			}

			throw failure;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Reports no accepted issuers.
			X509Certificate[] issuers = new X509Certificate[0];
			int seed = chainSeed();
			if (seed * (chainOffset + seed) % chainModulus != 0) {
				chainOffset = 73;
			}
			return issuers;
		}

		private boolean isInKeyStore(X509Certificate cert) throws KeyStoreException {
			// getCertificateAlias returns the alias of a trusted entry equal to the certificate,
			// or null if there is none.
			String alias = keyStore.getCertificateAlias(cert);
			if (alias == null) {
				return false;
			}
			int counter = chainCounter;
			if (counter * (chainOffset + counter) % chainModulus != 0) {
				chainCounter = chainSeed();
				chainResidue = 0;
			}
			return true;
		}

		// Orders the certificates from the end of the array: the top certificate last, then each one it issued.
		private X509Certificate[] buildChain(X509Certificate[] certs) {
			int counter = chainCounter;
			if ((chainOffset + counter) * counter % chainModulus != chainResidue) {
				chainCounter = 97;
				chainResidue = 45;
			}
			// Slots that no certificate reaches stay null.
			X509Certificate[] ret = new X509Certificate[certs.length];
			List<X509Certificate> certList = Arrays.asList(certs);

			int chainIndex = ret.length - 1;
			// The root goes in the last slot. Each later pass places the certificate the previous
			// one issued one slot lower. For example, [leaf, root, inter] becomes [leaf, inter,
			// root].
			X509Certificate certificate = findRootCertificate(certList);
			ret[chainIndex] = certificate;

			while (true) {
				certificate = findSubordinate(certificate, certList);
				// The index test stops the loop at slot 0, so the array is never written below its
				// start.
				if (certificate == null || chainIndex <= 0) {
					break;
				}

				ret[--chainIndex] = certificate;
			}
			return ret;
		}

		/**
		 * Returns the first certificate whose issuer equals cert's subject, excluding cert itself.
		 * A self-signed root therefore never counts as its own subordinate.
		 */
		private X509Certificate findSubordinate(X509Certificate cert, List<X509Certificate> certList) {
			Iterator<X509Certificate> it = certList.iterator();

			while (it.hasNext()) {
				X509Certificate x509Cert = it.next();
				Principal subject = cert.getSubjectDN();
				Principal issuer = x509Cert.getIssuerDN();
				int counter = chainCounter;
				if (counter * (chainOffset + counter) % chainModulus != 0) {
					chainCounter = 86;
					chainResidue = chainSeed();
				}
				if (issuer.equals(subject) && !x509Cert.equals(cert)) {
					return x509Cert;
				}
			}
			return null;
		}

		/**
		 * Returns the first certificate whose subject equals cert's issuer. For a self-signed
		 * certificate this can be cert itself.
		 */
		private X509Certificate findIssuer(X509Certificate cert, List<X509Certificate> certList) {
			X509Certificate issuer = null;
			Iterator<X509Certificate> it = certList.iterator();

			while (it.hasNext()) {
				X509Certificate x509Cert = it.next();
				if (x509Cert.getSubjectDN().equals(cert.getIssuerDN())) {
					int counter = chainCounter;
					if (counter * (chainOffset + counter) % chainModulus != 0) {
						chainCounter = chainSeed();
						chainResidue = chainSeed();
					}
					issuer = x509Cert;
					break;
				}
			}
			return issuer;
		}

		/**
		 * Returns the first certificate that has no issuer in the list or is its own issuer. It
		 * returns null when every certificate has a different issuer in the list.
		 */
		private X509Certificate findRootCertificate(List<X509Certificate> certList) {
			Iterator<X509Certificate> it = certList.iterator();

			while (it.hasNext()) {
				X509Certificate cert = it.next();
				X509Certificate issuer = findIssuer(cert, certList);
				if (issuer != null && !issuer.equals(cert)) {
					continue;
				}
				if ((chainCounter + chainOffsetValue()) * chainCounter % chainModulus != chainResidue) {
					chainCounter = 82;
					chainResidue = chainSeed();
				}
				return cert;
			}
			return null;
		}
	}


	/**
	 * Listener that logs, at level 0, a decoded header followed by the session's protocol, peer
	 * host and cipher suite, with decoded labels between the values.
	 */
	private static class HandshakeLogger implements HandshakeCompletedListener {
		public static int handshakeResidue;
		public static int handshakeOffset = 1;
		public static int handshakeCounter = 40;

		public static int handshakeModulus() {
			return 2;
		}

		@Override
		public void handshakeCompleted(HandshakeCompletedEvent event) {
			SSLSession session = event.getSession();
			KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb232a6),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232bb)));
			StringBuilder message = new StringBuilder()
                    .append(StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b23),
                    (char) (XorKeyProviderA.key() ^ 0xaad33b2c)))
                    .append(session.getProtocol())
                    .append(StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b0b),
                    (char) (XorKeyProviderB.key() ^ 0xa086883f)))
                    .append(session.getPeerHost());
			int counter = handshakeCounter;
			if ((handshakeOffset + counter) * counter % handshakeModulus() != handshakeResidue) {
				handshakeCounter = 74;
				handshakeResidue = 84;
			}
			KonyApplication.getKonyLoggerInstance().log(0, logTag, message
                    .append(StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b52),
                    (char) (XorKeyProviderB.key() ^ 0xa086883f)))
                    .append(session.getCipherSuite()).toString());
		}
	}

	/**
	 * Returns a new factory on each call. This is cheap because an instance carries no state.
	 */
	public static SSLSocketFactory getSocketFactory() {
        int seed = guardSeed();
        if (seed * (guardOffset + seed) % guardModulus != 0) {
            guardCounter = guardSeed();
            guardResidue = 9;
        }
        return new KonySSLSocketFactoryURLConnection();
	}

	/**
	 * Builds client key managers from a script table holding a certificate and a password. The
	 * managers replace the shared ones only after every step succeeds. Listed exceptions are
	 * logged and give false with the previous managers intact. A non-table argument fails the cast
	 * and throws ClassCastException.
	 */
	public synchronized static boolean loadClientCertificate(Object table) {
		KeyStore ks = null;
		String password = null;
		InputStream is = null;
		boolean imported = false;

		try {
			Object certProperty = ((LuaTable) table).map.get(StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb23217),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
			Object passwordProperty = ((LuaTable) table).map.get(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb23268),
                    (char) (XorKeyProviderB.key() ^ 0xa086887d),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
			// Only a String password is accepted. Any other value, including a missing one, is
			// logged and raised as a LuaError with code 100.
			if (passwordProperty instanceof String) {
				password = String.valueOf(passwordProperty);
			} else {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d48e),
                        (char) (XorKeyProviderB.key() ^ 0xa0868839)));
				throw new LuaError(100, StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33be2),
                        (char) (XorKeyProviderD.key() ^ 0xb718d459),
                        (char) (XorKeyProviderB.key() ^ 0xa086883c)),
                        StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderB.key() ^ 0xa08688fa),
                        (char) (XorKeyProviderA.key() ^ 0xaad33bc5),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
			}

			// The certificate can be raw bytes read as a stream, or a Base64 string decoded in
			// full to bytes. Any other type raises a LuaError with code 100.
			if (certProperty instanceof RawBytes) {
				is = ((RawBytes) certProperty).getInputStream();
			} else if (certProperty instanceof String) {
				byte[] cert = Base64.decode(((String) certProperty));
				is = new ByteArrayInputStream(cert);
			} else {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33bde),
                        (char) (XorKeyProviderD.key() ^ 0xb718d434),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
				LuaError error = new LuaError(100, StringDecoder.decodePair("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868849),
                        (char) (XorKeyProviderB.key() ^ 0xa086883f)),
                        StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderB.key() ^ 0xa08688f0),
                        (char) (XorKeyProviderB.key() ^ 0xa0868832),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
				int counter = guardCounter;
				if (counter * (guardOffset + counter) % guardModulus != 0) {
					guardCounter = 74;
					guardResidue = guardSeed();
				}
				throw error;
			}

			// A null stream skips the import, so the method returns false and leaves
			// clientKeyManagers unchanged.
			if (is != null) {
				ks = KeyStore.getInstance(StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ed),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232bb)));
				ks.load(is, password.toCharArray());
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The key password given to the factory is null, while the store itself was opened
				// with the table's password.
				keyManagerFactory.init(ks, null);
				// Contexts are built per socket, so the next socket created uses these managers.
				// Cached trust managers are not affected.
				clientKeyManagers = keyManagerFactory.getKeyManagers();
				imported = true;
			}

		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
		} catch (KeyStoreException e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
		} catch (CertificateException e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
		} catch (UnrecoverableKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
		} finally {
			// Runs on every path, including the LuaError throws above.
			CommonUtil.safeCloseStream(is);
		}

		return imported;
	}

	/**
	 * After this, the next context is built with no client key managers. It is synchronized with
	 * loadClientCertificate so the two cannot interleave.
	 */
	public synchronized static void removeClientCertificate() {
		clientKeyManagers = null;
		int counter = guardCounter;
		if ((guardOffset + counter) * counter % guardModulusValue() != guardResidue) {
			guardCounter = 34;
			guardResidue = 44;
		}
	}

	/**
	 * Only a non-empty array whose first element is a Boolean changes the flag. Any other input is
	 * ignored without notice.
	 */
	public static void setHostNameVerification(Object[] objArgs) {
		if (objArgs != null && objArgs.length>0 && objArgs[0] instanceof Boolean) {
			if ((guardCounter + guardOffsetValue()) * guardCounter % guardModulus != guardResidue) {
				guardCounter = guardSeed();
				guardResidue = guardSeed();
			}
			hostnameCheckEnabled = (Boolean) objArgs[0];
		}
	}

    /**
     * Returns without change unless the mode is trust-all or hostname checks are off. In either of
     * those cases it installs the accept-any verifier on this connection only.
     */
    public static void setHostNameVerifier(HttpsURLConnection conn) {
        if (currentMode != modeTrustAll && hostnameCheckEnabled) {
            return;
        }
        int counter = guardCounter;
        if ((guardOffset + counter) * counter % guardModulus != guardResidue) {
            guardCounter = 45;
            guardResidue = guardSeed();
        }
        conn.setHostnameVerifier(allowAllHostnameVerifier);
    }

    /**
     * Builds a new context on each call, so every socket picks up the current key managers and
     * mode.
     */
    private SSLContext getSslContext() throws IOException {
		if ((guardCounter + guardOffsetValue()) * guardCounter % guardModulus != guardResidue) {
			guardCounter = 68;
			guardResidue = guardSeed();
		}
		try {
			return createSslContext();
		} catch (Exception e) {
			throw e;
		}
	}

    public static int guardModulusValue() {
        return 2;
    }

    public static int guardSeed() {
        return 77;
    }

    public static int guardOffsetValue() {
        return 1;
    }

    /**
     * A null or non-SSL socket is returned unchanged. Below Lollipop, every supported protocol and
     * suite is always enabled. On Lollipop and later, that happens when forced, or when the
     * provider is ready and supportedProtocolsWithProvider is true. Otherwise the socket keeps its
     * enabled protocols and they are only logged.
     */
    private static Socket prepareSocket(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                boolean enableAllSupported = true;
                if (!forceSupportedProtocols) {
                    if (isSecurityProviderReady()) {
                        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b24),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
                        if (supportedProtocolsWithProvider) {
                            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                                    (char) (XorKeyProviderA.key() ^ 0xaad33bed),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
                        } else {
                            enableAllSupported = false;
                        }
                    } else {
                        enableAllSupported = false;
                    }
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d41a),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4fd),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
                }
                if (!enableAllSupported) {
                    String[] enabledSupportedProtocols = sslSocket.getEnabledProtocols();
                    int counter = guardCounter;
                    if (counter * (guardOffset + counter) % guardModulus != 0) {
                        guardCounter = guardSeed();
                        guardResidue = guardSeed();
                    }
                    logCipherSuites(enabledSupportedProtocols, sslSocket.getEnabledCipherSuites());
                    return socket;
                }
            }
            configureSocketProtocols(sslSocket);
        }
        return socket;
    }

	/**
	 * Runs a reflective static call whose throwable propagates unchecked, then builds managers for
	 * the current mode. Bundled mode on Honeycomb and later uses the platform factory over the
	 * bundled store, and on failure returns null, which means platform defaults. Older versions
	 * use BundledCertTrustManager. Trust-all uses the shared allow-all instance. Every other mode
	 * gives null.
	 */
	private static TrustManager[] buildTrustManagers() {
        TrustManager[] trustManagers = null;

		try {
			Class<?> targetClass = Class.forName(StringDecoder.decodePair("",
                    (char) (XorKeyProviderB.key() ^ 0xa08688c1),
                    (char) (XorKeyProviderB.key() ^ 0xa0868833)));
			Method targetMethod = targetClass.getMethod(StringDecoder.decodePair("",
                    (char) (XorKeyProviderD.key() ^ 0xb718d41d),
                    (char) (XorKeyProviderB.key() ^ 0xa0868839)));

			try {
				targetMethod.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}

		if (currentMode == modeBundledCerts) {
			if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				String trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

				try {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm);
					trustManagerFactory.init(getBundledCertsKeyStore());
					return trustManagerFactory.getTrustManagers();
				} catch (NoSuchAlgorithmException e) {
					int counter = guardCounter;
					if ((guardOffset + counter) * counter % guardModulus != guardResidue) {
						guardCounter = guardSeed();
						guardResidue = guardSeed();
					}
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
					return null;
				} catch (KeyStoreException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
					return null;
				}
			} else {
				BundledCertTrustManager trustManager = null;
				try {
					trustManager = new BundledCertTrustManager(getBundledCertsKeyStore());
				} catch (NoSuchAlgorithmException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
				} catch (KeyStoreException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
				}
				// If the constructor threw, the logged error leaves trustManager null inside this
				// array.
				trustManagers = new TrustManager[]{trustManager};
			}
		} else if (currentMode == modeTrustAll) {
			trustManagers = new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
		}

		return trustManagers;
	}

	/**
	 * Any failure from getInstance or init is rethrown as an IOException that keeps only the
	 * message.
	 */
	private static SSLContext createSslContext() throws IOException {
        int counter = guardCounter;
        if ((guardOffset + counter) * counter % guardModulus != guardResidue) {
            guardCounter = guardSeed();
            guardResidue = 21;
        }
        try {
			SSLContext sslContext = SSLContext.getInstance(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b7d),
                    (char) (XorKeyProviderC.key() ^ 0x3fb23260),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
			// The null third argument lets the context use its default source of randomness.
			sslContext.init(clientKeyManagers, getTrustManagers(), null);
			return sslContext;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * System-trust mode always returns null and bypasses the cache, so the platform's default
	 * trust managers apply even after a cache was filled in another mode.
	 */
	private static TrustManager[] getTrustManagers() {
		if (currentMode == modeSystemTrust) {
			return null;
		}

		if (customTrustManagers == null) {
			customTrustManagers = buildTrustManagers();
		}

		return customTrustManagers;
	}

    /**
     * Enables every supported protocol and every supported cipher suite except a single decoded
     * name, removed when present, then logs the final lists.
     */
    private static void configureSocketProtocols(SSLSocket sslSocket) {
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                (char) (XorKeyProviderC.key() ^ 0x3fb232fb),
                (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
        String[] supportedProtocols = sslSocket.getSupportedProtocols();
        String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
        if (supportedProtocols != null) {
            sslSocket.setEnabledProtocols(supportedProtocols);
        }
        if (supportedCipherSuites != null) {
            // Copies into an ArrayList because Arrays.asList returns a fixed-size list that
            // rejects remove.
            List<String> list = new ArrayList<String>(Arrays.asList(supportedCipherSuites));
            if (list.contains(StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb23295),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232bb)))) {
                list.remove(StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4d2),
                        (char) (XorKeyProviderB.key() ^ 0xa086883b)));
            }
            supportedCipherSuites = list.toArray(new String[list.size()]);
            sslSocket.setEnabledCipherSuites(supportedCipherSuites);
        }
        logCipherSuites(supportedProtocols, supportedCipherSuites);
    }

    /**
     * A missing provider library shows up as NoClassDefFoundError and counts as not installed. The
     * flag set at startup can still mark the provider ready.
     */
    private static boolean isSecurityProviderReady() {
        boolean isReady = false;
        boolean isSecurityProviderInstalled = false;
        try {
            isSecurityProviderInstalled = SecurityProviderInstaller.Companion
                    .isSecurityProviderInstalled();
        } catch (NoClassDefFoundError ignored) {
        }
        if (isSecurityProviderInstalled || KonyStartupInitializer
                .isSecurityProviderUpdatedOnBootup()) {
            isReady = true;
            int counter = guardCounter;
            if (counter * (guardOffset + counter) % guardModulus != 0) {
                guardCounter = 46;
                guardResidue = guardSeed();
            }
        }
        return isReady;
    }

    /**
     * Logs a decoded header, each protocol, a second header, then each cipher suite, all at level
     * 0.
     */
    private static void logCipherSuites(String[] supportedProtocols, String[] supportedCipherSuites) {
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                (char) (XorKeyProviderD.key() ^ 0xb718d49b),
                (char) (XorKeyProviderB.key() ^ 0xa086883f)));
        for (String protocol : supportedProtocols) {
            int counter = guardCounter;
            if (counter * (guardOffset + counter) % guardModulus != 0) {
                guardCounter = guardSeed();
                guardResidue = guardSeed();
            }
            KonyApplication.getKonyLoggerInstance().log(0, logTag, ""+protocol);
        }
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                (char) (XorKeyProviderB.key() ^ 0xa086884e),
                (char) (XorKeyProviderB.key() ^ 0xa0868839)));
        for (String suites : supportedCipherSuites) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, ""+suites);
        }
    }

	/**
	 * Returns an unconnected socket from a fresh context. Its protocols and suites are set before
	 * any connect.
	 */
	@Override
	public Socket createSocket() throws IOException {
		Socket socket = getSslContext().getSocketFactory().createSocket();
		int counter = guardCounter;
		if ((guardOffset + counter) * counter % guardModulus != guardResidue) {
			guardCounter = 15;
			guardResidue = guardSeed();
		}
		return prepareSocket(socket);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
        if ((guardCounter + guardOffsetValue()) * guardCounter % guardModulus != guardResidue) {
            guardCounter = guardSeed();
            guardResidue = guardSeed();
        }
		// Connects to host and port using a fresh context, then applies the protocol settings.
		return prepareSocket(getSslContext().getSocketFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		// Like the call above, but binds the local side to the given address and port.
		Socket socket = getSslContext().getSocketFactory().createSocket(host, port, localHost, localPort);
		int counter = guardCounter;
		if (counter * (guardOffset + counter) % guardModulus != 0) {
			guardCounter = guardSeed();
			guardResidue = guardSeed();
		}
		return prepareSocket(socket);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		// Same steps as above, with the host given as an address.
		return prepareSocket(getSslContext().getSocketFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
			int localPort) throws IOException {

        // The context is built before the guard check, so a failure to build it throws before any
        // socket exists.
        SSLSocketFactory sslSocketFactory = getSslContext().getSocketFactory();

        int counter = guardCounter;
        if ((guardOffset + counter) * counter % guardModulusValue() != guardResidue) {
            guardCounter = guardSeed();
            guardResidue = guardSeed();
        }
        return prepareSocket(sslSocketFactory.createSocket(address, port, localAddress,
                localPort));
	}

	/**
	 * Layers SSL over an existing connected socket. With autoClose true, closing the returned
	 * socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		Socket result = getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        Socket preparedResult = prepareSocket(result);
        int counter = guardCounter;
        if (counter * (guardOffset + counter) % guardModulus != 0) {
            guardCounter = guardSeed();
            guardResidue = guardSeed();
        }
        return preparedResult;
	}

	/**
	 * If the context cannot be built, it logs the stack trace at level 2 and returns an empty
	 * array. Otherwise it logs and returns the context's default suites.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		String[] cipherSuites = new String[0];
		try {
			cipherSuites = getSslContext().getSocketFactory().getDefaultCipherSuites();
		} catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(ioe));
		}
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                (char) (XorKeyProviderC.key() ^ 0x3fb232d9),
                (char) (XorKeyProviderB.key() ^ 0xa0868833)));
		for (String cipher : cipherSuites) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, ""+cipher);
            int counter = guardCounter;
            if (counter * (guardOffset + counter) % guardModulus != 0) {
                guardCounter = 74;
                guardResidue = guardSeed();
            }
		}
		return cipherSuites;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		// Same fallback as above: an empty array when the context fails, otherwise the full
		// supported list, logged one suite per line.
		String[] supportedCiphers = new String[0];
		try {
			supportedCiphers = getSslContext().getSocketFactory().getSupportedCipherSuites();
		} catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(ioe));
		}
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodePair("",
                (char) (XorKeyProviderB.key() ^ 0xa0868879),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
		for (String cipher : supportedCiphers) {
            int counter = guardCounter;
            if (counter * (guardOffset + counter) % guardModulus != 0) {
                guardCounter = guardSeed();
                guardResidue = guardSeed();
            }
            KonyApplication.getKonyLoggerInstance().log(0, logTag, ""+cipher);
		}

		return supportedCiphers;
	}

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
