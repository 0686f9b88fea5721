// Stand-in for the chart library's XAxis: on a RadarChart, the labels at the ends of the spokes.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
