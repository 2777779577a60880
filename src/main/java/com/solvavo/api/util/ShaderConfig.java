/*
 * Describes a gradient fill for a rectangle and builds an Android LinearGradient from it once a
 * width and height are known. One of the static factories records a type code, colors and stop
 * positions, and the private constructor splits the angle into an axis direction or a free angle.
 * getShader later dispatches on the type code; linear configs go to the directional builder or the
 * angled one, which stretches its line so the gradient's two ends meet opposite corners of the
 * rectangle. The config stores no size, so one instance can build shaders for any number of sizes.
 */
package com.solvavo.api.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class ShaderConfig implements GradientDirections {

    /**
     * Type codes that getShader compares against mShaderType; only their distinctness matters.
     */
    private static final int TYPE_LINEAR = 1000;
    private static final int TYPE_VERTICAL_SPLIT = 2000;
    private static final int TYPE_HORIZONTAL_SPLIT = 3000;
    private static final int TYPE_SINGLE_COLOR = 4000;

    /**
     * Used both as quadrant labels in createAngledShader and as color indexes and halving
     * divisors.
     */
    private static final int VALUE_ZERO = 0;
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;
    private static final int VALUE_THREE = 3;

    /**
     * mDirection holds the angle mod 360 when it is a multiple of 90, else -1; mAngle is filled
     * only in the latter case, so at most one of them steers createLinearShader.
     */
    public int mDirection = -1;
    public int mAngle = -1;
    public int[] mGradientColors;
    public float[] mPositions;
    public int mShaderType;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    private ShaderConfig(int shaderType,int angle,int[] colors,float[] positions){
        // Example: 450 gives mDirection 90, while 45 gives -1 and mAngle 45. The factories pass -1
        // for non-linear types, and since -1 % 90 is -1 both fields stay -1.
        this.mDirection = angle % 90 == 0 ? (angle % 360) : -1;
        if(this.mDirection == -1){
            this.mAngle = angle % 360;
        }
        this.mGradientColors = colors;
        this.mPositions = positions;
        this.mShaderType = shaderType;
    }

    public static ShaderConfig createLinearGradientShaderConfig(int angle,int[] colors,float[] positions){
        return new ShaderConfig(TYPE_LINEAR,angle,colors,positions);
    }

    public static ShaderConfig createVerticalSplitShaderConfig(int topColor,int bottomColor){
        // Two stops both at 0.5 give a hard edge at the middle instead of a blend, so the top half
        // takes the first color and the bottom half the second.
        return new ShaderConfig(TYPE_VERTICAL_SPLIT,-1,new int[]{topColor,bottomColor},
                new float[]{0.5f,0.5f});
    }

    public static ShaderConfig createHorizontalSplitShaderConfig(int leftColor,int rightColor){
        return new ShaderConfig(TYPE_HORIZONTAL_SPLIT,-1,new int[]{leftColor,rightColor},
                new float[]{0.5f,0.5f});
    }

    public static ShaderConfig createSingleColorShaderConfig(int color){
        // Two equal colors with null positions give a uniform fill, because LinearGradient spaces
        // its colors evenly when positions is null.
        return new ShaderConfig(TYPE_SINGLE_COLOR,-1,new int[]{color,color},null);
    }

    private Shader createSingleColorShader(float width,float height){
        return new LinearGradient(0, height / 2, width, height / VALUE_TWO,
                mGradientColors[VALUE_ZERO], mGradientColors[VALUE_ONE], Shader.TileMode.CLAMP);
    }

    private Shader createHorizontalSplitShader(float width,float height){
        return new LinearGradient(0,height / VALUE_TWO,width,height / 2,
                mGradientColors,mPositions, Shader.TileMode.CLAMP);
    }

    private Shader createVerticalSplitShader(float width,float height){
        return new LinearGradient(width / 2,0,width / 2,height,mGradientColors,
                mPositions, Shader.TileMode.CLAMP);
    }

    private Shader createLinearShader(float width,float height){
        if(mDirection != -1){
            return createDirectionalShader(width,height);
        }else if(mAngle != -1){
            return createAngledShader(width,height);
        }
        // Reached when both fields are -1, as with an angle of -1, so getShader then returns null.
        return null;
    }

    private Shader createDirectionalShader(float width,float height){
        Shader shader = null;
        // Directions run clockwise from up: 0 paints bottom to top, 90 left to right, 180 top to
        // bottom and 270 right to left, each along a center line. Any other value leaves the
        // result null.
        switch (mDirection){
            case 90:
                shader = new LinearGradient(0,height / VALUE_TWO,width,height / VALUE_TWO,
                        mGradientColors,mPositions, Shader.TileMode.CLAMP);
                break;
            case 0:
                shader = new LinearGradient(width / VALUE_TWO,height,
                        width / VALUE_TWO,0,mGradientColors,mPositions, Shader.TileMode.CLAMP);
                break;
            case 180:
                shader = new LinearGradient(width / VALUE_TWO,0,width / VALUE_TWO,height,
                        mGradientColors,mPositions, Shader.TileMode.CLAMP);
                break;
            case 270:
                shader = new LinearGradient(width,height / VALUE_TWO,0,height / VALUE_TWO,
                        mGradientColors,mPositions, Shader.TileMode.CLAMP);
                break;
        }
        return shader;
    }

    private Shader createAngledShader(float width,float height){

        float mWidth = width,mHeight = height;
        // Example: 200 splits into quadrant 2 and remainder 20. The remainder is measured from up
        // in quadrant 0, from right in 1, from down in 2 and from left in 3.
        int mQuadrant = mAngle / 90;
        int mRemainder = mAngle % 90;

        double radRemainder = Math.toRadians(mRemainder);
        double radRQuadrantValue = Math.toRadians(90 - mRemainder);
        float mRadHalfWidth = mWidth / VALUE_TWO;
        float mRadHalfHeight = mHeight / VALUE_TWO;
        // These are the offsets from the center at which a line through the center meets the
        // edges: valA and valD use the remainder, while valB and valC use the complementary angle
        // for the other pair of edges.
        float valA = (float) Math.abs(Math.tan(radRemainder) * mRadHalfHeight);
        float valB = (float) Math.abs(Math.tan(radRQuadrantValue) * mRadHalfWidth);
        float valC = (float) Math.abs(mRadHalfHeight * Math.tan(radRQuadrantValue));
        float valD = (float) Math.abs(mRadHalfWidth * Math.tan(radRemainder));

        // start and end of the gradient line, and the corner it has to reach
        float sX = 0, eX = 0, sY = 0, eY = 0;
        float pX = 0, pY = 0;
        double diagAngle = 0;
        // Each quadrant sets the corner (pX, pY) that the end of the line must reach. Comparing
        // the remainder with the diagonal's angle decides whether the center line leaves through
        // the top and bottom edges or through the sides, and an exact match runs corner to corner.
        switch (mQuadrant) {
            case VALUE_ZERO:
                diagAngle = Math.toDegrees(Math.atan2(mWidth, mHeight));
                pX = mWidth;
                pY = 0;
                if (mRemainder < diagAngle) {
                    sX = mRadHalfWidth - valA;
                    eX = mRadHalfWidth + valA;
                    sY = mHeight;
                    eY = 0;
                } else if (mRemainder > diagAngle) {
                    sX = 0;
                    eX = mWidth;
                    sY = mRadHalfHeight + valB;
                    eY = mRadHalfHeight - valB;
                } else {
                    sX = 0;
                    eX = mWidth;
                    sY = mHeight;
                    eY = 0;
                }
                break;

            case VALUE_ONE:
                diagAngle = Math.toDegrees(Math.atan2(mHeight, mWidth));
                pX = mWidth;
                pY = mHeight;
                if (mRemainder < diagAngle) {
                    sX = 0;
                    eX = mWidth;
                    sY = mRadHalfHeight - valD;
                    eY = mRadHalfHeight + valD;
                } else if (mRemainder > diagAngle) {
                    sX = mRadHalfWidth - valC;
                    eX = mRadHalfWidth + valC;
                    sY = 0;
                    eY = mHeight;
                } else {
                    sX = 0;
                    eX = mWidth;
                    sY = 0;
                    eY = mHeight;
                }
                break;

            case VALUE_TWO:
                diagAngle = Math.toDegrees(Math.atan2(mWidth, mHeight));
                pX = 0;
                pY = mHeight;
                if (mRemainder < diagAngle) {
                    sX = mRadHalfWidth + valA;
                    eX = mRadHalfWidth - valA;
                    sY = 0;
                    eY = mHeight;
                } else if (mRemainder > diagAngle) {
                    sX = mWidth;
                    eX = 0;
                    sY = mRadHalfHeight - valB;
                    eY = mRadHalfHeight + valB;
                } else {
                    sX = mWidth;
                    eX = 0;
                    sY = 0;
                    eY = mHeight;
                }
                break;

            case VALUE_THREE:
                diagAngle = Math.toDegrees(Math.atan2(mHeight, mWidth));
                pX = 0;
                pY = 0;
                if (mRemainder < diagAngle) {
                    sX = mWidth;
                    eX = 0;
                    sY = mRadHalfHeight + valD;
                    eY = mRadHalfHeight - valD;
                } else if (mRemainder > diagAngle) {
                    sX = mRadHalfWidth + valC;
                    eX = mRadHalfWidth - valC;
                    sY = mHeight;
                    eY = 0;
                } else {
                    sX = mWidth;
                    eX = 0;
                    sY = mHeight;
                    eY = 0;
                }
                break;

        }

        // Example with 200x100 and angle 30: the diagonal is about 63.4, so the line runs from
        // (71.1, 100) to (128.9, 0) with slope -1.732. Projecting the corner (200, 0) moves the
        // end to (146.7, -30.8), and the start moves by the same dx 17.8 and dy 30.8 to (53.4,
        // 130.8), which keeps it symmetric about the center (100, 50).
        if(mRemainder != diagAngle){
            // move the end to the projection of the corner onto the line,
            // and the start by the same offset the other way
            float m = (eY - sY) / (eX - sX);
            float mSquare = m * m;

            // This is the foot of the perpendicular from the corner P onto the line through (eX,
            // eY) with slope m.
            float xB = ((mSquare * eX) + pX + ((pY - eY) * m)) / (mSquare + 1);
            float yB = ((xB - eX) * m) + eY;

            float dx = Math.abs(xB - eX);
            float dy = Math.abs(yB - eY);

            switch(mQuadrant){
                case VALUE_ZERO:
                    sX -= dx;
                    sY += dy;
                    break;
                case VALUE_ONE:
                    sX -= dx;
                    sY -= dy;
                    break;
                case VALUE_TWO:
                    sX += dx;
                    sY -= dy;
                    break;
                case VALUE_THREE:
                    sX += dx;
                    sY += dy;
                    break;
            }
            eX = xB;
            eY = yB;
        }
        return new LinearGradient(sX, sY, eX, eY, mGradientColors, mPositions,
                Shader.TileMode.CLAMP);
    }

    /**
     * Returns null for an unknown type code and for a linear config that has neither a direction
     * nor an angle, so callers must handle null.
     */
    public Shader getShader(float width,float height){
        if(mShaderType == TYPE_SINGLE_COLOR){
            return createSingleColorShader(width,height);
        }else if(mShaderType == TYPE_LINEAR){
            return createLinearShader(width,height);
        }else if(mShaderType == TYPE_VERTICAL_SPLIT){
            return createVerticalSplitShader(width,height);
        }else if(mShaderType == TYPE_HORIZONTAL_SPLIT){
            return createHorizontalSplitShader(width,height);
        }
        return null;
    }
}
