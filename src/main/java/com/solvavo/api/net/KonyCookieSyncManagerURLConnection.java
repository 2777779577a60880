/*
 * Keeps one static cookie store, used for URL connections, in step with the Android WebView cookie
 * manager, in both directions. updateCookieStore pulls the cookies WebView reports for every
 * domain suffix and path prefix of a URL into the store. updateCookieManager pushes the store's
 * cookies into WebView. A shared state flag alternates between the two, so getCookieStore pulls
 * again only after a push. Reading, clearing and removal methods act on both the store and
 * WebView, and the static blocks create the store, clear WebView session cookies and read the
 * cookie version when the class loads.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.vm.LuaError;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Instances hand their store and policy to CookieManager, but every static method here works on
 * the class-wide cookieStore and WebView manager rather than on an instance's store.
 */
public class KonyCookieSyncManagerURLConnection extends CookieManager {

    private static String logTag;
    /**
     * Stays unassigned on wearable devices, because neither the static block nor the constructor
     * sets it there; updateCookieManager fetches it again itself before use.
     */
    private static android.webkit.CookieManager webViewCookieManager;
    /**
     * READY means no push to WebView has happened since the last pull; SYNCED means store cookies
     * were pushed and the next getCookieStore must pull back first.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_SYNCED = 2;
    private static int cookieSyncState;
    /**
     * A value of -1 means imported cookies keep HttpCookie's default version; only values of 0 or
     * more are passed to setVersion.
     */
    private static int cookieVersion;
    
    /**
     * Names are compared in lowercase (Locale.US), and only for cookies that WebView reports
     * without a value.
     */
    private static final Set<String> ignoredCookieNames;
    
