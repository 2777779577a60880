package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * Holds a where condition and its arguments for prepared statement builders.
 */
public class WhereConditionBuilder {

    /**
     * Always throws a NullPointerException, so callers that reach it fail as a runtime error.
     */
    public String getConditionClause() {
        throw null;
    }

    /**
     * Always throws as well; select builders wrap this as error 2902.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getArguments() {
        throw null;
    }
}
