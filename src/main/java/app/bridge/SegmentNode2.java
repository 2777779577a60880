/*
 * Plain mutable holder with public fields that pair an Android View with its script tables for
 * properties, styles, events and children, plus state flags.
 */
package app.bridge;

import android.view.View;

import com.solvavo.vm.LuaTable;

public class SegmentNode2 {
  public com.solvavo.api.ui.LuaContainer font;
  public int type;
  public RowMetaInfo layout;
  public LuaTable properties;
  public boolean focused;
  public LuaTable styles;
  public Object value;
  public int index;
  public LuaTable events;
  public boolean visible;
  public boolean enabled;
  public boolean selected;
  public View view;
  public LuaTable children;
}
