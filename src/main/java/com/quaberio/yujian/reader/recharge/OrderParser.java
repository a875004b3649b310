/*
 * Turns decrypted server JSON into recharge beans: either one order object or a list of VIP goods.
 * Both parsers return null for empty input or for JSON that cannot be parsed. Missing fields get
 * defaults such as an empty string, 0, "0" or false. The codeType and rechargeType values are
 * copied onto every bean from the caller's arguments rather than read from the JSON.
 */
package com.quaberio.yujian.reader.recharge;

import android.text.TextUtils;

import com.quaberio.yujian.reader.bean.QReaderGoodOrder;
import com.quaberio.yujian.reader.bean.QReaderVipGood;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderParser {
    public static QReaderGoodOrder parseGoodOrder(String orderResDes, int codeType, int rechargeType) {
        if (TextUtils.isEmpty(orderResDes)) {
            return null;
        }
        QReaderGoodOrder goodOrder = null;
        try {
            JSONObject orderInfo = new JSONObject(orderResDes);
            goodOrder = new QReaderGoodOrder();
            goodOrder.setOrderId(orderInfo.optString("orderId", ""));
            // The JSON productId is stored as the order's pay id, not as a product id.
            goodOrder.setPayId(orderInfo.optString("productId", ""));
            goodOrder.setCodeType(codeType);
            goodOrder.setRechargeType(rechargeType);
            goodOrder.setAmount(orderInfo.optInt("amount", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodOrder;
    }

    /**
     * Takes rechargeType before codeType, the reverse of parseGoodOrder's argument order, so
     * callers must pass them in this order.
     */
    public static List<QReaderVipGood> parseVipGoodList(String vipResDes, int rechargeType, int codeType) {
        if (TextUtils.isEmpty(vipResDes)) {
            return null;
        }
        List<QReaderVipGood> goodList = null;
        try {
            JSONArray jsonArray = new JSONArray(vipResDes);
            // A valid but empty array yields an empty list rather than null.
            goodList = new ArrayList<>();
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // optString call that follows then throws. The catch below turns that into a
                    // null result for the whole list instead of skipping the one entry.
                    JSONObject goodInfo = jsonArray.optJSONObject(i);
                    QReaderVipGood vipGood = new QReaderVipGood();

                    vipGood.setProductId(goodInfo.optString("productId", ""));
                    vipGood.setProductName(goodInfo.optString("productName", ""));
                    vipGood.setProudctDesc(goodInfo.optString("productDesc", ""));
                    vipGood.setPrice(goodInfo.optInt("amount", 0));
                    vipGood.setYPrice(goodInfo.optInt("yamount", 0));
                    vipGood.setCodeType(codeType);
                    vipGood.setPayCode(goodInfo.optString("payCode", ""));
                    vipGood.setShowLevel(goodInfo.optString("showLevel", "0"));
                    vipGood.setOpenConfim(goodInfo.optBoolean("isOpenConfim", false));
                    vipGood.setRechargeType(rechargeType);

                goodList.add(vipGood);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            goodList = null;
        }
        return goodList;
    }
}
