/*
 * Carries one user's account profile as public, mutable fields that are serialized as a whole.
 * String fields start empty rather than null and counters start at zero, except the age at 18 and
 * mLQNum at 200. toString prints every field in declaration order, with the password replaced by
 * three asterisks.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class QReaderUserInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized before fields were added still
     * deserialize; changing it makes Java serialization reject previously stored objects with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -504481104002835736L;

    public String mUserId = "";             //用户ID
    public int mStatus = 0;                 //用户状态
    public String mUserName = "";           //用户名称
    /**
     * Held exactly as given; toString prints *** in its place, so logging the object does not show
     * this value.
     */
    public String mUserPwd = "";            //用户登录密码
    public String mHeadUrl = "";            //用户头像URL
    public int mGender = 0;                 //用户性别
    public int mAge = 18;                   //用户年龄
    public int mUserLevel = 0;              //用户级别
    public String mPhone = "";              //电话
    public String mEmail = "";              //邮箱
    public String mQQ = "";                 //QQ
    public String mWChat = "";              //微信

    /**
     * Kept as an int rather than a boolean, like mStatus, mGender and mIsLQJB, so any numeric code
     * can be stored as given.
     */
    public int mIsVIP = 0;                  //是否是VIP会员
    public String mVipExpireDate = "";      //VIP到期时间
    public int mVipRemainDate = 0;          //剩余VIP有效期

    public int mGoldCoin1 = 0;              //金币1数量
    public int mGoldCoin2 = 0;              //金币2数量
    public int mIsLQJB = 0;                 //是否领取赠金

    /**
     * A time kept as a string, like the expiry, create, add and update times, so no date format is
     * checked or enforced here.
     */
    public String mLastLQTime = "";         //上次领取赠金时间
    public int mLQNum = 200;                //单次领取赠金额度

    public String mCreateTime = "";         //用户创建时间
    public String mAddTime = "";            //用户新增时间
    public String mUpdateTime = "";         //用户更新时间

    /**
     * The six reserved slots are plain strings that start empty; toString prints each of them.
     */
    public String mKeyExR1 = "";            //预留字段1
    public String mKeyExR2 = "";            //预留字段2
    public String mKeyExR3 = "";            //预留字段3
    public String mKeyExR4 = "";            //预留字段4
    public String mKeyExR5 = "";            //预留字段5
    public String mKeyExR6 = "";            //预留字段6

    @Override
    public String toString() {
        // Lists every field in declaration order, the password masked; a new field appears here only
        // if added by hand.
        return "QReaderUserInfo{" +
                "mUserId='" + mUserId + '\'' +
                ", mStatus=" + mStatus +
                ", mUserName='" + mUserName + '\'' +
                ", mUserPwd='***'" +
                ", mHeadUrl='" + mHeadUrl + '\'' +
                ", mGender=" + mGender +
                ", mAge=" + mAge +
                ", mUserLevel=" + mUserLevel +
                ", mPhone='" + mPhone + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mWChat='" + mWChat + '\'' +
                ", mIsVIP=" + mIsVIP +
                ", mVipExpireDate='" + mVipExpireDate + '\'' +
                ", mVipRemainDate=" + mVipRemainDate +
                ", mGoldCoin1=" + mGoldCoin1 +
                ", mGoldCoin2=" + mGoldCoin2 +
                ", mIsLQJB=" + mIsLQJB +
                ", mLastLQTime='" + mLastLQTime + '\'' +
                ", mLQNum=" + mLQNum +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mAddTime='" + mAddTime + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mKeyExR1='" + mKeyExR1 + '\'' +
                ", mKeyExR2='" + mKeyExR2 + '\'' +
                ", mKeyExR3='" + mKeyExR3 + '\'' +
                ", mKeyExR4='" + mKeyExR4 + '\'' +
                ", mKeyExR5='" + mKeyExR5 + '\'' +
                ", mKeyExR6='" + mKeyExR6 + '\'' +
                '}';
    }
}
