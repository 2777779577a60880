package com.wellato.sdkcommons.Database.Contants;

/**
 * Data types of object attributes as the object metadata names them.
 */
public enum ObjectAttributeDataType {
    INTEGER,
    NUMBER,
    NUMERIC,
    REAL,
    BOOLEAN,
    TEXT,
    STRING,
    DATE,
    BLOB,
    BINARY,
    NULL;

    /**
     * Case-insensitive lookup of a metadata type name; an unknown or null name gives NULL.
     */
    public static ObjectAttributeDataType dataTypeFromString(String dataType) {
        for (ObjectAttributeDataType type : values()) {
            if (type.name().equalsIgnoreCase(dataType)) {
                return type;
            }
        }
        return NULL;
    }
}
