/*
 * Assembles a SELECT prepared statement from a table name plus optional projection columns, where
 * or like conditions, order by maps and a limit held in the base class. build validates those
 * lists unless the base class says to skip validation. buildQuery then joins the prefix,
 * projection, FROM, where, ORDER BY and LIMIT text in that order.
 * getPreparedStatementValuesForRead collects the bound values as strings in the same order as
 * their placeholders. Insert, bulk insert and update inputs are ignored with a logged warning.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KNYReadPreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

  private final String TAG = KNYReadPreparedStatementBuilder.class.getName();

  public KNYReadPreparedStatementBuilder(String tableName) {
    super(tableName);
    this._queryPrefix = "SELECT ";
  }

  public KNYReadPreparedStatementBuilder(String tableName, Boolean distinct) {
    super(tableName);
    this._queryPrefix = distinct? "SELECT DISTINCT ":"SELECT ";
  }

	/* converts a list of hashmap type values into a string array */
  private static String[] getStringifiedValuesArrayFromListOfHashMaps(List<LinkedHashMap<String, Object>> mapToBeConverted) {
    // Each map contributes the value of its first key, turned to text with String.valueOf, so a
    // null value becomes the string "null"; e.g. [{Age:30},{Code:"X"}] gives ["30", "X"].
    String[] valuesArray = new String[mapToBeConverted.size()];

    int index = 0;
    for (LinkedHashMap<String, Object> map : mapToBeConverted) {
      Set<String> columns = map.keySet();
      Object value = map.get(columns.iterator().next());
      valuesArray[index++] = String.valueOf(value);
    }

    return valuesArray;
  }

	/* retrieves the prepared statement values from list of pair type values */
  private static String[] getStringifiedValuesArrayFromListOfPairs(List<Pair<KNYSQLType, Object>> listOfPairs) {
    // Keeps only the values and drops the datatypes, because the select statement is given a plain
    // String array.
    String[] valuesArray = new String[listOfPairs.size()];

    int index = 0;
    for (Pair<KNYSQLType, Object> pair : listOfPairs) {
      valuesArray[index++] = String.valueOf(pair.second);
    }

    return valuesArray;
  }

	/* This method determines the sort order specified by the user
	* Input of map = {"":"ASC"} or {"":"DESC"} or {"":"ASC_IGNORECASE"} or {"":"DESC_IGNORECASE"}
	* Output : 'ASC ' or 'DESC ' or 'COLLATE NOCASE ASC '  or 'COLLATE NOCASE DESC '
    */
  private static String getSortOrder(Map<String, Object> map) {
    // Reads the sort order of the first key only, and a non-string value fails the cast, which
    // build wraps as a KNYDatabaseException. The comparison ignores case, so "desc" gives "DESC ",
    // and unrecognised text such as "DOWN" falls back to "ASC ".
    Set<String> keys = map.keySet(); // The key is the column name, its value the sort order
    String columnName = keys.iterator().next();
    String sortOrder = (String) map.get(columnName);
    String result = "ASC ";

    if (sortOrder == null || sortOrder.isEmpty()) {
      return result;
    } else if (sortOrder.equalsIgnoreCase("DESC")) {
      result = "DESC ";
    } else if (sortOrder.equalsIgnoreCase("ASC_IGNORECASE")) {
      result = "COLLATE NOCASE ASC ";
    } else if (sortOrder.equalsIgnoreCase("DESC_IGNORECASE")) {
      result = "COLLATE NOCASE DESC ";
    }

    return result;
  }

  @Override
  public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Read Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Read Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValues) {
    KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Read Builder.");
    return this;
  }

  /**
   * A KNYDatabaseException from validation is logged and rethrown unchanged; any other runtime
   * failure while building is wrapped with code 2902 and kept as the cause.
   */
  @Override
  public KNYPreparedStatement build() throws KNYDatabaseException {
    KNYLoggerUtility.getSharedInstance().logTrace("Start.");
    try {
      // Null lists pass these checks, and validation is skipped entirely when skipValidation,
      // defined in the base class, returns true.
      if (!skipValidation()) {
        validateListOfMaps(_whereConditionMap);
        validateListOfMaps(_likeConditionMap);
        validateListOrderByMap(_orderByMap);
        validateProjectionColumns(_projectionColumns);
      }

      StringBuilder query = new StringBuilder(buildQuery());
      this._statement = new KNYSelectPreparedStatement(query.toString(), getPreparedStatementValuesForRead());
    } catch (KNYDatabaseException sbe) {
      String errorMessage = "Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + sbe.getMessage();
      KNYLoggerUtility.getSharedInstance().logError(errorMessage);
      throw sbe;

    } catch (RuntimeException e) {
      String errorMessage = "Building of query failed: Error :" + e.getMessage();
      KNYLoggerUtility.getSharedInstance().logError(errorMessage);

      throw new KNYDatabaseException(
          2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
    }
    return this._statement;
  }

  /* Private function to validate orderBycolumns' list of map objects
   *
   * @param mapList - List<HashMap<String, Object>> - The object to be validated
   * @throws KNYDatabaseException
   */
  private void validateListOrderByMap(List<HashMap<String, Object>> mapList) throws KNYDatabaseException {
    // A missing order by list is allowed and yields no ORDER BY clause. Each element must be a
    // Map, and a null element fails the instanceof check, raising code 2900.
    if (mapList == null) {
      return;
    }

    for (Object map : mapList) {
      if (!(map instanceof Map)) {
        String errorMessage = "An element in the list is null or not an instance of map";
        KNYLoggerUtility.getSharedInstance().logError(errorMessage);
        throw new KNYDatabaseException(
            2900,
            "SDKCommonsDomain",
            String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
      }
    }
  }

  /**
   * Only one value source is used, checked in this order: the where condition builder, then a
   * non-empty where map, then a non-empty like map. For example, when both a where map and a like
   * map are set, the like map's values are not bound.
   */
  private String[] getPreparedStatementValuesForRead() {
    String[] values = new String[0]; // Initialize to prevent null pointer errors later.

    // Get Where Condition Values.
    if (_whereConditionBuilder != null) {
      values = getStringifiedValuesArrayFromListOfPairs(_whereConditionBuilder.getValues());
    } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
      values = getStringifiedValuesArrayFromListOfHashMaps(_whereConditionMap);
    } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
      values = getStringifiedValuesArrayFromListOfHashMaps(_likeConditionMap);
    }

    // Add Value For Limit.
    if (_limit != Integer.MAX_VALUE) {
      // Limit and offset are appended last because buildQuery places "LIMIT ? OFFSET ? " after the
      // where placeholders, and positional binding must follow that order.
      values = addLimitValuesToExistingValues(values);
    }

    return values;
  }

  /**
   * Concatenates the pieces in a fixed order; e.g. projection [Name], a DESC order on Name and a
   * limit give "SELECT [Name] FROM [Books] " followed by the where text, then "ORDER BY [Name]
   * DESC LIMIT ? OFFSET ? ".
   */
  private String buildQuery() {
    StringBuilder query = new StringBuilder();

    query.append(this._queryPrefix);
    query.append(buildProjectionColumnSubstring());
    query.append(" FROM [");
    query.append(this._tableName);
    query.append("] ");
    query.append(buildWhereCondition());
    query.append(buildOrderByClause());
    query.append(buildLimitClause());

    return query.toString();
  }

  /* Projection Columns are [colA,colB,colC]. The projection column Sub-String is as below
   * SUBSTRING : [colA], [colB], [colC]. Or *  */
  private String buildProjectionColumnSubstring() {
    // A null or empty projection list selects every column with "*"; otherwise ["A","B"] gives
    // "[A], [B]" once the trailing ", " is removed.
    StringBuilder subString = new StringBuilder("");
    if (_projectionColumns != null && !_projectionColumns.isEmpty()) {
      for (String projectionColumn : _projectionColumns) {
        subString.append('[');
        subString.append(projectionColumn);
        subString.append("], ");
      }

      subString.delete(subString.length() - 2, subString.length());
    } else {
      subString.append('*');
    }

    return subString.toString();
  }


  /* Builds the ORDER BY clause from the order by maps
   * */
  private String buildOrderByClause() {
    KNYLoggerUtility.getSharedInstance().logTrace("Start.");

    StringBuilder subString = new StringBuilder("");

    // Maps without any key are skipped. Each other map adds "[column] order, ", and the final ", "
    // is deleted, which leaves the space that ends the sort order so LIMIT can follow directly.
    if (_orderByMap != null && !_orderByMap.isEmpty()) {
      // Form:   ORDER BY [FirstColumnName] sortOrder, [SecondColumnName] sortOrder
      subString.append("ORDER BY ");
      for (Map<String, Object> orderByMap : _orderByMap) {
        Set<String> keys = orderByMap.keySet();
        if (keys.iterator().hasNext()) {
          String columnName = keys.iterator().next();
          subString.append('[');
          subString.append(columnName);

          subString.append("] ");
          subString.append(getSortOrder(orderByMap));
          subString.append(", ");
        }
      }

      subString.delete(subString.length() - 2, subString.length());
    }
    return subString.toString();
  }

  private String buildLimitClause() {
    // Integer.MAX_VALUE marks that no limit was set; both limit and offset are bound as
    // placeholders rather than written into the SQL.
    if (_limit != Integer.MAX_VALUE) {
      return "LIMIT ? OFFSET ? ";
    }
    return "";
  }

  /**
   * Method to add the limit and offset values to the already existing values
   *
   * @param values - Any prepared values that are already existing
   * @return values - the modified array of values
   */
  private String[] addLimitValuesToExistingValues(String[] values) {
    // The raw List holds only strings; e.g. existing ["5"] with limit 10 and offset 20 becomes
    // ["5", "10", "20"].
    List finalValues;

    if (values != null && values.length > 0) {
      finalValues = new ArrayList<>(Arrays.asList(values));
    } else {
      finalValues = new ArrayList<>();
    }

    finalValues.add(String.valueOf(_limit));
    finalValues.add(String.valueOf(_offsetForLimit));

    // Arrays.copyOf with String[].class converts the Object array from toArray into the String
    // array the select statement takes.
    values = (String[]) Arrays.copyOf(finalValues.toArray(), finalValues.size(), String[].class);

    return values;
  }
}
