/*
 * Reader-side settings screen: it restores the delete-book, night-mode and auto-buy switches from
 * AppPreferences, writes each toggle straight back, and offers cache clearing and a
 * customer-service dialog. onCreate runs initViews, bindListeners and initData in that order, so
 * restoring a switch whose state changes already triggers its listener, including showNightWindow
 * or showDayWindow for night mode. Cache clearing empties the book, cover and temp directories on
 * a worker thread and reports through HReaderSettingAct.CleanCallback on the UI thread.
 */
package com.quaberio.yujian.reader.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.PathUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.io.File;

public class ReaderSettingActivity extends QReaderBaseActivity {
	
	/**
	 * Delegates with -1, the value startForResult treats as having no request code.
	 */
	public static void start(Activity from){
		startForResult(from, -1 );
	}
	
	/**
	 * Any request code other than -1 goes through startActivityForResult so the caller later gets
	 * onActivityResult; the caller must be a QReaderBaseActivity because of the cast below.
	 */
	public static void startForResult(Activity from, int requestCode){
		Intent it = new Intent(from, ReaderSettingActivity.class);
		if( requestCode != -1 ) {
			from.startActivityForResult(it, requestCode);
		}
		else {
			from.startActivity(it);
		}
		
		QReaderBaseActivity qFrom = (QReaderBaseActivity)from;
		AnimUtils.overrideActivityAnim(from, qFrom.fAnimId("hreader_push_left_in"), qFrom.fAnimId("hreader_push_left_out"));
	}

	private LinearLayout backButton;
	private TextView titleView;
	private FontView rightFontView;
	private FontView serviceFontView;
	private Switch deleteSwitch,nightModeSwitch;
	private RelativeLayout cleanCacheLayout;

	private Switch autoBuySwitch;
	private QReaderUserInfo userInfo= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fLayoutId("activity_reader_setting"));
		initViews();
		bindListeners();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume; the fvRight handler reads it and sends an empty id when no user
		// is stored.
		userInfo = UserDao.getCurrentUser();
	}
	
	private void initViews() {
		StatusBarUtils.applyStatusBarPadding(fView("ll"));
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			StatusBarUtils.setStatusBarColor(this, 0xFFFFFFFF,0);
			StatusBarUtils.setLightStatusBar(this, true);
		}else{
			StatusBarUtils.setTransparentStatusBar(this);
		}
		backButton = (LinearLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_ll_back"));
		titleView = (TextView) findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","hreader_tv_title"));
		deleteSwitch = (Switch) fView("switch_delete");
		nightModeSwitch = (Switch) fView("switch_nightmode");
		cleanCacheLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","ll_clean_cache"));
		rightFontView = (FontView)fView("fvRight");
		serviceFontView = (FontView)fView("fvService");
		autoBuySwitch = (Switch) fView("switch_auto_buy");
	}
	private void initData() {
		titleView.setText("设置");
		// The service icon is shown and the right icon hidden, so of the two dialog triggers only
		// the one with the fixed screen label can be tapped in this state.
		serviceFontView.setVisibility(View.VISIBLE);
		rightFontView.setVisibility(View.GONE);
		if (AppPreferences.getDeleteBookRes()){
			deleteSwitch.setChecked(true);
		}else{
			deleteSwitch.setChecked(false);
		}

		// Listeners are already bound, so if the switch starts off and the stored mode is night,
		// setChecked(true) stores the mode again and calls showNightWindow, making the window
		// match the stored mode on opening.
		if (AppPreferences.isNightMode()){
			nightModeSwitch.setChecked(true);
		}else{
			nightModeSwitch.setChecked(false);
		}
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
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					AppPreferences.setDeleteBookRes(true);
				}else{
					AppPreferences.setDeleteBookRes(false);
				}
			}
		});
		nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					AppPreferences.setNightMode(true);
					// Each direction stores the mode first and then switches this window's
					// appearance, keeping the preference and the window in step.
					showNightWindow();
				}else{
					AppPreferences.setNightMode(false);
					showDayWindow();
				}
			}
		});
		
		rightFontView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String userId="";
				if( userInfo != null ) {
					userId = userInfo.mUserId;
				}
				// Falls back to an empty user id when onResume found no current user.
				showKfDialog(userId);
			}});
		
		serviceFontView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showKfDialog("阅读器设置界面");
			}});

		autoBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// As in HReaderSettingAct, every toggle clears the first-auto-buy flag before
				// storing the value.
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
				showWxtsDialog("您确定要删除缓存文件吗?", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCache(new HReaderSettingAct.CleanCallback() {
							@Override
							public void onFinished() {
								Toast.makeText(ReaderSettingActivity.this, "缓存清理成功", Toast.LENGTH_LONG).show();
							}
						});
					}
				}, null);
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
		AnimUtils.overrideActivityAnim(this, ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
	}

	public static interface CacheCleanCallback{
		void onFinished();
	}
	/**
	 * 清空缓存
	 */
	private void clearCache(final HReaderSettingAct.CleanCallback callback) {
		// Same procedure as HReaderSettingAct.clearCache: one try block covers the book, cover and
		// temp directories, so an exception stops the remaining ones, and the callback is still
		// posted to the UI thread afterwards.
		Thread cleanCacheThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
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
