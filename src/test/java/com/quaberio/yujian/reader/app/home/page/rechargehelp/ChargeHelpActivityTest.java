/*
 * Checks the three variants of the help screen (recharge, VIP and disclaimer) and the routes that
 * open them: the mine tab, the settings page and ChargeHelpActivity.launch. Every service link
 * must start a chat intent whose uin comes from the stored "kfData" list, or from the built-in
 * number when that list is unreadable or empty. open asserts that an intent targets
 * ChargeHelpActivity before building from it. assertShown checks all three sections together, so a
 * variant that shows two sections fails.
 */
package com.quaberio.yujian.reader.app.home.page.rechargehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChargeHelpActivityTest {

    @Test
    public void eachTypeShowsItsSectionAndEveryServiceLinkOpensTheQqChat() {
        QReaderHomeActivity home = HomeScreen.mineTab();
        // The mine tab's service row.
        home.fView("llService").performClick();
        // The mine tab's service row starts the same chat intent as the links on the help screen.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", shadowOf(home).getNextStartedActivity().getDataString());

        // The disclaimer (type 2) opens from the settings page; recharge (0) and VIP (1) help open
        // from their dialogs through launch.
        HReaderSettingAct.start(home);
        HReaderSettingAct settings = Robolectric.buildActivity(HReaderSettingAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settings.fView("ll_dec").performClick();
        // open both checks the target and builds the screen, so a click that started some other
        // screen fails here.
        ChargeHelpActivity help = open(shadowOf(settings).getNextStartedActivity());
        assertEquals("免责声明", text(help, "hreader_tv_title"));
        assertShown(help, "tvDec");

        ChargeHelpActivity.launch(home, 0);
        help = open(shadowOf(home).getNextStartedActivity());
        assertEquals("充值阅读币说明", text(help, "hreader_tv_title"));
        assertShown(help, "llRecharge");
        assertTrue(text(help, "tvOpenQQ").endsWith("联系客服。"));
        // Each link is clicked in turn, and each must start its own chat intent with the built-in
        // number.
        for (String link : new String[]{"tvOpenQQ", "tvOpenQQ1"}) {
            help.fView(link).performClick();
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", shadowOf(help).getNextStartedActivity().getDataString());
        }

        ChargeHelpActivity.launch(home, 1);
        help = open(shadowOf(home).getNextStartedActivity());
        assertEquals("开通VIP说明", text(help, "hreader_tv_title"));
        assertShown(help, "llOpen");
        for (String link : new String[]{"tvOpenQQ2", "tvOpenQQ3"}) {
            help.fView(link).performClick();
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", shadowOf(help).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void theServiceNumberComesFromTheStoredListOrElseTheBuiltInOne() {
        HomeScreen.launch();
        // The stored list has two numbers and either may be picked, so the assert below checks
        // membership and prints the uin it got on failure.
        PrefUtils.putString2("kfData", "{\"QQ\":[\"800000005\",\"800000006\"]}");
        // Built without an intent; only the link's behaviour is checked, not which section shows.
        ChargeHelpActivity help = Robolectric.buildActivity(ChargeHelpActivity.class).setup().get();
        help.fView("tvOpenQQ").performClick();
        String uin = shadowOf(help).getNextStartedActivity().getData().getQueryParameter("uin");
        assertTrue(uin, Arrays.asList("800000005", "800000006").contains(uin));

        // An unreadable or empty stored list falls back to hreader_kfqq.
        for (String stored : new String[]{"{QQ:", "{\"QQ\":[]}"}) {
            PrefUtils.putString2("kfData", stored);
            help.fView("tvOpenQQ").performClick();
            assertEquals("800000001", shadowOf(help).getNextStartedActivity().getData().getQueryParameter("uin"));
        }
    }

    private static ChargeHelpActivity open(Intent intent) {
        assertEquals(ChargeHelpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChargeHelpActivity.class, intent).setup().get();
    }

    private static String text(ChargeHelpActivity help, String name) {
        return ((TextView) help.fView(name)).getText().toString();
    }

    /** Exactly one of the three sections shows. */
    private static void assertShown(ChargeHelpActivity help, String shown) {
        for (String section : new String[]{"llRecharge", "llOpen", "tvDec"}) {
            // The section name is the assertion message, so a failure names the section that is
            // wrong.
            assertEquals(section, section.equals(shown) ? View.VISIBLE : View.GONE, help.fView(section).getVisibility());
        }
    }
}
