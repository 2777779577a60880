/*
 * SDK error codes with fixed integers: 1002 to 1006 for general failures and 1010 to 1013 for the
 * ZTK-prefixed errors, read through getCode.
 */
package com.zalmelin.library.zelle.mobile.sdk.zenum;

public enum SdkErrorCode {
    SDK_EXCEPTION(1002),
    SDK_ERROR(1003),
    SDK_ACCESS_DENIED(1004),
    SDK_ENVIRONMENT_ERROR(1005),
    ON_RECEIVED_ERROR(1006),
    ZTK_SSO_ERROR(1010),
    ZTK_ACCESS_DENIED(1011),
    ZTK_FIID_ENV_ERROR(1012),
    ZTK_INVALID_ACCOUNTS(1013);

    private final int code;

    SdkErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
