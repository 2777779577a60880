/*
 * Records the outcome of a setup run for each object service: the names of services whose setup
 * succeeded, and a list of exceptions for each service that failed. Code in the same package adds
 * results and clears them between runs. Callers can read the live collections through the getters,
 * a copied snapshot through getSetupStatus, or a text summary through toString.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SetupStatus {

    private final List<String> successfulObjectServices;
    private final ConcurrentHashMap<String, List<OfflineObjectsException>> failedObjectServices;

    public SetupStatus() {
        successfulObjectServices = new ArrayList<>(8);
        failedObjectServices = new ConcurrentHashMap<>(8);
    }

    /**
     * A service reported twice is listed twice, since the list allows duplicates.
     */
    void setSuccessfulStatusForObjectService(String objectServiceName) {
        synchronized (successfulObjectServices) {
            successfulObjectServices.add(objectServiceName);
        }
    }

    void setFailureStatusForObjectService(String objectServiceName, OfflineObjectsException errorObject) {
        synchronized (failedObjectServices) {
            if (failedObjectServices.containsKey(objectServiceName)) {
                // The first failure is stored as an immutable singletonList, so a later failure
                // copies it into a new ArrayList and replaces the entry. A second failure for "A",
                // for example, leaves "A" mapped to a two-element list.
                ArrayList<OfflineObjectsException> errorObjectsList = new ArrayList<>(failedObjectServices.get(objectServiceName));
                errorObjectsList.add(errorObject);
                failedObjectServices.put(objectServiceName, errorObjectsList);
            } else
                failedObjectServices.put(objectServiceName, Collections.singletonList(errorObject));
        }
    }

    /**
     * Both collections are emptied in place, so any collection an earlier getter call returned is
     * emptied as well.
     */
    void clear() {
        successfulObjectServices.clear();
        failedObjectServices.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getSuccessfulObjectServices() {
        return successfulObjectServices;
    }

    public Map<String, List<OfflineObjectsException>> getFailedObjectServices() {
        return failedObjectServices;
    }

    @Override
    public String toString() {
        // The text starts with Object.toString, which is the class name and hash code.
        StringBuilder desc = new StringBuilder(super.toString());
        desc.append("\nSuccessful object services (").append(successfulObjectServices.size()).append(" items) ...");
        for (String objectService : successfulObjectServices) {
            desc.append('\n').append(objectService);
        }
        desc.append("\n\nObject services with failures (").append(failedObjectServices.size()).append(" items) ...");
        for (String objectService : failedObjectServices.keySet()) {
            desc.append("\n\n").append(objectService).append(" : ");
            for (OfflineObjectsException error : failedObjectServices.get(objectService)) {
                desc.append('\n').append(error);
            }
        }
        return desc.toString();
    }

    /**
     * The returned map holds copies of both collections under "successResponse" and
     * "failureResponse", so a later clear() leaves it unchanged.
     */
    public HashMap<String, Object> getSetupStatus() {
        HashMap<String, Object> setupStatus = new HashMap<>();
        setupStatus.put("successResponse", new ArrayList<String>(successfulObjectServices));
        setupStatus.put("failureResponse", new ConcurrentHashMap<String, List<OfflineObjectsException>>(failedObjectServices));
        return setupStatus;
    }
}
