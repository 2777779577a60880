package com.solvavo.api.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.animation.IAnimationCallbacks;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Root Lua form widget. Property writes and scroll requests made before the form is shown are
 * recorded and replayed once the form is shown (widget state is restore).
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    public static String ATTR_FORM_NEEDAPPMENU;
    public static String ATTR_FORM_HEADERS;
    public static String ATTR_FORM_FOOTERS;
    public static String ATTR_FORM_INIT;
    public static String ATTR_FORM_DISPLAY_ORIENTATION;
    public static String ATTR_FORM_MASTERDATALOAD;
    public static String ATTR_FORM_ORIENTATION_MODE;
    public static String ATTR_WIDGET_GLOBAL_HEADERS;
    public static String ATTR_WIDGET_GLOBAL_FOOTERS;
    public static String ATTR_FORM_NEEDAPPLEVELMENU;
    public static String ATTR_FORM_CONTENT_OFFSET;
    public static String ATTR_FORM_NAVIGATION_BAR_COLOR;
    public static String ATTR_FORM_SYSTEM_UI_CONFIG;
    public static int FORM_STATE_CREATED;
    public static int FORM_READY_STATE;
    public static int FORM_STATE_DATA_LOAD_PENDING;
    public static int SCROLL_MODE_POSITION;
    public static int SCROLL_MODE_BEGINNING;
    public static int SCROLL_MODE_END;
    public static int SCROLL_MODE_WIDGET;
    public KonyForm konyForm;
    private HashMap<Object, Object> pendingProperties;
    /**
     * Moves from created, to ready, to data-load-pending (see reset). While the state is created,
     * every setTable value is also kept in pendingProperties.
     */
    public int formState = FORM_STATE_CREATED;
    /**
     * Guarded by this object's lock in the synchronized methods below.
     */
    public Vector<LuaWidget> childWidgets = new Vector<>(10);
    private boolean cameraActive = false;
    private boolean retainScrollPosition = false;
    private int focusIndex = 0;
    private int focusOffset = 0;
    private LuaWidget focusedWidget2;
    private int formMode;
    private LuaWidget drawerLayoutWidget;
    private String drawerType;
    private String drawerWidth;
    private String drawerOpenIcon;
    private String drawerClosedIcon;
    private String drawerShadowColor;
    private boolean overlapActionBar;
    private float formHeight;

    public void replaceAtInUI(final LuaWidget target, final Object replacement, final int index, final Object animTable) {
        if (target != null) {
            if (isValidAnimation(animTable)) {
                LuaTable animationTable = (LuaTable)animTable;
                Object objValue = CommonUtil.getConvertedParamValue(animationTable.getTable(ATTR_WIDGET_ANIM_DELAY), 1);
                long delay = 0L;
                if (objValue != null) {
                    // The delay is in seconds and is turned into milliseconds for postDelayed, so
                    // 0.5 becomes 500 ms. It is then set to zero so the animation itself does not
                    // wait a second time.
                    delay = (long)((Double) objValue * 1000.0D);
                    animationTable.setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
                }

                this.setLayoutAnimator(target);
                this.konyForm.postDelayed(new Runnable() {
                    public void run() {
                        Object durationObj = CommonUtil.getConvertedParamValue(((LuaTable)animTable).getTable(ATTR_WIDGET_ANIM_DURATION), 1);
                        double duration;
                        if (durationObj != null && durationObj != LuaNil.nil) {
                            duration = (Double) durationObj;
                            // The old and the new widget both run this same table one after the
                            // other, so each gets half. A duration of 2.0 s gives 1.0 s each,
                            // keeping the original total.
                            duration /= 2.0D;
                            ((LuaTable)animTable).setTable(ATTR_WIDGET_ANIM_DURATION, duration);
                        }

                        // The end callback is held back until the replacement is done.
                        final LuaTable callbacks = new LuaTable();
                        Object oldCallback = ((LuaTable)animTable).getTable(ATTR_WIDGET_ANIM_CALLBACKS);
                        if (oldCallback != null && oldCallback != LuaNil.nil) {
                            // The end callback is moved off the shared table so it does not fire
                            // when the outgoing widget finishes. It is put back before the
                            // replacement animates.
                            callbacks.setTable(ATTR_WIDGET_ANIM_ENDED, ((LuaTable) oldCallback).getTable(ATTR_WIDGET_ANIM_ENDED));
                            ((LuaTable) oldCallback).setTable(ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
                        }

                        target.setAnimationNow((LuaTable) animTable, new IAnimationCallbacks() {
                            public void onAnimationStart() {
                            }

                            public void onAnimationEnd() {
                                LuaForm.this.replaceWidgetInLua(target, replacement, index);
                                if (callbacks != null) {
                                    ((LuaTable) animTable).setTable(ATTR_WIDGET_ANIM_CALLBACKS, callbacks);
                                    ((LuaTable) animTable).setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
                                }

                                // The replacement is animated only while the form is shown.
                                // Otherwise it is just swapped in.
                                if (LuaForm.this.widgetState == KONY_WIDGET_RESTORE) {
                                    LuaForm.this.konyForm.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        // Waits until the replacement is about to be drawn so it
                                        // has been laid out. Returning false skips that frame so
                                        // it is not first shown unanimated. While the form is
                                        // backed up, the listener stays registered and keeps
                                        // skipping frames.
                                        public boolean onPreDraw() {
                                            if (LuaForm.this.widgetState == KONY_WIDGET_BACKUP) {
                                                return false;
                                            } else {
                                                ((LuaWidget) replacement).setAnimationNow((LuaTable) animTable, null, true);
                                                LuaForm.this.konyForm.getViewTreeObserver().removeOnPreDrawListener(this);
                                                return false;
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    }
                }, delay);
            } else {
                this.replaceWidgetInLua(target, replacement, index);
            }
        }
    }

    public void reset() {
        // Only a ready form goes back to pending; a form still in the created state is left as is.
        if (this.formState == FORM_READY_STATE) {
            this.formState = FORM_STATE_DATA_LOAD_PENDING;
        }

    }

    public void restore() {
        this.postShowLuaForm(true);
    }

    /**
     * Replays the last scroll request recorded by updateFocusState while the form was not shown.
     */
    public void restoreScrollPos() {
        if (this.retainScrollPosition) {
            if (this.formMode == SCROLL_MODE_POSITION) {
                this.scrollToPos(this.focusIndex, this.focusOffset);
            } else if (this.formMode == SCROLL_MODE_BEGINNING) {
                this.scrollToBeginning();
            } else if (this.formMode == SCROLL_MODE_END) {
                this.scrollToEnd();
            } else if (this.formMode == SCROLL_MODE_WIDGET) {
                this.scrollToWidget(this.focusedWidget2);
            }
        }

    }

    public void scrollToBeginning() {
        // When the form is not shown, only the request is recorded, for restoreScrollPos to
        // replay.
        if (this.widgetState != KONY_WIDGET_RESTORE) {
            this.updateFocusState(SCROLL_MODE_BEGINNING, (LuaWidget)null);
        } else if (this.konyForm != null) {
            this.scrollToPos(0, 0);
        }

    }

    public void scrollToEnd() {
        if (this.widgetState != KONY_WIDGET_RESTORE) {
            this.updateFocusState(SCROLL_MODE_END, (LuaWidget)null);
        } else {
            this.konyForm.scrollToEnd();
        }

    }

    public void scrollToPos(int x, int y) {
        // Does nothing unless the form is shown. Recorded positions are replayed through
        // restoreScrollPos.
        if (this.konyForm != null && this.widgetState == KONY_WIDGET_RESTORE) {
            this.konyForm.scrollToXY(x, y);
        }

    }

    public void scrollToWidget(final Object arg) {
        if (arg != null) {
            final LuaWidget argAsWidget = (LuaWidget)arg;
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                // Posted so focus is set after the current layout pass. It is skipped if there is
                // no activity context by then.
                this.konyForm.post(new Runnable() {
                    public void run() {
                        if (KonyMain.getActContext() != null) {
                            argAsWidget.setFocus();
                        }

                    }
                });
            } else if (this.widgetState != KONY_WIDGET_RESTORE) {
                this.updateFocusState(SCROLL_MODE_WIDGET, argAsWidget);
            }
        }

    }

    @Override
    public synchronized void setAnimation() {
        for (LuaWidget child : this.childWidgets) {
        }
    }

    public void setBackgroundStateForAllContainers() {
        KonyForm form = this.konyForm;
        if (form != null) {
            form.setBackgroundStateForAllViewGroups(form);
        }
    }

    public void setSkin(KonySkin skin) {
        this.konyForm.applySkin(skin);
    }

    public void setFormOverlay(boolean isOverlay) {
        this.cameraActive = isOverlay;
    }

    public void setFocusSkin(LuaSkin skin) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setEnabled(boolean flag) {
    }

    public synchronized void setHeightAndWidthForChilds() {
        for (LuaWidget child : this.childWidgets) {
            child.setWidth();
            child.setHeight();
        }

    }

    @Override
    public void setFontColor(Object[] props) {
    }

    @Override
    public synchronized void setLayoutAnimator(LuaWidget child) {
        // Iterates over an array snapshot taken under the lock, so changes to childWidgets during
        // the loop do not affect it.
        this.setLayoutAnimator(this.childWidgets.toArray(), child);
    }

    public void setLayoutAnimator(Object[] views, LuaWidget child) {
        for (Object obj : views) {
            // The child being changed is not given its own layout animator.
            if (obj != child) {
                ((LuaWidget)obj).setLayoutAnimator(child);
            }
        }

    }

    @Override
    public void setKonyGestureDetector(GestureDetector gestureDetector, int numFlicks) {
        this.konyForm.setKonyGestureDetector(gestureDetector, numFlicks);
    }

    @Override
    public void setKonyScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int numFlicks) {
        this.konyForm.setKonyScaleGestureDetector(scaleGestureDetector, numFlicks);
    }

    public void setSplitY(float height) {
        this.formHeight = height;
    }

    public void setColorToFormProgressBar(Object color) {
        boolean isValid = false;
        int value = 0;

        // Accepts "Gray", "White" (any case) or exactly 8 hex digits in RGBA order, for example
        // "FF0000FF". Any other value leaves the indicator color unchanged.
        if (color.toString().equalsIgnoreCase("Gray")) {
            value = -7829368;
            isValid = true;
        } else if (color.toString().equalsIgnoreCase("White")) {
            value = -1;
            isValid = true;
        } else {
            try {
                String matchRGBA = "^([A-Fa-f0-9]{8})$";
                isValid = Pattern.compile(matchRGBA).matcher(color.toString()).matches();
                if (isValid) {
                    value = LuaSkin.convertRGBAtoARGB(color);
                }
            } catch (PatternSyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(2, LuaForm.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }

        if (isValid) {
            this.konyForm.setDefaultIndicatorColor(value);
        }

    }

    public void setContentOffset(Object value, Object animated) {
        // The raw value is stored even when it is not a table. Only a table with x and y scrolls
        // the form.
        super.setTable(ATTR_FORM_CONTENT_OFFSET, value);
        if (value instanceof LuaTable) {
            LuaTable offsetTable = (LuaTable)value;
            long xSize = KonyFlexLayout.UnitSize.makeUnitSize(offsetTable.getTable("x"));
            long ySize = KonyFlexLayout.UnitSize.makeUnitSize(offsetTable.getTable("y"));
            Object animatedObj = CommonUtil.getConvertedParamValue(animated, 0);
            // A missing or non-boolean animated argument means no animation.
            boolean isAnimated = animatedObj == null ? false : ((Boolean) animatedObj).booleanValue();
            if (this.konyForm != null) {
                CommonUtil.getConvertedParamValue(animatedObj, 0);
                this.konyForm.scrollToXY(xSize, ySize, isAnimated);
            }
        }

    }

    public void setDefaultUnit(Object unit) {
        // The raw unit is stored first. In the backup state nothing else happens.
        super.setTable("defaultUnitSize", unit);
        if (this.widgetState != KONY_WIDGET_BACKUP) {
            Object objUnit = CommonUtil.getConvertedParamValue(unit, 2);
            if (objUnit != null) {
                String value = (String)objUnit;
                long actualUnit;
                // Only "%", "dp" and "px" (any case) are converted. The unit code then replaces
                // the string in the table. Any other string stays stored as given and the form's
                // unit is unchanged.
                if (value.equalsIgnoreCase("%")) {
                    actualUnit = 536870912L;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                } else if (value.equalsIgnoreCase("dp")) {
                    actualUnit = 268435456L;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                } else if (value.equalsIgnoreCase("px")) {
                    actualUnit = 805306368L;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                }

            }
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // Keys are interned, so they are compared by identity below.
        String propName = ((String) key).intern();
        // Records every write made before the form is ready, including ones that are later
        // rejected or aliased.
        if (this.formState == FORM_STATE_CREATED) {
            if (this.pendingProperties == null) {
                this.pendingProperties = new HashMap<>();
            }

            this.pendingProperties.put(propName, value);
        }

        // Aliases change only the name sent to the UI. The table still stores the value under the
        // name the caller used.
        String actualProperty = propName;
        if (propName == ATTR_FORM_NEEDAPPLEVELMENU) {
            actualProperty = ATTR_FORM_NEEDAPPMENU;
        }

        if (propName == ATTR_FORM_ORIENTATION_MODE) {
            actualProperty = ATTR_FORM_DISPLAY_ORIENTATION;
        }

        if (propName == ATTR_WIDGET_GLOBAL_HEADERS) {
            actualProperty = ATTR_FORM_HEADERS;
        }

        if (propName == ATTR_WIDGET_GLOBAL_FOOTERS) {
            actualProperty = ATTR_FORM_FOOTERS;
        }

        if (propName == ATTR_FORM_MASTERDATALOAD) {
            actualProperty = ATTR_FORM_INIT;
        }

        boolean isValid;
        // A null or nil navigation bar color skips validation and is stored through the generic
        // branch.
        if (propName != ATTR_FORM_NAVIGATION_BAR_COLOR || value == null || value == LuaNil.nil) {
            if (propName == ATTR_FORM_SYSTEM_UI_CONFIG) {
                Object configValue = CommonUtil.getConvertedParamValue(value, 1);
                // Only numbers from 0 to 19 inclusive are kept. Anything else is stored as null.
                if (configValue != null && ((Double)configValue).doubleValue() >= 0.0D && ((Double)configValue).doubleValue() <= 19.0D) {
                    ;
                } else {
                    value = null;
                }

                propName = ATTR_FORM_SYSTEM_UI_CONFIG;
                super.setTable(propName, value);
            } else if (propName == "drawerLayout") {
                if (value != null && value != LuaNil.nil) {
                    if (value instanceof String) {
                        // A string names a template that is loaded into a widget. Values that are
                        // not widgets are ignored.
                        value = KonyMVCUtils.getTemplate(value);
                    }

                    if (value != null && value instanceof LuaWidget) {
                        this.replaceParentWidget(this.drawerLayoutWidget, (LuaWidget)value);
                    }
                }
            } else if (propName == "overlapActionBar") {
                Object objValue = CommonUtil.getStrictBooleanValue(value);
                if (objValue != null) {
                    this.overlapActionBar = ((Boolean)objValue).booleanValue();
                }
            } else if (propName == "drawerType") {
                if (value != null && value != LuaNil.nil) {
                    ;
                } else {
                    this.drawerType = "temporary";
                }
            } else if (propName == "drawerAlign") {
                if (value != null && value != LuaNil.nil) {
                    ;
                } else {
                    this.drawerType = "left";
                }
            } else if (propName == "drawerWidth") {
                // Drawer settings live only in fields, not in the property table. A missing or
                // empty width falls back to "50%".
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    String valueAsString = value.toString();
                    if (valueAsString.length() != 0) {
                        this.drawerWidth = valueAsString;
                    } else {
                        this.drawerWidth = "50%";
                    }
                } else {
                    this.drawerWidth = "50%";
                }
            } else if (propName == "drawerOpenIcon") {
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    this.drawerOpenIcon = value.toString();
                }
            } else if (propName == "drawerClosedIcon") {
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    String valueAsString = value.toString();
                    if (valueAsString.length() != 0) {
                        this.drawerClosedIcon = valueAsString;
                    } else {
                        this.drawerClosedIcon = "ic_drawer.png";
                    }
                } else {
                    this.drawerClosedIcon = "ic_drawer.png";
                }
            } else if (propName == "drawerShadowColor") {
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    this.drawerShadowColor = value.toString();
                }
            } else {
                super.setTable(propName, value);
            }
        } else {

            try {
                // Exactly 8 hex digits are required. Any other text is stored as null, not
                // rejected.
                isValid = Pattern.compile("^([A-Fa-f0-9]{8})$").matcher(value.toString()).matches();
                if (!isValid) {
                    value = null;
                }

                propName = ATTR_FORM_NAVIGATION_BAR_COLOR;
                super.setTable(propName, value);
            } catch (PatternSyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(2, LuaForm.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }

        // Applied to the UI only while the form is shown, using the value after validation, so
        // rejected input reaches the UI as null.
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.setPropertyOnMainThread(actualProperty, value);
        }

    }

    @Override
    public void setFocus() {
    }
}
