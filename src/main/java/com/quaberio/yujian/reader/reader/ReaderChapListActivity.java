/*
 * Shows a book's cached chapter list and opens the tapped chapter in the reader, downloading it
 * first when its file is not on disk. The launch extras (book id, chapter id, book info) are read
 * in onCreate, the rows come from ChapterCacheUtils, and a tap goes through openChapter. A missing
 * chapter starts a pay check with DownloadManager.checkChapPay. Its PayStatusCallback then either
 * starts DownloadManager.downloadChap with a ChapDownloadCallback or opens the order page. The key
 * bookId + "_downloadChap" in DownloadRegistry.runningKeys marks a download in progress for a
 * book: it is added before downloadChap, removed when the download reports back, and blocks a
 * second request meanwhile.
 */
package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderChapPayStatus;
import com.quaberio.yujian.reader.bookstore.QRPurchaseWebActivity;
import com.quaberio.yujian.reader.bookstore.TransparentBarActivity;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.download.DownloadManager;
import com.quaberio.yujian.reader.download.DownloadRegistry;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.io.File;
import java.util.List;

public class ReaderChapListActivity extends QReaderBaseActivity {
	
	private ListView chapterListView;
	private  LinearLayout backLayout;
	private ChapterListAdapter chapAdapter;
	/**
	 * Stays empty until loadChapterData replaces it with the launch extra.
	 */
	private String bookId="";
	/**
	 * Starts as the chapter passed in at launch and is overwritten with the tapped chapter's id in
	 * openChapter.
	 */
	private int chapId;
	private QReaderBookInfo bookInfo;
	/**
	 * Stays null when no cached list exists; then no adapter is set and no row can be tapped.
	 */
	private QReaderChapListInfo chapListInfo;
	private FontView vipView;
	
	public static void start(Activity context, String bookid, int mChapID, QReaderBookInfo bookInfo) {
		// -1 is the value the five-argument overload treats as "no request code", so this starts
		// the screen without waiting for a result.
		start(context, bookid, mChapID, bookInfo, -1);
    }
	
	public static void start(Activity context, String bookid, int mChapID, QReaderBookInfo bookInfo, int requestCode) {
		Intent intent = new Intent(context, ReaderChapListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookid);
		bundle.putInt("chapid", mChapID);
		bundle.putSerializable("bookinfo", bookInfo);
		intent.putExtras(bundle);
		// Only a code other than -1 uses startActivityForResult, so the caller's onActivityResult
		// receives the outcome.
		if(requestCode != -1){
			context.startActivityForResult(intent, requestCode);
		}else{
			context.startActivity(intent);
		}
		// The left-push animation is applied right after the start call so it governs this
		// transition; finish plays the matching right-push pair when leaving.
		AnimUtils.overrideTransition(context,
				ResourceUtils.getResourceId(context.getApplicationContext(), "anim", "hreader_push_left_in"),
				ResourceUtils.getResourceId(context.getApplicationContext(), "anim", "hreader_push_left_out")
				);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag and the no-title feature are set before super.onCreate and
		// setContentView, because requestWindowFeature must come before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(getApplicationContext(), "layout", "activity_reader_chap_list"));
		
		// Views must be looked up first, since bindListeners and loadChapterData both use the
		// fields initViews fills.
		initViews();
		bindListeners();
		loadChapterData();
		
	}
	
