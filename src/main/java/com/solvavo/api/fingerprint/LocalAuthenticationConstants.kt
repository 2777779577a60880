/*
 * Holds the shared constants for local authentication: a log tag, Double-valued authenticator and
 * feature-availability codes, Int result and error codes in the 5000 range, feature-name strings
 * and two mode selectors. Nothing here is computed; all other behaviour lives in the code that
 * reads these values.
 */
package com.solvavo.api.fingerprint

object LocalAuthenticationConstants {

    const val TAG: String = "KonyFingerPrintManager"

    /**
     * Unlike the result codes below, these six are Double constants, so any comparison against
     * them has to be made with Double values.
     */
    const val BIOMETRIC_STRONG = 4.0
    const val DEVICE_CREDENTIAL = 6.0
    const val BIOMETRIC_WEAK = 5.0
    const val FEATURE_AVAILABLE = 1.0
    const val FEATURE_NOT_AVAILABLE = 2.0
    const val FEATURE_UNKNOWN = 3.0

    const val AUTHENTICATION_RESULT_TYPE_UNKNOWN = 5012
    const val AUTHENTICATION_RESULT_TYPE_BIOMETRIC = 5013
    const val AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL = 5014
    const val BIOMETRIC_ERROR_UNSUPPORTED = 5015
    const val BIOMETRIC_STATUS_UNKNOWN = 5016

    const val BIOMETRIC_SUCCESS = 5000
    const val BIOMETRIC_INVALID_CREDENTIALS = 5001
    const val ERROR_USER_CANCELED = 5002
    const val ERROR_NEGATIVE_BUTTON = 5003
    const val ERROR_CANCELED = 5004
    const val ERROR_NO_DEVICE_CREDENTIAL = 5005
    const val ERROR_HW_UNAVAILABLE = 5006
    const val ERROR_NO_BIOMETRICS = 5007
    const val ERROR_HW_NOT_PRESENT = 5008
    const val ERROR_LOCKOUT = 5009
    const val ERROR_TIMEOUT = 5010
    const val ERROR_LOCKOUT_PERMANENT = 5011
    const val BIOMETRIC_ALREADY_ENROLLED = 5018
    const val BIOMETRIC_NOT_SUPPORTED = 5019
    const val BIOMETRIC_ENROLL_SUCCESS = 5020
    const val BIOMETRIC_ENROLL_FAILURE = 5021
    const val BIOMETRIC_NOT_ALLOWED_IN_BACKGROUND = 5022

    const val FEATURE_IRIS = "iris"
    const val FEATURE_FACE = "face"
    const val FEATURE_FINGERPRINT = "fingerprint"

    const val MODE_BIOMETRICS = 0
    const val MODE_DEVICE_CREDENTIALS = 1

    /**
     * These two reuse the values of ERROR_NO_DEVICE_CREDENTIAL and BIOMETRIC_SUCCESS, so a bare
     * code alone cannot tell which group it came from.
     */
    const val DEVICE_NOT_SECURED = 5005
    const val DEVICE_SECURED = 5000

}
