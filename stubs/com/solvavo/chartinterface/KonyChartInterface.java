package com.solvavo.chartinterface;

import android.content.Context;
import android.view.View;

/** Stand-in for the chart engine's entry type (not in this source): the view KonyChart shows. */
public interface KonyChartInterface {
    View getChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer, int chartType);
}
