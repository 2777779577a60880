package com.solvavo.chartinterface;

/** Stand-in for the chart engine's data set type (not in this source): KonyChart only hands it on. */
public interface IXYMultiSeriesDataSet {
}
