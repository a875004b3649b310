/*
 * Runs a top-up purchase in a bottom popup. It lists recharge products, lets the user pick one and
 * choose Alipay or WeChat, then orders and pays through PayHelper. show makes sure a user record
 * is cached and products are loaded, and loadProducts fills or resets products and selectedIndex.
 * onItemClick moves the isSelect flag, and the buy area leads to submitPayment. submitPayment gets
 * an order string from the server, then either launches WeChat or runs Alipay and reports the
 * status by toast. Progress dialogs assume the context is a QReaderBaseActivity.
 */
package com.quaberio.yujian.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.BasePopupWindow;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.UserRepository;
import com.quaberio.yujian.reader.app.home.page.rechargehelp.ChargeHelpActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.bean.RechargeProduct;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderListView;

import java.util.ArrayList;

public class RechargeDialog extends BasePopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{
	private View dismissView;
	private HReaderListView productList;
	private LinearLayout zfbLayout;
	private LinearLayout wxLayout;
	private LinearLayout openLayout;
	private RadioButton zfbRadio;
	private RadioButton wxRadio;
	private FontView helpView;
	private RechargeAdapter productAdapter;
	/**
	 * This list is owned here and shared with RechargeAdapter. It is refilled in place with clear
	 * and addAll, so the adapter keeps holding the same list object.
	 */
	private ArrayList<RechargeProduct> products = new ArrayList<RechargeProduct>();
	/**
	 * Index into products of the chosen item. Once products are loaded, the item at this index
	 * carries isSelect true.
	 */
	private int selectedIndex = 0;
	/**
	 * This may be null; then no book_id goes with the order.
	 */
	private String bookId;
	
	public RechargeDialog(Context context,String bookId) {
		super(context);
		this.bookId = bookId;
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.MATCH_PARENT;
		background = new ColorDrawable(0x66000000);
		setContentLayout(ResourceUtils.getResourceId(context, "layout", "pop_recharge"));
		initViews();
		bindListeners();
	}
	
	/**
	 * Builds a recharge that is not tied to a book.
	 */
	public RechargeDialog(Context context) {
		this(context,null);
	}
	
	public void initViews(){
		dismissView=findViewByName("viewDismiss");
		productList=(HReaderListView)findViewByName("lv");
		zfbLayout=(LinearLayout)findViewByName("llZfb");
		wxLayout = (LinearLayout)findViewByName("llWx");
		openLayout=(LinearLayout)findViewByName("llOpen");
		zfbRadio = (RadioButton)findViewByName("rbZfb");
		wxRadio = (RadioButton)findViewByName("rbWx");
		helpView=(FontView)findViewByName("fvHelp");
		
		// The adapter starts on the empty list; rows appear after loadProducts fills it.
		productAdapter=new RechargeAdapter(context,products);
		productList.setAdapter(productAdapter);
		productAdapter.notifyDataSetChanged();
	}
	
	public void bindListeners(){
		dismissView.setOnClickListener(this);
		zfbLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		helpView.setOnClickListener(this);
		productList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// These are independent checks, so only the branch whose view id matches the tapped view
		// acts.
		if (v.getId() == dismissView.getId()) {
			dismiss();
		}
		if(v.getId() == helpView.getId()){
			ChargeHelpActivity.launch((Activity) context, 0);
		}
		// Each row sets both radio buttons by hand, so tapping either row behaves like a radio
		// group. submitPayment reads only zfbRadio.
		if(v.getId() == zfbLayout.getId()){
			zfbRadio.setChecked(true);
			wxRadio.setChecked(false);
		}
		if(v.getId() == wxLayout.getId()){
			zfbRadio.setChecked(false);
			wxRadio.setChecked(true);
		}
		// Payment needs a cached user. When none exists, one is fetched and saved first, and
		// submitPayment runs only if the fetch returns a user.
		if(v.getId() == openLayout.getId()){
            if(UserDao.getUserInfo() == null){
                UserRepository.fetchUserInfo((Activity) context, new UserRepository.UserInfoCallback() {
                    @Override
                    public void onResult(QReaderUserInfo info) {
                        if(info != null) {
                            UserDao.saveUserInfo(info);
                            AppPreferences.setUserInfo(info);
                            submitPayment();
                        }
                    }
                });
            }else {
                submitPayment();
            }
		}
	}
	
