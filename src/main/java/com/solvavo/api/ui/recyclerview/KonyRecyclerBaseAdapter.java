/*
 * Binds the rows of a SegmentModel to RecyclerView items. onCreateViewHolder turns a view type
 * into a node and builds its view: a refresh header or footer, a default section title, or a fresh
 * clone of the row template. onBindViewHolder fills that view through the subclass's setWidgetData
 * and gives it a state-list background, a click listener, selection state and accessibility
 * settings. Selection lives on the model's nodes and in its prevSelectedNode, so the click
 * listener, the accessibility delegate and binding all read and write the same state. Cloned
 * containers are tracked until clearAdaptorClonedViews releases them, and the notify helpers turn
 * section and row indexes into adapter positions.
 */
package com.solvavo.api.ui.recyclerview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import xorkeys.CheckableImage;
import xorkeys.RowNode;

/**
 * Subclasses supply the refresh header and footer views, the default header title view, row data
 * binding, the click callback and accessibility text; this base class owns view creation,
 * backgrounds and selection.
 */
public abstract class KonyRecyclerBaseAdapter extends RecyclerView.Adapter<KonyRecyclerBaseAdapter.ViewHolder> {
    private static final String TAG = "KonyRecylerBaseAdapter";

    /**
     * Besides the clone box, each holder caches skins and drawables that createRowDrawable and
     * createSectionHeaderDrawable compare by reference, so a recycled holder can reuse a drawable
     * while the skin is unchanged. cloneBox stays null for refresh rows and default section
     * headers, because onCreateViewHolder assigns it only in its cloning branch.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder {
        public final LuaContainer cloneBox;
        public int mAnimationOperationType;
        public LuaTable mAddRowAnimation;
        public LuaTable mUpdateRowAnimation;
        public LuaTable mDeleteRowAnimation;
        /**
         * Row state list built from the node's own normal skin; it is reused when that skin
         * matches metaInfoSkin.
         */
        public StateListDrawable mMetaInfoDrawable;
        public Drawable mHdrBgDrawable;
        public StateListDrawable mAlternateDrawable;
        public StateListDrawable mRowDrawable;
        /**
         * Serves as the cache key for both the header background and the per-node row skin.
         */
        public KonySkin metaInfoSkin;
        public KonySkin rowOffSkin;
        public KonySkin rowFocusSkin;
        public KonySkin alternateSkin;
        public KonySkin pressedSkin;
        /**
         * The last state list that createRowDrawable produced for this holder; the click listener
         * puts it back when another row takes over the retained highlight.
         */
        public StateListDrawable sRetainDrawable;
        /**
         * When set, used as the selected-state layer in createRowDrawable in place of a new
         * transparent drawable.
         */
        public Drawable tranbg;

        public LuaTable mHolderContextInfo;

