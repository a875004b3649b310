/*
 * Sells a run of chapters in one purchase from a bottom popup. The user picks a batch size, the
 * server quotes a price for those chapters, and tapping the buy area either buys them or asks the
 * host to top up. The constructor inflates the layout, initViews reads the cached balance and
 * requests a one-chapter quote, and bindListeners wires the clicks. collectChapterIds rebuilds the
 * shared chapterIds string and always calls requestPrice afterwards, so each change of batch size
 * also asks for a new quote. Results leave this dialog only as broadcasts to the host.
 */
package com.quaberio.yujian.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaberio.yujian.R;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.BasePopupWindow;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.ChapterPaySize;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class ChapterBuyDialog extends BasePopupWindow implements View.OnClickListener {
	private View dismissView;
	private RadioGroup payModeGroup;
	private TextView balanceText;
	private TextView discountText;
	private TextView priceText;
	private LinearLayout buyLayout;
	private TextView originalPriceText;
	/**
	 * The balance comes from the cached user record when the dialog is built, and price from the
	 * latest quote. Both start at 0, and onClick compares them to choose between buying and
	 * topping up.
	 */
	private double balance;
	private double price;
	/**
	 * This is a 1-based chapter position, because collectChapterIds starts reading the list at
	 * index startIndex - 1.
	 */
	private int startIndex;
	private QReaderChapListInfo chapterList;
	private String bookId;
	
	/**
	 * initViews must run after setContentLayout, because it looks views up by name in that layout.
	 * It must also run before bindListeners, which uses the views it finds.
	 */
	public ChapterBuyDialog(Context context,int startIndex,QReaderChapListInfo chapterList,String bookId) {
		super(context);
		this.startIndex = startIndex;
		this.chapterList = chapterList;
		this.bookId = bookId;
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.MATCH_PARENT;
		background = new ColorDrawable(0x66000000);
		setContentLayout(ResourceUtils.getResourceId(context, "layout", "pop_select_chapter"));
		initViews();
		bindListeners();
	}
	
	/**
	 * Holds comma-separated chapter ids, each followed by a comma, so two ids give "a,b,". The
	 * price query, the purchase and the top-up broadcast all send this string.
	 */
	String chapterIds = "";
	public void initViews(){
		dismissView=findViewByName("viewDismiss");
		payModeGroup=(RadioGroup)findViewByName("read_setting_rg_page_mode");
		balanceText=(TextView)findViewByName("tv_yue");
		discountText=(TextView)findViewByName("tv_zhekou");
		priceText=(TextView)findViewByName("tv_shiji");
		buyLayout=(LinearLayout)findViewByName("llOpen");
		originalPriceText = (TextView)findViewByName("tv_yuanjia");
		// The strike-through marks the price before the discount.
		originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		QReaderUserInfo info = UserDao.getUserInfo();
		// Without a cached user, balance stays 0 and the balance text keeps its layout value.
		if(info != null){
			balance = info.mGoldCoin1;
			balanceText.setText(info.mGoldCoin1 + "阅读币");
		}
		
		// A quote for a single chapter is requested before the user picks any batch size.
		collectChapterIds(1);
		
		payModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not listed here leaves chapterIds and the quote unchanged.
				switch (checkedId) {
				case R.id.read_setting_rb_cover:// 覆盖
					collectChapterIds(10);
					break;
				case R.id.read_setting_rb_scroll:// 滚动
					collectChapterIds(50);
					break;
				case R.id.read_setting_rb_simulation:// 仿真
					collectChapterIds(1);
					break;
				case R.id.read_setting_rb_none:// 无
					collectChapterIds(100);
					break;
				}
			}
		});
	}
	
	/**
	 * Takes up to selectBuyCount chapters starting at startIndex and stops at the end of the list.
	 * For example, startIndex 3, selectBuyCount 10 and 8 chapters read indices 2 to 7, which is
	 * six ids. chapterIds is reset first, so batch sizes never add up.
	 */
	private void collectChapterIds(int selectBuyCount){
        chapterIds = "";
        for(int i = startIndex - 1;i < startIndex -1 + selectBuyCount && i < chapterList.getChapterinfos().size();i++){
        	chapterIds += chapterList.getChapterinfos().get(i).getChapId() + ",";
        }
        requestPrice();
	}
	
	private void requestPrice(){
		String apiName = ApiUrls.buyComputedUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("chapter_ids", ""+chapterIds);
        stringMap.put("book_id", ""+bookId);
        
        // The context must be an Activity for this cast. The callback updates price and the three
        // labels only when the response carries data.
        ApiRequest.requestWithToast((Activity) context, apiName, params, stringMap,
                new ResultCallback() {
                    @Override
                    public void callBack(BaseResult result) {
                    	// A parse failure or a missing object is printed and leaves the previous
                    	// price and labels in place.
                    	try {
	                        if(result != null && !TextUtils.isEmpty(result.data)){
	                        	Gson gson = new Gson();
	                			ChapterPaySize paySize = gson.fromJson(result.data,ChapterPaySize.class);
	                			price = paySize.getPrice();
	                			discountText.setText(paySize.getDiscount() +"折");
	                			priceText.setText(paySize.getPrice()+"阅读币");
								originalPriceText.setText("原价："+paySize.getOri_price()+"阅读币");
	                        }
	                     } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                });
	}
	
	/**
	 * Buys the chapters in chapterIds. Only code 200 sends a broadcast, whose action is the
	 * package name plus BuyinbulkCastReceiver.
	 */
	private void buyChapters(){
		String apiName = ApiUrls.buyContentUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("chapter_ids", ""+chapterIds);
        stringMap.put("book_id", ""+bookId);
        
        ApiRequest.requestWithToast((Activity) context, apiName, params, stringMap,
                new ResultCallback() {
                    @Override
                    public void callBack(BaseResult result) {
                    	try {
	                        if(result != null && result.code == 200){
	                        	context.sendBroadcast(new Intent(context.getPackageName() + "BuyinbulkCastReceiver"));
	                        }
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    }
                });
	}
	
	public void bindListeners(){
		dismissView.setOnClickListener(this); 
    	buyLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// These are independent checks, so a tap on buyLayout does not dismiss the popup.
		if (v.getId() == dismissView.getId()) {
			dismiss();
		}
		if(v.getId() == buyLayout.getId()){
			// A balance equal to the price counts as enough. Otherwise the ids go out in a top-up
			// broadcast under the extra "ids".
			if(balance >= price){
				buyChapters();
			}else{
				context.sendBroadcast(new Intent(context.getPackageName() + "BuyinbulktoupCastReceiver").
						putExtra("ids",chapterIds));
			}
		}
	}
	
	/**
	 * The popup is anchored to the bottom of the window that holds view.
	 */
	public void show(View view){
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
