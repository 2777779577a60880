/*
 * Backs a Lua-scripted canvas widget that keeps a set of line shapes keyed by shape id and hands
 * them to a KonyCanvas view for drawing. Shape tables arrive through the shapesData property or
 * through addShapes, updateShapes and removeShapes. Each table is validated by createShape and
 * parseLineData or by updateLine, turned into a Line, and kept in two maps, one of shape objects
 * and one of the source tables, while the stored shapesData list is kept in step with them. The
 * view exists only while widgetState is KONY_WIDGET_RESTORE: getWidget builds it from the stored
 * properties, and cleanup drops it and returns to KONY_WIDGET_BACKUP. Changes made while the view
 * exists are posted to the main thread, and each posted runnable rechecks the state first.
 */
package com.solvavo.api.ui.canvas;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class LuaCanvas extends LuaWidget {
    /**
     * Property key for the list of shape tables; its list part holds one table per shape.
     */
    public static final String ATTR_CANVAS_SHAPES_DATA                    = "shapesData";

    public static final String ATTR_SHAPES_DATA_STROKECOLOR               = "strokeColor";

    public static final String ATTR_SHAPES_DATA_SHAPEID                   = "shapeid";

    public static final String ATTR_SHAPES_DATA_SHAPETYPE                 = "shapeType";

    public static final String ATTR_SHAPES_DATA_THICKNESS                 = "thickness";

    public static final String ATTR_SHAPES_DATA_LINESTYLE                 = "lineStyle";

    public static final String ATTR_SHAPES_DATA_LINESTYLECONFIG           = "lineStyleConfig";

    public static final String ATTR_SHAPES_DATA_POINTS                    = "points";

    /**
     * Shared title for every LuaError raised while validating shapes; codes 6001 (missing or
     * invalid value) and 6002 (duplicate id) tell the cases apart.
     */
    public static final String ERROR_INVALID_SHAPES_DATA_TITLE           = "Invalid shapesData";

    public static final String ERROR_INVALID_SHAPES_DATA_NO_SHAPEID_MSG  = "shapesData does not have mandatory value shapeid";

    public static final String ERROR_INVALID_SHAPES_DATA_NO_SHAPETYPE_MSG = "shapesData does not have mandatory value shapeType";

    public static final String ERROR_INVALID_SHAPES_DATA_NO_POINTS_MSG   = "shapesData does not have mandatory value points for shapeType line";

    public static final String ERROR_INVALID_SHAPES_DATA_DUPLICATE_SHAPEID_MSG = "shapesData has duplicate shape identifier ";
    
    private static final String TYPE_NAME = "LuaCanvas";

    /**
     * Null until createCanvasView runs and set back to null by cleanup, so it may only be touched
     * while widgetState is KONY_WIDGET_RESTORE.
     */
    private KonyCanvas konyCanvas = null;

    /**
     * Shapes by id, kept in the order they were added; this same map object is handed to the
     * canvas in every setShapes call.
     */
    private LinkedHashMap<String, KonyShape> shapes = new LinkedHashMap<String, KonyShape>();

    /**
     * For each shape id, the caller's own shape table, which is the same object held in the stored
     * shapesData list; updateLine writes accepted values into it, so the stored property stays in
     * step, and removeShapes uses it to find the list entry to drop.
     */
    private HashMap<String, LuaTable> shapeTables = new HashMap<String, LuaTable>();

    static {
        // Loading the named class runs its static initializer if it is present; a missing class is
        // caught so this class still initializes.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // ignored when the class is absent
        }
    }

    /**
     * Builds the widget from a Lua parameter table, filling unset properties from the canvas
     * defaults.
     */
    public LuaCanvas(LuaTable canvasParams) {
        super(canvasParams, WidgetPropertyDefaults.getCanvasDefaults());
    }

    public LuaCanvas(LuaTable segW, LuaTable rowTemplate, LuaTable sectionTemplate) {
        // The second argument is the total number of hash entries across the three tables, with a
        // null table counting as zero.
        super(0, (segW != null ? segW.map.size() : 0) + (rowTemplate != null ? rowTemplate.map.size() : 0)
                + (sectionTemplate != null ? sectionTemplate.map.size() : 0), 1.0F, true);

        // The id is copied first, before init runs with the templates; the skin, visibility and
        // shapesData are then copied from segW only when present (not nil), so absent keys do not
        // overwrite anything.
        super.setTable(ATTR_WIDGET_ID, segW.getTable(ATTR_WIDGET_ID));
        super.init(segW, rowTemplate, sectionTemplate);

        Object property = segW.getTable(ATTR_WIDGET_SKIN);
        if (property != LuaNil.nil)
            super.setTable(ATTR_WIDGET_SKIN, property);

        property = segW.getTable(ATTR_WIDGET_ISVISIBLE);
        if (property != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, property);

        property = segW.getTable(ATTR_CANVAS_SHAPES_DATA);
        if (property != LuaNil.nil)
            super.setTable(ATTR_CANVAS_SHAPES_DATA, property);
    }

    /**
     * Reads lineStyle as a number and accepts only 0 or 1 after truncation: 1.7 becomes 1 and is
     * accepted, while 2 or a value that cannot be converted returns false and leaves the line's
     * current style unchanged.
     */
    private boolean parseLineStyle(LuaTable shapesData, Line line, LuaTable shapesCopy) {
        Object lineStyle = shapesData.getTable(ATTR_SHAPES_DATA_LINESTYLE);

        boolean lineStyleParsed = true;

        // 1: convert to a number
        Object lineStyleNumber = CommonUtil.getConvertedParamValue(lineStyle, 1);
        if (lineStyleNumber != null) {
            int lineStyleData = ((Double) lineStyleNumber).intValue();
            if (lineStyleData == 0)
                line.setLineStyle(0);
            else
                if (lineStyleData == 1)
                    line.setLineStyle(1);
                else
                    lineStyleParsed = false; //invalid value provided for lineStyle
        }
        else
            // invalid constant has been provided
            lineStyleParsed = false;

        // The copy receives the converted number rather than the raw value, and only when the
        // style was accepted.
        if (lineStyleParsed && shapesCopy != null) {
            shapesCopy.setTable(ATTR_SHAPES_DATA_LINESTYLE, lineStyleNumber);
        }

        return lineStyleParsed;
    }

    /**
     * Accepts only a string color, converted from RGBA to ARGB by LuaSkin; a non-string value or a
     * conversion that throws returns false and leaves both the shape and the copy unchanged.
     */
    private boolean parseStrokeColor(LuaTable shapesData, KonyShape shape, LuaTable shapesCopy) {
        Object strokeColor = shapesData.getTable(ATTR_SHAPES_DATA_STROKECOLOR);

        boolean strokeColorParsed = true;
        if (strokeColor instanceof String) {
            try {
                shape.setStrokeColor(LuaSkin.convertRGBAtoARGB(strokeColor));
                if (shapesCopy != null) {
                    shapesCopy.setTable(ATTR_SHAPES_DATA_STROKECOLOR, strokeColor);
                }
            }
            catch (Exception e) {
                strokeColorParsed = false;
            }
        }
        else
            strokeColorParsed = false;

        return strokeColorParsed;
    }

    /**
     * A point is valid only when its list part has exactly two entries and both convert to strings
     * that pass the point-dimension check.
     */
    private boolean isValidPoint(Object point) {
        if (point instanceof LuaTable) {
            LuaTable pointLuaTable = (LuaTable) point;
            if (pointLuaTable.list.size() == 2) {
                Object xObj = pointLuaTable.list.elementAt(0);
                Object yObj = pointLuaTable.list.elementAt(1);
                // 2: convert to a string
                Object xValue = CommonUtil.getConvertedParamValue(xObj, 2);
                Object yValue = CommonUtil.getConvertedParamValue(yObj, 2);
                if (xValue != null && yValue != null
                        && CommonUtil.isValidDimension((String) xValue, CommonUtil.validPointDimensions)
                        && CommonUtil.isValidDimension((String) yValue, CommonUtil.validPointDimensions)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses every property on its own, so an invalid value leaves the line's old setting while
     * the valid ones still apply; the result is true if any one of them was accepted, which is
     * what tells updateShapes to redraw.
     */
    private boolean updateLine(LuaTable shapesData, Line line, LuaTable shapesCopy) {
        boolean pointsParsed = parsePoints(shapesData, line, shapesCopy);
        boolean strokeColorParsed = parseStrokeColor(shapesData, line, shapesCopy);
        boolean lineStyleParsed = parseLineStyle(shapesData, line, shapesCopy);
        boolean lineStyleConfigParsed = false;

        // Checked after parseLineStyle, so it sees the style just set or, if that was rejected,
        // the style the line already had.
        if (line.getLineStyle() == 1) {
            lineStyleConfigParsed = parseLineStyleConfig(shapesData, line, shapesCopy);
            if (!lineStyleConfigParsed) {
                // line style not changing but may be it was not set when the shape was created before
                if (line.getLineStyleConfig() == null) {
                    // set default as 1px 1px
                    LuaTable defaultLineStyleConfig = new LuaTable();
                    defaultLineStyleConfig.list.add("1px");
                    defaultLineStyleConfig.list.add("1px");
                    line.setLineStyleConfig(defaultLineStyleConfig);
                    if (shapesCopy != null) {
                        shapesCopy.setTable(ATTR_SHAPES_DATA_LINESTYLECONFIG, defaultLineStyleConfig);
                    }
                }
            }
        }

        boolean thicknessParsed = parseThickness(shapesData, line, shapesCopy);

        return pointsParsed || strokeColorParsed || lineStyleParsed || lineStyleConfigParsed || thicknessParsed;
    }

    /**
     * Thickness is converted to a string and checked against the non-point dimensions; on success
     * the line and the copy both receive the converted string.
     */
    private boolean parseThickness(LuaTable shapesData, Line line, LuaTable shapesCopy) {
        Object thickness = shapesData.getTable(ATTR_SHAPES_DATA_THICKNESS);
        Object thicknessObj = CommonUtil.getConvertedParamValue(thickness, 2);
        if (thicknessObj != null) {
            String thicknessStr = (String) thicknessObj;
            if (CommonUtil.isValidDimension(thicknessStr, KonyShape.validNonPointDimensions)) {
                line.setThickness(thicknessStr);
                if (shapesCopy != null) {
                    shapesCopy.setTable(ATTR_SHAPES_DATA_THICKNESS, thicknessObj);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a points table whose size() is exactly 2, and every entry of its list part must be a
     * valid point; the loop stops at the first bad point with pointsParsed false, so one bad point
     * rejects the whole pair.
     */
    private boolean parsePoints(LuaTable shapesData, Line line, LuaTable shapesCopy) {
        Object points = shapesData.getTable(ATTR_SHAPES_DATA_POINTS);
        boolean pointsParsed = false;

        LuaTable pointsLuaTable = (points instanceof LuaTable) ? (LuaTable) points : null;
        if (pointsLuaTable != null) {
            // start point and end points are mandatory
            if (pointsLuaTable.size() == 2) {
                Enumeration newPoints = pointsLuaTable.list.elements();
                // both points are to be valid to set the points
                while (newPoints.hasMoreElements()) {
                    Object point = newPoints.nextElement();
                    if (!(pointsParsed = isValidPoint(point))) {
                        break;
                    }
                }
            }
        }
        // Points are set only as a complete valid pair, never one at a time; the copy receives the
        // caller's original table.
        if (pointsParsed) {
            if (shapesCopy != null) {
                shapesCopy.setTable(ATTR_SHAPES_DATA_POINTS, points);
            }
            line.setPoints(pointsLuaTable);
        }
        return pointsParsed;
    }

    /**
     * Checks run in a fixed order: the shapeid must convert to a non-empty string, must not
     * already be in shapes, and shapeType must convert to a number that ShapeUtil accepts. Each
     * failure throws a LuaError, 6002 for a duplicate id and 6001 for the rest.
     */
    private KonyShape createShape(LuaTable shapesData) {
        Object shapeid = shapesData.getTable(ATTR_SHAPES_DATA_SHAPEID);
        Object shapeidValue = CommonUtil.getConvertedParamValue(shapeid, 2);
        if (shapeidValue != null) {
            String shapeId = (String) shapeidValue;
            if (!shapeId.isEmpty()) {
                // if can be created
                if (!shapes.containsKey(shapeId)) {
                    Object shapeType = shapesData.getTable(ATTR_SHAPES_DATA_SHAPETYPE);
                    Object shapeTypeObj = CommonUtil.getConvertedParamValue(shapeType, 1);
                    if (shapeTypeObj != null) {
                        int shapeTypeInt = ((Double) shapeTypeObj).intValue();
                        if (ShapeUtil.isValidShapeType(shapeTypeInt)) {
                            switch (shapeTypeInt) {
                                case 0: {
                                    Line line = new Line();
                                    // Creation goes through parseLineData, which fills defaults
                                    // for everything except points; missing or invalid points
                                    // throw instead of returning a partial line.
                                    if (parseLineData(shapesData, line)) {
                                        line.setShapeId(shapeId);
                                        return line;
                                    }
                                    else {
                                        // points are mandatory parameter while parsing at constructor
                                        throw new LuaError(6001, ERROR_INVALID_SHAPES_DATA_TITLE,
                                                ERROR_INVALID_SHAPES_DATA_NO_POINTS_MSG);
                                    }
                                }
                                default: {
                                    // other shapetypes are not yet to be handled
                                }
                            }
                        }
                        else {
                            // invalid shapeType has been provided
                            throw new LuaError(6001, ERROR_INVALID_SHAPES_DATA_TITLE, ERROR_INVALID_SHAPES_DATA_NO_SHAPETYPE_MSG);
                        }
                    }
                    else
                        // shapeType is not provided
                        throw new LuaError(6001, ERROR_INVALID_SHAPES_DATA_TITLE,
                                ERROR_INVALID_SHAPES_DATA_NO_SHAPETYPE_MSG);
                }
                else {
                    throw new LuaError(6002, ERROR_INVALID_SHAPES_DATA_TITLE,
                            ERROR_INVALID_SHAPES_DATA_DUPLICATE_SHAPEID_MSG + shapeId);
                }
            }
            else
                // invalid shapeid is provided
                throw new LuaError(6001, ERROR_INVALID_SHAPES_DATA_TITLE, ERROR_INVALID_SHAPES_DATA_NO_SHAPEID_MSG);
        }
        else {
            // shapeid is a mandatory parameter
            throw new LuaError(6001, ERROR_INVALID_SHAPES_DATA_TITLE, ERROR_INVALID_SHAPES_DATA_NO_SHAPEID_MSG);
        }

        // Reached only through the default branch of the switch above, which returns no shape.
        return null;
    }

    /**
     * Builds the view from the stored properties and only then marks the widget as restored; if
     * loadShapes throws, the state and events are left as they were and the exception leaves
     * getWidget.
     */
    private void createCanvasView() {
        konyCanvas = new KonyCanvas(KonyMain.getActContext());
        
        Object property= super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (property != LuaNil.nil) {
        	 // 0: convert to a boolean
        	 Object isVisible = CommonUtil.getConvertedParamValue(property, 0);
             if (isVisible != null) {
            	 // A false visibility hides the view with INVISIBLE, so it keeps its place in the
            	 // layout; a value that cannot be converted to a boolean is ignored.
            	 konyCanvas.setVisibility((Boolean) isVisible == false ? View.INVISIBLE : View.VISIBLE);
             }
        }
        
        property = super.getTable(ATTR_WIDGET_SKIN);
        if (property != LuaNil.nil) {
            KonySkin skin = Themes.getKonySkin(property);
            konyCanvas.setSkin(skin);
        }

        property = super.getTable(ATTR_CANVAS_SHAPES_DATA);
        if (property instanceof LuaTable) {
            loadShapes(property);
        }

        // Setting KONY_WIDGET_RESTORE here is what later lets setTable, addShapes, clear,
        // updateShapes and removeShapes push their changes to the view.
        widgetState = KONY_WIDGET_RESTORE;
        setWidgetEvents();

        if (KonyMain.enableViewID) {
            setWidgetID(konyCanvas);
        }
    }

    /**
     * Replaces every shape with those in the given table. Both maps are cleared first, so after a
     * failed load the rollback in addShapesData leaves them empty.
     */
    private void loadShapes(Object property) {
        shapes.clear();
        shapeTables.clear();
        try {
            addShapesData((LuaTable) property);
            konyCanvas.setShapes(shapes);
        }
        catch (Exception e) {
            // The canvas still receives the map before the error is rethrown, so it shows no
            // shapes rather than the previous set.
            konyCanvas.setShapes(shapes);
            throw e;
        }
    }

    /**
     * Accepts a config table whose size() is at least 2 when every list entry that converts to a
     * string is a valid non-point dimension; entries that do not convert are skipped. A table with
     * fewer than two entries returns true without setting a config, and a missing or non-table
     * value returns false.
     */
    private boolean parseLineStyleConfig(LuaTable shapesData, Line line, LuaTable shapesCopy) {
        Object lineStyleConfig = shapesData.getTable(ATTR_SHAPES_DATA_LINESTYLECONFIG);
        boolean lineStyleConfigParsed = false;
        LuaTable lineStyleConfigLuaTable = lineStyleConfig instanceof LuaTable ? (LuaTable) lineStyleConfig : null;
        if (lineStyleConfigLuaTable != null) {
            if (lineStyleConfigLuaTable.size() >= 2) {
                Enumeration columns = lineStyleConfigLuaTable.list.elements();
                lineStyleConfigParsed = true;
                while (columns.hasMoreElements()) {
                    Object column = columns.nextElement();
                    column = CommonUtil.getConvertedParamValue(column, 2);
                    // entries that cannot be converted are skipped
                    if (column != null && !CommonUtil.isValidDimension((String) column, KonyShape.validNonPointDimensions)) {
                        // invalid dimension type has been provided
                        lineStyleConfigParsed = false;
                        break;
                    }
                }
                if (lineStyleConfigParsed) {
                    line.setLineStyleConfig(lineStyleConfigLuaTable);
                    if (shapesCopy != null) {
                        shapesCopy.setTable(ATTR_SHAPES_DATA_LINESTYLECONFIG, lineStyleConfig);
                    }
                }
            }
            else {
                lineStyleConfigParsed = true;
            }
        }
        return lineStyleConfigParsed;
    }

    /**
     * Validates and registers the new shapes first, so a failing batch throws before the stored
     * shapesData is touched; then the caller's shape tables are appended to the stored list or
     * become a new list when none is stored.
     */
    public void addShapes(LuaTable shapesData) {
        addShapesData(shapesData);
        Object property = super.getTable(ATTR_CANVAS_SHAPES_DATA);
        if (property instanceof LuaTable) {
            ((LuaTable) property).list.addAll(shapesData.list);
        }
        else {
            LuaTable storedShapesData = new LuaTable();
            storedShapesData.list.addAll(shapesData.list);
            super.setTable(ATTR_CANVAS_SHAPES_DATA, storedShapesData);
        }

        // The maps are already updated on the calling thread; only the view refresh is posted to
        // the main thread.
        if (widgetState == KONY_WIDGET_RESTORE) {
            // this can be updated from non native thread post setting the shapes in the hashmap in this thread
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // check if the widget is destroyed in the meantime
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        konyCanvas.setShapes(shapes);
                        konyCanvas.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Adds every table entry of the list part as a shape and ignores non-table entries; an empty
     * list does nothing.
     */
    public void addShapesData(LuaTable shapesData) {
        int length = shapesData.list.size();
        if (length > 0) {
            // to store the keys which are created to remove if any invalid shape object is passed through the array
            Vector<String> createdShapesKeys = new Vector<String>();
            try {
                for (int i = 0; i < length; i++) {
                    Object shape = shapesData.list.elementAt(i);
                    if (shape instanceof LuaTable) {
                        LuaTable shapeData = (LuaTable) shape;
                        KonyShape newShape = createShape(shapeData);
                        createdShapesKeys.add(newShape.getShapeId());
                        if (newShape != null) {
                            shapes.put(newShape.getShapeId(), newShape);
                            // Keeps the caller's table itself, not a copy, so later updates to it
                            // also reach the stored shapesData list.
                            shapeTables.put(newShape.getShapeId(), shapeData);
                        }
                    }
                }
            }
            catch (Exception e) {
                // remove the lastly inserted shape entries
                for (String shapeKey : createdShapesKeys) {
                    shapes.remove(shapeKey);
                    shapeTables.remove(shapeKey);
                }
                // The LuaError is rethrown after the rollback, so the caller still sees the
                // validation failure.
                throw e;
            }
        }
    }

    /**
     * Order matters: the view is released first, then the maps are emptied, and the state is set
     * to KONY_WIDGET_BACKUP so pending main-thread runnables skip their refresh before the base
     * cleanup runs.
     */
    @Override
    public void cleanup() {
        if (konyCanvas != null) {
            konyCanvas.cleanup();
            konyCanvas = null;
        }

        shapes.clear();
        shapeTables.clear();
        widgetState = KONY_WIDGET_BACKUP;
        super.cleanup();
    }

    /**
     * Calling super.setTable skips this class's override, which would otherwise also push the null
     * value back to the view.
     */
    public void clear() {
        super.setTable(ATTR_CANVAS_SHAPES_DATA, null);
        shapes.clear();
        shapeTables.clear();

        if (widgetState == KONY_WIDGET_RESTORE) {
            // this can be updated from non native thread post setting the shapes in the hashmap in this thread
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // check if the widget is destroyed in the meantime
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        konyCanvas.setShapes(shapes);
                        konyCanvas.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Builds the clone from this widget as its parameter table and copies its properties, then
     * reapplies the visibility (when it converts to a boolean) and swaps left and right properties
     * when RTL mirroring is needed and the layout is not already swapped.
     */
    @Override
    public LuaWidget createClone() {
        LuaCanvas clone = new LuaCanvas(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();
        
        Object isVisible = CommonUtil.getConvertedParamValue(super.getTable(ATTR_WIDGET_ISVISIBLE), 0);
        if (isVisible != null) {
            clone.setVisibility((Boolean) isVisible);
        }
        
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
        	clone.swapLeftAndRightProperties();
        }
        
        return clone;
    }

    /**
     * A canvas has no child widgets, so lookups always return null.
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public LuaWidget getParent() {
        return this.parent;
    }

    /**
     * Always returns an empty table; individual values are read through getProperty.
     */
    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();

        return properties;
    }

    @Override
    public Object getProperty(String propertyName) {
        return super.getTable(propertyName);
    }

    @Override
    public String getType() {
        return TYPE_NAME;
    }

    /**
     * Returns the cached view when there is one; otherwise it builds the canvas only in the
     * KONY_WIDGET_BACKUP state and caches the result.
     */
    @Override
    public View getWidget() {
        if (this.konyWidget != null)
            return this.konyWidget;

        if (this.widgetState == KONY_WIDGET_BACKUP)
            createCanvasView();

        this.konyWidget = konyCanvas;

        return this.konyWidget;
    }

    /**
     * Reports the parent's width, so the parent must be set before this is called.
     */
    @Override
    public int getWidth() {
        return this.parent.getWidth();
    }

    @Override
    public void handleOrientationChange(int screenWidth) {
    }

    /**
     * Used only at creation time and writes to no copy. It fails only when points are invalid;
     * otherwise it fills defaults: opaque black stroke, style 0, thickness 1px, and a 1px 1px
     * config when the style is 1 and no config parses.
     */
    public boolean parseLineData(LuaTable shapesData, Line line) {
        // the line points are mandatory
        if (!parsePoints(shapesData, line, null))
            return false;

        // both start and end points are provided properly. now set default values for all other properties
        if (!parseStrokeColor(shapesData, line, null)) {
            // set default strokeColor -- black
            line.setStrokeColor(0xff000000);
        }

        if (!parseLineStyle(shapesData, line, null)) {
            line.setLineStyle(0);
        }
        else {
            // line style is dashed, set default values in case no line style config is present
            if (line.getLineStyle() == 1) {
                if (!parseLineStyleConfig(shapesData, line, null)) {
                    // Set default values
                    LuaTable defaultLineStyleConfig = new LuaTable();
                    defaultLineStyleConfig.list.add("1px");
                    defaultLineStyleConfig.list.add("1px");
                    line.setLineStyleConfig(defaultLineStyleConfig);
                }
            }
        }

        if (!parseThickness(shapesData, line, null)) {
            line.setThickness("1px");
        }

        return true;
    }

    /**
     * Keys are looked up exactly as given, with no conversion, so they must equal the string ids;
     * unknown keys are skipped.
     */
    public void removeShapes(LuaTable shapeKeysData) {
        int length = shapeKeysData.list.size();
        if (length > 0) {
            boolean removedShape = false;
            for (int i = 0; i < length; i++) {
                Object shapeidKey = shapeKeysData.list.elementAt(i);
                KonyShape shapeObj = shapes.remove(shapeidKey);
                if (shapeObj != null) {
                    removedShape = true;
                    LuaTable shapeTable = shapeTables.remove(shapeidKey);
                    // The removed shape's own table is also taken out of the stored shapesData
                    // list, so the property no longer lists it.
                    Object storedShapesData = super.getTable(ATTR_CANVAS_SHAPES_DATA);
                    if (storedShapesData instanceof LuaTable) {
                        ((LuaTable) storedShapesData).list.remove(shapeTable);
                    }
                }
            }
            // The view is refreshed only when at least one shape was actually removed and the view
            // exists.
            if (removedShape && widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // check if the widget is destroyed in the meantime
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            konyCanvas.setShapes(shapes);
                            konyCanvas.requestLayout();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void setFontColor(Object[] color) {
    }

    @Override
    public void setHeight(int height) {
    }

    /**
     * Always stores the value; it reaches the view, through the main thread, only once the view
     * has been built.
     */
    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE)
            setPropertyOnMainThread(key, value);
    }

    /**
     * Applies a stored property to the live view; in KONY_WIDGET_BACKUP there is no view, and
     * createCanvasView later reads the stored value instead.
     */
    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP)
            return;

        // Interning lets the == checks below match the string-literal constants.
        key = ((String) key).intern();

        if (key == ATTR_WIDGET_ISVISIBLE) {
            Object isVisible = CommonUtil.getConvertedParamValue(value, 0);
            if (isVisible != null) {
                konyCanvas.setVisibility((Boolean) isVisible == false ? View.INVISIBLE : View.VISIBLE);
            }
        }
        else
            if (key == ATTR_WIDGET_SKIN) {
                // A null or nil skin removes the skin from the view.
                if (value == null || value == LuaNil.nil) {
                    konyCanvas.setSkin(null);
                }
                else {
                    KonySkin skin = Themes.getKonySkin(value);
                    konyCanvas.setSkin(skin);
                }
            }
            else
                if (key == ATTR_CANVAS_SHAPES_DATA) {
                    // Only a table reloads the shapes; any other value, including nil, clears them
                    // through clear().
                    if (value instanceof LuaTable) {
                        loadShapes(value);
                        konyCanvas.requestLayout();
                    }
                    else {
                        //Only valid input for shapesData is LuaTable, otherwise clear shapes
                        clear();
                    }
                }
                else
                    super.setTable_internal(key, value);
    }

    /**
     * Stores the flag and, when the view exists, updates it right away on the calling thread
     * rather than posting to the main thread.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
        if (widgetState == KONY_WIDGET_RESTORE)
            this.konyCanvas.setVisibility(isVisible == false ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setWeight() {
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public String toString() {
        return TYPE_NAME + ": " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Updates only shapes that already exist: non-table entries, ids that are missing, empty or
     * unknown, and a shapeType that differs from the shape's own are all skipped without any
     * error.
     */
    public void updateShapes(LuaTable shapesData) {
        int length = shapesData.list.size();
        if (length > 0) {
            boolean updatedShapes = false;
            for (int i = 0; i < length; i++) {
                Object updateShape = shapesData.list.elementAt(i);
                if (updateShape instanceof LuaTable) {
                    LuaTable updateShapeTable = (LuaTable) updateShape;
                    Object shapeid = updateShapeTable.getTable(ATTR_SHAPES_DATA_SHAPEID);
                    Object shapeidValue = CommonUtil.getConvertedParamValue(shapeid, 2);
                    if (shapeidValue != null) {
                        String shapeId = (String) shapeidValue;
                        if (!shapeId.isEmpty()) {
                            KonyShape oldShape = shapes.get(shapeId);
                            if (oldShape != null) {
                                LuaTable oldShapeTable = shapeTables.get(shapeId);
                                Object shapeType = updateShapeTable.getTable(ATTR_SHAPES_DATA_SHAPETYPE);
                                Object shapeTypeObj = CommonUtil.getConvertedParamValue(shapeType, 1);
                                // shapeType may be left out of an update; when it is given it must
                                // equal the existing type, so a shape cannot change its type.
                                if (shapeTypeObj == null || ((Double) shapeTypeObj).intValue() == oldShape.getShapeType()) {
                                    switch (oldShape.getShapeType()) {
                                        case 0: {
                                            // The stored shape table is passed as the copy so that
                                            // accepted values are written back into the stored
                                            // shapesData.
                                            if (updateLine(updateShapeTable, (Line) oldShape, oldShapeTable))
                                                updatedShapes = true;
                                        }
                                            break;
                                        default: {
                                            // all other cases are not yet to be handled
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Redraws only when at least one shape changed and the view exists, rechecking the
            // state on the main thread as addShapes does.
            if (updatedShapes && widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // check if the widget is destroyed in the meantime
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            konyCanvas.setShapes(shapes);
                            konyCanvas.requestLayout();
                        }
                    }
                });
            }
        }
    }
}
