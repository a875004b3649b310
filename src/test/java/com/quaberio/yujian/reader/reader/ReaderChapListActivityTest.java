/*
 * Drives the chapter list that the reader opens, and checks what each kind of tap starts. A cached
 * chapter opens the reader at once and the list finishes itself. An uncached chapter is downloaded
 * into the chapter cache before the reader opens. The VIP button opens the order page in a web
 * screen. Each check builds a fresh list from the same reader and book info, because opening a
 * chapter finishes the list.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bookstore.TransparentBarActivity;
import com.quaberio.yujian.reader.config.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderChapListActivityTest {

    /**
     * Starts the list as the reader does, then builds it from the intent recorded on the reader's
     * shadow; getNextStartedActivity consumes that intent, so every call needs its own start.
     */
    private static ReaderChapListActivity catalogue(HReaderBookActivity reader, QReaderBookInfo info) {
        ReaderChapListActivity.start(reader, "1", 1, info);
        return Robolectric.buildActivity(ReaderChapListActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
    }

    @Test
    public void opensCachedChaptersDownloadsTheOthersAndOpensTheVipPage() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        QReaderBookInfo info = (QReaderBookInfo) reader.getIntent().getSerializableExtra("bookinfo");

        ReaderChapListActivity list = catalogue(reader, info);
        assertEquals("星河剑尊", ((TextView) list.fView("catalog_name_tv")).getText().toString());
        ListView lv = list.fView("listview");
        // Book 1 as the server serves it has four chapters.
        assertEquals(4, lv.getCount());
        // Chapter 1 is cached: it opens at once and the catalogue closes.
        lv.performItemClick(null, 0, 0);
        // No wait is needed here, since the cached chapter's intent is already recorded when the
        // click returns.
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("chapterid", 0));
        assertTrue(list.isFinishing());

        // Chapter 2 is not: it is checked and downloaded first.
        list = catalogue(reader, info);
        lv = list.fView("listview");
        lv.performItemClick(null, 1, 1);
        // The uncached chapter's intent comes only after its download, so this polls through
        // ReaderFlow.started; the file check then proves the chapter landed at its cache path.
        Intent opened = ReaderFlow.started(list, HReaderBookActivity.class);
        assertEquals(2, opened.getIntExtra("chapterid", 0));
        assertTrue(new File(ChapterCacheUtils.chapterFilePath("1", "2")).isFile());

        list = catalogue(reader, info);
        list.fView("fvVip").performClick();
        // The VIP button passes the order URL to the web screen as its "url" extra.
        assertEquals(WebUrls.vipOrderUrl, ReaderFlow.started(list, TransparentBarActivity.class).getStringExtra("url"));
    }
}