	private void initViews(){
		chapterListView = (ListView) this.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "listview"));
		backLayout = (LinearLayout) this.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "llBack"));
		vipView = (FontView) this.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "fvVip"));
	}
	
	private void bindListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChapter(position);
			}
		});
		vipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(ReaderChapListActivity.this, "view_vip");
				TransparentBarActivity.starActivity(ReaderChapListActivity.this, WebUrls.vipOrderUrl);
			}
		});
	}
	
	private void loadChapterData(){
		// Assumes the extras bundle exists; start always puts one, so launching through start
		// meets this.
		bookId = getIntent().getExtras().getString("bookId");
		chapId = getIntent().getExtras().getInt("chapid");
		bookInfo = (QReaderBookInfo) getIntent().getExtras().getSerializable("bookinfo");
		
		TextView mBookName = (TextView) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "catalog_name_tv"));
		if(bookInfo!=null)
			mBookName.setText(bookInfo.mBookName);
		
		TextView mBookAuthor = (TextView) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "author_name_tv"));
		if(bookInfo!=null)
			mBookAuthor.setText(bookInfo.mBookAuthor);
		
		// Only the cached list is read here; nothing is fetched, so with no cache the screen stays
		// empty.
		chapListInfo = ChapterCacheUtils.loadChapterList(bookId);
		if (chapListInfo != null) {
			List<QReaderChapInfo> chapterList = chapListInfo.getChapterinfos();
			if (chapterList != null && !chapterList.isEmpty()) {
				chapAdapter = new ChapterListAdapter(ReaderChapListActivity.this, this.bookId, chapterList);
				chapterListView.setAdapter(chapAdapter);
				// Chapter ids are used as 1-based row positions: chapId 5 scrolls to row 4.
				chapterListView.setSelection(chapId - 1);
			}
		}
	}
	
	private void openChapter(int position){
		LogUtils.logError("kelanTest", "stepToBookActivity-----------");
		// position indexes the same list handed to the adapter, so the tapped row and the chapter
		// match.
		QReaderChapInfo currChap = chapListInfo.getChapterinfos().get(position);
		if (currChap == null) {
			return;
		}
		
		chapId = currChap.getChapId();
		String chapName = currChap.getChapName();
		// A chapter counts as available when its file exists at the cache path; otherwise it is
		// fetched, starting at page offset 0.
		String chapPath = ChapterCacheUtils.chapterFilePath(bookId, "" + chapId);
		File file = new File(chapPath);
		if (file.exists() == false) {
			downloadChapter(chapId, 0);
		} else {
			HReaderBookActivity.startReader(ReaderChapListActivity.this, bookInfo, bookId, chapId, chapName, 0);
			// The list closes once the reader opens, so back from the reader skips it.
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
	public void finish() {
		// Overriding finish applies the right-push exit animation on every way out, including the
		// back link and the download callback.
		super.finish();
		AnimUtils.overrideTransition(
				ReaderChapListActivity.this, 
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), 
				ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out")
				);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Keeps the book, list, chapter and offset captured when the request was made, so the result
	 * uses those values even if the activity's fields change in the meantime.
	 */
	private class ChapDownloadCallback implements DownloadManager.ChapDownloadListener {
		private QReaderBookInfo bookInfo = null;
		private QReaderChapListInfo chapListInfo = null;
		private int chapId = 1;
		private int pageOffset = 0;
		
		public ChapDownloadCallback(QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId, int pageOffset) {
			this.bookInfo = bookInfo;
			this.chapListInfo = chapListInfo;
			this.chapId = chapId;
			this.pageOffset = pageOffset;
		}
		
		@Override
		public void onChapDone(int status) {
			hideProgressDialog();
			// The id comes from the captured bookInfo, and it must equal the key added before
			// downloading so the running mark is cleared.
			String bookId = bookInfo.mBookId;
			
			// Removed before the status is examined, so a failed download does not block a later
			// retry for this book.
			DownloadRegistry.runningKeys.remove(bookId + "_downloadChap");
			
			LogUtils.logError("kelanTest", "DownloadChap success:"+ status);
			LogUtils.logError("kelanTest", "DownloadChap BOOKID:"+ bookId);
			LogUtils.logError("kelanTest", "DownloadChap CHAPID:"+ chapId);
			
			// Status 1 opens the reader only if the file now exists; 0 and 2 each show a retry
			// toast (chapter content and chapter list respectively); any other value only
			// dismisses the dialog.
			if (status == 1) {
				String chapPath = ChapterCacheUtils.chapterFilePath(bookId, "" + chapId);
				File inFile = new File(chapPath);
				if (inFile.exists()) {
					String chapName="";
					// The name is looked up by id rather than by position; when no chapter
					// matches, the reader opens with an empty name.
					QReaderChapInfo currChap = chapListInfo.getByChapterId(chapId);
					if(currChap != null){
						chapName =  currChap.getChapName();
					}
					
					LogUtils.logError("kelanTest", "chapName:"+ chapName);
					HReaderBookActivity.startReader(ReaderChapListActivity.this, bookInfo, bookId, chapId, chapName, pageOffset);
					
					ReaderChapListActivity.this.finish();
				}else{
					Toast.makeText(ReaderChapListActivity.this, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			} else if (status==0) {
				Toast.makeText(ReaderChapListActivity.this, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT).show();
			}else if(status==2){
				showShort("章节列表获取失败，请重试！");
			}
		}
	}
	
	private class PayStatusCallback implements DownloadManager.PayStatusListener {
		private QReaderBookInfo bookInfo = null;
		private QReaderChapListInfo chapListInfo = null;
		private int chapId = 1;
		private int pageOffset = 0;
		
		public PayStatusCallback(QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId, int pageOffset) {
			this.bookInfo = bookInfo;
			this.chapListInfo = chapListInfo;
			this.chapId = chapId;
			this.pageOffset = pageOffset;
		}
		
		@Override
		public void onStatus(QReaderChapPayStatus payStatus) {
			// Taken from the captured bookInfo to build the running-download key, matching the key
			// ChapDownloadCallback removes.
			String bookId = bookInfo.mBookId;
			
			if (payStatus != null) {
				// 章节已购买
				if (payStatus.mStatus == 0) {
					// With 10 or more running keys across all books the request is dropped with a
					// toast rather than queued; the same happens when this book already has a
					// download running.
					if (DownloadRegistry.runningKeys.size() >= 10) {
						hideProgressDialog();
						DialogUtils.showToast(ReaderChapListActivity.this, "正在下载...", Toast.LENGTH_SHORT);
						
						LogUtils.logError("kelanTest", "图书下载过多请耐心等待");
						
						return;
					}
					if(DownloadRegistry.runningKeys.contains(bookId + "_downloadChap")){
						hideProgressDialog();
						DialogUtils.showToast(ReaderChapListActivity.this, "正在下载...", Toast.LENGTH_SHORT);
						
						LogUtils.logError("kelanTest", "图书正在下载请耐心等待");
						
						return;
					}
					
					// The download address is the pay status resource field; when it is empty the
					// flow ends with an error toast instead of a download.
					String downloadUrl = "";
					if (!TextUtils.isEmpty(payStatus.mRes)) {
						downloadUrl = payStatus.mRes;
					}
					if (!TextUtils.isEmpty(downloadUrl)) {
						// 标记正在下载
						DownloadRegistry.runningKeys.add(bookId + "_downloadChap");
						// 开始下载
						DownloadManager.downloadChap(ReaderChapListActivity.this, bookId, chapId, downloadUrl, new ChapDownloadCallback(bookInfo, chapListInfo, chapId, pageOffset));
					} else {
						hideProgressDialog();
						DialogUtils.showToast(ReaderChapListActivity.this, "下载地址有误，请稍后重试！", Toast.LENGTH_SHORT);
					}
					
				} else {// 未购买
					// Any non-zero status counts as not purchased: the server message is shown and
					// the order page for this book and chapter opens.
					hideProgressDialog();
					DialogUtils.showToast(ReaderChapListActivity.this, payStatus.msg, Toast.LENGTH_SHORT);
					
					// The order URL uses the activity's bookId field, while the download path
					// above uses the captured bookInfo id.
					String bookOrderUrl = WebUrls.buildBookOrderUrl(ReaderChapListActivity.this.bookId, "" + chapId);
					QRPurchaseWebActivity.starActivity(ReaderChapListActivity.this,bookOrderUrl,"目录");
					
				}
			} else {
				// A null status ends the request with a busy message and closes the dialog.
				hideProgressDialog();
				DialogUtils.showToast(ReaderChapListActivity.this, "系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Runs the pay check that must precede any download; the progress dialog shown here is closed
	 * by whichever callback branch ends the request.
	 */
	private void downloadChapter(int chapId, int pageOffset) {
		LogUtils.logError("kelanTest", "checkChapterPayInfo chapID:"+ chapId);
		LogUtils.logError("kelanTest", "checkChapterPayInfo offset:"+ pageOffset);
		
		// Checked before the network test, so a second tap while this book is downloading only
		// shows a toast.
		if (DownloadRegistry.runningKeys.contains(bookId + "_downloadChap")) {
			DialogUtils.showToast(ReaderChapListActivity.this, "正在下载...", Toast.LENGTH_SHORT);
			return;
		}
		
		List<QReaderChapInfo> chaps = chapListInfo.getChapterinfos();
		int size = chaps.size();
		LogUtils.logError("kelanTest", "checkChapterPayInfo size:"+ size);
		LogUtils.logError("kelanTest", "checkChapterPayInfo chapIdLast:"+ size);
		
		// Without a network the request stops before the progress dialog appears.
		if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
			hideProgressDialog();
			Toast.makeText(ReaderChapListActivity.this, "网络错误，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			LogUtils.logError("kelanTest", "糟糕，网络有点不对劲，请检查网络是否连接");
			return;
		}
		
		showProgressDialog("加载中...");
		// currChap is used without a null check, so chapId must be present in the list;
		// openChapter passes an id taken from the list itself.
		QReaderChapInfo currChap = chapListInfo.getByChapterId(chapId);
		DownloadManager.checkChapPay(ReaderChapListActivity.this, bookId, chapId, currChap.getIsVIP(), new PayStatusCallback(bookInfo, chapListInfo, chapId, pageOffset));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtils.logError("kelanTest", "requestCode:"+ requestCode);
		LogUtils.logError("kelanTest", "resultCode:"+ resultCode);
		
		// Only request code 100 with result 101 and extras reopens the reader at the returned
		// chapter; any other result is ignored, and isPre is only logged.
		if (requestCode == 100  && resultCode == 101 && data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			int mChapID = bundle.getInt("startchapid");
			boolean isPre = bundle.getBoolean("isPre");
			String chapName = bundle.getString("chapname");
			
			LogUtils.logError("kelanTest", "onActivityResult chapID:"+ mChapID);
			LogUtils.logError("kelanTest", "onActivityResult chapName:"+ chapName);
			LogUtils.logError("kelanTest", "onActivityResult isPre:"+ isPre);
			
			HReaderBookActivity.startReader(this, bookInfo, bookId, mChapID, chapName, 0);
			finish();
		}
		
	}
	
	
}
