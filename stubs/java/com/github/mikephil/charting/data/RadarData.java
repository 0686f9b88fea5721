// Stand-in for the chart library's RadarData (its v2 API): the axis labels and the data sets of a RadarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {

    private final List<String> xVals;
    private final List<RadarDataSet> dataSets;
    private float valueTextSize;
    /**
     * Stored only, like valueTextSize; this stub chart never draws values, unlike the library's.
     */
    private boolean drawValues = true;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
