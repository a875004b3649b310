/*
 * Runs the full-screen reading screen for one chapter of a book. BookPager opens the chapter file
 * cached on disk and paints it into two offscreen canvases, one for the current page and one for
 * the next, and PageTurnView slides between them. Drags, taps and volume keys move BookPager a
 * page at a time; at a chapter edge stepChapter opens the neighbouring chapter file. If that file
 * is not cached, checkBookPayInfo asks DownloadManager for the chapter's pay status, and
 * PayStatusCallback and DownloadCallback download and open it. The menu, brightness, text and font
 * popups all share chapterId, lastOffset and pageManager, and each layout, font or theme change
 * reopens the chapter at lastOffset and repaints both canvases. Setup waits for the first layout
 * pass, because the text area's measured height sizes the pages.
 */
package com.quaberio.yujian.reader.reader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderChapPayStatus;
import com.quaberio.yujian.reader.bookstore.QRPurchaseWebActivity;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.dialog.ChapterBuyDialog;
import com.quaberio.yujian.reader.dialog.ReaderTypeDialog;
import com.quaberio.yujian.reader.dialog.RechargeDialog;
import com.quaberio.yujian.reader.setting.ReaderSettingActivity;
import com.quaberio.yujian.reader.download.DownloadManager;
import com.quaberio.yujian.reader.download.DownloadRegistry;
import com.quaberio.yujian.reader.newread.page.page.PageController;
import com.quaberio.yujian.reader.newread.page.page.PageMode;
import com.quaberio.yujian.reader.newread.page.page.PageStyle;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.BrightnessUtil;
import com.quaberio.yujian.reader.utils.DensityUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderCustomDrawerLayout;
import com.quaberio.yujian.reader.widget.HReaderProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HReaderBookActivity extends QReaderBaseActivity implements OnGestureListener, OnTouchListener, PageController {

	/**
	 * Height of the text container, measured in the first global-layout callback rather than taken
	 * from the display. It sizes both page bitmaps, the PageTurnView and the help overlay, and it
	 * stays 0 until that callback has run.
	 */
	private int screenHeight;
	/**
	 * Display width from DeviceInfo. Single taps are split into thirds of it, and
	 * setTouchX(-screenWidth) or setTouchX(screenWidth) places a finished turn at the far left or
	 * far right edge.
	 */
	private int screenWidth;
	private PageTurnView readerView;
	/**
	 * Wraps the current-page bitmap made in initReader. BookPager paints the page being read into
	 * it with draw(currentCanvas, true).
	 */
	private Canvas currentCanvas;
	/**
	 * Wraps the next-page bitmap. BookPager paints the page on the other side of a turn into it
	 * with draw(nextCanvas, false). The drag, tap and key paths choose which canvas gets the old
	 * page and which gets the new one.
	 */
	private Canvas nextCanvas;
	private BookPager pageManager;
	/**
	 * Shown at the top together with bottomPopup. It is closed by dismissTopPopup, which callers
	 * pair with dismissAllPopups because that method skips it.
	 */
	private PopupWindow topPopup;
	/**
	 * The settings, bottom-menu, brightness and font popups below each anchor at the bottom of the
	 * text container. dismissAllPopups closes them all at once, so only one of them is visible at
	 * a time.
	 */
	private PopupWindow settingPopup;
	private PopupWindow bottomPopup;
	private PopupWindow lightPopup;
	private PopupWindow fontPopup;
	/**
	 * Title passed to pageManager.setBookName and saved with the reading position. stepChapter and
	 * DownloadCallback replace it from the chapter list once a new chapter file opens
	 * successfully.
	 */
	private String chapterName;
	/**
	 * Character position in the chapter file, passed to openBook. It is refreshed from getBufBegin
	 * on every touch and in onPause, and reused when a font, size or theme change reopens the same
	 * chapter, so the reader stays on the same page.
	 */
	private int lastOffset = 0;
	
	private HReaderCustomDrawerLayout drawerLayout;
	/**
	 * Keeps the screen on from onStart until onStop.
	 */
	private ScreenWakeLock screenHelper = null;
	
	private GestureDetector gestureDetector;
	/**
	 * Lock for the direction of a drag. scrollingForward is set when a drag to the right turns
	 * back a page; scrollingBack is set when a drag to the left turns forward. While one is set,
	 * movement the other way is ignored. Both are reset on ACTION_DOWN and ACTION_UP.
	 */
	private Boolean scrollingForward, scrollingBack;
	
	private String bookId;
	/**
	 * Id of the chapter on screen. Throughout the code 1 means the first chapter and the list size
	 * means the last, and chapterId-1 is used as a list row, so ids are assumed to run 1..n in
	 * list order.
	 */
	private int chapterId;
	
	private QReaderBookInfo bookInfo;
	/**
	 * Chapter list read from the cache for bookId. It can be null, and most callers check for that
	 * before use.
	 */
	private QReaderChapListInfo chapterListInfo;
	
	/**
	 * Set once a drag has prepared its page turn, so later onScroll events of the same gesture
	 * only move the view and do not turn again. Cleared on ACTION_UP.
	 */
	private Boolean pageFlipping = false;
	/**
	 * Set when a drag reaches the first page of chapter 1 or the last page of the last chapter. It
	 * stops onTouchScroll from sliding the view for the rest of that gesture.
	 */
	private boolean flipHidden = false;
    
	private TextView titleView;
	
	private ListView chapterListView;
	private FontView sortButton;
	private ChapterListAdapter chapterAdapter;
	/**
	 * Drawer order. The sort button flips it before sorting, ChapterOrderComparator reads it at
	 * compare time, and onDrawerOpened uses it both to re-sort and to work out the selected row.
	 */
	private boolean sortDescending;
	
	/**
	 * Raw screen coordinates of the last ACTION_DOWN. onTouch and onScroll compare them with the
	 * current point to ignore upward swipes that start at the bottom edge.
	 */
	private float touchDownX;
	private float touchDownY;

	/**
	 * Views of the last inflated top and bottom menus, kept so that refreshMenuColors can recolour
	 * them after a day/night switch.
	 */
	private View topMenuView;
	private View bottomMenuView;

	/**
	 * Set by onResume after it applies the immersive flags. onStop clears it only when the app has
	 * left the foreground, so a return from another app applies the flags again.
	 */
	public boolean fullscreenApplied;

	/** Set by startReaderVip: the chapter is not paid for, so its purchase is offered on open. */
	private boolean vipChapter;
	/**
	 * Created in initReader for a chapter opened unpaid. buyReceiver dismisses it once the
	 * purchase broadcast arrives.
	 */
	private ChapterBuyDialog buyDialog;
	/**
	 * ChapterBuyDialog's broadcasts: once bought, the chapter opens; without enough gold, the
	 * top-up popup for this book.
	 */
	private final BroadcastReceiver buyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions registered in onCreate are the package name plus a suffix. Only the
			// bulk-buy action ends with this suffix, so the top-up action falls to the else
			// branch.
			if (intent.getAction().endsWith("BuyinbulkCastReceiver")) {
				buyDialog.dismiss();
				// Runs the pay check again for the chapter on screen with needToSet true. After
				// the chapter downloads, DownloadCallback restarts the reader on it through
				// startReader.
				checkBookPayInfo(chapterId, 0, false, chapterListInfo.getByChapterId(chapterId).getIsVIP(), true);
			} else {
				// Shows the recharge dialog for this book, anchored on the text container.
				new RechargeDialog(HReaderBookActivity.this, bookId).show(fView("hreader_text_lin"));
			}
		}
	};
	private ReaderTypeDialog pageModeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the no-title feature are both requested before setContentView,
		// which is when the window decor is built. The no-title request has no effect after that
		// call.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(fLayoutId("hreader_book_reader_act"));
		// Listens for ChapterBuyDialog's two broadcasts. The receiver stays registered for the
		// activity's whole life and is unregistered in onDestroy.
		IntentFilter buyFilter = new IntentFilter(getPackageName() + "BuyinbulkCastReceiver");
		buyFilter.addAction(getPackageName() + "BuyinbulktoupCastReceiver");
		registerReceiver(buyReceiver, buyFilter);
		gestureDetector = new GestureDetector(this, this);
		screenHelper = new ScreenWakeLock(this);
		//获取屏幕宽度
		screenWidth = DeviceInfo.getScreenWidth(QReaderApplication.appContext);
		RelativeLayout textLayout = (RelativeLayout)fView("hreader_text_lin");
		// Setup waits for the text container to be measured, because its height becomes
		// screenHeight, which BookPager, the page bitmaps and PageTurnView all need.
		textLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the reader is built only once even though
				// later layout passes also fire global-layout callbacks.
				textLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				screenHeight = textLayout.getHeight();
				//获取intent信息
				Intent intent = getIntent();
				// The order matters. Extras come first because initReader needs bookId and
				// chapterId. initReader clears the container, so the help overlay must be added
				// after it to stay on top. bindListeners needs the drawer and list that initViews
				// looks up.
				loadIntentExtras(intent);
				//初始化
				initReader();
				showHelpOverlay();
				initViews();
				//事件绑定
				bindListeners();
			}
		});
		
	}

	/**
	 * Fills the drawer header with the book's name and author, and the drawer list with the cached
	 * chapters. If the list is empty it returns early and leaves chapterAdapter null.
	 */
	private void initViews() {
		drawerLayout = (HReaderCustomDrawerLayout) this.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "drawer_layout"));
		// Locked closed so that a horizontal drag turns pages instead of pulling the drawer open.
		// The drawer opens only from the directory tab, and onDrawerOpened unlocks it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		chapterListView = (ListView) this.fView("listview");
		sortButton = (FontView) this.fView("iv_chapter_sort");
		
		TextView catalogNameView = (TextView) this.fView("catalog_name_tv");
		TextView authorNameView = (TextView) this.fView("author_name_tv");
		if (bookInfo != null) {
			catalogNameView.setText(bookInfo.mBookName);
			authorNameView.setText(bookInfo.mBookAuthor);
		}
		if (chapterListInfo != null) {
			List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
			if (chapters == null || chapters.isEmpty()) {
				return;
			}
			if (chapterAdapter == null) {
				chapterAdapter = new ChapterListAdapter(this,bookId,chapters);
				chapterListView.setAdapter(chapterAdapter);
			} else {
				chapterAdapter.setChaptersAndBook(chapters, bookId);
			}
			// Scrolls the list to the chapter being read. Ids are assumed to be 1-based in list
			// order, so chapter 5 is row 4.
			chapterListView.setSelection(chapterId-1);
		}
	}

	private void bindListeners() {
		drawerLayout.setDrawerListener(new DrawerStateListener());
		chapterListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (chapterListInfo != null) {
					List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
					if (chapters != null && !chapters.isEmpty()) {
						// The chapter is taken from the clicked row, which is correct in either
						// sort order, rather than being derived from chapterId.
						QReaderChapInfo chapInfo = (QReaderChapInfo) parent.getItemAtPosition(position);
						int chapId = chapInfo.getChapId();
						String chapName = chapInfo.getChapName();
						// A cached chapter restarts the reader on it at offset 0. A missing one
						// goes through the pay check with needToSet true, so that the download
						// ends in the same restart.
						String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + chapId);
						if (new File(chapterFile).exists()) {
							startReader(HReaderBookActivity.this, bookInfo, bookId, chapId, chapName, 0);
						} else {
							checkBookPayInfo(chapId, 0, false, chapInfo.getIsVIP(),true);
						}
					}
				}
				// The drawer closes whether or not a chapter could be opened.
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		});
		
		sortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chapterListInfo != null) {
					List<QReaderChapInfo> queue = chapterListInfo.getChapterinfos();
					if (queue == null || queue.isEmpty()) {
						return;
					}
					// The drawer sorts a copy: the shared list stays in chapter order.
					queue = new ArrayList<>(queue);
					// Flipped before sorting, because ChapterOrderComparator reads sortDescending
					// while it compares.
					sortDescending = !sortDescending;
					updateSortIcon();
					Collections.sort(queue, new ChapterOrderComparator());
					// Only the adapter's rows change. chapterListInfo keeps its own order, which
					// the position arithmetic elsewhere relies on.
					chapterAdapter.setChapters(queue);
				}
			}
		});
		
	}
	
	
	/**
	 * Sets the sort button's icon glyph to match sortDescending.
	 */
	private void updateSortIcon() {
		if (sortDescending) {
			sortButton.setText(fString("icon_sort_des"));
		} else {
			sortButton.setText(fString("icon_sort_asc"));
		}
	}

	/**
	 * Raw Comparator over QReaderChapInfo that orders chapters by chapId, following sortDescending
	 * at the moment it compares.
	 */
	private class ChapterOrderComparator implements Comparator {
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareChapters((QReaderChapInfo) o1, (QReaderChapInfo) o2);
		}
		
		/**
		 * Subtracts the ids. Descending, ids 3 and 7 give 7-3=4, which is positive, so 7 sorts
		 * before 3. Ascending gives -4, so 3 comes first.
		 */
		public int compareChapters(QReaderChapInfo chap1, QReaderChapInfo chap2) {
			if (sortDescending) {
				return chap2.getChapId() - chap1.getChapId();
			} else {
				return chap1.getChapId() - chap2.getChapId();
			}
		}
	}
	
	private class DrawerStateListener implements DrawerListener {

		@Override
		public void onDrawerClosed(View drawerView) {
			// Closing restores the locked state set in initViews and re-enables page turning on
			// the reader view.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.setIntercept(false);
			readerView.setEnabled(true);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// While the drawer is open, the reader view ignores input so that list touches cannot
			// turn pages. Unlocking lets the user swipe the drawer closed.
			readerView.setEnabled(false);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawerLayout.setIntercept(true);
			if (chapterListInfo != null) {
				List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
				if (chapters == null || chapters.isEmpty()) {
					return;
				}
				// The shared list is always in chapter order, so a descending drawer needs a
				// freshly sorted copy each time it opens.
				if (sortDescending) {
					chapters = new ArrayList<>(chapters);
					Collections.sort(chapters, new ChapterOrderComparator());
				}
				if (chapterAdapter == null) {
					chapterAdapter = new ChapterListAdapter(HReaderBookActivity.this,bookId,chapters);
					chapterListView.setAdapter(chapterAdapter);
				} else {
					chapterAdapter.setChaptersAndBook(chapters, bookId);
				}
				// Descending, chapter k sits at row size-k. With 100 chapters, chapter 100 is row
				// 0 and chapter 1 is row 99. Ascending, chapter k is row k-1.
				chapterListView.setSelection(sortDescending ? chapters.size() - chapterId : chapterId-1);
			}
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			
		}
		
	}
	
	/**
	 * Lays the help image over the whole page until the user taps it. The stored flag is set on
	 * that tap, so once it is true the overlay is skipped.
	 */
	private void showHelpOverlay() {
		boolean showHelp = AppPreferences.isFirstShowReadHelp();
		if (showHelp) {
			return;
		}
		View helpView = View.inflate(this,ResourceUtils.getResourceId(getApplicationContext(), "layout", "hreader_reader_help_dialog"), null);
		ImageView helpImageView = (ImageView)helpView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "iv_help_img"));
		helpImageView.setImageResource(ResourceUtils.getResourceId(getApplicationContext(), "drawable", "hreader_guide_help"));
		final RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
		// Sized to the full page area and added after initReader's reader view, so it covers the
		// page.
		textLayout.addView(helpView,screenWidth,screenHeight);
		helpImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records that the help was seen, removes the overlay, and opens the top and
				// bottom menus that the help image points to.
				AppPreferences.setFirstShowReadHelp(true);
				textLayout.removeView(helpView);
				showTopMenu();
				showBottomMenu();
			}
		});
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent matches the extras being loaded. initViews
        // is not re-run here, and onDrawerOpened reloads the chapter list when the drawer is next
        // opened.
        setIntent(intent);
		LogUtils.logError("readerDebug","onNewIntent---");
        //重新获取intent信息
        loadIntentExtras(intent);
        //重新初始化
		initReader();
        
    }
	
	
	/**
	 * Copies the extras written by startReaderVip into the activity's fields. The key strings must
	 * match the ones used there. It also reloads the cached chapter list for the new bookId and
	 * applies fullscreen.
	 */
	private void loadIntentExtras(Intent intent) {
		   Bundle extras = intent.getExtras();
		   chapterId = extras.getInt("chapterid");
		   LogUtils.logError("readerDebug","mChapId:" + chapterId);
		   chapterName = extras.getString("chaptername");
		   LogUtils.logError("readerDebug","mChapterName:" + chapterName);
		   bookId = extras.getString("bookId");
		   LogUtils.logError("readerDebug","mBookId:" + bookId);
		   lastOffset = extras.getInt("lastOffset");
		   LogUtils.logError("readerDebug","mLastOffset:" + lastOffset);
		   // Null when this book has no cached chapter list. Later code then takes its fallback
		   // paths, such as -1 as the chapter count or "" as the chapter name.
		   chapterListInfo = ChapterCacheUtils.loadChapterList(bookId);
		if (chapterListInfo != null) {
			LogUtils.logError("readerDebug", "mBookChapListInfo is not null");
		}
		bookInfo =(QReaderBookInfo)extras.getSerializable("bookinfo");
		// Missing from an intent built elsewhere, in which case getBoolean returns false and no
		// purchase is offered.
		vipChapter = extras.getBoolean("isVip");
		LogUtils.logError("readerDebug","mBookInfo:" + bookInfo);
		applyFullscreen();
	}

	/**
	 * Opens the reader on a chapter with no purchase offer.
	 */
	public static void startReader(Activity activity, QReaderBookInfo info, String bookId, int mChapId, String chapterName, int lastOffSet) {
		startReaderVip(activity, info, bookId, mChapId, chapterName, lastOffSet, false);
	}

	/**
	 * isVip true: the chapter is not paid for; the reader opens on it and offers its purchase.
	 */
	public static void startReaderVip(Activity activity, QReaderBookInfo info, String bookId, int mChapId, String chapterName, int lastOffSet, boolean isVip) {
		// Bundles the book, the chapter and the start offset under the keys that loadIntentExtras
		// reads back.
		Intent intent = new Intent(activity,HReaderBookActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookinfo", info);
		bundle.putString("bookId", bookId);
		bundle.putInt("chapterid", mChapId);
		bundle.putString("chaptername", chapterName);
		bundle.putInt("lastOffset", lastOffSet);
		bundle.putBoolean("isVip", isVip);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		LogUtils.logError("readerTrace","startActivity:");
		// Replaces the default activity transition with a slide from the left. finish uses the
		// matching slide to the right.
		AnimUtils.overrideTransition(activity, ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.logError("readerTrace","onStart");
		if (screenHelper != null) {
			// Paired with setKeepScreenOn(false) in onStop, so the screen stays on only while the
			// reader is visible.
			screenHelper.setKeepScreenOn(true);
		}
	}
	
	@Override
	protected void onResume() {
		// Applies the immersive flags on the first resume, and again after onStop has cleared
		// fullscreenApplied because the app went to the background.
		if (!fullscreenApplied) {
			fullscreenApplied = true;
			applyFullscreen();
		}
		
		super.onResume();

	}
	
	/**
	 * Builds a fresh BookPager, the two page canvases and the PageTurnView for chapterId at
	 * lastOffset, paints both pages, and swaps the new view into the text container. onNewIntent
	 * calls it again, replacing everything built before.
	 */
	private void initReader() {
		boolean night = ReaderSettings.isNightMode();
		LogUtils.logError("readerDebug","is night:" + night);
		// The background and text colour indices follow the night flag on every open: 1 at night,
		// 0 by day. This is the same mapping that the day/night animation applies.
		if (night) {
			ReaderSettings.setBgIndex(1);
			ReaderSettings.setTextColorIndex(1);
		} else {
			ReaderSettings.setBgIndex(0);
			ReaderSettings.setTextColorIndex(0);
		}
		//初始化pagemanager
		pageManager = new BookPager(this, screenWidth, screenHeight);
		// Paints are set up before openBook here and in every other path that reopens a chapter.
		pageManager.setupPaints();
		// Both bitmaps match the measured text area. The canvases keep references to them for
		// later draws.
		Bitmap currentPageBitmap = ReaderStyle.createCurrentPageBitmap(screenWidth, screenHeight);
		currentCanvas = new Canvas(currentPageBitmap);
		Bitmap nextPageBitmap = ReaderStyle.createNextPageBitmap(screenWidth, screenHeight);
		nextCanvas = new Canvas(nextPageBitmap);
		
		readerView = new PageTurnView(this, screenWidth, screenHeight);
		// Every touch on the page goes to onTouch, which feeds the GestureDetector.
		readerView.setOnTouchListener(this);
		
		pageManager.setBookName(chapterName);
		pageManager.setChapterIndex(chapterId);
		pageManager.setChapterList(chapterListInfo);
		String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + chapterId);
		// Opens the cached chapter file at the saved offset, then paints the page at that offset
		// and the page beside it before the view is attached.
		pageManager.openBook(chapterFile, lastOffset,true);
		pageManager.draw(currentCanvas, true);
		pageManager.draw(nextCanvas, false);
		
		RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
		// Removes any earlier reader view left from a previous initReader, so that only the new
		// one is shown.
		textLayout.removeAllViews();
		textLayout.addView(readerView, screenWidth, screenHeight);
		
		// Records that the book was opened.
		BookDao.markBookOpened(bookId);
		String fontStylePath = ReaderStyle.fontStylePath(ReaderStyle.getFontStyle());
		// A chosen font whose file is gone falls back to the built-in font.
		if (!FileUtils.isFile(fontStylePath)) {
			ReaderStyle.setFontStyle("font_default");
		}
		// An unpaid chapter that is not cached gets the buy dialog once; the flag is cleared first
		// so that it is not offered again.
		if (vipChapter && !new File(chapterFile).exists()) {
			vipChapter = false;
			// Passes a 1-based list position: a chapter at index 9 of the list becomes 10.
			int position = chapterListInfo.getChapterinfos().indexOf(chapterListInfo.getByChapterId(chapterId)) + 1;
			buyDialog = new ChapterBuyDialog(this, position, chapterListInfo, bookId);
			// Posted so that the dialog is shown after the text container is attached and laid
			// out.
			textLayout.post(new Runnable() {
				@Override
				public void run() {
					buyDialog.show(textLayout);
				}
			});
		}
	}
	
	/**
	 * Opens chapter mChapId at lastOffSet. isPre says the move is backwards, and needToSet is
	 * passed to openBook and, on a failed open, to the download path. On success it commits the
	 * chapter state, paints the new page into the canvas for that direction, snaps the view and
	 * prefetches one chapter further on.
	 */
	private void stepChapter(int mChapId, int lastOffSet, boolean isPre, boolean needToSet) {
		LogUtils.logError("readerDebug", "stepChapter-----------");
		String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + mChapId);
		LogUtils.logError("readerDebug", "filePathName:" + chapterFile);
		pageManager.setupPaints();
		boolean isSuccess = pageManager.openBook(chapterFile, lastOffSet, needToSet);
		LogUtils.logError("readerDebug", "offset:" + lastOffSet);
		LogUtils.logError("readerDebug", "isSuccess:" + isSuccess);
		LogUtils.logError("readerDebug", "isPre:" + isPre);
		// openBook returns false when the chapter file cannot be opened. An id missing from the
		// list reports that there is no such chapter; a listed chapter goes to the pay and
		// download check.
		if (!isSuccess) {
			QReaderChapInfo chapInfo = chapterListInfo == null ? null : chapterListInfo.getByChapterId(mChapId);
			if (chapInfo == null){
				noChaptError();
			} else {
				// With needToSet false, a successful download draws the chapter in place instead
				// of restarting the activity.
				checkBookPayInfo(mChapId,lastOffSet,isPre,chapInfo.getIsVIP(),false);
			}
		} else {
			// The state is committed only after the file has opened, so a failed step leaves
			// chapterId, chapterName and lastOffset on the old chapter.
			chapterId = mChapId;
			chapterName = chapterListInfo == null ? "" : chapterListInfo.getByChapterId(chapterId).getChapName();
			lastOffset = lastOffSet;
			pageManager.setBookName(chapterName);
			pageManager.setChapterIndex(chapterId);
			LogUtils.logError("readerDebug", "mChapId:" + chapterId);
			LogUtils.logError("readerDebug", "mChapterName:" + chapterName);
			// Going back, the new page is painted into the current canvas and the touch point is
			// set to the right edge. Going forward, it is painted into the next canvas and the
			// touch point is set to the left edge, so refresh shows the turn as finished.
			if ( isPre ) {
				pageManager.draw(currentCanvas, true);
				readerView.setTouchX(screenWidth);
			} else {
				pageManager.draw(nextCanvas, false);
				readerView.setTouchX(-screenWidth);
			}
			readerView.refresh();
			// Prefetches one chapter further in the direction of travel. Stepping forward into
			// chapter 5 prefetches 6; stepping back into 5 prefetches 4.
			if (chapterListInfo != null && chapterListInfo.getChapterinfos() != null) {
				int chapterSize = chapterListInfo.getChapterinfos().size();
				if (isPre) {
					int[] chapNext = { chapterId - 1 };
					downloadAhead(bookId, chapNext, chapterSize);
				} else {
					int[] chapNext = { chapterId + 1 };
					downloadAhead(bookId, chapNext, chapterSize);
				}
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logError("readerDebug","onPause mBookId:" + bookId);
		LogUtils.logError("readerDebug","onPause mChapId:" + chapterId);
		LogUtils.logError("readerDebug","onPause mChapterName:" + chapterName);
		LogUtils.logError("readerDebug","onPause mLastOffset:" + lastOffset);
		// Saves getBufBegin as the offset (a 0 stays 0), together with the chapter, so that the
		// book reopens at this page.
		if ( pageManager.getBufBegin() !=0 ){
			lastOffset = pageManager.getBufBegin();
		} else {
			lastOffset = 0;
		}
		
		ChapterCacheUtils.saveChapterToDb(bookId, chapterId, chapterName, lastOffset);
		
	}
	
	
	@Override
	protected void onStop() {
		// Reads the process state before super.onStop. Only a real trip to the background clears
		// fullscreenApplied.
		if (!isAppInForeground()) {
			fullscreenApplied = false;
		}
		super.onStop();
		if (screenHelper != null) {
			screenHelper.setKeepScreenOn(false);
		}
	}
	
	/**
	 * 根据进程的信息判断当前的应用是否处于运行状态
	 */
	public boolean isAppInForeground() {
		// Returns true if some running process named after this package reports
		// IMPORTANCE_FOREGROUND. A null process list counts as not foreground.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void finish() {
		// Slides the reader out to the right, matching the slide used by startReaderVip.
		super.finish();
		AnimUtils.overrideTransition(this, ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes every popup so none outlives the window. The receiver registered in onCreate is
		// unregistered, and a broadcast asks the bookshelf to refresh.
		dismissTopPopup();
		dismissAllPopups();
		unregisterReceiver(buyReceiver);
		Intent intent = new Intent(getPackageName() + "BookShelfBoradCastReceiver_UpdateBookShelf" );     
		sendBroadcast(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the top and bottom menus together.
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			if (topPopup != null && topPopup.isShowing() ) {
				dismissTopPopup();
				dismissAllPopups();
			} else {
				showTopMenu();
				showBottomMenu();
			}
		} else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back closes the first open popup and consumes the key. Only with nothing open does
			// it finish the activity.
			if (settingPopup != null && settingPopup.isShowing()) {
				dismissAllPopups();
				return true;
			}
			if (lightPopup!= null &&  lightPopup.isShowing() ) {
				dismissAllPopups();
				return true;
			}
			if (fontPopup != null && fontPopup.isShowing() ) {
				dismissAllPopups();
				return true;
			}
			if (topPopup != null && topPopup.isShowing() ) {
				dismissTopPopup();
				dismissAllPopups();
				return true;
			}

            finish();
		} else if ( keyCode == KeyEvent.KEYCODE_HOME ) {
		} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
			// Volume keys turn pages and return the handler's result as the key's consumed state.
			return handleVolumeUpPage();
		} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
			 return handleVolumeDownPage();
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The matching key-ups of the volume keys are consumed too, so they do not reach the
		// default handling.
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
			return true;
		}
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch records the current buffer start, so lastOffset follows the page on screen.
		if ( pageManager.getBufBegin() != 0 ){
			lastOffset = pageManager.getBufBegin();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
            // An upward swipe that starts within 10 px of the bottom and moves more vertically
            // than horizontally is swallowed and never reaches the detector. With screenHeight
            // 1800, a touch down at y 1795, up at 1500 and 40 px sideways returns here, because
            // 295 > 40.
            if (touchDownY - event.getRawY() > 0) {
                if (touchDownY >= screenHeight - 10) {// 底部滑动
                    if (Math.abs(touchDownY- event.getRawY()) > Math.abs(touchDownX- event.getRawX())) {// 上下滑动
                        return true;
                    }
                }
            }
			// The gesture has ended: the turn guards and direction locks are cleared, and any drag
			// still in progress is finished by onTouchUp.
			pageFlipping = false;
			flipHidden = false;
			if (readerView.getIsScroll()) {
				readerView.onTouchUp();
			}
			scrollingForward = false;
			scrollingBack = false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw coordinates are kept for the bottom-edge checks. The locks are also cleared here
			// in case a previous gesture ended without ACTION_UP.
			touchDownX = event.getRawX();
            touchDownY = event.getRawY();
            scrollingForward = false;
            scrollingBack = false;
            flipHidden = false;
		}
		return gestureDetector.onTouchEvent(event);
	}
	

	
	@Override
	public boolean onDown(MotionEvent e) {
		LogUtils.logError("readerDebug","onDown---------------");
		return true;
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
					// Flings are consumed without acting; a drag's turn is finished by onTouchUp
					// on ACTION_UP.
					return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.e("tag", "onDownonDown ------------------------");
        Log.e("tag", "onDownonDown downX = " + touchDownX
                + " *** downY = " + touchDownY);
        Log.e("tag", "onDownonDown e2X = " + e2.getRawX()
                + " *** e2Y = " + e2.getRawY());
        Log.e("tag", "onDownonDown ------------------------");
        // The same bottom-edge guard as in onTouch, so an upward swipe from the edge never starts
        // a page drag.
        if (touchDownY - e2.getRawY() > 0) {
            if (touchDownY >= screenHeight - 10) {// 底部滑动
                return true;
            }
        }
		// Distance measured from the start of the gesture: positive when the finger has moved
		// right (previous page), negative when it has moved left (next page).
		float x = e2.getX() - e1.getX();
		readerView.abortScroll();
		readerView.setScroll(true);
		LogUtils.logError("readerDebug","onScroll----e2.getX():" + e2.getX());
		LogUtils.logError("readerDebug","onScroll----e1.getX():" + e1.getX());
		// A rightward drag turns back unless the gesture is already locked to a forward turn.
		if ( x > 0 && !scrollingBack ) {
			try {
				if ( !pageFlipping ) {
					scrollingForward = true;
					// The page now shown is painted into the next canvas before prevPage moves the
					// pager, so the two canvases then hold the old page and the page before it.
					pageManager.draw(nextCanvas, false);
					if (topPopup != null && topPopup.isShowing() ) {
						dismissTopPopup();
						dismissAllPopups();
					}
					pageFlipping = true;
					//上一页
					pageManager.prevPage();
					// At the first page of chapter 1 there is nothing further back: a toast is
					// shown and the slide is hidden. Otherwise the previous chapter opens at its
					// last page.
					if (pageManager.isFirstPage()) {
						if (chapterId == 1) {
							ChapterCacheUtils.showFirstPageToast(this);
							flipHidden = true;
							return true;
						}
						loadPrevChapter();
					} else {
						pageManager.draw(currentCanvas, true);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtils.logError("readerDebug","mHideFilp--11:" + flipHidden);
			if (!flipHidden) {
				readerView.onTouchScroll(e1, e2);
			}
		} else if ( x < 0 && !scrollingForward) {
			try {
				if ( !pageFlipping) {
					if ( pageManager.isLastPage()) {
						pageManager.draw(currentCanvas, true);
						scrollingBack = true;
						if (topPopup != null && topPopup.isShowing() ) {
							dismissTopPopup();
							dismissAllPopups();
						}
						pageFlipping = true;
						// With no chapter list the count is -1, which never equals a chapter id,
						// so the next chapter is still tried.
						int chaptersize = chapterListInfo == null ? -1 : chapterListInfo.getChapterinfos().size();
						if (chapterId == chaptersize) {
							ChapterCacheUtils.showLastPageDialog(this);
							flipHidden = true;
							// The end of the book shows the last-page dialog and hides the slide
							// for the rest of the gesture.
							return false;
						}
						loadNextChapter();
					} else {
						// Mid-chapter, the current page goes into the current canvas, the pager
						// advances, and the new page goes into the next canvas for the slide.
						pageManager.draw(currentCanvas, true);
						scrollingBack = true;
						if (topPopup != null && topPopup.isShowing() ) {
							dismissTopPopup();
							dismissAllPopups();
						}
						pageFlipping = true;
						pageManager.nextPage();
						pageManager.draw(nextCanvas, false);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtils.logError("readerDebug","mHideFilp--22:" + flipHidden);
			if (!flipHidden) {
				readerView.onTouchScroll(e1, e2);
			}

		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogUtils.logError("readerDebug","onShowPress----------------");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtils.logError("readerDebug","onSingleTapUp-----");
		// A tap cancels drag mode before the tap is handled.
		readerView.setScroll(false);
		// The width is split into thirds with integer division. At 1080 px, x from 360 to 720
		// toggles the menus, x above 720 turns forward, and x below 360 turns back.
		if (e.getRawX() >= screenWidth/3 && e.getRawX() <= screenWidth*2/3) {
			if (topPopup != null && topPopup.isShowing()) {
				dismissTopPopup();
				dismissAllPopups();
			} else {
				// A centre tap with only the settings or brightness popup open closes that popup
				// instead of opening the menus.
				if ((settingPopup != null && settingPopup.isShowing())
						|| (lightPopup!= null && lightPopup.isShowing())) {
					if (settingPopup != null && settingPopup.isShowing()) {
						settingPopup.dismiss();
					}

					if (lightPopup!= null && lightPopup.isShowing()) {
						lightPopup.dismiss();
					}

				} else {
					showTopMenu();
					showBottomMenu();
				}
			}
		} else if (e.getRawX() > screenWidth * 2/3) {
			// A side tap while any menu or popup is showing only closes them; it does not turn the
			// page.
			if (topPopup != null && topPopup.isShowing()
					|| (fontPopup != null && fontPopup.isShowing())
					|| (settingPopup != null && settingPopup.isShowing())
					|| (lightPopup!= null && lightPopup.isShowing())) {
				dismissTopPopup();
				dismissAllPopups();
			} else {
				turnToNextPage();
			}
		} else if (e.getRawX() <  screenWidth/3) {
			if (topPopup != null && topPopup.isShowing() 
					|| (fontPopup != null && fontPopup.isShowing())
					|| (settingPopup != null && settingPopup.isShowing()) 
					|| (lightPopup!= null && lightPopup.isShowing())) {
				dismissTopPopup();
				dismissAllPopups();
			} else {
				turnToPrevPage();
			}
		}
		return true;
	}
	
	/**
	 * Inflates a new top menu on every call and keeps its view in topMenuView for
	 * refreshMenuColors. Any exception while building or showing it is logged and swallowed.
	 */
	private void showTopMenu() {
		try {
			//初始化layout
			LayoutInflater inflater = LayoutInflater.from(this);
			final View popView = inflater.inflate(fLayoutId("hreader_top_menu"), null);
			topMenuView = popView;
			LinearLayout titleLeftBackLin = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(),"id","title_left_back")); 
			titleLeftBackLin.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					finish();
					
				}
			});
			LinearLayout llAutoBuy = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llAutoBuy"));
			final Switch swAutoBuy = (Switch) popView.findViewById(ResourceUtils.getResourceId(this, "id", "swAutoBuy"));
            // The listener is attached before the initial setChecked, so when auto-buy is stored
            // as on, setChecked(true) changes the switch and fires the listener. That writes the
            // same value back and clears the first-auto-buy flag.
            swAutoBuy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setFirstAutoBuy(false);
                	if (isChecked) {
						AppPreferences.setAutoBuy(true);
					} else {
						AppPreferences.setAutoBuy(false);
					}
                }
            });
            if (AppPreferences.isAutoBuy()) {
                swAutoBuy.setChecked(true);
            } else {
                swAutoBuy.setChecked(false);
            }
            llAutoBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The whole row toggles the switch by way of the stored preference, and the
					// switch's listener then saves the new value.
					if (AppPreferences.isAutoBuy()) {
						swAutoBuy.setChecked(false);
					} else {
						swAutoBuy.setChecked(true);
					}
				}
			});


            FontView fvError = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id","fvError"));
            fvError.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a null book name when no bookInfo came with the intent.
                    ReportErrorActivity.start(HReaderBookActivity.this,bookId,bookInfo != null ? bookInfo.mBookName : null,chapterId,chapterName);

                }
            });

			if (bookInfo != null) {
				titleView = (TextView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "top_title"));
				String showName = bookInfo.mBookName;
				titleView.setText(showName);
			}
			
			RelativeLayout llBac = (RelativeLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "rlBac"));
			TextView tvAutoBuy = (TextView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tvAutoBuy"));
			FontView fvBack = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvBack"));
			// Menu colours come from ReaderStyle, so they match the current day or night theme.
			llBac.setBackgroundColor(ReaderStyle.popBackgroundColor());
			tvAutoBuy.setTextColor(ReaderStyle.popTextColor());
			fvBack.setTextColor(ReaderStyle.popTextColor());

			topPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			LogUtils.logError("readerDebug","conentViewHeight:" + frame.height());
			RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
			// Anchored to the top of the text container. The visible-frame height above is only
			// logged.
			topPopup.showAtLocation(textLayout, Gravity.TOP, 0, 0);
			topPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showBottomMenu() {
		// Closes any bottom popup first, so the new menu does not stack on another one.
		dismissAllPopups();
		int resId = ResourceUtils.getResourceId(this, "layout", "hreader_bottom_menu");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View popView = inflater.inflate(resId, null);
		bottomMenuView = popView;
		LinearLayout tabDirectory = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tab_directory"));
		LinearLayout tabFontSize= (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tab_fontsize"));
		LinearLayout tabLight= (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tab_light"));
		LinearLayout tabSetting = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tab_setting"));
		tabDirectory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissTopPopup();
				dismissAllPopups();
				// Saves the position before the drawer opens, because choosing a chapter there
				// restarts the reader.
				ChapterCacheUtils.saveChapterToDb(bookId, chapterId, chapterName, lastOffset);
				
				if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		
		tabFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissTopPopup();
				dismissAllPopups();
				showSettingPopup();
			}
		});
		
		tabLight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissTopPopup();
				dismissAllPopups();
				showBrightnessPopup();
			}
		});
		
		tabSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissTopPopup();
				dismissAllPopups();
				// Request code 2001 makes onActivityResult apply fullscreen again when settings
				// return.
				ReaderSettingActivity.startForResult(HReaderBookActivity.this, 2001);
			}
		});
		
		int tvTitleId = ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_title");
		int tvPreId = ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_pre");
		int tvNextId = ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_next");
		int tvProgressId = ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_progress");
		int sbProgressId = ResourceUtils.getResourceId(getApplicationContext(), "id", "sb_progress");
		
		TextView tvTitle = (TextView) popView.findViewById(tvTitleId);
		TextView tvPre = (TextView) popView.findViewById(tvPreId);
		TextView tvNext = (TextView) popView.findViewById(tvNextId);
		SeekBar sbProgress = (SeekBar) popView.findViewById(sbProgressId);
		int chapProgress = 0;
		if (chapterListInfo != null) {
			List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
			if (chapters != null && !chapters.isEmpty()) {
				// Chapter progress on a 0..10000 scale, using integer math: chapter 25 of 200
				// gives 25*10000/200 = 1250.
				chapProgress = chapterId * 10000 / chapters.size();
				
			}
		}
		LogUtils.logError("readerTrace","chapProgress:" + chapProgress);
		sbProgress.setProgress(chapProgress);
		tvTitle.setText(chapterName);
		final RelativeLayout rlProgress = (RelativeLayout) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "rl_progress")); 
		// The progress bubble stays hidden until the user starts dragging the seek bar.
		rlProgress.setVisibility(View.GONE);
		final TextView tvProgress = (TextView) popView.findViewById(tvProgressId); 
		tvPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps to the previous chapter at offset 0 with needToSet true, so it opens at
				// its first page rather than its last.
				loadPrevChapterAt(0);
			}
		});
		
		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps to the next chapter at its start.
				loadNextChapter();
			}
		});
		sbProgress.setOnSeekBarChangeListener(new ProgressSeekListener(rlProgress,tvProgress,tvTitle));
		
		LinearLayout llBac = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llBac"));
		FontView fvCatalog = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvCatalog"));
		FontView fvSet = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvSet"));
		llBac.setBackgroundColor(ReaderStyle.popBackgroundColor());
		fvCatalog.setTextColor(ReaderStyle.popTextColor());
		fvSet.setTextColor(ReaderStyle.popTextColor());
		tvPre.setTextColor(ReaderStyle.popTextColor());
		tvNext.setTextColor(ReaderStyle.popTextColor());


		final FontView nightText = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "iv_read_mode"));
		// The button shows the mode that a tap switches to.
		if (ReaderSettings.isNightMode()) {
			nightText.setText(ResourceUtils.getStringByName(this, "icon_daytime"));
		} else {
			nightText.setText(ResourceUtils.getStringByName(this, "icon_night"));
		}
		nightText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleDayNight(nightText);
			}
		});
		
		try {
			bottomPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
			bottomPopup.showAtLocation(textLayout, Gravity.BOTTOM, 0, 0);
			bottomPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Maps the bottom seek bar's 0..10000 progress to a chapter: fraction * (count - 1),
     * truncated. Progress 5000 with 201 chapters gives 0.5*200 = 100, the 101st entry. While
     * dragging it previews the chapter name; on release it opens that chapter.
     */
    private class ProgressSeekListener implements OnSeekBarChangeListener {
		
		RelativeLayout rlProgress;
		TextView tvProgress;
		TextView tvTitle;
		
		
		public ProgressSeekListener(RelativeLayout rlProgress,
				TextView tvProgress,TextView title) {
			super();
			this.rlProgress = rlProgress;
			this.tvProgress = tvProgress;
			this.tvTitle = title;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			int curSeekBarPro = seekBar.getProgress();
			float fraction = (float)(curSeekBarPro / 10000.0);
			LogUtils.logError("readerTrace","progress:" + fraction);
			rlProgress.setVisibility(View.VISIBLE);
			// Shows the raw fraction until the first onProgressChanged replaces it with the
			// formatted value.
			tvProgress.setText(fraction + "");
			if (chapterListInfo != null) {
				List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
				if (chapters == null || chapters.isEmpty()) {
					return;
				}
				int position = (int) (fraction * (chapters.size()-1));
				LogUtils.logError("readerTrace","position:" + position);
				QReaderChapInfo mChapInfo = chapters.get(position);
				tvTitle.setText(mChapInfo.getChapName());
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			String curBookProgress = "";
			float fraction = (float) (progress / 10000.0);
			curBookProgress = AnimUtils.formatProgress(fraction);
			tvProgress.setText(curBookProgress);
			if (chapterListInfo != null) {
				List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
				if (chapters == null || chapters.isEmpty()) {
					return;
				}
				QReaderChapInfo mChapInfo = chapters.get((int) (fraction * (chapters.size()-1)));
				tvTitle.setText(mChapInfo.getChapName());
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtils.logError("readerTrace","onStopTrackingTouch");
			int curSeekBarPro = seekBar.getProgress();
			float fraction = (float)(curSeekBarPro / 10000.0);
			LogUtils.logError("readerTrace","fgrogress:" + fraction);
			if (chapterListInfo != null) {
				List<QReaderChapInfo> chapters = chapterListInfo.getChapterinfos();
				if (chapters == null || chapters.isEmpty()) {
					return;
				}
				// The same mapping as the preview, so the chapter opened is the one whose name was
				// shown.
				int position = (int) (fraction * (chapters.size()-1));
				LogUtils.logError("readerTrace","position:" + position);
				QReaderChapInfo mChapInfo = chapters.get(position);
				if (mChapInfo == null ) {
					return;
				}
				int curChapterId = mChapInfo.getChapId();
				String curChapterName = mChapInfo.getChapName();
				tvTitle.setText(mChapInfo.getChapName());
				String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + curChapterId);
				// A cached chapter restarts the reader on it; otherwise the pay check downloads it
				// and restarts with needToSet true.
				if (new File(chapterFile).exists()) {
					startReader(HReaderBookActivity.this, bookInfo,bookId, curChapterId, curChapterName, 0);
				} else {
					checkBookPayInfo(curChapterId,0,false,mChapInfo.getIsVIP(),true);
				}
			}
		}
	}


    /**
	 * Toggles between day and night mode once the icon animation ends.
	 */
	private void toggleDayNight(FontView nightText) {
		// Slides the icon down by 2.5 of its own heights over 300 ms. The mode changes only when
		// the animation ends.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2.5f);
		LogUtils.logError("readerTrace","animation11:" + animation);
		animation.setDuration(300);
		animation.setAnimationListener(new DayNightAnimationListener(nightText));
		animation.setFillAfter(false);
		nightText.startAnimation(animation);
	}
	
	
	private class DayNightAnimationListener implements AnimationListener {

		private FontView nightText;
		public DayNightAnimationListener(FontView text) {
			nightText = text;
		}
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Flips the night flag and sets the colour indices to the new mode: 0 for day and 1
			// for night, the mapping initReader uses.
			boolean night = ReaderSettings.isNightMode();
			ReaderSettings.setNightMode(!night);
			if (night) {
				nightText.setText(ResourceUtils.getStringByName(HReaderBookActivity.this, "icon_night"));
				ReaderSettings.setBgIndex(0);
				ReaderSettings.setTextColorIndex(0);
			} else {
				nightText.setText(ResourceUtils.getStringByName(HReaderBookActivity.this, "icon_daytime"));
				ReaderSettings.setBgIndex(1);
				ReaderSettings.setTextColorIndex(1);
			}
			// Menu colours are refreshed and the paints rebuilt before both pages are repainted,
			// so text and background change together.
			refreshMenuColors();
			pageManager.setupPaints();
			refreshPage();
			// Fill-after is false, so clearing the animation puts the icon back in place showing
			// its new glyph.
			nightText.clearAnimation();
			animation.cancel();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

	}
	
    /**
     * Recolours the bottom and top menus that are still on screen. It needs both bottomMenuView
     * and topMenuView, and every path that shows the bottom menu has shown the top menu just
     * before.
     */
    private void refreshMenuColors() {
		LinearLayout llBac = (LinearLayout) bottomMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "llBac"));
		FontView fvCatalog = (FontView) bottomMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "fvCatalog"));
		FontView fvSet = (FontView) bottomMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "fvSet"));
		TextView tvPre = (TextView) bottomMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "tv_pre"));
		TextView tvNext = (TextView) bottomMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "tv_next"));
		llBac.setBackgroundColor(ReaderStyle.popBackgroundColor());
		fvCatalog.setTextColor(ReaderStyle.popTextColor());
		fvSet.setTextColor(ReaderStyle.popTextColor());
		tvPre.setTextColor(ReaderStyle.popTextColor());
		tvNext.setTextColor(ReaderStyle.popTextColor());

		RelativeLayout llBacTop = (RelativeLayout) topMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "rlBac"));
		TextView tvTitle = (TextView) topMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "tvAutoBuy"));
		FontView fvBack = (FontView) topMenuView.findViewById(ResourceUtils.getResourceId(this, "id", "fvBack"));
		llBacTop.setBackgroundColor(ReaderStyle.popBackgroundColor());
		tvTitle.setTextColor(ReaderStyle.popTextColor());
		fvBack.setTextColor(ReaderStyle.popTextColor());

	}

	/**
	 * Builds the brightness popup. The slider sets the brightness and stores it, and the
	 * follow-system row and switch switch between the stored level and -1, the value used here to
	 * follow the system setting.
	 */
	private void showBrightnessPopup() {
		int resId = ResourceUtils.getResourceId(this, "layout", "pop_light");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View popView = inflater.inflate(resId, null);
		
		final SeekBar seekBar = (SeekBar) popView.findViewById(ResourceUtils.getResourceId(this, "id", "seekbar_screen_light"));
		final LinearLayout followll = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "follow_ll_setting_light"));
		final LinearLayout llSystem = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llSystem"));
		final FontView fvSystem = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvSystem"));
		final Switch followSwith = (Switch) popView.findViewById(ResourceUtils.getResourceId(this, "id", "switch_follow_setting_light"));
		
		// The slider starts at the stored level.
		int light = AppPreferences.getScreenLight(getApplicationContext());
		seekBar.setProgress(light);
		
		
		boolean isSystemLight = AppPreferences.isFollowSettingLight();
		if (isSystemLight) {
			// The switch's initial state is set before its listener is attached, so opening the
			// popup does not change the brightness.
			followSwith.setChecked(true);
			fvSystem.setTextColor(fColor("primary"));
		} else {
			followSwith.setChecked(false);
			fvSystem.setTextColor(fColor("per38Black"));
		}
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogUtils.logError("readerDebug","onStartTrackingTouch");
				// Touching the slider switches off follow-system, so the manual level takes effect
				// at once.
				followSwith.setChecked(false);
				AppPreferences.setFollowSettingLight(false);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LogUtils.logError("readerDebug","onProgressChanged:" + progress);
				seekBar.setProgress(progress);
				BrightnessUtil.setBrightness(HReaderBookActivity.this, progress);
				AppPreferences.setScreenLight(progress);
			}
		});
		
		llSystem.setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View v) {
				 // Clicking the row flips the switch, whose listener applies the same change
				 // again; the two paths store the same values.
				 if (AppPreferences.isFollowSettingLight()) {
					 followSwith.setChecked(false);
					 AppPreferences.setFollowSettingLight(false);
							fvSystem.setTextColor(fColor("per38Black"));
					int lightbrighteness = AppPreferences.getScreenLight(getApplicationContext());
					BrightnessUtil.setBrightness(HReaderBookActivity.this, lightbrighteness);
				 } else {
					 followSwith.setChecked(true);
					 AppPreferences.setFollowSettingLight(true);
					 fvSystem.setTextColor(fColor("primary"));
					 BrightnessUtil.setBrightness(HReaderBookActivity.this, -1);
				}
			}
		});
		
		followSwith.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					AppPreferences.setFollowSettingLight(true);
					fvSystem.setTextColor(fColor("primary"));
					BrightnessUtil.setBrightness(HReaderBookActivity.this, -1);
				} else {
					AppPreferences.setFollowSettingLight(false);
					fvSystem.setTextColor(fColor("per38Black"));
					int lightbrighteness = AppPreferences.getScreenLight(getApplicationContext());
					BrightnessUtil.setBrightness(HReaderBookActivity.this, lightbrighteness);
				}
			}
		});
		
		
		try {
			lightPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
			lightPopup.showAtLocation(textLayout, Gravity.BOTTOM, 0, 0);
			lightPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the text-settings popup: font size steps, a brightness slider, the nine background
	 * swatches and entries to the font and page-mode choosers. Every change that affects layout
	 * reopens the chapter at lastOffset and repaints.
	 */
	private void showSettingPopup() {
		//初始化layout
		int resId = ResourceUtils.getResourceId(this, "layout", "hreader_reader_setting_dialog");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View popView = inflater.inflate(resId, null);
		LinearLayout llBac = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llBac"));
		FontView fvLightS = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvLightS"));
		FontView fvLightA = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvLightA"));
		TextView tvSystem = (TextView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "tvSystem"));
		final HorizontalScrollView sv = (HorizontalScrollView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "sv"));
		final View vbDefault = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_default"));
		final View vb1 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_1"));
		final View vb2 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_2"));
		final View vb3 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_3"));
		final View vb4 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_4"));
		final View vb5 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_5"));
		final View vb6 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_6"));
		final View vb7 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_7"));
		final View vb8 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "vb_8"));
		//字体
		TextView tv_font_style = (TextView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_font_style"));
		tv_font_style.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllPopups();
				// Only one bottom popup is open at a time, so this one closes before the font
				// chooser opens.
				showFontStylePopup();
			}
		});
		TextView tvPageMode = (TextView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "tv_page_mode"));
		tvPageMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllPopups();
				// The activity is passed as the dialog's PageController, so the chosen mode and
				// style come back through setPageMode and onStyleSelected.
				pageModeDialog = new ReaderTypeDialog(HReaderBookActivity.this, HReaderBookActivity.this);
				pageModeDialog.show(findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin")));
			}
		});
		FontView ivb_font_jian = (FontView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "ivb_hreader_font_jian"));
		final TextView hreader_tv_font_size = (TextView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_tv_font_size"));
		hreader_tv_font_size.setText("" + ReaderSettings.getFontSize());
		ivb_font_jian.setOnClickListener(new OnClickListener() {
           @Override
            public void onClick(View v) {
            int fontSize = ReaderSettings.getFontSize();
            // A stored size of 0 is treated as unset and replaced with the getSp20 default before
            // stepping.
            if (fontSize == 0) {
                fontSize = DensityUtils.getSp20();
                ReaderSettings.setFontSize(fontSize);
            }
            // Steps down by 2 while the size is above getSp14. If getSp14 were 28, a size of 30
            // would become 28 and further taps would do nothing. The chapter is then re-paginated
            // from lastOffset.
            if (fontSize >DensityUtils.getSp14()) {
                fontSize -= 2;
                ReaderSettings.setFontSize(fontSize);
                hreader_tv_font_size.setText("" + fontSize);
				String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + chapterId);
				pageManager.setupPaints();
				pageManager.openBook(chapterFile, lastOffset, true);
				refreshPage();
            }
           }
        });
		FontView ivb_font_jia = (FontView) popView.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "ivb_hreader_font_jia"));
		ivb_font_jia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int fontSize = ReaderSettings.getFontSize();
                if (fontSize == 0) {
                    fontSize = DensityUtils.getSp20();
                    ReaderSettings.setFontSize(fontSize);
                }
                // Mirrors the decrease, stepping up by 2 while the size is below getSp40.
                if (fontSize <DensityUtils.getSp40()) {
                    fontSize += 2;
                    ReaderSettings.setFontSize(fontSize);
                    hreader_tv_font_size.setText("" + fontSize);
					String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + chapterId);
					pageManager.setupPaints();
					pageManager.openBook(chapterFile, lastOffset, true);
					refreshPage();
                }

            }
        });
		
		// A second brightness control without the follow switch. Only the row's colour shows
		// whether follow-system is on.
		final SeekBar seekBar = (SeekBar) popView.findViewById(ResourceUtils.getResourceId(this, "id", "seekbar_screen_light"));
		final LinearLayout followll = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "follow_ll_setting_light"));
		final LinearLayout llSystem = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llSystem"));
		final FontView fvSystem = (FontView) popView.findViewById(ResourceUtils.getResourceId(this, "id", "fvSystem"));
		
		int light = AppPreferences.getScreenLight(getApplicationContext());
		seekBar.setProgress(light);
		
		
		boolean isSystemLight = AppPreferences.isFollowSettingLight();
		if (isSystemLight) {
			fvSystem.setTextColor(fColor("primary"));
		} else {
			fvSystem.setTextColor(fColor("per38Black"));
		}
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogUtils.logError("readerDebug","onStartTrackingTouch");
				AppPreferences.setFollowSettingLight(false);
				fvSystem.setTextColor(fColor("per38Black"));
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LogUtils.logError("readerDebug","onProgressChanged:" + progress);
				seekBar.setProgress(progress);
				BrightnessUtil.setBrightness(HReaderBookActivity.this, progress);
				AppPreferences.setScreenLight(progress);
			}
		});
		
		llSystem.setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View v) {
				 if (AppPreferences.isFollowSettingLight()) {
					 AppPreferences.setFollowSettingLight(false);
							fvSystem.setTextColor(fColor("per38Black"));
					int lightbrighteness = AppPreferences.getScreenLight(getApplicationContext());
					BrightnessUtil.setBrightness(HReaderBookActivity.this, lightbrighteness);
				 } else {
					 AppPreferences.setFollowSettingLight(true);
					 fvSystem.setTextColor(fColor("primary"));
					 BrightnessUtil.setBrightness(HReaderBookActivity.this, -1);
				}
			}
		});

		// The stored background index selects the matching swatch.
		final int bgIndex = ReaderStyle.getReaderBg();
		selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, bgIndex);
		
		// Posted so the scroll runs after layout, when the swatches have real left positions;
		// before layout getLeft is 0.
		sv.post( new Runnable() {  
            public void run() {  
               switch (bgIndex) {
			case 0:
				sv.scrollTo(vbDefault.getLeft(), 0);
				break;
			case 1:
				sv.scrollTo(vb1.getLeft(), 0);
				break;
			case 2:
				sv.scrollTo(vb2.getLeft(), 0);
				break;
			case 3:
				sv.scrollTo(vb3.getLeft(), 0);
				break;
			case 4:
				sv.scrollTo(vb4.getLeft(), 0);
				break;
			case 5:
				sv.scrollTo(vb5.getLeft(), 0);
				break;
			case 6:
				sv.scrollTo(vb6.getLeft(), 0);
				break;
			case 7:
				sv.scrollTo(vb7.getLeft(), 0);
				break;
			case 8: 
				sv.scrollTo(vb8.getLeft(), 0);
				break;

			default:
				break;
			}

            }  
       });  
		
		OnClickListener defaultListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The night flag is read before applyThemeStyle switches night mode off. The popup
				// is recoloured only when a swatch pick leaves night mode.
				boolean needSetColor = ReaderSettings.isNightMode();
				applyThemeStyle(0);
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 0);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}

		};
		vbDefault.setOnClickListener(defaultListener);

		OnClickListener onClickListener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 1);
				applyThemeStyle(1);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb1.setOnClickListener(onClickListener1);

		OnClickListener onClickListener2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 2);
				applyThemeStyle(2);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb2.setOnClickListener(onClickListener2);

		OnClickListener onClickListener3 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 3);
				applyThemeStyle(3);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb3.setOnClickListener(onClickListener3);
		
		OnClickListener onClickListener4 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 4);
				applyThemeStyle(4);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb4.setOnClickListener(onClickListener4);
		
		OnClickListener onClickListener5 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 5);
				applyThemeStyle(5);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb5.setOnClickListener(onClickListener5);
		
		OnClickListener onClickListener6 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 6);
				applyThemeStyle(6);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		};
		vb6.setOnClickListener(onClickListener6);
		
		vb7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 7);
				applyThemeStyle(7);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		});
		
		vb8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needSetColor = ReaderSettings.isNightMode();
				selectSettingItem(vbDefault, vb1, vb2, vb3, vb4, vb5, vb6, vb7, vb8, 8);
				applyThemeStyle(8);
				if (needSetColor) {
					applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
				}
			}
		});
		// The popup's initial colours follow the current theme.
		applySettingColors(llBac, fvLightS, fvLightA, tvSystem,tv_font_style,ivb_font_jian,ivb_font_jia, fvSystem);
		
		try {
			settingPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
			settingPopup.showAtLocation(textLayout, Gravity.BOTTOM, 0, 0);
			settingPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Applies the theme's popup background and text colours and the font-size button backgrounds
	 * to the settings popup's views.
	 */
	private void applySettingColors(LinearLayout llBac, FontView fvLightS, FontView fvLightA, TextView tvSystem,TextView tv_font_style,FontView ivb_font_jian,FontView ivb_font_jia, FontView fvSystem) {
		llBac.setBackgroundColor(ReaderStyle.popBackgroundColor());
		fvLightS.setTextColor(ReaderStyle.popTextColor());
		fvLightA.setTextColor(ReaderStyle.popTextColor());
		fvSystem.setTextColor(ReaderStyle.popTextColor());
		tvSystem.setTextColor(ReaderStyle.popTextColor());
		ivb_font_jian.setTextColor(ReaderStyle.popTextColor());
		ivb_font_jia.setTextColor(ReaderStyle.popTextColor());
		tv_font_style.setTextColor(ReaderStyle.popTextColor());
		ivb_font_jian.setBackgroundResource(ReaderStyle.fontSizeIconRes(ReaderStyle.FONT_SIZE_DECREASE));
		ivb_font_jia.setBackgroundResource(ReaderStyle.fontSizeIconRes(ReaderStyle.FONT_SIZE_INCREASE));
	}

	/**
	 * Highlights the chosen font's button and greys the rest, using darker unused colours at
	 * night. It then re-attaches progress callbacks for fonts still downloading, because this
	 * popup's buttons are new, and labels fonts whose files are missing as downloads.
	 */
	private void updateFontStyleSelection(String fontStyle,HReaderProgress pb_default,HReaderProgress pb_arial,HReaderProgress pb_black,HReaderProgress pb_simple){
		boolean night = ReaderSettings.isNightMode();
		int usedId = ResourceUtils.getResourceId(getApplicationContext(), "drawable","hreader_style_font_style_used_white");
		int unusedId;
		if (night) {
			 unusedId = ResourceUtils.getResourceId(this, "drawable","hreader_style_font_style_unused");
		} else {
			 unusedId = ResourceUtils.getResourceId(getApplicationContext(), "drawable","hreader_style_font_style_unused_white");
		}
        // Font names not matched here leave all four buttons as they were.
        if ("font_default".equals(fontStyle)) {
		    pb_default.setProgressDrawable(getResources().getDrawable(usedId));
           pb_arial.setProgressDrawable(getResources().getDrawable(unusedId));
           pb_black.setProgressDrawable(getResources().getDrawable(unusedId));
           pb_simple.setProgressDrawable(getResources().getDrawable(unusedId));
           
           pb_default.setTextColor(fColor("white"));
           pb_arial.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
           pb_black.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
           pb_simple.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
        } else if ("fz_arial.ttf".equals(fontStyle)) {
        	pb_default.setProgressDrawable(getResources().getDrawable(unusedId));
            pb_arial.setProgressDrawable(getResources().getDrawable(usedId));
            pb_black.setProgressDrawable(getResources().getDrawable(unusedId));
            pb_simple.setProgressDrawable(getResources().getDrawable(unusedId));
            
            pb_default.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
            pb_arial.setTextColor(fColor("white"));
            pb_black.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
            pb_simple.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
            
		} else if ("fs_balck.ttf".equals(fontStyle)) {
			
			pb_default.setProgressDrawable(getResources().getDrawable(unusedId));
			pb_arial.setProgressDrawable(getResources().getDrawable(unusedId));
			pb_black.setProgressDrawable(getResources().getDrawable(usedId));
			pb_simple.setProgressDrawable(getResources().getDrawable(unusedId));

			pb_default.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
			pb_arial.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
			pb_black.setTextColor(fColor("white"));
			pb_simple.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));

		} else if ("fz_katong.ttf".equals(fontStyle)) {
			 pb_default.setProgressDrawable(getResources().getDrawable(unusedId));
             pb_arial.setProgressDrawable(getResources().getDrawable(unusedId));
             pb_black.setProgressDrawable(getResources().getDrawable(unusedId));
             pb_simple.setProgressDrawable(getResources().getDrawable(usedId));
             pb_default.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
             pb_arial.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
             pb_black.setTextColor(fColor(night ? "colorA2a19f" : "per38Black"));
             pb_simple.setTextColor(fColor("white"));
		}
        // Ties a running download to this popup's button, so its progress shows on the newly
        // inflated view.
        if (FontDownloader.isDownloading("http://fonts.example/app/ydzt001.apk")) {
    			FontDownloader.setListener("fs_balck.ttf", new FontDownloadCallback(pb_black, "fs_balck.ttf"));
    	}
        String fontStylePath_black = ReaderStyle.fontStylePath("fs_balck.ttf");
        boolean isFileB = FileUtils.isFile(fontStylePath_black);
        if (!isFileB) {
        	pb_black.setText("下载");
        }
		
		if (FontDownloader.isDownloading("http://fonts.example/app/ydzt002.apk")) {
			FontDownloader.setListener("fz_arial.ttf", new FontDownloadCallback(pb_arial, "fz_arial.ttf"));
		}
        String fontStylePath_arial = ReaderStyle.fontStylePath("fz_arial.ttf");
        boolean isFileA = FileUtils.isFile(fontStylePath_arial);
        if (!isFileA) {
        	pb_arial.setText("下载");
        }
        
		if (FontDownloader.isDownloading("http://fonts.example/app/ydzt003.apk")) {
			FontDownloader.setListener("fz_katong.ttf", new FontDownloadCallback(pb_simple, "fz_katong.ttf"));
		}
        String fontStylePath_simple = ReaderStyle.fontStylePath("fz_katong.ttf");
        boolean isFileS = FileUtils.isFile(fontStylePath_simple);
        if (!isFileS) {
        	pb_simple.setText("下载");
        }

	}
	
	/**
	 * Builds the font chooser. The built-in font applies at once; each downloadable font starts
	 * downloading on its first tap and applies only on a tap after its file exists.
	 */
	protected void showFontStylePopup() {
		int resId = ResourceUtils.getResourceId(this, "layout", "hreader_reader_font_style_dialog");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View popView = inflater.inflate(resId, null);
		int pb_defaultId = ResourceUtils.getResourceId(getApplicationContext(), "id", "pb_default");
		int pb_arialId = ResourceUtils.getResourceId(getApplicationContext(), "id", "pb_arial");
		int pb_blackId = ResourceUtils.getResourceId(getApplicationContext(), "id", "pb_black");
		int pb_simpleId = ResourceUtils.getResourceId(getApplicationContext(), "id", "pb_simple");
		final HReaderProgress pb_default = (HReaderProgress) popView.findViewById(pb_defaultId);
		final HReaderProgress pb_arial = (HReaderProgress) popView.findViewById(pb_arialId);
		final HReaderProgress pb_black = (HReaderProgress) popView.findViewById(pb_blackId);
		final HReaderProgress pb_simple = (HReaderProgress) popView.findViewById(pb_simpleId);
		
		pb_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFont("font_default");
				updateFontStyleSelection("font_default", pb_default, pb_arial, pb_black, pb_simple);
			}
		});
		
		pb_arial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fontStylePath = ReaderStyle.fontStylePath("fz_arial.ttf");
				if (!FileUtils.isFile(fontStylePath)) {
					downloadFont(pb_arial, "fz_arial.ttf", "http://fonts.example/app/ydzt002.apk");
					return;
				}
				applyFont("fz_arial.ttf");
				updateFontStyleSelection("fz_arial.ttf", pb_default, pb_arial, pb_black, pb_simple);
			}
		});
		
		pb_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fontStylePath = ReaderStyle.fontStylePath("fs_balck.ttf");
				if (!FileUtils.isFile(fontStylePath)) {
					downloadFont(pb_black, "fs_balck.ttf", "http://fonts.example/app/ydzt001.apk");
					return;
				}
				applyFont("fs_balck.ttf");
				updateFontStyleSelection("fs_balck.ttf", pb_default, pb_arial, pb_black, pb_simple);
			}
		});
		
		pb_simple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean fileSimple = FileUtils.isFile(ReaderStyle.fontStylePath("fz_katong.ttf"));
				if (!fileSimple){
					downloadFont(pb_simple,"fz_katong.ttf","http://fonts.example/app/ydzt003.apk");
					return ;
				}
				applyFont("fz_katong.ttf");
				updateFontStyleSelection("fz_katong.ttf", pb_default, pb_arial, pb_black, pb_simple);
			}
		});
		String fontStyle = ReaderStyle.getFontStyle();
		String fontStylePath = ReaderStyle.fontStylePath(fontStyle);
		// A stored font whose file is missing is reset to the built-in font before the buttons are
		// coloured.
		if (!FileUtils.isFile(fontStylePath)) {
			fontStyle = "font_default";
			ReaderStyle.setFontStyle("font_default");
		}
		updateFontStyleSelection(fontStyle, pb_default, pb_arial, pb_black, pb_simple);

		LinearLayout llBac = (LinearLayout) popView.findViewById(ResourceUtils.getResourceId(this, "id", "llBac"));
		View viewLine1 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "viewLine1"));
        View viewLine2 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "viewLine2"));
        View viewLine3 = popView.findViewById(ResourceUtils.getResourceId(this, "id", "viewLine3"));
        llBac.setBackgroundColor(ReaderStyle.popBackgroundColor());
        viewLine1.setBackgroundColor(ReaderStyle.popLineColor());
        viewLine2.setBackgroundColor(ReaderStyle.popLineColor());
        viewLine3.setBackgroundColor(ReaderStyle.popLineColor());
		
		try {
			fontPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout textLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_text_lin"));
			fontPopup.showAtLocation(textLayout, Gravity.BOTTOM, 0, 0);
			fontPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the font and reopens the chapter at lastOffset with new paints, so the text is
	 * re-paginated from the same spot.
	 */
	private void applyFont(String fontStyle){
		ReaderStyle.setFontStyle(fontStyle);
		String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + chapterId);
		pageManager.setupPaints();
		pageManager.openBook(chapterFile, lastOffset, true);
		refreshPage();
	}
	
	/**
	 * Shows a font download's progress on one chooser button. Updates are limited to one every 500
	 * ms, and each goes through runOnUiThread.
	 */
	private class FontDownloadCallback implements FontDownloader.DownloadListener{
		private HReaderProgress progress;
		private long lastUpdate = 0;

		public FontDownloadCallback(HReaderProgress progressView,String fontStyle) {
			this.progress = progressView;
		}

		@Override
		public void onProgress(final int progress) {
			long curTime = System.currentTimeMillis();
			// Progress reports less than 500 ms after the last shown one are dropped.
			if ((curTime - lastUpdate) < 500){
				return;
			}
			lastUpdate = curTime;
			// Nothing is posted once the activity is finishing.
			if (!HReaderBookActivity.this.isFinishing()) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						FontDownloadCallback.this.progress.setProgress(progress);
						FontDownloadCallback.this.progress.setText(progress+"");
					}
				});
			}
		}

		@Override
		public void onComplete() {
			if (!HReaderBookActivity.this.isFinishing()) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// On completion the button's label and drawable are reset to the unused
						// look, so the next tap applies the font.
						progress.setText("使用");
						int resid=0;
						boolean night = ReaderSettings.isNightMode();
						if (night) {
							resid = ResourceUtils.getResourceId(getApplicationContext(), "drawable","hreader_style_font_style_unused");
						} else {
							resid = ResourceUtils.getResourceId(getApplicationContext(), "drawable","hreader_style_font_style_unused_white");
						}
                       
						progress.setProgress(0);
						progress.setProgressDrawable(getResources().getDrawable(resid));
					}
				});
			}
		}
	}
	
	private void downloadFont(HReaderProgress progressView, final String fontName,String url) {
		try {
			// Failures to start the download are only logged.
			FontDownloader.download(HReaderBookActivity.this, url, fontName, new FontDownloadCallback(progressView,fontName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Selects exactly one of the nine swatches for an index from 0 to 8. Any other index leaves
     * all of them unchanged.
     */
    protected void selectSettingItem(View vbDefault, View vb1, View vb2, View vb3, View vb4, View vb5, View vb6, View vb7, View vb8, int index) {
		switch (index) {
		case 0:
			vbDefault.setSelected(true);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 1:
			vbDefault.setSelected(false);
			vb1.setSelected(true);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 2:
			vb2.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 3:
			vb3.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 4:
			vb4.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 5:
			vb5.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 6:
			vb6.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb7.setSelected(false);
			vb8.setSelected(false);
			break;
		case 7:
			vb7.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb8.setSelected(false);
			break;
		case 8:
			vb8.setSelected(true);
			vbDefault.setSelected(false);
			vb1.setSelected(false);
			vb2.setSelected(false);
			vb3.setSelected(false);
			vb4.setSelected(false);
			vb5.setSelected(false);
			vb6.setSelected(false);
			vb7.setSelected(false);
			break;

		default:
			break;
		}
	}

	private void applyThemeStyle(int i) {
		// Stores the background and, if night mode is on, switches it off and sets the day
		// indices, so that the chosen background is shown instead of the night colours.
		ReaderStyle.setReaderBg(i);
		boolean night = ReaderSettings.isNightMode();
		if(night){
			ReaderSettings.setBgIndex(0);
			ReaderSettings.setTextColorIndex(0);
			ReaderSettings.setNightMode(!night);
		}
		pageManager.setupPaints();
		refreshPage();
	}

	private void dismissTopPopup() {
		try {
			// The top popup is handled separately from the others, which is why most callers call
			// both dismiss methods.
			if (topPopup != null && topPopup.isShowing() ) {
				topPopup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dismissAllPopups() {
		try {
			// Closes every popup except the top one. Exceptions are logged so that a dismissal
			// failure does not stop the caller.
			if (lightPopup != null && lightPopup.isShowing()) {
				lightPopup.dismiss();
			}
			if (settingPopup != null&& settingPopup.isShowing() ) {
				settingPopup.dismiss();
			}
			if (bottomPopup != null && bottomPopup.isShowing() ) {
				bottomPopup.dismiss();
			}

			if (fontPopup != null && fontPopup.isShowing()) {
				fontPopup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Repaints both canvases from the pager's current position and queues a redraw of the reader
	 * view.
	 */
	public void refreshPage() {
			pageManager.draw(currentCanvas, true);
			pageManager.draw(nextCanvas, false);
			readerView.postInvalidate();
	}
	private boolean turnToPrevPage() {
		try {
			// The page on screen goes into the next canvas before the pager moves back. An
			// IOException from prevPage is logged and the first-page check still runs.
			pageManager.draw(nextCanvas, false);
			pageManager.prevPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At the first page of chapter 1 it shows a toast and returns false; at the first page of
		// a later chapter it opens the previous chapter at its last page. Otherwise it paints and
		// animates the turn.
		if (pageManager.isFirstPage()) {
			if (chapterId == 1) {
				ChapterCacheUtils.showFirstPageToast(this);
				return false;
			}
			loadPrevChapter();
		} else {
			pageManager.draw(currentCanvas, true);
			showTurn(false);
			readerView.refresh();
		}
		return true;
	}
	
	private boolean turnToNextPage() {
		try {
			// Paints the page on screen into the current canvas, then advances. At the end of the
			// last chapter it returns false after the last-page dialog.
			pageManager.draw(currentCanvas, true);
			pageManager.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pageManager.isLastPage()) {
			int chaptersize = chapterListInfo == null ? -1 : chapterListInfo.getChapterinfos().size();
			if (chapterId == chaptersize) {
				ChapterCacheUtils.showLastPageDialog(this);
				return false;
			}
			loadNextChapter();
		} else {
			pageManager.draw(nextCanvas, false);
			showTurn(true);
			readerView.refresh();
		}
		return true;
	}
	
	/**
	 * PageTurnView only slides horizontally: every mode but NONE animates the turn, NONE shows the
	 * new page at once.
	 */
	private void showTurn(boolean forward) {
		// NONE stops any running slide and jumps the touch point to the far edge (-screenWidth
		// forward, screenWidth back), so the next refresh shows the new page.
		if (ReaderSettings.getPageMode() == PageMode.NONE) {
			readerView.abortScroll();
			readerView.setTouchX(forward ? -screenWidth : screenWidth);
		} else {
			readerView.startTurnAnimation(forward);
		}
	}

	@Override
	public void setPageMode(PageMode pageMode) {
		// Only stored here. showTurn reads it at the next page turn.
		ReaderSettings.setPageMode(pageMode);
	}

	@Override
	public void onStyleSelected(PageStyle pageStyle, int position) {
		// The style's ordinal is used as the background index, so PageStyle's order must match the
		// nine swatches.
		applyThemeStyle(pageStyle.ordinal());
		ReaderSettings.setPageStyle(pageStyle);
	}

	public void dismissPageSettingDialog() {
		if (pageModeDialog != null && pageModeDialog.isShowing()) {
			pageModeDialog.dismiss();
		}
		// Fullscreen is applied again after the dialog, whether or not one was showing.
		applyFullscreen();
	}

	private void loadNextChapter() {
		// Next chapter at offset 0 with needToSet true. On the last chapter, chapterId+1 is not in
		// the list, so stepChapter reports that there is no such chapter.
		int curChapId = chapterId + 1 ;
		stepChapter(curChapId, 0, false,true);
	}
	
	private void loadPrevChapter() {
		// Never goes below chapter 1. turnLastPage supplies the offset of the chapter's last page,
		// so a backward turn lands at its end, and needToSet is false.
		int curChapId = chapterId > 1 ? chapterId - 1 : chapterId ;
		String chapterFile = ChapterCacheUtils.chapterFilePath(bookId, "" + curChapId);
		LogUtils.logError("readerDebug","stepPreChapter filePathName:" + chapterFile);
		int offset = ChapterCacheUtils.turnLastPage(pageManager, bookId, chapterFile, true);
		stepChapter(curChapId, offset, true,false);
	}
	
	private void loadPrevChapterAt(int offSet) {
		// Used by the bottom menu's previous button, which opens at the given offset instead of at
		// the chapter's end.
		int curChapId = chapterId > 1 ? chapterId - 1 : chapterId ;
		LogUtils.logError("readerDebug","stepPreChapter filePathName:" + ChapterCacheUtils.chapterFilePath(bookId, "" + curChapId));
		stepChapter(curChapId,offSet, true,true);
	}
	
	/**
	 * The volume-up turn closes all popups, moves the pager back, and on a chapter's first page
	 * opens the previous chapter. It returns true even at the start of the book, so the key stays
	 * consumed.
	 */
	private boolean handleVolumeUpPage(){
		LogUtils.logError("readerDebug","prePageVoice");
		dismissTopPopup();
		dismissAllPopups();
		pageManager.draw(nextCanvas, false);
		try {
			pageManager.prevPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pageManager.isFirstPage()) {
			if (chapterId == 1) {
				DialogUtils.showToast(this, "当前为第一页", Toast.LENGTH_SHORT);
				return true;
			}
			loadPrevChapter();
		}
		// Runs after a chapter change too, repainting the current canvas from the pager before the
		// turn is shown.
		pageManager.draw(currentCanvas, true);
		readerView.abortScroll();
		showTurn(false);
		readerView.refresh();
		return true;
	}
	
	/**
	 * The volume-down turn closes popups, advances, and on a chapter's last page opens the next
	 * chapter. It returns false at the end of the book or on any exception, so onKeyDown then
	 * reports the key as not handled.
	 */
	private boolean handleVolumeDownPage() {
		try {
			dismissTopPopup();
			dismissAllPopups();
			try {
				pageManager.nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (pageManager.isLastPage()) {
				int chaptersize = chapterListInfo == null ? -1 : chapterListInfo.getChapterinfos().size();
				LogUtils.logError("readerDebug","chaptersize:" + chaptersize);
				LogUtils.logError("readerDebug","chapid:" + chapterId);
				if (chapterId == chaptersize) {
					ChapterCacheUtils.showLastPageDialog(this);
					return false;
				}
				loadNextChapter();
			}
			pageManager.draw(nextCanvas, false);
			readerView.abortScroll();
			showTurn(true);
			readerView.refresh();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void checkBookPayInfo(int mChapId, final int lastOffSet,
                                  final boolean isPre, int isVip, final boolean needToSet) {
		// Identifies the book by bookInfo's id when available, otherwise by the intent's bookId.
		// The same rule is used in both callbacks.
		String bookKey = bookId;
		if (bookInfo != null){
			bookKey = bookInfo.mBookId;
		}
		LogUtils.logError("readerDebug", "checkBookPayInfo bookId:" + bookKey);
		LogUtils.logError("readerDebug","checkBookPayInfo chapID:" + mChapId);
		// Returns with a toast while the download registry holds the bare book key.
		if (DownloadRegistry.runningKeys.contains("" + bookKey)) {
			DialogUtils.showToast(this, "正在下载...", Toast.LENGTH_SHORT);
			return ;
		}
		final int chapIdLast = chapterListInfo.getChapterinfos().size();
		LogUtils.logError("readerDebug", "checkChapterPayInfo size:" + chapIdLast);
		LogUtils.logError("readerDebug", "checkChapterPayInfo chapIdLast:" + chapIdLast);
		// Offline, it hides any progress dialog, reapplies fullscreen and shows a network toast
		// without contacting the server.
		if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
			hideProgressDialog();
			applyFullscreen();
			Toast.makeText(this, "网络错误，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			LogUtils.logError("readerDebug", "糟糕，网络有点不对劲，请检查网络是否连接");
			return;
		}
		// The progress dialog stays up until PayStatusCallback or DownloadCallback hides it.
		showProgressDialog("加载中...");
		// The callback carries this request's chapter, offset, direction and needToSet, so the
		// result is applied to the chapter that was asked for.
		DownloadManager.checkChapPay(HReaderBookActivity.this, bookKey, mChapId, isVip,
				new PayStatusCallback(bookInfo,chapterListInfo,mChapId, lastOffSet, isPre,needToSet));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		LogUtils.logError("readerDebug", "requestCode:" + requestCode);
		LogUtils.logError("readerDebug", "resultCode:" + resultCode);
		// Request 100 with result 101 carries a chapter to open. It is opened with stepChapter and
		// needToSet true, so a failed open there also ends in a reader restart.
		if (requestCode == 100 && resultCode == 101 && resultIntent != null) {
			if (resultIntent.getExtras() != null) {
				Bundle extras = resultIntent.getExtras();
				int curChapterId = extras.getInt("startchapid");
				boolean isPre = extras.getBoolean("isPre");
				String curChapterName = extras.getString("chapname");
				int lastOffSet = extras.getInt("lastoffset");
				LogUtils.logError("readerDebug", "onActivityResult chapID:" + curChapterId);
				LogUtils.logError("readerDebug", "onActivityResult isPre:" + isPre);
				LogUtils.logError("readerDebug", "onActivityResult chapName:" + curChapterName);
				LogUtils.logError("readerDebug", "onActivityResult lastOffSet:" + lastOffSet);
				stepChapter(curChapterId, lastOffSet, isPre,true);
			}
		}
		// Coming back from reader settings restores the immersive mode that the settings screen
		// may have dropped.
		if (requestCode == 2001) {
			applyFullscreen();
		}
	}
	
	protected void applyFullscreen() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View v = this.getWindow().getDecorView();
			// From KitKat on, sticky immersive mode hides the status and navigation bars; they
			// reappear briefly on an edge swipe and then hide again.
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	/**
	 * Finishes a chapter download started by PayStatusCallback. It clears the running key, opens
	 * the chapter, and then prefetches one neighbour. Its chapterId field shadows the activity's
	 * field, so code inside refers to the activity's field as HReaderBookActivity.this.chapterId.
	 */
	private class DownloadCallback implements DownloadManager.ChapDownloadListener {

		private QReaderBookInfo bookInfo = null;
		private int chapterId = 1;
		private int offset = 0;
		private boolean isPre = false;
		private boolean needToSet = false;

		public DownloadCallback(QReaderBookInfo bookInfo, int chapterId,
                                int offset, boolean isPre, boolean needToSet) {
			this.bookInfo = bookInfo;
			this.chapterId = chapterId;
			this.offset = offset;
			this.isPre = isPre;
			this.needToSet = needToSet;
		}

		@Override
		public void onChapDone(int status) {
			hideProgressDialog();
			applyFullscreen();
			String bookKey = bookId;
			if  (bookInfo != null){
				bookKey = bookInfo.mBookId;
			}
			// Removes the key that PayStatusCallback added before the download, so later downloads
			// for this book are not refused.
			DownloadRegistry.runningKeys.remove(bookKey + "_downloadChap");
			LogUtils.logError("readerDebug", "DownloadChap success:" + status);
			LogUtils.logError("readerDebug", "DownloadChap BOOKID:" + bookKey);
			LogUtils.logError("readerDebug", "DownloadChap CHAPID:" + chapterId);
			// Status 1 means the file arrived; 0 and 2 each show an error toast.
			if (status == 1) {
				String chapterFile = ChapterCacheUtils.chapterFilePath(bookKey, "" + chapterId);
				LogUtils.logError("readerDebug", "filePathName:" + chapterFile);
				pageManager.setupPaints();
				boolean isSuccess = pageManager.openBook(chapterFile, offset, true);
				if (isSuccess) {
					chapterName = chapterListInfo.getByChapterId(this.chapterId).getChapName();
					// Copies the downloaded chapter's id into the activity, so that onPause saves
					// the new chapter.
					HReaderBookActivity.this.chapterId = chapterId;
					lastOffset = offset;
					// needToSet restarts the reader on the chapter at offset 0. Otherwise the
					// chapter is drawn in place, as in stepChapter's success path.
					if (needToSet){
						startReader(HReaderBookActivity.this,bookInfo,bookId,HReaderBookActivity.this.chapterId,chapterName,0);
					} else {
						pageManager.setBookName(chapterName);
						pageManager.setChapterIndex(HReaderBookActivity.this.chapterId);
						if  (isPre){
							pageManager.draw(currentCanvas, true);
							readerView.setTouchX(screenWidth);
						} else {
							pageManager.draw(nextCanvas, false);
							readerView.setTouchX(-screenWidth);
						}
						pageManager.setupPaints();
						readerView.refresh();
					}
				} else {
					Toast.makeText(HReaderBookActivity.this, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			} else if (status == 0) {
				Toast.makeText(HReaderBookActivity.this, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT).show();
			} else if (status == 2) {
				showShort("章节列表获取失败，请重试！");
				}
			// The prefetch runs whatever the status, one chapter further in the requested
			// direction.
			if (chapterListInfo != null && chapterListInfo.getChapterinfos() != null){
				int chapterSize = chapterListInfo.getChapterinfos().size();
				if (isPre) {
					int[] chapNext = { chapterId - 1 };
					downloadAhead(bookId, chapNext, chapterSize);
				} else {
					int[] chapNext = { chapterId + 1 };
					downloadAhead(bookId, chapNext, chapterSize);
				}
			}
		}
	}
	
	/**
	 * Starts downloading chapNext ahead of time unless the device is offline, the registry already
	 * holds 10 or more keys, or this book already has a chapter download or a prefetch running.
	 * Guarding on the _downloadChap_advance key allows one prefetch per book at a time.
	 */
	private void downloadAhead(String bookId, int[] chapNext, int chapterSize) {
		LogUtils.logError("readerDebug", "downloadStepChapter-----");
		if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
			LogUtils.logError("readerDebug", "网络错误，请检查网络");
			return;
		}
		if (DownloadRegistry.runningKeys.size() >= 10) {
			LogUtils.logError("readerDebug", "图书下载过多请耐心等待");
			return;
		}
		if (DownloadRegistry.runningKeys.contains(bookId + "_downloadChap")) {
			LogUtils.logError("readerDebug", "图书当前章节正在下载，请耐心等待");
			return;
		}
		if (DownloadRegistry.runningKeys.contains(bookId + "_downloadChap_advance")) {
			LogUtils.logError("readerDebug", "图书当前预下载章节正在下载，请耐心等待");
			return;
		}
		DownloadRegistry.runningKeys.add(bookId + "_downloadChap_advance");
		DownloadManager.downloadChapsAdvance(HReaderBookActivity.this, chapterListInfo,bookId, chapNext, chapterSize);
	}
	
	/**
	 * Acts on the server's pay status for one chapter. Status 0 downloads it through
	 * DownloadCallback, 1 reports that there is no such chapter, and any other value shows the
	 * server's message and opens the purchase page for that chapter.
	 */
	private class PayStatusCallback implements DownloadManager.PayStatusListener {

		private QReaderBookInfo bookInfo = null;
		private QReaderChapListInfo chapterList = null;
		private int chapterId = 1;
		private int offset = 0;
		private boolean isPre = false;
		private boolean needToSet = false;

		public PayStatusCallback(QReaderBookInfo bookInfo,
								 QReaderChapListInfo chapterList, int chapterId, int offset,
								 boolean isPre,boolean needToSet) {
			this.bookInfo = bookInfo;
			this.chapterList = chapterList;
			this.chapterId = chapterId;
			this.offset = offset;
			this.isPre = isPre;
			this.needToSet = needToSet;
		}

		@Override
		public void onStatus(QReaderChapPayStatus status) {
			String bookKey = bookId;
			if  (bookInfo != null){
				bookKey = bookInfo.mBookId;
			}
			if (status != null) {
				if (status.mStatus == 0) {
					// Even when the chapter may be read, the download is refused while the
					// registry holds 10 or more keys or this book's chapter download is running.
					if (DownloadRegistry.runningKeys.size() >= 10) {
						hideProgressDialog();
						DialogUtils.showToast(HReaderBookActivity.this, "正在下载...", Toast.LENGTH_SHORT);
						LogUtils.logError("readerDebug", "图书下载过多请耐心等待");
						return;
					}
					if (DownloadRegistry.runningKeys.contains(bookKey + "_downloadChap")) {
						hideProgressDialog();
						DialogUtils.showToast(HReaderBookActivity.this, "正在下载...", Toast.LENGTH_SHORT);
						LogUtils.logError("readerDebug", "图书正在下载请耐心等待");
						return;
					}
					String url = "";
					// The download address comes from mRes; an empty one ends the request with a
					// toast.
					if (!TextUtils.isEmpty(status.mRes)) {
						url = status.mRes;
					}
					if (!TextUtils.isEmpty(url)) {
						// The key is added before the download starts, and
						// DownloadCallback.onChapDone removes it.
						DownloadRegistry.runningKeys.add(bookKey + "_downloadChap");
						DownloadManager.downloadChap(HReaderBookActivity.this,bookKey, chapterId, url, new DownloadCallback(bookInfo,chapterId, offset, isPre, needToSet));
					} else {
						hideProgressDialog();
						applyFullscreen();
						DialogUtils.showToast(HReaderBookActivity.this, "下载地址有误，请稍后重试！", Toast.LENGTH_SHORT);
					}
				} else if( status.mStatus == 1) {
					hideProgressDialog();
					applyFullscreen();
					noChaptError();
				} else{
					hideProgressDialog();
					applyFullscreen();
					DialogUtils.showToast(HReaderBookActivity.this, status.msg, Toast.LENGTH_SHORT);
					// The purchase page is built from the intent's bookId and this request's
					// chapter id.
					String orderCode = WebUrls.buildBookOrderUrl(bookId,"" + chapterId);
					QRPurchaseWebActivity.starActivity(HReaderBookActivity.this, orderCode, "阅读");
				}
			} else {
				// A null status is handled like a server failure: the dialog is hidden and a busy
				// toast is shown.
				hideProgressDialog();
				applyFullscreen();
				DialogUtils.showToast(HReaderBookActivity.this, "系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
			}

		}
	}
}
