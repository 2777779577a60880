package sync.kony.com.syncv2library.constants;

public enum ChangeType {
	CREATE, DELETE, UPDATE;

	/**
	 * Case-insensitive lookup by name; falls back to CREATE when nothing matches.
	 */
	public static ChangeType fromString(String keyText) {
		// Unknown, null or empty text yields CREATE, so a caller cannot tell a miss from a real
		// CREATE.
		ChangeType changeType = CREATE;
		for (ChangeType candidate : values()) {
			if (candidate.name().equalsIgnoreCase(keyText)) {
				changeType = candidate;
				break;
			}
		}
		return changeType;
	}
}
