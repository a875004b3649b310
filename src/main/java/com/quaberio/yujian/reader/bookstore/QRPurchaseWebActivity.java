/*
 * Shows a web page in a bottom sheet that covers nine tenths of the screen height. starActivity
 * passes the URL as an intent extra. onCreate shapes the window, then runs initView, initListener
 * and initData in that order, because listeners and loading need the views found first. The
 * QReaderWebView reports errors, progress and page titles to webViewLoadResult, which toggles the
 * error overlay, drives the progress bar and sets mIsCurIndexPage. goBack reads that flag to
 * choose between web history and closing, and finish plays the slide-down exit animation.
 */
package com.quaberio.yujian.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.widget.FontView;

@SuppressLint("NewApi")
public class QRPurchaseWebActivity extends QReaderBaseActivity {

	private RelativeLayout rlRoot;
	
	private LinearLayout llBack;
	private FontView fvRight;
	private TextView mTvTitle;

	private QReaderWebView mHReaderWebView;
	private ProgressBar mProgressBar;
	private LinearLayout mLinPayNetError;
	private ImageView mBtnNetError;
	/**
	 * True when the current page is a root page, meaning its URL contains gobackbookshelf or
	 * starts with the book order URL; back then closes the sheet instead of walking web history.
	 */
	private boolean mIsCurIndexPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, which is why these calls come
		// ahead of the layout.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕保持常亮

		LogUtils.logError("dalongTest", "version->" + DeviceInfo.getSdkVersion());

		// setFinishOnTouchOutside exists from API 11, hence the version check; false keeps the
		// sheet open when the user touches outside it.
		if (DeviceInfo.getSdkVersion() > 10) {
			// API11以上设置点击窗体外部是否可以消失，需调用setFinishOnTouchOutside(false);
			setFinishOnTouchOutside(false);
		}

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM; // 底部
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		// The division happens before the multiply, so a 1925-pixel screen gives 192 * 9 = 1728
		// pixels, slightly under nine tenths.
		lp.height = DeviceInfo.getScreenHeight(this.getApplicationContext())
				/ 10 * 9;
		window.setAttributes(lp);

		setContentView(fLayoutId("hreader_act_wap"));
		initView();
		initListener();
		initData();
	}

	/**
	 * Only the url extra is sent; the header title is filled in later from the loaded page.
	 */
	public static void starActivity(Activity activity, String url, String title) {
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(activity, QRPurchaseWebActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		// The entering sheet slides up from the bottom, and 0 gives the calling activity no exit
		// animation.
		AnimUtils.overrideTransition(
				activity,
				ResourceUtils.getResourceId(activity.getApplicationContext(),
						"anim", "hreader_push_bottom_in"),
				0);
		
	}

	private void initView() {
		rlRoot = (RelativeLayout) fView("rlRoot");
		llBack = (LinearLayout) fView("hreader_ll_back");
		fvRight = (FontView) fView("fvRight");
		mTvTitle = (TextView) fView("hreader_tv_title");
		mTvTitle.setText("");

		mHReaderWebView = (QReaderWebView) fView("hreader_webview");
		mProgressBar = (ProgressBar) fView("hreader_progressbar");
		mLinPayNetError = (LinearLayout) fView("hreader_net_error");
		// Setting a listener, even a null one, makes the overlay clickable, so taps on it are
		// consumed instead of reaching the web view beneath.
		mLinPayNetError.setOnClickListener(null);
		mBtnNetError = (ImageView) fView("hreader_error_image_retry");
		mProgressBar.setVisibility(View.INVISIBLE);
		if (mHReaderWebView != null) {
			// Load events go to webViewLoadResult; as a field initializer it already exists by the
			// time onCreate reaches here.
			mHReaderWebView.init(this, null, mHandler, "", webViewLoadResult);
		}

		rlRoot.setBackgroundColor(fColor("white"));
		// The sheet has no back arrow, so the right-hand close icon is its only header control.
		llBack.setVisibility(View.GONE);
		fvRight.setVisibility(View.VISIBLE);
		fvRight.setText(fString("icon_close"));
		mTvTitle.setTextColor(fColor("per87Black"));
		fvRight.setTextColor(fColor("per87Black"));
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
				// Returning false lets the web view still handle the touch after taking focus, so
				// scrolling and taps keep working.
				return false;
			}
		});

		fvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				QRPurchaseWebActivity.this.finish();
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
		// With no url extra nothing is loaded and the sheet stays blank.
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
		// Back follows web history until a root page is reached, then closes the sheet.
		goBack();
	}

	// --------------处理先关公共方法-------------------//

	/**
	 * 统一处理的handler
	 */
	public Handler mHandler = new Handler() {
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
					// At 100 the bar is set to GONE; on the next load, the first progress below
					// 100 shows it again.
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
				// The flag is already cleared at this point, so an empty URL returns early and
				// leaves back on web history; the title and root-page checks follow.
				String url = mHReaderWebView.getUrl();
				LogUtils.logError("dalongTest", "webViewLoadResult url:" + url);

				if (TextUtils.isEmpty(url)) {
					return;
				}

				// 根据标题做相应操作
				if (retObj != null) {
					try {
						String title = (String) retObj;
						mTvTitle.setText(title);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (url.toLowerCase().indexOf("gobackbookshelf") > 0) {
					// 主页面
					mIsCurIndexPage = true;
				} else if (url.startsWith(WebUrls.bookOrderUrl)) {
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
		// Earlier history is cleared before the new load, so back cannot return to pages from
		// before this URL.
		mHReaderWebView.clearHistory();
		mHReaderWebView.loadUrl(url);
		// The tag keeps the initially requested URL on the view for any code that reads it back.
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
		// The close icon and the back path both end here, so each gets the slide-down exit
		// animation.
		super.finish();
		AnimUtils.overrideTransition(
				this,
				0,
				ResourceUtils.getResourceId(getApplicationContext(),
						"anim", "hreader_push_bottom_out"));
	}
	
}
