/*
 * Shows a vertical stack of tab headers, and tapping a header expands or collapses the content
 * view that belongs to it. Each TabHeader builds its own row the first time its view is requested:
 * a RelativeLayout header holding an icon and a title, followed by the content supplied by a
 * TabContent. The outer widget keeps the ordered list of headers and turns their expanded flags
 * into an array of indices for a KonyWidgetStateChangeListener. When mutual exclusion is on,
 * expanding one header collapses every other header. When the widget sits in a flex parent or has
 * been given a fixed height, it is shown wrapped in a scroll view that is created once and then
 * reused.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collapsible tab widget: a vertical list of tab headers, each of which
 * expands or collapses its own content.
 */
public class KonyCollapsibleWidget extends LinearLayout implements KonyTabInterface, AutoGrowInterface, FlexGreedyInterface, IKonyFlexWidget {

    /**
     * Cache of the expanded tab positions. getActiveTabs rebuilds it from the headers, and
     * setActiveTabs replaces it with the caller's indices.
     */
    public int[] activeTabs = null;
    // horizontal alignment styles of Text
    public static int KONY_TEXT_DIRECTION_LEFT = 0x00000013;
    /**
     * layoutHeaderViews compares a header's alignment against these three values, and any other
     * value adds no horizontal rule for the title.
     */
    public static int KONY_TEXT_DIRECTION_RIGHT = 0x00000015;
    public static int KONY_TEXT_DIRECTION_CENTER = 0x00000011;
    public static int KONY_BOX_HORIZONTAL = 0;
    public static int KONY_BOX_VERTICAL = 1;
    public static final int HEADER_IMAGE_POS_LEFT = 0;
    public static final int HEADER_IMAGE_POS_RIGHT = 1;

    /**
     * When true, at most one tab is meant to be open. setActiveTabs keeps only the first requested
     * index, and a click that expands a header first collapses the others.
     */
    private boolean mutualExclusive = false;
    public KonyWidgetStateChangeListener stateChangeListener = null;
    public boolean retainPositionInTab = false;
    // Reference to all the tabs added to this widget.
    public ArrayList<TabHeader> tabs = new ArrayList<TabHeader>();
    public boolean screenLevel = false;
    public LinearLayout.LayoutParams layoutParams = null;
    /**
     * Padding accumulates across calls to setPadding(int[]) rather than being replaced, in the
     * order left, top, right, bottom.
     */
    private int[] padding = new int[]{0, 0, 0, 0};
    private int [] margins = new int [] {0,0,0,0};
    public boolean layoutLocked = false;
    /**
     * Stays -1 until setHeight is called, and -1 is the value of MATCH_PARENT, so the scroll
     * wrapper fills its parent by default. getViewObject wraps the widget in a scroll view only
     * for values of zero or more, or for a flex parent.
     */
    private int height = -1;
    public boolean parentTypeFlex = false;
    private boolean autoGrowHeightEnabled = false;
    /**
     * Created lazily by getViewObject, then reused so the widget is never added to a second
     * parent.
     */
    private Kony2DScrollView scrollView;
    private LinearLayout.LayoutParams scrollLayoutParams;
    private boolean heightSet;
    private Context context;

    /**
     * Starts with full width and wrap-content height. These params are only pushed to the view
     * when applyLayout runs.
     */
    public KonyCollapsibleWidget(Context context) {
        super(context);
        this.context = context;
        screenLevel = false;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        setDrawingCacheEnabled(false);
    }

    /**
     * Getter method for PRESSED_ENABLED_STATE_SET.
     */
    public static int[] getPressedEnabledStateSetA() {
        // The A and B variants of these getters return the same platform arrays. The two
        // background builders use them to key their StateListDrawable entries.
        return LinearLayout.PRESSED_ENABLED_STATE_SET;
    }

    /**
     * Getter method for PRESSED_ENABLED_STATE_SET.
     */
    public static int[] getPressedEnabledStateSetB() {
        return LinearLayout.PRESSED_ENABLED_STATE_SET;
    }

    /**
     * Getter method for PRESSED_ENABLED_FOCUSED_STATE_SET.
     */
    public static int[] getPressedEnabledFocusedStateSetA() {
        return LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET;
    }

