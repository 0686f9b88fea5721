// Stand-in for the chart library's Legend: where the data sets' labels stand.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace;
    private float yEntrySpace;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }
}
