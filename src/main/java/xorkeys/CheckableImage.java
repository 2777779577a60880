package xorkeys;

import android.view.View;

import com.solvavo.api.ui.KonySkin;

/**
 * Per-row display state of a segment row (its meta info): its skin, the view of its selection
 * image and the images for the selected and unselected states, whether it reacts to clicks and
 * whether it takes part in the accessibility table structure.
 */
public class CheckableImage {
    public KonySkin normalskin;
    public View checkableImage;
    public String selectImage = null;
    public String unselectImage = null;
    public boolean isClickable = true;
    public boolean allyEnableTableStructure;

    /** Lets go of the row's skin and selection image view. */
    public void cleanup() {
        normalskin = null;
        checkableImage = null;
    }
}
