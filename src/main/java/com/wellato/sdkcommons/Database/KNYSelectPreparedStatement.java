package com.wellato.sdkcommons.Database;

/**
 * Select statement; its arguments are bound as text, in placeholder order.
 */
public class KNYSelectPreparedStatement extends KNYPreparedStatement {
    private final String[] values;

    public KNYSelectPreparedStatement(String query, String[] values) {
        super(query);
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
