/*
 * start passes the address as the url extra. onCreate builds the screen, registers
 * webViewLoadResult with the web view, and loads that address, closing at once when it is missing.
 * The web view reports back through webViewLoadResult, which sets the title or progress bar or
 * toasts a failure. Back steps through the page history before closing, and onDestroy releases the
 * web view.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.bookstore.QReaderWebView;
import com.quaberio.yujian.reader.bookstore.QReaderWebViewLoad;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * Web page for WeChat H5 pay (QReaderJavascript.WXH5Pay). It loads the pay page in a
 * QReaderWebView, which adds the Referer the pay host wants and, once the page redirects to
 * "weixin://wap/pay?", hands that address to WeChat and closes this screen.
 */
public class TrWebActivity extends QReaderBaseActivity {

    private LinearLayout backLayout;
    private TextView titleText;
    private QReaderWebView webView;
    private ProgressBar progressBar;

    /**
     * Created with the activity on the main thread, so work posted through it runs on the UI
     * thread. It is handed to the web view in init.
     */
    private Handler handler = new Handler();

    public static void start(Activity from, String url) {
        Intent intent = new Intent(from, TrWebActivity.class);
        intent.putExtra("url", url);
        from.startActivity(intent);
        AnimUtils.overrideTransition(from,
                ResourceUtils.getResourceId(from.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResourceUtils.getResourceId(from.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    /**
     * Load results from the web view: 0 failed, 4 title, 5 progress (an Integer).
     */
    private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
        @Override
        public void loadResult(QReaderWebView view, int action, Object ext) {
            switch (action) {
                case QReaderWebViewLoad.EVENT_ON_ERROR:
                    // Only a toast is shown; the screen stays open so the user can go back or
                    // leave.
                    Toast.makeText(TrWebActivity.this, "支付页面加载失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case QReaderWebViewLoad.EVENT_ON_RECV_TITLE:
                    // A title of any other type is ignored, and the previous title stays.
                    if (ext instanceof String) {
                        titleText.setText((String) ext);
                    }
                    break;
                case QReaderWebViewLoad.EVENT_ON_PROGRESS:
                    if (ext != null) {
                        // ext is unboxed as an Integer, so any other non-null type throws
                        // ClassCastException.
                        int progress = (Integer) ext;
                        // The bar hides at exactly 100 and shows for any other value; progress 60
                        // shows it filled to 60.
                        progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("hreader_act_tr_web"));
        backLayout = fView("hreader_ll_back");
        titleText = fView("hreader_tv_title");
        webView = fView("hreader_webview");
        progressBar = fView("hreader_progressbar");

        titleText.setText("微信支付");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init runs before loadUrl so the listener is in place for the first events of the load.
        webView.init(this, null, handler, "", webViewLoadResult);

        String url = getIntent().getStringExtra("url");
        LogUtils.logError("payment", "TrWebActivity url:" + url);
        // A null or empty url closes the screen without loading anything.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first, so a page reached by redirect returns to the earlier
        // page before the screen closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so a failure while releasing the web view cannot crash the activity's teardown.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
