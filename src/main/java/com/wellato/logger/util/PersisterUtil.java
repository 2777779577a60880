/*
 * Parses persister type names and checks persister activation codes, where each persister takes
 * one bit. activatePersistor routes a persistor by its type value 1, 2 or 4 to a per-type handler,
 * and isValidActivationCode rejects codes that have bits beyond the number of known persisters.
 */
package com.wellato.logger.util;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.Constants.PersisterType;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.error.LoggerException;

public final class PersisterUtil {

    /**
     * This method parses the persister value passed
     *
     * @param persisterValue
     * @return PersisterType
     * @throws LoggerException
     */
    public static PersisterType parsePersisterType(String persisterValue) throws LoggerException {
        // A null or unknown name raises code 111 with the value in the message.
        if (persisterValue != null && PersisterType.getPersisterType(persisterValue) != null) {
            return PersisterType.getPersisterType(persisterValue);
        } else {
            throw new LoggerException(111, "PersisterType " + persisterValue + " NotValid", null);
        }
    }

    /**
     * Dispatches the persistor to the handler for its type.
     *
     * @param persisterObject
     * @return always true
     * @throws LoggerException
     */
    public static boolean activatePersistor(IPersistor persisterObject) throws
            LoggerException {
        int persisterActivationCode = persisterObject.getType();
        // Types other than 1, 2 and 4 fall through with no action, and the method returns true in
        // every case.
        switch (persisterActivationCode) {
            case 1:
                handleTypeOne(persisterObject);
                break;
            case 2:
                handleTypeTwo(persisterObject);
                break;
            case 4:
                handleTypeFour(persisterObject);
                break;
            default:
                break;
        }
        return true;
    }

    private static void handleTypeOne(IPersistor persister) throws LoggerException {

    }


    private static void handleTypeTwo(IPersistor persister) throws LoggerException {

    }


    private static void handleTypeFour(IPersistor persister) throws LoggerException {

    }

    public static boolean isValidActivationCode(int activationCode) {
        int noOfPersisters = LoggerConstants.PERSISTERS_AVAILABLE.size();

        // Shifting right by the persister count leaves zero only when no higher bit is set. With
        // three persisters, codes 0 to 7 pass, while 8 shifts to 1 and fails; a negative code
        // keeps its sign bit and also fails.
        if (activationCode >> noOfPersisters != 0) {
            LoggerUtil.logInternal("Activation code passed is not a valid one");
            return false;
        } else {
            return true;
        }
    }


}
