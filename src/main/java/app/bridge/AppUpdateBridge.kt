/*
 * Bridges script calls to the Play in-app update API. Each public entry point checks for a Lua
 * table argument holding a statusCallback function and runs its validation helpers. It then starts
 * an asynchronous task whose listeners later report a numeric statusCode through
 * CommonUtil.raiseCallback. checkForAppUpdate only reads update info, requestForAppUpdate reads it
 * and may launch the update flow, completeAppUpdate asks the manager to finish an update, and the
 * register/unregister pair attaches the shared AppUpdateListener. All instances share one app
 * update manager held in the companion object, where maps also translate Play Core values into
 * script status codes.
 */
package app.bridge

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.util.Vector

class AppUpdateBridge : KonyActivityLifeCycleListener() {

    /**
     * The instance lock covers only argument checks and task setup; the success and failure
     * listeners run later, when the task completes, outside the lock. A bad argument is thrown as
     * LuaError, while every later outcome, including a failed validation, goes to statusCallback
     * instead.
     */
    @Synchronized
    fun checkForAppUpdate(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.checkForAppUpdate()")
        val args = params[0] as LuaTable
        val statusCallback = args.getTable("statusCallback")
        if (statusCallback !is Function) throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.checkForAppUpdate()")
        // Network is checked before Play Services, so with no network only 5019 is raised and the
        // Play check never runs; each helper raises its own callback, so returning here just stops
        // further work.
        if (isNetworkValidationFailed(statusCallback)) return
        if (isGooglePlayValidationFailed(statusCallback)) return
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Both listeners hang off the same task, so the script receives either the info table from
        // sendUpdateInfo or a 5031 error table built by processException.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo -> sendUpdateInfo(statusCallback, appUpdateInfo) }.addOnFailureListener { onCheckFailure(this, statusCallback, it) }
    }

