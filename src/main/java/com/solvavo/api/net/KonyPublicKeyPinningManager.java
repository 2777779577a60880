/*
 * Enforces public key pinning on HTTPS connections. configure reads an application properties
 * asset; if a flag property matches a decoded value, it sets pinningEnabled and calls loadPins.
 * loadPins parses a JSON asset that maps host names, or prefixed wildcard names, to pin strings,
 * and stores them in the static exactPins and wildcardPins maps. verifyConnection does nothing
 * until pinning is enabled. After that, on SDK 17 and above it first validates the server chain
 * through the platform trust manager, then hashes each certificate's public key and rejects the
 * connection when no hash is among the host's pins. All instances share the static maps, and
 * pinCache keeps wildcard lookups per server name.
 */
package com.solvavo.api.net;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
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

import xorkeys.StringDecoder;
import xorkeys.XorKeySource;
import xorkeys.XorMaskSource;
import xorkeys.XorPadSource;
import xorkeys.XorSeedSource;

public class KonyPublicKeyPinningManager {
    // Values for the arithmetic guards; the guarded branches only rewrite these fields.
    public static int predicateAddend;
    public static int predicateModulus;
    public static int predicateSeed;
    public static int predicateExpected;
    /**
     * Decoded once in the static block and passed as the tag to every log call in this class.
     */
    private static String logTag;
    /**
     * Starts false and is set true only by configure, before the pins are loaded, so pinning stays
     * on even if loadPins then fails.
     */
    private static boolean pinningEnabled;
    /**
     * Maps a lowercased full host name to the set of pin strings accepted for it.
     */
    private static HashMap<String, Set<String>> exactPins;
    /**
     * Maps the lowercased text after a wildcard entry's decoded separator to its pin set;
     * checkPins compares these keys with the server name minus its first token.
     */
    private static HashMap<String, Set<String>> wildcardPins;
    /**
     * Caches, per lowercased server name, the non-empty pin set found through wildcardPins;
     * checkPins reads and writes it only while synchronized on this map.
     */
    private static HashMap<String, Set<String>> pinCache;
    /**
     * Stays null below SDK 17, and also when initTrustManager fails, because only that method
     * assigns it.
     */
    private X509TrustManagerExtensions trustExtensions = null;

