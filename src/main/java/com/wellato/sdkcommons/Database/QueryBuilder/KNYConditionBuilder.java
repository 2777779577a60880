package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

/**
 * The condition builder builds a single condition for a prepared statement from a column name, a conditional operator and one or more typed values.
 *
 * <p>The procedure to use this Condition Builder is as follows:
 *
 * <ol>
 *   <li>Create an instance of
 *       {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder KNYConditionBuilder} specifying:
 *       <ul>
 *         <li>A column name
 *         <li>A conditional operator
 *         <li>A value, or a list of values
 *       </ul>
 *   <li>Build the condition by calling {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder#build()}.
 *   <li>Use {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder#getCondition()} and {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder#getValues()} to get the
 *       condition string and values to use in a prepared statement.
 * </ol>
 *
 * <ul>
 *   <li>The {@link com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder#build()} method validates that the column name, conditional operator and values are valid and creates one
 *       placeholder per value. For the IN and NOT_IN operators the placeholders are enclosed in parentheses.
 *   <li>If the column name or the operator is null, or the values are empty, contain a null pair or a pair with a null datatype, then
 *       {@link com.wellato.sdkcommons.Exceptions.KNYDatabaseException} is thrown.
 * </ul>
 *
 * <p>Example:
 *
 * <pre>
 *   {@code
 *   Pair<KNYSQLType, Object> pair = new Pair<>(KNYSQLType.SQL_INT, 999);
 *   KNYConditionBuilder condition =
 *           new KNYConditionBuilder("column1_ID", operator, pair)
 *             .build();
 *   String stringCondition = condition.getCondition(); // "[column1_ID] <operator> ? "
 *   ArrayList<Pair<KNYSQLType, Object>> conditionPairs = condition.getValues(); // A single item list of (SQL_INT, 999)
 *   }
 * </pre>
 */
public class KNYConditionBuilder {

  private String _columnName;
  private KNYConditionalOperators _operator;
  /**
   * Both constructors add into this list instead of keeping the caller's list, so a null single
   * value or null list leaves it empty and build() rejects it.
   */
  private ArrayList<Pair<KNYSQLType, Object>> _values = new ArrayList<>();

  private String _conditionString;

  private String TAG = KNYConditionBuilder.class.getSimpleName();
  private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

  /**
   * Constructor to create an instance of this builder with a column name, operator and a single typed value.
   *
   * @param columnName The name of the column whose values are to be matched
   * @param operator The operator to match the value
   * @param value The value and datatype pair
   */
  public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, Pair<KNYSQLType, Object> value) {
    this._columnName = columnName;
    this._operator = operator;

    if (value != null) {
      this._values.add(value);
    }
  }

  /**
   * Constructor to create an instance of this builder with a column name, operator and a list of datatype and values pairs.
   *
   * @param columnName The name of the column whose values are to be matched
   * @param operator The operator to match the value
   * @param values The list of pairs of typed values
   */
  public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, ArrayList<Pair<KNYSQLType, Object>> values) {
    this._columnName = columnName;
    this._operator = operator;

    if (values != null) {
      this._values.addAll(values);
    }
  }

  /**
   * Return the condition string built.
   *
   * @return The condition String
   */
  public String getCondition() {
    return _conditionString;
  }

  /**
   * Return the list of typed values used in this Condition builder.
   *
   * @return The list of typed values
   */
  public ArrayList<Pair<KNYSQLType, Object>> getValues() {
    // Returns the internal list, so changes made by the caller show up here.
    return _values;
  }

  /**
   * Validates the parameters and builds the condition string.
   *
   * @return The {@code KNYConditionBuilder} instance
   * @throws KNYDatabaseException in case of invalid query parameters
   */
  public KNYConditionBuilder build() throws KNYDatabaseException {
    validateParameters();
    buildCondition();
    return this;
  }

  /* Validate the parameters passed to this builder constructor */
  private void validateParameters() throws KNYDatabaseException {
    if (_columnName == null || _operator == null) {
      String errorMessage = "ColumnName or Operator cannot be null for a condition.";
      logger.logError(TAG + errorMessage);
      throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
    }

    validateValues();
  }

  /* Validates the values that are passed to the builder */
  private void validateValues() throws KNYDatabaseException {
    // Reached both when no values were given and when the constructor received null.
    if (_values.isEmpty()) {
      String errorMessage = "Provided values for the condition cannot be null/empty.";
      logger.logError(TAG + errorMessage);
      throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
    }

    for (Pair<KNYSQLType, Object> value : _values) {
      if (value == null) {
        String errorMessage = "Pair sent as a value for a condition cannot be null.";
        logger.logError(TAG + errorMessage);
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
      }

      // Only the datatype must be non-null; a null value object is accepted.
      if (value.first == null) {
        String errorMessage = "Datatype sent in the pair of provided values cannot be null.";
        logger.logError(TAG + errorMessage);
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMessage);
      }
    }
  }

  /* Build the actual condition string used in a where condition */
  private void buildCondition() {
    // For column id, an operator and one value this gives "[id] <operator> ? ".
    _conditionString = "[" + _columnName + "] " + _operator.getOperatorString() + " " + getPlaceholderString();
  }

  /* Return the placeholder string, one placeholder per value */
  private String getPlaceholderString() {
    StringBuilder placeholderString = new StringBuilder();
    String prefix = "";

    // Counts down only to emit one placeholder per value; for 3 values the result is "?, ?, ?".
    for (int parameterIndex = _values.size(); parameterIndex > 0; parameterIndex--) {
      placeholderString.append(prefix);
      prefix = ", ";
      placeholderString.append("?");
    }

    // The trailing space is kept so that whatever is appended after the condition stays separated
    // from it.
    placeholderString.append(" ");

    // IN and NOT_IN need a parenthesised list, so 2 values give "( ?, ? ) "; other operators get
    // the bare placeholders.
    if (_operator.equals(KNYConditionalOperators.NOT_IN) || _operator.equals(KNYConditionalOperators.IN)) {
      placeholderString.insert(0, "( ");
      placeholderString.append(") ");
    }

    return placeholderString.toString();
  }
}
