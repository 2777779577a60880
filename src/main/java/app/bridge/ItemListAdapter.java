/*
 * Bridges a segment model of sections, headers, footers and rows to a RecyclerView. Each view
 * holder wraps one cloned template container, and subclasses fill it through the abstract bindRow
 * hook. onCreateViewHolder clones the template for the view type and records every clone, so that
 * clearRows and stopAnimations can reach them later. onBindViewHolder then takes the header,
 * footer or plain-row path and applies accessibility settings, enablement, click handling and a
 * background. Backgrounds are cached on each RowHolder next to the skin they came from. Row clicks
 * update node.isSelected according to segmentModel.selectionMode and report the result through
 * onRowSelected.
 */
package app.bridge;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses supply bindRow, which fills a clone from a node's data, and onRowSelected, which
 * receives click results as section and row indices.
 */
public abstract class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.RowHolder>{
	public SegmentModel segmentModel;
	private LuaWidget parentWidget;
	private Drawable defaultBackground;
	private StateListDrawable stateDrawable;
	/**
	 * Grows by one entry per created view holder and is emptied only by clearRows, so it holds
	 * every clone this adapter has made since the last clear.
	 */
	private ArrayList<ContainerWidget> cloneBoxes = new ArrayList<ContainerWidget>();
	/**
	 * Caches per holder the skins last applied and the drawables built from them; the binding code
	 * compares skins by reference to decide whether a cached drawable can be reused.
	 */
	public class RowHolder extends RecyclerView.ViewHolder {
		public final ContainerWidget cloneBox;
		protected Drawable headerBackground;
		protected Drawable footerBackground;
		protected KonySkin offSkin;
		protected KonySkin focusSkin;
		protected KonySkin headerSkin;
		protected KonySkin footerSkin;
		protected KonySkin metaInfoSkin;
		protected Drawable transparentBackground;
		protected StateListDrawable offStateDrawable;
		protected StateListDrawable currentStateDrawable;
		protected StateListDrawable metaInfoStateDrawable;

		public LuaTable headerTable;
		public LuaTable footerTable;
		public LuaTable rowTable;
		public int selectionIndex;
		public LuaTable rowData;

		public RowHolder(View itemView, ContainerWidget cloneBox) {
			super(itemView);
			this.cloneBox = cloneBox;
		}
	}

	public ItemListAdapter(SegmentModel segmentModel, LuaWidget parent){
		super();
		this.segmentModel = segmentModel;
		this.parentWidget = parent;
		initDefaults();
	}

	/**
	 * Runs from the constructor, so stateDrawable exists before any binding.
	 */
	private void initDefaults(){
		defaultBackground = new ColorDrawable(Color.TRANSPARENT);
		updateStateDrawable();
	}

