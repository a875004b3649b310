/*
 * Central place for the reader's look: it hands out two reusable full-page bitmaps kept in
 * BitmapLoader's cache, resolves day and night colors, icons and backgrounds by resource name
 * through ResourceUtils, paints the page background, and reads and writes the font style,
 * background index and page length preferences. Several lookups first ask
 * ReaderSettings.isNightMode and then pick the night or day variant, so their results follow that
 * setting on every call. The background index stored by setReaderBg is the value drawBackground
 * switches on. The font style stored by setFontStyle becomes a file path through fontStylePath,
 * which is the form loadTypeface compares against.
 */
package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bitmap.BitmapLoader;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.PathUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.Arrays;
import java.util.List;

public class ReaderStyle {
    public static final int FONT_SIZE_DECREASE = 0;
    public static final int FONT_SIZE_INCREASE = 1;

    /**
     * Each key names a single cache slot, so createCurrentPageBitmap and createNextPageBitmap keep
     * reusing the same two bitmaps instead of allocating one per page turn.
     */
    public static final String CUR_PAGE_BM_KEY = "CUR_PAGE_BM_";
    public static final String NEXT_PAGE_BM_KEY = "NEXT_PAGE_BM_";

    // 0 1 2 3  small medium large xlarge
    public static final int FONT_SIZE_SMALL = 0,
            FONT_SIZE_MEDIUM = 1,
            FONT_SIZE_LARGE = 2,
            FONT_SIZE_XLARGE = 3;
    public static final int TEXT_COLOR_INDEX_4 = 4,
            TEXT_COLOR_INDEX_5 = 5,
            TEXT_COLOR_INDEX_6 = 6,
            TEXT_COLOR_INDEX_7 = 7,
            TEXT_COLOR_INDEX_8 = 8;

    /**
     * Default font style name; loadTypeface treats the path built from it as the system default
     * font rather than as a file to open.
     */
    public static final String DEFAULT_FONT_STYLE = "font_default";
    //字体风格
    public static final String FONT_1 = "",
            FONT_2 = "",
            FONT_3 = "";

    public static final String PAGE_BG_KEY_PREFIX = "PAGE_BG_";
    // 阅读器背景
    private static final int DAY_BG_RES_ID = ResourceUtils.getResourceId(QReaderApplication.appContext, "drawable", "hreader_day_bg");
    /**
     * Like the day id above, this is resolved once in the static initializer when the class is
     * first loaded, so QReaderApplication.appContext must already be set before any ReaderStyle
     * member is touched.
     */
    private static final int NIGHT_BG_RES_ID = ResourceUtils.getResourceId(QReaderApplication.appContext, "drawable", "hreader_night_bg");

    /** 阅读器背景ID列表 */
    public static final List<Integer> BG_RES_IDS = Arrays.asList(
            DAY_BG_RES_ID,
            NIGHT_BG_RES_ID);

    /**
     * Returns the cached current-page bitmap and creates and caches a new RGB_565 one only when
     * none is cached or the cached one was recycled. A cached bitmap is returned as it is even if
     * mWidth and mHeight differ from its size, so the dimensions matter only on first creation or
     * after recycling. RGB_565 has no alpha and takes 2 bytes per pixel, so a 1080 x 1920 page
     * costs 1080 * 1920 * 2 = 4,147,200 bytes.
     */
    public static Bitmap createCurrentPageBitmap(int mWidth, int mHeight) {
        Bitmap currentPageBitmap = BitmapLoader.getCached(CUR_PAGE_BM_KEY);
        if(currentPageBitmap == null || currentPageBitmap.isRecycled()) {
            currentPageBitmap = Bitmap.createBitmap(
                    mWidth,
                    mHeight,
                    Bitmap.Config.RGB_565);
            BitmapLoader.cache(CUR_PAGE_BM_KEY, currentPageBitmap);
        }
        return currentPageBitmap;
    }

