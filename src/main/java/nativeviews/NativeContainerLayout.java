package nativeviews;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view of a native container widget: the layout into which the app's native code puts its own
 * Android views.
 */
public class NativeContainerLayout extends RelativeLayout {
    public NativeContainerLayout(Context context) {
        super(context);
    }
}
