/*
 * Settings screen of the reader app: it binds the setting rows and switches, restores saved state
 * from AppPreferences and writes each change back. onCreate must run initViews, then
 * bindListeners, then initData, because the listeners need the looked-up views and initData's
 * setChecked calls pass through listeners that are already attached. Version checks reuse the
 * CheckVersion cached on QReaderApplication.instance. Book-update checks chain
 * BookTaskHelper.queryBooks into checkUpdates under one progress dialog. Cache clearing empties
 * the book, cover and temp directories on a worker thread and then reports back on the UI thread.
 */
package com.quaberio.yujian.reader.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.BookTaskHelper;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.home.page.mall.MallRepository;
import com.quaberio.yujian.reader.app.home.page.rechargehelp.ChargeHelpActivity;
import com.quaberio.yujian.reader.bean.CheckVersion;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.PathUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.update.ApkDownloader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class HReaderSettingAct extends QReaderBaseActivity {

	public static final boolean ENABLED = true;
	
	/**
	 * The caller must be a QReaderBaseActivity, since it is cast to one to resolve the slide-left
	 * animation ids; any other Activity throws ClassCastException after the new screen has already
	 * been started.
	 */
	public static void start(Activity from){
		from.startActivity(new Intent(from, HReaderSettingAct.class));
		
		QReaderBaseActivity qFrom = (QReaderBaseActivity)from;
		AnimUtils.overrideActivityAnim(from, qFrom.fAnimId("hreader_push_left_in"), qFrom.fAnimId("hreader_push_left_out"));
	}

	private LinearLayout backButton;
	private TextView titleView;
	private RelativeLayout cleanCacheLayout;
	private TextView logoutButton;
	private Switch autoBuySwitch;
	private RelativeLayout updateShelfLayout;
	private QReaderUserInfo userInfo= null;
	private RelativeLayout versionLayout;
	private RelativeLayout decLayout;
	private TextView versionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fLayoutId("activity_setting"));
		initViews();
		bindListeners();
		initData();
	}

	/**
	 * Compares the installed version code with the server build and, when autoUpdate is true and
	 * the app is older, also starts ApkDownloader on that build. A cached CheckVersion on the
	 * application is used directly; otherwise one is fetched and cached for later calls.
	 */
	private void refreshVersion( final boolean autoUpdate ) {
		if( QReaderApplication.instance.checkVersion != null ) {
			int newBuild = QReaderApplication.instance.checkVersion.hd.build;
			int versionCode = AnimUtils.getVersionCode(HReaderSettingAct.this);
			// Example: installed version code 41 against server build 42 gives the new-version
			// text and a clickable row; 42 against 42 gives the up-to-date text.
			if( versionCode < newBuild ) {
				versionText.setText("发现新版本");
				if( autoUpdate ) {
					ApkDownloader.startUpdate(QReaderApplication.instance.checkVersion.hd, this);
				}
				versionLayout.setClickable(true); 
			}
			else {
				versionText.setText("已是最新版");
				// setOnClickListener in bindListeners left the row clickable; turning that off
				// here stops further taps from re-running the check once the app is known to be
				// current.
				versionLayout.setClickable(false);
			}
		}
		else {
			MallRepository.checkVersion(this, new MallRepository.VersionCallback() {
				@Override
				public void onVersion(CheckVersion cv) {
					// A null result changes nothing: the text, the clickability and the cache all
					// stay as they were, so a later tap sends the request again.
					if( cv != null ) {
						QReaderApplication.instance.checkVersion = cv;
						
						int newBuild = cv.hd.build;
						int versionCode = AnimUtils.getVersionCode(HReaderSettingAct.this);
						if( versionCode < newBuild ) {
							versionText.setText("发现新版本");
							versionLayout.setClickable(true);
							if( autoUpdate ) {
								ApkDownloader.startUpdate(QReaderApplication.instance.checkVersion.hd, HReaderSettingAct.this);
							}
						}
						else {
							versionText.setText("已是最新版");
							versionLayout.setClickable(false);
						}
					}
				}});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so the field reflects the stored current user even after a
		// login or logout made while this screen was in the background.
		userInfo = UserDao.getCurrentUser();
	}

	public static interface CleanCallback{
		void onFinished();
	}
	private void initViews() {
		StatusBarUtils.applyStatusBarPadding(fView("ll"));
		// Only API levels above Marshmallow (24 and up) get a white status bar with dark icons;
		// older levels fall back to a transparent bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			StatusBarUtils.setStatusBarColor(this, 0xFFFFFFFF,0);
			StatusBarUtils.setLightStatusBar(this, true);
		}else{
			StatusBarUtils.setTransparentStatusBar(this);
		}
		backButton = (LinearLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_ll_back"));
		titleView = (TextView) findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","hreader_tv_title"));
		cleanCacheLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","ll_clean_cache"));
		logoutButton = (TextView) fView("tvLogout");
		autoBuySwitch = (Switch) fView("switch_auto_buy");
		updateShelfLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","ll_update_shelf_book"));
		decLayout = (RelativeLayout)fView("ll_dec");
		versionLayout = (RelativeLayout)fView("rlVersion");
		versionText = (TextView)fView("tvVersion");
		// The logout row is shown only when a non-empty access key is stored; a missing key (null
		// default) and an empty one both hide it.
		if (TextUtils.isEmpty(PrefUtils.getString("access_key", null))){
			logoutButton.setVisibility(View.GONE);
		}else{
			logoutButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs after bindListeners, so if restoring the saved value changes the switch state, its
	 * listener fires and also calls setFirstAutoBuy(false) and setAutoBuy with the same value.
	 */
	private void initData() {
		titleView.setText("设置");
		if (AppPreferences.isAutoBuy()){
			autoBuySwitch.setChecked(true);
		}else {
			autoBuySwitch.setChecked(false);
		}
	}

	/**
	 * 关联事件
	 */
	private void bindListeners() {
		decLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChargeHelpActivity.launch(HReaderSettingAct.this,2);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		autoBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle, on or off, clears the first-auto-buy flag before storing the new
				// value.
				AppPreferences.setFirstAutoBuy(false);
				if (isChecked){
					AppPreferences.setAutoBuy(true);
				}else {
					AppPreferences.setAutoBuy(false);
				}
			}
		});

		cleanCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is deleted until the dialog's confirm listener runs; the success toast
				// comes from the callback after the worker thread ends.
				showWxtsDialog("您确定要删除缓存文件吗?", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCache(new CleanCallback() {
							@Override
							public void onFinished() {
								Toast.makeText(HReaderSettingAct.this, "缓存清理成功", Toast.LENGTH_LONG).show();
							}
						});
					}
				}, null);
			}
		});

		updateShelfLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is closed on every path of checkBookUpdates: empty shelf,
				// query failure, or completion of updateBooks.
				showProgressDialog("正在检查图书更新");
				checkBookUpdates();
			}
			
		});

		versionLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passing true means a tap while an older version is installed also starts the APK
				// download.
				refreshVersion(true);
			}});
		
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the value "qq" selects QQ; any other non-empty login type is treated as
				// WeChat.
				String type=PrefUtils.getString("login_type",null);
				if (TextUtils.isEmpty(type))return;
				SHARE_MEDIA media;
				if (type.equals("qq")){
					media=SHARE_MEDIA.QQ;
				}else {
					media=SHARE_MEDIA.WEIXIN;
				}
				// Local login state is cleared only in onComplete; if revoking fails or is
				// cancelled, the user record, the access key and the visible logout row stay as
				// they were.
				UMShareAPI.get(HReaderSettingAct.this).deleteOauth(HReaderSettingAct.this, media, new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA share_media) {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
						showShort("退出成功");
						UserDao.deleteUser(AppPreferences.getUserId());
						AppPreferences.setUserId("");
						PrefUtils.putString2("access_key","");
						// The action is the package name followed directly by
						// "LogoutBoradCastReceiver", spelled as written, so receivers must
						// register exactly that string.
						sendBroadcast(new Intent(getPackageName()+"LogoutBoradCastReceiver"));
						logoutButton.setVisibility(View.GONE);
					}

					@Override
					public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

					}

					@Override
					public void onCancel(SHARE_MEDIA share_media, int i) {

					}
				});
			}
		});
	}
	
	/**
	 * 检查图书更新

	 */
	protected void checkBookUpdates() {
		BookTaskHelper.queryBooks(HReaderSettingAct.this, new BookTaskHelper.BookQueryCallback() {
			@Override
			public void onBooksLoaded(ArrayList<QReaderBookInfo> books) {
				// A null list and an empty one are handled alike: the dialog is closed and the
				// user is told the shelf is empty, without calling updateBooks.
				if(books == null || books.size() <= 0) {
					hideProgressDialog();
					Toast.makeText(HReaderSettingAct.this, "书架没有图书,请添加书籍阅读吧", Toast.LENGTH_LONG).show();
					return;
				}

				updateBooks(books);
			}
			
			@Override
			public void onFailure() {
				hideProgressDialog();
				Toast.makeText(HReaderSettingAct.this, "图书更新检查失败，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Second step after a non-empty queryBooks result; the progress dialog stays up until
	 * checkUpdates reports back through onUpdatesChecked.
	 */
	private void updateBooks(ArrayList<QReaderBookInfo> books) {
		LogUtils.logError("debugTest", "checkBookUpdate----------");
		BookTaskHelper.checkUpdates(HReaderSettingAct.this, books, new BookTaskHelper.UpdatesCheckedCallback() {
			@Override
			public void onUpdatesChecked() {
				hideProgressDialog();
				Toast.makeText(HReaderSettingAct.this, "图书已更新", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-right pair replaces the default exit transition,
		// mirroring the slide-left pair used by start.
		AnimUtils.overrideActivityAnim(this, ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
	}

	/**
	 * 清空缓存
	 */
	private void clearCache(final CleanCallback callback) {
		Thread cleanCacheThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// All three directories share one try block, so an exception while clearing the
				// books directory skips the cover and temp directories; a directory that is
				// missing or is a plain file is simply passed over.
				try {
					String bookPath = PathUtils.getBooksDir();
					File bookFile = new File(bookPath);
					if (bookFile.exists() && bookFile.isDirectory()) {
						FileUtils.deleteContents(bookFile, null);
					}
					String coverPath = PathUtils.getCoverDir();
					File coverFile = new File(coverPath);
					if (coverFile.exists() && coverFile.isDirectory()) {
						FileUtils.deleteContents(coverFile, null);
					}
					String tmpPath = PathUtils.getTmpDir();
					File tmpFile = new File(tmpPath);
					if (tmpFile.exists() && tmpFile.isDirectory()) {
						FileUtils.deleteContents(tmpFile, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posted whether or not an exception was caught above, so the callback, and with
				// it the success toast, runs in both cases.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.onFinished();
					}
				});
			}
		});
		cleanCacheThread.setName("cleanCacheThread");
		cleanCacheThread.start();
	}
}
