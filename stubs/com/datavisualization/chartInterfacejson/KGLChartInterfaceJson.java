package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.view.View;

/** Stand-in for the 2D/3D chart engine's entry type (not in this source): the members KonyChart2D calls. */
public interface KGLChartInterfaceJson {
    void SetWidgetID(String id);

    /** The chart's height as a percentage of the height it is laid out in. */
    float GetChartHeight();

    View getChartView(Context context);
}
