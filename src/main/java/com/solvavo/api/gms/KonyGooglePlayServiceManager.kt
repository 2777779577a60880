/*
 * Wraps GoogleApiAvailability for a script runtime. It checks Play services availability, turns
 * status codes into strings, drives three user-facing resolution flows (making services available,
 * launching a resolution intent, showing an error dialog) and posts two kinds of error
 * notification. Every public method first checks bIsGmsBaseLibraryAvailable, which the init block
 * sets once. When it is false, the method logs and returns a fallback value or raises
 * GMS_LIBRARY_MISSING. The asynchronous flows store the caller's Function in the shared
 * resultCallback field, and their listeners read that field only when they fire, so a second call
 * that arrives before the first one completes sends the first result to the newer callback.
 * Results reach the script as LuaTable maps with statusCode plus, where relevant, requestCode,
 * resultCode or statusMessage. Activity-result listeners are keyed by requestCode on the current
 * KonyMain activity and cleared by registering null once they have fired.
 */
package com.solvavo.api.gms

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

class KonyGooglePlayServiceManager {
    /**
     * Assigned by each asynchronous API before it does any other work, and read later by the
     * listeners. Because it is lateinit, reading it before any of those APIs has run would throw.
     */
    lateinit var resultCallback: Function
    /**
     * Assigned only when the init block succeeds. With the library missing it stays uninitialized,
     * which is why every method checks the availability flag before touching it.
     */
    lateinit var googleApiAvailability: GoogleApiAvailability
    var bIsGmsBaseLibraryAvailable: Boolean = false

    // GoogleApiAvailability cannot be loaded when the GMS base library is not linked.
    init {
        try {
            googleApiAvailability = GoogleApiAvailability.getInstance()
            bIsGmsBaseLibraryAvailable = true
        } catch (noClassDefFoundError: NoClassDefFoundError) {
            bIsGmsBaseLibraryAvailable = false
        }
    }

    companion object {
        const val TAG: String = "KonyGPlayServiceManager"
        /**
         * Status codes raised to the script callback. They sit in the 2000 range, apart from the
         * 1000-range codes in GMSConstants.
         */
        const val API_NOT_SUPPORTED_IN_BACKGROUND = 2000
        const val RESOLUTION_DIALOG_ACCEPTED = 2001
        const val RESOLUTION_DIALOG_CANCELLED = 2002
        const val RESOLUTION_DIALOG_FAILED = 2003
        const val MAKE_RESOLUTION_CALL_SUCCESS = 2004
        const val MAKE_RESOLUTION_CALL_FAILED = 2005
        const val RAISE_INTENT_SUCCESS = 2006
        const val RAISE_INTENT_FAILED = 2007
        const val GMS_BASE_LIB_UNAVAILABLE_MESSAGE =
            "GMS base client library is not linked with application"
    }

    val isBaseLibraryAvailable: Boolean
        get() = bIsGmsBaseLibraryAvailable

