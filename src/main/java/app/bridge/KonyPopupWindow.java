/*
 * Builds a popup window whose content is a RelativeLayout stacking a title header, a sub-header, a
 * scrolling item list and a footer, then sizes it and places it on screen relative to an anchor
 * view. setAnchor must run before show(), because show() returns early without an anchor. show()
 * applies padding and the skin background, computes posX, posY, popupWidth and popupHeight in
 * measureAndPlace(), shows the window at the origin and then moves it there with update();
 * refresh() repeats that sequence, and the pre-draw listener calls it on every frame while it is
 * registered. On Android M and later each update() also runs refreshWindow(), which applies the
 * window flags and may re-attach the content view straight to the window manager. Outside touches,
 * the Back key and dismiss() close the popup, and the showing field tracks visibility on versions
 * where the platform's own state is not used.
 */
package app.bridge;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;

public class KonyPopupWindow extends PopupWindow implements Labeled {
    
    public static int defaultMode = 2;

    public interface DismissListener {};
    private Context context;
    private RelativeLayout root;
    private LinearLayout header;
    LinearLayout subHeader, footer;
    private TextView titleView;
    public ProgressBar progressBar;
    private Skin skin;
    private Drawable background;
    private RelativeLayout.LayoutParams scrollParams;
    private LinearLayout itemContainer;
    public com.solvavo.api.ui.PopupScrollView scrollView = null;
    private boolean touchDisabled;
    /**
     * -1 means no fixed height; any other value overrides the measured popupHeight in
     * measureAndPlace.
     */
    private int fixedHeight = -1;
    private boolean respectRealSize;
    private Rect padding = new Rect(0,0,0,0);
    /**
     * Holds a soft input mode: show() passes it to setSoftInputMode, and measureAndPlace picks its
     * sizing and height-clamping rules by comparing it with ADJUST_RESIZE and ADJUST_PAN.
     */
    private int layoutMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    /**
     * posX, posY, popupWidth and popupHeight are written only by measureAndPlace and then passed
     * to update(), so they are valid only after a show() or refresh().
     */
    int posX;
    int posY;
    int popupWidth;
    int popupHeight;
    private View anchorView;
    /**
     * Set to true when the computed top edge already lies on screen; only then do the ADJUST_PAN
     * branches shrink the height instead of moving the popup. Nothing in this class sets it back
     * to false, so it stays true for later placements.
     */
    private boolean adjusted = false;
    /**
     * True when the anchor is the current form's own view. Centering then uses the whole screen
     * instead of the anchor's bounds, and the anchor is not given focus after showing.
     */
    private boolean atRoot;
    private DismissListener dismissListener;
    private boolean focusableFlag = true;
    /**
     * Passed to setOnDismissListener in the constructor. dismiss() also calls it directly on
     * versions up to LOLLIPOP_MR1.
     */
    private OnDismissListener onDismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(KonyMain.sdkVersion < 16 ){
                    KonyPopupWindow.this.getContentView().clearFocus();
                }
                // The listener given to setDismissListener must also implement
                // PopupHost.DismissCallback, because this cast fails for any other type.
                if(dismissListener != null){
                    ((PopupHost.DismissCallback)dismissListener).onPopupDismissed();
                }
            }
    };
    /**
     * Read by show() and applyWindowFlags; setBlur replaces it.
     */
    private float dimAmount = 0.25f;
    /**
     * Chooses the placement case in measureAndPlace (1, 3, 5, 7, 9, 10 or 11). With -1 or any
     * other value no case matches, so posX and posY keep their earlier values before clamping.
     */
    private int gravityAnchor = -1;
    /**
     * Set at the end of show(); the Back key handler ignores presses within 500 ms of it.
     */
    private long lastShowTime = 0;
    private boolean modal = false;
    private int minWidth = 0;

    /**
     * Cleared by dismiss(); isShowing() returns this flag instead of the platform state once it is
     * false on Honeycomb and later.
     */
    private boolean showing = true;


    /**
     * While registered, recomputes width and placement before each frame. The first call queues
     * one idle handler, and layoutPending stops later frames from queueing more until that handler
     * has removed the listener.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            updateWidth();
            refresh();
            if (layoutPending)
                return true;
            // Detach this listener once the message queue becomes idle
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (anchorView != null)
                        anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    layoutPending = false;
                    // Returning false drops this idle handler after one run.
                    return false;
                }
            });
            layoutPending = true;

            // Returning true lets the frame draw whatever refresh() changed.
            return true;
        }
    };
    boolean layoutPending;
    private boolean fullScreen = false;
    /**
     * Decides whether applyPadding pads the scroll view itself or the item container inside it.
     */
    private boolean paddingOnScroll = true;
    public KonyPopupWindow(Context context) {
        super(context);
        this.context = context;
        // Width 0 leaves the width to the explicit size given by setWidth, while WRAP_CONTENT lets
        // the height follow the content.
        setSize(0,WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);
        // The content tree must exist before setContentView(root) is called below.
        buildLayout();
        setOnDismissListener(onDismissListener);
        setContentView(root);
        setAnimationStyle(android.R.style.Animation_Dialog);
    } 

    public void setDismissListener(DismissListener dismissCallback){
        dismissListener = dismissCallback;
    }

    private void buildLayout(){
        // ContentLayout handles Back presses and outside touches for the whole popup.
        root = new ContentLayout(context);
        root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		header = new LinearLayout(context);
        header.setBackgroundColor(Color.GRAY);
        header.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tllayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(tllayout);
        // IDs 1, 3, 4 and 5 are used both by the RelativeLayout rules below and by the
        // findViewById calls in measureAndPlace, so they must stay in step.
        header.setId(1);
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvparams.topMargin = Skin.dpToPx(5);
        tvparams.bottomMargin = Skin.dpToPx(5);
        tvparams.weight = 1;
        titleView.setLayoutParams(tvparams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(titleView);
		
        // Hidden until callers make it visible; it shares the header row with the title.
        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams pvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pvparams.gravity = Gravity.CENTER;
        progressBar.setBackgroundColor(Color.LTGRAY);
        progressBar.setIndeterminate(true);
        progressBar.setMinimumWidth(Skin.dpToPx(20));
        progressBar.setMinimumHeight(Skin.dpToPx(20));
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(pvparams);
		header.addView(progressBar);
        
        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setId(4);
        RelativeLayout.LayoutParams ftlayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the bottom and starts hidden, so the scroll view above it
        // reaches the bottom until the footer is shown.
        ftlayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(ftlayout);
        footer.setVisibility(View.GONE);

        subHeader = new LinearLayout(context);
		subHeader.setId(3);
        subHeader.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams hdlayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hdlayout.addRule(RelativeLayout.BELOW, 1);
        subHeader.setLayoutParams(hdlayout);

        scrollView = new com.solvavo.api.ui.PopupScrollView(context);
        scrollParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // The scroll view sits between the sub-header (id 3) and the footer (id 4); setFullScreen
        // drops these rules.
        scrollParams.addRule(RelativeLayout.BELOW, 3);
        scrollParams.addRule(RelativeLayout.ABOVE, 4);
        scrollView.setLayoutParams(scrollParams);
        // Fill-viewport stretches the item container to the scroll view's height when there are
        // few items.
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setId(5);
        root.addView(header);
        root.addView(subHeader);
        root.addView(scrollView);
        root.addView(footer);
        
        itemContainer = new LinearLayout(context);
        itemContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        // Every item from addItem goes into this single vertical container.
        scrollView.addView(itemContainer);
    }

    public void setSkin(Skin pSkin){
        skin = pSkin;
        // A null skin leaves the earlier background in place, and applyBackground then keeps the
        // root's current drawable.
        if(skin != null){
            background = skin.getBackgroundDrawable();
            Drawable borderDrawable = skin.getBorderDrawable();
            if(borderDrawable != null && background != null) {
                // The border is the bottom layer and the skin background is drawn on top inset by
                // the border width on each side, so only a frame of border shows. Example: border
                // width 3 leaves a 3 px border edge around the background.
                Drawable drs[] = new Drawable[]{borderDrawable, background};
                LayerDrawable backgroundlayer = new LayerDrawable(drs);
                backgroundlayer.setLayerInset(1, skin.getBorderWidth(), skin.getBorderWidth(),
                        skin.getBorderWidth(), skin.getBorderWidth());
                background = backgroundlayer;
            }
        }
    }
    public void setAnchor(View parent){
        // Compares against the current form's view to decide whether the popup is anchored at the
        // root.
        if(parent != null) {
            anchorView = parent;
            if (KonyMain.getActContext().getCurrentForm() != null &&
                    parent.equals(KonyMain.getActContext().getCurrentForm().getFormView())) {
                atRoot = true;
            } else {
                atRoot = false;
            }
        }else {
            // With no anchor the current form's view is used and both window dimensions fall back
            // to explicit sizes; if there is no current form either, anchorView keeps its earlier
            // value.
            if(KonyMain.getActContext().getCurrentForm() != null)
                anchorView = KonyMain.getActContext().getCurrentForm().getFormView();
            setSize(0,0);
            atRoot = true;
        }
    }

    public void show(){

        KonyMain act = KonyMain.getActContext();
        // Nothing is shown over a missing or finishing activity.
        if (act == null || act.isFinishing())
            return;
        if(anchorView == null)
            return;

        if (KonyMain.sdkVersion > android.os.Build.VERSION_CODES.CUPCAKE) {
            try {
                // The soft input mode is set by reflection and looked up on the runtime class; a
                // failure is only logged and showing continues.
                Method m = getClass().getMethod("setSoftInputMode", Integer.TYPE);
                m.invoke(this, getLayoutMode());
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "KonyPopup", Log.getStackTraceString(e));
            }
        }

        applyPadding();
        applyBackground();
        measureAndPlace();
        // The skin drawable sits on root through applyBackground, so the window itself gets no
        // background.
        setBackgroundDrawable(null);
        // The window first appears at the origin; the update() below moves and sizes it to the
        // values from measureAndPlace.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        showing = true;
        if(touchDisabled) {
            setTouchable(false);
        }
        // The raw flag value 2 and the dim amount are written only when the content view's own
        // layout params are window params.
        LayoutParams l = getContentView().getLayoutParams();
        if(l instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layParams = (WindowManager.LayoutParams) l;
            layParams.flags = 2;
            layParams.dimAmount = dimAmount;
        }

        update(posX, posY, popupWidth, popupHeight, true);
        lastShowTime = System.currentTimeMillis();
        // Focus moves off the popup content, and onto the anchor unless it is the root form.
        getContentView().clearFocus();
        if(!atRoot)
            anchorView.requestFocus();
        CommonUtil.applyTouchFilter(this);
    }
    
    public void setBlur(int percent){
        KonyApplication.getLogger().log(0, "KonyPopup", "SetBlur = " + percent);
        // The blur percentage turns into a dim amount: 25 gives 0.75, 100 gives 0, and 150 gives
        // 0.5 because of the absolute value.
        dimAmount = Math.abs(1.0f - ((float)percent / 100.0f));
    }

    public void applyAnimation(int animation){
        int animationRes = 0;
        // Both paths leave animationRes at 0, so any call clears the window animation and applies
        // it at once with update().
        if(animation == 2){
            animationRes = 0;
        }
        setAnimationStyle(animationRes);
        update();

    }
    @Override
    public boolean isShowing() {
        // Below Honeycomb, and while showing is true, the platform's own state is returned.
        if(!showing && KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            return showing;
        else
            return super.isShowing();
    }

    @Override
    public void dismiss() {
        // Clears the animation style so the window is removed without the dialog animation.
        applyAnimation(2);
        
        if (KonyMain.sdkVersion > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            WindowManager wm = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            // Views are removed from the window manager only while the content is still attached.
            // On M and later root is removed first, since refreshWindow may have added it to the
            // window manager directly.
            if(getContentView() != null && getContentView().getParent() != null) {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.M)
                    wm.removeView(root);
                wm.removeView(getContentView().getRootView());
            }
            // Up to LOLLIPOP_MR1 the dismiss callbacks run here before super.dismiss(); on M and
            // later showing is cleared only after it.
            if (KonyMain.sdkVersion <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (onDismissListener != null)
                    onDismissListener.onDismiss();
                showing = false;
            }
        }
        super.dismiss();
        if(KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
            showing = false;
        }
    }

    public int getScreenHeight(){
        // The real size includes system bars; the metrics height may leave out screen decorations.
        if(respectRealSize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Point size = new Point();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(size);
            return size.y;
        }else{
            DisplayMetrics dm = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
    }

    private void measureAndPlace() {
        View content = getContentView();
        // Forced measuring with the minimum width; in fullScreen mode both dimensions are exact
        // screen sizes, otherwise the height is capped at the screen height.
        content.setMinimumWidth(minWidth);
        int screenWidth = KonyMain.getActContext().getScreenWidth();
        int screenHeight = getScreenHeight();
        if(fullScreen){
            content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        }else{
            if(minWidth == 0){
                content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            }else{
                content.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            }
        }
        int[] location = new int[2];
        // The anchor's measured size feeds the centering, right and below cases of the switch.
        int width = anchorView.getMeasuredWidth();
        int height = anchorView.getMeasuredHeight();
        popupWidth = content.getMeasuredWidth();
        popupHeight = content.getMeasuredHeight();

        if(fixedHeight != -1){
            // A fixed height replaces the measured height; the window layout mode changes only in
            // the two cases tested here.
            if(layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE &&
                    fixedHeight >= popupHeight && subHeader.getMeasuredHeight() > 0 && footer.getMeasuredHeight() > 0) {
                setSize(0,WindowManager.LayoutParams.WRAP_CONTENT);
            } else if(layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !atRoot){
                setSize(0,0);
            }
            popupHeight = fixedHeight;
        }else {
            if(layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE){
                setSize(0,WindowManager.LayoutParams.WRAP_CONTENT);
            } else if(layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !atRoot){
                setSize(0, 0);
            }else {
                // In any other soft input mode the height is the sum of the four sections'
                // measured heights, found by the IDs set in buildLayout.
                View popup = getContentView();
                int titleH = popup.findViewById(1).getMeasuredHeight();
                int container1H = popup.findViewById(3).getMeasuredHeight();
                int container2H = popup.findViewById(4).getMeasuredHeight();
                int contentH = popup.findViewById(5).getMeasuredHeight();
                popupHeight = titleH + container1H + container2H + contentH;
            }
        }
        anchorView.getLocationOnScreen(location);
        switch (gravityAnchor){
            case 1:
                posX = location[0];
                posY = location[1];
                break;
            // Case 3 places the popup's top-left at the anchor's top-right corner; case 9 below
            // uses the anchor's bottom-right, and case 7 its bottom-left.
            case 3:
                posX = location[0] + width;
                posY = location[1];
                break;
            case 5:
                // Centering at the root uses the screen: screen width 1080, popup width 600,
                // anchor x 0 gives posX (480 + 0) / 2 = 240.
                if(atRoot) {
                    int diffW = (screenWidth - popupWidth) + location[0];
                    posX = diffW / 2;
                    int diffH = (screenHeight - popupHeight) + location[1];
                    posY = diffH / 2;
                }else{
                    // Centering on the anchor: anchor at x 100 with width 400 and popup width 200
                    // gives posX 100 + 200 / 2 = 200, the same for y.
                    int diffW = width - popupWidth;
                    posX = location[0] + diffW / 2;
                    int diffH = height - popupHeight;
                    posY = location[1] + diffH / 2;
                }
                break;
            case 7:
                posX = location[0];
                posY = location[1] + height;
                break;
            case 9:
                posX = location[0] + width;
                posY = location[1] + height;
                break;
            // Case 10 places the popup just above the anchor, and case 11 just to its left.
            case 10:
                posX = location[0];
                posY = location[1] - popupHeight;
                break;
            case 11:
                posX = location[0] - popupWidth;
                posY = location[1];
                break;
            default:
                break;
        }
        // Horizontal clamping. A start beyond the right edge moves back by the popup width and
        // shrinks the width if it still starts off screen.
        if(posX < 0) posX = 0;
        else if(posX  > screenWidth){
            posX = screenWidth - popupWidth;
            if(posX < 0 ){
                popupWidth = popupWidth + posX;
                posX = 0;
            }
        }
        // Right overflow moves the popup left by the overflow amount: screen 1080, posX 900, width
        // 400 gives over 220 and posX 680. If that would pass the left edge the popup spans the
        // full screen width instead.
        if(posX + popupWidth > screenWidth) {
            int over = (posX + popupWidth) - screenWidth;
            if(posX - over < 0){
                posX = 0;
                popupWidth = screenWidth;
            }else
                posX = posX - over;
        }

        int[] actRootlocation = new int[2];
        // Vertical clamping runs only when there is a current form, because its on-screen top is
        // needed as the lowest allowed y.
        if(KonyMain.getActContext().getCurrentForm()!= null) {
            KonyMain.getActContext().getCurrentForm().getFormView().getLocationOnScreen(actRootlocation);

            if (posY < 0) {
                // In ADJUST_PAN mode off the root, a popup placed above the top shrinks to the
                // space between the form's top and the anchor's top.
                if (!atRoot && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    popupHeight = location[1] - actRootlocation[1];
                posY = 0;
            }
            else if(posY  > screenHeight){
                posY = screenHeight - popupHeight;
                if(posY < 0){
                    popupHeight = popupHeight + posY;
                    posY = 0;
                }
            }else{
                adjusted = true;
            }
            // Bottom overflow: screen 1920, posY 1500 and height 600 give over 180, and since 1500
            // - 180 is positive the popup moves up to 1320. The ADJUST_PAN branches instead trim
            // the height for placements that are not gravity 1, 3, 9 or 11.
            if (posY + popupHeight > screenHeight) {
                int over = ((posY + popupHeight) - screenHeight);
                if (posY - over < 0) {
                    if (adjusted && !atRoot && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setSize(0,0);
                        popupHeight = screenHeight - posY;
                    } else {
                        posY = 0;
                        popupHeight = screenHeight;
                    }
                }else if(posY - over > 0){
                    if (adjusted && !atRoot && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setSize(0,0);
                        if(gravityAnchor == 1 || gravityAnchor == 3 ||
                                gravityAnchor == 9 || gravityAnchor == 11)
                            posY = posY - over;
                        else
                            popupHeight = screenHeight - posY;
                    } else
                        posY = posY - over;

                }else {
                    if (adjusted && !atRoot && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setSize(0,0);
                        if(gravityAnchor == 1 || gravityAnchor == 3 ||
                                gravityAnchor == 9 || gravityAnchor == 11)
                            posY = posY - over;
                        else
                            popupHeight = screenHeight - posY;
                    } else {
                        popupHeight = (screenHeight - posY);
                    }
                }
                // At the root the height is then capped to the anchor's height and the top set to
                // the anchor's top.
                if(atRoot && (popupHeight > height)){
                    popupHeight = height;
                    posY = location[1];
                }
            }
            // A top of 0 moves to the form's top on screen, so the popup starts below whatever
            // sits above the form.
            if(posY == 0) posY = actRootlocation[1];
        }
    }

    public void setAlignment(int frompivotxtype){
        // Read by measureAndPlace only, so a change takes effect at the next show() or refresh().
        gravityAnchor = frompivotxtype;
    }

    public View getItemContainer(){
        return itemContainer;
    }

    public int getItemCount(){
        int count = 0;
        if(itemContainer != null){
            count = itemContainer.getChildCount();
        }
        return count;
    }

    public void addItem(View v){
        itemContainer.addView(v);
    }

    

    public void updateWidth(){
        DisplayMetrics dspMetrics = new DisplayMetrics();
        ((WindowManager) KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dspMetrics);
        int screenwidth = dspMetrics.widthPixels;
        // Multiplying by 0.0f gives 0 for any screen width, so minWidth and the window width are
        // set to 0 and measureAndPlace takes its unspecified-width branch.
        minWidth = (int) (screenwidth * 0.0f);
        setWidth(minWidth);
    }

    public void applyBackground(){
        // Only a skin that supplied a background replaces root's drawable.
        if(background != null)
            root.setBackgroundDrawable(background);
    }

    public void setModal(boolean modal){
        this.modal = modal;
    }

    public void setTouchDisabled(boolean touchDisabled){
        this.touchDisabled = touchDisabled;
    }

    public void setRespectRealSize(boolean realSize){
        respectRealSize = realSize;
    }

    public void setFullScreen(boolean fullScreen){
        this.fullScreen = fullScreen;
		if(fullScreen){
			// Replaces scrollParams without the BELOW and ABOVE rules, so the scroll view fills
			// the root; passing false later does not restore them.
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
    }

    public void applyPadding(){
        // The skin's border width is added on every side so items are not drawn over the border
        // frame that setSkin inset.
        int skinPadding = 0;
        if(skin != null)
            skinPadding = skin.getBorderWidth();
		int bottom = skinPadding + padding.bottom;
		int left = skinPadding + padding.left;
		int right = skinPadding + padding.right;
		int top = skinPadding + padding.top;
        if(paddingOnScroll){
            scrollView.setPadding(left, top, right, bottom);
        }else{
            itemContainer.setPadding(left, top, right, bottom);
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void refresh(){
        // With no items nothing is re-measured or moved.
        if(getItemCount() <= 0)
            return;
        applyPadding();
        applyBackground();
        measureAndPlace();
        update(posX, posY, popupWidth, popupHeight, true);
    }

    public void setAccessibilityText(String text) {
        // A null text removes the popup from accessibility on Jelly Bean and later and resets the
        // description on older versions.
        if (KonyMain.sdkVersion > 3) {
            if(text != null){
                root.setContentDescription(text);
                if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
                    root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN){
                root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }else{
                root.setContentDescription("");
            }
        }
    }

    @Override
    public void update() {
        super.update();
        // On M and later every update is followed by refreshWindow so the flags and re-attachment
        // apply again after each move.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.M){
            refreshWindow();
        }
    }
    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        super.update(x, y, width, height, force);
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.M){
            refreshWindow();
        }
    }

    private void  applyWindowFlags(WindowManager.LayoutParams layParams){

            // Starts from the raw value 2 with the current dim amount; a non-focusable popup adds
            // the raw value 8 and, when an input method is needed, FLAG_ALT_FOCUSABLE_IM.
            layParams.flags = 2;
            layParams.dimAmount = dimAmount;
            if(!focusableFlag){
                layParams.flags = 8 | 2;
                if(getInputMethodMode() == INPUT_METHOD_NEEDED) {
                    layParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                }
            }else {
                layParams.flags = 2;
                layParams.flags = 2;;
            }
            // A disabled-touch popup adds FLAG_NOT_TOUCHABLE whatever the focus setting.
            if(touchDisabled){
                layParams.flags = layParams.flags |  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
    }

    // Re-attaches the content view directly to the window manager with the popup's window flags
    private void refreshWindow(){
        // A detached content view means the window is not showing, so there is nothing to update.
        if(getContentView().getParent() == null)
            return;
        LayoutParams l = getContentView().getLayoutParams();
        if(fullScreen) {
            l.width = KonyMain.getActContext().getScreenWidth();
            l.height = getScreenHeight();
        }
        WindowManager wm = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        // Window params mean root is already attached to the window manager directly, so its
        // layout only needs updating.
        if(l instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layParams = (WindowManager.LayoutParams) l;
            applyWindowFlags(layParams);
            wm.updateViewLayout(root, layParams);
        }else {
            // Otherwise the parent's window params are reused: the content leaves that parent,
            // root is added as its own window, and the parent gets a touch listener with the same
            // outside-touch rules as ContentLayout.
            View popupParent = (View) getContentView().getParent();
            WindowManager.LayoutParams layParams =
                    ((WindowManager.LayoutParams) popupParent.getLayoutParams());
            if(fullScreen){
                layParams.height = popupHeight;
                layParams.width = popupWidth;
            }
            applyWindowFlags(layParams);
            ((ViewGroup) popupParent).removeView(getContentView());
            wm.addView(root, layParams);
            popupParent.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    KonyMain.notifyUserInteraction();
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                        if(!modal){
                            KonyMain.getActContext().onPopupDismiss();
                            dismiss();
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if(!modal){
                            KonyMain.getActContext().onPopupDismiss();
                            dismiss();
                        }
                        return true;
                    } else {
                        return false;
                    }
                  }

            });
        }
    }

    @Override
    public void setFocusable(boolean bFocus) {
        // Below M the platform focus setting is used; on M and later the value is kept in
        // focusableFlag for applyWindowFlags, which includes the constructor's setFocusable(true).
        if(KonyMain.sdkVersion < Build.VERSION_CODES.M)
            super.setFocusable(bFocus);
        else
            focusableFlag = bFocus;
    }

    private class ContentLayout extends RelativeLayout{

        public ContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back is handled on key release. A press within 500 ms of show() is swallowed without
            // dismissing; later presses dismiss unless the popup is modal with touch still
            // enabled.
            if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP){
                KonyApplication.getLogger().log(0, "KonyPopup",  " dismissTS = " +
                        System.currentTimeMillis() +
                        " mLastShowTimeStamp = " + lastShowTime +
                        " diff = " + (System.currentTimeMillis() - lastShowTime));
                if( (System.currentTimeMillis() - lastShowTime) > 500){
                    if(!modal || touchDisabled) {
                        KonyMain.getActContext().onPopupDismiss();
                        dismiss();
                    }
                    // Reset to 0 so the next Back press passes the 500 ms check.
                    lastShowTime = 0;
                }
                // Back is always consumed here and never reaches the activity while the popup has
                // focus.
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            KonyMain.notifyUserInteraction();
            // A press outside the layout's bounds, or an ACTION_OUTSIDE event, dismisses a
            // non-modal popup and is consumed in either case.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                if(!modal){
                    KonyMain.getActContext().onPopupDismiss();
                    dismiss();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if(!modal){
                    KonyMain.getActContext().onPopupDismiss();
                    dismiss();
                }                
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    @Override
    public String getLabel() {
        return "KonyPopUp";
    }

    private void setSize(int width, int height){
        // A value of 0 makes that dimension follow the explicit size set by setWidth or setHeight;
        // WRAP_CONTENT lets it follow the content.
        setWindowLayoutMode(width, height);
    }

}
