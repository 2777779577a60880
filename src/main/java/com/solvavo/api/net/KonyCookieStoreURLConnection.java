/*
 * Keeps HTTP cookies in memory behind java.net's CookieStore interface, grouping them in a map
 * keyed by a URI built from each cookie's domain and path. add checks the cookie's domain against
 * the setting URI's host, derives the key, replaces a comparator-equal cookie and stores the new
 * one unless it has expired. Lookups scan every key, keep the lists whose host and path match the
 * request and drop expired cookies from the result only. Public methods that touch the map are
 * synchronized on the instance, and the currentCookies field is the working list that add, remove
 * and the lookup all reassign.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyCookieStoreURLConnection implements CookieStore {
    // Check counters; the arithmetic checks below only update these values
    public static int guardModulus = 2;
    public static int guardOffset = 1;
    public static int guardSeed;
    public static int guardExpected;

    private final static String key;

    /**
     * Reassigned at the start of add, remove and getCookiesForUri, so no method relies on what it
     * held before. After add it aliases a list stored in the map; after a lookup it is a fresh
     * result list.
     */
    private ArrayList<HttpCookie> currentCookies = new ArrayList<HttpCookie>();

    /**
     * Only clear and removeAll take keys out, so after remove, or after adding an expired cookie
     * under a new key, a key can map to an empty list.
     */
    private Map<URI, ArrayList<HttpCookie>> cookiesByUri = new HashMap<URI, ArrayList<HttpCookie>>();

    private final Comparator<HttpCookie> cookieComparator = new CookieComparator();

    public static int guardIncrement() { return 1; }

    // Orders cookies by name, then domain (case-insensitive), then path
    class CookieComparator implements Comparator<HttpCookie> {
        public static int compareOffset = 1;
        public static int compareSeed = 80;
        public static int compareFlag;
        public static int compareModulus = 2;

        public static int compareIncrement() { return 1; }
        public static int compareValue() { return 45; }

        @Override
        public int compare(HttpCookie cookie1, HttpCookie cookie2) {

            // Names compare case-sensitively, so "sid" and "SID" are distinct. A missing domain
            // compares as empty, so a domain-less cookie sorts before a same-named cookie that has
            // any domain.
            int result = cookie1.getName().compareTo(cookie2.getName());

            if (result == 0) {

                String domain1 = cookie1.getDomain();
                if (domain1 == null) {
                    domain1 = "";
                }
                String domain2 = cookie2.getDomain();
                if (domain2 == null) {
                    domain2 = "";
                }

                result = domain1.compareToIgnoreCase(domain2);
            }

            if (result != 0) {
                return result;
            }

            String path1 = cookie1.getPath();
            // Only compareSeed and compareOffset change here; the value compare returns does not
            // depend on them.
            if (((compareSeed * (compareOffset + compareSeed)) % compareModulus) != 0) {
                compareSeed = 72;
                compareOffset = compareValue();
            }
            // A missing path becomes a decoded default before the case-sensitive comparison, so a
            // cookie without a path equals one whose path is that default.
            if (path1 == null) {
                path1 = StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderC.key()^0x3fb23224), (char)(XorKeyProviderC.key()^0x3fb232b1));
            }

            String path2 = cookie2.getPath();
            if (path2 == null) {
                path2 = StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderB.key()^0xa0868837), (char)(XorKeyProviderD.key()^0xb718d4d0), (char)(XorKeyProviderD.key()^0xb718d4aa));
            }

            return path1.compareTo(path2);
        }
    }

    static {
        guardSeed = 54;
        try {
            // Both lookup failures are caught and ignored, so class initialisation goes on to set
            // key.
            Class.forName("");
        } catch (NoClassDefFoundError e) {
        } catch (ClassNotFoundException e) {
        }
        key = StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.key()^0xb718d4dd), (char)(XorKeyProviderB.key()^0xa086883b));
        if ((((guardOffset + guardSeed) * guardSeed) % guardModulus) != guardExpected) {
            guardSeed = 73;
            guardExpected = 21;
        }
    }

    // Builds the storage key from the cookie's domain and path; falls back to the given URI
    private static URI buildCookieUri(URI uri, HttpCookie cookie) {
        try {
            URI result = uri;
            // Without a Domain attribute the cookie is filed under the setting URI unchanged.
            if (cookie.getDomain() != null) {
                String domain = cookie.getDomain();
                // add rejects empty domains through cookieDomainMatchesUri before calling here, so
                // charAt(0) has a character; ".example.com" becomes "example.com".
                if (domain.charAt(0) == '.') {
                    domain = domain.substring(1);
                }

                try {

                    result = new URI(
                            (uri.getScheme() == null) ? StringDecoder.decodeTwoKeys("",
                                    (char) (XorKeyProviderD.key() ^ 0xb718d44c),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b20)) : uri.getScheme(),
                            domain,
                            (cookie.getPath() == null) ? StringDecoder.decodeThreeKeys("",
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b15),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b44),
                                    (char) (XorKeyProviderB.key() ^ 0xa086883c)) : cookie.getPath(),
                            null);
                    int value = guardValue();
                    if (((value * (guardOffset + value)) % guardModulus) != 0) {
                        guardSeed = 67;
                        guardExpected = 85;
                    }
                } catch (URISyntaxException e) {
                    // If the components cannot form a URI, the message is logged at level 3 and
                    // result keeps the setting URI as key.
                    KonyApplication
                            .getKonyLoggerInstance()
                            .log(3,
                                    StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderA.key()^0xaad33baf), (char)(XorKeyProviderD.key()^0xb718d4a8)),
                                    e.getMessage());
                }
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * True on an exact host match ignoring case, else when destHost ends with a decoded prefix
     * followed by cookieHost. That suffix test is case-sensitive, which is why
     * cookieDomainMatchesUri lowercases both hosts first.
     */
    private boolean domainMatches(String cookieHost, String destHost) {
        try {
            if (destHost.equalsIgnoreCase(cookieHost)) {
                return true;
            }

            if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != 0) {
                guardSeed = guardValue();
                guardExpected = guardValue();
            }

            return destHost.endsWith(
                    new StringBuilder()
                            .append(StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.key()^0xa086880d), (char)(XorKeyProviderB.key()^0xa0868832)))
                            .append(cookieHost)
                            .toString());
        } catch (Exception e) {
            throw e;
        }
    }

    // True when the cookie has no Domain attribute or its domain covers the host of the setting URI
    private boolean cookieDomainMatchesUri(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain();
        if (domain == null) {
            return true;
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        // A null URI, or one without a host such as a relative URI, rejects every cookie that
        // names a domain. This also keeps buildCookieUri from reading a null URI.
        String host = (uri == null) ? null : uri.getHost();
        if (domain.isEmpty() || host == null) {
            return false;
        }
        return domainMatches(domain.toLowerCase(Locale.ROOT), host.toLowerCase(Locale.ROOT));
    }

    // True when the destination path equals the cookie path or lies below it; an empty destination path is the root
    private boolean getCookiesForUriPathMatches(String cookiePath, String destPath) {
        if (destPath.equals(cookiePath) || (destPath.isEmpty() && cookiePath.equals("/"))) {
            return true;
        }

        // Example: cookie path /app/ matches /app/x here through the trailing-slash branch.
        if (destPath.startsWith(cookiePath)) {
            if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
                guardSeed = 56;
                guardExpected = 94;
            }
            if (cookiePath.charAt(cookiePath.length() - 1) == '/') {
                return true;
            }
        }
        // The equality test above has already run, so here destPath is strictly longer than
        // cookiePath and charAt(0) has a character. Cookie path /app matches /app/x (next char
        // '/') but not /application (next char 'l').
        return destPath.startsWith(cookiePath)
                && (destPath.substring(cookiePath.length()).charAt(0) == '/');
    }

    /**
     * Builds a new list of every stored cookie whose key matches destUri, then removes expired
     * ones from that list only. The stored lists keep expired cookies until add replaces them.
     */
    private synchronized List<HttpCookie> getCookiesForUri(URI destUri) {

        currentCookies = new ArrayList<HttpCookie>();

        for (URI cookieUri : cookiesByUri.keySet()) {
            // Several keys can contribute. For example, keys with paths / and /a on the same host
            // both serve a request for /a/b.
            if (domainMatches(cookieUri.getHost(), destUri.getHost()) &&
                    getCookiesForUriPathMatches(cookieUri.getPath(), destUri.getPath())) {
                currentCookies.addAll(cookiesByUri.get(cookieUri));
            }
        }

        if (!currentCookies.isEmpty()) {
            for (Iterator<HttpCookie> it = currentCookies.iterator(); it.hasNext(); ) {
                HttpCookie cookie = it.next();
                if ((guardSeed * (guardOffset + guardSeed)) % guardModulus != guardExpected) {
                    guardSeed = 2;
                    guardExpected = guardValue();
                }
                if (cookie.hasExpired()) {
                    it.remove();
                }
            }
        }

        return currentCookies;
    }

    public static int guardValue() { return 7; }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        try {
            if (cookie != null) {

                // A cookie whose Domain does not cover the setting host is dropped without being
                // stored.
                if (!cookieDomainMatchesUri(uri, cookie)) {
                    return;
                }

                uri = buildCookieUri(uri, cookie);

                // currentCookies now aliases the list held in the map, so the removal and add
                // below change the stored list directly.
                currentCookies = cookiesByUri.get(uri);
                if (currentCookies == null) {
                    currentCookies = new ArrayList<HttpCookie>();
                    cookiesByUri.put(uri, currentCookies);
                } else {

                    // Replace at most one stored cookie that compares equal
                    Iterator<HttpCookie> it = currentCookies.iterator();
                    // Equality here is the comparator's name/domain/path test, not
                    // HttpCookie.equals. Every insert goes through this replace step, so a list
                    // never holds two comparator-equal cookies and one removal is enough.
                    while (it.hasNext()) {
                        if (cookieComparator.compare(cookie, it.next()) == 0) {
                            it.remove();
                            if ((guardSeed * (guardOffset + guardSeed)) % guardModulus != guardExpected) {
                                guardSeed = 1;
                                guardExpected = guardValue();
                            }
                            break;
                        }
                    }
                }

                // An expired cookie has still removed its stored twin above, so adding one with
                // max-age 0 deletes the earlier cookie without storing itself.
                if (!cookie.hasExpired()) {
                    currentCookies.add(cookie);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Not synchronized itself: each add takes the lock separately, so other threads can interleave
     * between cookies. A null array does nothing, and add skips null elements.
     */
    public void addCookies(URI uri, HttpCookie[] cookies) {
        try {
            if (cookies != null) {

                if ((((guardSeed + guardIncrement()) * guardSeed) % guardModulus) != guardExpected) {
                    guardSeed = 16;
                    guardExpected = 8;
                }
                for (HttpCookie cookie : cookies) {
                    add(uri, cookie);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public synchronized void clear() {
        // Same effect as removeAll but with no return value.
        cookiesByUri.clear();
        if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
            guardSeed = 62;
            guardExpected = guardValue();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if ((guardSeed * (guardOffset + guardSeed)) % guardModulus != guardExpected) {
            guardSeed = 91;
            guardExpected = 7;
        }
        // The result is a newly built list, so callers can change it without touching the store.
        return getCookiesForUri(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> retList = new ArrayList<HttpCookie>();
        if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
            guardSeed = 80;
            guardExpected = guardValue();
        }

        // Each key is itself used as a lookup URI, so a cookie is added once per key whose lookup
        // it matches. With keys example.com/ and example.com/a, the / cookies appear twice and the
        // /a cookies once.
        for (URI uri : cookiesByUri.keySet()) {
            retList.addAll(getCookiesForUri(uri));
        }

        return retList;
    }

    @Override
    public synchronized List<URI> getURIs() {
        if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
            guardSeed = 40;
            guardExpected = 19;
        }
        // A copy of the key set, so later changes to the map do not alter it. Keys whose lists are
        // empty are still listed.
        return new ArrayList<URI>(cookiesByUri.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        try {
            // uri must equal the stored key, meaning the URI buildCookieUri produced, not the
            // request URI. The list removal uses HttpCookie.equals rather than the comparator, and
            // an emptied list stays in the map.
            currentCookies = cookiesByUri.get(uri);
            if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != 0) {
                guardSeed = 25;
                guardExpected = 45;
            }
            return (currentCookies != null && currentCookies.remove(cookie));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public synchronized boolean removeAll() {
        cookiesByUri.clear();
        if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
            guardSeed = guardValue();
            guardExpected = guardValue();
        }
        // Returns true even when the store was already empty.
        return true;
    }

    @Override
    public String toString() {
        if (((guardSeed * (guardOffset + guardSeed)) % guardModulus) != guardExpected) {
            guardSeed = guardValue();
            guardExpected = 8;
        }
        // Shows every key and list, expired cookies included, since only lookups filter those out.
        return cookiesByUri.toString();
    }

}
