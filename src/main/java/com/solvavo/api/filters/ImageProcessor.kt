/*
 * A contract for bitmap filters: configure an input and a count of outputs, filter into an indexed
 * output, then clean up.
 */
package com.solvavo.api.filters

import android.graphics.Bitmap

interface ImageProcessor {
    fun configureInputAndOutput(inputImage: Bitmap?, numberOfOutputImages: Int)
    fun blur(radius: Float, outputIndex: Int): Bitmap?
    fun rotateHue(radian: Float, outputIndex: Int): Bitmap?
    fun cleanup()
    fun getName(): String
}
