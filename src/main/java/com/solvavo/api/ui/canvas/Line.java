/*
 * A straight-line shape whose end points are given as dimension strings and turned into pixels at
 * layout time. setPoints supplies a table of two points, each a table holding x then y; onLayout
 * converts x against the canvas width and y against its height, and onDraw draws between the two
 * results with the inherited paint. Dash intervals from setLineStyleConfig are applied only if the
 * style is dashed when layout runs, so both setters must be called before layout.
 */
package com.solvavo.api.ui.canvas;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

public class Line extends KonyShape
{
	public static final int LINE_STYLE_SOLID = 0;
	public static final int LINE_STYLE_DASHED = 1;
	
	private int lineStyle = LINE_STYLE_SOLID;
	
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	private float dashIntervals[];
	
	private LuaTable lineStyleConfig;
	
	private LuaTable points; 
	
	/**
	 * Tries to load a class by name when this class is initialized, and quietly ignores a class
	 * that is not there.
	 */
	static
	{
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}
	
	public Line()
	{
		super();
		this.shapeType = KonyShape.SHAPE_TYPE_LINE;
	}

	public int getLineStyle()
	{
		return lineStyle;
	}
	
	public LuaTable getLineStyleConfig()
	{
		return lineStyleConfig;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawLine(startX, startY,  endX, endY, paint);
	}
	
	@Override
	public void onLayout(int width, int height)
	{
		// Element 0 of points is the start and element 1 is the end; within each point, element 0
		// is x and element 1 is y.
		LuaTable point = (LuaTable)points.list.elementAt(0);
    	int val=CommonUtil.convertDimensionToPixels((String)point.list.elementAt(0), width);
    	startX=val;
    	val=CommonUtil.convertDimensionToPixels((String)point.list.elementAt(1), height);
    	startY=val;
    	point = (LuaTable)points.list.elementAt(1);
    	val=CommonUtil.convertDimensionToPixels((String)point.list.elementAt(0), width);
    	endX=val;
    	val=CommonUtil.convertDimensionToPixels((String)point.list.elementAt(1), height);
    	endY=val;
    	// dashIntervals is only built by setLineStyleConfig, so that call must come first; a phase
    	// of 0 starts the pattern at the start point.
    	if(lineStyle == LINE_STYLE_DASHED)
    		paint.setPathEffect(new DashPathEffect(this.dashIntervals, 0));
	}
	
	public void setLineStyle(int lineStyle)
	{
		this.lineStyle = lineStyle;
	}
	
	public void setLineStyleConfig(LuaTable lineStyleConfig)
	{
		this.lineStyleConfig = lineStyleConfig;
		// Each config entry becomes one dash interval, converted to pixels with a reference size
		// of 0.
		int size = lineStyleConfig.list.size();
    	dashIntervals = new float[size];
    	for(int i=0;i<size;i++)
		{
			String temp = lineStyleConfig.list.elementAt(i).toString();
    		dashIntervals[i]=CommonUtil.convertDimensionToPixels(temp, 0);
		}
	}
	
	public void setPoints(LuaTable points)
	{
		this.points = points;
	}
	
	public void setThickness(String thickness)
	{
		// The thickness string is turned into whole pixels before it is used as the stroke width.
		int pixels = CommonUtil.convertDimensionToPixels(thickness, -1);
		paint.setStrokeWidth((float)pixels);
	}
}
