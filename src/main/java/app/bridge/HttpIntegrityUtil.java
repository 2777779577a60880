/*
 * Configures and applies a checksum check on HTTP requests and responses. configure validates a
 * Lua table of options (digest algorithm, salt, header names, response-validation flag, allowed
 * host patterns) and stores them in a shared static instance, which copy clones into separate
 * objects. Each object makes a random nonce when it builds a request checksum, the digest of
 * "Request:salt:nonce:bodyHash", and later compares a response checksum against the digest of
 * "Response:salt:nonce:bodyHash". So newRequestChecksum or newChecksumForBody must run on an
 * object before verifyResponse or verifyPassthrough, and the outcome stays in verificationResult.
 * isHostAllowed matches a host against exact names and "*." wildcard patterns.
 */
package app.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpIntegrityUtil {

    private static String logTag = "KonyHTTPIntegrityUtil";
    /**
     * Accepted names are matched case-insensitively in configure, and the spelling stored here is
     * what is later passed to MessageDigest.getInstance.
     */
    private static String[] digestAlgorithms = {"MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};
    /**
     * Shared configuration set by configure and cleared by reset; copy hands out separate objects
     * so that nonce and verificationResult are not shared between them.
     */
    private static HttpIntegrityUtil instance = null;
    /**
     * Hashed in place of a body hash when verifyResponse gets a null or zero-length body.
     */
    private static String EMPTY_BODY_MARKER = "EMPTY_BODY";
    /**
     * Each dot-separated label of a host pattern must be one or more ASCII letters, digits or
     * hyphens.
     */
    private static Pattern DOMAIN_LABEL_PATTERN = Pattern.compile("[a-zA-Z0-9\\-]+");

    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Lets generateNonce keep only uppercase letters and digits from an upper-cased UUID, which
     * drops its hyphens.
     */
    private static Pattern UPPER_ALNUM_PATTERN = Pattern.compile("[A-Z0-9]");

    private String algorithm = null;
    private String salt = null;
    private String headerName = null;
    private String passthroughHeaderName = null;
    private boolean validateResponse = false;
    /**
     * Exact host names or "*." wildcard patterns checked by isValidHostPattern; when the list is
     * empty, isHostAllowed accepts any non-null host.
     */
    private ArrayList<String> hostNames = new ArrayList<String>(10);

    /**
     * Replaced on every request checksum and read again by the response checksum, so verification
     * has to run on the same object that built the request checksum.
     */
    private String nonce = null;
    // 0 = not verified, 1 = success, 2 = failure
    private int verificationResult = 0;

    /**
     * Returns null when nothing is configured; otherwise a new object with the configuration
     * cloned and nonce and verificationResult at their defaults.
     */
    static HttpIntegrityUtil copy() {
        if (instance == null) {
            return null;
        }
        HttpIntegrityUtil newDV = new HttpIntegrityUtil();
        newDV.algorithm = new String(instance.algorithm);
        newDV.salt = new String(instance.salt);
        newDV.headerName = new String(instance.headerName);
        newDV.passthroughHeaderName = (instance.passthroughHeaderName != null)?
                    new String(instance.passthroughHeaderName) : null;
        newDV.validateResponse = instance.validateResponse;
        newDV.hostNames = (ArrayList<String>) instance.hostNames.clone();
    	return newDV;
    }

    /**
     * Checks that every required key is present before checking any types (code 101 for missing,
     * 100 for invalid), and assigns the static instance only at the end, so any LuaError leaves
     * the earlier configuration in place.
     */
    public static void configure(Object[] args) { //Configure the algo and other properties

    	if (args == null || args.length <= 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid number of Arguments");
        }
        LuaTable inputTable = (LuaTable) args[0];
        Object algoObj = inputTable.getTable("algo");
        if (algoObj == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument algo");
        }
        Object saltObj = inputTable.getTable("salt");
        if (saltObj == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument salt");
        }

        Object headerNameObj = inputTable.getTable("headerName");
        if (headerNameObj == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument headerName");
        }

        // Optional; it is kept only when it is a string that is not blank after trimming, cut to
        // 64 characters.
        Object headerNameObjPassthrough = inputTable.getTable("passthroughHeaderName");

        Object validateRespObj = inputTable.getTable("validateResp");
        if (validateRespObj == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument validateResp");
        }
        // Optional; when present it must be a Lua table, and any other value that is not nil is
        // rejected further down.
        Object hostNamesListObj = inputTable.getTable("hostNamesList");

        HttpIntegrityUtil newInstance = new HttpIntegrityUtil();
        if (!(algoObj instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument algo");
        }

        String algoStr = algoObj.toString().trim();
        // SHA224 is rejected on API levels below 21 before the general name lookup.
        if(algoStr.equalsIgnoreCase("SHA224")) {
            if(KonyMain.sdkVersion < 21) {
                throw new LuaError(100, "Error", "Invalid argument algo.SHA224 Not supported below API level 21");
            }
        }
        //Check if valid algorithm name was specified
        for (String algo : digestAlgorithms) {
            if (algoStr.equalsIgnoreCase(algo)) {
                newInstance.algorithm = algo;
                break;
            }
        }
        if (newInstance.algorithm == null) {
                throw new LuaError(100, "Error", "Invalid argument algo");
        }

        //Check if algorithm is supported on this device
        try {
            // Probes the provider now, so an unsupported digest fails at configuration rather than
            // later, when hashBytes would return null.
            MessageDigest.getInstance(newInstance.algorithm);
        } catch (NoSuchAlgorithmException nsaex) {
            throw new LuaError(100, "Error",
                           "Invalid argument algo. This algorithm is not supported on this device\n"
                           + nsaex);
        }

        if (!(saltObj instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument salt");
        }
        //Take only the first 1024 characters
        String salt = saltObj.toString().trim();
        if (salt.length() > 1024) {
            salt = salt.substring(0, 1024);
        }
        newInstance.salt = salt;

        if (!(headerNameObj instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument headerName");
        }
        //Take only the string upto 64 Chars
        String headerName = headerNameObj.toString().trim();
        if (headerName.length() > 64) {
            headerName = headerName.substring(0, 64);
        } else {
            // The blank check sits only in the else branch because a name longer than 64
            // characters cannot be empty.
            if (headerName.equals("")) {
                throw new LuaError(100, "Error", "Invalid argument headerName");
            }
        }
        newInstance.headerName = headerName;

        if(headerNameObjPassthrough instanceof String) {
            String passthroughHeaderName = headerNameObjPassthrough.toString().trim();
            if (passthroughHeaderName.length() > 64) {
                passthroughHeaderName = passthroughHeaderName.substring(0, 64);
            }
            if(!passthroughHeaderName.equals("")) {
                newInstance.passthroughHeaderName = passthroughHeaderName;
            }
        }

        if (!(validateRespObj instanceof Boolean)) {
            throw new LuaError(100, "Error", "Invalid argument validateResp");
        }
        newInstance.validateResponse = ((Boolean)validateRespObj);

        if (hostNamesListObj instanceof LuaTable) {
            LuaTable hostNamesListTable = (LuaTable)hostNamesListObj;
            // Only the array part of the table is read, so keyed entries in hostNamesList are
            // ignored.
            Vector hostNamesList = hostNamesListTable.list;
            for (Object obj : hostNamesList) {
                if (!(obj instanceof String)) {
                    throw new LuaError(100, "Error",
                                   "Invalid argument hostNamesList. Invalid value " + obj);
                }
                String hostName = obj.toString().trim();
                if (hostName.equals("")) {
                    throw new LuaError(100, "Error",
                                       "Invalid argument hostNamesList.Empty string ");
                }

                if (!isValidHostPattern(hostName)) {
                    throw new LuaError(100, "Error",
                                       "Invalid argument hostNamesList. hostName = " + hostName);
                }
                newInstance.hostNames.add(hostName);
            }
        } else if (hostNamesListObj != LuaNil.nil) {
                throw new LuaError(100, "Error", "Invalid argument hostNamesList");
        }

        instance = newInstance;
    }

    public static void reset() { //Reset to null
        instance = null;
    }

    /**
     * Needs at least two labels: "example.com" passes, while "localhost" fails because splitting
     * gives one label; "a..b" fails because the empty label does not match.
     */
    private static boolean isValidDomain(String hostPattern) {
        String[] domainLabels = hostPattern.split("\\.");
        if (domainLabels.length <= 1) {
            return false;
        }
        for (String label : domainLabels) {
            Matcher m = DOMAIN_LABEL_PATTERN.matcher(label);
            if (!m.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A leading "*." is stripped once, so "*.example.com" is checked as "example.com", while
     * "*.*.example.com" fails because "*" is not a valid label.
     */
    static boolean isValidHostPattern(String hostPattern) {
        String domain = hostPattern;
        if (hostPattern.startsWith("*.")) {
            domain = hostPattern.substring("*.".length());
        }
        return isValidDomain(domain);
    }


    /**
     * Each byte becomes two uppercase hex characters, high nibble first; the 0xFF mask turns
     * negative bytes into 0..255, so byte -1 becomes 255 and then "FF".
     */
    private static String toHex(byte[] bytes) { //To Hex String
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Digest with the configured algorithm, as uppercase hex; after logging, it returns null if
     * the algorithm is unavailable.
     */
    String hashBytes(byte[] bytes) { //Hash the bytes
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException nsaex) {
            KonyApplication.getInstance().log(2, logTag, Log.getStackTraceString(nsaex));
            return null;
        }
        md.update(bytes);
        byte[] hash = md.digest();
        String hexString = toHex(hash);
        return hexString;
    }

    String hashString(String inputStr) { //Hash the string
        String digest = null;
        try {
            // Encoding as UTF-8 keeps the hash independent of the platform's default charset.
            byte[] bytes = inputStr.getBytes("UTF-8");
            digest = hashBytes(bytes);
        } catch (UnsupportedEncodingException ueex) {
            KonyApplication.getInstance().log(2, logTag, Log.getStackTraceString(ueex));
        }
        return digest;
    }

    /**
     * Example: "*.example.com" matches "example.com" and "api.example.com" but not
     * "badexample.com", because the suffix test includes the leading dot; exact names compare
     * case-insensitively.
     */
    boolean isHostAllowed(String currHost) {
        if (currHost == null) {
            return false;
        }

        if (hostNames == null || hostNames.size() == 0) {
            return true;
        }

        for (String hostName : hostNames) {
            if (hostName.startsWith("*.")) {
                // Extract the domain name for all wild cards, case insensitive
                hostName = hostName.substring("*.".length()).toLowerCase();
                currHost = currHost.toLowerCase();
                // Match the domain itself or one of its subdomains
                boolean hostMatched = currHost.equals(hostName) || currHost.endsWith("." + hostName);
                if (hostMatched) {
                    return true;
                }
            } else if (hostName.equalsIgnoreCase(currHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads to the end in 1024-byte chunks; the finally block closes both streams even when read
     * throws, including the caller's input stream. A null stream gives null.
     */
    static byte[] readAll(InputStream inputStream) throws IOException {//Read bytes from Input Stream
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream byteArrOutStream = new ByteArrayOutputStream();
        try {
            byte[] bytesIn = new byte[1024];
            int read;
            while ((read = inputStream.read(bytesIn)) != -1) {
                byteArrOutStream.write(bytesIn, 0, read);
            }
            byteArrOutStream.flush();
            bytes = byteArrOutStream.toByteArray();
        } finally {
            CommonUtil.closeQuietly(byteArrOutStream);
            CommonUtil.closeQuietly(inputStream);
        }
        return bytes;
    }

    /**
     * Like readAll, but an IOException is logged and null is returned.
     */
    static byte[] readAllQuietly(InputStream inputStream) {
        byte[] bytes = null;
        try {
            bytes = readAll(inputStream);
        } catch (IOException ioex) {
            KonyApplication.getInstance().log(2, logTag, Log.getStackTraceString(ioex));
        }
        return bytes;
    }

    private String generateNonce() {//Generate a random string
        // The nonce length is 8 plus nextInt(9), so from 8 to 16 characters.
        int x = new SecureRandom().nextInt(9);
        char[] res = new char[x + 8];
        int count = 0;
        String uuidStr = UUID.randomUUID().toString().toUpperCase();
        int uuidLen = uuidStr.length();
        // A UUID string holds 32 hex digits, which all match after upper-casing, so at most 16 are
        // needed and res is always filled.
        for (int i = 0; count < x + 8 && i < uuidLen; i++) {
            char ch = uuidStr.charAt(i);
            Matcher m = UPPER_ALNUM_PATTERN.matcher(ch + "");
            if (m.matches()) {
                res[count++] = ch;
            }
        }
        return new String(res);
    }

    /**
     * With no body hash, the nonce itself takes that place, giving "Request:salt:nonce:nonce".
     */
    String newRequestChecksum() { //Generate a new nonce and checksum
        String rand = nonce = generateNonce();
        return requestChecksum(rand, rand);
    }

    /**
     * The caller supplies the body hash; a new nonce still replaces the previous one.
     */
    String newChecksumForBody(String bodyHash) { //Generate a checksum for the nonce and request body hash
        nonce = generateNonce();
        return requestChecksum(nonce, bodyHash);
    }


    private String requestChecksum(String nonce, String bodyHash) {
        //format: "Request:salt:nonce:hashedRequestBody"
        String requestChecksumParams = "Request:" + salt + ":" + nonce + ":" + bodyHash;
        return hashString(requestChecksumParams);
    }

    /**
     * The nonce stands in for the response body hash, mirroring newRequestChecksum:
     * "Response:salt:nonce:nonce".
     */
    private String expectedResponseChecksum() {
        return responseChecksum(nonce);
    }

    /**
     * The parameter is only the body hash; the nonce comes from the field set when the request
     * checksum was made.
     */
    private String responseChecksum(String bodyHash) {
        //format: "Response:salt:nonce:hashedResponseBody"
        String responseChecksumParams = "Response:" + salt + ":" + nonce + ":" + bodyHash;
        return hashString(responseChecksumParams);
    }

    /**
     * Returns and records 1 on a match and 2 on a mismatch or a missing checksum. A passthrough
     * value of "true", in any case, sends the check to verifyPassthrough and ignores respBytes.
     */
    int verifyResponse(String respChecksum, byte[] respBytes, String passthroughHeaderValue) {//Verify the response
    	// Passthrough or raw bytes scenario: the checksum is computed over the nonce
    	// instead of the response body.
		if(passthroughHeaderValue != null && passthroughHeaderValue.equalsIgnoreCase("true")){
			return verifyPassthrough(respChecksum);
		} else {
			if (respChecksum == null) {
				verificationResult =  2;
				return verificationResult;
		    }
		    String bodyHash = EMPTY_BODY_MARKER; //Special token for empty body
		    // Null and zero-length bodies both hash EMPTY_BODY_MARKER rather than the hash of no
		    // bytes.
		    if (respBytes != null && (respBytes.length != 0)) {
		        bodyHash = hashBytes(respBytes);
		    }
		    String expectedChecksum = responseChecksum(bodyHash);
		    // Compared case-insensitively, so a lowercase hex checksum still matches the uppercase
		    // output of toHex.
		    if (expectedChecksum.equalsIgnoreCase(respChecksum)) {
		        verificationResult = 1;
		    } else {
		        verificationResult = 2;
		    }
		    return verificationResult;
		}
   	}
   	
    // Passthrough or raw bytes scenario: compares the response header value
    // with the checksum computed over the nonce.
    int verifyPassthrough(String responseHeaderNonce){
        KonyApplication.getInstance().log(0, logTag, "passthrough or rawbytes scenario");
        if(responseHeaderNonce == null){
            verificationResult =  2;
            return verificationResult;
        }
        // Uses the nonce-only response checksum, so it matches only the nonce from this object's
        // latest request checksum.
        String expectedChecksum = this.expectedResponseChecksum();
        if (expectedChecksum.equalsIgnoreCase(responseHeaderNonce)) {
            verificationResult = 1;
        } else {
            verificationResult = 2;
        }
        return verificationResult;
    }

    String getHeaderName() {
        return headerName;
    }

    String getPassthroughHeaderName() {
        return passthroughHeaderName;
    }

    String getNonce() {
        return nonce;
    }

    boolean isValidateResponse() {
        return validateResponse;
    }

    int getVerificationResult() {
        return verificationResult;
    }

    static String getEmptyBodyMarker() {
        return EMPTY_BODY_MARKER;
    }
}
