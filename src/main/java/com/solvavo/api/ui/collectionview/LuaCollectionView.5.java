package com.solvavo.api.ui.collectionview;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.RowMetaInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

import ugeqdqfwcftvbnu.AnimationHelper;

public class LuaCollectionView extends LuaWidget
		implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {

	public static String ATTR_COLLECTION_ITEM_SKIN;
	public static String ATTR_COLLECTION_ITEM_SELECTED_SKIN;
	public static String ATTR_SEGUI_SECTION_HEADER_SKIN;
	public static String ATTR_SEGUI_SECTION_FOOTER_SKIN;
	public static String ATTR_COLLVIEW_DATA;
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN;
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_END;

	private Vector<Node> footerNodes;
	private int dataAddOffset;
	private KonyCollectionView collectionView;
	private CollectionViewModel viewModel;
	private Vector<Node> headerNodes;
	private CollectionRowAdapter adapter = null;
	private IKonyLayoutManager layoutManager = null;
	private boolean reachingBeginningEnabled = false;
	private boolean reachingEndEnabled = false;
	private Object selectImage = null;
	private Object unselectImage = null;
	private LinkedHashSet<String> sectionKeys;
	private Vector<SectionData> sections;
	private LuaContainer itemTemplate;
	private LuaContainer rowTemplate;
	private AnimationHelper animationHelper;
	private Object cachedData;

	private void applySkin(String attribute) {
		Object skinObj = super.getTable(attribute);
		KonySkin skin = null;
		// A value that is not nil and does not resolve to a skin leaves the skin null, which
		// clears the stored skin.
		if (skinObj != LuaNil.nil &&
				((skin = Themes.getKonySkin(skinObj)) == null)) {
			skin = null;
		}
		if (attribute.equalsIgnoreCase(LuaCollectionView.ATTR_COLLECTION_ITEM_SKIN)) {
			viewModel.mRowSkin = skin;
			// Item skins are turned into drawables by the adapter, so it is told to rebuild them
			// when one exists; section header and footer skins are only stored.
			if(adapter != null) adapter.createRowSkinDrawable();
		} else if (attribute.equalsIgnoreCase(LuaCollectionView.ATTR_COLLECTION_ITEM_SELECTED_SKIN)) {
			viewModel.mRowFocusSkin = skin;
			if(adapter != null) adapter.createRowSkinDrawable();
		} else if (attribute.equalsIgnoreCase(LuaCollectionView.ATTR_SEGUI_SECTION_HEADER_SKIN)) {
			viewModel.mSectionheaderskin = skin;
		} else if (attribute.equalsIgnoreCase(LuaCollectionView.ATTR_SEGUI_SECTION_FOOTER_SKIN)) {
			viewModel.mSectionFooterskin = skin;
		}
	}

	private void clearSelection() {
		// For behaviour 2, clearing goes through setSelectionState(1). For other behaviours,
		// clearing happens only when both a section and a row index are set, and only behaviour 1
		// also clears the isSelected flag on the node.
		if (viewModel.mSelectionBehaviour == 2) {
			setSelectionState(1);
		} else if (viewModel.mSelectedSectionIndex != -1
				&& viewModel.mSelectedRowIndex != -1) {
			if (viewModel.mSelectionBehaviour == 1) {
				int rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex,
						viewModel.mSelectedRowIndex);
				Node selectedNode = viewModel.getNodeAt(rowIndex);
				selectedNode.isSelected = false;
			}
			// The refresh reads prevSelectedNode, so it must run before that field is set to null.
			refreshSelectedRow();
			viewModel.prevSelectedNode = null;
			viewModel.mSelectedSectionIndex = -1;
			viewModel.mSelectedRowIndex = -1;
		}
	}

	/**
	 * The new template joins the widget's scope, and the previous one, if any, is first removed so
	 * it is not left attached.
	 */
	private void setRowTemplate(LuaContainer mTemplate, LuaContainer lTemplate) {
		rowTemplate = mTemplate;
		rowTemplate.setSegUITemplateBoxType(101);
		if (lTemplate != null) {
			KonyMain.getVM().removeFromParentScope(this, lTemplate);
		}
		KonyMain.getVM().addToParentScope(this, mTemplate);
	}

	private int getRowHeight(Node nodeInfo) {
		int height = 0;
		// Without auto-grow, the height comes from the template's height attribute, taken against
		// the measured height of the view. With auto-grow, a clone of the template is filled with
		// the row's data and measured, so every call builds a new widget.
		if (!isAutoGrowHeightDefined(nodeInfo.mTemplate)) {
			Object rowHeightObj = nodeInfo.mTemplate.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
			long rowHeight = KonyFlexLayout.UnitSize.makeUnitSize(rowHeightObj);

			height = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(rowHeight, 805306368L,
					collectionView.getMeasuredHeight());
		} else {

			LuaWidget cloneRowTemplate =  (LuaWidget)nodeInfo.mTemplate.createClone(this);
			// Auto-grow measurement needs the row data to be a LuaTable; any other type fails this
			// cast.
			LuaTable map = ((LuaTable)nodeInfo.nodeData).map;
			LuaContainer container = (LuaContainer) cloneRowTemplate;
			setRecyclerRowData(null, map, container);
			View rowView = container.getWidget();
			if(rowView instanceof KonyFlexLayout){
				KonyFlexLayout flexLayout = (KonyFlexLayout) rowView;
				flexLayout.setAsTemplate(true);
				flexLayout.setParentHeight(collectionView.getMeasuredHeight());		
			}
			height = collectionView.getAutoGrowTemplateHeight(rowView);
		}
		return height;
	}

	/**
	 * Make headers to be docked.
	 */
	private void enableHeaders(){
		installDockingListener();
		collectionView.enableHeadersDocking();
	}

	/**
	 * A non-table argument is rejected. Null is allowed and clears the data.
	 */
	private void setSegmentData(Object arg) {
		LuaTable data = null;
		if (arg != null) {
			if (!(arg instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method",
                        11001);
			}
			data = (LuaTable) arg;
		}
		sectionKeys.clear();
		emptyHook();
		int oldRowsCount = 0;
		// The old row count has to be read before the sections are cleared, because it is computed
		// from them.
		if ((sections != null) && !sections.isEmpty()) {
			oldRowsCount = viewModel.getAdapterRowsCount();
			updateSections(data);
			sections.clear();
			viewModel.prevSelectedNode = null;
			viewModel.mSelectedSectionIndex = -1;
			viewModel.mSelectedRowIndex = -1;
		} else {
			super.setTable(ATTR_COLLVIEW_DATA, LuaNil.nil);
		}
		viewModel.mIsDataWithSections = false;
		int hsize = 0, fsize = 0;
		if (headerNodes != null) {
			hsize = headerNodes.size();
		}
		if (footerNodes != null) {
			fsize = footerNodes.size();
		}
		// The header and footer rows stay in the adapter, so only the rows between them are
		// reported removed. Example: 12 old rows with 1 header and 1 footer leave 10 rows removed
		// from index 1.
		int diff = oldRowsCount - (hsize + fsize);
		// Views are told about changes only while the widget is restored; in any other state only
		// the model changes.
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (diff > 0) {
				layoutManager.clearLayoutInfo();
				adapter.notifyRowsRemoveRange(hsize, diff);
			}
		}
	}

	private OnWidgetInSegUIDataChangeListener createDataChangeListener() {
		return new DataChangeListener();
	}

	private void setRowsAt(LuaTable rows, int sectionIndex, int rowIndex,
			LuaTable params) {
		int oldRowCount = sections.get(rowIndex).rows.size();
		// The second argument is checked against the row count of the section fetched with the
		// third; a start at or past that count changes nothing and is only logged.
		if (sectionIndex < oldRowCount) {
			int rowsDataSize = rows.size();
			LuaTable finalRows = rows;
			// The replacement may not run past the existing rows: with 5 rows, a start of 3 and 4
			// new rows, only the first 2 are kept, so the section keeps 5 rows.
			if (sectionIndex + rowsDataSize > oldRowCount) {
				rowsDataSize = oldRowCount - sectionIndex;
				finalRows = new LuaTable();
				finalRows.list = new Vector<>(rows.list.subList(0, rowsDataSize));
			}
			int[] positions = computeRowPositions(sectionIndex, rowIndex,
					rowsDataSize, null);
			// Old rows are reported removed before the new ones are added, so the layout manager
			// and adapter always see a removal followed by an insertion at the same place.
			if (widgetState == KONY_WIDGET_RESTORE) {
				layoutManager.notifyDataRemoved(positions[0], rowsDataSize);
				adapter.notifyItemRangeRemoved(positions[0], rowsDataSize);
			}
			// The offset must be set before addRowsToSection, which runs right after it.
			dataAddOffset = 2;
			rowsDataSize = addRowsToSection(finalRows, sectionIndex, rowIndex,
					params);
			if (widgetState == KONY_WIDGET_RESTORE) {
				int posFromSecRow = viewModel.getRowIndexAt(rowIndex,
						sectionIndex);
				// Insertion is reported only when the model resolves the position; a result of -1
				// adds the data to the model without telling the adapter.
				if (posFromSecRow != -1) {
					layoutManager.notifyDataInserted(posFromSecRow,
							rowsDataSize);
					adapter.notifyRowsAddedRange(rowIndex,
							sectionIndex, rowsDataSize);
				}
			}
		} else {
			KonyApplication.getKonyLoggerInstance()
					.log(2,
							"LuaCollectionView",
							"Invalid row index to set data at "
									+ sectionIndex + " in section "
									+ rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
		}
	}

	private Drawable getSectionHeaderDrawable() {
		CustomBorderDrawable headerDrawable = null;
		if (viewModel.mSectionheaderskin != null) {
			Drawable drawable = viewModel.mSectionheaderskin.generateCustomDrawable(true);
			if (drawable instanceof CustomBorderDrawable) {
				headerDrawable = (CustomBorderDrawable) drawable;
			}
		} else {
			// Without a section header skin, a fixed two-color gradient at 180 is used. A skin
			// whose drawable is not a CustomBorderDrawable gives null.
			int[] colors = new int[] { -16776961, -1 };
			float[] positions = new float[] { 0.0f, 1.0f };
			headerDrawable = new CustomBorderDrawable(
					180, colors,
					positions);
		}
		return headerDrawable;
	}

	private void updateRow(Node nodeInfo, LuaTable rowData) {
		applyRowData(nodeInfo, rowData, -1, -1);
	}

	private void emptyHook() {
		
	}

	private void initRowAnimator() {
		// The animator is not set up while the widget is in the backup state.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
        if (KonyMain.mSDKVersion >= 14
                && animationHelper == null) {
            // The helper is created once and then reused; every call passes it the current cached
            // data.
            animationHelper = new AnimationHelper(this, collectionView, viewModel);
            collectionView.setItemAnimator(animationHelper);
        }
        animationHelper.setOnRowCb(cachedData);
	}

	private LuaTable getSelectedRowTable() {
		LuaTable selectedRow = null;
		if (viewModel.mSelectedSectionIndex != -1
				&& viewModel.mSelectedRowIndex != -1) {
			// The result is null unless both indices are set. Otherwise it is a two-entry list
			// holding the section index and then the row index.
			selectedRow = new LuaTable(2, 0);
			selectedRow
					.add(CommonUtil.getCachedDouble(viewModel.mSelectedSectionIndex));
			selectedRow
					.add(CommonUtil.getCachedDouble(viewModel.mSelectedRowIndex));
		}
		return selectedRow;
	}

	private void setSectionTemplate(LuaContainer mTemplate,
			LuaContainer lTemplate) {
		itemTemplate = mTemplate;
		itemTemplate.setSegUITemplateBoxType(100);
		if (lTemplate != null) {
			KonyMain.getVM().removeFromParentScope(this, lTemplate);
		}
		KonyMain.getVM().addToParentScope(this, mTemplate);
	}

	private void refreshSelectedRow() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// The index is taken now, before the selection fields are reset, and the refresh is
			// posted; the callback checks the state again because the widget may leave the
			// restored state before it runs.
			final int adaptorIndex = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);
			collectionView.post(new Runnable() {
				static {
					try {
						Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
					} catch (NoClassDefFoundError | ClassNotFoundException e) {}
				}

				@Override
				public void run() {
					if (LuaCollectionView.widgetStateOf(LuaCollectionView.this)
							== LuaWidget.KONY_WIDGET_RESTORE) {
						LuaCollectionView.this.adapter.notifyItemChanged(adaptorIndex);
					}
				}
			});
		}
	}

	private void setContentOffset(LuaTable contentOffset) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			Object xObj = contentOffset.getTable("x");
			Object yObj = contentOffset.getTable("y");
			long x = KonyFlexLayout.UnitSize.makeUnitSize(xObj);
			long y = KonyFlexLayout.UnitSize.makeUnitSize(yObj);
			layoutManager.setContentOffset(x, y);
		}
	}

	private RowMetaInfo getRowMetaInfo(LuaTable data) {

		
		// Both the "metainfo" and "metaInfo" keys are accepted, and the lowercase one wins.
		Object metaData = data.getTable("metainfo");
		if(metaData == LuaNil.nil)
		{
			metaData= data.getTable("metaInfo");
		}
		
		// If meta info is not set, use the template skin and the stored
		// select and unselect images.
		if (metaData == LuaNil.nil) {
			KonySkin rowSkin = null;
			rowSkin = getRowTemplateSkin(data);
			RowMetaInfo info = new RowMetaInfo();
			info.isClickable = true;
			info.normalskin = rowSkin;
			info.selectImage = (selectImage != null) ? (String) selectImage : null;
			info.unselectImage = (unselectImage != null) ? (String) unselectImage
					: null;
			return info;
		}

		if (metaData instanceof LuaTable) {
			LuaTable metaInfo = (LuaTable) metaData;
			// A table with no hash part is read as a list whose first entry is the real meta info
			// table.
			if (metaInfo.hashSize() == 0) {
				metaInfo = (LuaTable) metaInfo.getTable(1d);
			}
			RowMetaInfo info = new RowMetaInfo();
			info.isClickable = true;
			Object iclickableObj = metaInfo.getTable("selectable");
			if (iclickableObj != LuaNil.nil) {
				// "selectable" may be a string, compared to "true" ignoring case, or a Boolean.
				// Any other type fails the cast.
				if (iclickableObj instanceof String) {
					// String - "true" or "false"
					info.isClickable = ((String) iclickableObj)
							.equalsIgnoreCase("true");
				} else {
					// Boolean? - true or false
					info.isClickable = ((Boolean)iclickableObj).booleanValue();
				}
			}

			Object skin = metaInfo.getTable("skin");
			if (skin != LuaNil.nil) {
				info.normalskin = Themes.getKonySkin(skin);
			} else {
				info.normalskin = getRowTemplateSkin(data);
			}

			info.selectImage = (selectImage != null) ? (String)selectImage : null;
			info.unselectImage = (unselectImage != null) ? (String) unselectImage: null;
			return info;
		}		
		// A meta info value that is present but is not a table is a script error.
		throw new LuaError("SegmentUI metainfo value should be a LuaTable",9999);
	}

	private void updateSections(LuaTable data) {
		int sectionCount = sections.size();
		for (int i = 0; i < sectionCount; i++) {
			SectionData section = sections.get(i);
			updateSectionRows(section, data);
		}
	}

	private void notifySelectedRowChanged() {
		int positionToRefresh = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);
		int[] sectionAndRowIndex = viewModel.getSectionIndexRowIndexFromPosition(positionToRefresh);
		if (sectionAndRowIndex != null) {
			adapter.notifyRowsChangedRange(sectionAndRowIndex[0], sectionAndRowIndex[1], 1);
		}
	}

	private void setScrollOnReachFlags(LuaTable rowScrollTable) {
		// A callback counts as enabled whenever its key holds any value other than nil.
		Object onReachStartObj = rowScrollTable.getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
		if (onReachStartObj != LuaNil.nil) {
			reachingBeginningEnabled = true;
		} else {
			reachingBeginningEnabled = false;
		}
		Object onReachEndObj = rowScrollTable.getTable(ATTR_SEGUI2_SCROLL_ON_REACH_END);
		if (onReachEndObj != LuaNil.nil) {
			reachingEndEnabled = true;
		} else {
			reachingEndEnabled = false;
		}
	}

	private void applyRowTemplate(LuaContainer mTemplate) {
		sectionKeys.clear();
		int secCount = (sections != null) ? sections.size() : 0;
		for (int i = 0; i < secCount; i++) {
			SectionData sData = sections.get(i);
			Node headernode = sData.sectionNodeInfo;
			if (headernode != null && (headernode.mTemplate != null && headernode.mTemplate != itemTemplate)) {
					collectTemplateIds(headernode.mTemplate);
				}
			Vector<RowInfo> rows = sData.rows;
				int rowCount = rows.size();
				for (int j = 0; j < rowCount; j++) {
					Node rnodeInfo = rows.get(j).rowNodeInfo;
					// Rows that used the old row template are moved to the new one. Other
					// templates are collected so their ids stay registered, and each row's view
					// type is computed again.
					if(rnodeInfo.mTemplate == rowTemplate) {
						rnodeInfo.mTemplate = mTemplate;
					}
					else if(rnodeInfo.mTemplate != null){
						collectTemplateIds(rnodeInfo.mTemplate);
					}
					rnodeInfo.rowViewType = addItemIndex(rnodeInfo.mTemplate, rnodeInfo);
				}
				for (int j = 0; j < rowCount; j++) {
					Node rnodeInfo = rows.get(j).rowNodeInfo;
				}
		}

		// The row template field is replaced only after the loop, because the loop compares rows
		// against the old template.
		setRowTemplate(mTemplate, rowTemplate);
		collectTemplateIds(rowTemplate);
		if(itemTemplate != null)
			collectTemplateIds(itemTemplate);
		// Changing the template resets the selection state.
		setSelectionState(1);
	}

}
