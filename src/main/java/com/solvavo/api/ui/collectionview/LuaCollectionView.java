/*
 * Backs a script-defined collection widget with a RecyclerView. The script passes property tables,
 * which this class keeps in the widget table; it turns row and section data into Node and
 * SectionData objects in the shared `sections` vector, and CollectionViewModel maps section and
 * row pairs to adapter positions. Both constructors call rebuildModel, and getWidget runs
 * initFromAttributes on first use to create the view, adapter and layout manager and to set
 * widgetState to RESTORE. Data calls such as addAll, removeAt and setData first set dataAddOffset
 * and change `sections`. They notify layoutManager and adapter only while the widget is live.
 * Row-click, reach, pull, push, drag and item-display callbacks are posted as Messages to the Lua
 * handler, with the widget under key0.
 */
package com.solvavo.api.ui.collectionview;

import androidx.recyclerview.widget.ItemTouchHelper;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import xorkeys.AnimationHelper;
import android.os.Bundle;
import android.os.Message;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.api.util.CommonUtil;
import android.view.MotionEvent;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.vm.LuaError;
import java.util.HashMap;
import java.util.List;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.collectionview.model.RowMetaInfo;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.Themes;
import com.solvavo.api.util.TemplateUtil;
import android.graphics.Color;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.vm.JSNull;
import java.util.Enumeration;
import android.graphics.Typeface;
import android.widget.TextView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.util.KonyLogger;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.util.Log;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.flex.FlexUtil;
import com.solvavo.api.ui.segui2.SegUIWidgetDataChangeHolder;
import java.util.Iterator;