    /**
     * Getter method for PRESSED_ENABLED_FOCUSED_STATE_SET.
     */
    public static int[] getPressedEnabledFocusedStateSetB() {
        return LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET;
    }

    /**
     * Getter method for FOCUSED_STATE_SET.
     */
    public static int[] getFocusedStateSetA() {
        return LinearLayout.FOCUSED_STATE_SET;
    }

    /**
     * Getter method for FOCUSED_STATE_SET.
     */
    public static int[] getFocusedStateSetB() {
        return LinearLayout.FOCUSED_STATE_SET;
    }

    /**
     * Getter method for ENABLED_STATE_SET.
     */
    public static int[] getEnabledStateSetA() {
        return LinearLayout.ENABLED_STATE_SET;
    }

    /**
     * Getter method for ENABLED_STATE_SET.
     */
    public static int[] getEnabledStateSetB() {
        return LinearLayout.ENABLED_STATE_SET;
    }

    /**
     * Headers already in the list are ignored. The header's view is built here, through
     * TabHeader.getViewObject, and appended as the last child.
     */
    public void addTab(TabHeader header) {
        if (null != header) {
            if (!tabs.contains(header)) {
                tabs.add(header);
                addView(header.getViewObject());
            }
        }
    }

    /**
     * The index must lie between 0 and the current tab count, because both the list and the child
     * views are inserted at that same position.
     */
    public void addTabAt(TabHeader header, int index) {
        if (null != header) {
            if (!tabs.contains(header)) {
                tabs.add(index, header);
                addView(header.getViewObject(), index);
            }
        }
    }

    /**
     * While layoutLocked is set, any changes made to layoutParams through setWeight,
     * setScreenLevel or setMargins stay unapplied.
     */
    public void applyLayout() {
        if (layoutLocked) {
            return;
        }
        super.setLayoutParams(layoutParams);
    }

    /**
     * Also resizes the scroll wrapper, if one exists, to the stored height, which is MATCH_PARENT
     * until setHeight is called.
     */
    public void applyLayoutParams() {
        applyLayout();
        if (scrollView != null) {
            scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollLayoutParams.height = height;
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    /**
     * The same three skins go to every current header. Each setter rebuilds that header's
     * backgrounds and repaints it for its present expanded state.
     */
    public void applySkins(KonySkin active, KonySkin offFocus, KonySkin onFocus) {
        for (TabHeader header : getTabsList()) {
            header.setActiveSkin(active);
            header.setOnFocusSkin(onFocus);
            header.setOffFocusSkin(offFocus);
        }
    }

    /**
     * Releases each header's views, drawables and content, but leaves the headers in the list.
     */
    public void cleanup() {
        if (tabs != null) {
            for (TabHeader header : tabs) {
                header.cleanup();
            }
        }
    }



    /**
     * Two passes are used: the first counts expanded headers to size the array, and the second
     * records their positions. For example, with four tabs where tabs 0 and 2 are expanded, the
     * result is {0, 2}. The result also replaces the cached activeTabs field.
     */
    public int[] getActiveTabs() {
        int actCnt = 0;
        for (TabHeader header : getTabsList()) {
            if (header.expanded) {
                actCnt++;
            }
        }
        activeTabs = new int[actCnt];
        int counter = 0;
        actCnt = 0;
        for (TabHeader header : getTabsList()) {
            if (header.expanded) {
                activeTabs[actCnt] = counter;
                actCnt++;
            }
            counter++;
        }
        return activeTabs;
    }

    public String getKonyWidgetType() {
        return "KonyCollapsibleWidget";
    }

    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("TabHeight");
    }

    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("TabWidth");
    }

    public ArrayList<TabHeader> getTabsList() {
        return tabs;
    }

