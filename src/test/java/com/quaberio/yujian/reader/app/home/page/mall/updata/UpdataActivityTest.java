/*
 * Opens the update list screen from the home screen and checks that each gender page splits its
 * books into a grid of today's updates and a list of the rest. It reads the page sections through
 * the groups and text helpers shared from OverActivityTest, and it ends with a tap on a book,
 * which must open BookInfoActivity.
 */
package com.quaberio.yujian.reader.app.home.page.mall.updata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quaberio.yujian.reader.app.home.page.mall.over.OverActivityTest.groups;
import static com.quaberio.yujian.reader.app.home.page.mall.over.OverActivityTest.text;

@RunWith(RobolectricTestRunner.class)
public class UpdataActivityTest {

    @Test
    public void eachGenderPageShowsTodaysUpdatesThenTheOthersAndABookOpensItsPage() {
        Activity home = HomeScreen.launch();
        UpdataActivity.launch(home);
        UpdataActivity updata = Robolectric.buildActivity(UpdataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // 男生's books by update time: 荒原行者, 长街灯火 today; 星河剑尊, 逆风而行 listed below.
        ViewGroup male = groups(updata, 0);
        // Two sections: the today module holding the grid "gv", and the list "lv" of the other
        // books.
        assertEquals(2, male.getChildCount());
        assertEquals("今日更新", text(male.getChildAt(0), updata, "tvModuleTitle"));
        AdapterView<?> grid = male.getChildAt(0).findViewById(updata.fID("gv"));
        assertEquals(2, grid.getCount());
        assertEquals("荒原行者", text(grid.getAdapter().getView(0, null, grid), updata, "tvTitle"));
        AdapterView<?> list = male.getChildAt(1).findViewById(updata.fID("lv"));
        // The list holds only the books not updated today, so its count is 2 and not 4.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星河剑尊", text(row, updata, "tvTitle"));
        assertEquals("东方玄幻", text(row, updata, "tvTip"));
        // Position 1 is the second list row, 逆风而行, and the intent must carry its bookId "4".
        list.performItemClick(null, 1, 1);
        Intent book = shadowOf(updata).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("4", book.getStringExtra("bookId"));

        ViewGroup female = groups(updata, 1);
        AdapterView<?> femaleGrid = female.getChildAt(0).findViewById(updata.fID("gv"));
        assertEquals("晴天的约定", text(femaleGrid.getAdapter().getView(0, null, femaleGrid), updata, "tvTitle"));
        // The female page's second section must be visible, which means that page has books beyond
        // today's.
        assertEquals(View.VISIBLE, female.getChildAt(1).getVisibility());
    }
}