        public ViewHolder(View itemView, LuaContainer cb) {
            super(itemView);
            cloneBox = cb;
        }
    }

    /**
     * Holds every container cloned in onCreateViewHolder, so the clear methods can reach them; it
     * grows by one for each holder created for a template row.
     */
    private ArrayList<LuaContainer> clonedContainers  = new ArrayList<LuaContainer>();

  private SegmentModel segmentModel;
  private LuaWidget parentWidget;

  private Drawable transparentDrawable;
  private StateListDrawable rowStateListDrawable;
  private StateListDrawable alternatedRowStateListDrawable;
  private StateListDrawable emptyStateDrawable;
  /**
   * Holder whose row currently shows the pressed or focus skin under retained selection; stays
   * null until the first click or until a bind matches the model's selected index.
   */
  private ViewHolder retainedHolder =null;
  
  /**
   * The drawables are built right away, so segModel must be non-null and its skins already set
   * when the adapter is constructed.
   */
  public KonyRecyclerBaseAdapter(SegmentModel segModel,  LuaWidget parent) {
    segmentModel = segModel;
    parentWidget = parent;
    initDrawables();
  }

  /**
   * The transparent drawable has to exist first, because both state lists below use it for their
   * selected state.
   */
  private void initDrawables() {
    transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
    createRowSkinDrawable();
    createAlternateRowSkinDrawable();
  } 
  
  /**
   * StateListDrawable uses the first listed entry that matches the view's state, so the selected
   * entry is checked before pressed and pressed before the plain enabled entry. rowDrawable is
   * null when the model has no row skin, and the pressed entry is null when neither a pressed nor
   * a focus skin is set.
   */
  public void createRowSkinDrawable() {
    Drawable rowDrawable=null, pressedDrawable=null;
    if(segmentModel.mRowSkin != null)
      rowDrawable = segmentModel.mRowSkin.generateCustomDrawable();
    pressedDrawable = getPressedBkgDrawable();
    rowStateListDrawable = new StateListDrawable();
    rowStateListDrawable.addState(KonyRecyclerView.SELECTED_STATE, transparentDrawable);
    rowStateListDrawable.addState(KonyRecyclerView.PRESSED_STATE, pressedDrawable);
    rowStateListDrawable.addState(KonyRecyclerView.ENABLED_STATE, rowDrawable);  
  }
  
  /**
   * Same layering as the row list, but the enabled entry comes from the alternate skin.
   */
  public void createAlternateRowSkinDrawable() {
    Drawable rowDrawable = null, pressedDrawable = null;
    if(segmentModel.mAlternateSkin != null) {
        rowDrawable = segmentModel.mAlternateSkin.generateCustomDrawable();
    }
    pressedDrawable = getPressedBkgDrawable();
    alternatedRowStateListDrawable = new StateListDrawable();
    alternatedRowStateListDrawable.addState(KonyRecyclerView.SELECTED_STATE, transparentDrawable);
    alternatedRowStateListDrawable.addState(KonyRecyclerView.PRESSED_STATE, pressedDrawable);
    alternatedRowStateListDrawable.addState(KonyRecyclerView.ENABLED_STATE, rowDrawable);
 }

  /**
   * The pressed skin takes priority, then the row focus skin; the result is null when neither is
   * set. Each call generates a new drawable.
   */
  public Drawable getPressedBkgDrawable() {
    Drawable pressedBkgDrawable = null;
    if(segmentModel.mPressedSkin != null) {
      pressedBkgDrawable = segmentModel.mPressedSkin.generateCustomDrawable();
    } else if(segmentModel.mRowFocusSkin != null) {
      pressedBkgDrawable = segmentModel.mRowFocusSkin.generateCustomDrawable();
    } else {
        return null;
    }   
    return pressedBkgDrawable;
  }

  /**
   * Cleans up every cloned container and destroys its controller when one exists. The script-side
   * clones are then detached from the segment's scope in a single call, and the whole data set is
   * reported as changed.
   */
  public void clearAdaptorClonedViews() {
    // Created lazily, so removeFromParentScope is called only when at least one container has a
    // script-side clone.
    ArrayList<LuaWidget> jsWidgetsClonesToBeCleared = null;
    for (LuaContainer container : clonedContainers ) {
      container.cleanup();
      //destroy controller, after cleaning up the container
      if(container.isJsObjectCloneCreated()) {
    	if(container.controller != null) {
    	  // destroy controller clones
	      KonyMVCUtils.destroyController(container.getTable("_konyControllerName"));
    	}
        if(jsWidgetsClonesToBeCleared == null) {
          jsWidgetsClonesToBeCleared = new ArrayList<LuaWidget>();
        }
        jsWidgetsClonesToBeCleared.add(container);
      }
    }
    if(jsWidgetsClonesToBeCleared != null)
      CommonUtil.removeFromParentScope(parentWidget, jsWidgetsClonesToBeCleared);
    // Only the tracking list is emptied; holders still attached to the RecyclerView keep their own
    // cloneBox references.
    clonedContainers.clear();
    try {
    	// The whole data set is reported as changed, since the model may or may not still hold
    	// its rows. An IllegalStateException, for example one raised during a layout
    	// pass, is only logged.
    	notifyDataSetChanged();
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
    }
  }
  
  public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
    return null;
  }

  /**
   * Calls cleanAnimations(true) on each tracked clone; the list itself is left as it is.
   */
  public void clearAnimationsOnClonedViews() {
    for (LuaContainer container : clonedContainers ) {
      container.cleanAnimations(true);
    }
  }
  
  /**
   * The holder comes from the view tag that onBindViewHolder sets, so only bound views answer
   * correctly. The result is true only in selection modes 1 or 2 when the node at the holder's
   * current position is selected; a missing node or an IllegalStateException yields false.
   */
  private boolean isRowSelected(View rowView) {
    ViewHolder thisHolder = (ViewHolder) rowView.getTag();
    int nodeIdx=	RecyclerView.NO_POSITION;
    try {
    nodeIdx = thisHolder.getAdapterPosition();
    RowNode thisNode = segmentModel.getNodeAt(nodeIdx);
    if(thisNode == null)
      return false;
    if(segmentModel.mSelectionBehaviour == 1 || segmentModel.mSelectionBehaviour == 2){
      return thisNode.isSelected;
    }
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
    }
    return false;
  }

  /**
   * In mode 1 (single selection), clicking an unselected row clears the previous node, resets its
   * checkable image to its unselect image and refreshes that row, then selects this one. Clicking
   * a row that is already selected leaves it selected. Any other mode flips the flag. For example,
   * with row A selected in mode 1, clicking B deselects A and selects B, and clicking B again
   * keeps it selected; in mode 2 two clicks on a row return true and then false. The result is the
   * node's final flag, or false when no node exists.
   */
  private boolean toggleRowSelection(ViewHolder toggledRowHolder) {
    RowNode thisNode =null;
    int currentIdx = RecyclerView.NO_POSITION;
    try {
    currentIdx = toggledRowHolder.getAdapterPosition();

    thisNode = segmentModel.getNodeAt(currentIdx);
    if(thisNode == null)
      return false;
    // single selection: deselect the previously selected row
    if(segmentModel.mSelectionBehaviour == 1) {
        if(!thisNode.isSelected) {
            if(segmentModel.prevSelectedNode != null) {
                RowNode prevNode = segmentModel.prevSelectedNode;
                prevNode.isSelected = false;
                // The previous node's checkable view is cast to ImageView; its image is changed
                // only when it is a KonyImage2.
                ImageView checkableView = (ImageView) prevNode.checkableRowInfo.checkableImage;
                if(checkableView instanceof KonyImage2) {
                    KonyImage2 imageView = (KonyImage2) checkableView;
                    imageView.setImageUri(prevNode.checkableRowInfo.unselectImage);
                }
                // The adapter index is looked up from the node rather than kept, because rows may
                // have moved since the node was selected; no refresh is sent when the node is no
                // longer in the adapter.
                int prevNodeAdapterIdx = segmentModel.getAdaptorIndexFromNode(segmentModel.prevSelectedNode);
                if(prevNodeAdapterIdx != RecyclerView.NO_POSITION)
                    notifyItemChanged(prevNodeAdapterIdx);
            }
          thisNode.isSelected = true;
        }
        // Recorded even when the row was already selected, so the next click on another row
        // deselects this one.
        segmentModel.prevSelectedNode = thisNode;
    } else {
        thisNode.isSelected = !thisNode.isSelected;
    }
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
    }

    boolean isRowSelected = false;
    if(thisNode != null) {   
        isRowSelected = thisNode.isSelected;
    }   
    return isRowSelected ;
  }

  /**
   * Steps run in order: send a click accessibility event, toggle selection and refresh the clicked
   * row, report the click by section and row with the new selected state, then move the retained
   * highlight. isRowSelected stays false in modes other than 1 and 2.
   */
  public View.OnClickListener rowClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
      ViewHolder rowViewHolder = (ViewHolder)v.getTag();
      v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
      boolean isRowSelected = false;
      int currentItemIdx = rowViewHolder.getAdapterPosition();
      if(segmentModel.mSelectionBehaviour == 1 || segmentModel.mSelectionBehaviour == 2) {     
        isRowSelected = toggleRowSelection(rowViewHolder);
        notifyItemChanged(currentItemIdx);
      }

      // The callback is skipped when the position maps to no section and row pair.
      int[] sectionRowIndexes = segmentModel.getSectionIndexRowIndexFromPosition(currentItemIdx);
      if(sectionRowIndexes != null) {
        onAdapterItemClicked(sectionRowIndexes[0], sectionRowIndexes[1], isRowSelected);
      }
	      // On the first click retainedHolder is set to this row, so the restore step applies to
	      // the row itself. After that, the previous row gets its stored state list back and this
	      // row gets a new pressed-skin drawable, or a focus-skin drawable when there is no
	      // pressed skin. For example, clicking row 3 and then row 5 gives row 3 its own list
	      // again and paints row 5. With neither skin the method returns, and this row keeps its
	      // state-list background.
	      if(segmentModel.mRetainSelection){
	          if(retainedHolder == null){
		          retainedHolder = rowViewHolder;
	
	          }
	          retainedHolder.itemView.setBackgroundDrawable(retainedHolder.sRetainDrawable);
	          retainedHolder = rowViewHolder;
	          if((segmentModel.mPressedSkin != null))
	              rowViewHolder.itemView.setBackgroundDrawable(segmentModel.mPressedSkin.generateCustomDrawable());
	          else{
	              if(segmentModel.mRowFocusSkin == null){
	                      return;
	              }
	              rowViewHolder.itemView.setBackgroundDrawable(segmentModel.mRowFocusSkin.generateCustomDrawable());
	          }         
	      }   
      } catch (IllegalStateException e) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
      }
    }
  };

  /**
   * One node stands for each view type. Refresh rows reuse the node's own container widget, or a
   * subclass view when there is none; a section header without a container gets the default title
   * view. Every other row clones the template, so each holder owns a separate widget tree.
   */
  @Override
  public com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter.ViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    RowNode node = segmentModel.getNodeForItemViewType(viewType);
    View newView = null;
    // A template that has a controller name gets the list widget as its template parent, but only
    // if no parent is set yet.
    if(node.container != null && node.container.getTable("_konyControllerName") != LuaNil.nil && node.container.getTemplateParent() == null)
        node.container.setTemplateParent(parentWidget);
    LuaContainer cb = null;
    if(node.isPullToRefresh) {
      if(node.container == null) {
        newView = getPullToRefreshHeaderView(node);
      } else {
        newView = node.container.getWidget();
      }
    } else if(node.isPushToRefresh) {
        if(node.container == null) {
          newView = getPushToRefreshFooterView(node);
        } else {
          newView = node.container.getWidget();
        }
    } else if(node.isSectionHeader && node.container == null) {
      newView = getDefaultHeaderTitleView(node);
    } else {
      if(node.isPullToRefresh || node.isPushToRefresh) {
        cb = node.container;
      } else {
          // cloned containers are stored in clonedContainers
          // and are cleared when data is cleared in adaptor
          cb = (LuaContainer) node.container.createClone(parentWidget, segmentModel.enableCloneControllerForRowTemplates);
          clonedContainers.add(cb);
      }
      newView = cb.getWidget();
    }

    final ViewHolder viewHolder = new ViewHolder(newView, cb);
    // For flex templates whose hasTemplateTouch_Dolayout_Registered is still null, the container
    // is scanned once and the result is stored on the node: index 0 tells whether a doLayout
    // callback exists and index 1 whether a touch callback exists. A touch callback then makes a
    // script-side clone of cb for this holder.
    if(cb instanceof LuaFlexLayout){
    if(cb.hasTemplateTouch_Dolayout_Registered == null){
    Boolean[] isCallbackAvailable = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(cb);
    
    node.hasDoLayoutCallback = isCallbackAvailable[0]; 
    node.hasTouchCallback = isCallbackAvailable[1]; 
    
    
    }
    if(node.hasTouchCallback){
        TemplateUtil.createJSClone(cb, parentWidget);
        
    }
    }

    return viewHolder;
  }
  
  public abstract View getPullToRefreshHeaderView(RowNode node);
  public abstract View getPushToRefreshFooterView(RowNode node);
  public abstract View getDefaultHeaderTitleView(RowNode node);
  
  /**
   * LuaNil counts as not hidden; any other value is cast to Boolean. Below API 16, hiding only
   * blanks the content description. From API 16 the second call, NO_HIDE_DESCENDANTS, is the
   * setting that stays; a row that is not hidden is marked YES on API 16 and above and left alone
   * below that.
   */
  private void setAccessibilityHidden(View view, Object isHidden){
    boolean flag = false;
    if(isHidden != LuaNil.nil) {
      flag = (Boolean)isHidden;
    }

    if(flag) {
      if(KonyMain.mSDKVersion < 16) {
        view.setContentDescription("");
      } else {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      }
    } else {
      if(KonyMain.mSDKVersion >= 16) 
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    } 
  }


  /**
   * Refresh rows only record their bound view. Section headers get text or template data plus a
   * header background. Ordinary rows get data, a state-list background, an enabled state and click
   * handling, and the retained-selection highlight. All bound rows then share the layout request,
   * the holder tag and the accessibility settings at the end.
   */
  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    Drawable drawable = null;
    CheckableImage checkableInfo = null;
    StateListDrawable drawableList = null;
    final LuaContainer container;
    final View itemView = holder.itemView;
    RowNode node = null;
    node = segmentModel.getNodeAt(position);
    // Nothing is bound for a missing node, so the view keeps whatever tag and background it had
    // before.
    if (node == null || itemView == null) {
      return;
    }

    if(node.isPullToRefresh || node.isPushToRefresh) {
      node.boundView = itemView;
    } else if(node.isSectionHeader) {
      if(node.container == null) {
        // A header with no container was created by getDefaultHeaderTitleView, which is expected
        // to return a TextView, and its node data is used as a String.
        TextView tv = (TextView) itemView;
        tv.setText((String) node.data);
        tv.setContentDescription(getWidgetAccessibilityText(node.accessibilityConfig, (String) node.data));
      } else {
        holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.accessibilityConfig);
        setWidgetData(holder, ((LuaTable) node.data).map, node.container);
      }
      if(node.accessibilityConfig != null) {
        //Set the focusable property to true, since the header will have some text
        itemView.setFocusable(true);
      }

      drawable = createSectionHeaderDrawable(holder, node); 
      itemView.setBackgroundDrawable(drawable);

      node.boundView = itemView;
    } else {
      checkableInfo = node.checkableRowInfo;
      container = node.container;
      holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.accessibilityConfig);
      // Row data has to be a LuaTable whose map is a Hashtable of widget ids to values.
      Hashtable<String, Object> data = (Hashtable<String,Object>) ((LuaTable)node.data).map;
      setWidgetData(holder, data, container);
      node.boundView = itemView;

      drawableList = createRowDrawable(holder, node, position);
      itemView.setBackgroundDrawable(drawableList);
      //Non-clickable checkable rows are disabled
      final int SELECTION_BEHAVIOUR = segmentModel.mSelectionBehaviour;

      // A checkable row marked not clickable is disabled and gets no new listener or delegate
      // here.
      if((checkableInfo != null &&  checkableInfo.isClickable == false))
      {
          itemView.setEnabled(false);
      } else {  
          itemView.setEnabled(true);
          itemView.setOnClickListener(rowClickListener);
          //Set custom accessibility delegate for single and multi selection row views. 
          //If accessibility delegate is already set, don't overide it.
          if(SELECTION_BEHAVIOUR == 2 || SELECTION_BEHAVIOUR == 1) {
            // The delegate is attached only once per view, and recycled views keep it.
            if(!ViewCompat.hasAccessibilityDelegate(itemView))
              ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
          }
      } 
        //Display default selectedrowbgskin if selected row index passed to model 
        if(segmentModel.mRetainSelection) {
            // A value of -1 in either index means no row is preselected. When the section and row
            // map to this position, for example section 0 row 2 resolving to position 4, the
            // pressed background replaces the state list. The holder also becomes retainedHolder,
            // so a later click restores its state list.
            if(segmentModel.mSelectedSectionIndex != -1 && segmentModel.mSelectedRowIndex != -1) { 
                if(segmentModel.getRowIndexAt(segmentModel.mSelectedSectionIndex, segmentModel.mSelectedRowIndex) == position){
                    drawable = getPressedBkgDrawable();
                    if(drawable != null) {
                        itemView.setBackgroundDrawable(drawable);
                    }
                    retainedHolder = holder;
                }
            }
        }
    }  

      // The layout request is posted, so it runs after the current pass instead of inside binding.
      if((node.hasDoLayoutCallback) && (itemView instanceof KonyFlexLayout)){
          ((KonyFlexLayout)itemView).post(new Runnable() {
              @Override
              public void run() {
                  ((KonyFlexLayout)itemView).requestLayout();
              }});
      }
      // Set after binding; rowClickListener and isRowSelected read the holder back from this tag.
      itemView.setTag(holder);
      if(node.accessibilityConfig != null) {
          // Runs before the table-structure check below, so a row hidden here keeps its
          // NO_HIDE_DESCENDANTS setting.
          setAccessibilityHidden(itemView, node.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
      }
      // Rows taking part in the accessibility table structure are not treated as important on
      // their own; other rows with an accessibility config keep what it set above.
      if(node.accessibilityConfig != null && itemView.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
        // A row hidden by its accessibility config keeps that setting.
      } else if(segmentModel.a11yEnableTableStructure && node.checkableRowInfo != null && node.checkableRowInfo.allyEnableTableStructure)
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      else if(node.accessibilityConfig == null)
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
  }

  
  /**
   * The background comes from one of three sources. A node with its own normal skin gets the
   * meta-info list. Otherwise, when an alternate skin exists, rows with odd row indexes in their
   * section get the alternate list. Every other row gets the plain row list. For example, with an
   * alternate skin, a position mapping to section 0 row 3 gets the alternate list and section 1
   * row 0 gets the plain one. Skins are compared by reference with the holder's cached skins, so
   * drawables are regenerated only when a skin differs.
   */
  private StateListDrawable createRowDrawable(ViewHolder rowHolder, RowNode node, int listItemIndex) {
    Drawable selectedBgDrawable = null;
    StateListDrawable stateListDrawable = null;
    KonySkin skin = null, pressedSkin = null;
    
    CheckableImage checkableInfo = node.checkableRowInfo;
    
    if(checkableInfo != null) {
      skin = checkableInfo.normalskin;
    }
    
    Drawable enabledBgDrawable = null, focusBgDrawable = null, alternateBgDrawable = null, disabledBgDrawable = null;
    KonySkin rowSkin = null;
    if(skin != null ) {
      // When the node skin is the holder's cached one, enabledBgDrawable stays null, which later
      // selects the cached meta-info list.
      if(skin == rowHolder.metaInfoSkin) {
        //retrieve the old one, do not modify the skins of the bound views
      }else {
        enabledBgDrawable = skin.generateCustomDrawable();
      }
    }
    // The holder's cached row list is kept only when the model's row skin is the holder's
    // rowOffSkin; otherwise a new enabled layer is generated and the cache is dropped so a new
    // list is built below.
    if(segmentModel.mRowSkin == rowHolder.rowOffSkin && rowHolder.mRowDrawable != null) {

    }
    else {
      rowSkin = segmentModel.mRowSkin;
      if(rowSkin != null) { 
        disabledBgDrawable = rowSkin.generateCustomDrawable();
      }      
      rowHolder.mRowDrawable = null;
    }
    
    //Check of the alternate skin exists
    if (segmentModel.mAlternateSkin != null) {
        // The alternate cache is dropped when the alternate skin differs from the holder's, or
        // when there is no cached list yet.
        if (segmentModel.mAlternateSkin != rowHolder.alternateSkin || rowHolder.mAlternateDrawable == null) {
            rowSkin = segmentModel.mAlternateSkin;
            if (rowSkin != null) {
                alternateBgDrawable = rowSkin.generateCustomDrawable();
            }
            rowHolder.mAlternateDrawable = null;
        }
    }
    
    // The pressed layer is generated only when the pressed or focus skin differs from the holder's
    // cached ones; the pressed skin wins over the focus skin.
    if(segmentModel.mPressedSkin == rowHolder.pressedSkin && segmentModel.mRowFocusSkin == rowHolder.rowFocusSkin) {
    
    }
    else {
      if(segmentModel.mPressedSkin == null) {
        pressedSkin = segmentModel.mRowFocusSkin;
        if(pressedSkin != null) {
          focusBgDrawable = pressedSkin.generateCustomDrawable();
        }
      } else {
        pressedSkin = segmentModel.mPressedSkin;
        focusBgDrawable = pressedSkin.generateCustomDrawable();
      }
    }  
    // selectedBgDrawable starts as null, so the holder's tranbg is used when set, and a new
    // transparent drawable otherwise.
    if(selectedBgDrawable == null) 
      selectedBgDrawable = rowHolder.tranbg;
          
    if(selectedBgDrawable == null) {
      selectedBgDrawable =  new ColorDrawable(Color.TRANSPARENT);
    }
    
    if(skin != null  ) {
      
      // Reached when the node skin equals the holder's metaInfoSkin, so the list built for that
      // skin is reused.
      if((enabledBgDrawable == null) && (rowHolder.metaInfoSkin != null)) {
        stateListDrawable = rowHolder.mMetaInfoDrawable;
      } else {
        stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(KonyRecyclerView.SELECTED_STATE, selectedBgDrawable);
        stateListDrawable.addState(KonyRecyclerView.PRESSED_STATE, focusBgDrawable);
        stateListDrawable.addState(KonyRecyclerView.ENABLED_STATE, enabledBgDrawable);
        rowHolder.mMetaInfoDrawable = stateListDrawable;
      }
    }
    else {
      boolean isAlternateNode = false;
      if (segmentModel.mAlternateSkin != null) {
          int[] sectionIndexRowIndex = segmentModel.getSectionIndexRowIndexFromPosition(listItemIndex);
          if (sectionIndexRowIndex != null && (sectionIndexRowIndex[1] % 2) != 0) {
              isAlternateNode = true;
          }
      }
      if (isAlternateNode) {
          if (rowHolder.mAlternateDrawable != null) {
              stateListDrawable = rowHolder.mAlternateDrawable;
          } else {
              stateListDrawable = new StateListDrawable();
              stateListDrawable.addState(KonyRecyclerView.SELECTED_STATE, selectedBgDrawable);
              stateListDrawable.addState(KonyRecyclerView.PRESSED_STATE, focusBgDrawable);
              stateListDrawable.addState(KonyRecyclerView.ENABLED_STATE, alternateBgDrawable);

              rowHolder.mAlternateDrawable = stateListDrawable;
          }
      } else if((disabledBgDrawable != null) || (rowHolder.mRowDrawable == null)) {
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(KonyRecyclerView.SELECTED_STATE, selectedBgDrawable);
            stateListDrawable.addState(KonyRecyclerView.PRESSED_STATE, focusBgDrawable);
            stateListDrawable.addState(KonyRecyclerView.ENABLED_STATE, disabledBgDrawable);
            rowHolder.mRowDrawable = stateListDrawable;
      }
      else {
        stateListDrawable = rowHolder.mRowDrawable;
      }
    }
    // Kept so the click listener can restore this background when the retained highlight moves to
    // another row.
    rowHolder.sRetainDrawable = stateListDrawable;

    
    return stateListDrawable;
  }

  /**
   * The node's own normal skin comes first and is cached in the holder as metaInfoSkin and
   * mHdrBgDrawable. Next, the cached drawable is reused when the holder's skin is the model's
   * header skin, which includes the case where both are null. Otherwise a drawable is built: from
   * Color.BLUE and Color.WHITE when the model has no header skin, or from the header skin, kept
   * only when it produces a CustomBorderDrawable and null otherwise.
   */
  private Drawable createSectionHeaderDrawable(ViewHolder holder, RowNode rowNode) {

    KonySkin headerSkin = null;
    CheckableImage checkableInfo = rowNode.checkableRowInfo;
    if(checkableInfo != null) {
      headerSkin = checkableInfo.normalskin;
    }
    Drawable headerDrawable = null;
    if(headerSkin != null ) {
      if(headerSkin == holder.metaInfoSkin) {
        headerDrawable = holder.mHdrBgDrawable;
      } else {
        headerDrawable = headerSkin.generateBackgroundDrawable();
        holder.mHdrBgDrawable = headerDrawable;
        holder.metaInfoSkin = headerSkin;
      }
    } else if((holder.mHdrBgDrawable != null && (holder.metaInfoSkin == segmentModel.mSectionheaderskin)) ||
        (holder.mHdrBgDrawable != null  && 
            (holder.metaInfoSkin == null && segmentModel.mSectionheaderskin == null))) {
      headerDrawable = holder.mHdrBgDrawable;
    } else {
      if(segmentModel.mSectionheaderskin == null) {
        headerDrawable = new CustomBorderDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1f});
        holder.metaInfoSkin = null;
        holder.mHdrBgDrawable = headerDrawable;
      }else {
        headerDrawable = segmentModel.mSectionheaderskin.generateCustomDrawable(true);
        if(headerDrawable instanceof CustomBorderDrawable) {
          headerDrawable = (CustomBorderDrawable)headerDrawable;
        }
        else {
          headerDrawable = null;
        }
        holder.mHdrBgDrawable = (CustomBorderDrawable) headerDrawable;
        holder.metaInfoSkin = segmentModel.mSectionheaderskin;
      }
      
    }
    return headerDrawable;
  }
  
  /**
   * An empty model reports INVALID_TYPE; otherwise the model chooses the type, and
   * onCreateViewHolder turns it back into a node.
   */
  @Override
  public int getItemViewType(int position) {
    if(segmentModel.getAdapterRowsCount() == 0) {
      return RecyclerView.INVALID_TYPE;
    }
    return segmentModel.getNodeViewType(position);
  }

  @Override
  public int getItemCount() {
    return segmentModel.getAdapterRowsCount();
  }

  public abstract void setWidgetData(ViewHolder holder, Hashtable<String, Object> data, LuaContainer container) ;
  public abstract void  onAdapterItemClicked(int secIndex, int rowIndex, boolean isRowSelected);

  /**
   * Both positions are turned into section and row pairs, and nothing happens when either does not
   * map. The model is swapped before notifyItemMoved, so the RecyclerView sees the data already
   * moved.
   */
  public void swapRowFromIndexToToindex(int position1, int position2) {
      try {
      int[] secRowIndex1 = segmentModel.getSectionIndexRowIndexFromPosition(position1);
    int[] secRowIndex2 = segmentModel.getSectionIndexRowIndexFromPosition(position2);
    if (secRowIndex1 == null || secRowIndex2 == null) {
      return;
    }
    segmentModel.swapRowItemFromIndexToToIndex(secRowIndex1, secRowIndex2);

    notifyItemMoved(position1, position2);
      } catch (IllegalStateException e) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
      }

  }

  /**
   * The section and row are turned into the adapter position of the first item, and i is the item
   * count. For example, if section 1 row 0 resolves to 5 and i is 3, items 5 to 7 are refreshed;
   * an unmapped row refreshes the whole list.
   */
  public void notifyRowsChangedRange(int arraySecIndex, int arrayRowIndex, int i) {
      try {
    int startItemIndex = segmentModel.getRowIndexAt(arraySecIndex, arrayRowIndex);
    if(startItemIndex != RecyclerView.NO_POSITION)
      notifyItemRangeChanged(startItemIndex, i);
    else
      notifyDataSetChanged();
      } catch (IllegalStateException e) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
      }
  }

  /**
   * Same mapping as the change notification, but reports i items inserted starting at the resolved
   * position.
   */
  public void notifyRowsAddedRange(int arraySecIndex, int arrayRowIndex, int i) {
    try {
    int rowIndex = segmentModel.getRowIndexAt(arraySecIndex, arrayRowIndex);
    if(rowIndex != RecyclerView.NO_POSITION)
      notifyItemRangeInserted(rowIndex, i);
    else
      notifyDataSetChanged();
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
    }
  }

  /**
   * Takes an adapter position directly, not a section and row pair; NO_POSITION falls back to a
   * full refresh.
   */
  public void notifyRowsRemoveRange(int rowIndex, int i) {
    try {
    if(rowIndex != RecyclerView.NO_POSITION)
      notifyItemRangeRemoved(rowIndex, i);
    else
      notifyDataSetChanged();
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, TAG, "caught exception - " +e.getMessage());
    }
  }

  
/**
 * Returns the plain row list built at construction or by the last call to createRowSkinDrawable.
 */
public StateListDrawable getRowStateListDrawable() {
    return rowStateListDrawable;
}

public StateListDrawable getAlternatedRowStateListDrawable() {
    return alternatedRowStateListDrawable;
}

public abstract String getWidgetAccessibilityText(Object accessibilityData, String defaultText);


/**
 * Attached in onBindViewHolder to rows in selection modes 1 and 2. Events and node info are
 * reported with KonyRecyclerView's class name, and rows are marked checkable, with the checked
 * state read through isRowSelected from the view's holder tag.
 */
public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
  @Override
  public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(host, event);
    event.setClassName(KonyRecyclerView.class.getName());
    event.setPackageName(KonyMain.getAppContext().getPackageName());
    if(ViewCompat.hasAccessibilityDelegate(host))
      event.setChecked(isRowSelected(host));
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    info.setClassName(KonyRecyclerView.class.getName());
    info.setCheckable(true);
    if(ViewCompat.hasAccessibilityDelegate(host))
      info.setChecked(isRowSelected(host));
  }
};

}