    /**
     * Same reuse rule as createCurrentPageBitmap, under its own key, so the current and next pages
     * never share one bitmap.
     */
    public static Bitmap createNextPageBitmap(int mWidth, int mHeight) {
        Bitmap nextPageBitmap = BitmapLoader.getCached(NEXT_PAGE_BM_KEY);
        if(nextPageBitmap == null || nextPageBitmap.isRecycled()) {
            nextPageBitmap = Bitmap.createBitmap(
                    mWidth,
                    mHeight,
                    Bitmap.Config.RGB_565);
            BitmapLoader.cache(NEXT_PAGE_BM_KEY, nextPageBitmap);
        }
        return nextPageBitmap;
    }

    /**
     * 内容文字颜色
     */
    public static int contentTextColor(int index) {
        // The color strings are read again from the hreader_content_text_color array on every
        // call. index must lie inside that array or an ArrayIndexOutOfBoundsException is thrown,
        // and an entry that Color.parseColor cannot read throws IllegalArgumentException.
        String[] mTextColorStrings = QReaderApplication.appContext
                .getResources()
                .getStringArray(ResourceUtils.getResourceId(QReaderApplication.appContext,
                        "array", "hreader_content_text_color"));
        String colorString = mTextColorStrings[index];
        LogUtils.logError("devTest", "content color index:" + index);
        LogUtils.logError("devTest", "content color String:" + colorString);
        int color = Color.parseColor(colorString);

        LogUtils.logError("devTest", "content color Int:" + color);
        return color;
    }

    /**
     * 阅读器字体大小图标的资源ID
     */
    public static int fontSizeIconRes(int gearIndex) {
        // Only FONT_SIZE_SMALL selects the jian icons. Every other gear index, including values
        // outside 0 to 3, falls into the else branch and gets the jia icons, and night mode picks
        // the _night drawable of either pair.
        boolean isNight = ReaderSettings.isNightMode();
        if (gearIndex == ReaderStyle.FONT_SIZE_SMALL) {
            return isNight ?
                    ResourceUtils.getResourceId(QReaderApplication.appContext,
                            "drawable", "border_reader_font_size_jian_night")
                    : ResourceUtils.getResourceId(QReaderApplication.appContext,
                    "drawable", "border_reader_font_size_jian");
        } else {
            return isNight ?
                    ResourceUtils.getResourceId(QReaderApplication.appContext,
                            "drawable", "border_reader_font_size_jia_night")
                    : ResourceUtils.getResourceId(QReaderApplication.appContext,
                    "drawable", "border_reader_font_size_jia");
        }
    }

    /**
     * Index 0 of read_pop_bac_color is used in day mode and index 1 at night, so the array needs
     * at least two entries. popTextColor and popLineColor follow the same rule with their own
     * arrays.
     */
    public static int popBackgroundColor() {
        int index = ReaderSettings.isNightMode() ? 1 : 0;
        return Color.parseColor(QReaderApplication.appContext
                .getResources()
                .getStringArray(ResourceUtils.getResourceId(
                        QReaderApplication.appContext, "array", "read_pop_bac_color"))[index]);
    }

    public static int popTextColor() {
        int index = ReaderSettings.isNightMode() ? 1 : 0;
        return Color.parseColor(QReaderApplication.appContext
                .getResources()
                .getStringArray(ResourceUtils.getResourceId(
                        QReaderApplication.appContext, "array", "read_pop_tv_color"))[index]);
    }

    public static int popLineColor() {
        int index = ReaderSettings.isNightMode() ? 1 : 0;
        return Color.parseColor(QReaderApplication.appContext
                .getResources()
                .getStringArray(ResourceUtils.getResourceId(
                        QReaderApplication.appContext, "array", "read_pop_line_color"))[index]);
    }

    /**
     * 顶部底部文字颜色
     */
    public static int topBottomTextColor(int index) {
        // Works like contentTextColor but reads hreader_topbottom_text_color, with the same bounds
        // and parse rules for index.
        String[] mTextColorStrings = QReaderApplication.appContext
                .getResources()
                .getStringArray(ResourceUtils.getResourceId(QReaderApplication.appContext,
                        "array", "hreader_topbottom_text_color"));
        String colorString = mTextColorStrings[index];
        LogUtils.logError("devTest", "topbottom color index:" + index);
        LogUtils.logError("devTest", "topbottom color String:" + colorString);
        int color = Color.parseColor(colorString);
        LogUtils.logError("devTest", "topbottom color Int:" + color);
        return color;
    }

