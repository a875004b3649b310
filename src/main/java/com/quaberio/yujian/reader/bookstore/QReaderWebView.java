/*
 * Wraps the platform WebView for the bookstore pages: init sets up the settings, a JavaScript
 * bridge and the navigation and progress callbacks, and every callback reports to one
 * QReaderWebViewLoad listener as an event code plus data. All link navigation goes back through
 * the overridden loadUrl, which sets app cookies based on the host and handles payment and file
 * URLs separately before loading. Payment schemes are handed to another app or to the Alipay SDK
 * interceptor. A page-start counter and an error flag, both reset on every load, post or reload,
 * decide when an error is reported once pages finish.
 */
package com.quaberio.yujian.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.a;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.WeixinChecker;
import com.quaberio.yujian.reader.widget.HReaderViewPager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class QReaderWebView extends WebView {
	/**
	 * Receiver of all load events, set in init.
	 */
	private QReaderWebViewLoad mHPayWebViewLoad;
	/**
	 * Set by onReceivedError. Cleared by every new load, post or reload, and also after the error
	 * event is sent.
	 */
	private boolean mIsErrorPage;
	/**
	 * Counts pages started minus pages finished. onPageStarted clamps a negative value to zero
	 * before counting, so stray finish callbacks do not carry a negative count into the next load.
	 */
	private int mPageStartCount;
	/**
	 * Optional; onScrollChanged skips all callbacks while it is null.
	 */
	public OnScrollListener listener;

	public QReaderWebView(Context context) {
		this(context, null);
	}

	public QReaderWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public void init(final Activity activity, HReaderViewPager viewPager,
                     Handler handler, String user_agent, QReaderWebViewLoad webViewLoad) {
		this.mHPayWebViewLoad = webViewLoad;
		mIsErrorPage = false;
		mPageStartCount = 0;
		mActivity = activity;
		WebSettings settings = getSettings();
		if (TextUtils.isEmpty(user_agent))
			settings.setUserAgentString("selfclient");
		else
			settings.setUserAgentString(user_agent);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// Pages are always fetched from the network rather than from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);

		addJavascriptInterface(new QReaderJavascript(activity, viewPager, this,
				handler), QReaderJavascript.NAME);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
													final String url) {
				LogUtils.logError("readerTest", "shouldOverrideUrlLoading:" + url);

				//微信支付
				if (url.startsWith("weixin://wap/pay?")) {
					// The host activity finishes right after launching the pay intent. If the
					// check fails, only a toast is shown and the page stays.
					if (WeixinChecker.isWeixinCompatible(mActivity)) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							mActivity.startActivity(intent);
							mActivity.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mActivity, "微信未安装或版本小于6.02",
								Toast.LENGTH_LONG).show();
					}
				//支付宝
				}else {
					PayTask task = new PayTask(mActivity);
					// Every other URL is offered to the Alipay SDK. When the callback yields a
					// non-empty string from result.a(), that string is loaded on the UI thread,
					// since WebView calls must run there.
					boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
						@Override
						public void onPayResult(final a result) {
							// 支付结果返回
							final String url = result.a();
							LogUtils.logError("readerTest", "result.getReturnUrl()---:" + result.a());
							if (!TextUtils.isEmpty(url)) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 重定向到返回的地址
										view.loadUrl(url);
									}
								});
							}
						}
					});
					LogUtils.logError("readerTest", "isIntercepted---:" + isIntercepted);
					// 判断是否成功拦截
					if (!isIntercepted) {
						// Not taken by the interceptor, so load it here; this goes through the
						// overridden loadUrl and its cookie handling.
						view.loadUrl(url);
					}

				}

				if (mHPayWebViewLoad != null)
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_LOAD_URL, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.logError("readerTest",
						"onPageStarted:" + url);
				if (mPageStartCount < 0) {
					mPageStartCount = 0;
				}
				mPageStartCount++;
				if (mHPayWebViewLoad != null)
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_START, url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtils.logError("readerTest", "onReceivedError:");
				// Flags the error and blanks the view. The error event itself waits for
				// onPageFinished, so it is sent only when the started pages have all finished.
				mIsErrorPage = true;
				view.stopLoading();
				view.clearView();
				// Below API 14 the counter is also adjusted here. A count of 0 is raised to 2 and
				// then decremented to 1, while a positive count just drops by one (3 becomes 2).
				if (Integer.valueOf(android.os.Build.VERSION.SDK) < 14
						&& mPageStartCount == 0) {
					mPageStartCount = 2;
				}
				if (Integer.valueOf(android.os.Build.VERSION.SDK) < 14
						&& mPageStartCount > 0) {
					mPageStartCount--;
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancels the load on any certificate error; no error event is sent from here.
				handler.cancel();
				LogUtils.logError("readerTest", "onReceivedSslError:");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				LogUtils.logError("readerTest", "onPageFinished title:"
						+ title);
				if (!TextUtils.isEmpty(title)) {
					// A title starting with that prefix is replaced by a fixed label before it is
					// reported.
					if (title.startsWith("wap.dm.10086.cn"))
						title = "书城";
				}
				LogUtils.logError("readerTest", "onPageFinished url:" + url);
				// Events fire in this order: title, then hide-error unless the flag is set, then
				// error with data -1 once the count is 0 and the flag is set, then finish. For
				// example, one failing page: the start makes the count 1, the finish makes it 0,
				// so EVENT_ON_ERROR fires and the flag is cleared.
				mPageStartCount--;
				if (mHPayWebViewLoad != null)
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_RECV_TITLE, title);
				if (!mIsErrorPage)
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_HIDE_ERROR, url);
				if (mIsErrorPage && mPageStartCount == 0) {
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_ERROR, -1);
					mIsErrorPage = false;
				}
				mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_FINISH, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends form data without asking whenever a POSTed page is loaded again.
				resend.sendToTarget();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				LogUtils.logError("readerTest", "onLoadResource url:" + url);
				super.onLoadResource(view, url);

				// Resources with this scheme are opened as a VIEW intent. Unlike the pay intent,
				// the activity stays open.
				if (!TextUtils.isEmpty(url)
						&& url.startsWith("mqqapi://forward/url")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtils.logError("readerTest", "onProgressChanged:"
						+ newProgress);
				// Progress from 0 to 100 is passed on as an Integer.
				if (mHPayWebViewLoad != null)
					mHPayWebViewLoad.loadResult(QReaderWebView.this, QReaderWebViewLoad.EVENT_ON_PROGRESS,
							newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
	}

	@Override
	public void loadUrl(String url) {
		LogUtils.logError("readerTest", "loadurl url:" + url);
		//token同步
		//token只给自己的服务器
		String host = Uri.parse(url).getHost();
		// getHost returns null for URLs without a host; equals then yields false, so such URLs
		// take the else branch.
		if (WebUrls.webUrl.equals(host) || WebUrls.serverIp.equals(host)) {
			String access_key = PrefUtils.getString(
					"access_key", "");
			try {
				CookieSyncManager.createInstance(getContext());
				CookieManager instance = CookieManager.getInstance();
				instance.setAcceptCookie(true);
				// With no stored key the cookie is not set, so any _ps_u_ cookie already in the
				// store is left as it is.
				if (!TextUtils.isEmpty(access_key)) {
					instance.setCookie(url, "_ps_u_=" + access_key + ";path=/");
				}
				instance.setCookie(url, "v=" + DeviceInfo.getAppVersionCode(mActivity) + ";path=/");
				instance.setCookie(url, "f=" + AppPreferences.getUserSex() + ";path=/");
				// Failures while setting cookies are printed and swallowed, so the page still
				// loads.
				CookieSyncManager.getInstance().sync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.loadUrl(url, null);
		} else {
			if(!TextUtils.isEmpty(url) && url.startsWith("https://wx.tenpay.com")){
				//4.4.3和4.4.4
				if("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)){
					super.loadDataWithBaseURL("http://pay.bookpay.example/tools/topay", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
				}else{
					Map<String, String> extraHeaders = new HashMap<String, String>();
					// Other releases pass the same pay-page address as an explicit Referer header.
					extraHeaders.put("Referer", "http://pay.bookpay.example/tools/topay");
					super.loadUrl(url,extraHeaders);
				}
			}else {
				if(url.startsWith("file:")){
					// Local file URLs load without any cookies.
					super.loadUrl(url);
				}else{
					try {
						CookieSyncManager.createInstance(getContext());
						CookieManager instance = CookieManager.getInstance();
						instance.setAcceptCookie(true);
						instance.setCookie(url, "v=" + DeviceInfo.getAppVersionCode(mActivity) + ";path=/");
						instance.setCookie(url, "f=" + AppPreferences.getUserSex() + ";path=/");
						CookieSyncManager.getInstance().sync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.loadUrl(url, null);
				}

			}

		}

		mIsErrorPage = false;
	}
	@Override
	public void postUrl(String url, byte[] postData) {
		LogUtils.logError("readerTest", "postUrl url:" + url);
		super.postUrl(url, postData);
		// Like loadUrl, a new POST clears the error flag, but postUrl sets no cookies.
		mIsErrorPage = false;
	}
	@Override
	public void reload() {
		super.reload();
		mIsErrorPage = false;
	}

	public interface OnScrollListener {
		void onScrollDown();

		void onScrollUp();

		void scrollHeight(int height);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(listener != null){
			if(t-oldt>=2){
				listener.onScrollDown();
			}
			
			if(oldt-t>=2){
				listener.onScrollUp();
			}
			listener.scrollHeight(t);
			
		}
	}
	
	public void setListener(OnScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Host activity saved by init and used for intents, toasts, UI-thread posts and the
	 * version-code cookie.
	 */
	private Activity mActivity;
	/**
	 * Fixed user-agent string available to callers. init itself only uses the agent passed in, or
	 * "selfclient".
	 */
	public static final String DEFAULT_UA = "Mozilla/5.0 (Linux; Android 5.1; OPPO R9m Build/LMY47I; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.121 Mobile Safari/537.36";
}
