/*
 * Records the outcome of a metadata refresh, one entry per object service: names that finished go
 * into a success list, and each name that failed maps to the exceptions raised for it. The
 * mutators are package-private, so only code in this package fills or clears it, while getters,
 * toMap and toString let callers inspect the result.
 */
package sync.kony.com.syncv2library.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SetupStatus {

	private final List<String> successes = new ArrayList<>(8);
	private final ConcurrentHashMap<String, List<OfflineObjectsException>> failures = new ConcurrentHashMap<>(8);

	void clear() {
		successes.clear();
		failures.clear();
	}

	void addSuccess(String objectServiceName) {
		synchronized (successes) {
			successes.add(objectServiceName);
		}
	}

	void addFailure(String objectServiceName, OfflineObjectsException error) {
		synchronized (failures) {
			// The first failure is stored as an immutable singleton list, so a later one copies it
			// into a new ArrayList, appends, and replaces the entry: e1 gives [e1], then e2 gives
			// [e1, e2].
			if (failures.containsKey(objectServiceName)) {
				// Add a new error to an existing failure list
				List<OfflineObjectsException> errors = new ArrayList<>( failures.get(objectServiceName) );
				errors.add(error);
				failures.put(objectServiceName, errors);
			} else {
				//Create a new failure list
				failures.put(objectServiceName, Collections.singletonList(error));
			}
		}
	}

	public Map<String, List<OfflineObjectsException>> getFailures() {
		return failures;
	}

	public HashMap<String, Object> toMap() {
		HashMap<String, Object> response = new HashMap<>();
		// Copies only the outer collections; the failure lists inside are the same objects as in
		// this status.
		response.put("successResponse", new ArrayList<>(successes));
		response.put("failureResponse", new ConcurrentHashMap<>(failures));
		return response;
	}

	public List<String> getSuccesses() {
		return successes;
	}

	@Override
	public String toString() {
		StringBuilder dump = new StringBuilder(super.toString());
		dump.append("\nSuccessful object services (");
		dump.append(successes.size());
		dump.append(" items) ...");
		for(String success : successes) {
			dump.append('\n');
			dump.append(success);
		}
		dump.append("\n\nObject services with failures (");
		dump.append(failures.size());
		dump.append(" items) ...");
		for(String objectServiceName : failures.keySet()) {
			dump.append("\n\n");
			dump.append(objectServiceName);
			dump.append(" : ");
			List<OfflineObjectsException> failures = this.failures.get(objectServiceName);
			for (OfflineObjectsException error : failures) {
				dump.append('\n');
				dump.append(error);
			}
		}
		return dump.toString();
	}

}
