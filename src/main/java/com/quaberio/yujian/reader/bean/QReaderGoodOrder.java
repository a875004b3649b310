/*
 * Carries one recharge order from the parser, which fills it through the setters, to the callback
 * that reads it. It is a plain mutable holder with no checks on its values.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 充值订单: the order the server made for a recharge product (OrderParser fills it from the
 * decrypted order response, RechargeClient hands it to OrderCallback).
 */
public class QReaderGoodOrder implements Serializable {

    /**
     * Kept fixed because Java serialization otherwise derives the id from the class structure, and
     * a changed id refuses streams written before the change.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;         //订单ID
    private String payId;           //商品ID (the response's productId)
    /**
     * The three int fields stay 0 when the parser sets nothing for them.
     */
    private int codeType = 0;       //计费点类型
    private int rechargeType = 0;   //支付类型
    private int amount = 0;         //金额

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
