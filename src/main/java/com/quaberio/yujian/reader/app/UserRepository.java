/*
 * Static wrappers around four server calls. Each one builds app parameters with
 * ApiParams.buildParams and hands a ResultCallback to ApiRequest. checkStatus and fetchStringData
 * use requestWithToast and reduce the response to a single string. fetchUserInfo and login use
 * requestRaw and show their own toasts for error codes before parsing. Once a result arrives, each
 * method passes a value to its callback when one is given, with null standing for failure.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.util.HashMap;

import org.json.JSONObject;

public class UserRepository {
    
    public interface StringCallback {
        void onResult(String result);
    }
    
    public interface UserInfoCallback {
        void onResult(QReaderUserInfo userInfo);
    }
    
    public interface LoginCallback {
        void onResult(QReaderUserInfo userInfo);
    }
    
    public interface StatusCallback {
        void onStatus(String status);
    }
    
    /**
     * Reports "1" only for code 200 and null otherwise, including for a null result. The response
     * data is not read, and no parameter map is sent.
     */
    public static void checkStatus(final Activity activity, final StatusCallback callback) {
        String url = ApiUrls.registerChannelUrl;
        String params = ApiParams.buildParams(activity.getApplicationContext());
        ApiRequest.requestWithToast(activity, url, params, null, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                String status = null;
                if (result != null && result.code == 200) {
                    status = "1";
                }
                if (callback != null) {
                    callback.onStatus(status);
                }
            }
        });
    }
    
    /**
     * Passes the response data through unchanged. Empty or missing data becomes null.
     */
    public static void fetchStringData(final Activity activity, final StringCallback callback) {
        String url = ApiUrls.contactsInitUrl;
        String params = ApiParams.buildParams(activity.getApplicationContext());
        ApiRequest.requestWithToast(activity, url, params, null, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                String stringData = null;
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    stringData = result.data;
                }
                if (callback != null) {
                    callback.onResult(stringData);
                }
            }
        });
    }
    
    /**
     * Shows a toast only for code 500. Any other code that is not 200 gives a null user with no
     * message.
     */
    public static void fetchUserInfo(final Activity activity, final UserInfoCallback callback) {
        String url = ApiUrls.userInfoUrl;
        String params = ApiParams.buildParams(activity.getApplicationContext());
        ApiRequest.requestRaw(activity, url, params, null, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                QReaderUserInfo userInfo = null;
                try {
                    if (result != null) {
                        if (result.code == 200) {
                            if (!TextUtils.isEmpty(result.data)) {
                                userInfo = UserInfoParser.parseUserInfo(result.data);
                            }
                        } else if (result.code == 500) {
                            // Uses the server's msg when it has one, otherwise a fixed fallback
                            // text.
                            String msg = TextUtils.isEmpty(result.msg) ? "网络异常，请重试" : result.msg;
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(userInfo);
                }
            }
        });
    }
    
    /**
     * platform must be non-null because equals is called on it. "qq" and "weixin" send
     * access_token. Any other value sends phone as phone and verifyCode as verify.
     */
    public static void login(final Activity activity, String accessToken, String platform, String phone,
            String verifyCode, final LoginCallback callback) {
        String url = ApiUrls.registerUserUrl;
        String params = ApiParams.buildParams(activity.getApplicationContext());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", platform);
        if (platform.equals("qq") || platform.equals("weixin")) {
            map.put("access_token", accessToken);
        } else {
            map.put("phone", phone);
            map.put("verify", verifyCode);
        }

        ApiRequest.requestRaw(activity, url, params, map, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                // The three toast checks are independent. Code 200 shows none, and a code such as
                // 404 shows none and still yields a null user.
                if (result == null) {
                    Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
                if (result != null && result.code == 500) {
                    String msg = TextUtils.isEmpty(result.msg) ? "网络异常，请重试" : result.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                if (result != null && result.code == 600) {
                    String msg = TextUtils.isEmpty(result.msg) ? "登录失败，请重试" : result.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                QReaderUserInfo userInfo = null;
                try {
                    if (result != null && result.code == 200) {
                        if (!TextUtils.isEmpty(result.data)) {
                            // The login answer's key names are those parseLoginUserInfo reads.
                            QReaderUserInfo parsed = UserInfoParser.parseLoginUserInfo(result.data);
                            // If the data is not a JSON object, parseLoginUserInfo returns null
                            // and this constructor throws. The catch absorbs the exception, so
                            // userInfo stays null.
                            JSONObject obj = new JSONObject(result.data);
                            String accessKey = obj.optString("access_key", "");
                            // Like parseLoginUserInfo, an empty or missing access_key leaves the
                            // stored key untouched.
                            if (!TextUtils.isEmpty(accessKey)) {
                                PrefUtils.putString2("access_key", accessKey);
                            }
                            userInfo = parsed;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called on success and failure alike, so a null user is how the caller learns
                // that login failed.
                if (callback != null) {
                    callback.onResult(userInfo);
                }
            }
        });
    }
}
