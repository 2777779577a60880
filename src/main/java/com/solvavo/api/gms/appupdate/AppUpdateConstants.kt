/*
 * Holds the integer codes that the app update bridge puts into the LuaTables it passes to script
 * callbacks, together with the log tag. The values are all distinct and fill the range 5011 to
 * 5033. KonyAppUpdateManager translates Play Core install states, availability values and update
 * flow results onto them through its lookup maps.
 */
package com.solvavo.api.gms.appupdate

object AppUpdateConstants {

     const val TAG = "KonyAppUpdateManager"

    /*----------- InstallStatus CONSTANTS ---------------------*/

    const val INSTALL_STATUS_DOWNLOADED = 5011

    const val INSTALL_STATUS_PENDING = 5017

    const val INSTALL_STATUS_DOWNLOADING = 5016

    const val INSTALL_STATUS_INSTALLING = 5015

    const val INSTALL_STATUS_INSTALLED = 5014

    const val INSTALL_STATUS_CANCELED = 5012

    const val INSTALL_STATUS_FAILED = 5013

    const val INSTALL_STATUS_UNKNOWN = 5018

    const val NO_ACTIVE_NETWORK = 5019

    /*----------- UPDATEEVENT STATUS CONSTANTS ----------------*/

    const val UPDATE_FLOW_CANCELLED_BY_USER = 5020

    const val UPDATE_FLOW_CONFIRMED_BY_USER = 5021

    const val RESULT_IN_APP_UPDATE_FAILED = 5022

    /*----------- REQUESTFORAPPUPDATE STATUS CONSTANTS --------*/

    const val UPDATE_NOT_ALLOWED_IN_BACKGROUND = 5023

    const val UPDATE_NOT_ALLOWED = 5024

    /*----------- UPDATE AVAILABILITY STATUS CONSTANTS --------*/

    const val UPDATE_TYPE_FLEXIBLE = 5025

    /**
     * Both update type codes appear in the updateTypesAllowed list of checkForAppUpdate results.
     * When a script passes 5026 as updateType, requestForAppUpdate selects IMMEDIATE; any other
     * number leaves it FLEXIBLE.
     */
    const val UPDATE_TYPE_IMMEDIATE = 5026

    const val UPDATE_AVAILABLE = 5027

    const val UPDATE_NOT_AVAILABLE = 5028

    const val UPDATE_IN_PROGRESS = 5029

    const val UPDATE_UNKNOWN = 5030

    /*---------------------ERROR CONSTANTS------------------*/

    const val UPDATE_ERROR = 5031

    const val PLAY_CORE_LIBRARY_MISSING = 5032

    /*---------------------SUCCESS CONSTANTS------------------*/

    const val UPDATE_INFO_RETRIEVED = 5033
}
