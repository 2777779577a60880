package app.bridge;

import android.view.View;

/**
 * Holds a container View with its KonySkin, text, hint and flags.
 */
class WidgetHolder {
    public View container;
    public com.solvavo.api.ui.KonySkin widget;
    public String text = null;
    public boolean visible = true;
    public boolean enabled;
    public String hint = null;
}
