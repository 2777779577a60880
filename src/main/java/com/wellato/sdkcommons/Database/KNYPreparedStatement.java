package com.wellato.sdkcommons.Database;

/**
 * A SQL statement with "?" placeholders; the subclasses carry the values bound to them.
 */
public abstract class KNYPreparedStatement {
    private final String query;

    protected KNYPreparedStatement(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
