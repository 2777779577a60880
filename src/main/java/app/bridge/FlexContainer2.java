package app.bridge;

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
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.KonyScaleGestureController;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FlexContainer2 extends com.solvavo.api.ui.l0 implements FlexContainer3.ScrollEventListener, GestureBinder.Callback, FlexContainer3.LayoutListener, ScaleGestureBinder.ScaleListener {
    protected FlexContainer3 flexLayout = null;
    private boolean isScrollable;
    private boolean animateScroll;
    private int scrollDirection;
    private boolean retainFlowHorizontalAlignment = false;
    private boolean flowReversed = false;
    public boolean blurEnabled = false;
    public float blurValue = 0;

    protected int searchBoxCount;
    protected boolean hasAddWidgets = false;
    private Vector<FlexContainer2> masterChildren = new Vector<>(10);
    protected boolean isMaster = false;
    private boolean reverseLayoutDirection = false;
    private boolean hasOnPull = false;
    private boolean hasOnPush = false;
    private boolean hasOnReachingBegin = false;
    private boolean hasOnReachingEnd = false;
    public boolean isChildOfModal = false;

    public static String IS_SCROLL_CONTAINER = "isScrollContainer";
    public static String SCROLL_DIRECTION = "scrollDirection";
    public static String ENABLE_SCROLLING = "enableScrolling";
    public static String CONTENT_OFFSET = "contentOffset";
    public static String HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
    public static String VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
    public static String PAGING_ENABLED = "pagingEnabled";
    public static String DRAGGING = "dragging";
    public static String TRACKING = "tracking";
    public static String DECELERATING = "decelerating";
    public static String CONTENT_SIZE = "contentSize";
    public static String ON_SCROLL_START = "onScrollStart";
    public static String ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String ON_SCROLLING = "onScrolling";
    public static String ON_SCROLL_END = "onScrollEnd";
    public static String ON_DECELERATION_STARTED = "onDecelerationStarted";
    public static String LAYOUT_TYPE = "layoutType";
    public static String CONTEXT_MENU = "contextMenu";
    public static String CLIP_BOUNDS = "clipBounds";
    public static String CONTENT_SIZE_MEASURED = "contentSizeMeasured";
    public static String CONTENT_MEASURED_WIDTH = "contentMeasuredWidth";
    public static String CONTENT_MEASURED_HEIGHT = "contentMeasuredHeight";
    public static String CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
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

    public FlexContainer2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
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
    public FlexContainer2(LuaTable propertyConfig, boolean isScrollContainer) {
        super(propertyConfig, isScrollContainer ? WidgetDefaults.getFlexScrollBoxDefaults() : WidgetDefaults.getFlexBoxDefaults());
        if (propertyConfig.getTable(ADD_WIDGETS) != LuaNil.nil) {
            hasAddWidgets = true;
        }
        if (propertyConfig.getTable(INIT) != LuaNil.nil && masterState == MasterState.NONE) {
            hasAddWidgets = true;
        }
    }

    // to clone from the reference to other one
    public FlexContainer2(FlexContainer2 referanceFlexLayout)  {
        this.list = new Vector<>(referanceFlexLayout.list);
        // clone the map
        this.map = new Hashtable<>(referanceFlexLayout.map);
        this.hasAddWidgets = referanceFlexLayout.hasAddWidgets;
        this.masterState = referanceFlexLayout.masterState;
        this.retainFlowHorizontalAlignment = referanceFlexLayout.retainFlowHorizontalAlignment;
        this.flowReversed = referanceFlexLayout.flowReversed;
        this.hasTemplateTouch_Dolayout_Registered = referanceFlexLayout.hasTemplateTouch_Dolayout_Registered;
        this.X = referanceFlexLayout.X;
    }

    public boolean isAddWidgetsPending() {
        return hasAddWidgets;
    }

    public boolean isMasterContainer() {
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
        if ((param = basicConfig.getTable(LAYOUT_TYPE)) != LuaNil.nil) {
            super.setTable(LAYOUT_TYPE, param);
            if ((param = CommonUtil.b(param, 1)) != null) {
                layoutType = ((Double) param).intValue();
            }
        }
        if ((param = basicConfig.getTable(CLIP_BOUNDS)) != LuaNil.nil) {
            super.setTable(CLIP_BOUNDS, param);
        }
        if ((param = basicConfig.getTable(ENABLE_SCROLLING)) != LuaNil.nil) {
            super.setTable(ENABLE_SCROLLING, param);
        }
        if ((param = basicConfig.getTable(IS_SCROLL_CONTAINER)) != LuaNil.nil) {
            super.setTable(IS_SCROLL_CONTAINER, param);
        }
        if ((param = basicConfig.getTable(SCROLL_DIRECTION)) != LuaNil.nil) {
            super.setTable(SCROLL_DIRECTION, param);
        }
        if ((param = basicConfig.getTable(CONTENT_OFFSET)) != LuaNil.nil) {
            super.setTable(CONTENT_OFFSET, param);
        }
        if ((param = basicConfig.getTable(HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            super.setTable(HORIZONTAL_SCROLL_INDICATOR, param);
        }
        if ((param = basicConfig.getTable(VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            super.setTable(VERTICAL_SCROLL_INDICATOR, param);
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
        if ((param = basicConfig.getTable(ON_SCROLL_START)) != LuaNil.nil) {
            super.setTable(ON_SCROLL_START, param);
        }
        if ((param = basicConfig.getTable(ON_SCROLL_TOUCH_RELEASED)) != LuaNil.nil) {
            super.setTable(ON_SCROLL_TOUCH_RELEASED, param);
        }
        if ((param = basicConfig.getTable(ON_SCROLLING)) != LuaNil.nil) {
            super.setTable(ON_SCROLLING, param);
        }
        if ((param = basicConfig.getTable(ON_SCROLL_END)) != LuaNil.nil) {
            super.setTable(ON_SCROLL_END, param);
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
            if ((param = CommonUtil.b(param, 0)) != null) {
                isScrollable = (Boolean) param;
                flexLayout.setScrollContainerMode(isScrollable);
            }
        }

        // On API level 21 and above a ripple background replaces both skins; the skin keys are
        // cleared so they are not reapplied later. Below 21 the ripple value is ignored and the
        // skins apply.
        if ((param = super.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND)) != LuaNil.nil && KonyMain.z0 >= 21) {
            applyRippleBackground((LuaTable) param);
            // reset skins as per ripple skin
            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
        } else  {
            if (super.getTable(ATTR_WIDGET_SKIN) != LuaNil.nil) {
                com.solvavo.api.ui.y widgetSkin = getSkin();
                if (!F() && widgetSkin != null) {
                    flexLayout.setOffFocusSkin2(widgetSkin);
                }
            }
            // Focus-state properties are applied to a clone of the focus skin so the shared skin
            // object is not changed. The clone is set if any property changed or a base focus skin
            // existed.
            if ((param = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable) {
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
                com.solvavo.api.ui.y clonedFocusSkin = getClonedSkin(skin);
                boolean isPropertyChanged = SkinConverter.applyProperties(clonedFocusSkin, (LuaTable) param);
                if (isPropertyChanged || skin != null) {
                    flexLayout.setOnFocusSkin2(clonedFocusSkin);
                }
            } else if ((param = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil && !F() && !isScrollable) {
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(param);
                if (skin != null) {
                    flexLayout.setOnFocusSkin2(skin);
                }
            }
        }
        if ((param = super.getTable(LAYOUT_TYPE)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 1)) != null) {
                layoutType = ((Double) param).intValue();
                flexLayout.setFlexType(layoutType);
            }
        }
        if ((param = super.getTable(LAYER_TYPE)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 1)) != null) {
                flexLayout.setLayerTypeMode(((Double) param).intValue());
            }
        }
        if ((param = super.getTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                retainFlowHorizontalAlignment = (Boolean) param;
            }
        }
        if ((param = super.getTable(REVERSE_LAYOUT_DIRECTION)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                reverseLayoutDirection = (Boolean) param;
                switch (flexLayout.getFlexType()) {
                case 2:
                case 4:
                    // In flex types 2 and 4 an RTL-driven reversal is folded into the direction
                    // flag. When shouldReverseFlow says so, the view gets the opposite of
                    // reverseLayoutDirection and flowReversed is toggled, so getWidget can tell
                    // whether the net flow is reversed.
                    if (shouldReverseFlow(retainFlowHorizontalAlignment)) {
                        flexLayout.setReverseDirection(!reverseLayoutDirection);
                        flowReversed = !flowReversed;
                    } else {
                        flexLayout.setReverseDirection(reverseLayoutDirection);
                    }
                    break;
                default:
                    flexLayout.setReverseDirection(reverseLayoutDirection);
                    break;
                }
            }
        }
        if ((param = super.getTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                if(isScrollable) {
                flexLayout.setScrollPositionListener((Boolean) param, scrollLocationListener);
                }
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                boolean visibility = (Boolean) param;
                flexLayout.setVisibilityFlag(c(visibility));
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            flexLayout.setFlexMargins(convertMarginsToPixels(param, s));
        }
        // Padding and its pixel flag matter only for layout type 4. The pixel flag is read only
        // when padding is present.
        if (layoutType == 4) {
            if ((param = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                applyPadding(param);
                if ((param = super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                    boolean isPixels = (Boolean) param;
                    flexLayout.setPaddingInPixels(isPixels);
                }
            }
        }
        if ((param = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // Alignment codes 1 to 9 map to a 3x3 grid read row by row: top, center, then bottom,
            // each left to right. For example, 6 is right and vertically centered. Any other code
            // falls back to CENTER.
            switch (((Double) param).intValue()) {
                case 1:
                    flexLayout.setContentGravity(Gravity.LEFT | Gravity.TOP);
                    break;
                case 2:
                    flexLayout.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                case 3:
                    flexLayout.setContentGravity(Gravity.RIGHT | Gravity.TOP);
                    break;
                case 4:
                    flexLayout.setContentGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 5:
                    flexLayout.setContentGravity(Gravity.CENTER);
                    break;
                case 6:
                    flexLayout.setContentGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case 7:
                    flexLayout.setContentGravity(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    flexLayout.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    flexLayout.setContentGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:
                    flexLayout.setContentGravity(Gravity.CENTER);
                    break;
            }
        }
        k();

        // fillParentWidth needs both a non-zero container weight and hExpand true. vExpand alone
        // is enough for fillParentHeight.
        if ((param = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 1)) != null) {
                if (((Double) param).intValue() != 0) {
                    if ((param = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                        if ((Boolean) param) {
                            flexLayout.setFillParentWidth(true);
                        }
                    }
                }
            }
        }

        if ((param = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                if ((Boolean) param) {
                    flexLayout.setFillParentHeight(true);
                }
            }
        }
        if ((param = super.getTable(SCROLL_DIRECTION)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 1)) != null) {
                scrollDirection = ((Double) param).intValue();
                flexLayout.setScrollDirection(scrollDirection);
            }
        }
        if ((param = super.getTable(ENABLE_SCROLLING)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                flexLayout.setScrollingEnabled((Boolean) param);
            }
        }
        if ((param = super.getTable(HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                flexLayout.setHorizontalScrollBarVisible(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                flexLayout.setVerticalScrollBarVisible(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(PAGING_ENABLED)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                flexLayout.setScrollEnabled(((Boolean) param).booleanValue());
            }
        }
        if ((param = super.getTable(CONTENT_OFFSET)) != LuaNil.nil && param instanceof LuaTable) {
            LuaTable table = (LuaTable) param;
            long x = FlexContainer3.Measure.parseUnitSpec(table.getTable("x"));
            long y = FlexContainer3.Measure.parseUnitSpec(table.getTable("y"));
            if ( flexLayout != null){
                flexLayout.scrollToOffset(x,y, false);
            }
        }
        if ((param = super.getTable(CONTENT_SIZE)) != LuaNil.nil && param instanceof LuaTable) {
            LuaTable table = (LuaTable) param;
            flexParams.n = FlexContainer3.Measure.parseUnitSpec(table.getTable("width"));
            flexParams.o = FlexContainer3.Measure.parseUnitSpec(table.getTable("height"));
        }
        if ((param = super.getTable(AUTOGROW_MODE)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 1)) != null) {
                // Only autogrow mode 1 enables autogrow; any other value leaves the view's
                // default.
                if (1 == ((Double) param).intValue()) {
                    flexLayout.setAutogrow(true);
                }
            }
        }
        if ( isScrollable) {
            flexLayout.setScrollEventListener(this);
            if ((param = super.getTable(SET_FADING_EDGE_LENGTH)) != LuaNil.nil) {
                    flexLayout.applyFadingEdgeLength(((Double) param).intValue());
                }
            if ((param = super.getTable(SHOW_FADING_EDGES)) != LuaNil.nil) {
                flexLayout.setFadingEdgeEnabled((Boolean) param);
            }
            if((param = super.getTable(SCROLLING_EVENTS)) != LuaNil.nil){
                updateScrollEvents((LuaTable) param);
                // The custom scroll listener is attached only if at least one of the four
                // scrolling events is present.
                if (hasOnReachingBegin || hasOnReachingEnd || hasOnPull || hasOnPush){
                    flexLayout.setCustomScrollListener(scrollEventListener);
                }
            }
            if ((param = super.getTable(BOUNCES)) != LuaNil.nil) {
                if ((param = CommonUtil.b(param, 0)) != null) {
                    flexLayout.setBounces(((Boolean) param).booleanValue());
                }
            }
            if ((param = super.getTable(ALLOW_HORIZONTAL_BOUNCE)) != LuaNil.nil) {
                if ((param = CommonUtil.b(param, 0)) != null) {
                    flexLayout.setHorizontalBounces(((Boolean) param).booleanValue());
                }
            }
            if ((param = super.getTable(ALLOW_VERTICAL_BOUNCE)) != LuaNil.nil) {
                if ((param = CommonUtil.b(param, 0)) != null) {
                    flexLayout.setVerticalBounces((Boolean) param);
                }
            }
            if ((param = super.getTable(OVER_SCROLL_X)) != LuaNil.nil) {
                if ((param = CommonUtil.a(param, 1, Integer.valueOf(1))) != null) {
                    flexLayout.setOverScrollX(((Double) param).intValue());
                }
            }
            if ((param = super.getTable(OVER_SCROLL_Y)) != LuaNil.nil) {
                if ((param = CommonUtil.a(param, 1, Integer.valueOf(1))) != null) {
                    flexLayout.setOverScrollY(((Double) param).intValue());
                }
            }
        }
        if ((param = super.getTable(SHOULD_GROUP)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                flexLayout.setAccessibilityGrouping(((Boolean) param).booleanValue());
            }
        }
        if((param = super.getTable(IS_MODAL_CONTAINER)) != LuaNil.nil) {
            flexLayout.setModal(((Boolean) param).booleanValue());
        }

        flexLayout.onResult(this);
        flexLayout.setLayoutListener(this);
        // Children are attached while holding this object's lock, the same lock as the
        // synchronized add/insert/remove methods. This keeps R from changing mid-loop. e_2 is set
        // to KONY_WIDGET_RESTORE before the loop.
        synchronized (this) {
            e_2 = KONY_WIDGET_RESTORE;
            for (int i = 0; i < R.size(); i++) {
                LuaWidget widget = R.get(i);
                widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
                widget.setFlexLayoutParams();
                if (flexLayout.modal && widget instanceof com.solvavo.api.ui.l0) {
                    widget.setChildOfModelContainer(true);
                }
                if (widget instanceof com.solvavo.api.ui.e0) {
                    flexLayout.addChildWithParams(widget.getWidget(), (ViewGroup.LayoutParams) ((com.solvavo.api.ui.e0) widget).r());
                } else {
                    flexLayout.addChildWithParams(widget.getWidget(), (ViewGroup.LayoutParams) widget.flexParams);
                }

                // Blur on a nested FlexContainer2 child is left to that child's own
                // applyLayoutProperties; only other widget types get it here.
                if (( param = widget.getTable(BLUR)) != LuaNil.nil){
                    // blur is not attached directly to a flex container
                    if( !(widget instanceof FlexContainer2)){
                        widget.applyBlurOnView(param);
                    }
                }
                // This final assignment overrides the earlier modal flag set at the start of the
                // loop. A child is marked modal when either this view is modal or this container
                // is itself inside a modal.
                if (!flexLayout.modal && !isChildOfModal) {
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
        if ((param = super.getTable(CLIP_BOUNDS)) != LuaNil.nil) {
            if ((param = CommonUtil.b(param, 0)) != null) {
                boolean clip = (Boolean) param;
                flexLayout.setClipBounds(clip);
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
        // only records it while e_2 is not KONY_WIDGET_RESTORE.
        if (g) {
            setWeight();
        }
        // A disable made while there was no view is pushed to the view now.
        if (!f_2) {
            setEnabled(f_2);
        }
        // add gesture controllers
        int nsize = Y.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyGestureController> array = (SparseArray) Y.valueAt(i);
            for (int j=0;j<array.size();j++) {
                GestureController controller = (GestureController) array.valueAt(j);
                flexLayout.addGestureDetector(controller.detector, controller.gestureId);
            }
        }
        // add scale gesture listeners
        nsize = Z.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<KonyScaleGestureController> array = (SparseArray) Z.valueAt(i);
            for (int j=0;j<array.size();j++) {
                com.solvavo.api.ui.x controller = (com.solvavo.api.ui.x) array.valueAt(j);
                flexLayout.addScaleDetector(controller.a, controller.c);
            }
        }
        if (((param = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) && (param instanceof LuaTable)) {
            boolean a11yHide = false;
            Object a11yHidden =((LuaTable)param).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            if ((a11yHidden !=  LuaNil.nil) && (Boolean) a11yHidden) a11yHide = true;
            flexLayout.setAccessibilityText(b((LuaTable)param), a11yHide);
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
                flexLayout.setPullText(i18nKey);
            }
            if ((param = super.getTable(RELEASE_TO_PULL_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setReleaseText(i18nKey);
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setPushText(i18nKey);
            }
            if ((param = super.getTable(RELEASE_TO_PUSH_REFRESH_I18N_KEY)) != LuaNil.nil) {
                String i18nKey = null;
                if (param instanceof String) {
                    i18nKey = (String) param;
                }
                flexLayout.setReleaseAltText(i18nKey);
            }
            if ((param = super.getTable(PULL_TO_REFRESH_SKIN)) != LuaNil.nil) {
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(param);
                if (skin != null) {
                    flexLayout.setPullIconSkin(skin);
                }
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_SKIN)) != LuaNil.nil) {
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(param);
                if (skin != null) {
                    flexLayout.setPushIconSkin(skin);
                }
            }
            if ((param = super.getTable(PULL_TO_REFRESH_ICON)) != LuaNil.nil) {
                if (param instanceof String) {
                    flexLayout.setPullEventIcon((String) param);
                } else {
                    flexLayout.setPullEventIcon((String) null);
                }
            }
            if ((param = super.getTable(PUSH_TO_REFRESH_ICON)) != LuaNil.nil) {
                if (param instanceof String) {
                    flexLayout.setPushEventIcon((String) param);
                } else {
                    flexLayout.setPushEventIcon((String) null);
                }
            }
            if ((param = super.getTable(ANIMATE_ICONS)) != LuaNil.nil) {
                if ((param = CommonUtil.b(param, 0)) != null) {
                    flexLayout.setAnimateIcons((boolean) (Boolean) param);
                } else {
                    // default value = false
                    flexLayout.setAnimateIcons(false);
                }
            }
        }
        if (KonyMain.H0) {
            this.setWidgetID(flexLayout.getInteractiveView());
        }
    }

    /**
     * Decides whether the view's reverse flag must be flipped against reverseLayoutDirection. When
     * KonyMain.S0 is set, RTL counts only if retainFlowHorizontalAlignment is false. The result is
     * RTL XOR flowReversed: with RTL on and flowReversed false it returns true, and with both on
     * it returns false. Without S0 the result is just flowReversed.
     */
    private boolean shouldReverseFlow(boolean retainFlowHorizontalAlignment) {
        if (KonyMain.S0) {
            boolean layoutDirectionRTL = false;
            if (I18nManager.isRtl && !retainFlowHorizontalAlignment) {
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
    
    @Override
    protected int i(){
        return flexLayout.getHeight();
    }
    
    @Override
    public int getWidgetState(){
        return e_2;
    }

    @Override
    public void setFocus() {
        if (e_2 != KONY_WIDGET_RESTORE) {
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
                        flexLayout.applyBlur(blurValue);
                    } else if (!blurEnabled || blurValue < 0) {
                        blurValue = 0;
                        flexLayout.removeBlur();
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
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.setVisibilityFlag(c(visible));
        }
    }

    /**
     * Each child, and one level of its R and S when it is an l0 with U set, is registered with the
     * parent s. The list is then forwarded upward when the parent is flex, so ids resolve from
     * every ancestor. The container itself is skipped to avoid self-registration.
     */
    @Override
    public void a(Object arguments[], boolean recursive) {
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil) {
                LuaWidget child = (LuaWidget) arguments[i];
                if (child == this)
                    continue;
                if (this.s != null
                        && b(child)) {
                    if (this.s instanceof com.solvavo.api.ui.o0) {
                        ((com.solvavo.api.ui.o0) this.s).a((LayoutItem) child);
                    } 
                }
                
                if (this.s != null)
                	this.s.attachParent(child.getID(), child);
                
                // recursive should be with each level.
                if (!recursive)
                    addChildWidget(child.getID(), child);
                
                // if the current child is a container, iterate through its children as well
                if (!(child instanceof com.solvavo.api.ui.l0 && ((com.solvavo.api.ui.l0)child).U)) {
                	continue;
                }
                
                com.solvavo.api.ui.l0 container = (com.solvavo.api.ui.l0) child;
                for (int j = 0; j < container.R.size(); j++) {
                    child = container.R.get(j);
                    if (this.s != null) {
                        if (b(child)
                        		) {
                            if (this.s instanceof com.solvavo.api.ui.o0) {
                                ((com.solvavo.api.ui.o0) this.s).a((LayoutItem) child);
                            } 
                        }
                        this.s.attachParent(child.getID(), child);
                    }
                    addChildWidget(child.getID(), child);
                }
                if (!container.S.isEmpty()) {
                    for (int k = 0; k < container.S.size(); k++) {
                        child = container.S.get(k);
                        if (this.s != null) {
                            if (b(child)) {
                                if (this.s instanceof com.solvavo.api.ui.o0) {
                                    ((com.solvavo.api.ui.o0) this.s).a((LayoutItem) child);
                                }
                            }
                            this.s.attachParent(child.getID(), child);
                        }
                        addChildWidget(child.getID(), child);
                    }
                }
            }
        }
        if (isParentTypeFlex()) {
        	((com.solvavo.api.ui.l0) this.s).a(arguments, false);
        }
    }

    public void addChildWidget(String key, LuaWidget value) {
        S.add(value);
        super.attachParent(key, value);
    }

    public void removeChildWidget(String key, LuaTable value) {
        S.remove(value);
        super.attachParent(key, null);
    }
    /**
     * Element 0 of arguments is skipped; children start at index 1. A nil entry leaves a null in
     * childs. In layout type 4 a child that is not a FlexContainer2 throws, after earlier children
     * were already added to R.
     */
    public synchronized void addChildren(final Object[] arguments) {
        if (arguments == null)
            return;

        if (X != null)
            X.onContainerChanged(this);

        LuaWidget widget = null;
        final Object[] childs = new Object[arguments.length - 1];
        for (int i = 1; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil) {
                widget = (LuaWidget) arguments[i];
                childs[i-1] = arguments[i];

                if (layoutType == 4 && !(widget instanceof FlexContainer2)) {
                    throw new LuaError(100, "Error",
                            "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
                }
                R.add(widget);
                widget.setParent(this);
                widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
                widget.updateHeightChangeListener(this);
                // The search box count is propagated from nested containers and from TextBox2
                // children whose s() is true, and passed to an o0 parent.
                if (widget instanceof FlexContainer2 ){
                    int searchboxcount = ((FlexContainer2)widget).w();
                    if(searchboxcount > 0){
                        searchBoxCount += searchboxcount;
                        if (s instanceof com.solvavo.api.ui.o0) {
                            ((com.solvavo.api.ui.o0) s).j(searchboxcount);
                        }
                    }
                } else if (widget.getType().intern() == "TextBox2" && ((com.solvavo.api.ui.b1)widget).s()) {
                    searchBoxCount++;
                    if (s instanceof com.solvavo.api.ui.o0) {
                        ((com.solvavo.api.ui.o0) s).j(1);
                    }
                }

                if (widget instanceof FlexContainer2 && ((FlexContainer2)widget).isAddWidgetsPending()) {
                    masterChildren.add((FlexContainer2)widget);
                }
            }
        }

        // Children of a master container are not registered with the ancestors through a().
        if (!isMaster) {
            a(childs, true);
        }

        if (e_2 == KONY_WIDGET_RESTORE) {
            // Only the last non-nil child is checked for pending addWidgets here.
            if(widget instanceof FlexContainer2 && ((FlexContainer2)widget).isAddWidgetsPending()){
                FlexContainer2 master = (FlexContainer2) widget;
                CommonUtil.a(master);
            }
            // The view work is posted through KonyMain.b and runs only if the widget is still in
            // state RESTORE when it executes, since cleanup may happen in between.
            KonyMain.b(new Runnable() {
                @Override
                public void run() {
                    if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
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
                if (widget instanceof com.solvavo.api.ui.e0) {
                    flexLayout.addChildWithParams(widget.getWidget(), (ViewGroup.LayoutParams) ((com.solvavo.api.ui.e0) widget).r());
                } else {
                    flexLayout.addChildWithParams(widget.getWidget(), (ViewGroup.LayoutParams) widget.flexParams);
                }
            }
        }
    }

    // adds without layouting or adding the view to the hierarchy
    private int addChildAtIndex(Object child, int newIndex) {
        LuaWidget widget = (LuaWidget) child;
        if (layoutType == 4 && !(widget instanceof FlexContainer2)) {
            throw new LuaError(100, "Error",
                    "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
        }

        // The index is clamped to the range 0 to R.size(): for example -3 becomes 0 and 99 with 4
        // children becomes 4. The clamped value is returned, so the view insert uses the same
        // position.
        int childCount = R.size();
        if (newIndex < 0) { // trim to valid range
            newIndex = 0;
        } else if (newIndex > childCount) {
            newIndex = childCount;
        }
        R.add(newIndex, widget);

        widget.setParent(this);
        widget.setIsFromAppLevelWidget(isFromAppLevelWidget);
        widget.updateHeightChangeListener(this);

        if (widget instanceof FlexContainer2 ){
            int searchboxcount = ((FlexContainer2)widget).w();
            if(searchboxcount > 0){
                this.searchBoxCount += searchboxcount;
                if (s instanceof com.solvavo.api.ui.o0) {
                    ((com.solvavo.api.ui.o0) s).j(searchboxcount);
                }
            }
        } else if (widget.getType().intern() == "TextBox2") {
            if (((com.solvavo.api.ui.b1) widget).s()) {
                this.searchBoxCount++;
                if (s instanceof com.solvavo.api.ui.o0) {
                    ((com.solvavo.api.ui.o0) s).j(1);
                }
            }
        }

        if (!isMaster) {
            a(new Object[]{child}, true);
        }

        if (widget instanceof FlexContainer2 && ((FlexContainer2)widget).isAddWidgetsPending()) {
            FlexContainer2 master = (FlexContainer2) widget;
            masterChildren.add(master);
            if (e_2 == KONY_WIDGET_RESTORE) {
                CommonUtil.a(master);
            }
        }

        return newIndex;
    }


    /**
     * The model is updated at once; the view insert is posted and skipped if e_2 has left
     * KONY_WIDGET_RESTORE by then.
     */
    public synchronized void insertChild(final Object child, int index) {
        if (child == null || child == LuaNil.nil) {
            return;
        }

        if (X != null)
            X.onContainerChanged(this);

        final int findex = addChildAtIndex(child, index);

        if (e_2 == KONY_WIDGET_RESTORE) {
            KonyMain.b(new Runnable() {
                @Override
                public void run() {
                    if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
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
            if (widget instanceof com.solvavo.api.ui.e0) {
                flexLayout.addChildAtWithParams(widget.getWidget(), getChildConvertedIndex(index), ((com.solvavo.api.ui.e0) widget).r());
            } else {
                flexLayout.addChildAtWithParams(widget.getWidget(), getChildConvertedIndex(index), widget.flexParams);
            }
        }
    }

    /**
     * The search box counts are decremented mirroring the add paths. A TextBox2 never takes the
     * count below zero, but a nested container subtracts its full count unchecked.
     */
    protected void detachWidget(LuaWidget widget) {
        if (null != widget && widget.getType().intern() == "TextBox2") {
            if(((com.solvavo.api.ui.b1)widget).s() && searchBoxCount > 0 ){
                searchBoxCount--;
                if (s instanceof com.solvavo.api.ui.o0) {
                    ((com.solvavo.api.ui.o0) s).k(1);
                }
            }
        } else if (widget instanceof FlexContainer2 ){
            int searchboxcount = ((FlexContainer2)widget).w();
            if(searchboxcount > 0){
                this.searchBoxCount -= searchboxcount;
                if (s instanceof com.solvavo.api.ui.o0) {
                    ((com.solvavo.api.ui.o0) s).k(searchboxcount);
                }
            }
        }
        super.attachParent(widget.getID(), null);
    }

    /**
     * Returns false if the widget is not in R. In that case removal is delegated to the widget's
     * real parent, if that parent is a different l0.
     */
    @Override 
    protected boolean  d(Object wid) {
    	LuaWidget widget = (LuaWidget)wid;
    	if (!R.remove(widget)) {
    		LuaWidget widParent = widget.getParent();
    		if (widParent != null && widParent != this && widParent instanceof com.solvavo.api.ui.l0) {
    			((com.solvavo.api.ui.l0)widParent).f(widget, null);
    		}
    		return false;
    	}
        detachWidget(widget);
        detachChildren(new Object[] {wid} , true);
    	return true;
    }
    
    @Override
    public int w() {
        return searchBoxCount;
    }
    
    /**
     * Counts are detached and ids unregistered first. R is snapshotted and cleared, and the posted
     * view work then releases the snapshot. A widget re-added to R in the meantime keeps its
     * parent.
     */
    public synchronized void removeAllChildren() {
        if (R == null)
            return;

        for (int i = 0; i < R.size(); i++) {
            LuaWidget widget = R.get(i);
            detachWidget(widget);
        }
        detachChildren(R.toArray(), true);

        final ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(R);
        R.clear();

        if (e_2 == KONY_WIDGET_RESTORE) {
            KonyMain.b(new Runnable() {
                @Override
                public void run() {
                    if (e_2 == KONY_WIDGET_BACKUP) {
                        return;
                    }
                    flexLayout.removeAllViews();
                    for (int i = 0; i < childs.size(); i++) {
                        LuaWidget widget = childs.get(i);
                        if (widget.getParent() == FlexContainer2.this
                                && !R.contains(widget)) {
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
                    flexLayout.childrenChanged = true;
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
            ((KonyJavaScriptVM) KonyMain.J()).a((HandlerHolder) null);
            return false;
        }
    };

    @Override
    protected void g(Object child, Object location) {
        // ignore null or nil
        if (child == null || child == LuaNil.nil) {
            return;
        }
        LuaWidget widget = (LuaWidget) child;
        cleanupChild(widget);
    }

    private void cleanupChild(LuaWidget widget) {
        // clean the view from the parent layout
        flexLayout.removeChildView(widget.getWidget());
        if (widget.getParent() == FlexContainer2.this
                && !R.contains(widget)) {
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

        int childCount = R.size();
        if (index >= 0 && index < childCount) {
            LuaWidget widget = R.get(index);
            if (widget != null) {
                f(widget, null);
                ret = new Object[] {widget};
            }
        }
        return ret;
    }

    public synchronized Object[] getChildrenTable() {
        if (R != null && R.size() > 0) {

            ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(R);
            Collections.copy(childs, R);

            Vector<LuaWidget> wid = new Vector<LuaWidget>(childs);
            LuaTable table = new LuaTable();
            table.addAll(wid);
            return new Object[] {table};
        }
        return new Object[] {new Vector()};
    }

    /**
     * Unregistration is first forwarded up a FlexContainer2 parent chain, non-recursively. Then it
     * walks one level of each FlexContainer2 child, covering both R and S.
     */
    protected void detachChildren(Object[] arguments, boolean recursive) {
        if (s instanceof FlexContainer2) {
            ((FlexContainer2)s).detachChildren(arguments, false);
        }
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] != LuaNil.nil && arguments[i] != null) {
                LuaWidget child = (LuaWidget) arguments[i];
                if (child == this)
                    continue;
                if (b(child)) {
                    if (s instanceof com.solvavo.api.ui.o0) {
                        ((com.solvavo.api.ui.o0) s).b((LayoutItem) child);
                    } 
                }
                if (s != null)
                	s.attachParent(child.getID(), null);
                if (!recursive)
                    removeChildWidget(child.getID(), (LuaTable) child);

                if (!(child instanceof FlexContainer2)) {
                	continue;
                }
                
                FlexContainer2 container = (FlexContainer2) child;
                for (int j = 0; j < container.R.size(); j++) {
                    child = container.R.get(j);
                    if (b(child)) {
                        if (s instanceof com.solvavo.api.ui.o0) {
                            ((com.solvavo.api.ui.o0) s).b((LayoutItem) child);
                        } 
                    }
                    if (s != null)
                    	s.attachParent(child.getID(), null);
                    removeChildWidget(child.getID(), (LuaTable) child);
                }
                if (!container.S.isEmpty()) {
                    for (int k = 0; k < container.S.size(); k++) {
                        child = container.S.get(k);
                        if (b(child)) {
                            if (s instanceof com.solvavo.api.ui.o0) {
                                ((com.solvavo.api.ui.o0) s).b((LayoutItem) child);
                            } 
                        }
                        if (s != null)
                            s.attachParent(child.getID(), null);
                        removeChildWidget(child.getID(), (LuaTable) child);
                    }
                }
            }
        }
    }

    @Override
    public View getWidget() {
        // A container still marked hasAddWidgets hands itself to CommonUtil.a before any view is
        // produced. This lets its addWidgets/init callbacks populate children first; the same hook
        // runs on getTable.
        if(hasAddWidgets){
            CommonUtil.a(this);
        }
        // h is returned as-is once set, so properties applied to a live view must go through e(),
        // not through this method.
        if (h != null) {
            return h;
        }else {
        	if (s instanceof FlexContainer2) {
        		// The view is built only when e_2 is KONY_WIDGET_BACKUP. A nested flex child takes
        		// its layout params from flexParams directly and applies skin immediately. A
        		// top-level container first gets a WRAP_CONTENT LinearLayout params object, then
        		// flexParams.
        		if (e_2 == KONY_WIDGET_BACKUP) {
                flexLayout = new FlexContainer3(KonyMain.getActContext());
                h = flexLayout;
                flexLayout.setFlexParams(this.flexParams);
        		
                applyLayoutProperties();
                flexLayout.applySkin2();
        		}
        		
                setupTouchListeners();
                
                h = flexLayout.getInteractiveView();
            } else {
        		if (e_2 == KONY_WIDGET_BACKUP) {
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    flexLayout = new FlexContainer3(KonyMain.getActContext());
                    flexLayout.setLayoutParams(layoutparams);
                    setFlexLayoutParams();
                    flexLayout.setFlexParams(flexParams);
                    applyLayoutProperties();
        		}

            flexLayout.ensureBackground();
                setupTouchListeners();
            h = flexLayout.getInteractiveView();
            }
            n();
            h();
    		// The scroll offset is reapplied after a post, so it runs only after the first layout
    		// pass. This happens for a scrollable container whose flex type is 3 and is reversed.
    		// It also happens for flex type 2 when reverseLayoutDirection and flowReversed differ,
    		// because there the effective direction is reversed once.
    		if (isScrollable && ((flexLayout.getFlexType() == 3 && reverseLayoutDirection) || (flexLayout.getFlexType() == 2 && reverseLayoutDirection != flowReversed))){
                flexLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e_2 == KONY_WIDGET_RESTORE) {
                            flexLayout.applyScrollOffset();
                        }
                    }
                });
    		}
        }
        return h;
    }

    @Override
    public String toString() {
        return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public LuaWidget getParent() {
        return s;
    }

    /**
     * The view is removed and cleaned only when it is directly inside the given non-null
     * bindableView.
     */
    @Override
    public void a(ViewGroup bindableView) {
        if (e_2 == KONY_WIDGET_RESTORE) {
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
            // For o0, TabPane and Segment parents, direct and indirect children are re-registered
            // with the new parent; a master keeps its children private.
            if ((parent instanceof com.solvavo.api.ui.o0) || partentType == "TabPane" || partentType == "Segment" || partentType == "SegmentUI2") {
            	for(LuaWidget child : R){
            		if(b(child)){
	                    if (parent instanceof com.solvavo.api.ui.o0) {
	                        ((com.solvavo.api.ui.o0) parent).a((LayoutItem)child);
	                    }
            		}
                    if(!isMaster){
                        parent.attachParent(child.getID(), child);
                    }
            	}
	            for(LuaWidget child : S){
            		if(b(child)){
	                    if (parent instanceof com.solvavo.api.ui.o0) {
	                        ((com.solvavo.api.ui.o0) parent).a((LayoutItem)child);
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
        g = true;
        // Set the weight for the container based on the params
        if (e_2 == KONY_WIDGET_RESTORE) {
            Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);

            if (weight != LuaNil.nil) {
                float weight_perc = ((Double) weight).floatValue();
                if (weight_perc > 0) {
                    weight_perc = weight_perc > 100 ? 100 : weight_perc;
                    ViewGroup.LayoutParams params = flexLayout.getLayoutParams();

                    if (!(params instanceof FlexContainer3.FlexLayoutParams))
                        flexLayout.setFlexWeight(weight_perc / 100);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (int i = 0; i < R.size(); i++) {
            R.get(i).cleanup();
        }
        B = null;
        A = 0;
        if (flexLayout != null) {
            flexLayout.release();
        }
        flexLayout = null;
        pendingWidget = null;
        touchDetector = null;
        // flowReversed is reset here because applyLayoutProperties toggles it rather than
        // assigning it. If it survived cleanup, a rebuilt view would start from a stale reversal
        // and flip the wrong way.
        flowReversed = false;
        e_2 = KONY_WIDGET_BACKUP;
    }

    @Override
    public int getWidth() {
        return s.getWidth();
    }

    @Override
    public Object getTable(Object key) {
        // Reading any property triggers the pending addWidgets work first, so callers see children
        // the callback would add.
        if(hasAddWidgets){
            CommonUtil.a(this);
        }
        String keyTobeRet = ((String)key).intern();
        
        Object ret = null;
        // The contentSizeMeasured key is synthesized on each read from the two stored measured
        // values. Each is wrapped by CommonUtil.d, and a side that was never stored is simply
        // absent from the table.
        if (keyTobeRet == CONTENT_SIZE_MEASURED) {
            LuaTable offset = new LuaTable();
            Object val;
            if ((val = super.getTable(CONTENT_MEASURED_WIDTH)) != LuaNil.nil) {
            	int width = (int) val;
                offset.setTable("width", CommonUtil.d(width));
            }
            if ((val = super.getTable(CONTENT_MEASURED_HEIGHT)) != LuaNil.nil) {
            	int height = (int) val;
                offset.setTable("height", CommonUtil.d(height));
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
        // Values are always stored, but they are pushed to the view only while e_2 is
        // KONY_WIDGET_RESTORE. Otherwise applyLayoutProperties picks them up from the table when
        // the view is built.
        if (e_2 == KONY_WIDGET_RESTORE) {
            d(key, value);
        }
    }
    
    @Override
    protected void e(Object key, Object value) {
        // Without a view there is nothing to update; the stored value is applied later by
        // applyLayoutProperties.
        if (e_2 == KONY_WIDGET_BACKUP) {
            return;
        }
        String s = ((String)key).intern();
        if (s == ATTR_WIDGET_SKIN && !F()) {
            if (value != LuaNil.nil && value != null) {
                // Setting a normal or focus skin drops any ripple background, both on the view and
                // in the table. This keeps a later rebuild from reapplying the ripple over the new
                // skin.
                flexLayout.setRippleBackground(null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);

                com.solvavo.api.ui.y skin = SkinConverter.toSkin(value);
                if (skin != null) {
                    setOffFocusSkin2(skin);
                }
            } else {
                setOffFocusSkin2((com.solvavo.api.ui.y)null);
            }
        } else if (s == ATTR_WIDGET_FOCUS_SKIN && !F()) {
            if (value != LuaNil.nil && value != null) {
                flexLayout.setRippleBackground(null);
                super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);

                com.solvavo.api.ui.y skin = SkinConverter.toSkin(value);
                if (skin != null) {
                    setOnFocusSkin2(skin);
                }
            } else {
                setOnFocusSkin2((com.solvavo.api.ui.y)null);
            }
        } else if (s == ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && g) {
            setWeight();
        } else if (s == ATTR_WIDGET_ISVISIBLE) {
            Object o1;
            if ((o1 = CommonUtil.b(value, 0)) != null) {
                boolean visibility = (Boolean) o1;

                flexLayout.setVisibilityFlag(c(visibility));
            }
        } else if (s == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            flexLayout.setFlexMargins(convertMarginsToPixels(value, this.s));
            flexLayout.requestFlexLayout();
        } else if (layoutType == 4 && s == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            applyPadding(value);
            flexLayout.getRootContainer().requestLayout();
        } else if ( s == CLIP_BOUNDS && value != LuaNil.nil) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null) {
                boolean clip = (Boolean) o1;
                flexLayout.setClipBounds(clip);
            }
        } else if ( s == LAYOUT_TYPE && value != LuaNil.nil) {
            Object newLayoutTypeObj = CommonUtil.b(value, 1);
            if (null == newLayoutTypeObj) {
                return;
            }
            int newLayoutType = ((Double) newLayoutTypeObj).intValue();
            // Re-setting the same layout type is a no-op, so children keep their params.
            if (newLayoutType == layoutType) {
                return;
            }
            // When leaving type 4, each child's flex params are rebuilt in the non-responsive form
            // before the switch.
            if (layoutType == 4) {
                for (LuaWidget widget : R) {
                    widget.setFlexLayoutParams();
                }
            }
            // Type 4 accepts only FlexContainer2 children. The first other child throws a
            // LuaError. Children checked before it have already had responsive params set, while
            // layoutType itself stays unchanged.
            if (newLayoutType == 4) {
                for (LuaWidget widget : R) {
                    if (!(widget instanceof FlexContainer2)) {
                        throw new LuaError(100, "Error",
                                "can't convert to ResponsiveLayout due to invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
                    }
                    widget.setResponsiveFlexLayoutParams();
                }
            }
            layoutType = newLayoutType;
            flexLayout.setFlexType(layoutType);
            flexLayout.requestLayout();
        } else if (s == LAYER_TYPE && value != LuaNil.nil) {
            Object o1 = CommonUtil.b(value, 1);
            if (o1 != null) {
                flexLayout.setLayerTypeMode(((Double) o1).intValue());
            }
        } else if (s == ENABLE_SCROLLING) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setScrollingEnabled((Boolean) o1);
            }
        } else if (s == SCROLL_DIRECTION) {
            Object o1 = CommonUtil.b(value, 1);
            if (o1 != null && o1 != LuaNil.nil) {
                scrollDirection = ((Double) o1).intValue();
                flexLayout.setScrollDirection(scrollDirection);
            }
        } else if (s == CONTENT_OFFSET) {
            if (value instanceof LuaTable) {
                LuaTable table = (LuaTable) value;
                long x = FlexContainer3.Measure.parseUnitSpec(table.getTable("x"));
                long y = FlexContainer3.Measure.parseUnitSpec(table.getTable("y"));
                if(flexLayout != null) {
                    flexLayout.scrollToOffset(x, y, false);
                }
            }
        } else if (s == CONTENT_SIZE) {
            if (value instanceof LuaTable) {
                LuaTable table = (LuaTable) value;
                flexParams.n = FlexContainer3.Measure.parseUnitSpec(table.getTable("width"));
                flexParams.o = FlexContainer3.Measure.parseUnitSpec(table.getTable("height"));
            }
        } else if (s == HORIZONTAL_SCROLL_INDICATOR) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setHorizontalScrollBarVisible(((Boolean) o1).booleanValue());
            }
        } else if (s == VERTICAL_SCROLL_INDICATOR) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setVerticalScrollBarVisible(((Boolean) o1).booleanValue());
            }
        } else if (s == PAGING_ENABLED) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setScrollEnabled(((Boolean) o1).booleanValue());
            }
        } else if (s == ON_CLICK) {
            if(value != null && value != LuaNil.nil) {
                flexLayout.setClickable(true);
                flexLayout.setOnClickListener(clickListener);
            }
        } else if (s == SET_FADING_EDGE_LENGTH && isScrollable) {
                    flexLayout.applyFadingEdgeLength(((Double) value).intValue());
        } else if (s == SHOW_FADING_EDGES && isScrollable) {
            flexLayout.setFadingEdgeEnabled((Boolean) value);
        } else if (s == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            boolean a11yHide = false;
            if((value != null) && (value instanceof LuaTable)) {
                Object a11yHidden =((LuaTable)value).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if ((a11yHidden !=  LuaNil.nil) && (Boolean) a11yHidden) a11yHide = true;
                String accText = b((LuaTable)value);
                flexLayout.setAccessibilityText(accText,a11yHide);
            } else if((value == null) || (value == LuaNil.nil)) {
                flexLayout.setAccessibilityText("", a11yHide);
            }
        } else if (s == ATTR_WIDGET_RIPPLE_BACKGROUND && KonyMain.z0 >= 21) {
            applyRippleBackground((value != LuaNil.nil)? (LuaTable)value : null);
            if(value != null && value != LuaNil.nil) {
                // reset skins as per ripple skin
                super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
            }
        } else if (s == REVERSE_LAYOUT_DIRECTION) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                reverseLayoutDirection = (Boolean) o1;
                // Unlike applyLayoutProperties, a live change sets the direction as given, without
                // the RTL flow flip. The offset is reapplied after a post so it uses the new
                // layout.
                flexLayout.setReverseDirection(reverseLayoutDirection);
                flexLayout.requestLayout();
                flexLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e_2 == KONY_WIDGET_RESTORE) {
                            flexLayout.applyScrollOffset();
                        }
                    }
                });
            }
        } else if (s == ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS) {
            if (isScrollable) {
                Object o1 = CommonUtil.b(value, 0);
                if (o1 != null && o1 != LuaNil.nil) {
                    flexLayout.setScrollPositionListener((Boolean) o1, scrollLocationListener);
                } else {
                    flexLayout.setScrollPositionListener(false, null);
                }
            }
        } else if (s == BLUR){
            applyBlur(value);
        } else if (s == IS_MODAL_CONTAINER) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null) {
                boolean modelStateFlag = (Boolean) o1;
                // The modal flag is cascaded to descendants only when it actually changes. A value
                // that is not boolean is treated as false. A relayout of the tree under
                // com.solvavo.api.ui.o0.Z() follows either way.
                if (flexLayout.modal != modelStateFlag) {
                    flexLayout.setModal(modelStateFlag);
                    setModalRecursive(this, modelStateFlag);
                }
            } else{
                if (flexLayout.modal) {
                    flexLayout.setModal(false);
                    setModalRecursive(this, false);
                }
            }
            if (com.solvavo.api.ui.o0.Z() != null) {
                com.solvavo.api.ui.o0.Z().j0().a((Rect) null, (View) null);
                forceLayoutRecursive(com.solvavo.api.ui.o0.Z());
            }
        } else if(s == "enableHapticFeedback"){
            setEnableHapticFeedback(value);
        } else if (s == SCROLLING_EVENTS) {
            if(value != null && value != LuaNil.nil) {
                updateScrollEvents((LuaTable) value);
                if (hasOnReachingBegin || hasOnReachingEnd || hasOnPull || hasOnPush){
                    flexLayout.setCustomScrollListener(scrollEventListener);
                }
            } else {
                hasOnReachingBegin = false;
                hasOnReachingEnd = false;
                hasOnPull = false;
                hasOnPush = false;
            }
        } else if (s == PULL_TO_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPullText((String) value);
            } else {
                flexLayout.setPullText((String)null);
            }
        } else if (s == RELEASE_TO_PULL_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setReleaseText((String) value);
            } else {
                flexLayout.setReleaseText(null);
            }
        } else if (s == PUSH_TO_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPushText((String) value);
            } else {
                flexLayout.setPushText(null);
            }
        } else if (s == RELEASE_TO_PUSH_REFRESH_I18N_KEY) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setReleaseAltText((String) value);
            } else {
                flexLayout.setReleaseAltText(null);
            }
        } else if (s == PULL_TO_REFRESH_SKIN) {
            if(value != null && value != LuaNil.nil){
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(value);
                flexLayout.setPullIconSkin(skin != null ? skin : (com.solvavo.api.ui.y)null);
            } else {
                flexLayout.setPullIconSkin((com.solvavo.api.ui.y) null);
            }
        } else if (s == PUSH_TO_REFRESH_SKIN) {
            if(value != null && value != LuaNil.nil){
                com.solvavo.api.ui.y skin = SkinConverter.toSkin(value);
                flexLayout.setPushIconSkin(skin != null ? skin : (com.solvavo.api.ui.y) null);
            } else {
                flexLayout.setPushIconSkin((com.solvavo.api.ui.y) null);
            }
        } else if (s == PULL_TO_REFRESH_ICON) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPullEventIcon((String) value);
            } else {
                flexLayout.setPullEventIcon((String) null);
            }
        } else if (s == PUSH_TO_REFRESH_ICON) {
            if(value != null && value != LuaNil.nil){
                flexLayout.setPushEventIcon((String) value);
            } else {
                flexLayout.setPushEventIcon((String) null);
            }
        } else if (s == ANIMATE_ICONS) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null) {
                flexLayout.setAnimateIcons((boolean) (Boolean) o1);
            } else {
                // default value = false
                flexLayout.setAnimateIcons(false);
            }
        } else if (s == BOUNCES && isScrollable) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setBounces(((Boolean) o1).booleanValue());
            }
        } else if (s == "allowHorizontalBounce" && isScrollable) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setHorizontalBounces(((Boolean) o1).booleanValue());
            }
        } else if (s == "allowVerticalBounce" && isScrollable) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.setVerticalBounces((Boolean) o1);
            }
        } else if (s == OVER_SCROLL_X && isScrollable) {
            Object o1;
            if ((o1 = CommonUtil.a(value, 1, Integer.valueOf(1))) != null) {
                flexLayout.setOverScrollX(((Double) o1).intValue());
            }
        } else if (s == OVER_SCROLL_Y && isScrollable) {
            Object o1;
            if ((o1 = CommonUtil.a(value, 1, Integer.valueOf(1))) != null) {
                flexLayout.setOverScrollY(((Double) o1).intValue());
            }
        } else if (s == AUTOGROW_MODE) {
            Object o1;
            if ((o1 = CommonUtil.b(value, 1)) != null) {
                flexLayout.setAutogrow(1 == ((Double) o1).intValue() ? true : false);
                flexLayout.forceLayout();
            }
        } else if (s == ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES && !F()) {
            flexLayout.setRippleBackground(null);
            super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
            super.e(s, value);
        } else if ( s == ATTR_WIDGET_SHADOW_COLOR || s == ATTR_WIDGET_SHADOW_OFFSET || s == ATTR_WIDGET_SHADOW_RADIUS) {
            boolean status = false;
            com.solvavo.api.ui.y skin = widgetSkin;
            // A shadow value is applied onto widgetSkin. If it is nil or applyShadow reports
            // failure, the plain skin from getSkin is used instead.
            if (value != LuaNil.nil) {
                status = ShadowHelper.applyShadow(this, widgetSkin);
            }
            if (!status) {
                skin = getSkin();
            }
            setOffFocusSkin2(skin);
        } else if( s == SHOULD_GROUP) {
            Object o1 = CommonUtil.b(value, 0);
            if (o1 != null && o1 != LuaNil.nil) {
                flexLayout.updateAccessibilityGrouping(((Boolean) o1).booleanValue());
            }
        } else {
            super.e(s, value);
        }
    }

    /**
     * This only relayouts nested l0 containers; leaf widgets are not forced.
     */
    private void forceLayoutRecursive(LuaWidget aWidget) {
        if (aWidget instanceof com.solvavo.api.ui.l0) {
            com.solvavo.api.ui.l0 containerwidget = (com.solvavo.api.ui.l0) aWidget;
            for (int i = 0, count = containerwidget.getChildWidgets().size(); i < count; i++) {
                LuaWidget aChildWidget = (LuaWidget) containerwidget.getChildWidgets().get(i);
                if (aChildWidget instanceof com.solvavo.api.ui.l0) {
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
        f_2 = enableFlag;
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.setEnabled(enableFlag);
            if (enableFlag) {
                flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            } else {
                flexLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    public void setOnFocusSkin2(com.solvavo.api.ui.y skin) {
        flexLayout.setOnFocusSkin2(skin);
        flexLayout.applySkin2();
    }

    public void setOffFocusSkin2(com.solvavo.api.ui.y skin) {
        flexLayout.setOffFocusSkin2(skin);
        flexLayout.applySkin2();
    }

    @Override
    public LuaWidget getChildWidget(String widgetId) {
        Object widget = super.getTable(widgetId);
        return (widget instanceof LuaWidget ? (LuaWidget) widget : null);

    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        ArrayList<LuaWidget> childrenwidgets = new ArrayList<LuaWidget>(R);
        Collections.copy(childrenwidgets, R);
        for (int i = 0; i < S.size(); i++) {
            LuaWidget widget = S.get(i);
            childrenwidgets.add(widget);
        }
        return childrenwidgets;
    }

    @Override
    public Hashtable getProperties() {
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();
        return propertyHash;
    }

    @Override
    public Object getProperty(String key) {
        Object param = super.getTable(key);
        return param;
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
        if (e_2 == KONY_WIDGET_BACKUP) {
            return;
        }
        if (layoutType == 4) {
            Object param = super.getTable(ATTR_WIDGET_PADDING);
            if (param != null && param != LuaNil.nil) {
                applyPadding(param);
                flexLayout.getRootContainer().requestLayout();
            }
        }
        Object param = super.getTable(ATTR_WIDGET_MARGIN);
        if (param != null && param != LuaNil.nil) {
            flexLayout.setFlexMargins(convertMarginsToPixels(param, s));
        }
        flexLayout.refreshSkins();
        for (LuaWidget widget : R) {
            widget.handleOrientationChange(type);
        }
    }

    @Override
    public void setWidth(int width) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            // get the layout params
            ViewGroup.LayoutParams params = flexLayout.getLayoutParams();

            flexParams.a = FlexContainer3.Measure.parseUnitSpec(Double.valueOf(width));

            flexLayout.setLayoutParams(params);
        }
    }

    @Override
    public void setHeight(int height) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            // get the layout params
            ViewGroup.LayoutParams params = flexLayout.getLayoutParams();
            flexParams.b = FlexContainer3.Measure.parseUnitSpec(Double.valueOf(height));
            flexLayout.setLayoutParams(params);
        }
    }

    @Override
    public void setFlexWidth(Object width, long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            // A unitSize of -1 means the value is already an encoded Long spec; otherwise a Float
            // is encoded with the unit.
            if (unitSize == -1L) {
                flexParams.a = (Long) width;
            } else {
                flexParams.a = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) width).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexWidth(long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
			if (unitSize == -1L) {
				return flexParams.a;
			}
            double returnvalue =  FlexContainer3.Measure.resolveSpec(flexParams.a, q() , getParentWidth());
			// A resolved -2.0 is replaced by the view's measured width.
			if (returnvalue == -2.0)
				returnvalue = getWidget().getMeasuredWidth();
			return returnvalue;
		}
        return -1;
    }

    @Override
    public void setFlexHeight(Object height,  long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.b = (Long) height;
            } else {
		        flexParams.b = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) height).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexHeight(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
               return flexParams.b;
            }
            double returnvalue = FlexContainer3.Measure.resolveSpec(flexParams.b, q(), getParentHeight());
			if (returnvalue == -2.0)
				returnvalue = getWidget().getMeasuredHeight();
			return returnvalue;
        }
        return -1;
    }
    
    @Override
    public void setFlexTop(Object top, long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                 flexParams.e = (Long) top;
            } else {
		         flexParams.e = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) top).floatValue()), unitSize);  
            }
        }
    }

    @Override
    public Object getFlexTop(long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.e;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.e, q(), getParentHeight());
        }
        return -1;
    }
    
    @Override
    public void setFlexBottom(Object bottom, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.f = (Long) bottom;
            } else {
            flexParams.f = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float)bottom).floatValue()), unitSize); 
            }
        }
    }

    @Override
    public Object getFlexBottom(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.f;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.f, q(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexLeft(Object left, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.c = (Long) left;
            } else {
            flexParams.c = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float)left).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexLeft(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.c;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.c, q(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexRight(Object right, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.d = (Long) right;
            } else {
            flexParams.d = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) right).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexRight(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.d;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.d, q(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMaxWidth(Object maxWidth, long unitSize ) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if(unitSize == -1L){
                flexParams.h = (Long)maxWidth;
            }
            else {
            flexParams.h = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) maxWidth).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMaxWidth(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.h;      
            }
            return (double) FlexContainer3.Measure.resolveSpec(flexParams.h, q(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMinWidth(Object minWidth, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.g = (Long) minWidth;
            } else {
            flexParams.g = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) minWidth).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMinWidth(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.g;
            }
			return (double)FlexContainer3.Measure.resolveSpec(flexParams.g, q(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexMaxHeight(Object maxHeight, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.j = (Long) maxHeight;
            } else {
            flexParams.j = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) maxHeight).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMaxHeight(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.j;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.j, q(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexMinHeight(Object minHeight, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.i = (Long) minHeight;      
            } else {
            flexParams.i = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) minHeight).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexMinHeight(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
                return flexParams.i;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.i, q(), getParentHeight());
        }
        return -1;
    }

    @Override
    public void setFlexCenterX(Object centerX, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.l = (Long) centerX;
            } else {
            flexParams.l = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) centerX).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexCenterX(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
            return flexParams.l;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.l, q(), getParentWidth());
        }
        return -1;
    }

    @Override
    public void setFlexCenterY(Object centerY, long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.getLayoutParams();
            if (unitSize == -1L) {
                flexParams.m = (Long) centerY;
            } else {
            flexParams.m = FlexContainer3.Measure.toUnitSpec(Double.valueOf(((Float) centerY).floatValue()), unitSize);
            }
        }
    }

    @Override
    public Object getFlexCenterY(long unitSize) {
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (unitSize == -1L) {
             return flexParams.m;
            }
            return (double)FlexContainer3.Measure.resolveSpec(flexParams.m, q(), getParentHeight());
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
            com.solvavo.api.ui.o0.L();
        }
    }

    @Override
    public void setZIndex(float newZIndex) {
        if (e_2 == KONY_WIDGET_RESTORE) {

            // get the view of the widget
            View view = getWidget();
            if (view == null) {
                return;
            }

            flexLayout.getLayoutParams();

            // just set the zindex to this widget
            flexParams.k = (int) newZIndex;
        }
    }

    @Override
    public float getZIndex() {
        if (e_2 == KONY_WIDGET_RESTORE) {
            return flexParams.k;
        }
        return -1;
    }
    

    public synchronized Object[] replaceChildAt(final Object newChild, final int index) {
        Object[] ret = null;

        if (newChild == null || newChild == LuaNil.nil) {
            return ret;
        }

        int childCount = R.size();
        if (index >= 0 && index < childCount) {
            final LuaWidget widget = R.get(index);
            if (widget != null) {
                ret = new Object[] {widget};
                if (e_2 == KONY_WIDGET_RESTORE) {
                    KonyMain.b(new Runnable() {
                        @Override
                        public void run() {
                            if (e_2 == KONY_WIDGET_RESTORE) {
                                replaceChildWidget(widget, newChild, index);
                            }
                        }
                    });
                } else {
                    d((Object)widget);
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
        d((Object) oldWidget);
        g(oldWidget, null);
        int findex = addChildAtIndex(newChild, newIndex);
        attachChildAt(newChild, findex);
    }

    public void requestLayoutDeferred() {
        // The layout request is posted rather than issued inline, and it is dropped if e_2 leaves
        // KONY_WIDGET_RESTORE before it runs.
        if (e_2 == KONY_WIDGET_RESTORE && !KonyMain.R0) {
            flexLayout.post(new Runnable(){
                @Override
                public void run() {
                    if (e_2 == KONY_WIDGET_RESTORE) {
                        flexLayout.requestLayout();
                    }
                }
            });
        }
    }

    public void setDefaultUnitSize(Object defUnitSize) {
        // update the property in base
        super.setTable("defaultUnitSize", defUnitSize);
        if (e_2 == KONY_WIDGET_BACKUP) {
            return;
        }
        // Only "%", "dp" and "px" are recognized, case-insensitively; other units leave the
        // dimension unit unchanged.
        Object o1 = CommonUtil.b(defUnitSize, 2);
        if (o1 != null) {
            if (((String) o1).equalsIgnoreCase("%")) {
                flexLayout.setDimensionUnit(536870912L);
            } else if (((String) o1).equalsIgnoreCase("dp")) {
                flexLayout.setDimensionUnit(268435456L);
            } else if (((String) o1).equalsIgnoreCase("px")) {
                flexLayout.setDimensionUnit(805306368L);
            }
        }
    }

    /**
     * When e_2 is KONY_WIDGET_BACKUP there is no view to scroll yet. The edge request is stored
     * and replayed by applyLayoutProperties, and a later request of any kind replaces it.
     */
    public void setScrollDirection(int direction) {
        if (e_2 == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_EDGE;
            pendingActionArg = direction;
            return;
        }
        flexLayout.scrollToEdge(direction);
    }

    /**
     * Same deferral as setScrollDirection, but the request replays as scrollToPage.
     */
    public void setScrollDirectionAnimated(int direction) {
        if (e_2 == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_PAGE;
            pendingActionArg = direction;
            return;
        }
        flexLayout.scrollToPage(direction);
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
        Object animateObj = CommonUtil.b(anim, 0);
        animateScroll = (animateObj != null ? (boolean) (Boolean) animateObj : false);
        if (e_2 == KONY_WIDGET_BACKUP) {
            pendingAction = ACTION_SCROLL_TO_WIDGET;
            pendingWidget = widget;
            return;
        }
        flexLayout.scrollToChild(widget.getWidget(), animateScroll);
    }

    /**
     * The offset is stored even if it is not a table. A missing animation flag means no animation.
     */
    public void setContentOffsetAnimated(Object offset, Object anim) {
        super.setTable( CONTENT_OFFSET, offset);
        if (offset instanceof LuaTable) {
            LuaTable table = (LuaTable) offset;
            long x = FlexContainer3.Measure.parseUnitSpec(table.getTable("x"));
            long y = FlexContainer3.Measure.parseUnitSpec(table.getTable("y"));
            Object o1;
            if ((o1 = CommonUtil.b(anim, 0)) == null) {
                animateScroll = false;
            } else {
                animateScroll = (boolean) (Boolean) o1;
            }
            if(flexLayout != null) {
                CommonUtil.b(o1, 0);
                flexLayout.scrollToOffset(x,y, animateScroll);
            }
        }
    }

    @Override
    public void setScrollStateChanged(boolean state) {
        super.setTable(DRAGGING, state);
    }

    @Override
    public void onTouchStateChanged(boolean state) {
        super.setTable(TRACKING, state);
    }

    @Override
    public void onScrollEvent(String eventType) {
        Object callbackFunc = super.getTable(eventType);
        if (callbackFunc != LuaNil.nil) {
            try {
                ((Function) callbackFunc).execute(new Object[] {FlexContainer2.this});
            } catch (Exception e) {
                KonyApplication.b().b(2, "LuaFlexLayout", Log.getStackTraceString(e));
            }
        }        
    }

    /**
     * The callback is queued as a message with what=1 rather than run inline.
     */
    public void fireDoLayoutEnd() {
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
            KonyMain.E().sendMessage(msg);
        }
    }

    /**
     * The clone copies the children and visibility. Its id is cloneId plus the original id, or
     * just the original id if cloneId is null.
     */
    @Override
    public LuaWidget clone(String cloneId) {
        FlexContainer2 clone = new FlexContainer2(this);

        clone.copyProperties(this);

        // clone child widgets only if there are any
        if (R.size() > 0) {
            Object[] clonechildren = new Object[R.size() + 1];
            for (int i = 0; i < R.size(); i++) {
                LuaWidget childwidget = R.get(i);
                if (childwidget instanceof com.solvavo.api.ui.l0) {
                    clonechildren[i + 1] = ((com.solvavo.api.ui.l0) childwidget).clone(cloneId);
                } else {
                    clonechildren[i + 1] = childwidget.clone(cloneId);
                }
            }
            clone.addChildren(clonechildren);

        }
        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        // The condition also passes when visibility is null, which makes the unboxing throw.
        if (visibility != LuaNil.nil || visibility == null) {
            clone.setVisibility(((Boolean) visibility).booleanValue());
        }

        String s = (cloneId != null) ? cloneId + getID() : getID();
        clone.setTable(ATTR_WIDGET_ID, s);
        clone.setTable("cloneId", s);

        CloneBoxUtil.applyClone(clone, null, true);
        return clone;
    }

    @Override
    public LuaWidget f(LuaWidget appendItem) {
        return a(appendItem, false);
    }

    @Override
    public LuaWidget a(LuaWidget appendItem, boolean hasToUpdateModelDataAndEnableControllerClone) {
        FlexContainer2 clone = new FlexContainer2(this);
        clone.hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
        clone.copyProperties(this);
        clone.setSegUIWidgetType();

        // clone child widgets only if there are any
        if (R.size() > 0) {
            Object[] clonechildren = new Object[R.size() + 1];
            for (int i = 0; i < R.size(); i++) {
                LuaWidget childwidget = R.get(i);
                if (childwidget instanceof com.solvavo.api.ui.l0) {
                	if (X != null && ((com.solvavo.api.ui.l0) childwidget).X == null) {
                		((com.solvavo.api.ui.l0) childwidget).a(X);
                	}
                    clonechildren[i + 1] = ((com.solvavo.api.ui.l0) childwidget).a(this, hasToUpdateModelDataAndEnableControllerClone);
                } else if (childwidget instanceof com.solvavo.api.ui.e0) {
                    clonechildren[i + 1] = ((com.solvavo.api.ui.e0) childwidget).e(this);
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

        clone.W = this.W;
        
        copyGestureControllers(clone, Y, Z);
        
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
    protected void copyGestureControllers(FlexContainer2 clone, SparseArray<SparseArray<GestureController>> mGestureControllerList, SparseArray<SparseArray<com.solvavo.api.ui.x>> mScaleGestureControllerList) {
        
        SparseArray<SparseArray<KonyGestureController>> clonedGestureControllerList = (SparseArray<SparseArray<KonyGestureController>>) (SparseArray) clone.Y;
        
        int nsize = mGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<GestureController> array = mGestureControllerList.valueAt(i);
            SparseArray<KonyGestureController> cloneArray = null;
            GestureController clonedGestureController = null;
            int cnt = array.size();
            for (int j=0;j<cnt;j++) {
                GestureController controller = (GestureController) array.valueAt(j);
                clonedGestureController = controller.cloneForContainer((com.solvavo.api.ui.l0)clone);

                clonedGestureController.setListener((GestureBinder.Callback)clone);
                
                int iGestureAt = array.keyAt(j);
                
                if (cloneArray == null) {
                    cloneArray = new SparseArray<KonyGestureController>();
                }
                
                ((SparseArray) cloneArray).put(iGestureAt, clonedGestureController);
            }

            if (clonedGestureController != null) {
                clonedGestureControllerList.put(clonedGestureController.gestureId, cloneArray);
            }
        }

        
        // clone scale gesture controller list
        SparseArray<SparseArray<KonyScaleGestureController>> clonedScaleGestureControllerList  = (SparseArray<SparseArray<KonyScaleGestureController>>) (SparseArray) clone.Z;

        nsize = mScaleGestureControllerList.size();
        for (int i=0;i<nsize;i++) {
            SparseArray<com.solvavo.api.ui.x> array = mScaleGestureControllerList.valueAt(i);
            SparseArray<KonyScaleGestureController> cloneArray = null;
            com.solvavo.api.ui.x clonedGestureController = null;
            int cnt = array.size();
            for (int j=0;j<cnt;j++) {
                com.solvavo.api.ui.x controller = (com.solvavo.api.ui.x) array.valueAt(j);
                clonedGestureController = controller.a((com.solvavo.api.ui.l0)clone);
                clonedGestureController.a((ScaleGestureBinder.ScaleListener)clone);

                int iGestureAt = array.keyAt(j);
                if (cloneArray == null) {
                    cloneArray = new SparseArray<KonyScaleGestureController>();
                }
                
                ((SparseArray) cloneArray).put(iGestureAt, clonedGestureController);
            }

            if (clonedGestureController != null) {
                clonedScaleGestureControllerList.put(clonedGestureController.c, cloneArray);
            }
        }
    }

    @Override
    public void bindGestureDetector(GestureDetector detector, int gestureId) {
        flexLayout.addGestureDetector(detector, gestureId);
    }

    // remove the gesture detector from the layout
    @Override
    public void configureGestureDetector(GestureDetector detector, int gestureId) {
        flexLayout.removeGestureDetector(detector , gestureId);
    }

    @Override
    public void bindScaleGestureDetector(ScaleGestureDetector detector, int fingerCount) {
        flexLayout.addScaleDetector(detector, fingerCount);
    }

    // remove the scale detector from the layout
    @Override
    public void configureScaleGestureDetector(ScaleGestureDetector detector, int fingerCount) {
        flexLayout.removeScaleDetector(detector, fingerCount);
    }
    
    public Serializable getContextTable() {
        LuaTable context = null;
        // Returns null unless both q and the view exist.
        if (q != null && flexLayout != null) {
            context = q.buildContext(flexLayout, r, true);
        }
        return context;
    }
    
    @Override
    public void setBackgroundColor(Object bgColor) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && bgColor != null && bgColor != LuaNil.nil))) {
            setOffFocusSkin2(getSkin((bgColor)));
        }
    }
    
    @Override
    public void setGradientBackground(Object type, int angle, Object colors) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && type != null && type != LuaNil.nil))) {
            setOffFocusSkin2(getSkin((int[])type, angle, (float[])colors));   
        }
    }
    
    @Override
    public void setGradientBorder(Object type, int angle, Object colors) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && type != null && type != LuaNil.nil))) {
            setOffFocusSkin2(getGradientBorderSkin((int[])type, angle, (float[])colors));
        }
    }
    
    @Override
    public void setBorderColor(Object borderColor) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && borderColor != null && borderColor != LuaNil.nil))) {
            setOffFocusSkin2(getGradientBorderSkin((borderColor)));
        }
    }
    
    @Override
    public void setBorderWidth(Object borderWidth) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && borderWidth != null && borderWidth != LuaNil.nil))) {
            setOffFocusSkin2(getUpdatedSkinWithBorderWidth(borderWidth));
        }
    }

    @Override
    public void setCornerRadius(Object cornerRadius) {
        if (e_2 == KONY_WIDGET_RESTORE && (!F() || (F() && cornerRadius != null && cornerRadius != LuaNil.nil))) {
            setOffFocusSkin2(getUpdatedSkinWithCornerRadius(cornerRadius));
        }
    }

    @Override
    public String a(int type, Object fingers, Object config) {
        int nsize = Y.size();
        boolean isFirstTime = false;
        // Touch listeners are installed after the first gesture is added to a live view, since
        // setupTouchListeners does nothing once touchDetector exists.
        if (nsize == 0) {
            isFirstTime = true;
        }
        String returnValue = super.a(type, fingers, config);

        if (isFirstTime && e_2 == KONY_WIDGET_RESTORE) {
            setupTouchListeners();
        }

        return returnValue;
    }

    @Override
    public void setTouchListener() {
        setupTouchListeners();
    }

    private boolean hasTouchHandlers(int nsize, int ssize) {
        return (nsize > 0 || ssize > 0 || hasDragEvents());
    }

    /**
     * Listeners are installed once. Scrollable containers hook the interactive view and always
     * return false so scrolling still works. Others claim ACTION_DOWN when not clickable, so later
     * events of the gesture arrive.
     */
    private void setupTouchListeners() {
        if (touchDetector == null) {
            final int nsize = Y.size();
            final int ssize = Z.size();
            if (TouchGuard.isTouchHookRequired() || hasTouchHandlers(nsize, ssize)) {
                if(isScrollable) {
                    flexLayout.getInteractiveView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // While event capture is active, touches are consumed and ACTION_DOWN
                            // reports through sendEvent.
                            if (TouchGuard.isEventCaptureActive()) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                                    sendEvent();
                                }
                                return true;
                            }
                            if (!hasTouchHandlers(nsize, ssize)) {
                                return false;
                            }
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                FlexContainer2.this.handleDragEvent(event);
                            }

                            if ( m_3 != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                                reportUIEvent("Touch","onTouchStart");
                            } else if ( o_2 != null && event.getAction() == MotionEvent.ACTION_UP) {
                                reportUIEvent("Touch","onTouchEnd");
                            }
                            int nsize = Y.size();
                            int ssize = Z.size();
                            for (int i=0;i<nsize;i++) {
                                SparseArray<KonyGestureController> array = (SparseArray) Y.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    GestureController controller = (GestureController) array.valueAt(j);
                                    controller.detector.onTouchEvent(event);
                                }
                            }
                            for (int i=0;i<ssize;i++) {
                                SparseArray<KonyScaleGestureController> array = (SparseArray) Z.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    com.solvavo.api.ui.x controller = (com.solvavo.api.ui.x) array.valueAt(j);
                                    controller.a.onTouchEvent(event);
                                }
                            }
                            // return false always
                            return false;
                        }
                    });
                    touchDetector = new EventListener() {
                        @Override
                        public void onMotionEvent(MotionEvent ev) {
                            FlexContainer2.this.handleDragEvent(ev);
                        }
                    };
                    flexLayout.setDragListener(touchDetector);
                } else {
                    flexLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (TouchGuard.isEventCaptureActive()) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                                    sendEvent();
                                }
                                return true;
                            }
                            if (!hasTouchHandlers(nsize, ssize)) {
                                return false;
                            }
                            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                                FlexContainer2.this.handleDragEvent(event);
                            }

                            if ( m_3 != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                                reportUIEvent("Touch","onTouchStart");
                            } else if ( o_2 != null && event.getAction() == MotionEvent.ACTION_UP) {
                                reportUIEvent("Touch","onTouchEnd");
                            }
                            int nsize = Y.size();
                            int ssize = Z.size();
                            boolean isGestureHandled = false;
                            for (int i=0;i<nsize;i++) {
                                SparseArray<KonyGestureController> array = (SparseArray) Y.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    GestureController controller = (GestureController) array.valueAt(j);
                                    if (controller.detector.onTouchEvent(event)) {
                                        isGestureHandled = true;
                                    }
                                }
                            }
                            for (int i=0;i<ssize;i++) {
                                SparseArray<KonyScaleGestureController> array = (SparseArray) Z.valueAt(i);
                                for (int j=0;j<array.size();j++) {
                                    com.solvavo.api.ui.x controller = (com.solvavo.api.ui.x) array.valueAt(j);
                                    if (controller.a.onTouchEvent(event)) {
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
                    touchDetector = new EventListener() {
                        @Override
                        public void onMotionEvent(MotionEvent ev) {
                            FlexContainer2.this.handleDragEvent(ev);
                        }
                    };
                    flexLayout.setDragListener(touchDetector);
                }
            }
        }
    }

    EventListener touchDetector = null;

    /**
     * Haptic feedback fires only when enabled and a view exists. The click callback is queued with
     * the context table as key1 when q is set.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            FlexContainer2.this.reportUIEvent("Touch" , "FlexContainer_onClick");
            LuaTable tableToBeSent = null;
            if (q != null) {
                tableToBeSent = q.buildContext(v, r, true);
            }
            if(KonyMain.B0 && AutomationState.getMode() == AutomationState.AutomationMode.RECORD) {
                HashMap<String, String> widgetType = new HashMap<>();
                widgetType.put("widgetType", "flexcontainer");
                widgetType.put("ActionType", "click");
                KonyApplication.a().a(widgetType,
                        FlexContainer2.this, tableToBeSent);
            }

            Object onclickCB;
            Message msg;
            Bundle data;
            if((onclickCB = FlexContainer2.super.getTable(ON_CLICK)) != LuaNil.nil) {
                if (FlexContainer2.this.enableHapticFeedback && FlexContainer2.this.h != null) {
                    FlexContainer2.this.h.performHapticFeedback(0);
                }
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) onclickCB;
                data = new Bundle(2);
                data.putSerializable("key0", FlexContainer2.this);
                if(tableToBeSent != null){
                    data.putSerializable("key1", tableToBeSent);
                }
                msg.setData(data);
                KonyMain.E().sendMessage(msg);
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
                    ((Function)addWidgetsCB).a(true);
                    ((Function)addWidgetsCB).execute(new Object[]{FlexContainer2.this});
                }
                masterState =  MasterState.ADDWIDGETS;
            } catch (Exception e) {
                KonyApplication.b().b(3, "LuaFlexLayout", e.getMessage());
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
                    ((Function)initCB).execute(new Object[]{FlexContainer2.this});
                }

                masterState = MasterState.INIT;
            } catch (Exception e) {
                KonyApplication.b().b(3, "LuaFlexLayout", e.getMessage());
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
                flexPreshowCB.execute(new Object[]{FlexContainer2.this});
            }
        } catch (Exception e) {
            KonyApplication.b().b(0, "LuaFlexLayout", "" + e.getMessage());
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
        data.putSerializable("key0", FlexContainer2.this);
        data.putSerializable("keepVKBOpen", true);

        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.E().sendMessage(msg);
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
        data.putSerializable("key0", FlexContainer2.this);
        data.putSerializable("hideProgress", true);
        data.putSerializable("keepVKBOpen", true);
        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.E().sendMessage(msg);
    }

    /**
     * preShow runs on the parent before its children; postShow, onHide and onDestroy run on
     * children first.
     */
    public void firePreShow(){
        runPreShow();
        for (LuaWidget child: R) {
            if (child instanceof FlexContainer2){
                ((FlexContainer2)child).firePreShow();
            }

            if (child instanceof com.solvavo.api.ui.e0) {
                ((com.solvavo.api.ui.e0)child).w();
            }
        }
    }

    public void firePostShow(){

        for (LuaWidget child: R) {
            if (child instanceof FlexContainer2){
                ((FlexContainer2)child).firePostShow();
            }
            if (child instanceof com.solvavo.api.ui.e0) {
                ((com.solvavo.api.ui.e0)child).v();
            }
        }
        runPostShow();
    }

    public void runOnDestroyAll() {
        for (LuaWidget child: R) {
            if (child instanceof FlexContainer2){
                ((FlexContainer2)child).runOnDestroyAll();
            }
            if (child instanceof com.solvavo.api.ui.e0) {
                ((com.solvavo.api.ui.e0)child).t();
            }
        }
        runOnDestroy();
    }

    public void fireOnHide(){
        for (LuaWidget child: R) {
            if (child instanceof FlexContainer2){
                ((FlexContainer2)child).fireOnHide();
            }
            if (child instanceof com.solvavo.api.ui.e0) {
                ((com.solvavo.api.ui.e0)child).u();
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
        data.putSerializable("key0", FlexContainer2.this);
        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.E().sendMessage(msg);
    }

    /**
     * Nested containers are reset first. Only containers that had addWidgets drop their children
     * and return to NONE so the callbacks can run again.
     */
    public void cleanupMaster() {
        // clean up child containers first
        for (LuaWidget widget : getChildWidgets()) {
            if (widget instanceof FlexContainer2) {
                ((FlexContainer2) widget).cleanupMaster();
            }
        }

        if (hasAddWidgets) {
            removeAllChildren();
            masterState = MasterState.NONE;
            masterChildren.clear();
        }

        Object flexController = this.getTable("_konyControllerName");
        if (flexController != LuaNil.nil) {
            WidgetFactory.releaseController(flexController);
        }
    }

    public Vector<FlexContainer2> getMasterChildren() {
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
        FlexContainer2 flexView = (FlexContainer2)params[0];
        if (flexView.getTable("_konyControllerName") == LuaNil.nil) {
            return ;
        }
        Object funName = params[1];
        Object funParams = null;
        if(params.length > 2) {
            funParams = params[2];
        }
        try{
            WidgetFactory.invokeController(funName, new Object[]{flexView.v() , funParams});
        } catch(Exception e) {
            KonyApplication.b().b(2, "LuaFlexLayout", Log.getStackTraceString(e));
        }
    }


    public enum MasterState{
        NONE , ADDWIDGETS, INIT
    }

    private static final int ACTION_SCROLL_TO_EDGE = 1;
    private static final int ACTION_SCROLL_TO_PAGE = 2;
    private static final int ACTION_SCROLL_TO_WIDGET = 3;

    /**
     * On a position change, each direct child in R reports its on-screen location.
     */
    FlexContainer3.PositionListener scrollLocationListener = new FlexContainer3.PositionListener() {

        @Override
        public void onPositionChanged() {
            int childCnt = R.size();
            for(int i = 0; i < childCnt; i++){
                LuaWidget widget = R.get(i);
                raiseWidgetScrollLocationOnScreen(widget);
            }
        }
    };

    private void applyRippleBackground(LuaTable param) {
        RippleBackground rippleBkgnd = null;
        if (param != null) {
            rippleBkgnd = RippleBackground.create(param.map, this);
        }
        flexLayout.setRippleBackground(rippleBkgnd);
        if(e_2 == KONY_WIDGET_RESTORE) {
            flexLayout.applySkin2();
        }
    }

    @Override
    public boolean canPropagateChildrenToParent() {
        if (isMaster) {
            KonyApplication.b().b(0, "LuaFlexLayout", "widgetId = " + this.getID() + "canPropagateChildrentoParent = false");
            return false;
        }

		return true;
	}
    
    public FlexContainer3 getFlexLayout() {
        return flexLayout;
    }

    ScrollEventsListener scrollEventListener = new ScrollEventsListener() {
        @Override
        public void onReachingBeginning() {
           Object param;
            if ((param=FlexContainer2.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_REACHING_BEGINING)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", FlexContainer2.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.E().sendMessage(msg);
                }
            }
        }

        @Override
        public void onReachingEnd() {
            Object param;
            if ((param=FlexContainer2.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_REACHING_END)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", FlexContainer2.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.E().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPull() {
            Object param;
            if ((param=FlexContainer2.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_PULL)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", FlexContainer2.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.E().sendMessage(msg);
                }
            }
        }

        @Override
        public void onPush() {
            Object param;
            if ((param=FlexContainer2.this.getTable(SCROLLING_EVENTS)) != LuaNil.nil) {
                Object callback;
                if ((callback = ((LuaTable) param).getTable(ON_PUSH)) != LuaNil.nil) {
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", FlexContainer2.this);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.E().sendMessage(msg);
                }
            }
        }

        @Override
        public void onScrollSettled() {

        }

        @Override
        public boolean isReachingBeginningEnabled() {
            return hasOnReachingBegin;
        }

        @Override
        public boolean isReachingEndEnabled() {
            return hasOnReachingEnd;
        }

        @Override
        public boolean isPullEnabled() {
            return hasOnPull;
        }

        @Override
        public boolean isPushEnabled() {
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
        return CommonUtil.a(new String[] { ON_CLICK }, super.getWidgetDefaultEvents());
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
        flexLayout.setFlexPadding(paddingValues);
    }

    @Override
    public void setChildOfModelContainer(boolean flag){
        isChildOfModal = flag;
        if (flexLayout != null) {
            flexLayout.setAccessibilityAllowed(flag);
        }
    }

    /**
     * This applies depth-first to all descendants through R.
     */
    public void setModalRecursive(FlexContainer2 modalWidget, boolean flag){
        int childCount  = modalWidget.R.size();
        if (childCount > 0){
            for (int i = 0; i < childCount ; i++) {
                LuaWidget childwidget = modalWidget.R.get(i);
                if ( childwidget instanceof FlexContainer2){
                    setModalRecursive((FlexContainer2)childwidget, flag);
                }
                childwidget.setChildOfModelContainer(flag);
            }
        }
    }
}
