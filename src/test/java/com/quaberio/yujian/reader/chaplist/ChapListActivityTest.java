/*
 * Drives the chapter list screen under Robolectric against the stub server's books. One test
 * reaches the list from a book page, waits for the four chapters, checks the header and reverses
 * the order. It then opens a bought chapter in the reader. The other test starts the list for a
 * book with no chapter list and checks the failure toast and that no chapter-info file is written.
 * Both poll with Await.until because the list and the toast arrive asynchronously, and both use
 * ReaderFlow to turn a recorded start intent into the next activity.
 */
package com.quaberio.yujian.reader.chaplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ReaderFlow;
import com.quaberio.yujian.reader.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChapListActivityTest {

    /**
     * Reads a view's text by resource name through the activity's fView lookup; it throws
     * ClassCastException if the named view is not a TextView.
     */
    private static String text(ChapListActivity list, String id) {
        return ((TextView) list.fView(id)).getText().toString();
    }

    @Test
    public void listsTheChaptersReversesThemAndOpensTheTappedOneInTheReader() {
        BookInfoActivity page = ReaderFlow.bookPage("1", "星河剑尊");
        // Waits until the book page has filled its chapter count, so the click below acts on a
        // loaded page.
        Await.until(() -> ((TextView) page.fView("tvChapNum")).getText().length() > 0);
        page.fView("llChap").performClick();
        // Robolectric records the intent the book page started without launching it, so the list
        // activity is built from that intent here.
        ChapListActivity list = Robolectric.buildActivity(ChapListActivity.class,
                ReaderFlow.started(page, ChapListActivity.class)).setup().get();
        ListView lv = list.fView("listview");
        // The count reaches 4 only once the chapter list has loaded, so the header texts are
        // asserted after it.
        Await.until(() -> lv.getCount() == 4);
        assertEquals("星河剑尊 完结 4", text(list, "hreader_tv_title") + " " + text(list, "tvStatus") + " " + text(list, "tv_chap_count"));

        // One click on the sort toggle reverses the order: the arrow shows ↓ and the last chapter,
        // 第四章, moves to position 0.
        list.fView("fvSort").performClick();
        assertEquals("↓", text(list, "fvSort"));
        assertEquals("第四章 星河", ((QReaderChapInfo) lv.getItemAtPosition(0)).getChapName());
        View row = lv.getAdapter().getView(0, null, lv);
        // Row 0's VIP marker is visible, so the adapter flags the fourth chapter as paid.
        assertEquals(View.VISIBLE, row.findViewById(list.fID("imgIsVip")).getVisibility());

        // 第三章 is bought: the pay check lets it through, it is downloaded and the reader opens it.
        lv.performItemClick(null, 1, 1);
        // In reversed order (4, 3, 2, 1), position 1 is chapter 3, which is why the reader intent
        // carries chapterid 3 and not 2.
        Intent reader = ReaderFlow.started(list, HReaderBookActivity.class);
        assertEquals(3, reader.getIntExtra("chapterid", 0));
        // The cached file for book 1 chapter 3 shows that the chapter was downloaded, not just
        // opened.
        assertTrue(new File(ChapterCacheUtils.chapterFilePath("1", "3")).isFile());
    }

    @Test
    public void aBookWithoutAChapterListSaysSoAndStoresNothing() {
        // A plain host activity is the caller passed to ChapListActivity.start.
        ReaderFlow.Host host = ReaderFlow.host();
        QReaderBookInfo info = new QReaderBookInfo();
        // Book id 99 has no chapter list on the stub server, which is what drives the failure
        // path.
        info.mBookId = "99";
        info.mBookName = "无此书";
        ChapListActivity.start(host, info);
        // getNextStartedActivity consumes the recorded intent, so it is read once and built
        // straight into the activity.
        ChapListActivity list = Robolectric.buildActivity(ChapListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The failure is reported only by toast, so the test waits for that exact text before it
        // checks the empty list.
        Await.until(() -> "章节列表获取失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) list.fView("listview")).getCount());
        // With no chapter-info file for book 99, a failed fetch leaves nothing on disk.
        assertFalse(new File(PathUtils.getBookChapterInfoPath("99")).exists());
    }
}
