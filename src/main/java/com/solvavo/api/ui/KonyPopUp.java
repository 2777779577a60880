/*
 * Shows a floating popup window made of a title bar, a header, a body and a footer stacked in a
 * RelativeLayout, with the body inside a scroll view unless scrolling is turned off. Callers build
 * it, give it a parent view through setParent, optionally set a skin, anchor, size and animation,
 * then call show. show applies padding and skin, runs measurePopup to compute position and size
 * from the anchor, the parent's screen location and the display bounds, and pushes the result with
 * update. The geometry fields and the modal, focus, touch and dim settings are shared state read
 * again on every update, which from API 23 also rewrites the window flags through refreshWindow.
 * Dismissal comes from dismiss, from a back-key release more than 500 ms after show, or from an
 * outside touch on a non-modal popup.
 */
package com.solvavo.api.ui;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

@SuppressWarnings("deprecation")
public class KonyPopUp extends PopupWindow implements IKonyWidget {
    public static final String TAG = "KonyPopup";

    /**
     * Anchor codes for setAnchor. measurePopup handles TOP_LEFT, TOP_RIGHT, MIDDLE_CENTER,
     * BOTTOM_LEFT, BOTTOM_RIGHT, ABOVE and TOP_OUTERLEFT. Any other value leaves popupX and popupY
     * as they were from the previous measure.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = 0x1;
    public static final int KONY_WIDGET_POS_TOP_CENTER = 0x2;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = 0x3;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = 0x4;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = 0x5;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = 0x6;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = 0x7;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = 0x8;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = 0x9;

    public static final int KONY_WIDGET_POS_ABOVE = 0xa;
    public static final int KONY_WIDGET_POS_TOP_OUTERLEFT = 0xb;

    public static final int WINDOW_SOFTINPUT_MODE_RESIZE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    public static final int WINDOW_SOFTINPUT_MODE_PAN = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    public static final int WINDOW_SOFTINPUT_FORWARD_NAVIGATION = 256;

    /**
     * View ids used as RelativeLayout rule targets: the header sits below the title id, and the
     * scroll sits below the header id and above the footer id, so these ids must stay distinct
     * inside popupLayout.
     */
    public static final int TITLE_LAYOUT_ID = 1;
    public static final int HEADER_LAYOUT_ID = 3;
    public static final int FOOTER_LAYOUT_ID = 4;
    public static final int SCROLL_LAYOUT_ID = 5;

    private Context					    context;
    private RelativeLayout				popupLayout;
    public  LinearLayout				headerLayout;
    public  LinearLayout				footerLayout;
    private LinearLayout				titleLayout;
    private LinearLayout				contentLayout;

    private String						title;
    private TextView					titleView;

    public ProgressBar progressview;
    private KonySkin					skin;
    private Drawable					titleBackgroundDrawable;
    private Drawable 					backgroundDrawable;
    private KonySkin					titleSkin;
    /**
     * Shared by scroll and, when scrolling is off, by contentLayout, so the body keeps its slot
     * between header and footer whichever view holds it.
     */
    private RelativeLayout.LayoutParams scrollParams;
    /**
     * Extra padding from setPadding in left, top, right, bottom order; applyScrollPadding adds the
     * skin border width to each side.
     */
    private Rect						padding = new Rect(0, 0, 0, 0);
    /**
     * Screen position and size written by measurePopup and passed to update. They persist between
     * measures, so an anchor that matches no case reuses the previous position.
     */
    public  int                         popupX;
    public  int                         popupY;
    public  int                         popupWidth;
    public  int                         popupHeight;

    /**
     * Passed to the window in show through reflection; measurePopup also uses it to pick the
     * layout mode and the height and overflow rules.
     */
    private int							softInputMode = WINDOW_SOFTINPUT_MODE_RESIZE;
    /**
     * When true on API 17 and above, getDisplayHeight uses the real display size instead of the
     * metrics height.
     */
    private boolean						respectDisplayRealSize;

    /**
     * Set by setParent. show returns early without it, and measurePopup and the pre-draw listener
     * read its size, location and tree observer.
     */
    private View parentView;
    /**
     * True when the parent is the current form's view or setParent got null. It switches
     * MIDDLE_CENTER to display centering, skips the pan-mode height rules and caps overflow height
     * at the parent's height.
     */
    private boolean parentAttached;

    /**
     * When set, the window gets FLAG_NOT_TOUCHABLE, show turns touch off, and a back press may
     * dismiss even a modal popup.
     */
    private boolean 					backgroundEvents;

    /**
     * Set in measurePopup when popupY lands inside the display; the shown code never sets it back
     * to false.
     */
    private boolean 					fitsHeight = false;

    /**
     * Specifies whether the popup window is "full screen". This is always computing
     * the window height depending on the screen dimensions.
     */
    private boolean						fullScreen;

    /**
     * Whether contentLayout lives inside scroll; enableScrolling keeps the view tree in step with
     * this flag and measurePopup reads it when summing heights.
     */
    private boolean 					scrollEnabled = true;

    /**
     * With modal false, adds FLAG_NOT_TOUCH_MODAL so touches outside the popup reach the windows
     * behind it.
     */
    private boolean						propagateTouches;

    /**
     * A modal popup ignores outside touches and, unless backgroundEvents is set, the back key.
     */
    private boolean						modal;

    /**
     * Selectors for setPopupAnimation: the OUT value picks or stores the out style, any other
     * value the in style.
     */
    public static int KONY_POPUP_IN_TRANSITION_TYPE = 1;
    public static int KONY_POPUP_OUT_TRANSITION_TYPE = 2;


    /**
     * Animation kinds resolved to styles in setPopupAnimation(int, int). NONE and unknown values
     * match no case, so the stored styles stay unchanged.
     */
    public static final int KONY_POPUP_ANIM_NONE            = 0x0;
    public static final int KONY_POPUP_ANIM_BOTTOM_UP       = 0x1;
    public static final int KONY_POPUP_ANIM_BOTTOMLEFT_UP   = 0x2;
    public static final int KONY_POPUP_ANIM_BOTTOMRIGHT_UP  = 0x3;
    public static final int KONY_POPUP_ANIM_TOPRIGHT_DOWN   = 0x4;
    public static final int KONY_POPUP_ANIM_CENTER          = 0x5;
    public static final int KONY_POPUP_ANIM_LEFT            = 0x6;
    public static final int KONY_POPUP_ANIM_RIGHT           = 0x7;
    public static final int KONY_POPUP_ANIM_TOP_DOWN        = 0x8;

