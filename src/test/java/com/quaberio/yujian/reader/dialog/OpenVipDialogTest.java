/*
 * Opens the VIP popup from the home screen, checks the third product's cell, picks that product
 * and pays through the stubbed Alipay PayTask, then follows the help link. PayTask.answerForTest
 * sets the answer the stub returns, and getLastOrderInfo exposes the order string that was sent.
 * tearDown clears the answer so that later tests in the same process start without it.
 */
package com.quaberio.yujian.reader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.home.page.rechargehelp.ChargeHelpActivity;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenVipDialogTest {

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        PayTask.answerForTest(null);
    }

    @Test
    public void openVipListsProductsAndOrdersThePickedOneAsBusinessTwo() {
        QReaderHomeActivity home = (QReaderHomeActivity) HomeScreen.launch();
        home.showPopupDialog();
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is shown at once, while the product grid below fills later from the server.
        assertTrue(dialog instanceof OpenVipDialog && dialog.isShowing());
        GridView grid = (GridView) dialog.getContentView().findViewById(id(home, "gv"));
        // Three products come from the stub server; the current user is checked only after the
        // grid has filled.
        Await.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("10001", UserDao.getCurrentUser().mUserId);

        // Index 2 is the 12-month product: 148元 now, against an original 360元 drawn struck
        // through.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("12个月", ((TextView) cell.findViewById(id(home, "tvTimes"))).getText().toString());
        assertEquals("148元", ((TextView) cell.findViewById(id(home, "tvMoney"))).getText().toString());
        TextView original = cell.findViewById(id(home, "tvDesc"));
        assertEquals("原价360元", original.getText().toString());
        // Tests only the strike-through bit, so other paint flags on the view do not affect the
        // check.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        grid.performItemClick(null, 2, 2);
        // The pick is drawn selected once the grid lays its cells out again; the others are not.
        Await.until(() -> grid.getChildAt(2).findViewById(id(home, "rl")).isSelected());
        assertFalse(grid.getChildAt(0).findViewById(id(home, "rl")).isSelected());
        // Set before llOpen so the stub has its answer ready when the pay call runs.
        PayTask.answerForTest("9000");
        dialog.getContentView().findViewById(id(home, "llOpen")).performClick();
        Await.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The order the server made from business 2 and product v3.
        assertTrue(PayTask.getLastOrderInfo().endsWith("&subject=12个月VIP&total_amount=148"));
        // A successful payment also dismisses the popup.
        assertFalse(dialog.isShowing());

        // The help view is still reached through the dismissed popup's content view. Type 1 marks
        // help opened from the VIP popup, while the recharge popup sends 0.
        dialog.getContentView().findViewById(id(home, "fvHelp")).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(ChargeHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("type", -1));
    }

    /**
     * Resolves a view id by name in the app's resources through ResourceUtils.
     */
    private static int id(QReaderHomeActivity home, String name) {
        return ResourceUtils.getResourceId(home, "id", name);
    }
}
