/*
 * Shows the detail page for one book. The id and name come from the intent, the shelf label is set
 * from the local database, and a pull refresh starts. Its onRefresh fetches book info with mode
 * -1, fills the views and then loads recommendations into the grid. The read and add-to-shelf
 * buttons call getBookInfo with modes 0 and 1 when details have not arrived yet, so the action
 * runs from the fetch callback. The shelf label stays in step through a broadcast that
 * add_booktoshelf sends and ReadBoradCastReceiver handles. Scrolling fades the title bar in over
 * the first 120 units of height.
 */
package com.quaberio.yujian.reader.bookstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.app.BookTaskHelper;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.home.page.BookReaderLauncher;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.RecommendBook;
import com.quaberio.yujian.reader.chaplist.ChapListActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.CustomScrollView;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

public class BookInfoActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshListener {
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private FontView fvBack;
    private FontView fvRight;
    private TextView tvType;
    private TextView tvWordNum;
    private TextView tvStatus;
    private TextView tvRead;
    private TextView tvScore;
    private TextView tvReadNum;
    private TextView tvStatus1;
    private TextView tvBookName;
    private TextView tvAuth;
    private TextView tvDesc;
    private LinearLayout llMore;
    /**
     * True while the description shows all its lines. Taps on tvDesc toggle it, and it is reset to
     * false when the description is first measured.
     */
    boolean isOpen = false;
    private LinearLayout llLike;
    private TextView tvChapNum;
    private LinearLayout llAddShelf;

    private LinearLayout llChap;
    private TextView tvShelf;
    private ImageView imgHeader;
    private ImageView imgBook;
    private CustomScrollView scrollView;
    private TextView tvReload;
    private HReaderGridView gv;
    private LinearLayout llNoNet;
    private QReaderBookInfo bookInfo;
    private FontView fvAllDesc;

    /**
     * Opens the detail page for bookId with a slide-in transition; a null activity does nothing.
     * The activity must be a QReaderBaseActivity, because it is cast to one to look up the
     * animation ids.
     */
    public static void starActivity(Activity activity, String bookId, String bookName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        activity.startActivity(intent);
        AnimUtils.setActivityTransition(activity, ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_out"));

    }

    private SmartRefreshLayout srl;
    /**
     * Registered in initView and unregistered in onDestroy, so it listens only while this activity
     * exists.
     */
    private ReadBoradCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every fView lookup there and every
        // listener in initListener depends on it.
        setContentView(fLayoutId("activity_book_info"));
        initView();
        initListener();
        initData();

    }

    private String bookName;

