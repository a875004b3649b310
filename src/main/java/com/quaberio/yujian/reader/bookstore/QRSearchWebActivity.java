/*
 * Shows the book-store search web page as a full-screen activity that slides in from the right. It
 * follows the same sequence as QRPurchaseWebActivity: starActivity puts the URL in an intent
 * extra, and onCreate runs initView, initListener and initData in that order. webViewLoadResult
 * reacts to web view events by toggling the error overlay, driving the progress bar, setting the
 * header title and marking root pages. goBack uses that root-page flag to choose between web
 * history and closing, and finish plays a slide-right exit animation. Unlike the purchase sheet,
 * it keeps the normal window size, adjusts the status bar and defaults the title to 搜索 (search).
 */
package com.quaberio.yujian.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;

@SuppressLint("NewApi")
public class QRSearchWebActivity extends QReaderBaseActivity {

	private LinearLayout mLeftBack;
	private TextView mTvTitle;
	private QReaderWebView mHReaderWebView;
	private ProgressBar mProgressBar;
	private LinearLayout mLinPayNetError;
	private ImageView mBtnNetError;
	/**
	 * Set by the title event when the URL contains gobackbookshelf or starts with the search URL;
	 * back then closes the activity instead of going back in web history.
	 */
	private boolean mIsCurIndexPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Requested before setContentView, because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕保持常亮

		LogUtils.logError("dalongTest", "version->" + DeviceInfo.getSdkVersion());

		// setFinishOnTouchOutside exists from API 11 only; false keeps the activity open when the
		// user touches outside it.
		if (DeviceInfo.getSdkVersion() > 10) {
			// API11以上设置点击窗体外部是否可以消失，需调用setFinishOnTouchOutside(false);
			setFinishOnTouchOutside(false);
		}

