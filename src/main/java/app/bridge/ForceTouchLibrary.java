/*
 * Exposes the app shortcut (quick action) operations to the script layer as a library with an
 * empty namespace. The host reads the callable names from getMethods and sends each call to
 * execute, which builds a fresh AppShortcuts for that call and forwards the raw params to it.
 * Getter results are wrapped in a one-element array. Remove, enable and disable return null, and
 * pinning only writes a log line.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import java.util.ArrayList;

public class ForceTouchLibrary extends JSLibrary {

    /**
     * Each name here has a matching case in execute. A name added here without a case would only
     * log ENTER and return null.
     */
    public static final String[] quickActionMethods = {
            "setQuickActionItems",
            "getQuickActionItems",
            "removeQuickActionItems",
            "getStaticQuickActionItems",
            "getPinnedQuickActionItems",
            "enableQuickActionItems",
            "disableQuickActionItems",
            "requestPinQuickActionItem",
    };

    @Override
    public String getNameSpace() {
        return "";
    }

    @Override
    public String[] getMethods() {
        return quickActionMethods;
    }

    @Override
    public Object[] execute(String api, Object[] params) {

        Object[] ret = null;
        // A new AppShortcuts is built on every call, so this library object carries no state from
        // one call to the next.
        AppShortcuts appShortcuts = new AppShortcuts();
        KonyApplication.getInstance().log(1, "JSAppShortCutLib", " ENTER kony.forcetouch." + api);

        // An api name that matches no case leaves ret null and writes no EXIT log.
        switch(api.intern()){
            case "setQuickActionItems":
                ret = new Object[]{appShortcuts.setQuickActionItems(params)};
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "getQuickActionItems":
                ArrayList<String> dyanmicshortcut = appShortcuts.getQuickActionItems();
                // A null list leaves ret null, so the script gets no return value at all rather
                // than a wrapped empty result.
                if(dyanmicshortcut!=null)
                    ret = new Object[]{dyanmicshortcut};
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "removeQuickActionItems":
                appShortcuts.removeQuickActionItems(params);
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "getStaticQuickActionItems":
                ArrayList<String> manifestshortcuts = appShortcuts.getStaticQuickActionItems();
                if(manifestshortcuts!=null)
                    ret = new Object[]{manifestshortcuts};
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "getPinnedQuickActionItems":
                ArrayList<String> pinnedicons = appShortcuts.getPinnedQuickActionItems();
                if(pinnedicons!=null)
                    ret = new Object[]{pinnedicons};
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "enableQuickActionItems":
                appShortcuts.enableQuickActionItems(params);
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "disableQuickActionItems":
                appShortcuts.disableQuickActionItems(params);
                KonyApplication.getInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + api);
                break;
            case "requestPinQuickActionItem":
                // This case logs at level 0 instead of 1, writes no EXIT line and returns null.
                KonyApplication.getInstance().log(0, "JSAppShortCutLib", "PINNING IS NOT SUPPORTED FOR THIS RELEASE");
                break;
        }
        return ret;
    }
}
