/*
 * Models a two-state switch widget whose properties live in the inherited key/value table and are
 * copied onto a switch view that is built only when first needed. The three-table constructor
 * copies the recognized keys from the basic, layout and platform configs. getWidget calls initView
 * while the widget is in the backup state, which switches it to the restore state; cleanup drops
 * the view and returns it to backup. In the restore state, setTable_internal applies each property
 * change to the live view. User toggles come back through checkedChangeListener, which writes
 * selectedIndex (0 for checked, 1 for unchecked), notifies segment and automation hooks and posts
 * the onSlide callback as a message to the event handler.
 */
package com.solvavo.api.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CompoundButton;

import com.solvavo.api.util.Themes;
import com.solvavo.automation.vm.KonyAutomationVM;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class SwitchWidgetModel extends LuaWidget {

    /**
     * Property-table keys read by the constructor, initView and setTable_internal;
     * setTable_internal compares the interned key by reference against these values.
     */
    public static String LEFT_SIDE_TEXT_KEY = "leftSideText";
    public static String RIGHT_SIDE_TEXT_KEY = "rightSideText";
    public static String SELECTED_INDEX_KEY = "selectedIndex";
    public static String ON_SLIDE_KEY = "onSlide";


    /**
     * Stays null until initView builds it, and cleanup sets it back to null.
     */
    private KonySwitch konySwitch = null;
    /** The switch's content description: none unless the accessibility config gives one. */
    private static final String DEFAULT_ACCESSIBILITY_TEXT = null;
    /**
     * Only stored here and handed on to clones; no code in this class applies it to the view.
     */
    Object[] fontColorParams;
    
    /**
     * Copy constructor used by createClone: it copies the parent's list and map into new
     * containers, but the entries themselves are the same object references; copyProperties is
     * called on the result afterwards.
     */
    public SwitchWidgetModel(SwitchWidgetModel referenceSwitch) {
        this.list = new Vector(referenceSwitch.list);
        this.map = new Hashtable(referenceSwitch.map);
    }

    public SwitchWidgetModel(LuaTable propertyConfig){
        super(propertyConfig,WidgetPropertyDefaults.getLabelDefaults());
    }

    public SwitchWidgetModel(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {

        // The capacity argument is the total entry count of the three configs, with a null config
        // counting as zero, e.g. 5 basic, 3 layout and no platform config gives 8.
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);

        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        Object value = null;

        // basicConfig is required because it is dereferenced here without a null check;
        // layoutConfig and pspConfig may be null.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));

        super.init(basicConfig, layoutConfig, pspConfig);

        // Each key is copied only when present, so absent keys stay absent and initView's own
        // defaults take over.
        if ((value = basicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, value);
        }
        
        if ((value = basicConfig.getTable("highlightOnParentFocus")) != LuaNil.nil) {
            super.setTable("highlightOnParentFocus", value);
        }

        if ((value = basicConfig.getTable(LEFT_SIDE_TEXT_KEY)) != LuaNil.nil) {
            super.setTable(LEFT_SIDE_TEXT_KEY, value);
        }

        if ((value = basicConfig.getTable(RIGHT_SIDE_TEXT_KEY)) != LuaNil.nil) {
            super.setTable(RIGHT_SIDE_TEXT_KEY, value);
        }
        if ((value = basicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }
        // Visibility is the only basic key that gets a stored default (true) when it is missing.
        if ((value = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, true);
        }


        if ((value = basicConfig.getTable(ON_SLIDE_KEY)) != LuaNil.nil) {
            super.setTable(ON_SLIDE_KEY, value);
        }

        if ((value = basicConfig.getTable(SELECTED_INDEX_KEY)) != LuaNil.nil) {
            super.setTable(SELECTED_INDEX_KEY, value);
        }
        if ((value = basicConfig.getTable("blur")) != LuaNil.nil) {
            super.setTable("blur", value);
        }
        if ((value = basicConfig.getTable("enableHapticFeedback")) != LuaNil.nil) {
            super.setTable("enableHapticFeedback", value);
        }
        if ((value = basicConfig.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, value);
        } 
        
        // Layout keys are read only when a layout config was given; initView treats every missing
        // key as "leave the view's default".
        if (layoutConfig != null) {
            if ((value = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
            }

            if ((value = layoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, value);
            }
        }

        if (pspConfig != null) {
            if ((value = pspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, value);
            }

        }

    }

    /**
     * Builds the switch view from the stored properties; getWidget calls it only in the backup
     * state, so it runs once per build/cleanup cycle.
     */
    private void initView() {

        this.konySwitch = new KonySwitch(KonyMain.getActContext());

        Object value = null;
        if ((value = super.getTable(LEFT_SIDE_TEXT_KEY)) != LuaNil.nil) {
            String leftSideText;
            // Non-string values such as numbers are shown through toString; left text becomes the
            // switch's on text and right text its off text.
            if (value instanceof  String) {
                leftSideText = (String) value;
            } else {
                leftSideText = value.toString();
            }
            konySwitch.setOnText(leftSideText);
        }

        if ((value = super.getTable(RIGHT_SIDE_TEXT_KEY)) != LuaNil.nil) {
            String rightSideText;
            if (value instanceof  String) {
                rightSideText = (String) value;
            } else {
                rightSideText = value.toString();
            }
            konySwitch.setOffText(rightSideText);
        }

        // A skin that Themes cannot resolve is ignored, so the view keeps its default look.
        if ((value = super.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            KonySkin sw = Themes.getKonySkin(value);
            if (sw != null) {
                this.konySwitch.setOffFocusSkin2(sw);
            }
        }

        if ((value = super.getTable("highlightOnParentFocus")) != LuaNil.nil) {
            // The stored value must be a Boolean; any other type fails at this cast.
            this.konySwitch.setParentStateEnabled(((Boolean) value).booleanValue());
        }
        
        boolean visibility = true;
        if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            visibility = ((Boolean) value).booleanValue();
        }
        // A visible switch gets hidden type 0; a hidden one gets whatever
        // getAccessibilityHiddenType returns for false.
        if (visibility) {
            konySwitch.setAccessibilityHint(DEFAULT_ACCESSIBILITY_TEXT, 0);
        } else {
            konySwitch.setAccessibilityHint(DEFAULT_ACCESSIBILITY_TEXT, getAccessibilityHiddenType(visibility));
        }

        if ((value = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
            boolean vexpand = ((Boolean) value).booleanValue();
            if( vexpand == true) {
                this.konySwitch.setFillHeight(true);
            }
        }

        if ((value = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // Alignment arrives as a Double and is truncated, e.g. 6.0 becomes 6. Values 1–3 are
            // the top row, 4–6 the vertical centre and 7–9 the bottom row, each ordered left,
            // centre, right, so 6 places the switch at vertical centre, right.
            int align = ((Double) value).intValue();

            switch (align) {
                case 1:
                    konySwitch.setGravityValue(Gravity.TOP | Gravity.LEFT);
                    break;
                case 2:
                    konySwitch.setGravityValue(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    konySwitch.setGravityValue(Gravity.TOP | Gravity.RIGHT);
                    break;
                case 4:
                    konySwitch.setGravityValue(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 5:
                    konySwitch.setGravityValue(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    break;
                case 6:
                    konySwitch.setGravityValue(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 7:
                    konySwitch.setGravityValue(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    konySwitch.setGravityValue(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    konySwitch.setGravityValue(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:  // any other value centers the switch
                    konySwitch.setGravityValue(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            }
        }
        if ((value = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            // Margins and padding are converted to pixels against the parent widget, which is why
            // orientation changes recompute them.
            int[] marginRect = convertMarginsToPixels(value,parent);
            konySwitch.setMargin(marginRect);
        }
        if ((value = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            int[] paddingRect = convertPaddingToPixels(value,parent);
            konySwitch.setPaddingValues(paddingRect);
        }

        // This runs after the visibility hint, so a configured accessibility table replaces that
        // hint. hiddentype stays -1 when the hidden flag is absent, becomes 0 when it is true and
        // 1 when it is false.
        if ((value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            if (value instanceof LuaTable) {
                String a11yLabel = null;
                int hiddentype = -1;
                Object a11yHidden = ((LuaTable) value).
                        getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if (a11yHidden != LuaNil.nil) {
                    if (((Boolean) a11yHidden).booleanValue()) {
                        hiddentype = 0;
                    } else {
                        hiddentype = 1;
                    }
                }
                konySwitch.setAccessibilityHint(getAccessibilityText((LuaTable) value, a11yLabel), hiddentype);
            }
        }

        // selectedIndex 0 means checked; any other value, e.g. 1 or 2, means unchecked. The
        // listener is attached only at the end, so this setChecked call does not trigger onSlide.
        if ((value = super.getTable(SELECTED_INDEX_KEY)) != LuaNil.nil) {
            int selectedItem = ((Double) value).intValue();
            switch (selectedItem) {
                case 0:
                    konySwitch.setChecked(true);
                    break;
                default:
                    konySwitch.setChecked(false);
                    break;
            }
        } else {
            // With no selectedIndex, 1.0 is stored so later reads such as getProperty see the
            // unchecked state.
            super.setTable(SELECTED_INDEX_KEY, 1.0);
            konySwitch.setChecked(false);
        }
        if ((value = super.getTable("enableHapticFeedback")) != LuaNil.nil) {
            setEnableHapticFeedback(value);
        }
        // The state must switch to restore before setEnabled and setWeight, because both only
        // reach the view in that state.
        this.widgetState = KONY_WIDGET_RESTORE;
        if ((value = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            setEnabled(((Boolean)value).booleanValue());
        }
        // weightSet records a setWeight call made earlier while no view existed, so the weight is
        // applied now.
        if(weightSet){
            setWeight();
        }
        // Listeners are attached last so that the setup steps above cannot fire change callbacks.
        konySwitch.setStateChangeListener(this);
        konySwitch.setOnCheckedChangeListener(checkedChangeListener);
        setWidgetEvents();
        if(KonyMain.widgetIdEnabled)
             setWidgetID(konySwitch);
    }

    /**
     * Handles both user toggles and programmatic ones made while the listener is attached;
     * setTable_internal detaches it around script-driven changes.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checked maps to 0.0 and unchecked to 1.0, the same encoding that initView and
            // setTable_internal read.
            double selection = (isChecked == true ? 0 : 1);
            // super.setTable stores the value without this class's setTable override, which would
            // push the value back onto the view that just reported it.
            SwitchWidgetModel.super.setTable(SELECTED_INDEX_KEY, selection);
            // For UIWidgetDataChangeHolder
            if(SwitchWidgetModel.this.isParentTypeFlex() && SwitchWidgetModel.this.segUIDataChangeListener != null) {
                if(mSegUIWidgetDataChangeHolder != null) {
                    LuaTable changedPropVal = new LuaTable();
                    changedPropVal.setTable(SELECTED_INDEX_KEY, selection);
                    SwitchWidgetModel.this.segUIDataChangeListener.onWidgetDataChangeInSegUI(SwitchWidgetModel.this, mSegUIWidgetDataChangeHolder, changedPropVal);
                }
            }

            LuaTable hdata = null;
            // hdata stays null outside a segment; when it is set, it is passed both to automation
            // recording and to the onSlide message.
            if (SwitchWidgetModel.this.segUIEventListener != null) {
                hdata = SwitchWidgetModel.this.segUIEventListener.onWidgetInSegUIEventOccured(buttonView, SwitchWidgetModel.this.segUIRowCloneBox, true);
            }

            // Automation recording
            if (KonyMain.automationEnabled) {
                // Toggles are recorded only in record mode, as a switch widget with action type
                // toggle.
                if(KonyAutomationVM.getAutomationMode() == KonyAutomationVM.AutomationMode.RECORD) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("widgetType", "switch");
                    param.put("ActionType", "toggle");
                    KonyApplication.getInstance().recordAutomationEvent(param, SwitchWidgetModel.this, hdata);
                }
            }
            //CallBack
            Object value = null;
            // Nothing below runs unless an onSlide callback is stored. Haptic feedback also needs
            // the flag to be enabled and the view to exist.
            if ((value = SwitchWidgetModel.this.getTable(ON_SLIDE_KEY)) != LuaNil.nil) {
                if (SwitchWidgetModel.this.enableHapticFeedback && null != konyWidget) {
                    konyWidget.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                SwitchWidgetModel.this.reportUIEvent("Touch", "Switch_onSlide");
                // The message carries what=1, the callback as obj, this widget under key0 and,
                // only when present, hdata under key1.
                Message control_msg = Message.obtain();
                control_msg.what = 1;
                control_msg.obj = value;
                Bundle b = new Bundle(3);
                b.putSerializable("key0", SwitchWidgetModel.this);
                if ( hdata != null )
                    b.putSerializable("key1", hdata );
                control_msg.setData(b);
                // The return value of this call is discarded.
                KonyMain.getActContext();
                KonyMain.getEventHandler().sendMessage(control_msg);
            }
        }
    };

    /**
     * Returns the cached view when there is one; otherwise it builds the view if needed and caches
     * it.
     */
    @Override
    public View getWidget() {
        if (this.konyWidget != null) {
            return this.konyWidget;
        }
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            initView();
        }
        // Under a flex parent the switch view itself is returned after its skin is applied;
        // otherwise the view is placed in its container and the container is returned.
        if (isParentTypeFlex()) {
            konySwitch.applySkin2();
            this.konyWidget = konySwitch;
        } else {
            konySwitch.attachToContainer();
            this.konyWidget =  konySwitch.getContainer();
        }
        return this.konyWidget;
    }


    @Override
    public void setFocus() {
        // Focusable-in-touch-mode is turned on only long enough for requestFocus to succeed in
        // touch mode, then switched back off.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            konySwitch.setFocusableInTouchMode(true);
            konySwitch.requestFocus();
            konySwitch.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void setFontColor(Object[] args) {
        this.fontColorParams = args;
    }

    @Override
    public void setVisibility(boolean flag) {
        // The value is always stored; the view is updated only once it exists.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(flag));
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            konySwitch.setAccessibilityHint(DEFAULT_ACCESSIBILITY_TEXT, getAccessibilityHiddenType(flag));
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // In the backup state only the table changes, and initView picks up the value later.
        super.setTable(key, value);
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key,
            Object value) {
        // Returns early in the backup state because the switch view does not exist yet.
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        Object    aObj  = null;
        String    aKey  = null;
        // Interning allows the reference comparisons below against the key constants; keys must be
        // Strings.
        aKey = ((String) key).intern();
        if (aKey == ATTR_WIDGET_ISVISIBLE) {
            if ((value != null) && (value != LuaNil.nil)) {
                boolean flag = ((Boolean) value).booleanValue();
                konySwitch.setAccessibilityHint(DEFAULT_ACCESSIBILITY_TEXT, getAccessibilityHiddenType(flag));
            }
        } else if (aKey == ATTR_WIDGET_SKIN) {
            if (value != null && value != LuaNil.nil) {
                if ((aObj = Themes.getKonySkin(value)) != null) {
                    this.setSkin((KonySkin) aObj);
                }
            } else {
                // A null or nil skin clears the skin on the view.
                this.setSkin((KonySkin) null);
            }
        } else if (aKey == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            int[] marginRect = convertMarginsToPixels(value, this.parent);
            konySwitch.setMargin(marginRect);
            konySwitch.refreshLayout();
        } else if (aKey == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            int[] paddingRect = convertPaddingToPixels(value, this.parent);
            konySwitch.setPaddingValues(paddingRect);
            konySwitch.refreshLayout();
        } else if (aKey == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            if (value != null && value instanceof LuaTable) {
                String a11yLabel = "";
                int hiddentype = -1;
                Object a11yHidden = ((LuaTable) value).
                        getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if (a11yHidden != LuaNil.nil) {
                    if (((Boolean) a11yHidden).booleanValue()) {
                        hiddentype = 0;
                    } else {
                        hiddentype = 1;
                    }
                }
                konySwitch.setAccessibilityHint(getAccessibilityText((LuaTable) value, a11yLabel), hiddentype);
            } else if (value == null || value == LuaNil.nil) {
                // A missing accessibility config resets the hint with hidden type -1.
                konySwitch.setAccessibilityHint("", -1);
            }
        } else if (aKey == "highlightOnParentFocus") {
            if (value != null && value != LuaNil.nil) {
                this.konySwitch.setParentStateEnabled(((Boolean) value).booleanValue());
            } else {
                this.konySwitch.setParentStateEnabled(false);
            }
            // The skin is reapplied so the new parent-focus setting shows.
            this.konySwitch.applySkin2();
        } else if (aKey == SELECTED_INDEX_KEY) {
            // A null or nil selectedIndex leaves the view unchanged.
            if (value != null && value != LuaNil.nil) {
                // Temporarily disable check listener
                konySwitch.setOnCheckedChangeListener(null);
                // With the listener detached, a script-set selection neither fires onSlide nor
                // rewrites the table; 0 checks the switch and any other value unchecks it.
                int selectedItem = ((Double) value).intValue();
                switch (selectedItem) {
                    case 0:
                        konySwitch.setChecked(true);
                        break;
                    default:
                        konySwitch.setChecked(false);
                        break;
                }
                // Re-enable the check listener
                konySwitch.setOnCheckedChangeListener(checkedChangeListener);
            }
        } else if (aKey == LEFT_SIDE_TEXT_KEY) {
            if (value != null && value != LuaNil.nil) {
                String leftSideText;
                if (value instanceof  String) {
                    leftSideText = (String) value;
                } else {
                    leftSideText = value.toString();
                }
                konySwitch.setOnText(leftSideText);
            }
        } else if (aKey == RIGHT_SIDE_TEXT_KEY) {
            if (value != null && value != LuaNil.nil) {
                String rightSideText;
                if (value instanceof  String) {
                    rightSideText = (String) value;
                } else {
                    rightSideText = value.toString();
                }
                konySwitch.setOffText(rightSideText);
            }
        } else if (aKey == "enableHapticFeedback") {
            // The value is passed on even when it is nil.
            setEnableHapticFeedback(value);
        } else {
            super.setTable_internal(aKey, value);
        }
    }

    @Override
    public String toString() {
        return "SwitchWidgetModel: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Extended widgets are cloned through createExtendedWidgetClone; all others go through the
     * copy constructor plus copyProperties.
     */
    @Override
    public LuaWidget createClone() {
        SwitchWidgetModel clone;
        // The presence check comes first because nil cannot be cast to boolean.
        if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
				&& (boolean) super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
			clone = (SwitchWidgetModel) createExtendedWidgetClone(this);
			copyReferanceWidgetProperties(clone);
		} else {
			clone = new SwitchWidgetModel(this);
			clone.copyProperties(this);
		}
        clone.setSegUIWidgetType();
        // The clone gets the same font-colour array reference, not a copy of it.
        clone.setFontColor(fontColorParams);
        Object value = null;
        if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && value!=null) {
            clone.setVisibility(((Boolean) value).booleanValue());
        }
        // When RTL mirroring is required and this widget's layout is not already swapped, the
        // clone's left and right properties and its padding are mirrored.
        if ((!isLayoutSwaped) && isMirroringFlexPropertiesRequiredForRTL()) {

			clone.swapLeftAndRightProperties();
			if ((value = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				Object paddingval = swapRTLPaddingValues(value);
				clone.setTable(ATTR_WIDGET_PADDING, paddingval);
			}
		}
        return clone;
    }

    @Override
    public LuaWidget getParent() {
        return this.parent;
    }

    @Override
    public void setWeight() {
        // The flag is set even in the backup state so that initView applies the weight once the
        // view exists.
        this.weightSet=true;
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Object fillVal = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            float weight_perc;
            // The weight is stored as a percentage, e.g. 50 becomes 0.5. Missing or non-positive
            // values are ignored.
            if (fillVal != LuaNil.nil && (weight_perc = ((Double) fillVal).floatValue()) > 0) {
                weight_perc = weight_perc/100;
                konySwitch.setWeightValue(weight_perc);
            }
        }
    }

    @Override
    public void cleanup() {
       
        // After the superclass cleanup, the view's background is detached and the state goes back
        // to backup, so the next getWidget call builds the view again through initView.
        super.cleanup();
        if (null != konySwitch) {
            konySwitch.detachBackground();
        }
        this.konySwitch = null;
        this.widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    @Override
    public int getWidth() {
       // Always returns 0 and does not measure the view.
       return 0;

    }

    @Override
    public void setEnabled(boolean enable) {
        // Stored in every state and pushed to the view only in the restore state.
        super.setTable(ATTR_WIDGET_ENABLE, new Boolean(enable));
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            konySwitch.setEnabledState(enable);
        }
    }

    /**
     * Needs the view to exist; it is called from setTable_internal after the backup check.
     */
    public void setSkin(KonySkin skin) {
        this.konySwitch.setOffFocusSkin2(skin);
        this.konySwitch.applySkin2();
    }

    /**
     * The switch has no children; both child getters return null rather than an empty result.
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    /**
     * Lists two properties: the label as a string and the skin as a table.
     */
    @Override
    public Hashtable getProperties() {
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();
        propertyHash.put(ATTR_WIDGET_LABEL, "string");
        propertyHash.put(ATTR_WIDGET_SKIN, "table");
        return propertyHash;
    }

    @Override
    public Object getProperty(String key) {
        return super.getTable(key);
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public String getType() {
        return "Switch";
    }

    @Override
    public void handleOrientationChange(int val) {

        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }

        Object value = super.getTable(ATTR_WIDGET_PADDING);
        if (value != null && value != LuaNil.nil) {
            int[] paddingRect = convertPaddingToPixels(value, parent);
            konySwitch.setPaddingValues(paddingRect);
        }
        value = super.getTable(ATTR_WIDGET_MARGIN);
        if (value != null && value != LuaNil.nil) {
            int[] marginRect = convertMarginsToPixels(value, parent);
            konySwitch.setMargin(marginRect);
        }

        konySwitch.resetState();
    }

    @Override
    public void setWidth(int width) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            konySwitch.setWidth(width);
            konySwitch.refreshLayout();
        }

    }

    @Override
    public void setHeight(int height) {
        // Fill-height is cleared first, so a fixed height replaces any vertical expansion set from
        // vexpand.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            konySwitch.setFillHeight(false);
            konySwitch.setHeight(height);
            konySwitch.refreshLayout();
        }
    }

    /**
     * selectedIndex is the switch's default property, the same key the change listener writes.
     */
    @Override
    public String getWidgetDefaultProperty() {
        return SELECTED_INDEX_KEY;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public View getViewForAutomation() {
        return konySwitch;
    }

    /**
     * After the superclass call, blur values above 100 are clamped, e.g. 150 becomes 100. A
     * disabled or negative blur is reset to 0 and removed. An enabled blur of exactly 0 matches
     * neither branch and leaves the view as it is.
     */
    @Override
    public void applyBlurOnView(Object value) {
        super.applyBlurOnView(value);

        if(mBlurEnabled && mBlurValue>0) {
            if(mBlurValue>100) mBlurValue = 100;
            konySwitch.applyBlur(mBlurValue, getZIndex());

        } else if (!mBlurEnabled || mBlurValue<0) {
            mBlurValue = 0;
            konySwitch.removeBlur();
        }
    }

    /**
     * onSlide is placed ahead of the superclass's default events in the returned array.
     */
    @Override
    public String[] getWidgetDefaultEvents() {
		String[] newDefaultEvents = new String[] { ON_SLIDE_KEY };
		return com.solvavo.api.util.CommonUtil.concatArrays(newDefaultEvents,
				super.getWidgetDefaultEvents());
	}
}
