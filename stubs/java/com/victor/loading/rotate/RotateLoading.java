// Stand-in for the RotateLoading library (com.victor:library), which no registry serves, written
// for this project: a view drawing two spinning arcs, shown by start() and hidden by stop().
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: two arcs on opposite sides of a circle that turn and grow and shrink while
 * the view is started. It draws nothing until {@link #start()} and hides itself on {@link #stop()}.
 */
public class RotateLoading extends View {

    private static final int COLOR = Color.parseColor("#1AADCF");
    private static final int DEFAULT_SIZE_DP = 48;
    private static final long TURN_MILLIS = 1000;
    private static final long PULSE_MILLIS = 1600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean started;
    private long startTime;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes such as loading_color and loading_width are ignored here; the library
        // reads them.
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Shows the view and starts spinning. */
    public void start() {
        if (!started) {
            started = true;
            startTime = SystemClock.uptimeMillis();
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Stops spinning and hides the view (it keeps its place in the layout). */
    public void stop() {
        started = false;
        setVisibility(INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float stroke = Math.max(1f, Math.min(6f * density, size / 8f));
        paint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = (size - stroke) / 2f;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);

        long elapsed = SystemClock.uptimeMillis() - startTime;
        float turn = (elapsed % TURN_MILLIS) * 360f / TURN_MILLIS;
        float pulse = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * (elapsed % PULSE_MILLIS) / PULSE_MILLIS));
        float sweep = 20f + 140f * pulse;

        canvas.drawArc(arcBounds, turn, sweep, false, paint);
        canvas.drawArc(arcBounds, turn + 180f, sweep, false, paint);

        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
