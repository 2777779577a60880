/*
 * Abstract base for canvas shapes that holds an id, a type code and one Paint set up for
 * anti-aliased, dithered fill-and-stroke drawing. A subclass works out its geometry in onLayout
 * from the canvas size and paints it in onDraw using that paint.
 */
package com.solvavo.api.ui.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class KonyShape 
{
	public static final int SHAPE_TYPE_LINE = 0;
	private String shapeId;
	/**
	 * Opaque black in ARGB, the starting stroke color.
	 */
	static final int defaultColor = 0xFF000000;
	private int strokeColor = KonyShape.defaultColor;
	protected static String[] validNonPointDimensions = {"dp", "px"};
		
	protected Paint paint;
	protected int shapeType;
	
	
	public abstract void onDraw(Canvas canvas);
	
	public abstract void onLayout(int width, int height);
	
	public String getShapeId()
	{
		return shapeId;
	}
	
	/**
	 * Keeps the field and the paint matched, because drawing uses the paint's color.
	 */
	protected void setStrokeColor(int strokeColor)
	{
		this.strokeColor = strokeColor;
		this.paint.setColor(this.strokeColor);
	}
	
	public KonyShape()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
    	paint.setDither(true);
    	paint.setAntiAlias(true);
	}

	public int getShapeType()
	{
		return shapeType;
	}
	
	public void setShapeId(String id)
	{
		this.shapeId = id;
	}
}
