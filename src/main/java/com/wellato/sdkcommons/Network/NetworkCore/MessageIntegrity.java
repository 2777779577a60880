/*
 * Signs HTTP requests and inspects responses for message integrity, driven by a caller-supplied
 * property map holding the hash algorithm, salt, header names and an optional host list.
 * validateIntegrityProperties checks that map, and isHostAllowed decides whether a URL is covered.
 * buildRequestSignature makes a random nonce and returns "nonce;signature", where
 * computeIntegrityHash hashes a string built from direction, salt, nonce and a body hash. Bodies
 * with a binary content type (octet-stream, also the default when no Content-Type is set, or
 * multipart form data) have their body hash replaced by the nonce. isPassthroughResponse and
 * getResponseContentType read response headers for the same scheme.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

class MessageIntegrity {

    /**
     * Uppercase digits, so every hash string produced by toHex is uppercase hex.
     */
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Matched against one character at a time; generateRandomId uses it to drop the hyphens of a
     * UUID string.
     */
    private static Pattern UPPER_ALNUM_PATTERN = Pattern.compile("[A-Z0-9]");
    private static final int minNonceSize = 8;
    private static final String contentTypeHeader = "Content-Type";
    private static final String octetStream = "application/octet-stream";
    private static final String formDataWithBoundary = "multipart/form-data";
    private static final String EMPTY_BODY = "EMPTY_BODY";
    private static final String DEFAULT_PASSTHROUGH_HEADER_NAME = "X-Kony-Passthrough";
    private static final String KNY_SIGNATURE_ALGO = "algo";
    private static final String KNY_SIGNATURE_SALT = "salt";
    private static final String KNY_SIGNATURE_HOST_NAMES_LIST = "hostNamesList";
    private static final String KNY_PASSTHROUGH_HEADER_NAME = "passthroughHeaderName";
    private static final String KNY_SIGNATURE_HEADER_NAME = "headerName";
    private static KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();
    /**
     * Algorithm names accepted by validateIntegrityProperties, compared with equals and so
     * case-sensitive; the chosen name is passed unchanged to MessageDigest.getInstance.
     */
    private static ArrayList ALLOWED_ALGORITHMS = new ArrayList() {{
        add("SHA224");
        add("SHA256");
        add("SHA384");
        add("SHA512");
    }};

    /**
     * The nonce length is 8 plus nextInt(9), so 8 to 16 characters. An uppercased UUID has 32 hex
     * characters once its four hyphens are skipped, which always fills the array, so no unset
     * characters remain.
     */
    private static String generateRandomId() {
        SecureRandom random = new SecureRandom();
        char nonce[] = new char[minNonceSize + random.nextInt(9)];
        String uuid = UUID.randomUUID().toString().toUpperCase();
        int length = uuid.length();
        for (int i = 0, j = 0;
             i < nonce.length && j < length;
             j++) {
            char c = uuid.charAt(j);
            if (UPPER_ALNUM_PATTERN.matcher("" + c).matches())
                nonce[i++] = c;
        }
        return new String(nonce);
    }

    private static String getRequestContentType(KNYHttpRequest request) {
        // The lookup uses the exact key "Content-Type"; the fallback makes isBinaryContentType
        // treat a request without this header as binary.
        String contentType = request.getHeaders().get(contentTypeHeader);
        if (KNYCommonUtility.isNullOrEmptyString(contentType)) {
            contentType = octetStream; // setting default to octet-stream.
        }
        return contentType;
    }

    /**
     * hashMap must hold "algo", since computeIntegrityHash calls toString on it; the result has
     * the form "<nonce>;<uppercase hex hash>", signed for the Request direction.
     */
    public static String buildRequestSignature(KNYHttpRequest httpRequest, final Map hashMap) {
        String randomToken = generateRandomId();
        String contentType = getRequestContentType(httpRequest);
        String signature = computeIntegrityHash(httpRequest.getBody(), randomToken, Direction.Request, isBinaryContentType(contentType), hashMap);
        StringBuilder builder = new StringBuilder();
        builder.append(randomToken);
        builder.append(";");
        builder.append(signature);
        return new String(builder);
    }

    /**
     * Only the first Content-Type value is used.
     */
    public static String getResponseContentType(KNYHttpResponse httpResponse) {
        List<String> contentTypes = httpResponse.getHeaders().get(contentTypeHeader);
        // If the response has no Content-Type header, the list is null or empty and the default
        // is used.
        String contentType = KNYCommonUtility.isNullOrEmptyList(contentTypes) ? null : contentTypes.get(0);
        if (KNYCommonUtility.isNullOrEmptyString(contentType)) {
            contentType = octetStream;
        }
        return contentType;
    }

    /**
     * A non-string value is turned into text with String.valueOf; a missing or empty name falls
     * back to the default header name constant.
     */
    private static String getPassthroughHeaderName(HashMap hashMap) {
        Object passthroughHeaderName = hashMap.get(KNY_PASSTHROUGH_HEADER_NAME);
        String headerName = passthroughHeaderName != null ? String.valueOf(passthroughHeaderName) : null;
        if (KNYCommonUtility.isNullOrEmptyString(headerName)) {
            headerName = DEFAULT_PASSTHROUGH_HEADER_NAME;
        }
        return headerName;
    }

    //converts a byte array to hex string
    private static String toHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first: 0xF0 gives v = 240, 240 >>> 4 = 15
        // -> 'F' and 240 & 0x0F = 0 -> '0', so "F0". Masking with 0xFF keeps negative bytes in
        // 0..255.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    //returns a hash of the bytes using the algorithm specified
    private static String digest(byte[] bytesToHash, String algorithm) {
        try {
            // An unknown algorithm name prints the stack trace and yields null instead of
            // throwing.
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytesToHash);
            byte[] bytes = messageDigest.digest();
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: salt "s1", nonce "AB12CD34" and an empty text body give
     * "Request:s1:AB12CD34:EMPTY_BODY", which is hashed with the "algo" algorithm. A non-empty
     * text body contributes its own hex hash instead, and a binary body contributes the nonce, so
     * its bytes never enter the signature. isBinaryContentType is unboxed, so it must not be null.
     */
    public static String computeIntegrityHash(byte[] payload, String randomToken,
                                              Direction direction, Boolean isBinaryContentType, Map hashMap) {
        String hashedBody;

        if (isBinaryContentType) {
            hashedBody = randomToken;   //override body hash with nonce
        } else {
            if (payload == null || payload.length == 0) {
                hashedBody = EMPTY_BODY;
            } else {
                hashedBody = digest(payload, hashMap.get(KNY_SIGNATURE_ALGO).toString());
            }
        }
        // The direction prefix makes request and response signatures differ even for the same
        // salt, nonce and body.
        String bodySignatureString =
                (direction == Direction.Request ? "Request:" : "Response:") +
                        hashMap.get(KNY_SIGNATURE_SALT) + ":" +
                        randomToken + ":" +
                        hashedBody;
        try {
            // UTF-8 is always available on the Java platform, so the catch only satisfies the
            // checked exception.
            return digest(bodySignatureString.getBytes("UTF-8"), hashMap.get(KNY_SIGNATURE_ALGO).toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A response counts as passthrough only when the first value of the configured header equals
     * "true", ignoring case; a missing header or any other value gives false.
     */
    public static boolean isPassthroughResponse(KNYHttpResponse httpResponse, HashMap hashMap) {
        String trustPassthroughHeaderName = getPassthroughHeaderName(hashMap);
        List<String> passthroughHeader = httpResponse.getHeaders().get(trustPassthroughHeaderName);
        boolean isPassthrough = false;
        if (!KNYCommonUtility.isNullOrEmptyList(passthroughHeader)) {
            String passthroughValue = passthroughHeader.get(0);
            isPassthrough = (!KNYCommonUtility.isNullOrEmptyString(passthroughValue) && passthroughValue.equalsIgnoreCase("true"));
        }
        return isPassthrough;
    }

    /**
     * Octet-stream must match exactly, so a value with parameters such as
     * "application/octet-stream; charset=x" is not binary, while multipart/form-data may appear
     * anywhere in the string, which allows its boundary parameter. The check is case-sensitive,
     * and contentType must not be null.
     */
    public static boolean isBinaryContentType(String contentType) {
        return contentType.equals(octetStream) || contentType.contains(formDataWithBoundary);
    }

    public static boolean isHostAllowed(String url, HashMap hashMap) {

        String requestUrl = url;

        if (requestUrl == null) {
            return false;
        }

        if (hashMap == null) {
            return false;
        }

        // The cast relies on this value being an ArrayList of strings, which
        // validateIntegrityProperties checks.
        ArrayList<String> allowedList = (ArrayList<String>) hashMap.get(KNY_SIGNATURE_HOST_NAMES_LIST);
        boolean isHostAllowed = false;

        if (allowedList == null || allowedList.size() == 0) {
            return true;
        }
        for (String allowedHost : allowedList) {
            // The suffix match is on a dot boundary, or the "//" of a whole URL. "*.bar.com" strips
            // to "bar.com", so "foo.bar.com" and "bar.com" itself pass, but "foobar.com" does not.
            if (allowedHost.startsWith("*.")) {
                allowedHost = allowedHost.substring(2).toLowerCase();
                requestUrl = requestUrl.toLowerCase();
                if (requestUrl.equals(allowedHost) || requestUrl.endsWith("." + allowedHost) || requestUrl.endsWith("/" + allowedHost)) {
                    isHostAllowed = true;
                    break;
                }
            } else if (allowedHost.equalsIgnoreCase(requestUrl)) {
                isHostAllowed = true;
                break;
            }
        }
        return isHostAllowed;
    }

    /**
     * Checks run in a fixed order, and the first failure logs its own message and throws
     * NetworkException with code 2042; the method never returns false. Required keys are algo,
     * salt and headerName, each passing isValidString, with algo also in ALLOWED_ALGORITHMS.
     * Optional keys are validateResp, which must be a Boolean, and hostNamesList, which must be an
     * ArrayList whose elements all pass isValidString.
     */
    public static boolean validateIntegrityProperties(HashMap<String, Object> properties) throws Exception {

        if (!properties.containsKey(KNY_SIGNATURE_ALGO) || !KNYCommonUtility.isValidString(properties.get(KNY_SIGNATURE_ALGO))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key '" + KNY_SIGNATURE_ALGO + "' with a valid string as the value.";
            logger.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
        }

        // The match is exact, so "sha256" or "SHA-256" is rejected.
        if (!ALLOWED_ALGORITHMS.contains(properties.get(KNY_SIGNATURE_ALGO))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                    "Algorithm sent is not a valid.";
            logger.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
        }

        if (!properties.containsKey(KNY_SIGNATURE_SALT) || !KNYCommonUtility.isValidString(properties.get(KNY_SIGNATURE_SALT))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key '" + KNY_SIGNATURE_SALT + "' with a valid string as the value.";
            logger.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
        }

        if (!properties.containsKey(KNY_SIGNATURE_HEADER_NAME) || !KNYCommonUtility.isValidString(properties.get(KNY_SIGNATURE_HEADER_NAME))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key '" + KNY_SIGNATURE_HEADER_NAME + "' with a valid string as the value.";
            logger.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
        }

        if (properties.containsKey("validateResp") && !(properties.get("validateResp") instanceof Boolean)) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid."
                    + "Validate response flag '" + "validateResp"
                    + "' should be a valid Boolean data type.";
            logger.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
        }

        // An empty hostNamesList passes here, and isHostAllowed then treats it as allowing all
        // hosts.
        if (properties.containsKey(KNY_SIGNATURE_HOST_NAMES_LIST)) {
            Object obj = properties.get(KNY_SIGNATURE_HOST_NAMES_LIST);
            if (!(obj instanceof ArrayList)) {
                String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                        "Host name list sent in the message integrity properties should be of type ArrayList.";
                logger.logError(errMsg);
                throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
            }
            ArrayList hostNamesList = (ArrayList) obj;
            ListIterator i = hostNamesList.listIterator();
            while (i.hasNext()) {
                if (!KNYCommonUtility.isValidString(i.next())) {
                    String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                            "Host names sent in host name list of the message integrity properties should be of type String.";
                    logger.logError(errMsg);
                    throw new NetworkException(2042, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES, null);
                }
            }
        }
        logger.logInfo("Properties sent for HTTP Message Integrity is valid.");
        return true;
    }
}
