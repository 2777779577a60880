/*
 * Declares getters for an implementer's preferred height and width, as longs.
 */
package com.solvavo.api.ui.flex;

public interface FlexGreedyInterface {
    long getPreferredHeight();
    long getPreferredWidth();
}
