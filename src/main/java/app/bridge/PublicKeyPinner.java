/*
 * Checks HTTPS connections against SHA-256 public-key pins read from a JSON asset.
 * enableFromConfig must run first: it reads the application properties and, only when
 * NetworkTrustConfig is "Allow Pinned", sets the static flag and loads pins into static maps keyed
 * by lowercased host, one for exact hosts and one for "*." patterns. verifyConnection takes the
 * server chain and, on API 17 and later, swaps it for the chain built by the platform trust
 * manager. It hashes each certificate's public key and throws unless one hash is among the pins
 * for the host; wildcard lookups are cached per host.
 */
package app.bridge;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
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
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicKeyPinner {

    /**
     * Set only by the constructor on API 17 and later; stays null if setting up the trust manager
     * fails.
     */
    private X509TrustManagerExtensions trustManagerExt = null;

    private static String TAG = "KonyPublicKeyPinningManager";
    private static boolean pinningEnabled = false;
    /**
     * Pins by exact lowercased host, pins by the domain after a leading "*.", and a per-host cache
     * of wildcard pins; all are static and shared by every instance.
     */
    private static HashMap<String, Set<String>> exactPins = new HashMap<>();
    private static HashMap<String, Set<String>> wildcardPins = new HashMap<>();
    private static HashMap<String, Set<String>> resolvedPins = new HashMap<>();

    PublicKeyPinner(){
        if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initTrustManager();
        }
    }

    private void verifyPins(List<X509Certificate> trustedChain, String serverHostname) throws SSLException {

        // Lowercased to match the map keys, which loadPinsFromAssets also lowercases.
        serverHostname = serverHostname.toLowerCase(Locale.ENGLISH);
        ArrayList<String> peerCertificatePins = computePins(trustedChain);
        boolean didPinningPass = false;

        // Exact pins are tried first, and wildcard pins are consulted only if they did not match.
        Set<String> exactDomainPins = exactPins.get(serverHostname);
        if (exactDomainPins != null)
            didPinningPass = anyPinMatches(peerCertificatePins, exactDomainPins);

        // Fall back to the wildcard pins registered for the parent domain
        int domainTokensCount = serverHostname.split("\\.").length;
        if(!didPinningPass && (domainTokensCount >= 2)){
            // Locking resolvedPins makes the cache check and insert one step when several
            // connections verify at once.
            synchronized (resolvedPins) {
                Set<String> cachedDomainPins = resolvedPins.get(serverHostname);
                if(cachedDomainPins == null){
                    Set<String> validPins = new HashSet<>();
                    Set<String> domains = wildcardPins.keySet();
                    String subDomain;
                    // For host a.b.c the lookup key is b.c, so "*.b.c" pins apply; for b.c the
                    // host itself is the key, so the same pins also cover the bare domain. Only
                    // one label is stripped, and single-label hosts skip wildcard matching.
                    if(domainTokensCount == 2)
                        subDomain = serverHostname;
                    else
                        subDomain = serverHostname.substring(serverHostname.indexOf(".") + 1);

                    for (String domain : domains) {
                        if (subDomain.equals(domain)) {
                            validPins.addAll(wildcardPins.get(domain));
                            break;
                        }
                    }
                    // Only non-empty results are cached, so a host with no wildcard entry is
                    // searched again on every connection.
                    if(validPins.size() != 0) {
                        resolvedPins.put(serverHostname, validPins);
                        didPinningPass = anyPinMatches(peerCertificatePins, validPins);
                    } else {
                        didPinningPass = false;
                    }
                } else {
                    didPinningPass = anyPinMatches(peerCertificatePins, cachedDomainPins);
                }
            }
        }
        // Failing both lookups, including when no pins exist for the host, rejects the connection.
        if(!didPinningPass)
            throw new SSLPeerUnverifiedException("Pin verification failed\n");
    }

    /**
     * Passes if any certificate in the chain, leaf or issuer, has its pin in the set; an empty
     * chain or empty set fails.
     */
    private boolean anyPinMatches(ArrayList<String> peerCertificatePins, Set<String> validPins) {
        boolean didPinsMatch = false;
        for (String peerCertificatePin : peerCertificatePins) {
            if (validPins.contains(peerCertificatePin))
                didPinsMatch = true;
        }
        return didPinsMatch;
    }

    private ArrayList<String> computePins(List<X509Certificate> trustedChain) {

        ArrayList<String> peerCertificatePins = new ArrayList<>();
        try {
            // digest() resets the MessageDigest, so each hash covers only that certificate's
            // encoded SubjectPublicKeyInfo.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : trustedChain) {
                byte[] publicKey = cert.getPublicKey().getEncoded();
                md.update(publicKey, 0, publicKey.length);
                // Base64 without line wraps, the form the pin strings in the JSON are compared
                // against.
                String pin = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                peerCertificatePins.add(pin);
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the list is empty and verifyPins rejects every connection.
            KonyApplication.getInstance().log(0, TAG, Log.getStackTraceString(e));
        }
        return peerCertificatePins;
    }

    private List<X509Certificate> checkTrusted(X509TrustManagerExtensions trustManagerExt, X509Certificate[] serverCerts, String serverHostName) throws CertificateException {
        // Validates against the platform's trusted roots for this host and returns the chain the
        // platform built; an untrusted chain throws CertificateException.
        return trustManagerExt.checkServerTrusted(serverCerts, "RSA", serverHostName);
    }

    private static void loadPinsFromAssets() {
        String mPublicKeysJsonAssetsPath = "certs/public_keys.json";

        // Universal apps running on tablets read their own copy under the tab/ prefix.
        if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
            mPublicKeysJsonAssetsPath = "tab/" + mPublicKeysJsonAssetsPath;

        try {
            InputStream is = KonyMain.getAppContext().getAssets().open(mPublicKeysJsonAssetsPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            int result = is.read(buffer);
            is.close();
            // Existing pins are cleared and replaced only when the read returns something other
            // than -1; otherwise the previous maps stay as they were.
            if(result != -1) {
                // Clearing precedes parsing, so a JSON error partway through leaves only the hosts
                // read before it.
                clearPins();
                String jsonString = new String(buffer, "UTF-8");
                JSONObject domainPinsJson = new JSONObject(jsonString);

                Iterator<?> domains = domainPinsJson.keys();

                while (domains.hasNext()) {
                    String domain = (String) domains.next();
                    // Keys that isValidHostPattern rejects are skipped entirely.
                    if (!HttpIntegrityUtil.isValidHostPattern(domain))
                        continue;

                    Set<String> pins = new HashSet<>();
                    Object pinObject = domainPinsJson.get(domain);
                    // A value may be an array of strings or a single string. In an array,
                    // non-string items are logged and dropped; any other value type is logged and
                    // the whole key is skipped.
                    if (pinObject instanceof JSONArray) {
                        JSONArray domainPins = domainPinsJson.getJSONArray(domain);
                        for (int i = 0, pinsLength = domainPins.length(); i < pinsLength; i++) {
                            Object valueObj;
                            try {
                                valueObj = domainPins.get(i);
                            } catch (Exception e) {
                                //Just skip the value
                                continue;
                            }
                            if (valueObj instanceof String) {
                                pins.add(valueObj.toString());
                            } else {
                                if (valueObj != null) {
                                    KonyApplication.getInstance().log(0, TAG, "Provided Pin value = " + valueObj.toString() + " should be of type string for domain :: " + domain);
                                }
                            }
                        }
                    } else {
                        if(pinObject instanceof String)
                        {
                            pins.add(pinObject.toString());
                        } else {
                            if (pinObject != null) {
                                KonyApplication.getInstance().log(0, TAG, "Provided Pin/Pins set = " + pinObject.toString() + " should be of type array or string for domain :: " + domain);
                            }
                            continue;
                        }

                    }

                    // "*.A.b" is stored under "a.b" in wildcardPins, and any other key goes
                    // lowercased to exactPins. A later key that lowercases to the same host
                    // replaces the earlier set.
                    if(domain.startsWith("*.")) {
                        wildcardPins.put(domain.substring(domain.indexOf(".") + 1).toLowerCase(Locale.ENGLISH), pins);
                    } else {
                        exactPins.put(domain.toLowerCase(Locale.ENGLISH), pins);
                    }
                }

            } else {
                KonyApplication.getInstance().log(2, TAG, "Error while reading " + mPublicKeysJsonAssetsPath + ". File is empty");
            }

        } catch (Exception ex) {
            // Any failure is only logged; pinning stays enabled with whatever maps remain.
            KonyApplication.getInstance().log(2, TAG, "Error while reading " + mPublicKeysJsonAssetsPath + " , " + ex.getMessage());
        }

    }

    private static void clearPins(){
        // All three maps are cleared together so cached wildcard results never outlive the pins
        // they came from.
        exactPins.clear();
        wildcardPins.clear();
        resolvedPins.clear();
    }

    private void initTrustManager(){
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);

            X509TrustManager trustManager = null;
            // The first X509TrustManager offered by the factory is used.
            for (TrustManager trustManage : tmf.getTrustManagers()) {
                if (trustManage instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) trustManage;
                    break;
                }
            }
            trustManagerExt = new X509TrustManagerExtensions(trustManager);
        } catch (Exception ex) {
            KonyApplication.getInstance().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + ex.getMessage());
        }
    }

    public static void enableFromConfig() throws IOException {
        Properties appProps = new Properties();
        InputStream propertiesfile = null;
        try {
            // App type 3 first tries the preview's properties stream and falls back to the bundled
            // assets when that yields null.
            if (KonyMain.getAppType() == 3) {
                propertiesfile = FunctionalPreview.getApplicationProperties();
            }

            if(propertiesfile == null) {
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
                    propertiesfile = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                else
                    propertiesfile = KonyApplication.getAppContext().getAssets().open("application.properties");
            }
            appProps.load(propertiesfile);
            String trust = appProps.getProperty("NetworkTrustConfig");
            // The comparison is exact and case-sensitive after trimming, and the flag is only ever
            // turned on, never off.
            if (trust != null && trust.trim().equals("Allow Pinned")) {
                pinningEnabled = true;
                loadPinsFromAssets();
            }
        } finally {
            // The stream is closed whether loading succeeds or not; IOException from opening or
            // loading still reaches the caller.
            CommonUtil.closeQuietly(propertiesfile);
        }
    }

    void verifyConnection(HttpsURLConnection connection) throws Exception{
        // With pinning disabled, connections pass without any pin or chain check here.
        if(pinningEnabled) {
            String hostname = connection.getURL().getHost();
            Certificate[] serverCerts = connection.getServerCertificates();
            // Copying into an X509Certificate array throws ArrayStoreException if the server
            // returns a certificate of another type.
            X509Certificate[] untrustedChain = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
            List<X509Certificate> trustedChain = Arrays.asList(untrustedChain);
            // Below API 17 the chain is hashed exactly as the server presented it.
            if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                trustedChain = checkTrusted(trustManagerExt, untrustedChain, hostname);
            verifyPins(trustedChain, hostname);
        }
    }

    static boolean isPinningEnabled(){
        // Reflects only whether enableFromConfig has found "Allow Pinned".
        return pinningEnabled;
    }

}
