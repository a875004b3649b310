/*
 * Drives the ranking screen under Robolectric and checks its rank list, the book page for the
 * chosen rank, and the row colours of the book list. open launches the screen from the home screen
 * and returns the tab fragment at a pager position. The helpers then find the rank list, the child
 * RankBookFragment currently visible in that tab, and whether a rank row is drawn as selected.
 * Every helper resolves ids through the shared rank field, so open must run before any of them.
 * Loading is asynchronous, so each check first waits with Await.until instead of assuming the data
 * is there.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryPagerAdapter;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    /**
     * Set by open and read by every helper that resolves an id name; it is null until open runs.
     */
    private RankActivity rank;

    @Test
    public void theFirstRankShowsItsBooksATappedRankShowsItsOwnAndABookOpensItsPage() {
        final RankTabFragment male = open(0);
        final ListView ranks = (ListView) male.findViewByName("lv");
        // Both the rank list and the first book page load asynchronously, so the test waits for
        // three ranks and a shown page; asserting at once would see an empty adapter.
        Await.until(() -> ranks.getCount() == 3 && shown(male) != null);
        assertEquals("畅销榜", text(ranks.getAdapter().getView(0, null, ranks), "tv"));
        // selected reads laid-out child rows, so it only works after the wait above has let the
        // list fill.
        assertTrue(selected(ranks, 0) && !selected(ranks, 1));
        // By readers: 星河剑尊 (52000) first.
        View first = books(shown(male)).getAdapter().getView(0, null, books(shown(male)));
        assertEquals("星河剑尊", text(first, "tvBookName"));
        assertEquals("1", text(first, "tvSort"));
        assertEquals("52000热度", text(first, "tvHot"));

        // 推荐榜, by recommendations: 星河剑尊, 长街灯火, 荒原行者, 逆风而行.
        final RankBookFragment byReaders = shown(male);
        // Position 1 picks the second rank, 推荐榜, which orders books by recommendations.
        ranks.performItemClick(null, 1, 1);
        Await.until(() -> shown(male) != null && shown(male) != byReaders);
        assertTrue(byReaders.isHidden());
        Await.until(() -> selected(ranks, 1) && !selected(ranks, 0));
        ListView list = books(shown(male));
        assertEquals("长街灯火", text(list.getAdapter().getView(1, null, list), "tvBookName"));
        // Row 1 is 长街灯火, and the started intent must carry its bookId "3".
        list.performItemClick(null, 1, 1);
        Intent book = shadowOf(rank).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("3", book.getStringExtra("bookId"));
    }

    @Test
    public void aRecycledRowOfTheTopThreeLosesTheGreyOfTheRowItCameFrom() {
        final RankTabFragment male = open(0);
        Await.until(() -> shown(male) != null);
        ListView list = books(shown(male));
        View fourth = list.getAdapter().getView(3, null, list);
        // The same TextView is read again after the reuse below, so the second assertion holds
        // only if the adapter fills the convert view it is given.
        TextView place = fourth.findViewById(rank.fID("tvSort"));
        assertEquals(rank.fColor("per38Black"), place.getCurrentTextColor());
        list.getAdapter().getView(0, fourth, list);
        assertEquals(rank.fColor("primary"), place.getCurrentTextColor());
    }

    /**
     * Each call launches a new home screen and rank activity and overwrites rank; page indexes the
     * CategoryPagerAdapter, and the tests use 0.
     */
    private RankTabFragment open(int page) {
        Activity home = HomeScreen.launch();
        RankActivity.start(home);
        rank = Robolectric.buildActivity(RankActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = rank.fView("vp");
        final RankTabFragment tab = (RankTabFragment) ((CategoryPagerAdapter) pager.getAdapter()).getItem(page);
        // The tab's view is created after setup returns, so waiting for it keeps findViewByName
        // off a null view.
        Await.until(() -> tab.getView() != null);
        return tab;
    }

    /** The rank page the tab shows in rlReplace, once it has its view. */
    private static RankBookFragment shown(RankTabFragment tab) {
        // Returns the first added, visible child that has a view, and null while none is ready;
        // callers use the null as a wait condition.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                return (RankBookFragment) f;
            }
        }
        return null;
    }

    private static ListView books(RankBookFragment page) {
        return (ListView) page.findViewByName("lv");
    }

    /** Whether row i of the laid-out rank list shows as selected (marker and title). */
    private boolean selected(ListView ranks, int i) {
        // getChildAt counts visible children rather than adapter positions, so row i matches
        // position i only while the list sits at its top.
        View row = ranks.getChildAt(i);
        return row.findViewById(rank.fID("viewLeft")).getVisibility() == View.VISIBLE && row.findViewById(rank.fID("tv")).isSelected();
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(rank.fID(id))).getText().toString();
    }
}
