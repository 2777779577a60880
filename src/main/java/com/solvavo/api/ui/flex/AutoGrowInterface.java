/*
 * Declares one query reporting whether auto-grow height is enabled.
 */
package com.solvavo.api.ui.flex;

public interface AutoGrowInterface {
    boolean isAutoGrowHeightEnabled();
}