    /**
     * Reports the current active tabs to the listener every time the view is requested, so callers
     * get a fresh state on each attach.
     */
    public View getViewObject() {
        if (null != stateChangeListener) {
            stateChangeListener.updateState(LuaTabWidget.ATTR_TAB_ACTIVE_TABS, getActiveTabs());
        }
        // The scroll view scrolls in direction 2 and holds a KonyBoxLayout, and this widget is the
        // box's only child. Later calls return the same wrapper.
        if (parentTypeFlex || height >= 0) {
            if (scrollView == null) {
                scrollView = new Kony2DScrollView(KonyMain.getActContext());
                scrollView.setScrollContainer(true);
                scrollView.setScrollDirection(2);
                KonyBoxLayout boxLayout = new KonyBoxLayout(context);
                boxLayout.addView(this);
                scrollView.addView(boxLayout);
            }
            return scrollView;
        }
        return this;
    }

    public void handleOrientationChnage() {
    }

    public boolean isAutoGrowHeightEnabled() {
        return autoGrowHeightEnabled;
    }

    public void refreshTabHeight() {
        forceLayout();
    }

    /**
     * Indices at or past the tab count are ignored. The list entry and the child view at that
     * index are removed together, which relies on their order matching.
     */
    public void removeTabAt(int index) {
        if (index < getTabsList().size()) {
            TabHeader header = tabs.remove(index);
            removeViewAt(index);
            header.cleanup();
        }
    }

    /**
     * The whole list is scanned, so every header with a matching id is removed, not just the
     * first. The iterator's own remove keeps the loop valid while the list changes.
     */
    public void removeTabById(String tabId) {
        Iterator<TabHeader> iterator = getTabsList().iterator();
        while (iterator.hasNext()) {
            TabHeader header = iterator.next();
            if (header.tabId.equals(tabId)) {
                iterator.remove();
                // Save view object and remove it.
                View v = header.getViewObject();
                removeView(v);
                header.cleanup();
            }
        }
    }

    /**
     * The indices may come in any order, so {3,1} on four tabs expands 1 and 3. Indices at or past
     * the tab count are skipped in the first loop.
     */
    public void setActiveTabs(int[] activeTabs) {
        // With mutual exclusion, {3, 1} becomes {3}, and an empty input gives an empty array.
        if (mutualExclusive) {
            this.activeTabs = (activeTabs.length > 0) ? new int[]{activeTabs[0]} : new int[0];
        } else {
            this.activeTabs = activeTabs;
        }
        // The second loop reconciles every tab with the array: listed tabs that are still
        // collapsed get expanded, and tabs not listed are collapsed. Only tabs whose state
        // actually changes have setExpanded called.
        int totalTabs = tabs.size();
        for (int i = 0; i < this.activeTabs.length; i++) {
            if (this.activeTabs[i] < totalTabs) {
                tabs.get(this.activeTabs[i]).setExpanded(true);
            }
        }
        for (int i = 0; i < totalTabs; i++) {
            if (isActiveTab(i)) {
                if (!tabs.get(i).expanded) {
                    tabs.get(i).setExpanded(true);
                }
            } else {
                if (tabs.get(i).expanded) {
                    tabs.get(i).setExpanded(false);
                }
            }
        }
    }

    /**
     * A linear search through the cached array, called once per tab by setActiveTabs.
     */
    private boolean isActiveTab(int index) {
        for (int activeTab : this.activeTabs) {
            if (activeTab == index) {
                return true;
            }
        }
        return false;
    }

    public void setCollapsedImage(Object imgage) {
        for (TabHeader header : getTabsList()) {
            header.setCollapsedImage(imgage);
            header.updateImage();
        }
    }

    public void setEnableAutogrowHeight(boolean enableAutogrowHeight) {
        this.autoGrowHeightEnabled = enableAutogrowHeight;
    }

    public void setExpandedImage(Object image) {
        for (TabHeader header : getTabsList()) {
            header.setExpandedImage(image);
            header.updateImage();
        }
    }

    public void setFocus() {
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }

