/*
 * Lets a reader report a problem with a chapter. One of seven fixed error types is picked from a
 * grid, free text is accepted only for the last, manual type, and the report is sent through
 * UserInfoReporter. The book and chapter come from the intent extras that start puts. Grid taps
 * set the isSelect flags in errorList, which ReportErrorAdapter draws from, and selectedError
 * holds the chosen item for submit.
 */
package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.ReportError;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.SoftInputAdjuster;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

public class ReportErrorActivity extends QReaderBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout backLayout;
    private LinearLayout inputLayout;
    private TextView titleView;
    private TextView submitView;
    private TextView chapterNameView;
    private TextView numsView;
    private HReaderGridView gridView;
    private ReportErrorAdapter adapter;
    private EditText contentEdit;
    private String bookId;
    private String bookName;
    private int chapterId;
    private String chapterName;
    /**
     * Shared by reference with the adapter, which reads each item's isSelect; its order matters
     * because onItemClick treats position 6 as the manual entry.
     */
    private ArrayList<ReportError> errorList = new ArrayList<>();
    /**
     * Null until the first grid tap; submit refuses to send while it is null.
     */
    private ReportError selectedError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_report_error"));
        SoftInputAdjuster.install(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        StatusBarUtils.fitStatusBar(fView("ll"));
        // Only versions newer than M get a white status bar with dark icons; older ones keep the
        // default bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setStatusBarLightMode(this, true);
        } else {
            StatusBarUtils.setDefaultStatusBar(this);
        }
        backLayout = (LinearLayout) fView("hreader_ll_back");
        inputLayout = (LinearLayout) fView("llInput");
        titleView = (TextView) fView("hreader_tv_title");
        submitView = (TextView) fView("tvSub");
        chapterNameView = (TextView) fView("tvChaptName");
        numsView = (TextView) fView("tvNums");
        gridView = (HReaderGridView) fView("gv");
        contentEdit = (EditText) fView("etContent");
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        // A missing chapter id defaults to 0.
        chapterId = getIntent().getIntExtra("chaptId",0);
        chapterName = getIntent().getStringExtra("chaptName");
        titleView.setText("我要报错");
        chapterNameView.setText(chapterName);
        // The order and text of these titles must stay in step with onItemClick, where index 6
        // shows the input box, and with the title-to-type mapping in onClick.
        errorList.add(new ReportError("章节内容空白或缺字"));
        errorList.add(new ReportError("章节重复"));
        errorList.add(new ReportError("章节顺序错乱"));
        errorList.add(new ReportError("缓存失败"));
        errorList.add(new ReportError("内容排版混乱"));
        errorList.add(new ReportError("更新延迟或断更"));
        errorList.add(new ReportError("手动输入"));
        adapter = new ReportErrorAdapter(this, errorList);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitView.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a length of exactly 150 turns the counter red; every other length uses the
                // per38Black colour.
                int len = editable.length();
                if (len == 150){
                    numsView.setTextColor(Color.RED);
                } else {
                    numsView.setTextColor(fColor("per38Black"));
                }
                numsView.setText(len + "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitView.getId()) {
            // Submit needs a chosen type, and the manual type also needs non-empty text.
            if (selectedError == null) {
                showShort("请选择要提交的反馈类型");
                return;
            }
            if (selectedError.title.equals("手动输入") && TextUtils.isEmpty(contentEdit.getText())) {
                showShort("请输入反馈内容");
                return;
            }
            showProgressDialog("加载中...");
            // Each line overwrites type only when its title matches, so titles map to 1 through 6
            // in list order and the manual entry to 0; for example "章节重复" gives 2. A title outside
            // the list would leave -1.
            int type = -1;
            type = selectedError.title.equals("章节内容空白或缺字") ? 1 : type;
            type = selectedError.title.equals("章节重复") ? 2 : type;
            type = selectedError.title.equals("章节顺序错乱") ? 3 : type;
            type = selectedError.title.equals("缓存失败") ? 4 : type;
            type = selectedError.title.equals("内容排版混乱") ? 5 : type;
            type = selectedError.title.equals("更新延迟或断更") ? 6 : type;
            type = selectedError.title.equals("手动输入") ? 0 : type;
            // The manual type sends the typed text as its description.
            UserInfoReporter.reportUserInfo(ReportErrorActivity.this, type, type == 0 ? contentEdit.getText().toString() : selectedError.title, bookId,
                    chapterId, new UserInfoReporter.DoneCallback() {
                        @Override
                        public void onDone() {
                            // The dialog is dismissed only here, and the screen stays open after a
                            // successful report.
                            hideProgressDialog();
                            showShort("提交成功，我们会尽快处理您的问题！");
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Exactly one item ends up selected; the adapter then redraws every row from these flags.
        for (int j = 0; j < errorList.size(); j++) {
            if (i == j) {
                errorList.get(j).isSelect = true;
            } else {
                errorList.get(j).isSelect = false;
            }
        }
        // Position 6 is the manual-entry item, so the text box appears only for it.
        if (i == 6) {
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
        selectedError = errorList.get(i);
        adapter.notifyDataSetChanged();
    }
    /**
     * Casts the caller to QReaderBaseActivity to look up animation ids, so the caller must be one.
     */
    public static void start(Activity context, String bookId,String bookName,int chapterId,String chapterName) {
    	Intent mIntent = new Intent(context, ReportErrorActivity.class);
    	mIntent.putExtra("bookId",bookId);
    	mIntent.putExtra("bookName",bookName);
    	mIntent.putExtra("chaptId",chapterId);
		mIntent.putExtra("chaptName",chapterName);
		context.startActivity(mIntent);
		AnimUtils.overrideTransition(
				context, 
				((QReaderBaseActivity)context).fAnimId("hreader_push_left_in"), 
				((QReaderBaseActivity)context).fAnimId("hreader_push_left_out")
				);
    }
}
