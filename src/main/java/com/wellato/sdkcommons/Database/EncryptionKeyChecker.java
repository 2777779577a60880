/*
 * Decides whether a config map holds a usable database encryption key: a non-empty String value
 * gives true, a non-String value throws, and a missing, null or empty value gives false.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;

public class EncryptionKeyChecker {

    public static boolean hasEncryptionKey(HashMap<String, Object> configData) throws KNYDatabaseException {
        boolean result = false;
        if (configData != null && configData.containsKey("deviceDbEncryptionKey")) {
            Object ekObj = configData.get("deviceDbEncryptionKey");
            // The emptiness test uses String.valueOf, so a non-String such as Integer 5 (string
            // form "5") passes here and fails the type check below.
            if (ekObj != null && !String.valueOf(ekObj).isEmpty()) {
                // Mandatory Parameter validation
                if (!(ekObj instanceof String)) {
                    // ENCRYPTION KEY IS NOT OF TYPE STRING
                    KNYLoggerUtility.getSharedInstance().logFatal("Encryption key sent is not of type String.");
                    throw new KNYDatabaseException(2475, "SDKCommonsDomain", "Database encryption passphrase must be of type string");
                }

                result = true;
            } else {
                // Reached only when the key is present; a null map or absent key returns false
                // with no warning.
                KNYLoggerUtility.getSharedInstance().logWarning("Encryption key sent is either null/empty.");
            }
        }

        return result;
    }
}
