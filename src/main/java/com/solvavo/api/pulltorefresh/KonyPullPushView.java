/*
 * Wraps one scrollable child in a linear layout with a hidden header and footer, which a drag past
 * either end of the child scrolls into view; releasing the drag reports a pull or push refresh.
 * setRefreshView builds the header and footer for the chosen orientation, adds them around the
 * child and hides them with negative padding equal to their measured size. onInterceptTouchEvent
 * decides whether a drag at an end has begun, and onTouchEvent then passes positions to
 * updateScroll, which scrolls this layout and updates refreshState. On release,
 * dispatchRefreshEvents calls the listener and resetHeader scrolls back to rest.
 * setPullPushOrientation must come before setRefreshView, because the build reads the orientation
 * only once.
 */
package com.solvavo.api.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;

public class KonyPullPushView extends LinearLayout {
    /**
     * Finger travel is divided by this before it becomes scroll offset, so a 150 px drag moves the
     * layout 100 px.
     */
    private static final float DRAG_RATIO = 1.5f;
    /**
     * Combined with the other MODE values in the constructor from the header and footer flags;
     * isTopEnabled and isBottomEnabled treat MODE_NONE like MODE_BOTH.
     */
    private static final int MODE_BOTH = 3;
    private static final int MODE_BOTTOM = 2;
    private static final int MODE_NONE = 0;
    private static final int MODE_TOP = 1;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 0;
    /**
     * Values of refreshState: idle, released past the header (pull) or released past the footer
     * (push); dispatchRefreshEvents picks the listener call from it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RELEASE_PULL = 1;
    private static final int STATE_RELEASE_PUSH = 2;
    private static final String TAG = "KonyPullPushView";

    private View refreshView;
    private float touchX;
    private TextView headerText;
    private float downY;
    private ImageView footerArrow;
    private LinearLayout headerLayout;
    private int headerHeight;
    private float touchY;
    private float downX;
    private LinearLayout footerLayout;
    private int footerHeight;
    private ImageView headerArrow;
    private TextView footerText;
    /**
     * 1 while a drag at the start is running and 2 while one at the end is running; it is set when
     * onInterceptTouchEvent starts a drag and picks header or footer in updateScroll,
     * updatePullPushImage and clearArrowAnimation.
     */
    private int pullState;
    /**
     * Set only by onInterceptTouchEvent, after its null check on listener, and cleared on up,
     * cancel and resetHeader; onTouchEvent only scrolls and dispatches while it is true.
     */
    private boolean isDragging;
    private Drawable footerBackground;
    private IOnKonyPullPushEventsListener listener;
    private KonySkin footerSkin;
    private RotateAnimation arrowAnimation;
    private Drawable headerBackground;
    private int refreshState;
    private KonySkin headerSkin;
    private int orientation = ORIENTATION_VERTICAL;
    private final String pullLabel;
    private final String pushLabel;
    private final String releaseLabel;
    private String pullText;
    private String releaseToPullText;
    private String pushText;
    private String releaseToPushText;
    private Context context;
    /**
     * Minimum distance along the drag axis before a move can start a drag; it is derived in the
     * constructor.
     */
    private float dragThreshold;
    private boolean hasHeader;
    private boolean hasFooter;
    private int mode;
    private boolean animateIcons = true;
    private String pullIcon = "ic_cal_next";
    private String pushIcon = "ic_cal_prev";

    static {
        // Loads a class by name when this class is first initialized; a missing class is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Applies the params now and posts a second layout pass to the message queue, so the new size
     * is laid out again after the current pass ends.
     */
    public void setParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
        post(new Runnable() {
            @Override
            public void run() {
                KonyPullPushView.this.requestLayout();
            }
        });
    }

    boolean isTopEnabled() {
        return this.mode == MODE_TOP || this.mode == MODE_BOTH || this.mode == MODE_NONE;
    }

    boolean isBottomEnabled() {
        return this.mode == MODE_BOTTOM || this.mode == MODE_BOTH || this.mode == MODE_NONE;
    }

