/*
 * Keeps an Apache HttpClient cookie store and the Android WebView CookieManager in step, and
 * answers cookie queries and removals for URLs and hosts. getCookieStore pulls WebView cookies for
 * a URL into the shared store through updateCookieStore, and updateCookieManager pushes the store
 * back into the WebView. The cookieSyncState field makes each direction run once, until the other
 * direction has run. getCookies merges matches from both sources. clearCookies, removeCookies,
 * updateCookies and removeAllCookies prune the store by rebuilding it from the cookies they keep.
 * The predicate fields are written inside many branches, but no cookie logic reads them.
 */
package com.solvavo.api.net;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.vm.LuaError;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import protection.XorKeyA;
import protection.XorKeyB;
import protection.XorKeyC;
import protection.XorKeyD;
import protection.StringDecoder;

/**
 * All state is static, so every caller shares one store and one sync state. The static initializer
 * must finish before any method can use the store or the decoded strings.
 */
public class KonyCookieSyncManager {

    /**
     * Starts at 0. It is 1 after getCookieStore pulled from the WebView and 2 after
     * updateCookieManager pushed to it. Each direction syncs only when the state is not already
     * its own value, so repeated calls in one direction do nothing.
     */
    private static int cookieSyncState = 0;
    /**
     * State value written by getCookieStore.
     */
    private static final int CONSTANT_ONE = 1;
    /**
     * State value written by updateCookieManager.
     */
    private static final int CONSTANT_TWO = 2;
    /**
     * Decoded at class load. pathPrefixes splits paths at its occurrences and always ends its list
     * with it.
     */
    private static String rootPath;
    private static String separator;
    /**
     * Assigned in the static initializer only when the device is not a wear device, and again in
     * updateCookieManager. removeSessionCookies uses this field rather than fetching the instance.
     */
    private static CookieManager cookieManager = null;
    /**
     * The single shared store that getCookieStore hands out; the other methods change it in place.
     */
    private static KonyCookieStore cookieStore;   // HTTP cookies
    /**
     * Tag passed to every logger call in this class.
     */
    private static String logTag;

    // State of the opaque predicates spread through this class; it never affects cookie handling.
    public static int predicateModulus = 2;
    public static int predicateIncrement = 1;
    /**
     * Set to 97 at load. The checks compute seed*(seed+1) % 2. A product of two consecutive
     * numbers is even, for example 97*98 = 9506, so the remainder is 0, which equals the default
     * predicateTarget of 0, and the guarded assignments are skipped with these starting values.
     */
    public static int predicateSeed;
    public static int predicateTarget;

