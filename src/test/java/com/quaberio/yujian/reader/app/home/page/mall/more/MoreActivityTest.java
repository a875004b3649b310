/*
 * Tests MoreActivity, the full list of one mall section, opened by module id and title. It pages
 * through section 103 with direct onLoadmore calls, checks the toast when a page comes back empty,
 * opens a book, and pulls to refresh back to the first page. An unknown section shows an empty
 * panel instead of the list. The last test reuses a row while its cover is still loading and
 * checks that the reused row keeps the default image, using the main looper clock to let Picasso
 * finish.
 */
package com.quaberio.yujian.reader.app.home.page.mall.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void theSectionIsListedPageByPageUntilAnEmptyPageAndABookOpensItsPage() {
        // Section 103 holds 8 books, 5 a page.
        final MoreActivity more = open("103", "猜你喜欢");
        final ListView lv = more.fView("lv");
        // The first page holds 5 of the 8 books.
        Await.until(() -> lv.getCount() == 5);
        assertEquals("猜你喜欢", ((TextView) more.fView("hreader_tv_title")).getText().toString());
        assertEquals("星河剑尊", text(lv.getAdapter().getView(0, null, lv), more, "tvTitle"));

        SmartRefreshLayout srl = more.fView("srl");
        // The second page brings the last 3 books, making 8; the third call returns none, so the
        // toast shows and the count stays 8.
        more.onLoadmore(srl);
        Await.until(() -> lv.getCount() == 8);
        more.onLoadmore(srl);
        Await.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, lv.getCount());

        // Position 7 is the last book, with id 8, and its id and name are passed to the book page.
        lv.performItemClick(null, 7, 7);
        Intent book = shadowOf(more).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("8", book.getStringExtra("bookId"));
        assertEquals("樱花落时", book.getStringExtra("bookName"));

        srl.autoRefresh();
        // A refresh starts over from the first page, so the list drops back to 5.
        Await.until(() -> lv.getCount() == 5);
    }

    @Test
    public void aSectionWithoutBooksShowsTheEmptyPanelWhoseLinkOpensAServiceChat() {
        // Section 999 holds no books; the toast reads 栏目不存在 and the list is hidden.
        final MoreActivity more = open("999", "已下架");
        Await.until(() -> more.fView("llNone").getVisibility() == View.VISIBLE);
        assertEquals("栏目不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.fView("lv").getVisibility());

        more.fView("tvOpenQQ").performClick();
        Intent chat = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The link opens ACTION_VIEW on a chat URI whose id comes from the hreader_kfqq string
        // resource.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + more.fString("hreader_kfqq"), chat.getDataString());
    }

    @Test
    public void aRowReusedWhileItsCoverLoadsForABookWithoutCoverKeepsTheDefaultCover() throws Exception {
        final MoreActivity more = open("103", "猜你喜欢");
        final ListView lv = more.fView("lv");
        Await.until(() -> lv.getCount() == 5);
        // A cover not loaded before, so its load is still under way when the row is reused.
        ((MallSectionBook) lv.getItemAtPosition(0)).image_link += "?reused";
        ((MallSectionBook) lv.getItemAtPosition(1)).image_link = "";
        // The row is bound to position 0, which starts its cover load, and is then reused for
        // position 1 before that load ends.
        View row = lv.getAdapter().getView(0, null, lv);
        lv.getAdapter().getView(1, row, lv);
        // Another row loads the same cover; once it shows, and Picasso has had time to hand over
        // what it finished, the first load has ended too.
        final View other = lv.getAdapter().getView(0, null, lv);
        Await.until(() -> loadedCover(other, more));
        // Checks up to 10 times, each look adding 50 ms of real time and 50 ms of looper time; the
        // reused row must never show a Picasso image.
        for (int i = 0; i < 10 && !loadedCover(row, more); i++) {
            Thread.sleep(50);
        }
        assertFalse(loadedCover(row, more));
    }

    /** Whether the row's cover is an image Picasso loaded; each look moves the clock on, as Picasso hands over every 200 ms. */
    private static boolean loadedCover(View row, MoreActivity more) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Object cover = ((ImageView) row.findViewById(more.fID("imgBook"))).getDrawable();
        // The drawable class is matched by its simple name; the default cover is any other
        // drawable, or null.
        return cover != null && cover.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Opens the "more" page of a mall section through its start method, from the home screen. */
    private static MoreActivity open(String moduleId, String title) {
        Activity home = HomeScreen.launch();
        // start queues the intent on home; Robolectric builds the activity from it.
        MoreActivity.start(home, moduleId, title);
        return Robolectric.buildActivity(MoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View row, MoreActivity activity, String id) {
        return ((TextView) row.findViewById(activity.fID(id))).getText().toString();
    }
}
