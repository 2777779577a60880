package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * A popup of the scripts: a form-like container of widgets that is shown over the current form.
 * Shown, it runs its addWidgets, init and preShow as a form does, then its widgets show in a
 * KonyPopUp window in the middle of the form shown, with the popup's skin and title (isModal: a
 * tap outside does not close it); the form stays. Dismissed (or closed by a tap outside), it sends
 * onHide with the popup to the script thread. Widgets added while it shows appear when it is
 * shown again.
 */
public class LuaPopUp extends LuaForm {
    public static final String ATTR_POPUP_IS_MODAL = "isModal";

    private KonyPopUp popup;

    public LuaPopUp(LuaTable popup, int formVersion) {
        super(popup, formVersion);
    }

    public LuaPopUp(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, layoutConfig, pspConfig, FORM_VERSION_FORM2);
        for (String key : new String[] {ATTR_POPUP_IS_MODAL, ATTR_FORM_ADDWIDGETS, ATTR_FORM_INIT,
                ATTR_FORM_PRESHOW_CALL_BACK, ATTR_FORM_ON_HIDE_CALL_BACK}) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    @Override
    public String getType() {
        return "Popup";
    }

    /** Shows the popup over the current form (in place of showing it as the form). */
    @Override
    public void showLuaForm(boolean animate) {
        if (KonyMain.getActContext() == null) {
            return;
        }
        if (formState == FORM_STATE_CREATED) {
            initializeForm();
        }
        raisePreShowCallback();
        SyncRunnable show = new SyncRunnable(new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        }, false);
        KonyMain.showFormOnMainThread(show);
        show.waitForComplete();
    }

    private void showPopup() {
        if (popup == null) {
            popup = new KonyPopUp(KonyMain.getActContext());
            popup.setSkin(Themes.getKonySkin(LuaForm.getSuperTable(this, ATTR_WIDGET_SKIN)));
            Object title = LuaForm.getSuperTable(this, ATTR_FORM_TITLE);
            popup.setTitle(title instanceof String && ((String) title).length() > 0 ? (String) title : null);
            popup.setAnchor(KonyPopUp.KONY_WIDGET_POS_MIDDLE_CENTER);
            popup.setOnDissmisCallback(new KonyPopUp.onDismissKonyPopUpListener() {
                @Override
                public void onDismiss() {
                    onHidden();
                }
            });
        }
        if (popup.getChildCount() < childWidgets.size()) {
            popup.removeAll();
            for (LuaWidget widget : childWidgets) {
                View view = widget.getWidget();
                if (view != null) {
                    popup.addWidget(view);
                }
            }
        }
        popup.setModalDialog(Boolean.TRUE.equals(LuaForm.getSuperTable(this, ATTR_POPUP_IS_MODAL)));
        popup.setParent(null);
        popup.show();
    }

    /** Closes the popup's window; its onHide follows. */
    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    /** Closes the popup's window and lets go of its widgets (the popup library's destroy). */
    @Override
    public synchronized void destroy() {
        final KonyPopUp shown = popup;
        popup = null;
        if (shown != null) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (shown.isShowing()) {
                        shown.dismiss();
                    }
                    shown.removeAll();
                }
            });
        }
        super.destroy();
    }

    private void onHidden() {
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().onPopupDismiss();
        }
        Object callback = LuaForm.getSuperTable(this, ATTR_FORM_ON_HIDE_CALL_BACK);
        if (callback instanceof Function) {
            postCallback((Function) callback, this);
        }
    }
}
