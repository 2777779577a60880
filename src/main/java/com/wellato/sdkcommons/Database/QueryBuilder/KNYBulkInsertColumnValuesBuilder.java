package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the query and the values for bulk insert of records in a database. It is an alternative way to add column and value list to prepared statement builder when actually there are multiple
 * columns and values for different records to be inserted.
 *
 * <p>This builder provides the following supporting methods:
 *
 * <ul>
 *   <li>{@link com.wellato.sdkcommons.Database.QueryBuilder.KNYBulkInsertColumnValuesBuilder#build() build} - Validates and builds the query and values.
 *   <li>{@link com.wellato.sdkcommons.Database.QueryBuilder.KNYBulkInsertColumnValuesBuilder#getPreparedStatementValues() getPreparedStatementValues}- Returns the values which are to be added to prepared statement based on the type of data
 *   <li>{@link com.wellato.sdkcommons.Database.QueryBuilder.KNYBulkInsertColumnValuesBuilder#getQuery() getQuery}  - Returns the actual query which has appropriate placeholders
 * </ul>
 *
 * <p><strong>The procedure to use this Bulk Insert Column Values Builder is as follows:</strong>
 *
 * <ol>
 *   <li>Create an instance of
 *       {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYBulkInsertColumnValuesBuilder KNYBulkInsertColumnValuesBuilder} specifying The <b>column names</b> along with <b>datatype</b>, and a list of the corresponding <b>values</b> to be inserted.
 *       The insert values are a list of list of values e.g. [[ "Space","Stephen","Hawking"], [ "Computing","Alan","Touring"], [ "Physics","Robert","Millikan"]]
 *   <li>Build the Prepared Statement by calling {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYBulkInsertColumnValuesBuilder#build() build}.
 *   <li>If you are building the query outside of Kony SDK, then use the following methods to pass the values to the prepared statement:
 *        <pre>{@code
 *          KNYSQLType dataType;
 *          Object val;
 *          for(Pair<KNYSQLType, Object> aPair: builder.getPreparedStatementValues()) {
 *            // For the 1st record the first pair is (SQL_TEXT, "Space"), the second (SQL_TEXT, "Stephen") and so on
 *            dataType = aPair.first;
 *            val = aPair.second;
 *            // bind val to the statement prepared from builder.getQuery() using the setter matching dataType
 *          }
 *          }</pre>
 * </ol>
 *
 * <p>A sample usage of the KNYBulkInsertColumnValuesBuilder is as below:
 *
 * <pre>{@code
 *   ArrayList<Pair<String, KNYSQLType>> columns = new ArrayList<>(16);
 *   columns.add(new Pair<>("BookType", KNYSQLType.SQL_TEXT));
 *   columns.add(new Pair<>("Name", KNYSQLType.SQL_TEXT));
 *   columns.add(new Pair<>("Author", KNYSQLType.SQL_TEXT));
 *   ArrayList<ArrayList<Object>> bulkInsertColumnValues = new ArrayList();
 *   ArrayList<Object> singleElementInsertValue1 = new ArrayList<>(8);
 *   singleElementInsertValue1.add("Space");
 *   singleElementInsertValue1.add("Stephen");
 *   singleElementInsertValue1.add("Hawking");
 *   bulkInsertColumnValues.add(singleElementInsertValue1);
 *   ArrayList<Object> singleElementInsertValue2 = new ArrayList<>(8);
 *   singleElementInsertValue2.add("Computing");
 *   singleElementInsertValue2.add("Alan");
 *   singleElementInsertValue2.add("Touring");
 *   bulkInsertColumnValues.add(singleElementInsertValue2);
 *   KNYBulkInsertColumnValuesBuilder bulkInsertBuilder = new KNYBulkInsertColumnValuesBuilder(columns, bulkInsertColumnValues);
 *   bulkInsertBuilder.build();
 * }</pre>
 */
public class KNYBulkInsertColumnValuesBuilder {

  private ArrayList<Pair<String, KNYSQLType>> _columns;
  private ArrayList<ArrayList<Object>> _values;
  private String _query;
  private String TAG = getClass().getSimpleName();
  private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

  /**
   * Constructor to create an instance of this builder with column names and respective datatype pairs and values
   *
   * <p> Values is an array list of records. That means, as many inner array lists as there number of records to insert
   *
   * @param columns Column names to be inserted in a database and data type pairs of those columns
   * @param valuesList List of values
   */
  public KNYBulkInsertColumnValuesBuilder(ArrayList<Pair<String, KNYSQLType>> columns, ArrayList<ArrayList<Object>> valuesList) {
    _columns = columns;
    _values = valuesList;
  }

  /**
   * Validates the columns and values and builds the bulk insert query.
   *
   * @return The {@code KNYBulkInsertColumnValuesBuilder} instance
   * @throws KNYDatabaseException in case of invalid query parameters
   */
  public KNYBulkInsertColumnValuesBuilder build() throws KNYDatabaseException {
    // Validation must run before buildQuery, because buildQuery iterates both lists and calls
    // size() on each record; a null list or record would otherwise fail with a runtime exception
    // instead of a KNYDatabaseException.
    validateColumns();
    validateValues();
    buildQuery();
    return this;
  }

  /* Validates the column name and datatype pairs */
  private void validateColumns() throws KNYDatabaseException {
    if (KNYCommonUtility.isNullOrEmptyList(_columns)) {
      String errorMessage = "Columns cannot be null or empty";
      logger.logError(TAG + " : validateColumns : " + errorMessage);
      throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
    }

    for (Pair<String, KNYSQLType> column : _columns) {
      if (column == null || column.first == null || column.second == null) {
        String errorMessage = "Column datatype pair or column name or datatype cannot be null or empty";
        logger.logError(TAG + " : validateColumns : " + errorMessage);
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
      }
    }
  }

  /* Validates the values related to the each column */
  private void validateValues() throws KNYDatabaseException {
    if (KNYCommonUtility.isNullOrEmptyList(_values)) {
      String errorMessage = "List of values cannot be NULL or empty.";
      logger.logError(TAG + " : validateValues : " + errorMessage);
      throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
    }

    //For each value records we should check if columns size and value record sizes are equal
    for (ArrayList<Object> valuesArray : _values) {
      if (KNYCommonUtility.isNullOrEmptyList(valuesArray)) {
        String errorMessage = "List of values cannot be NULL or empty.";
        logger.logError(TAG + " : validateValues : " + errorMessage);
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
      }

      // Every record must have exactly one value per column, since getPreparedStatementValues
      // pairs values with column types positionally and the query gives each record as many
      // placeholders as it has values.
      if (valuesArray.size() != _columns.size()) {
        String errorMessage = "Column names and values should have equal number of elements.";
        logger.logError(TAG + " : validateValues : " + errorMessage);
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
      }
    }
  }

  /* Build the actual bulk insert query */
  private void buildQuery() {
    // The result carries no INSERT prefix; for columns [a,b] and one record it is "([a],[b])
    // VALUES (?, ?)", and the caller prepends the statement head.
    _query = buildColumnNamesSubstring() + buildValuesSubstring();
  }

  /* Input column names are [colB,colC]. The ColumnNames Sub-String is as below
   * SUBSTRING : ([colB],[colC]) */
  private String buildColumnNamesSubstring() {
    StringBuilder columnNamesSubstring = new StringBuilder("(");

    // The prefix is empty for the first column, so a comma goes only between names, never before
    // the first one.
    String prefix = "";
    for (Pair<String, KNYSQLType> column : _columns) {
      columnNamesSubstring.append(prefix);
      columnNamesSubstring.append("[");
      columnNamesSubstring.append(column.first); // first represents the column name, second will be datatype pair
      columnNamesSubstring.append("]");
      prefix = ",";
    }

    columnNamesSubstring.append(")");
    // The trailing space separates the column list from the VALUES keyword appended next.
    columnNamesSubstring.append(" ");
    return columnNamesSubstring.toString();
  }

  /* Input Values are [[valA,valB,valC],[valD,valE,valF]
   * The Values Sub String Should be like this VALUES (?, ?, ?), (?, ?, ?) */
  private String buildValuesSubstring() {
    // Built the query like this VALUES (?,?), (?,?), (?,?)
    StringBuilder valueSubString = new StringBuilder("VALUES").append(" ");
    String prefix = "";

    for (ArrayList<Object> values : _values) {
      valueSubString.append(prefix);
      valueSubString.append("(");
      // With 3 values this appends "?, ?, ?", so two records give "VALUES (?, ?, ?), (?, ?, ?)".
      valueSubString.append(KNYQueryBuilderUtility.getPlaceholderStringForCount(values.size())); // The number of placeholders needed is equal to number of values needed for each records
      valueSubString.append(")");
      prefix = ", ";
    }
    return valueSubString.toString();
  }

  /**
   * The actual query with placeholders
   *
   * @return The query
   */
  public String getQuery() {
    // Stays null until build() has run successfully.
    return _query;
  }

  /**
   * This will return the values which are to be added to prepared statement based on the type of data.
   *
   * @return The list of Datatype and value pairs
   */
  public ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
    // Values are flattened record by record in the same order as the placeholder groups in the
    // query; for 2 records of 3 columns this returns 6 pairs.
    ArrayList<Pair<KNYSQLType, Object>> valuesWithType = new ArrayList<>(32);

    for (ArrayList<Object> values : _values) {
      Iterator<Pair<String, KNYSQLType>> columns = _columns.iterator();

      for (Object value : values) {
        // The column iterator restarts for each record, so the nth value of every record gets the
        // nth column's datatype; the size check in validateValues keeps next() from running past
        // the last column.
        Pair<KNYSQLType, Object> valueWithType = new Pair<>(columns.next().second, value); // Pairs each value with the datatype of its column
        valuesWithType.add(valueWithType);
      }
    }

    return valuesWithType;
  }
}
