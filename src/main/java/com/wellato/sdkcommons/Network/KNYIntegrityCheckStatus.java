/*
 * Maps the three integrity-check states to fixed integer codes 0, 1 and 2, and looks a state up
 * from its code through a map built once when the enum class is initialized.
 */
package com.wellato.sdkcommons.Network;

import java.util.HashMap;
import java.util.Map;

public enum KNYIntegrityCheckStatus {
    notDone(0),
    successful(1),
    failed(2);
    private static Map<Integer, KNYIntegrityCheckStatus> map = new HashMap<>();
    static {
        for (KNYIntegrityCheckStatus type : KNYIntegrityCheckStatus.values()) {
            map.put(type.KNYIntegrityCheckStatusValue, type);
        }
    }
    private final int KNYIntegrityCheckStatusValue;

    KNYIntegrityCheckStatus(int value) {
        this.KNYIntegrityCheckStatusValue = value;
    }

    /**
     * Overloads Enum.valueOf(String); an unknown code such as 3 returns null instead of throwing.
     */
    public static KNYIntegrityCheckStatus valueOf(int pageType) {
        return map.get(pageType);
    }

    public int getKNYIntegrityCheckStatusValue() {
        return this.KNYIntegrityCheckStatusValue;
    }
}
