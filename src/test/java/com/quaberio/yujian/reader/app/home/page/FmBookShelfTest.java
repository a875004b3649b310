/*
 * Tests the shelf page of the home screen. Books go into BookDao, and last-read records into
 * LastReadDao, before start() launches the screen; the tests then read, tap and long-press grid
 * cells and check what was started, stored or deleted. home and grid are set only by start(), so
 * every helper that uses them must run after it. store writes a book with mExtR1 holding the
 * chapter count it knew, which the shelf compares with the server's count.
 */
package com.quaberio.yujian.reader.app.home.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.home.page.mall.MallFragment;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FmBookShelfTest {
    /**
     * Null until start() runs.
     */
    private QReaderHomeActivity home;
    private GridView grid;

    @Test
    public void shelfListsStoredBooksMarksUpdatesAndEndsWithTheAddTile() {
        // The server's book 1 has 4 chapters and book 2 has 3.
        store("1", "星河剑尊", 2, 2000);
        store("2", "荒原行者", 3, 1000);
        start();
        // Three children are two books plus the add tile. Book 1 was stored knowing 2 chapters
        // while the server has 4, so its update mark shows; book 2 knew 3 of 3, so its mark stays
        // hidden.
        Await.until(() -> grid.getChildCount() == 3 && view(0, "tvUpdata").getVisibility() == View.VISIBLE);

        assertEquals("星河剑尊", ((TextView) view(0, "tvBookName")).getText().toString());
        assertEquals("荒原行者", ((TextView) view(1, "tvBookName")).getText().toString());
        assertEquals(View.GONE, view(1, "tvUpdata").getVisibility());
        // The refresh writes the server's count back, so book 1's mExtR1 goes from 2 to 4.
        assertEquals("4", BookDao.getBook("1").mExtR1);
        // The last cell hides the book layout and shows only the add tile.
        assertEquals(View.GONE, view(2, "rlBook").getVisibility());
        assertEquals(View.VISIBLE, view(2, "rlAddBook").getVisibility());

        // The tile switches to the mall. Tasks run one by one, so the mall's pager (its pages are
        // tested in MallPageFragmentTest) is not laid out.
        view(2, "rlAddBook").performClick();
        // Runs one task at a time and flushes fragment transactions after each, until the first
        // unhidden fragment is the mall.
        while (!(shown() instanceof MallFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            home.getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void pullToRefreshAndTheShelfBroadcastReload() {
        start();
        // getCount counts adapter items, so 1 means only the add tile while no book is stored.
        Await.until(() -> grid.getCount() == 1);

        // Stored after start so that only a reload can show it; autoRefresh goes through the
        // pull-to-refresh path.
        store("3", "长街灯火", 3, 1000);
        ((SmartRefreshLayout) home.fView("srl")).autoRefresh();
        Await.until(() -> grid.getCount() == 2);

        store("4", "逆风而行", 3, 2000);
        // The action is the package name followed by the receiver's INTENT_ACTION suffix.
        home.sendBroadcast(new Intent(home.getPackageName() + FmBookShelf.BookShelfBoradCastReceiver.INTENT_ACTION));
        Await.until(() -> grid.getCount() == 3);
        // Book 4, opened at 2000, comes before book 3, opened at 1000, so the reload lists the
        // latest-opened book first.
        assertEquals("逆风而行", ((QReaderBookInfo) grid.getAdapter().getItem(0)).mBookName);
    }

    @Test
    public void continueCardAndABookOpenTheLastReadChapter() {
        store("1", "星河剑尊", 4, 1000);
        // Last read at chapter 2, offset 10; the reader intent must carry both.
        LastReadDao.saveLastRead("1", ChapterCacheUtils.chapterFilePath("1", "2"), "第二章", 2, 10);
        start();
        Await.until(() -> home.fView("rlReadLately").getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        assertEquals("星河剑尊", ((TextView) home.fView("tvReadingName")).getText().toString());
        // Progress is the last-read chapter over the stored chapter count: 2 of 4.
        assertEquals("2/4", ((TextView) home.fView("tvReadingProgress")).getText().toString());
        assertEquals(View.GONE, home.fView("rlReadNone").getVisibility());

        // First the chapter list and chapter come from the server, then from the cache.
        home.fView("llReading").performClick();
        assertOpensReaderAtChapter2();
        // The grid cell must open the same chapter and offset as the continue card.
        view(0, "rlBook").performClick();
        assertOpensReaderAtChapter2();
    }

    @Test
    public void longPressDeletesTheBookItsLastReadAndItsFilesWithoutOpeningIt() throws Exception {
        store("1", "星河剑尊", 4, 1000);
        LastReadDao.saveLastRead("1", ChapterCacheUtils.chapterFilePath("1", "1"), "第一章", 1, 0);
        File cached = new File(ChapterCacheUtils.chapterFilePath("1", "1"));
        // A cached chapter file is created so the delete can be seen removing it, and
        // setDeleteBookRes(true) turns on deleting a book's files.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        AppPreferences.setDeleteBookRes(true);
        start();
        Await.until(() -> grid.getChildCount() == 2);

        // The long press is consumed: a press that isn't lets its release count as a tap too,
        // which would open the book being deleted.
        assertTrue(view(0, "rlBook").performLongClick());
        // Idling shows the confirmation dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除星河剑尊？", ((TextView) confirm.findViewById(home.fID("hreader_tv_show_msg"))).getText().toString());
        confirm.findViewById(home.fID("hreader_btn_confirm")).performClick();

        // After the confirm, the book row, its last-read record and the cached file must all be
        // gone, and no screen may have been started.
        Await.until(() -> grid.getCount() == 1);
        assertNull(BookDao.getBook("1"));
        assertNull(LastReadDao.getLastReadByBook("1"));
        assertFalse(cached.exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void searchBoxAndIconOpenSearch() {
        start();
        home.fView("fvSearch").performClick();
        // Each tap is checked against its own started intent, so both the box and the icon have to
        // start SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.fView("imgSearch").performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private void start() {
        home = (QReaderHomeActivity) HomeScreen.launch();
        grid = home.fView("gv");
    }

    /** A view of the grid cell at position i (the grid lays out all its rows). */
    private View view(int i, String id) {
        return grid.getChildAt(i).findViewById(home.fID(id));
    }

    private Fragment shown() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Returns the first unhidden fragment without checking isAdded, or null if every
            // fragment is hidden.
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private void assertOpensReaderAtChapter2() {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent, so the second open starts from an empty queue.
        Await.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(HReaderBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("bookId"));
        // Missing extras default to 0, so an absent chapterid or lastOffset fails instead of
        // passing.
        assertEquals(2, reader.getIntExtra("chapterid", 0));
        assertEquals(10, reader.getIntExtra("lastOffset", 0));
    }

    /** A book as the book page stores it: mExtR1 holds the chapter count it knew. */
    private static void store(String id, String name, int chapters, long opened) {
        QReaderBookInfo book = new QReaderBookInfo();
        book.mBookId = id;
        book.mBookName = name;
        book.mChapIdlast = chapters;
        // For example, chapters 2 stores mChapIdlast 2 and mExtR1 "2".
        book.mExtR1 = "" + chapters;
        book.mCoverURL = "http://127.0.0.1:" + StubServer.PORT + "/cover/" + id + ".png";
        book.mAddTime = book.mLastOpenTime = opened;
        BookDao.insertBook(book);
    }
}
