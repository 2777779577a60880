/*
 * Declares the operations a tab widget must provide: skins, removing a tab by index or ID, layout
 * sizes, visibility, focus, and active tab state. It also nests the callback types used for tab
 * header clicks, deferred tab initialization and supplying tab content views.
 */
package com.solvavo.api.ui;

import android.view.View;

public interface KonyTabInterface extends WidgetModalCallbacks {

	public void cleanup();

	public void setParentTypeFlex();

	public void applySkins(KonySkin modifiedSkinOffFocus, KonySkin modifiedSkinOnFocus, KonySkin modifiedSkinOffDisable);

	public void setTabName(String id, int index);

	public void removeTabAt(int index); // to remove the tab at particular index

	public void removeTabById(String id); // to remove the tab with a particular id

	public void setVisible(boolean visibility);

	public void handleOrientationChnage();

	public void setHeight(int height);

	public void setWeight(float weight);

	public void setMargins(int[] margins);

	public void setPadding(int[] padding);

	public View getViewObject();

	public void applyLayoutParams();
	
	/**
	 * A click is reported either by row index or by the header row, with a flag that tells long
	 * clicks apart.
	 */
	public interface OnTabClickListener {
		public void OnClick(int rowIndex);

		public void OnClick(KonyCollapsibleWidget.TabHeader row, boolean isLongClick);

		public void sendAutomationFetchWidgetPathEvent();
	}

	/**
	 * Initialization is requested either by row index or by the header row.
	 */
	public interface OnInitiateListener {
		public void initialize(int rowIndex);

		public void initialize(KonyCollapsibleWidget.TabHeader row);
	}

	public void setFocus();

	/**
	 * Supplies the view placed inside a tab, and it has its own cleanup separate from the
	 * widget's.
	 */
	public interface IKonyTabContentFactory {
		public boolean isScreenLevel();

		public View getTabContent();

		public void cleanup();
	}

	public void refreshTabHeight();

	public void setWidgetVisibility(int visibility);
	
	public void setShowTabLine(boolean show);

	public void setEnableAutogrowHeight(boolean enable);
	
	/**
	 * Active tabs are given as an array of tab indices, and getActiveTabs returns them in the same
	 * form.
	 */
	public void setActiveTabs(int[] activeTab);
	
	public int[] getActiveTabs();

	public void setRetainPositionInTab(boolean paramBoolean);
}
