package app.bridge;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollectionView extends LuaWidget implements TableOperations, CollectionRecyclerView.ScrollEventListener {

    public static String KEY_CONTENT_OFFSET = "contentOffset";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String selectedItemIndexKey = "selectedItemIndex";
    
    public static String KEY_SCROLLING_EVENTS = "scrollingEvents";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String onPullEvent = "onPull";
    public static String KEY_ON_SCROLLING = "onScrolling";
    public static String layoutKey = "layout";

    private FlexContainer2 firstFlexLayout;
    private FlexContainer2 itemSelectedStyle;
    private FlexContainer2 pushTemplate;
    private FlexContainer2 fourthFlexLayout;
    private CollectionRecyclerView recyclerView;
    private SegmentModel viewState;
    private Vector<SegmentNode2> headerNodes;
    private Vector<SegmentNode2> footerNodes;
    private int state;
    private ItemTouchHelper itemTouchHelper = null;
    private Object dragEndCallback = null;
    private com.solvavo.api.ui.l0 currentTemplate = null;
    private CssCollectionItemAnimator itemAnimator = null;
    private FlexContainer3 headerContainer = null;
    private FlexContainer3 footerContainer = null;
    private FlexContainer3 pushWidget = null;
    private FlexContainer3 releasePushWidget = null;
    EventListener dragListener = null;
    
    
    private void applyContentOffset(LuaTable contentOffset) {
    	// After cleanup sets the KONY_WIDGET_BACKUP state, offset changes are ignored, so nothing
    	// reaches a released recycler view.
    	if(e_2 == KONY_WIDGET_BACKUP){
			return;
		}
        if (recyclerView != null) {
            long leftMargin = FlexContainer3.Measure.parseUnitSpec(contentOffset.getTable("x"));
            long topMargin = FlexContainer3.Measure.parseUnitSpec(contentOffset.getTable("y"));
            
            viewUpdater.setScrollOffsetFixed(leftMargin, topMargin);
        }
    }

    private void applyContentSize(LuaTable contentSize) {
        if (e_2 == KONY_WIDGET_BACKUP) {
        	return;
        }
        // A content size is applied only when layoutMode is 3; in every other mode it is dropped
        // without effect.
        if (recyclerView != null && viewState.layoutMode == 3) {
            recyclerView.setContentSize(contentSize);
        } 
    }
    
    private void setBeginOffset(Object aBeginOffset) {
    	 if (e_2 == KONY_WIDGET_BACKUP) {
			return;
		}
        if (recyclerView != null) {
        	 // Both axes default to 0 when the argument is not a table or when an axis key is nil.
        	 long leftMargin = 0;
             long topMargin = 0;
        	if(aBeginOffset instanceof LuaTable) {
        		LuaTable beginOffset = (LuaTable)aBeginOffset;
               Object param = beginOffset.getTable("x");
               if(param != LuaNil.nil) {
            	   leftMargin = FlexContainer3.Measure.parseUnitSpec(param);
               }
               param = beginOffset.getTable("y");
               if(param != LuaNil.nil) {
            	   topMargin = FlexContainer3.Measure.parseUnitSpec(param);
               }
        	}
           viewUpdater.setSizeFixed(leftMargin, topMargin);
        } 
    }
    
    private void setEndOffset(Object aEndOffset) {
    	 if (e_2 == KONY_WIDGET_BACKUP) {
			return;
		}
        if (recyclerView != null) {
        	 // Unlike the begin offset, a missing end offset or axis defaults to -1, and that -1
        	 // is passed on to setSpanFixed.
        	 long leftMargin = -1;
             long topMargin = -1;
        	if(aEndOffset instanceof LuaTable) {
        		LuaTable endOffset = (LuaTable)aEndOffset;
               Object param = endOffset.getTable("x");
               if(param != LuaNil.nil) {
            	   leftMargin = FlexContainer3.Measure.parseUnitSpec(param);
               }
               param = endOffset.getTable("y");
               if(param != LuaNil.nil) {
            	   topMargin = FlexContainer3.Measure.parseUnitSpec(param);
               }
        	}
           viewUpdater.setSpanFixed(leftMargin, topMargin);
        } 
    }

    private void updateItemAnimator() {
    	if (e_2 == KONY_WIDGET_BACKUP) {
			return;
		}
        if (KonyMain.z0 >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The animator is created once and kept, so later calls only replace its row callback
            // with the current pendingData.
            if (itemAnimator == null) {
                itemAnimator = new CssCollectionItemAnimator(this, recyclerView, viewState);
                recyclerView.setItemAnimator(itemAnimator);
            }
        }
        itemAnimator.setRowCallback(pendingData);
    }

    private void updateRowAnimation(SegmentRowAdapter.RowHolder viewHolder, SegmentNode2 node) {
        // Without pending data only a call with no holder and no node, or an animated row, refreshes the animator
    	if (pendingData == null && (viewHolder != null || node != null)
                && !(node != null && viewHolder != null && viewHolder.cloneBox instanceof FlexContainer2
                && (node.events != null || node.styles != null))) {
            return;
        }
    	    updateItemAnimator();
    }
    
    @Override
    public void onWidgetAnimationEnd() {
		super.onWidgetAnimationEnd();
		// Data is reloaded only when an animation ends in the restore state and the view updater
		// still exists.
		if(e_2 == KONY_WIDGET_RESTORE) {
			if(viewUpdater != null) {
				reloadData();
			}
		}
	}
    
    private CollectionAdapter adapter = null;
    private BaseScrollManager viewUpdater = null;
    private SpacingDecoration animator = null;
    private DragDropListener2 dragCallback;
    private Object pendingData = null;
    private Vector<Node> sections = new Vector<Node>(1);
    public void dispatchRowState(int sectionIndex, int rowIndex, boolean rowState) {
        // ItemSelectFunction reads params[1] to params[3] as Integer, Integer and Boolean, so key1
        // to key3 must keep this order and these types.
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = itemSelectCallback;
        final Bundle data = new Bundle(4);
        data.putSerializable("key0", this);
        data.putSerializable("key1", sectionIndex);
        data.putSerializable("key2", rowIndex);
        data.putSerializable("key3", rowState);
        data.putSerializable("DropMultipleTaps", true);
        msg.setData(data);
        KonyMain.E().sendMessage(msg);
    }


    @Override
    public void setTouchListener() {
        attachTouchListener();
        attachDragListener();
    }

    private void attachTouchListener() {
        // The listener is installed only once. Returning false from onTouch leaves the event to
        // the view's own touch handling as well.
        if(j_2 != null){
            return;
        }
            j_2 = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleDragEvent(event);
                    return false;
                }
            };
            getWidget().setOnTouchListener(j_2);
    }
    private void attachDragListener() {
        // This needs recyclerView to be set, so it must run before cleanup clears it.
        if (dragListener == null) {
            dragListener = new EventListener() {
                @Override
                public void onMotionEvent(MotionEvent ev) {
                    handleDragEvent(ev);
                }
            };
            recyclerView.addEventListener(dragListener);
        }
    }

    @Override
    public void cleanup() {
    	// cleanup sets the backup state as its last step, so a second call returns here and does
    	// nothing.
    	if(e_2 == KONY_WIDGET_BACKUP) {
    		return;
    	}
    	super.cleanup();
        if (recyclerView != null) {
            recyclerView.release();
            dragListener = null;
            recyclerView = null;
            itemAnimator = null;
            itemTouchHelper = null;
            dragCallback = null;
        }
    	if (headerNodes != null) {
    		// Header and footer fonts are cleaned before the lists are cleared, because afterwards
    		// the nodes can no longer be reached.
    		for(SegmentNode2 node : headerNodes) {
    			if(node.font != null) {
    				node.font.cleanup();
    			}
    		}
    		headerNodes.clear();
    		headerNodes = null;
    	}
    	
    	if (footerNodes != null) {
    		for(SegmentNode2 node : footerNodes) {
    			if(node.font != null) {
    				node.font.cleanup();
    			}
    		}
    		footerNodes.clear();
    		footerNodes = null;
    	}
    	detachAdapter();
    	
    	// Each of the four flex layouts is cleaned and loses its flexParams. Its matching
    	// container reference is dropped only when that layout exists.
    	if(firstFlexLayout != null) {
    		firstFlexLayout.cleanup();
    		firstFlexLayout.flexParams = null;
    		headerContainer = null;
    	}
   	 
    	if(itemSelectedStyle != null) {
    		itemSelectedStyle.cleanup();
    		itemSelectedStyle.flexParams = null;
    		footerContainer = null;
    	}

    	if(pushTemplate != null) {
    		pushTemplate.cleanup();
    		pushTemplate.flexParams = null;
    		pushWidget = null;
    	}
    	if(fourthFlexLayout != null) {
    		fourthFlexLayout.cleanup();
    		fourthFlexLayout.flexParams = null;
    		releasePushWidget = null;
    	}
		e_2 = KONY_WIDGET_BACKUP;
    }
    
    Function itemSelectCallback = new ItemSelectFunction();

    @Override
    public String toString() {
            final Object widgetId = super.getTable(LuaWidget.ATTR_WIDGET_ID);
            return "CollectionView: " + widgetId;
    }

	@Override
	protected void m() {
		if (isParentTypeFlex()) {
			return;
		}

		int height;
		switch(H) {
		case 1:
			if(I >= 0) {
				if(LuaWidget.Q != -1) {
    				height = (int) ((LuaWidget.Q * I) / 100);
    			} else {
    				height = (int) ((KonyMain.getActContext().x() * I) / 100);
    			}
				recyclerView.setHeight(height);
			} else if(I < 0) {
			    isAutoHeightEnabled();
  			    recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;
		case 2:
			if(I >= 0){
    			height = (int)((KonyMain.getActContext().y() * I) / 100);
    			recyclerView.setHeight(height);
			} else if(I < 0) {
                isAutoHeightEnabled();
                recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
			break;
		}
	}
	
    public boolean isAutoHeightEnabled() {
        return false;
    }
	
	public void fireEvent(String eventType) {
    	// A nil callback is skipped. Any exception, including a callback value that is not a
    	// Function, is logged and not rethrown.
    	Object callback = super.getTable(eventType);
		if(callback != LuaNil.nil) {
			try {
				((Function)callback).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.b().b(2, "LuaCollectionView",	Log.getStackTraceString(e));
			}
		}
    }
    
	@Override
	public boolean canPropagateChildrenToParent() {
		return false;
	}
	
    public boolean isAutogrowEnabled(LuaWidget aTemplate) {
    	// The result is true only when autogrowMode converts to 1. For example, 1.0 gives true,
    	// while 0 or 2 gives false.
    	Object param = aTemplate.getTable("autogrowMode");
		if(param != LuaNil.nil) {
			param = CommonUtil.b(param, 1);
			if(param != null && 1 == ((Double)param).intValue()) {
				return true;
			}
		}
		return false;
	}
	
	public void addChildWidget(LuaWidget luaWidget){
		viewUpdater.attachChild(luaWidget.getWidget());
	}
	
	public long getDefaultUnitSize() {
		// The unit string is matched case-insensitively against "%", "dp" and "px". A missing or
		// any other value keeps the "%" code.
		Object param = super.getTable("defaultUnitSize");
		int unitShift = FlexContainer3.Measure.unitShift;
		long unit = 536870912L;
		param = CommonUtil.b(param, 2);
		if(param != LuaNil.nil && param != null){
			if(((String)param).equalsIgnoreCase("%")){
				unit = 536870912L;
			} else if(((String)param).equalsIgnoreCase("dp")){
				unit = 268435456L;
			} else if(((String)param).equalsIgnoreCase("px")){
				unit = 805306368L;
			}
		}
		
		return unit;
	}

    class WidgetDataChangeHandler implements WidgetDataChangeListener {
        @Override
        public void onWidgetDataChanged(LuaWidget widget, WidgetDataChangeHolder aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            if (aSegUIWidgetDataChangeHolder == null && widget instanceof com.solvavo.api.ui.q0) {
                recyclerView.refreshLayout();
                return;
            }
            SegmentRowAdapter.RowHolder holder = (SegmentRowAdapter.RowHolder) aSegUIWidgetDataChangeHolder.view.getTag();
            // Rows whose view carries no RowHolder tag are ignored.
            if (holder == null) {
                return;
            }
            int adaptorRowIndex = holder.getAdapterPosition();
            int[] indices = viewState.getSectionAndRowIndex(adaptorRowIndex);
            // Adapter positions that map to no section or row are skipped.
            if (indices != null) {
                updateRowData(indices, widget, aSegUIWidgetDataChangeHolder, aChangedPropVal);
            }
        }

        @Override
        public void onPropertyChanged(LuaWidget.n widgetType, String property) {
            CollectionView.this.onWidgetPropertyChanged(widgetType, property);
        }

        private void updateRowData(int[] indices, LuaWidget widget, WidgetDataChangeHolder aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            Node sectiondata = sections.get(indices[0]);
            Vector<RowInfo> rowInfoList = (Vector<RowInfo>) (Vector) sectiondata.rows;
            // Row index -1 stands for the section header, so the valid range is -1 through size -
            // 1.
            if (indices[1] >= -1 && indices[1] < rowInfoList.size()) {
                SegmentNode2 node;
                if (indices[1] == -1) {
                    node = sectiondata.headerNode;
                } else {
                    node = ((SegmentRow) rowInfoList.get(indices[1])).node;
                }
                LuaTable rowData = (LuaTable) node.data;
                Object datavalue = rowData.getTable(aSegUIWidgetDataChangeHolder.dataKey);
                if (datavalue instanceof LuaTable) {
                    // The order matters here. The stored table is merged first, the holder then
                    // applies it to the widget, the result is written back under the same key, and
                    // only then is the template re-applied with the full row map.
                    updateWidgetData((LuaTable) datavalue, aChangedPropVal);
                    aSegUIWidgetDataChangeHolder.applyData(widget, datavalue);
                    rowData.setTable(aSegUIWidgetDataChangeHolder.dataKey, aSegUIWidgetDataChangeHolder.dataValue);
                    applyRowData((com.solvavo.api.ui.l0) aSegUIWidgetDataChangeHolder.template, rowData.map);
                } else {
                    // When the widget's default property changed, its current value is copied back
                    // into the row data.
                    if (widget.isInputWidget()) {
                        String defaultProp = widget.getWidgetDefaultProperty();
                        if (aChangedPropVal.getTable(defaultProp) != LuaNil.nil) {
                            rowData.setTable(aSegUIWidgetDataChangeHolder.dataKey,
                                    widget.getWidgetDefaultPropertyValue(defaultProp));
                        }
                    }
                    if (aChangedPropVal instanceof LuaTable) {
                        Enumeration<Object> keys = aChangedPropVal.map.keys();
                        while (keys.hasMoreElements()) {
                            // Interned keys let onWidgetPropertyChanged receive the canonical
                            // string instance for each changed property.
                            String key = ((String) keys.nextElement()).intern();
                            onWidgetPropertyChanged(widget.getSegUIWidgetType(), key);
                        }
                    }
                }
            }
        }
    }

    class ItemSelectFunction extends Function {
        @Override
        public Object[] execute(Object[] params) throws Exception {
            // The selection is recorded before the callback runs, so the callback already sees the
            // new section and row. params is changed in place, and the indices are converted with
            // CommonUtil.c before being passed on.
            final int sectionIndex = (Integer) params[1];
            final int rowIndex = (Integer) params[2];
            final boolean selected = (Boolean) params[3];

            viewState.selectedSection = sectionIndex;
            viewState.selectedRow = rowIndex;
            Object callback = CollectionView.super.getTable("onItemSelect");
            if (callback != LuaNil.nil) {
                params[1] = CommonUtil.c(sectionIndex);
                params[2] = CommonUtil.c(rowIndex);
                ((Function) callback).execute(params);
            }
            return null;
        }
    }
    
    class CollectionAdapter extends SegmentRowAdapter{
    	public CollectionAdapter(SegmentModel collectionViewModel,
                LuaWidget parent) {
			super(collectionViewModel, parent);
		}
    	
    	@Override
    	public RowHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			return super.onCreateViewHolder(viewGroup, position);
		}
    	
    	/**
    	 * Per-row tables are cleared and selectionIndex is set to -1 on both detach and recycle,
    	 * so a reused holder never carries data from an earlier row.
    	 */
    	private void resetViewHolder(RowHolder holder){
    		if(holder != null) {
    			if(holder.cloneBox != null) {
    				if(holder.cloneBox.y()) {
    					holder.cloneBox.cleanAnimations(true);
    				}
    			}
    		}
    		holder.rowTable = null;
            holder.headerTable = null;
            holder.footerTable = null;
            holder.rowData = null;
            holder.selectionIndex = -1;
    	}
    	@Override
		public void onViewDetachedFromWindow(RowHolder holder) {
			super.onViewDetachedFromWindow(holder);
			resetViewHolder(holder);
		}
    	
    	@Override
    	public void onViewRecycled(RowHolder holder) {
    		super.onViewRecycled(holder);
    		resetViewHolder(holder);
    	}
		@Override
    	public void onViewAttachedToWindow(RowHolder holder) {
    		super.onViewAttachedToWindow(holder);  
    		updateRowAnimation(holder, null);
            // The visible animation is played on attach only while the list is scrolling, an
            // animator exists, and cloneBox.y() is false.
            if ((recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) && (itemAnimator != null) && (holder.cloneBox != null) && !holder.cloneBox.y() ) {
                    KonyApplication.b().b(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                    itemAnimator.playVisibleAnimation(null, holder);
            }
    	}
		
		@Override
		public void onBindViewHolder(RowHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			if(holder.itemView instanceof FlexContainer3) {
				((FlexContainer3)holder.itemView).setTemplate(true);
				// Items of a collection that is not reorderable are pinned to the recycler's
				// measured height.
				if(!model.reorderable) {
					((FlexContainer3)holder.itemView).setFixedHeight(recyclerView.getMeasuredHeight());
				}
			}
			
			SegmentNode2 node = model.getNodeAt(position);
			// Tables are assigned only to holders without an old position. Node index 0 takes its
			// events as footerTable with selectionIndex 0; every other node takes its children as
			// rowTable with selectionIndex 2.
			if(holder.getOldPosition() == -1) {
	         	if(node.index == 0) {
		         	holder.footerTable = node.events;
		         	holder.selectionIndex = 0;
	         	} else {
		    		holder.rowTable = node.children;
		        	holder.selectionIndex = 2;
	         	}
			}
			
			// During binding, row animations are refreshed and played only while a scroll is in
			// progress.
			if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				updateRowAnimation(holder, node);
				if((itemAnimator != null) && (holder.cloneBox != null)) {
					itemAnimator.playVisibleAnimation(null, holder);
				}
			}
		}
		
		@Override
		protected void bindRow(RowHolder holder, Hashtable data,
				com.solvavo.api.ui.l0 aRowTemplate) {
			bindRowData(holder, data, aRowTemplate);
		}
		
		@Override
		protected void dispatchRowState(int sectionIndex, int rowIndex,
				boolean rowState) {
			CollectionView.this.dispatchRowState(sectionIndex, rowIndex, rowState);
		}
    }
    class RowClickHandler implements ClickedRowResolver {
		
		@Override
		public LuaTable onRowClick(View clickedRow, com.solvavo.api.ui.l0 cloneBox,
				boolean hasToUpdateSelectedIndex) {
			LuaTable widgetContext = null;
			
			// Only in the E() case can the selected index change; the F() case always passes
			// false.
			if (cloneBox.E()) {
				widgetContext = buildRowContext(cloneBox.getWidget(), hasToUpdateSelectedIndex);
			} else if (cloneBox.F()) {
				widgetContext = buildRowContext(cloneBox.getWidget(), false);
			}
			
			if(widgetContext == null){
				// Callers always receive a table, which is empty when no row context could be
				// built.
				return  new LuaTable();
			}
			
			// The JS clone is created on the main thread, and only if it does not exist yet.
			if(!cloneBox.isJsObjectCloneCreated()) {
				CloneBoxUtil.cloneOnMainThread(cloneBox, CollectionView.this);
			}
			
			return widgetContext;
		}
		
		/**
		 * @param clickedRow Should have the SegmentedUI Row Holder
		 */
		@SuppressWarnings("boxing")
		protected LuaTable buildRowContext(View clickedRow, boolean hasToUpdateSelectedIndex) {
			LuaTable widgetContext = null;
            final Object vHolder = clickedRow.getTag();
            if (vHolder == null) {
                return null;
            }
            // The tag is either an Integer holding the absolute position or a RowHolder. Only the
            // holder branch may update the selection. In both branches itemIndex is omitted for a
            // header (-1), and indices are stored as Double.
            if(vHolder instanceof Integer) {
            	final int selIndex = (Integer)vHolder;
                
                final int[] indices = viewState.getSectionAndRowIndex(selIndex);
                if (indices == null) {
                    return null;
                }
                
                widgetContext = new LuaTable();
                widgetContext.setTable("sectionIndex", new Double(indices[0]));
                if(indices[1]!=-1)
                	widgetContext.setTable("itemIndex", new Double(indices[1]));
                widgetContext.setTable("widgetInfo", CollectionView.this);
            } else {
                final SegmentRowAdapter.RowHolder holder = (SegmentRowAdapter.RowHolder)vHolder;
                final int selIndex = holder.getAdapterPosition();
                
                final int[] indices = viewState.getSectionAndRowIndex(selIndex);
                if (indices == null) {
                    return null;
                }
                
                if (hasToUpdateSelectedIndex) {
                	viewState.selectedSection = indices[0];
                	viewState.selectedRow = indices[1];
                }
                
                widgetContext = new LuaTable();
                widgetContext.setTable("sectionIndex", new Double(indices[0]));
                if(indices[1]!=-1)
                	widgetContext.setTable("itemIndex", new Double(indices[1]));
                widgetContext.setTable("widgetInfo", CollectionView.this);
            }
			return widgetContext;
		}
	}

    class FlexLayoutListener implements RowTemplateListener {

        @Override
        public void onFlexLayoutChanged(com.solvavo.api.ui.l0 flexWidget) {
            // The flag is cleared on the outermost l0 ancestor, not on the widget that reported
            // the change.
            while (flexWidget.getParent() instanceof com.solvavo.api.ui.l0) {
                flexWidget = (com.solvavo.api.ui.l0) flexWidget.getParent();
            }

            flexWidget.hasTemplateTouch_Dolayout_Registered = null;
        }

    }

    public interface ScrollListener {

    }

    class ActionHandler implements DragDropListener2 {

        private int currentDragState = -1;
        private int pendingDropIndex = -1;
        private int[] dragStartIndices = null;
        private int[] dragEndIndices = null;


        @Override
        public boolean canDragRow(int absRowIndex) {
            int[] dragIndex = viewState.getSectionAndRowIndex(absRowIndex);

            // Section headers (-1) and positions that map to no row cannot be dragged.
            return dragIndex != null && dragIndex[1] != -1;
        }

        @Override
        public int getDragState() {
            return currentDragState;
        }

        @Override
        public void onDragMoved(int dragState, int dragIndex, int dropIndex) {
            currentDragState = dragState;
            pendingDropIndex = dropIndex;
        }

        @Override
        public void handleDragState(int dragState, final int aDragIndex, final int aDropIndex) {
            switch (dragState) {
                // The code handles drag state 0 as the start, 1 as each move and 2 as the drop.
                // Any other state is ignored.
                case 0:
                    dragStartIndices = viewState.getSectionAndRowIndex(aDragIndex);
                    break;

                case 1:
                    // Each move reorders the adapter at once, so the row is already at its new
                    // place when the drop arrives.
                    adapter.moveRow(aDragIndex, aDropIndex);
                    break;

                case 2:
                    // The state is reset before any early return, and the end position is taken
                    // from the last onDragMoved call, not from aDropIndex.
                    currentDragState = -1;
                    dragEndIndices = viewState.getSectionAndRowIndex(pendingDropIndex);

                    if (dragStartIndices == null || dragEndIndices == null) {
                        return;
                    }

                    // The selection moves to the drop target even when no drag-end callback is
                    // set.
                    viewState.selectedSection = dragEndIndices[0];
                    viewState.selectedRow = dragEndIndices[1];

                    if (dragEndCallback == null) {
                        return;
                    }

                    final LuaTable dragStartContext = new LuaTable(2, 0);
                    dragStartContext.setTable("sectionIndex", CommonUtil.c(dragStartIndices[0]));

                    if (dragStartIndices[1] != -1) {
                        dragStartContext.setTable("itemIndex", CommonUtil.c(dragStartIndices[1]));
                    }

                    final LuaTable dragEndContext = new LuaTable(2, 0);
                    dragEndContext.setTable("sectionIndex", CommonUtil.c(dragEndIndices[0]));
                    if (dragEndIndices[1] != -1) {
                        dragEndContext.setTable("itemIndex", CommonUtil.c(dragEndIndices[1]));
                    }

                    // The callback is posted as a what = 1 message. key0 holds the widget, and
                    // key1 and key2 hold the start and end contexts, which omit itemIndex for
                    // headers.
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) dragEndCallback;

                    final Bundle data = new Bundle(3);
                    data.putSerializable("key0", CollectionView.this);
                    data.putSerializable("key1", dragStartContext);
                    data.putSerializable("key2", dragEndContext);
                    msg.setData(data);

                    KonyMain.getActContext();
                    KonyMain.E().sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    public interface ItemDisplayListener {

    }
    
}