    static {
        // With seed 69, addend 1 and modulus 2, the guard below computes (1 + 69) * 69 = 4830,
        // whose remainder 0 equals the default value 0 of predicateExpected.
        predicateSeed = 69;
        predicateAddend = 1;
        predicateModulus = 2;
        try{Class.forName("");}catch(NoClassDefFoundError e){}catch(ClassNotFoundException e){}
        // The key characters for StringDecoder are computed at run time by XORing the key sources'
        // results with constants.
        char firstKey = (char) (XorPadSource.pad() ^ 0xb718d40a);
        int secondKey = XorKeySource.xorKey() ^ 0xaad33b20;
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = 88;
            predicateExpected = predicateReseed();
        }
        logTag = StringDecoder.decode("", firstKey, (char) secondKey);
        pinningEnabled = false;
        // Raw HashMap constructors are assigned to generically typed fields, so the compiler gives
        // only unchecked warnings here.
        exactPins = new HashMap();
        wildcardPins = new HashMap();
        pinCache = new HashMap();
    }

    /**
     * Package-private and tied to the same SDK 17 check as verifyConnection, so validateChain
     * never runs with the trustExtensions that this constructor leaves null on older versions.
     */
    KonyPublicKeyPinningManager() {
        if (KonyMain.mSDKVersion >= 17) {
            initTrustManager();
        }
    }

    /**
     * Must run before verifyConnection can enforce anything; an IOException from opening or
     * reading the properties asset propagates to the caller after the stream is closed.
     */
    public static void configure() throws IOException {
        // Invokes a static no-argument method looked up by name.
        try {
            Class.forName(StringDecoder.decode("",
                                               (char) (XorMaskSource.mask() ^ 0xa086888b),
                                               (char) (XorPadSource.pad() ^ 0xb718d4a3)))
                 .getMethod(StringDecoder.decode("",
                                                 (char) (XorMaskSource.mask() ^ 0xa0868865),
                                                 (char) (XorSeedSource.seed() ^ 0x3fb232ba)))
                 .invoke(null);
        }
        catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the invoked method's own exception reaches the
            // caller unchanged.
            throw sneakyThrow(e.getCause());
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        Properties properties = new Properties();
        InputStream inStream = null;
        try {
            // For app type 3 the properties come from FunctionalPreview; if that yields null, the
            // code falls back to the packaged assets below.
            if (3 == KonyMain.getAppType()) {
                inStream = FunctionalPreview.getApplicationProperties();
            }
            if (null == inStream) {
                // Universal apps running on a tablet read a different properties asset than other
                // apps.
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    inStream = KonyApplication.getAppContext()
                                              .getAssets()
                                              .open(StringDecoder.decode("",
                                                                         (char) (XorPadSource.pad() ^ 0xb718d4cf),
                                                                         (char) (XorKeySource.xorKey() ^ 0xaad33b28)));
                }
                else {
                    inStream = KonyApplication.getAppContext()
                                              .getAssets()
                                              .open(StringDecoder.decode("",
                                                                         (char) (XorMaskSource.mask() ^ 0xa0868808),
                                                                         (char) (XorPadSource.pad() ^ 0xb718d4ad)));
                }
            }
            properties.load(inStream);
            String isPinningEnabledValue = properties.getProperty(StringDecoder.decode("",
                                                                                       (char) (XorSeedSource.seed() ^ 0x3fb2325d),
                                                                                       (char) (XorSeedSource.seed() ^ 0x3fb232b0)));
            // When the property is missing, pinningEnabled keeps its current value and no pins are
            // loaded.
            if (isPinningEnabledValue != null) {
                String trimmedValue = isPinningEnabledValue.trim();
                int maskKey = XorMaskSource.mask();
                int seed = predicateSeed;
                if ((predicateAddend + seed) * seed % predicateModulus != predicateExpectedValue()) {
                    predicateSeed = 35;
                    predicateExpected = predicateReseed();
                }
                // The trimmed value must equal the decoded string exactly; String.equals is
                // case-sensitive, so any other spelling leaves pinning off.
                if (trimmedValue.equals(StringDecoder.decode("",
                                                             (char) (maskKey ^ 0xa08688e4),
                                                             (char) (XorKeySource.xorKey() ^ 0xaad33b2a)))) {
                    // Set before loadPins runs. If loading then fails, every pin map stays empty
                    // and checkPins rejects every connection, because accepted never becomes true.
                    pinningEnabled = true;
                    loadPins();
                }
            }
        }
        finally {
            // Runs on success and on failure, closing whichever stream was opened, including the
            // one from FunctionalPreview.
            CommonUtil.safeCloseStream(inStream);
        }
    }

    /**
     * Accepts the chain if any certificate's pin is listed for the server, first under its exact
     * name and then under its wildcard key; otherwise it throws SSLPeerUnverifiedException.
     */
    private void checkPins(List<X509Certificate> certificateChain,
                           String serverName) throws SSLException {
        try {
            Class.forName(StringDecoder.decode("",
                                               (char) (XorSeedSource.seed() ^ 0x3fb232bb),
                                               (char) (XorMaskSource.mask() ^ 0xa0868832)))
                 .getMethod(StringDecoder.decode("",
                                                 (char) (XorPadSource.pad() ^ 0xb718d43f),
                                                 (char) (XorMaskSource.mask() ^ 0xa0868839)))
                 .invoke(null);
        }
        catch (InvocationTargetException e) {
            // Same unwrapping as in configure: the invoked method's exception is rethrown as is,
            // even when it is checked.
            throw sneakyThrow(e.getCause());
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        // Lowercasing with Locale.ENGLISH matches the keys loadPins stores and avoids
        // locale-specific case rules such as the Turkish dotted and dotless i.
        serverName = serverName.toLowerCase(Locale.ENGLISH);
        ArrayList<String> pinHashes = computePinHashes(certificateChain);
        Set<String> allowedPins;
        boolean accepted = false;
        // An exact entry whose pins don't match doesn't end the check: the wildcard lookup below
        // still runs, because accepted stays false.
        if (null != (allowedPins = exactPins.get(serverName))) {
            accepted = containsAnyPin(pinHashes, allowedPins);
        }
        // String.split treats its argument as a regular expression and drops trailing empty
        // strings, and tokenCount is based on that result.
        String[] serverTokens = serverName.split(StringDecoder.decode("",
                                                                      (char) (XorSeedSource.seed() ^ 0x3fb232a1),
                                                                      (char) (XorMaskSource.mask() ^ 0xa0868833)));
        int tokenCount = serverTokens.length;
        // A single-token name skips the wildcard lookup entirely, so it can only pass through an
        // exact entry.
        if (!accepted && tokenCount >= 2) {
            // Instances share pinCache, and HashMap is not thread-safe, so the lookup, fill and
            // put happen under one lock.
            synchronized (pinCache) {
                if (null == (allowedPins = pinCache.get(serverName))) {
                    allowedPins = new HashSet();
                    Iterator<String> wildcardKeys = wildcardPins.keySet()
                                                                .iterator();
                    String endMatch = serverName;
                    // With exactly two tokens the whole name is used as the wildcard key. With
                    // three or more, the first token and the separator after it are dropped; for
                    // tokens a, b and c the key becomes b and c joined by the separator.
                    if (tokenCount != 2) {
                        endMatch = serverName.substring(serverName.indexOf(StringDecoder.decode("",
                                                                                                (char) (XorKeySource.xorKey() ^ 0xaad33bd5),
                                                                                                (char) (XorPadSource.pad() ^ 0xb718d4a8))) + 1);
                    }
                    while (wildcardKeys.hasNext()) {
                        String wildcardPattern;
                        // Stops at the first key equal to endMatch, so at most one wildcard entry
                        // contributes pins.
                        if ((wildcardPattern = wildcardKeys.next()).equals(endMatch)) {
                            allowedPins.addAll(wildcardPins.get(wildcardPattern));
                            break;
                        }
                    }
                    // An empty result is not cached, so a server with no matching wildcard entry
                    // repeats the scan on every call and stays rejected.
                    if (allowedPins.size() != 0) {
                        pinCache.put(serverName,
                                     allowedPins);
                        accepted = containsAnyPin(pinHashes,
                                                  allowedPins);
                    }
                }
                else {
                    // Cached sets are reused without rescanning; clearPinCaches empties the cache
                    // whenever the pins are reloaded.
                    accepted = containsAnyPin(pinHashes,
                                              allowedPins);
                }
            }
        }
        // The failure is reported as SSLPeerUnverifiedException, a subclass of SSLException, which
        // verifyConnection passes on to its caller.
        if (!accepted) {
            throw new SSLPeerUnverifiedException(StringDecoder.decodeChars("",
                                                                           (char) (XorKeySource.xorKey() ^ 0xaad33be5),
                                                                           (char) (XorKeySource.xorKey() ^ 0xaad33be8),
                                                                           (char) (XorMaskSource.mask() ^ 0xa086883a)));
        }
    }

    /**
     * Called only by loadPins, and only after the pins asset has been read, so a failed open or
     * read leaves the earlier pins in place.
     */
    private static void clearPinCaches() {
        exactPins.clear();
        wildcardPins.clear();
        pinCache.clear();
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = predicateReseed();
            predicateExpected = 34;
        }
    }

    /**
     * Reads the pins asset and rebuilds exactPins and wildcardPins from it, logging problems
     * instead of throwing them.
     */
    private static void loadPins() {
        char firstKey = (char) (XorMaskSource.mask() ^ 0xa086883d);
        int maskKey = XorMaskSource.mask();
        int seed = predicateSeed;
        if (seed * (predicateAddend + seed) % predicateModulus != 0) {
            predicateSeed = 0;
            predicateExpected = predicateReseed();
        }
        // Default asset name; for a universal app on a tablet, a decoded prefix is put in front of
        // it below.
        String pinsFile = StringDecoder.decode("", firstKey, (char) (maskKey ^ 0xa0868839));
        if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
            StringBuilder pathBuilder = new StringBuilder();
            int keyValue = XorKeySource.xorKey();
            seed = predicateSeed;
            if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
                predicateSeed = 69;
                predicateExpected = predicateReseed();
            }
            pinsFile = pathBuilder.append(StringDecoder.decodeChars("",
                                                                    (char) (keyValue ^ 0xaad33b98),
                                                                    (char) (XorPadSource.pad() ^ 0xb718d424),
                                                                    (char) (XorKeySource.xorKey() ^ 0xaad33b2d)))
                                  .append(pinsFile)
                                  .toString();
        }
        try {
            // Opened through KonyMain's context, while configure opens its properties asset
            // through KonyApplication's context.
            InputStream stream = KonyMain.getAppContext()
                                         .getAssets()
                                         .open(pinsFile);
            // The buffer is sized from available() and filled by one read call, so the whole parse
            // works with this single read.
            byte[] buf = new byte[stream.available()];
            int len = stream.read(buf);
            stream.close();
            // A zero-length buffer makes read return 0 rather than -1, so an empty asset takes
            // this branch, clears the maps, then fails in the JSON parse and is logged by the
            // catch block.
            if (len != -1) {
                clearPinCaches();
                String jsonString = new String(buf,
                                               StringDecoder.decode("",
                                                                    (char) (XorSeedSource.seed() ^ 0x3fb232cd),
                                                                    (char) (XorKeySource.xorKey() ^ 0xaad33b2c)));
                // Each top-level key is a host entry, and its value is either one pin string or an
                // array of them.
                JSONObject pinsJSON = new JSONObject(jsonString);
                Iterator<String> hostsIterator = pinsJSON.keys();
                Set<String> pins = null;
                JSONArray pinsArray = null;
                while (hostsIterator.hasNext()) {
                    String host;
                    // Hosts that KonyHTTPIntegrityUtil.isValidSegmentsAfterPrefix rejects are
                    // skipped without logging and get no entry.
                    if (!KonyHTTPIntegrityUtil.isValidSegmentsAfterPrefix((host = hostsIterator.next()))) {
                        continue;
                    }
                    Object hostPinsObject;
                    // Each host gets its own set, so later entries never share or change an
                    // earlier host's pins.
                    pins = new HashSet();
                    // A value that is neither an array nor a string is logged, and the host is
                    // skipped. A JSON null arrives as JSONObject.NULL, which is not Java null, so
                    // it is logged too.
                    if (!((hostPinsObject = pinsJSON.get(host)) instanceof JSONArray)) {
                        if (hostPinsObject instanceof String) {
                            pins.add(hostPinsObject.toString());
                        }
                        else {
                            if (null != hostPinsObject) {
                                KonyApplication.getKonyLoggerInstance()
                                               .log(0,
                                                    logTag,
                                                    StringDecoder.decodeChars("",
                                                                              (char) (XorKeySource.xorKey() ^ 0xaad33b5b),
                                                                              (char) (XorKeySource.xorKey() ^ 0xaad33b63),
                                                                              (char) (XorMaskSource.mask() ^ 0xa0868839)) + hostPinsObject.toString() + StringDecoder.decode("",
                                                                                                                                                                               (char) (XorMaskSource.mask() ^ 0xa0868890),
                                                                                                                                                                               (char) (XorPadSource.pad() ^ 0xb718d4ae)) + host);
                            }
                            continue;
                        }
                    }
                    else {
                        // In an array, string elements become pins, elements that can't be read
                        // are skipped silently, and any other non-null element is logged and
                        // ignored.
                        pinsArray = pinsJSON.getJSONArray(host);
                        for (int i = 0,
                                    numPins = pinsArray.length(); i < numPins; i++) {
                            try {
                                hostPinsObject = pinsArray.get(i);
                            }
                            catch (Exception e) {
                                continue;
                            }
                            if (hostPinsObject instanceof String) {
                                pins.add(hostPinsObject.toString());
                                continue;
                            }
                            if (null != hostPinsObject) {
                                KonyApplication.getKonyLoggerInstance()
                                               .log(0,
                                                    logTag,
                                                    StringDecoder.decode("",
                                                                         (char) (XorMaskSource.mask() ^ 0xa0868823),
                                                                         (char) (XorKeySource.xorKey() ^ 0xaad33b2a)) + hostPinsObject.toString() + StringDecoder.decode("",
                                                                                                                                                                        (char) (XorPadSource.pad() ^ 0xb718d4f7),
                                                                                                                                                                        (char) (XorSeedSource.seed() ^ 0x3fb232ba)) + host);
                            }
                        }
                    }
                    // A host starting with the decoded prefix is stored as a wildcard under the
                    // lowercased text after the first occurrence of another decoded string. If two
                    // entries reduce to the same key, the later put replaces the earlier set.
                    if (host.startsWith(StringDecoder.decode("",
                                                             (char) (XorKeySource.xorKey() ^ 0xaad33b62),
                                                             (char) (XorKeySource.xorKey() ^ 0xaad33b28)))) {
                        wildcardPins.put(host.substring(host.indexOf(StringDecoder.decode("",
                                                                                          (char) (XorKeySource.xorKey() ^ 0xaad33bae),
                                                                                          (char) (XorMaskSource.mask() ^ 0xa086883a))) + 1).toLowerCase(Locale.ENGLISH),
                                         pins);
                    }
                    else {
                        // An array with no string elements still stores an empty set here, so that
                        // host can never be accepted through its exact entry.
                        exactPins.put(host.toLowerCase(Locale.ENGLISH),
                                      pins);
                    }
                }
            }
            else {
                KonyApplication.getKonyLoggerInstance()
                               .log(2,
                                    logTag,
                                    StringDecoder.decode("",
                                                         (char) (XorPadSource.pad() ^ 0xb718d4d4),
                                                         (char) (XorKeySource.xorKey() ^ 0xaad33b2b)) + pinsFile + StringDecoder.decodeChars("",
                                                                                                                                              (char) (XorPadSource.pad() ^ 0xb718d458),
                                                                                                                                              (char) (XorSeedSource.seed() ^ 0x3fb23296),
                                                                                                                                              (char) (XorMaskSource.mask() ^ 0xa086883e)));
            }
        }
        catch (Exception e) {
            // A missing asset, a read error or malformed JSON is logged at level 2 with the file
            // name and the message. A failure during parsing can leave the maps partly filled from
            // earlier entries.
            KonyApplication.getKonyLoggerInstance()
                           .log(2,
                                logTag,
                                StringDecoder.decodeChars("",
                                                          (char) (XorSeedSource.seed() ^ 0x3fb23285),
                                                          (char) (XorPadSource.pad() ^ 0xb718d48e),
                                                          (char) (XorPadSource.pad() ^ 0xb718d4ae)) + pinsFile + StringDecoder.decode("",
                                                                                                                                      (char) (XorSeedSource.seed() ^ 0x3fb2320c),
                                                                                                                                      (char) (XorPadSource.pad() ^ 0xb718d4ac)) + e.getMessage());
        }
    }

    /**
     * Delegates to X509TrustManagerExtensions.checkServerTrusted with a decoded authentication
     * type and the host. That call throws CertificateException when the chain doesn't validate and
     * otherwise returns the chain it used for verification, which is the one then pinned.
     */
    private List<X509Certificate> validateChain(X509TrustManagerExtensions trustManagerExtensions,
                                                X509Certificate[] certificateChain,
                                                String host) throws CertificateException {
        char firstKey = (char) (XorKeySource.xorKey() ^ 0xaad33b5e);
        char secondKey = (char) (XorKeySource.xorKey() ^ 0xaad33b71);
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulusValue() != predicateExpected) {
            predicateSeed = predicateReseed();
            predicateExpected = predicateReseed();
        }
        return trustManagerExtensions.checkServerTrusted(certificateChain,
                                                         StringDecoder.decodeChars("",
                                                                                   firstKey,
                                                                                   secondKey,
                                                                                   (char) (XorMaskSource.mask() ^ 0xa0868838)),
                                                         host);
    }

    /**
     * Returns true when at least one computed pin is in the allowed set. An empty list of pins
     * gives false, and the loop goes through every pin even after a match.
     */
    private boolean containsAnyPin(ArrayList<String> listOfActualPins,
                                   Set<String> allowedPins) {
        try {
            Class.forName(StringDecoder.decode("",
                                               (char) (XorSeedSource.seed() ^ 0x3fb232c5),
                                               (char) (XorSeedSource.seed() ^ 0x3fb232b6)))
                 .getMethod(StringDecoder.decodeChars("",
                                                      (char) (XorSeedSource.seed() ^ 0x3fb2324b),
                                                      (char) (XorPadSource.pad() ^ 0xb718d4c7),
                                                      (char) (XorKeySource.xorKey() ^ 0xaad33b2a)))
                 .invoke(null);
        }
        catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        boolean anyPinsPresent = false;
        // predicateReseed returns 35, and 35 * (1 + 35) = 1260 has remainder 0 modulo 2.
        int reseed = predicateReseed();
        if (reseed * (predicateAddend + reseed) % predicateModulus != 0) {
            predicateAddend = 21;
        }
        for (String pin : listOfActualPins) {
            if (allowedPins.contains(pin)) {
                anyPinsPresent = true;
            }
        }
        return anyPinsPresent;
    }

    /**
     * Package-private read of the flag set by configure; it lets callers skip pinning work when it
     * is off.
     */
    static boolean isPinningEnabled() {
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = 88;
            predicateExpected = 62;
        }
        return pinningEnabled;
    }

    /**
     * Builds trustExtensions from the platform's default X509 trust manager; on failure it logs
     * and leaves the field null.
     */
    private void initTrustManager() {
        try {
            Class.forName(StringDecoder.decodeChars("",
                                                    (char) (XorMaskSource.mask() ^ 0xa08688f8),
                                                    (char) (XorSeedSource.seed() ^ 0x3fb232c8),
                                                    (char) (XorSeedSource.seed() ^ 0x3fb232b3)))
                 .getMethod(StringDecoder.decodeChars("",
                                                      (char) (XorSeedSource.seed() ^ 0x3fb23259),
                                                      (char) (XorKeySource.xorKey() ^ 0xaad33bf1),
                                                      (char) (XorMaskSource.mask() ^ 0xa0868839)))
                 .invoke(null);
        }
        catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        try {
            // Initializing the factory with a null KeyStore makes it use the platform's default
            // trust anchors.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            X509TrustManager x509TrustManager = null;
            // Takes the first X509TrustManager the factory returns; any later ones are ignored.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager =(X509TrustManager)trustManager;
                    break;
                }
            }
            trustExtensions = new X509TrustManagerExtensions(x509TrustManager);
        }
        catch (Exception e) {
            KonyLogger logger = KonyApplication.getKonyLoggerInstance();
            String message = StringDecoder.decode("",
                                                  (char) (XorKeySource.xorKey() ^ 0xaad33b10),
                                                  (char) (XorMaskSource.mask() ^ 0xa086883e));
            int seed = predicateSeed;
            if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
                predicateSeed = predicateReseed();
                predicateExpected = 6;
            }
            // Logged at level 2 with a decoded prefix and the exception message; the exception is
            // not rethrown.
            logger.log(2,
                       logTag,
                       message + e.getMessage());
        }
    }

    /**
     * Needs a connection that already has its server certificates, because getServerCertificates
     * throws IllegalStateException before the connection is made.
     */
    void verifyConnection(HttpsURLConnection httpsURLConnection) throws Exception {
        if (pinningEnabled) {
            final String server = httpsURLConnection.getURL()
                                                    .getHost();
            int seed = predicateSeed;
            if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
                predicateSeed = predicateReseed();
                predicateExpected = predicateReseed();
            }
            Certificate peerCertificates[] = httpsURLConnection.getServerCertificates();
            // Copying into an X509Certificate array throws ArrayStoreException if the peer sent a
            // certificate of any other type.
            X509Certificate[] x509certificates =  Arrays.copyOf(peerCertificates, peerCertificates.length, X509Certificate[].class);
            // Below SDK 17, the pins are checked against the chain exactly as the server sent it.
            List<X509Certificate> checkedChain = Arrays.asList(x509certificates);
            // On SDK 17 and above, a CertificateException from validation ends the method before
            // any pin check.
            if (KonyMain.mSDKVersion >= 17) {
                checkedChain = validateChain(trustExtensions,
                                             x509certificates,
                                             server);
            }
            // Pins are compared against the host from the URL, not any name taken from the
            // certificates.
            checkPins(checkedChain,
                      server);
        }
    }

    /**
     * Returns one Base64 pin per certificate, in chain order, each computed from the certificate's
     * encoded public key.
     */
    private ArrayList<String> computePinHashes(List<X509Certificate> listToCheck) {
        try {
            Class.forName(StringDecoder.decodeChars("",
                                                    (char) (XorPadSource.pad() ^ 0xb718d4c9),
                                                    (char) (XorPadSource.pad() ^ 0xb718d48c),
                                                    (char) (XorKeySource.xorKey() ^ 0xaad33b28)))
                 .getMethod(StringDecoder.decode("",
                                                 (char) (XorSeedSource.seed() ^ 0x3fb232ce),
                                                 (char) (XorMaskSource.mask() ^ 0xa086883d)))
                 .invoke(null);
        }
        catch (InvocationTargetException e) {
            throw sneakyThrow(e.getCause());
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        ArrayList<String> listOfActualPins = new ArrayList();
        try {
            // If the decoded algorithm name is not available, the exception is logged and the list
            // stays empty, so containsAnyPin returns false and checkPins rejects the connection.
            MessageDigest sha256Digester = MessageDigest.getInstance(StringDecoder.decodeChars("",
                                                                                               (char) (XorPadSource.pad() ^ 0xb718d454),
                                                                                               (char) (XorKeySource.xorKey() ^ 0xaad33b4e),
                                                                                               (char) (0xaad33b28 ^ XorKeySource.xorKey())));
            for (X509Certificate cert : listToCheck) {
                // For public keys, getEncoded returns the standard X.509 SubjectPublicKeyInfo
                // encoding, so the pin covers the key and its algorithm identifier.
                byte[] publicKey = cert.getPublicKey()
                                       .getEncoded();
                sha256Digester.update(publicKey,
                                      0,
                                      publicKey.length);
                // digest() also resets the digester, so each certificate is hashed on its own even
                // though one MessageDigest is reused. NO_WRAP keeps line breaks out of the Base64
                // text compared with the stored pins.
                String pin = Base64.encodeToString(sha256Digester.digest(),
                                                   Base64.NO_WRAP);
                listOfActualPins.add(pin);
            }
        }
        catch (NoSuchAlgorithmException e) {
            KonyApplication.getKonyLoggerInstance()
                           .log(0,
                                logTag,
                                Log.getStackTraceString(e));
        }
        return listOfActualPins;
    }

    /**
     * Supplies the modulus 2 for the guard in validateChain, matching predicateModulus as set in
     * the static block.
     */
    public static int predicateModulusValue() {
        return 2;
    }

    /**
     * Supplies the expected value 0 for the guard in configure.
     */
    public static int predicateExpectedValue() {
        return 0;
    }

    /**
     * Returns 35, used as replacement field values in the guards and as the input to the check in
     * containsAnyPin.
     */
    public static int predicateReseed() {
        return 35;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into no cast at run time, so the original throwable,
        // even a checked one, is thrown unchanged. The RuntimeException return type only lets
        // callers write throw sneakyThrow(...), since this method never returns.
        throw (T) thrown;
    }
}
