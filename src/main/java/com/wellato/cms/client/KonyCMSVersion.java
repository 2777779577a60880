package com.wellato.cms.client;

/**
 * <p>
 * {@link KonyCMSVersion} class contains all information about SDK
 * Type, version, platform type.
 * Contains methods to get SDK Type, version, platform type respectively.
 * </p>
 */
public class KonyCMSVersion {
    
    private static final String KONY_SDK_VERSION = "8.4.147";
    
    private static final String KONY_SDK_TYPE = "android-native";
    
    private static final String KONY_PLATFORM_TYPE = "android";
    
    public static String getSdkVersion() {
        return KONY_SDK_VERSION;
    }
    
    public static String getSdkType() {
        return KONY_SDK_TYPE;
    }
    
    public static String getPlatformType() {
        return KONY_PLATFORM_TYPE;
    }
}
