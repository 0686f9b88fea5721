// Stand-in for the chart library's axis settings: the label text size and colour.
package com.github.mikephil.charting.components;

public class AxisBase {

    private float textSize = 10f;
    private int textColor = 0xff000000;

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