    /**
     * Rotates the arrow of the active side (footer when pullState is 2, header otherwise): 0 to
     * -180 degrees when the drag enters its release state and back when it returns to idle, over
     * 250 ms. setFillAfter keeps the arrow turned between calls. updateScroll calls it only on a
     * state change, so one rotation runs per crossing of the threshold.
     */
    public void updatePullPushImage() {
        if (!this.animateIcons) {
            return;
        }
        ImageView imageView;
        if (this.pullState != 2) {
            if (this.refreshState == STATE_RELEASE_PULL) {
                this.arrowAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (this.refreshState == STATE_IDLE) {
                this.arrowAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            this.arrowAnimation.setInterpolator(new LinearInterpolator());
            this.arrowAnimation.setDuration(250);
            this.arrowAnimation.setFillAfter(true);
            imageView = this.headerArrow;
        } else {
            if (this.refreshState == STATE_RELEASE_PUSH) {
                this.arrowAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (this.refreshState == STATE_IDLE) {
                this.arrowAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            this.arrowAnimation.setInterpolator(new LinearInterpolator());
            this.arrowAnimation.setDuration(250);
            this.arrowAnimation.setFillAfter(true);
            imageView = this.footerArrow;
        }
        imageView.startAnimation(this.arrowAnimation);
    }

    public KonyPullPushView(Context ctx, boolean header, boolean footer, ViewGroup.LayoutParams params) {
        super(ctx);
        this.pullLabel = "Pull to refresh";
        this.pushLabel = "Push to refresh";
        this.releaseLabel = "Release to refresh";
        this.orientation = ORIENTATION_VERTICAL;
        this.pullText = "Pull to refresh";
        this.releaseToPullText = "Release to refresh";
        this.pushText = "Push to refresh";
        this.releaseToPushText = "Release to refresh";
        this.context = ctx;
        // The scaled touch slop less 22 px; for a slop of 24 px a move of more than 2 px along the
        // main axis may start a drag.
        this.dragThreshold = (float) (ViewConfiguration.get(ctx).getScaledTouchSlop() - 22);
        this.hasHeader = header;
        this.hasFooter = footer;
        // 3 = header and footer, 1 = header only, 2 = footer only, 0 = neither
        int i = (header && footer) ? MODE_BOTH : header ? MODE_TOP : !footer ? MODE_NONE : MODE_BOTTOM;
        this.mode = i;
        // Without params the view fills its parent on both axes.
        if (params != null) {
            setLayoutParams(params);
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getRefreshView() {
        return this.refreshView;
    }

    /**
     * Builds the header and footer for the current orientation, then adds header, child and footer
     * in that order; the child gets weight 1 so it takes the space left over. The header or footer
     * is added only when its flag was set in the constructor. Each added one is measured, and its
     * size is applied as negative leading or trailing padding, so it sits just outside the visible
     * area until the layout is scrolled. For example, a 60 px header gives top padding -60.
     */
    public void setRefreshView(View refreshView) {
        this.refreshView = refreshView;
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }
        buildHeaderView();
        buildFooterView();
        int i = 0;
        int headerTopPadding = 0;
        if (this.hasHeader) {
            addView(this.headerLayout, 0);
            measureView(this.headerLayout);
            i = this.headerLayout.getMeasuredHeight();
            this.headerHeight = i;
            headerTopPadding = -i;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        addView(this.refreshView, params);
        int footerBottomMargin = 0;
        if (this.hasFooter) {
            addView(this.footerLayout, -1);
            measureView(this.footerLayout);
            i = this.footerLayout.getMeasuredHeight();
            this.footerHeight = i;
            footerBottomMargin = -i;
        }
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            setPadding(headerTopPadding, 0, footerBottomMargin, 0);
        } else {
            setPadding(0, headerTopPadding, 0, footerBottomMargin);
        }
    }

    public void setPulltoRefreshView(View view) {
    }

    public void setPushtoRefreshView(View view) {
    }

    /**
     * Takes ORIENTATION_VERTICAL or ORIENTATION_HORIZONTAL. It must be called before
     * setRefreshView, because the header, footer and padding are built for the orientation seen at
     * that time.
     */
    public void setPullPushOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * A null text falls back to the default label. A header that is already built shows the new
     * text once the next drag calls updateScroll, which rewrites the label from this field.
     */
    public void setPullToRefreshText(String text) {
        if (text == null) {
            text = "Pull to refresh";
        }
        this.pullText = text;
    }

    public void setReleaseToPullRefreshText(String text) {
        if (text == null) {
            text = "Release to refresh";
        }
        this.releaseToPullText = text;
    }

    public void setPushToRefreshText(String text) {
        if (text == null) {
            text = "Push to refresh";
        }
        this.pushText = text;
    }

    public void setReleaseToPushRefreshText(String text) {
        if (text == null) {
            text = "Release to refresh";
        }
        this.releaseToPushText = text;
    }

    /**
     * Whether the pull and push arrows turn as a drag passes the refresh point.
     */
    public void setAnimateIcons(boolean animate) {
        this.animateIcons = animate;
    }

    /**
     * The arrow image of the pull side, an image of the app's resources named with or without its
     * extension.
     */
    public void setPullToRefreshIcon(String icon) {
        // A null icon leaves the current one. Before setRefreshView only the name is stored and is
        // used when the arrow is built; afterwards an existing arrow is updated at once.
        if (icon != null) {
            this.pullIcon = icon;
            if (this.headerArrow != null) {
                this.headerArrow.setBackgroundResource(iconResource(icon));
            }
        }
    }

    public void setPushToRefreshIcon(String icon) {
        if (icon != null) {
            this.pushIcon = icon;
            if (this.footerArrow != null) {
                this.footerArrow.setBackgroundResource(iconResource(icon));
            }
        }
    }

    /**
     * Drops the extension after the last dot and looks the name up among the app's drawables, so
     * "arrow.png" becomes "arrow". A name whose only dot is at index 0 is kept whole.
     * getIdentifier returns 0 when nothing matches.
     */
    private static int iconResource(String icon) {
        int dot = icon.lastIndexOf('.');
        String name = dot > 0 ? icon.substring(0, dot) : icon;
        return KonyMain.getAppContext().getResources().getIdentifier(name, "drawable", KonyMain.getAppContext().getPackageName());
    }

    /**
     * A skin supplies the header text's background, font colour and font attributes; null restores
     * the default styling. It relies on the header being built, because updatePadding measures the
     * header layout whenever a header was requested. Padding is recomputed because the new font
     * can change the header's height.
     */
    public void setPullToRefreshSkin(KonySkin skin) {
        this.headerSkin = skin;
        if (skin != null) {
            this.headerBackground = skin.generateCustomDrawable();
            applyHeaderSkin();
        } else {
            this.headerBackground = null;
            styleTextView(this.headerText);
        }
        updatePadding();
    }

    public void setPushToRefreshSkin(KonySkin skin) {
        this.footerSkin = skin;
        if (skin != null) {
            this.footerBackground = skin.generateCustomDrawable();
            applyFooterSkin();
        } else {
            this.footerBackground = null;
            styleTextView(this.footerText);
        }
        updatePadding();
    }

    /**
     * Vertical headers are a tinted full-width row holding a centred label that starts with
     * pullText. Horizontal headers are a full-height column holding only the arrow icon, so
     * headerText stays null and the label code is skipped in that mode.
     */
    private void buildHeaderView() {
        if (this.orientation == ORIENTATION_VERTICAL) {
            this.headerLayout = new LinearLayout(this.context);
            this.headerLayout.setOrientation(LinearLayout.VERTICAL);
            this.headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout textContainer = new LinearLayout(this.context);
            textContainer.setBackgroundColor(Color.argb(255, 234, 243, 248));
            textContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.headerText = new TextView(this.context);
            LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            this.headerText.setLayoutParams(textParams);
            this.headerText.setGravity(Gravity.CENTER_HORIZONTAL);
            this.headerText.setTextColor(getResources().getColor(android.R.color.black));
            this.headerText.setText(this.pullText);
            textContainer.addView(this.headerText);
            this.headerLayout.addView(textContainer);
        } else if (this.orientation == ORIENTATION_HORIZONTAL) {
            this.headerLayout = new LinearLayout(this.context);
            this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.headerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            this.headerArrow = new ImageView(this.context);
            this.headerArrow.setBackgroundResource(iconResource(this.pullIcon));
            LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_VERTICAL;
            this.headerArrow.setLayoutParams(headerParams);
            this.headerLayout.addView(this.headerArrow);
        }
    }

    /**
     * Mirrors buildHeaderView for the trailing side, starting with pushText and pushIcon; in
     * horizontal mode footerText stays null.
     */
    private void buildFooterView() {
        if (this.orientation == ORIENTATION_VERTICAL) {
            this.footerLayout = new LinearLayout(this.context);
            this.footerLayout.setOrientation(LinearLayout.VERTICAL);
            this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout textContainer = new LinearLayout(this.context);
            textContainer.setBackgroundColor(Color.argb(255, 234, 243, 248));
            textContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.footerText = new TextView(this.context);
            LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            this.footerText.setLayoutParams(textParams);
            this.footerText.setGravity(Gravity.CENTER_HORIZONTAL);
            this.footerText.setTextColor(getResources().getColor(android.R.color.black));
            this.footerText.setText(this.pushText);
            textContainer.addView(this.footerText);
            this.footerLayout.addView(textContainer);
        } else if (this.orientation == ORIENTATION_HORIZONTAL) {
            this.footerLayout = new LinearLayout(this.context);
            this.footerLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.footerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            this.footerArrow = new ImageView(this.context);
            this.footerArrow.setBackgroundResource(iconResource(this.pushIcon));
            LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            footerParams.gravity = Gravity.CENTER_VERTICAL;
            this.footerArrow.setLayoutParams(footerParams);
            this.footerLayout.addView(this.footerArrow);
        }
    }

    /**
     * Default look used when a skin is cleared: black 14 sp normal text on the same tint as the
     * header and footer rows.
     */
    private void styleTextView(TextView tv) {
        if (tv != null) {
            tv.setTextColor(getResources().getColor(android.R.color.black));
            tv.setTextSize(14.0f);
            tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tv.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /**
     * Measures a view that may not be laid out yet. Width is measured against an unspecified
     * parent of size 0 with the view's own width rule. Height is exact when the params give a
     * positive height and unspecified otherwise, so WRAP_CONTENT rows report their natural height.
     * Missing params are treated as MATCH_PARENT by WRAP_CONTENT.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec = 0;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Re-measures the present header and footer, stores their sizes and applies them again as
     * negative padding, like the end of setRefreshView. A side that is absent contributes 0.
     */
    private void updatePadding() {
        int headerPadding = 0;
        int footerPadding = 0;
        if (this.hasHeader) {
            measureView(this.headerLayout);
            headerPadding = this.headerLayout.getMeasuredHeight();
            this.headerHeight = headerPadding;
        }
        if (this.hasFooter) {
            measureView(this.footerLayout);
            footerPadding = this.footerLayout.getMeasuredHeight();
            this.footerHeight = footerPadding;
        }
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            setPadding(-headerPadding, 0, -footerPadding, 0);
        } else {
            setPadding(0, -headerPadding, 0, -footerPadding);
        }
    }

    /**
     * With a skin drawable, the label takes the drawable, the skin's font colour and its font
     * attributes; without one, it gets the default tint. Nothing happens while headerText is null,
     * for example in horizontal mode.
     */
    private void applyHeaderSkin() {
        if (this.headerText != null) {
            if (this.headerBackground != null) {
                this.headerText.setBackgroundDrawable(this.headerBackground);
                if (this.headerSkin != null) {
                    this.headerText.setTextColor(this.headerSkin.getFontColor());
                    this.headerSkin.applyFontAttributes(this.headerText);
                    return;
                }
                return;
            }
            this.headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    private void applyFooterSkin() {
        if (this.footerText != null) {
            if (this.footerBackground != null) {
                this.footerText.setBackgroundDrawable(this.footerBackground);
                if (this.footerSkin != null) {
                    this.footerText.setTextColor(this.footerSkin.getFontColor());
                    this.footerSkin.applyFontAttributes(this.footerText);
                    return;
                }
                return;
            }
            this.footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /**
     * A plain view is at the start when its scroll offset on the active axis is 0. A vertical
     * AdapterView is at the start when its first item is visible and that item's top is not above
     * the top padding; an empty list counts as at the start. A horizontal AdapterView always
     * counts as at the start.
     */
    private boolean isAtTop() {
        if (!(this.refreshView instanceof AdapterView)) {
            return this.orientation == ORIENTATION_VERTICAL ? this.refreshView.getScrollY() == 0 : this.orientation == ORIENTATION_HORIZONTAL && this.refreshView.getScrollX() == 0;
        } else if (this.orientation == ORIENTATION_VERTICAL) {
            AdapterView<?> adapterView = (AdapterView<?>) this.refreshView;
            if (adapterView.getFirstVisiblePosition() == 0) {
                View firstChild = adapterView.getChildAt(0);
                return firstChild == null || firstChild.getTop() >= adapterView.getPaddingTop();
            }
            return false;
        } else {
            if (this.orientation == ORIENTATION_HORIZONTAL) {
                return true;
            }
            return false;
        }
    }

    /**
     * For a vertical AdapterView the check goes on only when the last visible position is at least
     * the second-to-last item, so with 10 items position 8 passes and 7 fails. It is at the end
     * when that visible child's bottom lies within the view's height. A horizontal AdapterView
     * always counts as at the end.
     */
    private boolean isAtBottom() {
        if (this.refreshView instanceof AdapterView) {
            if (this.orientation == ORIENTATION_VERTICAL) {
                AdapterView<?> adapterView = (AdapterView<?>) this.refreshView;
                int lastItemPosition = adapterView.getCount() - 1;
                int lastVisiblePosition = adapterView.getLastVisiblePosition();
                if (lastVisiblePosition < lastItemPosition - 1) {
                    return false;
                }
                View lastVisibleChild = ((ViewGroup) this.refreshView).getChildAt(lastVisiblePosition - adapterView.getFirstVisiblePosition());
                if (lastVisibleChild == null) {
                    return false;
                }
                if (lastVisibleChild.getBottom() <= this.refreshView.getHeight()) {
                    return true;
                }
                return false;
            } else if (this.orientation != ORIENTATION_HORIZONTAL) {
                return false;
            } else {
                return true;
            }
        }
        // A view that is not a ViewGroup is at the end when it cannot scroll further forward on
        // the active axis.
        if (!(this.refreshView instanceof ViewGroup)) {
            return this.orientation == ORIENTATION_VERTICAL ? !this.refreshView.canScrollVertically(1) : this.orientation == ORIENTATION_HORIZONTAL && !this.refreshView.canScrollHorizontally(1);
        }
        // A ViewGroup is judged by its first child: it is at the end once its scroll offset
        // reaches the child's size minus this layout's size. An empty group is never at the end.
        View child = ((ViewGroup) this.refreshView).getChildAt(0);
        if (child == null) {
            return false;
        }
        if (this.orientation == ORIENTATION_VERTICAL) {
            if (this.refreshView.getScrollY() >= child.getHeight() - getHeight()) {
                return true;
            }
            return false;
        } else if (this.orientation != ORIENTATION_HORIZONTAL || this.refreshView.getScrollX() < child.getWidth() - getWidth()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The ends that may start a drag follow the mode; MODE_NONE checks both ends like MODE_BOTH,
     * and an unknown mode allows none.
     */
    private boolean canStartDrag() {
        switch (this.mode) {
            case MODE_NONE:
                return isAtBottom() || isAtTop();
            case MODE_TOP:
                return isAtTop();
            case MODE_BOTTOM:
                return isAtBottom();
            case MODE_BOTH:
                return isAtBottom() || isAtTop();
            default:
                return false;
        }
    }

    /**
     * Runs on release. Each end the child currently touches fires its reach event if the listener
     * enables it, then the release state from updateScroll fires pull or push refresh if enabled.
     * It reads refreshState before resetHeader sets it back to idle.
     */
    private void dispatchRefreshEvents() {
        if (isAtTop()) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyRefreshView RAISE REACHED TO TOP--------");
            if (this.listener.isOnReachingBeginingEnable()) {
                this.listener.onReachingBegining();
            }
        }
        if (isAtBottom()) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyRefreshView RAISE REACHED TO BOTTOM--------");
            if (this.listener.isOnReachingEndEnable()) {
                this.listener.onReachingEnd();
            }
        }
        if (this.refreshState == STATE_RELEASE_PULL) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
            if (this.listener.isPullToRefreshEnable()) {
                this.listener.onPullToRefresh();
            }
        } else if (this.refreshState == STATE_RELEASE_PUSH) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
            if (this.listener.isPushToRefreshEnable()) {
                this.listener.onPushToRefresh();
            }
        }
    }

    /**
     * Turns the distance from the down position into a scroll offset clamped to one side: a pull
     * gives zero or negative offsets that reveal the header, a push gives zero or positive ones
     * that reveal the footer. When the matching refresh is disabled, the offset stays 0. It
     * returns whether the offset changed.
     */
    private boolean updateScroll() {
        boolean scrolled;
        int currentScroll;
        int nextScrollTarget;
        if (this.orientation == ORIENTATION_VERTICAL) {
            currentScroll = getScrollY();
            if (this.pullState == 2) {
                nextScrollTarget = 0;
                if (this.listener.isPushToRefreshEnable()) {
                    // Example for a push: moving the finger up 120 px from downY gives max(120, 0)
                    // / 1.5 = 80. With a 60 px footer this passes the footer size, so the label
                    // changes to releaseToPushText.
                    nextScrollTarget = Math.round(Math.max(this.downY - this.touchY, 0.0f) / DRAG_RATIO);
                    if (this.footerHeight < Math.abs(nextScrollTarget)) {
                        this.footerText.setText(this.releaseToPushText);
                        this.refreshState = STATE_RELEASE_PUSH;
                    } else {
                        this.footerText.setText(this.pushText);
                        this.refreshState = STATE_IDLE;
                    }
                }
            } else {
                nextScrollTarget = 0;
                if (this.listener.isPullToRefreshEnable()) {
                    // Example for a pull: moving down 90 px gives min(-90, 0) / 1.5 = -60. With a
                    // 60 px header, 60 is not greater than 60, so the state stays idle; a 91 px
                    // drag rounds to -61 and reaches the release state.
                    nextScrollTarget = Math.round(Math.min(this.downY - this.touchY, 0.0f) / DRAG_RATIO);
                    if (this.headerHeight < Math.abs(nextScrollTarget)) {
                        this.headerText.setText(this.releaseToPullText);
                        this.refreshState = STATE_RELEASE_PULL;
                    } else {
                        this.headerText.setText(this.pullText);
                        this.refreshState = STATE_IDLE;
                    }
                }
            }
            scrollTo(0, nextScrollTarget);
        } else {
            // Horizontal mode has no labels; crossing the threshold changes refreshState and turns
            // the arrow. The check for a changed state keeps the rotation from restarting on every
            // move.
            currentScroll = getScrollX();
            if (this.pullState == 2) {
                nextScrollTarget = 0;
                if (this.listener.isPushToRefreshEnable()) {
                    nextScrollTarget = Math.round(Math.max(this.downX - this.touchX, 0.0f) / DRAG_RATIO);
                    Math.abs(nextScrollTarget);
                    if (this.footerHeight < Math.abs(nextScrollTarget)) {
                        if (this.refreshState != STATE_RELEASE_PUSH) {
                            this.refreshState = STATE_RELEASE_PUSH;
                            updatePullPushImage();
                        }
                    } else if (this.refreshState != STATE_IDLE) {
                        this.refreshState = STATE_IDLE;
                        updatePullPushImage();
                    }
                }
            } else {
                nextScrollTarget = 0;
                if (this.listener.isPullToRefreshEnable()) {
                    nextScrollTarget = Math.round(Math.min(this.downX - this.touchX, 0.0f) / DRAG_RATIO);
                    Math.abs(nextScrollTarget);
                    // On this side, a scroll that exactly equals the header size already counts as
                    // a release.
                    if (this.headerHeight <= Math.abs(nextScrollTarget)) {
                        if (this.refreshState != STATE_RELEASE_PULL) {
                            this.refreshState = STATE_RELEASE_PULL;
                            updatePullPushImage();
                        }
                    } else if (this.refreshState != STATE_IDLE) {
                        this.refreshState = STATE_IDLE;
                        updatePullPushImage();
                    }
                }
            }
            scrollTo(nextScrollTarget, 0);
        }
        if (currentScroll != nextScrollTarget) {
            scrolled = true;
        } else {
            scrolled = false;
        }
        return scrolled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || this.listener == null) {
            this.isDragging = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.isDragging) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!canStartDrag()) {
                        break;
                    }
                    // The down position is recorded only when some end is reachable. It is the
                    // origin that updateScroll measures the whole drag from.
                    this.touchY = event.getY();
                    this.downY = this.touchY;
                    this.touchX = event.getX();
                    this.downX = this.touchX;
                    this.isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canStartDrag()) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    float currY = event.getY();
                    float dyDrag = currY - this.touchY;
                    float yDiff = Math.abs(dyDrag);
                    float currX = event.getX();
                    float dxDrag = currX - this.touchX;
                    float xDiff = Math.abs(dxDrag);
                    // A drag starts only when the move beats the threshold and is mostly along the
                    // main axis. It must also point toward an enabled end the child is at: a
                    // positive delta for the start, a negative one for the end. touchY moves to
                    // the current point, while downY keeps the original origin.
                    if (this.orientation == ORIENTATION_VERTICAL && yDiff > this.dragThreshold && yDiff > xDiff) {
                        if (isTopEnabled() && dyDrag >= 1.0f && isAtTop()) {
                            this.touchY = currY;
                            this.isDragging = true;
                            this.pullState = 1;
                        } else if (isBottomEnabled() && dyDrag <= -1.0f && isAtBottom()) {
                            this.touchY = currY;
                            this.isDragging = true;
                            this.pullState = 2;
                        }
                    } else if (this.orientation != ORIENTATION_HORIZONTAL || !(xDiff > this.dragThreshold) || !(xDiff > yDiff)) {
                        // A gesture mostly across the main axis returns control to the parent, for
                        // example to let it scroll sideways.
                        if ((this.orientation == ORIENTATION_HORIZONTAL && yDiff > xDiff) || (this.orientation == ORIENTATION_VERTICAL && xDiff > yDiff)) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                    } else {
                        if (isTopEnabled() && dxDrag >= 1.0f && isAtTop()) {
                            this.touchX = currX;
                            this.isDragging = true;
                            this.pullState = 1;
                        } else if (isBottomEnabled() && dxDrag <= -1.0f && isAtBottom()) {
                            this.touchX = currX;
                            this.isDragging = true;
                            this.pullState = 2;
                        }
                    }
                    break;
            }
            return this.isDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!canStartDrag()) {
                    return false;
                }
                if (this.orientation == ORIENTATION_VERTICAL) {
                    this.touchY = event.getY();
                    this.downY = this.touchY;
                    return true;
                } else if (this.orientation != ORIENTATION_HORIZONTAL) {
                    return true;
                } else {
                    this.touchX = event.getX();
                    this.downX = this.touchX;
                    return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.isDragging) {
                    this.isDragging = false;
                    dispatchRefreshEvents();
                    resetHeader();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.isDragging) {
                    if (this.orientation == ORIENTATION_VERTICAL) {
                        this.touchY = event.getY();
                    } else if (this.orientation == ORIENTATION_HORIZONTAL) {
                        this.touchX = event.getX();
                    }
                    updateScroll();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Stops the fill-after rotation on whichever arrow was turned in the last drag, so it returns
     * to its resting angle.
     */
    private void clearArrowAnimation() {
        (this.pullState == 2 ? this.footerArrow : this.headerArrow).clearAnimation();
    }

    /**
     * Returns to rest after a drag: idle state, scroll offset 0 and, in vertical mode, the hidden
     * padding again. Vertical sizes are taken from the label views' last measured heights instead
     * of the whole header and footer layouts; a missing label counts as 0.
     */
    public void resetHeader() {
        this.isDragging = false;
        this.refreshState = STATE_IDLE;
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            clearArrowAnimation();
        } else {
            this.headerHeight = this.headerText != null ? this.headerText.getMeasuredHeight() : 0;
            int footerHeight = 0;
            if (this.footerText != null) {
                footerHeight = this.footerText.getMeasuredHeight();
            }
            this.footerHeight = footerHeight;
            setPadding(0, -this.headerHeight, 0, -footerHeight);
        }
        scrollTo(0, 0);
    }

    /**
     * Fires the reach-start event on its own, outside a drag; it expects setListener to have been
     * called, because the listener is used without a null check.
     */
    public void raiseScrollBegin() {
        if (this.listener.isOnReachingBeginingEnable()) {
            this.listener.onReachingBegining();
        }
    }

    /**
     * Fires the reach-end event on its own, outside a drag; like raiseScrollBegin, it needs the
     * listener to be set.
     */
    public void raiseScrollEnd() {
        if (this.listener.isOnReachingEndEnable()) {
            this.listener.onReachingEnd();
        }
    }

    /**
     * onInterceptTouchEvent ignores every gesture until a listener is set. Its enable flags also
     * decide whether a drag scrolls at all and which events fire.
     */
    public void setListener(IOnKonyPullPushEventsListener mlistener) {
        this.listener = mlistener;
    }
}
