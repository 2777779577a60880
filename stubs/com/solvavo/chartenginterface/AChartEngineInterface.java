package com.solvavo.chartenginterface;

import android.content.Context;
import android.view.View;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

/**
 * Stand-in for the chart engine that KonyChart loads by this name (not in this source). It draws no
 * chart: its view is a plain View that keeps the data set, renderer and chart type it is given.
 */
public class AChartEngineInterface implements KonyChartInterface {

    public static class ChartView extends View {
        public final IXYMultiSeriesDataSet dataSet;
        public final IXYMultiSeriesRenderer renderer;
        public final int chartType;

        ChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer, int chartType) {
            super(context);
            this.dataSet = dataSet;
            this.renderer = renderer;
            this.chartType = chartType;
        }
    }

    @Override
    public View getChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer, int chartType) {
        return new ChartView(context, dataSet, renderer, chartType);
    }
}