	/**
	 * Returns null when the model has no row focus skin, which leaves the pressed state without a
	 * drawable.
	 */
	protected Drawable getPressedBackground(){
		Drawable pressedBkg = null;
		KonySkin d = segmentModel.rowFocusSkin;
		if(d != null) {
			pressedBkg=d.getBackgroundDrawable();
		}
		return pressedBkg;
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches, so the selected entry must
	 * come before pressed and normal. Otherwise a selected row would show its pressed or normal
	 * background.
	 */
	public void updateStateDrawable(){
		KonySkin c = segmentModel.rowSkin;
		Drawable offbkg = null;
		if(c != null) {
			offbkg=c.getBackgroundDrawable();
		}
		Drawable pressedBkg = getPressedBackground();

		stateDrawable = new StateListDrawable();
		stateDrawable.addState(KonyCollectionView.stateSelected, defaultBackground);
		stateDrawable.addState(KonyCollectionView.statePressed, pressedBkg);
		stateDrawable.addState(KonyCollectionView.stateNormal, offbkg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public RowHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
		// The view type returned by getItemViewType selects the template node whose template is
		// cloned for this holder.
		SegmentNode2 node = segmentModel.getTemplateNode(viewType);
		
		ContainerWidget rowclonebox = (ContainerWidget) node.template.createClone(parentWidget);
		// For flex templates, decide once per template node whether layout is applied on doLayout
		if(rowclonebox instanceof FlexContainer2){
			// The layout check runs only while the clone's registration field is still null.
			// Otherwise the flag the node already holds is reused.
			if((rowclonebox.hasTemplateTouch_Dolayout_Registered ==null)){
				Boolean[] boolArray = CloneBoxUtil.checkTemplateLayout(rowclonebox);
				boolArray[0].booleanValue();
				node.layoutOnDoLayout=boolArray[1];
			}
			
			if(node.layoutOnDoLayout){
				CloneBoxUtil.applyLayoutOnDoLayout(rowclonebox, parentWidget);
			}		
		}

		View v = rowclonebox.getWidget();

		// Recorded so that clearRows can clean up and release the clone, and so that
		// stopAnimations can stop its animations.
		cloneBoxes.add(rowclonebox);
		RowHolder vh = new RowHolder(v, rowclonebox);
		return vh;
	}

	/**
	 * Chooses the header, footer or plain-row path for the node at this position. Every path binds
	 * data with bindRow first and sets the background last, because the background helpers read
	 * skins from the freshly bound clone.
	 */
	@Override
	public void onBindViewHolder(RowHolder holder, int position) {

		View row = holder.itemView;

		SegmentNode2 node = segmentModel.getNode(position);
		if(node != null && row != null) {
			if (node.isHeader) {
				holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.accessibilityConfig);
				bindRow(holder, ((LuaTable) node.rowData).map, node.template);
				segmentModel.prepareHeaderFooter(holder.cloneBox);
				// A header or footer becomes focusable only when it carries an accessibility
				// config.
				if(node.accessibilityConfig!=null)
					row.setFocusable(true);
				row.setBackgroundDrawable(resolveRowBackground(holder, node));
			} else if (node.isFooter) {
				holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.accessibilityConfig);
				bindRow(holder, ((LuaTable) node.rowData).map, node.template);
				segmentModel.prepareHeaderFooter(holder.cloneBox);
				if(node.accessibilityConfig!=null)
					row.setFocusable(true);
				row.setBackgroundDrawable(resolveFooterBackground(holder, node));
			} else {
				RowMetaInfo rowMetaInfo = node.rowMetaInfo;
				holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.accessibilityConfig);
				bindRow(holder, ((LuaTable) node.rowData).map, node.template);

				int selectionMode = segmentModel.selectionMode;
				// A disabled row is only marked disabled. An enabled row gets the shared click
				// listener, and in selection modes 1 and 2 it also gets the delegate that reports
				// its checked state.
				if(rowMetaInfo != null && !rowMetaInfo.enabled) {
					row.setEnabled(false);
				} else {
					row.setEnabled(true);
					row.setOnClickListener(rowClickListener);
					if(selectionMode == 2 || selectionMode == 1){
						ViewCompat.setAccessibilityDelegate(row, accessibilityDelegate);
					}
				}

				// Built before the selection check so that holder.currentStateDrawable is always
				// current. The click listener later restores this drawable when focus moves to
				// another row.
				StateListDrawable dr = buildRowDrawable(holder, node);


				boolean isItemSelected = false;
				// In mode 1 the row counts as selected only if the model's stored section and row
				// map to this exact position. For example, if the stored pair maps to position 5
				// and position 5 is being bound, the row is selected and remembered as
				// focusedHolder. In mode 2 the node's own flag is enough.
				if (segmentModel.retainSelection && node.isSelected) {
					if(selectionMode == 1){
						int sectionIndex = segmentModel.selectedSectionIndex;
						int rowIndex = segmentModel.selectedRowIndex;
						if ((sectionIndex != -1) && (rowIndex != -1)) {
							int selectedIndex = segmentModel.getAdapterPosition(sectionIndex, rowIndex);
							if (selectedIndex == position) {
								isItemSelected = true;
								focusedHolder = holder;
							}
						}
					} else if(selectionMode == 2){
						if(node.isSelected){
							isItemSelected = true;
						}
					}
				}

				if (isItemSelected) {
					KonySkin focusSkin = getFocusSkin(holder);
					if (focusSkin != null) {
						row.setBackgroundDrawable(focusSkin.createBackgroundDrawable());
					} else {
						row.setBackgroundDrawable(dr);
					}
				} else {
					row.setBackgroundDrawable(dr);
				}
			}

			// The tag is how the click listener and the accessibility delegate get back from the
			// view to its holder.
			node.rowView = row;
			row.setTag(holder);

			LuaTable accessibilityConfig =  node.accessibilityConfig;
			if (accessibilityConfig != null) {
				// The hidden flag is applied on every path, including headers and footers.
				Object a11yHidden = accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				setAccessibilityHidden(row, a11yHidden);
			}
		}
	}

	protected abstract void onRowSelected(int sectionIndex, int rowIndex, boolean aIsSelected);
	protected abstract void bindRow(RowHolder holder, Hashtable hashtable, ContainerWidget template);

	@Override
	public int getItemCount() {
		return segmentModel.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// With no nodes, RecyclerView.INVALID_TYPE is returned instead of asking the model for a
		// type.
		if (segmentModel.getCount() == 0) {
			return RecyclerView.INVALID_TYPE;
		} else {
			return segmentModel.getViewType(position);
		}
	}

	/**
	 * Cleans up every recorded clone and collects those with a script-side clone so they are
	 * released in one call. It then empties the list and tells the RecyclerView that all rows were
	 * removed.
	 */
	public void clearRows(){
		ArrayList<LuaWidget> clearedClones = null;
		for(ContainerWidget c : cloneBoxes){
			c.cleanup();
			if(c.isJsObjectCloneCreated()){
				if(clearedClones==null){
					clearedClones= new ArrayList<LuaWidget>();
				}
				clearedClones.add(c);
			}
		}
		if(clearedClones!=null){
			CommonUtil.releaseJsClones(parentWidget,clearedClones);
		}
		cloneBoxes.clear();

		// RecyclerView throws IllegalStateException when notified during layout or scrolling; here
		// the exception is only logged.
		try {
			notifyItemRangeRemoved(0, getItemCount());
		}catch(IllegalStateException ex){
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ex.getMessage());
		}
	}

	public void stopAnimations(){
		for(ContainerWidget c : cloneBoxes){
			c.cleanAnimations(true);
		}
	}

	/**
	 * An unmapped start position (-1) falls back to a full refresh instead of a range insert. The
	 * notify helpers below follow the same rule.
	 */
	protected void notifyRowsInserted(int aSectionIndex, int aRowIndex, int aAddedRowsCount){
		int startIndex = segmentModel.getAdapterPosition(aSectionIndex, aRowIndex);
		if(startIndex != -1){
			notifyItemRangeInserted(startIndex, aAddedRowsCount);
		}else {
			notifyDataSetChanged();
		}
	}

	protected void notifyRowsRemoved(int rmRowPosition, int aRemovedRows){
		if(rmRowPosition != -1){
			notifyItemRangeRemoved(rmRowPosition, aRemovedRows);
		}else {
			notifyDataSetChanged();
		}
	}

	protected void notifyRowsChanged(int aSectionIndex, int aRowIndex, int aChangedRows){
		int startIndex = segmentModel.getAdapterPosition(aSectionIndex, aRowIndex);
		if(startIndex != -1){
			notifyItemRangeChanged(startIndex, aChangedRows);
		}else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Picks a header background in this order: the node's metadata skin, then the clone's own
	 * skin, then the model header skin, then a default ClipPathDrawable. Example: on a first bind
	 * with no skins at all, g is null, so the default drawable is made and headerSkin stays null.
	 * On the next bind, headerSkin and hdrOffSkin are both null, so g is returned without building
	 * a new one.
	 */
	private Drawable resolveRowBackground(RowHolder holder, SegmentNode2 aNode){
		Drawable hdrbkgDrawable = null;
		KonySkin newMetaInfoSkin = null;
		RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
		if(rowMetaInfo != null) {
			newMetaInfoSkin = rowMetaInfo.skin;
		}

		// A metadata skin that is the same reference as the cached one returns the cached drawable
		// unchanged.
		if(newMetaInfoSkin != null) {
			if (newMetaInfoSkin == holder.headerSkin)
				return holder.headerBackground;
			hdrbkgDrawable = newMetaInfoSkin.createBackgroundDrawable();
			holder.headerBackground = hdrbkgDrawable;
			holder.headerSkin = newMetaInfoSkin;
		}else{
			KonySkin hdrOffSkin = getHeaderSkin(holder);
			Drawable g = holder.headerBackground;
			if((g != null && holder.headerSkin == hdrOffSkin) ||
					(g != null && holder.headerSkin == null && segmentModel.headerSkin == null))
				return g;

			if(hdrOffSkin != null || g == null) {
				if (hdrOffSkin != null)
					hdrbkgDrawable=hdrOffSkin.getBackgroundDrawable();
				else {
					hdrbkgDrawable = new ClipPathDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1});
					holder.headerSkin = null;
				}
				holder.headerBackground=hdrbkgDrawable;
			}
			holder.headerSkin=hdrOffSkin;
		}
		return hdrbkgDrawable;
	}

	/**
	 * Footer counterpart of resolveRowBackground, using the footer cache fields on the holder and
	 * getFooterSkin.
	 */
	private Drawable resolveFooterBackground(RowHolder holder, SegmentNode2 aNode){
		Drawable footerbkgDrawable = null;
		KonySkin newMetaInfoSkin = null;
		RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
		if(rowMetaInfo != null) {
			newMetaInfoSkin = rowMetaInfo.skin;
		}
		if(newMetaInfoSkin != null) {
			if (newMetaInfoSkin == holder.footerSkin)
				return holder.footerBackground;
			footerbkgDrawable = newMetaInfoSkin.createBackgroundDrawable();
			holder.footerBackground = footerbkgDrawable;
			holder.footerSkin = newMetaInfoSkin;
		}else{
			KonySkin hdrOffSkin = getFooterSkin(holder);
			Drawable h = holder.footerBackground;
			if((h != null && holder.footerSkin == hdrOffSkin) ||
					(h != null && holder.footerSkin == null && segmentModel.headerSkin == null))
				return h;

			if(hdrOffSkin != null || h == null) {
				if (hdrOffSkin != null)
					footerbkgDrawable=hdrOffSkin.getBackgroundDrawable();
				else {
					footerbkgDrawable = new ClipPathDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1});
					holder.footerSkin = null;
				}
				holder.footerBackground=footerbkgDrawable;
			}
			holder.footerSkin=hdrOffSkin;
		}
		return footerbkgDrawable;
	}

	/**
	 * Builds the selected, pressed and normal state list for a plain row, reusing the holder's
	 * cached list where possible. A skin's background is fetched only when the skin reference
	 * differs from the one cached on the holder. Example: on a rebind with unchanged off and focus
	 * skins, offbkg stays null, so the cached offStateDrawable is returned.
	 */
	@SuppressWarnings("deprecation")
	private StateListDrawable buildRowDrawable(RowHolder holder, SegmentNode2 aNode){

		Drawable metaInfobkg = null;
		StateListDrawable dr;
		KonySkin newMetaInfoSkin = null;
		RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
		if(rowMetaInfo != null) {
			newMetaInfoSkin = rowMetaInfo.skin;
		}

		if(newMetaInfoSkin != null){
			if(newMetaInfoSkin != holder.metaInfoSkin)
				metaInfobkg = newMetaInfoSkin.getBackgroundDrawable();
		}

		// One transparent drawable is created per holder and then reused for the selected state
		// and for absent skins.
		Drawable tranbg = holder.transparentBackground;
		if(tranbg == null)
			tranbg = new ColorDrawable(Color.TRANSPARENT);

		Drawable offbkg = null;
		KonySkin offSkin = getOffSkin(holder);
		if(offSkin != holder.offSkin || holder.offStateDrawable == null){
			if (offSkin != null)
				offbkg = offSkin.getBackgroundDrawable();
			else
				offbkg = tranbg;
			// Clearing the cache forces the rebuild branch below whenever the off skin changed.
			holder.offStateDrawable = null;
		}

		Drawable focusBkg = null;
		KonySkin focusSkin = getFocusSkin(holder);
		if(focusSkin != holder.focusSkin){
			if (focusSkin != null)
				focusBkg = focusSkin.getBackgroundDrawable();
			else
				focusBkg = tranbg;
		}

		// The metadata skin, when present, replaces the off skin as the normal-state background
		// and has its own cached list.
		if(newMetaInfoSkin != null){
			if(metaInfobkg != null || holder.metaInfoSkin == null) {
				dr = new StateListDrawable();
				dr.addState(KonyCollectionView.stateSelected, tranbg);
				dr.addState(KonyCollectionView.statePressed, focusBkg);
				dr.addState(KonyCollectionView.stateNormal, metaInfobkg);
				holder.metaInfoStateDrawable = dr;
			} else{
				dr = holder.metaInfoStateDrawable;
			}

		} else{
			if(offbkg != null || holder.offStateDrawable == null) {
				dr = new StateListDrawable();
				dr.addState(KonyCollectionView.stateSelected, tranbg);
				dr.addState(KonyCollectionView.statePressed, focusBkg);
				dr.addState(KonyCollectionView.stateNormal, offbkg);
				holder.offStateDrawable = dr;
			} else {
				dr = holder.offStateDrawable;
			}
		}

		// Records the skins just used, so that the next bind compares against them.
		holder.offSkin = offSkin;
		holder.focusSkin = focusSkin;
		holder.metaInfoSkin = newMetaInfoSkin != holder.metaInfoSkin ? newMetaInfoSkin: holder.metaInfoSkin;
		holder.transparentBackground = tranbg != holder.transparentBackground? tranbg: holder.transparentBackground;
		holder.currentStateDrawable = dr;
		return dr;
	}



	/**
	 * The clone's own skin takes priority over the model-wide row skin; the other three lookups
	 * follow the same pattern.
	 */
	private KonySkin getOffSkin(RowHolder holder){
		KonySkin offFocusSkin = holder.cloneBox.getSkin();
		if(offFocusSkin != null){
			return offFocusSkin;
		}
		return segmentModel.rowSkin;
	}

	private KonySkin getFocusSkin(RowHolder holder){
		KonySkin focusSkin = holder.cloneBox.getFocusSkin();
		if(focusSkin != null){
			return focusSkin;
		}
		return segmentModel.rowFocusSkin;
	}

	private KonySkin getHeaderSkin(RowHolder holder){
		KonySkin offFocusSkin = holder.cloneBox.getSkin();
		if(offFocusSkin != null){
			return offFocusSkin;
		}
		return segmentModel.headerSkin;
	}

	private KonySkin getFooterSkin(RowHolder holder){
		KonySkin offFocusSkin = holder.cloneBox.getSkin();
		if(offFocusSkin != null){
			return offFocusSkin;
		}
		return segmentModel.footerSkin;
	}

	/**
	 * Requires the parent widget to be a CollectionView; any other parent fails the cast.
	 */
	public FlexLayout.FlexLayoutParams getSegmentItem(int adapterPostion){
		return ((CollectionView)parentWidget).getItemLayoutParams(adapterPostion);
	}

	/**
	 * The position must map to a node, because node.template is read without a null check.
	 */
	public boolean isRowSelectable(int adapterPostion){
		SegmentNode2 node = segmentModel.getNode(adapterPostion);
		return ((CollectionView)parentWidget).isTemplateSelectable(node.template);
	}

	public boolean isHeaderOrFooter(int adapterPostion){
		SegmentNode2 node = segmentModel.getNode(adapterPostion);
		return node.isHeader || node.isFooter ;
	}

	public long getRowId(int adapterPosition){
		SegmentNode2 sectionNode = segmentModel.getNode(adapterPosition);
		return sectionNode.template.getTemplateId();
	}

	/**
	 * The value must be the nil marker or a Boolean. True hides the row and its descendants from
	 * accessibility services, or clears the content description on SDK levels below 16. Any other
	 * value marks the row important.
	 */
	private void setAccessibilityHidden(View row, Object aAccessibilityHidden){
		//For API level 16 or more
		if (aAccessibilityHidden != LuaNil.nil && (Boolean) aAccessibilityHidden) {
			if (KonyMain.sdkInt  >= 16) {
				row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			} else {
				row.setContentDescription("");
			}
		} else {
			// For API level 16 or more
			if (KonyMain.sdkInt  >= 16) {
				row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}

	/**
	 * Reads the holder's position when the click happens. In mode 1, selecting an unselected row
	 * clears the previously selected node and rebinds its position; clicking a row that is already
	 * selected keeps it selected. Other modes flip the flag. Returns the node's new state, or
	 * false if no node was found.
	 */
	private boolean toggleRowSelection(RowHolder holder) {
		boolean isSelected = false;
		SegmentNode2 selectedNode = null;
		try {
			int selIndex = holder.getAdapterPosition();
			selectedNode = segmentModel.getNode(selIndex);

			if (segmentModel.selectionMode == 1) {
				if(!selectedNode.isSelected){
					SegmentNode2 prevSelectionNode = segmentModel.lastSelectedNode;
					if(prevSelectionNode != null){
						prevSelectionNode.isSelected = false;
						int prevSelectedIndex = segmentModel.getNodePosition(segmentModel.lastSelectedNode);
						if(prevSelectedIndex != -1){
							notifyItemChanged(prevSelectedIndex);
						}
					}
					selectedNode.isSelected = true;
				}
				// Updated even when the row was already selected, so the model always points at
				// the last clicked row.
				segmentModel.lastSelectedNode = selectedNode;
			} else {
				selectedNode.isSelected = !selectedNode.isSelected;
			}
		}catch(IllegalStateException ex){
			KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ex.getMessage());
		}

		isSelected = selectedNode != null ? selectedNode.isSelected : false;
		return isSelected;
	}

	private boolean toggleRowSelectionFor(View accessRow) {
		RowHolder holder = (RowHolder) accessRow.getTag();
		return toggleRowSelection(holder);
	}

	/**
	 * Reports the collection view class name and the app package name. It also sends the node's
	 * selection flag as the checked state, and sends unchecked when the holder has no position.
	 */
	AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat(){

		@Override
		public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
			super.onInitializeAccessibilityEvent(host, event);
			event.setClassName(KonyCollectionView.class.getName());
			event.setPackageName(KonyMain.getAppContext().getPackageName());

			// The checked state sent to the service is the row's current selection state.
			RowHolder holder = (RowHolder) host.getTag();
			int pos = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
			SegmentNode2 node = pos != RecyclerView.NO_POSITION ? segmentModel.getNode(pos) : null;
			event.setChecked(node != null && node.isSelected);
		}

	};

	/**
	 * In mode 1 with retainSelection, this is the holder currently painted with the focus skin.
	 */
	private RowHolder focusedHolder = null;

	/**
	 * Updates selection and rebinds the clicked row, reports the section and row to onRowSelected,
	 * and then in mode 1 with retainSelection moves the focus background. The first time,
	 * focusedHolder is null and is set to the clicked holder, so the restore step repaints that
	 * holder before its focus skin is applied.
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RowHolder holder = (RowHolder) v.getTag();
			v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			
			boolean rowSelectionState = false;
			int selectionMode = segmentModel.selectionMode;
			
			int selIndex = holder.getAdapterPosition();
			if (selectionMode == 2 || selectionMode == 1) {
				rowSelectionState = toggleRowSelection(holder);
				notifyItemChanged(selIndex);
			}

			int [] selectedIndex = segmentModel.getSectionRowIndex(selIndex);
			if(selectedIndex != null){
				onRowSelected(selectedIndex[0], selectedIndex[1], rowSelectionState);
			}


			if(!segmentModel.retainSelection || selectionMode != 1){
				return;
			}

			if(focusedHolder == null){
				focusedHolder = holder;
			}

			// Puts the previously focused row back to its normal state list before focus moves to
			// the clicked row.
			focusedHolder.itemView.setBackgroundDrawable(focusedHolder.currentStateDrawable);
			focusedHolder = holder;

			KonySkin focusSkin = getFocusSkin(holder);
			if(focusSkin != null) {
				holder.itemView.setBackgroundDrawable(focusSkin.createBackgroundDrawable());
			}
		}
	};

	/**
	 * Does nothing unless both positions map to a section and a row. The model is changed before
	 * notifyItemMoved so that the rebinds triggered by the notification read the new order.
	 */
	public void moveRow(int fromPosition, int toPosition){
		int[] fromSegIndex = segmentModel.getSectionRowIndex(fromPosition);
		int[] toSegIndex = segmentModel.getSectionRowIndex(toPosition);

		if (fromSegIndex == null || toSegIndex == null) {
			return;
		}
		segmentModel.moveRow(fromSegIndex, toSegIndex);
		notifyItemMoved(fromPosition, toPosition);
	}

}
