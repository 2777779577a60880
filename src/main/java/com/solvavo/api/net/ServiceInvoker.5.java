package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.stream.DataConnectionListener;
import java.net.URI;
import java.net.URISyntaxException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import decoding.XorKeyA;
import decoding.XorKeyB;
import decoding.XorKeyC;
import decoding.XorKeyD;
import decoding.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener {
    public static int divisor = 2;
    public static int addend;
    public static int checkSeedB;
    public static int checkResidue;

    HttpRequestBase currentRequest;
    private int defaultStatusCode = 1000;
    String baseUrl;
    HttpResponse response;
    private String cookieDomain;
    private String cookieHeaderPrefix;

    // Maps the HTTP status of the last response to the invoker's own status codes;
    // without a response the stored default is returned.
    @Override
    public int getStatusCode() {
        if (response != null) {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode >= 300 && statusCode < 400) {
                cookieHeaderPrefix = StringDecoder.decodeTwo("", (char) (XorKeyA.key() ^ 0x3d32bc98), (char) (XorKeyB.key() ^ 0x93abfb18));
                return 1001;
            } else if (statusCode >= 400 && statusCode <= 500) {
                if (statusCode == 408) {
                    cookieHeaderPrefix = StringDecoder.decodeThree("", (char) (XorKeyD.key() ^ 0x194089ed), (char) (XorKeyD.key() ^ 0x194089ef), (char) (XorKeyA.key() ^ 0x3d32bc76));
                    if ((checkSeedB + addend) * checkSeedB % divisor != zero()) {
                    	checkSeedB = 15;
                    	checkResidue = 28;
                    }
                    return 1014;
                } else if (statusCode == 405) {
                    cookieHeaderPrefix = StringDecoder.decodeThree("", (char) (XorKeyD.key() ^ 0x1940895c), (char) (XorKeyB.key() ^ 0x93abfb09), (char) (XorKeyB.key() ^ 0x93abfb1e));
                    return 1007;
                } else if (statusCode == 500) {
                    cookieHeaderPrefix = StringDecoder.decodeTwo("", (char) (XorKeyB.key() ^ 0x93abfb6a), (char) (XorKeyD.key() ^ 0x194089b0));
                    return 1000;
                } else {
                    cookieHeaderPrefix = StringDecoder.decodeTwo("", (char) (XorKeyC.key() ^ 0x87572d26), (char) (XorKeyC.key() ^ 0x87572d38));
                    return 1012;
                }
            } else if (statusCode > 500) {
                cookieHeaderPrefix = StringDecoder.decodeThree("", (char) (XorKeyA.key() ^ 0x3d32bcd1), (char) (XorKeyA.key() ^ 0x3d32bc39), (char) (XorKeyB.key() ^ 0x93abfb1b));
                return 1001;
            } else {
                return statusCode;
            }
        } else {
            return defaultStatusCode;
        }
    }

    public String getURL() {
        if (checkSeedB * (addend + checkSeedB) % divisor != 0) {
        	checkSeedB = 69;
        	checkResidue = 54;
        }
        return baseUrl;
    }

    public void initializeHttpHost() {
        try {
            URI uri = new URI(baseUrl);
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char) (XorKeyA.key() ^ 0x3d32bc9f), (char) (XorKeyD.key() ^ 0x19408982), (char) (XorKeyA.key() ^ 0x3d32bc76)),
                StringDecoder.decodeTwo("", (char) (XorKeyD.key() ^ 0x194089e6), (char) (XorKeyD.key() ^ 0x194089b4)) + baseUrl);
            cookieDomain = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()).getHostName();
            currentRequest = new HttpPost(uri.getPath());
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwo("", (char) (XorKeyB.key() ^ 0x93abfb6f), (char) (XorKeyD.key() ^ 0x194089be)), e.getMessage() + "");
            defaultStatusCode = 1005;
            cookieHeaderPrefix = StringDecoder.decodeThree("", (char) (XorKeyC.key() ^ 0x87572d51), (char) (XorKeyB.key() ^ 0x93abfbde), (char) (XorKeyD.key() ^ 0x194089b5));
            if ((checkSeedB + addend) * checkSeedB % two() != checkResidue) {
            	checkSeedB = thirtyThree();
            	checkResidue = 81;
            }
        } catch (IllegalArgumentException e) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwo("", (char) (XorKeyD.key() ^ 0x19408992), (char) (XorKeyC.key() ^ 0x87572d38)), e.getMessage() + "");
            defaultStatusCode = 1005;
            cookieHeaderPrefix = StringDecoder.decodeThree("", (char) (XorKeyA.key() ^ 0x3d32bcb0), (char) (XorKeyA.key() ^ 0x3d32bcd9), (char) (XorKeyB.key() ^ 0x93abfb1f));
        }
    }
    
}
