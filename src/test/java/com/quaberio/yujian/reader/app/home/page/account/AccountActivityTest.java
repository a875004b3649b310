/*
 * Drives the mine tab end to end. With an access key stored, the home screen loads the user as
 * 书友10001, and the account row opens AccountActivity, which first shows the locally saved balance.
 * A pull on its refresh layout replaces that balance with the gold value, and the right title
 * button opens the record screen. A tap on the avatar opens UserActivity, whose ID row copies the
 * ID on a long press. Each started screen is built by Robolectric from the intent the previous
 * click queued, so the clicks must run in this order.
 */
package com.quaberio.yujian.reader.app.home.page.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.Drag;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.home.page.FmMine;
import com.quaberio.yujian.reader.app.home.page.record.RecordActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void accountShowsTheBalanceAPullRefreshesItAndTheUserPageCopiesTheId() throws Exception {
        // The key is stored before the home screen starts, so the mine tab loads as a signed-in
        // user.
        PrefUtils.putString2("access_key", "ak-10001");
        QReaderHomeActivity home = HomeScreen.mineTab();
        View mine = null;
        // Keeps the view of the last FmMine among the fragments; if none is attached, mine stays
        // null and the findViewById calls below would throw.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            mine = f instanceof FmMine ? f.getView() : mine;
        }
        // The lambda needs an effectively final local, hence the copy of mine.
        final View mineView = mine;
        Await.until(() -> "书友10001".equals(((TextView) mineView.findViewById(home.fID("tvUid"))).getText().toString()));

        // A stale stored balance shows until a pull asks the server.
        QReaderUserInfo stored = UserDao.getCurrentUser();
        // The stored user is changed and saved here, so the account screen can be seen showing the
        // saved value before any pull.
        stored.mGoldCoin1 = 7;
        UserDao.saveUser(stored);
        mine.findViewById(home.fID("llAccount")).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next(home, AccountActivity.class)).setup().get();
        // Runs the posted main-looper work so the screen has bound the stored balance before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账户", ((TextView) account.fView("hreader_tv_title")).getText().toString());
        assertEquals("7", ((TextView) account.fView("tvBalance")).getText().toString());
        Drag.vertical(account.fView("srl"), 400);
        Await.until(() -> Await.gold().equals(((TextView) account.fView("tvBalance")).getText().toString()));

        account.fView("tvRight").performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // One tap on the avatar opens the user page.
        mine.findViewById(home.fID("imgPhoto")).performClick();
        // Moves the main looper clock on by 200 ms; the user page's intent is looked for only
        // after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next(home, UserActivity.class)).setup().get();
        assertEquals("书友10001", ((TextView) user.fView("tvName")).getText().toString());
        assertEquals("10001", ((TextView) user.fView("tvID")).getText().toString());
        user.fView("llID").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) user.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the next intent the activity started off its queue and checks that it targets screen;
     * with nothing queued, getComponent is called on null and the test fails.
     */
    private static Intent next(android.app.Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
