/*
 * Single-method callback that receives a form height as an int.
 */
package com.solvavo.api.ui;

public interface IFormHeightChangedListener {
    public void onFormHeightChanged(int formHeight);
}
