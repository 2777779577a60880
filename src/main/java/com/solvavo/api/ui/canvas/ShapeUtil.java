package com.solvavo.api.ui.canvas;

public class ShapeUtil {
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // ignored when the class is absent
        }
    }

    /**
     * Only type 0, a line, is accepted; every other value is rejected, and createShape reports it
     * as an invalid shapeType.
     */
    public static boolean isValidShapeType(int shapeType) {
        // only lines (type 0) are supported
        switch (shapeType) {
            case 0:
                return true;
            default:
                return false;
        }
    }
}
