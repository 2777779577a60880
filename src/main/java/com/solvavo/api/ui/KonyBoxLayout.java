/*
 * A LinearLayout-based container that stacks children horizontally or vertically and builds its
 * own background from a skin, an optional focus skin or a ripple. Setters such as setWidth,
 * setHeight, setAlign, setMargins and setWeight edit a private LayoutParams object that
 * applyLayout or refreshLayout installs on the view. The addWidget and removeWidget methods call
 * updatePercentBoxState, so a percent-box manager, when one exists, can recompute after every
 * child change. Touch events are fanned out to gesture and scale-gesture detectors registered per
 * group id. A horizontal box resizes its flex-layout children from an idle handler after each size
 * change, and context menu clicks are matched back to items by the hash of their ids.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.StandardLib;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.lollipop.RippleBackground;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.ImageDownloadAsyncTask;
import com.solvavo.api.util.onImageDownloadStatusListener;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

/**
 * This class is used as boxlayout widget across kony. This layout is <br>
 * used as container which accomodates children and allows us to specify <br>
 * position and/ or virtual alignment.
 */
public class KonyBoxLayout extends LinearLayout implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, IKonyWidget {

    /**
     * These values equal LinearLayout.HORIZONTAL (0) and LinearLayout.VERTICAL (1), so
     * setOrientation can hand them straight to the superclass.
     */
    public static int KONY_BOX_HORIZONTAL = 0;
    public static int KONY_BOX_VERTICAL = 1;

    /**
     * Raw gravity values that setDirection passes to setGravity, so they position the children
     * inside this box.
     */
    public static int KONY_BOX_DIRECTION_LEFT = 3;   //Gravity.LEFT;   
    public static int KONY_BOX_DIRECTION_RIGHT = 5;   //Gravity.RIGHT;  
    public static int KONY_BOX_DIRECTION_CENTER = 17; //Gravity.CENTER; 

    /**
     * Each position combines one vertical and one horizontal gravity flag, the form setAlign
     * writes into layoutParams.gravity to place this box within its parent.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    private static final String LOG_TAG = "KonyBoxLayout";

    /**
     * When set and it yields a drawable, applySkin uses it and returns early, ignoring both skin
     * drawables.
     */
    private RippleBackground rippleBackground;

    /**
     * Both skins are kept so handleOrientationChange can rebuild the drawables from them.
     */
    private KonySkin skin = null;
    private KonySkin focusSkin = null;

    // To check whether box layout has percent which follow the percent width of its parent strictly
    public boolean bPercBox;
    /**
     * Created only by isPercentBox(true) when the application behavior flag is also true; while it
     * is null, updatePercentBoxState does nothing.
     */
    public KonyPercentBoxManager boxManager;

    public int child_spacing = 0;
    /**
     * Starts as fill-parent width and wrap-content height. Setters change this object, and
     * applyLayout hands it to the view. After that the view holds this same instance, so later
     * edits take effect on the next layout pass.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Null until setPadding is called; applySkin reads it but setPadding alone never changes the
     * view.
     */
    private Rect padding = null;

    /**
     * Kept so cleanup can cancel a background-image download started by setSkin.
     */
    private ImageDownloadAsyncTask imageDownloadTask;
    private Drawable backgroundDrawable;
    private Drawable focusDrawable;
    public String viewID;

    private GestureDetector gestureDetector;
    private boolean appHeaderOrFooter;

    /**
     * Outer key is the caller's group id; inner key is a per-group sequence number assigned by
     * setKonyGestureDetector.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();

    public float formRelativeWeight;
    /*
     * Once the message queue is idle, the KonyFlexLayout children are forced to draw
     * by calling adjustHeight with the measured height of this layout.
     */
    public MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            int measuredHeight = getMeasuredHeight();

            if (measuredHeight <= 0)
                return false;