    /**
     * Fraction of the display width used as minWidth by applyContainerWeight; for example 0.8 on a
     * 1080-pixel-wide display gives 864.
     */
    public float 						containerWeight;


    /**
     * Milliseconds after show during which a back press is consumed without dismissing.
     */
    public static final int KONY_POPUP_POPUP_TIMEOUT = 500;
    /**
     * Zero lets measurePopup measure width unspecified; otherwise it is the AT_MOST width bound
     * and the content view's minimum width.
     */
    private int minWidth;
    /**
     * The default of -1 matches no anchor case in measurePopup.
     */
    private int anchor = -1;
    /**
     * True while an idle handler that removes preDrawListener is queued, so only one is queued at
     * a time.
     */
    public boolean preDrawScheduled;
    /**
     * Own showing flag, cleared on dismiss; isShowing reports it when false on API 11 and above.
     */
    private boolean showing = true;
    public static interface onDismissKonyPopUpListener{
        void onDismiss();
    }

    /**
     * Called from dismissListener after each dismissal; set through setOnDissmisCallback.
     */
    private onDismissKonyPopUpListener dismissCallback;
    public static interface onDeviceBackKonyPopUpListener {
        void onDeviceBack();
    }
    /**
     * Notified on every back-key release, before the 500 ms check decides whether to dismiss.
     */
    private onDeviceBackKonyPopUpListener deviceBackListener;

    /**
     * -1 means unset; any other value becomes the popup height in measurePopup.
     */
    private int containerHeight = -1;
    /**
     * Style ids stored by setPopupAnimation(int, int); they stay 0 until set.
     */
    private int outAnimationStyle;
    private int inAnimationStyle;
    /**
     * Focusability on API 23 and above, where applyWindowFlags reads it; below 23 setFocusable
     * forwards to the window instead.
     */
    private boolean focusable = true;

