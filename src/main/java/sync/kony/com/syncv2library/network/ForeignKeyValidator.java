package sync.kony.com.syncv2library.network;

import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;

public class ForeignKeyValidator {

    private static final String logTag = "sync.kony.com.syncv2library.a.t.o";

    /**
     *
     * @param attributeSet
     *            ordered set of attributes
     * @param record
     *            DataRecord

     * @return true if all attributes are nullable and their values are null in the record or false
     */

    public static boolean isForeignKeyNullable(LinkedHashSet<Attribute> attributeSet, DataRecord record) {
        SyncLogger.getInstance().debug(logTag, "Checking foreign key source object attribute types and values nullable ");
        boolean allNullableValues = true;
        for (Attribute attribute : attributeSet) {
            String attributeName = attribute.getName();
            // A value that is present fails the check even on a nullable attribute.
            if (!(attribute.isNullable() && (record.getValue(attributeName) == null))) {
                allNullableValues = false;
                break;
            }
        }
        SyncLogger.getInstance().debug(logTag, " all types and values nullable " + allNullableValues);
        return allNullableValues;
    }
}
