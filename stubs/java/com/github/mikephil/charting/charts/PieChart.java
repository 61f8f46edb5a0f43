// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 2.x API), which no registry
// serves, written for this project: a pie chart view that draws its slices and tells its listener
// which slice was tapped.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A pie chart. Each entry of the {@link PieData}'s data set is a slice whose angle is its share of
 * the sum, in the data set's colours, with its value (through the data set's formatter) and
 * optionally its x label drawn on it. A hole with a centre text, a legend and a description can be
 * drawn. A tap on a slice highlights it (it reaches out by the selection shift) and tells the
 * {@link OnChartValueSelectedListener}; a tap elsewhere, or on the highlighted slice again, clears
 * the highlight. A drag turns the pie, which keeps turning after a fling and slows down.
 * All sizes given to setters are in dp, radii of the hole in percent of the pie's radius.
 */
public class PieChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final float FORM_SIZE_DP = 8f;
    private static final float FORM_TO_TEXT_DP = 5f;
    private static final float DRAG_SLOP_DP = 8f;

    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlights;
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.#");

    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;
    private float dragDecelerationFrictionCoef = 0.9f;
    private CharSequence centerText = "";
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleAlpha = 100;
    private String description = "Description";
    private float rotationAngle = 270f;

    // the slice animation of animateY
    private float phaseY = 1f;
    private boolean animating;
    private long animationStart;
    private int animationDuration;
    private Easing.EasingOption animationEasing;

    // pie geometry of the last layout
    private final RectF circleBox = new RectF();
    private final RectF shiftedBox = new RectF();
    private float centerX;
    private float centerY;
    private float radius;

    // touch state
    private float downX;
    private float downY;
    private boolean dragging;
    private float dragStartAngle;
    private float lastTouchAngle;
    private long lastTouchTime;
    private float angularVelocity;
    private long decelerationLastTime;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint transparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sliceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable decelerationStep = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            angularVelocity *= dragDecelerationFrictionCoef;
            float seconds = (now - decelerationLastTime) / 1000f;
            decelerationLastTime = now;
            setRotationAngleInternal(rotationAngle + angularVelocity * seconds);
            invalidate();
            if (Math.abs(angularVelocity) >= 0.001f) {
                postOnAnimation(this);
            } else {
                angularVelocity = 0f;
            }
        }
    };

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        transparentCirclePaint.setStyle(Paint.Style.FILL);
        transparentCirclePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        sliceTextPaint.setTextAlign(Paint.Align.CENTER);
        sliceTextPaint.setColor(Color.WHITE);
        sliceTextPaint.setTextSize(dp(13f));
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(dp(12f));
        legendLabelPaint.setColor(Color.BLACK);
        legendLabelPaint.setTextAlign(Paint.Align.LEFT);
        legendFormPaint.setStyle(Paint.Style.FILL);
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(8f));
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12f));
    }

    // ------------------------------------------------------------------ data and listener

    /** Sets the data to draw and clears any highlight. */
    public void setData(PieData data) {
        this.data = data;
        highlights = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    /** Highlights the given values (null or empty clears); the listener is not told. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs == null || highs.length == 0 || highs[0] == null ? null : highs;
        invalidate();
    }

    /** The legend, to change its position and sizes. */
    public Legend getLegend() {
        return legend;
    }

    // ------------------------------------------------------------------ touch settings

    /** Whether the chart reacts to touches at all. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Whether a tap highlights the tapped slice. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Whether a drag turns the pie. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * How much of its speed a flung pie keeps from one frame to the next, from 0 (stops at once)
     * to just under 1 (turns a long time).
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        if (coef < 0f) {
            coef = 0f;
        }
        if (coef >= 1f) {
            coef = 0.999f;
        }
        dragDecelerationFrictionCoef = coef;
    }

    // ------------------------------------------------------------------ look

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
        invalidate();
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
        invalidate();
    }

    /** Whether each slice also shows its x label. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    /** Whether the pie has a hole in its middle. */
    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
        invalidate();
    }

    /** The hole's radius, in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    /** The colour of the see-through ring around the hole. */
    public void setTransparentCircleColor(int color) {
        transparentCirclePaint.setColor(color);
        invalidate();
    }

    /** The opacity (0 to 255) of the see-through ring around the hole. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    /** The outer radius of the see-through ring, in percent of the pie's. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    /** The text in the middle of the pie (spans are kept). */
    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(dp(size));
        invalidate();
    }

    /** The small text in the lower right corner; empty draws none. */
    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        setRotationAngleInternal(angle);
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size over {@code durationMillis}, following
     * {@code easing}. Data set while this runs animates too.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        boolean animatorsOn = Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled();
        if (durationMillis <= 0 || !animatorsOn) {
            animating = false;
            phaseY = 1f;
        } else {
            animating = true;
            animationStart = SystemClock.uptimeMillis();
            animationDuration = durationMillis;
            animationEasing = easing;
            phaseY = 0f;
        }
        invalidate();
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateAnimation();
        int width = getWidth();
        int height = getHeight();
        if (data == null) {
            float y = height / 2f - (infoPaint.descent() + infoPaint.ascent()) / 2f;
            canvas.drawText(NO_DATA_TEXT, width / 2f, y, infoPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<String> xVals = data.getXVals();
        calculateOffsets(width, height);

        float sum = data.getYValueSum();
        int count = set == null ? 0 : set.getEntryCount();
        if (set != null && sum > 0f && radius > 0f) {
            drawSlices(canvas, set, count, sum);
        }
        if (radius > 0f) {
            drawHole(canvas);
        }
        if (set != null && sum > 0f && radius > 0f) {
            drawValues(canvas, set, xVals, count, sum);
        }
        drawCenterText(canvas);
        drawLegend(canvas, set, xVals);
        if (!TextUtils.isEmpty(description)) {
            canvas.drawText(description, width - getPaddingRight() - dp(10f),
                    height - getPaddingBottom() - dp(10f), descriptionPaint);
        }

        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    private void updateAnimation() {
        if (!animating) {
            return;
        }
        float t = (SystemClock.uptimeMillis() - animationStart) / (float) animationDuration;
        if (t >= 1f) {
            animating = false;
            phaseY = 1f;
        } else {
            t = Math.max(0f, t);
            phaseY = animationEasing == null ? t : animationEasing.getInterpolation(t);
        }
    }

    /** Works out the content area (inside padding, extra offsets and legend) and the pie in it. */
    private void calculateOffsets(int width, int height) {
        float left = getPaddingLeft();
        float top = getPaddingTop() + dp(extraTopOffset);
        float right = getPaddingRight() + dp(extraRightOffset);
        float bottom = getPaddingBottom() + dp(extraBottomOffset);

        legendLabelPaint.setTextSize(dp(legend.getTextSize()));
        // Only RIGHT_OF_CHART gets a column at the right in this stub. Every other legend position
        // is drawn as one unwrapped, left-aligned line under the pie, whereas MPAndroidChart lays
        // the legend out according to the position chosen.
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            right += legendWidth() + 2f * dp(legend.getXOffset());
        } else {
            bottom += lineHeight(legendLabelPaint) + 2f * dp(legend.getYOffset());
        }

        viewPortHandler.setChartDimens(width, height);
        viewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF content = viewPortHandler.getContentRect();

        float shift = data.getDataSet() == null ? 0f : dp(data.getDataSet().getSelectionShift());
        centerX = content.centerX();
        centerY = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f - shift;
        circleBox.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    private void drawSlices(Canvas canvas, PieDataSet set, int count, float sum) {
        float shift = dp(set.getSelectionShift());
        shiftedBox.set(circleBox.left - shift, circleBox.top - shift,
                circleBox.right + shift, circleBox.bottom + shift);
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float sliceAngle = Math.abs(e.getVal()) / sum * 360f;
            float sweep = sliceAngle * phaseY;
            if (sweep > 0f) {
                slicePaint.setColor(set.getColor(i));
                RectF box = isHighlighted(e.getXIndex()) ? shiftedBox : circleBox;
                canvas.drawArc(box, angle, sweep, true, slicePaint);
            }
            angle += sliceAngle;
        }
    }

    private void drawHole(Canvas canvas) {
        if (!drawHole) {
            return;
        }
        if (transparentCircleRadiusPercent > holeRadiusPercent && transparentCircleAlpha > 0) {
            int color = transparentCirclePaint.getColor();
            transparentCirclePaint.setAlpha(Math.round(transparentCircleAlpha * phaseY));
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadiusPercent / 100f,
                    transparentCirclePaint);
            transparentCirclePaint.setColor(color);
        }
        if (holeRadiusPercent > 0f) {
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, holePaint);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, List<String> xVals, int count, float sum) {
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        valuePaint.setColor(data.getValueTextColor());
        float valueLine = lineHeight(valuePaint);
        float off = drawHole ? (radius - radius * holeRadiusPercent / 100f) / 2f : radius / 10f * 3.6f;
        float labelRadius = radius - off;
        ValueFormatter formatter = set.getValueFormatter();
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float sliceAngle = Math.abs(e.getVal()) / sum * 360f;
            double mid = Math.toRadians(angle + sliceAngle * phaseY / 2f);
            float x = (float) (centerX + labelRadius * Math.cos(mid));
            float y = (float) (centerY + labelRadius * Math.sin(mid));
            angle += sliceAngle;

            String text = formatter != null
                    ? formatter.getFormattedValue(e.getVal(), e, 0, viewPortHandler)
                    : defaultFormat.format(e.getVal());
            String label = drawSliceText && e.getXIndex() >= 0 && e.getXIndex() < xVals.size()
                    ? xVals.get(e.getXIndex()) : null;
            boolean hasValue = !TextUtils.isEmpty(text);
            boolean hasLabel = !TextUtils.isEmpty(label);
            if (hasValue && hasLabel) {
                canvas.drawText(text, x, y - (valuePaint.descent() + valuePaint.ascent()) / 2f - valueLine / 2f,
                        valuePaint);
                canvas.drawText(label, x, y - (sliceTextPaint.descent() + sliceTextPaint.ascent()) / 2f
                        + valueLine / 2f, sliceTextPaint);
            } else if (hasValue) {
                canvas.drawText(text, x, y - (valuePaint.descent() + valuePaint.ascent()) / 2f, valuePaint);
            } else if (hasLabel) {
                canvas.drawText(label, x, y - (sliceTextPaint.descent() + sliceTextPaint.ascent()) / 2f,
                        sliceTextPaint);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void drawCenterText(Canvas canvas) {
        if (!drawCenterText || TextUtils.isEmpty(centerText) || radius <= 0f) {
            return;
        }
        float inner = drawHole ? radius * holeRadiusPercent / 100f : radius;
        // lines are as wide as the hole (or the pie without one)
        int boxWidth = (int) (inner * 2f);
        if (boxWidth <= 0) {
            return;
        }
        StaticLayout layout = new StaticLayout(centerText, centerTextPaint, boxWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(centerX - boxWidth / 2f, centerY - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /** Legend: a square and label per slice, then the data set's label alone. */
    private void drawLegend(Canvas canvas, PieDataSet set, List<String> xVals) {
        if (set == null) {
            return;
        }
        float formSize = dp(FORM_SIZE_DP);
        float formToText = dp(FORM_TO_TEXT_DP);
        float line = lineHeight(legendLabelPaint);
        float textOffset = -(legendLabelPaint.descent() + legendLabelPaint.ascent()) / 2f;
        int n = Math.min(xVals.size(), set.getEntryCount());
        String setLabel = set.getLabel();

        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float x = getWidth() - getPaddingRight() - dp(legend.getXOffset()) - legendWidth();
            float y = viewPortHandler.getContentRect().top + dp(legend.getYOffset());
            float yStep = line + dp(legend.getYEntrySpace());
            for (int i = 0; i < n; i++) {
                float mid = y + line / 2f;
                legendFormPaint.setColor(set.getColor(i));
                canvas.drawRect(x, mid - formSize / 2f, x + formSize, mid + formSize / 2f, legendFormPaint);
                canvas.drawText(safe(xVals.get(i)), x + formSize + formToText, mid + textOffset, legendLabelPaint);
                y += yStep;
            }
            if (!TextUtils.isEmpty(setLabel)) {
                canvas.drawText(setLabel, x, y + line / 2f + textOffset, legendLabelPaint);
            }
        } else {
            float x = getPaddingLeft() + dp(legend.getXOffset());
            float mid = getHeight() - getPaddingBottom() - dp(legend.getYOffset()) - line / 2f;
            float xSpace = dp(legend.getXEntrySpace());
            for (int i = 0; i < n; i++) {
                String label = safe(xVals.get(i));
                legendFormPaint.setColor(set.getColor(i));
                canvas.drawRect(x, mid - formSize / 2f, x + formSize, mid + formSize / 2f, legendFormPaint);
                x += formSize + formToText;
                canvas.drawText(label, x, mid + textOffset, legendLabelPaint);
                x += legendLabelPaint.measureText(label) + xSpace;
            }
            if (!TextUtils.isEmpty(setLabel)) {
                canvas.drawText(setLabel, x, mid + textOffset, legendLabelPaint);
            }
        }
    }

    /** Width of the legend column: square, gap and the widest label (the set's label has no square). */
    private float legendWidth() {
        if (data == null || data.getDataSet() == null) {
            return 0f;
        }
        PieDataSet set = data.getDataSet();
        List<String> xVals = data.getXVals();
        float widest = 0f;
        int n = Math.min(xVals.size(), set.getEntryCount());
        for (int i = 0; i < n; i++) {
            widest = Math.max(widest, legendLabelPaint.measureText(safe(xVals.get(i))));
        }
        float width = n > 0 ? dp(FORM_SIZE_DP) + dp(FORM_TO_TEXT_DP) + widest : 0f;
        if (!TextUtils.isEmpty(set.getLabel())) {
            width = Math.max(width, legendLabelPaint.measureText(set.getLabel()));
        }
        return width;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(decelerationStep);
                angularVelocity = 0f;
                downX = x;
                downY = y;
                dragging = false;
                dragStartAngle = angleForPoint(x, y) - rotationAngle;
                lastTouchAngle = angleForPoint(x, y);
                lastTouchTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && rotationEnabled
                        && Math.hypot(x - downX, y - downY) > dp(DRAG_SLOP_DP)) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float a = angleForPoint(x, y);
                    long time = event.getEventTime();
                    if (time > lastTouchTime) {
                        float delta = a - lastTouchAngle;
                        if (delta > 180f) {
                            delta -= 360f;
                        } else if (delta < -180f) {
                            delta += 360f;
                        }
                        float v = delta / ((time - lastTouchTime) / 1000f);
                        angularVelocity = 0.5f * angularVelocity + 0.5f * v;
                    }
                    lastTouchAngle = a;
                    lastTouchTime = time;
                    setRotationAngleInternal(a - dragStartAngle);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    if (event.getEventTime() - lastTouchTime > 100) {
                        angularVelocity = 0f; // the finger rested before lifting
                    }
                    if (Math.abs(angularVelocity) >= 0.001f && dragDecelerationFrictionCoef > 0f) {
                        decelerationLastTime = SystemClock.uptimeMillis();
                        postOnAnimation(decelerationStep);
                    }
                } else {
                    performClick();
                    handleTap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(decelerationStep);
        super.onDetachedFromWindow();
    }

    /** Highlights the tapped slice and tells the listener, or clears the highlight. */
    private void handleTap(float x, float y) {
        if (!highlightPerTapEnabled) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float outer = radius + (set == null ? 0f : dp(set.getSelectionShift()));
        float hole = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        int index = distance <= outer && distance >= hole ? indexForAngle(angleForPoint(x, y)) : -1;
        if (index < 0) {
            selectNothing();
            return;
        }
        Entry e = set.getEntryForIndex(index);
        if (isHighlighted(e.getXIndex())) {
            // a second tap on the highlighted slice clears it
            selectNothing();
            return;
        }
        Highlight h = new Highlight(e.getXIndex(), 0);
        highlights = new Highlight[]{h};
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(e, 0, h);
        }
    }

    private void selectNothing() {
        highlights = null;
        invalidate();
        if (selectionListener != null) {
            selectionListener.onNothingSelected();
        }
    }

    /** The index of the slice at {@code angle} (degrees clockwise from three o'clock), or -1. */
    private int indexForAngle(float angle) {
        PieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        if (set == null || sum <= 0f) {
            return -1;
        }
        float a = normalize(angle - rotationAngle);
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getVal()) / sum * 360f;
            if (a < end) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private boolean isHighlighted(int xIndex) {
        if (highlights == null) {
            return false;
        }
        for (Highlight h : highlights) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    /** The angle of a point around the pie's centre, in degrees clockwise from three o'clock. */
    private float angleForPoint(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)));
    }

    private void setRotationAngleInternal(float angle) {
        rotationAngle = normalize(angle);
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0f ? a + 360f : a;
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
