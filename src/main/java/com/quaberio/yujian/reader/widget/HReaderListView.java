/*
 * A ListView whose measure pass asks for an unbounded height, so the list is as tall as all its
 * rows together.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that takes the full height of all its rows, for use inside a scroll view (which would
 * otherwise give it the height of one row). It does not scroll itself.
 */
public class HReaderListView extends ListView {

    public HReaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, as AT_MOST: the list measures all its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged; only the height limit is replaced, so the
        // measured height is the sum of all rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
