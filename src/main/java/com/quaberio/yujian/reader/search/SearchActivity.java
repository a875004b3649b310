/*
 * Runs the search screen: a text box with delayed suggestions, a saved history list and a grid of
 * hot words, each of which can start a search. onCreate finds views, wires listeners, then builds
 * adapters over the activity's own lists and loads history and hot words. Typing schedules a
 * one-shot Timer whose task returns to the UI thread to fetch suggestions, while lastInputTime and
 * autoWordEnabled decide whether a text change reschedules or cancels. Every search path saves the
 * word to history and then calls searchBooks, which opens one book directly or the result screen
 * otherwise.
 */
package com.quaberio.yujian.reader.search;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.HotKey;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.search.searhrersult.SearchResultActivity;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;
import com.quaberio.yujian.reader.widget.HReaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索页面
 */
public class SearchActivity extends QReaderBaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private FontView backButton;
    /**
     * 清除搜索框按钮
     */
    private FontView clearButton;
    private EditText searchInput;
    private FontView deleteButton;
    private TextView searchButton;
    private HReaderListView historyListView;
    /**
     * These lists are shared by reference with their adapters; they are cleared and refilled in
     * place, never reassigned, so notifyDataSetChanged sees the new contents.
     */
    private ArrayList<String> historyWords = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private HReaderGridView hotGridView;
    private ArrayList<HotKey> hotKeys = new ArrayList<>();
    private HotKeyAdapter hotAdapter;
    private ListView autoWordListView;
    private ArrayList<HotKey> autoWords = new ArrayList<>();
    private AutoWordAdapter autoWordAdapter;
    //词语联想的时间间隔
    private int autoWordDelay = 500;
    /**
     * Both are null when no fetch is pending; every path that cancels them also nulls them, which
     * the null checks in scheduleAutoWords, cancelAutoWords and onDestroy rely on.
     */
    private Timer autoWordTimer;
    private TimerTask autoWordTimerTask;
    /**
     * Time of the last keystroke that rescheduled the timer; 0 means no waiting window is open,
     * and both the timer task and cancelAutoWords reset it to 0.
     */
    private long lastInputTime;
    /**
     * Set false just before text is filled in from a history click, so the resulting text change
     * is swallowed once instead of fetching suggestions.
     */
    private boolean autoWordEnabled = true;
    /**
     * 搜索历史布局
     */
    private RelativeLayout historyLayout;

    /**
     * The caller must be a QReaderBaseActivity, since the cast is needed to resolve the slide
     * animation ids; the transition is overridden right after starting the new activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        QReaderBaseActivity baseActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, baseActivity.fAnimId("hreader_push_left_in"), baseActivity.fAnimId("hreader_push_left_out"));
    }

    public static void startWithWord(Activity activity, String word) {
        Intent intent = new Intent(activity, SearchActivity.class);
        // The word is read back in initData and placed in the search box.
        intent.putExtra("word", word);
        activity.startActivity(intent);
        QReaderBaseActivity baseActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, baseActivity.fAnimId("hreader_push_left_in"), baseActivity.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_search"));
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        StatusBarUtils.fitStatusBar(fView("ll"));
        // Above API 23 the status bar is made white with dark icons; older versions get a
        // translucent status bar instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.parseColor("#FFFFFF"), 0);
            StatusBarUtils.setStatusBarLightMode(this, true);
        } else {
            StatusBarUtils.setTranslucentStatus(this);
        }
        backButton = (FontView) fView("fvBack");
        clearButton = (FontView) fView("fvClose");
        searchInput = (EditText) fView("etSearch");
        deleteButton = (FontView) fView("fvDel");
        searchButton = (TextView) fView("tvSearch");
        historyListView = (HReaderListView) fView("lvHistory");
        hotGridView = (HReaderGridView) fView("gvHot");
        autoWordListView = (ListView) fView("lvAutoWord");
        historyLayout = (RelativeLayout) fView("rlHistory");
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // Emptying the box stops any pending suggestion fetch.
                if (editable.length() == 0 || TextUtils.isEmpty(editable)) {
                    cancelAutoWords();
                } else {
                    // Text set from a history click lands here with the flag off: the flag is
                    // turned back on and nothing is scheduled, so only that one change is skipped.
                    if (!autoWordEnabled) {
                        autoWordEnabled = true;
                        cancelAutoWords();
                    } else {
                        // 在间隔内持续输入时重新计时，延迟加载联想词
                        if (lastInputTime == 0 || System.currentTimeMillis() - lastInputTime < autoWordDelay) {
                            // Example: the first key at T sees 0 and starts a 500 ms timer; a key
                            // at T+200 is inside the window, so the time moves to T+200 and the
                            // timer restarts; once the task fires it sets lastInputTime to 0, so
                            // the next key opens a new window.
                            lastInputTime = System.currentTimeMillis();
                            scheduleAutoWords();
                        } else {
                            // A non-zero time older than the delay means the window lapsed without
                            // the task clearing it, so the pending timer is dropped and no fetch
                            // is scheduled.
                            cancelAutoWords();
                        }

                    }
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The check runs on trimmed text, so input of only spaces is neither saved nor
                    // searched.
                    if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        saveHistory(searchInput.getText().toString().trim());
                        search(searchInput.getText().toString().trim());
                    }
                    // The search action is reported as handled even when the text is blank, so the
                    // editor does not apply its default handling to it.
                    handled = true;
                }
                return handled;
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                autoWordEnabled = false;
                searchInput.setText(historyWords.get(pos));
                searchInput.setSelection(searchInput.getText().length());
                saveHistory(historyWords.get(pos));
                // History is saved with the stored word as is, while the search uses the trimmed
                // text of the box.
                search(searchInput.getText().toString().trim());
            }
        });

        autoWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                searchInput.setText(autoWords.get(pos).title);
                searchInput.setSelection(searchInput.getText().length());
                // setText above fires the watcher, which may schedule a suggestion fetch;
                // cancelling after it stops that fetch for the chosen word.
                cancelAutoWords();
                saveHistory(autoWords.get(pos).title);
                search(autoWords.get(pos).title);
            }
        });

        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                searchInput.setText(hotKeys.get(pos).title);
                searchInput.setSelection(searchInput.getText().length());
                // Same ordering as for suggestions: cancel after setText so the chosen hot word
                // does not trigger suggestions.
                cancelAutoWords();
                saveHistory(hotKeys.get(pos).title);
                search(hotKeys.get(pos).title);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            finish();
        }
        if (view.getId() == clearButton.getId()) {
            // Clearing the text also fires the watcher, which cancels any pending fetch; the
            // suggestion list is hidden and emptied here directly.
            searchInput.setText("");
            autoWordListView.setVisibility(View.GONE);
            autoWords.clear();
            autoWordAdapter.notifyDataSetChanged();
        }
        if (view.getId() == deleteButton.getId()) {
            // Clearing history writes an empty string, which refreshHistory treats as no history
            // and hides the section.
            PrefUtils.putString2("history", "");
            refreshHistory();
        }
        if (view.getId() == searchButton.getId()) {
            if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                saveHistory(searchInput.getText().toString().trim());
                search(searchInput.getText().toString().trim());
            }
        }
    }

    private void initData() {
        // Adapters are created here, after initListeners, and the history adapter must exist
        // before refreshHistory because that method calls notifyDataSetChanged on it.
        hotAdapter = new HotKeyAdapter(this, hotKeys);
        hotGridView.setAdapter(hotAdapter);
        historyAdapter = new HistoryAdapter(this, historyWords);
        historyListView.setAdapter(historyAdapter);
        refreshHistory();
        autoWordAdapter = new AutoWordAdapter(this, autoWords);
        autoWordListView.setAdapter(autoWordAdapter);
        loadHotKeys();
        String inputWord = getIntent().getStringExtra("word");
        // A word passed by startWithWord is placed in the box with the cursor at its end; setting
        // it fires the watcher, so suggestions may follow, but no search starts.
        if (!TextUtils.isEmpty(inputWord)) {
            searchInput.setText(inputWord);
            searchInput.setSelection(inputWord.length());
        }
    }

    /**
     * 搜索
     *
     * @param keyword
     */
    private void search(final String keyword) {
        EventTracker.trackSearch(this, keyword);

        // The progress dialog opened here is hidden on every branch of the callback before
        // navigating.
        showProgressDialog("加载中...");
        SearchApi.searchBooks(SearchActivity.this, keyword, new SearchApi.BooksCallback() {
            @Override
            public void onBooks(ArrayList<MallSectionBook> books) {
                // Exactly one book goes straight to its detail via jumpBookInfo; two or more, or
                // none (null or empty), open the result screen with the current hot words, passing
                // null books when nothing was found.
                if (books != null && books.size() > 0) {
                    if (books.size() == 1) {
                        SearchActivity.this.hideProgressDialog();
                        SearchActivity.this.jumpBookInfo(books.get(0));
                    } else {
                        SearchActivity.this.hideProgressDialog();
                        SearchResultActivity.startSearchWithHotKeys(SearchActivity.this, keyword, books, hotKeys);
                    }
                } else {
                    SearchActivity.this.hideProgressDialog();
                    SearchResultActivity.startSearchWithHotKeys(SearchActivity.this, keyword, null, hotKeys);
                }
            }
        });
    }

    /**
     * 加载联想词
     *
     * @param keyword
     */
    private void loadAutoWords(final String keyword) {
        // 没有网络时不进行联想
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        SearchApi.searchAutoWords(SearchActivity.this, keyword, new SearchApi.AutoWordCallback() {
            @Override
            public void onAutoWords(ArrayList<HotKey> words) {
                // A non-empty reply replaces the list contents and shows it; an empty or null
                // reply only hides the list, leaving the previous words in autoWords.
                if (words != null && words.size() > 0) {
                    autoWordListView.setVisibility(View.VISIBLE);
                    autoWords.clear();
                    autoWords.addAll(words);
                    autoWordAdapter.notifyDataSetChanged();
                } else {
                    autoWordListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载热词
     */
    private void loadHotKeys() {
        showProgressDialog("加载中...");
        SearchApi.loadHotKeys(SearchActivity.this, new SearchApi.HotKeysCallback() {
            @Override
            public void onHotKeys(ArrayList<HotKey> hotKeysList) {
                // The dialog is hidden as soon as the callback arrives; a null or empty reply
                // keeps whatever hot words were already shown.
                SearchActivity.this.hideProgressDialog();
                if (hotKeysList != null && hotKeysList.size() > 0) {
                    hotKeys.clear();
                    hotKeys.addAll(hotKeysList);
                    hotAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds historyWords from the stored string, split on the <abc> separator, and shows the
     * history section only when at least one word results. Example: "a<abc>b" gives [a, b] and a
     * visible section; an empty stored value clears the list and hides it.
     */
    private void refreshHistory() {
        String storedHistory = PrefUtils.getString("history", "");
        if (TextUtils.isEmpty(storedHistory)) {
            historyWords.clear();
            historyAdapter.notifyDataSetChanged();
            historyLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
        } else {
            // Starts empty so that, if split throws, the finally block still clears the list and
            // hides the section.
            String[] wordArr = {};
            try {
                wordArr = storedHistory.split("<abc>");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                List<String> wordList = Arrays.asList(wordArr);
                historyWords.clear();
                historyWords.addAll(wordList);
                // The size check also covers split returning no elements, which happens when the
                // stored string holds only separators.
                if (historyWords.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    historyListView.setVisibility(View.GONE);
                }
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 保存搜索记录
     *
     * @param keyword 关键字
     */
    private void saveHistory(String keyword) {
        // Moves keyword to the front, dropping an earlier equal entry, keeps at most 9 words,
        // joins them with <abc> and stores the result; refreshHistory then reloads the list from
        // storage. Example: [a, b, c] with b gives [b, a, c], stored as "b<abc>a<abc>c". With an
        // empty list the keyword alone is stored.
        if (historyWords.size() != 0) {
            for (int i = 0; i < historyWords.size(); i++) {
                if (historyWords.get(i).equals(keyword)) {
                    historyWords.remove(i);
                    break;
                }
            }
            historyWords.add(0, keyword);
            // Trims from the end, so the oldest words beyond the ninth are dropped.
            while (historyWords.size() > 9) {
                historyWords.remove(historyWords.size() - 1);
            }
            e("listHistory.size = " + historyWords.size());
            // The first word is written bare and each later one is prefixed with <abc>, so there
            // is no leading or trailing separator.
            StringBuffer buffer = new StringBuffer();
            for (int j = 0; j < historyWords.size(); j++) {
                if (j == 0) {
                    buffer.append(historyWords.get(j));
                } else {
                    buffer.append("<abc>" + historyWords.get(j));
                }
            }
            PrefUtils.putString2("history", buffer.toString());
        } else {
            PrefUtils.putString2("history", keyword);
        }
        refreshHistory();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion list; only a second press leaves the screen.
        if (autoWordListView.getVisibility() == View.VISIBLE) {
            autoWordListView.setVisibility(View.GONE);
            autoWords.clear();
            autoWordAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still waiting on its delay so it is not started after the activity is
        // destroyed.
        if (autoWordTimer != null) {
            autoWordTimer.cancel();
            autoWordTimer = null;
        }
        if (autoWordTimerTask != null) {
            autoWordTimerTask.cancel();
            autoWordTimerTask = null;
        }
    }

    /**
     * 启动自动提示词定时任务
     */
    private void scheduleAutoWords() {
        // Earlier timer and task are cancelled first so at most one fetch is pending; a fresh
        // Timer is created because a cancelled one rejects new tasks.
        if (autoWordTimer != null) {
            autoWordTimer.cancel();
            autoWordTimer = null;
        }
        if (autoWordTimerTask != null) {
            autoWordTimerTask.cancel();
            autoWordTimerTask = null;
        }
        autoWordTimer = new Timer();
        autoWordTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Fires once on the timer's own thread, autoWordDelay ms after scheduling, and hands
                // over to the UI thread, which owns the text box and lastInputTime; clearing
                // lastInputTime lets the next keystroke start a fresh timer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastInputTime = 0;
                        loadAutoWords(searchInput.getText().toString().trim());
                    }
                });
            }
        };
        // One-shot: the task runs once after autoWordDelay ms and is not repeated.
        autoWordTimer.schedule(autoWordTimerTask, autoWordDelay);
    }

    /**
     * Resets the waiting window and drops any pending fetch; with no timer pending it only resets
     * lastInputTime.
     */
    private void cancelAutoWords() {
        lastInputTime = 0;
        if (autoWordTimer != null) {
            autoWordTimer.cancel();
            autoWordTimer = null;
        }
        if (autoWordTimerTask != null) {
            autoWordTimerTask.cancel();
            autoWordTimerTask = null;
        }
    }
}
