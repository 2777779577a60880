/*
 * Declares the operations a notification-settings implementation exposes: applying a property
 * table, building an action from a map, grouping actions into a category, and registering
 * categories.
 */
package com.solvavo.notification;

import java.util.Hashtable;

/**
 * Interface for notification settings.
 */
public interface IKonyNotificationSettings {

	public void setProperties(final Hashtable<String, Object> propertiesHash, final Object table);

	public void createAction(final Object actionMap, final Object type, final Object params,
							  final Double commandId);

	public void createCategory(final Object actionsTable, final String categoryId);

	public void registerCategory(final Object categoryTable);

}
