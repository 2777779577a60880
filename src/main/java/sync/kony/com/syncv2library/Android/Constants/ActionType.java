package sync.kony.com.syncv2library.Android.Constants;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * The action of a record change; the code is what the konysyncchangetype column stores.
 */
public enum ActionType {
    create(0), update(1), partialupdate(2), delete(3), read(4), deferredcreate(5), deferredupdate(6),
    deferreddelete(7), dontTrackIntermediateUpdates(80), deferredAndDontTrackIntermediateUpdates(81);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public static ActionType fromCode(int code) throws OfflineObjectsException {
        for (ActionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type: " + code);
    }

    public static ActionType fromValue(int value) throws OfflineObjectsException {
        return fromCode(value);
    }

    public static ActionType fromString(String action) throws OfflineObjectsException {
        for (ActionType type : values()) {
            if (type.name().equalsIgnoreCase(action)) {
                return type;
            }
        }
        throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type: " + action);
    }
}
