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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginFromTheMineTabShowsTheUserAndLogoutInSettingsSignsOut() throws Exception {
        QReaderHomeActivity home = HomeScreen.mineTab();
        View mine = mine(home);
        // Before login the device's user is stored but shown as logged out.
        Await.until(() -> "10001".equals(AppPreferences.getUserId()));
        assertEquals("登录", text(home, mine, "tvUid"));

        mine.findViewById(home.fID("llName")).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(home, LoginActivity.class)).setup().get();
        ((EditText) login.fView("et_phone")).setText("13800000000");
        ((EditText) login.fView("et_code")).setText("2468");
        login.fView("tv_login").performClick();
        Await.until(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ak-10001", PrefUtils.getString("access_key", null));
        assertEquals("13800000000", UserDao.getCurrentUser().mPhone);
        // The login broadcast refreshes the mine tab.
        Await.until(() -> "书友10001".equals(text(home, mine, "tvUid")));

        Thread.sleep(310);
        mine.findViewById(home.fID("llSet")).performClick();
        HReaderSettingAct settings = Robolectric.buildActivity(HReaderSettingAct.class, next(home, HReaderSettingAct.class)).setup().get();
        View logout = settings.fView("tvLogout");
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The sign-out ends on the main thread (the Umeng stand-in answers there).
        while (logout.getVisibility() == View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserDao.getCurrentUser());
        assertEquals("", AppPreferences.getUserId());
        assertEquals("", PrefUtils.getString("access_key", null));
        assertTrue(ShadowLog.getLogsForTag("UMShareStandIn").get(0).msg.startsWith("deleteOauth"));
        // The logout broadcast refreshes the mine tab, which shows the device's user logged out.
        Await.until(() -> "登录".equals(text(home, mine, "tvUid")));
    }

    @Test
    public void loginNeedsAPhoneAndACode() {
        Await.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.fView("tv_login").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.fView("et_phone")).setText("13800000000");
        login.fView("tv_login").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(PrefUtils.getString("access_key", null));
    }

    private static View mine(QReaderHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FmMine) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    private static String text(QReaderHomeActivity home, View mine, String name) {
        return ((TextView) mine.findViewById(home.fID(name))).getText().toString();
    }

    private static Intent next(QReaderHomeActivity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
