/*
 * Drives the book-request form the way a user reaches it: a result page for a word with no hits,
 * its tvQS link, then a QiuShuActivity built from the intent that link started. A submit is judged
 * by the last message logged under the TCAgent tag, which must be the qiushu_click event carrying
 * every field; an empty book name must instead toast and log no such event.
 */
package com.quaberio.yujian.reader.search.qiushu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.search.searhrersult.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QiuShuActivityTest {

    @Before
    public void setUp() {
        Await.server();
    }

    /** The form as the request link on a result page without hits opens it. */
    private QiuShuActivity open() {
        Intent noHit = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("word", "无此书");
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, noHit).setup().get();
        results.fView("tvQS").performClick();
        // Building the form from the captured intent, not a bare one, gives it whatever extras the
        // real link passes.
        return Robolectric.buildActivity(QiuShuActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
    }

    private static String lastEvent() {
        // Starts empty and keeps the last message, so with nothing logged it returns "" and the
        // refusal test's contains check passes.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            last = item.msg;
        }
        return last;
    }

    @Test
    public void aRequestIsRecordedWithNameAuthorActorAndContact() {
        QiuShuActivity activity = open();
        assertEquals("我要求书", ((TextView) activity.fView("hreader_tv_title")).getText().toString());
        ((EditText) activity.fView("etBookName")).setText(" 山海经 ");
        ((EditText) activity.fView("etAuthor")).setText("佚名");
        ((EditText) activity.fView("etActor")).setText("精卫");
        ((EditText) activity.fView("etQQ")).setText("12345");
        // The name was typed as " 山海经 " yet the event must hold "bookName=山海经", so the submit
        // trims the name before recording it.
        activity.fView("tvSubmit").performClick();

        String event = lastEvent();
        assertTrue(event, event.startsWith("onEvent qiushu_click label=test"));
        assertTrue(event, event.contains("bookName=山海经") && event.contains("autor=佚名") && event.contains("actor=精卫") && event.contains("qq=12345"));
    }

    @Test
    public void anEmptyNameIsRefusedWithAToastAndNotRecorded() {
        QiuShuActivity activity = open();
        ((EditText) activity.fView("etAuthor")).setText("佚名");
        activity.fView("tvSubmit").performClick();
        // Runs what the click posted to the main looper, so the toast exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        assertTrue(!lastEvent().contains("qiushu_click"));
    }
}
