/*
 * Installs or updates the Google Play services security provider for Lua scripts, either
 * synchronously or on the main thread asynchronously, and reports a table with statusCode and
 * GMSErrorCode to a Lua status callback. Both entry points first store the optional
 * showUpdateDialog flag and updateDialogListener function on the instance. The async path
 * registers a ProviderInstallListener whose outcomes go to handleInstalled or handleInstallFailed.
 * For repairable errors with the flag set, showUpdateDialog shows the Play services error dialog
 * under a code drawn from the shared requestCounter and registers this object for its result. The
 * dialog's result or cancellation ends in handleResolution, which releases that code and reports
 * to the dialog listener.
 */
package com.solvavo.api.gms.provider

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

internal class SecurityProviderInstaller : ActivityResultListener {

    /**
     * Stays at its last value across calls, because a missing or null flag leaves it unchanged;
     * executeFunctionCallback copies it into most callback tables.
     */
    private var showUpdateDialogEnabled: Boolean = false
    private var dialogListenerCallback: Function? = null
    private var statusCallback: Function? = null

    /**
     * Every activity result from the update dialog is reported as accepted (1001), and the
     * activity's resultCode reaches no callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Currently, we support, only success scenario in the dialog listener callback
        handleResolution(resultCode, GMS_UPDATE_REQUEST_ACCEPTED)
    }

    /**
     * The statusCallback entry is required (a missing one throws 101); the method returns at once,
     * and the outcome is reported later from the main thread.
     */
    @Throws(LuaError::class)
    fun installSecurityProviderASync(inputParams: LuaTable) {
        val input: Function? = inputParams.getTable(statusCallbackKey) as? Function ?: throw LuaError(101, "Error",
                "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProviderAsync")

        statusCallback = input

        val showUpdateDialog: Boolean? = CommonUtil.getStrictBooleanValue(inputParams.getTable(showUpdateDialogKey)) as Boolean?

        if (showUpdateDialog != null) {
            showUpdateDialogEnabled = showUpdateDialog
        }

        val updateDialogListenerObject = inputParams.getTable(updateDialogListenerKey)

        if (updateDialogListenerObject is Function) {
            dialogListenerCallback = updateDialogListenerObject
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, TAG, " dialogRequestCallback not provided ")
        }

