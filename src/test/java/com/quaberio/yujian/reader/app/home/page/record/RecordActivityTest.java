/*
 * Tests the record screen's two pages against the local server from Await.server, after login has
 * stored an access key and a user with id 10001. Paging is driven by Drag gestures on the "srl"
 * layout: an upward drag loads the next page, a downward drag refreshes to page one, and loadToEnd
 * repeats upward drags until the end-of-data toast. page, list and assertRow all read the shared
 * records field, so each test must build the activity before calling them.
 */
package com.quaberio.yujian.reader.app.home.page.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.Drag;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.home.page.account.AccountActivity;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryPagerAdapter;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that whole pages of records fit and a pull up at the end asks for more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecordActivityTest {
    /**
     * Set by each test once it builds the screen; the helpers resolve ids through it.
     */
    private RecordActivity records;

    @Test
    public void bothPagesListTheUsersRecordsLoadMoreToTheEndAndSwitchOnTabTaps() {
        // login comes before the screen is built, so the screen's first request already carries
        // this key.
        login("ak-10001");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen's right title button starts RecordActivity; its intent is reused to
        // build the screen under test.
        account.fView("tvRight").performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        records = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();

        // Newest first, five to a page; pulling up at the end appends pages until one is empty.
        Await.until(() -> list(0).getCount() == 5);
        loadToEnd(0);
        int all = list(0).getCount();
        // Pages hold five rows, so seven or more means at least a second page was appended.
        assertTrue(all >= 7);
        // Rows are newest first, so the last row is the oldest recharge.
        assertRow(0, all - 1, "tvGoodName", "充值1000阅读币", "tvMoney", "10元", "tvInfo", "赠送100阅读币");
        // A pull down refreshes to the first page, and load-more works again after it.
        Drag.vertical(page(0).findViewById(records.fID("srl")), 400);
        Await.until(() -> list(0).getCount() == 5);
        loadToEnd(0);
        // After the refresh and a second full load the count must equal the first pass, so the
        // refresh replaced rows instead of adding duplicates.
        assertEquals(all, list(0).getCount());

        // Tapping v2 moves the pager to item 1, and v1 moves it back.
        records.fView("v2").performClick();
        assertEquals(1, ((ViewPager) records.fView("vp")).getCurrentItem());
        Await.until(() -> list(1).getCount() == 5);
        loadToEnd(1);
        assertTrue(list(1).getCount() >= 6);
        assertRow(1, list(1).getCount() - 1, "tvType", "购买章节", "tvGoodName", "第三章 剑鸣", "tvMoney", "-10");

        records.fView("v1").performClick();
        assertEquals(0, ((ViewPager) records.fView("vp")).getCurrentItem());
    }

    @Test
    public void anExpiredLoginGetsTheServersMessageAndNoRecords() {
        login("ak-expired");
        records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The toast shows the server's message for the expired key, and the list stays empty.
        Await.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(0).getCount());
    }

    @Test
    public void aFailedLoadMoreEndsAndTheNextPullAsksForThatPageAgain() {
        login("ak-10001");
        records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Await.until(() -> list(0).getCount() == 5);
        // Swapping the key after the first page makes the next load-more request fail.
        PrefUtils.putString2("access_key", "ak-expired");
        Drag.vertical(page(0).findViewById(records.fID("srl")), -400);
        Await.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        PrefUtils.putString2("access_key", "ak-10001");
        // With the key restored, loadToEnd must reach every record, so the failed page is asked
        // for again and not skipped.
        loadToEnd(0);
        // Await.held gives the records the server holds, so the row count must match exactly, with
        // no page lost or doubled.
        assertEquals(Await.held("recharge_records").getAsJsonArray().size(), list(0).getCount());
    }

    private static void login(String accessKey) {
        Await.server();
        PrefUtils.putString2("access_key", accessKey);
        QReaderUserInfo user = new QReaderUserInfo();
        user.mUserId = "10001";
        // The same user is written both to the database and to the preferences.
        UserDao.saveUser(user);
        AppPreferences.setUserInfo(user);
    }

    private View page(int i) {
        ViewPager pager = records.fView("vp");
        // Returns the fragment's root view, which is null until the pager has created it.
        return ((CategoryPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private ListView list(int i) {
        return page(i).findViewById(records.fID("lv"));
    }

    /** Pulls up at the end of page i until a pull brings no rows (the end-of-data toast). */
    private void loadToEnd(int i) {
        // Each pass notes the row and toast counts, drags up 400 pixels, and waits for more rows
        // or a new toast. Example: 5 rows, a pull adds 2 to make 7, so it pulls again; the next
        // pull adds none and shows 无更多数据, so it returns.
        while (true) {
            int rows = list(i).getCount();
            int toasts = ShadowToast.shownToastCount();
            Drag.vertical(page(i).findViewById(records.fID("srl")), -400);
            Await.until(() -> list(i).getCount() > rows || ShadowToast.shownToastCount() > toasts);
            if (list(i).getCount() == rows) {
                assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
                return;
            }
        }
    }

    private void assertRow(int i, int row, String... idsAndTexts) {
        View item = list(i).getAdapter().getView(row, null, list(i));
        // idsAndTexts alternates an id name with its expected text, so it must have an even
        // length.
        for (int k = 0; k < idsAndTexts.length; k += 2) {
            assertEquals(idsAndTexts[k + 1], ((TextView) item.findViewById(records.fID(idsAndTexts[k]))).getText().toString());
        }
    }
}
