package com.solvavo.api.ui;

/**
 * Defines a framework widget which defines methods required to retrieve widget specific parameters
 */
public interface IKonyWidget {

    /**
     * @return The widget type
     */
    public String getKonyWidgetType();
}
