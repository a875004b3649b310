/*
 * Tests the mine tab: the user and avatar it shows, its offline behaviour, the buttons that ask
 * for login until a user is stored, and the night and auto-buy switches. Each test starts a home
 * screen; open records that screen and finds its FmMine, and view and text then look up the tab's
 * views by name. open must run again whenever a new home screen is used. network swaps the
 * ConnectivityManager's networks so the tab sees online or offline, tap waits out the tab's 300 ms
 * tap guard, and RecordingHome counts the recharge and VIP dialogs instead of showing them.
 */
package com.quaberio.yujian.reader.app.home.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.LoginActivity;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.home.page.account.AccountActivity;
import com.quaberio.yujian.reader.app.home.page.account.UserActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.reader.ReaderSettings;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FmMineTest {
    /**
     * Both are set by open; if the new screen has no FmMine, mine keeps the previous one.
     */
    private QReaderHomeActivity home;
    private FmMine mine;

    @Test
    public void showsTheServersUserAndAvatarTapsOpenTheUserPageOrTheVersionDialog() {
        // The access key is stored first, so the tab loads user 10001 when it opens.
        PrefUtils.putString2("access_key", "ak-10001");
        open(HomeScreen.mineTab());
        // avatarLoaded moves the clock on with every poll, so this wait also gives Picasso time to
        // deliver the image.
        Await.until(() -> "书友10001".equals(text("tvUid")) && avatarLoaded());

        assertEquals(View.GONE, view("tvTip").getVisibility());
        assertEquals(Await.gold(), text("tvBalance"));
        assertEquals("开通", text("tvOpen"));
        assertEquals(home.fString("hreader_nktvip_msg"), text("tvVipStatus"));
        assertEquals(home.fDrawableId("icon_un_vip"), shadowOf(((ImageView) view("imgVip")).getDrawable()).getCreatedFromResId());
        // The avatar the server names, cut to a circle: clear corners, drawn centre.
        Bitmap avatar = ((BitmapDrawable) ((ImageView) view("imgPhoto")).getDrawable()).getBitmap();
        // A fully transparent corner (alpha 0) and a fully opaque centre (alpha 255) show the
        // circle crop.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(255, Color.alpha(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)));

        // Five quick taps show the channel (the one the app reports, channel_id) and the version.
        for (int i = 0; i < 5; i++) {
            view("imgPhoto").performClick();
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(home.fID("hreader_tv_show_msg"));
        // The dialog text begins with the channel line, followed by the versionCode line.
        assertTrue(message.getText().toString().startsWith("渠道号：xysg01\nversionCode："));
        // Moving 300 ms on, past the 200 ms single-tap wait, checks that the five taps started no
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(home).getNextStartedActivity());

        // One tap opens the user page once no second tap came within 200 ms.
        view("imgPhoto").performClick();
        // With no second tap within 200 ms, the single tap opens UserActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheStoredUserStaysAndRefreshesShowTheNoNetRow() {
        QReaderUserInfo stored = new QReaderUserInfo();
        stored.mUserId = "10001";
        stored.mGoldCoin1 = 7;
        // A stored user with 7 gold gives the offline tab a balance to show.
        UserDao.saveUser(stored);
        network(false);
        open(HomeScreen.mineTab());
        // Idling runs the tab's load, which keeps the stored 7 and shows the no-network row while
        // offline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", text("tvBalance"));
        assertEquals(View.VISIBLE, view("llNoNet").getVisibility());

        network(true);
        // Back online, tvReload retries the load and replaces 7 with the server's balance.
        view("tvReload").performClick();
        Await.until(() -> Await.gold().equals(text("tvBalance")));
        assertEquals(View.GONE, view("llNoNet").getVisibility());

        // The balance broadcast refreshes: offline, that shows the no-network row again.
        network(false);
        // The action is the package name followed by BalanceBoradCastReceiver.
        home.sendBroadcast(new Intent(home.getPackageName() + "BalanceBoradCastReceiver"));
        Await.until(() -> view("llNoNet").getVisibility() == View.VISIBLE);
    }

    @Test
    public void accountRechargeAndVipAskForLoginUntilAUserIsStored() throws Exception {
        Await.server();
        network(false);
        // HomeScreen is not used, so Await.server() comes first. open runs once to set home for
        // fID, and again after rlMine is shown so that it finds the FmMine that now exists.
        open(Robolectric.buildActivity(RecordingHome.class).setup().get());
        home.findViewById(home.fID("rlMine")).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        open(home);
        RecordingHome recording = (RecordingHome) home;

        // Offline and with no stored user, each of the four taps starts LoginActivity; tap's pause
        // keeps the guard from dropping any of them.
        for (String button : new String[]{"tvRecharge", "rlOpenVip", "llAccount", "llName"}) {
            tap(button);
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither counter moved, so no dialog was shown in place of the login screen.
        assertEquals(0, recording.tips + recording.popups);

        // Once the refresh has stored the user, the buttons open the recharge and VIP dialogs
        // and the account page.
        network(true);
        tap("tvReload");
        // Waits until the reload has stored user 10001, after which the buttons stop asking for
        // login.
        Await.until(() -> "10001".equals(AppPreferences.getUserId()));
        tap("tvRecharge");
        tap("rlOpenVip");
        // Each dialog was asked for exactly once.
        assertEquals(1, recording.tips);
        assertEquals(1, recording.popups);
        tap("llAccount");
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightAndAutoBuySwitchesStoreTheirSettingsAndNightDimsEveryScreen() {
        open(HomeScreen.mineTab());
        Switch night = (Switch) view("switch_nightmode");
        assertFalse(night.isChecked());

        // Turning night mode on stores it, turns follow-system light off and sets the window
        // brightness to 0.
        night.performClick();
        assertTrue(ReaderSettings.isNightMode());
        assertFalse(AppPreferences.isFollowSettingLight());
        assertEquals(0f, home.getWindow().getAttributes().screenBrightness, 0f);
        // Each screen applies the stored light as it resumes (QReaderBaseActivity).
        view("llSet").performClick();
        // The settings screen is built from the intent the tap started; its brightness of 0 shows
        // that the stored light is applied to a new screen too.
        HReaderSettingAct settings = Robolectric.buildActivity(HReaderSettingAct.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(0f, settings.getWindow().getAttributes().screenBrightness, 0f);

        // Turning night mode off restores follow-system light and BRIGHTNESS_OVERRIDE_NONE, which
        // is -1.
        night.performClick();
        assertFalse(ReaderSettings.isNightMode());
        assertTrue(AppPreferences.isFollowSettingLight());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, home.getWindow().getAttributes().screenBrightness, 0f);

        view("switch_auto_buy").performClick();
        // Turning auto-buy on also clears the first-auto-buy flag.
        assertTrue(AppPreferences.isAutoBuy());
        assertFalse(AppPreferences.isFirstAutoBuy());
    }

    @Test
    public void theNightSwitchShowsNightModeNotAManualBrightness() {
        // The reader's brightness slider turns follow-system off without turning night mode on.
        AppPreferences.setFollowSettingLight(false);
        // Follow-system off on its own leaves the switch off, so the switch reflects night mode,
        // not the light setting.
        open(HomeScreen.mineTab());
        assertFalse(((Switch) view("switch_nightmode")).isChecked());

        // Night mode turned on in the reader shows as on.
        ReaderSettings.setNightMode(true);
        // A new home screen is opened so the switch reads the setting as the tab is created.
        open(HomeScreen.mineTab());
        assertTrue(((Switch) view("switch_nightmode")).isChecked());
    }

    /** The home screen with the recharge and VIP dialogs replaced by counters. */
    public static class RecordingHome extends QReaderHomeActivity {
        /**
         * These count showTipDialog and showPopupDialog calls; the overrides never show the real
         * dialogs.
         */
        int tips;
        int popups;

        @Override
        public void showTipDialog() {
            tips++;
        }

        @Override
        public void showPopupDialog() {
            popups++;
        }
    }

    private void open(QReaderHomeActivity activity) {
        home = activity;
        // Keeps the last FmMine found; if there is none, mine is left as it was.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FmMine) {
                mine = (FmMine) f;
            }
        }
    }

    private View view(String name) {
        // open must already have run with a screen whose FmMine has a view.
        return mine.getView().findViewById(home.fID(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** FmMine drops a tap that comes within 300 ms of the last one it took. */
    private void tap(String name) throws InterruptedException {
        // 310 ms is just over the 300 ms window in which the tab ignores a repeat tap.
        Thread.sleep(310);
        view(name).performClick();
    }

    /** Picasso hands results over in batches 200 ms apart, so each look moves the clock on. */
    private boolean avatarLoaded() {
        // Each call moves the main looper 50 ms, so four polls cover one 200 ms batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Object drawable = ((ImageView) view("imgPhoto")).getDrawable();
        // Matched by the class's simple name, which tells the loaded image apart from the
        // placeholder.
        return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Offline: no active and no other network, the way NetworkUtils looks. */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are cleared first so that no other network keeps the device online; the
        // active one is then either connected Wi-Fi or null.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
