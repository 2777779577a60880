/*
 * Declares a context menu contract: a caller registers one item click listener, adds or clears
 * menu items, and gets the clicked item back.
 */
package com.solvavo.api.ui.segui2;

import com.solvavo.api.ui.KonyMenuItem;

public interface IKonySegUIContextMenu {

	public void setSegUIContextMenuItemClickListener(SegUIContextMenuItemClickListener mListener);

	public void addContextMenuItem(KonyMenuItem contextMenuItem);

	public void clearContextMenuItems();

	public interface SegUIContextMenuItemClickListener {

		public void onContextMenuItemClicked(KonyMenuItem item);

	}

}
