/*
 * Shows one book's chapters, lets the user flip their order, and opens the tapped chapter. start()
 * sends the book as a serialized "bookInfo" extra and plays a slide transition. onCreate binds
 * views, then listeners, then data. initData asks BookReaderLauncher to ensure the chapter list,
 * then reads the cached list through ChapterCacheUtils into chapInfos, which the adapter shares by
 * reference. A tap opens the reader directly when that chapter's file is already cached, and
 * otherwise hands the chapter to BookReaderLauncher.
 */
package com.quaberio.yujian.reader.chaplist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.home.page.BookReaderLauncher;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapListActivity extends QReaderBaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout backLayout; // 返回
    private TextView titleView; // 标题
    private TextView chapCountView; // 章节数量
    private ListView listView; // 列表控件
    private ChapListAdapter chapAdapter;
    private TextView statusView; // 状态
    private FontView sortView; // 排序

    private QReaderBookInfo readerBookInfo;
    private QReaderChapListInfo chapListInfo;
    /**
     * The same list instance is handed to ChapListAdapter, so it must only be changed in place
     * (clear, addAll, reverse); assigning a new list would leave the adapter showing the old one.
     */
    private List<QReaderChapInfo> chapInfos = new ArrayList<>();

    /**
     * 正序/倒序
     */
    boolean bAllSort = true;
    /**
     * Holds a position in the list as currently shown, so after one reversal of 100 chapters,
     * position 0 means the 100th loaded chapter.
     */
    private int selectedIndex = 0;

    /**
     * The caller must be a QReaderBaseActivity, because the cast is needed to look up the
     * animation ids, and the transition is applied right after startActivity.
     */
    public static void start(Activity activity, QReaderBookInfo bookInfo) {

        Intent intent = new Intent(activity, ChapListActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        activity.startActivity(intent);
        QReaderBaseActivity reader = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, reader.fAnimId("hreader_push_left_in"), reader.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_chap_list"));

        // This order matters: listeners use the fields bound by initViews, and the sort click uses
        // chapAdapter, which is only created in initData.
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        StatusBarUtils.fitStatusBar(fView("ll"));

        //高于android6.0时单独设置状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // This branch runs only when the API level is above M, so API 23 itself takes the
            // translucent branch; the white bar gets dark icons through light mode.
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setStatusBarLightMode(this, true);
        } else {
            StatusBarUtils.setTranslucentStatusBar(this);
        }

        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleView = (TextView) fView("hreader_tv_title");
        chapCountView = (TextView) fView("tv_chap_count");
        listView = (ListView) fView("listview");
        statusView = (TextView) fView("tvStatus");
        sortView = (FontView) fView("fvSort");
    }


    private void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reversing in place flips both the rows and the indices onItemClick reads, and
                // bAllSort is toggled to track which icon to show.
                Collections.reverse(chapInfos);
                chapAdapter.notifyDataSetChanged();
                bAllSort = !bAllSort;
                if (bAllSort) {
                    sortView.setText(fString("icon_sort_asc"));
                } else {
                    sortView.setText(fString("icon_sort_des"));
                }
            }
        });

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        openChapter();
    }

    private void openChapter() {
        // The read event is tracked on every tap, even when no chapter ends up opening.
        EventTracker.trackBookRead(getApplicationContext(), readerBookInfo.mBookId, "ChapListActivity");
        // A tap can arrive before loadChapters' callback has filled chapListInfo, so the cached
        // list is read here instead.
        if (chapListInfo == null) {
            chapListInfo = ChapterCacheUtils.loadChapterList(readerBookInfo.mBookId);
        }

        // With no list or no rows nothing opens, and the tap is silently ignored.
        if (chapListInfo != null && chapInfos != null && !chapInfos.isEmpty()) {
            QReaderChapInfo chapData = chapInfos.get(selectedIndex);
            int oChapId = chapData.getChapId();
            String oChapName = chapData.getChapName();
            // The chapter id is turned into a string to build its cache path; an existing file
            // means the content is local and the reader can start at once.
            String nChapFile = ChapterCacheUtils.chapterFilePath(readerBookInfo.mBookId, oChapId + "");
            File file = new File(nChapFile);
            if (file.exists()) {
                HReaderBookActivity.startReader(ChapListActivity.this, readerBookInfo,
                        readerBookInfo.mBookId, oChapId, oChapName, 0);
            } else {
                if (chapListInfo == null) {
                    chapListInfo = ChapterCacheUtils.loadChapterList(readerBookInfo.mBookId);
                }
                // Without a cached file, the full chapter list goes to BookReaderLauncher so it
                // can get the chapter before opening it.
                BookReaderLauncher.openChapter(ChapListActivity.this, readerBookInfo, chapListInfo, oChapId, 0);
            }
        }

    }

    /**
     * 显示数据
     */
    private void initData() {
        // The extra is used without a null check, so the activity must be started through start()
        // or by an intent carrying "bookInfo".
        readerBookInfo = (QReaderBookInfo) getIntent().getSerializableExtra("bookInfo");

        titleView.setText(readerBookInfo.mBookName);
        chapCountView.setText(readerBookInfo.mExtR1);
        statusView.setText(readerBookInfo.bookStatus);
        chapAdapter = new ChapListAdapter(this, readerBookInfo.mBookId, chapInfos);
        listView.setAdapter(chapAdapter);
        // With an empty book id, only a toast is shown and the list stays empty.
        if (TextUtils.isEmpty(readerBookInfo.mBookId)) {
            DialogUtils.showToast(this, "图书信息获取失败，请稍后重试！", Toast.LENGTH_SHORT);
        } else {
            loadChapters();
        }
    }

    private void loadChapters() {
        // The progress dialog is hidden only on the two onSuccess paths.
        showProgressDialog("加载中...");
        BookReaderLauncher.ensureChapterList(this, readerBookInfo, new BookReaderLauncher.LoadCallback() {
            @Override
            public void onSuccess() {
                // The callback passes no data, so the list is reread from the cache after
                // ensureChapterList reports success.
                chapListInfo = ChapterCacheUtils.loadChapterList(readerBookInfo.mBookId);
                if (ChapterCacheUtils.hasChapters(chapListInfo)) {

                    hideProgressDialog();
                    // Clearing before addAll keeps a repeated success from doubling the rows.
                    chapInfos.clear();
                    if (chapListInfo.getChapterinfos() != null &&
                            chapListInfo.getChapterinfos().size() > 0) {
                        chapInfos.addAll(chapListInfo.getChapterinfos());
                    }
                    chapAdapter.notifyDataSetChanged();
                } else {
                    hideProgressDialog();
                    // With no usable chapters, the book's cached chapter files are deleted before
                    // the failure toast is shown.
                    ChapterCacheUtils.deleteChapterFiles(readerBookInfo.mBookId);
                    Toast.makeText(ChapListActivity.this, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