    /**
     * Only takes effect straight away when the scroll wrapper already exists. Otherwise the stored
     * height decides, in getViewObject, that a wrapper is needed, and applyLayoutParams sizes it
     * later.
     */
    public void setHeight(int height) {
        this.heightSet = true;
        this.height = height;
        if (scrollView != null) {
            if (this.scrollLayoutParams == null) {
                this.scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            this.scrollLayoutParams.height = height;
            scrollView.setLayoutParams(scrollLayoutParams);
            // Posting the request queues the relayout to run after the current pass, once the new
            // scroll params are in place.
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public void setImagePosition(int position) {
        for (TabHeader header : getTabsList()) {
            header.setImagePosition(position);
        }
    }

    public void setMargins(int[] margins) {
        for (int i = 0; i < 4; i++) {
            this.margins[i] += margins[i];
        }
        KonyWidgetUtils.applyMargins(margins, this, layoutParams);
    }

    public void setMutualExclusive(boolean mutualExclusive) {
        this.mutualExclusive = mutualExclusive;
    }

    /**
     * Each value is added to the stored one. Calling this twice with {2, 2, 2, 2} leaves 4 pixels
     * on every side.
     */
    public void setPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] += padding[i];
        }
        setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
    }

    public void setParentTypeFlex() {
        parentTypeFlex = true;
    }

    public void setRetainPositionInTab(boolean retainPosition) {
        retainPositionInTab = retainPosition;
    }

