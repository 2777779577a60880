/*
 * Declares what a bottom-sheet control must provide: setters for text, opacity, height, image,
 * skins, colours, padding, margins and touchable insets, plus show, hide, dismiss, update, refresh
 * and cleanup calls. Because it extends StateChangeNotifier, every implementer also takes on that
 * interface's contract.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.bridge.StateChangeNotifier;

public abstract interface BottomSheetControl extends StateChangeNotifier {

    public void setText(String str);

    public void setOpacity(float f);

    public void setHeight(int i);

    public void setVisible(boolean isVisible);

    public void setLayer(int layer);

    public void hide();

    public View getView();

    public void show();

    public void update();

    public void dismiss();

    public void setAutoCancel(boolean autoCancel);

    public void cleanup();

    public void setTouchableInsets(int[] touchableInsets);

    public void setPadding(int[] pad);

    public void setBackgroundColor(int backgroundColor);

    public void setModal(boolean isModal);

    public void setImage(String imageUrl, int resourceTypeToLoad);

    public void setSkins(Skin s1, Skin s2, Skin s3);

    public void setMargin(int[] pad);

    public int[] getInsets();

    public void refresh();

    /**
     * The three nested interfaces declare no members, so they act only as named marker types.
     */
    public static interface BottomSheetState {
    }

    public static interface BottomSheetListener {
    }

    public static interface BottomSheetCallback {
    }
}
