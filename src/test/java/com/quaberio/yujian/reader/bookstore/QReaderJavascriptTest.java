/*
 * Calls the JavaScript bridge's methods straight from Java, the way a page would call them. setUp
 * starts the server, builds the web screen on the bookstore index, and takes the bridge registered
 * under QReaderJavascript.NAME from the shadow web view, so every test works on that page and that
 * bridge. Calls that open screens are checked through next, which asserts the target class of the
 * next started intent. UI work the bridge hands to the main thread is run by idling the main
 * looper before asserting.
 */
package com.quaberio.yujian.reader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.TrWebActivity;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The bridge's methods called as a page calls them, on the object the web screen adds as XY_JS. */
@RunWith(RobolectricTestRunner.class)
public class QReaderJavascriptTest {
    /**
     * Rebuilt by setUp before each test, and used for started intents and resource lookups.
     */
    private Activity page;
    private QReaderJavascript js;

    @Before
    public void setUp() {
        Await.server();
        page = Robolectric.buildActivity(QReaderWebActivity.class,
                new Intent().putExtra("url", WebUrls.bookstoreIndexUrl)).setup().get();
        QReaderWebView web = page.findViewById(ResourceUtils.getResourceId(page, "id", "hreader_webview"));
        // Taken from the shadow instead of constructed, so the tests drive the very instance the
        // screen registered.
        js = (QReaderJavascript) shadowOf(web).getJavascriptInterface(QReaderJavascript.NAME);
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        js.jumpBookInfo("1", "1", "9.2", "星河剑尊");
        Intent book = next(BookInfoActivity.class);
        assertEquals("1", book.getStringExtra("bookId"));
        assertEquals("星河剑尊", book.getStringExtra("bookName"));
        Thread.sleep(310); // taps within 300 ms of the last one are dropped
        js.jumpSetting();
        next(HReaderSettingAct.class);
        Thread.sleep(310);
        js.jump_activity("welfare");
        assertEquals(WebUrls.welfareUrl, next(QReaderWebActivity.class).getStringExtra("url"));
        Thread.sleep(310);
        js.jumpVip("account/vip/order");
        assertEquals(WebUrls.vipOrderUrl, next(TransparentBarActivity.class).getStringExtra("url"));
        Thread.sleep(310);
        js.jump_payactivity("account/book/order?bookId=1&chapterId=3");
        // The relative path carries bookId 1 and chapterId 3, which must map to the same address
        // buildBookOrderUrl gives.
        assertEquals(WebUrls.buildBookOrderUrl("1", "3"), next(QRPurchaseWebActivity.class).getStringExtra("url"));

        // These calls follow one another without a pause and still each start a screen, so the 300
        // ms drop does not apply to them.
        js.systemSetting();
        next(HReaderSettingAct.class);
        js.jump_qqqb(WebUrls.balanceUrl);
        assertEquals(WebUrls.balanceUrl, next(QReaderQQQBActivity.class).getStringExtra("url"));
        js.jump_browser("https://example.org/news");
        assertEquals("https://example.org/news", shadowOf(page).getNextStartedActivity().getDataString());
        js.open_chatqq("800000002");
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?"));
        js.finsh_activity();
        // The looper is idled first, so any finish posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void scrollToTopFromTheBridgeThreadRunsOnTheUiThread() throws Exception {
        QReaderWebView web = page.findViewById(ResourceUtils.getResourceId(page, "id", "hreader_webview"));
        // do_top runs on another thread; right after it the web view still shows the index, and
        // only after the looper idles does the scroll script load, which shows the call is posted
        // to the UI thread.
        Thread bridge = new Thread(js::do_top);
        bridge.start();
        bridge.join();
        assertEquals(WebUrls.bookstoreIndexUrl, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:scroll(0, 0)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void answersToThePageParamsTokenAndShelf() throws Exception {
        PrefUtils.putString2("access_key", "ak-10001");
        String params = js.getParams();
        assertEquals(ApiParams.buildParams(page), params);
        // The parameter string must begin with the stored access key.
        assertTrue(params.startsWith("access_key=ak-10001&"));
        // Decrypting getEncodeParams with CryptoUtils gives back the plain parameters, and
        // decodeRes reverses the form with a suffix appended.
        assertEquals(params, CryptoUtils.decrypt(js.getEncodeParams(), ""));
        assertEquals(params + "&book_id=1", js.decodeRes(js.getEncodeParams("&book_id=1")));
        assertEquals("ak-10001", js.getLoginToken());

        QReaderBookInfo book = new QReaderBookInfo();
        book.mBookId = "1";
        book.mBookName = "星河剑尊";
        BookDao.insertBook(book);
        // The answer is the string "1" or "0", not a boolean.
        assertEquals("1", js.isExistBookShelf("1"));
        assertEquals("0", js.isExistBookShelf("2"));
    }

    @Test
    public void progressDialogsAndToastsShowForThePage() {
        js.showProgressDialog("加载中...");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows without idling the looper, unlike the alert and the toast
        // below.
        assertTrue(progress.isShowing());
        js.hideProgressDialog();
        assertFalse(progress.isShowing());

        js.alertDiaLog("余额不足，请先充值");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("余额不足，请先充值", text(alert, "hreader_tv_show_msg"));
        // The alert has a single button: its cancel button is gone.
        assertEquals(View.GONE, alert.findViewById(ResourceUtils.getResourceId(page, "id", "hreader_btn_cancel")).getVisibility());

        js.show_toast("已加入书架");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentsGoThroughTheStandIns() {
        // Setting the answer to null makes the payment come back empty, which the bridge reports
        // with the 支付取消！ toast.
        PayTask.answerForTest(null);
        js.startAliPay("out_trade_no=SO1&subject=600阅读币&total_amount=6");
        Await.until(() -> "支付取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("out_trade_no=SO1&subject=600阅读币&total_amount=6", PayTask.getLastOrderInfo());

        // Cleared first, so the count below is exactly the one request this call sends.
        WXAPIFactory.clearSentRequests();
        js.startWxPaySDK("{\"appid\":\"stub-appid\",\"partnerid\":\"p1\",\"prepayid\":\"SO2\",\"package\":\"Sign%3DWXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1560000000\",\"sign\":\"s1\"}");
        List<PayReq> sent = WXAPIFactory.getSentRequests();
        assertEquals(1, sent.size());
        assertEquals("SO2", sent.get(0).prepayId);
        // The package value arrives decoded: Sign%3DWXPay becomes Sign=WXPay.
        assertEquals("Sign=WXPay", sent.get(0).packageValue);

        String h5 = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=SO3";
        js.WXH5Pay(h5);
        shadowOf(Looper.getMainLooper()).idle();
        // WXH5Pay opens TrWebActivity, which must load the given address with a fixed Referer
        // header.
        Activity pay = Robolectric.buildActivity(TrWebActivity.class, next(TrWebActivity.class)).setup().get();
        QReaderWebView web = pay.findViewById(ResourceUtils.getResourceId(pay, "id", "hreader_webview"));
        assertEquals(h5, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://pay.bookpay.example/tools/topay", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Registers com.tencent.mm, version 6.0.2, with the shadow package manager, so
        // startPayWxH5 finds the app and starts the weixin intent itself.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionName = "6.0.2";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        js.startPayWxH5("weixin://wap/pay?prepayid=SO4");
        assertEquals("weixin://wap/pay?prepayid=SO4", shadowOf(page).getNextStartedActivity().getDataString());
    }

    private Intent next(Class<? extends Activity> screen) {
        // Each call consumes one started intent, so calls must follow the order in which screens
        // were started.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), "id", name))).getText().toString();
    }
}
