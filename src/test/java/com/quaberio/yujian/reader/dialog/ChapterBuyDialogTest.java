/*
 * Tests the batch purchase popup that the reader shows when a paid chapter is opened from the
 * chapter list. offer stores a user with a chosen balance, walks through the book page, the
 * chapter list and the reader, and waits until the popup is shown and priced. One test buys with
 * enough coins, and another checks that the page bitmap shared by every reader is cleared when the
 * book changes. A third checks that a short balance asks for a top-up instead of buying. Results
 * are read from the latest popup window and from the broadcast intents Robolectric records.
 */
package com.quaberio.yujian.reader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.chaplist.ChapListActivity;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ReaderFlow;
import com.quaberio.yujian.reader.reader.ReaderStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch purchase popup the reader offers for a chapter not yet bought (picked in the chapter
 * list, so the reader starts through startReaderVip), from chapter 3 on: book 6 (bought here) and
 * book 5 (never bought); each has 3 chapters, the third paid (10 and 12 阅读币).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ChapterBuyDialogTest {

    /**
     * With the stored user (the stub server's one) at that balance, picks chapter 3 in the book's
     * chapter list; the reader opens on it with the popup, once the server has priced the pick.
     */
    private static ChapterBuyDialog offer(String bookId, String name, int gold) {
        // The stored user's mGoldCoin1 is the balance the popup shows as tv_yue; for example, 100
        // becomes 100阅读币.
        QReaderUserInfo user = new QReaderUserInfo();
        user.mUserId = "10001";
        user.mGoldCoin1 = gold;
        UserDao.saveUser(user);
        BookInfoActivity page = ReaderFlow.bookPage(bookId, name);
        Await.until(() -> ((TextView) page.fView("tvChapNum")).getText().length() > 0);
        page.fView("llChap").performClick();
        ChapListActivity list = Robolectric.buildActivity(ChapListActivity.class,
                ReaderFlow.started(page, ChapListActivity.class)).setup().get();
        ListView lv = list.fView("listview");
        Await.until(() -> lv.getCount() == 3);
        // In the unsorted list, position 2 is chapter 3, the paid one.
        lv.performItemClick(null, 2, 2);
        Intent intent = ReaderFlow.started(list, HReaderBookActivity.class);
        // The reader receives isVip true here; the buy test later expects it false on the reopened
        // reader.
        assertTrue(intent.getBooleanExtra("isVip", false));
        // Kept in a static field so the tests can see what this reader starts after the purchase.
        reader = ReaderFlow.reader(intent);
        // The popup appears asynchronously, so the test polls the application's latest popup
        // window until it is a ChapterBuyDialog.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ChapterBuyDialog);
        ChapterBuyDialog dialog = (ChapterBuyDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // tv_shiji stays empty until the server's price arrives; returning earlier would race the
        // price assertions.
        Await.until(() -> text(dialog, "tv_shiji").length() > 0);
        return dialog;
    }

    /**
     * Set by offer and replaced on every call, so it holds only the most recent reader.
     */
    private static HReaderBookActivity reader;
    private static String text(ChapterBuyDialog dialog, String id) {
        return ((TextView) dialog.findViewByName(id)).getText().toString();
    }

    /**
     * Filters the application's recorded broadcasts to one action. Each action is the package name
     * with the receiver name appended directly, with no separator.
     */
    private static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ((RuntimeEnvironment.getApplication().getPackageName() + action).equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    @Test
    public void theServerPricesThePickBuyingSpendsTheBalanceAndTheChapterThenOpens() {
        ChapterBuyDialog dialog = offer("6", "青瓷记", 100);
        assertEquals("100阅读币", text(dialog, "tv_yue"));
        assertEquals("10阅读币", text(dialog, "tv_shiji"));
        assertEquals("原价：10阅读币", text(dialog, "tv_yuanjia"));
        // 10 chapters from chapter 3 stop at the end of the book.
        dialog.findViewByName("read_setting_rb_cover").performClick();
        // Chapter 3 is the last of 3 chapters, so a ten-chapter pick starting at 3 yields only its
        // own id, with a trailing comma.
        assertEquals("3,", dialog.chapterIds);

        // Bought: the popup closes, the chapter is fetched and the reader opens on it.
        dialog.findViewByName("llOpen").performClick();
        // A single BuyinbulkCastReceiver broadcast marks the completed purchase; the popup's
        // closing is checked only after it.
        Await.until(() -> broadcasts("BuyinbulkCastReceiver").size() == 1);
        assertFalse(dialog.isShowing());
        // peekNextStartedActivity waits without consuming the intent, so ReaderFlow.started can
        // still read it next.
        Await.until(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent again = ReaderFlow.started(reader, HReaderBookActivity.class);
        assertEquals(3, again.getIntExtra("chapterid", 0));
        // isVip is now false, so the reopened reader shows the text instead of offering the
        // purchase again.
        assertFalse(again.getBooleanExtra("isVip", true));
        assertTrue(ReaderFlow.pager(ReaderFlow.reader(again)).getFirstLine().startsWith("她决定烧出那只碗"));
    }

    @Test
    public void behindTheOfferTheReaderShowsThisBooksEmptyPageNotTheBookReadBefore() {
        HReaderBookActivity before = ReaderFlow.readFromBookPage("6", "青瓷记");
        // Reading book 6 first draws its text into the shared page bitmap, so the bitmap is not
        // uniform before book 5's offer.
        Bitmap page = ReaderStyle.createCurrentPageBitmap(0, 0);
        assertFalse(uniform(page));
        before.finish();
        // The first reader is finished and taken through leaving, so the next offer opens a new
        // reader on book 5.
        ReaderFlow.leave(before);
        offer("5", "凤栖梧桐", 100);
        // The same bitmap object is checked again: book 5's unbought chapter has no text, so the
        // bitmap has been redrawn blank.
        assertTrue(uniform(page));
    }

    /** Whether the page bitmap (shared by every reader) is one colour, with no text on it. */
    private static boolean uniform(Bitmap page) {
        // Compares every pixel with the top-left one. A single differing pixel, such as part of a
        // glyph, returns false, at a cost of width times height getPixel calls.
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) != page.getPixel(0, 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void aBalanceBelowThePriceAsksForATopUpAndBuysNothing() {
        ChapterBuyDialog dialog = offer("5", "凤栖梧桐", 5);
        // With 5 coins against a 12-coin price, the click broadcasts a top-up request carrying the
        // picked ids and opens a RechargeDialog.
        assertEquals("12阅读币", text(dialog, "tv_shiji"));
        dialog.findViewByName("llOpen").performClick();
        List<Intent> topUp = broadcasts("BuyinbulktoupCastReceiver");
        assertEquals(1, topUp.size());
        assertEquals("3,", topUp.get(0).getStringExtra("ids"));
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof RechargeDialog);
        // No purchase broadcast was sent, so nothing was bought.
        assertTrue(broadcasts("BuyinbulkCastReceiver").isEmpty());
    }
}