		// The layout id is looked up by name at runtime; this is the same layout as the purchase
		// sheet, but the window size is left unchanged.
		setContentView(ResourceUtils.getResourceId(getApplicationContext(),
				"layout", "hreader_act_wap"));
		initView();
		initListener();
		initData();
	}

	public static void starActivity(Activity activity, String url, String title) {

		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(activity, QRSearchWebActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		// This activity slides in from the right while the caller slides out to the left.
		AnimUtils
				.overrideTransition(
						activity,
						ResourceUtils.getResourceId(
								activity.getApplicationContext(), "anim",
								"hreader_push_left_in"),
						ResourceUtils
								.getResourceId(
										activity.getApplicationContext(),
										"anim", "hreader_push_left_out"));
	}

	private void initView() {
		// Pads the top container so that content sits below the status bar.
		StatusBarUtils.applyStatusBarPadding(this.fView("ll"));
		// Above API 23 the status bar is white with dark icons; on 23 and below it is made
		// translucent instead.
		if (Build.VERSION.SDK_INT > 23) {
			// 大于6.0的系统沉浸式电量背景修改
			StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
			// 工具栏黑色字体
			StatusBarUtils.setLightStatusBar(this, true);
		} else {
			// 6.0及以下
			StatusBarUtils.setTranslucentStatusBar(this);
		}

		mLeftBack = (LinearLayout) findViewById(ResourceUtils.getResourceId(
				getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle = (TextView) findViewById(ResourceUtils.getResourceId(
				getApplicationContext(), "id", "hreader_tv_title"));
		// Default header title, restored whenever a page reports no title.
		mTvTitle.setText("搜索");
		mHReaderWebView = (QReaderWebView) findViewById(ResourceUtils
				.getResourceId(getApplicationContext(), "id", "hreader_webview"));
		mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(
				getApplicationContext(), "id", "hreader_progressbar"));
		mLinPayNetError = (LinearLayout) findViewById(ResourceUtils
				.getResourceId(getApplicationContext(), "id",
						"hreader_net_error"));
		// Setting a listener, even a null one, makes the overlay clickable, so taps on it do not
		// fall through to the web view.
		mLinPayNetError.setOnClickListener(null);
		mBtnNetError = (ImageView) findViewById(ResourceUtils.getResourceId(
				getApplicationContext(), "id", "hreader_error_image_retry"));
		mProgressBar.setVisibility(View.INVISIBLE);
		if (mHReaderWebView != null) {
			// Load events go to webViewLoadResult, which already exists as a field initializer by
			// the time onCreate runs.
			mHReaderWebView.init(this, null, mHandler, "", webViewLoadResult);
		}
	}

	private void initListener() {
		mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// 去掉长按，复制类的操作
				return true;
			}
		});
		// 按下或抬起时让WebView获取焦点
		mHReaderWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// The header back arrow uses the same history-aware goBack as the hardware back key, not a
		// direct finish.
		mLeftBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		mBtnNetError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mHReaderWebView != null) {
					// Any load still running is stopped before the page is reloaded.
					mHReaderWebView.stopLoading();
					mHReaderWebView.reload();
				}
			}
		});

	}

	private void initData() {
		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				url = bundle.getString("url");
			}
		}
		// Without a url extra nothing is loaded.
		if (!TextUtils.isEmpty(url)) {
			loadURL(url);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mHReaderWebView != null) {
				// The web view is destroyed after super.onDestroy, and the catch keeps a failure
				// here from ending the teardown with an exception.
				mHReaderWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back walks web history until a root page is reached, then closes the activity.
		goBack();
	}

	// --------------处理先关公共方法-------------------//

	/**
	 * 统一处理的handler
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int msgType = msg.what;

		};
	};
	/** 处理Webview的加载结果 **/
	private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {

		@Override
		public void loadResult(QReaderWebView qReaderWebView, int msgType,
				Object retObj) {
			switch (msgType) {
			case QReaderWebViewLoad.EVENT_ON_ERROR:
				// 返回结果为加载失败

				// 显示网络异常
				mLinPayNetError.setVisibility(View.VISIBLE);

				break;
			case QReaderWebViewLoad.EVENT_ON_HIDE_ERROR:
				// 返回结果为加载成功

				// 隐藏网络异常
				mLinPayNetError.setVisibility(View.GONE);

				break;
			case QReaderWebViewLoad.EVENT_ON_PROGRESS:
				// 返回结果为加载进度
				// 根据进度做相应操作
				if (retObj != null) {
					int progress = (Integer) retObj;
					// A progress of 100 hides the bar; any lower value shows it again if it is
					// GONE and updates its position.
					if (progress == 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						if (mProgressBar.getVisibility() == View.GONE)
							mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(progress);
					}
				}

				break;
			case QReaderWebViewLoad.EVENT_ON_RECV_TITLE:
				// 返回结果为当前页面的标题
				mIsCurIndexPage = false;
				// The flag has just been cleared, so an empty URL returns early and leaves back on
				// web history.
				String url = mHReaderWebView.getUrl();
				LogUtils.logError("dalongTest", "webViewLoadResult url:" + url);

				if (TextUtils.isEmpty(url)) {
					return;
				}

				// 根据标题做相应操作
				try {

					// A blank or missing title falls back to 搜索, so the header never keeps the
					// previous page's title.
					if (retObj != null && !TextUtils.isEmpty(retObj.toString())) {
						String title = (String) retObj;
						mTvTitle.setText(title);
					} else {
						mTvTitle.setText("搜索");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (url.toLowerCase().indexOf("gobackbookshelf") > 0) {
					// 主页面
					mIsCurIndexPage = true;
				} else if (url.startsWith(WebUrls.bookstoreSearchUrl)) {//搜索界面回退不到之前的页面了
					// The search page itself also counts as a root page, so back from it closes
					// the activity.
					mIsCurIndexPage = true;
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * 加载指定的链接
	 * 
	 * @param url
	 *            将要访问的URL。
	 */
	private void loadURL(String url) {
		// Earlier history is cleared before loading, so back cannot return to pages from before
		// this URL.
		mHReaderWebView.clearHistory();
		mHReaderWebView.loadUrl(url);
		mHReaderWebView.setTag(url);
	}

	private void goBack() {
		// Web history is used only when it exists and the current page is not a root page;
		// otherwise the flag is reset and the activity closes.
		if (mHReaderWebView.canGoBack() && !mIsCurIndexPage) {
			mHReaderWebView.goBack();
		} else {
			mIsCurIndexPage = false;
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// This activity slides out to the right while the previous screen slides back in,
		// mirroring the entry animation in starActivity.
		AnimUtils.overrideTransition(this, ResourceUtils.getResourceId(
				getApplicationContext(), "anim", "hreader_push_right_in"),
				ResourceUtils.getResourceId(getApplicationContext(), "anim",
						"hreader_push_right_out"));
	}

}