    /**
     * 背景资源ID
     */
    public static int bgResId(int index) {
        // BG_RES_IDS has exactly two entries, the day id at 0 and the night id at 1, so any other
        // index throws IndexOutOfBoundsException.
        return BG_RES_IDS.get(index);
    }

    /**
     * 绘制背景,包括白天黑夜模式下的背景或夜间模式下的纯色背景
     */
    public static void drawBackground(Activity activity, Canvas canvas) {
        int width = DeviceInfo.getScreenWidth(QReaderApplication.appContext);
        int height = DeviceInfo.getScreenHeight(QReaderApplication.appContext);
        boolean isNight = ReaderSettings.isNightMode();

        // A new blank screen-sized RGB_565 bitmap is allocated and drawn on every call. The
        // drawColor that follows in each branch paints the whole canvas over it, so the final
        // pixels come from the chosen color.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Night mode ignores the stored background index and always fills the canvas with black.
        if (isNight) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawColor(Color.BLACK);
        } else {
            // Day mode switches on the index saved by setReaderBg, which defaults to 0; case 0
            // uses the read_bac_default color. An index outside 0 to 8 matches no case and leaves
            // the canvas untouched.
            switch (getReaderBg()) {
                case 0: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_bac_default");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }

                break;
                case 1: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 2: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 3: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 4: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 5: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 6: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 7: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
                case 8: {
                    int colorResId = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "");

                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawColor(activity.getResources().getColor(colorResId));
                }
                break;
            }
        }
    }

    /**
     * 获取当前字体风格
     */
    public static String getFontStyle() {
        // Returns the saved value or, when nothing was saved, the bare style name
        // DEFAULT_FONT_STYLE, which still has to pass through fontStylePath to become a path.
        String fontPath = PrefUtils.getString("qr_font_style", DEFAULT_FONT_STYLE);
        LogUtils.logError("devTest", "fontPath:" + fontPath);
        return fontPath;
    }

    /**
     * Writes the same qr_font_style key that getFontStyle reads.
     */
    public static void setFontStyle(String fontStyle) {
        LogUtils.logError("devTest", "fontStyle:" + fontStyle);
        PrefUtils.putString2("qr_font_style", fontStyle);
    }

    /** 加载字体风格 */
    public static Typeface loadTypeface(String fontPath) {
        // Returns Typeface.DEFAULT when fontPath equals the path fontStylePath builds for
        // DEFAULT_FONT_STYLE, and otherwise loads the font file at fontPath. Any exception, such
        // as one from a missing or unreadable file, is caught and also falls back to
        // Typeface.DEFAULT.
        Typeface typeface = Typeface.DEFAULT;
        try {
            typeface = fontStylePath(DEFAULT_FONT_STYLE).equals(fontPath)
                    ? Typeface.DEFAULT
                    : Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
            e.printStackTrace();
        }
        return typeface;
    }

    public static String fontStylePath(String fontStyle) {
        // Plain concatenation with no separator added, so PathUtils.getFontDir must return a
        // directory ending in a separator. For font_default the result is that directory followed
        // directly by font_default.
        String result = PathUtils.getFontDir() + fontStyle;
        LogUtils.logError("dev", "fontStylePath:" + result);
        return result;
    }

    public static void setReaderBg(int bg) {
        // Stores the background index that drawBackground switches on in day mode.
        PrefUtils.putInt2("qr_reader_bg", bg);
    }

    public static int getReaderBg() {
        // Defaults to 0, the read_bac_default case in drawBackground.
        return PrefUtils.getInt("qr_reader_bg", 0);
    }

    public static void setPageMaxLength(int length) {
        LogUtils.logError("devTest", "pageMaxLength:" + length);
        PrefUtils.putInt2("qr_font_page_max_length", length);
    }

    public static int getPageMaxLength() {
        // Defaults to 540 when setPageMaxLength has never stored a value.
        int length = PrefUtils.getInt("qr_font_page_max_length", 540);
        LogUtils.logError("devTest", "pageMaxLength:" + length);
        return length;
    }
}
