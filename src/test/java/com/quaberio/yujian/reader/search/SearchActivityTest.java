/*
 * Drives the search page against the server: a search from the box, the delayed suggestions, and
 * the history list. Each test first waits for the hot keys to load, and every started screen is
 * awaited through nextStarted. History is kept in PrefUtils under "history" as words joined by a
 * separator token. It is shown newest first in lvHistory, holds at most nine words, and the
 * rlHistory section is hidden when it is empty.
 */
package com.quaberio.yujian.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.bean.HotKey;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.search.searhrersult.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        // The server must run before each test, because opening the page fetches the hot keys.
        Await.server();
    }

    /** The page as SearchActivity.start opens it, once its hot keys have come. */
    private SearchActivity open() {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The hot key grid only fills once the fetch returns, so its count shows the page is
        // ready.
        Await.until(() -> list(activity, "gvHot").getCount() > 0);
        return activity;
    }

    static AdapterView<?> list(SearchActivity activity, String id) {
        return activity.fView(id);
    }

    static Intent nextStarted(final SearchActivity activity) {
        // peekNextStartedActivity leaves the intent queued while polling; the get then removes it,
        // so each call waits for a new start.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String history(SearchActivity activity) {
        AdapterView<?> lv = list(activity, "lvHistory");
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            // Joins the rows with commas for one-string comparisons, for example "林,w1,w2".
            words.append(i == 0 ? "" : ",").append(lv.getItemAtPosition(i));
        }
        return words.toString();
    }

    @Test
    public void aSearchFromTheBoxIsRecordedSavedAndOpensTheResults() {
        SearchActivity activity = open();
        assertEquals("星河剑尊", ((HotKey) list(activity, "gvHot").getItemAtPosition(0)).title);
        ((EditText) activity.fView("etSearch")).setText("林");
        activity.fView("tvSearch").performClick();

        Intent intent = nextStarted(activity);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("林", intent.getStringExtra("word"));
        // The results travel in the intent itself: 2 books for this word and 4 hot keys.
        ArrayList<MallSectionBook> books = (ArrayList<MallSectionBook>) intent.getSerializableExtra("list");
        assertEquals(2, books.size());
        assertEquals(4, ((ArrayList<?>) intent.getSerializableExtra("listHot")).size());
        assertEquals("林", history(activity));
        assertEquals(View.VISIBLE, activity.fView("rlHistory").getVisibility());
        // The newest log line under that tag must record the search event with its word.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").get(ShadowLog.getLogsForTag("TCAgent").size() - 1)
                .msg.contains("onEvent search label=test params={word=林}"));
    }

    @Test
    public void aSuggestionAppearsAfterThePauseAndOneHitOpensItsBook() {
        SearchActivity activity = open();
        ((EditText) activity.fView("etSearch")).setText("青");
        final AdapterView<?> words = list(activity, "lvAutoWord");
        // The suggestion list only becomes visible some time after typing, so the test polls
        // instead of checking at once.
        Await.until(() -> words.getVisibility() == View.VISIBLE);
        assertEquals(2, words.getCount());
        assertEquals("青瓷记", ((HotKey) words.getItemAtPosition(0)).title);

        // A suggestion with a single hit opens that book's page (id 6) and puts its title into the
        // box.
        words.performItemClick(null, 0, 0);
        Intent intent = nextStarted(activity);
        assertEquals(BookInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("bookId"));
        assertEquals("青瓷记", ((EditText) activity.fView("etSearch")).getText().toString());
    }

    @Test
    public void historyKeepsNineWordsNewestFirstAndTheDeleteIconClearsIt() {
        // Seeds nine saved words joined by the separator, so the history is already full.
        PrefUtils.putString2("history", "w1<abc>w2<abc>w3<abc>w4<abc>w5<abc>w6<abc>w7<abc>w8<abc>w9");
        SearchActivity activity = open();
        EditText box = activity.fView("etSearch");

        // An empty box starts nothing, from the button or the keyboard.
        activity.fView("tvSearch").performClick();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Neither the button nor the keyboard action may start a screen while the box is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        box.setText("林");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        nextStarted(activity);
        // The new word goes on top and the oldest, w9, drops off, so nine words remain.
        assertEquals("林,w1,w2,w3,w4,w5,w6,w7,w8", history(activity));

        // A row searches its word again and moves it to the top.
        list(activity, "lvHistory").performItemClick(null, 4, 4);
        nextStarted(activity);
        assertEquals("w4,林,w1,w2,w3,w5,w6,w7,w8", history(activity));
        // The saved form follows the shown order, joined by the separator.
        assertEquals("w4<abc>林<abc>w1<abc>w2<abc>w3<abc>w5<abc>w6<abc>w7<abc>w8", PrefUtils.getString("history", ""));

        // The delete icon empties the saved value and the list, and hides the history section.
        activity.fView("fvDel").performClick();
        assertEquals("", PrefUtils.getString("history", ""));
        assertEquals(0, list(activity, "lvHistory").getCount());
        assertEquals(View.GONE, activity.fView("rlHistory").getVisibility());
    }
}
