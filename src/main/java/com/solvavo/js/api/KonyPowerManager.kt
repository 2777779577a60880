/*
 * Reports whether the app is exempt from battery optimization and opens the system screens that
 * change it. Results reach script code through messages posted to the Lua handler. Each launch
 * method takes an optional Function callback from params[0] and registers an
 * ActivityResultListener under a fixed request code. It then starts the settings activity with
 * that same code. The matching result handler unregisters the listener and posts the callback with
 * what = 7. The request flow adds grantedStatusCode or deniedStatusCode in a Bundle, while the
 * settings flow sends no status.
 */
package com.solvavo.js.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import com.solvavo.android.KonyMain
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaNil
import kotlin.jvm.JvmStatic

object KonyPowerManager {
    /**
     * Request codes tie each activity result to its listener; the 2111 and 2112 status codes are
     * what the callback receives under key0.
     */
    private const val requestIgnoreRequestCode = 6112
    private const val deniedStatusCode = 2112
    private const val settingsRequestCode = 6111
    private const val grantedStatusCode = 2111

    init {
        try {
            Class.forName("")
        } catch (ex: NoClassDefFoundError) {
        } catch (ex: ClassNotFoundException) {
        }
    }

    @JvmStatic
    fun isIgnoringBatteryOptimizations(params: Array<Any?>): Array<Any?>? {
        val result: Boolean
        // Battery optimization exemptions exist from API 23 (M), so older releases report true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = KonyMain.getAppContext().packageName
            val powerManager = KonyMain.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            result = powerManager.isIgnoringBatteryOptimizations(packageName)
        } else {
            result = true
        }
        // Wrapped in a one-element array as the script call's return value.
        return arrayOf(result)
    }
    @JvmStatic
    fun launchBatteryOptimizationSettings(params: Array<Any?>?) {
        var finalCallback : Any? = null
        // Only a Function in the first slot becomes the callback; anything else leaves it null,
        // and executeCallback then posts nothing.
        if (params != null && params.isNotEmpty() && params[0] != LuaNil.nil && params[0] is Function)
            finalCallback = params[0]

        // Below API 23 the method returns without opening anything or calling the callback.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(finalCallback != null) {
                val callback = finalCallback
                val listener = ActivityResultListener { requestCode1, resultCode, data -> onLaunchSettingsResult(callback, requestCode1, resultCode, data) }
                KonyMain.getActivityContext()?.registerActivityResultListener(settingsRequestCode, listener)
            }
            if (KonyMain.getActivityContext() != null) {
                val safe:Intent = Intent()
                safe.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                // The result code of this screen is ignored; onLaunchSettingsResult calls back
                // without a status.
                KonyMain.getActivityContext()?.startActivityForResult(safe,settingsRequestCode)
            } else {
                // With no activity the callback is posted at once, without a status.
                executeCallback(finalCallback)
            }
        }
    }
    @JvmStatic
    fun requestIgnoreBatteryOptimizations(params: Array<Any?>?) {
        var finalCallback : Any? = null
        if (params != null && params.isNotEmpty() && params[0] != LuaNil.nil && params[0] is Function)
            finalCallback = params[0]
        if (KonyMain.getActivityContext() != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(finalCallback != null) {
                val callback = finalCallback
                val listener = ActivityResultListener { requestCode1, resultCode, data -> onRequestIgnoreResult(callback, requestCode1, resultCode, data) }
                KonyMain.getActivityContext()?.registerActivityResultListener(requestIgnoreRequestCode, listener)
            }
            if (KonyMain.getActivityContext() != null) {
                val safe : Intent = Intent()
                safe.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names this app as the one asking for the exemption.
                safe.setData(Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
                KonyMain.getActivityContext()?.startActivityForResult(safe,requestIgnoreRequestCode)
            } else {
                executeCallback(finalCallback,deniedStatusCode)
            }
        }
    }
    private fun onRequestIgnoreResult(finalCallback: Any, requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) {
            // Passing null unregisters the listener, so a later result with the same code does not
            // fire this callback again.
            KonyMain.getActivityContext()!!.registerActivityResultListener(requestCode, null)
        }
        // Other result codes leave the callback uncalled
        when(resultCode) {
            Activity.RESULT_OK -> {
                executeCallback(finalCallback,grantedStatusCode)
            }
            Activity.RESULT_CANCELED -> {
                executeCallback(finalCallback,deniedStatusCode)
            }
        }
    }
    private fun onLaunchSettingsResult(finalCallback: Any, requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext()!!.registerActivityResultListener(requestCode, null)
        }
        executeCallback(finalCallback)
    }
    /**
     * Posts the callback as message what = 7 with no data bundle; a null callback is dropped.
     */
    fun executeCallback(callback: Any?) {
        if (null != callback) {
            val message = Message.obtain()
            message.what = 7
            message.obj = callback
            KonyMain.getLuaHandler().sendMessage(message)
        }
    }
    fun executeCallback(callback: Any?, statusCode: Int) {
        if (null != callback) {
            val message = Message.obtain()
            message.what = 7
            message.obj = callback
            val data = Bundle()
            // The status is stored under key0 alongside keepVKBOpen set to true.
            data.putSerializable("key0", statusCode)
            data.putSerializable("keepVKBOpen", true)
            message.data = data
            KonyMain.getLuaHandler().sendMessage(message)
        }
    }

}
