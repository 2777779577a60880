package com.solvavo.api.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.huawei.hms.maps.MapView;

/**
 * The Huawei map view of KonyHuaweiMapFragment (layout "huaweimap"). While a map that is not
 * screen level is touched, the containers around it don't take the drag, so that it pans the map
 * and doesn't scroll the form.
 */
public class KonyHuaweiMapView extends MapView {
    private KonyHuaweiMap konyMap;

    public KonyHuaweiMapView(Context context) {
        super(context);
    }

    public KonyHuaweiMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKonyMap(KonyHuaweiMap konyMap) {
        this.konyMap = konyMap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null && konyMap != null && !konyMap.bScreenLevel) {
            int action = event.getActionMasked();
            parent.requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        }
        return super.dispatchTouchEvent(event);
    }
}
