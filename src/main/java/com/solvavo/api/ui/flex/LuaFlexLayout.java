package com.solvavo.api.ui.flex;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.IFormHeightChangedListener;
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.KonyUserWidget;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaTextField2;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.api.ui.lollipop.RippleBackground;
import com.solvavo.api.ui.KonyScaleGestureController;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureListenerUtil;
import com.solvavo.api.util.ScaleGestureListenerUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class LuaFlexLayout extends LuaContainer implements KonyFlexLayout.ScrollEvents, GestureListenerUtil.GestureContextListener, KonyFlexLayout.DoLayoutEndListener, ScaleGestureListenerUtil.ScaleGestureContextListener {
    protected KonyFlexLayout flexLayout = null;
    private boolean isScrollable;
    private boolean animateScroll;
    private int scrollDirection;
    private boolean retainFlowHorizontalAlignment = false;
    private boolean flowReversed = false;
    public boolean blurEnabled = false;
    public float blurValue = 0;

    protected int searchBoxCount;
    protected boolean hasAddWidgets = false;
    private Vector<LuaFlexLayout> masterChildren = new Vector<>(10);
    protected boolean isMaster = false;
    private boolean reverseLayoutDirection = false;
    private boolean hasOnPull = false;
    private boolean hasOnPush = false;
    private boolean hasOnReachingBegin = false;
    private boolean hasOnReachingEnd = false;
    public boolean isChildOfModal = false;
    public LuaWidget componentReference;

    public static String IS_SCROLL_CONTAINER = "isScrollContainer";
    public static String ATTR_FLEX_SCROLL_DIRECTION = "scrollDirection";
    public static String ATTR_FLEX_ENABLE_SCROLLING = "enableScrolling";
    public static String CONTENT_OFFSET = "contentOffset";
    public static String ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
    public static String ATTR_FLEX_VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
    public static String PAGING_ENABLED = "pagingEnabled";
    public static String DRAGGING = "dragging";
    public static String TRACKING = "tracking";
    public static String DECELERATING = "decelerating";
    public static String CONTENT_SIZE = "contentSize";
    public static String ATTR_FLEX_ON_SCROLL_START = "onScrollStart";
    public static String ATTR_FLEX_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String ATTR_FLEX_ON_SCROLLING = "onScrolling";
    public static String ATTR_FLEX_ON_SCROLL_END = "onScrollEnd";
    public static String ON_DECELERATION_STARTED = "onDecelerationStarted";
    public static String ATTR_FLEX_LAYOUT_LAYOUT_TYPE = "layoutType";
    public static String CONTEXT_MENU = "contextMenu";
    public static String ATTR_FLEX_LAYOUT_CLIP_BOUNDS = "clipBounds";
    public static String CONTENT_SIZE_MEASURED = "contentSizeMeasured";
    public static String ATTR_FLEX_CONTENT_MEASURED_WIDTH = "contentMeasuredWidth";
    public static String ATTR_FLEX_CONTENT_MEASURED_HEIGHT = "contentMeasuredHeight";
    public static String ATTR_FLEX_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    public static String DO_LAYOUT_END = "doLayoutEnd";
    public static String ON_CLICK = "onClick";
    public static String SET_FADING_EDGE_LENGTH = "setFadingEdgeLength";
    public static String SHOW_FADING_EDGES = "showFadingEdges";
    public static String AUTOGROW_MODE = "autogrowMode";
    public static String ADD_WIDGETS = "addWidgets";
    public static String INIT  = "init";
    public static String PRE_SHOW = "preShow";
    public static String POST_SHOW = "postShow";
    public static String ON_HIDE = "onHide";
    public static String ON_DESTROY = "onDestroy";
    public static String IS_MASTER = "isMaster";
    public static String LAYER_TYPE = "layerType";
    public static String REVERSE_LAYOUT_DIRECTION = "reverseLayoutDirection";
    public static String RETAIN_FLOW_HORIZONTAL_ALIGNMENT = "retainFlowHorizontalAlignment";
    public static String ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS= "enableOnScrollWidgetPositionForSubwidgets";
    public static String BLUR = "blur";
    public static String IS_MODAL_CONTAINER = "isModalContainer";
    public static String SCROLLING_EVENTS = "scrollingEvents";
    public static String ON_REACHING_BEGINING = "onReachingBegining";
    public static String ON_REACHING_END = "onReachingEnd";
    public static String ON_PULL = "onPull";
    public static String ON_PUSH = "onPush";
    public static String PULL_TO_REFRESH_I18N_KEY = "pullToRefreshI18NKey";
    public static String RELEASE_TO_PULL_REFRESH_I18N_KEY = "releaseToPullRefreshI18NKey";
    public static String PUSH_TO_REFRESH_I18N_KEY = "pushToRefreshI18NKey";
    public static String RELEASE_TO_PUSH_REFRESH_I18N_KEY = "releaseToPushRefreshI18NKey";
    public static String PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
    public static String PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";
    public static String PULL_TO_REFRESH_ICON = "pullToRefreshIcon";
    public static String PUSH_TO_REFRESH_ICON = "pushToRefreshIcon";
    public static String ANIMATE_ICONS = "animateIcons";
    public static String BOUNCES = "bounces";
    public static String ALLOW_HORIZONTAL_BOUNCE = "allowHorizontalBounce";
    public static String ALLOW_VERTICAL_BOUNCE = "allowVerticalBounce";
    public static String OVER_SCROLL_X = "overScrollX";
    public static String OVER_SCROLL_Y = "overScrollY";
    public static String SHOULD_GROUP = "shouldGroup";
    protected MasterState masterState = MasterState.NONE;
    private int pendingAction;
    private int pendingActionArg;
    private LuaWidget pendingWidget;
    private boolean enabledFlag = true;

    public LuaFlexLayout(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0),
                1.0F, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        applyConfig(basicConfig, layoutConfig, pspConfig);
    }

    /**
     * A pending addWidgets or init callback marks the container as needing the master setup before
     * its view is made.
     */
    public LuaFlexLayout(LuaTable propertyConfig, boolean isScrollContainer) {
        super(propertyConfig, isScrollContainer ? WidgetPropertyDefaults.getFlexScrollDefaults() : WidgetPropertyDefaults.getFlexDefaults());
        if (propertyConfig.getTable(ADD_WIDGETS) != LuaNil.nil) {
            hasAddWidgets = true;
        }
        if (propertyConfig.getTable(INIT) != LuaNil.nil && masterState == MasterState.NONE) {
            hasAddWidgets = true;
        }
    }

    // to clone from the reference to other one
    public LuaFlexLayout(LuaFlexLayout referanceFlexLayout)  {
        this.list = new Vector<>(referanceFlexLayout.list);
        // clone the map
        this.map = new Hashtable<>(referanceFlexLayout.map);
        this.hasAddWidgets = referanceFlexLayout.hasAddWidgets;
        this.masterState = referanceFlexLayout.masterState;
        this.retainFlowHorizontalAlignment = referanceFlexLayout.retainFlowHorizontalAlignment;
        this.flowReversed = referanceFlexLayout.flowReversed;
        this.hasTemplateTouch_Dolayout_Registered = referanceFlexLayout.hasTemplateTouch_Dolayout_Registered;
        this.rowTemplateChildsUpdatedListener = referanceFlexLayout.rowTemplateChildsUpdatedListener;
    }

    public boolean isMaster() {
        return hasAddWidgets;
    }

    public boolean isMasterSetToTrueInWidget() {
        return isMaster;
    }

    protected void applyConfig(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super.init(basicConfig, layoutConfig, pspConfig);

        Object param;
        // Basic config
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        if ((param = basicConfig.getTable(ATTR_APP_NAME)) != LuaNil.nil) {
            super.setTable(ATTR_APP_NAME, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_LAYOUT_LAYOUT_TYPE)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_LAYOUT_LAYOUT_TYPE, param);
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                layoutType = ((Double) param).intValue();
            }
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_LAYOUT_CLIP_BOUNDS)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_LAYOUT_CLIP_BOUNDS, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_ENABLE_SCROLLING)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_ENABLE_SCROLLING, param);
        }
        if ((param = basicConfig.getTable(IS_SCROLL_CONTAINER)) != LuaNil.nil) {
            super.setTable(IS_SCROLL_CONTAINER, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_SCROLL_DIRECTION)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_SCROLL_DIRECTION, param);
        }
        if ((param = basicConfig.getTable(CONTENT_OFFSET)) != LuaNil.nil) {
            super.setTable(CONTENT_OFFSET, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_VERTICAL_SCROLL_INDICATOR, param);
        }
        if ((param = basicConfig.getTable(PAGING_ENABLED)) != LuaNil.nil) {
            super.setTable(PAGING_ENABLED, param);
        }
        if ((param = basicConfig.getTable(DRAGGING)) != LuaNil.nil) {
            super.setTable(DRAGGING, param);
        }
        if ((param = basicConfig.getTable(TRACKING)) != LuaNil.nil) {
            super.setTable(TRACKING, param);
        }
        if ((param = basicConfig.getTable(DECELERATING)) != LuaNil.nil) {
            super.setTable(DECELERATING, param);
        }
        if ((param = basicConfig.getTable(CONTENT_SIZE)) != LuaNil.nil) {
            super.setTable(CONTENT_SIZE, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_ON_SCROLL_START)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_ON_SCROLL_START, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_ON_SCROLL_TOUCH_RELEASED)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_ON_SCROLL_TOUCH_RELEASED, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_ON_SCROLLING)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_ON_SCROLLING, param);
        }
        if ((param = basicConfig.getTable(ATTR_FLEX_ON_SCROLL_END)) != LuaNil.nil) {
            super.setTable(ATTR_FLEX_ON_SCROLL_END, param);
        }
        if ((param = basicConfig.getTable(ON_DECELERATION_STARTED)) != LuaNil.nil) {
            super.setTable(ON_DECELERATION_STARTED, param);
        }
        if ((param = basicConfig.getTable(ON_CLICK)) != LuaNil.nil) {
            super.setTable(ON_CLICK, param);
        }
        if ((param = basicConfig.getTable(AUTOGROW_MODE)) != LuaNil.nil) {
            super.setTable(AUTOGROW_MODE, param);
        }

        if ((param = basicConfig.getTable(ADD_WIDGETS)) != LuaNil.nil) {
            super.setTable(ADD_WIDGETS, param);
            hasAddWidgets = true;
        }
        if ((param = basicConfig.getTable(INIT)) != LuaNil.nil && masterState == MasterState.NONE) {
            super.setTable(INIT, param);
            hasAddWidgets = true;
        }
        if ((param = basicConfig.getTable(IS_MASTER)) != LuaNil.nil) {
            super.setTable(IS_MASTER, param);
            isMaster = (Boolean) param;
        }
        if ((param = basicConfig.getTable("clipView")) != LuaNil.nil) {
            super.setTable("clipView", param);
        }
        if ((param = basicConfig.getTable("shadowDepth")) != LuaNil.nil) {
            super.setTable("shadowDepth", param);
        }
        if ((param = basicConfig.getTable("shadowType")) != LuaNil.nil) {
            super.setTable("shadowType", param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, param);
        }
        if ((param = basicConfig.getTable(REVERSE_LAYOUT_DIRECTION)) != LuaNil.nil) {
            super.setTable(REVERSE_LAYOUT_DIRECTION, param);
        } else {
            super.setTable(REVERSE_LAYOUT_DIRECTION, false);
        }
        if ((param = basicConfig.getTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) != LuaNil.nil) {
            super.setTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS, param);
        }
        if ((param = basicConfig.getTable(BLUR)) != LuaNil.nil) {
            super.setTable(BLUR, param);
        }
        if ((param = basicConfig.getTable(IS_MODAL_CONTAINER)) != LuaNil.nil) {
            super.setTable(IS_MODAL_CONTAINER, param);
        }
        if ((param = basicConfig.getTable("enableHapticFeedback")) != LuaNil.nil) {
            super.setTable("enableHapticFeedback", param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_RESPONSE_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_RESPONSE_CONFIG, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX, param);
        }
        if ((param = basicConfig.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY, param);
        }
        if ((param = basicConfig.getTable(SHOULD_GROUP)) != LuaNil.nil) {
            super.setTable(SHOULD_GROUP, param);
        }

        // widget lifecycle callbacks
        if ((param = basicConfig.getTable(PRE_SHOW)) != LuaNil.nil) {
            super.setTable(PRE_SHOW, param);
        }
        if ((param = basicConfig.getTable(POST_SHOW)) != LuaNil.nil) {
            super.setTable(POST_SHOW, param);
        }
        if ((param = basicConfig.getTable(ON_HIDE)) != LuaNil.nil) {
            super.setTable(ON_HIDE, param);
        }
        if ((param = basicConfig.getTable(ON_DESTROY)) != LuaNil.nil) {
            super.setTable(ON_DESTROY, param);
        }
        if ((param = basicConfig.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
            super.setTable(SCROLLING_EVENTS, param);
        }
        if ((param = basicConfig.getTable(PULL_TO_REFRESH_I18N_KEY)) != LuaNil.nil) {
            super.setTable(PULL_TO_REFRESH_I18N_KEY, param);
        }
        if ((param = basicConfig.getTable(RELEASE_TO_PULL_REFRESH_I18N_KEY)) != LuaNil.nil) {
            super.setTable(RELEASE_TO_PULL_REFRESH_I18N_KEY, param);
        }
        if ((param = basicConfig.getTable(PUSH_TO_REFRESH_I18N_KEY)) != LuaNil.nil) {
            super.setTable(PUSH_TO_REFRESH_I18N_KEY, param);
        }
        if ((param = basicConfig.getTable(RELEASE_TO_PUSH_REFRESH_I18N_KEY)) != LuaNil.nil) {
            super.setTable(RELEASE_TO_PUSH_REFRESH_I18N_KEY, param);
        }
        if ((param = basicConfig.getTable(PULL_TO_REFRESH_SKIN)) != LuaNil.nil) {
            super.setTable(PULL_TO_REFRESH_SKIN, param);
        }
        if ((param = basicConfig.getTable(PUSH_TO_REFRESH_SKIN)) != LuaNil.nil) {
            super.setTable(PUSH_TO_REFRESH_SKIN, param);
        }
        if ((param = basicConfig.getTable(PULL_TO_REFRESH_ICON)) != LuaNil.nil) {
            super.setTable(PULL_TO_REFRESH_ICON, param);
        }
        if ((param = basicConfig.getTable(PUSH_TO_REFRESH_ICON)) != LuaNil.nil) {
            super.setTable(PUSH_TO_REFRESH_ICON, param);
        }
        if ((param = basicConfig.getTable(ANIMATE_ICONS)) != LuaNil.nil) {
            super.setTable(ANIMATE_ICONS, param);
        }
        if ((param = basicConfig.getTable(BOUNCES)) != LuaNil.nil) {
            super.setTable(BOUNCES, param);
        }
        if ((param = basicConfig.getTable(ALLOW_HORIZONTAL_BOUNCE)) != LuaNil.nil) {
            super.setTable(ALLOW_HORIZONTAL_BOUNCE, param);
        }
        if ((param = basicConfig.getTable(ALLOW_VERTICAL_BOUNCE)) != LuaNil.nil) {
            super.setTable(ALLOW_VERTICAL_BOUNCE, param);
        }
        if ((param = basicConfig.getTable(OVER_SCROLL_X)) != LuaNil.nil) {
            super.setTable(OVER_SCROLL_X, param);
        }
        if ((param = basicConfig.getTable(OVER_SCROLL_Y)) != LuaNil.nil) {
            super.setTable(OVER_SCROLL_Y, param);
        }

        // Layout config
        if (layoutConfig != null) {
            if ((param = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, param);
            }
            if ((param = layoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, param);
            }
            if ((param = layoutConfig.getTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT, param);
            } else {
                super.setTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT, false);
            }
        }

        // PSP config
        if (pspConfig != null) {
            if ((param = pspConfig.getTable(CONTEXT_MENU)) != LuaNil.nil) {
                super.setTable(CONTEXT_MENU, param);
            }
            if ((param = pspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, param);
            }
            if ((param = pspConfig.getTable(SET_FADING_EDGE_LENGTH)) != LuaNil.nil) {
                super.setTable(SET_FADING_EDGE_LENGTH, param);
            }
            if ((param = pspConfig.getTable(SHOW_FADING_EDGES)) != LuaNil.nil) {
                super.setTable(SHOW_FADING_EDGES, param);
            }
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, pspConfig);
        }
    }

    private void applyLayoutProperties() {
        Object param;

        // isScrollable must be set first; several later blocks, such as fading edges, bounces,
        // scroll events and pull-to-refresh, apply only when it is true.
        if ((param = super.getTable(IS_SCROLL_CONTAINER)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                isScrollable = (Boolean) param;
                flexLayout.createAsScrollContainer(isScrollable);
            }
        }

        // On API level 21 and above a ripple background replaces both skins; the skin keys are
        // cleared so they are not reapplied later. Below 21 the ripple value is ignored and the
        // skins apply.
        if ((param = super.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND)) != LuaNil.nil && KonyMain.mSDKVersion >= 21) {
            applyRippleBackground((LuaTable) param);
            // reset skins as per ripple skin
            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
        } else  {
            if (super.getTable(ATTR_WIDGET_SKIN) != LuaNil.nil) {
                KonySkin widgetSkin = getSkin();
                if (!inBindState && widgetSkin != null) {
                    flexLayout.setOffFocusSkin(widgetSkin);
                }
            }
            // Focus-state properties are applied to a clone of the focus skin so the shared skin
            // object is not changed. The clone is set if any property changed or a base focus skin
            // existed.
            if ((param = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable) {
                KonySkin skin = Themes.getKonySkin(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
                KonySkin clonedFocusSkin = getClonedSkin(skin);
                boolean isPropertyChanged = Themes.setSkinPropertiesOfCurrentTheme(clonedFocusSkin, (LuaTable) param);
                if (isPropertyChanged || skin != null) {
                    flexLayout.setOnFocusSkin(clonedFocusSkin);
                }
            } else if ((param = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil && !inBindState && !isScrollable) {
                KonySkin skin = Themes.getKonySkin(param);
                if (skin != null) {
                    flexLayout.setOnFocusSkin(skin);
                }
            }
        }
        if ((param = super.getTable(ATTR_FLEX_LAYOUT_LAYOUT_TYPE)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                layoutType = ((Double) param).intValue();
                flexLayout.setLayoutType(layoutType);
            }
        }
        if ((param = super.getTable(LAYER_TYPE)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                flexLayout.setFlexLayerType(((Double) param).intValue());
            }
        }
        if ((param = super.getTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                retainFlowHorizontalAlignment = (Boolean) param;
            }
        }
        if ((param = super.getTable(REVERSE_LAYOUT_DIRECTION)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                reverseLayoutDirection = (Boolean) param;
                switch (flexLayout.getLayoutType()) {
                case 2:
                case 4:
                    // In flex types 2 and 4 an RTL-driven reversal is folded into the direction
                    // flag. When shouldReverseFlow says so, the view gets the opposite of
                    // reverseLayoutDirection and flowReversed is toggled, so getWidget can tell
                    // whether the net flow is reversed.
                    if (shouldReverseFlow(retainFlowHorizontalAlignment)) {
                        flexLayout.setFlex_ReverseLayout_Direction(!reverseLayoutDirection);
                        flowReversed = !flowReversed;
                    } else {
                        flexLayout.setFlex_ReverseLayout_Direction(reverseLayoutDirection);
                    }
                    break;
                default:
                    flexLayout.setFlex_ReverseLayout_Direction(reverseLayoutDirection);
                    break;
                }
            }
        }
        if ((param = super.getTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                if(isScrollable) {
                flexLayout.setOnScrollWidgetPositionEnable((Boolean) param, scrollLocationListener);
                }
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                boolean visibility = (Boolean) param;
                flexLayout.setWidgetVisibility(getRetainSpaceVisibility(visibility));
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            flexLayout.setMargins(convertMarginsToPixels(param, parent));
        }
        // Padding and its pixel flag matter only for layout type 4. The pixel flag is read only
        // when padding is present.
        if (layoutType == 4) {
            if ((param = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                applyPadding(param);
                if ((param = super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                    boolean isPixels = (Boolean) param;
                    flexLayout.setIsPaddingInPixels(isPixels);
                }
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // Alignment codes 1 to 9 map to a 3x3 grid read row by row: top, center, then bottom,
            // each left to right. For example, 6 is right and vertically centered. Any other code
            // falls back to CENTER.
            switch (((Double) param).intValue()) {
                case 1:
                    flexLayout.setAlign(Gravity.LEFT | Gravity.TOP);
                    break;
                case 2:
                    flexLayout.setAlign(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                case 3:
                    flexLayout.setAlign(Gravity.RIGHT | Gravity.TOP);
                    break;
                case 4:
                    flexLayout.setAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 5:
                    flexLayout.setAlign(Gravity.CENTER);
                    break;
                case 6:
                    flexLayout.setAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case 7:
                    flexLayout.setAlign(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    flexLayout.setAlign(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    flexLayout.setAlign(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:
                    flexLayout.setAlign(Gravity.CENTER);
                    break;
            }
        }
        setWidgetShadowProperties();

        // fillParentWidth needs both a non-zero container weight and hExpand true. vExpand alone
        // is enough for fillParentHeight.
        if ((param = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                if (((Double) param).intValue() != 0) {
                    if ((param = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                        if ((Boolean) param) {
                            flexLayout.setHExpand(true);
                        }
                    }
                }
            }
        }

        if ((param = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                if ((Boolean) param) {
                    flexLayout.setVExpand(true);
                }
            }
        }
        if ((param = super.getTable(ATTR_FLEX_SCROLL_DIRECTION)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                scrollDirection = ((Double) param).intValue();
                flexLayout.setScrollDirection(scrollDirection);
            }
        }
        if ((param = super.getTable(ATTR_FLEX_ENABLE_SCROLLING)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                flexLayout.setEnableScrolling((Boolean) param);
            }
        }
        if ((param = super.getTable(ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                flexLayout.setHorizontalScrollBarVisibility(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(ATTR_FLEX_VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                flexLayout.setVerticalScrollBarVisibility(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(PAGING_ENABLED)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                flexLayout.setPagingEnabled(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(CONTENT_OFFSET)) != LuaNil.nil && param instanceof LuaTable) {
            LuaTable table = (LuaTable) param;
            long x = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("x"));
            long y = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("y"));
            if ( flexLayout != null){
                flexLayout.scrollToXY(x,y, false);
            }
        }
        if ((param = super.getTable(CONTENT_SIZE)) != LuaNil.nil && param instanceof LuaTable) {
            LuaTable table = (LuaTable) param;
            flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("width"));
            flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("height"));
        }
        if ((param = super.getTable(AUTOGROW_MODE)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 1)) != null) {
                // Only autogrow mode 1 enables autogrow; any other value leaves the view's
                // default.
                if (1 == ((Double) param).intValue()) {
                    flexLayout.setEnableAutogrowHeight(true);
                }
            }
        }
        if ( isScrollable) {
            flexLayout.setScrollEventsListener(this);
            if ((param = super.getTable(SET_FADING_EDGE_LENGTH)) != LuaNil.nil) {
                    flexLayout.setFadingEdgelength(((Double) param).intValue());
                }
            if ((param = super.getTable(SHOW_FADING_EDGES)) != LuaNil.nil) {
                flexLayout.showFadingEdges((Boolean) param);
            }
            if((param = super.getTable(SCROLLING_EVENTS)) != LuaNil.nil){
                updateScrollEvents((LuaTable) param);
                // The custom scroll listener is attached only if at least one of the four
                // scrolling events is present.
                if (hasOnReachingBegin || hasOnReachingEnd || hasOnPull || hasOnPush){
                    flexLayout.setCustomScrollEventListener(scrollEventListener);
                }
            }
            if ((param = super.getTable(BOUNCES)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                    flexLayout.setEnableBounces(((Boolean) param).booleanValue());
                }
            }
            if ((param = super.getTable(ALLOW_HORIZONTAL_BOUNCE)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                    flexLayout.setEnableHorizontalBounce(((Boolean) param).booleanValue());
                }
            }
            if ((param = super.getTable(ALLOW_VERTICAL_BOUNCE)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                    flexLayout.setEnableVerticalBounce((Boolean) param);
                }
            }
            if ((param = super.getTable(OVER_SCROLL_X)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValueOrDefaultValue(param, 1, Integer.valueOf(1))) != null) {
                    flexLayout.setOverScrollX(((Double) param).intValue());
                }
            }
            if ((param = super.getTable(OVER_SCROLL_Y)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValueOrDefaultValue(param, 1, Integer.valueOf(1))) != null) {
                    flexLayout.setOverScrollY(((Double) param).intValue());
                }
            }
        }
        if ((param = super.getTable(SHOULD_GROUP)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                flexLayout.enableGroupLevelAccessibility(((Boolean) param).booleanValue());
            }
        }
        if((param = super.getTable(IS_MODAL_CONTAINER)) != LuaNil.nil) {
            flexLayout.setFlexContainerIsModal(((Boolean) param).booleanValue());
        }

        flexLayout.setStateChangeListener(this);
        flexLayout.setDoLayoutEndListener(this);
        // Children are attached while holding this object's lock, the same lock as the
        // synchronized add/insert/remove methods. This keeps childwidgets from changing mid-loop. widgetState is set
        // to KONY_WIDGET_RESTORE before the loop.
        synchronized (this) {
            widgetState = KONY_WIDGET_RESTORE;
            for (int i = 0; i < childwidgets.size(); i++) {
                LuaWidget widget = childwidgets.get(i);
                widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
                widget.setFlexLayoutParams();
                if (flexLayout.mFlexModelState && widget instanceof LuaContainer) {
                    widget.setChildOfModelContainer(true);
                }
                if (widget instanceof KonyUserWidget) {
                    flexLayout.addWidget(widget.getWidget(), (ViewGroup.LayoutParams) ((KonyUserWidget) widget).getFlexParams());
                } else {
                    flexLayout.addWidget(widget.getWidget(), (ViewGroup.LayoutParams) widget.flexParams);
                }

                // Blur on a nested LuaFlexLayout child is left to that child's own
                // applyLayoutProperties; only other widget types get it here.
                if (( param = widget.getTable(BLUR)) != LuaNil.nil){
                    // blur is not attached directly to a flex container
                    if( !(widget instanceof LuaFlexLayout)){
                        widget.applyBlurOnView(param);
                    }
                }
                // This final assignment overrides the earlier modal flag set at the start of the
                // loop. A child is marked modal when either this view is modal or this container
                // is itself inside a modal.
                if (!flexLayout.mFlexModelState && !isChildOfModal) {
                    widget.setChildOfModelContainer(false);
                } else {
                    widget.setChildOfModelContainer(true);
                }
            }
        }

        if ((param = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            setEnabled((Boolean) param);
        }
        if ((param = super.getTable("defaultUnitSize")) != LuaNil.nil) {
            setDefaultUnitSize(param);
        }
        if ((param = super.getTable(ATTR_FLEX_LAYOUT_CLIP_BOUNDS)) != LuaNil.nil) {
            if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                boolean clip = (Boolean) param;
                flexLayout.setFlexClipChildren(clip);
            }
        }

        if(super.getTable(ON_CLICK) != LuaNil.nil) {
            flexLayout.setClickable(true);
            flexLayout.setOnClickListener(clickListener);
        }

        setWidgetEvents();

        // replay a scroll request made before the view was created
        if(pendingAction == ACTION_SCROLL_TO_EDGE) {
            setScrollDirection(pendingActionArg);
        } else if(pendingAction == ACTION_SCROLL_TO_PAGE) {
            setScrollDirectionAnimated(pendingActionArg);
        } else if(pendingAction == ACTION_SCROLL_TO_WIDGET){
            scrollToWidget(pendingWidget, false);
        }
        // Weight set through setWeight before the view existed is applied now, since setWeight
        // only records it while widgetState is not KONY_WIDGET_RESTORE.
        if (weightSet) {
            setWeight();
        }
        // A disable made while there was no view is pushed to the view now.
        if (!enabledFlag) {
            setEnabled(enabledFlag);
        }
        // add gesture controllers
        int nsize = mGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyGestureController> array = (SparseArray) mGestureControllerList.valueAt(i);
            for (int j=0;j<array.size();j++) {
                KonyGestureController controller = array.valueAt(j);
                flexLayout.setKonyGestureDetector(controller.gestureDetector, controller.noOfFingers);
            }
        }
        // add scale gesture listeners
        nsize = mScaleGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyScaleGestureController> array = (SparseArray) mScaleGestureControllerList.valueAt(i);
            for (int j=0;j<array.size();j++) {
                KonyScaleGestureController controller = array.valueAt(j);
                flexLayout.setKonyScaleGestureDetector(controller.scaleGestureDetector, controller.noOfFingers);
            }
        }
        if (((param = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) && (param instanceof LuaTable)) {
            boolean a11yHide = false;
            Object a11yHidden =((LuaTable)param).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            if ((a11yHidden !=  LuaNil.nil) && (Boolean) a11yHidden) a11yHide = true;
            flexLayout.setAccessibilityHint(getAccessibilityText((LuaTable)param), a11yHide);
        }

        if((param = super.getTable(BLUR)) != LuaNil.nil) {
            applyBlur(param);
        }
        if ((param = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
            setEnableHapticFeedback(param);
        }
        // Set Pull to Refresh properties (only for a valid scrollable container)
        if (isScrollable) {
            if ((param = super.getTable(PULL_TO_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setPullToRefreshText(i18nKey);
            }
            if ((param = super.getTable(RELEASE_TO_PULL_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setReleaseToPullRefreshText(i18nKey);
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setPushToRefreshText(i18nKey);
            }
            if ((param = super.getTable(RELEASE_TO_PUSH_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setReleaseToPushRefreshText(i18nKey);
            }
            if ((param = super.getTable(PULL_TO_REFRESH_SKIN)) != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(param);
                if (skin != null) {
                    flexLayout.setPullToRefreshSkin(skin);
                }
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_SKIN)) != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(param);
                if (skin != null) {
                    flexLayout.setPushToRefreshSkin(skin);
                }
            }
            if ((param = super.getTable(PULL_TO_REFRESH_ICON)) != LuaNil.nil) {
                if (param instanceof String) {
                    flexLayout.setPullToRefreshIcon((String) param);
                } else {
                    flexLayout.setPullToRefreshIcon((String) null);
                }
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_ICON)) != LuaNil.nil) {
                if (param instanceof String) {
                    flexLayout.setPushToRefreshIcon((String) param);
                } else {
                    flexLayout.setPushToRefreshIcon((String) null);
                }
            }
            if ((param = super.getTable(ANIMATE_ICONS)) != LuaNil.nil) {
                if ((param = CommonUtil.getConvertedParamValue(param, 0)) != null) {
                    flexLayout.setAnimateIcons((boolean) (Boolean) param);
                } else {
                    // default value = false
                    flexLayout.setAnimateIcons(false);
                }
            }
        }
        if (KonyMain.enableViewID) {
            this.setWidgetID(flexLayout.getViewObject());
        }
    }

    /**
     * Decides whether the view's reverse flag must be flipped against reverseLayoutDirection. When
     * KonyMain.mirrorFlowForRTL is set, RTL counts only if retainFlowHorizontalAlignment is false. The result is
     * RTL XOR flowReversed: with RTL on and flowReversed false it returns true, and with both on
     * it returns false. Without mirrorFlowForRTL the result is just flowReversed.
     */
    private boolean shouldReverseFlow(boolean retainFlowHorizontalAlignment) {
        if (KonyMain.mirrorFlowForRTL) {
            boolean layoutDirectionRTL = false;
            if (isMirroringFlexPropertiesRequiredForRTL() && !retainFlowHorizontalAlignment) {
                layoutDirectionRTL = true;
            }
            return flowReversed ? !layoutDirectionRTL : layoutDirectionRTL;
        } else {
            if (flowReversed) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    public int getHeight(){
        return flexLayout.getHeight();
    }
    
    @Override
    public int getWidgetState(){
        return widgetState;
    }

    @Override
    public void setFocus() {
        if (widgetState != KONY_WIDGET_RESTORE) {
            return;
        } else {
            flexLayout.setFocusableInTouchMode(true);
            flexLayout.requestFocus();
            flexLayout.setFocusableInTouchMode(false);
        }
    }

    /**
     * Blur applies only when enabled is a Boolean and value is a Double. Values above 100 are
     * capped, so 150 becomes 100. Disabled or negative values remove blur and store 0. An enabled
     * value of exactly 0 changes nothing on the view.
     */
    private void applyBlur(Object param){
        if (null != param && param != LuaNil.nil && param instanceof LuaTable) {
            LuaTable tableValue = (LuaTable)param;
            Object enabled;
            Object value;

            enabled = tableValue.getTable("enabled");
            value = tableValue.getTable("value");
            if (null != enabled && enabled != LuaNil.nil && enabled instanceof Boolean){
                if (null != value && value != LuaNil.nil && value instanceof Double){
                    blurEnabled = (boolean)enabled;
                    blurValue = ((Double)value).floatValue();

                    if (blurEnabled && blurValue > 0) {
                        if (blurValue > 100) {
                            blurValue = 100;
                        }
                        flexLayout.setBlurOnWidget(blurValue);
                    } else if (!blurEnabled || blurValue < 0) {
                        blurValue = 0;
                        flexLayout.removeBlurOnWidget();
                    }
                }
            }
        }
    }
    
    @Override
    public void setFontColor(Object[] param) {
        // Not Supported
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        // apply only once the view exists
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    /**
     * Each child, and one level of its childwidgets and leafwidgets when it is a LuaContainer with hasToPropagateParent set, is registered with the
     * parent s. The list is then forwarded upward when the parent is flex, so ids resolve from
     * every ancestor. The container itself is skipped to avoid self-registration.
     */
    @Override
    public void addChildWidgetsToParentScope(Object arguments[], boolean recursive) {
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil) {
                LuaWidget child = (LuaWidget) arguments[i];
                if (child == this)
                    continue;
                if (this.parent != null
                        && child instanceof IFormHeightChangedListener) {
                    if (this.parent instanceof LuaForm) {
                        ((LuaForm) parent).registerFormHeightChangedListener((IFormHeightChangedListener) child);
                    } 
                }
                
                if (this.parent != null)
                	this.parent.attachParent(child.getID(), child);
                
                // recursive should be with each level.
                if (!recursive)
                    addChildWidget(child.getID(), child);
                
                // if the current child is a container, iterate through its children as well
                if (!(child instanceof LuaContainer && ((LuaContainer)child).hasToPropagateParent)) {
                	continue;
                }
                
                LuaContainer container = (LuaContainer) child;
                for (int j = 0; j < container.childwidgets.size(); j++) {
                    child = container.childwidgets.get(j);
                    if (this.parent != null) {
                        if (child instanceof IFormHeightChangedListener
                        		) {
                            if (this.parent instanceof LuaForm) {
                                ((LuaForm) parent).registerFormHeightChangedListener((IFormHeightChangedListener) child);
                            } 
                        }
                        this.parent.attachParent(child.getID(), child);
                    }
                    addChildWidget(child.getID(), child);
                }
                if (!container.leafwidgets.isEmpty()) {
                    for (int k = 0; k < container.leafwidgets.size(); k++) {
                        child = container.leafwidgets.get(k);
                        if (this.parent != null) {
                            if (child instanceof IFormHeightChangedListener) {
                                if (this.parent instanceof LuaForm) {
                                    ((LuaForm) parent).registerFormHeightChangedListener((IFormHeightChangedListener) child);
                                }
                            }
                            this.parent.attachParent(child.getID(), child);
                        }
                        addChildWidget(child.getID(), child);
                    }
                }
            }
        }
        if (isParentTypeFlex()) {
        	((LuaContainer) this.parent).addChildWidgetsToParentScope(arguments, false);
        }
    }

    public void addChildWidget(String key, LuaWidget value) {
        leafwidgets.add(value);
        super.attachParent(key, value);
    }

    public void removeChildWidget(String key, LuaTable value) {
        leafwidgets.remove(value);
        super.attachParent(key, null);
    }
    /**
     * Element 0 of arguments is skipped; children start at index 1. A nil entry leaves a null in
     * childs. In layout type 4 a child that is not a LuaFlexLayout throws, after earlier children
     * were already added to childwidgets.
     */
    public synchronized void addChildren(final Object[] arguments) {
        if (arguments == null)
            return;

        if (rowTemplateChildsUpdatedListener != null)
            rowTemplateChildsUpdatedListener.onRowTemplateChildsUpdated(this);

        LuaWidget widget = null;
        final Object[] childs = new Object[arguments.length - 1];
        for (int i = 1; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil) {
                widget = (LuaWidget) arguments[i];
                childs[i-1] = arguments[i];

                if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
                    throw new LuaError(100, "Error",
                            "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
                }
                childwidgets.add(widget);
                widget.setParent(this);
                super.attachParent(widget.getID(), widget);
                widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
                widget.updateHeightChangeListener(this);
                // The search box count is propagated from nested containers and from TextBox2
                // children that are search boxes, and passed to a LuaForm parent.
                if (widget instanceof LuaFlexLayout ){
                    int searchboxcount = ((LuaFlexLayout)widget).hasSearchBox();
                    if(searchboxcount > 0){
                        searchBoxCount += searchboxcount;
                        if (parent instanceof LuaForm) {
                            ((LuaForm) parent).addSearchBoxWidgetCount(searchboxcount);
                        }
                    }
                } else if (widget.getType().intern() == "TextBox2" && ((LuaTextField2) widget).isSearchBox()) {
                    searchBoxCount++;
                    if (parent instanceof LuaForm) {
                        ((LuaForm) parent).addSearchBoxWidgetCount(1);
                    }
                }

                if (widget instanceof LuaFlexLayout && ((LuaFlexLayout)widget).isMaster()) {
                    masterChildren.add((LuaFlexLayout)widget);
                }
            }
        }

        // Children of a master container are not registered with the ancestors through addChildWidgetsToParentScope().
        if (!isMaster) {
            addChildWidgetsToParentScope(childs, true);
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            // Only the last non-nil child is checked for pending addWidgets here.
            if(widget instanceof LuaFlexLayout && ((LuaFlexLayout)widget).isMaster()){
                LuaFlexLayout master = (LuaFlexLayout) widget;
                CommonUtil.invokeAddWidgetsInit(master);
            }
            // The view work is posted to the main thread and runs only if the widget is still in
            // state RESTORE when it executes, since cleanup may happen in between.
            KonyMain.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                        layoutChildren(arguments);
                    }
                }
            });
        }
    }

    private void layoutChildren(Object[] arguments) {
        if (arguments == null)
            return;

        for (int i = 1; i < arguments.length; i++) {
            // ignore null or nil
            if (arguments[i] != null && arguments[i] != LuaNil.nil) {
                LuaWidget widget = (LuaWidget) arguments[i];
                widget.setFlexLayoutParams();
                if (widget instanceof KonyUserWidget) {
                    flexLayout.addWidget(widget.getWidget(), (ViewGroup.LayoutParams) ((KonyUserWidget) widget).getFlexParams());
                } else {
                    flexLayout.addWidget(widget.getWidget(), (ViewGroup.LayoutParams) widget.flexParams);
                }
            }
        }
    }

    // adds without layouting or adding the view to the hierarchy
    private int addChildAtIndex(Object child, int newIndex) {
        LuaWidget widget = (LuaWidget) child;
        if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
            throw new LuaError(100, "Error",
                    "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
        }

        // The index is clamped to the range 0 to childwidgets.size(): for example -3 becomes 0 and 99 with 4
        // children becomes 4. The clamped value is returned, so the view insert uses the same
        // position.
        int childCount = childwidgets.size();
        if (newIndex < 0) { // trim to valid range
            newIndex = 0;
        } else if (newIndex > childCount) {
            newIndex = childCount;
        }
        childwidgets.add(newIndex, widget);

        widget.setParent(this);
        super.attachParent(widget.getID(), widget);
        widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
        widget.updateHeightChangeListener(this);

        if (widget instanceof LuaFlexLayout ){
            int searchboxcount = ((LuaFlexLayout)widget).hasSearchBox();
            if(searchboxcount > 0){
                this.searchBoxCount += searchboxcount;
                if (parent instanceof LuaForm) {
                    ((LuaForm) parent).addSearchBoxWidgetCount(searchboxcount);
                }
            }
        } else if (widget.getType().intern() == "TextBox2") {
            if (((LuaTextField2) widget).isSearchBox()) {
                this.searchBoxCount++;
                if (parent instanceof LuaForm) {
                    ((LuaForm) parent).addSearchBoxWidgetCount(1);
                }
            }
        }

        if (!isMaster) {
            addChildWidgetsToParentScope(new Object[]{child}, true);
        }

        if (widget instanceof LuaFlexLayout && ((LuaFlexLayout)widget).isMaster()) {
            LuaFlexLayout master = (LuaFlexLayout) widget;
            masterChildren.add(master);
            if (widgetState == KONY_WIDGET_RESTORE) {
                CommonUtil.invokeAddWidgetsInit(master);
            }
        }

        return newIndex;
    }


    /**
     * The model is updated at once; the view insert is posted and skipped if widgetState has left
     * KONY_WIDGET_RESTORE by then.
     */
    public synchronized void insertChild(final Object child, int index) {
        if (child == null || child == LuaNil.nil) {
            return;
        }

        if (rowTemplateChildsUpdatedListener != null)
            rowTemplateChildsUpdatedListener.onRowTemplateChildsUpdated(this);

        final int findex = addChildAtIndex(child, index);

        if (widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                        attachChildAt(child, findex);
                    }
                }
            });
        }
    }

    private void attachChildAt(Object child, int index) {
        // ignore null or nil
        if (child != null && child != LuaNil.nil) {
            LuaWidget widget = (LuaWidget) child;
            widget.setFlexLayoutParams();
            if (widget instanceof KonyUserWidget) {
                flexLayout.addWidget(widget.getWidget(), getChildConvertedIndex(index), ((KonyUserWidget) widget).getFlexParams());
            } else {
                flexLayout.addWidget(widget.getWidget(), getChildConvertedIndex(index), widget.flexParams);
            }
        }
    }

    /**
     * The search box counts are decremented mirroring the add paths. A TextBox2 never takes the
     * count below zero, but a nested container subtracts its full count unchecked.
     */
    protected void detachWidget(LuaWidget widget) {
        if (null != widget && widget.getType().intern() == "TextBox2") {
            if(((LuaTextField2) widget).isSearchBox() && searchBoxCount > 0 ){
                searchBoxCount--;
                if (parent instanceof LuaForm) {
                    ((LuaForm) parent).removedSearchBoxWidgetCount(1);
                }
            }
        } else if (widget instanceof LuaFlexLayout ){
            int searchboxcount = ((LuaFlexLayout)widget).hasSearchBox();
            if(searchboxcount > 0){
                this.searchBoxCount -= searchboxcount;
                if (parent instanceof LuaForm) {
                    ((LuaForm) parent).removedSearchBoxWidgetCount(searchboxcount);
                }
            }
        }
        super.attachParent(widget.getID(), null);
    }

    /**
     * Returns false if the widget is not in childwidgets. In that case removal is delegated to the widget's
     * real parent, if that parent is a different LuaContainer.
     */
    @Override
    public boolean removeFromLua(Object wid) {
    	LuaWidget widget = (LuaWidget)wid;
    	if (!childwidgets.remove(widget)) {
    		LuaWidget widParent = widget.getParent();
    		if (widParent != null && widParent != this && widParent instanceof LuaContainer) {
    			((LuaContainer)widParent).remove(widget, null);
    		}
    		return false;
    	}
        detachWidget(widget);
        detachChildren(new Object[] {wid} , true);
    	return true;
    }
    
    @Override
    public int hasSearchBox() {
        return searchBoxCount;
    }
    
    /**
     * Counts are detached and ids unregistered first. childwidgets is snapshotted and cleared, and the posted
     * view work then releases the snapshot. A widget re-added to childwidgets in the meantime keeps its
     * parent.
     */
    public synchronized void removeAllChildren() {
        if (childwidgets == null)
            return;

        for (int i = 0; i < childwidgets.size(); i++) {
            LuaWidget widget = childwidgets.get(i);
            detachWidget(widget);
        }
        detachChildren(childwidgets.toArray(), true);

        final ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(childwidgets);
        childwidgets.clear();

        if (widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (widgetState == KONY_WIDGET_BACKUP) {
                        return;
                    }
                    flexLayout.removeAllViews();
                    for (int i = 0; i < childs.size(); i++) {
                        LuaWidget widget = childs.get(i);
                        if (widget.getParent() == LuaFlexLayout.this
                                && !childwidgets.contains(widget)) {
                            widget.setParent(null);
                        }
                        widget.updateHeightChangeListener(null);
                        widget.cleanup();
                    }
                    childs.clear();
                    // An idle handler is queued after the views are removed; it returns false, so
                    // it runs once.
                    MessageQueue mq = Looper.myQueue();
                    if (mq != null) {
                        mq.addIdleHandler(idleHandler);
                    }
                    flexLayout.zIndexDirty = true;
                }
            });
        }
    }

    /**
     * This runs once on the next idle pass, since queueIdle returns false.
     */
    MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            KonyMain.getVM().gc(null);
            return false;
        }
    };

    @Override
    public void removeInUIThread(Object child, Object location) {
        // ignore null or nil
        if (child == null || child == LuaNil.nil) {
            return;
        }
        LuaWidget widget = (LuaWidget) child;
        cleanupChild(widget);
    }

    private void cleanupChild(LuaWidget widget) {
        // clean the view from the parent layout
        flexLayout.removeWidget(widget.getWidget());
        if (widget.getParent() == LuaFlexLayout.this
                && !childwidgets.contains(widget)) {
            widget.setParent(null);
        }
        widget.updateHeightChangeListener(null);
        widget.cleanup();
    }

    /**
     * Out-of-range indexes and null entries return null instead of throwing.
     */
    public synchronized Object[] removeChildAt(int index) {
        Object[] ret = null;

        int childCount = childwidgets.size();
        if (index >= 0 && index < childCount) {
            LuaWidget widget = childwidgets.get(index);
            if (widget != null) {
                remove(widget, null);
                ret = new Object[] {widget};
            }
        }
        return ret;
    }

    public synchronized Object[] getChildrenTable() {
        if (childwidgets != null && childwidgets.size() > 0) {

            ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(childwidgets);
            Collections.copy(childs, childwidgets);

            Vector<LuaWidget> wid = new Vector<LuaWidget>(childs);
            LuaTable table = new LuaTable();
            table.addAll(wid);
            return new Object[] {table};
        }
        return new Object[] {new Vector()};
    }

    /**
     * Unregistration is first forwarded up a LuaFlexLayout parent chain, non-recursively. Then it
     * walks one level of each LuaFlexLayout child, covering both childwidgets and leafwidgets.
     */
    protected void detachChildren(Object[] arguments, boolean recursive) {
        if (parent instanceof LuaFlexLayout) {
            ((LuaFlexLayout)parent).detachChildren(arguments, false);
        }
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil && arguments[i] != null) {
                LuaWidget child = (LuaWidget) arguments[i];
                if (child == this)
                    continue;
                if (child instanceof IFormHeightChangedListener) {
                    if (parent instanceof LuaForm) {
                        ((LuaForm) parent).unregisterFormHeightChangedListener((IFormHeightChangedListener) child);
                    } 
                }
                if (parent != null)
                	parent.attachParent(child.getID(), null);
                if (!recursive)
                    removeChildWidget(child.getID(), (LuaTable) child);

                if (!(child instanceof LuaFlexLayout)) {
                	continue;
                }
                
                LuaFlexLayout container = (LuaFlexLayout) child;
                for (int j = 0; j < container.childwidgets.size(); j++) {
                    child = container.childwidgets.get(j);
                    if (child instanceof IFormHeightChangedListener) {
                        if (parent instanceof LuaForm) {
                            ((LuaForm) parent).unregisterFormHeightChangedListener((IFormHeightChangedListener) child);
                        } 
                    }
                    if (parent != null)
                    	parent.attachParent(child.getID(), null);
                    removeChildWidget(child.getID(), (LuaTable) child);
                }
                if (!container.leafwidgets.isEmpty()) {
                    for (int k = 0; k < container.leafwidgets.size(); k++) {
                        child = container.leafwidgets.get(k);
                        if (child instanceof IFormHeightChangedListener) {
                            if (parent instanceof LuaForm) {
                                ((LuaForm) parent).unregisterFormHeightChangedListener((IFormHeightChangedListener) child);
                            } 
                        }
                        if (parent != null)
                            parent.attachParent(child.getID(), null);
                        removeChildWidget(child.getID(), (LuaTable) child);
                    }
                }
            }
        }
    }

    @Override
    public View getWidget() {
        // A container still marked hasAddWidgets hands itself to CommonUtil.invokeAddWidgetsInit before any view is
        // produced. This lets its addWidgets/init callbacks populate children first; the same hook
        // runs on getTable.
        if(hasAddWidgets){
            CommonUtil.invokeAddWidgetsInit(this);
        }
        // konyWidget is returned as-is once set, so properties applied to a live view must go through setTable_internal(),
        // not through this method.
        if (konyWidget != null) {
            return konyWidget;
        }else {
        	if (parent instanceof LuaFlexLayout) {
        		// The view is built only when widgetState is KONY_WIDGET_BACKUP. A nested flex child takes
        		// its layout params from flexParams directly and applies skin immediately. A
        		// top-level container first gets a WRAP_CONTENT LinearLayout params object, then
        		// flexParams.
        		if (widgetState == KONY_WIDGET_BACKUP) {
                flexLayout = new KonyFlexLayout(KonyMain.getActContext());
                konyWidget = flexLayout;
                flexLayout.setFlexLayoutParams(this.flexParams);
        		
                applyLayoutProperties();
                flexLayout.applySkin();
        		}
        		
                setupTouchListeners();
                
                konyWidget = flexLayout.getViewObject();
            } else {
        		if (widgetState == KONY_WIDGET_BACKUP) {
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    flexLayout = new KonyFlexLayout(KonyMain.getActContext());
                    flexLayout.setLayoutParams(layoutparams);
                    setFlexLayoutParams();
                    flexLayout.setFlexLayoutParams(flexParams);
                    konyWidget = flexLayout;
                    applyLayoutProperties();
        		}

            flexLayout.applyLayout();
                setupTouchListeners();
            konyWidget = flexLayout.getViewObject();
            }
            applyAnimationButDontStart();
            setAnimation();
    		// The scroll offset is reapplied after a post, so it runs only after the first layout
    		// pass. This happens for a scrollable container whose flex type is 3 and is reversed.
    		// It also happens for flex type 2 when reverseLayoutDirection and flowReversed differ,
    		// because there the effective direction is reversed once.
    		if (isScrollable && ((flexLayout.getLayoutType() == 3 && reverseLayoutDirection) || (flexLayout.getLayoutType() == 2 && reverseLayoutDirection != flowReversed))){
                flexLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            flexLayout.updateScrollPositionWithChildAlign();
                        }
                    }
                });
    		}
        }
        return konyWidget;
    }

    @Override
    public String toString() {
        return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public LuaWidget getParent() {
        return parent;
    }

    /**
     * The view is removed and cleaned only when it is directly inside the given non-null
     * bindableView.
     */
    @Override
    public void unParentFrom(ViewGroup bindableView) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (flexLayout.getParent() == bindableView && bindableView != null) {
                bindableView.removeView(flexLayout);
                cleanup();
            }
        }
    }

    @Override
    public void updateHeightChangeListener(LuaWidget parent) {
        super.updateHeightChangeListener(parent);
        if (parent != null) {
            String partentType = parent.getType().intern();
            // For LuaForm, TabPane and Segment parents, direct and indirect children are re-registered
            // with the new parent; a master keeps its children private.
            if ((parent instanceof LuaForm) || partentType == "TabPane" || partentType == "Segment" || partentType == "SegmentUI2") {
            	for(LuaWidget child : childwidgets){
            		if(child instanceof IFormHeightChangedListener){
	                    if (parent instanceof LuaForm) {
	                        ((LuaForm) parent).registerFormHeightChangedListener((IFormHeightChangedListener)child);
	                    }
            		}
                    if(!isMaster){
                        parent.attachParent(child.getID(), child);
                    }
            	}
	            for(LuaWidget child : leafwidgets){
            		if(child instanceof IFormHeightChangedListener){
	                    if (parent instanceof LuaForm) {
	                        ((LuaForm) parent).registerFormHeightChangedListener((IFormHeightChangedListener)child);
	                    }
            		}
                    if(!isMaster){
                        parent.attachParent(child.getID(), child);
                    }
	            }
            }
        }
    }

    @Override
    public void setWeight() {
        weightSet = true;
        // Set the weight for the container based on the params
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);

            if (weight != LuaNil.nil) {
                float weight_perc = ((Double) weight).floatValue();
                if (weight_perc > 0) {
                    weight_perc = weight_perc > 100 ? 100 : weight_perc;
                    ViewGroup.LayoutParams params = flexLayout.getLayoutParams();

                    if (!(params instanceof KonyFlexLayout.LayoutParams))
                        flexLayout.setWeight(weight_perc / 100);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (int i = 0; i < childwidgets.size(); i++) {
            childwidgets.get(i).cleanup();
        }
        konyWidget = null;
        if (flexLayout != null) {
            flexLayout.cleanup();
        }
        flexLayout = null;
        pendingWidget = null;
        touchDetector = null;
        // flowReversed is reset here because applyLayoutProperties toggles it rather than
        // assigning it. If it survived cleanup, a rebuilt view would start from a stale reversal
        // and flip the wrong way.
        flowReversed = false;
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public int getWidth() {
        return parent.getWidth();
    }

    @Override
    public Object getTable(Object key) {
        // Reading any property triggers the pending addWidgets work first, so callers see children
        // the callback would add.
        if(hasAddWidgets){
            CommonUtil.invokeAddWidgetsInit(this);
        }
        String keyTobeRet = ((String)key).intern();
        
        Object ret = null;
        // The contentSizeMeasured key is synthesized on each read from the two stored measured
        // values. Each is converted by CommonUtil.pxToDp, and a side that was never stored is simply
        // absent from the table.
        if (keyTobeRet == CONTENT_SIZE_MEASURED) {
            LuaTable offset = new LuaTable();
            Object val;
            if ((val = super.getTable(ATTR_FLEX_CONTENT_MEASURED_WIDTH)) != LuaNil.nil) {
            	int width = (int) val;
                offset.setTable("width", CommonUtil.pxToDp(width));
            }
            if ((val = super.getTable(ATTR_FLEX_CONTENT_MEASURED_HEIGHT)) != LuaNil.nil) {
            	int height = (int) val;
                offset.setTable("height", CommonUtil.pxToDp(height));
            }
            ret = offset;
        }
        else if(keyTobeRet == ATTR_WIDGET_PARENT){
            ret = super.getTable(keyTobeRet);
            Object flexController = this.getTable("_konyControllerName");
            if(flexController != LuaNil.nil){
                ret = null;
            }
        } else {
            ret = super.getTable(keyTobeRet);
        }
        return ret;
    }

    @Override
    public void setTable(Object key, Object value) {
        String tempKey = ((String) key).intern();
        // addWidgets and init are accepted only through the constructors and applyConfig. Setting
        // them later is silently ignored, so the master callbacks cannot be swapped after
        // creation.
        if (tempKey == ADD_WIDGETS || tempKey == INIT)
            return;
        super.setTable(key, value);
        // Values are always stored, but they are pushed to the view only while widgetState is
        // KONY_WIDGET_RESTORE. Otherwise applyLayoutProperties picks them up from the table when
        // the view is built.
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }
    
    @Override
    public void setTable_internal(Object key, Object value) {
        // Without a view there is nothing to update; the stored value is applied later by
        // applyLayoutProperties.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        String property = ((String)key).intern();
        if (property == ATTR_WIDGET_SKIN && !inBindState) {
            if (value != LuaNil.nil && value != null) {
                // Setting a normal or focus skin drops any ripple background, both on the view and
                // in the table. This keeps a later rebuild from reapplying the ripple over the new
                // skin.
                flexLayout.setRippleBackground(null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);

                KonySkin skin = Themes.getKonySkin(value);
                if (skin != null) {
                    setOffFocusSkin2(skin);
                }
            } else {
                setOffFocusSkin2((KonySkin)null);
            }
        } else if (property == ATTR_WIDGET_FOCUS_SKIN && !inBindState) {
            if (value != LuaNil.nil && value != null) {
                flexLayout.setRippleBackground(null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);

                KonySkin skin = Themes.getKonySkin(value);
                if (skin != null) {
                    setOnFocusSkin2(skin);
                }
            } else {
                setOnFocusSkin2((KonySkin)null);
            }
        } else if (property == ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && weightSet) {
            setWeight();
        } else if (property == ATTR_WIDGET_ISVISIBLE) {
            Object convertedValue;
            if ((convertedValue = CommonUtil.getConvertedParamValue(value, 0)) != null) {
                boolean visibility = (Boolean) convertedValue;

                flexLayout.setWidgetVisibility(getRetainSpaceVisibility(visibility));
            }
        } else if (property == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            flexLayout.setMargins(convertMarginsToPixels(value, this.parent));
            flexLayout.requestLayout();
        } else if (layoutType == 4 && property == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            applyPadding(value);
            flexLayout.getViewObject().requestLayout();
        } else if ( property == ATTR_FLEX_LAYOUT_CLIP_BOUNDS && value != LuaNil.nil) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null) {
                boolean clip = (Boolean) convertedValue;
                flexLayout.setFlexClipChildren(clip);
            }
        } else if ( property == ATTR_FLEX_LAYOUT_LAYOUT_TYPE && value != LuaNil.nil) {
            Object newLayoutTypeObj = CommonUtil.getConvertedParamValue(value, 1);
            if (null == newLayoutTypeObj) {
                return;
            }
            int newLayoutType = ((Double) newLayoutTypeObj).intValue();
            // Re-setting the same layout type is a no-op, so children keep their params.
            if (newLayoutType == layoutType) {
                return;
            }
            // When leaving type 4, each child's flex params, which the grid overwrote, are rebuilt
            // from its properties before the switch.
            if (layoutType == 4) {
                for (LuaWidget widget : childwidgets) {
                    widget.setFlexLayoutParams();
                }
            }
            // Type 4 accepts only LuaFlexLayout children. The first other child throws a
            // LuaError. Children checked before it have already had responsive params set, while
            // layoutType itself stays unchanged.
            if (newLayoutType == 4) {
                for (LuaWidget widget : childwidgets) {
                    if (!(widget instanceof LuaFlexLayout)) {
                        throw new LuaError(100, "Error",
                                "can't convert to ResponsiveLayout due to invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
                    }
                    widget.setResponsiveFlexLayoutParams();
                }
            }
            layoutType = newLayoutType;
            flexLayout.setLayoutType(layoutType);
            flexLayout.requestLayout();
        } else if (property == LAYER_TYPE && value != LuaNil.nil) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 1);
            if (convertedValue != null) {
                flexLayout.setFlexLayerType(((Double) convertedValue).intValue());
            }
        } else if (property == ATTR_FLEX_ENABLE_SCROLLING) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setEnableScrolling((Boolean) convertedValue);
            }
        } else if (property == ATTR_FLEX_SCROLL_DIRECTION) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 1);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                scrollDirection = ((Double) convertedValue).intValue();
                flexLayout.setScrollDirection(scrollDirection);
            }
        } else if (property == CONTENT_OFFSET) {
            if (value instanceof LuaTable) {
                LuaTable table = (LuaTable) value;
                long x = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("x"));
                long y = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("y"));
                if(flexLayout != null) {
                    flexLayout.scrollToXY(x, y, false);
                }
            }
        } else if (property == CONTENT_SIZE) {
            if (value instanceof LuaTable) {
                LuaTable table = (LuaTable) value;
                flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("width"));
                flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("height"));
            }
        } else if (property == ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setHorizontalScrollBarVisibility(((Boolean) convertedValue).booleanValue());
            }
        } else if (property == ATTR_FLEX_VERTICAL_SCROLL_INDICATOR) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setVerticalScrollBarVisibility(((Boolean) convertedValue).booleanValue());
            }
        } else if (property == PAGING_ENABLED) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setPagingEnabled(((Boolean) convertedValue).booleanValue());
            }
        } else if (property == ON_CLICK) {
            if(value != null && value != LuaNil.nil) {
                flexLayout.setClickable(true);
                flexLayout.setOnClickListener(clickListener);
            }
        } else if (property == SET_FADING_EDGE_LENGTH && isScrollable) {
                    flexLayout.setFadingEdgelength(((Double) value).intValue());
        } else if (property == SHOW_FADING_EDGES && isScrollable) {
            flexLayout.showFadingEdges((Boolean) value);
        } else if (property == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            boolean a11yHide = false;
            if((value != null) && (value instanceof LuaTable)) {
                Object a11yHidden =((LuaTable)value).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if ((a11yHidden !=  LuaNil.nil) && (Boolean) a11yHidden) a11yHide = true;
                String accText = getAccessibilityText((LuaTable)value);
                flexLayout.setAccessibilityHint(accText,a11yHide);
            } else if((value == null) || (value == LuaNil.nil)) {
                flexLayout.setAccessibilityHint("", a11yHide);
            }
        } else if (property == ATTR_WIDGET_RIPPLE_BACKGROUND && KonyMain.mSDKVersion >= 21) {
            applyRippleBackground((value != LuaNil.nil)? (LuaTable)value : null);
            if(value != null && value != LuaNil.nil) {
                // reset skins as per ripple skin
                super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
            }
        } else if (property == REVERSE_LAYOUT_DIRECTION) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                reverseLayoutDirection = (Boolean) convertedValue;
                // Unlike applyLayoutProperties, a live change sets the direction as given, without
                // the RTL flow flip. The offset is reapplied after a post so it uses the new
                // layout.
                flexLayout.setFlex_ReverseLayout_Direction(reverseLayoutDirection);
                flexLayout.requestLayout();
                flexLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            flexLayout.updateScrollPositionWithChildAlign();
                        }
                    }
                });
            }
        } else if (property == ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS) {
            if (isScrollable) {
                Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
                if (convertedValue != null && convertedValue != LuaNil.nil) {
                    flexLayout.setOnScrollWidgetPositionEnable((Boolean) convertedValue, scrollLocationListener);
                } else {
                    flexLayout.setOnScrollWidgetPositionEnable(false, null);
                }
            }
        } else if (property == BLUR){
            applyBlur(value);
        } else if (property == IS_MODAL_CONTAINER) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null) {
                boolean modelStateFlag = (Boolean) convertedValue;
                // The modal flag is cascaded to descendants only when it actually changes. A value
                // that is not boolean is treated as false. A relayout of the tree under
                // the current form follows either way.
                if (flexLayout.mFlexModelState != modelStateFlag) {
                    flexLayout.setFlexContainerIsModal(modelStateFlag);
                    setModalRecursive(this, modelStateFlag);
                }
            } else{
                if (flexLayout.mFlexModelState) {
                    flexLayout.setFlexContainerIsModal(false);
                    setModalRecursive(this, false);
                }
            }
            if (LuaForm.getCurrentForm() != null) {
                LuaForm.getCurrentForm().getKonyForm().setModalFlexContainerHitRect((Rect) null, (View) null);
                forceLayoutRecursive(LuaForm.getCurrentForm());
            }
        } else if(property == "enableHapticFeedback"){
            setEnableHapticFeedback(value);
        } else if (property == SCROLLING_EVENTS) {
            if(value != null && value != LuaNil.nil) {
                updateScrollEvents((LuaTable) value);
                if (hasOnReachingBegin || hasOnReachingEnd || hasOnPull || hasOnPush){
                    flexLayout.setCustomScrollEventListener(scrollEventListener);
                }
            } else {
                hasOnReachingBegin = false;
                hasOnReachingEnd = false;
                hasOnPull = false;
                hasOnPush = false;
            }
        } else if (property == PULL_TO_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPullToRefreshText((String) value);
            } else {
                flexLayout.setPullToRefreshText((String)null);
            }
        } else if (property == RELEASE_TO_PULL_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setReleaseToPullRefreshText((String) value);
            } else {
                flexLayout.setReleaseToPullRefreshText(null);
            }
        } else if (property == PUSH_TO_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPushToRefreshText((String) value);
            } else {
                flexLayout.setPushToRefreshText(null);
            }
        } else if (property == RELEASE_TO_PUSH_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setReleaseToPushRefreshText((String) value);
            } else {
                flexLayout.setReleaseToPushRefreshText(null);
            }
        } else if (property == PULL_TO_REFRESH_SKIN) {
            if(value != null && value != LuaNil.nil){
                KonySkin skin = Themes.getKonySkin(value);
                flexLayout.setPullToRefreshSkin(skin != null ? skin : (KonySkin)null);
            } else {
                flexLayout.setPullToRefreshSkin((KonySkin) null);
            }
        } else if (property == PUSH_TO_REFRESH_SKIN) {
            if(value != null && value != LuaNil.nil){
                KonySkin skin = Themes.getKonySkin(value);
                flexLayout.setPushToRefreshSkin(skin != null ? skin : (KonySkin) null);
            } else {
                flexLayout.setPushToRefreshSkin((KonySkin) null);
            }
        } else if (property == PULL_TO_REFRESH_ICON) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPullToRefreshIcon((String) value);
            } else {
                flexLayout.setPullToRefreshIcon((String) null);
            }
        } else if (property == PUSH_TO_REFRESH_ICON) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPushToRefreshIcon((String) value);
            } else {
                flexLayout.setPushToRefreshIcon((String) null);
            }
        } else if (property == ANIMATE_ICONS) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null) {
                flexLayout.setAnimateIcons((boolean) (Boolean) convertedValue);
            } else {
                // default value = false
                flexLayout.setAnimateIcons(false);
            }
        } else if (property == BOUNCES && isScrollable) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setEnableBounces(((Boolean) convertedValue).booleanValue());
            }
        } else if (property == "allowHorizontalBounce" && isScrollable) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setEnableHorizontalBounce(((Boolean) convertedValue).booleanValue());
            }
        } else if (property == "allowVerticalBounce" && isScrollable) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.setEnableVerticalBounce((Boolean) convertedValue);
            }
        } else if (property == OVER_SCROLL_X && isScrollable) {
            Object convertedValue;
            if ((convertedValue = CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, Integer.valueOf(1))) != null) {
                flexLayout.setOverScrollX(((Double) convertedValue).intValue());
            }
        } else if (property == OVER_SCROLL_Y && isScrollable) {
            Object convertedValue;
            if ((convertedValue = CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, Integer.valueOf(1))) != null) {
                flexLayout.setOverScrollY(((Double) convertedValue).intValue());
            }
        } else if (property == AUTOGROW_MODE) {
            Object convertedValue;
            if ((convertedValue = CommonUtil.getConvertedParamValue(value, 1)) != null) {
                flexLayout.setEnableAutogrowHeight(1 == ((Double) convertedValue).intValue() ? true : false);
                flexLayout.forceLayout();
            }
        } else if (property == ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES && !inBindState) {
            flexLayout.setRippleBackground(null);
            super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
            super.setTable_internal(property, value);
        } else if ( property == ATTR_WIDGET_SHADOW_COLOR || property == ATTR_WIDGET_SHADOW_OFFSET || property == ATTR_WIDGET_SHADOW_RADIUS) {
            boolean status = false;
            KonySkin skin = widgetSkin;
            // A shadow value is applied onto widgetSkin. If it is nil or applyShadow reports
            // failure, the plain skin from getSkin is used instead.
            if (value != LuaNil.nil) {
                setWidgetShadowProperties();
                status = true;
            }
            if (!status) {
                skin = getSkin();
            }
            setOffFocusSkin2(skin);
        } else if( property == SHOULD_GROUP) {
            Object convertedValue = CommonUtil.getConvertedParamValue(value, 0);
            if (convertedValue != null && convertedValue != LuaNil.nil) {
                flexLayout.disableChildsAccesibilityGroup(((Boolean) convertedValue).booleanValue());
            }
        } else {
            super.setTable_internal(property, value);
        }
    }

    /**
     * This only relayouts nested LuaContainer containers; leaf widgets are not forced.
     */
    private void forceLayoutRecursive(LuaWidget aWidget) {
        if (aWidget instanceof LuaContainer) {
            LuaContainer containerwidget = (LuaContainer) aWidget;
            for (int i = 0, count = containerwidget.getChildWidgets().size(); i < count; i++) {
                LuaWidget aChildWidget = containerwidget.getChildWidgets().get(i);
                if (aChildWidget instanceof LuaContainer) {
                    forceLayoutRecursive(aChildWidget);
                    aChildWidget.getWidget().forceLayout();
                    aChildWidget.getWidget().postInvalidate();
                }
            }
        }
    }

    /**
     * The flag is always stored. With a view, disabling also blocks focus for descendants.
     */
    @Override
    public void setEnabled(boolean enableFlag) {
        enabledFlag = enableFlag;
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.setEnabled(enableFlag);
            if (enableFlag) {
                flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            } else {
                flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    public void setOnFocusSkin2(KonySkin skin) {
        flexLayout.setOnFocusSkin(skin);
        flexLayout.applySkin();
    }

    public void setOffFocusSkin2(KonySkin skin) {
        flexLayout.setOffFocusSkin(skin);
        flexLayout.applySkin();
    }

    @Override
    public LuaWidget getChildWidget(String widgetId) {
        Object widget = super.getTable(widgetId);
        return (widget instanceof LuaWidget ? (LuaWidget) widget : null);

    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        ArrayList<LuaWidget> childrenwidgets = new ArrayList<LuaWidget>(childwidgets);
        Collections.copy(childrenwidgets, childwidgets);
        for (int i = 0; i < leafwidgets.size(); i++) {
            LuaWidget widget = leafwidgets.get(i);
            childrenwidgets.add(widget);
        }
        return childrenwidgets;
    }

    @Override
    public Hashtable getProperties() {
        return new Hashtable<String, String>();
    }

    @Override
    public Object getProperty(String key) {
        return super.getTable(key);
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public String getType() {
        if (isScrollable) {
            return "FlexScrollContainer";
        } else {
            return "FlexContainer";
        }
    }

    @Override
    public void handleOrientationChange(int type) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if (layoutType == 4) {
            Object param = super.getTable(ATTR_WIDGET_PADDING);
            if (param != null && param != LuaNil.nil) {
                applyPadding(param);
                flexLayout.getViewObject().requestLayout();
            }
        }
        Object param = super.getTable(ATTR_WIDGET_MARGIN);
        if (param != null && param != LuaNil.nil) {
            flexLayout.setMargins(convertMarginsToPixels(param, parent));
        }
        flexLayout.handleOrientationChange();
        for (LuaWidget widget : childwidgets) {
            widget.handleOrientationChange(type);
        }
    }

    @Override
    public void setWidth(int width) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // get the layout params
            ViewGroup.LayoutParams params = flexLayout.getLayoutParams();

            flexParams.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(width));

            flexLayout.setLayoutParams(params);
        }
    }

    @Override
    public void setHeight(int height) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // get the layout params
            ViewGroup.LayoutParams params = flexLayout.getLayoutParams();
            flexParams.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(height));
            flexLayout.setLayoutParams(params);
        }
    }

    @Override
    public void setFlexWidth(Object width, long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            // A unitSize of -1 means the value is already an encoded Long spec; otherwise a Float
            // is encoded with the unit.
            if (unitSize == -1L) {
                flexParams.flexWidth = (Long) width;
            } else {
                flexParams.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) width).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexWidth(long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
			if (unitSize == -1L) {
				return flexParams.flexWidth;
			}
            double returnvalue =  KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.flexWidth, getDefaultUnit() , getParentWidth());
			// A resolved -2.0 is replaced by the view's measured width.
			if (returnvalue == -2.0)
				returnvalue = getWidget().getMeasuredWidth();
			return returnvalue;
		}
        return -1;
    }

    @Override
    public void setFlexHeight(Object height,  long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.flexHeight = (Long) height;
            } else {
		        flexParams.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) height).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexHeight(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
               return flexParams.flexHeight;
            }
            double returnvalue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.flexHeight, getDefaultUnit(), getParentHeight());
			if (returnvalue == -2.0)
				returnvalue = getWidget().getMeasuredHeight();
			return returnvalue;
        }
        return -1;
    }
    
    @Override
    public void setFlexTop(Object top, long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                 flexParams.top = (Long) top;
            } else {
		         flexParams.top = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) top).floatValue()), unitSize);  
            }
        }
    }

    @Override
    public Object getFlexTop(long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.top;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.top, getDefaultUnit(), getParentHeight());
        }
        return -1;
    }
    
    @Override
    public void setFlexBottom(Object bottom, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.bottom = (Long) bottom;
            } else {
            flexParams.bottom = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float)bottom).floatValue()), unitSize); 
            }
        }
    }

    @Override
    public Object getFlexBottom(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.bottom;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.bottom, getDefaultUnit(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexLeft(Object left, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.left = (Long) left;
            } else {
            flexParams.left = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float)left).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexLeft(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.left;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.left, getDefaultUnit(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexRight(Object right, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.right = (Long) right;
            } else {
            flexParams.right = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) right).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexRight(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.right;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.right, getDefaultUnit(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMaxWidth(Object maxWidth, long unitSize ) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if(unitSize == -1L){
                flexParams.maxWidth = (Long)maxWidth;
            }
            else {
            flexParams.maxWidth = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) maxWidth).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMaxWidth(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.maxWidth;      
            }
            return (double) KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.maxWidth, getDefaultUnit(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMinWidth(Object minWidth, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.minWidth = (Long) minWidth;
            } else {
            flexParams.minWidth = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) minWidth).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMinWidth(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.minWidth;
            }
			return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.minWidth, getDefaultUnit(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMaxHeight(Object maxHeight, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.maxHeight = (Long) maxHeight;
            } else {
            flexParams.maxHeight = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) maxHeight).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMaxHeight(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.maxHeight;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.maxHeight, getDefaultUnit(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexMinHeight(Object minHeight, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.minHeight = (Long) minHeight;      
            } else {
            flexParams.minHeight = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) minHeight).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMinHeight(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.minHeight;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.minHeight, getDefaultUnit(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexCenterX(Object centerX, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.centerX = (Long) centerX;
            } else {
            flexParams.centerX = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) centerX).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexCenterX(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
            return flexParams.centerX;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.centerX, getDefaultUnit(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexCenterY(Object centerY, long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.centerY = (Long) centerY;
            } else {
            flexParams.centerY = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Float) centerY).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexCenterY(long unitSize) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
             return flexParams.centerY;
            }
            return (double)KonyFlexLayout.UnitSize.getSizeInScreenPixels(flexParams.centerY, getDefaultUnit(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setWidgetParams() {
        if (flexLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = flexLayout.getLayoutParams();
        if (params != null) {
            flexLayout.setLayoutParams(params);
            LuaForm.flexAutoRefresh();
        }
    }

    @Override
    public void setZIndex(float newZIndex) {
        if (widgetState == KONY_WIDGET_RESTORE) {

            // get the view of the widget
            View view = getWidget();
            if (view == null) {
                return;
            }

            flexLayout.getLayoutParams();

            // just set the zindex to this widget
            flexParams.zIndex = (int) newZIndex;
        }
    }

    @Override
    public float getZIndex() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            return flexParams.zIndex;
        }
        return -1;
    }
    

    public synchronized Object[] replaceChildAt(final Object newChild, final int index) {
        Object[] ret = null;

        if (newChild == null || newChild == LuaNil.nil) {
            return ret;
        }

        int childCount = childwidgets.size();
        if (index >= 0 && index < childCount) {
            final LuaWidget widget = childwidgets.get(index);
            if (widget != null) {
                ret = new Object[] {widget};
                if (widgetState == KONY_WIDGET_RESTORE) {
                    KonyMain.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (widgetState == KONY_WIDGET_RESTORE) {
                                replaceChildWidget(widget, newChild, index);
                            }
                        }
                    });
                } else {
                    removeFromLua(widget);
                    addChildAtIndex(newChild, index);
                }
            }
        }
        return ret;
    }

    public void replaceChildWidget(LuaWidget oldWidget, Object newChild, int newIndex) {
        if (oldWidget == null) {
            return;
        }
        removeFromLua(oldWidget);
        removeInUIThread(oldWidget, null);
        int findex = addChildAtIndex(newChild, newIndex);
        attachChildAt(newChild, findex);
    }

    public void requestLayoutDeferred() {
        // The layout request is posted rather than issued inline, and it is dropped if widgetState leaves
        // KONY_WIDGET_RESTORE before it runs.
        if (widgetState == KONY_WIDGET_RESTORE && !KonyMain.skipDeferredLayoutRequest) {
            flexLayout.post(new Runnable(){
                @Override
                public void run() {
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        flexLayout.requestLayout();
                    }
                }
            });
        }
    }

    public void setDefaultUnitSize(Object defUnitSize) {
        // update the property in base
        super.setTable("defaultUnitSize", defUnitSize);
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Only "%", "dp" and "px" are recognized, case-insensitively; other units leave the
        // dimension unit unchanged.
        Object unit = CommonUtil.getConvertedParamValue(defUnitSize, 2);
        if (unit != null) {
            if (((String) unit).equalsIgnoreCase("%")) {
                flexLayout.setDefaultUnit(KonyFlexLayout.UnitSize.PERCENT);
            } else if (((String) unit).equalsIgnoreCase("dp")) {
                flexLayout.setDefaultUnit(KonyFlexLayout.UnitSize.DIP);
            } else if (((String) unit).equalsIgnoreCase("px")) {
                flexLayout.setDefaultUnit(KonyFlexLayout.UnitSize.PIXEL);
            }
        }
    }

    /**
     * When widgetState is KONY_WIDGET_BACKUP there is no view to scroll yet. The edge request is stored
     * and replayed by applyLayoutProperties, and a later request of any kind replaces it.
     */
    public void setScrollDirection(int direction) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_EDGE;
            pendingActionArg = direction;
            return;
        }
        flexLayout.scrollToBeginning(direction);
    }

    /**
     * Same deferral as setScrollDirection, but the request replays as scrollToPage.
     */
    public void setScrollDirectionAnimated(int direction) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_PAGE;
            pendingActionArg = direction;
            return;
        }
        flexLayout.scrollToEnd(direction);
    }

    /**
     * animateScroll is computed before the deferral check, so a deferred request keeps the last
     * animation choice. The replay in applyLayoutProperties passes false for the animation
     * argument, not the stored value. A null widget is ignored and leaves any earlier pending
     * request in place.
     */
    public void scrollToWidget(final Object widgetToScrollTo, Object anim) {
        if (widgetToScrollTo == null) {
            return;
        }
        LuaWidget widget = (LuaWidget) widgetToScrollTo;
        Object animateObj = CommonUtil.getConvertedParamValue(anim, 0);
        animateScroll = (animateObj != null ? (boolean) (Boolean) animateObj : false);
        if (widgetState == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_WIDGET;
            pendingWidget = widget;
            return;
        }
        flexLayout.scrollToWidget(widget.getWidget(), animateScroll);
    }

    /**
     * The offset is stored even if it is not a table. A missing animation flag means no animation.
     */
    public void setContentOffsetAnimated(Object offset, Object anim) {
        super.setTable( CONTENT_OFFSET, offset);
        if (offset instanceof LuaTable) {
            LuaTable table = (LuaTable) offset;
            long x = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("x"));
            long y = KonyFlexLayout.UnitSize.makeUnitSize(table.getTable("y"));
            Object animated;
            if ((animated = CommonUtil.getConvertedParamValue(anim, 0)) == null) {
                animateScroll = false;
            } else {
                animateScroll = (boolean) (Boolean) animated;
            }
            if(flexLayout != null) {
                CommonUtil.getConvertedParamValue(animated, 0);
                flexLayout.scrollToXY(x,y, animateScroll);
            }
        }
    }

    @Override
    public void updateTouchDragging(boolean state) {
        super.setTable(DRAGGING, state);
    }

    @Override
    public void updateTouchTracking(boolean state) {
        super.setTable(TRACKING, state);
    }

    @Override
    public void raiseOnScrollEvent(String eventType) {
        Object callbackFunc = super.getTable(eventType);
        if (callbackFunc instanceof Function) {
            Message msg = android.os.Message.obtain();
            msg.what = 1;
            msg.obj = (Function) callbackFunc;

            Bundle data = new Bundle(1);
            data.putSerializable("key0", this);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * The callback is queued as a message with what=1 rather than run inline.
     */
    @Override
    public void raiseOnDoLayoutEnd() {
        Object callbackFunc = super.getTable(DO_LAYOUT_END);
        if (callbackFunc != LuaNil.nil) {
            Message msg = android.os.Message.obtain();
            msg.what = 1;
            msg.obj = (Function) callbackFunc;

            Bundle data = new Bundle(1);
            data.putSerializable("key0", this);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * The clone copies the children and visibility. Its id is cloneId plus the original id, or
     * just the original id if cloneId is null.
     */
    public LuaWidget clone(String cloneId) {
        LuaFlexLayout clone = new LuaFlexLayout(this);

        clone.copyProperties(this);

        // clone child widgets only if there are any
        if (childwidgets.size() > 0) {
            Object[] clonechildren = new Object[childwidgets.size() + 1];
            for (int i = 0; i < childwidgets.size(); i++) {
                LuaWidget childwidget = childwidgets.get(i);
                if (childwidget instanceof LuaFlexLayout) {
                    clonechildren[i + 1] = ((LuaFlexLayout) childwidget).clone(cloneId);
                } else {
                    clonechildren[i + 1] = childwidget.createClone();
                }
            }
            clone.addChildren(clonechildren);

        }
        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        // The condition also passes when visibility is null, which makes the unboxing throw.
        if (visibility != LuaNil.nil || visibility == null) {
            clone.setVisibility(((Boolean) visibility).booleanValue());
        }

        TemplateUtil.createNativeCloneSync(clone, null);
        String newId = (cloneId != null) ? cloneId + getID() : getID();
        clone.setTable(ATTR_WIDGET_ID, newId);
        clone.setTable("cloneId", newId);
        return clone;
    }

    @Override
    public LuaWidget createClone(LuaWidget appendItem) {
        return createClone(appendItem, false);
    }

    @Override
    public LuaWidget createClone(LuaWidget appendItem, boolean hasToUpdateModelDataAndEnableControllerClone) {
        LuaFlexLayout clone = new LuaFlexLayout(this);
        clone.hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
        clone.copyProperties(this);
        clone.setSegUIWidgetType();

        // clone child widgets only if there are any
        if (childwidgets.size() > 0) {
            Object[] clonechildren = new Object[childwidgets.size() + 1];
            for (int i = 0; i < childwidgets.size(); i++) {
                LuaWidget childwidget = childwidgets.get(i);
                if (childwidget instanceof LuaContainer) {
                	if (rowTemplateChildsUpdatedListener != null && ((LuaContainer) childwidget).rowTemplateChildsUpdatedListener == null) {
                		((LuaContainer) childwidget).setRowTemplateChildsUpdatedListener(rowTemplateChildsUpdatedListener);
                	}
                    clonechildren[i + 1] = ((LuaContainer) childwidget).createClone(this, hasToUpdateModelDataAndEnableControllerClone);
                } else if (childwidget instanceof KonyUserWidget) {
                    clonechildren[i + 1] = ((KonyUserWidget) childwidget).createClone(this);
                } else {
                    clonechildren[i + 1] = childwidget.createClone();
                }
                ((LuaWidget) clonechildren[i + 1]).hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
            }
            clone.addChildren(clonechildren);
        }
        clone.setParent(appendItem);
        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibility != LuaNil.nil || visibility == null) {
            clone.setVisibility(((Boolean) visibility).booleanValue());
        }

        clone.segUITemplateContainerType = this.segUITemplateContainerType;
        
        copyGestureControllers(clone, mGestureControllerList, mScaleGestureControllerList);
        
        // On the first clone for RTL mirroring, the left/right properties and padding of the clone
        // are swapped.
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
            Object paddingValues;
            if(( paddingValues = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil){
                Object value = swapRTLPaddingValues(paddingValues);
                clone.setTable(ATTR_WIDGET_PADDING, value);
            }
        }
        return clone;
    }

    /**
     * Each controller is cloned for the new container and rebound to it as listener. The per-type
     * arrays are stored under the last cloned controller's id; empty types are skipped.
     */
    protected void copyGestureControllers(LuaFlexLayout clone, SparseArray<SparseArray<KonyGestureController>> mGestureControllerList, SparseArray<SparseArray<KonyScaleGestureController>> mScaleGestureControllerList) {
        
        SparseArray<SparseArray<KonyGestureController>> clonedGestureControllerList = (SparseArray<SparseArray<KonyGestureController>>) (SparseArray) clone.mGestureControllerList;
        
        int nsize = mGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyGestureController> array = mGestureControllerList.valueAt(i);
            SparseArray<KonyGestureController> cloneArray = null;
            KonyGestureController clonedGestureController = null;
            int cnt = array.size();
            for (int j=0;j<cnt;j++) {
                KonyGestureController controller = array.valueAt(j);
                clonedGestureController = controller.createClone((LuaContainer)clone);

                clonedGestureController.setGestureContextListener(clone);
                
                int iGestureAt = array.keyAt(j);
                
                if (cloneArray == null) {
                    cloneArray = new SparseArray<KonyGestureController>();
                }
                
                ((SparseArray) cloneArray).put(iGestureAt, clonedGestureController);
            }

            if (clonedGestureController != null) {
                clonedGestureControllerList.put(clonedGestureController.noOfFingers, cloneArray);
            }
        }

        
        // clone scale gesture controller list
        SparseArray<SparseArray<KonyScaleGestureController>> clonedScaleGestureControllerList  = (SparseArray<SparseArray<KonyScaleGestureController>>) (SparseArray) clone.mScaleGestureControllerList;

        nsize = mScaleGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyScaleGestureController> array = mScaleGestureControllerList.valueAt(i);
            SparseArray<KonyScaleGestureController> cloneArray = null;
            KonyScaleGestureController clonedGestureController = null;
            int cnt = array.size();
            for (int j=0;j<cnt;j++) {
                KonyScaleGestureController controller = array.valueAt(j);
                clonedGestureController = controller.createClone((LuaContainer)clone);
                clonedGestureController.setScaleGestureContextListener(clone);

                int iGestureAt = array.keyAt(j);
                if (cloneArray == null) {
                    cloneArray = new SparseArray<KonyScaleGestureController>();
                }
                
                ((SparseArray) cloneArray).put(iGestureAt, clonedGestureController);
            }

            if (clonedGestureController != null) {
                clonedScaleGestureControllerList.put(clonedGestureController.noOfFingers, cloneArray);
            }
        }
    }

    @Override
    public void setKonyGestureDetector(GestureDetector detector, int gestureId) {
        flexLayout.setKonyGestureDetector(detector, gestureId);
    }

    // remove the gesture detector from the layout
    @Override
    public void removeKonyGestureDetector(GestureDetector detector, int gestureId) {
        flexLayout.removeKonyGestureDetector(detector , gestureId);
    }

    @Override
    public void setKonyScaleGestureDetector(ScaleGestureDetector detector, int fingerCount) {
        flexLayout.setKonyScaleGestureDetector(detector, fingerCount);
    }

    // remove the scale detector from the layout
    @Override
    public void removeKonyScaleGestureDetector(ScaleGestureDetector detector, int fingerCount) {
        flexLayout.removeKonyGestureDetector(detector, fingerCount);
    }
    
    public Serializable getSerializableGestureContext() {
        LuaTable context = null;
        // Returns null unless both segUIEventListener and the view exist.
        if (segUIEventListener != null && flexLayout != null) {
            context = segUIEventListener.onWidgetInSegUIEventOccured(flexLayout, segUIRowCloneBox, true);
        }
        return context;
    }
    
    @Override
    public void setBackgroundColor(Object bgColor) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && bgColor != null && bgColor != LuaNil.nil))) {
            setOffFocusSkin2(getSkin((bgColor)));
        }
    }
    
    @Override
    public void setGradientBackground(Object type, int angle, Object colors) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && type != null && type != LuaNil.nil))) {
            setOffFocusSkin2(getSkin((int[])type, angle, (float[])colors));   
        }
    }
    
    @Override
    public void setGradientBorder(Object type, int angle, Object colors) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && type != null && type != LuaNil.nil))) {
            setOffFocusSkin2(getGradientBorderSkin((int[])type, angle, (float[])colors));
        }
    }
    
    @Override
    public void setBorderColor(Object borderColor) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && borderColor != null && borderColor != LuaNil.nil))) {
            setOffFocusSkin2(getGradientBorderSkin((borderColor)));
        }
    }
    
    @Override
    public void setBorderWidth(Object borderWidth) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && borderWidth != null && borderWidth != LuaNil.nil))) {
            setOffFocusSkin2(getUpdatedSkinWithBorderWidth(borderWidth));
        }
    }

    @Override
    public void setCornerRadius(Object cornerRadius) {
        if (widgetState == KONY_WIDGET_RESTORE && (!inBindState || (inBindState && cornerRadius != null && cornerRadius != LuaNil.nil))) {
            setOffFocusSkin2(getUpdatedSkinWithCornerRadius(cornerRadius));
        }
    }

    @Override
    public String addGestureRecognizer(int type, Object fingers, Object config) {
        int nsize = mGestureControllerList.size();
        boolean isFirstTime = false;
        // Touch listeners are installed after the first gesture is added to a live view, since
        // setupTouchListeners does nothing once touchDetector exists.
        if (nsize == 0) {
            isFirstTime = true;
        }
        String returnValue = super.addGestureRecognizer(type, fingers, config);

        if (isFirstTime && widgetState == KONY_WIDGET_RESTORE) {
            setupTouchListeners();
        }

        return returnValue;
    }

    @Override
    public void setTouchListener() {
        setupTouchListeners();
    }

    private boolean hasTouchHandlers(int nsize, int ssize) {
        return (nsize > 0 || ssize > 0 || onTouchStartCallback != null || onTouchMoveCallback != null || onTouchEndCallback != null);
    }

    /**
     * Listeners are installed once. Scrollable containers hook the interactive view and always
     * return false so scrolling still works. Others claim ACTION_DOWN when not clickable, so later
     * events of the gesture arrive.
     */
    private void setupTouchListeners() {
        if (touchDetector == null) {
            final int nsize = mGestureControllerList.size();
            final int ssize = mScaleGestureControllerList.size();
            if (KonyAutomationUtil.checkAutomationMode() || hasTouchHandlers(nsize, ssize)) {
                if(isScrollable) {
                    flexLayout.getViewObject().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // While the automation fetches widget paths, touches are consumed.
                            if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
                                return true;
                            }
                            if (!hasTouchHandlers(nsize, ssize)) {
                                return false;
                            }
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                LuaFlexLayout.this.handleDragEvent(event);
                            }

                            if ( onTouchStartCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                                reportUIEvent("Touch","onTouchStart");
                            } else if ( onTouchEndCallback != null && event.getAction() == MotionEvent.ACTION_UP) {
                                reportUIEvent("Touch","onTouchEnd");
                            }
                            int nsize = mGestureControllerList.size();
                            int ssize = mScaleGestureControllerList.size();
                            for (int i=0;i<nsize;i++) {
                                SparseArray<KonyGestureController> array = (SparseArray) mGestureControllerList.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    KonyGestureController controller = array.valueAt(j);
                                    controller.gestureDetector.onTouchEvent(event);
                                }
                            }
                            for (int i=0;i<ssize;i++) {
                                SparseArray<KonyScaleGestureController> array = (SparseArray) mScaleGestureControllerList.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    KonyScaleGestureController controller = array.valueAt(j);
                                    controller.scaleGestureDetector.onTouchEvent(event);
                                }
                            }
                            // return false always
                            return false;
                        }
                    });
                    touchDetector = new RaiseMotionEvent() {
                        @Override
                        public void raiseEvent(MotionEvent ev) {
                            LuaFlexLayout.this.handleDragEvent(ev);
                        }
                    };
                    flexLayout.setRaiseMotionEventListener(touchDetector);
                } else {
                    flexLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
                                return true;
                            }
                            if (!hasTouchHandlers(nsize, ssize)) {
                                return false;
                            }
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                LuaFlexLayout.this.handleDragEvent(event);
                            }

                            if ( onTouchStartCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                                reportUIEvent("Touch","onTouchStart");
                            } else if ( onTouchEndCallback != null && event.getAction() == MotionEvent.ACTION_UP) {
                                reportUIEvent("Touch","onTouchEnd");
                            }
                            int nsize = mGestureControllerList.size();
                            int ssize = mScaleGestureControllerList.size();
                            boolean isGestureHandled = false;
                            for (int i=0;i<nsize;i++) {
                                SparseArray<KonyGestureController> array = (SparseArray) mGestureControllerList.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    KonyGestureController controller = array.valueAt(j);
                                    if (controller.gestureDetector.onTouchEvent(event)) {
                                        isGestureHandled = true;
                                    }
                                }
                            }
                            for (int i=0;i<ssize;i++) {
                                SparseArray<KonyScaleGestureController> array = (SparseArray) mScaleGestureControllerList.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    KonyScaleGestureController controller = array.valueAt(j);
                                    if (controller.scaleGestureDetector.onTouchEvent(event)) {
                                        isGestureHandled = true;
                                    }
                                }
                            }
                            // A clickable view whose gesture consumed the up event gets it turned
                            // into a cancel, so the click does not fire as well.
                            if (v.isClickable() && isGestureHandled && (event.getActionMasked()==MotionEvent.ACTION_UP || event.getActionMasked()==MotionEvent.ACTION_POINTER_UP)) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                return false;
                            } else {
                                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()) {
                                    return true;
                                }
                                return isGestureHandled;
                            }
                        }
                    });
                    touchDetector = new RaiseMotionEvent() {
                        @Override
                        public void raiseEvent(MotionEvent ev) {
                            LuaFlexLayout.this.handleDragEvent(ev);
                        }
                    };
                    flexLayout.setRaiseMotionEventListener(touchDetector);
                }
            }
        }
    }

    RaiseMotionEvent touchDetector = null;

    /**
     * Haptic feedback fires only when enabled and a view exists. The click callback is queued with
     * the context table as key1 when segUIEventListener is set.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            LuaFlexLayout.this.reportUIEvent("Touch" , "FlexContainer_onClick");
            LuaTable tableToBeSent = null;
            if (segUIEventListener != null) {
                tableToBeSent = segUIEventListener.onWidgetInSegUIEventOccured(v, segUIRowCloneBox, true);
            }
            if(KonyMain.automationEnabled && KonyAutomationVM.getAutomationMode() == KonyAutomationVM.AutomationMode.RECORD) {
                HashMap<String, String> widgetType = new HashMap<>();
                widgetType.put("widgetType", "flexcontainer");
                widgetType.put("ActionType", "click");
                KonyApplication.getInstance().recordAutomationEvent(widgetType,
                        LuaFlexLayout.this, tableToBeSent);
            }
            Object onclickCB;
            Message msg;
            Bundle data;
            if((onclickCB = LuaFlexLayout.super.getTable(ON_CLICK)) != LuaNil.nil) {
                if (LuaFlexLayout.this.enableHapticFeedback && LuaFlexLayout.this.konyWidget != null) {
                    LuaFlexLayout.this.konyWidget.performHapticFeedback(0);
                }
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) onclickCB;
                data = new Bundle(2);
                data.putSerializable("key0", LuaFlexLayout.this);
                if(tableToBeSent != null){
                    data.putSerializable("key1", tableToBeSent);
                }
                msg.setData(data);
                KonyMain.getLuaHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Runs addWidgets only from state NONE and advances to ADDWIDGETS even if no callback exists.
     * Non-Lua errors are rethrown as LuaError code 605.
     */
    public void runAddWidgets(){
        if(masterState == MasterState.NONE){
            try {
                LuaNil nil = LuaNil.nil;
                Object addWidgetsCB;
                if ((addWidgetsCB = super.getTable(ADD_WIDGETS)) != nil) {
                                        ((Function)addWidgetsCB).execute(new Object[]{LuaFlexLayout.this});
                }
                masterState =  MasterState.ADDWIDGETS;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(3, "LuaFlexLayout", e.getMessage());
                if (e instanceof LuaError) {
                    throw (LuaError) e;
                }
                throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
            }
        }
    }

    /**
     * Init runs only after addWidgets, and the state moves to INIT once.
     */
    public void runInit(){
        if(masterState == MasterState.ADDWIDGETS){
            try {
                LuaNil nil = LuaNil.nil;
                Object initCB;
                if ((initCB = super.getTable(INIT)) != nil) {
                    ((Function)initCB).execute(new Object[]{LuaFlexLayout.this});
                }

                masterState = MasterState.INIT;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(3, "LuaFlexLayout", e.getMessage());
                if (e instanceof LuaError) {
                    throw (LuaError) e;
                }
                throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
            }
        }
    }

    private void runPreShow() {
        Object callback = super.getTable(PRE_SHOW);
        Function flexPreshowCB = null;
        if (callback != LuaNil.nil) {
            flexPreshowCB = (Function) callback;
        } else {
            return;
        }

        try {
            // The preShow callback is skipped when no activity context exists.
            if(KonyMain.getActContext() != null) {
                flexPreshowCB.execute(new Object[]{LuaFlexLayout.this});
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaFlexLayout", "" + e.getMessage());
            if (e instanceof LuaError) {
                throw (LuaError) e;
            } else {
                throw new LuaError("Error in flex preshow callback. " + e.getMessage(), 605);
            }
        }
    }

    private void runPostShow() {
        Object callback = super.getTable(POST_SHOW);
        Function flexPostshowCB = null;
        if (callback != LuaNil.nil) {
            flexPostshowCB = (Function) callback;
        } else {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = flexPostshowCB;

        Bundle data = new Bundle(2);
        data.putSerializable("key0", LuaFlexLayout.this);
        data.putSerializable("keepVKBOpen", true);

        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    private void runOnDestroy() {
        Object value = super.getTable(ON_DESTROY);
        Function flexOnDestroyCB = null;
        if (value != LuaNil.nil) {
            flexOnDestroyCB = (Function) value;
        } else {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = flexOnDestroyCB;
        Bundle data = new Bundle(1);
        data.putSerializable("key0", LuaFlexLayout.this);
        data.putSerializable("hideProgress", true);
        data.putSerializable("keepVKBOpen", true);
        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * preShow runs on the parent before its children; postShow, onHide and onDestroy run on
     * children first.
     */
    public void raiseFlexPreShowCallback(){
        runPreShow();
        for (LuaWidget child: childwidgets) {
            if (child instanceof LuaFlexLayout){
                ((LuaFlexLayout)child).raiseFlexPreShowCallback();
            }

            if (child instanceof KonyUserWidget) {
                ((KonyUserWidget)child).raiseFlexPreShowCallback();
            }
        }
    }

    public void raiseFlexPostShowCallback(){

        for (LuaWidget child: childwidgets) {
            if (child instanceof LuaFlexLayout){
                ((LuaFlexLayout)child).raiseFlexPostShowCallback();
            }
            if (child instanceof KonyUserWidget) {
                ((KonyUserWidget)child).raiseFlexPostShowCallback();
            }
        }
        runPostShow();
    }

    public void raiseFlexOnDestroyCallback() {
        for (LuaWidget child: childwidgets) {
            if (child instanceof LuaFlexLayout){
                ((LuaFlexLayout)child).raiseFlexOnDestroyCallback();
            }
            if (child instanceof KonyUserWidget) {
                ((KonyUserWidget)child).raiseFlexOnDestroyCallback();
            }
        }
        runOnDestroy();
    }

    public void raiseFlexOnHideCallback(){
        for (LuaWidget child: childwidgets) {
            if (child instanceof LuaFlexLayout){
                ((LuaFlexLayout)child).raiseFlexOnHideCallback();
            }
            if (child instanceof KonyUserWidget) {
                ((KonyUserWidget)child).raiseFlexOnHideCallback();
            }
        }
        runOnHide();
    }

    private void runOnHide() {
        Object value =  super.getTable(ON_HIDE);
        Function flexOnHideCB = null;
        if (value != LuaNil.nil) {
            flexOnHideCB = (Function) value;
        } else {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = flexOnHideCB;
        Bundle data = new Bundle(1);
        data.putSerializable("key0", LuaFlexLayout.this);
        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Nested containers are reset first. Only containers that had addWidgets drop their children
     * and return to NONE so the callbacks can run again.
     */
    public void destroy() {
        // clean up child containers first
        for (LuaWidget widget : getChildWidgets()) {
            if (widget instanceof LuaFlexLayout) {
                ((LuaFlexLayout) widget).destroy();
            }
        }

        if (hasAddWidgets) {
            removeAllChildren();
            masterState = MasterState.NONE;
            masterChildren.clear();
        }

        Object flexController = this.getTable("_konyControllerName");
        if (flexController != LuaNil.nil) {
            KonyMVCUtils.destroyController(flexController);
        }
    }

    public Vector<LuaFlexLayout> getMasterChildren() {
        return masterChildren;
    }

    /**
     * Needs at least the view and a function name; extra params beyond index 2 are ignored.
     * Controller errors are logged, not thrown.
     */
    public void invokeFlexFunction(Object[] params) {
        if (params == null || params.length <= 1){
            return ;
        }
        LuaFlexLayout flexView = (LuaFlexLayout)params[0];
        if (flexView.getTable("_konyControllerName") == LuaNil.nil) {
            return ;
        }
        Object funName = params[1];
        Object funParams = null;
        if(params.length > 2) {
            funParams = params[2];
        }
        try{
            // The controller's function of that name runs with the controller and the params.
            Object function = flexView.controller != null ? flexView.controller.getTable(funName) : LuaNil.nil;
            if (function instanceof Function) {
                ((Function) function).execute(new Object[]{flexView.controller , funParams});
            }
        } catch(Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
        }
    }


    public enum MasterState{
        NONE , ADDWIDGETS, INIT
    }

    private static final int ACTION_SCROLL_TO_EDGE = 1;
    private static final int ACTION_SCROLL_TO_PAGE = 2;
    private static final int ACTION_SCROLL_TO_WIDGET = 3;

    /**
     * On a position change, each direct child in childwidgets reports its on-screen location.
     */
    KonyFlexLayout.IOnScrollWidgetPosition scrollLocationListener = new KonyFlexLayout.IOnScrollWidgetPosition() {

        @Override
        public void raiseOnScrollWidgetPositionCallback() {
            int childCnt = childwidgets.size();
            for(int i = 0; i < childCnt; i++){
                LuaWidget widget = childwidgets.get(i);
                raiseWidgetScrollLocationOnScreen(widget);
            }
        }
    };

    private void applyRippleBackground(LuaTable param) {
        RippleBackground rippleBkgnd = null;
        if (param != null) {
            rippleBkgnd = RippleBackground.createRippleBackground(param.map, this);
        }
        flexLayout.setRippleBackground(rippleBkgnd);
        if(widgetState == KONY_WIDGET_RESTORE) {
            flexLayout.applySkin();
        }
    }

    @Override
    public boolean canPropagateChildrenToParent() {
        if (isMaster) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaFlexLayout", "widgetId = " + this.getID() + "canPropagateChildrentoParent = false");
            return false;
        }

		return true;
	}
    
    public KonyFlexLayout getFlexLayout() {
        return flexLayout;
    }

    IOnKonyPullPushEventsListener scrollEventListener = new IOnKonyPullPushEventsListener() {
        @Override
        public void onReachingBegining() {
           Object param;
            if ((param=LuaFlexLayout.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_REACHING_BEGINING)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaFlexLayout.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onReachingEnd() {
            Object param;
            if ((param=LuaFlexLayout.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_REACHING_END)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaFlexLayout.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPullToRefresh() {
            Object param;
            if ((param=LuaFlexLayout.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_PULL)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaFlexLayout.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPushToRefresh() {
            Object param;
            if ((param=LuaFlexLayout.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_PUSH)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaFlexLayout.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

        @Override
        public void resetPushPullState() {

        }

        @Override
        public boolean isOnReachingBeginingEnable() {
            return hasOnReachingBegin;
        }

        @Override
        public boolean isOnReachingEndEnable() {
            return hasOnReachingEnd;
        }

        @Override
        public boolean isPullToRefreshEnable() {
            return hasOnPull;
        }

        @Override
        public boolean isPushToRefreshEnable() {
            return hasOnPush;
        }
    };

    /**
     * Each flag mirrors whether its callback exists in the table, so a reassigned table clears
     * flags for removed events.
     */
    private void updateScrollEvents(LuaTable ScrollEvents) {
        if(ScrollEvents.getTable(ON_REACHING_BEGINING) != LuaNil.nil){
            hasOnReachingBegin = true;
        } else {
            hasOnReachingBegin = false;
        }
        if(ScrollEvents.getTable(ON_REACHING_END) != LuaNil.nil){
            hasOnReachingEnd = true;
        } else {
            hasOnReachingEnd = false;
        }
        if(ScrollEvents.getTable(ON_PULL) != LuaNil.nil){
            hasOnPull = true;
        } else {
            hasOnPull = false;
        }
        if(ScrollEvents.getTable(ON_PUSH) != LuaNil.nil){
            hasOnPush = true;
        } else {
            hasOnPush = false;
        }
    }

    @Override
    public String[] getWidgetDefaultEvents() {
        return CommonUtil.concatArrays(new String[] { ON_CLICK }, super.getWidgetDefaultEvents());
    }

    /**
     * Padding needs four numbers, left, top, right and bottom, each truncated to an int, so 2.7
     * becomes 2.
     */
    private void applyPadding(Object padding) {
        LuaTable table = (LuaTable) padding;
        int left = (int) ((Double) (table.list.get(0))).floatValue();
        int top = (int) ((Double) (table.list.get(1))).floatValue();
        int right = (int) ((Double) (table.list.get(2))).floatValue();
        int bottom = (int) ((Double) (table.list.get(3))).floatValue();
        int[] paddingValues = {left, top,
                right, bottom};
        flexLayout.setPadding(paddingValues);
    }

    @Override
    public void setChildOfModelContainer(boolean flag){
        isChildOfModal = flag;
        if (flexLayout != null) {
            flexLayout.setChildOfModelContainer(flag);
        }
    }

    /**
     * This applies depth-first to all descendants through childwidgets.
     */
    public void setModalRecursive(LuaFlexLayout modalWidget, boolean flag){
        int childCount  = modalWidget.childwidgets.size();
        if (childCount > 0){
            for (int i = 0; i < childCount ; i++) {
                LuaWidget childwidget = modalWidget.childwidgets.get(i);
                if ( childwidget instanceof LuaFlexLayout){
                    setModalRecursive((LuaFlexLayout)childwidget, flag);
                }
                childwidget.setChildOfModelContainer(flag);
            }
        }
    }
}
