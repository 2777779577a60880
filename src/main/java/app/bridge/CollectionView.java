package app.bridge;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import com.solvavo.android.KonyApplication;
import android.graphics.Rect;
import android.view.View;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.vmintf.KonyJavaScriptVM;
import java.util.Enumeration;
import java.util.Iterator;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.vm.LuaError;
import java.util.List;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvavo.vm.JSNull;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;



/**
 * Most TableOperations entry points set sectionCount before they delegate. setRowAnimation later
 * reads that value to pick which animation slot of a node, and of its bound view holder, receives
 * the animation table. Anyone adding an entry point has to set sectionCount the same way, or
 * animations land in whatever slot the previous call chose.
 */
public class CollectionView extends LuaWidget implements TableOperations, KonyCollectionView.ScrollEventListener {

    /**
     * Runs as itemSelectCallback, which dispatchRowState posts to the Lua handler. It expects
     * pas[1] and pas[2] to be Integer section and row indices and pas[3] to be a Boolean. A
     * different type in any of those slots throws ClassCastException before the selection is
     * recorded.
     */
    class ItemSelectFunction extends Function {
        @Override
        public Object[] execute(Object[] pas) throws Exception {
            // The pas[3] cast on the following statement only checks the type; its value is not
            // kept. The section and row are written straight into the model's selection before the
            // script callback is looked up, so the selection changes even when no onItemSelect is
            // set.
            int sectionIndex = ((Integer) pas[1]).intValue();
            int rowIndex = ((Integer) pas[2]).intValue();
            ((Boolean) pas[3]).booleanValue();
            SegmentModel model = viewState;
            model.selectedSection = sectionIndex;
            model.selectedRow = rowIndex;
            // CollectionView.super.getTable reads the raw stored property and bypasses this
            // class's getTable override, which computes values such as the selection and data from
            // the model.
            Object onItemSelect = CollectionView.super.getTable("onItemSelect");
            if (onItemSelect != LuaNil.nil) {
                // The Integer indices are replaced in place with cached Doubles, so the script
                // callback sees the same numeric type it gets from getSelectedItemIndex. The same
                // pas array is then passed on unchanged apart from these two slots.
                pas[1] = CommonUtil.getCachedDouble(sectionIndex);
                pas[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) onItemSelect).execute(pas);
            }
            // Returns null whether or not a script callback ran.
            return null;
        }
    }

    public static interface ScrollListener {
    }

    private FlexContainer2 firstFlexLayout;
    private FlexContainer2 itemSelectedStyle;
    /**
     * Docking listener that supplies sticky section header views. ensureViewProvider creates it
     * lazily and detachViewProvider sets it back to null, so a new instance is built after each
     * detach.
     */
    KonyCollectionView.DockingListener dataHost;
    /**
     * Stays null until setupAdapter runs inside initProperties. Methods that can run earlier, such
     * as reloadData and markSelectedNode, check it before use.
     */
    private CollectionAdapter adapter = null;
    private KonyCollectionView recyclerView;
    /**
     * Property-name constants. setTable interns its key, and updateProperty compares keys with ==
     * against string literals. That identity test holds because Java interns every string literal,
     * so a key that was not interned would match no branch.
     */
    public static String skinProp = "skin";
    public static String itemSkinProp = "itemSkin";
    public static String itemSelectedSkinProp = "itemSelectedSkin";
    public static String sectionHeaderSkinProp = "sectionHeaderSkin";
    public static String sectionFooterSkinProp = "sectionFooterSkin";
    public static String itemTemplateProp = "itemTemplate";
    public static String sectionHeaderTemplateProp = "sectionHeaderTemplate";
    public static String sectionFooterTemplateProp = "sectionFooterTemplate";
    public static String onItemSelectProp = "onItemSelect";
    public static String retainSelectionProp = "retainSelection";
    public static String dataProp = "data";
    public static String minLineSpaceProp = "minLineSpace";
    public static String minItemSpaceProp = "minItemSpace";
    public static String onSwipeProp = "onSwipe";
    public static String selectionBehaviorProp = "selectionBehavior";
    public static String KEY_CONTENT_OFFSET = "contentOffset";
    public static String KEY_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String selectedItemIndexKey = "selectedItemIndex";
    public static String selectedItemIndicesProp = "selectedItemIndices";
    public static String KEY_SCROLLING_EVENTS = "scrollingEvents";
    public static String onReachingBeginningProp = "onReachingBeginning";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String onPullEvent = "onPull";
    public static String onPushProp = "onPush";
    public static String pullToRefreshViewEvent = "pullToRefreshView";
    public static String releaseEventName = "releaseToPullRefreshView";
    public static String pushToRefreshViewEvent = "pushToRefreshView";
    public static String releaseToPushRefreshViewProp = "releaseToPushRefreshView";
    public static String reachingBeginningOffsetProp = "reachingBeginningOffset";
    public static String reachingEndOffsetEvent = "reachingEndOffset";
    private static String sectionIndexKey = "sectionIndex";
    private static String itemIndexKey = "itemIndex";
    private static String onItemDisplayProp = "onItemDisplay";
    public static String onScrollStartProp = "onScrollStart";
    public static String KEY_ON_SCROLLING = "onScrolling";
    public static String onScrollTouchReleasedProp = "onScrollTouchReleased";
    public static String onScrollEndProp = "onScrollEnd";
    public static String enableReorderingProp = "enableReordering";
    public static String layoutKey = "layout";
    public static String contentSizeProp = "contentSize";
    public static String scrollDirectionProp = "scrollDirection";
    protected static int ITEM_SELECT_CODE = 1000;
    protected static int REACHING_BEGINNING_CODE = 1001;
    protected static int REACHING_END_CODE = 1002;
    /**
     * Non-null exactly while reordering is enabled. setDragDropEnabled creates and clears it
     * together with itemTouchHelper.
     */
    private CollectionViewDragDropListener dragCallback;
    /**
     * Layout manager of the recycler view, built in createLayoutManager. When layoutMode is 3 it
     * is a FlexLayoutManager; otherwise it is a ScrollLayoutManager. Several methods cast it to
     * FlexLayoutManager only after checking for layout mode 3.
     */
    private BaseScrollManager viewUpdater = null;
    /**
     * Item decoration that createLayoutManager adds for layout modes other than 3, and passes to
     * the ScrollLayoutManager.
     */
    private SpacingDecoration animator = null;
    private ItemTouchHelper itemTouchHelper = null;
    /**
     * RowClickHandler that bindRowData installs on every bound clone and child widget. It turns a
     * click into a section/item context table.
     */
    private ClickedRowResolver rowLayout;
    private WidgetDataChangeListener dataChangeListener;
    /**
     * FlexLayoutListener that each resolved template receives through setRowTemplateListener.
     */
    private RowTemplateListener headerLayout;
    /**
     * Script function that ActionHandler posts when a drop completes. While it is null, a drop
     * only moves the selection.
     */
    private Object dragEndCallback = null;
    /**
     * When true, addSections and appendRows detach the header docking provider before notifying
     * the adapter, and addSections and populateData2 rebuild it.
     */
    private boolean dataPopulated = false;
    /**
     * isPulling and isPushing are recomputed by updatePullPushEvents. The pull and push callbacks
     * of scrollListener fire only while the matching flag is true.
     */
    private boolean isPulling = false;
    private boolean isPushing = false;
    private boolean isScrollingEnabled = false;
    private boolean isRefreshing = false;
    /**
     * defaultSkinName and defaultIdentifier feed the label of each row's MetaInfo in buildRowInfo
     * and applyRowMetaInfo.
     */
    private Object defaultSkinName = null;
    private Object defaultIdentifier = null;
    /**
     * Model shared with the adapter. It is built in initViewState over the sections Vector and
     * holds the layout mode, the selection (selectedSection, selectedRow, selectedNode), the skins
     * and the view-type cache.
     */
    private SegmentModel viewState;
    /**
     * Ordered set of widget ids from every known template, including the template roots.
     * bindRowData, bindTemplateWidgets and applyAppendedItemData iterate it. The
     * template-replacement methods and clearSegment empty it, and collectTemplateWidgets refills
     * it; several entry points call releaseTemplates when it is found empty.
     */
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet();
    /**
     * Section list. Index i is section i, and each entry holds an optional header node, a row
     * Vector and an optional footer node. This same Vector object is given to SegmentModel in
     * initViewState.
     */
    private Vector<SectionData> sections = new Vector(1);
    Function itemSelectCallback = new ItemSelectFunction();
    /**
     * View-type registry used by registerViewType: the position of an object in this list is the
     * view-type id returned for it.
     */
    private ArrayList<Object> sectionList = new ArrayList();
    private Vector<SegmentNode2> headerNodes;
    private Vector<SegmentNode2> footerNodes;
    private ContainerWidget sectionHeaderTemplate = null;
    private ContainerWidget sectionFooterTemplate = null;
    /**
     * Templates named by individual rows or sections that differ from the default templates. They
     * are added to the widget's parent scope and removed again when their rows or sections go.
     */
    private ArrayList<LuaWidget> templateWidgets;
    /**
     * Default item template, used by any row whose data has no "template" entry.
     */
    private ContainerWidget fallbackTemplate = null;
    /**
     * Maps a widget type to the property names that row data has set on widgets of that type.
     * bindRowData uses it to reset recycled clones back to the template before binding new data.
     * It is null until initViewState creates it, and it stays empty until bindTemplateWidgets
     * records properties.
     */
    private Map<LuaWidget.WidgetType, HashSet<String>> propertiesByType = null;
    private CssCollectionItemAnimator itemAnimator = null;
    /**
     * Handed to the item animator through setRowCallback every time updateItemAnimator runs.
     */
    private Object pendingData = null;
    private FlexLayout headerContainer = null;
    private FlexLayout footerContainer = null;
    private FlexLayout releasePushWidget = null;
    private FlexLayout pushWidget = null;
    private FlexContainer2 pushTemplate;
    private FlexContainer2 fourthFlexLayout;
    /**
     * Selects the animation slot used by setRowAnimation: 0 for events and footerTable, 1 for
     * styles and headerTable, 2 for children and rowTable. Public data methods set it before
     * delegating.
     */
    private int sectionCount;
    /**
     * Holds one template clone per adapter view type. getRecycledTemplate creates each clone on
     * first use and reuses it whenever item layout parameters are computed.
     */
    private Hashtable<Integer, Object> eventCache;
    /**
     * Edge callbacks installed on viewUpdater when the scrollingEvents table names
     * onReachingBeginning or onReachingEnd. Each posts a Message with what set to 1 and the script
     * function as obj. The Bundle carries the widget under key0, the reported offset under key1
     * and the current scroll offset table under key2.
     */
    CollectionView.ScrollListener scrollEdgeListener = new CollectionView.ScrollListener() {
        public void onReachingBeginning(int offset) {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingBeginning");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", CollectionView.this);
                    bundle.putSerializable("key1", offset);
                    // getScrollOffset returns null while the widget is backed up, so key2 can be
                    // null.
                    bundle.putSerializable("key2", CollectionView.this.getScrollOffset());
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    // The Message goes to KonyMain's UI handler. The script function runs when
                    // that handler processes it, not on this call stack.
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }

        public void onReachingEnd(int offset) {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingEnd");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", CollectionView.this);
                    bundle.putSerializable("key1", offset);
                    bundle.putSerializable("key2", CollectionView.this.getScrollOffset());
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }
    };
    /**
     * Listener installed on the recycler view when pulling or pushing is enabled. The pull and
     * push callbacks post only the widget under key0, and only while the matching flag is still
     * set, so clearing the flag silences them without removing the listener.
     */
    ScrollEventsListener scrollListener = new ScrollEventsListener() {
        @Override
        public void onReachingBeginning() {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingBeginning");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionView.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }

        @Override
        public void onReachingEnd() {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingEnd");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionView.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }

        @Override
        public void onPull() {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onPull");
                // isPulling is true only when onPull exists, both pull views are set and
                // layoutMode is not 3. This second check catches a callback removed since the flag
                // was set.
                if (callback != LuaNil.nil && CollectionView.this.isPulling) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionView.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }

        @Override
        public void onPush() {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onPush");
                // As with onPull, isPushing requires onPush, both push views and a layout mode
                // other than 3.
                if (callback != LuaNil.nil && CollectionView.this.isPushing) {
                    CollectionView.this.getClass();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", CollectionView.this);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUIHandler().sendMessage(msg);
                }

            }
        }

        @Override
        public boolean isScrollingEnabled() {
            return CollectionView.this.isScrollingEnabled;
        }

        @Override
        public boolean isRefreshing() {
            return CollectionView.this.isRefreshing;
        }

        @Override
        public boolean isPulling() {
            return CollectionView.this.isPulling;
        }

        @Override
        public boolean isPushing() {
            return CollectionView.this.isPushing;
        }

        @Override
        public void onScrollStop() {
            CollectionView.this.getClass();
        }
    };
    EventListener dragListener = null;
	private LuaTable widgetDataMap = null;

    /**
     * Builds the widget from a single property table. widgetDataMap must be read before
     * initViewState, because initViewState loads the stored data only when a map exists, and that
     * loading path throws when no map is set. The templates are registered before initViewState so
     * that loaded rows resolve to them.
     */
    public CollectionView(LuaTable properties, long id) {
        super(properties, WidgetDefaults.getSegmentDefaults());
        jsObject = id;
        this.rowLayout = this.createEventListener();
        this.dataChangeListener = this.createDataChangeListener();
        this.headerLayout = this.createTemplateTouchListener();
        // Reads through super.getTable, because the overridden getTable returns the widgetDataMap
        // field, which is still null at this point.
        Object map = super.getTable("widgetDataMap");
        if (map != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) map;
        }

        Object itemTemplate = super.getTable("itemTemplate");
        Object sectionHeader;
        Object sectionFooter;
        if (itemTemplate != LuaNil.nil) {
            // A template given by name is loaded through TemplateLoader. Any other non-nil value
            // is cast to ContainerWidget, so a value of another type throws ClassCastException.
            if (itemTemplate instanceof String) {
                itemTemplate = TemplateLoader.loadTemplate(itemTemplate);
            }

            // There is no previous template yet, so null is passed and nothing is detached from
            // the VM.
            this.replaceRowTemplate((ContainerWidget) itemTemplate, (ContainerWidget) null);
        }

        sectionHeader = super.getTable("sectionHeaderTemplate");
        if (sectionHeader != LuaNil.nil) {
            if (sectionHeader instanceof String) {
                sectionHeader = TemplateLoader.loadTemplate(sectionHeader);
            }

            this.replaceSectionHeaderTemplate((ContainerWidget) sectionHeader, (ContainerWidget) null);
        }

        sectionFooter = super.getTable("sectionFooterTemplate");
        if (sectionFooter != LuaNil.nil) {
            if (sectionFooter instanceof String) {
                sectionFooter = TemplateLoader.loadTemplate(sectionFooter);
            }

            this.replaceSectionFooterTemplate((ContainerWidget) sectionFooter, (ContainerWidget) null);
        }

        this.initViewState();
        Object retainSelection = super.getTable("retainSelection");
        if (retainSelection != LuaNil.nil) {
            // The Boolean retainSelection value is stored in viewState.collapsible, and
            // getTable("retainSelection") reads it back from there.
            this.viewState.collapsible = (Boolean) retainSelection;
        }

        Object selectionBehavior = super.getTable("selectionBehavior");
        if (selectionBehavior != LuaNil.nil) {
            // selectionBehavior arrives as a Double and is truncated into viewState.rowSpacing.
            // The selection code reads that field as the selection mode: 0 and 1 keep a single
            // selection, and 2 lets many rows carry the focused flag.
            this.viewState.rowSpacing = ((Double) selectionBehavior).intValue();
        }

        // A container height in the properties is enough to mark the widget for height-change
        // handling.
        if (super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }

    }

    /**
     * Builds the widget from separate basic, layout and platform tables. Only layoutConfig and
     * pspConfig may be null; basicConfig is read directly right after the super call, so a null
     * basicConfig throws NullPointerException. The initial capacity passed up is the sum of the
     * entry counts of the three tables, for example 12 + 4 + 0 = 16.
     */
    public CollectionView(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, long id) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);
        jsObject = id;
        this.rowLayout = this.createEventListener();
        this.dataChangeListener = this.createDataChangeListener();
        this.headerLayout = this.createTemplateTouchListener();
        // The widget ID is stored before super.init processes the three tables.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, basicConfig.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);
        // Every property below is copied only when present, so an absent key keeps the default and
        // never stores nil.
        Object v = basicConfig.getTable("skin");
        if (v != LuaNil.nil) {
            super.setTable("skin", v);
        }

        v = basicConfig.getTable("itemSkin");
        if (v != LuaNil.nil) {
            super.setTable("itemSkin", v);
        }

        v = basicConfig.getTable("itemSelectedSkin");
        if (v != LuaNil.nil) {
            super.setTable("itemSelectedSkin", v);
        }

        v = basicConfig.getTable("sectionHeaderSkin");
        if (v != LuaNil.nil) {
            super.setTable("sectionHeaderSkin", v);
        }

        v = basicConfig.getTable("sectionFooterSkin");
        if (v != LuaNil.nil) {
            super.setTable("sectionFooterSkin", v);
        }

        v = basicConfig.getTable("widgetDataMap");
        if (v != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) v;
        }

        v = basicConfig.getTable("itemTemplate");
        if (v != LuaNil.nil) {
            if (v instanceof String) {
                v = TemplateLoader.loadTemplate(v);
            }

            this.replaceRowTemplate((ContainerWidget) v, (ContainerWidget) null);
        }

        v = basicConfig.getTable("sectionHeaderTemplate");
        if (v != LuaNil.nil) {
            if (v instanceof String) {
                v = TemplateLoader.loadTemplate(v);
            }

            this.replaceSectionHeaderTemplate((ContainerWidget) v, (ContainerWidget) null);
        }

        v = basicConfig.getTable("sectionFooterTemplate");
        if (v != LuaNil.nil) {
            if (v instanceof String) {
                v = TemplateLoader.loadTemplate(v);
            }

            this.replaceSectionFooterTemplate((ContainerWidget) v, (ContainerWidget) null);
        }

        // Data is stored raw at this point. initViewState then finds it through
        // super.getTable("data") and loads it, because widgetDataMap has already been read and the
        // template fields are already set.
        v = basicConfig.getTable("data");
        if (v != LuaNil.nil) {
            super.setTable("data", v);
        }

        // Runs after data and templates and before retainSelection and selectionBehavior, because
        // those two write into the viewState that this call creates.
        this.initViewState();
        v = basicConfig.getTable("minLineSpace");
        if (v != LuaNil.nil) {
            super.setTable("minLineSpace", v);
        }

        v = basicConfig.getTable("minItemSpace");
        if (v != LuaNil.nil) {
            super.setTable("minItemSpace", v);
        }

        v = basicConfig.getTable("onItemSelect");
        if (v != LuaNil.nil) {
            super.setTable("onItemSelect", v);
        }

        v = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (v != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, v);
        }

        v = basicConfig.getTable("retainSelection");
        if (v != LuaNil.nil) {
            this.viewState.collapsible = (Boolean) v;
        }

        v = basicConfig.getTable("onSwipe");
        if (v != LuaNil.nil) {
            super.setTable("onSwipe", v);
        }

        v = basicConfig.getTable("selectionBehavior");
        if (v != LuaNil.nil) {
            this.viewState.rowSpacing = ((Double) v).intValue();
        }

        v = basicConfig.getTable("autogrowMode");
        if (v != LuaNil.nil) {
            super.setTable("autogrowMode", v);
        }

        v = basicConfig.getTable("scrollingEvents");
        if (v != LuaNil.nil) {
            super.setTable("scrollingEvents", v);
        }

        v = basicConfig.getTable("pullToRefreshView");
        if (v != LuaNil.nil) {
            super.setTable("pullToRefreshView", v);
        }

        v = basicConfig.getTable("releaseToPullRefreshView");
        if (v != LuaNil.nil) {
            super.setTable("releaseToPullRefreshView", v);
        }

        v = basicConfig.getTable("pushToRefreshView");
        if (v != LuaNil.nil) {
            super.setTable("pushToRefreshView", v);
        }

        v = basicConfig.getTable("releaseToPushRefreshView");
        if (v != LuaNil.nil) {
            super.setTable("releaseToPushRefreshView", v);
        }

        v = basicConfig.getTable("reachingBeginningOffset");
        if (v != LuaNil.nil) {
            super.setTable("reachingBeginningOffset", v);
        }

        v = basicConfig.getTable("reachingEndOffset");
        if (v != LuaNil.nil) {
            super.setTable("reachingEndOffset", v);
        }

        v = basicConfig.getTable("onScrollStart");
        if (v != LuaNil.nil) {
            super.setTable("onScrollStart", v);
        }

        v = basicConfig.getTable("onScrolling");
        if (v != LuaNil.nil) {
            super.setTable("onScrolling", v);
        }

        v = basicConfig.getTable("onScrollTouchReleased");
        if (v != LuaNil.nil) {
            super.setTable("onScrollTouchReleased", v);
        }

        v = basicConfig.getTable("onScrollEnd");
        if (v != LuaNil.nil) {
            super.setTable("onScrollEnd", v);
        }

        v = basicConfig.getTable("enableReordering");
        if (v != LuaNil.nil) {
            super.setTable("enableReordering", v);
        }

        v = basicConfig.getTable("onItemDisplay");
        if (v != LuaNil.nil) {
            super.setTable("onItemDisplay", v);
        }

        v = basicConfig.getTable("contentOffset");
        if (v != LuaNil.nil) {
            super.setTable("contentOffset", v);
        }

        v = basicConfig.getTable("layout");
        if (v != LuaNil.nil) {
            super.setTable("layout", v);
        }

        v = basicConfig.getTable("contentSize");
        if (v != LuaNil.nil) {
            super.setTable("contentSize", v);
        }

        v = basicConfig.getTable("selectedItemIndex");
        if (v != LuaNil.nil) {
            super.setTable("selectedItemIndex", v);
        }

        v = basicConfig.getTable("selectedItemIndices");
        if (v != LuaNil.nil) {
            super.setTable("selectedItemIndices", v);
        }

        v = basicConfig.getTable("scrollDirection");
        if (v != LuaNil.nil) {
            super.setTable("scrollDirection", v);
        }

        // Layout properties are optional. When layoutConfig is null, padding, margin and container
        // height keep their defaults.
        if (layoutConfig != null) {
            v = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (v != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_PADDING, v);
            }

            v = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (v != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN, v);
            }

            v = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (v != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, v);
            }

            v = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL);
            if (v != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, v);
            }

            v = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            if (v != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT, v);
                // convertToType returns a Double, or null when the value cannot be converted. With
                // null, the stored value is kept, containerHeight is left unchanged, and
                // height-change handling is still enabled.
                v = CommonUtil.convertToType(v, 1);
                if (v != null) {
                    this.containerHeight = ((Double) v).floatValue();
                }

                this.bRegisterForHeightChange = true;
            }

            Object refX = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (refX != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, refX);
            }
        }

    }

    /**
     * Replaces the model with a fresh SegmentModel over sections and creates an empty
     * propertiesByType. An empty map means bindTemplateWidgets and bindRowData start tracking
     * reset properties. Stored data is loaded only when widgetDataMap is already set.
     */
    private void initViewState() {
        this.viewState = new SegmentModel(this.sections);
        this.propertiesByType = new HashMap();
        if (this.widgetDataMap != null) {
            this.populateData2();
        }

    }

    public static String key_ContentOffsetMeasured = "contentOffsetMeasured";
    private SpacingDecoration spacingDecoration = null;
    private boolean hasReachingBeginning = false;
    private boolean hasReachingEnd = false;
    private int itemCount;

    private FlexContainerWidget pullTemplate;
    private FlexContainerWidget releasePullTemplate;

    private FlexLayout pullWidget = null;
    private FlexLayout releasePullWidget = null;
    private FlexContainerWidget releasePushTemplate;

    public interface LayoutCallback {}

    public interface ReachingEdgeListener {}

    /**
     * Creates the view and applies every stored property; getWidget calls it while the widget is
     * backed up. The layout mode is read before setupAdapter because createLayoutManager chooses
     * the manager from it. widgetState becomes KONY_WIDGET_RESTORE partway through, so the offset,
     * data and selection steps that follow really touch the view, while the steps before that only
     * fill the model.
     */
    private void initProperties() {
        Object param;
        recyclerView = new KonyCollectionView(KonyMain.getActContext());
        if ((param = super.getTable("layout")) != LuaNil.nil) {
            Object data = CommonUtil.getDataModelObject(param, 1);
            if (data != null) {
                viewState.layoutMode = ((Double) data).intValue();
            }
            // The state is still backed up here, so syncScrollDirection only records columnCount.
            // It pushes the mode to FlexLayoutManager on the later call, after the state changes.
            syncScrollDirection();
        }
        setupAdapter();
        // sectionKeys must hold template widget ids before any rows are bound, so they are
        // collected now when nothing has filled the set.
        if(sectionKeys.isEmpty()) releaseTemplates();

        // A skin that SkinConverter cannot convert is ignored here, leaving the view's default
        // skin.
        if ((param = super.getTable("skin")) != LuaNil.nil) {
            com.solvavo.api.ui.Skin convSkin = SkinConverter.toSkin(param);
            if (convSkin != null) {
                recyclerView.setSkin(convSkin);
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            Object value = param;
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

        // Each call sets the matching model skin to the converted value, or to null when the
        // property is absent or unconvertible.
        applySkinProperty("itemSkin");
        applySkinProperty("itemSelectedSkin");
        applySkinProperty("sectionHeaderSkin");
        applySkinProperty("sectionFooterSkin");

        // The spacing is applied only when spacingDecoration exists and the value converts to a
        // String.
        if ((param = super.getTable("minLineSpace")) != LuaNil.nil) {
            Object lineSpacing = param;
            lineSpacing = CommonUtil.getDataModelObject(lineSpacing, 2);
            if (spacingDecoration != null && lineSpacing != null) {
                spacingDecoration.setLineSpacing((String) lineSpacing);
            }
        }

        if ((param = super.getTable("minItemSpace")) != LuaNil.nil) {
            Object itemSpacing = param;
            itemSpacing = CommonUtil.getDataModelObject(itemSpacing, 2);
            if (spacingDecoration != null && itemSpacing != null) {
                spacingDecoration.setItemSpacing((String) itemSpacing);
            }
        }

        // Each pull or push setter installs its pair of views on the recycler view once both
        // halves exist, so the order of these four calls does not matter.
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
        // Must follow the pull and push setters, because updatePullPushEvents enables pulling or
        // pushing only when those views are already present.
        if ((param = super.getTable("scrollingEvents")) != LuaNil.nil) {
            this.updateScrollEvents((LuaTable) param);
            this.updatePullPushEvents((LuaTable) param);
            if (hasReachingBeginning || hasReachingEnd) {
                viewUpdater.setReachingEdgeListener(scrollEdgeListener);
            }

            if (isPulling || isPushing) {
                recyclerView.setScrollEventsListener(scrollListener);
            }
        }
        // setItemDisplayCallback does nothing without viewUpdater, which setupAdapter created
        // above.
        if ((param = super.getTable("onItemDisplay")) != LuaNil.nil) {
            setItemDisplayCallback(param);
        }
        // Any one of the four scroll callbacks registers this widget as the recycler view's scroll
        // event listener.
        if (super.getTable("onScrollStart") != LuaNil.nil
                || super.getTable("onScrolling") != LuaNil.nil
                || super.getTable("onScrollTouchReleased") != LuaNil.nil
                || super.getTable("onScrollEnd") != LuaNil.nil){
            recyclerView.setScrollEventListener(this);
        }

        // A value that getBooleanValue cannot read as a Boolean turns reordering off instead of
        // leaving it as it was.
        if ((param = super.getTable("enableReordering")) != LuaNil.nil) {
            Object tempParam = CommonUtil.getBooleanValue(param);
            if (tempParam != null) {
                setDragDropEnabled(((Boolean) tempParam).booleanValue()
                );
            } else {
                setDragDropEnabled(false);
            }
        }
        // From here on, methods that check for KONY_WIDGET_RESTORE update the recycler view and
        // the adapter as well as the model.
        widgetState = LuaWidget.KONY_WIDGET_RESTORE;
        // The offset setters return early while the widget is backed up, which is why they run
        // only after the state change.
        if ((param = super.getTable("reachingBeginningOffset")) != LuaNil.nil) {
            setBeginOffset(param);
        }

        if ((param = super.getTable("reachingEndOffset")) != LuaNil.nil) {
            setEndOffset(param);
        }

        populateData();
        // Runs a second time now that the widget is restored, so FlexLayoutManager receives the
        // column count.
        syncScrollDirection();

        // Selection is applied after the data, so the indices can be checked against the loaded
        // sections.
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

        // A full refresh after all model changes, followed by the widget event wiring.
        reloadData();
        setWidgetEvents();

        // An explicit height goes through applyHeight, which can still fall back to autogrow;
        // without a height, autogrowMode alone decides.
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
     * Accepts a template name, which is loaded through TemplateLoader, or a FlexContainerWidget.
     * Any other value leaves the previous pull view in place. The view pair is passed to the
     * recycler view only when the release view also exists.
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
     * Counterpart of setPullWidget for the release-to-refresh view of the pull gesture. Whichever
     * of the two setters runs second installs both views.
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
     * Counterpart of setPullWidget for the push gesture. Both push views are installed once the
     * release view also exists.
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
     * Release view of the push gesture. With setPushWidget, the second of the two calls installs
     * both views.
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

    /**
     * The spec is parsed with FlexLayout.Measure.parseUnitSpec. When the parsed value equals the
     * NaN pattern noted below, the height counts as unset and autogrowMode decides; any other
     * height turns autogrow off.
     */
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
     * Enables autogrow only when autogrowMode converts to the number 1. Any other value, or no
     * value, leaves the current autogrow state untouched rather than turning it off.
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
     * Keeps the view and the model flag in step, because the adapter reads isAutogrow from the
     * model.
     */
    private void setAutoGrow(boolean aIsSegAutoGrow) {
        recyclerView.setAutogrow(aIsSegAutoGrow);
        viewState.isAutogrow = aIsSegAutoGrow;
    }

    /**
     * Recomputes both edge flags from the table each time it is called. Callers install
     * scrollEdgeListener on viewUpdater when either flag is true.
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
     * Pulling needs all of these: an onPull callback, both pull views, and a layout mode other
     * than 3. For example, onPull together with only the pull view gives isPulling false. Pushing
     * follows the same rule with onPush and the push views.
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

    /**
     * Object-typed overload: nil becomes null before the value is handed on. A call whose argument
     * has the static type LuaTable resolves to the LuaTable overload instead, as the setTable
     * branch does.
     */
    private void applySelection(Object param, Object key) {
        applySelectedIndex(param != LuaNil.nil ? (LuaTable) param : null, key);
    }

    /**
     * Repeated calls with the same flag do nothing. Enabling creates one ActionHandler, gives it
     * to the recycler view, and wraps it in a DragTouchCallback for a new ItemTouchHelper.
     * Disabling detaches the helper and clears both references, so a later enable builds new ones.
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

    /**
     * Interns the key so that it compares by identity with the literals below; a non-String key
     * throws ClassCastException. Data, selection, widgetDataMap, templates, retainSelection and
     * selectionBehavior are applied to the model directly, and other keys are stored through
     * super.setTable. In every case the change is forwarded through postPropertyUpdate when the
     * widget is restored.
     */
    @Override
    public void setTable(Object key, Object value) {
        key = ((String) key).intern();
        if (key == "data") {
            // setData runs on the main thread, and the caller blocks in awaitCompletion until it
            // finishes, so data is in the model when setTable returns. The value is captured
            // unchanged, and nil becomes null, which clears the widget.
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
            // nil or null resets widgetDataMap to null. After that, setData and the other data
            // entry points throw until a new map is set.
            if (value != null && value != LuaNil.nil)
                widgetDataMap = (LuaTable) value;
            else widgetDataMap = null; //reset
        } else if (key == "itemTemplate") {
            // A nil template returns here, before postPropertyUpdate, so clearing a template is
            // ignored and the current one stays.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (template instanceof String) {
                // Template names are loaded through TemplateLoader.load. A non-container value
                // then fails the cast to ContainerWidget.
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
            // The raw direction is stored first, because syncScrollDirection reads it back through
            // super.getTable.
            super.setTable(key, value);
            syncScrollDirection();
        } else if (key == "retainSelection") {
            // nil or null switches retainSelection off.
            viewState.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value)
                    .booleanValue() : false;
        } else if (key == "selectionBehavior") {
            if (value != null && value != LuaNil.nil) {
                int mode = ((Double) value).intValue();
                setSelectionBehavior(mode);
            }
        } else {
            super.setTable(key, value);
        }
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            postPropertyUpdate(key, value);
        }
    }


    /**
     * Pushes one property change to the live view and does nothing while the widget is backed up.
     * Keys are compared by identity, so they must already be interned, as setTable does. Several
     * branches end with reloadData so that bound rows pick up new skins or spacing.
     */
    @Override
    protected void updateProperty(Object key, Object value) {
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            return;
        if (key == "data") {
            rebuildData();
        } else if (key == "layout") {
            Object data = CommonUtil.getDataModelObject(value, 1);
            if (data != null) {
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
                if (viewState.selectionBehavior != 0)
                    reloadData();
            }
        } else if (key == "minLineSpace") {
            // The reload happens only when the new spacing was actually applied to
            // spacingDecoration.
            if (value != null && value != LuaNil.nil) {
                Object lineSpacing = value;
                lineSpacing = CommonUtil.getDataModelObject(lineSpacing, 2);
                if (spacingDecoration != null && lineSpacing != null) {
                    spacingDecoration.setLineSpacing((String) lineSpacing);
                    reloadData();
                }
            }
        } else if (key == "minItemSpace") {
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
            recyclerView.getRecycledViewPool().clear();
            viewUpdater.resetLayout();
            super.updateProperty(key, value);
        } else {
            super.updateProperty(key, value);
        }

    }

    /**
     * Called when a template's layout changes. It climbs parent links as long as the parent is a
     * ContainerWidget, then clears hasTemplateTouch_Dolayout_Registered on the topmost container
     * reached.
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
	public interface ItemDisplayListener {}

    /**
     * Computes the selection, data, template and selection-mode keys from the model. A null or nil
     * result falls back to the stored table value. For example, with section 1, row 3 selected,
     * selectedItemIndex returns {1.0, 3.0}; with no selection it falls back to the stored value,
     * which applySelection leaves as nil.
     */
    @Override
    public Object getTable(Object key){
		key = ((String)key).intern();
		Object ret = null;
		if(key == "selectedItemIndex"){
    		ret = getSelectedItemIndex();
    	}else if(key == "selectedItemIndices"){
    		ret = getSelectedItemIndices();
    	}else if (key == "data"){
    		ret = getData();
		}else if(key == "widgetDataMap"){
    		ret = widgetDataMap;
    	}else if (key == "itemTemplate"){
			// A template that carries _konyControllerName is reported by its ID string; otherwise
			// the template object itself is returned, or null, which then falls back to the stored
			// value.
			if (fallbackTemplate != null && fallbackTemplate.getTable("_konyControllerName") != LuaNil.nil)
				ret = fallbackTemplate.getID();
			else
				ret = fallbackTemplate;
    	}else if (key == "sectionHeaderTemplate"){
			if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_konyControllerName") != LuaNil.nil)
				ret = sectionHeaderTemplate.getID();
			else
				ret = sectionHeaderTemplate;
    	}else if (key == "sectionFooterTemplate"){
			if (sectionFooterTemplate != null && sectionFooterTemplate.getTable("_konyControllerName")  != LuaNil.nil)
				ret = sectionFooterTemplate.getID();
			else
				ret = sectionFooterTemplate;
    	}else if (key == "selectionBehavior"){
    		// The selection mode is kept as an int in rowSpacing and returned as a Double.
    		ret = new Double(viewState.rowSpacing);
    	}else if (key == "retainSelection"){
    		ret = viewState.collapsible;
    	}else if (key == "contentOffsetMeasured"){
			ret = getScrollOffset();
	}
    	if(ret != null && ret != LuaNil.nil)
    		return ret;
    	return super.getTable(key); 
    }

    /**
     * Refreshes the row of the current selectedNode. The node is looked up by identity in the
     * model and turned into section and row, and nothing is refreshed when getSectionAndRowIndex
     * returns null.
     */
    private void deselectPrevious(){
    	int prevSelectedIndex = viewState.indexOfNode(viewState.selectedNode);
		int indices[] = viewState.getSectionAndRowIndex(prevSelectedIndex);
    	if (indices != null){
			adapter.notifyRowsChanged(indices[0], indices[1], 1);
    	}
    }
    /**
     * For modes other than 0 and 1 this does a full reload. Otherwise it refreshes only the
     * affected rows, and only when the given index names the current selection. The value may be a
     * flat {section, row} or a nested {{section, {row}}}; in the nested form a row entry that is
     * not a table logs and returns.
     */
    protected void setSelectedItemIndex(Object value){
    	int selectionMode = viewState.rowSpacing;
    	if (selectionMode != 0 && selectionMode != 1)
    		reloadData();
    	else{
    		// -1 means there is no valid selection. In mode 1, a stale selectedNode is then
    		// refreshed and dropped.
    		int absRowIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
        	if (absRowIndex == -1){
        		if (viewState.rowSpacing == 1 && viewState.selectedNode != null){
        			deselectPrevious();
        			viewState.selectedNode = null;
        		}
    			return;
        	}
        	if (value != LuaNil.nil){
            	LuaTable aSelInfo = (LuaTable)value;
            	Vector tmp = aSelInfo.list;
            	int sectionIndex =0,rowIndex=0;

				// An empty index table changes nothing.
				if(((LuaTable) value).list.size()==0){
					return;
				}
            	if(!tmp.isEmpty()) {
					Object tmpObj = tmp.get(0);

					// Nested form: the first element is itself a table holding the section and a
					// table of rows, and only the first row is used.
					if(tmpObj instanceof LuaTable) {
						Vector s = ((LuaTable) tmpObj).list;
						Double sIndex = (Double) s.get(0);
						sectionIndex = sIndex.intValue();

						Object oInfo = s.get(1);

						if(oInfo instanceof LuaTable)
						{
							Vector tmpData = ((LuaTable) oInfo).list;
							Double dRowIndex = (Double) tmpData.get(0);
							rowIndex = dRowIndex.intValue();
						}
						else {
							KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid input params");
							return;
						}
						
					}else {
						Double sec = (Double) tmp.get(0);
						sectionIndex=sec.intValue();
						Double row = (Double) tmp.get(1);
						rowIndex= row.intValue();
					}
					// Only an index matching the current selection is refreshed.
					if ((sectionIndex != viewState.selectedSection) || (rowIndex != viewState.selectedRow))
						return;
				}
        	}
    		//only one selection in case of allowselection behaviour.
    		if(viewState.rowSpacing == 1){
    			// In mode 1 a change of row first refreshes the old node, then records the node at
    			// the current selection as selectedNode.
    			int prevSelectedIndex = viewState.indexOfNode(viewState.selectedNode);
    			if (prevSelectedIndex != absRowIndex){
    				deselectPrevious();
    				viewState.selectedNode = viewState.getNodeAt(viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow));           			
    			}
    		}
			if (absRowIndex != -1)
				adapter.notifyRowsChanged(viewState.selectedSection, viewState.selectedRow, 1);
    	}
    }
    /**
     * Returns {section, row} as Doubles, or null when either index is -1.
     */
    private LuaTable getSelectedItemIndex(){
    	LuaTable ret = null;
    	if(viewState.selectedSection ==-1 || viewState.selectedRow ==-1)
    		return null;
    	ret = new LuaTable(2,0);
    	ret.add(CommonUtil.toDouble(viewState.selectedSection));
    	ret.add(CommonUtil.toDouble(viewState.selectedRow));
    	return ret;
    }
    /**
     * In mode 2 it walks every row and lists the focused ones per section, leaving out sections
     * that have none. For example, rows 0 and 2 focused in section 1 give {{1, {0, 2}}}. Modes 0
     * and 1 give a one-entry table built from the single selection, and any other mode gives null.
     */
    private LuaTable getSelectedItemIndices(){
    	LuaTable ret = null;
    	if(viewState.rowSpacing == 2){
    		int cnt = sections.size();
    		if(sections == null || cnt <= 0)
    			return null;
    		for (int seci = 0; seci < cnt ; seci++){
    			LuaTable secRows = null, section = null;
    			boolean sectionFlag = false;
    			Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sections.get(seci).rows;
    			int rowCnt = rows.size();
    			for(int rowj = 0; rowj < rowCnt; rowj++){
    				RowNodeHolder lNodeInfo = (RowNodeHolder)rows.get(rowj);
    				SegmentNode2 node = lNodeInfo.rowNodeInfo;
    				if(node.focused){
    					if(secRows == null)
    						secRows = new LuaTable(1,0);
    					secRows.add(CommonUtil.toDouble(rowj));
    				}
    			}
    			if(secRows != null)
    			{
    				if (ret == null)
    					ret = new LuaTable(1,0);
    				if(sectionFlag == false){
    					section = new LuaTable(2,0);
    				}
    				section.add(CommonUtil.toDouble(seci));
    				section.add(secRows);
    				ret.add(section);
    			}
    		}
    	}else if(viewState.rowSpacing == 1 || viewState.rowSpacing == 0){
    		//only one selection in case of allowselection behaviour.
    		if(viewState.selectedSection ==-1 || viewState.selectedRow ==-1)
    			return null;
    		ret = new LuaTable(1,0);
    		LuaTable section = new LuaTable(2,0);
    		section.add(CommonUtil.toDouble(viewState.selectedSection));
    		LuaTable rowIndex = new LuaTable(1,0);
    		rowIndex.add(CommonUtil.toDouble(viewState.selectedRow));
    		section.add(rowIndex);
    		ret.add(section);
    	}

    	return ret;
    }
    /**
     * Rebuilds the script view of the data from the nodes. With headers each section becomes
     * {header value, {row values}}, and a section without a header node gets " " in the header
     * slot. Without headers only section 0 is read, and its row values are returned as a flat
     * list. No sections gives null.
     */
    private LuaTable getData(){
        LuaTable table = null;
		if(sections == null || sections.size() == 0)
			return table;

        if(viewState.showHeadersFooters){
        	int noOfSections = sections.size();
            table = new LuaTable(noOfSections,0);
            for(int sectionIndex=0; sectionIndex < noOfSections; sectionIndex++){
                SectionData isectionData = sections.get(sectionIndex);
                SegmentNode2 sectionHdrNode = isectionData.header;
				LuaTable section = new LuaTable(2,0);
				if(sectionHdrNode != null){
					Object hdrData = sectionHdrNode.value;
					section.add(hdrData);
				}else
					section.add(" "); //Adds empty Header

                Vector<RowInfo> rowInfoList = (Vector<RowInfo>) (Vector) isectionData.rows;
				int noOfRows = rowInfoList.size();
                LuaTable rows = new LuaTable(noOfRows, 0);
                for (int rowIndex=0; rowIndex < noOfRows; rowIndex++){
                    RowNodeHolder lNodeInfo = (RowNodeHolder)rowInfoList.get(rowIndex);
                    SegmentNode2 rowNode = lNodeInfo.rowNodeInfo;
                    rows.add(rowNode.value);
                }
                section.add(rows);
                table.add(section);
           }
       }else{
    	   Vector<RowInfo> rowInfoList = null;
            int noOfRows = 0;
            if(sections.size() > 0) {
                SectionData sectionInfo = sections.get(0);
                rowInfoList = (Vector<RowInfo>) (Vector) sectionInfo.rows;
				noOfRows = rowInfoList.size();
            }
           table = new LuaTable(noOfRows, 0);
           if(rowInfoList!=null){
               for (int rowIndex=0; rowIndex < noOfRows; rowIndex++){
                   RowNodeHolder lrowInfo = (RowNodeHolder)rowInfoList.get(rowIndex);
                   SegmentNode2 rowNode = lrowInfo.rowNodeInfo;
                    table.add(rowNode.value);
               }
           }
       }
       return table;
    }

    /**
     * With no sections loaded, the raw value is only stored, so it can be applied once data
     * exists. Indices beyond the loaded data are ignored silently and leave the stored value as it
     * was. After a valid selection or a null deselect, the focus is moved and the stored value is
     * set to nil, so getTable computes the selection from the model.
     */
    private void applySelection(LuaTable param,Object key){
    	if(sections == null || sections.size() <= 0){
             super.setTable(key, param);
             return;
        }
        //Apply Selection
        if(param!=null){
        	Vector tmp = param.list;
            if (!tmp.isEmpty()) {
	            int sectionIndex =0,rowIndex=0;
	            Double sec = (Double) tmp.get(0);
	            sectionIndex=sec.intValue();
	            Double row = (Double) tmp.get(1);
	            rowIndex= row.intValue();
	            // Both bounds are checked: for example, with 2 sections a section index of 2
	            // returns, and with 3 rows in that section a row index of 3 returns.
	            int noSections=sections.size();
	            if (sectionIndex>=noSections)
	            	return;
	            int noRowsinSection=sections.get(sectionIndex).rows.size();
	            if(rowIndex>= noRowsinSection)
	            	return;
	            viewState.selectedSection = sectionIndex ;
	            viewState.selectedRow = rowIndex ;
            }
        }else{
        	//deselect
    		if(viewState.rowSpacing == 2){
    			// Deselecting in mode 2 also clears the focused flag on every row, not only on the
    			// single tracked selection.
    			updateNodesState(1);
    		}
    		viewState.selectedSection = -1 ;
        	viewState.selectedRow = -1 ;
        }
        markSelectedNode();
        super.setTable(key, LuaNil.nil);
    }

	/**
	 * Removes the focus from the previous selectedNode, then focuses the node at the current
	 * section and row and records it, posting a row refresh for each.
	 */
	public void markSelectedNode(){
		if(adapter!= null && viewState.selectedNode != null) {
			viewState.selectedNode.focused = false;
			notifySelectedItemChanged();
		}
		int selIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
		if (selIndex != -1){
			SegmentNode2 node = viewState.getNodeAt(selIndex);
			node.focused = true;
			viewState.selectedNode = node;
			notifySelectedItemChanged();
		}
	}
    /**
     * Mode 2 clears the focused flag on every row and keeps the single-selection fields. Other
     * modes reset those fields, and mode 1 also unfocuses the selected node.
     */
    private void clearSelection(){
    	int selectionMode = viewState.rowSpacing;
		if(selectionMode == 2){
			updateNodesState(1);
			return;
		}
		if(viewState.selectedSection!=-1 && viewState.selectedRow!=-1){
			if(selectionMode == 1){
				int absIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
				SegmentNode2 lNode = viewState.getNodeAt(absIndex);
				lNode.focused=false;
			}
			notifySelectedItemChanged();
			viewState.selectedNode = null;
			viewState.selectedSection = -1 ;
			viewState.selectedRow = -1 ;
		}    	  
    }
	/**
	 * The adapter index is taken now, and the refresh is posted to run after the current layout
	 * pass. The state is checked again inside the Runnable, because the widget may be backed up by
	 * then.
	 */
	private void notifySelectedItemChanged(){
		if (widgetState != KONY_WIDGET_RESTORE)
			return;
		int prevIndex = viewState.indexOfNode(viewState.selectedNode);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (widgetState != KONY_WIDGET_RESTORE)
					return;
				adapter.notifyItemChanged(prevIndex);
			}
		});
	}
	/**
	 * The expected format is {{section, {row, ...}}, ...}. null clears the selection. In modes 0
	 * and 1 the first usable entry becomes the single selection and the method returns at once,
	 * leaving the stored value as it is. Mode 2 focuses every valid listed row. When there is no
	 * data, or the list is empty, the raw table is stored to be applied later.
	 */
	private void applySelectedIndices(LuaTable param,Object key){
        if(param==null){
        	clearSelection();
            return;
        }
		Vector tmp = param.list;
        if(!tmp.isEmpty() && sections != null && sections.size() > 0){
	        clearSelection();
	        int cnt=tmp.size();
	        int sectionIndex=0;
	        int noSections = sections.size();
	        for (int i=0;i<cnt;i++){
				LuaTable indices = (LuaTable) tmp.get(i);
				Vector s = indices.list;
				// An entry without both a section and a row table is skipped in mode 2, and ends
				// the whole call in the other modes.
				if (s.isEmpty() || s.size() < 2){
					if(viewState.rowSpacing == 2){
						continue;
					} else
						return;
				}
	            Double side = (Double) s.get(0);
				sectionIndex = side.intValue();
				LuaTable rowInfo = (LuaTable) s.get(1);
				Vector sr = rowInfo.list;
				// Entries without rows or naming a missing section are skipped.
				if (sr.isEmpty() || sectionIndex >= noSections)
					continue;
				int numSelectedRows = sr.size();
				Vector<RowInfo> rows= (Vector<RowInfo>) (Vector) sections.get(sectionIndex).rows;
				if(viewState.rowSpacing == 0 || viewState.rowSpacing == 1){
					//only one selection in case of allowselection behaviour.
					Double irow = (Double) sr.get(0);
					int rowIndex=irow.intValue();
					// A row past the end of the section ends the call without selecting anything.
					if(rowIndex >= rows.size())
						return;
					viewState.selectedSection = sectionIndex ;
					viewState.selectedRow = rowIndex;
					if(viewState.rowSpacing == 1){
						int absIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
						SegmentNode2 lNode = viewState.getNodeAt(absIndex);
						lNode.focused=true;
						viewState.selectedNode = lNode;
					}
					return;
				}
				// Mode 2 ignores out-of-range rows one by one and keeps the valid ones. For
				// example, {1, {0, 9}} on a section with 3 rows focuses only row 0.
				for(int j=0; j<numSelectedRows; j++){
	                Object sIndex = sr.get(j);
	                int rowIndex = ((Double)sIndex).intValue();
					if(rowIndex >= rows.size())
						continue;
					int absIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
					if (absIndex != -1){
						SegmentNode2 lNode = viewState.getNodeAt(absIndex);
						lNode.focused = true;
					}
	            }
	        }
	        super.setTable(key, LuaNil.nil);
	        return;
        }
        super.setTable(key, param);
    }
	/**
	 * Running item animations are stopped before the full data-set refresh, so no animation keeps
	 * running on a view that is about to be rebound.
	 */
	private void reloadData(){
		if(adapter != null){
    		adapter.stopAnimations();
    		adapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Operation 0 reapplies row meta info to every row node, and operation 1 clears the focused
	 * flag on every row. Header and footer nodes are not touched.
	 */
	private void updateNodesState(int aOperationType){
		if(sections == null || sections.size() <= 0)
			return;
		int cnt=sections.size();
		for(int i=0;i<cnt;i++){
			Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sections.get(i).rows;
			int rowCnt = rows.size();
			for(int j=0;j<rowCnt;j++){
				RowNodeHolder lNodeInfo = (RowNodeHolder)rows.get(j);
				SegmentNode2 node = lNodeInfo.rowNodeInfo;
				if(aOperationType == 0)
					applyRowMetaInfo(node);
				else if (aOperationType == 1)
					node.focused = false;
			}
		}
	}
	/**
	 * Nodes without meta info are skipped. Otherwise the label is set to defaultIdentifier, or
	 * null when that is unset.
	 */
	private void applyRowMetaInfo(SegmentNode2 aNodeInfo){
		RowMetaInfo metaInfo = aNodeInfo.layout;
		if(metaInfo == null)
			return;
		
		String skinName = (String)defaultSkinName ;
		metaInfo.label = (String)defaultIdentifier;
	}
	/**
	 * An absent or unconvertible skin gives null, which clears the matching model skin. Item and
	 * selected-item skins also make the adapter rebuild its state drawables.
	 */
	private void applySkinProperty(String aProp) {
		Skin aSkin = null;
		Object param;
		if ((param = super.getTable(aProp)) != LuaNil.nil) {
			Skin skin = SkinConverter.toSkin(param);
			if (skin != null) {
				aSkin = skin;
			}
		}
		if (aProp.equalsIgnoreCase("itemSkin")) {
			viewState.offSkin = aSkin;
			if (adapter != null){
				adapter.updateStateDrawable();
			}
		} else if (aProp.equalsIgnoreCase("itemSelectedSkin")) {
			viewState.focusSkin = aSkin;
			if (adapter != null){
				adapter.updateStateDrawable();
			}
		}else if (aProp.equalsIgnoreCase("sectionHeaderSkin"))
			viewState.headerSkin = aSkin;
		else if (aProp.equalsIgnoreCase("sectionFooterSkin"))
			viewState.footerSkin = aSkin;
	}
	/**
	 * Returns clone boxes for child views whose bounds intersect the recycler view. The hit rect
	 * is moved to the origin because child coordinates are relative to the recycler view. A row is
	 * included only when its node has both visible and enabled false, and its script clone is
	 * created on first request.
	 */
	public LuaTable getVisibleItems() {
		int size = recyclerView.getChildCount();
		LuaTable array = new LuaTable();
		Rect parentBounds = new Rect();
		recyclerView.getHitRect(parentBounds);
		parentBounds = new Rect(0, 0, parentBounds.right - parentBounds.left,
				parentBounds.bottom - parentBounds.top);
		for(int i =0; i < size; i++){
			View child = recyclerView.getChildAt(i);
			ItemListAdapter.RowHolder holder = (ItemListAdapter.RowHolder)child.getTag();
			if(parentBounds.intersects(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom())
					) {
				int adapterPosition = recyclerView.getChildAdapterPosition(child);
				SegmentNode2 node = viewState.getNodeAt(adapterPosition);
				if(!node.visible && !node.enabled) {
					if(!holder.cloneBox.isJsObjectCloneCreated())
							CloneBoxUtil.cloneWithId(holder.cloneBox, this);
					array.list.add(holder.cloneBox);
				}
			}
		}

		return array;
	}
	
	/**
	 * Same intersection test as getVisibleItems, but it returns {sectionIndex, itemIndex} tables.
	 * Positions that getSectionAndRowIndex cannot map are left out.
	 */
	public LuaTable getVisibleIndices() {
		int size = recyclerView.getChildCount();
		LuaTable array = new LuaTable();
		Rect parentBounds = new Rect();
		recyclerView.getHitRect(parentBounds);
		parentBounds = new Rect(0, 0, parentBounds.right - parentBounds.left,
				parentBounds.bottom - parentBounds.top);
		for(int i =0; i < size; i++){
			View child = recyclerView.getChildAt(i);
			if(parentBounds.intersects(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom())
					) {
				int adapterPosition = recyclerView.getChildAdapterPosition(child);
				SegmentNode2 node = viewState.getNodeAt(adapterPosition);
				if(!node.visible && !node.enabled) {
					int[] selectedIndex = viewState.getSectionAndRowIndex(adapterPosition);
					if(selectedIndex != null) {
						LuaTable sectionrow = new LuaTable();
						sectionrow.setTable("sectionIndex", selectedIndex[0]);
						sectionrow.setTable("itemIndex", selectedIndex[1]);
						array.add(sectionrow);
					}
				}
			}
		}

		return array;
	}

	/**
	 * The value must be a script Function, or the cast throws. Before initProperties creates
	 * viewUpdater the call does nothing, but initProperties calls it again with the stored value.
	 * Each displayed item posts the widget, its section and its row to the main handler.
	 */
	public void setItemDisplayCallback(Object call_back) {
		final Function onItemDisplayCallback = (Function) call_back;
		if (viewUpdater != null) {
			viewUpdater.setLayoutState(new ItemDisplayListener() {
				public void onItemDisplayed(int position, ContainerWidget item) {
					if (onItemDisplayCallback != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = onItemDisplayCallback;
						Bundle m_args = new Bundle(2);
						m_args.putSerializable("key0", CollectionView.this);
						int[] index = viewState.getSectionAndRowIndex(position);
						m_args.putSerializable("key1", index[0]);
						m_args.putSerializable("key2", index[1]);
						msg.setData(m_args);
						KonyMain
								.getMainHandler()
								.sendMessage(msg);
					}
				}
			});
		}	
	}

	/**
	 * Merges new widget data into existing rows starting at row in section heading, one table per
	 * row. Negative indices, a missing section or a start row past the end only log. An item with
	 * an empty map is skipped, but it still moves on to the next row.
	 */
	public void appendLayoutData(LuaTable sectionViewDataTable, int row,
			int heading) {
		if (row < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid item index to appendLayoutDataAt: " + row
							+ " in collectionview "
							+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
			return;
		}
		if (heading < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid section index to appendLayoutDataAt: " + heading
							+ " in collectionview "
							+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
			return;
		}

		if (heading < sections.size()) {
			SectionData curSectionInfo = sections.get(heading);
			Vector<RowInfo> curSectionRows = (Vector<RowInfo>) (Vector) curSectionInfo.rows;
			int noOfRowsInSection = curSectionRows.size();
			if (row < noOfRowsInSection) {
				Vector rowdata = sectionViewDataTable.list;
                // Items beyond the last row of the section are dropped.
                if(rowdata.size()+row > noOfRowsInSection){
                    // The surplus is dropped rather than appended: for example, 4 items starting
                    // at row 3 of a 5-row section keep only the first 2.
                    rowdata = new Vector<>(sectionViewDataTable.list.subList(0, noOfRowsInSection - row));
                }
              
				int noOfItems = rowdata.size();
                for (int i = 0; i < noOfItems; i++) {
					LuaTable appendedItemData = (LuaTable) rowdata
							.elementAt(i);
					if (appendedItemData.map.size() == 0){
                        row++;
						continue;
					}
					int absIndex = viewState.toAbsoluteIndex(heading, row);
					SegmentNode2 iNode = viewState.getNodeAt(absIndex);
					// The template stored on the node is the default target. The live clone is
					// used instead only when the node's view holder is still bound to this same
					// position.
					ContainerWidget cloneBox = iNode.font;
					View i1 = iNode.view;
					if(i1 != null){
						ItemListAdapter.RowHolder holder = (ItemListAdapter.RowHolder)i1.getTag();
						if(holder.getAdapterPosition() == absIndex)
							cloneBox = holder.cloneBox;
					}

					bindCloneWidgets(cloneBox,(LuaTable) iNode.value,appendedItemData);
					// In layout mode 3 the flex manager relays out the changed item, because new
					// data can change its size.
					if(widgetState == KONY_WIDGET_RESTORE && viewState.layoutMode ==3) {
						((FlexLayoutManager) viewUpdater).relayoutItem(absIndex);
					}
					row++;
				}
			} else {
				KonyApplication
						.getLogger()
						.log(2,
								"LuaCollectionView",
								"Invalid item index to set data at "
										+ row
										+ " in section "
										+ heading
										+ " in collectionview "
										+ super
												.getTable(LuaWidget.ATTR_WIDGET_ID));
			}
		} else {
			KonyApplication
					.getLogger()
					.log(2,
							"LuaCollectionView",
							"Invalid section index "
									+ heading
									+ " in appendLayoutDataAt "
									+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
		}
	}

    /**
     * Merges appended item data into the node data and rebinds the widgets
     * of the cloned template with it.
     */
    private void applyAppendedItemData(ContainerWidget clonebox, LuaTable nodeData,
            LuaTable appendedItemData) {
        // A null clone is skipped. widgetDataMap is dereferenced without a check, so it must be
        // set before this runs.
        if (clonebox == null) {
            return;
        }
        Hashtable widgetdatamap = widgetDataMap.map;
        // Only table-valued data is merged and re-applied. inBindState is set around the apply so
        // the widget is treated as being bound. Whenever the stored value is a table, reset
        // properties are updated too.
        for (String widgetid : sectionKeys) {
            Object childwidget = clonebox.getTable(widgetid);
            if (childwidget != null && childwidget != LuaNil.nil) {
                LuaWidget widget = (LuaWidget) childwidget;
                Object datakey = widgetdatamap.get(widgetid);
                if (datakey != null) {
                    Object datavalue = nodeData.map.get(datakey);
                    Object appendNewItem = appendedItemData.map.get(datakey);
                    if (datavalue instanceof LuaTable && appendNewItem instanceof LuaTable) {
                        widget.inBindState = true;
                        mergeItemData((LuaTable) datavalue, (LuaTable) appendNewItem);
                        applyWidgetData(widget, (LuaTable) datavalue);
                        widget.inBindState = false;
                    }
                    if (datavalue instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue);
                    }
                }
            }
        }
        // The template's own metadata is keyed by the template's ID in the row data.
        String templateId = (String) clonebox.getTable(ATTR_WIDGET_ID);
        Object datavalue = nodeData.map.get(templateId);
        Object appendNewItem = appendedItemData.map.get(templateId);
        if (datavalue instanceof LuaTable && appendNewItem instanceof LuaTable) {
            mergeItemData((LuaTable) datavalue, (LuaTable) appendNewItem);
            clonebox.inBindState = true;
            applyWidgetData(clonebox, (LuaTable) datavalue);
            clonebox.inBindState = false;
        }
    }

    /**
     * Both sectionIndex and itemIndex must convert to numbers, otherwise the call returns. The
     * pair is mapped to an absolute position, and scrolling happens only when that position is
     * valid and the widget is restored.
     */
    public void scrollToSectionItem(LuaTable dataTable) {
        int sectionIndex = -1;
        int rowIndex = -1;
        Object tempSectionIndex = CommonUtil.coerce(dataTable
                .getTable("sectionIndex"), 1);

        if (tempSectionIndex != null) {
            sectionIndex = ((Double) tempSectionIndex).intValue();
        }

        Object tempRowIdx = CommonUtil.coerce(dataTable.getTable("itemIndex"),
                1);

        if (tempRowIdx != null) {
            rowIndex = ((Double) tempRowIdx).intValue();
        }

        if (sectionIndex == -1 || rowIndex == -1) {
            return;
        }
        int tableIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);

        if (tableIndex != -1
                && widgetState == KONY_WIDGET_RESTORE) {
            viewUpdater.scrollToPosition(tableIndex);
        }

    }

    /**
     * Sets the row template and registers it with the VM in place of the
     * previous one.
     * 
     * @param dataHolder
     *            new row template
     * @param prevFallback
     *            previous row template
     */
    private void replaceRowTemplate(
            ContainerWidget dataHolder, ContainerWidget prevFallback) {
        // Box type 101 marks row templates; section headers use 100 and footers 102. The previous
        // template is detached from the VM before the new one is attached, so the VM does not keep
        // both.
        fallbackTemplate = dataHolder;
        dataHolder.setTemplateBoxType(101);

        if (prevFallback != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevFallback);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, dataHolder);
    }

    /**
     * Applies the scroll direction property to the flex layout
     */
    private void syncScrollDirection() {
        // Only layout mode 3 uses the direction. It is stored as columnCount, and a value that
        // cannot be read as a number gives 1. FlexLayoutManager receives it only once the widget
        // is restored, so an earlier call just records the value.
        Object temp;
        if (viewState.layoutMode == 3) {
            temp = super.getTable("scrollDirection");
            if (temp != LuaNil.nil) {
                temp = CommonUtil.coerce(temp, 1);
                if (temp != null) {
                    viewState.columnCount = ((Double) temp).intValue();
                } else{
                    viewState.columnCount = 1;
                }
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((FlexLayoutManager) viewUpdater)
                            .setScrollMode(viewState.columnCount);
                }
            }
        }
    }

    /**
     * Resolves the template to be used for a row
     * 
     * @param tableData
     */
    private ContainerWidget resolveRowTemplate(Hashtable tableData) {
        // Looks up "template" in the row data. A name is resolved once and the resolved template
        // is written back into the row data, so later calls skip the lookup. A container other
        // than the default is added to templateWidgets on every call, so a template shared by
        // several rows is listed once per row. Otherwise fallbackTemplate is used.
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");
        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        if (dataHolder != LuaNil.nil
                && dataHolder != null &&
                dataHolder instanceof ContainerWidget &&
                dataHolder != fallbackTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(101);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = fallbackTemplate;
        }

        if (cloneTemplate != null
                && cloneTemplate.getWidgetName() == null) {
            cloneTemplate.setWidgetName((Object) this);
        }
        if (cloneTemplate != null) {
            // Reset properties are recorded only after initViewState has created propertiesByType.
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;

    }

    /**
     * Update all nodes with template
     * 
     * @param body
     *            new row template
     */
    private void applyRowTemplate(ContainerWidget body) {
        // Swaps in a new default row template. Rows pointing at the old default move to the new
        // one and get their view type registered again, while rows with their own templates are
        // only collected into sectionKeys. The replace call receives the old fallbackTemplate,
        // because the argument is evaluated before the field is reassigned, so the old template is
        // detached.
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;
            if(sectionHdr != null){
                ContainerWidget sectionHeaderTemplate = sectionHdr.font;

                if(sectionHeaderTemplate != null &&
                        sectionHeaderTemplate != this.sectionHeaderTemplate){
                    collectTemplateWidgets(sectionHeaderTemplate);
                }
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;

            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                if (font == fallbackTemplate) {
                    rowNode.font = body;
                } else if(font != null) {
                    collectTemplateWidgets(font);
                }
                rowNode.type = registerViewType(rowNode.font, rowNode);

            }
            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
            }
        }

        replaceRowTemplate(body, fallbackTemplate);

        collectTemplateWidgets(fallbackTemplate);
        if(sectionHeaderTemplate != null){
            collectTemplateWidgets(sectionHeaderTemplate);
        }

        // Every row loses its focused flag, because rows are rebound with the new template.
        updateNodesState(1);
    }

    /**
     * Updates section header template
     *
     * @param sectionHeaderTemplateBox
     *            new section header template
     */
    private void replaceSectionHeaderTemplate(ContainerWidget sectionHeaderTemplateBox,
            ContainerWidget prevSectionHdrTemplate) {
        // Same registration rule as replaceRowTemplate, with box type 100 for section headers.
        this.sectionHeaderTemplate = sectionHeaderTemplateBox;
        sectionHeaderTemplateBox
                .setTemplateBoxType(100);

        if (prevSectionHdrTemplate != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevSectionHdrTemplate);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, sectionHeaderTemplateBox);

    }

    /**
     * Updates section footer template
     *
     * @param sectionFooterTemplateBox
     *            new section footer template
     */
    private void replaceSectionFooterTemplate(ContainerWidget sectionFooterTemplateBox,
            ContainerWidget prevSectionFooterTemplate) {
        // Same registration rule with box type 102 for section footers.
        this.sectionFooterTemplate = sectionFooterTemplateBox;
        sectionFooterTemplateBox
                .setTemplateBoxType(102);

        if (prevSectionFooterTemplate != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevSectionFooterTemplate);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, sectionFooterTemplateBox);

    }

    /**
     * Returns section header template
     *
     * @param tableData
     *            section header data
     */
    public ContainerWidget getSectionHeaderTemplate(Hashtable tableData) {
        // Same resolution as resolveRowTemplate, but with sectionHeaderTemplate as the default and
        // box type 100.
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");

        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        if (dataHolder != LuaNil.nil
                && dataHolder != null
                && dataHolder instanceof ContainerWidget
                && dataHolder != sectionHeaderTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(100);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = sectionHeaderTemplate;
        }
        if( cloneTemplate != null){
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;
    }

    /**
     * Returns section footer template
     *
     * @param tableData
     *            section footer data
     */
    public ContainerWidget getSectionFooterTemplate(Hashtable tableData) {
        // Same resolution as resolveRowTemplate, but with sectionFooterTemplate as the default and
        // box type 102.
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");

        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        if (dataHolder != LuaNil.nil
                && dataHolder != null
                && dataHolder instanceof ContainerWidget
                && dataHolder != sectionFooterTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(102);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = sectionFooterTemplate;
        }
        if( cloneTemplate != null){
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;
    }

    /**
     * Update all section header nodes with new template
     *
     * @param sectionHeaderTemplate
     *            new section header template
     */
    private void applySectionHeaderTemplate(ContainerWidget sectionHeaderTemplate) {
        // Moves header nodes that used the old default onto the new header template and
        // re-collects widget ids from every other template in use. The old header template is
        // passed before the field changes, so it is detached from the VM.
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;

            ContainerWidget sectionHeaderTemplateWidget = sectionHdr != null ? sectionHdr.font : null;

            if(sectionHdr != null && sectionHeaderTemplateWidget == this.sectionHeaderTemplate){
                sectionHdr.font = sectionHeaderTemplate;
            } else if (sectionHeaderTemplateWidget != null){
                collectTemplateWidgets(sectionHeaderTemplateWidget);
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;

            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                if (font != null && font != fallbackTemplate) {
                    collectTemplateWidgets(font);
                }
            }
        }
        replaceSectionHeaderTemplate(sectionHeaderTemplate, this.sectionHeaderTemplate);
        collectTemplateWidgets(this.sectionHeaderTemplate);
        collectTemplateWidgets(fallbackTemplate);
    }

    /**
     * Update all section footer nodes with new template
     *
     * @param sectionFooterTemplate
     *            new section footer template
     */
    private void applySectionFooterTemplate(ContainerWidget sectionFooterTemplate) {
        // Re-collects ids from each section's header node and row templates, then moves footer
        // nodes that used the old default footer onto the new one. The old footer template is
        // detached by the replace call.
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;

            ContainerWidget sectionFooterTemplateWidget = sectionHdr != null ? sectionHdr.font : null;

            if (sectionFooterTemplateWidget != null){
                collectTemplateWidgets(sectionFooterTemplateWidget);
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;
            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                if (font != null && font != fallbackTemplate) {
                    collectTemplateWidgets(font);
                }
            }

            sectionFooterTemplateWidget = section.footer != null ? section.footer.font : null;
            if(section.footer != null && sectionFooterTemplateWidget == this.sectionFooterTemplate){
                section.footer.font = sectionFooterTemplate;
            } else if (sectionFooterTemplateWidget != null){
                collectTemplateWidgets(sectionFooterTemplateWidget);
            }
        }
        replaceSectionFooterTemplate(sectionFooterTemplate, this.sectionFooterTemplate);

        collectTemplateWidgets(sectionHeaderTemplate);
        collectTemplateWidgets(fallbackTemplate);
        collectTemplateWidgets(this.sectionFooterTemplate);
    }

    /**
     * Changing the mode clears every row's focused flag, so focus from one mode does not carry
     * into the next.
     */
    protected void setViewMode(int newMode){
        if(viewState.rowSpacing != newMode){
            updateNodesState(1);
            viewState.rowSpacing = newMode;
        }
    }

    /**
     * Creates the layout manager matching the layout mode
     */
    protected void createLayoutManager() {

        // Layout mode 3 uses a FlexLayoutManager and no spacing decoration. Other modes add a
        // SpacingDecoration and pass the mode to ScrollLayoutManager. Each call adds another
        // decoration to the recycler view.
        if (viewState.layoutMode == 3) {
            viewUpdater = new FlexLayoutManager(recyclerView);
        } else {
            KonyMain.getActContext();
            animator = new SpacingDecoration(1);
            recyclerView.addItemDecoration(animator);
            viewUpdater = new ScrollLayoutManager(viewState.layoutMode,
                    animator, recyclerView);
        }
        recyclerView.setLayoutManager(viewUpdater);
    }

    /**
     * Creates basic components for this view
     */
    private void setupAdapter() {
        // The adapter must be set before the layout manager is created. Setting the item animator
        // to null turns off the default change animations until updateItemAnimator installs
        // CssCollectionItemAnimator.
        adapter = new CollectionAdapter(viewState,
                this);

        recyclerView.setAdapter(adapter);
        createLayoutManager();
        recyclerView.setItemAnimator(null);
    }

    /**
     * Collects the widget ids of the current templates
     */
    private void releaseTemplates(){
        // Collects ids from whichever of the three default templates are set.
        if(this.fallbackTemplate != null){
            collectTemplateWidgets(this.fallbackTemplate);
        }
        if(this.sectionHeaderTemplate != null){
            collectTemplateWidgets(this.sectionHeaderTemplate);
        }
        if(this.sectionFooterTemplate != null){
            collectTemplateWidgets(this.sectionFooterTemplate);
        }
    }

    /**
     * Registers template widgets in a hashset for later retrieval at runtime.
     * @param aTemplate
     */
    private void collectTemplateWidgets(ContainerWidget aTemplate){

        // Walks the template depth first, marks each child's widget type for binding, and records
        // every child ID and then the template's own ID. The set ignores duplicates, so a nested
        // container's ID that is added twice is kept once.
        if(aTemplate == null){
            return;
        }

        ArrayList<LuaWidget> templateBoxWidgets = aTemplate.childWidgets;
        int noOfWidgets = aTemplate.childWidgets.size();
        LuaWidget child;
        for(int i = 0; i< noOfWidgets; i++){
            child = templateBoxWidgets.get(i);
            if(child instanceof ContainerWidget){
                collectTemplateWidgets((ContainerWidget) child);
            }
            child.setSegUIWidgetType();
            String widgetKey = child.getTable(ATTR_WIDGET_ID)
                    .toString();
            sectionKeys.add(widgetKey);
        }
        sectionKeys.add(aTemplate.getTable(ATTR_WIDGET_ID)
                .toString());
    }

    /**
     * Records the properties that the row data sets on the template's widgets
     * @param templateBox template
     * @param rowData row data
     */
    private void bindTemplateWidgets(ContainerWidget templateBox, Hashtable rowData) {

        // Records which properties the row data sets on each widget type, so bindRowData can reset
        // recycled clones. A table value records each of its keys. A plain or missing value
        // records visibility plus, for widgets other than BOX, FLEX and LINE, the widget's default
        // property.
        if(propertiesByType == null){
            return;
        }

        Object childwidget;
        Object datavalue;
        String widgetid, key;
        Object datakey = null;
        SegUIWidgetType widget;

        // widgetDataMap is dereferenced here, so it must be set.
        Hashtable widgetdatamap = widgetDataMap.map;
        if (!sectionKeys.isEmpty()) {
            Iterator<String> iterator = sectionKeys.iterator();

            while (iterator.hasNext()) {
                widgetid = iterator.next();
                childwidget = templateBox.getTable(widgetid);
                if (childwidget != null && childwidget != LuaNil.nil) {
                    datakey = widgetdatamap.get(widgetid);
                    widget = ((LuaWidget) childwidget).getSegUIWidgetType();
                    datavalue = null;
                    if(datakey != null) {
                        datavalue = rowData.get(datakey);
                    }
                    if (datavalue instanceof LuaTable) {
                        Enumeration<Object> keys = ((LuaTable) datavalue).map.keys();
                        while (keys.hasMoreElements()) {
                            String data = (String) keys.nextElement();
                            key = data.intern();
                            addResetProperty(widget, key);
                        }
                    } else {
                        addResetProperty(widget, ATTR_WIDGET_VISIBLE);
                        if (widget != SegUIWidgetType.BOX && widget != SegUIWidgetType.FLEX
                                && widget != SegUIWidgetType.LINE) {
                            addResetProperty(widget,
                                    ((LuaWidget) childwidget).getWidgetDefaultProperty());
                        }
                    }
                }
            }

        } else {
            // When no ids are known yet they are collected from the default templates, and the
            // call is retried once if that produced any. The retry sees a non-empty set, so it
            // does not recurse again.
            releaseTemplates();
            if (!sectionKeys.isEmpty()) {
                bindTemplateWidgets(templateBox, rowData);
            }
        }
    }

    /**
     * Add a property to reset list
     * @param widgetType
     * @param property
     */
    private void addResetProperty(SegUIWidgetType widgetType, String property){
        // Properties are kept per widget type. The visible alias is stored under the isVisible
        // name, because that is the name applyMetadata writes and reset reads.
        if(propertiesByType == null){
            return;
        }
        HashSet<String> resetPropList = propertiesByType.get(widgetType);
        if (resetPropList == null) {
            resetPropList = new HashSet<String>();
        }
        if (property.equals(ATTR_WIDGET_VISIBLE)) {
            resetPropList.add(ATTR_WIDGET_ISVISIBLE);
        } else {
            resetPropList.add(property);
        }

        propertiesByType.put(widgetType, resetPropList);
    }

    /**
     * Checks whether the row at index, or the first non-empty row after it,
     * holds list entries
     * @param rowdata row data vector
     * @param i index to be checked
     * @return true if it holds list entries - false otherwise
     */
    private boolean hasRowContent(Vector rowdata, int i) {
        // Decides whether data is sectioned. A row with list entries, such as {"Header", {...}},
        // means sections. A row with only keyed entries means flat rows. An empty table defers to
        // the next row, so {{}, {"H", {...}}} is sectioned, and data made only of empty tables is
        // flat.
        LuaTable row;
        row = ((LuaTable) rowdata.elementAt(i));
        if (row.list.size() > 0) {
            return true;
        } else if(row.map.size() > 0){
            return false;
        } else {
            i++;
            if(i < rowdata.size()){
                if(hasRowContent(rowdata, i++)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the stored data only while no sections exist. Otherwise the adapter is refreshed. When
     * sectioned data is already marked populated, the header docking provider is rebuilt.
     */
    protected void populateData2(){
        KonyApplication.getLogger().log(0,
                "LuaCollectionView", "Enter populateData()");
        int noOfSections = 0;
        if(sections != null) {
            noOfSections = sections.size();
        }
        Object rowData;
        if (noOfSections == 0
                && (rowData = super.getTable("data")) != LuaNil.nil) {
            addEntry((LuaTable) rowData, null);
        } else {
            reloadData();
        }
        if (viewState.showHeadersFooters
                && dataPopulated) {
            this.refreshLayout();
        }
    }

    /**
     * Detach the view provider
     */
    private void detachViewProvider()
    {
        // Clears the docked header view and drops the provider, so the next refreshLayout builds a
        // new one.
        recyclerView.resetHeader();
        recyclerView.setDockingListener((KonyCollectionView.DockingListener) null);
        dataHost = null;
    }

    /**
     * Sets up SectionHead adapter for retrieving header view
     */
    private void refreshLayout()
    {
        // Creates the header provider if needed, installs it, and attaches the scroll listener
        // that keeps the header docked.
        ensureViewProvider();
        recyclerView.attachScrollListener();
    }

    /**
     * Mark all the image widgets as attached
     */
    private void markImageAttached(LuaWidget widget)
    {
        // Sets isImageAttached on every ImageWidget in the container tree, however deeply nested.
        if (widget instanceof ContainerWidget)
        {
            ArrayList<LuaWidget> childWidgets = ((ContainerWidget) widget).childWidgets;
            int noOfChilds = childWidgets.size();
            for (int i = 0; i < noOfChilds; i++)
            {
                LuaWidget childWidget = childWidgets.get(i);
                if (childWidget instanceof ImageWidget)
                {
                    childWidget.setTable("isImageAttached",
                            true);
                }
                if (childWidget instanceof ContainerWidget)
                {
                    markImageAttached(childWidget);
                }

            }
        }
    }

    /**
     * This is a link between segmentModel and scroll controller.
     * Provides views for data or header
     */
    private void ensureViewProvider()
    {
        // The anonymous provider is created once and reused until detachViewProvider drops it.
        if (this.dataHost == null)
        {
            this.dataHost = new KonyCollectionView.DockingListener()
            {

                @Override
                public View getHeaderView(int sectionIndex)
                {
                    View view = null;

                    // only positions within the item range yield a header view
                    if (sectionIndex >= 0 && sectionIndex <= (viewState.getItemCount() - 1))
                    {
                        // The position is mapped to the position of its section's header node.
                        // Headers whose node is not visible give no view.
                        int updatedIndex = viewState
                                .getSectionHeaderPosition(sectionIndex);
                        SegmentNode2 aHeaderNode = viewState
                                .getNodeAt(updatedIndex);

                        if (aHeaderNode.visible)
                        {
                            ContainerWidget cwnd = aHeaderNode.font;

                            if (cwnd == null)
                            {
                                // A header without a template is a plain title string and gets a
                                // TextView from createSectionView.
                                view = createSectionView(
                                        aHeaderNode);
                            }
                            else
                            {
                                ContainerWidget headerTemplate = (ContainerWidget) cwnd;

                                ContainerWidget headerclonebox = (ContainerWidget) headerTemplate
                                        .setWidgetName(CollectionView.this);
                                headerclonebox.setTable(
                                        LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                                        aHeaderNode.properties);

                                // handle imageAttached

                                markImageAttached(headerclonebox);

                                // A null holder makes bindRowData write straight into the header
                                // clone.
                                bindRowData(null, ((LuaTable) aHeaderNode.value).map,
                                        headerclonebox);
                                view = headerclonebox.getWidget();

                                if (view instanceof FlexLayout)
                                {
                                    ((FlexLayout) view)
                                            .setTemplate(true);
                                    // Outside reordering, the header's height is fixed to the
                                    // recycler view's measured height.
                                    if (!viewState.reorderable)
                                    {
                                        ((FlexLayout) view).setFixedHeight(recyclerView
                                                .getMeasuredHeight());
                                    }
                                }

                                // Applying skin

                                Skin templateSkin = resolveDefaultSkin(
                                        (LuaTable) aHeaderNode.value);
                                // The skin comes from the header template first; then the model's
                                // header skin, used only when it yields a ClipPathDrawable; and
                                // otherwise a blue-to-white vertical gradient.
                                if (templateSkin == null)
                                {
                                    Skin skinOnSection = viewState.headerTemplate;

                                    if (skinOnSection != null)
                                    {
                                        Drawable drawable = skinOnSection
                                                .getDrawable(true);
                                        if (drawable instanceof ClipPathDrawable)
                                        {
                                            view.setBackgroundDrawable(
                                                    (ClipPathDrawable) drawable);
                                        } else {
                                            view.setBackgroundDrawable(null);
                                        }
                                    } else {
                                        int[] colors = new int[]
                                                { Color.BLUE, Color.WHITE };
                                        float positions[] = new float[]
                                                { 0.0f, 1.0f };
                                        ClipPathDrawable cp = new ClipPathDrawable(
                                                180, colors, positions);
                                        view.setBackgroundDrawable(cp);
                                    }
                                } else {
                                    view.setBackgroundDrawable(templateSkin.createDrawable());
                                }
                            }
                        }

                        if (view != null)
                        {
                            // An Integer tag marks a docked header.
                            // RowClickHandler.buildRowContext reads such a tag as an absolute
                            // index, where regular rows carry a RowHolder tag.
                            view.setTag(new Integer(sectionIndex));
                        }

                    }
                    return view;
                }

                @Override
                public int getHeaderIndex(int rowIndex)
                {
                    return viewState
                            .getSectionHeaderPosition(rowIndex);
                }

            };
        }
        recyclerView.setDockingListener(dataHost);
    }

    /**
     * Inserts script section tables before sectionIndex, or appends them when it is -1 or past the
     * end. Every non-empty table needs a second element holding the rows. The adapter position
     * just after the preceding section's last row, plus its footer, is computed first. Headers,
     * rows and footers all count toward the inserted range.
     */
    private void addSections(Vector sectionsToAdd, int sectionIndex, LuaTable rowAnimationObj) {
        int sectionsCount = sectionsToAdd.size();
        sections.ensureCapacity(sectionsCount);
        int noOfRowsAdded = 0;
        int position = 0;

        int noOfSections = sections.size();
        if ( noOfSections > 0 ) {
            int lastRowIndex = -1;
            int tempSecIndex;
            if ( sectionIndex == -1 || sectionIndex >= noOfSections) {
                tempSecIndex = noOfSections - 1; // This case for add a section at last;
                sectionIndex = tempSecIndex + 1;
            }
            else { // insert the new sections before the given section
                tempSecIndex = sectionIndex - 1;
            }
            if(tempSecIndex >= 0) {
                // get the absolute index of last row in section
                SectionData sectionAtIndex = sections.get(tempSecIndex);
                Vector<RowNodeHolder> rowList = sectionAtIndex.rows;
                if(rowList != null) {
                    lastRowIndex = rowList.size() - 1;
                }
                // For example, if toAbsoluteIndex returns 3 for the last row and the section has a
                // footer, the new sections start at position 5.
                position = viewState.toAbsoluteIndex(tempSecIndex,lastRowIndex);
                // The footer of the section before the insert point is counted here.
                // if it has a footer,we need to add one more to give space for footer
                position += sectionAtIndex.footer != null ? 1 : 0;
                position++;// As postion is index we need to add one more to provide next available position
            }
        } else {
            sectionIndex = noOfSections;
        }

        if (position < 0) {
            position = 0;
        }


        for (int i = 0; i < sectionsCount; i++) {
            LuaTable section = (LuaTable) sectionsToAdd.elementAt(i);
            // Empty section tables are skipped, and they do not advance the insertion index.
            if (section.list.size() == 0) {
                continue;
            }


            SectionData sectionInfo;
            Object sectionHeader = section.list.get(0);
            if (sectionHeader instanceof String
                    || sectionHeader instanceof LuaTable && ((LuaTable) sectionHeader).map.size() > 0) {
                Object sectionData = sectionHeader;
                int rowViewType = 0;
                SegmentNode2 sectionNodeInfo = new SegmentNode2();
                LuaTable accessConfig = null;
                // A string header is a plain title with the shared "title" view type. Its third
                // element is read as an accessibility table here, and the same element is examined
                // again below as a footer.
                if (sectionHeader instanceof String) {
                    rowViewType = registerViewType("title", sectionNodeInfo);
                    // accept optional LuaTable accessibility config
                    if (section.list.size() > 2) {
                        Object accessibilityConfig = section.list.get(2);
                        if (accessibilityConfig instanceof LuaTable) {
                            accessConfig = (LuaTable) accessibilityConfig;
                        }
                    }

                    noOfRowsAdded++;
                } else if (sectionHeader instanceof LuaTable && ((LuaTable) sectionHeader).map.size() > 0) {
                    Hashtable sectionHeaderdata = ((LuaTable) sectionHeader).map;
                    LuaContainer hdrTemplate = getSectionHeaderTemplate(sectionHeaderdata);
                    accessConfig = getAccessibilityConfig(sectionHeaderdata, hdrTemplate);
                    rowViewType = registerViewType(hdrTemplate, sectionNodeInfo);
                    sectionNodeInfo.font = hdrTemplate;
                    if (hdrTemplate instanceof FlexContainer2) {
                        // The second callback flag of the header template becomes the node's
                        // selected value.
                        Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(hdrTemplate);
                        boolArray[0].booleanValue();
                        sectionNodeInfo.selected = boolArray[1];
                    }
                    noOfRowsAdded++;
                }

                sectionNodeInfo.visible = true;
                sectionNodeInfo.value = sectionData;
                sectionNodeInfo.type = rowViewType;
                sectionNodeInfo.layout = buildSectionInfo(sectionData);
                sectionNodeInfo.properties = accessConfig;
                applyRowAnimation(sectionNodeInfo, rowAnimationObj);
                sectionInfo = new SectionData(sectionNodeInfo);
            } else {
                sectionInfo = new SectionData();
            }

            // The rows element must be a LuaTable, or the cast throws; an element that is present
            // but empty adds no rows.
            Object sectiondata = section.list.get(1);
            if (sectiondata != null) {
                noOfRowsAdded += addRowsToSection(((LuaTable) sectiondata).list, sectionInfo, rowAnimationObj);
            }

            if (section.list.size() > 2) {
                Object sectionFooter = section.list.get(2);
                if (sectionFooter instanceof LuaTable && ((LuaTable) sectionFooter).map.size() > 0) {
                    SegmentNode2 sectionFooterNodeInfo = new SegmentNode2();
                    Hashtable sectionFooterData = ((LuaTable) sectionFooter).map;
                    LuaContainer ftrTemplate = getSectionFooterTemplate(sectionFooterData);
                    LuaTable accessConfig = getAccessibilityConfig(sectionFooterData, ftrTemplate);
                    int rowViewType = registerViewType(ftrTemplate, sectionFooterNodeInfo);
                    sectionFooterNodeInfo.font = ftrTemplate;
                    noOfRowsAdded++;

                    sectionInfo.setFooter(sectionFooterNodeInfo);
                    sectionFooterNodeInfo.enabled = true;
                    sectionFooterNodeInfo.value = sectionFooter;
                    sectionFooterNodeInfo.type = rowViewType;
                    sectionFooterNodeInfo.layout = buildSectionInfo(sectionFooter);
                    sectionFooterNodeInfo.properties = accessConfig;

                    applyRowAnimation(sectionFooterNodeInfo, rowAnimationObj);
                }
            }
            // Each section goes in at the running index, which is then advanced, so the sections
            // keep their order.
            sections.add(sectionIndex, sectionInfo);
            sectionIndex++;
        }

        // Scroll-offset and adapter updates run only when widgetState equals KONY_WIDGET_RESTORE.
        // Otherwise only the model changes.
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Once data has been populated, the docked header provider is rebuilt so it sees the
            // new section boundaries.
            if (dataPopulated == true) {
                detachViewProvider();
                refreshLayout();
            }
            // The layout manager is told about the insertion before the adapter.
            viewUpdater.setScrollOffset(position, noOfRowsAdded);
            adapter.notifyItemRangeInserted(position, noOfRowsAdded);
        }
    }

    /**
     * Appends flat rows to the last section, creating a section when none exists. For example, if
     * the last existing row sits at absolute index 3, the adapter is told that rows were inserted
     * from position 4; with no sections it is told position 0.
     */
    private void appendRows(Vector rowData, LuaTable rowAnimationObj) {
        int noOfSections = sections.size();
        int position = 0;

        SectionData sectionInfo;
        if (noOfSections == 0) {
            sectionInfo = new SectionData();
            sections.add(sectionInfo);
        } else {
            int sectionIndex = noOfSections - 1;
            sectionInfo = sections.get(sectionIndex);
            position = position + viewState.toAbsoluteIndex(sectionIndex, sectionInfo.rows.size() - 1);
        }
        int noOfRowsAdded = 0;
        noOfRowsAdded += addRowsToSection(rowData, sectionInfo, rowAnimationObj);


        if (widgetState == KONY_WIDGET_RESTORE) {
            if (dataPopulated == true) {
                detachViewProvider();
            }
            viewUpdater.setScrollOffset(position, noOfRowsAdded);
            adapter.notifyItemRangeInserted(noOfSections == 0 ? 0 : position + 1, noOfRowsAdded);
        }
    }

    /**
     * Returns the number of rows actually added, because rows with an empty map are skipped. For
     * example, 5 tables of which 1 is empty add 4 rows, and callers use that count for the adapter
     * range.
     */
    private int addRowsToSection(Vector rowsData, SectionData sectionInfo, LuaTable rowAnimationObj) {

        int noOfRows = rowsData.size();

        Vector<RowNodeHolder> sectionRows = sectionInfo.rows;
        if (sectionRows == null) {
            sectionRows = new Vector<RowNodeHolder>(noOfRows);
            sectionInfo.rows = sectionRows;
        }

        int noOfAddedRowsIntoSection = 0;
        for (int i = 0; i < noOfRows; i++) {
            SegmentNode2 rowNodeInfo = null;
            LuaTable data = (LuaTable) rowsData.elementAt(i);
            if (data.map.size() == 0) {
                continue;
            }

            rowNodeInfo = new SegmentNode2();

            Hashtable rowdata = data.map;
            LuaContainer rowTemplate = resolveRowTemplate(rowdata);
       /* Accessibility config can be set using following precedence order
        * 1) Row data, 2) Row template */
            LuaTable rowAccessibilityInfo = null;
            if (rowTemplate != null)
                rowAccessibilityInfo = getAccessibilityConfig(rowdata, rowTemplate);

            // Rows sharing a template share a view type, so the recycler can reuse their views for
            // each other.
            rowNodeInfo.type = registerViewType(rowTemplate, rowNodeInfo);
            rowNodeInfo.font = rowTemplate;
            // The second callback flag of a FlexContainer2 template sets the node's selected flag.
            if (rowTemplate instanceof FlexContainer2) {
                Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(rowTemplate);
                boolArray[0].booleanValue();
                rowNodeInfo.selected = boolArray[1];

            }

            rowNodeInfo.value = data;
            rowNodeInfo.properties = rowAccessibilityInfo;
            rowNodeInfo.layout = buildRowInfo(data);

            applyRowAnimation(rowNodeInfo, rowAnimationObj);

            RowNodeHolder iRowInfo;
            iRowInfo = new RowNodeHolder(rowNodeInfo);

            sectionRows.add(iRowInfo);
            noOfAddedRowsIntoSection++;
        }
        return noOfAddedRowsIntoSection;
    }

    private int registerViewType(Object viewType, SegmentNode2 aTemplateNode) {
        // Uses ArrayList.indexOf, which compares with equals, so an already registered object gets
        // its earlier index back. For a new type, the first node that uses it is cached in the
        // model.
        int viewTypeIndex = sectionList.indexOf(viewType);
        if (viewTypeIndex == -1) {
            sectionList.add(viewType);
            viewTypeIndex = sectionList.size() - 1;
            if(viewState != null)
                viewState.viewTypeCache.put(viewTypeIndex, aTemplateNode);
        }
        return viewTypeIndex;
    }


    /* returns accessibility table configure on row template or row data.
    * Row data config has highest precedence. Returns null if there is no configuration
    * present. */
    private LuaTable getAccessibilityConfig(Hashtable rowData, LuaContainer rowTemplate) {
        // Without a template the result is null, even when the row data carries its own
        // accessibility table.
        if (rowTemplate == null)
            return null;

        Object accConfig = rowData.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accConfig != null && accConfig instanceof LuaTable) {
            return (LuaTable) accConfig;
        }

        accConfig = rowTemplate.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accConfig != LuaNil.nil && accConfig instanceof LuaTable) {

            return (LuaTable) accConfig;
        }

        return null;
    }

    private void addRowsAndRefresh(Vector rowData, LuaTable rowAnimationObj) {
        // With headers, the data is appended as whole sections; otherwise as flat rows. New
        // per-row templates then join the parent scope.
        if (viewState.showHeadersFooters) {
            addSections(rowData, -1, rowAnimationObj);
        } else {
            appendRows(rowData, rowAnimationObj);
        }
        updateTemplateWidgets();
    }

    /**
     * The whole templateWidgets list is handed to CommonUtil.addToParentScope on every call.
     */
    private void updateTemplateWidgets() {
        if (templateWidgets == null || templateWidgets.isEmpty()) {
            return;
        }
        CommonUtil.addToParentScope(this, templateWidgets);
    }


    private void removeTemplatesFrom(int fromIndex) {
        // Copies the templates from fromIndex to the end into a new list before handing them to
        // CommonUtil.addToParentScope.
        if (templateWidgets == null || templateWidgets.isEmpty()) {
            return;
        }
        ArrayList<LuaWidget> templateList = new ArrayList<LuaWidget>(templateWidgets.subList(fromIndex, templateWidgets.size()));
        CommonUtil.addToParentScope(this, templateList);
    }

    protected KonySkin resolveRowSkin(LuaTable data) {
        // A "template" entry must be a LuaContainer, or the cast throws. Without one, fallbackTemplate is
        // used.
        Object template = data.map.get("template");
        LuaContainer rowTemplate;
        if (template != null)
            rowTemplate = (LuaContainer) template;
        else
            rowTemplate = fallbackTemplate;
        if (rowTemplate == null)
            return null;
        Object skin = rowTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil)
            return SkinConverter.convert(skin);
        return null;
    }

    protected KonySkin resolveDefaultSkin(LuaTable data) {
        // Header counterpart of resolveRowSkin. A "template" entry must be a LuaContainer, and
        // sectionHeaderTemplate is the default.
        Object template = data.map.get("template");
        LuaContainer hdrTemplate;
        if (template != null)
            hdrTemplate = (LuaContainer) template;
        else
            hdrTemplate = sectionHeaderTemplate;
        if (hdrTemplate == null)
            return null;
        Object skin = hdrTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil)
            return SkinConverter.convert(skin);
        return null;
    }

    private MetaInfo buildSectionInfo(Object data) {
        // A plain string header has no meta info and gives null. For a table, metainfo is read
        // first, then metaInfo. Without either, the header template's skin is used. A metainfo
        // value that is not a table throws LuaError 9999.
        MetaInfo rowInfo = null;
        if (!(data instanceof LuaTable)) {
            return rowInfo;
        }
        LuaTable hdrData = ((LuaTable) data);
        Object value = hdrData.getTable("metainfo");
        if (value == LuaNil.nil) {
            value = hdrData.getTable("metaInfo");
        }
        if (value == LuaNil.nil || value == null) {
            KonySkin hdrTemplateSkin = resolveDefaultSkin(hdrData);
            rowInfo = new MetaInfo();
            rowInfo.widget = hdrTemplateSkin;
        } else {
            if (value instanceof LuaTable) {
                rowInfo = new MetaInfo();
                LuaTable metainfo = (LuaTable) value;
                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    rowInfo.widget = SkinConverter.convert(skin);
                } else {
                    rowInfo.widget = resolveDefaultSkin(metainfo);
                }
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }

        }
        return rowInfo;
    }

    private MetaInfo buildRowInfo(LuaTable data) {
        // Rows are selectable by default. A selectable value may be a Boolean or a string compared
        // case-insensitively with "true", so "TRUE" counts. The skin comes from metainfo, or else
        // from the row template. The label ends up as defaultIdentifier, or null when that is
        // unset. A metainfo value that is not a table throws LuaError 9999.
        MetaInfo rowInfo;
        Object value = data.getTable("metainfo");
        if (value == LuaNil.nil) {
            value = data.getTable("metaInfo");
        }
        if (value == LuaNil.nil) {
            KonySkin templateSkin = resolveRowSkin(data);
            rowInfo = new MetaInfo();
            rowInfo.active = true;
            rowInfo.widget = templateSkin;

            String identifier = null;
            if (defaultSkinName != null) {
                identifier = (String) defaultSkinName;
            }
            identifier = null;
            if (defaultIdentifier != null) {
                identifier = (String) defaultIdentifier;
            }
            rowInfo.label = identifier;
        } else {
            if (value instanceof LuaTable) {
                LuaTable metainfo = (LuaTable) value;

                // A metainfo table without keys holds the actual table at index 1
                if (metainfo.hashSize() == 0) {
                    metainfo = (LuaTable) metainfo.getTable(1.0);
                }

                rowInfo = new MetaInfo();
                rowInfo.active = true;
                Object clickable = metainfo.getTable("selectable");
                if (clickable != LuaNil.nil) {
                    if (clickable instanceof String) {
                        rowInfo.active = ((String) clickable).equalsIgnoreCase("true");
                    } else {
                        rowInfo.active = (Boolean) clickable;
                    }
                }
                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    rowInfo.widget = SkinConverter.convert(skin);
                } else {
                    rowInfo.widget = resolveRowSkin(data);
                }
                String identifier = null;
                if (defaultSkinName != null) {
                    identifier = (String) defaultSkinName;
                }
                identifier = null;
                if (defaultIdentifier != null) {
                    identifier = (String) defaultIdentifier;
                }
                rowInfo.label = identifier;
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }

        }
        return rowInfo;
    }

    /**
     * Removes count rows by taking rowIndex again and again, because later rows shift down after
     * each removal. For example, rowIndex 2 and count 3 on rows 0 to 5 remove the original rows 2,
     * 3 and 4. It stops early when the section runs out, and returns {absolute position of the
     * first removed row, or -1, number removed}.
     */
    public int[] removeRows(Vector<RowNodeHolder> sectionRows, int rowIndex, int sectionIndex, int count, LuaTable rowAnimationObj) {
        int removedRowsCnt = 0;
        int removedPosition = -1;
        for (int i = 0; i < count; i++) {
            if (rowIndex < 0 || rowIndex >= sectionRows.size()) {
                return new int[]{removedPosition, removedRowsCnt};
            }

            SegmentNode2 rowNodeInfo = sectionRows.get(rowIndex).rowNodeInfo;
            LuaContainer rowTemplate = rowNodeInfo.font;

            // A row-specific template leaves the parent scope and templateWidgets together with
            // its row.
            if (rowTemplate != null && rowTemplate != fallbackTemplate) {
                CommonUtil.removeFromParentScope(this, rowTemplate);
                if(templateWidgets != null)
                    templateWidgets.remove(rowTemplate);
            }

            SegmentNode2 iNode = sectionRows.get(rowIndex).rowNodeInfo;
            setRowAnimation(iNode, rowAnimationObj);
            if (i == 0) {
                // The position is taken before the first removal, while the row still exists in
                // the model.
                removedPosition = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
            }

            Object removedNode = sectionRows.remove(rowIndex);

            if (removedNode != null) {
                if (viewState.selectedNode == removedNode) {
                    viewState.selectedNode = null;
                }
                removedRowsCnt++;
            }
        }

        return new int[]{removedPosition, removedRowsCnt};
    }

    /**
     * Keeps the selection on the same section after a section is removed. Removing the selected
     * section clears the selection, and removing an earlier one shifts it down, for example from 4
     * to 3 when section 1 goes.
     */
    private void onSectionRemoved(int sectionIndex) {
        int selectedSectionIndex = viewState.selectedSection;
        if (selectedSectionIndex == sectionIndex) {
            viewState.selectedSection = -1;
            viewState.selectedRow = -1;
        } else if (selectedSectionIndex > sectionIndex) {
            selectedSectionIndex--;
            viewState.selectedSection = selectedSectionIndex;
        }
    }


    /**
     * Replaces rows by removing them and inserting the new ones at the same index. The replacement
     * is clipped to the rows that exist: 4 tables at row 3 of a 5-row section replace only 2 rows.
     * A start past the end only logs.
     */
    private void setRowData(LuaTable data, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        SectionData curSectionInfo = sections.get(sectionIndex);
        Vector<RowNodeHolder> curSectionRows = curSectionInfo.rows;
        int noOfRowsInSection = curSectionRows.size();
        if(rowIndex < noOfRowsInSection) {

            int replaceRowscnt = data.size();
            int rownum = rowIndex + replaceRowscnt;
            if (rownum > noOfRowsInSection) { // clamp to the rows present in the section
                replaceRowscnt = noOfRowsInSection - rowIndex;
                LuaTable datanew = new LuaTable();
                datanew.list = new Vector<Object>(data.list.subList(0, replaceRowscnt));
                data = datanew;
            }

            int[] pos = removeRowsFromSection(rowIndex, sectionIndex, replaceRowscnt, null);
            if (widgetState == KONY_WIDGET_RESTORE) {
                viewUpdater.setSize(pos[0], replaceRowscnt);
                adapter.notifyItemRangeRemoved(pos[0], replaceRowscnt);
            }

            // sectionCount is switched to 2 between the removal and the insertion, so the new rows
            // keep their animation in the row slot.
            sectionCount = 2;
            int addedRowsCnt = insertRowsIntoSection(data, rowIndex, sectionIndex, aRowAnimationObj);
            if (widgetState == KONY_WIDGET_RESTORE) {
                boolean reorderable = viewState.reorderable;
                int position = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
                if (position != -1) {
                    viewUpdater.setScrollOffset(position, addedRowsCnt);
                    adapter.notifyRowsInserted(sectionIndex, rowIndex, addedRowsCnt);
                }
            }
        }else{
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * aEndIndex is inclusive and is clipped to the section size. For example, 2 to 4 on 10 rows
     * removes 3 rows, and 2 to 20 removes rows 2 to 9. The selection is cleared when it falls
     * inside the range and moved up by the removed count when it lies below.
     */
    private int removeRowRange(Vector<RowNodeHolder> sectionRows, int aStartIndex, int aEndIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        int secRowCnt = sectionRows.size();
        int endIndexExclusive = aEndIndex + 1;
        if (endIndexExclusive > secRowCnt)
            endIndexExclusive = secRowCnt;
        List removeRows = sectionRows.subList(aStartIndex, endIndexExclusive);
        int removedRowscnt = removeRows.size();
        for (int j = 0; j < removedRowscnt; j++) {
            SegmentNode2 iNode = ((RowNodeHolder) removeRows.get(j)).rowNodeInfo;
            applyRowAnimation(iNode, aRowAnimationObj);
        }

        int selectedSectionIndex = viewState.selectedSection;
        if (selectedSectionIndex == sectionIndex) {
            int selectedRowIndex = viewState.selectedRow;
            if (selectedRowIndex >= aStartIndex && selectedRowIndex < endIndexExclusive) {
                viewState.selectedSection = -1;
                viewState.selectedRow = -1;
            } else if (selectedRowIndex >= endIndexExclusive) {
                selectedRowIndex -= removedRowscnt;
                viewState.selectedRow = selectedRowIndex;
            }

            if (viewState.rowSpacing == 1) {
                int prevSelIndex = viewState.indexOfNodeInRows(sectionRows, viewState.selectedNode);
                if (prevSelIndex != -1) {
                    viewState.selectedNode = null;
                }
            }
        }

        int rmRowPosition = viewState.toAbsoluteIndex(sectionIndex, aStartIndex);

        // Clearing the subList view removes the rows from the section Vector itself.
        removeRows.clear();

        if (widgetState == KONY_WIDGET_RESTORE) {
            // A position that cannot be mapped falls back to a full data-set refresh.
            if (rmRowPosition >= 0) {
                adapter.notifyRangeRemoved(rmRowPosition, removedRowscnt);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        return removedRowscnt;
    }

    /**
     * Applies the removal animation to the section's header node and its rows; the footer node is
     * not animated here.
     */
    private void removeSectionRows(SectionData aSectionData, LuaTable aRemoveRowAnimationObj) {
        SegmentNode2 iNode = aSectionData.header;
        if (iNode != null) { // For header rows
            applyRowAnimation(iNode, aRemoveRowAnimationObj);
        }
        //For section/rows
        Vector<RowNodeHolder> rows = aSectionData.rows;
        int rowCnt = rows.size();
        for (int j = 0; j < rowCnt; j++) {
            SegmentNode2 iRowNode = rows.get(j).rowNodeInfo;
            applyRowAnimation(iRowNode, aRemoveRowAnimationObj);
        }
    }

    /**
     * Only animates the removal of every section; clearing the list is left to the caller.
     */
    private void removeAllSections(LuaTable aRemoveRowAnimationObj) {
        int isectioncnt = sections.size();
        for (int r = 0; r < isectioncnt; r++) {
            SectionData iSectionData = sections.get(r);
            removeSectionRows(iSectionData, aRemoveRowAnimationObj);
        }
    }
    private BaseScrollManager scrollMgr = null;

    public interface Callback {}

    /**
     * Inserts the non-empty tables at consecutive positions starting at rowIndex, or appends them
     * once the index reaches the end. A selection at or below each insertion slot moves down one
     * row per inserted row: with row 3 selected, inserting two rows at 2 moves it to 5.
     */
    private int insertRowsIntoSection(LuaTable rowsData, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        int noOfRows = rowsData.list.size();
        int noOfAddedRowsIntoSection = 0;
        Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sections.get(sectionIndex).rows;
        for (int i = 0; i < noOfRows; i++) {
            LuaTable data = (LuaTable) rowsData.list.elementAt(i);
            if (data.map.size() == 0) {
                continue;
            }
            SegmentNode2 rNode = new SegmentNode2();
            Hashtable rowdata = data.map;

            LuaContainer rowTemplate = resolveRowTemplate(rowdata);
            LuaTable rAcccessibilityConfigTable = null;

            if (rowTemplate != null) {
                rAcccessibilityConfigTable = getAccessibilityConfig(rowdata, rowTemplate);
            }

            rNode.type = registerViewType((Object) rowTemplate, rNode);
            rNode.font = rowTemplate;
            if (rowTemplate instanceof FlexContainer2) {
                boolean clickable = false;
                Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(rowTemplate);
                clickable = boolArray[0];
                rNode.selected = boolArray[1];
            }

            rNode.value = data;
            rNode.properties = rAcccessibilityConfigTable;
            rNode.layout = buildRowInfo(data);

            applyRowAnimation(rNode, aRowAnimationObj);

            RowNodeHolder iRowInfo = new RowNodeHolder(rNode);
            if (rowIndex < sectionRows.size()) {
                ((Vector) sectionRows).add(rowIndex, iRowInfo);
            } else {
                ((Vector) sectionRows).add(iRowInfo);
            }
            rowIndex++;
            noOfAddedRowsIntoSection++;
            //update selected row if needed
            if (viewState.selectedSection == sectionIndex) {
                int selectedRowIdx = viewState.selectedRow;
                if (selectedRowIdx >= rowIndex - 1) {
                    viewState.selectedRow = ++selectedRowIdx;
                }
            }
        }
        return noOfAddedRowsIntoSection;
    }

    /**
     * Replaces all data. Without widgetDataMap it throws before anything is cleared. Otherwise the
     * old rows are always cleared, so null or an empty list leaves the widget empty. The format
     * check picks sectioned or flat layout, and an animation argument that is not a table throws
     * LuaError 11001.
     */
    public void setData(LuaTable data, Object rowAnimationObj) {
        sectionCount = 2;
        KonyApplication.getInstance().log(0, "LuaCollectionView", "Setting data at SetData()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        clearSegment(null);
        if (data != null) {
            Vector rowdata = data.list;
            //if incoming data is empty just do not react
            if (rowdata.size() <= 0) {
                // An empty list returns before the stored data is reset to nil.
                return;
            }
            //if the incoming data is defining the container as sections(header/footers) then show headers/footers
            viewState.showHeadersFooters = hasRowContent(rowdata, 0);
            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            addRowsAndRefresh(rowdata, aRowAnimationObj);
        }
        // The raw data is not kept; getTable("data") rebuilds it from the nodes.
        super.setTable("data", LuaNil.nil);
    }

    /**
     * Appends rows or sections through addAll2, with animations in slot 0.
     */
    @Override
    public void removeValue(LuaTable data, Object rowAnimationObj) {
        sectionCount = 0;
        addAll2(data, rowAnimationObj);
    }

    /**
     * Inserts rows at a section/row position through addRowData, with animations in slot 0.
     */
    @Override
    public void setField(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 0;
        addRowData(data, rowIndex, sectionIndex, rowAnimationObj);
    }

    /**
     * Inserts sections through addSectionAt2, with animations in slot 0.
     */
    @Override
    public void insertAt(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 0;
        addSectionAt2(data, sectionIndex, rowAnimationObj);
    }


    /**
     * Clears every row, with the removal animation in slot 1, then reloads the view once the
     * widget is restored.
     */
    @Override
    public void add(Object rowAnimationObj) {
        sectionCount = 1;
        clearSegment(rowAnimationObj);
        if (widgetState == KONY_WIDGET_RESTORE) {
            reloadView();
        }
    }

    /**
     * A negative count is ignored without logging.
     */
    public void removeRows(int rowIndex, int sectionIndex, int count, Object rowAnimationObj) {
        sectionCount = 1;
        if (count < 0) {
            return;
        }
        removeRowsAt(rowIndex, sectionIndex, count, rowAnimationObj);
    }

    @Override
    public void setAt(int rowIndex, int sectionIndex, Object rowAnimationObj) {

    }

    /**
     * Full replacement with animations in slot 2.
     */
    @Override
    public void addEntry(LuaTable data, Object rowAnimationObj) {
        sectionCount = 2;
        setData(data, rowAnimationObj);
    }


    /**
     * Section removal with animations in slot 1.
     */
    public void removeSections(int sectionIndex, int count, Object rowAnimationObj) {
        sectionCount = 1;
        removeSections2(sectionIndex, count, rowAnimationObj);
    }


    @Override
    public void set(int sectionIndex, Object rowAnimationObj) {

    }

    /**
     * Row replacement through setRowDataAt, with animations in slot 2.
     */
    @Override
    public void replace(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 2;
        setRowDataAt(data, rowIndex, sectionIndex, rowAnimationObj);
    }


    /**
     * Section replacement through setSectionAt2, with animations in slot 2.
     */
    @Override
    public void replaceAt(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 2;
        setSectionAt2(data, sectionIndex, rowAnimationObj);
    }

    /**
     * Removes a row range. params[1] is the start row, params[2] the inclusive end row, params[3]
     * the section and params[4] an optional animation table. A section index out of range falls
     * back to section 0. A missing or unconvertible end means the section's last row. For example,
     * start 2 and end 4 on a 10-row section remove 3 rows and return 3.
     */
    @Override
    public int indexOf(final Object[] params) {
        int removedRowsCnt = 0, rowIndex = 0, numOfRows = 0, sectionIndex = 0;
        LuaTable aRowAnimationObj = null;
        final int paramscnt = params.length;
        // A start row that cannot be converted returns 0 without removing anything.
        if ((params[1] != null) && (params[1] != LuaNil.nil)) {
            final Object param = CommonUtil.getConvertedParamValue(params[1], 1);
            if (param == null) {
                return removedRowsCnt;
            }
            rowIndex = ((Double) param).intValue();
        }

        if (paramscnt >= 3) {
            if ((params[2] != null) && (params[2] != LuaNil.nil)) {
                final Object param = CommonUtil.getConvertedParamValue(params[2], 1);
                if (param != null) {
                    numOfRows = ((Double) param).intValue();
                } else {
                    numOfRows = -1; // to use default limit
                }
            } else {
                numOfRows = -1; // to use default limit
            }
            if (paramscnt >= 4) {
                if ((params[3] != null) && (params[3] != LuaNil.nil)) {
                    final Object param = CommonUtil.getConvertedParamValue(params[3], 1);
                    if (param != null) {
                        sectionIndex = ((Double) param).intValue();
                    }
                }

                if (paramscnt == 5) {
                    if ((params[4] != null) && params[4] instanceof LuaTable) {
                        aRowAnimationObj = (LuaTable) params[4];
                    } else {
                        // When exactly five parameters are given, the fifth must be a table, or
                        // LuaError 11001 is thrown.
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                }
            }
        }
        if (sections == null) {
            return removedRowsCnt;
        }
        if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        final SectionData sectionInfo = sections.elementAt(sectionIndex);
        final Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        final int rowscnt = sectionRows.size();
        if (paramscnt < 3 || numOfRows < 0) {
            numOfRows = rowscnt;
        }
        // A start past the end, or after the end index, removes nothing.
        if ((rowIndex < 0) || rowIndex >= rowscnt || rowIndex > numOfRows) {
            return removedRowsCnt;
        }
        if (numOfRows > rowscnt || numOfRows == (rowscnt - 1)) {
            numOfRows = rowscnt;
        }
        sectionCount = 1;
        removedRowsCnt = removeRowRange((Vector) sectionRows, rowIndex, numOfRows, sectionIndex, aRowAnimationObj);
        return removedRowsCnt;

    }


    @Override
    public void addAll(Object[] params) {

    }

    @Override
    public void put(Object widget, Object rowObj) {

    }

    @Override
    public LuaTable merge(LuaTable searchCriteriaTable, LuaTable config) {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public LuaTable copy() {
        return null;
    }

    @Override
    public LuaTable getSubTable(int startIndex, int length) {
        return null;
    }

    @Override
    public void insert(LuaTable data, int absoluteRowIndex) {
        KonyApplication.getInstance().log(0, "LuaCollectionView", "Enter addAt()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to add data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }

        if (sections.size() == 0) {
            SectionData sectionInfo = new SectionData();
            sectionInfo.rows = new Vector<>();
            sections.add(sectionInfo);
            viewState.showHeadersFooters = false;
        }

        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
        } else {
            sectionIndex = sections.size() - 1;
            final SectionData sectionInfo = sections.get(sectionIndex);
            rowIndex = sectionInfo.rows.size();
        }
        setField(data, rowIndex, sectionIndex, null);

    }

    @Override
    public void removeFrom(LuaTable data, int absoluteRowIndex) {
        KonyApplication.getInstance().log(0, "LuaCollectionView", "Enter setDataAt()");
        if (sections == null || sections.size() == 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        } else if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
            replace(data, rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }

    }

    @Override
    public void remove(int absoluteRowIndex) {
        KonyApplication.getInstance().log(0, "LuaCollectionView", "Enter removeAt()");
        if (sections == null) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
            setAt(rowIndex, sectionIndex, null);
        } else {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }

    }

    private void applyRowAnimation(SegmentNode2 aNode, LuaTable aRowAnimationObj) {
        setRowAnimation(aNode, aRowAnimationObj);
    }


    private void setRowAnimation(SegmentNode2 aNode, LuaTable aRowAnimationObj) {
        // Animation is stored only for nodes whose template is a FlexContainer2, and only when an
        // animation table is given.
        if (!(aNode.font instanceof FlexContainer2)) {
            return;
        }

        if (aRowAnimationObj == null) {
            return;
        }

        RowAdapter.RowHolder holder = null;
        if (aNode.view != null) {
            holder = (RowAdapter.RowHolder) aNode.view.getTag();
        }

        // sectionCount, set by the public entry point, chooses the node field and the holder
        // field: 0 goes to events and footerTable, 1 to styles and headerTable, 2 to children and
        // rowTable.
        if (sectionCount == 0) {
            aNode.index = 0;
            aNode.events = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.footerTable = aRowAnimationObj;
            }
        } else if (sectionCount == 1) {
            aNode.index = 1;
            aNode.styles = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.headerTable = aRowAnimationObj;
                //If row information is not set, go ahead and set it
                if (holder.rowData == null) {
                    // Slot 1 also gives the holder a {sectionIndex, itemIndex} context when it has
                    // none, using the holder's current adapter position.
                    LuaTable rowContext = new LuaTable();
                    int adaptorRowIndex = holder.getAdapterPosition();
                    int[] contextRowInfo = viewState.getSectionAndRowIndex(adaptorRowIndex);
                    if (contextRowInfo != null && contextRowInfo.length > 0) {
                        rowContext.setTable("sectionIndex", new Double(contextRowInfo[0]));
                        rowContext.setTable("itemIndex", new Double(contextRowInfo[1]));
                        holder.rowData = rowContext;
                    }
                }
            }
        } else if (sectionCount == 2) {
            aNode.index = 2;
            aNode.children = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.rowTable = aRowAnimationObj;
            }
        }
        // With no bound holder, updateRowAnimation is called with nulls.
        if (holder == null) {
            updateRowAnimation((RowAdapter.RowHolder) null, (SegmentNode2) null);
        } else {
            updateRowAnimation(holder, aNode);
        }
    }

    private void addAll2(LuaTable data, Object rowAnimationObj) {
        // Appends data in the current format. Sectioned and flat data cannot be mixed: a mismatch
        // is accepted only while no sections exist, in which case the incoming format is adopted,
        // and otherwise LuaError 9999 is thrown. An empty list returns without changes.
        KonyApplication.getInstance().log(0, "LuaCollectionView", "Enter addAll()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        Vector rowdata = data.list;
        if (rowdata.size() <= 0) {
            return;
        }
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        boolean isDataWithSections = hasRowContent(rowdata, 0);

        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        //If there are existing rows and the incoming data format (with or without header/footers) differs, fail
        boolean viewHasSections = viewState.showHeadersFooters;
        if ((viewHasSections && isDataWithSections) || (!viewHasSections && !isDataWithSections)) {
            addRowsAndRefresh(rowdata, aRowAnimationObj);
        } else {
            if (sections.size() == 0) {
                //if the incoming data is defining the container as sections(header/footers) then show headers/footers
                viewState.showHeadersFooters = isDataWithSections;
                addRowsAndRefresh(rowdata, aRowAnimationObj);
            } else {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                        + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    /**
     * Removes every row and resets the selection. A non-table animation argument throws LuaError
     * 11001 before anything changes. sectionKeys is emptied as well, so the next data load
     * collects the template ids again.
     */
    private void clearSegment(Object rowAnimationObj) {
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        sectionKeys.clear();
        resetSegmentState();
        int rowcount = 0, iSectionsCnt = 0, iRowsCnt = 0;

        if (sections != null && !sections.isEmpty()) {
            rowcount = viewState.getRowCount();
            removeAllSections(aRowAnimationObj);
            sections.clear();
            viewState.selectedNode = null;
            viewState.selectedSection = -1;
            viewState.selectedRow = -1;

        } else {
            // Since there is NO data currently set to this widget, showheaders will not be set.
            // modify the data table to contain empty data
            super.setTable("data", LuaNil.nil);
        }
        viewState.showHeadersFooters = false;

        // Both subtracted counts are 0, so the adapter is told that all previous rows were removed
        // from position 0, but only when there were rows and the widget is restored.
        iRowsCnt = rowcount - iSectionsCnt - iRowsCnt;
        if (widgetState == KONY_WIDGET_RESTORE && iRowsCnt > 0) {
            viewUpdater.resetLayout();
            adapter.notifyRowsRemoved(iSectionsCnt, iRowsCnt);
        }
    }

    /**
     * Checks the indices and the animation type, then removes rows. The layout manager and adapter
     * are told only when something was actually removed and the widget is restored.
     */
    private void removeRowsAt(int rowIndex, int sectionIndex, int count, Object aRowAnimationObj) {
        if (sections == null) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        LuaTable aRowAnimationData = null;
        if (aRowAnimationObj != null) {
            if (aRowAnimationObj instanceof LuaTable) {
                aRowAnimationData = (LuaTable) aRowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        if (sectionIndex < sections.size()) {
            int[] rmRowPosition;
            rmRowPosition = removeRowsFromSection(rowIndex, sectionIndex, count, aRowAnimationData);
            if (widgetState == KONY_WIDGET_RESTORE && rmRowPosition[0] >= 0) {
                viewUpdater.setSize(rmRowPosition[0], rmRowPosition[1]);
                adapter.notifyRowsRemoved(rmRowPosition[0], rmRowPosition[1]);
            }
        } else {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }

    /**
     * Accepts a row index inside the section and a count no larger than the section size;
     * otherwise it logs and returns {-1, 1}. The selection is adjusted only when removal happened.
     */
    private int[] removeRowsFromSection(int rowIndex, int sectionIndex, int count, LuaTable aRowAnimationObj) {
        final int[] removeRowPos = {-1, 1};
        final SectionData sectionInfo = sections.get(sectionIndex);
        final Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        if (rowIndex < (sectionRows.size()) && count <= (sectionRows.size())) {
            int[] removeRowPos1 = removeRows((Vector) sectionRows, rowIndex, sectionIndex, count, aRowAnimationObj);
            if (removeRowPos1[0] != (-1)) {
                // A selection inside the removed rows is cleared. A selection below them moves up
                // by the removed count. For example, removing 2 rows from row 3 turns 7 into 5.
                if (viewState.selectedSection == sectionIndex) {
                    // The existing comment's example: removing 2 rows from row 3 clears a
                    // selection at 3 or 4 and moves 7 to 5.
                    int selectedRowIdx = viewState.selectedRow;
                    if (selectedRowIdx >= rowIndex && selectedRowIdx < rowIndex + removeRowPos1[1]) {
                        viewState.selectedRow = -1;
                        viewState.selectedSection = -1;
                    } else if (selectedRowIdx >= rowIndex + removeRowPos1[1]) {
                        viewState.selectedRow = selectedRowIdx - removeRowPos1[1];
                    }
                }
            }
            return removeRowPos1;
        } else {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in" +
                    "  section " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
        return removeRowPos;
    }

    /**
     * Checks run in this order: data present, row index, section index, widgetDataMap, animation
     * type. sectionKeys is filled before the section index is checked. A section index past the
     * end only logs.
     */
    private void setRowDataAt(final LuaTable aRowsData, int rowIndex, int sectionIndex, final Object rowAnimationObj) {
        if (sections == null || sections.size() == 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        } else if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }

        if (sectionIndex < 0) {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }

        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        if (sectionIndex < sections.size()) {
            setRowData(aRowsData, rowIndex, sectionIndex, aRowAnimationObj);
        } else {
            KonyApplication.getInstance().log(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }

    /**
     * A row index past the end is clamped so the rows are appended: for example, index 10 on a
     * 3-row section inserts at 3. An empty widget first gets one flat section.
     */
    private void addRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.getInstance()
                    .log(
                            2,
                            "LuaCollectionView",
                            "Invalid row index to add data at: "
                                    + rowIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getInstance()
                    .log(
                            2,
                            "LuaCollectionView",
                            "Invalid section index to add data at: "
                                    + sectionIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        if (sections.size() == 0) {
            SectionData sectionData = new SectionData();
            sectionData.rows = new Vector<SegmentNode2>();
            sections.add(sectionData);
            viewState.showHeadersFooters = false;
        }

        if (sectionIndex < sections.size()) {
            int rowCnt = sections.get(sectionIndex).rows.size();
            if (rowIndex >= rowCnt) rowIndex = rowCnt;
            int addedRowsCnt = insertRowsIntoSection(data, rowIndex, sectionIndex, aRowAnimationObj);
            if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                int absRowIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
                viewUpdater.setScrollOffset(absRowIndex, addedRowsCnt);
                adapter.notifyRowsInserted(sectionIndex, rowIndex, addedRowsCnt);
            }
        } else {
            KonyApplication.getInstance()
                    .log(
                            2,
                            "LuaCollectionView",
                            "Invalid section index "
                                    + sectionIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }

    /**
     * Accepts indices from 0 up to the current section count, where the count itself means append.
     * Without widgetDataMap it throws. It also throws when flat data is already loaded, and after
     * success the widget is sectioned.
     */
    private void addSectionAt2(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        int templatesCountBefore = 00;
        int templatesCountAfter = 0;
        if (sectionIndex >= 0 && sectionIndex <= sections.size()) {
            if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
                throw new LuaError(
                        "widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
            }
            if (!viewState.showHeadersFooters && sections.size() > 0) {
                throw new LuaError(
                        "calling addSectionAt() on SegmentedUI2 having id '"
                                + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                                + "' is invalid if it is already set with data having no sections",
                        9999);
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError(
                            "Invalid type of arguments to Segment addSectionAt() method",
                            11001);
                }
            }

            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }

            viewState.showHeadersFooters = true;
            if (templateWidgets != null) {
                templatesCountBefore = templateWidgets.size();
            }
            addSections(data.list, sectionIndex, aRowAnimationObj);
            if (templateWidgets != null) {
                templatesCountAfter = templateWidgets.size();
            }
            // Templates added while the sections were being inserted are passed to
            // removeTemplatesFrom, starting at the list size recorded beforehand.
            if (templatesCountBefore != templatesCountAfter){
                removeTemplatesFrom(templatesCountBefore);
            }
            // The selected section moves down by the number of incoming tables, empty ones
            // included: with section 2 selected, inserting 2 sections at 1 makes it 4.
            if (viewState.selectedSection >= sectionIndex) {
                viewState.selectedSection += data.list.size();
            }
        } else {
            KonyApplication.getInstance()
                    .log(
                            0,
                            "LuaCollectionView",
                            "Invalid sectionIndex: " + sectionIndex + " to add section at");
        }
    }

    /**
     * Replaces sections by removing them and inserting the new ones at the same index. The
     * replacement is clipped to the sections that exist: 3 tables at index 2 of 4 sections replace
     * only 2. The removal gets no animation, and sectionCount is set to 2 between the two steps so
     * the inserted sections keep their animation in the row slot.
     */
    private void setSectionAt2(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            if (!viewState.showHeadersFooters && sections.size() > 0) {
                throw new LuaError(
                        "calling setSectionAt() on SegmentedUI2 having id '"
                                + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                                + "' is invalid if it is already set with data having no sections",
                        9999);
            }
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError(
                            "Invalid type of arguments to Segment setSectionAtAPI() method",
                            11001);
                }
            }
            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }
            int sectioncnt = sections.size();
            int replaceSectioncnt = data.size();
            // Clip the replacement to the sections that exist
            if (sectionIndex + replaceSectioncnt > sectioncnt) {
                replaceSectioncnt = sectioncnt - sectionIndex;
                LuaTable datanew = new LuaTable();
                datanew.list = new Vector(data.list.subList(0, replaceSectioncnt));
                data = datanew;
            }
            removeSections2(sectionIndex,replaceSectioncnt,null);
            sectionCount = 2;
            addSectionAt2(data, sectionIndex, aRowAnimationObj);

        } else {
            KonyApplication.getInstance()
                    .log(
                            0,
                            "LuaCollectionView",
                            "Invalid sectionIndex: " + sectionIndex + " to set section at");
        }
    }

    private void removeSections2(int sectionIndex, int count, Object rowAnimationObj) {
        // count may not exceed the total number of sections. Within that limit, removal stops
        // early once the index runs past the end.
        if (sectionIndex < 0 || sectionIndex >= sections.size() || count <= 0 || count > sections.size()) {
            return;
        }
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }

        ArrayList<LuaWidget> boxes = null;
        int removedPosition = 0;
        int removedItemCount = 0;
        for (int i = 0; i < count; i++) {
            if (sectionIndex >= 0 && sectionIndex < sections.size()) {
                // The start position is taken with row -1 before the first section is removed.
                if (i == 0) removedPosition = viewState.toAbsoluteIndex(sectionIndex, -1);
                SectionData removedSection = sections.get(sectionIndex);
                removeSectionRows(removedSection, aRowAnimationObj);

                SegmentNode2 headerNode = removedSection.header;
                if (headerNode != null) {
                    com.solvavo.api.ui.LuaContainer headerTemplateBox = headerNode.font;
                    // Section-specific header and footer templates leave the parent scope and
                    // templateWidgets together with their section.
                    if (headerTemplateBox != null && headerTemplateBox != sectionHeaderTemplate) {
                        boxes = new ArrayList<LuaWidget>();
                        boxes.add(headerTemplateBox);
                        if (templateWidgets != null) {
                            templateWidgets.remove(headerTemplateBox);
                        }
                    }
                }

                SegmentNode2 footerNode = removedSection.footer;
                if (footerNode != null) {
                    com.solvavo.api.ui.LuaContainer footerTemplateBox = footerNode.font;
                    if (footerTemplateBox != null && footerTemplateBox != sectionFooterTemplate) {
                        if (boxes == null) {
                            boxes = new ArrayList<LuaWidget>();
                        }
                        boxes.add(footerTemplateBox);
                        if (templateWidgets != null) {
                            templateWidgets.remove(footerTemplateBox);
                        }
                    }
                }

                if (boxes != null) {
                    CommonUtil.removeFromParentScope(this, boxes);
                }

                if (viewState.rowSpacing == 1) {
                    int prevSelIndex =
                            viewState.indexOfNodeInRows(removedSection.rows, viewState.selectedNode);
                    if (prevSelIndex != -1) {
                        viewState.selectedNode = null;
                    }
                }
                sections.remove(sectionIndex);
                onSectionRemoved(sectionIndex);

                // Counts the adapter items that went away: for example, a header, 4 rows and no
                // footer make 5.
                removedItemCount += (removedSection.header != null ? 1 : 0)
                        + removedSection.rows.size() + (removedSection.footer != null ? 1 : 0);
            }
        }
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            viewUpdater.setSize(removedPosition, removedItemCount);
            adapter.notifyRowsRemoved(removedPosition, removedItemCount);
        }
    }

    @Override
    public LuaTable a() {
        return null;
    }

    @Override
    public LuaTable d() {
        return null;
    }

    @Override
    public void c(Object[] params) {}

    private void resetSegmentState() {}

    /**
     * Rows are cleared only when the widget is restored.
     */
    protected void detachAdapter() {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            SegmentRowAdapter rowAdapter = adapter;
            if (rowAdapter != null) rowAdapter.clearRows();
        }
    }

    /**
     * The property is stored in every state, and applied to the view only when the widget is
     * restored.
     */
    @Override
    public void setVisibility(boolean visibility) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(getRetainSpaceVisibility(visibility));
        }
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
    }

    @Override
    public void setEnabled(boolean isEnabled) {}

    @Override
    public void setFontColor(Object[] params) {}

    @Override
    public void setFocus() {}

    @Override
    public View getWidget() {
        // While the widget is still backed up, initProperties builds the view and applies all
        // stored properties before the recycler view is attached.
        View h1 = h;
        if (h1 != null) return h1;

        // the widget is still backed up, so restore its properties first
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            initProperties();
        }
        recyclerView.attach();
        h = recyclerView.asView();
        return h;
    }

    @Override
    public void setWeight() {}

    @Override
    public LuaWidget getParent() {
        return s;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Object getProperty(String propertyID) {
        Object param = super.getTable(propertyID);
        return param;
    }

    @Override
    public Hashtable getProperties() {
        // Lists the properties that take a skin table: skin, sectionHeaderSkin and
        // sectionFooterSkin.
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();
        propertyHash.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
        propertyHash.put("sectionHeaderSkin", "table");
        propertyHash.put("sectionFooterSkin", "table");
        return propertyHash;
    }

    @Override
    public LuaWidget getChildWidget(String childID) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "CollectionView";
    }

    @Override
    public String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {}

    @Override
    public void handleOrientationChange(int orientation) {
        // A backed-up widget has no view to adjust.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) return;

        Object param;
        // Padding and margins are converted to pixels again, then the layout properties and height
        // are reapplied.
        param = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if (param != null && param != LuaNil.nil) {
            recyclerView.setPadding(convertPaddingToPixels(param, s));
        }

        param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if (param != null && param != LuaNil.nil) {
            recyclerView.setMargins(convertMarginsToPixels(param, s));
        }
        refreshLayoutProperties();
        setHeight();
    }

    /**
     * Protected so a subclass can supply a different click resolver, which every bound widget then
     * receives.
     */
    protected ClickedRowResolver createEventListener() {
        return new RowClickHandler();
    }

    private WidgetDataChangeListener createDataChangeListener() {
        return new WidgetDataListener();
    }

    private RowTemplateListener createTemplateTouchListener() {
        return new FlexLayoutListener();
    }

    // applies the metadata values to the widget
    private void applyMetadata(LuaTable widget, LuaTable metadata) {
        // The visible and isVisible keys both set isVisible, and an i18n key sets the label to the
        // localised string. JSNull stores null; any other key is copied as given.
        Enumeration<Object> keys = metadata.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            key = ((String) key).intern();
            if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_ISVISIBLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_ENABLE) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_ENABLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_LABEL,
                        I18nManager.getInstance(KonyMain.getAppContext())
                                .getLocalizedString(new Object[] {metadata.getTable(key)}));
            } else {
                Object value = metadata.getTable(key);
                if (value == JSNull.jsNull) {
                    widget.setTable(key, null);
                } else {
                    widget.setTable(key, value);
                }
            }
        }
    }

    /**
     * Builds the text view used for string section headers. The node's value must be a String. The
     * title is also used as the default for the accessibility description.
     */
    protected View createSectionView(SegmentNode2 aSectionNode) {
        TextView view = new TextView(recyclerView.getContext());
        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(" ");
        applySectionTitleStyle(view);
        if (aSectionNode != null) {
            String secTitle = (String) aSectionNode.value;
            view.setText(secTitle);
            view.setContentDescription(getAccessibilityText(aSectionNode.properties, secTitle));
        }
        view.setBackgroundDrawable(createSectionBackground());
        return view;
    }

    /**
     * Without a header skin the title is bold sans-serif white text sized by getScreenPixels(10).
     */
    private void applySectionTitleStyle(TextView titleView) {
        com.solvavo.api.ui.KonySkin skin = viewState.headerTemplate;
        if (skin != null) {
            skin.applySkin(titleView);
        } else {
            titleView.setTextSize(com.solvavo.api.ui.KonySkin.getScreenPixels(10));
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * A header skin counts only when it yields a ClipPathDrawable; without a skin, a blue-to-white
     * vertical gradient is used.
     */
    private Drawable createSectionBackground() {
        com.solvavo.api.ui.KonySkin skin = viewState.headerTemplate;
        Drawable drawable;
        if (skin != null) {
            Drawable dr = skin.generateCustomDrawable(true);
            if (dr instanceof ClipPathDrawable) {
                drawable = (ClipPathDrawable) dr;
            } else {
                drawable = null;
            }
        } else {
            drawable =
                    new ClipPathDrawable(
                            180, new int[] {0xFF0000FF, 0xFFFFFFFF}, new float[] {0.0f, 1.0f});
        }
        return drawable;
    }

    /**
     * Keeps one clone per adapter view type for measuring. The first request for a type clones the
     * node's template, and later requests reuse that clone.
     */
    private com.solvavo.api.ui.LuaContainer getRecycledTemplate(int position, SegmentNode2 node) {
        com.solvavo.api.ui.LuaContainer scrapContainer;
        if (eventCache == null) {
            eventCache = new Hashtable<Integer, Object>();
        }

        int viewType = adapter.getItemViewType(position);
        Object scrapTemp = eventCache.get(viewType);

        if (scrapTemp != null) {
            scrapContainer = ((com.solvavo.api.ui.LuaContainer) scrapTemp);
        } else {
            scrapContainer = ((com.solvavo.api.ui.LuaContainer) node.font.createClone(null));
            eventCache.put(viewType, scrapContainer);
        }
        return scrapContainer;
    }

    /**
     * Resets the measuring clone to the node's template, applies the row's metadata for the
     * template itself, then clears flexParams so setFlexLayoutParams computes them again for this
     * row.
     */
    protected FlexLayout.FlexLayoutParams getItemLayoutParams(int adaptorPosition) {
        SegmentNode2 node = viewState.getNodeAt(adaptorPosition);
        com.solvavo.api.ui.LuaContainer clonebox = getRecycledTemplate(adaptorPosition, node);
        Hashtable data = ((LuaTable) node.value).map;
        String templateId = (String) clonebox.getTable(LuaWidget.ATTR_WIDGET_ID);
        clonebox.resetFlexParams(node.font);
        Object datavalue = data.get(templateId);
        if (datavalue instanceof LuaTable) {
            LuaTable metadatavalue = (LuaTable) datavalue;
            applyMetadata(clonebox, metadatavalue);
        }
        clonebox.flexParams = null;
        clonebox.setFlexLayoutParams();
        return clonebox.flexParams;
    }

    /**
     * Binds one row's data into its clone: the holder's clone, or the given template when the
     * holder is null. For each known widget id, when reset tracking exists the widget is first
     * reset to the template. The mapped value is then applied: a table as metadata, or a plain
     * value on the default property. Finally the template's own metadata is applied and a
     * data-change holder is created for the row when a holder exists.
     */
    protected void bindRowData(
            SegmentRowAdapter.RowHolder holder, Hashtable data, com.solvavo.api.ui.LuaContainer rowTemplate) {
        com.solvavo.api.ui.LuaContainer clonebox = rowTemplate;
        if (holder != null) clonebox = holder.cloneBox;
        clonebox.inBindState = true;
        clonebox.setWidgetInSegUIEventListener(rowLayout, clonebox);

        Hashtable widgetdatamap = widgetDataMap.map;
        Object childwidget;

        // bind the data to each mapped widget of the template
        for (String widgetid : sectionKeys) {
            childwidget = clonebox.getTable(widgetid);
            if (childwidget == null || childwidget == LuaNil.nil) {
                continue;
            }
            LuaTable child = (LuaTable) childwidget;
            LuaWidget widget = (LuaWidget)child;
            widget.inBindState = true;
            // only when dynamic skinning is applied on the widget,reset the
            // properties.
            if (propertiesByType != null) {
                Object templatewidget = rowTemplate.getTable(widgetid);
                if (templatewidget != null && templatewidget != LuaNil.nil) {
                    LuaWidget.SegUISupportedWidgetType widgetType = widget.getSegUIWidgetType();
                    // Flex parameters are created on first bind, so resetFlexParams has values to
                    // reset.
                    if(widget.flexParams == null){
                        widget.setFlexLayoutParams();
                    }
                    ViewStateUtil.clear(widget.getWidget());
                    widget.resetWidget(((LuaWidget) templatewidget), propertiesByType.get(widgetType));
                    widget.resetFlexParams(((LuaWidget) templatewidget));
                }
            }
            widget.setWidgetInSegUIEventListener(rowLayout, clonebox);
            Object datakey = widgetdatamap.get(widgetid);
            if (datakey != null) {

                WidgetDataHolder dataHolder = widget.mSegUIWidgetDataChangeHolder;
                // The data-change holder is created once per widget and ties later edits back to
                // this row's item view and data key.
                if (dataHolder == null && holder != null) {
                    dataHolder = new WidgetDataHolder(holder.itemView, datakey);
                    dataHolder.rowClone = clonebox;
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, dataHolder);
                }
                if (child instanceof com.solvavo.api.ui.LuaImage2 && holder == null) {
                    // without a view holder the listener is set with no data holder
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
                }
                Object datavalue = data.get(datakey);
                if (datavalue == null) {
                    continue;
                }
                if (datavalue == LuaNil.nil) {
                    continue;
                }
                if (datavalue instanceof LuaTable) {
                    LuaTable metadatavalue = (LuaTable) datavalue;
                    applyMetadata(child, metadatavalue);
                } else {
                    // plain values go to the widget's default property
                    child.setTable(widget.getWidgetDefaultProperty(), datavalue);
                }

                // A visible widget given an empty string is hidden unless it is an input widget.
                // For example, "" on a label hides it, while "" on a text box keeps it shown.
                if ((Boolean) child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) {
                    if (datavalue.equals("") && !widget.isInputWidget()) {
                        widget.setVisibility(false);
                    } else {
                        widget.setVisibility(true);
                    }
                }
                if (datavalue instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue);
                }
            }
            widget.inBindState = false;
        }
        String templateId = (String) clonebox.getTable(LuaWidget.ATTR_WIDGET_ID);
        // only when dynamic skinning is applied on the template, reset
        // its properties.
        if (propertiesByType != null) {
            HashSet<String> propList = propertiesByType.get(clonebox.getSegUIWidgetType());
            if (propList != null) {
                ViewStateUtil.clear(clonebox.getWidget());
                clonebox.resetWidget(rowTemplate, propList);
            }
            clonebox.resetFlexParams(rowTemplate);
        }
        // metadata of the template itself
        childwidget = data.get(templateId);
        if (childwidget instanceof LuaTable) {
            LuaTable metadatavalue = (LuaTable) childwidget;
            applyMetadata(clonebox, metadatavalue);
        } else {
            // An empty table stands in for absent template metadata, so the reset-property update
            // still runs.
            childwidget = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(clonebox, (LuaTable) childwidget);
        WidgetDataHolder dataHolder = clonebox.mSegUIWidgetDataChangeHolder;
        if (dataHolder == null && holder != null) {
            dataHolder = new WidgetDataHolder(holder.itemView, templateId);
            dataHolder.rowClone = clonebox;
            clonebox.setWidgetInSegUIDataChageListener(dataChangeListener, dataHolder);
        }
        clonebox.inBindState = false;
    }

    private LuaTable getScrollOffset() {
        // Returns {x, y} in dp computed from getLaidOutCount and getSpanCount of viewUpdater, or
        // null while backed up or before the view and manager exist.
        if (widgetState != LuaWidget.KONY_WIDGET_BACKUP && recyclerView != null && viewUpdater != null) {
            int x = viewUpdater.getLaidOutCount();
            int y = viewUpdater.getSpanCount();
            LuaTable ret = new LuaTable(2, 0);
            ret.setTable("x", CommonUtil.pxToDp(x));
            ret.setTable("y", CommonUtil.pxToDp(y));
            return ret;
        }
        return null;
    }
    private int state;
    private com.solvavo.api.ui.LuaContainer currentTemplate = null;
    
    
    private void applyContentOffset(LuaTable contentOffset) {
    	// The x and y specs are parsed with FlexLayout.Measure.parseUnitSpec and handed to the
    	// layout manager. Nothing happens while backed up.
    	if(widgetState == KONY_WIDGET_BACKUP){
			return;
		}
        if (recyclerView != null) {
            long leftMargin = FlexLayout.Measure.parseUnitSpec(contentOffset.getTable("x"));
            long topMargin = FlexLayout.Measure.parseUnitSpec(contentOffset.getTable("y"));
            
            viewUpdater.setScrollOffsetFixed(leftMargin, topMargin);
        }
    }

    private void applyContentSize(LuaTable contentSize) {
        // Only layout mode 3 accepts a content size; other modes ignore it.
        if (widgetState == KONY_WIDGET_BACKUP) {
        	return;
        }
        if (recyclerView != null && viewState.layoutMode == 3) {
            recyclerView.setContentSize(contentSize);
        } 
    }
    
    private void setBeginOffset(Object aBeginOffset) {
    	 // Missing x or y, or a value that is not a table, gives 0 for that axis.
    	 if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
        if (recyclerView != null) {
        	 long leftMargin = 0;
             long topMargin = 0;
        	if(aBeginOffset instanceof LuaTable) {
        		LuaTable beginOffset = (LuaTable)aBeginOffset;
               Object param = beginOffset.getTable("x");
               if(param != LuaNil.nil) {
            	   leftMargin = FlexLayout.Measure.parseUnitSpec(param);
               }
               param = beginOffset.getTable("y");
               if(param != LuaNil.nil) {
            	   topMargin = FlexLayout.Measure.parseUnitSpec(param);
               }
        	}
           viewUpdater.setSizeFixed(leftMargin, topMargin);
        } 
    }
    
    private void setEndOffset(Object aEndOffset) {
    	 // Missing x or y, or a value that is not a table, gives -1 for that axis, where
    	 // setBeginOffset uses 0.
    	 if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
        if (recyclerView != null) {
        	 long leftMargin = -1;
             long topMargin = -1;
        	if(aEndOffset instanceof LuaTable) {
        		LuaTable endOffset = (LuaTable)aEndOffset;
               Object param = endOffset.getTable("x");
               if(param != LuaNil.nil) {
            	   leftMargin = FlexLayout.Measure.parseUnitSpec(param);
               }
               param = endOffset.getTable("y");
               if(param != LuaNil.nil) {
            	   topMargin = FlexLayout.Measure.parseUnitSpec(param);
               }
        	}
           viewUpdater.setSpanFixed(leftMargin, topMargin);
        } 
    }

    private void updateItemAnimator() {
    	// Creates CssCollectionItemAnimator on first use, when the SDK version is Ice Cream
    	// Sandwich or later, then hands it pendingData.
    	if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
            // For example, with no pending data a holder passed without a node returns here, while
            // a FlexContainer2 clone whose node has events continues to the animator.
            return;
        }
    	    updateItemAnimator();
    }
    
    @Override
    public void onWidgetAnimationEnd() {
		super.onWidgetAnimationEnd();
		if(widgetState == KONY_WIDGET_RESTORE) {
			if(viewUpdater != null) {
				reloadData();
			}
		}
	}
    public void dispatchRowState(int sectionIndex, int rowIndex, boolean rowState) {
        // Posts itemSelectCallback to the Lua handler with the widget, section, row and row state.
        // DropMultipleTaps is set to true in the same Bundle.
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
        KonyMain.getLuaHandler().sendMessage(msg);
    }


    @Override
    public void setTouchListener() {
        attachTouchListener();
        attachDragListener();
    }

    private void attachTouchListener() {
        // Installed once. The listener returns false, so the view's own touch handling still runs
        // after the drag check.
        if(touchListener != null){
            return;
        }
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleDragEvent(event);
                    return false;
                }
            };
            getWidget().setOnTouchListener(touchListener);
    }
    private void attachDragListener() {
        // Added to the recycler view once; cleanup drops the reference.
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
    	// Cleaning an already backed-up widget does nothing. After cleanup the state is
    	// KONY_WIDGET_BACKUP, so the next getWidget rebuilds the view through initProperties.
    	if(widgetState == KONY_WIDGET_BACKUP) {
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
    	// Header and footer node templates are cleaned, then the lists are dropped.
    	if (headerNodes != null) {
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
		widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public String toString() {
            final Object widgetId = super.getTable(LuaWidget.ATTR_WIDGET_ID);
            return "CollectionView: " + widgetId;
    }

	@Override
	protected void setContainerHeight() {
		// Only non-flex parents size the list here. In reference 1 the percent applies to
		// formHeight when it is known and to the display width otherwise: for example, 50 percent
		// of an 800 formHeight gives 400. Reference 2 uses the display height, and a negative
		// percent means wrap content.
		if (isParentTypeFlex()) {
			return;
		}

		int height;
		switch(heightReference) {
		case 1:
			if(heightPercent >= 0) {
				if(LuaWidget.formHeight != -1) {
    				height = (int) ((LuaWidget.formHeight * heightPercent) / 100);
    			} else {
    				height = (int) ((KonyMain.getActContext().getDisplayWidth() * heightPercent) / 100);
    			}
				recyclerView.setHeight(height);
			} else if(heightPercent < 0) {
			    isAutoHeightEnabled();
  			    recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;
		case 2:
			if(heightPercent >= 0){
    			height = (int)((KonyMain.getActContext().getDisplayHeight() * heightPercent) / 100);
    			recyclerView.setHeight(height);
			} else if(heightPercent < 0) {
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
    	// Runs the named callback directly with the widget as its only argument. An exception is
    	// logged with its stack trace instead of propagating.
    	Object callback = super.getTable(eventType);
		if(callback != LuaNil.nil) {
			try {
				((Function)callback).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.getInstance().log(2, "LuaCollectionView",	Log.getStackTraceString(e));
			}
		}
    }
    
	@Override
	public boolean canPropagateChildrenToParent() {
		return false;
	}
	
    public boolean isAutogrowEnabled(LuaWidget aTemplate) {
    	// True only when the template's autogrowMode converts to the number 1.
    	Object param = aTemplate.getTable("autogrowMode");
		if(param != LuaNil.nil) {
			param = CommonUtil.getConvertedParamValue(param, 1);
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
		// "%" or an unrecognised or missing unit gives 536870912L, "dp" gives 268435456L and "px"
		// gives 805306368L, compared without regard to case.
		Object param = super.getTable("defaultUnitSize");
		int unitShift = FlexLayout.Measure.unitShift;
		long unit = 536870912L;
		param = CommonUtil.getConvertedParamValue(param, 2);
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
        /**
         * An image change without a data holder only triggers a relayout. Otherwise the holder's
         * view tag must be a RowHolder, and its adapter position is mapped to the section and row
         * whose stored data is updated.
         */
        @Override
        public void onWidgetDataChanged(LuaWidget widget, WidgetDataChangeHolder aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            if (aSegUIWidgetDataChangeHolder == null && widget instanceof com.solvavo.api.ui.LuaImage2) {
                recyclerView.refreshLayout();
                return;
            }
            SegmentRowAdapter.RowHolder holder = (SegmentRowAdapter.RowHolder) aSegUIWidgetDataChangeHolder.view.getTag();
            if (holder == null) {
                return;
            }
            int adaptorRowIndex = holder.getAdapterPosition();
            int[] indices = viewState.getSectionAndRowIndex(adaptorRowIndex);
            if (indices != null) {
                updateRowData(indices, widget, aSegUIWidgetDataChangeHolder, aChangedPropVal);
            }
        }

        @Override
        public void onPropertyChanged(LuaWidget.SegUISupportedWidgetType widgetType, String property) {
            CollectionView.this.onWidgetPropertyChanged(widgetType, property);
        }

        /**
         * Row -1 addresses the section header node. A table value is merged with the changed
         * properties, written back into the row data and re-applied to the row template. For an
         * input widget with a plain value, the current default property value is copied into the
         * row data, so it survives rebinding. Each changed key is then reported to
         * onWidgetPropertyChanged.
         */
        private void updateRowData(int[] indices, LuaWidget widget, WidgetDataChangeHolder aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            Node sectiondata = sections.get(indices[0]);
            Vector<RowInfo> rowInfoList = (Vector<RowInfo>) (Vector) sectiondata.rows;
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
                    updateWidgetData((LuaTable) datavalue, aChangedPropVal);
                    aSegUIWidgetDataChangeHolder.applyData(widget, datavalue);
                    rowData.setTable(aSegUIWidgetDataChangeHolder.dataKey, aSegUIWidgetDataChangeHolder.dataValue);
                    applyRowData((com.solvavo.api.ui.LuaContainer) aSegUIWidgetDataChangeHolder.template, rowData.map);
                } else {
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
                            String key = ((String) keys.nextElement()).intern();
                            onWidgetPropertyChanged(widget.getSegUIWidgetType(), key);
                        }
                    }
                }
            }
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
    	 * Stops animations still running on the clone, then clears the cached animation tables and
    	 * the row context and sets selectionIndex to -1, so a reused holder carries nothing from
    	 * its previous row.
    	 */
    	private void resetViewHolder(RowHolder holder){
    		if(holder != null) {
    			if(holder.cloneBox != null) {
    				if(holder.cloneBox.isChildOrContainerAnimating()) {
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
    		// Refreshes the animator, then plays the visible animation only during a scroll, when
    		// an animator exists and the clone is not already animating.
    		updateRowAnimation(holder, null);
            // The visible animation is played on attach only while the list is scrolling, an
            // animator exists, and cloneBox.isChildOrContainerAnimating() is false.
            if ((recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) && (itemAnimator != null) && (holder.cloneBox != null) && !holder.cloneBox.isChildOrContainerAnimating() ) {
                    KonyApplication.getInstance().log(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                    itemAnimator.playVisibleAnimation(null, holder);
            }
    	}
		
		/**
		 * Fixes the item height outside reordering. On a holder's first binding, when its old
		 * position is -1, the node's animation is copied in: node index 0 goes to footerTable with
		 * selectionIndex 0, and anything else goes to rowTable with selectionIndex 2. During a
		 * scroll the visible animation is played.
		 */
		@Override
		public void onBindViewHolder(RowHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			if(holder.itemView instanceof FlexLayout) {
				((FlexLayout)holder.itemView).setTemplate(true);
				if(!model.reorderable) {
					((FlexLayout)holder.itemView).setFixedHeight(recyclerView.getMeasuredHeight());
				}
			}
			
			SegmentNode2 node = model.getNodeAt(position);
			if(holder.getOldPosition() == -1) {
	         	if(node.index == 0) {
		         	holder.footerTable = node.events;
		         	holder.selectionIndex = 0;
	         	} else {
		    		holder.rowTable = node.children;
		        	holder.selectionIndex = 2;
	         	}
			}
			
			if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				updateRowAnimation(holder, node);
				if((itemAnimator != null) && (holder.cloneBox != null)) {
					itemAnimator.playVisibleAnimation(null, holder);
				}
			}
		}
		
		@Override
		protected void bindRow(RowHolder holder, Hashtable data,
				com.solvavo.api.ui.LuaContainer aRowTemplate) {
			bindRowData(holder, data, aRowTemplate);
		}
		
		@Override
		protected void dispatchRowState(int sectionIndex, int rowIndex,
				boolean rowState) {
			CollectionView.this.dispatchRowState(sectionIndex, rowIndex, rowState);
		}
    }
    /**
     * Builds the context table passed to script for a clicked row or header. Only row template
     * clones can update the selection, and the script clone of the clicked template is created on
     * the main thread the first time it is needed.
     */
    class RowClickHandler implements ClickedRowResolver {
		
		@Override
		public LuaTable onRowClick(View clickedRow, com.solvavo.api.ui.LuaContainer cloneBox,
				boolean hasToUpdateSelectedIndex) {
			LuaTable widgetContext = null;
			
			// Only in the isSegUIRowTemplateBox() case can the selected index change; the isSegUITemplateBox() case always passes
			// false.
			if (cloneBox.isSegUIRowTemplateBox()) {
				widgetContext = buildRowContext(cloneBox.getWidget(), hasToUpdateSelectedIndex);
			} else if (cloneBox.isSegUITemplateBox()) {
				widgetContext = buildRowContext(cloneBox.getWidget(), false);
			}
			
			if(widgetContext == null){
				return  new LuaTable();
			}
			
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
			// An Integer tag is a docked header's absolute index, set in ensureViewProvider, and
			// never changes the selection. A RowHolder tag gives the adapter position, which may
			// update the selection. In both cases itemIndex is left out when the row is -1,
			// meaning a header.
			LuaTable widgetContext = null;
            final Object vHolder = clickedRow.getTag();
            if (vHolder == null) {
                return null;
            }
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

    /**
     * Tracks one drag: state 0 records the start, 1 moves the row in the adapter, and 2 ends the
     * drag. On drop the selection moves to the drop position, and dragEndCallback, when set, is
     * posted with start and end contexts. For example, dragging section 0 row 1 to row 4 posts {0,
     * 1} and {0, 4}.
     */
    class ActionHandler implements CollectionViewDragDropListener {

        private int currentDragState = -1;
        private int pendingDropIndex = -1;
        private int[] dragStartIndices = null;
        private int[] dragEndIndices = null;


        /**
         * Only real rows can be dragged; a header maps to row -1 and an unmapped position to null.
         */
        @Override
        public boolean canDragRow(int absRowIndex) {
            int[] dragIndex = viewState.getSectionAndRowIndex(absRowIndex);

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
                case 0:
                    dragStartIndices = viewState.getSectionAndRowIndex(aDragIndex);
                    break;

                case 1:
                    adapter.moveRow(aDragIndex, aDropIndex);
                    break;

                case 2:
                    currentDragState = -1;
                    // The drop position comes from the last onDragMoved call. If either end cannot
                    // be mapped, the drop is ignored.
                    dragEndIndices = viewState.getSectionAndRowIndex(pendingDropIndex);

                    if (dragStartIndices == null || dragEndIndices == null) {
                        return;
                    }

                    viewState.selectedSection = dragEndIndices[0];
                    viewState.selectedRow = dragEndIndices[1];

                    if (dragEndCallback == null) {
                        return;
                    }

                    final LuaTable dragStartContext = new LuaTable(2, 0);
                    dragStartContext.setTable("sectionIndex", CommonUtil.getCachedDouble(dragStartIndices[0]));

                    if (dragStartIndices[1] != -1) {
                        dragStartContext.setTable("itemIndex", CommonUtil.getCachedDouble(dragStartIndices[1]));
                    }

                    final LuaTable dragEndContext = new LuaTable(2, 0);
                    dragEndContext.setTable("sectionIndex", CommonUtil.getCachedDouble(dragEndIndices[0]));
                    if (dragEndIndices[1] != -1) {
                        dragEndContext.setTable("itemIndex", CommonUtil.getCachedDouble(dragEndIndices[1]));
                    }

                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) dragEndCallback;

                    final Bundle data = new Bundle(3);
                    data.putSerializable("key0", CollectionView.this);
                    data.putSerializable("key1", dragStartContext);
                    data.putSerializable("key2", dragEndContext);
                    msg.setData(data);

                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }
}
