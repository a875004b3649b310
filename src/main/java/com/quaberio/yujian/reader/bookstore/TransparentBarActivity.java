/*
 * Shows one URL in a QReaderWebView under a title bar that starts transparent and turns opaque as
 * the page scrolls. The URL comes from the intent extra "url". initView loads it and registers a
 * balance-change receiver, which onDestroy unregisters. Pull-to-refresh, the reload button and the
 * broadcast all end in loadURL. Load events from the view drive the title text, the no-network
 * panel and the end of the refresh animation.
 */
package com.quaberio.yujian.reader.bookstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;

public class TransparentBarActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshListener{
    private FontView fvBack;
    private FontView fvCollect;
    private SmartRefreshLayout srl;
    private QReaderWebView webView;
    private LinearLayout llNoNet;//无网络提示
    private TextView tvReload;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private Handler mHandler = new Handler();
    /**
     * False until loadURL first passes its network check; after that, every loadURL call reloads
     * the current page instead of loading the url field.
     */
    private boolean isLoad = false;
    private String url;
    private BalanceBoradCastReceiver receiver;
    /**
     * The caller must be a QReaderBaseActivity, because the slide-in animation ids are looked up
     * through that cast. A null caller does nothing.
     */
    public static void starActivity(Activity context, String url){
        if(context==null) return;
        Intent intent = new Intent(context, TransparentBarActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
        AnimUtils.overrideTransition(context, ((QReaderBaseActivity)context).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity)context).fAnimId("hreader_push_left_out"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_transparent_bar"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setBarColorWithoutMargin(0);

        fvBack=(FontView)fView("fvBack");
        fvCollect=(FontView)fView("fvCollect");
        tvTitle=(TextView)fView("tvTitle");
        srl = (SmartRefreshLayout) fView("srl");
        webView = (QReaderWebView) fView("webview");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        rlTitle = (RelativeLayout) fView("rlTitle");

        tvTitle.setText("");

        url=getIntent().getStringExtra("url");
        // init must come before loadURL so the view already holds its listener and activity. The
        // empty agent makes init fall back to its fixed agent.
        webView.init(this, null, mHandler, "",webViewLoadResult );
        loadURL(url);
        receiver =new BalanceBoradCastReceiver();
        // The action is the package name followed by "BalanceBoradCastReceiver", so only
        // broadcasts built with that exact string arrive.
        IntentFilter intentFilter =new IntentFilter(getPackageName()+"BalanceBoradCastReceiver");
        registerReceiver(receiver,intentFilter);
    }
    /**
     * 余额变动广播接收器
     */
    public class BalanceBoradCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while the page URL contains "/vip"; autoRefresh starts the refresh,
            // which reaches onRefresh and reloads the page.
            if(webView!=null&& webView.getUrl()!=null&& webView.getUrl().contains("/vip")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //浏览器是vip充值界面将强制刷新
                        srl.autoRefresh();
                    }
                });
            }
        }
    }
    private void initListener() {
        srl.setOnRefreshListener(this);
        tvReload.setOnClickListener(this);
        fvBack.setOnClickListener(this);
        fvCollect.setOnClickListener(this);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click stops the WebView from handling it.
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        // Gives the WebView focus on touch so page inputs can receive it.
                        // Returning false still lets the WebView handle the touch.
                        if(!view.hasFocus()){
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setListener(new QReaderWebView.OnScrollListener() {
            @Override
            public void onScrollUp() {
                e("up");
            }

            @Override
            public void onScrollDown() {
                e("down");
            }

            @Override
            public void scrollHeight(int scrollTop) {
                if(scrollTop>0){
                    rlTitle.setBackgroundResource(fColorId("primary"));
                }
                // Opacity is the scroll offset divided by 450, clamped to 0–1. For example,
                // scrollTop 225 gives scale 0.5 and alpha 127; 450 or more is fully opaque.
                float scale = (float) scrollTop / 450;
                if(scale > 1){scale = 1;}
                if(scale < 0){scale = 0;}
                float alpha = (255 * scale);

                // This colour replaces the resource set just above, so at scrollTop 0 the bar
                // stays fully transparent.
                rlTitle.setBackgroundColor(ResourceUtils.withAlpha(ContextCompat.getColor(TransparentBarActivity.this, fColorId("primary")), (int) alpha));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvReload.getId()) {
            srl.autoRefresh();
        }
        if (view.getId() == fvBack.getId()) {
            finish();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The indicator closes after a fixed delay, whatever the load does; EVENT_ON_PROGRESS at
        // 100 may close it sooner.
        srl.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        loadURL(url);
    }
    private void loadURL(String url) {
        // Offline: shows the no-network panel and stops the refresh spinner without touching the
        // page.
        if(!NetworkUtils.isNetworkAvailable(this)){
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh();
            return;
        }else{
            llNoNet.setVisibility(View.GONE);
        }

        // After the first load, a refresh reloads whatever page is current, which can differ from
        // url after in-page navigation.
        if(isLoad){
            if(webView!=null){
                webView.stopLoading();
                webView.reload();
            }
        }else{
            isLoad = true;
            webView.clearHistory();
            webView.loadUrl(url);
            webView.setTag(url);
        }
    }
    private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
        @Override
        public void loadResult(QReaderWebView view, int event, Object data) {
            switch (event) {
                // EVENT_ON_ERROR and EVENT_ON_HIDE_ERROR toggle the same panel that loadURL shows
                // when offline.
                case QReaderWebViewLoad.EVENT_ON_ERROR:
                    llNoNet.setVisibility(View.VISIBLE);
                    break;

                case QReaderWebViewLoad.EVENT_ON_HIDE_ERROR:
                    llNoNet.setVisibility(View.GONE);
                    break;
                case QReaderWebViewLoad.EVENT_ON_RECV_TITLE:
                    LogUtils.logError("readerTest", "webViewLoadResult url:" + view.getUrl());

                    // Title data is a String. A null or empty title keeps the previous text, which
                    // starts out empty.
                    if (!TextUtils.isEmpty((CharSequence) data)) {
                        tvTitle.setText(data.toString());
                    }
                    break;
                case QReaderWebViewLoad.EVENT_ON_PROGRESS:
                    // Progress data arrives as an Integer, and reaching 100 closes the refresh
                    // indicator.
                    if (data != null && (Integer) data == 100) {
                        srl.finishRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when no history is left.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initView, then destroys the WebView; exceptions from
        // destroy are printed and ignored.
        unregisterReceiver(receiver);
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, from the back button or a back press, uses the slide-right exit animation.
        AnimUtils.overrideTransition(this, ResourceUtils.getResourceId(getApplicationContext(),"anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(),"anim", "hreader_push_right_out"));
    }

    private void initData() {
    }
}
