// Stand-in for the AVLoadingIndicatorView library (com.wang.avi:library), which no registry
// serves, written for this project: a progress view drawing three pulsing balls while it is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress indicator: three balls in a row that grow and shrink one after another, animated as
 * long as the view is visible.
 */
public class AVLoadingIndicatorView extends View {

    private static final int COLOR = Color.parseColor("#1AADCF");
    private static final int DEFAULT_SIZE_DP = 48;
    private static final long PULSE_MILLIS = 750;
    private static final long[] DELAYS = {120, 240, 360};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long startTime = SystemClock.uptimeMillis();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout attributes choosing the indicator kind and colour are ignored; this always draws
        // the ball pulse in one colour, while the library reads them.
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.FILL);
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
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float spacing = size / 16f;
        float radius = (size - 4 * spacing) / 6f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            long t = ((elapsed - DELAYS[i]) % PULSE_MILLIS + PULSE_MILLIS) % PULSE_MILLIS;
            // scale goes 1 -> 0.3 -> 1 over one pulse
            float scale = (float) (0.65 + 0.35 * Math.cos(2 * Math.PI * t / PULSE_MILLIS));
            float x = cx + (i - 1) * (2 * radius + spacing);
            canvas.drawCircle(x, cy, radius * scale, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
