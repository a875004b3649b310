/*
 * Drives the result page through the real search page: resultsFor types a word into
 * SearchActivity, captures the intent its search button starts and builds SearchResultActivity
 * from it. The tests check the two panels the page switches between (rlResult with the hit list,
 * llNone with service and request links and the carried-over hot keys), opening a hit, searching
 * again in place, and a keyword picked through the adapter's listener. Replies come back
 * asynchronously, so each change is awaited before it is asserted.
 */
package com.quaberio.yujian.reader.search.searhrersult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.reader.search.qiushu.QiuShuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Before
    public void setUp() {
        Await.server();
    }

    /**
     * Waits with peek, which leaves the intent queued, then takes it with get, which removes it,
     * so a later call sees only later starts.
     */
    static Intent nextStarted(final Activity activity) {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Searches word on the search page and opens the result page it starts. */
    static SearchResultActivity resultsFor(String word) {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The hot keys must be loaded before searching, because the result page takes them along
        // and the no-hit test expects four of them there.
        Await.until(() -> ((AdapterView<?>) search.fView("gvHot")).getCount() > 0);
        ((EditText) search.fView("etSearch")).setText(word);
        search.fView("tvSearch").performClick();
        return Robolectric.buildActivity(SearchResultActivity.class, nextStarted(search)).setup().get();
    }

    /**
     * Resolves the view id from its name at runtime, so rows are read without compiled id
     * constants.
     */
    static String text(View row, String id) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())))
                .getText().toString();
    }

    @Test
    public void theHitsAreListedOpenTheirBookAndASearchAgainRefreshesThem() {
        SearchResultActivity activity = resultsFor("林");
        final ListView lv = activity.fView("lv");
        assertEquals(View.VISIBLE, activity.fView("rlResult").getVisibility());
        assertEquals(View.GONE, activity.fView("llNone").getVisibility());
        assertEquals(2, lv.getCount());
        // Builds row 1 straight from the adapter without a layout pass; the second hit for 林 is
        // 樱花落时 by 林小鹿.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("樱花落时", text(row, "tvTitle"));
        assertEquals("林小鹿", text(row, "tvAuthor"));
        assertTrue(text(row, "tvDesc").length() > 0);

        // A click on position 1 must open BookInfoActivity with that hit's id, "8", as the bookId
        // extra.
        lv.performItemClick(row, 1, 1);
        Intent book = nextStarted(activity);
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("8", book.getStringExtra("bookId"));

        ((EditText) activity.fView("etSearch")).setText("青");
        activity.fView("tvSearch").performClick();
        // The refresh is asynchronous, so the test waits until the first row reads 青瓷记; the list
        // still holds two hits afterwards.
        Await.until(() -> text(lv.getAdapter().getView(0, null, lv), "tvTitle").equals("青瓷记"));
        assertEquals(2, lv.getCount());
    }

    @Test
    public void noHitShowsTheEmptyPanelWithItsServiceAndRequestLinks() {
        SearchResultActivity activity = resultsFor("无此书");
        assertEquals(View.GONE, activity.fView("rlResult").getVisibility());
        assertEquals(View.VISIBLE, activity.fView("llNone").getVisibility());
        // The search page's hot keys came along.
        assertEquals(4, ((AdapterView<?>) activity.fView("gvHot")).getCount());

        activity.fView("tvOpenQQ").performClick();
        // getNextStartedActivity consumes each intent, so the request-link check next sees only
        // what tvQS started.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        activity.fView("tvQS").performClick();
        assertEquals(QiuShuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A hot key that has hits turns the panel back into the list.
        ((AdapterView<?>) activity.fView("gvHot")).performItemClick(null, 2, 2);
        Await.until(() -> activity.fView("rlResult").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.fView("llNone").getVisibility());
    }

    @Test
    public void aKeywordPickedOnAPageOpenedWithoutAWordSearchesIt() {
        // Built with no intent, so the page has no "word" extra and nothing searched yet.
        final SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        final ListView lv = activity.fView("lv");
        ((SearchResultAdapter) lv.getAdapter()).listener.onKeywordSelected("林");
        Await.until(() -> lv.getCount() == 2);
        assertEquals("林", ((EditText) activity.fView("etSearch")).getText().toString());
    }
}
