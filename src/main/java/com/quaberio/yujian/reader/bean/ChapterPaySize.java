/*
 * Holds the price quote for a batch chapter purchase. Gson fills the three private fields by their
 * own names, so price, discount and ori_price must match the response keys.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 批量购买章节的价格 (the data of /v1/buy/computed, read by Gson in ChapterBuyDialog): the price
 * to pay and the price before the discount, in whole 阅读币 (Gson takes 90 or 90.0), and the
 * discount shown before "折", kept as the server wrote it (e.g. "8.5").
 */
public class ChapterPaySize implements Serializable {

    private int price;
    private String discount;
    private int ori_price;

    public int getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public int getOri_price() {
        return ori_price;
    }
}
