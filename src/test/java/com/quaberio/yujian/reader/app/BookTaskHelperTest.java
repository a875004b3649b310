/*
 * Stores one book through BookDao, then reads it back through BookTaskHelper.queryBooks and checks
 * that every stored field survives the round trip. The callback arrives later on the main looper,
 * so the test holds the result in a list and waits with Await.until.
 */
package com.quaberio.yujian.reader.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookTaskHelperTest {

    @Test
    public void aBookStoredWithBookDaoComesBackThroughTheShelfQuery() {
        // Every field the shelf query reads back is given a distinct value, so each assertion
        // below can tell if a field was dropped.
        QReaderBookInfo book = new QReaderBookInfo();
        book.mBookId = "5";
        book.mBookName = "凤栖梧桐";
        book.mBookAuthor = "作者";
        book.mCoverURL = "http://127.0.0.1:" + StubServer.PORT + "/cover/5.png";
        book.mChapIdlast = 3;
        book.mExtR1 = "3";
        book.mHasUpdate = 1;
        book.mAddTime = book.mLastOpenTime = 1000;
        BookDao.insertBook(book);

        // The callback writes into this final list because a local variable can't be reassigned
        // from inside the anonymous class.
        final List<ArrayList<QReaderBookInfo>> got = new ArrayList<>();
        // A real Robolectric activity is passed, because queryBooks takes one as its first
        // argument.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookTaskHelper.queryBooks(activity, new BookTaskHelper.BookQueryCallback() {
            @Override
            public void onBooksLoaded(ArrayList<QReaderBookInfo> books) {
                got.add(books);
            }

            @Override
            public void onFailure() {
            }
        });
        // Keeps running the main looper until the callback has delivered its list, or fails after
        // 10 s.
        Await.until(() -> !got.isEmpty());

        // Expects exactly one book, so the shelf must hold no other book when this test starts.
        assertEquals(1, got.get(0).size());
        QReaderBookInfo back = got.get(0).get(0);
        assertEquals("5", back.mBookId);
        assertEquals("凤栖梧桐", back.mBookName);
        assertEquals("作者", back.mBookAuthor);
        assertEquals(book.mCoverURL, back.mCoverURL);
        assertEquals(3, back.mChapIdlast);
        assertEquals("3", back.mExtR1);
        assertEquals(1, back.mHasUpdate);
        // mAddTime is set but not checked.
        assertEquals(1000, back.mLastOpenTime);
    }
}
