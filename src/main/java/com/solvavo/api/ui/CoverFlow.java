package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;

/**
 * The cover flow image strip (KonyCoverFlow): a horizontal gallery whose items turn away from the
 * viewer by up to the given angle the farther they stand from the centre, while the centre item
 * comes forward by the given depth. It tells its listener which item is selected and which is
 * tapped.
 */
public class CoverFlow extends CoverFlow2 {

    public interface OnCoverFlowItemListener {
        void onItemSelected(int position);

        void onItemTapped(int position);
    }

    private final Camera camera = new Camera();
    private int maxRotationAngle = 60;
    private int depth = 120;

    public CoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public void setItemSelectedListener(final OnCoverFlowItemListener listener) {
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemTapped(position);
            }
        });
    }

    /** The largest angle, in degrees, that an item away from the centre is turned by. */
    public void setAngle(int angle) {
        maxRotationAngle = angle;
    }

    /** How far the centre item comes forward of the others. */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCentre = child.getLeft() + child.getWidth() / 2;
        int angle = child.getWidth() == 0 ? 0
                : (int) ((float) (centre - childCentre) / child.getWidth() * maxRotationAngle);
        if (Math.abs(angle) > maxRotationAngle) {
            angle = angle < 0 ? -maxRotationAngle : maxRotationAngle;
        }
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        camera.save();
        // An item at the centre comes forward by the whole depth, one turned by the whole angle
        // not at all.
        if (maxRotationAngle != 0) {
            camera.translate(0.0f, 0.0f, -depth * (1.0f - Math.abs(angle) / (float) maxRotationAngle));
        }
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        matrix.preTranslate(-child.getWidth() / 2.0f, -child.getHeight() / 2.0f);
        matrix.postTranslate(child.getWidth() / 2.0f, child.getHeight() / 2.0f);
        camera.restore();
        return true;
    }
}
