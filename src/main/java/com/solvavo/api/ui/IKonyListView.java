/*
 * List view settings: alternate and section-header skins, grouping, selection retention, indexed
 * section titles, and separator color and height.
 */
package com.solvavo.api.ui;

public interface IKonyListView {
   public void setAlternateSkin(KonySkin alterSkin);
   public void enableGroup(boolean enableGroup);
   public void setSectionHeaderSkin(KonySkin headerSkin);
   public void retainSelectionState(boolean retainSelectionState);
   public void addSectionTitle(String title, int index);
   public void setSeperator(int sepColor, int sepHeight);
}
