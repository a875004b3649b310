/*
 * Covers the book-mall tab of the home screen. MallFragment holds a TabLayout and a ViewPager
 * whose MallPagerAdapter hands out one MallPageFragment per channel: 精选, 女生 and 男生. Each page
 * builds its modules as children of llMall from its answer: a banner first, the menu grid second,
 * then sections laid out by their type. openMall sets the home and mall fields that every helper
 * reads, and clicks are checked through the intents queued on home. Other tests cover paging, the
 * no-network panel and the bar fading as the page scrolls.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.Drag;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.home.page.classify.ClassifyActivity;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.app.home.page.mall.more.MoreActivity;
import com.quaberio.yujian.reader.app.home.page.mall.over.OverActivity;
import com.quaberio.yujian.reader.app.home.page.mall.rank.RankActivity;
import com.quaberio.yujian.reader.app.home.page.mall.updata.UpdataActivity;
import com.quaberio.yujian.reader.bean.MallMenuData;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.bookstore.QReaderWebActivity;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallPageFragmentTest {
    /**
     * Set by openMall or by the no-network test; started reads intents from this activity, so
     * screens opened from the mall are expected on its queue.
     */
    private QReaderHomeActivity home;
    /**
     * Filled by mall(), which keeps the last MallFragment found with a view.
     */
    private MallFragment mall;

    @Test
    public void theThreeTabsShowTheirChannelsModulesAndPullToRefreshRebuildsThem() {
        MallPageFragment featured = openMall(0);
        TabLayout tabs = (TabLayout) mall.findViewByName("tabLayout");
        // The tab labels are joined by spaces in pager order, 0 to 2.
        assertEquals("精选 女生 男生", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        // 精选: banner, menu, a featured section (type 1), a grid (type 2) and a list (type 4).
        ViewGroup box = modules(featured);
        // Five modules: banner, menu and the three sections.
        assertEquals(5, box.getChildCount());
        assertEquals(2, banner(box).getAdapter().getCount());
        AdapterView<?> menu = find(box.getChildAt(1), "gv");
        assertEquals(4, menu.getCount());
        View entry = menu.getAdapter().getView(0, null, menu);
        assertEquals("分类", text(entry, "tvMenu"));
        // getCreatedFromResId gives the drawable resource the icon was made from, which is
        // compared with the id looked up by name.
        assertEquals(featured.getDrawableId("icon_menu_classify"),
                shadowOf(((ImageView) find(entry, "imgMenu")).getDrawable()).getCreatedFromResId());
        // An entry without a title shows no text and the generic icon.
        ((MallMenuData) menu.getItemAtPosition(0)).title = null;
        // Rebinding the same row, with the nulled item and the row passed as convertView,
        // exercises the branch for an entry without a title.
        menu.getAdapter().getView(0, entry, menu);
        assertEquals("", text(entry, "tvMenu"));
        assertEquals(featured.getDrawableId("img_book_none"),
                shadowOf(((ImageView) find(entry, "imgMenu")).getDrawable()).getCreatedFromResId());
        assertEquals("主编力荐", text(box.getChildAt(2), "tvModuleTitle"));
        assertEquals("星河剑尊", text(box.getChildAt(2), "tvTitle"));
        // The featured section shows one book in its own view (tvTitle) and three more in its
        // grid.
        assertEquals(3, ((AdapterView<?>) find(box.getChildAt(2), "gv")).getCount());
        assertEquals("人气新作", text(box.getChildAt(3), "tvModuleTitle"));
        assertEquals(4, ((AdapterView<?>) find(box.getChildAt(3), "gv")).getCount());
        assertEquals("猜你喜欢", text(box.getChildAt(4), "tvModuleTitle"));
        assertEquals(5, ((AdapterView<?>) find(box.getChildAt(4), "lv")).getCount());

        // 男生: a mixed section (type 3) of three books, so no vertical part, and a list.
        ViewGroup male = loaded(page(2));
        assertEquals("热血精选", text(male.getChildAt(2), "tvModuleTitle"));
        assertEquals(3, ((AdapterView<?>) find(male.getChildAt(2), "gvHor")).getCount());
        // With only three books, all of them go to the horizontal grid, so the vertical grid is
        // gone.
        assertEquals(View.GONE, find(male.getChildAt(2), "gvVer").getVisibility());
        assertEquals(4, ((AdapterView<?>) find(male.getChildAt(3), "lv")).getCount());

        // Keeping the old banner view and waiting for a different view at index 0 proves the
        // modules were rebuilt, and not just that five are present.
        final View oldBanner = box.getChildAt(0);
        ((SmartRefreshLayout) featured.findViewByName("srl")).autoRefresh();
        Await.until(() -> box.getChildCount() == 5 && box.getChildAt(0) != oldBanner);
    }

    @Test
    public void bannersSectionsMenuAndMoreOpenTheirScreens() {
        ViewGroup box = modules(openMall(0));
        clickFirstBannerItem(box);
        // The first banner item leads to book 1, and assertBook also checks that the click started
        // nothing else.
        assertBook("1");
        box.getChildAt(2).findViewById(id("llBook")).performClick();
        assertBook("1");
        // The grid under the featured book starts at the second book.
        ((AdapterView<?>) find(box.getChildAt(2), "gv")).performItemClick(null, 0, 0);
        assertBook("5");
        ((AdapterView<?>) find(box.getChildAt(4), "lv")).performItemClick(null, 4, 4);
        assertBook("5");

        find(box.getChildAt(3), "llMore").performClick();
        Intent more = started(MoreActivity.class);
        // The more link carries the section's module id 102 and its title.
        assertEquals("102", more.getStringExtra("moduleID"));
        assertEquals("人气新作", more.getStringExtra("title"));

        AdapterView<?> menu = find(box.getChildAt(1), "gv");
        // Menu positions 0 to 3 map in order to these screens; each click's intent is taken off
        // the queue before the next click.
        Class<?>[] screens = {ClassifyActivity.class, RankActivity.class, OverActivity.class, UpdataActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            started(screens[i]);
        }

        // 男生's first banner is a category, 女生's a link.
        clickFirstBannerItem(loaded(page(2)));
        // loaded(page(2)) first waits for the 男生 page's modules, since the pager may not have
        // built that page yet.
        Intent category = started(CategoryActivity.class);
        assertEquals("1", category.getStringExtra("categoryID"));
        assertEquals(0, category.getIntExtra("type", -1));
        assertEquals("推荐图书", category.getStringExtra("title"));
        clickFirstBannerItem(loaded(page(1)));
        // The link is served on the loopback address at StubServer.PORT and passed to the web
        // screen unchanged.
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/welfare", started(QReaderWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void theSearchBoxAndIconOpenSearch() {
        openMall(0);
        mall.findViewByName("fvSearch").performClick();
        // Each started call takes one intent off the queue, so the two clicks are checked
        // separately.
        started(SearchActivity.class);
        mall.findViewByName("imgSearch").performClick();
        started(SearchActivity.class);
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsWithAToastAtTheEnd() {
        MallPageFragment featured = openMall(0);
        AdapterView<?> list = find(modules(featured).getChildAt(4), "lv");
        // The list section holds 8 books, 5 a page: the first load-more brings the last 3.
        featured.onLoadmore((SmartRefreshLayout) featured.findViewByName("srl"));
        // The toast is already there when the count reaches 8, with no further load-more call.
        Await.until(() -> list.getCount() == 8);
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListSectionWithoutBooksOffersNoLoadMore() {
        // 女生's list section (女生必读) holds no books, so no list is shown for load-more to fill.
        MallPageFragment female = openMall(1);
        SmartRefreshLayout srl = (SmartRefreshLayout) female.findViewByName("srl");
        // Scrolls to the bottom, then drags up on srl with a negative distance, the gesture that
        // would start a load-more.
        female.findViewByName("scrollView").scrollTo(0, 100000);
        Drag.vertical(srl, -400);
        // A load-more started by the pull would hold the layout, and no refresh could start.
        assertTrue(srl.autoRefresh());
        Await.until(() -> !srl.isRefreshing());
    }

    @Test
    public void withoutNetworkThePageShowsReloadWhichLoadsOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network info makes the page see no connection on its first load; the
        // original info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = (QReaderHomeActivity) HomeScreen.launch();
        home.findViewById(home.fID("rlBookMall")).performClick();
        // mall() stays null until the mall fragment has a view, so it is checked before page(0) is
        // used.
        Await.until(() -> mall() != null && page(0).findViewByName("llNoNet").getVisibility() == View.VISIBLE);
        MallPageFragment featured = page(0);
        assertEquals(View.GONE, featured.findViewByName("scrollView").getVisibility());
        assertEquals(0, modules(featured).getChildCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored before the click, so the reload finds a connection and builds
        // all five modules.
        featured.findViewByName("tvReload").performClick();
        Await.until(() -> modules(featured).getChildCount() == 5);
        assertEquals(View.GONE, featured.findViewByName("llNoNet").getVisibility());
        assertEquals(View.VISIBLE, featured.findViewByName("scrollView").getVisibility());
    }

    @Test
    public void scrollingFadesThePrimaryBarInOver450Pixels() {
        MallPageFragment featured = openMall(0);
        View bar = mall.findViewByName("llBar");
        int primary = featured.getColorValue("primary");

        featured.findViewByName("scrollView").scrollTo(0, 225);
        // 225 is halfway through the 450-pixel fade, so the bar is primary at alpha 127 of 255 and
        // has no elevation yet.
        assertEquals(ResourceUtils.withAlpha(primary, 127), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0f, bar.getElevation(), 0f);

        featured.findViewByName("scrollView").scrollTo(0, 900);
        // Past 450 pixels the bar is fully opaque primary and raised to elevation 4.
        assertEquals(primary, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(4f, bar.getElevation(), 0f);
        // The selected tab's label stays readable on the primary bar.
        TabLayout tabs = (TabLayout) mall.findViewByName("tabLayout");
        assertNotEquals(primary, tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
    }

    /** Opens the mall tab from the home screen and waits until page i has its modules. */
    private MallPageFragment openMall(int i) {
        // Each call launches a fresh home screen and replaces the home field.
        home = (QReaderHomeActivity) HomeScreen.launch();
        home.findViewById(home.fID("rlBookMall")).performClick();
        Await.until(() -> mall() != null);
        // Waiting for the modules here lets callers read llMall at once.
        loaded(page(i));
        return page(i);
    }

    /**
     * Scans on every call, so the fragment is picked up once it has a view; if none qualifies, the
     * field keeps its last value, null at first.
     */
    private MallFragment mall() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment && f.getView() != null) {
                mall = (MallFragment) f;
            }
        }
        return mall;
    }

    /** The pager's page i (its adapter hands out the tab's own fragments), once it has a view. */
    private MallPageFragment page(int i) {
        // The cast expects the pager adapter to be a MallPagerAdapter and each page to be a
        // MallPageFragment.
        final MallPageFragment page = (MallPageFragment) ((MallPagerAdapter) ((ViewPager) mall.findViewByName("vp")).getAdapter()).getItem(i);
        Await.until(() -> page.getView() != null);
        return page;
    }

    /** Page's modules, once its first answer has built them. */
    private ViewGroup loaded(MallPageFragment page) {
        // A count above zero means the first answer has built some modules; this does not wait for
        // all of them.
        Await.until(() -> modules(page).getChildCount() > 0);
        return modules(page);
    }

    /**
     * Returns llMall with no waiting, so its child count can still be 0.
     */
    private ViewGroup modules(MallPageFragment page) {
        return (ViewGroup) page.findViewByName("llMall");
    }

    private ViewPager banner(ViewGroup modules) {
        // The banner widget's first child is its ViewPager.
        return (ViewPager) ((ViewGroup) find(modules.getChildAt(0), "banner")).getChildAt(0);
    }

    /** The banner's pager shows item 0 first, and its view is the pager's first child. */
    private void clickFirstBannerItem(ViewGroup modules) {
        banner(modules).getChildAt(0).performClick();
    }

    /**
     * Takes the next intent queued on home, so each call uses one up; with none queued,
     * getComponent is called on null and the test fails.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertBook(String bookId) {
        assertEquals(bookId, started(BookInfoActivity.class).getStringExtra("bookId"));
        // Checks that the click started exactly one screen, with no extra intent left on the
        // queue.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private int id(String name) {
        return home.fID(name);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View root, String name) {
        return (T) root.findViewById(id(name));
    }

    private String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }
}
