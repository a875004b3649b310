/*
 * Checks the category browser. ClassifyActivity holds one SubclassFragment per gender tab, and
 * each tab lists its categories in an AdapterView named lv. Picking a category starts
 * CategoryActivity with the category's title and a type. The helpers find the visible tab page and
 * wait until its list has rows, because the lists fill only after setup returns. A second test
 * recreates the activity and checks that exactly one tab page is held and that it still lists 玄幻
 * first.
 */
package com.quaberio.yujian.reader.app.home.page.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.bean.MallSectionBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @Test
    public void boyAndGirlTabsListTheirCategoriesAndACategoryOpensWithItsChipsAndBooks() {
        Activity home = HomeScreen.launch();
        ClassifyActivity.start(home);
        // start only queues an intent on the home activity; Robolectric then builds the classify
        // screen from that intent.
        final ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        AdapterView<?> boys = categories(classify);
        assertTrue(classify.fView("tvBoy").isSelected());
        // getView with a null convertView inflates a fresh row for position 0; its text views are
        // then found by resource name.
        View row = boys.getAdapter().getView(0, null, boys);
        assertEquals("玄幻", text(row, classify, "tvClassifyName"));
        // The count is shown as the number followed by 本, so two books read 2本.
        assertEquals("2本", text(row, classify, "tvCount"));
        assertEquals("都市", ((ClassifyData) boys.getItemAtPosition(1)).title);

        // The ids llGril and tvGril are used as they stand; the click switches tabs, and the
        // selection flags swap.
        classify.fView("llGril").performClick();
        final AdapterView<?> girls = categories(classify);
        assertTrue(classify.fView("tvGril").isSelected() && !classify.fView("tvBoy").isSelected());
        assertEquals("古代言情", ((ClassifyData) girls.getItemAtPosition(0)).title);

        girls.performItemClick(null, 0, 0);
        Intent opened = shadowOf(classify).getNextStartedActivity();
        assertEquals("古代言情", opened.getStringExtra("title"));
        // The 女生 tab's category opens with type 1, while the 男生 category in the category test is
        // opened with type 0.
        assertEquals(1, opened.getIntExtra("type", -1));
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        final AdapterView<?> chips = category.fView("gv");
        final AdapterView<?> books = category.fView("lv");
        // Waits until both lists are filled: three chips, with 全部 first and selected, and two
        // books.
        Await.until(() -> chips.getCount() == 3 && books.getCount() == 2);
        assertEquals("古代言情", ((TextView) category.fView("tvTitle")).getText().toString());
        assertEquals("全部", ((ClassifyData) chips.getItemAtPosition(0)).title);
        assertTrue(((ClassifyData) chips.getItemAtPosition(0)).isSelect);
        assertEquals("穿越奇情", ((ClassifyData) chips.getItemAtPosition(2)).title);
        assertEquals("凤栖梧桐", ((MallSectionBook) books.getItemAtPosition(0)).book_name);
    }

    @Test
    public void aRecreatedScreenHoldsOneTabPageWithItsCategories() {
        Activity home = HomeScreen.launch();
        ClassifyActivity.start(home);
        ActivityController<ClassifyActivity> screen = Robolectric.buildActivity(ClassifyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen.recreate();
        // One fragment after recreate means the restored tab page and a newly made one do not both
        // stay attached.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals("玄幻", ((ClassifyData) categories(screen.get()).getItemAtPosition(0)).title);
    }

    /** The list of the tab shown, once it has rows. */
    private static AdapterView<?> categories(ClassifyActivity activity) {
        // shown is called again on every check, because the visible fragment may appear or change
        // between checks; the list must have rows so callers can read position 0.
        Await.until(() -> shown(activity) != null && ((AdapterView<?>) shown(activity).findViewByName("lv")).getCount() > 0);
        return (AdapterView<?>) shown(activity).findViewByName("lv");
    }

    /**
     * Returns the first fragment that is added, not hidden and has a view, cast to
     * SubclassFragment; returns null while none qualifies yet.
     */
    private static SubclassFragment shown(ClassifyActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                return (SubclassFragment) f;
            }
        }
        return null;
    }

    /**
     * Resolves the view id from its name at run time through getIdentifier, then reads that
     * TextView in the row.
     */
    private static String text(View row, Activity activity, String id) {
        return ((TextView) row.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }
}
