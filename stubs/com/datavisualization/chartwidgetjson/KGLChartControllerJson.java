package com.datavisualization.chartwidgetjson;

import android.content.Context;
import android.view.View;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;

/**
 * Stand-in for the 2D/3D chart engine that KonyChart2D loads by this name (not in this source). It draws
 * no chart: it keeps the widget id it is given, has no height percentage of its own (0: the caller's full
 * height) and its view is a plain View tagged with the widget id.
 */
public class KGLChartControllerJson implements KGLChartInterfaceJson {
    private String widgetId;

    @Override
    public void SetWidgetID(String id) {
        this.widgetId = id;
    }

    @Override
    public float GetChartHeight() {
        return 0;
    }

    @Override
    public View getChartView(Context context) {
        View view = new View(context);
        view.setTag(this.widgetId);
        return view;
    }
}
