/*
 * Lets scripts query and change whether the app is exempt from battery optimization. Both settings
 * methods register an ActivityResultListener under a fixed request code, then start the settings
 * screen for result with that same code. When the result arrives, the listener clears itself and
 * posts the script callback through the Lua handler. The real check and both screens run only on
 * API 23 and above; below that the query reports true and the settings calls do nothing.
 */
package app.bridge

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

object BatteryOptimizationBridge {
    @JvmStatic
    fun isIgnoringBatteryOptimizations(params: Array<Any?>): Array<Any?> {
        // Starts at true, so devices below API 23, where no per-app exemption check is made,
        // report as exempt.
        var isIgnoringOptimizations = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName: String = KonyMain.getAppContext().packageName
            val manager: PowerManager = KonyMain.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            isIgnoringOptimizations = manager.isIgnoringBatteryOptimizations(packageName)
        }
        val returnThis = arrayOf<Any?>(isIgnoringOptimizations)
        return returnThis
    }

    @JvmStatic
    fun openBatteryOptimizationSettings(params: Array<Any?>?) {
        var callback: Any? = null
        // Only a Function in the first slot is kept; anything else, including LuaNil.nil, leaves
        // callback null, and then no notification is ever sent.
        if (params != null && params.size >= 1 && params[0] !== LuaNil.nil && params[0] is Function) {
            callback = params[0]
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var activityResultListener: ActivityResultListener? = null
            if (callback != null) {
                val finalCallback: Any? = callback
                // Wraps the callback so the request code and result reach onBatterySettingsResult.
                activityResultListener = ActivityResultListener { given0: Int, given1: Int, given2: Intent? -> onBatterySettingsResult(finalCallback, given0, given1, given2) }
                if (KonyMain.getActivityContext() != null) {
                    val konyMainInstance = KonyMain.getActivityContext()
                    // Registered before startActivityForResult so the listener for 6111 is in
                    // place when the result is delivered.
                    konyMainInstance.registerActivityResultListener(6111, activityResultListener)
                }
            }
            if (KonyMain.getActivityContext() != null) {
                val intent = Intent()
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                KonyMain.getActivityContext().startActivityForResult(intent, 6111)
            } else {
                // With no activity the screen cannot open, so the callback is posted at once,
                // without a status code.
                notifyCallback(callback)
            }
        }
    }

    /**
     * Registering null under the same request code clears the listener; resultCode is not
     * inspected, so any return raises the callback without a code.
     */
    private fun onBatterySettingsResult(finalCallback: Any?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        }
        notifyCallback(finalCallback)
    }

    @JvmStatic
    fun requestBatteryOptimizationPermission(params: Array<Any?>?) {
        var callback: Any? = null
        if (params != null && params.size >= 1 && params[0] !== LuaNil.nil && params[0] is Function) {
            callback = params[0]
        }
        // Activity and API level are checked together; if either fails, nothing starts and no
        // callback is raised.
        if (KonyMain.getActivityContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var activityResultListener: ActivityResultListener? = null
            if (callback != null) {
                val finalCallback: Any? = callback
                activityResultListener = ActivityResultListener { given0: Int, given1: Int, given2: Intent? -> onPermissionResult(finalCallback, given0, given1, given2) }
                if (KonyMain.getActivityContext() != null) {
                    val konyMainInstance = KonyMain.getActivityContext()
                    konyMainInstance.registerActivityResultListener(6112, activityResultListener)
                }
            }
            if (KonyMain.getActivityContext() != null) {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                val packageName: String = KonyMain.getAppContext().packageName
                // The package URI names this app, so the system request concerns this app only.
                intent.data = Uri.parse("package:$packageName")
                KonyMain.getActivityContext().startActivityForResult(intent, 6112)
            } else {
                // Reported as 2112, the same code a cancelled request gets.
                notifyCallbackWithCode(callback, 2112)
            }
        }
    }

    /**
     * Result mapping: RESULT_OK gives 2111 and RESULT_CANCELED gives 2112; any other result code
     * clears the listener but raises no callback.
     */
    private fun onPermissionResult(finalCallback: Any?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        }
        when (resultCode) {
            Activity.RESULT_OK -> {
                notifyCallbackWithCode(finalCallback, 2111)
            }
            Activity.RESULT_CANCELED -> {
                notifyCallbackWithCode(finalCallback, 2112)
            }
        }
    }

    /**
     * Does nothing for a null callback; the message is taken from the shared pool and sent with no
     * data Bundle.
     */
    fun notifyCallback(callback: Any?) {
        if (callback != null) {
            val msg = Message.obtain()
            // what = 7 with the callback in obj is how these callbacks are handed to KonyMain.getLuaHandler()
            // for delivery; both notify methods use it.
            msg.what = 7
            msg.obj = callback
            KonyMain.getLuaHandler().sendMessage(msg)
        }
    }

    fun notifyCallbackWithCode(callback: Any?, statusCode: Int) {
        if (callback != null) {
            val msg = Message.obtain()
            msg.what = 7
            msg.obj = callback
            val data = Bundle()
            // The status code goes under "key0" and "keepVKBOpen" is set to true, unlike
            // notifyCallback, which attaches no Bundle.
            data.putSerializable("key0", statusCode)
            data.putSerializable("keepVKBOpen", true)
            msg.data = data
            KonyMain.getLuaHandler().sendMessage(msg)
        }
    }
}
