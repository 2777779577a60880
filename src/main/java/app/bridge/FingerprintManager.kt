/*
 * Exposes biometric and device-credential authentication to script code through array-argument
 * entry points that throw LuaError on bad input. authenticate3 validates the config table and
 * builds a PromptInfo. showPrompt then posts the prompt to the main thread, tagged with a session
 * number. Results arrive on the AuthCallback singleton, which maps codes through ErrorMapper and
 * passes them to raiseFingerprintCallback to be delivered as a Message. authInProgress,
 * authCallback, session and shownSession are shared state guarded by this object's monitor, and
 * the prompt is rebuilt in onCreate so it binds to the current activity.
 */
package app.bridge

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.PromptInfo
import androidx.core.content.ContextCompat

import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable

import java.util.concurrent.Executor

/*
 *
 * fingerprint[API 23+] and iris recognition[API 29+]
 *
 * */
object FingerprintManager : KonyActivityLifeCycleListener() {
    private val keyguardManager: KeyguardManager =
        KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager: BiometricManager = BiometricManager.from(KonyMain.getAppContext())
    /**
     * These are vars because onCreate replaces them; the first values capture whichever activity
     * context exists when the object is first touched.
     */
    private var executor: Executor =  ContextCompat.getMainExecutor(KonyMain.getActContext())
    private var biometricPrompt: BiometricPrompt = BiometricPrompt(KonyMain.getActContext(), executor, AuthCallback)
    /**
     * Set once a prompt has been requested, and cleared by raiseFingerprintCallback and
     * cancelAuthentication; while true, authenticate3 refuses new mode-0 requests.
     */
    private var authInProgress: Boolean = false
    val errorMapper: (Int) -> Int = ErrorMapper
    private var authCallback: Function? = null
    /**
     * session counts showPrompt calls, and shownSession holds the id of the prompt most recently
     * shown on the main thread; AuthCallback compares the two to drop errors from replaced
     * prompts.
     */
    private var session = 0
    private var shownSession = 0

    /**
     * Kotlin runs property initializers and init blocks in textual order, so every field above is
     * set before the object is registered as a listener.
     */
    init {
        // this init block should always be the last in list
        KonyMain.addActivityLifeCycleListener(this)
    }


    /**
     * A BiometricPrompt is tied to the activity it was built with, so a recreated activity gets a
     * fresh executor and prompt that still share the AuthCallback singleton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        executor =  ContextCompat.getMainExecutor(KonyMain.getActContext())
        biometricPrompt = BiometricPrompt(KonyMain.getActContext(), executor, AuthCallback)
    }

    /**
     * From API 23 this asks whether a PIN, pattern or password is set; older releases fall back to
     * whether the keyguard is secure.
     */
    private fun isDeviceSecure(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else  keyguardManager.isKeyguardSecure
    }

    /**
     * params[0] is a Double mode. Mode 0 reports BiometricManager.canAuthenticate() and mode 1
     * reports 5000 or 5005 from the lock-screen state, and both go through errorMapper. Mode 1
     * values are not keys in the mapping, so they come back unchanged, and any other mode throws
     * LuaError.
     */
    fun getStatusForAuthenticationMode3(params: Array<Any?>?): Array<Any> {
        if (params == null || params.isEmpty()) {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid arguments for getStatusForAuthenticationMode()"
            )
        }

