package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lua widget that hosts a React Native app inside a
 * {@link KonyReactNativeContainer} view.
 */
public class LuaReactNativeContainer extends LuaWidget {

    /**
     * Key under which the React Native app id is read from the basic config and stored in the
     * widget table.
     */
    private static String reactNativeAppIdKey = "reactNativeAppID";
    /**
     * Key read only from the psp config. It holds a table that is passed unchanged to the
     * container.
     */
    private static String nativeModulePackagesKey = "nativeModulePackages";
    // The native view hosting the React Native app
    private KonyReactNativeContainer reactContainer = null;

    public LuaReactNativeContainer(LuaTable basicConfig) {
        super(basicConfig, null);
    }

    /**
     * Instantiates a new lua react native container via the basic, layout, psp
     * configurations.
     * 
     * @param basicConfig
     *            the basic lua configuration.
     * @param layoutConfig
     *            the layout lua configuration.
     * @param pspConfig
     *            the psp (platform specific) lua configuration.
     */
    public LuaReactNativeContainer(LuaTable basicConfig, LuaTable layoutConfig,
            LuaTable pspConfig) {
        // The capacity hint is the total entry count of the three config tables, and a null table
        // counts as zero. The basic config is still dereferenced below, so a null basicConfig
        // fails further down.
        super(0,
                ((basicConfig != null ? basicConfig.map.size() : 0)
                        + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map
                        .size() : 0)), 1.0f, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        Object param;

        // The widget id is copied into the table before init runs.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);

        // Only keys that are present are copied. An absent key stays unset, so initReactView skips
        // it and the container keeps its own default.
        if (LuaNil.nil != (param = basicConfig.getTable(reactNativeAppIdKey))) {
            super.setTable(reactNativeAppIdKey, param);
        }
        if (LuaNil.nil != (param = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE))) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, param);
        }
        if (pspConfig != null) {
            if (LuaNil.nil != (param = pspConfig
                    .getTable(nativeModulePackagesKey))) {
                super.setTable(nativeModulePackagesKey, param);
            }
        }
    }

    /**
     * Creates a reactNativeContainer
     */
    private void initReactView() {
        // The view is built lazily from the stored table values, so values set after construction
        // but before the first getWidget are still used.
        reactContainer = new KonyReactNativeContainer(KonyMain.getActivityContext());
        Object param = null;

        if (LuaNil.nil != (param = super.getTable(reactNativeAppIdKey))) {
            // The app id may arrive as a non-string Lua value. It is converted to type 2 before
            // the String cast.
            param = CommonUtil.convertToType(param, 2);
            reactContainer.setReactNativeAppID(((String) param));
        }

        if (LuaNil.nil != (param = super.getTable(nativeModulePackagesKey))) {
            reactContainer.setNativeModulePackages((LuaTable) param);
        }

        if (LuaNil.nil != (param = super.getTable(ATTR_WIDGET_ISVISIBLE))) {
            boolean visibility = (Boolean) CommonUtil.convertToBoolean(param);
            reactContainer.setVisible(getRetainSpaceVisibility(visibility));
        }

        // All properties are applied before the app starts. Moving this call earlier would start
        // the app without its id, packages or visibility.
        reactContainer.loadReactNativeApp();
        // RESTORE marks a live reactContainer. setVisibility relies on this to know it can touch
        // the view.
        widgetState = KONY_WIDGET_RESTORE;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.solvavo.api.ui.LuaWidget#getWidget()
     */
    @Override
    public View getWidget() {

        // The cached view is returned even after cleanup, because cleanup here does not clear
        // konyWidget.
        if (null != this.konyWidget) {
            return this.konyWidget;

        }

        // The view is built only in BACKUP state. In any other state without a cached view, the
        // current reactContainer is returned and cached, and it may be null.
        if (widgetState == KONY_WIDGET_BACKUP) {
            initReactView();
        }
        return this.konyWidget = reactContainer;
    }

    /**
     * toString implementation for LuaReactNativeContainer
     * 
     * @return a string in the format `LuaReactNativeContainer: &lt;id&gt;`.
     */
    @Override
    public String toString() {
        return "LuaReactNativeContainer: " + getTable(ATTR_WIDGET_ID);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This operation is not supported
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Visibility is always recorded in the table, so a container built later by initReactView
        // picks it up.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
        // The live view is updated only when it exists. Before creation, or after cleanup, only
        // the table value changes.
        if (widgetState == KONY_WIDGET_RESTORE) {
            reactContainer.setVisible(getRetainSpaceVisibility(visibility));
        }
    }

    @Override
    public void setFocus() {
        // This operation is not supported
    }

    @Override
    public void setFontColor(Object[] aColorSpan) {
        // This operation is not supported
    }

    @Override
    public void setWeight() {
        // This operation is not supported
    }

    @Override
    public LuaWidget getParent() {
        return parent;
    }

    @Override
    public int getWidth() {
        // A fixed width of 0 is reported, whatever the view's size.
        return 0;
    }

    @Override
    public Object getProperty(String aAttribute) {
        Object param;
        param = super.getTable(aAttribute);
        return param;
    }

    @Override
    public Hashtable getProperties() {
        // These are the scriptable properties and their Lua types. Visibility is not listed,
        // although it is stored.
        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put(reactNativeAppIdKey, "string");
        hash.put(nativeModulePackagesKey, "table");
        return hash;
    }

    @Override
    public LuaWidget getChildWidget(String aId) {
        // Child widgets are not allowed
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // Child widgets are not allowed
        return null;
    }

    /** The empty model a clone starts from (createClone). */
    private LuaReactNativeContainer() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaReactNativeContainer());
    }

    @Override
    public String getType() {

        return "ReactNativeContainer";
    }

    @Override
    public String getID() {
        // Throws if no widget id was set, because toString is called on the table value.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
        // This operation is not supported
        return;

    }

    @Override
    public void setHeight(int height) {
        // This operation is not supported
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // This operation is not supported
    }

    @Override
    public void cleanup() {
        // After the parent cleanup, the React app is destroyed and the reference dropped.
        // Resetting to BACKUP lets the next getWidget build a fresh container.
        super.cleanup();
        if (null != reactContainer) {
            reactContainer.cleanup();
            reactContainer = null;
        }
        widgetState = KONY_WIDGET_BACKUP;
    }
}
