/*
 * Runs the recharge server calls, each on its own named thread, and hands results back on the
 * activity's UI thread through a matching callback interface. requestVipGoodList and
 * requestGoodOrder share one pattern: they encrypt the ApiParams query string into an x-token
 * header, post, and read a JSON envelope with status, msg and res. Only for status 0 with a
 * non-empty res do they decrypt res and pass it to OrderParser. queryOrderStatus polls until the
 * charge status is settled or its attempts run out, and notifyPayResult reports a payment. Both of
 * those send the encrypted query string, order id included, as the body, and every failure path
 * still calls the callback with null or false.
 */
package com.quaberio.yujian.reader.recharge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaberio.yujian.reader.bean.QReaderGoodOrder;
import com.quaberio.yujian.reader.bean.QReaderVipGood;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.net.HttpRequestUtils;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeClient {

    /**
     * 获取VIP会员商品列表
     */
    public static void requestVipGoodList(final Activity activity, final int rechargeType,
                                          final int codeType, final VipGoodsCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Stays null unless every step succeeds. An empty reply, a non-zero status, an
                // empty or undecryptable res, or a parse failure all deliver null, while a valid
                // empty array delivers an empty list.
                List<QReaderVipGood> goodList = null;
                try {
                    String url = ApiUrls.vipProductListUrl;
                    String data = ApiParams.buildParams(activity.getApplicationContext());
                    LogUtils.logError("devTest", "params:" + data);
                    Map<String, String> headParams = new HashMap<>();
                    String token = CryptoUtils.encrypt(data, "");
                    headParams.put("x-token", token);
                    Map<String, String> stringParams = new HashMap<>();
                    stringParams.put("recharge_type", "" + rechargeType);
                    // the request is sent without body parameters
                    String result = HttpRequestUtils.post2WithParams(activity, url, headParams, null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultInfo = new JSONObject(result);
                        // A missing status field reads as -1, so only an explicit 0 counts as
                        // success.
                        int statusCode = resultInfo.optInt("status", -1);
                        String msg = resultInfo.optString("msg", "");
                        LogUtils.logError("devTest", "status:" + statusCode);
                        LogUtils.logError("devTest", "msg:" + msg);

                        if (statusCode == 0) {
                            String resultData = resultInfo.optString("res", "");
                            LogUtils.logError("devTest", "res:" + resultData);

                            if (!TextUtils.isEmpty(resultData)) {
                                String resultdes = "";
                                // A decrypt failure is caught here, so resultdes stays empty and
                                // parsing is skipped without reaching the outer catch.
                                try {
                                    resultdes = CryptoUtils.decrypt(resultData, "");
                                    LogUtils.logError("devTest", "resdes:" + resultdes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(resultdes)) {
                                    goodList = OrderParser.parseVipGoodList(resultdes, rechargeType, codeType);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a final local because the anonymous Runnable can capture only final
                // or effectively final variables.
                final List<QReaderVipGood> finalGoodList = goodList;
                // Posted once, after the network work has ended, whatever its outcome.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onVipGoodsLoaded(finalGoodList);
                        }
                    }
                });
            }
        };
        thread.setName("thread_getVipGoodList");
        thread.start();
    }

    private static String rechargeTypeParam(int rechargeType) {
        String rechargeTypeParamValue = "&recharge_type=" + rechargeType;
        String data = "" + rechargeTypeParamValue;
        return data;
    }

    /**
     * Requests an order for productId, with product_id and recharge_type in the body and the
     * header token built as in requestVipGoodList. The callback receives the parsed
     * QReaderGoodOrder, or null if any step fails.
     */
    public static void requestGoodOrder(final Activity activity, final String productId,
                                        final int codeType, final int rechargeType, final OrderCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                QReaderGoodOrder goodOrder = null;
                try {
                    String url = ApiUrls.buyUrl;
                    String data = ApiParams.buildParams(activity.getApplicationContext());
                    LogUtils.logError("devTest", "params:" + data);
                    Map<String, String> headParams = new HashMap<>();
                    String token = CryptoUtils.encrypt(data, "");
                    headParams.put("x-token", token);
                    Map<String, String> stringParams = new HashMap<>();
                    stringParams.put("product_id", productId);
                    stringParams.put("recharge_type", "" + rechargeType);

                    // Unlike requestVipGoodList, this post includes the body map.
                    String result = HttpRequestUtils.post2WithParams(activity, url, headParams, stringParams);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultInfo = new JSONObject(result);
                        int statusCode = resultInfo.optInt("status", -1);
                        String msg = resultInfo.optString("msg", "");
                        LogUtils.logError("devTest", "status:" + statusCode);
                        LogUtils.logError("devTest", "msg:" + msg);

                        if (statusCode == 0) {
                            String resultData = resultInfo.optString("res", "");
                            LogUtils.logError("devTest", "res:" + resultData);

                            if (!TextUtils.isEmpty(resultData)) {
                                String resultdes = "";
                                try {
                                    resultdes = CryptoUtils.decrypt(resultData, "");
                                    LogUtils.logError("devTest", "resdes:" + resultdes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(resultdes)) {
                                    // parseGoodOrder takes codeType before rechargeType, which
                                    // matches this method's own parameter order.
                                    goodOrder = OrderParser.parseGoodOrder(resultdes, codeType, rechargeType);
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                final QReaderGoodOrder finalGoodOrder = goodOrder;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.onOrderLoaded(finalGoodOrder);
                        }
                    }
                });
            }
        };
        thread.setName("thread_getGoodOrder");
        thread.start();
    }

    private static String productParams(String productId, int rechargeType) {
        String productIdParam = "&product_id=" + productId;
        String rechargeTypeParam = "&recharge_type=" + rechargeType;
        return productIdParam + rechargeTypeParam;
    }

    /**
     * Polls the order's charge status up to five times. With type 2 the waits before attempts one
     * to five are 0, 5, 10, 15 and 20 seconds, so the fifth request starts at least 50 seconds
     * after the first. Any other type waits 0, 2, 5, 10 and 15 seconds, at least 32 seconds in
     * all. The callback receives true only when a reply's inner status is 1.
     */
    public static void queryOrderStatus(final Activity activity, final String orderId,
                                        final int type, final QueryCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // Counts polls that came back still pending; once it reaches 5, the next pass
                // breaks out with success false.
                int num = 0;
                try {
                    while (true) {
                        LogUtils.logError("devTest", "num:" + num);
                        // polling intervals grow with each attempt, at most five attempts
                        if (type == 2) {
                            if (num == 0) {

                            } else if (num == 1) {
                                Thread.sleep(5 * 1000);
                            } else if (num == 2) {
                                Thread.sleep(10 * 1000);
                            } else if (num == 3) {
                                Thread.sleep(15 * 1000);
                            } else if (num == 4) {
                                Thread.sleep(20 * 1000);
                            } else {
                                break;
                            }

                        } else {
                            if (num == 0) {

                            } else if (num == 1) {
                                Thread.sleep(2 * 1000);
                            } else if (num == 2) {
                                Thread.sleep(5 * 1000);
                            } else if (num == 3) {
                                Thread.sleep(10 * 1000);
                            } else if (num == 4) {
                                Thread.sleep(15 * 1000);
                            } else {
                                break;
                            }
                        }
                        // Rebuilt on every attempt, so each request carries a fresh time value
                        // from orderIdParam.
                        String data = ApiParams.buildParams(activity.getApplicationContext()) +
                                orderIdParam(activity, orderId);
                        LogUtils.logError("devTest", "data:" + data);
                        Map<String, String> stringParams = new HashMap<>();
                        stringParams.put("", CryptoUtils.encrypt(data, ""));
                        // The encrypted query string is the only body entry, and no x-token header
                        // is sent here.
                        String result = HttpRequestUtils.post2(activity.getApplicationContext(),
                                "", stringParams);
                        // An empty reply, a non-zero envelope status or an empty res stops polling
                        // at once with success false instead of retrying.
                        if (TextUtils.isEmpty(result)) {
                            break;
                        }

                        JSONObject resultInfo = new JSONObject(result);
                        int statusCode = resultInfo.optInt("status", -1);
                        LogUtils.logError("devTest", "status-->" + statusCode);
                        if (statusCode != 0) {
                            break;
                        }

                        String resString = resultInfo.optString("res");
                        LogUtils.logError("devTest", "resString:" + resString);
                        if (TextUtils.isEmpty(resString)) {
                            break;
                        }
                        // The decrypted res is itself JSON, and its own status field decides the
                        // charge state.
                        resString = CryptoUtils.decrypt(resString, "");
                        LogUtils.logError("devTest", "resString:" + resString);
                        if (TextUtils.isEmpty(resString)) {
                            break;
                        }
                        JSONObject resultObj = new JSONObject(resString);
                        int chargeStatus = resultObj.optInt("status", -1);

                        LogUtils.logError("devTest", "chargeStatus-->" + chargeStatus);

                        // Inner status 1 ends polling with success and 2 ends it without success.
                        // Any other value, including a missing field read as -1, counts as pending
                        // and leads to another, longer-delayed attempt.
                        if (chargeStatus == 1) {
                            success = true;
                            break;
                        } else {
                            if (chargeStatus == 2) {
                                break;
                            }
                        }
                        num++;

                        LogUtils.logError("devTest", "checkorder num:" + num);
                    }
                } catch (Exception e) {
                    // Any exception, such as an InterruptedException from a sleep or malformed
                    // JSON, ends polling with success false.
                    e.printStackTrace();
                }
                final boolean finalSuccess = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onQueryResult(finalSuccess);
                        }
                    }
                });
            }
        });
        thread.setName("thread_queryOrder");
        thread.start();
    }

    /**
     * Builds the suffix appended after ApiParams.buildParams, with time first and order id second.
     * For order 42 the result is "&time=" followed by the current System.currentTimeMillis value,
     * then "&order_id=42".
     */
    public static String orderIdParam(Context context, String orderId) {
        String timeParamValue = "&time=" + System.currentTimeMillis();
        String orderIdParamValue = "&order_id=" + orderId;
        String data = timeParamValue + orderIdParamValue;
        return data;
    }

    /**
     * Reports a payment result for orderId on a background thread. The body is the encrypted query
     * string built from ApiParams.buildParams plus notifyParams. success becomes true only when
     * the reply's status is 0, and res is not read, so an empty reply, malformed JSON or any other
     * status delivers false.
     */
    public static void notifyPayResult(final Activity activity, final String orderId, final String productId,
                                       final String payCode, final int isMonthly, final NotifyCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String data = ApiParams.buildParams(activity.getApplicationContext()) +
                            notifyParams(orderId, productId, payCode, isMonthly);
                    LogUtils.logError("devTest", "params:" + data);
                    Map<String, String> bodyParams = new HashMap<>();
                    bodyParams.put("", CryptoUtils.encrypt(data, ""));
                    String result = HttpRequestUtils.post2(activity.getApplicationContext(), "", bodyParams);

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultInfo = new JSONObject(result);
                        int statusCode = resultInfo.optInt("status", -1);
                        String msg = resultInfo.optString("msg", "");
                        LogUtils.logError("devTest", "status:" + statusCode);
                        LogUtils.logError("devTest", "msg:" + msg);

                        if (statusCode == 0) {
                            success = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean finalSuccess = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onNotified(finalSuccess);
                        }
                    }
                });
            }
        });
        thread.setName("thread_clientNotifyPay");
        thread.start();
    }

    /**
     * Builds the suffix that notifyPayResult appends to the ApiParams query string; isMonthly is
     * written as its integer value after &isMonthly=.
     */
    public static String notifyParams(String orderId, String productId,
                                      String payCode, int isMonthly) {
        String idParam = "&orderId=" + orderId;
        String productParam = "" + productId;
        String signParam = "" + payCode;
        String isMonthlyParam = "&isMonthly=" + isMonthly;
        String data = idParam + productParam + signParam + isMonthlyParam;
        return data;
    }

    /**
     * Each callback here is called once per request on the UI thread, and it receives null or
     * false when the request fails.
     */
    public interface VipGoodsCallback {
        void onVipGoodsLoaded(List<QReaderVipGood> vipGoodList);
    }

    public interface OrderCallback {
        void onOrderLoaded(QReaderGoodOrder goodOrder);
    }

    public interface QueryCallback {
        void onQueryResult(boolean status);
    }

    public interface NotifyCallback {
        void onNotified(boolean success);
    }

    /**
     * Reads this app's own package name, fetches that package's signature through DeviceInfo, and
     * compares it with TextUtils.equals against a fixed expected value, logging the outcome.
     */
    public static boolean canUseWeixinSdk(Context context) {
        String appName = DeviceInfo.getPackageName(context);
        String packageSignature = DeviceInfo.getPackageSignature(context, appName);
        String correctVer = "";
        boolean canUse = TextUtils.equals(correctVer, packageSignature);
        LogUtils.logError("devTest", "canUseWeixinSdk:" + canUse);
        return canUse;
    }
}
