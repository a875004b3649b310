/*
 * Tests the recharge popup opened by showTipDialog: its product list and selection, payment
 * through the stubbed Alipay and WeChat SDKs, and the help link. It also checks that a cancelled
 * payment leaves the server balance unchanged. setUp clears both stubs, launches the home screen
 * and waits for three products, so each test starts with a fresh popup. The helpers share the
 * home, dialog and list fields. A completed top-up is counted through the BalanceBoradCastReceiver
 * broadcast.
 */
package com.quaberio.yujian.reader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.UserRepository;
import com.quaberio.yujian.reader.app.home.page.rechargehelp.ChargeHelpActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.bean.RechargeProduct;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
    /**
     * Set in setUp; view and id resolve names against this activity and popup.
     */
    private QReaderHomeActivity home;
    private PopupWindow dialog;
    private ListView list;

    /** Opens the recharge popup as the mine tab does, with no stored user, and waits for the products. */
    @Before
    public void setUp() {
        // Cleared at the start as well as in tearDown, so no answer from an earlier test reaches
        // this one.
        PayTask.answerForTest(null);
        // Clears the recorded WeChat requests, so get(0) below is this test's request.
        WXAPIFactory.clearSentRequests();
        home = (QReaderHomeActivity) HomeScreen.launch();
        home.showTipDialog();
        dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = (ListView) view("lv");
        Await.until(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        PayTask.answerForTest(null);
    }

    @Test
    public void rechargeListsProductsAndPaysThePickedOneWithAlipayOrWechat() {
        assertTrue(dialog instanceof RechargeDialog && dialog.isShowing());
        assertEquals("10001", UserDao.getUserInfo().mUserId);
        // Row 1 is the 30元 product: 3000 coins plus 300 given, flagged as recommended.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("3000阅读币", text(row, "tvTimes"));
        assertEquals("赠送300阅读币", text(row, "tvDesc"));
        assertEquals("30元", text(row, "tvMoney"));
        assertEquals(View.VISIBLE, row.findViewById(id("tvRecommend")).getVisibility());

        list.performItemClick(null, 1, 1);
        // The click sets isSelect on the picked product's object and clears it on row 0.
        assertTrue(((RechargeProduct) list.getAdapter().getItem(1)).isSelect);
        assertFalse(((RechargeProduct) list.getAdapter().getItem(0)).isSelect);
        // The pick is drawn selected once the list lays its rows out again; the others are not.
        Await.until(() -> list.getChildAt(1).findViewById(id("rl")).isSelected());
        assertFalse(list.getChildAt(0).findViewById(id("rl")).isSelected());
        PayTask.answerForTest("9000");
        view("llOpen").performClick();
        Await.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The order's subject and amount come from the picked product: 3000阅读币 for 30.
        assertTrue(PayTask.getLastOrderInfo().endsWith("&subject=3000阅读币&total_amount=30"));
        // One balance broadcast and a dismissed popup together mark the success.
        assertTrue(balanceBroadcasts() == 1 && !dialog.isShowing());

        // The popup must be reopened because the successful payment dismissed it; llWx then
        // switches the method to WeChat before llOpen is clicked.
        home.showTipDialog();
        view("llWx").performClick();
        view("llOpen").performClick();
        Await.until(() -> !WXAPIFactory.getSentRequests().isEmpty());
        // The first recorded request belongs to this test, since setUp cleared the list.
        PayReq req = WXAPIFactory.getSentRequests().get(0);
        assertEquals("stub-appid", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        // Only the prepayId prefix and the 32-character sign length are checked.
        assertTrue(req.prepayId.startsWith("SO") && req.sign.length() == 32);

        view("fvHelp").performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(ChargeHelpActivity.class.getName(), help.getComponent().getClassName());
        // Type 0 marks help opened from the recharge popup, while the VIP popup sends 1.
        assertEquals(0, help.getIntExtra("type", -1));
    }

    @Test
    public void aCancelledAlipayAnswerLeavesTheBalanceUnchanged() {
        // The balance before the attempt, read from the stored user.
        int before = UserDao.getUserInfo().mGoldCoin1;
        // setUp left no PayTask answer set, and with none the app shows the cancelled-payment
        // toast.
        view("llOpen").performClick();
        Await.until(() -> "支付取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(0, balanceBroadcasts());

        final List<QReaderUserInfo> got = new ArrayList<>();
        // Fetches the user from the server, so the comparison checks the server's balance and not
        // only the stored one.
        UserRepository.fetchUserInfo(home, info -> got.add(info));
        Await.until(() -> !got.isEmpty());
        assertEquals(before, got.get(0).mGoldCoin1);
    }

    private View view(String name) {
        return dialog.getContentView().findViewById(id(name));
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(home, "id", name);
    }

    /**
     * Looks ids up through the row's own context, so the helper needs no activity field and can be
     * static.
     */
    private static String text(View row, String name) {
        return ((TextView) row.findViewById(ResourceUtils.getResourceId(row.getContext(), "id", name))).getText().toString();
    }

    /**
     * Counts recorded broadcasts whose action is the package name plus BalanceBoradCastReceiver,
     * spelled as the app sends it.
     */
    private int balanceBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += (home.getPackageName() + "BalanceBoradCastReceiver").equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }
}