	/**
	 * Does nothing when the product list is empty. The pay type is "aliwap" when zfbRadio is
	 * checked and "wechat" otherwise, and business is fixed at 1. The progress dialog opened here
	 * is hidden as soon as the order callback arrives, whatever the result.
	 */
	private void submitPayment(){
        if(products.size() == 0){
            return;
        }
		final String payType = zfbRadio.isChecked()?"aliwap":"wechat";
		String productId = products.get(selectedIndex).id;
		((QReaderBaseActivity)context).showProgressDialog("加载中...");
		PayHelper.requestPayOrder(context,payType,1,productId,bookId,new PayHelper.OrderCallback() {
            @Override
            public void onOrderString(final String orderString) {
                ((QReaderBaseActivity) context).hideProgressDialog();
                try {
                    if (TextUtils.isEmpty(orderString)) {
                        DialogUtils.showToast((Activity) context, "支付失败！", Toast.LENGTH_LONG);
                    } else {
                        // WeChat gets the order string as JSON, and the popup stays open. The
                        // Alipay path shows a second progress dialog until a status comes back.
                        if (payType.equals("wechat")) {
                            PayHelper.launchWechatPay(context,orderString);
                        }else {
                            ((QReaderBaseActivity) context).showProgressDialog("创建订单中...");
                            PayHelper.launchAliPay(context,orderString,new PayHelper.PayResultCallback() {
                                @Override
                                public void onPayResult(final String resultStatus) {
                                    // The status arrives on the worker thread started by
                                    // launchAliPay, so the toasts, the broadcast and dismiss are
                                    // moved to the UI thread.
                                    Activity act = (Activity)context;
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((QReaderBaseActivity) context).hideProgressDialog();
                                            // Only "9000" counts as success and sends a broadcast
                                            // whose action is the package name plus
                                            // BalanceBoradCastReceiver. Every Alipay outcome ends
                                            // with dismiss.
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                DialogUtils.showToast((Activity) context, "支付成功", Toast.LENGTH_LONG);
                                                context.sendBroadcast(new Intent(
                                                        context.getPackageName()
                                                                + "BalanceBoradCastReceiver"));
                                            } else {
                                                // "8000": the payment result is still being confirmed
                                                if (TextUtils.equals(resultStatus, "8000")) {
                                                    DialogUtils.showToast((Activity) context, "支付结果确认中", Toast.LENGTH_LONG);
                                                } else {
                                                    // "6001": cancelled; any other value counts as failure
                                                    if (TextUtils.equals(resultStatus, "6001")) {
                                                        DialogUtils.showToast((Activity) context, "支付取消！", Toast.LENGTH_LONG);
                                                    } else {
                                                        DialogUtils.showToast((Activity) context, "支付失败！", Toast.LENGTH_LONG);
                                                    }
                                                }
                                            }
                                            dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the already selected row is ignored. Otherwise the flag moves to position:
		// choosing row 2 while row 0 is selected clears row 0, marks row 2 and redraws.
		if(position == selectedIndex){
			return;
		}
		
		RechargeProduct selectProduct = products.get(selectedIndex);
		selectProduct.isSelect = false;
		selectedIndex = position;
		selectProduct = products.get(selectedIndex);
		selectProduct.isSelect = true;
		productAdapter.notifyDataSetChanged();
	}
	
	/**
	 * With no products cached, it fetches them and, on a non-empty reply, replaces the list and
	 * marks the item at selectedIndex. An empty or failed reply only hides the progress dialog.
	 * With products already loaded, it resets the choice to the first item.
	 */
	public void loadProducts(){
		if(products.size() == 0){
			((QReaderBaseActivity)context).showProgressDialog("加载中...");
			PayHelper.fetchRechargeProducts(context,new PayHelper.RechargeListCallback() {
				@Override
				public void onRechargeProducts(ArrayList<RechargeProduct> productList) {
					((QReaderBaseActivity)context).hideProgressDialog();
					if(productList != null && productList.size() > 0){
						products.clear();
						products.addAll(productList);
						// On a first load selectedIndex is still 0, because onItemClick can only
						// change it once rows exist.
						products.get(selectedIndex).isSelect = true;
						productAdapter.notifyDataSetChanged();
					}
				}
			});
		}else{
			products.get(selectedIndex).isSelect = false;
			selectedIndex = 0;
			products.get(selectedIndex).isSelect = true;
			productAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The popup appears at once, while the user fetch and the product load finish asynchronously
	 * and fill the list later. Products load whether or not the user fetch returns a user.
	 */
	public void show(View view) {
		if(UserDao.getUserInfo() == null){
			UserRepository.fetchUserInfo((Activity) context, new UserRepository.UserInfoCallback() {
				@Override
				public void onResult(QReaderUserInfo info) {
					if(info != null) {
						UserDao.saveUserInfo(info);
						AppPreferences.setUserInfo(info);
					}
					if(products == null || products.size() == 0){
						loadProducts();
					}
				}
			});
		}else{
			if(products == null || products.size() == 0){
				loadProducts();
			}
		}
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
