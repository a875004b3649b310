/*
 * Exercises the book detail screen opened for book "1" through ReaderFlow.bookPage. It covers the
 * details and the recommendation grid, the 换一换 reload, adding the book to the shelf (database row,
 * label and broadcast), and a hand-built pull-down gesture that loads the book again. Loading is
 * asynchronous, so each step waits for a visible change, such as a new grid adapter or a non-empty
 * title, before it asserts.
 */
package com.quaberio.yujian.reader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.RecommendBook;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.reader.ReaderFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {

    private static String text(BookInfoActivity page, String id) {
        return ((TextView) page.fView(id)).getText().toString();
    }

    @Test
    public void showsTheBookAndItsRecommendationsAddsItToTheShelfAndRefreshes() {
        BookInfoActivity page = ReaderFlow.bookPage("1", "星河剑尊");
        GridView gv = page.fView("gv");
        // The grid's adapter is set only after the recommendations load, so its presence marks the
        // page as loaded.
        Await.until(() -> gv.getAdapter() != null);
        // Joining the fields into one string puts every mismatch in a single failure message.
        assertEquals("星河剑尊 林寒舟 东方玄幻 完结 9.2 52000 共4章", text(page, "tvBookName") + " " + text(page, "tvAuth") + " "
                + text(page, "tvType") + " " + text(page, "tvStatus") + " " + text(page, "tvScore") + " "
                + text(page, "tvReadNum") + " " + text(page, "tvChapNum"));
        assertEquals("358", text(page, "tvWordNum"));
        // The other books of the male channel, most read first.
        assertEquals(3, gv.getAdapter().getCount());
        assertEquals("荒原行者", ((RecommendBook) gv.getAdapter().getItem(0)).book_name);

        // 换一换 reloads them and closes its progress dialog.
        ListAdapter before = gv.getAdapter();
        page.fView("llMore").performClick();
        // The reload installs a new adapter, so comparing identity with before detects it.
        Await.until(() -> gv.getAdapter() != before);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.fView("llAddShelf").performClick();
        assertEquals("已在书架", text(page, "tvShelf"));
        assertEquals("星河剑尊", BookDao.getBook("1").mBookName);
        boolean told = false;
        // All broadcasts sent so far are searched, since others may come first; matching only the
        // end of the action avoids depending on its prefix.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= i.getAction().endsWith("BookShelfBoradCastReceiver_UpdateBookShelf");
        }
        assertTrue(told);

        // Pulling the page down loads the book again.
        TextView name = page.fView("tvBookName");
        // Clearing the title makes the wait below meaningful: it passes only once the reload
        // writes the name again.
        name.setText("");
        View srl = page.fView("srl");
        long t = SystemClock.uptimeMillis();
        // A down at y 100, six moves from 150 to 400 in steps of 50 and an up at 400 make a
        // 300-pixel downward drag with rising event times, which the refresh layout takes as a
        // pull.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 400; y += 50) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        Await.until(() -> name.getText().length() > 0);
        assertEquals("星河剑尊", name.getText().toString());
    }
}
