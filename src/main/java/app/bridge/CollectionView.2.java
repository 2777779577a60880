package app.bridge;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;

/**
 * Lua-facing collection widget that maps Lua table properties onto a KonyCollectionView.
 * Properties are read once in initProperties and then kept in step by setTable and updateProperty.
 */
public class CollectionView extends LuaWidget implements TableOperations, KonyCollectionView.ScrollEventListener {

    public static String key_ContentOffsetMeasured = "contentOffsetMeasured";

    public static String releaseEventName = "releaseToPullRefreshView";

    public static String reachingBeginningOffsetProp = "reachingBeginningOffset";
    public static String reachingEndOffsetEvent = "reachingEndOffset";
    public static String KEY_ON_SCROLLING = "onScrolling";

    private CollectionAdapter adapter = null;
    private BaseScrollManager viewUpdater = null;
    private SpacingDecoration spacingDecoration = null;
    private ItemTouchHelper itemTouchHelper = null;
    private DragDropListener dragCallback;
    private boolean isPulling = false;
    private boolean isPushing = false;
    private boolean hasReachingBeginning = false;
    private boolean hasReachingEnd = false;
    private int itemCount;
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<>();

    private FlexContainerWidget pullTemplate;
    private FlexContainerWidget releasePullTemplate;

    private FlexLayout pullWidget = null;
    private FlexLayout releasePullWidget = null;

    private LuaTable widgetDataMap;

    private FlexContainerWidget pushTemplate;
    private FlexContainerWidget releasePushTemplate;

    private FlexLayout pushWidget = null;
    private FlexLayout releasePushWidget = null;
    private KonyCollectionView recyclerView;

    private SegmentModel viewState;

    public interface LayoutCallback {}

    public interface ReachingEdgeListener {}

