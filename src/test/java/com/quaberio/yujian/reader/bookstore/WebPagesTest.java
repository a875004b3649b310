/*
 * Checks the app's web screens. Each must open its server page in a QReaderWebView with the
 * expected user agent, JavaScript on, the bridge registered and the access-key cookie set. The
 * tests also cover that the cookie stays off other hosts, that the progress and error views follow
 * the web clients' callbacks, back navigation, and the balance broadcast. opens checks a screen
 * just started from another activity and also fetches its address over HTTP; open builds a screen
 * straight from a URL after starting the server.
 */
package com.quaberio.yujian.reader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void eachWebScreenOpensItsServerPageInTheAppsWebView() throws Exception {
        Activity home = HomeScreen.launch();
        // The key is stored before any screen is built, because opens expects the _ps_u_ cookie to
        // carry it.
        PrefUtils.putString2("access_key", "ak-10001");

        QReaderWebActivity.starActivity(home, WebUrls.welfareUrl, "福利");
        assertEquals("福利", text(opens(home, QReaderWebActivity.class, "hreader_webview", WebUrls.welfareUrl, "selfclient"), "hreader_tv_title"));
        String order = WebUrls.buildBookOrderUrl("1", "3");
        QRPurchaseWebActivity.starActivity(home, order, "阅读");
        opens(home, QRPurchaseWebActivity.class, "hreader_webview", order, "selfclient");
        QRSearchWebActivity.starActivity(home, WebUrls.bookstoreSearchUrl, "搜索");
        opens(home, QRSearchWebActivity.class, "hreader_webview", WebUrls.bookstoreSearchUrl, "selfclient");
        TransparentBarActivity.starActivity(home, WebUrls.vipOrderUrl);
        opens(home, TransparentBarActivity.class, "webview", WebUrls.vipOrderUrl, "selfclient");
        // This screen is given DEFAULT_UA and must use it, while the others use "selfclient".
        QReaderQQQBActivity.starActivity(home, WebUrls.balanceUrl, "取消", QReaderWebView.DEFAULT_UA);
        opens(home, QReaderQQQBActivity.class, "hreader_webview", WebUrls.balanceUrl, QReaderWebView.DEFAULT_UA);
    }

    @Test
    public void theAccessKeyCookieGoesOnlyToTheServersOwnHost() {
        PrefUtils.putString2("access_key", "ak-10001");
        String foreign = "https://pay.example.org/h5";
        open(QReaderWebActivity.class, foreign);
        // A foreign page whose address merely names the server's in its query.
        open(QReaderWebActivity.class, foreign + "?back=" + WebUrls.bookstoreIndexUrl);
        open(QReaderWebActivity.class, WebUrls.bookstoreIndexUrl);

        // The foreign host gets the "v=" cookie but never the _ps_u_ access cookie, even when its
        // query contains the server's address.
        assertTrue(CookieManager.getInstance().getCookie(foreign).contains("v="));
        assertFalse(CookieManager.getInstance().getCookie(foreign).contains("_ps_u_"));
        assertTrue(CookieManager.getInstance().getCookie(WebUrls.bookstoreIndexUrl).contains("_ps_u_=ak-10001"));
    }

    @Test
    public void progressAndErrorViewsFollowTheLoadAndRetryReloads() {
        Activity page = open(QReaderWebActivity.class, WebUrls.welfareUrl);
        QReaderWebView web = view(page, "hreader_webview");
        ShadowWebView shadow = shadowOf(web);
        ProgressBar bar = view(page, "hreader_progressbar");
        View error = view(page, "hreader_net_error");

        // 100 hides the bar; a later lower value must show it again with that progress.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        WebViewClient client = shadow.getWebViewClient();
        // Start, error, then finish must leave the error view showing, so an error seen during a
        // load survives onPageFinished.
        client.onPageStarted(web, WebUrls.welfareUrl, null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", WebUrls.welfareUrl);
        client.onPageFinished(web, WebUrls.welfareUrl);
        assertEquals(View.VISIBLE, error.getVisibility());

        view(page, "hreader_error_image_retry").performClick();
        // Retry calls reload exactly once, and a clean start and finish afterwards hide the error
        // again.
        assertEquals(1, shadow.getReloadInvocations());
        client.onPageStarted(web, WebUrls.welfareUrl, null);
        client.onPageFinished(web, WebUrls.welfareUrl);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void backWalksTheHistoryButClosesOnTheBookstoreIndex() {
        Activity page = open(QReaderWebActivity.class, WebUrls.welfareUrl);
        QReaderWebView web = view(page, "hreader_webview");
        ShadowWebView shadow = shadowOf(web);
        // History is welfare, index, balance, with balance current. Back goes back once, to the
        // index, and the screen stays open; back on the index closes the screen even though
        // history remains.
        shadow.pushEntryToHistory(WebUrls.welfareUrl);
        shadow.pushEntryToHistory(WebUrls.bookstoreIndexUrl);
        shadow.pushEntryToHistory(WebUrls.balanceUrl);
        shadow.getWebViewClient().onPageFinished(web, WebUrls.balanceUrl);

        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(WebUrls.bookstoreIndexUrl, web.getUrl());
        assertFalse(page.isFinishing());

        shadow.getWebViewClient().onPageFinished(web, WebUrls.bookstoreIndexUrl);
        page.onBackPressed();
        assertTrue(web.canGoBack());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBalanceBroadcastReloadsTheVipPageOnly() {
        Activity vip = open(TransparentBarActivity.class, WebUrls.vipOrderUrl);
        Activity welfare = open(TransparentBarActivity.class, WebUrls.welfareUrl);
        // The action is the package name plus a fixed suffix; only the screen showing the VIP
        // order page reloads, though both screens are the same class.
        vip.sendBroadcast(new Intent(vip.getPackageName() + "BalanceBoradCastReceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((QReaderWebView) view(vip, "webview")).getReloadInvocations());
        assertEquals(0, shadowOf((QReaderWebView) view(welfare, "webview")).getReloadInvocations());
    }

    /** Builds the screen the caller just started and checks its web view and the page it loads. */
    private static Activity opens(Activity from, Class<? extends Activity> screen, String webId, String url, String ua) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, started).setup().get();
        QReaderWebView web = view(page, webId);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(ua, web.getSettings().getUserAgentString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface(QReaderJavascript.NAME) instanceof QReaderJavascript);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("_ps_u_=ak-10001"));
        // Fetches the address outside the web view, so the local server must answer 200 with a
        // page that has a title.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = served.getInputStream()) {
            assertEquals(200, served.getResponseCode());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        }
        return page;
    }

    private static Activity open(Class<? extends Activity> screen, String url) {
        // Starts the server before each screen is built, so the screen's first load reaches it.
        Await.server();
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    private static <T extends View> T view(Activity page, String name) {
        return page.findViewById(ResourceUtils.getResourceId(page, "id", name));
    }

    private static String text(Activity page, String name) {
        return ((TextView) view(page, name)).getText().toString();
    }
}
