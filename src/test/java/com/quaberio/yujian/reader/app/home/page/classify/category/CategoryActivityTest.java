/*
 * Exercises CategoryActivity for 玄幻. The status buttons (all, finished, ongoing), the sort buttons
 * (hot, update) and the sub-category chips each start a reload. The test reads the first book of
 * each answer to see which filter took effect. open sets the shared category and books fields and
 * must run first in every test. Other tests check load-more past the end and that a recycled row
 * rebinds both tag views.
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * Set by open; null until it runs.
     */
    private CategoryActivity category;
    private AdapterView<?> books;

    @Test
    public void statusSortAndSubCategoryFiltersReloadTheList() {
        // 玄幻: 星河剑尊 (finished, more readers, older update) and 荒原行者 (ongoing).
        open();
        category.fView("tvStatusOver").performClick();
        assertTrue(category.fView("tvStatusOver").isSelected() && !category.fView("tvStatusAll").isSelected());
        // The finished filter leaves only 星河剑尊, so the list waits for a count of 1 with that name
        // first.
        assertEquals("星河剑尊", reloaded(1));
        category.fView("tvStatusWriting").performClick();
        assertEquals("荒原行者", reloaded(1));

        category.fView("tvStatusAll").performClick();
        assertEquals("星河剑尊", reloaded(2));
        category.fView("tvUpdata").performClick();
        assertTrue(category.fView("tvUpdata").isSelected() && !category.fView("tvHot").isSelected());
        // Sorting by update puts 荒原行者 first, whereas with the hot sort and the all status 星河剑尊
        // led.
        assertEquals("荒原行者", reloaded(2));

        AdapterView<?> chips = category.fView("gv");
        // Picks the chip at position 1; afterwards only that chip's title shows as selected, and
        // one book remains.
        chips.performItemClick(null, 1, 1);
        assertEquals("星河剑尊", reloaded(1));
        View chip = chips.getAdapter().getView(1, null, chips);
        assertTrue(chip.findViewById(category.fID("tvTitle")).isSelected());
        assertFalse(chips.getAdapter().getView(0, null, chips).findViewById(category.fID("tvTitle")).isSelected());
    }

    @Test
    public void loadMorePastTheLastBookKeepsTheListAndSaysThereIsNoMore() {
        open();
        // Calls the load-more handler directly instead of dragging; both books are already listed,
        // so the toast says there is no more and the count stays 2.
        category.onLoadmore((SmartRefreshLayout) category.fView("srl"));
        Await.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, books.getCount());
    }

    @Test
    public void aRowShowsTheFirstTwoOfThreeTagsAlsoWhenRecycledFromARowWithTwo() {
        open();
        // Position 1's book has two tags; its row is then reused for position 0, whose book has
        // three, and must show the first two with the second tag view visible again.
        View row = books.getAdapter().getView(1, null, books);
        assertEquals("冒险", text(row, "tvKeyWord1"));
        books.getAdapter().getView(0, row, books);
        assertEquals("修炼", text(row, "tvKeyWord1"));
        assertEquals("热血", text(row, "tvKeyWord2"));
        assertEquals(View.VISIBLE, row.findViewById(category.fID("tvKeyWord2")).getVisibility());
    }

    /** Opens 玄幻 (category 1, 男生) through the start method and waits for its chips and books. */
    private void open() {
        Activity home = HomeScreen.launch();
        // Passes the title, type 0, category id "1" and a source string as they stand.
        CategoryActivity.start(home, "玄幻", 0, "1", "mall_classify");
        category = Robolectric.buildActivity(CategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        books = category.fView("lv");
        final AdapterView<?> chips = category.fView("gv");
        Await.until(() -> chips.getCount() == 3 && books.getCount() == 2);
    }

    /**
     * Waits for the answer to the reload just started (every answer brings new book objects) to
     * list count books, and gives the first one's name.
     */
    private String reloaded(final int count) {
        // Waiting for a new first object, and not only the count, stops a list that still holds
        // the old answer from passing when the count stays equal, as in 2 books before and 2 after
        // a sort change.
        final Object before = books.getItemAtPosition(0);
        Await.until(() -> books.getCount() == count && books.getItemAtPosition(0) != before);
        return ((MallSectionBook) books.getItemAtPosition(0)).book_name;
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(category.fID(id))).getText().toString();
    }
}
