/*
 * Static helpers for paying. Two list fetches and an order request talk to the app server, and two
 * launchers hand a server-built order to the WeChat or Alipay SDK. Each server call casts its
 * context to Activity, decodes result.data and reports through its own callback interface. It
 * passes null when the response is missing, empty or fails to parse. A caller fetches a product
 * list, calls requestPayOrder with the chosen product, and passes the returned string to
 * launchWechatPay as JSON or to launchAliPay as a raw order. No state is kept between calls.
 */
package com.quaberio.yujian.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.OpenVipProduct;
import com.quaberio.yujian.reader.bean.RechargeProduct;
import com.quaberio.yujian.reader.bookstore.QReaderAliPayResult;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHelper {
	/**
	 * Parses result.data as a JSON array of RechargeProduct. The callback is still invoked, with
	 * null, when the response is missing or the JSON is bad, so callers must check the list for
	 * null.
	 */
	public static void fetchRechargeProducts(final Context context,final RechargeListCallback callback){
        String apiName = ApiUrls.rechargeListUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        ApiRequest.requestWithToast((Activity) context, apiName, params, null,
                new ResultCallback() {
                    @Override
                    public void callBack(BaseResult result) {
                    	ArrayList<RechargeProduct> list = null;
                    	try {
	                        if(result != null && !TextUtils.isEmpty(result.data)){
	                            // The anonymous TypeToken subclass keeps the generic element type,
	                            // so Gson builds RechargeProduct objects instead of maps.
	                            Type type = new TypeToken<ArrayList<RechargeProduct>>() {
	                            }.getType();
	                            Gson gson = new Gson();
	                            list = gson.fromJson(result.data,type);
	                        }
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    	if(callback != null){
                    		callback.onRechargeProducts(list);
                    	}
                    }
                });
	}
	
	/**
	 * Follows the same flow as fetchRechargeProducts, but decodes OpenVipProduct entries from the
	 * VIP category URL.
	 */
	public static void fetchVipProducts(final Context context,final VipListCallback callback){
        String apiName = ApiUrls.vipCategoryUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        ApiRequest.requestWithToast((Activity) context, apiName, params, null,
                new ResultCallback() {
                    @Override
                    public void callBack(BaseResult result) {
                    	ArrayList<OpenVipProduct> list = null;
                    	try {
	                        if(result != null && !TextUtils.isEmpty(result.data)){
	                            Type type = new TypeToken<ArrayList<OpenVipProduct>>() {
	                            }.getType();
	                            Gson gson = new Gson();
	                            list = gson.fromJson(result.data,type);
	                        }
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    	if(callback != null){
                    		callback.onVipProducts(list);
                    	}
                    }
                });
	}
	
	/**
	 * type, business and productId are posted as strings through concatenation, so a null
	 * productId is sent as the text "null". book_id is left out when bookId is null or empty. The
	 * callback receives result.data unchanged as the order string, or null.
	 */
	public static void requestPayOrder(final Context context,
			String type,int business,String productId,
			String bookId,
			final OrderCallback callback){
		String apiName = ApiUrls.buyUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("type", ""+type);
        stringMap.put("business", ""+business);
        stringMap.put("productId", ""+productId);
        if(!TextUtils.isEmpty(bookId)){
        	stringMap.put("book_id", ""+bookId);
        }
        ApiRequest.requestWithToast((Activity) context, apiName, params, stringMap,
                new ResultCallback() {
                    @Override
                    public void callBack(BaseResult result) {
                    	String orderString = null;
                    	try {
	                        if(result != null && !TextUtils.isEmpty(result.data)){
	                           orderString = result.data;
	                        }
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    	if(callback != null){
                    		callback.onOrderString(orderString);
                    	}
                    }
                });
	}
	
	public interface RechargeListCallback{
		public void onRechargeProducts(ArrayList<RechargeProduct> productList);
	}
	
	public interface VipListCallback{
		public void onVipProducts(ArrayList<OpenVipProduct> productList);
	}
	
	public interface OrderCallback{
		public void onOrderString(String orderString);
	}
	
	/**
	 * resultStatus is the status string read from QReaderAliPayResult. RechargeDialog treats
	 * "9000" as success, "8000" as pending and "6001" as cancelled.
	 */
	public interface PayResultCallback{
		public void onPayResult(String resultStatus);
	}
	
	/**
	 * Expects orderJson to be a JSON object with the keys appid, noncestr, package, partnerid,
	 * prepayid, timestamp and sign, and any missing key becomes an empty string. The method
	 * returns after a toast when WeChat is not installed. Malformed JSON or an SDK exception is
	 * only printed, so the caller gets no failure signal.
	 */
	public static void launchWechatPay(final Context context,String orderJson){
		try {
			// 微信支付
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
					null);
			if (!wxApi.isWXAppInstalled()) {
				DialogUtils.showToast((Activity) context, "您还未安装微信客户端", Toast.LENGTH_LONG);
				return;
			}
			JSONObject json = new JSONObject(orderJson);
			String appid = json.optString("appid", "");
			String noncestr = json.optString("noncestr", "");
			String pack = json.optString("package", "");
			String partnerid = json.optString("partnerid", "");
			String prepayid = json.optString("prepayid", "");
			String timestamp = json.optString("timestamp", "");
			String sign = json.optString("sign", "");
			// The app id from the order is registered before sendReq, and the registration result
			// is only logged.
			boolean success = wxApi.registerApp(appid);
			LogUtils.logError("payment", "flag:" + success);
			PayReq payReq = new PayReq();
			payReq.appId = appid;
			payReq.partnerId = partnerid;
			payReq.prepayId = prepayid;
			payReq.packageValue = pack;
			payReq.nonceStr = noncestr;
			payReq.timeStamp = timestamp;
			payReq.sign = sign;
			// The request is only handed to WeChat; this method neither waits for the outcome nor
			// reports it.
			wxApi.sendReq(payReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread.
	 * onPayResult is therefore called on that background thread, and callback is used without a
	 * null check, so callers must pass one.
	 */
	public static void launchAliPay(final Context context,final String orderString,final PayResultCallback callback){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity)context);
				String result = alipay.pay(orderString, true);
				QReaderAliPayResult payResult = new QReaderAliPayResult(result);
				// The return value of getResult is ignored; only the status string is passed on.
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				callback.onPayResult(resultStatus);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
