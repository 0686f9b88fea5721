// Stand-in for the chart library's YAxis: on a RadarChart, the rings of the web.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int labelCount = 5;
    /**
     * Stored but never read here; in the library it makes the axis start at zero.
     */
    private boolean startAtZero = true;

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
