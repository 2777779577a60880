package com.solvavo.api.ui.collectionview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import xorkeys.AnimationHelper;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {
    public static String ATTR_SEGUI_SECTION_HEADER_SKIN;
    public static String ATTR_SEGUI_SECTION_FOOTER_SKIN;
    public static String ATTR_SEGUI_WIDGET_DATA_MAP;
    private static String sectionIndexKey;
    private static String rowIndexKey;
    private CollectionViewModel viewModel;

    private LinkedHashSet<String> sectionKeys;
    private Vector<SectionData> sections;

    private LuaContainer headerTemplate;
    private LuaContainer footerTemplate;
    private LuaContainer rowTemplate;

    private ArrayList<LuaWidget> childWidgets;

    private Vector<Node> headerNodes;
    private Vector<Node> footerNodes;

    private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;

    private AnimationHelper animationHelper;
    private LuaFlexLayout headerFlexLayout;
    private LuaFlexLayout footerFlexLayout;
    private LuaFlexLayout pullRefreshLayout;
    private LuaFlexLayout footerFlexLayout2;
    private KonyFlexLayout headerLayout;
    private KonyFlexLayout footerLayout;
    private KonyFlexLayout pushHeaderView;
    private KonyFlexLayout pushFooterView;

    public RaiseMotionEvent motionEventRaiser;
    private int dataAddOffset;

    private IKonyDragDrop dragDropHandler;
    private KonyCollectionView collectionView;
    private CollectionViewAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private ItemTouchHelper itemTouchHelper = null;

    private RowTemplateChildsUpdatedListener rowTemplateListener;
    private LuaTable widgetDataMap;

	@Override
	public boolean canPropagateChildrenToParent() {
		return false;
	}

    @Override
    public void addSectionAt(LuaTable sectionData, int sectionIndex, Object animConfig) {

		// The add offset is reset before every public add so a value left from an earlier call
		// does not shift the new section's placement.
		this.dataAddOffset = 0;
		this.addSectionAt2(sectionData, sectionIndex, animConfig);
	}

    @Override
	public void animateRows(Object[] obj) {

	}

	public void appendLayoutDataAt(LuaTable dataForKeys, int indexInSection, int secIndex) {
		if (indexInSection < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid item index to appendLayoutDataAt: "
					+ indexInSection + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (secIndex < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid section index to appendLayoutDataAt: "
					+ secIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (secIndex >= sections.size()) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid section index "+secIndex +" in appendLayoutDataAt "  + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		int sectionSize = sections.get(secIndex).rows.size();
		if (indexInSection >= sectionSize) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid item index to set data at "
					+ indexInSection + " in section " + secIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
			return;
		}

		Vector<LuaTable> data = dataForKeys.list;

		if ((indexInSection + data.size()) > sectionSize) {
			// Keep only the entries that fit into the rest of the section
			data = new Vector<LuaTable>(dataForKeys.list.subList(0, sectionSize - indexInSection));
		}
		int dataSize = data.size();

		for (int i = 0; i < dataSize; i++, indexInSection++) {
			LuaTable dataToAppend = data.elementAt(i);
			// An empty table leaves the row untouched, but indexInSection still advances so later
			// entries land on their own rows.
			if (dataToAppend.map.size() == 0) {
				continue;
			}
			int rowViewPosition = viewModel.getRowIndexAt(secIndex, indexInSection);
			Node node = viewModel.getNodeAt(rowViewPosition);
			// node is dereferenced here before the null check below, so getNodeAt must return a
			// node for every valid row position.
			LuaContainer box = node.mTemplate;
			LuaContainer templateNode = box;
			LuaTable nodeTable = (LuaTable) node.nodeData;
			if (node != null && node.itemView != null) {
                KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) node.itemView.getTag();
                // A recycled item view can still hold a holder for another position, so the cloned
                // box is only used when the adapter position matches this row.
                int offsetPosition = holder.getAdapterPosition();
                if (offsetPosition == rowViewPosition) {
                    // The row is bound to a view right now, so update its cloned box
                    templateNode = holder.cloneBox;
                }
			}
			bindContainerData(templateNode, nodeTable, dataToAppend);

			// Only after restore and with layout mode 3 does the flex layout manager need to
			// recompute this row's position after its data changes.
			if(widgetState == KONY_WIDGET_RESTORE && viewModel.layout == 3){
                ((KonyFlexLayoutManager)layoutManager).refreshPosition(rowViewPosition);
            }
		}
	}

    @Override
    public void addSegmentHeaders(Vector<LuaContainer> headers) {
		if (headers == null) {
			return;
		}
		int numHeaders = headers.size();
		if (numHeaders <= 0) {
			return;
		}

		// The vector is created once and then appended to, so repeated calls add more header nodes
		// rather than replacing the earlier ones.
		if (headerNodes == null) {
			headerNodes = new Vector<Node>(numHeaders);
		}

		for (int i = 0; i < numHeaders; i++) {
			Node node = new Node();

			node.isSegHeaderNode = true;
			LuaContainer template = headers.get(i);
			// The view type is taken from the template, so nodes sharing a template share a view
			// type.
			node.rowViewType = addItemIndex(template, node);
			node.mTemplate = template;
			headerNodes.add(node);
		}
		if (viewModel != null) {
			viewModel.setHeaders(headerNodes);
		}
		// Views are only rebuilt once the widget is live; before restore the nodes are just stored
		// for later.
		if(widgetState == KONY_WIDGET_RESTORE){
            refreshHeaderFooterViews();
        }
	}

    @Override
    public void addSegmentFooters(Vector<LuaContainer> footers) {

		if (footers == null) {
			return;
		}
		int numFooters = footers.size();
		if (numFooters <= 0) {
			return;
		}

		// As with headers, repeated calls append footer nodes to the existing list.
		if (footerNodes == null) {
			footerNodes = new Vector<Node>(numFooters);
		}

		for (int i = 0; i < numFooters; i++) {
			Node node = new Node();

			node.isSegFooterNode = true;
			LuaContainer template = footers.get(i);
			node.rowViewType = addItemIndex(template, node);
			node.mTemplate = template;
			footerNodes.add(node);
		}
		if (viewModel != null) {
			viewModel.setFooters(footerNodes);
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			refreshHeaderFooterViews();
		}
	}

    @Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public void addDirtyChild(LuaWidget widget) {
		layoutManager.addDirtyChild(widget.getWidget());
	}

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public LuaTable getRowByIndex(int rowIndex, int secIndex) {
        return null;
    }

    @Override
    public LuaTable getFirstVisibleRow() {
        return null;
    }

    @Override
    public LuaTable getLastVisibleRow() {
        return null;
    }

    public LuaTable getIndicesForVisibleItems() {
        int length = collectionView.getChildCount();
        LuaTable indices = new LuaTable();
        Rect visibleCollectionViewRect = new Rect();
        collectionView.getHitRect(visibleCollectionViewRect);
        // The hit rect is in parent coordinates while children report positions relative to the
        // collection view, so the rect is shifted to start at 0,0 before testing overlap.
        Rect myRect = new Rect(0, 0, visibleCollectionViewRect.right - visibleCollectionViewRect.left, visibleCollectionViewRect.bottom - visibleCollectionViewRect.top);
        for (int i = 0; i < length; i++) {
            View child = collectionView.getChildAt(i);
            if (myRect.intersects(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom())) {
                int viewType = collectionView.getChildAdapterPosition(child);
                Node node = viewModel.getNodeAt(viewType);
                // Header and footer nodes have no section and row index, so they are left out of
                // the result.
                if (node.isHeaderNode || node.isFooterNode) {
                    continue;
                }
                int[] rowSectionIndices = viewModel.getSectionIndexRowIndexFromPosition(viewType);
                // Positions that do not map to a section and row are skipped instead of adding an
                // empty entry.
                if (rowSectionIndices != null) {
                    LuaTable indexSegment_RowNode = new LuaTable();
                    indexSegment_RowNode.setTable(sectionIndexKey, rowSectionIndices[0]);
                    indexSegment_RowNode.setTable(rowIndexKey, rowSectionIndices[1]);
                    indices.add(indexSegment_RowNode);
                }
            }
        }
        return indices;
    }

    @Override
	public Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		properties.put(ATTR_WIDGET_SKIN, "table");

		properties.put(ATTR_SEGUI_SECTION_HEADER_SKIN, "table");

		properties.put(ATTR_SEGUI_SECTION_FOOTER_SKIN, "table");

		return properties;
	}

    @Override
    public void clearSearch() {

    }

    @Override
    public LuaWidget getParent() {
        return this.parent;
    }

    @Override
	public Object getProperty(String key) {
		return super.getTable(key);
	}


    @Override
    public void cleanup() {
        // Cleanup runs once per restore; a second call after backup would otherwise clean up
        // templates and views that are already released.
        if (widgetState == KONY_WIDGET_BACKUP) // Already backed up, nothing to clean up
        {
            return;
        }
        super.cleanup();
        if (collectionView != null) {
            collectionView.cleanup();
            motionEventRaiser = null;
            collectionView = null;
            animationHelper = null;
            dragDropHandler = null;
            itemTouchHelper = null;
        }
        if (headerNodes != null) {
            for (Node headerNode : headerNodes) {
                if (headerNode.mTemplate != null) {
                    headerNode.mTemplate.cleanup();
                }
            }
            headerNodes.clear();
            headerNodes = null;
        }
        if (footerNodes != null) {
            for (Node fNode : footerNodes) {
                if (fNode.mTemplate != null) {
                    fNode.mTemplate.cleanup();
                }
            }
            footerNodes.clear();
            footerNodes = null;
        }
        // This must run before widgetState is set to backup below, since cleanupRows only clears
        // cloned views while the state is still restore.
        cleanupRows();
        if (headerFlexLayout != null) {
			headerFlexLayout.cleanup();
            headerFlexLayout.flexParams = null;
			headerLayout = null;
        }
        if (footerFlexLayout2 != null) {
			footerFlexLayout2.cleanup();
			footerFlexLayout2.flexParams = null;
			footerLayout = null;
        }
        if (footerFlexLayout != null) {
			footerFlexLayout.cleanup();
			footerFlexLayout.flexParams = null;
			pushHeaderView = null;
		}
		if (pullRefreshLayout != null) {
			pullRefreshLayout.cleanup();
			pullRefreshLayout.flexParams = null;
			pushFooterView = null;
		}
        widgetState = KONY_WIDGET_BACKUP;
    }

    public void cleanupRows() {
		// Cloned views exist only while the widget is restored and an adapter has been created.
		if (widgetState == KONY_WIDGET_RESTORE && adapter != null) {
			adapter.clearAdaptorClonedViews();
        }
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void addDataAt(LuaTable data, int sectionIndex) {

		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter addAt()");
		// Rows cannot be bound to template widgets without a data map, so adding data without one
		// is a script error instead of a silent no-op.
		if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
			throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(),
					9999);
		}
		if (sectionIndex < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
					"Invalid index to add data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		// With no section keys yet, the containers are reset before the first data is added.
		if (this.sectionKeys.isEmpty()) {
			resetContainers();
		}
		// Adding to an empty widget creates one implicit section, and the model is marked as
		// holding data without sections.
		if (sections.size() == 0) {
			SectionData sectionData = new SectionData();
			sectionData.rows = new Vector<LuaTable>();
			this.sections.add(sectionData);

			viewModel.mIsDataWithSections = false;
		}

		// The index given counts rows across the whole list; it is turned into a section and row
		// index here. When it cannot be mapped, the data is appended at the end of the last
		// section.
		int[] result = viewModel.getRowIndexRelativeToSegUI(sectionIndex);
		int secIndex = 0;
		int rowIndex = 0;
		if (result != null) {
			secIndex = result[0];
			rowIndex = result[1];
		} else {
			secIndex = sections.size() - 1;
			rowIndex = sections.get(secIndex).rows.size();
		}
		this.addDataAt(data, rowIndex, secIndex, null);
	}

    @Override
    public void addDataAt(LuaTable data, int indexInSection, int secIndex, Object animConfig) {

		// Adds through this method always start with a zero offset.
		this.dataAddOffset = 0;
		this.addRowsAt(data, indexInSection, secIndex, animConfig);
    }

    public LuaContainer getSectionHeaderTemplate(Hashtable sectionHeaderData) {
        Object o = sectionHeaderData.get("template");
        // A template given by name is resolved once and written back into the data, so later
        // lookups get the container directly.
        if (o instanceof String) {
            o = KonyMVCUtils.getTemplate(o);
            sectionHeaderData.put("template", o);
        }
        LuaContainer sectionHeaderTemplate = null;
        // Only a template different from the widget's own header template is tracked as a child
        // and tagged as a section header (box type 100); otherwise the shared header template is
        // used.
        if (o != LuaNil.nil && o != null && o instanceof LuaContainer && o != headerTemplate) {
            if (childWidgets == null) {
                childWidgets = new ArrayList<>();
            }
            sectionHeaderTemplate = (LuaContainer) o;
            childWidgets.add(sectionHeaderTemplate);
            sectionHeaderTemplate.setSegUITemplateBoxType(100);
			collectTemplateIds(sectionHeaderTemplate);	//collectTemplateIds for collecting all ids
        } else { // Use segHeader
			sectionHeaderTemplate = headerTemplate;
        }
		if (sectionHeaderTemplate != null) {

			// Template properties from the section data are only applied once the widget type keys
			// have been collected.
			if (widgetTypeKeys != null) {
				applyTemplateProperties(sectionHeaderTemplate, sectionHeaderData);
			}

			sectionHeaderTemplate.setRowTemplateChildsUpdatedListener(this.rowTemplateListener);
		}
        return sectionHeaderTemplate;
    }

    public LuaContainer getSectionFooterTemplate(Hashtable sectionFooterData) {
        Object o = sectionFooterData.get("template");
        if (o instanceof String) {
            o = KonyMVCUtils.getTemplate(o);
            sectionFooterData.put("template", o);
        }

        LuaContainer footerTemplate = null;
        // Same rule as for headers: a distinct footer template is tracked and tagged with box type
        // 102, otherwise the widget's footer template is used.
        if (o != LuaNil.nil && o != null && o instanceof LuaContainer && o != this.footerTemplate) {
            if (childWidgets == null) {
                childWidgets = new ArrayList<>();
            }
            footerTemplate = (LuaContainer) o;
            childWidgets.add(footerTemplate);
            footerTemplate.setSegUITemplateBoxType(102);

			collectTemplateIds(footerTemplate);
        } else { // Use segFooter
			footerTemplate = this.footerTemplate;
        }

		if (footerTemplate != null) {

			if (widgetTypeKeys != null) {
				applyTemplateProperties(footerTemplate, sectionFooterData);

			}

			footerTemplate.setRowTemplateChildsUpdatedListener(this.rowTemplateListener);

		}
        return footerTemplate;
    }

    public KonySkin getRowTemplateSkin(LuaTable rowData) {
		LuaContainer template = null;
        // A template in the row data takes precedence over the widget's row template; it is cast
        // without a check, so it must already be a container.
        Object temp = rowData.map.get("template");
        if (temp != null) {
			template = (LuaContainer) temp;
        } else {
			template = this.rowTemplate;
        }

        if (template == null) {
            return null;
        }
        Object rowSkinObj = template.getTable(ATTR_WIDGET_SKIN);
        if (rowSkinObj != LuaNil.nil) {
            return Themes.getKonySkin(rowSkinObj);
        }
        return null;
    }

    public KonySkin getHeaderTemplateSkin(LuaTable sectionHeaderData) {
        LuaContainer headerLayout = null;
        Object temp = sectionHeaderData.map.get("template");
        if (temp != null) {
            headerLayout = (LuaContainer) temp;
        } else {
            headerLayout = headerTemplate;
        }
        if (headerLayout == null) {
            return null;
        }

        Object headerSkinObj = headerLayout.getTable(ATTR_WIDGET_SKIN);
        if (headerSkinObj != LuaNil.nil) {
            return Themes.getKonySkin(headerSkinObj);
        }
        return null;
    }

    public long getDefaultUnitSize() {
        Object defaultUnitObj = super.getTable("defaultUnitSize");
        long defUnitSize = KonyFlexLayout.UnitSize.DEFAULT;
        // Values other than "%", "dp" or "px" (compared ignoring case), and a missing value, keep
        // the default unit size.
        defaultUnitObj = CommonUtil.getConvertedParamValue(defaultUnitObj, 2);
        if (defaultUnitObj != LuaNil.nil && defaultUnitObj != null) {
            String unitstr = (String) defaultUnitObj;
            if (unitstr.equalsIgnoreCase("%")) {
                defUnitSize = 536870912L;
            } else if (unitstr.equalsIgnoreCase("dp")) {
                defUnitSize = 268435456L;
            } else if (unitstr.equalsIgnoreCase("px")) {
                defUnitSize = 805306368L;
            }
        }
        return defUnitSize;
    }

    public View getHeaderTitleView(final Node headerNode) {
		TextView tv = new TextView(this.collectionView.getContext());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(" ");
        applySectionHeaderStyle(tv);

        if (headerNode != null) {
            Object obj = headerNode.nodeData;
			// Header node data is expected to be a string title here; the initial single space
			// keeps the view's height when there is no node.
			String value = (String) obj;
			tv.setText(value);
			tv.setContentDescription(getAccessibilityText(headerNode.mAccessibilityInfo, value));
        }
		tv.setBackgroundDrawable(createHeaderBackground());

        return tv;
    }

    public KonyFlexLayout.LayoutParams getLayoutParams(int modelPosition) {
        Node rowNode = viewModel.getNodeAt(modelPosition);
        LuaContainer template = getViewTypeTemplate(modelPosition, rowNode);
        Hashtable data = ((LuaTable) rowNode.nodeData).map;
        String widgetID = (String) template.getTable(ATTR_WIDGET_ID);
        //use the base flexParams
        template.resetFlexParams(rowNode.mTemplate);
        Object layout = data.get(widgetID);

        // A table stored under the template's widget id in the row data overrides that template's
        // layout values for this row only.
        if (layout instanceof LuaTable) {//layout values given in the row data
            copyWidgetProperties(template, (LuaTable) layout);
        }

        // Params are cleared and rebuilt so the returned value reflects the copied properties
        // rather than any cached params.
        template.flexParams = null;
        template.setFlexLayoutParams();
        return template.flexParams;
    }
}
