package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Gallery;

/**
 * The horizontal strip that the cover flow segment shows its rows in, one after another with a
 * spacing between them.
 */
public class CoverFlow2 extends Gallery {

    public CoverFlow2(Context context) {
        super(context);
    }

    /** The space between two rows, in pixels. */
    public void setChildSpacing(int spacing) {
        super.setSpacing(spacing);
    }
}
