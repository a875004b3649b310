/*
 * A horizontal ProgressBar that draws one line of text centred over its bar. The constructor reads
 * the starting text, colour and size from the layout attributes into textPaint and text. setText
 * and setTextColor change them and invalidate, and onDraw draws the bar through super and then the
 * text on top.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn centred over it (the font picker's buttons:
 * a label, a download percentage, "使用"). The first text, its colour and size come from the
 * layout's android:text, android:textColor and android:textSize.
 */
public class HReaderProgress extends ProgressBar {

    /**
     * Sorted ascending, as obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    /**
     * Holds the text size and colour; anti-aliased so the label stays smooth at small sizes.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means only the bar is drawn.
     */
    private String text;

    public HReaderProgress(Context context, AttributeSet attrs) {
        // The horizontal style as the default style attribute gives a bar, not a spinner, without
        // a style in the layout.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Index i of the typed array matches ATTRS[i]: 0 is textSize, 1 is textColor, 2 is text.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Default size of 14sp, turned into pixels for the screen's density.
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textPaint.setTextSize(a.getDimension(0, defaultSize));
        textPaint.setColor(a.getColor(1, Color.BLACK));
        CharSequence initial = a.getText(2);
        text = initial == null ? null : initial.toString();
        a.recycle();
    }

    public void setText(String text) {
        this.text = text;
        // invalidate makes onDraw run again with the new text.
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Example: width 200 and text width 60 give x = 70.
        float x = (getWidth() - textPaint.measureText(text)) / 2;
        // Puts the text's visual middle on the view's middle. Example: height 40, ascent -28 and
        // descent 7 give a baseline of 20 + 10.5 = 30.5.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x, y, textPaint);
    }
}
