package com.solvavo.api.ui;

import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a slider: its view is a KonySeekBar over min..max in steps of step, at
 * selectedValue, with the left (filled) and right track skins, the thumb images and the end
 * labels. Moving the thumb keeps the value in selectedValue and sends onSlide while it moves and
 * onSelection when it is let go, with the slider and the value, to the script thread. A number
 * given as text is taken as the number; a value that is no number leaves the slider as it is.
 */
public class LuaSeekBar extends LuaWidget {
    public static final String ATTR_SEEKBAR_SELECTED_VALUE = "selectedValue";
    public static final String ATTR_SEEKBAR_LEFT_SKIN = "leftSkin";
    public static final String ATTR_SEEKBAR_RIGHT_SKIN = "rightSkin";
    public static final String ATTR_SEEKBAR_THUMB_IMAGE = "thumbImage";
    public static final String ATTR_SEEKBAR_FOCUS_THUMB_IMAGE = "focusThumbImage";
    public static final String ATTR_SEEKBAR_MIN = "min";
    public static final String ATTR_SEEKBAR_MAX = "max";
    public static final String ATTR_SEEKBAR_STEP = "step";
    public static final String ATTR_SEEKBAR_MIN_LABEL = "minLabel";
    public static final String ATTR_SEEKBAR_MAX_LABEL = "maxLabel";
    public static final String ATTR_SEEKBAR_MIN_LABEL_SKIN = "minLabelSkin";
    public static final String ATTR_SEEKBAR_MAX_LABEL_SKIN = "maxLabelSkin";
    public static final String ATTR_SEEKBAR_THICKNESS = "thickness";
    public static final String ATTR_SEEKBAR_ON_SLIDE = "onSlide";
    public static final String ATTR_SEEKBAR_ON_SELECTION = "onSelection";

    /** Set while an automation moves the slider. */
    public boolean fromAutomation = false;

    private SeekBar.OnSeekBarChangeListener seekbarlistener;
    private KonySeekBar seekBar;
    /** The view given to the parent (null until it is built). */
    private View shownView;
    /** True once the view shows a value (a value that is no number then keeps it). */
    private boolean rangeShown;

