/*
 * Builds a QReaderUserInfo from a user JSON object, with one variant per response shape. Both
 * variants read every field with optString or optInt, so a missing key gives the stated default
 * rather than an error. Only input that is not a JSON object makes the parse fail, and then null
 * is returned. The login variant also saves a non-empty access_key into default preferences as a
 * side effect.
 */
package com.quaberio.yujian.reader.app;

import android.text.TextUtils;

import com.quaberio.yujian.reader.bean.QReaderUserInfo;

import org.json.JSONObject;

public class UserInfoParser {
    
    /**
     * Null or empty input returns null without any attempt to parse.
     */
    public static QReaderUserInfo parseUserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        
        QReaderUserInfo userInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            
            userInfo = new QReaderUserInfo();
            userInfo.mUserId = obj.optString("userId", "");
            // optInt also accepts numeric strings, so "status":"3" reads as 3, while a non-numeric
            // value falls back to the default.
            userInfo.mStatus = obj.optInt("status", 0);
            userInfo.mUserName = obj.optString("nickname", "");
            userInfo.mHeadUrl = obj.optString("headimgurl", "");
            userInfo.mGender = obj.optInt("gender", 0);
            userInfo.mPhone = obj.optString("phone", "");
            userInfo.mCreateTime = obj.optString("createTime", "");
            userInfo.mIsVIP = obj.optInt("isOpenVip", 0);
            userInfo.mVipExpireDate = obj.optString("vipExpireTime", "");
            
            userInfo.mUserPwd = obj.optString("user_pwd", "");
            // A missing age defaults to 18, not 0, and a missing vipGiftAmount below defaults to
            // 200.
            userInfo.mAge = obj.optInt("age", 18);
            userInfo.mEmail = obj.optString("email", "");
            userInfo.mQQ = obj.optString("qq", "");
            userInfo.mWChat = obj.optString("wchat", "");
            userInfo.mUserLevel = obj.optInt("isOld", 0);
            userInfo.mVipRemainDate = obj.optInt("vip_remaindate", 0);
            
            userInfo.mIsLQJB = obj.optInt("canReceiveVipGift", 0);
            userInfo.mLQNum = obj.optInt("vipGiftAmount", 200);
            userInfo.mLastLQTime = obj.optString("lastVipGiftReceiveTime", "");
            
            // Gold coins come from gold_num here but from balance in parseLoginUserInfo.
            userInfo.mGoldCoin1 = obj.optInt("gold_num", 0);
            userInfo.mGoldCoin2 = obj.optInt("goldcoin2", 0);
            userInfo.mKeyExR1 = obj.optString("keyexr1", "");
            userInfo.mKeyExR2 = obj.optString("keyexr2", "");
            userInfo.mKeyExR3 = obj.optString("keyexr3", "");
            userInfo.mKeyExR4 = obj.optString("keyexr4", "");
            userInfo.mKeyExR5 = obj.optString("keyexr5", "");
            userInfo.mKeyExR6 = obj.optString("keyexr6", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a partly filled object is never returned.
            userInfo = null;
        }
        return userInfo;
    }
    
    /**
     * Differs from parseUserInfo in its key names: user_name for nickname, header_url for
     * headimgurl, bindPhone for phone, and balance for gold_num.
     */
    public static QReaderUserInfo parseLoginUserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        
        QReaderUserInfo userInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            
            String accessKey = obj.optString("access_key", "");
            // The key is saved as soon as the JSON parses. An empty or missing access_key leaves
            // the stored value as it was.
            if (!TextUtils.isEmpty(accessKey)) {
                PrefUtils.putString2("access_key", accessKey);
            }
            userInfo = new QReaderUserInfo();
            userInfo.mUserId = obj.optString("userId", "");
            userInfo.mStatus = obj.optInt("status", 0);
            userInfo.mUserName = obj.optString("user_name", "");
            userInfo.mUserPwd = obj.optString("user_pwd", "");
            userInfo.mHeadUrl = obj.optString("header_url", "");
            userInfo.mGender = obj.optInt("gender", 0);
            userInfo.mAge = obj.optInt("age", 18);
            userInfo.mPhone = obj.optString("bindPhone", "");
            userInfo.mEmail = obj.optString("email", "");
            userInfo.mQQ = obj.optString("qq", "");
            userInfo.mWChat = obj.optString("wchat", "");
            userInfo.mCreateTime = obj.optString("createTime", "");
            userInfo.mIsVIP = obj.optInt("isOpenVip", 0);
            userInfo.mUserLevel = obj.optInt("isOld", 0);
            userInfo.mVipExpireDate = obj.optString("vipExpireTime", "");
            userInfo.mVipRemainDate = obj.optInt("vip_remaindate", 0);
            
            userInfo.mIsLQJB = obj.optInt("canReceiveVipGift", 0);
            userInfo.mLQNum = obj.optInt("vipGiftAmount", 200);
            userInfo.mLastLQTime = obj.optString("lastVipGiftReceiveTime", "");
            
            userInfo.mGoldCoin1 = obj.optInt("balance", 0);
            userInfo.mGoldCoin2 = obj.optInt("goldcoin2", 0);
            userInfo.mKeyExR1 = obj.optString("keyexr1", "");
            userInfo.mKeyExR2 = obj.optString("keyexr2", "");
            userInfo.mKeyExR3 = obj.optString("keyexr3", "");
            userInfo.mKeyExR4 = obj.optString("keyexr4", "");
            userInfo.mKeyExR5 = obj.optString("keyexr5", "");
            userInfo.mKeyExR6 = obj.optString("keyexr6", "");
        } catch (Exception e) {
            e.printStackTrace();
            userInfo = null;
        }
        return userInfo;
    }
}
