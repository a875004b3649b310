/*
 * Full-screen popup for buying a VIP membership. The constructor inflates the layout, finds the
 * views and attaches an adapter over a product list that the dialog mutates in place. show() makes
 * sure a current user exists, fetching and saving one if needed, loads products once, and displays
 * the popup at the bottom. Tapping a product moves selectedIndex together with its isSelect flag,
 * the two payment rows check one radio each, and the open row calls pay(). pay() requests an order
 * through PayHelper, then launches either the WeChat or the Alipay flow. The context is cast to
 * Activity and QReaderBaseActivity throughout, so it must be both.
 */
package com.quaberio.yujian.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.BasePopupWindow;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.UserRepository;
import com.quaberio.yujian.reader.app.home.page.rechargehelp.ChargeHelpActivity;
import com.quaberio.yujian.reader.bean.OpenVipProduct;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

public class OpenVipDialog extends BasePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View dismissView;
    private HReaderGridView gridView;
    private LinearLayout alipayLayout, wechatLayout, openLayout;
    private RadioButton alipayRadio, wechatRadio;
    private FontView helpView;
    private OpenVipAdapter adapter;
    /**
     * Shared by reference with the adapter and only ever cleared and refilled, never replaced, so
     * the adapter always sees the current products.
     */
    private ArrayList<OpenVipProduct> products = new ArrayList<OpenVipProduct>();
    /**
     * Index of the highlighted product; kept in step with that product's isSelect flag, and pay()
     * uses it to choose the product id.
     */
    private int selectedIndex = 0;

    /**
     * Passed through unchanged to requestPayOrder; it is null when the one-argument constructor is
     * used.
     */
    private String payExtra;

    public OpenVipDialog(Context ctx) {
        this(ctx, null);
    }

    /**
     * Size and background are set before setContentLayout, and the layout must be set before
     * initViews because findViewByName searches the inflated content. 0x66000000 is ARGB black
     * with partial alpha, which dims the screen behind the content.
     */
    public OpenVipDialog(Context ctx, String ex) {
        super(ctx);
        payExtra = ex;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
        background = new ColorDrawable(0x66000000);
        int res = ResourceUtils.getResourceId(ctx, "layout", "pop_open_vip");
        setContentLayout(res);
        initViews();
        bindListeners();
    }

    public void initViews() {
        dismissView = findViewByName("viewDismiss");
        gridView = (HReaderGridView) findViewByName("gv");
        alipayLayout = (LinearLayout) findViewByName("llZfb");
        wechatLayout = (LinearLayout) findViewByName("llWx");
        openLayout = (LinearLayout) findViewByName("llOpen");
        alipayRadio = (RadioButton) findViewByName("rbZfb");
        wechatRadio = (RadioButton) findViewByName("rbWx");
        helpView = (FontView) findViewByName("fvHelp");
        adapter = new OpenVipAdapter(context, products);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void bindListeners() {
        dismissView.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        helpView.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, not else-ifs; they still act as a dispatch because each
        // view has its own id.
        if (v.getId() == dismissView.getId()) {
            dismiss();
        }
        if (v.getId() == helpView.getId()) {
            ChargeHelpActivity.launch((Activity) context, 1);
        }
        if (v.getId() == alipayLayout.getId()) {
            // Both radios are set explicitly on each tap, so after any tap exactly one payment
            // method is checked.
            alipayRadio.setChecked(true);
            wechatRadio.setChecked(false);
        }
        if (v.getId() == wechatLayout.getId()) {
            alipayRadio.setChecked(false);
            wechatRadio.setChecked(true);
        }
        if (v.getId() == openLayout.getId()) {
            // With no stored user, the profile is fetched first, then saved to the database and
            // preferences before paying. If the fetch yields null, the tap does nothing.
            if(UserDao.getCurrentUser() == null){
                UserRepository.fetchUserInfo((Activity) context, new UserRepository.UserInfoCallback() {
                    @Override
                    public void onResult(QReaderUserInfo info) {
                        if(info != null){
                            UserDao.saveUser(info);
                            AppPreferences.setUserInfo(info);
                            pay();
                        }
                    }
                });
            }else{
                pay();
            }

        }
    }

    private void pay(){
        // Before the product list has loaded, tapping open is silently ignored.
        if (products.size() == 0) {
            return;
        }
        final String payType;
        // Any state other than Alipay checked, including neither radio checked, falls through to
        // WeChat.
        if (alipayRadio.isChecked()) {//支付宝支付
            payType = "aliwap";
        } else {//微信支付
            payType = "wechat";
        }
        // The product id is read before the request starts, so a later selection change does not
        // affect this order.
        String id = products.get(selectedIndex).id;
        ((QReaderBaseActivity) context).showProgressDialog("加载中...");
        PayHelper.requestPayOrder(context, payType, 2, id, payExtra, new PayHelper.OrderCallback() {
            @Override
            public void onOrderString(final String orderInfo) {
                ((QReaderBaseActivity) context).hideProgressDialog();
                try {
                    // An empty or null order string is shown as a payment failure, and the dialog
                    // stays open.
                    if(TextUtils.isEmpty(orderInfo)) {
                        DialogUtils.showToast((Activity) context, "支付失败！", Toast.LENGTH_LONG);
                        return ;
                    } else {
                        if(payType.equals("wechat")) {
                            // The WeChat branch has no result callback here, so the dialog is
                            // neither dismissed nor updated from this path.
                            PayHelper.launchWechatPay(context, orderInfo);
                        } else {
                            ((QReaderBaseActivity) context).showProgressDialog("创建订单中...");
                            // A second progress dialog covers the Alipay flow and is hidden only
                            // when its result arrives.
                            PayHelper.launchAliPay(context, orderInfo, new PayHelper.PayResultCallback() {
                                @Override
                                public void onPayResult(final String resultStatus) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((QReaderBaseActivity) context).hideProgressDialog();
                                            // resultStatus 为“9000”代表支付成功
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                DialogUtils.showToast((Activity) context, "支付成功", Toast.LENGTH_LONG);
                                                // After success, a broadcast whose action is the
                                                // package name plus "BalanceBoradCastReceiver" is
                                                // sent so that listeners can refresh.
                                                context.sendBroadcast(new Intent(context.getPackageName() + "BalanceBoradCastReceiver"));
                                            } else if(TextUtils.equals(resultStatus, "8000")) {
                                                DialogUtils.showToast((Activity) context, "支付结果确认中", Toast.LENGTH_LONG);
                                            } else if(TextUtils.equals(resultStatus, "6001")) {
                                                DialogUtils.showToast((Activity) context, "支付取消！", Toast.LENGTH_LONG);
                                            } else {
                                                DialogUtils.showToast((Activity) context, "支付失败！", Toast.LENGTH_LONG);
                                            }
                                            // The popup is dismissed after every Alipay result,
                                            // whether it succeeded, is pending, was cancelled or
                                            // failed.
                                            dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Re-tapping the current item returns early. Otherwise the old flag is cleared before the
        // index moves, so only one product is ever marked selected.
        if (position == selectedIndex) {
            return;
        }
        products.get(selectedIndex).isSelect = false;
        selectedIndex = position;
        products.get(selectedIndex).isSelect = true;
        adapter.notifyDataSetChanged();
    }

    public void loadProducts() {
        // The first load is asynchronous. Later calls skip the network and only reset the
        // highlight to the first product.
        if (products.size() == 0) {
            ((QReaderBaseActivity) context).showProgressDialog("加载中...");
            PayHelper.fetchVipProducts(context, new PayHelper.VipListCallback() {
                @Override
                public void onVipProducts(ArrayList<OpenVipProduct> productsData) {
                    ((QReaderBaseActivity) context).hideProgressDialog();
                    // A null or empty response leaves the list empty, so the next show() tries the
                    // fetch again.
                    if (productsData != null && productsData.size() > 0) {
                        products.clear();
                        products.addAll(productsData);
                        // selectedIndex is still 0 here, because items cannot be tapped while the
                        // list is empty, so the first product becomes highlighted.
                        products.get(selectedIndex).isSelect = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // Example: with item 2 selected, its flag is cleared, the index becomes 0, and product
            // 0 is flagged and redrawn.
            products.get(selectedIndex).isSelect = false;
            selectedIndex = 0;
            products.get(selectedIndex).isSelect = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The popup is shown at once; user fetching and product loading finish asynchronously and fill
     * the grid afterwards. Products are loaded even when the user fetch returns null.
     */
    public void show(View view) {
        if(UserDao.getCurrentUser() == null){
            UserRepository.fetchUserInfo((Activity) context, new UserRepository.UserInfoCallback() {
                @Override
                public void onResult(QReaderUserInfo info) {
                    if(info != null){
                        UserDao.saveUser(info);
                        AppPreferences.setUserInfo(info);
                    }
                    if (products == null || products.size() == 0) {
                        loadProducts();
                    }
                }
            });
        }else{
            if (products == null || products.size() == 0) {
                loadProducts();
            }
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

}
