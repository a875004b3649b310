/*
 * Hosts a QReaderWebView full-screen for a web page given by URL, with a title bar, a progress bar
 * and a retry overlay for load errors. Three static starActivity overloads build the launch
 * Intent: every overload passes url, two of them pass title, one sets isClose, and only the
 * four-argument one writes the static user-agent mUA that initView later hands to the web view.
 * onCreate runs window setup, initView, initListener, then initData, which loads the URL. The web
 * view reports events to webViewLoadResult, which updates the title, progress bar, error overlay
 * and mIsCurIndexPage. goBack then uses that flag to choose between stepping back in page history
 * and closing.
 */
package com.quaberio.yujian.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;

@SuppressLint("NewApi")
public class QReaderWebActivity extends QReaderBaseActivity {

	private  QReaderWebView mHReaderWebView;
	//进度条
	private ProgressBar mProgressBar;

	private LinearLayout mLinPayNetError;
	private ImageView mBtnNetError;

	/**
	 * True when the current page is the bookstore index or carries the marker; it makes the
	 * hardware back key close the screen instead of stepping back in page history.
	 */
	private boolean mIsCurIndexPage = false;

	//返回键、标题
	private TextView mTvTitle;
	private FontView fvLeft;
	private LinearLayout mLeftBack;

	/**
	 * Static, so a launch through the one- or three-argument overload reuses whatever the last
	 * four-argument call stored.
	 */
	private static String mUA = "";

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch (id) {
			}
		}
	};

	/**
	 * Read from the isClose extra in initView; only the url-only overload sets it, and when it is
	 * true the left icon becomes the close glyph.
	 */
	private boolean isClose = false;

	/**
	 * 动作回调
	 */
	private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
		@Override
		public void loadResult(QReaderWebView qLocalWebView, int action, Object ext) {
			// Dispatches on the event code sent by the web view; ext is the title for title events
			// and an Integer for progress events.
			switch(action) {
				case QReaderWebViewLoad.EVENT_ON_ERROR: //加载出错
					mLinPayNetError.setVisibility(View.VISIBLE);
					break;
				case QReaderWebViewLoad.EVENT_ON_RECV_TITLE: //页面回调
					// Reset first so that only the URL of the page that just reported a title
					// decides the flag.
					mIsCurIndexPage = false;
					String url = mHReaderWebView.getUrl();
					LogUtils.logError("devTest", "webViewLoadResult url:" + url);
					// With an empty URL this returns before the title is touched, so the previous
					// title stays.
					if (TextUtils.isEmpty(url))
						return;

					// A non-String ext throws inside the try and is only printed, leaving the old
					// title in place.
					try {
						if (ext != null) {
							mTvTitle.setText((String) ext);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Case-insensitive search for the marker; a match counts only from index 1
					// onward, and the early return skips the index-URL test.
					int ind = url.toLowerCase().indexOf("gobackbookshelf");
					if (ind > 0) {
						mIsCurIndexPage = true;
						return;
					}

					// A prefix match, so for example the index URL followed by a query string
					// still counts as the index page.
					if (url.startsWith(WebUrls.bookstoreIndexUrl)) {
						mIsCurIndexPage = true;
					}
					
					break;
				case QReaderWebViewLoad.EVENT_ON_PROGRESS: //加载进度
					if (ext != null) {
						// For progress events ext must be an Integer, otherwise this cast throws
						// ClassCastException.
						int progressVal = (Integer) (ext);
						if (progressVal == 100) {
							mProgressBar.setVisibility(View.GONE);
						} else {
							// Checking against VISIBLE covers both INVISIBLE from initView and
							// GONE after a finished load.
							if (mProgressBar.getVisibility() != View.VISIBLE) {
								mProgressBar.setVisibility(View.VISIBLE);
							}
							mProgressBar.setProgress(progressVal);
						}
					}
					break;
				case QReaderWebViewLoad.EVENT_ON_HIDE_ERROR: //隐藏出错页
					mLinPayNetError.setVisibility(View.GONE);
					break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, since the platform throws if
        // they come after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LogUtils.logError("devTest", "version->" + DeviceInfo.getSdkVersion());

		// setFinishOnTouchOutside exists from API 11, hence the version check; it keeps the
		// activity open when a touch lands outside its window.
		if (DeviceInfo.getSdkVersion() > 10)
			setFinishOnTouchOutside(false);// 点击窗口外部时不关闭
        
		setContentView(fLayoutId("hreader_act_wap"));

		initView();
		initListener();
		initData();
    }

	/**
	 * Does nothing when activity is null; stores ua in the static mUA before starting so initView
	 * finds it, and applies the slide-in animation after startActivity.
	 */
	public static void starActivity(Activity activity, String url, String title, String ua) {
		if (activity == null)
			return;
		mUA = ua;
		Intent intent = new Intent(activity, QReaderWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
		AnimUtils.setActivityAnim(activity,
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
	}

	/**
	 * This overload and the four-argument one pass a title. Without one the title starts empty until
	 * a page callback supplies it.
	 */
	public static void starActivity(Activity activity, String url, String title) {
		if (activity == null)
			return;
		Intent intent = new Intent(activity, QReaderWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
		AnimUtils.setActivityAnim(activity,
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
	}

	/**
	 * Sets isClose and casts activity to QReaderBaseActivity for its animation helpers, so the
	 * caller must be one; otherwise the cast throws after the new activity has already been
	 * started.
	 */
	public static void starActivity(Activity activity, String url) {
		if (activity == null)
			return;

		Intent intent = new Intent(activity, QReaderWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isClose", true);
		activity.startActivity(intent);
		QReaderBaseActivity baseActivity = (QReaderBaseActivity)activity;
		AnimUtils.setActivityAnim(activity, baseActivity.fAnimId("hreader_push_left_in"), baseActivity.fAnimId("hreader_push_left_out"));
	}
	
	private void initView() {
        StatusBarUtils.setStatusBarOffset(fView("ll"));

		// API 24 and up gets a white status bar with dark icons; older versions get a translucent
		// status bar instead.
		if (Build.VERSION.SDK_INT > 23) {
			StatusBarUtils.setStatusBarColor(this, 0xffffffff, 0);
			StatusBarUtils.setLightStatusBar(this, true);
		} else {
			StatusBarUtils.setTranslucentStatus(this);
		}

		// Defaults to false when the extra is absent, so only the url-only overload shows the
		// close icon.
		isClose = getIntent().getBooleanExtra("isClose", false);

		fvLeft = (FontView)findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "fvLeft"));
		if (isClose) {
			fvLeft.setText(fString("icon_close"));
		}
		mLeftBack=(LinearLayout)findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle=(TextView)findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_tv_title"));
		// A null or empty title extra sets an empty title.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		} else {
			mTvTitle.setText("");
		}

		mHReaderWebView = (QReaderWebView) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_webview"));
        mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_progressbar"));

		mLinPayNetError = (LinearLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_net_error"));
		// Passing null still makes the overlay clickable, so taps on it are absorbed instead of
		// reaching the web view underneath.
		mLinPayNetError.setOnClickListener(null);
		mBtnNetError = (ImageView) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_error_image_retry"));
        // INVISIBLE keeps the bar's layout space while showing nothing until progress arrives.
        mProgressBar.setVisibility(View.INVISIBLE);

        if (mHReaderWebView != null) {
			mHReaderWebView.init(this, null, mHandler, mUA, webViewLoadResult);
        }
    }

	private void initListener() {
		// Consuming long presses stops the web view's default long-press handling, such as text
		// selection.
		mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Gives the web view focus on press and release when it lacks it; returning false still
		// leaves the touch for the web view to handle.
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

		//返回键
		mLeftBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The on-screen back button always closes, unlike the hardware back key,
						// which goes through goBack and may step back in page history instead.
						finish();
					}
				}
		);

		// Stops any load in progress, then reloads the current page.
		mBtnNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHReaderWebView != null) {
					mHReaderWebView.stopLoading();
					mHReaderWebView.reload();
				}
			}
		});

	}

	/**
	 * Reads the url extra; a missing or empty value leaves the web view without any page loaded.
	 */
	private void initData() {
		Intent intent = getIntent();
		String url = "";
		if (intent != null) {
			Bundle bundleExtras = intent.getExtras();
			if (bundleExtras != null) {
				url = bundleExtras.getString("url");
			}
		}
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
		// super.onDestroy runs first; exceptions from tearing down the web view are caught and
		// printed so they do not propagate out of onDestroy.
		try {
			if (mHReaderWebView != null)
				mHReaderWebView.destroy();
		}catch (Exception e) {
			e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
		goBack();
    }

	/**
	 * Clearing history before loading means canGoBack in goBack only sees pages reached inside
	 * this screen.
	 */
	private void loadURL(String loadUrl) {
        mHReaderWebView.clearHistory();
        mHReaderWebView.loadUrl(loadUrl);
		mHReaderWebView.setTag(loadUrl);
    }

	private void goBack() {
		// For example, after opening page A and following a link to page B, back returns to A; if
		// B were the bookstore index, back would close the screen instead.
		if (mHReaderWebView.canGoBack() && !mIsCurIndexPage) {
			mHReaderWebView.goBack();
			return;
		}
		mIsCurIndexPage = false;
		finish();
	}

	@Override
	public void finish() {
		// Every close path ends here, so the slide-out animation is applied after super.finish().
		super.finish();
		AnimUtils.setActivityAnim(this,
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"),
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
	}
}
