/*
 * Reads and writes app settings in Android SharedPreferences files, where every preference file
 * name and key is assembled at run time by StringDecoder from characters made by XOR-ing a
 * provider key with a constant. An instance holds a Context, and each accessor opens its
 * preference file through that Context anew on every call, so no SharedPreferences object is
 * cached. The named getters and setters for the upgrade state, the first-run flag and the
 * child-app flag delegate to the generic typed accessors. isAppFirstRun also asks the
 * PackageManager for the installed version code and reports a first run when it differs from the
 * stored one. Most methods also run an arithmetic check on the shared static check fields, which
 * can reassign those fields but never changes what the method returns.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solvavo.android.KonyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class Preferences {
    public static final int APP_PREVIEW = 2;
    /**
     * getAppUpgradeState reads with a default of 0, so a device that never stored a state reads as
     * APP_UPGRADE_STATE_NO_UPGRADE.
     */
    public static final int APP_UPGRADE_STATE_NO_UPGRADE = 0;
    public static final int APP_UPGRADE_STATE_UPGRADED = 1;
    // State of the integrity checks run throughout this class.
    public static int checkModulus = 2;
    /**
     * With modulus 2 and remainder 1 the tested value seed * (seed + 1) % 2 is a product of
     * consecutive integers, which stays even even after int overflow, so it is 0 for any seed; the
     * guarded branches only run if checkExpected is not 0 or these public fields are changed.
     */
    public static int checkRemainder = 1;
    public static final String APP_IS_FIRST_RUN;
    private static final String legacyPrefsName;
    /**
     * Set to 73 first thing in the static block; checkExpected keeps its default of 0 unless a
     * check branch assigns it.
     */
    public static int checkSeed;
    public static int checkExpected;
    /**
     * Must be non-null before any accessor runs, since every read and write goes through it.
     */
    public Context context;
    private static final String prefsFileName;
    public static final String APP_IS_CHILDFP_RUNNING;
    public static final String APP_VERSION;
    public static final String TAG;

    public static int getZeroConstant() {
        return 0;
    }

    public static int getTwoConstant() {
        return 2;
    }

    public static int getEightyOneConstant() {
        return 81;
    }

    public Preferences(Context context2) {
        this.context = context2;
    }

    public int getAppUpgradeState() {
        char c1 = (char) (XorKeyProviderB.getKey() ^ 0xa0868856);
        int seed = checkSeed;
        // Worked with the initial values: (1 + 73) * 73 = 5402, and 5402 % 2 = 0, which equals
        // checkExpected 0, so nothing is reassigned.
        if ((checkRemainder + seed) * seed % checkModulus != checkExpected) {
            checkSeed = 68;
            checkExpected = getEightyOneConstant();
        }
        return this.getPreferenceInt(StringDecoder.decodeTwoChars("", c1, (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)), 0);
    }

    public boolean getBoolean(String paramString, boolean paramBoolean) {
        // Mode 0 is Context.MODE_PRIVATE; a boolean is only visible here if its setter opened a
        // file built to the same name.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(StringDecoder.decodeThreeChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d405), (char) (XorKeyProviderA.getKey() ^ 0xaad33bcc), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), 0);
        int eightyOne = getEightyOneConstant();
        // 81 * 82 = 6642 and 6642 % 2 = 0, so under the initial values this branch is skipped.
        if (eightyOne * (checkRemainder + eightyOne) % checkModulus != 0) {
            checkSeed = getEightyOneConstant();
            checkExpected = getEightyOneConstant();
        }
        return sharedPreferences.getBoolean(paramString, paramBoolean);
    }

    public int getPreferenceInt(String paramString, int paramInt) {
        int seed = checkSeed;
        if ((checkRemainder + seed) * seed % checkModulus != checkExpected) {
            checkSeed = 66;
            checkExpected = getEightyOneConstant();
        }
        // Returns paramInt when the key is absent in the file.
        return this.context.getSharedPreferences(StringDecoder.decodeThreeChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d445), (char) (XorKeyProviderB.getKey() ^ 0xa08688ed), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), 0).getInt(paramString, paramInt);
    }

    public long getPreferenceLong(String paramString, long paramLong) {
        // Runs no check at all; returns paramLong when the key is absent.
        return this.context.getSharedPreferences(StringDecoder.decodeTwoChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4c8), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), 0).getLong(paramString, paramLong);
    }

    public String getPreferenceString(String paramString1, String paramString2) {
        Context localContext = this.context;
        int i = XorKeyProviderC.getKey();
        char c1 = (char) (i ^ 0x3fb23210);
        // Uses the literal 2 from getTwoConstant rather than checkModulus: (81 + 1) * 81 = 6642,
        // 6642 % 2 = 0, compared against checkExpected.
        if ((Preferences.getEightyOneConstant() + checkRemainder) * Preferences.getEightyOneConstant() % Preferences.getTwoConstant() != Preferences.checkExpected) {
            Preferences.checkSeed = 67;
            Preferences.checkExpected = 57;
        }
        char c2 = (char) (XorKeyProviderB.getKey() ^ 0xa0868832);

        return localContext.getSharedPreferences(StringDecoder.decodeTwoChars("", c1, c2), 0).getString(paramString1, paramString2);
    }


    public boolean isAppFirstRun() {

        char c = (char) (XorKeyProviderC.getKey() ^ 0x3fb2321e);
        char c1 = (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f);
        String firstRunKey = StringDecoder.decodeTwoChars("", c, c1);
        // The default true makes a missing flag count as a first run.
        boolean isfirstRun = this.getBoolean(firstRunKey, true);
        PackageInfo info = null;
        try {
            // The PackageManager is reached by loading a class and invoking a no-argument method
            // on the Context by reflection; the result is cast to PackageManager, and a
            // ClassCastException from that cast is not caught here.
            Class<?> packageManagerKlass = Class.forName(StringDecoder.decodeThreeChars("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a2), (char) (XorKeyProviderB.getKey() ^ 0xa086883d), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)));
            Method mGetPackageManager = packageManagerKlass.getMethod(StringDecoder.decodeTwoChars("", (char) (XorKeyProviderB.getKey() ^ 0xa0868842), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
            Object packageManager;
            try {
                packageManager = mGetPackageManager.invoke(this.context);
            } catch (InvocationTargetException e) {
                // Unwraps the exception thrown inside the invoked method and rethrows it unchanged
                // instead of the reflection wrapper.
                throw sneakyThrow(e.getCause());
            }
            info = ((PackageManager) packageManager).getPackageInfo(this.context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // A missing package or a failed reflective lookup is logged at level 2 and leaves info
            // null, so the stored flag is returned without any version comparison.
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a6), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), e + "");
        }
        if (info != null) {
            long appVersionCode;
            // Before API 28 only the int versionCode exists; it is widened to long so both
            // branches compare the same way.
            if (Build.VERSION.SDK_INT < 28) {
                appVersionCode = Long.valueOf(info.versionCode);
            } else {
                appVersionCode = info.getLongVersionCode();
                int seed = checkSeed;
                if ((checkRemainder + seed) * seed % checkModulus != checkExpected) {
                    checkSeed = Preferences.getEightyOneConstant();
                    checkExpected = 58;
                }
            }

            // On a first run the current version code is recorded so later calls have something to
            // compare against.
            if (isfirstRun) {
                setPreferenceLong(StringDecoder.decodeTwoChars("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23294), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), appVersionCode);
            } else {
                String appVersionKey = StringDecoder.decodeTwoChars("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232d7), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
                // A missing stored version reads as 0: with installed code 42 and nothing stored,
                // 42 != 0, so 42 is written and true returned; the next call finds 42 == 42 and
                // falls back to the stored flag.
                long appVersion = this.getPreferenceLong(appVersionKey, 0);
                if (appVersionCode != appVersion) {
                    setPreferenceLong(StringDecoder.decodeTwoChars("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b80), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)), appVersionCode);
                    // A changed version code counts as a first run as well.
                    return true;
                }
            }
        }
        // Reached when the version matched, when info could not be obtained, or after recording
        // the version on a first run.
        return isfirstRun;
    }

    public boolean isChildAppRunning() {
        char c1 = (char) (XorKeyProviderA.getKey() ^ 0xaad33bc8);
        char c2 = (char) (XorKeyProviderA.getKey() ^ 0xaad33b7a);
        int i = XorKeyProviderD.getKey() ^ 0xb718d4a8;
        if ((getEightyOneConstant() + checkRemainder) * getEightyOneConstant() % checkModulus != checkExpected) {
            checkSeed = getEightyOneConstant();
            checkExpected = 81;
        }
        // The default false means the child app is reported as not running until a value is
        // stored.
        return this.getBoolean(StringDecoder.decodeThreeChars("", c1, c2, (char) i), false);
    }

    public void setAppFirstRunState(boolean paramBoolean) {
        char c1 = (char) (XorKeyProviderB.getKey() ^ 0xa0868892);
        int i = XorKeyProviderD.getKey() ^ 0xb718d4ab;
        int seed = checkSeed;
        if ((checkRemainder + seed) * seed % checkModulus != getZeroConstant()) {
            checkSeed = getEightyOneConstant();
            checkExpected = 74;
        }
        // isAppFirstRun reads a boolean flag but never writes it, so it keeps reporting a first
        // run until false is stored under the key it reads.
        setPreferenceBoolean(StringDecoder.decodeTwoChars("", c1, (char) i), paramBoolean);
    }

    public void setAppUpgradeState(int paramInt) {
        char c1 = (char) (XorKeyProviderB.getKey() ^ 0xa08688c2);
        int eightyOne = getEightyOneConstant();
        if (eightyOne * (checkRemainder + eightyOne) % checkModulus != 0) {
            checkSeed = 53;
            checkExpected = 93;
        }
        char c2 = (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b);

        // Stores through setPreferenceInt, the counterpart of getAppUpgradeState's read through
        // getPreferenceInt.
        setPreferenceInt(StringDecoder.decodeTwoChars("", c1, c2), paramInt);
    }

    public void setChildAppRunningState(boolean paramBoolean) {
        String key = StringDecoder.decodeTwoChars("", (char) (XorKeyProviderB.getKey() ^ 0xa086889f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae));
        int seed = checkSeed;
        if ((checkRemainder + seed) * seed % checkModulus != getZeroConstant()) {
            checkSeed = getEightyOneConstant();
            checkExpected = 40;
        }
        // The check above runs before the write but does not affect the stored value.
        setPreferenceBoolean(key, paramBoolean);
    }

    public void setPreferenceBoolean(String paramString, boolean paramBoolean) {
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(StringDecoder.decodeTwoChars("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8a), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)), 0);

        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        int seed = checkSeed;
        if ((checkRemainder + seed) * seed % checkModulus != checkExpected) {
            checkSeed = 84;
            checkExpected = 17;
        }

        localEditor.putBoolean(paramString, paramBoolean);
        // commit writes to disk synchronously on the calling thread and returns whether the write
        // succeeded.
        localEditor.commit();
    }

    public void setPreferenceInt(String paramString, int paramInt) {
        // Same parity check as elsewhere: 81 * 82 % 2 = 0, so with checkRemainder 1 this branch is
        // skipped.
        if ((getEightyOneConstant() + checkRemainder) * getEightyOneConstant() % checkModulus != getZeroConstant()) {
            checkSeed = getEightyOneConstant();
            checkExpected = 70;
        }
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(StringDecoder.decodeThreeChars("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ed), (char) (XorKeyProviderA.getKey() ^ 0xaad33bc1), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), 0);

        SharedPreferences.Editor localEditor = localSharedPreferences.edit();

        localEditor.putInt(paramString, paramInt);
        localEditor.commit();

    }

    public void setPreferenceLong(String paramString, long paramLong) {
        int seed = checkSeed;
        // For the initial seed 73, 73 * 74 = 5402 and 5402 % 2 = 0, so no reassignment happens.
        if (seed * (checkRemainder + seed) % checkModulus != 0) {
            checkSeed = getEightyOneConstant();
            checkExpected = 74;
        }
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(StringDecoder.decodeThreeChars("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23214), (char) (XorKeyProviderD.getKey() ^ 0xb718d430), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)), 0);

        SharedPreferences.Editor localEditor = localSharedPreferences.edit();

        localEditor.putLong(paramString, paramLong);
        localEditor.commit();
    }

    public void setPreferenceString(String paramString1, String paramString2) {

        String prefsName = StringDecoder.decodeTwoChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a5), (char) (XorKeyProviderB.getKey() ^ 0xa0868833));
        int seed = checkSeed;
        if ((checkRemainder + seed) * seed % checkModulus != checkExpected) {
            checkSeed = getEightyOneConstant();
            checkExpected = getEightyOneConstant();
        }
        // The file name is decoded before the check and used only after it, so the check cannot
        // alter which file is written.
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(prefsName, 0);



        SharedPreferences.Editor localEditor = localSharedPreferences.edit();

        localEditor.putString(paramString1, paramString2);
        localEditor.commit();

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked Throwable escapes
        // without a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) and satisfy flow analysis.
        throw (T) thrown;
    }

    static {
        // Assigned before the check further down reads it.
        checkSeed = 73;
        try {
            // A class-loading failure here is caught and ignored, so class initialisation
            // continues.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        int i = XorKeyProviderC.getKey();
        char c2 = (char)(i ^ 0x3fb232e4);
        i = XorKeyProviderC.getKey();

        char c3 = (char) (i ^ 0x3fb2329d);
        i = XorKeyProviderA.getKey();
        char c4 = (char) (i ^ 0xaad33b2e);
        // legacyPrefsName and prefsFileName are built once at class load, unlike the file names
        // the accessors build on every call.
        legacyPrefsName = StringDecoder.decodeThreeChars("", c2, c3, c4);

        char c5 = (char) (XorKeyProviderB.getKey() ^ 0xa0868811);
        char c6 = (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8);
        prefsFileName = StringDecoder.decodeTwoChars("", c5, c6);

        int c7 = XorKeyProviderC.getKey();
        char c8 = (char) (c7 ^ 0x3fb23277);
        char c9 = (char) (XorKeyProviderA.getKey() ^ 0xaad33b29);
        APP_IS_FIRST_RUN = StringDecoder.decodeTwoChars("", c8, c9);
        int seed = checkSeed;
        // Seed 73 gives 73 * 74 % 2 = 0, so checkSeed stays 73 and checkExpected stays 0.
        if (seed * (checkRemainder + seed) % getTwoConstant() != 0) {
            checkSeed = 23;
            checkExpected = getEightyOneConstant();
        }
        // These public key constants are built from their own character pairs; the accessors above
        // do not read these fields but decode their keys inline.
        APP_IS_CHILDFP_RUNNING = StringDecoder.decodeTwoChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d468), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
        APP_VERSION = StringDecoder.decodeTwoChars("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4fe), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
        TAG = StringDecoder.decodeThreeChars("", (char) (XorKeyProviderB.getKey() ^ 0xa0868809), (char) (XorKeyProviderB.getKey() ^ 0xa086882d), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
    }

}
