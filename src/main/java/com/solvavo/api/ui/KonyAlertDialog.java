/*
 * Builds and shows a platform AlertDialog for script alerts. Setters store the title, button
 * labels, type, icon, gravity and listener; the title, icon and buttons are applied to the
 * AlertDialog.Builder only when show() or showAlert() runs, so they must be set first. Messages go
 * into the builder immediately as a scrollable text view. Button presses and cancels report to a
 * single DialogResultListener as true or false. Type 2 is the confirm variant, with Yes/No buttons
 * and a false result on cancel.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public class KonyAlertDialog {

    /**
     * Receives true from the positive or neutral button and false from the negative one; a cancel
     * gives false for type 2 and true otherwise.
     */
    DialogResultListener resultListener;
    AlertDialog.Builder builder;
    // Dialog Types ALERT,DELETE and CONFIRM
    int type = 0;
    String yesLabel = "Yes";
    String noLabel = "No";
    private String okLabel = "OK";
    private LinearLayout titleLayout;
    private TextView titleView;
    private ImageView iconView;
    private Context context;
    private String title;
    private int iconAlign = 1;

    public AlertDialog dialog;
    private Object iconLocation = null;
    /**
     * This default gravity, together with iconAlign 1, selects the platform title and icon path in
     * show() and showAlert().
     */
    int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public interface DialogResultListener {

        public void onResult(boolean result);
    }

    public KonyAlertDialog(Context context) {
        this.context = context;
        int themeId = 0;
        // The named dialog theme is only looked up when both the target and the running SDK are at
        // least LOLLIPOP_MR1; if the style is not found, getIdentifier gives 0 and the plain
        // builder is used.
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            themeId = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());

        if (themeId != 0)
            builder = new AlertDialog.Builder(context, themeId);
        else
            builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        // Uses the gravity value held at this moment, so a later setGravity changes the title
        // layout but not this message.
        createMessageView(msg, gravity);
    }

    public void setMessageWithGravity(String msg, int gravity) {
        createMessageView(msg, gravity);
    }


    public void buildTitle() {
        titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(layoutParam);
        // Title padding and margins are converted to screen pixels by KonySkin; the message
        // padding in createMessageView is not converted.
        titleLayout.setPadding(KonySkin.getScreenPixels(10), KonySkin.getScreenPixels(10), KonySkin.getScreenPixels(10), KonySkin.getScreenPixels(10));

        iconView = new ImageView(context);
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layParam.leftMargin = KonySkin.getScreenPixels(5);
        layParam.rightMargin = KonySkin.getScreenPixels(5);
        iconView.setLayoutParams(layParam);
        Drawable drawable = null;
        if (iconLocation != null) {
            // A String icon location is loaded as a named image, and any other object through
            // getImageObjectDrawable.
            if (iconLocation instanceof String)
                drawable = KonySkin.getImageDrawable((String) iconLocation);
            else
                drawable = KonySkin.getImageObjectDrawable(iconLocation);
        }
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            // With no custom drawable, the icon follows the type; a type other than 0, 1 or 2
            // leaves the icon view empty.
            switch (type) {
                case 0:
                    //Default
                    iconView.setImageResource(android.R.drawable.ic_dialog_alert);
                    break;
                case 1:
                    //Delete
                    iconView.setImageResource(android.R.drawable
                            .ic_delete);
                    break;
                case 2:
                    //Confirm
                    iconView.setImageResource(android.R.drawable.ic_menu_help);
                    break;
            }
        }

        // Without a title, the custom title holds only the icon.
        if (title != null) {
            titleView = new TextView(context);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lParam.leftMargin = KonySkin.getScreenPixels(5);
            lParam.rightMargin = KonySkin.getScreenPixels(5);
            titleView.setLayoutParams(lParam);
            titleView.setText(title);
            titleView.setTextSize(23);
            titleView.setTextColor(Color.WHITE);
            arrangeTitleViews(iconAlign);

        } else {
            titleLayout.addView(iconView);
        }
        titleLayout.setGravity(gravity);
        builder.setCustomTitle(titleLayout);
    }

    public void setIconAlign(int align) {
        this.iconAlign = align;
    }

    public void arrangeTitleViews(int iconAlign) {
        // Value 2 puts the title before the icon; 1 and any other value put the icon first.
        switch (iconAlign) {
            case 1:
                titleLayout.addView(iconView);
                titleLayout.addView(titleView);
                break;
            case 2:
                titleLayout.addView(titleView);
                titleLayout.addView(iconView);
                break;
            default:
                titleLayout.addView(iconView);
                titleLayout.addView(titleView);
                break;
        }
    }

    public void createMessageView(String message, int gravity) {
        ScrollableMessageView scroll = new ScrollableMessageView(context);
        TextView alertMsgTV = new TextView(context);
        alertMsgTV.setGravity(gravity);
        // Text is black on wear devices and white elsewhere; each call replaces the builder's
        // previous content view.
        if (KonyApplication.isWearDevice) {
            alertMsgTV.setTextColor(Color.BLACK);
        } else {
            alertMsgTV.setTextColor(Color.WHITE);
        }
        alertMsgTV.setPadding(20, 5, 10, 10);
        alertMsgTV.setTextSize(18);
        alertMsgTV.setText(message);
        scroll.addView(alertMsgTV);
        builder.setView(scroll);
    }

    public void setYesLabel(String yeslabel) {
        this.yesLabel = yeslabel;
    }

    public void setNoLabel(String nolabel) {
        this.noLabel = nolabel;
    }

    public void setResultListener(DialogResultListener handler) {
        resultListener = handler;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void show() {

        // The custom title is never built here; other alignments show only the plain builder
        // title, with no icon.
        if (iconAlign == 1 && gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
            applyIcon();
        builder.setTitle(title);
        builder.setPositiveButton(okLabel, positiveClickListener);
        // The dialog is not cancelable and has only the OK button, so that button is the only way
        // to close it, and the cancel listener is not registered here.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        CommonUtil.setFilterTouchesToViewWhenObscured(dialog);
        dialog.show();
    }

    public void setIconLocation(Object iconLocation) {
        this.iconLocation = iconLocation;
    }

    private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // The dialog is dismissed before the listener runs, so the listener never sees it
            // still showing.
            dialog.dismiss();
            if (KonyAlertDialog.this.resultListener != null) {
                KonyAlertDialog.this.resultListener.onResult(true);
            }
        }
    };
    private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            if (KonyAlertDialog.this.resultListener != null) {
                KonyAlertDialog.this.resultListener.onResult(false);
            }
        }
    };
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface aDialog) {
            // For example, a confirm dialog (type 2) cancelled through dismiss(false) reports
            // false, while an alert or delete dialog reports true.
            if (KonyAlertDialog.this.resultListener != null) {
                if (type == 2)
                    KonyAlertDialog.this.resultListener.onResult(false);
                else
                    KonyAlertDialog.this.resultListener.onResult(true);
            }
        }
    };

    private void applyIcon() {
        //Load the custom icon if present
        Drawable drawable = null;
        if (iconLocation != null) {
            if (iconLocation instanceof String)
                drawable = KonySkin.getImageDrawable((String) iconLocation);
            else
                drawable = KonySkin.getImageObjectDrawable(iconLocation);
            if (drawable != null) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // On API level 21 exactly, the icon is first set with resource id -1 and then
                    // with the drawable.
                    builder.setIcon(-1).setIcon(drawable);
                } else {
                    builder.setIcon(drawable);
                }
            }
        }
        // A custom icon that fails to load falls back to the type's platform icon, the same way as
        // having no custom icon.
        if (drawable == null) {
            switch (type) {
                case 0:
                    //Default
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case 1:
                    //Delete
                    builder.setIcon(android.R.drawable.ic_delete);
                    break;
                case 2:
                    //Confirm
                    builder.setIcon(android.R.drawable.ic_menu_help);
                    break;
            }
        }
    }

    /**
     * This label is used by show() for its positive button and by showAlert() for the neutral
     * button of any non-confirm dialog.
     */
    public void setNeutralLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public void showAlert() {
        // A non-default alignment or gravity with an empty or null title gives a dialog with no
        // title at all.
        if (iconAlign == 1 && gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            builder.setTitle(title);
            applyIcon();
        } else if (title != null && title.length() > 0)
            buildTitle();

        builder.setOnCancelListener(this.cancelListener);
        // The confirm dialog is created and shown separately so that touch-outside cancel can be
        // turned off before it appears.
        if (type == 2) {
            builder.setPositiveButton(yesLabel, positiveClickListener);
            builder.setNegativeButton(noLabel, negativeClickListener);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            CommonUtil.setFilterTouchesToViewWhenObscured(dialog);
            dialog.show();
        } else {
            builder.setNeutralButton(okLabel, positiveClickListener);
            // Other types get a single neutral button that reports true.
            dialog = builder.show();
            CommonUtil.setFilterTouchesToViewWhenObscured(dialog);
        }

    }

    public void setGravity(int align) {
        gravity = align;
    }

    public void dismiss(boolean cleanup) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // With cleanup false, the listener gets the same result a cancel would give, even
            // though no button was pressed; nothing happens if no dialog was ever created.
            if (!cleanup) {
                cancelListener.onCancel(dialog);
            }
        }
    }

    private class ScrollableMessageView extends ScrollView {

        public ScrollableMessageView(Context aContext) {
            super(aContext);
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            // On SDK 25 and above, a focus request that names no focused view is ignored, so the
            // ScrollView does not act on it.
            if (KonyMain.sdkVersion >= 25 && focused == null) {
                return;
            }
            super.requestChildFocus(child, focused);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public int getType() {
        return type;
    }
}
