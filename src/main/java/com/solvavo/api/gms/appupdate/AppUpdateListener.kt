package com.solvavo.api.gms.appupdate

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.solvavo.android.KonyApplication
import com.solvavo.api.gms.appupdate.AppUpdateConstants.TAG
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

/**
 * Listens to InstallState updates registered using registerAppUpdateListener().
 * To unregister this listener, unRegisterAppUpdateListener() needs to be called.
 */
object AppUpdateListener : InstallStateUpdatedListener {

    lateinit var listenerCallback: Function

    /**
     * Reused across every state update, so values written for one download persist into later
     * callbacks.
     */
    private val downloadProgressTable = LuaTable()

    /**
     * Shared by all callbacks and never cleared, so "downloadingInfo" stays set after the download
     * phase ends.
     */
    private var statusTable = LuaTable()

    val downloadingInfo: LuaTable
        get() = downloadProgressTable

    /**
     * Called when the app update install state is updated.
     * InstallState gives the update progress if the app update is being downloaded.
     *
     * @param state contains details of a particular state.
     */
    override fun onStateUpdate(state: InstallState) {
        KonyApplication.getKonyLoggerInstance().log(1, TAG,
            " RequestForAppUpdateListener : InstallStatus : " + state?.installStatus().toString())

        // Progress is only recorded while downloading; other states leave the last recorded
        // progress in statusTable.
        if (state != null && state.installStatus() == InstallStatus.DOWNLOADING) {
            val downloadProgressTable = downloadingInfo
            downloadProgressTable.setTable("bytesDownloaded", state.bytesDownloaded())
            downloadProgressTable.setTable("totalBytes", state.totalBytesToDownload())
            statusTable.setTable("downloadingInfo", downloadProgressTable)
        }

        // Status codes absent from installStatusConstantsMap, or a null state, store a null
        // statusCode.
        statusTable.setTable("statusCode",
            KonyAppUpdateManager.installStatusConstantsMap[state?.installStatus()])

        // Throws if no callback has been registered, since listenerCallback is lateinit and
        // assigned only by registerAppUpdateListener.
        CommonUtil.raiseCallback(statusTable, listenerCallback)
    }
}
