/*
 * Pairs each persistor kind with its numeric code and its upper-case label, and looks a kind up by
 * either one, returning null when none matches.
 */
package com.wellato.logger.Constants;

public enum PersisterType {

	FILEPERSISTER(1, "FILE"), CONSOLEPERSISTER(2, "CONSOLE"), NETWORKPERSISTER(
			4, "NETWORK");

	private int typeValue;

	private String typeLabel;

	private PersisterType(int typeValue, String label) {

		this.typeValue = typeValue;
		this.typeLabel = label;
	}

	public int getPersisterTypeValue() {

		return typeValue;
	}

	public String getPersisterTypeLabel() {

		return typeLabel;
	}

	public static PersisterType getPersisterType(int value) {

		for (PersisterType type : PersisterType.values()) {
			if (type.getPersisterTypeValue() == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Matching ignores case, so "file" yields FILEPERSISTER; a null label matches nothing.
	 */
	public static PersisterType getPersisterType(String label) {

		for (PersisterType type : PersisterType.values()) {
			if (type.getPersisterTypeLabel().equalsIgnoreCase(label)) {
				return type;
			}
		}
		return null;
	}

}