    static{
        // The class lookup result is ignored
        try {
            // Both a missing class and a failed definition are swallowed, so class setup continues
            // either way.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        logTag=StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d420),(char)(XorKeyProviderA.key() ^ 0xaad33b28));
        // Static blocks run in textual order, so the version stays -1 here until the later block
        // reads it from KonyAppConfig.
        cookieSyncState=STATE_READY;
        cookieVersion=-1;
    }

    private static KonyCookieStoreURLConnection cookieStore = null;
    
    static {
        cookieStore = new KonyCookieStoreURLConnection();
        // On wearable devices WebView is not touched while the class loads.
        if(!KonyApplication.isWearDevice){
            webViewCookieManager = android.webkit.CookieManager.getInstance();
            if((android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The session cookies are dropped once per class load, with a null callback, so
                // the call does not wait for completion; a later first pull therefore sees mainly
                // persistent WebView cookies.
                android.webkit.CookieManager.getInstance().removeSessionCookies(null);
            }
        }
        cookieVersion=KonyAppConfig.getCookieVersion();
    }

    /*
     * Cookie names that are not copied into the cookie store when WebView reports them without a value
     */
    static {

        ignoredCookieNames = new HashSet<String>();
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b16),(char)(XorKeyProviderC.key() ^ 0x3fb232b1)));
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d456),(char)(XorKeyProviderC.key() ^ 0x3fb232b5)));
        ignoredCookieNames.add(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688d0),(char)(XorKeyProviderC.key() ^ 0x3fb2326f),(char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
        ignoredCookieNames.add(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b81),(char)(XorKeyProviderA.key() ^ 0xaad33b33),(char)(XorKeyProviderA.key() ^ 0xaad33b2e)));
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868830),(char)(XorKeyProviderD.key() ^ 0xb718d4a2)));
        ignoredCookieNames.add(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232a6),(char)(XorKeyProviderA.key() ^ 0xaad33b62),(char)(XorKeyProviderD.key() ^ 0xb718d4ac)));
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d417),(char)(XorKeyProviderA.key() ^ 0xaad33b2e)));
        ignoredCookieNames.add(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23265),(char)(XorKeyProviderB.key() ^ 0xa08688f6),(char)(XorKeyProviderB.key() ^ 0xa086883b)));
        ignoredCookieNames.add(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2324a),(char)(XorKeyProviderD.key() ^ 0xb718d49a),(char)(XorKeyProviderB.key() ^ 0xa0868838)));
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23223),(char)(XorKeyProviderB.key() ^ 0xa0868832)));
        ignoredCookieNames.add(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868898),(char)(XorKeyProviderB.key() ^ 0xa086883c)));

    }


    /**
     * Passing nulls lets CookieManager choose its default store and policy.
     */
    public KonyCookieSyncManagerURLConnection() {
        this(null, null);
    }

    /**
     * Creates a new cookie manager. This constructor allows to define a {@code CookieStore} and/or a
     * {@code CookiePolicy}
     * 
     * 
     * @param store
     *            the cookie store implementation to use, or {@code null} for a default one.
     * @param cookiePolicy
     *            the cookie policy to apply, or {@code null} for a default one.
     */
    public KonyCookieSyncManagerURLConnection(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
        if(!KonyApplication.isWearDevice){
            // Every construction refreshes the same static reference, so all instances share one
            // WebView manager.
            webViewCookieManager = android.webkit.CookieManager.getInstance();
        }
    }

    /**
     * A null url clears everything in both places. Any other url must parse as a URL, or a
     * LuaError with code 1005 is thrown. It is then pulled into the store and its cookies are
     * removed, either the named ones or, when cookieNames is null, every matching one.
     */
    public static void clearCookies(String url, Vector<String> cookieNames) {
    	if(url != null){
    		try {
    			// Built only to check the format; the object is discarded.
    			new URL(url);
    		} catch (MalformedURLException e) {
    			throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b0a),(char)(XorKeyProviderC.key() ^ 0x3fb232b5)),1005);
    		}
    	}
		if(url == null) {	
            cookieStore.clear();     //Clear all cookies
            // Devices at API 21 or higher use the asynchronous removeAllCookies; older ones use
            // the deprecated synchronous removeAllCookie. Unlike removeAllCookies() below, this
            // branch has no wearable check.
            if(KonyMain.mSDKVersion >= 21){
                if((android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieManager.getInstance().removeAllCookies(null);
                }
    	    } else{
    	    	android.webkit.CookieManager.getInstance().removeAllCookie();
    	    }
		} else {
			// The pull has to come first so that cookies held only by WebView are in the store
			// when removeCookiesForUrl scans it.
			updateCookieStore(url);
			removeCookiesForUrl(url, cookieNames);
		}
	}


    public static CookieStore getCookieStore(String visitedUrl) {
        if (!KonyApplication.isWearDevice) {
            // After updateCookieManager sets SYNCED, the next call imports WebView's cookies for
            // visitedUrl. Resetting to READY then lets repeated calls return the store without
            // reading WebView again.
            if (KonyCookieSyncManagerURLConnection.cookieSyncState != KonyCookieSyncManagerURLConnection.STATE_READY) {
                updateCookieStore(visitedUrl);
            }
            KonyCookieSyncManagerURLConnection.cookieSyncState = KonyCookieSyncManagerURLConnection.STATE_READY;
        }
        return cookieStore;
    }

	/**
	 * The result is a Vector of strings, or null when nothing matched. It holds the store cookies
	 * whose domain and path match the url, serialized with their domain, plus the pieces of
	 * WebView's cookie header for that url. A cookie held by both sources can therefore appear
	 * twice.
	 */
	public static Object getCookies(String url) {
		List<HttpCookie> nativeCookies = cookieStore.getCookies();
		Vector<String> cookies = new Vector<String>();
		URI uri = null;
		try {
			uri = new URI(url.toString());
		} catch (URISyntaxException e) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag,android.util.Log.getStackTraceString(e));
		}
		// A url that cannot be parsed gives the same null result as a url with no cookies.
		if(uri == null) return null;
		
		if(!nativeCookies.isEmpty()) {			
		    int maxIndex = nativeCookies.size();
			String host = uri.getHost();
			String path = uri.getPath();
			// A URI with no path gets a fixed default so the prefix test below has something to
			// compare.
			if(path.equals("")){
				path = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.key() ^ 0xa086880c),(char)(XorKeyProviderA.key() ^ 0xaad33b2b));
			}
			for (int i=0; i<maxIndex; i++) {
				HttpCookie cookie = nativeCookies.get(i);
				// HttpCookie.domainMatches decides whether the host matches, so a cookie set for a
				// parent domain can match a subdomain host.
				if(HttpCookie.domainMatches(cookie.getDomain(), host)) {
					if(path.startsWith(cookie.getPath())) {
						// Passing true includes the domain attribute in the string.
						cookies.add(serializeCookie(cookie, true));
					}
				}
			}	
		}
    
		String manualCookie = android.webkit.CookieManager.getInstance().getCookie(url);
    	if(manualCookie != null && !manualCookie.equals("")) {
    		// WebView's header is split into raw pieces and added as they are, without parsing
    		// names or values.
    		String[] splitCookies = manualCookie.split(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4e8),(char)(XorKeyProviderB.key() ^ 0xa0868832)));
    		if(splitCookies != null){
    			cookies.addAll(Arrays.asList(splitCookies));
    		}
    	}
		if(cookies.isEmpty()) {
			return null;
		} else {
			return cookies;
		}
	}
    
    /**
     * Clears the cookie store and, unless running on a wearable device, all WebView cookies.
     */
    public static void removeAllCookies() {
        cookieStore.clear();     //Clear all cookies		        
        
	    // The store is always cleared; WebView is skipped only on wearable devices.
	    if(!KonyApplication.isWearDevice){		
		    if(KonyMain.mSDKVersion >= 21){
		        if((android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.LOLLIPOP){
		            android.webkit.CookieManager.getInstance().removeAllCookies(null);
		        }
		    } else{
		    	android.webkit.CookieManager.getInstance().removeAllCookie();
		    }
	    }
    }
    
	public static void removeSessionCookies() {
	    if(KonyMain.mSDKVersion >= 21){
	        if((android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.LOLLIPOP){
	            // This uses the cached webViewCookieManager rather than getInstance, so it relies
	            // on a constructor or the static block having set it.
	            webViewCookieManager.removeSessionCookies(null);
	        }
	    } else{
	    	webViewCookieManager.removeSessionCookie();
	    }
	}
    
    public static void updateCookieManager() {
    	// Sync all cookies first to webview
        if(cookieSyncState != STATE_SYNCED) {        	
            webViewCookieManager=android.webkit.CookieManager.getInstance();
            List<HttpCookie> nativeCookies = cookieStore.getCookies();
            if (!nativeCookies.isEmpty()) {
                for (HttpCookie c : nativeCookies) {
                    String cookieDomain = c.getDomain();
                    cookieDomain = normalizeDomain(cookieDomain);
                    // The normalized domain serves as the URL argument of setCookie, so the
                    // serialized form leaves out the domain attribute.
                    webViewCookieManager.setCookie(cookieDomain, toSetCookieString(c));
                }
            }
        }
        // The state is set even when the store is empty, so an empty push still makes the next
        // getCookieStore pull.
        cookieSyncState = STATE_SYNCED;
    }
    
	public static void updateCookieStore(String url) {
		URI uri = null;
		try {
			uri = new URI(url.toString());
		} catch (URISyntaxException e) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag,android.util.Log.getStackTraceString(e));
		}
		// An unparsable url imports nothing; a null host gives an empty suffix list, so the loops
		// do not run.
		if(uri == null) return;
	    List<String> domainSuffices = domainSuffixes(uri.getHost());
	    List<String> pathPrefixes = pathPrefixes(uri.getPath());
	    List<String> manualCookies = new ArrayList<String>();
	    List<String> secureCookies = null;
	    int maxPathIndex = pathPrefixes.size();
	    
	    for(String domainSuffix : domainSuffices) {
	        for(int i=maxPathIndex-1;i>=0;i--) {
	            String pathPrefix = pathPrefixes.get(i);
		        String domainUrl = uri.getScheme()+StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d442),(char)(XorKeyProviderA.key() ^ 0xaad33b2c))+domainSuffix+pathPrefix;
			    String manualCookie = android.webkit.CookieManager.getInstance().getCookie(domainUrl);
			    
			    // For the scheme checked here, the cookies WebView reports for a second URL are
			    // collected into secureCookies. That URL is a fixed prefix plus the same domain
			    // and path, and the list is rebuilt for each domain/path pair.
			    if(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d42c),(char)(XorKeyProviderB.key() ^ 0xa086883b)).equalsIgnoreCase(uri.getScheme())){
			    	secureCookies = new ArrayList<String>();			    	
			        String domainUrlHttps = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23278),(char)(XorKeyProviderB.key() ^ 0xa086889f),(char)(XorKeyProviderC.key() ^ 0x3fb232b2))+domainSuffix+pathPrefix;
				    String httpsManualCookie = android.webkit.CookieManager.getInstance().getCookie(domainUrlHttps);
				    if(httpsManualCookie != null && !httpsManualCookie.equals("")) {
				    	String[] splitCookies = httpsManualCookie.split(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4d9),(char)(XorKeyProviderD.key() ^ 0xb718d4c1),(char)(XorKeyProviderA.key() ^ 0xaad33b2a)));
		
				    	for(int k = 0;k<splitCookies.length;k++){
				    		if(!secureCookies.contains(splitCookies[k])){
				    			secureCookies.add(splitCookies[k]);
				    		}
				    	}
				    }
			    }
	            if(manualCookie != null && !manualCookie.equals("")) {
	            	
	                String[] splitCookies = manualCookie.split(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868883),(char)(XorKeyProviderD.key() ^ 0xb718d4a8)));
	                
	                for(int k = 0;k<splitCookies.length;k++){
		    			if(!manualCookies.contains(splitCookies[k])){
		    				manualCookies.add(splitCookies[k]);		    				
			                // The limit of 2 splits only at the first separator, so a value that
			                // itself contains the separator stays whole.
			                String[] nvPair = splitCookies[k].split(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688ed),(char)(XorKeyProviderD.key() ^ 0xb718d496),(char)(XorKeyProviderB.key() ^ 0xa086883a)),2);
			                HttpCookie c;
			                if(nvPair.length > 1){
	    		    			c = new HttpCookie(nvPair[0],nvPair[1]);
	    		    		} else {
	    		    			// Value-less cookies with an ignored name are skipped after being
	    		    			// recorded in manualCookies, so they are also skipped at every
	    		    			// later domain and path.
	    		    			if(ignoredCookieNames.contains(nvPair[0].toLowerCase(Locale.US))){
	    		    				continue;
	    		    			}
	    		    			c = new HttpCookie(nvPair[0],null);
	    		    		}
			                // Each imported cookie takes the path prefix and domain suffix at
			                // which it was first seen, not the values WebView stored.
			                c.setPath(pathPrefix);
			                try{
			                    // HttpCookie.setVersion rejects values other than 0 and 1, so a
			                    // bad configured version is only logged and the cookie keeps its
			                    // default.
			                    if(cookieVersion >= 0){
			                        c.setVersion(cookieVersion);
			                    }
			                }catch(Exception e){
			                	KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232dd),(char)(XorKeyProviderC.key() ^ 0x3fb23298),(char)(XorKeyProviderB.key() ^ 0xa086883f))+cookieVersion+StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b03),(char)(XorKeyProviderB.key() ^ 0xa0868832))+e.getMessage());
			                }
			                c.setDomain(domainSuffix);
			                // The cookie is marked secure only for the scheme checked here, and
			                // only when the second URL's cookies were gathered but do not include
			                // this exact name and value string.
			                if(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d46d),(char)(XorKeyProviderA.key() ^ 0xaad33bed),(char)(XorKeyProviderA.key() ^ 0xaad33b2c)).equalsIgnoreCase(uri.getScheme()) && !(secureCookies == null || secureCookies.contains(splitCookies[k]))){
			                	c.setSecure(true);
			                }
			                // Every imported cookie is keyed under the full request URI, whatever
			                // its domain suffix.
			                cookieStore.add(uri, c);
			            }
	    			}
	            }
	        }
	    }
	}

    public static void updateCookies(URI url) {

    	if(url == null) return;
    	
    	String host = url.getHost();
		List<HttpCookie> cookies = cookieStore.getCookies();
		List<HttpCookie> nativeCookies = new ArrayList<HttpCookie>();
	
		if(cookies.isEmpty())	
		    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232f4),(char)(XorKeyProviderA.key() ^ 0xaad33b20)));
		else {

		    int maxIndex = cookies.size();
		    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23241),(char)(XorKeyProviderC.key() ^ 0x3fb232b6))+host);
		    for (int i=0; i<maxIndex; i++) {
			    HttpCookie cookie = cookies.get(i);
			    String domain = cookie.getDomain();
			    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232a6),(char)(XorKeyProviderC.key() ^ 0x3fb232b1))+cookie.getName());
			    // This is a plain string suffix test, not HttpCookie domain matching.
			    if(!host.endsWith(domain)){
			    	
			        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4c2),(char)(XorKeyProviderB.key() ^ 0xa0868839)));
			        nativeCookies.add(cookie);
			    }
		    }
		}

		KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b7b),(char)(XorKeyProviderB.key() ^ 0xa086883c))+nativeCookies.size());
		
        if(!cookies.isEmpty()) {
        	// Remove the others where they are stored; added back under this url, the retained ones would be dropped by their domain
        	for (URI key : cookieStore.getURIs()) {
        		for (HttpCookie cookie : cookies) {
        			if (!nativeCookies.contains(cookie)) {
        				cookieStore.remove(key, cookie);
        			}
        		}
        	}
        }	    
    }
   

    /**
     * WebView receives the domain as the setCookie URL, so the domain attribute is left out.
     */
    private static String toSetCookieString(HttpCookie cookie) {
        return serializeCookie(cookie, false);
    }

    /**
     * A domain containing exactly one pathSeparator gets one more in front; a domain with none or
     * with two or more is returned unchanged, and so is null.
     */
    private static String normalizeDomain(String cookieDomain) {
        String normalizedDomain = cookieDomain;
        if(cookieDomain != null) {
            int firstIndex = cookieDomain.indexOf(pathSeparator);
            int lastIndex = cookieDomain.lastIndexOf(pathSeparator);
            if(firstIndex != -1 && firstIndex == lastIndex) {
                normalizedDomain= pathSeparator+cookieDomain;
            }
        }
        return normalizedDomain;
    }
	
    /**
     * These fields are set after the earlier static blocks have run, so nothing in those blocks
     * may call the helpers that read them.
     */
    private static String pathSeparator = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa086884c),(char)(XorKeyProviderC.key() ^ 0x3fb232c7),(char)(0xaad33b28 ^ XorKeyProviderA.key()));
    private static String rootPath = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688f4),(char)(XorKeyProviderD.key() ^ 0xb718d4ac));
    /**
     * The full host is added first, followed by each suffix that starts after a pathSeparator,
     * down to the last two labels; the final label is never added on its own. Reversing the list
     * puts the broadest suffix first. A host with at most one separator yields only itself, and a
     * null host yields an empty list.
     */
    private static List<String> domainSuffixes(String host) {
    	List<String> result = new ArrayList<String>();
    	
    	if (host != null) {
    		result.add(host);
    		int start = host.indexOf(pathSeparator);
    		int end = host.lastIndexOf(pathSeparator);
    		while (start < end) {
    			int afterSeparator = start + 1;
    			start = host.indexOf(pathSeparator ,afterSeparator);
                if(afterSeparator >= 0 && afterSeparator <= host.length()) {
                    result.add(host.substring(afterSeparator));
                }
    		}
    	}
       
        Collections.reverse(result);
        return result;
    }
	
	/**
	 * The list runs from longest to shortest: the path from its first rootPath, then the path cut
	 * at each earlier rootPath, and always rootPath last. A path equal to rootPath therefore
	 * yields it twice, and a path without rootPath yields rootPath alone.
	 */
	private static List<String> pathPrefixes(String path) {
        List<String> result = new ArrayList<String>();
        if (path != null) {
            int length = path.length();
            int start = path.lastIndexOf(rootPath);
            int end = path.indexOf(rootPath);
            
            if(end >= 0 && end <= path.length() && length <= path.length()) {
                result.add(path.substring(end, length));
            }

            // Each shorter prefix ends at the previous separator
            for (; start > end; start--, start = path.lastIndexOf(rootPath, start)) {
                if(end >= 0 && end <= path.length() && start <= path.length()) {
                    result.add(path.substring(end, start));
                }
            }
        }
        result.add(rootPath);
        return result;
	}
	
	
	
	/**
	 * Matching here needs exact host equality with the cookie's domain, which is stricter than the
	 * domain matching in getCookies. Each selected cookie is rewritten in WebView as its name,
	 * path and, if it is secure, one more attribute, with no value. Every cookie not kept is then
	 * dropped from the store.
	 */
	private static void removeCookiesForUrl(String url, Vector<String> cookieNames) {
		List<HttpCookie> nativeCookies = cookieStore.getCookies();
		List<HttpCookie> cookiesToConserve = new ArrayList<HttpCookie>();
		URI uri = null;
		try {
			uri = new URI(url.toString());
		} catch (URISyntaxException e) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag,android.util.Log.getStackTraceString(e));
		}
		if(uri == null) return;
		
		if(!nativeCookies.isEmpty()) {			
		    int maxIndex = nativeCookies.size();
			String host = uri.getHost();
			String path = uri.getPath();
			if(path.equals("")){
				path = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d455),(char)(XorKeyProviderB.key() ^ 0xa0868810),(char)(XorKeyProviderC.key() ^ 0x3fb232b4));
			}
			for (int i=0; i<maxIndex; i++) {
				HttpCookie cookie = nativeCookies.get(i);
				if(host.equals(cookie.getDomain()) && path.startsWith(cookie.getPath())) {
					// A null cookieNames selects every cookie that matches the host and path;
					// otherwise only the listed names are selected.
					if(cookieNames != null && !cookieNames.contains(cookie.getName())) {
						cookiesToConserve.add(cookie);
					} else {
					    
						String manualCookie=cookie.getName() + StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33bc2),(char)(XorKeyProviderC.key() ^ 0x3fb232b0)) + cookie.getPath() + StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2328e),(char)(XorKeyProviderA.key() ^ 0xaad33b2f))+ (cookie.getSecure()?StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688d8),(char)(XorKeyProviderA.key() ^ 0xaad33b02),(char)(XorKeyProviderB.key() ^ 0xa0868838)):"");
						android.webkit.CookieManager.getInstance().setCookie(url, manualCookie);
					}
				} else {
					cookiesToConserve.add(cookie);
				}
			}	
			// Remove the others where they are stored; added back under this url, those of other hosts would be dropped by their domain
			for (URI key : cookieStore.getURIs()) {
				for (HttpCookie cookie : nativeCookies) {
					if (!cookiesToConserve.contains(cookie)) {
						cookieStore.remove(key, cookie);
					}
				}
			}
		}
	}
	
	/**
	 * The output is name and value, then the domain only when isVersion1 is true and the domain is
	 * set, then path, max age and secure when present. A session cookie keeps HttpCookie's default
	 * max age of -1, so it is written without a max-age part.
	 */
	private static String serializeCookie(HttpCookie cookie, boolean isVersion1) {
		StringBuilder cookieStringBuilder = new StringBuilder();
		cookieStringBuilder.append(cookie.getName()).append(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232e8),(char)(XorKeyProviderB.key() ^ 0xa086884a),(char)(XorKeyProviderA.key() ^ 0xaad33b2f))).append(cookie.getValue());
	    if (isVersion1) {
	    	if (cookie.getDomain() != null) {
	    		cookieStringBuilder.append(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2320d),(char)(XorKeyProviderB.key() ^ 0xa086883f)));
	    		cookieStringBuilder.append(cookie.getDomain());
	    	}
	    }
	    if (cookie.getPath() != null) {
	    	cookieStringBuilder.append(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4d0),(char)(XorKeyProviderD.key() ^ 0xb718d4a9))).append(cookie.getPath());
	    }
	    if (cookie.getMaxAge() >= 0) {
	    	cookieStringBuilder.append(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d493),(char)(XorKeyProviderA.key() ^ 0xaad33b2a)));
	    	long maxAge = cookie.getMaxAge();
	        if (maxAge >= 0){
	        	cookieStringBuilder.append(maxAge);
	        }
	    }
	    if (cookie.getSecure()) {
	    	cookieStringBuilder.append(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d47f),(char)(XorKeyProviderB.key() ^ 0xa086883f)));
	    }
		return cookieStringBuilder.toString();
	}

}
