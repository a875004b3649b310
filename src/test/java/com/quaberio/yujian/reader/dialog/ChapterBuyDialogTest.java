package com.quaberio.yujian.reader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ReaderFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch purchase popup over the reader, from chapter 3 on: book 6 (bought here) and book 5
 * (never bought); each has 3 chapters, the third paid (10 and 12 阅读币).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ChapterBuyDialogTest {

    /** The stored user (the stub server's one) with that balance, reading the book on to chapter 2. */
    private static HReaderBookActivity readChapter2(String bookId, String name, int gold) {
        QReaderUserInfo user = new QReaderUserInfo();
        user.mUserId = "10001";
        user.mGoldCoin1 = gold;
        UserDao.saveUser(user);
        HReaderBookActivity reader = ReaderFlow.readFromBookPage(bookId, name);
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 2);
        return reader;
    }

    /** The popup for chapter 3 on, once the server has priced the pick. */
    private static ChapterBuyDialog open(HReaderBookActivity reader, String bookId) {
        ChapterBuyDialog dialog = new ChapterBuyDialog(reader, 3, ChapterCacheUtils.loadChapterList(bookId), bookId);
        dialog.show(reader.fView("hreader_text_lin"));
        Await.until(() -> text(dialog, "tv_shiji").length() > 0);
        return dialog;
    }

    private static String text(ChapterBuyDialog dialog, String id) {
        return ((TextView) dialog.findViewByName(id)).getText().toString();
    }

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
        HReaderBookActivity reader = readChapter2("6", "青瓷记", 100);
        ChapterBuyDialog dialog = open(reader, "6");
        assertEquals("100阅读币", text(dialog, "tv_yue"));
        assertEquals("10阅读币", text(dialog, "tv_shiji"));
        assertEquals("原价：10阅读币", text(dialog, "tv_yuanjia"));
        // 10 chapters from chapter 3 stop at the end of the book.
        dialog.findViewByName("read_setting_rb_cover").performClick();
        assertEquals("3,", dialog.chapterIds);

        dialog.findViewByName("llOpen").performClick();
        Await.until(() -> broadcasts("BuyinbulkCastReceiver").size() == 1);
        dialog.findViewByName("viewDismiss").performClick();
        assertFalse(dialog.isShowing());
        ReaderFlow.tap(reader, 0.9f);
        Await.until(() -> ReaderFlow.chapterId(reader) == 3);
        assertTrue(ReaderFlow.pager(reader).getFirstLine().startsWith("她决定烧出那只碗"));
    }

    @Test
    public void aBalanceBelowThePriceAsksForATopUpAndBuysNothing() {
        HReaderBookActivity reader = readChapter2("5", "凤栖梧桐", 5);
        ChapterBuyDialog dialog = open(reader, "5");
        assertEquals("12阅读币", text(dialog, "tv_shiji"));
        dialog.findViewByName("llOpen").performClick();
        List<Intent> topUp = broadcasts("BuyinbulktoupCastReceiver");
        assertEquals(1, topUp.size());
        assertEquals("3,", topUp.get(0).getStringExtra("ids"));
        Await.until(() -> true);
        assertTrue(broadcasts("BuyinbulkCastReceiver").isEmpty());
    }
}
