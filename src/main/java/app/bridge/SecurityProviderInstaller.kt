/*
 * Installs or updates the Google Play services security provider for script callers and reports
 * each outcome as a LuaTable posted to a script Function. installProvider works synchronously on
 * the calling thread, while installProviderAsync posts the work to the main thread and gets
 * results through a listener that calls notifyProviderInstalled or notifyProviderInstallFailed.
 * When an error is user-resolvable and showUpdateDialog is set, showErrorResolution shows a Play
 * services error dialog and registers this object for the activity result under a request code
 * taken from a shared counter. Cancelling the dialog, or an activity result, ends in
 * finishRequest, which unregisters the listener, decrements the counter and reports to
 * dialogListener.
 */
package app.bridge

import android.app.Dialog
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

/**
 * Implements ActivityResultListener so that the outcome of the resolution dialog comes back
 * through onActivityResult.
 */
class SecurityProviderInstaller : ActivityResultListener {
    /**
     * Set only by installProviderAsync, and read later by the notify methods when the async
     * listener fires.
     */
    private var statusCallback: Function? = null
    /**
     * Gets dialog outcomes (1001, 1002, 1009). A call that passes no Function leaves any earlier
     * value on this instance in place.
     */
    private var dialogListener: Function? = null
    /**
     * Stays false unless the caller's value converts to a Boolean. It is also echoed back in most
     * status tables.
     */
    private var showUpdateDialog = false

    private fun notifyProviderInstalled() {
        // The flag lives in the companion, so isProviderInstalled sees it from any instance.
        providerInstalled = true
        KonyApplication.getLogger().log(1, LOG_TAG, " onProviderInstalled success callback ")
        // A success always reports GMS code 0 with status 1006.
        sendStatus(statusCallback, 0, STATUS_UPDATE_PROVIDER_SUCCESS)
    }

    private fun notifyProviderInstallFailed(gmsErrorCode: Int) {
        KonyApplication.getLogger()
            .log(1, LOG_TAG, " onProviderInstallFailed eroor code :: $gmsErrorCode")
        // This check comes before the resolvable test. While the Play services availability status
        // is 18, the caller gets 1005 with code 18 whatever gmsErrorCode was, and no dialog is
        // shown.
        if (isServiceInvalid) {
            sendStatus(statusCallback, 18, STATUS_UPDATE_PROVIDER_FAILED)
            return
        }
        val isUserResolvableError =
            GoogleApiAvailability.getInstance().isUserResolvableError(gmsErrorCode)
        if (isUserResolvableError) {
            // The 1003 status is posted before the dialog opens, so the script hears about the
            // error first and later gets the dialog outcome through dialogListener.
            sendStatus(statusCallback, gmsErrorCode, STATUS_USER_RESOLVABLE_ERROR_ON_UPDATE)
            if (showUpdateDialog) {
                showErrorResolution(gmsErrorCode)
            }
        } else sendStatus(statusCallback, gmsErrorCode, STATUS_FATAL_ERROR_ON_UPDATE)
    }

    /**
     * This is the async entry point. If statusCallback is not a Function it throws LuaError 101
     * before any field changes.
     */
    fun installProviderAsync(inputParams:LuaTable) {
        val cryptoPatchCallback = inputParams.getTable("statusCallback")
        if (cryptoPatchCallback !is Function) throw LuaError(
            101,
            "Error",
            "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProviderAsync"
        )
        statusCallback = cryptoPatchCallback
        // A null result means the key was missing or could not be converted, so the field keeps
        // its value.
        val showDailogRequest =
            CommonUtil.toBooleanOrNull((inputParams.getTable("showUpdateDialog")))
        if (showDailogRequest != null) {
            showUpdateDialog = showDailogRequest as Boolean
        }
        val dialogRequestCallback = inputParams.getTable("updateDialogListener")
        if (dialogRequestCallback is Function) {
            dialogListener = dialogRequestCallback
        } else KonyApplication.getLogger()
            .log(3, LOG_TAG, " dialogRequestCallback not provided ")
        // runAsyncInstall runs on the main thread and its 0/1 return value is discarded. Failures
        // thrown at launch still reach the callback through sendStatus.
        KonyMain.runOnMainThread(Runnable {
            runAsyncInstall(
                this,
                cryptoPatchCallback
            )
        })
    }

