/*
 * Drives the reader's bottom and top menus through the menu key and tab clicks, then checks the
 * effect of each setting. The checks read ReaderSettings, AppPreferences, the window attributes,
 * the pager's fields and the cached bitmap of the current page. Each popup is read right after the
 * click that opens it, through the application's latest popup window. Views are found by their
 * resource name through find, which ReportErrorActivityTest also uses. Expected page colours go
 * through the same RGB_565 conversion as the page bitmap, so rounding cannot make equal colours
 * differ.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bitmap.BitmapLoader;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.dialog.ReaderTypeDialog;
import com.quaberio.yujian.reader.newread.page.ReadBgAdapter;
import com.quaberio.yujian.reader.newread.page.page.PageMode;
import com.quaberio.yujian.reader.newread.page.page.PageStyle;
import com.quaberio.yujian.reader.utils.DensityUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.HReaderProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The reader's menus and settings, on books of the stub server: book 1 (chapter 2 is two pages at
 * the default font), book 4 (chapter 3 paid, bought here by auto-buy) and book 2 (chapter 3 paid,
 * never bought).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    /**
     * Each menu or tab opens a new popup, so callers must read this right after the click that
     * opened the one they want.
     */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String id) {
        return (T) root.findViewById(ResourceUtils.getResourceId(root.getContext(), "id", id));
    }

    /** The menu key shows the top and bottom menus; returns the bottom one. */
    private static View menu(HReaderBookActivity reader) {
        // Only a key-down is sent; repeating it is how the tests close the menus again.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return latestPopup();
    }

    /** A tab of the bottom menu, and the popup it opens. */
    private static View openTab(HReaderBookActivity reader, String tab) {
        find(menu(reader), tab).performClick();
        return latestPopup();
    }

    private static HReaderBookActivity readOnToChapter2() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        // A tap in the right third turns past the last page of chapter 1, and the wait covers
        // loading chapter 2.
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        return reader;
    }

    private static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class of the owner, so this finds no fields
        // inherited from a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The colour a page bitmap (RGB_565) holds for that colour. */
    private static int asPagePixel(int color) {
        // RGB_565 keeps fewer bits per channel, so a colour is only comparable to a page pixel
        // after the same round trip through a one-pixel bitmap.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        b.eraseColor(color);
        return b.getPixel(0, 0);
    }

    private static int pagePixel() {
        // Samples the pixel at (2, 2) of the cached current-page bitmap; the tests compare it
        // against background colours.
        return BitmapLoader.getCached(ReaderStyle.CUR_PAGE_BM_KEY).getPixel(2, 2);
    }

    @Test
    public void fontSizeButtonsStepTheSizeStoreItAndRepaginate() {
        HReaderBookActivity reader = readOnToChapter2();
        BookPager pager = ReaderFlow.pager(reader);
        // The start of the last page moves when repagination at a new size changes where the pages
        // break.
        int lastPage = pager.getLastPageStart();
        int size = ReaderSettings.getFontSize();
        View setting = openTab(reader, "tab_fontsize");
        TextView shown = find(setting, "hreader_tv_font_size");
        assertEquals("" + size, shown.getText().toString());

        find(setting, "ivb_hreader_font_jia").performClick();
        // Each button steps the size by 2: one increase and two decreases end at size - 2.
        assertEquals(size + 2, ReaderSettings.getFontSize());
        assertEquals("" + (size + 2), shown.getText().toString());
        assertNotEquals(lastPage, pager.getLastPageStart());
        find(setting, "ivb_hreader_font_jian").performClick();
        find(setting, "ivb_hreader_font_jian").performClick();
        assertEquals(size - 2, ReaderSettings.getFontSize());
    }

    @Test
    public void fontSizeStopsAtItsBoundsAndAnUnsetSizeStepsFromSp20() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        View setting = openTab(reader, "tab_fontsize");
        // Each bound is stored first and then pushed past: at sp40 an increase leaves the size
        // unchanged, and at sp14 a decrease does too.
        ReaderSettings.setFontSize(DensityUtils.getSp40());
        find(setting, "ivb_hreader_font_jia").performClick();
        assertEquals(DensityUtils.getSp40(), ReaderSettings.getFontSize());
        ReaderSettings.setFontSize(DensityUtils.getSp14());
        find(setting, "ivb_hreader_font_jian").performClick();
        assertEquals(DensityUtils.getSp14(), ReaderSettings.getFontSize());
        // A size of 0 counts as unset, so a decrease steps from sp20 and stores sp20 - 2.
        ReaderSettings.setFontSize(0);
        find(setting, "ivb_hreader_font_jian").performClick();
        assertEquals(DensityUtils.getSp20() - 2, ReaderSettings.getFontSize());
    }

    @Test
    public void aMissingTypefaceIsDownloadedWithItsProgressThenUsed() throws Exception {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        find(openTab(reader, "tab_fontsize"), "tv_font_style").performClick();
        HReaderProgress black = find(latestPopup(), "pb_black");
        assertEquals("下载", get(black, "text"));
        File font = new File(ReaderStyle.fontStylePath("fs_balck.ttf"));
        // The font file must be absent first, so the control offers a download.
        assertFalse(font.exists());

        black.performClick();
        // The download is registered under its URL as soon as the click returns, and the wait then
        // lasts until the file exists and the entry is gone.
        assertTrue(FontDownloader.isDownloading("http://fonts.example/app/ydzt001.apk"));
        Await.until(() -> font.isFile() && !FontDownloader.isDownloading("http://fonts.example/app/ydzt001.apk"));
        Await.until(() -> "使用".equals(label(black)));
        try (InputStream served = getClass().getResourceAsStream("/com/quaberio/yujian/stubserver/font.ttf")) {
            // Matching the length of the server's font resource shows the whole file was written.
            assertEquals(served.readAllBytes().length, font.length());
        }

        // The same control, clicked again after the download, applies the font: the stored style
        // name and the pager's text paint both change.
        black.performClick();
        assertEquals("fs_balck.ttf", ReaderStyle.getFontStyle());
        Paint text = (Paint) get(ReaderFlow.pager(reader), "textPaint");
        assertNotSame(Typeface.DEFAULT, text.getTypeface());
    }

    /**
     * Wraps get so it can be called inside an Await.until lambda, which cannot throw checked
     * exceptions.
     */
    private static Object label(HReaderProgress progress) {
        try {
            return get(progress, "text");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void nightModeRecoloursPageAndMenusAndTheDefaultSwatchBringsTheDayBack() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        int dayMenu = ReaderStyle.popBackgroundColor();
        View menu = menu(reader);
        TextView dayNight = find(menu, "iv_read_mode");
        assertEquals("☾", dayNight.getText().toString());
        dayNight.performClick();
        // Runs the main looper's work posted within the next 400 ms before the page and menu
        // colours are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue(ReaderSettings.isNightMode());
        assertEquals("☀", dayNight.getText().toString());
        // In night mode the page background renders black.
        assertEquals(asPagePixel(Color.BLACK), pagePixel());
        int nightMenu = ((ColorDrawable) find(menu, "llBac").getBackground()).getColor();
        assertNotEquals(dayMenu, nightMenu);
        // popBackgroundColor follows the current mode, so it now returns the night colour that the
        // open menu already shows.
        assertEquals(ReaderStyle.popBackgroundColor(), nightMenu);

        find(menu, "tab_fontsize").performClick();
        View setting = latestPopup();
        assertEquals(nightMenu, ((ColorDrawable) find(setting, "llBac").getBackground()).getColor());
        // The default swatch turns night mode off, stores background 0 and repaints both the page
        // and the open popup in day colours.
        find(setting, "vb_default").performClick();
        assertFalse(ReaderSettings.isNightMode());
        assertEquals(0, ReaderStyle.getReaderBg());
        assertTrue(find(setting, "vb_default").isSelected());
        assertEquals(asPagePixel(reader.fColor("read_bac_default")), pagePixel());
        assertEquals(dayMenu, ((ColorDrawable) find(setting, "llBac").getBackground()).getColor());
    }

    @Test
    public void brightnessBarAndFollowSystemSetTheWindowAndOtherScreensApplyIt() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        View light = openTab(reader, "tab_light");
        Switch follow = find(light, "switch_follow_setting_light");
        assertTrue(follow.isChecked());

        SeekBar bar = find(light, "seekbar_screen_light");
        // The bar must be laid out before the touch, or its midpoint would be at 0, 0.
        Await.until(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // A tap at the bar's midpoint sets some level inside the 0–255 range; only the strict
        // bounds and agreement with the bar's progress are asserted.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        int level = AppPreferences.getScreenLight(reader);
        assertTrue(level > 0 && level < 255 && level == bar.getProgress());
        assertFalse(follow.isChecked() || AppPreferences.isFollowSettingLight());
        // Brightness goes to the window as a fraction: for example a level of 127 gives about
        // 0.498.
        assertEquals(level / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        ReaderFlow.Host other = Robolectric.buildActivity(ReaderFlow.Host.class).setup().get();
        // A screen created afterwards applies the stored level when it is set up.
        assertEquals(level / 255f, other.getWindow().getAttributes().screenBrightness, 0.001f);

        find(light, "llSystem").performClick();
        assertTrue(follow.isChecked() && AppPreferences.isFollowSettingLight());
        // BRIGHTNESS_OVERRIDE_NONE leaves the screen at the system brightness; the delta of 0
        // demands an exact match.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void pageModeDialogStoresTheModeTheTurnsFollowItAndTheBackgroundListPicksAStyle() {
        // Night mode is set before the reader opens so the final background pick can be seen to
        // clear it.
        ReaderSettings.setNightMode(true);
        HReaderBookActivity reader = readOnToChapter2();
        PageTurnView page = (PageTurnView) ReaderFlow.field(reader, "readerView");
        find(openTab(reader, "tab_fontsize"), "tv_page_mode").performClick();
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog instanceof ReaderTypeDialog && dialog.isShowing());
        ListView modes = find(dialog.getContentView(), "lv");
        // The stored mode (cover by default) is the checked row.
        assertEquals(View.VISIBLE, find(modes.getAdapter().getView(2, null, modes), "read_bg_iv_checked").getVisibility());
        assertEquals(View.GONE, find(modes.getAdapter().getView(0, null, modes), "read_bg_iv_checked").getVisibility());

        modes.performItemClick(null, 0, 0);
        assertEquals(PageMode.NONE, ReaderSettings.getPageMode());
        assertFalse(dialog.isShowing());
        String first = ReaderFlow.pager(reader).getFirstLine();
        ReaderFlow.tap(reader, 0.9f);
        assertNotEquals(first, ReaderFlow.pager(reader).getFirstLine());
        // Mode NONE turns with no animation, so the scroll is already finished when the tap
        // returns.
        assertTrue(page.isScrollFinished());

        reader.setPageMode(PageMode.SIMULATION);
        ReaderFlow.tap(reader, 0.1f);
        assertEquals(first, ReaderFlow.pager(reader).getFirstLine());
        // The same kind of tap in simulation mode goes back to the first page and leaves the turn
        // animation still running.
        assertFalse(page.isScrollFinished());

        // A background picked in ReadBgAdapter reaches the reader as a PageStyle.
        assertEquals(PageStyle.BG_1, ReaderSettings.getPageStyle());
        // The adapter gets one drawable and the reader as its receiver; the mode list is passed
        // only as a parent view for inflation.
        ReadBgAdapter backgrounds = new ReadBgAdapter(reader, new Drawable[] {new ColorDrawable(reader.fColor("read_bac_default"))}, reader);
        View cell = backgrounds.getView(0, null, modes);
        cell.performClick();
        assertEquals(PageStyle.BG_DEFAULT, ReaderSettings.getPageStyle());
        assertFalse(ReaderSettings.isNightMode());
        // Getting the cell again through convertView shows the picked swatch as selected.
        assertTrue(find(backgrounds.getView(0, cell, modes), "read_bg_view").isSelected());
    }

    @Test
    public void autoBuyIsStoredAndThePayCheckBuysTheNextPaidChapter() throws Exception {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("4", "逆风而行");
        menu(reader);
        // The top menu is read through the reader's field because the latest popup is the bottom
        // menu.
        View top = (View) ReaderFlow.field(reader, "topMenuView");
        find(top, "llAutoBuy").performClick();
        assertTrue(((Switch) find(top, "swAutoBuy")).isChecked());
        assertTrue(AppPreferences.isAutoBuy());
        // A second menu key press, so the taps below reach the page and not the menus.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 3);
        // Chapter 3 of book 4 is paid, so its text can only show here because auto-buy bought it;
        // the server's held purchases record book 4, chapter 3.
        assertTrue(ReaderFlow.pager(reader).getFirstLine().startsWith("第一笔订单"));
        assertTrue(Await.held("purchases").toString().contains("\"4\":[3]"));
    }
}
