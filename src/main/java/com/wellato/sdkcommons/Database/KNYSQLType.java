package com.wellato.sdkcommons.Database;

/**
 * SQLite storage class that a bind value is bound as.
 */
public enum KNYSQLType {
    SQLINT,
    SQLREAL,
    SQLTEXT,
    SQLBLOB,
    SQLDEFAULT
}
