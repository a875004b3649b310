/*
 * Bookshelf home page fragment that shows the saved books in a grid and a "continue reading" card
 * above it. Data flows from BookTaskHelper queries into the shared bookInfos list, then into
 * BookShelfAdapter, and finally into the reading card. The list always ends with one null item.
 * loadBookShelf additionally runs an update check before reloading the list. reloadBookShelf only
 * re-queries the list. Pull-to-refresh, a package-scoped broadcast and finished deletions all
 * funnel into these two paths, and both end by calling loadReadLately, which closes the refresh
 * animation.
 */
package com.quaberio.yujian.reader.app.home.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.BookShelfAdapter;
import com.quaberio.yujian.reader.app.BookTaskHelper;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.CustomScrollView;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

/**
 * 收藏
 * 
 * 收藏+历史
 *
 */
public class FmBookShelf extends BaseFragment implements OnRefreshListener 
{
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 搜索输入框
	 */
	private FontView searchView;
	/**
	 * 刷新控件
	 */
	private SmartRefreshLayout refreshLayout;
	/**
	 * 滚动容器
	 */
	private CustomScrollView customScrollView;
	/**
	 * 标题悬浮
	 */
	private LinearLayout barLayout;
	/**
	 * 书架Gridview
	 */
	private HReaderGridView gridView;
	//continue reading
	private RelativeLayout readLatelyLayout;
	/**
	 * 无最近阅读时显示的布局
	 */
	private RelativeLayout readNoneLayout;
	/**
	 * 搜索
	 */
	private ImageView searchImage;
	/**
	 * 最近阅读书籍封面
	 */
	private ImageView readingImage;
	/**
	 * Badge on the reading card, shown only when the stored copy of the book has mHasUpdate
	 * greater than zero.
	 */
	private TextView readingUpdateView;
	private TextView readingNameView;
	private TextView readingProgressView;
	/**
	 * 继续阅读
	 */
	private LinearLayout readingLayout;

	/**
	 * Created in loadData around the same bookInfos instance, and given messageHandler so grid
	 * items can report actions back to this fragment.
	 */
	private BookShelfAdapter bookAdapter;

	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired across
	 * the fragment's lifetime.
	 */
	private BookShelfBoradCastReceiver receiver;

	/**
	 * 书架中，所有书籍集合
	 */
	private ArrayList<QReaderBookInfo> bookInfos = new ArrayList<QReaderBookInfo>();

