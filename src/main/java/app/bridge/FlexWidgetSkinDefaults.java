/*
 * Supplies default bodies for three skin operations. Each one only logs, at level 0, that the
 * default was called, so implementing classes need not override them.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonySkin;

public interface FlexWidgetSkinDefaults extends Labeled{

    default void setOffFocusSkin2(KonySkin skin) {
        KonyApplication.getKonyLoggerInstance().log(0, "IKonyFlexWidget", "default:setOffFocusSkin() is called");
    }

    default void setOnFocusSkin2(KonySkin skin) {
        KonyApplication.getKonyLoggerInstance().log(0, "IKonyFlexWidget", "default:setOnFocusSkin() is called");
    }

    default void applySkin2() {
        KonyApplication.getKonyLoggerInstance().log(0, "IKonyFlexWidget", "default:applySkin() is called");
    }
}
