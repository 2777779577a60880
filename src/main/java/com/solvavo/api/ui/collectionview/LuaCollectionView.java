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

/**
 * This bridges a script-facing widget and a native collection view. Static ATTR_ strings are the
 * property names read from script tables.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {
	public static final String TAG = "LuaCollectionView";
	/*
	 * ---------------------------------------------------------- | Attributes |
	 * ----------------------------------------------------------
	 */

	public static final String ATTR_DEFAULT_UNIT_SIZE = "defaultUnitSize";
	public static final int SEGUI_AUTOGROW_HEIGHT = 1;
	static {
		// The class load is attempted once, when this class is initialized, and a missing class is
		// ignored, so initialization goes on whether or not it is present.
		try{Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	/**
	 * One call is made per scroll event. The offset is the vertical scroll position when the begin
	 * or end threshold is reached.
	 */
	public interface IScrollEventsListener {
		void onPullToRefresh();

		void onPushToRefresh();

		void onReachingBegining(int offsetY);

		void onReachingEnd(int offsetY);
	}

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

	public static String ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE = "minItemSpace ";

	public static String ATTR_SEGUI_ON_SWIPE = "onSwipe";

	public static String ATTR_SEGUI_SELECTION_BEHAVIOR = "selectionBehavior";

	public static String ATTR_SEGUI_CONTENT_OFFSET = "contentOffset";

	public static String ATTR_SEGUI_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";

	public static String ATTR_SEGUI_WIDGET_DATA_MAP = "widgetDataMap";

	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX = "selectedItemIndex";

	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES = "selectedItemIndices";
	public static String ATTR_SEGUI2_SCROLL_EVENTS = "scrollingEvents";
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN = "onReachingBeginning";
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_END = "onReachingEnd";
	public static String ATTR_SEGUI2_SCROLL_ON_PULL = "onPull";
	public static String ATTR_SEGUI2_SCROLL_ON_PUSH = "onPush";

	public static String ATTR_COLLECTION_PULL_TO_REFRESH_VIEW = "pullToRefreshView";
	public static String ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW = "releaseToPullRefreshView";
	public static String ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW = "pushToRefreshView";
	public static String ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW = "releaseToPushRefreshView";
	public static String ATTR_COLLECTION_REACHING_BEGINNING_OFFSET = "reachingBeginningOffset";
	public static String ATTR_COLLECTION_REACHING_END_OFFSET = "reachingEndOffset";

	/**
	 * These name the fields of the index tables passed to callbacks, so script code depends on
	 * their exact spelling.
	 */
	private static String sectionIndexKey = "sectionIndex";
	private static String rowIndexKey = "itemIndex";

	private static String ATTR_COLLVIEW_ON_ITEM_DISPLAY = "onItemDisplay";
	public static String ATTR_SEGUI2_ON_SCROLL_START = "onScrollStart";
	public static String ATTR_SEGUI2_ON_SCROLLING = "onScrolling";
	public static String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
	public static String ATTR_SEGUI2_ON_SCROLL_END = "onScrollEnd";

	public static String ATTR_SEGUI2_ENABLE_REORDERING = "enableReordering";
	public static String ATTR_COLLVIEW_LAYOUT = "layout";
	public static String ATTR_COLLECTION_VIEW_CONTENTSIZE = "contentSize";
	public static String ATTR_COLLECTION_VIEW_SCROLLDIRECTION = "scrollDirection";

	/**
	 * These three codes are one scroll-position state (at the start, at the end, or neither).
	 * Their values must stay distinct.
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
	 * These are used by the row and header machinery, which is driven from scroll callbacks.
	 * Vector and Hashtable lock each call, but a sequence of calls is not atomic.
	 */
	private ArrayList<LuaWidget> childWidgets;
	/**
	 * This is a Vector and the model is driven from scroll callbacks. Vector locks each call, but
	 * a sequence of calls is not atomic.
	 */
	private Vector<Node> headerNodes;
	/**
	 * This offset is applied when data is added. It must stay in step with the model, or later
	 * adds land at the wrong position.
	 */
	private int dataAddOffset;
	private IKonyDragDrop dragDropHandler;
	private KonyCollectionView collectionView;
	private CollectionViewModel viewModel;
	private Vector<Node> footerNodes;
	private LuaFlexLayout headerFlexLayout;
	/**
	 * Keys are boxed ints and the map holds no null keys or values, as Hashtable rejects either
	 * with a NullPointerException.
	 */
	private Hashtable<Integer, Object> indexedData;
	private LuaFlexLayout footerFlexLayout;
	private LuaFlexLayout pullRefreshLayout;
	/**
	 * These are public so collaborators can install callbacks directly. A null value means no
	 * listener is set.
	 */
	public KonyCollectionView.OnDockingListener dockingListener;
	private LuaFlexLayout footerFlexLayout2;
	private CollectionRowAdapter adapter = null;
	private IKonyLayoutManager layoutManager = null;
	private KonyCollectionViewItemDecoration itemDecoration = null;
	private ItemTouchHelper itemTouchHelper = null;
	/**
	 * This is an untyped holder, so callers must cast it back to the callback type they installed.
	 */
	private Object dragCallback = null;
	/**
	 * All these flags start false, so scroll edges, refresh and reaching events stay off until
	 * they are configured.
	 */
	private boolean hasSegmentHeaders = false;
	private boolean pullToRefreshEnabled = false;
	private boolean pushToRefreshEnabled = false;
	private boolean reachingBeginningEnabled = false;
	private boolean reachingEndEnabled = false;
	private Object selectImage = null;
	private Object unselectImage = null;
	/**
	 * Both stay fixed once the object is built, so every index computed against them stays
	 * consistent for the life of the widget.
	 */
	private final int baseIndex;
	private final int defaultSectionCount;
	/**
	 * Insertion order is kept, so keys come back in the order they were first added, and adding a
	 * key twice leaves one entry.
	 */
	private LinkedHashSet<String> sectionKeys;
	private Vector<SectionData> sections;
	private ArrayList<Object> items;
	private LuaContainer itemTemplate;
	private LuaContainer sectionHeaderTemplate;
	private LuaContainer rowTemplate;
	private Map<SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;
	private AnimationHelper animationHelper;
	private Object cachedData;
	private KonyFlexLayout headerLayout;
	private KonyFlexLayout footerLayout;
	private KonyFlexLayout pushHeaderView;
	private KonyFlexLayout pushFooterView;
	public Function onScrollFunction;
	public IScrollEventsListener scrollEventsListener;
	public int mPushPullScrollPosition;
	public IOnKonyPullPushEventsListener pullPushEventsListener;
	public RaiseMotionEvent motionEventRaiser;
	private WidgetInSegUIEventListener segUIEventListener;
	private OnWidgetInSegUIDataChangeListener dataChangeListener;
	private RowTemplateChildsUpdatedListener rowTemplateListener;
	private LuaTable widgetDataMap;

}
