/*
 * Holds the script data for one row, tied either to its row view or to a cloned row, plus a map
 * key. setWidgetValue either replaces the data with a whole LuaTable or writes a single value
 * under the widget's default property and marks the widget visible.
 */
package app.bridge;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class WidgetDataHolder {
  public LuaTable data;
  public View rowView;
  public Object rowClone;
  public Object dataMapKey;
 
  
  public WidgetDataHolder(Object rowClone, Object key){
    this.rowClone = rowClone;
    this.dataMapKey = key;
  }
  
  public WidgetDataHolder(View rowView, Object key){
    this.rowView = rowView;
    this.dataMapKey = key;
  }
  
  public void setWidgetValue(LuaWidget widget, Object obj){
      if (obj instanceof LuaTable) {
          data = (LuaTable) obj;
      } else {
          // The table is created lazily on the first non-table value; a later LuaTable replaces it
          // and drops the earlier values.
          if (data == null) {
              data = new LuaTable();
          }
          data.setTable(widget.getWidgetDefaultProperty(), obj);
          data.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
      }
  }

}
