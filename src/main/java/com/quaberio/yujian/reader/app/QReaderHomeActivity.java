/*
 * Main screen with three bottom tabs (shelf, mall, mine) that share one container. A tab click
 * goes through switchTab, which creates each fragment on first use and hands it to switchFragment.
 * switchFragment hides the current fragment and adds or shows the target, so fragments stay alive
 * between switches; switchTab then recolours the tab bar, sets the status bar style and logs a tab
 * event. currentFragment is the state that ties these steps together. The activity also starts
 * location updates on creation, releases them and the APK downloader on destroy, and exits only on
 * a second back press within two seconds.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.home.page.FmBookShelf;
import com.quaberio.yujian.reader.app.home.page.FmMine;
import com.quaberio.yujian.reader.app.home.page.mall.MallFragment;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.dialog.OpenVipDialog;
import com.quaberio.yujian.reader.dialog.RechargeDialog;
import com.quaberio.yujian.reader.lbs.AmapLocationHelper;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.update.ApkDownloader;
import com.quaberio.yujian.reader.widget.FontView;

public class QReaderHomeActivity extends QReaderBaseActivity implements View.OnClickListener{


    private TextView bookShelfText,bookMallText,mineText;
    private ImageView shelfIcon,mallIcon,mineIcon;
    private LinearLayout shelfTab,mallTab,mineTab;
    private FragmentManager fragmentManager;
    private Fragment shelfFragment,mallFragment,mineFragment;
    /**
     * The fragment now in the container. It is null until the first switch, which then adds
     * without hiding anything.
     */
    private Fragment currentFragment;
    private OpenVipDialog popupDialog;
    private RechargeDialog tipDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored from saved state: initViews adds the shelf anew and
        // tracks each tab it adds.
        super.onCreate(null);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(fLayoutId("activity_home"));
        // Views must be bound before initListeners attaches click handlers to them.
        initViews();
        initListeners();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        bookShelfText=fView("tvBookShelf");
        bookMallText=fView("tvBookMall");
        mineText=fView("tvMine");
        shelfIcon=fView("imgShelf");
        mallIcon=fView("imgMall");
        mineIcon=fView("imgMine");
        shelfTab=fView("rlBookShelf");
        mallTab=fView("rlBookMall");
        mineTab=fView("rlMine");

        StatusBarUtils.addStatusBarPadding(fView("ll"));
        fragmentManager=getSupportFragmentManager();
        // Shows the shelf first. Because currentFragment is still null, this adds the fragment
        // without any hide.
        switchTab(0);

        //启动定位
        try {
            // Location starts here and is stopped in onDestroy. A failure to start is only
            // printed, so the screen still opens.
            AmapLocationHelper.getInstance().startLocation(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initListeners() {
        shelfTab.setOnClickListener(this);
        mallTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares the tapped view's id with each tab's id. The mine tab maps to index 3, the
        // value switchTab and updateTabColors use for it.
        if(v.getId()==shelfTab.getId()){
            switchTab(0);
        }
        if(v.getId()==mallTab.getId()){
            switchTab(1);
        }
        if(v.getId()==mineTab.getId()){
            switchTab(3);
        }
    }

    /**
     * Tab indexes are 0 for shelf, 1 for mall and 3 for mine; any other value falls to default and
     * changes nothing. Tapping the tab that is already active returns early, so no transaction,
     * recolouring or event follows.
     */
    public void switchTab(int tab) {
        switch (tab ) {
            case 0:
                if(currentFragment instanceof FmBookShelf){
                    return;
                }
                if(shelfFragment==null){
                    shelfFragment=new FmBookShelf();
                }
                switchFragment(currentFragment,shelfFragment);
                updateTabColors( tab);
                // On API levels above M the status bar colour is reset and setDarkStatusBar gets
                // false. Older levels use the single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    StatusBarUtils.setStatusBarColor(this, 0, 0);
                    StatusBarUtils.setDarkStatusBar(this, false);
                } else {
                    StatusBarUtils.setDarkStatusBar(this);
                }

                EventTracker.trackEvent(this,"bookshelf_at");
                break;
            case 1:
                if(currentFragment instanceof MallFragment){
                    return;
                }
                if(mallFragment==null){
                    mallFragment=new MallFragment();
                }
                switchFragment(currentFragment,mallFragment);
                updateTabColors( tab);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    StatusBarUtils.setStatusBarColor(this, 0, 0);
                    StatusBarUtils.setDarkStatusBar(this, false);
                } else {
                    StatusBarUtils.setDarkStatusBar(this);
                }

                EventTracker.trackEvent(this,"find_at");

                break;
            case 3:
                if(currentFragment instanceof FmMine){
                    return;
                }
                // An existing mine fragment is shown again and then told to refreshData. A new one
                // is only added.
                if(mineFragment==null){
                    mineFragment=new FmMine();
                    switchFragment(currentFragment,mineFragment);
                }else{
                    switchFragment(currentFragment,mineFragment);
                    ((FmMine) mineFragment).refreshData();
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    StatusBarUtils.setStatusBarColor(this, 0, 0);
                    // The mine tab passes true here, where the shelf and mall tabs pass false.
                    StatusBarUtils.setDarkStatusBar(this, true);
                } else {
                    StatusBarUtils.setDarkStatusBar(this);
                }
                updateTabColors( tab);

                EventTracker.trackEvent(this,"wode_at");
                break;
            default:
                break;
        }
    }




    private void switchFragment(Fragment from, Fragment to) {
        // The container is resolved by name, and all three fragments live in this one view.
        int fragRes=ResourceUtils.getResourceId(this,"id","rlReplace");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // First switch: there is nothing to hide, so the fragment is just added and its analytics
        // page started.
        if (currentFragment == null) {
            currentFragment = to;
            transaction.add(fragRes, currentFragment).commit();
            TCAgent.onPageStart(getApplicationContext(), to.toString());
        }else if (currentFragment != to){

            currentFragment = to;
            // A fragment added earlier is only shown again, keeping its views and state. One never
            // added is added on top of the hidden fragment.
            if (!currentFragment.isAdded()) {
                transaction.hide(from).add(fragRes, currentFragment).commit();
            } else {
                transaction.hide(from).show(currentFragment).commit();
            }

            // Ends the analytics page for the outgoing fragment and starts one for the incoming
            // fragment, both named by toString().
            TCAgent.onPageEnd(getApplicationContext(), from.toString());
            TCAgent.onPageStart(getApplicationContext(), to.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Highlights the tab at the given index with the primary colour and its _s icon, and sets the
     * others to bottomUnSel with plain icons. It uses the same 0, 1, 3 indexes.
     */
    private void updateTabColors(int tab){
        if(tab==0){
            bookShelfText.setTextColor(fColor("primary"));
            bookMallText.setTextColor(fColor("bottomUnSel"));
            mineText.setTextColor(fColor("bottomUnSel"));
            shelfIcon.setImageResource(fDrawableId("icon_shelf_s"));
            mallIcon.setImageResource(fDrawableId("icon_mall"));
            mineIcon.setImageResource(fDrawableId("icon_mine"));
        }
        if(tab==1){
            bookShelfText.setTextColor(fColor("bottomUnSel"));
            bookMallText.setTextColor(fColor("primary"));
            mineText.setTextColor(fColor("bottomUnSel"));
            shelfIcon.setImageResource(fDrawableId("icon_shelf"));
            mallIcon.setImageResource(fDrawableId("icon_mall_s"));
            mineIcon.setImageResource(fDrawableId("icon_mine"));
        }
        if(tab==3){
            bookShelfText.setTextColor(fColor("bottomUnSel"));
            bookMallText.setTextColor(fColor("bottomUnSel"));
            mineText.setTextColor(fColor("primary"));
            shelfIcon.setImageResource(fDrawableId("icon_shelf"));
            mallIcon.setImageResource(fDrawableId("icon_mall"));
            mineIcon.setImageResource(fDrawableId("icon_mine_s"));
        }
    }

    private void setViewTopMargin(FontView view, int top){
        // Casts to RelativeLayout params, so the view must sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        layoutParams.setMargins(0, top, 0, 0);
        view.setLayoutParams(layoutParams);
    }



    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    public long lastBackPressTime=0;

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void handleBackPress() {
        long now = System.currentTimeMillis();
        long deltaMillis = now - lastBackPressTime;
        // Exits only when this press comes within 2000 ms of the last hinted press. A press at
        // 10,000 ms stores that time. A second press at 11,500 ms (delta 1,500) finishes. A second
        // press at 12,500 ms (delta 2,500) instead shows the hint again and restarts the window.
        if(deltaMillis<=2000){
            finish();
        }else{
            lastBackPressTime=now;
            showShort("再按一次退出");
        }
    }



    @Override
    public void finish() {
        // The base finish still applies the push-right exit transition.
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the downloader and stops the location updates started in initViews.
        ApkDownloader.release();

        AmapLocationHelper.getInstance().destroy();
    }

    public static void startHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, QReaderHomeActivity.class);
        activity.startActivity(intent);
        // Applies the push-left transition on the activity that launched the home screen.
        AnimUtils.setActivityTransition(activity, ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResourceUtils.getResourceId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
    }



    public void showPopupDialog(){
        // Created once and then reused, anchored on the ll root view.
        if(popupDialog==null){
            popupDialog=new OpenVipDialog(this);
        }
        popupDialog.show(fView("ll"));
    }

    public void dismissPopupDialog(){
        // Dismisses only when a dialog exists and is showing, so calling it with nothing shown
        // does nothing.
        if(popupDialog!=null&&popupDialog.isShowing()){
            popupDialog.dismiss();
        }
    }

    public void showTipDialog(){
        // Same create-once-and-reuse pattern as the popup dialog, also anchored on ll.
        if(tipDialog==null){
            tipDialog=new RechargeDialog(this);
        }
        tipDialog.show(fView("ll"));
    }

    public void dismissTipDialog(){
        if(tipDialog!=null&&tipDialog.isShowing()){
            tipDialog.dismiss();
        }
    }

}
