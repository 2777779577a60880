/*
 * Declares how callers insert row views into a section, at an index or appended, and remove one
 * row or all.
 */
package com.solvavo.api.ui.segui2;

import android.view.View;

import xorkeys.CheckableImage;

public interface IKonyNonAdapterSegUI {
	void addRowAt(View viewToAdd, int section, int rowIndex, CheckableImage tickedCheckBoxImg);
	void addRow(View viewToAdd,int section, CheckableImage tickedCheckBoxImg);
	void removeRowAt(int section,int rowIndex);
	void removeAllRows();
}