    private void initView() {
        setBarColorWithoutMargin(0);
        tvType = (TextView) fView("tvType");
        tvWordNum = (TextView) fView("tvWordNum");
        tvStatus = (TextView) fView("tvStatus");
        tvScore = (TextView) fView("tvScore");
        tvReadNum = (TextView) fView("tvReadNum");
        tvStatus1 = (TextView) fView("tvStatus1");
        llMore = (LinearLayout) fView("llMore");
        llLike = (LinearLayout) fView("llLike");
        fvBack = (FontView) fView("fvBack");
        fvRight = (FontView) fView("fvRight");
        tvTitle = (TextView) fView("tvTitle");
        tvRead = (TextView) fView("tvRead");

        llAddShelf = (LinearLayout) fView("llAddShelf");
        scrollView = (CustomScrollView) fView("scrollView");
        srl = (SmartRefreshLayout) fView("srl");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        rlTitle = (RelativeLayout) fView("rlTitle");
        tvShelf = (TextView) fView("tvShelf");
        imgHeader = (ImageView) fView("imgHeader");
        imgBook = (ImageView) fView("imgBook");
        tvBookName = (TextView) fView("tvBookName");
        tvAuth = (TextView) fView("tvAuth");
        tvDesc = (TextView) fView("tvDesc");
        fvAllDesc = (FontView) fView("fvAllDesc");
        tvChapNum = (TextView) fView("tvChapNum");
        llChap = (LinearLayout) fView("llChap");
        gv = (HReaderGridView) fView("gv");
        tvTitle.setTextColor(fColor("transparent"));
        // Both extras are read before the shelf check, since isExistBookShelf queries the database
        // by bookId.
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        tvTitle.setText(bookName);
        // The add button only gets a click listener when the book is absent, so a stored book
        // cannot be added again from here.
        if (isExistBookShelf(bookId).equals("1")) {
            tvShelf.setText("已在书架");
            tvShelf.setTextColor(fColor("per54Black"));
            llAddShelf.setOnClickListener(null);
        } else {
            tvShelf.setText("加入书架");
            tvShelf.setTextColor(fColor("per87Black"));
            llAddShelf.setOnClickListener(this);
        }
        // This refresh triggers onRefresh, which performs the first network load; initData does
        // nothing.
        srl.autoRefresh();
        IntentFilter filter = new IntentFilter();
        // Uses the same action string that add_booktoshelf broadcasts, so an add from this page or
        // any other sender refreshes the label.
        filter.addAction(getPackageName() + "BookShelfBoradCastReceiver_UpdateBookShelf");
        receiver = new ReadBoradCastReceiver();
        registerReceiver(receiver, filter);
        fvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private String bookId;

    private void initListener() {
        srl.setOnRefreshListener(this);
        tvReload.setOnClickListener(this);
        fvBack.setOnClickListener(this);
        fvRight.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        llChap.setOnClickListener(this);
        llMore.setOnClickListener(this);
        scrollView.setListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScrollUp() {
                e("up");

            }

            @Override
            public void onScrollDown() {
                e("down");

            }

            @Override
            public void scrollHeight(int height) {
                // Above 120 the status bar is switched to light mode, but only on API levels above
                // M (23); at 120 or below it is switched back.
                if (height > 120) {

                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        StatusBarUtils.setLightStatusBar(BookInfoActivity.this, true);
                    }

                } else {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        StatusBarUtils.setLightStatusBar(BookInfoActivity.this, false);
                    }
                }
                // The title bar gets a 4dp shadow once past the threshold, and none before it.
                if (height > 120) {
                    rlTitle.setElevation(ResourceUtils.getDimensionInDp(fDimenId("dp_4")));
                } else {
                    rlTitle.setElevation(ResourceUtils.getDimensionInDp(fDimenId("dp_0")));

                }
                // Maps height 0..120 onto 0..1 and clamps it. For example, height 60 gives 0.5 and
                // alpha (int)(0.5*255)=127, height 300 clamps to 1 and alpha 255, and a negative
                // height clamps to 0 and stays transparent.
                float ratio = (0f + height) / 120f;
                if (ratio > 1.0) {
                    ratio = 1.0f;
                }
                if (ratio < 0) {
                    ratio = 0f;
                }


                setTitleBarColor(ResourceUtils.withAlpha(ContextCompat.getColor(BookInfoActivity.this, fColorId("white")), (int) (ratio * 255)));


                tvTitle.setTextColor(ResourceUtils.withAlpha(ContextCompat.getColor(BookInfoActivity.this, fColorId("black")), (int) (ratio * 255)));
                // The back icon blends between white and black by the same ratio, so it stays
                // visible against both the header image and the white bar.
                fvBack.setTextColor(ResourceUtils.blendColors(ratio, fColor("white"), fColor("black")));
            }
        });
    }

    /**
     * Public so the scroll listener can fade the bar background; the argument is a full ARGB
     * colour.
     */
    public void setTitleBarColor(int color) {
        rlTitle.setBackgroundColor(color);
    }

    /**
     * Set only by the "more" button, so addFindBook shows a progress dialog for that reload but
     * not for the load that follows a refresh. The recommendation callback clears it.
     */
    private boolean isChange = false;

    @Override
    public void onClick(View view) {
        // Clicks are routed by comparing view ids. The chapter list opens only once details exist;
        // before that the tap is ignored.
        if (view.getId() == llChap.getId()) {
            if (bookInfo != null) {
                ChapListActivity.start(this, bookInfo);

            }
        }
        if (view.getId() == tvReload.getId()) {
            srl.autoRefresh();
        }
        if (view.getId() == tvRead.getId()) {
            // If details are missing because the first fetch failed or is still running, fetch
            // them with mode 0 and open the book from the callback.
            if (bookInfo == null) {
                getBookInfo(0);
            } else {
                openBook();

            }

        }
        if (view.getId() == llAddShelf.getId()) {
            // Mode 1 fetches first and adds in the callback. Both paths switch the label to the
            // on-shelf state and drop the listener so the add cannot repeat.
            if (bookInfo == null) {
                getBookInfo(1);
            } else {
                add_booktoshelf(bookInfo);
                tvShelf.setText("已在书架");
                tvShelf.setTextColor(fColor("per54Black"));
                llAddShelf.setOnClickListener(null);
            }

        }
        if (view.getId() == fvBack.getId()) {
            finish();
        }
        // Hidden in initView.
        if (view.getId() == fvRight.getId()) {
        }
        if (view.getId() == llMore.getId()) {
            isChange = true;
            addFindBook();
        }
        // tvDesc only gets this listener when its text runs past four lines, so this toggle is
        // reached only for long descriptions.
        if (view.getId() == tvDesc.getId()) {
            if (isOpen) {
                isOpen = false;
                tvDesc.setLines(4);
                tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                fvAllDesc.setVisibility(View.VISIBLE);

            } else {
                isOpen = true;
                // Restores the full line count measured in initBookInfo.
                tvDesc.setLines(lines);
                fvAllDesc.setVisibility(View.GONE);
            }

        }

    }

    /**
     * mType picks the follow-up after a good fetch. With -1 the page is filled and recommendations
     * load, and the refresh ends in addFindBook's callback. With 0 the reader opens, and with 1
     * the book is added to the shelf. An empty result or a parse that yields null ends the refresh
     * and shows the failure toast.
     */
    public void getBookInfo(final int mType) {
        QRBookStoreUtils.bookInfo(this, bookId, new QRBookStoreUtils.GetBookInfoCallback() {

            @Override
            public void result(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // bookInfo is overwritten by every parse, so a failed parse also clears any
                    // details from an earlier fetch.
                    bookInfo = QRBookStoreProtocol.parserJson2BookInfoFromInfo(result);
                    if (bookInfo == null) {
                        srl.finishRefresh();
                        Toast.makeText(BookInfoActivity.this, "图书信息获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mType == -1) {
                        initBookInfo();
                        addFindBook();
                    } else if (mType == 0) {
                        srl.finishRefresh();
                        openBook();
                    } else if (mType == 1) {
                        srl.finishRefresh();
                        add_booktoshelf(bookInfo);
                        tvShelf.setText("已在书架");
                        tvShelf.setTextColor(fColor("per54Black"));
                        llAddShelf.setOnClickListener(null);
                    }

                } else {
                    srl.finishRefresh();
                    Toast.makeText(BookInfoActivity.this, "图书信息获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null book does nothing. Otherwise the book is inserted only when the database has no
     * record for its id.
     */
    public void add_booktoshelf(final QReaderBookInfo bookinfo) {
        if (bookinfo == null)
            return;


        try {

            // Tracked before the database check, so the collect event fires even when the book is
            // already stored.
            EventTracker.trackCollect(this, bookinfo.mBookId);
            QReaderBookInfo dbBook = BookDao.getBook(bookinfo.mBookId);
            if (dbBook == null) {
                // A new entry gets the same current time as both its add time and its last-open
                // time.
                bookinfo.mLastOpenTime = bookinfo.mAddTime = System.currentTimeMillis();
                BookDao.insertBook(bookinfo);
                DialogUtils.showToast(this, "加入书架成功", Toast.LENGTH_SHORT);
                //发送刷新书架广播
                Intent intent = new Intent(getPackageName() + "BookShelfBoradCastReceiver_UpdateBookShelf");
                // This activity's own receiver gets the broadcast too and re-queries the database,
                // so the label matches what was stored.
                sendBroadcast(intent);
            } else {
                DialogUtils.showToast(this, "已在书架", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            // Any exception from tracking or the database is printed and swallowed, and no toast
            // is shown in that case.
            e.printStackTrace();
        }

    }

    /**
     * Returns "1" when BookDao has a record for BookID and "0" otherwise; callers compare the
     * string with equals.
     */
    public String isExistBookShelf(String BookID) {

        LogUtils.logError("shelfTest", "isExistBookShelf------:" + BookID);
        String result = "0";

        QReaderBookInfo dbBook = BookDao.getBook(BookID);
        if (dbBook == null) {
            result = "0";
        } else {
            result = "1";
        }
        return result;

    }

    private void addFindBook() {

        // The dialog appears only for the "more" reload, not after a pull refresh.
        if (isChange) {
            showProgressDialog("加载中...");
        }

        BookTaskHelper.fetchRecommend(this, bookId, new BookTaskHelper.RecommendCallback() {
            @Override
            public void result(final ArrayList<RecommendBook> recommendBooks) {
                srl.finishRefresh();
                hideProgressDialog();
                isChange = false;
                // A null or empty list hides both the section header and the grid.
                if (recommendBooks == null || recommendBooks.size() <= 0) {
                    llLike.setVisibility(View.GONE);
                    gv.setVisibility(View.GONE);

                } else {
                    llLike.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.VISIBLE);
                    // A new adapter is built for each load. The click listener reads from the same
                    // list the adapter shows, so positions match.
                    AdapterBookInfoHot adapterBookInfoHot = new AdapterBookInfoHot(BookInfoActivity.this, recommendBooks);
                    gv.setAdapter(adapterBookInfoHot);
                    gv.setFocusable(false);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            RecommendBook item = recommendBooks.get(i);
                            // Items without an id are ignored. The others open another detail page
                            // stacked on top of this one.
                            if (!TextUtils.isEmpty(item.id)) {
                                EventTracker.trackEventWithBook(getApplicationContext(), "info_good_open_bookinfo", item.id, item.book_name);
                                BookInfoActivity.starActivity(BookInfoActivity.this, item.id, item.book_name);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires a non-null bookInfo and mExtR3, since contains is called on mExtR3 directly. Only
     * the text before the first suffix is kept, so "12.5万在读" shows as "12.5".
     */
    private void initBookInfo() {
        if (bookInfo.mExtR3.contains("万在读")) {
            tvReadNum.setText(bookInfo.mExtR3.substring(0, bookInfo.mExtR3.indexOf("万在读")));
        } else {
            tvReadNum.setText(bookInfo.mExtR3);
        }
        tvScore.setText(bookInfo.mExtR2);
        tvStatus1.setText(bookInfo.bookStatus);
        tvStatus.setText(bookInfo.bookStatus);
        tvWordNum.setText(bookInfo.words);
        tvType.setText(bookInfo.mBookType2);
        tvTitle.setText(bookInfo.mBookName);
        tvBookName.setText(bookInfo.mBookName);
        tvAuth.setText(bookInfo.mBookAuthor);
        tvDesc.setText(bookInfo.mBookDes);
        tvChapNum.setText("共" + bookInfo.mExtR1 + "章");
        int defaultId = ResourceUtils.getResourceId(BookInfoActivity.this, "drawable", "img_book_none");
        //设置网络图片
        try {
            // The header gets a blurred copy of the cover, downscaled to 50x50 before the blur. If
            // building the request throws, the header falls back to a fixed background colour
            // instead.
            Picasso.with(this)
                    .load(bookInfo.mCoverURL)
                    .error(defaultId)
                    .resize(50, 50)
                    .transform(new BlurTransformation(this))
                    .into(imgHeader);
        } catch (Exception e) {
            e.printStackTrace();
            imgHeader.setBackgroundColor(Color.parseColor("#898989"));
        }
        //设置网络图片
        Picasso.with(this)
                .load(bookInfo.mCoverURL)
                .error(defaultId)
                .into(imgBook);

        // Posted so it runs after tvDesc is laid out and getLineCount reflects the new text. The
        // full count is saved in lines for expanding later. Only descriptions longer than four
        // lines are collapsed and made tappable.
        tvDesc.post(new Runnable() {
            @Override
            public void run() {
                lines = tvDesc.getLineCount();
                if (lines > 4) {
                    tvDesc.setOnClickListener(BookInfoActivity.this);
                    isOpen = false;
                    tvDesc.setLines(4);
                    tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                    fvAllDesc.setVisibility(View.VISIBLE);

                } else {
                    fvAllDesc.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Full line count of the description as measured in initBookInfo. It stays 4 until then.
     */
    private int lines = 4;

    private void initData() {
    }

    //阅读
    private void openBook() {

        // Requires bookInfo to be set. Every caller checks it first or runs from a successful
        // fetch callback.
        EventTracker.trackBookRead(this, bookInfo.mBookId, "bookInfoActivity");
        BookReaderLauncher.openBookFromStart(this, bookInfo);

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Schedules the indicator to close after REFRESH_FINISH_DELAY whatever happens next.
        // Without network the offline panel shows and the refresh closes at once; otherwise
        // details are fetched with mode -1.
        srl.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh();
        } else {
            llNoNet.setVisibility(View.GONE);
            getBookInfo(-1);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the back button's, plays the slide-right exit transition.
        super.finish();
        AnimUtils.setActivityTransition(this, ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));

    }

    /**
     * On the shelf-update action it re-checks the database and applies the same label, colour and
     * listener rules as initView. The view changes are posted through runOnUiThread.
     */
    public class ReadBoradCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Other actions are ignored; the filter only registers this one.
            if (action.equals(getPackageName() + "BookShelfBoradCastReceiver_UpdateBookShelf")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isExistBookShelf(bookId).equals("1")) {
                            tvShelf.setText("已在书架");
                            tvShelf.setTextColor(fColor("per54Black"));
                            llAddShelf.setOnClickListener(null);
                        } else {
                            tvShelf.setText("加入书架");
                            tvShelf.setTextColor(fColor("per87Black"));
                            llAddShelf.setOnClickListener(BookInfoActivity.this);
                        }
                    }
                });
            }
        }
    }


}
