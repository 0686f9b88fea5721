// Stand-in for the chart library's ColorTemplate: a palette of soft colours.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xffaee88f, 0xfff7f59a, 0xfff5cd9c, 0xff9fd6f0, 0xfff2a7a7
    };
}