    private fun logInfo(message: String) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, message)
    }

    private fun logError(message: String) {
        KonyApplication.getKonyLoggerInstance().log(2, TAG, message)
    }

    // Reports API_NOT_SUPPORTED_IN_BACKGROUND to the callback when there is no foreground activity.
    private fun reportNoActivityContext(): Boolean {
        // Returns true after reporting, so each caller must return at once. It relies on
        // resultCallback having been set just before the call.
        if (KonyMain.getActContext() == null) {
            val table = LuaTable()
            table.map.put("statusCode", API_NOT_SUPPORTED_IN_BACKGROUND)
            CommonUtil.raiseCallback(table, this.resultCallback)
            return true
        } else {
            return false
        }
    }

    /**
     * Without the base library it returns the fixed GMS_BASE_LIB_UNAVAILABLE_MESSAGE text, so the
     * caller receives a String either way and cannot tell the two cases apart by type.
     */
    fun getStatusString(status: Int): String {
        return if (this.isBaseLibraryAvailable) {
            logInfo("kony.gms.getStatusString() api called with statusCode $status")
            this.googleApiAvailability.getErrorString(status)
        } else {
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
            GMS_BASE_LIB_UNAVAILABLE_MESSAGE
        }
    }

    /**
     * versionCode arrives untyped, and only a Double is used as the minimum version, truncated by
     * toInt (12451000.0 becomes 12451000). Anything else, including null or an Int, falls back to
     * the check without a version.
     */
    fun isGooglePlayServicesAvailable(versionCode: Any?): Int {
        return if (this.isBaseLibraryAvailable) {
            if (versionCode is Double) {
                this.googleApiAvailability.isGooglePlayServicesAvailable(
                    KonyMain.getAppContext(), versionCode.toInt()
                )
            } else {
                this.googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext())
            }
        } else {
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
            // Returned through the same Int as the Play services result, so callers have to
            // compare the value against GMS_LIBRARY_MISSING.
            GMSConstants.GMS_LIBRARY_MISSING
        }
    }

    /**
     * Gives false when the library is missing, which is the same answer as for a status that
     * cannot be resolved.
     */
    fun isUserResolvableError(status: Int): Boolean {
        return if (this.isBaseLibraryAvailable) {
            logInfo("kony.gms.isUserResolvableError() api called with statusCode $status")
            val result = this.googleApiAvailability.isUserResolvableError(status)
            result
        } else {
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
            false
        }
    }

    /**
     * Stores the callback and bails out with API_NOT_SUPPORTED_IN_BACKGROUND when no activity is
     * in front. Otherwise the Task listeners later report MAKE_RESOLUTION_CALL_SUCCESS, or
     * MAKE_RESOLUTION_CALL_FAILED with the exception message.
     */
    fun makeGooglePlayServicesAvailable(callback: Function) {
        if (this.isBaseLibraryAvailable) {
            // Must be set before reportNoActivityContext runs, because that helper reads this
            // field to report the background error.
            resultCallback = callback
            if (reportNoActivityContext()) {
                logError("kony.gms.makeGooglePlayServicesAvailable api call not allowed in the background")
                return
            }

            // The API takes an Activity, and the null case was ruled out just above, so the
            // current context is cast directly.
            val task = googleApiAvailability.makeGooglePlayServicesAvailable(
                KonyMain.getActContext() as Activity
            )
            // A Task also calls listeners that are added after it has already completed, so no
            // outcome is lost by attaching them after the call.
            task.addOnSuccessListener(object : OnSuccessListener<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    val table = LuaTable()
                    table.map.put("statusCode", MAKE_RESOLUTION_CALL_SUCCESS)
                    CommonUtil.raiseCallback(table, resultCallback)
                    KonyApplication.getKonyLoggerInstance().log(
                        0, TAG, "kony.gms.makeGooglePlayServicesAvailable api call successful"
                    )
                }
            })
            task.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    val table = LuaTable()
                    table.map.put("statusCode", MAKE_RESOLUTION_CALL_FAILED)
                    table.map.put("statusMessage", e.message)
                    CommonUtil.raiseCallback(table, resultCallback)
                    KonyApplication.getKonyLoggerInstance().log(
                        0, TAG, "kony.gms.makeGooglePlayServicesAvailable api call failure"
                    )
                }
            })
        } else {
            // The callback argument is used directly here because resultCallback is never assigned
            // on this path.
            val table = LuaTable()
            table.map.put("statusCode", GMSConstants.GMS_LIBRARY_MISSING)
            CommonUtil.raiseCallback(table, callback)
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
        }
    }

    /**
     * Launches the Play services resolution PendingIntent for status and reports the outcome
     * through the callback. Every result table it raises carries requestCode.
     */
    fun raiseGooglePlayErrorResolutionIntent(
        status: Int,
        requestCode: Int,
        callback: Function
    ) {
        if (this.isBaseLibraryAvailable) {
            resultCallback = callback
            logInfo("kony.gms.raiseGooglePlayErrorResolutionIntent() api called with statusCode $status")
            if (reportNoActivityContext()) {
                logError("kony.gms.raiseGooglePlayErrorResolutionIntent api call not allowed in the background")
                return
            }

            try {
                // A null return means the status has no resolution, and that case is handled below
                // as RAISE_INTENT_FAILED.
                val pendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(
                    KonyMain.getActContext() as Context, status, requestCode
                )
                if (pendingIntent != null) {
                    // The launch uses no fill-in intent and zero flags, and the activity result
                    // comes back under requestCode to the listener registered next.
                    KonyMain.getActContext().startIntentSenderForResult(
                        pendingIntent.intentSender, requestCode, null, 0, 0, 0
                    )
                    (KonyMain.getActContext() as KonyMain).registerActivityResultListener(
                        requestCode,
                        { requestCode, resultCode, data ->
                            val table = LuaTable()
                            // The lambda parameters shadow the outer requestCode, so the value
                            // reported is the one the activity delivered.
                            table.map.put("requestCode", requestCode)
                            // SUCCESS only means the intent ran and returned; the script must
                            // inspect resultCode to learn whether the user actually resolved the
                            // problem.
                            table.map.put("statusCode", RAISE_INTENT_SUCCESS)
                            table.map.put("resultCode", resultCode)
                            // After the callback, the listener for this requestCode is cleared
                            // with null so that it fires only once.
                            CommonUtil.raiseCallback(table, resultCallback)
                            (KonyMain.getActContext() as KonyMain).registerActivityResultListener(
                                requestCode, null
                            )
                        })
                } else {
                    // With no PendingIntent nothing was launched or registered, so only the
                    // failure is reported.
                    val table = LuaTable()
                    table.map.put("requestCode", requestCode)
                    table.map.put("statusCode", RAISE_INTENT_FAILED)
                    table.map.put("statusMessage", "PendingIntent is null")
                    CommonUtil.raiseCallback(table, resultCallback)
                    logError("kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed due to null PendingIntent")
                }
            } catch (e: Exception) {
                // Any exception thrown inside the try, including a failed cast of the current
                // activity, is reported as RAISE_INTENT_FAILED with its message.
                val table = LuaTable()
                table.map.put("requestCode", requestCode)
                table.map.put("statusCode", RAISE_INTENT_FAILED)
                table.map.put("statusMessage", e.message)
                CommonUtil.raiseCallback(table, resultCallback)
                logError("kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed with an exception " + e.message)
            }
        } else {
            // The library-missing path also includes requestCode, so the script can match this
            // result to its request.
            val table = LuaTable()
            table.map.put("requestCode", requestCode)
            table.map.put("statusCode", GMSConstants.GMS_LIBRARY_MISSING)
            CommonUtil.raiseCallback(table, callback)
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
        }
    }

    /**
     * Shows the GMS error dialog for status. It reports RESOLUTION_DIALOG_ACCEPTED with the
     * activity resultCode, RESOLUTION_DIALOG_CANCELLED when the user cancels, or
     * RESOLUTION_DIALOG_FAILED when no dialog exists.
     */
    fun showResolutionDialog(status: Int, requestCode: Int, callback: Function) {
        if (this.isBaseLibraryAvailable) {
            resultCallback = callback
            logInfo("kony.gms.showResolutionDialog() api called with statusCode $status")
            if (reportNoActivityContext()) {
                logError("kony.gms.showResolutionDialog api call not allowed in the background")
                return
            }

            // getErrorDialog returns null for a status it has no dialog for. The cancel listener
            // is supplied at creation, so it is in place before the dialog is shown.
            val errorDialog = googleApiAvailability.getErrorDialog(
                KonyMain.getActContext() as Activity,
                status,
                requestCode,
                object : DialogInterface.OnCancelListener {
                    // Cancelling also clears the requestCode listener registered below, so a later
                    // activity result under this code is not reported as accepted.
                    override fun onCancel(dialogInterface: DialogInterface?) {
                        val table = LuaTable()
                        table.map.put("requestCode", requestCode)
                        table.map.put("statusCode", RESOLUTION_DIALOG_CANCELLED)
                        CommonUtil.raiseCallback(table, resultCallback)
                        (KonyMain.getActContext() as KonyMain).registerActivityResultListener(
                            requestCode, null
                        )
                    }
                })
            // The result listener is registered before show, so the activity result from the
            // dialog's resolution flow has a receiver waiting.
            if (errorDialog != null) {
                (KonyMain.getActContext() as KonyMain).registerActivityResultListener(
                    requestCode,
                    { callBackRequestCode, resultCode, data ->
                        val table = LuaTable()
                        // ACCEPTED is reported for any result that arrives, so resultCode is what
                        // separates success from failure.
                        table.map.put("statusCode", RESOLUTION_DIALOG_ACCEPTED)
                        table.map.put("resultCode", resultCode)
                        table.map.put("requestCode", callBackRequestCode)
                        CommonUtil.raiseCallback(table, resultCallback)
                        (KonyMain.getActContext() as KonyMain).registerActivityResultListener(
                            callBackRequestCode, null
                        )
                    })
                errorDialog.show()
            } else {
                // A null dialog is treated as an invalid status code; no listener was registered,
                // so nothing needs clearing.
                val table = LuaTable()
                table.map.put("requestCode", requestCode)
                table.map.put("statusCode", RESOLUTION_DIALOG_FAILED)
                table.map.put("statusMessage", "Invalid status code")
                CommonUtil.raiseCallback(table, resultCallback)
                logInfo("kony.gms.showResolutionDialog() api failed with invalid status code $status")
            }
        } else {
            val table = LuaTable()
            table.map.put("requestCode", requestCode)
            table.map.put("statusCode", GMSConstants.GMS_LIBRARY_MISSING)
            CommonUtil.raiseCallback(table, callback)
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
        }
    }

    /**
     * Uses the application context, so it needs no foreground activity and no callback. It returns
     * true once the call is made, not whether a notification was actually shown.
     */
    fun showErrorNotification(status: Int): Boolean {
        if (this.isBaseLibraryAvailable) {
            logInfo("kony.gms.showErrorNotification() api called with statusCode $status")
            googleApiAvailability.showErrorNotification(KonyMain.getAppContext(), status)
            return true
        } else {
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
            return false
        }
    }

    /**
     * Builds its own notification around the resolution PendingIntent, so the caller chooses the
     * channel, id, priority, title and text. It returns true only when notify is reached.
     */
    fun showCustomErrorNotification(
        status: Int,
        channedId: String,
        notificationId: Int,
        priority: Int,
        title: String,
        text: String
    ): Boolean {
        if (this.isBaseLibraryAvailable) {
            val currentContext: Context = KonyMain.getAppContext()
            logInfo("kony.gms.showCustomErrorNotification() api called with statusCode $status")
            try {
                // This overload takes a ConnectionResult built from status rather than the bare
                // code.
                val pendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(
                    currentContext, ConnectionResult(status)
                )
                if (pendingIntent != null) {
                    val mNotificationManager = currentContext
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notification channels exist only from API 26. On older devices the channel
                    // id is still handed to the builder, but no channel is created.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // priority is passed as the channel importance, so it has to be one of the
                        // NotificationManager importance values.
                        val notificationChannel = NotificationChannel(
                            channedId, "PlayServicesError", priority
                        )
                        mNotificationManager.createNotificationChannel(notificationChannel)
                    }


                    val mBuilder = NotificationCompat.Builder(currentContext, channedId)
                    mBuilder.setContentTitle(title)
                    // The small icon is looked up by name among the app's drawables, and
                    // getIdentifier returns 0 when no drawable matches.
                    mBuilder.setSmallIcon(
                        currentContext.getResources().getIdentifier(
                            KonyMain.getAppIconName(), "drawable", currentContext.getPackageName()
                        )
                    )
                    mBuilder.setContentText(text)
                    mBuilder.setContentIntent(pendingIntent)
                    // Notifying again with the same notificationId updates the existing
                    // notification instead of adding a new one.
                    mNotificationManager.notify(notificationId, mBuilder.build())
                    return true
                } else {
                    logError("kony.gms.showCustomErrorNotification api call failed due to null PendingIntent")
                }
            } catch (e: Exception) {
                logError("kony.gms.showCustomErrorNotification api call failed with an exception " + e.message)
            }
        } else {
            logError(GMS_BASE_LIB_UNAVAILABLE_MESSAGE)
        }

        // Reached when the library is missing, the PendingIntent is null or any exception is
        // thrown, and all of these are reported as false.
        return false
    }
}
