/*
 * Builds and shows a platform AlertDialog whose message, title, icon and buttons are set through
 * setters and applied to one AlertDialog.Builder created in the constructor. setMessage writes its
 * view into the builder at once, while title, icon, labels and alert type are only read when
 * show() or showNonCancelableDialog() runs, so those must be set before that call. Every button
 * press and every cancel ends in the single AlertHandler callback with true or false, and mDialog
 * keeps the shown dialog so it can later be dismissed from code.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public class KonyAlert {
    /**
     * Gravity flag combinations used both as the message TextView gravity and as the custom title
     * row gravity; show() compares alignment with KONY_WIDGET_POS_LEFT by exact value to pick the
     * standard title path.
     */
    public final static int KONY_WIDGET_POS_LEFT = Gravity.LEFT
            | Gravity.CENTER_VERTICAL;
    public final static int KONY_WIDGET_POS_RIGHT = Gravity.RIGHT
            | Gravity.CENTER_VERTICAL;
    public final static int KONY_WIDGET_POS_CENTER = Gravity.CENTER;

    public static final int KONY_ALERT_TYPE_INFO = 0;
    public static final int KONY_ALERT_TYPE_ERROR = 1;
    public static final int KONY_ALERT_TYPE_CONFIRMATION = 2;

    public static final int VAL_ATTR_ICON_POSITION_LEFT = 1;
    public static final int VAL_ATTR_ICON_POSITION_RIGHT = 2;

    public AlertDialog.Builder builder;
    public AlertDialog mDialog;
    public AlertHandler alertHandler;
    public int alertType = KONY_ALERT_TYPE_INFO;
    public String yesLabel = "Yes";
    public String noLabel = "No";
    private String neutralLabel = "OK";
    public int alignment = KONY_WIDGET_POS_LEFT;
    /**
     * Either a String, resolved through KonySkin.getImageDrawable, or any other object, resolved
     * through KonySkin.getImageObjectDrawable; null means the icon is chosen from alertType.
     */
    private Object alertIconImage = null;
    private Context context;
    private String title;
    private LinearLayout titleLayout;
    private TextView titleView;
    private ImageView iconView;
    private Drawable iconDrawable;
    private int iconPosition = VAL_ATTR_ICON_POSITION_LEFT;
    /**
     * The themed builder is used only when both the target and the running SDK are at least
     * LOLLIPOP_MR1 and a style named DeviceDefaultDialogAlert exists in the app package;
     * getIdentifier returns 0 when it is absent, which falls back to the default-themed builder.
     */
    public KonyAlert(Context context) {
        this.context = context;
        int dialogAlertIdentifier = 0;
        if(KonyMain.targetSDKVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            dialogAlertIdentifier = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
        }
        if(dialogAlertIdentifier != 0){
            builder = new AlertDialog.Builder(context, dialogAlertIdentifier);
        } else{
            builder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Shared by the Yes button, the neutral OK button and the non-cancelable dialog's button, so
     * every one of them reports true.
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (alertHandler != null) {
                alertHandler.alerthandler(true);
            }
        }
    };

    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (alertHandler != null) {
                alertHandler.alerthandler(false);
            }
        }
    };

    /**
     * Runs on back press or outside touch, and by hand from dismissAlertDialog; a confirmation
     * cancel counts as "No" (false), any other type counts as acknowledged (true).
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        public void onCancel(DialogInterface dialog) {
            if (alertHandler != null) {
                alertHandler.alerthandler(alertType == KONY_ALERT_TYPE_CONFIRMATION ? false
                        : true);
            }
        }

    };

    /**
     * Sets the icon of the standard title bar: a resolved custom image wins, otherwise the icon
     * follows alertType, e.g. KONY_ALERT_TYPE_ERROR gives ic_delete; an alertType outside 0 to 2
     * with no custom image leaves the builder without an icon.
     */
    private void setDefaultIcon() {
        Drawable drawable = null;
        if (alertIconImage != null) {
            if (alertIconImage instanceof String) {
                drawable = KonySkin
                        .getImageDrawable((String) alertIconImage);
            } else {
                drawable = KonySkin.getImageObjectDrawable(alertIconImage);
            }
            if(drawable != null) {
                // On API level exactly LOLLIPOP the builder's icon is first set to resource id -1
                // before the drawable is applied; every other level sets the drawable directly.
                if ( Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder.setIcon(-1).setIcon(drawable);
                } else {
                    builder.setIcon(drawable);
                }
            }
        }

        if(drawable == null) {
            switch (alertType) {
                case KONY_ALERT_TYPE_INFO:
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case KONY_ALERT_TYPE_ERROR:
                    builder.setIcon(android.R.drawable.ic_delete);
                    break;
                case KONY_ALERT_TYPE_CONFIRMATION:
                    builder.setIcon(android.R.drawable.ic_menu_help);
                    break;
            }
        }
    }

    /**
     * Dismissing a dialog does not run its OnCancelListener, so when the dismissal is not a user
     * action the cancel listener is called by hand to still deliver a result; with isFromUserEvent
     * true the handler is not called here. Nothing happens before show() has set mDialog.
     */
    public void dismissAlertDialog(boolean isFromUserEvent){
        if(mDialog != null){
            if(mDialog.isShowing()){
                mDialog.dismiss();
            }
            if(!isFromUserEvent){
                cancelListener.onCancel(mDialog);
            }
        }
    }

    public AlertDialog getAlertDialog() {
        return mDialog;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertHandler(AlertHandler alertHandler) {
        this.alertHandler = alertHandler;
    }

    public void setAlertIconImg(Object imgObj) {
        alertIconImage = imgObj;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setAlign(int align) {
        this.alignment = align;
    }

    /**
     * Needs titleLayout, iconView and titleView to exist, so it is only valid from inside
     * setTitleView after they are built. The LinearLayout is horizontal by default, so add order
     * decides the side: RIGHT adds the title first and the icon second, and any unknown value
     * behaves like LEFT.
     */
    public void setIconAlignment(int position) {
        switch(position) {
            case VAL_ATTR_ICON_POSITION_LEFT:
                titleLayout.addView(iconView);
                titleLayout.addView(titleView);
                break;
            case VAL_ATTR_ICON_POSITION_RIGHT:
                titleLayout.addView(titleView);
                titleLayout.addView(iconView);
                break;
            default:
                titleLayout.addView(iconView);
                titleLayout.addView(titleView);
                break;
        }
    }

    public void setIconPosition(int iconPosition) {
        this.iconPosition = iconPosition;
    }

    /**
     * The message gravity is taken from alignment now, so a later setAlign changes the title row
     * but not an already set message.
     */
    public void setMessage(String msg) {
        setTextView(msg, alignment);
    }

    public void setMessage(String msg, int align) {
        setTextView(msg, align);
    }

    public void setNeutralLabel(String btnText) {
        neutralLabel = btnText;
    }

    public void setNoLabel(String label) {
        this.noLabel = label;
    }

    /**
     * Each call builds a new ScrollView and replaces the builder's content view, so only the last
     * message set before show() is displayed. Padding is in raw pixels and text size in scaled
     * pixels; the text is black on wear devices and white elsewhere.
     */
    public void setTextView(String mesage, int align){
        ScrollView sView =  new AlertScrollView(context);
        TextView msgTextView = new TextView(context);
        msgTextView.setGravity(align);
        int defaultColor = Color.WHITE;
        if(KonyApplication.isWearDevice)
            defaultColor = Color.BLACK;
        msgTextView.setTextColor(defaultColor);
        msgTextView.setPadding(20, 5, 10, 10);
        msgTextView.setTextSize(18);
        msgTextView.setText(mesage);
        sView.addView(msgTextView);
        builder.setView(sView);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a custom title row used when the icon is on the right or the alignment is not plain
     * left; the icon image is chosen with the same rule as setDefaultIcon, but set on the
     * ImageView instead of the builder.
     */
    public void setTitleView() {
        titleLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(params);
        titleLayout.setPadding(KonySkin.getScreenPixels(10),
                KonySkin.getScreenPixels(10), KonySkin.getScreenPixels(10),
                KonySkin.getScreenPixels(10));
        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = KonySkin.getScreenPixels(5);
        iconParams.rightMargin = KonySkin.getScreenPixels(5);
        iconView.setLayoutParams(iconParams);
        Drawable drawable = null;
        if (alertIconImage != null) {
            if (alertIconImage instanceof String) {
                drawable = KonySkin
                        .getImageDrawable((String) alertIconImage);
            } else {
                drawable = KonySkin.getImageObjectDrawable(alertIconImage);
            }
        }
        if(drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            switch (alertType) {
                case KONY_ALERT_TYPE_INFO:
                    iconView.setImageResource(android.R.drawable.ic_dialog_alert);
                    break;
                case KONY_ALERT_TYPE_ERROR:
                    iconView.setImageResource(android.R.drawable.ic_delete);
                    break;
                case KONY_ALERT_TYPE_CONFIRMATION:
                    iconView.setImageResource(android.R.drawable.ic_menu_help);
                    break;
            }
        }
        // Without a title the row holds only the icon, and setIconAlignment is skipped because
        // titleView would be null.
        if (title != null) {
            titleView = new TextView(context);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = KonySkin.getScreenPixels(5);
            titleParams.rightMargin = KonySkin.getScreenPixels(5);
            titleView.setLayoutParams(titleParams);
            titleView.setText(title);
            titleView.setTextSize(23);
            titleView.setTextColor(Color.WHITE);
            setIconAlignment(iconPosition);
         } else {
            titleLayout.addView(iconView);
        }

        titleLayout.setGravity(alignment);
        builder.setCustomTitle(titleLayout);
    }

    public void setYesLabel(String label) {
        this.yesLabel = label;
    }

    public void show() {
        // Only the exact pair of left icon and left alignment uses the builder's standard title
        // and icon; any other pair needs the custom row, which is built only for a non-empty
        // title, so a null or empty title then shows no title and no icon.
        if(iconPosition == VAL_ATTR_ICON_POSITION_LEFT && this.alignment == KONY_WIDGET_POS_LEFT) {
            builder.setTitle(title);
            setDefaultIcon();
        } else {
            if(title != null && title.length() > 0) {
                setTitleView();
            }
        }
        builder.setOnCancelListener(cancelListener);
        // A confirmation gets Yes and No buttons and ignores outside touches, though back still
        // cancels; other types get one neutral button, and builder.show() creates and shows the
        // dialog in one step.
        if (this.alertType == KONY_ALERT_TYPE_CONFIRMATION) {
            builder.setPositiveButton(yesLabel, positiveListener);
            builder.setNegativeButton(noLabel, negativeListener);
            mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            CommonUtil.setFilterTouchesToViewWhenObscured(mDialog);
            mDialog.show();
        } else {
            builder.setNeutralButton(neutralLabel, positiveListener);
            mDialog = builder.show();
            CommonUtil.setFilterTouchesToViewWhenObscured(mDialog);
        }
    }

    /**
     * Back and outside touches are both disabled and cancelListener is never registered, so the
     * only way the handler runs is the single button, which reports true. The standard title is
     * always used, and outside the left/left case no icon is set.
     */
    public void showNonCancelableDialog() {
        if(iconPosition == VAL_ATTR_ICON_POSITION_LEFT && this.alignment == KONY_WIDGET_POS_LEFT) {
            setDefaultIcon();
        }
        builder.setTitle(title);
        builder.setPositiveButton(neutralLabel,positiveListener);
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        CommonUtil.setFilterTouchesToViewWhenObscured(mDialog);
        mDialog.show();
    }

    /**
     * Receives true for Yes, OK or a non-confirmation cancel, and false for No or a confirmation
     * cancel.
     */
    public  interface AlertHandler {
        public abstract void alerthandler(boolean response);
    }

    private class AlertScrollView extends ScrollView {

        public AlertScrollView(Context context) {
            super(context);
        }

        /**
         * From API level N_MR1 on, a focus request with no focused view returns before the
         * ScrollView handles it; other requests pass to the normal ScrollView behaviour.
         */
        @Override
        public void requestChildFocus(View child, View focused) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1
                && focused == null) {
                return;
            }
            super.requestChildFocus(child, focused);
        }
    }
}
