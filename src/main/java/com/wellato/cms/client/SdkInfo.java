/*
 * Fixed SDK version, platform and type strings that buildHeaders sends as request headers.
 */
package com.wellato.cms.client;

public class SdkInfo {
    public static String getSdkVersion() {
        return "9.7.34";
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getSdkType() {
        return "android-native";
    }

}
