package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The bottom sheet that BottomSheetModel shows: a dialog at the bottom of the window holding one
 * content view. Collapsed, it shows the peek height of its content; expanded, all of it. The user
 * drags it between the two, or down and out to dismiss it (from expanded straight out when the
 * collapsed state is skipped). States are numbered as Android's bottom sheets number them:
 * 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden.
 */
public class KonyBottomSheet extends Dialog {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public interface onDismissKonyBottomSheetListener {
        void onDismiss();
    }

    public interface onExpandedKonyBottomSheetListener {
        void onExpanded();
    }

    public interface onCollapsedKonyBottomSheetListener {
        void onCollapsed();
    }

    public interface onDraggingKonyBottomSheetListener {
        void onDragging();
    }

    public interface onSettlingKonyBottomSheetListener {
        void onSettling();
    }

    public interface onSlideKonyBottomSheetListener {
        void onSlide(float slideOffset);
    }

    public interface onShowKonyBottomSheetListener {
        void onShow();
    }

    private onDismissKonyBottomSheetListener dismissListener;
    private onExpandedKonyBottomSheetListener expandedListener;
    private onCollapsedKonyBottomSheetListener collapsedListener;
    private onDraggingKonyBottomSheetListener draggingListener;
    private onSettlingKonyBottomSheetListener settlingListener;
    private onSlideKonyBottomSheetListener slideListener;
    private onShowKonyBottomSheetListener showListener;

    private final FrameLayout sheet;
    private int peekHeight;
    private boolean skipCollapsed;
    private int state = STATE_HIDDEN;
    private float downY, downTranslation;
    private boolean dragging;

    public KonyBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sheet = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    beginDrag(event);
                    return false;
                }
                return event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && Math.abs(event.getRawY() - downY) > touchSlop;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        beginDrag(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            sheet.animate().cancel();
                            downTranslation = sheet.getTranslationY();
                            dragging = true;
                            state = STATE_DRAGGING;
                            if (draggingListener != null) {
                                draggingListener.onDragging();
                            }
                        }
                        moveTo(Math.max(0, Math.min(getHeight(), downTranslation + event.getRawY() - downY)));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            settleFromDrag();
                        }
                        return true;
                }
                return super.onTouchEvent(event);
            }
        };
        FrameLayout root = new FrameLayout(context);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap beside the sheet hides it, as a tap outside a dialog does.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(STATE_HIDDEN);
            }
        });
        super.setContentView(root);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow();
                }
                sheet.post(new Runnable() {
                    @Override
                    public void run() {
                        state = skipCollapsed ? STATE_EXPANDED : STATE_COLLAPSED;
                        sheet.setTranslationY(offsetOf(state));
                    }
                });
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                state = STATE_HIDDEN;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    private void beginDrag(MotionEvent event) {
        downY = event.getRawY();
        downTranslation = sheet.getTranslationY();
    }

    /** The sheet's downward shift in a state: 0 expanded, all but the peek height collapsed. */
    private float offsetOf(int state) {
        int height = sheet.getHeight();
        if (state == STATE_HIDDEN) {
            return height;
        }
        if (state == STATE_COLLAPSED && !skipCollapsed && peekHeight > 0) {
            return Math.max(0, height - peekHeight);
        }
        return 0;
    }

    /**
     * Moves the sheet and reports its slide offset: 1 expanded, 0 collapsed, -1 hidden, and the
     * fractions between them.
     */
    private void moveTo(float translation) {
        sheet.setTranslationY(translation);
        if (slideListener == null) {
            return;
        }
        float collapsed = offsetOf(STATE_COLLAPSED);
        float hidden = sheet.getHeight();
        float offset;
        if (translation <= collapsed) {
            offset = collapsed == 0 ? 1 : (collapsed - translation) / collapsed;
        } else {
            offset = hidden == collapsed ? -1 : -(translation - collapsed) / (hidden - collapsed);
        }
        slideListener.onSlide(offset);
    }

    /** A released sheet goes to the state nearest to where it was let go. */
    private void settleFromDrag() {
        float translation = sheet.getTranslationY();
        float collapsed = offsetOf(STATE_COLLAPSED);
        float hidden = sheet.getHeight();
        if (translation > (collapsed + hidden) / 2) {
            setState(STATE_HIDDEN);
        } else if (collapsed == 0 || translation < collapsed / 2) {
            setState(STATE_EXPANDED);
        } else {
            setState(STATE_COLLAPSED);
        }
    }

    /** Settles the sheet into state 3 (expanded), 4 (collapsed) or 5 (hidden, which dismisses it). */
    public void setState(final int newState) {
        if (newState != STATE_EXPANDED && newState != STATE_COLLAPSED && newState != STATE_HIDDEN) {
            return;
        }
        state = STATE_SETTLING;
        if (settlingListener != null) {
            settlingListener.onSettling();
        }
        sheet.animate().translationY(offsetOf(newState))
                .setUpdateListener(animation -> moveTo(sheet.getTranslationY()))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        state = newState;
                        if (newState == STATE_EXPANDED && expandedListener != null) {
                            expandedListener.onExpanded();
                        } else if (newState == STATE_COLLAPSED && collapsedListener != null) {
                            collapsedListener.onCollapsed();
                        } else if (newState == STATE_HIDDEN && isShowing()) {
                            dismiss();
                        }
                    }
                });
    }

    public int getState() {
        return state;
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheet.addView(view);
    }

    public void removeAll() {
        sheet.removeAllViews();
    }

    public Object getViewObject() {
        return sheet;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        this.skipCollapsed = skipCollapsed;
    }

    /** The transparency of what lies behind the sheet, in percent: 100 leaves it undimmed. */
    public void setBlurPercent(int blurPercent) {
        getWindow().setDimAmount(Math.abs(1 - (blurPercent / 100f)));
    }

    public void setDismissCallbackListener(onDismissKonyBottomSheetListener listener) {
        dismissListener = listener;
    }

    public void setExpandedCallbackListener(onExpandedKonyBottomSheetListener listener) {
        expandedListener = listener;
    }

    public void setCollapsedCallbackListener(onCollapsedKonyBottomSheetListener listener) {
        collapsedListener = listener;
    }

    public void setDraggingCallbackListener(onDraggingKonyBottomSheetListener listener) {
        draggingListener = listener;
    }

    public void setSettlingCallbackListener(onSettlingKonyBottomSheetListener listener) {
        settlingListener = listener;
    }

    public void setSlideCallbackListener(onSlideKonyBottomSheetListener listener) {
        slideListener = listener;
    }

    public void setShowCallbackListener(onShowKonyBottomSheetListener listener) {
        showListener = listener;
    }
}
