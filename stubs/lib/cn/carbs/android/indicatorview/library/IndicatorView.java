/*
 * Stand-in for cn.carbs.android.indicatorview.library.IndicatorView (cn.carbs.android:IndicatorView,
 * not served by any registry). Written from this app's calls; holds only the member the app uses
 * (setViewPager). Its tab labels and look come from framework attributes in the layout:
 * android:entries (a string-array of labels), android:textSize, android:textColor (a colour, or a
 * colour state list whose state_selected colour marks the current tab and its underline).
 */
package cn.carbs.android.indicatorview.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal-width tab labels over a ViewPager, with an underline under the current tab that
 * follows the pager's scrolling. Tapping a label pages to its tab.
 */
public class IndicatorView extends View {

    /**
     * Sorted ascending, as obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.entries};
    private static final int[] SELECTED = {android.R.attr.state_selected};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence[] labels;
    private final ColorStateList textColors;
    private final float lineHeight;

    private ViewPager viewPager;
    private int selected;
    /**
     * The pager's position while scrolling, as a fraction: 0.5 is halfway from tab 0 to tab 1.
     */
    private float scrollPosition;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics())));
        ColorStateList colors = a.getColorStateList(1);
        textColors = colors != null ? colors : ColorStateList.valueOf(Color.BLACK);
        CharSequence[] entries = a.getTextArray(2);
        labels = entries != null ? entries : new CharSequence[0];
        a.recycle();
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        selected = pager.getCurrentItem();
        scrollPosition = selected;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollPosition = selected;
                    invalidate();
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (labels.length == 0) {
            return;
        }
        float cellWidth = (float) getWidth() / labels.length;
        int normal = textColors.getDefaultColor();
        int highlight = textColors.getColorForState(SELECTED, normal);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].toString();
            paint.setColor(i == selected ? highlight : normal);
            canvas.drawText(label, cellWidth * i + (cellWidth - paint.measureText(label)) / 2, baseline, paint);
        }
        // The underline is a third of a tab wide, centred under the (scrolling) current tab.
        float lineLeft = cellWidth * scrollPosition + cellWidth / 3;
        paint.setColor(highlight);
        canvas.drawRect(lineLeft, getHeight() - lineHeight, lineLeft + cellWidth / 3, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && labels.length > 0 && viewPager != null) {
            int index = (int) (event.getX() / ((float) getWidth() / labels.length));
            if (index >= 0 && index < labels.length) {
                viewPager.setCurrentItem(index);
            }
            performClick();
        }
        return true;
    }
}
