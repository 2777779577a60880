/*
 * Wraps Google Play services availability checks for the script layer and reports outcomes as
 * LuaTable responses sent through CommonUtil.raiseCallback. The constructor decides once whether
 * the library can be loaded. Each public method branches on that flag: without the library it
 * returns a fallback value or sends a statusCode of 1007. The interactive methods store the
 * caller's Function in resultCallback first, because the activity-context check, the dialog cancel
 * listener and the companion result handlers all read it later. Dialog and intent flows register
 * an ActivityResultListener under the request code, and register null for that code once a
 * response has been sent.
 */
package app.bridge

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

class GmsServiceManager {
    /**
     * Assigned only when getInstance succeeds in init, and read only behind a gmsAvailable check.
     */
    lateinit var googleApiAvailability: GoogleApiAvailability
    /**
     * Holds the callback of the most recent showResolutionDialog, makeGooglePlayServicesAvailable
     * or raiseErrorResolutionIntent call. A response that arrives later for an earlier call goes
     * to whatever callback is stored here at that moment.
     */
    lateinit var resultCallback: Function
    private var gmsAvailable = false

    /**
     * If the Play services classes cannot be loaded, getInstance throws NoClassDefFoundError.
     * Catching it leaves gmsAvailable false and googleApiAvailability unassigned, which is why
     * every other method tests the flag before touching the instance.
     */
    init {
        try {
            googleApiAvailability = GoogleApiAvailability.getInstance()
            gmsAvailable = true
        }catch (exp:NoClassDefFoundError){
            gmsAvailable = false
        }
    }
    fun isGmsAvailable(): Boolean {
        return gmsAvailable
    }

    /**
     * Returns the library's status code for the app context. A Double minApkVersion is truncated
     * by toInt, so 12.9 becomes 12. Any other type, including null, uses the overload without a
     * minimum version.
     */
    fun getPlayServicesStatus(minApkVersion: Any?): Int {
        if (gmsAvailable) {
            return if (minApkVersion is Double) googleApiAvailability!!.isGooglePlayServicesAvailable(KonyMain.getAppContext(), minApkVersion.toInt()) else googleApiAvailability!!.isGooglePlayServicesAvailable(KonyMain.getAppContext())
        } else {
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            // 1007 is the fixed status this class reports whenever the library is not loaded, both
            // here and in callback responses.
            return 1007
        }
    }

