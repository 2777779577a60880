/*
 * Bridges script calls for in-app updates to the Play Core AppUpdateManager. It reports outcomes
 * by building a LuaTable with a statusCode and handing it to the caller's statusCallback through
 * CommonUtil.raiseCallback. Each public entry point first validates its argument table, then runs
 * its guards before touching the shared appUpdateManager; a guard raises the callback itself and
 * returns true so the caller simply returns. Play Core answers arrive later on Task listeners,
 * which pass them to the companion's private handlers; these translate Play Core codes through the
 * lookup maps, and failures from any Task end in reportError. Registering a listener stores the
 * callback on the AppUpdateListener singleton, so each registration replaces the function that
 * receives install states.
 */
package com.solvavo.api.gms.appupdate

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.gms.appupdate.AppUpdateConstants.TAG
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.util.Vector

class KonyAppUpdateManager : KonyActivityLifeCycleListener() {

    companion object {
        /**
         * Translates Play Core InstallStatus values into the codes scripts see, and is public
         * because AppUpdateListener uses it too. A status absent from the map looks up as null,
         * and that null is what gets passed to setTable.
         */
        val installStatusConstantsMap: Map<Int, Int> = mapOf(
            InstallStatus.DOWNLOADED to AppUpdateConstants.INSTALL_STATUS_DOWNLOADED,
            InstallStatus.PENDING to AppUpdateConstants.INSTALL_STATUS_PENDING,
            InstallStatus.DOWNLOADING to AppUpdateConstants.INSTALL_STATUS_DOWNLOADING,
            InstallStatus.INSTALLING to AppUpdateConstants.INSTALL_STATUS_INSTALLING,
            InstallStatus.FAILED to AppUpdateConstants.INSTALL_STATUS_FAILED,
            InstallStatus.CANCELED to AppUpdateConstants.INSTALL_STATUS_CANCELED,
            InstallStatus.INSTALLED to AppUpdateConstants.INSTALL_STATUS_INSTALLED,
            InstallStatus.UNKNOWN to AppUpdateConstants.INSTALL_STATUS_UNKNOWN)

        /**
         * Used for the updateAvailabilityStatus field of checkForAppUpdate results and for the
         * statusCode of the UNKNOWN and UPDATE_NOT_AVAILABLE branch in handleUpdateAvailability.
         */
        private val updateAvailabilityConstantsMap = mapOf(
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS to AppUpdateConstants.UPDATE_IN_PROGRESS,
            UpdateAvailability.UPDATE_AVAILABLE to AppUpdateConstants.UPDATE_AVAILABLE,
            UpdateAvailability.UPDATE_NOT_AVAILABLE to AppUpdateConstants.UPDATE_NOT_AVAILABLE,
            UpdateAvailability.UNKNOWN to AppUpdateConstants.UPDATE_UNKNOWN)

        /**
         * Keyed by the Int that the startUpdateFlow Task delivers on success: RESULT_CANCELED and
         * RESULT_OK come from Activity, and the third key comes from Play Core's ActivityResult.
         * Any other result code maps to null.
         */
        private val updateFlowResultConstantsMap = mapOf(
            Activity.RESULT_CANCELED to AppUpdateConstants.UPDATE_FLOW_CANCELLED_BY_USER,
            Activity.RESULT_OK to AppUpdateConstants.UPDATE_FLOW_CONFIRMED_BY_USER,
            ActivityResult.RESULT_IN_APP_UPDATE_FAILED to AppUpdateConstants.RESULT_IN_APP_UPDATE_FAILED)

        /**
         * Created once, on first access to the companion, from the application context; every
         * instance of this class and the listener registration use this same manager.
         */
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(KonyMain.getAppContext())

        /**
         * Success path of startUpdateFlow, which translates the activity result through
         * updateFlowResultConstantsMap. For example, Activity.RESULT_OK becomes
         * UPDATE_FLOW_CONFIRMED_BY_USER (5021). kFch is typed Any but must be a Function, because
         * the cast throws otherwise.
         */
        private fun onStartUpdateFlowResult(kFch: Any, resultCode: Int?) {
            KonyApplication.getKonyLoggerInstance().log(1, TAG, "startUpdateFlow" +
                " resultCode : ${updateFlowResultConstantsMap[resultCode]}")

            val tableReturn = LuaTable()
            tableReturn.setTable("statusCode", updateFlowResultConstantsMap[resultCode])
            CommonUtil.raiseCallback(tableReturn, kFch as Function)
        }

        private fun onAppUpdateInfoRetrieved(kFch: Any, appUpdateInfo: AppUpdateInfo) {
            // Collects the allowed update types; the capacity of 2 matches the two types checked.
            // If both are allowed it holds 5025 then 5026, and if neither is allowed it stays
            // empty.
            val luaTableFreeTypes = Vector<Int>(2)

            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                luaTableFreeTypes.add(AppUpdateConstants.UPDATE_TYPE_FLEXIBLE)
            }
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                luaTableFreeTypes.add(AppUpdateConstants.UPDATE_TYPE_IMMEDIATE)
            }

