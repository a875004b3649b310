/*
 * Hosts a QReaderWebView full-screen to show one payment web page passed in by URL. The page gets
 * a fixed title, a top progress bar and a retry overlay for load errors. Callers launch it through
 * the static starActivity, which stores the user-agent string in a static field that initView
 * later hands to the web view, so that field must be written before the activity is created.
 * onCreate wires things in order: window features, layout, initView, initListener, then initData
 * loads the URL. The web view reports loading events through webViewLoadResult, and both the
 * on-screen back button and the hardware back key close the screen without walking page history.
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

/**
 * QQ钱包
 */

@SuppressLint("NewApi")
public class QReaderQQQBActivity extends QReaderBaseActivity {

	private  QReaderWebView mHReaderWebView;
	//进度条
	private ProgressBar mProgressBar;

	private LinearLayout mLinPayNetError;
	private ImageView mBtnNetError;

	public boolean mIsCurIndexPage = false;

	//返回键、标题
	private TextView mTvTitle;
	private LinearLayout mLeftBack;


	/**
	 * Static and shared across instances: starActivity writes it just before launching and
	 * initView reads it, so the most recent launch's value is the one applied.
	 */
	private static String mUA = "";

    /**
     * Handed to the web view in initView; its switch has no cases, so any message it receives has
     * no effect here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch (id) {
			}
		}
	};

	

	/**
	 * 动作回调
	 */
	private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
		@Override
		public void loadResult(QReaderWebView qLocalWebView, int action, Object ext) {
			// Dispatches on the event code sent by the web view; ext carries the event's payload,
			// which this class reads only for progress events.
			switch(action) {
				case QReaderWebViewLoad.EVENT_ON_ERROR: //加载出错
					mLinPayNetError.setVisibility(View.VISIBLE);
					break;
				case QReaderWebViewLoad.EVENT_ON_RECV_TITLE: //页面回调
					// Reset first so that only the URL of the page that just reported a title
					// decides the flag.
					mIsCurIndexPage = false;
					String url = mHReaderWebView.getUrl();
					LogUtils.logError("devTest",  "webViewLoadResult url:" + url);
					if (TextUtils.isEmpty(url))
						return;

					// Case-insensitive search for the marker; a match counts only from index 1
					// onward, and the early return skips the index-URL test.
					int ind = url.toLowerCase().indexOf("gobackbookshelf");
					if (ind > 0) {
						mIsCurIndexPage = true;
						return;
					}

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
							// Reveals the bar only from GONE, the state a finished load leaves it
							// in; the INVISIBLE state set in initView is left unchanged here.
							if (mProgressBar.getVisibility() == View.GONE) {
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

		LogUtils.logError("devTest",  "version->" + DeviceInfo.getSdkVersion());

		// setFinishOnTouchOutside exists from API 11, hence the version check; it keeps the
		// activity open when a touch lands outside its window.
		if (DeviceInfo.getSdkVersion() > 10)
			setFinishOnTouchOutside(false);// 点击窗口外部时不关闭
        
		setContentView(ResourceUtils.getResourceId(getApplicationContext(), "layout", "hreader_act_wap"));

		initView();
		initListener();
		initData();
    }

	/**
	 * Does nothing when activity is null. title is accepted but not put in the Intent, because
	 * this screen sets its own fixed title in initView.
	 */
	public static void starActivity(Activity activity, String url, String title, String ua) {
		if (activity == null)
			return;
		mUA = ua;
		Intent intent = new Intent(activity, QReaderQQQBActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		// Applied right after startActivity so the slide-in animation governs this transition.
		AnimUtils.setActivityAnim(activity,
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
				ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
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

		mLeftBack=(LinearLayout)findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle=(TextView)findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_tv_title"));
		mTvTitle.setText("QQ钱包支付");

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
			// From here on, load events from the web view reach webViewLoadResult.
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
						goBack();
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

	private void loadURL(String loadUrl) {
        // Clearing history before loading makes the given URL the bottom of the web view's back
        // stack.
        mHReaderWebView.clearHistory();
        mHReaderWebView.loadUrl(loadUrl);
		mHReaderWebView.setTag(loadUrl);
    }

	/**
	 * Always closes the screen; page history and mIsCurIndexPage play no part.
	 */
	private void goBack() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		AnimUtils.setActivityAnim(this,
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"),
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
	}
}
