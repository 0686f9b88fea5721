// Stand-in for the chart library's RadarDataSet (its v2 API): the entries of one polygon and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {

    private final List<Entry> yVals;
    /**
     * Kept but never drawn, as this stub shows no legend, unlike the library, whose legend lists
     * it.
     */
    private final String label;
    private int color = 0xff000000;
    private boolean drawFilled;
    private float lineWidth = 1f;

    public RadarDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
