/*
 * Checks the home screen's start-up, tab switching, recreation and back-press handling under
 * Robolectric. Tests start it through HomeScreen.launch, or by building QReaderHomeActivity
 * directly after Await.server(). They read the support FragmentManager through visible, which also
 * asserts that at most one added fragment is unhidden. The location test installs an AMapLocation
 * fix through AMapLocationClient.setLocationForTest, and tearDown removes it after every test. Tab
 * analytics are checked against all TCAgent log lines joined into one string.
 */
package com.quaberio.yujian.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.home.page.FmBookShelf;
import com.quaberio.yujian.reader.app.home.page.FmMine;
import com.quaberio.yujian.reader.app.home.page.mall.MallFragment;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.CryptoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QReaderHomeActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, because the fix is set through a static call and
        // would otherwise stay in place for later tests.
        AMapLocationClient.setLocationForTest(null);
    }

    @Test
    public void startOpensOnTheShelfAndTheLocationReachesTheExtHeader() throws Exception {
        // The fix has to be installed before launch so the screen's first location request sees
        // it.
        AMapLocation fix = new AMapLocation("setting");
        fix.setLongitude(116.39);
        fix.setLatitude(39.91);
        fix.setProvince("北京市");
        AMapLocationClient.setLocationForTest(fix);

        QReaderHomeActivity home = (QReaderHomeActivity) HomeScreen.launch();

        assertTrue(home.getApplication() instanceof QReaderApplication);
        Fragment shown = visible(home.getSupportFragmentManager());
        assertTrue(shown instanceof FmBookShelf);
        // Polled because the location is stored after launch. In the expected string below, the
        // province is percent-encoded UTF-8 and city is empty because the fix sets no city.
        Await.until(() -> "116.39".equals(AppPreferences.getLongitude()));
        // x-ext is ApiParams.encryptedLocation(), encrypted with the key the code passes ("").
        assertEquals("lat=39.91&lng=116.39&province=%E5%8C%97%E4%BA%AC%E5%B8%82&city=",
                CryptoUtils.decrypt(ApiParams.encryptedLocation(), ""));
    }

    @Test
    public void tabsShowTheirFragmentsKeepTheOthersAndRecolour() {
        QReaderHomeActivity home = (QReaderHomeActivity) HomeScreen.launch();
        FragmentManager fm = home.getSupportFragmentManager();
        // The shelf is captured before any switch so its identity can be compared when the shelf
        // tab is chosen again.
        Fragment shelf = visible(fm);

        // Transactions run at once rather than through the looper: the mall's pages (MallPageFragment)
        // and their layouts are tested in MallPageFragmentTest, so its pager is not laid out here.
        home.findViewById(home.fID("rlBookMall")).performClick();
        fm.executePendingTransactions();
        Fragment mall = visible(fm);
        assertTrue(mall instanceof MallFragment);
        // Switching hides the previous page rather than removing it, so the shelf instance stays
        // added.
        assertTrue(shelf.isAdded() && shelf.isHidden());
        // The chosen tab's label takes the primary colour and the others bottomUnSel. The icon
        // checks compare the resource each drawable was created from: icon_mall_s for the chosen
        // mall, icon_shelf for the plain shelf.
        assertEquals(home.fColor("primary"), ((TextView) home.fView("tvBookMall")).getCurrentTextColor());
        assertEquals(home.fColor("bottomUnSel"), ((TextView) home.fView("tvBookShelf")).getCurrentTextColor());
        assertEquals(home.fDrawableId("icon_mall_s"), shadowOf(((ImageView) home.fView("imgMall")).getDrawable()).getCreatedFromResId());
        assertEquals(home.fDrawableId("icon_shelf"), shadowOf(((ImageView) home.fView("imgShelf")).getDrawable()).getCreatedFromResId());

        home.findViewById(home.fID("rlMine")).performClick();
        fm.executePendingTransactions();
        assertTrue(visible(fm) instanceof FmMine);
        assertEquals(home.fColor("primary"), ((TextView) home.fView("tvMine")).getCurrentTextColor());

        home.findViewById(home.fID("rlBookShelf")).performClick();
        fm.executePendingTransactions();
        // This compares identity, not type: going back shows the very shelf object captured at the
        // start.
        assertTrue(visible(fm) == shelf);
        assertTrue(mall.isAdded() && mall.isHidden());
        // Three fragments for three tabs visited shows that no tab was added twice.
        assertEquals(3, fm.getFragments().size());

        String log = tcAgentLog();
        // Both tab events must be logged, and the page start and end lines are matched through
        // each fragment's toString, e.g. the shelf's page ending when the mall showed.
        assertTrue(log.contains("onEvent find_at") && log.contains("onEvent wode_at"));
        assertTrue(log.contains("onPageEnd " + shelf) && log.contains("onPageStart " + mall));
    }

    @Test
    public void aRecreatedHomeScreenHoldsOneShelfPage() {
        // HomeScreen is not used here, so Await.server() comes first. recreate destroys the
        // activity and rebuilds it from its saved state.
        Await.server();
        ActivityController<QReaderHomeActivity> screen = Robolectric.buildActivity(QReaderHomeActivity.class).setup();
        screen.recreate();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        fm.executePendingTransactions();
        assertTrue(visible(fm) instanceof FmBookShelf);
        // One fragment after recreation shows that the restored shelf is reused instead of a
        // second shelf being added beside it.
        assertEquals(1, fm.getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        QReaderHomeActivity home = (QReaderHomeActivity) HomeScreen.launch();

        // The first press only shows the toast and does not finish the screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        // A press that comes 2.5 s after the last one starts the window again.
        home.lastBackPressTime = System.currentTimeMillis() - 2500;
        // Worked example: the previous press is set 2500 ms back, past the two-second window, so
        // this press counts as a first press again and shows a second toast, making the count 2.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This press follows the previous one at once, well inside two seconds, so the screen
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static Fragment visible(FragmentManager fm) {
        // Returns null when nothing is shown, and fails if two added fragments are unhidden at
        // once.
        Fragment shown = null;
        for (Fragment f : fm.getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertTrue("one fragment shows", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    private static String tcAgentLog() {
        // Joins every TCAgent message with newlines so the contains checks can match any event in
        // any order.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