    /**
     * Creates the view and applies every stored property. The order matters: the pull and push
     * views are set before scrollingEvents is read, so the pull and push flags can see them. The
     * data is populated before selection and content offset are applied, and height is applied
     * last.
     */
    private void initProperties() {
        Object param;
        recyclerView = new KonyCollectionView(KonyMain.getActContext());
        // The layout mode is read before setupAdapter, so the adapter is built for the configured
        // mode.
        if ((param = super.getTable("layout")) != LuaNil.nil) {
            Object data = CommonUtil.getDataModelObject(param, 1);
            if (data != null) {
                viewState.layoutMode = ((Double) data).intValue();
            }
            syncScrollDirection();
        }
        setupAdapter();
        if(sectionKeys.isEmpty()) releaseTemplates();

        if ((param = super.getTable("skin")) != LuaNil.nil) {
            com.solvavo.api.ui.Skin convSkin = SkinConverter.toSkin(param);
            if (convSkin != null) {
                recyclerView.setSkin(convSkin);
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            Object value = param;
            // The visibility value must be a Boolean. Any other value fails the cast.
            boolean isVisible = ((Boolean) value).booleanValue();
            recyclerView.applyVisibility(toVisibility(isVisible));
        }
        if ((param = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            Object value = param;
            recyclerView.setMargins(convertMarginsToPixels(value, this.parentWidget));
        }
        if ((param = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            Object value = param;
            recyclerView.setPadding(convertPaddingToPixels(value, this.parentWidget));
        }

        if ((param = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
            Object data2 = CommonUtil.getDataModelObject(param, 1);

            if (data2 != null) {
                this.containerHeightReference = ((Double) data2).intValue();
            }
        }

        if ((param = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {

            Object data2 = CommonUtil.getDataModelObject(param, 1);

            if (data2 != null) {
                this.containerHeight = ((Double) data2).floatValue();
                applyContainerHeight();
            }
        }

        applySkinProperty("itemSkin");
        applySkinProperty("itemSelectedSkin");
        applySkinProperty("sectionHeaderSkin");
        applySkinProperty("sectionFooterSkin");

        if ((param = super.getTable("minLineSpace")) != LuaNil.nil) {
            Object lineSpacing = param;
            lineSpacing = CommonUtil.getDataModelObject(lineSpacing, 2);
            if (spacingDecoration != null && lineSpacing != null) {
                spacingDecoration.setLineSpacing((String) lineSpacing);
            }
        }

        if ((param = super.getTable("minItemSpace ")) != LuaNil.nil) {
            Object itemSpacing = param;
            itemSpacing = CommonUtil.getDataModelObject(itemSpacing, 2);
            if (spacingDecoration != null && itemSpacing != null) {
                spacingDecoration.setItemSpacing((String) itemSpacing);
            }
        }

        if ((param = super.getTable("pullToRefreshView")) != LuaNil.nil) {
            setPullWidget(param);
        }
        if ((param = super.getTable("releaseToPullRefreshView")) != LuaNil.nil) {
            setReleaseWidget(param);
        }
        if ((param = super.getTable("pushToRefreshView")) != LuaNil.nil) {
            setPushWidget(param);
        }
        if ((param = super.getTable("releaseToPushRefreshView")) != LuaNil.nil) {
            setReleasePushWidget(param);
        }
        if ((param = super.getTable("scrollingEvents")) != LuaNil.nil) {
            this.updateScrollEvents((LuaTable) param);
            this.updatePullPushEvents((LuaTable) param);
            // The edge and pull/push listeners are attached only when a matching event is present
            // and, for pull/push, when the views it needs exist.
            if (hasReachingBeginning || hasReachingEnd) {
                viewUpdater.setReachingEdgeListener(scrollEdgeListener);
            }

            if (isPulling || isPushing) {
                recyclerView.setScrollEventsListener(scrollListener);
            }
        }
        if ((param = super.getTable("onItemDisplay")) != LuaNil.nil) {
            setItemDisplayCallback(param);
        }
        // One listener covers all four scroll callbacks, so any one of them being set is enough to
        // register it.
        if (super.getTable("onScrollStart") != LuaNil.nil
                || super.getTable("onScrolling") != LuaNil.nil
                || super.getTable("onScrollTouchReleased") != LuaNil.nil
                || super.getTable("onScrollEnd") != LuaNil.nil){
            recyclerView.setScrollEventListener(this);
        }

        if ((param = super.getTable("enableReordering")) != LuaNil.nil) {
            // A value that is not boolean, or is null, disables reordering rather than keeping the
            // previous state.
            Object tempParam = CommonUtil.getBooleanValue(param);
            if (tempParam != null) {
                setDragDropEnabled(((Boolean) tempParam).booleanValue()
                );
            } else {
                setDragDropEnabled(false);
            }
        }
        widgetState = LuaWidget.KONY_WIDGET_RESTORE;
        if ((param = super.getTable("reachingBeginningOffset")) != LuaNil.nil) {
            setBeginOffset(param);
        }

        if ((param = super.getTable("reachingEndOffset")) != LuaNil.nil) {
            setEndOffset(param);
        }

        populateData();
        syncScrollDirection();

        if ((param = super.getTable("selectedItemIndex")) != LuaNil.nil)
            applySelection(param, "selectedItemIndex");

        if ((param = super.getTable("contentOffset")) != LuaNil.nil) {
            applyContentOffset((LuaTable) param);
        }

        if ((param = super.getTable("contentSize")) != LuaNil.nil) {
            applyContentSize((LuaTable) param);
        }

        if ((param = super.getTable("selectedItemIndices")) != LuaNil.nil)
            applySelectedIndices(param != LuaNil.nil ? (LuaTable) param : null, "selectedItemIndices");

        reloadData();
        setWidgetEvents();

        // An explicit height decides autogrow through applyHeight. With no height, autogrowMode
        // alone decides it.
        if ((param = super.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
            applyHeight(param);
        } else {
            applyAutogrowMode();
        }
        if (KonyMain.widgetIdsEnabled){
            setWidgetID(recyclerView.asView());
        }
    }

    /**
     * A String names a template that is loaded first. A value that is not a container leaves the
     * previous pull view in place. The pull pair reaches the view only once both halves exist, so
     * it and setReleaseWidget may be called in either order.
     */
    private void setPullWidget(Object aPullWidget) {
        if (aPullWidget instanceof String) {
            aPullWidget = TemplateLoader.load(aPullWidget);
        }

        if (aPullWidget instanceof FlexContainerWidget) {
            pullTemplate = (FlexContainerWidget) aPullWidget;
            pullWidget = (FlexLayout) pullTemplate.getWidget();
        }

        if (pullWidget != null && releasePullWidget != null) {
            recyclerView.setPullViews(pullWidget, releasePullWidget);
        }
    }

    /**
     * Counterpart of setPullWidget for the release view, with the same pairing rule.
     */
    private void setReleaseWidget(Object aReleaseWidget) {
        if (aReleaseWidget instanceof String) {
            aReleaseWidget = TemplateLoader.load(aReleaseWidget);
        }

        if (aReleaseWidget instanceof FlexContainerWidget) {
            releasePullTemplate = (FlexContainerWidget) aReleaseWidget;
            releasePullWidget = (FlexLayout) releasePullTemplate.getWidget();
        }

        if (pullWidget != null && releasePullWidget != null) {
            recyclerView.setPullViews(pullWidget, releasePullWidget);
        }
    }

    /**
     * A String is loaded as a template. The push pair reaches the view only when both the push and
     * release-push views are set.
     */
    private void setPushWidget(Object aPushWidget) {
        if (aPushWidget instanceof String) {
            aPushWidget = TemplateLoader.load(aPushWidget);
        }

        if (aPushWidget instanceof FlexContainerWidget) {
            pushTemplate = (FlexContainerWidget) aPushWidget;
            pushWidget = (FlexLayout) pushTemplate.getWidget();
        }

        if (pushWidget != null && releasePushWidget != null) {
            recyclerView.setPushViews(pushWidget, releasePushWidget);
        }
    }

    /**
     * Counterpart of setPushWidget for the release view, with the same pairing rule.
     */
    private void setReleasePushWidget(Object aReleaseWidget) {
        if (aReleaseWidget instanceof String) {
            aReleaseWidget = TemplateLoader.load(aReleaseWidget);
        }

        if (aReleaseWidget instanceof FlexContainerWidget) {
            releasePushTemplate = (FlexContainerWidget) aReleaseWidget;
            releasePushWidget = (FlexLayout) releasePushTemplate.getWidget();
        }
        if (pushWidget != null && releasePushWidget != null) {
            recyclerView.setPushViews(pushWidget, releasePushWidget);
        }
    }

    private void applyHeight(Object val) {
        long height = FlexLayout.Measure.parseUnitSpec(val);
        // 0x7FF8000000000000, the bit pattern of Double.NaN
        if (height == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setAutoGrow(false);
        }
    }

    /**
     * Only autogrowMode 1 turns autogrow on. Other values, or an absent mode, leave the current
     * autogrow state unchanged.
     */
    private void applyAutogrowMode() {
        Object param;
        if ((param = super.getTable("autogrowMode")) != LuaNil.nil) {
            Object autogrowObject = CommonUtil.getDataModelObject(param, 1);
            if (autogrowObject != null
                    && 1 == ((Double) autogrowObject).intValue()) {
                setAutoGrow(true);
            }
        }
    }

    /**
     * Keeps the view flag and viewState.isAutogrow equal. Set autogrow only through here.
     */
    private void setAutoGrow(boolean aIsSegAutoGrow) {
        recyclerView.setAutogrow(aIsSegAutoGrow);
        viewState.isAutogrow = aIsSegAutoGrow;
    }

    /**
     * Both flags are recomputed from this table, so an event missing from it clears its flag.
     */
    private void updateScrollEvents(LuaTable aScrollEvents) {

        if (aScrollEvents.getTable("onReachingBeginning") != LuaNil.nil) {
            hasReachingBeginning = true;
        } else {
            hasReachingBeginning = false;
        }
        if (aScrollEvents.getTable("onReachingEnd") != LuaNil.nil) {
            hasReachingEnd = true;
        } else {
            hasReachingEnd = false;
        }
    }

    /**
     * Pull needs onPull plus both pull views. Push needs onPush plus both push views. Layout mode
     * 3 disables both. For example, onPull with no release view leaves isPulling false.
     */
    private void updatePullPushEvents(LuaTable aPullPushEvents) {
        if (aPullPushEvents.getTable("onPull") != LuaNil.nil && pullWidget != null && releasePullWidget != null && viewState.layoutMode != 3) {
            isPulling = true;
        } else {
            isPulling = false;
        }
        boolean isPush = aPullPushEvents.getTable("onPush") != LuaNil.nil;
        isPush &= pushWidget != null;
        if (isPush && releasePushWidget != null && viewState.layoutMode != 3) {
            isPushing = true;
        } else {
            isPushing = false;
        }
    }

    private void applySelection(Object param, Object key) {
        applySelectedIndex(param != LuaNil.nil ? (LuaTable) param : null, key);
    }

    /**
     * Repeated calls with the same value do nothing. Enabling creates the listener before the
     * touch helper, because DragTouchCallback is built from it. Disabling detaches and drops both,
     * so a later enable builds new ones.
     */
    private void setDragDropEnabled(boolean enableDragDrop) {
        if (enableDragDrop == false) {
            if (dragCallback != null) {
                recyclerView.setDragDropListener(null);
                dragCallback = null;
            }
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }

        } else if (enableDragDrop == true) {
            if (dragCallback == null) {
                dragCallback = new ActionHandler();
                recyclerView.setDragDropListener(dragCallback);
            }
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(
                        new DragTouchCallback(dragCallback)
                );
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // Interning lets the branches below compare with == against string literals, which are
        // always interned. The same interned key is passed on to postPropertyUpdate.
        key = ((String) key).intern();
        if (key == "data") {
            // The setter blocks until setData has finished on the main thread, so the new data is
            // in place when it returns.
            LatchRunnable runnable = new LatchRunnable(new Runnable() {
                @Override
                public void run() {
                    setData(value != LuaNil.nil ? (LuaTable) value
                            : null, null);
                }
            });
            KonyMain.runOnMainThread(runnable);
            runnable.awaitCompletion();
        } else if (key == "selectedItemIndex") {
            applySelection(value != LuaNil.nil ? (LuaTable) value : null,
                    "selectedItemIndex");
        } else if (key == "selectedItemIndices") {
            applySelectedIndices(value != LuaNil.nil ? (LuaTable) value
                    : null, "selectedItemIndices");
        } else if (key == "widgetDataMap") {
            if (value != null && value != LuaNil.nil)
                widgetDataMap = (LuaTable) value;
            else widgetDataMap = null; //reset
        } else if (key == "itemTemplate") {
            // A null or nil template returns early, which also skips postPropertyUpdate below.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (template instanceof String) {
                template = TemplateLoader.load(value);
            }

            this.applyRowTemplate((com.solvavo.api.ui.ContainerWidget) template);
        } else if (key == "sectionHeaderTemplate") {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (template instanceof String) {
                template = TemplateLoader.load(value);
            }

            this.applySectionHeaderTemplate((com.solvavo.api.ui.ContainerWidget) template);
        } else if (key == "sectionFooterTemplate") {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (template instanceof String) {
                template = TemplateLoader.load(value);
            }

            this.applySectionFooterTemplate((com.solvavo.api.ui.ContainerWidget) template);
        } else if (key == "scrollDirection") {
            super.setTable(key, value);
            syncScrollDirection();
        } else if (key == "retainSelection") {
            // A null or nil value means false.
            viewState.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value)
                    .booleanValue() : false;
        } else if (key == "selectionBehavior") {
            // A null or nil value leaves the selection behavior unchanged.
            if (value != null && value != LuaNil.nil) {
                int mode = ((Double) value).intValue();
                setSelectionBehavior(mode);
            }
        } else {
            super.setTable(key, value);
        }
        // Updates are forwarded only in the restore state.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            postPropertyUpdate(key, value);
        }
    }


    @Override
    protected void updateProperty(Object key, Object value) {
        // Changes are ignored in the backup state.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            return;
        // Keys are compared with ==, which relies on the interned keys that setTable forwards.
        if (key == "data") {
            rebuildData();
        } else if (key == "layout") {
            Object data = CommonUtil.getDataModelObject(value, 1);
            if (data != null) {
                // The data is rebuilt only when the mode actually changes. The scroll direction is
                // synced either way.
                if (viewState.layoutMode != ((Double) data).intValue()) {
                    viewState.layoutMode = ((Double) data).intValue();
                    rebuildData();
                }
                syncScrollDirection();
            }
        } else if (key == "itemTemplate" || key == "sectionHeaderTemplate"
                || key == "sectionFooterTemplate") {
            rebuildData();
        } else if (key == "selectedItemIndex" || key == "selectedItemIndices") {
            KonyApplication.getInstance().log(0, "LuaCollectionView", "Setting SEGUI SELECTED INDEX as : " + value);
            setSelectedItemIndex(value);
        } else if (key == "skin") {
            // A null, nil or unconvertible skin clears the view's skin.
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(value);
                if (skin != null) {
                    recyclerView.setSkin(skin);
                } else {
                    recyclerView.setSkin(null);
                }
            } else {
                recyclerView.setSkin(null);
            }
        } else if (key == "itemSkin") {
            // A null or nil value keeps the previous item skin, but the data is still reloaded.
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin drawable = SkinConverter.toSkin(value);
                viewState.itemSkin = drawable;
                if (adapter != null) {
                    adapter.updateStateDrawable();
                }
            }
            reloadData();
        } else if (key == "itemSelectedSkin") {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin drawable = SkinConverter.toSkin(value);
                viewState.itemSelectedSkin = drawable;
                if (adapter != null) {
                    adapter.updateStateDrawable();
                }
            }
            reloadData();
        } else if (key == "sectionHeaderSkin") {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(value);
                if (skin != null) {
                    viewState.sectionHeaderSkin = skin;
                } else {
                    viewState.sectionHeaderSkin = null;
                }
            } else {
                viewState.sectionHeaderSkin = null;
            }
            reloadData();
        } else if (key == "sectionFooterSkin") {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(value);
                if (skin != null) {
                    viewState.sectionFooterSkin = skin;
                } else {
                    viewState.sectionFooterSkin = null;
                }
            } else {
                viewState.sectionFooterSkin = null;
            }
            reloadData();
        } else if (key == "pullToRefreshView") {
            if (value != null && value != LuaNil.nil) {
                setPullWidget(value);
            }
        } else if (key == "releaseToPullRefreshView") {
            if (value != null && value != LuaNil.nil) {
                setReleaseWidget(value);
            }
        } else if (key == "pushToRefreshView") {
            if (value != null && value != LuaNil.nil) {
                setPushWidget(value);
            }
        } else if (key == "releaseToPushRefreshView") {
            if (value != null && value != LuaNil.nil) {
                setReleasePushWidget(value);
            }
        } else if (key == "reachingBeginningOffset") {
            setBeginOffset(value);
        } else if (key == "reachingEndOffset") {
            setEndOffset(value);
        } else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean isVisible = ((Boolean) value).booleanValue();
            recyclerView.applyVisibility(toVisibility(isVisible));
        } else if (key == "retainSelection" && value != LuaNil.nil) {
            reloadData();
        } else if (key == "selectionBehavior") {
            if (value != null && value != LuaNil.nil) {
                // Reloads only when viewState.selectionBehavior is nonzero.
                if (viewState.selectionBehavior != 0)
                    reloadData();
            }
        } else if (key == "minLineSpace") {
            if (value != null && value != LuaNil.nil) {
                Object lineSpacing = value;
                lineSpacing = CommonUtil.getDataModelObject(lineSpacing, 2);
                // Reloads only when a spacing decoration exists and the value resolves to a
                // string.
                if (spacingDecoration != null && lineSpacing != null) {
                    spacingDecoration.setLineSpacing((String) lineSpacing);
                    reloadData();
                }
            }
        } else if (key == "minItemSpace ") {
            if (value != null && value != LuaNil.nil) {
                Object itemSpacing = value;
                itemSpacing = CommonUtil.getDataModelObject(itemSpacing, 2);
                if (spacingDecoration != null && itemSpacing != null) {
                    spacingDecoration.setItemSpacing((String) itemSpacing);
                    reloadData();
                }
            }
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            value = CommonUtil.getDataModelObject(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.containerHeightReference = ((Double) value).intValue();
                applyContainerHeight();
            }
        } else if (key == "widgetDataMap" || key == "itemTemplate" || key == "sectionHeaderTemplate" || key == "sectionFooterTemplate") {
            reloadData();
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
            value = CommonUtil.getDataModelObject(value, 1);
            if (value != null && value != LuaNil.nil) {
                this.containerHeight = ((Double) value).floatValue();
                applyContainerHeight();
            }
        } else if (key == "scrollingEvents") {
            if (value != null && value != LuaNil.nil) {
                this.updateScrollEvents((LuaTable) value);
                this.updatePullPushEvents((LuaTable) value);
                if (hasReachingBeginning || hasReachingEnd) {
                    viewUpdater.setReachingEdgeListener(scrollEdgeListener);
                }

                if (isPulling || isPushing) {
                    recyclerView.setScrollEventsListener(scrollListener);
                }
            }
        } else if (key == "onItemDisplay") {
            if (value != null && value != LuaNil.nil) {
                setItemDisplayCallback(value);
            }
        } else if (key == "onScrollStart" || key == "onScrolling" || key == "onScrollTouchReleased" || key == "onScrollEnd") {
            recyclerView.setScrollEventListener(this);
        } else if (key == "enableReordering") {
            Object tempParam = CommonUtil.getBooleanValue(value);
            if (tempParam != null) {
                setDragDropEnabled(((Boolean) tempParam).booleanValue());
            } else {
                setDragDropEnabled(false);
            }
        } else if (key == "contentOffset") {
            if (value instanceof LuaTable) {
                applyContentOffset((LuaTable) value);

            }
        } else if (key == "contentSize") {
            if (value instanceof LuaTable) {
                applyContentSize((LuaTable) value);
                // The posted runnable runs after the current message, and checks the state again
                // at that point before refreshing the adapter.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (key == ATTR_WIDGET_WIDTH || key == ATTR_WIDGET_HEIGHT) {
            // Clearing the pool stops cached item views from being reused after the widget's size
            // changes. The layout is reset before the base class applies the new size.
            recyclerView.getRecycledViewPool().clear();
            viewUpdater.resetLayout();
            super.updateProperty(key, value);
        } else {
            super.updateProperty(key, value);
        }

    }

    /**
     * On any template layout change, walks up to the topmost container and clears its registration
     * field.
     */
    class FlexLayoutListener implements RowTemplateListener {
        @Override
        public void onFlexLayoutChanged(com.solvavo.api.ui.ContainerWidget flexWidget) {
            com.solvavo.api.ui.ContainerWidget parNode = flexWidget;
            while ((parNode.getParent() instanceof com.solvavo.api.ui.ContainerWidget))
                parNode = (com.solvavo.api.ui.ContainerWidget) parNode.getParent();

            parNode.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Expects param[1] and param[2] as Integer (section, row) and param[3] as Boolean. The
     * selection is stored before onItemSelect runs, so the callback sees it already recorded.
     */
    class ItemSelectFunction extends Function {
        @Override
        public Object[] execute(Object[] param) throws Exception {
            int section = (Integer) param[1];
            int row = (Integer) param[2];
            boolean isSelected = (Boolean) param[3];

            viewState.selectedSection = section;
            viewState.selectedRow = row;

            Object callback = CollectionView.super.getTable("onItemSelect");
            if (callback != LuaNil.nil) {
                // The same array is passed on, with section and row converted to Lua numbers. The
                // caller's array is therefore changed.
                param[1] = CommonUtil.toLuaNumber(section);
                param[2] = CommonUtil.toLuaNumber(row);
                ((Function) callback).execute(param);
            }


            return null;
        }
    }

}
