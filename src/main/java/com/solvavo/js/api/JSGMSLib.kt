/*
 * Dispatches script calls in the namespace returned by getNameSpace. execute matches the API name
 * against fixed strings and validates parameters, throwing LuaError 100 for a wrong count and 101
 * for a wrong type. Numeric arguments go through CommonUtil.convertToType and are accepted only as
 * Double, then truncated with toInt. Work is handed to helper managers, and the result comes back
 * as a one-element array, or null for callback-based or unknown APIs.
 */
package com.solvavo.js.api

import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.gms.KonyGooglePlayServiceManager
import com.solvavo.api.gms.appupdate.KonyAppUpdateManager
import com.solvavo.api.gms.hints.HintManager
import com.solvavo.api.gms.provider.SecurityProviderInstaller
import com.solvavo.api.util.CommonUtil
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.security.Security

class JSGMSLib : JSLibrary() {
    override fun getNameSpace(): String? {
        return "kony.gms"
    }

    /**
     * Unknown API names match no branch, so they only log entry and exit and return null.
     */
    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        var ret: Array<Any?>? = null
        val apiName = api.intern()
        KonyApplication.getLogger().log(1, "JSGMSLib", " Enter kony.gms.$apiName")

        if ("installSecurityProvider" == apiName) {
            val paramsSize = params.size
            // The count is checked before the type, so an empty array gets code 100 and a
            // non-table argument gets code 101.
            if (paramsSize < 1) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$apiName")
            val inputParams = params[0]
            if (inputParams !is LuaTable) throw LuaError(101, "Error", "Invalid API KEY parameter for kony.gms.$apiName")
            SecurityProviderInstaller().installSecurityProvider(inputParams)
        } else if ("installSecurityProviderAsync" == apiName) {
            val paramsSize = params.size
            if (paramsSize < 1) throw LuaError(
                100,
                "Error",
                "Invalid number of parameters for kony.gms.$apiName"
            )
            val inputParams = params[0]
            if (inputParams !is LuaTable) throw LuaError(
                101,
                "Error",
                "Invalid API KEY parameter for kony.gms.$apiName"
            )
            SecurityProviderInstaller().installSecurityProviderASync(inputParams)
        } else if ("getSecurityProvidersList" == apiName) {
            // Security.getProviders lists the installed JCA providers in preference order. Only
            // their names are returned.
            val providers = Security.getProviders()
            val proversList = LuaTable()
            for (provider in providers) {
                proversList.add(provider.name)
            }
            KonyApplication.getLogger().log(0, "JSGMSLib", "providers List ::" + proversList.list)
            ret = arrayOf(proversList)
        } else if ("requestHint" == apiName) {
            if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(
                100,
                "Error",
                "Invalid arguments for kony.gms.$apiName"
            )
            HintManager().requestHint(params)
        } else if ("isBaseLibraryAvailable" == apiName) {
            ret = arrayOf(KonyGooglePlayServiceManager().isBaseLibraryAvailable)
        } else if ("isGooglePlayServicesAvailable" == apiName) {
            // vCode stays null when no argument is given and is passed through like that.
            var vCode: Any? = null
            if (!params.isNullOrEmpty()) {
                vCode = CommonUtil.convertToType(params[0], 1)
            }
            ret = arrayOf(KonyGooglePlayServiceManager().isGooglePlayServicesAvailable(vCode))
        } else if ("isUserResolvableError" == apiName) {
            if (params.isNullOrEmpty()) throw LuaError(
                100,
                "Error",
                "Missing mandatory parameter for kony.gms.$apiName"
            )
            val statusCode = CommonUtil.convertToType(params[0], 1)
            // A non-numeric value gives 101. toInt truncates, so 2.7 becomes 2.
            if (statusCode !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameter for kony.gms.$apiName"
            )
            ret = arrayOf(KonyGooglePlayServiceManager().isUserResolvableError(statusCode.toInt()))
        } else if ("showResolutionDialog" == apiName) {
            if (params.size < 3) throw LuaError(
                100,
                "Error",
                "Invalid number of parameters for kony.gms.$apiName"
            )
            val statusCode = CommonUtil.convertToType(params[0], 1)
            val requestCode = CommonUtil.convertToType(params[1], 1)
            val resultCallback = params[2]
            // All three checks are joined, so any single failure produces the same 101 error.
            if (statusCode !is Double || requestCode !is Double || resultCallback !is Function) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            KonyGooglePlayServiceManager().showResolutionDialog(
                statusCode.toInt(), requestCode.toInt(), resultCallback
            )
        } else if ("makeGooglePlayServicesAvailable" == apiName) {
            if (params.isNullOrEmpty()) throw LuaError(
                100,
                "Error",
                "Invalid number of parameters for kony.gms.$apiName"
            )
            val resultCallback = params[0]
            if (resultCallback !is Function) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            // The call is posted to the main thread, so execute returns null before the callback
            // runs.
            val runnable = Runnable {
                invokeCallback(resultCallback)
            }
            KonyMain.runOnMainThread(runnable)
        } else if ("showErrorNotification" == apiName) {
            if (params.isNullOrEmpty()) throw LuaError(
                100,
                "Error",
                "Missing mandatory parameter statusCode for kony.gms.$apiName"
            )
            val status = CommonUtil.convertToType(params[0], 1)
            if (status !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            ret = arrayOf(KonyGooglePlayServiceManager().showErrorNotification(status.toInt()))
        } else if ("getStatusString" == apiName) {
            if (params.isNullOrEmpty()) throw LuaError(
                100,
                "Error",
                "Missing mandatory parameter statusCode for kony.gms.$apiName"
            )
            val status = CommonUtil.convertToType(params[0], 1)
            if (status !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            ret = arrayOf(KonyGooglePlayServiceManager().getStatusString(status.toInt()))
        } else if ("showCustomErrorNotification" == apiName) {
            if (params.size < 6) throw LuaError(
                100,
                "Error",
                "Invalid number of parameters for kony.gms.$apiName"
            )
            val status = CommonUtil.convertToType(params[0], 1)
            // Unlike its neighbours, channelId is converted with type 2 and must come back as a
            // String.
            val channelId = CommonUtil.convertToType(params[1], 2)
            val notificationId = CommonUtil.convertToType(params[2], 1)
            val priority = CommonUtil.convertToType(params[3], 1)
            val title = params[4]
            val text = params[5]
            // title and text are used as-is, without conversion, and must already be Strings.
            if (status !is Double || channelId !is String || notificationId !is Double || priority !is Double || title !is String || text !is String) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            ret = arrayOf(
                KonyGooglePlayServiceManager().showCustomErrorNotification(
                    status.toInt(),
                    channelId,
                    notificationId.toInt(),
                    priority.toInt(),
                    title,
                    text
                )
            )
        } else if ("raiseGooglePlayErrorResolutionIntent" == apiName) {
            if (params.size < 3) throw LuaError(
                100,
                "Error",
                "Invalid number of parameters for kony.gms.$apiName"
            )
            val statusObj = CommonUtil.convertToType(params[0], 1)
            val requestCodeObj = CommonUtil.convertToType(params[1], 1)
            val resultCallback = params[2]
            if (statusObj !is Double || requestCodeObj !is Double || resultCallback !is Function) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$apiName"
            )
            KonyGooglePlayServiceManager().raiseGooglePlayErrorResolutionIntent(
                statusObj.toInt(),
                requestCodeObj.toInt(),
                resultCallback
            )
        } else if ("checkForAppUpdate" == apiName) {
            // The whole params array is forwarded, and the manager validates it.
            KonyAppUpdateManager().checkForAppUpdate(params as Array<Any>)
        } else if ("requestForAppUpdate" == apiName) {
            KonyAppUpdateManager().requestForAppUpdate(params as Array<Any>)
        } else if ("completeAppUpdate" == apiName) {
            KonyAppUpdateManager().completeAppUpdate(params as Array<Any>)
        } else if ("registerAppUpdateListener" == apiName) {
            KonyAppUpdateManager().registerAppUpdateListener(params as Array<Any>)
        } else if ("unRegisterAppUpdateListener" == apiName) {
            // params are ignored here.
            KonyAppUpdateManager().unRegisterAppUpdateListener()
        } else if ("requestHint" == apiName) {
            if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(
                100,
                "Error",
                "Invalid arguments for kony.gms.$apiName"
            )
            HintManager().requestHint(params)
        }

        KonyApplication.getLogger().log(1, "JSGMSLib", " EXIT kony.gms.$apiName")
        return ret
    }

    /**
     * The cast is guaranteed by the Function check made before this is posted.
     */
    private fun invokeCallback(resultCallback: Any?) {
        KonyGooglePlayServiceManager().makeGooglePlayServicesAvailable(resultCallback as Function)
    }

    companion object
}