    /**
     * Passing false leaves the height as it was and only clears the flag.
     */
    public void setScreenLevel(boolean screenLevel) {
        if (screenLevel) {
            // A screen-level widget fills its parent's height.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        this.screenLevel = screenLevel;
    }

    public void setShowTabLine(boolean tabLine) {

    }

    public void setStateChangeListener(KonyWidgetStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setTabName(String startText, int index) {
        View v = tabs.get(index).getViewObject();
        ((TextView) v.findViewById(android.R.id.title)).setText(startText);
    }

    public void setTabNameAlignment(int align) {
        for (TabHeader header : getTabsList()) {
            header.setTextAlignment(align);
        }
    }

    public void setVisible(boolean visible) {
        super.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A zero width with a weight lets a horizontal LinearLayout parent share out the spare width.
     * It only reaches the view once applyLayout runs.
     */
    public void setWeight(float weight) {
        this.layoutParams.width = 0;
        this.layoutParams.weight = weight;
    }

    public void setWidgetVisibility(int visbility) {
        super.setVisibility(visbility);
    }

    /**
     * Holds one tab's content view and shows or hides it. The content is initialised lazily
     * through the listener, the first time its visibility is set.
     */
    public class TabContent {
        private KonyTabInterface.OnInitiateListener initiateListener;
        private ViewGroup content;
        private TabHeader header;
        private LayoutAnimationController showAnimation, hideAnimation;
        private boolean initialized = false;

        public TabContent(TabHeader header) {
            this.header = header;
        }

        /**
         * Marks the content as initialized even when no listener is set, so the listener is called
         * at most once per TabContent.
         */
        private void initializeContent() {
            if (initiateListener != null) {
                initiateListener.initialize(header);
            }
            initialized = true;
        }

        /**
         * Rebuilt every time setContent runs. The show set fades in over 500 ms while sliding down
         * from one parent height above, and the LayoutAnimationController staggers the children by
         * half of that duration.
         */
        private void createAnimations() {
            AnimationSet show = new AnimationSet(true);
            Animation fadein = new AlphaAnimation(0.0f, 1.0f);
            fadein.setDuration(500);
            show.addAnimation(fadein);
            // The y values go from -1 to 0 in RELATIVE_TO_PARENT units, so the content starts a
            // full parent height above its final place.
            Animation slidein = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
            slidein.setDuration(500);
            show.addAnimation(slidein);
            showAnimation = new LayoutAnimationController(show, 0.5f);
            AnimationSet hide = new AnimationSet(true);
            hide.addAnimation(fadein);
            // The mirror image of the slide-in: from its own place up to one parent height above.
            Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
            // When the slide-out ends, the content is set to GONE, so its space is released only
            // after the motion finishes.
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    content.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            slideOut.setDuration(500);
            hide.addAnimation(slideOut);
            hideAnimation = new LayoutAnimationController(hide, 0.5f);
        }

        public void cleanup() {
            if (content instanceof KonyFlexLayout) {
                ((KonyFlexLayout) content).cleanup();
            } else if (content instanceof KonyBoxLayout) {
                ((KonyBoxLayout) content).cleanup();
            }
            content = null;
        }

        public RelativeLayout getTabHeader() {
            return header.headerLayout;
        }

        public View getViewObject() {
            return content;
        }

        public void setContent(ViewGroup contentView) {
            this.content = contentView;
            createAnimations();
        }

        public void setMasterDataLoadCB(KonyTabInterface.OnInitiateListener listener) {
            initiateListener = listener;
        }

        /**
         * The first call fires the initiate listener before showing, so the content can be
         * populated just before it first appears.
         */
        public void setVisibility(boolean show) {
            if (!initialized) {//Lazy loading, we shall now initialize the content.
                initializeContent();
            }
            // Showing attaches the stored layout animation to the content before making it
            // VISIBLE. Hiding sets GONE directly, with no animation.
            if (show) {
                content.setLayoutAnimation(showAnimation);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One header row. It holds its skins and the drawables built from them, plus its images and
     * content, and it builds its view once per lifetime or again after cleanup.
     */
    public class TabHeader {

        public String tabId;
        private String text;
        /**
         * The single source of a tab's open or closed state. getActiveTabs, the background
         * selection, the icon choice and the skin choice all read it.
         */
        private boolean expanded = false;
        private Object imageSource;
        private KonySkin activeSkin, onFocusSkin, offFocusSkin;
        private Drawable activeDrawable, onFocusDrawable, offFocusDrawable;
        private Object collapsedImage, expandedImage;
        private int textAlignment = KONY_TEXT_DIRECTION_LEFT;
        private int imagePosition = HEADER_IMAGE_POS_RIGHT;
        private StateListDrawable activeBackground = null;
        private StateListDrawable normalBackground = null;
        public KonySkin defaultSkin = new KonySkin();
        private LinearLayout contentLayout;
        private RelativeLayout headerLayout = null;
        private TabContent tabContent;
        private KonyTabInterface.OnTabClickListener tabClickListener;

        private KonyLabel titleLabel;
        private KonyImage2 iconImage;
        public TabHeader(String tabId, String text, Object image) {
            this.tabId = tabId;
            this.text = text;
            this.imageSource = image;
        }

        /**
         * In automation path mode, a tap only sends the widget path event and changes nothing.
         * Otherwise it toggles the expanded flag, then shows or hides the content, tells the click
         * listener, swaps the icon and background, and reports the new active tabs.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
                    tabClickListener.sendAutomationFetchWidgetPathEvent();
                    return;
                }
                // The other tabs are collapsed before this one flips, and only when this tap is
                // about to expand it.
                if (mutualExclusive && !expanded) {
                    collapseOtherTabs();
                }
                expanded = !expanded;
                if (tabContent != null) {
                    tabContent.setVisibility(expanded);
                }
                if (tabClickListener != null) {
                    tabClickListener.OnClick(TabHeader.this, expanded);
                }
                updateImage();
                applyBackground(expanded);
                if (null != stateChangeListener) {
                    stateChangeListener.updateState(LuaTabWidget.ATTR_TAB_ACTIVE_TABS, getActiveTabs());
                }
            }
        };

        /**
         * Switches between the two prebuilt StateListDrawables and applies the matching skin to
         * the title. It does nothing until the header view has been built.
         */
        private void applyBackground(boolean expanded) {
            if (null == headerLayout) {
                return;
            }
            if (expanded) {
                headerLayout.setBackgroundDrawable(activeBackground);
                if (activeSkin == null) {
                    return;
                }
                activeSkin.applySkin(titleLabel);
            } else {
                headerLayout.setBackgroundDrawable(normalBackground);
                if (offFocusSkin == null) {
                    return;
                }
                offFocusSkin.applySkin(titleLabel);
            }
        }

        /**
         * The pressed and focused entries are added before the enabled one because a
         * StateListDrawable uses the first entry whose state set matches. The focus drawable
         * therefore wins while the header is pressed or focused.
         */
        private void buildActiveBackground() {
            if (activeBackground != null) {
                activeBackground.setCallback(null);
            }
            activeBackground = new StateListDrawable();
            if (onFocusDrawable != null) {
                activeBackground.addState(getPressedEnabledFocusedStateSetB(), onFocusDrawable);
                activeBackground.addState(getFocusedStateSetB(), onFocusDrawable);
                activeBackground.addState(getPressedEnabledStateSetB(), onFocusDrawable);
            }
            // Without an active skin, the enabled state has no entry, so only focus or press shows
            // a drawable.
            if (activeDrawable != null) {
                activeBackground.addState(getEnabledStateSetA(), activeDrawable);
            }
        }

        private void buildNormalBackground() {
            if (normalBackground != null) {
                normalBackground.setCallback(null);
            }
            normalBackground = new StateListDrawable();
            if (onFocusDrawable != null) {
                normalBackground.addState(getPressedEnabledFocusedStateSetA(), onFocusDrawable);
                normalBackground.addState(getFocusedStateSetA(), onFocusDrawable);
                normalBackground.addState(getPressedEnabledStateSetA(), onFocusDrawable);
            }
            if (offFocusDrawable != null) {
                normalBackground.addState(getEnabledStateSetB(), offFocusDrawable);
            }
        }

        /**
         * Collapse other tabs on expand of current tab, only when mutually exclusive flag is set.
         */
        private void collapseOtherTabs() {
            for (TabHeader header : getTabsList()) {
                if (this != header && header.expanded) {
                    header.setExpanded(false);
                }
            }
        }

        /**
         * Rebuilds the header's children from scratch so that a change of image position or text
         * alignment can be re-laid out. It does nothing until the header view exists.
         */
        private void layoutHeaderViews() {
            if (headerLayout == null) {
                return;
            }
            headerLayout.removeAllViews();
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelLayoutParams.setMargins(KonySkin.getScreenPixels(2), KonySkin.getScreenPixels(2), KonySkin.getScreenPixels(2), KonySkin.getScreenPixels(2));
            View imageView = null;
            if (iconImage != null) {
                imageView = iconImage.getViewObject();
                // The fixed id lets the title's LEFT_OF and RIGHT_OF rules point at the icon.
                imageView.setId(200);
            }
            // The title always starts centred, and the branches below add an edge rule or a rule
            // relative to the icon. Image positions other than 0 and 1 leave the icon with no
            // alignment rule.
            labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Icon on the right: left-aligned text is pinned to the parent's left edge, while
            // right-aligned text sits just left of the icon.
            if (imagePosition == HEADER_IMAGE_POS_RIGHT) {
                imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (textAlignment == KONY_TEXT_DIRECTION_LEFT) {
                    labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (textAlignment == KONY_TEXT_DIRECTION_RIGHT) {
                    if (imageView != null) {
                        labelLayoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
                    }
                } else if (textAlignment == KONY_TEXT_DIRECTION_CENTER) {
                    labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            } else if (imagePosition == HEADER_IMAGE_POS_LEFT) {
                imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (textAlignment == KONY_TEXT_DIRECTION_LEFT && imageView != null) {
                    labelLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                } else if (textAlignment == KONY_TEXT_DIRECTION_RIGHT) {
                    labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (textAlignment == KONY_TEXT_DIRECTION_CENTER) {
                    labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
            if (imageView != null) {
                headerLayout.addView(imageView, imgLayoutParams);
            }
            if (titleLabel != null) {
                headerLayout.addView(titleLabel.getViewObject(), labelLayoutParams);
            }
        }

        /**
         * A null image for the current state leaves whatever icon is showing. Strings are treated
         * as image URIs, and any other object is passed to the image as a drawable object.
         */
        private void updateImage() {
            Object image;
            if (expanded) {
                image = expandedImage;
            } else {
                image = collapsedImage;
            }
            if (image == null) {
                return;
            }
            if (image instanceof String) {
                iconImage.setImageUri((String) image);
            } else {
                iconImage.setImageObjectDrawable(image);
            }
        }
        /**
         * Clears headerLayout first, so the next getViewObject call builds a new row. Each
         * drawable has its callback removed before the references are dropped.
         */
        public void cleanup() {
            headerLayout = null;
            if (titleLabel != null) {
                titleLabel.cleanup();
            }
            titleLabel = null;
            if (iconImage != null) {
                iconImage.cleanup();
            }
            iconImage = null;
            contentLayout = null;
            if (tabContent != null) {
                tabContent.cleanup();
                tabContent = null;
            }
            if (activeDrawable != null) {
                activeDrawable.setCallback(null);
            }
            KonySkin.cleanDrawable(activeDrawable);
            if (onFocusDrawable != null) {
                onFocusDrawable.setCallback(null);
            }
            KonySkin.cleanDrawable(onFocusDrawable);
            if (offFocusDrawable != null) {
                offFocusDrawable.setCallback(null);
            }
            KonySkin.cleanDrawable(offFocusDrawable);
            if (activeBackground != null) {
                activeBackground.setCallback(null);
            }
            activeBackground = null;
            if (normalBackground != null) {
                normalBackground.setCallback(null);
            }
            normalBackground = null;
            activeDrawable = onFocusDrawable = offFocusDrawable = null;
        }

        public String getImageSource() {
            return (String) imageSource;
        }

        public TabContent getTabContent() {
            return tabContent;
        }

        public String getTabId() {
            return tabId;
        }

        public String getText() {
            return text;
        }

        /**
         * Builds the whole row once: a vertical container holding the header and then the tab
         * content. While headerLayout is set, the cached container is returned.
         */
        public View getViewObject() {
            if (headerLayout != null) {
                return contentLayout;
            }
            // The overridden measure step tells flex content how tall it may be, which is the
            // height of the outer widget or wrapper minus this row's header. For example, a 600 px
            // wrapper with an 80 px header gives 520.
            contentLayout = new LinearLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Below API level 8400, or when the parent is not flex, the widget's own
                    // parent and height are used. Otherwise the scroll wrapper's parent and height
                    // are used, and the content is also told whether auto-grow is on.
                    if (KonyMain.konyAPILevel < 8400 && !parentTypeFlex) {
                        if (KonyCollapsibleWidget.this.getParent() instanceof KonyFlexLayout && tabContent != null && tabContent.getViewObject() instanceof KonyFlexLayout) {
                            ((KonyFlexLayout) tabContent.getViewObject()).setParentHeight(KonyCollapsibleWidget.this.getMeasuredHeight() - headerLayout.getMeasuredHeight());
                        }
                    } else {
                        if (scrollView != null && scrollView.getParent() instanceof KonyFlexLayout && tabContent != null && tabContent.getViewObject() instanceof KonyFlexLayout) {
                            ((KonyFlexLayout) tabContent.getViewObject()).setParentHeight(scrollView.getMeasuredHeight() - headerLayout.getMeasuredHeight());
                            ((KonyFlexLayout) tabContent.getViewObject()).setAsTabContentFlexContainer(autoGrowHeightEnabled);
                        }
                    }
                    // This runs whenever the row is measured, when tabContent and its view
                    // exist.
                    if (tabContent != null && tabContent.getViewObject() != null) {
                        tabContent.getViewObject().measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            };
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Picks the title skin whenever the header's drawable state changes. Pressed or
            // focused uses the focus skin, otherwise the expanded flag chooses between the active
            // and off-focus skins, and a missing skin falls back to defaultSkin.
            headerLayout = new RelativeLayout(context) {
                @Override
                public void drawableStateChanged() {
                    super.drawableStateChanged();
                    KonySkin currentSkin = null;
                    if (!(isPressed() || isFocused())) {
                        if (expanded) {
                            currentSkin = (activeSkin != null) ? activeSkin : defaultSkin;
                        } else {
                            currentSkin = (offFocusSkin != null) ? offFocusSkin : defaultSkin;
                        }
                    } else {
                        currentSkin = (onFocusSkin != null) ? onFocusSkin : defaultSkin;
                    }
                    currentSkin.applySkin(titleLabel);
                }
            };
            titleLabel = new KonyLabel(context);
            // setTabName looks the label up by this id
            titleLabel.setId(android.R.id.title);
            iconImage = new KonyImage2(context);
            iconImage.setPadding(new int[]{KonySkin.getScreenPixels(2), KonySkin.getScreenPixels(1), KonySkin.getScreenPixels(2), KonySkin.getScreenPixels(1)});
            // The first icon is the collapsed image if one is set, otherwise the tab's own image
            // source. The expanded image is applied later, through updateImage.
            if (collapsedImage != null) {
                if (collapsedImage instanceof String) {
                    iconImage.setImageUri((String) collapsedImage);
                }else{
                    iconImage.setImageObjectDrawable(collapsedImage);
                }
            } else {
                if (!(imageSource instanceof String)) {
                    iconImage.setImageObjectDrawable(imageSource);
                }else{
                    iconImage.setImageUri((String) imageSource);
                }
            }
            titleLabel.setText((text != null) ? text : "");
            // The header is made focusable so that the focused states in its background and skin
            // selection can apply.
            headerLayout.setOnClickListener(clickListener);
            headerLayout.setFocusable(true);
            // Both backgrounds must exist before the normal one is set, because applyBackground
            // later swaps between them.
            buildActiveBackground();
            buildNormalBackground();
            headerLayout.setBackgroundDrawable(normalBackground);
            titleLabel.applyLayout();
            iconImage.applyLayout();
            layoutHeaderViews();
            if(activeSkin != null) {
                activeSkin.applySkin(titleLabel);
            }
            // The header comes first and the content second in the vertical container.
            contentLayout.addView(headerLayout, containerLayout);
            if (tabContent != null) {
                if (tabContent.getViewObject() != null) {
                    contentLayout.addView(tabContent.getViewObject());
                }
                // A tab that is expanded before its view is built goes through setVisibility,
                // which also triggers lazy initialization. A collapsed tab is simply hidden, and
                // its content is not initialized yet.
                if (expanded) {
                    tabContent.setVisibility(expanded);
                } else if (tabContent.getViewObject() != null) {
                    tabContent.getViewObject().setVisibility(GONE);
                }
            }
            return contentLayout;
        }

        /**
         * A null skin clears the active drawable, so the expanded background keeps only its focus
         * entries.
         */
        public void setActiveSkin(KonySkin skin) {
            activeSkin = skin;
            activeDrawable = (skin != null) ? KonySkin.generateBackgroundWithBorderDrawable(skin) : null;
            buildActiveBackground();
            applyBackground(expanded);
        }

        public void setCollapsedImage(Object imageName) {
            this.collapsedImage = imageName;
        }

        /**
         * Used for programmatic changes. Unlike a tap, it does not collapse other tabs, call the
         * click listener, or notify the state listener.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            updateImage();
            applyBackground(this.expanded);
            if (tabContent != null) {
                tabContent.setVisibility(expanded);
            }
        }

        public void setExpandedImage(Object imageName) {
            this.expandedImage = imageName;
        }

        /**
         * The new position is applied at once if the header view exists, and otherwise when
         * getViewObject builds it.
         */
        public void setImagePosition(int imageLocation) {
            this.imagePosition = imageLocation;
            layoutHeaderViews();
        }

        public void setImageSource(String imageSource) {
            this.imageSource = imageSource;
        }

        /**
         * Only the normal background uses this drawable, so only that one is rebuilt.
         */
        public void setOffFocusSkin(KonySkin skin) {
            offFocusSkin = skin;
            offFocusDrawable = (skin != null) ? KonySkin.generateBackgroundWithBorderDrawable(skin) : null;
            buildNormalBackground();
            applyBackground(expanded);
        }

        /**
         * Both backgrounds include the focus entries, so both are rebuilt, and the one matching
         * the current state is reapplied.
         */
        public void setOnFocusSkin(KonySkin skin) {
            onFocusSkin = skin;
            onFocusDrawable = skin != null ? KonySkin.generateBackgroundWithBorderDrawable(skin) : null;
            buildActiveBackground();
            buildNormalBackground();
            applyBackground(expanded);
        }

        public void setTabClickListener(OnTabClickListener listener) {
            tabClickListener = listener;
        }

        public void setTabContent(TabContent contentToShow) {
            tabContent = contentToShow;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Checked against the three direction values in layoutHeaderViews when the header is
         * rebuilt.
         */
        public void setTextAlignment(int alignment) {
            this.textAlignment = alignment;
            layoutHeaderViews();
        }
    }
    
    static  { 
    	 try { 
    		  Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba"); 
    		 } 
    		 catch (NoClassDefFoundError error){
    		 }  
    		 catch (ClassNotFoundException e) { 
    		 }
    	}

}
