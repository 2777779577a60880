package com.solvavo.api.ui.collectionview;
import android.os.Bundle;
import android.os.Message;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import xorkeys.AnimationHelper;

/**
 * Collection view widget backed by a Lua/JS table. It also serves as the segment scroll-event sink
 * for KonyCollectionView.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods,
        KonyCollectionView.SegmentScrollEvents {
    private CollectionViewModel viewModel;

    // Properties
    public static String ATTR_COLLVIEW_ITEM_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE;
    public static String ATTR_SEGUI_RETAIN_SELECTION;
    public static String ATTR_SEGUI_SELECTION_BEHAVIOR;
    public static String ATTR_SEGUI_WIDGET_DATA_MAP;
    public static String ATTR_SEGUI2_SCROLL_EVENTS;
    public static String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN;
    public static String ATTR_SEGUI2_SCROLL_ON_REACH_END;
    public static int REACHED_BEGINING, REACHED_END, NONE;

    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    private boolean reachingBeginningEnabled = false;
    private boolean reachingEndEnabled = false;
    public static String ATTR_SEGUI2_SCROLL_ON_PULL;
    public static String ATTR_SEGUI2_SCROLL_ON_PUSH;

    /**
     * The properties are read from js_table after the segment defaults are applied. Field
     * initializers below run before this body continues, so sections and items already exist here.
     */
    public LuaCollectionView(LuaTable js_table, long jsptr) {
        super(js_table, WidgetPropertyDefaults.getSegment2Defaults());
        // Keeps the native pointer so callbacks can be tied back to the script-side object.
        jsObject = jsptr;
        // Register listeners
        segUIEventListener = getWidgetInSegUIEventListener();
        dataChangeListener = createDataChangeListener();
        rowTemplateListener = createRowTemplateListener();
        Object dataMap = super.getTable(ATTR_SEGUI_WIDGET_DATA_MAP);
        // A widget data map is kept only when the property is not nil; otherwise widgetDataMap
        // stays null.
        if (dataMap != LuaNil.nil)
            widgetDataMap = (LuaTable) dataMap;

        Object itemTemplate = super.getTable(ATTR_COLLVIEW_ITEM_TEMPLATE);
        if (itemTemplate != LuaNil.nil) {
            // A template may be given by name. The name is resolved through KonyMVCUtils, and any
            // other non-nil value must already be a LuaContainer or the cast fails.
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
            // The footer template goes through setActiveTemplate, not setSectionTemplate.
            setActiveTemplate((LuaContainer) footerTemplate, null);
        }

        // Initialize item templates.
        initializeTemplates();

        Object retainSelection = super.getTable(ATTR_SEGUI_RETAIN_SELECTION);
        if (retainSelection != LuaNil.nil) {
            // retainSelection must arrive as a Boolean; any other type fails the cast.
            viewModel.mRetainSelection = ((Boolean) retainSelection).booleanValue();
        }

        Object selectionBehavior = super.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR);
        if (selectionBehavior != LuaNil.nil)
            viewModel.mSelectionBehaviour = ((Double) selectionBehavior).intValue();

        // Height-change registration happens only when a container height was supplied.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil)
            bRegisterForHeightChange = true;
    }

    private final int baseIndex = 0;
    private final int defaultSectionCount = 1;
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<>();
    /**
     * The initial capacity is one section, but the vector starts empty until data is set.
     */
    private Vector<SectionData> sections = new Vector<>(defaultSectionCount);
    private ArrayList<Object> items = new ArrayList<>();

    private LuaTable widgetDataMap;
    private LuaContainer itemTemplate = null;
    private LuaContainer sectionHeaderTemplate = null;
    private LuaContainer sectionFooterTemplate = null;
    private Map<SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys = null;
    private AnimationHelper animationHelper = null;

    private Object cachedData = null;

    private KonyFlexLayout headerLayout = null;
    private KonyFlexLayout footerLayout = null;
    private KonyFlexLayout pushHeaderView = null;
    private KonyFlexLayout pushFooterView = null;

    public Function onScrollFunction = new CollectionViewUpdateFunction();

    /**
     * Offset-aware scroll listener. Pull and push are no-ops here; only the reach callbacks post
     * to Lua.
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
            Object eventsTable = LuaCollectionView.this
                    .getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (eventsTable != LuaNil.nil) {
                Object callback = ((LuaTable) eventsTable)
                        .getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
                if (callback != LuaNil.nil) {
                    // The position is recorded before the message is posted, so it is set even
                    // before the script callback runs.
                    mPushPullScrollPosition = REACHED_BEGINING;
                    // Message.obtain takes a pooled message. what = 1 together with obj = callback
                    // asks the Lua handler to invoke that function.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    // key0, key1 and key2 become the callback arguments in order: the widget, the
                    // offset reported by the scroller, and the view's current scroll offset.
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    bundle.putSerializable("key1", offset);
                    bundle.putSerializable("key2",
                            LuaCollectionView.this.getScrollOffset());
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
                            LuaCollectionView.this.getScrollOffset());
                    msg.setData(bundle);
                    (KonyMain.getActContext()).getLuaHandler().sendMessage(msg);
                }
            }
        }

    };

    /**
     * Shared state between the scroll and pull/push listeners. It is set to REACHED_BEGINING or
     * REACHED_END when a callback is posted, and back to NONE only via resetPushPullState.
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
                    // The bundle holds only key0, so the script callback receives just the widget.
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
                // Push-to-refresh fires only when both a callback exists and pushToRefreshEnabled
                // is true.
                if (callback != LuaNil.nil && pushToRefreshEnabled) {
                    // A push happens at the bottom, so it is recorded as REACHED_END.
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
                // Pull-to-refresh requires pullToRefreshEnabled as well as a non-nil onPull
                // callback.
                if (callback != LuaNil.nil && pullToRefreshEnabled) {
                    // A pull happens at the top, so it is recorded as REACHED_BEGINING.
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

    private WidgetInSegUIEventListener segUIEventListener;
    private OnWidgetInSegUIDataChangeListener dataChangeListener;
    private RowTemplateChildsUpdatedListener rowTemplateListener;

    /**
     * The scroller calls this with the current offset when the list hits either end or a refresh
     * gesture occurs.
     */
    public interface IScrollEventsListener {
        public void onReachingEnd(int offset);

        public void onReachingBegining(int offset);

        public void onPullToRefresh();

        public void onPushToRefresh();
    }
}
