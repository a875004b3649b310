/*
 * Opens the reader's settings screen from a book, through the menu key's popup and its tab_setting
 * tab, then checks that its switches write AppPreferences, that night mode lays the app-wide shade
 * rather than the reader's night colours, and that the service row opens a QQ chat. A second test
 * starts the screen for a result from a host and checks that its shade is gone once the screen is
 * destroyed. Shades are counted as views held by the window manager.
 */
package com.quaberio.yujian.reader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ReaderFlow;
import com.quaberio.yujian.reader.reader.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingActivityTest {

    @Test
    public void switchesStoreTheirSettingsTheNightShadeCoversTheAppAndServiceOpensTheQqChat() {
        // The reader's 设置 tab opens it.
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        // The menu key shows the reader's popup, whose content view holds the tabs.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(reader.fID("tab_setting")).performClick();
        ReaderSettingActivity settings = Robolectric.buildActivity(ReaderSettingActivity.class,
                ReaderFlow.started(reader, ReaderSettingActivity.class)).setup().get();
        assertEquals("设置", ((TextView) settings.fView("hreader_tv_title")).getText().toString());

        Switch delete = settings.fView("switch_delete");
        // Deleting book resources starts on, so one click must turn the preference off.
        assertTrue(delete.isChecked());
        delete.performClick();
        assertFalse(AppPreferences.getDeleteBookRes());
        settings.fView("switch_auto_buy").performClick();
        assertTrue(AppPreferences.isAutoBuy());

        // The app-wide night shade (not the reader's own night colours) goes over this screen
        // at once and over every screen that resumes.
        settings.fView("switch_nightmode").performClick();
        assertTrue(AppPreferences.isNightMode());
        assertFalse(ReaderSettings.isNightMode());
        // One shade appears over this screen as soon as the switch turns on, without waiting for a
        // resume.
        assertEquals(1, shades(settings));
        HomeScreen.launch();
        // Launching the home screen resumes another screen, which adds its own shade; the window
        // manager count covers both.
        assertEquals(2, shades(settings));
        settings.fView("switch_nightmode").performClick();
        assertFalse(AppPreferences.isNightMode());
        // Switching off drops the count from 2 to 1 at once, so only this screen's shade goes
        // immediately.
        assertEquals(1, shades(settings));

        settings.fView("fvService").performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.fView("ll_clean_cache").performClick();
        assertEquals("您确定要删除缓存文件吗?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(settings.fID("hreader_tv_show_msg"))).getText().toString());
    }

    @Test
    public void aScreenLeftInNightModeTakesItsShadeAlong() {
        ReaderFlow.Host host = ReaderFlow.host();
        // 2001 is only the request code the host passes.
        ReaderSettingActivity.startForResult(host, 2001);
        ActivityController<ReaderSettingActivity> settings = Robolectric.buildActivity(ReaderSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        settings.get().fView("switch_nightmode").performClick();
        assertEquals(1, shades(host));
        // Tearing the screen down through pause, stop and destroy must remove the shade it added,
        // leaving none over the host.
        settings.pause().stop().destroy();
        assertEquals(0, shades(host));
    }

    /** Night shades (QReaderBaseActivity's 0xaa000000 overlay) in the window manager. */
    private static int shades(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        // Reads every view the shadow window manager holds, so shades added by other screens are
        // counted too, as the launch check above relies on.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xaa000000) {
                n++;
            }
        }
        return n;
    }
}
