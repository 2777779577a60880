package app.bridge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * <b> This class defines the generic attributes and behaviour of a
 * shape</b>
 */
public abstract class CanvasShape {
	/**
	 * These unit names are shared by all shapes.
	 */
	protected static String units[] = { "dp", "px" };
	private String shapeId;
	protected int size;
	private int color = Color.BLACK;
	protected Paint paint;

	/*
	 * Public constructor of the class
	 */
	public CanvasShape() {
		// The default paint fills and strokes with dither and anti-aliasing enabled. Subclasses
		// draw through this paint, so setColor must update it and not only the field.
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setDither(true);
		paint.setAntiAlias(true);
	}

	protected void setColor(final int c) {
		color = c;
		paint.setColor(color);
	}

	/*
	 * Function to set the id/name for the shape.
	 * 
	 * @param id The name
	 */
	public void setId(final String id) {
		shapeId = id;
	}

	/*
	 * Function to get the id/name of the shape.
	 * 
	 * @return The name of the shape
	 */
	public String getId() {
		return shapeId;
	}

	/*
	 * Function to get the shape constant
	 * 
	 * @return The shape id.
	 */
	public int getKind() {
		// The base class reports kind 0. Subclasses override this to return their own constant.
		return 0;
	}

	/*
	 * Function to align a shape and set the dimensions of the bounding rectangle.
	 * 
	 * @param width The width of the bounding rectangle.
	 * 
	 * @param height The height of the bounding rectangle.
	 */
	public abstract void layout(int width, int height);

	/*
	 * Function to draw the shape in a canvas.
	 * 
	 * @param canvas The canvas to draw the shape
	 */
	public abstract void draw(final Canvas canvas);
}
