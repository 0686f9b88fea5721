/*
 * Chart marker that shows the value of the highlighted entry. The layout passed in must contain a
 * TextView with id tvContent, which is looked up once when the marker is built.
 */
package com.pelrevan.tasm2m.wind.utility;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.pelrevan.tasm2m.wind.R;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // shows the value of the entry the chart hands in
    @Override
    public void refreshContent(Entry e) {
        // String.valueOf on the float value, so 12.5 shows "12.5" and a whole 3 shows "3.0".
        tvContent.setText(String.valueOf(e.getVal()));
    }
}