	/**
	 * 信息监听
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// arg1 is read as an index into bookInfos, so it must be a valid grid position at the
			// time the message is handled.
			int position = msg.arg1;
			String msg_obj = msg.obj == null? "" : msg.obj.toString();

			LogUtils.logInfo("dalongTest","index:"+position);
			LogUtils.logInfo("dalongTest","msg_obj:"+msg_obj);
			LogUtils.logInfo("dalongTest","msg.what:"+msg.what);
			// Action codes handled: 0 asks to delete the item, 1 opens it, 6 switches the home
			// activity to tab index 1. Other codes are only logged.
			switch (msg.what) {
			case 0: {
				// get throws if position is out of range; the null check covers the trailing empty
				// slot appended after every load.
				QReaderBookInfo bookInfo = bookInfos.get(position);
				if (bookInfo != null) {
					EventTracker.trackUncollect(getContext(), bookInfo.mBookId);
					// Deletion only happens after the user confirms in the dialog; the uncollect
					// event is tracked before confirmation.
					confirmDelete(bookInfo, position);
				}
				break;
			}
			case 1: {
				QReaderBookInfo bookInfo = bookInfos.get(position);
				if (bookInfo != null) {
					BookReaderLauncher.openBook((QReaderBaseActivity) getActivity(), bookInfo);
					EventTracker.trackBookRead(activity, bookInfo.mBookId, "bookShelf_read");
				}
			}
			break;
			case 6:
				((QReaderHomeActivity) getActivity()).switchTab(1);
				break;
			}
		}
	};
	
	//上次刷新时间
	private long lastRefreshTime=0;
	
	@Override
	protected int getLayoutResId() {
		// The layout is looked up by resource name rather than a generated R id, as are all views
		// in initView.
		return getLayoutRes("fm_home");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initView(View view) {
		searchView = (FontView) findViewByName("fvSearch");
		searchImage = (ImageView) findViewByName("imgSearch");
		refreshLayout = (SmartRefreshLayout) findViewByName("srl");
		customScrollView = (CustomScrollView) findViewByName("scrollView");
		barLayout = (LinearLayout) findViewByName("llBar");
		titleView = (TextView) findViewByName("tvTitle");
		gridView = (HReaderGridView) findViewByName("gv");
		readLatelyLayout = (RelativeLayout) findViewByName("rlReadLately");
		readNoneLayout = (RelativeLayout) findViewByName("rlReadNone");
		readingImage = (ImageView) findViewByName("imgReading");
		readingUpdateView = (TextView) findViewByName("tvReadingUpdata");
		readingNameView = (TextView) findViewByName("tvReadingName");
		readingProgressView = (TextView) findViewByName("tvReadingProgress");
		readingLayout = (LinearLayout) findViewByName("llReading");

		// Stops the grid from taking focus, so the enclosing scroll view does not jump to it when
		// data loads.
		gridView.setFocusable(false);
		// 注册书架更新广播
		IntentFilter broadcastfilter = new IntentFilter();
		// The action string is the package name plus INTENT_ACTION, and onReceive checks that same
		// combined string.
		broadcastfilter.addAction(getContext().getPackageName() + BookShelfBoradCastReceiver.INTENT_ACTION);
		receiver = new BookShelfBoradCastReceiver();
		getContext().registerReceiver(receiver, broadcastfilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in initView; if the fragment is destroyed
		// before the view is created, receiver is still null.
		getContext().unregisterReceiver(receiver);
	}

	@Override
	protected void initListeners() {
		refreshLayout.setOnRefreshListener(this);
		searchView.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		readingLayout.setOnClickListener(this);
		readLatelyLayout.setOnClickListener(this);
		customScrollView.setListener(new CustomScrollView.OnScrollListener() {
			@Override
			public void onScrollUp() {
				logMessage("up");
			}
			@Override
			public void onScrollDown() {
				logMessage("down");
			}
			@Override
			public void scrollHeight(int scrolledY) {
				// Any positive scroll first paints the bar opaque; the alpha-based calls below
				// then set the final colors.
				if(scrolledY>0){
					setTitleBackground(getColorValue("primary"));
					titleView.setTextColor(Color.WHITE);
				}
				// 滚动 450 像素内标题栏由透明渐变为不透明
				float alphaf=(0.0f+scrolledY) / 450.0f;
				// Clamping keeps the alpha in 0..1 before scaling to 0..255. For example,
				// scrolledY 225 gives 0.5, which becomes an alpha of 127, and scrolledY 900 is
				// capped to 255.
				if(alphaf>1.0f){
					alphaf=1.0f;
				}
				if(alphaf<0.0f){
					alphaf=0.0f;
				}
				setTitleBackground(ResourceUtils.withAlpha(ContextCompat.getColor(getContext(),getColorId("primary")), (int) (alphaf * 255)));
				titleView.setTextColor(ResourceUtils.withAlpha(ContextCompat.getColor(getContext(),getColorId("white")), (int) (alphaf * 255)));
			}
		});
	}

	/**
	 * 设置标题拦背景颜色
	 * @param color
	 */
	public void setTitleBackground(int color){
		barLayout.setBackgroundColor(color);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		// Both the card and its outer layout open the book stored as the card's tag by
		// updateReadingCard; nothing happens until that tag is set.
		if (v.getId() == readingLayout.getId() || v.getId() == readLatelyLayout.getId()) {
			QReaderBookInfo info = (QReaderBookInfo) readingLayout.getTag();
			if (info != null) {
				BookReaderLauncher.openBook((QReaderBaseActivity) getActivity(), info);
				EventTracker.trackBookRead(activity, info.mBookId, "bookShelf_continue_read");
			}
		}

		if (v.getId() == searchView.getId()) {
			SearchActivity.start(getActivity());
		}
		if (v.getId() == searchImage.getId()) {
			SearchActivity.start(getActivity());
		}
	}

	@Override
	protected void loadData() {
		// The adapter must exist before loadBookShelf runs, because updateAdapter dereferences
		// bookAdapter.
		bookAdapter = new BookShelfAdapter(messageHandler, (QReaderHomeActivity) activity, bookInfos);
		gridView.setAdapter(bookAdapter);
		loadBookShelf();
	}



