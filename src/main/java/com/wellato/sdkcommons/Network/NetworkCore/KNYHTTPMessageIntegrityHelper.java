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
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KNYHTTPMessageIntegrityHelper {
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static Pattern randomStringPattern = Pattern.compile("[A-Z0-9]");
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    private static ArrayList supportedAlgoList = new ArrayList() {
        {
            add("SHA224");
            add("SHA256");
            add("SHA384");
            add("SHA512");
        }
    };

    /**
     *  Function to validate properties sent by user to configure HTTP Message integrity.
     */
    public static boolean validateHTTPMessageIntegrityProperties(HashMap<String, Object> properties) throws Exception {
        String errorMessage;

        // Validating whether "algo" parameter is present in the properties dictionary.
        if(properties.containsKey("algo") == false || KNYCommonUtility.isValidString(properties.get("algo")) == false) {
            errorMessage = "Properties sent for setting HTTP message integrity is invalid.Properties sent should contain the key 'algo' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }else{
            // Matching is exact and case-sensitive against the four names in supportedAlgoList.
            if(supportedAlgoList.contains(properties.get("algo")) == false) {
                errorMessage = "Properties sent for setting HTTP message integrity is invalid.Algorithm sent is not a valid.";
                loggerUtility.logError(errorMessage);
                throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
            }
        }

        // Validating whether "salt" parameter is present in the properties dictionary.
        if(properties.containsKey("salt") == false || KNYCommonUtility.isValidString(properties.get("salt")) == false) {
            errorMessage = "Properties sent for setting HTTP message integrity is invalid.Properties sent should contain the key 'salt' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }

        // Validating whether "headerName" parameter is present in the properties dictionary.
        if(properties.containsKey("headerName") == false || KNYCommonUtility.isValidString(properties.get("headerName")) == false) {
            errorMessage = "Properties sent for setting HTTP message integrity is invalid.Properties sent should contain the key 'headerName' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);

        }

        // Validating whether "validateResp" parameter is present in the properties dictionary.
        if(properties.containsKey("validateResp") == true) {
            Object validateResponse = properties.get("validateResp");
            if((validateResponse instanceof Boolean) == false){
                errorMessage = "Properties sent for setting HTTP message integrity is invalid.Validate response flag 'validateResp' should be a valid Boolean data type.";
                loggerUtility.logError(errorMessage);
                throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
            }
        }

        // Validating whether "hostNamesList" parameter is present in the properties dictionary.
        if(properties.containsKey("hostNamesList") == true) {
            Object hostNamesList = properties.get("hostNamesList");

            if(hostNamesList instanceof ArrayList == false) {
                errorMessage = "Properties sent for setting HTTP message integrity is invalid.Host name list sent in the message integrity properties should be of type ArrayList.";
                loggerUtility.logError(errorMessage);
                throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
            }

            ListIterator listIterator = ((ArrayList) hostNamesList).listIterator();

            while(listIterator.hasNext()) {
                Object item = listIterator.next();
                if(KNYCommonUtility.isValidString(item) == false) {
                    errorMessage = "Properties sent for setting HTTP message integrity is invalid.Host names sent in host name list of the message integrity properties should be of type String.";
                    loggerUtility.logError(errorMessage);
                    throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
                }
            }
        }
        loggerUtility.logInfo("Properties sent for HTTP Message Integrity is valid.");
        // The method either returns true or throws; it never returns false.
        return true;
    }

    /**
     *  Function to generate request headers for providing HTTP message integrity. Request headers contain a
     *  random string of size 8-16 followed by ';' and the checksum of the data.
     *  The final header string would be in the following format: 'randomString(size:8-16);checksum'.
     */
    public static String generateRequestHeaderForIntegrity(byte[] data, Map propertiesForIntegrity) {
        // Computing check sum of the request data.
        // Generating random string of size 8-16.
        String uniqueRandomString = getUniqueRandomString();
        // The same random string goes into both the checksum and the header, so the receiver can
        // rebuild the checksum from the header alone.
        String modifiedBodyHashHexString = generateCheckSumForData(data, uniqueRandomString,KNYNetworkExchangeType.Request,propertiesForIntegrity);
        // Header format is randomString;checksum, e.g. a 10-character string, a semicolon and a
        // 64-character SHA256 hex checksum.
        return new String(uniqueRandomString + ";" + modifiedBodyHashHexString);
    }

    /**
     *  Function to generate check sum of the data (request data/response data) to support HTTP message integrity
     */
    public static String generateCheckSumForData(byte[] data, String unquieRandomString, KNYNetworkExchangeType networkExchangeType, Map propertiesForIntegrity) {
        // Hashing only the body first.
        String bodyHashHexString;
        if(data == null || data.length == 0) {
            // An empty or null body is represented by a fixed marker instead of a hash, so the
            // outer hash still covers salt and random string.
            bodyHashHexString = "EMPTY_BODY";   // When body is empty.
        }else {
            bodyHashHexString = getHash(data, propertiesForIntegrity.get("algo").toString());
        }
        // Attaching request/response type, salt and random string to the body hash.
        String modifiedBody;

        if(networkExchangeType == KNYNetworkExchangeType.Request){
            // Prefixing the exchange type means a request checksum can never equal the response
            // checksum for the same salt, random string and body. Both sides must build this
            // string in exactly this field order.
            modifiedBody = "Request"+ ":" + propertiesForIntegrity.get("salt") + ":" + unquieRandomString + ":" + bodyHashHexString;
        }else{
            modifiedBody = "Response"+ ":" + propertiesForIntegrity.get("salt") + ":" + unquieRandomString + ":" + bodyHashHexString;
        }
        // Converting the whole data string to bytes UTF-8 bytes. This would be used for computing the hash.
        try {
            // The outer hash runs over the UTF-8 bytes of the combined string; returns null if
            // UTF-8 is unavailable or the algorithm is unknown.
            String checkSumForData = getHash(modifiedBody.getBytes("UTF-8"), propertiesForIntegrity.get("algo").toString());
            return checkSumForData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Function to check whether the request/response is eligible for integrity check based on host names list present in the properties.
    public static boolean isIntegrityCheckRequiredForURL(String url, HashMap propertiesForIntegrity) {

        if(url == null) {
            return false;
        }

        if(propertiesForIntegrity == null) {
            return false;
        }

        // Assumes the list holds only strings, which validateHTTPMessageIntegrityProperties
        // enforces when the list is present.
        ArrayList <String> hostNamesList = (ArrayList<String>) propertiesForIntegrity.get("hostNamesList");

        // An absent or empty list means every URL is checked; a non-empty list that matches
        // nothing returns false.
        if(hostNamesList == null || hostNamesList.size() == 0) {
            return true;    //If host names list is not present integrity check will be performed on all the URLs.
        }

        for(String hostName : hostNamesList) {
            // A "*." entry matches any URL ending with the rest of the entry, compared
            // case-insensitively; the URL itself is matched as a plain string, not parsed for its
            // host.
            if(hostName.startsWith("*.")) {
                hostName = hostName.substring("*.".length()).toLowerCase();
                url = url.toLowerCase();
                if(url.endsWith(hostName) == true) {
                    return true;
                }else{
                    continue;
                }
            } else if(hostName.equalsIgnoreCase(url) == true) {
                return true;
            }
        }
        return false;
    }

    //region Utility Functions

    // Function to generate randomString of size 8-16.
    private static String getUniqueRandomString() {
        SecureRandom random = new SecureRandom();
        // nextInt(9) returns 0..8, so after adding 8 the length is 8..16 inclusive; the UUID
        // supplies 32 hex characters once hyphens are filtered out, so the loop always fills the
        // array.
        int randomStringSize = random.nextInt(9);  // Random size between 0 and 8.
        randomStringSize += 8;                     // Adding 8 as random string should be of length 8-16.

        char[] randomString = new char[randomStringSize];
        String guid = UUID.randomUUID().toString().toUpperCase();
        int guidSize = guid.length();
        int guidCurrentIndex = 0;
        // The counter i advances only when a character is kept, while guidCurrentIndex walks every
        // UUID character; the second bound stops the walk if the UUID runs out first.
        for(int i = 0; i < randomStringSize && guidCurrentIndex < guidSize; guidCurrentIndex++) {
            char charFromGuid = guid.charAt(guidCurrentIndex);
            // Hyphens from the UUID fail this single-character pattern and are skipped; only
            // upper-cased hex characters reach the output.
            Matcher matcher = randomStringPattern.matcher(charFromGuid + "");
            if(matcher.matches()) {
                randomString[i] = charFromGuid;
                i+=1;
            }
        }
        return new String(randomString);
    }

    // Generates a hex encoded hash of message using the given algorithm.
    private static String getHash(byte[] message, String algoName) {
        try {
            // Algorithm names come from the supported list (for example "SHA256"); getInstance
            // throws NoSuchAlgorithmException if the provider lacks one, in which case null is
            // returned.
            MessageDigest md = MessageDigest.getInstance(algoName);
            md.update(message);
            byte[] hash = md.digest();
            return bytesToHex(hash);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two upper-case hex characters, so SHA256's 32 bytes give 64
        // characters.
        char[] hexChars = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255 before splitting into nibbles,
            // e.g. byte -1 becomes 255, giving "FF".
            int temp = bytes[i] & 0xff;
            hexChars[i*2] = hexArray[(temp >>> 4)];
            hexChars[i*2 + 1] = hexArray[(temp & 0x0f)];
        }
        return new String(hexChars);
    }

    //endregion
}