    /**
     * Builds the whole view tree once: popupLayout holds titleLayout (title text plus a hidden
     * progress spinner), headerLayout, scroll and footerLayout, with contentLayout inside scroll.
     * Outside touches are delivered so the popup can dismiss itself.
     */
    public KonyPopUp(Context context) {
        super(context);
        this.context = context;
        // Width 0 uses the explicit width from setWidth; height wraps the content.
        setLayoutMode(0, WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);

        // Build popup content layout
        {
            // This layout will hold the text view title and popup content
            // Build main popup layout
            popupLayout = new PopupLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
            popupLayout.setLayoutParams(params);

            titleLayout = new LinearLayout(context);
            titleLayout.setBackgroundColor(Color.GRAY);
            titleLayout.setGravity(Gravity.CENTER);
            params = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            titleLayout.setLayoutParams(params);
            // Target of the header's BELOW rule.
            titleLayout.setId(TITLE_LAYOUT_ID);

            titleView = new TextView(context);
            // Hidden until setTitle receives a non-null title.
            titleView.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            titleParams.topMargin = KonySkin.getScreenPixels(5);
            titleParams.bottomMargin = KonySkin.getScreenPixels(5);
            titleParams.weight = 1;
            titleView.setLayoutParams(titleParams);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleLayout.addView(titleView);

            // Public so callers can show it; it starts GONE next to the title text.
            progressview = new ProgressBar(context);
            LinearLayout.LayoutParams pbparams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            pbparams.gravity = Gravity.CENTER;

            progressview.setBackgroundColor(Color.LTGRAY);
            progressview.setIndeterminate(true);
            progressview.setMinimumWidth(KonySkin.getScreenPixels(20));
            progressview.setMinimumHeight(KonySkin.getScreenPixels(20));
            progressview.setVisibility(View.GONE);
            progressview.setLayoutParams(pbparams);

            titleLayout.addView(progressview);
            popupLayout.addView(titleLayout);

            // Pinned to the bottom and GONE until addFooter adds a box layout.
            footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setId(FOOTER_LAYOUT_ID);
            params = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerLayout.setLayoutParams(params);
            footerLayout.setVisibility(View.GONE);

            // Visible from the start, but empty until addHeader.
            headerLayout = new LinearLayout(context);
            headerLayout.setId(HEADER_LAYOUT_ID);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            params = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, TITLE_LAYOUT_ID);
            headerLayout.setLayoutParams(params);

            //the scroll that holds the popup content
            scroll = new PopupScrollView(context);

            // The scroll view sits below the header and above the footer.
            scrollParams = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            scrollParams.addRule(RelativeLayout.BELOW, HEADER_LAYOUT_ID);
            scrollParams.addRule(RelativeLayout.ABOVE, FOOTER_LAYOUT_ID);
            scroll.setLayoutParams(scrollParams);
            // Stretches contentLayout to the scroll view's height when the content is shorter.
            scroll.setFillViewport(true);
            scroll.setScrollContainer(true);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setVerticalScrollBarEnabled(true);
            scroll.setId(SCROLL_LAYOUT_ID);

            // The child order set here is kept by enableScrolling and the replace methods, which
            // reinsert at the same index.
            popupLayout.addView(headerLayout);
            popupLayout.addView(scroll);
            popupLayout.addView(footerLayout);

            // Build content layout
            contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, WRAP_CONTENT));
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            scroll.addView(contentLayout);
        }

        // Registered so every dismissal reaches dismissListener and from there the caller's
        // callback.
        setOnDismissListener(dismissListener);
        setContentView(popupLayout);

        // Default dialog animation until setPopupAnimation picks another style.
        setAnimationStyle(android.R.style.Animation_Dialog);

    }


    /**
     * Below API 23 the focusability goes to the popup window; from API 23 on it is
     * kept here and applied through the window flags.
     * @param focusable
     */
    @Override
    public void setFocusable(boolean focusable) {
        if(KonyMain.mSDKVersion < 23)
            super.setFocusable(focusable);
        else {
            // Takes effect on the next refreshWindow, which runs after each update.
            this.focusable = focusable;
        }
    }


    /**
     * Wrapper around the deprecated setWindowLayoutMode; (0, 0) makes the window use the explicit
     * size passed to update instead of wrapping content.
     */
    private void setLayoutMode(int widthSpec, int heightSpec) {
        setWindowLayoutMode(widthSpec, heightSpec);
    }

    // Applies the dim, focus and touch flags to the popup window params.
    private void applyWindowFlags(WindowManager.LayoutParams p) {
        // Flags are rebuilt from scratch: every case dims what lies behind by dimAmount, and only
        // a non-modal popup with propagateTouches lets outside touches through via
        // FLAG_NOT_TOUCH_MODAL.
        p.flags = (!modal && propagateTouches) ? (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_DIM_BEHIND) : WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = dimAmount;
        // A non-focusable popup can still work with the input method when its input method mode is
        // NEEDED, through ALT_FOCUSABLE_IM.
        if(!focusable) {
            p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if ((getInputMethodMode() == PopupWindow.INPUT_METHOD_NEEDED)) {
                p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        }
        else {
            p.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            p.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        // Applied last so a background-events popup passes every touch to the windows behind it.
        if(backgroundEvents){
            p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    /**
     * Runs only once the content view is attached. If the content is the window root, its params
     * are updated in place. Otherwise it sits in the popup's wrapper view: it is detached and
     * added to the window manager as its own window with the wrapper's params, so later refreshes
     * take the first branch.
     */
    private void refreshWindow() {
        if(getContentView().getParent() == null)
            return;
        ViewGroup.LayoutParams p = getContentView().getLayoutParams();
        if(fullScreen) {
            // Full screen always spans the display width and the height from getDisplayHeight.
            p.width = KonyMain.getActContext().getDisplayWidth();
            p.height = getDisplayHeight();
        }
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (p instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wp = (WindowManager.LayoutParams) p;
            applyWindowFlags(wp);
            mWindowManager.updateViewLayout(popupLayout, wp);
        } else {
            View attachView = (View)getContentView().getParent();
            // Move the content out of its wrapper and add it to the window manager directly.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) attachView.getLayoutParams();
            // In this branch full screen uses the size from the last measure instead of the
            // display size.
            if (fullScreen){
                params.height = popupHeight;
                params.width = popupWidth;
            }
            applyWindowFlags(params);
            ((ViewGroup) attachView).removeView(getContentView());
            mWindowManager.addView(popupLayout, params);
            // The wrapper keeps receiving touches; like PopupLayout.onTouchEvent, a down outside
            // its bounds or an outside action dismisses a non-modal popup, and both are consumed
            // even when modal.
            attachView.setOnTouchListener((new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int x = (int) motionEvent.getX();
                    final int y = (int) motionEvent.getY();

                    KonyMain.updateLastInteractionTime();

                    if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                            && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {

                        if (!modal) {
                            KonyMain.getActContext().closeVKeyBoard();
                            dismiss();
                        }
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!modal) {
                            KonyMain.getActContext().closeVKeyBoard();
							dismiss();
						}
						return true;
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Needs parentView set, since it reads the parent's size and screen location. It measures the
     * content within display bounds, settles the height from containerHeight or softInputMode,
     * places the popup by anchor relative to the parent, then clamps it to the display. The
     * results stay in popupX, popupY, popupWidth and popupHeight for update.
     */
    private void measurePopup() {
        final View contentView = getContentView();

        contentView.setMinimumWidth(minWidth);

        final int displayWidth = KonyMain.getActContext().getDisplayWidth();
        final int displayHeight = getDisplayHeight();

        int widthSpec;
        int heightSpec;

        if (fullScreen) {
            widthSpec = MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY);
        } else {
            // With minWidth 0 the width spec is UNSPECIFIED, so the content takes its natural
            // width.
            final int wspec = minWidth == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
            widthSpec = MeasureSpec.makeMeasureSpec(minWidth, wspec);
            heightSpec = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.AT_MOST);
        }

        // Parent size is read from its last measure pass, so it must have been laid out.
        final int parentWidth = parentView.getMeasuredWidth();
        final int parentHeight = parentView.getMeasuredHeight();

        contentView.measure(widthSpec, heightSpec);

        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();

        // An explicit container height always wins. Resize mode wraps content when header and
        // footer both have height and the container is at least the measured height; pan mode with
        // a non-form parent switches to the explicit size.
        if(containerHeight != -1) {
            if(softInputMode == WINDOW_SOFTINPUT_MODE_RESIZE && containerHeight >= popupHeight && headerLayout.getMeasuredHeight() > 0 && footerLayout.getMeasuredHeight() > 0) {
                setLayoutMode(0, WRAP_CONTENT);
            } else if((softInputMode == WINDOW_SOFTINPUT_MODE_PAN && !parentAttached))
                setLayoutMode(0, 0);
            popupHeight = containerHeight;
        } else {
            // Without a container height: resize mode wraps content, pan mode with a non-form
            // parent uses the explicit measured size, and any other case sums the sections, e.g.
            // title 60 + header 0 + footer 0 + body 400 = 460.
            if(softInputMode == WINDOW_SOFTINPUT_MODE_RESIZE) {
                setLayoutMode(0, WRAP_CONTENT);
            } else if(softInputMode == WINDOW_SOFTINPUT_MODE_PAN && !parentAttached)
                setLayoutMode(0, 0);
            else {
                popupHeight = titleLayout.getMeasuredHeight()
                        + headerLayout.getMeasuredHeight()
                        + footerLayout.getMeasuredHeight()
                        + (scrollEnabled ? scroll : contentLayout).getMeasuredHeight();
            }
        }

        // Parent's top-left corner in screen coordinates; every anchor is placed relative to it.
        int[] xy = new int[2];
        parentView.getLocationOnScreen(xy);

        switch (anchor) {
            case KonyPopUp.KONY_WIDGET_POS_BOTTOM_LEFT: {
                popupX = xy[0];
                popupY = parentHeight + xy[1];
                break;
            }
            // Starts at the parent's right edge, below the parent.
            case KonyPopUp.KONY_WIDGET_POS_BOTTOM_RIGHT: {
                popupX = parentWidth + xy[0];
                popupY = parentHeight + xy[1];
                break;
            }
            // A form parent centers on the display with the parent offset halved: display 1080,
            // popup 800, parent x 0 gives (1080 - 800 + 0) / 2 = 140. Other parents center over
            // the parent: parent x 100, width 600, popup 400 gives 100 + 100 = 200.
            case KonyPopUp.KONY_WIDGET_POS_MIDDLE_CENTER: {
                if(parentAttached) {
                    popupX = (displayWidth - popupWidth + xy[0]) / 2;
                    popupY = ((displayHeight - popupHeight) + xy[1]) / 2;
                } else {
                    popupX = xy[0] + (parentWidth - popupWidth) / 2;
                    popupY = xy[1] + (parentHeight - popupHeight) / 2;
                }
                break;
            }
            case KonyPopUp.KONY_WIDGET_POS_TOP_LEFT: {
                popupX = xy[0];
                popupY = xy[1];
                break;
            }
            case KonyPopUp.KONY_WIDGET_POS_TOP_RIGHT: {
                popupX = parentWidth + xy[0];
                popupY = xy[1];
                break;
            }
            // Places the popup so it ends at the parent's top edge.
            case KonyPopUp.KONY_WIDGET_POS_ABOVE: {
                popupX = xy[0];
                popupY = xy[1] -  popupHeight;
                break;
            }
            // Places the popup so it ends at the parent's left edge.
            case KonyPopUp.KONY_WIDGET_POS_TOP_OUTERLEFT: {
                popupX = xy[0] - popupWidth;
                popupY = xy[1];
                break;
            }
        }

        // A negative x snaps to 0; an x past the right edge moves the popup flush right and, if it
        // is wider than the display, trims the width and starts it at 0.
        if(popupX < 0) {
            popupX = 0;
        } else if(popupX > displayWidth) {
            popupX = displayWidth - popupWidth;
            if(popupX < 0) {
                popupWidth += popupX;
                popupX = 0;
            }
        }
        // Any remaining overflow on the right is removed by shifting left, or the popup spans the
        // whole display width if shifting would go negative. Example: display 1080, x 900, width
        // 400 gives offset 220 and x 680.
        if((popupX + popupWidth) > displayWidth) {
            int offset = popupX + popupWidth - displayWidth;
            if((popupX - offset) < 0) {
                popupX = 0;
                popupWidth = displayWidth;
            } else {
                popupX = popupX - offset;
            }
        }
        int[] formCordinates = new int[2];
        // Vertical clamping runs only when a current form exists; the form's screen top feeds the
        // pan-mode height and replaces a final y of 0.
        if(KonyMain.getActContext().getCurrentForm() != null) {
            KonyMain.getActContext().getCurrentForm().getViewObject().getLocationOnScreen(formCordinates);
            // Above the screen: a non-form parent in pan mode gets the space between the form top
            // and the parent top as its height, and y becomes 0.
            if (popupY < 0) {
                if (!parentAttached) {
                    if (softInputMode == WINDOW_SOFTINPUT_MODE_PAN) {
                        // Resize the window size if the space available to bottom or top is lesser than the popup height.
                        //Resized Height should be the difference between the popup y and the top of the screen.
                        popupHeight = xy[1] - formCordinates[1];
                    }
                }
                popupY = 0;
            } else if (popupY > displayHeight) {
                popupY = displayHeight - popupHeight;
                if (popupY < 0) {
                    popupHeight += popupY;
                    popupY = 0;
                }
            } else {
                fitsHeight = true;
            }

            // Bottom overflow. Example: display 1920, y 1700, height 400 gives offset 180 and room
            // to shift to 1520. A fitted non-form popup in pan mode shifts there for top,
            // top-right, bottom-right and outer-left anchors and otherwise shrinks to 220; every
            // other popup shifts to 1520.
            if ((popupY + popupHeight) > displayHeight) {
                int offset = popupY + popupHeight - displayHeight;
                if ((popupY - offset) >= 0) {
                    if ((popupY - offset) > 0) {
                        // Either shift the window or resize the height if the popup y position value is
                        // >= 0.
                        if (fitsHeight && !parentAttached && softInputMode == WINDOW_SOFTINPUT_MODE_PAN) {
                            setLayoutMode(0, 0);
                            if (anchor == KONY_WIDGET_POS_TOP_LEFT || anchor == KONY_WIDGET_POS_TOP_RIGHT || anchor == KONY_WIDGET_POS_BOTTOM_RIGHT || anchor == KONY_WIDGET_POS_TOP_OUTERLEFT) {
                                popupY -= offset;
                            } else {
                                popupHeight = displayHeight - popupY;
                            }
                        } else
                            popupY -= offset;
                    } else {
                        // Shifting would land exactly at 0, so apart from the fitted pan-mode case
                        // the popup keeps its y and shrinks to the space below it.
                        if (!fitsHeight || parentAttached || softInputMode != WINDOW_SOFTINPUT_MODE_PAN) {
                            popupHeight = displayHeight - popupY;
                        } else {
                            setLayoutMode(0, 0);
                            if (anchor == KONY_WIDGET_POS_TOP_LEFT || anchor == KONY_WIDGET_POS_TOP_RIGHT || anchor == KONY_WIDGET_POS_BOTTOM_RIGHT || anchor == KONY_WIDGET_POS_TOP_OUTERLEFT) {
                                popupY -= offset;
                            } else {
                                popupHeight = displayHeight - popupY;
                            }
                        }
                    }
                } else {
                    // The popup is taller than the space: it fills the whole display from y 0,
                    // except that fitted pan-mode popups on a non-form parent keep y and shrink to
                    // the space below.
                    if (!fitsHeight || parentAttached || softInputMode != WINDOW_SOFTINPUT_MODE_PAN) {
                        popupY = 0;
                        popupHeight = displayHeight;
                    } else {
                        setLayoutMode(0, 0);
                        popupHeight = displayHeight - popupY;
                    }
                }

                // In this overflow case a form-attached popup is never taller than the form view;
                // a taller one is cut to the form height and aligned to its top.
                if(parentAttached) {
                    if(popupHeight > parentHeight) {
                        popupHeight = parentHeight;
                        popupY = xy[1];
                    }
                }
            }
            // A y of 0 moves down to the form's screen top.
            if(popupY == 0)
                popupY = formCordinates[1];
        }
    }

    /**
     * Does nothing while the body has no children; otherwise redoes padding, skin and measurement
     * and forces an update with the new geometry.
     */
    public void updatePopUpOnOrientationChange() {
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }

        applyScrollPadding();
        applySkin(skin);
        measurePopup();

        update(popupX, popupY, popupWidth, popupHeight, true);
    }

    /**
     * Forwards popup dismissals to the registered callback.
     */
    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss() {

            // Below API 16 focus is cleared from the content on dismissal.
            if(KonyMain.mSDKVersion < 16) {
                getContentView().clearFocus();
            }
            if(dismissCallback != null){
                dismissCallback.onDismiss();
            }
        }
    };

    /**
     * Dim level for FLAG_DIM_BEHIND, from 0 to 1; setBlurPercent derives it.
     */
    private float dimAmount = 0.25f;

    /**
     * Returns the body layout that holds the widgets, not the window root.
     */
    public View getViewObject() {
        return contentLayout;
    }

    /**
     *  Method to invoke the popUp to be shown
     */
    public void show() {
        // Does nothing when the activity is missing or finishing, or when no parent view has been
        // set.
        KonyMain actContext = KonyMain.getActContext();
        if(actContext == null || actContext.isFinishing())
            return;
        if(parentView == null)
            return;
        // setSoftInputMode is called through reflection; any exception is logged at level 2 and
        // showing continues.
        if(KonyMain.mSDKVersion > 3) {
            try {
                Method setSoftInput = this.getClass().getMethod("setSoftInputMode",Integer.TYPE);
                setSoftInput.invoke(this, getSoftInputModeForKeyBoard());
            }catch(Exception e){
                KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            }
        }

        // Padding and skin go on before measuring so they count in the measured size.
        applyScrollPadding();
        applySkin(skin);

        measurePopup();

        // With the window background cleared, popupLayout's skin drawable is the only background.
        setBackgroundDrawable(null);

        // Shown at 0,0 first; the update below moves and sizes the window to the measured
        // geometry.
        showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        showing = true;
        if(backgroundEvents)
            setTouchable(false);
        ViewGroup.LayoutParams p = getContentView().getLayoutParams();
        // Same touch and dim rule as applyWindowFlags, written in negated form, set on the params
        // before update pushes them.
        if (p instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wp = (WindowManager.LayoutParams) p;
            wp.flags = (modal || !propagateTouches) ? (WindowManager.LayoutParams.FLAG_DIM_BEHIND):(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wp.dimAmount = dimAmount;
        }

        update(
                popupX,
                popupY,
                popupWidth,
                popupHeight,
                true);

        // Start time for the back-key check against KONY_POPUP_POPUP_TIMEOUT.
        mLastShowTimeStamp = System.currentTimeMillis();

        getContentView().clearFocus();
        // Only a non-form parent takes focus back after the content clears it.
        if(!parentAttached)
            parentView.requestFocus();
        CommonUtil.setFilterTouchesToViewWhenObscured(this);
    }

    @Override
    public void dismiss() {
        setPopupAnimation(KONY_POPUP_OUT_TRANSITION_TYPE);
        if(KonyMain.mSDKVersion > 10) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(getContentView() != null && getContentView().getParent() != null) {
                if(KonyMain.mSDKVersion >= 23) {
                    mWindowManager.removeView(popupLayout);
                }
                mWindowManager.removeView(getContentView().getRootView());
            }
            if(KonyMain.mSDKVersion < 23) {
                if(dismissListener != null) {
                    dismissListener.onDismiss();
                }
                showing = false;
            }
        }
        super.dismiss();
        if(KonyMain.mSDKVersion >= 23) {
            showing = false;
        }
    }

    /**
     * Stores the skin and builds its drawable: border below background, with the background inset
     * by the border width on every side so the border shows as a frame, e.g. a width of 2 leaves 2
     * pixels of border per edge. A null skin keeps the previous drawable; applySkin puts it on the
     * layout.
     */
    public void setSkin(KonySkin skin) {
        this.skin = skin;
        if(null != skin) {
            backgroundDrawable = skin.generateBackgroundDrawable();
            Drawable borderDrawable = this.skin.generateBorderDrawable();
            if(null != borderDrawable && null != backgroundDrawable) {
                Drawable[] drawableArray = 	new Drawable[2];
                drawableArray[0] = borderDrawable;
                drawableArray[1] = backgroundDrawable;
                LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
                layerDrawable.setLayerInset(1, this.skin.getBorderWidth(),this.skin.getBorderWidth(), this.skin.getBorderWidth(), this.skin.getBorderWidth());
                backgroundDrawable = layerDrawable;
            }
        }

    }

    /**
     * Uses the drawable built by setSkin, not the argument; with no drawable the layout background
     * is left as is.
     */
    public void applySkin(KonySkin skin) {
        if(backgroundDrawable != null)
            popupLayout.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * This initializer runs before the constructor body, which then assigns the PopupScrollView,
     * so the field is set once construction ends.
     */
    public PopupScrollView scroll = null;

    public int getChildCount() {
        if (null != contentLayout) {
            return contentLayout.getChildCount();
        } else {
            return 0;
        }
    }

    /**
     * All add and remove methods work on contentLayout, the body, never on the header or footer.
     */
    public void addWidget(View child, int width, int height){
        contentLayout.addView(child,width,height);
    }

    public void addWidgetAt(View child, int index){
        contentLayout.addView(child,index);
    }

    public void addWidget(View child, ViewGroup.LayoutParams params) {
        contentLayout.addView(child, params);
    }

    public void addWidget(View child) {
        contentLayout.addView(child);
    }

    public void addWidget(View child, int index) {
        contentLayout.addView(child,index);
    }

    public void removeWidget(View child) {
        contentLayout.removeView(child);
    }

    public void removeWidget(int index) {
        contentLayout.removeViewAt(index);
    }

    public void removeAll() {
        contentLayout.removeAllViews();
    }

    public int orientation = LinearLayout.VERTICAL;
    public void setOrientation(int orientation) {
        contentLayout.setOrientation(orientation);
    }

    /**
     * Only KonyBoxLayout children are taken; other views are ignored. The child leaves any old
     * parent first, since a view can have only one parent, then is marked as footer and the footer
     * is made visible.
     */
    public void addFooter(View child){
        if (child instanceof KonyBoxLayout) {
            final KonyBoxLayout groundLayout = (KonyBoxLayout) child;
            ViewGroup vp = (ViewGroup) groundLayout.getParent();
            if (vp != null) {
                vp.removeView(child);
            }
            groundLayout.setAsFooter(true);
            footerLayout.addView(child);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as addFooter, for the header.
     */
    public void addHeader(View child){
        if (child instanceof KonyBoxLayout) {
            final KonyBoxLayout groundLayout = (KonyBoxLayout) child;
            ViewGroup vp = (ViewGroup) groundLayout.getParent();
            if (vp != null) {
                vp.removeView(child);
            }
            groundLayout.setAsHeader(true);
            headerLayout.addView(child);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes children only; visibility is left as it is.
     */
    public void clearHeaders(){
        headerLayout.removeAllViews();
    }

    public void clearFooters(){
        footerLayout.removeAllViews();
    }

    /**
     * Sets the popup title; a null title hides the title view.
     */
    public void setTitle(String text) {
        title = text;
        if (null != text) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Copies font color, size, weight and style to the title text, clears the text's own
     * background, and puts the skin drawable (border under an inset background, as in setSkin) on
     * the whole title bar. A null skin changes nothing.
     */
    public void setTitleSkin(KonySkin sk) {
        titleSkin = sk;

        if(null != titleSkin) {
            // Initializing font styles
            titleView.setTextColor(titleSkin.getFontColor());
            // The one-argument setTextSize also uses scaled pixels, replacing the constructor's
            // 18.
            titleView.setTextSize(titleSkin.getFontSize());
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTypeface(titleSkin.getFontWeight(), titleSkin.getFontStyle());

            titleBackgroundDrawable = titleSkin.generateBackgroundDrawable();
            Drawable borderDrawable = titleSkin.generateBorderDrawable();
            if(null != borderDrawable && null != titleBackgroundDrawable) {
                Drawable[] drawableArray = 	new Drawable[2];
                drawableArray[0] = borderDrawable;
                drawableArray[1] = titleBackgroundDrawable;
                LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
                layerDrawable.setLayerInset(1, titleSkin.getBorderWidth(), titleSkin.getBorderWidth(), titleSkin.getBorderWidth(), titleSkin.getBorderWidth());
                titleBackgroundDrawable = layerDrawable;
            }
            titleLayout.setBackgroundDrawable(titleBackgroundDrawable);

        }
    }

    /**
     * Moves the body in or out of scroll at the same child index in popupLayout, so child order is
     * unchanged. When disabled the body takes scrollParams and keeps its place between header and
     * footer. A repeated value returns early; padding then moves to the view now holding the body.
     */
    public void enableScrolling(boolean enable) {
        if (scrollEnabled == enable) {
            return;
        }
        scrollEnabled = enable;
        if (enable) {
            final int childPosition = popupLayout.indexOfChild(contentLayout);
            popupLayout.removeView(contentLayout);
            scroll.addView(contentLayout);
            popupLayout.addView(scroll, childPosition);
        } else {
            final int childPosition = popupLayout.indexOfChild(scroll);
            popupLayout.removeView(scroll);
            // The body must leave scroll before it can be added to popupLayout.
            contentLayout.setLayoutParams(scrollParams);
            scroll.removeView(contentLayout);
            popupLayout.addView(contentLayout, childPosition, scrollParams);
        }
        applyScrollPadding();
    }

    /**
     * Padding goes on whichever view holds the body. Example: padding 10 per side with border
     * width 2 gives 12 per side.
     */
    public void applyScrollPadding() {
        int offset = skin != null ? skin.getBorderWidth() : 0;
        final int bottom = padding.bottom + offset;
        final int left = padding.left + offset;
        final int right = padding.right + offset;
        final int top = padding.top + offset;

        if (scrollEnabled) {
            scroll.setPadding(left, top, right, bottom);
        } else {
            contentLayout.setPadding(left, top, right, bottom);
        }
    }

    public void scrollToTop() {
        // Posted to the scroll view's queue, so it runs after work already queued there, such as a
        // pending layout.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, 0);
            }
        });
    }

    public void showTitleBar(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getPopUpView(){
        return this.getContentView();
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    /**
     * Swaps the view at the header's child index after detaching it from any old parent. The new
     * view must be a LinearLayout, as the cast at the end otherwise throws after the swap is made.
     */
    public void replaceHeaderLayout(View aView) {
        if (headerLayout == aView) {
            return;
        }
        removeFromParent(aView);

        int headerIndex = popupLayout.indexOfChild(headerLayout);
        popupLayout.removeViewAt(headerIndex);
        popupLayout.addView(aView, headerIndex);
        headerLayout = (LinearLayout) aView;
    }

    public View getFooterLayout() {
        return footerLayout;
    }

    /**
     * Same swap as replaceHeaderLayout, for the footer slot.
     */
    public void replaceFooterLayout(View aView) {
        if (footerLayout == aView) {
            return;
        }
        removeFromParent(aView);

        int footerIndex = popupLayout.indexOfChild(footerLayout);
        popupLayout.removeViewAt(footerIndex);
        popupLayout.addView(aView, footerIndex);
        footerLayout = (LinearLayout) aView;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    /**
     * Same swap as replaceHeaderLayout, for the title slot.
     */
    public void replaceTitleLayout(View aView) {
        if (titleLayout == aView) {
            return;
        }

        removeFromParent(aView);

        int titleIndex = popupLayout.indexOfChild(titleLayout);
        popupLayout.removeViewAt(titleIndex);
        popupLayout.addView(aView, titleIndex);
        titleLayout = (LinearLayout) aView;
    }

    /**
     * Empties scroll and puts the given view there as the body, detaching it from any old parent;
     * it must be a LinearLayout for the cast.
     */
    public void updateContentView(View aView) {
        if (contentLayout == aView) {
            return;
        }

        scroll.clearDisappearingChildren();
        scroll.removeAllViews();

        ViewGroup vp = (ViewGroup) aView.getParent();
        if (vp != null) {
            vp.removeView(aView);
        }

        contentLayout = (LinearLayout) aView;
        scroll.addView(aView);
    }

    /**
     * Needs at least four entries in left, top, right, bottom order; takes effect on the next
     * applyScrollPadding, which show and enableScrolling run.
     */
    public void setPadding(int[] padding) {
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
    }

    private void removeFromParent(View aView) {
        ViewGroup vp = (ViewGroup) aView.getParent();
        if (vp != null) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "The child being added already has a parent so removing it");
            vp.removeView(aView);
        }
    }

    /**
     * Sets the view the popup is positioned against. A null view attaches the popup to the current form;
     * the popup counts as attached only when its parent is the current form.
     * @param aView
     */
    public void setParent(View aView) {
        if(aView != null) {
            parentView = aView;
            if(null == KonyMain.getActContext().getCurrentForm()
                    || !aView.equals(KonyMain.getActContext().getCurrentForm().getViewObject())){
                parentAttached = false;
                return;
            }
        } else {
            // Without a current form, parentView keeps its old value and may stay null, in which
            // case show does nothing.
            if(null != KonyMain.getActContext().getCurrentForm()){
                parentView = KonyMain.getActContext().getCurrentForm().getViewObject();
            }
            // With no given parent the window uses the explicit size from update.
            setLayoutMode(0,0);
        }
        parentAttached = true;
    }

    public void invalidate() {
        // Requests both a redraw and a new layout pass of the content.
        getContentView().invalidate();
        getContentView().requestLayout();
    }

    public void setAnchor(int anchorPosition) {
        // Takes effect on the next measurePopup.
        anchor = anchorPosition;
    }

    public void setOnDissmisCallback(onDismissKonyPopUpListener callback){
        dismissCallback = callback;
    }

    public void setModalDialog(boolean modal) {
        this.modal = modal;
    }

    /**
     * Enabling makes scroll fill popupLayout, replacing its below-header and above-footer rules;
     * disabling leaves those params as they are.
     */
    public void setFullScreen(boolean full) {
        fullScreen = full;
        if (full)
            scroll.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
    }

    public void setPropagateTouchesToForm(boolean value){
        propagateTouches = value;
    }

    @Override
    public boolean isShowing(){
        // From API 11 a cleared showing flag reports not showing whatever the window says;
        // otherwise the window's own state decides.
        if(!showing && KonyMain.mSDKVersion >= 11){
            return showing;
        }else{
            return super.isShowing();
        }

    }

    public void setRespectDisplayRealSize(boolean respectRealSize){
        respectDisplayRealSize = respectRealSize;
    }

    public int getSoftInputModeForKeyBoard() {
        return softInputMode;
    }

    public void setInputModeForKeyBoard(int softInpuMode){
        softInputMode = softInpuMode;
    }

    /**
     * Measures at once, so a parent must already be set; -1 restores the normal height rules.
     */
    public void setPopupContainerHeight(int height) {
        containerHeight = height;
        measurePopup();
        update(
                popupX,
                popupY,
                popupWidth,
                popupHeight,
                true);
    }

    public void setBlurPercent(int blurPercent)
    {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "SetBlur = " + blurPercent);
        // 100 gives 0, 0 gives 1 and 75 gives 0.25; abs keeps values over 100 positive, e.g. 150
        // gives 0.5. Used on the next show or refresh.
        dimAmount = Math.abs(1-(blurPercent/100f));
    }

    public void resizePopup() {
        // Re-measures and forces an update with the new geometry.
        measurePopup();
        update(popupX,
                popupY,
                popupWidth,
                popupHeight,
                true);
    }

    public void setContainerWeight(float weight) {
        containerWeight = weight;
        applyContainerWeight();
    }

    /**
     * Uses the activity's default display width in pixels. A weight of 0 gives minWidth 0, so
     * measurePopup measures width unspecified; setWidth supplies the width that layout mode width
     * 0 uses.
     */
    public void applyContainerWeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        minWidth = (int) (displayMetrics.widthPixels * containerWeight);
        setWidth(minWidth);
    }

    // Applies the stored out animation for the out transition type, the in animation otherwise.
    public void setPopupAnimation(int transitionType) {
        int animStyle = transitionType == KONY_POPUP_OUT_TRANSITION_TYPE ? outAnimationStyle: inAnimationStyle;
        setAnimationStyle(animStyle);
        // update reapplies the window attributes so the style takes effect while shown; on API 23
        // and above it also refreshes the flags.
        update();
    }


    /**
     * CENTER uses the platform dialog animation; the other kinds look up app styles by name, which
     * give 0 when missing. Out styles are only stored for dismiss, while in styles are applied at
     * once.
     */
    public void setPopupAnimation(int atype,int pType) {
        int animStyle = -1;

        switch(atype) {
            case KONY_POPUP_ANIM_CENTER: {
                animStyle = android.R.style.Animation_Dialog;
                break;
            }
            case KONY_POPUP_ANIM_BOTTOM_UP: {
                animStyle = context.getResources().getIdentifier("SlideInUp", "style", context.getPackageName());
                break;
            }

            case KONY_POPUP_ANIM_BOTTOMLEFT_UP:{
                animStyle = context.getResources().getIdentifier("DropDownLeftUp", "style", context.getPackageName());
                break;
            }

            case KONY_POPUP_ANIM_TOP_DOWN:{
                animStyle= context.getResources().getIdentifier("SlideInDown", "style", context.getPackageName());
                break;
            }

            case KONY_POPUP_ANIM_BOTTOMRIGHT_UP:{
                animStyle = context.getResources().getIdentifier("DropDownRightUp", "style", context.getPackageName());
                break;
            }
            case KONY_POPUP_ANIM_TOPRIGHT_DOWN:{
                animStyle = context.getResources().getIdentifier("DropUpDown", "style", context.getPackageName());
                break;
            }
            case KONY_POPUP_ANIM_LEFT:{
                animStyle = context.getResources().getIdentifier("SlideInLeft", "style", context.getPackageName());
                break;
            }
            case KONY_POPUP_ANIM_RIGHT:{
                animStyle = context.getResources().getIdentifier("SlideInRight", "style", context.getPackageName());
                break;
            }
        }
        if (animStyle != -1) {
            if(pType == KONY_POPUP_OUT_TRANSITION_TYPE){
                outAnimationStyle = animStyle;
            }else{
                inAnimationStyle = animStyle;
                setAnimationStyle(animStyle);
                update();
            }
        }
    }

    /**
     * Set by show and reset to 0 after a handled back press, so later presses always pass the 500
     * ms check.
     */
    private long mLastShowTimeStamp;
    /**
     * On each pre-draw of the parent's tree, recomputes minWidth and re-lays out the popup, then
     * queues one idle handler that removes this listener when the thread's queue goes idle. The
     * handler returns false so it runs once, and returning true never cancels the draw.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            applyContainerWeight();
            updatePopUpOnOrientationChange();
            if (preDrawScheduled) {
                return true;
            }

            // schedule an idle handler to remove the listener once the predraw is done
            //Not spinning the idle handler if we already scheduled it.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (null != parentView) {
                        parentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    }
                    preDrawScheduled = false;
                    return false;
                }
            });
            preDrawScheduled = true;
            return true;
        }
    };

    /**
     * No-op without a parent, or when its tree observer is no longer alive, since adding to a dead
     * observer throws.
     */
    public void attachPreDrawListener() {
        final View aView = parentView;
        if (null == aView) {
            return;
        }
        if (aView.getViewTreeObserver().isAlive()) {
            aView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Root of the popup content; handles the back key and outside touches itself.
     */
    private class PopupLayout extends RelativeLayout {
        public PopupLayout(Context ctx) {
            super(ctx);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            // Only the release counts. deviceBackListener is notified first, then a non-modal or
            // background-events popup is dismissed if more than 500 ms have passed since show.
            // Example: shown at 1000, back at 1300 gives 300, so the press is consumed without
            // dismissing.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if(deviceBackListener != null)
                    deviceBackListener.onDeviceBack();
                long dismissTimeStamp = System.currentTimeMillis();
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " dismissTS = " + dismissTimeStamp
                        + " mLastShowTimeStamp = " + mLastShowTimeStamp
                        + " diff = " + (dismissTimeStamp-mLastShowTimeStamp));
                if ((dismissTimeStamp - mLastShowTimeStamp) > KONY_POPUP_POPUP_TIMEOUT) {
                    if (!modal || backgroundEvents) {
                        KonyMain.getActContext().closeVKeyBoard();
                        dismiss();
                    }
                    mLastShowTimeStamp = 0;
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            KonyMain.updateLastInteractionTime();

            // A down outside the view's bounds, or an outside action, dismisses a non-modal popup
            // and closes the keyboard; both are consumed even when modal.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {

                if (!modal) {
                    KonyMain.getActContext().closeVKeyBoard();
                    dismiss();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (!modal) {
                    KonyMain.getActContext().closeVKeyBoard();
                    dismiss();
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    public int getDisplayHeight() {
        // The real size is the full display; the metrics height can be smaller because it leaves
        // out system bars.
        if(respectDisplayRealSize && Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            KonyMain.getActContext().getWindowManager()
                    .getDefaultDisplay().getRealSize(point);
            return point.y;
        } else {
            DisplayMetrics disp = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager()
                    .getDefaultDisplay().getMetrics(disp);
            return disp.heightPixels;
        }
    }

    /**
     * Sums getTop up the parent chain, recursing until a parent is not a View.
     */
    private int getAbsoluteTop(View viewObj) {
        int top = viewObj.getTop();
        ViewParent parent = viewObj.getParent();
        if (parent != null && parent instanceof View) {
            top += getAbsoluteTop((View) parent);
        }
        return top;
    }

    public void setOnDeviceBackCallBack(onDeviceBackKonyPopUpListener onDeviceBackListener) {
        this.deviceBackListener = onDeviceBackListener;
    }

    public void setAccessibilityHint(String hint) {
        // A non-null hint becomes the description and, on API 16 and above, marks the layout
        // important for accessibility. A null hint clears the description below 16 and marks it
        // not important on 16 and above; at API 3 and below nothing changes.
        if(KonyMain.mSDKVersion > 3) {
            if(hint != null) {
                popupLayout.setContentDescription(hint);
                if(KonyMain.mSDKVersion < 16) {
                    return;
                }
                popupLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else if(KonyMain.mSDKVersion < 16) {
                popupLayout.setContentDescription("");
            } else
                popupLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        }
    }

    public void EnableBackgroundEventsForNonBlockUI(boolean enable){
        // Read by show and applyWindowFlags, and by the back-key handler.
        backgroundEvents = enable;
    }

    // From API 23 on, the window params are refreshed after every update.
    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        // The superclass update runs first, so the window has its new geometry before
        // refreshWindow rewrites its flags.
        super.update(x, y, width, height, force);
        if(KonyMain.mSDKVersion >= 23)
            refreshWindow();
    }

    @Override
    public void update() {
        super.update();
        if(KonyMain.mSDKVersion >= 23)
            refreshWindow();
    }

    @Override
    public String getKonyWidgetType() {
        // Fixed widget type name reported through IKonyWidget.
        return "KonyPopUp";
    }

}
