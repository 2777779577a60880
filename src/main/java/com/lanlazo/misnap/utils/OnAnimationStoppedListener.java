/*
 * Declares a single-method callback interface, so a lambda can implement it.
 */
package com.lanlazo.misnap.utils;

public interface OnAnimationStoppedListener {
    void onAnimationStopped();
}
