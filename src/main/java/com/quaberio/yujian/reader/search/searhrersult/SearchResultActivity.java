/*
 * Shows search results for a keyword handed over in the intent, along with an initial book list
 * and optional hot keywords. If the list has books, the result panel shows them; otherwise an
 * empty panel with a hot-keyword grid appears, and the grid is fetched from SearchApi when none
 * were passed. Every new search goes through searchBooks, whether it comes from the keyboard
 * search action, the search button, a hot-keyword tap or the result adapter's keyword callback.
 * searchBooks refills the shared books list that resultAdapter reads, and it opens the book page
 * directly when exactly one book matches. The request and contact entries lead to QiuShuActivity
 * or showQsDialog.
 */
package com.quaberio.yujian.reader.search.searhrersult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.HotKey;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.search.HotKeyAdapter;
import com.quaberio.yujian.reader.search.SearchApi;
import com.quaberio.yujian.reader.search.qiushu.QiuShuActivity;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

/**
 * 搜索结果页
 */
public class SearchResultActivity extends QReaderBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private FontView backButton;
    private FontView clearButton;
    private TextView searchButton;
    private LinearLayout emptyLayout;
    private TextView openQQView;
    private TextView requestBookView;
    private HReaderGridView hotGrid;
    private HotKeyAdapter hotAdapter;
    private RelativeLayout resultLayout;
    private TextView callUsView;
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    private String keyword;        //查询关键字
    /**
     * These are the same list objects that hotAdapter and resultAdapter display. They are only
     * ever cleared and refilled, never reassigned, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HotKey> hotKeys = new ArrayList<>();
    private ArrayList<MallSectionBook> books = new ArrayList<>();

    /**
     * The keyword and both lists travel as intent extras, and the lists are read back with
     * getSerializableExtra. The caller must be a QReaderBaseActivity for the animation lookup.
     */
    public static void startSearchWithHotKeys(Activity activity, String word, ArrayList<MallSectionBook> list, ArrayList<HotKey> listHotKey) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("list", list);
        intent.putExtra("listHot", listHotKey);
        activity.startActivity(intent);
        QReaderBaseActivity readerActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, readerActivity.fAnimId("hreader_push_left_in"), readerActivity.fAnimId("hreader_push_left_out"));
    }

    /**
     * Passes null hot keys. A screen opened this way with no books therefore fetches the hot
     * keywords itself.
     */
    public static void startSearch(Activity activity, String word, ArrayList<MallSectionBook> list) {
        startSearchWithHotKeys(activity, word, list, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_search_result"));
        initViews();
        bindListeners();
        // loadIntentData runs last because it builds both adapters and may call loadHotKeys, and
        // these touch views that initViews looked up.
        loadIntentData();
    }

    private void initViews() {
        StatusBarUtils.applyStatusBarPadding(fView("ll"));
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setStatusBarCompat(this);
        }
        searchEdit = (EditText) fView("etSearch");
        backButton = (FontView) fView("fvBack");
        clearButton = (FontView) fView("fvClose");
        searchButton = (TextView) fView("tvSearch");
        backButton = (FontView) fView("fvBack");
        emptyLayout = (LinearLayout) fView("llNone");
        openQQView = (TextView) fView("tvOpenQQ");
        requestBookView = (TextView) fView("tvQS");
        hotGrid = (HReaderGridView) fView("gvHot");
        resultList = (ListView) fView("lv");
        resultLayout = (RelativeLayout) fView("rlResult");
        callUsView = (TextView) fView("tvCallUs");
        // Prefills the box with the incoming keyword and puts the cursor at its end. The clear
        // button is shown by hand here because the text watcher is only attached later, in
        // bindListeners.
        keyword = getIntent().getStringExtra("word");
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        openQQView.setOnClickListener(this);
        requestBookView.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        callUsView.setOnClickListener(this);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hotKeys directly, the same list that backs hotAdapter.
                searchBooks(hotKeys.get(position).title);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard search action is always consumed, even when the box is empty and
                // nothing is searched. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        searchBooks(searchEdit.getText().toString().trim());
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if rather than else-if, so one tap is tested against every
        // button. The dialog label is a fixed prefix plus the trimmed query, or just the prefix
        // when the text is null.
        if (view.getId() == openQQView.getId() || view.getId() == callUsView.getId())
            showQsDialog("搜索结果-" + (searchEdit.getText() == null ? "" : searchEdit.getText().toString().trim()));
        if (view.getId() == clearButton.getId()) {
            // Emptying the text fires afterTextChanged, which hides the clear button again.
            searchEdit.setText("");
        }
        // A query made only of spaces passes isEmpty and is sent as an empty string after trim.
        if (view.getId() == searchButton.getId() && !TextUtils.isEmpty(searchEdit.getText()))
            searchBooks(searchEdit.getText().toString().trim());
        if (view.getId() == backButton.getId()) {
            finish();
        }
        if (view.getId() == requestBookView.getId()) {
            QiuShuActivity.startQiuShu(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!TextUtils.isEmpty("" + books.get(position).id)) {
            // Exceptions thrown while opening the book page are printed and swallowed, so a row
            // tap does not crash the screen.
            try {
                jumpBookInfo(books.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void loadIntentData() {
        // Both extras are unchecked casts and may be null. A null list leaves the matching field
        // empty.
        ArrayList<MallSectionBook> listBooks = (ArrayList<MallSectionBook>) getIntent().getSerializableExtra("list");
        ArrayList<HotKey> listHotKey = (ArrayList<HotKey>) getIntent().getSerializableExtra("listHot");
        if (listHotKey != null) {
            hotKeys.clear();
            hotKeys.addAll(listHotKey);
        }

        // The adapter receives the books list itself before it is filled. The later addAll
        // followed by notifyDataSetChanged is what makes the initial results appear.
        resultAdapter = new SearchResultAdapter(this, books, new SearchResultAdapter.OnKeywordSelectListener() {
            @Override
            public void onKeywordSelected(String word) {
                // A word equal to the current keyword is ignored. Otherwise the field, the text
                // box with the cursor at the end, and a new search all follow it.
                if (TextUtils.equals(keyword, word)) return;
                keyword = word;
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
                searchBooks(keyword);
            }
        });
        resultList.setAdapter(resultAdapter);

        if (listBooks != null) {
            books.clear();
            books.addAll(listBooks);
        }

        hotAdapter = new HotKeyAdapter(this, hotKeys);
        hotGrid.setAdapter(hotAdapter);

        // For example, when the screen is opened through startSearch with no books, hotKeys is
        // empty here, so loadHotKeys fetches them. When it is opened with hot keys passed in, the
        // grid shows those without a request.
        if (books.size() > 0) {
            resultAdapter.notifyDataSetChanged();
            resultLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            resultLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (hotKeys.size() == 0)
                loadHotKeys();
        }
    }

    /**
     * The parameter shadows the keyword field, so a search started here leaves the field
     * unchanged. The progress dialog shown first is hidden in every branch of the callback.
     */
    public void searchBooks(final String keyword) {
        showProgressDialog("加载中...");
        SearchApi.searchBooks(this, keyword, new SearchApi.BooksCallback() {
            @Override
            public void onBooks(ArrayList<MallSectionBook> list) {
                if (list != null && list.size() > 0) {
                    resultLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // A single match fills the list and then jumps straight to its book page, with
                    // the dialog hidden before the jump.
                    if (list.size() == 1) {
                        books.clear();
                        books.addAll(list);
                        resultAdapter.notifyDataSetChanged();
                        hideProgressDialog();
                        jumpBookInfo(list.get(0));
                    } else {
                        hideProgressDialog();
                        books.clear();
                        books.addAll(list);
                        resultAdapter.notifyDataSetChanged();
                    }
                } else {
                    // No results swap to the empty panel and clear the list. loadHotKeys shows its
                    // own progress dialog right after this one is hidden.
                    hideProgressDialog();
                    resultLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (hotKeys.size() == 0)
                        loadHotKeys();
                    books.clear();
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadHotKeys() {
        showProgressDialog("加载中...");
        SearchApi.loadHotKeys(this, new SearchApi.HotKeysCallback() {
            @Override
            public void onHotKeys(ArrayList<HotKey> hotKeyList) {
                hideProgressDialog();
                // A null or empty hot-key reply keeps whatever the grid already shows. The dialog
                // is hidden either way.
                if (hotKeyList != null && hotKeyList.size() > 0) {
                    hotKeys.clear();
                    hotKeys.addAll(hotKeyList);
                    hotAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
