/*
 * Exposes a set of native actions to JavaScript running in a WebView: opening book, settings, web
 * and purchase screens, reading request parameters and the saved login token, encrypting and
 * decrypting payload strings, showing dialogs and toasts, and starting WeChat and Alipay payments.
 * Work that touches views, dialogs or the activity's lifecycle is moved to the UI thread through
 * the supplied Handler or Activity.runOnUiThread. The navigation methods share mCurrentTime as a
 * 300 ms tap guard, so an accepted call from any of them blocks the others too. Alipay runs on a
 * worker thread and hands its result back to the UI thread before the page's outcome toast is
 * shown.
 */
package com.quaberio.yujian.reader.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.TrWebActivity;
import com.quaberio.yujian.reader.config.WebUrls;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.WeixinChecker;
import com.quaberio.yujian.reader.widget.HReaderViewPager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class QReaderJavascript {
    public static final String NAME = "XY_JS";

    private Activity mActivity;
    private Dialog mProgressDialog = null;
    private Handler mHandler;
    private WebView mWebView = null;
    private HReaderViewPager mViewPager = null;
    /**
     * Time in milliseconds of the last accepted navigation call, shared by jumpBookInfo,
     * jumpSetting and every jump_* method except jump_browser and jump_qqqb; starting at 0 means
     * the first call always passes.
     */
    private long mCurrentTime = 0;

    /**
     * All four references are kept as given; only mViewPager is null-checked later, while the
     * handler and web view are used directly.
     */
    public QReaderJavascript(Activity activity, HReaderViewPager viewPager, WebView webView, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        mWebView = webView;
        mViewPager = viewPager;
    }

    @JavascriptInterface
    public void showKFDialog(String from){
        // The from argument is not used; the dialog always gets the same fixed label, and the
        // activity must be a QReaderBaseActivity for the cast to succeed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                QReaderBaseActivity myActivity = (QReaderBaseActivity)mActivity;
                myActivity.showKfDialog("h5界面");
            }
        });

    }

    @JavascriptInterface
    public void jumpBookInfo(String bookId, String bg, String score) {
        // Delegates with an empty extra parameter, so both overloads share one tap guard and one
        // launch path.
        this.jumpBookInfo(bookId, bg, score, "");
    }

    @JavascriptInterface
    public void jumpBookInfo(String bookId, String bg, String score, String param) {
        LogUtils.logError("dalongTest", "jumpBookInfo bookId:" + bookId + "\ntype = " + bg + "\nkey = " + score);
        // A rejected call returns without refreshing the stamp: an accepted call at 1000 ms sets
        // 1000, a call at 1250 differs by 250 and is dropped, and a call at 1300 passes.
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (bg.equals("2")) {
        } else if (bg.equals("3")) {
        }


        // The stamp was already updated above, so a null or empty bookId still uses up the 300 ms
        // window while opening nothing.
        if (!TextUtils.isEmpty(bookId)) {

            BookInfoActivity.starActivity(mActivity, bookId, param);
        }
    }

    @JavascriptInterface
    public void jumpSetting() {
        LogUtils.logError("dalongTest", "jumpSetting");
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        // Unlike systemSetting, this path goes through the tap guard and has no try/catch around
        // the launch.
        HReaderSettingAct.start(mActivity);
    }

    @JavascriptInterface
    public void do_top() {
        // Called on the bridge thread; the web view takes calls on the UI thread only.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs the page's own scroll call to return to the top.
                mWebView.loadUrl("javascript:scroll(0, 0)");
            }
        });
    }

    @JavascriptInterface
    public void finsh_activity() {
        LogUtils.logError("dalongTest", "finsh_activity----");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skipping an activity that is already finishing keeps repeated calls from
                    // finishing it twice.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setPagesSliderInteractive(String enable) {
        LogUtils.logError("dalongTest", "setPagesSliderInteractive ----：" + enable);
        try {
            // Only the string "0" turns paging off; any other value, including null, turns it back
            // on, and this runs directly on the calling thread.
            if ("0".equalsIgnoreCase(enable)) {
                if (mViewPager != null) {
                    mViewPager.setPagingEnabled(false);
                }
            } else {
                if (mViewPager != null) {
                    mViewPager.setPagingEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jump_activity(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_activity url:" + targetUrl);
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (!TextUtils.isEmpty(targetUrl)) {

            // The raw URL first goes through WebUrls.resolveJumpUrl, whereas jump_activity1 and
            // jump_original_activity pass it unchanged.
            QReaderWebActivity.starActivity(mActivity, WebUrls.resolveJumpUrl(targetUrl), "书城", "");
        }
    }

    @JavascriptInterface
    public void jumpVip(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_activity url:" + targetUrl);
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (!TextUtils.isEmpty(targetUrl)) {

            // Same guard and resolution as jump_activity, but the target is a
            // TransparentBarActivity.
            TransparentBarActivity.starActivity(mActivity, WebUrls.resolveJumpUrl(targetUrl));
        }
    }

    @JavascriptInterface
    public void jump_payactivity(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_payactivity url:" + targetUrl);
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (!TextUtils.isEmpty(targetUrl)) {

            // Opens the purchase web screen with a fixed close label on the resolved URL.
            QRPurchaseWebActivity.starActivity(mActivity, WebUrls.resolveJumpUrl(targetUrl), "退出");
        }
    }

    @JavascriptInterface
    public void jump_activity1(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_activity1 url:" + targetUrl);
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (!TextUtils.isEmpty(targetUrl)) {

            QReaderWebActivity.starActivity(mActivity, targetUrl, "书城", "");
        }
    }

    @JavascriptInterface
    public void jump_original_activity(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_original_activity url:" + targetUrl);
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            LogUtils.logError("dalongTest", "click more------------");
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        LogUtils.logError("dalongTest", "click--------------------");

        if (!TextUtils.isEmpty(targetUrl)) {

            // WeChat H5 pay links go to the system as an ACTION_VIEW intent; if no app handles the
            // link, startActivity throws and the exception is only printed.
            if (targetUrl.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Any other URL opens in the in-app web screen exactly as received.
                QReaderWebActivity.starActivity(mActivity, targetUrl, "书城", "");
            }
        }
    }

    @JavascriptInterface
    public String getParams() {
        LogUtils.logError("dalongTest", "getParams");

        // Returns the plain parameter string; getEncodeParams returns the encrypted form of the
        // parameters.
        return ApiParams.buildParams(mActivity.getApplicationContext());
    }

    @JavascriptInterface
    public String getEncodeParams() {
        LogUtils.logError("dalongTest", "getParams");

        // An encryption failure leaves the page with an empty string.
        String ret = "";
        try {
            ret = ApiParams.encryptedParams(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public String getEncodeParams(String reqJson) {
        // The request JSON is appended directly after the built parameter string with no
        // separator, and the whole result is encrypted as one string.
        String json = ApiParams.buildParams(mActivity.getApplicationContext());

        json += reqJson;

        String result = "";
        try {
            // Uses the same fixed key as decodeRes, so the two must change together or responses
            // stop decoding.
            result = CryptoUtils.encrypt(json, "YOUR_ENCRYPTION_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public String decodeRes(String resJson) {
        String json = "";
        try {
            // Returns an empty string when decryption throws, which the page cannot tell apart
            // from an empty plaintext.
            json = CryptoUtils.decrypt(resJson, "YOUR_ENCRYPTION_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @JavascriptInterface
    public String getLoginToken() {
        String ret = "";

        // A missing or empty saved value both yield "", so the page never receives null.
        String accessKey = PrefUtils.getString("access_key", null);
        if (!TextUtils.isEmpty(accessKey)) {
            ret = accessKey;
        }

        return ret;
    }

    @JavascriptInterface
    public void showProgressDialog(final String msg) {
        LogUtils.logError("dalongTest", "showProgressDialog---");
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On the UI thread runOnUiThread runs hideProgressDialog's work at once,
                        // so any previous dialog is dismissed before the field is replaced.
                        hideProgressDialog();
                        mProgressDialog = DialogUtils.showProgressDialog(mActivity, msg, false, null);
                        // show is called only if DialogUtils handed back a dialog that is not
                        // already showing.
                        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void hideProgressDialog() {
        LogUtils.logError("dalongTest", "hideProgressDialog---");
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is cleared only after a showing dialog is dismissed, so a
                        // dialog that exists but is not showing stays referenced.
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
    }

    @JavascriptInterface
    public void alertDiaLog(final String data) {
        LogUtils.logError("dalongTest", "alertDiaLog---");
        if (mActivity != null && !mActivity.isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Needs a QReaderBaseActivity like showKFDialog; a single fixed button label
                    // is passed and every other option is null.
                    QReaderBaseActivity myActivity = (QReaderBaseActivity) mActivity;
                    myActivity.showWxtsDialog(data, true, "确定", null, null, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void show_toast(final String data) {
        LogUtils.logError("dalongTest", "show_toast---");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted through the handler so the toast is built on the handler's thread, using
                // the application context.
                Toast.makeText(mActivity.getApplicationContext(), data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void jump_browser(String targetUrl) {
        try {
            LogUtils.logError("dalongTest", "jump_browser url:" + targetUrl);
            // Hands any URI to the system viewer with no tap guard; parse or launch failures are
            // only printed.
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no JavaScript annotation, so pages cannot call it. "a/platformapi/startapp?x" matches on
     * every API level, while "a/platformapi?m=startapp" matches only above API 23, where the two
     * parts may appear anywhere.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && url.contains("platformapi") && url.contains("startapp")) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void jump_qqqb(String targetUrl) {
        LogUtils.logError("dalongTest", "jump_qqqb url:" + targetUrl);

        try {
            // Opens the page with the default user agent from QReaderWebView, without the tap
            // guard.
            QReaderQQQBActivity.starActivity(mActivity, targetUrl, "取消", QReaderWebView.DEFAULT_UA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void open_chatqq(String qq) {
        LogUtils.logError("dalongTest", "qq:" + qq);
        try {
            // Exceptions from DeviceInfo.openQqChat are only printed, so the page gets no failure
            // signal.
            DeviceInfo.openQqChat(mActivity, qq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String isExistBookShelf(String bookId){
        LogUtils.logError("dalongTest", "isExistBookShelf------:"+bookId );

        // Returns "1" unless BookDao.findBook finds nothing, in which case it returns "0".
        String ret = "1";
        if (BookDao.findBook(bookId) == null){
            ret = "0";
        }

        return ret;
    }

    @JavascriptInterface
    public void systemSetting(){

        try {
            // Same target as jumpSetting, but with no tap guard and with launch failures caught.
            HReaderSettingAct.start(mActivity);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void WXH5Pay(String targetUrl){

        // The URL is copied to a final local so the posted Runnable can capture it;
        // TrWebActivity.start then runs on the handler's thread.
        final String url = targetUrl;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TrWebActivity.start(mActivity, url);
            }
        });
    }

    @JavascriptInterface
    public void startWxPaySDK(String json){
        try{
            // An empty payload stops here with the failure toast, before any WeChat API object is
            // created.
            if (TextUtils.isEmpty(json)){
                DialogUtils.showToast(mActivity, "支付失败！", Toast.LENGTH_LONG);
                return;
            }

            // The API object is created without an app id; registerApp below supplies the id taken
            // from the payload.
            IWXAPI msgWXApi = WXAPIFactory.createWXAPI(mActivity, null);
            if (!msgWXApi.isWXAppInstalled()) {
                DialogUtils.showToast(mActivity, "您还未安装微信客户端", Toast.LENGTH_LONG);
                return;
            }

            // Missing fields become empty strings; malformed JSON throws into the catch below, so
            // the page sees no message.
            JSONObject jsonObject = new JSONObject(json);
            String noncestr = jsonObject.optString("noncestr", "");
            String timestamp = jsonObject.optString("timestamp", "");
            String sign = jsonObject.optString("sign", "");
            String prepayid = jsonObject.optString("prepayid", "");
            String appid = jsonObject.optString("appid", "");
            String partnerid = jsonObject.optString("partnerid", "");
            String packageName = jsonObject.optString("package", "");
            // The package field arrives URL-encoded, so "a%3Db" becomes "a=b" before it is placed
            // in the request.
            packageName = URLDecoder.decode(packageName);

            LogUtils.logError("dalongTest", "noncestr:" + noncestr);
            LogUtils.logError("dalongTest", "timestamp:" + timestamp);
            LogUtils.logError("dalongTest", "sign:" + sign);
            LogUtils.logError("dalongTest", "prepayid:" + prepayid);
            LogUtils.logError("dalongTest", "appid:" + appid);
            LogUtils.logError("dalongTest", "partnerid:" + partnerid);
            LogUtils.logError("dalongTest", "packageName:" + packageName);

            // Registration must come before sendReq; its result is only logged and does not stop
            // the request.
            boolean flag = msgWXApi.registerApp(appid);
            LogUtils.logError("zliang", "flag:" + flag);
            PayReq payReq = new PayReq();

            payReq.appId 		= appid;
            payReq.partnerId 	= partnerid;
            payReq.prepayId 	= prepayid;
            payReq.packageValue = packageName;
            payReq.nonceStr 	= noncestr;
            payReq.timeStamp 	= timestamp;
            payReq.sign 		= sign;

            // The boolean only says whether the request was dispatched; it is logged and not
            // reported to the page.
            flag = msgWXApi.sendReq(payReq);
            LogUtils.logError("dalongTest", "sendReqflag flag:" + flag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void startAliPay(final String orderInfo){
        if (TextUtils.isEmpty(orderInfo)) {
            DialogUtils.showToast(mActivity, "支付失败！", Toast.LENGTH_LONG);
            return;
        }

        // The dialog covers the blocking pay call and is hidden first thing in the callback,
        // whatever the outcome.
        showProgressDialog("加载中...");

        getAliPayResult(mActivity, orderInfo, new QReaderAliPayCallback() {
            @Override
            public void callback(String info) {

                hideProgressDialog();

                // 6001 gives the cancel toast and any other unlisted status gives the failure
                // toast.
                QReaderAliPayResult payResult = new QReaderAliPayResult(info);
                String resultInfo = payResult.getResult();

                LogUtils.logError("dalongTest", "resultInfo:" + resultInfo);

                String resultStatus = payResult.getResultStatus();
                // "9000"：支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    DialogUtils.showToast(mActivity, "支付成功", Toast.LENGTH_LONG);
                    // The action is the package name with the suffix appended directly, so package
                    // "a.b" broadcasts "a.bBalanceBoradCastReceiver".
                    mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver"));

                } else {
                    // "8000"：支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        DialogUtils.showToast(mActivity, "支付结果确认中", Toast.LENGTH_LONG);

                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        DialogUtils.showToast(mActivity, "支付取消！", Toast.LENGTH_LONG);

                    } else {
                        DialogUtils.showToast(mActivity, "支付失败！", Toast.LENGTH_LONG);
                    }
                }

            }
        });
    }

    /**
     * PayTask.pay blocks until the payment flow ends, so it runs on its own named thread, and the
     * result is posted to the activity's UI thread so the callback can show dialogs and toasts; a
     * null callback is skipped.
     */
    private void getAliPayResult(final Activity activity, final String alipayinfo, final QReaderAliPayCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                final String result = alipay.pay(alipayinfo, true);
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.callback(result);
                        }
                    }
                };

                activity.runOnUiThread(runnable);
            }
        });
        thread.setName("getAliPayResultThread");
        thread.start();
    }

    @JavascriptInterface
    public void startPayWxH5(String url){
        // Only WeChat H5 pay links are accepted; any other or empty URL is just logged with no
        // message to the user.
        if (!TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay?")){

            // WeixinChecker decides whether the installed client can take the link; if not, a
            // toast is shown instead of an intent.
            if (WeixinChecker.isWeixinCompatible(mActivity))
            {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mActivity.startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                DialogUtils.showToast(mActivity, "微信未安装或版本小于6.02", Toast.LENGTH_LONG);
            }

        }else{
            LogUtils.logError("dalongTest", "wx h5 pay XXX error");
        }

    }

}