    /**
     * This is the synchronous entry point. It blocks the caller during installIfNeeded and sends
     * exactly one status through the local callback at the end. statusCallback is not stored here.
     */
    fun installProvider(inputParams:LuaTable) {
        // These defaults give success (code 0, status 1006) unless a catch block below replaces
        // them.
        var gmsStaus = 0
        var updateStatus = STATUS_UPDATE_PROVIDER_SUCCESS
        val cryptoPatchCallback = inputParams.getTable("statusCallback")
        if (cryptoPatchCallback !is Function) throw LuaError(
            101,
            "Error",
            "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProvider"
        )
        val showDailogRequest =
            CommonUtil.toBooleanOrNull((inputParams.getTable("showUpdateDialog")))
        if (showDailogRequest != null) {
            showUpdateDialog = showDailogRequest as Boolean
        }
        val dialogRequestCallback = inputParams.getTable("updateDialogListener")
        if (dialogRequestCallback is Function) {
            dialogListener = dialogRequestCallback
        } else KonyApplication.getLogger()
            .log(3, LOG_TAG, " dialogRequestCallback not provided ")
        try {
            val context = KonyApplication.getAppContext()
            // installIfNeeded reports failure by throwing, so reaching the next line means the
            // provider is in place.
            ProviderInstaller.installIfNeeded(context)
            providerInstalled = true
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Not-available is treated as fatal: status 1004 with the exception's error code.
            gmsStaus = e.errorCode
            updateStatus = STATUS_FATAL_ERROR_ON_UPDATE
        } catch (e: GooglePlayServicesRepairableException) {
            gmsStaus = e.connectionStatusCode
            updateStatus = STATUS_USER_RESOLVABLE_ERROR_ON_UPDATE
            // This mirrors the async path: status 18 overrides the repairable code and suppresses
            // the dialog.
            if (isServiceInvalid) {
                updateStatus = STATUS_UPDATE_PROVIDER_FAILED
                gmsStaus = 18
            } else if (showUpdateDialog) {
                // Copies the code into a val so the lambda captures a fixed value.
                val dialogCode = gmsStaus
                // The dialog is only posted to the main thread, while the 1003 status is sent
                // right away from this thread below. The status can therefore arrive before the
                // dialog appears.
                KonyMain.runOnMainThread(Runnable { showErrorResolution(dialogCode) })
            }
        } catch (e: NoClassDefFoundError) {
            KonyApplication.getLogger().log(
                2,
                LOG_TAG,
                " GMS library is not available :" + e.message
            )
            gmsStaus = 1
            updateStatus=STATUS_UPDATE_PROVIDER_NO_GMS
        } catch (e: Exception) {
            gmsStaus = 1
            updateStatus=STATUS_UPDATE_PROVIDER_NO_GMS
        }
        sendStatus(cryptoPatchCallback, gmsStaus, updateStatus)
    }

    /**
     * Needs the current activity to be a KonyMain, because the cast throws otherwise. If there is
     * no activity, dialogListener gets 1009.
     */
    private fun showErrorResolution(gmsCode: Int) {
        val context = KonyMain.getActContext()
        if (context != null) {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val konyMain = context as KonyMain
            val reqcode: Int = synchronized(requestCodeCounter) {
                // Example: the counter goes from 0 to 1, so the request code is 1700. A second
                // open dialog gets 1701.
                ++requestCodeCounter + 1699
            }
            // Registered before the dialog is shown so that its result can reach onActivityResult.
            konyMain.registerActivityResultListener(reqcode, this)
            // Cancelling routes to finishRequest with 1002. A null dialog means nothing is shown.
            val dialog: Dialog? = googleApiAvailability.getErrorDialog(konyMain, gmsCode,
                reqcode,
                { dialog: DialogInterface? ->
                    onErrorDialogCancelled(this, gmsCode, dialog)
                }
            )
            dialog?.show()
        } else {
            KonyApplication.getLogger().log(
                0, LOG_TAG,
                "context not available , unable to show security provider update request "
            )
            // The status is 1009, so sendStatus leaves out showUpdateDialog.
            sendStatus(dialogListener, gmsCode, DIALOG_REQUEST_FAILED)
        }
    }

    /**
     * Shared ending for both cancel and activity result.
     */
    private fun finishRequest(gmsCode: Int, statusCode: Int) {
        val context = KonyMain.getActContext()
        if (context != null) {
            val konyMain = context as KonyMain
            // Rebuilds the code from the current counter, which is the most recently issued code.
            // For example, a counter of 1 gives 1700. The decrement below then makes the next
            // dialog reuse it.
            val reqcode: Int = requestCodeCounter + 1699
            //Removes this result listener after results
            konyMain.registerActivityResultListener(reqcode, null)
        }
        synchronized(requestCodeCounter) {
            requestCodeCounter--
        }
        val a1 = dialogListener
        if (a1 != null) {
            // A resolved dialog reports only statusCode 1001, with no GMSErrorCode or
            // showUpdateDialog.
            if (statusCode == DIALOG_RESOLVED_ON_UPDATE) {
                val statusInfo = LuaTable()
                statusInfo.setTable("statusCode", statusCode)
                CommonUtil.postTableToCallback(statusInfo, a1)
            } else {
                sendStatus(a1, gmsCode, statusCode)
            }
        }
    }

