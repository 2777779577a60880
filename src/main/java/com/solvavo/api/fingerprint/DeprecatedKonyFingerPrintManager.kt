/*
 * Exposes biometric checks and a biometric prompt to Lua code through one process-wide object.
 * checkFeatureAvailability and getStatusForAuthenticationMode answer at once, while authenticate
 * checks a Lua options table, builds a BiometricPrompt.PromptInfo and hands it to showPrompt,
 * which opens the prompt on the main thread. The single KonyFPAuthenticationCallback receives the
 * outcome and passes it to sendResult, which posts a status code and message to the Lua handler
 * for the callback kept in pendingCallback. Raw biometric codes go through ErrorCodeMapper first.
 * The prompt is rebuilt whenever the activity lifecycle reports onCreate.
 */
package com.solvavo.api.fingerprint

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.util.concurrent.Executor

object DeprecatedKonyFingerPrintManager : KonyActivityLifeCycleListener() {
    /**
     * Used as the log tag and as the tag of every LuaError thrown here.
     */
    const val TAG = "KonyFingerPrintManager"

    //Biometric Types
    private const val fingerprintFeature = "fingerprint"
    /**
     * These three names are matched against the entries of the table passed to
     * checkFeatureAvailability and become the keys of its result.
     */
    private const val irisFeature = "iris"
    private const val faceFeature = "face"

    // Error Codes
    private const val statusCodeOk = 5000
    /**
     * Returned by mode 1 of getStatusForAuthenticationMode when the device has no secure lock; the
     * mapper leaves 5005 unchanged.
     */
    private const val errorCodeNotEnrolled = 5005

    /**
     * Mode values sent from Lua as numbers. authenticate accepts only authModeDefault, while
     * getStatusForAuthenticationMode accepts both.
     */
    private const val authModeDefault = 0
    private const val authModeBiometric = 1

    // Feature Status
    private const val featureAvailable = 1.0
    private const val featureUnavailable = 2.0
    private const val featureDefault = 3.0

    // Biometric Related Objects
    private const val codeAvailable = 5000
    /**
     * Built once from the application context when the object is first used. Only isDeviceSecure
     * reads it.
     */
    private val keyguardManager: KeyguardManager =
            KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager = BiometricManager.from(KonyMain.getAppContext())

    /**
     * True from the moment a prompt is queued until sendResult or cancelFPAuthentication clears
     * it. A second authenticate call made meanwhile gets 5004 and shows no prompt.
     */
    private var authInProgress: Boolean = false
    /**
     * The callback of the latest accepted authenticate call. Every authentication event is routed
     * here, so a newer request replaces the target of events from an older prompt.
     */
    private var pendingCallback: Function? = null
    /**
     * Incremented under the object lock each time showPrompt runs.
     */
    private var session = 0
    /**
     * Set on the main thread just before the prompt with that session number opens. It equals
     * session only once the newest request is actually showing.
     */
    private var shownSession = 0
    /**
     * Bound to the activity context current at first use and replaced in onCreate, because the
     * prompt must run on the current activity.
     */
    private var mainExecutor: Executor = ContextCompat.getMainExecutor(KonyMain.getActContext() as Context)

