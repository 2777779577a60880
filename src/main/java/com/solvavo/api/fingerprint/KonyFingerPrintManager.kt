package com.solvavo.api.fingerprint

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.fingerprint.LocalAuthenticationConstants as C
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable

/**
 * Local authentication with the kinds of authenticators the script asks for (strong or weak
 * biometrics, device credential), the status of a mode, the biometric features of the device and
 * biometric enrollment; results go to the script callbacks with the codes of
 * LocalAuthenticationConstants.
 */
object KonyFingerPrintManager : KonyActivityLifeCycleListener() {

    private const val ENROLL_REQUEST_CODE = 5020

    private val biometricManager = BiometricManager.from(KonyMain.getAppContext())
    private val keyguardManager =
            KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private var pendingCallback: Function? = null
    private var biometricPrompt: BiometricPrompt? = null
    private var session = 0
    private var shownSession = 0

    init {
        KonyMain.addActivityLifeCycleListener(this)
    }

    /** A new activity gets its own prompt. */
    override fun onCreate(bundle: Bundle?) {
        biometricPrompt = null
    }

    private fun isDeviceSecure(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) keyguardManager.isDeviceSecure
            else keyguardManager.isKeyguardSecure

    /** Authenticators of the script: one kind (a number) or a list of kinds; weak biometrics by default. */
    private fun authenticators(value: Any?): Int {
        val kinds = when (value) {
            is Double -> listOf(value)
            is LuaTable -> value.list.filterIsInstance<Double>()
            else -> emptyList()
        }
        var result = 0
        for (kind in kinds) {
            result = result or when (kind) {
                C.BIOMETRIC_STRONG -> Authenticators.BIOMETRIC_STRONG
                C.BIOMETRIC_WEAK -> Authenticators.BIOMETRIC_WEAK
                C.DEVICE_CREDENTIAL -> Authenticators.DEVICE_CREDENTIAL
                else -> throw LuaError(0, C.TAG, "Invalid authenticator $kind")
            }
        }
        return if (result == 0) Authenticators.BIOMETRIC_WEAK else result
    }

    private fun statusCode(canAuthenticate: Int): Int = when (canAuthenticate) {
        BiometricManager.BIOMETRIC_SUCCESS -> C.BIOMETRIC_SUCCESS
        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> C.ERROR_HW_UNAVAILABLE
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> C.ERROR_NO_BIOMETRICS
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> C.ERROR_HW_NOT_PRESENT
        BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> C.ERROR_HW_UNAVAILABLE
        BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> C.BIOMETRIC_ERROR_UNSUPPORTED
        else -> C.BIOMETRIC_STATUS_UNKNOWN
    }

    private fun errorCode(promptError: Int): Int = when (promptError) {
        BiometricPrompt.ERROR_HW_UNAVAILABLE -> C.ERROR_HW_UNAVAILABLE
        BiometricPrompt.ERROR_TIMEOUT -> C.ERROR_TIMEOUT
        BiometricPrompt.ERROR_CANCELED -> C.ERROR_CANCELED
        BiometricPrompt.ERROR_LOCKOUT -> C.ERROR_LOCKOUT
        BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> C.ERROR_LOCKOUT_PERMANENT
        BiometricPrompt.ERROR_USER_CANCELED -> C.ERROR_USER_CANCELED
        BiometricPrompt.ERROR_NO_BIOMETRICS -> C.ERROR_NO_BIOMETRICS
        BiometricPrompt.ERROR_HW_NOT_PRESENT -> C.ERROR_HW_NOT_PRESENT
        BiometricPrompt.ERROR_NEGATIVE_BUTTON -> C.ERROR_NEGATIVE_BUTTON
        BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> C.ERROR_NO_DEVICE_CREDENTIAL
        else -> promptError
    }

    /** Calls the callback on the script thread with the status, message and more. */
    private fun sendResult(callback: Function?, vararg values: Any) {
        if (callback == null) return
        val data = Bundle(values.size)
        values.forEachIndexed { i, value -> data.putSerializable("key$i", value as java.io.Serializable) }
        val message = Message.obtain()
        message.what = 1
        message.obj = callback
        message.data = data
        KonyMain.getLuaHandler().sendMessage(message)
    }

