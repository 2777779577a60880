/*
 * Routes local-authentication API calls by name to BiometricAuthManager or FingerprintManager. The
 * choice comes from one companion flag that every instance shares and that defaults to true.
 * execute logs entry, runs the matching manager call and logs exit. It returns an array only for
 * checkFeatureAvailability and getStatusForAuthenticationMode, and null otherwise.
 */
package app.bridge

import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.LuaError

class LocalAuthLib : JSLibrary() {
    override fun getNameSpace(): String = "kony.localAuthentication"

    override fun execute(api:String, params: Array<Any>): Array<Any>? {
        KonyApplication.getInstance().log(1, libName, " ENTER kony.localAuthentication.$api")
        var ret: Array<Any>? = null

        // An unknown name throws LuaError before the exit log is written. While the flag is false,
        // requestBiometricsEnroll does nothing and returns null.
        when (api.intern()) {
            "authenticate" -> if (useBiometricAuthManager) {
                BiometricAuthManager.authenticate(params)
            } else {
                FingerprintManager.authenticate(params)
            }

            "checkFeatureAvailability" -> ret = if (useBiometricAuthManager) {
                // Wraps the single availability result in a one-element array, whereas
                // getStatusForAuthenticationMode's result is returned as is.
                arrayOf(BiometricAuthManager.checkFeatureAvailability(params))
            } else {
                arrayOf(FingerprintManager.checkFeatureAvailability(params))
            }

            "cancelAuthentication" -> if (useBiometricAuthManager) {
                BiometricAuthManager.cancelAuthentication()
            } else {
                FingerprintManager.cancelAuthentication()
            }

            "requestBiometricsEnroll" -> if (useBiometricAuthManager) {
                BiometricAuthManager.enrollBiometrics(params)
            }

            "getStatusForAuthenticationMode" -> ret = if (useBiometricAuthManager) {
                BiometricAuthManager.getStatusForAuthenticationMode(params)
            } else {
                FingerprintManager.getStatusForAuthenticationMode(params)
            }

            else -> throw LuaError(0, libName, "Invalid API $api")
        }
        KonyApplication.getInstance().log(1, libName, " EXIT kony.localAuthentication.")
        return ret
    }

    private val libName = "JSFingerPrintLib"

    companion object {
        /**
         * Set through setUseBiometricAuthManager, it switches the backend for all later execute
         * calls on any instance.
         */
        private var useBiometricAuthManager = true
        fun setUseBiometricAuthManager(useBiometricAuthManager: Boolean) {
            Companion.useBiometricAuthManager = useBiometricAuthManager
        }
    }
}