/**
 * Before getWidget runs, the widget is only its property table plus the model built by
 * rebuildModel. initFromAttributes creates collectionView, adapter and layoutManager, and cleanup
 * drops them again. This is why so many methods test widgetState or collectionView before touching
 * the view.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {
	public static final String TAG = "LuaCollectionView";
	/*
	 * ---------------------------------------------------------- | Attributes |
	 * ----------------------------------------------------------
	 */

	public static final String ATTR_DEFAULT_UNIT_SIZE = "defaultUnitSize";
	/**
	 * Matches the literal 1 that applyAutogrowMode and isAutoGrowHeightDefined compare the
	 * converted autogrowMode value against.
	 */
	public static final int SEGUI_AUTOGROW_HEIGHT = 1;
	static {
		// Looks up a class by name when this class is initialized; if the class cannot be found,
		// the error is caught and ignored, so initialization continues either way.
		try{Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	/**
	 * Callbacks for scrolling that reaches either edge. scrollEventsListener implements them and
	 * is handed to layoutManager.setScrollEventsListener only when an onReachingBeginning or
	 * onReachingEnd handler is present; the reach methods receive the offset at which the edge was
	 * hit.
	 */
	public interface IScrollEventsListener {
		void onPullToRefresh();

		void onPushToRefresh();

		void onReachingBegining(int offsetY);

		void onReachingEnd(int offsetY);
	}

	/**
	 * getTable and setTable intern the incoming key and compare it with these keys by reference,
	 * and setTable_internal compares the same way. This works because string literals are
	 * interned; it would stop matching if one of these non-final fields were reassigned to a
	 * string built at run time.
	 */
	public static String ATTR_COLLVIEW_SKIN = "skin";

	public static String ATTR_COLLECTION_ITEM_SKIN = "itemSkin";

	public static String ATTR_COLLECTION_ITEM_SELECTED_SKIN = "itemSelectedSkin";

	public static String ATTR_SEGUI_SECTION_HEADER_SKIN = "sectionHeaderSkin";

	public static String ATTR_SEGUI_SECTION_FOOTER_SKIN = "sectionFooterSkin";

	public static String ATTR_COLLVIEW_ITEM_TEMPLATE = "itemTemplate";

	public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";

	public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE = "sectionFooterTemplate";

	public static String ATTR_COLLVIEW_ITEM_ONCLICK = "onItemSelect";

	public static String ATTR_SEGUI_RETAIN_SELECTION = "retainSelection";

	public static String ATTR_COLLVIEW_DATA = "data";

	public static String ATTR_COLLECTIONVIEW_MIN_LINE_SPACE = "minLineSpace";

	public static String ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE = "minItemSpace";

	public static String ATTR_SEGUI_ON_SWIPE = "onSwipe";

	public static String ATTR_SEGUI_SELECTION_BEHAVIOR = "selectionBehavior";

	public static String ATTR_SEGUI_CONTENT_OFFSET = "contentOffset";

	public static String ATTR_SEGUI_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";

	public static String ATTR_SEGUI_WIDGET_DATA_MAP = "widgetDataMap";

	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX = "selectedItemIndex";

	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES = "selectedItemIndices";
	/**
	 * Key of the table that holds the onReachingBeginning, onReachingEnd, onPull and onPush
	 * handlers. The listeners below read the handler from this table each time an event fires, so
	 * replacing a handler inside the table takes effect without reinstalling a listener.
	 */
	public static String ATTR_SEGUI2_SCROLL_EVENTS = "scrollingEvents";
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN = "onReachingBeginning";
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_END = "onReachingEnd";
	public static String ATTR_SEGUI2_SCROLL_ON_PULL = "onPull";
	public static String ATTR_SEGUI2_SCROLL_ON_PUSH = "onPush";

	/**
	 * Views shown while pulling or pushing past an edge. Each value may be a template name or a
	 * flex container; setPullRefreshView, setPullTemplate, setPushRefreshView and setPushTemplate
	 * resolve them.
	 */
	public static String ATTR_COLLECTION_PULL_TO_REFRESH_VIEW = "pullToRefreshView";
	public static String ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW = "releaseToPullRefreshView";
	public static String ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW = "pushToRefreshView";
	public static String ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW = "releaseToPushRefreshView";
	/**
	 * Thresholds for the reach callbacks, given as a table with x and y; setReachOffset and
	 * setReachEndOffset pass them to the layout manager as unit sizes.
	 */
	public static String ATTR_COLLECTION_REACHING_BEGINNING_OFFSET = "reachingBeginningOffset";
	public static String ATTR_COLLECTION_REACHING_END_OFFSET = "reachingEndOffset";

	/**
	 * Key names used in the index tables built for drag events, widget events, visible items and
	 * delete-animation context; scrollToItemAtIndex reads them back.
	 */
	private static String sectionIndexKey = "sectionIndex";
	private static String rowIndexKey = "itemIndex";

	private static String ATTR_COLLVIEW_ON_ITEM_DISPLAY = "onItemDisplay";
	/**
	 * Scroll lifecycle handlers. When any of them is set, initFromAttributes registers this widget
	 * with collectionView as its scroll events listener, and raiseOnScrollEvent looks up the
	 * handler under the event name it is given.
	 */
	public static String ATTR_SEGUI2_ON_SCROLL_START = "onScrollStart";
	public static String ATTR_SEGUI2_ON_SCROLLING = "onScrolling";
	public static String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
	public static String ATTR_SEGUI2_ON_SCROLL_END = "onScrollEnd";

	public static String ATTR_SEGUI2_ENABLE_REORDERING = "enableReordering";
	public static String ATTR_COLLVIEW_LAYOUT = "layout";
	public static String ATTR_COLLECTION_VIEW_CONTENTSIZE = "contentSize";
	public static String ATTR_COLLECTION_VIEW_SCROLLDIRECTION = "scrollDirection";

	/**
	 * Values held by mPushPullScrollPosition. The reach-beginning and pull handlers set
	 * REACHED_BEGINING, the reach-end and push handlers set REACHED_END, and resetPushPullState
	 * sets it back to NONE.
	 */
	public static int REACHED_BEGINING = 1000;
	public static int REACHED_END = 1001;
	public static int NONE = 1002;

	/*
	 * ---------------------------------------------------------- | Private
	 * members | ----------------------------------------------------------
	 */
	
	private boolean isDataLoaded;
	/**
	 * Section header, footer and row templates named per entry in the data, as opposed to the
	 * three default templates. They are added here while rows or sections are built, handed to the
	 * parent scope by addChildWidgetsToParent or moveChildrenToParentScope, and taken out again
	 * when their rows or sections are removed.
	 */
	private ArrayList<LuaWidget> childWidgets;
	/**
	 * Segment-level header nodes from addSegmentHeaders. insertRows, setSegmentData,
	 * appendSections and the docking listener add their count when they compute adapter positions.
	 */
	private Vector<Node> headerNodes;
	/**
	 * Selects which animation slot setRowAnimation fills for the nodes touched by the current
	 * call. addAll, addSectionAt and addDataAt set 0; the remove calls set 1; setData, setDataAt
	 * and setSectionAt set 2. Nothing resets it afterwards, so a helper reached without a public
	 * call uses whatever value the previous call left.
	 */
	private int dataAddOffset;
	private IKonyDragDrop dragDropHandler;
	/**
	 * Created in initFromAttributes and set to null by cleanup. Methods that can run while the
	 * widget is backed up check this field or widgetState first.
	 */
	private KonyCollectionView collectionView;
	/**
	 * Built by rebuildModel around the same `sections` vector this class edits, so every change to
	 * sections is seen by the model and by the adapter that reads it. The model also holds the
	 * selection state, the layout code and the skins.
	 */
	private CollectionViewModel viewModel;
	private Vector<Node> footerNodes;
	/**
	 * The refresh containers end up in these fields as their setters fill them. headerFlexLayout
	 * holds the pull-to-refresh view (its widget becomes headerLayout), footerFlexLayout2 the
	 * release-to-pull view (footerLayout), footerFlexLayout the push-to-refresh view
	 * (pushHeaderView) and pullRefreshLayout the release-to-push view (pushFooterView). cleanup
	 * releases each of them.
	 */
	private LuaFlexLayout headerFlexLayout;
	/**
	 * Cache for getViewTypeTemplate, holding one template clone per adapter view type; every
	 * layout-parameter query of that type reuses it.
	 */
	private Hashtable<Integer, Object> indexedData;
	private LuaFlexLayout footerFlexLayout;
	private LuaFlexLayout pullRefreshLayout;
	/**
	 * Docking callbacks for section headers. installDockingListener creates them, and
	 * clearDockHeader removes them together with the docked view.
	 */
	public KonyCollectionView.OnDockingListener dockingListener;
	private LuaFlexLayout footerFlexLayout2;
	private CollectionRowAdapter adapter = null;
	private IKonyLayoutManager layoutManager = null;
	private KonyCollectionViewItemDecoration itemDecoration = null;
	private ItemTouchHelper itemTouchHelper = null;
	private Object dragCallback = null;
	private boolean hasSegmentHeaders = false;
	/**
	 * Refresh and reach switches that setScrollOnReachFlags and updateScrollFlags derive from the
	 * scrollingEvents table. pullPushEventsListener reports them to collectionView, and the pull
	 * and push handlers check them again before posting.
	 */
	private boolean pullToRefreshEnabled = false;
	private boolean pushToRefreshEnabled = false;
	private boolean reachingBeginningEnabled = false;
	private boolean reachingEndEnabled = false;
	private Object selectImage = null;
	private Object unselectImage = null;

    private final int baseIndex = 0;
    /**
     * Initial capacity of sections; the vector still grows as sections are added.
     */
    private final int defaultSectionCount = 1;
    /**
     * Ids of the widgets in the templates in use, gathered by collectTemplateIds.
     * setRecyclerRowData, bindContainerData and applyTemplateProperties walk these ids, so data
     * calls fill the set through resetContainers when it is empty. As a linked set it keeps
     * first-seen order and ignores repeated ids.
     */
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<>();
    /**
     * Model data: one SectionData per section, each with an optional header node, its RowInfo rows
     * and an optional footer node. Flat data without sections is kept as a single section.
     */
    private Vector<SectionData> sections = new Vector<>(defaultSectionCount);
    /**
     * Distinct view-type keys, which are templates or the string "title" used for text section
     * headers. A key's position in this list is the view type stored on its nodes; see
     * addItemIndex.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * The container height (containerHeight, a percentage of the reference, and
     * containerHeightReference: 1 the form's height, 2 the display's width) that setContainerHeight
     * applies, and the touch listener that reports drags.
     */
    private float heightPercent = -1;
    private int heightReference;
    private boolean bRegisterForHeightChange;
    private View.OnTouchListener touchListener;
    /**
     * Default templates as their setters store them. itemTemplate holds the section header
     * template (box type 100, from setSectionTemplate), sectionHeaderTemplate the section footer
     * template (type 102, from setActiveTemplate) and rowTemplate the row template (type 101, from
     * setRowTemplate). getTable returns rowTemplate for the itemTemplate property, itemTemplate
     * for sectionHeaderTemplate, and sectionHeaderTemplate for sectionFooterTemplate.
     */
    private LuaContainer itemTemplate = null;
    private LuaContainer sectionHeaderTemplate = null;
	private LuaContainer rowTemplate;
    /**
     * Maps each widget type to the attribute names that some row has set on widgets of that type.
     * setRecyclerRowData resets exactly these attributes from the template before binding, so a
     * recycled view does not keep values from the row it showed before. The map is null until
     * rebuildModel runs, and addSupportedAttribute ignores keys while it is null.
     */
    private Map<SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys = null;
    /**
     * Item animator that initRowAnimator creates lazily and installs on collectionView; null until
     * then and after cleanup.
     */
    private AnimationHelper animationHelper = null;

    private Object cachedData = null;

    /**
     * Refresh views. collectionView.setPullViews needs both headerLayout and footerLayout, and
     * setPushViews needs both pushHeaderView and pushFooterView, so each pair is installed by
     * whichever setter completes it.
     */
    private KonyFlexLayout headerLayout = null;
    private KonyFlexLayout footerLayout = null;
    private KonyFlexLayout pushHeaderView = null;
    private KonyFlexLayout pushFooterView = null;

    /**
     * Function that onRowClicked posts to the Lua handler; see CollectionViewUpdateFunction for
     * how it records the selection and calls onItemSelect.
     */
    public Function onScrollFunction = new CollectionViewUpdateFunction();

    /**
     * Edge listener given to the layout manager. Each reach method reads its handler from
     * scrollingEvents and posts it to the Lua handler as message type 1. The bundle carries the
     * widget (key0), the offset (key1) and the measured content offset in dp (key2, which is null
     * once the view is gone).
     */
    public IScrollEventsListener scrollEventsListener = new IScrollEventsListener() {
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public void onPullToRefresh() {
        }

        @Override
        public void onPushToRefresh() {
        }

        @Override
        public void onReachingBegining(int offset) {
            // Any non-nil scrollingEvents value has to be a LuaTable, because it is cast here
            // without a check.
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
                if (callback != LuaNil.nil) {
                    // Recorded before the message is posted, so the marker names the edge that
                    // fired even before the handler runs; resetPushPullState sets it back to NONE.
                    mPushPullScrollPosition = REACHED_BEGINING;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    bundle.putSerializable("key1", offset);
                    bundle.putSerializable("key2",
                            LuaCollectionView.this.getScrollOffsetTable());
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onReachingEnd(int offset) {
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_REACH_END);
                if (callback != LuaNil.nil) {
                    mPushPullScrollPosition = REACHED_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    bundle.putSerializable("key1", offset);
                    bundle.putSerializable("key2",
                            LuaCollectionView.this.getScrollOffsetTable());
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

    };

    /**
     * Edge of the last reach, pull or push event: REACHED_BEGINING, REACHED_END or NONE.
     */
    public int mPushPullScrollPosition = NONE;

    /**
     * Push/Pull to refresh, Reaching begining and end listener
     */

    public IOnKonyPullPushEventsListener pullPushEventsListener = new IOnKonyPullPushEventsListener() {
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        // Refresh listener given to collectionView. resetPushPullState sets the edge marker back
        // to NONE, and the is...Enable methods report the switches computed from scrollingEvents.
        // The event methods below post the matching handler with only the widget (key0) in the
        // bundle.
        @Override
        public void resetPushPullState() {
            mPushPullScrollPosition = NONE;
        }

        @Override
        public boolean isPushToRefreshEnable() {
            return pushToRefreshEnabled;
        }

        @Override
        public boolean isPullToRefreshEnable() {
            return pullToRefreshEnabled;
        }

        @Override
        public boolean isOnReachingEndEnable() {
            return reachingEndEnabled;
        }

        @Override
        public boolean isOnReachingBeginingEnable() {
            return reachingBeginningEnabled;
        }

        @Override
        public void onReachingEnd() {
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_REACH_END);
                if (callback != LuaNil.nil) {
                    mPushPullScrollPosition = REACHED_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onReachingBegining() {
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
                if (callback != LuaNil.nil) {
                    mPushPullScrollPosition = REACHED_BEGINING;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPushToRefresh() {
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_PUSH);
                // Besides a handler, pushToRefreshEnabled must be true. updateScrollFlags sets it
                // only when both push views are present and the layout is not 3.
                if (callback != LuaNil.nil && pushToRefreshEnabled) {
                    // A push happens at the bottom edge and a pull at the top, hence REACHED_END
                    // here and REACHED_BEGINING in onPullToRefresh.
                    mPushPullScrollPosition = REACHED_END;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPullToRefresh() {
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_PULL);
                if (callback != LuaNil.nil && pullToRefreshEnabled) {
                    mPushPullScrollPosition = REACHED_BEGINING;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Raise motion Event
     */
    public RaiseMotionEvent motionEventRaiser = null;
	/**
	 * Listeners shared by every cloned row. Widget events build the section and row context, data
	 * changes write edited values back into the row data, and rowTemplateListener receives notice
	 * when a template's children change. Both constructors create these listeners before any
	 * template is set.
	 */
	private WidgetInSegUIEventListener segUIEventListener;
	private OnWidgetInSegUIDataChangeListener dataChangeListener;
	private RowTemplateChildsUpdatedListener rowTemplateListener;
	/**
	 * Maps template widget ids to keys in each row's data table. addAll, addSectionAt, setData and
	 * setDataAt throw error 9999 when it is missing or empty, and row binding reads its map
	 * directly.
	 */
	private LuaTable widgetDataMap;

    /**
     * Builds the widget from a property table that the superclass constructor merges with the
     * segment defaults, and keeps jsptr as jsObject. Templates may be given by name, in which case
     * they are resolved to containers before being installed.
     */
    public LuaCollectionView(LuaTable js_table, long jsptr) {
        super(js_table, WidgetPropertyDefaults.getSegment2Defaults());
        jsObject = jsptr;
        // Register listeners
        segUIEventListener = getWidgetInSegUIEventListener();
        dataChangeListener = createDataChangeListener();
        rowTemplateListener = createTemplateListener();
        // The data map is read before rebuildModel, because rebuildModel runs populateData only
        // when widgetDataMap is set.
        Object dataMap = super.getTable(ATTR_SEGUI_WIDGET_DATA_MAP);
        if (dataMap != LuaNil.nil)
            widgetDataMap = (LuaTable) dataMap;

        Object itemTemplate = super.getTable(ATTR_COLLVIEW_ITEM_TEMPLATE);
        if (itemTemplate != LuaNil.nil) {
            if (itemTemplate instanceof String)
                itemTemplate = KonyMVCUtils.getTemplate(itemTemplate);
            setRowTemplate((LuaContainer) itemTemplate, null);
        }

        Object headerTemplate = super.getTable(ATTR_SEGUI_SECTION_HEADER_TEMPLATE);
        if (headerTemplate != LuaNil.nil) {
            if (headerTemplate instanceof String)
                headerTemplate = KonyMVCUtils.getTemplate(headerTemplate);
            setSectionTemplate((LuaContainer) headerTemplate, null);
        }

        Object footerTemplate = super.getTable(ATTR_SEGUI_SECTION_FOOTER_TEMPLATE);
        if (footerTemplate != LuaNil.nil) {
            if (footerTemplate instanceof String)
                footerTemplate = KonyMVCUtils.getTemplate(footerTemplate);
            setActiveTemplate((LuaContainer) footerTemplate, null);
        }

        // Initialize item templates.
        rebuildModel();

        // viewModel exists only after rebuildModel, so the selection settings are copied into it
        // afterwards. retainSelection has to be a Boolean and selectionBehavior a Double.
        Object retainSelection = super.getTable(ATTR_SEGUI_RETAIN_SELECTION);
        if (retainSelection != LuaNil.nil) {
            viewModel.mRetainSelection = ((Boolean) retainSelection).booleanValue();
        }

        Object selectionBehavior = super.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR);
        if (selectionBehavior != LuaNil.nil)
            viewModel.mSelectionBehaviour = ((Double) selectionBehavior).intValue();

        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil)
            bRegisterForHeightChange = true;
    }
    private LuaContainer sectionFooterTemplate = null;

	/**
	 * @param jsObject widget properties
	 * @param widgetTransforms layout properties such as padding, margin and container height
	 * @param containerTransforms further properties passed on to init
	 * @param refTable reference to the native JS object
	 */
	public LuaCollectionView(LuaTable jsObject, LuaTable widgetTransforms, LuaTable containerTransforms, long refTable) {
		 super(0, ( jsObject != null ? jsObject.map.size() : 0 ) + ( widgetTransforms != null ? widgetTransforms.map.size() : 0 ) + ( containerTransforms  != null ? containerTransforms.map.size() : 0), 1, true); //Calling LuaWidget constructor to initialize hash map
        this.jsObject = refTable;
        segUIEventListener = getWidgetInSegUIEventListener();
        dataChangeListener = createDataChangeListener();
        rowTemplateListener = createTemplateListener();
        Object result = jsObject.getTable(ATTR_WIDGET_ID);
		super.setTable(ATTR_WIDGET_ID, result);
		
		super.init(jsObject, widgetTransforms, containerTransforms);

		result = jsObject.getTable(ATTR_COLLVIEW_SKIN);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_SKIN, result);
		}
		result = jsObject.getTable(ATTR_COLLECTION_ITEM_SKIN);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTION_ITEM_SKIN, result);
		}
		result = jsObject.getTable(ATTR_COLLECTION_ITEM_SELECTED_SKIN);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTION_ITEM_SELECTED_SKIN, result);
		}
		result = jsObject.getTable(ATTR_SEGUI_SECTION_HEADER_SKIN);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI_SECTION_HEADER_SKIN, result);
		}
		result = jsObject.getTable(ATTR_SEGUI_SECTION_FOOTER_SKIN);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI_SECTION_FOOTER_SKIN, result);
		}
		result = jsObject.getTable(ATTR_SEGUI_WIDGET_DATA_MAP);
		if(result != LuaNil.nil){
			widgetDataMap = (LuaTable)result;
		}	
		result = jsObject.getTable(ATTR_COLLVIEW_ITEM_TEMPLATE);
		if(result != LuaNil.nil){
			if(result instanceof String){
				setRowTemplate((LuaContainer) KonyMVCUtils.getTemplate(result), null);
			}else{
				setRowTemplate((LuaContainer)result, null);
			}
		}
		result = jsObject.getTable(ATTR_SEGUI_SECTION_HEADER_TEMPLATE);
		if(result != LuaNil.nil){
			if(result instanceof String){
				setSectionTemplate((LuaContainer) KonyMVCUtils.getTemplate(result), null);
			}else{
				setSectionTemplate((LuaContainer)result, null);
			}			
		}
		result = jsObject.getTable(ATTR_SEGUI_SECTION_FOOTER_TEMPLATE);
		if(result != LuaNil.nil){
			if(result instanceof String){
				setActiveTemplate((LuaContainer) KonyMVCUtils.getTemplate(result), null);
			}else{
				setActiveTemplate((LuaContainer)result, null);
			}
		}
		// Data is stored before rebuildModel so that the populateData it triggers builds the model
		// from it. setDataAPIInternal then clears the stored copy, unless the list is empty.
		result = jsObject.getTable(ATTR_COLLVIEW_DATA);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_DATA, result);
		}
		rebuildModel();
		result = jsObject.getTable(ATTR_COLLECTIONVIEW_MIN_LINE_SPACE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTIONVIEW_MIN_LINE_SPACE, result);
		}
		result = jsObject.getTable(ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE, result);
		}
		
		result = jsObject.getTable(ATTR_COLLVIEW_ITEM_ONCLICK);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_ITEM_ONCLICK, result);
		}
		result = jsObject.getTable(ATTR_WIDGET_ISVISIBLE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_WIDGET_ISVISIBLE, result);
		}
		// retainSelection and selectionBehavior go straight into viewModel, which rebuildModel has
		// just created.
		result = jsObject.getTable(ATTR_SEGUI_RETAIN_SELECTION);
		if(result != LuaNil.nil){
			this.viewModel.mRetainSelection = (Boolean)result;
		}
		result = jsObject.getTable(ATTR_SEGUI_ON_SWIPE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI_ON_SWIPE, result);
		}
		result = jsObject.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR);
		if(result != LuaNil.nil){
			viewModel.mSelectionBehaviour = ((Double)result).intValue();
		}
		
		// autogrowMode is stored here and read again by applyAutogrowMode when the view is built.
		result = jsObject.getTable("autogrowMode");
		if(result != LuaNil.nil){
			super.setTable("autogrowMode", result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_SCROLL_EVENTS, result);
		}
		
		result = jsObject.getTable(ATTR_COLLECTION_PULL_TO_REFRESH_VIEW);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_PULL_TO_REFRESH_VIEW, result);
        }
        
        result = jsObject.getTable(ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW, result);
        }
        
        result = jsObject.getTable(ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW, result);
        }
        
        result = jsObject.getTable(ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW, result);
        }
        
        result = jsObject.getTable(ATTR_COLLECTION_REACHING_BEGINNING_OFFSET);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_REACHING_BEGINNING_OFFSET, result);
        }
        
        result = jsObject.getTable(ATTR_COLLECTION_REACHING_END_OFFSET);
        if(result != LuaNil.nil){
            super.setTable(ATTR_COLLECTION_REACHING_END_OFFSET, result);
        }
        
        result = jsObject.getTable(ATTR_SEGUI2_ON_SCROLL_START);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_ON_SCROLL_START, result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI2_ON_SCROLLING);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_ON_SCROLLING, result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED, result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI2_ON_SCROLL_END);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_ON_SCROLL_END, result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI2_ENABLE_REORDERING);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI2_ENABLE_REORDERING, result);
		}
	  
		result = jsObject.getTable(ATTR_COLLVIEW_ON_ITEM_DISPLAY);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_ON_ITEM_DISPLAY, result);
		}
		
		result = jsObject.getTable(ATTR_SEGUI_CONTENT_OFFSET);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI_CONTENT_OFFSET, result);
		}
		
		result = jsObject.getTable(ATTR_COLLVIEW_LAYOUT);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_LAYOUT, result);
		}
		
		result = jsObject.getTable(ATTR_COLLECTION_VIEW_CONTENTSIZE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTION_VIEW_CONTENTSIZE, result);
		}
		
		result = jsObject.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_SELECTED_ITEM_INDEX, result);
		}
		
		result = jsObject.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDICES);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_SELECTED_ITEM_INDICES, result);
		}
		
		result = jsObject.getTable(ATTR_COLLECTION_VIEW_SCROLLDIRECTION);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLECTION_VIEW_SCROLLDIRECTION, result);
		}
		
		// Layout values come from widgetTransforms. The container height is stored as given and
		// also parsed into heightPercent for setContainerHeight.
		if (widgetTransforms != null) {
			result = widgetTransforms.getTable(ATTR_WIDGET_PADDING);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_PADDING, result);
			}
			
			result = widgetTransforms.getTable(ATTR_WIDGET_MARGIN);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_MARGIN, result);
			}
			result = widgetTransforms.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, result);
			}
			result = widgetTransforms.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, result);
			}
			
			result = widgetTransforms.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, result);
				result = CommonUtil.getConvertedParamValue(result, 1);
				if (result != null) {
					heightPercent = ((Double)result).floatValue();
				}
				bRegisterForHeightChange = true;
			}
			
			result = widgetTransforms.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
			if(result != LuaNil.nil){
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, result);
			}
		}
	}

    /**
     * Registered on templates by resolveRowTemplate and the section template lookups. When a
     * template's children change, it climbs to the outermost LuaContainer and resets that
     * container's hasTemplateTouch_Dolayout_Registered to null.
     */
    public class RowTemplateUpdateListener implements RowTemplateChildsUpdatedListener {
        @Override
        public void onRowTemplateChildsUpdated(LuaContainer arg) {
            while (arg.getParent() instanceof LuaContainer) {
                arg = (LuaContainer) arg.getParent();
            }
            arg.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    private RowTemplateChildsUpdatedListener createTemplateListener() {
        return new RowTemplateUpdateListener();
    }

    /**
     * Creates the motion-event raiser once and registers it with collectionView, so it can run
     * only after initFromAttributes; setTouchListener calls it, and cleanup drops the raiser.
     */
    private void ensureMotionEventRaiser() {
        if (motionEventRaiser == null) {
            motionEventRaiser = new RaiseMotionEvent() {
                @Override
                public void raiseEvent(MotionEvent event) {
                    LuaCollectionView.this.handleDragEvent(event);
                }
            };
            collectionView.setRaiseMotionEventListener(motionEventRaiser);
        }
    }

    /**
     * Applies scrollDirection for layout 3 only, defaulting to 1 when the value does not convert
     * to a number. The flex layout manager is told only while the widget is live;
     * initFromAttributes calls this again after populateData. The cast holds because
     * setLayoutManager creates the flex manager for layout 3.
     */
    private void applyScrollDirection() {
        if (viewModel.layout == 3) {
            Object direction = super.getTable(ATTR_COLLECTION_VIEW_SCROLLDIRECTION);
            if (direction != LuaNil.nil) {
                Object scrollDirection = CommonUtil.getConvertedParamValue(direction, 1);
                if (scrollDirection != null) {
                    viewModel.customViewScrollDirection = ((Double)scrollDirection).intValue();
                } else {
                    viewModel.customViewScrollDirection = 1;
                }
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((KonyFlexLayoutManager)layoutManager).setScrollDirection(viewModel.customViewScrollDirection);
                }
            }
        }
    }

    /**
     * Runs updateRow on the section's header node and on every row node, so each records nodeTable
     * in the slot chosen by dataAddOffset. The footer node is not touched, and a null nodeTable
     * leaves the nodes unchanged.
     */
    private void processSection(final SectionData sectionData, final LuaTable nodeTable) {
        Node sectionNode = sectionData.sectionNodeInfo;
        if (sectionNode != null) {
            updateRow(sectionNode, nodeTable);
        }
        Vector<RowInfo> rows = sectionData.rows;
        int rowsCount = rows.size();
        for (int k = 0; k < rowsCount; k++) {
            updateRow(rows.get(k).rowNodeInfo, nodeTable);
        }
    }

    /**
     * Keeps the view's autogrow flag and the model copy in step. Binding and docking code read
     * bIsSegAutoGrow to decide whether to give each row the view's measured height.
     */
    private void setSegAutoGrow(boolean bFlag) {
        collectionView.setEnableAutogrowHeight(bFlag);
        viewModel.bIsSegAutoGrow = bFlag;
    }

    /**
     * Replaces sections in place: the incoming entries overwrite the sections starting at
     * sectionIndex. The count is clamped to the sections that exist; e.g. with 3 sections, index 2
     * and two entries, only the first entry is used. The old sections are removed with no
     * animation table, then the new ones are inserted at the same index.
     */
    private void setSectionInternal(LuaTable sectionData, int sectionIndex, Object widgetId) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Invalid sectionIndex: "
                    + sectionIndex + " to set section at");
            return;
        }
        // Data without sections is held as one section, so replacing a section is rejected once
        // such data is loaded.
        if (!viewModel.mIsDataWithSections && sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections", 9999);
        }
        LuaTable widgetIdTable = null;
        if (widgetId != null) {
            if (!(widgetId instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            widgetIdTable = (LuaTable) widgetId;
        }
        // Binding walks sectionKeys, so the default templates' ids are gathered first if nothing
        // has filled the set yet.
        if (sectionKeys.isEmpty()) {
            resetContainers();
        }
        int modelSectionCount = sections.size();
        int addSectionCount = sectionData.size();
        if ((sectionIndex + addSectionCount) > modelSectionCount) {
            addSectionCount = modelSectionCount - sectionIndex;
            LuaTable tempTable = new LuaTable();
            tempTable.list = new Vector<>(sectionData.list.subList(0, addSectionCount));
            sectionData = tempTable;
        }
        removeSections(sectionIndex, addSectionCount, null);
        // Set after the removal so the inserted sections record their animation in the update slot
        // rather than the delete slot.
        dataAddOffset = 2;
        addSectionAt2(sectionData, sectionIndex, widgetIdTable);
    }

    /**
     * Starts a new model over the current sections with an empty reset-attribute map. populateData
     * is skipped when there is no data map, since building stored data would throw without one.
     */
    private void rebuildModel() {
        viewModel = new CollectionViewModel(sections);
        widgetTypeKeys = new HashMap<>();
        if (widgetDataMap != null) {
            populateData();
        }
    }

    /**
     * Installs a new default section footer template (the sectionFooterTemplate property) and
     * rebuilds sectionKeys. Footers that used the old default switch to the new one, and the ids
     * of templates still in use elsewhere are collected. The old default is compared before
     * setActiveTemplate overwrites the field and moves scope membership.
     */
    private void applyFooterTemplate(LuaContainer templateWithID) {
        sectionKeys.clear();
        int sectionCount = sections != null ? sections.size() : 0;
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            SectionData sectionData = sections.get(sectionIndex);
            Node sectionNode = sectionData.sectionNodeInfo;
            if (sectionNode != null && sectionNode.mTemplate != null) {
                collectTemplateIds(sectionNode.mTemplate);
            }
            Vector<RowInfo> rows = sectionData.rows;
            int numRows = rows.size();
            for (int j = 0; j < numRows; j++) {
                Node rowNode = rows.get(j).rowNodeInfo;
                if (rowNode.mTemplate != null && rowNode.mTemplate != rowTemplate) {
                    collectTemplateIds(rowNode.mTemplate);
                }
            }
            Node footerNode = sectionData.sectionFooterInfo;
            if (footerNode != null && footerNode.mTemplate == sectionHeaderTemplate) {
                footerNode.mTemplate = templateWithID;
            } else if (footerNode != null && footerNode.mTemplate != null) {
                collectTemplateIds(footerNode.mTemplate);
            }
        }
        setActiveTemplate(templateWithID, sectionHeaderTemplate);
        collectTemplateIds(itemTemplate);
        collectTemplateIds(rowTemplate);
        collectTemplateIds(sectionHeaderTemplate);
    }
    
    /**
     * Returns {adapter index of the first removed row, or -1 when nothing was removed; number
     * removed}. For the selection update below: removing 2 rows at index 2 moves a selected row 5
     * to 3 and clears a selection at row 3.
     */
    private int[] removeRow(int rowIndex, int sectionIndex, int rowsToRemove, LuaTable widgetIds) {
        int needRefreshFooter = 1;
        int[] result = {-1, needRefreshFooter};
        Vector<RowInfo> rows = sections.get(sectionIndex).rows;
        int rowCount = rows.size();
        // rowsToRemove only has to fit within the section's row count; removeRowAt stops at the
        // end of the section if the range runs past it.
        if (rowIndex < rowCount && rowsToRemove <= rowCount) {
            result = removeRowAt(rows, rowIndex, sectionIndex, rowsToRemove, widgetIds);
            // Adjust the single selection only when a removal actually happened in the selected
            // section. A selection inside the removed rows is cleared; one below them moves up by
            // the removed count.
            if (result[0] != -1 && viewModel.mSelectedSectionIndex == sectionIndex) {
                if (viewModel.mSelectedRowIndex >= rowIndex && viewModel.mSelectedRowIndex < rowIndex + result[1]) {
                    viewModel.mSelectedRowIndex = viewModel.mSelectedSectionIndex = -1;
                } else if (viewModel.mSelectedRowIndex >= rowIndex + result[1]) {
                    viewModel.mSelectedRowIndex -= result[1];
                }
            }
            return result;
        }
        KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid index to remove row at: "
                + rowIndex + " in " + " section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return result;
    }

    /**
     * Appends flat rows to the last section, creating the first section when there is none.
     * insertPos starts at the segment header count and adds the index getRowIndexAt gives for the
     * current last row; an empty last section passes row -1. The layout manager is told the range
     * starts at insertPos, and the adapter one position later.
     */
    private void insertRows(Vector nodesToInsert, LuaTable templateIds) {
        int insertedRows = 0, rowIndex;
        int numSections = sections.size();
        int insertPos = 0;
        if (headerNodes != null) {
            insertPos = headerNodes.size();
        }
        int sectionIndex = 0;
        SectionData sectionData;
        if (numSections == 0) {
            sectionData = new SectionData();
            sections.add(sectionData);
        } else {
            sectionIndex = numSections - 1;
            sectionData = sections.get(sectionIndex);
            insertPos += (viewModel.getRowIndexAt(sectionIndex, sectionData.rows.size() - 1));
        }
        rowIndex = buildRows(nodesToInsert, sectionIndex, sectionData, templateIds);
        insertedRows += rowIndex;

        if (widgetState == KONY_WIDGET_RESTORE) {
            if(hasSegmentHeaders) {
                clearDockHeader();
            }
            layoutManager.notifyDataInserted(insertPos, insertedRows);
            adapter.notifyItemRangeInserted(insertPos + 1, insertedRows);
        }
    }

    private LuaTable getSelectedIndices() {
        LuaTable retVal = null;
        if (viewModel.mSelectionBehaviour == 0) {
            retVal = getSelectedItemIndices();
        } else if ((viewModel.mSelectionBehaviour == 2)
                || (viewModel.mSelectionBehaviour == 1)) {
            int sectionIndex = -1, rowIndex = -1;
            int sectionCount = sections.size();
            if (null != sections && sectionCount > 0) {
                for (int i = 0; i < sectionCount; i++) {
                    Vector<RowInfo> rows = sections.get(i).rows;
                    int rowsCount = rows.size();
                    for (int j = 0; j < rowsCount; j++) {
                        Node rowNode = rows.get(j).rowNodeInfo;
                        if (rowNode.isSelected) {
                            rowIndex = j;
                            break;
                        }
                    }
                    if (rowIndex != -1) {
                        sectionIndex = i;
                        break; /* got the selected node */
                    }
                }
                if (sectionIndex != -1 && rowIndex != -1) {
                    retVal = new LuaTable(2, 0);
                    retVal.add(CommonUtil.getCachedDouble(sectionIndex));
                    retVal.add(CommonUtil.getCachedDouble(rowIndex));
                }
            }
        }
        return retVal;
    }

    /**
     * Walks every row node, but not header or footer nodes. fromState 1 clears isSelected;
     * clearSelection, applyRowTemplate and setSelectionBehavior use it to drop selections.
     */
    private void updateRowState(int fromState) {
        if (sections != null && sections.size() > 0) {
            int sectionsCnt = sections.size();
            for (int i = 0; i < sectionsCnt; i++) {
                Vector<RowInfo> rows = sections.get(i).rows;
                int rowsCnt = rows.size();
                for (int j = 0; j < rowsCnt; j++) {
                    Node node = rows.get(j).rowNodeInfo;
                    if (fromState == 0) {
                        applySelectionImages(node);
                    } else if (fromState == 1) {
                        node.isSelected = false;
                    }
                }
            }
        }
    }


    // endRowIndex is the last row to remove, inclusive
    private int removeRowRange(Vector<RowInfo> rows, int rowIndex, int endRowIndex, int sectionIndex, LuaTable widgetIds) {
        // The end is clamped to the section size. With 10 rows, rowIndex 2 and endRowIndex 4, the
        // sublist covers rows 2 to 4 and three rows are removed; a selected row 7 then becomes 4.
        int endIndex = rows.size();
        if (endRowIndex + 1 <= endIndex) {
            endIndex = endRowIndex + 1;
        }
        // subList is a live view, so clearing it below removes the rows from the section itself.
        List<RowInfo> rangedNodes = rows.subList(rowIndex, endIndex);
        int rowsRemoved = rangedNodes.size();
        for (int j = 0; j < rowsRemoved; j++) {
            updateRow(rangedNodes.get(j).rowNodeInfo, widgetIds);
        }

        if (viewModel.mSelectedSectionIndex == sectionIndex) {
            if (viewModel.mSelectedRowIndex >= rowIndex && viewModel.mSelectedRowIndex < endIndex) {
                viewModel.mSelectedSectionIndex = viewModel.mSelectedRowIndex = -1;
            } else if (viewModel.mSelectedRowIndex >= endIndex) {
                viewModel.mSelectedRowIndex -= rowsRemoved;
            }

            // Under behaviour 1, prevSelectedNode is looked up in this section's rows, and the
            // reference is dropped when it is found there.
            if (viewModel.mSelectionBehaviour == 1) {
                int index = viewModel.getNodeIndexFromSectionRows(rows, viewModel.prevSelectedNode);
                if (index != -1) {
                    viewModel.prevSelectedNode = null;
                }
            }
        }
        // The global index is taken while the rows are still in place; if it cannot be found, the
        // whole adapter is refreshed instead of a range.
        rowIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex); //converting to global row index
        rangedNodes.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (rowIndex >= 0) {
                adapter.notifyRowsRemoveRange(rowIndex, rowsRemoved);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        return rowsRemoved;
    }

    /**
     * Sets the start threshold for the reach callbacks; a missing coordinate or a non-table value
     * is sent as 0. The value is ignored before the view exists, which is why initFromAttributes
     * applies it only after marking the widget live.
     */
    private void setReachOffset(Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || collectionView == null) {
            return;
        }
        long restrictX = 0;
        long restrictY = 0;
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Object xValue = table.getTable("x");
            if (xValue != LuaNil.nil) {
                restrictX = KonyFlexLayout.UnitSize.makeUnitSize(xValue);
            }
            Object yValue = table.getTable("y");
            if (yValue != LuaNil.nil) {
                restrictY = KonyFlexLayout.UnitSize.makeUnitSize(yValue);
            }
        }
        layoutManager.setReachBeginOffset(restrictX, restrictY);
    }

    private LuaTable getSelectedRowTable() {
        LuaTable retVal;
        if (viewModel.mSelectionBehaviour != 0
                && viewModel.mSelectionBehaviour != 1) {
            retVal = getSelectedRowData();
        } else {
            if (viewModel.mSelectedSectionIndex != -1 && viewModel.mSelectedRowIndex != -1) {
                Node rowNode = sections.get(viewModel.mSelectedSectionIndex).rows.get(viewModel.mSelectedRowIndex).rowNodeInfo;
                retVal = new LuaTable(1, 0);
                retVal.add((LuaTable) rowNode.nodeData);
            } else {
                retVal = null;
            }
        }
        return retVal;
    }

    /**
     * Applies selectedItemIndices, a list of {sectionIndex, {rowIndex, ...}} entries. Nil clears
     * the selection; with no sections yet, the table is stored and initFromAttributes reapplies it
     * after loading data. Behaviour 2 marks every listed row, e.g. {{0,{1,3}},{2,{0}}} selects
     * rows 1 and 3 of section 0 and row 0 of section 2. Behaviours 0 and 1 take the first row of
     * the first usable entry and return.
     */
    private void setSelectedRows(LuaTable indices, Object widgetId) {
        if (indices == null) {
            clearSelection();
            return;
        }
        Vector<Object> indexList = indices.list;
        if (indexList.isEmpty() || sections == null || sections.size() <= 0) {
            super.setTable(widgetId, indices);
            return;
        }
        clearSelection();
        int indexSize = indexList.size();
        int sectionCount = sections.size();
        for (int i = 0; i < indexSize; i++) { //one component(ArrayList) of selectedrows
            Vector<Object> selectedRows = ((LuaTable) indexList.get(i)).list;
            // An entry without both a section and a row list makes single selection return at
            // once, while multiple selection skips it.
            if (selectedRows.isEmpty() || selectedRows.size() < 2) {
                if (viewModel.mSelectionBehaviour != 2) {
                    return;
                }
                continue;
            }
            int sectionIndex = ((Double) selectedRows.get(0)).intValue();
            Vector<Object> rowList = ((LuaTable) selectedRows.get(1)).list;
            // Sections past the end are skipped, and row indices past the section's end are
            // ignored below.
            if (rowList.isEmpty() || sectionIndex >= sectionCount) {
                continue;
            }
            int rowIndex = -1;
            int rowSize = rowList.size();
            Vector<RowInfo> rowNodes = sections.get(sectionIndex).rows;
            if (viewModel.mSelectionBehaviour != 0 && viewModel.mSelectionBehaviour != 1) {
                for (int j = 0; j < rowSize; j++) {
                    rowIndex = ((Double) rowList.get(j)).intValue();
                    if (rowIndex < rowNodes.size()) { //multiple selection
                        rowIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex);
                        if (rowIndex != -1) {
                            viewModel.getNodeAt(rowIndex).isSelected = true;
                        }
                    }
                }
            } else {
                rowIndex = ((Double) rowList.get(0)).intValue();
                if (rowIndex < rowNodes.size()) { // default and auto last selection
                    viewModel.mSelectedSectionIndex = sectionIndex;
                    viewModel.mSelectedRowIndex = rowIndex;
                    if (viewModel.mSelectionBehaviour == 1) {
                        rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);
                        Node rowNode = viewModel.getNodeAt(rowIndex);
                        rowNode.isSelected = true;
                        viewModel.prevSelectedNode = rowNode;
                    }
                }
                return;
            }
        }
        // Once the selection is applied, the stored value is cleared so that getTable reports the
        // selection from the model.
        super.setTable(widgetId, LuaNil.nil);
    }

	private void applySkin(String attribute) {
		Object skinObj = super.getTable(attribute);
		KonySkin skin = null;
		if (skinObj != LuaNil.nil &&
				((skin = Themes.getKonySkin(skinObj)) == null)) {
			skin = null;
		}
		if (attribute.equalsIgnoreCase(LuaCollectionView.ATTR_COLLECTION_ITEM_SKIN)) {
			viewModel.mRowSkin = skin;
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
		// For behaviour 2, clearing goes through updateRowState(1). For other behaviours,
		// clearing happens only when both a section and a row index are set, and only behaviour 1
		// also clears the isSelected flag on the node.
		if (viewModel.mSelectionBehaviour == 2) {
			updateRowState(1);
		} else if (viewModel.mSelectedSectionIndex != -1
				&& viewModel.mSelectedRowIndex != -1) {
			if (viewModel.mSelectionBehaviour == 1) {
				int rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex,
						viewModel.mSelectedRowIndex);
				Node selectedNode = viewModel.getNodeAt(rowIndex);
				selectedNode.isSelected = false;
			}
			// The refresh uses prevSelectedNode's adapter index, so it has to run before that
			// reference is cleared.
			refreshSelectedRow();
			viewModel.prevSelectedNode = null;
			viewModel.mSelectedSectionIndex = -1;
			viewModel.mSelectedRowIndex = -1;
		}
	}

	/**
	 * Installs the default row template with box type 101, moving parent-scope membership from
	 * lTemplate (when given) to mTemplate. mTemplate must not be null.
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
		if (!isAutoGrowHeightDefined(nodeInfo.mTemplate)) {
			Object rowHeightObj = nodeInfo.mTemplate.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
			long rowHeight = KonyFlexLayout.UnitSize.makeUnitSize(rowHeightObj);

			height = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(rowHeight, KonyFlexLayout.UnitSize.PIXEL,
					collectionView.getMeasuredHeight());
		} else {

			LuaWidget cloneRowTemplate =  nodeInfo.mTemplate.createClone(this);
			Hashtable map = ((LuaTable)nodeInfo.nodeData).map;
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
	 * Empties the model for removeAll. A non-null arg must be a LuaTable; updateSections records
	 * it as the delete animation of every header and row before the sections are cleared. The
	 * adapter loses the old row count less the segment header and footer nodes: e.g. 10 rows with
	 * 2 headers and 1 footer gives 7 removed from position 2.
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
		// When the model is already empty, the stored data property is cleared instead, so
		// populateData does not rebuild from it later.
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
		// After clearing, the model is back to the flat format until the next data sets it.
		viewModel.mIsDataWithSections = false;
		int hsize = 0, fsize = 0;
		if (headerNodes != null) {
			hsize = headerNodes.size();
		}
		if (footerNodes != null) {
			fsize = footerNodes.size();
		}
		int diff = oldRowsCount - (hsize + fsize);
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

	/**
	 * Here sectionIndex holds the row position and rowIndex the section, in the order addRowData
	 * passes them, and every call below uses them that way. The new rows are clamped to what is
	 * left of the section: e.g. with 5 rows, position 3 and 4 new rows, the first 2 replace rows 3
	 * and 4.
	 */
	private void setRowsAt(LuaTable rows, int sectionIndex, int rowIndex,
			LuaTable params) {
		int oldRowCount = sections.get(rowIndex).rows.size();
		if (sectionIndex < oldRowCount) {
			int rowsDataSize = rows.size();
			LuaTable finalRows = rows;
			if (sectionIndex + rowsDataSize > oldRowCount) {
				rowsDataSize = oldRowCount - sectionIndex;
				finalRows = new LuaTable();
				finalRows.list = new Vector<>(rows.list.subList(0, rowsDataSize));
			}
			int[] positions = removeRow(sectionIndex, rowIndex,
					rowsDataSize, null);
			if (widgetState == KONY_WIDGET_RESTORE) {
				layoutManager.notifyDataRemoved(positions[0], rowsDataSize);
				adapter.notifyItemRangeRemoved(positions[0], rowsDataSize);
			}
			// Set after removeRow so the re-added rows record their animation in the update slot.
			dataAddOffset = 2;
			rowsDataSize = addRowsToSection(finalRows, sectionIndex, rowIndex,
					params);
			if (widgetState == KONY_WIDGET_RESTORE) {
				// The insert position is taken after the rows are back in the section, so
				// getRowIndexAt can find them.
				int posFromSecRow = viewModel.getRowIndexAt(rowIndex,
						sectionIndex);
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

	/**
	 * Background for text section headers. It is the section header skin's drawable when that is a
	 * CustomBorderDrawable (null otherwise), or a fixed two-stop gradient when no skin is set.
	 */
	private Drawable getSectionHeaderDrawable() {
		CustomBorderDrawable headerDrawable = null;
		if (viewModel.mSectionheaderskin != null) {
			Drawable drawable = viewModel.mSectionheaderskin.generateCustomDrawable(true);
			if (drawable instanceof CustomBorderDrawable) {
				headerDrawable = (CustomBorderDrawable) drawable;
			}
		} else {
			int[] colors = new int[] { -16776961, -1 };
			float[] positions = new float[] { 0.0f, 1.0f };
			headerDrawable = new CustomBorderDrawable(
					180, colors,
					positions);
		}
		return headerDrawable;
	}

	/**
	 * Stores rowData on the node as its animation for the current dataAddOffset; this has no
	 * effect for non-flex templates or a null table.
	 */
	private void updateRow(Node nodeInfo, LuaTable rowData) {
		setRowAnimation(nodeInfo, rowData, -1, -1);
	}

	private void emptyHook() {
		
	}

	/**
	 * Creates the animation helper once on API 14 and up, and installs it as collectionView's item
	 * animator in place of the null one set by initAdapter. It then passes cachedData to the
	 * helper. Nothing happens while the widget is backed up.
	 */
	private void initRowAnimator() {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
        if (KonyMain.mSDKVersion >= 14
                && animationHelper == null) {
            animationHelper = new AnimationHelper(this, collectionView, viewModel);
            collectionView.setItemAnimator(animationHelper);
        }
        animationHelper.setOnRowCb(cachedData);
	}

	/**
	 * Returns {section, row} of the single selection, or null, in which case getTable falls back
	 * to the stored property.
	 */
	private LuaTable getSelectedItemIndex() {
		LuaTable selectedRow = null;
		if (viewModel.mSelectedSectionIndex != -1
				&& viewModel.mSelectedRowIndex != -1) {
			selectedRow = new LuaTable(2, 0);
			selectedRow
					.add(CommonUtil.getCachedDouble(viewModel.mSelectedSectionIndex));
			selectedRow
					.add(CommonUtil.getCachedDouble(viewModel.mSelectedRowIndex));
		}
		return selectedRow;
	}

	/**
	 * Installs the default section header template into itemTemplate with box type 100, moving
	 * parent-scope membership from lTemplate when given.
	 */
	private void setSectionTemplate(LuaContainer mTemplate,
			LuaContainer lTemplate) {
		itemTemplate = mTemplate;
		itemTemplate.setSegUITemplateBoxType(100);
		if (lTemplate != null) {
			KonyMain.getVM().removeFromParentScope(this, lTemplate);
		}
		KonyMain.getVM().addToParentScope(this, mTemplate);
	}

	/**
	 * Refreshes the row of prevSelectedNode. Its adapter index is taken now; the notify is posted
	 * to the view's queue and skipped if the widget has been cleaned up by the time it runs.
	 */
	private void refreshSelectedRow() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final int adaptorIndex = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);
			collectionView.post(new Runnable() {
				static {
					try {
						Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
					} catch (NoClassDefFoundError | ClassNotFoundException e) {}
				}

				@Override
				public void run() {
					if (LuaCollectionView.getWidgetState(LuaCollectionView.this)
							== LuaWidget.KONY_WIDGET_RESTORE) {
						LuaCollectionView.this.adapter.notifyItemChanged(adaptorIndex);
					}
				}
			});
		}
	}

	/**
	 * Scrolls to the given x and y, converted to unit sizes. Before the view exists it does
	 * nothing, and initFromAttributes applies the stored offset after loading data.
	 */
	private void setContentOffset(LuaTable contentOffset) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			Object xObj = contentOffset.getTable("x");
			Object yObj = contentOffset.getTable("y");
			long x = KonyFlexLayout.UnitSize.makeUnitSize(xObj);
			long y = KonyFlexLayout.UnitSize.makeUnitSize(yObj);
			layoutManager.setContentOffset(x, y);
		}
	}

	/**
	 * Builds the row's RowMetaInfo from "metainfo" or "metaInfo". Without either, the row is
	 * clickable and takes its template's skin. A metainfo table with no keyed entries is read from
	 * its first array element. "selectable" may be a Boolean or the string "true" or "false"; e.g.
	 * {metainfo={selectable="false"}} makes the row unclickable. A non-nil metainfo that is not a
	 * table raises error 9999.
	 */
	private RowMetaInfo getRowMetaInfo(LuaTable data) {

		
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
			if (metaInfo.hashSize() == 0) {
				metaInfo = (LuaTable) metaInfo.getTable(1d);
			}
			RowMetaInfo info = new RowMetaInfo();
			info.isClickable = true;
			Object iclickableObj = metaInfo.getTable("selectable");
			if (iclickableObj != LuaNil.nil) {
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
		throw new LuaError("SegmentUI metainfo value should be a LuaTable",9999);
	}

	/**
	 * Records data as the animation of every section's header and rows, through processSection.
	 */
	private void updateSections(LuaTable data) {
		int sectionCount = sections.size();
		for (int i = 0; i < sectionCount; i++) {
			SectionData section = sections.get(i);
			processSection(section, data);
		}
	}

	/**
	 * Refreshes the previously selected row by turning its adapter index back into a section and
	 * row. Nothing happens when that position maps to no section and row.
	 */
	private void notifySelectedRowChanged() {
		int positionToRefresh = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);
		int[] sectionAndRowIndex = viewModel.getSectionIndexRowIndexFromPosition(positionToRefresh);
		if (sectionAndRowIndex != null) {
			adapter.notifyRowsChangedRange(sectionAndRowIndex[0], sectionAndRowIndex[1], 1);
		}
	}

	/**
	 * Each reach callback is enabled exactly when its handler is present in the scrollingEvents
	 * table.
	 */
	private void setScrollOnReachFlags(LuaTable rowScrollTable) {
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

	/**
	 * Installs a new default row template (the itemTemplate property). Rows on the old default
	 * switch to the new one, and other row templates have their ids collected. Each row's view
	 * type is recomputed, since the new template gets its own index in items. The old default is
	 * compared before setRowTemplate replaces it, and row selection is cleared at the end.
	 */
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

		setRowTemplate(mTemplate, rowTemplate);
		collectTemplateIds(rowTemplate);
		if(itemTemplate != null)
			collectTemplateIds(itemTemplate);
		updateRowState(1);
	}

    // Removes rows from the section at sectionIndex
    private void removeRows(int rowIndex, int sectionIndex, int numRows, Object arg) {
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }


        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        // A non-null arg must be a LuaTable; it is stored on each removed row as its delete
        // animation.
        LuaTable args = null;
        if (arg != null) {
            // This should always be a LuaTable
            if (arg instanceof LuaTable) {
                args = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        int rows[];
        int totalRowCount = sections.size(); // sectionCount
        if (sectionIndex < totalRowCount) {
            rows = removeRow(rowIndex, sectionIndex, numRows, args);
            // The view is told about the removal only while the widget is live and a row was
            // actually removed.
            if (widgetState == KONY_WIDGET_RESTORE && rows[0] >= 0) {
                layoutManager.notifyDataRemoved(rows[0], rows[1]);
                adapter.notifyRowsRemoveRange(rows[0], rows[1]);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }


    /**
     * Inserts sections at index, or appends them when index is -1 or past the end. dataSize
     * becomes the adapter position of the first inserted item: after the last row of the preceding
     * section, plus one for that section's footer when it is the last section. E.g. appending
     * after a last section whose last row is at position 9 and which has a footer gives 9 + 1 + 1
     * = 11.
     */
    private void appendSections(Vector data, int index, LuaTable args) {
        int size = data.size();
        sections.ensureCapacity(size);
        int startSectionIndex;
        int dataSize = headerNodes != null ? headerNodes.size() : 0;
        int totalRowAdded = 0;

        int existingSectionNum = sections.size();
        if (existingSectionNum > 0) {
            int lastSection;
            if (index != -1 && index < existingSectionNum) {
                lastSection = index - 1;
            } else {
                lastSection = existingSectionNum - 1;
                index = lastSection + 1;
            }
            if (lastSection >= 0) {
                SectionData lastSectionData = sections.get(lastSection);
                // An empty preceding section passes row -1 to getRowIndexAt.
                int lastRowInSection = lastSectionData.rows != null ? lastSectionData.rows.size() - 1 : -1;
                int noOfRowsInSections = viewModel.getRowIndexAt(lastSection, lastRowInSection);
                if (lastSection == existingSectionNum - 1) { //It is a last section in data
                    noOfRowsInSections = noOfRowsInSections + (lastSectionData.sectionFooterInfo != null ? 1 : 0);
                }
                dataSize = noOfRowsInSections + 1; //+1 for start from next index
            }
            startSectionIndex = index;
        } else {
            startSectionIndex = 0;
        }

        dataSize = dataSize < 0 ? 0 : dataSize;

        for (int i = 0; i < size; ++i) {
            SectionData rowData;
            LuaTable section = (LuaTable) data.elementAt(i);
            // An empty section entry is skipped: the index does not advance, nothing is inserted
            // and no rows are counted.
            if (section.list.size() == 0) {
                continue;
            }
            // The first element is the header. A string becomes a text header of view type
            // "title", and a table with keys becomes a template header; anything else leaves the
            // section without a header node.
            Object headerData = section.list.get(0);
            LuaTable hdrAccessibilityConfig = null;
            //If first section/header/cell obj is LuaTable and is not empty, then its header data
            if (headerData instanceof String || (headerData instanceof LuaTable && ((LuaTable) headerData).map.size() > 0)) {

                Node node = new Node();
                int viewType = 0;
                if (headerData instanceof String) {
                    viewType = addItemIndex("title", node);
                    // For a text header, a table in the third element also serves as the header's
                    // accessibility config.
                    if (section.list.size() > 2) {
                        LuaTable headerCfg = section.list.get(2) instanceof LuaTable ? (LuaTable) section.list.get(2) : null;
                        if (headerCfg != null) {
                            hdrAccessibilityConfig = headerCfg;
                        }
                    }
                    totalRowAdded++;
                } else if (headerData instanceof LuaTable) {
                    LuaTable headerTable = (LuaTable) headerData;

                    if (headerTable.map.size() > 0) {
                        Hashtable headerTableMap = headerTable.map;
                        LuaContainer hdrTemplate = getSectionHeaderTemplate(headerTableMap);
                        hdrAccessibilityConfig = getAccessibilityConfig(headerTableMap, hdrTemplate);
                        viewType = addItemIndex(hdrTemplate, node);
                        node.mTemplate = hdrTemplate;
                        if (hdrTemplate instanceof LuaFlexLayout) {
                            Boolean[] flags = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(hdrTemplate);
                            node.isDoLayoutRegistered = flags[0].booleanValue();
                            node.isJSCloneRequired = flags[1].booleanValue();
                        }
                        totalRowAdded++;
                    }
                }

                node.isHeaderNode = true;
                node.nodeData = headerData;
                node.rowViewType = viewType;
                node.rowMetaInfo = buildRowMetaInfo(headerData);
                node.mAccessibilityInfo = hdrAccessibilityConfig;
                updateRow(node, args);
                rowData = new SectionData(node);
            } else {
                rowData = new SectionData();
            }

            // The second element holds the rows, and it is cast to LuaTable when present.
            Object rows = section.list.get(1);
            if (rows != null) {
                LuaTable rowTable = (LuaTable) rows;
                totalRowAdded += buildRows(rowTable.list, startSectionIndex, rowData, args);
            }
            // A third element that is a table with keys becomes the section footer, with its own
            // template, accessibility config and meta info.
            if (section.list.size() > 2) {
                Object footerData = section.list.get(2);
                if (footerData instanceof LuaTable) {
                    LuaTable footerConfigTbl = (LuaTable) footerData;
                    if (footerConfigTbl.map.size() > 0) {
                        Node node = new Node();
                        Hashtable footerTblMap = footerConfigTbl.map;
                        LuaContainer footerTemplate = getSectionFooterTemplate(footerTblMap);
                        LuaTable footerAccessibilityConfig = getAccessibilityConfig(footerTblMap, footerTemplate);
                        int viewType = addItemIndex(footerTemplate, node);
                        node.mTemplate = footerTemplate;
                        totalRowAdded++;
                        rowData.setSectionFooterInfo(node);
                        node.isFooterNode = true;
                        node.nodeData = footerData;
                        node.rowViewType = viewType;
                        node.rowMetaInfo = buildRowMetaInfo(footerData);
                        node.mAccessibilityInfo = footerAccessibilityConfig;
                        updateRow(node, args);
                    }
                }
            }
            // startSectionIndex advances after each inserted section, so several new sections keep
            // their order.
            sections.add(startSectionIndex, rowData);
            startSectionIndex++;
        }

        // totalRowAdded counts headers, rows and footers, which are the adapter items inserted
        // from dataSize.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (hasSegmentHeaders) {
                clearDockHeader();
                enableHeaders();
            }
            layoutManager.notifyDataInserted(dataSize, totalRowAdded);
            adapter.notifyItemRangeInserted(dataSize, totalRowAdded);
        }
    }

    /**
     * Rebuilds the data property in script form. With sections it is a list of {header data or "
     * ", {row data...}}; without sections it is the first section's row data as a flat list.
     * Footer data is not part of the result. Returns null when the model is empty, and getTable
     * then falls back to the stored value.
     */
    private LuaTable getSectionRowsAsTable() {
        LuaTable data = null;
        if (sections != null && sections.size() != 0) {
            if (viewModel.mIsDataWithSections) {
                int numOfSections = sections.size();
                data = new LuaTable(numOfSections, 0);
                for (int secInd = 0; secInd < numOfSections; secInd++) {
                    SectionData section = sections.get(secInd);
                    Node headerNode = section.sectionNodeInfo;
                    LuaTable sectionDataTable = new LuaTable(2, 0);
                    sectionDataTable.add((headerNode != null) ? headerNode.nodeData : " ");
                    data.add(sectionDataTable);

                    Vector<RowInfo> rows = section.rows;
                    int numOfRows = rows.size();
                    LuaTable rowData = new LuaTable(numOfRows, 0);
                    sectionDataTable.add(rowData);

                    for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                        RowInfo row = rows.get(rowInd);
                        rowData.add(row.rowNodeInfo.nodeData);
                    }


                }
            } else {
                Vector<RowInfo> rows = null;
                int numOfRows = 0;
                if (sections.size() > 0) {
                    rows = sections.get(0).rows;
                    numOfRows = rows.size();
                }

                data = new LuaTable(numOfRows, 0);
                if (rows != null) {
                    for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                        RowInfo row = rows.get(rowInd);
                        data.add(row.rowNodeInfo.nodeData);
                    }
                }
            }

        }
        return data;
    }


    /**
     * Stores rowAnimation on the node in the slot for dataAddOffset, and also on its bound
     * ViewHolder when the node has a view. checkAnimationState then decides whether the animator
     * is needed. Non-flex templates and a null table return early.
     */
    private void setRowAnimation(Node rowNode, LuaTable rowAnimation, int sectionNumber, int rowNumber) {
        if (!(rowNode.mTemplate instanceof LuaFlexLayout)) {
            return;
        } else if (rowAnimation == null) {
            return;
        }

        KonyCollectionViewBaseAdapter.ViewHolder viewHolder = null;

        if (rowNode.itemView != null) {
            viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) rowNode.itemView.getTag();
        }

        // Operation types: 0 insert, 1 delete, 2 update
        if (dataAddOffset == 0) {
            rowNode.mNodeAnimOperationType = 0;
            rowNode.mAddRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mAddRowAnimation = rowNode.mAddRowAnimation;
            }
        } else if (dataAddOffset == 1) {
            rowNode.mNodeAnimOperationType = 1;
            rowNode.mDeleteRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mDeleteRowAnimation = rowNode.mDeleteRowAnimation;

                // Stores the section and row index of the holder for the delete animation.
                if (viewHolder.mHolderContextInfo == null) {
                    // Recorded once per holder under the sectionIndex and itemIndex keys, taken
                    // from the holder's adapter position before the row leaves the model.
                    LuaTable holderObjectInfo = new LuaTable();
                    int adapterPos = viewHolder.getAdapterPosition();
                    int sectionAndNodeIndex[] = viewModel.getSectionIndexRowIndexFromPosition(adapterPos);
                    if (sectionAndNodeIndex != null && sectionAndNodeIndex.length > 0) {
                        holderObjectInfo.setTable(sectionIndexKey, new Double(sectionAndNodeIndex[0]));
                        holderObjectInfo.setTable(rowIndexKey, new Double(sectionAndNodeIndex[1]));
                        viewHolder.mHolderContextInfo = holderObjectInfo;
                    }
                }
            }
        } else if (dataAddOffset == 2) {
            rowNode.mNodeAnimOperationType = 2;
            rowNode.mUpdateRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mUpdateRowAnimation = rowNode.mUpdateRowAnimation;
            }
        }

        if (rowAnimation == null || rowNode == null) {
            return;
        }

        if (viewHolder == null) {
            checkAnimationState(null, null);
        } else {
            checkAnimationState(viewHolder, rowNode);
        }
    }


    /**
     * Called from initFromAttributes and setTable_internal with the scrollingEvents table. The
     * refresh views must already be set for either switch to turn on.
     */
    private void updateScrollFlags(LuaTable components) {
        // Pull-to-refresh needs the pull attribute, a header layout and a footer layout, and a
        // layout other than 3. Otherwise it is turned off.
        if (components.getTable(ATTR_SEGUI2_SCROLL_ON_PULL) != LuaNil.nil && headerLayout != null && footerLayout != null && viewModel.layout != 3) {
            this.pullToRefreshEnabled = true;
        } else {
            this.pullToRefreshEnabled = false;
        }

        // Push-to-refresh likewise needs its attribute, a push header view and a push footer
        // view, and a layout other than 3.
        if ((components.getTable(ATTR_SEGUI2_SCROLL_ON_PUSH) != LuaNil.nil) & (pushFooterView != null) && pushHeaderView != null && viewModel.layout != 3) {
            this.pushToRefreshEnabled = true;
        } else {
            this.pushToRefreshEnabled = false;
        }
    }

    // Collects the selected section and row indices
    private LuaTable getSelectedItemIndices() {
        // The result has the same format as the selectedItemIndices input. Behaviour 2 gives one
        // {section, {rows}} entry per section that has selected rows, e.g. {{0,{1,3}}}; behaviours
        // 0 and 1 give {{section,{row}}}. Returns null when nothing is selected.
        LuaTable selectedIndices = null;
        if (viewModel.mSelectionBehaviour == 2) {
            // Multi selection: every selected row of every section
            if (sections == null || sections.size() <= 0) {
                return null;
            }
            int numOfSections = sections.size();
            for (int secInd = 0; secInd < numOfSections; secInd++) {
                Vector<RowInfo> rows = sections.get(secInd).rows;
                int numOfRows = rows.size();
                LuaTable selectedRows = null;
                for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                    if (rows.get(rowInd).rowNodeInfo.isSelected) {
                        if (selectedRows == null) {
                            selectedRows = new LuaTable(1, 0);
                        }
                        selectedRows.add(CommonUtil.getCachedDouble(rowInd));
                    }
                }
                if (selectedRows != null) {
                    if (selectedIndices == null) {
                        selectedIndices = new LuaTable(1, 0);
                    }
                    LuaTable sectionEntry = new LuaTable(2, 0);
                    sectionEntry.add(CommonUtil.getCachedDouble(secInd));
                    sectionEntry.add(selectedRows);
                    selectedIndices.add(sectionEntry);
                }
            }
        } else if ((viewModel.mSelectionBehaviour == 1 || viewModel.mSelectionBehaviour == 0)
                && viewModel.mSelectedSectionIndex != -1 && viewModel.mSelectedRowIndex != -1) {
            selectedIndices = new LuaTable(1, 0);
            LuaTable sectionEntry = new LuaTable(2, 0);
            sectionEntry.add(CommonUtil.getCachedDouble(viewModel.mSelectedSectionIndex));
            LuaTable selectedRows = new LuaTable(1, 0);
            selectedRows.add(CommonUtil.getCachedDouble(viewModel.mSelectedRowIndex));
            sectionEntry.add(selectedRows);
            selectedIndices.add(sectionEntry);
        }
        return selectedIndices;
    }

    // Removes numberOfSections sections starting at sectionIndex
    private void removeSections(int sectionIndex, int numberOfSections, Object arg) {
        if (sectionIndex < 0 || sectionIndex >= sections.size() || numberOfSections <= 0 || numberOfSections > sections.size()) {
            return;
        }

        // A non-null arg must be a LuaTable; it is recorded as the delete animation of each
        // removed section's header and rows.
        LuaTable args = null;
        if (arg != null) {
            // This should always be a LuaTable
            if (arg instanceof LuaTable) {
                args = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

        }

        // startRowNumber is taken once, for row -1 of the first section, before anything is
        // removed.
        int startRowNumber = 0;
        int numberOfRows = 0;
        ArrayList<LuaWidget> matchedWidgets = null;

        // Every pass removes at the same index because later sections shift down; e.g. removing 2
        // sections at index 1 from A, B, C, D removes B and then C.
        for (int i = 0; i < numberOfSections; ++i) {
            if (i == 0) {
                startRowNumber = viewModel.getRowIndexAt(sectionIndex, -1);
            }
            if (sectionIndex >= 0 && sectionIndex < sections.size()) {

                SectionData section = sections.get(sectionIndex);

                processSection(section, args);
                // Header and footer templates that differ from the defaults leave the parent scope
                // and childWidgets together with their section.
                if (section.sectionNodeInfo != null) {
                    LuaContainer hdr = section.sectionNodeInfo.mTemplate;
                    if (hdr != null && section.sectionNodeInfo.mTemplate != itemTemplate) {
                        matchedWidgets = new ArrayList<LuaWidget>();
                        matchedWidgets.add(hdr);
                        if (childWidgets != null)
                            childWidgets.remove(hdr);
                    }
                }
                if (section.sectionFooterInfo != null) {
                    LuaContainer ftr = section.sectionFooterInfo.mTemplate;
                    if (ftr != null && section.sectionFooterInfo.mTemplate != sectionHeaderTemplate) {
                        if (matchedWidgets == null) {
                            matchedWidgets = new ArrayList<LuaWidget>();
                        }
                        matchedWidgets.add(ftr);
                        if (childWidgets != null)
                            childWidgets.remove(ftr);
                    }
                }
                if (matchedWidgets != null) {
                    CommonUtil.removeFromParentScope(this, matchedWidgets);
                }

                boolean nodeRemoved = false;
                if (viewModel.mSelectionBehaviour == 1) {
                    int nodeIndex = viewModel.getNodeIndexFromSectionRows(section.rows, viewModel.prevSelectedNode);
                    nodeRemoved = (nodeIndex != -1) ? true : false;
                    if (nodeRemoved)
                        viewModel.prevSelectedNode = null;

                }

                sections.remove(sectionIndex);
                onSectionRemoved(sectionIndex);
                // Counts the header, rows and footer, which are the adapter items that go with the
                // section.
                numberOfRows += section.rows.size() + (section.sectionNodeInfo != null ? 1 : 0) + (section.sectionFooterInfo != null ? 1 : 0);
            }
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            layoutManager.notifyDataRemoved(startRowNumber, numberOfRows);
            adapter.notifyRowsRemoveRange(startRowNumber, numberOfRows);
        }
    }


    /**
     * Passes contentSize to the view for layout 3 only, and only once the view exists.
     */
    private void setContentSize(LuaTable contentSizeVal) {
        if (widgetState != KONY_WIDGET_BACKUP && collectionView != null && viewModel.layout == 3) {
            collectionView.setContentSize(contentSizeVal);
        }
    }


    /**
     * Applies selectedItemIndex, given as {section, row}. Out-of-range indices are ignored; nil
     * clears the selection and switches behaviour 2 to 1. The node flags then follow the indices.
     * Without sections the value is stored as given, and initFromAttributes reapplies it after
     * loading data.
     */
    private void applySelection(LuaTable selectionDetails, Object tagVal) {
        if ((this.sections != null) && (this.sections.size() > 0)) {
            if (selectionDetails != null) {
                if (!selectionDetails.list.isEmpty()) {
                    Vector selectionDetailsList = selectionDetails.list;
                    int sectionIndex = ((Double) selectionDetailsList.get(0)).intValue();
                    int rowIndex = ((Double) selectionDetailsList.get(1)).intValue();
                    if (sectionIndex >= this.sections.size() || rowIndex >= this.sections.get(sectionIndex).rows.size()) {
                        return;
                    }
                    viewModel.mSelectedSectionIndex = sectionIndex;
                    viewModel.mSelectedRowIndex = rowIndex;
                }
            } else {
                // reset selection
                if (viewModel.mSelectionBehaviour == 2) {
                    setSelectionBehavior(1);
                }
                viewModel.mSelectedSectionIndex = -1;
                viewModel.mSelectedRowIndex = -1;
            }
            updateNodeSelectionInfo();
            super.setTable(tagVal, LuaNil.nil);
        } else {
            super.setTable(tagVal, selectionDetails);
        }
    }

    /**
     * Cancels animations on the adapter's cloned views and rebinds every item; many property
     * changes end here.
     */
    private void resetAdapterAnimations() {
        if (adapter != null) {
            adapter.clearAnimationsOnClonedViews();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads one of the row, selected row, section header or footer skins from the widget table
     * into the view model; a nil or unknown skin clears it.
     */
    private void applySkinAttribute(String attr) {
        Object value = super.getTable(attr);
        KonySkin skin = (value != LuaNil.nil) ? Themes.getKonySkin(value) : null;
        // attr is compared by reference, which holds for the constants initFromAttributes passes.
        // The row skin drawables are rebuilt afterwards so the adapter matches the new skins.
        if (attr == ATTR_COLLECTION_ITEM_SKIN) {
            viewModel.mRowSkin = skin;
        } else if (attr == ATTR_COLLECTION_ITEM_SELECTED_SKIN) {
            viewModel.mRowFocusSkin = skin;
        } else if (attr == ATTR_SEGUI_SECTION_HEADER_SKIN) {
            viewModel.mSectionheaderskin = skin;
        } else if (attr == ATTR_SEGUI_SECTION_FOOTER_SKIN) {
            viewModel.mSectionFooterskin = skin;
        }
        if (adapter != null) {
            adapter.createRowSkinDrawable();
        }
    }

    /**
     * Picks the template for one row. A template name is resolved and written back into the row
     * data, so later readers such as getRowTemplateSkin see a container. A container other than
     * the default becomes a per-row template: it is kept in childWidgets, marked as a row box
     * (101) and has its ids collected. A missing or unusable value falls back to rowTemplate.
     */
    private LuaContainer resolveRowTemplate(Hashtable properties) {

        Object properyTemplate = properties.get("template");
        if (properyTemplate instanceof String) {
            properyTemplate = KonyMVCUtils.getTemplate(properyTemplate);
            properties.put("template", properyTemplate);
        }
        LuaContainer template = null;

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
        if (template != null && template.getTemplateParent() == null) {
            template.setTemplateParent(this);
        }
        if (template != null) {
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

    /**
     * Keeps the single selection on the same section. Removing the selected section clears it, and
     * removing one before it shifts it down; e.g. a selected section 3 becomes 2 after section 1
     * is removed.
     */
    private void onSectionRemoved(int section) {
        if (viewModel.mSelectedSectionIndex == section) {
            viewModel.mSelectedSectionIndex = -1;
            viewModel.mSelectedRowIndex = -1;
        } else if (viewModel.mSelectedSectionIndex > section) {
            viewModel.mSelectedSectionIndex--;
        }
    }

    /**
     * Sets the end threshold for the reach callbacks; a missing coordinate or a non-table value is
     * sent as -1. The value is ignored before the view exists.
     */
    private void setReachEndOffset(Object data) {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) return;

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

    /**
     * Copies every key of src into destTable. visible and isVisible both land on isVisible, an
     * i18n key is resolved and stored as label text, and JSNull becomes null. Keys are interned so
     * they can be compared with the constants by reference. E.g. {visible=false, text="A"} sets
     * isVisible to false and text to "A".
     */
    private void copyWidgetProperties(final LuaTable destTable, final LuaTable src) {
        String key = null;
        final Enumeration enumzDestTable = src.map.keys();
        while (enumzDestTable.hasMoreElements()) {
            key = ((String)enumzDestTable.nextElement()).intern();
            Object value = null;
            if (key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE) {
                destTable.setTable(ATTR_WIDGET_ISVISIBLE,src.getTable(key));
            } else if (key == ATTR_WIDGET_ENABLE) {
                destTable.setTable(ATTR_WIDGET_ENABLE,src.getTable(key));
            } else if (key == ATTR_WIDGET_Label_I18NKEY) {
                final KonyI18n i18nResolver = KonyI18n.createKonyI18n(KonyMain.getAppContext());
                Object resolvedText;
                resolvedText = i18nResolver.getLocalizedString(new Object[]{src.getTable(key)});
                destTable.setTable(ATTR_WIDGET_LABEL,resolvedText);
            } else {
                value = src.getTable(key);
                if (value == JSNull.jsNull) {
                    value = null;
                }
                destTable.setTable(key, value);
            }
        }
    }

    /**
     * Installs a touch listener on the root view once. Returning false leaves the event
     * unconsumed, so the view's own touch handling still runs after handleDragEvent sees the
     * event.
     */
    private void installTouchListener() {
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
                return false;
            }
        };
        getWidget().setOnTouchListener(touchListener);
    }

    /**
     * modelSectionIndex receives the row index and rowIndex the section index, in the order
     * setDataAt passes them, and both are checked in that sense before setRowsAt. rowMap must be a
     * LuaTable when given, and a data map is required.
     */
    private void addRowData(LuaTable rowDataTable, int modelSectionIndex, int rowIndex, Object rowMap) {
        if (null != sections && sections.size() != 0 ) {
            if (modelSectionIndex < 0) {
                KonyApplication.getKonyLoggerInstance().log(2,
                        "LuaCollectionView",
                        "Invalid row index to set data at: " + modelSectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }

            if (sectionKeys.isEmpty()) {
                resetContainers();
            }

            if (rowIndex >= 0) {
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

    /**
     * The view type of a template, or of "title", is its index in items, found by equals. A new
     * key is appended, and its first node is registered in viewModel.mItemViewTypes. E.g. row
     * template A gives 0, "title" gives 1, and A again gives 0.
     */
    private int addItemIndex(Object nodeData, Node node) {
        int xarrItems = -1;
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

    /**
     * Installs a new default section header template (the sectionHeaderTemplate property) the way
     * applyFooterTemplate does for footers. Headers on the old default switch to the new one, the
     * ids of templates still in use are collected, and setSectionTemplate moves scope membership.
     */
    private void replaceTemplate(LuaContainer newTemplate) {
        sectionKeys.clear();
        final int sectionsCount = (sections != null) ? sections.size() : 0;
        for (int i = 0; i < sectionsCount; i++) {
            SectionData sectionData = sections.get(i);
            Node node = sectionData.sectionNodeInfo;

            if (node != null && node.mTemplate == itemTemplate) {
                node.mTemplate = newTemplate;
            } else if (node != null && node.mTemplate != null) {
                collectTemplateIds(node.mTemplate);
            }
            Vector<RowInfo> rowInfoList = sectionData.rows;
            final int rowCount = rowInfoList.size();
            for (int k = 0; k < rowCount; k++) {
                Node rowNodeInfo = rowInfoList.get(k).rowNodeInfo;
                if (rowNodeInfo.mTemplate != null && rowNodeInfo.mTemplate != rowTemplate) {
                    collectTemplateIds(rowNodeInfo.mTemplate);
                }
            }
        }
        setSectionTemplate(newTemplate, itemTemplate);
        collectTemplateIds(itemTemplate);
        collectTemplateIds(rowTemplate);
    }

    /**
     * Removes the docked header view and the docking listener; enableHeaders installs a fresh
     * listener.
     */
    private void clearDockHeader() {
        collectionView.removeDockHeaderView();
        collectionView.setDockingListener(null);
        dockingListener = null;
    }

    /**
     * Marks every image in the container tree as attached. Docked header clones get this before
     * data is bound to them.
     */
    private void markImageWidgetsAttached(LuaWidget luaWidget) {
        if(luaWidget instanceof LuaContainer) {
            LuaContainer container = (LuaContainer) luaWidget;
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
        LuaTable list = getSelectedItemIndices();
        if(list == null) return null;
        LuaTable table = null;

        Vector entries = list.list;
        int s = entries.size();
        if(s > 0) {
            table = new LuaTable(1, 0);
            for(int i = 0; i < s; i++) {
                int key = ((Double)(((LuaTable)list.list.get(i)).list.get(0))).intValue();
                LuaTable rowTable = (LuaTable)((LuaTable)list.list.get(i)).list.get(1);
                Vector rows = rowTable.list;
                int s1 = rowTable.size();
                for(int k = 0; k < s1; k++) {
                    int rowKey = ((Double)rows.get(k)).intValue();
                    int rowIndex = viewModel.getRowIndexAt(key, rowKey);
                    table.add(viewModel.getNodeAt(rowIndex).nodeData);                }
            }
        }
        return table;
    }

    /**
     * Installs the default section footer template into sectionHeaderTemplate with box type 102,
     * moving parent-scope membership from toSet when given.
     */
    private void setActiveTemplate(LuaContainer template, LuaContainer toSet) {
        sectionHeaderTemplate = template;
        sectionHeaderTemplate.setSegUITemplateBoxType(102);
        if(toSet != null)
            KonyMain.getVM().removeFromParentScope(this, toSet);
        KonyMain.getVM().addToParentScope(this, template);
    }

    private boolean isSectionEmpty(Vector v, int index) {
        //true if this entry has rows, or has no header and a later entry does
        LuaTable table = (LuaTable) v.elementAt(index);
        // An entry with array elements is a section ({header, rows, ...}), and one with keys is a
        // row. Empty entries defer to the next entry; e.g. {{}, {"H", {...}}} counts as section
        // data and {{lbl="x"}} as rows.
        if(table.list.size() > 0)
            return true;
        if(table.map.size() > 0)
            return false;
        index += 1;
        return (index < v.size()) ? isSectionEmpty(v, index) : false;
    }

    private void bindSelectionImage(final KonyCollectionViewBaseAdapter.ViewHolder vh, final LuaTable item) {
        int pos = vh.getAdapterPosition();
        if (pos == -1)
            return;
        Node node = viewModel.getNodeAt(pos);
        RowMetaInfo rowMetaInfo = node.rowMetaInfo;
        if (rowMetaInfo == null)
            return;

        if (rowMetaInfo.checkableImage == null) {
            rowMetaInfo.checkableImage = ((LuaImage2) item).getKonyWidget();
        }

        if(rowMetaInfo.unselectImage == null) {
            rowMetaInfo.unselectImage = (unselectImage != null) ? (String) unselectImage : null;
        }

        if(rowMetaInfo.selectImage == null) {
            rowMetaInfo.selectImage = (selectImage != null) ? (String) selectImage : null;
        }
        item.setTable(LuaImage2.ATTR_IMAGE_SOURCE, rowMetaInfo.unselectImage);

        if (node.isSelected) {
            item.setTable(LuaImage2.ATTR_IMAGE_SOURCE, rowMetaInfo.selectImage);
        }

    }

    private void setWidgetData2(Object metaData, Object data) {
        if (metaData == LuaNil.nil) {
            metaData = null;
        }
        setData((LuaTable) metaData, data);
    }

    /**
     * Static bridge through which the adapter reaches this widget's getAccessibilityText.
     */
    public static String accessibilityTextOf(LuaCollectionView luaCollectionView,LuaTable metaData,String widgetId) {
        return luaCollectionView.getAccessibilityText(metaData,widgetId);
    }

    /**
     * Walks the container depth first, setting each child's segment widget type and adding its id
     * to sectionKeys, then adds the container's own id.
     */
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
            sectionKeys.add(luaWidget.getTable(ATTR_WIDGET_ID).toString());
        }
        sectionKeys.add(luaContainer.getTable(ATTR_WIDGET_ID).toString());

    }

    /**
     * Creates the docking listener on first use and hands it to collectionView. For a position
     * inside the data rows, it builds a view of that position's section header: a text view for a
     * string header, or otherwise a clone of the header template bound to the header data. The
     * view is tagged with its adapter position.
     */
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
                    // Positions outside the data rows get no docked header.
                    if (position >= 0 && position <= (viewModel.getDataRowsCount() - 1)) {
                        final int hdrPosition = viewModel.getHdrPositionForPosition(position);
                        int loc = hdrPosition;
                        // The segment header node count is added to the header position from the
                        // model before the node is looked up.
                        loc = (headerNodes != null) ?  loc + headerNodes.size() : loc;
                        final Node node = viewModel.getNodeAt(loc);
                        if (node.isHeaderNode) { //for section headers
                            if (node.mTemplate == null) {
                                view = getHeaderTitleView(node);
                            } else {
                                // A new clone is made for every docked header request, and the
                                // header's accessibility config is set on it.
                                final LuaContainer clone = (LuaContainer) node.mTemplate.createClone(LuaCollectionView.this);
                                clone.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, node.mAccessibilityInfo);
                                //mark image widgets as attached
                                markImageWidgetsAttached(clone);
                                setRecyclerRowData(null, ((LuaTable) node.nodeData).map, clone);
                                view = clone.getWidget();
                                if (view instanceof KonyFlexLayout) {
                                    final KonyFlexLayout layout = (KonyFlexLayout) view;
                                    layout.setAsTemplate(true);
                                    // With autogrow off, the clone is given the collection view's
                                    // measured height.
                                    if (!viewModel.bIsSegAutoGrow) {
                                        int vh = collectionView.getMeasuredHeight();
                                        layout.setParentHeight(vh);
                                    }
                                }
                                // The background comes from the header data's template skin, then
                                // from the section header skin, then from the fixed gradient.
                                KonySkin skin = getHeaderTemplateSkin((LuaTable) node.nodeData);
                                Drawable bgDrawable = null;
                                if (skin == null) {
                                    if (viewModel.mSectionheaderskin != null) {
                                        Drawable drawable = viewModel.mSectionheaderskin.generateCustomDrawable(true);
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

    /**
     * Adds attrKey to the set for the widget type, spelling visible as isVisible to match
     * copyWidgetProperties. Does nothing before rebuildModel creates the map.
     */
    private void addSupportedAttribute(LuaWidget.SegUISupportedWidgetType segUIWidgetType, String attrKey) {
        if(widgetTypeKeys == null) return;
        HashSet<String> keys = widgetTypeKeys.get(segUIWidgetType);
        if(keys == null) {
            keys = new HashSet<String>();
        }
        if(attrKey.equals(ATTR_WIDGET_VISIBLE)) {
            attrKey = ATTR_WIDGET_ISVISIBLE;
        }
        keys.add(attrKey);
        widgetTypeKeys.put(segUIWidgetType, keys);
    }

    /** The properties a row set on a widget are reset from its template when its clone is reused. */
    private void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable properties) {
        Enumeration keys = properties.map.keys();
        while (keys.hasMoreElements()) {
            addSupportedAttribute(widget.getSegUIWidgetType(), (String) keys.nextElement());
        }
    }

    /**
     * Returns the cached clone for the view type of the node at model position viewType; the first
     * request for a type clones the node's template with no parent.
     */
    private LuaContainer getViewTypeTemplate(int viewType, Node node) {
        LuaContainer container;
        if (indexedData == null) {
            indexedData = new Hashtable<Integer, Object>();
        }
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

    /**
     * Installs the row animator in four cases: when cachedData is set, when called with neither
     * holder nor node, when a flex row clone has a pending add or delete animation, or when a
     * holder is given and a row-visible animation is configured.
     */
    private void checkAnimationState(KonyCollectionViewBaseAdapter.ViewHolder vh, Node rNode) {

        if (cachedData != null || (vh == null && rNode == null)) {
            initRowAnimator();
            return;
        }

        if(null != rNode && null != vh) {
            boolean flex = ((vh.cloneBox instanceof LuaFlexLayout));
            if(flex)
            {
                boolean flag = rNode.mAddRowAnimation != null || rNode.mDeleteRowAnimation != null;
                if(flag)
                {
                    initRowAnimator();
                    return;
                }

            }

        }

        if ((vh != null) && viewModel.mRowVisibleAnimationObj != null) {
            initRowAnimator();
        }
    }

    /**
     * Sets the push-to-refresh view from a template name or flex container; it is installed with
     * the release-to-push view once both are present.
     */
    private void setPushRefreshView(Object pullViewObj) {
        if (pullViewObj instanceof String) {
            pullViewObj = KonyMVCUtils.getTemplate(pullViewObj);
        }
        if (pullViewObj instanceof LuaFlexLayout) {
            footerFlexLayout = (LuaFlexLayout)pullViewObj;
            pushHeaderView = (KonyFlexLayout)footerFlexLayout.getWidget();
        }

        if (pushHeaderView != null && pushFooterView != null) {
            collectionView.setPushViews(pushHeaderView, pushFooterView);
        }
    }

    /** @param rowArraytbl: rows to add; empty rows are skipped
     *  @param rowPosition: position in the section at which the rows are inserted
     *  @param sectionIndex: section index
     *  @param containerObj: section's row container
     *  @return no of records added
     */
    private int addRowsToSection(LuaTable rowArraytbl, int rowPosition, int sectionIndex, LuaTable containerObj) {
        int nodesAddedCount;

        RowInfo record = null;
        Node node = null;
        Object data = null;
        LuaTable accessibilityInfoTbl =null;

        Vector<RowInfo> rowInfoVector = sections.get(sectionIndex).rows;
        int rowCount = rowArraytbl.list.size();
        nodesAddedCount = 0;

        /* inserts the rows starting at rowPosition */
        for (int cntr = 0; cntr < rowCount; cntr++) {
            data = rowArraytbl.list.elementAt(cntr);
            // Empty tables are skipped without advancing the position or the count.
            if(((LuaTable)data).map.size() == 0) {
                continue;
            }
            LuaContainer template = null;
            node = new Node();
            Hashtable _attrMap = ((LuaTable)data).map;
            template = resolveRowTemplate(_attrMap);
            if(template != null) {
                accessibilityInfoTbl = getAccessibilityConfig(_attrMap, template);
            }
            node.rowViewType = addItemIndex(template, node);
            node.mTemplate = template;
            if(template instanceof LuaFlexLayout) {
                Boolean[] results = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(template);
                node.isDoLayoutRegistered = results[0];
                node.isJSCloneRequired = results[1];
            }
            node.nodeData = (LuaTable) data;
            node.mAccessibilityInfo = accessibilityInfoTbl;
            node.rowMetaInfo = getRowMetaInfo((LuaTable) data);
            updateRow(node, containerObj);
            record = new RowInfo(node);

            if (rowPosition < rowInfoVector.size()) {
                rowInfoVector.add(rowPosition, record);
            } else{
                rowInfoVector.add(record);
            }

            rowPosition++;
            nodesAddedCount++;

            // A single selection at or after the insert point moves down by one per inserted row;
            // e.g. a selected row 2 with two rows inserted at 2 ends at 4.
            if (viewModel.mSelectedSectionIndex == sectionIndex) {
                if (viewModel.mSelectedRowIndex >= rowPosition - 1) {
                    viewModel.mSelectedRowIndex++;
                }
            }
        }
        return nodesAddedCount;
    }

    /**
     * Meta info for headers and footers. Returns null for a string header; otherwise a RowMetaInfo
     * with only the normal skin set, taken from the metainfo skin or else from the header
     * template's skin. A non-table metainfo raises error 9999.
     */
    private RowMetaInfo buildRowMetaInfo(Object rowMetaInfoObj) {
        if(!(rowMetaInfoObj instanceof  LuaTable))
            return null;
        LuaTable rowTableObj = (LuaTable)rowMetaInfoObj;
            Object tmp = rowTableObj.getTable("metainfo");
            if (tmp == LuaNil.nil) {
                tmp = rowTableObj.getTable("metaInfo");
                if (tmp == LuaNil.nil) {
                    tmp = null;
                }
            }
            if(tmp != null) {
                if(!(tmp instanceof LuaTable))
                    throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                RowMetaInfo metaInfo = new RowMetaInfo();
                LuaTable metaInfoTbl = (LuaTable)tmp;
                tmp = metaInfoTbl.getTable("skin");
                if (tmp != LuaNil.nil) {
                    metaInfo.normalskin = Themes.getKonySkin(tmp);
                } else {
                    metaInfo.normalskin = getHeaderTemplateSkin(metaInfoTbl);
                }
                return metaInfo;
            }
            KonySkin jsonSkin;
            jsonSkin = getHeaderTemplateSkin(rowTableObj);
            RowMetaInfo metaInfo = new RowMetaInfo();
            metaInfo.normalskin = jsonSkin;
            return metaInfo;
    }

    /**
     * Static accessor that the posted runnables use to check whether the widget is still live when
     * they run.
     */
    public static int getWidgetState(LuaCollectionView ref) {
        return ref.widgetState;
    }

    private void setHeightFromValue(Object value) {
        /* an unset unit size (NaN bits) means the height grows with the content */
        long unitSize = KonyFlexLayout.UnitSize.makeUnitSize(value);

        if (unitSize == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setSegAutoGrow(false);
        }
    }

    /**
     * Builds the view from the stored properties. The layout code decides which layout manager
     * initAdapter creates, and the adapter and decoration must exist before skins and spacing are
     * applied. The refresh views are set before the scrollingEvents switches. widgetState becomes
     * RESTORE before offsets, data and selections are applied, since those steps are skipped or
     * stored for a backed-up widget.
     */
    private void initFromAttributes() {

        collectionView = new KonyCollectionView(KonyMain.getActContext());

        Object collViewLayoutObj = super.getTable(ATTR_COLLVIEW_LAYOUT);

        // The layout code is read here; the scroll direction it takes (layout 3) is applied now
        // and again after populateData.
        if (collViewLayoutObj != LuaNil.nil) {
            // The layout code is read before initAdapter because setLayoutManager picks the
            // manager from it.
            Object layoutValue = CommonUtil.getConvertedParamValue(collViewLayoutObj, 1);
            if(layoutValue != null) {
                viewModel.layout = ((Double)layoutValue).intValue();
            }
            applyScrollDirection();
        }

        // initAdapter also creates the layout manager, so everything below that talks to
        // layoutManager depends on it.
        initAdapter();
        // The templates' widget ids are collected here unless the data already collected them.
        if(sectionKeys.isEmpty()) {
            resetContainers();
        }
        Object tmpCollectionViewSkinObj = LuaCollectionView.super.getTable(LuaCollectionView.ATTR_COLLVIEW_SKIN);
        if (tmpCollectionViewSkinObj != LuaNil.nil) {
            KonySkin tmpCollectionViewSkin = Themes.getKonySkin(tmpCollectionViewSkinObj);
            if (tmpCollectionViewSkin != null) {
                collectionView.setOffFocusSkin(tmpCollectionViewSkin);
            }
        }

        Object tmpCollectionViewVisibilityObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (tmpCollectionViewVisibilityObj != LuaNil.nil) {
            boolean visibility = ((Boolean) tmpCollectionViewVisibilityObj).booleanValue();
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(visibility));
        }
        Object tmpCollectionViewMarginObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (tmpCollectionViewMarginObj != LuaNil.nil) {
            collectionView.setMargins(convertMarginsToPixels(tmpCollectionViewMarginObj, parent));
        }
        Object tmpCollectionViewPaddingObj = super.getTable(ATTR_WIDGET_PADDING);
        if (tmpCollectionViewPaddingObj != LuaNil.nil) {
            collectionView.setPadding(convertPaddingToPixels(tmpCollectionViewPaddingObj, parent));

        }
        // The height reference is read before the height because setContainerHeight switches on
        // it.
        Object heightRef = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
        if(heightRef != LuaNil.nil) {
            Object result = CommonUtil.getConvertedParamValue(heightRef, 1);
            if(result != null) {
                heightReference = ((Double)result).intValue();
            }
        }
        Object h = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
        if(h != LuaNil.nil) {
            Object result = CommonUtil.getConvertedParamValue(h, 1);
            if(result != null) {
                heightPercent = ((Double)result).floatValue();
                setContainerHeight();
            }
        }

        // The skins are read after the adapter exists, so its row skin drawables are rebuilt from
        // them.
        applySkinAttribute(ATTR_COLLECTION_ITEM_SKIN);
        applySkinAttribute(ATTR_COLLECTION_ITEM_SELECTED_SKIN);
        applySkinAttribute(ATTR_SEGUI_SECTION_HEADER_SKIN);
        applySkinAttribute(ATTR_SEGUI_SECTION_FOOTER_SKIN);

        Object tmpCollectionViewMinLineSpaceObj = super.getTable(ATTR_COLLECTIONVIEW_MIN_LINE_SPACE);
        if (tmpCollectionViewMinLineSpaceObj != LuaNil.nil) {
            Object minLineSpaceStrValue = CommonUtil.getConvertedParamValue(tmpCollectionViewMinLineSpaceObj, 2);
            // Spacing goes to the item decoration, which exists only for grid layouts; under
            // layout 3 these values are not applied.
            if(itemDecoration != null && minLineSpaceStrValue != null) {
                itemDecoration.setLineSpace((String)minLineSpaceStrValue);
            }
        }

        Object tmpCollectionViewMinItemSpaceObj = super.getTable(ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE);
        if (tmpCollectionViewMinItemSpaceObj != LuaNil.nil) {
            Object minItemSpaceStrValue = CommonUtil.getConvertedParamValue(tmpCollectionViewMinItemSpaceObj, 2);
            if( itemDecoration != null  && minItemSpaceStrValue != null) {
                itemDecoration.setItemSpace((String)minItemSpaceStrValue);
            }

        }

        Object tmpCollectionViewPullTemplateObj = super.getTable(ATTR_COLLECTION_PULL_TO_REFRESH_VIEW);
        if (tmpCollectionViewPullTemplateObj != LuaNil.nil) {
            setPullRefreshView(tmpCollectionViewPullTemplateObj);
        }
        Object releaseToPullRefreshObj = super.getTable(ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW);
        if(releaseToPullRefreshObj != LuaNil.nil) {
            setPullTemplate(releaseToPullRefreshObj);
        }

        Object tmpCollectionViewPushTemplateObj = super.getTable(ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW);
        if (tmpCollectionViewPushTemplateObj != LuaNil.nil) {
            setPushRefreshView(tmpCollectionViewPushTemplateObj);
        }

        Object releaseToPushRefreshObj = super.getTable(ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW);
        if(releaseToPushRefreshObj != LuaNil.nil) {
            setPushTemplate(releaseToPushRefreshObj);
        }

        // Listeners are installed only for the events that are enabled. The pull and push switches
        // also need the refresh views set just above.
        Object scrollEventsObj = super.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
        if(scrollEventsObj != LuaNil.nil) {
            setScrollOnReachFlags((LuaTable) scrollEventsObj);
            updateScrollFlags((LuaTable) scrollEventsObj);
            if(reachingBeginningEnabled || reachingEndEnabled) {
                layoutManager.setScrollEventsListener(scrollEventsListener);
            }
            if(pullToRefreshEnabled || pushToRefreshEnabled) {
                collectionView.setPullPushEventListener(pullPushEventsListener);
            }
        }

        Object tmpItemDisplayEventObj = super.getTable(ATTR_COLLVIEW_ON_ITEM_DISPLAY);
        if (tmpItemDisplayEventObj != LuaNil.nil) {
            setOnItemDisplayListener(tmpItemDisplayEventObj);
        }
        if(super.getTable(ATTR_SEGUI2_ON_SCROLL_START) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLLING) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLL_END) != LuaNil.nil) {

            collectionView.setScrollEventsListener(this);
        }
       Object reorderingEnabledObj = super.getTable(ATTR_SEGUI2_ENABLE_REORDERING);
        if( reorderingEnabledObj != LuaNil.nil) {
            Object tmp = CommonUtil.getStrictBooleanValue(reorderingEnabledObj);
            setDragDropEnabled(tmp != null ? ((Boolean)tmp).booleanValue() : false);
        }

        // From here on the widget is live, so the offset, data and selection steps below take
        // effect instead of returning early.
        widgetState = KONY_WIDGET_RESTORE;

        Object beginningOffsetObj = super.getTable(ATTR_COLLECTION_REACHING_BEGINNING_OFFSET);
       if(beginningOffsetObj != LuaNil.nil) {
            setReachOffset(beginningOffsetObj);
        }
        Object endOffsetObj = super.getTable(ATTR_COLLECTION_REACHING_END_OFFSET);
        if(endOffsetObj != LuaNil.nil) {
            setReachEndOffset(endOffsetObj);
        }
        populateData();

        applyScrollDirection();

        // Selections are applied after populateData so their indices can be checked against the
        // loaded sections.
        Object selectedRowIndexObj = super.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        if(selectedRowIndexObj != LuaNil.nil) {
            applySelection((LuaTable) selectedRowIndexObj, ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        }

        Object contentOffsetObj = super.getTable(ATTR_SEGUI_CONTENT_OFFSET);
        if(contentOffsetObj != LuaNil.nil) {
            setContentOffset((LuaTable)contentOffsetObj);
        }

      Object contentSizeObj = super.getTable(ATTR_COLLECTION_VIEW_CONTENTSIZE);
      if(contentSizeObj != LuaNil.nil) {
        setContentSize((LuaTable)contentSizeObj);
      }

        Object selectedRowIndicesObj = super.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDICES);
        if(selectedRowIndicesObj != LuaNil.nil) {
            setSelectedRows((selectedRowIndicesObj != LuaNil.nil) ? (LuaTable)selectedRowIndicesObj : null,ATTR_COLLVIEW_SELECTED_ITEM_INDICES );
        }

        resetAdapterAnimations();
        setWidgetEvents();

        // An explicit height turns autogrow off unless it is the unset value; with no height set,
        // the autogrowMode property decides.
        Object segUIHeightObj = super.getTable(ATTR_WIDGET_HEIGHT);
        if(segUIHeightObj != LuaNil.nil) {
            setHeightFromValue(segUIHeightObj);
        }
        else {
            applyAutogrowMode();
        }

        if(KonyMain.enableViewID)
            setWidgetID(collectionView.getViewObject());
    }

    /**
     * numOfDeletedItems is the childWidgets size before an insert; only the templates added after
     * that point are added to the parent scope.
     */
    private void moveChildrenToParentScope( int numOfDeletedItems) {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            ArrayList<LuaWidget> tmp = new ArrayList<LuaWidget>(childWidgets.subList(numOfDeletedItems, childWidgets.size()));
            CommonUtil.addToParentScope(this, tmp);
        }
    }

    private View findVisibleChildView(int fromIndex, int toIndex) {
        View child = null;
        int viewportStart, viewportEnd, childStart, childEnd;
        OrientationHelper mOrientationHelper;
        RecyclerView.LayoutManager layoutManager = this.layoutManager;
        if (layoutManager.canScrollVertically()) {
            mOrientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            mOrientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        viewportStart = mOrientationHelper.getStartAfterPadding();
        viewportEnd = mOrientationHelper.getEndAfterPadding();

        int next = toIndex > fromIndex ? 1 : -1;
        for (int i = fromIndex; i != toIndex; i += next) {
            child = layoutManager.getChildAt(i);
            childStart = mOrientationHelper.getDecoratedStart(child);
            childEnd = mOrientationHelper.getDecoratedEnd(child);
            int lineSpacing = itemDecoration.getLineSpace();
            if (childStart < viewportEnd && childEnd - lineSpacing > viewportStart) {
                return child;
            }

        }
        return null;
    }

    /**
     * Styles text section headers with the section header skin, or, when none is set, with a bold
     * sans-serif white font of screen size 10.
     */
    private void applySectionHeaderStyle(TextView tv) {
        if (viewModel.mSectionheaderskin != null) {
            viewModel.mSectionheaderskin.applySkin(tv);
        } else {
            tv.setTextSize(KonySkin.getScreenPixels(10));//default font size 10
            tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            tv.setTextColor(Color.WHITE);
        }
    }

    /**
     * Sets the pull-to-refresh view; it is installed with the release-to-pull view once both are
     * present.
     */
    private void setPullRefreshView(Object pullViewObj) {
        if (pullViewObj instanceof String) {
            pullViewObj = KonyMVCUtils.getTemplate(pullViewObj);
        }
        if (pullViewObj instanceof LuaFlexLayout) {
            headerFlexLayout = (LuaFlexLayout)pullViewObj;
            headerLayout = (KonyFlexLayout)headerFlexLayout.getWidget();
        }

        if (headerLayout != null && footerLayout != null) {
            collectionView.setPullViews(headerLayout, footerLayout);
        }
    }

    /**
     * Routes new data by the model's format, then puts the per-entry templates into the parent
     * scope.
     */
    private void addSections(Vector sectionsTbl, LuaTable containerObj) {
        if (viewModel.mIsDataWithSections) {
            appendSections(sectionsTbl, -1, containerObj);
        } else {
            insertRows(sectionsTbl, containerObj);
        }
        addChildWidgetsToParent();
    }

    /**
     * Returns the view holder of the row at the given section and row index.
     *
     * @param section  section index
     * @param position row index within the section
     */
    private KonyCollectionViewBaseAdapter.ViewHolder getViewHolderAt(int section, int position) {
        int adapterPosition = viewModel.getRowIndexAt(section, position);

        if (adapterPosition < 0) return null;

        Node node = viewModel.getNodeAt(adapterPosition);

        KonyCollectionViewBaseAdapter.ViewHolder holder = null;
        if (node != null && node.itemView != null) {
            holder = (KonyCollectionViewBaseAdapter.ViewHolder) node.itemView.getTag();

            // make sure we get the viewholder at the correct position
            if (holder.getAdapterPosition() != adapterPosition) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
                        "Mismatch with adapter position getting viewholder using findViewByPosition for position " + adapterPosition);

                View view = layoutManager.findViewByPosition(adapterPosition);
                if (view != null && view.getTag() != null) {
                    return (KonyCollectionViewBaseAdapter.ViewHolder) view.getTag();
                } else {
                    return null;
                }
            }

        }

        return holder;
    }

    /**
     * Adds the ids of the three default templates to sectionKeys without clearing it; data calls
     * run this while sectionKeys is still empty.
     */
    private void resetContainers() {
        if (rowTemplate != null) collectTemplateIds(rowTemplate);
        if (itemTemplate != null) collectTemplateIds(itemTemplate);
        if (sectionHeaderTemplate != null) collectTemplateIds(sectionHeaderTemplate);
    }

    /**
     * The adapter reads the shared viewModel. The item animator stays null until initRowAnimator
     * installs one.
     */
    private void initAdapter() {
        adapter = new CollectionRowAdapter(viewModel, this);
        collectionView.setAdapter(adapter);
        setLayoutManager();
        collectionView.setItemAnimator(null);
    }

    /**
     * Adds sections at the given index. Index starts at 0 to n.
     *
     * @param sectionData section data with rows data filled
     * @param index       non-negative integer
     * @param widgetDataMapScheme optional table, must be a LuaTable if given
     */
    private void addSectionAt2(LuaTable sectionData, int index, Object widgetDataMapScheme) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();

        if(index < 0 || index > sections.size()) {
            logger.log(0, "LuaCollectionView", "Invalid sectionIndex: "
                    + index + " to add section at");
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget "
                    + toString(), 9999);
        }

        // Sections cannot be added once flat data is loaded. On an empty model, this call switches
        // the model to the section format.
        if (!viewModel.mIsDataWithSections && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2" +
                    " having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid " +
                    "if it is already set with data having no sections",
                    9999);
        }

        LuaTable sectionAttrTable = null;

        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addSectionAt() method", 11001);
            }
            sectionAttrTable = (LuaTable) widgetDataMapScheme;
        }

        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        viewModel.mIsDataWithSections = true;
        // Templates added to childWidgets while appending are moved into the parent scope.
        int oldSize = childWidgets != null ? childWidgets.size() : 0;
        appendSections(sectionData.list, index, sectionAttrTable);
        int newSize = childWidgets == null ? 0 : childWidgets.size();

        if(oldSize != newSize) {
            moveChildrenToParentScope(oldSize);
        }

        // The single selection shifts by the number of entries inserted at or before it; e.g. a
        // selected section 2 becomes 4 when two sections are inserted at 1.
        if(viewModel.mSelectedSectionIndex >= index) {
            viewModel.mSelectedSectionIndex = viewModel.mSelectedSectionIndex
                    + sectionData.list.size();
        }
    }

    /**
     * Returns the accessibility config given in the row data, or else the one set on
     * the row template.
     * @param cellProps Hashtable
     * @param rowTemplate LuaContainer
     * @return LuaTable
     */
    private LuaTable getAccessibilityConfig(Hashtable cellProps, LuaContainer rowTemplate) {
        LuaTable accessConfig = null;
        // Without a template no config is returned, even if the row data carries one.
        if ((rowTemplate == null)) {
            return accessConfig;
        }

        // First check if the accessibility config was sent in the row data.
        Object accessCOnfig = cellProps.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accessCOnfig != null && (accessCOnfig instanceof LuaTable)) {
            accessConfig = (LuaTable) accessCOnfig;
        } else {
            // If not found, then look for it in the row template
            Object templateConfig = rowTemplate.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            accessConfig = templateConfig != LuaNil.nil && templateConfig instanceof LuaTable ?
                    (LuaTable) templateConfig : null;
        }

        return accessConfig;
    }

    /**
     * Appends a node to sectionData for each non-empty row table, creating its row vector if
     * needed, and returns how many were added. Each node gets its template, view type, flex flags,
     * accessibility config and meta info, and records widgetDataMapScheme as its animation.
     */
    private int buildRows(Vector rows, int sectionIndex, SectionData sectionData,  LuaTable widgetDataMapScheme) {
        int size = rows.size();
        int count = 0;
        Vector<RowInfo> dataRows = sectionData.rows;
        if(dataRows == null) {
            dataRows = new Vector<>(size);
            sectionData.rows = dataRows;
        }

        for(int i = 0; i < size; i++) {
            LuaTable rowProps = (LuaTable) rows.elementAt(i);

            if (rowProps.map.size() == 0) {
                continue;
            }
            Node node = new Node();
            Hashtable cellProps = rowProps.map;
            LuaContainer displayRow = resolveRowTemplate(cellProps);
            LuaTable accessConfig = null;
            // Create a LuaTable with the accessibility config for a row from the row data (or row template).
            if (displayRow != null) {
                accessConfig = getAccessibilityConfig(cellProps, displayRow);
            }
            node.rowViewType = addItemIndex(displayRow, node);
            node.mTemplate = displayRow;
            if(displayRow instanceof LuaFlexLayout) {
                Boolean[] isViewTypeRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(displayRow);
                node.isDoLayoutRegistered = isViewTypeRegistered[0];
                node.isJSCloneRequired = isViewTypeRegistered[1];
            }
            node.nodeData = rowProps;
            node.mAccessibilityInfo = accessConfig;
            node.rowMetaInfo =  getRowMetaInfo(rowProps);

            updateRow(node, widgetDataMapScheme);
            dataRows.add(new RowInfo(node));
            count++;
        }

        return count;
    }

    /**
     * Sets the release-to-pull view; it is installed with the pull-to-refresh view once both are
     * present.
     */
    private void setPullTemplate(Object header) {
        if (header instanceof String) {
            header = KonyMVCUtils.getTemplate(header);
        }
        if (header instanceof LuaFlexLayout) {
            footerFlexLayout2 = (LuaFlexLayout) header;
            footerLayout = (KonyFlexLayout) footerFlexLayout2.getWidget();
        }

        if (headerLayout != null && footerLayout != null) {
            collectionView.setPullViews(headerLayout, footerLayout);
        }
    }

    /**
     * Adds rows to the specified section at the specified row index.
     * Indices start at 0. A row index past the end of the section appends the rows.
     *
     * @param rowsData table whose list holds the row data tables
     * @param rowIndex non-negative row index within the section
     * @param secIndex non-negative section index
     * @param widgetDataMapScheme optional table, must be a LuaTable if given
     */
    private void addRowsAt(LuaTable rowsData, int rowIndex, int secIndex, Object widgetDataMapScheme) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        if (rowIndex < 0) {
            logger.log(2, "LuaCollectionView", "Invalid row index to add data at: "
                    + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        } else if (secIndex < 0) {
            logger.log(2, "LuaCollectionView", "Invalid section index to add data at: "
                    + secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        LuaTable widgetDataMapData = null;
        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addAll() method", 11001);
            }
            widgetDataMapData = (LuaTable) widgetDataMapScheme;
        }

        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        // An empty model gets one flat section first.
        if (sections.size() == 0) {
            SectionData sectionData = new SectionData();
            sectionData.rows = new Vector<>();
            sections.add(sectionData);
            viewModel.mIsDataWithSections = false;
        }

        if (secIndex < sections.size()) {
            // add rows to a section in the section model
            int secRowCount = sections.get(secIndex).rows.size();
            // A position past the end appends; e.g. position 9 in a 4-row section becomes 4.
            if (rowIndex >= secRowCount) rowIndex = secRowCount;
            int count = addRowsToSection(rowsData,rowIndex,secIndex,widgetDataMapData);
            if (widgetState == KONY_WIDGET_RESTORE) {
                // The adapter index is computed after the insert, from the clamped position.
                int adapterIndex = viewModel.getRowIndexAt(secIndex, rowIndex);
                layoutManager.notifyDataInserted(adapterIndex,count);
                adapter.notifyRowsAddedRange(secIndex,rowIndex,count);
            }
        } else {
            logger.log(2, "LuaCollectionView", "Invalid section index " + secIndex
                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * Returns the measured content offset as a table with x and y in dp,
     * or null when the view or its layout manager is not available.
     */
    private LuaTable getScrollOffsetTable() {
        if (widgetState == KONY_WIDGET_BACKUP || collectionView == null || layoutManager == null) {
            return null;
        }

        int x = layoutManager.getContentOffsetXMeasured();
        int y = layoutManager.getContentOffsetYMeasured();

        LuaTable offset = new LuaTable(2,0);
        offset.setTable("x", CommonUtil.pxToDp(x));
        offset.setTable("y", CommonUtil.pxToDp(y));
        return offset;
    }


    /**
     * Turns autogrow on when autogrowMode converts to 1; this method never turns it off.
     */
    private void applyAutogrowMode() {
        Object autoGrowModeObject = super.getTable("autogrowMode");
        if (autoGrowModeObject != LuaNil.nil) {
            Object autoGrow = CommonUtil.getConvertedParamValue(autoGrowModeObject,1);
            if (autoGrow != null && 1 == ((Double) autoGrow).intValue()) {
                setSegAutoGrow(true);
            }
        }
    }

        /**
         * Sets the release-to-push view; it is installed with the push-to-refresh view once both
         * are present.
         */
        private void setPushTemplate(Object header) {
        if (header instanceof String) {
            header = KonyMVCUtils.getTemplate(header);
        }
        if (header instanceof LuaFlexLayout) {
            pullRefreshLayout = (LuaFlexLayout) header;
            pushFooterView = (KonyFlexLayout) pullRefreshLayout.getWidget();
        }

        if (pushHeaderView != null && pushFooterView != null) {
            collectionView.setPushViews(pushHeaderView, pushFooterView);
        }
    }

    /* Adds the child widgets created for the rows to the parent scope
     */
    private void addChildWidgetsToParent() {
        if (childWidgets == null || childWidgets.isEmpty()) return;
        CommonUtil.addToParentScope(this, childWidgets);
    }

    /**
     * Turning reordering on creates the drag handler first, because the ItemTouchHelper callback
     * is built around it. Turning it off detaches the helper and removes the handler from
     * collectionView.
     */
    private void setDragDropEnabled(boolean isDragDropEnabled) {
        if(!isDragDropEnabled) {
            if(dragDropHandler != null) {
                collectionView.setDragDropEventListner(null);
                dragDropHandler = null;
            }

            if(itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }

            return;
        }

        if(dragDropHandler == null) {
            dragDropHandler = new DragDropHandler();
            collectionView.setDragDropEventListner(dragDropHandler);
        }

        if(itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(new KonyItemTouchHelperCallback(dragDropHandler));
            itemTouchHelper.attachToRecyclerView(collectionView);
        }
    }

    /**
     * Merges new values into an existing row; widgetDataMapData is the row's stored data table.
     * For each widget id found in the container and mapped by widgetDataMap, the new values are
     * copied into the stored entry and from there onto the widget, so later rebinds show them too.
     * The container's own entry, keyed by its id, is handled the same way.
     */
    private void bindContainerData(LuaContainer container,
                                     LuaTable widgetDataMapData, LuaTable rowData) {
        if (container == null) {
            return;
        }
        Hashtable widgetDataMap1 = widgetDataMap.map;
        LuaWidget widget = null;
        Object widgetDataBindIndex = null;
        Object widgetBind = null;
        Object widgetDataModel = null;

        for (String _widgetId: sectionKeys) {

            Object o = container.getTable(_widgetId);
            if (o!=null && o!= LuaNil.nil) {
            widget = (LuaWidget) o;
            widgetDataBindIndex = widgetDataMap1.get(_widgetId);
                if (widgetDataBindIndex != null) {
                    widgetBind = widgetDataMapData.map.get(widgetDataBindIndex);
                    widgetDataModel = rowData.map.get(widgetDataBindIndex);
                    if (widgetBind instanceof LuaTable && widgetDataModel instanceof LuaTable) {
                        widget.inBindState = true;
                        copyWidgetProperties((LuaTable) widgetBind,(LuaTable)widgetDataModel);
                        copyWidgetProperties(widget,(LuaTable) widgetBind);
                        widget.inBindState = false;
                    }
                    if(widgetBind instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget,(LuaTable)widgetBind);
                    }
                }
            }

        }

        //Applying the row properties to the inner cell of rowcontainer

        String rowTemplateId = (String) container.getTable(ATTR_WIDGET_ID);
        widgetBind = widgetDataMapData.map.get(rowTemplateId);
        widgetDataModel = rowData.map.get(rowTemplateId);
        if (widgetBind instanceof LuaTable && widgetDataModel instanceof LuaTable) {
            copyWidgetProperties((LuaTable) widgetBind,(LuaTable)widgetDataModel);
            container.inBindState = true;
            copyWidgetProperties(container,(LuaTable) widgetBind);
            container.inBindState = false;
        }
    }

    /**
     * Records which attributes the row will set on each template widget, so they can be reset
     * later. If the row supplies a table under the widget's mapped key, each key of that table is
     * recorded; otherwise visibility is recorded, plus the widget's default property except for
     * box, flex and line containers. When sectionKeys is empty it is filled first and the method
     * runs once more.
     */
    private void applyTemplateProperties(LuaContainer container, Hashtable rowContextData) {
        if (widgetTypeKeys == null) return;

        Hashtable map = widgetDataMap.map;

        if(!sectionKeys.isEmpty()) {
            for (String widgetId : sectionKeys) {
                Object o = container.getTable(widgetId);
                if (o!=null && o != LuaNil.nil) {
                    Object modelKey = map.get(widgetId);
                    LuaWidget widget = (LuaWidget) o;
                    LuaWidget.SegUISupportedWidgetType widgetType = widget.getSegUIWidgetType();
                    Object rowProps = null;
                    if (modelKey != null) {
                        rowProps = rowContextData.get(modelKey);
                    }

                    if (rowProps instanceof LuaTable) {

                        for (Enumeration e = ((LuaTable) rowProps).map.keys(); e.hasMoreElements(); ) {
                            String a = (String) e.nextElement();
                            a = a.intern();
                            addSupportedAttribute(widgetType, a);
                        }
                    } else {
                        addSupportedAttribute(widgetType, ATTR_WIDGET_VISIBLE);
                        if (widgetType != LuaWidget.SegUISupportedWidgetType.BOX
                                && widgetType != LuaWidget.SegUISupportedWidgetType.FLEX
                                && widgetType != LuaWidget.SegUISupportedWidgetType.LINE) {
                            String defaultProperty = widget.getWidgetDefaultProperty();
                            addSupportedAttribute(widgetType, defaultProperty);
                        }
                    }
                }

            }
        } else {
            resetContainers();
            if(!sectionKeys.isEmpty()) {
                applyTemplateProperties(container, rowContextData);
            }
        }
    }

    /**
     * Appends the given data to the segment.
     *
     * @param data                rows, or sections with their rows, to be added
     * @param widgetDataMapScheme optional table passed on with the data; must be a LuaTable if given
     */
    @Override
    public void addAll(LuaTable data, Object widgetDataMapScheme) {
        dataAddOffset = 0;
        addAllRows(data, widgetDataMapScheme);
    }

    /**
     * Appends rows or sections in the format already loaded. On an empty model the new data sets
     * the format; otherwise a mismatch raises error 9999. E.g. adding sections to flat data fails,
     * while adding rows to it appends them to the last section. Empty data returns at once.
     */
    private void addAllRows(LuaTable rowsData, Object widgetDataMapScheme) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter addAll()");

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget "
                    + toString(), 9999);
        }

        Vector rowsDataList = rowsData.list;
        int dataSize = rowsDataList.size();
        if (dataSize <= 0) return;

        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        boolean isSectionEmpty = isSectionEmpty(rowsDataList, 0);

        LuaTable sectionAttrTable = null;

        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addAll() method", 11001);
            }
            sectionAttrTable = (LuaTable) widgetDataMapScheme;
        }

        // The format of the new data differs from the format of the existing data
        if ((viewModel.mIsDataWithSections && !isSectionEmpty)
                || (!viewModel.mIsDataWithSections && isSectionEmpty)) {
            if (sections.size() == 0) {
                viewModel.mIsDataWithSections = isSectionEmpty;
            } else {
                throw new LuaError("The format of data set for SegmentedUI2" +
                        " having id '" + super.getTable(ATTR_WIDGET_ID) + "' through " +
                        "addAll() is not in sync with the format of existing data",
                        9999);
            }
        }

        addSections(rowsDataList, sectionAttrTable);
    }


	@Override
	public boolean canPropagateChildrenToParent() {
		return false;
	}

    @Override
    public void addSectionAt(LuaTable sectionData, int sectionIndex, Object animConfig) {

		this.dataAddOffset = 0;
		this.addSectionAt2(sectionData, sectionIndex, animConfig);
	}

    @Override
	public void animateRows(Object[] args) {

	}

	/**
	 * Updates existing rows in place, merging each entry into the row at indexInSection and
	 * onward. Entries beyond the section's end are dropped; e.g. with 5 rows, index 3 and 4
	 * entries, rows 3 and 4 are updated. Empty tables are skipped but still use up a row.
	 */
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
			if (dataToAppend.map.size() == 0) {
				continue;
			}
			int rowViewPosition = viewModel.getRowIndexAt(secIndex, indexInSection);
			Node node = viewModel.getNodeAt(rowViewPosition);
			LuaContainer box = node.mTemplate;
			LuaContainer templateNode = box;
			LuaTable nodeTable = (LuaTable) node.nodeData;
			// If the node's view currently shows this position, its bound clone is updated
			// directly; otherwise the template is updated.
			if (node != null && node.itemView != null) {
                KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) node.itemView.getTag();
                int offsetPosition = holder.getAdapterPosition();
                if (offsetPosition == rowViewPosition) {
                    // The row is bound to a view right now, so update its cloned box
                    templateNode = holder.cloneBox;
                }
			}
			bindContainerData(templateNode, nodeTable, dataToAppend);

			// Under layout 3 the flex layout manager is asked to refresh that position.
			if(widgetState == KONY_WIDGET_RESTORE && viewModel.layout == 3){
                ((KonyFlexLayoutManager)layoutManager).refreshPosition(rowViewPosition);
            }
		}
	}

    /**
     * Appends segment header nodes rather than replacing them, gives each a view type and hands
     * the list to the model. A live widget is fully rebound.
     */
    @Override
    public void addSegmentHeaders(Vector<LuaContainer> headers) {
		if (headers == null) {
			return;
		}
		int numHeaders = headers.size();
		if (numHeaders <= 0) {
			return;
		}

		if (headerNodes == null) {
			headerNodes = new Vector<Node>(numHeaders);
		}

		for (int i = 0; i < numHeaders; i++) {
			Node node = new Node();

			node.isSegHeaderNode = true;
			LuaContainer template = headers.get(i);
			node.rowViewType = addItemIndex(template, node);
			node.mTemplate = template;
			headerNodes.add(node);
		}
		if (viewModel != null) {
			viewModel.setHeaders(headerNodes);
		}
		if(widgetState == KONY_WIDGET_RESTORE){
            resetAdapterAnimations();
        }
	}

    /**
     * Same as addSegmentHeaders, for footer nodes.
     */
    @Override
    public void addSegmentFooters(Vector<LuaContainer> footers) {

		if (footers == null) {
			return;
		}
		int numFooters = footers.size();
		if (numFooters <= 0) {
			return;
		}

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
			resetAdapterAnimations();
		}
	}

    @Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	/**
	 * Needs the layout manager, so this is usable only once the view exists.
	 */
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

    /**
     * Lists {sectionIndex, itemIndex} for rows whose views intersect the visible area. The hit
     * rectangle is moved to the origin so it can be compared with child coordinates, which are
     * relative to the collection view. Section headers and footers are skipped, and the indices
     * are stored as Integers.
     */
    public LuaTable getIndicesForVisibleItems() {
        int length = collectionView.getChildCount();
        LuaTable indices = new LuaTable();
        Rect visibleCollectionViewRect = new Rect();
        collectionView.getHitRect(visibleCollectionViewRect);
        Rect myRect = new Rect(0, 0, visibleCollectionViewRect.right - visibleCollectionViewRect.left, visibleCollectionViewRect.bottom - visibleCollectionViewRect.top);
        for (int i = 0; i < length; i++) {
            View child = collectionView.getChildAt(i);
            if (myRect.intersects(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom())) {
                int viewType = collectionView.getChildAdapterPosition(child);
                Node node = viewModel.getNodeAt(viewType);
                if (node.isHeaderNode || node.isFooterNode) {
                    continue;
                }
                int[] rowSectionIndices = viewModel.getSectionIndexRowIndexFromPosition(viewType);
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

    /**
     * Reports the widget, section header and section footer skins as table-valued properties.
     */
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


    /**
     * Releases the view, the refresh layouts and the segment header and footer templates, then
     * marks the widget backed up so that getWidget goes through initFromAttributes again once no
     * view is cached. A second call does nothing.
     */
    @Override
    public void cleanup() {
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
		// Clears the cloned row views held by the adapter while the widget is live.
		if (widgetState == KONY_WIDGET_RESTORE && adapter != null) {
			adapter.clearAdaptorClonedViews();
        }
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * Inserts at a global row index, which getRowIndexRelativeToSegUI maps to a section and row;
     * an index it cannot map appends to the end of the last section. An empty model gets one flat
     * section first.
     */
    @Override
    public void addDataAt(LuaTable data, int sectionIndex) {

		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter addAt()");
		if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
			throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(),
					9999);
		}
		if (sectionIndex < 0) {
			KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
					"Invalid index to add data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (this.sectionKeys.isEmpty()) {
			resetContainers();
		}
		if (sections.size() == 0) {
			SectionData sectionData = new SectionData();
			sectionData.rows = new Vector<RowInfo>();
			this.sections.add(sectionData);

			viewModel.mIsDataWithSections = false;
		}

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

		this.dataAddOffset = 0;
		this.addRowsAt(data, indexInSection, secIndex, animConfig);
    }

    /**
     * Picks a section header's template. A name is resolved and written back into the header data.
     * A container other than the default becomes a per-section template: it is kept in
     * childWidgets, marked as a header box (100) and has its ids collected. Otherwise the default
     * header template is used. The attributes the header sets are recorded for reset, and
     * rowTemplateListener is attached.
     */
    public LuaContainer getSectionHeaderTemplate(Hashtable sectionHeaderData) {
        Object o = sectionHeaderData.get("template");
        if (o instanceof String) {
            o = KonyMVCUtils.getTemplate(o);
            sectionHeaderData.put("template", o);
        }
        LuaContainer sectionHeaderTemplate = null;
        if (o != LuaNil.nil && o != null && o instanceof LuaContainer && o != itemTemplate) {
            if (childWidgets == null) {
                childWidgets = new ArrayList<>();
            }
            sectionHeaderTemplate = (LuaContainer) o;
            childWidgets.add(sectionHeaderTemplate);
            sectionHeaderTemplate.setSegUITemplateBoxType(100);
			collectTemplateIds(sectionHeaderTemplate);	//collectTemplateIds for collecting all ids
        } else { // Use segHeader
			sectionHeaderTemplate = itemTemplate;
        }
		if (sectionHeaderTemplate != null) {

			if (widgetTypeKeys != null) {
				applyTemplateProperties(sectionHeaderTemplate, sectionHeaderData);
			}

			sectionHeaderTemplate.setRowTemplateChildsUpdatedListener(this.rowTemplateListener);
		}
        return sectionHeaderTemplate;
    }

    /**
     * Picks a section footer's template the same way, with box type 102 and the default footer
     * template as the fallback.
     */
    public LuaContainer getSectionFooterTemplate(Hashtable sectionFooterData) {
        Object o = sectionFooterData.get("template");
        if (o instanceof String) {
            o = KonyMVCUtils.getTemplate(o);
            sectionFooterData.put("template", o);
        }

        LuaContainer footerTemplate = null;
        if (o != LuaNil.nil && o != null && o instanceof LuaContainer && o != this.sectionHeaderTemplate) {
            if (childWidgets == null) {
                childWidgets = new ArrayList<>();
            }
            footerTemplate = (LuaContainer) o;
            childWidgets.add(footerTemplate);
            footerTemplate.setSegUITemplateBoxType(102);

			collectTemplateIds(footerTemplate);
        } else { // Use segFooter
			footerTemplate = this.sectionHeaderTemplate;
        }

		if (footerTemplate != null) {

			if (widgetTypeKeys != null) {
				applyTemplateProperties(footerTemplate, sectionFooterData);

			}

			footerTemplate.setRowTemplateChildsUpdatedListener(this.rowTemplateListener);

		}
        return footerTemplate;
    }

    /**
     * Skin of the row's template, or of rowTemplate when the row names none. The template value is
     * cast to LuaContainer, which relies on resolveRowTemplate having replaced template names
     * first, as buildRows and addRowsToSection do.
     */
    public KonySkin getRowTemplateSkin(LuaTable rowData) {
		LuaContainer template = null;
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

    /**
     * Skin of the header's template, or of the default section header template when none is named.
     */
    public KonySkin getHeaderTemplateSkin(LuaTable sectionHeaderData) {
        LuaContainer headerLayout = null;
        Object temp = sectionHeaderData.map.get("template");
        if (temp != null) {
            headerLayout = (LuaContainer) temp;
        } else {
            headerLayout = itemTemplate;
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

    /**
     * Reads defaultUnitSize, accepting "%", "dp" or "px" in any letter case; anything else keeps
     * the default unit.
     */
    public long getDefaultUnitSize() {
        Object defaultUnitObj = super.getTable("defaultUnitSize");
        long defUnitSize = KonyFlexLayout.UnitSize.DEFAULT;
        defaultUnitObj = CommonUtil.getConvertedParamValue(defaultUnitObj, 2);
        if (defaultUnitObj != LuaNil.nil && defaultUnitObj != null) {
            String unitstr = (String) defaultUnitObj;
            if (unitstr.equalsIgnoreCase("%")) {
                defUnitSize = KonyFlexLayout.UnitSize.PERCENT;
            } else if (unitstr.equalsIgnoreCase("dp")) {
                defUnitSize = KonyFlexLayout.UnitSize.DIP;
            } else if (unitstr.equalsIgnoreCase("px")) {
                defUnitSize = KonyFlexLayout.UnitSize.PIXEL;
            }
        }
        return defUnitSize;
    }

    /**
     * Builds the view for a string section header: full-width text in the header style, with the
     * header string as text, a content description from its accessibility config, and the header
     * background.
     */
    public View getHeaderTitleView(final Node headerNode) {
		TextView tv = new TextView(this.collectionView.getContext());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(" ");
        applySectionHeaderStyle(tv);

        if (headerNode != null) {
            Object obj = headerNode.nodeData;
			String value = (String) obj;
			tv.setText(value);
			tv.setContentDescription(getAccessibilityText(headerNode.mAccessibilityInfo, value));
        }
		tv.setBackgroundDrawable(getSectionHeaderDrawable());

        return tv;
    }

    /**
     * Computes flex layout parameters for the row at modelPosition, using the shared clone for its
     * view type. The clone is reset to the row template's parameters, the row's own values under
     * the template id are copied onto it, and the parameters are rebuilt.
     */
    public KonyFlexLayout.LayoutParams getLayoutParams(int modelPosition) {
        Node rowNode = viewModel.getNodeAt(modelPosition);
        LuaContainer template = getViewTypeTemplate(modelPosition, rowNode);
        Hashtable data = ((LuaTable) rowNode.nodeData).map;
        String widgetID = (String) template.getTable(ATTR_WIDGET_ID);
        //use the base flexParams
        template.resetFlexParams(rowNode.mTemplate);
        Object layout = data.get(widgetID);

        if (layout instanceof LuaTable) {//layout values given in the row data
            copyWidgetProperties(template, (LuaTable) layout);
        }

        template.flexParams = null;
        template.setFlexLayoutParams();
        return template.flexParams;
    }
	
	/**
	 * Computed properties come from the model: selections, data, data map, templates, selection
	 * behaviour, retainSelection and the measured offset. A template with a controller name is
	 * reported by its id. When the computed value is null or nil, the stored property is returned;
	 * e.g. selectedItemIndex with nothing selected falls back to the stored value.
	 */
	@Override
	public Object getTable(Object key)
	{
		String akey = ((String)key).intern();
		Object value = null;
		
		if (akey == ATTR_COLLVIEW_SELECTED_ITEM_INDEX)
		{
			value = getSelectedItemIndex();
		}
		else if (akey == ATTR_COLLVIEW_SELECTED_ITEM_INDICES)
		{	
			value = getSelectedItemIndices();
		}
		else if (akey == ATTR_COLLVIEW_DATA)
		{
			value = getSectionRowsAsTable();
		}
		else if (akey == ATTR_SEGUI_WIDGET_DATA_MAP)
		{
			value = widgetDataMap; 
		}
		else if (akey == ATTR_COLLVIEW_ITEM_TEMPLATE)
		{
			if(rowTemplate == null || rowTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = rowTemplate;
			}
			else {
				value = rowTemplate.getID();
			}
		}
		else if (akey == ATTR_SEGUI_SECTION_HEADER_TEMPLATE)
		{
			if(itemTemplate == null || itemTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = itemTemplate;
			}
			else {
				value = itemTemplate.getID();
			} 
		}
		else if (akey == ATTR_SEGUI_SECTION_FOOTER_TEMPLATE)
		{
			if(sectionHeaderTemplate == null || sectionHeaderTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = sectionHeaderTemplate;
			}
			else {
				value = sectionHeaderTemplate.getID();
			}
		}
		else if (akey == ATTR_SEGUI_SELECTION_BEHAVIOR)
		{
			value = new Double(viewModel.mSelectionBehaviour);
		}
		else if (akey == ATTR_SEGUI_RETAIN_SELECTION)
		{
			value = viewModel.mRetainSelection;
		}
		else if (akey == ATTR_SEGUI_CONTENT_OFFSET_MEASURED)
		{
			value = getScrollOffsetTable();
		}
		if(value == null || value == LuaNil.nil) {
			value = super.getTable(akey);
		}
		return value;
	}

	/**
	 * A copy built by the constructor from this collection view's properties (getTable gives its
	 * templates, data map and data).
	 */
	@Override
	public LuaWidget createClone()
	{
		return cloneAs(new LuaCollectionView(this, mLayoutConfig, mPspConfig, 0));
	}

	@Override
	public String getType() 
	{
		return "CollectionView";
	}
	
	@Override
	public LuaTable getUpdatedSearchResults()
	{
		return null;
	}

	/**
	 * Returns the row clones of views that intersect the visible area, skipping section headers
	 * and footers. A clone without a script-side object gets one synchronously first.
	 */
	public LuaTable getVisibleItems()
	{
		int visibleViewCount = collectionView.getChildCount();
		LuaTable items = new LuaTable();

		Rect rect = new Rect();
		collectionView.getHitRect(rect);

		Rect screenRect = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
		for (int loop=0; loop < visibleViewCount; ++loop)
		{	
			View cView = collectionView.getChildAt(loop);
			KonyCollectionViewBaseAdapter.ViewHolder viewHolder 
			= (KonyCollectionViewBaseAdapter.ViewHolder)cView.getTag();
			if(screenRect.intersects(cView.getLeft(), cView.getTop(), cView.getRight(), cView.getBottom()))
			{
				int adaptorIndex =  collectionView.getChildAdapterPosition(cView);
				Node node = viewModel.getNodeAt(adaptorIndex);
				if(!node.isHeaderNode && !node.isFooterNode) {
					if (!viewHolder.cloneBox.isJsObjectCloneCreated())
					{
						TemplateUtil.createNativeCloneSync(viewHolder.cloneBox, this);
					}
					items.list.add(viewHolder.cloneBox);
				}
			}
		}

		return items;
	}

	/**
	 * Returns the cached view, building it through initFromAttributes when the widget is backed
	 * up; applyLayout runs before the view is cached.
	 */
	@Override
	public View getWidget() 
	{
		if(konyWidget != null) {
			return konyWidget;
		}
		if(widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			initFromAttributes();
		}
		collectionView.applyLayout();
		konyWidget = collectionView.getViewObject();
		return konyWidget;
	}
	
	/**
	 * Returns a new listener on each call; the constructors keep the one they create.
	 */
	public WidgetInSegUIEventListener getWidgetInSegUIEventListener()
	{
		return new WidgetEventListener();
	}

	@Override
	public int getWidth()
	{
		return 0;
	}

	/**
	 * Converts padding and margins to pixels again and reapplies the container height; nothing is
	 * done while the widget is backed up.
	 */
	@Override
	public void handleOrientationChange(int width)
	{		
		if(widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		Object padding = super.getTable(ATTR_WIDGET_PADDING);
		
		if( padding != null && padding != LuaNil.nil) {
			collectionView.setPadding(convertPaddingToPixels(padding, this.parent));
		}
		
		Object margins = super.getTable(ATTR_WIDGET_MARGIN);

		if( margins != null && margins != LuaNil.nil) {
			collectionView.setMargins(convertMarginsToPixels(margins, this.parent));
		}

		setContainerHeight();
		setHeight();

	}
	
	/**
	 * True when the container's autogrowMode converts to 1.
	 */
	public boolean isAutoGrowHeightDefined(LuaWidget container) {
		Object objectGrowMode = container.getTable("autogrowMode");
		boolean found = false;
		if(objectGrowMode != LuaNil.nil) {
			Double autoGrowMode = (Double) CommonUtil.getConvertedParamValue(objectGrowMode, 1);
			if(autoGrowMode != null && 1 == autoGrowMode.intValue()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * heightPercent stays -1 until a container height is parsed.
	 */
	public boolean isContainerHeightSet()
	{
		return heightPercent != -1;
	}

	public boolean isScreenLevel()
	{
		return isDataLoaded;
	}

	/**
	 * Refreshes rows after selectedItemIndex or selectedItemIndices is set on a live widget.
	 * Behaviour 2 rebinds everything. Without a selection, behaviour 1 refreshes the previously
	 * selected row. The value may be {section, row} or {{section, {row}}}, and it must match the
	 * current selection or nothing is refreshed. Behaviour 1 then refreshes the old row and
	 * records the new one before the selected row is refreshed.
	 */
	public void notifyItemSelectionChange(Object selectedIndices)
	{
		if(!(viewModel.mSelectionBehaviour == 0 ||
			viewModel.mSelectionBehaviour == 1))
		{
			resetAdapterAnimations();
			return;
		}

		int rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);

		if (rowIndex == -1)
		{
			if(viewModel.mSelectionBehaviour == 1 &&
			   viewModel.prevSelectedNode != null)
			{
				notifySelectedRowChanged();
				viewModel.prevSelectedNode = null;
			}
			return;
		}

		if (selectedIndices != LuaNil.nil)
		{
			LuaTable selectedItem = (LuaTable)selectedIndices;
			Vector indices = selectedItem.list;

			if(selectedItem.list.size() == 0) {
				return;
			}

			if(!indices.isEmpty()) {
				int section = -1 ;
				int row = -1;
				Object obj = indices.get(0);
				if(obj instanceof LuaTable)  {
					indices = ((LuaTable)obj).list;
					section = ((Double)indices.get(0)).intValue();
					obj = indices.get(1);
					if(obj instanceof LuaTable) {
						row = ((Double)((LuaTable)obj).list.get(0)).intValue();
					}else{
						KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
								"Invalid input params");
						return;
					}
				} else {
					section = ((Double)indices.get(0)).intValue();
					row = ((Double)indices.get(1)).intValue();
				}
				if(section != viewModel.mSelectedSectionIndex || row != viewModel.mSelectedRowIndex)
				{
					return;
				}
			}
		}

		if (viewModel.mSelectionBehaviour == 1)
		{
			int prevIndex = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);

			if (prevIndex != rowIndex)
			{
				notifySelectedRowChanged();
				viewModel.prevSelectedNode = viewModel.getNodeAt(
						viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex));
			}
		}
		if( rowIndex != -1) {
			adapter.notifyRowsChangedRange(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex, 1);
		}
	}
	
	/**
	 * Posts onScrollFunction to the Lua handler with the widget, section, row and click flag under
	 * key0 to key3, plus DropMultipleTaps set to true.
	 */
	public void onRowClicked(int sectionIndex, int rowIndex, boolean issectionheader)
	{
		Message message = Message.obtain();
		message.what = 1;
		message.obj = this.onScrollFunction;
		Bundle bundle = new Bundle(4);
		bundle.putSerializable("key0", this);
		bundle.putSerializable("key1", sectionIndex);
		bundle.putSerializable("key2", rowIndex);
		bundle.putSerializable("key3", issectionheader);
		bundle.putSerializable("DropMultipleTaps", true);
		message.setData(bundle);
		KonyMain.getLuaHandler().sendMessage(message);
	}

	@Override
	public void onRowDisplay(Object[] eventArgs) {	}
	
	/**
	 * After a widget animation, a live widget with a layout manager cancels clone animations and
	 * rebinds its rows.
	 */
	@Override
	public void onWidgetAnimationEnd() {
		super.onWidgetAnimationEnd();
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE && layoutManager != null) {
			resetAdapterAnimations();
		}
	}

	/**
	 * Fills the model from the stored data property when the model is empty and data is stored,
	 * and setData then clears the property; otherwise it only rebinds the adapter. Docking is
	 * enabled for section data with segment headers.
	 */
	public void populateData()
	{
		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
				"Enter populateData()");
		if(this.hasSegmentHeaders && this.headerNodes != null && this.headerNodes.size() > 0) {
			collectionView.setNumberOfSegmentHeaders(this.headerNodes.size());
		}

		int sectionCount = (sections != null ? sections.size() : 0);
		if (sectionCount > 0 || (super.getTable(ATTR_COLLVIEW_DATA) == LuaNil.nil) )
		{
			resetAdapterAnimations();
		}
		else
		{
			LuaTable dataTable = (LuaTable)super.getTable(ATTR_COLLVIEW_DATA);
			setData(dataTable, null);
		}
		
		if(viewModel.mIsDataWithSections && this.hasSegmentHeaders){
			enableHeaders();
		}
	}

	/**
	 * Runs the scroll handler named by eventName directly on the calling thread, with the widget
	 * as argument; exceptions are logged rather than thrown.
	 */
	@Override
	public void raiseOnScrollEvent(String eventName) {
		Object handler = super.getTable(eventName);
		if(handler != LuaNil.nil) {
			try {
				((Function)handler).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Removes all data, with list (when given) as the delete animation, then rebinds a live
	 * widget.
	 */
	@Override
	public void removeAll(Object list)
	{
		dataAddOffset = 1;
		setSegmentData(list);
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			resetAdapterAnimations();
		}
	}

	@Override
	public void removeAt(int adapterIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
				"Enter removeAt()");
		if (sections == null) {
			KonyApplication.getKonyLoggerInstance().log(
					2, "LuaCollectionView",
					"Segment is empty");

			return;
		}
		if (adapterIndex < 0) {
			KonyApplication.getKonyLoggerInstance()
					.log(2,
							"LuaCollectionView",
							"Invalid index to remove at: " + adapterIndex
									+ " in segment "
									+ super.getTable(ATTR_WIDGET_ID));

			return;
		}
		int[] indices = viewModel.getRowIndexRelativeToSegUI(adapterIndex);
		if(indices != null) {
			// getRowIndexRelativeToSegUI returns {section, row}, with the section first.
			int sectionIdx = indices[0];
			int rowIdx = indices[1];
			removeAt(sectionIdx, rowIdx,null);
		} else {
			KonyApplication.getKonyLoggerInstance()
					.log(2,
							"LuaCollectionView",
							"Invalid index to remove at: " + adapterIndex
									+ " in segment "
									+ super.getTable(ATTR_WIDGET_ID));
		}
	}

	/**
	 * A negative row count is ignored; the other values go to removeRows in the order shown.
	 */
	public void removeAt(int sectionIndex, int rowIndex, int noOfRows, Object animationConfig) {
		dataAddOffset = 1;
		if(noOfRows < 0){
			return;
		}
		removeRows(sectionIndex, rowIndex, noOfRows, animationConfig);
	}

	/**
	 * Removes one row at the given section and row, recording animation as its delete animation.
	 */
	@Override
	public void removeAt(int sectionIndex, int rowIndex, Object animation) {
		dataAddOffset = 1;
		removeRows(rowIndex, sectionIndex, 1, animation);
	}
	
	/**
	 * Removes up to noOfRows rows starting at rowIndex. Each pass removes at the same index, since
	 * later rows shift up, and the loop stops early at the end of the section. Per-row templates
	 * leave the parent scope and childWidgets. Returns {adapter index of the first removed row or
	 * -1, count removed}.
	 */
	public int[] removeRowAt(Vector<RowInfo> rows, int rowIndex, int sectionIndex, int noOfRows, LuaTable animMetaTable) {
		int adaptorIndex = -1;
		int removeCount = 0;

		for(int i = 0; i < noOfRows; i++){
			if(rowIndex < 0 || rowIndex >= rows.size()) {
				return new int[]{adaptorIndex, removeCount};
			}
			LuaContainer template = rows.get(rowIndex).rowNodeInfo.mTemplate;
			if (template != null && template != rowTemplate)
			{
				CommonUtil.removeFromParentScope(this, template);
				if(childWidgets != null) {
					childWidgets.remove(template);
				}
			}

			setRowAnimation(rows.get(rowIndex).rowNodeInfo, animMetaTable, sectionIndex, rowIndex);
			if(i == 0){
				adaptorIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex);
			}
			Object o = rows.remove(rowIndex);
			if (o != null) {
				if (viewModel.prevSelectedNode == o) {
					viewModel.prevSelectedNode = null;
				}
				removeCount++;
			}
		}
		return new int[]{adaptorIndex, removeCount};
	}

	/**
	 * Script arguments are [1] first row, [2] row count, [3] section and [4] animation table,
	 * which must be a table when given. An invalid section falls back to 0, and a missing or
	 * negative count covers the whole section. The start must not exceed the count, which is
	 * passed on as the inclusive end: with 10 rows, start 2 and count 5, rows 2 to 5 are removed,
	 * and counts of 9 or more reach the last row.
	 */
	@Override
	public int removeRowsInRange(Object[] eventobj) {
		int noOfArgs = eventobj.length;
		int rowIndex = 0;
		int sectionNum = 0;
		if(eventobj[1] != null && eventobj[1] != LuaNil.nil) {
			Object indexObj = CommonUtil.getConvertedParamValue(eventobj[1], 1);
			if(indexObj == null) {
				return 0;
			}
			rowIndex = ((Double) indexObj).intValue();
		}

		int noOfRows = -1;
		LuaTable animMetaTable = null;
		if (noOfArgs >= 3) {
			if(eventobj[2] != null && eventobj[2] != LuaNil.nil) {
				Object rowObj = CommonUtil.getConvertedParamValue(eventobj[2], 1);
				if(rowObj != null) {
					noOfRows = ((Double) rowObj).intValue();
				}
			}
			if (noOfArgs >= 4) {
				if(eventobj[3] != null && eventobj[3] != LuaNil.nil) {
					Object secObj = CommonUtil.getConvertedParamValue(eventobj[3], 1);
					if(secObj != null) {
						sectionNum = ((Double) secObj).intValue();
					}
				}
				if(noOfArgs == 5) {
					if(eventobj[4] != null && eventobj[4] instanceof LuaTable) {
						animMetaTable = (LuaTable) eventobj[4];
					} else {
						throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
					}
				}
			}
		}
		if(this.sections == null) {
			return 0; // segment is empty
		}

		if(sectionNum > sections.size() - 1 || sectionNum < 0) {
			sectionNum = 0;
		}

		Vector<RowInfo> rows = sections.elementAt(sectionNum).rows;
		int rowCount = rows.size();

		if(noOfArgs < 3 || noOfRows < 0) {
			noOfRows = rowCount;
		}


		int removedRows = 0;
		if(rowIndex >= 0 && rowIndex < rowCount && rowIndex <= noOfRows) {
			int endIndex = noOfRows;
			if(endIndex > rowCount || endIndex ==  rowCount - 1) {
				endIndex = rowCount;
			}
			dataAddOffset = 1;
			removedRows =  removeRowRange(rows,rowIndex,endIndex, sectionNum, animMetaTable);
		}
		return removedRows;
	}

	/**
	 * The int argument is the number of sections to remove from sectionIndex, and animMetaData is
	 * recorded as their delete animation.
	 */
	public void removeSectionAt(int sectionIndex, int animation, Object animMetaData) {
		dataAddOffset = 1;
		removeSections(sectionIndex, animation, animMetaData);
	}

	@Override
	public void removeSectionAt(int sectionIndex, Object animation) {
	}

	@Override
	public void resetSwipeMove(Object eventobj, Object listenerobj) {
		
	}
	
	/**
	 * Scrolls to the row given by sectionIndex and itemIndex in the table. A missing index, a
	 * position the model cannot map, or a widget that is not live is ignored.
	 */
	public void scrollToItemAtIndex(LuaTable index) {
		Object sectionIndex =  CommonUtil.getConvertedParamValue(index.getTable(LuaCollectionView.sectionIndexKey), 1);
		int rowIndex = -1;
		int secInd = -1;
		if(sectionIndex != null) {
			secInd = ((Double)sectionIndex).intValue();
		}
		Object rowObj = CommonUtil.getConvertedParamValue(index.getTable(LuaCollectionView.rowIndexKey), 1);
		if(rowObj != null) {
			rowIndex = ((Double)rowObj).intValue();
		}
		if(secInd == -1 || rowIndex == -1) {
			// invalid inputs
			return;
		}
		int adaptorIndex = viewModel.getRowIndexAt(secInd, rowIndex);
		if(adaptorIndex == -1) {
			// invalid inputs
			return;
		}
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			layoutManager.scrollToPosition(adaptorIndex);
		}
	}

	@Override
	public LuaTable searchText(LuaTable table, LuaTable textToSearch) {
		return null;
	}

	@Override
	public void setAnimations(Object[] eventobj) {
		
	}
	
	/**
	 * Sizes the view from heightPercent unless the parent is a flex layout. Reference 1 takes a
	 * percentage of the form height, or of the display height when formHeight is -1; e.g. 40 of
	 * 1000 px gives 400. Reference 2 takes a percentage of the display width. Without a
	 * percentage, the view fills its parent at screen level and wraps otherwise; other references
	 * change nothing.
	 */
	public void setContainerHeight()
	{
		if(this.isParentTypeFlex())
		{
			return;
		}
		switch(this.heightReference)
		{
			case 1:
				if (this.heightPercent >= 0) {
					int height = this.formHeight != -1 ? this.formHeight : KonyMain.getActContext()
						.getDisplayHeight();
					int calculateHeight = (int) (((height) * this.heightPercent) / 100);
					collectionView.setHeight(calculateHeight);
				}
				else if(this.heightPercent < 0 && this.isScreenLevel() && !this.isContainerHeightSet())
				{
					collectionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					collectionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				break;
			case 2:
				if (this.heightPercent >= 0) {
					int parentHeight = KonyMain.getActContext().getDisplayWidth();
					int calculateHeight = (int) (((parentHeight) * this.heightPercent) / 100);
					collectionView.setHeight(calculateHeight);
				}
				else if(this.heightPercent < 0 && this.isScreenLevel())
				{
					collectionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					collectionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				break;
		}
	}

	@Override
	public void setData(LuaTable data, Object animMetaData) {
		dataAddOffset = 2;
		setDataAPIInternal(data, animMetaData);
	}

    /**
     * Callback from the layout manager when an item is shown; setOnItemDisplayListener turns it
     * into an onItemDisplay message.
     */
    public interface OnItemDisplayListener {
        void onItemDisplay(int index, LuaContainer container);
    }

    /**
     * Replaces the data: removeAll empties the model, then the format is taken from the new data
     * and the data is added. Null data leaves the widget empty, and an empty list returns before
     * the stored data property is cleared. extras must be a LuaTable when given.
     */
    public void setDataAPIInternal(LuaTable rowDataArr, Object extras) {
        dataAddOffset = 2;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Setting data at SetData()");
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        LuaTable sectionsArr = null;
        removeAll(null);
        if (rowDataArr != null) {
            if (rowDataArr.list.size() <= 0) {
                return;
            }
            viewModel.mIsDataWithSections = isSectionEmpty(rowDataArr.list, 0);
            if (this.sectionKeys.isEmpty()) {
                resetContainers();
            }
            if (extras != null) {
                if (extras instanceof LuaTable) {
                    sectionsArr = (LuaTable) extras;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            addSections(rowDataArr.list, sectionsArr);
        }
        super.setTable(ATTR_COLLVIEW_DATA, LuaNil.nil);
    }

    /**
     * Sets data at a global row index, which the model maps to a section and row.
     */
    @Override
    public void setDataAt(LuaTable rowData, int rowIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter setDataAt()");
        if (sections == null || sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Invalid index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionKeys.isEmpty()) {
            resetContainers();
        }
        int[] sectionRowIndices = viewModel.getRowIndexRelativeToSegUI(rowIndex);
        if (sectionRowIndices != null) {
            setDataAt(rowData, sectionRowIndices[1], sectionRowIndices[0], null);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Invalid index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    @Override
    public void setDataAt(LuaTable rowData, int rowIndex, int sectionIndex, Object extras) {
        this.dataAddOffset = 2;
        addRowData(rowData, rowIndex, sectionIndex, extras);
    }

    @Override
    public void setEnabled(boolean value) {

    }

    @Override
    public void setFocus() {

    }

    @Override
    public void setFontColor(Object[] colorString) {

    }

    @Override
    public void setHeight(int h) {

    }

    public void setLayoutManager() {
        // Layout 3 uses the flex layout manager. Any other value is passed as-is to the grid
        // manager, which also gets the item decoration; it is made once and re-added, so its
        // spacing is kept and never counted twice.
        if (viewModel.layout == 3) {
            this.layoutManager = new KonyFlexLayoutManager(this.collectionView);
        } else {
            KonyMain actContext = KonyMain.getActContext();
            if (this.itemDecoration != null) {
                this.collectionView.removeItemDecoration(this.itemDecoration);
            } else {
                this.itemDecoration =
                        new KonyCollectionViewItemDecoration(actContext, 1);
            }
            this.collectionView.addItemDecoration(this.itemDecoration);
            layoutManager = new KonyGridLayoutManager(viewModel.layout, itemDecoration, collectionView);
        }
        this.collectionView.setLayoutManager(this.layoutManager);

    }

    /**
     * Registers the onItemDisplay handler with the layout manager, so it applies only after
     * initAdapter. Each display is posted with the widget, section and row as key0 to key2;
     * positions that map to no section and row are dropped.
     */
    public void setOnItemDisplayListener(Object callbackObj) {
        final Function callback = (Function) callbackObj;
        if (layoutManager != null) {
            layoutManager.setOnItemDisplayListener(new OnItemDisplayListener() {
                @Override
                public void onItemDisplay(int index, LuaContainer containerBox) {
                    if (callback != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = callback;
                        Bundle bData = new Bundle(2);
                        bData.putSerializable("key0", LuaCollectionView.this);
                        int[] sectionRowIndex = viewModel.getSectionIndexRowIndexFromPosition(index);
                        if (sectionRowIndex == null) {
                            return;
                        }
                        bData.putSerializable("key1", sectionRowIndex[0]);
                        bData.putSerializable("key2", sectionRowIndex[1]);
                        msg.setData(bData);
                        KonyMain.getLuaHandler().sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Binds a row's data to a clone: the holder's clone, or containerBox when there is no holder.
     * For each template id in the clone, the attributes recorded in widgetTypeKeys are reset from
     * the template and listeners are attached. The row value under the id's widgetDataMap key is
     * then applied: a table is copied property by property, and a plain value is set as the
     * default property.
     */
    public void setRecyclerRowData(KonyCollectionViewBaseAdapter.ViewHolder viewHolder, Hashtable rowEntry, LuaContainer containerBox) {
        LuaContainer rowCloneBox = null;
        if (viewHolder != null) {
            rowCloneBox = viewHolder.cloneBox;
        } else {
            rowCloneBox = containerBox;
        }
        rowCloneBox.inBindState = true;
        rowCloneBox.setWidgetInSegUIEventListener(this.segUIEventListener, rowCloneBox);
        Hashtable dataArr = this.widgetDataMap.map;
        Iterator<String> iterator = sectionKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object obj = rowCloneBox.getTable(key);
            if (obj != null && obj != LuaNil.nil) {
                LuaWidget widget = (LuaWidget) (LuaTable) obj;
                widget.inBindState = true;
                if (widgetTypeKeys != null) {
                    Object templateWidget = containerBox.getTable(key);
                    if (templateWidget != null && templateWidget != LuaNil.nil) {
                        SegUISupportedWidgetType widgetKey = widget.getSegUIWidgetType();
                        if (widget.flexParams == null) {
                            widget.setFlexLayoutParams();
                        }
                        FlexUtil.resetTransformView(widget.getWidget());
                        widget.resetWidget((LuaWidget) templateWidget, widgetTypeKeys.get(widgetKey));
                        widget.resetFlexParams((LuaWidget) templateWidget);
                    }
                }
                widget.setWidgetInSegUIEventListener(this.segUIEventListener, rowCloneBox);
                Object widgetDataMapObject = dataArr.get(key);
                if (widgetDataMapObject != null) {
                    // Data-change holders are attached once per widget, and only for clones bound
                    // to a holder. Images in unbound clones get a null holder, which the
                    // data-change listener treats as the docked header.
                    if (widget.mSegUIWidgetDataChangeHolder == null && viewHolder != null) {
                        SegUIWidgetDataChangeHolder widgetDataChangeHolder = new SegUIWidgetDataChangeHolder(viewHolder.itemView, widgetDataMapObject);
                        widgetDataChangeHolder.mRowCloneBox = rowCloneBox;
                        widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataChangeHolder);
                    }
                    if (obj instanceof LuaImage2 && viewHolder == null) {
                        widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, null);
                    }
                    Object rowValue = rowEntry.get(widgetDataMapObject);
                    if (rowValue == null || rowValue == LuaNil.nil) {
                        continue;
                    }
                    boolean isLuaTable = rowValue instanceof LuaTable;
                    if (isLuaTable) {
                        copyWidgetProperties((LuaTable) obj, (LuaTable) rowValue);
                    } else {
                        ((LuaTable) obj).setTable(widget.getWidgetDefaultProperty(), rowValue);
                    }
                    // For a visible widget, an empty string value hides it unless it is an input
                    // widget; e.g. widgetDataMap {lblName="name"} with row {name=""} hides
                    // lblName.
                    Boolean b = (Boolean) ((LuaTable) obj).getTable(ATTR_WIDGET_ISVISIBLE);
                    if (b) {
                        if (rowValue.equals("") && !widget.isInputWidget()) {
                            widget.setVisibility(false);
                        } else {
                            widget.setVisibility(true);
                        }
                    }
                    if (isLuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) rowValue);
                    }
                }
                widget.inBindState = false;
            }
        }

        // The container itself is reset and bound after its children, from the row entry keyed by
        // the template's id. A missing entry counts as an empty table for the reset bookkeeping.
        String widgetIdKey = (String) rowCloneBox.getTable(ATTR_WIDGET_ID);
        if (widgetTypeKeys != null) {
            HashSet<String> containerWidgetKeys = widgetTypeKeys.get(rowCloneBox.getSegUIWidgetType());
            if (containerWidgetKeys != null) {
                FlexUtil.resetTransformView(rowCloneBox.getWidget());
                rowCloneBox.resetWidget(containerBox, containerWidgetKeys);
            }
            rowCloneBox.resetFlexParams(containerBox);
        }
        Object containerPorps = rowEntry.get(widgetIdKey);
        LuaTable widgetPropsTable = (containerPorps instanceof LuaTable) ? (LuaTable) containerPorps : new LuaTable();
        if (containerPorps instanceof LuaTable) {
            copyWidgetProperties(rowCloneBox, widgetPropsTable);
        }
        updateResetPropsToSegmentWidgets(rowCloneBox, widgetPropsTable);
        if (rowCloneBox.mSegUIWidgetDataChangeHolder == null && viewHolder != null) {
            SegUIWidgetDataChangeHolder widgetDataChangeHolder = new SegUIWidgetDataChangeHolder(viewHolder.itemView, widgetIdKey);
            widgetDataChangeHolder.mRowCloneBox = rowCloneBox;
            rowCloneBox.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataChangeHolder);
        }
        rowCloneBox.inBindState = false;
    }

    @Override
    public void setSectionAt(LuaTable secData, int sectionIndex, Object extras) {
        this.dataAddOffset = 2;
        setSectionInternal(secData, sectionIndex, extras);
    }

    /**
     * Sets the single selection from {section, row}. Without sections the value is stored. Null
     * clears the indices, and also the row flags under behaviour 2. Behaviour 0 goes through
     * applySelection; other behaviours mark the node directly, unmark the previous node under
     * behaviour 1, and ignore out-of-range indices.
     */
    public void setSelectedIndex(LuaTable rowIndex, Object colId) {
        if (sections == null || sections.size() <= 0) {
            super.setTable(colId, rowIndex);
        } else if (rowIndex == null) {
            if (viewModel.mSelectionBehaviour == 2) {
                updateRowState(1);
            }
            viewModel.mSelectedSectionIndex = -1;
            viewModel.mSelectedRowIndex = -1;
        } else {
            if (viewModel.mSelectionBehaviour == 0) {
                applySelection(rowIndex, colId);
            } else {
                int sectionIndex = -1;
                int rowIndexx = -1;
                if (!rowIndex.list.isEmpty()) {
                    sectionIndex = ((Double) rowIndex.list.get(0)).intValue();
                    rowIndexx = ((Double) rowIndex.list.get(1)).intValue();
                    if (sectionIndex >= sections.size() || rowIndexx >= sections.get(sectionIndex).rows.size()) {
                        return;
                    }
                }
                if (viewModel.mSelectionBehaviour == 1 && adapter != null && viewModel.prevSelectedNode != null) {
                    viewModel.prevSelectedNode.isSelected = false;
                    refreshSelectedRow();
                }
                int selectionPosition = viewModel.getRowIndexAt(sectionIndex, rowIndexx);
                if (selectionPosition != -1) {
                    Node selectedNode = viewModel.getNodeAt(selectionPosition);
                    selectedNode.isSelected = true;
                    viewModel.prevSelectedNode = selectedNode;
                    refreshSelectedRow();
                }
                super.setTable(colId, LuaNil.nil);
            }
        }
    }

    /**
     * Changing the behaviour first clears every row's selected flag.
     */
    public void setSelectionBehavior(int mode) {
        if (viewModel.mSelectionBehaviour != mode) {
            updateRowState(1);
            viewModel.mSelectionBehaviour = mode;
        }
    }

    /**
     * Interns the key and handles model-backed properties here. Data is set synchronously on the
     * main thread while the caller waits; selections, templates and selection settings update the
     * model; anything else is stored. A live widget then receives the change through
     * setPropertyOnMainThread.
     */
    @Override
    public void setTable(Object colId, final Object value) {

        colId = ((String) colId).intern();
        if (colId == ATTR_COLLVIEW_DATA) {
            SyncRunnable sr = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    setData(value != LuaNil.nil ? (LuaTable) value : null, null);
                }
            });
            // The caller blocks until setData has run on the main thread, where adapter
            // notifications belong.
            KonyMain.runOnMainThread(sr);
            sr.waitForComplete();
        } else if (colId == ATTR_COLLVIEW_SELECTED_ITEM_INDEX) {
            applySelection(value != LuaNil.nil ? (LuaTable) value : null, ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        } else if (colId == ATTR_COLLVIEW_SELECTED_ITEM_INDICES) {
            setSelectedRows(value != LuaNil.nil ? (LuaTable) value : null, ATTR_COLLVIEW_SELECTED_ITEM_INDICES);
        } else if (colId == ATTR_SEGUI_WIDGET_DATA_MAP) {
            // A nil value removes the data map, after which the data calls that require one throw.
            if (value != null && value != LuaNil.nil) {
                this.widgetDataMap = (LuaTable) value;
            } else {
                this.widgetDataMap = null;
            }
        } else if (colId == ATTR_COLLVIEW_ITEM_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                // The value may be a template name or a container; the matching apply method swaps
                // the default in the existing rows.
                applyRowTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_SEGUI_SECTION_HEADER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                replaceTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_SEGUI_SECTION_FOOTER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                applyFooterTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_COLLECTION_VIEW_SCROLLDIRECTION) {
            super.setTable(colId, value);
            applyScrollDirection();
        } else if (colId == ATTR_SEGUI_RETAIN_SELECTION) {
            // retainSelection falls back to false when it is cleared.
            viewModel.mRetainSelection = (value != null && value != LuaNil.nil) ? (Boolean) value : false;
        } else if (colId == ATTR_SEGUI_SELECTION_BEHAVIOR) {
            if (value != null && value != LuaNil.nil) setSelectionBehavior(((Double) value).intValue());
        } else {
            super.setTable(colId, value);
        }

        if (this.widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(colId, value);
        }
    }


    @Override
    public void setWeight(){}

    @Override
    public void setWidth(int leftPadding) {
        // Do nothing
    }

    /**
     * Applies a property change to the live view. Data and template changes recreate the layout
     * manager, and a layout change does so only when the code differs. Skin changes rebuild row
     * skin drawables and rebind, and spacing goes to the item decoration. Width and height changes
     * clear the recycled views and cached layout info before the superclass applies them.
     */
    @Override
    public void setTable_internal(Object aAttrName, Object aAttrValue) {
        // Attribute updates are ignored while the widget is backed up
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if(ATTR_COLLVIEW_DATA == aAttrName){
            setLayoutManager();
        }else if(ATTR_COLLVIEW_LAYOUT == aAttrName){
            Object layoutValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(layoutValue != null){
                if((viewModel.layout) != ((Double) layoutValue).intValue()){
                    viewModel.layout = ((Double) layoutValue).intValue();
                    setLayoutManager();
                }
                applyScrollDirection();
            }
        }else if(ATTR_COLLVIEW_ITEM_TEMPLATE == aAttrName || ATTR_SEGUI_SECTION_HEADER_TEMPLATE == aAttrName
                || ATTR_SEGUI_SECTION_FOOTER_TEMPLATE == aAttrName){
            setLayoutManager();
        }else if (ATTR_COLLVIEW_SELECTED_ITEM_INDEX == aAttrName
                || ATTR_COLLVIEW_SELECTED_ITEM_INDICES == aAttrName) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    "LuaCollectionView",
                    "Setting SEGUI SELECTED INDEX as : " + aAttrValue);
            notifyItemSelectionChange(aAttrValue);
        }else if(ATTR_COLLVIEW_SKIN == aAttrName){
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    collectionView.setOffFocusSkin(skin);
                    return;
                }
            }
            collectionView.setOffFocusSkin(null);
        }else if (ATTR_COLLECTION_ITEM_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                viewModel.mRowSkin = skin;
                if(adapter != null){
                    adapter.createRowSkinDrawable();
                }
            }
            resetAdapterAnimations();
        }else if (ATTR_COLLECTION_ITEM_SELECTED_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                viewModel.mRowFocusSkin = skin;
                if(adapter != null){
                    adapter.createRowSkinDrawable();
                }
            }
            resetAdapterAnimations();
        }else if (ATTR_SEGUI_SECTION_HEADER_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    viewModel.mSectionheaderskin = skin;
                    resetAdapterAnimations();
                    return;
                }

            }
            viewModel.mSectionheaderskin = null;
            resetAdapterAnimations();
        }else if (ATTR_SEGUI_SECTION_FOOTER_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    viewModel.mSectionFooterskin = skin;
                    resetAdapterAnimations();
                    return;
                }

            }
            viewModel.mSectionFooterskin = null;
            resetAdapterAnimations();
        }else if (ATTR_COLLECTION_PULL_TO_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPullRefreshView(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPullTemplate(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPushRefreshView(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPushTemplate(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_REACHING_BEGINNING_OFFSET == aAttrName) {
            setReachOffset(aAttrValue);
            return;
        }else if (ATTR_COLLECTION_REACHING_END_OFFSET == aAttrName) {
            setReachEndOffset(aAttrValue);
            return;
        }else if(aAttrName == ATTR_WIDGET_ISVISIBLE && aAttrValue != LuaNil.nil){
            boolean isVisible = ((Boolean) aAttrValue).booleanValue();
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(isVisible));
            return;
        }else if (ATTR_SEGUI_RETAIN_SELECTION == aAttrName && aAttrValue != LuaNil.nil) {
            resetAdapterAnimations();
            return;
        }else if (ATTR_SEGUI_SELECTION_BEHAVIOR == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            if(viewModel.mSelectionBehaviour == viewModel.mPrevSelectionBehaviour){
                return;
            }
            resetAdapterAnimations();
        }else if (ATTR_COLLECTIONVIEW_MIN_LINE_SPACE == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            aAttrValue = CommonUtil.getConvertedParamValue(aAttrValue, 2);
            if(null == itemDecoration || aAttrValue == null)
                return;
            itemDecoration.setLineSpace((String)aAttrValue);
            resetAdapterAnimations();
        }else if (ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            aAttrValue = CommonUtil.getConvertedParamValue(aAttrValue, 2);
            if(null == itemDecoration || aAttrValue == null)
                return;
            itemDecoration.setItemSpace((String)aAttrValue);
            resetAdapterAnimations();
        }else if (ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE == aAttrName) {
            Object allowedValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(allowedValue==null || allowedValue == LuaNil.nil)
                return;
            this.heightReference = ((Double) allowedValue).intValue();
            setContainerHeight();
            return;
        }else if (ATTR_WIDGET_CONTAINER_HEIGHT == aAttrName) {
            Object allowedValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(allowedValue==null || allowedValue == LuaNil.nil)
                return;
            this.heightPercent = ((Double) allowedValue).floatValue();
            setContainerHeight();
            return;
        }else if (aAttrName == ATTR_SEGUI_WIDGET_DATA_MAP){
            resetAdapterAnimations();
            return;
        }else if (ATTR_COLLVIEW_ON_ITEM_DISPLAY == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setOnItemDisplayListener(aAttrValue);
            }
            return;
        }else if(ATTR_SEGUI2_SCROLL_EVENTS == aAttrName || ATTR_SEGUI2_ON_SCROLL_START == aAttrName
                || ATTR_SEGUI2_ON_SCROLLING == aAttrName || ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED == aAttrName
                || ATTR_SEGUI2_ON_SCROLL_END == aAttrName) {
            if (aAttrName == ATTR_SEGUI2_SCROLL_EVENTS) {
                if(null == aAttrValue || aAttrValue == LuaNil.nil) {
                    return;
                }
                LuaTable scrollEvent = (LuaTable) aAttrValue;
                setScrollOnReachFlags(scrollEvent);
                updateScrollFlags(scrollEvent);
                if (reachingBeginningEnabled || reachingEndEnabled) {
                    layoutManager.setScrollEventsListener(scrollEventsListener);
                }
                if(pullToRefreshEnabled || pushToRefreshEnabled) {
                    collectionView.setPullPushEventListener(pullPushEventsListener);
                }
            } else {
                collectionView.setScrollEventsListener(this);
            }
            return;
        }else if(ATTR_SEGUI2_ENABLE_REORDERING == aAttrName) {
            aAttrValue = CommonUtil.getStrictBooleanValue(aAttrValue);
            if(null != aAttrValue) {
                setDragDropEnabled((Boolean)aAttrValue);
                return;
            }
            setDragDropEnabled(false);
        }else if(ATTR_SEGUI_CONTENT_OFFSET == aAttrName) {
            if(aAttrValue instanceof LuaTable) {
                setContentOffset((LuaTable)aAttrValue);
            }
            return;
        }else if(ATTR_COLLECTION_VIEW_CONTENTSIZE == aAttrName){
            if(aAttrValue instanceof LuaTable) {
                setContentSize((LuaTable)aAttrValue);
                // The rebind is posted to the view's queue and skipped if the widget has been
                // cleaned up by then.
                collectionView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(LuaCollectionView.getWidgetState(LuaCollectionView.this) == KONY_WIDGET_RESTORE)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        else {
            if (ATTR_WIDGET_WIDTH == aAttrName ||ATTR_WIDGET_HEIGHT == aAttrName) {
                collectionView.getRecycledViewPool().clear();
                layoutManager.clearLayoutInfo();
            }
            super.setTable_internal(aAttrName, aAttrValue);
        }
    }

    /**
     * Installs the touch listener and the motion-event raiser, which both forward to
     * handleDragEvent.
     */
    @Override
    public void setTouchListener() {
        installTouchListener();
        ensureMotionEventRaiser();
    }

    /**
     * The property is stored whether or not the view exists; a live view is updated at once.
     */
    @Override
    public void setVisibility(boolean isVisible){
        if(widgetState == KONY_WIDGET_RESTORE){
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(isVisible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
    }

    @Override
    public String toString() {
        return "CollectionView: " + super.getTable(ATTR_WIDGET_ID);
    }


    /**
     * Moves the selected flag from prevSelectedNode to the node at the current selected indices,
     * refreshing both rows.
     */
    public void updateNodeSelectionInfo() {
        if (adapter != null && viewModel.prevSelectedNode != null) {
            viewModel.prevSelectedNode.isSelected = false;
            LuaCollectionView.this.refreshSelectedRow();
        }
        int rawIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);
        if (rawIndex != -1) {
            Node newSelectedNode = viewModel.getNodeAt(rawIndex);
            newSelectedNode.isSelected = true;
            viewModel.prevSelectedNode = newSelectedNode;
            LuaCollectionView.this.refreshSelectedRow();
        }
    }

    /**
     * Adapter over viewModel that defers to this widget for header views, accessibility text,
     * clicks and row binding, and adds animation handling when views are bound and attached.
     */
    public class CollectionRowAdapter extends KonyCollectionViewBaseAdapter {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        public CollectionRowAdapter(CollectionViewModel collectionViewModel, LuaWidget luaWidget) {
            super(collectionViewModel, luaWidget);
        }

        @Override
        public View getDefaultHeaderTitleView(Node headerNodeData) {
            return LuaCollectionView.this.getHeaderTitleView(headerNodeData);
        }

        @Override
        public View getPullToRefreshHeaderView(Node headerNodeData) {
            return null;
        }

        @Override
        public View getPushToRefreshFooterView(Node footerNodeData) {
            return null;
        }

        @Override
        public String getWidgetAccessibilityText(Object parentInfo, String key) {
            LuaTable parent = (parentInfo == null || parentInfo == LuaNil.nil) ?
                    null : (LuaTable) parentInfo;
            return LuaCollectionView.accessibilityTextOf(LuaCollectionView.this, parent, key);
        }

        @Override
        public void onAdapterItemClicked(int sectionIndex, int rowIndex, boolean isLongClick) {
            LuaCollectionView.this.onRowClicked(sectionIndex, rowIndex, isLongClick);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            // Flex row views are flagged as template views, and, without autogrow, are given the
            // collection view's measured height.
            if (holder.itemView instanceof KonyFlexLayout) {
                final KonyFlexLayout materialProxy = (KonyFlexLayout) holder.itemView;

                materialProxy.setAsTemplate(true);

                if (!this.mCollectionViewModel.bIsSegAutoGrow) {
                    materialProxy.setParentHeight(LuaCollectionView.this.collectionView.getMeasuredHeight());
                }
            }

            Node rowNode = this.mCollectionViewModel.getNodeAt(position);

            // A holder with no old position is a fresh bind. Nodes from an insert take their add
            // animation, and other nodes their update animation.
            if (-1 == holder.getOldPosition()) {

                //Determine the type of animation for the row
                if (0 == rowNode.mNodeAnimOperationType) {
                    // Added row
                    holder.mAddRowAnimation = rowNode.mAddRowAnimation;
                    holder.mAnimationOperationType = 0;
                } else {
                    holder.mUpdateRowAnimation = rowNode.mUpdateRowAnimation;
                    holder.mAnimationOperationType = 2;
                }

            }

            // check If the view holder needs Visibl/in Visible animation
            if (LuaCollectionView.this.collectionView.getScrollState() != 0) {
                // Visible and invisible row animations are applied only while the list is
                // scrolling, that is, when the scroll state is not idle.
                LuaCollectionView.this.checkAnimationState(holder, rowNode);

                //apply visibile/invisible animation
                if (animationHelper != null && holder.cloneBox != null) {
                    animationHelper.applyVisibleAndInvisibleAnimation(this.mCollectionViewModel.mRowVisibleAnimationObj
                            , this.mCollectionViewModel.mRowInVisibleAnimationObj, holder, null);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            KonyCollectionViewBaseAdapter.ViewHolder newHolder = super.onCreateViewHolder(parent, viewType);
            return newHolder;
        }


        @Override
        public void onViewAttachedToWindow(final ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            LuaCollectionView.this.checkAnimationState(holder, null);

            // Rows attached while scrolling are animated here as well, since onBindViewHolder
            // does not cover rows added dynamically or by pull to refresh.
            if (LuaCollectionView.this.collectionView.getScrollState() != 0
                    && (animationHelper != null && holder.cloneBox != null && !holder.cloneBox.isChildOrContainerAnimating())) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                animationHelper.applyVisibleAndInvisibleAnimation(this.mCollectionViewModel.mRowVisibleAnimationObj
                        , this.mCollectionViewModel.mRowInVisibleAnimationObj, holder, null);
            }
        }

        //reset the status of animation objects and cancel the running animations
        private void resetHolderAnimations(ViewHolder holder) {
            if (null != holder && null != holder.cloneBox
                    && holder.cloneBox.isChildOrContainerAnimating()) {

                holder.cloneBox.cleanAnimations(true);
            }
            holder.mUpdateRowAnimation = null;
            holder.mDeleteRowAnimation = null;
            holder.mAddRowAnimation = null;
            holder.mHolderContextInfo = null;
            holder.mAnimationOperationType = -1;
        }


        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            resetHolderAnimations(holder);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            resetHolderAnimations(holder);
        }

        @Override
        public void setWidgetData(ViewHolder holder, Hashtable record, LuaContainer layout) {

            LuaCollectionView.this.setRecyclerRowData(holder, record, layout);
        }
    }

    /**
     * Builds the context table handed to handlers of widgets inside rows: sectionIndex, itemIndex
     * (left out for headers) and the widget under widgetInfo.
     */
    public class WidgetEventListener implements WidgetInSegUIEventListener {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public LuaTable onWidgetInSegUIEventOccured(View v, LuaContainer layout, boolean isLongPress) {
            LuaTable tbl = null;
            // Row template boxes pass the long-press flag on as bUpdateSelection, while other
            // template boxes pass false and leave the selection alone.
            if (layout.isSegUIRowTemplateBox()) {
                View item = layout.getWidget();
                tbl = getWidgetInSegUIContext(item, isLongPress);
            } else if (layout.isSegUITemplateBox()) {
                View item = layout.getWidget();
                tbl = getWidgetInSegUIContext(item, false);
            }

            if (tbl == null) {
                return new LuaTable();
            }

            // The script-side clone is created on demand before the context goes back to script.
            if (!layout.isJsObjectCloneCreated()) {
                TemplateUtil.createNativeClone(layout, LuaCollectionView.this);
            }
            return tbl;

        }

        public LuaTable getWidgetInSegUIContext(View v, boolean bUpdateSelection) {
            Object viewHolderObj = v.getTag();
            if (viewHolderObj == null) {
                return null;
            }

            // An Integer tag marks a docked header view, whose tag is the adapter position set by
            // getDockHeaderView.
            if (viewHolderObj instanceof Integer) {
                int position = (Integer) viewHolderObj;

                int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
                if (sectionRowPair == null) {
                    return null;
                }

                LuaTable tbl = new LuaTable();
                tbl.setTable(sectionIndexKey, new Double(sectionRowPair[0]));
                if (sectionRowPair[1] != -1) {
                    tbl.setTable(rowIndexKey, new Double(sectionRowPair[1]));
                }
                tbl.setTable("widgetInfo", LuaCollectionView.this);
                return tbl;
            }

            KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) viewHolderObj;
            int position = holder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            if (sectionRowPair == null) {
                return null;
            }

            // Only a row event with bUpdateSelection set moves the single selection to this row.
            if (bUpdateSelection) {
                viewModel.mSelectedSectionIndex = sectionRowPair[0];
                viewModel.mSelectedRowIndex = sectionRowPair[1];
            }
            LuaTable tbl = new LuaTable();
            tbl.setTable(sectionIndexKey, new Double(sectionRowPair[0]));
            if (sectionRowPair[1] != -1) {
                tbl.setTable(rowIndexKey, new Double(sectionRowPair[1]));
            }
            tbl.setTable("widgetInfo", LuaCollectionView.this);
            return tbl;


        }

    }

    /**
     * Writes values edited in a row's widgets back into that row's data, so the row shows them
     * when it is bound again.
     */
    public class DataChangeListener implements OnWidgetInSegUIDataChangeListener {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        /**
         * Row -1 addresses the section header's data. If the stored entry under the widget's key
         * is a table, the update is merged into it and the entry is set to the holder's value.
         * Otherwise an input widget's default property value is stored as a plain value. Either
         * way the affected attributes are recorded for reset.
         */
        private void applyWidgetDataChange(int[] sectionRowPair, LuaWidget widget, SegUIWidgetDataChangeHolder mHolder, LuaTable updatedTbl) {
            SectionData rowsSection = LuaCollectionView.this.sections.get(sectionRowPair[0]);
            Vector<RowInfo> rowsVec = rowsSection.rows;
            if (sectionRowPair[1] < -1 || sectionRowPair[1] >= rowsVec.size()) {
                return;
            }

            // Row index -1 stands for the section header
            LuaTable sectionRowTblRef = (LuaTable) (sectionRowPair[1] == -1 ? rowsSection.sectionNodeInfo
                    : rowsVec.get(sectionRowPair[1]).rowNodeInfo).nodeData;
            Object oldTbl = sectionRowTblRef.getTable(mHolder.mWidgetDataMapKey);
            if (oldTbl instanceof LuaTable) {
                LuaCollectionView.this.copyWidgetProperties((LuaTable) oldTbl, updatedTbl);
                mHolder.setChangedData(widget, oldTbl);
                sectionRowTblRef.setTable(mHolder.mWidgetDataMapKey, mHolder.mWidgetDataMapValue);

                //apply template properties on cloned widget
                LuaCollectionView.this.applyTemplateProperties((LuaContainer) mHolder.mRowCloneBox,
                        sectionRowTblRef.map);
            } else {
                if (widget.isInputWidget()) {
                    String defPropName = widget.getWidgetDefaultProperty();
                    if (updatedTbl.getTable(defPropName) != LuaNil.nil) {
                        sectionRowTblRef.setTable(mHolder.mWidgetDataMapKey,
                                widget.getWidgetDefaultPropertyValue(defPropName));
                    }
                }
                if (updatedTbl instanceof LuaTable) {
                    Enumeration keys = updatedTbl.map.keys();
                    while (keys.hasMoreElements()) {
                        String key = ((String) keys.nextElement()).intern();
                        LuaCollectionView.this.addSupportedAttribute(widget.getSegUIWidgetType(), key);
                    }
                }
            }
        }

        /**
         * Variant that moves the single selection to the edited row and uses the holder's own
         * value as the update.
         */
        @Override
        public void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder mHolder) {
            KonyCollectionViewBaseAdapter.ViewHolder viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) mHolder.mRowItemView.getTag();
            if (viewHolder == null) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            if (sectionRowPair == null) {
                return;
            }
            viewModel.mSelectedSectionIndex = sectionRowPair[0];
            viewModel.mSelectedRowIndex = sectionRowPair[1];
            applyWidgetDataChange(sectionRowPair, widget, mHolder, mHolder.mWidgetDataMapValue);
        }

        @Override
        public void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder mHolder, LuaTable updatedTbl) {
            if (mHolder == null && widget instanceof LuaImage2) {
                //handling dock header image from seg
                LuaCollectionView.this.collectionView.refreshDockHeader();
                return;
            }
            KonyCollectionViewBaseAdapter.ViewHolder viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) mHolder.mRowItemView.getTag();
            if (viewHolder == null) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            if (sectionRowPair == null) {
                return;
            }
            applyWidgetDataChange(sectionRowPair, widget, mHolder, updatedTbl);
        }

        @Override
        public void updateWidgetResetPropList(LuaWidget.SegUISupportedWidgetType widgetType, String key) {
            LuaCollectionView.this.addSupportedAttribute(widgetType, key);
        }
    }

    /**
     * Reordering state fed by the drag-and-drop layer: updateDragAndDropSegment tracks the current
     * drag, and raiseDragEvent receives the begin, move and end operations.
     */
    public class DragDropHandler implements IKonyDragDrop {
        final static int DRAG_DROP_BEGIN = 0;
        final static int DRAG_DROP_INPROGRESS = 1;
        final static int DRAG_DROP_END = 2;

        private int dragState = -1;
        private int dragSectionIndex = -1;
        private int dragRowIndex = -1;

        private int[] sourceIndexes = null;
        private int[] targetIndexes = null;

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public void updateDragAndDropSegment(int dragState, int dragSectionIndex, int dragRowIndex) {
            this.dragState = dragState;
            this.dragSectionIndex = dragSectionIndex;
            this.dragRowIndex = dragRowIndex;
        }

        @Override
        public int getDragState() {
            return this.dragState;
        }

        /**
         * Only rows can be dragged; positions that map to a section header (row -1) or to nothing
         * cannot.
         */
        @Override
        public boolean isDragEnableOnRow(int dragRowIndex) {
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(dragRowIndex);

            if (sectionRowPair == null || sectionRowPair[1] == -1) {
                return false;
            }

            return true;
        }

        @Override
        public void raiseDragEvent(int operation, int index1, int index2) {
            // Begin records the source section and row, and a move swaps the two adapter items.
            // End takes the target from the last tracked drag row and selects it. When
            // dragCallback is set, it is posted with the source and target tables under key1 and
            // key2.
            if (operation == DRAG_DROP_BEGIN) {
                this.sourceIndexes = viewModel.getSectionIndexRowIndexFromPosition(index1);
                return;
            } else if (operation == DRAG_DROP_INPROGRESS) {
                adapter.swapRowFromIndexToToindex(index1, index2);
                return;
            } else if (operation == DRAG_DROP_END) {
                this.dragState = -1;

                this.targetIndexes = viewModel.getSectionIndexRowIndexFromPosition(this.dragRowIndex);
                if (this.sourceIndexes == null || this.targetIndexes == null) {
                    return;
                } else {
                    viewModel.mSelectedSectionIndex = this.targetIndexes[0];
                    viewModel.mSelectedRowIndex = this.targetIndexes[1];

                    if (dragCallback == null) {
                        return;
                    }

                    LuaTable sourceInfo = new com.solvavo.vm.LuaTable(2, 0);
                    sourceInfo.setTable(sectionIndexKey,
                            CommonUtil.getCachedDouble(this.sourceIndexes[0]));
                    if (this.sourceIndexes[1] != -1) {
                        sourceInfo.setTable(rowIndexKey,
                                CommonUtil.getCachedDouble(this.sourceIndexes[1]));
                    }

                    LuaTable targetInfo = new com.solvavo.vm.LuaTable(2, 0);
                    targetInfo.setTable(sectionIndexKey,
                            CommonUtil.getCachedDouble(this.targetIndexes[0]));
                    if (this.targetIndexes[1] != -1) {
                        targetInfo.setTable(rowIndexKey,
                                CommonUtil.getCachedDouble(this.targetIndexes[1]));
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) dragCallback;
                    Bundle data = new Bundle(3);
                    data.putSerializable("key0", LuaCollectionView.this);
                    data.putSerializable("key1", sourceInfo);
                    data.putSerializable("key2", targetInfo);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

    }

    /**
     * Runs on the Lua handler when onRowClicked's message is processed; args[1] to args[3] carry
     * the section and row as Integers and the click flag. The selection is recorded first, then
     * onItemSelect is called with the indices replaced by Doubles.
     */
    public class CollectionViewUpdateFunction extends Function {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public Object[] execute(Object[] args) throws Exception {
            int sectionIndex = ((Integer) args[1]).intValue();
            int rowIndex = ((Integer) args[2]).intValue();
            boolean isLongClick = ((Boolean) args[3]).booleanValue();

            viewModel.mSelectedSectionIndex = sectionIndex;
            viewModel.mSelectedRowIndex = rowIndex;

            Object fn = super$getTable(ATTR_COLLVIEW_ITEM_ONCLICK);
            if (fn != LuaNil.nil) {
                args[1] = CommonUtil.getCachedDouble(sectionIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) fn).execute(args);
            }
            return null;
        }
    }

    /**
     * Reads the stored property through LuaWidget.getTable, bypassing this class's override, which
     * would compute values from the model; the row-click function uses it to fetch onItemSelect.
     */
    private Object super$getTable(Object p0) {
        return super.getTable(p0);
    }
}