    /**
     * API 23 and later can ask whether any secure lock is set; older versions fall back to whether
     * the keyguard is secure.
     */
    private fun isDeviceSecure(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) keyguardManager.isDeviceSecure
        else keyguardManager.isKeyguardSecure
    }

    /**
     * Registering as a lifecycle listener is what lets onCreate rebuild the prompt for each new
     * activity.
     */
    init {
        KonyMain.addActivityLifeCycleListener(this)

        try {
            Class.forName("")
        } catch (exception: NoClassDefFoundError) {
            //class not found
        } catch (exception: ClassNotFoundException) {
            //class not found
        }
    }

    /**
     * Exposed as a function value, so callers write getKonyErrorCode(code) and every raw code
     * passes through ErrorCodeMapper.
     */
    val getKonyErrorCode: Function1<Int, Int> = ErrorCodeMapper

    /**
     * Expects a Lua table of feature names as the first argument and returns a table mapping each
     * known name to 1.0, 2.0 or 3.0. For example, {"face"} on API 28 gives face = 3.0, because the
     * face check needs an API level above P.
     */
    fun checkFeatureAvailability(arguments: Array<Any?>?): LuaTable {
        if (arguments == null || arguments[0] !is LuaTable) {
            throw LuaError(
                    0,
                    TAG,
                    "Invalid arguments for checkFeatureAvailability()"
            )
        } else {
            val luaTable = LuaTable()
            (arguments[0] as LuaTable).list.forEach {
                var status = featureDefault
                when (it) {
                    fingerprintFeature -> {
                        // The check applies only above LOLLIPOP_MR1, that is API 23 and later.
                        // Below that the status stays featureDefault.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            status = featureUnavailable
                            val packageManager = KonyMain.getAppContext().packageManager
                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                                status = featureAvailable
                            }
                        }
                    }
                    faceFeature -> {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            status = featureUnavailable
                            val packageManager = KonyMain.getAppContext().packageManager
                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
                                status = featureAvailable
                            }
                        }
                    }
                    irisFeature -> {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            status = featureUnavailable
                            val packageManager = KonyMain.getAppContext().packageManager
                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                                status = featureAvailable
                            }
                        }
                    }
                    // Unknown feature names are left out of the result
                    else -> return@forEach
                }
                // Reached only for the three known names. Duplicate names write the same key
                // twice, so the result holds one entry each.
                luaTable.setTable(it, status)
            }
            return luaTable
        }
    }

    /**
     * The first argument must be a number holding the mode. The result is a one-element array with
     * the mapped status.
     */
    fun getStatusForAuthenticationMode(arguments: Array<Any?>?): Array<Any?> {
        if (arguments == null || arguments.isEmpty()) {
            throw LuaError(
                    0,
                    TAG,
                    "Invalid arguments for getStatusForAuthenticationMode()"
            )
        } else {
            var status = codeAvailable
            when ((arguments[0] as Double).toInt()) {
                authModeDefault -> {
                    // The raw BiometricManager result is mapped afterwards, so a success value of
                    // 0 becomes 5000.
                    status = biometricManager.canAuthenticate()
                }
                authModeBiometric -> {
                    // Mode 1 reports whether a secure lock exists rather than whether biometrics
                    // are enrolled. 5000 and 5005 are both outside the mapper's cases and pass
                    // through unchanged.
                    status = if (isDeviceSecure()) {
                        codeAvailable
                    } else {
                        errorCodeNotEnrolled
                    }
                }
                else -> throw LuaError(0, TAG, "Invalid param for getStatusForAuthenticationMode()")
            }
            return arrayOf<Any?>(getKonyErrorCode(status))
        }
    }

    /**
     * One callback object is shared by every BiometricPrompt built here. All events therefore end
     * up at whatever pendingCallback holds when they fire.
     */
    object KonyFPAuthenticationCallback : BiometricPrompt.AuthenticationCallback() {

        init {
            try {
                Class.forName("")
            } catch (exception: NoClassDefFoundError) {
                //class not found
            } catch (exception: ClassNotFoundException) {
                //class not found
            }
        }

        // Triggered after Non-interactive error Like Hardware Not Connected etc
        override fun onAuthenticationError(
                errorCode: Int,
                errString: CharSequence
        ) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, TAG, " onAuthenticationError() $errorCode -- $errString")
            // This uses the same monitor as the @Synchronized methods, so the session comparison
            // cannot interleave with the increment in showPrompt. Suppose prompt 1 is showing
            // (shownSession = 1) and a new request sets session to 2. An error from prompt 1 then
            // sees 1 != 2 and is dropped until the new prompt's runnable sets shownSession to 2.
            synchronized(DeprecatedKonyFingerPrintManager) {
                // The late error of a prompt that a newer request replaced is not reported.
                if (shownSession != session) return
                sendResult(getKonyErrorCode(errorCode), errString.toString(), pendingCallback)
            }
        }

        /**
         * Unlike onAuthenticationError, this has no session check. Each call sends 5001 to the
         * pending callback and clears authInProgress through sendResult.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            sendResult(5001, "Authentication Failed", pendingCallback)
        }

        // Triggered only when the user has successfully authenticated
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, TAG, " onAuthenticationSucceeded() ")
            // The fixed code 5000 equals what the mapper produces for a raw code of 0.
            sendResult(5000, "Authentication Success", pendingCallback)
        }
    }

    /**
     * A BiometricPrompt is tied to one FragmentActivity. Rebuilding the executor and the prompt
     * here makes later authenticate and cancel calls act on the new activity.
     */
    override fun onCreate(bundle: Bundle?) {
        mainExecutor = ContextCompat.getMainExecutor(KonyMain.getActContext() as Context)
        biometricPrompt = BiometricPrompt(
                KonyMain.getActContext() as FragmentActivity,
                mainExecutor,
                KonyFPAuthenticationCallback
        )
    }

    /**
     * Initialized after the init block and after mainExecutor, following declaration order, so the
     * executor already exists. The current activity context must be a FragmentActivity or the cast
     * throws.
     */
    private var biometricPrompt =
            BiometricPrompt(
                    KonyMain.getActContext() as FragmentActivity,
                    mainExecutor,
                    KonyFPAuthenticationCallback
            )

    @Synchronized
    private fun showPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        // The session number is taken under the lock, but the prompt itself is opened later on the
        // main thread. shownSession is only set when that runnable actually runs.
        val id = ++session
        KonyMain.runOnMainThread(Runnable {
            shownSession = id
            authenticateOnMain(promptInfo)
        })
    }

    private fun authenticateOnMain(promptInfo: BiometricPrompt.PromptInfo) {
        biometricPrompt.authenticate(promptInfo)
    }

    @Synchronized
    private fun sendResult(status: Int, errorMsg: String, callBack: Function?) {
        authInProgress = false
        if (callBack != null) {
            val data = Bundle(2).apply {
                putSerializable("key0", status)
                putSerializable("key1", errorMsg)
            }
            val messageToHandle = Message.obtain().apply {
                what = 1
                obj = callBack
                this.data = data
            }
            KonyMain.getLuaHandler().sendMessage(messageToHandle)
        }
    }

    @Synchronized
    fun authenticate(arguments: Array<Any?>?) {
        var isDeviceCredentialAllowed = false
        if (arguments == null || arguments.size < 3) {
            throw LuaError(
                    0,
                    TAG,
                    "Invalid arguments for authenticate()"
            )
        }
        // The double negation means this branch runs only when all three arguments have the
        // expected types.
        if (!(arguments[0] !is Double || arguments[1] !is Function || arguments[2] !is LuaTable)) {
            //Authentication Modes
            when ((arguments[0] as Double).toInt()) {
                authModeDefault -> {
                    // A busy request is answered at once with 5004 and an empty message, sent to
                    // the new caller's callback. pendingCallback is left pointing at the running
                    // request.
                    if (authInProgress) {
                        sendResult(
                                5004,
                                "",
                                arguments[1] as Function
                        )
                        authInProgress = true
                        return
                    }
                    val promptUserInfo = BiometricPrompt.PromptInfo.Builder()
                    val userInfoTable = arguments[2] as LuaTable
                    // promptMessage is mandatory and becomes the title; anything other than a
                    // String throws.
                    var proptUserInfoValueLua = userInfoTable.getTable("promptMessage")
                    var proptUserInfoValue: Any?
                    if (proptUserInfoValueLua is String) {
                        proptUserInfoValue = (proptUserInfoValueLua)

                    } else {
                        throw LuaError(
                                0,
                                TAG,
                                "Invalid prompt Message"
                        )
                    }
                    promptUserInfo.setTitle(proptUserInfoValue as String)
                    proptUserInfoValueLua = userInfoTable.getTable("subTitle")
                    if (proptUserInfoValueLua != null) {
                        // A Lua nil value is treated like a missing key. Only a String sets the
                        // subtitle; other types leave it unset.
                        proptUserInfoValue =
                                if (proptUserInfoValueLua == LuaNil.nil)
                                    null
                                else
                                    proptUserInfoValueLua
                        if (proptUserInfoValue != null && proptUserInfoValueLua is String) {
                            promptUserInfo.setSubtitle(proptUserInfoValue as String?)
                        } else {
                            //If Invalid subTitle set default
                        }
                    } else {
                        //If Invalid subTitle set default
                    }

                    proptUserInfoValueLua = userInfoTable.getTable("description")
                    if (proptUserInfoValueLua != null) {
                        proptUserInfoValue =
                                if (proptUserInfoValueLua == LuaNil.nil)
                                    null
                                else
                                    proptUserInfoValueLua
                        if (proptUserInfoValue != null && proptUserInfoValueLua is String) {
                            promptUserInfo.setDescription(proptUserInfoValue as String?)
                        } else {
                            //If Invalid Description set default
                        }
                    } else {
                        //If Invalid Description set default
                    }

                    // Device credentials are enabled only when the strict boolean conversion
                    // yields true and the device has a secure lock. In every other case
                    // isDeviceCredentialAllowed stays false.
                    proptUserInfoValueLua = userInfoTable.getTable("deviceCredentialAllowed")
                    if (proptUserInfoValueLua != null) {
                        proptUserInfoValue =
                                if (proptUserInfoValueLua == LuaNil.nil)
                                    null
                                else
                                    proptUserInfoValueLua
                        if (proptUserInfoValue != null) {
                            val deviceCredentialAllowed = CommonUtil.getStrictBooleanValue(proptUserInfoValue)
                            if (deviceCredentialAllowed != null && deviceCredentialAllowed is Boolean) {
                                if (deviceCredentialAllowed) {
                                    if(!isDeviceSecure()) {
                                        //If Invalid deviceCredentialAllowed set dfault
                                    } else  {
                                        promptUserInfo.setDeviceCredentialAllowed(deviceCredentialAllowed)
                                        isDeviceCredentialAllowed = true
                                    }
                                }
                            } else {
                                //If Invalid deviceCredentialAllowed set dfault
                            }
                        } else {
                            //If Invalid deviceCredentialAllowed set dfault
                        }
                    } else {
                        //If Invalid deviceCredentialAllowed set dfault
                    }

                    // A negative button is added only when device credentials are not allowed.
                    // Without one, a non-String or missing value falls back to "Negative Button".
                    if (!isDeviceCredentialAllowed) {
                        proptUserInfoValueLua = userInfoTable.getTable("negativeButtonText")
                        if (proptUserInfoValueLua != null) {
                            proptUserInfoValue =
                                    if (proptUserInfoValueLua == LuaNil.nil)
                                        null
                                    else
                                        proptUserInfoValueLua
                            if (proptUserInfoValue != null && proptUserInfoValueLua is String) {
                                promptUserInfo.setNegativeButtonText(proptUserInfoValue as CharSequence)
                            } else {
                                //If Invalid negativeButtonText set default
                                promptUserInfo.setNegativeButtonText("Negative Button")
                            }
                        } else {
                            //If Invalid negativeButtonText set default
                            promptUserInfo.setNegativeButtonText("Negative Button")
                        }
                    }

                    proptUserInfoValueLua = userInfoTable.getTable("confirmationRequired")
                    if (proptUserInfoValueLua != null) {
                        proptUserInfoValue =
                                if (proptUserInfoValueLua == LuaNil.nil)
                                    null
                                else
                                    proptUserInfoValueLua
                        if (proptUserInfoValue != null) {
                            // Only a value that the strict conversion turns into a Boolean is
                            // applied; anything else keeps the builder's default.
                            val confirmationRequired = CommonUtil.getStrictBooleanValue(proptUserInfoValue)
                            if (confirmationRequired != null && confirmationRequired is Boolean) {
                                promptUserInfo.setConfirmationRequired(confirmationRequired)
                            } else {
                                //If Invalid confirmationRequired set default
                            }
                        } else {
                            //If Invalid confirmationRequired set default
                        }
                    } else {
                        //If Invalid confirmationRequired set default
                    }

                    // The callback is stored before the prompt is queued, so any event from the
                    // new prompt finds it. authInProgress is set afterwards; the lock held here
                    // keeps that ordering from racing with sendResult.
                    pendingCallback = arguments[1] as Function
                    showPrompt(promptUserInfo.build())
                    authInProgress = true
                }
                else -> {
                    throw LuaError(
                            0,
                            TAG,
                            "Invalid authenticationMode"
                    )
                }
            }

        } else {
            throw LuaError(
                    0,
                    TAG,
                    "Invalid arguments for authenticate()"
            )
        }
    }

    /**
     * Cancels whatever prompt the current biometricPrompt is showing and clears the busy flag so a
     * new authenticate call is accepted.
     */
    @Synchronized
    fun cancelFPAuthentication() {
        // cancel the finger print authentication in progress.
        biometricPrompt.cancelAuthentication()
        authInProgress = false
    }

    // Maps biometric result codes to Kony status codes; unknown codes pass through unchanged
    private object ErrorCodeMapper : Function1<Int, Int> {
        /**
         * Only the listed codes are rewritten; any other value comes back as is. For example, 11
         * and 14 both become 5005, and 2 stays 2.
         */
        override fun invoke(errCode: Int): Int {
            var fpStatusCode = errCode
            when (errCode) {
                0 -> {
                    fpStatusCode = 5000
                }
                1 -> {
                    fpStatusCode = 5006
                }
                3 -> {
                    fpStatusCode = 5010
                }
                5 -> {
                    fpStatusCode = 5004
                }
                7 -> {
                    fpStatusCode = 5009
                }
                9 -> {
                    fpStatusCode = 5011
                }
                10 -> {
                    fpStatusCode = 5002
                }
                11, 14 -> {
                    fpStatusCode = 5005
                }
                12 -> {
                    fpStatusCode = 5008
                }
                13 -> {
                    fpStatusCode = 5003
                }
            }
            return fpStatusCode
        }

    }
}
