/*
 * Custom view that draws a circular dial and a needle for a value set from code. setTargetValue
 * stores the value and asks for a redraw. onDraw then works out every size from the view's current
 * width and height, so the gauge scales to any layout size.
 */
package com.pelrevan.tasm2m.wind.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial from 0 to MAX_VALUE over a 270 degree arc, with a needle at the target value.
 */
public class GaugeView extends View {

    private static final float MAX_VALUE = 10000f;
    /**
     * Canvas angles run clockwise from three o'clock, so the arc starts at lower left (135) and
     * ends at lower right (135 + 270 = 405, that is 45), leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private float targetValue;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        needlePaint.setColor(Color.rgb(0xff, 0x70, 0x43));
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTargetValue(float value) {
        targetValue = value;
        // invalidate only schedules onDraw on the UI thread, so the needle moves on the next
        // frame.
        invalidate();
    }

    public float getTargetValue() {
        return targetValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizing from the smaller side keeps the dial circular. The stroke is centred on the
        // radius, so its outer edge sits at size/2 - stroke/2, inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        dialPaint.setStrokeWidth(stroke);
        dial.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(dial, START_ANGLE, SWEEP_ANGLE, false, dialPaint);

        // The value is clamped to 0..1 of MAX_VALUE. For example, 5000 gives fraction 0.5 and
        // angle 135 + 135 = 270 degrees; because the y axis points down, sin(270) = -1 puts the
        // needle straight up. Negative values pin the needle at the start and values over 10000
        // pin it at the end.
        float fraction = Math.max(0f, Math.min(targetValue / MAX_VALUE, 1f));
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        needlePaint.setStrokeWidth(stroke / 2f);
        // The needle stops at 90% of the radius, short of the arc.
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * radius * 0.9),
                cy + (float) (Math.sin(angle) * radius * 0.9), needlePaint);
        canvas.drawCircle(cx, cy, stroke, needlePaint);
    }
}
