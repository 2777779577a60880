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

/**
 * Collection widget backed by a script property table. Section data and selection live in
 * viewState, and scroll-edge and refresh callbacks are posted to the UI handler instead of being
 * called inline.
 */
public class CollectionView extends LuaWidget implements TableOperations, KonyCollectionView.ScrollEventListener {

    /**
     * Selection callback. pas[1] and pas[2] must be Integer section and row indices, and pas[3] is
     * cast to Boolean, so any other type in these slots throws ClassCastException before anything
     * is recorded.
     */
    class ItemSelectFunction extends Function {
        @Override
        public Object[] execute(Object[] pas) throws Exception {
            int sectionIndex = ((Integer) pas[1]).intValue();
            int rowIndex = ((Integer) pas[2]).intValue();
            ((Boolean) pas[3]).booleanValue();
            // The selection is stored before the handler lookup, so it is kept even when no
            // onItemSelect handler is set.
            SegmentModel model = viewState;
            model.selectedSection = sectionIndex;
            model.selectedRow = rowIndex;
            Object onItemSelect = CollectionView.super.getTable("onItemSelect");
            if (onItemSelect != LuaNil.nil) {
                // The indices arrive as Integer but are handed to the script callback as cached
                // Double values. The same array is rewritten in place, so a caller reading pas
                // after execute sees Doubles in slots 1 and 2.
                pas[1] = CommonUtil.getCachedDouble(sectionIndex);
                pas[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) onItemSelect).execute(pas);
            }
            // Always returns null, whether or not a handler ran.
            return null;
        }
    }

    public static interface ScrollListener {
    }

    private FlexContainer2 firstFlexLayout;
    private FlexContainer2 itemSelectedStyle;
    KonyCollectionView.DockingListener dataHost;
    private CollectionAdapter adapter = null;
    private KonyCollectionView recyclerView;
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
    /**
     * The key carries a trailing space. The constructor reads and writes it with the same literal,
     * so configuration must use this exact spelling.
     */
    public static String minItemSpaceProp = "minItemSpace ";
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
    private DragDropListener2 dragCallback;
    private BaseScrollManager viewUpdater = null;
    private SpacingDecoration animator = null;
    private ItemTouchHelper itemTouchHelper = null;
    private ClickedRowResolver rowLayout;
    private ARCallback dataChangeListener;
    private RowTemplateListener headerLayout;
    private Object dragEndCallback = null;
    private boolean dataPopulated = false;
    private boolean isPulling = false;
    private boolean isPushing = false;
    private boolean isScrollingEnabled = false;
    private boolean isRefreshing = false;
    private Object defaultSkinName = null;
    private Object defaultIdentifier = null;
    private SegmentModel viewState;
    /**
     * Insertion order is kept, so iterating section keys follows the order in which they were
     * added.
     */
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet();
    private Vector<SectionData> sections = new Vector(1);
    Function itemSelectCallback = new ItemSelectFunction();
    private ArrayList<Object> sectionList = new ArrayList();
    private Vector<SegmentNode2> headerNodes;
    private Vector<SegmentNode2> footerNodes;
    private ContainerWidget sectionHeaderTemplate = null;
    private ContainerWidget sectionFooterTemplate = null;
    private ArrayList<LuaWidget> templateWidgets;
    private ContainerWidget fallbackTemplate = null;
    private Map<LuaWidget.WidgetType, HashSet<String>> propertiesByType = null;
    private CssCollectionItemAnimator itemAnimator = null;
    private Object pendingData = null;
    private FlexContainer3 headerContainer = null;
    private FlexContainer3 footerContainer = null;
    private FlexContainer3 releasePushWidget = null;
    private FlexContainer3 pushWidget = null;
    private FlexContainer2 pushTemplate;
    private FlexContainer2 fourthFlexLayout;
    private int sectionCount;
    private Hashtable<Integer, Object> eventCache;
    CollectionView.ScrollListener scrollEdgeListener = new CollectionView.ScrollListener() {
        // Nothing is posted when scrollingEvents or the specific callback is nil.
        public void onReachingBeginning(int offset) {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingBeginning");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    // The callback is not run here. It is posted to the UI handler with what = 1,
                    // the callback in obj, and the widget, the reported offset and the current
                    // scroll offset under key0, key1 and key2. It runs only when the handler
                    // processes the message.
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
    ScrollEventsListener scrollListener = new ScrollEventsListener() {
        @Override
        public void onReachingBeginning() {
            Object scrollEvents = CollectionView.this.getTable("scrollingEvents");
            if (scrollEvents != LuaNil.nil) {
                Object callback = ((LuaTable) scrollEvents).getTable("onReachingBeginning");
                if (callback != LuaNil.nil) {
                    CollectionView.this.getClass();
                    // This is posted the same way as the edge events above, but the bundle carries
                    // only the widget under key0.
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
                // This fires only while isPulling is true. A pull reported while the flag is false
                // is dropped.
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
                // This is posted only while isPushing is true. Otherwise the push is dropped.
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
    private LuaTable widgetDataMap;

    public CollectionView(LuaTable properties, long id) {
        // Defaults come from the segment defaults, and every property is read back from the
        // widget's own table rather than copied key by key.
        super(properties, WidgetDefaults.getSegmentDefaults());
        jsObject = id;
        this.rowLayout = this.createEventListener();
        this.dataChangeListener = this.createDataChangeListener();
        this.headerLayout = this.createTemplateTouchListener();
        Object map = super.getTable("widgetDataMap");
        if (map != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) map;
        }

        Object itemTemplate = super.getTable("itemTemplate");
        Object sectionHeader;
        Object sectionFooter;
        if (itemTemplate != LuaNil.nil) {
            // A template given as a String is loaded by name. Any other non-nil value, and the
            // loaded result, must be a ContainerWidget or the cast below fails.
            if (itemTemplate instanceof String) {
                itemTemplate = TemplateLoader.loadTemplate(itemTemplate);
            }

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

        // This must follow the widgetDataMap read above, since initViewState populates only when
        // that map is present. It must also precede the retainSelection and selectionBehavior
        // writes, which dereference viewState.
        this.initViewState();
        Object retainSelection = super.getTable("retainSelection");
        if (retainSelection != LuaNil.nil) {
            this.viewState.collapsible = (Boolean) retainSelection;
        }

        Object selectionBehavior = super.getTable("selectionBehavior");
        if (selectionBehavior != LuaNil.nil) {
            // The number is truncated toward zero, so 2.9 becomes 2 and -1.5 becomes -1. A value
            // that is not a Double fails the cast.
            this.viewState.rowSpacing = ((Double) selectionBehavior).intValue();
        }

        // Here a container height only turns on height-change registration. Unlike the three-table
        // constructor, the value itself is not converted into containerHeight.
        if (super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }

    }

    /**
     * basicConfig is dereferenced for the widget id right after the super call, so it must be
     * non-null; only layoutConfig and pspConfig may actually be null. The second super argument is
     * the combined entry count of the three tables, for example 12 + 5 + 0 = 17 when pspConfig is
     * null.
     */
    public CollectionView(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, long id) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);
        jsObject = id;
        this.rowLayout = this.createEventListener();
        this.dataChangeListener = this.createDataChangeListener();
        this.headerLayout = this.createTemplateTouchListener();
        // The widget id is stored before init, so it is already in the table while init processes
        // the three configs.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, basicConfig.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);
        // Each property is copied only when present, so an absent key leaves whatever init or the
        // defaults already stored.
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

        v = basicConfig.getTable("data");
        if (v != LuaNil.nil) {
            super.setTable("data", v);
        }

        // viewState is created here, so the retainSelection and selectionBehavior writes below
        // must stay after this call. widgetDataMap and data are stored above it because
        // initViewState populates data only when widgetDataMap is already set.
        this.initViewState();
        v = basicConfig.getTable("minLineSpace");
        if (v != LuaNil.nil) {
            super.setTable("minLineSpace", v);
        }

        v = basicConfig.getTable("minItemSpace ");
        if (v != LuaNil.nil) {
            super.setTable("minItemSpace ", v);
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

        // Without a layoutConfig, no padding, margin or container height is copied, and
        // height-change registration is skipped.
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
                // If the value cannot be converted, containerHeight keeps its previous value, but
                // height-change registration still happens.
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
     * Builds a fresh model over this widget's sections vector and a new empty property map.
     * Calling it again replaces the previous model, so the recorded selected section and row are
     * lost.
     */
    private void initViewState() {
        this.viewState = new SegmentModel(this.sections);
        this.propertiesByType = new HashMap();
        if (this.widgetDataMap != null) {
            this.populateData2();
        }

    }
}