    private fun sendUpdateInfo(statusCallback: Any?, appUpdateInfo: AppUpdateInfo) {
        // Flexible maps to 5025 and immediate to 5026, matching the 5026 test in
        // requestForAppUpdate; an update allowing both yields [5025, 5026], and one allowing
        // neither yields an empty vector.
        val updateTypesList = Vector<Int>(2)
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) updateTypesList.add(5025)
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) updateTypesList.add(5026)
        val result = LuaTable()
        // statusCode is 5033 for every successful query, whatever the availability; availability
        // is reported separately in updateAvailabilityStatus.
        result.setTable("statusCode", 5033)
        // Map lookup: UPDATE_AVAILABLE gives 5027 and UPDATE_NOT_AVAILABLE gives 5028; an
        // availability value missing from the map stores null.
        result.setTable("updateAvailabilityStatus", updateAvailabilityCodes[appUpdateInfo.updateAvailability()])
        result.setTable("updateTypesAllowed", updateTypesList)
        result.setTable("updateVersionCode", appUpdateInfo.availableVersionCode())
        result.setTable("stalenessDays ", appUpdateInfo.clientVersionStalenessDays())
        result.setTable("updatePriority", appUpdateInfo.updatePriority())
        result.setTable("totalBytes", appUpdateInfo.totalBytesToDownload())
        result.setTable("bytesDownloaded", appUpdateInfo.bytesDownloaded())
        // Same kind of lookup through installStatusCodes, for example DOWNLOADED becomes 5011 and
        // an unmapped status becomes null.
        result.setTable("installStatus", installStatusCodes[appUpdateInfo.installStatus()])
        result.setTable("packageName", appUpdateInfo.packageName())
        CommonUtil.raiseCallback(result, statusCallback as Function)
    }

    /**
     * The bridge is passed explicitly so the error path runs processException on the instance that
     * issued the check.
     */
    private fun onCheckFailure(bridge: AppUpdateBridge, statusCallback: Any?, e: Exception) = bridge.processException(e, statusCallback as Function)

    @Synchronized
    fun requestForAppUpdate(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.requestForAppUpdate()")
        val paramsObject = params[0] as LuaTable
        val statusCallback = paramsObject.getTable("statusCallback")
        if (statusCallback !is Function) throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.requestForAppUpdate()")
        if (isNetworkValidationFailed(statusCallback)) return
        if (isGooglePlayValidationFailed(statusCallback)) return
        // Checked before any task starts because the update flow needs a foreground activity; the
        // 5023 table carries only a statusCode.
        if (KonyMain.getActContext() == null) {
            val error = LuaTable()
            error.setTable("statusCode", 5023)
            CommonUtil.raiseCallback(error, statusCallback)
            KonyApplication.getInstance().log(0, "KonyAppUpdateManager", "requestForAppUpdate() not allowed in background")
            return
        }
        val updateType = CommonUtil.getConvertedParamValue(paramsObject.getTable("updateType"), 1)
        // 5026 asks for an immediate update, anything else means a flexible one
        val appUpdateType = if (updateType != null && ((updateType as Double).toInt() == 5026)) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The chosen update type is captured here and tested against the fetched info, since the
        // allowed types are known only once the task succeeds.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo -> onRequestUpdateInfo(appUpdateType, statusCallback, this, appUpdateInfo) }
        appUpdateInfoTask.addOnFailureListener { e -> onRequestFailure(this, statusCallback, e) }
    }

    /**
     * Decides the outcome from the fetched availability: an available or developer-triggered
     * update whose requested type is allowed starts the flow, and every other case raises one
     * terminal statusCode. Example: IMMEDIATE requested, UPDATE_AVAILABLE, only FLEXIBLE allowed
     * gives 5024; the same with DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS gives 5029.
     */
    private fun onRequestUpdateInfo(appUpdateType: Int, statusCallback: Any?, bridge: AppUpdateBridge, appUpdateInfo: AppUpdateInfo) {
        val updateAvailability = appUpdateInfo.updateAvailability()
        KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "updateAvailability : $updateAvailability")
        when (updateAvailability) {
            UpdateAvailability.UPDATE_AVAILABLE, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                if (appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
                    // startUpdateFlow needs the activity context; it may have become null while
                    // the info task was pending, which is reported as 5023 like the earlier check.
                    val activity = KonyMain.getActContext()
                    if (activity == null) {
                        val error = LuaTable()
                        error.setTable("statusCode", 5023)
                        CommonUtil.raiseCallback(error, statusCallback as Function)
                        KonyApplication.getInstance().log(0, "KonyAppUpdateManager", "requestForAppUpdate() not allowed in background")
                        return
                    }
                    // defaultOptions carries the same type just tested with isUpdateTypeAllowed;
                    // the flow's result code goes to onUpdateFlowResult, and a failure to start
                    // goes to onStartFlowFailure.
                    appUpdateManager.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(appUpdateType))
                            .addOnSuccessListener { resultCode -> onUpdateFlowResult(statusCallback, resultCode) }
                            .addOnFailureListener { e -> onStartFlowFailure(bridge, statusCallback, e) }
                    // This return is what keeps the type-not-allowed branches below from also
                    // raising a callback.
                    return
                }
                if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                    val error = LuaTable()
                    error.setTable("statusCode", 5029)
                    CommonUtil.raiseCallback(error, statusCallback as Function)
                    return
                } else {
                    KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "$appUpdateType : UPDATE_TYPE_NOT_ALLOWED")
                    val error = LuaTable()
                    error.setTable("statusCode", 5024)
                    CommonUtil.raiseCallback(error, statusCallback as Function)
                    return
                }
            }
            // Codes come from updateAvailabilityCodes: 5028 for UPDATE_NOT_AVAILABLE, 5030 for
            // UNKNOWN.
            UpdateAvailability.UPDATE_NOT_AVAILABLE, UpdateAvailability.UNKNOWN -> {
                val error = LuaTable()
                error.setTable("statusCode", updateAvailabilityCodes[updateAvailability])
                CommonUtil.raiseCallback(error, statusCallback as Function)
                return
            }
            else -> {
                val error = LuaTable()
                error.setTable("statusCode", 5030)
                CommonUtil.raiseCallback(error, statusCallback as Function)
                KonyApplication.getInstance().log(2, "KonyAppUpdateManager", "Error : New UpdateAvailability code encountered")
                return
            }
        }
    }

    /**
     * Translates the flow's activity result: RESULT_OK gives 5021, RESULT_CANCELED 5020,
     * RESULT_IN_APP_UPDATE_FAILED 5022; any other value produces a null statusCode.
     */
    private fun onUpdateFlowResult(statusCallback: Any?, resultCode: Int?) {
        KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "startUpdateFlow resultCode : ${installResultCodes[resultCode]}")
        val installStatus = LuaTable()
        installStatus.setTable("statusCode", installResultCodes[resultCode])
        CommonUtil.raiseCallback(installStatus, statusCallback as Function)
    }

    /**
     * Like the other failure listeners, turns the exception into a 5031 table via
     * processException.
     */
    private fun onStartFlowFailure(bridge: AppUpdateBridge, statusCallback: Any?, exception: Exception) {
        bridge.processException(exception, statusCallback as Function)

    }

    private fun onRequestFailure(bridge: AppUpdateBridge, statusCallback: Any?, e: Exception) {
        bridge.processException(e, statusCallback as Function)
    }

    /**
     * Skips the network check and runs only the Play Services check; only a failure listener is
     * attached, so a successful completion raises no callback from this method.
     */
    @Synchronized
    fun completeAppUpdate(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.completeAppUpdate()")
        val args = params[0] as LuaTable
        val statusCallback = args.getTable("statusCallback")
        if (statusCallback !is Function) throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.completeAppUpdate()")
        if (isGooglePlayValidationFailed(statusCallback)) return
        appUpdateManager.completeUpdate()
                .addOnFailureListener { e -> onCompleteFailure(this, statusCallback, e) }
    }

    private fun onCompleteFailure(bridge: AppUpdateBridge, statusCallback: Any?, e: Exception) = bridge.processException(e, statusCallback as Function)

    /**
     * Each call passes its callback to the same AppUpdateListener object and then registers that
     * object with the shared manager.
     */
    @Synchronized
    fun registerAppUpdateListener(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.registerAppUpdateListener()")
        val args = params[0] as LuaTable
        val statusCallback = args.getTable("statusCallback")
        if (statusCallback !is Function) throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.registerAppUpdateListener()")

        AppUpdateListener.setStatusCallback(statusCallback)
        appUpdateManager.registerListener(AppUpdateListener)
    }

    @Synchronized
    fun unregisterAppUpdateListener() {
        // Unregisters that same listener object; it takes no arguments and raises no callback.
        appUpdateManager.unregisterListener(AppUpdateListener)
    }

    /**
     * Checks in order: a 1007 status is reported as 1007 itself; any other non-SUCCESS code
     * becomes 1008 with the raw code in GMSErrorCode; only then is Play Core probed (5032).
     * Example: an unexpected exception leaves playServicesStatus at -1, giving statusCode 1008 and
     * GMSErrorCode -1.
     */
    private fun isGooglePlayValidationFailed(statusCallback: Function): Boolean {
        var validationFailed = false
        val gmsStatus = playServicesStatus
        if (gmsStatus == 1007) {
            validationFailed = true
            val result = LuaTable()
            result.setTable("statusCode", gmsStatus)
            CommonUtil.raiseCallback(result, statusCallback)
        } else if (gmsStatus != ConnectionResult.SUCCESS) {
            validationFailed = true
            val result = LuaTable()
            result.setTable("statusCode", 1008)
            result.setTable("GMSErrorCode", gmsStatus)
            CommonUtil.raiseCallback(result, statusCallback)
        } else if (!isGooglePlayCoreAvailable) {
            val error = LuaTable()
            error.setTable("statusCode", 5032)
            CommonUtil.raiseCallback(error, statusCallback)
            validationFailed = true
        }
        return validationFailed
    }

    /**
     * Returns true after raising 5019 when KonyMain reports no active network, otherwise returns
     * false without any callback.
     */
    private fun isNetworkValidationFailed(statusCallback: Function): Boolean {
        var status = false
        if (!KonyMain.isNetworkActive()) {
            val error = LuaTable()
            error.setTable("statusCode", 5019)
            CommonUtil.raiseCallback(error, statusCallback)
            status = true
            KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "NO_ACTIVE_NETWORK")
        }
        return status
    }

    /**
     * Probed by class name through reflection, so a build without the library reports 5032 instead
     * of failing on load; the getter runs again on each access.
     */
    private val isGooglePlayCoreAvailable: Boolean
        get() {
            var ret = true
            try {
                Class.forName("com.google.android.play.core.appupdate.AppUpdateManager")
            } catch (e: ClassNotFoundException) {
                ret = false
                KonyApplication.getInstance().log(0, "KonyAppUpdateManager", "GooglePlay Core Library is missing")
            }
            return ret
        }

    /**
     * Starts at -1, so any exception other than NoClassDefFoundError still yields a non-SUCCESS
     * code.
     */
    private val playServicesStatus: Int
        get() {
            var statusCode = -1
            try {
                statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext())
            } catch (e: NoClassDefFoundError) {
                // Play Services classes are not bundled with the app
                statusCode = 1007
            } catch (gae: Exception) {
                KonyApplication.getInstance().log(0, "KonyAppUpdateManager", gae.message)
            }
            return statusCode
        }

    /**
     * errorCode stays -2 unless the exception is an InstallException, whose own code is used; the
     * message may be null. Every failure path here raises statusCode 5031 with these two extra
     * fields.
     */
    private fun processException(exception: Exception, errorCallback: Function) {
        var errorCode = -2
        if (exception is InstallException) errorCode = (exception as InstallException).getErrorCode()
        val errorMessage = exception.message
        KonyApplication.getInstance().log(1, "KonyAppUpdateManager", "Error : $errorCode - $errorMessage")
        val error = LuaTable()
        error.setTable("statusCode", 5031)
        error.setTable("updateErrorCode", errorCode)
        error.setTable("updateErrorMessage", errorMessage)
        CommonUtil.raiseCallback(error, errorCallback)
    }

    /**
     * Companion values are built once, when the companion is first initialized, and shared by
     * every bridge instance.
     */
    companion object {
        // Play Core install status -> status code reported to scripts
        val installStatusCodes = mapOf(
                InstallStatus.DOWNLOADED to 5011,
                InstallStatus.PENDING to 5017,
                InstallStatus.DOWNLOADING to 5016,
                InstallStatus.INSTALLING to 5015,
                InstallStatus.FAILED to 5013,
                InstallStatus.CANCELED to 5012,
                InstallStatus.INSTALLED to 5014,
                InstallStatus.UNKNOWN to 5018)

        private val updateAvailabilityCodes = mapOf(
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS to 5029,
                UpdateAvailability.UPDATE_AVAILABLE to 5027,
                UpdateAvailability.UPDATE_NOT_AVAILABLE to 5028,
                UpdateAvailability.UNKNOWN to 5030)

        private val installResultCodes = mapOf(
                Activity.RESULT_CANCELED to 5020,
                Activity.RESULT_OK to 5021,
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED to 5022)

        /**
         * Created from the application context rather than an activity; the current activity is
         * supplied per call to startUpdateFlow instead.
         */
        private val appUpdateManager = AppUpdateManagerFactory.create(KonyMain.getAppContext())
    }
}
