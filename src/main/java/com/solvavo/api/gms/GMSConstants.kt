/*
 * Shared GMS codes; the manager returns GMS_LIBRARY_MISSING when the base library is absent.
 */
package com.solvavo.api.gms

object GMSConstants {
    const val GMS_ERROR_CODE_KEY = "GMSErrorCode"
        const val GOOGLE_PLAY_SERVICES_UNAVAILABLE = 1008
        const val GMS_LIBRARY_MISSING = 1007
}