    public LuaSeekBar(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getSeekBarDefaults());
    }

    public LuaSeekBar(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_WIDGET_ENABLE, ATTR_SEEKBAR_MIN, ATTR_SEEKBAR_MAX,
                ATTR_SEEKBAR_STEP, ATTR_SEEKBAR_SELECTED_VALUE, ATTR_SEEKBAR_LEFT_SKIN, ATTR_SEEKBAR_RIGHT_SKIN,
                ATTR_SEEKBAR_THUMB_IMAGE, ATTR_SEEKBAR_FOCUS_THUMB_IMAGE, ATTR_SEEKBAR_MIN_LABEL,
                ATTR_SEEKBAR_MAX_LABEL, ATTR_SEEKBAR_MIN_LABEL_SKIN, ATTR_SEEKBAR_MAX_LABEL_SKIN,
                ATTR_SEEKBAR_THICKNESS, ATTR_SEEKBAR_ON_SLIDE, ATTR_SEEKBAR_ON_SELECTION}) {
            Object value = basicConfig.getTable(key);
            if (value == LuaNil.nil && pspConfig != null) {
                value = pspConfig.getTable(key);
            }
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaSeekBar() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaSeekBar());
    }

    @Override
    public String getType() {
        return "Slider";
    }

    /** The listener of the slider's view; null while none is made. */
    public SeekBar.OnSeekBarChangeListener getSeekbarlistener() {
        return seekbarlistener;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            seekBar = new KonySeekBar(KonyMain.getActContext());
            shownView = seekBar.getViewObject();
            widgetState = KONY_WIDGET_RESTORE;
            applyRange();
            Object thickness = number(super.getTable(ATTR_SEEKBAR_THICKNESS));
            if (thickness != null) {
                seekBar.setThickness(((Double) thickness).intValue());
            }
            seekBar.setProgressSkin(Themes.getKonySkin(super.getTable(ATTR_SEEKBAR_LEFT_SKIN)));
            seekBar.setBackgroundSkin(Themes.getKonySkin(super.getTable(ATTR_SEEKBAR_RIGHT_SKIN)));
            seekBar.setThumbImage(super.getTable(ATTR_SEEKBAR_THUMB_IMAGE));
            seekBar.setFocusThumbImage(super.getTable(ATTR_SEEKBAR_FOCUS_THUMB_IMAGE));
            seekBar.setMinLabelSkin(Themes.getKonySkin(super.getTable(ATTR_SEEKBAR_MIN_LABEL_SKIN)));
            seekBar.setMaxLabelSkin(Themes.getKonySkin(super.getTable(ATTR_SEEKBAR_MAX_LABEL_SKIN)));
            seekBar.setMinLabel(text(super.getTable(ATTR_SEEKBAR_MIN_LABEL)));
            seekBar.setMaxLabel(text(super.getTable(ATTR_SEEKBAR_MAX_LABEL)));
            seekbarlistener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                    if (fromUser || fromAutomation) {
                        post(ATTR_SEEKBAR_ON_SLIDE);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar view) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar view) {
                    post(ATTR_SEEKBAR_ON_SELECTION);
                    fromAutomation = false;
                }
            };
            seekBar.setOnSeekBarChangeListener(seekbarlistener);
            seekBar.applyLayout();
            Object enable = super.getTable(ATTR_WIDGET_ENABLE);
            if (enable instanceof Boolean) {
                seekBar.setViewEnabled((Boolean) enable);
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                seekBar.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    /** The slider itself (the view given to the parent holds it and its end labels). */
    @Override
    public View getViewForAutomation() {
        getWidget();
        return seekBar;
    }

    /** min, max, step and selectedValue on the view: its progress runs 0..max-min, shifted by min. */
    private void applyRange() {
        Double min = number(super.getTable(ATTR_SEEKBAR_MIN));
        Double max = number(super.getTable(ATTR_SEEKBAR_MAX));
        Double step = number(super.getTable(ATTR_SEEKBAR_STEP));
        Double value = number(super.getTable(ATTR_SEEKBAR_SELECTED_VALUE));
        int from = min != null ? min.intValue() : seekBar.getMinRange();
        int to = max != null ? max.intValue() : from + seekBar.getMaxRange();
        seekBar.setMinRange(from);
        seekBar.setMaxRange(to - from);
        if (step != null && step.intValue() > 0) {
            seekBar.setIncrement(step.intValue());
        }
        if (value != null) {
            seekBar.setDefaultPos(value.intValue());
        } else if (rangeShown) {
            seekBar.setDefaultPos(seekBar.getSeekProgress());
        }
        seekBar.setSeekProgress();
        rangeShown = true;
    }

    private void post(String event) {
        double value = seekBar.getSeekProgress();
        super.setTable(ATTR_SEEKBAR_SELECTED_VALUE, Double.valueOf(value));
        Object callback = super.getTable(event);
        if (callback instanceof Function) {
            postCallback((Function) callback, this, Double.valueOf(value));
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || seekBar == null) {
            return;
        }
        if (ATTR_SEEKBAR_SELECTED_VALUE.equals(key) || ATTR_SEEKBAR_MIN.equals(key) || ATTR_SEEKBAR_MAX.equals(key)
                || ATTR_SEEKBAR_STEP.equals(key)) {
            applyRange();
        } else if (ATTR_SEEKBAR_LEFT_SKIN.equals(key)) {
            seekBar.setProgressSkin(Themes.getKonySkin(value));
            seekBar.refreshLayout();
        } else if (ATTR_SEEKBAR_RIGHT_SKIN.equals(key)) {
            seekBar.setBackgroundSkin(Themes.getKonySkin(value));
            seekBar.refreshLayout();
        } else if (ATTR_SEEKBAR_THUMB_IMAGE.equals(key)) {
            seekBar.setThumbImage(value);
            seekBar.refreshLayout();
        } else if (ATTR_SEEKBAR_MIN_LABEL.equals(key)) {
            seekBar.setMinLabel(text(value));
            seekBar.applySkin();
        } else if (ATTR_SEEKBAR_MAX_LABEL.equals(key)) {
            seekBar.setMaxLabel(text(value));
            seekBar.applySkin();
        } else if (ATTR_WIDGET_ENABLE.equals(key)) {
            if (value instanceof Boolean) {
                seekBar.setViewEnabled((Boolean) value);
            }
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (seekBar != null) {
            seekBar.setViewEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (seekBar != null) {
            seekBar.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (seekBar != null) {
            seekBar.cleanup();
        }
        seekBar = null;
        shownView = null;
        rangeShown = false;
        seekbarlistener = null;
        super.cleanup();
    }

    private static Double number(Object value) {
        return (Double) CommonUtil.getConvertedParamValue(value, 1);
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }
}
