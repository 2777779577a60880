package app.bridge;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

/**
 * <b>A factory initialized to perform the following: </b> <br>
 * Creates different viewoutline providers according to the shape
 * implemented
 */
public class OutlineProviderFactory {
	/**
	 * Gives viewOutlineProviders according to the shape
	 * 
	 * @param blurProperty the shape, bounds and radius properties
	 * @param view the widget used to convert the bounds
	 * @return the outline provider, or null for an unknown shape
	 */
	static public ViewOutlineProvider createOutlineProvider(final Hashtable blurProperty, LuaWidget view) {
		Rect bounds = null;
		Object propertyValue;
		int radius = 0;
		int shape = 0;
		// Shape 0 is a plain rectangle, 1 a rounded rectangle and 2 a round outline. Any other
		// value makes this method return null.
		if (((propertyValue = blurProperty.get("shape")) != null) && (propertyValue != LuaNil.nil)) {
			shape = ((Double) propertyValue).intValue();
		}
		boolean isBoundsInPixel = false;
		if ((propertyValue = blurProperty.get("boundsInPixel")) != null && propertyValue != LuaNil.nil) {
			isBoundsInPixel = ((Boolean) propertyValue).booleanValue();
		}

		if (((propertyValue = blurProperty.get("bounds")) != null) && (propertyValue != LuaNil.nil)) {

			// The bounds are converted relative to the parent widget. When "boundsInPixel" is true
			// they are already pixels, otherwise they are converted from the script units.
			int[] boundTab = view.convertToScreenPixels(propertyValue, view.getParent(), isBoundsInPixel);
			bounds = new Rect(boundTab[0], boundTab[1], boundTab[2], boundTab[3]);

		}
		if (((propertyValue = blurProperty.get("radius")) != null) && (propertyValue != LuaNil.nil)) {
			// The radius is scaled by y.a before it is used. With shape 0 the radius is ignored
			// and 0 is used.
			radius = (com.solvavo.api.ui.KonySkin.getScreenPixels(((Double) propertyValue).intValue()));
		}

		ViewOutlineProvider outlineProvider = null;

		if (shape == 0) {
			outlineProvider = new RectOutlineProvider(bounds, 0);
		} else if (shape == 1) {
			outlineProvider = new RectOutlineProvider(bounds, radius);
		} else if (shape == 2) {
			outlineProvider = new RoundOutlineProvider(bounds, radius);
		}

		return outlineProvider;
	}
}
