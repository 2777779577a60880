package com.solvavo.api.ui.collectionview;

import android.os.Bundle;
import android.os.Message;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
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
 * Native collection view widget backed by a widget property table; every script attribute is
 * copied from the creation table only when it is not nil, so unset attributes keep their defaults.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {

	private boolean pullToRefreshEnabled = false;
	private boolean pushToRefreshEnabled = false;
	private boolean reachingBeginningEnabled = false;
	private boolean reachingEndEnabled = false;
	
	public static String ATTR_COLLVIEW_SKIN;
	public static String ATTR_COLLECTION_ITEM_SKIN;
	public static String ATTR_COLLECTION_ITEM_SELECTED_SKIN;
	public static String ATTR_SEGUI_SECTION_HEADER_SKIN;
	public static String ATTR_SEGUI_SECTION_FOOTER_SKIN;
	public static String ATTR_COLLVIEW_ITEM_TEMPLATE;
	public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE;
	public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE;
	public static String ATTR_COLLVIEW_ITEM_ONCLICK;
	public static String ATTR_SEGUI_RETAIN_SELECTION;
	public static String ATTR_COLLVIEW_DATA;
	public static String ATTR_COLLECTIONVIEW_MIN_LINE_SPACE;
	public static String ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE;
	public static String ATTR_SEGUI_ON_SWIPE;
	public static String ATTR_SEGUI_SELECTION_BEHAVIOR;
	public static String ATTR_SEGUI_CONTENT_OFFSET;
	public static String ATTR_SEGUI_WIDGET_DATA_MAP;
	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX;
	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES;
	public static String ATTR_SEGUI2_SCROLL_EVENTS;
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN;
	public static String ATTR_SEGUI2_SCROLL_ON_REACH_END;
	public static String ATTR_SEGUI2_SCROLL_ON_PULL;
	public static String ATTR_SEGUI2_SCROLL_ON_PUSH;
	/* push pull view */
	public static String ATTR_COLLECTION_PULL_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW;
    public static String ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW;
	public static String ATTR_COLLECTION_REACHING_BEGINNING_OFFSET;
	public static String ATTR_COLLECTION_REACHING_END_OFFSET;
	private static String ATTR_COLLVIEW_ON_ITEM_DISPLAY;
	
	public static String ATTR_SEGUI2_ON_SCROLL_START;
	public static String ATTR_SEGUI2_ON_SCROLLING;
	public static String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED;
	public static String ATTR_SEGUI2_ON_SCROLL_END;
	public static String ATTR_SEGUI2_ENABLE_REORDERING;
	
	public static String ATTR_COLLVIEW_LAYOUT;

	public static String ATTR_COLLECTION_VIEW_CONTENTSIZE;
	
	public static String ATTR_COLLECTION_VIEW_SCROLLDIRECTION;
	
	/**
	 * Sections start at index zero and the vector is sized for a single default section.
	 */
	private final int baseIndex = 0;
	private final int defaultSectionCount = 1;
	public static int REACHED_BEGINING;
	public static int REACHED_END;
	public static int NONE;
	private CollectionViewModel viewModel;
	private LinkedHashSet<String> sectionKeys = new LinkedHashSet<String>();
	private Vector<SectionData> sections = new Vector<SectionData>(defaultSectionCount);
	private ArrayList<Object> items = new ArrayList<Object>();
	private LuaContainer itemTemplate = null;
	private LuaContainer sectionHeaderTemplate = null;
	private LuaContainer sectionFooterTemplate = null;
	private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys = null;
	private AnimationHelper animationHelper = null;
	private WidgetInSegUIEventListener segUIEventListener;
	private Object cachedData = null;
	private KonyFlexLayout headerLayout = null;
	private KonyFlexLayout footerLayout = null;
	private KonyFlexLayout pushHeaderView = null;
	private KonyFlexLayout pushFooterView = null;
	
	public Function onScrollFunction = new CollectionViewUpdateFunction();
	/**
	 * Forwards reach-begin and reach-end notifications to the script callbacks in the scroll
	 * events table; pull and push are ignored here and handled by pullPushEventsListener.
	 */
	public IScrollEventsListener scrollEventsListener = new IScrollEventsListener() {
		// Triggers loading of a support class; its absence is ignored.
		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {}
		}

		@Override
		public void onReachingEnd(int topIndex) {
			Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
			// Nothing is sent when the scroll events table or the individual callback is nil.
			if (scrollEventsTable != LuaNil.nil) {
				Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_REACH_END);
				if (function != LuaNil.nil) {		
					// The scroll position is recorded before the message is posted, so it reflects
					// the event even if the callback runs later on the Lua handler.
					mPushPullScrollPosition = REACHED_END;
					Message message = Message.obtain();
					message.what = 1;
					message.obj = function;
					// The callback receives this widget, the top visible index and the current
					// scroll offset, under keys key0 to key2.
					Bundle bundle = new Bundle(3);
					bundle.putSerializable("key0", LuaCollectionView.this);
					bundle.putSerializable("key1", topIndex);
					bundle.putSerializable("key2", getScrollOffset());
					message.setData(bundle);
					KonyMain.getActContext().getLuaHandler().sendMessage(message);
				}
			}
		}
		
		@Override
		public void onReachingBegining(int topIndex) {
			Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
			if (scrollEventsTable != LuaNil.nil) {
				Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
				if (function != LuaNil.nil) {		
					mPushPullScrollPosition = REACHED_BEGINING;
					Message message = Message.obtain();
					message.what = 1;
					message.obj = function;
					Bundle bundle = new Bundle(3);
					bundle.putSerializable("key0", LuaCollectionView.this);
					bundle.putSerializable("key1", topIndex);
					bundle.putSerializable("key2", getScrollOffset());
				    message.setData(bundle);
					KonyMain.getActContext().getLuaHandler().sendMessage(message);
				}
			}
		}

        @Override
        public void onPullToRefresh() {
            
        }

        @Override
        public void onPushToRefresh() {
            
        }
	};
	
	/**
	 * Holds REACHED_BEGINING, REACHED_END or NONE and is reset to NONE by resetPushPullState.
	 */
	public int mPushPullScrollPosition = NONE;
	
	/**
	 * Pull and push events only fire their callbacks when the matching enabled flag is set;
	 * reach-begin and reach-end fire without checking their flags.
	 */
	public IOnKonyPullPushEventsListener pullPushEventsListener = new IOnKonyPullPushEventsListener() {
		// Triggers loading of a support class; its absence is ignored.
		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {}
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
        public void onPushToRefresh() {
            Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (scrollEventsTable != LuaNil.nil) {
                Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_PUSH);
                // The push callback is skipped unless push to refresh is enabled, even when a
                // function is present.
                if (function != LuaNil.nil && isPushToRefreshEnable()) {        
                    // A push counts as reaching the end and a pull as reaching the beginning.
                    mPushPullScrollPosition = REACHED_END;
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = function;
                    // These events pass only the widget itself under key0, unlike the scroll
                    // listener above which also passes index and offset.
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);                    
                    message.setData(bundle);
                    KonyMain.getActContext().getLuaHandler().sendMessage(message);
                }
            }
            
        }

        @Override
        public void onPullToRefresh() {
            Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (scrollEventsTable != LuaNil.nil) {
                Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_PULL);
                if (function != LuaNil.nil && isPullToRefreshEnable()) {        
                    mPushPullScrollPosition = REACHED_BEGINING;
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = function;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);                    
                    message.setData(bundle);
                    KonyMain.getActContext().getLuaHandler().sendMessage(message);
                }
            }
        }

        @Override
        public void onReachingBegining() {
            Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (scrollEventsTable != LuaNil.nil) {
                Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN);
                if (function != LuaNil.nil) {        
                    mPushPullScrollPosition = REACHED_BEGINING;
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = function;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    message.setData(bundle);
                    KonyMain.getActContext().getLuaHandler().sendMessage(message);
                }
            }
        }

        @Override
        public void onReachingEnd() {
            Object scrollEventsTable = LuaCollectionView.this.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            if (scrollEventsTable != LuaNil.nil) {
                Object function = ((LuaTable) scrollEventsTable).getTable(ATTR_SEGUI2_SCROLL_ON_REACH_END);
                if (function != LuaNil.nil) {        
                    mPushPullScrollPosition = REACHED_END;
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = function;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key0", LuaCollectionView.this);
                    message.setData(bundle);
                    KonyMain.getActContext().getLuaHandler().sendMessage(message);
                }
            }
        }

        @Override
        public void resetPushPullState() {
            mPushPullScrollPosition = NONE;
        }
	};
	
	public RaiseMotionEvent motionEventRaiser = null;

	/**
	 * @param jsObject widget properties
	 * @param widgetTransforms layout properties such as padding, margin and container height
	 * @param containerTransforms further properties passed on to init
	 * @param refTable reference to the native JS object
	 */
	public LuaCollectionView(LuaTable jsObject, LuaTable widgetTransforms, LuaTable containerTransforms, long refTable) {
		 // The initial map capacity is the summed entry counts of the three input tables, treating
		 // a null table as zero; for example 12, 4 and 2 entries give a capacity of 18.
		 super(0, ( jsObject != null ? jsObject.map.size() : 0 ) + ( widgetTransforms != null ? widgetTransforms.map.size() : 0 ) + ( containerTransforms  != null ? containerTransforms.map.size() : 0), 1, true); //Calling LuaWidget constructor to initialize hash map
        // The field keeps the native reference handle, not the LuaTable parameter of the same
        // name.
        this.jsObject = refTable;
        segUIEventListener = getWidgetInSegUIEventListener();
        dataChangeListener = createDataChangeListener();
        rowTemplateListener = createRowTemplateListener();
        // The widget id is stored before init so that init and later steps can read it from this
        // widget's own table; jsObject is dereferenced here, so a null jsObject fails at this
        // point even though the capacity sum above tolerates null.
        Object result = jsObject.getTable(ATTR_WIDGET_ID);
		super.setTable(ATTR_WIDGET_ID, result);
		
		// Listeners and the widget id must be set before init runs, and the attribute copies below
		// run after it so they are not overwritten by whatever init stores.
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
			// The data map is kept in a field rather than in the widget table, so it does not go
			// through setTable.
			widgetDataMap = (LuaTable)result;
		}	
		result = jsObject.getTable(ATTR_COLLVIEW_ITEM_TEMPLATE);
		if(result != LuaNil.nil){
			// A template may be given as a name, resolved through KonyMVCUtils, or as a container
			// object; anything else makes the cast fail.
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
				// The section footer template is routed through setActiveTemplate.
				setActiveTemplate((LuaContainer) KonyMVCUtils.getTemplate(result), null);
			}else{
				setActiveTemplate((LuaContainer)result, null);
			}
		}
		result = jsObject.getTable(ATTR_COLLVIEW_DATA);
		if(result != LuaNil.nil){
			super.setTable(ATTR_COLLVIEW_DATA, result);
		}
		// initDefaults runs after the data is stored and before viewModel is used below; the
		// retain-selection and selection-behaviour steps dereference viewModel and rely on it
		// being set by this point.
		initDefaults();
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
		result = jsObject.getTable(ATTR_SEGUI_RETAIN_SELECTION);
		if(result != LuaNil.nil){
			// The value must be a Boolean; any other type makes the cast fail.
			this.viewModel.mRetainSelection = (Boolean)result;
		}
		result = jsObject.getTable(ATTR_SEGUI_ON_SWIPE);
		if(result != LuaNil.nil){
			super.setTable(ATTR_SEGUI_ON_SWIPE, result);
		}
		result = jsObject.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR);
		if(result != LuaNil.nil){
			// The selection behaviour arrives as a Double from the script layer and is truncated
			// to an int; for example 2.0 becomes 2.
			viewModel.mSelectionBehaviour = ((Double)result).intValue();
		}
		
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
		
		// Layout transforms are optional; when the table is null, padding, margin and height are
		// not copied.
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
				// The container height is also converted to a float percentage; if conversion
				// yields null the previous heightPercent stays, but height change registration is
				// turned on either way.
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
		
}
