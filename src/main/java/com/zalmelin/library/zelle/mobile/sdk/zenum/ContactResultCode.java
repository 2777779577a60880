/*
 * Result codes for contact permission and processing outcomes. Each carries a fixed integer from
 * 2000 to 2007, read through getCode.
 */
package com.zalmelin.library.zelle.mobile.sdk.zenum;

public enum ContactResultCode {
    PERMISSION_TEMPORARY_DENIED(2000),
    CONTACT_EMPTY(2001),
    CONTACT_EXCEPTION(2002),
    PERMISSION_ALLOWED(2003),
    PERMISSION_PERMANENTLY_DENIED(2004),
    PROCESSED_CONTACT_SUCCESS(2005),
    PROCESSED_CONTACT_EXCEPTION(2006),
    CONTACT_PHONE_EMAIL_HASH_EXCEPTION(2007);

    private final int code;

    ContactResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
