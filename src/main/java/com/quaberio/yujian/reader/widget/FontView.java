/*
 * A TextView that sets the icon-font typeface from the assets folder in its constructor, so any
 * text it shows is drawn in that font.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with the app's icon font, so a string resource holding an icon's
 * code point shows the icon. The font is the asset FONT_ASSET (src/main/assets).
 */
public class FontView extends TextView {

    /**
     * Resolved against the assets root; createFromAsset throws a RuntimeException when the file is
     * absent, so the view then fails to inflate.
     */
    public static final String FONT_ASSET = "iconfont.ttf";

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The framework keeps asset typefaces in its own cache, so each view reuses one instance.
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_ASSET));
    }
}