    /**
     * Returns false without the library, so callers cannot tell a missing library from an
     * unresolvable status.
     */
    fun isResolvableStatus(statusCode: Int): Boolean {
        val isResolvable: Boolean
        if (gmsAvailable) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.isUserResolvableError() api called with statusCode $statusCode")
            isResolvable = googleApiAvailability!!.isUserResolvableError(statusCode)
        } else {
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            isResolvable = false
        }
        return isResolvable
    }

    /**
     * Shows the library's error dialog and answers through callback with one response. The
     * statusCode is 2001 plus the resultCode when the resolution activity returns, 2002 if the
     * dialog is cancelled, 2003 if no dialog is produced, 2000 if there is no activity context,
     * and 1007 without the library.
     */
    fun showResolutionDialog(statusCode: Int, requestCode: Int, callback: Function) {
        if (gmsAvailable) {
            resultCallback = callback
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api called with statusCode $statusCode")
            // Must come after the resultCallback assignment, because this check itself sends the
            // 2000 response through resultCallback.
            if (isActContextMissing) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog api call not allowed in the background")
                return
            }

            val dialog = googleApiAvailability!!.getErrorDialog(KonyMain.getActContext(), statusCode, requestCode, ResolutionCancelListener(requestCode, this))
            if (dialog != null) {
                // Registered before show, so the result of the activity started from the dialog
                // reaches onResolutionResult under the same requestCode.
                val listener = ActivityResultListener{ reqCode, resCode, data -> onResolutionResult(this@GmsServiceManager, reqCode, resCode, data) }
                KonyMain.getActContext().registerActivityResultListener(requestCode, listener)
                dialog.show()
            } else {
                // A null dialog is reported as 2003 with the message "Invalid status code", and no
                // listener is registered.
                val response = LuaTable()
                response.map.put("requestCode", requestCode)
                response.map.put("statusCode", GmsServiceManager.ERROR_INVALID_STATUS_CODE)
                response.map.put("statusMessage", "Invalid status code")
                CommonUtil.raiseCallback(response, resultCallback)
                KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api failed with invalid status code $statusCode")
            }
        } else {
            // The callback argument is used directly here because resultCallback is not assigned
            // on this path.
            val response = LuaTable()
            response.map.put("requestCode", requestCode)
            response.map.put("statusCode", 1007)
            CommonUtil.raiseCallback(response, callback)
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * Asks the library to make itself usable from the current activity. The returned Task answers
     * asynchronously with 2004 on success, or with 2005 and the exception message on failure.
     */
    fun makeGooglePlayServicesAvailable(callback: Function) {
        if (gmsAvailable) {
            resultCallback = callback
            if (isActContextMissing) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call not allowed in the background")
                return
            }

            val task = googleApiAvailability!!.makeGooglePlayServicesAvailable(KonyMain.getActContext())
            task.addOnSuccessListener(OnSuccessListener{ onMakeAvailableSuccess(this@GmsServiceManager, it) })
            task.addOnFailureListener(OnFailureListener { onMakeAvailableFailure(this@GmsServiceManager, it) })
        } else {
            val response = LuaTable()
            response.map.put("statusCode", 1007)
            CommonUtil.raiseCallback(response, callback)
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * Returns true once the library call is made, and false without the library.
     */
    fun showErrorNotification(statusCode: Int): Boolean {
        if (gmsAvailable) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showErrorNotification() api called with statusCode $statusCode")
            googleApiAvailability!!.showErrorNotification(KonyMain.getAppContext(), statusCode)
            return true
        } else {
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
        return false
    }

    /**
     * Returns the not-linked message as text when the library is missing, so callers get a string
     * in both branches.
     */
    fun getStatusString(statusCode: Int): String {
        if (gmsAvailable) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.getStatusString() api called with statusCode $statusCode")
            return googleApiAvailability!!.getErrorString(statusCode)
        } else {
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
        return "GMS base client library is not linked with application"
    }

    /**
     * Posts a notification whose tap runs the library's resolution PendingIntent for statusCode.
     * It returns true only after notify. A null PendingIntent or any exception while building or
     * posting is logged and gives false. Reusing a notificationID replaces the earlier
     * notification that has that ID.
     */
    fun showCustomErrorNotification(statusCode: Int, channedId: String, notificationID: Int, importance: Int, title: String, text: String): Boolean {
        if (gmsAvailable) {
            val activityContext = KonyMain.getAppContext()
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification() api called with statusCode $statusCode")
            try {
                // Uses the app context rather than the activity, so no activity check is made
                // here. The status code is wrapped in a ConnectionResult for this overload.
                val pendingIntent = googleApiAvailability!!.getErrorResolutionPendingIntent(activityContext, ConnectionResult(statusCode))
                if (pendingIntent != null) {
                    val mNotificationManager = activityContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Android O requires a Notification Channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Channels exist only from Android O. On older versions channedId still
                        // goes to the builder, but no channel is created. The channel name is
                        // fixed, and importance is passed through unchanged.
                        val channel = NotificationChannel(channedId, "PlayServicesError", importance)

                        // Create the channel for the notification
                        mNotificationManager.createNotificationChannel(channel)
                    }
                    val mBuilder = NotificationCompat.Builder(activityContext, channedId)
                    mBuilder.setContentTitle(title)
                    // Looks up a drawable with the app icon's name in this package. If none
                    // exists, getIdentifier returns 0 and that value is passed to setSmallIcon.
                    val app_icon = activityContext.resources.getIdentifier(KonyMain.getAppIconName(), "drawable", activityContext.packageName)
                    mBuilder.setSmallIcon(app_icon)
                    mBuilder.setContentText(text)
                    mBuilder.setContentIntent(pendingIntent)
                    mNotificationManager.notify(notificationID, mBuilder.build())
                    return true
                } else {
                    KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed due to null PendingIntent")
                }
            } catch (e: Exception) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed with an exception " + e.message)
            }

        } else {
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
        return false
    }

    /**
     * Launches the library's resolution PendingIntent for a result, then answers with 2006 plus
     * the resultCode when the activity returns. A null PendingIntent or a thrown exception answers
     * 2007, a missing activity context 2000, and a missing library 1007.
     */
    fun raiseErrorResolutionIntent(statusCode: Int, requestCode: Int, callback: Function) {
        if (gmsAvailable) {
            resultCallback = callback
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api called with statusCode $statusCode")
            if (isActContextMissing) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent api call not allowed in the background")
                return
            }

            try {
                val pendingIntent = googleApiAvailability!!.getErrorResolutionPendingIntent(KonyMain.getActContext(), statusCode, requestCode)
                if (pendingIntent != null) {
                    // The requestCode passed here is the same key the listener is registered
                    // under, which is how the returned result is matched to
                    // onErrorResolutionResult.
                    KonyMain.getActContext().startIntentSenderForResult(pendingIntent.intentSender, requestCode, null, 0, 0, 0)
                    val listener = ActivityResultListener{ reqCode, resCode, data -> onErrorResolutionResult(this@GmsServiceManager, reqCode, resCode, data) }
                    KonyMain.getActContext().registerActivityResultListener(requestCode, listener)
                } else {
                    val response = LuaTable()
                    response.map.put("requestCode", requestCode)
                    response.map.put("statusCode", GmsServiceManager.ERROR_NULL_PENDING_INTENT)
                    response.map.put("statusMessage", "PendingIntent is null")
                    CommonUtil.raiseCallback(response, resultCallback)
                    KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed due to null PendingIntent")
                }
            } catch (e: Exception) {
                // An exception gets the same 2007 status as a null PendingIntent, but with the
                // exception message as statusMessage.
                val response = LuaTable()
                response.map.put("requestCode", requestCode)
                response.map.put("statusCode", GmsServiceManager.ERROR_NULL_PENDING_INTENT)
                response.map.put("statusMessage", e.message)
                CommonUtil.raiseCallback(response, resultCallback)
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed with an exception " + e.message)
            }

        } else {
            val response = LuaTable()
            response.map.put("requestCode", requestCode)
            response.map.put("statusCode", 1007)
            CommonUtil.raiseCallback(response, callback)
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * This getter has a side effect. Each read checks the activity context, and when it is null
     * sends a 2000 response through resultCallback before returning true, so resultCallback must
     * already be assigned.
     */
    private val isActContextMissing: Boolean
        get() {
            if (KonyMain.getActContext() == null) {
                val response = LuaTable()
                response.map.put("statusCode", GmsServiceManager.ERROR_ACTIVITY_CONTEXT_MISSING)
                CommonUtil.raiseCallback(response, resultCallback)
                return true
            } else {
                return false
            }
        }

    /**
     * Runs when the error dialog is cancelled and sends 2002 to the manager's current
     * resultCallback.
     */
    private class ResolutionCancelListener(private val requestCode: Int, private val instance: GmsServiceManager) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            val response = LuaTable()
            response.map.put("requestCode", requestCode)
            response.map.put("statusCode", ERROR_RESOLUTION_REQUEST_CANCEL)
            CommonUtil.raiseCallback(response, instance.resultCallback)
            // Registers null for this requestCode, the same step the result handlers take after
            // replying.
            KonyMain.getActContext().registerActivityResultListener(requestCode, null)
        }

    }

    /**
     * Codes 2000 to 2007 share one range for good and bad outcomes. Despite the ERROR prefix,
     * 2001, 2004 and 2006 report delivered results, and the callback reads statusCode to tell them
     * apart.
     */
    companion object {
        // Dialog Return error codes
        private const val ERROR_RESOLUTION_REQUEST_SUCCESS = 2001
        private const val ERROR_RESOLUTION_REQUEST_CANCEL = 2002
        private const val ERROR_INVALID_STATUS_CODE = 2003
        private const val ERROR_MAKE_AVAILABLE_SUCCESS = 2004 // Success
        private const val ERROR_MAKE_AVAILABLE_FAILURE = 2005 // Failure
        private const val ERROR_RESOLUTION_RESULT = 2006 // PendingIntent result
        private const val ERROR_NULL_PENDING_INTENT = 2007
        private const val ERROR_ACTIVITY_CONTEXT_MISSING = 2000

        private const val TAG = "KonyGPlayServiceManager"

        /**
         * Reports any returned resultCode under 2001. For example, requestCode 9000 with
         * resultCode 0 gives {requestCode: 9000, statusCode: 2001, resultCode: 0}.
         */
        private fun onResolutionResult(instance: GmsServiceManager, requestCode: Int, resultCode: Int, data: Intent?) {
            val response = LuaTable()
            response.map.put("requestCode", requestCode)
            response.map.put("statusCode", ERROR_RESOLUTION_REQUEST_SUCCESS)
            response.map.put("resultCode", resultCode)
            CommonUtil.raiseCallback(response, instance.resultCallback)
            KonyMain.getActContext().registerActivityResultListener(requestCode, null)
        }

        /**
         * Same shape as onResolutionResult, but marked 2006 so the caller can tell an
         * intent-launched resolution from a dialog-launched one.
         */
        private fun onErrorResolutionResult(instance: GmsServiceManager, requestCode: Int, resultCode: Int, data: Intent?) {
            val response = LuaTable()
            response.map.put("requestCode", requestCode)
            response.map.put("statusCode", ERROR_RESOLUTION_RESULT)
            response.map.put("resultCode", resultCode)
            CommonUtil.raiseCallback(response, instance.resultCallback)
            KonyMain.getActContext().registerActivityResultListener(requestCode, null)
        }

        /**
         * The success response carries only statusCode 2004 and has no requestCode.
         */
        private fun onMakeAvailableSuccess(instance: GmsServiceManager, aVoid: Void?) {
            val response = LuaTable()
            response.map.put("statusCode", ERROR_MAKE_AVAILABLE_SUCCESS)
            CommonUtil.raiseCallback(response, instance.resultCallback)
            KonyApplication.getInstance().log(0, TAG, "kony.gms.makeGooglePlayServicesAvailable api call successful")
        }

        /**
         * The failure response pairs 2005 with the exception message, which may be null.
         */
        private fun onMakeAvailableFailure(instance: GmsServiceManager, exception: Exception) {
            val response = LuaTable()
            response.map.put("statusCode", ERROR_MAKE_AVAILABLE_FAILURE)
            response.map.put("statusMessage", exception.message)
            CommonUtil.raiseCallback(response, instance.resultCallback)
            KonyApplication.getInstance().log(0, TAG, "kony.gms.makeGooglePlayServicesAvailable api call failure")
        }

    }

}
