package com.solvavo.animation;

/**
 * Hears the start and the end of an add, remove or replace animation of a widget
 * (LuaWidget.setAnimationNow).
 */
public interface IAnimationCallbacks {
    void onAnimationStart();

    void onAnimationEnd();
}
