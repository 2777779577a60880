package app.bridge;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class CenteredLayerDrawable extends LayerDrawable {
	private int thickness;
	
	public CenteredLayerDrawable(Drawable[] layers, int thickness) {
		super(layers);
		this.thickness = thickness;
	}
	
	/**
     * If a thickness is set, insets every layer at top and bottom so that
     * it is centred vertically with that height.
     *
     * @see Drawable#onBoundsChange(Rect)
     */
	@Override
	 protected void onBoundsChange(Rect bounds) {
	    // A negative thickness leaves the layer bounds untouched.
	    if (thickness >= 0) {
			int noOfLayers = getNumberOfLayers();
			for(int layerNo = 0; layerNo < noOfLayers; layerNo++){
		        int barthickness = Math.abs(bounds.height());
		        // With a bounds height of 20 and a thickness of 4, the inset is 8 at top and
		        // bottom. If thickness exceeds the height, the inset goes negative.
		        int inset = (barthickness - thickness) / 2;
		        // Left, Top, Right and Bottom
		        setLayerInset(layerNo, 0, inset, 0, inset);
			}
		}
		// The insets are set before the super call so it lays out the layers with them.
		super.onBoundsChange(bounds);
	 }

}
