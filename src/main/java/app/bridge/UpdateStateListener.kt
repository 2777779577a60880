/*
 * A singleton InstallStateUpdatedListener that logs each install state and posts its statusCode,
 * mapped through AppUpdateBridge.installStatusCodes, to listenerCallback. statusInfo and
 * downloadInfo are reused across calls, so downloadingInfo from an earlier DOWNLOADING update
 * stays in later posts. listenerCallback must be assigned before the first update, because reading
 * an unset lateinit throws.
 */
package app.bridge

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

/**
 * Reports app update install state changes to the registered callback.
 */
object UpdateStateListener : InstallStateUpdatedListener {
    lateinit var listenerCallback: Function
    private val downloadInfo = LuaTable()
    private var statusInfo: LuaTable = LuaTable()
    override fun onStateUpdate(state: InstallState) {
        reportInstallState(state)
    }

    /**
     * Accepts a null state: it then skips the download block and looks up a null key.
     */
    fun reportInstallState(state: InstallState?) {
        val logger = KonyApplication.getLogger()
        logger.log(
            1, "KonyAppUpdateManager",
            " RequestForAppUpdateListener : InstallStatus : " + state?.installStatus()
        )

        // If we are in downloading state then
        // populate the downloading information
        if (state != null && state.installStatus() == InstallStatus.DOWNLOADING) {
            val info = downloadInfo
            info.setTable("bytesDownloaded", state.bytesDownloaded())
            info.setTable("totalBytes", state.totalBytesToDownload())
            // The same downloadInfo table is attached again each time, with its byte counts
            // overwritten.
            statusInfo.setTable("downloadingInfo", info)
        }
        // An install status missing from the map stores a null statusCode.
        statusInfo.setTable("statusCode", AppUpdateBridge.installStatusCodes.get(state?.installStatus()))
        CommonUtil.postTableToCallback(statusInfo, listenerCallback)
    }
}
