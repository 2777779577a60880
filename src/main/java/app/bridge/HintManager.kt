/*
 * Shows the Play services hint picker for an email address or phone number and reports the chosen
 * credential to a script callback. requestHint validates its table argument and checks that the
 * auth library and Play services are available. It then builds the HintRequest, allocates a
 * request code and registers an activity result listener before launching the picker. onHintResult
 * unregisters that listener, builds a table with statusCode and selectedHint, and raises the
 * callback stored on the instance. Invalid arguments throw LuaError, and other failures before
 * launch are reported through the callback as a statusCode.
 */
package app.bridge

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class HintManager {
    /**
     * Kept on the instance because onHintResult reads it from the HintManager captured by the
     * listener; another requestHint on the same instance replaces it.
     */
    private var callback: Any? = null
    /**
     * List of hintType
     *
     * {HINT_TYPE_EMAIL, HINT_TYPE_PHONE_NUMBER}
     *
     * @property callback
     * [callback] A callback function to be called when user picks any credential from hint options.
     * @property showCancelButton
     * [showCancelButton] Set if Hint picker view should display a cancel button, default value is true
     *
     *
     * @param - hintTypes - Hint types
     * @param - callback - Callback for hint picker
     * @param - showCancelButton - Boolean value for show/hide cancel button while showing hint picker
     */


    fun requestHint(params: Array<Any?>) {
        // params[0] must be a LuaTable, otherwise this cast throws ClassCastException before any
        // validation message.
        val hintTypesList = (params[0] as LuaTable).getTable("hintTypes")
        callback = (params[0] as LuaTable).getTable("callback")
        // hintTypes must be a non-empty table and callback a Function; otherwise LuaError 101 is
        // thrown and nothing is launched.
        if (!(hintTypesList is LuaTable && hintTypesList.size() != 0) || !(callback is Function)) {
            throw LuaError(
                101,
                "Error",
                "Invalid mandatory arguments for kony.gms.requestHint()"
            )
        }

        // The checks run in this order: a missing auth library reports 7010, missing Play services
        // classes report 1007, and any other non-success status reports 1008 with the raw status
        // in GMSErrorCode.
        if (!isHintLibraryAvailable()) {
            val responseTable = LuaTable()
            // play-services-auth library is missing
            responseTable.setTable("statusCode", 7010)
            CommonUtil.raiseCallback(responseTable, callback as Function)
            return
        }
        val playServicesStatus = getPlayServicesStatus()
        // 1007: Google Play services classes are missing
        if (playServicesStatus == 1007) {
            val responseTable = LuaTable()
            responseTable.setTable("statusCode", playServicesStatus)
            CommonUtil.raiseCallback(responseTable, callback as Function)
            return
        }
        // getPlayServicesStatus returns -1 when an unexpected exception is caught, so that case
        // arrives here as 1008 with GMSErrorCode -1.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            val responseTable = LuaTable()
            responseTable.setTable("statusCode", 1008)
            responseTable.setTable("GMSErrorCode", playServicesStatus)
            CommonUtil.raiseCallback(responseTable, callback as Function)
            return
        }
        val hintRequestBuilder = HintRequest.Builder()
        // Each entry is converted with getConvertedParamValue(modeObj, 1). 7014 enables email and
        // 7015 enables phone number, so {7014, 7015} enables both, and repeats are harmless.
        // Anything else throws LuaError 102.
        for (modeObj in hintTypesList.list) {
            val mode = CommonUtil.getConvertedParamValue(modeObj, 1)
                ?: throw LuaError(
                    102,
                    "Error",
                    "Invalid value : " + modeObj + "  passed in mandatory field : hintTypes for kony.gms.requestHint()"
                )

            when ((mode as Double).toInt()) {
                7014 -> hintRequestBuilder.setEmailAddressIdentifierSupported(true)
                7015 -> hintRequestBuilder.setPhoneNumberIdentifierSupported(true)
                else -> throw LuaError(
                    102,
                    "Error",
                    "Invalid value : " + modeObj + "  passed in mandatory field : hintTypes for kony.gms.requestHint()"
                )
            }
        }
        var showCancelButton = true
        // showCancelButton stays true unless strict boolean conversion of the key returns a
        // non-null value.
        val showCancelButtonBool = CommonUtil.getStrictBooleanValue((params[0] as LuaTable).getTable("showCancelButton"))
        if (showCancelButtonBool != null) {
            showCancelButton = showCancelButtonBool as Boolean
        }
        hintRequestBuilder.setHintPickerConfig(
            CredentialPickerConfig.Builder()
                .setShowCancelButton(showCancelButton)
                .build()
        )
        // The request code is the counter plus the KonyMain.HINT_PICKER_REQUEST_CODE_BASE offset. For example, with the
        // counter at 0 and HINT_PICKER_REQUEST_CODE_BASE at 500, the first request gets 501.
        val reqCode = synchronized(requestCounter) {
            return@synchronized ++requestCounter + KonyMain.HINT_PICKER_REQUEST_CODE_BASE
        }
        // The listener is registered before the picker starts so that the result for reqCode has a
        // receiver.
        registerResultListener(reqCode)
        // With no activity the picker cannot start, so the callback gets 7012, the same code
        // resultCodeMap gives RESULT_CANCELED.
        if (KonyMain.getActivityContext() == null) {
            val responseTable = LuaTable()
            responseTable.setTable("statusCode", 7012)
            CommonUtil.raiseCallback(responseTable, callback as Function)
        } else {
            val intentWithHintPicker = Credentials.getClient(KonyMain.getActivityContext())
                .getHintPickerIntent(hintRequestBuilder.build())
            KonyMain.getActivityContext()
                .startIntentSenderForResult(intentWithHintPicker.intentSender, reqCode, null, 0, 0, 0)
        }
    }



    /**
     * The listener captures this instance so the result reaches its callback; registration is
     * skipped when getActContext() returns null.
     */
    private fun registerResultListener(reqcode: Int) {
        val listener = ActivityResultListener { requestCode, resultCode, data ->
            onHintResult(
                this,
                requestCode,
                resultCode,
                data
            )
        }
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().registerActivityResultListener(reqcode, listener)
        }
    }

    companion object {
        /**
         * Shared by all instances. It goes up by one per request and down by one per result, so
         * request codes are reused once the earlier pickers have returned.
         */
        private var requestCounter = 0
        // Activity result code -> status code reported to the callback (1002: no hints available)
        private val resultCodeMap = HashMap<Int, Int>().apply {
            put(Activity.RESULT_CANCELED, 7012)
            put(Activity.RESULT_OK, 7011)
            put(1002, 7013)
        }

        /**
         * The listener for requestCode is replaced with null first so it does not fire again for a
         * later result.
         */
        private fun onHintResult(hintManager: HintManager, requestCode: Int, resultCode: Int, data: Intent?) {
            var luaTable: LuaTable?
            if(KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
            }
            synchronized(requestCounter) {
                return@synchronized --requestCounter
            }
            var selectedHint: Any? = null
            // A hint is built only for RESULT_OK with data; if the intent has no Credential extra,
            // every field is set to null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential = data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                luaTable = LuaTable()
                luaTable.setTable("id", credential?.id)
                luaTable.setTable("userFullName", credential?.name)
                luaTable.setTable("userFirstName", credential?.givenName)
                luaTable.setTable("userLastName ", credential?.familyName)
                luaTable.setTable("profilePictureURI", if (credential?.profilePictureUri != null) credential.profilePictureUri else null)
                selectedHint = luaTable
            }
            val responseTable = LuaTable()
            // statusCode is null for any resultCode that is not in resultCodeMap.
            responseTable.setTable("statusCode", resultCodeMap[resultCode] as Int?)
            responseTable.setTable("selectedHint", selectedHint)
            KonyApplication.getInstance().log(1, "HintManager", "Hint retrieval resultCode : ${resultCodeMap[resultCode]}")
            CommonUtil.raiseCallback(responseTable, hintManager.callback as Function)
    }

    /**
     * Returns the ConnectionResult status. A NoClassDefFoundError becomes 1007, and any other
     * exception is logged and leaves -1.
     */
    private fun getPlayServicesStatus(): Int {
        var gmsCode = -1
        try {
            gmsCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext())
        } catch (e: NoClassDefFoundError) {
            gmsCode = 1007
        } catch (gae: Exception) {
            KonyApplication.getInstance().log(0, "HintManager", gae.message)
        }

        return gmsCode
    }


    /**
     * Probes for the HintRequest class by name; a ClassNotFoundException means the
     * play-services-auth classes are absent, so the method returns false.
     */
    private fun isHintLibraryAvailable(): Boolean {
        var isHintLibraryAvailable = true
        try {
            Class.forName("com.google.android.gms.auth.api.credentials.HintRequest")
        } catch (cnfe: ClassNotFoundException) {
            isHintLibraryAvailable = false
            KonyApplication.getInstance().log(0, "HintManager", "play-services-auth library is missing")
        }

        return isHintLibraryAvailable
    }
}
}
