package xorkeys;

import android.view.View;

import com.solvavo.api.ui.KonySkin;

/**
 * Per-row display state of a segment row: its skin, its selection image view and the images for
 * the selected and unselected states, and whether it reacts to clicks.
 */
public class CheckableRowInfo {
    public KonySkin normalskin;
    public View checkableImage;
    public String selectImage = null;
    public String unselectImage = null;
    public boolean isClickable = true;
    public boolean a11yEnableTableStructure;
}