            int layoutHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
            View v;
            for (int childCount = 0; childCount < getChildCount(); childCount++) {
                v = getChildAt(childCount);
                if (v instanceof KonyFlexLayout) {
                    ((KonyFlexLayout) v).adjustHeight(layoutHeight);
                }
                if (v instanceof LinearLayout) {

                }
            }
            return false;
        }
    };

    /**
     * Posted by setHeight and setWidth so that requestLayout runs as a later message on the view's
     * thread, after the current work.
     */
    public Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };
    /**
     * Once true, applyLayout returns immediately; refreshLayout is the path for applying later
     * changes.
     */
    public boolean layoutApplied = false;
    private boolean header = false;
    private boolean footer = false;
    private Vector<KonyMenuItem> contextMenuItems = null;
    private KonyMenuItemListener contextMenuListener = null;
    /**
     * Scaled touch slop from ViewConfiguration; a move larger than this on either axis makes
     * onInterceptTouchEvent claim the gesture.
     */
    private int touchSlop;
    /**
     * Updated on every down and move, so each move compares against the previous event, not the
     * first touch.
     */
    private float lastTouchY;
    private float lastTouchX;

    public KonyBoxLayout(Context context) {
        super(context);

        // Baseline alignment is turned off so LinearLayout does not align children on their text
        // baselines while measuring.
        super.setBaselineAligned(false);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setDirection(KONY_BOX_DIRECTION_LEFT);

        setDrawingCacheEnabled(false);
        // Read once here because the value depends on the display density of this context.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    /**
     * ViewGroup.addView throws if the child already has a parent, so the child is removed from its
     * current parent first; this lets addWidget move a view between containers.
     */
    private void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "The child being added already has a parent so removing it");
            parent.removeView(view);
        }
    }

    public void addWidget(View view, int index) {
        detachFromParent(view);
        // An index past the end is clamped to the child count. Example: index 5 with 3 children
        // appends at position 3.
        super.addView(view, index > this.getChildCount()?this.getChildCount():index);
        updatePercentBoxState();
    }

    public void addWidget(View view) {
        detachFromParent(view);
        super.addView(view);
        updatePercentBoxState();
    }

    public void addWidget(View view, int width, int height) {
        detachFromParent(view);
        super.addView(view, width, height);
        updatePercentBoxState();
    }

    public void addWidget(View view, LayoutParams layoutParams) {
        detachFromParent(view);
        super.addView(view, layoutParams);
        updatePercentBoxState();
    }

    /**
     * Applies the skin before installing the params. Repeat calls are ignored through
     * layoutApplied.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        applySkin();
        super.setLayoutParams(layoutParams); // Make the super class
        layoutApplied = true;
    }

    /**
     * Precedence runs ripple, then focus state list, then plain background. Padding is pushed into
     * any CustomBorderDrawable first so its insets match the configured padding.
     */
    public void applySkin() {
        Drawable background = rippleBackground != null ? rippleBackground.getRippleDrawable() : null;

        if (background != null) {
            setBackgroundDrawable(background);
            if (padding != null) {
                this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
            return;
        }

        if (padding != null && focusDrawable instanceof CustomBorderDrawable) {
            ((CustomBorderDrawable) focusDrawable).adjustPadding(padding);
        }

        if (padding != null && backgroundDrawable instanceof CustomBorderDrawable) {
            ((CustomBorderDrawable)backgroundDrawable).adjustPadding(padding);
        }

        if (focusDrawable != null) {
            // Focused and pressed-enabled states are added before the enabled state because
            // StateListDrawable uses the first matching entry; otherwise a focused, enabled view
            // would always show the plain background.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(FOCUSED_STATE_SET, focusDrawable);
            sld.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
            sld.addState(ENABLED_STATE_SET, backgroundDrawable);
            setBackgroundDrawable(sld);
        } else {
            //applying latest background image and padding values
            setBackgroundDrawable(backgroundDrawable);
            if (padding != null) {
                // A border drawable reports its own padding after adjustPadding, and that value is
                // used in place of the raw Rect.
                if (backgroundDrawable instanceof CustomBorderDrawable) {
                    Rect _padding = new Rect();
                    ((CustomBorderDrawable) backgroundDrawable).getPadding(_padding);
                    this.setPadding(_padding.left, _padding.top, _padding.right, _padding.bottom);
                } else {
                    this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                }
            }
        }

    }

    /**
     * Stops a pending background download, detaches drawable callbacks so the drawables keep no
     * reference to this view, and removes every child. The percent manager is dropped only when
     * this is a percent box.
     */
    public void cleanup() {
        if (imageDownloadTask != null) {
            imageDownloadTask.cancel(true);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
            KonySkin.cleanDrawable(backgroundDrawable);
        }

        if (focusDrawable != null) {
            focusDrawable.setCallback(null);
        }
        setBackgroundDrawable(null);
        backgroundDrawable = focusDrawable = null;
        if(bPercBox) {
            boxManager = null;
        }

        removeAllViews();
    }

    /**
     * A disabled box returns true, so the key event is consumed and never reaches the children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isEnabled())
            return super.dispatchKeyEvent(event);

        return true;
    }

    /**
     * Same rule as key events: while disabled, touches are swallowed before any child or detector
     * sees them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled())
            return super.dispatchTouchEvent(ev);

        return true;
    }

    /**
     * TODO: not clear about the usage
     */
    public void enableScrolling(boolean flag) {
    }

    public KonySkin getFocusSkin() {
        return focusSkin;
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyBoxLayout";
    }

    /**
     * A box never scrolls, so both scroll positions are reported as 0.
     */
    public int getScrollXPosition() {
        return 0;
    }

    public int getScrollYPosition() {
        return 0;
    }

    public KonySkin getSkin() {
        return skin;
    }

    public String getViewID() {
        return viewID;
    }

    public View getViewObject() {
        return this;
    }

    public View getViewToAnimate() {
        return null;
    }

    /**
     * Rebuilds both drawables from the stored skins and reapplies them, so padding and state lists
     * are recomputed for the new configuration.
     */
    public void handleOrientationChange() {
        setSkin(skin);
        setFocusSkin(focusSkin);
        applySkin();
    }

    public boolean isAppHeaderOrFooter() {
        return appHeaderOrFooter;
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * The behavior value counts as false when it is null or LuaNil; any other value is unboxed as
     * a Boolean. The manager is created only when both the state and the flag are true. Passing
     * false leaves an existing manager in place.
     */
    public void isPercentBox(boolean state){
        bPercBox = state;
        Object adhereStrictlyBq = StandardLib.getApplicationBehavior("adherePercentageStrictly");
        boolean adhereStrictly = adhereStrictlyBq!=null && adhereStrictlyBq!=LuaNil.nil?(boolean)adhereStrictlyBq:false;
        if(bPercBox && adhereStrictly) {
            boxManager = new KonyPercentBoxManager(this);
        }
    }

    public boolean isPercentBox(){
        return bPercBox;
    }

    /**
     * Nothing is added when no items are set or the menu already has entries. Disabled items are
     * skipped. Each entry's id is the hash of the item's id string, which onMenuItemClick matches
     * against.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuItems == null || menu.size() > 0) {
            return;
        }

        for (KonyMenuItem item : contextMenuItems) {
            if (!item.isEnabled()) {
                continue;
            }
            menu.add(Menu.NONE, item.getId().hashCode(), 0, item.getTitle()).setOnMenuItemClickListener(this);
        }
    }

    /**
     * The detector logic runs only when at least one group of ordinary gesture detectors exists;
     * scale detectors alone never enter this branch. On down, detectors see the event. A move
     * beyond the slop claims the gesture. On up or cancel, detectors receive a cancelled copy.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        int gDCount = gestureDetectors.size();
        int scaleGDCount = scaleGestureDetectors.size();

        consumed = super.onInterceptTouchEvent(ev);
		
		/*  Handling drags,gestures and pinchtopixel action on touch point exists on a KonyBoxLayout.
		 *  This would deliver the same TouchEvent point which was diliverd to its parent OnInterceptTouchEvent
		 */
        int  action = ev.getAction();
        if (gDCount > 0) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "onInterceptTouchEvent Action is--------" + action  + "x " + ev.getX() + "y " + ev.getY());

            float currentMotionY = ev.getY();
            final float x = ev.getX();
            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastTouchY = currentMotionY;
                    lastTouchX = x;

                    if (gDCount > 0 || scaleGDCount > 0) {
                        /* Setting the event that would be duplicated and delivered
                         * to the respective gesturedetector object */
                        MotionEvent targetMotionEvent = ev;
                        SparseArray<GestureDetector> lGestureDetectors;
                        SparseArray<ScaleGestureDetector> lScaleGestureDetectors;

                        for (int i = 0; i < gDCount; i++) {
                            lGestureDetectors = gestureDetectors.valueAt(i);

                            for (int j = 0; j < lGestureDetectors.size(); j++) {
                                lGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                            }

                        }

                        for (int i = 0; i < scaleGDCount; i++) {
                            lScaleGestureDetectors = scaleGestureDetectors.valueAt(i);

                            for (int j = 0; j < lScaleGestureDetectors.size(); j++) {
                                lScaleGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                            }

                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int yDiff = (int) Math.abs(currentMotionY - lastTouchY);
                    int xDiff = (int) Math.abs(x - lastTouchX);

                    lastTouchY = currentMotionY;
                    lastTouchX = x;

                    // Example: slop 8 and a vertical move of 12 px gives yDiff 12, so the parent
                    // is told not to intercept and true routes the rest of the gesture to this
                    // box's onTouchEvent.
                    if (yDiff <= touchSlop && xDiff <= touchSlop) {
                        break;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // A copy with the action changed to cancel is used, so the detectors reset
                    // instead of reporting a tap from an up seen during interception.
                    MotionEvent targetMotionEvent = MotionEvent.obtain(ev);
                    targetMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    if (gDCount > 0 || scaleGDCount > 0) {
                        /* Setting the event that would be duplicated and delivered
                         * to the respective gesturedetector object */
                        SparseArray<GestureDetector> lGestureDetectors;
                        SparseArray<ScaleGestureDetector> lScaleGestureDetectors;

                        for (int i = 0; i < gDCount; i++) {
                            lGestureDetectors = gestureDetectors.valueAt(i);

                            for (int j = 0; j < lGestureDetectors.size(); j++) {
                                lGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                            }

                        }

                        for (int i = 0; i < scaleGDCount; i++) {
                            lScaleGestureDetectors = scaleGestureDetectors.valueAt(i);

                            for (int j = 0; j < lScaleGestureDetectors.size(); j++) {
                                lScaleGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                            }

                        }
                    }
                    break;
                default:
            }
        }
        return consumed;
    }

    /**
     * Returns true for the first item whose id hash equals the menu item id; if two ids share a
     * hash, the earlier one in the vector wins.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (contextMenuListener != null && contextMenuItems != null) {
            for (KonyMenuItem kmi : contextMenuItems) {
                if (item.getItemId() == kmi.getId().hashCode()) {
                    contextMenuListener.onClickKonyMenuItem(kmi);
                    return true;
                }
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only horizontal boxes resize flex children. Removing before adding keeps at most one
        // registration of the idle handler, and a thread without a Looper skips it.
        if (getOrientation() == HORIZONTAL) {
            MessageQueue myMessageQueue = null;
            Looper looper = Looper.myLooper();
            if (looper != null)
                myMessageQueue = Looper.myQueue();

            if (myMessageQueue != null) {
                myMessageQueue.removeIdleHandler(idleHandler);
                myMessageQueue.addIdleHandler(idleHandler);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        boolean res = true;

        int gDCount = gestureDetectors.size();
        int scaleGDCount = scaleGestureDetectors.size();

        // Every detector receives the event, with no short-circuit, and the event counts as
        // consumed if any one returns true.
        if (gDCount > 0 || scaleGDCount > 0) {
            /* Setting the event that would be duplicated and delivered
             * to the respective gesturedetector object */
            MotionEvent targetMotionEvent = event;
            SparseArray<GestureDetector> lGestureDetectors;
            SparseArray<ScaleGestureDetector> lScaleGestureDetectors;
            boolean res1;

            for (int i = 0; i < gDCount; i++) {
                lGestureDetectors = gestureDetectors.valueAt(i);

                for (int j = 0; j < lGestureDetectors.size(); j++) {
                    res1 = lGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                    consumed = res1 ? true : consumed;
                }

            }

            for (int i = 0; i < scaleGDCount; i++) {
                lScaleGestureDetectors = scaleGestureDetectors.valueAt(i);

                for (int j = 0; j < lScaleGestureDetectors.size(); j++) {
                    res1 = lScaleGestureDetectors.valueAt(j).onTouchEvent(targetMotionEvent);
                    consumed = res1 ? true : consumed;
                }

            }


            // When a detector consumed an up, the event's action is rewritten to cancel before the
            // superclass sees it, so the view clears its pressed state without performing a click.
            // An unconsumed event goes through normally.
            if (consumed && (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(event);
            } else if (!consumed) {
                super.onTouchEvent(event);
            }
            // Returns true whenever detectors exist, so this box keeps receiving the rest of each
            // gesture.
            return res;
        } else {
            return super.onTouchEvent(event);
        }

    }

    /**
     * Reapplies the skin, then sets the current params again so the view is laid out anew without
     * resetting position values set elsewhere.
     */
    public void refreshLayout() {
        applySkin();
        //Setting the Existing layout params back, so as to retain the previously set position/location etc.
        ViewGroup.LayoutParams existingLayoutParams = getLayoutParams();
        if (existingLayoutParams != null) {
            super.setLayoutParams(existingLayoutParams);
        }
    }

    /**
     * SparseArray.indexOfValue compares by reference, so only this exact detector instance is
     * removed. An emptied group is dropped so the touch handlers count only non-empty groups.
     */
    public void removeKonyGestureDetector(GestureDetector detector, int groupId) {
        SparseArray<GestureDetector> lGestureDetectors = gestureDetectors.get(groupId);

        if (lGestureDetectors != null) {
            int pos = lGestureDetectors.indexOfValue(detector);
            if (pos >= 0) {
                lGestureDetectors.removeAt(pos);
            }
            if (lGestureDetectors.size() == 0) {
                gestureDetectors.remove(groupId);
            }
        }

    }

    public void removeKonyScaleGestureDetector(ScaleGestureDetector detector, int groupId) {
        SparseArray<ScaleGestureDetector> lScalerGestureDetectors = scaleGestureDetectors.get(groupId);

        if (lScalerGestureDetectors != null) {
            int pos = lScalerGestureDetectors.indexOfValue(detector);
            if (pos >= 0) {
                lScalerGestureDetectors.removeAt(pos);
            }

            if (lScalerGestureDetectors.size() == 0) {
                scaleGestureDetectors.remove(groupId);
            }
        }

    }

    /**
     * Unlike addWidget, this works only on direct children; the percent manager recomputes
     * afterwards.
     */
    public void removeWidget(View view) {

        super.removeView(view);
        updatePercentBoxState();
    }

    public void scrollToBeginning(int animate) {
    }

    public void scrollToEnd(int animate) {
    }

    public void scrollToWidget(View widget) {

    }

    /**
     * Nothing happens at SDK version 3 or lower. A non-null hint sets the content description. On
     * version 16 or higher, it marks the view important for accessibility and stops there; lower
     * versions make the view focusable instead. A null hint on version 16 or higher marks the view
     * not important and keeps the old description. Lower versions clear the description and make
     * the view unfocusable.
     */
    public void setAccessibilityHint(String value) {
        if(KonyMain.mSDKVersion > 3) {
            if(value != null) {
                setContentDescription(value);
                if(KonyMain.mSDKVersion >= 16) {
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if(KonyMain.mSDKVersion >= 16) {
                    return;
                }
                this.setFocusable(true);
            } else {
                if(KonyMain.mSDKVersion >= 16) {
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if(KonyMain.mSDKVersion >= 16) {
                        return;
                    }
                    this.setFocusable(false);
                } else {
                    setContentDescription("");
                    if(KonyMain.mSDKVersion >= 16) {
                        return;
                    }
                    this.setFocusable(false);
                }
            }
        }
    }

    /**
     * Sets the layout gravity this box uses inside its parent; the gravity of its own children
     * comes from setDirection.
     */
    public void setAlign(int alignment) {
        layoutParams.gravity = alignment;
    }

    public void setAsFooter(boolean isFooter) {
        footer = isFooter;
    }

    public void setAsHeader(boolean isHeader) {
        header = isHeader;
    }

    /**
     * A null vector leaves any installed listener in place; onCreateContextMenu then returns
     * without adding entries.
     */
    public void setContextMenuItems(Vector<KonyMenuItem> menuItems) {
        this.contextMenuItems = menuItems;

        if (menuItems != null)
            this.setOnCreateContextMenuListener(this);

    }

    public void setContextMenuListener(KonyMenuItemListener l) {
        this.contextMenuListener = l;
    }

    public void setCustomScrollEventListener(IOnKonyPullPushEventsListener listener) {
    }

    public void setDirection(int direction) {
        super.setGravity(direction);
    }


    public void setFadingEdgelength(int adjustableOffset) {
    }

    /**
     * A focus skin makes the box focusable so the focused state in applySkin's state list can
     * occur. Clearing it does not undo focusability.
     */
    public void setFocusSkin(KonySkin focusSkin) {

        this.focusSkin = focusSkin;
        if (focusSkin != null) {
            focusDrawable = focusSkin.generateCustomDrawable();
            if (focusDrawable instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable) focusDrawable).enablePadding(true);
            }
            setFocusable(true);
        } else {
            focusDrawable = null;
        }

    }

    public void setFooterOverlap(boolean hasOverlap) {
    }

    /**
     * This is used to set the proportional widht of the box layout
     * @param relativeWeight
     */
    public void setFormRelativeWeight(float relativeWeight) {
        formRelativeWeight = relativeWeight;
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    public void setGrabTouchEvents(boolean isGrab) {
    }

    public void setHeaderOverlap(boolean hasOverlap) {
    }

    /**
     * The new height is applied right away through refreshLayout, and requestLayout is posted as
     * well.
     */
    public void setHeight(int height) {

        layoutParams.height = height;
        this.refreshLayout();
        this.post(layoutRunnable);
    }

    public void setHeightReference(int height) {
    }

    public void setHighLightOnParentState(boolean toSelect) {
        setDuplicateParentStateEnabled(toSelect);
    }

    public void setIsAppHeaderOrFooter(boolean header) {
        appHeaderOrFooter = header;
    }

    /**
     * Example: an empty group stores the first detector under key 0. With keys 0, 1 and 2,
     * removing 1 leaves 0 and 2, so the next detector gets key 3. SparseArray keeps keys sorted,
     * so keyAt of the last index is the highest key.
     */
    public void setKonyGestureDetector(GestureDetector detector, int groupId) {
        SparseArray<GestureDetector> lGestureDetectors;
        if (gestureDetectors.indexOfKey(groupId) < 0) {
            lGestureDetectors = new SparseArray<GestureDetector>();
        } else {
            lGestureDetectors = gestureDetectors.get(groupId);
        }

        // The new detector is keyed one past the highest key in the group, so a later add never
        // reuses the key of a detector that is still registered.
        lGestureDetectors.put(lGestureDetectors.size() == 0 ? 0 : lGestureDetectors.keyAt(lGestureDetectors.size() - 1) + 1, detector);
        gestureDetectors.put(groupId, lGestureDetectors);
    }

    public void setKonyScaleGestureDetector(ScaleGestureDetector detector, int groupId) {
        SparseArray<ScaleGestureDetector> lScalerGestureDetectors;
        if (scaleGestureDetectors.indexOfKey(groupId) < 0) {
            lScalerGestureDetectors = new SparseArray<ScaleGestureDetector>();
        } else {
            lScalerGestureDetectors = scaleGestureDetectors.get(groupId);
        }
        // Same keying as setKonyGestureDetector: 0 for an empty group, otherwise one past the
        // highest key.
        lScalerGestureDetectors.put(lScalerGestureDetectors.size() == 0 ? 0 : lScalerGestureDetectors.keyAt(lScalerGestureDetectors.size() - 1) + 1, detector);
        // Forming Gesture lists on per-group-id basis.
        scaleGestureDetectors.put(groupId, lScalerGestureDetectors);
    }

    /**
     * The array order is left, top, right, bottom; it must hold at least four values or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setMargins(int[] margins) {
        layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    /**
     * Only 0 gives a horizontal box; any other value, such as 1 or 7, gives vertical. The vertical
     * case also forces top gravity, replacing any gravity set earlier by setDirection.
     */
    @Override
    public void setOrientation(int orientation) {
        if (orientation == KONY_BOX_HORIZONTAL) {
            super.setOrientation(orientation);
        } else {
            super.setOrientation(KONY_BOX_VERTICAL);
            super.setGravity(Gravity.TOP);
        }
    }

    /**
     * Only records the values in left, top, right, bottom order; the view's padding changes on the
     * next applySkin.
     */
    public void setPadding(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
    }

    /**
     * TODO: not clear about the usage
     */
    public void setPagingEnabled(boolean isScrollPagingEnabled) {
    }

    public void setRippleBackground(RippleBackground rippleBg) {
        rippleBackground = rippleBg;
    }

    public void setScrollBarVisibility(boolean flag) {
    }

    public void setScrollDirection(int direction) {
    }

    /**
     * TODO: not clear about the usage
     */
    public void setScrollXY(int newScrollX, int newScrollY) {
    }

    /**
     * When the skin yields no drawable but names a network image, the download runs in the
     * background and backgroundDrawable stays null until it succeeds. Success stores the
     * downloaded drawable and reapplies the skin.
     */
    public void setSkin(KonySkin skin) {

        this.skin = skin;
        if (skin != null) {
            backgroundDrawable = skin.generateCustomDrawable();
            if (backgroundDrawable == null && skin.isNetworkBackgroundImage()) {
                imageDownloadTask = new ImageDownloadAsyncTask(skin.getBackgroundImageFileName());
                imageDownloadTask.setCallbacks(new onImageDownloadStatusListener() {
                    @Override
                    public void onDownloadCancelled(String url) {
                    }

                    @Override
                    public void onDownloadStart(String url) {
                    }

                    @Override
                    public void onDownloadSuccess(String url, Drawable drawable) {
                        backgroundDrawable = drawable;
                        applySkin();
                    }
                });
                imageDownloadTask.execute(new String[0]);
            } else if (backgroundDrawable instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable) backgroundDrawable).enablePadding(true);
            }
        } else {
            backgroundDrawable = null;
        }
    }

    public void setSpacing(int dim) {
    }

    /**
     * Expanding fills the parent's height; otherwise the height wraps the content. Like the other
     * setters, this takes effect once the params are laid out.
     */
    public void setVExpand(boolean isExpandable) {
        layoutParams.height = isExpandable ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;

    }

    /**
     * False maps to GONE, not INVISIBLE, so a hidden box takes no space in its parent.
     */
    public void setVisibility(boolean status) {

        super.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * A zero width with a weight lets a horizontal parent share the leftover width by weight.
     * Example: weights 1 and 3 split it 25% and 75%.
     */
    public void setWeight(float weight) {
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    public void setWidgetVisibility(int Visibilty) {
        super.setVisibility(Visibilty);
    }

    public void setWidth(float width) {
    }

    public void setWidth(int width) {

        layoutParams.width = width;
        this.post(layoutRunnable);
    }

    /**
     * when user wants to set the fading edges of the boxlayout
     */
    public void showFadingEdges(boolean doShow) {
    }

    /**
     * Called after every add or remove so a strict percent box can recompute; without a manager it
     * does nothing.
     */
    public void updatePercentBoxState() {
        if (boxManager != null)
            boxManager.updateBoxState();
    }
}
