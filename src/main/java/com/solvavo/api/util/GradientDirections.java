package com.solvavo.api.util;

/**
 * Gradients that run in a direction given in degrees (ShaderConfig): 0 runs bottom to top, 90 left
 * to right, 180 top to bottom, 270 right to left; other angles run at that angle.
 */
public interface GradientDirections {
}
