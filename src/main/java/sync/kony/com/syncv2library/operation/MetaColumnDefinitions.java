package sync.kony.com.syncv2library.operation;

import java.util.Collections;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;

/**
 * The definitions of the sync meta columns (change type, upload session, hash sum, and for the
 * history table the replay sequence number and change time) that a table of the given type
 * carries after the object's own columns.
 */
final class MetaColumnDefinitions {

    private MetaColumnDefinitions() {
    }

    /**
     * Each definition is preceded by ", ", e.g. ", [konysyncchangetype] INTEGER".
     */
    static String forTableType(TableType type) {
        StringBuilder builder = new StringBuilder();
        for (Object attribute : ObjectSetupHelper.metaAttributesFor(type).values()) {
            builder.append(", ");
            builder.append(SQLQueryCreator.columnDefinition((Attribute) attribute, Collections.<String>emptyList()));
        }
        return builder.toString();
    }
}
