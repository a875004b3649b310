/*
 * Shared base for the app's activities. It resolves views and resources by their string names
 * through ResourceUtils, and reports each page's start and end to TCAgent in onResume and onPause.
 * Each time the activity resumes it also reapplies the stored night-mode overlay and screen
 * brightness. The night overlay is one TextView that showNightWindow adds to the WindowManager and
 * showDayWindow removes, with both methods sharing mNightView and mWindowManager. The class also
 * offers one tracked progress dialog, a two-button prompt that the chapter-error helpers build on,
 * QQ customer-service launching from cached contact lists, and book-detail navigation with event
 * tracking.
 */
package com.quaberio.yujian.reader.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.bean.KFData;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QiuShuData;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.BrightnessUtil;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;

import java.util.ArrayList;

public abstract class QReaderBaseActivity extends FragmentActivity{


    private Handler mHandler;
    private Dialog mProgressDialog = null;
    private long mClickCount = 0L;

    /**
     * The found view is cast to whatever type the caller assigns it to. The cast is unchecked, so
     * a mismatched type fails with ClassCastException where the result is assigned, not inside
     * this method.
     */
    public <T extends View> T f(int id) {
        return (T) findViewById(id);
    }
    /**
     * The f-prefixed helpers look up resource ids by name and type through ResourceUtils, so
     * layouts, strings, colours and drawables are referenced by string rather than generated R
     * constants. The variants without Id in their names then resolve the value itself.
     */
    public int fID(String idName) {
        return ResourceUtils.getResourceId(this,"id",idName);
    }

    public <T extends View> T fView(String idName) {
        return (T) findViewById(ResourceUtils.getResourceId(this,"id",idName));
    }

    public int fLayoutId(String strName) {
        return ResourceUtils.getResourceId(this,"layout",strName);
    }

    public String fString(String strName){
        return ResourceUtils.getString2(ResourceUtils.getResourceId(this,"string",strName));
    }
    public int fStringId(String strName){
        return ResourceUtils.getResourceId(this,"string",strName);
    }
    public int fColor(String strName){
        return ResourceUtils.getColor2(ResourceUtils.getResourceId(this,"color",strName));
    }
    public int fColorId(String strName){
        return ResourceUtils.getResourceId(this,"color",strName);
    }
    public int fAnimId(String strName){
        return ResourceUtils.getResourceId(this,"anim",strName);
    }

    /**
     * Resolves the dimen id by name, then returns it converted by getDimensionInDp.
     */
    public int fDimen(String strName){
        return ResourceUtils.getDimensionInDp(ResourceUtils.getResourceId(this,"dimen",strName));
    }

    public int fDimenId(String strName){
        return ResourceUtils.getResourceId(this,"dimen",strName);
    }

    public int fDrawableId(String strName){
        return ResourceUtils.getResourceId(this,"drawable",strName);
    }


    protected void e(String tag, String message) {
        LogUtils.logError(tag, message);
    }
    /**
     * Logs under the fixed tag "Fragment" when the caller gives no tag.
     */
    protected void e(String message) {
        LogUtils.logError("Fragment", message);
    }

    /**
     * 状态栏颜色设置
     *
     * @param color
     */
    protected void setBarColorWithoutMargin(int color) {
        StatusBarUtils.setStatusBarColor(this, color, 0);
    }

    /**
     * Adds the status bar margin to headTopBar before colouring the bar, whereas
     * setBarColorWithoutMargin only sets the colour.
     */
    protected void setBarColorWithMargin(int color, View headTopBar) {
        StatusBarUtils.addStatusBarMargin(headTopBar);
        StatusBarUtils.setStatusBarColor(this, color, 0);
    }