        KonyMain.runOnMainThread { installAsyncOnMainThread(this, input) }

    }

    /**
     * Blocks the calling thread during installIfNeeded and reports once. Success gives 1006/0;
     * unavailable gives 1004 with the exception's code; repairable gives 1003 with the connection
     * status, or 1005/18 while Play services is updating; and missing GMS classes or any other
     * exception give 1007 with GMSErrorCode 1.
     */
    @Throws(LuaError::class)
    fun installSecurityProvider(inputParams: LuaTable) {
        //1 marks failures that carry no GMS error code
        var statusCode: Int
        var GMSErrorCode = 1
        val input: Function? = inputParams.getTable(statusCallbackKey) as? Function ?: throw LuaError(101, "Error",
                "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProvider")

        val showUpdateDialog: Boolean? = CommonUtil.getStrictBooleanValue(inputParams.getTable(showUpdateDialogKey)) as Boolean?

        if (showUpdateDialog != null) {
            showUpdateDialogEnabled = showUpdateDialog
        }

        val updateDialogListenerObject = inputParams.getTable(updateDialogListenerKey)

        if (updateDialogListenerObject is Function) {
            dialogListenerCallback = updateDialogListenerObject
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, TAG, " dialogRequestCallback not provided ")
        }


        try {
            ProviderInstaller.installIfNeeded(KonyApplication.getAppContext())
            // Sets the companion flag exposed through isSecurityProviderInstalled.
            securityProviderInstalled = true
            statusCode = installedCode
            GMSErrorCode = 0
        } catch (e: GooglePlayServicesNotAvailableException) {
            GMSErrorCode = e.errorCode
            statusCode = nonRecoverableErrorCode
        } catch (e: GooglePlayServicesRepairableException) {
            //Related to GMSUpdate Dialog request.
            GMSErrorCode = e.connectionStatusCode
            statusCode = userResolvableErrorCode

            if (isServiceInvalid()) {
                statusCode = serviceInvalidCode
                GMSErrorCode = 18
            } else if (showUpdateDialogEnabled) {
                // Copied into a val, so the code posted to the main thread keeps this value.
                val dialogErrorCode = GMSErrorCode
                // The dialog is only posted here; the status callback below fires without waiting
                // for the user.
                KonyMain.runOnMainThread { showUpdateDialog(dialogErrorCode) }
            }
        } catch (ne: NoClassDefFoundError) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, " GMS library is not available :" + ne.message)
            GMSErrorCode = defaultErrorCode
            statusCode = gmsUnavailableCode
        } catch (e: Exception) {
            GMSErrorCode = defaultErrorCode
            statusCode = gmsUnavailableCode
        }

        executeFunctionCallback(input, GMSErrorCode, statusCode)

    }

    // 18: Google Play services is currently being updated
    private fun isServiceInvalid() : Boolean {
        // 18 is the availability status reported while Play services is being updated.
        return 18 == GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(KonyApplication.getAppContext())
    }

    /**
     * The activity context must be a KonyMain. The first dialog uses requestCode ++requestCounter
     * + 1699, which is 1700. An activity result reaches onActivityResult, and cancelling the
     * dialog reaches onUpdateDialogCancelled.
     */
    private fun showUpdateDialog(errorCode: Int) {

        val context = KonyMain.getActContext() as Context?
        if (context != null) {
            val googleAPI = GoogleApiAvailability.getInstance()
            val konyMain = context as KonyMain
            val requestCode: Int
            synchronized(requestCounter) {
                requestCode = ++requestCounter + 1699
            }
            konyMain.registerActivityResultListener(requestCode, this)
            val errorDialog = googleAPI
                    .getErrorDialog(konyMain, errorCode, requestCode
                    ) { onUpdateDialogCancelled(this@SecurityProviderInstaller, errorCode, it) }
            // getErrorDialog returns null for codes that have no resolution dialog, in which case
            // nothing is shown and no callback follows.
            errorDialog?.show()
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "context not available , unable to show security provider update request ")
            // With no activity, the dialog listener gets statusCode 1009 together with the
            // original error code.
            executeFunctionCallback(dialogListenerCallback, errorCode, contextUnavailableCode)
        }

    }

    /**
     * Does nothing when the callback is null. A typical table is {statusCode=1006, GMSErrorCode=0,
     * showUpdateDialog=true}; the flag is left out for 1002 (dismissed) and 1009 (no context).
     */
    fun executeFunctionCallback(callBack: Any?, gmsCode: Int, statusCode: Int) {
        if (callBack != null) {
            val param = LuaTable()
            param.setTable(statusCodeKey, statusCode)
            param.setTable("GMSErrorCode", gmsCode)

            //Report the showUpdateDialog flag except for dismissed or no-context results
            if (statusCode != dialogDismissedCode && statusCode != contextUnavailableCode) {
                param.setTable(dialogFlagKey, showUpdateDialogEnabled)
            }

            CommonUtil.raiseCallback(param, callBack as Function)
        }
    }


    companion object {

        init {

            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba")
            } catch (e: NoClassDefFoundError) {

            } catch (e: ClassNotFoundException) {

            }

        }

        private const val installedCode = 1006
        private const val contextUnavailableCode = 1009
        private const val serviceInvalidCode = 1005
        private const val gmsUnavailableCode = 1007
        private const val userResolvableErrorCode = 1003
        private const val nonRecoverableErrorCode = 1004
        private const val statusCallbackKey = "statusCallback"
        private const val dialogFlagKey = "showUpdateDialog"
        private const val dialogDismissedCode = 1002
        private const val defaultErrorCode = 1

        const val TAG = "ProviderInstaller"
        private const val showUpdateDialogKey = "showUpdateDialog"
        private const val updateDialogListenerKey = "updateDialogListener"
        const val GMS_UPDATE_REQUEST_ACCEPTED = 1001
        /**
         * Shared by all instances, so the latest install from any instance sets it.
         */
        private var securityProviderInstalled  = false
        /**
         * Raised once per dialog shown and lowered in handleResolution; it forms the request codes
         * from 1700 upward.
         */
        private var requestCounter = 0
        private const val statusCodeKey = "statusCode"
        val isSecurityProviderInstalled: Boolean
            get() = securityProviderInstalled


        /**
         * Returns as soon as the listener is registered; the fallback callback below runs only
         * when installIfNeededAsync throws, and it sends statusCode 1007 with GMSErrorCode 1, the
         * same values the synchronous path reports.
         */
        private fun installAsyncOnMainThread(installer: SecurityProviderInstaller, callBack: Any?) {
            var gmsErrorCode = 0
            var errorCode = gmsUnavailableCode
            try {
                ProviderInstaller.installIfNeededAsync(KonyApplication.getAppContext(),
                        object : ProviderInstaller.ProviderInstallListener {
                            override fun onProviderInstalled() {
                                installer.handleInstalled()
                            }

                            override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
                                installer.handleInstallFailed(errorCode, intent)
                            }
                        })
                return
            } catch (ne: NoClassDefFoundError) {
                KonyApplication.getKonyLoggerInstance().log(2, TAG, " GMS library is not available :" + ne.message)
                gmsErrorCode = gmsUnavailableCode
                errorCode = defaultErrorCode
            } catch (e: Exception) {
                gmsErrorCode = gmsUnavailableCode
                errorCode = defaultErrorCode
            }

            installer.executeFunctionCallback(callBack, errorCode, gmsErrorCode)
        }

        /**
         * A dismissed dialog reaches the dialog listener as statusCode 1002, without the
         * showUpdateDialog flag.
         */
        private fun onUpdateDialogCancelled(installer: SecurityProviderInstaller, errorCode: Int, dialog: DialogInterface?) {
            installer.handleResolution(errorCode, dialogDismissedCode)
        }
    }

    /**
     * Unregisters requestCounter + 1699, which is the code of the most recently shown dialog,
     * before lowering the counter.
     */
    private fun handleResolution(errorCode: Int, resultCode: Int) {
        val context = KonyMain.getActContext() as Context?
        if (context != null) {
            (context as KonyMain).registerActivityResultListener(requestCounter + 1699, null)
        }

        synchronized(requestCounter) {
            requestCounter--
        }
        val dialogCallback = dialogListenerCallback
        if (dialogCallback != null) {
            //If resultcode is GMS_UPDATE_REQUEST_ACCEPTED, then GMS dialog request is success.
            if (resultCode == GMS_UPDATE_REQUEST_ACCEPTED) {
                val inputParams = LuaTable()
                inputParams.setTable(statusCodeKey, resultCode)
                CommonUtil.raiseCallback(inputParams, dialogCallback)
            } else {
                executeFunctionCallback(dialogCallback, errorCode, resultCode)
            }

        }
    }

    /**
     * Runs from the async listener; it sets the shared installed flag and reports 1006 with
     * GMSErrorCode 0.
     */
    private fun handleInstalled() {
        securityProviderInstalled = true
        KonyApplication.getKonyLoggerInstance().log(1, TAG, " onProviderInstalled success callback ")
        executeFunctionCallback(statusCallback, 0, installedCode)
    }

    /**
     * The status callback is sent before any update dialog is shown. While Play services is
     * updating, the result is 1005/18 whatever the error code; resolvable codes give 1003; all
     * other codes give 1004.
     */
    private fun handleInstallFailed(errorCode: Int, intent: Intent?) {
        KonyApplication.getKonyLoggerInstance().log(1, TAG, " onProviderInstallFailed eroor code :: " + errorCode)

        if (isServiceInvalid()) {
            executeFunctionCallback(statusCallback, 18, serviceInvalidCode)
        } else {

            val apiMgr = GoogleApiAvailability.getInstance()
            if (apiMgr.isUserResolvableError(errorCode)) {
                executeFunctionCallback(statusCallback, errorCode, userResolvableErrorCode)

                if (showUpdateDialogEnabled) {
                    showUpdateDialog(errorCode)
                }

            } else {
                //Always fail, if error status is other than resolvable errors.
                executeFunctionCallback(statusCallback, errorCode, nonRecoverableErrorCode)
            }

        }
    }
}