    /** For each feature name of arguments[0]: available, not available or unknown. */
    fun checkFeatureAvailability(arguments: Array<Any?>?): LuaTable {
        val features = arguments?.getOrNull(0) as? LuaTable
                ?: throw LuaError(0, C.TAG, "Invalid arguments for checkFeatureAvailability()")
        val packageManager = KonyMain.getAppContext().packageManager
        val result = LuaTable()
        for (feature in features.list) {
            val systemFeature = when (feature) {
                C.FEATURE_FINGERPRINT -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PackageManager.FEATURE_FINGERPRINT else null
                C.FEATURE_FACE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) PackageManager.FEATURE_FACE else null
                C.FEATURE_IRIS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) PackageManager.FEATURE_IRIS else null
                else -> continue
            }
            result.setTable(feature, when {
                systemFeature == null -> C.FEATURE_UNKNOWN
                packageManager.hasSystemFeature(systemFeature) -> C.FEATURE_AVAILABLE
                else -> C.FEATURE_NOT_AVAILABLE
            })
        }
        return result
    }

    /**
     * arguments[0]: MODE_BIOMETRICS (arguments[1]: the authenticators) gives whether they can
     * authenticate; MODE_DEVICE_CREDENTIALS gives whether the device is secured.
     */
    fun getStatusForAuthenticationMode(arguments: Array<Any?>?): Array<Any?> {
        val mode = arguments?.getOrNull(0) as? Double
                ?: throw LuaError(0, C.TAG, "Invalid arguments for getStatusForAuthenticationMode()")
        val status = when (mode.toInt()) {
            C.MODE_BIOMETRICS -> statusCode(biometricManager.canAuthenticate(authenticators(arguments.getOrNull(1))))
            C.MODE_DEVICE_CREDENTIALS -> if (isDeviceSecure()) C.DEVICE_SECURED else C.DEVICE_NOT_SECURED
            else -> throw LuaError(0, C.TAG, "Invalid param for getStatusForAuthenticationMode()")
        }
        return arrayOf(status)
    }

    /**
     * arguments: the authenticators, the callback and the prompt {promptMessage, subTitle,
     * description, negativeButtonText, confirmationRequired}. The callback gets the status, a
     * message and, on success, how the user authenticated.
     */
    @Synchronized
    fun authenticate(arguments: Array<Any?>?) {
        val callback = arguments?.getOrNull(1) as? Function
        val prompt = arguments?.getOrNull(2) as? LuaTable
        if (callback == null || prompt == null) {
            throw LuaError(0, C.TAG, "Invalid arguments for authenticate()")
        }
        val allowed = authenticators(arguments[0])
        val title = prompt.getTable("promptMessage") as? String
                ?: throw LuaError(0, C.TAG, "Invalid prompt Message")
        val info = BiometricPrompt.PromptInfo.Builder().setTitle(title).setAllowedAuthenticators(allowed)
        (prompt.getTable("subTitle") as? String)?.let { info.setSubtitle(it) }
        (prompt.getTable("description") as? String)?.let { info.setDescription(it) }
        if (allowed and Authenticators.DEVICE_CREDENTIAL == 0) {
            info.setNegativeButtonText(prompt.getTable("negativeButtonText") as? String ?: "Cancel")
        }
        (CommonUtil.getStrictBooleanValue(prompt.getTable("confirmationRequired")) as? Boolean)?.let {
            info.setConfirmationRequired(it)
        }
        if (pendingCallback != null) {
            sendResult(callback, C.ERROR_CANCELED, "Authentication in progress")
            return
        }
        pendingCallback = callback
        val id = ++session
        KonyMain.runOnMainThread {
            shownSession = id
            prompt().authenticate(info.build())
        }
    }

    private fun prompt(): BiometricPrompt {
        var current = biometricPrompt
        if (current == null) {
            val activity = KonyMain.getActContext() as FragmentActivity
            current = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), AuthenticationCallback)
            biometricPrompt = current
        }
        return current
    }

    private object AuthenticationCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            val type = when (result.authenticationType) {
                BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC -> C.AUTHENTICATION_RESULT_TYPE_BIOMETRIC
                BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL -> C.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL
                else -> C.AUTHENTICATION_RESULT_TYPE_UNKNOWN
            }
            finish(C.BIOMETRIC_SUCCESS, "Authentication Success", type)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getKonyLoggerInstance().log(0, C.TAG, "onAuthenticationError() $errorCode -- $errString")
            finish(errorCode(errorCode), errString.toString())
        }

        /** A biometric that was not recognized: the prompt stays for another try. */
        override fun onAuthenticationFailed() {
            sendResult(pendingCallback, C.BIOMETRIC_INVALID_CREDENTIALS, "Authentication Failed")
        }

        private fun finish(status: Int, message: String, vararg more: Any) {
            synchronized(KonyFingerPrintManager) {
                if (shownSession != session) return
                val callback = pendingCallback
                pendingCallback = null
                sendResult(callback, status, message, *more)
            }
        }
    }

    @Synchronized
    fun cancelFPAuthentication() {
        biometricPrompt?.cancelAuthentication()
        pendingCallback = null
    }

    /**
     * arguments[0]: the callback, arguments[1]: the authenticators to enroll. Opens the system's
     * biometric enrollment and reports its outcome.
     */
    fun requestBiometricsEnroll(arguments: Array<Any?>?) {
        val callback = arguments?.getOrNull(0) as? Function
                ?: throw LuaError(0, C.TAG, "Invalid arguments for requestBiometricsEnroll()")
        val allowed = authenticators(arguments.getOrNull(1).takeIf { it != LuaNil.nil })
        val activity = KonyMain.getActContext()
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R ->
                sendResult(callback, C.BIOMETRIC_NOT_SUPPORTED, "Biometric enrollment is not supported")
            biometricManager.canAuthenticate(allowed) == BiometricManager.BIOMETRIC_SUCCESS ->
                sendResult(callback, C.BIOMETRIC_ALREADY_ENROLLED, "Biometrics already enrolled")
            activity == null || KonyMain.activityState != 1 ->
                sendResult(callback, C.BIOMETRIC_NOT_ALLOWED_IN_BACKGROUND, "The app is not in the foreground")
            else -> {
                activity.registerActivityResultListener(ENROLL_REQUEST_CODE, object : ActivityResultListener {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        activity.registerActivityResultListener(ENROLL_REQUEST_CODE, null)
                        if (resultCode == Activity.RESULT_OK) {
                            sendResult(callback, C.BIOMETRIC_ENROLL_SUCCESS, "Biometrics enrolled")
                        } else {
                            sendResult(callback, C.BIOMETRIC_ENROLL_FAILURE, "Biometrics not enrolled")
                        }
                    }
                })
                val intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                        .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, allowed)
                activity.startActivityForResult(intent, ENROLL_REQUEST_CODE)
            }
        }
    }
}
