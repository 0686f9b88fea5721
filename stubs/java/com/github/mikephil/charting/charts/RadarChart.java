// Stand-in for the chart library's RadarChart (its v2 API): draws the web, its labels and each data set's
// polygon from its RadarData; plain drawing, no animation, no touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    /**
     * Never drawn in this stub, whereas the library's chart draws a legend of the data sets'
     * labels.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    /**
     * Kept but never shown here; the library's chart shows the marker view when a value is
     * highlighted by touch.
     */
    private MarkerView markerView;
    private String description = "";
    private float webLineWidth = 1f;
    private float webLineWidthInner = 1f;
    private int webAlpha = 150;
    private int webColor = Color.GRAY;
    private int webColorInner = Color.GRAY;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the library's chart shows its no-data text.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        int count = data.getXVals().size();
        float density = getResources().getDisplayMetrics().density;
        float textSize = xAxis.getTextSize() * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * textSize;
        if (radius <= 0) {
            return;
        }
        // Polygons are scaled so that the largest entry reaches the outer ring, rather than by the
        // YAxis range as in the library.
        float max = 0f;
        for (RadarDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(webLineWidthInner * density);
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        for (int ring = 1; ring <= yAxis.getLabelCount(); ring++) {
            canvas.drawPath(polygon(cx, cy, count, radius * ring / yAxis.getLabelCount(), null, 0f), paint);
        }
        paint.setStrokeWidth(webLineWidth * density);
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, count), y(cy, radius, i, count), paint);
        }

        for (RadarDataSet set : data.getDataSets()) {
            Path path = polygon(cx, cy, count, radius, set, max);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(100);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float r = radius + textSize;
            canvas.drawText(data.getXVals().get(i), x(cx, r, i, count), y(cy, r, i, count) + textSize / 3, paint);
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - textSize, getHeight() - textSize, paint);
        }
    }

    /** The web ring at the given radius, or, with a data set, its polygon scaled so that max reaches the radius. */
    private Path polygon(float cx, float cy, int count, float radius, RadarDataSet set, float max) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float r = radius;
            if (set != null) {
                r = 0f;
                for (Entry e : set.getYVals()) {
                    if (e.getXIndex() == i && max > 0) {
                        r = radius * e.getVal() / max;
                    }
                }
            }
            if (i == 0) {
                path.moveTo(x(cx, r, i, count), y(cy, r, i, count));
            } else {
                path.lineTo(x(cx, r, i, count), y(cy, r, i, count));
            }
        }
        path.close();
        return path;
    }

    private static float x(float cx, float r, int i, int count) {
        return cx + (float) (r * Math.sin(2 * Math.PI * i / count));
    }

    private static float y(float cy, float r, int i, int count) {
        return cy - (float) (r * Math.cos(2 * Math.PI * i / count));
    }
}
