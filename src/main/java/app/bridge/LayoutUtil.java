package app.bridge;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtil {

    /**
     * Global switch shared by all containers; flipping it changes how every later layout treats
     * margins.
     */
    public static boolean usePadding = false;

    /**
     * A utility method to suppport padding for containers.
     * If the usePadding flag is set to true, then margin values specified in normal flexcontainers
     * are considered as padding and hencewill not be considered for the size calculation of the
     * container.
     */
    public static void applyMargins(int[] margins, View layoutBox,
            ViewGroup.MarginLayoutParams margLayoutParams) {
        // In padding mode the margins become the view's padding and the layout params are left
        // alone; margins must hold at least four values, ordered left, top, right, bottom.
        if (usePadding) {
            if (layoutBox != null) {
                layoutBox.setPadding(margins[0], margins[1], margins[2],
                        margins[3]);
            }
        } else {
            if (margLayoutParams != null) {
                margLayoutParams.setMargins(margins[0], margins[1], margins[2],
                        margins[3]);
            }
        }
    }

    /**
     * A utility method to suppport padding for containers.
     * If the usePadding flag is set to true, then margin values specified in normal flexcontainers
     * are considered as padding and hence will not be considered for the size calculation of the
     * container.
     */
    public static int subtractVerticalMargins(int bottomVerticalPos,
            int[] margins) {
        if (!usePadding && margins != null) {
            // Top is at index 1 and bottom at index 3: with position 500 and margins {0,10,0,20},
            // the result is 470.
            return (bottomVerticalPos - (margins[1] + margins[3]));
        } else {
            return bottomVerticalPos;
        }
    }
}
