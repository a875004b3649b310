/*
 * Drives sign-in and sign-out end to end under Robolectric. Each test opens the home screen on the
 * mine tab, reaches LoginActivity through the tab's name row, and signs in by phone code, by a
 * platform button or by a cancelled platform callback. It then checks the stored preferences,
 * UserDao's current user and the tab's tvUid text. openLogin and logout share one rule: a sign-in
 * starts only from a tab showing the logged-out label, and logout waits until the tab shows that
 * label again, so sign-ins can follow one another. Screens are built from the intent the home
 * screen last started, and next checks that intent's class.
 */
package com.quaberio.yujian.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.home.page.FmMine;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginFromTheMineTabShowsTheUserAndLogoutInSettingsSignsOut() throws Exception {
        // The mine view is looked up once and reused, so every text check reads the fragment that
        // the login and logout broadcasts refresh.
        QReaderHomeActivity home = HomeScreen.mineTab();
        View mine = mine(home);
        LoginActivity login = openLogin(home, mine);
        ((EditText) login.fView("et_phone")).setText("13800000000");
        ((EditText) login.fView("et_code")).setText("2468");
        // With both fields filled the tap sends the sign-in, and the screen finishes once it
        // succeeds, which is what the wait below polls for.
        login.fView("tv_login").performClick();
        Await.until(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The key, phone, name and gold must match the answer for user 10001. mGoldCoin1 is
        // numeric, so it is turned into text with "" + before it is compared with Await.gold().
        assertEquals("ak-10001", PrefUtils.getString("access_key", null));
        assertEquals("13800000000", UserDao.getCurrentUser().mPhone);
        assertEquals("书友10001", UserDao.getCurrentUser().mUserName);
        assertEquals(Await.gold(), "" + UserDao.getCurrentUser().mGoldCoin1);
        // The login broadcast refreshes the mine tab.
        Await.until(() -> "书友10001".equals(text(home, mine, "tvUid")));
        // Signing out at the end also checks that the stored key and user are cleared.
        logout(home, mine);
    }

    @Test
    public void qqAndWeChatSignInShowTheUserAndLogoutRevokesThatPlatform() throws Exception {
        QReaderHomeActivity home = HomeScreen.mineTab();
        View mine = mine(home);
        // Each row holds the button id, the login_type value that gets stored and the SHARE_MEDIA
        // name that the sign-out log line carries. The loop signs in and out once per row, which
        // works only because logout returns the tab to the state openLogin waits for.
        String[][] buttonTypeAndPlatform = {{"tv_qq", "qq", "QQ"}, {"tv_weixin", "weixin", "WEIXIN"}};
        for (String[] sign : buttonTypeAndPlatform) {
            LoginActivity login = openLogin(home, mine);
            // The Umeng stand-in grants a token on the main thread; the server signs in with it.
            login.fView(sign[0]).performClick();
            Await.until(login::isFinishing);
            assertEquals("ak-10001", PrefUtils.getString("access_key", null));
            assertEquals(sign[1], PrefUtils.getString("login_type", null));
            // assertLoginTracked reads only the newest TCAgent line, so this checks the event
            // written by this round's sign-in, not an earlier one.
            assertLoginTracked("userID=10001", "loginType=" + sign[1], "result=success");
            Await.until(() -> "书友10001".equals(text(home, mine, "tvUid")));
            logout(home, mine);
            // The newest UMShareStandIn line must name this row's platform, e.g. deleteOauth QQ
            // for the first row, showing that sign-out revoked the platform that was used.
            assertEquals("deleteOauth " + sign[2], lastLog("UMShareStandIn"));
        }
    }

    @Test
    public void aCancelledPlatformSignInLeavesTheUserSignedOut() throws Exception {
        QReaderHomeActivity home = HomeScreen.mineTab();
        View mine = mine(home);
        LoginActivity login = openLogin(home, mine);
        // Umeng reports a sign-in the user backed out of to the screen's listener.
        login.onCancel(SHARE_MEDIA.WEIXIN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is stored and the screen stays open, but the tracked event still records the
        // attempt with result=fail.
        assertNull(PrefUtils.getString("login_type", null));
        assertLoginTracked("loginType=weixin", "result=fail");
        assertEquals("登录", text(home, mine, "tvUid"));
    }

    @Test
    public void loginNeedsAPhoneAndACode() {
        // LoginActivity is built directly here without HomeScreen, so Await.server() is called
        // first.
        Await.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the phone message shows; once the phone is filled the code
        // message follows, so the phone is checked before the code.
        login.fView("tv_login").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.fView("et_phone")).setText("13800000000");
        login.fView("tv_login").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Idling runs anything the taps posted, so the checks below see that no sign-in finished
        // the screen or stored a key.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(PrefUtils.getString("access_key", null));
    }

    /** The mine tab's 登录, once the device's user is stored but shown as logged out. */
    private static LoginActivity openLogin(QReaderHomeActivity home, View mine) throws InterruptedException {
        // Polled rather than asserted because the user id and the label are set after the home
        // screen starts. On the second loop round it also waits for the previous logout's refresh
        // to land.
        Await.until(() -> "10001".equals(AppPreferences.getUserId()) && "登录".equals(text(home, mine, "tvUid")));
        // The mine tab takes no second tap within 300 ms.
        Thread.sleep(310);
        // Robolectric does not start the activity a tap asks for, so the intent is taken from the
        // home shadow and used to build the real screen.
        mine.findViewById(home.fID("llName")).performClick();
        return Robolectric.buildActivity(LoginActivity.class, next(home, LoginActivity.class)).setup().get();
    }

    /** The settings screen's logout, which signs out and shows the mine tab logged out again. */
    private static void logout(QReaderHomeActivity home, View mine) throws InterruptedException {
        // Same pause as in openLogin, because the tab's last tap may have come less than 300 ms
        // ago.
        Thread.sleep(310);
        mine.findViewById(home.fID("llSet")).performClick();
        HReaderSettingAct settings = Robolectric.buildActivity(HReaderSettingAct.class, next(home, HReaderSettingAct.class)).setup().get();
        View logout = settings.fView("tvLogout");
        // The row must be visible before the tap, because its hiding is then used as the sign that
        // sign-out has finished.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The sign-out ends on the main thread (the Umeng stand-in answers there).
        while (logout.getVisibility() == View.VISIBLE) {
            // Running one task at a time stops as soon as the row hides, so the checks below see
            // the state right after sign-out.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserDao.getCurrentUser());
        // After sign-out the user id and key hold "" rather than nothing, unlike the null an
        // untouched key gives in loginNeedsAPhoneAndACode.
        assertEquals("", AppPreferences.getUserId());
        assertEquals("", PrefUtils.getString("access_key", null));
        // The logout broadcast refreshes the mine tab, which shows the device's user logged out.
        Await.until(() -> "登录".equals(text(home, mine, "tvUid")));
    }

    private static String lastLog(String tag) {
        // Takes the newest entry for the tag; with no entries get(-1) throws and fails the test.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static void assertLoginTracked(String... params) {
        String event = lastLog("TCAgent");
        // The whole event line is the failure message, and each param only has to appear somewhere
        // in that line.
        assertTrue(event, event.startsWith("onEvent login "));
        for (String param : params) {
            assertTrue(event, event.contains(param));
        }
    }

    private static View mine(QReaderHomeActivity home) {
        // Returns the root view of the first FmMine among the support fragments, and fails the
        // test when no such tab was added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FmMine) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    private static String text(QReaderHomeActivity home, View mine, String name) {
        // Resolves the view id by name through home.fID and reads that TextView's current text.
        return ((TextView) mine.findViewById(home.fID(name))).getText().toString();
    }

    private static Intent next(QReaderHomeActivity home, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen, and the class check fails the test if a different screen was opened.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
