/*
 * Subclass constructors assign the protected width, height and background fields, and
 * setContentLayout copies them into the PopupWindow. Changing those fields later has no effect
 * until setContentLayout is called again. findViewByName resolves ids against the stored context
 * and searches the inflated content.
 */
package com.quaberio.yujian.reader.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * Base for the app's popups. A subclass sets width, height and background in its constructor and
 * then calls setContentLayout, which inflates the layout and applies those three values. The popup
 * is focusable, so the back key closes it, and a touch outside it closes it too.
 */
public class BasePopupWindow extends PopupWindow {

    protected Context context;
    protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Null leaves the popup without a background.
     */
    protected Drawable background;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setContentLayout(int layoutResId) {
        // Inflated without a parent, so layout_ attributes on the layout's root are not applied;
        // the popup's size comes from width and height instead.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(background);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Finds a view of the content layout by its id name.
     */
    public View findViewByName(String idName) {
        // getContentView is null until setContentLayout has run, so calling this earlier throws
        // NullPointerException.
        return getContentView().findViewById(ResourceUtils.getResourceId(context, "id", idName));
    }
}
