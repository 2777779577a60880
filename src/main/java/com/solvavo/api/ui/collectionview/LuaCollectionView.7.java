package com.solvavo.api.ui.collectionview;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.RowMetaInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods,KonyCollectionView.SegmentScrollEvents {

    public static String ATTR_SEGUI_WIDGET_DATA_MAP;

    private Vector<Node> headerNodes;
    private LinkedHashSet<String> sectionKeys;

    private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;
    private LuaTable widgetDataMap;

    private Vector<SectionData> sections;
    private CollectionRowAdapter adapter = null;
    private ArrayList<Object> items;
    private IKonyLayoutManager layoutManager = null;
    private LuaContainer sectionTemplate;
    private LuaContainer sectionHeaderTemplate;
    private LuaContainer rowTemplate;

    private RowTemplateChildsUpdatedListener rowTemplateListener;

    private CollectionViewModel viewModel;
    private KonyCollectionView  collectionView;
    public KonyCollectionView.OnDockingListener dockingListener;

    private Hashtable<Integer, Object> indexedData;

    private Object selectImage = null;
    private Object unselectImage = null;

    private ArrayList<LuaWidget> childWidgets;

    private LuaContainer resolveRowTemplate(Hashtable properties) {

        Object properyTemplate = properties.get("template");
        if (properyTemplate instanceof String) {
            properyTemplate = KonyMVCUtils.getTemplate(properyTemplate);
            properties.put("template", properyTemplate);
        }
        LuaContainer template = null;

        // A nil or absent template falls back to the shared row template, and so does any value
        // that is not a container.
        if ((properyTemplate == LuaNil.nil) || properyTemplate == null) {
            template = rowTemplate;
        } else if ((properyTemplate instanceof LuaContainer) && properyTemplate != rowTemplate) {
            if (childWidgets == null) {
                childWidgets = new ArrayList<LuaWidget>();
            }
            template = (LuaContainer) properyTemplate;
            childWidgets.add(template);
            template.setSegUITemplateBoxType(101);
            collectTemplateIds(template);
        } else {
            template = rowTemplate;
        }
        // The first view to take a template becomes its parent; a parent that is already set is
        // kept.
        if (template != null && template.getTemplateParent() == null) {
            template.setTemplateParent(this);
        }
        if (template != null) {
            // Per-template properties are applied only once the widget type key map exists.
            if (widgetTypeKeys != null) {
                applyTemplateProperties(template, properties);
            }
            template.setRowTemplateChildsUpdatedListener(rowTemplateListener);
        }
        return template;
    }

    private void applySelectionImages(Node node) {
        RowMetaInfo info = node.rowMetaInfo;
        if (info == null)
            return;
        info.selectImage = (String) selectImage;
        info.unselectImage = (String) unselectImage;
    }

    private void onSectionRemoved(int section) {
        // Removing the selected section clears both the section and row selection, since the
        // selected row no longer exists.
        if (viewModel.mSelectedSectionIndex == section) {
            viewModel.mSelectedSectionIndex = -1;
            viewModel.mSelectedRowIndex = -1;
        } else if (viewModel.mSelectedSectionIndex > section) {
            viewModel.mSelectedSectionIndex--;
        }
    }

    private void setReachEndOffset(Object data) {
        // Ignored while the widget is backed up or before the list view exists.
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) return;

        // -1 is passed for any axis that is not given in the table.
        long offsetx = -1;
        long offsety = -1;
        if (data instanceof LuaTable) {
            Object xdata = null;
            Object ydata = null;
            xdata = ((LuaTable) data).getTable("x");
            if (xdata != LuaNil.nil) {
                offsetx = KonyFlexLayout.UnitSize.makeUnitSize(xdata);
            }
            ydata = ((LuaTable) data).getTable("y");
            if (ydata != LuaNil.nil) {
                offsety = KonyFlexLayout.UnitSize.makeUnitSize(ydata);
            }
        }
        layoutManager.setReachEndOffset(offsetx, offsety);
    }

    private int toArgbColor(final String colorcode) {
        if (colorcode != null) {
            return LuaSkin.convertRGBAtoARGB(colorcode.trim());
        }
        //semi-transparent grey as default
        return 0x9F888888;
    }

    private void copyWidgetProperties(final LuaTable destTable, final LuaTable src) {
        String key = null;
        final Enumeration enumzDestTable = src.map.keys();
        while (enumzDestTable.hasMoreElements()) {
            key = ((String)enumzDestTable.nextElement()).intern();
            Object value = null;
            // Both visibility keys are stored under the single isVisible key. The identity
            // comparison relies on the interned key from the line above.
            if (key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE) {
                destTable.setTable(ATTR_WIDGET_ISVISIBLE,src.getTable(key));
            } else if (key == ATTR_WIDGET_ENABLE) {
                destTable.setTable(ATTR_WIDGET_ENABLE,src.getTable(key));
            } else if (key == ATTR_WIDGET_Label_I18NKEY) {
                // An i18n key is resolved at copy time and stored as the label text, not as the
                // key.
                final KonyI18n i18nResolver = KonyI18n.createKonyI18n(KonyMain.getAppContext());
                Object resolvedText;
                resolvedText = i18nResolver.getLocalizedString(new Object[]{src.getTable(key)});
                destTable.setTable(ATTR_WIDGET_LABEL,resolvedText);
            } else {
                value = src.getTable(key);
                // A JS null from script is stored as a Java null.
                if (value == JSNull.jsNull) {
                    value = null;
                }
                destTable.setTable(key, value);
            }
        }
    }

    private void installTouchListener() {
        // Installs the listener only once; later calls keep the existing one.
        if (touchListener != null)
            return;
        touchListener = new View.OnTouchListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }
            }
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleDragEvent(event);
                // Returning false lets the view's normal touch handling run after the drag event
                // is seen.
                return false;
            }
        };
        getWidget().setOnTouchListener(touchListener);
    }

    private void addRowData(LuaTable rowDataTable, int modelSectionIndex, int rowIndex, Object rowMap) {
        if (null != sections && sections.size() != 0 ) {
            // A negative section index is logged and ignored, not thrown.
            if (modelSectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().log(2,
                        "LuaCollectionView",
                        "Invalid row index to set data at: " + modelSectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }

            // An empty key set means template ids were never collected, so the containers are
            // reset before data is set.
            if (sectionKeys.isEmpty()) {
                resetContainers();
            }

            if (rowIndex >= 0) {
                // Row data cannot be bound without a widget data map, so this fails hard with a
                // script error.
                if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
                    throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP
                            + " is not set for the Segment widget " + this.toString(), 9999);
                }

                LuaTable rowTemplateData = null;
                if (rowMap != null) {
                    if (!(rowMap instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    } else {
                        rowTemplateData = (LuaTable) rowMap;
                    }
                }
                // The row index is checked against the section count here, not against the number
                // of rows.
                if (rowIndex < sections.size())
                    setRowsAt(rowDataTable, modelSectionIndex, rowIndex, rowTemplateData);
                else {
                    KonyApplication.getKonyLoggerInstance().log(2,
                            "LuaCollectionView",
                            "Invalid section index " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(2,
                        "LuaCollectionView",
                        "Invalid section index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }

        } else {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView",
                    "Segment is empty");
        }
    }

    private int addItemIndex(Object nodeData, Node node) {
        int xarrItems = -1;
        // Data that is already present reuses its index, so adding the same object twice creates
        // no second item and no second view type entry.
        xarrItems = items.indexOf(nodeData);
        if (xarrItems == -1) {
            items.add(nodeData);
            xarrItems = items.size() - 1;
            if (viewModel != null) {
                viewModel.mItemViewTypes.put(xarrItems, node);
            }
        }
        return xarrItems;
    }

    private void replaceTemplate(LuaContainer newTemplate) {
        // Keys are rebuilt from scratch below, so ids from the replaced template do not stay
        // behind.
        sectionKeys.clear();
        final int sectionsCount = (sections != null) ? sections.size() : 0;
        for (int i = 0; i < sectionsCount; i++) {
            SectionData sectionData = sections.get(i);
            Node node = sectionData.sectionNodeInfo;

            // Sections that use the old default template are switched to the new one; custom
            // section templates only get their ids collected again.
            if (node.mTemplate == sectionTemplate) {
                node.mTemplate = newTemplate;
            } else if (node.mTemplate != null) {
                collectTemplateIds((LuaContainer) node.mTemplate);
            }
            Vector<RowInfo> rowInfoList = sectionData.rows;
            final int rowCount = rowInfoList.size();
            for (int k = 0; k < rowCount; k++) {
                Node rowNodeInfo = rowInfoList.get(k).rowNodeInfo;
                if (rowNodeInfo.mTemplate != null && rowNodeInfo.mTemplate != rowTemplate) {
                    collectTemplateIds((LuaContainer) rowNodeInfo.mTemplate);
                }
            }
        }
        setSectionTemplate(newTemplate, sectionTemplate);
        collectTemplateIds(sectionTemplate);
        collectTemplateIds(rowTemplate);
    }

    private void clearDockHeader() {
        collectionView.removeDockHeaderView();
        collectionView.setDockingListener(null);
        dockingListener = null;
    }

    private void markImageWidgetsAttached(LuaWidget luaWidget) {
        if(luaWidget instanceof LuaContainer) {
            LuaContainer container = (LuaContainer) luaWidget;
            // This local list shadows the field of the same name; it holds the container's
            // children.
            ArrayList<LuaWidget> childWidgets = container.childwidgets;
            int len = childWidgets.size();
            for(int i=0;i<len ; i++) {
                LuaWidget r = childWidgets.get(i);
                if(r instanceof LuaImage2) {
                    r.setTable(LuaImage2.ATTR_IS_IMAGE_ATTACHED, true);
                }
                if (r instanceof LuaContainer) {
                    markImageWidgetsAttached(r);
                }
            }

        }
    }

    private LuaTable getSelectedRowData() {
        LuaTable list = getRowDataTable();
        // Returns null when there is no selection table, and also when that table is empty.
        if(list == null) return null;
        LuaTable table = null;

        Vector list0 = list.list;
        int s = list0.size();
        if(s > 0) {
            table = new LuaTable(1, 0);
            for(int i = 0; i < s; i++) {
                // Each entry is a pair of a section index and a list of row indexes, both stored
                // as Doubles; any other type throws ClassCastException.
                int key = ((Double)(((LuaTable)list.list.get(i)).list.get(0))).intValue();
                LuaTable table2 = (LuaTable)((LuaTable)list.list.get(i)).list.get(1);
                Vector list1 = table2.list;
                int s1 = table2.size();
                for(int k = 0; k < s1; k++) {
                    int rowKey = ((Double)list1.get(k)).intValue();
                    int rowIndex = viewModel.getRowIndexAt(key, rowKey);
                    table.add(viewModel.getNodeAt(rowIndex).nodeData);                }
            }
        }
        return table;
    }

    private void setActiveTemplate(LuaContainer template, LuaContainer toSet) {
        sectionHeaderTemplate = template;
        // Type 102 marks the container as a section header template; row templates use 101.
        sectionHeaderTemplate.setSegUITemplateBoxType(102);
        if(toSet != null)
            KonyMain.getVM().removeFromParentScope(this, toSet);
        KonyMain.getVM().addToParentScope(this, template);
    }

    private boolean isSectionEmpty(Vector v, int index) {
        //true if this entry has rows, or has no header and a later entry does
        LuaTable table = (LuaTable) v.elementAt(index);
        // Any row in this entry counts as true at once, even when it also carries a header map.
        if(table.list.size() > 0)
            return true;
        // A header with no rows stops the walk and yields false, so later entries are not looked
        // at.
        if(table.map.size() > 0)
            return false;
        // A fully empty entry defers to the next one; running off the end yields false.
        index += 1;
        return (index < v.size()) ? isSectionEmpty(v, index) : false;
    }

    private void bindSelectionImage(final KonyCollectionViewBaseAdapter.ViewHolder vh, final LuaTable item) {
        int pos = vh.getAdapterPosition();
        // A holder that is not bound to an adapter position is skipped.
        if (pos == -1)
            return;
        Node node = viewModel.getNodeAt(pos);
        RowMetaInfo rowMetaInfo = node.rowMetaInfo;
        if (rowMetaInfo == null)
            return;

        // The first bound image view is cached on the row's meta info and reused after that.
        if (rowMetaInfo.checkableImage == null) {
            rowMetaInfo.checkableImage = ((LuaImage2) item).getKonyWidget();
        }

        if(rowMetaInfo.unselectImage == null) {
            rowMetaInfo.unselectImage = (unselectImage != null) ? (String) unselectImage : null;
        }

        if(rowMetaInfo.selectImage == null) {
            rowMetaInfo.selectImage = (selectImage != null) ? (String) selectImage : null;
        }
        // The unselected image is set first and then replaced when the row is selected, so a
        // recycled holder never keeps a stale image.
        item.setTable(LuaImage2.ATTR_IMAGE_SOURCE, rowMetaInfo.unselectImage);

        if (node.isSelected) {
            item.setTable(LuaImage2.ATTR_IMAGE_SOURCE, rowMetaInfo.selectImage);
        }

    }

    private void setWidgetData2(Object metaData, Object data) {
        if (metaData == LuaNil.nil) {
            metaData = null;
        }
        setWidgetData((LuaTable) metaData, data);
    }

    public static String accessibilityTextOf(LuaCollectionView luaCollectionView,LuaTable metaData,String widgetId) {
        return luaCollectionView.getAccessibilityText(metaData,widgetId);
    }

    private void collectTemplateIds(LuaContainer luaContainer) {
        if (luaContainer == null) return;
        ArrayList<LuaWidget> childWidgets = luaContainer.childwidgets;
        int len = luaContainer.childwidgets.size();
        for (int i = 0; i < len; i++) {
            LuaWidget luaWidget = childWidgets.get(i);
            if ((luaWidget instanceof LuaContainer)) {
                collectTemplateIds((LuaContainer) luaWidget);
            }
            luaWidget.setSegUIWidgetType();
            // Child ids are added before the container's own id, with nested containers done
            // depth-first.
            sectionKeys.add(luaWidget.getTable(ATTR_WIDGET_ID).toString());
        }
        sectionKeys.add(luaContainer.getTable(ATTR_WIDGET_ID).toString());

    }

    private void installDockingListener() {
        if (dockingListener == null) {
            dockingListener = new KonyCollectionView.OnDockingListener() {
                static {
                    try {
                        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                    } catch(NoClassDefFoundError e) {
                    } catch(ClassNotFoundException e) {}
                }

                @Override
                public View getDockHeaderView(final int position) {
                    View view = null;
                    // Only positions inside the data row range get a docked header; anything else
                    // returns null.
                    if (position >= 0 && position <= (viewModel.getDataRowsCount() - 1)) {
                        final int hdrPosition = viewModel.getHdrPositionForPosition(position);
                        int loc = hdrPosition;
                        // The model index of a section header is offset by the count of
                        // segment-level header nodes placed before the sections.
                        loc = (headerNodes != null) ?  loc + headerNodes.size() : loc;
                        final Node node = viewModel.getNodeAt(loc);
                        if (node.isHeaderNode) { //for section headers
                            if (node.mTemplate == null) {
                                view = getHeaderTitleView(node);
                            } else {
                                // A fresh clone is built for the docked header so it does not
                                // share a view with the header row still shown in the list.
                                final LuaContainer clone = (LuaContainer) node.mTemplate.createClone(LuaCollectionView.this);
                                clone.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.mAccessibilityInfo);
                                //mark image widgets as attached
                                markImageWidgetsAttached(clone);
                                setRecyclerRowData(null, ((LuaTable) node.nodeData).map, clone);
                                view = clone.getWidget();
                                if (view instanceof KonyFlexLayout) {
                                    final KonyFlexLayout layout = (KonyFlexLayout) view;
                                    layout.setAsTemplate(true);
                                    // Without auto-grow, the template is given the list's measured
                                    // height to size against.
                                    if (!viewModel.bIsSegAutoGrow) {
                                        int vh = collectionView.getMeasuredHeight();
                                        layout.setParentHeight(vh);
                                    }
                                }
                                KonySkin skin = getHeaderTemplateSkin((LuaTable) node.nodeData);
                                Drawable bgDrawable = null;
                                // Fallback order for the background: the header template's own
                                // skin, then the model's section header skin, then a fixed
                                // blue-to-white gradient.
                                if (skin == null) {
                                    if (viewModel.mSectionheaderskin != null) {
                                        Drawable drawable = viewModel.mSectionheaderskin.generateCustomDrawable(true);
                                        // Only a CustomBorderDrawable is taken from the section
                                        // header skin; any other drawable leaves the background
                                        // null.
                                        if (drawable instanceof CustomBorderDrawable)
                                            bgDrawable = (CustomBorderDrawable) drawable;
                                    } else {
                                        bgDrawable = new CustomBorderDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1});
                                    }
                                } else {
                                    bgDrawable = skin.generateBackgroundDrawable();
                                }
                                view.setBackgroundDrawable(bgDrawable);
                            }
                        }
                        if (view != null) {
                            // The tag holds the list position shifted by the same header node
                            // count used above, so it points at the row in adapter space.
                            view.setTag(new Integer((headerNodes != null) ? position + headerNodes.size() : position));
                        }
                    }
                    return view;
                }

                @Override
                public int getHeaderPositionForPosition(int position) {
                    return viewModel.getHdrPositionForPosition(position);
                }
            };
        }
        collectionView.setDockingListener(dockingListener);
    }

    private void addSupportedAttribute(LuaWidget.SegUISupportedWidgetType segUIWidgetType, String attrKey) {
        if(widgetTypeKeys == null) return;
        HashSet<String> keys = widgetTypeKeys.get(segUIWidgetType);
        // A missing set for the type is created here and stored by the put below.
        if(keys == null) {
            keys = new HashSet<String>();
        }
        // The visible key is normalised to isVisible so both spellings count as one attribute.
        if(attrKey.equals(ATTR_WIDGET_VISIBLE)) {
            attrKey = ATTR_WIDGET_ISVISIBLE;
        }
        keys.add(attrKey);
        widgetTypeKeys.put(segUIWidgetType, keys);
    }

    private LuaContainer getViewTypeTemplate(int viewType, Node node) {
        LuaContainer container;
        if (indexedData == null) {
            indexedData = new Hashtable<Integer, Object>();
        }
        // Templates are cached by the adapter's view type, so rows of one type share a single
        // clone.
        viewType = adapter.getItemViewType(viewType);
        Object object = indexedData.get(viewType);
        if (object != null) {
            container = (LuaContainer) object;
        } else {
            container = (LuaContainer) node.mTemplate.createClone(null);
            indexedData.put(viewType, container);
        }
        return container;
    }
}
