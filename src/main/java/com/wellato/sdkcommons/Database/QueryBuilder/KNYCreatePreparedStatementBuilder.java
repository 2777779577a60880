/*
 * Turns a table name plus either an insert-values list or a bulk insert builder into an INSERT
 * prepared statement. The constructor fixes the INSERT or INSERT OR REPLACE prefix. build
 * validates the single-record list when no bulk builder is set, appends the column and placeholder
 * text from buildQuery, and pairs it with the prepared statement values from the base class. Each
 * clause method that applies only to reads, updates or filtering is overridden to log a warning
 * and return the builder unchanged, so calling it does not change the statement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class KNYCreatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

  /**
   * The table name is wrapped in square brackets so it is quoted as one identifier; e.g. "Books"
   * with insertOrReplace true gives "INSERT OR REPLACE INTO [Books] ".
   */
  KNYCreatePreparedStatementBuilder(String tableName, boolean insertOrReplace) {
    super(tableName);
    if (insertOrReplace) {
      this._queryPrefix = "INSERT OR REPLACE INTO [" + tableName + "] ";
    } else {
      this._queryPrefix = "INSERT INTO [" + tableName + "] ";
    }
  }

  /**
   * The condition is dropped rather than rejected, so chaining keeps working and the logged
   * warning is the only trace.
   */
  @Override
  public KNYBasePreparedStatementBuilder addWhereConditionBuilder(KNYWhereConditionBuilder whereConditionBuilder) {
    KNYLoggerUtility.getSharedInstance().logWarning("Where condition builder can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereConditionAsAString) {
    KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereConditionMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
    KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("Like condition can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
    KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Create Builder.");
    return this;
  }

  @Override
  public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offsetForLimit) {
    KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Create Builder.");
    return this;
  }

  /**
   * A set bulk builder takes precedence over the insert values map, and the map is then not
   * validated. The bulk builder's getQuery returns only what its own build produced, so that build
   * must run first. A KNYDatabaseException is logged and rethrown as is, while any other runtime
   * failure is wrapped in a KNYDatabaseException with code 2902, keeping the original as its
   * cause.
   */
  @Override
  public KNYPreparedStatement build() throws KNYDatabaseException {
    KNYLoggerUtility.getSharedInstance().logTrace("Start.");
    try {
      if (_bulkInsertColumnValues == null) {
        validateInsertOrUpdateColumnsMap(_insertValuesMap);
      }

      StringBuilder query = new StringBuilder(this._queryPrefix);
      query.append(buildQuery());
      String converted = query.toString();

      this._statement = new KNYCUDPreparedStatement(converted, getPreparedStatementValues());
    } catch (KNYDatabaseException sbe) {
      String errorMessage = "Building of query failed: Error : Invalid insertValueMap, " + sbe.getMessage();
      KNYLoggerUtility.getSharedInstance().logError(errorMessage);
      throw sbe;

    } catch (RuntimeException e) {
      String errorMessage = "Building of query failed: Error :" + e.getMessage();
      KNYLoggerUtility.getSharedInstance().logError(errorMessage);

      throw new KNYDatabaseException(
          2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
    }
    return _statement;
  }

  private String buildQuery() {
    StringBuilder query = new StringBuilder();

    if (_bulkInsertColumnValues == null) {
      query.append(buildColumnNamesSubstring());
      query.append(buildValuesSubstring());
    } else {
      query.append(_bulkInsertColumnValues.getQuery());
    }

    return query.toString();
  }

  //"insertValuesMap":[{Key1:value1},{Key2:value2},{Key3:value3}]
  private String buildColumnNamesSubstring() {
    // Uses only the first key of each map as the column name; e.g. [{Name:"A"},{Author:"B"}] gives
    // "([Name], [Author]) ", because the last ", " is deleted before the closing parenthesis.
    StringBuilder subString = new StringBuilder("(");
    for (LinkedHashMap<String, Object> map : _insertValuesMap) {
      Set<String> columnKeys = map.keySet();
      subString.append('[');
      subString.append(columnKeys.iterator().next());
      subString.append("], ");
    }
    subString.delete(subString.length() - 2, subString.length());
    subString.append(") ");
    return subString.toString();
  }

  //"insertValuesMap":[{Key1:value1},{Key2:value2},{Key3:value3}]
  private String buildValuesSubstring() {
    // Writes one placeholder per map, matching the column count above; two maps give "VALUES (?,
    // ?) ".
    return "VALUES (" + KNYQueryBuilderUtility.getPlaceholderStringForCount(_insertValuesMap.size()) + ") ";
  }
}
