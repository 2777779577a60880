/*
 * Dispatches named script calls to one of two fingerprint manager backends, chosen by the shared
 * companion flag enableExperimentalBiometricAPI. execute logs the call and compares the interned
 * name against a fixed set of names. It forwards params to the chosen manager and logs again on
 * exit. Status and availability queries return arrays, while authenticate, cancel and enroll
 * return null. An unmatched name raises LuaError after the entry log, so the exit log is skipped.
 */
package com.solvavo.js.api

import com.solvavo.android.KonyApplication
import com.solvavo.api.fingerprint.DeprecatedKonyFingerPrintManager
import com.solvavo.api.fingerprint.KonyFingerPrintManager
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.LuaError
import xorkeys.StringDecoder
import xorkeys.XorKeyProviderA
import xorkeys.XorKeyProviderB
import xorkeys.XorKeyProviderC
import xorkeys.XorKeyProviderD

class JSFingerPrintLib : JSLibrary() {

    /**
     * Tag shared by both log lines and by the LuaError raised for an unknown name.
     */
    private val logTag: String = StringDecoder.decodeA("", (XorKeyProviderC.key() xor 0x3fb232e0).toChar(), (XorKeyProviderB.key() xor 0xa0868835.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33b2f.toInt()).toChar())

    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        KonyApplication.getKonyLoggerInstance().log(1, logTag, api)
        val ret: Array<Any?>?
        // API names are compared by reference against the interned name
        val s = api.intern()
        // Branches use === identity, so a branch fires only if its decoded name is the same
        // instance as the interned api; an equal but distinct string falls through to the else
        // branch.
        when {
            s === StringDecoder.decodeA("", (XorKeyProviderA.key() xor 0xaad33b45.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33b09.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33b2a.toInt()).toChar()) -> ret = if (enableExperimentalBiometricAPI) KonyFingerPrintManager.getStatusForAuthenticationMode(params) else DeprecatedKonyFingerPrintManager.getStatusForAuthenticationMode(params)
            s === StringDecoder.decodeA("", (XorKeyProviderA.key() xor 0xaad33b21.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33be1.toInt()).toChar(), (XorKeyProviderC.key() xor 0x3fb232b5).toChar()) -> {
                if (enableExperimentalBiometricAPI) {
                    KonyFingerPrintManager.authenticate(params)
                } else {
                    DeprecatedKonyFingerPrintManager.authenticate(params)
                }
                ret = null
            }
            s === StringDecoder.decodeA("", (XorKeyProviderA.key() xor 0xaad33bf7.toInt()).toChar(), (XorKeyProviderB.key() xor 0xa0868810.toInt()).toChar(), (XorKeyProviderC.key() xor 0x3fb232b1).toChar()) -> {
                if (enableExperimentalBiometricAPI) {
                    KonyFingerPrintManager.cancelFPAuthentication()
                } else {
                    DeprecatedKonyFingerPrintManager.cancelFPAuthentication()
                }
                ret = null
            }
            // The single availability result is wrapped in a one-element array to match the
            // execute return shape.
            s === StringDecoder.decodeB("", (XorKeyProviderD.key() xor 0xb718d40e.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33b2c.toInt()).toChar()) -> ret = if (enableExperimentalBiometricAPI) arrayOf<Any?>(KonyFingerPrintManager.checkFeatureAvailability(params)) else arrayOf<Any?>(DeprecatedKonyFingerPrintManager.checkFeatureAvailability(params))
            // Only the newer manager is called here; with the flag off this name is accepted but
            // does nothing and returns null.
            s === StringDecoder.decodeB("", (XorKeyProviderB.key() xor 0xa086881a.toInt()).toChar(), (XorKeyProviderC.key() xor 0x3fb232b6).toChar()) -> {
                if (enableExperimentalBiometricAPI) {
                    KonyFingerPrintManager.requestBiometricsEnroll(params)
                }
                ret = null
            }
            else -> throw LuaError(0, logTag, api)
        }
        // Reached only after a branch matched, so a thrown LuaError skips this exit log.
        KonyApplication.getKonyLoggerInstance().log(1, logTag, StringDecoder.decodeA("", (XorKeyProviderD.key() xor 0xb718d4ca.toInt()).toChar(), (XorKeyProviderA.key() xor 0xaad33b73.toInt()).toChar(), (XorKeyProviderB.key() xor 0xa0868839.toInt()).toChar()))
        return ret
    }

    override fun getNameSpace(): String {

        return StringDecoder.decodeA("", (XorKeyProviderA.key() xor 0xaad33bd2.toInt()).toChar(), (XorKeyProviderD.key() xor 0xb718d42e.toInt()).toChar(), (XorKeyProviderC.key() xor 0x3fb232b1).toChar())
    }

    companion object {
        /**
         * A mutable companion field, so changing it redirects every later call made through any
         * instance.
         */
        var enableExperimentalBiometricAPI = true;

        init {
            try {
                Class.forName("")
            } catch (ex: NoClassDefFoundError) {
            } catch (ex: ClassNotFoundException) {
            }
        }
    }
}