    /**
     * Converts the text with toString, so text must not be null.
     */
    public void showShort(CharSequence text){
        DialogUtils.showToast(this,text.toString(),Toast.LENGTH_SHORT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logError("lifecycleTest","onResume");
        try {
            // The page name is the runtime subclass's simple name, the same name onPause passes to
            // onPageEnd, so each subclass is reported as its own page. Failures are only printed,
            // so analytics cannot break resuming.
            String name = this.getClass().getSimpleName();
            LogUtils.logError("lifecycleTest", "onresume name---" + name);
            TCAgent.onPageStart(this, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reapplied on every resume so that a mode changed on another screen takes effect here.
        // showNightWindow removes any existing overlay first, so repeated resumes do not stack
        // layers.
        if(AppPreferences.isNightMode()){
            showNightWindow();
        }else {
            showDayWindow();
        }

        // The preference picks the value: -1 when following the setting, otherwise the stored
        // level read with the application context.
        if(AppPreferences.isFollowSettingLight()){
            BrightnessUtil.setBrightness(this,-1);
        }else{
            BrightnessUtil.setBrightness(this,AppPreferences.getScreenLight(getApplicationContext()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.logError("lifecycleTest","onPause");
        try {
            String name = this.getClass().getSimpleName();
            LogUtils.logError("lifecycleTest", "pause name---" + name);
            // Ends the page opened in onResume, under the same class simple name.
            TCAgent.onPageEnd(getApplicationContext(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logError("lifecycleTest","onStop");
        String name = this.getClass().getSimpleName();
        LogUtils.logError("lifecycleTest", "onStop name---" + name);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logError("lifecycleTest","onDestroy");
        // The night overlay sits in this activity's window; it goes with it.
        showDayWindow();
    }

    /**
     * 显示加载进度框
     */
    public void showProgressDialog(final String tip) {
        // Posted to the UI thread so that callers on worker threads can use it. Inside the
        // runnable, hideProgressDialog runs at once because runOnUiThread does not defer when
        // already on the UI thread. The previous dialog is therefore dismissed before
        // mProgressDialog is overwritten, and only one dialog is tracked at a time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgressDialog();
                    mProgressDialog = DialogUtils.showProgressDialog(QReaderBaseActivity.this, tip, false, null);
                    // The dialog is not shown once the activity is finishing.
                    if (mProgressDialog != null && QReaderBaseActivity.this != null && !QReaderBaseActivity.this.isFinishing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is cleared only after a showing dialog is dismissed. A dialog that
                    // exists but is not showing stays referenced until the next showProgressDialog
                    // replaces it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 弹出客服dialog
     */
    public void showKfDialog(String from) {

        // The contact list is the JSON cached under "kfData". Malformed JSON is printed and then
        // treated like a missing entry.
        String kfData = PrefUtils.getString("kfData", "");
        KFData contacts = null;
        if (!TextUtils.isEmpty(kfData)) {
            try {
                contacts = new Gson().fromJson(kfData, KFData.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // The fallback is a one-entry list holding the bundled hreader_kfqq string.
        if (contacts == null) {
            contacts = new KFData();
            ArrayList<String> strings = new ArrayList<>();
            strings.add(fString("hreader_kfqq"));
            contacts.QQ = strings;
        }

        if (contacts.QQ != null && contacts.QQ.size() > 0) {
            // Picks a contact by the current time modulo the list size, spreading users over the
            // numbers. With three numbers and currentTimeMillis() of 1000, 1000 % 3 = 1 selects
            // the second entry.
            int nodeIndex = (int) (System.currentTimeMillis() % contacts.QQ.size());
            try{
                DeviceInfo.openQqChat(this,contacts.QQ.get(nodeIndex));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        } else {
            try{
                // Reached when the parsed JSON had a null or empty QQ list; uses the bundled
                // number instead.
                DeviceInfo.openQqChat(this,fString("hreader_kfqq"));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * 弹出QS的客服dialog
     */
    public void showQsDialog(String from) {

        // Same flow as showKfDialog, but the list comes from the JSON cached under "qsData",
        // parsed into QiuShuData.
        String kfData = PrefUtils.getString("qsData", "");
        QiuShuData contacts = null;
        if (!TextUtils.isEmpty(kfData)) {
            try {
                contacts = new Gson().fromJson(kfData, QiuShuData.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (contacts == null) {
            contacts = new QiuShuData();
            ArrayList<String> strings = new ArrayList<>();
            strings.add(fString("hreader_kfqq"));
            contacts.QQ = strings;
        }

        if (contacts.QQ != null && contacts.QQ.size() > 0) {
            int nodeIndex = (int) (System.currentTimeMillis() % contacts.QQ.size());
            try{
                DeviceInfo.openQqChat(this,contacts.QQ.get(nodeIndex));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        } else {
            try{
                DeviceInfo.openQqChat(this,fString("hreader_kfqq"));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * The overlay view is created lazily and reused across night-mode toggles. mWindowManager is
     * set only after showNightWindow has run, so showDayWindow does nothing before that.
     */
    private TextView mNightView = null;
    private WindowManager mWindowManager = null;

    public void showNightWindow(){
        // Removes any current overlay first, so the same view is never added to the window manager
        // twice.
        showDayWindow();
        if(mNightView==null) {
            mNightView = new TextView(this);
            // ARGB with alpha 0xaa (170 of 255), giving a mostly opaque black dimming layer.
            mNightView.setBackgroundColor(0xaa000000);
        }
        // Full-screen, semi-transparent black layer. NOT_FOCUSABLE and NOT_TOUCHABLE let input
        // pass through to the content beneath.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Anchored at the bottom of the screen and raised 10 px by y.
        wlp.gravity = Gravity.BOTTOM;
        wlp.y = 10;
        try {
            if(mWindowManager!=null) {
                mWindowManager.addView(mNightView, wlp);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void showDayWindow(){
        try {
            if (mWindowManager != null) {
                // removeView throws when the overlay is not attached, either in day mode or after
                // an earlier removal. The catch lets this be called repeatedly, which onResume and
                // showNightWindow rely on.
                mWindowManager.removeView(mNightView);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 弹出通用提示框
     * @param content
     * @param canAbort
     */
    public void showWxtsDialog(String content, boolean canAbort, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener){
        // Supplies the default confirm and cancel labels. Passing an empty label to the longer
        // overload hides that button.
        showWxtsDialog(content,canAbort,"确定","取消",confirmListener,cancelListener);
    }

    public void showWxtsDialog(String content, boolean canAbort,String confirmStr,String cancelStr, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener){

        View view = View.inflate(this,fLayoutId("hreader_dialog_wxts"),null);
        TextView tvMsgContent = (TextView) view.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_tv_show_msg"));
        tvMsgContent.setText(content);
        Button btnConfirm = (Button)view.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_btn_confirm"));
        // A null or empty label hides the button with GONE instead of setting its text.
        if(!TextUtils.isEmpty(confirmStr)){
            btnConfirm.setText(confirmStr);
        }else{
            btnConfirm.setVisibility(View.GONE);
        }

        Button btnCancel = (Button)view.findViewById(ResourceUtils.getResourceId(getApplicationContext(), "id", "hreader_btn_cancel"));
        if(!TextUtils.isEmpty(cancelStr)){
            btnCancel.setText(cancelStr);
        }else{
            btnCancel.setVisibility(View.GONE);
        }

        // canAbort is passed straight to DialogUtils. The buttons are wired only after the dialog
        // exists, because their handlers need it in order to dismiss it.
        final Dialog dialog = DialogUtils.showCustomDialog(this,view,canAbort,null);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first. The dialog then closes only if it is still
                // showing, so a listener that already dismissed it does not trigger a second
                // dismiss.
                if(confirmListener!=null){
                    confirmListener.onClick(v);
                }
                if(dialog != null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener!=null){
                    cancelListener.onClick(v);
                }
                if(dialog != null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });

        // Shown only after both buttons are wired.
        dialog.show();

    }

    /**
     * 调用客服
     */
    public void talkKF() {

        // Same contact lookup as showQsDialog: reads "qsData", falls back to hreader_kfqq, and
        // picks an entry by time modulo list size.
        String kfData = PrefUtils.getString("qsData", "");
        QiuShuData contacts = null;
        if (!TextUtils.isEmpty(kfData)) {
            try {
                contacts = new Gson().fromJson(kfData, QiuShuData.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (contacts == null) {
            contacts = new QiuShuData();
            ArrayList<String> strings = new ArrayList<>();
            strings.add(fString("hreader_kfqq"));
            contacts.QQ = strings;
        }

        if (contacts.QQ != null && contacts.QQ.size() > 0) {
            int nodeIndex = (int) (System.currentTimeMillis() % contacts.QQ.size());
            try{
                DeviceInfo.openQqChat(this,contacts.QQ.get(nodeIndex));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        } else {
            try{
                DeviceInfo.openQqChat(this,fString("hreader_kfqq"));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }


    public void noChaptError(){
        // Both buttons close the activity; the first one opens customer service before finishing.
        showWxtsDialog("章节找不到啦", true, "联系客服", "看其他书", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkKF();
                   QReaderBaseActivity.this.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QReaderBaseActivity.this.finish();
            }
        });
    }


    public void noChaptAgain(){

        // Here the confirm slot is labelled as cancel and has no listener, so it only dismisses
        // the dialog. The cancel slot opens customer service. Neither button finishes the
        // activity.
        showWxtsDialog("图书位置已变更，请联系客服", true, "取消", "联系客服", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkKF();
            }
        });

    }



    @Override
    public void finish() {
        super.finish();

        // Sets the push-right exit transition right after finishing. Subclasses that call
        // super.finish(), such as the home activity, get this transition as well.
        AnimUtils.setActivityTransition(this, ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResourceId(getApplicationContext(), "anim", "hreader_push_right_out"));
    }


    /**
     * 统计书籍进行页面跳转
     * @param btId
     * @param btName
     */
    public void jumpBookInfo(String btId,String btName){
        // Each overload logs a search_open_bookinfo event with the book's id and name, then opens
        // BookInfoActivity with the id as a string.
        EventTracker.trackEventWithBook(this, "search_open_bookinfo", btId, btName);
        BookInfoActivity.starActivity(this,btId,btName);
    }

    public void jumpBookInfo(int btId,String btName){
        // The int id becomes a string by concatenation, so 42 becomes "42".
        EventTracker.trackEventWithBook(this, "search_open_bookinfo", ""+btId, btName);
        BookInfoActivity.starActivity(this,""+btId,btName);
    }

    public void jumpBookInfo(MallSectionBook book){
        EventTracker.trackEventWithBook(this, "search_open_bookinfo", book.id, book.book_name);
        // Opens with book.title as the display name, while the event records book.book_name.
        BookInfoActivity.starActivity(this,book.id+"",book.title);
    }

    public void jumpBookInfo(QReaderBookInfo book){
        EventTracker.trackEventWithBook(this, "search_open_bookinfo", book.mBookId, book.mBookName);
        BookInfoActivity.starActivity(this,""+book.mBookId,book.mBookName);
    }

}
