package xorkeys;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.KonySkin;

/**
 * Per-row display state of a segment row (its meta info): its skin and focus skin, the view of its
 * selection image and the images for the selected and unselected states, whether it reacts to clicks and
 * whether it takes part in the accessibility table structure.
 */
public class CheckableImage {
    public KonySkin normalskin;
    public KonySkin focusskin;
    public View checkableImage;
    public String selectImage = null;
    public String unselectImage = null;
    public boolean isClickable = true;
    public boolean allyEnableTableStructure;

    /** The row's background when focused, from its focus skin; null without one. */
    public Drawable getOnFocusDrawable() {
        return focusskin != null ? focusskin.generateCustomDrawable() : null;
    }

    /** Lets go of the row's skin and selection image view. */
    public void cleanup() {
        normalskin = null;
        focusskin = null;
        checkableImage = null;
    }
}
