// Stand-in for the TextDrawable library (com.amulyakhare:com.amulyakhare.textdrawable), which no
// registry serves, written for this project: a coloured round drawable with a letter in its centre.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

/**
 * A filled circle of one colour with a short text (usually a letter) drawn in white in its centre.
 * It has no size of its own and fills the bounds it is given. Built with
 * {@code TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(text, color)}.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        getPaint().setAntiAlias(true);
        this.text = text == null ? "" : (builder.toUpperCase ? text.toUpperCase(Locale.getDefault()) : text);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light",
                builder.bold ? Typeface.BOLD : Typeface.NORMAL));
        textPaint.setFakeBoldText(builder.bold);
    }

    /** Starts building a drawable. */
    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int width = r.width();
        int height = r.height();
        if (width <= 0 || height <= 0 || text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(Math.min(width, height) / 2f);
        float x = r.left + width / 2f;
        float y = r.top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    /** None: the drawable takes the size of the view it is shown in. */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    /** Text settings, between {@code beginConfig()} and {@code endConfig()}. */
    public interface IConfigBuilder {
        /** Draws the text in bold. */
        IConfigBuilder bold();

        /** Draws the text in capitals. */
        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    /** Chooses the shape and builds the drawable. */
    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        /** A circle of {@code color} with {@code text} in its centre. */
        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private boolean bold;
        private boolean toUpperCase;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
