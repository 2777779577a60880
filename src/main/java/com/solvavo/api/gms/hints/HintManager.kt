/*
 * Offers Lua scripts a Google Play services picker for the user's email address or phone number
 * and returns the choice through a Lua callback. requestHint validates the Lua argument table,
 * stores the callback on the instance, checks that the auth library and Play services are usable,
 * builds a HintRequest and launches the picker with its own request code. A listener registered
 * under that code passes the activity result to onHintResult, which unregisters it, lowers the
 * shared pending count, maps the result code and calls the stored callback. Argument problems are
 * thrown as LuaError, while the environment failures checked here are reported through the
 * callback as a statusCode.
 */
package com.solvavo.api.gms.hints

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

internal class HintManager {

    /**
     * Set on each requestHint call and read only when the result arrives, so a second request on
     * the same instance before the first returns replaces the function that the first result is
     * delivered to.
     */
    private var callback: Any? = null

    /**
     * Probes for the HintRequest class by name, so a missing play-services-auth dependency becomes
     * a logged false return that requestHint reports as status 7010.
     */
    private fun isAuthLibraryAvailable(): Boolean {
        val isAvailable: Boolean
        try {
            Class.forName("com.google.android.gms.auth.api.credentials.HintRequest")
            isAvailable = true
        } catch (e: ClassNotFoundException) {

            KonyApplication.getKonyLoggerInstance().log(0, logTag, "play-services-auth library is missing")
            return false
        }
        return isAvailable
    }

