/*
 * Draws a ring whose stroke and radius follow the view's smaller side. For progress above the
 * marker value it adds a clockwise arc from twelve o'clock, with a filled dot at the arc's end.
 * setProgress and setIdleColorResource only change state and call invalidate, and onDraw
 * recomputes all geometry from the current size on every pass.
 */
package com.melnozo.mymobilesecurity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnozo.mymobilesecurity.R;

/**
 * Progress ring. The ring is drawn in the idle colour; the progress is an arc over it from the top,
 * clockwise, with a marker dot at its head. The status views leave the progress at the marker's
 * resting place, the top, so they show the whole ring in their colour.
 */
public class CircularProgressBar extends View {

    private static final int MAX_PROGRESS = 100;
    /**
     * Progress at or below this value draws only the idle ring; it is also the starting value.
     */
    private static final int MARKER_PROGRESS = 0;

    private final Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progress = MARKER_PROGRESS;

    public CircularProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        idlePaint.setStyle(Paint.Style.STROKE);
        idlePaint.setColor(ContextCompat.getColor(context, R.color.grey_box_color));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.percentage));
    }

    public int getMaxProgress() {
        return MAX_PROGRESS;
    }

    public int getMarkerProgress() {
        return MARKER_PROGRESS;
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(int progress) {
        // Clamps before storing, so 150 becomes 100 and -5 becomes 0; invalidate then schedules a
        // redraw with the new value.
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    public void setIdleColorResource(int colorResId) {
        idlePaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 140-pixel square the stroke is 10 and the radius 60. The ring's outer edge lies at
        // 65, and the head dot of radius 10 reaches 70, exactly the view's edge.
        float stroke = Math.min(getWidth(), getHeight()) / 14f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        idlePaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawOval(ringBounds, idlePaint);
        if (progress > MARKER_PROGRESS) {
            // At progress 25 the sweep is 90 degrees. The arc starts at -90, the top, because
            // drawArc counts angles clockwise from three o'clock.
            float sweep = 360f * progress / MAX_PROGRESS;
            canvas.drawArc(ringBounds, -90, sweep, false, progressPaint);
            // The head's angle is the sweep measured from the top, converted to radians for cos
            // and sin. At a sweep of 90 the angle is 0, which puts the dot at the right.
            double head = Math.toRadians(sweep - 90);
            // The same paint draws both the arc and the dot, so it is switched to FILL for the dot
            // and back to STROKE for the next onDraw.
            progressPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX + radius * (float) Math.cos(head), centerY + radius * (float) Math.sin(head),
                    stroke, progressPaint);
            progressPaint.setStyle(Paint.Style.STROKE);
        }
    }
}