    /**
     * Builds {statusCode, GMSErrorCode, showUpdateDialog} and posts it. A null callback is skipped
     * silently, and a callback that is not a Function fails the cast.
     */
    fun sendStatus(callBack: Any?, gmsCode: Int, statusCode: Int) {
        if (callBack != null) {
            val statusInfo = LuaTable()
            statusInfo.setTable("statusCode", statusCode)
            statusInfo.setTable("GMSErrorCode", gmsCode)
            // Cancelled (1002) and dialog-failed (1009) tables leave out showUpdateDialog.
            if (statusCode != STATUS_DIALOG_REQUEST_CANCELLED && statusCode != DIALOG_REQUEST_FAILED) {
                statusInfo.setTable("showUpdateDialog", showUpdateDialog)
            }
            CommonUtil.postTableToCallback(statusInfo, callBack as Function)
        }
    }

    /**
     * Queries Play services availability on every access and is true only when the status equals
     * 18.
     */
    private val isServiceInvalid: Boolean
        get() {
            val status =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyApplication.getAppContext())
            return  18 == status
        }

    companion object {
        /**
         * Process-wide because it lives in the companion. It is set on success and never reset
         * here.
         */
        private var providerInstalled = false
        /**
         * statusCode values: 1001 resolved, 1002 cancelled, 1003 user-resolvable, 1004 fatal, 1005
         * failed, 1006 success, 1007 library missing or other exception, 1009 dialog not shown.
         */
        private const val STATUS_UPDATE_PROVIDER_SUCCESS = 1006
        private const val STATUS_FATAL_ERROR_ON_UPDATE = 1004
        private const val STATUS_USER_RESOLVABLE_ERROR_ON_UPDATE = 1003
        private const val STATUS_UPDATE_PROVIDER_NO_GMS = 1007
        // Failure on showing the error/update request dialog
        private const val DIALOG_REQUEST_FAILED = 1009
        private const val STATUS_DIALOG_REQUEST_CANCELLED = 1002
        private const val STATUS_UPDATE_PROVIDER_FAILED = 1005
        private const val DIALOG_RESOLVED_ON_UPDATE = 1001
        private const val LOG_TAG = "ProviderInstaller"
        /**
         * Shared by every instance. It goes up once per dialog shown and down once per
         * finishRequest.
         */
        private var requestCodeCounter = 0

        /**
         * Marked JvmStatic so Java callers can read it as a static getter.
         */
        @JvmStatic
		val isProviderInstalled: Boolean
            get() = providerInstalled

        /**
         * Cancel handler for the error dialog. It reports 1002 to dialogListener.
         */
        private fun onErrorDialogCancelled(
            providerInstaller: SecurityProviderInstaller,
            gmsCode: Int,
            it: DialogInterface?
        ) {
            providerInstaller.finishRequest(gmsCode, STATUS_DIALOG_REQUEST_CANCELLED)
        }

        /**
         * Returns 1 after already sending 1007 when starting the install throws. Otherwise it
         * returns 0 and the outcome arrives later through the listener.
         */
        private fun runAsyncInstall(
            installer: SecurityProviderInstaller,
            cryptoPatchCallback: Any?
        ): Int {
            var status = 0
            try {
                ProviderInstaller.installIfNeededAsync(
                    KonyApplication.getAppContext(),
                    object : ProviderInstaller.ProviderInstallListener {
                        override fun onProviderInstalled() {
                            invokeProviderInstalled(installer)
                        }

                        override fun onProviderInstallFailed(
                            gmsErrorCode: Int,
                            errorIntent: Intent?
                        ) {
                            // Only the error code is forwarded.
                            invokeProviderInstallFailed(installer, gmsErrorCode, errorIntent)
                        }
                    })
            } catch (e: NoClassDefFoundError) {
                KonyApplication.getLogger().log(
                    2,
                    LOG_TAG,
                    " GMS library is not available :" + e.message
                )
                status = 1
                installer.sendStatus(
                    cryptoPatchCallback, 1,
                    STATUS_UPDATE_PROVIDER_NO_GMS
                )
            } catch (e: Exception) {
                status = 1
                installer.sendStatus(
                    cryptoPatchCallback, 1,
                    STATUS_UPDATE_PROVIDER_NO_GMS
                )
            }
            return status
        }

        private fun invokeProviderInstalled(installer: SecurityProviderInstaller) {
            installer.notifyProviderInstalled()
        }

        private fun invokeProviderInstallFailed(
            installer: SecurityProviderInstaller,
            gmsErrorCode: Int,
            errorIntent: Intent?
        ) {
            installer.notifyProviderInstallFailed(gmsErrorCode)
        }
    }

    //called after dialog's result resolved
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode fills finishRequest's gmsCode slot, which the 1001 branch does not send.
        finishRequest(resultCode, DIALOG_RESOLVED_ON_UPDATE)
    }
}