    /**
     * Yields the GoogleApiAvailability status, where 0 means usable; it stays 1007 when the GMS
     * classes cannot be loaded and becomes -1 when any other exception is thrown.
     */
    private fun checkPlayServicesAvailability(): Int {
        // 1007 is reported when the GMS library itself is not present
        var status = 1007
        try {
            status = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(KonyMain.getAppContext())
        } catch (nClassDef: NoClassDefFoundError) {
        } catch (ex: Exception) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, ex.message)
            status = -1
        }

        return status
    }

    /**
     * When no activity context exists, nothing is registered, and the picker result for this code
     * cannot reach onHintResult.
     */
    private fun registerResultListener(requestCode: Int) {
        val gmsListener = object : ActivityResultListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                onHintResult(this@HintManager, requestCode, resultCode, data)
            }

        }
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().registerActivityResultListener(requestCode, gmsListener)
        }
    }

    /**
     * params[0] must be a Lua table with a non-empty hintTypes list of 7014 (email) or 7015
     * (phone) values and a callback function, plus an optional showCancelButton; for example,
     * hintTypes {7014, 7015} enables both identifier kinds on one picker.
     */
    @Throws(LuaError::class)
    fun requestHint(params: Array<Any?>) {
        var statusCode = -1
        var errorCode = -1
        val hintTypes: LuaTable
        val result: LuaTable

        val hintTypesValue = (params[0] as LuaTable).getTable("hintTypes")
        callback = (params[0] as LuaTable).getTable("callback")
        if (hintTypesValue is LuaTable) {
            hintTypes = hintTypesValue

            // The callback has already been stored at this point, so a rejected call still
            // replaces the instance's earlier callback.
            if (hintTypes.size() == 0 || callback !is Function) {
                throw LuaError(101, "Error",
                        "Invalid mandatory arguments for kony.gms.requestHint()")
            }

            if (!isAuthLibraryAvailable()) {
                result = LuaTable()
                statusCode = authLibraryMissingCode
                result.setTable("statusCode", statusCode)
                CommonUtil.raiseCallback(result, callback as Function)
                return
            }

            errorCode = checkPlayServicesAvailability()
            // 1007 is passed through as the statusCode itself, while any other non-zero status
            // becomes statusCode 1008 with the raw value in GMSErrorCode; for example, a status of
            // 2 (update required) yields {statusCode=1008, GMSErrorCode=2}.
            if (errorCode == 1007) {
                result = LuaTable()
                result.setTable("statusCode", errorCode)
                CommonUtil.raiseCallback(result, callback as Function)
                return
            } else if (errorCode != 0) {
                // Play services present but not usable
                result = LuaTable()
                result.setTable("statusCode", 1008)
                result.setTable("GMSErrorCode", errorCode)
                CommonUtil.raiseCallback(result, callback as Function)
                return
            }

            val builder = HintRequest.Builder()
            for (hintType in hintTypes.`list`) {
                val type = CommonUtil.getConvertedParamValue(hintType, 1)
                        ?: throw LuaError(102, "Error",
                                StringBuilder().append("Invalid value : ").append(hintType)
                                        .append("  passed in mandatory field : hintTypes for kony.gms.requestHint()").toString())

                // Lua numbers arrive as Double and are truncated, so 7014.0 selects email, and
                // 7014.9 also truncates to 7014 and selects email; any other integer is rejected
                // with code 102.
                when ((type as Double).toInt()) {
                    emailHintType -> builder.setEmailAddressIdentifierSupported(true)
                    phoneHintType -> builder.setPhoneNumberIdentifierSupported(true)
                    else -> {
                        throw LuaError(102, "Error",
                                StringBuilder().append("Invalid value : ").append(hintType)
                                        .append("  passed in mandatory field : hintTypes for kony.gms.requestHint()").toString())
                    }
                }
            }

            // When the converted value is null, the picker falls back to showing its cancel
            // button.
            var showCancelButton = CommonUtil.getStrictBooleanValue((params[0] as LuaTable).getTable("showCancelButton")) as Boolean?

            if (showCancelButton == null) {
                showCancelButton = true
            }
            builder.setHintPickerConfig(CredentialPickerConfig.Builder()
                    .setShowCancelButton(showCancelButton).build())

            val requestCode: Int
            // The code is HINT_REQUEST_CODE plus the current pending count, so two outstanding
            // requests get offsets 1 and 2; onHintResult lowers the count, so the codes are reused
            // after the results arrive.
            synchronized(pendingRequestCount) {
                pendingRequestCount++
                requestCode = KonyMain.HINT_REQUEST_CODE + pendingRequestCount
            }
            registerResultListener(requestCode)
            if (KonyMain.getActivityContext() == null) {
                result = LuaTable()
                statusCode = activityUnavailableCode
                result.setTable("statusCode", statusCode)
                CommonUtil.raiseCallback(result, callback as Function)
                return
            } else {
                // The picker's outcome comes back through the listener registered above for
                // requestCode, not through this call.
                val intent = Credentials.getClient(KonyMain.getActivityContext()).getHintPickerIntent(builder.build())
                KonyMain.getActivityContext().startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0)
            }

        } else {
            // A hintTypes value that is not a table is rejected with the same code 101 as an empty
            // list.
            throw LuaError(101, "Error",
                    "Invalid mandatory arguments for kony.gms.requestHint()")
        }
    }


    companion object {

        /**
         * Failures to load the named class are swallowed, so the companion still initializes
         * without it.
         */
        init {

            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba")
            } catch (e: NoClassDefFoundError) {

            } catch (e: ClassNotFoundException) {

            }

        }

        private const val authLibraryMissingCode = 7010
        private const val selectedCode = 7011
        private const val activityUnavailableCode = 7012
        private const val unavailableCode = 7013
        private const val emailHintType = 7014
        private const val phoneHintType = 7015
        private const val logTag = "HintManager"
        private const val hintRequestErrorCode = 1010
        /**
         * Shared by all instances and used only to derive request codes.
         */
        private var pendingRequestCount: Int = 0
        private val resultCodeMap: Map<Int, Int>

        init {
            // Activity result codes are mapped to Lua status codes: RESULT_CANCELED (0) becomes
            // 7012, RESULT_OK (-1) becomes 7011, and 1002 becomes 7013.
            resultCodeMap = mapOf(Activity.RESULT_CANCELED to activityUnavailableCode,
                    Activity.RESULT_OK to selectedCode,
                    1002 to unavailableCode)

        }


        /**
         * Unregisters the listener for this request code before building the result, so a repeated
         * result for the same code is not handled twice.
         */
        private fun onHintResult(hintManager: HintManager, requestCode: Int, resultCode: Int, data: Intent?) {
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
            }

            synchronized(pendingRequestCount) {
                pendingRequestCount--
            }

            //Build value of selected hint retrieved from Google account of user.
            var selectedHint: LuaTable? = null
            // selectedHint stays null unless the picker returned RESULT_OK with data; if the
            // Credential extra is absent, each field is set to null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential = data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                selectedHint = LuaTable()
                selectedHint.setTable("id", credential?.id)
                selectedHint.setTable("userFullName", credential?.name)
                selectedHint.setTable("userFirstName", credential?.givenName)
                selectedHint.setTable("userLastName ", credential?.familyName)
                selectedHint.setTable("profilePictureURI", credential?.profilePictureUri)
            }

            val statusResult = LuaTable()
            // statusCode is null when resultCode is not one of the three mapped values.
            val statusCode = resultCodeMap[resultCode] as Int?
            statusResult.setTable("statusCode", statusCode)
            statusResult.setTable("selectedHint", selectedHint)
            KonyApplication.getKonyLoggerInstance().log(1, logTag, StringBuilder().append("Hint retrieval resultCode : ").append(resultCodeMap)
                    .append("[resultCode]").toString())

            // Delivered to the callback the instance holds at this moment, which the latest
            // requestHint call set.
            CommonUtil.raiseCallback(statusResult, hintManager.callback as Function)
        }
    }
}
