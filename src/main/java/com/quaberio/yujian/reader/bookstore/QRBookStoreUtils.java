/*
 * Fetches a book's details or its chapter list by book id and hands the raw response data string
 * to a caller-supplied callback. Both methods build the common request parameters from the
 * application context, add book_id, and send the request through ApiRequest.requestWithToast.
 * Parsing the returned string is left to the caller, for example with QRBookStoreProtocol.
 */
package com.quaberio.yujian.reader.bookstore;

import android.app.Activity;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.util.HashMap;

public class QRBookStoreUtils {
	/**
	 * Receives the response data string, or null when the request gave no result or empty data.
	 */
	public interface GetBookInfoCallback{
		public void result(String resultJson);
	}
	/**
	 * 网络请求获取书籍信息的工具
	 * @param bookId
	 * @param callback
	 */
	public static void bookInfo(Activity activity,  String bookId, final GetBookInfoCallback callback) {
		String url = ApiUrls.bookDetailUrl;
		// 组织请求参数
		String postParams = ApiParams.buildParams(QReaderApplication.appContext);
		HashMap<String, String> reqParamTemp = new HashMap<String, String>();
		reqParamTemp.put("book_id", bookId);
		ApiRequest.requestWithToast(activity,url ,postParams,reqParamTemp, new ResultCallback() {
			@Override
			public void callBack(BaseResult result) {
				String _result = null;
				try {
					// A null result and an empty data string both become null, so the callback
					// never has to tell them apart.
					if (result != null && !TextUtils.isEmpty(result.data)) {
						 _result = result.data;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback is optional; if it is null the request still runs and its result is
				// dropped.
				if (callback != null) {
					callback.result(_result);
				}
			}
		});
	}

	
	public interface ChaptListCallback{
		public void result(String resultJson);
	}
	/**
	 * 网络请求获取章节列表工具
	 * @param bookId
	 * @param callback
	 */
	public static void chaptList(Activity activity, String bookId, final ChaptListCallback callback) {
		String url = ApiUrls.chapterUrl;
		// 组织请求参数
		String postParams = ApiParams.buildParams(QReaderApplication.appContext);
		HashMap<String, String> reqParamTemp = new HashMap<String, String>();
		reqParamTemp.put("book_id", bookId);
		// Same request and null-collapsing flow as bookInfo; only the endpoint differs.
		ApiRequest.requestWithToast(activity,url ,postParams,reqParamTemp, new ResultCallback() {
			@Override
			public void callBack(BaseResult result) {
				String _result = null;
				try {
					if (result != null && !TextUtils.isEmpty(result.data)) {
						 _result = result.data;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.result(_result);
				}
			}
		});
	}
}
