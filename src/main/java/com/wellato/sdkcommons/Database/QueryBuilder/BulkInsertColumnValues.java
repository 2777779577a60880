package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * Holds the column values of a bulk insert query.
 */
public class BulkInsertColumnValues {
    /**
     * Gives the typed values added to the bind list ahead of update and where values.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType(){

        throw null;
    }

    public String getColumnsAsString(){

        throw null;
    }
}
