package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * KNYQueryBuilderUtility class holds utility methods that are used by the Prepared Statement Builders
 */
public class KNYQueryBuilderUtility {
  /**
   * Returns "" for zero or a negative count; for 3 it returns "?, ?, ?" with no trailing
   * separator.
   */
  protected static String getPlaceholderStringForCount(long numberOfPlaceholders) {
    StringBuilder placeholderString = new StringBuilder("");

    if (numberOfPlaceholders > 0) {
      for (int i = 0; i < numberOfPlaceholders; i++) {
        placeholderString.append("?");
        placeholderString.append(",");
        placeholderString.append(" ");
      }

      // Removes the last ", " so that the list ends in "?".
      placeholderString.delete(placeholderString.length() - 2, placeholderString.length());
    }

    return placeholderString.toString();
  }
}