    static {
        predicateSeed = 97;
        try {
            Class.forName("");
        } catch (Exception e) {
            // the lookup always fails; the exception is ignored
        }
        // Built from the key classes' values at load time. The other string constants in this
        // class are produced the same way.
        logTag = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyB.key() ^ 0x93abfbc2),
                (char) (XorKeyD.key() ^ 0x19408917),
                (char) (XorKeyB.key() ^ 0x93abfb1f));
        // Created before any WebView work, so wear devices still get a usable, empty store.
        cookieStore = new KonyCookieStore();
        // On wear devices the WebView setup is skipped, which leaves cookieManager null.
        if(KonyApplication.isWearDevice == false){
            // The sync manager instance is created once here, before the CookieManager instance is
            // fetched.
            CookieSyncManager.createInstance(KonyMain.getAppContext());
            cookieManager = CookieManager.getInstance();
            // Drops WebView session cookies left from before this class was loaded.
            cookieManager.removeSessionCookie();   
        }
        int separatorKey = XorKeyC.key();
        int seed = predicateSeed;
        // With seed 97 this is 9506 % 2 = 0, so the branch is not taken.
        if (seed * (predicateIncrement + seed) % predicateModulus != 0) {
            predicateSeed = getTwentyFour();
            predicateTarget = getTwentyFour();
        }
        separator = StringDecoder.decodeWithTwoKeys("",
                (char) (separatorKey ^ 0x87572dc2),
                (char) (XorKeyB.key() ^ 0x93abfb19));
        rootPath = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyB.key() ^ 0x93abfbae),
                (char) (XorKeyC.key() ^ 0x87572da3),
                (char) (XorKeyC.key() ^ 0x87572d3a));
    }

    /**
     * A null url wipes every cookie in the store and in the WebView. A non-null url must parse as
     * a java.net.URL, or a LuaError with code 1005 is thrown. A url that parses delegates to
     * removeCookies with the optional list of cookie names.
     */
    public static void clearCookies(String url, Vector<String> pList) {
        // check if url is valid
        if(url != null) {
            try {
                // The URL object is built only so its constructor can reject malformed input.
                @SuppressWarnings("unused")
                URL checkingUrl = new URL (url);
            }
            catch (MalformedURLException e) {
                throw new LuaError(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyC.key() ^ 0x87572d7d),
                        (char) (XorKeyD.key() ^ 0x194089b4)),1005);
            }
        }
        if(url == null) {
            // Clears the HttpClient side first, then the WebView side below.
            cookieStore.clear();
            if ((getTwentyFour() + predicateIncrement) * getTwentyFour() % predicateModulus != predicateTarget) {
                predicateSeed = getTwentyFour();
                predicateTarget = 94;
            }
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
        }
        else {
            removeCookies(url, pList);
        }
    }

    /**
     * On non-wear devices it copies WebView cookies for url into the store, but only on the first
     * call after a push by updateCookieManager or on the first call ever. Wear devices get the
     * store with no sync.
     */
    public static CookieStore getCookieStore(String url) {
        if(KonyApplication.isWearDevice == false){
            int seed = predicateSeed;
            if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
                predicateSeed = 50;
                predicateTarget = getTwentyFour();
            }
            // Skipped when state is already 1, so a second call does not re-read the WebView until
            // updateCookieManager has run.
            if (cookieSyncState != CONSTANT_ONE) {
                updateCookieStore(url);
            }
            cookieSyncState = CONSTANT_ONE;
        }
        return cookieStore;
    }

    /**
     * Returns a Vector of strings, or null when the url does not parse as a URI or nothing
     * matches. Store cookies are formatted by cookieToString with their domain. WebView cookies
     * are added as the raw pieces of the CookieManager string, without attributes.
     */
    public static Object getCookies(String url) {
        List<Cookie> basicClientCookies = cookieStore.getCookies();
        Vector<String> cookies = new Vector<String>();
        URI URI = null;

        try {
            URI = new URI(url.toString());
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, logTag, Log.getStackTraceString(e));
        }
        // URI syntax errors are logged at level 2 and turned into a null result.
        if (URI == null)
            return null;

        /* add the matching cookies of the cookie store */
        if (basicClientCookies.isEmpty() == false) {
            int size = basicClientCookies.size();
            String host = URI.getHost();
            String path = URI.getPath();
            
            // An empty URI path is replaced by a decoded default, so the startsWith test below has
            // a base to compare against.
            if (path.equals("")) {
                path = StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyC.key() ^ 0x87572d8c),
                        (char) (XorKeyC.key() ^ 0x87572d33));
            }

            for (int i = 0; i < size; i++) {
                Cookie basicClientCookie = basicClientCookies.get(i);
                if ((getTwentyFour() + getOne()) * getTwentyFour() % predicateModulus != predicateTarget) {
                    predicateSeed = getTwentyFour();
                    predicateTarget = 73;
                }
                String domain = basicClientCookie.getDomain();
                boolean domainMatches = false;

                // Use domain matching when the target SDK is Gingerbread or later.
                if (KonyMain.targetSDKVersion >= Build.VERSION_CODES.GINGERBREAD) {
                    domainMatches = HttpCookie.domainMatches(domain, host);
                } else {
                    domainMatches = host.equals(domain);
                }

                // The request path must start with the cookie's path. A cookie path "/a" matches
                // request path "/a/b", but not "/b".
                if (domainMatches && path.startsWith(basicClientCookie.getPath())) {
                    // Passing true puts the domain into the string, unlike cookieToHeader.
                    String cookie = cookieToString(basicClientCookie, true);                    
                    cookies.add(cookie);
                }
            }
        }

        /* also add the cookies the WebView CookieManager holds for this url */
        CookieManager cm = CookieManager.getInstance();
        // Reads the WebView cookies independently of the store. A cookie already pushed by
        // updateCookieManager can therefore appear once from each source.
        String cookieStringFromCM = cm.getCookie(url);
        if (cookieStringFromCM != null && !cookieStringFromCM.equals("")) {
            String[] cookieArr = cookieStringFromCM.split(StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyD.key() ^ 0x19408939),
                    (char) (XorKeyC.key() ^ 0x87572d2b),
                    (char) (XorKeyD.key() ^ 0x194089b4)));
            if(cookieArr != null)
                cookies.addAll(Arrays.asList(cookieArr));
        }
        /* if the cookies vector is empty return null */
        if (cookies.isEmpty() == true) {
            // Callers get null rather than an empty Vector.
            cookies = null;
            return cookies;
        } else {
            return cookies;
        }
    }

    /**
     * Always clears the store, and clears the WebView cookies only on non-wear devices.
     */
    public static void removeAllCookies() {
        cookieStore.clear();
        if(KonyApplication.isWearDevice == false){
            CookieManager cManager = CookieManager.getInstance();
            int seed = predicateSeed;
            if (seed * (predicateIncrement + seed) % predicateModulus != 0) {
                predicateSeed = getTwentyFour();
                predicateTarget = 86;
            }
            cManager.removeAllCookie();
        }
    }

    public static void removeSessionCookies() {
        // Uses the cookieManager field from class load or from the last updateCookieManager call.
        cookieManager.removeSessionCookie();
        if ((getTwentyFour() + predicateIncrement) * getTwentyFour() % predicateModulus != getZero()) {
            predicateSeed = getTwentyFour();
            predicateTarget = getTwentyFour();
        }
    }

    public static void updateCookieManager() {
        if(cookieSyncState != CONSTANT_TWO) {
            cookieManager = CookieManager.getInstance();
            List<Cookie> cookies = cookieStore.getCookies();

            //copy each stored cookie into the CookieManager
            if (cookies.isEmpty() == false) {
                for (Cookie cookie : cookies) {
                    int seed = predicateSeed;
                    if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
                        predicateSeed = 65;
                        predicateTarget = getTwentyFour();
                    }
                    //prefix the separator to domains holding only one separator
                    String domain = toDotDomain(cookie.getDomain());
                    cookieManager.setCookie(domain, cookieToHeader(cookie));
                }
            }
        }
        // Set even when the store was empty, so the next getCookieStore call pulls from the
        // WebView again.
        cookieSyncState = CONSTANT_TWO;
    }

    /**
     * For every pair of domain suffix and path prefix, it reads the WebView cookies at scheme +
     * decoded joiner + domain + path. It then adds each name/value piece not seen earlier in this
     * call as a BasicClientCookie tagged with that domain and path. Unparseable URIs are logged
     * and ignored.
     */
    public static void updateCookieStore(String url) {
        List<String> hostDomainSuffixes        = null;
        List<String> hostPathSuffixes          = null;
        String       host                      = null;

        URI URI                      = null;

        List<String> cookieNameStoreStrOriginal  = null;
        List<String> seenCookieStr               = null;

        try {
            URI = new URI(url.toString());
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, logTag, Log.getStackTraceString(e));
        }
        
        if(URI == null)
            return;

        host = URI.getHost();
        // Ordered from shortest suffix to full host, because domainSuffixes reverses its list.
        hostDomainSuffixes = domainSuffixes(host);
        // Ordered from longest prefix to rootPath; the loop below walks it backwards.
        hostPathSuffixes = pathPrefixes(URI.getPath());
        // Shared across all domains and paths. A piece first seen under the broadest domain and
        // shortest path keeps that domain and path, and the same piece under narrower URLs is
        // skipped.
        seenCookieStr = new ArrayList<String>();
        int seed = predicateSeed;
        if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
            predicateSeed = 85;
            predicateTarget = 10;
        }
        // copy the WebView cookies of every domain suffix and path prefix into the cookie store
        int pListSize =  hostPathSuffixes.size();
        Iterator<String> hostpathpListEnum = hostDomainSuffixes.iterator();

        while (hostpathpListEnum.hasNext()) {
            String domain = hostpathpListEnum.next();

            // Runs from the last index down, so rootPath, the shortest prefix, is queried first.
            for (int k = pListSize - 1; k >= 0; k--) {
                String path = hostPathSuffixes.get(k);
                BasicClientCookie tempCookie = null;
                String cookieUrl = URI.getScheme() + StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyB.key() ^ 0x93abfbb5),
                        (char) (XorKeyB.key() ^ 0x93abfb1f)) + domain + path;
                CookieManager cManager = CookieManager.getInstance();
                String defaultWebKitCookie = cManager.getCookie(cookieUrl);
                String matchScheme = StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyA.key() ^ 0x3d32bc4e),
                        (char) (XorKeyA.key() ^ 0x3d32bc7c));
                String scheme = URI.getScheme();

                // When the scheme equals the first decoded scheme name, the cookies visible at an
                // alternate URL for the same domain and path are gathered. The list is rebuilt for
                // each pair. Otherwise it stays null.
                if(matchScheme.equalsIgnoreCase(scheme)) {
                    cookieNameStoreStrOriginal = new ArrayList<String>();
                    String alternateUrl = StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyD.key() ^ 0x1940896f),
                            (char) (XorKeyB.key() ^ 0x93abfb1d)) + domain + path;
                    CookieManager cManagerPmList = CookieManager.getInstance();
                    String defaultWebKitCookiePmList = cManagerPmList.getCookie(alternateUrl);
                    if (defaultWebKitCookiePmList != null && !defaultWebKitCookiePmList.equals("")) {
                        String[] cookieArrPmList = defaultWebKitCookiePmList.split(StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyD.key() ^ 0x19408941),
                                (char) (XorKeyC.key() ^ 0x87572d8c),
                                (char) (XorKeyA.key() ^ 0x3d32bc74)));
                        for (int i = 0; i < cookieArrPmList.length; i++) {
                            if (cookieNameStoreStrOriginal.contains(cookieArrPmList[i]) == false) {
                                cookieNameStoreStrOriginal.add(cookieArrPmList[i]);
                            }
                        }
                    }
                }
                if (defaultWebKitCookie != null && !defaultWebKitCookie.equals("")) {
                    String[] cookieArr = defaultWebKitCookie.split(StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyD.key() ^ 0x194089cf),
                            (char) (XorKeyA.key() ^ 0x3d32bced),
                            (char) (XorKeyA.key() ^ 0x3d32bc75)));
                    
                    // Deduplication compares whole name/value strings. The same name with two
                    // different values yields two cookies.
                    for (int m = 0; m < cookieArr.length; m++) {
                        if (seenCookieStr.contains(cookieArr[m]) == false) {
                            seenCookieStr.add(cookieArr[m]);
                            // The limit of 2 keeps any later delimiter inside the value. A piece
                            // with no delimiter gets a null value.
                            String[]      nameValuePair = cookieArr[m].split(StringDecoder.decodeWithThreeKeys("",
                                    (char) (XorKeyB.key() ^ 0x93abfb74),
                                    (char) (XorKeyB.key() ^ 0x93abfb36),
                                    (char) (XorKeyD.key() ^ 0x194089b4)), 2);
                            if (nameValuePair.length > 1) {
                                tempCookie = new BasicClientCookie(nameValuePair[0], nameValuePair[1]);
                            } else {
                                tempCookie = new BasicClientCookie(nameValuePair[0], null);
                            }                       
                            
                            tempCookie.setPath(path);
                            tempCookie.setDomain(domain);
                            // Marked secure only when the scheme also equals the second decoded
                            // name and the piece was not among the alternate URL's cookies.
                            if (StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyA.key() ^ 0x3d32bc5f),
                                    (char) (XorKeyC.key() ^ 0x87572d3e)).equalsIgnoreCase(URI.getScheme())) {
                                if(cookieNameStoreStrOriginal != null && cookieNameStoreStrOriginal.contains(cookieArr[m])==false)
                                    tempCookie.setSecure(true);
                            }   
                            cookieStore.addCookie(tempCookie);
                        }
                    }
                }
            }
        }
    }

    public static void updateCookies(HttpHost host) {
        List<Cookie> basicClientCookies = cookieStore.getCookies();
        List<Cookie> toBeRetained       = new ArrayList<Cookie>();
        if (basicClientCookies.isEmpty()) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag,
                    StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyC.key() ^ 0x87572d0e),
                    (char) (XorKeyD.key() ^ 0x194089b4)));
        } else {
            int size = basicClientCookies.size();
            String hostName = host.getHostName();
            KonyApplication.getKonyLoggerInstance().log(0, logTag,
                    StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyC.key() ^ 0x87572dde),
                    (char) (XorKeyA.key() ^ 0x3d32bc8b),
                    (char) (XorKeyD.key() ^ 0x194089b1)) + hostName);
            for (int i = 0; i < size; i++) {
                Cookie c = basicClientCookies.get(i);
                String domain = c.getDomain();
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                int seed = predicateSeed;
                if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
                    predicateSeed = 71;
                    predicateTarget = getTwentyFour();
                }
                logger.log(0, logTag, StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyD.key() ^ 0x19408994),
                        (char) (XorKeyC.key() ^ 0x87572d0b),
                        (char) (XorKeyD.key() ^ 0x194089b6)) + c.getName());
                // keep only the cookies whose domain the host name does not end with
                if (!hostName.endsWith(domain)) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag,
                            StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyD.key() ^ 0x1940898e),
                            (char) (XorKeyA.key() ^ 0x3d32bce0),
                            (char) (XorKeyB.key() ^ 0x93abfb1f)));
                    toBeRetained.add(c);
                }
            }
        }
        KonyApplication.getKonyLoggerInstance().log(0, logTag,
                StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyD.key() ^ 0x1940891f),
                (char) (XorKeyC.key() ^ 0x87572d79),
                (char) (XorKeyC.key() ^ 0x87572d3c)) + toBeRetained.size());
        // Rebuilds the store only when it had cookies; an empty store is left untouched.
        if (!basicClientCookies.isEmpty()) {
            Cookie[] temp_arr = new Cookie[toBeRetained.size()];
            toBeRetained.toArray(temp_arr);
            cookieStore.clear();
            cookieStore.addCookies(temp_arr);
        }
    }

    /**
     * Header form for the WebView: cookieToString without the domain attribute.
     */
    private static String cookieToHeader(Cookie cookie) {
        int seed = predicateSeed;
        if (seed * (predicateIncrement + seed) % getTwo() != 0) {
            predicateSeed = 8;
            predicateTarget = getTwentyFour();
        }
        return cookieToString(cookie, false);
    }

    /**
     * Appends name, a decoded delimiter and value, then the optional domain (only when
     * bSendDomainName is true), path, expiry and secure parts, each behind its own decoded prefix.
     * A null value, as built in updateCookieStore, appends the text "null".
     */
    private static String cookieToString(Cookie cookie, boolean bSendDomainName) {
        StringBuilder ret = new StringBuilder();
        ret.append(cookie.getName());
        ret.append(StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyB.key() ^ 0x93abfb15),
                (char) (XorKeyD.key() ^ 0x194089be)));
        ret.append(cookie.getValue());
        if (bSendDomainName) {
            if (cookie.getDomain() != null) {
                ret.append(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyA.key() ^ 0x3d32bcfd),
                        (char) (XorKeyD.key() ^ 0x194089be)));
                ret.append(cookie.getDomain());
            }
        }
        if (cookie.getPath() != null) {
            ret.append(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyD.key() ^ 0x1940895c),
                    (char) (XorKeyC.key() ^ 0x87572d32)));
            ret.append(cookie.getPath());
        }
        if (cookie.getExpiryDate() != null) {
            int seed = predicateSeed;
            if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
                predicateSeed = getTwentyFour();
                predicateTarget = 85;
            }
            ret.append(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyA.key() ^ 0x3d32bca8),
                    (char) (XorKeyD.key() ^ 0x194089b3)));
            Date cookieExpiry = cookie.getExpiryDate();
            if (cookieExpiry != null) {
                // Date.toString gives the default "EEE MMM dd HH:mm:ss zzz yyyy" form in the JVM's
                // time zone.
                ret.append(cookieExpiry.toString());
            }
        }
        if (cookie.isSecure()) {
            ret.append(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyD.key() ^ 0x19408930),
                    (char) (XorKeyA.key() ^ 0x3d32bc70)));
        }
        return ret.toString();
    }

    /**
     * Lists the host plus every suffix that starts after a separator, except the part after the
     * last separator, and then reverses the list. For a host with separators at positions 1 and 3,
     * it adds the host and the suffix from position 2, and returns them as [suffix, host]. A null
     * host gives an empty list.
     */
    private static List<String> domainSuffixes(String host) {
        List<String> domainSuffixes = new ArrayList<String>();
        if (host != null) {
            domainSuffixes.add(host);
            int p = getTwentyFour();
            if (p * (predicateIncrement + p) % predicateModulus != 0) {
                predicateSeed = 28;
                predicateTarget = 26;
            }
            int i = host.indexOf(separator);
            int j = host.lastIndexOf(separator);
            // Stops once i reaches the last separator, so the final label is never added on its
            // own.
            while (i < j) {
                int k = i + 1;
                i = host.indexOf(separator, k);
                if (k >= 0 && k <= host.length()) {
                    domainSuffixes.add(host.substring(k));
                }
            }
        }
        Collections.reverse(domainSuffixes);
        return domainSuffixes;
    }

    /**
     * Prefixes the separator only when the domain contains exactly one separator. Domains with
     * none or with several, and null, are returned unchanged.
     */
    private static String toDotDomain(String sDomain) {
        if (sDomain != null) {
            int i;
            int j;
    
            i = sDomain.indexOf(separator);
            
            int seed = predicateSeed;
            if ((predicateIncrement + seed) * seed % predicateModulus != predicateTarget) {
                predicateSeed = 71;
                predicateTarget = getTwentyFour();
            }
            j = sDomain.lastIndexOf(separator);
    
            if (i != -1) {
                if (i == j) {
                    sDomain = separator + sDomain;
                }
            }
        }
        return sDomain;
    }

    /**
     * Lists path prefixes from the longest to the shortest, each cut at an occurrence of rootPath,
     * then appends rootPath itself. With occurrences starting at 0, 2 and 4 in a path of length 6,
     * it yields [0,6), [0,4), [0,2), then rootPath.
     */
    private static List<String> pathPrefixes(String path) {
        List<String> pathPrefix = new ArrayList<String>();
        int j, k;
        if(path != null) {
            j = path.length();
            k = path.lastIndexOf(rootPath);
    
            int i = path.indexOf(rootPath);
            if(i >= 0 && i <= path.length() && j <= path.length()) {
                // The first entry is the whole path from the first occurrence to the end.
                pathPrefix.add(path.substring(i, j));
            }
            while (k > i) {
                if((i >= 0) && (i <= path.length()) && (k <= path.length())) {
                    pathPrefix.add(path.substring(i, k));
                }
                // Stepping back one before lastIndexOf finds the previous occurrence instead of
                // the same one again.
                k--;
                k = path.lastIndexOf(rootPath, k);
                int seed = predicateSeed;
                if (seed * (predicateIncrement + seed) % predicateModulus != 0) {
                    predicateSeed = 80;
                    predicateTarget = getTwentyFour();
                }
            }
        }
        // Appended even for null paths or paths without rootPath, so callers always get at least
        // one prefix.
        pathPrefix.add(rootPath);
        return pathPrefix;
    }

    /**
     * A cookie matches when its domain equals the host exactly and the request path starts with
     * its path; this is stricter than the domainMatches rule in getCookies. With a null pList,
     * every match is removed. Otherwise only matches whose name is in pList are removed. For
     * example, pList ["sid"] removes only the matching cookie named sid.
     */
    private static void removeCookies(String url, Vector<String> pList) {

        List<Cookie> basicClientCookies = cookieStore.getCookies();
        List<Cookie> toBeRetained       = new ArrayList<Cookie>();
        URI       URI                          = null;
        //loop and remove all of the cookies
        try
        {
            URI = new URI(url.toString());
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, logTag, Log.getStackTraceString(e));
        }
        if(URI==null)
            return;

        // An empty store returns early, so the clear below is skipped.
        if (basicClientCookies.isEmpty())
            return;

        int size = basicClientCookies.size();
        String host = URI.getHost();
        String path = URI.getPath();
        boolean bmatch = false;
        
        // An empty path is replaced by a decoded default before the prefix test.
        if (path.equals("")) {
            path = StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyB.key() ^ 0x93abfb1c),
                    (char) (XorKeyB.key() ^ 0x93abfb1d));
        }
        for (int i = 0; i < size; i++) {
            Cookie c = basicClientCookies.get(i);
            bmatch = false;
            if (host.equals(c.getDomain()) == true) {
                if (path.startsWith(c.getPath())) {
                    bmatch = true;
                }
            }
            if (pList == null) {
                if (bmatch == false) {
                    toBeRetained.add(c);
                    int seed = predicateSeed;
                    if (seed * (predicateIncrement + seed) % predicateModulus != 0) {
                        predicateSeed = getTwentyFour();
                        predicateTarget = getTwentyFour();
                    }
                }
            } else {
                if (bmatch == true) 
                {
                    if (pList.contains(c.getName()) == false) 
                    {
                        toBeRetained.add(c);
                    }
                } else {
                    toBeRetained.add(c);
                }
            }
        }
        // The store is emptied before the kept cookies are added back; if nothing was kept, it
        // stays empty.
        cookieStore.clear();

        int retSize = toBeRetained.size();
        if (retSize >= 1) {
            Cookie[] temp_arr = null;
            temp_arr = new Cookie[retSize];
            temp_arr = toBeRetained.toArray(temp_arr);
            cookieStore.addCookies(temp_arr);
        }
    }

    /**
     * Constant helper used only in the predicate checks.
     */
    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    /**
     * Used in the predicate checks: (24 + 1) * 24 = 600, which is even, so those remainders are 0.
     */
    public static int getTwentyFour() {
        return 24;
    }
}