	/**
	 * 加载书架书籍列表，并检查是否有书籍更新
	 */
	public void loadBookShelf() {
		BookTaskHelper.queryBooks(activity, new BookTaskHelper.BookQueryCallback() {
			@Override
			public void onBooksLoaded(ArrayList<QReaderBookInfo> books) {
				// The list is cleared and refilled in place so the adapter, which holds this same
				// list, sees the new contents.
				bookInfos.clear();
				if (books != null) {
					bookInfos.addAll(books);
				}
				// 末尾追加一个空项
				bookInfos.add(null);
				updateAdapter(bookInfos);
				// Passes the list that already includes the trailing null, so a size of 1 means no
				// real books.
				loadBookList(bookInfos);
			}

			@Override
			public void onFailure() {
				// On failure only the refresh animation is stopped; the previous list and card
				// stay as they are.
				refreshLayout.finishRefresh();
			}
		});
	}

	/**
	 * 当列表>=2时，加载书籍列表及检查更新
	 * @param books
	 */
	private void loadBookList(ArrayList<QReaderBookInfo> books) {
		// With no real books the update check is skipped and only the reading card is refreshed.
		if (books == null || books.size() == 0 || books.size() == 1) {
			loadReadLately();
		} else {
			// After the update check, the list is fetched again without a second check, so this
			// path cannot loop.
			BookTaskHelper.checkUpdates(getActivity(), books, new BookTaskHelper.UpdatesCheckedCallback() {
				@Override
				public void onUpdatesChecked() {
					// 重新拉取List不检查更新
					reloadBookShelf();
				}
			});
		}
	}

	/**
	 * 重新拉取书籍列表
	 */
	public void reloadBookShelf() {
		BookTaskHelper.queryBooks(activity, new BookTaskHelper.BookQueryCallback() {
			@Override
			public void onBooksLoaded(ArrayList<QReaderBookInfo> books) {
				bookInfos.clear();
				if (books != null) {
					bookInfos.addAll(books);
				}
				// 末尾追加一个空项
				bookInfos.add(null);
				updateAdapter(bookInfos);
				// The reload ends with the reading card rather than another update check; this is
				// why reloadBookShelf is used after deletes and broadcasts.
				loadReadLately();
			}

			@Override
			public void onFailure() {
				refreshLayout.finishRefresh();
			}
		});
	}

	/**
	 * 加载continue reading栏目
	 */
	public void loadReadLately() {
		BookTaskHelper.queryLastRead(activity, new BookTaskHelper.LastReadCallback() {
			@Override
			public void onLastRead(ArrayList<QReaderBookLastRead> bookLastReads) {
				// 有历史阅读记录
				if (bookLastReads != null && bookLastReads.size() != 0) {
					readLatelyLayout.setVisibility(View.VISIBLE);
					readNoneLayout.setVisibility(View.GONE);
					updateReadingCard();
				} else {
					readLatelyLayout.setVisibility(View.GONE);
					readNoneLayout.setVisibility(View.VISIBLE);
				}
				// Called on both branches, so every load path that reaches this callback ends the
				// pull-to-refresh animation.
				refreshLayout.finishRefresh();
			}
		});
	}

