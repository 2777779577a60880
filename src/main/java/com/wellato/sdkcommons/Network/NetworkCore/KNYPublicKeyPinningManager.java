/*
 * Enforces public-key pinning on HTTPS connections. configure reads the NetworkTrustConfig
 * property and, when it selects ALLOW_PINNED, loads per-domain pin sets from a JSON asset into
 * static exact and wildcard maps. verifyConnection or handlePinning take the server's certificate
 * chain, replace it on API 17 and later with the chain validated against the system trust store,
 * and pass it to verifyPins. verifyPins hashes each certificate's public key and accepts the
 * connection when any hash is among the pins for the exact host or its one-level wildcard parent,
 * and otherwise throws SSLPeerUnverifiedException. The maps are static and shared by all
 * instances, so while they are empty every verification fails.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.annotation.TargetApi;
import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class KNYPublicKeyPinningManager {

    /**
     * Keys are lowercased host names listed without a wildcard; values are the pin strings read
     * for them from the asset file.
     */
    private static HashMap<String, Set<String>> exactDomainsMap = new HashMap<>();
    /**
     * Keys are the parent domain of a "*." entry with that prefix removed, so "*.foo.com" is
     * stored under "foo.com".
     */
    private static HashMap<String, Set<String>> wildcardDomainsMap = new HashMap<>();

    // Cache of hostnames vs set of pins to avoid recomputation of pins for hostnames.
    // Computed pins are cached only for those hosts which need lookup in wildcard.
    private static HashMap<String, Set<String>> cachedDomainsMap = new HashMap<>();

    /**
     * Only configure sets this, and only to true; no shown code sets it back to false.
     */
    private static boolean isPinningEnabled = false;

    /**
     * Stays null below API 17 or when initTrustManager fails; validateChain is called only on API
     * 17 and later.
     */
    private X509TrustManagerExtensions trustManagerExtensions = null;

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    private static String TAG = KNYPublicKeyPinningManager.class.getSimpleName();

    public KNYPublicKeyPinningManager() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            initTrustManager();
    }

    /**
     * Each certificate's encoded public key is hashed with SHA-256 and Base64-encoded without line
     * breaks, giving one pin per certificate in chain order. digest() resets the MessageDigest, so
     * each hash covers only its own key. If SHA-256 is unavailable the error is logged and an
     * empty list is returned, which makes verifyPins reject the connection.
     */
    private ArrayList<String> getPinHashes(List<X509Certificate> chain) {
        ArrayList<String> pinValues = new ArrayList<>();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (X509Certificate certificate : chain) {
                byte[] publicKey = certificate.getPublicKey().getEncoded();
                digest.update(publicKey, 0, publicKey.length);
                pinValues.add(Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
            }
        } catch (NoSuchAlgorithmException e) {
            loggerUtility.logDebug(TAG + " "+ Log.getStackTraceString(e));
        }

        return pinValues;
    }

    @TargetApi(17)
    private List<X509Certificate> validateChain(X509Certificate [] serverCertificates, String hostname) throws CertificateException {
        // The platform trust manager throws CertificateException for a chain it does not trust;
        // otherwise it returns the ordered chain it used for verification, which can include
        // certificates from the system store that the server did not send, so those can match pins
        // too.
        return trustManagerExtensions.checkServerTrusted(serverCertificates, "RSA", hostname);
    }

    /**
     * The cache is cleared with the pin maps so that no host keeps pins resolved from an earlier
     * load.
     */
    private static void clearDomainMaps() {
        exactDomainsMap.clear();
        wildcardDomainsMap.clear();
        cachedDomainsMap.clear();
    }

    private void verifyPins(List<X509Certificate> chain, String host) throws SSLException {

        // A fixed locale keeps lowercasing independent of the device language, in line with the
        // lowercased keys the maps hold.
        String hostname = host.toLowerCase(Locale.ENGLISH);
        ArrayList<String> pins = getPinHashes(chain);
        boolean valid = false;

        // The exact host is tried first; if it has no entry or no pin matches, the wildcard lookup
        // below still gets a chance.
        Set<String> exactDomains = exactDomainsMap.get(hostname);
        if (exactDomains != null)
            valid = containsAnyPin(pins, exactDomains);

        // User specified host can be a foo.bar.com or a domain name like bar.com.
        int domainLevels = hostname.split("\\.").length;

        // Examples: "api.foo.com" splits into 3 levels, "foo.com" into 2, and "localhost" into 1,
        // which only ever gets the exact lookup.
        if (!valid && domainLevels >= 2) {
            // We lookup the wildcard pins and validation only if the pins need to be matched from the hostname
            // involving wildcards. We store the calculated pins in the cache so that it need not be calculated
            // repeatedly for each hostname.
            synchronized (cachedDomainsMap) {
                // Lookup, computation and insertion happen under one lock on the cache, so two
                // threads verifying the same host do not both build its set.
                Set<String> pinSet = cachedDomainsMap.get(hostname);
                // Handle concurrent access to cache by checking for pins, if not available then compute pins
                if (pinSet == null) {
                    pinSet = new HashSet<>();
                    // For "api.foo.com" the parent checked is "foo.com", which matches a
                    // "*.foo.com" entry; a two-level host such as "foo.com" is checked as itself,
                    // so "*.foo.com" also covers the bare domain. Only one label is stripped, so
                    // "a.b.foo.com" looks up "b.foo.com" and is not covered by "*.foo.com".
                    Set<String> keySet = wildcardDomainsMap.keySet();
                    // Up to domain with one level
                    String checkDomain = domainLevels == 2 ? hostname : hostname.substring(hostname.indexOf(".") + 1);
                    for (String domain : keySet) {
                        if (checkDomain.equals(domain)) {
                            pinSet.addAll(wildcardDomainsMap.get(domain));
                            break;
                        }
                    }
                    // Pins cached in the map can be used directly if the same host is used in another secured call
                    cachedDomainsMap.put(hostname, pinSet);
                }
                // Hosts without a wildcard entry are cached with an empty set, so later calls skip
                // the scan and get false here.
                valid = containsAnyPin(pins, pinSet);
            }
        }

        // Reached with valid still false when no exact pin matched and either the host has fewer
        // than two labels or no wildcard pin matched.
        if (!valid) {
            throw new SSLPeerUnverifiedException("Pin verification failed\n");
        }
    }

    /**
     * Returns true when at least one chain hash is in pinSet; the loop does not stop early, and an
     * empty pins list or pinSet gives false.
     */
    private boolean containsAnyPin(ArrayList<String> pins, Set<String> pinSet) {
        boolean containsAnyPin = false;
        for (String pin : pins) {
            if (pinSet.contains(pin))
                containsAnyPin = true;
        }
        return containsAnyPin;
    }

    private void initTrustManager() {
        // Any exception in these steps is logged by the catch and leaves trustManagerExtensions
        // null.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);

            // Find first X509TrustManager in the TrustManagerFactory
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
        } catch (Exception e) {
            loggerUtility.logError(TAG+ "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
        }
    }

    private static void loadPinsFromAssets() {

        // On large screens, as reported by NetworkUtils.isLargeScreen, the same file name is read
        // from a "tab/" asset folder.
        String filename = "certs/public_keys.json";
        if (NetworkUtils.isLargeScreen()) {
            filename = "tab/" + filename;
        }

        try {
            InputStream stream = NetworkUtils.getContext().getAssets().open(filename);

            // The asset is read in one call into a buffer sized by available(); only a -1 result
            // leads to the empty-file branch.
            byte[] buffer = new byte[stream.available()];
            int readCount = stream.read(buffer);
            stream.close();

            // The maps are cleared only after the asset was opened and read, so a missing file
            // keeps the previous pins; once cleared, a JSON error later on leaves only the domains
            // parsed before it.
            if (readCount != -1) {

                // Clearing out exisiting maps before reading from the assets file
                clearDomainMaps();

                String json = new String(buffer, "UTF-8");
                // The file is one JSON object mapping each domain, optionally prefixed with "*.",
                // to an array of pin strings, for example {"*.foo.com": ["pinA", "pinB"]}.
                JSONObject jsonObject = new JSONObject(json);
                String domain;

                Iterator domainIterator = jsonObject.keys();
                while(domainIterator.hasNext()) {

                    domain = (String) domainIterator.next();

                    // Keys that NetworkUtils.isValidDomain rejects are skipped without a log
                    // entry.
                    if (!NetworkUtils.isValidDomain(domain)) {
                        continue;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray(domain);
                    Set<String> pinSet = new HashSet<>();

                    int arrayLength = jsonArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        pinSet.add(jsonArray.getString(i));
                    }

                    // The raw map type lets one variable point at either map; a "*." key goes to
                    // the wildcard map without its prefix.
                    HashMap map = exactDomainsMap;
                    if (domain.startsWith("*.")) {
                        domain = domain.substring(domain.indexOf(".") + 1);
                        map = wildcardDomainsMap;
                    }
                    // Hosts are case insensitive
                    map.put(domain.toLowerCase(), pinSet);
                }
            } else {
                loggerUtility.logError(TAG+ "Error while reading " + filename + ". File is empty");
            }
        } catch (Exception e) {
            loggerUtility.logError(TAG+ "Error while reading " + filename + e.getMessage());
        }
    }

    /**
     * Only ALLOW_PINNED, after trimming, enables pinning and reloads the pins; a missing property
     * or any other value leaves the current state as it is, including an earlier enablement.
     */
    public static void configure(Properties konyProps){

        String trustConfigString = konyProps.getProperty("NetworkTrustConfig");

        if (trustConfigString != null) {

            KNYNetworkTrustConfigEnum trustConfigEnum = KNYNetworkTrustConfigEnum.get(trustConfigString.trim());

            if (trustConfigEnum == KNYNetworkTrustConfigEnum.ALLOW_PINNED) {
                isPinningEnabled = true;
                loadPinsFromAssets();
            }
        }
    }

    public static boolean isPinningEnabled() {
        return isPinningEnabled;
    }

    /**
     * Needs a connection whose handshake has completed, since getServerCertificates reads the peer
     * chain. Arrays.copyOf into X509Certificate[] throws ArrayStoreException if any certificate is
     * of another type.
     */
    void verifyConnection(HttpsURLConnection connection) throws SSLException, CertificateException {
        URL url = connection.getURL();
        String hostname = url.getHost();
        Certificate [] serverCertificates = connection.getServerCertificates();
        X509Certificate [] x509Certificates = Arrays.copyOf(serverCertificates, serverCertificates.length, X509Certificate[].class);
        List<X509Certificate> chain = Arrays.asList(x509Certificates);

        // From API 17 the chain is validated against the system trust store
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            chain = validateChain(x509Certificates, hostname);

        // Below API 17 the pins are checked against the chain exactly as the server sent it, with
        // no trust-store check.
        verifyPins(chain, hostname);
    }

    /**
     * Same flow as verifyConnection, but the certificates come from an SSLSession and the host
     * name is supplied by the caller instead of being read from a URL, so pins are looked up for
     * that name.
     */
    public void handlePinning(String hostname, SSLSession session) throws SSLException, CertificateException {
        Certificate [] peerCertificates = session.getPeerCertificates();
        X509Certificate [] serverCertificates = Arrays.copyOf(peerCertificates, peerCertificates.length, X509Certificate[].class);
        List<X509Certificate> chain = Arrays.asList(serverCertificates);

        // From API 17 the chain is validated against the system trust store
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            chain = validateChain(serverCertificates, hostname);

        verifyPins(chain, hostname);
    }

}
