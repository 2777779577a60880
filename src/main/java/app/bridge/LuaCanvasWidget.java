/*
 * Draws line shapes on a CanvasView from a "shapesData" list of Lua tables. Properties are kept in
 * the widget's own table. The view is built lazily by getWidget while the state is backup, and
 * from then on setTable passes changes on to it. Parsed shapes live in two maps keyed by shape id,
 * and addShapes, updateShapes, removeShapes and clear keep them in step with the stored shapesData
 * list. Redraws after those calls are posted to the main thread and are skipped if cleanup has run
 * in the meantime.
 */
package app.bridge;

import com.solvavo.api.util.Themes;
import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class LuaCanvasWidget extends LuaWidget{
    /**
     * Builds the widget from a single property table, using the line defaults from
     * PropertyDefaultValues.
     */
    public LuaCanvasWidget(LuaTable wtProperties)
    {
        super(wtProperties, PropertyDefaultValues.getLineDefaults());
    }
    
    /**
     * Null until createView runs, and null again after cleanup. View updates are guarded by
     * widgetState being restore.
     */
    private CanvasView canvasView; 
    /**
     * Keys are shape ids, and this order is the order in which shapes are handed to
     * CanvasView.setShapes.
     */
    private LinkedHashMap<String,CanvasShape> shapes = new LinkedHashMap<String,CanvasShape>();//LinkedHashMap to maintain insertion order
    /**
     * Holds the Lua table each shape was parsed from, under the same ids as shapes. updateShapes
     * writes accepted values back into it, and removeShapes uses it to find the entry to drop from
     * the stored shapesData list.
     */
    private HashMap<String,LuaTable> shapeTables = new HashMap<String,LuaTable>();
	
	public LuaCanvasWidget(final LuaTable basicConf, final LuaTable layoutConf, final LuaTable pspConf) {
        // The capacity passed to super is the combined entry count of the three tables, with a
        // null table counting as zero.
        super(0, (basicConf==null?0:basicConf.map.size()) + (layoutConf==null?0:layoutConf.map.size()) + (pspConf==null?0:pspConf.map.size()), 1.0f, true);
        canvasView = null;
        Object test;
        
        super.setTable(ATTR_WIDGET_ID, basicConf.getTable(ATTR_WIDGET_ID));
        
        super.init(basicConf, layoutConf, pspConf);
        
        // LuaNil.nil marks an absent key, so only values that are present are copied. Shapes are
        // not parsed here, only when the view is built.
        if((test = basicConf.getTable(ATTR_WIDGET_SKIN))!=LuaNil.nil)
            super.setTable(ATTR_WIDGET_SKIN,test);
        
        if((test = basicConf.getTable(ATTR_WIDGET_ISVISIBLE))!= LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, test);
        
        if((test = basicConf.getTable("shapesData")) != LuaNil.nil)
        	super.setTable("shapesData", test);
        
    }

	@Override
	public int getWidth() {
		return s.getWidth();
	}

	@Override
	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {return null;}	

	@Override
	public String getType() {
		return "LuaCanvas";
	}

	@Override
	public Hashtable getProperties() {
		return new Hashtable();
	}

	@Override
	public LuaWidget getParent() {
		return s;
	}

	@Override
	public Object getProperty(String propertyName) {
		return getTable(propertyName);
	}

	@Override
	public void setVisibility(boolean visibility){
		// The value is always recorded. Because super.setTable is used, the view is changed
		// directly on the calling thread, and only once it exists.
		super.setTable(ATTR_WIDGET_ISVISIBLE,new Boolean(visibility));
		if(widgetState==KONY_WIDGET_RESTORE){
			canvasView.setVisibility(visibility ?  android.view.View.VISIBLE : android.view.View.INVISIBLE);
		}
	}

	@Override
	public LuaWidget getChildWidget(String theID) {return null;}

	@Override
	public void setWeight() {}

	@Override
	public void setEnabled(boolean isEnabled) {}

	@Override
	public void setWidth(int width) {}

	@Override
	public void setHeight(int height) {}

	@Override
	public void setFocus() {}

	@Override
	public void setFontColor(Object[] args) {}
	
	@Override
    public void handleOrientationChange(int newConfig) {}
	
	/**
	 * Builds the view from the stored properties. It must set widgetState to restore before
	 * setWidgetEvents, and later setTable calls apply changes to the view only in that state.
	 */
	private void createView(){
        // Needs the activity context from KonyMain, so it runs only when getWidget asks for the
        // view.
        canvasView = new CanvasView(KonyMain.getActContext());
        
		Object test;
        if((test = super.getTable(ATTR_WIDGET_ISVISIBLE))!=LuaNil.nil){
            // Index 0 yields a Boolean, as the cast shows. A null result leaves the view's default
            // visibility in place.
            test = CommonUtil.getConvertedParamValue(test, 0);
            if(test!=null){
                final boolean visibility = (Boolean)test;
                canvasView.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            }
        }
		if((test = super.getTable(ATTR_WIDGET_SKIN))!=LuaNil.nil){
    		com.solvavo.api.ui.KonySkin skin = Themes.getKonySkin(test);
    		canvasView.setSkin(skin);
    	}
		// Only a table is parsed. Any other stored value leaves setShapes uncalled, and the shape
		// maps are rebuilt from this list, discarding shapes added before the view existed.
		if((test = super.getTable("shapesData"))instanceof LuaTable){
			rebuildShapes(test);
		}
		
		widgetState = KONY_WIDGET_RESTORE;
		
        setWidgetEvents();
        
        if (KonyMain.widgetIdEnabled)
        	setWidgetID(canvasView);
		
	}
	
	@Override
	public View getWidget() {
		if(h!=null){
			return h;
		}
		else if(widgetState==KONY_WIDGET_BACKUP){
			createView();
		}
        return h = canvasView;
    }
	
	@Override
	public String toString(){
		return "LuaCanvas: "+(getTable(ATTR_WIDGET_ID));
	}
	
	/**
	 * Replaces both maps from the given list. setShapes runs even when parsing throws, so the view
	 * never shows shapes that are no longer in the maps. For example, entries a, b, a fail on the
	 * third entry, a and b are rolled back, and the view gets an empty map before the error is
	 * rethrown.
	 */
	private void rebuildShapes(Object shapesData){
		shapes.clear();
    	shapeTables.clear();
        try{
        	/*
        	 * parseShapes will throw error if there are any duplicate shapes 
        	 */
    		parseShapes((LuaTable)shapesData);
        	canvasView.setShapes(shapes);
    	}catch(Exception e){
    		canvasView.setShapes(shapes);
    		throw e;
    	}
	}
	
	/**
	 * Parsing comes first, so a failing list throws before anything is stored. On success the
	 * entries are appended to the stored shapesData list, or copied into a new table if none is
	 * stored, so a later rebuild from shapesData yields the same shapes.
	 */
	public void addShapes(final LuaTable shapesData){
    	/*
    	 * parseShapes will throw error if there are any duplicate shapes 
    	 */
		parseShapes(shapesData);
    	Object test;
    	if((test = super.getTable("shapesData"))instanceof LuaTable){
        	// This local shadows the shapes field only inside this block; the Runnable below uses
        	// the field.
        	final LuaTable shapes = (LuaTable)test;
        	/*
        	 * Important: combine both the tables 
        	 */
        	shapes.list.addAll(shapesData.list);
        }
        else {
        	final LuaTable storedShapesData = new LuaTable();
        	storedShapesData.list.addAll(shapesData.list);
        	super.setTable("shapesData", storedShapesData);
        }
        
        // Redraw is posted through KonyMain.postToMainThread. The state is checked again inside the Runnable
        // because cleanup may run before it executes.
        if(widgetState==KONY_WIDGET_RESTORE){
        	final Runnable updateCanvas = new Runnable(){
            	public void run(){
            		if(widgetState==KONY_WIDGET_RESTORE){
            			canvasView.setShapes(shapes);
            			canvasView.requestLayout();
            		}
            	}
            };
            KonyMain.postToMainThread(updateCanvas);
        }
    }
    
    /**
     * Adds each table entry of the list as a shape. Non-table entries, and shapes of a type not
     * drawn here (createShape returns null), are skipped. On the first invalid shape, every shape
     * added by this call is removed and the error is rethrown, so the call is all or nothing.
     */
    public void parseShapes(final LuaTable shapesData){
    	final int count = shapesData.list.size();
    	if(count>0){
    		Object test;
    		
    		// Records the ids added by this call, so a failure undoes only this call's additions
    		// and keeps shapes from earlier calls.
    		final Vector<String> tempShapeIds = new Vector<String>(); 
    		for(int i=0;i<count;i++)
	        {
    			test = shapesData.list.elementAt(i);
    			if(test instanceof LuaTable)
    			{
    			    final LuaTable shapeTable = (LuaTable)test;
    				CanvasShape shape = null;
    				try{
    					shape = createShape(shapeTable);
    					// A null result means a valid type other than a line; such entries are
    					// skipped without an error.
    					if(shape==null)
    						continue;
    					tempShapeIds.add(shape.getId());
    				}
    				catch(Exception e){
    					/*
    					 * Roll back the shapes added from this table before rethrowing
    					 */
    					for(final String shapeId:tempShapeIds){
    						shapes.remove(shapeId);
    						shapeTables.remove(shapeId);
    					}
    					throw e;
    				}
    				// The put happens only after createShape succeeds, so an id is in both maps or
    				// in neither. Each id is put before the next entry is read, so duplicates
    				// within the same list are also caught.
    				shapes.put(shape.getId(), shape);
					shapeTables.put(shape.getId(), shapeTable);
    			}
	        }
    	}
    }
    
    /**
     * Checks for a non-empty shapeid not already in shapes, then a shapeType that
     * ShapeTypes.isValidShapeType accepts. Error 6001 marks a missing or invalid mandatory value
     * and 6002 a duplicate id. Type 0 yields a LineShape, and every other valid type yields null.
     */
    private CanvasShape createShape(final LuaTable shape){
    	Object test = shape.getTable("shapeid");
    	// Index 2 converts to a String or null, as the cast below shows. Index 1, used for
    	// shapeType, converts to a Double.
    	test = CommonUtil.getConvertedParamValue(test, 2);
        CanvasShape retShape = null;
		if(test==null||((String)test).isEmpty())
		{
			throw new LuaError(6001,"Invalid shapesData","shapesData does not have mandatory value shapeid");
		}
		String shapeID = (String)test;
		
		if(shapes.containsKey(shapeID))
			throw new LuaError(6002,"Invalid shapesData","shapesData has duplicate shape identifier "+shapeID);

		test = shape.getTable("shapeType");
    	test = CommonUtil.getConvertedParamValue(test, 1);
		int shapeType;
		// shapeType is assigned inside the condition, and only when the converted value is
		// non-null.
		if(test==null||!ShapeTypes.isValidShapeType(shapeType = ((Double)test).intValue()))
		{
			throw new LuaError(6001,"Invalid shapesData","shapesData does not have mandatory value shapeType");
		}

		/*
		 * Only line shapes are created here
		 */
		switch(shapeType){
		case 0:
			LineShape newShape = new LineShape();
			if(parseLine(shape, newShape)==false)
				throw new LuaError(6001,"Invalid shapesData","shapesData does not have mandatory value points for shapeType line");
			newShape.setId(shapeID);
			retShape = newShape;
			break;
		default:
		}
        
		return retShape;
    }
    
    /**
     * Only the points are mandatory, and false is returned only when they fail. Missing or invalid
     * color, style and thickness fall back to black, solid and 1px, and a dashed line without a
     * valid config falls back to 1px,1px. shapeData is null here, so nothing is written back.
     */
    public boolean parseLine(LuaTable shape, LineShape line){
		boolean isValid;
		if(parsePoints(shape, line,null)==false)
			return false;
		isValid = parseStrokeColor(shape, line, null);
		if(isValid==false){
			//Default color is black
			line.setColor(Color.BLACK);
		}
		isValid = parseLineStyle(shape, line, null);
		if(isValid==false){
			line.setLineStyle(0);
		}
		else if(line.getLineStyle() == 1){
			isValid = parseLineStyleConfig(shape, line, null);
			if(isValid==false){
				/*
				 * If lineStyleConfig is not set or invalid, 
				 * it is set to "1px,1px" for dashed line.
				 */
				LuaTable defaultConfig = new LuaTable();
				defaultConfig.list.add("1px"); 
				defaultConfig.list.add("1px");
				line.setLineStyleConfig(defaultConfig);
			}
		}
		isValid = parseThickness(shape, line, null);
		if(isValid==false){
			//Thickness will be set to 1px 
			final String defaultThickness = "1px";
			line.setThickness(defaultThickness);
		}

		return true;
	}
	
	/**
	 * Accepts a dimension string in one of CanvasShape.units. If shapeData is given, the accepted
	 * value is also written back to it.
	 */
	private boolean parseThickness(final LuaTable shape,LineShape line, final LuaTable shapeData){
		boolean isValid = false;
		Object test = shape.getTable("thickness");
		test = CommonUtil.getConvertedParamValue(test, 2);
		if(test != null && CommonUtil.isValidDimension((String)test, CanvasShape.units)){
			line.setThickness((String)test);
			if(shapeData!=null){
				shapeData.setTable("thickness", test);
			}
    		isValid = true;
		}
		return isValid;
	}
	
	/*
	 * Called only if lineStyle of the shape table is dashed
	 * If lineStyle is solid, this property is ignored
	 */
	private boolean parseLineStyleConfig(final LuaTable shape, LineShape line, final LuaTable shapeData){
		boolean isValid = true;
		final Object lineStyleConfig = shape.getTable("lineStyleConfig");
		if(lineStyleConfig instanceof LuaTable){
			final LuaTable lineStyleConfigTable = (LuaTable)lineStyleConfig;
			// At least two entries are required. Entries that convert to null are skipped, but one
			// string in an invalid unit rejects the whole table and leaves the line's config as it
			// was.
			if(lineStyleConfigTable.size()>=2){
				for(Enumeration e = lineStyleConfigTable.list.elements();e.hasMoreElements();){
					final Object test = CommonUtil.getConvertedParamValue(e.nextElement(), 2);
					if(test != null && !CommonUtil.isValidDimension((String)test, CanvasShape.units))
                    {
                        isValid = false;
                        break;
                    }
				}
				if(isValid){
					line.setLineStyleConfig(lineStyleConfigTable);
					if(shapeData!=null){
						shapeData.setTable("lineStyleConfig", lineStyleConfig);
					}
				}
			}
			else
				isValid = false;
		}
		else
			isValid = false;
		return isValid;
	}
	
	/**
	 * Only 0 and 1 are accepted. intValue truncates the Double, so 1.7 counts as 1 while 2 is
	 * rejected, and a rejected value leaves the line's style unchanged.
	 */
	private boolean parseLineStyle(final LuaTable shape, LineShape line, final LuaTable shapeData){
		boolean isValid = false;
		
		final Object lineStyle = CommonUtil.getConvertedParamValue(shape.getTable("lineStyle"),1);
		if(lineStyle!=null){
			final int value = ((Double)lineStyle).intValue();
			if(value == 0){
				line.setLineStyle(0);
				isValid = true;
			}
			else if(value == 1){
				line.setLineStyle(1);
				isValid = true;
			}
		}
		if(isValid && shapeData!=null)
			shapeData.setTable("lineStyle", lineStyle);
		
		return isValid;
	}
    
	/**
	 * Only a string is parsed. Any exception from ColorParser.parseColor is caught and reported as
	 * false, leaving the line's color unchanged.
	 */
	private boolean parseStrokeColor(final LuaTable shape, CanvasShape line, final LuaTable shapeData){
		boolean isValid = false;
		final Object test = shape.getTable("strokeColor");
		if(test instanceof String){
			try{
				final int color = ColorParser.parseColor(test);
				line.setColor(color);
				isValid = true;
				if(shapeData!=null)
					shapeData.setTable("strokeColor",test);
				
			}catch(Exception e){
				isValid = false;
			}
		}
		return isValid;
	}
    
    private boolean parsePoints(final LuaTable shape, LineShape line, final LuaTable shapedata){
    	Object test;
    	boolean pointsCheck = false;
		LuaTable points = null;
    	// On failure nothing is set on the line or written to shapedata, so an update with bad
    	// points keeps the old ones.
    	if((test = shape.getTable("points")) instanceof LuaTable){
    		points = (LuaTable)test;
			// A line needs exactly two points, each a pair of x and y strings in units from
			// CommonUtil.validPointDimensions. An empty table leaves pointsCheck false.
			if(points.size()==2){
				for(Enumeration e = points.list.elements();e.hasMoreElements();){
					test = e.nextElement();
					pointsCheck = isValidPoint(test);
					if(pointsCheck == false)
						break;
				}
			}
    	}
		if(pointsCheck)
		{
			if(shapedata!=null)
				shapedata.setTable("points", points);
			line.setPoints(points);
			return true;
		}
    	return false;
	}
	
	/**
	 * A point is valid only as a table with exactly two list entries, both converting through
	 * index 2 to non-null strings in a unit from CommonUtil.validPointDimensions.
	 */
	private boolean isValidPoint(Object test){
		boolean retVal = false;
		if(test instanceof LuaTable)
		{
			final LuaTable point = (LuaTable)test;
			if(point.list.size()==2){
				Object x = point.list.elementAt(0);
				Object y = point.list.elementAt(1);
				x = CommonUtil.getConvertedParamValue(x, 2);
				y = CommonUtil.getConvertedParamValue(y, 2);
				
				if(x!=null&&y!=null&&CommonUtil.isValidDimension((String)x, CommonUtil.validPointDimensions)&&CommonUtil.isValidDimension((String)y, CommonUtil.validPointDimensions))
				{
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
    /**
     * Changes existing shapes in place from a list of partial tables matched by shapeid. Entries
     * with no id, an unknown id, or a shapeType other than the existing kind are ignored without
     * error. Only properties that parse are applied and written into that shape's stored table,
     * and a redraw is posted only if something was applied.
     */
    public void updateShapes(final LuaTable shapesData){
    	Object test;
    	boolean uiUpdate = false;
    	
    	final int count = shapesData.list.size();
    	if(count>0){
    		for(int i=0;i<count;i++)
	        {
    			test = shapesData.list.elementAt(i);
    			if(test instanceof LuaTable)
    			{
    			    final LuaTable shapeTable = (LuaTable)test;
    				test = CommonUtil.getConvertedParamValue(shapeTable.getTable("shapeid"), 2);
    				if(test == null || ((String)test).isEmpty())
                        continue;
                    final String shapeID = (String)test;

                    final CanvasShape existingShape = shapes.get(shapeID);
                    /*
                     * Do nothing if shape identifier does not match with existing ones
                     * Just ignore the record
                     */
                    if(existingShape==null)
                        continue;
                    final LuaTable existingShapeTable = shapeTables.get(shapeID);
                    /*
                     * If shapeType of new table is available and is not the same as original
                     * Ignore parsing completely
                     */
                    test = CommonUtil.getConvertedParamValue(shapeTable.getTable("shapeType"), 1);
                    // Kind 0 is cast to LineShape, matching shapeType 0 in createShape. Shapes of
                    // any other kind are left unchanged.
                    switch(existingShape.getKind()){
                    case 0:
    			    if(test!=null){
			        	final int shapeType = ((Double)test).intValue();
			        	if(shapeType!=0)
	        				continue;
			        }
                        if(updateLine(shapeTable,(LineShape)existingShape, existingShapeTable))
                            uiUpdate=true;
                        break;
                    default:
                    }
                }
	        }
    		if(uiUpdate){
    			if(widgetState==KONY_WIDGET_RESTORE)
    	        {
    				final Runnable updateCanvas = new Runnable(){
    	            	public void run(){
    	            		if(widgetState==KONY_WIDGET_RESTORE){
    	            			canvasView.setShapes(shapes);
    	            			canvasView.requestLayout();
    	            		}
    	            	}
    	            };
    	            KonyMain.postToMainThread(updateCanvas);
    	        }
    		}
    	}
    }
    
    /**
     * Every parser runs whatever the others return, so one bad property does not block the rest.
     * The style check comes after parseLineStyle, so an update that switches a line to dashed also
     * reads its config. The result is true if any single property was applied.
     */
    private boolean updateLine(final LuaTable line,LineShape existingLine,final LuaTable shapedata){
        final boolean isPointsValid = parsePoints(line, existingLine, shapedata);
        final boolean isColorValid = parseStrokeColor(line, existingLine, shapedata);
        final boolean islineStyleValid = parseLineStyle(line,existingLine, shapedata);
        boolean isLineStyleConfigValid = false;
        if(existingLine.getLineStyle() == 1)
        {
            isLineStyleConfigValid = parseLineStyleConfig(line, existingLine, shapedata);
            // A dashed line left with no config gets the 1px,1px default, which is written to
            // shapedata too so the stored table matches the line.
            if(isLineStyleConfigValid==false&&existingLine.getLineStyleConfig()==null)
            {
                /*
                 * If lineStyleConfig is deleted and not set again, 
                 * it is set to "1px,1px" for dashed line.
                 */
                LuaTable defaultConfig = new LuaTable();
                defaultConfig.list.add("1px"); 
                defaultConfig.list.add("1px");
                existingLine.setLineStyleConfig(defaultConfig);
                if(shapedata!=null)
                {
                    shapedata.setTable("lineStyleConfig", defaultConfig);
                }
            }
        }
        final boolean isThicknessValid = parseThickness(line, existingLine, shapedata);
        
        return isPointsValid || isColorValid || islineStyleValid||isLineStyleConfigValid||isThicknessValid;
    }
	
	public void removeShapes(final LuaTable shapeids){
    	boolean uiUpdate = false;
    	final int count = shapeids.list.size();
    	if(count>0){
    		Object test;
			for(int i=0;i<count;i++)
	        {
    			test = shapeids.list.elementAt(i);//It does not matter whether it is string or not. If not found in map, it returns null
                if(shapes.remove(test)!=null)
    	        {
    	        	/*
    	        	 * If shape is deleted, it is deleted from shapesData table as well
    	        	 * */
    	        	final LuaTable shapesTable = (LuaTable)shapeTables.remove(test);
    	        	final Object storedShapesData = super.getTable("shapesData");
    	        	if(storedShapesData instanceof LuaTable)
    	        		((LuaTable)storedShapesData).list.remove(shapesTable);
    	            
    	        	uiUpdate = true;
    	        }
	        }
    		if(uiUpdate){
    			if(widgetState==KONY_WIDGET_RESTORE)
    	        {
    				final Runnable updateCanvas = new Runnable(){
    	            	public void run(){
    	            		if(widgetState==KONY_WIDGET_RESTORE){
    	            			canvasView.setShapes(shapes);
    	            			canvasView.requestLayout();
    	            		}
    	            	}
    	            };
    	            KonyMain.postToMainThread(updateCanvas);
    	        }
    		}
    	}
	}
	
	public void clear(){
		// super.setTable bypasses this class's override and its setPropertyOnMainThread call.
		// setTable_internal calls clear for a non-table shapesData, so using the override here
		// would route the change through that call.
		super.setTable("shapesData", null);
		shapes.clear();
		shapeTables.clear();
		
    	if(widgetState==KONY_WIDGET_RESTORE)
        {
			final Runnable updateCanvas = new Runnable(){
            	public void run(){
            		if(widgetState==KONY_WIDGET_RESTORE){
            			canvasView.setShapes(shapes);
            			canvasView.requestLayout();
            		}
            	}
            };
            KonyMain.postToMainThread(updateCanvas);
        }
	}
	
	@Override
	public void cleanup(){
		// Releases and drops the view and returns to backup state, so a later getWidget builds a
		// fresh view and re-parses any stored shapesData table. Runnables already posted see this
		// state and do nothing.
		if(canvasView!=null){
	    	canvasView.release();
	    	canvasView = null;
	    }
        shapes.clear();
        shapeTables.clear();
        widgetState = KONY_WIDGET_BACKUP;
		super.cleanup();
	}
	
    @Override
    public void setTable(Object name, Object value) {
    	// Before the view exists the value is only stored; createView reads it later.
    	super.setTable(name, value);
    	if(widgetState==KONY_WIDGET_RESTORE)
	    {
		    setPropertyOnMainThread(name, value);
	    }
    }
    
    @Override
    public void setTable_internal(Object name, Object value){
    	if(widgetState==KONY_WIDGET_BACKUP)
    		return;
    	
    	// Interning lets the == checks below match the string constants. In backup state there is
    	// no view, so the change is dropped here.
    	name = ((String)name).intern();
        if(name==ATTR_WIDGET_ISVISIBLE){
        	Object test = CommonUtil.getConvertedParamValue(value, 0);
        	if(test!=null)
        	{
        		boolean visibility = (Boolean)test;
        		canvasView.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        	}
        }
        else if(name == ATTR_WIDGET_SKIN){
        	// A null or nil value removes the skin from the view.
        	if(value==null||value==LuaNil.nil){
        		canvasView.setSkin(null);
        	}
        	else{
        		com.solvavo.api.ui.KonySkin skin = Themes.getKonySkin(value);
        		canvasView.setSkin(skin);
        	}
        }
        else if(name=="shapesData"){
        	// A table replaces all shapes and may throw from rebuildShapes. Any other value, nil
        	// included, clears them.
        	if(value instanceof LuaTable){
        		rebuildShapes(value);
        		canvasView.requestLayout();
        	}else{
        		clear();
	        }
        }
        else{
	        // All other properties are handled by LuaWidget.
	        super.setTable_internal(name, value);
	    }
    }

	@Override
	public LuaWidget createClone() {
		// This widget is passed as the clone's property table. Visibility is then applied
		// explicitly, and left and right properties are swapped only when this widget has not
		// swapped them and right-to-left mirroring is required.
		LuaCanvasWidget clone = new LuaCanvasWidget(this);
		clone.copyProperties(this);
		clone.setSegUIWidgetType();
		
	    Object test;
	    
	    if((test = CommonUtil.getConvertedParamValue(super.getTable(ATTR_WIDGET_ISVISIBLE),0))!=null)
	        clone.setVisibility(((Boolean)test).booleanValue());
	    
	    if((isLayoutSwaped||isMirroringFlexPropertiesRequiredForRTL()==false))
	        return clone;

	    clone.swapLeftAndRightProperties();
	    return clone;
	}
	
	
}