	/**
	 * 更新Continue Read item
	 */
	private void updateReadingCard() {
		try {
			if (bookInfos != null && bookInfos.size()>0) {
				QReaderBookLastRead lastRead = null;
				QReaderBookInfo bookInfo = null;
				// Scans in shelf order and stops at the first book with a last-read record, so the
				// card shows the earliest such book in the list, not necessarily the most recently
				// read.
				for (int i=0;i<bookInfos.size();i++) {
					lastRead = LastReadDao.getLastReadByBook(bookInfos.get(i).mBookId);
					if (lastRead != null) {
						bookInfo = bookInfos.get(i);
						break;
					}
				}
				// No matching record means the empty-state layout is shown instead of the card.
				if (lastRead == null || bookInfo == null) {
					readLatelyLayout.setVisibility(View.GONE);
					readNoneLayout.setVisibility(View.VISIBLE);
					return;
				}
				readingLayout.setTag(bookInfo);
				ResourceUtils.setTextOrEmpty(readingNameView, bookInfo.mBookName);
				// Progress is shown as last-read chapter id over the book's last chapter id; for
				// example, 12 and 300 give "12/300".
				ResourceUtils.setTextOrEmpty(readingProgressView,lastRead.mChapId + "/" + bookInfo.mChapIdlast);
				QReaderBookInfo bookDbInfo = BookDao.getBook(bookInfo.mBookId);
				if (bookDbInfo != null) {
					// The update flag and cover come from the stored BookDao record when it
					// exists; otherwise the shelf item's cover is used and the badge is hidden.
					if (bookDbInfo.mHasUpdate > 0) {
						readingUpdateView.setVisibility(View.VISIBLE);
					} else {
						readingUpdateView.setVisibility(View.GONE);
					}
				} else {
					readingUpdateView.setVisibility(View.GONE);
				}
				Picasso.with(getContext()).load(bookDbInfo != null ? bookDbInfo.mCoverURL : bookInfo.mCoverURL).error(getDrawableId("img_book_none"))
						.placeholder(getDrawableId("img_book_none")).into(readingImage);
				// 设置是否有阅读记录---显示最近阅读框
				readLatelyLayout.setVisibility(View.VISIBLE);
				readNoneLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while filling the card falls back to the empty-state layout rather than
			// leaving a half-filled card.
			readLatelyLayout.setVisibility(View.GONE);
			readNoneLayout.setVisibility(View.VISIBLE);

		}
	}

	private void updateAdapter(ArrayList<QReaderBookInfo> bookInfos) {
		LogUtils.logInfo("dalongTest","bookInfos:"+bookInfos);
		bookAdapter.setBooks(bookInfos);
	}

	public class BookShelfBoradCastReceiver extends BroadcastReceiver {
        /**
         * Combined with the package name at registration and in onReceive, so only the app's own
         * update-shelf broadcasts match.
         */
        public static final String INTENT_ACTION = "BookShelfBoradCastReceiver_UpdateBookShelf";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(getContext().getPackageName() + INTENT_ACTION)) {
				// The reload is posted to the UI thread because it touches the adapter and views.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadBookShelf();
					}
				});
			}
		}
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Closes the animation after a fixed delay, independent of when the queries finish.
		refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
		long currentTime=System.currentTimeMillis();
		//刷新间隔达到一分钟时检查书籍更新，否则只重新拉取书架列表
		if((currentTime-lastRefreshTime)>=1 * 60 * 1000){
			// Only a full load updates lastRefreshTime. For example, pulling 30 seconds after a
			// full load only reloads the list, while pulling 70 seconds after it checks for
			// updates again; the first pull always checks, since the time starts at 0.
			lastRefreshTime=currentTime;
			loadBookShelf();
		}else{
			reloadBookShelf();
		}
	}
	/**
	 * 删除操作确认提示
	 *
	 * @param bookInfo
	 * @param posId
	 */
	private void confirmDelete(final QReaderBookInfo bookInfo,final int posId) {
		// The dialog callback captures bookInfo and posId, so the book deleted is the one chosen
		// when the dialog opened.
		String content = "您确定删除"+bookInfo.mBookName+"？";
		((QReaderHomeActivity)activity).showWxtsDialog(content, true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteBook(bookInfo.mBookId, posId);
			}
		}, null);
	}
	/**
	 * 删除书籍
	 *
	 * @param bookID
	 * @param posId
	 */
	private void deleteBook(String bookID, final int posId) {
		// The loading indicator is hidden only in onDeleted, so a deletion that never calls back
		// leaves it showing.
		showLoading("正在删除...");
		BookTaskHelper.deleteBook(activity, bookID, new BookTaskHelper.DeleteBookCallback() {
			@Override
			public void onDeleted() {
				// Reloading without an update check refreshes the grid and the reading card after
				// the removal.
				hideLoading();
				// 更新书架
				reloadBookShelf();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-start tracking errors are caught so they cannot break resuming the fragment.
		try {
			// 统计代码
			TCAgent.onPageStart(getActivity().getApplicationContext(), toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		try {
			// 统计代码
			if (!isHidden()) {
				// The page end is reported only while the fragment is visible, matching the case
				// where onResume reported its start.
				TCAgent.onPageEnd(getActivity().getApplicationContext(), toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
}
