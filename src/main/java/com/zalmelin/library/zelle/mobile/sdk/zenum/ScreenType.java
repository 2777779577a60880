/*
 * Selectable SDK screens, each mapped to an integer from 0 to 5 that getValue returns.
 */
package com.zalmelin.library.zelle.mobile.sdk.zenum;

public enum ScreenType {
    LANDING_SCREEN(0),
    SEND_MONEY(1),
    REQUEST_MONEY(2),
    VIEW_ACTIVITY(3),
    MANAGE_RECIPIENT(4),
    SETTINGS(5);

    private final int value;

    ScreenType(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
