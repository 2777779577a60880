/*
 * Builds a vertical accordion: each tab is a header row (image plus label) above a content area
 * that is shown or hidden when the tab expands or collapses. Adding a tab builds its views at once
 * and appends them as a child, so the tabs list and the child views stay in the same order.
 * Expansion changes through setSelectedTabs or header clicks; single-selection mode keeps at most
 * one tab open, and the open indexes are pushed to the NavigationStateListener under "activeTabs".
 * getView returns either the widget itself or, once a height is set or scrolling is forced, a
 * scroll view built once around it and sized by setHeight and applyHeightToScroll. TabContent asks
 * its listener to load the content the first time the tab changes state, then fades and slides the
 * content in on each expand.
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

import java.util.ArrayList;

import app.bridge.BrowserHost;
import app.bridge.BrowserProperties;
import app.bridge.CollapsibleScrollView;
import app.bridge.FlexLayout;
import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LayoutUtil;
import app.bridge.NavigationStateListener;
import app.bridge.AutoGrowSupport;
import app.bridge.TabContainer;
import app.bridge.WidgetPathResolver;

public class CollapsibleWidget extends LinearLayout implements BottomSheetControl, AutoGrowSupport, BrowserHost, FlexWidgetSkinDefaults{

    /**
     * These values match the alignments refreshHeader tests for: 19 is Gravity.LEFT |
     * Gravity.CENTER_VERTICAL, 21 is Gravity.RIGHT | Gravity.CENTER_VERTICAL and 17 is
     * Gravity.CENTER; any other value leaves the label only centred.
     */
    public static int ALIGN_LEFT = 19;
    public static int ALIGN_RIGHT = 21;
    public static int ALIGN_CENTER = 17;

    /**
     * Kept for building child views; the scroll wrapper in getView is created with
     * KonyMain.getActContext() instead.
     */
    private Context context;
    private CollapsibleScrollView scrollView;
    private LinearLayout.LayoutParams scrollParams;

    /**
     * holds the selected tab indexes
     */
    int selectedIndexes[] = null;
    
    /**
     * Selection mode of widget.
     */
    private boolean singleSelection = false;
    /**
     * state listener
     */
    NavigationStateListener stateListener = null;
    /**
     * List of tabs in CollapsibleWidget
     */
    ArrayList<CollapsibleTab> tabs = new ArrayList<CollapsibleTab>();
    /**
     * layout params of collapsible widget
     */
    LinearLayout.LayoutParams selfParams = null;
    /**
     * padding
     */
    private int padding[] = { 0, 0, 0, 0 };
    /**
     * margins
     */
    private int margins[] = { 0, 0, 0, 0 };
    /**
     * ready
     */
    boolean ready = false;
    /**
     * tab/tabs height
     */
    private int height = -1;
    /**
     * flag to force scrollmode
     */
    boolean forceScroll = false;
    /**
     * Flag used to set auto grow.
     */
    private boolean autogrow = false;
    /**
     * 
     * @param c
     */
    public CollapsibleWidget(Context c) {
        // selfParams starts as full width and content height, but it reaches the view only when
        // refreshLayoutParams or applyHeightToScroll runs, so setWeight and setMargins can change
        // it first.
        super(c);
        context = c;
        // set default
        selfParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // root has to be vertical
        setOrientation(VERTICAL);
        // note: set gravity to top
        setGravity(Gravity.TOP);
        // Set drawing cache
        setDrawingCacheEnabled(false);

    }

    /**
     * Add tab to the widget
     */
    public void addTab(CollapsibleTab tab) {
        // A null tab or one already in the list is ignored. tab.getView() builds the header and
        // content views on this first call, which is why later methods such as setExpandedImages
        // can rely on imageHolder existing for listed tabs.
        if (tab != null && !tabs.contains(tab)) {
            tabs.add(tab);
            addView(tab.getView());
        }
    }

    /**
     * Gets tabs in the widget
     *
     * @return the tabs
     */
    public ArrayList<CollapsibleTab> getTabs() {
        return tabs;
    }

    @Override
    public void setVisibility2(int visiblity) {
        setVisibility(visiblity);
    }

    @Override
    public void setWeight(float weight) {
        // A width of 0 with a weight lets a horizontal LinearLayout parent share leftover space by
        // weight; it takes effect on the next refreshLayoutParams.
        selfParams.width = 0;
        selfParams.weight = weight;
    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    @Override
    public void setSkins(Skin activeSkin, Skin inactiveSkin, Skin focusSkin) {

        // Applies only to tabs already added; a tab added later keeps whatever skins it was given.
        // Each setter rebuilds that tab's state drawables and reapplies the current background.
        for (CollapsibleTab tab : getTabs()) {
            tab.setExpandedSkin(activeSkin);
            tab.setFocusSkin(focusSkin);
            tab.setCollapsedSkin(inactiveSkin);
        }

    }

    /**
     * updateImage uses imageHolder, which exists for every listed tab unless destroyTabs has
     * already released it.
     */
    public void setExpandedImages(Object expandedImage) {
        for (CollapsibleTab tab : getTabs()) {
            tab.setExpandedImage(expandedImage);
            tab.updateImage();
        }
    }

    public void setCollapsedImages(Object collapsedImage) {
        for (CollapsibleTab tab : getTabs()) {
            tab.setCollapsedImage(collapsedImage);
            tab.updateImage();
        }
    }

    public void setTabPosition(int position) {
        for (CollapsibleTab tab : getTabs()) {
            tab.setImagePosition(position);
        }
    }

    public void setTabAlignment(int alignment) {
        for (CollapsibleTab tab : getTabs()) {
            tab.setAlignment(alignment);
        }
    }

    /**
     * Insert tab into widget
     */
    public void insertTab(CollapsibleTab tab, int index) {
        // index must be between 0 and the current size, and the same index is used for the list
        // and the child view so both stay in step.
        if (tab != null && !tabs.contains(tab)) {
            tabs.add(index, tab);
            addView(tab.getView(), index);
        }
    }

    @Override
    public void removeTab(int index) {
        // Only the upper bound is checked; a negative index throws. removeViewAt uses the same
        // index because tabs and child views are kept in matching order by addTab and insertTab.
        if (index < getTabs().size()) {
            CollapsibleTab tab = tabs.remove(index);
            removeViewAt(index);
            tab.destroy();
        }
    }

    @Override
    public void removeTabById(String id) {
        // The break is needed: removing from the list inside a for-each would make the next
        // iteration throw ConcurrentModificationException. Only the first matching id is removed,
        // and a tab with a null tabId throws.
        for (CollapsibleTab tab : getTabs()) {
            if (tab.tabId.equals(id)) {
                tabs.remove(tab);
                removeView(tab.getView());
                tab.destroy();
                break;
            }
        }
    }

    
    /**
     * Pushes selfParams, including weight and margin changes, onto this view.
     */
    public void refreshLayoutParams() {
        setLayoutParams(selfParams);
    }

    /**
     * set margins
     */
    @Override
    public void setMargins(int[] margins) {
        // note: add instead of set
        for (int index = 0; index < 4; index++) {
            // Margins accumulate in this.margins across calls; the array passed in must have at
            // least four entries, and it is the incoming array that goes to LayoutUtil.
            this.margins[index] += margins[index];
        }
        // apply
        LayoutUtil.applyMargins(margins, this, selfParams);
    }

    /**
     * add padding
     */
    @Override
    public void addPadding(int[] padding) {
        // note: add instead of set
        for (int index = 0; index < 4; index++) {
            // Padding also accumulates, so two calls with {4,0,4,0} leave {8,0,8,0} applied; the
            // array needs at least four entries.
            this.padding[index] += padding[index];
        }
        // apply to self only!
        setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
    }

    /**
     * Sets selected tabs
     *
     * @param tabIndexes
     */
    @Override
    public void setSelectedTabs(int[] tabIndexes) {
        // note: check if single selection mode
        if (singleSelection) {
            // In single-selection mode only the first requested index is kept. An empty array
            // selects none, so every tab is collapsed.
            selectedIndexes = (tabIndexes.length > 0) ? new int[] { tabIndexes[0] } : new int[0];
        } else {
            // The caller's array is stored as is; a null array throws on the length check above or
            // in the loop below.
            selectedIndexes = tabIndexes;
        }
        /* Expand tabs in selectedIndexes */
        int tabLength = tabs.size();
        // Indexes at or past the tab count are skipped, while a negative index throws from
        // tabs.get. Example with three tabs, multi-selection and {0, 5}: tab 0 expands, 5 is
        // ignored, and the second loop collapses tabs 1 and 2.
        for (int index = 0; index < selectedIndexes.length; index++) {
            if (selectedIndexes[index] < tabLength) {
                tabs.get(selectedIndexes[index]).setExpanded(true);
            }
        }
        /* Collapse all tabs not in selectedIndexes */
        for (int tabIndex = 0, selectIndex = 0; tabIndex < tabLength; tabIndex++) {
            // setExpanded is only called when the state actually changes, so untouched tabs keep
            // their images and backgrounds without a redundant update.
            if (containsIndex(selectedIndexes, tabIndex)) {
                if (!tabs.get(tabIndex).expanded) {
                    tabs.get(tabIndex).setExpanded(true);
                }
                selectIndex++;
            } else {
                if (tabs.get(tabIndex).expanded) {
                    tabs.get(tabIndex).setExpanded(false);
                }
            }
        }
    }

    private static boolean containsIndex(int[] indexes, int value) {
        for (int index : indexes) {
            if (index == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * returns the selected tab indexes.
     *
     * @return the indexes of the expanded tabs
     */
    @Override
    public int[] getSelectedIndexes() {
        // Rebuilt from each tab's expanded flag rather than from the last request, so clicks are
        // reflected. Example: flags [false, true, true] give a count of 2 and the array {1, 2}.
        // The result also replaces the cached selectedIndexes.
        int count = 0;
        for (CollapsibleTab tab : getTabs()) {
            if (tab.expanded)
                count++;
        }
        selectedIndexes = new int[count];
        int indx = 0;
        int tabIndex = 0;
        for (CollapsibleTab tab : getTabs()) {
            if (tab.expanded) {
                selectedIndexes[indx] = tabIndex;
                indx++;
            }
            tabIndex++;
        }
        return selectedIndexes;
    }

    public void setSingleSelection(boolean mode) {
        singleSelection = mode;
    }

    @Override
    public void destroyTabs() {
        // Tabs are destroyed but stay in the list and their views stay attached; calls that reach
        // a tab's imageHolder or label afterwards find them null.
        if (null != tabs) {
            for (CollapsibleTab tab : tabs) {
                tab.destroy();
            }
        }
    }

    @Override
    public void applyHeightToScroll() {
        // Applies the stored height to the wrapper. With forceScroll and the default height of -1,
        // the scroll view gets height -1, which equals MATCH_PARENT.
        refreshLayoutParams();
        if (scrollView != null) {
            scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scrollParams.height = height;
            scrollView.setLayoutParams(scrollParams);
        }
    }

    @Override
    public View getView() {
        // note: update state if state listener is present
        if (stateListener != null) {
            stateListener.updateState("activeTabs", getSelectedIndexes());
        }
        // Each call first reports the current expanded indexes. The scroll wrapper is needed when
        // a fixed height is set (height 0 or more) or scrolling is forced; with the default height
        // of -1 and no forcing, the widget is returned directly.
        if (forceScroll || (height >= 0)) {
            // Built once and reused, because this view can have only one parent; the widget sits
            // inside a TabContainer, which is the scroll view's single child.
            if (scrollView == null) {
                scrollView = new CollapsibleScrollView(KonyMain.getActContext());
                scrollView.setScrollContainer(true);
                scrollView.setScrollMode(2);
                // put the actual thing to scroll into a child layout
                TabContainer box = new TabContainer(context);
                box.addView(this);
                scrollView.addView(box);
            }
            return scrollView;
        }
        return this;
    }

    @Override
    public void grabFocus() {
        // Note: temporarily allow focus in touch mode so the widget can take focus
        setFocusableInTouchMode(true);
        // Focus in touch mode is turned on only for this request and turned off again right after.
        requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void setFocusEnabled(boolean focusable) {

    }

    @Override
    public void setHeight(int height) {
        // The height is stored even when no wrapper exists yet, so a later applyHeightToScroll can
        // use it.
        this.height = height;
        if (scrollView != null) {
            // scrollParams is created here if applyHeightToScroll has not run yet.
            if (scrollParams == null) {
                scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            scrollParams.height = height;
            scrollView.setLayoutParams(scrollParams);
            // relayout after the height change
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the relayout runs on the next pass of the view's message queue,
                    // after the new scroll params are in place.
                    requestLayout();
                }
            });
        }
    }

    @Override
    public void onResult(NavigationStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public long getTabWidth() {
        // Both tab sizes come from global browser properties, so they are the same for every
        // widget.
        return BrowserProperties.getLong("TabWidth");
    }

    @Override
    public long getTabHeight() {
        return BrowserProperties.getLong("TabHeight");
    }

    @Override
    public void forceScrollMode() {
        this.forceScroll = true;
    }
    
    @Override
    public void setTabTitle(String title, int tabIndex) {
        // Finds the label by the android.R.id.title id set in CollapsibleTab.getView; an index
        // outside the list throws.
        TextView tv = (TextView) tabs.get(tabIndex).getView().findViewById(android.R.id.title);
        tv.setText(title);
    }
    
    /**
     * setAutogrow
     */
    @Override
    public void setAutogrow(boolean autogrow) {
        this.autogrow = autogrow;
    }
    /**
     * forceRelayout
     */
    @Override
    public void forceRelayout() {
        forceLayout();
    }

    @Override
    public boolean isReady() {
        // isReady reports the autogrow flag, not the ready field.
        return this.autogrow;
    }
    
    /**
	 * Returns the widget type name
	 *
	 * @return String
	 */
    @Override
    public String getLabel() {
		return ("KonyCollapsibleWidget");
    }

    /**
     * A tab of the widget: a header row and its content.
     *
     */
    public class CollapsibleTab {

        /**
         * Non-null only between getView and destroy, so it also marks whether this tab's views
         * have been built.
         */
        private RelativeLayout headerRow = null;
        /**
         * Compared as a whole value in refreshHeader, so only exact LEFT, RIGHT or CENTER
         * combinations move the label.
         */
        private int alignment = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        /**
         * refreshHeader puts the image at the parent's right for 1 and at its left for 0; other
         * values add no image rule.
         */
        private int imagePosition = 1;
        /**
         * Read and written by the click handler directly as well as through setExpanded.
         */
        private boolean expanded = false;
        private LinearLayout tabContainer;
        private StateListDrawable expandedBackgroundState = null;
        private StateListDrawable collapsedBackgroundState = null;
        private Drawable expandedBackground;
        private Drawable focusBackground;
        private Drawable collapsedBackground;

        private ImageHolder imageHolder;
        private Object expandedImage;
        private Object collapsedImage;
        private LabelView label;
        private String displayText;
        private Object imageSource;
        public String tabId;

        /**
         * Fallback used by the header's state change handler when the matching skin is null.
         */
        Skin defaultSkin = new Skin();

        private Skin expandedSkin;
        private Skin focusSkin;
        private Skin collapsedSkin;
        /**
         * Cast to TabClickCallback by the click handler, so a listener set here must implement
         * that type.
         */
        private BottomSheetCallback stateListener;
        private TabContent tabContentHolder;

        public CollapsibleTab(String id, String label, Object image) {
            tabId = id;
            displayText = label;
            imageSource = image;

        }

        public String getTabId() {
            return tabId;
        }

        public void setContent(TabContent content) {
            tabContentHolder = content;
        }

        public TabContent getContent() {
            return tabContentHolder;
        }

        public void setExpandedImage(Object image) {
            this.expandedImage = image;
        }

        public void setCollapsedImage(Object image) {
            this.collapsedImage = image;
        }

        /**
         * Sets Expanded skin to collapsibletabbox
         *
         * @param newSkin
         */
        public void setExpandedSkin(Skin newSkin) {
            expandedSkin = newSkin;
            // A null skin clears the background, so the state drawable built below has no ENABLED
            // entry.
            if (expandedSkin != null) {
                expandedBackground = Skin.createBackground(expandedSkin);
            } else {
                expandedBackground = null;
            }
            buildExpandedDrawable();
            applyBackground(expanded);
        }

        /**
         * Sets FocusSkin to collapsiblebox
         *
         * @param newSkin
         */
        public void setFocusSkin(Skin newSkin) {
            focusSkin = newSkin;
            if (focusSkin != null) {
                focusBackground = Skin.createBackground(focusSkin);
            } else {
                focusBackground = null;
            }
            // The focus background appears in both state lists, so both are rebuilt.
            buildExpandedDrawable();
            buildCollapsedDrawable();
            applyBackground(expanded);
        }

        /**
         * Sets CollapsedSkin to collapsible tabbox
         *
         * @param newSkin
         */
        public void setCollapsedSkin(Skin newSkin) {
            collapsedSkin = newSkin;
            if (collapsedSkin != null) {
                collapsedBackground = Skin.createBackground(collapsedSkin);
            } else {
                collapsedBackground = null;
            }
            buildCollapsedDrawable();
            applyBackground(expanded);
        }

        /**
         * Builds the drawable stateful for expanded state of tab box
         */
        private void buildExpandedDrawable() {
            // The old drawable's callback is cleared so it no longer points at the header view
            // once it is replaced.
            if (expandedBackgroundState != null) {
                expandedBackgroundState.setCallback(null);
            }
            expandedBackgroundState = new StateListDrawable();
            // StateListDrawable picks the first matching entry, so the pressed and focused states
            // are added before the plain ENABLED state to win over it.
            if (focusBackground != null) {
                expandedBackgroundState.addState(LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET, focusBackground);
                expandedBackgroundState.addState(LinearLayout.FOCUSED_STATE_SET, focusBackground);
                expandedBackgroundState.addState(LinearLayout.PRESSED_ENABLED_STATE_SET, focusBackground);
            }
            if (expandedBackground != null) {
                expandedBackgroundState.addState(LinearLayout.ENABLED_STATE_SET, expandedBackground);
            }
        }

        /**
         * Builds the collapsed drawable for collapsibletabbox
         */
        private void buildCollapsedDrawable() {
            if (collapsedBackgroundState != null) {
                collapsedBackgroundState.setCallback(null);
            }
            collapsedBackgroundState = new StateListDrawable();
            if (focusBackground != null) {
                collapsedBackgroundState.addState(LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET, focusBackground);
                collapsedBackgroundState.addState(LinearLayout.FOCUSED_STATE_SET, focusBackground);
                collapsedBackgroundState.addState(LinearLayout.PRESSED_ENABLED_STATE_SET, focusBackground);
            }
            if (collapsedBackground != null) {
                collapsedBackgroundState.addState(LinearLayout.ENABLED_STATE_SET, collapsedBackground);
            }
        }

        /**
         * Sets the position of image in a tab
         *
         * @param pos
         */
        public void setImagePosition(int pos) {
            // Rebuilds the header children right away if the views already exist; before that,
            // getView reads the value.
            imagePosition = pos;
            refreshHeader();
        }

        /**
         * Sets the alignment of tab
         *
         * @param align
         */
        public void setAlignment(int align) {
            alignment = align;
            refreshHeader();
        }

        public void setExpanded(boolean newState) {
            // Unlike the click handler, this path fires no onTabToggled and no "activeTabs"
            // update.
            expanded = newState;
            updateImage();
            applyBackground(expanded);
            if (tabContentHolder != null) {
                tabContentHolder.setExpanded(newState);
            }
        }

        private void updateImage() {
            // A null image for the current state leaves the image as it was. When the image is
            // non-null, imageHolder must already exist, which holds once getView has run and
            // destroy has not.
            if (expanded) {
                if (expandedImage != null) {
                    // A String is treated as an image name; any other object is passed as image
                    // data.
                    if (expandedImage instanceof String) {
                        imageHolder.setImageName((String) expandedImage);
                    } else {
                        imageHolder.setImageData(expandedImage);
                    }

                }
            } else {
                if (collapsedImage != null) {
                    if (collapsedImage instanceof String) {
                        imageHolder.setImageName((String) collapsedImage);
                    } else {
                        imageHolder.setImageData(collapsedImage);
                    }
                }
            }
        }

        private void applyBackground(boolean isExpanded) {
            if (headerRow == null) {
                // note: views haven't been created
                return;
            }
            if (isExpanded) {
                // Besides the background, the matching skin is applied to the label so text
                // styling follows the state.
                headerRow.setBackgroundDrawable(expandedBackgroundState);
                if (expandedSkin != null) {
                    expandedSkin.applyToLabel(label);
                }
            } else {
                headerRow.setBackgroundDrawable(collapsedBackgroundState);
                if (collapsedSkin != null) {
                    collapsedSkin.applyToLabel(label);
                }
            }
        }

        public void setListener(BottomSheetCallback collapsibleTabBoxListener) {
            stateListener = collapsibleTabBoxListener;
        }
        
        

        public View getView() {
            // Repeat calls return the same container; after destroy clears headerRow, a call
            // builds new views.
            if (headerRow != null) {
                return tabContainer;
            }
            // The overridden onMeasure gives a FlexLayout content box the height left under the
            // header. Example: widget measured at 600 and header at 80 leaves 520.
            tabContainer = new LinearLayout(context) {

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // On platform versions below 8400 without forced scrolling, the widget's own
                    // height is used, and only when the widget sits directly in a FlexLayout.
                    if (KonyMain.platformVersion < 8400 && !forceScroll){
                        if(CollapsibleWidget.this.getParent() instanceof FlexLayout) {
                            if (tabContentHolder != null && tabContentHolder.getContentBox() instanceof FlexLayout){
                                ((FlexLayout)tabContentHolder.getContentBox()).setAvailableHeight(CollapsibleWidget.this.getMeasuredHeight() - headerRow.getMeasuredHeight());
                            }
                        }
                    } else {
                        // This branch reads scrollView directly. It is reached whenever
                        // forceScroll is set or the platform version is 8400 or higher. It does
                        // nothing unless getView() has returned the scroll wrapper.
                        if(scrollView != null && scrollView.getParent() instanceof FlexLayout) {
                            if (tabContentHolder != null && tabContentHolder.getContentBox() instanceof FlexLayout){
                                ((FlexLayout)tabContentHolder.getContentBox()).setAvailableHeight(scrollView.getMeasuredHeight() - headerRow.getMeasuredHeight());
                                ((FlexLayout)tabContentHolder.getContentBox()).setAutogrow(autogrow);
                            }
                        }
                    }
                    // This runs only for tabs that have a TabContent with a content box set.
                    if (tabContentHolder != null && tabContentHolder.getContentBox() != null) {
                        // The content box is measured again with the tab's own specs, after its
                        // available height has been updated.
                        tabContentHolder.getContentBox().measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            };
            tabContainer.setOrientation(VERTICAL);
            LinearLayout.LayoutParams lpForTabContainer = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerRow = new RelativeLayout(context) {

                @Override
                protected void drawableStateChanged() {
                    super.drawableStateChanged();
                    // Pressed or focused wins over expanded, and expanded over collapsed; each
                    // state falls back to defaultSkin when its skin is null.
                    if (isPressed() || isFocused()) {
                        if (focusSkin != null) {
                            focusSkin.applyToLabel(label);
                        } else {
                            defaultSkin.applyToLabel(label);
                        }
                    } else if (expanded) {
                        if (expandedSkin != null) {
                            expandedSkin.applyToLabel(label);
                        } else {
                            defaultSkin.applyToLabel(label);
                        }
                    } else {
                        if (collapsedSkin != null) {
                            collapsedSkin.applyToLabel(label);
                        } else {
                            defaultSkin.applyToLabel(label);
                        }
                    }
                }
            };
            label = new LabelView(context);
            // This id is what setTabTitle uses to find the label.
            label.setId(android.R.id.title);
            imageHolder = new ImageHolder(context);
            imageHolder.setInsets(new int[] {Skin.toPixels(2), Skin.toPixels(1), Skin.toPixels(2), Skin.toPixels(1) });
            // A collapsed image set before the views exist takes priority over the image given to
            // the constructor.
            if (collapsedImage != null) {
                if (collapsedImage instanceof String) {
                    imageHolder.setImageName((String) collapsedImage);
                } else {
                    imageHolder.setImageData(collapsedImage);
                }
            } else {
                if (imageSource instanceof String) {
                    imageHolder.setImageName((String) imageSource);
                } else {
                    imageHolder.setImageData(imageSource);
                }
            }
            // A null title shows as empty text.
            label.setText((displayText != null) ? displayText : "");
            headerRow.setOnClickListener(clickHandler);
            headerRow.setFocusable(true);
            buildExpandedDrawable();
            buildCollapsedDrawable();
            // The header starts with the collapsed background even if the tab is already expanded;
            // the next applyBackground call corrects it.
            headerRow.setBackgroundDrawable(collapsedBackgroundState);
            label.addToContainer();
            imageHolder.build();
            refreshHeader();
            // An expanded skin is applied to the label even while the tab is collapsed.
            if (expandedSkin != null) {
                expandedSkin.applyToLabel(label);
            }
            tabContainer.addView(headerRow, lpForTabContainer);
            // Content is added under the header. When the tab is already expanded, setExpanded
            // shows it and triggers the first load; otherwise it is hidden without calling the
            // load listener.
            if (tabContentHolder != null) {
                if (tabContentHolder.getContentBox() != null) {
                    tabContainer.addView(tabContentHolder.getContentBox());
                }
                if(expanded) {
                    tabContentHolder.setExpanded(expanded);
                } else if (tabContentHolder.getContentBox() != null) {
                    tabContentHolder.getContentBox().setVisibility(View.GONE);
                }
            }
            return tabContainer;
        }

        private void refreshHeader() {
            if (headerRow == null) {
                return;
            }
            // Both children are removed and added again so the new image position and alignment
            // rules replace the old ones.
            headerRow.removeAllViews();
            RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp_text.setMargins(Skin.toPixels(2), Skin.toPixels(2), Skin.toPixels(2), Skin.toPixels(2));
            View image = null;
            if (imageHolder != null) {
                image = imageHolder.getImageView();
                // The fixed id lets the label's LEFT_OF and RIGHT_OF rules refer to the image.
                image.setId(200);
            }
            // Centring is added first; the alignment branches below add further rules on top of
            // it.
            lp_text.addRule(RelativeLayout.CENTER_IN_PARENT);
            switch (imagePosition) {
            // Image at the right. Example: right alignment places the label just left of the
            // image, left alignment pins it to the parent's left edge.
            case 1:
                lp_img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    
                if (alignment == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                    lp_text.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (alignment == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                    if (null != image) {
                        lp_text.addRule(RelativeLayout.LEFT_OF, image.getId());
                    }
                } else if (alignment == Gravity.CENTER) {
                    lp_text.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                break;
    
            // Image at the left. With left alignment the label sits just right of the image; with
            // right alignment it is pinned to the parent's right edge.
            case 0:
                lp_img.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    
                if (alignment == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                    if (null != image) {
                        lp_text.addRule(RelativeLayout.RIGHT_OF, image.getId());
                    }
                } else if (alignment == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                    lp_text.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (alignment == Gravity.CENTER) {
                    lp_text.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                break;
            }
    
            // Children are added only when they exist, so a call before imageHolder or label is
            // set adds nothing for that part.
            if (null != image) {
                headerRow.addView(image, lp_img);
            }
            if (null != label) {
                headerRow.addView(label.getContainer(), lp_text);
            }

        }

        private OnClickListener clickHandler = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // While the resolver is active, the click is handed to onTabClicked and the tab
                // does not toggle.
                if (WidgetPathResolver.isActive()) {
                    ((TabClickCallback)stateListener).onTabClicked();
                    return;
                }
                CollapsibleTab tab = CollapsibleTab.this;
                // In single-selection mode, only opening a tab collapses the others; clicking the
                // open tab closes it and leaves none open. Example: tab 0 open, click tab 2: tab 0
                // collapses, tab 2 expands, and "activeTabs" becomes {2}.
                if (singleSelection) {
                    // note: when selecting, collapse other tabs
                    if (!tab.expanded) {
                        CollapsibleTab.this.collapseOthers();
                    }
                }
                // note: toggle current tab
                tab.expanded = !tab.expanded;
                // The flag is flipped directly, so the steps setExpanded would do (content, image,
                // background) are repeated here by hand, and the toggle callback is added.
                if (tab.tabContentHolder != null) {
                    tab.tabContentHolder.setExpanded(tab.expanded);
                }
                // This listener also must implement TabClickCallback, because it is cast before
                // the call.
                if (tab.stateListener != null) {
                    ((TabClickCallback)tab.stateListener).onTabToggled(tab, tab.expanded);
                }
                updateImage();
                applyBackground(tab.expanded);
                // note: update state
                if (CollapsibleWidget.this.stateListener != null) {
                    // The outer widget's listener gets the full recomputed index list, not just
                    // this tab.
                    CollapsibleWidget.this.stateListener.updateState("activeTabs", getSelectedIndexes());
                }
            }
        };

        /**
         * collapse all except this
         */
        private void collapseOthers() {
            // Uses setExpanded so each closed tab also updates its image, background and content.
            for (CollapsibleTab tab : getTabs()) {
                if (tab != CollapsibleTab.this) {
                    if (tab.expanded) {
                        tab.setExpanded(false);
                    }
                }
            }
        }
        /**
         * Destroy the CollapsibleTabBox
         */
        public void destroy() {
            // The tab is not removed from the widget's list or views here; removeTab and
            // removeTabById do that before calling it.
            headerRow = null;
            if (null != label) {
                label.resetState();
            }
            label = null;
            if (imageHolder != null) {
                imageHolder.release();
            }
            imageHolder = null;
            tabContainer = null;
            if(null != tabContentHolder){
                tabContentHolder.destroy();
                tabContentHolder = null;
            }
            // Callbacks are cleared before release so the drawables no longer point at the views
            // being dropped.
            if (expandedBackground != null) {
                expandedBackground.setCallback(null);
            }
            Skin.releaseDrawable(expandedBackground);
            if (focusBackground != null) {
                focusBackground.setCallback(null);
            }
            Skin.releaseDrawable(focusBackground);

            if (collapsedBackground != null) {
                collapsedBackground.setCallback(null);
            }
            Skin.releaseDrawable(collapsedBackground);
            
            if (expandedBackgroundState != null) {
                expandedBackgroundState.setCallback(null);
            }
            expandedBackgroundState = null;

            if (collapsedBackgroundState != null) {
                collapsedBackgroundState.setCallback(null);
            }
            collapsedBackgroundState = null;
            

            expandedBackground = null;
            focusBackground = null;
            collapsedBackground = null;
            
        }

    }

    /**
     * Content area of a collapsible tab.
     *
     */
    public class TabContent {
        private ViewGroup contentBox;
        private LayoutAnimationController layoutAnimation;

        private CollapsibleTab header;
        private BottomSheetState listener;
        private boolean contentLoaded = false;

        public TabContent(CollapsibleTab tabHeader) {
            this.header = tabHeader;
        }

        public void setExpanded(boolean expanded) {
            // The load listener runs once, on the first state change in either direction;
            // contentBox must already be set by setContentBox, because both branches use it.
            if (!contentLoaded) {
                notifyLoad();
            }
            if (expanded) {
                // The layout animation is set before the box becomes visible, so it applies to its
                // children when they are next laid out.
                contentBox.setLayoutAnimation(layoutAnimation);
                contentBox.setVisibility(VISIBLE);
            } else {
                contentBox.setVisibility(View.GONE);
            }

        }

        private void notifyLoad() {
            // The listener is cast to TabInitCallback, so it must implement that type; with no
            // listener the content is still marked loaded.
            if (listener != null) {
                ((TabInitCallback)listener).onTabInit(header);
            }
            contentLoaded = true;
        }

        public void setListener(BottomSheetState contentListener) {
            this.listener = contentListener;
        }

        public void setContentBox(ViewGroup box) {
            // Building the animations here means a new box always gets a fresh controller.
            contentBox = box;
            buildAnimations();
        }

        private void buildAnimations() {
            // default animation
            AnimationSet set = new AnimationSet(true);
            // The show effect fades from transparent to opaque over 500 ms while sliding down from
            // one parent height above.
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            set.addAnimation(alphaAnimation);

            // Y offsets are parent-relative: -1.0 starts a full parent height up and 0.0 ends in
            // place.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(500);
            set.addAnimation(animation);

            // A delay of 0.5 starts each child half an animation later than the one before; with
            // 500 ms animations, the third child starts 500 ms in.
            layoutAnimation = new LayoutAnimationController(set, 0.5f);

            /**
             * hide animation
             */
            set = new AnimationSet(true);

            set.addAnimation(alphaAnimation);

            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // not used

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // not used

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentBox.setVisibility(View.GONE);

                }
            });

            animation.setDuration(500);
            set.addAnimation(animation);

             new LayoutAnimationController(set, 0.5f);

        }

        public View getContentBox() {
            return contentBox;
        }

        public void destroy() {
            // Only FlexLayout and TabContainer boxes have a release step; any other box is just
            // dropped.
            if(contentBox instanceof FlexLayout){
                ((FlexLayout)contentBox).release();
            }else if(contentBox instanceof TabContainer){
                ((TabContainer)contentBox).release();
            }
            contentBox = null;
        }

        public RelativeLayout getHeaderRow() {
            // Returns null before the header's getView has run or after its destroy.
            return header.headerRow;
        }
    }
}
