/*
 * Exercises the book reader end to end against the stub server with real text measurement. It
 * covers opening from the book page and turning pages and chapters by tap, swipe and volume keys,
 * then saving and restoring the reading position. It also covers the menu's previous-chapter
 * button and seek bar, the chapter drawer and its sort, a reader with no chapter list, an unbought
 * chapter, and a second book arriving by new intent. ReaderFlow drives taps and swipes, reads the
 * pager and turns recorded start intents into activities. cached checks the on-disk chapter cache
 * that the reader fills as it downloads ahead.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.home.page.BookReaderLauncher;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.bookstore.QRPurchaseWebActivity;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.utils.PathUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Mostly book 1 of the stub server: chapters 1 and 2 free (chapter 2 is two pages long at the
 * default screen and font), 3 bought. Real text measuring, so that pages break as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HReaderBookActivityTest {

    /**
     * True when the chapter's text file exists at its cache path; the int chapter id is turned
     * into the string the path helper takes.
     */
    private static boolean cached(String bookId, int chapId) {
        return new File(ChapterCacheUtils.chapterFilePath(bookId, "" + chapId)).isFile();
    }

    /** Reads book 1 from its book page and turns on into chapter 2, which is downloaded on the way. */
    private static HReaderBookActivity readOnToChapter2() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        // Chapter 1 is one page, so a forward tap at 90% of the width leaves it for chapter 2.
        ReaderFlow.tap(reader, 0.9f);
        // Chapter 2 is downloaded before it opens, so the chapter id changes asynchronously.
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        return reader;
    }

    @Test
    public void readOnTheBookPageFetchesTheListAndTheFirstChapterAndDrawsIt() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        assertEquals(1, ReaderFlow.chapterId(reader));
        // The four-entry chapter list is saved to the cache along with chapter 1's text.
        assertEquals(4, ChapterCacheUtils.loadChapterList("1").getChapterinfos().size());
        assertTrue(cached("1", 1));
        assertTrue(ReaderFlow.pager(reader).getFirstLine().startsWith("山村少年沈墨"));
        // The book record keeps 4, the last chapter id from the fetched list.
        assertEquals(4, BookDao.getBook("1").mChapIdlast);
    }

    @Test
    public void tapsSwipesAndVolumeKeysTurnPagesAndChapters() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        ReaderFlow.tap(reader, 0.1f);
        // A back tap at 10% of the width on the first page of chapter 1 only shows a toast, since
        // there is nothing earlier.
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());

        // Chapter 1 is one page: its end opens chapter 2, downloaded first; chapter 3 (bought)
        // is fetched ahead.
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        BookPager pager = ReaderFlow.pager(reader);
        String page1 = pager.getFirstLine();
        assertTrue(page1.startsWith("青云山"));
        // Chapter 3 is downloaded ahead in the background, so the test waits for its file before
        // relying on it below.
        Await.until(() -> cached("1", 3));

        ReaderFlow.tap(reader, 0.9f);
        String page2 = pager.getFirstLine();
        // getBufBegin is the text offset of the page shown; a value above 0 means the second page
        // of chapter 2.
        assertTrue(pager.getBufBegin() > 0);
        // Volume up goes back a page, a right-to-left swipe forward, a left-to-right swipe back
        // and volume down forward, each checked against the two saved first lines.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(page1, pager.getFirstLine());
        ReaderFlow.swipe(reader, 0.8f, 0.2f);
        assertEquals(page2, pager.getFirstLine());
        ReaderFlow.swipe(reader, 0.2f, 0.8f);
        assertEquals(page1, pager.getFirstLine());
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(page2, pager.getFirstLine());

        // The end of chapter 2 opens the cached chapter 3 at once; its start goes back to the
        // last page of chapter 2.
        ReaderFlow.tap(reader, 0.9f);
        assertEquals(3, ReaderFlow.chapterId(reader));
        assertTrue(pager.getFirstLine().startsWith("三年后"));
        ReaderFlow.tap(reader, 0.1f);
        assertEquals(2, ReaderFlow.chapterId(reader));
        assertEquals(page2, pager.getFirstLine());
    }

    @Test
    public void leavingSavesThePositionAndTheShelfReopensThere() {
        HReaderBookActivity reader = readOnToChapter2();
        ReaderFlow.tap(reader, 0.9f);
        BookPager pager = ReaderFlow.pager(reader);
        // The offset and first line are saved before leaving, so the reopened reader can be
        // compared with them.
        int offset = pager.getBufBegin();
        String line = pager.getFirstLine();
        // Back finishes the reader, and ReaderFlow.leave takes it through leaving before the
        // stored position is read.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
        ReaderFlow.leave(reader);

        QReaderBookLastRead last = LastReadDao.getLastReadByBook("1");
        assertEquals(2, last.mChapId);
        // The stored offset is the buffer start of chapter 2's second page.
        assertEquals(offset, last.mLastOffSet);
        // A shelf book (and the continue card) opens through BookReaderLauncher.openBook.
        ReaderFlow.Host shelf = ReaderFlow.host();
        BookReaderLauncher.openBook(shelf, BookDao.getBook("1"));
        Intent intent = ReaderFlow.started(shelf, HReaderBookActivity.class);
        // The launcher passes the saved chapter, and the matching first line below shows that the
        // offset was restored too.
        assertEquals(2, intent.getIntExtra("chapterid", 0));
        HReaderBookActivity again = ReaderFlow.reader(intent);
        assertEquals(line, ReaderFlow.pager(again).getFirstLine());
    }

    @Test
    public void theMenusPreviousChapterPagesThatChapterAndTheDrawerJumps() {
        HReaderBookActivity reader = readOnToChapter2();
        BookPager pager = ReaderFlow.pager(reader);
        // getLastPageStart is the offset where a chapter's last page begins; chapter 2 has two
        // pages, so the value is above 0.
        int chapter2LastPage = pager.getLastPageStart();
        assertTrue(chapter2LastPage > 0);
        Await.until(() -> cached("1", 3));
        // The first press goes to chapter 2's last page and the second into the cached chapter 3,
        // which is a single page, so its last page starts at 0.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, ReaderFlow.chapterId(reader));
        assertEquals(0, pager.getLastPageStart());

        // 上一章 in the bottom menu opens chapter 2 with its own page table, not chapter 3's.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(ResourceUtils.getResourceId(reader, "id", "tv_pre")).performClick();
        assertEquals(2, ReaderFlow.chapterId(reader));
        assertTrue(pager.getFirstLine().startsWith("青云山"));
        // Matching the value saved earlier shows that the page offsets were measured from chapter
        // 2's text again.
        assertEquals(chapter2LastPage, pager.getLastPageStart());

        // The seek bar's start is chapter 1.
        seekToStart(reader, menu);

        // The drawer lists the chapters, sorts them the other way, and opens the one tapped.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(ResourceUtils.getResourceId(reader, "id", "tab_directory")).performClick();
        Await.until(() -> true);
        ListView list = reader.fView("listview");
        reader.fView("iv_chapter_sort").performClick();
        // After one sort click the drawer shows ↓ and lists chapters newest first, so index 1 is
        // 第三章.
        assertEquals("↓", ((TextView) reader.fView("iv_chapter_sort")).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第三章 剑鸣", ((TextView) row.findViewById(ResourceUtils.getResourceId(reader, "id", "chapter_id"))).getText().toString());
        list.performItemClick(row, 1, 1);
        // Tapping a drawer row starts the reader again on that chapter.
        assertEquals(3, ReaderFlow.started(reader, HReaderBookActivity.class).getIntExtra("chapterid", 0));
        // The sort orders the drawer alone: the seek bar's start is still chapter 1.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        seekToStart(reader, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static void seekToStart(HReaderBookActivity reader, View menu) {
        View seek = menu.findViewById(ResourceUtils.getResourceId(reader, "id", "sb_progress"));
        // The seek bar needs a laid-out width before a touch can map to a position.
        Await.until(() -> seek.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // The down and up touches land at x = 2 pixels, at the bar's vertical middle, which puts
        // the thumb at the start; the up comes 50 ms later to complete the gesture.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, seek.getHeight() / 2f, 0));
        // Releasing at the start starts the reader on chapter 1.
        assertEquals(1, ReaderFlow.started(reader, HReaderBookActivity.class).getIntExtra("chapterid", 0));
    }

    @Test
    public void aReaderWithoutBookInfoOrCachedListOpensAndSaysTheUncachedNextChapterIsMissing() {
        ReaderFlow.readFromBookPage("1", "星河剑尊");
        // Deleting the saved chapter list after a first read leaves chapter 1 cached with no list;
        // the delete has to succeed for this case to be covered.
        assertTrue(new File(PathUtils.getBookChapterInfoPath("1")).delete());
        ReaderFlow.Host host = ReaderFlow.host();
        // With null book info, the reader opens chapter 1 from the cache alone.
        HReaderBookActivity.startReader(host, null, "1", 1, "第一章", 0);
        HReaderBookActivity reader = ReaderFlow.reader(ReaderFlow.started(host, HReaderBookActivity.class));
        assertTrue(ReaderFlow.pager(reader).getFirstLine().startsWith("山村少年沈墨"));
        ReaderFlow.tap(reader, 0.9f);
        // Without a list the reader cannot reach chapter 2, so it stays on chapter 1 and shows the
        // message dialog.
        assertEquals(1, ReaderFlow.chapterId(reader));
        TextView message = ShadowDialog.getLatestDialog().findViewById(reader.fID("hreader_tv_show_msg"));
        assertEquals("章节找不到啦", message.getText().toString());
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ((View) ReaderFlow.field(reader, "topMenuView")).findViewById(reader.fID("fvError")).performClick();
        // The error report carries the chapter shown, 1, as chaptId.
        assertEquals(1, ReaderFlow.started(reader, ReportErrorActivity.class).getIntExtra("chaptId", 0));
    }

    @Test
    public void aChapterNotBoughtOpensItsPurchasePage() {
        // Book 3: chapters 1 and 2 free, 3 not bought (left alone by the prefetch).
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("3", "长街灯火");
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        ReaderFlow.tap(reader, 0.9f);
        // Paging past chapter 2 into unbought chapter 3 starts the purchase web page for book 3,
        // chapter 3.
        Intent intent = ReaderFlow.started(reader, QRPurchaseWebActivity.class);
        assertEquals(WebUrls.buildBookOrderUrl("3", "3"), intent.getStringExtra("url"));
        assertEquals("本章需购买后阅读", ShadowToast.getTextOfLatestToast());
        // The reader stays on chapter 2, and nothing for chapter 3 is cached.
        assertEquals(2, ReaderFlow.chapterId(reader));
        assertFalse(cached("3", 3));
    }

    @Test
    public void anotherBookOpenedInTheReaderShowsItsOwnCachedChaptersInTheDrawer() {
        HReaderBookActivity reader = readOnToChapter2();
        // Book 1's chapter 3 must be cached before the book changes, so the drawer check below can
        // tell the two books' caches apart.
        Await.until(() -> cached("1", 3));
        BookInfoActivity page = ReaderFlow.bookPage("3", "长街灯火");
        page.fView("tvRead").performClick();
        // The reader is singleTask: another book comes to the open reader as a new intent.
        reader.onNewIntent(ReaderFlow.started(page, HReaderBookActivity.class));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(ResourceUtils.getResourceId(reader, "id", "tab_directory")).performClick();
        // The drawer slides open over the frames drawn meanwhile.
        View decor = reader.getWindow().getDecorView();
        // An offscreen canvas the size of the window receives each frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 20 ms give the drawer 800 ms of animation, drawing each frame as the
        // screen would.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(frame);
        }
        // Book 3's chapter 3 (not bought) is not cached, though book 1's is.
        ListView list = reader.fView("listview");
        TextView name = list.getAdapter().getView(2, null, list).findViewById(ResourceUtils.getResourceId(reader, "id", "chapter_id"));
        assertEquals("第三章 雨夜", name.getText().toString());
        // The name's colour is compared with the app's per54Black colour resource, the one this
        // uncached row is expected to use.
        assertEquals(reader.fColor("per54Black"), name.getCurrentTextColor());
    }
}
