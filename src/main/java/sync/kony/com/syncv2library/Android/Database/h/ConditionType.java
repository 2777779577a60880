package sync.kony.com.syncv2library.Android.Database.h;

/**
 * Enumeration of condition types used in object model functions
 */
public enum ConditionType {

    /**
     * This type indicate the values provided for the function, match to the primary keys
     * of the object
     */
    PRIMARY_KEYS(0),

    /**
     * This type indicate the values provided for the function, should be used as search conditions
     * in an "Equals TO" comparison
     */
    WHERE_CONDITION_AS_A_MAP(1),

    /**
     * This type indicate the values provided for the function, should be used as search conditions
     * using a where clause
     */
    WHERE_CONDITION_AS_A_STRING(2),

    /**
     * Perform no action
     */
    NONE(3);

    ConditionType(int value) {
    }
}
