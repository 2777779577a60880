package com.wellato.sdkcommons.Database;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Create, update or delete statement; each value is bound with its SQL type.
 */
public class KNYCUDPreparedStatement extends KNYPreparedStatement {
    private final ArrayList<Pair<KNYSQLType, Object>> valuesWithType;

    public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
        super(query);
        this.valuesWithType = valuesWithType;
    }

    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType() {
        return valuesWithType;
    }
}
