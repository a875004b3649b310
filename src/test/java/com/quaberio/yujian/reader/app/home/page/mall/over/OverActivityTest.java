/*
 * Checks OverActivity, which lists finished books grouped by category on a pager of two pages, 男生
 * then 女生. Each page is a BaseFragment from CategoryPagerAdapter, and its llLayout gets one child
 * view per category group once the answer arrives; groups waits for that. The test reads a score,
 * opens a book from a grid, follows a group's more link into CategoryActivity, and changes page
 * with a touch on the indicator image.
 */
package com.quaberio.yujian.reader.app.home.page.mall.over;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryPagerAdapter;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverActivityTest {

    @Test
    public void eachGenderPageGroupsFinishedBooksByCategoryAndAGroupsMoreOpensItsCategory() {
        Activity home = HomeScreen.launch();
        OverActivity.start(home);
        OverActivity over = Robolectric.buildActivity(OverActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // 男生: 玄幻 first (scores, no "more"), then 都市 with its "more" link.
        ViewGroup male = groups(over, 0);
        // Two groups on the 男生 page: 玄幻 and 都市.
        assertEquals(2, male.getChildCount());
        View first = male.getChildAt(0);
        assertEquals("玄幻", text(first, over, "tvModuleTitle"));
        assertEquals(View.GONE, first.findViewById(over.fID("llMore")).getVisibility());
        AdapterView<?> grid = first.findViewById(over.fID("gv"));
        // The score is shown as the number followed by 分.
        assertEquals("9.2分", text(grid.getAdapter().getView(0, null, grid), over, "tvScore"));
        grid.performItemClick(null, 0, 0);
        Intent book = shadowOf(over).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("bookId"));

        assertEquals("都市", text(male.getChildAt(1), over, "tvModuleTitle"));
        // The more link starts CategoryActivity with the group's category id 2, its title and type
        // 0, the same type the 男生 page uses elsewhere.
        male.getChildAt(1).findViewById(over.fID("llMore")).performClick();
        Intent category = shadowOf(over).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("categoryID"));
        assertEquals("都市", category.getStringExtra("title"));
        assertEquals(0, category.getIntExtra("type", -1));

        // A tap on the indicator's right half pages to 女生.
        View indicator = over.fView("iv");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at three quarters of the width and y 10, with no ACTION_DOWN before
        // it, is enough for the indicator to move the pager to page 1.
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, indicator.getWidth() * 0.75f, 10, 0));
        assertEquals(1, ((ViewPager) over.fView("vp")).getCurrentItem());
        ViewGroup female = groups(over, 1);
        assertEquals("古代言情", text(female.getChildAt(0), over, "tvModuleTitle"));
        assertEquals("现代言情", text(female.getChildAt(1), over, "tvModuleTitle"));
    }

    /** Page i's groups, once they arrived. */
    public static ViewGroup groups(Activity activity, int i) {
        // Finds the pager by its resource name through getIdentifier.
        ViewPager pager = activity.findViewById(activity.getResources().getIdentifier("vp", "id", activity.getPackageName()));
        // getItem hands back the page fragment; the wait is on that fragment's own view.
        final BaseFragment page = (BaseFragment) ((CategoryPagerAdapter) pager.getAdapter()).getItem(i);
        // Waits until the view exists and llLayout has at least one group.
        Await.until(() -> page.getView() != null && ((ViewGroup) page.findViewByName("llLayout")).getChildCount() > 0);
        return (ViewGroup) page.findViewByName("llLayout");
    }

    /**
     * Public and static, so it can be called without an instance; it resolves the id by name and
     * reads that TextView.
     */
    public static String text(View root, Activity activity, String id) {
        return ((TextView) root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }
}
