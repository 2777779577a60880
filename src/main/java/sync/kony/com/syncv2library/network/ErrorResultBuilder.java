/*
 * Turns a list of error messages for one object into a list of error maps, one map per message.
 * Each map carries the same object service, object name, primary keys and opstatus, plus its own
 * "errmsg". buildErrorResults is the public entry point and passes work to buildErrorEntries only
 * when there is at least one message.
 */
package sync.kony.com.syncv2library.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErrorResultBuilder {

    /**
     * Shared fields are added only when present: a null account or name, or a null or empty key
     * map, is left out. opstatus is always set. A null message list yields an empty list.
     */
    private static List<HashMap<String, Object>> buildErrorEntries(String accountId, String qualifiedName, HashMap<String, Object> PKIdentifier, int op, List<String> errorMessages) {
        HashMap<String, Object> objectErrorMap = new HashMap<>(32);
        if (accountId != null) {
            objectErrorMap.put("objectService", accountId);
        }
        if (qualifiedName != null) {
            objectErrorMap.put("object", qualifiedName);
        }
        if (PKIdentifier != null && PKIdentifier.size() > 0) {
            objectErrorMap.put("primaryKeys", PKIdentifier);
        }
        objectErrorMap.put("opstatus", op);

        List<HashMap<String, Object>> overallErrorList = new ArrayList<>(32);
        if (errorMessages != null) {
            for (int index = 0; index < errorMessages.size(); index++) {
                // One entry per message, each with its own copy of the shared fields.
                HashMap<String, Object> errorEntry = new HashMap<>(objectErrorMap);
                errorEntry.put("errmsg", errorMessages.get(index));
                overallErrorList.add(errorEntry);
            }
        }
        return overallErrorList;
    }

    /**
     * Example: two messages give two maps that differ only in "errmsg". Null or empty messages
     * return a new empty list without building the shared map.
     */
    public static List<HashMap<String, Object>> buildErrorResults(String accountId, List<String> errorMessages, HashMap<String, Object> PKIdentifier, int op, String qualifiedName) {
        List<HashMap<String, Object>> overallErrorList;
        if (errorMessages != null && errorMessages.size() > 0) {
            overallErrorList = buildErrorEntries(accountId, qualifiedName, PKIdentifier, op, errorMessages);
        } else {
            overallErrorList = new ArrayList<>(0);
        }
        return overallErrorList;
    }
}