        // A non-Double argument fails this cast with ClassCastException, and a fractional value is
        // truncated, e.g. 1.7 becomes mode 1.
        val authenticationMode = (params[0] as Double).toInt()
        val statusCode  = if (authenticationMode == 0) {
            biometricManager.canAuthenticate()
        } else if (authenticationMode == 1) {
            if (isDeviceSecure()) {
                5000
            } else 5005
        } else {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid param for getStatusForAuthenticationMode()"
            )
        }
        return arrayOf(errorMapper(statusCode))
    }

    /**
     * Needs at least three params: a Double mode, a Function callback and a LuaTable config; only
     * mode 0 is accepted. Being synchronized keeps the authInProgress check and update atomic with
     * cancelAuthentication and the callback handlers.
     */
    @Synchronized
    fun authenticate3(params: Array<Any?>?) {
        if (params == null || params.size < 3 ) {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid arguments for authenticate()"
            )
        }

        if (params[0] !is Double || params[1] !is Function || params[2] !is LuaTable) {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid arguments for authenticate()"
            )
        }

        val authenticationMode = (params[0] as Double).toInt()
        if (authenticationMode == 0) {
            val promptInfoBuilder = PromptInfo.Builder()
            // A request made while another is in progress reports 5004 to the new callback and
            // returns, leaving the running prompt and its callback in place.
            if (authInProgress) {
                raiseFingerprintCallback(
                    5004,
                    "",
                    (params[1] as Function)
                )
                // raiseFingerprintCallback has just cleared the flag, so it is set again because
                // the earlier prompt is still running.
                authInProgress = true
                return
            }

            val config = params[2] as LuaTable
            // promptMessage is the only required key; if it is missing or not a String, LuaError
            // is thrown before any state changes.
            val promptMessage = config.getTable("promptMessage")
            if (promptMessage is String) {
                promptInfoBuilder.setTitle(promptMessage)
            } else {
                throw LuaError(
                    0,
                    "KonyFingerPrintManager",
                    "Invalid prompt Message"
                )
            }
            val subTitle = config.getTable("subTitle")
            if (subTitle!=null && subTitle is String) {
                promptInfoBuilder.setSubtitle(subTitle)
            }
            val description = config.getTable("description")
            if (description!=null && description is String) {
                promptInfoBuilder.setDescription(description)
            }
            var setDeviceCredentials = false
            // Any value other than null or LuaNil.nil goes through strict boolean conversion; a
            // value that does not convert to Boolean is ignored.
            val deviceCredentialAllowed = config.getTable("deviceCredentialAllowed")
            if (deviceCredentialAllowed != null && deviceCredentialAllowed != LuaNil.nil) {
                val allowed = CommonUtil.getStrictBooleanValue(deviceCredentialAllowed)
                // device credentials are only used when requested and the device has a secure lock screen
                if (allowed is Boolean && allowed && isDeviceSecure()) {
                    setDeviceCredentials = true
                    promptInfoBuilder.setDeviceCredentialAllowed(allowed)
                }
            }
            // BiometricPrompt requires negative button text whenever device credentials are not
            // allowed, so a default label is used when the config has no String for it.
            if (!setDeviceCredentials) {
                val negativeButtonText = config.getTable("negativeButtonText") as? String ?: "Negative Button"
                promptInfoBuilder.setNegativeButtonText(negativeButtonText)
            }
            val confirmationRequired = config.getTable("confirmationRequired")
            if ( confirmationRequired != null && confirmationRequired != LuaNil.nil ){
                val required = CommonUtil.getStrictBooleanValue( confirmationRequired )
                if (required is Boolean) {
                    promptInfoBuilder.setConfirmationRequired( required )
                }
            }
            // The callback is stored only after every config check passes, so an invalid config
            // leaves the previous callback in place.
            authCallback = params[1] as Function
            val promptInfo = promptInfoBuilder.build()
            showPrompt(promptInfo)
            // The prompt itself appears later, on the main thread, but the flag is set now so that
            // a second call made before then is refused.
            authInProgress = true
        } else {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid authenticationMode"
            )
        }
    }

    /**
     * Clearing the flag lets the next authenticate3 show a new prompt instead of reporting 5004.
     */
    @Synchronized
    fun cancelAuthentication() {
        biometricPrompt.cancelAuthentication()
        authInProgress = false
    }

    @Synchronized
    private fun showPrompt(promptInfo: PromptInfo) {
        // The prompt is shown through KonyMain.postToMainThread, which is passed a Runnable, instead of being
        // called directly in this method.
        val id = ++session
        // id is captured before posting so each runnable records its own session. For example,
        // with session at 2, this request gets id 3 and sets shownSession to 3 when it runs.
        KonyMain.postToMainThread(Runnable {
            shownSession = id
            biometricPrompt.authenticate(promptInfo)
        })
    }

    /**
     * Always clears authInProgress, even when callback is null, and then delivers nothing.
     */
    @Synchronized
    private fun raiseFingerprintCallback(statusCode: Int, statusMsg: String, callback: Function?){
        authInProgress = false
        if (callback != null) {
            val bdata = Bundle(2)
            bdata.putSerializable("key0", statusCode)
            bdata.putSerializable("key1", statusMsg)

            // The status code and message go in key0 and key1 of a what=1 message handed to
            // KonyMain.getHandlerHolder(), instead of calling the callback directly here.
            val message = Message.obtain()
            message.what = 1
            message.obj = callback
            message.data = bdata

            KonyMain.getHandlerHolder().a(message)
        }
    }

    /**
     * A single callback object is shared by every BiometricPrompt built here. It reads
     * authCallback when a result arrives, so results go to the callback of the most recent
     * accepted request.
     */
    object AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            // Success is reported as 5000, the same code that mode 1 of
            // getStatusForAuthenticationMode3 uses for a secure device.
            raiseFingerprintCallback(
                5000,
                "Authentication Success",
                authCallback
            )

        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationError() $errorCode -- $errString")
            // Locks the same monitor as the @Synchronized methods, so the session comparison and
            // the raise cannot interleave with showPrompt or authenticate3.
            synchronized(FingerprintManager) {
                // The late error of a prompt that a newer request replaced is not reported.
                if (shownSession != session) return
                raiseFingerprintCallback(
                    errorMapper(errorCode),
                    errString.toString(),
                    authCallback
                )
            }
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // A rejected attempt reports 5001; raiseFingerprintCallback clears authInProgress here
            // as it does for every outcome.
            raiseFingerprintCallback(
                5001,
                "Authentication Failed",
                authCallback
            )
        }
    }

    /**
     * Implements (Int) -> Int so errorMapper can be called like a function. For example,
     * ERROR_USER_CANCELED becomes 5002, while an unmapped code such as 99 comes back as 99.
     */
    private object ErrorMapper: (Int)->Int{
        // Maps biometric status and error codes to the status codes reported to scripts;
        // codes without a mapping are passed through unchanged.

        fun mapErrorCode(authenticationErrorCode: Int): Int {
            return when(authenticationErrorCode) {
                0 -> 5000
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> 5006
                BiometricPrompt.ERROR_TIMEOUT -> 5010
                BiometricPrompt.ERROR_CANCELED -> 5004
                BiometricPrompt.ERROR_LOCKOUT -> 5009
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> 5011
                BiometricPrompt.ERROR_USER_CANCELED -> 5002
                // Missing enrolled biometrics and a missing device credential both report 5005,
                // the same code that mode 1 returns for an unsecured device.
                BiometricPrompt.ERROR_NO_BIOMETRICS, BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> 5005
                BiometricPrompt.ERROR_HW_NOT_PRESENT -> 5008
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> 5003
                else -> authenticationErrorCode
            }
        }

        override fun invoke(p1: Int): Int {
           return mapErrorCode(p1)
        }
    }


    /**
     * params[0] must be a LuaTable whose list part holds feature names. Each recognized name maps
     * to 1.0, 2.0 or 3.0, and any other entry is skipped. For example, {"face", "pen"} on API 28
     * gives {face = 3.0}.
     */
    fun checkFeatureAvailability3(params: Array<Any?>?): LuaTable {
        if (params?.getOrNull(0) !is LuaTable) {
            throw LuaError(
                0,
                "KonyFingerPrintManager",
                "Invalid arguments for checkFeatureAvailability()"
            )
        }
        val resultTable = LuaTable()
        val features = (params[0] as LuaTable).list
        for (f in features) {
            // 1.0: feature present, 2.0: feature absent, 3.0: OS version too old to tell
            var bool: Any = 3.0
            if (f == "face") {
                // Greater than P means API 29 or higher for face and iris; the fingerprint check
                // below needs API 23 or higher.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    bool = if (KonyMain.getAppContext().packageManager
                            .hasSystemFeature(PackageManager.FEATURE_FACE)) {
                        1.0
                    } else 2.0
                }
            } else if (f == "iris") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    bool = if (KonyMain.getAppContext().packageManager
                            .hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                        1.0
                    } else 2.0
                }
            } else if ((f as Any?) == "fingerprint") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    bool = if (KonyMain.getAppContext().packageManager
                            .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                        1.0
                    } else 2.0
                }
            } else {
                continue
            }
            resultTable.setTable(f, bool)
        }
        return resultTable
    }
}