            val tableReturn = LuaTable()
            // The statusCode here is UPDATE_INFO_RETRIEVED, because this handler runs only from
            // the success listener. Whether an update exists is reported separately in
            // updateAvailabilityStatus.
            tableReturn.setTable("statusCode", AppUpdateConstants.UPDATE_INFO_RETRIEVED)
            tableReturn.setTable(
                "updateAvailabilityStatus",
                updateAvailabilityConstantsMap[appUpdateInfo.updateAvailability()])
            tableReturn.setTable("updateTypesAllowed", luaTableFreeTypes)
            tableReturn.setTable("updateVersionCode", appUpdateInfo.availableVersionCode())
            tableReturn.setTable("stalenessDays ", appUpdateInfo.clientVersionStalenessDays())
            tableReturn.setTable("updatePriority", appUpdateInfo.updatePriority())
            tableReturn.setTable("totalBytes", appUpdateInfo.totalBytesToDownload())
            tableReturn.setTable("bytesDownloaded", appUpdateInfo.bytesDownloaded())
            // Goes through the same installStatus mapping as AppUpdateListener, so scripts compare
            // one set of codes whichever path delivered them.
            tableReturn.setTable("installStatus", installStatusConstantsMap[appUpdateInfo.installStatus()])
            tableReturn.setTable("packageName", appUpdateInfo.packageName())
            CommonUtil.raiseCallback(tableReturn, kFch as Function)
        }

        /**
         * Decides, from the availability Play Core reported, whether to launch the update flow or
         * reply at once. An update already in progress is handled like an available one: if the
         * requested type is allowed, the flow is started again. If the type is not allowed, an
         * in-progress update answers UPDATE_IN_PROGRESS (5029) and an available one answers
         * UPDATE_NOT_ALLOWED (5024).
         */
        private fun handleUpdateAvailability(
            appUpdateType: Int,
            kFch: Any,
            appUpdate: KonyAppUpdateManager,
            appUpdateInfo: AppUpdateInfo) {
            val updateAvailabilityStatus = appUpdateInfo.updateAvailability()
            KonyApplication.getKonyLoggerInstance().log(1, TAG,
                "updateAvailability : $updateAvailabilityStatus")

            when (updateAvailabilityStatus) {
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS,
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    if (appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
                        // Requires a foreground Activity; the app may have moved to the background
                        // while the update info was being retrieved.
                        val activity = KonyMain.getActContext() as? Activity
                        if (activity == null) {
                            val tableReturn = LuaTable()
                            tableReturn.setTable("statusCode", AppUpdateConstants.UPDATE_NOT_ALLOWED_IN_BACKGROUND)
                            CommonUtil.raiseCallback(tableReturn, kFch as Function)
                            return
                        }
                        // The flow result and any launch failure both go to the same
                        // statusCallback. A launch failure reaches reportError through
                        // onAppUpdateInfoFailure.
                        appUpdateManager.startUpdateFlow(appUpdateInfo, activity,
                            AppUpdateOptions.defaultOptions(appUpdateType))
                            .addOnSuccessListener {
                                onStartUpdateFlowResult(kFch, it)
                            }
                            .addOnFailureListener {
                                onAppUpdateInfoFailure(appUpdate, kFch, it)
                            }
                    } else {
                        val tableReturn = LuaTable()
                        if (updateAvailabilityStatus == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            KonyApplication.getKonyLoggerInstance().log(1, TAG,
                                "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                            tableReturn.setTable("statusCode",
                                AppUpdateConstants.UPDATE_IN_PROGRESS)
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(1, TAG,
                                "$appUpdateType : UPDATE_TYPE_NOT_ALLOWED")
                            tableReturn.setTable("statusCode",
                                AppUpdateConstants.UPDATE_NOT_ALLOWED)
                        }
                        CommonUtil.raiseCallback(tableReturn, kFch as Function)
                    }
                }
                // Both values map directly to a statusCode: UNKNOWN gives 5030 and
                // UPDATE_NOT_AVAILABLE gives 5028.
                UpdateAvailability.UNKNOWN,
                UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                    val tableReturn = LuaTable()
                    tableReturn.setTable(
                        "statusCode",
                        updateAvailabilityConstantsMap[updateAvailabilityStatus])
                    CommonUtil.raiseCallback(tableReturn, kFch as Function)
                }
                else -> {
                    // Reached only for availability values other than the four handled above. It
                    // reports UPDATE_UNKNOWN, logs at level 2, and does not start any flow.
                    val tableReturn = LuaTable()
                    tableReturn.setTable("statusCode",
                        AppUpdateConstants.UPDATE_UNKNOWN)
                    CommonUtil.raiseCallback(tableReturn, kFch as Function)
                    KonyApplication.getKonyLoggerInstance()
                        .log(2, TAG,
                            "Error : New UpdateAvailability code encountered")
                }
            }
        }

        /**
         * The four failure handlers below differ only by name. Each passes the exception and the
         * same callback to the instance's reportError.
         */
        private fun onCompleteUpdateFailure(appUpdate: KonyAppUpdateManager, kFch: Any, exception: Exception) {
            appUpdate.reportError(exception, kFch as Function)
        }

        private fun onRequestUpdateFailure(appUpdate: KonyAppUpdateManager, kFch: Any, exception: Exception) {
            appUpdate.reportError(exception, kFch as Function)
        }

        private fun onAppUpdateInfoFailure(appUpdate: KonyAppUpdateManager, kFch: Any, exception: Exception) {
            appUpdate.reportError(exception, kFch as Function)
        }

        private fun onCheckUpdateFailure(appUpdate: KonyAppUpdateManager, kFch: Any, exception: Exception) {
            appUpdate.reportError(exception, kFch as Function)
        }
    }


    /**
     * Checks if the GooglePlay Services are available on the device.
     *
     * @return the GooglePlay Services status code, 1007 if the GooglePlay SDK is missing,
     * or -1 if the check failed.
     */
    private fun checkGooglePlayServices(): Int {
        var statusCode: Int
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // Yields ConnectionResult.SUCCESS when Play Services can be used, or another Play
            // Services code that failIfPlayServicesUnavailable passes back under GMSErrorCode.
            statusCode = googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext())
        } catch (e: NoClassDefFoundError) {
            //google play SDK is not available in native environment
            statusCode = 1007
        } catch (e: Exception) {
            // -1 is neither 1007 nor SUCCESS, so failIfPlayServicesUnavailable reports it as
            // statusCode 1008 with GMSErrorCode -1.
            statusCode = -1
            KonyApplication.getKonyLoggerInstance().log(0, TAG, e.message)
        }

        return statusCode
    }

    /**
     * Check if network is available in the device.
     *
     * @param applicationCallback Call back to which the response should be sent back
     */
    private fun failIfNoNetwork(applicationCallback: Function?): Boolean {
        val failIfNoNetwork: Boolean
        // When there is no network, this raises NO_ACTIVE_NETWORK (5019) through the callback and
        // returns true, so the caller only has to return. A false result means nothing was sent.
        if (!KonyMain.isNetworkActive()) {
            failIfNoNetwork = true
            val returnTable = LuaTable()
            returnTable.setTable("statusCode", AppUpdateConstants.NO_ACTIVE_NETWORK)
            CommonUtil.raiseCallback(returnTable, applicationCallback)
            KonyApplication.getKonyLoggerInstance().log(1, TAG, "NO_ACTIVE_NETWORK")
        } else {
            failIfNoNetwork = false
        }
        return failIfNoNetwork
    }

    /**
     * Checks if the GooglePlay Core library is available in the class path or not.
     *
     * @return if the GooglePlay Core library is available or not.
     */
    private fun isGooglePlayCoreLibraryPresent(): Boolean {
        var coreLibraryPresent: Boolean
        try {
            // The class is looked up by name, and only a ClassNotFoundException from this lookup
            // counts as the library being absent.
            Class.forName("com.google.android.play.core.appupdate.AppUpdateManager")
            coreLibraryPresent = true
        } catch (e: ClassNotFoundException) {
            coreLibraryPresent = false
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                "GooglePlay Core Library is missing")
        }
        return coreLibraryPresent
    }

    /**
     * Populates the error information in case of a failure.
     *
     * @param exception Android exception
     */
    private fun reportError(exception: Exception, kFch: Function) {
        // A Play Core InstallException carries its own error code, and any other exception is
        // reported with -2. For example, an IllegalStateException with message "x" produces
        // statusCode 5031, updateErrorCode -2 and updateErrorMessage "x". errorMessage is null
        // when the exception has no message.
        val errorCode = if (exception is InstallException) {
            exception.errorCode
        } else {
            -2
        }
        val errorMessage = exception.message

        KonyApplication.getKonyLoggerInstance().log(1, TAG,
            "Error : $errorCode - $errorMessage")
        val tableReturn = LuaTable()

        tableReturn.setTable("statusCode", AppUpdateConstants.UPDATE_ERROR)
        tableReturn.setTable("updateErrorCode", errorCode)
        tableReturn.setTable("updateErrorMessage", errorMessage)

        CommonUtil.raiseCallback(tableReturn, kFch)
    }

    /**
     * Checks if the GooglePlay Services and the GooglePlay Core library are available on the device.
     *
     * @param applicationCallback Call back to which the response should be sent back
     */
    private fun failIfPlayServicesUnavailable(applicationCallback: Function): Boolean {
        val isGooglePlayServicesAvailable = checkGooglePlayServices()

        val returnTable = LuaTable()
        var errorType = "statusCode"
        val errorCode: Int

        // The branches are tested in order, and 1007 must be tested before SUCCESS, because 1007
        // is also not SUCCESS and would otherwise be reported as a Play Services error. Worked
        // cases: 1007 gives statusCode 1007; any other non-SUCCESS code n gives statusCode 1008
        // and GMSErrorCode n; SUCCESS with a missing Core library gives statusCode 5032.
        when {
            isGooglePlayServicesAvailable == 1007 -> {
                // GooglePlay Services not available in native environment
                errorCode = isGooglePlayServicesAvailable
            }
            isGooglePlayServicesAvailable != ConnectionResult.SUCCESS -> {
                // GooglePlay Services not available
                returnTable.setTable("statusCode", 1008)
                errorCode = isGooglePlayServicesAvailable
                errorType = "GMSErrorCode"
            }
            // The Core library is checked only after Play Services reported SUCCESS, so at most
            // one failure table is built.
            !isGooglePlayCoreLibraryPresent() -> {
                // GooglePlay CoreLibrary not available
                errorCode = AppUpdateConstants.PLAY_CORE_LIBRARY_MISSING
            }
            else -> {
                // GooglePlay Services Available
                return false
            }
        }

        // errorType stays statusCode except in the Play Services branch. There, statusCode was
        // already set to 1008, so the raw code goes under GMSErrorCode instead of overwriting it.
        returnTable.setTable(errorType, errorCode)
        CommonUtil.raiseCallback(returnTable, applicationCallback)
        return true
    }

    /**
     * Method to check if any app update is available or not.
     *
     * @param params lua table containing arguments of kony.application.checkForAppUpdate()
     */
    @Synchronized
    fun checkForAppUpdate(params: Array<Any>) {
        // Bad arguments throw a LuaError back to the script instead of using the callback, because
        // no callback has been read yet at this point.
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid arguments for kony.application.checkForAppUpdate()")
        }

        val parameterTable = params[0] as LuaTable
        val statusCallback = parameterTable.getTable("statusCallback")

        if (statusCallback !is Function) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid mandatory arguments for kony.application.checkForAppUpdate()")
        }

        // The network is checked first. If that check fails, short-circuit evaluation skips the
        // Play Services check, so only one failure callback is raised.
        if (failIfNoNetwork(statusCallback) || failIfPlayServicesUnavailable(statusCallback)) return
        else {
            // appUpdateInfo returns a Task, whose listeners run after this synchronized method has
            // returned, so the lock does not cover the callbacks.
            val appUpdateInfo = appUpdateManager.appUpdateInfo
            appUpdateInfo.addOnSuccessListener {
                onAppUpdateInfoRetrieved(statusCallback, it)
            }.addOnFailureListener {
                onCheckUpdateFailure(this, statusCallback, it)
            }
        }
    }

    /**
     * Method to complete a flexible app update.
     *
     * @param params lua table containing arguments of kony.application.completeAppUpdate().
     * @throws LuaError on invalid arguments.
     */
    @Synchronized
    fun completeAppUpdate(params: Array<Any>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid arguments for kony.application.completeAppUpdate()")
        }

        val parameterTable = params[0] as LuaTable
        val statusCallback = parameterTable.getTable("statusCallback")

        if (statusCallback !is Function) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid mandatory arguments for kony.application.completeAppUpdate()")
        }

        // Only Play Services and the Core library are checked here, not the network. Success of
        // completeUpdate is not reported to the callback; only a failure reaches it, through
        // reportError.
        if (failIfPlayServicesUnavailable(statusCallback)) return

        appUpdateManager.completeUpdate().addOnFailureListener {
            onCompleteUpdateFailure(this, statusCallback, it)
        }
    }

    /**
     * Method to register app update listener.
     *
     * @param params lua table containing arguments of kony.application.registerAppUpdateListener()
     */
    @Synchronized
    fun registerAppUpdateListener(params: Array<Any>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid arguments for kony.application.registerAppUpdateListener()")
        }

        val parameterTable = params[0] as LuaTable
        val statusCallback = parameterTable.getTable("statusCallback")

        if (statusCallback !is Function) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid mandatory arguments for kony.application.registerAppUpdateListener()")
        }

        // The callback must be stored before registering, because AppUpdateListener reads
        // listenerCallback on every state update. Storing it also replaces any callback from an
        // earlier registration.
        AppUpdateListener.listenerCallback = statusCallback
        appUpdateManager.registerListener(AppUpdateListener)
    }

    /**
     * To request for app update with specific type of update i.e.
     * FLEXIBLE or IMMEDIATE.
     *
     * @param params lua table containing arguments of kony.application.requestForAppUpdate()
     */
    @Synchronized
    fun requestForAppUpdate(params: Array<Any>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid arguments for kony.application.requestForAppUpdate()")
        }

        val parameterTable = params[0] as LuaTable
        val statusCallback = parameterTable.getTable("statusCallback")

        if (statusCallback !is Function) {
            throw LuaError(0, AppUpdateConstants.TAG,
                "Invalid mandatory arguments for kony.application.requestForAppUpdate()")
        }

        if (failIfNoNetwork(statusCallback) ||
            failIfPlayServicesUnavailable(statusCallback)) return

        // Requesting an update needs a foreground Activity, so without one the call answers
        // UPDATE_NOT_ALLOWED_IN_BACKGROUND (5023). handleUpdateAvailability checks the Activity
        // again once the update info arrives.
        if (KonyMain.getActContext() == null) {
            val returnTable = LuaTable()
            returnTable.setTable("statusCode", AppUpdateConstants.UPDATE_NOT_ALLOWED_IN_BACKGROUND)

            CommonUtil.raiseCallback(returnTable, statusCallback)
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                "requestForAppUpdate() not allowed in background")
            return
        }

        // Defaults to FLEXIBLE; only a converted value of 5026 selects IMMEDIATE. A null result,
        // or any other number such as 5025 or 7, keeps FLEXIBLE.
        var appUpdateType = AppUpdateType.FLEXIBLE
        val obj = parameterTable.getTable("updateType")
        // 1 requests conversion to a Lua number
        val result = CommonUtil.getConvertedParamValue(obj, 1)

        if (result != null) {
            // The cast requires the converted value to be a Double. toInt truncates, so 5026.9
            // also becomes 5026 and selects IMMEDIATE.
            val updateTypeConstant = (result as Double).toInt()

            if (updateTypeConstant == AppUpdateConstants.UPDATE_TYPE_IMMEDIATE) {
                appUpdateType = AppUpdateType.IMMEDIATE
            }
        }

        val appUpdateInfo = appUpdateManager.appUpdateInfo

        // The success and failure listeners are attached separately to the same Task. The update
        // type chosen above is captured for handleUpdateAvailability, and this instance is passed
        // so that failures can use its reportError.
        appUpdateInfo.addOnSuccessListener {
            handleUpdateAvailability(appUpdateType, statusCallback, this, it)
        }

        appUpdateInfo?.addOnFailureListener {
            onRequestUpdateFailure(this, statusCallback, it)
        }
    }

    /**
     * Unregister the app update listener.
     */
    @Synchronized
    fun unRegisterAppUpdateListener() {
        // This only detaches the listener from Play Core; AppUpdateListener keeps its last
        // listenerCallback.
        appUpdateManager.unregisterListener(AppUpdateListener)
    }
}
