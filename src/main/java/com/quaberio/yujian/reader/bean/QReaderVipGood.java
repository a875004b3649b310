/*
 * Describes one purchasable recharge item as a serializable bean whose private fields are reached
 * only through getter and setter pairs, with no checks on the values set. Prices, the charge point
 * type and the gift count are ints starting at 0, rechargeType starts at 2 and isOpenConfim at
 * false. Every String field, yuebi included, stays null until set.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/***
 *
 * 充值 商品实体对象
 */

public class QReaderVipGood implements Serializable{

    /**
     * Fixed so that stored instances stay readable after fields are added; changing it breaks
     * deserialization of them.
     */
    private static final long serialVersionUID = -2568984203150952293L;
    private String productId;       //商品ID
    private String productName;     //商品名称
    /**
     * Both price and yPrice are plain ints with no unit or range enforced, and nothing here ties
     * the discounted price to the original one.
     */
    private int price = 0;          //商品原价
    private int yPrice = 0;         //商品优惠价格
    private int codeType = 0;       //计费点类型
    private int rechargeType = 2;   //支付类型
    private String showLevel;       //展示标签
    private String giftDesc;
    private int gift = 0;           //赠送数量
    private String proudctDesc;     //商品描述
    private boolean isOpenConfim;   //是否开启确认提示
    private String payCode;         //支付代码

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getShowLevel() {
        return showLevel;
    }

    public void setShowLevel(String showLevel) {
        this.showLevel = showLevel;
    }

    /**
     * Follows boolean bean naming, with is and set plus the field name without its is prefix, so
     * tools that read bean properties see a property named openConfim.
     */
    public boolean isOpenConfim() {
        return isOpenConfim;
    }

    public void setOpenConfim(boolean openConfim) {
        isOpenConfim = openConfim;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProudctDesc() {
        return proudctDesc;
    }

    public void setProudctDesc(String proudctDesc) {
        this.proudctDesc = proudctDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getYPrice() {
        return yPrice;
    }

    public void setYPrice(int yPrice) {
        this.yPrice = yPrice;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getGiftDesc() {
        return giftDesc;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getYuebi() {
        return yuebi;
    }

    public void setYuebi(String yuebi) {
        this.yuebi = yuebi;
    }

    private String yuebi;
}
